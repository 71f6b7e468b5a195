package com.Elbero.jdi.report;

import com.Elbero.jdi.server.DominoConfig;
import com.Elbero.jdi.server.DominoController;
import com.Elbero.util.Props;
import com.Elbero.util.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Used to delete old files from the directories and files specified in the files
 * hashtable. A directory entry is searched for old files; a file entry that does
 * not exist is used as a wildcard expression in its parent directory. Sub-directories
 * are searched when the aging.recursive property is set. Files are never deleted
 * from a root path.
 * <code>
 * <ul>
 *   <li>standalone example:</li>
 *   AgingMonitor am = new AgingMonitor();
 * 	 Hashtable files = new Hashtable();
 * 	 files.put(new File("d:/temp/*.zip"), new Long(1));
 *   am.setFiles(files);
 *   am.job();
 * </ul>
 * </code>
 */

public class AgingMonitor extends ReportMonitor {

	/**
	 * Maps each File (directory, file or wildcard path) to its maximum age in milliseconds.
	 */
	private Hashtable files;
	private DominoController dominoController;

	public AgingMonitor() {
	}

	/**
	 * Loads only the absolute paths from the aging configuration file.
	 */
	public AgingMonitor(int period) {
		// No start delay by default.
		this(period, 0);
	}

	/**
	 * Loads only the absolute paths from the aging configuration file.
	 */
	public AgingMonitor(int period, int wait) {
		setPeriod(period);
		setWait(wait);
		setFiles(loadAgingConfigFile(false));
	}

	/**
	 * Loads only the relative paths from the aging configuration file; they are
	 * resolved against the Domino data directory.
	 */
	public AgingMonitor(DominoController dominoController, int period) {
		this(dominoController, period, 0);
	}

	/**
	 * Loads only the relative paths from the aging configuration file; they are
	 * resolved against the Domino data directory.
	 */
	public AgingMonitor(DominoController dominoController, int period, int wait) {
		setPeriod(period);
		setWait(wait);
		setDominoController(dominoController);
		setFiles(loadAgingConfigFile(true));
	}

	/**
	 * Deletes files in the directory that match wexpr and are older than maxFileAge. Root
	 * directories are skipped.
	 */
	private void cleanFiles(File directory, String wexpr, long maxFileAge) {
		OldFileFilter filter = new OldFileFilter(wexpr, maxFileAge);
		// Do not search the root directories!!!
		if(isRoot(directory)) return;

		// Null when the path is not a directory or cannot be read; nothing is cleaned then.
		File[] files = directory.listFiles(filter);
		if(files == null)
			return;

		for (int i = 0; i < files.length; i++) {
		  // The filter accepts every directory, but the code descends only when aging.recursive is
		  // set. Sub-directories use the same wildcard and age. Directories themselves are never
		  // deleted.
		  if(!files[i].exists()) {
		  	log.warn("AgingMonitor.cleanFiles(): file " + files[i].getPath() + " does not exist.");
		  } else if (files[i].isDirectory() && Props.getBoolean("aging.recursive")) {
			cleanFiles(files[i], wexpr, maxFileAge);
		  }

		  // delete file only if it is not a top file
		  if (getFiles().get(files[i]) == null && files[i].isFile()) {
		  	// A file that is itself a key in the table is skipped here, because job() ages it with
		  	// its own limit.
		  	files[i].delete();
		  	log.dbg("AgingMonitor.cleanFiles(): removed file " + files[i].getPath());
		  }
		}
	}

	protected DominoController getDominoController() {
		return dominoController;
	}

	protected Hashtable getFiles() {
		return files;
	}

	/**
	 * True for "/", "\" or a three-character drive root such as "C:\". If the canonical path
	 * cannot be read, the directory is not treated as a root.
	 */
	protected boolean isRoot(File file) {
		try {
			if (	file.getCanonicalPath().equalsIgnoreCase("/") ||
					file.getCanonicalPath().equalsIgnoreCase("\\") ||
					(
						file.getCanonicalPath().length() == 3 &&
						(file.getCanonicalPath().endsWith(":\\") || file.getCanonicalPath().endsWith(":/"))
					)
			) return true;
		}catch (IOException ex) {
		}
		return false;
	}

