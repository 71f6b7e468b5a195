/*
 * Starts the daemon through JediService.main with partition autostart turned off and waits for all
 * four listening ports. It then sends the service-manager STOP event and waits for every port to
 * close and the shutdown line to reach the log. becomes polls listening every 500 ms, at most 40
 * times.
 */
package com.Elbero.jdi.server;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

import com.kcmultimedia.jvmi2.SCMEventManager;

public class JediServiceTest {
	private TestDaemon daemon;

	@After
	public void tearDown() throws Exception {
		daemon.stop();
	}

	private boolean listening(int port) throws IOException {
		try {
			// A refused connection means not listening; any other IOException propagates and fails
			// the test.
			new Socket("127.0.0.1", port).close();
			return true;
		} catch (ConnectException e) {
			return false;
		}
	}

	/** Waits at most 20 s for the port to be (not) listening: the servers bind in their threads and leave their accept loops within its 5 s timeout. */
	private boolean becomes(int port, boolean up) throws Exception {
		for (int i = 0; i < 40 && listening(port) != up; i++)
			Thread.sleep(500);
		return listening(port) == up;
	}

	@Test
	public void serviceStopEndsTheDaemon() throws Exception {
		daemon = new TestDaemon("service", 12);
		// Set before main so the daemon sees it when it starts.
		System.setProperty("jdi.domino.startall", "false");
		JediService.main(new String[] {"-c", daemon.dir + "/jdi.cfg", "-l", daemon.dir + "/messages"});
		int[] ports = {daemon.textPort, daemon.sslTextPort, daemon.joesPort, daemon.sslJoesPort};
		for (int port : ports)
			assertTrue("port " + port + " open", becomes(port, true));

		// The event is sent in-process, and the test then waits up to 20 s per port for the accept
		// loops to close.
		SCMEventManager.getInstance().sendEvent(SCMEventManager.STOP);
		for (int port : ports)
			assertTrue("port " + port + " closed", becomes(port, false));
		assertTrue(daemon.log().contains("DominoManager(): Shutdown complete."));
	}
}
