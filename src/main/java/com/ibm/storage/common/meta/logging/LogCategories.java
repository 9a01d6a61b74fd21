/*
 * Defines the logging categories as Level subclasses whose values are single bits, so any set of
 * them folds into one int mask. Each named category takes the next power of two from a shared
 * counter and is registered by value so a bit can be turned back into its category. ALL uses -1,
 * which sets every bit.
 */
package com.ibm.storage.common.meta.logging;

import java.util.Hashtable;
import java.util.logging.Level;

public interface LogCategories {

	public static class LogCategory extends Level {

		private static final Hashtable m_catList=new Hashtable();
		private static int m_index=0;
		
		protected LogCategory(String name,int mask) {
			super(name,mask);
			synchronized (m_catList) {
				// Keyed by value; a later category with the same value replaces the earlier one
				// for getCategory.
				m_catList.put(new Integer(mask),this);
			}
		}		
		public LogCategory(String cat) {
			this(cat,nextValue());
		}
		
		/**
		 * Unregistered, so a mask level never replaces a named category. It is named by its value,
		 * since Level refuses a null name.
		 */
		protected LogCategory(int level) {
			super(String.valueOf(level),level);
		}
		
		private static int nextValue() {
			synchronized (m_catList) {
				// Fields initialize in declaration order, so DEBUG gets 1, INFORMATION 2, WARNING
				// 4, ERROR 8 and META 256; Java takes shift counts mod 32, so a 33rd category
				// would get 1 again.
				return 1 << (m_index++);
			}
		}
		
		public static LogCategory getCategory(int mask) {
			synchronized (m_catList) {
				// Returns null for a value no named category holds, such as a combined mask.
				return (LogCategory) m_catList.get(new Integer(mask));
			}
		}
	}

	public static final LogCategory ALL = new LogCategory("ALL",-1);

	public static final LogCategory DEBUG = new LogCategory("DEBUG");

	public static final LogCategory INFORMATION = new LogCategory("INFORMATION");

	public static final LogCategory WARNING = new LogCategory("WARNING");

	public static final LogCategory ERROR = new LogCategory("ERROR");

	public static final LogCategory ENTER = new LogCategory("ENTER");

	public static final LogCategory EXIT = new LogCategory("EXIT");

	public static final LogCategory THROW = new LogCategory("THROW");

	public static final LogCategory CONFIG = new LogCategory("CONFIG");
	
	public static final LogCategory META = new LogCategory("META");

}
