/*
 * Removes a user's System V IPC objects inside a Linux VServer context by running external
 * commands built from Props keys, each prefixed with the configured vserver program, the
 * vserverId, the suexec keyword and the uid. Each of the three freeAll methods runs ipcs once,
 * greps its output for lines tied to the uid, parses one numeric id per line and hands the id
 * array to the array form of ipcrm, which removes up to MAX_SYM_RMS ids per command. ipcrm(uid,
 * vserverId) chains shared memory, semaphores and message queues in that order. Every method
 * except handleProcessEvent is synchronized on the instance, so calls on one remover run one at a
 * time, and the nested calls re-enter the lock the caller already holds.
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

/**
 * Class that executes the cmds ipcs and ipcrm on
 * Linux environment, to manipulate IPC shared resources for a given user.
 */
public class LinuxVserverIpcsRemover implements ProcessEventListener{
    /** MAX ids passed to one ipcrm call */
    private static int MAX_SYM_RMS = 30;
    /**
     * Remove all Message Queues for a given user.
     * @param  uid - the UID
     * @param  vserverId - the vserver ID where to can find this process.
     * @return boolean - true if all message queues were removed successfully
     * @throws IOException - when thrown an IOException
     */
    public synchronized boolean freeAllMessageQueues(String uid, String vserverId) throws IOException{
        NRuntime currentRuntime = NRuntime.getRuntime();
        BufferedReader reader = null;
        InputStream input = null;
        UnixIpcs unixIpcs = null;
        String line = null;
        Vector msgidsList = null;
        // all_completed_ok starts true and is only set false when a batch fails; local_ok holds
        // the result of the latest batch.
        boolean    all_completed_ok = true,
                local_ok = false;

        NProcess ipcsProcess = null;
        File outputf = null;

        // The pieces are joined with single spaces in the order vserver program, vserverId, suexec
        // keyword, uid, ipcs program, message-queue option, so any of them containing spaces
        // becomes several words of the command.
        String ipcsCommand = Props.getString("cmd.vserver") + " " +
                             vserverId + " " +
                             Props.getString("cmd.vserver.suexec") + " " +
                             uid + " " +
                             Props.getString("cmd.ipcs") + " " +
                             Props.getString("cmd.ipcs.param.msgqueue");
        log.dbg("LinuxVserverIpcsRemover.freeAllMessageQueues(): Executing ipcs command: " + ipcsCommand);
        try{
            // The file sits in the configured runtime.tmpdir, and its path is given to exec as the
            // second argument; the finally block deletes it on every exit path, including the
            // early false returns and thrown exceptions.
            outputf = File.createTempFile(
                    "EXECI"+System.currentTimeMillis(),
                    ".out",
                    new File( Props.getString("runtime.tmpdir") )
            );
            ipcsProcess = currentRuntime.exec(
                    ipcsCommand,
                    outputf.getPath(),
                    null,null
                                          );
            // The stream is obtained before waitFor but is only read after the process has ended.
            input = ipcsProcess.getInputStream();
            ipcsProcess.waitFor();
            ipcsProcess.exitValue();
            reader = new BufferedReader(new InputStreamReader(input));
            if (reader == null){
                log.err("LinuxVserverIpcsRemover.freeAllMessageQueues(): Null grep results.");
                return false;
            }
            // Extract lines
            msgidsList = Grep.grep(reader, uid, Props.getString("cmd.ipcs.Owner-position"));
            // Closed only after Grep.grep has consumed the stream; the reader wraps the same
            // stream, so it needs no separate close.
            input.close();

            if (msgidsList == null)
            {
                log.err("LinuxVserverIpcsRemover.freeAllMessageQueues(): Null grep results.");
                return false;
            }
            // Collect the message queue ids
            all_completed_ok = true;
            // One slot per matching line, so the array length equals the number of lines Grep
            // returned.
            int[] msgids = new int[msgidsList.size()];

            for (int contor = 0; contor < msgidsList.size(); contor++){
                line = (String) msgidsList.elementAt(contor);
                // The id is taken from the column named by cmd.ipcs.msgquid-position.
                unixIpcs = UnixIpcs.parseString(line,Props.getString("cmd.ipcs.msgquid-position"));
                if (unixIpcs == null){
                    log.err("LinuxVserverIpcsRemover.freeAllMessageQueues(): Null unixIpcs.");
                }
                else
                    msgids[contor] = unixIpcs.getId();
            }
            // Must ipcrm once
            if (msgids.length <= MAX_SYM_RMS)
                return ipcrm(msgids, "msg", vserverId, uid, 0, msgids.length);
            //Split in ipcrm xacts.
            else{
                // The batched branch runs only for more than MAX_SYM_RMS ids. With 75 ids, i takes
                // 0, 30 and 60, and the calls cover indices 0–29, 30–59 and 60–74, because ipcrm
                // stops at the array end. With 30 or fewer ids, including none, the single call's
                // result is returned directly. An empty array gives true without running ipcrm,
                // because start 0 is already past its end.
                for (int i=0; i<msgids.length; i += MAX_SYM_RMS){
                    local_ok = ipcrm(msgids, "msg", vserverId, uid,
                                     i, MAX_SYM_RMS);
                    // A failed batch does not stop the loop; the remaining batches still run, and
                    // only the final result records the failure.
                    if (local_ok == false)
                        all_completed_ok = false;
                }
            }
        }
        catch(IOException ioe){
            // IOExceptions pass through unchanged, while the two cases below become IOExceptions
            // that carry only the original message text.
            throw ioe;
        }
        catch(InterruptedException ie){
            throw new IOException("LinuxVserverIpcsRemover.freeAllMessageQueues(): got InterruptedException: " + ie.getMessage());
        }
        catch(UnixRuntimeException ue){
            throw new IOException("LinuxVserverIpcsRemover.freeAllMessageQueues(): got UnixRuntimeException: " + ue.getMessage());
        }finally{
            if (outputf != null)
                outputf.delete();
        }
        // Reached only through the batched branch, since every other path returns or throws
        // earlier.
        return all_completed_ok;
    }

