/*
 * Forwards a growing stream, such as a console log, to an output the way tail -f does. It starts
 * with at most the last 16384 available bytes, writes and flushes each chunk, and sleeps a second
 * whenever a read yields nothing. Another thread may swap the source through setInputStream, since
 * the field is volatile, and run() moves to the new stream on its next pass. shutdown() clears the
 * running flag and interrupts; with signal 1 it also closes the input.
 */
package com.Elbero.jdi.server;

import com.Elbero.shutdown.Shutdownable;
import com.Elbero.util.log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TCPTail extends Thread implements Shutdownable {
	
	private volatile InputStream input = null;
	private OutputStream output = null;
	private boolean running = false;

	public TCPTail(InputStream input, OutputStream output) {
		super();
		this.input = input;
		this.output = output;
		setPriority(Thread.MIN_PRIORITY);
		setDaemon(true);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return super.hashCode();
	}

	public boolean isRunning() {
		return running;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		setRunning(true);
		byte[] buffer = new byte[16384];
		int read = 0;
		String line = null;
		
		try {
			if(this.input == null) return;
			InputStream source = this.input;
			BufferedInputStream input = new BufferedInputStream(source);
			BufferedOutputStream output = new BufferedOutputStream(this.output);

			// We are only interested in the latest data..
			int skip = input.available() - 16384;
			// Example: with 50000 bytes available, skip is 33616, so copying starts 16384 bytes
			// before the current end; with fewer bytes skip is not positive and nothing is
			// skipped.
			if(skip > 0) input.skip(skip);
			
			while(running) {

				if(input == null || output == null) break;
				// setInputStream switched the source (the partition writes a new log): read that one.
				if(source != this.input) { input.close(); input = new BufferedInputStream(source = this.input); }
				read = input.read(buffer);
				if(read > 0) {
					output.write(buffer, 0, read);
					output.flush();
				}
				// At the end of a file, read returns -1; sleeping and reading again picks up bytes
				// appended later. An interrupt during the sleep is only logged, and the loop then
				// rechecks running.
				if(read <= 0) {
					try { Thread.sleep(1000); } catch(InterruptedException e) {
						log.err("TCPTail.run(): InterruptedException: "+e.getMessage());
					}
				}
			}
			input.close();
			output = null;
		}
		catch(IOException e) {
			log.err("TCPTail.run(): IOException: "+e.getMessage());
		}
		
		log.dbg("TCPTail finished.");
	}

	public void setInputStream(InputStream input) {
		this.input = input;
	}
	
	public void setRunning(boolean newRunning) {
		running = newRunning;
	}

	public void shutdown(int signal) {
		setRunning(false);
		interrupt();
		try {
			// Closing the input can make the pending or next read fail with an IOException, which
			// ends run() through its handler instead of waiting for the flag check.
			if(signal == 1) input.close();
		}
		catch(IOException e) {}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return super.toString();
	}

}
