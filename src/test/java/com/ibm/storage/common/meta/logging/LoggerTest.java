/*
 * Checks the category-based Logger by attaching a handler that records each published message text
 * in m_messages. listen enables every category before each test and stopListening detaches the
 * handler afterwards, so each test sees only what it causes to be logged.
 */
package com.ibm.storage.common.meta.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LoggerTest {

	private final Vector m_messages = new Vector();

	private final Handler m_handler = new Handler() {
		public void publish(LogRecord record) {
			m_messages.add(record.getMessage());
		}
		public void flush() {
		}
		public void close() {
		}
	};

	@Before
	public void listen() {
		Logger.getLogger().addHandler(m_handler);
		Logger.getLogger().setEnabledCategories(new LogCategories.LogCategory[] {LogCategories.ALL});
	}

	@After
	public void stopListening() {
		Logger.getLogger().removeHandler(m_handler);
	}

	@Test
	public void exampleLogsOnlyTheEnabledCategories() {
		// getMessage returns the raw pattern, so {0} stays unfilled; only the error and warning
		// messages and their two enabled notices are expected.
		Logger.main(new String[0]);
		assertEquals(Arrays.asList("This is an error with a param = {0}", "This is a warning with a throwable",
				"Errors are enabled", "Warnings are enabled"), m_messages);
	}

	@Test
	public void configLogsWithItsPrefix() {
		Logger logger = Logger.getLogger();
		// With CONFIG as the only enabled category, the handler receives the text with the CONFIG
		// prefix added.
		logger.setEnabledCategories(new LogCategories.LogCategory[] {LogCategories.CONFIG});
		logger.config("cache size 10");
		assertEquals(Arrays.asList("CONFIG cache size 10"), m_messages);
	}

	@Test
	public void theLogFileTakesTheCategoriesOfItsMask() {
		// The handler at index 0 is treated as the log file, which passes every category until
		// setLevel narrows it.
		Handler file = Logger.getLogger().getHandlers()[0];
		assertTrue(file.isLoggable(new LogRecord(LogCategories.WARNING, "every category at first")));
		file.setLevel(LogCategories.ERROR);
		try {
			assertTrue(file.isLoggable(new LogRecord(LogCategories.ERROR, "an error")));
			assertFalse(file.isLoggable(new LogRecord(LogCategories.WARNING, "a warning")));
		} finally {
			// Putting ALL back keeps the shared handler open to every category for the other
			// tests.
			file.setLevel(LogCategories.ALL);
		}
	}
}
