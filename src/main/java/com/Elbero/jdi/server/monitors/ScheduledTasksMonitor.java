package com.Elbero.jdi.server.monitors;

import com.Elbero.jdi.server.DominoConfig;
import com.Elbero.jdi.server.DominoEvent;
import com.Elbero.jdi.server.DominoEventListener;
import com.Elbero.jdi.server.DominoEventQueue;
import com.Elbero.util.CronTab;
import com.Elbero.util.log;

import java.util.Date;

/**
 * Low-priority daemon thread that sends event 12 through its queue each time the autorestart
 * CronTab schedule comes due.
 */
public class ScheduledTasksMonitor extends Thread {
	public static final long MAX_SLEEP_TIME = 30000; // ms

	private DominoConfig dominoConfig = null;
	private boolean running = true;
	
	private DominoEventQueue eq;

public ScheduledTasksMonitor(DominoConfig dominoConfig) {
	super();
	
	setDominoConfig(dominoConfig);
	setDaemon(true);
	setPriority(Thread.MIN_PRIORITY);
//this queue is used to passe events to all the listeners from a separate thread
	eq = new DominoEventQueue();
}
	/**
	 * This method adds an event listener to the event queue of this Monitor.
	 *
	 * @param object the <code>DominoEventListener</code> to receive events.
	 */
	public void addEventListener(DominoEventListener object) {
		log.dbg("ScheduledMessagesMonitor: Adding event listener: "+object.toString());
		eq.addEventListener(object);
	}
	public DominoConfig getDominoConfig() {
		return dominoConfig;
	}
	
	public boolean isRunning() {
		return running;
	}
	
	/**
	 * This method notifies all of the event listeners by sending them
	 * an event.
	 *
	 * @param event the <code>DominoEvent</code> to send.
	 */
	public void notifyAll(DominoEvent event) {
		// Hands the event to the queue and returns. This overloads Object.notifyAll() and does not
		// replace it.
		eq.dispatchEvent(event);
		log.dbg("ScheduledTasksMonitor: Event dispatched.");
	}
	
public void run() {
	try {
		String schedulestr = com.Elbero.util.PropsWrapper.getString(dominoConfig.getMonitoringProps(), "monitors.schedules.autorestart");
		// Without monitors.schedules.autorestart the thread ends at once, and eq is neither
		// started nor shut down.
		if (schedulestr == null) return;
		CronTab restartSchedule = CronTab.parseString(schedulestr);

		eq.start();

		log.dbg("ScheduledTasksMonitor.run(): "+this.hashCode()+" Scheduled tasks started for domino server: "+dominoConfig.getId());

		// nextrun is computed only after this first sleep, so the first due time is taken 30 s
		// after start.
		sleep(MAX_SLEEP_TIME);
		long nextrun = restartSchedule.getNextRunTime().getTime();
		while (isRunning()) {
				try {
					long now = (new Date()).getTime();
					// Due times are checked every MAX_SLEEP_TIME. A time falling 10 s after one
					// check fires on the next check, 20 s late.
					if ( now > nextrun ) {
						log.msg("ScheduledTasksMonitor.run(): "+this.hashCode()+" Autorestarting domino server "+dominoConfig.getId());

						notifyAll(new DominoEvent(this, 12));
						// The next time is taken after dispatch. If it is already past, it is
						// logged, and the next pass fires again.
						nextrun = restartSchedule.getNextRunTime().getTime();
						if (now > nextrun) {
							log.msg("ScheduledTasksMonitor.run(): "+this.hashCode()+" next restart time is in the past.");
						}
					}
					sleep(MAX_SLEEP_TIME);
				} catch(InterruptedException e) { }
		}
		if (eq != null) eq.shutdown(0);
	}
	catch (Exception e) {
		// Any exception, including a schedule parseString rejects, ends the thread. eq.shutdown is
		// called here even when eq.start was never reached.
		if (eq != null) eq.shutdown(0);
		log.err("ScheduledTasksMonitor.run(): "+this.hashCode()+" UNEXPECTED Exception: ", e);
	}
	log.dbg("ScheduledTasksMonitor.run(): "+this.hashCode()+" Stopped.");
}
	/**
	 * Sets the dominoConfig
	 * @param newDominoConfig The dominoConfig to set
	 */
	public void setDominoConfig(DominoConfig newDominoConfig) {
		dominoConfig = newDominoConfig;
	}
	/**
	 * Sets the running.
	 * @param newRunning The running to set
	 */
	public void setRunning(boolean newRunning) {
		this.running = newRunning;
	}
	
	/**
	 * Stops the monitor and waits up to 30 seconds to join the thread.
	 */
	public void shutdown(int signal) {
		setRunning(false);
		this.interrupt(); // wake up to shutdown quickly
		try {this.join(30000);} catch (InterruptedException e) {}

	}
}
