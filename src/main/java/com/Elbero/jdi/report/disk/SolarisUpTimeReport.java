/*
 * Runs as a thread that collects one uptime snapshot of the local Solaris host and hands it to a
 * shared ObjectsQueue. It first runs `uptime` through NRuntime, using a temp file in the
 * configured runtime.tmpdir, and parses the user count and load averages from its output. It then
 * runs `who -b` the same way, parses the boot date and time, derives the elapsed uptime, and
 * enqueues a SolarisUpTime for each boot line that parses. The constructor registers the thread
 * with the queue and fixes the capture timestamp. Both read loops test the running flag, so
 * calling forceRunning(false) from another thread ends them early.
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
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class SolarisUpTimeReport extends Thread {

/**
 * Millisecond sizes used to split the elapsed uptime: 86400000 is 24 hours, 3600000 is one hour,
 * 60000 is one minute.
 */
public long DAYS_IN_MILIS = 86400000;
public long HOURS_IN_MILIS = 3600000;
public long MINS_IN_MILIS = 60000;

private ObjectsQueue objectsQueue;
public boolean running;
public Timestamp now;
public long uhunid;
public static long TIMEOUT_EXEC = 60000L;

public SolarisUpTimeReport(long uhunid, ObjectsQueue q) { 

	this.uhunid = uhunid;

	setObjectsQueue ( q );
	objectsQueue.addThread ( this ); 

	// The capture timestamp is taken when the thread is built, not when run starts, so a late
	// start does not change it.
	now = new Timestamp ( new Date().getTime()  );
	setName("SolarisUpTimeReport");

}

public void forceRunning ( boolean desieredState ) { running = desieredState; }

public ObjectsQueue getObjectsQueue () { return objectsQueue; }

public boolean isRunning () { return running; }

