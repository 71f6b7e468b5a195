/*
 * Scheduled job that captures the server's task list and turns it into a report file of SQL
 * inserts. It runs the console command "show tasks" with its output redirected to a temporary
 * file, and polls that file for up to about 120 seconds until output appears. It then parses the
 * output with TasksParser and writes one INSERT line per PartitionTask between beginreport and
 * endreport header lines, followed by the configured terminator. Nothing is done unless the
 * controller's config status is 2 or 7.
 */
package com.Elbero.jdi.report;

import com.Elbero.jdi.report.parsers.TasksParser;
import com.Elbero.jdi.report.types.PartitionTask;
import com.Elbero.jdi.server.DominoController;
import com.Elbero.util.Props;
import com.Elbero.util.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.Vector;

public class TasksReportMonitor extends ReportMonitor {

    ///////////////////////////////////////////
    ///// CONSTANCES
    ///////////////////////////////////////////

	public static final String FILE_PREFIX = "TASK";

	/**
	 * Target table placed after "INSERT INTO" on each report line.
	 */
	public static final String TASKS_SQL_TABLE = "JEDI.PART_TASKS";

	
    ///////////////////////////////////////////
    ///// FIELDS
    ///////////////////////////////////////////

    private DominoController dominoController = null;


    ///////////////////////////////////////////
    ///// CONSTRUCTORS
    ///////////////////////////////////////////

    public TasksReportMonitor()
    {
    }


    /**
     * The no-argument constructor leaves the controller null, so the status check at the start of
     * job() would throw until setDominoController is called.
     */
    public TasksReportMonitor(DominoController controller)
    {
        setDominoController(controller);
    }


    public TasksReportMonitor(DominoController controller, int period)
    {
        setDominoController(controller);
        setPeriod(period);
    }


    public TasksReportMonitor(DominoController controller, int period, int wait)
    {
        setDominoController(controller);
        setPeriod(period);
        setWait(wait);
    }


    ///////////////////////////////////////////
    ///// METHODS
    ///////////////////////////////////////////

    public DominoController getDominoController ()
    {
        return dominoController;
    }


