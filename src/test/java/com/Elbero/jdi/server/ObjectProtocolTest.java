/*
 * Drives DefaultJediClient against one daemon on its object port, covering login and server facts,
 * partition control, console streaming, log reading, file transfer, certificate creation, daemon
 * administration and refusals by access level. startDaemon runs once for the class: it points
 * uploads at a fresh folder, writes a user file with an administrator and a guest, then starts the
 * daemon. Every test opens its own client through client or admin and disconnects at its end. All
 * tests share the one partition domino1 and may run in any order, so each test that needs it calls
 * running first, which starts it if it is down and waits for it.
 */
package com.Elbero.jdi.server;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.Elbero.certmgr.JKSCertificateManager;
import com.Elbero.jdi.client.ConnectionInfo;
import com.Elbero.jdi.client.DefaultJediClient;
import com.Elbero.jdi.client.DominoAdvancedSetup;
import com.Elbero.jdi.client.DominoEasySetup;
import com.Elbero.jdi.client.JediConnectionEvent;
import com.Elbero.jdi.client.JediConnectionEventListener;
import com.Elbero.jdi.client.PartitionConfig;

/** DefaultJediClient against the object port of the daemon of conf/ (ObjectExchangeServer + JediObjectManipulator). */
public class ObjectProtocolTest {
	private static TestDaemon daemon;
	private static File up;

	@BeforeClass
	public static void startDaemon() throws Exception {
		daemon = new TestDaemon("objects8", 8);
		// Uploads land in this folder, so filesTwiceInOneSession can read an uploaded file
		// straight from disk and can also download it back from there.
		up = new File(daemon.dir, "uploads");
		up.mkdir();
		daemon.set("upload.tempdir", up.getPath());
		// a user who may log in but holds no right
		Files.write(new File(daemon.dir, "users.cfg").toPath(), "admin=sa1aY64JOY94w,Administrator\nguest=sa1aY64JOY94w,Guest\n".getBytes());
		daemon.start(false);
	}

	@AfterClass
	public static void stopDaemon() throws Exception {
		daemon.stop();
	}

	/**
	 * Connects without logging in, so refusals can use it for an unauthenticated session; a failed
	 * connect fails the test at once instead of later in a confusing call.
	 */
	private static DefaultJediClient client(String user, String password) {
		DefaultJediClient c = new DefaultJediClient(new ConnectionInfo("127.0.0.1", daemon.joesPort, -1, user, password, false));
		// Sixty seconds, because partition start and stop calls can take long.
		c.setTimeout(60000);
		assertTrue(c.connect());
		return c;
	}

	private static DefaultJediClient admin() {
		DefaultJediClient c = client("admin", "admin");
		assertTrue(c.login());
		return c;
	}

	/** Starts domino1 unless it runs, and waits until its processes and its console log are there. */
	private static void running(DefaultJediClient c) throws Exception {
		// The result is not checked, so a partition that already runs is accepted.
		c.startDomino("domino1");
		// Polls every half second, at most 90 times (45 s), until the process output stream
		// exists, a console log is listed and at least one process shows; all three are needed
		// before console and log tests can read anything.
		for (int i = 0; i < 90 && (daemon.controller("domino1").getDominoConfig().getProcessOutputStream() == null
				|| c.listConsoleLogFiles("domino1").length == 0 || c.listProcesses("domino1").isEmpty()); i++)
			Thread.sleep(500);
		assertFalse(c.listProcesses("domino1").isEmpty());
	}

	/**
	 * Polls for up to 40 × 500 ms = 20 s and returns the final check instead of asserting, so each
	 * caller gives its own failure message.
	 */
	private static boolean gone(DefaultJediClient c) throws Exception {
		for (int i = 0; i < 40 && !c.listProcesses("domino1").isEmpty(); i++)
			Thread.sleep(500);
		return c.listProcesses("domino1").isEmpty();
	}

