/*
 * Drives the program's start through CliRunner, checking an interactive session fed from standard
 * input, the error line and exit status of a failing command, and how a session ends when its
 * input runs out.
 */
package com.ibm.storage.common.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CLIMainTest extends CliTestCase {

	@Test
	public void interactiveSessionCreatesAVolumeThatANewStartStillLists() {
		// The second lsvol after exit is never run, so the output ends at the third prompt; the
		// separate run below shows the volume was kept in the store file.
		CliRunner session = CliRunner.run(m_store, "mkvol -cap 10 v1\nlsvol\nexit\nlsvol\n");
		assertEquals("cli> STC1001I mkvol: Volume v1 was created.\n"
				+ "cli> Name  Kind         Capacity (GB)  RAID type  Thin\n"
				+ "----  -----------  -------------  ---------  -----\n"
				+ "v1    fixed block  10             RAID 5     false\n"
				+ "cli> ", session.out);
		assertEquals(0, session.status);

		CliRunner again = CliRunner.command(m_store, "lsvol");
		assertTrue(again.out.contains("v1    fixed block  10"));
	}

	@Test
	public void anErrorIsPrintedWithItsIdAndSetsTheExitStatus() {
		CliRunner run = CliRunner.command(m_store, "lsvol", "-bogus");
		assertEquals("STC2024E bogus is not a flag of this command.\n", run.err);
		assertEquals(2, run.status);
	}

	@Test
	public void theEndOfInputEndsTheSession() {
		CliRunner session = CliRunner.run(m_store, "nosuch\n");
		assertEquals("cli> cli> \n", session.out);
		assertEquals("STC2003E nosuch: command not found.\n", session.err);
		assertEquals(2, session.status);
	}
}
