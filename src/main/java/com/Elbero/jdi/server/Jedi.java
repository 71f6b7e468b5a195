/*
 * Boots the Jedi server process. It parses command-line options, sets up logging, reads a chain of
 * properties files and configures TLS and a pluggable runtime. It then either generates reports,
 * runs a report server, or hands partition configs to a DominoManager. Settings live in three
 * Properties layers that Props reads as one group, and every later step reads its inputs through
 * Props. So go() must run checkArguments, initialize and loadConfigFile in that order before
 * anything else. The object is also a Thread whose run() only idles until shutdown() clears the
 * running flag and interrupts it, and static getUnid() hands out sequence numbers shared by every
 * instance.
 */
package com.Elbero.jdi.server;

import com.Elbero.jdi.config.DominoConfigurator;
import com.Elbero.jdi.config.XMLDominoConfigurator;
import com.Elbero.jdi.report.DedicatedSpaceReportMonitor;
import com.Elbero.jdi.report.SharedSpaceReportMonitor;
import com.Elbero.jdi.security.JediSSLSocketFactory;
import com.Elbero.joes2.ObjectExchangeServer;
import com.Elbero.joes2.SocketFactory;
import com.Elbero.runtime.NRuntime;
import com.Elbero.shutdown.Shutdownable;
import com.Elbero.util.ArgTool;
import com.Elbero.util.LogSystem;
import com.Elbero.util.PersistentProperties;
import com.Elbero.util.Props;
import com.Elbero.util.log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Extends Thread only to provide an idle keep-alive loop in run(); the real work happens in go(),
 * which runs on whatever thread calls it.
 */
public class Jedi extends Thread implements Shutdownable {

    public static final int NORMAL_EXIT_CODE = 0;

    public static final int RESTART_EXIT_CODE = 99;

    protected Properties defProps = null; // default properties
    protected Properties cfgProps = null; // config file properties
    protected Properties argProps = null; // cmd line (run-time) properties
    protected Properties dominoProps = null;// domino partition properties

    protected String[] args;

    /**
     * Each row is {short name, long name, takes a value, parsed value, property key};
     * checkArguments fills column 3 and copies every filled row into argProps under column 4. A
     * null short name means the option exists only in long form.
     */
    private Object[][] argList = {
            {null, "--version", Boolean.FALSE, null, "show.version"},
            {"-h", "--help", Boolean.FALSE, null, "show.help"},
            {"-c", "--cfg-file=", Boolean.TRUE, null, "cfg.file"},
            {"-n", "--partitions-cfg-file=", Boolean.TRUE, null, "cfg.partitions"},
            {"-s", "--system-cfg-file=", Boolean.TRUE, null, "cfg.system"},
            {"-l", "--log-file=", Boolean.TRUE, null, "log.file"},
            {"-r", "--reports", Boolean.FALSE, null, "reports.generate"},
            {"-N", "--noreports", Boolean.FALSE, null, "reports.disable"},
            {"-R", "--reports_server", Boolean.FALSE, null, "reports.servermode"},
            {"-p", "--text_port=", Boolean.TRUE, null, "server.text.port"},
            {"-d", "--debug", Boolean.FALSE, null, "debug"},
            {"-t", "--trace", Boolean.FALSE, null, "trace"},
            {null, "--console", Boolean.FALSE, null, "log.copy_to_console"},
            {"-v", "--verbose", Boolean.FALSE, null, "verbose"}
    };

    /**
     * Partition table exposed only through getDominos/setDominos; nothing in this class fills it.
     */
    private Hashtable dominos;

    private DominoManager dominoManager = null;

    private boolean running = false;

    private ObjectExchangeServer exchangeServer = null;

    private BufferedReader stdin = null; // one reader for every askPass: a reader reads ahead

    /**
     * Process-wide counter behind getUnid(); guarded by the class lock through the two
     * synchronized static accessors.
     */
    private static long unid = 0;

