/*
 * Accepts any name beginning with "notes.log", so both notes.log and suffixed names such as
 * notes.log.1 pass; detectLogFilename uses it to list candidate console logs.
 */
package com.Elbero.jdi.server;

import java.io.File;
import java.io.FilenameFilter;

public class LogFilenameFilter implements FilenameFilter {

	public LogFilenameFilter() {
		super();
	}
	
	public boolean accept(File dir, String name) {
		
		if(name.startsWith("notes.log")) return true;
		else return false;
		
	}

}
