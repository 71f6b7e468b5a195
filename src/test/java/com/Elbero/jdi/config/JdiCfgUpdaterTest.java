/*
 * Checks that JdiCfgUpdater carries over every old key of jdi.cfg and replaces only cfg.version
 * and cfg.partitions. The old file has four keys, and the written file must still have exactly
 * four.
 */
package com.Elbero.jdi.config;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JdiCfgUpdaterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void keepsOldKeysAndSetsTheNewVersion() throws Exception {
		File old = tmp.newFile("old.cfg");
		FileWriter w = new FileWriter(old);
		w.write("cfg.version=1.0\ncfg.dir=/opt/jedi/etc\ncfg.partitions=domino.cfg\nmonitors.http.port=8080\n");
		w.close();
		File updated = new File(tmp.getRoot(), "jdi.cfg");

		new JdiCfgUpdater(old.getPath()).writeJdiCfg(updated.getPath(), "2.0");

		Properties p = new Properties();
		FileInputStream in = new FileInputStream(updated);
		p.load(in);
		in.close();
		assertEquals("2.0", p.getProperty("cfg.version"));
		assertEquals("partitions.xml", p.getProperty("cfg.partitions"));
		assertEquals("/opt/jedi/etc", p.getProperty("cfg.dir"));
		assertEquals("8080", p.getProperty("monitors.http.port"));
		// Four keys mean nothing was added or lost in the rewrite.
		assertEquals(4, p.size());
	}
}
