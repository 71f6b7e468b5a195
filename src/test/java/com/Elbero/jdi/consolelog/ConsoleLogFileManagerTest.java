/*
 * Checks ConsoleLogFileManager.readBlock's block arithmetic on a 21-byte log file. Block i covers
 * bytes i*8 onward, so block 2 holds bytes 16 to 20 and block 3, starting at 24, is empty.
 */
package com.Elbero.jdi.consolelog;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConsoleLogFileManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void lastBlockIsShortAndThePastEndIsEmpty() throws Exception {
		// The file name carries a date suffix, like the dated log names of started partitions.
		File log = tmp.newFile("notes.log20240101.120000");
		FileOutputStream out = new FileOutputStream(log);
		out.write("0123456789abcdefghij!".getBytes());	// 21 bytes: blocks of 8, 8 and 5
		out.close();
		assertEquals("89abcdef", new String(ConsoleLogFileManager.readBlock(log, 1, 8)));
		assertEquals("ghij!", new String(ConsoleLogFileManager.readBlock(log, 2, 8)));
		assertEquals(0, ConsoleLogFileManager.readBlock(log, 3, 8).length);
	}
}
