/*
 * Approves every request with ACCEPT without asking anyone.
 */
package com.Elbero.jdi.security.ssl;

public class DefaultConfirmation implements Confirmation {
	public int actionConfirmed(Object certs) {
		return Confirmation.ACCEPT;
	}
}
