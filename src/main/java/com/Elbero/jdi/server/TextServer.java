/*
 * Plain-socket counterpart of SSLTextServer, listening on port 1910 by default. Each accepted
 * client gets a freshly loaded allowed-commands set and an even connection id, and its
 * TCPServerThread is registered with the DominoManager and started. Accept times out every 5
 * seconds so the running flag, cleared by shutdown(), is rechecked. A SocketException other than
 * an interrupted system call ends the loop, as does any Throwable, which is logged before the
 * thread marks itself stopped.
 */
package com.Elbero.jdi.server;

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

public class TextServer extends Thread implements Shutdownable {
	
	private DominoManager manager = null;
	private boolean running = false;
	private int port = 1910;
	private ServerSocket server = null;
	/**
	 * Grows by 2 before each use, giving ids 2, 4, 6 and so on, apart from SSLTextServer's odd
	 * ids.
	 */
	private long connectionid = 0;

	/**
	 * Leaves the manager null and the thread unnamed.
	 */
	public TextServer() {
		super();
		setDaemon(true);
	}
	
	public TextServer(DominoManager manager) {
		super();
		setManager(manager);
		setDaemon(true);
		setName("Text Server Thread");
	}
	
	public TextServer(DominoManager manager, int port) {
		super();
		setManager(manager);
		setPort(port);
		setDaemon(true);
		setName("Text Server Thread");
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
			// A port already in use makes this constructor throw, and the outer IOException
			// handler logs that.
			server = new ServerSocket(getPort());
			if(server == null) {
				log.err("TextServer.run(): Failed to create server socket");
				setRunning(false);
				return;
			}
			server.setSoTimeout(5000);
			while(running) {
				try {
					Socket client = server.accept();
					log.dbg("TextServer.run(): *** client accepted.");
					// 86400000 ms is 24 hours of allowed idle time per client.
					client.setSoTimeout(86400000); // Allow maximum 24 hours to idle...
					
					Properties allowedCommands = null;
					try {
						// Created before the file is opened, so a missing file yields an empty
						// command set rather than null.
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
					log.dbg("TextServer.run(): Adding event listener");
					// Registered before start(), so the thread is already a listener when it
					// begins serving.
					getManager().addEventListener(tst);
					
					log.dbg("TextServer.run(): *** running TCPServerThread.");
					tst.start();
				}
				catch(InterruptedIOException e) {
					// This is OK. It means we're timing out.
				}
				catch(SocketException e) {
					// This too can be ok.
					if(!e.getMessage().equals("Interrupted system call")) {
						throw e;
					}
				}
				catch(IOException e) {
					// IO error happened on socket. We weren't able to create thread!
					log.err("TextServer.run(): IOException: ", e);
				}
			}
			log.msg("TextServer.run(): Closing server socket.");
			server.close();
		}
		catch(IOException e) {
			log.err("TextServer.run(): UNEXPECTED IOException: ", e);
		}
		catch(Throwable e) {
			// Catching Throwable means Errors are logged too, and running is still reset below.
			log.err("TextServer.run(): UNEXPECTED Exception: ", e);
		}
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
	 * The signal value is ignored; the loop stops by the next 5-second accept timeout at the
	 * latest.
	 */
	public void shutdown(int signal) {
		setRunning(false);
		interrupt();
	}

}
