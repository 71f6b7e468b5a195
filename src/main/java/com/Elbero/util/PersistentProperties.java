package com.Elbero.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * A Properties that rewrites its file after each setProperty or remove, and that can reload the
 * file when its modification time differs.
 */
public class PersistentProperties extends Properties {
	private String filename = null;
	private File file = null;
	private long lastModified = -1;
	/**
	 * Default comment line passed to store.
	 */
	private String header = "Persistent properties";
	private boolean autoReload = false;

	/**
	 * Creates an empty property list with no default values.
	 */
	public PersistentProperties() {
		super();
	}
	/**
	 * Creates a property list loaded from the given file.
	 */
	public PersistentProperties(String filename) {
		super();
		setFilename(filename);
		initProperties();
	}
	/**
	 * Creates a property list with default values, loaded from the given file.
	 */
	public PersistentProperties(String filename, Properties defaults) {
		super(defaults);
		setFilename(filename);
		initProperties();
	}
	public PersistentProperties(
		String filename,
		Properties defaults,
		boolean autoreload) {
		super(defaults);
		setFilename(filename);
		setAutoReload(autoreload);
		initProperties();
	}
	public PersistentProperties(String filename, boolean autoreload) {
		super();
		setFilename(filename);
		setAutoReload(autoreload);
		initProperties();
	}
	/**
	 * Creates an empty property list with default values.
	 */
	public PersistentProperties(Properties defaults) {
		super(defaults);
	}
	/**
	 * Returns the object: String
	 */
	public String getFilename() {
		return filename;
	}
	/**
	 * Returns the object: String
	 */
	public String getHeader() {
		return header;
	}
	/**
	 * Searches for the property with the specified key in this property list.
	 * The method returns null if the property is not found.
	 *
	 * @param   key   the property key.
	 * @return  the value in this property list with the specified key value.
	 */
	public synchronized String getProperty(String key) {
		// With auto-reload on, a filename must have been set, because file is dereferenced here.
		if (isAutoReload()) {
			if (file.lastModified() != lastModified)
				reload();
		}
		return super.getProperty(key);
	}
	/**
	 * Without a filename nothing is loaded. A missing or unreadable file is ignored and leaves the
	 * list as it was. Loading adds or overwrites entries but never removes keys that are no longer
	 * in the file.
	 */
	protected void initProperties() {
		if (getFilename() == null)
			return;
		try {
			FileInputStream is = new FileInputStream(getFilename());
			load(is);
			is.close();
		} catch (IOException ioe) {
		};
	}
	/**
	 * Returns the object: boolean
	 */
	public boolean isAutoReload() {
		return autoReload;
	}
	public void reload() {
		initProperties();
	}
	/**
	 * Removes the key and writes the list to the file, if one is set.
	 * Returns the previous value of the specified key in this property
	 * list, or null if it did not have one or writing failed.
	 *
	 * @param key the key that is to be removed.
	 * @return Object
	 */
	public synchronized Object remove(String key) {
		// The key is removed in memory before the file is written. A null return after a failed
		// write therefore does not mean the key is still present.
		Object ret = super.remove(key);
		if (getFilename() != null) {
			try {
				FileOutputStream fo = new FileOutputStream(getFilename());
				store(fo, getHeader());
				fo.close();
			} catch (IOException ioe) {
				return null;
			}
		}
		return ret;
	}
	/**
	 * Sets whether the file is reloaded when it changes.
	 */
	public void setAutoReload(boolean newAutoReload) {
		autoReload = newAutoReload;
	}
	/**
	 * Sets the file name and remembers the file's modification time.
	 */
	public synchronized void setFilename(String newFilename) {
		// newFilename must not be null, since new File throws NullPointerException for null. For a
		// file that does not exist, lastModified becomes 0.
		filename = newFilename;
		file = new File(filename);
		lastModified = file.lastModified();
	}
	/**
	 * Sets the header used when storing.
	 */
	public synchronized void setHeader(String newHeader) {
		header = newHeader;
	}
	/**
	 * Sets the property and writes the list to the file, if one is set.
	 * @param key the key to be placed into this property list.
	 * @param value the value corresponding to key.
	 * @return the previous value of the specified key in this property
	 *	list, or <code>null</code> if it did not have one or writing failed.
	 */
	public synchronized Object setProperty(String key, String value) {
		// Every call rewrites the whole file. In a subclass, the overridden store decides the
		// written format.
		Object ret = super.setProperty(key, value);
		if (getFilename() != null) {
			try {
				FileOutputStream fo = new FileOutputStream(getFilename());
				store(fo, getHeader());
				fo.close();
			} catch (IOException ioe) {
				return null;
			}
		}
		return ret;
	}
}
