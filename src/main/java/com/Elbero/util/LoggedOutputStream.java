/*
 * Duplicates bytes written to the main stream onto a log stream while logging is enabled and a log
 * stream is set. flush and close act on the main stream first and then on the log stream, skipping
 * it when null. The main stream must be set before any write, flush or close, because these call
 * it without a null check, and the no-argument constructor leaves it null.
 */
package com.Elbero.util;

import java.io.IOException;
import java.io.OutputStream;

public class LoggedOutputStream extends OutputStream {

	private OutputStream outputStream;
	private OutputStream logOutputStream;
	/**
	 * Package-private and true by default; the three-argument constructor replaces it with
	 * allowLogging.
	 */
	boolean logging = true;

	public LoggedOutputStream() {
		super();
	}

	public LoggedOutputStream(OutputStream outputStream) {
		this(outputStream, null);
	}

	public LoggedOutputStream(OutputStream outputStream, OutputStream logOutputStream) {
		this(outputStream, logOutputStream, true);
	}

	/**
	 * Writes go to outputStream and, while logging is enabled, are copied to logOutputStream.
	 */
	public LoggedOutputStream(OutputStream outputStream, OutputStream logOutputStream, boolean allowLogging) {
		super();

		setOutputStream(outputStream);
		setLogOutputStream(logOutputStream);

		logging = allowLogging;

	}

	public synchronized void close() throws IOException {
		getOutputStream().close();

		if (getLogOutputStream() != null) {
			getLogOutputStream().close();
		}

	}

	public synchronized void disableLogging() {
		logging = false;
	}

	public synchronized void enableLogging() {
		logging = true;
	}

	public synchronized void flush() throws IOException {
		getOutputStream().flush();

		if (getLogOutputStream() != null) {
			getLogOutputStream().flush();
		}

	}

	/**
	 * @return java.io.OutputStream
	 */
	public java.io.OutputStream getLogOutputStream() {
		return logOutputStream;
	}

	/**
	 * @return java.io.OutputStream
	 */
	public java.io.OutputStream getOutputStream() {
		return outputStream;
	}

	/**
	 * @param newLogOutputStream java.io.OutputStream
	 */
	public synchronized void setLogOutputStream(java.io.OutputStream newLogOutputStream) {
		logOutputStream = newLogOutputStream;
	}

	/**
	 * @param newOutputStream java.io.OutputStream
	 */
	public synchronized void setOutputStream(java.io.OutputStream newOutputStream) {
		outputStream = newOutputStream;
	}

	/**
	 * Only the single-byte write is overridden, so array writes go through OutputStream's default,
	 * which calls this method once per byte.
	 */
	public synchronized void write(int b) throws IOException {
		getOutputStream().write(b);

		if (logging && getLogOutputStream() != null) {
			getLogOutputStream().write(b);
		}

	}
}
