package com.Elbero.jdi.server.monitors;

import com.Elbero.jdi.server.DominoController;
import com.Elbero.jdi.server.DominoEvent;
import com.Elbero.jdi.server.DominoEventListener;
import com.Elbero.jdi.server.DominoEventQueue;
import com.Elbero.util.log;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Low-priority daemon thread that hourly lists running tasks through the console and reports those
 * not named in the notes.ini ServerTasks value. It can also tell them to quit.
 */
public class ServerTasksMonitor extends Thread {
	public static long MAX_SLEEP_TIME = 3600000; // ms
	private boolean running = true;
	
	private DominoEventQueue eq;
	private DominoController dominoController;

public ServerTasksMonitor(DominoController controller) {
	super();
	
	setDominoController(controller);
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
		log.dbg("ServerMessagesMonitor: Adding event listener: "+object.toString());
		eq.addEventListener(object);
	}
	
	public DominoController getDominoController() {
		return dominoController;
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
		eq.dispatchEvent(event);
		log.dbg("ServerTasksMonitor: Event dispatched.");
	}
	
public void run() {
	try {
		// eq is started before ServerTasks is read, so the return below leaves it started.
		eq.start();

		String allowedtasks = dominoController.getDominoConfig().getNotesIniProps().getProperty("ServerTasks");
		if (allowedtasks == null) return;

		StringTokenizer tt = new StringTokenizer(allowedtasks, ",");
		// Allowed tasks are keyed by trimmed, lowercased names; "Router, HTTP" gives keys "router"
		// and "http".
		Properties atasks = new Properties();
		Properties tasklist = new TasksProperties();
		while (tt.hasMoreTokens()) atasks.setProperty(tt.nextToken().trim().toLowerCase(), "true");

		log.dbg("ServerTasksMonitor.run(): "+this.hashCode()+" Server tasks started for domino server: "+dominoController.getDominoConfig().getId());

		// The first check runs only after MAX_SLEEP_TIME, one hour.
		sleep(MAX_SLEEP_TIME);
		while (isRunning()) {
			try {
				// check for allowed server tasks
				String tasks = dominoController.executeConsoleCommand("show statistic server.task", true);
				log.dbg("ServerTasksMonitor.run(): unparsed tasks: " + tasks);
				StringTokenizer st = new StringTokenizer(tasks, "\n");
				String extratasks = null;
				log.dbg("ServerTasksMonitor.run(): "+st.countTokens()+" tasks running on "+dominoController.getDominoConfig().getId());
				while (st.hasMoreTokens()) {
					String token = st.nextToken().trim();
					// The task name is the text between the first '=' and the first ':'; lines
					// lacking either, or with ':' before '=', are skipped.
					int tstart = token.indexOf("=");
					int tstop = token.indexOf(":");
					if (tstart > -1 && tstop > tstart) {
						String task = token.substring(tstart+1, tstop).trim();
						log.dbg("ServerTasksMonitor.run(): task "+task+" is running on "+dominoController.getDominoConfig().getId());
						// The console name is mapped to its short name through tasklist, and that
						// short name is looked up among the allowed tasks. Names tasklist does not
						// know are only logged.
						if (tasklist.getProperty(task) != null) {
							if (atasks.getProperty(tasklist.getProperty(task)) == null) {
								log.msg("ServerTasksMonitor.run(): extra task running: "+tasklist.getProperty(task));
								// Quit is sent only when notes.ini.tasks.limit is true; the task
								// is reported either way.
								if (com.Elbero.util.PropsWrapper.getBoolean(dominoController.getDominoConfig(), "notes.ini.tasks.limit")) {
									log.msg("ServerTasksMonitor.run(): stopping extra task: "+tasklist.getProperty(task));
									dominoController.executeConsoleCommand("tell "+tasklist.getProperty(task)+" quit", false);
								}
								if (extratasks == null) {
									extratasks = task;
								}
								else {
									extratasks += ","+task;
								}
							}
						}
						else {
							log.dbg("ServerTasksMonitor.run(): unknown task: "+task);
						}
					}
				}
				// if extra task(s) running, notify server controller so it can apply actions.
				if (extratasks != null) {
					// One event 14 per pass carries all extra task names, comma-separated.
					notifyAll(new DominoEvent(this, 14, extratasks));
				}
			
				sleep(MAX_SLEEP_TIME);
			} catch(InterruptedException e) { }
		}
		if (eq != null) eq.shutdown(0);
	}
	catch (Exception e) {
		if (eq != null) eq.shutdown(0);
		log.err("ServerTasksMonitor.run(): "+this.hashCode()+" UNEXPECTED Exception: ", e);
	}
	log.dbg("ServerTasksMonitor.run(): "+this.hashCode()+" Stopped.");
}
	/**
	 * Sets the dominoController
	 * @param newDominoController The dominoController to set
	 */
	public void setDominoController(DominoController newDominoController) {
		dominoController = newDominoController;
	}
	/**
	 * Sets the running.
	 * @param newRunning The running to set
	 */
	public void setRunning(boolean newRunning) {
		this.running = newRunning;
	}
	
	public void shutdown(int signal) {
		setRunning(false);
		this.interrupt(); // wake up to shutdown quickly
		try {this.join(30000);} catch (InterruptedException e) {}
	}
}
