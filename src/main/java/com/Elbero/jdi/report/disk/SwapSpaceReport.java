/*
 * Runs as a thread that collects swap usage by running `/usr/sbin/swap -s` through NRuntime, with
 * a temp file in the configured runtime.tmpdir. Each output line is split on spaces, and the four
 * kilobyte figures are taken from fixed token positions, with their last character removed. For
 * each line it enqueues one SwapSpace on the shared ObjectsQueue, numbered by a running scope id.
 * The constructor registers the thread with the queue and fixes the capture timestamp. Clearing
 * the running flag stops the read loop early.
 */
package com.Elbero.jdi.report.disk;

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
import java.sql.Timestamp;
import java.util.Date;
import java.util.StringTokenizer;

public class SwapSpaceReport extends Thread {

private ObjectsQueue objectsQueue;
public boolean running;
public Timestamp now;
public long uhunid;
public static long TIMEOUT_EXEC = 60000L;

public SwapSpaceReport(long uhunid, ObjectsQueue q) { 

	this.uhunid = uhunid;

	setObjectsQueue ( q );
	objectsQueue.addThread ( this ); 

	// The capture timestamp is set once at construction and is shared by every record from this
	// thread.
	now = new Timestamp ( new Date().getTime()  );
	setName("SwapSpaceReport");

}

public void forceRunning ( boolean desieredState ) { running = desieredState; }

public ObjectsQueue getObjectsQueue () { return objectsQueue; }

public boolean isRunning () { return running; }

public void run() {
	
	forceRunning ( true );

	NRuntime rt = NRuntime.getRuntime();
	InputStream inputStream = null;
	BufferedReader output = null;
	String line, dummyLine = null;
	String currentFileName=null;

	long scope_id = 0L;

	File outputf =  null;

		// Running /usr/sbin/swap -s
		
try{
	outputf = File.createTempFile ( "SWAP", ".out", new File ( Props.getString("runtime.tmpdir") ) );
	outputf.deleteOnExit();
	NProcess ls = rt.exec ( "/usr/sbin/swap -s", outputf.getPath(), null, null );
	// waitFor blocks until swap finishes, so the whole output is ready before reading.
	ls.waitFor();
	ls.exitValue();
	inputStream = ls.getInputStream ();
}catch ( InterruptedException ie ){ log.err("SwapSpaceReport.run(): ", ie ); if ( outputf != null ) outputf.delete(); return; }catch ( IOException ioe ) { log.err ( "SwapSpaceReport.run(): ", ioe ); if ( outputf != null ) outputf.delete(); return; }catch ( UnixRuntimeException  ure ) { log.err ( "SwapSpaceReport.run(): ", ure ); if ( outputf != null ) outputf.delete();  return; }

// A null stream ends the run without creating any record.
if ( inputStream == null ) { log.err ( "SwapSpaceReport.run(): Output of swap -s resulted null." ); if ( outputf != null ) outputf.delete(); return; }

output = new BufferedReader(new InputStreamReader(inputStream));

try{

while(isRunning()) {
	line = output.readLine();
	if (line == null) break;

	// Token positions follow a line such as "total: 123456k bytes allocated + 7890k reserved =
	// 131346k used, 456789k available": the 2nd, 6th, 9th and 11th tokens are the counts.
	StringTokenizer st = new StringTokenizer ( line, " ");
	dummyLine = st.nextToken();
	String kbal = st.nextToken();
	// Dropping the last character removes the one-letter unit, so "123456k" becomes "123456".
	kbal = kbal.substring(0,kbal.length()-1);

	dummyLine = st.nextToken();
	dummyLine = st.nextToken();
	dummyLine = st.nextToken();

	String kbre = st.nextToken();
	kbre = kbre.substring(0,kbre.length()-1);

	dummyLine = st.nextToken();
	dummyLine = st.nextToken();

	String kbus = st.nextToken();
	kbus = kbus.substring(0,kbus.length()-1);

	dummyLine = st.nextToken();
	String kbav = st.nextToken();
	kbav = kbav.substring(0,kbav.length()-1);

	// Scope ids start at 1 and go up by one for each line read.
	scope_id = scope_id + 1;
	
	SwapSpace sdf = new SwapSpace(uhunid,now, scope_id, kbal, kbre, kbus, kbav );	

	objectsQueue.enqueue(sdf);

	} // while

inputStream.close();

}catch(IOException ioe){ log.err ( "SwapSpaceReport.run(): ", ioe  ); try{ inputStream.close(); }catch( IOException _ioe ){} if ( outputf != null ) outputf.delete(); return; }catch ( Exception e ) { log.err ( "SwapSpaceReport.run(): ", e  ); try{ inputStream.close(); }catch( IOException _ioe ){} if ( outputf != null ) outputf.delete(); return; }

if  ( outputf != null )
	outputf.delete();

// Only the normal path clears the running flag.
forceRunning( false);

}  // end-of-run()

public void setObjectsQueue(ObjectsQueue newObjectsQueue) { objectsQueue = newObjectsQueue; }

}  // end-of-class