    public Jedi(String[] args) {
        super();
        this.defProps = new DefaultProperties();
        this.cfgProps = new Properties();
        this.argProps = new Properties();
        this.args = args;

        // The array order is argProps, cfgProps, defProps, so a key given on the command line
        // masks the same key from any config file, and config files mask the defaults.
        Properties[] props =
                {
                        this.argProps, // 1st priority
                        this.cfgProps, // 2nd
                        this.defProps // 3rd
                };

        Props.setPropertiesGroup(props);

        // At this point argProps and cfgProps are still empty, so these flags reflect only
        // DefaultProperties; initialize() applies them again once the arguments are parsed.
        log.getLogSystem().setDebug(Props.getBoolean("debug"));
        log.getLogSystem().setWarning(Props.getBoolean("verbose"));
        log.getLogSystem().setError(true);
        log.getLogSystem().setNormal(true);
        log.getLogSystem().setTimeStamp(false);
        log.getLogSystem().setShowSign(false);
        log.getLogSystem().setCopyToConsole(Props.getBoolean("log.copy_to_console"));
        log.getLogSystem().setFlush(true);
    }

    public String askPass() throws IOException {
        return askPass("");
    }

    /**
     * Prints the prompt without a newline and reads one whole line from standard input, which is
     * echoed as typed. Returns null if standard input is at end of stream.
     */
    public String askPass(String prompt) throws IOException {
        System.out.print(prompt);

        // Created lazily and then kept, so later prompts read from the same buffer instead of
        // losing input already read ahead.
        if (stdin == null)
            stdin = new BufferedReader(new InputStreamReader(System.in));

        return stdin.readLine();
    }

    /**
     * Rewrites config file paths that do not resolve as given so they point inside cfg.dir. Called
     * from loadConfigFile after cfg.file is loaded and before the system, unid, email and ssl
     * files are read, so those loads pick up the rewritten paths. Results go into cfgProps, so a
     * path given on the command line still masks them.
     */
    public void calculateConfigFilesPath() {
        // config dir not specified, leave config file paths untouched
        if (Props.getString("cfg.dir") == null) {
            return;
        }

        // config dir is blank, leave config file paths untouched
        if (Props.getString("cfg.dir").equals("")) {
            return;
        }

        String[] cfgprops =
                {
                        "cfg.partitions",
                        "cfg.ipconfig",
                        "cfg.users",
                        "cfg.group",
                        "cfg.acl",
                        "cfg.exec.commands",
                        "cfg.ssl",
                        "cfg.unid",
                        "cfg.email",
                        "cfg.aging",
                        "cfg.domino5tasks",
                        "cfg.domino6tasks"
                };

        // A path is rewritten only when it is not already an existing file and cfg.dir plus the
        // path is one. Example: cfg.dir=/etc/jedi, cfg.users=users.xml, no users.xml in the
        // working directory but /etc/jedi/users.xml exists gives cfg.users=/etc/jedi/users.xml.
        for (int i = 0; i < cfgprops.length; i++) {
            if (new File(Props.getString(cfgprops[i])).isFile() == false) {
                if (new File(Props.getString("cfg.dir") + File.separator + Props.getString(cfgprops[i])).isFile()) {
                    this.cfgProps.setProperty(cfgprops[i],
                            Props.getString("cfg.dir") + File.separator + Props.getString(cfgprops[i]));
                    log.dbg("Jdi.calculateConfigFilesPath(): New path: " + this.cfgProps.getProperty(cfgprops[i]));
                }
            }
        }

        // system file handling...
        String os = new StringTokenizer(System.getProperty("os.name")).nextToken();

        if (Props.getString("cfg.system") == null) {
            return;
        }

        // system file is looked up in <cfg.dir>/<OS> first
        String sysfile = Props.getString("cfg.dir") + File.separator + os + File.separator
                + Props.getString("cfg.system");

        // support virtual hosts on linux
        if (os.equals("Linux") && (System.getProperty("os.version").indexOf("ctx") != -1)) {
            log.msg("Jedi.calculateConfigFilesPath(): vserver enabled linux system detected...");
            sysfile = Props.getString("cfg.dir") + File.separator + os + ".vserver" + File.separator
                    + Props.getString("cfg.system");
        }

        if (new File(sysfile).isFile() == false) {
            log.err("Jedi.calculateConfigFilesPath: unable to locate " + sysfile + ". What OS are you running?");
            sysfile = Props.getString("cfg.dir") + File.separator + Props.getString("cfg.system");

            if (new File(sysfile).isFile() == false) {
                return;
            }
        }

        this.cfgProps.setProperty("cfg.system", sysfile);
    }

