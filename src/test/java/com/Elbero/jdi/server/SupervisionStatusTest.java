/*
 * Starts the partition's server by hand before the daemon, feeding its console from notes.input
 * and writing its log, so the daemon must attach to a process that already runs instead of
 * starting one. The test turns RPC off through that input file, checks that the attached status
 * holds while RPC is down, then turns RPC back on through the controller and waits for RUNNING.
 * Finally the process is made to die, and the daemon must start it again with a hard restart.
 */
package com.Elbero.jdi.server;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;

/**
 * Status: a partition that already runs when the daemon starts is attached (PROBABLY RUNNING), not
 * started again, and becomes RUNNING only once its RPC and HTTP checks pass; when its process
 * vanishes, it is started again.
 */
public class SupervisionStatusTest {
	private TestDaemon daemon;
	private GreenMail smtp;

	@After
	public void tearDown() throws Exception {
		Watch.stop(daemon);
		if (smtp != null)
			smtp.stop();
	}

	@Test
	public void attachesARunningPartitionAndRestartsItWhenItVanishes() throws Exception {
		daemon = new TestDaemon("status", 9);
		daemon.ownServer();
		Watch.mailOn(daemon);
		daemon.set("monitors.rpc.period", "2");
		daemon.set("monitors.http.period", "2");
		smtp = Watch.smtp();

		// the partition server runs before the daemon does, as after a restart of the daemon
		final File log = new File(daemon.data, "noteslog/notes.log20000101.000000");
		File input = new File(daemon.data, "noteslog/notes.input");
		// install creates an empty input file owned by the test user; the server runs as that user
		// in the background, reading commands from the file and writing its log.
		TestDaemon.sh("install -o " + TestDaemon.UID + " /dev/null " + input + " && (su - " + TestDaemon.UID + " -c 'cd "
				+ daemon.data + ";" + daemon.dir + "/bin/server < " + input + " > " + log + "' >/dev/null 2>&1 &)");
		assertTrue(Watch.until(30, () -> log.exists() && read(log).contains("Server started")));
		// Appending to the input file is how console commands reach the hand-started server before
		// the daemon takes over.
		FileWriter w = new FileWriter(input, true);
		w.write("fault nrpc off\n");
		w.close();
		assertTrue(Watch.until(10, () -> read(log).contains("No longer listening")));

		daemon.start(true);
		final DominoController c = daemon.controller("domino1");
		// Status 7 must be reached within 10 s, well before any start the daemon would make.
		assertTrue("attached", daemon.waitStatus("domino1", 7, 10));
		String pid = Watch.serverPid(c);
		assertNotNull(pid);
		// The attached controller must use the log the running server already writes.
		assertEquals(log.getPath(), c.getDominoConfig().getNotesdataPath() + c.getDominoConfig().getDateLogfile());

		// the controller's next pass finds RPC down: no promotion
		assertTrue(Watch.until(90, () -> daemon.log().contains("not alive yet. Notes RPC/HTTP status: false/true")));
		// RPC is down, so the status stays at 7 instead of moving to RUNNING.
		assertEquals(7, c.getDominoConfig().getStatus());

		// RPC answers again; a low-memory line only sends a mail (no recovery.enable_low_memory_restart)
		c.executeConsoleCommand("fault nrpc on", false);
		assertTrue(Watch.until(20, () -> daemon.log().contains("RPC service up for server domino1")));
		c.executeConsoleCommand("fault nomem", false);
		assertNotNull(Watch.mail(smtp, "Jedi INSUFFICIENT MEMORY report", 20));
		assertTrue("promoted to RUNNING", daemon.waitStatus("domino1", 2, 70));
		assertEquals("the running server was kept, not started again", pid, Watch.serverPid(c));
		// A single notes.log file proves the daemon never started a second server.
		assertEquals("no second log", 1, new File(daemon.data, "noteslog").list((d, n) -> n.startsWith("notes.log")).length);

		// the process vanishes: RPC goes down and the partition is started again; with the
		// low-memory flag set the restart is a hard one (kill, then start), not a soft one
		c.executeConsoleCommand("fault die", false);
		// A new pid with status 6 or 2 means the daemon has started the server again.
		assertTrue("started again", Watch.until(90, () -> {
			String p = Watch.serverPid(c);
			return p != null && !p.equals(pid) && (c.getDominoConfig().getStatus() == 6 || c.getDominoConfig().getStatus() == 2);
		}));
		assertTrue(Watch.text(Watch.mail(smtp, "Jedi RESTART report", 10)).contains("RPC: DOWN"));
		assertTrue(daemon.log().contains("restartDomino(): Domino server domino1 is being killed"));
	}

	/**
	 * Returns an empty text when the file cannot be read, so a polling check sees no match and
	 * keeps waiting instead of throwing.
	 */
	private static String read(File f) {
		try {
			return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
		} catch (java.io.IOException e) {
			return "";
		}
	}
}
