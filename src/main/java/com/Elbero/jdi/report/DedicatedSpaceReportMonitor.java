/*
 * Report job that writes a dedicated-space report into a new temporary file under reports.dir
 * through DiskReportsWrapper, using the partition UNID and notes data path from DominoConfig. The
 * config is taken from the controller on the first job run and kept. If setDominoConfig supplies
 * one first, the controller is not consulted. Errors inside the report step are logged and not
 * rethrown.
 */
package com.Elbero.jdi.report;

import com.Elbero.jdi.report.disk.DiskReportsWrapper;
import com.Elbero.jdi.server.DominoConfig;
import com.Elbero.jdi.server.DominoController;
import com.Elbero.util.Props;
import com.Elbero.util.log;

import java.io.File;

public class DedicatedSpaceReportMonitor extends ReportMonitor
{
	
	/**
	 * File.createTempFile needs a prefix of at least three characters; "DSR" is exactly three.
	 */
	public static final String FILE_PREFIX = "DSR";

	private DominoController dominoController = null;
	private DominoConfig dominoConfig = null;
	
	
	public DedicatedSpaceReportMonitor() {
	}
	
	public DedicatedSpaceReportMonitor(DominoController controller) {
		setDominoController(controller);
	}
	
	public DedicatedSpaceReportMonitor(DominoController controller,int period)
	{
		setDominoController(controller);
		setPeriod(period);
	}

	public DedicatedSpaceReportMonitor(DominoController controller,int period, int wait)
	{
		setDominoController(controller );
		setPeriod(period);
		setWait(wait);
	}

    /**
     * Gets the dominoConfig attribute of the DedicatedSpaceReportMonitor object
     *
     * @return   The dominoConfig value
     */
    public DominoConfig getDominoConfig() {
        return dominoConfig;
    }


    /**
     * Gets the dominoController attribute of the DedicatedSpaceReportMonitor object
     *
     * @return   The dominoController value
     */
    public DominoController getDominoController() {
        return dominoController;
    }

    @Override
    public void job() {
        // This lookup is outside the try. When no config was set, the controller must be set or
        // job throws here.
        if (getDominoConfig() == null) {
            setDominoConfig(dominoController.getDominoConfig());
        }
        log.dbg("DedicatedSpaceReportMonitor.job(): running dedicated space report: " + getDominoConfig());
        try {
            // The reports.dir directory must exist, or createTempFile throws and the catch below
            // logs it. The suffix comes from reports.suffix. If that is null, Java uses ".tmp",
            // giving names like DSR123.tmp.
            File temp = File.createTempFile(FILE_PREFIX, Props.getString("reports.suffix"), new File(Props.getString("reports.dir")));
			long partition_unid = getDominoConfig().getPartitionUNID();

            DiskReportsWrapper jr = new DiskReportsWrapper(temp.getPath());
            // The banned path is the notes data path with "/banned" appended.
            jr.calculateDedicatedSpace(partition_unid, getDominoConfig().getNotesdataPath(), getDominoConfig().getNotesdataPath() + "/banned");
            log.msg("DedicatedSpaceReportMonitor.job(): Dedicated space report generated succesfully: " + getDominoConfig());
        } catch (Exception e) {
            // Only the config is logged here, not the exception or its message.
            log.err("DedicatedSpaceReportMonitor.job(): Failed generating report due to unexpected Exception: " + getDominoConfig());
        }
    }


    /**
     * Sets the dominoConfig attribute of the DedicatedSpaceReportMonitor object
     *
     * @param newDominoConfig  The new dominoConfig value
     */
    public void setDominoConfig(DominoConfig newDominoConfig) {
        dominoConfig = newDominoConfig;
    }


    /**
     * Sets the dominoController attribute of the DedicatedSpaceReportMonitor object
     *
     * @param newDominoController  The new dominoController value
     */
    public void setDominoController(DominoController newDominoController) {
        dominoController = newDominoController;
    }
}
