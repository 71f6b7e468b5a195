/*
 * Implements the SocketFactory creation calls with unencrypted java.net sockets, passing host and
 * port straight through.
 */
package com.Elbero.joes2;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Plain (clear text) sockets. Used by the object exchange server and client when they ask for
 * the default factory, and by getSocketFactory() when no other factory was set.
 */
public class DefaultSocketFactory extends SocketFactory	{

	public DefaultSocketFactory()	{
		super();
	}

	public Socket createSocket(String host, int port) throws IOException	{
		return new Socket(host, port);
	}

	public ServerSocket createServerSocket(int port) throws IOException	{
		// Binds on all local addresses with the JVM's default backlog.
		return new ServerSocket(port);
	}
}
