package com.Elbero.jdi.report.disk;

import com.Elbero.runtime.NProcess;
import com.Elbero.runtime.NRuntime;
import com.Elbero.util.Props;
import com.Elbero.util.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/**
 * SharedSpaceReport class uses "ls -lRL %SHARED_SPACE_DIRECTORY%" utility to extract all the data.
 * Makes running itself as private variable.<br>
 * You can set <code>running</code> to false from another thread and it will stop
 * the thread.<br>
 *
 */
public class SharedSpaceReport extends Thread
{
    /**
     * Null when the given path is not a directory; run() then logs and returns at once.
     */
    private String StartDirectory;
    public int separatorPosition = 50;
    private Hashtable ignoredFiles;
    private ObjectsQueue objectsQueue;
  private boolean running;
  public Timestamp now;
  public long PartitionUNID;

public SharedSpaceReport(long partUNID, String whereFrom, String whatToIgnore, ObjectsQueue whereToPutObjects)
{
    super();
    PartitionUNID = partUNID;
    // With load factor 0.1 the table rehashes once it holds more than 1000 * 0.1 = 100 entries. It
    // must exist before loadIgnoredFileNames fills it.
    ignoredFiles = new Hashtable(1000, 0.1f);
    setObjectsQueue(whereToPutObjects);
    setStartDirectory(whereFrom);
    loadIgnoredFileNames(whatToIgnore);
    // let the objectsQueue know about this thread.
    objectsQueue.addThread(this);
    // finally, set the timestamp
    now = new Timestamp(new Date().getTime());
    setName("SharedSpaceReport");
}

/**
 * Sets the running field.
 * @param desieredState - what to be set to the running field.
 */
public void forceRunning(boolean desieredState) 
{ running = desieredState; }

/**
 * Finds the start and end positions of the blank-separated fields of a line,
 * up to nine fields; the ninth field runs to the end of the line.
 * @param line java.lang.String
 * @param starts int []
 * @param ends int []
 * @return index of the last field found
 */
public int format(String line, int [] starts, int [] ends)
{
    // Requires starts and ends to hold at least 9 entries. Runs of blanks count as one separator.
    // For "-rw-r--r-- 1 root sys 2048 Apr 18 2001 my file" field 8 is "my file", because scanning
    // stops once the ninth field starts.
    boolean    lookStart = true;
    int        pos = 0;

    // Null or empty lines return 0 and leave both arrays untouched.
    if (line == null)
        return 0;
    if (line.length() == 0)
        return 0;
    for (int i = 0; i < line.length(); i++)
    {
        if (lookStart)
        {
            if (line.charAt(i) != ' ')
            {
                starts[pos] = i;
                lookStart   = false;
                if (pos == 8)
                    break;
            }
        }
        else
        {
            if (line.charAt(i) == ' ')
            {
                ends[pos] = i;
                pos++;
                lookStart   = true;
            }
        }
    }
    // Closes whichever field is still open at the end of the line.
    ends[pos] = line.length();
    
  return pos;
}

public Hashtable getIgnoredFiles() {
	return ignoredFiles;
}
public ObjectsQueue getObjectsQueue() {
	return objectsQueue;
}
private String getStartDirectory() {
	return StartDirectory;
}

public boolean isRunning() 
{ return running; }

/**
 * Reads the names of the ignored files, one per line.
 * If the file cannot be read, the ignore list is dropped.
 * @param fileWithIgnoredFilesNames java.lang.String
 */
public void loadIgnoredFileNames(String fileWithIgnoredFilesNames)
{
RandomAccessFile raf = null;
String line = null;

try
{
    // Each line must be a full path in the form directory + "/" + name, as run() builds it, or it
    // never matches.
    raf = new RandomAccessFile(fileWithIgnoredFilesNames, "r");
    line = raf.readLine();
    while (line != null)
    {
        ignoredFiles.put(line, line);
        line = raf.readLine();
    }
}
catch (IOException ioe)
{ 
    // With no list, run() reports every file instead of filtering.
    ignoredFiles = null;
}
}

/**
 * Quotes a string for use as a single shell word.
 */
private static String shellQuote(String s)
{
    // Closes the quote, adds an escaped quote and reopens it: a'b becomes 'a'\''b'.
    return "'" + s.replace("'", "'\\''") + "'";
}

/**
 * Moves a date back by one year when it lies after the given limit.
 */
static Date notAfter(Date date, Date limit)
{
    if (!date.after(limit))
        return date;
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    c.add(Calendar.YEAR, -1);
    return c.getTime();
}

/**
 * Main body of SharedSpaceReport thread
 */
@Override
public void run()
{
forceRunning(true);
NRuntime rt = NRuntime.getRuntime();
NProcess ls;
InputStream inputStream = null;
BufferedReader output     = null;
String dummyLine          = null;
int result;
String currentFileName    = null;
DateFormat df             = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
int scope_id              = 0;
File fileName             = null;
boolean grammarIsNowOk    = false;
// AIX's ls grammar is :
// drw-r-x---    3 root     system        256 Apr 18  2001  apps

int [] starts = new int[9];
int [] ends = new int[9];
String rights = null;
String owner = null;

String osName = System.getProperty("os.name");
// On AIX, lines before the first directory header are skipped until one starts with the start
// directory.
if (osName.equals("AIX"))
    grammarIsNowOk = false;
else
    grammarIsNowOk = true;
// This reveals a bit of grammar difference between AIX and Solaris's ls utilities:
if (StartDirectory == null)
{
    log.err("StartDirectory is null. Please check the logs above for messages like 'is not directory'.");
    return;
}

int sdl;

// sdl is the index where the customer ID starts, just past the start directory and its slash: both
// "/shared" and "/shared/" give 8.
if (StartDirectory.endsWith("/"))
    sdl = StartDirectory.length();
else
    sdl = StartDirectory.length() + 1;
try
{
    fileName = File.createTempFile("SSlsout", "temp", new File(Props.getString("reports.tempdir")));
    fileName.deleteOnExit();
}
catch (IOException ioe)
{
    log.err("SharedSpaceReport.run(): Could not create TEMP file in " + fileName, ioe);
    return;
}
// bash is needed because the output is redirected by the shell; both paths are quoted as single
// words.
String command[] = {"/bin/bash", "-c", "/bin/ls -lRL " + shellQuote(getStartDirectory()) + " > " + shellQuote(fileName.getPath())};
try
{
    ls = rt.exec(command);
    ls.waitFor();
    result = ls.exitValue();
}
catch (IOException ioe)
{
    log.err("SharedSpaceReport.run(): ", ioe);
    if (fileName != null)
        fileName.delete();
    return;
}
catch (InterruptedException ie)
{
    log.err("SharedSpaceReport.run(): Could not finish ls process.");
    if (fileName != null)
        fileName.delete();
    log.err("SharedSpaceReport.run(): ", ie);
    return;
}
catch (com.Elbero.runtime.UnixRuntimeException ure)
{
    log.err("SharedSpaceReport.run(): Exception occured.", ure);
    if (fileName != null)
        fileName.delete();
    return;
}
// Any nonzero exit discards the whole listing.
if (result != 0)
{
    log.err("SharedSpaceReport.run(): ls finished with nonzero exit code.");
    if (fileName != null)
        fileName.delete();
    return;
}
try
{
    inputStream = new FileInputStream(fileName);
}
catch (FileNotFoundException fnfe)
{
    log.err("SharedSpaceReport.run(): temporary file not found.");
    log.err("SharedSpaceReport.run(): ", fnfe);
    return;
}
output = new BufferedReader(new InputStreamReader(inputStream));

Calendar rightNow = Calendar.getInstance();
int currentYear = rightNow.get(Calendar.YEAR);

String currentDirectory;
String line;
Long LSize;
long lSize;
SharedSpace sharedSpace;
java.util.Date lastAccessedDate = null;
String customerID;
try
{
// Checked once per directory block, so a stop request takes effect only after the current
// directory's files are queued.
while (isRunning())
{
    // We're assuming that lines started with the dirname and ':' mark
    // what directory we're in. So we have to extract the current directory name
    // from this line and remember it to know how much is the path of currentDirectory.
    currentDirectory = StartDirectory;
    if (!grammarIsNowOk)
    {
        do
            dummyLine = output.readLine();
        while ((dummyLine != null) && !dummyLine.startsWith(StartDirectory));
        currentDirectory = dummyLine;
    }
    if (!grammarIsNowOk)
        grammarIsNowOk = true;
    else
    {
        currentDirectory = output.readLine();
    }
    if (currentDirectory == null)
        break;
    // Drops the ':' that ends a directory header, e.g. "/shared/ABC123/docs:" becomes
    // "/shared/ABC123/docs".
    currentDirectory = currentDirectory.substring(0, currentDirectory.length() - 1);
    // Headers too short to hold a six-character customer ID are not used, nor the lines of their block.
    if (currentDirectory.length() < sdl + 6)
    {
        while (((line = output.readLine()) != null) && (line.length() != 0));
        if (line == null)
            break;
        continue;
    }
    // The customer ID is the six characters after the start directory: "/shared/ABC123/docs" with
    // sdl 8 gives "ABC123".
    customerID = new String(currentDirectory.substring(sdl, sdl + 6));
    // We don't need the line that comes after directory name:
    dummyLine = output.readLine();
    // An empty line or the end of file ends the listing of the current directory;
    // a directory may also be empty, in which case the next directory header
    // follows right after an empty line.
    line = output.readLine();
    while ((line != null) && (line.length() != 0))
    {
        // Check only files
        if (line.charAt(0) == '-')
        {
            // We assume that lines started with '-' are file's names

            // What is the size of the file:
            format(line, starts, ends);
            // The full path is built only to match against the ignore list.
            currentFileName = currentDirectory + "/" + line.substring(starts[8], ends[8]);
            // Check if this file is in ignored list
            if (ignoredFiles != null)
            {
                if (ignoredFiles.get(currentFileName) == null)
                {
                    dummyLine = line.substring(starts[4], ends[4]);
                    // Field 4 is the size in bytes; integer division truncates, so 1023 bytes
                    // gives 0 KB.
                    LSize = new Long(dummyLine.trim());
                    lSize = LSize.longValue() / 1024;
                    dummyLine = line.substring(starts[5], ends[5]) + " " + line.substring(starts[6], ends[6]) + ", ";
                    String dumm = line.substring(starts[7], ends[7]);
                    // ls shows "HH:MM" instead of a year for recent files, and the current year is
                    // then assumed: "Apr 18 10:15" becomes "Apr 18, " plus the current year, moved
                    // back one year if that lies ahead of now. The US medium date
                    // style must accept that form.
                    if (dumm.charAt(2) == ':')
                        dummyLine += currentYear;
                    else dummyLine += dumm;
                    // collect the date shown by ls
                    lastAccessedDate = null;
                    try
                    {
                        lastAccessedDate = df.parse(dummyLine);
                        if (dumm.charAt(2) == ':')
                            lastAccessedDate = notAfter(lastAccessedDate, rightNow.getTime());
                    }
                    catch (ParseException pe)
                    {
                        log.err("SharedSpaceReport.run(): ", pe);
                        // A file whose date cannot be read is not reported.
                        line = output.readLine();
                        continue;
                    }
                    rights = line.substring(starts[0], ends[0]);
                    // Owner is stored as "user:group" from fields 2 and 3.
                    owner = line.substring(starts[2], ends[2]) + ":" + line.substring(starts[3], ends[3]);
                    // start storing results:
                    scope_id++;
                    sharedSpace = new SharedSpace(this.PartitionUNID, now, scope_id, customerID, currentDirectory, line.substring(starts[8], ends[8]), lSize, new java.sql.Date(lastAccessedDate.getTime()), rights, owner);
                    objectsQueue.enqueue(sharedSpace);
                }
            }
            else
            {
                // With no ignore list, every regular file is reported.
                dummyLine = line.substring(starts[4], ends[4]);
                LSize = new Long(dummyLine.trim());
                lSize = LSize.longValue() / 1024;
                // collect the date shown by ls
                lastAccessedDate = null;
                dummyLine = line.substring(starts[5], ends[5]) + " " + line.substring(starts[6], ends[6]) + ", ";
                String dumm = line.substring(starts[7], ends[7]);
                if (dumm.charAt(2) == ':')
                    dummyLine += currentYear;
                else dummyLine += dumm;
                try
                {
                    lastAccessedDate = df.parse(dummyLine);
                    if (dumm.charAt(2) == ':')
                        lastAccessedDate = notAfter(lastAccessedDate, rightNow.getTime());
                }
                catch (Exception e)
                {
                    log.err("SharedSpaceReport.run(): ", e);
                    // A file whose date cannot be read is not reported.
                    line = output.readLine();
                    continue;
                }
                rights = line.substring(starts[0], ends[0]);
                owner = line.substring(starts[2], ends[2]) + ":" + line.substring(starts[3], ends[3]);
                // start storing results:
                scope_id++;
                sharedSpace = new SharedSpace(this.PartitionUNID, now, scope_id, customerID, currentDirectory, line.substring(starts[8], ends[8]), lSize, new java.sql.Date(lastAccessedDate.getTime()), rights, owner);
                objectsQueue.enqueue(sharedSpace);
            }
        }
        // get the next line.
        line = output.readLine();
    }
    // End of file ends the scan.
    if (line == null)
        break;
}   // while running
    output.close();
    inputStream.close();
}
catch (IOException ioe)
{
    ioe.getMessage();
    forceRunning(false);
    try
    {
        output.close();
        inputStream.close();
    }
    catch (Exception e) {}
    if (fileName != null)
        fileName.delete();
    return;
}
    // The temporary listing is removed on a normal finish as well as on every error path.
    if (fileName != null)
        fileName.delete();
    forceRunning(false);
}
public void setIgnoredFiles(Hashtable newIgnoredFiles) 
{
	ignoredFiles = newIgnoredFiles;
}
public void setObjectsQueue(ObjectsQueue newObjectsQueue) 
{ objectsQueue = newObjectsQueue; }
/**
 * Sets the start directory which is the search's starting point.
 * The string passed as parameter is also tested to be an existing
 * directory, the tester method logs an error message otherwise.
 * This method sets the directory to null in case of error.
 * @param newStartDirectory String
 */
private void setStartDirectory(String newStartDirectory) 
{
    // A null start directory makes run() log and return without listing.
    if (!(new File(newStartDirectory)).isDirectory())
    {
        log.err("SharedSpaceReport.setStartDirectory(): " + newStartDirectory + " is not a directory.");
        StartDirectory = null;
    }
    else
        StartDirectory = newStartDirectory;
}
}
