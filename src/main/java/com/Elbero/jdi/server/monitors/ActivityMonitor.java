package com.Elbero.jdi.server.monitors;

import com.Elbero.jdi.server.DominoConfig;
import com.Elbero.jdi.server.DominoController;
import com.Elbero.jdi.server.DominoEvent;
import com.Elbero.jdi.server.DominoEventListener;
import com.Elbero.jdi.server.DominoEventQueue;
import com.Elbero.util.log;

import java.io.File;
import java.util.Date;

/**
 * Watches the server log file for growth. When the log stops growing for longer than
 * MAX_INACTIVITY_TIME, one test console command is sent. If the log still does not grow for
 * another full window, a DominoEvent with code -4 is dispatched.
 */
public class ActivityMonitor extends Thread
{
	// milliseconds to sleep between two log size checks
	public static long MAX_SLEEP_TIME = 120000;

	// milliseconds of inactivity allowed before giving the server as dead
	public long MAX_INACTIVITY_TIME = 300000;

	// milliseconds to sleep after server start
	public static int STARTUP_WAIT = 120000;

	// this console command don't change the data directory
	public static final String TEST_COMMAND = "show users";

	// debug file prefix
	public static final String FILE_PREFIX = "DEAD";

	private DominoEventQueue eq;
	private DominoConfig dominoConfig = null;
	private boolean running = true;
	private long previousLogSize = 0;
	private DominoController dominoController = null;

	// in milliseconds (from java.util.Date)
	private long lastTimeAlive = 0;
	private boolean testCommandExecuted = false;

	public ActivityMonitor(DominoConfig config)
	{
		super();
		setDaemon(true);
		setDominoConfig(config);
		eq = new DominoEventQueue();
		setPriority(Thread.MIN_PRIORITY);
	}

	public ActivityMonitor(DominoConfig config, DominoController controller)
	{
		super();
		setDaemon(true);
		setDominoConfig(config);
		setDominoController(controller);
		eq = new DominoEventQueue();
		setPriority(Thread.MIN_PRIORITY);
	}

	public ActivityMonitor(DominoConfig config, DominoController controller, long max_inactivity_time)
	{
		super();
		setDaemon(true);
		setDominoConfig(config);
		setDominoController(controller);
		eq = new DominoEventQueue();
		MAX_INACTIVITY_TIME = max_inactivity_time;	
		setPriority(Thread.MIN_PRIORITY);
	}

	public void addEventListener(DominoEventListener object)
	{
		eq.addEventListener(object);
	}

	public DominoConfig getDominoConfig()
	{
		return dominoConfig;
	}

	protected DominoController getDominoController()
	{
		return dominoController;
	}

	protected long getLastTimeAlive()
	{
		return lastTimeAlive;
	}

	private long getLogSize()
	{
		// The three config parts are joined with no separator, so each part must carry its own. A
		// missing file gives length 0.
		return (new File(dominoConfig.getOsRootPath() + dominoConfig.getNotesdataPath() + dominoConfig.getDateLogfile())).length();		
	}

	protected long getPreviousLogSize()
	{
		return previousLogSize;
	}

	public boolean isRunning()
	{
		return running;
	}

	protected boolean isTestCommandExecuted()
	{
		return testCommandExecuted;
	}

	/**
	 * This overloads Object.notifyAll() rather than replacing it. It only hands the event to the
	 * queue.
	 */
	public void notifyAll( DominoEvent event )
	{
		eq.dispatchEvent(event);
	}

	public void run()
	{   
		try
		{
			eq.start();
			setPreviousLogSize(getLogSize());

			try
			{
				// first We wait for the server to start  
				sleep(STARTUP_WAIT);      
			}
			catch(InterruptedException ie){}

			// lastTimeAlive starts at 0. If the log has not grown by the first check, the
			// inactivity window counts as already passed, and the test command goes out at once.
			while (isRunning())
			{      
				try 
				{
					long logsize = getLogSize();

					log.dbg("ActivityMonitor.run(): " + hashCode() + " log size for server " + getDominoConfig().getId() + " is:" + getLogSize());

					long now = (new Date()).getTime();

					// Checks run every MAX_SLEEP_TIME. With the defaults, a reset at 0 s is first
					// found overdue at 360 s (checks at 120, 240 and 360, and 360 > 300). So -4
					// cannot follow before 720 s.
					if (logsize == getPreviousLogSize())
					{
						log.dbg("ActivityMonitor.run(): log size for server " + getDominoConfig().getId() + " is the same as the previous one");
						// the server doesn't log anything
						// check if its inactivity time has reached the alarm one...
						if ((now - getLastTimeAlive()) > MAX_INACTIVITY_TIME) 
						{	
							log.dbg("ActivityMonitor.run(): " + hashCode() + " inactivity time for server " + getDominoConfig().getId() + " reached the alarm value.");

							if (!isTestCommandExecuted())
							{
								// if no test command were executed then send a test command and check if server is alive
								log.dbg("ActivityMonitor.run(): " + hashCode() + " Checking if server " + dominoConfig.getId() + " is still alive");
								// A null result leaves the flag false, so the command is retried
								// next time. Either way the clock restarts, which gives the server
								// a full window to write to the log.
								if (getDominoController().executeConsoleCommand(TEST_COMMAND, false) == null)
								{
									// no response from the server: the test command is sent again next time
									setTestCommandExecuted(false);
								}
								else setTestCommandExecuted(true);

								setLastTimeAlive(now);

							} else
							{
								// if a test command were previously executed then the server is dead
								// notify all listeners that the server is dead
								log.dbg("ActivityMonitor.run(): " + hashCode() + " Server " + dominoConfig.getId() + " is dead.");
								notifyAll(new DominoEvent(this, -4));
								setLastTimeAlive(now);
								setTestCommandExecuted(false);
							}                        
						}

					} else
					{
						log.dbg("ActivityMonitor.run(): " + hashCode() + " server " + getDominoConfig().getId() + " is alive.");
						// log size changed!
						// lets assume the server is actually alive
						setLastTimeAlive(now);

						// no test command is pending anymore
						setTestCommandExecuted(false);

						// lets keep track of these changes
						setPreviousLogSize(logsize);
					}

					sleep(MAX_SLEEP_TIME);
				}
				catch (InterruptedException ie)
				{
					log.warn("ActivityMonitor.run(): "+ hashCode() + " Thread interrupted (" + getDominoConfig().getId() + ").");
				}
				} 

				} finally
				{
					if (eq != null) eq.shutdown(0);
				}

				log.dbg("ActivityMonitor.run(): " + hashCode() + " Stopped (" + getDominoConfig().getId() + ").");
				setRunning(false);
	}

	public void setDominoConfig(DominoConfig newDominoConfig)
	{
		dominoConfig = newDominoConfig;
	}

	protected void setDominoController(DominoController newDominoController)
	{
		dominoController = newDominoController;
	}

	protected void setLastTimeAlive(long newLastTimeAlive)
	{
		lastTimeAlive = newLastTimeAlive;
	}

	protected void setPreviousLogSize(long newPreviousLogSize)
	{
		previousLogSize = newPreviousLogSize;
	}

	public void setRunning(boolean newRunning)
	{
		running = newRunning;
	}

	protected void setTestCommandExecuted(boolean newTestCommandExecuted)
	{
		testCommandExecuted = newTestCommandExecuted;
	}

	public void shutdown(int signal)
	{
		setRunning(false);
		// The interrupt ends a pending sleep so the cleared flag is seen. The join waits at most
		// 30 s.
		interrupt();
		try{ this.join(30000);} catch(InterruptedException ie){}
	}

}
