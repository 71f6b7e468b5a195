/*
 * Accepts regular files whose name ends with the extension (".sql" by default) and whose last
 * change is more than maximumAge milliseconds ago. ReportCleaner uses it to choose which report
 * files to delete.
 */
package com.Elbero.jdi.report;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

/**
 * Description:  Identifies old files with the given extension. The maximum age
 *               is given in milliseconds.
 */

public class OldReportFileFilter implements FileFilter {

	/**
	 * The value -1 turns the filter off. Any other negative value makes now - maximumAge a future
	 * time, so every matching file passes.
	 */
	private long maximumAge = -1;
	private String extension = ".sql";

	public OldReportFileFilter() {
	}

	public OldReportFileFilter(long maximumAge) {
		this(".sql", maximumAge);
	}

	public OldReportFileFilter(String extension, long maximumAge) {
		setMaximumAge(maximumAge);
		setExtension(extension);
	}

	@Override
	public boolean accept(File pathname) {

		// no maximum age set: nothing is accepted
		if(getMaximumAge() == -1) return false;

		if (pathname.isFile() && pathname.getName().endsWith(getExtension())) {
			long now = new Date().getTime();
			// Example: maximumAge 86400000 (one day) accepts a file changed two days ago. A
			// maximumAge of 0 accepts any file changed before now.
			if(pathname.lastModified() < now - getMaximumAge()) return true;
		}
		return false;
	}

	protected String getExtension() {
		return extension;
	}

	protected long getMaximumAge() {
		return maximumAge;
	}

	protected void setExtension(String newExtension) {
		extension = newExtension;
	}

	protected void setMaximumAge(long newMaximumAge) {
		maximumAge = newMaximumAge;
	}
}
