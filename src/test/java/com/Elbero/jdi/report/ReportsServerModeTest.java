/*
 * Starts Jedi with --reports_server and downloads from the text port until all three host report
 * kinds have appeared. It then checks that no disk report was produced and that no partition
 * process runs. Each Greports call returns and consumes what is complete, so the loop appends
 * every download to got.
 */
package com.Elbero.jdi.report;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

import com.Elbero.jdi.server.Jedi;
import com.Elbero.jdi.server.TestDaemon;

/**
 * "Jedi --reports_server": only the report side (host reports, text server for the download), no
 * partition and not the generation mode of "--reports".
 */
public class ReportsServerModeTest {
	private TestDaemon d;

	@After
	public void tearDown() throws Exception {
		d.stop();
	}

	@Test
	public void runsOnlyTheReportSide() throws Exception {
		d = new TestDaemon("reportserver", 10);
		d.set("reports.disable", "false");
		assertTrue(new Jedi(new String[] {"-c", d.dir + "/jdi.cfg", "-l", d.dir + "/messages", "--reports_server"}).go());
		File reports = new File(d.dir, "reports");
		String got = "";
		// Up to 120 rounds of half a second. A refused connection before the text server binds
		// counts as an empty download, via the catch in greports.
		for (int i = 0; i < 120 && !(got.contains(" SUTR ") && got.contains(" SwSR ") && got.contains(" SDFR ")); i++) {
			Thread.sleep(500);
			got += greports();
		}
		assertTrue(got, got.contains("beginreport HOST SUTR ") && got.contains("INSERT INTO JEDI.SOLARIS_UPTIME "));
		assertTrue(got, got.contains("INSERT INTO JEDI.SOLARIS_SWAP ") && got.contains("INSERT INTO JEDI.SOLARIS_DISKFREE "));
		// Both the downloads and the folder are checked, so a DSR file not yet downloaded would
		// still fail the test.
		assertFalse("no disk report generation", got.contains(" DSR ") || String.join(" ", reports.list()).contains("DSR"));
		assertFalse("no partition started", TestDaemon.sh("pgrep -u " + TestDaemon.UID + " -a").contains(d.data.getPath()));
	}

	private String greports() throws Exception {
		try (Socket s = new Socket("127.0.0.1", d.textPort)) {
			s.setSoTimeout(20000);
			PrintWriter w = new PrintWriter(s.getOutputStream(), true);
			BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
			w.println("Glogin admin admin");
			w.println("Greports");
			StringBuilder b = new StringBuilder();
			// Stops at the 299 or 599 status line without appending it, so got holds only report
			// text.
			for (String line; (line = r.readLine()) != null && !line.startsWith("299-") && !line.startsWith("599-");)
				b.append(line).append('\n');
			return b.toString();
		} catch (java.net.ConnectException e) {
			return "";
		}
	}
}
