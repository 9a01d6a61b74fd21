package com.ibm.storage.common.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HelpTest {

	private static final String MKVOL_USAGE = "Usage: mkvol [-kind fb|ckd] -cap GB [-type raid5|raid6|raid10] [-thin] [-blocks\n"
			+ "count] [-threshold percent] [-tags arg1,arg2,...,argN] [-access\n"
			+ "read,write,exec|none|all] [-desc text] [ { -help|-h|-? } ] volume_name ... | -\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File m_store;

	@Before
	public void newStore() throws Exception {
		m_store = tmp.newFile();
	}

	private String help(String... args) {
		CliRunner run = CliRunner.command(m_store, args);
		assertEquals(run.err, 0, run.status);
		return run.out;
	}

	@Test
	public void listsEveryCommandAUserMayType() {
		String list = help("help");
		assertTrue(list.startsWith("chuser     Changes one or more users.\nchvol      Changes one or more volumes.\n"));
		assertTrue(list.contains("\nmkvol      Creates one or more volumes.\n"));
		assertEquals(10, list.split("\n").length);
		assertFalse(list.contains("outputflags") || list.contains("helpoptions"));
	}

	@Test
	public void describesOneCommandShortOrLong() {
		assertEquals("mkvol - Creates one or more volumes.\n\n" + MKVOL_USAGE, help("help", "mkvol"));
		assertEquals(MKVOL_USAGE, help("help", "-s", "mkvol"));
		String full = help("help", "-l", "mkvol");
		assertTrue(full.startsWith("mkvol - Creates one or more volumes.\n\n" + MKVOL_USAGE + "\nParameters:\n"));
		assertTrue(full.contains("\n  -cap         The capacity in GB, from 1 to 4096.\n"));
		assertTrue(full.endsWith("\n  volume_name  The names of the new volumes.\n"));
	}

	@Test
	public void aHelpOptionShowsTheHelpInsteadOfRunning() {
		assertEquals(help("help", "mkvol"), help("mkvol", "-h"));
		assertTrue(help("lsvol", "-help").startsWith("lsvol - Lists volumes.\n"));
		assertTrue(help("rmvol", "-?", "v1").startsWith("rmvol - Deletes one or more volumes.\n"));
	}

	@Test
	public void unknownCommandAndBareSetoutput() {
		assertEquals("STC2003E nosuch: command not found.\n", CliRunner.command(m_store, "help", "nosuch").err);
		assertEquals("STC2003E outputflags: command not found.\n", CliRunner.command(m_store, "help", "outputflags").err);
		assertTrue(help("setoutput").startsWith("setoutput - Sets how the commands that follow print their output.\n\n"
				+ "Usage: setoutput [-fmt default|delim|xml] [-delim char]"));
	}
}