	@Test
	public void sessionAndServerFacts() throws Exception {
		final Vector heard = new Vector();
		// The stored password is wrong on purpose: login() with it must fail, while login(user,
		// password) then succeeds with explicit credentials.
		DefaultJediClient c = new DefaultJediClient(new ConnectionInfo("127.0.0.1", daemon.joesPort, -1, "admin", "wrong", false));
		c.addEventListener(new JediConnectionEventListener() {
			public void handleJediConnectionEvent(JediConnectionEvent e) {
				// Records only the event ids in order; the final assertion compares the whole
				// sequence.
				heard.addElement(Integer.valueOf(e.getId()));
			}
		});
		assertTrue(c.connect());
		assertFalse("a wrong password fails", c.login());
		assertFalse(c.isLoggedIn());
		assertTrue(c.login("admin", "admin"));
		assertEquals("admin access level", JediObjectManipulator.ADMIN_LEVEL, c.getAccessLevel());
		// "1.2" and "3.0.1" match; a bare "1" does not, because at least one dotted part is
		// required.
		assertTrue(c.getServerVersion().matches("\\d+(\\.\\d+)+"));
		assertNotNull(c.getHostUNID().getProperty("unid.host"));
		// Server clock and test clock may differ by under a minute.
		assertTrue(Math.abs(c.getServerTime().getTimeInMillis() - System.currentTimeMillis()) < 60000);
		// The daemon runs in this JVM, so the client's answer can be compared with the manager's
		// own startup time.
		assertEquals(daemon.jedi.getDominoManager().getServerStartupTime().getTime(), c.getServerStartupTime());
		assertTrue(c.logout());
		assertTrue(c.disconnect());
		// Exactly four events, ids 0 to 3 in that order, over connect, two logins, logout and
		// disconnect.
		assertEquals("[0, 1, 2, 3]", heard.toString());
	}

	@Test
	public void partitions() throws Exception {
		DefaultJediClient c = admin();
		// The table is keyed by partition id, and its values are PartitionConfig objects.
		Hashtable dominos = c.listDominos();
		assertEquals("domino1", ((PartitionConfig) dominos.get("domino1")).getId());
		running(c);
		// Each stop style is followed by gone, so the next start always begins from a partition
		// with no processes.
		assertTrue(c.killDomino("domino1"));
		assertTrue("killed", gone(c));
		assertTrue(c.startAll());
		running(c);
		assertTrue(c.stopDomino("domino1"));
		assertTrue("stopped", gone(c));
		assertTrue(c.restartDomino("domino1"));
		running(c);
		assertTrue(c.stopAll());
		assertTrue("all stopped", gone(c));
		assertTrue(c.killAll());
		// An unknown partition yields null, not an empty list.
		assertNull("unknown partition", c.listProcesses("nosuch"));
		c.disconnect();
	}

	@Test
	public void console() throws Exception {
		DefaultJediClient c = admin();
		running(c);
		// Port 0 takes any free port; the 20 s accept timeout fails the test if the daemon never
		// connects back.
		ServerSocket listener = new ServerSocket(0);
		listener.setSoTimeout(20000);
		try {
			assertTrue(c.enableConsole("domino1", "127.0.0.1", listener.getLocalPort()));
			Socket s = listener.accept();
			// A one-second read timeout keeps the loop turning, so it can resend the command when
			// no answer has come.
			s.setSoTimeout(1000);
			InputStream in = s.getInputStream();
			StringBuffer got = new StringBuffer();
			byte[] b = new byte[4096];
			// At most 30 passes of about a second each; the command goes out on passes 0, 10 and
			// 20, so a server that missed the first one gets two more tries.
			for (int i = 0; i < 30 && got.indexOf("Lotus Domino") < 0; i++) {
				if (i % 10 == 0)
					assertTrue(c.executeConsoleCommand("show server", "domino1"));
				try {
					int n = in.read(b);
					if (n > 0)
						got.append(new String(b, 0, n));
				} catch (java.net.SocketTimeoutException e) {
				}
			}
			assertTrue("the console streams the answer: " + got, got.indexOf("Lotus Domino") >= 0);
			assertTrue(c.disableConsole());
			s.close();
		} finally {
			listener.close();
		}
		c.disconnect();
	}

	@Test
	public void logBrowsing() throws Exception {
		DefaultJediClient c = admin();
		running(c);
		File[] logs = c.listConsoleLogFiles("domino1");
		// The first listed log must be a notes.log file.
		assertTrue(logs[0].getName().startsWith("notes.log"));
		// With that file, 5 and 0, the answer must equal the file's first five bytes read directly
		// from disk.
		byte[] head = c.readConsoleLogBlock("domino1", logs[0], 5, 0);
		byte[] all = Files.readAllBytes(logs[0].toPath());
		assertEquals(new String(all, 0, 5), new String(head));
		// A null file reads the current log; containment is checked instead of a suffix because
		// the log may grow between the two reads.
		byte[] tail = c.readConsoleLogBlock("domino1", null, 20, 0);
		DominoConfig dc = daemon.controller("domino1").getDominoConfig();
		// The current log's path is the data path and the dated log name joined as they are.
		String current = new String(Files.readAllBytes(new File(dc.getNotesdataPath() + dc.getDateLogfile()).toPath()));
		assertTrue("the end of the current log", current.contains(new String(tail)));
		c.disconnect();
	}

