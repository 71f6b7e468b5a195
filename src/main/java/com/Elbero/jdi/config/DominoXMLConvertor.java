/*
 * Converts a domino.cfg into partitions.xml during an upgrade. DominoConfigurator loads every
 * partition from the old file. Each partition is then appended as one element through
 * XMLDominoConfigurator.addConfig, which parses and rewrites the XML file for every partition.
 */
package com.Elbero.jdi.config;

import com.Elbero.jdi.client.PartitionConfig;
import com.Elbero.util.log;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Turns an old domino.cfg into a partitions.xml (see XMLDominoConfigurator) during an upgrade.
 */
public class DominoXMLConvertor {
	/**
	 * Writes every partition of dominoCfg to partitionsXml, which is replaced when it exists.
	 */
	public static void convertDominoCfgToPartitionsXML(String dominoCfg, String partitionsXml) throws IOException {
		Hashtable config = new DominoConfigurator(dominoCfg).loadConfig();
		XMLDominoConfigurator xml = new XMLDominoConfigurator(partitionsXml);

		// The file is deleted first because addConfig appends to an existing file, so a leftover
		// file would keep its old partitions.
		new File(partitionsXml).delete();
		// Ids are sorted as strings, so domino10 is written before domino2.
		Iterator ids = new TreeSet(config.keySet()).iterator();
		while (ids.hasNext())
			xml.addConfig(partitionsXml, (PartitionConfig) config.get(ids.next()));

		log.msg("DominoXMLConvertor: " + config.size() + " partitions of " + dominoCfg + " written to " + partitionsXml);
	}
}
