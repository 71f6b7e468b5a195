/*
 * Keeps one DominoController per configured partition, keyed by partition id, and runs as a
 * long-lived thread that starts the event queue, the report scheduler, the text consoles and the
 * object exchange servers, then idles until shut down. Per-partition requests such as startDomino,
 * stopDomino, killDomino and restartDomino look the controller up in the dominos table and
 * delegate to it, turning exceptions into false or null results plus log entries. Configuration
 * arrives through setDominos or reloadConfig and updateConfig, which build or replace controllers,
 * register this manager as their event listener and then rebuild ACLs from the users, group and
 * ACL configs that initSecurity loads. Controller events come back through handleDominoEvent and
 * go to the DominoEventQueue for its listeners. The Jedi constructor must run before run() or the
 * event methods, because it creates the queue and reads the properties the rest relies on.
 */
package com.Elbero.jdi.server;

import com.Elbero.jdi.client.PartitionConfig;
import com.Elbero.jdi.config.ConfigFilesCRCManager;
import com.Elbero.jdi.config.ConfigManager;
import com.Elbero.jdi.config.DominoACLConfig;
import com.Elbero.jdi.config.DominoConfigurator;
import com.Elbero.jdi.config.GroupConfig;
import com.Elbero.jdi.config.UsersConfig;
import com.Elbero.jdi.id.NewSessionID;
import com.Elbero.jdi.ipconfig.AddressException;
import com.Elbero.jdi.ipconfig.HostsFileManager;
import com.Elbero.jdi.ipconfig.IPAddress;
import com.Elbero.jdi.ipconfig.IPAddressSpace;
import com.Elbero.jdi.ipconfig.IPConfigurator;
import com.Elbero.jdi.ipconfig.UnixHostsFileManager;
import com.Elbero.jdi.report.AgingMonitor;
import com.Elbero.jdi.report.OldReportFileFilter;
import com.Elbero.jdi.report.Report;
import com.Elbero.jdi.report.ReportCleaner;
import com.Elbero.jdi.report.ReportListener;
import com.Elbero.jdi.report.ReportScheduler;
import com.Elbero.jdi.report.SolarisDiskFreeReportMonitor;
import com.Elbero.jdi.report.SolarisUpTimeReportMonitor;
import com.Elbero.jdi.report.SwapSpaceReportMonitor;
import com.Elbero.jdi.security.Acl;
import com.Elbero.jdi.security.User;
import com.Elbero.joes2.ObjectExchangeServer;
import com.Elbero.shutdown.Shutdownable;
import com.Elbero.util.Props;
import com.Elbero.util.log;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.PasswordAuthentication;

/**
 * Extending Thread makes run() the server's main loop. DominoEventListener lets each controller
 * report back to this manager, and ReportListener lets report monitors hand it finished reports.
 */
public class DominoManager extends Thread implements Shutdownable, DominoEventListener, ReportListener {

    /**
     * Maps partition id to its DominoController. setDominos replaces the whole table, while
     * updateConfig edits it in place. The bulk methods walk it under this object's lock, but the
     * single-id methods read it without that lock and rely on Hashtable's own synchronization.
     */
    private Hashtable dominos = new Hashtable();
    /**
     * Loop condition of run(). It becomes true only after the servers have started, and shutdown
     * clears it through setRunning(false).
     */
    private boolean running = false;
    /**
     * Only diskSpace uses this instance. Each controller instead gets its own process manager,
     * created from the dominoprocessmanager.class property.
     */
    private DominoProcessManager processManager = new UnixDominoProcessManager();
    private ObjectExchangeServer objectExchangeServer = null;
    /**
     * Static so that the static saveNewDominoConfig methods can reach it. Because the constructor
     * assigns it, a DominoManager must have been built before those methods are called. Each new
     * instance overwrites it.
     */
    private static DominoConfigurator dominoConfigurator = null;
    /**
     * Holds the last table of DominoConfig objects given to setConfig. getConfig() does not read
     * this field; it rebuilds a fresh table from the controllers.
     */
    private Hashtable config = null;
    private Jedi jedi = null;
    /**
     * Created only by the Jedi constructor. On an instance made with the no-argument constructor,
     * addEventListener, removeEventListener and notifyAll would dereference null.
     */
    private DominoEventQueue eq = null;
    private ServerSocket listener = null;
    /**
     * Used as a set of unprocessed reports. Keys are report SQL file names and every value is an
     * empty string.
     */
    private Hashtable reports = null;
    private ReportScheduler reportScheduler = null;
    /**
     * Stays -1 until the constructor reads the unid.host property.
     */
    private long unixhost_unid = -1;
    static public NewSessionID idMaker = null;

    private UsersConfig usersConfig = null;

    private GroupConfig groupConfig = null;

    private DominoACLConfig aclConfig = null;

    /**
     * Maps partition id to its Acl. Every initAcls call replaces the whole table.
     */
    private Hashtable acls = new Hashtable();

    /**
     * Handed to ConfigManager.getACLs on every ACL rebuild.
     */
    private User admin = new User("Superuser");

    private ObjectExchangeServer sslObjectExchangeServer = null;

    /**
     * The field shares its type's name. Java tells them apart by context, so new
     * SSLTextServer(...) still names the class.
     */
    public SSLTextServer SSLTextServer = null;

    private TextServer TextServer = null;

    private IPConfigurator ipConfigurator = null;

    /**
     * startDomino uses this to map a partition's IP alias to a configured address before bringing
     * the interface up.
     */
    public IPAddressSpace addressSpace;

    private HostsFileManager hostsManager = null;

    /**
     * Holds copies of just the unid.host, ssh.hostname and ssh.port properties taken at
     * construction.
     */
    private Properties hostUnidConfig;
    /**
     * Filled by the constructor with the trimmed tokens of the comma-separated email.recipients
     * property; for example "ops, dev" gives "ops" and "dev" without the space.
     */
    private static Vector emailRecipients;
    private Date serverStartupTime;

    /**
     * reloadFullConfig asks this whether any critical config file has changed.
     */
    private ConfigFilesCRCManager configFilesCRC;