    /**
     * Remove all semaphores for a given user
     * @param  uid - the UID
     * @return boolean - true if all semaphores were removed successfully
     * @throws IOException - an IOException was thrown
     */
    public synchronized boolean freeAllSemaphores(String uid, String vserverId) throws IOException{
        NRuntime currentRuntime = NRuntime.getRuntime();
        BufferedReader reader = null;
        InputStream input = null;
        UnixIpcs unixIpcs = null;
        String line = null;
        Vector semidsList = null;
        boolean    all_completed_ok = true,
                local_ok = false;

        NProcess ipcsProcess = null;
        File outputf = null;

        // Same layout as the message-queue command, but ending with the semaphore option; unlike
        // the other two methods, this command is not logged before it runs.
        String ipcsCommand = Props.getString("cmd.vserver") + " " +
                             vserverId + " " +
                             Props.getString("cmd.vserver.suexec") + " " +
                             uid + " " +
                             Props.getString("cmd.ipcs") + " " +
                             Props.getString("cmd.ipcs.param.semaphores");

        try{
            // A fixed prefix is used here; File.createTempFile still adds a unique part to each
            // name.
            outputf = File.createTempFile(
                    "EXEC",
                    ".out",
                    new File( Props.getString("runtime.tmpdir") )
            );
            ipcsProcess = currentRuntime.exec(
                    ipcsCommand,
                    outputf.getPath(),
                    null,null
                                          );
            input = ipcsProcess.getInputStream();
            ipcsProcess.waitFor();
            ipcsProcess.exitValue();
            reader = new BufferedReader(new InputStreamReader(input));
            if (reader == null){
                log.err("UnixIpcsRemover.freeAllSemaphores(): Null reader.");
                return false;
            }
            // Extract lines
            semidsList = Grep.grep(reader, uid, Props.getString("cmd.ipcs.Owner-position"));
            input.close();

            if (semidsList == null){
                log.err("UnixIpcsRemover.freeAllSemaphores(): Null grep results.");
                return false;
            }
            // Collect the semaphore ids
            all_completed_ok = true;
            int[] semids = new int[semidsList.size()];

            for (int contor = 0; contor < semidsList.size(); contor++){
                line = (String) semidsList.elementAt(contor);
                // The id column is read from the key cmd.ipcs.ShmID-position.
                unixIpcs = UnixIpcs.parseString(line,Props.getString("cmd.ipcs.ShmID-position"));
                if (unixIpcs == null){
                    log.err("UnixIpcsRemover.freeAllSemaphores(): Null unixIpcs.");
                }
                else
                    semids[contor] = unixIpcs.getId();
            }
            // Must ipcrm once
            if (semids.length <= MAX_SYM_RMS)
                return ipcrm(semids, "sem", vserverId, uid, 0, semids.length);
            //Split in ipcrm xacts.
            else{
                // Same batching as for message queues: steps of MAX_SYM_RMS, with a failure
                // recorded but not stopping later batches.
                for (int i=0; i<semids.length; i += MAX_SYM_RMS){
                    local_ok = ipcrm(semids, "sem", vserverId, uid,
                                     i, MAX_SYM_RMS);
                    if (local_ok == false)
                        all_completed_ok = false;
                }
            }
        }
        catch(IOException ioe){
            // This method logs the IOException before rethrowing it; the message-queue and
            // shared-memory methods rethrow without logging.
            log.err("UnixIpcsRemover.freeAllSemaphores(): IOException: ", ioe);
            throw ioe;
        }
        catch(InterruptedException ie){
            throw new IOException("UnixIpcsRemover.freeAllSemaphores(): got InterruptedException: " + ie.getMessage());
        }
        catch(UnixRuntimeException ue){
            throw new IOException("UnixIpcsRemover.freeAllSemaphores(): got UnixRuntimeException: " + ue.getMessage());
        }
        finally{
            if (outputf != null)
                outputf.delete();
        }
        return all_completed_ok;
    }

