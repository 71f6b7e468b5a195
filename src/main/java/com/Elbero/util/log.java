package com.Elbero.util;

/** Interface to LogSystem for easy access */
public class log {
	/**
	 * A LogSystem is created when the class loads, so logging works without any setup.
	 */
	protected static LogSystem ls = new LogSystem();
	
	/**
	 * Checks anything into the debug log file.
	 * @param msg the message string to be logged
	 * @return Whether the logging was successful
	 */
	public static boolean dbg(String msg) {
		// Every method treats a null LogSystem as disabled: the call is skipped and false is
		// returned.
		if (ls == null)
			return false;
		return ls.debug(msg);
	}
	
	/**
	 * Checks anything into the error log file(s). You may define from the LogSystem
	 * in question the file to which the error information will go.
	 * @param msg the message to put into the log or a top-level err description
	 * @return Whether the logging was successful
	 */
	public static boolean err(String msg) {
		if (ls == null)
			return false;
		return ls.error(msg);
	}
	
	/**
	 * Checks anything into the error log file(s). You may define from the LogSystem
	 * in question the file to which the error information will go.
	 * @param msg the message to put into the log or a top-level err description
	 * @param t a Throwable object whose exception stack will be dumped
	 * @return Whether the logging was successful
	 */
	public static boolean err(String msg, Throwable t) {
		if (ls == null)
			return false;
		return ls.error(msg, t);
	}
	
	/**
	 * Tries to flush all log messages to disk ASAP.
	 */
	public static void flush() {
		if (ls != null)
			ls.flush();
	}
	
	/** Returns the singleton LogSystem being used by the application. */
	public static LogSystem getLogSystem() {
		return ls;
	}
	
	/**
	 * Checks a general message into the message log file
	 * @param msg the message to put into the log or a title for a longer MSE
	 * @return Whether the logging was successful
	 */
	public static boolean msg(String msg) {
		if (ls == null)
			return false;
		return ls.message(msg);
	}

	/**
	 * Sets the LogSystem to be used by this class.
	 * @param ls the singleton LogSystem to be used through the application flow
	 */
	public static void setLogSystem(LogSystem ls) {
		// Passing null turns off all logging through this class, including Props' error reports.
		log.ls = ls;
	}
	
	/**
	 * Checks anything into the warning log file.
	 * @param msg the message to put into the log or a top-level err description
	 * @return Whether the logging was successful
	 */
	public static boolean warn(String msg) {
		if (ls == null)
			return false;
		return ls.warning(msg);
	}
}
