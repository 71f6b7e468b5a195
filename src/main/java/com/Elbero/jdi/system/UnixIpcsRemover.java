/*
 * Frees System V IPC resources owned by a user by listing them with ipcs and removing each one
 * with ipcrm. ipcrm(String) runs the three freeAll methods in turn: each runs ipcs with the type
 * switch into a temp file in runtime.tmpdir, hands the output to Grep.grep with the uid and owner
 * column, parses an id from every matching line with UnixIpcs.parseString, and calls ipcrm(int,
 * String) for it. All public methods are synchronized on the instance, so one removal pass runs at
 * a time per remover.
 */
package com.Elbero.jdi.system;

import com.Elbero.jdi.system.command.Grep;
import com.Elbero.jdi.system.command.UnixIpcs;
import com.Elbero.runtime.NProcess;
import com.Elbero.runtime.NRuntime;
import com.Elbero.runtime.ProcessEvent;
import com.Elbero.runtime.ProcessEventListener;
import com.Elbero.runtime.UnixRuntimeException;
import com.Elbero.util.Props;
import com.Elbero.util.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class UnixIpcsRemover implements IpcsRemover,
				        	                     ProcessEventListener {

 /**
  * Returns false without removing anything when grep yields null; returns true for an empty match
  * list; otherwise returns false if any ipcrm call exited non-zero, while still attempting every
  * queue.
  */
 public synchronized boolean freeAllMessageQueues(String uid)
  throws IOException {

    NRuntime 		currentRuntime 	= NRuntime.getRuntime();
    BufferedReader 	reader 		= null;
    InputStream 	input 		= null;
    UnixIpcs 		unixIpcs 	= null;
    String 			line 		= null;
    Vector 			msgidsList 	= null;
    boolean 		all_completed_ok = true;
    boolean 		local_ok 	= false;
    NProcess 		ipcsProcess;
    File 			outputf 	= null;		

    // Form the ipcs command to be executed.
    String ipcsCommand = Props.getString("cmd.ipcs") + " " +
      		Props.getString("cmd.ipcs.param." + "msgqueue");
    
    log.dbg("UnixIpcsRemover.freeAllMessageQueues(): Executing ipcs command: " + ipcsCommand);

    try {

        // createTempFile adds a unique part to the time-based prefix; the file is deleted in the
        // finally block whether or not the method succeeds.
        outputf = File.createTempFile("EXECI" + System.currentTimeMillis(), ".out", new File(Props.getString("runtime.tmpdir")));
        // Open the process
        ipcsProcess = currentRuntime.exec(ipcsCommand, outputf.getPath(), null, null);

        // Open output stream of ipcs command to read
        // from a buffered reader.
        input = ipcsProcess.getInputStream();
        
        // Blocks until ipcs has finished; the exit value is read but does not affect the result.
        ipcsProcess.waitFor();
        ipcsProcess.exitValue();
        
        reader = new BufferedReader(new InputStreamReader(input));

        if (reader == null) {
            log.err("UnixIpcsRemover.freeAllMessageQueues(): Null grep results.");
            return false;
        }

        // The owner column index comes from cmd.ipcs.Owner-position ("2" in SystemProperties) and
        // is passed to Grep as a string.
        msgidsList=Grep.grep(reader, uid, Props.getString("cmd.ipcs.Owner-position"));

        input.close();

        if (msgidsList == null) {
            log.err("UnixIpcsRemover.freeAllMessageQueues(): Null grep results.");
            return false;
        }

        all_completed_ok = true;

        // For each of the elements of the vector, 
        // free the message queue.
        for (int contor=0; contor < msgidsList.size(); contor++) {

            line = (String) msgidsList.elementAt(contor);

            // Obtain the UnixIpcs for this line.
            unixIpcs = UnixIpcs.parseString(line,  Props.getString("cmd.ipcs.msgquid-position"));
            // A line that cannot be parsed is logged and skipped; it does not make the overall
            // result false.
            if (unixIpcs == null) {
                log.err("UnixIpcsRemover.freeAllMessageQueues(): Null unixIpcs.");
            }
            else {
                // Call ipcrm for this message queue id.
                local_ok = ipcrm(unixIpcs.getId(), "msg");
                // Store globally as well the result of the
                // action.
                if (local_ok == false) all_completed_ok = false;
            }
        }

    } catch (IOException ioe) {

        throw ioe;

    } catch (InterruptedException ie) {

        // Interrupts and runtime failures are rewrapped as IOException carrying the original
        // message, so callers deal with one checked type.
        throw new IOException("UnixIpcsRemover.freeAllMessageQueues(): got InterruptedException: " + ie.getMessage());

    } catch (UnixRuntimeException ue) {

        throw new IOException("UnixIpcsRemover.freeAllMessageQueues(): got UnixRuntimeException: " + ue.getMessage());

    } finally {
        if (outputf != null) outputf.delete();
    }

    return all_completed_ok;
  }

 /**
  * Same flow as freeAllMessageQueues but for semaphores: ipcs runs with cmd.ipcs.param.semaphores
  * and ids are read from the cmd.ipcs.ShmID-position column.
  */
 public synchronized boolean freeAllSemaphores(String uid)
  throws IOException {

    NRuntime 		currentRuntime 	= NRuntime.getRuntime();
    BufferedReader 	reader 		= null;
    InputStream 	input 		= null;
    UnixIpcs 		unixIpcs 	= null;
    String 			line 		= null;
    Vector 			shmidsList 	= null;
    boolean 		all_completed_ok = true;
    boolean 		local_ok 	= false;
    NProcess 		ipcsProcess;
    File 			outputf 	= null;		

    // Form the ipcs command to be executed.
    String ipcsCommand = Props.getString("cmd.ipcs") + " " +
      		Props.getString("cmd.ipcs.param." + "semaphores");

    try {

        // Open the process
        outputf = File.createTempFile("EXEC", ".out", new File(Props.getString("runtime.tmpdir")));
        // The temp file path is passed to exec and removed in the finally block below.
        ipcsProcess = currentRuntime.exec(ipcsCommand, outputf.getPath(), null, null);

        // Open output stream of ipcs command to read
        // from a buffered reader.
        input = ipcsProcess.getInputStream();
        ipcsProcess.waitFor();
        
        ipcsProcess.exitValue();

        reader = new BufferedReader(new InputStreamReader(input));

        if (reader == null) {
            log.err("UnixIpcsRemover.freeAllSemaphores(): Null reader.");
            return false;
        }

        // Semaphore lines are filtered on the same owner column as the other IPC types.
        shmidsList=Grep.grep(reader, uid, Props.getString("cmd.ipcs.Owner-position"));

        input.close();

        if (shmidsList == null) {

            log.err("UnixIpcsRemover.freeAllSemaphores(): Null grep results.");
            return false;
        }

        all_completed_ok = true;

        // For each of the elements of the vector, 
        // free the semaphore.
        for (int contor=0; contor < shmidsList.size(); contor++) {

            line = (String) shmidsList.elementAt(contor);

            // Obtain the UnixIpcs for this line.
            unixIpcs = UnixIpcs.parseString(line,  Props.getString("cmd.ipcs.ShmID-position"));
            if (unixIpcs == null) {
                log.err("UnixIpcsRemover.freeAllSemaphores(): Null unixIpcs.");
            }
            else {
                // Call ipcrm for this semaphore id.
                local_ok = ipcrm(unixIpcs.getId(), "sem");
                // Store globally as well the result of the
                // action.
                if (local_ok == false) all_completed_ok = false;
            }
        }

    } catch (IOException ioe) {

        // Unlike the other two freeAll methods, this one logs the IOException before rethrowing
        // it.
        log.err("UnixIpcsRemover.freeAllSemaphores(): IOException: ",ioe);
        throw ioe;

    } catch (InterruptedException ie) {

        throw new IOException("UnixIpcsRemover.freeAllSemaphores(): got InterruptedException: " + ie.getMessage());

    } catch (UnixRuntimeException ue) {

        throw new IOException("UnixIpcsRemover.freeAllSemaphores(): got UnixRuntimeException: " + ue.getMessage());

    } finally {
        if (outputf != null) outputf.delete();
    }

    return all_completed_ok;
  }

  /**
   * Same flow for shared-memory segments: ipcs runs with cmd.ipcs.param.sharedmem, ids come from
   * cmd.ipcs.ShmID-position, and each is removed with ipcrm(id, "shm").
   */
  public synchronized boolean freeAllSharedMemory(String uid) 
    throws IOException {

        NRuntime 		currentRuntime 	= NRuntime.getRuntime();
        BufferedReader 	reader 		= null;
        InputStream 	input 		= null;
        UnixIpcs 		unixIpcs 	= null;
        String 			line 		= null;
        Vector 			shmidsList 	= null;
        boolean 		all_completed_ok = true;
        boolean 		local_ok 	= false;
        NProcess 		ipcsProcess;
        File 			outputf 	= null;		

        // Form the ipcs command to be executed.
        String ipcsCommand = Props.getString("cmd.ipcs") + " " +
      		Props.getString("cmd.ipcs.param." + "sharedmem");
    
        log.dbg("UnixIpcsRemover.freeAllSharedMemory(): Executing ipcs command: " + ipcsCommand);

        try {

            outputf = File.createTempFile("EXECI" + System.currentTimeMillis(), ".out", new File(Props.getString("runtime.tmpdir")));
            // Open the process
            ipcsProcess = currentRuntime.exec(ipcsCommand, outputf.getPath(), null, null);

            // Open output stream of ipcs command to read
            // from a buffered reader.
            input = ipcsProcess.getInputStream();
            
            ipcsProcess.waitFor();
            ipcsProcess.exitValue();
            
            reader = new BufferedReader(new InputStreamReader(input));

            if (reader == null) {

                log.err("UnixIpcsRemover.freeAllSharedMemory(): Null grep results.");
                return false;
            }

            shmidsList=Grep.grep(reader, uid, Props.getString("cmd.ipcs.Owner-position"));

            input.close();

            if (shmidsList == null) {

                log.err("UnixIpcsRemover.freeAllSharedMemory(): Null grep results.");
                return false;
            }

            // Reset here so the value reflects only the ipcrm calls in the loop below.
            all_completed_ok = true;

            // For each of the elements of the vector,
            // free the shared memory segment.
            for (int contor=0; contor < shmidsList.size(); contor++) {

                line = (String) shmidsList.elementAt(contor);

                // Obtain the UnixIpcs for this line.
                unixIpcs = UnixIpcs.parseString(line,  Props.getString("cmd.ipcs.ShmID-position"));
                if (unixIpcs == null) {
                        log.err("UnixIpcsRemover.freeAllSharedMemory(): Null unixIpcs.");
                }
                else {
                    // Call ipcrm for this ShmID.
                    local_ok = ipcrm(unixIpcs.getId(), "shm");
                    // Store globally as well the result of the
                    // action.
                    if (local_ok == false) all_completed_ok = false;
                }
            }

        } catch (IOException ioe) {

            throw ioe;

        } catch (InterruptedException ie) {

            throw new IOException("UnixIpcsRemover.freeAllSharedMemory(): got InterruptedException: " + ie.getMessage());

        } catch (UnixRuntimeException ue) {

            throw new IOException("UnixIpcsRemover.freeAllSharedMemory(): got UnixRuntimeException: " + ue.getMessage());

        } finally {
            if (outputf != null) outputf.delete();
        }

        return all_completed_ok;
    }

	/**
	 * Process events are accepted and ignored.
	 */
	public void handleProcessEvent(ProcessEvent event) {}

    /**
     * Builds "<cmd.ipcrm> <type switch> <id>" and returns true only when the process exits with 0;
     * for example with the SystemProperties values, ipcrm(42, "shm") runs "ipcrm shm 42".
     */
    public synchronized boolean ipcrm(int ShmID, String what_from)  
    throws IOException {

     int 				exitValue 		= -1;
     NRuntime 			currentRuntime 	= NRuntime.getRuntime();
     String 			ipcrmCommand 	= null;
     boolean 			result 			= true;
     NProcess 			ipcrmProcess;

     ipcrmCommand = Props.getString("cmd.ipcrm") + " ";

      // what_from must be exactly "shm", "sem" or "msg"; any other string is logged and returns
      // false without running anything, and a null what_from throws NullPointerException.
      if (what_from.equals("shm")) {
        ipcrmCommand += Props.getString("cmd.ipcrm.param." + "sharedmem"); 
      } else if (what_from.equals("sem")) {
        ipcrmCommand += Props.getString("cmd.ipcrm.param." + "semaphores"); 
      } else if (what_from.equals("msg")) {
        ipcrmCommand += Props.getString("cmd.ipcrm.param." + "msgqueue"); 
      } else {

            log.err("UnixIpcsRemover.imcrm(): Bad parameter `what_from` in ipcrm.");
           return false;
      }

     // The id is appended in decimal after a single space.
     ipcrmCommand += " " + new Integer(ShmID).toString();

     log.dbg("UnixIpcsRemover.imcrm(): Will execute the command " + ipcrmCommand);

     try {
        // Open the process
        ipcrmProcess = currentRuntime.exec(ipcrmCommand);
        // exitValue starts at -1, so if it is never overwritten the result below stays false.
        ipcrmProcess.waitFor();
        // Obtain the exit value of this process
        // 0 means successful completion 
        exitValue= ipcrmProcess.exitValue();
        log.dbg("UnixIpcsRemover.imcrm(): Exit value of ipcrm is " + exitValue );
     
     } catch (IOException ioe) {
     
        throw ioe;
        
     } catch (InterruptedException ie) {
     
        throw new IOException("UnixIpcsRemover.imcrm(): got InterruptedException ");
        
     } catch (UnixRuntimeException ue) {
     
        throw new IOException("UnixIpcsRemover.ipcrm(): got UnixRuntimeException ");
        
     }

     if (exitValue != 0)
        result = false;

     return result;
    }

    /**
     * Runs shared memory, then semaphores, then message queues; all three run even if an earlier
     * one returns false, because each result is stored before the && combines them.
     */
    public synchronized boolean ipcrm(String uid)
    throws IOException {
    
     boolean result = true;
     boolean res1 	= false;
     boolean res2 	= false;

     try {

         // An IOException from any step propagates at once, so later resource types are not
         // attempted.
         res1 = freeAllSharedMemory(uid);
         res2 = freeAllSemaphores(uid);
         boolean res3 = freeAllMessageQueues(uid);
         result = res1 && res2 && res3;

     } catch (IOException ioe) {

         throw ioe;
     }

    return result;
    }
}
