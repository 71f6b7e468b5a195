/*
 * Runs the text protocol end to end against two daemons. The local TestDaemon gets an extra user,
 * group, ACL line and allowed commands, and its partition points at a private copy of
 * stubs/bin/server. The far daemon is a separate java process on ports starting ten above the
 * local text port. It is the far end of remote commands and takes the commands that end a JVM.
 * Every test shares both daemons and the partition domino1, so each test leaves domino1 stopped or
 * killed and restores partitions.xml before it ends. Helpers read reply lines up to a marker, poll
 * status and processes, and run the command-line client in its own JVM.
 */
package com.Elbero.jdi.server;

import static org.junit.Assert.*;

import com.Elbero.jdi.client.ConnectionInfo;
import com.Elbero.jdi.client.JediTextClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The text protocol end to end: a daemon of conf/ (TestDaemon 7) with a second user "oper" (group
 * "ops", right 2 on domino1), spawning.cfg allowing echo, id, ls and sleep, and its partition running a
 * private copy of the stand-in server (so that kills reach only it); a second daemon, in a JVM of
 * its own on the next ports, is the far end of Grshell and takes the commands that end a JVM.
 */
public class TextProtocolTest {
	private static TestDaemon daemon, remote;
	private static int remotePort;
	private static Process remoteJvm;

	@BeforeClass
	public static void startDaemons() throws Exception {
		daemon = new TestDaemon("text", 7);
		// oper gets the same hash as admin, so refusals can log in as oper with the password
		// admin.
		append(daemon, "users.cfg", "oper=sa1aY64JOY94w,Operator\n");
		append(daemon, "group.cfg", "ops=oper\n");
		// admin keeps the value 2047 on domino1 while the group ops gets only 2, which is what
		// makes the commands in refusals fail for oper.
		append(daemon, "acl.cfg", "domino1=admin:2047,ops:2\n");
		append(daemon, "spawning.cfg", "echo=1\nid=1\nls=1\nsleep=1\n");
		// install sets the owner to jedinotes, which needs the privileges to chown files.
		TestDaemon.sh("install -m 755 -o jedinotes stubs/bin/server " + daemon.data + "/server");
		File xml = new File(daemon.dir, "partitions.xml");
		// Both the server path and the install path value are redirected to the private copy, so
		// kills and process listings reach only that copy.
		Files.write(xml.toPath(), read(xml).replace("/opt/lotus/bin/server", daemon.data + "/server")
				.replace("value=\"/opt/lotus\"", "value=\"" + daemon.data + "/server\"").getBytes("UTF-8"));

		remote = new TestDaemon("text-remote", 7);
		// The far daemon takes five consecutive ports from textPort + 10, which must be free; its
		// partitions.xml is emptied so it runs no partition.
		remotePort = daemon.textPort + 10;
		remote.set("server.text.port", "" + remotePort);
		remote.set("server.ssltext.port", "" + (remotePort + 1));
		remote.set("server.joes.port", "" + (remotePort + 2));
		remote.set("server.ssljoes.port", "" + (remotePort + 3));
		remote.set("monitors.http.port", "" + (remotePort + 4));
		append(remote, "spawning.cfg", "id=1\n");
		Files.write(new File(remote.dir, "partitions.xml").toPath(), "<partitions>\n</partitions>\n".getBytes("UTF-8"));
		// The far JVM starts asynchronously, so after the local daemon is up waitForLogin polls
		// its port until an admin login succeeds.
		startRemote();
		daemon.start(false);
		waitForLogin(remotePort);
	}

	@AfterClass
	public static void stopDaemons() throws Exception {
		if (remoteJvm != null)
			remoteJvm.destroyForcibly().waitFor(30, TimeUnit.SECONDS);
		if (remote != null)
			remote.stop();
		if (daemon != null)
			daemon.stop();
	}

	@Test
	public void session() throws Exception {
		JediTextClient c = client();
		c.executeCommand("Ghelp");
		// Ghelp is answered before login; reading up to the line with Gnolog takes in the whole
		// help text, whose first line carries the 250- code.
		assertTrue(until(c, "Gnolog").startsWith("250- **JeDI 1.1 Console Help:"));
		assertTrue(c.login());
		c.executeCommand("Glogout");
		assertEquals("251- Session ended.", c.readLine());
		// After the end line the daemon sends an empty line and closes, so the next read returns
		// null.
		assertEquals("", c.readLine());
		assertNull(c.readLine());
	}

