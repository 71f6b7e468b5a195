package com.Elbero.jdi.report;

import com.Elbero.util.Props;
import com.Elbero.util.log;

import java.io.File;

/**
 *
 * Description:  Deletes old report files from the reports.dir directory. If the
 * reports.maximumage value is set to 0 then no report files will be deleted.
 */

public class ReportCleaner extends ReportMonitor {

	public ReportCleaner() {
	}

	public ReportCleaner(int period) {
		setPeriod(period);
	}

	public ReportCleaner(int period, int wait) {
		setPeriod(period);
		setWait(wait);
	}

	@Override
	public void job() {
        log.msg("ReportsCleaner.job(): Removing old report files.");

        // Days to milliseconds: 2 becomes 172800000. A value of 0 or less disables cleaning.
        long maxFileAge = Props.getLong("reports.maximumage") * 86400000;
        // reports.dir and reports.suffix must both be set, or only an error is logged.
        if(maxFileAge >= 1 && Props.getString("reports.dir") != null && Props.getString("reports.suffix") != null) {
        	OldReportFileFilter filter = new OldReportFileFilter(Props.getString("reports.suffix"), maxFileAge);
			File[] files = new File(Props.getString("reports.dir")).listFiles(filter);
			// the reports directory may not exist
			if(files == null)
				files = new File[0];
			for(int i=0; i < files.length; i++) {
				// The delete result is ignored, so the logged count is files matched, not files
				// deleted.
				files[i].delete();
			}
			log.msg("ReportsCleaner.job(): " + files.length + " old reports were removed from the " + Props.getString("reports.dir") + " directory.");
		}else
			log.err("ReportCleaner.job(): Failed to cleanup report files. Check config file.");
    }
}
