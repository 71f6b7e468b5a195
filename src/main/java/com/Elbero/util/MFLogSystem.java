package com.Elbero.util;

import java.io.IOException;
import java.io.Writer;

/**
 * Routes each message type to its own LogSystem and also to masterLog. The master receives every
 * message, while each typed log holds only one kind. Any of the five logs may be null, and every
 * use checks for that first.
 */
public class MFLogSystem extends LogSystem {

	protected LogSystem masterLog, messageLog, errorLog, warningLog, debugLog;

	private boolean closeMaster;

	/*
	 * BASIC INFORMATION how to use: use setXXX forwarded methods to
	 * configure the system also set names to true if you want to use
	 * log names do not forget to close the stream with close();
	 */
	private static final int MESSAGE = 0, DEBUG = 1, ERROR = 2, WARNING = 3;

	/**
	 * default constructor
	 */
	public MFLogSystem() {
		// All five logs stay null here, so print writes nothing and the setters only change this
		// object's own flags.
		super();
	}

	public MFLogSystem(
		LogSystem masterLog,
		LogSystem messageLog,
		LogSystem debugLog,
		LogSystem errorLog,
		LogSystem warningLog) {
		super();
		this.masterLog = masterLog;
		this.messageLog = messageLog;
		this.debugLog = debugLog;
		this.errorLog = errorLog;
		this.warningLog = warningLog;
		// masterLog must not be null here. Its flags are copied through the setters, which push
		// each value to every sub-log, so any settings the typed logs already had are replaced by
		// the master's.
		setCopyToConsole(masterLog.copyToConsole);
		setDebug(masterLog.debug);
		setError(masterLog.error);
		setFlush(masterLog.flush);
		setNames(masterLog.names);
		setNormal(masterLog.normal);
		setShowSign(masterLog.showSign);
		setTimeStamp(masterLog.timeStamp);
		setTrace(masterLog.trace);
		setWarning(masterLog.warning);
	}

	public MFLogSystem(
		LogSystem masterLog,
		String filename)
		throws IOException {
		// The four file names come from suffixes: "server" gives server.msg, server.dbg,
		// server.err and server.warn.
		this(
			masterLog,
			new LogSystem(filename + ".msg"),
			new LogSystem(filename + ".dbg"),
			new LogSystem(filename + ".err"),
			new LogSystem(filename + ".warn"));
	}

	public MFLogSystem(
		LogSystem masterLog,
		String msgfilename,
		String dbgfilename,
		String errfilename,
		String warnfilename)
		throws IOException {
		this(
			masterLog,
			new LogSystem(msgfilename),
			new LogSystem(dbgfilename),
			new LogSystem(errfilename),
			new LogSystem(warnfilename));
	}

	/**
	 * constructor different output streams
	 * 
	 * @param msgfile
	 *          Writer stream for messages (normal messages)
	 * @param dbgfile
	 *          Writer stream for messages (debug messages)
	 * @param errfile
	 *          Writer stream for messages (error messages)
	 */
	public MFLogSystem(
		Writer masterfile,
		Writer msgfile,
		Writer dbgfile,
		Writer errfile,
		Writer warnfile) {
		// Each Writer is wrapped in its own LogSystem. The first one becomes the master log.
		this(
			new LogSystem(masterfile),
			new LogSystem(msgfile),
			new LogSystem(dbgfile),
			new LogSystem(errfile),
			new LogSystem(warnfile));
		closeMaster = true;
	}

	/**
	 * constructor different output files
	 * 
	 * @param msgfilename
	 *          name of the file for messages (normal messages)
	 * @param dbgfilename
	 *          name of the file for messages (debug messages)
	 * @param errfilename
	 *          name of the file for messages (error messages)
	 */
	public MFLogSystem(
		String masterfilename,
		String msgfilename,
		String dbgfilename,
		String errfilename,
		String warnfilename)
		throws IOException {
		this(
			new LogSystem(masterfilename),
			new LogSystem(msgfilename),
			new LogSystem(dbgfilename),
			new LogSystem(errfilename),
			new LogSystem(warnfilename));
		closeMaster = true;
	}