    // checks command line arguments
    public boolean checkArguments(String[] args) {
        log.dbg("CHECKING COMMAND LINE ARGUMENTS...");
        log.dbg("args no: " + args.length);

        for (int i = 0; i < args.length; i++) {
            boolean found = false;
            log.dbg("chk arg #" + i + ": " + args[i]);

            int j;
            for (j = 0; j < argList.length; j++) {
                int result = ArgTool.compareArgument(args[i], (String) argList[j][0], (String) argList[j][1]);

                switch (result) {
                    // Result codes from ArgTool.compareArgument as handled here: -1 aborts the
                    // whole parse, 0 tries the next row, 1 and 2 record a value and stop the row
                    // search.
                    case -1: // bad call
                        log.err("UNEXPECTED (Jdi): bad checkArgument() call for " + args[i] + "/"
                                + (String) argList[j][0] + "/" + (String) argList[j][1]);
                        return false;

                    case 0: // no match
                        break;

                    case 1: // short name match
                        log.dbg("matches list[" + j + "] == " + argList[j][0]);

                        // For a short option that needs a value, the value is the following
                        // argument and i is advanced past it so the value is not parsed as an
                        // option itself. An option given twice keeps the later value.
                        if (((Boolean) argList[j][2]).booleanValue() == true) {
                            // extract next arg
                            if (i == args.length - 1) {
                                log.err("MISSING VALUE: for argument " + args[i]);
                                return false;
                            }
                            argList[j][3] = args[++i];
                        } else {
                            // Flags store Boolean.TRUE, which String.valueOf turns into "true"
                            // when copied into argProps.
                            argList[j][3] = Boolean.TRUE;
                        }

                        found = true;
                        break;

                    case 2: // long name match
                        log.dbg("mathes list[" + j + "] == " + argList[j][1]);

                        if (((Boolean) argList[j][2]).booleanValue() == true) {
                            // The long form carries its value inside the same argument, as in
                            // --cfg-file=jedi.cfg; a null from getArgValue is treated as a
                            // malformed argument.
                            argList[j][3] = ArgTool.getArgValue(args[i]);
                            if (argList[j][3] == null) {
                                log.err("BAD ARGUMENT: " + args[i]);
                                return false;
                            }
                        } else {
                            argList[j][3] = Boolean.TRUE;
                        }

                        found = true;
                        break;

                    default:
                        // An unexpected code is only logged; found stays false, so the search
                        // continues with the following rows.
                        log.err("UNEXPECTED (Jdi): value returned, " + result);
                }

                if (found) {
                    log.dbg("match found, break");
                    break;
                }
            }

            // The inner loop only ends with j equal to argList.length when no row matched, because
            // a match breaks out before j is incremented.
            if (j == argList.length) {
                // no match!
                log.dbg("no match found");
                log.err("UNKNOWN ARGUMENT: " + args[i]);
                return false;
            }
        }

        // copy values into argProps properties
        log.dbg("ARG PROPERTIES:");
        // argList is an instance field, so values parsed by an earlier call on the same object are
        // copied again here as well.
        for (int j = 0; j < argList.length; j++) {

            if (argList[j][3] != null) {
                this.argProps.put((String) argList[j][4], String.valueOf(argList[j][3]));
                log.dbg("argList [" + j + "]: " + argList[j][4] + "=" + argList[j][3]);
            }
        }

        // show version or help and quit...
        if (Props.getBoolean("show.version")) {
            System.out.println(Props.getString("app.info"));
            return false;
        }

        if (Props.getBoolean("show.help")) {
            System.out.println(Props.getString("app.help"));
            return false;
        }

        return true;
    }

    public DominoManager getDominoManager() {
        return this.dominoManager;
    }

    public Hashtable getDominos() {
        return this.dominos;
    }

    /**
     * Returns 0, 1, 2 and so on; when the counter reaches Long.MAX_VALUE it is reset first, so
     * that value is never handed out and the sequence starts again at 0.
     */
    public static synchronized long getUnid() {
        if (Jedi.unid == Long.MAX_VALUE) {
            Jedi.unid = 0;
        }

        return Jedi.unid++;
    }

