/*
 * Holds a property's or parameter's choices in a Vector and finds one by its name or its display
 * name through MetaElement's search helpers.
 */
package com.ibm.storage.common.meta.client;

import java.util.Vector;

/**
 * The list of choices of a property or parameter.
 */
public class ValueArray extends MetaElement {

	Vector m_valueArray = new Vector();

	public ValueArray(String name, MetaElement parent) {
		super(name, parent);
	}

	/**
	 * Returns the field itself, so anything added to it changes this array.
	 */
	public Vector enumValueArray() {
		return m_valueArray;
	}

	public ValueArrayItem getItemFromName(String name) {
		return (ValueArrayItem) getElementByName(name, m_valueArray);
	}

	public ValueArrayItem getItemFromDisplayName(String name) {
		return (ValueArrayItem) getElementByDisplayName(name, m_valueArray);
	}
}
