/*
 * Each test starts from two volumes made in a fresh store, then checks lsvol's answer in each
 * format, with each output flag, and across an interactive session where setoutput and one-command
 * flags mix.
 */
package com.ibm.storage.common.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The output flags and setoutput change what lsvol prints.
 */
public class OutputFormatTest extends CliTestCase {

	@Before
	public void createTwoVolumes() throws Exception {
		// These calls don't check their status; if one failed, the later expected rows would not
		// match.
		CliRunner.command(m_store, "mkvol", "-cap", "10", "v1");
		CliRunner.command(m_store, "mkvol", "-cap", "200", "-type", "raid10", "-blocks", "7", "v2");
	}

	@Test
	public void tableWithAndWithoutHeader() {
		String rows = "v1    fixed block  10             RAID 5     false\n"
				+ "v2    fixed block  200            RAID 10    false\n";
		// Each column is as wide as its widest header or value plus two spaces, and its dashes
		// match that width: fixed block is 11 characters, so Kind is padded to 13 and gets 11
		// dashes.
		assertEquals("Name  Kind         Capacity (GB)  RAID type  Thin\n"
				+ "----  -----------  -------------  ---------  -----\n" + rows, CliRunner.output(m_store, "lsvol"));
		assertEquals(rows, CliRunner.output(m_store, "lsvol", "-hdr", "off"));
	}

	@Test
	public void delimitedValues() {
		assertEquals("Name;Kind;Capacity (GB);RAID type;Thin\nv1;fixed block;10;RAID 5;false\nv2;fixed block;200;RAID 10;false\n",
				CliRunner.output(m_store, "lsvol", "-fmt", "delim", "-delim", ";"));
		// A two-character delimiter is refused; only the error text is checked here.
		CliRunner run = CliRunner.command(m_store, "lsvol", "-fmt", "delim", "-delim", ";;");
		assertEquals("STC2001E The value ;; is not valid for -delim.\n", run.err);
	}

	@Test
	public void xmlCarriesValueNameAndDisplayText() {
		String xml = CliRunner.output(m_store, "lsvol", "-fmt", "xml", "v2");
		assertTrue(xml.startsWith("<INSTANCE CLASSNAME=\"Volume\"><PROPERTY NAME=\"Name\"><DISPLAY TYPE=\"string\">v2</DISPLAY>"));
		assertTrue(xml.contains("<PROPERTY NAME=\"Type\"><DISPLAY TYPE=\"uint8\">RAID 10</DISPLAY><VALUE TYPE=\"string\">RAID10</VALUE></PROPERTY>"));
		// Name carries only display text while Type carries both its display text and its stored
		// value, and the whole answer is one line.
		assertEquals(1, xml.split("\n").length);
		CliRunner.output(m_store, "chvol", "-desc", "a & b <c>", "v1");
		// The ampersand and angle brackets of the description come back as XML entities.
		assertTrue(CliRunner.output(m_store, "lsvol", "-l", "-fmt", "xml", "v1").contains("<VALUE TYPE=\"string\">a &amp; b &lt;c&gt;</VALUE>"));
	}

	@Test
	public void depthShortLongAndNotBoth() {
		assertEquals("Name\n----\nv1\nv2\n", CliRunner.output(m_store, "lsvol", "-s"));
		assertTrue(CliRunner.output(m_store, "lsvol", "-l", "v2").contains("Blocks  Threshold (%)  Tags  Access bits  Description\n"));
		assertEquals("STC2005E -s and -l may not be given together.\n", CliRunner.command(m_store, "lsvol", "-s", "-l").err);
	}

	@Test
	public void bannerVerboseAndPager() {
		assertTrue(CliRunner.output(m_store, "lsvol", "-bnr", "on").startsWith("Metadata version 1.0 of 2026-12-01\nName "));
		assertTrue(CliRunner.output(m_store, "lsvol", "-v", "on", "v1").startsWith("Request to the storage server: enumerate Volume \n"));
		// With -r 1 the pager pauses after the first row, and the single newline of standard input
		// lets the second row print.
		CliRunner paged = CliRunner.run(m_store, "\n", "lsvol", "-p", "on", "-r", "1", "-hdr", "off");
		assertEquals("v1    fixed block  10             RAID 5     false\nPress Enter to continue..."
				+ "v2    fixed block  200            RAID 10    false\n", paged.out);
	}

	@Test
	public void setoutputLastsUntilTheNextWhileAFlagLastsOneCommand() {
		CliRunner session = CliRunner.run(m_store,
				"setoutput -fmt delim -delim ,\nlsvol -s\nlsvol -fmt default -s\nlsvol -s\nsetoutput -fmt default\nlsvol -s\n");
		// The output starts with a prompt, so piece 0 is empty: 2 is the first lsvol, 3 the one
		// with -fmt default, 4 the next plain one, and 6 the one after setoutput resets the
		// format.
		String[] answers = session.out.split("cli> ");
		assertEquals("Name\nv1\nv2\n", answers[2]);
		assertEquals("Name\n----\nv1\nv2\n", answers[3]);
		assertEquals("Name\nv1\nv2\n", answers[4]);
		assertEquals("Name\n----\nv1\nv2\n", answers[6]);
	}

	@Test
	public void anExclusiveFlagOfOneCommandDoesNotBlockTheNext() {
		// lsuser -l only warns about the empty user list, and lsvol -l still prints long output,
		// so -s from the first command does not carry over to later ones.
		CliRunner session = CliRunner.run(m_store, "lsvol -s\nlsuser -l\nlsvol -l\n");
		assertEquals("STC3002W No User was found.\n", session.err);
		assertTrue(session.out.contains("Access bits"));
	}
}
