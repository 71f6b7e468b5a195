package com.Elbero.jdi.ipconfig;

import com.Elbero.util.log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * This configurator will configure any IPadress
 * that relies on the ifconfig command to configure interfaces. This
 * command should have the /sbin/ifconfig path and most UNIX and Linux systems should have something
 * similar to the command below:
 * <p>
<pre>
 *
 * ifconfig &lt;interface-name&gt; [ up | down ] &lt;ip&gt; netmask &lt;mask&gt;
</pre>
 *
 * @see IPAddress
 */
public abstract class UnixIPConfigurator implements IPConfigurator {

    public UnixIPConfigurator() {
    }

    /*
     * This is the link between the IPAddress object and the Unix platform.
     * It performs the runs, and returns status information as gleened from
     * exit status, and standard output.
     *
     * First, it takes the specified command and runs it through /bin/bash,
     * then it gets the InputStream from the new process using the standard
     * Runtime object. After we have created it's stderr and stdout parsers,
     * then we get the return value of the process, and based on that, either
     * we generate an exception, or return the stream that was produced by the process.
     * @param   String A command to be executed
     * <p>
     * @return the lines of standard output, or null if the command could not be run;
     *   a non-zero exit status throws an AddressException
     */
    public static Vector execCommand(String commandToBeRunned)
        throws AddressException {
        // Run through bash -c, so the shell parses the whole string. Any argument taken from data
        // must be quoted by the caller.
        String[] command = new String[] { "/bin/bash", "-c", commandToBeRunned };

        /* stderrResults and stdoutResults contain all error and standard output messages from the command respectively*/
        Vector stderrResults = new Vector(); /* standard error */
        Vector stdoutResults = new Vector(); /* standard output */
        int result = -1; /* exit status */

        // The child's standard input. Nothing is written to it; it is only closed.
        BufferedOutputStream inputStream = null;
        BufferedInputStream errorStream = null; /* standard error */
        BufferedInputStream outputStream = null; /* standard output */
        Process proc = null;

        String exceptionMessage = "";
        
        String crlf = System.getProperty("line.separator");

        /* Run the command and assign the IO streams */
        try {
            Runtime rt = Runtime.getRuntime();
            proc = rt.exec(command);
            inputStream = new BufferedOutputStream(proc.getOutputStream());
            errorStream = new BufferedInputStream(proc.getErrorStream());
            outputStream = new BufferedInputStream(proc.getInputStream());
        } catch (IOException ioe) {
            log.err(
                "UnixIPConfigurator.execCommand(): IOException occured while running the ifconfig program.");
            log.err("UnixIPConfigurator.execCommand(): Message was: " +
                    ioe.getMessage());
            // A command that cannot be started returns null. The configurators report that as
            // false.
            return null;
        }

        /* Now interpret the results */
        try {
            // Both output streams are read on their own threads while the process runs. If they
            // were read only after waitFor, a child that filled a pipe buffer would block, and
            // waitFor would never return.
            StreamParser stderrParser = new StreamParser(errorStream);
            StreamParser stdoutParser= new StreamParser(outputStream);

            stderrParser.start();
            stdoutParser.start();

            result = proc.waitFor();
            proc.exitValue();
            // The joins make sure all output has been collected before getStrings is called.
            stderrParser.join();
            stdoutParser.join();
            stdoutResults = stdoutParser.getStrings();
            stderrResults = stderrParser.getStrings();
            inputStream.close();
            outputStream.close();
            errorStream.close();
        } catch (InterruptedException ie) {
            log.err(
                "UnixIPConfigurator.execCommand(): InterruptedException occured while running the ifconfig program.");
            log.err("UnixIPConfigurator.execCommand(): Message was: " +
                    ie.getMessage());
            // An interrupted wait also returns null, the same as a failure to start.
            return null;
        } catch (IOException ioe) {
            log.err(
                "UnixIPConfigurator.execCommand(): IOException occured while running the ifconfig program.");
            log.err("UnixIPConfigurator.execCommand(): Message was: " +
                    ioe.getMessage());
            return null;
        }

        // On a non-zero exit, the stderr lines, each ending in the platform line separator, become
        // the exception message and stdout is dropped. Empty stderr gives an empty message.
        if (result != 0) {
            for (int i = 0; i < stderrResults.size(); i++) {
                exceptionMessage += (String) stderrResults.elementAt(i) + crlf;
            }

            throw new AddressException(exceptionMessage);
        } else {
            return stdoutResults;
        }
    }

    /**
     * Determines if a interface is up.
     * @param host an instance of IPaddress thet
     *   details the interface to check.
     * <p>
     * @return true of the interface is up, false otherwise.
     */
    public abstract boolean isUp(IPAddress host) throws AddressException;

    /**
     * Shut down the interface.
     *
     * @return true if interface is shut down.
     */
    public abstract boolean shutdownInterface(IPAddress host)
        throws AddressException;

    /**
     * Starts an interface.
     * @param host An Interface object that contains
     *   configuration information.
     * <p>
     * @return true If the exit status of the ifconfig process is 0.
     */
    public abstract boolean startInterface(IPAddress host)
        throws AddressException;
}
