/*
 * Supervises one Domino server from a daemon thread that starts itself and polls about once a
 * minute or when interrupted. Monitor threads and a ReportScheduler are built on each start or
 * attach; they report through handleDominoEvent, which sets bits in eventflags and wakes the loop.
 * Each pass weighs process existence, the DominoConfig status, the timer deadline and those flags
 * to attach, detach, start, soft-restart (stop, then start once processes vanish) or hard-restart
 * (kill, then start). Both restart kinds share a counter that refuses a fifth restart within five
 * minutes. Decisions run under the controller's lock, shared with the synchronized commands.
 */
package com.Elbero.jdi.server;

import com.Elbero.jdi.notes.NotesIniFile;
import com.Elbero.jdi.report.AgingMonitor;
import com.Elbero.jdi.report.DedicatedSpaceReportMonitor;
import com.Elbero.jdi.report.ReportScheduler;
import com.Elbero.jdi.report.SharedSpaceReportMonitor;
import com.Elbero.jdi.report.TasksReportMonitor;
import com.Elbero.jdi.report.TransactionsReportMonitor;
import com.Elbero.jdi.report.UsersReportMonitor;
import com.Elbero.jdi.server.monitors.ActivityMonitor;
import com.Elbero.jdi.server.monitors.ConsoleMessagesMonitor;
import com.Elbero.jdi.server.monitors.FileAgingMonitor;
import com.Elbero.jdi.server.monitors.HttpMonitor;
import com.Elbero.jdi.server.monitors.ProcessMonitor;
import com.Elbero.jdi.server.monitors.RPCMonitor;
import com.Elbero.jdi.server.monitors.ScheduledTasksMonitor;
import com.Elbero.jdi.server.monitors.ServerTasksMonitor;
import com.Elbero.runtime.ProcessEvent;
import com.Elbero.runtime.ProcessEventListener;
import com.Elbero.shutdown.Shutdownable;
import com.Elbero.util.Props;
import com.Elbero.util.PropsWrapper;
import com.Elbero.util.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Thread used as controller (monitor) of a Domino server.
 * It provides functionalities for starting/stopping Domino.
 * Status and activity monitors are also part of this class.
 *
 */
public class DominoController extends Thread implements Shutdownable, DominoEventListener, ProcessEventListener
{
    /**
     * Pause between loop passes, in milliseconds; an interrupt from an event, a soft restart or
     * shutdown() cuts it short.
     */
    public static final long MAX_SLEEP_TIME                    =  60000;
    public static final long MIN_SLEEP_TIME                    =    100;
    public static final long SLEEP_TIME_INCREMENT              =    100;
    /**
     * Refusal threshold for restartDomino and softRestartDomino: the restart that brings
     * localRestartCount to this value within one window is not carried out.
     */
    public static final int  MAX_RESTARTS                      =      5;
    /**
     * Length of the restart-counting window in milliseconds, five minutes; a restart more than
     * this long after lastRestart opens a new window with the local count back at zero.
     */
    public static final int  MIN_RESTART_INTERVAL              = 300000;

    /**
     * Grace period in milliseconds that resetTimer() adds to the current time, 300 seconds by
     * default; run() replaces it from monitors.timer (seconds), and because it is static the value
     * applies to every controller in the JVM.
     */
    private static long      TIMER                             = (long) 300*1000;

    /**
     * Queue that delivers this controller's DominoEvents to registered listeners; started at the
     * top of run() and shut down when the loop ends or shutdown() runs.
     */
    private DominoEventQueue              eq                     =  null;
    private DominoConfig                  dominoConfig           =  null;

    /**
     * Loop condition for run(); set true when the thread begins and false by shutdown() or by the
     * loop's finally block.
     */
    private boolean                       running                =  false;
    private DominoProcessManager          processManager;

    private ProcessMonitor                processMonitor         =  null;
    private ActivityMonitor               activityMonitor        =  null;

    private int                           signal                 =     0;

    private ReportScheduler               reportScheduler        =  null;

    /**
     * Set by softRestartDomino after it asks for a stop; the loop starts the server once no
     * processes remain, and startDomino and stopDomino clear it.
     */
    private boolean                       restart                =  false;
    /**
     * Start of the current restart-counting window, in milliseconds since the epoch; 0 until the
     * first counted restart, so that first restart opens a fresh window.
     */
    private long                          lastRestart            =     0;

    private ConsoleMessagesMonitor        consoleMessagesMonitor =  null;
    private ScheduledTasksMonitor         scheduledTasksMonitor  =  null;
    private ServerTasksMonitor            serverTasksMonitor     =  null;
    private FileAgingMonitor              fileAgingMonitor       =  null;

    private HttpMonitor                   httpMonitor;
    private RPCMonitor                    rpcMonitor;

    /**
     * Absolute deadline in milliseconds since the epoch, set by resetTimer(); the loop tolerates a
     * missing, starting or stopping server until now passes it. Holds -1 until the first reset.
     */
    private long                          timer                  = -1;
    /**
     * Restarts counted in the current window; unlike the restart count kept in DominoConfig it
     * returns to zero each time a new window opens.
     */
    private int                           localRestartCount      =  0;

    /**
     * True between a successful start or attach and the next detach; attachDomino refuses a second
     * attach and detachDomino needs it set.
     */
    private boolean                       attached               =  false;

    /**
     * Bit set of the FROZEN, DEAD, KILLED and NOMEMORY flags below, filled by handleDominoEvent
     * and read by the loop; startDomino, killDomino and detachDomino reset it to zero. Example: a
     * dead and killed server holds 2 | 4 = 6.
     */
    private int                           eventflags             =  0;
    private static final int              FROZEN_FLAG            =  1;
    private static final int              DEAD_FLAG              =  2;
    private static final int              KILLED_FLAG            =  4;
    private static final int              NOMEMORY_FLAG          =  8;
    /**
     * True once RPC and HTTP checks have passed for a starting or probably running server; while
     * false, each loop pass re-checks whether the processes exist.
     */
    private boolean                       operational            =  false;

    /**
     * Constructor of DominoController using a UnixDominoProcessManager.
     * @param config Domino configuration object.
     * @throws IOException
     */
    public DominoController(DominoConfig config) throws IOException
    {
        // Delegates with a Unix process manager as the default.
        this(config, new UnixDominoProcessManager());
    }

    /**
     * Constructor of DominoController.
     * @param config Domino configuration object.
     * @param pm Domino process manager used.
     * @throws IOException
     */
    public DominoController(DominoConfig config, DominoProcessManager pm) throws IOException
    {
        this.dominoConfig = config;
        setProcessManager(pm);
        this.eq = new DominoEventQueue();

        // Priority and daemon state are set before start(), because Thread rejects setDaemon on a
        // started thread; as a daemon the controller does not keep the JVM alive.
        setPriority(Thread.MIN_PRIORITY);
        setDaemon(true);
        setName("Domino Controller: " + this.dominoConfig.getId());

        // The thread starts as the last step of construction, so run() may already be checking
        // processes when the caller first uses the object; every field it reads is assigned above.
        start();
    }

    /**
     * Alternative start path: closes the previous process streams, marks the server RUNNING (2) at
     * once instead of STARTING UP, and registers this controller as process listener. Unlike
     * startDomino it neither clears eventflags, sets attached nor announces an event.
     */
    public synchronized boolean __startDomino() throws JDIException
    {
        this.resetTimer();
        this.setRestart(false);

        log.dbg("Starting server: " + this.getDominoConfig().getId());

        if (!this.checkNotesIni())
        {
            log.err("DominoController.startDomino(): " + dominoConfig.getId() + ": invalid values in notes.ini.");
            return false;
        }

        // The dated name is the configured log file plus a yyyyMMdd.HHmmss suffix, so each start
        // writes a fresh log, which getLastNBytesFromLogFile later reads.
        dominoConfig.setDateLogfile(dominoConfig.getLogfile() + new SimpleDateFormat("yyyyMMdd.HHmmss").format(new Date()));

        this.dominoConfig.setProcess(null);
        
    	// Streams of the previous process are closed before the start; a failure is only logged
    	// and the fields are cleared anyway.
    	try 
    	{
    		if(this.dominoConfig.getProcessInputStream() != null)
    		{
    			this.dominoConfig.getProcessInputStream().close();
    		}
    		if(this.dominoConfig.getProcessOutputStream() != null)
    		{
    			this.dominoConfig.getProcessOutputStream().close();
    		}
		} 
    	catch (IOException e) 
		{
    		log.err("DominoController.startDomino(): failed to close input and output streams", e);
		}
        dominoConfig.setProcessInputStream(null);
        dominoConfig.setProcessOutputStream(null);

        // Success needs both a true result and a Process object set in the config by the manager;
        // the config's process was cleared above, so a stale one cannot count.
        boolean ret = this.processManager.startDomino(dominoConfig);
        if(ret && this.dominoConfig.getProcess() != null)
        {
            // A new session ID is made for each successful start.
            this.getDominoConfig().setSessionID(DominoManager.idMaker.newSessionID(this.getDominoConfig()));
            dominoConfig.setStatus(2);
            try 
            {
                // If registering the listener throws IllegalThreadStateException the server is
                // marked STOPPED (1) and no monitors start, although the manager reported the
                // start.
                this.dominoConfig.getProcess().addProcessEventListener(this);
            } 
            catch(IllegalThreadStateException itse)
            {
            	dominoConfig.setStatus(1);
            	return false;
            }
            
            this.initMonitors();
            this.initReportScheduler();
            return true;
        }
        
        return false;
    }