	/**
	 * closes the Streams
	 */
	public synchronized void close() {
		// The four typed logs are closed here; masterLog only when this class opened it.
		if (closeMaster && masterLog != null)
			masterLog.close();
		if (debugLog != null)
			debugLog.close();
		if (errorLog != null)
			errorLog.close();
		if (messageLog != null)
			messageLog.close();
		if (warningLog != null)
			warningLog.close();
	}

	/**
	 * Returns false instead of throwing when writing fails, and keeps the cause in lastException.
	 * error and message follow the same rule, and so does warning.
	 */
	public boolean debug(String msg) {
		try {
			print(msg, DEBUG);
			return true;
		} catch (IOException e) {
			lastException = e;
			return false;
		}
	}

	public boolean error(String msg) {
		try {
			print(msg, ERROR);
			return true;
		} catch (IOException e) {
			lastException = e;
			return false;
		}
	}

	public boolean error(String msg, Throwable t) {
		try {
			print(msg, ERROR, t);
			return true;
		} catch (IOException e) {
			lastException = e;
			return false;
		}
	}

	public boolean message(String msg) {
		try {
			print(msg, MESSAGE);
			return true;
		} catch (IOException e) {
			lastException = e;
			return false;
		}
	}

	/**
	 * standard print method; does nothing here, output goes through the
	 * typed print methods
	 * @param msg
	 *          string to use for output
	 * @exception IOException
	 */
	protected synchronized void print(String msg) throws IOException {
	}
	/**
	 * standard print method accepts a string on output
	 * 
	 * @param msg
	 *          string to use for output
	 * @param type
	 *          specifies if message is error or normal message
	 * @exception IOException
	 */
	protected synchronized void print(String msg, int type) throws IOException {
		// The typed log is written before the master. A type that is not one of the four constants
		// writes nothing. WARNING is the last case, so it needs no break.
		switch (type) {
			case MESSAGE :
				if (messageLog != null)
					messageLog.message(msg);
				if (masterLog != null)
					masterLog.message(msg);
				break;
			case DEBUG :
				if (debugLog != null)
					debugLog.debug(msg);
				if (masterLog != null)
					masterLog.debug(msg);
				break;
			case ERROR :
				if (errorLog != null)
					errorLog.error(msg);
				if (masterLog != null)
					masterLog.error(msg);
				break;
			case WARNING :
				if (warningLog != null)
					warningLog.warning(msg);
				if (masterLog != null)
					masterLog.warning(msg);
		}
	}
	/**
	 * standard print method accepts a string on output and a throwable element
	 * (expecially exceptions)
	 * 
	 * @param msg
	 *          string to use for output
	 * @param type
	 *          specifies if message is error or normal message
	 * @exception IOException
	 */
	protected synchronized void print(String msg, int type, Throwable t)
		throws IOException {
		// Only ERROR passes the Throwable on. For the other types it is dropped and only msg is
		// written.
		switch (type) {
			case MESSAGE :
				if (messageLog != null)
					messageLog.message(msg);
				if (masterLog != null)
					masterLog.message(msg);
				break;
			case DEBUG :
				if (debugLog != null)
					debugLog.debug(msg);
				if (masterLog != null)
					masterLog.debug(msg);
				break;
			case ERROR :
				if (errorLog != null)
					errorLog.error(msg, t);
				if (masterLog != null)
					masterLog.error(msg, t);
				break;
			case WARNING :
				if (warningLog != null)
					warningLog.warning(msg);
				if (masterLog != null)
					masterLog.warning(msg);
		}
	}
	/**
	 * Console echo is kept on the master alone and forced off for the typed logs. Each message
	 * goes to both a typed log and the master, so it would otherwise appear on the console twice.
	 */
	public void setCopyToConsole(boolean b) {
		copyToConsole = b;
		if (masterLog != null)
			masterLog.setCopyToConsole(b);
		if (messageLog != null)
			messageLog.setCopyToConsole(false);
		if (debugLog != null)
			debugLog.setCopyToConsole(false);
		if (errorLog != null)
			errorLog.setCopyToConsole(false);
		if (warningLog != null)
			warningLog.setCopyToConsole(false);
	}

