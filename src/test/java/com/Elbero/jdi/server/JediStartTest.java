/*
 * Starts a daemon and connects to each of its four ports, which throws if any port is not
 * listening. It then waits up to 180 s for partition domino1 to reach status 2 and checks that the
 * manager lists its processes.
 */
package com.Elbero.jdi.server;

import static org.junit.Assert.*;

import java.net.Socket;

import org.junit.After;
import org.junit.Test;

public class JediStartTest {
	private TestDaemon daemon;

	@After
	public void tearDown() throws Exception {
		daemon.stop();
	}

	@Test
	public void startsListensAndRunsThePartition() throws Exception {
		daemon = new TestDaemon("start", 1);
		DominoManager manager = daemon.start(true);
		assertNotNull(manager);
		for (int port : new int[] {daemon.textPort, daemon.sslTextPort, daemon.joesPort, daemon.sslJoesPort})
			new Socket("127.0.0.1", port).close();
		assertTrue("partition domino1 reaches RUNNING", daemon.waitStatus("domino1", 2, 180));
		assertFalse(manager.listProcesses("domino1").isEmpty());
	}
}
