/*
 * Walks a directory tree with `ls -lRL` and turns each regular-file line into a DedicatedSpace
 * record on a shared ObjectsQueue. The constructor checks the start directory, loads the ignore
 * list and registers the thread with the queue. While this thread is alive, the queue's consumer
 * keeps waiting for records. run() writes the listing to a temporary file, then reads it back one
 * directory block at a time. format() splits each entry line into field positions, which run()
 * uses to pull out rights, owner, size, date and name.
 */
package com.Elbero.jdi.report.disk;

import com.Elbero.runtime.NProcess;
import com.Elbero.runtime.NRuntime;
import com.Elbero.runtime.UnixRuntimeException;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Lists the files below a directory and queues a DedicatedSpace record for each file
 * that is not on the ignore list.
 */

public class DedicatedSpaceReport extends Thread {

    /**
     * Checked to be an existing directory before it is stored. On AIX it also supplies the first
     * directory name and marks the start of later directory headers.
     */
    private String StartDirectory;
    /**
     * Keys are full paths, exactly as read from the ignore file. Null means the list could not be
     * read, and run() then records every file.
     */
    private Hashtable ignoredFiles = new Hashtable(1000, 0.1f);
    private ObjectsQueue objectsQueue;
    private boolean running;
    /**
     * Taken once at construction, so every record from one run carries the same capture time.
     */
    public java.sql.Timestamp now;
    public long PartitionUNID;

    /**
     * The queue is stored first, and a directory that does not exist throws before the thread is
     * registered. Registering lets the writer's activeThreads() count this report while it is
     * alive.
     */
    public DedicatedSpaceReport(long punid, String whereFrom, String whatToIgnore, ObjectsQueue whereToPutObjects) throws IOException {
        PartitionUNID = punid;
        setObjectsQueue(whereToPutObjects);
        setStartDirectory(whereFrom);
        loadIgnoredFileNames(whatToIgnore);
        objectsQueue.addThread(this);
        now = new java.sql.Timestamp(new java.util.Date().getTime());
        setName("DedicatedSpaceReport");
    }

    public void forceRunning(boolean desiredState) {
        running = desiredState;
    }

