/*
 * Each test runs commands against a fresh store and matches the exact message printed on standard
 * error; values that pass are then listed back with lsvol -l or lsuser -l to show how they were
 * stored.
 */
package com.ibm.storage.common.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.standin.StorageServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Test;

/**
 * Each kind of value the metadata checks: a good one is stored, a bad one refused with its
 * message; and the syntax errors of a command line.
 */
public class ParameterKindsTest extends CliTestCase {

	/**
	 * Runs one command with no input, requires exit status 2 and returns what it printed on
	 * standard error.
	 */
	private String error(String... args) {
		CliRunner run = CliRunner.command(m_store, args);
		assertEquals(2, run.status);
		return run.err;
	}

	@Test
	public void numbers() {
		assertEquals("STC2013E The value 0 of -cap is below its minimum of 1.\n", error("mkvol", "-cap", "0", "v1"));
		assertEquals("STC2012E The value 5000 of -cap is above its maximum of 4096.\n", error("mkvol", "-cap", "5000", "v1"));
		assertEquals("STC2022E The value x of -cap is not of the right type.\n", error("mkvol", "-cap", "x", "v1"));
		assertEquals("STC2022E The value abc of -threshold is not of the right type.\n",
				error("mkvol", "-cap", "1", "-threshold", "abc", "v1"));
		// The maximum of -threshold prints as 100.0 and 12.5 is accepted, so it is a decimal;
		// -blocks accepts 5000000000, beyond the range of an int.
		assertEquals("STC2012E The value 150 of -threshold is above its maximum of 100.0.\n",
				error("mkvol", "-cap", "1", "-threshold", "150", "v1"));
		CliRunner.output(m_store, "mkvol", "-cap", "1", "-threshold", "12.5", "-blocks", "5000000000", "v1");
		assertTrue(CliRunner.output(m_store, "lsvol", "-l").contains("v1    fixed block  1              RAID 5     false  5000000000  12.5"));
	}

	@Test
	public void stringsFlagsAndLists() {
		// abcdefghijklmnopq is 17 characters, one over the limit.
		assertEquals("STC2023E The value of volume_name is longer than 16 characters.\n",
				error("mkvol", "-cap", "1", "abcdefghijklmnopq"));
		assertEquals("STC2011E a b is not a valid vol name.\n", error("mkvol", "-cap", "1", "a b"));
		// A trailing comma makes the whole -tags value invalid.
		assertEquals("STC2001E The value a,b, is not valid for -tags.\n", error("mkvol", "-cap", "1", "-tags", "a,b,", "v1"));
		assertEquals("STC2019E The value of -type must be raid5, raid6 or raid10.\n",
				error("mkvol", "-cap", "1", "-type", "raid7", "v1"));
		// The braces in the message show -access takes one choice of one group or a comma list
		// from the other; a single unknown item fails the whole value.
		assertEquals("STC2018E bogus is not a valid value for -access. Valid values: {[none,all] | [read,write,exec]}\n",
				error("mkvol", "-cap", "1", "-access", "read,bogus", "v1"));
		CliRunner.output(m_store, "mkvol", "-cap", "1", "-thin", "-tags", "a,b", "-access", "read,write", "-desc", "two words", "v1");
		// In the long listing, read,write is shown as 3, and the unset -blocks and -threshold
		// print as dashes.
		assertTrue(CliRunner.output(m_store, "lsvol", "-l").contains("true  -       -              a,b   3            two words"));
		assertEquals("STC2026E The value a b of -name may not hold spaces.\n", error("chvol", "-name", "a b", "v1"));
	}

	@Test
	public void anEscapedQuoteSurvivesIntoTheStoredValue() {
		// The line reads -desc "say \"hi\" it\'s" in double quotes; the backslashes are dropped,
		// so the stored text holds plain quotes.
		CliRunner.run(m_store, "mkvol -cap 1 -desc \"say \\\"hi\\\" it\\'s\" v1\n");
		assertTrue(CliRunner.output(m_store, "lsvol", "-l").contains("say \"hi\" it's"));
	}

