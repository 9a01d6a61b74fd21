/*
 * Command-line environment built on MetaEnvironment: the constructor loads the "/messages"
 * resource bundle for the inherited locale, turns the help locale into a slash path, builds the
 * prompt and creates one CLIListener, all read back through getters.
 */
package com.ibm.storage.common.cli;

import com.ibm.storage.common.meta.client.MetaProvider;
import com.ibm.storage.ui.protocol.MetaEnvironment;

import java.util.ResourceBundle;

public class CLIEnvironment 
	extends MetaEnvironment {

	private static final int DEFAULT_COLUMN_WIDTH = - 1;

	private CLIListener  m_listener;
    private ResourceBundle m_messages;
    private String m_prompt;
    private String m_baseHelpLocale;
	
	public CLIEnvironment(String packageLocale, String helpLocale, String protocol, String prompt)
	{
		super(packageLocale,protocol);
		initEnvironment();
		// Dots become slashes, then a single trailing slash is dropped, e.g. "com.x.help." gives
		// "com/x/help"; a null helpLocale throws NullPointerException.
		m_baseHelpLocale = helpLocale.replace('.', '/');
		if (m_baseHelpLocale.endsWith("/"))
			m_baseHelpLocale = m_baseHelpLocale.substring(0,m_baseHelpLocale.length()-1);
		
		// Surrounding whitespace is trimmed, e.g. " db " gives "db> ".
		m_prompt = prompt.trim() + "> ";

		m_listener = new CLIListener();
	}

	public Class getCustomHandlerClass() { return null; }
	public String getBaseHelpLocale() { return m_baseHelpLocale; }
	public int getDefaultColumnWidth() { return DEFAULT_COLUMN_WIDTH; }
    public ResourceBundle getMessages() { return m_messages; }
    public CLIListener getObserver() { return m_listener; }
    public String getPrompt() { return m_prompt; }
	
	private void initEnvironment() 
	{
        this.m_messages = MetaProvider.getResourceBundle("/messages", getLocale(), "com/ibm/storage/common/meta");
	}

}
