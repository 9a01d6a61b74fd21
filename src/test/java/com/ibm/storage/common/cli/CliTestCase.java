package com.ibm.storage.common.cli;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Gives each test a new, empty storage server stand-in file.
 */
public abstract class CliTestCase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected File m_store;

	@Before
	public void newStore() throws Exception {
		m_store = tmp.newFile();
	}
}
