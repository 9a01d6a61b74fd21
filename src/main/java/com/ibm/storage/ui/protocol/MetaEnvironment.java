package com.ibm.storage.ui.protocol;

import java.util.Locale;

/**
 * Where a client finds its metadata: the package that holds it and the protocol that names the
 * metadata file.
 */
public abstract class MetaEnvironment {

	private String m_baseMetaLocale;
	private String m_protocol;

	/**
	 * @param packageLocale the package of the metadata, e.g. "com.x.cli."
	 * @param protocol the name of the metadata file without ".xml", e.g. "device"
	 */
	public MetaEnvironment(String packageLocale, String protocol) {
		// The package becomes a path without the trailing slash, e.g. "com.x." becomes "com/x".
		m_baseMetaLocale = packageLocale.replace('.', '/');
		if (m_baseMetaLocale.endsWith("/"))
			m_baseMetaLocale = m_baseMetaLocale.substring(0, m_baseMetaLocale.length() - 1);
		m_protocol = protocol;
	}

	public Locale getLocale() {
		return Locale.getDefault();
	}

	public String getBaseMetaLocale() {
		return m_baseMetaLocale;
	}

	/**
	 * @return the metadata resource, e.g. "com/x/meta/device.xml"
	 */
	public Object getInitInfo() {
		return m_baseMetaLocale + "/meta/" + m_protocol + ".xml";
	}
}
