/*
 * Creates a listening server socket on the given port.
 */
package com.Elbero.joes2;

import java.io.IOException;
import java.net.ServerSocket;

public interface ServerSocketFactory {
	public ServerSocket createServerSocket(int port) throws IOException;
}
