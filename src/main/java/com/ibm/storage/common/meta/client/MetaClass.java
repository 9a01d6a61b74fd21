package com.ibm.storage.common.meta.client;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A class of the storage system, with its properties and methods.
 */
public class MetaClass extends MetaElement {

	Vector m_properties = new Vector();
	private Vector m_methods = new Vector();
	private String[] m_viewOrder = null;

	public MetaClass(String name, MetaElement parent) {
		super(name, parent);
	}

	public MetaMethod[] getMethods() {
		return (MetaMethod[]) m_methods.toArray(new MetaMethod[m_methods.size()]);
	}

	public MetaProperty[] getProperties() {
		return (MetaProperty[]) m_properties.toArray(new MetaProperty[m_properties.size()]);
	}

	public MetaProperty getPropertyByName(String name) {
		return (MetaProperty) getElementByName(name, m_properties);
	}

	/**
	 * @return the properties of display scope KEY
	 */
	public MetaProperty[] getKeys() {
		Vector keys = new Vector();
		for (Enumeration e = m_properties.elements(); e.hasMoreElements();) {
			MetaProperty mp = (MetaProperty) e.nextElement();
			if (mp.getDisplayScope() == META_DISPLAYSCOPE_KEY) {
				keys.add(mp);
			}
		}
		return (MetaProperty[]) keys.toArray(new MetaProperty[keys.size()]);
	}

	/**
	 * @return the metadata's view order, else the names of the properties that are not
	 * separators, in file order
	 */
	public String[] getViewOrder() {
		if (m_viewOrder != null) {
			return m_viewOrder;
		}
		Vector names = new Vector();
		for (Enumeration e = m_properties.elements(); e.hasMoreElements();) {
			MetaProperty mp = (MetaProperty) e.nextElement();
			if (mp.getDataType() != META_TYPE_SEPARATOR) {
				names.add(mp.getName());
			}
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	/**
	 * Renames the class to the value of its morphing parameter; MetaMethod restores the name.
	 */
	public void morph(String value) {
		setName(value);
	}

	void addProperty(MetaProperty mp) {
		m_properties.add(mp);
	}

	void addMethod(MetaMethod mm) {
		m_methods.add(mm);
	}

	void setViewOrder(String viewOrder) {
		m_viewOrder = breakString(viewOrder, ",");
	}

	void addAppResources(BufferedWriter ow, Vector vUnits) throws IOException {
		super.addAppResources(ow, vUnits);
		for (Enumeration e = m_properties.elements(); e.hasMoreElements();) {
			((MetaElement) e.nextElement()).addAppResources(ow, vUnits);
		}
		for (Enumeration e = m_methods.elements(); e.hasMoreElements();) {
			((MetaElement) e.nextElement()).addAppResources(ow, vUnits);
		}
	}
}
