/*
 * Checks that NewSessionID keeps its counter in a file. Ids rise within one instance, a new
 * instance on the same file carries on from there, and the first instance then returns an id above
 * the second instance's.
 */
package com.Elbero.jdi.id;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.Elbero.jdi.server.DominoConfig;

public class NewSessionIDTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void idsKeepIncreasingAcrossInstancesOnOneFile() throws Exception {
		String file = new File(tmp.getRoot(), "sessionid.cfg").getPath();
		DominoConfig dc = new DominoConfig();
		dc.setId("domino1");
		NewSessionID first = new NewSessionID(file);
		long a = first.newSessionID(dc);
		long b = first.newSessionID(dc);
		// a second instance (a restarted daemon) goes on from the file
		long c = new NewSessionID(file).newSessionID(dc);
		assertTrue(a < b && b < c);
		// and the first one does not hand out the second one's id again
		assertTrue(first.newSessionID(dc) > c);
	}
}
