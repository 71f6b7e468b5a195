package com.Elbero.jdi.report;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Thread that buffers reports given to dispatchReport and hands them to the listeners every
 * getPeriod() ms, so senders do not call listeners themselves.
 */
public class ReportQueue extends Thread {
	
    ///////////////////////////////////////////
    ///// FIELDS
    ///////////////////////////////////////////

    private int period = 1000;

    private Vector listeners = null;

    private Vector queue = null;

    private boolean running = false;
    
    
    ///////////////////////////////////////////
    ///// CONSTRUCTORS
    ///////////////////////////////////////////

    public ReportQueue()
    {
        setName("Report queue");
        setQueue(new Vector());
    }


    ///////////////////////////////////////////
    ///// METHODS
    ///////////////////////////////////////////

    public synchronized void addReportListener (ReportListener listener)
    {
        if (getListeners() == null)
        {
            setListeners(new Vector());
        }
        
        getListeners().addElement(listener);
    }


    /**
     * Holds the same lock as dispatchReport, so reports arriving during a round wait and go out in
     * the next one.
     */
    private synchronized void dispatchAllReports ()
    {
        /* This method dispatches immediately all received reports */
        if (getListeners() == null)
        {
            return;
        }
        /* Iterate over a snapshot, since reports are removed from the queue while iterating */
        Enumeration reports = ((Vector)getQueue().clone()).elements();
        while (reports.hasMoreElements())
        {
            Enumeration _listeners = getListeners().elements();
            
            Report report = (Report)reports.nextElement();
            
            if (report != null)
            {
                while (_listeners.hasMoreElements())
                {
                    ReportListener del = (ReportListener)_listeners.nextElement();
                    
                    if (del != null)
                    {
                        del.receiveReport(report);
                    }
                }
            }

            // Each report is removed after all listeners got it, null entries included. A report
            // queued twice is delivered twice and both copies are removed.
            getQueue().removeElement(report);
        }
    }


    public synchronized void dispatchReport (Report report)
    {
        /* This method adds rcv report into queue */
        queue.addElement(report);
    }


    private Vector getListeners ()
    {
        return listeners;
    }


    public int getPeriod ()
    {
        return period;
    }


    private Vector getQueue ()
    {
        return queue;
    }


    public boolean isRunning ()
    {
        return running;
    }


    /**
     * This method is used to dispatch reports from our internal
     * queue. It should iterate over all listeners and receiving
     * reports to all of them.
     */
    public void run()
    {
        // Set inside run, so isRunning() stays false until the thread has started.
        setRunning(true);

        while (isRunning())
        {
            try
            {
                dispatchAllReports();

                // Delivery lags by up to one period; with the 5000 set by ReportScheduler that is
                // up to 5 seconds.
                sleep(getPeriod());
            }
            catch (InterruptedException ie)
            {
                /* Do nothing here. Just let the control return */
            }
        }
    }


    private void setListeners (Vector newListeners)
    {
        listeners = newListeners;
    }


    public void setPeriod (int newPeriod)
    {
        period = newPeriod;
    }


    private void setQueue (Vector newQueue)
    {
        queue = newQueue;
    }


    private void setRunning (boolean newRunning)
    {
        this.running = newRunning;
    }


    public void shutdown (int signal)
    {
        // Remaining reports are delivered on the caller's thread before the queue thread is woken
        // to exit.
        setRunning(false);

        /* Dispatch all remaing reports */
        dispatchAllReports();

        // In case the Report Thread is actually sleeping itself, wake it up
        interrupt();
    }

}
