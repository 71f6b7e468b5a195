/*
 * Asks the user through a new modal ConfirmationDialog for each request and returns the button
 * chosen. The owner dialog is optional.
 */
package com.Elbero.jdi.security.ssl;

import java.awt.Dialog;

public class DialogConfirmation implements Confirmation {
	private Dialog dialogOwner = null;
	public DialogConfirmation() {
	}
	public DialogConfirmation(Dialog owner) {
		setDialogOwner(owner);
	}
	/**
	 * Synchronized, so calls on this object wait for one another and only one of its dialogs is
	 * open at a time.
	 */
	public synchronized int actionConfirmed(Object action) {
		ConfirmationDialog confirmationDialog = new ConfirmationDialog(getDialogOwner());
		return confirmationDialog.actionConfirmed(action);
	}
	public Dialog getDialogOwner() {
		return dialogOwner;
	}
	public void setDialogOwner(Dialog newDialogOwner) {
		dialogOwner = newDialogOwner;
	}
}
