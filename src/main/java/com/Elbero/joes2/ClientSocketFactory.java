/*
 * Adds creation of a client socket for a host and port to the ServerSocketFactory contract.
 */
package com.Elbero.joes2;

public interface ClientSocketFactory extends ServerSocketFactory {

   public java.net.Socket createSocket(String host, int port) throws java.io.IOException;

}
