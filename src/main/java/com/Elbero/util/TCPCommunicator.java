package com.Elbero.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Simple abstraction of the Java's TCP communication by allowing for
 * basic communication to a socket... and closing it.
 *
 */
public class TCPCommunicator {
	private OutputStream output;
	private BufferedReader input;
	private Socket sock;
	
	/** Construct a TCP Communicator based on a socket. Must be connected.
	 * @throws IOException in case of a socket failure
	 */
	public TCPCommunicator(Socket sock) throws IOException {
		this.sock = sock;
		this.output = sock.getOutputStream();
		// Bytes are decoded with the platform default charset, the same one write uses.
		this.input = new BufferedReader(new InputStreamReader(sock.getInputStream()));
	}
	
	/** Construct a TCP Communicator by connecting to a host.
	 * @throws UnknownHostException if host is unknown
	 * @throws IOException in case of a socket failure
	 */
	public TCPCommunicator(String hostname, int port) throws UnknownHostException, IOException {
		this.sock = new Socket(hostname, port);
		this.output = sock.getOutputStream();
		this.input = new BufferedReader(new InputStreamReader(sock.getInputStream()));
	}
	
	/** Closes the socket to the host */
	public void close() throws IOException {
		// Closing the socket also closes both streams held here.
		sock.close();
	}
	
	/** Wait for data from socket, a line terminator will denote end */
	public String readLine() throws IOException {
		// Returns null once the peer closes the connection. Without a timeout it blocks until a
		// line arrives.
		return input.readLine();
	}

	/** Set a timeout in milliseconds. Setting to zero (0) turns timeout off. */
	public void setTimeout(int millis) throws SocketException, InterruptedIOException {
		// When set, a blocked readLine throws SocketTimeoutException, a subclass of
		// InterruptedIOException, and the socket stays usable.
		sock.setSoTimeout(millis);
	}
	
	/**
	 * Writes data to socket with no CR or anything of the like appended
	 * @param data string data to be sent over the socket
	 */
	public void write(String data) throws IOException, InterruptedIOException {
		// getBytes uses the platform default charset. flush pushes the data out at once rather
		// than leaving it buffered.
		output.write(data.getBytes());
		output.flush();
	}
}
