package com.ibm.storage.common.meta.client;

import java.time.LocalDate;

/**
 * A date given on the command line. Anything that is not a valid yyyy-MM-dd date is refused.
 */
public class MetaDate {

	public MetaDate(String date) {
		// ISO_LOCAL_DATE resolves strictly, so 2026-02-30 throws as well as a bad format.
		LocalDate.parse(date);
	}
}