    /**
     * Records where up to nine space-separated fields start and end, returning the index of the
     * last field reached. For "-rw-r--r-- 1 u g 2048 Jan 5 12:30 my file" the fields are 0 to 7,
     * then field 8 runs from "my" to the line end. Runs of spaces are skipped. Null or empty input
     * returns 0 and leaves the arrays untouched.
     */
    public int format(String line, int[] starts, int[] ends) {
        boolean lookStart = true;
        int pos = 0;

        if (line == null) {
            return 0;
        }
        if (line.length() == 0) {
            return 0;
        }
        for (int i = 0; i < line.length(); i++) {
            if (lookStart) {
                if (line.charAt(i) != ' ') {
                    starts[pos] = i;
                    lookStart = false;
                    // Stopping at the start of the ninth field keeps a file name with spaces whole
                    // and keeps pos within the nine array slots.
                    if (pos == 8) break;
                    else continue;
                }
            } else {
                if (line.charAt(i) == ' ') {
                    ends[pos] = i;
                    pos++;
                    lookStart = true;
                    continue;
                }
            }
        }
        // Closes whichever field is open. When the loop broke at field 8, this makes the name
        // reach the end of the line.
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

    public boolean isRunning() {
        return running;
    }

    /**
     * Each line of the file becomes one key, with the line itself as the value. A duplicate line
     * simply overwrites its entry.
     */
    public void loadIgnoredFileNames(String fileWithIgnoredFilesNames) {
        RandomAccessFile raf = null;
        String line = null;

        try {
            raf = new RandomAccessFile(fileWithIgnoredFilesNames, "r");
            line = raf.readLine();
            while (line != null) {
                ignoredFiles.put(line, line);
                line = raf.readLine();
            }
        } catch (IOException e) {
            // A failed read discards the whole table, including lines already loaded.
            ignoredFiles = null;
        }
    }

    // Wraps a value in single quotes so the shell treats it as one literal word.
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    public void run() {
        forceRunning(true);
        NRuntime rt = NRuntime.getRuntime();
        InputStream inputStream = null;
        BufferedReader output = null;

        String dummyLine = null;
        String dumm = null;
        String currentFileName = null;
        // The US MEDIUM style matches the "Mon d, yyyy" text built from the ls columns below.
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
        int scope_id = 0;
        int result = 255;
        File fileName = null;
        boolean isAIX = false;
        boolean grammarIsNowOk = false;
        // Nine slots, one per ls -l column from permissions (0) to file name (8).
        int[] starts = new int[9];
        int[] ends = new int[9];

        String osName = System.getProperty("os.name");
        // On AIX the first directory block is treated as having no "dir:" header line, so run()
        // starts with grammarIsNowOk false and builds that name itself.
        if (osName.equals("AIX")) {
            grammarIsNowOk = false;
        } else {
            grammarIsNowOk = true;
        }

        try {
            // The listing goes to a file in the configured reports temp directory. deleteOnExit
            // covers the paths that return without deleting it.
            fileName = File.createTempFile("DSlsout", "temp", new File(Props.getString("reports.tempdir")));
            fileName.deleteOnExit();
        } catch (IOException ioe) {
            log.err("DedicatedSpaceReport.run(): Could not create TEMP file in " + fileName, ioe);
            return;
        }

        // -R recurses and -L follows symbolic links, so linked files are listed as the files they
        // point to. Both paths are single-quoted for bash.
        String[] command = {"" + "/bin/bash", "-c", "/bin/ls -lRL " + shellQuote(getStartDirectory()) + " > " + shellQuote(fileName.toString())};
        try {
            NProcess ls = rt.exec(command);
            ls.waitFor();
            result = ls.exitValue();
        } catch (IOException ioe) {
            log.err("DedicatedSpaceReport.run(): ", ioe);

            if (fileName != null) {
                fileName.delete();
            }
            return;
        } catch (InterruptedException ie) {
            log.err("DedicatedSpaceReport.run(): Could not finish ls process.", ie);

            if (fileName != null) {
                fileName.delete();
            }
            return;
        } catch (UnixRuntimeException ure) {
            log.err("DedicatedSpaceReport.run(): Exception occured.", ure);

            if (fileName != null) {
                fileName.delete();
            }
            return;
        }

        // Any nonzero ls status drops the whole report, even if part of the listing was written.
        if (result != 0) {
            log.err("DedicatedSpaceReport.run(): ls finished with nonzero exit code.");

            if (fileName != null) {
                fileName.delete();
            }
            return;
        }
        try {
            inputStream = new FileInputStream(fileName);
        } catch (FileNotFoundException fnfe) {
            log.err("DedicatedSpaceReport.run(): temporary file not found.", fnfe);
            return;
        }
        output = new BufferedReader(new InputStreamReader(inputStream));

        // ls shows a time instead of a year for recent files, so such entries take the current
        // year, or the previous one when that date would lie ahead.
        Calendar rightNow = Calendar.getInstance(); // Get the current date
        int currentYear = rightNow.get(Calendar.YEAR); // Extract the year

        try {
            // Each pass handles one directory block: a header line, one skipped line, then entries
            // up to a blank line. Calling forceRunning(false) only takes effect between blocks.
            while (isRunning()) {

                String currentDirectory;
                if (grammarIsNowOk) {
                    currentDirectory = output.readLine();
                } else {
                    // A trailing slash is dropped, and a ':' is added so the strip below treats
                    // both paths alike. For example, "/data/" becomes "/data:" and then "/data".
                    if (StartDirectory.endsWith("/")) {
                        currentDirectory = StartDirectory.substring(0, StartDirectory.length() - 1) + ":";
                    } else {
                        currentDirectory = StartDirectory + ":";
                    }
                }

                // Removes the trailing ':' of an ls directory header.
                currentDirectory = currentDirectory.substring(0, currentDirectory.length() - 1);

                // Skips the line after the header, which is read and not used.
                dummyLine = output.readLine();
                String line = output.readLine();

                // A blank line ends the block, and null means the listing is exhausted.
                while ((line != null) && (line.length() != 0)) {
                    // On AIX the first line starting with the start directory is taken as the next
                    // block's header. After it, blocks are read normally.
                    if ((!grammarIsNowOk) && (line.startsWith(StartDirectory))) {
                        currentDirectory = line.substring(0, line.length() - 1);
                        dummyLine = output.readLine();
                        grammarIsNowOk = true;
                    } else {
                        // Only entries whose permission string starts with '-' (regular files)
                        // produce records. Directories and other types are skipped.
                        if (line.charAt(0) == '-') {
                            format(line, starts, ends);

                            // The ignore lookup uses this exact "directory/name" form, so
                            // ignore-file lines must match it character for character.
                            currentFileName = currentDirectory + "/" + line.substring(starts[8], ends[8]);
                            if (ignoredFiles != null) {
                                if (ignoredFiles.get(currentFileName) == null) {

                                    dummyLine = line.substring(starts[4], ends[4]);
                                    long lSize = (new Long(dummyLine.trim())).longValue();
                                    // Integer division gives whole KiB. For example, 2048 gives 2
                                    // and 1000 gives 0.
                                    lSize /= 1024;
                                    dummyLine = line.substring(starts[5], ends[5]) + " " + line.substring(starts[6], ends[6]) + ", ";
                                    dumm = line.substring(starts[7], ends[7]);

                                    // Field 7 holds either a year or a time such as "12:30". A ':'
                                    // at index 2 marks a time, so the current year is used
                                    // instead.
                                    if (dumm.charAt(2) == ':') {
                                        dummyLine = dummyLine + currentYear;
                                    } else {
                                        dummyLine = dummyLine + dumm;
                                    }
                                    java.util.Date lastAccessedDate = null;
                                    try {
                                        // Parsing uses the US MEDIUM date style, which accepts
                                        // the "month day, year" text built above.
                                        lastAccessedDate = df.parse(dummyLine);
                                        if (dumm.charAt(2) == ':')
                                            lastAccessedDate = SharedSpaceReport.notAfter(lastAccessedDate, rightNow.getTime());
                                    } catch (ParseException pe) {
                                        log.err("DedicatedSpaceReport.run(): ", pe);
                                    }

                                    // Entries whose date cannot be parsed are logged and left out,
                                    // and they use up no scope id.
                                    if (lastAccessedDate != null) {
                                        String rights = line.substring(starts[0], ends[0]);
                                        String owner = line.substring(starts[2], ends[2]) + ":" + line.substring(starts[3], ends[3]);
                                        // Counts only enqueued records, so ids run 1, 2, 3… in
                                        // listing order for this run.
                                        scope_id++;
                                        DedicatedSpace ds = new DedicatedSpace(PartitionUNID, now, scope_id, currentDirectory, line.substring(starts[8], ends[8]), lSize, new java.sql.Date(lastAccessedDate.getTime()), rights, owner);
                                        objectsQueue.enqueue(ds);
                                    }
                                }
                            } else {
                                // Same extraction as above, used when no ignore list is available,
                                // so every regular file is recorded.
                                dummyLine = line.substring(starts[4], ends[4]);
                                long lSize = (new Long(dummyLine.trim())).longValue();
                                lSize = lSize / 1024;
                                dummyLine = line.substring(starts[5], ends[5]) + " " + line.substring(starts[6], ends[6]) + ", ";
                                dumm = line.substring(starts[7], ends[7]);

                                if (dumm.charAt(2) == ':') {
                                    dummyLine = dummyLine + currentYear;
                                } else {
                                    dummyLine = dummyLine + dumm;
                                }
                                java.util.Date lastAccessedDate = null;
                                try {
                                    lastAccessedDate = df.parse(dummyLine);
                                    if (dumm.charAt(2) == ':')
                                        lastAccessedDate = SharedSpaceReport.notAfter(lastAccessedDate, rightNow.getTime());
                                } catch (ParseException pe) {
                                    log.err("DedicatedSpaceReport.run(): " + pe.getMessage());
                                }
                                if (lastAccessedDate != null) {
                                    scope_id++;
                                    String rights = line.substring(starts[0], ends[0]);
                                    String owner = line.substring(starts[2], ends[2]) + ":" + line.substring(starts[3], ends[3]);

                                    DedicatedSpace ds = new DedicatedSpace(PartitionUNID, now, scope_id, currentDirectory, line.substring(starts[8], ends[8]), lSize, new java.sql.Date(lastAccessedDate.getTime()), rights, owner);
                                    objectsQueue.enqueue(ds);
                                }
                            }
                        }
                    }
                    line = output.readLine();
                }
                // Leaves the outer loop once the listing has no more lines.
                if (line == null) break;
            }
            output.close();
            inputStream.close();
        } catch (IOException ioe) {
            log.err("DedicatedSpaceReport.run(): ", ioe);
            // A read error ends the report with the stop flag cleared, so isRunning() reads false
            // afterwards.
            forceRunning(false);
            try {
                output.close();
                inputStream.close();
            } catch (Exception e) {
            }
            if (fileName != null) {
                fileName.delete();
            }
            return;
        }
        // Normal end: the listing is closed and its temporary file removed before the stop flag is
        // cleared.
        if (fileName != null) {
            fileName.delete();
        }

        forceRunning(false);
    }

    public void setIgnoredFiles(Hashtable newIgnoredFiles) {
        ignoredFiles = newIgnoredFiles;
    }

    public void setObjectsQueue(ObjectsQueue newObjectsQueue) {
        objectsQueue = newObjectsQueue;
    }

    /**
     * Throwing here makes the constructor fail for a missing path or one that is not a directory.
     */
    private void setStartDirectory(String newStartDirectory) throws IOException {
        if (new File(newStartDirectory).isDirectory() == false)
            throw new IOException("The directory " + newStartDirectory + " does not exists.");
        StartDirectory = newStartDirectory;
    }
}
