/*
 * Starts one daemon for the whole class with every report kind enabled and every period set long,
 * seeds old and new files, then runs a single test through the full report lifecycle. Host
 * reports, the cleaner and the aging monitors act at start. The partition reports wait until a
 * logged-in object client calls runReports. A socket to the partition's port first sends USER and
 * OPEN_DB lines so the users and transactions reports have rows. The report helper polls the
 * reports folder for a file ending in EndOfQueue, and text reads the text port until a final
 * status line; both use the daemon created in start.
 */
package com.Elbero.jdi.report;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.Elbero.jdi.client.DefaultJediClient;
import com.Elbero.jdi.server.TestDaemon;

import static com.Elbero.jdi.report.ReportsGenerationModeTest.hasRow;

/**
 * Every report kind through the daemon of conf/ (TestDaemon n=10) with the stand-in partition
 * server and the host stand-ins (/usr/sbin/swap, who -b): host reports, ReportCleaner and the aging
 * monitors at start; the partition's console and disk reports on the object call runReports; then
 * the download (Greports) and removeReports.
 */
public class ReportsDaemonTest {
	/**
	 * Shared by start, stop and both helpers; it is created once per class and stays null if
	 * construction fails, which stop checks for.
	 */
	private static TestDaemon d;
	private static File reports, aging;

	@BeforeClass
	public static void start() throws Exception {
		d = new TestDaemon("reports", 10);
		reports = new File(d.dir, "reports");
		aging = new File(d.dir, "aging");
		aging.mkdir();
		// All three switches must be false for host, partition and disk reports to appear
		// together.
		for (String k : new String[] {"reports.disable", "reports.disable.domino", "reports.disable.disk"})
			d.set(k, "false");
		// The daemon's reports run at start, the partition's wait for runReports; none runs again
		// within the test, so the download sees a still folder.
		for (String k : new String[] {"uptime", "swap", "disk", "cleanup", "tasks", "transactions", "users", "dedicatedspace", "wait"})
			d.set("reports.period." + k, "60");
		// Old and new files for the cleaner and for both aging monitors (absolute; relative to the data folder).
		old(new File(reports, "OLD1.sql"), 40);
		new FileWriter(new File(reports, "NEW1.sql")).close();
		old(new File(aging, "a.log"), 3);
		new FileWriter(new File(aging, "b.log")).close();
		old(new File(d.data, "noteslog/c.old"), 3);
		FileWriter cfg = new FileWriter(new File(d.dir, "aging.cfg"));
		cfg.write(aging.getPath().replace(":", "\\:") + "/*.log=1,absolute\nnoteslog/*.old=1,relative\n");
		cfg.close();
		// Disk report input: the partition's data folder, with a banned file.
		Files.write(new File(d.data, "names.nsf").toPath(), new byte[3000]);
		Files.write(new File(d.data, "secret.nsf").toPath(), new byte[10]);
		// The banned entry names secret.nsf by its full path with a doubled slash, and the disk
		// report must still leave that file out.
		Files.write(new File(d.data, "banned").toPath(), (d.data + "//secret.nsf\n").getBytes());
		d.start(true);
	}

	@AfterClass
	public static void stop() throws Exception {
		if (d != null)
			d.stop();
	}