	@Test
	public void partitionControl() throws Exception {
		JediTextClient c = client();
		assertTrue(c.login());
		c.executeCommand("Gstatus");
		// until stops at the bare 240- line that ends a status list.
		assertTrue(until(c, "240- ").contains("240- domino1: STOPPED"));
		assertTrue(statusOf(c, "domino1").contains("240-  UID                      : jedinotes"));

		assertTrue(c.startDomino("domino1"));
		assertTrue(up());
		assertTrue(c.stopDomino("domino1"));
		// stopDomino must have written exit secure with the shutdown password to the server's
		// notes.input.
		assertTrue(read(new File(daemon.data, "noteslog/notes.input")).contains("exit secure secret"));
		assertTrue("the stand-in ends on exit secure", waitNoProcesses(60));

		assertTrue(c.startDomino("domino1"));
		waitProcesses();
		assertTrue(c.killDomino("domino1"));
		// Right after the kill the status is 1 and no process of domino1 is listed.
		assertEquals(1, daemon.controller("domino1").getDominoConfig().getStatus());
		assertTrue(daemon.jedi.getDominoManager().listProcesses("domino1").isEmpty());

		c.executeCommand("Grestart domino1");
		assertEquals("230", c.getCommandResultCode());
		assertTrue(up());
		// killAll, startAll, stopAll and killAll run in this order so later tests find domino1
		// stopped.
		assertTrue(c.killAll());
		assertTrue(c.startAll());
		assertTrue(c.stopAll());
		assertTrue(c.killAll());
		assertEquals(1, daemon.controller("domino1").getDominoConfig().getStatus());
		assertTrue(daemon.jedi.getDominoManager().listProcesses("domino1").isEmpty());
		c.disconnect();

		// The client's command line; the far daemon has no partitions
		assertEquals("Domino server killed.\n", cli(daemon.textPort, "kill", "domino1"));
		// cli runs a separate client JVM; killing the already killed domino1 still answers with
		// the killed message, and the far daemon lists no partition.
		assertEquals("240- **Configured domino servers:\n240- No configured partitions.\n", cli(remotePort, "status"));
	}

	@Test
	public void console() throws Exception {
		JediTextClient c = client();
		assertTrue(c.login());
		assertTrue(c.startDomino("domino1"));
		try {
			DominoConfig dc = daemon.controller("domino1").getDominoConfig();
			// The log path joins the OS root, the notes data path and the dated log name; the
			// console is enabled only once that file exists, waiting up to 30 s.
			File log = new File(dc.getOsRootPath() + dc.getNotesdataPath() + dc.getDateLogfile());
			for (int i = 0; i < 60 && !log.exists(); i++)
				Thread.sleep(500);
			assertTrue(c.enableConsole("domino1"));
			until(c, "Server started on");
			assertTrue(c.executeCommand("Cshow server"));
			assertTrue(until(c, "Server name:").contains("> show server"));
			c.disableConsole();
			until(c, "211-");

			// Gconsole with a port makes the daemon connect back to this listener on textPort + 9;
			// both ends time out after 30 s, so a missing line fails instead of hanging.
			ServerSocket listener = new ServerSocket(daemon.textPort + 9);
			listener.setSoTimeout(30000);
			c.executeCommand("Gconsole domino1 " + listener.getLocalPort());
			Socket back = listener.accept();
			back.setSoTimeout(30000);
			assertEquals("210", c.getCommandResultCode());
			BufferedReader in = new BufferedReader(new InputStreamReader(back.getInputStream()));
			// Lines are skipped until the start line and then until the echoed command; a closed
			// stream gives null and fails the test with a NullPointerException.
			while (!in.readLine().contains("Server started on"))
				;
			c.executeCommand("Cshow tasks");
			while (!in.readLine().contains("> show tasks"))
				;
			c.disableConsole();
			assertEquals("211", c.getCommandResultCode());
			back.close();
			listener.close();
		} finally {
			// The finally kills domino1 even when a console step fails, so later tests find it
			// stopped.
			c.killDomino("domino1");
		}
		c.disconnect();
	}

