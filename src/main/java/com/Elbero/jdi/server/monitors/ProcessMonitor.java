package com.Elbero.jdi.server.monitors;

import com.Elbero.jdi.server.DominoConfig;
import com.Elbero.jdi.server.DominoEvent;
import com.Elbero.jdi.server.DominoEventListener;
import com.Elbero.runtime.UnixRuntimeException;
import com.Elbero.util.log;

import java.io.IOException;
import java.util.Vector;

/**
 * Daemon thread that waits for the server process to end, then sends DominoEvents to its listeners
 * on this thread.
 */
public class ProcessMonitor extends Thread {
	public static final byte[] FREEZING_ALL_THREADS_MSG = "Freezing all server threads".getBytes();
	public static final long MAX_SLEEP_TIME = 1000; // ms
	public static final long MIN_SLEEP_TIME = 100; // ms
	public static final long SLEEP_TIME_INCREMENT = 100; // ms
	public static final String FILE_PREFIX = "FREEZE";
	public static final String FREEZES_SQL_TABLE = "JEDI.PART_FREEZES";

	/** A vector of all listeners for this object. */
	private Vector listeners = null;
	private DominoConfig dominoConfig = null;
	private boolean running = true;
/**
 * ProcessMonitor constructor comment.
 */
public ProcessMonitor(DominoConfig config) {
	super();

	setDominoConfig(config);
	// As a daemon, a monitor still waiting on the process does not keep the JVM alive.
	setDaemon(true);
	
	listeners = new Vector();
}
/**
 * This method adds an event listener to the <code>Vector</code> of
 * event listeners for this Monitor.
 *
 * @param object the <code>DominoEventListener</code> to receive events.
 */
public void addEventListener(DominoEventListener object) {
	listeners.addElement(object);
}
public DominoConfig getDominoConfig() {
	return dominoConfig;
}
/**
 * This method returns the list of event listeners for the current object.
 *
 * @return the <code>Vector</code> of <code>DominoEventListeners</code>
 * that are currently registered.
 */
public Vector getListeners() {
	return listeners;
}
public boolean isRunning() {
	return running;
}

	/**
	 * This method notifies all of the event listeners by sending them
	 * an event.
	 *
	 * @param event the <code>DominoEvent</code> to send.
	 */
	public void notifyAll(DominoEvent event) {
		// Overloads the final, argument-less Object.notifyAll() rather than replacing it.
		// Listeners are called in registration order, and one that throws keeps the later ones
		// from being called.
		for (int i=0; i<listeners.size(); i++) {
			((DominoEventListener)listeners.elementAt(i)).handleDominoEvent(event);
		}
	}

public void run() {
	try {
		
		dominoConfig.getProcess().waitFor();
		dominoConfig.getProcess().exitValue();

	} catch(InterruptedException e) {
		// Interrupt and IOException send -3 here and still send -2 below, so listeners get both.
		// UnixRuntimeException leads to -2 only.
		notifyAll(new DominoEvent(this, -3));
		log.warn("ProcessMonitor.run(): Thread interrupted.");
	} catch(IOException e) {
		notifyAll(new DominoEvent(this, -3));
		log.err("ProcessMonitor.run():", e);
	} catch (UnixRuntimeException e) {
		log.err("ProcessMonitor.run():", e);
	}
//reached once the process has ended or waiting for it failed
	notifyAll(new DominoEvent(this, -2));
	log.dbg("ProcessMonitor.run(): Stopped.");
	setRunning(false);
}
	/**
	 * Sets the dominoConfig
	 * @param newDominoConfig The dominoConfig to set
	 */
	public void setDominoConfig(DominoConfig newDominoConfig) {
		dominoConfig = newDominoConfig;
	}
	
	/**
	 * This method sets the list of listeners.
	 *
	 * @param newListeners the new <code>Vector</code> of
	 * DominoEventListeners.
	 */
	public void setListeners(java.util.Vector newListeners) {
		listeners = newListeners;
	}

	/**
	 * Sets the running.
	 * @param newRunning The running to set
	 */
	public void setRunning(boolean newRunning) {
		this.running = newRunning;
	}
	
	/**
	 * The listeners vector is replaced before the interrupt, so the -3 and -2 events the interrupt
	 * causes reach no listener. join waits up to 30 s.
	 */
	public void shutdown(int signal) {
		setRunning(false);
		listeners = new Vector();
		this.interrupt();
		try {this.join(30000);} catch (InterruptedException e) {}
	}
}
