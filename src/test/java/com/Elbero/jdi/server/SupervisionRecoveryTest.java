/*
 * Starts one partition under a daemon with short monitor periods, hard restarts and mail on, then
 * injects faults through console commands one after another. Each recovery or restart is checked
 * through the console log, the server pid, the status, the mails and the FREEZE reports. Each step
 * starts from the pid the previous step returned, so the order matters: the last fault is refused
 * a restart only because four restarts came before it. restarted and lastRestartMail read the
 * shared GreenMail inbox, and freezes reads the reports folder.
 */
package com.Elbero.jdi.server;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;

/**
 * Recovery of a started partition (hard restarts: recovery.softrestarts off): HTTP down is
 * recovered with "tell http restart" / "load http"; HTTP and RPC down, a freeze (with its
 * FREEZE*.sql report), SIGSEGV and a dead console each restart the server, four times in five
 * minutes at most; each restart and recovery sends a mail.
 */
public class SupervisionRecoveryTest {
	private TestDaemon daemon;
	private GreenMail smtp;
	/**
	 * Set once the daemon runs; restarted reads it from its lambda.
	 */
	private DominoController c;

	@After
	public void tearDown() throws Exception {
		Watch.stop(daemon);
		if (smtp != null)
			smtp.stop();
	}

	@Test
	public void restartsOnFaultsAsOftenAsAllowed() throws Exception {
		daemon = new TestDaemon("recovery", 9);
		daemon.ownServer();
		Watch.mailOn(daemon);
		daemon.set("recovery.softrestarts", "false");
		daemon.set("monitors.rpc.period", "2");
		daemon.set("monitors.http.period", "2");
		daemon.set("monitors.http.recoverywait", "2");
		daemon.set("monitors.activity.period", "1");
		daemon.set("monitors.activity.maxinactivitytime", "4");
		daemon.set("monitors.activity.startupwait", "1");
		daemon.set("monitors.schedules.enable", "true");
		smtp = Watch.smtp();
		daemon.start(true);
		c = daemon.controller("domino1");

		// a started partition is STARTING UP until its RPC and HTTP checks pass
		assertTrue(daemon.waitStatus("domino1", 6, 30));
		assertTrue("RUNNING", daemon.waitStatus("domino1", 2, 90));
		// Kept to tell a recovery, where the pid stays the same, from a restart, where it changes.
		String pid = Watch.serverPid(c);
		// schedules on, no schedule of its own: the monitor runs on the default one
		assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("Scheduled Tasks Monitor:domino1") && t.isAlive()));

		// the HTTP task stops: the HTTP monitor restarts and loads it, and mails the recovery
		c.executeConsoleCommand("tell http quit", false);
		assertTrue(Watch.until(30, () -> Watch.console(c).contains("> load http") && Watch.console(c).contains("> tell http restart")));
		assertTrue(Watch.text(Watch.mail(smtp, "Jedi RECOVERY report", 30)).contains("Recovery reason: HTTP dead."));
		// The HTTP recovery must leave the same process running and the status at RUNNING.
		assertEquals(pid, Watch.serverPid(c));
		assertEquals(2, c.getDominoConfig().getStatus());

		// RPC stops and HTTP fails even after its restart: the next pass restarts the server
		c.executeConsoleCommand("fault nrpc off", false);
		c.executeConsoleCommand("fault http fail", false);
		// Waits up to 90 s for the first restart, long enough for the failed HTTP restart and the
		// next monitor pass.
		pid = restarted(pid, 90, 1);
		assertTrue(Watch.text(lastRestartMail()).contains("RPC: DOWN"));

		// a freeze: a FREEZE*.sql report, then a restart
		c.executeConsoleCommand("fault freeze", false);
		pid = restarted(pid, 30, 2);
		assertTrue(Watch.text(lastRestartMail()).contains("freezed"));
		String[] freezes = freezes();
		assertEquals(1, freezes.length);
		assertTrue(freezes[0], freezes[0].startsWith("INSERT INTO JEDI.PART_FREEZES (") && freezes[0].contains("' Signal SIGABRT"));

		// SIGSEGV on the console
		c.executeConsoleCommand("fault segv", false);
		pid = restarted(pid, 30, 3);
		assertTrue(Watch.text(lastRestartMail()).contains("dead"));

		// a dead console: the log stops growing, "show users" gets no answer
		c.executeConsoleCommand("fault hang", false);
		pid = restarted(pid, 40, 4);
		assertTrue(daemon.log().contains("DominoController.handleDominoEvent(): Domino server domino1 dead, restarting."));

		// a fifth fault within five minutes: the report is written (its missing signal line is
		// NULL), the restart is refused
		c.executeConsoleCommand("fault freeze short", false);
		assertTrue(Watch.until(30, () -> daemon.log().contains("domino1 might be damaged. Won't be automatically restarted this time.")));
		assertEquals(3, c.getDominoConfig().getStatus());
		assertEquals(pid, Watch.serverPid(c));
		// Still four restart mails: the refused restart sends none.
		assertEquals(4, Watch.count(smtp, "Jedi RESTART report"));
		freezes = freezes();
		assertEquals(2, freezes.length);
		assertTrue(freezes[1], freezes[1].startsWith("INSERT INTO JEDI.PART_FREEZES (") && freezes[1].contains("NULL"));
	}

	/** Waits for the server to run under a new pid (STARTING UP, or RUNNING already) after the n-th restart mail. */
	private String restarted(final String pid, int seconds, final int n) throws Exception {
		// True only for a new, non-null pid, status 6 or 2, exactly n restart mails and a console
		// showing "Server started"; an extra mail also keeps the wait from succeeding.
		assertTrue("restart " + n, Watch.until(seconds, () -> {
			String p = Watch.serverPid(c);
			return p != null && !p.equals(pid) && (c.getDominoConfig().getStatus() == 6 || c.getDominoConfig().getStatus() == 2) && Watch.count(smtp, "Jedi RESTART report") == n
					&& Watch.console(c).contains("Server started");
		}));
		return Watch.serverPid(c);
	}

	private jakarta.mail.internet.MimeMessage lastRestartMail() throws Exception {
		jakarta.mail.internet.MimeMessage last = null;
		// The inbox is walked in arrival order, so the last match is the newest restart mail.
		for (jakarta.mail.internet.MimeMessage m : smtp.getReceivedMessages())
			if (m.getSubject().contains("Jedi RESTART report"))
				last = m;
		return last;
	}

	/** The FREEZE*.sql reports in reports.dir, oldest first, as text. */
	private String[] freezes() throws Exception {
		File[] files = new File(daemon.dir, "reports").listFiles((d, n) -> n.startsWith("FREEZE"));
		// Sorted by modification time, because listFiles returns files in no fixed order.
		Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
		String[] texts = new String[files.length];
		for (int i = 0; i < files.length; i++)
			texts[i] = new String(Files.readAllBytes(files[i].toPath()), "UTF-8");
		return texts;
	}
}
