/*
 * Drains an input stream into a Vector of lines on its own daemon thread. The caller starts the
 * thread and reads getStrings after it ends, for example after join.
 */
package com.Elbero.jdi.ipconfig;

import com.Elbero.util.log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Reads a stream line by line on its own thread until end of stream, so that a child process
 * never blocks on a full pipe. getStrings() gives the lines once the thread has ended.
 */
public class StreamParser extends Thread {
    private InputStream stream = null;
    private Vector strings = new Vector();

    public StreamParser(InputStream stream) {
        super();
        this.stream = stream;
        // A daemon thread, so a stream that never ends does not keep the JVM alive.
        setDaemon(true);
    }

    public void run() {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            String line = br.readLine();
            while (line != null) {
                strings.addElement(line);
                line = br.readLine();
            }
        } catch (IOException e) {
            // On a read error the lines read so far stay in the Vector, and the thread ends.
            log.err("StreamParser.run(): IOException while reading the stream: " + e.getMessage());
        }
    }

    /**
     * @return the lines read so far, as Strings
     */
    public Vector getStrings() {
        return strings;
    }
}