    /**
     * Remove all shared memories segments for a given user
     * @param  uid - the UID
     * @return boolean - true if all shared mem. segments were removed successfully
     * @throws IOException - an IOException was thrown
     */
    public synchronized boolean freeAllSharedMemory(String uid, String vserverId) throws IOException{
        NRuntime currentRuntime = NRuntime.getRuntime();
        BufferedReader reader = null;
        InputStream input = null;
        UnixIpcs unixIpcs = null;
        String line = null;
        Vector shmidsList = null;
        boolean    all_completed_ok = true,
                local_ok = false;

        NProcess ipcsProcess = null;
        File outputf = null;

        String ipcsCommand = Props.getString("cmd.vserver") + " " +
                             vserverId + " " +
                             Props.getString("cmd.vserver.suexec") + " " +
                             uid + " " +
                             Props.getString("cmd.ipcs") + " " +
                             Props.getString("cmd.ipcs.param.sharedmem");
        // Command is the shared-memory variant, ending with the cmd.ipcs.param.sharedmem option.
        log.dbg("UnixIpcsRemover.freeAllSharedMemory(): Executing ipcs command: " + ipcsCommand);

        try{
            outputf = File.createTempFile(
                    "EXECI"+System.currentTimeMillis(),
                    ".out",
                    new File( Props.getString("runtime.tmpdir") )
            );
            ipcsProcess = currentRuntime.exec(
                    ipcsCommand,
                    outputf.getPath(),
                    null,null
                                          );
            input = ipcsProcess.getInputStream();
            ipcsProcess.waitFor();
            ipcsProcess.exitValue();
            reader = new BufferedReader(new InputStreamReader(input));
            if (reader == null){
                log.err("UnixIpcsRemover.freeAllSharedMemory(): Null grep results.");
                return false;
            }
            // Extract lines
            shmidsList = Grep.grep(reader, uid, Props.getString("cmd.ipcs.Owner-position"));
            input.close();

            if (shmidsList == null){
                log.err("UnixIpcsRemover.freeAllSharedMemory(): Null grep results.");
                return false;
            }
            // Collect the ShmIDs
            all_completed_ok = true;
            int[] shmids = new int[shmidsList.size()];

            for (int contor = 0; contor < shmidsList.size(); contor++){
                line = (String) shmidsList.elementAt(contor);
                // Shared-memory ids are read from the cmd.ipcs.ShmID-position column.
                unixIpcs = UnixIpcs.parseString(line,Props.getString("cmd.ipcs.ShmID-position"));
                if (unixIpcs == null){
                    log.err("UnixIpcsRemover.freeAllSharedMemory(): Null unixIpcs.");
                }
                else
                    shmids[contor] = unixIpcs.getId();
            }
            // Must ipcrm once
            if (shmids.length <= MAX_SYM_RMS)
                return ipcrm(shmids, "shm", vserverId, uid, 0, shmids.length);
            //Split in ipcrm xacts.
            else{
                // With 61 ids, this loop makes three ipcrm calls covering 30, 30 and 1 id.
                for (int i=0; i<shmids.length; i += MAX_SYM_RMS){
                    local_ok = ipcrm(shmids, "shm", vserverId, uid,
                                     i, MAX_SYM_RMS);
                    if (local_ok == false)
                        all_completed_ok = false;
                }
            }
        }
        catch(IOException ioe){
            throw ioe;
        }
        catch(InterruptedException ie){
            throw new IOException("UnixIpcsRemover.freeAllSharedMemory(): got InterruptedException: " + ie.getMessage());
        }
        catch(UnixRuntimeException ue){
            throw new IOException("UnixIpcsRemover.freeAllSharedMemory(): got UnixRuntimeException: " + ue.getMessage());
        }
        finally{
            if (outputf != null)
                outputf.delete();
        }
        return all_completed_ok;
    }

