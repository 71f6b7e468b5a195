/*
 * Checks that rewriting block 0 with longer data leaves block 1 intact and is what later reads
 * return. Both CachedRandomAccessFile and CachedFileWritter are tested, each on its own map and
 * data file pair.
 */
package com.Elbero.file;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CachedFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aGrownBlockKeepsItsNeighbourAndIsReadAnew() throws Exception {
		CachedRandomAccessFile f = new CachedRandomAccessFile(new File(tmp.getRoot(), "a.map").getPath(), new File(tmp.getRoot(), "a.dat").getPath());
		f.writeBlock(0, "ab".getBytes());
		f.writeBlock(1, "cd".getBytes());
		f.seek(0);
		// This read loads block 0 into the cache, which the longer write must then replace.
		assertEquals('a', f.read());
		// Three bytes replace two, so the block's data can no longer fit where it was; block 1
		// must not be overwritten.
		f.writeBlock(0, "xyz".getBytes());
		f.seek(0);
		assertEquals("the loaded block is read again", 'x', f.read());
		// Block 1 starts at offset BLOCK_SIZE in the file view, whatever the length of each
		// block's data.
		f.seek(CachedRandomAccessFile.BLOCK_SIZE);
		assertEquals('c', f.read());
		f.close();

		CachedFileWritter w = new CachedFileWritter(new File(tmp.getRoot(), "b.map").getPath(), new File(tmp.getRoot(), "b.dat").getPath());
		w.writeBlock(0, "ab".getBytes());
		w.writeBlock(1, "cd".getBytes());
		w.writeBlock(0, "xyz".getBytes());
		assertEquals("xyz", new String(w.readBlock(0)));
		assertEquals("cd", new String(w.readBlock(1)));
		w.close();
	}
}
