/*
 * Scheduled job that produces a shared-space report for one partition. On each run it creates a
 * uniquely named file in the configured reports directory and has DiskReportsWrapper fill it for
 * the partition's shared directory and the "banned" folder under the notes data path. The
 * configuration comes from the DominoController on the first run and is cached for later runs.
 */
package com.Elbero.jdi.report;

import com.Elbero.jdi.report.disk.DiskReportsWrapper;
import com.Elbero.jdi.server.DominoConfig;
import com.Elbero.jdi.server.DominoController;
import com.Elbero.util.Props;
import com.Elbero.util.log;

import java.io.File;

public class SharedSpaceReportMonitor extends ReportMonitor {

    ///////////////////////////////////////////
    ///// CONSTANCES
    ///////////////////////////////////////////

	public static final String FILE_PREFIX = "SSR";

	
    ///////////////////////////////////////////
    ///// FIELDS
    ///////////////////////////////////////////

    private DominoController dominoController = null;

    /**
     * Cache filled from the controller on first use; setting it to null makes the next job fetch
     * it again.
     */
    private DominoConfig dominoConfig = null;


    ///////////////////////////////////////////
    ///// CONSTRUCTORS
    ///////////////////////////////////////////

    public SharedSpaceReportMonitor()
    {
    }


    /**
     * The no-argument constructor leaves the controller null, so setDominoController must be
     * called before the first job, or that job throws when it fetches the config.
     */
    public SharedSpaceReportMonitor(DominoController controller)
    {
        setDominoController(controller);
    }

    
    public SharedSpaceReportMonitor(DominoController controller, int period)
    {
        setDominoController(controller);
        // Period and wait are in milliseconds and must be set before start() to be used for
        // scheduling.
        setPeriod(period);
    }


    public SharedSpaceReportMonitor(DominoController controller, int period, int wait)
    {
        setDominoController(controller);
        setPeriod(period);
        setWait(wait);
    }


    ///////////////////////////////////////////
    ///// METHODS
    ///////////////////////////////////////////

    public DominoConfig getDominoConfig ()
    {
        return dominoConfig;
    }


    public DominoController getDominoController ()
    {
        return dominoController;
    }


    /**
     * Errors from fetching the config happen before the try and propagate to ReportMonitor.run,
     * which logs them and keeps the schedule. Errors inside the try are logged here and the job
     * ends normally.
     */
    public void job()
    {
        /* Get config from controller once and keep it cached */
        if (getDominoConfig() == null)
        {
            // If the controller returns null, the cache stays empty and the fetch is repeated on
            // every run.
            setDominoConfig(dominoController.getDominoConfig());
        }

        // File.createTempFile adds a unique part between the "SSR" prefix and the configured
        // suffix, so runs never overwrite each other's files.
        try
        {
            /* Determine partition UNID */
            long partition_unid = getDominoConfig().getPartitionUNID();
            
            /* Generate report file */
            File temp = File.createTempFile(FILE_PREFIX, Props.getString("reports.suffix"), new File(Props.getString("reports.dir")));

            /* Wrap it and instance it now to rcv shared space */
            DiskReportsWrapper jr = new DiskReportsWrapper(temp.getPath());
            
            // The exclusion path is built by appending "/banned" to the notes data path from the
            // cached config.
            jr.calculateSharedSpace(partition_unid, getDominoConfig().getSharedDirectory(), getDominoConfig().getNotesdataPath()+ "/banned");

            /* We did it .. */
            log.msg("SharedSpaceReportMonitor.job(): Shared space report generated succesfully: " + getDominoConfig());
        }
        catch (Exception e)
        {
            /* We have an error.. */
            log.err("SharedSpaceReportMonitor.job(): " +
                    "Failed generating report due to unexpected Exception: " + getDominoConfig());
        }
    }
    

    public void setDominoConfig (DominoConfig newDominoConfig)
    {
        dominoConfig = newDominoConfig;
    }


    public void setDominoController (DominoController newDominoController)
    {
        dominoController = newDominoController;
    }

}
