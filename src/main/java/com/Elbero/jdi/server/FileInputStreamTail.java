package com.Elbero.jdi.server;

import com.Elbero.shutdown.Shutdownable;
import com.Elbero.util.log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * Reads from an input stream waiting to read from the file like a tail command
 * on linux.
 * 
 */
public class FileInputStreamTail
  extends Thread
  implements Shutdownable {
  private InputStream input = null;
  private OutputStream output = null;
  private boolean running = false;
  private boolean shutting = false;
  private boolean forcedShutdown = false;
  private long connectionid;

  /**
   * Constructor for FileInputStreamTail.
   * 
   * @param input
   *            Stream to read from
   * @param output
   *            Stream the read data is written to
   */
  public FileInputStreamTail(InputStream input, OutputStream output) {
    // A daemon thread, so it never keeps the JVM alive.
    super();
    this.input = input;
    this.output = output;
    this.setPriority(MIN_PRIORITY);
    this.setDaemon(true);
    this.setRunning(true);
  }

  /**
   * Constructor for FileInputStreamTail.
   * 
   * @param input
   *            Stream to read from
   * @param output
   *            Stream the read data is written to
   * @param connectionid
   *            Id shown in the log messages
   */
  public FileInputStreamTail(InputStream input, OutputStream output,
                             long connectionid) {
    super();
    this.input = input;
    this.output = output;
    this.connectionid = connectionid;
    this.setPriority(MIN_PRIORITY);
    this.setDaemon(true);
    this.setRunning(true);
  }

  /**
   * @see java.lang.Object#equals(Object)
   */
  public boolean equals(Object obj) {
    return super.equals(obj);
  }

  /**
   * @see java.lang.Object#finalize()
   */
  protected void finalize() throws Throwable {
    input.close();
    super.finalize();
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  public int hashCode() {
    return super.hashCode();
  }

  /**
   * @return boolean
   */
  private boolean isForcedShutdown() {
    return forcedShutdown;
  }

  /**
   * @return boolean
   */
  public boolean isRunning() {
    return running;
  }

  /**
   * Reads from the input stream and writes what was read to
   * the output stream. 
   */
  public void run() {
    // The loop holds this object's lock for its whole life, so waitFor() blocks on entry until
    // run() ends. The notifyAll at the end wakes any waiter.
    synchronized (this) {
      byte[] buffer = new byte[256];
      int read = 0;
      String line = null;

      try {
        if (input == null)
          return;

        // After running is cleared, the loop keeps reading until end of stream (-1). A forced
        // shutdown stops it at the next check.
        while ( (running || read >= 0) && isForcedShutdown() != true &&
               input != null) {

          // The read may block, and only closing input (signal 1) unblocks it.
          read = input.read(buffer);
          
          // With no output, the loop stops after one read and that data is dropped.
          if(output == null)
            break;
          
          if (read > 0) {
        	output.write(buffer, 0, read);
        	output.flush();
          }
          
          // At end of data the file is polled every 100 ms, like tail -f.
          if (read <= 0) {
              try {
                Thread.sleep(100);
              } catch (InterruptedException e) {
            	log.err("FileInputStream.run():" + connectionid + 
            			" InterruptedException: " + e.getMessage());
              }
          }
          
          log.dbg("FileInputStream.run():" + connectionid + " READ=" + read + " shutting=" +
              shutting + " running=" + running);

          // After shutdown, the first end of stream is reset to 0 to allow one more read. For
          // example, reads of -1 and then -1 again end the loop.
          if (shutting && read < 0) {
            read = 0;
            shutting = false;
          }
        }
        input.close();
        output = null;
      } catch (IOException e) {
        log.err("FileInputStream.run(): IOException: " + e.getMessage());
      } catch (Throwable e) {
        log.err("FileInputStream.run(): UNEXPECTED Exception: ", e);
      }

      log.dbg("FileInputStream.run(): " + connectionid + "FileInputStream finished.");
      notifyAll();
    }
  }

  /**
   * @param newForcedShutdown boolean
   */
  private void setForcedShutdown(boolean newForcedShutdown) {
    forcedShutdown = newForcedShutdown;
  }

  /**
   * @param input java.io.InputStream
   */
  public void setInputStream(java.io.InputStream input) {
    this.input = input;
  }

  /**
   * @param newRunning boolean
   */
  public void setRunning(boolean newRunning) {
    running = newRunning;
  }

  /**
   * Stops the tail; signal 1 forces it by closing the input stream.
   * @param signal int
   */
  public void shutdown(int signal) {
    // shutting is set before running is cleared so the drain logic in run() sees it.
    shutting = true;
    setRunning(false);

    try {

      // Only signal 1 closes the input. Other signals let the tail drain to end of stream, and
      // close errors are ignored.
      if (signal == 1) {
        setForcedShutdown(true);

        input.close();
      }
    } catch (IOException e) {
    }
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return super.toString();
  }

  /**
   * Waits until this thread has finished.
   */
  public void waitFor() throws InterruptedException {
    synchronized (this) {
      while (isAlive()) {
        wait();
      }
    }
  }

  /**
   * Waits at most "timeout" milliseconds for this thread to finish.
   */
  public void waitFor(long timeout) throws InterruptedException {
    // Polls every 100 ms, so it may overrun the timeout by up to that amount. It does not report
    // whether the thread ended.
    long now = System.currentTimeMillis();

    while (System.currentTimeMillis() - now < timeout && isAlive()) {
      sleep(100);
    }
  }
}
