/*
 * Scheduled job that writes an uptime report for the Unix host given by the DominoManager. Each
 * run creates a fresh "SUTR" file in the configured reports directory and lets DiskReportsWrapper
 * fill it. Runs with no manager set are skipped without any log entry.
 */
package com.Elbero.jdi.report;

import com.Elbero.jdi.report.disk.DiskReportsWrapper;
import com.Elbero.jdi.server.DominoManager;
import com.Elbero.util.Props;
import com.Elbero.util.log;

import java.io.File;

public class SolarisUpTimeReportMonitor extends ReportMonitor {

    ///////////////////////////////////////////
    ///// CONSTANCES
    ///////////////////////////////////////////

	public static final String FILE_PREFIX = "SUTR";

	
    ///////////////////////////////////////////
    ///// FIELDS
    ///////////////////////////////////////////

    private DominoManager dominoManager = null;


    ///////////////////////////////////////////
    ///// CONSTRUCTORS
    ///////////////////////////////////////////

    public SolarisUpTimeReportMonitor()
    {
    }


    /**
     * Without a period the inherited default of 60000 ms is used.
     */
    public SolarisUpTimeReportMonitor(DominoManager dominoManager)
    {
        setDominoManager(dominoManager);
    }


    public SolarisUpTimeReportMonitor(DominoManager dominoManager, int period)
    {
        setDominoManager(dominoManager);
        setPeriod(period);
    }


    /**
     * Period and wait are in milliseconds; a period of 0 keeps the thread from scheduling
     * anything.
     */
    public SolarisUpTimeReportMonitor(DominoManager dominoManager, int period, int wait)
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
        // Skipped entirely while no manager is set.
        if (getDominoManager() != null)
        {
            // Any exception, including one from a missing reports property or directory, is only
            // logged and leaves the schedule unchanged.
            try
            {
                /* Generate report file */
                File temp = File.createTempFile(FILE_PREFIX, Props.getString("reports.suffix"), new File(Props.getString("reports.dir")));

                /* Wrap it and instance it now to rcv uptime */
                DiskReportsWrapper jr = new DiskReportsWrapper(temp.getPath());

                // The report file exists before this call, because createTempFile already created
                // it empty.
                jr.calculateUpTime(getDominoManager().getUnixhost_unid());

                /* We did it .. */
                log.msg("SolarisUpTimeReportMonitor.job(): Uptime report generated succesfully.");
            }
            catch (Exception e)
            {
                /* We have an error.. */
                log.err("SolarisUpTimeReportMonitor.job(): " +
                        "Failed generating report due to unexpected Exception");
            }
        }
    }


    /**
     * The next job picks up the new manager.
     */
    public void setDominoManager (DominoManager newDominoManager)
    {
        dominoManager = newDominoManager;
    }

}
