/*
 * Wraps an event source with an integer id fixed at construction; the source-only constructor
 * leaves the id at 0, and EventObject rejects a null source with IllegalArgumentException.
 */
package com.Elbero.jdi.client;

import java.util.EventObject;

public class JediClientEvent extends EventObject
{
	private int id;

	public JediClientEvent(int id, Object source)
	{
		super(source);
		this.id = id;
	}

	public JediClientEvent(Object source)
	{
		super(source);
	}

	public int getId()
	{
		return id;
	}
}