    /**
     * Leaves the event queue, configurator, address space and security configs null. Such an
     * instance must not run the thread, dispatch events or start partitions.
     */
    public DominoManager() {}

    /**
     * Reads every collaborator from properties in order, and any reflection failure propagates to
     * the caller. jedi may be null; codeUpdate and shutdown check for that case.
     */
    public DominoManager(Jedi jedi) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        super();
        setJedi(jedi);
        setConfigFilesCRC(new ConfigFilesCRCManager());

        setPriority(Thread.NORM_PRIORITY);
        if (jedi == null) {
            setDaemon(false);
        } else {
            setDaemon(false);
        }
        setName("Domino Manager");
        // The partitions file named by cfg.partitions is loaded later, by reloadConfig, not here.
        setDominoConfigurator(new DominoConfigurator(Props.getString("cfg.partitions")));
        setReports(new Hashtable());
        // The queue is created now but only started in run(), so listeners can register before
        // events flow.
        eq = new DominoEventQueue();
        Properties unidcfg = new Properties();
        unidcfg.setProperty("unid.host", Props.getString("unid.host"));
        unidcfg.setProperty("ssh.hostname", Props.getString("ssh.hostname"));
        unidcfg.setProperty("ssh.port", Props.getString("ssh.port"));
        setHostUnidConfig(unidcfg);
        // unid.host is stored twice: as the text copy in hostUnidConfig and as the number parsed
        // here.
        setUnixhost_unid(Props.getInt("unid.host"));
        setIdMaker(new NewSessionID(Props.getString("cfg.sessionid")));
        // The class named by ipconfig.class needs an accessible no-argument constructor and must
        // implement IPConfigurator, or the cast fails with ClassCastException.
        setIpConfigurator((IPConfigurator) Class.forName(Props.getString("ipconfig.class")).newInstance());
        setAddressSpace(new IPAddressSpace(Props.getString("cfg.ipconfig")));
        setHostsManager(new UnixHostsFileManager(Props.getString("cfg.hosts")));

        emailRecipients = new Vector();
        StringTokenizer st = new StringTokenizer(Props.getString("email.recipients"), ",");
        while (st.hasMoreTokens()) {
            emailRecipients.addElement(((String) st.nextElement()).trim());
        }