	@Test
	public void filesTwiceInOneSession() throws Exception {
		DefaultJediClient c = admin();
		File src = new File(daemon.dir, "src");
		// Two rounds in one session check that a second transfer works after the first one has
		// finished.
		for (int round = 0; round < 2; round++) {
			// Sizes 100000 and 100001, so the two files differ in length; each byte is i*7+round
			// truncated, e.g. i=1 in round 1 gives 8.
			byte[] data = new byte[100000 + round];
			for (int i = 0; i < data.length; i++)
				data[i] = (byte) (i * 7 + round);
			FileOutputStream out = new FileOutputStream(src);
			out.write(data);
			out.close();
			// A bare name; the daemon places it in the upload folder, where the next check looks
			// for it.
			File remote = new File("copy" + round + ".bin");
			assertTrue(c.uploadFile(src, remote, null, null, null));
			assertArrayEquals(data, Files.readAllBytes(new File(up, remote.getName()).toPath()));
			File back = new File(daemon.dir, "back" + round);
			assertTrue(c.downloadFile(new File(up, remote.getName()), back, null, null, null));
			assertArrayEquals(data, Files.readAllBytes(back.toPath()));
		}
		// An empty file must still end its download and leave a zero-length copy.
		File empty = new File(daemon.dir, "empty");
		empty.createNewFile();
		File back = new File(daemon.dir, "back-empty");
		assertTrue("an empty file's download ends", c.downloadFile(empty, back, null, null, null));
		assertEquals(0, back.length());
		c.disconnect();
	}

	@Test
	public void certificates() throws Exception {
		DefaultJediClient c = admin();
		char[] pass = "secret8".toCharArray();
		// The test only checks that the returned bytes load as a keystore with the same password
		// and hold a key entry under the alias given first.
		byte[] ks = c.executeCertificateManagementCommand((byte) 1, new Object[] {"node8",
				new String[] {"node8.local", "Ops", "Example", "Town", "State", "US"}, new int[] {1024}, pass, new int[] {30}});
		KeyStore store = JKSCertificateManager.loadKeyStore(ks, pass);
		assertTrue(store.isKeyEntry("node8"));
		c.disconnect();
	}

	@Test
	public void daemonAdmin() throws Exception {
		DefaultJediClient c = admin();
		assertTrue(c.reloadConfig());
		assertTrue("full reload with no critical file changed", c.reloadFullConfig());
		Vector disks = c.diskSpace();
		assertFalse(disks.isEmpty());
		// With nothing uploaded, the update is expected to report success and change nothing.
		assertTrue("code update without an uploaded file does nothing", c.updateCode());
		c.disconnect();
	}

	@Test
	public void refusals() throws Exception {
		// Connected but never logged in: every call must be refused.
		DefaultJediClient anonymous = client("admin", "admin");
		assertFalse("no login", anonymous.startDomino("domino1"));
		assertFalse(anonymous.executeConsoleCommand("show server", "domino1"));
		assertNull(anonymous.listProcesses("domino1"));
		anonymous.disconnect();

		DefaultJediClient guest = client("guest", "admin");
		assertTrue(guest.login());
		assertEquals(JediObjectManipulator.CONTROL_LEVEL, guest.getAccessLevel());
		// Without rights the guest sees no partition at all, not even domino1.
		assertTrue("no partition shown", guest.listDominos().isEmpty());
		assertFalse(guest.startDomino("domino1"));
		assertFalse(guest.stopAll());
		assertFalse(guest.reloadConfig());
		assertFalse(guest.reloadFullConfig());
		assertFalse(guest.shutdownJedi());
		assertFalse(guest.restartJedi());
		assertFalse(guest.updateCode());
		assertNull(guest.diskSpace());
		// Port 1 is never reached, because the call must be refused before any connection is made.
		assertFalse(guest.enableConsole("domino1", "127.0.0.1", 1));
		assertFalse("downloads need the admin right", guest.downloadFile(new File(daemon.dir, "users.cfg"), new File(daemon.dir, "guest-copy"), null, null, null));
		assertNull("log browsing needs right 16", guest.listConsoleLogFiles("domino1"));
		assertNull("creating a partition needs right 32", guest.doDominoEasySetup2(new DominoEasySetup()));
		assertFalse(guest.doDominoAdvancedSetup(new DominoAdvancedSetup()));
		guest.disconnect();
	}
}
