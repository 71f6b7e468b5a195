/*
 * Supplies JavaMail with fixed credentials: the PasswordAuthentication given to the constructor or
 * setter is returned as-is whenever authentication is requested.
 */
package com.Elbero.util.javamail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class SMTPAuthenticator extends Authenticator {

	private PasswordAuthentication passwordAuthentication;

	public SMTPAuthenticator() {
		super();
	}

	public SMTPAuthenticator(PasswordAuthentication passwordAuthentication) {
		super();
		setPasswordAuthentication(passwordAuthentication);
	}

	/**
	 * Overrides the Authenticator hook; until a value is set it returns null, which JavaMail
	 * treats as no credentials available.
	 */
	public PasswordAuthentication getPasswordAuthentication() {
		return passwordAuthentication;
	}

	public void setPasswordAuthentication(PasswordAuthentication newPasswordAuthentication) {
		passwordAuthentication = newPasswordAuthentication;
	}

}
