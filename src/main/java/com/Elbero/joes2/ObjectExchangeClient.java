/*
 * Client side of a socket protocol that mixes text command lines with length-prefixed binary
 * payloads to exchange serialized objects. open connects and consumes the server's greeting line.
 * sendData sends SETOBJECT with a payload and expects a reply line ending in OK. readData sends
 * GETOBJECT the same way and reads a length-prefixed reply framed by two OK lines. readObject and
 * sendObject wrap these with Java serialization, and close sends EXIT. open must be called first,
 * because the data methods return null or false while the client is not open.
 */
package com.Elbero.joes2;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
 * The Object Exchange Client
 * Implements acces to server via simple functions :
 * open
 * close
 * sendData
 * sendObject
 * readData
 * readObject
*/
public class ObjectExchangeClient{

   private int port;
   private String hostname;
   private java.net.Socket server = null;
   private boolean open = false;
   /**
    * Read timeout in milliseconds, applied only when open creates the socket, so later changes
    * take effect at the next open; 0 waits without limit.
    */
   private int timeout = 0;
   private boolean useDefaultSocketFactory = false;
   private boolean keepAlive = true;

   public ObjectExchangeClient(String hostname, int port) {
	this(hostname, port, false);
   }

   public ObjectExchangeClient(String hostname, int port, boolean useDefaultSocketFactory) {
	this.hostname = hostname;
	this.port = port;
	setUseDefaultSocketFactory(useDefaultSocketFactory);
   }

   public void close() throws IOException {
	BufferedReader ireader = new BufferedReader(
		new InputStreamReader(
		   server.getInputStream()));


	DataOutputStream idata = new DataOutputStream(server.getOutputStream());
	// The server is told to end the session before the socket is closed.
	idata.write("EXIT\n".getBytes());
	idata.flush();
	server.close();
	open = false;
   }

   public String getHostName() {
	return hostname;
   }

   public int getPort() {
	return port;
   }

   public int getTimeout() {
	return timeout;
   }

   public boolean isKeepAlive() {
	return keepAlive;
   }

   public boolean isOpen() {
	return open;
   }

   public boolean isUseDefaultSocketFactory() {
	return useDefaultSocketFactory;
   }

   public void open() throws java.net.SocketException, IOException {
	this.open(hostname, port);
   }

   public void open(String hostname, int port) throws java.net.SocketException, IOException {
	this.hostname = hostname;
	this.port = port;
	if (isUseDefaultSocketFactory())
	   server = SocketFactory.getDefaultSocketFactory().createSocket(hostname, port);
	else
	   server = SocketFactory.getSocketFactory().createSocket(hostname, port);

	server.setSoTimeout(timeout);
	BufferedReader ireader = new BufferedReader(
		new InputStreamReader(
		   server.getInputStream()));

	// read the server greeting
	String answer = ireader.readLine();
	open = true;
   }

   public synchronized byte[] readData(byte[] data) throws IOException {
	if (!open)
	   return null;

	if (data == null)
	   return null;

	InputStream istream = server.getInputStream();
	OutputStream ostream = server.getOutputStream();
	DataOutputStream idata = new DataOutputStream(ostream);
	PushbackInputStream ireader = new PushbackInputStream(istream);
	// clean the stream, there may be leftovers from previous data
	// such as last \n or some other characters
	istream.skip(istream.available());
	idata.write("GETOBJECT\n".getBytes());
	idata.flush();
	// The length goes out as a 4-byte big-endian int right after the command line, followed by the
	// raw payload.
	idata.writeInt(data.length);
	idata.flush();

	idata.write(data);
	idata.flush();
	// get the answer from server
	String answer = readLine(ireader);
	if (answer == null) {
	   return null;
	}

	// test if data received is ok
	if (!answer.endsWith("OK"))
	   return null;

	DataInputStream dinput = new DataInputStream(ireader);
	int length = dinput.readInt();
	if (length < 0)
	   return null;

	// Replies longer than 1048576 bytes are refused before any buffer is allocated, as are
	// negative lengths.
	if (length > 1048576)
	   return null;
	byte[] data2 = new byte[length];
	dinput.readFully(data2, 0, length);

	// get the answer from server
	answer = readLine(ireader);
	if (answer == null) {
	   return null;
	}

	// This second status line, read after the payload, must also end in OK.
	if (!answer.endsWith("OK"))
	   return null;
	return data2;
   }

   /**
    * Reads one line byte by byte, which leaves the binary length and payload that follow the line
    * unread in the stream. It stops at \n, \r, end of stream or 1024 bytes, then reads one more
    * byte and pushes it back unless it is a terminator, so "OK\r\n" yields "OK" with both
    * terminators consumed. The bytes are decoded with the platform charset, and the result is
    * never null.
    */
   private String readLine(PushbackInputStream istream) throws IOException {
	byte[] buffer = new byte[1024];
	int len = 0;
	byte[] b = new byte[1];
	int rl = istream.read(b);

	while ((b[0] != '\n') && (b[0] != '\r') && (rl >= 0)) {
	   if (rl == 1)
		buffer[len++] = b[0];
	   if (len > 1023)
		break;
	   rl = istream.read(b);
	}

	// read one more byte to consume a second line terminator;
	// if it is not a terminator, push it back into the stream for the next readline
	istream.read(b);
	if ((b[0] != '\n') && (b[0] != '\r')) {
	   istream.unread(b);
	}
	return new String(buffer, 0, len);
   }

   public synchronized Object readObject(Object o) throws java.net.SocketException, IOException, ClassNotFoundException {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	ObjectOutputStream oo = new ObjectOutputStream(out);
	oo.writeObject(o);
	oo.flush();
	// The object is serialized and sent as the GETOBJECT payload. A null from readData, which
	// marks any protocol failure, becomes a null result.
	byte[] read = readData(out.toByteArray());
	if (read == null)
	   return null;
	ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(read));
	return input.readObject();
   }

   public synchronized boolean sendData(byte[] data) throws IOException {
	if (!open)
	   return false;

	if (data == null)
	   return false;

	InputStream istream = server.getInputStream();
	OutputStream ostream = server.getOutputStream();
	DataOutputStream idata = new DataOutputStream(ostream);
	BufferedReader ireader = new BufferedReader(new InputStreamReader(istream));

	idata.write("SETOBJECT\n".getBytes());
	idata.flush();
	idata.writeInt(data.length);

	idata.write(data);
	idata.flush();
	// The result is true only when the server's reply line ends in OK.
	String answer = ireader.readLine(); // get the answer from server
	if (answer == null)
	   return false;
	// test if data received is ok
	if (!answer.endsWith("OK"))
	   return false;
	return true;
   }

   public synchronized boolean sendObject(Object o) throws java.net.SocketException, IOException {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	ObjectOutputStream oo = new ObjectOutputStream(out);
	oo.writeObject(o);
	oo.flush();
	return sendData(out.toByteArray());
   }

   public void setKeepAlive(boolean newKeepAlive) {
	keepAlive = newKeepAlive;
   }

   public void setTimeout(int newTimeout) {
	timeout = newTimeout;
   }

   public void setUseDefaultSocketFactory(boolean newUseDefaultSocketFactory) {
	useDefaultSocketFactory = newUseDefaultSocketFactory;
   }
}
