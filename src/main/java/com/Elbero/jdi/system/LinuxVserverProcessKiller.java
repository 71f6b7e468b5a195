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

/**
 * Class that executes the cmds ps and kill on
 * Unix environment, to manipulate processes for a given user.
 */
public class LinuxVserverProcessKiller{
    /** Max number of pids passed to one kill cmd. */
    private static int MAX_SYM_KILLS = 30;
    /**
     * Determine if a series of processes with the given
     * `processname` run under the context of the given `uid`
     * @param  uid - the UID
     * @param  processname - the process name
     * @param  vserverId - the vserver ID where to can find this process.
     * @return boolean - true if at least one matching process exists
     * @throws IOException - when thrown an IOException
     */
    public synchronized boolean exists(String uid, String processname, String vserverId)throws IOException{
        // True when at least one ps line matched processname.
        if (list(uid, processname, vserverId).size() > 0)
            return true;
        else
            return false;
    }

    /**
     * Kill a process(es) by specifying the pid(s).
     * @param  pidl - the list of pids of process to kill.
     * @param start - the list offset
     * @param length - the number of pids to kill starting at the offset
     * @return boolean, true if all ok.
     * @throws IOException - when thrown an IOException
     */
    public synchronized boolean kill(int[] pidl, int start, int length) throws IOException{
        int exitValue = 1;
        NRuntime currentRuntime = NRuntime.getRuntime();

        if (pidl == null) return true; //null input return true
        log.dbg("Pid list length: " + pidl.length);

        // An offset past the end counts as success, and no command runs.
        if (pidl.length < start + 1) return true;
        String pid = "" + pidl[start];
        // Example: pids {11, 12, 13} with start 0 and length 2 give "11 12".
        for (int i=start + 1; i<(start + length) && i<pidl.length; i++)
        {
            pid += " " + pidl[i];
        }

        // This variant runs cmd.kill on the host, with the signal taken from cmd.kill.param. It is
        // not run inside a vserver.
        String killCommand = Props.getString("cmd.kill") + " " +
                             Props.getString("cmd.kill.param") + " " + pid;
        File outputf = null;

        try{
            log.dbg("UnixProcessKiller.kill(): Killing process "+ pid);
            NProcess killProcess = currentRuntime.exec(killCommand, null, null, null);

            killProcess.waitFor();
            exitValue = killProcess.exitValue();
            log.dbg("UnixProcessKiller.kill(): Kill exit value for pid " + pid + " is "+ exitValue);
        }
        catch(IOException ioe){
            log.err("UnixProcessKiller.kill(int): IOException: ", ioe);
            throw ioe;
        }
        catch(InterruptedException ie){
            log.err("UnixProcessKiller.kill(): InterruptedException:", ie);
            throw new IOException("UnixProcessKiller.kill(int): got InterruptedException");
        }
        catch(UnixRuntimeException e){
            throw new IOException("UnixProcessKiller.kill(int): got UnixRuntimeException");
        }
        if (exitValue != 0)
            return false;
        else return true;
    }