	@Override
	public void job() {
		try {
			log.msg("AgingMonitor.job(): Removing old files.");
			// Each key is handled by type: an existing file, a directory, or otherwise a wildcard
			// within its parent directory.
			Enumeration files = getFiles().keys();
			while (files.hasMoreElements()) {

				File file = (File)files.nextElement();
				long maxFileAge = ((Long)getFiles().get(file)).longValue();
                if (file.isFile()) {
					long now = System.currentTimeMillis();
					// A maximum age of 0 or less never deletes, the same rule OldFileFilter uses.
					if(now - file.lastModified() > maxFileAge && maxFileAge > 0) {
						file.delete();
						log.dbg("AgingMonitor.job(): removed file " + file.getPath());
					}
                } else if(file.isDirectory()) {
					cleanFiles(file, "*", maxFileAge);
                } else {
                	cleanFiles(file.getParentFile(), file.getName(), maxFileAge);
                }
			}
			log.msg("AgingMonitor.job(): old files were removed.");
		} catch (Exception e) {
			e.printStackTrace();
            log.err("AgingMonitor.job(): UNEXPECTED exception ", e);
		}
	}

		/**
		* Loads the aging configuration file. The paths and the aging times
		* (configured in days, returned in milliseconds) are returned in a Hashtable.
		*/
		public Hashtable loadAgingConfigFile(boolean relativePaths) {
			try {
				// When the property is missing, null is returned and no files are aged.
				if(Props.getString("cfg.aging") == null) {
					log.err("AgingMonitor.loadAgingConfigFile(): cfg.aging property not defined!");
					return null;
				}
				Properties agingProps = new Properties();
				agingProps.load(new FileInputStream(Props.getString("cfg.aging")));

				Enumeration cfiles;
				Hashtable files = new Hashtable();
				for(cfiles = agingProps.keys(); cfiles.hasMoreElements(); ) {
					String cfile = (String)cfiles.nextElement();
					// Each entry is "path=days,type". For example, "logs=7,relative" gives
					// 604800000 ms.
					StringTokenizer st2 = new StringTokenizer(agingProps.getProperty(cfile), ",");
					try {
						if(st2.countTokens() != 2) {
							log.err("AgingMonitor.loadAgingConfigFile(): invalid entry in the " + Props.getString("cfg.aging") + " file: " + cfile +"="+agingProps.getProperty(cfile));
							continue;
						}
						// The long cast comes first, so 30 days (2592000000 ms) does not overflow
						// int.
						long agingTime = (long)1000 * 60 * 60 * 24 * Long.parseLong(st2.nextToken());
						String pathType = st2.nextToken();

						// relative search path
						if(pathType.trim().equalsIgnoreCase("relative") && relativePaths) {
							DominoConfig dc = getDominoController().getDominoConfig();
							// Relative paths are resolved as OS root + notesdata path + separator
							// + entry name.
							File file = new File(dc.getOsRootPath()+dc.getNotesdataPath()+File.separator+cfile);
							files.put(file, new Long(agingTime));
						}
						
						// absolute search path
						if(pathType.trim().equalsIgnoreCase("absolute") && !relativePaths) {
							File file = new File(cfile);
							files.put(file, new Long(agingTime));
						}
					} catch(NumberFormatException e) {
						log.err("AgingMonitor.loadAgingConfigFile(): invalid entry in the " + Props.getString("cfg.aging") + " file: " + cfile +"="+agingProps.getProperty(cfile));
					}
				}
				
				return files;
			} catch(FileNotFoundException e) {
				log.err("AgingMonitor.loadAgingConfigFile(): Can not find aging properties file!");
				return null;
			} catch (IOException e) {
				log.err("AgingMonitor.loadAgingConfigFile(): Can not read from aging properties file!");
				return null;
			} catch(Exception e) {
				log.err("AgingMonitor.loadAgingConfigFile(): UNEXPECTED: " + e.getMessage(), e);
				return null;
		    }
		 }

	/**
	 * Simple test program
	 */
	public static void main(String[] args) {
		// Ages zip files older than 1 ms under d:/temp.
		AgingMonitor am = new AgingMonitor();
		Hashtable files = new Hashtable();
		files.put(new File("d:/temp/*.zip"), new Long(1));
		am.setFiles(files);

		am.job();
	}

	protected void setDominoController(DominoController newDominoController) {
		dominoController = newDominoController;
	}

	protected void setFiles(Hashtable newFiles) {
		files = newFiles;
	}
}
