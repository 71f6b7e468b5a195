/*
 * A connection event carrying one of the five codes below; the id defaults to CONNECTED when only
 * a source is given.
 */
package com.Elbero.jdi.client;

import java.util.EventObject;

public class JediConnectionEvent extends EventObject
{
	public static final int	CONNECTED		= 0;
	public static final int	LOGIN			= 1;
	public static final int	LOGOUT			= 2;
	public static final int	DISCONNECTED	= 3;
	public static final int	LOST_CONNECTION	= 4;
	
	private int				id				= 0;	// 0:  connected, 1: login, 2: logout, 3: disconnected  4: unexpected disconnection (link lost)

	public JediConnectionEvent(Object source)
	{
		this(source, CONNECTED);	
	}

	public JediConnectionEvent(Object source, int id)
	{
		super(source);
		setId(id);
	}

	public int getId()
	{
		return id;
	}

	/**
	 * Any int is accepted, and nothing limits it to the codes 0 to 4.
	 */
	public void setId(int newId)
	{
		id = newId;
	}
}