    /**
     * Process Event method. Not supported though.
     * @param  processEvent - the ProcessEvent if child exit info available.
     */
    public void handleProcessEvent(ProcessEvent processEvent) {}

    /**
     * This methods will attempt to remove the given ShmID
     * associated with the `what` specified (sem, shm, msg)
     *
     * @param  ShmIDl - the list of ShmID
     * @param start - the list offset
     * @param length - the number of ids to remove starting at the offset
     * @param   what_from - can be one of sem, shm, msg.
     * @return true if all ok
     * @exception IOException
     */
    public synchronized boolean ipcrm(int ShmIDl[], String what_from, String vserverId, String uid, int start, int length) throws IOException{
        // Starts at -1 so the method can only report success if the process actually ran and
        // exited with 0.
        int exitValue = -1;
        NRuntime currentRuntime = NRuntime.getRuntime();
        String ipcrmCommand = null;

        // Nothing to remove
        if (ShmIDl == null) return true;
        // Offset is past the end of the list
        if (ShmIDl.length < start + 1) return true;

        // Builds a space-separated id list from start up to start+length-1, cut off at the array
        // end. With ids {5, 8, 13}, start 1 and length 30, the list is "8 13". start must not be
        // negative, or ShmIDl[start] throws.
        String ShmID = "" + ShmIDl[start];
        for (int i=start + 1; i<(start + length) && i<ShmIDl.length; i++)
        {
            ShmID += " " + ShmIDl[i];
        }
        // The prefix matches the ipcs commands: vserver program, vserverId, suexec keyword, uid,
        // then the ipcrm program.
        ipcrmCommand = Props.getString("cmd.vserver") + " " +
                       vserverId + " " +
                       Props.getString("cmd.vserver.suexec") + " " +
                       uid + " " +
                       Props.getString("cmd.ipcrm") + " ";
        // what_from is compared case-sensitively against "shm", "sem" and "msg" to choose the
        // option. Any other value logs an error and returns false before any process is started.
        if (what_from.equals("shm"))
            ipcrmCommand+= Props.getString("cmd.ipcrm.param.sharedmem");
        else if (what_from.equals("sem"))
            ipcrmCommand+= Props.getString("cmd.ipcrm.param.semaphores");
        else if (what_from.equals("msg"))
            ipcrmCommand+= Props.getString("cmd.ipcrm.param.msgqueue");
        else{
            log.err("UnixIpcsRemover.imcrm(): Bad parameter `what_from` in ipcrm.");
            return false;
        }
        // The ids go last, so one ipcrm run receives up to length ids after the option.
        ipcrmCommand+= " " + ShmID ;
        log.dbg("UnixIpcsRemover.imcrm(): Will execute the command " + ipcrmCommand);

        try{
            // Single-argument exec, with no output file, because the ipcrm output is not read;
            // only the exit code matters.
            NProcess ipcrmProcess = currentRuntime.exec(ipcrmCommand);
            ipcrmProcess.waitFor();
            exitValue = ipcrmProcess.exitValue();
            log.dbg("UnixIpcsRemover.imcrm(): Exit value of ipcrm is "+ exitValue);
        }
        catch(IOException ioe){
            throw ioe;
        }
        catch(InterruptedException ie){
            // The interrupt is turned into an IOException without the original message.
            throw new IOException("UnixIpcsRemover.imcrm(): got InterruptedException ");
        }
        catch(UnixRuntimeException ue){
            throw new IOException("UnixIpcsRemover.ipcrm(): got UnixRuntimeException ");
        }
        // Only exit code 0 counts as success; any other code, for example when ipcrm cannot remove
        // one of the ids, makes the whole batch false.
        if (exitValue != 0)
            return false;
        else return true;
    }

