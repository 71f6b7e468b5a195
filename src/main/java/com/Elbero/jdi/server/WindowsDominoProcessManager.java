/*
 * Drives a server on Windows that is started as an ordinary process. startDomino sets
 * Debug_Console and Debug_Outfile in notes.ini, pointing Debug_Outfile at the date log file. It
 * then runs the startup command with the data path and log path as arguments, and opens the log
 * for reading and the commands file for appending on the DominoConfig. attach opens the same two
 * files for a server that is already running, choosing the newest log under noteslog.
 * runConsoleCommand appends command lines to the commands file. Existence checks, kill and listing
 * go to one WindowsProcessKiller held by this manager.
 */
package com.Elbero.jdi.server;

import com.Elbero.jdi.notes.NotesIniFile;
import com.Elbero.jdi.system.WindowsProcessKiller;
import com.Elbero.runtime.NProcess;
import com.Elbero.runtime.NRuntime;
import com.Elbero.util.Props;
import com.Elbero.util.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class WindowsDominoProcessManager implements DominoProcessManager
{

    /**
     * One instance, created with the manager, serves exists, killDomino and listProcesses.
     */
    private WindowsProcessKiller wpk = new WindowsProcessKiller();

    /**
     * Points the config at the newest log under noteslog, then opens the log for reading and the
     * commands file for appending. Returns false if either file cannot be opened, including when
     * no log was found and the null name ends up in the path as the text "null".
     */
    public boolean attach(DominoConfig dominoConfig) throws JDIException
    {
        String logfilename = detectLogFilename(dominoConfig);

        log.dbg("WindowsDominoProcessManager.attach(): detected log filename for server " + dominoConfig.getId() + " is " + logfilename);

        dominoConfig.setDateLogfile(logfilename);
        try
        {
            dominoConfig.setProcessInputStream(new FileInputStream(dominoConfig.getNotesdataPath()+dominoConfig.getDateLogfile()));
            dominoConfig.setProcessOutputStream(new FileOutputStream(dominoConfig.getNotesdataPath()+dominoConfig.getInputFile(), true));
        } catch (FileNotFoundException e)
        {
            return false;
        }
        return true;
    }

    public String calculateNotesDataPath(DominoConfig config)
    {
        return config.getNotesdataPath();
    }

    /**
     * Keeps the file with the greatest lastModified among those LogFilenameFilter accepts in
     * noteslog, and returns "noteslog", a separator and its name. An unreadable directory gives
     * null from listFiles and an empty match gives a zero-length array, and both cases return
     * null. With equal times, the earlier entry wins.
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
        return "noteslog" + File.separator + ales.getName();
    }

    public synchronized Vector diskSpace() throws JDIException
    {
        return null;
    }

    public boolean exists(DominoConfig domino) throws JDIException
    {
        try
        {
            return wpk.exists(domino.getUid(), domino.getProcessPrefix());
        } catch (IOException e)
        {
            throw new JDIException(e.getMessage());
        }
    }

    /**
     * Returns whatever WindowsProcessKiller.kill reports. There is no retry or wait here. An
     * IOException becomes a JDIException carrying only its message.
     */
    public boolean killDomino(DominoConfig domino) throws JDIException
    {
        try
        {
            return wpk.kill(domino.getUid(), domino.getProcessPrefix());
        } catch (IOException e)
        {
            throw new JDIException(e.getMessage());
        }
    }

    public Vector listProcesses(DominoConfig domino) throws JDIException
    {
        try
        {
            return wpk.list(domino.getUid(), domino.getProcessPrefix());
        } catch (IOException e)
        {
            throw new JDIException(e.getMessage());
        }
    }

    public boolean restartDomino(DominoConfig domino) throws JDIException
    {
        //TODO: Implement method restartDomino for Windows environment
        return false;
    }

    /**
     * Appends a command line to the commands file, opening that file for appending if no stream is
     * set yet. With redirect set, it adds " >" and a temp file path under reports.tempdir, then
     * returns the file's lines, each ending in "\n". Otherwise it returns "" right after writing.
     */
    public String runConsoleCommand(DominoConfig domino, String command, boolean redirect) throws JDIException
    {
        File tempfile = null;
        FileInputStream input = null;
        try
        {
            if (domino.getProcessOutputStream() == null)
            {
                domino.setProcessOutputStream(new FileOutputStream(domino.getNotesdataPath()+domino.getInputFile(), true));
            }

            if (redirect)
            {
                // Create a temp file for redirection
                tempfile = File.createTempFile("COMMAND", ".output", new File(Props.getString("reports.tempdir")));
                tempfile.deleteOnExit();
                command = command + " >" + tempfile.getPath() + "\n";
                domino.getProcessOutputStream().write(command.getBytes());
                domino.getProcessOutputStream().flush();

                // Wait for file
                input = new FileInputStream(tempfile);
                // Checks up to 120 times, about a second apart, whether the temp file has any
                // bytes. Each round reopens the stream to look at the file afresh. When the time
                // runs out, whatever the file holds is read, which may be nothing.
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
            throw new JDIException("WindowsDominoProcessManager.runCommand(): Failed to run command on domino server " +
                    domino.getId() + ": " + e.getMessage());
        } finally
        {
            try
            {
                if (input != null) input.close();
            } catch (IOException e) { }
            // The temp file is removed on every path out of the method.
            if (tempfile != null) tempfile.delete();
        }
    }

    public boolean startDomino(DominoConfig domino) throws JDIException
    {
        // The startup command receives the data path and the full log path as its two arguments.
        String cmd[] = new String[]{domino.getStartupCmd(), domino.getNotesdataPath(), domino.getNotesdataPath()+domino.getDateLogfile()};
        try
        {
            // Set Debug console properties in notes.ini file

            File ifile = new File(domino.getNotesdataPath()+"notes.ini");
            // The notes.ini in the data directory is used unless it does not exist. In that case
            // the path stored under the "xxpath" key of the config's NotesIniProps is used
            // instead.
            NotesIniFile ini = new NotesIniFile(domino.getNotesdataPath() + "notes.ini");
            if (!ifile.exists()) ini = new NotesIniFile(domino.getNotesIniProps().getProperty("xxpath"));

            ini.setProperty("Debug_Console", "1");
            // Debug_Outfile is set to the same log path that the method later waits to open.
            ini.setProperty("Debug_Outfile", domino.getNotesdataPath()+domino.getDateLogfile());

            File commands = new File(domino.getNotesdataPath() + domino.getInputFile());
            // Removing the previous commands file keeps the new server from reading commands left
            // over from an earlier run.
            if (commands.exists()) commands.delete();

            log.dbg("WindowsDominoProcessManager.startDomino(): Executing: " + domino.getStartupCmd());
            NProcess newserver = NRuntime.getRuntime().exec(cmd);
            log.dbg("Domino started...");
            domino.setProcess(newserver);
            // The commands file is opened in append mode only after exec has started the server.
            domino.setProcessOutputStream(new FileOutputStream(domino.getNotesdataPath()+domino.getInputFile(), true));
            // Tries to open the log up to 30 times, one second apart, while the server creates it.
            for (int i = 0; i < 30; i++)
            {
                try
                {
                    domino.setProcessInputStream(new FileInputStream(domino.getNotesdataPath()+domino.getDateLogfile()));
                    break;
                } catch (FileNotFoundException e)
                {
                    try
                    {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) { }
                }
            }

            // Opens the log once more after the loop. If it still does not exist, the
            // FileNotFoundException handler logs the failure and returns false.
            domino.setProcessInputStream(new FileInputStream(domino.getNotesdataPath()+domino.getDateLogfile()));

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
            throw new JDIException("WindowsDominoProcessManager.startDomino(): Failed to exec cmd:" + domino.getStartupCmd());
        }
    }

    public boolean stopDomino(DominoConfig domino) throws JDIException
    {
        return false;
    }
}
