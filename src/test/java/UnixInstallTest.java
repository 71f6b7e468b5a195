import static org.junit.Assert.*;

import com.Elbero.jdi.client.ConnectionInfo;
import com.Elbero.jdi.config.XMLDominoConfigurator;
import com.Elbero.jdi.server.TestDaemon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Properties;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.After;
import org.junit.Test;

/**
 * The upgrade of an old install (etc/ = the sample conf/ with a domino.cfg instead of partitions.xml) whose
 * daemon, a TestDaemon, answers on UnixInstall's fixed text port 1910: the test needs 1910, 1911, 1710 and
 * 1711 free (as in CI, which runs the tests one by one). The archive's bin/jedi is a harmless script that
 * only leaves a file, so no second daemon is started.
 */
public class UnixInstallTest {
	private TestDaemon daemon;
	private File dir;
	private boolean exited;

	@After
	public void tearDown() throws Exception {
		System.setSecurityManager(null);
		if (daemon != null && !exited)
			daemon.stop();
		if (dir != null)
			TestDaemon.sh("rm -rf " + dir);
	}

	@Test(timeout = 120000)
	public void upgradesAnOldInstallAndLinksItsPath() throws Exception {
		daemon = new TestDaemon("install", 13);
		daemon.set("server.text.port", "1910");
		daemon.start(false);
		// Gqshutdown ends the daemon's JVM with System.exit(0), here the test's JVM: the exit is refused and
		// the daemon's servers are stopped instead, as the exit would close them (no partition runs).
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				exited = true;
				daemon.jedi.getDominoManager().shutdown(0);
				throw new SecurityException("exit " + status + " refused in the test");
			}
		});

		dir = Files.createTempDirectory("unixinstall").toFile();
		File old = new File(dir, "jedi"), dest = new File(dir, "jedi-2.8.0"), etc = new File(dir, "jedi-2.7.0/etc");
		TestDaemon.sh("mkdir " + etc.getParent() + " && cp -r conf " + etc + " && rm " + etc + "/partitions.xml && ln -s jedi-2.7.0 " + old);
		Files.write(new File(etc, "jdi.cfg").toPath(), "cfg.dir=etc\ncfg.partitions=domino.cfg\nold.setting=kept\n".getBytes());
		Files.write(new File(etc, "domino.cfg").toPath(),
				"domino1=1,4,127.0.0.113,domino1.local,jedinotes,/opt/lotus/bin/server,/home/jedinotes/data,secret,/opt/lotus,DEDICATED,6\n".getBytes());

		File archive = new File(dir, "jedi.jar");
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(archive));
		String[][] entries = {{"UnixInstall.class", "x"}, {"com/Elbero/X.class", "x"},
				{"jedi-2.8.0/bin/jedi", "#!/bin/sh\ntouch \"$(dirname \"$0\")/../started\"\n"},
				{"jedi-2.8.0/etc/hosts", "127.0.0.1 localhost\n"}, {"jedi-2.8.0/etc/email.cfg", "email.relay=archive\n"}};
		for (String[] e : entries) {
			jar.putNextEntry(new ZipEntry(e[0]));
			jar.write(e[1].getBytes());
		}
		jar.close();

		assertTrue(UnixInstall.install(archive.getPath(), dest.getPath(), old.getPath(), new ConnectionInfo("localhost", 1910, "admin", "admin")));

		assertTrue(daemon.log().contains("quick shutdown request from user admin"));
		try {
			new Socket("127.0.0.1", 1910).close();
			fail("the old daemon still listens on 1910");
		} catch (ConnectException expected) {
		}
		assertTrue(Files.isSymbolicLink(old.toPath()));
		assertEquals(dest.toPath().toRealPath(), old.toPath().toRealPath());
		assertTrue("bin/jedi made executable and started", new File(dest, "started").exists());
		assertFalse(new File(dir, "com").exists());

		Properties cfg = new Properties();
		cfg.load(new FileInputStream(new File(dest, "etc/jdi.cfg")));
		assertEquals("2.0", cfg.getProperty("cfg.version"));
		assertEquals("partitions.xml", cfg.getProperty("cfg.partitions"));
		assertEquals("kept", cfg.getProperty("old.setting"));
		assertTrue(new XMLDominoConfigurator(dest + "/etc/partitions.xml").loadConfig().containsKey("domino1"));
		for (String f : new String[] {"users.cfg", "acl.cfg", "email.cfg", "keys/keystore"})
			assertArrayEquals(f, read(new File(etc, f)), read(new File(dest, "etc/" + f)));
		assertEquals("127.0.0.1 localhost\n", new String(read(new File(dest, "etc/hosts"))));
	}

	@Test
	public void unpacksIntoADestinationOfAnotherName() throws Exception {
		dir = Files.createTempDirectory("unixinstall").toFile();
		File archive = new File(dir, "jedi.jar");
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(archive));
		jar.putNextEntry(new ZipEntry("jedi-2.8.0/bin/jedi"));
		jar.write("#!/bin/sh\n".getBytes());
		jar.close();
		UnixInstall.unpack(archive, new File(dir, "jedi-new"));
		assertTrue(new File(dir, "jedi-new/bin/jedi").exists());
		assertFalse(new File(dir, "jedi-2.8.0").exists());
	}

	private static byte[] read(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}
}
