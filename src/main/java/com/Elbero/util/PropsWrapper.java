package com.Elbero.util;

import java.util.Properties;

/**
 * Enables one to access the properties as the STATIC Props object would do, but
 * with an additional, user-specified 'default'. That is, if a value cannot be found
 * in routine call (<code>Props.get*(key)</code>), this class will look up the user defined
 * property set (using <code>key</code>) and return accordingly.
 *
 */
public class PropsWrapper extends Props {
	/**
	 * Checks if some property exists (in the defaultProperties, application
	 * properties or defaults).
	 * @param name the name of the property to check
	 * @return true if property exists
	 */
	public static boolean exists(Properties props, String name) {
		// The caller's set is checked before the static group.
		if (props.getProperty(name) != null)
			return true;
		if (Props.exists(name))
			return true;
		
		return false;
	}
	
	/**
	 * Grabs the property and parses it as boolean.
	 * Recognized boolean values: true/false, yes/no, on/off (not case-sensitive)
	 * @param name the name of the property to get
	 * @return the boolean value of the property
	 */
	public static boolean getBoolean(Properties props, String name) {
		// The caller's set is consulted first. These static methods hide the Props versions rather
		// than override them.
		String prop = props.getProperty(name);
		if (prop != null) {
			prop = prop.toLowerCase();
			if (prop.equals("true") || prop.equals("yes") || prop.equals("on"))
				return true;
			else if (prop.equals("false") || prop.equals("no") || prop.equals("off"))
				return false;
			else {
				log.err("PROPERTY VALUE (should be true/false, yes/no, on/off): " + name + "=" + prop);
				// This removes the entry from the caller's own Properties object, so the caller
				// sees it gone afterwards.
				props.remove(name);
			}
		}
		// Falls back to the static group, which logs and returns false if no layer has a valid
		// value.
		return Props.getBoolean(name);
	}
	
	/**
	 * Grabs the property and parses it as 32 bit signed int.
	 * @param name the name of the property
	 * @return the int value of the property
	 */
	public static int getInt(Properties props, String name) {
		String prop = props.getProperty(name);
		if (prop != null) {
			try {
				return Integer.parseInt(prop);
			}
			catch (NumberFormatException e) {
				log.err("PROPERTY VALUE (should be int): " + name + "=" + prop, e);
				// Removed from the caller's set as well, then the lookup falls back to the static
				// group.
				props.remove(name);
			}
		}
		return Props.getInt(name);
	}
	
	/**
	 * Grabs the property and parses it as 64 bit signed long.
	 * @param name the name of the property
	 * @return the long value of the property
	 */
	public static long getLong(Properties props, String name) {
		String prop = props.getProperty(name);
		if (prop != null) {
			try {
				return Long.parseLong(prop);
			}
			catch (NumberFormatException e) {
				log.err("PROPERTY VALUE (should be long): " + name + "=" + prop, e);
				props.remove(name);
			}
		}
		return Props.getLong(name);
	}
	
	/**
	 * Gets property as it is, no translation or default data type required.
	 * @param name the name of the property
	 * @return property as a string
	 */
	public static String getString(Properties props, String name) {
		String prop = props.getProperty(name);
		if (prop != null) {
			return prop;
		}
		// Returns null only when neither the caller's set nor the group has the name.
		return Props.getString(name);
	}
	
}
