package com.ibm.storage.common.cli;

import com.ibm.storage.standin.StorageServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Assert;

/**
 * Runs the program's start as a user would, with the given standard input and arguments and the
 * storage server stand-in kept in the given file, and keeps what it printed.
 */
public class CliRunner {

	public final String out;
	public final String err;
	public final int status;

	private CliRunner(String out, String err, int status) {
		this.out = out;
		this.err = err;
		this.status = status;
	}

	public static CliRunner run(File store, String input, String... args) {
		System.setProperty(StorageServer.FILE_PROPERTY, store.getPath());
		InputStream oldIn = System.in;
		PrintStream oldOut = System.out;
		PrintStream oldErr = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(input.getBytes()));
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		try {
			int status = CLIMain.run(args);
			return new CliRunner(out.toString(), err.toString(), status);
		} finally {
			System.setIn(oldIn);
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
	}

	/** One command on the command line, with no standard input. */
	public static CliRunner command(File store, String... args) {
		return run(store, "", args);
	}

	/** One command that must succeed; returns what it printed. */
	public static String output(File store, String... args) {
		CliRunner run = command(store, args);
		Assert.assertEquals(run.err, 0, run.status);
		return run.out;
	}
}
