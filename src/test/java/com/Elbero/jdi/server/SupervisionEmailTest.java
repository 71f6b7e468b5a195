/*
 * Sends the daemon's test mail once over the text port and once over the object port, and checks
 * that both reach a local GreenMail SMTP server. Watch.mailOn configures mail before the daemon
 * starts, and tearDown stops the daemon and the SMTP server after the test, even when it fails.
 */
package com.Elbero.jdi.server;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

import com.Elbero.jdi.client.ConnectionInfo;
import com.Elbero.jdi.client.DefaultJediClient;
import com.icegreen.greenmail.util.GreenMail;

/** The test mail through javax.mail to email.relay: Gtestemail (text protocol) and testEmail (object protocol). */
public class SupervisionEmailTest {
	private TestDaemon daemon;
	private GreenMail smtp;

	@After
	public void tearDown() throws Exception {
		Watch.stop(daemon);
		if (smtp != null)
			smtp.stop();
	}

	@Test
	public void testMailByTextAndObjectProtocol() throws Exception {
		daemon = new TestDaemon("email", 9);
		Watch.mailOn(daemon);
		smtp = Watch.smtp();
		daemon.start(false);

		Socket s = new Socket("127.0.0.1", daemon.textPort);
		s.setSoTimeout(20000);
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
		OutputStream out = s.getOutputStream();
		// Login and test command are sent in one write; answers are read line by line until the
		// 799 reply.
		out.write("Glogin admin admin\nGtestemail\n".getBytes());
		String line;
		// Skips every earlier reply; if the stream ends first, line is null and the next assertion
		// fails.
		while ((line = in.readLine()) != null && !line.startsWith("799"))
			;
		assertEquals("799 - Email test notification sent.", line);
		s.close();
		assertNotNull(Watch.mail(smtp, "Jedi Email Notification Test", 20));

		DefaultJediClient client = new DefaultJediClient(new ConnectionInfo("127.0.0.1", daemon.joesPort, -1, "admin", "admin", false));
		client.setTimeout(30000);
		assertTrue(client.connect());
		assertTrue(client.login());
		assertTrue(client.testEmail());
		// Two mails in total: the text-protocol one already received, plus this one.
		assertTrue(Watch.until(20, () -> Watch.count(smtp, "Jedi Email Notification Test") == 2));
		client.disconnect();
		// Index 1 is the second mail received, the one sent through the object protocol.
		jakarta.mail.internet.MimeMessage m = smtp.getReceivedMessages()[1];
		assertEquals("jedi@localhost", m.getFrom()[0].toString());
		assertEquals("Notification test message body", Watch.text(m));
	}
}
