/*
 * One-method callback; an implementation gets the ProcessEvent, whose id tells how the process
 * ended.
 */
package com.Elbero.runtime;

/**
 * Told when a process started through NRuntime has ended.
 */
public interface ProcessEventListener {

	public void handleProcessEvent(ProcessEvent e);
}
