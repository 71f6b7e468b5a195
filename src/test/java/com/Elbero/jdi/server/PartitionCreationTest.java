/*
 * Creates partitions over the object port, then runs the returned partition-making command over
 * the text port, checking what each step leaves: the OS user, the ID files, pm.ini, the hosts
 * file, partitions.xml and notes.ini. startDaemon removes leftover test users, points the daemon's
 * user and partition setup at the scripts in stubs/bin, enables the address pool and hosts
 * handling, allows pm.sh to be spawned, adds three pool addresses and logs in one shared admin
 * client. stopDaemon disconnects that client, stops the daemon and removes the users again. Both
 * tests create real OS accounts and folders under /home.
 */
package com.Elbero.jdi.server;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.Elbero.jdi.client.ConnectionInfo;
import com.Elbero.jdi.client.DefaultJediClient;
import com.Elbero.jdi.client.DominoAdvancedSetup;
import com.Elbero.jdi.client.DominoEasySetup;
import com.Elbero.jdi.spawning.LightJediTextClient;

/**
 * Partition creation over the object port through pm.class (UnixPartitionMaker) with the stand-in
 * dusetup.sh and pm.sh, the address from ip.cfg's pool and the name in the daemon's hosts file;
 * pm.sh then runs through the text protocol's Gshell as PartitionMakerAgent runs it.
 */
public class PartitionCreationTest {
	/**
	 * Each test uses its own account, so the two can run in either order without sharing a home
	 * folder.
	 */
	private static final String[] USERS = {"jeditest8a", "jeditest8b"};
	private static TestDaemon daemon;
	private static DefaultJediClient client;

	@BeforeClass
	public static void startDaemon() throws Exception {
		removeUsers();
		daemon = new TestDaemon("create8", 8);
		String bin = new File("stubs/bin").getAbsolutePath();
		daemon.set("pm.setup.user", bin + "/dusetup.sh");
		daemon.set("pm.setup.pm", bin + "/pm.sh");
		daemon.set("ipconfig.enable", "true");
		daemon.set("hosts.enable", "true");
		FileWriter w = new FileWriter(new File(daemon.dir, "spawning.cfg"), true);
		// pm.sh must be listed here, or the text protocol's shell command in
		// easySetupThenPmThroughGshell is not allowed to run.
		w.write(bin + "/pm.sh=1\n");
		w.close();
		w = new FileWriter(new File(daemon.dir, "ip.cfg"), true);
		// Three pool entries are appended; the address check in easySetupThenPmThroughGshell
		// accepts whichever one is given out.
		w.write("127.0.0.208=lo\\:8,127.0.0.208,255.0.0.0,false,false\n127.0.0.209=lo\\:9,127.0.0.209,255.0.0.0,false,false\n"
				+ "127.0.0.210=lo\\:10,127.0.0.210,255.0.0.0,false,false\n");
		w.close();
		daemon.start(false);
		client = new DefaultJediClient(new ConnectionInfo("127.0.0.1", daemon.joesPort, -1, "admin", "admin", false));
		client.setTimeout(60000);
		// Short-circuit: login runs only if connect succeeded.
		assertTrue(client.connect() && client.login());
	}

	@AfterClass
	public static void stopDaemon() throws Exception {
		if (client != null)
			client.disconnect();
		daemon.stop();
		removeUsers();
	}

	private static void removeUsers() throws Exception {
		for (String u : USERS)
			TestDaemon.sh("id -u " + u + " >/dev/null 2>&1 && userdel -r " + u + " >/dev/null 2>&1; rm -rf /home/" + u);
	}

	/**
	 * Every ID flag is false with file bytes supplied, and the test then expects exactly those
	 * bytes in pm_server.id, pm_cert.id and pm_admin.id.
	 */
	private static DominoEasySetup easy(String user, String unid) {
		DominoEasySetup s = new DominoEasySetup();
		s.setOSUserID(user);
		s.setUserHomeDirectory("/home/" + user);
		s.setDominoDataDirectory("notesdata");
		s.setPartitionUNID(unid);
		s.setServerName("CN=" + user + "/O=Test");
		s.setServerHostName(user + ".local");
		s.setServerPassword("pw-" + user);
		s.setDomainName("Test");
		s.setCertifierName("O=Test");
		s.setCertifierPassword("certpw");
		s.setAdministratorNameFirst("Ann");
		s.setAdministratorNameLast("Admin");
		s.setAdministratorPassword("adminpw");
		s.setCertifierID(false);
		s.setCertifierIDFile("certifier-id".getBytes());
		s.setAdministratorID(false);
		s.setAdministratorIDFile("admin-id".getBytes());
		s.setServerID(false);
		s.setServerIDFile("server-id".getBytes());
		return s;
	}

