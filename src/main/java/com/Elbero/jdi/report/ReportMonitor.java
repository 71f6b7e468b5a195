/*
 * Base class for a periodic report job run on its own low-priority daemon thread: run() waits
 * getWait() milliseconds, then calls job() and sleeps getPeriod() milliseconds, and repeats until
 * shutdown clears the running flag. Subclasses override job() to do the real work. Reports handed
 * to dispatchReport go straight to the registered listeners on the caller's thread, with no queue.
 * A period of zero makes run() return at once, which leaves only that dispatch path. All waiting
 * is done in one-second sleeps, so a forced run or a shutdown takes effect within about a second.
 */
package com.Elbero.jdi.report;

import com.Elbero.util.log;

import java.util.Vector;

/**
 * Set period and wait before start(): wait is read only once, when run() begins, while period is
 * read again after every job.
 */
public class ReportMonitor extends Thread {
      ///////////////////////////////////////////
    ///// CONSTANCES
    ///////////////////////////////////////////

    public final int MIN_SLEEP_TIME = 60000; // 1 minute


    ///////////////////////////////////////////
    ///// FIELDS
    ///////////////////////////////////////////

    private int period = 60000; // 1 minute

    /**
     * Loop condition of run(); it is set only for scheduled monitors (period not 0) and cleared by
     * shutdown.
     */
    private boolean running = false;

    /**
     * Created on the first addReportListener call; while it is null, dispatchReport returns
     * without doing anything.
     */
    private Vector listeners = null;

    /**
     * Delay in milliseconds before the first job; 0 means the first job runs as soon as the thread
     * starts.
     */
    private int wait = 0;

    /**
     * Set by setForceRun (ReportScheduler.runAllReports uses it) to cut the current wait short,
     * and cleared again after each job.
     */
    private boolean forceRun = false;


    ///////////////////////////////////////////
    ///// CONSTRUCTORS
    ///////////////////////////////////////////

    public ReportMonitor()
    {
        setName("Report Monitor Thread");
        // Daemon, so a monitor that is still running does not keep the JVM alive.
        setDaemon(true);
        setPriority(MIN_PRIORITY);
    }


    ///////////////////////////////////////////
    ///// METHODS
    ///////////////////////////////////////////

    public synchronized void addReportListener (ReportListener listener)
    {
        // Synchronized, so two first calls at the same time cannot each create a separate list.
        if (getListeners() == null)
        {
            setListeners(new Vector());
        }
        
        // Duplicates are not checked: a listener added twice receives every report twice.
        getListeners().addElement(listener);
    }


    /**
     * Not synchronized; every listener's receiveReport runs on the calling thread in registration
     * order, and an exception from one listener stops delivery to the listeners after it.
     */
    public void dispatchReport (Report report)
    {
        /* This method dispatches immediately received report to all listeners */
        if (getListeners() == null)
        {
            return;
        }
        
        for (int i=0; i<getListeners().size(); i++)
        {
            // Null entries in the list are skipped.
            if (getListeners().elementAt(i) != null)
            {
                ((ReportListener)getListeners().elementAt(i)).receiveReport(report);
            }
        }
    }


    private Vector getListeners ()
    {
        return listeners;
    }


    public int getPeriod ()
    {
        return period;
    }


    public int getWait ()
    {
        return wait;
    }


    protected boolean isForceRun ()
    {
        return forceRun;
    }


    public boolean isRunning ()
    {
        return running;
    }


    /**
     * Does nothing by default, so a plain ReportMonitor only sleeps between empty runs.
     */
    public void job()
    {
        /* To-Do in child */
    }


    public void run ()
    {
        try
        {
            long timer = 0;
            /* If real time report then exit now */
            if (getPeriod() == 0)
            {
                /* This is a real time report and is controlled externally */
                return;
            }

            // Marked running only after the zero-period check, so real-time monitors report
            // isRunning() as false.
            setRunning(true);

            /* Determine first scheduling */
            timer = System.currentTimeMillis() + getWait();

            /* Print information about this thread */
            log.dbg("Period: " + getPeriod());
            log.dbg("Wait:   " + getWait());
            log.dbg("Timer:  " + timer);

            /* Sleep for a while before starting */
            while (timer > System.currentTimeMillis())
            {
                try
                {
                    // Example: with wait = 5000, about five one-second sleeps pass before the
                    // first job.
                    sleep(1000);

                    // A forced run skips the rest of the initial delay; the flag itself is cleared
                    // only after that first job.
                    if (isForceRun())
                    {
                        /* Exit sleep now */
                        break;
                    }
                }
                catch (InterruptedException ie)
                {
                    // An interrupt here does not end the delay. If shutdown caused it, the main
                    // loop below sees running as false and exits without calling job().
                    log.dbg("ReportMonitor(): UNEXPECTED: InterruptedException");
                    ie.printStackTrace(System.err);
                }
            }

            /* Loop until shutdown */
            while (isRunning())
            {
                /* Run job */
                try
                {
                    // Running may have been cleared while the previous sleep was being left, so it
                    // is checked again before each job.
                    if (isRunning()) // Avoids the job from running after the monitor has stopped
                    {
                        job();
                    }
                }
                catch (Throwable t3)
                {
                    // A failing job is only logged; the monitor keeps its schedule and tries again
                    // after the next period.
                    log.err("ReportMonitor.run(): " +
                            "UNEXPECTED: Exception: " + t3.getMessage() + ". " +
                            "One of the report generators throwed an unexpected exception. Needs debug.");
                }

                /* Restart forcerun toggle */
                setForceRun(false);

                /* Determine scheduling */
                timer = System.currentTimeMillis() + getPeriod();

                /* Sleep for a while */
                while (timer > System.currentTimeMillis())
                {
                    // The loop is left once shutdown clears running, even if the period has not
                    // elapsed.
                    if (isRunning())
                    {
                        try
                        {
                            // Checked before each sleep, so setForceRun(true) starts the next job
                            // within about one second.
                            if (isForceRun())
                            {
                                /* Exit sleep now */
                                break;
                            }
                            
                            sleep(1000);
                        }
                        catch (InterruptedException ie)
                        {
                            // shutdown's interrupt lands here; on the next pass running is false
                            // and the sleep loop breaks.
                            log.dbg("ReportMonitor(): UNEXPECTED: InterruptedException");
                            ie.printStackTrace(System.err);
                        }
                    }
                    else
                    {
                        /* Exit sleep now because monitor has stopped */
                        break;
                    }
                }
            }
        }
        catch (Throwable t)
        {
            // Anything thrown outside the per-job catch ends this thread for good, and the monitor
            // is not restarted.
            log.err("ReportMonitor(): UNEXPECTED: Exception", t);
            log.err("ReportMonitor(): This report was disabled: " + this);
        }
    }


    /**
     * You may use this method to force running now the job method
     */
    protected void setForceRun (boolean newForceRun)
    {
        forceRun = newForceRun;
    }


    private void setListeners (Vector newListeners)
    {
        listeners = newListeners;
    }


    public void setPeriod (int newPeriod)
    {
        // Takes effect after the current job, because the next sleep deadline is computed with the
        // new value.
        period = newPeriod;
    }


    public void setRunning (boolean newRunning)
    {
        this.running = newRunning;
    }


    public void setWait (int newWait)
    {
        // Has no effect once run() has computed its first deadline.
        wait = newWait;
    }


    public void shutdown (int signal)
    {
        // The signal argument is not used.
        setRunning(false);

        // In case the Report Thread is actually sleeping itself, wake it up
        interrupt();
    }

}
