/*
 * Manages a Domino server that runs inside a Linux vserver and is reached only through files under
 * the vserver's directory tree. Paths are built from the vservers.home property, a hex id of at
 * least four digits derived from the partition UNID, and the configured notes data path. Console
 * commands are appended to the server's input file, and console output is read from the newest
 * notes.log file under noteslog. startDomino or attach sets the OS root path and streams on the
 * DominoConfig that later calls read. Finding and shutting down processes is delegated to a
 * LinuxVserverDominoKiller keyed by uid, process prefix and vserver id.
 */
package com.Elbero.jdi.server;

import com.Elbero.jdi.system.LinuxVserverDominoKiller;
import com.Elbero.runtime.NProcess;
import com.Elbero.runtime.NRuntime;
import com.Elbero.runtime.UnixRuntimeException;
import com.Elbero.util.Props;
import com.Elbero.util.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class LinuxVserverDominoProcessManager implements DominoProcessManager {
	
	private LinuxVserverDominoKiller lvdk = new LinuxVserverDominoKiller();

	/**
	 * Picks the newest log file, records it as the date log file and sets the OS root path, then
	 * opens the log for reading and the input file for appending. Returns false when no log exists
	 * or either file cannot be opened; in the latter case the fields set before the failure stay
	 * set.
	 */
	public boolean attach(DominoConfig dominoConfig) throws JDIException {
		String logfilename = detectLogFilename(dominoConfig);
		
		log.dbg("UnixDominoProcessManager.attach(): "
			+ "detected log filename for server " + dominoConfig.getId() + " is " + logfilename);
		
		if(logfilename == null) return false;
		
		dominoConfig.setDateLogfile(logfilename);
		dominoConfig.setOsRootPath(Props.getString("vservers.home") + File.separator + detectVserverId(dominoConfig));
		
		try {
			dominoConfig.setProcessInputStream(new FileInputStream(calculateNotesDataPath(dominoConfig)
					+dominoConfig.getDateLogfile()));
			// The true argument opens the file in append mode, so earlier lines are kept and new
			// commands go to the end.
			dominoConfig.setProcessOutputStream(new FileOutputStream(calculateNotesDataPath(dominoConfig)
					+ dominoConfig.getInputFile(), true));
			// We were successfully attached.
			return true;
		}
		catch(FileNotFoundException e) {
			// We were not successfully attached.
			return false;
		}
		
	}

	/**
	 * Builds vservers.home/<vserver id>/<notes data path>. Callers append file names directly to
	 * this result with no separator, so the configured notes data path must end with one for names
	 * like noteslog to land inside it.
	 */
	public String calculateNotesDataPath(DominoConfig config) {
		return Props.getString("vservers.home") + File.separator + detectVserverId(config)
		+ File.separator + config.getNotesdataPath();
	}

	protected String detectLogFilename(DominoConfig dominoConfig) {

		File noteslog = new File(calculateNotesDataPath(dominoConfig) + "noteslog");
		log.dbg("LinuxVserverDominoProcessManager.detectLogFilename(): notes data path is: " 
			+ calculateNotesDataPath(dominoConfig));
		// listFiles returns null when noteslog is missing or is not a directory, and the next
		// check turns that into a null result.
		File[] files = noteslog.listFiles(new LogFilenameFilter());
		
		if(files == null) return null;
		if(files.length < 1) return null;
		// Linear scan for the greatest lastModified; on a tie the entry earlier in listing order
		// is kept.
		File latest = files[0];
		for(int i=1; i < files.length; i++) {
			if(files[i].lastModified() > latest.lastModified()) latest = files[i];
		}

		// The name is relative to the notes data path, so callers prefix it with
		// calculateNotesDataPath.
		return "noteslog"+File.separator+latest.getName();
	}

	private String detectVserverId(DominoConfig config) {
		// Example: a partition UNID of 10 gives "a", which is upper-cased to "A" and padded to
		// "000A"; ids with more than four hex digits are not padded.
		String hex = Long.toHexString(config.getPartitionUNID()).toUpperCase();
		while(hex.length() < 4) hex = "0"+hex;
		return hex;
	}

	/**
	 * Returns each line the cmd.diskspace command produced as one Vector element. Returns null
	 * when exec yields no process, the wait is interrupted or a UnixRuntimeException occurs, and
	 * wraps other I/O failures in JDIException. Synchronized, so only one call runs at a time.
	 */
	public synchronized Vector diskSpace() throws JDIException {
		String cmd = Props.getString("cmd.diskspace");
		File outputf = null;
		InputStream is = null;
		try {
			outputf = File.createTempFile("EXEC", ".out", 
				new File(Props.getString("runtime.tmpdir")));
			outputf.deleteOnExit();
			
			// The temp file's path is handed to exec along with the command, and the finally block
			// removes the file however the method exits.
			NProcess dfprocess = NRuntime.getRuntime().exec(cmd, outputf.getPath(), null, null);
			if(dfprocess == null) return null;
			
			is = dfprocess.getInputStream();
			// The stream is taken before the wait and read only after the process ends. The exit
			// value is fetched but not checked, so a failing command still returns whatever lines
			// it produced.
			dfprocess.waitFor();
			dfprocess.exitValue();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = br.readLine();
			Vector ret = new Vector();
			while(line != null) {
				ret.addElement(line);
				line = br.readLine();
			}
			return ret;
		}
		catch(IOException e) {
			throw new JDIException("UnixDominoProcessManager.diskSpace(): "
				+ "Failed to exec cmd:" + cmd);
		}
		catch(InterruptedException e) {
			return null;
		}
		catch(UnixRuntimeException e) {
			return null;
		}
		finally {
			if(outputf != null) outputf.delete();
		}

	}

	public boolean exists(DominoConfig domino) throws JDIException {
		try {
			return lvdk.exists(domino.getUid(), domino.getProcessPrefix(), detectVserverId(domino));
		} catch (IOException e) {
			throw new JDIException(e.getMessage());
		}
	}

	/**
	 * Sends one shutdown, then, while exists() still reports the server, sends it again and sleeps
	 * a second, for at most 60 rounds. The result is true once the loop ends, whether or not the
	 * server is gone, and killer I/O errors become JDIException.
	 */
	public boolean killDomino(DominoConfig domino) throws JDIException {

		try {
			lvdk.shutDown(domino.getUid(), domino.getProcessPrefix(), detectVserverId(domino));
			
			for(int i=0; exists(domino) && i<60; i++) {
				lvdk.shutDown(domino.getUid(), domino.getProcessPrefix(), detectVserverId(domino));
				try { Thread.sleep(1000); }
				catch(InterruptedException e) {}
			}
			return(true);
		} catch (IOException e) {
			throw new JDIException(e.getMessage());
		}

	}

	public Vector listProcesses(DominoConfig domino) throws JDIException {

		try {
			return lvdk.listProcesses(domino.getUid(), domino.getProcessPrefix(), detectVserverId(domino));
		} catch (IOException e) {
			throw new JDIException(e.getMessage());
		}

	}

	/**
	 * Always returns false.
	 */
	public boolean restartDomino(DominoConfig domino) throws JDIException {
		return false;
	}

	/**
	 * Appends a command line to the server's input file. With redirect false it returns "" at
	 * once; otherwise it waits for the server to write the command's output to a temp file and
	 * returns that text, with each line ending in "\n". Synchronized, so only one command runs
	 * through here at a time.
	 */
	public synchronized String runConsoleCommand(DominoConfig domino, String command, boolean redirect)
		throws JDIException {

		File tempfile = null;
 		FileInputStream input = null;
		try {
			
			// Usually attach or startDomino has opened this stream; opening it here lets commands
			// be sent without either.
			if(domino.getProcessOutputStream() == null) {
				domino.setProcessOutputStream(new FileOutputStream(
					calculateNotesDataPath(domino) + domino.getInputFile(), true));
			}
			
			if(redirect) {
				
				File tempdir = new File(domino.getOsRootPath() + File.separator + "tmp");
				// createTempFile reserves a unique name in the vserver's tmp directory. The file
				// is then deleted, so its later appearance shows that the server has written the
				// output.
				tempfile = File.createTempFile("COMMAND", ".output", tempdir);
				tempfile.deleteOnExit();
				tempfile.delete();

				// The redirect target is /tmp/<name> as given to the server, while this method
				// watches the same name under the OS root path's tmp directory.
				command += " >/tmp" + File.separator + tempfile.getName() + "\n";
				domino.getProcessOutputStream().write(command.getBytes());
				domino.getProcessOutputStream().flush();

				// Wait for the output file to appear
				for (int i = 0; i < 10; i++) {
					try {
						// Checks for the file once a second, up to 10 times. If it still does not
						// exist, the FileInputStream below throws and the method reports a
						// JDIException.
						tempfile = new File(tempfile.getCanonicalPath());
						if (tempfile.exists()) {
							break;
						}
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}

				input = new FileInputStream(tempfile);

				// The file may exist but still be empty, so it is reopened and checked once a
				// second for up to 120 seconds. After that, whatever it holds, possibly nothing,
				// is read and returned.
				for (int i = 0; i < 120; i++) {
					try {
						if (input.available() > 0) {
							break;
						}

						input.close();
						input = new FileInputStream(tempfile);

						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
				BufferedReader br = new BufferedReader(new InputStreamReader(input));
				String line = br.readLine();
				String output = "";
				while(line != null) {
					output += line + "\n";
					line = br.readLine();
				}
				br.close();
				return(output);
			}
			else {
				command += "\n";
				domino.getProcessOutputStream().write(command.getBytes());
				domino.getProcessOutputStream().flush();
				return("");
			}
		}
		catch(IOException e) {
			throw new JDIException("UnixDominoProcessManager.runCommand(): "
				+ "Failed to run command on domino server "
				+ domino.getId() + ": " + e.getMessage());
		}
		finally {
			try { if(input != null) input.close(); } catch(IOException e) {}
			// Runs on every exit path, including failures, so the output file never outlives the
			// call.
			if(tempfile != null) tempfile.delete();
		}

	}

	public boolean startDomino(DominoConfig domino) throws JDIException {

		// The argv runs bash -c inside the vserver as the configured uid, with the input file as
		// the server's stdin and the date log file as its stdout.
		String cmd[] = new String[7];
		cmd[0] = Props.getString("cmd.vserver");
		cmd[1] = detectVserverId(domino);
		cmd[2] = Props.getString("cmd.vserver.suexec");
		cmd[3] = domino.getUid();
		cmd[4] = "bash";
		cmd[5] = "-c";
		cmd[6] = "cd "+domino.getNotesdataPath()
			+ ";" + domino.getStartupCmd()+" < "+domino.getNotesdataPath()
			+ domino.getInputFile()+" > "+domino.getNotesdataPath()
			+ domino.getDateLogfile();
		
		try {
			domino.setOsRootPath(Props.getString("vservers.home") 
				+ File.separator + detectVserverId(domino));
			
			File commands = new File(calculateNotesDataPath(domino) + domino.getInputFile());
			// An old input file is removed so commands left from an earlier run are not fed to the
			// new server.
			if(commands.exists()) commands.delete();
			
			String cmd_concatenated_str = "";
			for (int cmd_count=0; cmd_count < cmd.length; cmd_count++)
				cmd_concatenated_str += cmd[cmd_count] + " ";
			log.dbg("DEV-Debug: " + cmd_concatenated_str);
			
			log.dbg("UnixDominoProcessManager.startDomino(): "
				+ "Executing: " + cmd[4]);
			
			// The commands file is made before the shell opens it as the server's stdin.
			domino.setProcessOutputStream(
				new FileOutputStream(calculateNotesDataPath(domino)
				+domino.getInputFile(), true));
			NProcess newserver = NRuntime.getRuntime().exec(cmd);
			
			log.dbg("Domino started...");
			domino.setProcess(newserver);
			// Wait up to 30 seconds for the console log file to appear
			for (int i=0; i<30; i++) {
				try {
					// Retries once a second for up to 30 seconds while the shell has not yet
					// created the log file.
					domino.setProcessInputStream(new FileInputStream(
						calculateNotesDataPath(domino)+domino.getDateLogfile()));
					break;
				} catch (FileNotFoundException e) {
					try { Thread.sleep(1000); }
					catch(InterruptedException e1) {}
				}
			}
			// Opened again unconditionally, replacing any stream from the loop. If the log never
			// appeared, this throws FileNotFoundException and the method returns false.
			domino.setProcessInputStream(new FileInputStream(
					calculateNotesDataPath(domino) + domino.getDateLogfile()));
			// newserver is checked only after the streams have been set, so a null process still
			// leaves them open on the config.
			if(newserver == null) return(false);
			else return(true);

		} catch(FileNotFoundException e) {
			log.err("Unable to connect to the domino console output...");
			return(false);
		} catch(IOException e) {
			throw new JDIException("UnixDominoProcessManager.startDomino(): "
				+ "Failed to exec cmd:" + cmd[4]);
		}
		
	}

	public boolean stopDomino(DominoConfig domino) throws JDIException {
		try {
			// The exit line carries the configured password. A true result means the line was
			// written, not that the server has stopped.
			String killcmd = "exit secure "+domino.getPasswd()+"\n";
			log.dbg("To stop domino by writing command exit to "
				+ calculateNotesDataPath(domino)+domino.getInputFile());
			
			if(domino.getProcessOutputStream() == null) {
				domino.setProcessOutputStream(new FileOutputStream(
					calculateNotesDataPath(domino)
					+ domino.getInputFile(), true));
			}
			domino.getProcessOutputStream().write(killcmd.getBytes());
			domino.getProcessOutputStream().flush();
			return(true);
		}
		catch(IOException e) {
			throw new JDIException("UnixDominoProcessManager.stopDomino(): "
				+ "Failed to stop domino server "
				+ domino.getId() + ": " + e.getMessage());
		}

	}

}
