/*
 * Checks the help command and the help flags: the list of commands, the default, short and long
 * forms of one command's help, and the errors for names that are not commands.
 */
package com.ibm.storage.common.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest extends CliTestCase {

	/**
	 * The expected usage line is wrapped across three lines, with the nameless volume_name last,
	 * after the braced set of help flags.
	 */
	private static final String MKVOL_USAGE = "Usage: mkvol [-kind fb|ckd] -cap GB [-type raid5|raid6|raid10] [-thin] [-blocks\n"
			+ "count] [-threshold percent] [-tags arg1,arg2,...,argN] [-access\n"
			+ "read,write,exec|none|all] [-desc text] [ { -help|-h|-? } ] volume_name ... | -\n";

	@Test
	public void listsEveryCommandAUserMayType() {
		String list = CliRunner.output(m_store, "help");
		assertTrue(list.startsWith("chuser     Changes one or more users.\nchvol      Changes one or more volumes.\n"));
		assertTrue(list.contains("\nmkvol      Creates one or more volumes.\n"));
		// Ten lines in all, and the sets outputflags and helpoptions must not be listed as
		// commands.
		assertEquals(10, list.split("\n").length);
		assertFalse(list.contains("outputflags") || list.contains("helpoptions"));
	}

	@Test
	public void describesOneCommandShortOrLong() {
		assertEquals("mkvol - Creates one or more volumes.\n\n" + MKVOL_USAGE, CliRunner.output(m_store, "help", "mkvol"));
		assertEquals(MKVOL_USAGE, CliRunner.output(m_store, "help", "-s", "mkvol"));
		String full = CliRunner.output(m_store, "help", "-l", "mkvol");
		assertTrue(full.startsWith("mkvol - Creates one or more volumes.\n\n" + MKVOL_USAGE + "\nParameters:\n"));
		// Names are padded to the longest one, volume_name at 11 characters, plus two spaces: -cap
		// gets 11 - 4 + 2 = 9 spaces, so every description starts in one column.
		assertTrue(full.contains("\n  -cap         The capacity in GB, from 1 to 4096.\n"));
		assertTrue(full.endsWith("\n  volume_name  The names of the new volumes.\n"));
	}

	@Test
	public void aHelpOptionShowsTheHelpInsteadOfRunning() {
		assertEquals(CliRunner.output(m_store, "help", "mkvol"), CliRunner.output(m_store, "mkvol", "-h"));
		assertTrue(CliRunner.output(m_store, "lsvol", "-help").startsWith("lsvol - Lists volumes.\n"));
		assertTrue(CliRunner.output(m_store, "rmvol", "-?", "v1").startsWith("rmvol - Deletes one or more volumes.\n"));
	}

	@Test
	public void unknownCommandAndBareSetoutput() {
		// setoutput has its own help, while outputflags is refused as a command name like any
		// unknown word.
		assertEquals("STC2003E nosuch: command not found.\n", CliRunner.command(m_store, "help", "nosuch").err);
		assertEquals("STC2003E outputflags: command not found.\n", CliRunner.command(m_store, "help", "outputflags").err);
		assertTrue(CliRunner.output(m_store, "setoutput").startsWith("setoutput - Sets how the commands that follow print their output.\n\n"
				+ "Usage: setoutput [-fmt default|delim|xml] [-delim char]"));
	}
}