    /**
     * Every exception inside the try is caught and logged here, so job() returns normally and
     * ReportMonitor keeps its schedule.
     */
    public void job()
    {
        
        /* You may only generate a tasks report when the server is in status 2 or 7 */
        if ((dominoController.getDominoConfig().getStatus() == 2) || (dominoController.getDominoConfig().getStatus() == 7))
        {
            try
            {
                File tempfile;
                FileInputStream input;

                log.msg("TasksReportMonitor.job(): Gathering tasks info...: " + dominoController.getDominoConfig());

                /* Determine partition UUID */
                long partition_unid = dominoController.getDominoConfig().getPartitionUNID();
                
                /* Execute 'show tasks' command */
                tempfile = File.createTempFile("TASKS", ".output", new File(Props.getString("reports.tempdir")));
                // Kept as a fallback for paths that leave the output file behind; the normal paths
                // delete it explicitly.
                tempfile.deleteOnExit();
                
                // The output is written by the server into tempfile, possibly some time after this
                // call returns, hence the polling below.
                getDominoController().executeConsoleCommand("show tasks >" + tempfile.getPath(), false);
                
                /* Wait for the file to start to be written */
                input = new FileInputStream(tempfile);
                /* Wait up to 2 minutes */
                for (int i=0; (i<120) && (input.read() == -1); i++)
                {
                    /* Wait 1 second */
                    input.close();
                    // The file is reopened on each attempt so that a fresh stream sees what the
                    // server has written since. After 120 empty attempts the loop gives up and
                    // parsing goes ahead on whatever is there.
                    input = new FileInputStream(tempfile);
                    
                    try
                    {
                        // An interrupt only shortens this one-second pause; the polling continues.
                        sleep(1000);
                        
                    } catch (InterruptedException e) { }
                }
                // The loop's read() test consumed one byte once output appeared; moving the
                // channel back to 0 gives that byte back to the parser.
                input.getChannel().position(0);

                /* Extract values from output stream */
                Object[] tasks =  TasksParser.parseInputStream(input);

                /* Always check that some tasks were taken */
                if (tasks ==  null)
                {
                    log.err("TasksReportMonitor.job(): " +
                            "failed generating any task report: " + dominoController.getDominoConfig());
                    // The parser produced nothing, so the output file is removed and no report
                    // file is created.
                    tempfile.delete();
                    return;
                }
                else if (tasks[0] == null)
                {
                    /* No tasks to report, we can't generate an empty report! */
                    log.err("TasksReportMonitor.job(): null task.");

                    log.err("TasksReportMonitor.job(): "+
                            "failed generating any task report: "+
                            dominoController.getDominoConfig());

                    tempfile.delete();

                    return;
                }

                /* Generate tmp file */
                File temp = File.createTempFile(FILE_PREFIX, Props.getString("reports.suffix"), new File(Props.getString("reports.dir")));
                // The report file is created before the type check below, so an invalid result
                // leaves it in place with nothing written.
                PrintWriter rf = new PrintWriter(new FileOutputStream(temp.getPath()));

                /* Make some checking */
                if (tasks[0] instanceof Vector)
                {
                    /* Correct value.. */
                }
                else
                {
                    log.dbg("TasksReport.job(): " +
                            "invalid return type (Vector expected): " + dominoController.getDominoConfig());

                    tempfile.delete();

                    return;
                }

                /* Write results to the report file */
                Vector _tasks = (Vector)tasks[0];

                /* Report header required */
                boolean write_header = true;

                /* Needed in all cases */
                Timestamp timestamp = null;

                // Only PartitionTask entries are written; other objects are logged and skipped.
                // Example: three PartitionTasks give six lines: beginreport, three INSERT lines,
                // endreport and the terminator.
                for (int i=0; i<_tasks.size(); i++)
                {
                    // Each task receives the partition id and the server session id before its SQL
                    // is built, so both values are part of the insert.
                    if (_tasks.elementAt(i) instanceof PartitionTask)
                    {
                        /* Update partition UNID */
                        ((PartitionTask)_tasks.elementAt(i)).setPartition_unid(partition_unid);
                        ((PartitionTask)_tasks.elementAt(i)).setDomino_startup_id(dominoController.getDominoConfig().getSessionID());

                        /* Print body header */
                        if (write_header)
                        {
                            /* Write header */
                            timestamp = ((PartitionTask)_tasks.elementAt(i)).getCapture_timestamp();
                            // The header takes the capture timestamp of the first valid task, and
                            // the footer reuses that same timestamp.
                            rf.println("beginreport PART TASK " + partition_unid + " " + timestamp.toString());
                            /* Disable header for next inner loops */
                            write_header = false;
                        }
                        
                        /* Store report values */
                        rf.println("INSERT INTO " + TASKS_SQL_TABLE + " " +
                                ((PartitionTask)_tasks.elementAt(i)).getSQLQuery());
                        
                        log.dbg("TasksReport.job(): " +
                                "got SQL query: " +
                                "INSERT INTO " + TASKS_SQL_TABLE + " " +
                                ((PartitionTask)_tasks.elementAt(i)).getSQLQuery());
                    }
                    else
                    {
                        /* Invalid object given */
                        log.dbg("TasksReport.job(): " +
                                "invalid return type (PartitionTask expected): " +
                                 dominoController.getDominoConfig());
                    }
                }

                // Still null only when no entry was a PartitionTask; the empty report file is then
                // deleted instead of being left without a footer.
                if (timestamp == null)
                {
                    /* No tasks to report, we can't generate an empty report! */
                    log.err("TasksReportMonitor.job(): " +
                            "failed generating any task report: " + dominoController.getDominoConfig());
                    rf.close();
                    temp.delete();
                    input.close();
                    tempfile.delete();
                    return;
                }

                /* Write body footer */
                rf.println("endreport PART TASK " + partition_unid+" " + timestamp.toString());
                // The terminator property is written as the last line of the report.
                rf.println(Props.getString("reports.terminator"));
                rf.flush();
                rf.close();

                input.close();
                // The raw console output is removed once the report is complete.
                tempfile.delete();

                /* We did it .. */
                log.msg("TasksReport.job(): " +
                        "Done generating tasks report: " +
                        dominoController.getDominoConfig());
            }
            catch (Exception e)
            {
                /* We have an error.. */
                log.err("TasksReport.job(): " +
                        "Failed generating tasks report due to unexpected Exception: " +
                        dominoController.getDominoConfig());
            }
        }
    }


    /**
     * Replacing the controller changes both the status check and the command target from the next
     * job on.
     */
    public void setDominoController (DominoController newDominoController)
    {
        dominoController = newDominoController;
    }

}
