/*
 * Consumes Persistent objects from an ObjectsQueue and writes each as an INSERT line to a file.
 * The report header is taken from the first object taken off the queue. It stops once no
 * registered producer is alive and the queue is empty, writing a footer and an end marker. The
 * resulting file reads "beginreport …", the INSERT lines, "endreport …", then "EndOfQueue".
 */
package com.Elbero.jdi.report.disk;

import com.Elbero.util.log;
import com.Elbero.util.sql.Persistent;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Takes objects from an ObjectsQueue and writes them as SQL insert statements
 * to a queue file, framed by a report header and footer.
 */

public class GenerateQueueFiles extends Thread {

    private ObjectsQueue objectsQueue;
    private String locationOfQueue;
    public BufferedWriter fileQueue = null, bw = null;
    public FileWriter fw = null;

    /**
     * Last line of a completed file. It is not written when the loop stops on an error.
     */
    public String END_OF_QUEUE_MESSAGE = "EndOfQueue\n";
    private boolean running;
    public java.sql.Timestamp now;
    /**
     * Stays null until an object of a known type is seen, and then no footer is written either.
     */
    public String header = null;

    public GenerateQueueFiles(ObjectsQueue whereToReadFrom, String whereToWriteTo) {
        setObjectsQueue(whereToReadFrom);
        setLocationOfQueue(whereToWriteTo);

        try {
            // FileWriter without append truncates any existing file at this path. If opening
            // fails, bw stays null and the failure is only logged.
            fw = new FileWriter(whereToWriteTo);
            bw = new BufferedWriter(fw);
        } catch (IOException ioe) {
            log.err("GenerateQueueFiles.GenerateQueueFiles(): Could not create queue on disk.");
            log.err("GenerateQueueFiles.GenerateQueueFiles(): Reason: " + ioe.getMessage());
        }

        if (bw == null) {
            log.err("GenerateQueueFiles.GenerateQueueFiles(): Could not create queue on disk. bw is null.");
        }
        now = new java.sql.Timestamp(new java.util.Date().getTime());
        setName("GenerateQueueFiles");
    }

    /**
     * Builds "PART <prefix> <partition> <timestamp>" for partition-based types and "HOST <prefix>
     * <host> <timestamp>" for host-based ones. Of the five types checked, the matching one sets
     * the header, and an unknown type leaves it as it was.
     */
    public void computeHeader(Object object) {
        String FILE_PREFIX;

        if (object instanceof SharedSpace) {
            FILE_PREFIX = new String("SSR");
            header = "PART " + FILE_PREFIX + " " + ((SharedSpace) object).PARTITION_UNID + " " + ((SharedSpace) object).CAPTURE_TIMESTAMP;
        }

        if (object instanceof DedicatedSpace) {
            FILE_PREFIX = new String("DSR");
            header = "PART " + FILE_PREFIX + " " + ((DedicatedSpace) object).PARTITION_UNID + " " + ((DedicatedSpace) object).CAPTURE_TIMESTAMP;
        }

        if (object instanceof SwapSpace) {
            FILE_PREFIX = new String("SwSR");
            header = "HOST " + FILE_PREFIX + " " + ((SwapSpace) object).getUNIXHOST_UNID() + " " + ((SwapSpace) object).getCAPTURE_TIMESTAMP();
        }

        if (object instanceof SolarisDiskFree) {
            FILE_PREFIX = new String("SDFR");
            header = "HOST " + FILE_PREFIX + " " + ((SolarisDiskFree) object).getUNIXHOST_UNID() + " " + ((SolarisDiskFree) object).getCAPTURE_TIMESTAMP();
        }

        if (object instanceof SolarisUpTime) {
            FILE_PREFIX = new String("SUTR");
            header = "HOST " + FILE_PREFIX + " " + ((SolarisUpTime) object).getUNIXHOST_UNID() + " " + ((SolarisUpTime) object).getCAPTURE_TIMESTAMP();
        }
    }

