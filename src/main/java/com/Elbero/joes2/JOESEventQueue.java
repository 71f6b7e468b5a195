/*
 * Daemon thread that delivers queued JOESEvents to every registered listener in arrival order.
 * dispatchEvent appends an event and interrupts the thread so it wakes early from its 100 ms
 * sleep. run drains the queue until shutdown clears the running flag, and all queue and listener
 * access shares this object's monitor.
 */
package com.Elbero.joes2;

import java.util.Enumeration;
import java.util.Vector;

public class JOESEventQueue extends Thread {

   private Vector listeners = new Vector();
   private Vector queue = new Vector();
   private boolean running = false;

   public JOESEventQueue() {
	setDaemon(true);
	setPriority(MIN_PRIORITY);
	setName("JOESEventQueue");
   }

   public synchronized void addEventListener(JOESEventListener el) {
	listeners.addElement(el);
   }

   private synchronized void dispatchAll() {
	JOESEventListener del;
	JOESEvent event;
	// The monitor is held while listeners run, so other threads block in dispatchEvent or
	// addEventListener until the queue is empty. An event that a listener dispatches itself is
	// delivered in this same loop.
	while (!queue.isEmpty()) {
	   // a fresh enumeration of the listeners is needed for every event,
	   // since an enumeration can only be walked once
	   Enumeration listeners = this.listeners.elements();
	   event = (JOESEvent) queue.firstElement();
	   if (event != null) {
		while (listeners.hasMoreElements()) {
		   del = (JOESEventListener) listeners.nextElement();
		   if (del != null) {
			del.handleJOESEvent(event);
		   }
		}
	   }

	   // An event is removed only after all listeners have seen it; a null entry is skipped and
	   // dropped.
	   queue.removeElementAt(0);
	}
   }

   public synchronized void dispatchEvent(JOESEvent event) {
	queue.addElement(event);
	interrupt();
   }

   public boolean isRunning() {
	return running;
   }

   public synchronized void removeEventListener(JOESEventListener el) {
	listeners.removeElement(el);
   }

   public void run() {
	setRunning(true);
	while (isRunning()) {
	   try {
		dispatchAll();
		Thread.sleep(100);
	   } catch (InterruptedException ie) {
	   }
	}
   }

   public void setRunning(boolean newRunning) {
	running = newRunning;
   }

   public void shutdown(int signal) {
	setRunning(false);
	interrupt();
   }

}