	@Test
	public void syntaxErrors() {
		assertEquals("STC2007E The flag -cap is given more than once.\n", error("mkvol", "-cap", "1", "-cap", "2", "v1"));
		assertEquals("STC2008E The flag -cap needs a value.\n", error("mkvol", "-cap"));
		// A flag after the nameless target makes the line badly formatted rather than being read
		// as a flag.
		assertEquals("STC2002E mkvol: the command is not formatted correctly.\n", error("mkvol", "v1", "-cap", "1"));
		assertEquals("STC2017E The required parameter volume_name is missing.\n", error("mkvol", "-cap", "1"));
		assertEquals("STC2003E nosuch: command not found.\n", error("nosuch"));
		// The quote is never closed, so the line is refused during an interactive session.
		CliRunner session = CliRunner.run(m_store, "mkvol -cap 1 -desc \"abc v1\n");
		assertEquals("STC2025E The quotes \" are not matched.\n", session.err);
	}

	@Test
	public void userValues() throws Exception {
		File profile = tmp.newFile();
		Files.write(profile.toPath(), "line one\n".getBytes());
		// The prompt pair is printed twice because first and second don't match, so the user is
		// asked again and secret given twice succeeds.
		CliRunner created = CliRunner.run(m_store, "first\nsecond\nsecret\nsecret\n", "mkuser", "-group", "admins",
				"-initial", "J", "-pw", "-pwexpire", "2027-01-31", "-profile", profile.getPath(), "u1");
		assertEquals("Enter the new user password: Enter the new user password again: "
				+ "Enter the new user password: Enter the new user password again: "
				+ "STC1011I mkuser: User u1 was created.\n", created.out);
		// Reads the store file directly to show the password was kept as typed, while the listing
		// below must not print it.
		System.setProperty(StorageServer.FILE_PROPERTY, m_store.getPath());
		assertEquals("secret", ((Hashtable) new StorageServer().enumerate("User").get("u1")).get("Password"));
		String listed = CliRunner.output(m_store, "lsuser", "-l");
		assertTrue(listed.startsWith("Name  Role     Group   Initial  Password expires  Profile\n"));
		assertTrue(listed.contains("u1    monitor  admins  J        2027-01-31        line one"));
		assertFalse(listed.contains("secret"));

		// -initial takes one character, a date must be a real day so February 30 fails, and
		// -profile must name a readable file whose first line the listing shows.
		assertEquals("STC2001E The value JK is not valid for -initial.\n", error("mkuser", "-group", "g", "-initial", "JK", "u2"));
		assertEquals("STC2010E 2026-02-30 is not a valid date of the form yyyy-MM-dd.\n",
				error("mkuser", "-group", "g", "-pwexpire", "2026-02-30", "u2"));
		assertEquals("STC2006E The file /nonexistent/profile does not exist or cannot be read.\n",
				error("mkuser", "-group", "g", "-profile", "/nonexistent/profile", "u2"));
	}

	@Test
	public void alternateDependencyAndOneTarget() {
		// -gid is accepted in place of -group, and its number is listed in the group column.
		CliRunner.output(m_store, "mkuser", "-gid", "500", "u1");
		assertTrue(CliRunner.output(m_store, "lsuser", "u1").contains("u1    monitor  500"));
		assertEquals("STC2009E -group and -gid may not be given together.\n", error("mkuser", "-group", "g", "-gid", "5", "u2"));
		// With neither -group nor -gid given, the error names -group.
		assertEquals("STC2017E The required parameter -group is missing.\n", error("mkuser", "u2"));
		assertEquals("STC2015E -pwexpire needs -pw as well.\n", error("mkuser", "-group", "g", "-pwexpire", "2027-01-01", "u2"));
		// mkuser takes a single target, unlike mkvol, whose usage allows several volume_name
		// values.
		assertEquals("STC2014E mkuser takes one target only.\n", error("mkuser", "-group", "g", "u2", "u3"));
	}
}