    public void forceRunning(boolean desiredState) {
        running = desiredState;
    }

    public String getLocationOfQueue() {
        return locationOfQueue;
    }

    public ObjectsQueue getObjectsQueue() {
        return objectsQueue;
    }

    public boolean isRunning() {
        return running;
    }

    public void run() {
        Persistent object;
        int contor = 0;
        boolean empty_yet = true;

        forceRunning(true);
        while (isRunning()) {
            // Finishing needs both conditions: a producer that is still alive may add more, and a
            // queue that is not empty still has records.
            if ((objectsQueue.activeThreads() == 0) && (objectsQueue.isEmpty())) {
                try {
                    if (header != null) writeFooter();
                    bw.write(END_OF_QUEUE_MESSAGE);
                } catch (IOException ioe) {
                    log.err("GenerateQueueFiles.run(): Could not sync queue to harddisk.");
                    log.err("GenerateQueueFiles.run(): Reason: " + ioe.getMessage());
                }
                break;
            } else {
                if (objectsQueue.isEmpty()) {
                    // Busy-waits by yielding while producers are alive but nothing has been queued
                    // yet.
                    Thread.currentThread().yield();
                } else {
                    try {
                        // Waits up to 10 seconds and may return null, which matches none of the
                        // type checks below.
                        object = objectsQueue.dequeue();
                        // Only the first object dequeued sets the header, so a queue holding
                        // several report types is framed by the first one's header.
                        if (empty_yet == true) {
                            computeHeader(object);
                            if (header != null) {
                                writeHeader();
                            }
                            empty_yet = false;
                        }
                        if (object instanceof SharedSpace) {
                            bw.write("INSERT INTO JEDI.SHARED_SPACE " + object.getSQLQuery());
                        }
                        if (object instanceof DedicatedSpace) {
                            bw.write("INSERT INTO JEDI.DEDICATED_SPACE " + object.getSQLQuery());
                        }
                        if (object instanceof SwapSpace) {
                            bw.write("INSERT INTO JEDI.SOLARIS_SWAP " + object.getSQLQuery());
                        }
                        if (object instanceof SolarisDiskFree) {
                            bw.write("INSERT INTO JEDI.SOLARIS_DISKFREE " + object.getSQLQuery());
                        }
                        if (object instanceof SolarisUpTime) {
                            bw.write("INSERT INTO JEDI.SOLARIS_UPTIME " + object.getSQLQuery());
                        }
                        // Flushing after every record keeps the file current with what has been
                        // dequeued.
                        bw.newLine();
                        bw.flush();
                    } catch (InterruptedException ie) {
                        log.err("GenerateQueueFiles.run(): ", ie);
                        // An error ends the loop without the footer or end marker, which lets a
                        // reader tell the file is incomplete.
                        forceRunning(false);
                    } catch (IOException ioe) {
                        log.err("GenerateQueueFiles.run(): ", ioe);
                        forceRunning(false);
                    }
                }
            }
        }
        try {
            // The writer is closed on every exit from the loop. The null check covers a
            // constructor that failed to open the file.
            if (bw != null) bw.close();
        } catch (IOException ioe) {
            log.err("GenerateQueueFiles.run(): ", ioe);
        }
        forceRunning(false);
    }

    public void setLocationOfQueue(String newLocationOfQueue) {
        locationOfQueue = newLocationOfQueue;
    }

    public void setObjectsQueue(ObjectsQueue newObjectsQueue) {
        objectsQueue = newObjectsQueue;
    }

    /**
     * Repeats the begin header, so a reader can match the two lines.
     */
    public void writeFooter() throws IOException {
        bw.write("endreport " + header);
        bw.newLine();
        bw.flush();
    }

    public void writeHeader() throws IOException {
        bw.write("beginreport " + header);
        bw.newLine();
        bw.flush();
    }
}