    /**
     * This methods will attempt to remove the given ShmID
     * associated with the `what` specified (sem, shm, msg)
     *
     * @param   ShmID - the ShmID
     * @param   what_from - can be one of sem, shm, msg.
     * @return true if all ok
     * @exception IOException
     */
    public synchronized boolean ipcrm(int ShmID, String what_from, String vserverId, String uid) throws IOException{
        // Same -1 start as in the array form, so a missing exit code never reads as success.
        int exitValue = -1;
        NRuntime currentRuntime = NRuntime.getRuntime();
        String ipcrmCommand = null;

        // Builds the same prefix as the array form; the option is then chosen from what_from by
        // the same three-way match.
        ipcrmCommand = Props.getString("cmd.vserver") + " " +
                       vserverId + " " +
                       Props.getString("cmd.vserver.suexec") + " " +
                       uid + " " +
                       Props.getString("cmd.ipcrm") + " ";
        if (what_from.equals("shm"))
            ipcrmCommand+= Props.getString("cmd.ipcrm.param.sharedmem");
        else if (what_from.equals("sem"))
            ipcrmCommand+= Props.getString("cmd.ipcrm.param.semaphores");
        else if (what_from.equals("msg"))
            ipcrmCommand+= Props.getString("cmd.ipcrm.param.msgqueue");
        else{
            log.err("UnixIpcsRemover.imcrm(): Bad parameter `what_from` in ipcrm.");
            return false;
        }
        // Appends exactly one id, which makes this equivalent to the array form called with one
        // element, start 0 and length 1.
        ipcrmCommand+= " " + (new Integer(ShmID)).toString();
        log.dbg("UnixIpcsRemover.imcrm(): Will execute the command " + ipcrmCommand);

        try{
            NProcess ipcrmProcess = currentRuntime.exec(ipcrmCommand);
            ipcrmProcess.waitFor();
            exitValue = ipcrmProcess.exitValue();
            log.dbg("UnixIpcsRemover.imcrm(): Exit value of ipcrm is "+ exitValue);
        }
        catch(IOException ioe){
            throw ioe;
        }
        catch(InterruptedException ie){
            throw new IOException("UnixIpcsRemover.imcrm(): got InterruptedException ");
        }
        catch(UnixRuntimeException ue){
            throw new IOException("UnixIpcsRemover.ipcrm(): got UnixRuntimeException ");
        }
        // Exit code 0 is success, anything else is false.
        if (exitValue != 0)
            return false;
        else return true;
    }

    /**
     * Remove all shared memory segments, semaphores and message queues for a given user
     * @param  uid - the UID
     * @return boolean - true if all IPC resources were removed successfully
     * @throws IOException - when thrown an IOException
     */
    public synchronized boolean ipcrm(String uid, String vserverId) throws IOException{
        // Each result starts false and is overwritten by its own call.
        boolean res1=false, res2=false, res3=false;
        try{
            // The three removals run in sequence, and a false result does not skip the later ones;
            // only an IOException stops the chain, leaving later resource types untouched.
            res1 = freeAllSharedMemory(uid, vserverId);
            res2 = freeAllSemaphores(uid, vserverId);
            res3 = freeAllMessageQueues(uid, vserverId);
            // The results are stored before being combined, so && cannot skip any removal; one
            // false result makes the overall result false.
            return res1 && res2 && res3;
        }
        catch(IOException ioe){
            // Rethrown as is, so callers see the first IOException from whichever removal failed.
            throw ioe;
        }
    }
}
