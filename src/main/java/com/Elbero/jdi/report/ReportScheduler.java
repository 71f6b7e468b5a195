/*
 * Collects ReportMonitors, starts each one and registers itself as their listener, so every report
 * a monitor dispatches passes through receiveReport into one shared ReportQueue thread. That queue
 * delivers reports in batches to the listeners added through addReportListener. The queue is
 * created only by the first addReportListener call, and it must exist before any monitor
 * dispatches a report for receiveReport to have somewhere to put it. runAllReports and shutdown
 * reach every stored monitor through the same list.
 */
package com.Elbero.jdi.report;

import java.util.Vector;

public class ReportScheduler implements ReportListener {
	
    ///////////////////////////////////////////
    ///// FIELDS
    ///////////////////////////////////////////
    
    private Vector monitors = null;
    /**
     * Shared queue created on the first addReportListener call; it stays null until then.
     */
    private ReportQueue rq = null;


    ///////////////////////////////////////////
    ///// METHODS
    ///////////////////////////////////////////

    public synchronized void addMonitor (ReportMonitor monitor)
    {
        // Each monitor can be added only once: a second start() on the same thread throws
        // IllegalThreadStateException before the monitor is stored again.
        if (monitors == null)
        {
            monitors = new Vector();
        }

        /* Add me as a normal listener */
        monitor.addReportListener(this);

        /* Start monitor */
        monitor.start();

        /* Store monitor */
        monitors.addElement(monitor);
    }


    /**
     * The period is set before start() because run() checks it first; a period of 0 makes the
     * monitor real-time, so its thread ends at once and it only forwards dispatched reports.
     */
    public synchronized void addMonitor (ReportMonitor monitor, int period)
    {
        if (monitors == null)
        {
            monitors = new Vector();
        }

        /* Set monitor period */
        monitor.setPeriod(period);

        /* Add me as a normal listener */
        monitor.addReportListener(this);

        /* Start monitor */
        monitor.start();

        /* Store monitor */
        monitors.addElement(monitor);
    }


    /**
     * Not synchronized; the first call creates the queue, and every call adds one more listener to
     * it.
     */
    public void addReportListener (ReportListener listener)
    {
        if(getRq() == null)
        {
            /* Create and start our ReportQueue */
            setRq(new ReportQueue());
            getRq().setPriority(Thread.MIN_PRIORITY);
            // The queue flushes every 5000 ms, so a report can reach the listeners up to about
            // five seconds after a monitor dispatches it.
            getRq().setPeriod(5000);
            getRq().start();
        }

        getRq().addReportListener(listener);
    }


    private Vector getMonitors ()
    {
        return monitors;
    }


    private ReportQueue getRq ()
    {
        return rq;
    }


    /**
     * Only queues the report; delivery happens later on the queue's thread.
     */
    public void receiveReport (Report report)
    {
        /* We just dispatch report to all listeners */
        getRq().dispatchReport(report);
    }


    /**
     * Expects an earlier addMonitor call, since monitors stays null until the first one.
     */
    public synchronized void removeMonitor (ReportMonitor monitor)
    {
        monitor.shutdown(0);

        monitors.removeElement(monitor);
    }


    /**
     * Only raises each monitor's force flag; each job then starts on its own thread within about a
     * second.
     */
    public synchronized void runAllReports ()
    {
        if (getMonitors() != null)
        {
            for (int i=0; i<getMonitors().size(); i++)
            {
                ((ReportMonitor)getMonitors().elementAt(i)).setForceRun(true);
            }
        }
    }


    private void setMonitors (Vector newMonitors)
    {
        monitors = newMonitors;
    }


    private void setRq (ReportQueue newRq)
    {
        rq = newRq;
    }


    /**
     * Stops every monitor but leaves it in the list. The queue shutdown then delivers any reports
     * still waiting before it interrupts its thread.
     */
    public synchronized void shutdown (int signal)
    {
        /* Stop monitors */
        if (getMonitors() != null)
        {
            for (int i=0; i<getMonitors().size(); i++)
            {
                ((ReportMonitor)getMonitors().elementAt(i)).shutdown(signal);
            }
        }

        /* Stop and remove reports queue */
        if(getRq() != null)
        {
            rq.shutdown(0);
        }
    }

}