public void run() {
	
	// This must come before the read loops, which stop as soon as isRunning() is false.
	forceRunning ( true );

	NRuntime rt = NRuntime.getRuntime();
	InputStream inputStream = null;
	BufferedReader output = null;
	String line, temp = null;
	// The host time is the clock reading at the start of run and is shared by every record this
	// run enqueues.
	Time host_time = new Time ( new Date().getTime()  );
	boolean morning = true;
	int number_of_users = 0;
	double l1m = 0.0;
	double l5m = 0.0;
	double l15m = 0.0;

	File outputf=null;

	long scope_id = 0;

try{

	// run the command uptime and then process the output of the command
	
try{
	// deleteOnExit is only a fallback; each exit path below deletes the file itself.
	outputf = File.createTempFile ( "UPTIME", ".out", new File ( Props.getString("runtime.tmpdir")) );
	outputf.deleteOnExit();
	NProcess ls = rt.exec ( "uptime", outputf.getPath(), null, null );
	// waitFor blocks until the command ends, so the stream read below is the complete output.
	ls.waitFor();
	ls.exitValue();

	inputStream = ls.getInputStream ();

}catch ( UnixRuntimeException upe ){ log.err("SolarisUpTimeReport.run(): ", upe ); if ( outputf != null ) outputf.delete(); if ( inputStream != null ) inputStream.close(); return; }catch ( IOException ioe ) { log.err ( "SolarisUpTimeReport.run(): ", ioe ); if ( outputf != null ) outputf.delete(); try { inputStream.close(); return; } catch ( Exception e ) { return; } }catch ( InterruptedException ie ){ log.err("SolarisUpTimeReport.run(): ", ie ); if ( outputf != null ) outputf.delete(); return; }

// A null stream ends the run before any parsing starts.
if ( inputStream == null ) { if ( outputf != null ) outputf.delete(); log.err("SolarisUpTimeReport.run(): Output of uptime resulted null."); return; }

output = new BufferedReader(new InputStreamReader(inputStream));

DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);

try {
	int found_at = 0;
	StringTokenizer st;
	while(isRunning()) {
		line = output.readLine();
		if (line == null) break;

		try {

			st = new StringTokenizer ( line, " " );
			temp = st.nextToken();

			// get the number of users first
			st = new StringTokenizer ( line, "," );
			// The line is split on commas, and the first piece that contains "user" supplies the
			// count, for example "  3 users" gives 3; if no piece matches, the previous value,
			// first 0, is kept.
			while (st.hasMoreTokens()) {
				temp = st.nextToken();
				found_at =  temp.indexOf("user");
				if ( found_at != -1) {
					number_of_users = new Integer(temp.substring(0,found_at).trim()).intValue();
					break;
				}
			}  //while

			// get the load
			found_at = line.indexOf("load");
			// If "load" is missing, indexOf returns -1 and substring throws
			// IndexOutOfBoundsException, which is caught outside the loop and ends the whole run.
			temp = line.substring(found_at);
			found_at =  temp.indexOf(":");
			temp = temp.substring(found_at+1);

			st = new StringTokenizer ( temp, "," );

			// For example " load average: 0.12, 0.08, 0.05" gives 0.12, 0.08 and 0.05; a
			// non-numeric piece throws NumberFormatException and ends the run, while too few
			// pieces only logs this line.
			l1m = new Double(st.nextToken().trim()).doubleValue();
			l5m = new Double(st.nextToken().trim()).doubleValue();
			l15m = new Double(st.nextToken().trim()).doubleValue();

		}catch(NoSuchElementException nsee){
			log.err ("SolarisUpTimeReport.run(): Error parsing the string: " + line );
			log.err ("SolarisUpTimeReport.run(): ", nsee );
		}
		
	}  // end-of-while

	output.close();
	inputStream.close();

}catch( IOException ioe ) { log.err("SolarisUpTimeReport.run(): ", ioe ); if ( outputf != null ) outputf.delete(); return; }catch(NumberFormatException nfe){ log.err("SolarisUpTimeReport.run(): ", nfe ); if ( outputf != null ) outputf.delete(); return; }catch(IndexOutOfBoundsException ioobe){ log.err("SolarisUpTimeReport.run(): ", ioobe ); if ( outputf != null ) outputf.delete(); return; }

///////// END OF uptime ///////////////////////////////////////////////////////////////////////////////////

try{

	// The uptime temp file is removed before outputf is pointed at a new file for `who -b`.
	if ( outputf != null ) outputf.delete();
	outputf = File.createTempFile ( "WHO", ".out", new File ( Props.getString("runtime.tmpdir")) );
	outputf.deleteOnExit();
	NProcess ls = rt.exec ( "who -b", outputf.getPath(), null, null );
	ls.waitFor();
	ls.exitValue();

	inputStream = ls.getInputStream ();

}catch ( UnixRuntimeException  upe ){ log.err("SolarisUpTimeReport.run(): ", upe ); if ( outputf != null ) outputf.delete(); return; }catch ( IOException ioe ) {  log.err ( "SolarisUpTimeReport.run(): ", ioe ); if ( outputf != null ) outputf.delete(); return; }catch ( InterruptedException ie ) { log.err ( "SolarisUpTimeReport.run(): ", ie ); if ( outputf != null ) outputf.delete(); return; }

if ( inputStream == null ) { log.err("SolarisUpTimeReport.run(): Output of who -b resulted null."); if ( outputf != null ) outputf.delete(); return; }

output = new BufferedReader(new InputStreamReader(inputStream));

try{
int found_at = 0;
StringTokenizer st;

while(isRunning()) {
	line = output.readLine();
	if (line == null) break;

	try{
		// The text after "boot" (four characters) is trimmed, so a line ending in "boot  Mar  5
		// 14:07" leaves "Mar  5 14:07".
		found_at = line.indexOf("boot");

		line=line.substring(found_at+4).trim();

		df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		Calendar c = Calendar.getInstance();

		// StringTokenizer merges runs of spaces, so padded day numbers still yield separate
		// tokens.
		st = new StringTokenizer ( line, " " );
		// Month and day are joined with the current year, for example "Mar 5, <current year>", or
		// with the previous year if that date is still ahead, and
		// parsed with the default locale's MEDIUM date format.
		String monthDay = st.nextToken()+" "+st.nextToken()+", ";
		temp = monthDay+c.get(Calendar.YEAR);

		Date myDate = df.parse(temp);
		if ( myDate.after(c.getTime()) ) {
			temp = monthDay+(c.get(Calendar.YEAR)-1);
			myDate = df.parse(temp);
		}

		// Keeps the date text including its year for the combined date-and-time parse below.
		String temp2 = new String(temp);

		java.sql.Date boot_date = new java.sql.Date(myDate.getTime());

		// After the month and day, the next token is the 24-hour boot time, for example "14:07".
		temp = st.nextToken();
		df = DateFormat.getTimeInstance(DateFormat.SHORT);

		st = new StringTokenizer ( temp, ":" );

		String temp3 = st.nextToken();
		// An hour of 12 or more counts as PM, and hours above 12 drop by 12, so "14:07" becomes
		// "2:07 PM" and "12:30" becomes "12:30 PM"; hours below 12 are kept and get " AM".
		int t3 = new Integer(temp3).intValue();
		if ( t3 >= 12 ) 
			morning=false;
		else 
			morning=true;

		// convert the 24 hour clock to AM/PM
		if ( !morning && t3 > 12 ) t3=t3-12;
		temp = t3+":"+st.nextToken();
		if ( morning )
			temp = temp + " AM";
		else
			temp = temp + " PM";

		// Parsed with the default locale's SHORT time format.
		myDate = df.parse(temp);

		// Only the time of day from this parse is stored as the boot time.
		Time boot_time = new Time( myDate.getTime());

		// calculating up_time

		df = new java.text.SimpleDateFormat("MMM d, yyyy h:mm a");
		// The saved date text and the AM/PM time are joined, for example "Mar 5, <year> 2:07 PM",
		// to give the full boot instant.
		myDate = df.parse(temp2+" "+temp);

		Date acum = new Date();

		// Milliseconds from boot to now.
		long time_elapsed = acum.getTime() - myDate.getTime();

		// Worked example: 90061000 ms gives 1 day and leaves 3661000, which gives 1 hour and
		// leaves 61000, which gives 1 minute and leaves 1000, which is 1 second.
		long days = time_elapsed / DAYS_IN_MILIS;
		time_elapsed = time_elapsed - (days*DAYS_IN_MILIS);
		long hours = time_elapsed / HOURS_IN_MILIS;
		time_elapsed = time_elapsed - (hours*HOURS_IN_MILIS);
		long mins = time_elapsed / MINS_IN_MILIS;
		time_elapsed = time_elapsed - (mins * MINS_IN_MILIS);
		time_elapsed = time_elapsed / 1000;
		// The hours, minutes and seconds are packed into a Time; the whole days go into the record
		// separately.
		Time uptime_hours = new Time((int)hours,(int)mins,(int)time_elapsed);
		

		// END of calculating up_time

		// ENQUEUE the solaris_UP_TIME object now

		SolarisUpTime sut = new SolarisUpTime ( uhunid, now, host_time, (int)days, uptime_hours, number_of_users, l1m, l5m, l15m, boot_date, boot_time );

		// The load and user values carry over from the uptime stage, so every record from this run
		// repeats them.
		objectsQueue.enqueue(sut);
	
	}catch ( ParseException pe ){ log.err ("SolarisUpTimeReport.run(): Error parsing the string: " + line );  log.err ("SolarisUpTimeReport.run(): ", pe ); }catch(NoSuchElementException nsee){ log.err ("SolarisUpTimeReport.run(): Error parsing the string: " + line );  log.err ( "SolarisUpTimeReport.run(): ", nsee ); }

}  //while

}catch(IOException ioe){ log.err ("SolarisUpTimeReport.run(): ", ioe ); if ( outputf != null ) outputf.delete(); return; }

///////////////////////////////////////////////////////////////////////////////////////////////
if ( outputf != null ) outputf.delete();
// The flag is cleared here only after both stages finish; the early returns above leave it as it
// was.
forceRunning( false  );

}catch(Throwable e ){ log.err("SolarisUpTimeReport.run(): UNEXPECTED: Exception: ", e );
	// The catch-all makes sure the temp file is removed even on an unexpected error.
	if ( outputf != null ) outputf.delete(); }

}  // end-of-method

public void setObjectsQueue(ObjectsQueue newObjectsQueue) { objectsQueue = newObjectsQueue; }

}  // end-of-class
