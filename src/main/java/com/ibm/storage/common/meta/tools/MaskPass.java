package com.ibm.storage.common.meta.tools;

import com.ibm.storage.common.cli.Util;

import java.io.Console;

/**
 * Reads a password: from the console without echo where there is one, else a line of standard
 * input.
 */
public class MaskPass {

	public String askTextWithoutEcho(String prompt) {
		Console console = System.console();
		if (console != null) {
			char[] text = console.readPassword("%s", prompt);
			return (text == null) ? "" : new String(text);
		}
		System.out.print(prompt);
		System.out.flush();
		String line = Util.readLine();
		return (line == null) ? "" : line;
	}
}
