/*
 * Runs mkvol, lsvol, chvol and rmvol through CliRunner against the store in m_store, inherited
 * from CliTestCase, and checks standard output, error text and exit status. Each test starts from
 * the two volumes made in createTwoVolumes, so the expected listings and messages depend on that
 * setup. CliRunner.command and output take only arguments, while run also feeds text as standard
 * input, which answers prompts, supplies target names for "-", or holds a whole session of
 * commands.
 */
package com.ibm.storage.common.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * mk, ls, ch and rm on volumes, through the start and the storage server stand-in.
 */
public class VolumeCommandsTest extends CliTestCase {

	/**
	 * Runs before every test: v1 has capacity 10 and no type, which lsvol shows as RAID 5, and v2
	 * has capacity 20 and type raid6.
	 */
	@Before
	public void createTwoVolumes() throws Exception {
		CliRunner.command(m_store, "mkvol", "-cap", "10", "v1");
		CliRunner.command(m_store, "mkvol", "-cap", "20", "-type", "raid6", "v2");
	}

	@Test
	public void anExistingKeyGivesTheServerErrorAndTheOtherTargetsRun() {
		// v1 already exists, so only its creation fails while v3 and v4 on either side of it are
		// still made, and the run ends with status 4.
		CliRunner run = CliRunner.command(m_store, "mkvol", "-cap", "5", "v3", "v1", "v4");
		assertEquals("STC1001I mkvol: Volume v3 was created.\nSTC1001I mkvol: Volume v4 was created.\n", run.out);
		assertEquals("STC1002E mkvol: Volume v1 already exists.\n", run.err);
		assertEquals(4, run.status);
	}

	@Test
	public void listsAllOrTheNamedOrTheFilteredVolumes() {
		String all = CliRunner.output(m_store, "lsvol");
		assertTrue(all.contains("v1    fixed block  10             RAID 5"));
		assertTrue(all.contains("v2    fixed block  20             RAID 6"));

		assertFalse(CliRunner.output(m_store, "lsvol", "v2").contains("v1 "));
		assertFalse(CliRunner.output(m_store, "lsvol", "-type", "raid6").contains("v1 "));
		// With "-" as the target, the names are read from standard input, one per line.
		assertFalse(CliRunner.run(m_store, "v2\n", "lsvol", "-").out.contains("v1 "));
		assertTrue(CliRunner.run(m_store, "v1\nv2\n", "lsvol", "-").out.contains("v2 "));

		CliRunner missing = CliRunner.command(m_store, "lsvol", "nosuch");
		assertEquals("STC2020E Volume nosuch does not exist.\n", missing.err);
		assertEquals("", missing.out);

		// A filter that matches nothing gives the warning STC3003W and status 6.
		CliRunner none = CliRunner.command(m_store, "lsvol", "-type", "raid10");
		assertEquals("STC3003W No Volume was found with type = raid10.\n", none.err);
		assertEquals(6, none.status);
	}

	@Test
	public void changesAndRenamesOneVolume() {
		assertEquals("STC1004I chvol: Volume v1 was modified.\n", CliRunner.output(m_store, "chvol", "-cap", "30", "v1"));
		assertTrue(CliRunner.output(m_store, "lsvol", "v1").contains("v1    fixed block  30"));

		// The rename keeps the capacity of 30 set just above, and the old name no longer lists.
		CliRunner.output(m_store, "chvol", "-name", "v9", "v1");
		assertTrue(CliRunner.output(m_store, "lsvol", "v9").contains("v9    fixed block  30"));
		assertEquals("STC2020E Volume v1 does not exist.\n", CliRunner.command(m_store, "lsvol", "v1").err);

		assertEquals("STC2021E -name may be given for one Volume only.\n",
				CliRunner.command(m_store, "chvol", "-name", "v8", "v9", "v2").err);
		assertEquals("STC3001W Nothing to change was given.\n", CliRunner.command(m_store, "chvol", "v2").err);
		assertEquals("STC4002E chvol: Volume nosuch does not exist.\n",
				CliRunner.command(m_store, "chvol", "-cap", "5", "nosuch").err);
	}

	@Test
	public void removeAsksOncePerTargetUnlessQuiet() {
		// The input answers n for v1 and y for v2, so only v2 is deleted and the skipped v1 is
		// reported on standard error.
		CliRunner run = CliRunner.run(m_store, "n\ny\n", "rmvol", "v1", "v2");
		assertEquals("Are you sure you want to delete volume v1? [y/n]: "
				+ "Are you sure you want to delete volume v2? [y/n]: "
				+ "STC1003I rmvol: Volume v2 was deleted.\n", run.out);
		assertEquals("STC3005I rmvol: the command was not run for v1.\n", run.err);
		assertFalse(CliRunner.output(m_store, "lsvol").contains("v2 "));

		// -quiet skips the prompt, so after this both volumes are gone and a bare lsvol warns that
		// none was found.
		assertEquals("STC1003I rmvol: Volume v1 was deleted.\n", CliRunner.output(m_store, "rmvol", "-quiet", "v1"));
		assertEquals("STC3002W No Volume was found.\n", CliRunner.command(m_store, "lsvol").err);
	}

	@Test
	public void volumesOfTheOtherKindAreListedApart() {
		CliRunner session = CliRunner.run(m_store,
				"mkvol -kind ckd -cap 5 c1\nlsvol\nlsvol -kind ckd\nrmvol -kind ckd -quiet c1\nlsvol -kind ckd\n");
		// Splitting on the prompt puts the reply to the nth input line in answers[n], so
		// answers[2] to answers[4] hold the replies to lsvol, lsvol -kind ckd and rmvol.
		String[] answers = session.out.split("cli> ");
		assertTrue(answers[2].contains("v1 ") && !answers[2].contains("c1 "));
		assertTrue(answers[3].contains("c1    count key data  5") && !answers[3].contains("v1 "));
		assertEquals("STC4000I rmvol: the command completed for Volume c1.\n", answers[4]);
		// Only the last command writes to standard error, because c1 was removed just before it.
		assertEquals("STC3003W No Volume was found with kind = ckd.\n", session.err);
	}
}
