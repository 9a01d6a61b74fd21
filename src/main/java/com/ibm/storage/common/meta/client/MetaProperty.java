package com.ibm.storage.common.meta.client;

/**
 * A property of a MetaClass. MetaInstance holds a copy of each property with that instance's
 * value.
 */
public class MetaProperty extends MetaElement {

	private String m_delimiter = ",";
	private boolean m_allSupported = false;

	public MetaProperty(String name, MetaElement parent) {
		super(name, parent);
	}

	/**
	 * @return the separator of the items of a string array value
	 */
	public String getDelimiter() {
		return m_delimiter;
	}

	/**
	 * @return true when a string array of this property also takes the word all
	 */
	public boolean isAllSupported() {
		return m_allSupported;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	void setDelimiter(String delimiter) {
		m_delimiter = delimiter;
	}

	void setAllSupported(String allSupported) {
		m_allSupported = getBoolean(allSupported);
	}
}
