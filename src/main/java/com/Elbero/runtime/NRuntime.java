/*
 * Holds one shared NRuntime behind synchronized accessors. getRuntime creates a DefaultNRuntime
 * lazily, and setRuntime swaps the instance seen by later getRuntime calls, so setRuntime must run
 * before any process is started for the change to cover all of them.
 */
package com.Elbero.runtime;

import java.io.IOException;

/**
 * Starts OS processes. The runtime in use is set once with setRuntime (runtime.class); when none
 * was set, getRuntime makes a DefaultNRuntime.
 */
public abstract class NRuntime {

	private static NRuntime runtime = null;

	public static synchronized NRuntime getRuntime() {
		if (runtime == null) {
			runtime = new DefaultNRuntime();
		}
		return runtime;
	}

	public static synchronized void setRuntime(NRuntime newRuntime) {
		// Passing null makes the next getRuntime create a DefaultNRuntime again.
		runtime = newRuntime;
	}

	/** Runs a command line split on white space; its output is discarded. */
	public abstract NProcess exec(String cmdline) throws IOException;

	/** Runs argv as given; its output is discarded. */
	public abstract NProcess exec(String[] argv) throws IOException;

	/**
	 * Runs a command line split on white space. Its stdout and stderr go to the named files
	 * (discarded when null) and its stdin comes from stdinFile (empty when null).
	 */
	public abstract NProcess exec(String cmdline, String stdoutFile, String stderrFile, String stdinFile) throws IOException;

	/** Runs argv as given, with the files as in exec(String, String, String, String). */
	public abstract NProcess exec(String[] argv, String stdoutFile, String stderrFile, String stdinFile) throws IOException;
}