	/** A partition added by Greload (its own data folder, address and server copy): the console
	 * of a session follows it into the new log after a Grestart from another session. */
	@Test
	public void consoleAfterRestartOfReloadedPartition() throws Exception {
		File data = new File(daemon.data + "3"), xml = new File(daemon.dir, "partitions.xml");
		TestDaemon.sh("rm -rf " + data + " && install -d -o jedinotes " + data + " " + data + "/noteslog"
				+ " && install -m 755 -o jedinotes stubs/bin/server " + data + "/server");
		Files.write(new File(data, "notes.ini").toPath(), ("TCPIP_TcpIpAddress=0,127.0.0.3:0\nHTTPPort=" + daemon.httpPort + "\n").getBytes("UTF-8"));
		// The copy has domino1's data path and IP replaced; one keeps the file as it was so the
		// finally can restore it.
		String one = addPartition("domino3", "3", daemon.data.getPath(), data.getPath(), daemon.ip, "127.0.0.3");
		JediTextClient a = client(), b = client();
		try {
			assertTrue(a.login() && b.login());
			b.executeCommand("Greload");
			assertEquals("700", b.getCommandResultCode());
			assertTrue(b.startDomino("domino3"));
			DominoConfig dc = daemon.controller("domino3").getDominoConfig();
			for (int i = 0; i < 60 && !new File(data, dc.getDateLogfile()).exists(); i++)
				Thread.sleep(500);
			assertTrue(a.enableConsole("domino3"));
			until(a, "Server started on");
			// b restarts the partition while a holds its console; once status 2 is reached, a's
			// console must answer show server from the new log.
			b.executeCommand("Grestart domino3");
			assertEquals("230", b.getCommandResultCode());
			assertTrue(daemon.waitStatus("domino3", 2, 120));
			assertTrue(a.executeCommand("Cshow server"));
			assertTrue(until(a, "Server name:").contains("> show server"));
		} finally {
			b.killDomino("domino3");
			// Writing back the original file and reloading removes domino3 before its data folder
			// is deleted.
			Files.write(xml.toPath(), one.getBytes("UTF-8"));
			b.executeCommand("Greload");
			assertEquals("700", b.getCommandResultCode());
			a.disconnect();
			b.disconnect();
			TestDaemon.sh("rm -rf " + data);
		}
	}

	@Test
	public void shell() throws Exception {
		JediTextClient c = client();
		assertTrue(c.login());
		c.executeShellCommand(new String[] {"echo", "hello", "world"});
		assertEquals("hello world\n210- Exit code: 0", until(c, "210-"));
		c.executeShellCommand(new String[] {"id", "-un"}, "jedinotes", 20);
		assertEquals("jedinotes\n210- Exit code: 0", until(c, "210-"));
		c.executeShellCommand(new String[] {"ls", "/nonexistent-7"}, 20);
		assertEquals("210- Exit code: 2", until(c, "210-"));
		// sleep 97 and sleep 98 outlast the 1 s limit and get 211 with exit code -1; the distinct
		// arguments let pgrep check that both processes were ended.
		c.executeShellCommand(new String[] {"sleep", "97"}, 1);
		assertEquals("211- Exit code: -1 (command not executed)", until(c, "211-"));
		c.executeShellCommand(new String[] {"sleep", "98"}, "jedinotes", 1);
		assertEquals("211- Exit code: -1 (command not executed)", until(c, "211-"));
		// pgrep prints any match, else gone, after a second's pause.
		assertTrue("timed-out commands are ended", TestDaemon.sh("sleep 1; pgrep -f '^sleep 9[78]$' || echo gone").contains("gone"));

		// The command is forwarded to the far daemon, whose log records the jedi user and the UID
		// it ran as.
		c.executeRemoteCommand(new ConnectionInfo("127.0.0.1", remotePort, "admin", "admin"),
				new String[] {"id", "-un"}, "jedinotes", 20);
		assertEquals("jedinotes\n210- Exit code: 0", until(c, "210-"));
		assertTrue(remote.log().contains("command id -un executed for jedi user admin as UID jedinotes"));
		c.disconnect();
	}