    /**
     * Kill the process(es) by specifying the pid(s) in the context of the Linux VServer.
     * @param  pidl - the list of pids of process to kill.
     * @param  vserverId - the vserver ID where to can find this process.
     * @param start - the list offset
     * @param length - the number of pids to kill starting at the offset
     * @return boolean, true if all ok.
     * @throws IOException - when thrown an IOException
     */
    public synchronized boolean kill(int[] pidl, int start, int length, String vserverId) throws IOException{
        int exitValue = 1;
        NRuntime currentRuntime = NRuntime.getRuntime();

        if (pidl == null) return true; //null input return true
        log.dbg("--Pid list length: " + pidl.length);

        if (pidl.length < start + 1) return true;
        String pid = "" + pidl[start];
        for (int i=start + 1; i<(start + length) && i<pidl.length; i++)
        {
            pid += " " + pidl[i];
        }

        // Inside the vserver, the signal is fixed to -9 rather than read from Props. All pids of a
        // batch go to one kill invocation.
        String killCommand = Props.getString("cmd.vserver") + " " +
                             vserverId + " exec kill -9 " + pid;
        log.msg("Executing: *"+killCommand+"*");
        
        File outputf = null;

        try{
            log.dbg("UnixProcessKiller.kill(): Killing process(es) "+ pid);
            NProcess killProcess = currentRuntime.exec(killCommand, null, null, null);

            killProcess.waitFor();
            exitValue = killProcess.exitValue();
            log.dbg("UnixProcessKiller.kill(): Kill exit value for pid " + pid + " is "+ exitValue);
        }
        catch(IOException ioe){
            log.err("UnixProcessKiller.kill(int): IOException: ", ioe);
            throw ioe;
        }
        catch(InterruptedException ie){
            log.err("UnixProcessKiller.kill(): InterruptedException:", ie);
            throw new IOException("UnixProcessKiller.kill(int): got InterruptedException");
        }
        catch(UnixRuntimeException e){
            throw new IOException("UnixProcessKiller.kill(int): got UnixRuntimeException");
        }
        // Exit status 0 means kill accepted the whole batch. Any other status fails the whole
        // batch.
        if (exitValue != 0)
            return false;
        else return true;
    }

    /**
     * Kill a process by specifying the pid.
     * @param  pid - the pid of process to kill
     * @return boolean, true if all ok.
     * @throws IOException - when thrown an IOException
     */
    public synchronized boolean kill(int pid) throws IOException{
        int exitValue = 1;
        NRuntime currentRuntime = NRuntime.getRuntime();
        // Single-pid form on the host, using the same cmd.kill properties.
        String killCommand = Props.getString("cmd.kill") + " " + Props.getString("cmd.kill.param") + " " + (new Integer(pid)).toString();
        File outputf = null;

        try{
            log.dbg("UnixProcessKiller.kill(): Killing process "+ pid);
            NProcess killProcess = currentRuntime.exec(killCommand, null, null, null);

            killProcess.waitFor();
            exitValue = killProcess.exitValue();
            log.dbg("UnixProcessKiller.kill(): Kill exit value for pid " + pid + " is "+ exitValue);
        }
        catch(IOException ioe){
            log.err("UnixProcessKiller.kill(int): IOException: ", ioe);
            throw ioe;
        }
        catch(InterruptedException ie){
            log.err("UnixProcessKiller.kill(): InterruptedException:", ie);
            throw new IOException("UnixProcessKiller.kill(int): got InterruptedException");
        }
        catch(UnixRuntimeException e){
            throw new IOException("UnixProcessKiller.kill(int): got UnixRuntimeException");
        }
        if (exitValue != 0)
            return false;
        else return true;
    }

    /**
    * Kill a Process instance given as parameter.
    * @param  process - the Process instance
    * @return boolean, always true.
    */
    public boolean kill(Process process)
    {
        // Returns true whatever destroy achieves.
        process.destroy();
        return true;
    }

    /**
     * Kill all the processes given by the `processname` based on
     * the UID context.
     * @param  uid - the UID
     * @param  processname - the process name
     * @param  vserverId - the vserver ID where to find this process.
     * @return boolean, true if all ok.
     * @throws IOException - when thrown an IOException
     */
    public synchronized boolean kill(String uid, String processname, String vserverId) throws IOException{
        boolean all_completed_ok = true, local_ok = false;
        // list can return null, which is reported as a failure below.
        Vector vector_of_pids = list(uid, processname, vserverId);
        all_completed_ok = true;
        int contor=0;
        String line = null;
        UnixPid unixPid = null;

        if (vector_of_pids == null){
            log.err("UnixProcessKiller.kill(String,String): vector_of_pids is null.");
            return false;
        }
        // An empty list is only logged. It then reaches kill with start 0, which returns true
        // without running anything.
        if (vector_of_pids.size() == 0){
            log.dbg("UnixProcessKiller.kill(): WARNING: vector_of_pids is empty!");
        }

        // Each pid comes from the column at cmd.ps.PID-position of its matched line.
        int[] pids = new int[vector_of_pids.size()];
        int count = 0;

        for (contor = 0; contor < vector_of_pids.size(); contor++){
            line = (String) vector_of_pids.elementAt(contor);
            unixPid = UnixPid.parseString(line, Props.getString("cmd.ps.PID-position"));
            if (unixPid == null){
                log.dbg("UnixProcessKiller.kill(String,String): unixPid null.");
            }
            else pids[count++] = unixPid.getPid();
        }
        pids = java.util.Arrays.copyOf(pids, count);
        //Must kill once
        if (pids.length <= MAX_SYM_KILLS)
            return kill(pids, 0, pids.length, vserverId);
        else{
            // Batches of MAX_SYM_KILLS pids. For example, 70 pids give offsets 0, 30 and 60, with
            // the last covering 60..69. Every batch runs even after one fails.
            for (int i=0; i<pids.length; i += MAX_SYM_KILLS){
                local_ok = kill(pids, i, MAX_SYM_KILLS, vserverId);
                if (local_ok == false) all_completed_ok = false;
            }
        }
        return all_completed_ok;
    }

