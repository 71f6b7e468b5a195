/*
 * Runs as a thread that watches a server's HTTP service by fetching a test page at the configured
 * IP, port and page through DominoHTTPChecker, and publishes the result through isServiceUp().
 * When a check fails twice in a row, run() sends restart and load commands to the server console
 * and captures the log lines that follow. Later checks then either email a recovery report once
 * HTTP answers again, or only mark the service down. shutdown() ends the loop, interrupts any
 * sleep and joins the thread.
 */
package com.Elbero.jdi.server.monitors;

import com.Elbero.jdi.checkers.DominoHTTPChecker;
import com.Elbero.jdi.server.DominoConfig;
import com.Elbero.jdi.server.DominoController;
import com.Elbero.jdi.server.DominoManager;
import com.Elbero.util.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

public class HttpMonitor extends Thread {
	private boolean running = true;
	private boolean serviceUp = false;
	private DominoConfig dominoConfig;
	/**
	 * These timings are public, static and not final, so changing one changes it for every monitor
	 * instance.
	 */
	public static int MAX_SLEEP_TIME = 60000; // time between checks in msec
	public static int RECOVER_WAIT = 60000; // time to wait after a recovery attempt in msec
	public static int TIMEOUT = 60000; // HTTP connection timeout in msec
	public static int STARTUP_WAIT = 120000; // max time to wait for HTTP at startup in msec
	/**
	 * Holds the log text captured by recover(int) during the latest recovery, or null if reading
	 * the log failed; it is appended to the recovery email.
	 */
	private String recoverLog;

public HttpMonitor(DominoConfig dominoConfig) {
	super();
	
	setDominoConfig(dominoConfig);
}
	/**
	 * Writes the command plus a newline to the process output stream held by the config and
	 * flushes it so the console gets it at once; an IOException yields false instead of being
	 * thrown.
	 */
	private boolean executeConsoleCommand(String command) {
		try {
			getDominoConfig().getProcessOutputStream().write((command+"\n").getBytes());
			getDominoConfig().getProcessOutputStream().flush();
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	
	private DominoConfig getDominoConfig() {
		return dominoConfig;
	}
	
	private byte[] getLastNBytesFromLogFile(int bytes) {
		try {
			File f = new File(dominoConfig.getOsRootPath()+dominoConfig.getNotesdataPath()+dominoConfig.getDateLogfile());
	   	 	FileInputStream input = new FileInputStream(f);
			// Starts reading at most `bytes` before the end; for a 5000-byte log and a request of
			// 8192, skip is clamped to 0 and the whole file is read.
			long skip = f.length()-bytes;
			if (skip < 0) {
				skip = 0;
			}
			input.skip(skip);
			byte[] buffer = new byte[bytes];
			int read = input.read(buffer, 0, bytes);
			// No warning is logged when the file is shorter than requested (skip is 0); the array
			// then keeps zero bytes after the data read.
			if (read < bytes && skip > 0) {
				log.warn("HttpMonitor.getLastNBytesFromLogFile(): short read: expected "+bytes+" bytes, got "+read+" bytes.");
			}
			return buffer;
		}
		catch (IOException e) {
			log.err("HttpMonitor.getLastNBytesFromLogFile(): IOException: ", e);
			return null;
		}
	}
	public String getRecoverLog() {
		return recoverLog;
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
/**
 * This method tries to recover http service by restarting and reloading http task 
 */
public void recover() {
	
	executeConsoleCommand("tell http restart");
	executeConsoleCommand("load http");
}
/**
 * Returns the log lines written after recovery starts, up to the first line containing "HTTP Web
 * Server started" or until `wait` ms pass; returns null on an IOException.
 */
protected String recover(int wait) {
	BufferedReader logfile = null;
	try {
		StringBuffer loginfo = new StringBuffer();

		final File _logfile = new File(getDominoConfig().getOsRootPath()+getDominoConfig().getNotesdataPath()+getDominoConfig().getDateLogfile());
		logfile = new BufferedReader(new FileReader(_logfile));
		// Jumping to the current end before calling recover() means only lines written after the
		// console commands are collected.
		logfile.skip(_logfile.length());

		long timeout = (new Date()).getTime()+wait;

		recover();

		while (timeout > (new Date()).getTime()) {
			String logline = logfile.readLine();
			// A null line means nothing new has been written yet, so the loop keeps polling the
			// reader until the deadline.
			if (logline == null) {
				continue;
			}
			loginfo.append(logline+"\n");
			if (logline.indexOf("HTTP Web Server started") != -1) {
				break;
			}
		}

		return loginfo.toString();
	}
	catch (IOException e) {
		log.err("HttpMonitor.recover(): IOException: ", e);
		return null;
	}
	finally {
		try {if (logfile != null) logfile.close();} catch (IOException ioe) {log.err("HttpMonitor.recover(): IOException (2): ", ioe);}
	}
}
public void run() {
	boolean recovery_attempted = false;
	
	String testAddr = getDominoConfig().getIPAlias().getIP();
	String testPage = com.Elbero.util.PropsWrapper.getString(dominoConfig.getMonitoringProps(), "monitors.http.testpage");
	String testPort = com.Elbero.util.PropsWrapper.getString(dominoConfig.getMonitoringProps(), "monitors.http.port");

	log.dbg("HttpMonitor.run(): "+this.hashCode()+" Testpage set to :"+testPage);

	String[] monitorConfig ={ testAddr, testPort, testPage };

	try {

		if (DominoHTTPChecker.check(monitorConfig, TIMEOUT) == 0) {
			setServiceUp(true);
		}

		// Waits up to STARTUP_WAIT for a first success, checking again after each MAX_SLEEP_TIME
		// sleep; an interrupt ends this wait early and falls through to the main loop.
		long wait = (new Date()).getTime()+STARTUP_WAIT;
		while (wait > (new Date()).getTime() && DominoHTTPChecker.check(monitorConfig, TIMEOUT) != 0) {
			sleep(MAX_SLEEP_TIME);
		}
	}
	catch (InterruptedException e) {
		log.dbg("Http monitor interrupted ");
		e.printStackTrace();
	}
	while (isRunning()) {

		try {
			int checkrsp = DominoHTTPChecker.check(monitorConfig, TIMEOUT);

			// A failure is checked once more after one second, so a single failed request does not
			// trigger recovery.
			if (checkrsp != 0) {
				try {sleep(1000);} catch (InterruptedException e) {}
				checkrsp = DominoHTTPChecker.check(monitorConfig, TIMEOUT);
			}

			if (checkrsp == 0) {
		        setServiceUp(true);
	        	// The isRunning() test keeps the report from being sent after shutdown() has
	        	// cleared the running flag.
	        	if (recovery_attempted && isRunning()) {
	        		log.msg("HttpMonitor.run(): "+this.hashCode()+" Http recovered. Sending email notification.");
					String partition = dominoConfig.getIPAlias().getIP();
					// With two or more hostnames, the second one prefixes the IP, giving
					// "hostname[1]/IP" in the report.
					if (dominoConfig.getIPAlias().getHostname() != null && dominoConfig.getIPAlias().getHostname().length >= 2) {
						partition = dominoConfig.getIPAlias().getHostname()[1]+"/"+partition;
					}
					DominoManager.sendEmailNotification("Host UNID: "+com.Elbero.util.PropsWrapper.getString("unid.host")+"\n"+
														"Partiton: "+partition+"\n"+
														"Partition UNID: "+dominoConfig.getPartitionUNID()+" ID: "+dominoConfig.toString()+" RECOVERED. "+
														"LOG Name: "+(getDominoConfig().getDateLogfile())+"\n\n\nLOG:\n"+
														getString(getLastNBytesFromLogFile(8192))+"\n\nRecovery reason: HTTP dead.\n\n"
														+getRecoverLog(),
														"Jedi RECOVERY report ("+com.Elbero.util.PropsWrapper.getString("app.version")+
														" PUNID="+dominoConfig.getPartitionUNID()+
														" ID="+dominoConfig.getId()+
														" HOST="+partition+")", 
														DominoController.getEmailNotificationRecipients(dominoConfig));
	        	}
	        	recovery_attempted = false;
	        }
	        else {
	            // After one recovery attempt, further failures only mark the service down; the
	            // flag is reset only by a successful check.
	            if (recovery_attempted) {
	            	log.dbg("HttpMonitor.run(): "+this.hashCode()+" HTTP service down for server "+getDominoConfig().getId()+".");
	            	setServiceUp(false);
	            }
	            else {
	            	log.dbg("HttpMonitor.run(): "+this.hashCode()+" Recovering HTTP service for server "+getDominoConfig().getId()+".");
	            	// This blocks up to 60 s reading the log, then RECOVER_WAIT more before the
	            	// regular sleep; serviceUp keeps its earlier value meanwhile.
	            	setRecoverLog(recover(60000));
	            	recovery_attempted = true;
	            	sleep(RECOVER_WAIT);
	            }
	        }
	        if (isRunning()) sleep(MAX_SLEEP_TIME);
	    } catch(InterruptedException e) { }
	}
}
private void setDominoConfig(DominoConfig newDominoConfig) {
	dominoConfig = newDominoConfig;
}
	private void setRecoverLog(String newRecoverLog) {
		recoverLog = newRecoverLog;
	}

private void setRunning(boolean newRunning) {
	running = newRunning;
}
private void setServiceUp(boolean newServiceUp) {
	serviceUp = newServiceUp;
}
/**
 * Clears running, sets serviceUp to true and interrupts any sleep, then waits at most 3 seconds
 * for run() to return.
 */
public void shutdown(int signal) {
	setRunning(false);
	setServiceUp(true);
	this.interrupt();
	try {this.join(3000);} catch (InterruptedException e) {}
}
}
