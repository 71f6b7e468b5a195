/*
 * Upgrade helper built around one Properties table. The constructor loads the old jdi.cfg into
 * that table. writeJdiCfg then edits two keys in the same table and stores it under the new name,
 * so a constructor that fails leaves nothing to write.
 */
package com.Elbero.jdi.config;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Carries the settings of an old jdi.cfg over to a new install.
 */
public class JdiCfgUpdater {
	private Properties config = new Properties();

	/**
	 * Loads the old jdi.cfg; a missing file throws FileNotFoundException.
	 */
	public JdiCfgUpdater(String oldJdiCfg) throws IOException {
		InputStream in = new FileInputStream(oldJdiCfg);
		try {
			config.load(in);
		}
		finally {
			in.close();
		}
	}

	/**
	 * Writes the old settings with cfg.version set to version, and with cfg.partitions naming
	 * partitions.xml where it named the old domino.cfg.
	 */
	public void writeJdiCfg(String newJdiCfg, String version) throws IOException {
		config.setProperty("cfg.version", version);

		String partitions = config.getProperty("cfg.partitions");
		// Only the file name at the end is swapped and the folder is kept: conf/domino.cfg becomes
		// conf/partitions.xml, and old-domino.cfg becomes old-partitions.xml. Any other value
		// stays as it is.
		if (partitions != null && partitions.endsWith("domino.cfg"))
			config.setProperty("cfg.partitions", partitions.substring(0, partitions.length() - "domino.cfg".length()) + "partitions.xml");

		OutputStream out = new FileOutputStream(newJdiCfg);
		try {
			config.store(out, "Jedi configuration " + version);
		}
		finally {
			out.close();
		}
	}
}
