/*
 * Scheduled job that writes a swap-space report for the Unix host known to the DominoManager. On
 * each run a new "SwSR" file is created in the configured reports directory and DiskReportsWrapper
 * fills it. Without a manager nothing is done on that run.
 */
package com.Elbero.jdi.report;

import com.Elbero.jdi.report.disk.DiskReportsWrapper;
import com.Elbero.jdi.server.DominoManager;
import com.Elbero.util.Props;
import com.Elbero.util.log;

import java.io.File;

public class SwapSpaceReportMonitor extends ReportMonitor {

    ///////////////////////////////////////////
    ///// CONSTANCES
    ///////////////////////////////////////////

	public static final String FILE_PREFIX = "SwSR";

	
    ///////////////////////////////////////////
    ///// FIELDS
    ///////////////////////////////////////////

    private DominoManager dominoManager = null;


    ///////////////////////////////////////////
    ///// CONSTRUCTORS
    ///////////////////////////////////////////

    public SwapSpaceReportMonitor()
    {
    }


    /**
     * A monitor built without a manager skips every job until setDominoManager supplies one.
     */
    public SwapSpaceReportMonitor(DominoManager dominoManager)
    {
        setDominoManager(dominoManager);
    }


    public SwapSpaceReportMonitor(DominoManager dominoManager, int period)
    {
        setDominoManager(dominoManager);
        setPeriod(period);
    }


    /**
     * With wait = 30000 and period = 60000, the first report comes about 30 s after start() and
     * then one about every 60 s plus the job's own time.
     */
    public SwapSpaceReportMonitor(DominoManager dominoManager, int period, int wait)
    {
        setDominoManager(dominoManager);
        setPeriod(period);
        setWait(wait);
    }


    ///////////////////////////////////////////
    ///// METHODS
    ///////////////////////////////////////////

    public DominoManager getDominoManager ()
    {
        return dominoManager;
    }


    public void job()
    {
        // This null check guards against a missing manager; without a manager the run is a no-op.
        if (getDominoManager() != null)
        {
            try
            {
                /* Generate report file */
                File temp = File.createTempFile(FILE_PREFIX, Props.getString("reports.suffix"), new File(Props.getString("reports.dir")));

                /* Wrap it and instance it now to rcv swap space */
                DiskReportsWrapper jr = new DiskReportsWrapper(temp.getPath());
                // Any failure here is logged without details, and the created report file is left
                // as it is.
                jr.calculateSwapSpace(dominoManager.getUnixhost_unid());

                /* We did it .. */
                log.msg("SwapSpaceReportMonitor.job(): Swap space report generated succesfully.");
            }
            catch (Exception e)
            {
                /* We have an error.. */
                log.err("SwapSpaceReportMonitor.job(): " +
                        "Failed generating report due to unexpected Exception");
            }
        }
    }


    /**
     * Takes effect from the next scheduled job.
     */
    public void setDominoManager (DominoManager newDominoManager)
    {
        dominoManager = newDominoManager;
    }

}
