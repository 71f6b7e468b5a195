/*
 * Implements ProcessKiller on Windows through Win32PKDll: each lookup goes from an executable name
 * to one PID with app2pid, then acts on that PID's process tree; the uid argument is ignored
 * throughout.
 */
package com.Elbero.jdi.system;

import java.io.IOException;
import java.util.Vector;

public class WindowsProcessKiller implements ProcessKiller {

	private Win32PKDll w32pk = new Win32PKDll();

	public boolean exists(String uid, String processname) throws IOException {
		int pid = 0;
		try {
			// An IOException from the lookup is dropped, leaving pid at 0 so the method returns
			// false.
			pid = w32pk.app2pid(processname);
		} catch( IOException e ) {
		}
		if ( pid <= 0 ) return false;
		return true;
	}

	public boolean kill(int pid) throws IOException {
		return w32pk.kill(pid);
	}

	/**
	 * Does nothing to the process and always returns false.
	 */
	public boolean kill(Process process) {
		return false;
	}

	public boolean kill(String uid, String processname) throws IOException {
		int pid = 0;
		try {
			pid = w32pk.app2pid(processname);
		} catch( IOException e ) {
		}
		if ( pid <= 0 ) return false;
		
		// Success means the native tree kill returned at least one element; null or empty gives
		// false.
		int ret[] = w32pk.kill_tree(pid);
		if ( ret == null ) return false;
		if ( ret.length == 0 ) return false;
		return true;
	}

	public Vector list(String uid, String processname) throws IOException {
		int pid = 0;
		try {
			pid = w32pk.app2pid(processname);
		} catch( IOException e ) {
		}
		if ( pid <= 0 ) return null;
		
		// Unlike the Unix list, the vector holds the tree's PIDs as decimal strings rather than ps
		// output lines; a null tree gives a null result.
		int pids[] = w32pk.get_tree(pid);
		Vector ret = null;
		if ( pids != null ) {
			ret = new Vector();
			for ( int i = 0; i < pids.length; i++ ) {
				ret.add( "" + pids[i] );
			}
		}
		return ret;
	}

}