    /**
     * Adds a DominoEventListener to this DominoController
     * @param del The listener to be added
     */
    public synchronized void addEventListener(DominoEventListener del)
    {
        this.eq.addEventListener(del);
    }

    /**
     * Announce all listeners of DominoEvent with the given id.
     * @param eventID Number identifying the type of the event.
     */
    public void announceAll(int eventID)
    {
        // Wraps the id in a DominoEvent whose source is this controller and hands it to the event
        // queue; used to re-broadcast monitor events and to announce a start.
        DominoEvent e = new DominoEvent(this, eventID);
        this.eq.dispatchEvent(e);
    }

    /**
     * Starts monitoring a running Domino server. This should be called when you start JDI after a crash.
     * In case Domino was restarted or stopped after the crash use startDomino() instead.
     * @return true if the server is attached (monitored), false otherwise.
     */
    public synchronized boolean attachDomino()
    {
        // An already attached server is not attached twice; the false result lets callers such as
        // the loop log a failed attach.
        if(this.isAttached())
        {
            return false;
        }

        try
        {
            log.dbg("Restoring server: " + this.getDominoConfig().getId());

            try
            {
                // The process manager decides whether the processes can be taken over; a false
                // result or a JDIException leaves monitors and status untouched.
                if(!this.processManager.attach(dominoConfig))
                {
                    return false;
                }
            }
            catch(JDIException e)
            {
                return false;
            }

            this.initMonitors();
            this.initReportScheduler();

            // PROBABLY RUNNING (7): the loop promotes the server to RUNNING (2) only after the RPC
            // and HTTP checks pass.
            this.dominoConfig.setStatus(7);

            this.setAttached(true);

            // A fresh deadline gives the attached server TIMER milliseconds before a failed health
            // check can count as dead.
            this.resetTimer();

            log.dbg("Server restored: " + this.getDominoConfig().getId());

            return true;

        }
        catch(NullPointerException e)
        {
            // A NullPointerException, for example from incomplete configuration, turns into a
            // false result instead of reaching the loop.
            e.printStackTrace();
            log.err("DominoController.attachDomino(): " + this.getDominoConfig().getId() + "NullPointerException:", e);
            return false;
        }
    }

    private String buildReport(String reason, String report)
    {
        String status;

        // Maps the numeric status to the label used in notification mails and appends the restart
        // count. Example: status 3 with restart count 2 gives FROZEN (2).
        switch(this.dominoConfig.getStatus())
        {
            case 1:
                status = "STOPPED (" + this.dominoConfig.getRestartCount() + ").";
                break;
            case 2:
                status = "RUNNING (" + this.dominoConfig.getRestartCount() + ").";
                break;
            case 3:
                status = "FROZEN (" + this.dominoConfig.getRestartCount() + ").";
                break;
            case 4:
                status = "UNKNOWN (" + this.dominoConfig.getRestartCount() + ").";
                break;
            case 5:
                status = "SHUTTING DOWN (" + this.dominoConfig.getRestartCount() + ").";
                break;
            case 6:
                status = "STARTING UP (" + this.dominoConfig.getRestartCount() + ").";
                break;
            case 7:
                status = "PROBABLY RUNNING (" + this.dominoConfig.getRestartCount() + ").";
                break;
            default:
                status = "UNKNOWN (" + this.dominoConfig.getRestartCount() + ").";
        }

        // Example: reason "" and report "SCHEDULED RESTART" give a text that starts with a
        // newline, then the Server status line, then the report on its own line.
        return reason + "\nServer status: " + status + "\n" + report;
    }

    /**
     * Checks and adjusts notes.ini values.
     * @return true if the update was successful, false otherwise.
     */
    public boolean checkNotesIni()
    {
        // With notes.ini.config off, the file is not touched and the check passes.
        if(!PropsWrapper.getBoolean(this.dominoConfig, "notes.ini.config"))
        {
            return true;
        }

        log.dbg("DominoController.checkNotesIni(): updating notes.ini");

        // The target file is notes.ini in the data directory worked out by the process manager.
        File ifile = new File(this.processManager.calculateNotesDataPath(this.dominoConfig) + "notes.ini");
        NotesIniFile ini = new NotesIniFile(this.processManager.calculateNotesDataPath(this.dominoConfig) + "notes.ini");

        // When that file does not exist, the path stored under the xxpath key of the notes.ini
        // properties is used instead.
        if(!ifile.exists())
        {
            ini = new NotesIniFile(this.dominoConfig.getNotesIniProps().getProperty("xxpath"));
        }

        // Each key in the configured notes.ini properties is compared with the file; keys present
        // only in the file are left as they are.
        Enumeration keys = dominoConfig.getNotesIniProps().keys();

        while(keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();
            String p = dominoConfig.getNotesIniProps().getProperty(key);

            log.dbg("DominoController.checkNotesIni(): " + dominoConfig.getId() + ":" + key + " key = " + p);

            if(p != null)
            {
                // ServerTasks and PercentAvailSysResources are written only when their own
                // switches allow it; otherwise p becomes null and the key is skipped. Example:
                // with notes.ini.config.tasks false, a configured ServerTasks value never reaches
                // the file.
                if(key.equalsIgnoreCase("ServerTasks"))
                {
                    if(!PropsWrapper.getBoolean(this.dominoConfig, "notes.ini.config.tasks"))
                    {
                        p = null;
                    }
                }

                if(key.equalsIgnoreCase("PercentAvailSysResources"))
                {
                    if(!PropsWrapper.getBoolean(this.dominoConfig, "notes.ini.config.resources"))
                    {
                        p = null;
                    }
                }
            }

            // A key is written only when its trimmed value differs from the file's value, and the
            // value written is the untrimmed one from the properties. Example: configured " 50"
            // against "50" in the file is equal after trimming and is left alone.
            if(p != null && !p.trim().equals(ini.getProperty(key)))
            {
                ini.setProperty(key, this.dominoConfig.getNotesIniProps().getProperty(key));
            }
        }

        // Every path returns true; what NotesIniFile does with the values set on it is up to that
        // class.
        return true;

    }

    /**
     * Stops montring a running Domino server. When the controller shuts down takes that the server is stoppped and inactive.
     * @return true if the server is not monitored anymore, false otherwise.
     */
    public synchronized boolean detachDomino()
    {
        // Only an attached server can be detached; otherwise the result is false.
        if(!this.isAttached())
        {
            return false;
        }

        try
        {
            log.dbg("Dettaching from server: " + this.getDominoConfig().getId());

            // Monitors and reports stop, but the Domino processes themselves are left running.
            this.stopMonitors();

            if(this.reportScheduler != null)
            {
                this.reportScheduler.shutdown(0);
            }

            // Clearing the dated log name and the process streams drops the references to the
            // finished run; status falls back to STOPPED (1).
            this.dominoConfig.setDateLogfile(null);
            dominoConfig.setProcessInputStream(null);
            dominoConfig.setProcessOutputStream(null);

            this.dominoConfig.setStatus(1);

            this.setAttached(false);

            // Flags are cleared so a later attach or start begins without old dead, frozen or
            // memory marks, which also re-enables the once-only memory mail.
            this.eventflags = 0;

            return true;
        }
        catch(NullPointerException e)
        {
            log.err("DominoController.dettachDomino(): NullPointerException:", e);
            return false;
        }

    }

    /**
     * Indicates whether some other object is "equal to" this DominoController.
     * @param obj the reference object with which to compare.
     * @return true if this object is the same as the obj argument, false otherwise.
     */
    public boolean equals(Object obj)
    {
        // Thread does not override equals, so this is reference identity, matching hashCode below.
        return super.equals(obj);
    }

    /**
     * Executes the given commands in the context of an existing Domino server.
     * @param command String containing the command.
     * @return String containing the response or null in case command execution has failed.
     */
    public synchronized String executeConsoleCommand(String command, boolean redirect)
    {
        try
        {
            // Execution is delegated to the process manager with redirect passed through
            // unchanged; any JDIException becomes a null result.
            return this.processManager.runConsoleCommand(this.dominoConfig, command, redirect);
        }
        catch(JDIException e)
        {
            return null;
        }

    }

    /**
     * Called by the garbage collector on an object when garbage collection determines that there are no more references to the object.
     */
    protected void finalize() throws Throwable
    {
        super.finalize();
    }

    /**
     * Renders a flag set as its number followed by the flag names in parentheses, in the fixed
     * order dead, freezed, killed, insufficient memory. Example: 6 gives "6(dead,killed)" and 0
     * gives "0()".
     */
    public static String flagsToString(int eventflags)
    {
        boolean first;
        String sflags = "" + eventflags + "(";
        // first records whether a name has been written yet, so each later name gets a leading
        // comma.
        first = false;

        if((eventflags & DEAD_FLAG) != 0)
        {
            sflags = sflags + "dead";
            first = true;
        }

        if((eventflags & FROZEN_FLAG) != 0)
        {
            if (first)
            {
                sflags = sflags + ",freezed";
            }
            else
            {
                sflags = sflags + "freezed";
            }
            first = true;
        }

        if((eventflags & KILLED_FLAG) != 0)
        {
            if (first)
            {
                sflags = sflags + ",killed";
            }
            else
            {
                sflags = sflags + "killed";
            }
            first = true;
        }

        if((eventflags & NOMEMORY_FLAG) != 0)
        {
            if (first)
            {
                sflags = sflags + ",insufficient memory";
            }
            else
            {
                sflags = sflags + "insufficient memory";
            }
            first = true;
        }
        sflags = sflags + ")";
        return sflags;
    }

    private ConsoleMessagesMonitor getConsoleMessagesMonitor()
    {
        return this.consoleMessagesMonitor;
    }

