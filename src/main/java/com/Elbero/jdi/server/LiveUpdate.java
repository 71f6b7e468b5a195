/*
 * A non-daemon thread that restarts the program in place. run() first shuts the source down with
 * signal 1, then builds a new Jedi from the same arguments and passes it the existing domino table
 * through go(). The domino table is thus carried over to the new instance. As a non-daemon thread,
 * it does not let the JVM exit while it is running.
 */
package com.Elbero.jdi.server;

import com.Elbero.shutdown.Shutdownable;

import java.util.Hashtable;

public class LiveUpdate extends Thread {
	
	private Hashtable dominos=null;
	private String[] args=null;
	private Shutdownable source = null;

	public LiveUpdate(String args[], Hashtable dominos, 
		Shutdownable source) {
		super();
		setArgs(args);
		setDominos(dominos);
		setName("LiveUpdate");
		setSource(source);
		setDaemon(false);
	}

	
	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable {
		super.finalize();
	}

	public String[] getArgs() {
		return args;
	}

	public Hashtable getDominos() {
		return dominos;
	}

	public Shutdownable getSource() {
		return source;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		getSource().shutdown(1);
		Jedi jedi = new Jedi(getArgs());
		jedi.setName("Jedi Main Thread");
		jedi.setPriority(Thread.MIN_PRIORITY);
		jedi.go(getDominos());
	}

	public void setArgs(String[] newArgs) {
		args = newArgs;
	}

	public void setDominos(Hashtable newDominos) {
		dominos = newDominos;
	}

	public void setSource(Shutdownable newSource) {
		source = newSource;
	}

}
