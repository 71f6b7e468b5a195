/*
 * Runs the EmailSender agent through AgentHost on an in-memory database built from the mail()
 * items. The first test starts relay(), a GreenMail SMTP server made to accept the agent's
 * envelope lines, and checks the two delivered messages and the report document left behind. The
 * second runs in browser mode with nothing listening and checks that the document is marked dead
 * and that its URL is printed.
 */
package com.Elbero.util.smtp;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.mail.internet.MimeMessage;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.View;

import org.junit.Test;

import agenthost.AgentHost;

import com.icegreen.greenmail.Managers;
import com.icegreen.greenmail.server.AbstractServer;
import com.icegreen.greenmail.server.ProtocolHandler;
import com.icegreen.greenmail.smtp.SmtpConnection;
import com.icegreen.greenmail.smtp.SmtpHandler;
import com.icegreen.greenmail.smtp.SmtpManager;
import com.icegreen.greenmail.smtp.SmtpServer;
import com.icegreen.greenmail.smtp.SmtpState;
import com.icegreen.greenmail.smtp.commands.SmtpCommand;
import com.icegreen.greenmail.smtp.commands.SmtpCommandRegistry;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class EmailSenderTest {

	private static final String SERVER = "CN=127.0.0.1/O=Jedi";

	private static Properties mail() {
		Properties items = new Properties();
		items.put("From", "alice@example.com");
		// Two recipients in one comma-separated value; the first test expects one received message
		// for each.
		items.put("SendTo", "bob@example.com,carol@example.com");
		items.put("Subject", "Partition ready");
		items.put("Body", "Your server is up");
		return items;
	}

	/**
	 * GreenMail on 127.0.0.1:25 playing a Domino relay: SMTPClient writes the envelope for one
	 * ("mail from: a@x", "rcpt to: \"b@y\""), which stock GreenMail refuses (it wants &lt;a@x&gt;).
	 */
	private static GreenMail relay() {
		GreenMail gm = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP)) {
			protected Map<String, AbstractServer> createServices(ServerSetup[] config, final Managers managers) {
				Map<String, AbstractServer> services = new HashMap<String, AbstractServer>();
				services.put(ServerSetup.PROTOCOL_SMTP, new SmtpServer(config[0], managers) {
					protected ProtocolHandler createProtocolHandler(Socket socket) {
						return new SmtpHandler(new SmtpCommandRegistry() {
							public SmtpCommand getCommand(String name) {
								// An unknown command stays null, as the stock registry gives it;
								// every known one is wrapped so that its line is rewritten first.
								final SmtpCommand cmd = super.getCommand(name);
								if (cmd == null) return null;
								return new SmtpCommand() {
									public void execute(SmtpConnection c, SmtpState s, SmtpManager m, String line) throws IOException {
										// Case-insensitive, with the address optionally quoted but
										// holding no <, > or quote: "mail from: a@x" becomes "mail
										// from:<a@x>", and "rcpt to: "b@y"" becomes "rcpt
										// to:<b@y>". A line already using <a@x> does not match and
										// passes unchanged.
										cmd.execute(c, s, m, line.replaceFirst("(?i)^(mail from|rcpt to): *\"?([^\"<>]+)\"?$", "$1:<$2>"));
									}
								};
							}
						}, managers.getSmtpManager(), socket);
					}
				});
				return services;
			}
		};
		gm.start();
		return gm;
	}

	@Test
	public void sendsEveryMailDocumentAndFilesAReport() throws Exception {
		GreenMail gm = relay();
		try {
			// false makes the mail document the parameter document; the agent's output is thrown
			// away.
			Database db = AgentHost.run(new EmailSender(), SERVER, false, mail(), new PrintWriter(new StringWriter()));
			MimeMessage[] got = gm.getReceivedMessages();
			assertEquals(2, got.length);
			assertEquals("Partition ready", got[0].getSubject());
			assertEquals("alice@example.com", got[0].getFrom()[0].toString());
			assertEquals("Your server is up", GreenMailUtil.getBody(got[0]).trim());
			assertEquals(2, gm.getReceivedMessagesForDomain("example.com").length);

			View all = db.getView("All");
			Document report = all.getFirstDocument();
			// The mail document had the lowest note ID; once it is removed, the report is the only
			// document the view walks.
			assertNull("the sent document is removed", all.getNextDocument(report));
			assertEquals("Mail Sender Report Form", report.getItemValueString("Form"));
			assertEquals("none", report.getItemValueString("Exceptions"));
			assertTrue(report.getItemValueString("ReportText").contains("Email sent. Document removed."));
		} finally {
			// Stopped in finally so that port 25 is free and silent again, which the relay-down
			// test needs.
			gm.stop();
		}
	}

	@Test
	public void browserRunWithRelayDownKeepsTheDocumentDeadAndPrintsItsUrl() throws Exception {
		StringWriter page = new StringWriter();
		Database db = AgentHost.run(new EmailSender(), SERVER, true, mail(), new PrintWriter(page));
		Document doc = db.getView("All").getFirstDocument();
		assertEquals("DEAD", doc.getItemValueString("RoutingState"));
		assertEquals("Relay host could not be contacted", doc.getItemValueString("DeadFailuireReason"));
		// The printed path is AgentHost's database file name jedi.nsf, then UNID and the
		// document's universal ID, in square brackets.
		assertEquals("[/jedi.nsf/UNID/" + doc.getUniversalID() + "]", page.toString().trim());
	}
}
