/*
 * Accepts clients on a server socket from SocketFactory (port 1911 by default) and gives each one
 * a TCPServerThread, which is registered as an event listener with the DominoManager before it
 * starts. Accept times out every 5 seconds so the loop can recheck the running flag, which
 * shutdown() clears. A SocketException other than an interrupted system call, or any other
 * unexpected exception, ends the loop. The allowed-commands properties file is reread for each new
 * client, so edits apply to later connections.
 */
package com.Elbero.jdi.server;

import com.Elbero.joes2.SocketFactory;
import com.Elbero.shutdown.Shutdownable;
import com.Elbero.util.Props;
import com.Elbero.util.log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Properties;

public class SSLTextServer extends Thread implements Shutdownable {
	
	private DominoManager manager = null;
	private boolean running = false;
	private int port = 1911;
	private ServerSocket server = null;
	/**
	 * Starts at 1 and grows by 2 before each use, giving 3, 5, 7 and so on. TextServer starts at 0
	 * and uses even ids, so the two servers never hand out the same id.
	 */
	private long connectionid = 1;

	/**
	 * Leaves the manager null and the thread unnamed; setManager is private, so only the other
	 * constructors supply a manager.
	 */
	public SSLTextServer() {
		super();
		setManager(manager);
		setDaemon(true);
	}
	
	public SSLTextServer(DominoManager manager) {
		super();
		setManager(manager);
		setDaemon(true);
		setName("SSL Text Server Thread");
	}
	
	public SSLTextServer(DominoManager manager, int port) {
		super();
		setManager(manager);
		setPort(port);
		setDaemon(true);
		setName("SSL Text Server Thread");
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable {
		server.close();
	}

	private DominoManager getManager() {
		return manager;
	}
	
	public int getPort() {
		return port;
	}

	public boolean isRunning() {
		return running;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		setRunning(true);
		
		try {
			server = SocketFactory.getSocketFactory().createServerSocket(getPort());
			if(server == null) {
				log.err("SSLTextServer.run(): Failed to create SSL server socket");
				setRunning(false);
				return;
			}
			server.setSoTimeout(5000);
			while(running) {
				try {
					Socket client = server.accept();
					// 86400000 ms is one day, so the limit is 518,400,000 ms, which still fits in
					// an int.
					client.setSoTimeout(86400000*6); // Allow maximum 6 days to idle.
					
					Properties allowedCommands = null;
					try {
						// The Properties object is created before the file is opened, so a missing
						// file leaves an empty set of allowed commands rather than null.
						allowedCommands = new Properties();
						FileInputStream commandsIn = new FileInputStream(Props.getString("cfg.exec.commands"));
						try {allowedCommands.load(commandsIn);}
						finally {commandsIn.close();}
					}
					catch(IOException e) {
						log.err("TextServer.run(): Allowed commands config file is missing: " + Props.getString("cfg.exec.commands"));
					}

					connectionid += 2;
					TCPServerThread tst = new TCPServerThread(client, getManager(), allowedCommands, connectionid);
					getManager().addEventListener(tst);
					
					tst.start();
				}
				catch(InterruptedIOException e) {
					// This is OK. It means we're timing out.
				}
				catch(SocketException e) {
					// This too can be ok.
					if(!e.getMessage().equals("Interrupted system call")) {
						// The rethrown exception reaches the outer IOException handler, which logs
						// it and ends the server.
						throw e;
					}
				}
				catch(IOException e) {
					// IO error happened on socket. We weren't able to create thread!
					log.err("SSLTextServer.run(): IOException: ", e);
				}
			}
			log.msg("SSLTextServer.run(): Closing server socket.");
			server.close();
		}
		catch(IOException e) {
			log.err("SSLTextServer.run(): UNEXPECTED IOException: ", e);
		}
		catch(Exception e) {
			log.err("SSLTextServer.run(): UNEXPECTED Exception: ", e);
		}
		// Reached after the loop ends or after an unexpected exception, so isRunning() reports
		// false once the thread is done.
		setRunning(false);

	}

	private void setManager(DominoManager newManager) {
		manager = newManager;
	}
	
	public void setPort(int newPort) {
		port = newPort;
	}

	private void setRunning(boolean newRunning) {
		running = newRunning;
	}

	/**
	 * The loop stops by the next accept timeout at the latest; the interrupt may end a blocked
	 * accept sooner. The signal value is ignored.
	 */
	public void shutdown(int signal) {
		setRunning(false);
		interrupt();
	}

}
