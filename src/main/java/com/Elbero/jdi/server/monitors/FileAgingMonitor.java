/*
 * Deletes files under a server's notes data directory once they grow older than a configured age.
 * At start, run() reads the monitors.aging.config text, one "pattern,days" per line, into a table
 * mapping a File under the data path to a maximum age in milliseconds. Every minute job() walks
 * that table: a plain file is checked directly, a directory is swept with "*", and any other entry
 * is used as a wildcard filter over its parent directory. Every deletion passes isAllowed(), which
 * rejects filesystem roots, anything outside the data directory and the data directory itself.
 */
package com.Elbero.jdi.server.monitors;

import com.Elbero.jdi.report.OldFileFilter;
import com.Elbero.jdi.server.DominoConfig;
import com.Elbero.util.PropsWrapper;
import com.Elbero.util.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class FileAgingMonitor extends Thread
{
	//one minute
	public static long MAX_SLEEP_TIME = 60*1000;

	private DominoConfig dominoConfig = null;

	// thread control flag
	private boolean running = true;

	// contains the list of files to delete and their age patterns
	private Hashtable files;

	public FileAgingMonitor(DominoConfig config)
	{
		super();
		setDominoConfig(config);
		setDaemon(true);
		setPriority(Thread.MIN_PRIORITY);
	}

	/**
	 * Deletes what the OldFileFilter built from the pattern and age lets through in one directory.
	 * Directories it returns are descended into only when monitors.aging.recursive is true, and
	 * then with the same pattern and age; otherwise they are skipped by the isFile() test.
	 */
	private void cleanFiles(File directory, String wexpr, long maxFileAge)
	{
		OldFileFilter filter = new OldFileFilter(wexpr, maxFileAge);

		if (! isAllowed(directory))
			return;

		File[] files = directory.listFiles(filter);

		// listFiles gives null when the directory can't be listed
		if (files == null) return;

		for (int i=0; i < files.length; i++)
		{
			if (! files[i].exists())
			{
				log.warn("FileAgingMonitor.cleanFiles(): file " + files[i].getPath() + " does not exist.");
			} else if (files[i].isDirectory() && PropsWrapper.getBoolean(dominoConfig.getMonitoringProps(),"monitors.aging.recursive"))
			{
				// if this is a directory and recursive is true then perform aging check
				// within this directory (recursivelly) 
				log.dbg("FileAgingMonitor.cleanFiles(): recursivelly searching dir " + files[i].getName());
				// The subdirectory is checked again by isAllowed() on entry to the recursive call.
				cleanFiles(files[i], wexpr, maxFileAge);
			} else
			{
				// if this is a file which no one is keeping track of and it passed aging contraint
				// then lets remove it :)

				// lets avoid monitoring files about which some monitored is already tracking
				if ( (getFiles().get(files[i]) != null) || !(files[i].isFile()) ) continue;

				// A file that is itself a key in the table has been skipped above, so only its own
				// entry's age decides its deletion.
				if (isAllowed(files[i]))
				{
					files[i].delete();

					log.dbg("FileAgingMonitor.cleanFiles(): removed file " + files[i].getPath());
				}
			}
		}
	}

	public DominoConfig getDominoConfig()
	{
		return dominoConfig;
	}

	public Hashtable getFiles()
	{
		return files;
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved before the data-directory
	 * prefix check. Any IOException while resolving counts as not allowed.
	 */
	protected boolean isAllowed(File file)
	{
		try
		{
			if (isRoot(file))
			{
				log.err("FileAgingMonitor.isAllowed(): "+dominoConfig.getId() + " Attempt to remove " +file);
				return false;
			}

			File basepath = new File(dominoConfig.getOsRootPath() + dominoConfig.getNotesdataPath());
			if (!file.getCanonicalPath().startsWith(basepath.getCanonicalPath()))
			{
				log.err("FileAgingMonitor.isAllowed(): "+dominoConfig.getId() + " Attempt to remove " +file);
				return false;
			}
			if (file.getCanonicalPath().equals(basepath.getCanonicalPath()))
			{
				log.err("FileAgingMonitor.isAllowed(): "+dominoConfig.getId() + " Attempt to remove " +file);
				return false;
			}

			return true;
		}
		catch ( java.io.IOException io )
		{
			return false;
		}
	}

	// check if the file is a filesystem root such as / or C:\
	protected boolean isRoot(File file)
	{
		try
		{
			// For example "/", or a three-character drive path such as "C:\" or "C:/".
			if (	file.getCanonicalPath().equalsIgnoreCase("/") ||
					file.getCanonicalPath().equalsIgnoreCase("\\") ||
					((file.getCanonicalPath().length() == 3) && (file.getCanonicalPath().endsWith(":\\") || file.getCanonicalPath().endsWith(":/")))
			)
				return true;

		} catch(java.io.IOException io) {}

		return false;
	}

	public boolean isRunning()
	{
		return running;
	}

	/**
	 * Each pass covers every table entry in turn; an unexpected exception is logged and ends only
	 * the current pass, since run() calls job() again after the next sleep.
	 */
	public void job()
	{
		try
		{
			log.msg("FileAgingMonitor.job(): Removing old files.");

			Enumeration files = getFiles().keys();

			while (files.hasMoreElements())
			{
				File file = (File) files.nextElement();

				long maxFileAge = ((Long)getFiles().get(file)).longValue();

				if (file.isFile())
				{
					long now = System.currentTimeMillis();

					// A zero or negative age turns deletion off for this entry. With 7 days, that
					// is 604,800,000 ms, so a file last modified 8 days ago is removed.
					if (((now - file.lastModified()) > maxFileAge) && (maxFileAge > 0) && isAllowed(file))
					{
						file.delete();
						log.dbg("FileAgingMonitor.job(): removed file " + file.getPath());
					}        					     	

				} else if (file.isDirectory())
				{
					// The entry names neither an existing file nor a directory in the else branch
					// below, so its last path part is treated as a wildcard filter, such as
					// "*.tmp" inside its parent directory.
					cleanFiles(file, "*", maxFileAge);
				} else
					// the trick is to use listFiles to list files based on a W*-like filter so
					// we have to isolate it from the other name to check what files the user
					// really want to delete
					cleanFiles(file.getParentFile(), file.getName(), maxFileAge);
			}

			log.msg("FileAgingMonitor.job(): old files were removed.");
		}
		catch (Exception e)
		{
                        e.printStackTrace();
			log.err("FileAgingMonitor.job(): UNEXPECTED exception ",e);
		}
	}

	// each line has this format: <wildlard filter>,<max age>
	private Properties loadAgingProps(String config)
	{
		try
		{
			if (config == null) return null;
			BufferedReader reader = new BufferedReader(new StringReader(config));
			Properties props = new Properties();
			String line = reader.readLine();
			while (line != null)
			{
				StringTokenizer st = new StringTokenizer(line,",");
				// A line needs exactly two comma-separated parts; blank lines are skipped
				// silently, and a later line with the same pattern replaces an earlier one.
				if ((st.countTokens() == 2) && (line.trim().length() > 0))
					props.put(st.nextToken().trim(), st.nextToken().trim());
				else
					if (line.trim().length() > 0)
						log.err("FileAgingMonitor.loadAgingProps(): Invalid aging config: " + line);

				line = reader.readLine();
			}

			return props;
		}
		catch (IOException io)
		{
			log.err("FileAgingMonitor.loadAgingProps(): UNEXPECTED: IOException:",io);
			return null;
		}
	}

	/**
	 * Returns null when the property is missing or cannot be read, which makes run() stop before
	 * its loop. Entries whose age is not a number are logged and left out.
	 */
	public Hashtable loadConfig()
	{
		try
		{
			if (PropsWrapper.getString(dominoConfig.getMonitoringProps(), "monitors.aging.config") == null)
			{
				log.err("FileAgingMonitor.loadConfig():" + hashCode() + "("+dominoConfig.getId()+") aging.config property not defined!");
				return null;
			}

			Properties agingProps = loadAgingProps(PropsWrapper.getString(dominoConfig.getMonitoringProps(), "monitors.aging.config"));

			if (agingProps == null) return null;

			Hashtable files = new Hashtable();

			Enumeration cfiles = agingProps.keys();

			while ( cfiles.hasMoreElements() )
			{
				String cfile = (String) cfiles.nextElement();

				try
				{
					// the configured age in days, converted to miliseconds
					long agingTime = Long.parseLong(agingProps.getProperty(cfile)) * 24 * 60 * 60 * 1000;
					// The pattern is resolved against the data path, so "log.nsf,7" maps that file
					// to 7 × 86,400,000 = 604,800,000 ms.
					File file = new File(dominoConfig.getOsRootPath() + dominoConfig.getNotesdataPath() + File.separator + cfile);

					log.dbg("FileAgingMonitor.loadConfig():" + hashCode() + "("+dominoConfig.getId()+") monitoring file: " + file + ":" + agingTime);

					files.put(file, new Long(agingTime));

				} catch (NumberFormatException ne)
				{
					log.err("FileAgingMonitor.loadConfig():" + hashCode() + "("+dominoConfig.getId()+") invalid aging config entry: " + cfile + "," + agingProps.getProperty(cfile));
				}
			}

			return files;
		}
		catch (Exception e)
		{
			log.err("FileAgingMonitor.loadConfig():" + hashCode() + "("+dominoConfig.getId()+") UNEXPECTED: " + e.getMessage(), e);
			return null;
		}
	}

	public static void main(String args[])
	{
		FileAgingMonitor fm = new FileAgingMonitor(null);
		System.out.println(fm.isRoot(new File("c:")));
	}

	public void run()
	{
		try
		{
			files = loadConfig();

			// The table is loaded once; later config changes take effect only through setFiles()
			// or a new monitor.
			if (files == null)
			{
				log.msg("FileAgingMonitor.run(): "+hashCode()+"("+dominoConfig.getId()+") No valid aging config found.");
				return;
			}

			while (isRunning())
			{
				// delete the files older than their configured age
				job();

				// An interrupt from shutdown() ends the sleep early so the loop can see running is
				// false.
				try{ sleep(MAX_SLEEP_TIME); } catch (InterruptedException ie){}
			}
		}
		catch (Exception e)
		{
			log.err("FileAgingMonitor.run(): "+hashCode()+"("+dominoConfig.getId()+") UNEXPECTED Exception: ",e);
		}

		log.dbg("FileAgingMonitor.run(): "+hashCode()+"("+dominoConfig.getId()+") Stopped.");
	}

	public void setDominoConfig(DominoConfig newDominoConfig)
	{
		dominoConfig = newDominoConfig;
	}

	public void setFiles(Hashtable newFiles)
	{
		files = newFiles;
	}

	public void setRunning(boolean newRunning)
	{
		running = newRunning;
	}

	public void shutdown(int signal)
	{
		setRunning(false);
		interrupt();
		try{ this.join(30000); } catch (InterruptedException ie){}
	}

}
