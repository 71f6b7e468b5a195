package com.Elbero.jdi.security.ssl;

public class DefaultConfirmation implements Confirmation {
	// with no one to ask, a certificate that can't be verified is refused
	public int actionConfirmed(Object certs) {
		return Confirmation.DECLINE;
	}
}