	@Test
	public void everyReportKindThroughTheDaemonThenDownloadAndRemove() throws Exception {
		// At start: host reports, the cleaner and the aging monitors.
		String sutr = report("SUTR", 60), swsr = report("SwSR", 60), sdfr = report("SDFR", 60);
		assertTrue(sutr, sutr.startsWith("beginreport HOST SUTR "));
		assertTrue(sutr, sutr.contains("INSERT INTO JEDI.SOLARIS_UPTIME "));
		assertTrue(swsr, swsr.contains("INSERT INTO JEDI.SOLARIS_SWAP "));
		assertTrue(sdfr, sdfr.matches("(?s).*INSERT INTO JEDI.SOLARIS_DISKFREE .*'/'.*"));
		// A complete report ends with endreport, then the same header text that followed
		// beginreport on its first line, then EndOfQueue.
		assertTrue(sdfr, sdfr.endsWith("endreport " + sdfr.substring("beginreport ".length(), sdfr.indexOf('\n')) + "\nEndOfQueue\n"));
		assertFalse("older than reports.maximumage", new File(reports, "OLD1.sql").exists());
		assertTrue(new File(reports, "NEW1.sql").exists());
		assertFalse(new File(aging, "a.log").exists());
		assertTrue(new File(aging, "b.log").exists());
		assertFalse(new File(d.data, "noteslog/c.old").exists());

		// The partition's reports, run now by the object call.
		assertTrue("partition RUNNING", d.waitStatus("domino1", 2, 180));
		// This socket stays open until all four reports are read, so the session opened by these
		// lines still exists when the console is queried.
		Socket nrpc = new Socket(d.ip, 1352);
		PrintWriter w = new PrintWriter(nrpc.getOutputStream(), true);
		w.println("USER Alice Smith");
		w.println("OPEN_DB mail/alice.nsf");
		DefaultJediClient c = new DefaultJediClient();
		c.connect("127.0.0.1", d.joesPort);
		assertTrue(c.login("admin", "admin"));
		assertTrue(c.runReports());
		// runReports returns before the files exist, so each report is polled for separately.
		String task = report("TASK", 60), tran = report("TRAN", 60), user = report("USER", 60), dsr = report("DSR", 60);
		nrpc.close();
		assertTrue(task, task.startsWith("beginreport PART TASK 1 "));
		assertTrue(task, task.contains("'Database Server'"));
		assertTrue(task, task.contains("'HTTP Web Server'"));
		assertTrue(tran, tran.contains("INSERT INTO JEDI.PART_TRANS_HEADER "));
		assertTrue(tran, tran.contains("'6.5'"));
		assertTrue(tran, tran.matches("(?s).*INSERT INTO JEDI.PART_TRANS_FUNCS .*'OPEN_DB'.*"));
		assertTrue(user, user.matches("(?s).*INSERT INTO JEDI.PART_USERS .*'mail/alice.nsf','Alice Smith'.*"));
		assertTrue(dsr, dsr.startsWith("beginreport PART DSR 1 "));
		assertTrue(dsr, dsr.matches("(?s).*INSERT INTO JEDI.DEDICATED_SPACE .*'names.nsf'.*"));
		assertFalse("banned", dsr.contains("secret.nsf"));

		// A fall in the transaction count (the server restarted in place) makes a new session id.
		long session = d.controller("domino1").getDominoConfig().getSessionID();
		// Deleting the first TRAN file makes the next report call return the new file rather than
		// the old one.
		for (File f : reports.listFiles())
			if (f.getName().startsWith("TRAN"))
				f.delete();
		// Restarting the server resets its transaction count; the fall in that count is what makes
		// the session id rise.
		d.controller("domino1").executeConsoleCommand("restart server", false);
		assertTrue(c.runReports());
		String tran2 = report("TRAN", 60);
		long next = d.controller("domino1").getDominoConfig().getSessionID();
		assertTrue(session + " then " + next, next > session);
		// One header line must carry the new id between commas.
		assertTrue(tran2, hasRow(tran2, "INSERT INTO JEDI.PART_TRANS_HEADER ", "," + next + ","));

		// Download: every complete report, then deleted; nothing the second time.
		String got = text("Greports");
		assertTrue(got, got.contains(tran2) && got.contains("beginreport HOST SwSR "));
		assertTrue(got, got.contains("299- Finished reporting."));
		assertTrue(text("Greports").contains("599- No reports."));
		assertTrue(new File(reports, "NEW1.sql").exists());	// not complete: kept
		// removeReports empties the folder, including the incomplete NEW1 that the download kept.
		assertTrue(c.removeReports());
		assertEquals(0, reports.list().length);
		c.disconnect();
	}

	/**
	 * Opens a fresh text connection for each command, logs in and collects lines until one of the
	 * listed status prefixes appears. The 20 s read timeout turns a hung wait into an exception
	 * instead of blocking forever.
	 */
	private static String text(String command) throws Exception {
		Socket s = new Socket("127.0.0.1", d.textPort);
		s.setSoTimeout(20000);
		PrintWriter w = new PrintWriter(s.getOutputStream(), true);
		BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
		w.println("Glogin admin admin");
		w.println(command);
		StringBuilder b = new StringBuilder();
		for (String line; (line = r.readLine()) != null;) {
			b.append(line).append('\n');
			if (line.startsWith("299-") || line.startsWith("599-") || line.startsWith("701-") || line.startsWith("601-"))
				break;
		}
		s.close();
		return b.toString();
	}

	/** The text of the first complete report file with the prefix, waiting at most the seconds. */
	private static String report(String prefix, int seconds) throws Exception {
		// Four checks a second, 250 ms apart, so seconds*4 passes cover the whole wait.
		for (int i = 0; i < seconds * 4; i++) {
			for (File f : reports.listFiles()) {
				if (f.getName().startsWith(prefix)) {
					String s = new String(Files.readAllBytes(f.toPath()), "UTF-8");
					// Only files ending in EndOfQueue count, so a file still being written is
					// skipped and read again on the next pass.
					if (s.endsWith("EndOfQueue\n"))
						return s;
				}
			}
			Thread.sleep(250);
		}
		// The folder listing in the message shows what was present when the wait ran out.
		fail("no complete " + prefix + " report in " + seconds + " s: " + String.join(" ", reports.list()));
		return null;
	}

	private static void old(File f, int days) throws Exception {
		new FileWriter(f).close();
		// days*86400000L is computed in long arithmetic, so 40 days (3,456,000,000 ms) does not
		// overflow an int.
		f.setLastModified(System.currentTimeMillis() - days * 86400000L);
	}
}
