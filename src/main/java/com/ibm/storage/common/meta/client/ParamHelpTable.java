package com.ibm.storage.common.meta.client;

import com.ibm.storage.common.cli.Util;

import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The parameters of a method in usage order: its own parameters, each exclusive set once, and
 * the nameless parameter last. It builds the usage line and the long help's parameter table.
 */
public class ParamHelpTable {

	private MetaMethod m_method;

	// MetaParameter and ExclusiveParamSet objects in usage order
	private Vector m_items = new Vector();

	public ParamHelpTable(MetaMethod mm, Enumeration params) {
		m_method = mm;
		MetaParameter nameless = null;
		while (params.hasMoreElements()) {
			MetaParameter mp = (MetaParameter) params.nextElement();
			if (mp.getDisplayScope() == MetaElement.META_DISPLAYSCOPE_NAMELESS) {
				nameless = mp;
			} else if (mp.getParent() instanceof ExclusiveParamSet) {
				addItem(mp.getParent());
			} else {
				addItem(mp);
			}
		}
		// sets merged in from helpoptions and outputflags whose members were not enumerated
		if (mm.hasExclusiveParamSets()) {
			for (Enumeration e = mm.getExclusiveParamSets().elements(); e.hasMoreElements();) {
				addItem((MetaElement) e.nextElement());
			}
		}
		if (nameless != null) {
			addItem(nameless);
		}
	}

	/**
	 * @return the command's CLI name followed by the syntax of each parameter
	 */
	public String getSyntax() {
		StringBuffer sb = new StringBuffer(m_method.getCLIName());
		for (Enumeration e = m_items.elements(); e.hasMoreElements();) {
			String syntax = ((MetaElement) e.nextElement()).getSyntax();
			if (syntax.length() > 0) {
				sb.append(" " + syntax);
			}
		}
		return sb.toString();
	}

	/**
	 * One row per input parameter: its flag, or the nameless syntax, and its description, found
	 * in helpTexts under the CLI names of its method and of itself, e.g. "mkvol.cap".
	 */
	public String getTable(ResourceBundle helpTexts) {
		Vector params = new Vector();
		for (Enumeration e = m_items.elements(); e.hasMoreElements();) {
			MetaElement me = (MetaElement) e.nextElement();
			if (me instanceof ExclusiveParamSet) {
				params.addAll(((ExclusiveParamSet) me).m_theSet);
			} else {
				params.add(me);
			}
		}
		Vector names = new Vector();
		int width = 0;
		for (Enumeration e = params.elements(); e.hasMoreElements();) {
			MetaParameter mp = (MetaParameter) e.nextElement();
			String name = (mp.getDisplayScope() == MetaElement.META_DISPLAYSCOPE_NAMELESS)
					? mp.getCLISyntax() : "-" + mp.getCLIName();
			names.add(name);
			width = Math.max(width, name.length());
		}
		StringBuffer table = new StringBuffer();
		for (int x = 0; x < params.size(); x++) {
			MetaParameter mp = (MetaParameter) params.elementAt(x);
			if (!mp.isIn()) {
				continue;
			}
			String name = (String) names.elementAt(x);
			String text = Util.getString(helpTexts, mp.getMethodParent().getCLIName() + "." + mp.getCLIName());
			table.append("  " + name + Util.createBuffer(" ", width - name.length() + 2)
					+ (text == null ? "" : text) + System.getProperty("line.separator"));
		}
		return table.toString();
	}

	private void addItem(MetaElement me) {
		if (!m_items.contains(me)) {
			m_items.add(me);
		}
	}
}
