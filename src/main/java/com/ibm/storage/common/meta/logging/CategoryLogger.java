/*
 * Treats levels that are LogCategory objects as bit sets, so a record passes when its level shares
 * a bit with this logger's level, which Logger sets to the enabled-category mask. Other levels use
 * the standard ordering. log applies that test and the filter, then publishes to this logger's
 * handlers and ancestors' handlers.
 */
package com.ibm.storage.common.meta.logging;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class CategoryLogger extends java.util.logging.Logger implements LogCategories {

	protected CategoryLogger(String name) {
		super(name,null);
	}
	public boolean isLoggable(Level level) {
		if (level == null) {
			return true;
		}
		if (level instanceof LogCategory) {		
			// With this logger's level at mask 12, ERROR (8) gives 12 & 8 = 8 and passes, while
			// DEBUG (1) gives 0 and is dropped.
			return ((level == null) || ((level.intValue() & getLevel().intValue()) != 0));
		} else {
			return super.isLoggable(level);
		}
	}
	
	public void log(LogRecord rec) {
		if (!isLoggable(rec.getLevel())) {
			return;
		}
		java.util.logging.Logger theLogger = this;
		synchronized (this) {
			if (getFilter() != null && !getFilter().isLoggable(rec)) {
				return;
			}
		}

		// Post the LogRecord to all appropriate Handlers.
		while (theLogger != null) {
			Handler targets[] = theLogger.getHandlers();

			if (targets != null) {
				for (int i = 0; i < targets.length; i++) {
					targets[i].publish(rec);
				}
			}
			// Climbing stops at the first logger with parent handlers turned off, or at the root.
			if (!theLogger.getUseParentHandlers()) {
				break;
			}

			theLogger = theLogger.getParent();
		}
	}
	
}
