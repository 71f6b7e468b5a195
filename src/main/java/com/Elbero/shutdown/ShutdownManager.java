package com.Elbero.shutdown;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * ShutdownManager starts up a Socket server and fields commands to shutdown
 * the application. Currently the supported commands are shutdown and reload.
 * <p>
 * As with other multi-threaded Java programs it is necessary to have a graceful
 * shutdown mechanism. Operating systems have signals to notify a running
 * application to terminate and shutdown. This incorporates a similar feature
 * using Java.
 */
public class ShutdownManager extends Thread implements Shutdownable 
{
	private Shutdownable app;
	private boolean stopit;
	private String host;
	private int port;
	private ServerSocket server;

/**
 * ShutdownManager constructor.
 * <p>
 * This instantiates the ShutdownManger, creates the Socket server and also
 * will start up the Socket server listener daemon thread.
 *
 * @param  _port The Socket port to serve commands on.
 * @param  _app The class which implements the Shutdownable interface to be
 * notified when the application is to be shutdown.
 * @exception IOException
 * @exception SocketException
 */
public ShutdownManager(String _host, int _port, Shutdownable _app)
 throws IOException, SocketException
{
	super();
	
	host = _host;
	port = _port;
	app = _app;
	// run() sets this back to false once the thread starts; after that only a SIG_KILL through
	// shutdown() sets it true again.
	stopit = true;
	
	server = new ServerSocket(port);
	// Accept gives up after 10 seconds with an InterruptedIOException, so the loop rechecks stopit
	// at least that often.
	server.setSoTimeout(10000);
	setPriority(MAX_PRIORITY);
	// As a daemon the listener does not keep the JVM alive once the other threads end.
	setDaemon(true);
	start();
}

/**
  * Executes in a while loop while stopit is false. 
  * This listens for a connection and then passes it off to ShutdownThread to handle.
  *
  * @see <code>ShutdownThread</code>
  */
public void run() 
{
	// Loop until we are shutdown,
	stopit = false;
	try 
	{
		while (!stopit) 
		{
			// Listen for a client attempt to connect.
			Socket client = null;
			try 
			{
				// If someone connects then accept will be used to create a client socket.
				// If we timeout we want to spin around again so that we can tell if we are
				// shutting down. Also if we run into an exception just loop around as we
				// want to stick around as long as possible. Nothing good can be gained by
				// dieing.
				client = server.accept();
				if ( client != null ) 
				{
					// Who ever made this client connection better hurry up and say something.
					client.setSoTimeout(60000);
					ShutdownThread st = new ShutdownThread (client, this);
					st.setPriority(MAX_PRIORITY);
					st.start();
					// Waiting here handles one client at a time, and lets a SIG_KILL set stopit
					// before the loop condition is tested again.
					st.join();
				}
			}
			catch(InterruptedException x) 
			{
			} 
			catch (SocketException x) 
			{
				x.printStackTrace();
			} 
			catch (InterruptedIOException x) 
			{
			}
		}
		// Reached only after a SIG_KILL; any other IOException from accept goes straight to the
		// outer catch.
		server.close();
	} 
	catch (IOException x) 
	{
		x.printStackTrace();
	}
	System.out.println("Shutdown manager stopped.");

}

/**
  * Passes the signal on to the application. A SIG_KILL signal also
  * stops this manager's listener loop.
  * 
  * @param signal The signal received from the client.
  */
public synchronized void shutdown(int signal)
{
	app.shutdown(signal);
	// Every signal is passed to the application, but only SIG_KILL ends the listener; after
	// SIG_HUP it keeps accepting.
	if (signal == Shutdownable.SIG_KILL)
		stopit = true;
}
}
