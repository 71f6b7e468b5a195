/*
 * Holds process-wide socket factories in static fields: a default instance, and an active one that
 * setSocketFactory replaces. Subclasses supply both client and server socket creation. flag is a
 * per-instance boolean whose writes are synchronized.
 */
package com.Elbero.joes2;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public abstract class SocketFactory
		implements ClientSocketFactory, ServerSocketFactory	{
	protected static SocketFactory dsf=new DefaultSocketFactory();
	protected static SocketFactory sf=null;	// currently active socketfactory, by default use the dsf (default socket factory).

	private boolean flag=false;
	
	public static SocketFactory getDefaultSocketFactory()	{
		return dsf;
	}

	/**
	 * Until setSocketFactory is given a non-null factory, every call prints a notice and returns
	 * the default instance.
	 */
	public static SocketFactory getSocketFactory()	{
		if(sf != null)	{
			return sf;
		} else	{
			System.out.println("Null socket factory");
			return dsf;
		}
	}
	
	public boolean isFlag()	{
		return flag;
	}
	
	public synchronized void setFlag(boolean f)	{
		this.flag=f;
	}

	public static synchronized void setSocketFactory(SocketFactory sfact)	{
		sf=sfact;
	}
	
	public abstract Socket createSocket(String host, int port) throws IOException;
	public abstract ServerSocket createServerSocket(int port) throws IOException;
}
