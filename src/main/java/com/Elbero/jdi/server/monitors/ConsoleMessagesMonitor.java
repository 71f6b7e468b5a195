/*
 * Watches the console output of a server process for three fixed messages and turns each one into
 * an event for registered listeners. run() reads the configured process input stream in 128-byte
 * chunks and feeds every byte to one StringMatcher per message. On a match it dispatches a
 * DominoEvent through this monitor's own DominoEventQueue, which run() starts on entry and shuts
 * down on exit. A freeze match also writes an SQL report built from the tail of the server log
 * file. shutdown() ends the loop by clearing the running flag and interrupting any sleep.
 */
package com.Elbero.jdi.server.monitors;

import com.Elbero.jdi.report.parsers.FreezesParser;
import com.Elbero.jdi.report.types.PartitionFreezes;
import com.Elbero.jdi.server.DominoConfig;
import com.Elbero.jdi.server.DominoEvent;
import com.Elbero.jdi.server.DominoEventListener;
import com.Elbero.jdi.server.DominoEventQueue;
import com.Elbero.jdi.server.StringMatcher;
import com.Elbero.util.Props;
import com.Elbero.util.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

public class ConsoleMessagesMonitor extends Thread
{	
	public static final byte[] FREEZING_ALL_THREADS_MSG = "Freezing all server threads".getBytes();

	public static final byte[] SIGSERV_MSG = "SIGSEGV   11*".getBytes();

	public static final byte[] NOMEMORY_MSG = "Insufficient memory".getBytes();

	/**
	 * Back-off bounds in milliseconds for empty reads: the wait starts at MIN_SLEEP_TIME, grows by
	 * SLEEP_TIME_INCREMENT after each empty read and is held at MAX_SLEEP_TIME.
	 */
	public static final long MAX_SLEEP_TIME = 1000;

	public static final long MIN_SLEEP_TIME = 100;

	public static final long SLEEP_TIME_INCREMENT = 100;

	public static final String FILE_PREFIX = "FREEZE";

	public static final String FREEZES_SQL_TABLE = "JEDI.PART_FREEZES";

	private DominoConfig dominoConfig = null;

	/**
	 * Starts false and only becomes true when run() begins; shutdown() or setRunning(false) clears
	 * it, and the loop exits at its next check.
	 */
	private boolean running = false;

	private DominoEventQueue eq;

	public ConsoleMessagesMonitor(DominoConfig config)
	{
		super();
		setDominoConfig(config);
		setDaemon(true);
		setPriority(Thread.MIN_PRIORITY);
		eq = new DominoEventQueue();
	}

	public void addEventListener(DominoEventListener object)
	{
		log.dbg("ConsoleMessagesMonitor: Adding event listener: " + object.toString());
		eq.addEventListener(object);
	}

	public DominoConfig getDominoConfig()
	{
		return dominoConfig;
	}

	/**
	 * Returns a buffer that is always exactly bytes long. When the file is shorter, the unfilled
	 * tail stays zero and no warning is logged; for example, a 50-byte file with bytes = 128 gives
	 * skip 0, read 50, and 78 trailing zero bytes. Returns null on an IOException.
	 */
	private byte[] getLastNBytesFromLogFile(int bytes)
	{
		try
		{
			File f = new File(dominoConfig.getOsRootPath() + dominoConfig.getNotesdataPath() + dominoConfig.getDateLogfile());
			FileInputStream input = new FileInputStream(f);
			long skip = f.length() - bytes;
			if (skip < 0) skip = 0;
			input.skip(skip);
			byte[] buffer = new byte[bytes];
			int read = input.read(buffer, 0, bytes);
			if ((read < bytes) && (skip > 0))
				log.warn("ConsoleMessagesMonitor.getLastNBytesFromLogFile(): short read: expected "+bytes+" bytes, got "+read+" bytes.");
			return buffer;
		}
		catch (IOException e)
		{
			log.err("ConsoleMessagesMonitor.getLastNBytesFromLogFile(): IOException: ",e);
			return null;
		}
	}

	public boolean isRunning()
	{
		return running;
	}

	public void notifyAll( DominoEvent event )
	{
		eq.dispatchEvent(event);
		log.dbg("ConsoleMessagesMonitor: Event dispatched.");
	}

