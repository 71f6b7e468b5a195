package com.Elbero.util;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Provides smooth property access with application default types.
 * Overcomes the *SHOCKING* complexity of Sun's Properties class
 * (i.e. overriding <b>defaults</b> creates a new <b>instance</b>
 * of Properties, and you always have to talk to it).
 */
public class Props {
	/**
	 * Layers in lookup order: index 0 wins over later entries, so the last entry acts as the
	 * defaults. setPropertiesGroup must run before any getter.
	 */
	private static Properties[] props;
	
	
	/**
	 * Checks if some property exists (in the application-set properties
	 * or in the defaults).
	 * @param name the name of the property to check
	 * @return true if property exists
	 */
	public static boolean exists(String name) {
		// True if any layer has the name, whether or not its value would parse.
		for (int i = 0; i < props.length; i++)
			if (props[i].getProperty(name) != null)
				return true;
		return false;
	}
	
	/**
	 * Grabs the property and parses it as boolean.
	 * Recognized boolean values: true/false, yes/no, on/off (not case-sensitive)
	 * @param name the name of the property to get
	 * @return the boolean value of the property
	 */
	public static boolean getBoolean(String name) {
		String prop;
		for (int i = 0; i < props.length; i++) {
			prop = props[i].getProperty(name);
			if (prop != null) {
				// Lowercased so "YES" or "On" match. The logged value is this lowercased form.
				prop = prop.toLowerCase();
				if (prop.equals("true") || prop.equals("yes") || prop.equals("on"))
					return true;
				else if (prop.equals("false") || prop.equals("no") || prop.equals("off"))
					return false;
				else {
					log.err("PROPERTY VALUE (should be true/false, yes/no, on/off): " + name + "=" + prop);
					// Dropping the bad value from this layer lets the search fall through to the
					// next one. Later calls then skip it without logging again.
					props[i].remove(name);
				}
			}
		}
		// Reached only when no layer holds a usable value. The false return cannot be told apart
		// from a real false.
		log.err("UNEXPECTED: property must have a default, " + name);
		return false;
	}
	
	/**
	 * Grabs the property and parses it as 32 bit signed int.
	 * @param name the name of the property
	 * @return the int value of the property
	 */
	public static int getInt(String name) {
		String prop;
		for (int i = 0; i < props.length; i++) {
			prop = props[i].getProperty(name);
			if (prop != null) {
				try {
					return Integer.parseInt(prop);
				}
				catch (NumberFormatException e) {
					log.err("PROPERTY VALUE (should be int): " + name + "=" + prop, e);
					// Same fall-through as in getBoolean. A value like "12x" is removed and the
					// next layer's value is used.
					props[i].remove(name);
				}
			}
		}
		log.err("UNEXPECTED: property must have a default, " + name);
		return 0;
	}
	
	/**
	 * Grabs the property and parses it as 64 bit signed long.
	 * @param name the name of the property
	 * @return the long value of the property
	 */
	public static long getLong(String name) {
		String prop;
		for (int i = 0; i < props.length; i++) {
			prop = props[i].getProperty(name);
			if (prop != null) {
				try {
					return Long.parseLong(prop);
				}
				catch (NumberFormatException e) {
					log.err("PROPERTY VALUE (should be long): " + name + "=" + prop, e);
					props[i].remove(name);
				}
			}
		}
		log.err("UNEXPECTED: property must have a default, " + name);
		return 0l;
	}
	
	/** @return group of properties that this Props family uses */
	public static Properties[] getPropertiesGroup() {
		return props;
	}

	/**
	 * Gets property as it is, no translation or default data type required.
	 * @param name the name of the property
	 * @return property as a string
	 */
	public static String getString(String name) {
		String prop;
		for (int i = 0; i < props.length; i++) {
			prop = props[i].getProperty(name);
			if (prop != null) {
				return prop;
			}
		}
		log.err("UNEXPECTED: property must have a default, " + name);
		return null;
	}
	
	/** @return enumeration object of all keys in group of properties */
	public static Enumeration keys() {
		Properties pr = new Properties();
		Enumeration tmp;
		Object key;
		
		// Walks from the last layer to the first so each key appears once. Null layers are skipped
		// here.
		for(int i = props.length - 1; i >= 0; i--) {
			if (props[i] != null) {
				tmp = props[i].keys();
				while(tmp.hasMoreElements()) {
					key = tmp.nextElement();
					pr.put(key, props[i].get(key));
				}
			}
		}
		
		// Only the merged key set is returned. The values copied into pr are never read.
		return pr.keys();
	}
	
	/** Use to set new group of properties */
	public static void setPropertiesGroup(Properties[] props) {
		Props.props = props;
	}
}
