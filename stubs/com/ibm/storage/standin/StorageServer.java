/*
 * STAND-IN: this is not the storage server. The real server is a host that cannot be had here;
 * this class stands in for it so that the command line can run. It keeps the instances of each
 * class as tables of property name -> value, in the file named by the system property
 * storage.standin.file (default: .storage-standin in the user's home folder), and answers every
 * request from what it holds.
 */
package com.ibm.storage.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.TreeMap;

public class StorageServer {

	public static final String FILE_PROPERTY = "storage.standin.file";

	public static final int RC_OK = 0;
	public static final int RC_EXISTS = 1;
	public static final int RC_NOT_FOUND = 2;
	public static final int RC_UNSUPPORTED = 3;

	private File m_file;

	// class name -> TreeMap of instance name -> Hashtable of property name -> value
	private Hashtable m_classes = new Hashtable();

	public StorageServer() {
		m_file = new File(System.getProperty(FILE_PROPERTY,
				System.getProperty("user.home") + File.separator + ".storage-standin"));
		if (m_file.length() > 0) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(m_file))) {
				m_classes = (Hashtable) in.readObject();
			} catch (IOException | ClassNotFoundException e) {
				throw new RuntimeException("StorageServer: cannot read " + m_file + ": " + e.getMessage());
			}
		}
	}

	/**
	 * @return a copy of the instances of the class, by instance name in name order
	 */
	public TreeMap enumerate(String className) {
		TreeMap copy = new TreeMap();
		TreeMap instances = (TreeMap) m_classes.get(className);
		if (instances != null) {
			for (Object name : instances.keySet()) {
				copy.put(name, new Hashtable((Hashtable) instances.get(name)));
			}
		}
		return copy;
	}

	public int create(String className, String name, Hashtable values) {
		TreeMap instances = (TreeMap) m_classes.get(className);
		if (instances == null) {
			instances = new TreeMap();
			m_classes.put(className, instances);
		}
		if (instances.containsKey(name)) {
			return RC_EXISTS;
		}
		instances.put(name, new Hashtable(values));
		save();
		return RC_OK;
	}

	public int delete(String className, String name) {
		TreeMap instances = (TreeMap) m_classes.get(className);
		if (instances == null || instances.remove(name) == null) {
			return RC_NOT_FOUND;
		}
		save();
		return RC_OK;
	}

	/**
	 * Sets the given values on the instance and, when newName is not null, renames it.
	 */
	public int modify(String className, String name, String newName, Hashtable values) {
		TreeMap instances = (TreeMap) m_classes.get(className);
		Hashtable instance = (instances == null) ? null : (Hashtable) instances.get(name);
		if (instance == null) {
			return RC_NOT_FOUND;
		}
		if (newName != null && !newName.equals(name)) {
			if (instances.containsKey(newName)) {
				return RC_EXISTS;
			}
			instances.remove(name);
			instances.put(newName, instance);
		}
		instance.putAll(values);
		save();
		return RC_OK;
	}

	/**
	 * Runs a method on an instance: Delete deletes it, any other method is unsupported.
	 */
	public int invoke(String className, String name, String method) {
		if (method.equals("Delete")) {
			return delete(className, name);
		}
		return RC_UNSUPPORTED;
	}

	private void save() {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(m_file))) {
			out.writeObject(m_classes);
		} catch (IOException e) {
			throw new RuntimeException("StorageServer: cannot write " + m_file + ": " + e.getMessage());
		}
	}
}
