/*
 * Starts one TLS-enabled TestDaemon for the whole class, feeding the key store passwords through a
 * replaced System.in. It then reaches the daemon's TLS text and object ports with clients built
 * from the sample stores. Most tests install a socket factory globally with
 * SocketFactory.setSocketFactory before creating a DefaultJediClient, so the factory has to be set
 * before each connect. Answer fixes the client trust manager's reply and counts its questions.
 * That lets each test tell whether the trust store alone decided and whether an accepted
 * certificate was kept in the factory, on disk or nowhere.
 */
package com.Elbero.jdi.security.ssl;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.Elbero.jdi.client.ConnectionInfo;
import com.Elbero.jdi.client.DefaultJediClient;
import com.Elbero.jdi.client.SSLJediTextClient;
import com.Elbero.jdi.security.JediSSLSocketFactory;
import com.Elbero.jdi.server.TestDaemon;
import com.Elbero.joes2.SocketFactory;

/**
 * The daemon with ssl.enable=true (key store passwords typed on stdin, not saved), its TLS text
 * port through SSLJediTextClient and its TLS object port through DefaultJediClient, with the
 * sample's key store and trust store; the client trust manager's answers.
 */
public class TLSSessionsTest {
	private static TestDaemon daemon;
	/**
	 * KS and TS are relative paths, so the tests must run with the project root as working
	 * directory; PW opens both stores and their keys.
	 */
	private static final String KS = "conf/keys/keystore", TS = "conf/keys/truststore", PW = "jedipass";

	/** A Confirmation that gives a fixed answer and counts the questions. */
	static class Answer implements Confirmation {
		int answer, asked;
		Answer(int answer) { this.answer = answer; }
		public int actionConfirmed(Object cert) { asked++; return answer; }
	}

	@BeforeClass
	public static void startDaemon() throws Exception {
		daemon = new TestDaemon("tls", 11);
		daemon.set("ssl.enable", "true");
		daemon.set("passwords.save", "false");
		File ssl = new File(daemon.dir, "ssl.cfg");
		Files.write(ssl.toPath(), ("ssl.keystore=" + KS + "\nssl.keystore.cert.alias=jedi\nssl.truststore=" + TS + "\n").getBytes());
		InputStream in = System.in;
		// Three password lines are supplied, and the finally restores the original stream even
		// when start throws.
		System.setIn(new ByteArrayInputStream((PW + "\n" + PW + "\n" + PW + "\n").getBytes()));
		try {
			daemon.start(false);
		} finally {
			System.setIn(in);
		}
	}

	@AfterClass
	public static void stopDaemon() throws Exception {
		daemon.stop();
	}

	@Test
	public void passwordsTypedOnStdinAreNotSaved() throws Exception {
		String ssl = new String(Files.readAllBytes(new File(daemon.dir, "ssl.cfg").toPath()));
		// The file must still name the key store but contain no pass text, so nothing typed on
		// stdin was written back to it.
		assertTrue(ssl, ssl.contains("ssl.keystore=") && !ssl.contains("pass"));
	}

	/**
	 * The TLS text client as its user runs it: start a partition, then kill all. (A kill ends every
	 * partition process of the OS user, as the daemon does.)
	 */
	@Test
	public void textSessionStartsAndKills() throws Exception {
		assertEquals("Domino server started.", textClient("start", "domino1"));
		int status = 0;
		// Polls up to 60 times at 500 ms, about 30 seconds, and stops as soon as the status is 2
		// or more.
		for (int i = 0; i < 60 && (status = daemon.controller("domino1").getDominoConfig().getStatus()) < 2; i++)
			Thread.sleep(500); // STOPPED (0, 1) until the start has run; then 6, 7 or 2
		assertTrue("started: " + status, status == 2 || status > 5);
		assertEquals("Domino servers murdered.", textClient("killall"));
		assertTrue("killall kills the partition", daemon.waitStatus("domino1", 1, 30));
	}

	@Test
	public void objectSessionWithTheSampleStores() throws Exception {
		Answer never = new Answer(Confirmation.DECLINE);
		DefaultJediClient c = objectClient(factory(TS, never));
		assertTrue(c.login());
		assertTrue(c.listDominos().containsKey("domino1"));
		c.logout();
		c.disconnect();
		// Zero questions means the sample trust store alone accepted the daemon's certificate, so
		// the confirmation was never consulted.
		assertEquals("the sample's trust store trusts the daemon", 0, never.asked);
	}