        // Runs last so that initAcls, called later through setConfig or updateConfig, finds all
        // three security configs non-null.
        initSecurity();
    }

    /**
     * Add the DominoEventListener instance to the queue.
     *
     * @param listener DominoEventListener
     */
    public void addEventListener(DominoEventListener listener) {
        // Delegates to the queue, which delivers every event dispatched through
        // notifyAll(DominoEvent).
        eq.addEventListener(listener);
    }

    /**
     * Currently a no-op.
     */
    public void addReportListener(ReportListener rl) {}

    /**
     * Run code update.
     * <p>
     * Starts a live update thread using the current in-memory configuration.
     */
    public synchronized boolean codeUpdate() {
        // Passes the Jedi's command-line args when there is a Jedi and null otherwise, together
        // with a snapshot from getConfig(). The thread runs at minimum priority and is non-daemon,
        // so it keeps the JVM alive until it finishes. The method returns true as soon as the
        // thread starts, not when the update completes.
        LiveUpdate liveupdate;
        if (getJedi() == null) {
            liveupdate = new LiveUpdate(null, getConfig(), this);
        } else {
            liveupdate = new LiveUpdate(getJedi().args, getConfig(), this);
        }
        liveupdate.setPriority(Thread.MIN_PRIORITY);
        liveupdate.setDaemon(false);
        liveupdate.start();
        return true;
    }

    /**
     * Get disk space upon client request.
     *
     * @return Vector of disk space entries, or null on failure
     */
    public Vector diskSpace() {
        // A NullPointerException is taken as a sign of missing configuration and only logged. Both
        // failure paths return null.
        try {
            return processManager.diskSpace();
        } catch (JDIException e) {
            log.err("DominoManager.diskSpace(): " + e.getMessage());
        } catch (NullPointerException e) {
            log.err("DominoManager.diskSpace(): Jedi not properly configured. Disk space command failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * @return the aclConfig
     */
    protected DominoACLConfig getAclConfig() {
        return aclConfig;
    }

    /**
     * @return the acls
     */
    protected Hashtable getAcls() {
        return acls;
    }

    /**
     * @return the addressSpace
     */
    public IPAddressSpace getAddressSpace() {
        return addressSpace;
    }

    /**
     * @return the admin
     */
    private User getAdmin() {
        return admin;
    }

    /**
     * Get configuration.
     *
     * @return Hashtable of Domino Configuration objects
     */
    public Hashtable getConfig() {
        // Builds a new table on every call, so the result follows the current controllers rather
        // than the config field. Keys are the same partition ids as in dominos.
        Enumeration keys = dominos.keys();
        Hashtable config = new Hashtable();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            config.put(key, ((DominoController) dominos.get(key)).getDominoConfig());
        }
        return config;
    }

    /**
     * Returns null both for an unknown id and for a null id, because Hashtable.get(null) throws
     * NullPointerException and that exception is caught here.
     */
    public DominoConfig getConfig(String id) {
        DominoController dc;
        try {
            dc = (DominoController)getDominos().get(id);
            if (dc == null) {
                return null;
            }
            return dc.getDominoConfig();
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * @return the configFilesCRC
     */
    protected ConfigFilesCRCManager getConfigFilesCRC() {
        return configFilesCRC;
    }

    /**
     * Get dominoConfigurator
     *
     * @return DominoConfigurator
     */
    public DominoConfigurator getDominoConfigurator() {
        return dominoConfigurator;
    }

    /**
     * Getter for dominos hashtable.
     *
     * @return Hashtable of DominoController objects
     */
    public Hashtable getDominos() {
        return dominos;
    }

    /**
     * @return the groupConfig
     */
    protected GroupConfig getGroupConfig() {
        return groupConfig;
    }

    /**
     * @return the hostsManager
     */
    protected HostsFileManager getHostsManager() {
        return hostsManager;
    }

    /**
     * @return the hostUnidConfig
     */
    public Properties getHostUnidConfig() {
        return hostUnidConfig;
    }

    /**
     * @return the idMaker
     */
    protected NewSessionID getIdMaker() {
        return idMaker;
    }

    /**
     * @return the ipConfigurator
     */
    public IPConfigurator getIpConfigurator() {
        return ipConfigurator;
    }

    /**
     * @return the jedi
     */
    private Jedi getJedi() {
        return jedi;
    }

    /**
     * Get simplified configuration Hashtable.
     *
     * @return Hashtable heap containing PartitionConfig objects
     */
    public Hashtable getLightConfig() {
        // Same walk as getConfig(), but it wraps each partition's config in a PartitionConfig from
        // the client package, giving clients the simplified form.
        Enumeration keys = dominos.keys();
        Hashtable config = new Hashtable();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            config.put(key, new PartitionConfig(((DominoController) dominos.get(key)).getDominoConfig()));
        }
        return config;
    }

    public ObjectExchangeServer getObjectExchangeServer() {
        return objectExchangeServer;
    }

    /*
	 *
	 * Domino Process management methods
	 * =================================
	 */

    public DominoProcessManager getProcessManager() {
        return processManager;
    }

    public Hashtable getReports() {
        return reports;
    }

    /**
     * Get report scheduler.
     *
     * @return ReportScheduler executing the report monitors.
     */
    public ReportScheduler getReportScheduler() {
        return reportScheduler;
    }

    /**
     * @return the serverStartupTime
     */
    protected Date getServerStartupTime() {
        return serverStartupTime;
    }

    /**
     * Get reference to the SSL Object Exchange Server instance.
     *
     * @return ObjectExchangeServer instance plugged into SSL layer
     */
    protected ObjectExchangeServer getSslObjectExchangeServer() {
        return sslObjectExchangeServer;
    }

    /**
     * Get the SSL text server instance.
     */
    public SSLTextServer getSSLTextServer() {
        return SSLTextServer;
    }

    /**
     * Get Text Console Server instance.
     */
    public TextServer getTextServer() {
        return TextServer;
    }

    /**
     * Get UNID of the server.
     *
     * @return UNID saved in a long value.
     */
    public long getUnixhost_unid() {
        return unixhost_unid;
    }

    /**
     * @return the usersConfig
     */
    protected UsersConfig getUsersConfig() {
        return usersConfig;
    }

    /**
     * Handle event from DominoEventQueue/DominoController.
     */
    public void handleDominoEvent(DominoEvent event) {
        // Calls the DominoEvent overload of notifyAll declared below, not Object.notifyAll(). Each
        // controller event is therefore re-dispatched through the queue to this manager's
        // listeners.
        notifyAll(event);
    }

    /**
     * Initialize all ACL's on client request.
     *
     * @return true on success, false in no acl configs are available.
     */
    public synchronized boolean initAcls() {
        // Needs all three security configs, which initSecurity sets. On success it replaces the
        // acls table without touching any DominoConfig.
        if (getUsersConfig() == null || getGroupConfig() == null || getAclConfig() == null) {
            return false;
        }
        setAcls(ConfigManager.getACLs(getUsersConfig(), getGroupConfig(), getAclConfig(), getAdmin()));
        return true;
    }

    /**
     * Initialize ACL's and put them in all DominoConfig objects
     *
     * @param dominos Hashtable containing DominoConfig objects
     * @return true on success, false if no configs are available
     */
    public synchronized boolean initAcls(Hashtable dominos) {
        // The parameter shadows the dominos field and holds DominoConfig objects, not controllers.
        // Each config receives the Acl stored under the same partition id. If getACLs produced
        // none for that id, setAcl receives null.
        if (getUsersConfig() == null || getGroupConfig() == null || getAclConfig() == null) {
            return false;
        }
        setAcls(ConfigManager.getACLs(getUsersConfig(), getGroupConfig(), getAclConfig(), getAdmin()));
        Enumeration dkeys = dominos.keys();
        while (dkeys.hasMoreElements()) {
            Object key = dkeys.nextElement();
            DominoConfig config = (DominoConfig) dominos.get(key);
            Acl acl = (Acl) getAcls().get(key);
            config.setAcl(acl);
        }
        return true;
    }

    /**
     * Instantiate the ReportScheduler and add the ReportMonitors
     */
    public void initReportScheduler() {
        // Shutting down the old scheduler first means repeated calls, as from updateConfig, never
        // leave two schedulers firing.
        if (getReportScheduler() != null) {
            getReportScheduler().shutdown(0); // kill old timers, schedulers and
            // monitors
        }
        setReportScheduler(new ReportScheduler());
        // add monitors
        if (!Props.getBoolean("reports.disable")) {
            getReportScheduler().addMonitor(
                    new SolarisUpTimeReportMonitor(this, 1000 * 60 * Props.getInt("reports.period.uptime")));
            getReportScheduler().addMonitor(
                    new SwapSpaceReportMonitor(this, 1000 * 60 * Props.getInt("reports.period.swap")));
            getReportScheduler().addMonitor(
                    new SolarisDiskFreeReportMonitor(this, 1000 * 60 * Props.getInt("reports.period.disk")));
            getReportScheduler().addMonitor(new ReportCleaner(1000 * 60 * Props.getInt("reports.period.cleanup")));
        }
        log.dbg("DominoManager.initReportScheduler(): Aging Monitor enabled.");
        // The aging monitor is added whether or not reports are disabled.
        getReportScheduler().addMonitor(new AgingMonitor(1000 * 60 * Props.getInt("aging.period")));
    }

    /**
     * Initialize the security configuration objects from configs.
     *
     * @return always false
     */
    public synchronized boolean initSecurity() {
        // Each config is loaded from the file named by its property. updateConfig calls this again
        // so edited security files take effect.
        setUsersConfig(new UsersConfig(Props.getString("cfg.users"), true));
        setGroupConfig(new GroupConfig(Props.getString("cfg.group"), true));
        setAclConfig(new DominoACLConfig(Props.getString("cfg.acl"), true));
        return false;
    }

    /**
     * Return the running flag
     *
     * @return boolean running, true if running, false otherwise
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Kill all Domino processes.
     *
     * @return true if successful, false otherwise.
     */
    public synchronized boolean killAll() {
        // Keeps going after a failure, so every partition gets a kill attempt; the result is false
        // if any single kill failed. The manager's lock is held for the whole loop.
        boolean result = true;
        Enumeration keys = dominos.keys();
        while (keys.hasMoreElements()) {
            if (!killDomino((String) keys.nextElement())) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Execute kill command for all Domino processes for the controller object
     * described by the id.
     *
     * @param id
     *            Domino Controller ID
     * @return true on success, false if a configuration error occured or kill
     *         command failed
     */
    public boolean killDomino(String id) {
        // Returns false for an unknown id, a failed kill, a JDIException or a
        // NullPointerException; only the last two are logged.
        try {
            DominoController domino = (DominoController) dominos.get(id);
            if (domino == null) {
                return false;
            }
            if (!domino.killDomino()) {
                return false;
            }
            return true;
        } catch (JDIException e) {
            log.err("DominoManager.killDomino(): " + e.getMessage());
        } catch (NullPointerException e) {
            log.err("DominoManager.killDomino(): Jedi not properly configured. Kill command failed: " + e.getMessage());
        }
        return false;
    }

    /**
     * Retrieve processes of the given domino server.
     *
     * @param id
     *            String partition id
     * @return Vector of processes, or null on failure
     */
    public Vector listProcesses(String id) {
        // Unknown ids return null without logging, and exceptions are logged before returning
        // null.
        try {
            DominoController domino = (DominoController) dominos.get(id);
            if (domino == null) {
                return null;
            }
            return domino.listProcesses();
        } catch (JDIException e) {
            log.err("DominoManager.listProcesses(): " + e.getMessage());
        } catch (NullPointerException e) {
            log.err("DominoManager.listProcesses(): Jedi not properly configured. Process listing command failed: "
                    + e.getMessage());
        }
        return null;
    }

    /**
     * Send event to the waiting listeners.
     *
     * @param event DominoEvent
     */
    public void notifyAll(DominoEvent event) {
        // Does not touch this object's monitor; the queue delivers the event to its registered
        // listeners.
        eq.dispatchEvent(event);
    }

    /**
     * Receive report and add it to the reports hashtable.
     *
     * @param report Report
     */
    public void receiveReport(Report report) {
        // Keyed by SQL file name, so receiving the same report twice leaves a single entry.
        // Creates the table lazily if setReports(null) cleared it.
        if (getReports() == null) {
            reports = new Hashtable();
        }
        reports.put(report.getSQLFilename(), "");
    }

    /**
     * Reload server config from the config file.
     * <p>
     *
     * <b>USE WITH EXTREME CAUTION!</b>
     * <p>
     * Loads configs for all partitions.
     *
     * @see DominoConfigurator
     * @return true on success, false otherwise
     */
    public synchronized boolean reloadConfig() {
        // An IOException from loading the file or from updateConfig is logged and turned into
        // false. Any partial update already applied by updateConfig stays in place.
        try {
            updateConfig(getDominoConfigurator().loadConfig());
            return true;
        } catch (IOException e) {
            log.err("DominoManager.reloadConfig(): Failed to reload config file:" + getDominoConfigurator().getFilename());
        }
        return false;
    }

    /**
     * Reloads configuration and checks content CRC's.
     *
     * @return boolean
     * @throws IOException
     */
    public synchronized boolean reloadFullConfig() throws IOException {
        // When any critical config file has changed, the whole JVM exits with status 99 instead of
        // reloading. Otherwise this behaves exactly like reloadConfig.
        if (getConfigFilesCRC().anyCriticalFileChanged()) {
            System.exit(99);
            return false;
        }
        return reloadConfig();
    }

    /**
     * Remove event listener from the queue.
     *
     * @param listener DominoEventListener
     */
    public void removeEventListener(DominoEventListener listener) {
        eq.removeEventListener(listener);
    }

    /**
     * Remove all unprocessed report files.
     */
    public boolean removeReportFiles() {
        // File.listFiles returns null when reports.dir is not a readable directory, which makes
        // the loop below throw NullPointerException. The logged count is the number of files
        // found; each delete result is ignored.
        log.msg("DominoManager.removeReportFiles(): Removing all report files from the " + Props.getString("reports.dir"));
        File[] files = new File(Props.getString("reports.dir")).listFiles(new OldReportFileFilter(Props
                .getString("reports.suffix"), 0L));

        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
        log.msg("DominoManager.removeReportFiles(): " + files.length + " reports removed from the "
                + Props.getString("reports.dir"));
        return true;
    }

    /**
     * Remove reports that have been processed from the master reports table.
     *
     * @param processed
     *            Hashtable
     */
    public synchronized void removeReports(Hashtable processed) {
        // Only the keys of processed matter; its values are ignored, and keys absent from reports
        // are no-ops.
        if (getReports() == null) {
            return;
        }
        Enumeration keys = processed.keys();
        while (keys.hasMoreElements()) {
            getReports().remove(keys.nextElement());
        }
    }

    /**
     * Same pattern as killAll: every partition is tried, and the result is false if any restart
     * failed.
     */
    public synchronized boolean restartAll() {
        boolean result = true;
        Enumeration keys = dominos.keys();
        while (keys.hasMoreElements()) {
            if (!restartDomino((String) keys.nextElement())) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns true once the controller's restartDomino returns without throwing, since its return
     * value is not checked.
     */
    public boolean restartDomino(String id) {
        try {
            DominoController domino = (DominoController) dominos.get(id);
            if (domino == null) {
                log.dbg("DominoManager.restartDomino(): Unknown domino: " + id);
                return false;
            }
            domino.restartDomino();
            return true;
        } catch (JDIException e) {
            log.err("DominoManager.restartDomino(): JDIException: " + e.getMessage());
            return false;
        }
    }

    /**
     * Order matters: the startup time is recorded, the event queue is started before anything can
     * dispatch, the report scheduler is created, then the consoles and exchange servers are
     * opened.
     */
    public void run() {
        setServerStartupTime(new Date());

        eq.start();
        initReportScheduler();

        // Start up Text Server
        try {
            log.dbg("Running Text server ...");
            setTextServer(new TextServer(this, Props.getInt("server.text.port")));
            getTextServer().setDaemon(true);
            getTextServer().setPriority(Thread.MIN_PRIORITY);
            getTextServer().start();

            log.dbg("Running SSL Text server...");
            setSSLTextServer(new SSLTextServer(this, Props.getInt("server.ssltext.port")));
            getSSLTextServer().setDaemon(true);
            getSSLTextServer().setPriority(Thread.MIN_PRIORITY);
            getSSLTextServer().start();

            // Startup Object Exchange Server
            if (!Props.getBoolean("reports.servermode")) {
                log.dbg("Running JOES server...");
                // The exchange servers are skipped entirely when reports.servermode is set.
                // 86400000 ms is one day, so 86400000 * 7 is seven days in milliseconds; only the
                // plain server gets the extra true argument.
                setObjectExchangeServer(new ObjectExchangeServer(Props.getInt("server.joes.port"),
                        "com.Elbero.jdi.server.JediObjectManipulator", this, 86400000 * 7, true));

                log.dbg("Running JOES SSL server...");
                setSslObjectExchangeServer(new ObjectExchangeServer(Props.getInt("server.ssljoes.port"),
                        "com.Elbero.jdi.server.JediObjectManipulator", this, 86400000 * 7));
            }

            // Set only after every server constructor succeeded. An IOException above jumps to the
            // catch blocks, so running stays false and the loop is never entered.
            running = true;
            boolean locked = false;
            long startup = System.currentTimeMillis();
            long gracep = 1000 * 60 * 60 * 8; // 8 hour grace period

            // Sleeps in 15-minute steps (900000 ms). The interrupt sent by shutdown ends a sleep
            // early, and the loop then rechecks running.
            while (running) {
                try {
                    // garbage collect every 15 min.
                    sleep(900000);
                    log.dbg("DominoManager.run(): Garbage collecting...");
                    Runtime.getRuntime().gc();
                    log.dbg("DominoManager.run(): JVM free memory: " + Runtime.getRuntime().freeMemory());
                    if (locked && (System.currentTimeMillis() > startup + gracep)) {
                        System.exit(0);
                    }
                } catch (InterruptedException e) { // Thread.interrupt() called
                }
            }

            // Cleanup after the loop: the queue and scheduler are stopped once running has been
            // cleared.
            if (eq != null) {
                eq.shutdown(0);
            }
            if (getReportScheduler() != null) {
                getReportScheduler().shutdown(0);
            }
            log.msg("DominoManager.run(): Thread stopped.");
        } catch (SocketException e) {
            log.err("DominoManager.run(): UNEXPECTED SocketException: ", e);
        } catch (IOException e) {
            log.err("DominoManager.run(): UNEXPECTED IOException: ", e);
        }
    }

    /**
     * Runs the scheduled monitors first, then asks each partition controller for its own reports.
     */
    public synchronized void runAllReports() {
        log.msg("DominoManager.runAllReports(): User requested reports generation.");
        if (getReportScheduler() != null) {
            getReportScheduler().runAllReports();
        }
        Enumeration keys = dominos.keys();
        while (keys.hasMoreElements()) {
            DominoController domino = (DominoController) dominos.get(keys.nextElement());
            if (domino == null) {
                return;
            }
            domino.runReports();
        }
    }

    /**
     * Save a new partition config with the default version "5".
     */
    public static synchronized boolean saveNewDominoConfig(String unid, String priority, String ip, String hostname,
            String uid, String datadir, String password, boolean shared, String shared_data_dir) {
        // Delegates to the ten-argument form with version "5".
        return saveNewDominoConfig(unid, priority, ip, hostname, uid, datadir, password, shared, shared_data_dir, "5");

    }

    /**
     * Add a new partition config to the partitions config file.
     */
    public static synchronized boolean saveNewDominoConfig(String unid, String priority, String ip, String hostname,
            String uid, String datadir, String password, boolean shared, String shared_data_dir, String version) {

        // Static synchronized, so this locks the DominoManager class rather than an instance.
        // Returns false when cfg.partitions is unset.
        String filename = Props.getString("cfg.partitions");
        if (filename == null) {
            return false;
        }
        // A shared partition gets type 1 and any other partition gets type 0.
        int type = 0;
        if (shared) {
            type = 1;
        }
        IPAddress address = new IPAddress();
        address.setIP(ip);
        // The host name list starts with the raw IP, followed by the given host name.
        address.setHostname(new String[] { ip, hostname });
        // Long.parseLong and Integer.parseInt throw NumberFormatException on non-numeric unid or
        // priority; for example "12a" is not caught here and reaches the caller. uid fills two
        // consecutive constructor arguments.
        PartitionConfig dc = new PartitionConfig(type, Long.parseLong(unid), Integer.parseInt(priority), uid, uid,
                datadir, Props.getString("pm.domino.startup"), password, Props.getString("pm.domino.process_selection"),
                shared_data_dir, address, version);
        try {
            // Appends through the static configurator set by the constructor. Running partitions
            // are unaffected until a reload picks up the file.
            dominoConfigurator.addConfig(filename, dc);
            return true;
        } catch (IOException e) {
            log.err("DominoManager.saveNewDominoConfig(): IOException: " + e.getMessage());
        }
        return false;
    }

    /**
     * Save a new partition config, taking the priority from the properties and
     * the default version "5".
     */
    public static synchronized boolean saveNewDominoConfig(String unid, String ip, String hostname, String uid,
            String datadir, String password, boolean shared, String shared_data_dir) {
        // Takes the priority from the notes.ini.PercentAvailSysResources property instead of a
        // caller value.
        String priority = Props.getString("notes.ini.PercentAvailSysResources");
        return saveNewDominoConfig(unid, priority, ip, hostname, uid, datadir, password, shared, shared_data_dir, "5");
    }

    /**
     * Send email notification to the recipients specified in the properties file.
     *
     * @param message String
     * @param subject String
     */
    public static boolean sendEmailNotification(final String message, final String subject) {
        // Splits email.recipients on commas without trimming, so "ops, dev" gives "ops" and "
        // dev". Returns true once the sender thread starts, not when the mail is delivered, and
        // false when email.enable is off.
        log.dbg("DominoManager.sendEmailNotification(): Sending email notification: " + subject);
        String from = Props.getString("email.from");
        String recipients = Props.getString("email.recipients");
        String relay = Props.getString("email.relay");
        String username = Props.getString("email.relay.auth.username");
        String password = Props.getString("email.relay.auth.password");
        StringTokenizer st = new StringTokenizer(recipients, ",");
        String[] to = new String[st.countTokens()];
        for (int i = 0; i < to.length; i++) {
            to[i] = st.nextToken();
        }
        if (Props.getBoolean("email.enable")) {
            EmailSenderThread est;
            // Relay credentials are attached only when email.relay.auth.enable is set; otherwise
            // the sender gets a null authenticator.
            if (Props.getBoolean("email.relay.auth.enable")) {
                est = new EmailSenderThread(from, null, to, subject, message, relay, new PasswordAuthentication(
                        username, password));
            } else {
                est = new EmailSenderThread(from, null, to, subject, message, relay, null);
            }
            est.start();
            return true;
        } else {
            log.warn("DominoManager.sendEmailNotification(): EMAIL NOTIFICATIONS ARE DISABLED (check config).");
            return false;
        }
    }

    /**
     * Send email notification to the recipients specified in the parameter.
     *
     * @param message String
     * @param subject String
     * @param recipients String
     */
    public static boolean sendEmailNotification(final String message, final String subject, final String recipients) {
        // Same flow as the two-argument form, but the comma-separated recipient list comes from
        // the caller instead of email.recipients.
        log.dbg("DominoManager.sendEmailNotification(): Sending email notification: " + subject);
        String from = Props.getString("email.from");
        String relay = Props.getString("email.relay");
        String username = Props.getString("email.relay.auth.username");
        String password = Props.getString("email.relay.auth.password");
        StringTokenizer st = new StringTokenizer(recipients, ",");
        String[] to = new String[st.countTokens()];
        for (int i = 0; i < to.length; i++) {
            to[i] = st.nextToken();
        }
        if (Props.getBoolean("email.enable")) {
            EmailSenderThread est;
            if (Props.getBoolean("email.relay.auth.enable")) {
                est = new EmailSenderThread(from, null, to, subject, message, relay, new PasswordAuthentication(
                        username, password));
            } else {
                est = new EmailSenderThread(from, null, to, subject, message, relay, null);
            }
            est.start();
            return true;
        } else {
            log.warn("DominoManager.sendEmailNotification(): EMAIL NOTIFICATIONS ARE DISABLED (check config).");
            return false;
        }
    }

    /**
     * @param newAclConfig the aclConfig to set
     */
    protected void setAclConfig(DominoACLConfig newAclConfig) {
        aclConfig = newAclConfig;
    }

    /**
     * @param newAcls the acls to set
     */
    protected void setAcls(Hashtable newAcls) {
        acls = newAcls;
    }

    /**
     * @param newAddressSpace the addressSpace to set
     */
    private void setAddressSpace(IPAddressSpace newAddressSpace) {
        addressSpace = newAddressSpace;
    }

    /**
     * @param newAdmin the admin to set
     */
    private void setAdmin(User newAdmin) {
        admin = newAdmin;
    }

    /**
     * Set new configuration to the DominoManager.
     *
     * @param newConfig Domino Configuration Hashtable
     */
    public synchronized void setConfig(Hashtable newConfig) {
        // Stores the table, then attaches a fresh Acl to every DominoConfig in it. If any security
        // config is missing, initAcls returns false, which is ignored here.
        config = newConfig;
        initAcls(config);
    }

    /**
     * Set the ConfigFilesCRC.
     *
     * @param newConfigFilesCRC the configFilesCRC to set
     */
    protected void setConfigFilesCRC(ConfigFilesCRCManager newConfigFilesCRC) {
        configFilesCRC = newConfigFilesCRC;
    }

    /**
     * Set configurator for this manager instance.
     *
     * @param newDominoConfigurator DominoConfigurator
     */
    public void setDominoConfigurator(DominoConfigurator newDominoConfigurator) {
        dominoConfigurator = newDominoConfigurator;
    }

    /**
     * Sets the new set of controllers
     *
     * @param controllers New set of DominoControllers
     */
    private synchronized void setDominoControllers(Hashtable controllers) {
        // Swaps the reference to the whole table; the previous table is simply replaced.
        dominos = controllers;
    }

    /**
     * Method public void setDominos(Hashtable)
     * <p>
     * Primary method for setting up configurations.
     *
     * @param dominos
     *            Hashtable containing DominoConfig objects, describing
     *            partitions.
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws ClassNotFoundException
     */
    public synchronized void setDominos(Hashtable dominos) throws IOException, IllegalAccessException,
            InstantiationException, ClassNotFoundException {
        // Every controller is built before any state changes. If reflection fails for one
        // partition, the exception leaves both the config and the controllers as they were.
        Enumeration keys = dominos.keys();
        Hashtable controllers = new Hashtable();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            DominoController controller = new DominoController((DominoConfig) dominos.get(key),
                    (DominoProcessManager) Class.forName(Props.getString("dominoprocessmanager.class")).newInstance());
            // Registering this manager is what routes each controller's events to
            // handleDominoEvent.
            controller.addEventListener(this);
            controllers.put(key, controller);
        }
        // ACLs are attached to the configs before the new controllers become visible through
        // dominos.
        setConfig(dominos);
        setDominoControllers(controllers);
    }

    /**
     * @param newGroupConfig the groupConfig to set
     */
    protected void setGroupConfig(GroupConfig newGroupConfig) {
        groupConfig = newGroupConfig;
    }

    /**
     * @param newHostsManager the hostsManager to set
     */
    protected void setHostsManager(HostsFileManager newHostsManager) {
        hostsManager = newHostsManager;
    }

    /**
     * @param newHostUnidConfig the hostUnidConfig to set
     */
    public void setHostUnidConfig(Properties newHostUnidConfig) {
        hostUnidConfig = newHostUnidConfig;
    }

    /**
     * @param newIdMaker the idMaker to set
     */
    protected void setIdMaker(NewSessionID newIdMaker) {
        idMaker = newIdMaker;
    }

    /**
     * @param newIpConfigurator the ipConfigurator to set
     */
    private void setIpConfigurator(IPConfigurator newIpConfigurator) {
        ipConfigurator = newIpConfigurator;
    }

    /**
     * @param newJedi the jedi to set
     */
    private void setJedi(Jedi newJedi) {
        jedi = newJedi;
    }

    /**
     * Set Java Object Exchange Server reference.
     *
     * @param newObjectExchangeServer ObjectExchangeServer instance
     */
    public void setObjectExchangeServer(ObjectExchangeServer newObjectExchangeServer) {
        objectExchangeServer = newObjectExchangeServer;
    }

    public void setProcessManager(DominoProcessManager newProcessManager) {
        processManager = newProcessManager;
    }

    public void setReports(Hashtable newReports) {
        reports = newReports;
    }

    public void setReportScheduler(ReportScheduler newReportScheduler) {
        reportScheduler = newReportScheduler;
    }

    /**
     * Set the running flag
     *
     * @param newRunning true/false
     */
    public void setRunning(boolean newRunning) {
        running = newRunning;
    }

    /**
     * @param newServerStartupTime the serverStartupTime to set
     */
    protected void setServerStartupTime(Date newServerStartupTime) {
        serverStartupTime = newServerStartupTime;
    }

    /**
     * Set SSLObjectExchangeServer reference.
     *
     * @param newSslObjectExchangeServer ObjectExchangeServer, instance of server
     * plugged into the SSL layer.
     */
    protected void setSslObjectExchangeServer(ObjectExchangeServer newSslObjectExchangeServer) {
        sslObjectExchangeServer = newSslObjectExchangeServer;
    }

    public void setSSLTextServer(SSLTextServer newSSLTextServer) {
        SSLTextServer = newSSLTextServer;
    }

    /**
     * Set reference to Text server
     */
    public void setTextServer(TextServer newTextServer) {
        TextServer = newTextServer;
    }

    /**
     * Set UNID of the server.
     *
     * @param newUnixhost_unid long
     */
    public void setUnixhost_unid(long newUnixhost_unid) {
        unixhost_unid = newUnixhost_unid;
    }

    /**
     * @param newUsersConfig the usersConfig to set
     */
    protected void setUsersConfig(UsersConfig newUsersConfig) {
        usersConfig = newUsersConfig;
    }

    /**
     * Implemented method from Shutdownable interface.
     */
    public void shutdown(int signal) {
        // Must be called from a thread other than this one, because join() below waits for run()
        // to end and a thread joining itself never returns. Both cases assume run() has created
        // the text servers.
        log.msg("DominoManager(): Got shutdown signal " + signal);
        switch (signal) {
            // Signal 0 closes the servers without waiting, clears running, interrupts the sleep in
            // run() and sends event code 10.
            case 0:
                // stop object and text servers
                if (getObjectExchangeServer() != null) {
                    getObjectExchangeServer().shutdown(0);
                }
                if (getSslObjectExchangeServer() != null) {
                    getSslObjectExchangeServer().shutdown(0);
                }
                getTextServer().shutdown(0);
                getSSLTextServer().shutdown(0);
                setRunning(false);
                interrupt();
                notifyAll(new DominoEvent(this, 10));
                break;
            // Signal 1 announces event code 11 first, then closes each server and joins it so
            // every one has finished before the controllers are shut down.
            case 1:
                notifyAll(new DominoEvent(this, 11));
                while (true) {
                    try {
                        // Shutting down Text and Object servers for update
                        if (getObjectExchangeServer() != null) {
                            getObjectExchangeServer().shutdown(0);
                            getObjectExchangeServer().join();
                            log.dbg("JOES down");
                        }
                        if (getSslObjectExchangeServer() != null) {
                            getSslObjectExchangeServer().shutdown(0);
                            getSslObjectExchangeServer().join();
                            log.dbg("SSL JOES down");
                        }
                        getTextServer().shutdown(0);
                        getTextServer().join();
                        log.dbg("Console down");
                        getSSLTextServer().shutdown(0);
                        getSSLTextServer().join();
                        log.dbg("SSL Console down");
                        // shutdown all domino controllers
                        shutdownAllControllers();
                        break;
                    } catch (InterruptedException e) {
                        log.err("DominoManager.shutdown(): InterruptedException during code update (1): "
                                + e.getLocalizedMessage(), e);
                    }
                }

                // Any other signal skips both cases and goes straight to joining this thread.
                setRunning(false);
                interrupt();
                break;
        }
        try {
            // Waits until run() leaves its loop and stops the queue and the scheduler.
            join();
        } catch (InterruptedException e) {
            log.warn("DominoManager.shutdown(): InterruptedException during code update (2)!");
        }
        // The Jedi is shut down last, and only when this manager was built with one.
        if (getJedi() != null) {
            getJedi().shutdown(0);
        }
        log.msg("DominoManager(): Shutdown complete.");
    }

    /**
     * Shuts controllers down one at a time; each must finish before the next begins.
     */
    private synchronized boolean shutdownAllControllers() {
        boolean result = true;
        Enumeration keys = dominos.keys();
        while (keys.hasMoreElements()) {
            if (!shutdownController((String) keys.nextElement())) {
                result = false;
            }
        }
        return result;
    }

    private boolean shutdownController(String id) {
        DominoController domino = (DominoController) dominos.get(id);
        if (domino == null) {
            return false;
        }
        // The interrupt comes first, then shutdown(0) and join. An interrupt during join is
        // logged, and the controller still counts as shut down.
        domino.interrupt();
        domino.shutdown(0);
        try {
            domino.join();
        } catch (InterruptedException e) {
            log.warn("DominoManager.shutdownController(): InterruptedException");
        }
        return true;
    }

    /**
     * Starts partitions in table order, logs each failure, and returns false if any one failed.
     */
    public synchronized boolean startAll() {
        boolean result = true;
        Enumeration keys = dominos.keys();
        while (keys.hasMoreElements()) {
            String id = (String) keys.nextElement();
            log.dbg("DominoManager.startAll(): Starting domino " + id);
            if (!startDomino(id)) {
                log.msg("DominoManager.startAll(): Failed to start domino server: " + id);
                result = false;
            }
        }
        return result;
    }

    public boolean startDomino(String id) {
        DominoController domino = (DominoController) dominos.get(id);
        if (domino == null) {
            return false;
        }
        try {
            // A partition whose config status is 2, 7 or 6 is refused with false before anything
            // else happens.
            int status = domino.getDominoConfig().getStatus();
            // refuse to start while in status 2, 7 or 6
            if (status == 2 || status == 7 || status == 6) {
                return false;
            }

            // IP config block
            if (Props.getBoolean("ipconfig.enable")) {
                IPAddress address = getAddressSpace().getAddress(domino.getDominoConfig().getIPAlias().getIP());

                // bringing up interface
                if (address != null) {
                    log.dbg("DominoManager.startDomino(): Checking up interface " + address.getIP()
                            + " status for domino server " + domino.getDominoConfig().getId());
                    if (!getIpConfigurator().isUp(address)) {
                        log.msg("DominoManager.startDomino(): Bringing up interface " + address.getIP()
                                + " for domino server " + domino.getDominoConfig().getId());
                        getIpConfigurator().startInterface(address);
                    }
                } else {
                    // An unknown address is only logged, and the start still goes ahead below.
                    log.err("DominoManager.startDomino(): Unable to bring up interface "
                            + domino.getDominoConfig().getIPAlias().getIP()
                            + " for domino server " + domino.getDominoConfig().getId()
                            + ". Please add this interface to the ip.cfg file!");
                }

            }

            boolean started = domino.startDomino();
            return started;
        } catch (JDIException e) {
            log.err(e.getMessage());
        } catch (AddressException e) {
            return false;
        }
        return false;
    }

    public synchronized boolean stopAll() {
        boolean result = true;
        Enumeration keys = dominos.keys();
        while (keys.hasMoreElements()) {
            if (!stopDomino((String) keys.nextElement())) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns false for an unknown id or a JDIException; otherwise returns whatever the
     * controller's stopDomino returns.
     */
    public boolean stopDomino(String id) {
        DominoController domino;
        log.msg("IIIIIIIIWWWWW");
        domino = (DominoController) dominos.get(id);
        if (domino == null) {
            log.msg("domino " + id + " not found");
            return false;
        }
        try {
            log.msg("DominoManager.stopDomino(): Stop " + id + " domino request.");
            boolean result = domino.stopDomino();
            return result;
        } catch (JDIException e) {
            log.err("DominoManager.stopDomino(): JDIException: ", e);
        }
        return false;
    }

    /**
     * Update Domino Configuration only for the changed controllers.
     *
     * @param newconfig Hashtable of DominoConfig objects
     * @throws IOException
     */
    public synchronized void updateConfig(Hashtable newconfig) throws IOException {
        // Works in two passes over the table: first it drops partitions missing from newconfig,
        // then it adds new ones and replaces changed ones. Added controllers are only registered,
        // not started.
        Object key;
        // determine removed controllers
        Enumeration keys = dominos.keys();
        while (keys.hasMoreElements()) {
            key = keys.nextElement();
            if (newconfig.get(key) == null) {
                log.msg("DominoManager.updateConfig(): Domino " + (DominoController) dominos.get(key)
                        + " config removed.");
                try {
                    DominoController dc = (DominoController) dominos.get(key);
                    // The controller is shut down before the partition's status decides the
                    // cleanup. Status 2 tries a stop and kills if that fails; 3, 4 and 6 go
                    // straight to a kill; any other status needs no process action.
                    dc.shutdown(0);
                    switch (dc.getDominoConfig().getStatus()) {
                        case 2:
                            if (!dc.stopDomino()) {
                                dc.killDomino();
                            }
                            break;
                        case 3:
                        case 4:
                        case 6:
                            dc.killDomino();
                            break;
                    }
                } catch (JDIException e) {
                    log.err("DominoManager.updateConfig(): " + e.getMessage());
                }
                // Runs even after a JDIException, so the stale controller always leaves the table.
                dominos.remove(key); // remove stale controller
            }
        }

        // determine added/modified controllers
        keys = newconfig.keys();
        Hashtable d2d = new Hashtable();
        DominoController oldc;
        DominoConfig newc;
        while (keys.hasMoreElements()) {
            key = keys.nextElement();
            oldc = (DominoController) dominos.get(key); // controller
            newc = (DominoConfig) newconfig.get(key); // config
            try {
                if (oldc == null) { // controller does not exist
                    dominos.put(
                            key,
                            new DominoController(
                                    newc,
                                    (DominoProcessManager) Class.forName(Props.getString("dominoprocessmanager.class"))
                                            .newInstance()));
                }
                // old controller is still here
                else if (!oldc.getDominoConfig().equals(newc)) { // domino config
                    // comparison
                    log.msg("DominoManager.updateConfig(): Domino " + newc.getId() + " config changed.");
                    oldc.shutdown(0); // kill old thread
                    // The key is removed before the new controller is built. If the reflective
                    // instantiation below throws, the partition is left with no controller until
                    // the next update.
                    dominos.remove(key); // remove stale cntrlr.
                    dominos.put(
                            key,
                            new DominoController(
                                    newc,
                                    (DominoProcessManager) Class.forName(Props.getString("dominoprocessmanager.class"))
                                            .newInstance()));
                }
                // An added or replaced controller reports its events back to this manager, as in setDominos.
                if (dominos.get(key) != oldc) ((DominoController) dominos.get(key)).addEventListener(this);
            } catch (InstantiationException e) {
                log.err("DominoManager.updateConfig(): UNEXPECTED InstantiationException: ", e);
            } catch (ClassNotFoundException e) {
                log.err("DominoManager.updateConfig(): UNEXPECTED ClassNotFoundException: ", e);
            } catch (IllegalAccessException e) {
                log.err("DominoManager.updateConfig(): UNEXPECTED IllegalAccessException: ", e);
            }
        }
        // Security files are reread, then ACLs are attached to the configs of the current
        // controllers, and finally the report scheduler is rebuilt.
        initSecurity();
        initAcls(getConfig());
        initReportScheduler();
    }
}
