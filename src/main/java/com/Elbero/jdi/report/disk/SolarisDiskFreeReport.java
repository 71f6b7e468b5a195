/*
 * Runs 'df -k' on a background thread and turns each output line into a SolarisDiskFree record
 * pushed onto a shared ObjectsQueue. The constructor registers the thread with the queue and fixes
 * one capture timestamp for every record of the run. run() executes the command, discards the
 * header line and parses the remaining lines until the output ends, a line fails to parse, or
 * running is cleared from another thread. A temporary output file is created per run and deleted
 * on each handled return, with deleteOnExit as a fallback.
 */
package com.Elbero.jdi.report.disk;

import com.Elbero.runtime.NProcess;
import com.Elbero.runtime.NRuntime;
import com.Elbero.util.Props;
import com.Elbero.util.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.Date;
import java.util.StringTokenizer;

public class SolarisDiskFreeReport extends Thread
{
		private ObjectsQueue objectsQueue;
	/**
	 * Set true at the start of run() and false at its normal end; clearing it from another thread
	 * stops parsing before the next line is read.
	 */
	public boolean running;
	public Timestamp now;
	public long UHUNID;
	public static long TIMEOUT_EXEC = 60000;
	
	public SolarisDiskFreeReport(long uhunid, ObjectsQueue q) {
		super();
		UHUNID = uhunid;
		setObjectsQueue(q);
		objectsQueue.addThread(this);
		// Taken once here, so every record from one run carries the same capture time, which is
		// the moment of construction rather than of run().
		now = new Timestamp(new Date().getTime());
		setName("SolarisDiskFreeReport");
	}
	
	/**
	 * Sets the running field.
	 * @param desieredState - what to be set to the running field.
	 */
	public void forceRunning(boolean desieredState) 
	{ 
		running = desieredState; 
	}
	
	public ObjectsQueue getObjectsQueue() {
		return objectsQueue;
	}

	public boolean isRunning() 
	{ return running; }
	
@Override
public void run()
{
	forceRunning(true);
	NRuntime rt = NRuntime.getRuntime();
	NProcess ls;

InputStream inputStream = null;
BufferedReader output     = null;
String dummyLine          = null;
String currentFileName    = null;
long scope_id              = 0;

File outputf = null;
log.err("SolarisDiskFreeReport.run(): Entering run.");
try 
{ 
    outputf = File.createTempFile( "DFREE", ".out", new File( Props.getString( "runtime.tmpdir" ) ) ); 
    outputf.deleteOnExit();
    // Waits for df to finish before reading its output, so the whole listing is already produced
    // when parsing begins.
    ls = rt.exec("df -k", outputf.getPath(), null, null);
    ls.waitFor();
    ls.exitValue();
    inputStream = ls.getInputStream();
}
catch (InterruptedException ie)
{
    if( outputf != null )
        outputf.delete();
    log.err("SolarisDiskFreeReport.run(): ", ie);
    return; 
}
catch (IOException ioe)
{
    if( outputf != null )
        outputf.delete();
    log.err("SolarisDiskFreeReport.run(): ", ioe);
    return; 
}
catch( com.Elbero.runtime.UnixRuntimeException ure )
{
    if( outputf != null )
        outputf.delete();
    log.err("SolarisDiskFreeReport.run(): ", ure);
    return;
}

// Without an output stream there is nothing to parse, so the temp file is removed and the thread
// returns without enqueuing anything.
if (inputStream == null)
{
    if( outputf != null )
    {
        outputf.delete();
    }
    log.err("SolarisDiskFreeReport.run(): Output of df resulted null.");
    return;
}

output = new BufferedReader(new InputStreamReader(inputStream));

try
{
    // The first df line is the column header and is read only to skip it.
    dummyLine = output.readLine();
    while (isRunning())
    {
        currentFileName = output.readLine();
        if (currentFileName == null)
            break;
        SolarisDiskFree sdf = null;
        try
        {
            // FileSystem 1K-blocks Used Avail Capacity Mounted on
            // /dev/dsk/c0t0d0s0 132199 113960 12378 91% /
            StringTokenizer st = new StringTokenizer(currentFileName, " ");
            String fs  = st.nextToken(); // file system
            String kbs = st.nextToken(); // kilobytes
            String usd = st.nextToken(); // used
            String avl = st.nextToken(); // available
            String cap = st.nextToken(); // percentage
            // Drops the trailing '%' so SolarisDiskFree can parse the number, e.g. "91%" becomes
            // "91".
            cap = cap.substring(0, cap.length() - 1);
            String mnt = st.nextToken(); // mount point

            // Numbers records from 1 in output order within this run; the counter rises before
            // construction, so a row whose numbers fail to parse still uses up a number, though
            // reading stops there.
            scope_id++;
            sdf = new SolarisDiskFree(this.UHUNID, now, scope_id, fs, kbs, usd, avl, cap, mnt);
        }
        catch(Exception e)
        {
            // StringTokenizer will throw an exception if it's not able to
            // extract the next token. this would mean the line is not splitable;
            // reading stops here.
            log.err("SolarisDiskFreeReport.run(): ", e);
            // A line with fewer than six space-separated tokens or a non-numeric column lands here
            // and ends the whole loop, so later lines are not read.
            break;
        }
        if (sdf != null)
        {
            log.err("SolarisDiskFreeReport.run(): Will add an SDF object.");
            objectsQueue.enqueue(sdf);
        }
    }   // while running
    output.close(); 
    inputStream.close();
}
catch (IOException ioe)
{
    log.err("SolarisDiskFreeReport.run(): ", ioe);
    try
    {
        output.close();
        inputStream.close();
    }
    catch (Exception e) { log.err("SolarisDiskFreeReport.run(): ", e); }
}
catch (java.util.NoSuchElementException nsee)
{
    log.err("SolarisDiskFreeReport.run(): ", nsee);
    try
    {
        output.close();
        inputStream.close();
    }
    catch (Exception e) 
    { 
        log.err("SolarisDiskFreeReport.run(): ", e); 
    }
}
if( outputf != null )
    outputf.delete();
// On the paths that reach here, running goes false only after the temp file has been removed.
forceRunning(false);
log.msg("SolarisDiskFreeReport.run(): Exiting from run.");
}

	public void setObjectsQueue(ObjectsQueue newObjectsQueue) 
	{ objectsQueue = newObjectsQueue; }
}
