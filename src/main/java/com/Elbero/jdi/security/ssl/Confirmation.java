/*
 * Asks whether an action is declined, accepted once, or accepted permanently.
 */
package com.Elbero.jdi.security.ssl;

public interface Confirmation {
	public final static int DECLINE = -1;
	public final static int ACCEPT_ONCE = 0;
	public final static int ACCEPT = 1;
	public int actionConfirmed (Object action);
}