	@Test
	public void daemonCommands() throws Exception {
		JediTextClient c = client();
		assertTrue(c.login());
		File xml = new File(daemon.dir, "partitions.xml");
		// domino2 differs from domino1 only in id and unid; one holds the file before the change.
		String one = addPartition("domino2", "2");
		c.executeCommand("Greload");
		assertEquals("700", c.getCommandResultCode());
		c.executeCommand("Gstatus");
		assertTrue(until(c, "240- ").contains("240- domino2: STOPPED"));
		Files.write(xml.toPath(), one.getBytes("UTF-8"));
		c.executeCommand("Greload");
		assertEquals("700", c.getCommandResultCode());
		File log = new File(daemon.dir, "session.log");
		// Glog copies later replies to the file, and the client still reads them; after Gnolog the
		// file must begin with the status list sent in between.
		c.executeCommand("Glog " + log);
		assertEquals("801", c.getCommandResultCode());
		c.executeCommand("Gstatus");
		assertFalse(until(c, "240- ").contains("domino2"));
		c.executeCommand("Gnolog");
		assertEquals("802", c.getCommandResultCode());
		assertTrue(read(log).startsWith("240- **Configured domino servers:\n240- domino1: "));
		c.disconnect();

		// The far daemon takes the commands that end its JVM: Gfullreload after a change of
		// users.cfg and Gvmrestart end it with 99 (bin/jedi starts it again, as done here);
		// Gshutdown ends it; it is started again for Grshell.
		c = client(remotePort);
		assertTrue(c.login());
		// With users.cfg unchanged, this Gfullreload keeps the JVM running, as the next command on
		// the same connection shows.
		c.executeCommand("Gfullreload");
		assertEquals("700", c.getCommandResultCode());
		append(remote, "users.cfg", "bob=sa1aY64JOY94w,Bob\n");
		c.executeCommand("Gfullreload");
		assertEquals("700", c.getCommandResultCode());
		assertTrue(remoteJvm.waitFor(30, TimeUnit.SECONDS));
		assertEquals(99, remoteJvm.exitValue());
		startRemote();
		waitForLogin(remotePort);
		c = client(remotePort);
		// bob shares admin's hash, so a login with the password admin proves the restarted JVM
		// loaded the changed users.cfg.
		assertTrue(c.login("bob", "admin"));
		c.disconnect();
		c = client(remotePort);
		assertTrue(c.login());
		c.executeCommand("Gvmrestart");
		assertEquals("600", c.getCommandResultCode());
		assertTrue(remoteJvm.waitFor(30, TimeUnit.SECONDS));
		assertEquals(99, remoteJvm.exitValue());
		startRemote();
		waitForLogin(remotePort);
		c = client(remotePort);
		assertTrue(c.login());
		// Gshutdown ends the JVM with 0 rather than 99; the daemon is started again and polled so
		// Grshell in shell keeps working.
		c.executeCommand("Gshutdown");
		assertEquals("600", c.getCommandResultCode());
		assertTrue(remoteJvm.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, remoteJvm.exitValue());
		startRemote();
		waitForLogin(remotePort);
	}

	@Test
	public void refusals() throws Exception {
		JediTextClient c = client();
		c.executeCommand("Gstatus");
		assertEquals("400", c.getCommandResultCode());
		assertFalse(c.login("admin", "wrong"));
		assertTrue(c.login("oper", "admin"));
		assertTrue(statusOf(c, "domino1").contains("STATUS                   : STOPPED"));
		String[][] denied = {{"Gstop domino1", "701"}, {"Gconsole domino1", "701"}, {"Grestart domino1", "701"},
				{"Gstartall", "431"}, {"Gkillall", "421"}, {"Gshell%-%10%echo%x", "471"}, {"Greload", "701"},
				{"Gshutdown", "601"}};
		for (String[] d : denied) {
			c.executeCommand(d[0]);
			assertEquals(d[0], d[1], c.getCommandResultCode());
		}
		c.disconnect();

		c = client();
		assertTrue(c.login());
		// Commands not allowed by spawning.cfg are refused with 702, even when the second word is
		// hidden after a semicolon inside an argument.
		c.executeShellCommand(new String[] {"cat", "/etc/hostname"});
		assertEquals("702", c.getCommandResultCode());
		c.executeShellCommand(new String[] {"echo", "x;cat", "/etc/hostname"}, "jedinotes", 20);
		assertEquals("702", c.getCommandResultCode());
		c.disconnect();
	}

	private static JediTextClient client() {
		return client(daemon.textPort);
	}

	private static JediTextClient client(int port) {
		JediTextClient c = new JediTextClient(new ConnectionInfo("127.0.0.1", port, "admin", "admin"));
		c.setTimeout(60000);
		assertTrue(c.connect());
		return c;
	}

	/** The lines up to and with the first that holds the text (or is it, for the "240- " end of
	 * a status list), joined by newlines. */
	private static String until(JediTextClient c, String end) throws IOException {
		StringBuffer got = new StringBuffer();
		String line;
		do {
			line = c.readLine();
			assertNotNull("the session ended before " + end + " in:\n" + got, line);
			got.append(got.length() > 0 ? "\n" : "").append(line);
		} while (end.equals("240- ") ? !line.equals(end) : !line.contains(end));
		return got.toString();
	}