    public DominoConfig getDominoConfig()
    {
        return this.dominoConfig;
    }

    /**
     * Returns the list of email addresses to be notified.
     * @return String containing the list of email addresses, separated by comma.
     */
    public String getEmailNotificationRecipients()
    {
        // The global recipient list comes from application properties; the partition's own address
        // is read from its monitoring properties.
        String recipients = Props.getString("email.recipients");

        // Without a global list the partition address is returned alone, even when
        // notifications.email.enable is false, and it may be null.
        if(recipients == null)
        {
            return PropsWrapper.getString(this.dominoConfig.getMonitoringProps(), "notifications.email.address");
        }
        else
        {
            // With a global list, the partition address is appended after a comma only when
            // notifications are enabled and the address is set. Example: global list G and address
            // P with notifications on yield "G,P".
            if(PropsWrapper.getBoolean(this.dominoConfig.getMonitoringProps(), "notifications.email.enable") &&
               PropsWrapper.getString(this.dominoConfig.getMonitoringProps(), "notifications.email.address") != null)
            {
                return recipients + "," + PropsWrapper.getString(this.dominoConfig.getMonitoringProps(), "notifications.email.address");
            }
            else
            {
                return recipients;
            }
        }
    }

    /**
     * Same rules as the instance method, for callers that hold only a DominoConfig.
     */
    public static String getEmailNotificationRecipients(DominoConfig dominoConfig)
    {
        String recipients = Props.getString("email.recipients");

        if(recipients == null)
        {
            return PropsWrapper.getString(dominoConfig.getMonitoringProps(), "notifications.email.address");
        }
        else
        {
            if(PropsWrapper.getBoolean(dominoConfig.getMonitoringProps(), "notifications.email.enable") &&
               PropsWrapper.getString(dominoConfig.getMonitoringProps(), "notifications.email.address") != null)
            {
                return recipients + "," + PropsWrapper.getString(dominoConfig.getMonitoringProps(), "notifications.email.address");
            }
            else
            {
                return recipients;
            }
        }
    }

    private byte[] getLastNBytesFromLogFile(int siz)
    {
        try
        {
            // The path joins the OS root, the notes data path and the dated log file without
            // separators, so the configured parts must carry their own slashes.
            File f = new File(dominoConfig.getOsRootPath() + dominoConfig.getNotesdataPath() + dominoConfig.getDateLogfile());
            FileInputStream input = new FileInputStream(f);
            try
            {
                // The skip count aims at the last siz bytes. Example: a 20000-byte file with siz
                // 8192 skips 11808; a 5000-byte file gives a negative value, clamped to 0.
                long skip = f.length() - siz;
                if(skip < 0)
                {
                    skip = 0;
                }

                input.skip(skip);

                // The buffer is always siz bytes long; when the file is shorter, the unread tail
                // stays zero bytes and ends up in the text of the mail.
                byte[] buffer = new byte[siz];
                int read = input.read(buffer, 0, siz);

                // A short read is reported only when bytes were skipped, since a short file
                // returns less anyway; a single read call may also return fewer bytes than remain.
                if(read < siz && skip > 0)
                {
                    log.warn("DominoController.getLastNBytesFromLogFile(): short read: expected " + siz + " bytes, got " + read + " bytes.");
                }

                return buffer;
            }
            finally
            {
                input.close();
            }
        }
        catch(IOException e)
        {
            // Any IOException, a missing log file included, yields null, which getString turns
            // into an empty string.
            log.err("DominoController.getLastNBytesFromLogFile(): IOException: ", e);
            return null;
        }
    }

    protected long getLastRestart()
    {
        return this.lastRestart;
    }

    private int getLocalRestartCount()
    {
        return this.localRestartCount;
    }

    public DominoProcessManager getProcessManager()
    {
        return this.processManager;
    }

    private ProcessMonitor getProcessMonitor()
    {
        return this.processMonitor;
    }

    /**
     * Returns ReportScheduler associated with this controller.
     * @return ReportScheduler associated with this controller.
     */
    public ReportScheduler getReportScheduler()
    {
        return this.reportScheduler;
    }

    private int getRestartCount()
    {
        // The restart total lives in DominoConfig, so buildReport and any other reader of the
        // config see it.
        return this.dominoConfig.getRestartCount();
    }

    private String getString(byte[] buffer)
    {
        if(buffer == null)
        {
            return "";
        }

        // Decodes with the platform default charset.
        return new String(buffer);
    }

    private synchronized String getStringStatus()
    {
        // One-line snapshot for log messages: id, numeric status, operational and eventflags.
        return "[id=" + this.getDominoConfig().getId() + ",status=" + this.getDominoConfig().getStatus() + ",operational=" + this.operational + ", event flags=" + eventflags + "]";
    }

    private String getStringStatus(boolean status)
    {
        if(status) return "UP";

        return "DOWN";
    }

    private long getTimer()
    {
        return this.timer;
    }

    /**
     * Processes notifications from associates this DominoController is subscribed to and takes necessary actions.
     * @param e Upcalled DominoEvent.
     */
    public synchronized void handleDominoEvent(DominoEvent e)
    {
        // Each branch below tests a different event id, so one event takes at most one branch;
        // after them every event is re-announced to this controller's listeners and the loop is
        // woken.
        String id = this.getDominoConfig().getId();

        // Event 12 is a scheduled restart: soft, counted against the restart limit, and only for a
        // server that is RUNNING (2) or PROBABLY RUNNING (7).
        if(e.getID() == 12)
        {
            log.msg("DominoController.handleDominoEvent(): Domino server " + id + " is being restarted (scheduled restart).");

            try
            {
                if(this.getDominoConfig().getStatus() == 2 ||
                   this.getDominoConfig().getStatus() == 7)
                {
                    this.softRestartDomino(true, this.buildReport("", "SCHEDULED RESTART"));
                }
            }
            catch(JDIException je)
            {
                log.err("DominoController.handleDominoEvent(): Domino server " + id + " restart (scheduled restart) FAILED.");
            }
        }

        // Dead (-4) and frozen (-1) only set flags here, once each until the flags are cleared;
        // the restart itself is done by the loop when it wakes and sees DEAD_FLAG or FROZEN_FLAG.
        if(e.getID() == -4 && (this.eventflags & DEAD_FLAG) == 0)
        {
             log.msg("DominoController.handleDominoEvent(): Domino server " + id + " dead, restarting.");
             this.eventflags |= DEAD_FLAG;
        }

        // Frozen also stamps the freeze time and moves the status to FROZEN (3) straight away.
        if(e.getID() == -1 && (this.eventflags & FROZEN_FLAG) == 0)
        {
             log.msg("DominoController.handleDominoEvent(): Domino server " + id + " frozen, restarting.");
             dominoConfig.setFreezeTime((new Date()).getTime());
             this.dominoConfig.setStatus(3);
             this.eventflags |= FROZEN_FLAG;
        }

        // Event 14 reports extra server tasks, listed in the event message; a mail goes out on
        // every such event while notes.ini.tasks.notifications is on.
        if(e.getID() == 14 &&
           PropsWrapper.getBoolean(this.getDominoConfig(), "notes.ini.tasks.notifications"))
        {
            // Prepare the report line
            String partition = this.dominoConfig.getIPAlias().getIP();

            // Partition label: the second host name, a slash and the IP when at least two host
            // names exist, otherwise the IP alone. Example: names {h1, h2} give h2/ followed by
            // the IP.
            if(this.dominoConfig.getIPAlias().getHostname() != null && this.dominoConfig.getIPAlias().getHostname().length >= 2)
            {
                partition = this.dominoConfig.getIPAlias().getHostname()[1] + "/" + partition;
            }

            log.msg("DominoController.handleDominoEvent(): Domino server " + id + " is running extra tasks: " + e.getMessage());

            // Send email msg to notification list
            com.Elbero.jdi.server.DominoManager.sendEmailNotification(
                "Host UNID: "       + Props.getString("unid.host") +
                "\nPartiton: "       + partition +
                "\nPartition UNID: " + this.dominoConfig.getPartitionUNID() + " ID: " + this.dominoConfig.toString() +
                " RUNS THE FOLLOWING EXTRA TASKS: " + e.getMessage(),
                "Jedi EXTRA TASKS report (" + Props.getString("app.version") + " PUNID=" + this.dominoConfig.getPartitionUNID() + " ID=" + this.dominoConfig.getId() + " HOST=" + partition + ")",
                this.getEmailNotificationRecipients()
            );
        }

        // Low memory (-5) is logged every time but mailed once; NOMEMORY_FLAG suppresses repeats
        // until startDomino, killDomino or detachDomino clear the flags. The mail carries the last
        // 8192 bytes of the Domino log.
        if(e.getID() == -5)
        {
            log.msg("DominoController.handleDominoEvent(): Domino server " + id + " needs more memory. Sending email notification.");

            if((this.eventflags & NOMEMORY_FLAG) == 0)
            {
                this.eventflags |= NOMEMORY_FLAG;
                // Send email msg to notification list
                String partition = this.dominoConfig.getIPAlias().getIP();

                if(this.dominoConfig.getIPAlias().getHostname() != null &&
                   this.dominoConfig.getIPAlias().getHostname().length >= 2)
                {
                    partition = this.dominoConfig.getIPAlias().getHostname()[1] + "/" + partition;
                }

                DominoManager.sendEmailNotification(
                    "Host UNID: " + Props.getString("unid.host") + "\nPartiton: "       + partition + "\nPartition UNID: "       + this.dominoConfig.getPartitionUNID() + " ID: "           + this.dominoConfig.toString() + " NEEDS MORE MEMORY. LOG Name: " + this.getDominoConfig().getDateLogfile() + "\n\n\nLOG:\n"           + this.getString(this.getLastNBytesFromLogFile(8192)),
                    "Jedi INSUFFICIENT MEMORY report (" + Props.getString("app.version") + " PUNID="                                                                   + this.dominoConfig.getPartitionUNID() + " ID="           + this.dominoConfig.getId() + " HOST="           + partition + ")",
                    this.getEmailNotificationRecipients()
                );
            }
        }

        // KILLED_FLAG is recorded for reporting; the loop's restart decisions test the DEAD,
        // FROZEN and NOMEMORY bits, not this one.
        if(e.getID() == -2 && (this.eventflags & KILLED_FLAG) == 0)
        {
            this.eventflags |= KILLED_FLAG;
        }

        // interrupt() ends the loop's 60-second sleep early so new flags are acted on at once;
        // when the loop thread itself gets here, its next sleep throws immediately instead.
        this.announceAll(e.getID());
        this.interrupt();
    }

