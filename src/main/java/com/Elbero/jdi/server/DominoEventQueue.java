/*
 * Runs as a low-priority daemon thread that checks a Vector of pending events every 100 ms. It
 * hands each event, oldest first, to every registered listener. Producers call dispatchEvent,
 * which only appends, so listeners are called on this thread and not the producer's. The methods
 * that touch either Vector are synchronized on the queue, so adding listeners or events waits
 * while a batch is being delivered. shutdown clears the running flag, and the loop ends at its
 * next check.
 */
package com.Elbero.jdi.server;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Event queue. The events inserted into this queue are periodically dispatched
 * to all the registered listeners.
 */

public class DominoEventQueue extends Thread {
    private Vector listeners = new Vector();
    private Vector queue = new Vector();
    private boolean running = false;

    /** Default constructor.
     */

    public DominoEventQueue() {
        // As a daemon, this thread does not keep the JVM alive, so events still queued at exit are
        // not delivered.
        setDaemon(true);
        setPriority(Thread.MIN_PRIORITY);
        setName("DominoEventQueue");
    }

    /** Adds a new event listener to the queue.
     * 
     * @param el
     */

    public synchronized void addEventListener(DominoEventListener el) {
        listeners.addElement(el);
    }

    /** Dispatch all the events.
     */

    private synchronized void dispatchAll() {
        // Listeners run while the queue's lock is held. If a listener calls dispatchEvent on this
        // thread, the reentrant lock lets it append, and the new event is delivered in this same
        // pass. Other threads calling dispatchEvent or addEventListener block until the batch
        // ends.
        while (!queue.isEmpty()) {
            Enumeration _listeners = listeners.elements();
            DominoEvent event = (DominoEvent) queue.firstElement();
            // Null events are skipped but still removed, and null listeners are skipped.
            if (event != null) {
                while (_listeners.hasMoreElements()) {
                    DominoEventListener del = (DominoEventListener) _listeners.nextElement();
                    if (del != null) {
                        del.handleDominoEvent(event);
                    }
                }
            }
            // The head is removed only after every listener has run. An exception from a listener
            // is not caught in run, so it leaves the event at the head and ends the loop.
            queue.removeElementAt(0);
        }
    }

    /** Queues an event to be dispatched to all the listeners.
     * 
     * @param event
     */

    public synchronized void dispatchEvent(DominoEvent event) {
        queue.addElement(event);
    }

    /** Checks if the queue thread is active.
     * 
     * @return TRUE: the queue loop is active.
     */

    public boolean isRunning() {
        return running;
    }

    /** Removes an event listener from the queue.
     * 
     * @param el
     */

    public synchronized void removeEventListener(DominoEventListener el) {
        listeners.removeElement(el);
    }

    /** Dispatches the events every 100 milliseconds until the shutdown is called.
     */

    @Override
    public void run() {
        // shutdown only has an effect once run has set the flag here, because this line would undo
        // an earlier false.
        setRunning(true);
        // An interrupt only cuts the sleep short; the loop keeps going until running is false.
        while (isRunning()) {
            try {
                dispatchAll();
                sleep(10 * 10);
            } catch (InterruptedException e) {
            }
        }
    }

    /** Sets the queue thread in long loop.
     * 
     * @param newRunning
     */

    public void setRunning(boolean newRunning) {
        running = newRunning;
    }

    /** Stops the queue thread.
     */

    public void shutdown(int signal) {
        // The signal argument is ignored. The loop stops after finishing its current dispatch and
        // sleep, and events still queued then are not delivered.
        setRunning(false);
    }
}
