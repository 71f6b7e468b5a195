/*
 * Starts local servers to check the results the Domino HTTP and Notes RPC checkers return for a
 * service that is up and one that is down. The HTTP checker returns 0 only for a 200 answer on the
 * given path. A 404 and a stopped server both give 3, and a null path gives -4. The RPC checker
 * returns 0 while something listens on the port and 1 once nothing does.
 */
package com.Elbero.jdi.checkers;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class CheckersTest {

	@Test
	public void httpCheckerTellsUpFromDown() throws Exception {
		// Port 0 lets the system choose a free port, which the checkers then receive as a string
		// argument.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// A length of -1 sends headers with no body; only the exact monitor path gets 200.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/netmonitor.nsf/test") ? 200 : 404, -1);
			ex.close();
		});
		server.start();
		String port = "" + server.getAddress().getPort();
		try {
			assertEquals(0, DominoHTTPChecker.check(new String[] {"127.0.0.1", port, "/netmonitor.nsf/test"}, 5000));
			assertEquals(3, DominoHTTPChecker.check(new String[] {"127.0.0.1", port, "/missing"}, 5000));
		} finally {
			server.stop(0);
		}
		assertEquals(3, DominoHTTPChecker.check(new String[] {"127.0.0.1", port, "/netmonitor.nsf/test"}, 5000));
		assertEquals(-4, DominoHTTPChecker.check(new String[] {"127.0.0.1", port, null}));
	}

	@Test
	public void rpcCheckerTellsUpFromDown() throws Exception {
		// With a backlog of 5, connections complete in the kernel even though nothing ever calls
		// accept.
		ServerSocket server = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
		String port = "" + server.getLocalPort();
		try {
			assertEquals(0, NotesRPCChecker.check(new String[] {"127.0.0.1", port}));
			assertEquals(0, NotesRPCChecker.check(new String[] {"127.0.0.1", port}, 5));
		} finally {
			server.close();
		}
		assertEquals(1, NotesRPCChecker.check(new String[] {"127.0.0.1", port}));
		assertEquals(1, NotesRPCChecker.check(new String[] {"127.0.0.1", port}, 5));
	}
}
