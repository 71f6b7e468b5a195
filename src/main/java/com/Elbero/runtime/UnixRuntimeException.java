/*
 * Checked exception that only carries the message given to its constructor.
 */
package com.Elbero.runtime;

/**
 * Signals that the status of a started process is not available. It is not an IOException:
 * callers catch it after IOException and InterruptedException.
 */
public class UnixRuntimeException extends Exception {

	public UnixRuntimeException(String msg) {
		super(msg);
	}
}
