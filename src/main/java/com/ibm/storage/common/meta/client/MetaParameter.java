package com.ibm.storage.common.meta.client;

/**
 * A parameter of a MetaMethod, or of an ExclusiveParamSet within one. A parameter that mirrors a
 * property of its class carries that property's name.
 */
public class MetaParameter extends MetaElement {

	String m_syntax = "";
	private boolean m_optional = false;
	private boolean m_in = true;
	private String m_delimiter = null;
	private String m_dependency = null;
	private MetaParameter m_alternate = null;
	private MetaParameter m_primary = null;
	private String m_promptContext = "";

	public MetaParameter(String name, MetaElement parent) {
		super(name, parent);
	}

	public boolean isOptional() {
		return m_optional;
	}

	/**
	 * @return false for a parameter that the method only gives back
	 */
	public boolean isIn() {
		return m_in;
	}

	/**
	 * @return the method of this parameter, also when it stands in an ExclusiveParamSet
	 */
	public MetaMethod getMethodParent() {
		MetaElement me = getParent();
		while (!(me instanceof MetaMethod)) {
			me = me.getParent();
		}
		return (MetaMethod) me;
	}

	/**
	 * @return the property of the same name in the method's class, or null
	 */
	public MetaProperty getPropertySibling() {
		return ((MetaClass) getMethodParent().getParent()).getPropertyByName(getName());
	}

	/**
	 * @return the syntax text when there is one, else the CLI name
	 */
	public String getCLISyntax() {
		return (m_syntax.length() > 0) ? m_syntax : getCLIName();
	}

	/**
	 * @return the parameter's own delimiter, else its property sibling's, else ","
	 */
	public String getDelimiter() {
		if (m_delimiter != null) {
			return m_delimiter;
		}
		MetaProperty sibling = getPropertySibling();
		return (sibling != null) ? sibling.getDelimiter() : ",";
	}

	public boolean hasDependency() {
		return m_dependency != null;
	}

	/**
	 * @return the name of the parameter that must be given with this one
	 */
	public String getDependency() {
		return m_dependency;
	}

	public boolean hasAlternate() {
		return m_alternate != null;
	}

	/**
	 * @return the parameter that may stand in for this required one
	 */
	public MetaParameter getAlternate() {
		return m_alternate;
	}

	public boolean hasPrimary() {
		return m_primary != null;
	}

	/**
	 * @return the required parameter this one stands in for
	 */
	public MetaParameter getPrimary() {
		return m_primary;
	}

	/**
	 * @return the text that names what the password prompts ask for
	 */
	public String getPromptContext() {
		return m_promptContext;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	void setOptional(String optional) {
		m_optional = getBoolean(optional);
	}

	void setIn(String in) {
		m_in = getBoolean(in);
	}

	void setSyntax(String syntax) {
		m_syntax = syntax;
	}

	void setDelimiter(String delimiter) {
		m_delimiter = delimiter;
	}

	void setDependency(String dependency) {
		m_dependency = dependency;
	}

	void setAlternate(MetaParameter alternate) {
		m_alternate = alternate;
		alternate.m_primary = this;
	}

	void setPromptContext(String context) {
		m_promptContext = context;
	}
}
