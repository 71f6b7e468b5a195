/*
 * Property file mapping each group to its comma-separated members; loading, saving and reloading
 * come from PersistentProperties.
 */
package com.Elbero.jdi.config;

import com.Elbero.util.PersistentProperties;

/**
 * group.cfg: one line per group, "group=member,member".
 */
public class GroupConfig extends PersistentProperties {
	public GroupConfig(String filename) {
		super(filename);
	}

	public GroupConfig(String filename, boolean autoReload) {
		super(filename, autoReload);
	}
}
