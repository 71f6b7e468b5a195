/*
 * Rewrites the partition's server paths to point at a link in the test's data folder, points the
 * process manager at the vserver command and a context folder, then starts and kills partition
 * domino1 through the manager. The process listing shows the shell line the manager builds and the
 * server running behind the link. A shared memory segment created for the partition's OS user must
 * be gone after the kill, and the log must show the kill sent through context 0001.
 */
package com.Elbero.jdi.server;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * The daemon with dominoprocessmanager.class=LinuxVserverDominoProcessManager starts and kills the
 * partition through the vserver stand-in (stubs/bin/vserver). The context folder vservers.home/0001
 * (unid 1) is a link to /, as the stand-in runs without isolation. The server program is reached
 * through a link in the test's data folder, which is the process prefix: the killer matches no
 * other partition of the same OS user; the IPC remover takes all IPC objects of that user.
 */
public class LinuxVserverDominoProcessManagerTest {
	private TestDaemon daemon;

	@After
	public void tearDown() throws Exception {
		daemon.stop();
	}

	@Test
	public void startsAndKillsThePartitionThroughVserver() throws Exception {
		daemon = new TestDaemon("vserver", 14);
		String data = daemon.data.getPath();
		File xml = new File(daemon.dir, "partitions.xml");
		// Both replacements match exact quoted values, moving the program and the install folder
		// under the data folder. The install folder keeps a trailing slash because the shell line
		// joins it directly to the program path.
		Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath()), "UTF-8")
				.replace("value=\"/opt/lotus/bin/server\"", "value=\"" + data + "/server\"")
				.replace("value=\"/opt/lotus\"", "value=\"" + data + "/\"").getBytes("UTF-8"));
		File home = new File(daemon.dir, "vservers");
		home.mkdir();
		// Context 0001 matches unid 1 and links to the root, so paths inside the context are the
		// host's own paths.
		Files.createSymbolicLink(new File(home, "0001").toPath(), new File("/").toPath());
		Files.createSymbolicLink(new File(data, "server").toPath(), new File("/opt/lotus/bin/server").toPath());
		daemon.set("dominoprocessmanager.class", LinuxVserverDominoProcessManager.class.getName());
		daemon.set("cmd.vserver", new File("stubs/bin/vserver").getAbsolutePath());
		daemon.set("cmd.vserver.suexec", "suexec");
		daemon.set("vservers.home", home.getPath());
		DominoManager manager = daemon.start(false);

		assertTrue(manager.startDomino("domino1"));
		Vector lines = manager.listProcesses("domino1");
		String ps = lines.toString();
		// The manager changes to the install folder, feeds notes.input to the server and writes
		// notes.log under noteslog.
		assertTrue(ps, ps.contains("bash -c cd " + data + "/;" + data + "/server < " + data + "/noteslog/notes.input > " + data + "/noteslog/notes.log"));
		assertTrue(ps, ps.contains("python3 " + data + "/server"));

		// a shared memory segment of the partition's user, which the IPC remover takes away with the kill
		String shmid = TestDaemon.sh("runuser -u " + TestDaemon.UID + " -- ipcmk -M 1024").replaceAll("\\D", "");
		assertTrue(manager.killDomino("domino1"));
		assertTrue(manager.listProcesses("domino1").isEmpty());
		// The id must not appear as a whitespace-delimited token anywhere in the ipcs -m output.
		assertFalse(TestDaemon.sh("ipcs -m").matches("(?s).*\\s" + shmid + "\\s.*"));
		assertTrue(daemon.log(), daemon.log().contains("vserver 0001 exec kill -9 "));
	}
}