    /**
     * Full startup path. Each early stage returns false on failure; afterwards an IOException from
     * the partitions config returns false, while class-loading errors are only logged and the
     * method still returns true. Report server and report generation modes each return right after
     * their own setup, skipping domino startup.
     */
    public boolean go() {

        if (checkArguments(this.args) != true) {
            return false;
        }

        if (initialize() != true) {
            return false;
        }

        if (loadConfigFile() != true) {
            return false;
        }

        System.out.println("Running Jedi VV. " + Props.getString("app.version.major") + "."
                + Props.getString("app.version.minor"));

        log.msg("Running Jedi VV. " + Props.getString("app.version.major") + "."
                + Props.getString("app.version.minor"));

        log.msg("Jedi OS UID: " + System.getProperty("user.name"));

        // TLS is set up only when ssl.enable is true here, while loadConfigFile has already
        // required the SSL properties file and its keystore settings regardless.
        if (Props.getBoolean("ssl.enable")) {
            log.dbg("Initializing TLS/SSL ...");
            initSSL();
        }

        // Instantiate runtime environment class
        log.msg("Initializing runtime environment...");
        initRuntime();

        if (Props.getString("cfg.partitions") == null) {
            log.err("Jdi.go(): Partitions config file not specified.");
            return false;
        }

        try {
            if (Props.getBoolean("reports.servermode")) {
                initReportsServerMode();
                return true;
            }

            if (Props.getBoolean("reports.generate")) {
                initReportsGenerationMode();
                return true;
            }

            // Start all configured servers.
            int serversStarted = startDominoServers();
            // startDominoServers() as written returns 0 on both of its paths.
            if (serversStarted == -1) {
                System.out.println("Failed to start domino servers.");
                shutdown(0);
            }
        } catch (IOException e) {
            log.err("Jdi.go(): Failed to load domino config file." + e.getMessage(), e);
            return false;
        } catch (ClassNotFoundException e) {
            log.err("Jdi.go(): Failed to load IPConfig class: " + e.getMessage(), e);
        } catch (InstantiationException e) {
            log.err("Jdi.go(): Failed to instantiate IPConfig class: " + e.getMessage(), e);
        } catch (IllegalAccessException e) {
            log.err("Jdi.go(): IllegalAccessException while loading IPConfig class:" + e.getMessage(), e);
        }
        return true;
    }

    // Does not start any domino servers automatically.
    public boolean go(Hashtable dominos) {

        if (checkArguments(this.args) != true) {
            return false;
        }

        if (initialize() != true) {
            return false;
        }

        if (loadConfigFile() != true) {
            return false;
        }

        System.out.println("Running Jedi v. " + Props.getString("app.version.major") + "."
                + Props.getString("app.version.minor"));

        log.msg("Running Jedi v. " + Props.getString("app.version.major") + "."
                + Props.getString("app.version.minor"));

        log.dbg("Initializing TLS/SSL ...");
        initSSL();

        // Instantiate runtime environment class
        log.msg("Initializing runtime environment...");
        initRuntime();

        if (Props.getString("cfg.partitions") == null) {
            log.err("Jdi.go(): Partitions config file not specified.");
            return false;
        }

        try {
            // Start all configured servers.
            int serversStarted = startDominoServers(dominos);
            if (serversStarted == -1) {
                System.out.println("Failed to start domino servers.");
                shutdown(0);
            }
        } catch (IOException e) {
            // Unlike go(), the exception is not handed to the logger here; its stack trace goes to
            // standard error.
            log.err("Jdi.go(): Failed to load domino config file." + e.getMessage());
            e.printStackTrace();
            return false;
        } catch (ClassNotFoundException e) {
            log.err("Jdi.go(): Failed to load IPConfig class: " + e.getMessage(), e);
        } catch (InstantiationException e) {
            log.err("Jdi.go(): Failed to instantiate IPConfig class: " + e.getMessage(), e);
        } catch (IllegalAccessException e) {
            log.err("Jdi.go(): IllegalAccessException while loading IPConfig class:" + e.getMessage(), e);
        }
        return true;
    }

