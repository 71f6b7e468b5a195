/*
 * Runs as a thread that checks the Notes RPC port 1352 on the configured IP alias through
 * NotesRPCChecker and keeps the outcome in serviceUp for callers of isServiceUp(). run() makes one
 * check, waits up to STARTUP_WAIT for a success, then checks once every MAX_SLEEP_TIME and sets
 * the flag from each result. No recovery is attempted; shutdown() stops the loop.
 */
package com.Elbero.jdi.server.monitors;

import com.Elbero.jdi.checkers.NotesRPCChecker;
import com.Elbero.jdi.server.DominoConfig;
import com.Elbero.util.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

/**
 * RPC access monitor for a domino server.
 * <p>This class is used to periodically test
 * a domino server's notes rpc service.
 * If the service is available it sets <em>serviceUp</em> flag to "true".
 * @see NotesRPCChecker
 */
public class RPCMonitor extends Thread {
	private boolean running = true;
	private boolean serviceUp = false;
	private DominoConfig dominoConfig;
	public static int MAX_SLEEP_TIME = 60000; // time between checks in msec
	public static int TIMEOUT = 60000; // RPC connection timeout in msec
	/**
	 * Longest time in ms that run() retries at startup before entering the regular check loop.
	 */
	public static int STARTUP_WAIT = 120000;

public RPCMonitor(DominoConfig dominoConfig) {
	super();
	
	setDominoConfig(dominoConfig);
}
	
	private DominoConfig getDominoConfig() {
		return dominoConfig;
	}
	
	/**
	 * Reads up to `bytes` from the end of the dated log file; a short file is read from its start
	 * and leaves zero bytes after the data.
	 */
	private byte[] getLastNBytesFromLogFile(int bytes) {
		try {
			File f = new File(dominoConfig.getOsRootPath()+dominoConfig.getNotesdataPath()+dominoConfig.getDateLogfile());
	   	 	FileInputStream input = new FileInputStream(f);
			long skip = f.length()-bytes;
			if (skip < 0) {
				skip = 0;
			}
			input.skip(skip);
			byte[] buffer = new byte[bytes];
			int read = input.read(buffer, 0, bytes);
			if (read < bytes && skip > 0) {
				log.warn("RPCMonitor.getLastNBytesFromLogFile(): short read: expected "+bytes+" bytes, got "+read+" bytes.");
			}
			return buffer;
		}
		catch (IOException e) {
			log.err("RPCMonitor.getLastNBytesFromLogFile(): IOException: ", e);
			return null;
		}
	}
	
	private String getString(byte[] buffer) {
		if (buffer == null) return "";
		return new String(buffer);
	}

private boolean isRunning() {
	return running;
}
public boolean isServiceUp() {
	return serviceUp;
}
public void run() {
	try {

		// Port 1352 is fixed here rather than read from the monitoring properties.
		if (NotesRPCChecker.check(new String[] { getDominoConfig().getIPAlias().getIP(), "1352" }, TIMEOUT) == 0) {
			setServiceUp(true);
		}

		long wait = (new Date()).getTime()+STARTUP_WAIT;
		// The wait ends on the first success or after STARTUP_WAIT; an interrupt also ends it and
		// the main loop starts at once.
		while (wait > (new Date()).getTime() && NotesRPCChecker.check(new String[] { getDominoConfig().getIPAlias().getIP(), "1352" }, TIMEOUT) != 0) {
			sleep(MAX_SLEEP_TIME);
		}
	}
	catch (InterruptedException e) {}
	while (isRunning()) {

		try {
			// A single result of 0 sets the service up and any other code sets it down, with no
			// second try as in the HTTP monitor.
			int checkrsp = NotesRPCChecker.check(new String[] { getDominoConfig().getIPAlias().getIP(), "1352" }, TIMEOUT);
	        if (checkrsp == 0) {
		        setServiceUp(true);
				log.msg("RPCMonitor.run(): "+this.hashCode()+" RPC service up for server "+getDominoConfig().getId()+". Result id: "+checkrsp);
	        }
	        else {
				log.msg("RPCMonitor.run(): "+this.hashCode()+" RPC service down for server "+getDominoConfig().getId()+
						"("+getDominoConfig().getIPAlias().getIP()+"). Result id: "+checkrsp);
				setServiceUp(false);
	        }
	        sleep(MAX_SLEEP_TIME);
	    } catch(InterruptedException e) { }
	}
}
private void setDominoConfig(DominoConfig newDominoConfig) {
	dominoConfig = newDominoConfig;
}

private void setRunning(boolean newRunning) {
	running = newRunning;
}
private void setServiceUp(boolean newServiceUp) {
	serviceUp = newServiceUp;
}
/**
 * Clears running and interrupts any sleep; serviceUp is forced to true before the thread stops.
 */
public void shutdown(int signal) {
	setRunning(false);
	setServiceUp(true);
	this.interrupt();
	// wait up to 3 seconds for the thread to stop
	try {this.join(3000);} catch (InterruptedException e) {}
}
}