    /**
     * Get a list of processes based on the given `processname`
     * and the UID context.
     * @param  uid - the UID
     * @param  processname - the process name
     * @param  vserverId - the vserver ID where to can find this process.
     * @return a vector of pids matching the given criteria.
     * @throws IOException - when thrown an IOException
     */
    public synchronized Vector list(String uid, String processname, String vserverId) throws IOException{
        NRuntime currentRuntime = NRuntime.getRuntime();
        BufferedReader reader = null;
        InputStream input = null;
        UnixIpcs unixIpcs = null;
        UnixPid unixPid = null;
        String line = null;
        Vector vector_of_pids = null;

        NProcess psProcess = null;

        // Passed as separate array elements, with ps and its parameters trimmed. uid is given to
        // ps as an argument, so filtering by user depends on cmd.ps.param.
        String[] psCommand = {Props.getString("cmd.vserver"),
                              vserverId,
                              Props.getString("cmd.vserver.exec"),
                              Props.getString("cmd.ps").trim(),
                              Props.getString("cmd.ps.param").trim(),
                              uid};
        File outputf = null;
        int exitcode = -1;
        try{
            outputf = File.createTempFile(
                    "EXECP",
                    ".out",
                    new File( Props.getString("runtime.tmpdir") )
            );
            // deleteOnExit is a backup; the finally block below deletes the file as soon as the
            // method ends.
            outputf.deleteOnExit();

            psProcess = currentRuntime.exec(
                    psCommand,
                    outputf.getPath(),
                    null,null
                                          );
            // Waits for ps to finish before its output is read.
            psProcess.waitFor();
            input = psProcess.getInputStream();

            exitcode = psProcess.exitValue();
            log.dbg( "UnixProcessKiller.list(): PS Exit code is: " +
                     psProcess.exitValue() + " (" + psCommand[0] + " " + psCommand[1] + " " + psCommand[2] + ")");

            if (input == null){
                log.err("UnixProcessKiller.list(): UNEXPECTED: null input InputStream");
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(input));
            if (reader == null){
                log.err("UnixProcessKiller.list(): Reader is null.");
                return null;
            }
            // Extract the lines matching the process name
            vector_of_pids = Grep.grep(reader, processname);
            input.close();

            // The returned vector holds whole ps lines, not parsed pids.
            if (vector_of_pids != null)
                return vector_of_pids;
            else{
                log.dbg("UnixProcessKiller.list(): vector_of_pids is null.");
                return null;
            }
        }
        catch(IOException ioe){
            // An exit code of -1 in this log means the failure came before ps finished.
            log.err("UnixProcessKiller.list(): IOException: PS Exit code: " + exitcode + " Output file: "+(outputf != null ? outputf.getPath() : null), ioe);
            throw ioe;
        }
        catch(InterruptedException ie){
            log.err("UnixProcessKiller.list(): InterruptedException: ", ie);
            throw new IOException("UnixProcessKiller.list(): got InterruptedException.");
        }
        catch(UnixRuntimeException e){
            throw new IOException("UnixProcessKiller.list(): got UnixRuntimeException.");
        }finally{
            if (outputf != null)
                outputf.delete();
        }
    }
}
