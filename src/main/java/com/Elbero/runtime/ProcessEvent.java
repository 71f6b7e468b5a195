/*
 * Carries how an NProcess ended to its listeners; the id is fixed by the constructor and only read
 * back through getId.
 */
package com.Elbero.runtime;

import java.util.EventObject;

/**
 * Sent to the ProcessEventListeners of an NProcess when it ends. The id is the signal that
 * ended the process (9 when it was killed), taken from an exit status above 128, or 0 when the
 * process exited by itself.
 */
public class ProcessEvent extends EventObject {

	private int id;

	public ProcessEvent(Object source, int id) {
		super(source);
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
