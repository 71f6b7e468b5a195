/*
 * Controls Windows services by name through a Win32PKDll instance, acting as a ProcessKiller.
 * exists and list report whether a configured service is running. kill and stopService repeat
 * their requests and poll once per second for up to 60 seconds. startService refuses a service
 * that is already running. Every name-based entry point first checks that the service is
 * configured, and if it is not, logs an error and returns false; the pid and Process forms of kill
 * always return false.
 */
package com.Elbero.jdi.system;

public class WindowsServiceKiller implements com.Elbero.jdi.system.ProcessKiller {

   private Win32PKDll w32pk = new Win32PKDll();

   /**
    * The uid argument is ignored, so the result depends only on whether the named service is
    * configured and running according to w32pk.
    */
   public boolean exists(String uid, String processname) throws java.io.IOException {
	if (!w32pk.isConfiguredService(processname)) {
	   com.Elbero.util.log.err("WindowsServiceKiller(): Service " + processname + " not configured!");
	   return false;
	}
	return w32pk.isRunningService(processname);
   }

   public boolean kill(int pid) throws java.io.IOException {
	return false;
   }

   public boolean kill(java.lang.Process process) {
	return false;
   }

   public boolean kill(String uid, String processname) throws java.io.IOException {
	if (!w32pk.isConfiguredService(processname)) {
	   com.Elbero.util.log.err("WindowsServiceKiller(): Service " + processname + " not configured!");
	   return false;
	}
	w32pk.killService(processname);
	// Each pass re-checks exists, waits one second and sends the kill again, so the wait lasts at
	// most about 60 seconds; an IOException from exists ends it early.
	for(int i = 0; (i < 60) && exists(uid, processname); i++) {
	   try {
		Thread.sleep(1000);
	   } catch (InterruptedException ie) {
	   }
	   // keep killing as long as we see it alive
	   w32pk.killService(processname);
	}
	try {
	   // win.srvstop.delay is in seconds, so a value of 5 gives a 5000 ms pause. True is returned
	   // whether or not the service is still running after the loop.
	   Thread.sleep(com.Elbero.util.Props.getInt("win.srvstop.delay") * 1000);
	} catch (InterruptedException ie) {
	}
	return true;
   }

   public java.util.Vector list(String uid, String processname) throws java.io.IOException {
	// The empty Vector only signals that the service is running; null means it is not.
	if (exists(uid, processname)) {
	   return new java.util.Vector();
	}
	return null;
   }

   public boolean startService(String servicename) throws java.io.IOException {
	if (!w32pk.isConfiguredService(servicename)) {
	   com.Elbero.util.log.err("WindowsServiceKiller(): Service " + servicename + " not configured!");
	   return false;
	}
	if (exists(null, servicename)) {
	   com.Elbero.util.log.err("WindowsServiceKiller(): Service " + servicename + " already running.");
	   return false;
	}
	return w32pk.startService(servicename);
   }

   public boolean stopService(String servicename) throws java.io.IOException {
	if (!w32pk.isConfiguredService(servicename)) {
	   com.Elbero.util.log.err("WindowsServiceKiller(): Service " + servicename + " not configured!");
	   return false;
	}
	boolean ret = w32pk.stopService(servicename);
	if (!ret) return false;
	// wait up to 60 seconds to see if the service really stopped;
	// if it didn't stop by then, give up without killing.
	for(int i = 0; i < 60; i++) {
	   try {
		Thread.sleep(1000);
	   } catch (InterruptedException ie) {
	   }
	   if (!exists(null, servicename)) {
		try {
		   // This point is reached only once the service is seen stopped. The settle delay runs
		   // here, and the kill that follows adds its own polling and the same delay again.
		   Thread.sleep(com.Elbero.util.Props.getInt("win.srvstop.delay") * 1000);
		} catch (InterruptedException ie) {
		}
		// then kill whatever is left of it
		kill(null, servicename);
		return true;
	   }
	}
	return false;
   }
}
