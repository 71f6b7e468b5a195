/*
 * Single-method callback type for receiving JediConnectionEvent instances.
 */
package com.Elbero.jdi.client;

public interface JediConnectionEventListener
{
	public void handleJediConnectionEvent(JediConnectionEvent e);
}