	@Test
	public void acceptAndSaveTrustsTheNextConnection() throws Exception {
		File ts = new File(daemon.dir, "client-save.ts");
		Answer accept = new Answer(Confirmation.ACCEPT);
		assertTrue(objectClient(factory(ts.getPath(), accept)).login());
		assertEquals(1, accept.asked);
		KeyStore saved = KeyStore.getInstance("JKS");
		saved.load(Files.newInputStream(ts.toPath()), PW.toCharArray());
		// The accepted certificate is stored under an alias built from the scheme, host and object
		// port with a (0) suffix, in the file the factory was given.
		assertTrue(saved.isCertificateEntry("jedi://127.0.0.1:" + daemon.sslJoesPort + "(0)"));
		Answer decline = new Answer(Confirmation.DECLINE);
		assertTrue(objectClient(factory(ts.getPath(), decline)).login());
		// decline would refuse, yet the login succeeds and nothing is asked, so the entry saved by
		// the previous factory is what trusts the daemon.
		assertEquals(0, decline.asked);
	}

	@Test
	public void acceptOnceDoesNotStore() throws Exception {
		File ts = new File(daemon.dir, "client-once.ts");
		Answer once = new Answer(Confirmation.ACCEPT_ONCE);
		JediSSLClientSocketFactory f = factory(ts.getPath(), once);
		assertTrue(objectClient(f).login());
		assertTrue(objectClient(f).login());
		// ACCEPT_ONCE is remembered neither in the factory nor on disk: the same factory asks
		// again, and no trust store file is created.
		assertEquals("asked at each connection", 2, once.asked);
		assertFalse(ts.exists());
	}

	@Test
	public void declinedServerIsRefused() throws Exception {
		Answer decline = new Answer(Confirmation.DECLINE);
		DefaultJediClient c = new DefaultJediClient(new ConnectionInfo("127.0.0.1", daemon.sslJoesPort, -1, "admin", "admin", true));
		SocketFactory.setSocketFactory(factory(new File(daemon.dir, "client-no.ts").getPath(), decline));
		// With DECLINE the connection fails after exactly one question.
		assertFalse(c.connect());
		assertEquals(1, decline.asked);

		File none = new File(daemon.dir, "client-default.ts");
		// No setConfirmation is called here, so the factory's default answer applies; it refuses
		// and writes no trust store.
		SocketFactory.setSocketFactory(new JediSSLClientSocketFactory(KS, PW, PW, none.getPath(), PW));
		c = new DefaultJediClient(new ConnectionInfo("127.0.0.1", daemon.sslJoesPort, -1, "admin", "admin", true));
		assertFalse("the default confirmation refuses", c.connect());
		assertFalse(none.exists());
	}

	@Test
	public void hostnameVerifierWantsTheCertificatesName() throws Exception {
		SSLSocket s = (SSLSocket) factory(TS, new Answer(Confirmation.DECLINE)).createSocket("127.0.0.1", daemon.sslTextPort);
		s.startHandshake();
		SSLClientHostnameVerifier v = new SSLClientHostnameVerifier();
		// The handshake has to complete before the session carries the peer certificate; localhost
		// matches the certificate's name while another host does not, although the socket reached
		// 127.0.0.1.
		assertTrue(v.verify("localhost", s.getSession()));
		assertFalse(v.verify("impostor.example", s.getSession()));
		s.close();
	}

