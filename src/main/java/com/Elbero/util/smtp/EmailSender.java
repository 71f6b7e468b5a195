/*
 * Runs as a Domino agent that sends queued mail documents over SMTP. NotesMain takes the relay
 * host from the server name and notes the context document. It then walks the database's "All"
 * view through processDatabase, which hands each valid document to sendMail. Documents that are
 * sent, or that are malformed, are deleted. A failed send marks the document DEAD with a reason.
 * All log text collects in report_str, and full_integrity records any caught exception; both go
 * into a report document saved at the end of the run.
 */
package com.Elbero.util.smtp;

import java.io.PrintWriter;
import java.util.StringTokenizer;

import lotus.domino.Agent;
import lotus.domino.AgentBase;
import lotus.domino.AgentContext;
import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.RichTextItem;
import lotus.domino.Session;
import lotus.domino.View;

public class EmailSender extends AgentBase {

	private String report_str = "";

	/**
	 * Only "\n", used both to end log lines and as the tokenizer delimiter when the report is
	 * written.
	 */
	public static final String crlf = "\n";

	/**
	 * Set to false by any caught exception and written to the report as "Exceptions".
	 */
	private boolean full_integrity = true;

	private String relay = "localhost";

	/**
	 * The SessionID item set here is what processDatabase uses on later runs to keep report
	 * documents rather than delete them. StringTokenizer drops empty tokens, so blank log lines
	 * collapse in the rich text.
	 */
	protected void agentInsertRuntimeReport(Database db, String form, String type, String text) {
		try {
			Document doc = db.createDocument();
			doc.replaceItemValue("Form", form);
			doc.replaceItemValue("SessionID", "0");
			doc.replaceItemValue("ReportType", type);
			String exceptions = "none";
			if (!full_integrity) exceptions = "one or more exceptions";
			doc.replaceItemValue("Exceptions", exceptions);
			RichTextItem rti = doc.createRichTextItem("ReportText");
			rti.addNewLine();
			StringTokenizer stok = new StringTokenizer(text, crlf, false);
			String temp_str = null;
			while (stok.hasMoreElements()) {
				temp_str = (String) stok.nextElement();
				rti.appendText(temp_str);
				rti.addNewLine();
			}
			doc.save();
			doc.recycle();
			doc = null;
		} catch (NotesException e) {
			agentLogMsg("" + e.id + "-" + e.text, true, true);
			full_integrity = false;
		} catch (Exception e) {
			agentLogMsg(e.getMessage(), true, true);
			full_integrity = false;
		}
		return;
	}

	protected void agentLogMsg(String msg) {
		agentLogMsg(msg, true, false);
	}

