/*
 * Runs as a watchdog thread that polls a Process every 500 ms and destroys it once more than the
 * timeout in milliseconds has passed since run began. exitValue throws IllegalThreadStateException
 * while the process is still running, which is how the loop tells a live process from a finished
 * one. The loop ends when the process exits, when the process is null, or when any other exception
 * occurs, in which case it also destroys the process.
 */
package com.Elbero.jdi.report.disk;

import com.Elbero.util.log;

import java.util.Date;

public class Timer extends Thread {

public Process pr;
public long timeout;
public Date start;

public Timer( Process process, long milis_timeout) {
	pr = process;
	timeout = milis_timeout;

	setName("Timer");
}
	

public void run() {
		
	start = new Date();
	while(true) {
		try{
			if ( pr == null ) break;
			Date now = new Date();
			
			try{
				pr.exitValue();
				break;  // the process finished, we can finish the thread...
			}catch ( IllegalThreadStateException itse ) { 
			
				// The comparison is strict, so with a 60000 ms timeout the process is destroyed at
				// the first poll after 60 seconds.
				if ((now.getTime() - start.getTime()) >  timeout) { 
					pr.destroy(); 
					return;
				} else this.sleep(500);
			}

		}catch ( Exception e ) { log.err("Timer.run(): Exception occured: "+e ); if ( pr != null ) pr.destroy(); return; }
	}  // while
}  // end-of-run()

} // end-of-class
