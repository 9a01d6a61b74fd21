package com.ibm.storage.common.meta.client;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A set of parameters of which one command may give only one.
 */
public class ExclusiveParamSet extends MetaElement {

	Vector m_theSet = new Vector();

	// CLI name of the member given in the current command, or null
	private String m_setParam = null;

	public ExclusiveParamSet(String name, MetaElement parent) {
		super(name, parent);
	}

	public Enumeration enumParams() {
		return m_theSet.elements();
	}

	public MetaParameter getParamByCLIName(String name) {
		return (MetaParameter) getElementByCLIName(name, m_theSet);
	}

	public MetaParameter getParamByName(String name) {
		return (MetaParameter) getElementByName(name, m_theSet);
	}

	/**
	 * @return true when every member is optional
	 */
	public boolean isOptional() {
		for (Enumeration e = enumParams(); e.hasMoreElements();) {
			if (!((MetaParameter) e.nextElement()).isOptional()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Records the member given in this command; a second member is refused.
	 */
	public void setParam(String cliName) throws MetaProcessException {
		if (m_setParam != null && m_setParam.compareToIgnoreCase(cliName) != 0) {
			throw new MetaProcessException(getMotherProvider().getProcessingMethod(),
					"syntax.exclusiveparameters", new Object[] {"-" + m_setParam, "-" + cliName});
		}
		m_setParam = cliName;
	}

	public void reset() {
		m_setParam = null;
		for (Enumeration e = enumParams(); e.hasMoreElements();) {
			((MetaParameter) e.nextElement()).reset();
		}
	}

	public Object clone() throws CloneNotSupportedException {
		ExclusiveParamSet copy = (ExclusiveParamSet) super.clone();
		copy.m_theSet = new Vector();
		for (Enumeration e = enumParams(); e.hasMoreElements();) {
			MetaParameter mp = (MetaParameter) ((MetaParameter) e.nextElement()).clone();
			mp.setParent(copy);
			copy.m_theSet.add(mp);
		}
		return copy;
	}
}
