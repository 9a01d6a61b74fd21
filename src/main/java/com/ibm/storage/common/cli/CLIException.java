package com.ibm.storage.common.cli;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * An error of the command line itself, whose message is the bundle's text for its key.
 */
public class CLIException extends Exception {

	/**
	 * @param key the key of the text in the bundle
	 * @param bundle the bundle that holds the text
	 * @param values the values that fill the text, or null
	 * @param error true for an error rather than a notice; the message is the same either way
	 * @param cause the exception behind this one, or null
	 */
	public CLIException(String key, ResourceBundle bundle, Object[] values, boolean error, Throwable cause) {
		super(MessageFormat.format(Util.getString(bundle, key), values), cause);
	}
}
