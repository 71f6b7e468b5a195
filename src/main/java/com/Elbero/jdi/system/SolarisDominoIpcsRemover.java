/*
 * Deletes the shared-memory file named by solaris.sharedmem.filename by running rm through su as
 * the given user; the numeric-id variant does nothing and returns false.
 */
package com.Elbero.jdi.system;

import com.Elbero.runtime.NRuntime;
import com.Elbero.util.Props;

import java.io.IOException;

public class SolarisDominoIpcsRemover implements IpcsRemover {

	public boolean ipcrm(int ShmID, String what_from) {
		return false;
	}

	public boolean ipcrm(String uid) {
	   try {
			// The rm command and file name are joined into one array element, so they stay a
			// single argument after -c.
			String ipcrmCommand[] = {
				Props.getString("cmd.su"),
				"-", 
				uid,
				"-c",
				Props.getString("cmd.rm") + " " + Props.getString("solaris.sharedmem.filename")       
			};

	      NRuntime.getRuntime().exec(ipcrmCommand);

		} catch (IOException ioe) {
		
		}
		// Returns false whether or not rm ran, and an IOException from exec is dropped.
		return false;
	}

}
