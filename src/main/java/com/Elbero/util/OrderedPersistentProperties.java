package com.Elbero.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.Vector;

/**
 * Keeps keys in file order so that store writes them back in the same order. Blank lines and keys
 * without a value are kept as bare lines.
 */
public class OrderedPersistentProperties extends PersistentProperties {
	private Vector orderedKeys = new Vector();
	/**
	 * Creates an empty property list with no default values.
	 */
	public OrderedPersistentProperties() {
		super();
	}
	/**
	 * Creates a property list loaded from the given file.
	 */
	public OrderedPersistentProperties(String filename) {
		// Uses super() and loads here instead of calling super(filename). Loading from the
		// superclass constructor would fill orderedKeys before this class's field initializer
		// runs, and the initializer would then replace it with an empty Vector.
		super();
		setFilename(filename);
		initProperties();
	}
	/**
	 * Creates a property list with default values, loaded from the given file.
	 */
	public OrderedPersistentProperties(String filename, Properties properties) {
		super(properties);
		setFilename(filename);
		initProperties();
	}
	/**
	 * Creates an empty property list with default values.
	 */
	public OrderedPersistentProperties(Properties defaults) {
		super(defaults);
	}
	/**
	 * Returns the keys in the order they were read or added.
	 */
	public Vector getOrderedKeys() {
		return orderedKeys;
	}
	/**
	 * Reads a plain key=value format, not Properties syntax. Lines are trimmed, lines starting
	 * with # or // are dropped, and each line is split at the first '='. Existing entries are not
	 * cleared; only the key order is reset. A read error ends loading without notice.
	 */
	public synchronized void load(InputStream in) {
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		setOrderedKeys(new Vector());
		try {
			String line = br.readLine();
			while (line != null) {
				line = line.trim();
				if (!line.startsWith("#") && !line.startsWith("//")) {
					String property, value;
					int seppos = line.indexOf("=");
					if (seppos == -1) {
						// A line without '=', including a blank one, is kept only for ordering.
						getOrderedKeys().addElement(line);
					} else {
						property = line.substring(0, seppos);
						value = line.substring(seppos + 1);
						put(property, value);
						getOrderedKeys().addElement(property);
					}
				}
				line = br.readLine();
			}
			br.close();
		} catch (IOException ioe) {
		};
	}
	/**
	 * Sets the ordered key list.
	 */
	public void setOrderedKeys(Vector newOrderedKeys) {
		orderedKeys = newOrderedKeys;
	}
	public synchronized Object setProperty(String key, String value) {
		// The key must be added first, because the superclass call writes the file through store,
		// and store lists only ordered keys.
		if (!orderedKeys.contains(key))
			orderedKeys.addElement(key);
		return super.setProperty(key, value);
	}
	/**
	 * Call the method store(stream, header);
	 * @param   out         an output stream.
	 * @see     java.util.Properties#store(java.io.OutputStream, java.lang.String)
	 * @see     java.util.Properties#load(java.io.InputStream)
	 */
	public synchronized void store(OutputStream out) {
		store(out, "");
	}
	/**
	 * header is ignored and out is closed. Values come from the table itself, so keys that exist
	 * only in defaults, or that were removed, are written as bare lines.
	 */
	public synchronized void store(OutputStream out, String header) {
		PrintWriter pw = new PrintWriter(out);
		for (int i = 0; i < getOrderedKeys().size(); i++) {
			if (get(getOrderedKeys().elementAt(i)) == null)
				pw.println(getOrderedKeys().elementAt(i));
			else
				pw.println(
					getOrderedKeys().elementAt(i)
						+ "="
						+ get(getOrderedKeys().elementAt(i)));
		}
		pw.close();
	}
}
