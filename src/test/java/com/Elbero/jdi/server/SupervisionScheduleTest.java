/*
 * Sets up one partition with notes.ini configuration, file aging, task limiting, a low-memory
 * restart and a scheduled restart. The test then follows it through start, file aging, an extra
 * task, the scheduled soft restart and a low-memory restart. partitions.xml is edited before start
 * to add a ServerTasks value and the schedule properties. ServerTasksMonitor.MAX_SLEEP_TIME is a
 * static that the test first shortens and later sets back to an hour, so it affects every task
 * monitor in the JVM.
 */
package com.Elbero.jdi.server;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Test;

import com.Elbero.jdi.server.monitors.ServerTasksMonitor;
import com.icegreen.greenmail.util.GreenMail;

/**
 * Before a start notes.ini gets the partition's notes.ini properties (notes.ini.config); file
 * aging cleans the data folder; the server-task check tells a task not in ServerTasks to quit; a
 * scheduled restart (monitors.schedules.autorestart, a cron line) is a soft one (stop, then
 * start); with recovery.enable_low_memory_restart an "Insufficient memory" line restarts too.
 */
public class SupervisionScheduleTest {
	private TestDaemon daemon;
	private GreenMail smtp;

	@After
	public void tearDown() throws Exception {
		Watch.stop(daemon);
		if (smtp != null)
			smtp.stop();
	}

	@Test
	public void notesIniAgingTasksAndScheduledRestart() throws Exception {
		daemon = new TestDaemon("schedule", 9);
		daemon.ownServer();
		Watch.mailOn(daemon);
		daemon.set("monitors.rpc.period", "2");
		daemon.set("monitors.http.period", "2");
		daemon.set("notes.ini.config", "true");
		daemon.set("notes.ini.config.tasks", "true");
		daemon.set("notes.ini.config.resources", "true");
		daemon.set("notes.ini.tasks.limit", "true");
		daemon.set("notes.ini.tasks.notifications", "true");
		daemon.set("monitors.aging.period", "1");
		// Only files matching trace/old*.tmp are aged: old1.tmp, dated five days back, must go,
		// old2.tmp, just touched, must stay, and names.nsf stays although it is old.
		daemon.set("monitors.aging.config", "trace/old*.tmp,2");
		daemon.set("recovery.enable_low_memory_restart", "true");
		// Three seconds between task checks, so the extra task is seen quickly.
		ServerTasksMonitor.MAX_SLEEP_TIME = 3000;
		final File old = new File(daemon.data, "trace/old1.tmp"), young = new File(daemon.data, "trace/old2.tmp"), other = new File(daemon.data, "trace/names.nsf");
		TestDaemon.sh("mkdir " + daemon.data + "/trace && touch " + young + " && touch -d '5 days ago' " + old + " " + other);
		// a restart at the first whole minute 75 s or more from now: after the partition runs
		Calendar at = new GregorianCalendar();
		// Worked example: at 10:00:46 adding 134 s gives 10:03:00, and the cron line fires at
		// 10:03, 134 s ahead; at 10:01:45 it gives 10:03:59, which fires at 10:03:00, 75 s ahead.
		// Dropping the seconds loses at most 59, so the restart always comes between 75 and 134 s
		// from now.
		at.add(Calendar.SECOND, 75 + 59);
		File xml = new File(daemon.dir, "partitions.xml");
		// Each replace puts the new properties right after the opening tag; the cron line is
		// minute, hour, then three wildcards, so it fires daily.
		Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath()), "UTF-8")
				.replace("<notesini>", "<notesini><property name=\"ServerTasks\" value=\"Router,HTTP\"/>")
				.replace("<monitoring>", "<monitoring><property name=\"monitors.schedules.enable\" value=\"true\"/>"
						+ "<property name=\"monitors.schedules.autorestart\" value=\"" + at.get(Calendar.MINUTE) + " " + at.get(Calendar.HOUR_OF_DAY) + " * * *\"/>")
				.getBytes("UTF-8"));
		smtp = Watch.smtp();
		daemon.start(true);
		final DominoController c = daemon.controller("domino1");
		assertTrue(daemon.waitStatus("domino1", 6, 30));

		String ini = new String(Files.readAllBytes(new File(daemon.data, "notes.ini").toPath()), "UTF-8");
		assertTrue(ini, ini.contains("ServerTasks=Router,HTTP") && ini.contains("PercentAvailSysResources=4") && ini.contains("HTTPPort="));
		assertTrue(Watch.until(20, () -> Watch.console(c).contains("Server started")));
		// With ServerTasks set to Router and HTTP, the replicator must not start.
		assertFalse("only the tasks of ServerTasks", Watch.console(c).contains("Replicator started"));

		assertTrue("aged file removed", Watch.until(20, () -> !old.exists()));
		assertTrue(young.exists() && other.exists());

		// a task not in ServerTasks is told to quit and reported
		c.executeConsoleCommand("load amgr", false);
		assertTrue(Watch.text(Watch.mail(smtp, "Jedi EXTRA TASKS report", 30)).contains("Agent Manager"));
		assertTrue(Watch.until(10, () -> Watch.console(c).contains("Agent Manager shutdown complete")));
		// back to its hourly check (one more look first): a look at a stopped server would hold
		// the controller for the 120 s of a redirected console command
		ServerTasksMonitor.MAX_SLEEP_TIME = 3600000;
		// Splitting with -1 keeps trailing empty parts, so the length is the number of looks plus
		// one.
		final int looks = Watch.console(c).split("show statistic server.task", -1).length;
		assertTrue(Watch.until(10, () -> Watch.console(c).split("show statistic server.task", -1).length > looks));

		assertTrue(daemon.waitStatus("domino1", 2, 70));
		final String pid = Watch.serverPid(c);
		// Up to 180 s, enough to cover the scheduled minute, which is at most 134 s away.
		assertTrue(Watch.text(Watch.mail(smtp, "Jedi SOFT RESTART report", 180)).contains("SCHEDULED RESTART"));
		assertTrue("stopped, then started", Watch.until(90, () -> {
			String p = Watch.serverPid(c);
			return p != null && !p.equals(pid) && (c.getDominoConfig().getStatus() == 6 || c.getDominoConfig().getStatus() == 2);
		}));
		assertTrue(Watch.until(20, () -> Watch.console(c).contains("Server started")));

		// low memory, with recovery.enable_low_memory_restart: a soft restart; the low-memory flag
		// stays set, so the next pass turns the pending stop into a hard restart at once
		final String pid2 = Watch.serverPid(c);
		c.executeConsoleCommand("fault nomem", false);
		// A second soft restart mail, the first being the scheduled one.
		assertTrue(Watch.until(30, () -> Watch.count(smtp, "Jedi SOFT RESTART report") == 2));
		assertTrue(Watch.text(Watch.mail(smtp, "Jedi RESTART report", 30)).contains("insufficient memory"));
		assertTrue("started again", Watch.until(30, () -> {
			String p = Watch.serverPid(c);
			return p != null && !p.equals(pid2) && (c.getDominoConfig().getStatus() == 6 || c.getDominoConfig().getStatus() == 2);
		}));
	}
}