	@Test
	public void streamsOnlyAsksOnceAfterAcceptAndRefusesOnDecline() throws Exception {
		byte[] ks = Files.readAllBytes(new File(KS).toPath());
		Answer accept = new Answer(Confirmation.ACCEPT);
		// The streams-only factory takes the key store as bytes and a null trust store; an ACCEPT
		// is kept by this instance, so the second login with the same f asks nothing.
		JediSSLClientSocketFactoryStreamsOnly f = new JediSSLClientSocketFactoryStreamsOnly(ks, PW, PW, null, PW);
		f.setConfirmation(accept);
		assertTrue(objectClient(f).login());
		assertTrue(objectClient(f).login());
		assertEquals(1, accept.asked);
		Answer decline = new Answer(Confirmation.DECLINE);
		f = new JediSSLClientSocketFactoryStreamsOnly(ks, PW, PW, null, PW);
		f.setConfirmation(decline);
		SocketFactory.setSocketFactory(f);
		// A fresh factory has accepted nothing yet, so DECLINE is asked once and the connect
		// fails.
		assertFalse(new DefaultJediClient(new ConnectionInfo("127.0.0.1", daemon.sslJoesPort, -1, "admin", "admin", true)).connect());
		assertEquals(1, decline.asked);
	}

	/** A client whose key the daemon does not trust, and which does not trust the daemon, gets nowhere. */
	@Test
	public void strangerIsRefused() throws Exception {
		File ks = new File(daemon.dir, "stranger.ks");
		TestDaemon.sh("keytool -genkeypair -keyalg RSA -keysize 2048 -alias stranger -dname CN=stranger -validity 2"
				+ " -keystore " + ks + " -storetype JKS -storepass " + PW + " -keypass " + PW);
		assertTrue(ks.exists());
		String trust = System.getProperty("javax.net.ssl.trustStore");
		// The JVM-wide default trust store is pointed at the stranger's own store for the text
		// client, and the finally puts the previous value back.
		System.setProperty("javax.net.ssl.trustStore", ks.getPath());
		try {
			SocketFactory.setSocketFactory(new JediSSLSocketFactory(ks.getPath(), PW));
			SSLJediTextClient t = new SSLJediTextClient(new ConnectionInfo("127.0.0.1", daemon.sslTextPort, "admin", "admin"));
			assertFalse(t.connect());
		} finally {
			System.setProperty("javax.net.ssl.trustStore", trust);
		}
		// The object client fails too: ACCEPT_ONCE makes the client trust the daemon, but the
		// daemon does not trust the stranger's key, so connect or login must fail.
		JediSSLClientSocketFactory f = new JediSSLClientSocketFactory(ks.getPath(), PW, PW, new File(daemon.dir, "stranger.ts").getPath(), PW);
		f.setConfirmation(new Answer(Confirmation.ACCEPT_ONCE));
		SocketFactory.setSocketFactory(f);
		DefaultJediClient c = new DefaultJediClient(new ConnectionInfo("127.0.0.1", daemon.sslJoesPort, -1, "admin", "admin", true));
		assertFalse(c.connect() && c.login());
	}

	private static JediSSLClientSocketFactory factory(String truststore, Confirmation confirmation) {
		JediSSLClientSocketFactory f = new JediSSLClientSocketFactory(KS, PW, PW, truststore, PW);
		f.setConfirmation(confirmation);
		return f;
	}

	private static DefaultJediClient objectClient(SocketFactory f) {
		SocketFactory.setSocketFactory(f);
		DefaultJediClient c = new DefaultJediClient(new ConnectionInfo("127.0.0.1", daemon.sslJoesPort, -1, "admin", "admin", true));
		// Asserting the connect here makes a failed handshake show at this point rather than at
		// the later login.
		assertTrue("TLS connection to the object port", c.connect());
		return c;
	}

	/** Runs SSLJediTextClient's main with the sample's stores and returns its first output line. */
	private static String textClient(String... command) throws Exception {
		// The child JVM gets host, port, user, password, both stores and the shared password, then
		// the command words; target/classes comes first on the class path.
		String[] args = {"java", "-cp", "target/classes" + File.pathSeparator + System.getProperty("java.class.path"),
				SSLJediTextClient.class.getName(), "127.0.0.1", "" + daemon.sslTextPort, "admin", "admin", KS, TS, PW};
		String[] all = new String[args.length + command.length];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(command, 0, all, args.length, command.length);
		Process p = new ProcessBuilder(all).redirectErrorStream(true).start();
		try {
			assertTrue("the client ends", p.waitFor(30, TimeUnit.SECONDS));
			// Only the first line of the merged stdout and stderr is returned; the forced destroy
			// in finally ends the child when the wait timed out.
			return new String(p.getInputStream().readAllBytes()).trim().split("\n")[0];
		} finally {
			p.destroyForcibly();
		}
	}
}
