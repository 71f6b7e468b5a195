/*
 * A countdown thread that, once a second, subtracts step from timer and, when timer reaches
 * exactly 0, calls shutdown(0) on the target and ends. resetTimer rearms the countdown, pauseTimer
 * and resumeTimer set step to 0 or 1, and a timeout of 0 or less turns counting off. Interrupting
 * the thread ends it without calling the target.
 */
package com.Elbero.jdi.server;

import com.Elbero.shutdown.Shutdownable;

public class TimeoutThread extends Thread 
{
	
    private int timeout = 0;
    private int timer = 0;
    private Shutdownable target = null;
    private int step = 1;

    public TimeoutThread(Shutdownable target, int timeout)
    {
        super();
        this.timeout = timeout;
        this.target = target;
    }

    protected int getTimer() 
    {
        return timer;
    }

    public void pauseTimer() 
    {
        step = 0;
    }

    public void resetTimer() 
    {
        timer = timeout;
    }

    public void resetTimer(int newtimeout) 
    {
        timeout = newtimeout;
        timer = newtimeout;
    }

    public void resumeTimer() 
    {
        step = 1;
    }

    public void run()
    {
        // The timer is loaded from timeout when run starts, so any timer value set before start()
        // is overwritten.
        resetTimer();
        
        try 
        {
            while(true) 
            {
                Thread.sleep(1000);
                if(timeout > 0)
                {
                	timer = timer - step;
                	// Example: a timeout of 3 counts 2, 1, 0 over three seconds, then calls
                	// shutdown; only an exact 0 triggers it.
                	if(timer == 0)
                	{
                		target.shutdown(0);
                		return;
                	}
                }
            }
        }
        catch(InterruptedException e)
        {
        }
        return;
    }

}
