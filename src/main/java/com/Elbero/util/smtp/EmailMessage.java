/*
 * Builds a plain-text mail message and renders it as header lines plus body. Address fields are
 * split on commas into Vectors, and header values have CR and LF replaced by spaces. Body lines
 * made of a lone dot are padded with a space. toString assembles the final text and returns null
 * unless a sender and at least one To address are present. The status byte and the Domino relay
 * flag are only stored and returned here.
 */
package com.Elbero.util.smtp;

import java.util.StringTokenizer;
import java.util.Vector;

public class EmailMessage {

	/**
	 * Status codes for setStatus/getStatus: zero and above for pending or sent, negative for
	 * failures; nothing in this class assigns them.
	 */
	public static final byte STATUS_PENDING = 0;

	public static final byte STATUS_SENT = 1;

	public static final byte STATUS_NETWORK_ERROR = -1;

	public static final byte STATUS_RELAYING_DENIED = -2;

	public static final byte STATUS_SMTP_RELAY_HOST_ERROR = -3;

	public static final byte STATUS_UNKNOWN_ERROR = -100;

	/**
	 * CRLF ends every header line, and one more CRLF separates the headers from the body in
	 * toString.
	 */
	public static final String NEWLINE = "\r\n";

	public static final String RETURN_PATH = "Return-Path: ";

	public static final String REPLY_TO = "Reply-To: ";

	public static final String FROM = "From: ";

	public static final String SUBJECT = "Subject: ";

	public static final String TO = "To: ";

	public static final String CC = "CC: ";

	public static final String BODYSEP = NEWLINE;

	private String from = null;

	/**
	 * Each address list holds one string per comma-separated token and stays null until its setter
	 * runs.
	 */
	private Vector to = null;

	private Vector cc = null;

	private Vector bcc = null;

	private Vector replyTo = null;

	private String body = null;

	/**
	 * Starts at 0, which equals STATUS_PENDING.
	 */
	private byte status = 0;

	private String subject = null;

	private boolean dominoRelay = true;

	private String fullName = null;

	public EmailMessage() {}

	/**
	 * from must be non-null because setFrom calls replace on it; a null to raises
	 * FieldFormatException.
	 */
	public EmailMessage(String from, String to, String message) throws FieldFormatException {
		setFrom(from);
		setTo(to);
		setBody(message);
	}

	public EmailMessage(String from, String to, String message, String cc) throws FieldFormatException {
		setFrom(from);
		setTo(to);
		setBody(message);
		setCc(cc);
	}

	public EmailMessage(String from, String to, String message, String cc, String bcc) throws FieldFormatException {
		setFrom(from);
		setTo(to);
		setBody(message);
		setCc(cc);
		setBcc(bcc);
	}

	/**
	 * reply_to, cc and bcc must each be non-null here, or FieldFormatException is thrown part-way
	 * through construction.
	 */
	public EmailMessage(String from, String to, String message, String cc, String bcc, String reply_to)
			throws FieldFormatException {
		setFrom(from);
		setTo(to);
		setBody(message);
		setReplyTo(reply_to);
		setCc(cc);
		setBcc(bcc);
	}

	public Vector getBcc() {
		return bcc;
	}

	public String getBody() {
		return body;
	}

	public Vector getCc() {
		return cc;
	}

	public String getDomain() {
		StringTokenizer st = new StringTokenizer(getFrom(), "@");
		if (st.countTokens() > 1) {
			st.nextToken();
			return st.nextToken();
		}
		return "localhost";
	}

	public String getFrom() {
		return from;
	}

	public String getFullName() {
		return fullName;
	}

	public Vector getReplyTo() {
		return replyTo;
	}

	public byte getStatus() {
		return status;
	}

	public String getSubject() {
		return subject;
	}

	public Vector getTo() {
		return to;
	}

	public boolean isDominoRelay() {
		return dominoRelay;
	}

	/**
	 * Tokens keep their surrounding spaces: "a@x, b@y" yields "a@x" and " b@y". An empty string or
	 * ",," has no tokens and throws. The Vector overload does none of these checks.
	 */
	public void setBcc(String destinations) throws FieldFormatException {
		if (destinations == null) throw new FieldFormatException("Null destination address");
		StringTokenizer st = new StringTokenizer(destinations, ",");
		if (st.countTokens() < 1) throw new FieldFormatException("Destination: invalid field format");
		bcc = new Vector(st.countTokens());
		while (st.hasMoreTokens()) {
			bcc.addElement(stripLineBreaks(st.nextToken()));
		}
	}

	public void setBcc(Vector newBcc) {
		bcc = newBcc;
	}

