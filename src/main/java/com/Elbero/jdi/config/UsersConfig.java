package com.Elbero.jdi.config;

import com.Elbero.encryption.DESCrypt;
import com.Elbero.util.PersistentProperties;

/**
 * users.cfg: one line per user, "user=<crypt hash>,<Full Name>", as UsersConfPane.updateUser
 * writes it (a crypt(3) hash with a salt of its own).
 */
public class UsersConfig extends PersistentProperties {
	public UsersConfig(String filename) {
		super(filename);
	}

	public UsersConfig(String filename, boolean autoReload) {
		super(filename, autoReload);
	}

	/**
	 * True when the user exists and the first comma field of the user's line is the crypt of
	 * the password with that field's salt.
	 */
	public boolean auth(String user, String password) {
		String value = getProperty(user);
		if (value == null || password == null)
			return false;
		int comma = value.indexOf(',');
		String hash = (comma < 0) ? value : value.substring(0, comma);
		return new DESCrypt().matches(password.getBytes(), hash);
	}
}
