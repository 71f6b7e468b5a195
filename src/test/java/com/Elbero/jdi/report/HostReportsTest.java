/*
 * Checks the SUTR, SwSR and SDFR host reports of DiskReportsWrapper against fixed command output.
 * A DefaultNRuntime subclass maps uptime, who -b, swap -s and df -k to canned lines and prints
 * them with printf. Each report then writes SQL rows into a temporary file under runtime.tmpdir.
 * The helper report waits until that file ends with EndOfQueue and returns its text for the row
 * checks.
 */
package com.Elbero.jdi.report;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import com.Elbero.jdi.report.disk.DiskReportsWrapper;
import com.Elbero.jdi.server.DefaultProperties;
import com.Elbero.runtime.DefaultNRuntime;
import com.Elbero.runtime.NProcess;
import com.Elbero.runtime.NRuntime;
import com.Elbero.util.Props;

/**
 * The host reports (SUTR, SwSR, SDFR) from fixed command output: the runtime answers the
 * commands the reports run with the lines below, in the Solaris forms.
 */
public class HostReportsTest {
	private static File dir;
	/**
	 * Formatted like who -b's date, so the canned boot time falls on today and the row must carry
	 * today's date.
	 */
	private static final String TODAY = new SimpleDateFormat("MMM d", Locale.US).format(new Date());

	@BeforeClass
	public static void setUp() throws Exception {
		dir = Files.createTempDirectory("jedi-host").toFile();
		Properties p = new Properties();
		// runtime.tmpdir points at the test's own directory, where the report files are also
		// created.
		p.setProperty("runtime.tmpdir", dir.getPath());
		Props.setPropertiesGroup(new Properties[] {p, new DefaultProperties()});
		NRuntime.setRuntime(new DefaultNRuntime() {
			@Override
			public NProcess exec(String cmdline, String out, String err, String in) throws IOException {
				String answer = cmdline.equals("uptime") ? " 15:04:05 up 2 days,  3:04,  3 users,  load average: 0.10, 0.20, 0.30"
						: cmdline.equals("who -b") ? "   system boot  " + TODAY + " 12:30"
						: cmdline.equals("/usr/sbin/swap -s") ? "total: 1000k bytes allocated + 200k reserved = 1200k used, 3000k available"
						: cmdline.equals("df -k") ? "Filesystem 1K-blocks Used Available Use% Mounted on\n/dev/vda 2000 500 1500 25% /\ntmpfs 100 0 100 0% /dev/shm"
						: null;
				// printf with %s\n prints the answer plus a newline through the array form of
				// exec, so the report reads the canned text as real process output.
				return exec(new String[] {"printf", "%s\\n", answer}, out, err, in);
			}
		});
	}

	@Test
	public void uptimeWithABootAtHalfPastTwelve() throws Exception {
		String r = report("SUTR", w -> w.calculateUpTime(7));
		assertTrue(r, r.startsWith("beginreport HOST SUTR 7 "));
		String today = new java.sql.Date(System.currentTimeMillis()).toString();
		// The row must hold the boot time 12:30 with seconds added, today's date, 3 users and the
		// three load averages.
		assertTrue(r, ReportsGenerationModeTest.hasRow(r, "INSERT INTO JEDI.SOLARIS_UPTIME ", "'12:30:00'", "'" + today + "'", ",3,", "0.1,", "0.2,", "0.3"));
	}

	@Test
	public void swapSummary() throws Exception {
		String r = report("SwSR", w -> w.calculateSwapSpace(7));
		assertTrue(r, ReportsGenerationModeTest.hasRow(r, "INSERT INTO JEDI.SOLARIS_SWAP ", "1000", "200", "1200", "3000"));
	}

	@Test
	public void diskFreeRowPerFileSystem() throws Exception {
		String r = report("SDFR", w -> w.calculateFreeSpace(7));
		assertTrue(r, ReportsGenerationModeTest.hasRow(r, "INSERT INTO JEDI.SOLARIS_DISKFREE ", "'/dev/vda'", "2000", "1500", "25", "'/'"));
		assertTrue(r, ReportsGenerationModeTest.hasRow(r, "'tmpfs'", "'/dev/shm'"));
		// Splitting on INSERT INTO gives one more piece than there are rows: two rows, one per df
		// line after the header.
		assertEquals(2, r.split("INSERT INTO").length - 1);
	}

	interface Run {
		void on(DiskReportsWrapper w) throws Exception;
	}

	/**
	 * Runs one report into a new file and polls it up to 80 times at 250 ms, about 20 seconds,
	 * until the EndOfQueue line shows the report is complete.
	 */
	private static String report(String prefix, Run run) throws Exception {
		File f = File.createTempFile(prefix, ".sql", dir);
		run.on(new DiskReportsWrapper(f.getPath()));
		for (int i = 0; i < 80; i++) {
			String s = new String(Files.readAllBytes(f.toPath()), "UTF-8");
			if (s.endsWith("EndOfQueue\n"))
				return s;
			Thread.sleep(250);
		}
		fail("no complete " + prefix + " report");
		return null;
	}
}