    /**
     * Runs after checkArguments so that log.file, debug, verbose, trace and console settings from
     * the command line are visible. With log.file set, the file is opened for appending and a new
     * LogSystem with timestamps and signs replaces the global one; otherwise only debug and
     * verbose are updated on the existing logger. Returns false only if the log file cannot be
     * opened.
     */
    public boolean initialize() {

        // init log system
        try {
            if (Props.exists("log.file")) {
                PrintWriter file = new PrintWriter(new BufferedWriter(new FileWriter(Props.getString("log.file"), true)));

                LogSystem ls = new LogSystem(file);

                ls.setDebug(Props.getBoolean("debug"));
                ls.setWarning(Props.getBoolean("verbose"));
                ls.setError(true);
                ls.setNormal(true);
                ls.setTimeStamp(true);
                ls.setShowSign(true);
                ls.setCopyToConsole(Props.getBoolean("log.copy_to_console"));
                ls.setFlush(true);
                ls.setTrace(Props.getBoolean("trace"));
                ls.setNames(Props.getBoolean("names"));

                log.setLogSystem(ls);

                log.dbg("LOG FILE: " + Props.getString("log.file"));
            } else {
                log.getLogSystem().setDebug(Props.getBoolean("debug"));
                log.getLogSystem().setWarning(Props.getBoolean("verbose"));
            }

        } catch (IOException e) {
            log.err("FILE LOG: cannot initialize, " + Props.getString("log.file") + ", ", e);
            return false;
        }

        log.dbg("COPY LOG TO CONSOLE: " + Props.getBoolean("log.copy_to_console"));

        if (Props.exists("cfg.file")) {
            log.dbg("CFG FILE: " + Props.getString("cfg.file"));
        }

        log.dbg("DEBUG: " + Props.getBoolean("debug"));
        log.dbg("VERBOSE: " + Props.getBoolean("verbose"));

        return true;
    }

    /**
     * Runs one report job per configured partition, one after another on the calling thread.
     * Hashtable enumeration order is unspecified, so the order in which partitions are reported
     * can vary between runs.
     */
    public void initReportsGenerationMode() throws IOException {
        log.msg("Running Jedi in report generation mode.");

        DominoConfigurator configurator = new XMLDominoConfigurator(Props.getString("cfg.partitions"));
        Hashtable dominos = configurator.loadConfig();

        log.msg("Domino config file loaded.");

        Enumeration keys = dominos.keys();
        while (keys.hasMoreElements()) {
            DominoConfig config = (DominoConfig) dominos.get(keys.nextElement());

            if (config == null) continue;

            // partition type 1 is shared space
            if (config.getPartitionType() == 1) {
                SharedSpaceReportMonitor monitor = new SharedSpaceReportMonitor();
                monitor.setDominoConfig(config);

                log.msg("Generating shared space report for " + config.toString());

                monitor.job();

                log.msg("done.");
            } else {  // DEDICATED_SPACE
                DedicatedSpaceReportMonitor monitor = new DedicatedSpaceReportMonitor();
                monitor.setDominoConfig(config);

                log.msg("Generating dedicated space report for " + config.toString());

                monitor.job();

                log.msg("done.");
            }
        }

        log.msg("Finished generating reports.");
    }

    /**
     * Builds a DominoManager from cfg.partitions and starts it without loading domino servers. An
     * IOException from reading the config propagates to go(), while the three reflection
     * exceptions are only logged.
     */
    public void initReportsServerMode() throws IOException {
        try {
            log.dbg("Running Jedi in reports server mode.");

            DominoManager manager = new DominoManager(this);

            manager.setDominoConfigurator(new XMLDominoConfigurator(Props.getString("cfg.partitions")));
            manager.setConfig(manager.getDominoConfigurator().loadConfig(Props.getString("cfg.partitions")));

            manager.start();
        } catch (ClassNotFoundException e) {
            log.err("Jedi.initReportsServerMode: ClassNotFoundException: ", e);
        } catch (InstantiationException e) {
            log.err("Jedi.initReportsServerMode: InstantiationException: ", e);
        } catch (IllegalAccessException e) {
            log.err("Jedi.initReportsServerMode: IllegalAccessException: ", e);
        }
    }

