/*
 * Runs Jedi with --reports against a folder layout built in the test. It checks that Jedi writes
 * one dedicated-space report and one shared-space report and returns without starting any
 * partition. A second partition is cloned from the first in partitions.xml, renamed, given unid 2,
 * switched to SHARED and pointed at a temporary shared folder. hasRow, also used by
 * ReportsDaemonTest, finds a line containing every given fragment, and report polls for a complete
 * file by prefix.
 */
package com.Elbero.jdi.report;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import com.Elbero.jdi.server.Jedi;
import com.Elbero.jdi.server.TestDaemon;

/**
 * "Jedi -r": the disk reports of every partition once, from folders the test makes: DSR for the
 * dedicated partition (with its banned list), SSR for a shared one (per customer folder).
 */
public class ReportsGenerationModeTest {
	private TestDaemon d;
	private File shared;

	@After
	public void tearDown() throws Exception {
		d.stop();
		// shared's parent is the temporary directory, so removing it also removes the whole shared
		// tree.
		TestDaemon.sh("rm -rf " + shared.getParent());
	}

	@Test
	public void writesTheDiskReportsOfEveryPartitionAndEnds() throws Exception {
		d = new TestDaemon("generate", 10);
		shared = new File(Files.createTempDirectory("jedi-shared").toFile(), "shared");
		new File(shared, "ABC123/mail").mkdirs();
		Files.write(new File(shared, "ABC123/mail/a.nsf").toPath(), new byte[5000]);
		// top.txt lies outside any customer folder, so the shared report must not list it.
		Files.write(new File(shared, "top.txt").toPath(), new byte[1]);
		new File(d.data, "mail").mkdir();
		Files.write(new File(d.data, "names.nsf").toPath(), new byte[3000]);
		Files.write(new File(d.data, "mail/b.nsf").toPath(), new byte[2048]);
		Files.write(new File(d.data, "mail/skip.nsf").toPath(), new byte[1]);
		Files.write(new File(d.data, "banned").toPath(), (d.data + "/mail/skip.nsf\n").getBytes());
		File xml = new File(d.dir, "partitions.xml");
		String p = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
		// a is the start of the first partition element and b the index just past its closing tag
		// and newline. The clone is spliced in at b, so the two partitions appear in order.
		int a = p.indexOf("  <partition "), b = p.indexOf("</partition>") + "</partition>\n".length();
		String second = p.substring(a, b).replace("domino1", "domino2").replace("unid=\"1\"", "unid=\"2\"")
				.replace("DEDICATED", "SHARED").replace("name=\"DominoSharedDirectory\" value=\"\"", "name=\"DominoSharedDirectory\" value=\"" + shared + "\"");
		Files.write(xml.toPath(), (p.substring(0, b) + second + p.substring(b)).getBytes("UTF-8"));

		// go returns once the reports are under way; the files are polled for afterwards.
		assertTrue(new Jedi(new String[] {"-c", d.dir + "/jdi.cfg", "-l", d.dir + "/messages", "--reports"}).go());
		String dsr = report("DSR"), ssr = report("SSR");
		assertTrue(dsr, dsr.startsWith("beginreport PART DSR 1 "));
		// sizes in whole KB; the path is the ls header (the data path ends in "/")
		assertTrue(dsr, hasRow(dsr, "INSERT INTO JEDI.DEDICATED_SPACE ", "FILESIZE_IN_KB", "'names.nsf'", "'" + d.data + "/'", ",2,", "'root:root'"));
		assertTrue(dsr, hasRow(dsr, "'b.nsf'", "'" + d.data + "/mail'", ",2,"));
		assertFalse("banned", dsr.contains("skip.nsf"));
		assertTrue(ssr, ssr.startsWith("beginreport PART SSR 2 "));
		// The customer column is the first folder under the shared path, and 5000 bytes truncates
		// to 4 KB.
		assertTrue(ssr, hasRow(ssr, "INSERT INTO JEDI.SHARED_SPACE ", "'a.nsf'", "'" + shared + "/ABC123/mail'", "'ABC123'", ",4,"));
		// Splitting on INSERT INTO yields one more piece than there are rows, hence the minus one.
		assertEquals("only the customer's file", 1, ssr.split("INSERT INTO").length - 1);
		assertFalse("no partition started", TestDaemon.sh("pgrep -u " + TestDaemon.UID + " -a").contains(d.data.getPath()));
	}

	/** Column order is reflection order: a row is a line holding every value. */
	static boolean hasRow(String report, String... values) {
		// A row is one line, so every fragment must appear on the same line; the first such line
		// returns true.
		for (String line : report.split("\n")) {
			boolean all = true;
			for (String v : values)
				all &= line.contains(v);
			if (all)
				return true;
		}
		return false;
	}

	private String report(String prefix) throws Exception {
		File reports = new File(d.dir, "reports");
		for (int i = 0; i < 120; i++) {
			for (File f : reports.listFiles()) {
				// Every file is read on each pass, not only those matching the prefix; a file
				// without the trailer is retried on the next pass.
				String s = new String(Files.readAllBytes(f.toPath()), "UTF-8");
				if (f.getName().startsWith(prefix) && s.endsWith("EndOfQueue\n"))
					return s;
			}
			Thread.sleep(250);
		}
		fail("no complete " + prefix + " report: " + String.join(" ", reports.list()));
		return null;
	}
}
