/*
 * Polling helpers for tests that supervise a partition. until is the bounded loop that mail builds
 * on. stop ends a TestDaemon after telling its controllers to end. The mail helpers start a
 * GreenMail SMTP server and search what it received. serverPid and console read the partition's ps
 * lines and current console log through its controller.
 */
package com.Elbero.jdi.server;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;

import jakarta.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** Bounded waits on what a supervised partition does, for the supervision tests. */
class Watch {

	/** Polls twice a second until the condition holds, at most the given seconds. */
	static boolean until(int seconds, Callable<Boolean> condition) throws Exception {
		// The deadline is checked only after a false result, so the condition is always called at
		// least once.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(500);
		}
		return true;
	}

	/**
	 * Stops the test daemon. The controllers are told to end first: DominoManager.shutdown(1)
	 * interrupts each controller twice, and a second interrupt that lands in a pass's ps costs a
	 * 60 s pause and an error mail.
	 */
	static void stop(TestDaemon d) throws Exception {
		if (d == null)
			return;
		// Each controller is stopped and joined, up to 10 s apiece, before d.stop calls shutdown.
		if (d.jedi != null && d.jedi.getDominoManager() != null)
			for (Object c : d.jedi.getDominoManager().getDominos().values()) {
				((DominoController) c).setRunning(false);
				((DominoController) c).interrupt();
				((DominoController) c).join(10000);
			}
		d.stop();
	}

	/** Turns the notification mail of the daemon's email.cfg on (relay 127.0.0.1, to root@localhost). */
	static void mailOn(TestDaemon d) throws Exception {
		File f = new File(d.dir, "email.cfg");
		Files.write(f.toPath(), new String(Files.readAllBytes(f.toPath()), "UTF-8").replace("email.enable=false", "email.enable=true").getBytes("UTF-8"));
	}

	/** The relay of email.relay (127.0.0.1, port 25). */
	static GreenMail smtp() {
		// Started here; the caller owns the server and must stop it. Binding port 25 usually needs
		// elevated rights on Unix.
		GreenMail gm = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		gm.start();
		return gm;
	}

	/** The first mail whose subject holds the text, waiting for it at most the given seconds; null if none came. */
	static MimeMessage mail(final GreenMail gm, final String subject, int seconds) throws Exception {
		// The array lets the lambda hand out what it found; found[0] stays null if time runs out.
		final MimeMessage[] found = new MimeMessage[1];
		until(seconds, () -> {
			for (MimeMessage m : gm.getReceivedMessages())
				if (m.getSubject().contains(subject)) {
					found[0] = m;
					return true;
				}
			return false;
		});
		return found[0];
	}

	/** How many mails came whose subject holds the text. */
	static int count(GreenMail gm, String subject) throws Exception {
		int n = 0;
		for (MimeMessage m : gm.getReceivedMessages())
			if (m.getSubject().contains(subject))
				n++;
		return n;
	}

	/** The text of a notification (the one part of its multipart body), "" for no mail. */
	static String text(MimeMessage m) throws Exception {
		// Expects a multipart body with text in its first part; a single-part message throws
		// ClassCastException.
		return m == null ? "" : (String) ((jakarta.mail.Multipart) m.getContent()).getBodyPart(0).getContent();
	}

	/** The pid of the partition's server program (its python3 line in ps), or null. */
	static String serverPid(DominoController c) throws Exception {
		Vector lines = c.listProcesses();
		for (int i = 0; lines != null && i < lines.size(); i++) {
			// Splits on whitespace; column 1 is taken as the pid and column 7 as the command, as
			// in ps -f output, and lines of 8 or fewer columns are skipped.
			String[] cols = ((String) lines.get(i)).trim().split("\\s+");
			if (cols.length > 8 && cols[7].endsWith("python3"))
				return cols[1];
		}
		return null;
	}

	/** What the partition's current console log holds. */
	static String console(DominoController c) throws Exception {
		DominoConfig dc = c.getDominoConfig();
		// The path is the data folder plus the log name, without the OS root path that the console
		// test adds.
		return new String(Files.readAllBytes(new File(dc.getNotesdataPath() + dc.getDateLogfile()).toPath()), "UTF-8");
	}
}
