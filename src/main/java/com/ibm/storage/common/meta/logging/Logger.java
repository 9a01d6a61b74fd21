/*
 * Gives a category-based logging API over a CategoryLogger: every message method funnels into
 * logp, which checks the category, builds a LogRecord, finds the caller's class and method when
 * not given, and hands the record on. The enabled categories live as an int mask in m_mask and are
 * mirrored into the wrapped logger's level, which is what the category test reads. Each instance
 * writes to a FileHandler on the pattern "log", and getLogger hands out one shared instance
 * whatever name is asked for.
 */
package com.ibm.storage.common.meta.logging;

import java.io.IOException;
import java.util.Vector;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class Logger implements LogCategories {

	private static final String ENTER_MSG="ENTRY";

	private static final String EXIT_MSG="RETURN";

	private static final String THROW_MSG="THROW";

	private static final String CONFIG_MSG="CONFIG";

	// All the meta objects should use the same global logger
	private static Logger m_theMetaLogger = new Logger("com.ibm.storage");

	/**
	 * Does the category test and handler dispatch; its level holds the enabled mask.
	 */
	private final java.util.logging.Logger m_logger;

	/**
	 * Written only by setEnabledCategoriesMask, which keeps it in step with m_logger's level.
	 */
	private int m_mask;
	
	public Logger(String name) {
		m_logger=new CategoryLogger(name);
		String LOG_NAME="log";
		// If the file cannot be opened the error is printed and the logger runs with no handlers
		// of its own.
		try {
			addHandler(new FileHandler(LOG_NAME));
				
		} catch (SecurityException e) {
			System.err.println("Security error creating logging file handler named <"+LOG_NAME+">");
			e.printStackTrace();
		} catch (IOException e) {
			System.err.println("I/O error creating logging file handler named <"+LOG_NAME+">");
			e.printStackTrace();
		}
		// ALL is -1, so every bit starts enabled, including those of categories created later.
		setEnabledCategories(new LogCategory[] {ALL});
	}

	public static Logger getLogger() {
		// Get global logger
		return getLogger("com.ibm.storage");
	}

	public static Logger getLogger(String name) {
		// The name is ignored; each call returns the instance built when this class loads.
		return m_theMetaLogger;
	}

	
	public synchronized void addHandler(Handler handler) throws SecurityException {
		m_logger.addHandler(handler);
	}

	public void config(String msg) {
		StringBuffer m=new StringBuffer(CONFIG_MSG);
		// config("x") logs "CONFIG x" under the CONFIG category.
		m.append(" "+msg);
		log(CONFIG,m.toString());
	}

	public void disableCategory(LogCategory cat) {
		// With ERROR and WARNING enabled the mask is 12; disabling ERROR gives 12 & ~8 = 4.
		// Disabling ALL clears every bit.
		setEnabledCategoriesMask(getEnabledCategoriesMask() & ~cat.intValue());
	}

	public void enableCategory(LogCategory cat) {
		setEnabledCategoriesMask(getEnabledCategoriesMask() | cat.intValue());
	}

	public void entering(String sourceClass, String sourceMethod) {
		// The cast picks the array overload, so no parameters are recorded.
		entering(sourceClass, sourceMethod,(Object[]) null);
	}

	public void entering(String sourceClass, String sourceMethod, Object param1) {
		entering(sourceClass, sourceMethod, new Object[]{param1});
	}

	public void entering(String sourceClass, String sourceMethod, Object[] params) {
		// Tested first so a disabled category costs no message building.
		if (!isLoggable(ENTER)) {
			return;
		}
		StringBuffer msg=new StringBuffer(ENTER_MSG);
		if (params != null) {
			for (int i=0;i<params.length;i++) {
				// One placeholder per parameter, so two parameters give "ENTRY {0} {1}".
				msg.append(" {"+i+'}');
			}
		}
		logp(ENTER,sourceClass,sourceMethod,msg.toString(),null,params);
	}

	public void error(String msg) {
		// Null class and method make logp take the caller from the stack.
		logp(ERROR, null,null,msg,null,null);
	}

	public void error(String msg, Object param1) {
		logp(ERROR, null,null,msg,null,new Object[] {param1});
	}

	public void error(String msg, Object[] params) {
		logp(ERROR, null,null,msg,null,params);
	}

	public void error(String msg, Throwable thrown,Object[] params) {
		logp(ERROR, null,null,msg,thrown,params);
	}

	public void error(String msg, Throwable thrown, Object param1) {
		logp(ERROR, null,null,msg,thrown,new Object[]{param1});
	}
	
	public void error(String msg, Throwable thrown) {
		logp(ERROR, null,null,msg,thrown,null);
	}
	
	public void exiting(String sourceClass, String sourceMethod) {
		// With no result the message is plain "RETURN" and carries no parameters.
		exiting(sourceClass, sourceMethod,null);
	}

	public void exiting(String sourceClass, String sourceMethod, Object result) {
		if (!isLoggable(EXIT)) {
			return;
		}
		StringBuffer msg=new StringBuffer(EXIT_MSG);
		Object[] p=null;
		if (result != null) {
			p=new Object[]{result};
			msg.append(" {0}");
		}
		logp(EXIT,sourceClass,sourceMethod,msg.toString(),null,p);
	}

	public LogCategory[] getEnabledCategories() {
		Vector cats=new Vector();
		int enabledMask=getEnabledCategoriesMask();
		// With mask -1 this returns every named category but not ALL, since -1 is not a single
		// bit; combined or unregistered bits are skipped.
		for (int i=0;i<32;i++) {
			int catMask=1 << i;
			if ((enabledMask & catMask) != 0) {
				LogCategory m=LogCategory.getCategory(catMask);
				if (m != null) {
					cats.add(m);
				}
			}
		}
		LogCategory[] ret= new LogCategory[cats.size()];
		return (LogCategory[]) cats.toArray(ret);
	}

	public Filter getFilter() {
		return m_logger.getFilter();
	}

	
	public synchronized Handler[] getHandlers() {
		return m_logger.getHandlers();
	}

	public String getName() {
		return m_logger.getName();
	}

	public boolean isLoggable(LogCategory cat) {
		// Runs CategoryLogger's bit test against the current mask level.
		return m_logger.isLoggable(cat);
	}
	
	public void log(LogCategory category, String msg) {
		logp(category, null,null, msg,null,null);
	}

	public void log(LogCategory category, String msg, Object param1) {
		logp(category, null, null, msg,null,new Object[] {param1});
	}

	public void log(LogCategory category, String msg, Object[] params) {
		logp(category, null, null, msg,null,params);
	}

	private void getClassMethod(LogRecord rec) {
		// From error("x") called in Foo.bar, frames run getClassMethod, logp, error, then Foo.bar;
		// the first loop stops at the first frame of this class and the second takes the next
		// frame from another class, giving Foo and bar. If no such frame exists both names are set
		// to null.
		StackTraceElement[] frames = new Throwable().getStackTrace();
		String cName = getClass().getName();
		int i=0;
		// Find the first stack frame belonging to this class
		for (;i < frames.length; i++) {
			StackTraceElement frame = frames[i];
			String fcName=frame.getClassName();
			if (fcName.equals(cName)) {
				break;
			}
		}
		// The first frame after that from another class is the caller
		for (;i < frames.length; i++) {
			StackTraceElement frame = frames[i];
			String fcName=frame.getClassName();
			if (!fcName.equals(cName)) {
				rec.setSourceMethodName(frame.getMethodName());
				rec.setSourceClassName(fcName);
				return;
			}
		}
		rec.setSourceClassName(null);
		rec.setSourceMethodName(null);
	}

	public void log(LogCategory category, String msg, Throwable thrown) {
		logp(category, null,null, msg,thrown,null);
	}
	
	public void log(LogRecord record) {
			// Records reaching here must carry a LogCategory level, or the cast throws
			// ClassCastException.
			if (isLoggable((LogCategory)record.getLevel())) {
				m_logger.log(record);
			}
	}

	public void logp(LogCategory category, String sourceClass, String sourceMethod, String msg) {
			logp(category, sourceClass, sourceMethod, msg,null,null);
	}

	public void logp(LogCategory category, String sourceClass, String sourceMethod, String msg, Throwable thrown, Object[] params) {
			if (!isLoggable(category)) {
				return;
			}
			LogRecord rec=new LogRecord(category,msg);
			rec.setLoggerName(m_logger.getName());
			// Given names are used only when both are present; with either missing both come from
			// the stack.
			if ((sourceClass != null) && (sourceMethod != null)) {
				if (sourceClass != null) {
					rec.setSourceClassName(sourceClass);
				}
				if (sourceMethod != null) {
					rec.setSourceMethodName(sourceMethod);
				}
			} else {
				getClassMethod(rec);
			}
			if (thrown != null) {
				rec.setThrown(thrown);
			}
			if (params != null) {
				rec.setParameters(params);
			}
			// Goes through log(LogRecord), so the category is tested again there and once more in
			// CategoryLogger.
			log(rec);
	}


	public void logp(LogCategory category, String sourceClass, String sourceMethod, String msg, Object param1) {
			logp(category, sourceClass, sourceMethod, msg, null, new Object[] {param1});
	}

	public void logp(LogCategory category, String sourceClass, String sourceMethod, String msg, Object[] params) {
			logp(category, sourceClass, sourceMethod, msg, null, params);
	}

	public void logp(LogCategory category, String sourceClass, String sourceMethod, String msg, Throwable thrown) {
			logp(category, sourceClass, sourceMethod, msg, thrown, null);
	}
	
	public synchronized void removeHandler(Handler handler) throws SecurityException {
		m_logger.removeHandler(handler);
	}

	protected void setEnabledCategoriesMask(int mask) {
		m_mask=mask;
		// The mask becomes an unregistered LogCategory, so mask 12 is a level named "12" and never
		// shows up in getCategory.
		m_logger.setLevel(new LogCategory(mask));
	}
	
	protected int getEnabledCategoriesMask() {
		return m_mask;
	}
	
	public void setEnabledCategories(LogCategory[] cats) {
		// A null array leaves the mask unchanged; an empty one gives 0 and disables every
		// category.
		if (cats == null) {
			return;
		}
		int mask=0;
		for (int i=0;i<cats.length;i++) {
			// Null entries are skipped rather than failing.
			if (cats[i] != null) {
				mask=mask | cats[i].intValue();
			}
		}
		setEnabledCategoriesMask(mask);
	}

	public void throwing(String sourceClass, String sourceMethod, Throwable thrown) {
		logp(THROW,sourceClass,sourceMethod,THROW_MSG,thrown,null);
	}

	public void warning(String msg) {
		logp(WARNING, null,null,msg,null,null);
	}
	
	public static void main(String[] args) {
		class Tester {
			public void run() {
			Logger logger=Logger.getLogger();
			logger.log(LogCategories.ERROR, "This is an error with a param = {0}", "insert1");
			logger.log(LogCategories.WARNING,"This is a warning with a throwable",new Throwable());

			// Only ERROR is on, so the next warning is dropped; later WARNING is turned on and
			// ERROR off, so the last error is dropped too.
			logger.setEnabledCategories(new LogCategories.LogCategory[] { LogCategories.ERROR });
			logger.warning("*** Shouldn't see this ***");
			logger.error("Errors are enabled");
			logger.enableCategory(LogCategories.WARNING);
			logger.warning("Warnings are enabled");
			logger.disableCategory(LogCategories.ERROR);
			logger.error("*** Shouldn't see this ***");
			}
		}
		Tester t=new Tester();
		t.run();
	}
}