    /**
     * Creates the class named by runtime.class through its no-argument constructor and installs it
     * as the global NRuntime. A failure to find or create it is logged and reported as false.
     */
    protected boolean initRuntime() {
        try {
            NRuntime runtime = (NRuntime) Class.forName(Props.getString("runtime.class")).newInstance();

            NRuntime.setRuntime(runtime);

            return true;
        } catch (ClassNotFoundException e) {
            log.err("Jedi.initRuntime():", e);
        } catch (InstantiationException e) {
            log.err("Jedi.initRuntime():", e);
        } catch (IllegalAccessException e) {
            log.err("Jedi.initRuntime():", e);
        }

        return false;
    }

    /**
     * Depends on loadSSLConfig having run, since the keystore passwords may only exist after it
     * prompted for them. Setting javax.net.ssl.trustStore is JVM-wide and affects every later
     * default SSL context, and the socket factory is likewise installed globally through
     * SocketFactory.
     */
    public void initSSL() {

        log.dbg("ssl.truststore=" + Props.getString("ssl.truststore"));
        log.dbg("ssl.keystore=" + Props.getString("ssl.keystore"));

        System.setProperty("javax.net.ssl.trustStore", Props.getString("ssl.truststore"));

        SocketFactory.setSocketFactory(new JediSSLSocketFactory(
                Props.getString("ssl.keystore"),
                Props.getString("ssl.keystore.storepass"),
                Props.getString("ssl.keystore.cert.password")));
    }

    public boolean isRunning() {
        return this.running;
    }

    /**
     * Loads, all into cfgProps and in this order: cfg.file, cfg.system, cfg.unid, cfg.email and
     * finally the SSL file. A key read from a later file overwrites the same key from an earlier
     * one, and each later path is looked up only after earlier files may have set or rewritten it.
     * Any missing property, missing file, read error or bad version returns false.
     */
    public boolean loadConfigFile() {
        try {
            // load up the configuration from the config file
            if (Props.getString("cfg.file") == null) {
                log.err("cfg.file property not defined!");
                return false;
            }

            this.cfgProps.load(new FileInputStream(Props.getString("cfg.file")));

            // A version of "unknown" is accepted with a message; any other value must equal
            // cfg.expectedversion ignoring case. If cfg.version is not set at all, the resulting
            // exception lands in the generic catch and the load fails.
            if (Props.getString("cfg.version").equalsIgnoreCase("unknown") == true) {
                log.msg("Jdi.loadConfigFile(): Config file version: unknown");
            } else if (Props.getString("cfg.version").equalsIgnoreCase(Props.getString("cfg.expectedversion")) == false) {
                log.err("Jdi.loadConfigFile(): Invalid config file version. Expected version is: " + Props.getString("cfg.expectedversion")
                        + ". EXITING!");
                return false;
            }

            log.msg("Jdi.loadConfigFile(): Found config file version: " + Props.getString("cfg.version"));

        } catch (FileNotFoundException e) {
            log.err("Jdi.loadConfigFile(): Can not find properties file! EXITING!");
            return false;
        } catch (IOException e) {
            log.err("Jdi.loadConfigFile(): Can not read from properties file! EXITING!");
            return false;
        } catch (Exception e) {
            log.err("Jdi.loadConfigFile(): UNEXPECTED: " + e.getMessage());
            return false;
        }

        // Must come after cfg.file is loaded, because cfg.dir and the file names it adjusts come
        // from that file or from defaults, and before the system file path is read.
        calculateConfigFilesPath();

        try {
            if (Props.getString("cfg.system") == null) {
                log.err("cfg.system property not defined!");
                return false;
            }

            this.cfgProps.load(new FileInputStream(Props.getString("cfg.system")));

        } catch (FileNotFoundException e) {
            log.err("Jdi.loadConfigFile(): Can not find system properties file! EXITING!");
            return false;
        } catch (IOException e) {
            log.err("Jdi.loadConfigFile(): Can not read from system properties file! EXITING!");
            return false;
        } catch (Exception e) {
            log.err("Jdi.loadConfigFile(): UNEXPECTED: " + e.getMessage());
            return false;
        }

        try {
            if (Props.getString("cfg.unid") == null) {
                log.err("cfg.unid property not defined!");
                return false;
            }

            log.dbg("Jdi.loadConfigFile(): Loading cfg.unid file " + Props.getString("cfg.unid"));

            this.cfgProps.load(new FileInputStream(Props.getString("cfg.unid")));
            log.dbg("HOST UNID: " + this.cfgProps.getProperty("unid.host"));
            log.dbg("HOSTNAME: " + this.cfgProps.getProperty("ssh.hostname"));
            log.dbg("SSH PORT: " + this.cfgProps.getProperty("ssh.port"));

        } catch (FileNotFoundException e) {
            log.err("Jdi.loadConfigFile(): Can not find host unid properties file! EXITING!");
            return false;
        } catch (IOException e) {
            log.err("Jdi.loadConfigFile(): Can not read from host unid properties file! EXITING!");
            return false;
        } catch (Exception e) {
            log.err("Jdi.loadConfigFile(): UNEXPECTED: " + e.getMessage());
            return false;
        }

        try {
            if (Props.getString("cfg.email") == null) {
                log.err("cfg.email property not defined!");
                return false;
            }

            this.cfgProps.load(new FileInputStream(Props.getString("cfg.email")));

        } catch (FileNotFoundException e) {
            log.err("Jdi.loadConfigFile(): Can not find email properties file! EXITING!");
            return false;
        } catch (IOException e) {
            log.err("Jdi.loadConfigFile(): Can not read from email properties file! EXITING!");
            return false;
        } catch (Exception e) {
            log.err("Jdi.loadConfigFile(): UNEXPECTED: " + e.getMessage());
            return false;
        }

        if (loadSSLConfig() == false) {
            return false;
        }

        return true;
    }

