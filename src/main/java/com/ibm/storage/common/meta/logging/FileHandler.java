package com.ibm.storage.common.meta.logging;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class FileHandler extends java.util.logging.FileHandler {

	public FileHandler(String pattern) throws IOException, SecurityException {
		super(pattern);
		setLevel(LogCategories.ALL);
	}

	public FileHandler(String pattern, boolean append) throws IOException,
			SecurityException {
		super(pattern, append);
		setLevel(LogCategories.ALL);
	}

	/**
	 * Rejects null records and records without a level; category levels are tested against this
	 * handler's level mask, which starts with every category.
	 */
	public boolean isLoggable(LogRecord record) {
		if (record == null) {
			return false;
		}
		Level level = record.getLevel();
		if (level == null) {
			return false;
		}
		if (level instanceof LogCategories.LogCategory) {
			return ((level == null) || ((level.intValue() & getLevel().intValue()) != 0));
		} else {
			return super.isLoggable(record);
		}
	}
}