	/**
	 * This and the setters after it store the flag locally and then apply the same value to every
	 * non-null log.
	 */
	public void setDebug(boolean b) {
		debug = b;
		if (masterLog != null)
			masterLog.setDebug(b);
		if (messageLog != null)
			messageLog.setDebug(b);
		if (debugLog != null)
			debugLog.setDebug(b);
		if (errorLog != null)
			errorLog.setDebug(b);
		if (warningLog != null)
			warningLog.setDebug(b);
	}

	public void setError(boolean b) {
		error = b;
		if (masterLog != null)
			masterLog.setError(b);
		if (messageLog != null)
			messageLog.setError(b);
		if (debugLog != null)
			debugLog.setError(b);
		if (errorLog != null)
			errorLog.setError(b);
		if (warningLog != null)
			warningLog.setError(b);
	}

	public void setFlush(boolean b) {
		flush = b;
		if (masterLog != null)
			masterLog.setFlush(b);
		if (messageLog != null)
			messageLog.setFlush(b);
		if (debugLog != null)
			debugLog.setFlush(b);
		if (errorLog != null)
			errorLog.setFlush(b);
		if (warningLog != null)
			warningLog.setFlush(b);
	}

	public void setNames(boolean b) {
		names = b;
		if (masterLog != null)
			masterLog.setNames(b);
		if (messageLog != null)
			messageLog.setNames(b);
		if (debugLog != null)
			debugLog.setNames(b);
		if (errorLog != null)
			errorLog.setNames(b);
		if (warningLog != null)
			warningLog.setNames(b);
	}

	public void setNormal(boolean b) {
		normal = b;
		if (masterLog != null)
			masterLog.setNormal(b);
		if (messageLog != null)
			messageLog.setNormal(b);
		if (debugLog != null)
			debugLog.setNormal(b);
		if (errorLog != null)
			errorLog.setNormal(b);
		if (warningLog != null)
			warningLog.setNormal(b);
	}

	public void setShowSign(boolean b) {
		showSign = b;
		if (masterLog != null)
			masterLog.setShowSign(b);
		if (messageLog != null)
			messageLog.setShowSign(b);
		if (debugLog != null)
			debugLog.setShowSign(b);
		if (errorLog != null)
			errorLog.setShowSign(b);
		if (warningLog != null)
			warningLog.setShowSign(b);
	}

	public void setTimeStamp(boolean b) {
		timeStamp = b;
		if (masterLog != null)
			masterLog.setTimeStamp(b);
		if (messageLog != null)
			messageLog.setTimeStamp(b);
		if (debugLog != null)
			debugLog.setTimeStamp(b);
		if (errorLog != null)
			errorLog.setTimeStamp(b);
		if (warningLog != null)
			warningLog.setTimeStamp(b);
	}

	public void setTrace(boolean b) {
		trace = b;
		if (masterLog != null)
			masterLog.setTrace(b);
		if (messageLog != null)
			messageLog.setTrace(b);
		if (debugLog != null)
			debugLog.setTrace(b);
		if (errorLog != null)
			errorLog.setTrace(b);
		if (warningLog != null)
			warningLog.setTrace(b);
	}

	public void setWarning(boolean b) {
		warning = b;
		if (masterLog != null)
			masterLog.setWarning(b);
		if (messageLog != null)
			messageLog.setWarning(b);
		if (debugLog != null)
			debugLog.setWarning(b);
		if (errorLog != null)
			errorLog.setWarning(b);
		if (warningLog != null)
			warningLog.setWarning(b);
	}

	public boolean warning(String msg) {
		try {
			print(msg, WARNING);
			return true;
		} catch (IOException e) {
			lastException = e;
			return false;
		}
	}

}