	@Test
	public void easySetupThenPmThroughGshell() throws Exception {
		String[] cmd = client.doDominoEasySetup2(easy("jeditest8a", "81"));
		assertNotNull(cmd);
		// cmd[0] is pm.sh's absolute path, cmd[1] the user, cmd[3] the home folder and cmd[4] the
		// data folder; cmd[2] is not checked.
		assertEquals(new File("stubs/bin/pm.sh").getAbsolutePath(), cmd[0]);
		assertEquals("jeditest8a", cmd[1]);
		// A trailing slash is added to the home folder and to the data folder, although easy gives
		// them without one.
		assertEquals("/home/jeditest8a/", cmd[3]);
		assertEquals("notesdata/", cmd[4]);
		assertEquals("dusetup.sh made the user", "jeditest8a", TestDaemon.sh("id -un jeditest8a").trim());
		File dir = new File("/home/jeditest8a/notesdata");
		assertEquals("server-id", new String(Files.readAllBytes(new File(dir, "pm_server.id").toPath())));
		assertEquals("certifier-id", new String(Files.readAllBytes(new File(dir, "pm_cert.id").toPath())));
		assertEquals("admin-id", new String(Files.readAllBytes(new File(dir, "pm_admin.id").toPath())));
		Properties ini = new Properties();
		ini.load(new FileInputStream(new File(dir, "pm.ini")));
		String ip = ini.getProperty(DominoEasySetup.INI_SERVER_IP_ALIAS);
		assertTrue("the address comes from ip.cfg's pool: " + ip, ip.matches("127\\.0\\.0\\.2(08|09|10)"));
		// The ID path is the data folder joined with "/pm_server.id", e.g.
		// /home/jeditest8a/notesdata/pm_server.id.
		assertEquals(dir + "/pm_server.id", ini.getProperty(DominoEasySetup.INI_FIRST_SERVER_ID_FILENAME));
		// (?s) lets .* cross line ends, so the address and host name entry may be anywhere in the
		// hosts file.
		assertTrue(new String(Files.readAllBytes(new File(daemon.dir, "hosts").toPath())).matches("(?s).*" + ip + "\\s+jeditest8a\\.local.*"));
		String xml = new String(Files.readAllBytes(new File(daemon.dir, "partitions.xml").toPath()));
		assertTrue(xml, xml.contains("id=\"jeditest8a\"") && xml.contains("/home/jeditest8a/notesdata"));

		LightJediTextClient text = new LightJediTextClient(new ConnectionInfo("127.0.0.1", daemon.textPort, "admin", "admin"));
		assertTrue(text.connect());
		// A long read timeout, because the shell command answers only after pm.sh has finished.
		text.getSocket().setSoTimeout(60000);
		assertTrue(text.login());
		assertTrue(text.executeShellCommand(cmd));
		String[] result = text.getShellCommandResult();
		text.disconnect();
		// result[1] is the exit code and result[0] the output, which serves as the failure
		// message.
		assertEquals(result[0], "0", result[1]);
		assertTrue(result[0], result[0].contains("partition of jeditest8a ready"));
		String notesIni = new String(Files.readAllBytes(new File(dir, "notes.ini").toPath()));
		assertTrue(notesIni, notesIni.contains("ServerName=CN=jeditest8a/O=Test") && notesIni.contains("TCPIP_TcpIpAddress=0," + ip + ":0"));

		// The new partition is in partitions.xml, but only a reload makes the daemon list it.
		assertTrue(client.reloadConfig());
		assertNotNull("the new partition is configured", client.listDominos().get("jeditest8a"));
		// Setting up the same user again must succeed rather than fail on the existing account.
		assertTrue("an existing user (dusetup.sh exits 9) is taken", client.doDominoEasySetup(easy("jeditest8a", "81")));
	}

	@Test
	public void advancedSetup() throws Exception {
		DominoAdvancedSetup s = new DominoAdvancedSetup();
		s.setOSUserID("jeditest8b");
		// Unlike easy, the folders are given with trailing slashes already.
		s.setUserHomeDirectory("/home/jeditest8b/");
		s.setDominoDataDirectory("notesdata/");
		s.setPartitionUNID("82");
		s.setServerName("CN=jeditest8b/O=Test");
		s.setServerHostName("jeditest8b.local");
		s.setServerPassword("pw-b");
		s.setServerID(false);
		s.setServerIDFile("server-b".getBytes());
		assertTrue(client.doDominoAdvancedSetup(s));
		File dir = new File("/home/jeditest8b/notesdata");
		assertEquals("server-b", new String(Files.readAllBytes(new File(dir, "pm_server.id").toPath())));
		assertTrue(new File(dir, "pm.ini").isFile());
		String xml = new String(Files.readAllBytes(new File(daemon.dir, "partitions.xml").toPath()));
		assertTrue(xml, xml.contains("id=\"jeditest8b\""));
	}
}
