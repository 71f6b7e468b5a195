/*
 * Adapts LogFilenameFilter's name test to a FileFilter so that File.listFiles can pick out console
 * log files directly.
 */
package com.Elbero.jdi.consolelog;

import com.Elbero.jdi.server.LogFilenameFilter;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the console log files of a partition: the regular files that LogFilenameFilter names
 * (notes.log, notes.logYYYYMMDD.HHmmss, ...).
 */
public class ConsoleLogFileFilter extends LogFilenameFilter implements FileFilter {

	public ConsoleLogFileFilter() {
		super();
	}

	public boolean accept(File f) {
		// Directories with a log-like name are rejected by isFile first.
		return f.isFile() && accept(f.getParentFile(), f.getName());
	}
}
