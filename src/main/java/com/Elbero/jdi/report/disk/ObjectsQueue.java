/*
 * Holds report records in an unbounded LinkedBlockingQueue and tracks the producer threads that
 * fill it. The consumer uses activeThreads() together with isEmpty() to decide when no more
 * records can arrive.
 */
package com.Elbero.jdi.report.disk;

import com.Elbero.util.sql.Persistent;

import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * This class is used to generate a BLOCKING queue.
 * Other object must provide reports.
 */

public class ObjectsQueue {

    public Vector vectorOfThreads;
    private BlockingQueue <Persistent> queue;

    public ObjectsQueue() {
        Vector v = new Vector();
        setVectorOfThreads(v);
        queue = new LinkedBlockingQueue<Persistent>();
    }

    /**
     * Counts registered threads that are alive at this moment. A thread that is registered but not
     * yet started, or has finished, is not counted.
     */
    public int activeThreads() {
        int noOfAliveThreads = 0;

        Vector v = getVectorOfThreads();
        if (v == null) return 0;

        for (Enumeration e = v.elements() ; e.hasMoreElements() ;) {
            if (((Thread)e.nextElement()).isAlive() == true) noOfAliveThreads++;
        }

        return noOfAliveThreads;
    }

    public synchronized void addThread(Thread thread) {
        Vector v = getVectorOfThreads();
        v.addElement(thread);
    }

    public Vector getVectorOfThreads() {
        return vectorOfThreads;
    }

    public void setVectorOfThreads(Vector newVectorOfThreads) {
        vectorOfThreads = newVectorOfThreads;
    }

    public void enqueue (Persistent object) {
        queue.add(object);
    }

    public boolean isEmpty() {
        if (queue == null) return true;
        return queue.isEmpty();
    }

    /**
     * Returns null if nothing arrives within 10 seconds, rather than blocking forever.
     */
    public Persistent dequeue() throws InterruptedException {
        return queue.poll(10, TimeUnit.SECONDS);
    }
}
