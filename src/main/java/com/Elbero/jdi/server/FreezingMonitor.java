package com.Elbero.jdi.server;

import com.Elbero.jdi.report.parsers.FreezesParser;
import com.Elbero.jdi.report.types.PartitionFreezes;
import com.Elbero.util.Props;
import com.Elbero.util.log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * 
 * Represents the subthread that monitors the domino server process output and
 * detects when the domino server is frozen.
 * 
 */
public class FreezingMonitor
  extends Thread {

  /**
   * Holds the registered EventListeners for Domino events.
   * 
   */
  private Vector listeners = null;

  /**
   * XML Domino configuration file manager.
   * 
   */
  private DominoConfig dominoConfig = null;

  /**
   * This variable is set to true as long as the freezingMonitor thread is
   * running.
   * 
   */
  private boolean running = false;
  /**
   * The bytes use the platform default charset and are matched byte by byte against the process
   * output.
   */
  public final static byte[] FREEZING_ALL_THREADS_MSG =
    "Freezing all server threads".getBytes();

  // The maximum amount of milliseconds to wait before reading again after
  // no data was found on the last reading.
  public final static long MAX_SLEEP_TIME = 1000;

  // The minimum amount of milliseconds to wait before reading again after
  // no data was found on the last reading.
  public final static long MIN_SLEEP_TIME = 100;

  // The increment of milliseconds increased at every unsuccessful reading.
  public final static long SLEEP_TIME_INCREMENT = 100;

  /**
   * writeReport repeats this prefix and the table name as literals, so change both places
   * together.
   */
  public final static String FILE_PREFIX = "FREEZE";

  public final static String FREEZES_SQL_TABLE = "JEDI.PART_FREEZES";

  /**
   * A daemon thread, so it does not keep the JVM alive.
   */
  public FreezingMonitor(DominoConfig config) {
    super();
    setDominoConfig(config);
    setDaemon(true);
    listeners = new Vector();
  }

  /**
   * @param object com.Elbero.jdi.server.DominoEventListener
   */
  public void addEventListener(DominoEventListener object) {
    listeners.addElement(object);
  }

  /**
   * @return com.Elbero.jdi.server.DominoConfig
   */
  public DominoConfig getDominoConfig() {
    return dominoConfig;
  }

  /**
   * @return java.util.Vector
   */
  public java.util.Vector getListeners() {
    return listeners;
  }

  /**
   * @return boolean
   */
  public boolean isRunning() {
    return running;
  }

  /**
   * Notifies all listeners of the given event.
   */
  public void notifyAll(DominoEvent event) {
    // Listeners run synchronously on the monitor thread, and one that throws stops the rest from
    // being called.
    for (int i = 0; i < listeners.size(); i++) {
      DominoEventListener el = (DominoEventListener)listeners.elementAt(i);

      el.handleDominoEvent(event);
    }
  }

  /**
   * Main thread loop.
   */
  public void run() {
    setRunning(true);

    byte[] buffer = new byte[128];
    int read = 0;
    int freeze_pos = 0;
    long sleep_time = MIN_SLEEP_TIME;
    boolean freeze_match = false;

    while (isRunning()) {
      try {
        // With no process or stream, read is 0 and the loop just sleeps with back-off.
        if (dominoConfig.getProcess() != null &&
            dominoConfig.getProcessInputStream() != null)
          read = dominoConfig.getProcessInputStream().read(buffer);
        else
          read = 0;

        if (read > 0) {
          sleep_time = MIN_SLEEP_TIME;

          // Search the buffer and try to find the freeze all threads message.
          for (int j = 0; j < read; j++) {
            // freeze_pos carries over between reads, so a message split across two reads still
            // matches.
            if (buffer[j] == FREEZING_ALL_THREADS_MSG[freeze_pos]) {
              freeze_pos++;

              // A complete match is only reported while the monitor is still running.
              if (freeze_pos == FREEZING_ALL_THREADS_MSG.length && isRunning()) {
                freeze_match = true;
                freeze_pos = 0;
                log.warn("Domino server " + dominoConfig.getId() +
                         " frozen!");
                // status 3: frozen
                dominoConfig.setStatus(3);
                log.msg("FreezingMonitor.run(): Writting freezes report");
                // The path is the notesdata path joined directly to the log file name, with no
                // separator added.
                writeReport(getDominoConfig().getNotesdataPath() + 
                            getDominoConfig().getDateLogfile());
                // event id -1: freeze
                notifyAll(new DominoEvent(this, -1));
                // The monitor stops after the first freeze it detects.
                setRunning(false);
                break;
              }
            } else {
              freeze_match = false;
              freeze_pos = 0;
            }
          }
        } else {
          // Back-off while idle: sleeps 100, 200, ... up to 1000 ms, then stays at 1000. It resets
          // to 100 as soon as data arrives.
          try {
            // This sleeps for ever lets give it some slack on the CPU
            Thread.sleep(sleep_time);
            // Increment the sleep time.
            sleep_time += SLEEP_TIME_INCREMENT;
            if (sleep_time >= MAX_SLEEP_TIME)
              sleep_time = MAX_SLEEP_TIME;
          } catch (InterruptedException e) {
            // An interrupt from shutdown() only cuts the sleep short, and the loop then rechecks
            // isRunning().
            log.dbg("FreezingMonitor.run(): InterruptedException: " + e.getMessage());
          }
        }
      } catch (IOException e) {
          // Any read error ends the monitor for good.
          log.dbg("FreezingMonitor.run(): IOException: " + e.getMessage());
          break;
      }
    }

    log.dbg("FreezingMonitor.run(): Stopped.");
  }

  /**
   * @param newDominoConfig com.Elbero.jdi.server.DominoConfig
   */
  public void setDominoConfig(com.Elbero.jdi.server.DominoConfig newDominoConfig) {
    dominoConfig = newDominoConfig;
  }

  /**
   * @param newListeners java.util.Vector
   */
  public void setListeners(java.util.Vector newListeners) {
    listeners = newListeners;
  }

  /**
   * @param newRunning boolean
   */
  public void setRunning(boolean newRunning) {
    running = newRunning;
  }

  /**
   * Stops the monitor and drops all listeners.
   * @param signal int
   */
  public void shutdown(int signal) {
    setRunning(false);

    // Replacing the list means no listener is notified after shutdown.
    listeners = new Vector();

    // Wakes the back-off sleep so the loop sees running is false.
    this.interrupt();
  }

  /**
   * Writes a partition freezes report to file.
   * The partition UNID is obtained from the domino configuration.
   *
   */
  public void writeReport(PartitionFreezes report) {
    try {
      PrintWriter rf;
      String filename;
      long partition_unid;

      log.msg("FreezingMonitor.writeReport(): Writing partition freezes info...");
      partition_unid = getDominoConfig().getPartitionUNID();
      // The name is FREEZE plus epoch millis plus the suffix. For example, time 1234 with suffix
      // ".sql" gives "FREEZE1234.sql".
      filename = "FREEZE" + (new java.util.Date()).getTime() +
        com.Elbero.util.Props.getString("reports.suffix");
      rf =
          new PrintWriter(
              new FileOutputStream(
                  com.Elbero.util.Props.getString("reports.dir") + java.io.
              File.separator + filename));

      report.setPartition_unid(partition_unid);
      report.setDomino_startup_id(getDominoConfig().getSessionID());
      rf.println("INSERT INTO JEDI.PART_FREEZES " + report.getSQLQuery());
      log.dbg( "FreezingMonitor.writeReport(): got SQL query: INSERT INTO JEDI.PART_FREEZES " +
          report.getSQLQuery());

      // The configured terminator line follows each SQL statement.
      rf.println(Props.getString("reports.terminator"));
      rf.flush();
      rf.close();
      log.msg("FreezingMonitor.writeReport(): Done generating freezes report.");
    } catch (Exception e) {
      log.err("FreezingMonitor.writeReport(): Failed generating freezes report due to unexpected Exception");
    }

  }

  /**
   * Writes a partition freezes report to file, parsed from the last
   * 1000 bytes of the given notes log file.
   *
   */
  public void writeReport(String logfilename) {
    try {
      RandomAccessFile noteslog = new RandomAccessFile(logfilename, "r");
      // Only the last 1000 bytes are parsed. A 5000-byte log skips 4000, and logs of 1000 bytes or
      // less are read from the start.
      long skip = noteslog.length() - 1000;
      noteslog.close();
      FileInputStream fis = new FileInputStream(logfilename);
      if(skip > 0)
    	  fis.skip(skip);
      // Only the first parsed entry is reported, and it must be a PartitionFreezes.
      writeReport((PartitionFreezes) (FreezesParser.parseInputStream(fis))[0]);
      fis.close();      
    } catch (IOException e) {
      log.err("FreezingMonitor.writeReport(): Failed opening the noteslog: " +
              logfilename + " file.");
    } catch (RuntimeException e) {
      log.err("FreezingMonitor.writeReport(): No partition freezes entry parsed from the noteslog: " +
              logfilename + " file.");
    }
  }

}
