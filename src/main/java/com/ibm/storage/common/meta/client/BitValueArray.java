package com.ibm.storage.common.meta.client;

import java.util.StringTokenizer;

/**
 * A ValueArray whose item names are numbers that combine as bits, e.g. read (1) and write (2)
 * give 3. The items named by CLI name "none" and "all" stand for 0 and every bit.
 */
public class BitValueArray extends ValueArray {

	public BitValueArray(String name, MetaElement parent) {
		super(name, parent);
	}

	/**
	 * Turns a comma list of item CLI names, or a number, into the OR of the items' numbers.
	 */
	public long getValue(String value, MetaMethod mm) throws MetaProcessException {
		long bits = 0;
		StringTokenizer tok = new StringTokenizer(value, ",");
		while (tok.hasMoreTokens()) {
			String token = tok.nextToken().trim();
			ValueArrayItem item = (ValueArrayItem) getElementByCLIName(token, m_valueArray);
			try {
				bits |= Long.parseLong(item != null ? item.getName() : token);
			} catch (NumberFormatException nfe) {
				throw new MetaProcessException(mm, "syntax.notbitvaluearrayitem",
						new Object[] {token, getParent().getCLIName(), getSyntax()});
			}
		}
		return bits;
	}
}
