/*
 * Finds and kills a user's processes on Unix by running ps for that user, filtering the output
 * lines with Grep on the process name, and sending kill with the configured signal to each PID
 * parsed from those lines. exists and kill(String, String) both build on list; kill(int) runs one
 * kill command and reports success by its exit value. The public methods except kill(Process) are
 * synchronized on the instance, so list and kill passes do not overlap.
 */
package com.Elbero.jdi.system;

import com.Elbero.jdi.system.command.Grep;
import com.Elbero.jdi.system.command.UnixIpcs;
import com.Elbero.jdi.system.command.UnixPid;
import com.Elbero.runtime.NProcess;
import com.Elbero.runtime.NRuntime;
import com.Elbero.runtime.UnixRuntimeException;
import com.Elbero.util.Props;
import com.Elbero.util.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class UnixProcessKiller implements ProcessKiller {

	/**
	 * True only when list returns a non-null, non-empty vector; a null vector counts as no match.
	 */
	public synchronized boolean exists(String uid, String processname) throws IOException {
		Vector matches = list(uid,processname);
		if (matches != null && matches.size() > 0) {
			return true;
		}
		return false;
	}

	public synchronized boolean kill(int pid) throws IOException {
		int 		exitValue 		= 1;
		NRuntime 	currentRuntime 	= NRuntime.getRuntime();
		// With the SystemProperties values, pid 1234 gives the command "kill -9 1234".
		String 	killCommand 	= Props.getString("cmd.kill") + " " +
									Props.getString("cmd.kill.param") + " " +
									new Integer(pid).toString();
		File outputf = null;
	
		try {
			log.dbg("UnixProcessKiller.kill(): Killing process " + pid);
			NProcess killProcess = currentRuntime.exec(killCommand, null ,null ,null );
	        killProcess.waitFor();
			exitValue 		= killProcess.exitValue();
			log.dbg("UnixProcessKiller.kill(): Kill exit value for pid " + pid +" is " + exitValue );
		} catch( IOException ioe) {
			log.err("UnixProcessKiller.kill(int): IOException: ", ioe);
			throw ioe;
		} catch(InterruptedException ie) {
			log.err("UnixProcessKiller.kill(): InterruptedException:", ie);
			throw new IOException("UnixProcessKiller.kill(int): got InterruptedException");
		} catch( UnixRuntimeException e) {
			throw new IOException("UnixProcessKiller.kill(int): got UnixRuntimeException");
	    }

		// exitValue starts at 1, so a kill whose exit code is never read is treated as failed.
		if (exitValue != 0) return false;
		return true;
	}

	public boolean kill(Process process) {
		// Destroys the given Process directly without a shell command and reports success
		// unconditionally.
		process.destroy();
		return true;
	}
	

	/**
	 * Returns false if list yields null; an empty list only logs a warning and returns true.
	 */
	public synchronized boolean kill(String uid, String processname) throws IOException {

		String 			line 			= null;
		boolean 		all_completed_ok= true	;
		UnixPid			unixPid			= null;
		Vector 			vector_of_pids	= list(uid, processname);

		all_completed_ok = true;

		if (vector_of_pids == null) {
			log.err("UnixProcessKiller.kill(String,String): vector_of_pids is null.");
			return false;
		}

		if (vector_of_pids.size() == 0) {
			log.dbg("UnixProcessKiller.kill(): WARNING: vector_of_pids is empty!");
		}

		for(int contor=0; contor < vector_of_pids.size(); contor++) {
			line = (String) vector_of_pids.elementAt(contor);
			// The PID column index comes from cmd.ps.PID-position; lines that do not parse are
			// logged and skipped without affecting the result.
			unixPid = UnixPid.parseString(line,Props.getString("cmd.ps.PID-position"));
			if (unixPid == null) {
				log.dbg("UnixProcessKiller.kill(String,String): unixPid null.");
			}
			else {
				// Each PID is killed in turn; one failure marks the result false but the loop
				// continues to the rest.
				if (! kill(unixPid.getPid()) ) {
					all_completed_ok = false;
				}
			}
		}

		return all_completed_ok;
	}

	/**
	 * Returns the raw ps output lines that Grep matched for processname, or null when the input
	 * stream or the grep result is null.
	 */
	public synchronized Vector list(String uid, String processname) throws IOException {
		
		NRuntime 		currentRuntime 		= NRuntime.getRuntime();
		BufferedReader 	reader 				= null;
		InputStream 	input 				= null;
		UnixIpcs 		unixIpcs 			= null;
		UnixPid 		unixPid 			= null;
		String 			line 				= null;
		Vector 			vector_of_pids      = null;
		NProcess 		psProcess			= null;
		
		// Command and its arguments are passed separately.
		String 		psCommand[] = 
			{
			Props.getString("cmd.ps").trim(),
			Props.getString("cmd.ps.param").trim(),
			uid
		};

		// Command name, option and uid go as separate array elements; the option is trimmed
		// because its default value has a leading space.
		File 		outputf = null;
		int			exitcode = -1;

		try {

				outputf = File.createTempFile("EXECP", ".out", new File(Props.getString("runtime.tmpdir")));
				// deleteOnExit backs up the explicit delete in the finally block.
				outputf.deleteOnExit();
	
				int i = 0;
				psProcess = currentRuntime.exec(psCommand, outputf.getPath(), null ,null );
		          psProcess.waitFor();

				input = psProcess.getInputStream();
				// The exit code is kept only for logging; a non-zero ps exit does not stop the
				// filtering.
				exitcode= psProcess.exitValue();
				// The i++ indexes print the three command elements in order, for example "ps -fu
				// alice".
				log.dbg("UnixProcessKiller.list(): PS Exit code is: " + psProcess.exitValue() + " (" + psCommand[i++] + " " + psCommand[i++] + " " + psCommand[i++] +")" );
				if (input == null) {
					log.err("UnixProcessKiller.list(): UNEXPECTED: null input InputStream");
					return null;
				}

				reader = new BufferedReader(new InputStreamReader(input));
				if (reader == null) {
					log.err("UnixProcessKiller.list(): Reader is null.");
					return null;
				}
	
				// Grep filters on processname alone; the uid is already applied by ps.
				vector_of_pids = Grep.grep(reader, processname);
				input.close();
	
					
				if (vector_of_pids != null) {
					return vector_of_pids;
				}
				else {
					log.dbg("UnixProcessKiller.list(): vector_of_pids is null.");
					return null;
				}
	
		}
		catch(IOException ioe) {

			log.err("UnixProcessKiller.list(): IOException: PS Exit code: " + exitcode + " Output file: " + (outputf != null ? outputf.getPath() : null), ioe);
			throw ioe;
		}
		catch(InterruptedException ie) {
			log.err("UnixProcessKiller.list(): InterruptedException: ", ie);
			throw new IOException("UnixProcessKiller.list(): got InterruptedException.");
		}
		catch(UnixRuntimeException e) {
			throw new IOException("UnixProcessKiller.list(): got UnixRuntimeException.");
		}
		finally {
			if (outputf != null) outputf.delete();
		}
	}

}