    /**
     * Loads the SSL properties file, then requires keystore, certificate alias and truststore to
     * be set. Any of the three passwords that is still missing is read from standard input.
     * Returns false on a missing file, an absent required key, or an IOException while prompting.
     */
    public boolean loadSSLConfig() {
        try {
            if (Props.getString("cfg.ssl") == null) {
                log.err("Jedi.loadSSLConfigFile(): cfg.ssl property not defined!");
                return false;
            }

            log.dbg("Loading ssl config file..." + Props.getString("cfg.ssl"));

            this.cfgProps.load(new FileInputStream(Props.getString("cfg.ssl")));

        } catch (FileNotFoundException e) {
            log.err("Jedi.loadSSLConfigFile(): Can not find ssl properties file! EXITING!");
            return false;
        } catch (IOException e) {
            log.err("Jedi.loadSSLConfigFile(): Can not read from ssl properties file! EXITING!");
            return false;
        } catch (Exception e) {
            log.err("Jedi.loadSSLConfigFile(): UNEXPECTED: " + e.getMessage());
            return false;
        }

        if (Props.exists("ssl.keystore") == false) {
            log.err("Jedi.loadSSLConfig(): Keystore filename not specified!");
            return false;
        }

        if (Props.exists("ssl.keystore.cert.alias") == false) {
            log.err("Jedi.loadSSLConfig(): Keystore certificate alias not specified!");
            return false;
        }

        if (Props.exists("ssl.truststore") == false) {
            log.err("Jedi.loadSSLConfig(): Truststore filename not specified!");
            return false;
        }

        try {
            // Prompted values go into cfgProps, so a password passed on the command line is never
            // asked for, since Props.exists sees it first.
            if (Props.exists("ssl.keystore.storepass") == false) {
                this.cfgProps.put("ssl.keystore.storepass", askPass("Keystore password is:"));
            }

            if (Props.exists("ssl.keystore.cert.password") == false) {
                this.cfgProps.put("ssl.keystore.cert.password", askPass("Keystore certificate password is:"));
            }

            if (Props.exists("ssl.truststore.storepass") == false) {
                this.cfgProps.put("ssl.truststore.storepass", askPass("Truststore password is:"));
            }

            // Save ssl config.
            PersistentProperties sslp = new PersistentProperties(Props.getString("cfg.ssl"));

            // With passwords.save set to true, the current passwords are put into the
            // PersistentProperties for cfg.ssl; with any other value, those keys are removed from
            // it. A missing passwords.save makes getString return null and the call throws, which
            // this catch block does not handle.
            if (Props.getString("passwords.save").equalsIgnoreCase("true")) {
                sslp.setProperty("ssl.keystore.storepass", Props.getString("ssl.keystore.storepass"));
                sslp.setProperty("ssl.keystore.cert.password", Props.getString("ssl.keystore.cert.password"));
                sslp.setProperty("ssl.truststore.storepass", Props.getString("ssl.truststore.storepass"));
            } else {
                sslp.remove("ssl.keystore.storepass");
                sslp.remove("ssl.keystore.cert.password");
                sslp.remove("ssl.truststore.storepass");
            }

        } catch (IOException e) {
            log.err("Jedi.loadSSLConfig(): IOException while reading password!");
            return false;
        }

        return true;
    }

