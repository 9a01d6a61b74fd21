package com.ibm.storage.common.cli;

import com.ibm.storage.common.meta.client.MetaProcessException;

/**
 * Starts the command line. With arguments it runs them as one command; without, it runs each
 * line typed at the prompt until exit, quit or the end of input.
 */
public class CLIMain {

	public static void main(String[] args) {
		System.exit(run(args));
	}

	/**
	 * @return the category of the last error, 0 when there was none
	 */
	public static int run(String[] args) {
		CLIEnvironment env = new CLIEnvironment("com.ibm.storage.common.cli.",
				"com.ibm.storage.common.cli.help.", "device", "cli");
		CLIProviderClient client = new CLIProviderClient(env);
		client.setListener(env.getObserver());
		if (args.length > 0) {
			// an argument that holds spaces was one quoted word on the caller's command line
			String[] words = new String[args.length];
			for (int x = 0; x < args.length; x++) {
				words[x] = (args[x].length() == 0 || args[x].matches("(?s).*\\s.*"))
						? "\"" + args[x].replace("\"", "\\\"") + "\"" : args[x];
			}
			runCommand(client, Util.arrayToString(words));
		} else {
			while (true) {
				System.out.print(env.getPrompt());
				System.out.flush();
				String line = Util.readLine();
				if (line == null) {
					System.out.println();
					break;
				}
				line = line.trim();
				if (line.equals("exit") || line.equals("quit")) {
					break;
				}
				runCommand(client, line);
			}
		}
		return client.getLastCategory();
	}

	private static void runCommand(CLIProviderClient client, String command) {
		try {
			client.getProvider().processCommand(command);
		} catch (MetaProcessException e) {
			client.handleCommandException(e);
		}
	}
}