	/** Adds to partitions.xml a copy of domino1 with the id and unid, each text of the pairs in
	 * replace replaced by the next; returns the file as it was. */
	private static String addPartition(String id, String unid, String... replace) throws IOException {
		File xml = new File(daemon.dir, "partitions.xml");
		String one = read(xml);
		// to points just past </partition>, which is 12 characters, so the copy goes right after
		// the first partition element; the id and unid text must match domino1's attributes
		// exactly.
		int from = one.indexOf("<partition "), to = one.indexOf("</partition>") + 12;
		String copy = one.substring(from, to).replace("\"domino1\" unid=\"1\"", "\"" + id + "\" unid=\"" + unid + "\"");
		for (int i = 0; i < replace.length; i += 2)
			copy = copy.replace(replace[i], replace[i + 1]);
		Files.write(xml.toPath(), (one.substring(0, to) + copy + one.substring(to)).getBytes("UTF-8"));
		return one;
	}

	private static String statusOf(JediTextClient c, String id) throws IOException {
		c.executeCommand("Gstatus " + id);
		String block = until(c, "SHUTDOWN PASSWORD");
		// The details block is followed by a bare 240- line, read here so the next command's reply
		// starts clean.
		assertEquals("240-", c.readLine());
		return block;
	}

	/** The partition is STARTING UP or RUNNING. */
	private static boolean up() {
		int status = daemon.controller("domino1").getDominoConfig().getStatus();
		return status == 6 || status == 2;
	}

	private boolean waitNoProcesses(int seconds) throws InterruptedException {
		// seconds * 2 rounds of 500 ms cover the given number of seconds.
		for (int i = 0; i < seconds * 2; i++) {
			if (daemon.jedi.getDominoManager().listProcesses("domino1").isEmpty())
				return true;
			Thread.sleep(500);
		}
		return false;
	}

	private void waitProcesses() throws InterruptedException {
		// Waits up to 30 s for a process of domino1 to appear, but returns either way.
		for (int i = 0; i < 60 && daemon.jedi.getDominoManager().listProcesses("domino1").isEmpty(); i++)
			Thread.sleep(500);
	}

	/** The output of java com.Elbero.jdi.client.JediTextClient 127.0.0.1 port admin admin args... */
	private static String cli(int port, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"com.Elbero.jdi.client.JediTextClient", "127.0.0.1", "" + port, "admin", "admin"));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// A client still running after 60 s is forcibly ended and fails the test; otherwise its
		// exit code must be 0.
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			fail("JediTextClient " + String.join(" ", args) + " does not end");
		}
		assertEquals(0, p.exitValue());
		return new String(p.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Starts the far daemon in a JVM of its own, as bin/jedi does. */
	private static void startRemote() throws IOException {
		// The two add-exports flags open two sun.security packages of java.base to the class
		// path's code; stdout and stderr both go to one file in the far daemon's directory.
		remoteJvm = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"--add-exports", "java.base/sun.security.x509=ALL-UNNAMED",
				"--add-exports", "java.base/sun.security.tools.keytool=ALL-UNNAMED",
				"-cp", System.getProperty("java.class.path"), "com.Elbero.jdi.server.Jedi",
				"-c", remote.dir + "/jdi.cfg", "-l", remote.dir + "/messages")
				.redirectErrorStream(true).redirectOutput(new File(remote.dir, "stdout")).start();
	}

	private static void waitForLogin(int port) throws Exception {
		// Tries up to 120 times, with a 5 s timeout and 500 ms pauses, returning once both the
		// connect and the admin login succeed.
		for (int i = 0; i < 120; i++) {
			JediTextClient c = new JediTextClient(new ConnectionInfo("127.0.0.1", port, "admin", "admin"));
			c.setTimeout(5000);
			if (c.connect() && c.login()) {
				c.disconnect();
				return;
			}
			Thread.sleep(500);
		}
		fail("no daemon answers on port " + port);
	}

	private static void append(TestDaemon d, String file, String text) throws IOException {
		FileWriter w = new FileWriter(new File(d.dir, file), true);
		w.write(text);
		w.close();
	}

	private static String read(File f) throws IOException {
		// Files are read as UTF-8, the same charset the edits of partitions.xml are written with.
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}
}
