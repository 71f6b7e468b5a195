/*
 * Checks XMLDominoConfigurator against the sample partitions.xml and against partitions it added
 * itself. Reloaded partitions must equal earlier loads, including after a dated log name is set.
 * The old domino.cfg line format, once converted by DominoXMLConvertor, must give partitions equal
 * to what DominoConfigurator reads from the same lines.
 */
package com.Elbero.jdi.config;

import static org.junit.Assert.*;

import com.Elbero.jdi.client.PartitionConfig;
import com.Elbero.jdi.ipconfig.IPAddress;
import com.Elbero.jdi.server.DominoConfig;

import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLDominoConfiguratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadsTheSamplePartition() throws Exception {
		// The path is relative, so the test depends on running from the project root, where conf/
		// is.
		Hashtable dominos = new XMLDominoConfigurator("conf/partitions.xml").loadConfig();
		assertEquals(1, dominos.size());
		DominoConfig dc = (DominoConfig) dominos.get("domino1");
		assertEquals("domino1", dc.getId());
		assertEquals(1, dc.getPartitionUNID());
		assertEquals("jedinotes", dc.getUid());
		assertEquals("/home/jedinotes/data/", dc.getNotesdataPath());
		assertEquals("/opt/lotus/bin/server", dc.getStartupCmd());
		assertEquals("secret", dc.getPasswd());
		assertEquals("/opt/lotus", dc.getProcessPrefix());
		assertEquals(PartitionConfig.TYPE_DEDICATED, dc.getPartitionType());
		// The log and stdin names are the loader's defaults, the same ones given to partitions
		// added without names.
		assertEquals("noteslog/notes.log", dc.getLogfile());
		assertEquals("noteslog/notes.input", dc.getInputFile());
		assertEquals("127.0.0.2", dc.getIPAlias().getIP());
		// Element 0 of the hostname array holds the IP itself, as the IPAddress built below shows.
		assertEquals("domino1.local", dc.getIPAlias().getHostname()[1]);
		assertEquals(4, dc.getPriority());
		assertTrue(dc.getMonitoringProps().isEmpty());
	}

	@Test
	public void addedPartitionLoadsBackAndKeepsEqualAcrossReloads() throws Exception {
		String file = new File(tmp.getRoot(), "partitions.xml").getPath();
		XMLDominoConfigurator xml = new XMLDominoConfigurator(file);
		// as DominoManager.saveNewDominoConfig builds it: no log or stdin file names
		IPAddress address = new IPAddress();
		address.setIP("127.0.0.3");
		address.setHostname(new String[] { "127.0.0.3", "p2.local" });
		xml.addConfig(file, new PartitionConfig(PartitionConfig.TYPE_DEDICATED, 7, 10, "p1", "p1", "/home/p1/data", "/opt/lotus/bin/server", "pw", "/opt/lotus", "", address, "6"));
		// The password contains & and < >, so the XML writer must escape them for the value to
		// load back unchanged.
		xml.addConfig(file, new PartitionConfig(PartitionConfig.TYPE_SHARED, 8, 20, "p2", "p2", "/home/p2/data", "/opt/lotus/bin/server", "pw & <x>", "/opt/lotus", "/shared", address, "6"));

		Hashtable dominos = xml.loadConfig();
		assertEquals(2, dominos.size());
		DominoConfig p2 = (DominoConfig) dominos.get("p2");
		assertEquals(8, p2.getPartitionUNID());
		assertEquals(20, p2.getPriority());
		assertEquals(PartitionConfig.TYPE_SHARED, p2.getPartitionType());
		assertEquals("/shared", p2.getSharedDirectory());
		assertEquals("pw & <x>", p2.getPasswd());
		assertEquals("p2.local", p2.getIPAlias().getHostname()[1]);
		// No input file name was given to addConfig, so the loader filled in the default.
		assertEquals("noteslog/notes.input", p2.getInputFile());

		// a started partition gets a dated log file name; a reload must still see it unchanged
		p2.setDateLogfile(p2.getLogfile() + "20240101.120000");
		// Passes only if the reloaded p2, which has no dated log name, still equals the p2 whose
		// dated name was just set.
		assertEquals(p2, xml.loadConfig().get("p2"));
		assertEquals(dominos.get("p1"), xml.loadConfig().get("p1"));
	}

	@Test
	public void convertedDominoCfgGivesTheSamePartitions() throws Exception {
		File cfg = tmp.newFile("domino.cfg");
		FileWriter w = new FileWriter(cfg);
		w.write("notes1=1,4,127.0.0.2,srv1.local,notes1,/opt/lotus/bin/server,/home/notes1/data/,secret,/opt/lotus,DEDICATED,6\n");
		w.write("notes2=2,8,127.0.0.3,srv2.local,notes2,/opt/lotus/bin/server,/home/notes2/data/,secret,/opt/lotus,SHARED,/shared\n");
		// This line has nine fields instead of eleven, so neither loader keeps a short partition.
		w.write("short=3,8,127.0.0.4,srv3.local,notes3,/opt/lotus/bin/server,/home/notes3/data/,secret,/opt/lotus\n");
		w.close();
		String xmlFile = new File(tmp.getRoot(), "partitions.xml").getPath();

		DominoXMLConvertor.convertDominoCfgToPartitionsXML(cfg.getPath(), xmlFile);

		Hashtable old = new DominoConfigurator(cfg.getPath()).loadConfig();
		Hashtable converted = new XMLDominoConfigurator(xmlFile).loadConfig();
		assertEquals(2, old.size());
		// Equal key sets show that the converter also skipped the short line.
		assertEquals(old.keySet(), converted.keySet());
		Enumeration keys = old.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			DominoConfig dc = (DominoConfig) old.get(key);
			// the line format has no log or stdin file names; the XML loader supplies them
			dc.setDateLogfile("noteslog/notes.log");
			dc.setLogfile("noteslog/notes.log");
			dc.setInputFile("noteslog/notes.input");
			assertEquals(dc, converted.get(key));
		}
	}
}
