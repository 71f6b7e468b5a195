/*
 * Drives a server on Unix through two files in its data directory: console commands are appended
 * to a commands file that the started shell feeds to the server as standard input, and console
 * output is read from a log file that the shell writes under noteslog. The open streams on these
 * files live on the DominoConfig. startDomino or attach set both of them, and runConsoleCommand
 * and stopDomino reuse the output stream, opening it themselves when it is null. Process checks,
 * listing and shutdown go to a DominoKiller keyed by the config's user id and process prefix.
 * diskSpace runs a configured command and returns its output lines.
 */
package com.Elbero.jdi.server;

import com.Elbero.jdi.system.DominoKiller;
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

public class UnixDominoProcessManager implements DominoProcessManager
{

    /**
     * Hooks onto a server that is already running by pointing the config at the newest log under
     * noteslog, then opening that log for reading and the commands file for appending. Returns
     * false when either file cannot be opened. If no log was found, the name is null and Java
     * concatenates it into the path as the text "null".
     */
    public boolean attach(DominoConfig dominoConfig) throws JDIException
    {
        String logfilename = detectLogFilename(dominoConfig);

        log.dbg("UnixDominoProcessManager.attach(): detected log filename for server " + dominoConfig.getId() + " is " + logfilename);

        dominoConfig.setDateLogfile(logfilename);
        try
        {
            dominoConfig.setProcessInputStream(new FileInputStream(dominoConfig.getNotesdataPath()+dominoConfig.getDateLogfile()));
            // Append mode keeps any commands already in the file and adds new ones after them.
            dominoConfig.setProcessOutputStream(new FileOutputStream(dominoConfig.getNotesdataPath() + dominoConfig.getInputFile(), true));
        } catch (FileNotFoundException e)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns the configured path unchanged. Every path in this class is built by plain
     * concatenation, such as path + "noteslog", so the configured path has to end with a
     * separator.
     */
    public String calculateNotesDataPath(DominoConfig config)
    {
        return config.getNotesdataPath();
    }

    /**
     * Returns the most recently modified file that LogFilenameFilter accepts in noteslog, as a
     * path relative to the data directory. listFiles returns null when noteslog is not a readable
     * directory and an empty array when nothing matches, and both cases give null. Example: with
     * logs modified at times 100, 300 and 200, the loop keeps the one at 300. A tie keeps the
     * earlier array entry because the comparison is strict.
     */
    protected String detectLogFilename(DominoConfig dominoConfig)
    {
        File noteslog = new File(dominoConfig.getNotesdataPath() + "noteslog");
        File[] files = noteslog.listFiles(new LogFilenameFilter());

        if (files == null) return null;
        if (files.length < 1) return null;

        File ales = files[0];
        for (int i = 1; i < files.length; i++)
        {
            if (files[i].lastModified() > ales.lastModified()) ales = files[i];
        }

        // The relative form lets callers prefix the data path again, the same way they compose the
        // path of the date log file.
        return "noteslog" + File.separator + ales.getName();
    }


    /**
     * Runs the command held in property cmd.diskspace through NRuntime, passing the path of a temp
     * file under runtime.tmpdir as its output path. It returns each line read from the process's
     * input stream as one Vector element. It returns null when exec yields no process, on
     * interruption, or on UnixRuntimeException, and an IOException becomes a JDIException. Because
     * the method is synchronized, concurrent calls on one instance run one at a time.
     */
    public synchronized Vector diskSpace() throws JDIException
    {
        String cmd = Props.getString("cmd.diskspace");
        File outputf = null;
        InputStream is = null;

        try
        {
            outputf = File.createTempFile("EXEC", ".out", new File(Props.getString("runtime.tmpdir")));
            // The finally block deletes the temp file, and deleteOnExit is a second attempt at JVM
            // exit.
            outputf.deleteOnExit();

            NProcess dfprocess;
            dfprocess = NRuntime.getRuntime().exec(cmd, outputf.getPath(), null, null);

            if (dfprocess == null) return null;

            // Get the input stream
            is = dfprocess.getInputStream();

            // The method waits for the command to finish before reading, then reads through the
            // stream it fetched earlier.
            dfprocess.waitFor();

            // Collect return code
            dfprocess.exitValue();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            Vector ret2 = new Vector();
            String line = br.readLine();

            while (line != null)
            {
                ret2.addElement(line);
                line = br.readLine();
            }
            return ret2;
        } catch (IOException e)
        {
            throw new JDIException("UnixDominoProcessManager.diskSpace(): Failed to exec cmd:" + cmd);
        } catch (InterruptedException e)
        {
            return null;
        } catch (UnixRuntimeException e)
        {
            return null;
        }
        finally
        {
            if (outputf != null) outputf.delete();
        }
    }

    /**
     * Asks DominoKiller whether processes exist for this user id and prefix. An IOException is
     * rethrown as a JDIException that keeps only its message.
     */
    public boolean exists(DominoConfig domino) throws JDIException
    {
        DominoKiller dk = new DominoKiller();
        try
        {
            return dk.exists(domino.getUid(), domino.getProcessPrefix());
        } catch (IOException e)
        {
            throw new JDIException(e.getMessage());
        }
    }

    /**
     * Sends shutDown once. While exists still reports processes, it sends shutDown again and
     * pauses about a second, for at most 60 rounds, so the wait is bounded to roughly a minute
     * plus the time spent on checks. It returns true even if processes are still present after the
     * last round, so the result does not show whether they are gone.
     */
    public boolean killDomino(DominoConfig domino) throws JDIException
    {
        try
        {
            DominoKiller dk = new DominoKiller();
            dk.shutDown(domino.getUid(), domino.getProcessPrefix());
            // Repeat the shutdown while processes remain, up to 60 tries
            int i = 0;
            while (exists(domino) && i < 60) {
              dk.shutDown(domino.getUid(), domino.getProcessPrefix());
              try {
                  Thread.sleep(1000);
              } catch (InterruptedException ie) { }
              i++;
            }
            return true;
        } catch (IOException e)
        {
            throw new JDIException(e.getMessage());
        }
    }

    public Vector listProcesses(DominoConfig domino) throws JDIException
    {
        try
        {
            DominoKiller dk = new DominoKiller();
            return dk.listProcesses(domino.getUid(), domino.getProcessPrefix());
        } catch (IOException e)
        {
            throw new JDIException(e.getMessage());
        }
    }

    public boolean restartDomino(DominoConfig domino) throws JDIException
    {
        //TODO: Implement method restartDomino in unix enviroment
        return false;
    }

    /**
     * Appends one command line to the commands file that feeds the server console. With redirect
     * set, it adds " >" and the path of a temp file under reports.tempdir, then returns that
     * file's lines, each ending in "\n". Without redirect, it returns "" as soon as the line is
     * written. Example: "show tasks" with redirect is written as "show tasks ><temp path>\n".
     */
    public String runConsoleCommand(DominoConfig domino, String command, boolean redirect) throws JDIException
    {
        File tempfile = null;
        FileInputStream input = null;

        try
        {
            if (domino.getProcessOutputStream() == null)
            {
                domino.setProcessOutputStream(new FileOutputStream(domino.getNotesdataPath() + domino.getInputFile(), true));
            }

            if (redirect)
            {
                // Create a temp file for redirection
                tempfile = File.createTempFile("COMMAND", ".output", new File(Props.getString("reports.tempdir")));
                tempfile.deleteOnExit();
                command = command + " >" + tempfile.getPath() + "\n";
                // getBytes uses the platform default charset. flush pushes the line to the file so
                // the server can read it now.
                domino.getProcessOutputStream().write(command.getBytes());
                domino.getProcessOutputStream().flush();

                // Wait for file
                input = new FileInputStream(tempfile);
                // Polls up to 120 times, about once a second, until the temp file has bytes. The
                // stream is reopened each round so the next check sees the file as it is now. If
                // the file stays empty in every round, the loop simply ends and the result is "".
                for (int i = 0; i < 120; i++)
                {
                    try
                    {
                        if (input.available() > 0) break;
                        input.close();
                        input = new FileInputStream(tempfile);
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) { }
                }

                // Read output
                BufferedReader br = new BufferedReader(new InputStreamReader(input));
                String out = "";
                String line = br.readLine();
                while (line != null)
                {
                    out = out + line + "\n";
                    line = br.readLine();
                }
                br.close();

                // return it
                return out;
            }
            else
            {
                // Just write the command with no redirection
                command = command + "\n";
                domino.getProcessOutputStream().write(command.getBytes());
                domino.getProcessOutputStream().flush();
                return "";
            }
        } catch (IOException e)
        {
            throw new JDIException("UnixDominoProcessManager.runCommand(): Failed to run command on domino server " +
                    domino.getId() + ": " + e.getMessage());
        } finally
        {
            try
            {
                if (input != null) input.close();
            } catch (IOException e) { }
            // The temp file is deleted whether the read succeeded or failed.
            if (tempfile != null) tempfile.delete();
        }
    }

    /**
     * Element 4 is a shell line run through su as the server's user. Example: with data path
     * /local/notesdata/, startup command server, input file cmds and log noteslog/x.log, it reads
     * "cd /local/notesdata/;server < /local/notesdata/cmds > /local/notesdata/noteslog/x.log".
     * That is why the log lines print cmd[4].
     */
    public boolean startDomino(DominoConfig domino) throws JDIException
    {
        String cmd[] = new String[]{Props.getString("cmd.su"), "-", domino.getUid(), "-c", "cd " + domino.getNotesdataPath() + ";" +
                domino.getStartupCmd() +
                " < " + domino.getNotesdataPath() + domino.getInputFile() + " > " + domino.getNotesdataPath() + domino.getDateLogfile()};

        try
        {
            File commands = new File(domino.getNotesdataPath() + domino.getInputFile());
            // Remove the commands file
            if (commands.exists()) commands.delete();

            //Print the cmd getting executed to log
            String cmd_concatenated_str = "";
            for (int cmd_count = 0; cmd_count < cmd.length; cmd_count++)
                cmd_concatenated_str = cmd_concatenated_str + cmd[cmd_count] + " ";
            log.dbg("JMK-Debug: " + cmd_concatenated_str);

            log.dbg("UnixDominoProcessManager.startDomino(): Executing: " + cmd[4]);
            // The commands file is made before the shell opens it as the server's stdin.
            domino.setProcessOutputStream(new FileOutputStream(domino.getNotesdataPath() + domino.getInputFile(), true));
            NProcess newserver = NRuntime.getRuntime().exec(cmd);
            log.dbg("Domino started...");
            domino.setProcess(newserver);
            // Gives the shell's output redirection up to 30 tries, one second apart, to create the
            // log file.
            for (int i = 0; i < 30; i++)
            {
                try
                {
                    domino.setProcessInputStream(new FileInputStream(domino.getNotesdataPath() + domino.getDateLogfile()));
                    break;
                } catch (FileNotFoundException e)
                {
                    try
                    {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1)
                    {
                    }
                }
            }
            // Opens the log once more after the loop. A log that never appeared raises
            // FileNotFoundException here, which leads to the handler below and a false result.
            domino.setProcessInputStream(new FileInputStream(domino.getNotesdataPath() + domino.getDateLogfile()));

            if (newserver == null)
            {
                return false;
            }
            return true;
        } catch (FileNotFoundException e)
        {
            log.err("Unable to connect to the domino console output...");
            return false;
        }
        catch (IOException e)
        {
            throw new JDIException("UnixDominoProcessManager.startDomino(): Failed to exec cmd:" + cmd[4]);
        }
    }

    /**
     * Writes "exit secure" followed by the configured password to the commands file and returns
     * true once the line is written. It does not wait for the server to stop. It opens the output
     * stream itself if no earlier call has set one.
     */
    public boolean stopDomino(DominoConfig domino) throws JDIException
    {
        try
        {
            String killcmd = "exit secure " + domino.getPasswd() + "\n";
            log.dbg("To stop domino by writing command exit to " + calculateNotesDataPath(domino) + domino.getInputFile());

            if (domino.getProcessOutputStream() == null)
                domino.setProcessOutputStream(new FileOutputStream(domino.getNotesdataPath() + domino.getInputFile(), true));

            domino.getProcessOutputStream().write(killcmd.getBytes());
            domino.getProcessOutputStream().flush();
        } catch (IOException e)
        {
            throw new JDIException("UnixDominoProcessManager.stopDomino(): Failed to stop domino server " +
                    domino.getId() + ": " + e.getMessage());
        }

        return true;

    }

}