    /**
     * The Jedi thread is never started here: go() runs on the main thread, so run() does not
     * execute. The name uses the first number from getUnid(), which is "Jedi 0" in a fresh JVM.
     */
    public static void main(String[] args) {
        Jedi jdi = new Jedi(args);
        jdi.setPriority(Thread.MIN_PRIORITY);
        jdi.setName("Jedi " + getUnid());
        jdi.setDaemon(false);
        jdi.go();
    }

    /**
     * Keep-alive loop that wakes once a minute to check the flag. Interrupts are swallowed, so
     * only shutdown() clearing running first makes the loop end, with the interrupt merely cutting
     * the current sleep short.
     */
    public void run() {
        setRunning(true);

        while (isRunning()) {
            try {
                sleep(60 * 1000);
            } catch (InterruptedException e) {
                // Do nothing.
            }
        }
    }

    public void setDominoManager(DominoManager newDominoManager) {
        this.dominoManager = newDominoManager;
    }

    public void setDominos(Hashtable newDominos) {
        this.dominos = newDominos;
    }

    public void setRunning(boolean newRunning) {
        this.running = newRunning;
    }

    protected static synchronized void setUnid(long newUnid) {
        Jedi.unid = newUnid;
    }

    /**
     * The order matters: running is cleared before the interrupt so the woken run() loop sees
     * false and exits, and the caller then polls every 500 ms until the thread has died. If the
     * thread was never started, isAlive() is false and this returns at once.
     */
    public void shutdown(int signal) {
        setRunning(false);

        log.msg("Jedi.shutdown(): Jedi is going down!");

        interrupt();

        while (isAlive() == true) {
            try {
                sleep(500);
            } catch (InterruptedException e) {
                // Do nothing.
            }
        }
    }

    /**
     * The manager is stored on this object and started before its domino table is loaded. On an
     * IOException it gets an empty table before the exception is rethrown, so it never runs
     * without a table. Servers start only when the JVM system property jdi.domino.startall equals
     * "true" ignoring case; this is read from System properties, not Props, so it cannot come from
     * the config files.
     */
    public int startDominoServers() throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        DominoManager manager = new DominoManager(this);

        manager.setDominoConfigurator(new XMLDominoConfigurator(Props.getString("cfg.partitions")));
        this.setDominoManager(manager);

        // Computes the CRCs of the config files before the manager starts.
        manager.getConfigFilesCRC().computeAllCRCs();
        manager.start();

        try {
            manager.setDominos(manager.getDominoConfigurator().loadConfig(Props.getString("cfg.partitions")));
        } catch (IOException e) {
            manager.setDominos(new Hashtable());

            throw e;
        }

        if (System.getProperty("jdi.domino.startall") != null
                && System.getProperty("jdi.domino.startall").equalsIgnoreCase("true")) {

            manager.startAll();

            return 0;
        }

        log.msg("All domino servers configured. No servers are started at this moment.");

        return 0;
    }

    // Does not start any dominos automatically.
    public int startDominoServers(Hashtable config) throws IOException, ClassNotFoundException, InstantiationException,
            IllegalAccessException {

        DominoManager manager = new DominoManager(this);

        manager.setDominoConfigurator(new XMLDominoConfigurator(Props.getString("cfg.partitions")));

        manager.getConfigFilesCRC().computeAllCRCs();
        manager.start();

        manager.setDominos(config);

        this.setDominoManager(manager);

        log.msg("All domino servers configured. No servers are started at this moment.");

        return 0;
    }
}
