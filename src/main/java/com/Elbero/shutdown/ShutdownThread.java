package com.Elbero.shutdown;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * ShutdownThread handles all of the details about a client
 * connection. Calling shutdown on the associated
 * ShutdownManager is an option based on what command the client requests.
 */
public class ShutdownThread extends Thread 
{
	private Socket client;
	private Shutdownable app;
/**
 * Creates a ShutdownThread for the client socket received by the 
 * ShutdownManager.
 * 
 * @param c is the connected peer.
 * @param a is the ShutdownManager that implements the Shutdownable interface.
 */
public ShutdownThread (Socket c, Shutdownable a) 
{
	super();
	client = c;
	app = a;
}

/**
 * Read a single line of input from the client socket.
 * @return Returns the input line or null if there is no input.
 * @exception IOException
 */
public String readMessage() throws IOException 
{
	BufferedReader input = new BufferedReader(new InputStreamReader(client.getInputStream()));
	// Blocks until a line arrives or the 60 second timeout set by ShutdownManager raises an
	// InterruptedIOException.
	return input.readLine();
}

 /**
  * Executes the conversation thread with the client.
  */
public void run() 
{
	int sig;     // Signal from the talking with the client.

	try 
	{
		// The client must come from localhost to qualify.
		try 
		{
			if (client.getInetAddress().isLoopbackAddress())
			{
				sig = talkWithClient();
				// -1 means end of input or an unknown command, and then the application is not
				// signalled.
				if (sig != -1) 
				{
					app.shutdown(sig); // This sends the shutdown to the ShutdownManager.
					client.close();
				} 
			}
			else 
				sendMessage("ACCESS DENIED. You must connect from localhost.\n");
		} 
		catch (InterruptedIOException x) 
		{
			x.printStackTrace();
			if (client != null) 
			{
				client.close();
			}
		} 
		catch (Exception x) 
		{
			if (client != null) 
			{
				client.close();
			}
			x.printStackTrace();
		}
	}
	catch(IOException ioe)
	{
		ioe.printStackTrace();
	}
}

/**
 * Sends a message to the client socket.
 * @param message is the message to be sent.
 * @exception IOException
 */
public void sendMessage(String message) throws IOException 
{
	OutputStream output = client.getOutputStream();
	// getBytes uses the platform default charset.
	output.write(message.getBytes());
	output.flush();
}

/**
 * talkWithClient is a simple command/response interface for 
 * a connected socket. The client must send the 'shutdown' command
 * to cause the server to quit. 
 */
public int talkWithClient() throws IOException {
	String answer;

	sendMessage("Waiting for shutdown command\n");
	answer = readMessage();
	if (answer == null) {
		return -1;
	} else if (answer.compareTo("shutdown") == 0) {
		sendMessage("Shutdown command accepted. Please allow 0-20s to complete.\n");
		return Shutdownable.SIG_KILL;
	} else if (answer.compareTo("reload") == 0) {
		sendMessage("Configuration reload command accepted. Please allow 0-20s to complete.\n");
		return Shutdownable.SIG_HUP;
	} else {
		sendMessage("Unknown command. SHUTDOWN is the only command supported\n");
		client.close();
		return -1;
	}
}
}
