/*
 * Drives a server on Windows that runs as a service, controlled through a WindowsServiceKiller
 * held by this manager. Every service call uses the config property DominoServiceId when it is set
 * and the process prefix otherwise. startDomino writes Debug_Console, Debug_Outfile and
 * wconsole_filename into notes.ini, pointing Debug_Outfile at the date log file and
 * wconsole_filename at the commands file. It then starts the service and opens both files on the
 * DominoConfig. attach finds the log name from the Debug_Outfile setting in notes.ini rather than
 * by scanning the directory. runConsoleCommand appends command lines to the commands file.
 */
package com.Elbero.jdi.server;

import com.Elbero.jdi.notes.NotesIniFile;
import com.Elbero.jdi.system.WindowsServiceKiller;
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

public class WindowsDominoServiceManager implements DominoProcessManager
{

    /**
     * One instance is shared by exists, killDomino, listProcesses, startDomino and stopDomino.
     */
    private WindowsServiceKiller wsk = new WindowsServiceKiller();

    /**
     * Uses the log name read from notes.ini, then opens the log for reading and the commands file
     * for appending. Returns false if either file cannot be opened.
     */
    public boolean attach(DominoConfig dominoConfig) throws JDIException
    {
        String logfilename = detectLogFilename(dominoConfig);

        log.dbg("WindowsDominoServiceManager.attach(): detected log filename for server " + dominoConfig.getId() + " is " + logfilename);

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
     * Reads Debug_Outfile from notes.ini in the data directory, keeps only the last component of
     * that path, and places it under noteslog. Example on Windows: D:\data\noteslog\console.log
     * gives "noteslog\console.log". Any directory part of the setting other than the file name is
     * therefore dropped.
     */
    protected String detectLogFilename(DominoConfig dominoConfig)
    {
        File file;

        NotesIniFile ini = new NotesIniFile(dominoConfig.getNotesdataPath() + "notes.ini");
        String logfilename = ini.getProperty("Debug_Outfile");
        file = new File(logfilename);

        return "noteslog" + File.separator + file.getName();
    }


    public Vector diskSpace() throws JDIException
    {
        return null;
    }

    /**
     * Looks the service up by DominoServiceId when that property is set, and by the process prefix
     * otherwise.
     */
    public boolean exists(DominoConfig domino) throws JDIException
    {
        try
        {
        	if (domino.getProperty("DominoServiceId") != null)
        		return wsk.exists(domino.getUid(), domino.getProperty("DominoServiceId"));
        	else
        		return wsk.exists(domino.getUid(), domino.getProcessPrefix());
        } catch (IOException e)
        {
            throw new JDIException(e.getMessage());
        }
    }

    /**
     * Uses the same choice of service id as exists. It logs the IOException with its stack trace
     * before rethrowing it as a JDIException that keeps only the message.
     */
    public boolean killDomino(DominoConfig domino) throws JDIException
    {
        try
        {
        	if (domino.getProperty("DominoServiceId") != null)
        		return wsk.kill(domino.getUid(), domino.getProperty("DominoServiceId"));
        	else
        		return wsk.kill(domino.getUid(), domino.getProcessPrefix());
        } catch (IOException e)
        {
        	log.err("Exception: ", e);
            throw new JDIException(e.getMessage());
        }
    }

    public Vector listProcesses(DominoConfig domino) throws JDIException
    {
        try
        {
        	if (domino.getProperty("DominoServiceId") != null)
        		return wsk.list(domino.getUid(), domino.getProperty("DominoServiceId"));
        	else
        		return wsk.list(domino.getUid(), domino.getProcessPrefix());
        } catch (IOException e)
        {
            throw new JDIException(e.getMessage());
        }
    }

    public boolean restartDomino(DominoConfig domino) throws JDIException
    {
        //TODO: Implement method restart domino under windows environment
        return false;
    }

    /**
     * Appends a command line to the commands file, opening that file for appending if no stream is
     * set yet. With redirect set, it adds " >" and a temp file path under reports.tempdir, waits
     * for output, and returns the file's lines, each ending in "\n". Otherwise it returns "".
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
                // Checks up to 120 times, about a second apart, for bytes in the temp file,
                // reopening the stream each round. If the file is still empty at the end, the
                // result is "".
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
            throw new JDIException("WindowsDominoServiceManager.runCommand(): Failed to run command on domino server " +
                    domino.getId() + ": " + e.getMessage());
        } finally
        {
            try
            {
                if (input != null) input.close();
            } catch (IOException e) { }
            if (tempfile != null) tempfile.delete();
        }
    }

    /**
     * When startService reports failure, the method returns false before any stream is opened.
     * After a successful start, it opens the commands file for appending and waits up to 30 tries,
     * one second apart, for the log. Every IOException, including a failed notes.ini write, prints
     * a stack trace and gives false rather than a JDIException.
     */
    public boolean startDomino(DominoConfig domino) throws JDIException
    {
        try
        {
            // Set Debug console properties in notes.ini file
            File ifile = new File(domino.getNotesdataPath()+"notes.ini");
            NotesIniFile ini = new NotesIniFile(domino.getNotesdataPath() + "notes.ini");
            // Falls back to the path stored under the "xxpath" key of the config's NotesIniProps
            // when the data directory has no notes.ini.
            if (!ifile.exists()) ini = new NotesIniFile(domino.getNotesIniProps().getProperty("xxpath"));

            ini.setProperty("Debug_Console", "1");
            ini.setProperty("Debug_Outfile", domino.getNotesdataPath()+domino.getDateLogfile());
            // wconsole_filename points at the same commands file that runConsoleCommand and
            // stopDomino write to.
            ini.setProperty("wconsole_filename", domino.getNotesdataPath()+domino.getInputFile());

        	if (domino.getProperty("DominoServiceId") != null)
        	{
        		if(wsk.startService(domino.getProperty("DominoServiceId")) == false)
        			return false;
        	}
        	else
        	{
        		if(wsk.startService(domino.getProcessPrefix()) == false)
        			return false;
        	}
            domino.setProcessOutputStream(new FileOutputStream(domino.getNotesdataPath()+domino.getInputFile(), true));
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

            // If the log still does not exist after the wait, an empty one is created, so the open
            // that follows does not fail. The local name log hides the log utility class for the
            // rest of this block.
            File log = new File(domino.getNotesdataPath()+domino.getDateLogfile());
            if (!log.exists()) log.createNewFile();

            domino.setProcessInputStream(new FileInputStream(domino.getNotesdataPath()+domino.getDateLogfile()));

        } catch (IOException e)
        {
        	e.printStackTrace();
        	return false;
        }

        return true;
    }

    /**
     * Stops the service named by DominoServiceId, or by the process prefix, and returns the
     * service manager's result. An IOException becomes a JDIException carrying only its message.
     */
    public boolean stopDomino(DominoConfig domino) throws JDIException
    {
        try
        {
        	if (domino.getProperty("DominoServiceId") != null)
        		return wsk.stopService(domino.getProperty("DominoServiceId"));
        	else
        		return wsk.stopService(domino.getProcessPrefix());
        } catch (IOException e)
        {
            throw new JDIException(e.getMessage());
        }
    }
}
