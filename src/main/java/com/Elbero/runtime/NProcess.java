package com.Elbero.runtime;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * A process started by an NRuntime.
 */
public class NProcess {

	private Process process;
	private String stdoutFile;
	private InputStream input = null;
	private Vector listeners = new Vector();

	public NProcess(Process process, String stdoutFile) {
		this.process = process;
		this.stdoutFile = stdoutFile;
	}

	/**
	 * The output of the process: a stream over the stdout file when one was given (it can be
	 * read while the process still writes it), else the process's own stdout, which
	 * DefaultNRuntime discards, so that stream is empty.
	 */
	public synchronized InputStream getInputStream() throws IOException {
		if (input == null) {
			input = (stdoutFile != null) ? new FileInputStream(stdoutFile) : process.getInputStream();
		}
		return input;
	}

	public void waitFor() throws InterruptedException, IOException {
		process.waitFor();
	}

	/** Waits at most ms milliseconds; true when the process has ended. */
	public boolean waitFor(long ms) throws InterruptedException {
		return process.waitFor(ms, TimeUnit.MILLISECONDS);
	}

	public boolean isRunning() {
		return process.isAlive();
	}

	/** Ends the process and the processes that it started, such as the command that su runs (SIGTERM). */
	public void destroy() {
		process.descendants().forEach(ProcessHandle::destroy);
		process.destroy();
	}

	/**
	 * Waits for the process to end and gives its exit status (128 + the signal when a signal
	 * ended it).
	 */
	public int exitValue() throws InterruptedException, UnixRuntimeException {
		return process.waitFor();
	}

	/**
	 * The listener gets a ProcessEvent when the process ends. Throws IllegalThreadStateException
	 * when it has already ended.
	 */
	public synchronized void addProcessEventListener(ProcessEventListener l) {
		if (!process.isAlive()) {
			throw new IllegalThreadStateException("NProcess.addProcessEventListener(): process has ended");
		}
		listeners.addElement(l);
		if (listeners.size() == 1) {
			Thread watcher = new Thread("NProcess-" + process.pid()) {
				public void run() {
					int status;
					try {
						status = process.waitFor();
					} catch (InterruptedException e) {
						return;
					}
					ProcessEvent e = new ProcessEvent(NProcess.this, status > 128 ? status - 128 : 0);
					for (int i = 0; i < listeners.size(); i++) {
						((ProcessEventListener) listeners.elementAt(i)).handleProcessEvent(e);
					}
				}
			};
			watcher.setDaemon(true);
			watcher.start();
		}
	}
}
