package com.ibm.storage.common.meta.client;

/**
 * A message for the listener: an error properties key, the values that fill it and a priority.
 */
public class MetaMessage {

	private String m_key;
	private Object[] m_values;
	private int m_priority;

	public MetaMessage(String key, Object[] values, int priority) {
		m_key = key;
		m_values = values;
		m_priority = priority;
	}

	public String getKey() {
		return m_key;
	}

	public Object[] getValues() {
		return m_values;
	}

	public int getPriority() {
		return m_priority;
	}
}