	public void run()
	{
		try 
		{
			setRunning(true);

			byte[] buffer = new byte[128]; // input buffer

			int read = 0; // how many bytes were read

			long sleep_time = MIN_SLEEP_TIME; // time to sleep between read attempts

			// from now on it will be searched for these string messages in the output of the notes processes

			StringMatcher freeze = new StringMatcher(FREEZING_ALL_THREADS_MSG);

			StringMatcher sigserv = new StringMatcher(SIGSERV_MSG);

			StringMatcher nomemory = new StringMatcher(NOMEMORY_MSG);

			// Events reach listeners only after the queue is started here; the finally block shuts
			// it down however the loop ends.
			eq.start();

			log.dbg("ConsoleMessagesMonitor.run(): Message monitoring started for domino server: " + dominoConfig.getId());

			while (isRunning())
			{
				try 
				{
					// With no stream configured, read is 0, so the loop keeps polling through the
					// back-off branch until a stream is set on the config.
					if ( dominoConfig.getProcessInputStream() != null )
						read = dominoConfig.getProcessInputStream().read(buffer);
					else read = 0;
					
					if (read > 0)
					{
						// we reseted the timeout value since we read somethin' 
						sleep_time = MIN_SLEEP_TIME;

						// Stops at the first match, so the rest of the chunk goes unscanned and at
						// most one event is raised per read.
						for(int i=0; i<read; i++)
						{
							if (freeze.match(buffer[i]))
							{
								log.warn("ConsoleMessagesMonitor.run(): " + hashCode() + " Domino server " + dominoConfig.getId() + " frozen!");
								log.msg("ConsoleMessagesMonitor.run(): Writting freezes report");
								// The report is parsed from the same dated log file that the
								// config points to.
								writeReport(getDominoConfig().getOsRootPath() + getDominoConfig().getNotesdataPath() + getDominoConfig().getDateLogfile());
								notifyAll(new DominoEvent(this, -1));
								break;
							}
							else if (sigserv.match(buffer[i]))
							{
								log.warn("ConsoleMessagesMonitor.run(): " + hashCode() + " Domino server " + dominoConfig.getId() + " dead (sigserv)!");
								notifyAll(new DominoEvent(this, -4));
								break;
							}
							else if (nomemory.match(buffer[i]))
							{
								log.warn("ConsoleMessagesMonitor.run(): " + hashCode() + " Domino server " + dominoConfig.getId() + " needs more memory!");
								notifyAll(new DominoEvent(this, -5));
								break;
							}
						}
					}
					else 
					{
						try
						{
							// nothing was read so wait for some input from the notes server
							sleep(sleep_time);
							// the longer the server stays quiet, the longer we wait between reads
							sleep_time = sleep_time + SLEEP_TIME_INCREMENT;
							// Trace: waits of 100, 200, … 900 ms follow nine empty reads, and the
							// value then reaches 1000 and stays there; any successful read resets
							// it to 100.
							if (sleep_time >= MAX_SLEEP_TIME)
							{
								sleep_time = MAX_SLEEP_TIME;
								// cap the sleep time at its maximum
							}
						}
						catch (InterruptedException ie)
						{
							// An interrupt, such as the one sent by shutdown(), only cuts the
							// sleep short; the loop then re-checks isRunning().
							log.dbg("ConsoleMessagesMonitor.run(): " + hashCode() + " InterruptedException: " + ie.getMessage());
						}
					}

				}
				catch (IOException ioe)
				{
					log.dbg("ConsoleMessagesMonitor.run(): " + hashCode() + " IOException: " + ioe.getMessage());
					// A failed read ends monitoring for good; the finally block then shuts the
					// event queue down.
					break;
				}
			}
		} finally
		{
			if (eq != null) eq.shutdown(0);			
		}

		log.dbg("ConsoleMessagesMonitor.run(): " + hashCode() + " Stopped.");
	}

	public void setDominoConfig(DominoConfig newDominoConfig)
	{
		dominoConfig = newDominoConfig;
	}

	/**
	 *  thread stopper flag
	 */
	public void setRunning(boolean newRunning)
	{
		running = newRunning;
	}

	public void shutdown(int signal)
	{
		setRunning(false);
		interrupt();
		// Returns once run() has finished or after 30 seconds, whichever comes first.
		try{ this.join(30000);} catch(InterruptedException ie){}
	}


	public void writeReport( PartitionFreezes report )
	{
		try
		{
			log.msg("ConsoleMessagesMonitor.writeReport(): Writing partition freezes info...");
			
			long partition_unid = getDominoConfig().getPartitionUNID(); 			

			// Each report goes to a new uniquely named temp file in the reports.dir directory,
			// with the FREEZE prefix and the reports.suffix ending.
			File temp = File.createTempFile(FILE_PREFIX,Props.getString("reports.suffix"),new File(Props.getString("reports.dir")));

			PrintWriter rf = new PrintWriter(new FileOutputStream(temp.getPath()));

			// The partition UNID and session id are set on the report before getSQLQuery() is
			// called below.
			report.setPartition_unid(partition_unid);

			report.setDomino_startup_id(getDominoConfig().getSessionID());

			rf.println("INSERT INTO JEDI.PART_FREEZES "+ report.getSQLQuery());

			log.dbg("ConsoleMessagesMonitor.writeReport(): got SQL query: INSERT INTO JEDI.PART_FREEZES " + report.getSQLQuery());

			// A report file holds one INSERT statement followed by the configured terminator line.
			rf.println(Props.getString("reports.terminator"));

			rf.flush();

			rf.close();

			log.msg("ConsoleMessagesMonitor.writeReport(): Done generating freezes report.");
		} catch (Exception e)
		{
			// We catch the more generic Exception, not only the known ones.
			log.err("ConsoleMessagesMonitor.writeReport(): Failed generating freezes report due to unexpected Exception");
		}
	}

	// parses the freeze info from the last 1000 bytes of the log file
	public void writeReport( String logfilename )
	{
		try
		{
			RandomAccessFile noteslog = new RandomAccessFile(logfilename, "r");
			// RandomAccessFile is opened only to get the length; for a 5000-byte log, skip is
			// 4000, while for a log under 1000 bytes parsing starts at the beginning.
			long skip = noteslog.length() - 1000;
			noteslog.close();
			FileInputStream fis = new FileInputStream(logfilename);

			if (skip > 0) fis.skip(skip);

			// Only the first element the parser returns is written.
			writeReport( (PartitionFreezes) FreezesParser.parseInputStream(fis)[0] );

			fis.close();
		} catch (IOException e)
		{
			log.err("FreezingMonitor.writeReport(): Failed opening the noteslog: " + logfilename + " file.");
		}
	}

}