	/**
	 * A null or empty value leaves any earlier body in place. Lines holding only a dot get a
	 * leading space so they cannot read as the SMTP end-of-data line.
	 */
	public void setBody(String newBody) {
		if (newBody == null) return;
		if (newBody.length() < 1) return;
		StringBuffer ws = new StringBuffer(newBody);
		if (ws.length() == 1) {
			if (ws.charAt(0) == '.') ws.insert(0, ' ');
			body = ws.toString();
			return;
		}
		// Inserting at length-1 puts the space before the final dot, so "Done." becomes "Done .".
		if (ws.charAt(ws.length() - 1) == '.') {
			ws.insert(ws.length() - 1, ' ');
		}
		// Covers a dot on the first line, which the loop below cannot see because it starts at
		// index 1.
		if (ws.charAt(0) == '.' && (ws.charAt(1) == '\n' || ws.charAt(1) == '\r')) {
			ws.insert(0, ' ');
		}
		// length() is re-read each pass, so inserts extend the scan. For "a\n.\nb", i=2 is a dot
		// between two '\n', giving "a\n .\nb"; the dot moves to i=3, whose predecessor is now a
		// space, so it is not padded twice.
		for (int i = 1; i < ws.length() - 1; i++) {
			if (ws.charAt(i) == '.' && ws.charAt(i - 1) == '\n' && (ws.charAt(i + 1) == '\n' || ws.charAt(i + 1) == '\r')) {
				ws.insert(i, ' ');
			}
		}
		body = ws.toString();
	}

	public void setCc(String destinations) throws FieldFormatException {
		if (destinations == null) throw new FieldFormatException("Null destination address");
		StringTokenizer st = new StringTokenizer(destinations, ",");
		if (st.countTokens() < 1) throw new FieldFormatException("Destination: invalid field format");
		cc = new Vector(st.countTokens());
		while (st.hasMoreTokens()) {
			cc.addElement(stripLineBreaks(st.nextToken()));
		}
	}

	public void setCc(Vector newCc) {
		cc = newCc;
	}

	public void setDominoRelay(boolean newDominoRelay) {
		dominoRelay = newDominoRelay;
	}

	/**
	 * Spaces become underscores, e.g. "Ann Lee@x" becomes "Ann_Lee@x"; a null argument throws
	 * NullPointerException.
	 */
	public void setFrom(String newFrom) {
		newFrom = stripLineBreaks(newFrom.replace(' ', '_'));
		from = newFrom;

	}

	public void setFullName(String newFullName) {
		fullName = stripLineBreaks(newFullName);
	}

	public void setReplyTo(String destinations) throws FieldFormatException {
		if (destinations == null) throw new FieldFormatException("Null destination address");
		StringTokenizer st = new StringTokenizer(destinations, ",");
		if (st.countTokens() < 1) throw new FieldFormatException("Destination: invalid field format");
		replyTo = new Vector(st.countTokens());
		while (st.hasMoreTokens()) {
			replyTo.addElement(stripLineBreaks(st.nextToken()));
		}
	}

	public void setReplyTo(Vector newReplyTo) {
		replyTo = newReplyTo;
	}

	public void setStatus(byte newStatus) {
		status = newStatus;
	}

	public void setSubject(String newSubject) {
		subject = stripLineBreaks(newSubject);
	}

	public void setTo(String destination) throws FieldFormatException {
		if (destination == null) throw new FieldFormatException("Null destination address");
		StringTokenizer st = new StringTokenizer(destination, ",");
		if (st.countTokens() < 1) throw new FieldFormatException("Destination: invalid field format");
		to = new Vector(st.countTokens());
		while (st.hasMoreTokens()) {
			to.addElement(stripLineBreaks(st.nextToken()));
		}
	}

	/**
	 * Replacing CR and LF with spaces keeps a value on its own header line: "a\r\nb" becomes "a
	 * b".
	 */
	private static String stripLineBreaks(String value) {
		if (value == null) return null;
		return value.replace('\r', ' ').replace('\n', ' ');
	}

	public void setTo(Vector newTo) {
		to = newTo;
	}

	/**
	 * Header order is Return-Path (first Reply-To address), From (with the full name in front when
	 * set), Subject, To, CC, Reply-To (first address only), then a blank line and the body. Bcc
	 * addresses are never written.
	 */
	public String toString() {
		String message = "";
		if (getFrom() == null || getTo() == null) return null;
		if (getReplyTo() != null && getReplyTo().size() > 0) {
			message += RETURN_PATH + "<" + stripLineBreaks(String.valueOf(getReplyTo().elementAt(0))) + ">" + NEWLINE;
		}
		if (getFullName() != null) {
			message += FROM + stripLineBreaks(getFullName()) + " <" + stripLineBreaks(getFrom()) + ">" + NEWLINE;
		} else {
			message += FROM + stripLineBreaks(getFrom()) + NEWLINE;
		}
		if (getSubject() != null) {
			message += SUBJECT + stripLineBreaks(getSubject()) + NEWLINE;
		}
		// An empty To list returns null, discarding the headers already built.
		if (getTo().size() < 1) return null;
		message += TO + stripLineBreaks(String.valueOf(getTo().elementAt(0)));
		for (int i = 1; i < getTo().size(); i++) {
			message += "," + stripLineBreaks(String.valueOf(getTo().elementAt(i)));
		}
		message += NEWLINE;
		if (getCc() != null && getCc().size() > 0) {
			message += CC + stripLineBreaks(String.valueOf(getCc().elementAt(0)));
			for (int i = 1; i < getCc().size(); i++) {
				message += "," + stripLineBreaks(String.valueOf(getCc().elementAt(i)));
			}
			message += NEWLINE;
		}
		if (getReplyTo() != null && getReplyTo().size() > 0) {
			message += REPLY_TO + stripLineBreaks(String.valueOf(getReplyTo().elementAt(0))) + NEWLINE;
		}
		// This bare CRLF is the blank line that ends the header section.
		message += NEWLINE;
		if (body != null) message += body;
		return message;
	}
}
