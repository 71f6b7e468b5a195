/*
 * Listening thread of the object exchange server. The constructor starts a JOESEventQueue, binds
 * the server socket and starts this thread. run accepts clients and gives each one an
 * ObjectExchangeServerThread that is also registered as an event listener. run rechecks the
 * running flag every 10 seconds; once the flag is cleared, it closes the listener, stops the event
 * queue and waits for it. shutdown clears the flag for JOES_SHUTDOWN, waits for run to end and
 * then dispatches a shutdown event.
 */
package com.Elbero.joes2;

import com.Elbero.util.log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;

/**
 * The Java Object Exchange Server
 * It stays listenning on a port for Java Object Exchange Clients
 * Each object exchange client gets its own thread and the
 * JOESEventQueue will insure that all clients will be notified
 * of any custom event dispatched.
 */
public class ObjectExchangeServer extends Thread {

   private int port;
   private String manipulator = null;
   /**
    * Milliseconds since the epoch at which run began accepting clients; it stays -1 until then,
    * which makes getUptime return 0.
    */
   private long start_time = -1;
   private boolean running = true;
   private Object sharedData = null;
   private boolean useDefaultSocketFactory = false;
   private ServerSocket serverSocket = null;
   private boolean shutdownable = true;
   private int timeout = 0;
   private JOESEventQueue eq = null;

   public ObjectExchangeServer(int port, String manipulator) throws IOException {
	this(port, manipulator, null);
   }

   public ObjectExchangeServer(int port, String manipulator, Object sharedData) throws IOException {
	this(port, manipulator, sharedData, false);
   }

   public ObjectExchangeServer(int port, String manipulator, Object sharedData, int timeout) throws IOException {
	this(port, manipulator, sharedData, timeout, false);
   }

   public ObjectExchangeServer(int port, String manipulator, Object sharedData, int timeout, boolean useDefaultSocketFactory) throws IOException {
	this.port = port;
	this.manipulator = manipulator;
	this.setSharedData(sharedData);
	this.setTimeout(timeout);
	// The queue must exist before run starts, because every accepted client is registered with it.
	this.eq = new JOESEventQueue();
	eq.start();
	setUseDefaultSocketFactory(useDefaultSocketFactory);
	initServerSocket(port);

	this.setDaemon(false); // non-daemon, so the JVM keeps running while JOES is up
	this.setPriority(MIN_PRIORITY);
	this.setName("JOES20");
	// setDaemon throws IllegalThreadStateException on a started thread, so start comes last.
	this.start();
   }

   public ObjectExchangeServer(int port, String manipulator, Object sharedData, boolean useDefaultSocketFactory) throws IOException {
	this(port, manipulator, sharedData, 0, useDefaultSocketFactory);
   }

   public synchronized void addEventListener(JOESEventListener listener) {
	eq.addEventListener(listener);
   }

   public synchronized void dispatch(JOESEvent event) {
	eq.dispatchEvent(event);
   }

   public synchronized String getManipulator() {
	return manipulator;
   }

   public ServerSocket getServerSocket() {
	return serverSocket;
   }

   public synchronized Object getSharedData() {
	return sharedData;
   }

   private int getTimeout() {
	return timeout;
   }

   public long getUptime() {
	if (start_time < 0)
	   return 0;
	// Uptime in milliseconds from the start of run: a start_time of 1000 and a current time of
	// 61000 give 60000.
	return new Date().getTime() - this.start_time;
   }

   public void initServerSocket(int port) throws IOException {
	if (isUseDefaultSocketFactory())
	   setServerSocket(SocketFactory.getDefaultSocketFactory().createServerSocket(port));
	else
	   setServerSocket(SocketFactory.getSocketFactory().createServerSocket(port));
   }

   public boolean isShutdownable() {
	return shutdownable;
   }

   public boolean isUseDefaultSocketFactory() {
	return useDefaultSocketFactory;
   }

   public synchronized void removeEventListener(JOESEventListener listener) {
	eq.removeEventListener(listener);
   }


   public void run() {
	try {
	   ServerSocket listener = getServerSocket();
	   listener.setSoTimeout(10000); // accept() returns every 10 seconds so the running flag gets checked
	   log.msg("Java Object Exchange Server v.3.3.5 by Sam Author (author@vendor.example)\n");

	   start_time = new Date().getTime();
	   while (running) {
		try {
		   // A SocketTimeoutException from the 10-second accept is an IOException and is swallowed
		   // below, as are other accept failures, so the loop just rechecks running.
		   Socket client = listener.accept();
		   // Each client socket gets the server's read timeout, where 0 means no limit.
		   client.setSoTimeout(this.timeout);
		   ObjectExchangeServerThread oest = new ObjectExchangeServerThread(client, this);
		   // Registering the client thread before starting it lets it receive events dispatched
		   // from the moment it runs.
		   this.addEventListener(oest);
		   oest.start();
		} catch (IOException e) {
		}
	   }
	   listener.close();

	   // stop the event dispatcher
	   eq.shutdown(JOESEvent.JOES_SHUTDOWN);
	   // join returns once the queue thread leaves run after shutdown has cleared its flag.
	   eq.join();
	   log.msg("JOES Main Thread stopped.");
	} catch (SocketException e) {
	   log.err("ObjectExchangeServer.run(): UNEXPECTED SocketException", e);
	} catch (IOException e) {
	   log.err("ObjectExchangeServer.run(): UNEXPECTED IOException", e);
	} catch (InterruptedException ie) {
	}
	return;
   }

   private void setServerSocket(ServerSocket newServerSocket) {
	serverSocket = newServerSocket;
   }

   public synchronized void setSharedData(Object newSharedData) {
	sharedData = newSharedData;
   }

   public void setShutdownable(boolean newShutdownable) {
	shutdownable = newShutdownable;
   }

   private void setTimeout(int newTimeout) {
	timeout = newTimeout;
   }

   public void setUseDefaultSocketFactory(boolean newUseDefaultSocketFactory) {
	useDefaultSocketFactory = newUseDefaultSocketFactory;
   }

   public void shutdown(int signal) {
	log.msg("Shutting down JOES");
	// Any other signal leaves running set, so join then waits for run to end on its own.
	if (signal == JOESEvent.JOES_SHUTDOWN)
	   running = false;
	try {
	   // This waits for run, which can take up to the 10-second accept timeout before it sees the
	   // cleared flag.
	   join();
	} catch (InterruptedException ie) {
	}
	this.dispatch(new JOESEvent(this, JOESEvent.JOES_SHUTDOWN));
	log.msg("JOES Shutdown complete");
   }
}