    public synchronized void handleProcessEvent(ProcessEvent e)
    {
        // Process event 9 is turned into a -2 DominoEvent, which marks the server killed and
        // re-broadcasts it.
        if(e.getId() == 9)
        {
        	this.handleDominoEvent(new DominoEvent(this, -2));
        }
    }

    /**
     * Returns a hash code value for this object.
     * @return A hash code value for this object.
     */
    public int hashCode()
    {
        return super.hashCode();
    }

    /**
     * Starts all the monitors.
     */
    public void initMonitors()
    {
        // Each monitor is built only if enabled in the monitoring properties, with periods and
        // waits in seconds times 1000, except file aging in minutes. A disabled monitor leaves its
        // field null, and the loop treats a null RPC or HTTP monitor as up. The fields are
        // overwritten, so earlier monitor threads need stopMonitors first.
        if(PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "monitors.http.period") > 0)
        {
            log.dbg("DominoController.initMonitors(): Initializing http monitor for domino server: " + this.dominoConfig.getId());

            httpMonitor = new HttpMonitor(this.dominoConfig);
            httpMonitor.setName("Http Monitor:" + this.dominoConfig.getId());
            httpMonitor.setDaemon(true);
            httpMonitor.setPriority(Thread.MIN_PRIORITY);
            // These timings are static on HttpMonitor, so they apply to every HTTP monitor in the
            // JVM and the last controller to initialise sets them. Example: monitors.http.period
            // 30 gives 30000 ms.
            HttpMonitor.MAX_SLEEP_TIME = PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "monitors.http.period") * 1000;
            HttpMonitor.RECOVER_WAIT = PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "monitors.http.recoverywait") * 1000;
            HttpMonitor.STARTUP_WAIT = PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "monitors.http.startupwait") * 1000;
            HttpMonitor.TIMEOUT = PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "monitors.http.timeout") * 1000;
            httpMonitor.start();
        }
        else
        {
            httpMonitor = null;
        }

        // The loop polls the RPC monitor through isServiceUp(), as it does the HTTP monitor;
        // neither registers this controller as a listener.
        if(PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "monitors.rpc.period") > 0)
        {
            log.dbg("DominoController.initMonitors(): Initializing rpc monitor for domino server: " + this.dominoConfig.getId());

            rpcMonitor = new RPCMonitor(this.dominoConfig);
            rpcMonitor.setName("RPC Monitor:" + this.dominoConfig.getId());
            rpcMonitor.setDaemon(true);
            rpcMonitor.setPriority(Thread.MIN_PRIORITY);
            RPCMonitor.MAX_SLEEP_TIME = PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "monitors.rpc.period") * 1000;
            RPCMonitor.STARTUP_WAIT = PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "monitors.rpc.startupwait") * 1000;
            RPCMonitor.TIMEOUT = PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "monitors.rpc.timeout") * 1000;
            rpcMonitor.start();
        }
        else
        {
            rpcMonitor = null;
        }

        // Console messages, activity, scheduled-task and server-task monitors send their findings
        // to handleDominoEvent through addEventListener.
        if(PropsWrapper.getBoolean(this.dominoConfig.getMonitoringProps(), "monitors.messages.enabled"))
        {
            log.dbg("DominoController.initMonitors(): Initializing console monitor for domino server: " + this.dominoConfig.getId());

            this.consoleMessagesMonitor = new ConsoleMessagesMonitor(this.dominoConfig);
            this.consoleMessagesMonitor.setName("Console Messages Monitor:" + this.dominoConfig.getId());
            this.consoleMessagesMonitor.setDaemon(true);
            this.consoleMessagesMonitor.setPriority(Thread.MIN_PRIORITY);
            this.consoleMessagesMonitor.addEventListener(this);
            this.consoleMessagesMonitor.start();
        }
        else
        {
            this.consoleMessagesMonitor = null;
        }

        // The activity monitor receives this controller and the maximum inactivity time in
        // milliseconds; its absence, or its not running, makes isDead() true.
        if(PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "monitors.activity.period") > 0)
        {
            log.dbg("DominoController.initMonitors(): Initializing activity monitor." +
                 "Max inactivity time is set to: " + PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "monitors.activity.maxinactivitytime") + " seconds.");

            this.activityMonitor = new ActivityMonitor(this.dominoConfig, this, PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "monitors.activity.maxinactivitytime") * 1000);

            this.activityMonitor.setName("Activity Monitor:" + this.dominoConfig.getId());
            this.activityMonitor.setDaemon(true);
            this.activityMonitor.setPriority(Thread.MIN_PRIORITY);
            this.activityMonitor.addEventListener(this);
            ActivityMonitor.MAX_SLEEP_TIME = PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "monitors.activity.period") * 1000;
            // Maximum inactivity is also set through the instance reference, from the same
            // property passed to the constructor.
            this.activityMonitor.MAX_INACTIVITY_TIME = PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "monitors.activity.maxinactivitytime") * 1000;
            ActivityMonitor.STARTUP_WAIT = PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "monitors.activity.startupwait") * 1000;
            this.activityMonitor.start();
        }
        else
        {
            this.activityMonitor = null;
        }

        if(PropsWrapper.getBoolean(this.dominoConfig.getMonitoringProps(), "monitors.schedules.enable"))
        {
            log.dbg("DominoController.initMonitors(): Initializing scheduled tasks monitor for domino server: " + this.dominoConfig.getId());

            this.scheduledTasksMonitor = new ScheduledTasksMonitor(this.dominoConfig);
            this.scheduledTasksMonitor.setName("Scheduled Tasks Monitor:" + this.dominoConfig.getId());
            this.scheduledTasksMonitor.setDaemon(true);
            this.scheduledTasksMonitor.setPriority(Thread.MIN_PRIORITY);
            this.scheduledTasksMonitor.addEventListener(this);
            this.scheduledTasksMonitor.start();
        }
        else
        {
            this.scheduledTasksMonitor = null;
        }

        // The server tasks monitor runs when either task notifications or a task limit is enabled,
        // and it gets the whole controller rather than only the config.
        if(PropsWrapper.getBoolean(this.dominoConfig, "notes.ini.tasks.notifications") ||
           PropsWrapper.getBoolean(this.dominoConfig, "notes.ini.tasks.limit"))
        {
            log.dbg("DominoController.initMonitors(): Initializing server tasks monitor for domino server: " + this.dominoConfig.getId());

            this.serverTasksMonitor = new ServerTasksMonitor(this);
            this.serverTasksMonitor.setName("ServerTasks Monitor:" + this.dominoConfig.getId());
            this.serverTasksMonitor.setDaemon(true);
            this.serverTasksMonitor.setPriority(Thread.MIN_PRIORITY);
            this.serverTasksMonitor.addEventListener(this);
            this.serverTasksMonitor.start();
        }
        else
        {
            this.serverTasksMonitor = null;
        }

        // The aging period is in minutes. Example: 15 gives 15 * 60 * 1000 = 900000 ms.
        if(PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "monitors.aging.period") > 0)
        {
            log.dbg("DominoController.initMonitors(): Initializing file aging monitor for domino server: " + this.dominoConfig.getId());
            
            this.fileAgingMonitor = new FileAgingMonitor(this.dominoConfig);
            this.fileAgingMonitor.setName("File Aging Monitor:" + this.dominoConfig.getId());
            this.fileAgingMonitor.setDaemon(true);
            this.fileAgingMonitor.setPriority(Thread.MIN_PRIORITY);
            FileAgingMonitor.MAX_SLEEP_TIME = PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "monitors.aging.period") * 60 * 1000;
            this.fileAgingMonitor.start();
        }
        else
        {
            this.fileAgingMonitor = null;
        }
    }

    /**
     * Starts the report scheduler as defined in the monitoring properties.
     */
    public void initReportScheduler()
    {
        // With reports.disable.all set, nothing is created and any scheduler already running is
        // left as it is.
        if(PropsWrapper.getBoolean(this.dominoConfig.getMonitoringProps(), "reports.disable.all"))
        {
            return;
        }

        // An existing scheduler is shut down before a new one replaces it, so repeated starts do
        // not leave two schedulers running.
        if(this.getReportScheduler() != null)
        {
            this.getReportScheduler().shutdown(0);
        }

        this.setReportScheduler(new ReportScheduler());

        // Start delay for the Domino and disk reports, in minutes. Example: reports.period.wait 10
        // gives 600000 ms; every report period below is likewise minutes times 60000.
        int wait = PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "reports.period.wait") * 60 * 1000;

        log.dbg("CONFIG: reports.period.wait: " + PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "reports.period.wait"));

        if(!PropsWrapper.getBoolean(this.dominoConfig.getMonitoringProps(), "reports.disable.other"))
        {
            log.dbg("CONFIG: aging.period: " + PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "aging.period"));

            // The aging report starts with a delay of 0, while the reports below wait.
            this.getReportScheduler().addMonitor(new AgingMonitor(this, PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "aging.period") * 60 * 1000, 0));
        }

        if(!PropsWrapper.getBoolean(this.dominoConfig.getMonitoringProps(), "reports.disable.domino"))
        {
            log.dbg("CONFIG: reports.period.transactions: " + PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "reports.period.transactions"));

            this.getReportScheduler().addMonitor(new TransactionsReportMonitor(this, PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "reports.period.transactions") * 60 * 1000, wait));

            log.dbg("CONFIG: reports.period.tasks: " + PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "reports.period.tasks"));

            this.getReportScheduler().addMonitor(new TasksReportMonitor(this, PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "reports.period.tasks") * 60 * 1000, wait));

            log.dbg("CONFIG: reports.period.users: " + PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "reports.period.users"));

            this.getReportScheduler().addMonitor(new UsersReportMonitor(this, PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "reports.period.users") * 60 * 1000, wait));
        }

        if(!PropsWrapper.getBoolean(this.dominoConfig.getMonitoringProps(), "reports.disable.disk"))
        {
            // Partition type 1 gets the shared-space disk report; every other type gets the
            // dedicated-space report.
            if(this.getDominoConfig().getPartitionType() == 1)
            {
                log.dbg("CONFIG: reports.period.sharedspace: " + PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "reports.period.sharedspace"));

                this.getReportScheduler().addMonitor(new SharedSpaceReportMonitor(this, PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "reports.period.sharedspace") * 60 * 1000, wait));
            }
            else
            {
                log.dbg("CONFIG: reports.period.dedicatedspace: " + PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "reports.period.dedicatedspace"));

                this.getReportScheduler().addMonitor(new DedicatedSpaceReportMonitor(this, PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "reports.period.dedicatedspace") * 60 * 1000, wait));
            }
        }
    }

    protected boolean isAttached()
    {
        return attached;
    }

    private boolean isDead()
    {
        // Without a running activity monitor the server counts as dead, so failing RPC or HTTP
        // checks past the deadline decide alone; with one, only DEAD_FLAG counts.
        if((this.activityMonitor == null) || !this.activityMonitor.isRunning())
        {
            return true;
        }

        return((eventflags & DEAD_FLAG) != 0);
    }

    protected boolean isRestart()
    {
        return restart;
    }

    public boolean isRunning()
    {
        return this.running;
    }
    /**
     * Shuts down with no shutdown procedure.
     * @return true if the operation was successful, false otherwise.
     * @throws JDIException if the operation failed.
     */
    public synchronized boolean killDomino() throws JDIException
    {
        log.dbg("DominoController.killDomino(): Request to kill server: " + this.dominoConfig);
        // Flags are cleared and monitors stopped before the kill, so dead, frozen and memory marks
        // from the old process do not carry over into the next start.
        this.eventflags = 0;
        this.stopMonitors();
        // A fixed 300-second deadline covers the kill, independent of TIMER.
        this.resetTimer(300 * 1000);

        int saved_status = this.dominoConfig.getStatus();
        // Status shows SHUTTING DOWN (5) during the kill; the previous status is kept so a failure
        // can restore it.
        dominoConfig.setStatus(5);
        if(!this.processManager.killDomino(this.dominoConfig))
        {
            log.err("DominoController.killDomino(): Failed to kill " + dominoConfig + " properly.");
            // On failure the old status and monitors come back and the deadline is set to now, so
            // any timer check on the next pass is already due.
            dominoConfig.setStatus(saved_status);
            this.initMonitors();
            this.resetTimer(0);
            return false;
        }

        // After a kill the server counts as STOPPED (1) and not operational; attached keeps its
        // value.
        this.operational = false;

        dominoConfig.setStatus(1);

        log.dbg("DominoController.killDomino(): Domino server " + this.dominoConfig + " is down.");

        if(this.getReportScheduler() != null)
        {
            this.getReportScheduler().shutdown(0);
        }

        // A deadline of now lets the following start or loop pass act without waiting.
        this.resetTimer(0);

        return true;
    }

    /**
     * Lists the processes of this Domino server.
     */
    public synchronized Vector listProcesses() throws JDIException
    {
        return this.processManager.listProcesses(this.dominoConfig);
    }

    /**
     * Removes the given DominoEventListener from this DominoController
     * @param del The listener to be removed
     */
    public synchronized void removeEventListener(DominoEventListener del)
    {
        this.eq.removeEventListener(del);
    }

    private synchronized void resetTimer()
    {
        // Deadline of now plus TIMER, 300 seconds unless monitors.timer overrides it.
        this.resetTimer(TIMER);
    }

    private synchronized void resetTimer(long newtimer)
    {
        // Example: with TIMER 300000 at now = T the deadline becomes T + 300000 ms.
        this.timer = newtimer + (new Date()).getTime();
    }

    /**
     * Restarts the Domino server (kill, start).
     * It also increases restart count.
     * @return true if server restart was attempted, false if there were too many restarts recently.
     * @throws JDIException
     */
    public synchronized boolean restartDomino() throws JDIException
    {
        // The public hard restart counts against the restart limit and sends no mail.
        return this.restartDomino(true);
    }

    private synchronized boolean restartDomino(boolean limit_restarts) throws JDIException
    {
        return this.restartDomino(limit_restarts, null);
    }

    private synchronized boolean restartDomino(boolean limit_restarts, String reason) throws JDIException
    {
        // Same counting as softRestartDomino; with limit_restarts false the counters are untouched
        // and the restart is never refused.
        if(limit_restarts)
        {
            long now = (new Date()).getTime();

            // A new window opens when more than five minutes passed since the window began, not
            // since the previous restart.
            if((now - this.getLastRestart()) > MIN_RESTART_INTERVAL)
            {
                this.setLocalRestartCount(0);
                this.setLastRestart(now);
            }

            // Both counts rise before the check, so a refused restart still adds to the
            // DominoConfig total.
            this.setRestartCount(this.getRestartCount() + 1);
            this.setLocalRestartCount(this.getLocalRestartCount() + 1);

            // Example: restarts at minutes 0, 1, 2 and 3 get local counts 1 to 4 and proceed; a
            // fifth at minute 4 reaches 5 and is refused; one at minute 6 opens a new window with
            // count 1.
            if(this.getLocalRestartCount() >= MAX_RESTARTS)
            {
                log.msg("DominoController.restartDomino(): Domino server " + this.getDominoConfig().getId() + " might be damaged. Won't be automatically restarted this time.");
                return false;
            }
        }

        log.msg("DominoController.restartDomino(): Domino server " + this.getDominoConfig().getId() + " is being killed.");
        // The kill runs whether or not the server is up, and a failed kill ends the restart. The
        // result of startDomino() is ignored, so true here means only that a restart was tried,
        // not that the server is running.
        if(!this.killDomino())
        {
            return false;
        }
        this.startDomino();

        // A mail is sent only when a reason was given, after the start attempt.
        if(reason != null)
        {
            // Prepare the report line
            String partition = this.dominoConfig.getIPAlias().getIP();

            if(this.dominoConfig.getIPAlias().getHostname() != null &&
               this.dominoConfig.getIPAlias().getHostname().length >= 2)
            {
                partition = this.dominoConfig.getIPAlias().getHostname()[1] + "/" + partition;
            }

            // Send email msg to notification list
            com.Elbero.jdi.server.DominoManager.sendEmailNotification(
                "Host UNID: "       + Props.getString("unid.host") +
                "\nPartiton: "       + partition +
                "\nPartition UNID: " + this.dominoConfig.getPartitionUNID() + " ID: " + this.dominoConfig.toString() +
                " RESTARTED. LOG Name: " + this.getDominoConfig().getDateLogfile() + "\n\n\nRestart reason:" + reason + ".\n\n",
                "Jedi RESTART report (" + Props.getString("app.version") + " PUNID=" + this.dominoConfig.getPartitionUNID() + " ID=" + this.dominoConfig.getId() + " HOST=" + partition + ")",
                this.getEmailNotificationRecipients()
            );
        }

        return true;
    }

    /**
     * Starts monitoring a running Domino server. This should be called when you start JDI after a crash.
     * @return true if the server is attached (monitored), false otherwise.
     */
    public synchronized boolean restoreDomino()
    {
        // Same as attachDomino.
        return this.attachDomino();
    }

    /**
     * Main loop for the controller. Monitors the status of Domino and monitors.
     * Invokes monitor methods for problem detection and applies recovery actions.
     */
    public void run()
    {
        try
        {
            // monitor becomes true once processes are seen and stays true across passes; it gates
            // the health checks below and is cleared only after a detach when
            // monitors.allow_other_monitoring_apps is set.
            boolean monitor = false;

            log.dbg("DominoController.run(): " + this.dominoConfig.getId());
            // The event queue runs for the life of this loop; the finally block shuts it down.
            this.eq.start();
            this.setRunning(true);

            // The first pass therefore checks for processes and attaches to a server that is
            // already running.
            this.operational = false;

            // A non-positive monitors.timer keeps the 300-second default.
            if(PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "monitors.timer") > 0)
            {
                TIMER = PropsWrapper.getInt(this.dominoConfig.getMonitoringProps(), "monitors.timer") * 1000;
            }

            while(this.isRunning())
            {
                try
                {
                    // One timestamp serves every deadline comparison in the pass.
                    long now = (new Date()).getTime();

                    // The pass decides under the controller's lock, so synchronized commands and
                    // event handling wait for it and cannot change status or flags midway.
                    synchronized(this)
                    {
                        // Process existence is checked only while not operational; once
                        // operational, health comes from RPC, HTTP and the event flags.
                        if(this.operational == false)
                        {
                            log.warn("main event looprecovery.softrestarts=" + PropsWrapper.getBoolean(this.dominoConfig.getMonitoringProps(), "recovery.softrestarts") + " raw recovery.softrestart=" + this.dominoConfig.getMonitoringProps().getProperty("recovery.softrestarts"));
                            boolean processes = this.processManager.exists(this.dominoConfig);
                            log.dbg("DominoController.run(): " + this.hashCode() + " " + this.dominoConfig.getId() + ": checking server status " + this.getStringStatus() + "[now = " + now + ", timer=" + this.getTimer() + ", monitor=" + monitor + ", restart=" + this.isRestart() + "]");

                            if(processes)
                            {
                                // Processes exist while status is STOPPED (1), for example after
                                // an outside start: take them over by attaching.
                                if(dominoConfig.getStatus() == 1)
                                {
                                    if(!this.attachDomino())
                                    {
                                        log.warn("DominoController.run(): " + this.getDominoConfig().getId() + " attach failed " + this.getStringStatus());
                                    }
                                }

                                monitor = true;
                            }
                            else
                            {
                                // No processes while STARTING UP (6) or PROBABLY RUNNING (7) is
                                // tolerated until the deadline. Example: started at T with TIMER
                                // 300000 and still no processes after T + 300000, so a counted
                                // hard restart with a mail follows.
                                if((dominoConfig.getStatus() == 6 || dominoConfig.getStatus() == 7) &&
                                   now > this.getTimer())
                                {
                                    log.dbg("DominoController.run(): Domino " + dominoConfig.getId() + " is not starting up. Restarting.");

                                    if(!this.restartDomino(true, "server startup failed"))
                                    {
                                        log.err("DominoController.run(): " + dominoConfig.getId() + ": restart failed!");
                                    }
                                }
                                else if(dominoConfig.getStatus() != 1 && dominoConfig.getStatus() != 6)
                                {
                                    // Any other status except 1 and 6 means the processes went away, for
                                    // example after a soft stop. Detaching brings the status to 1
                                    // and clears the event flags.
                                    if(!this.detachDomino())
                                    {
                                        log.warn("DominoController.run(): " + this.getDominoConfig().getId() + " dettach failed " + this.getStringStatus());
                                    }

                                    // With monitors.allow_other_monitoring_apps set, the health
                                    // checks pause until processes are seen again.
                                    if(PropsWrapper.getBoolean(this.dominoConfig.getMonitoringProps(), "monitors.allow_other_monitoring_apps"))
                                    {
                                        monitor = false;
                                    }
                                }

                                // A pending soft restart is completed here, once the stop has
                                // removed the processes; startDomino clears the flag.
                                if(this.isRestart())
                                {
                                    if(!this.startDomino())
                                    {
                                        log.warn("DominoController.run(): " + this.getDominoConfig().getId() + " start failed " + this.getStringStatus());
                                    }
                                }
                            }

                            log.dbg("DominoController.run(): " + this.hashCode() + " " + this.dominoConfig.getId() + ": done checking server status " + this.getStringStatus() + "[now = " + now + ", timer=" + this.getTimer() + ", monitor=" + monitor + ", restart=" + this.isRestart() + "]");
                        }

                        // Recover failed soft shutdowns
                        if(monitor &&
                           dominoConfig.getStatus() == 5 &&
                           this.isRestart() && ((this.eventflags != 0) || now > this.getTimer()))
                        {
                            // Reaching SHUTTING DOWN (5) here means processes were still found
                            // this pass; with a restart pending and a flag raised or the deadline
                            // set by stopDomino passed, the server is killed and started. Example:
                            // soft restart at T, processes still present after T + TIMER.
                            if(!this.restartDomino(
                                true,   // check restarts
                                this.buildReport("", "Flags: " + flagsToString(eventflags) + "\n" +
                                                     "SOFT SHUTDOWN FAILED" + "\n\n" +
                                                     "HTTP Log:" + "\n" + (this.httpMonitor != null ? this.httpMonitor.getRecoverLog() : "") + "\n\n" +
                                                     "LOG:" + "\n" +
                                                     this.getString(this.getLastNBytesFromLogFile(8192))
                                )
                            ))
                            {
                                log.warn("DominoController.run(): " + this.getDominoConfig().getId() + " restart failed " + this.getStringStatus());
                            }
                        }

                        // Health checks skip SHUTTING DOWN (5), where failing services are
                        // expected.
                        if(monitor &&
                           (dominoConfig.getStatus() != 5))
                        {
                            log.dbg("DominoController.run(): " + this.getDominoConfig().getId() + ": checking RPC status.");

                            // A disabled monitor counts as up, so with neither monitor present
                            // only event flags can trigger recovery.
                            boolean rpcstatus = true;
                            if(this.rpcMonitor != null)
                            {
                                rpcstatus = this.rpcMonitor.isServiceUp();
                            }

                            boolean httpstatus = true;
                            if(this.httpMonitor != null)
                            {
                                httpstatus = this.httpMonitor.isServiceUp();
                            }

                            log.dbg("DominoController.run(): " + this.getDominoConfig().getId() + ": checking HTTP status.");

                            if(rpcstatus && httpstatus)
                            {
                                // Promotion to RUNNING (2) happens only from STARTING UP or
                                // PROBABLY RUNNING; a FROZEN (3) server stays frozen even when the
                                // services answer.
                                if((this.operational == false) &&
                                   (this.dominoConfig.getStatus() == 7 ||
                                    this.dominoConfig.getStatus() == 6))
                                {
                                    this.operational = true;
                                    this.dominoConfig.setStatus(2);
                                }
                            }
                            else
                            {
                                log.err("DominoController.run(): Domino " + dominoConfig.getId() + " not alive yet. Notes RPC/HTTP status: " + rpcstatus + "/" + httpstatus + " " + this.getStringStatus());
                                // A failed check clears operational, so the next pass re-checks
                                // the processes.
                                this.operational = false;
                                // A RUNNING (2) server that fails a check is handled at once;
                                // other statuses must be past the deadline and also look dead.
                                // Example: STARTING UP before the deadline just waits another
                                // pass.
                                if((now > this.getTimer()) && this.isDead() || (this.dominoConfig.getStatus() == 2))
                                {
                                    log.err("DominoController.run(): Domino " + dominoConfig.getId() + " is dead. Notes RPC/HTTP status: " + rpcstatus + "/" + httpstatus + " " + this.getStringStatus());
                                    log.dbg("DominoController.run(): Domino " + dominoConfig.getId() + " is dead. Status: " + dominoConfig.getStatus());

                                    // Only STARTING UP, PROBABLY RUNNING, RUNNING and FROZEN are
                                    // recovered; SHUTTING DOWN and STOPPED fall through unchanged.
                                    switch(dominoConfig.getStatus())
                                    {
                                        case 2:
                                        case 7:
                                        case 6:
                                        case 3:

                                            // A soft restart is tried only when no event flag is
                                            // set and soft restarts are enabled; with any flag set
                                            // the server gets a hard restart instead.
                                            if((this.eventflags == 0) &&
                                               PropsWrapper.getBoolean(this.dominoConfig.getMonitoringProps(), "recovery.softrestarts"))
                                            {
                                                // Status goes to PROBABLY RUNNING (7) before the
                                                // soft restart; stopDomino then moves it to SHUTTING
                                                // DOWN (5) if the stop request succeeds.
                                                this.dominoConfig.setStatus(7);

                                                String report = "Flags: " + flagsToString(this.eventflags) + " " +
                                                                "Http: " + this.getStringStatus(httpstatus) + " " +
                                                                "RPC: " + this.getStringStatus(rpcstatus) + "\n\n" +
                                                                "LOG:" + "\n" + this.getString(this.getLastNBytesFromLogFile(8192));

                                                if(this.httpMonitor != null)
                                                {
                                                    report += "\n\nHTTP Log:" + "\n" + this.httpMonitor.getRecoverLog();
                                                }

                                                if(!this.softRestartDomino(
                                                    true,   // check restarts
                                                    this.buildReport(
                                                        "",
                                                        report
                                                    )
                                                ))
                                                {
                                                    log.warn("DominoController.run(): " + this.getDominoConfig().getId() + " soft restart failed " + this.getStringStatus());
                                                }
                                            }
                                            else
                                            {
                                                String report = "Flags: " + flagsToString(this.eventflags) + " " +
                                                                "Http: " + this.getStringStatus(httpstatus) + " " +
                                                                "RPC: " + this.getStringStatus(rpcstatus) + "\n\n" +
                                                                "LOG:" + "\n" + this.getString(this.getLastNBytesFromLogFile(8192));

                                                if(this.httpMonitor != null)
                                                {
                                                    report += "\n\nHTTP Log:" + "\n" + this.httpMonitor.getRecoverLog();
                                                }
                                                // FROZEN (3) is set before the report is built, so
                                                // the mail's status label reads FROZEN.
                                                this.dominoConfig.setStatus(3);
                                                if(!this.restartDomino(
                                                    true,   // check restarts
                                                    this.buildReport("", report)
                                                ))
                                                {
                                                    log.warn("DominoController.run(): " + this.getDominoConfig().getId() + " restart failed " + this.getStringStatus());
                                                }
                                            }

                                        break;
                                    }
                                }
                            }

                            // Dead or frozen flags force a counted hard restart for the same four
                            // statuses; a kill clears eventflags, so a restart already done above
                            // in this pass leaves this block with nothing to do.
                            if((this.eventflags & (DEAD_FLAG | FROZEN_FLAG)) != 0)
                            {
                                this.operational = false;
                                log.err("DominoController.run(): Domino " + dominoConfig.getId() + " dead or frozen. Notes RPC/HTTP/FLAGS status: " + rpcstatus + "/" + httpstatus + "/" + this.eventflags + " " + this.getStringStatus());

                                switch(dominoConfig.getStatus())
                                {
                                    case 2:
                                    case 7:
                                    case 6:
                                    case 3:

                                        // Marked FROZEN (3) before the report is built, as above.
                                        this.dominoConfig.setStatus(3);

                                        if(!this.restartDomino(
                                            true,   // check restarts
                                            this.buildReport("", "Flags: " + flagsToString(this.eventflags) + " " + "Http: " + httpstatus + " " + "RPC: " + rpcstatus + "\n\n" +
                                                                 "LOG:" + "\n" + this.getString(this.getLastNBytesFromLogFile(8192))
                                            )
                                        ))
                                        {
                                            log.warn("DominoController.run(): " + this.getDominoConfig().getId() + " restart failed " + this.getStringStatus());
                                        }
                                        break;
                                }
                            }
                            else if((this.eventflags & NOMEMORY_FLAG) != 0)
                            {
                                // Low memory alone leads to a restart only when
                                // recovery.enable_low_memory_restart is on.
                                log.warn("memory event caught!, statu=" + this.dominoConfig.getStatus() + " recovery.softrestarts=" + PropsWrapper.getBoolean(this.dominoConfig.getMonitoringProps(), "recovery.softrestarts") + " recovery.enable_low_memory_restart=" + PropsWrapper.getBoolean(this.dominoConfig.getMonitoringProps(), "recovery.enable_low_memory_restart"));

                                if(PropsWrapper.getBoolean(this.dominoConfig.getMonitoringProps(), "recovery.enable_low_memory_restart"))
                                {
                                    // FROZEN (3) is not listed here, unlike the dead or frozen
                                    // case; soft or hard restart follows recovery.softrestarts.
                                    switch(this.dominoConfig.getStatus())
                                    {
                                        case 2:
                                        case 7:
                                        case 6:
                                            if(PropsWrapper.getBoolean(this.dominoConfig.getMonitoringProps(), "recovery.softrestarts"))
                                            {
                                                this.dominoConfig.setStatus(7);

                                                String report = "Flags: " + flagsToString(this.eventflags) + " " +
                                                                "Http: " + this.getStringStatus(httpstatus) + " " +
                                                                "RPC: " + this.getStringStatus(rpcstatus) + "\n\n" +
                                                                "LOG:" + "\n" + this.getString(this.getLastNBytesFromLogFile(8192));
                                                if(this.httpMonitor != null)
                                                {
                                                    report += "\n\nHTTP Log:" + "\n" + this.httpMonitor.getRecoverLog();
                                                }

                                                if(!this.softRestartDomino(
                                                    true,   // check restarts
                                                    this.buildReport("", report)
                                                ))
                                                {
                                                    log.warn("DominoController.run(): " + this.getDominoConfig().getId() + " soft restart failed " + this.getStringStatus());
                                                }
                                            }
                                            else
                                            {
                                                this.dominoConfig.setStatus(3);

                                                String report = "Flags: " + flagsToString(this.eventflags) + " " +
                                                                "Http: " + this.getStringStatus(httpstatus) + " " +
                                                                "RPC: " + this.getStringStatus(rpcstatus) + "\n\n" +
                                                                "LOG:" + "\n" + this.getString(this.getLastNBytesFromLogFile(8192));

                                                if(this.httpMonitor != null)
                                                {
                                                    report += "\n\nHTTP Log:" + "\n" + this.httpMonitor.getRecoverLog();
                                                }
                                                if(!this.restartDomino(
                                                    true,   // check restarts
                                                    this.buildReport("", report)
                                                ))
                                                {
                                                    log.warn("DominoController.run(): " + this.getDominoConfig().getId() + " restart failed " + this.getStringStatus());
                                                }
                                            }

                                        break;
                                    }
                                }
                                else
                                {
                                    log.warn("restarting on memory warning is disabled");
                                }
                            }
                        }
                    }

                    log.dbg("DominoController.run(): " + this.hashCode() + " " + this.getDominoConfig().getId() + ": sleeping " + this.getStringStatus() + "[now = " + now + ", timer=" + this.getTimer() + ", monitor=" + monitor + ", restart=" + this.isRestart() + "]");

                    // The pause is skipped once shutdown has cleared running, so the loop ends
                    // without another minute's wait.
                    if(this.isRunning())
                    {
                        sleep(MAX_SLEEP_TIME);
                    }
                }
                catch(InterruptedException e)
                {
                }
                catch(IllegalThreadStateException e)
                {
                    // After this error the loop continues with the next pass without sleeping.
                    log.err("DominoController.run(): " + this.hashCode() + " " + this.getDominoConfig().getId() + " IllegalThreadStateException: " + this.getStringStatus(), e);
                }
                catch(Throwable e)
                {
                    // Any other failure is mailed with its stack trace and the loop keeps going;
                    // the pause below limits how often such a mail can repeat.
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    log.err("DominoController.run(): " + this.hashCode() + " " + this.getDominoConfig().getId() + " UNEXPECTED Exception: APPLICATION MIGHT GET UNSTABLE " + this.getStringStatus(), e);
                    DominoManager.sendEmailNotification("Host UNID: " + Props.getString("unid.host") + "\nPartition UNID: " + this.dominoConfig.getPartitionUNID() + " ID: " + this.dominoConfig.toString() + "\nMONITORING NOT DOWN FOR THIS PARTITION.\nDomino Controller unexpected exception encountered. Restart this partition or jedi manually.\n Stack trace:\n" + sw.toString(), "Jedi INTERNAL ERROR (PUNID=" + this.dominoConfig.getPartitionUNID() + " ID=" + this.dominoConfig.getId() + ")");

                    try
                    {
                        // An interrupt here skips the pause, so the next failure could send
                        // another mail at once.
                        sleep(MAX_SLEEP_TIME);
                    }
                    catch(InterruptedException ee)
                    {
                        log.err("DominoController.run(): SLEEP Interrupted! Mail flood danger!", ee);
                        ee.printStackTrace();
                    }
                }
            }
        }
        catch(Throwable e)
        {
            // Reached when an error escapes the per-pass handlers or the setup before the loop;
            // monitoring stops and status becomes UNKNOWN (4).
            log.err("DominoController.run(): " + this.hashCode() + " Domino server " + this.dominoConfig.getId() + " UNEXPECTED Exception: " + this.getStringStatus(), e);
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            DominoManager.sendEmailNotification("Host UNID: " + Props.getString("unid.host") + "\nPartition UNID: " + this.dominoConfig.getPartitionUNID() + " ID: " + this.dominoConfig.toString() + "\nMONITORING DOWN FOR THIS PARTITION.\nDomino Controller unexpected exception encountered. Restart jedi or this partition.\nStack trace:\n" + sw.toString(), "Jedi INTERNAL ERROR (PUNID=" + this.dominoConfig.getPartitionUNID() + " ID=" + this.dominoConfig.getId() + ")");
            this.getDominoConfig().setStatus(4);
        }
        finally
        {
            // Cleanup runs however the loop ends; shutdown() performs the same steps, so they can
            // run twice.
            if(this.eq != null)
            {
                this.eq.shutdown(0);
            }

            if(this.getReportScheduler() != null)
            {
                this.getReportScheduler().shutdown(0);
            }

            this.stopMonitors();
            this.setRunning(false);
        }
        log.msg("DominoController.run(): Domino server " + this.dominoConfig.getId() + " thread stopped " + this.getStringStatus());
    }

    protected synchronized void runReports()
    {
        // Runs every report now, outside the scheduler's timing.
        if(this.getReportScheduler() != null)
        {
            this.getReportScheduler().runAllReports();
        }
    }

    protected void setAttached(boolean newAttached)
    {
        attached = newAttached;
    }

    private void setConsoleMessagesMonitor(ConsoleMessagesMonitor newConsoleMessagesMonitor)
    {
        consoleMessagesMonitor = newConsoleMessagesMonitor;
    }

    public void setDominoConfig(DominoConfig newDominoConfig)
    {
        dominoConfig = newDominoConfig;
    }

    protected void setLastRestart(long newLastRestart)
    {
        this.lastRestart = newLastRestart;
    }

    private void setLocalRestartCount(int newLocalRestartCount)
    {
        this.localRestartCount = newLocalRestartCount;
    }

    public void setProcessManager(DominoProcessManager processManager)
    {
        this.processManager = processManager;
    }

    private void setProcessMonitor(ProcessMonitor newProcessMonitor)
    {
        this.processMonitor = newProcessMonitor;
    }

    public void setReportScheduler(ReportScheduler newReportScheduler)
    {
        this.reportScheduler = newReportScheduler;
    }

    protected void setRestart(boolean newRestart)
    {
        restart = newRestart;
    }

    private void setRestartCount(int newRestartCount)
    {
        this.dominoConfig.setRestartCount(newRestartCount);
    }

    public void setRunning(boolean newRunning)
    {
        this.running = newRunning;
    }

    protected void setTimer(long newTimer)
    {
        // Takes an absolute time in milliseconds since the epoch, not a delay as resetTimer does.
        timer = newTimer;
    }

    /**
     * Shuts down the polling thread and the monitors, then waits up to 30 seconds for the thread to end.
     * @param sig Shutdown signal.
     * @see com.Elbero.shutdown.Shutdownable#shutdown(int)
     */
    public void shutdown(int sig)
    {
        log.dbg("DominoController.shutdown(): " + this.getDominoConfig().getId() + " Shutting down controller.");

        // The interrupt wakes the loop from its sleep; with running then false it exits after the
        // current pass.
        this.interrupt();

        // The signal is only stored.
        this.signal = sig;
        this.setRunning(false);

        if(this.eq != null)
        {
            this.eq.shutdown(0);
        }

        if(this.getReportScheduler() != null)
        {
            this.getReportScheduler().shutdown(0);
        }

        // Resources are released here as well as in the loop's finally block.
        stopMonitors();

        log.dbg("DominoController.shutdown(): " + this.getDominoConfig().getId() + " Almost done...");

        try
        {
            // Waits at most 30 seconds for the loop thread; an interrupt of the waiting caller
            // ends the wait silently.
            this.join(30 * 1000);
        }
        catch(InterruptedException e)
        {
        }

        log.msg("DominoController.shutdown(): " + this.getDominoConfig().getId() + " Domino server stopped.");
    }

    /**
     * Starts the restart procedure of Domino server.
     * As soon as the thread stops the server it will be started.
     * @return true if going towards restart was successful, false otherwise
     * @throws JDIException
     */
    public synchronized boolean softRestartDomino() throws JDIException
    {
        // Counted soft restart without a mail.
        return this.softRestartDomino(true, null);
    }

    /**
     * Starts the restart procedure of Domino server.
     * As soon as the thread stops the server it will be started.
     * @param limit_restarts If true it increases the restart counters and refuses too frequent restarts. If false it does not change them.
     * @param reason If not null, an email notification with this reason is sent about the restart.
     * @return true if going towards restart was successful, false otherwise
     * @throws JDIException
     */
    public synchronized boolean softRestartDomino(boolean limit_restarts, String reason) throws JDIException
    {
        // Restart limiting matches restartDomino: a new window after five minutes, refusal at the
        // fifth restart within it.
        if(limit_restarts)
        {
            long now = (new Date()).getTime();

            if((now - this.getLastRestart()) > MIN_RESTART_INTERVAL)
            {
                this.setLocalRestartCount(0);
                this.setLastRestart(now);
            }

            this.setRestartCount(this.getRestartCount() + 1);
            this.setLocalRestartCount(this.getLocalRestartCount() + 1);

            if(this.getLocalRestartCount() >= MAX_RESTARTS)
            {
                log.msg("DominoController.softRestartDomino(): Domino server " + this.getDominoConfig().getId() + " might be damaged. Won't be automatically restarted this time.");
                return false;
            }
        }

        log.msg("DominoController.softRestartDomino(): Domino server " + this.getDominoConfig().getId() + " is being stopped.");
        // The stop result is not checked. restart must be set after this call, because stopDomino
        // clears it; set before, the loop would never start the server again.
        this.stopDomino();

        // This gets reset in run when the domino server stops
        this.setRestart(true);

        if(reason != null)
        {
          // Partition label built as in handleDominoEvent: second host name and IP when two or
          // more names exist.
          String partition = this.dominoConfig.getIPAlias().getIP();

          if(this.dominoConfig.getIPAlias().getHostname() != null &&
             this.dominoConfig.getIPAlias().getHostname().length >= 2)
          {
              partition = this.dominoConfig.getIPAlias().getHostname()[1] + "/" + partition;
          }

          DominoManager.sendEmailNotification(
              "Host UNID: " + Props.getString("unid.host") + "\nPartiton: "       + partition + "\nPartition UNID: " + this.dominoConfig.getPartitionUNID() + " ID: "           + this.dominoConfig.toString() + " RESTARTED (soft). LOG Name: " + this.getDominoConfig().getDateLogfile() + "\n\n\nRestart reason:" + reason + ".\n\n",
              "Jedi SOFT RESTART report (" + Props.getString("app.version") + " PUNID=" + this.dominoConfig.getPartitionUNID() + " ID=" + this.dominoConfig.getId() +                          " HOST=" + partition + ")",
              this.getEmailNotificationRecipients()
          );
        }

        // Wakes the loop so it notices the stop without waiting; when called from the loop itself,
        // the next sleep returns at once.
        this.interrupt();

        return true;
    }

    /**
     * Starts up Domino server and all monitors.
     * @return true if operation was successful, false otherwise.
     * @throws JDIException
     */
    public synchronized boolean startDomino() throws JDIException
    {
        // A server that already runs is attached, as the run loop does, not started a second time:
        // a start (startall) can come before or during the loop's first look at the processes.
        if((this.dominoConfig.getStatus() == 1 || this.dominoConfig.getStatus() == 7) &&
           this.processManager.exists(this.dominoConfig))
        {
            // attachDomino returns false when already attached, so a repeated start of a running
            // server reports failure without side effects.
            return this.attachDomino();
        }

        // The deadline gives the new process TIMER milliseconds to appear before the loop treats
        // the start as failed.
        this.resetTimer();
        this.setRestart(false);
        // Flags from the previous run are dropped, which re-enables the once-only memory mail.
        this.eventflags = 0;

        log.dbg("Starting server: " + this.getDominoConfig().getId());

        if(!this.checkNotesIni())
        {
            log.err("DominoController.startDomino(): " + dominoConfig.getId() + ": invalid values in notes.ini.");
            return false;
        }

        dominoConfig.setDateLogfile(dominoConfig.getLogfile() + new SimpleDateFormat("yyyyMMdd.HHmmss").format(new Date()));
        // Unlike the alternative start path, no Process object is required here; a true result
        // from the manager is enough.
        boolean ret = this.processManager.startDomino(this.dominoConfig);

        if(!ret)
        {
            return false;
        }
        
        this.getDominoConfig().setSessionID(DominoManager.idMaker.newSessionID(this.getDominoConfig()));

        // STARTING UP (6); the loop promotes it to RUNNING (2) once the RPC and HTTP checks pass.
        dominoConfig.setStatus(6);

        this.initMonitors();
        this.initReportScheduler();
        this.setAttached(true);

        // Listeners receive event 8 after a successful start.
        this.announceAll(8);

        return true;
    }

    /**
     * Stops Domino. The monitors are left running.
     * @return true if operation was successful, false otherwise.
     * @throws JDIException
     */
    public synchronized boolean stopDomino() throws JDIException
    {
        log.dbg("DominoController.stopDomino(): " + this.getDominoConfig().getId() + " stop request.");

        // The deadline lets the loop judge a soft stop as failed once TIMER milliseconds pass with
        // processes still present.
        this.resetTimer();

        log.dbg("DominoController.stopDomino(): processManager=" + this.processManager);

        try
        {
            boolean ret = this.processManager.stopDomino(this.dominoConfig);

            if(!ret)
            {
                log.warn("DominoController.stopDomino(): " + this.getDominoConfig().getId() + "WARNING!!!! Could not stop domino!");
                return false;
            }

            // Status moves to SHUTTING DOWN (5) from any state but STOPPED; an already stopped
            // server stays STOPPED.
            if(this.dominoConfig.getStatus() != 5 &&
               this.dominoConfig.getStatus() != 1)
            {
                this.dominoConfig.setStatus(5);
            }

            this.operational = false;
            // Clears any pending restart; softRestartDomino sets it again after this returns.
            this.setRestart(false);

            return true;
        }
        catch(Exception e)
        {
            // Any exception from the manager is logged and reported as false rather than thrown.
            e.printStackTrace();
            log.err("DominoController.stopDomino():" + this.getDominoConfig().getId() + " UNEXPECTED Exception", e);
            return false;
        }
    }

    /**
     * Stops all monitors.
     */
    public void stopMonitors()
    {
        log.dbg("DominoController.stopMonitors():" + this.dominoConfig + " stopping monitors");

        // Each existing monitor is shut down in turn; the fields keep their references until a
        // later initMonitors replaces them.
        if(this.httpMonitor != null)
        {
            this.httpMonitor.shutdown(0);
        }

        log.dbg("DominoController.stopMonitors():" + this.dominoConfig + " http monitor down");

        if(this.rpcMonitor != null)
        {
            this.rpcMonitor.shutdown(0);
        }

        log.dbg("DominoController.stopMonitors():" + this.dominoConfig + " rpc monitor down");

        if(this.consoleMessagesMonitor != null)
        {
            this.consoleMessagesMonitor.shutdown(0);
        }

        log.dbg("DominoController.stopMonitors():" + this.dominoConfig + " console messages monitor down");

        if(this.activityMonitor != null)
        {
            this.activityMonitor.shutdown(0);
        }

        log.dbg("DominoController.stopMonitors():" + this.dominoConfig + " activity monitor down");

        if(this.scheduledTasksMonitor != null)
        {
            this.scheduledTasksMonitor.shutdown(0);
        }

        log.dbg("DominoController.stopMonitors():" + this.dominoConfig + " scheduled tasks monitor down");

        if(this.serverTasksMonitor != null)
        {
            this.serverTasksMonitor.shutdown(0);
        }

        log.dbg("DominoController.stopMonitors():" + this.dominoConfig + " server tasks monitor down");

        if(this.fileAgingMonitor != null)
        {
            this.fileAgingMonitor.shutdown(0);
        }

        log.dbg("DominoController.stopMonitors():" + this.dominoConfig + " file aging monitor down");

        log.dbg("DominoController.stopMonitors():" + this.dominoConfig + " all monitors down.");
    }

    /**
     * Returns a string representation of the object.
     * @return A string representation of the object.
     */
    public String toString()
    {
        // Thread's string form, which includes the thread name set in the constructor with the
        // server id.
        return super.toString();
    }

}