	/**
	 * With both newline and to_screen, crlf is appended twice, leaving a blank line in the report
	 * after on-screen messages.
	 */
	protected void agentLogMsg(String msg, boolean newline, boolean to_screen) {
		try {
			report_str += msg;
			if (newline) report_str += crlf;
			if (to_screen) {
				if (newline) {
					report_str += crlf;
					System.out.println(msg);
				} else {
					System.out.print(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			full_integrity = false;
		}
	}

	public void NotesMain() {
		try {
			System.out.println("Running Mail Sender Domino Agent...");
			PrintWriter weboutput = null;
			Document doc = null;
			Session session = getSession();
			AgentContext agent_context = session.getAgentContext();
			Database db = agent_context.getCurrentDatabase();
			Agent agent = agent_context.getCurrentAgent();
			// Derive the relay host from the server name
			try {
				relay = session.getServerName();
				// "CN=mail1/O=Org" becomes "mail1/O=Org", then "mail1". Each assignment is kept
				// even if a later step throws, so a name with no "/" keeps the first cut.
				relay = relay.substring(relay.indexOf("=") + 1);
				relay = relay.substring(0, relay.indexOf("/"));

			} catch (Exception e) {
				//Covering this part in try/catch, in case servername cannot be retrieved
			}
			System.out.println("Using relay:" + relay);
			boolean on_web = true;
			String doc_unid = null;
			String paramid = agent.getParameterDocID();
			// A parameter document ID means the agent was started from Notes with a document;
			// without one it is treated as a browser request.
			if (paramid != null && paramid.trim().length() > 0) on_web = false;
			// doc was set to null above, so this block always runs.
			if (doc == null) {
				if (on_web) {
					agentLogMsg("Mode: BROWSER", true, false);
					doc = agent_context.getDocumentContext();
					weboutput = this.getAgentOutput();
				} else {
					agentLogMsg("Mode: NOTES", true, false);
					doc = db.getDocumentByID(paramid);
				}
				if (doc != null) doc_unid = doc.getUniversalID();
			}
			// The whole view is processed whatever the context document is.
			processDatabase(db);
			System.out.println(report_str);
			agentInsertRuntimeReport(db, "Mail Sender Report Form", "MailSender", report_str);
			if (doc_unid != null && on_web) {
				// Printing a bracketed path makes Domino redirect the browser, here to the context
				// document.
				weboutput.println("[/" + db.getFilePath() + "/UNID/" + doc_unid + "]");
			}
			session.recycle();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * The next document is fetched before the current one is removed or recycled, because
	 * navigation from a removed document cannot continue.
	 */
	public void processDatabase(Database db) {
		try {
			View def = db.getView("All");
			Document email = def.getFirstDocument();
			while (email != null) {
				if (!validateDocument(email)) {
					// Documents lacking SessionID are deleted; report documents carry SessionID
					// and are skipped.
					if (email.hasItem("SessionID")==false){
						Document temp = email;
						email = def.getNextDocument(email);
						agentLogMsg(temp.getUniversalID() + ": " + "Document is not an email document. Document removed.");
						temp.remove(true);
						temp.recycle();
						continue;
					}
					// Runtime report documents are kept and skipped
					email = def.getNextDocument(email);
					continue;
				}
				Document temp = email;
				email = def.getNextDocument(email);
				String unid = temp.getUniversalID();
				if (!sendMail(temp)) {
					agentLogMsg(unid + ": " + "Unable to send message.");
				}
				temp.recycle();
			}
		} catch (NotesException e) {
			full_integrity = false;
			agentLogMsg("processDatabase(): " + "UNEXPECTED NotesException:" + e.getMessage());
		}
	}

	/**
	 * Builds an EmailMessage from the document's items, sends it through the relay on port 25, and
	 * returns true only when it was sent and the document deleted.
	 */
	public boolean sendMail(Document doc) {
		try {
			agentLogMsg("Starting method: sendMail()", true, true);
			EmailMessage email = new EmailMessage();
			if(doc.hasItem("From")){
				String from = doc.getItemValueString("From");
				if (from != null) email.setFrom(from);
			}
			// Checked after From, so Principal wins when both items exist.
			if(doc.hasItem("Principal")){
				String from = doc.getItemValueString("Principal");
				if (from != null) email.setFrom(from);
			}

			email.setTo(doc.getItemValueString("SendTo"));
			if (doc.hasItem("Subject")) {
				if (doc.getItemValueString("Subject") != null) email.setSubject(doc.getItemValueString("Subject"));
			}
			if (doc.hasItem("CopyTo")) {
				if (doc.getItemValueString("CopyTo") != null) email.setCc(doc.getItemValueString("CopyTo"));
			}
			if (doc.hasItem("BlindCopyTo")) {
				if (doc.getItemValueString("BlindCopyTo") != null) email.setBcc(doc.getItemValueString("BlindCopyTo"));
			}
			if (doc.hasItem("ReplyTo")) {
				if (doc.getItemValueString("ReplyTo") != null) email.setReplyTo(doc.getItemValueString("ReplyTo"));
			}
			if (doc.hasItem("Body")) {
				if (doc.getItemValueString("Body") != null) email.setBody(doc.getItemValueString("Body"));
			}
			if (doc.hasItem("FullName")) {
				if (doc.getItemValueString("FullName") != null) email.setFullName(doc.getItemValueString("FullName"));
			}
			agentLogMsg("Instantiating SMTPClient");
			SMTPClient smtp = new SMTPClient(relay, 25);
			agentLogMsg("Calling smtp.sendMessage");
			int result = smtp.sendMessage(email);
			agentLogMsg("result: " + result);
			// Any result other than 0 is a failure. The first failure marks the document DEAD with
			// a reason and saves it; a later failure on a DEAD document only logs and returns
			// false.
			if (result != 0) {
				if (doc.hasItem("RoutingState") && doc.getItemValueString("RoutingState") != null
						&& doc.getItemValueString("RoutingState").equals("DEAD")) {
					agentLogMsg(doc.getUniversalID() + ": " + "Failed to deliver email. Document removed.");
					return false;
				}
				setDocItemStringValue(doc, "RoutingState", "DEAD");
				String failuire_reason = "unknown";
				// Codes 10 to 15 and 550 have their own text; any other nonzero code, e.g. 500, is
				// recorded as "Malformed message.".
				switch (result) {
					case 10:
						failuire_reason = "Relay host not ready.";
						break;
					case 11:
						failuire_reason = "Relay host not found";
						break;
					case 12:
						failuire_reason = "Relay host could not be contacted";
						break;
					case 13:
						failuire_reason = "Connection timeout";
						break;
					case 14:
						failuire_reason = "Unknown.";
						break;
					case 15:
						failuire_reason = "Internal error.";
						break;
					case 550:
						failuire_reason = "Relaying denied";
						break;
					default:
						failuire_reason = "Malformed message.";
				}
				setDocItemStringValue(doc, "DeadFailuireReason", failuire_reason);
				doc.save();
				return false;
			}
			// If we reach this point the mail has been send successfully
			agentLogMsg(doc.getUniversalID() + ": Email sent. Document removed.");
			doc.remove(true);
			return true;
		} catch (NotesException e) {
			full_integrity = false;
			agentLogMsg("sendMail(): " + "UNEXPECTED NotesException:" + e.getMessage());
		} catch (FieldFormatException e) {
			full_integrity = false;
			try {
				doc.remove(true);
				agentLogMsg(doc.getUniversalID() + ": Malformed email message.");
			} catch (NotesException e1) {}
		}
		return false;
	}

	/**
	 * Replaces an existing item or appends a new one, so the item ends up holding the given string
	 * either way.
	 */
	public void setDocItemStringValue(Document doc, String item, String value) throws NotesException {
		if (doc.hasItem(item)) {
			doc.replaceItemValue(item, value);
		} else {
			doc.appendItemValue(item, value);
		}
	}

	/**
	 * Requires a From or Principal item plus a SendTo item, and their string values must be
	 * non-null.
	 */
	public boolean validateDocument(Document doc) throws NotesException {
		if (!doc.hasItem("From")&&!doc.hasItem("Principal")) return false;
		if (!doc.hasItem("SendTo")) return false;
		if (doc.getItemValueString("From")==null && doc.getItemValueString("Principal")==null) return false;
		if (doc.getItemValueString("SendTo")==null) return false;
		return true;
	}
}
