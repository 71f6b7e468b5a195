// Stand-in for the Windows service wrapper's event manager (com.kcmultimedia.jvmi2).
package com.kcmultimedia.jvmi2;

import java.util.Vector;

import sun.misc.Signal;
import sun.misc.SignalHandler;

/**
 * Plays the service manager on this machine: SIGTERM (kill PID) hands every listener the service
 * stop (event 1), SIGINT (Ctrl-C) the system shutdown (event 2). When the listeners have returned,
 * the JVM ends as it would on that signal.
 */
public class SCMEventManager {

	public static final int STOP = 1;

	public static final int SHUTDOWN = 2;

	private static SCMEventManager instance = null;

	private Vector listeners = new Vector();

	public static synchronized SCMEventManager getInstance() {
		if (instance == null) {
			instance = new SCMEventManager();
			instance.onSignal("TERM", STOP);
			instance.onSignal("INT", SHUTDOWN);
		}
		return instance;
	}

	public void addSCMEventListener(SCMEventListener listener) {
		listeners.addElement(listener);
	}

	/**
	 * Hands the event to every listener, in the order they were added.
	 */
	public void sendEvent(int id) {
		Vector copy = (Vector) listeners.clone();
		for (int i = 0; i < copy.size(); i++)
			((SCMEventListener) copy.elementAt(i)).handleSCMEvent(new SCMEvent(id));
	}

	private void onSignal(String name, final int id) {
		Signal.handle(new Signal(name), new SignalHandler() {
			public void handle(final Signal sig) {
				// The signal's own thread is a daemon: the JVM could end under the listeners.
				Thread t = new Thread("SCM event " + id) {
					public void run() {
						sendEvent(id);
						System.exit(128 + sig.getNumber());
					}
				};
				t.setDaemon(false);
				t.start();
			}
		});
	}
}
