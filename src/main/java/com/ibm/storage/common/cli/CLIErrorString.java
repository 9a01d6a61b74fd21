package com.ibm.storage.common.cli;

import com.ibm.storage.common.IBMErrorString;

/**
 * The command line's error string; it formats the confirmation prompts through the inherited
 * formatError(MetaMethod, String).
 */
public class CLIErrorString extends IBMErrorString {

	public CLIErrorString(String rawErrorString) {
		super(rawErrorString);
	}
}
