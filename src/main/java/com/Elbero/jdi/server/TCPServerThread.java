package com.Elbero.jdi.server;

import com.Elbero.jdi.client.ConnectionInfo;
import com.Elbero.jdi.client.SSLJediTextClient;
import com.Elbero.jdi.report.ReportFileFilter;
import com.Elbero.jdi.report.ReportReader;
import com.Elbero.jdi.security.Acl;
import com.Elbero.jdi.security.Permission;
import com.Elbero.jdi.security.User;
import com.Elbero.runtime.NProcess;
import com.Elbero.runtime.NRuntime;
import com.Elbero.runtime.UnixRuntimeException;
import com.Elbero.shutdown.Shutdownable;
import com.Elbero.util.LoggedOutputStream;
import com.Elbero.util.Props;
import com.Elbero.util.UptimeFormatter;
import com.Elbero.util.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Handles one client connection of the JeDI text console.
 */
public class TCPServerThread extends Thread implements Shutdownable, DominoEventListener {

   /****************************************************************************
    * Fields
    ***************************************************************************/


    /* JDI console buffer size. That is the maximum size for a text line. */
    public static final long CONSOLE_BUFFER_SIZE = 20000;

    /* Command prompt */
    public final static String COMMAND_PROMPT         = ">";
    /* new line */
    public final static String NEWLINE                = "\n\r";
    /* return to left */
    public final static String RETURN                 = "\n\r";
    /* Welcome message */
    public final static String WELCOME_MSG             = "250- Java enhanced Domino Interface - JeDI";
    /* Login prompt message */
    public final static String LOGIN_MSG               = "Username:";
    /* Password prompt message */
    public final static String PASSWD_MSG              = "Password:";

    /* Userlevels */
    public final static String PUBLIC_ACCESS_MSG       = "201- Access restrictions applied.";
    public final static String MONITOR_ACCESS_MSG      = "202- Monitor access granted.";
    public final static String CONTROL_ACCESS_MSG      = "203- Full control access granted.";
    public final static String ADMIN_ACCESS_MSG        = "204- Admin access granted.";
    public final static String USER_ACCESS_MSG         = "205- User access granted.";
    public final static String DENIED_ACCESS_MSG       = "501- Access denied.";

    /* Logout message */
    public final static String LOGOUT_MSG = "251- Session ended.";

    public final static String ADMIN_PROMPT = "# ";
    public final static String CONTROL_PROMPT = "$ ";
    public final static String MONITOR_PROMPT = "% ";
    public final static String PUBLIC_PROMPT = "> ";

    public final static String COMMAND_SUCCESSFUL     = "200-";
    public final static String COMMAND_FAILED         = "500-";

    public final static String HELP_MSG  = "250- **JeDI 1.1 Console Help:\n\n" +
                                       "250- Available commands:\n" +
                                       "250-  #GLOBAL commands:\n" +
                                       "250-   Glogin USER PASS   -Logs you in.\n" +
                                       "250-   Glogout            -Terminates the current session.\n" +
                                       "250-   Gshutdown          -Shutsdown the JeDI server. Requires admin priviledges.\n" +
                                       "250-   Gstop UID          -Stops the domino server with the specified uid.\n" +
                                       "250-   Gkill UID          -Stops the domino server with the specified uid.\n" +
                                       "250-   Gstopall UID       -Stops all domino servers.\n" +
                                       "250-                       Admin priviledges are required.\n" +
                                       "250-   Gkillall           -Stops all domino servers.\n" +
                                       "250-                       Admin priviledges are required.\n" +
                                       "250-   Grestart UID       -Restarts the domino server with\n" +
                                       "250-                       the specified uid.\n" +
                                       "250-   Grestartall UID    -(**Unavailable)Restarts all domino servers.\n" +
                                       "250-                       Requires admin priviledges.\n" +
                                       "250-   Gcodeupdate        -(**Alpha state, do no use)Live code update for the\n" +
                                       "250-                       Jedi server.\n" +
                                       "250-   Gconsole UID [PORT]-Opens the domino console with the specified uid.\n" +
                                       "250-                       If port is specified, jedi will send the output to\n"+
                                       "250-                       the specified TCP port on the client machine.\n" +
                                       "250-                       Enables console mode.\n" +
                                       "250-   Gexit              -Exits the console mode.\n" +
                                       "250-   Gstatus            -Displays the configured servers list together with\n"+
                                       "250                        a brief status info.\n" +
                                       "250-   Gstatus UID        -Displays the current status and config info for\n"+
                                       "250-                       the specified server id.\n" +
                                       "250-   Greload            -Reloads the domino configuration file (domino.cfg).\n"+
                                       "250-   Gfullreload        -Reloads the all jedi configuration files if changed.\n" +
                                       "250-   Gvmrestart         -Restart jedi.\n" +
                                       "250-  #CONSOLE commands:\n"+
                                       "250-   C<domino command>  -Sends the specified command directly to\n"+
                                       "250-                       the domino server.\n" +
                                       "250-                       Console mode must be active.\n" +
                                       "250-   Gtestemail         -Tests email notification system.\n" +
                                       "250-   Glog filename      -Enabled console output logging to the specified file\n"+
                                       "250-   Gnolog             -Disables console output logging.\n" +
                                     "";

    /* Supported Global commands */
    public final static String LOGIN_CMD               = "Glogin";
    public final static String LOGOUT_CMD               = "Glogout";

    public final static String START_CMD               = "Gstart";
    public final static String STARTALL_CMD             = "Gstartall";
    public final static String RESTART_CMD             = "Grestart";
    public final static String STOP_CMD                 = "Gstop";
    public final static String KILL_CMD                 = "Gkill";
    public final static String SHUTDOWN_CMD                 = "Gshutdown";
    public final static String QUICKSHUTDOWN_CMD    = "Gqshutdown";
    public final static String HELP_CMD                = "Ghelp";
    public final static String STOPALL_CMD              = "Gstopall";
    public final static String KILLALL_CMD              = "Gkillall";
    public final static String RESTARTALL_CMD           = "Grestartall";
    public final static String CONSOLE_CMD           ="Gconsole";
    public final static String EXIT_CMD             = "Gexit";
    public final static String STATUS_CMD           = "Gstatus";
    public final static String CODEUPDATE_CMD       = "Gcodeupdate";

    public final static String RELOAD_CONFIG        = "Greload";

    public final static String SHELL_CMD            = "Gshell";

    public final static String REMOTE_SHELL_CMD     = "Grshell";

    public final static String REPORTS_CMD          = "Greports";
    public final static String REMOVE_REPORT_CMD    = "Gremovereport";

    public final static String TEST_EMAIL_CMD       = "Gtestemail";

    public final static String ENABLE_LOGGING_CMD   = "Glog";
    public final static String DISABLE_LOGGING_CMD  = "Gnolog";

    public final static String VM_RESTART_CMD   = "Gvmrestart";

    public final static String RELOAD_FULLCONFIG_CMD = "Gfullreload";

    /* Unknown command message */
    public final static String UNKNOWN_COMMAND_MSG = "550- Unknown command. Ghelp shows a list of available commands.";
    public final static String START_HELP = "551- Usage:Gstart <uid>\n";
    public final static String STOP_HELP = "552- Usage:Gstop <uid>\n";
    public final static String RESTART_HELP = "553- Usage:Grestart <uid>\n";
    public final static String KILL_HELP = "554- Usage:Gkill <uid>\n";
    public final static String CONSOLE_HELP = "555- Usage:Gconsole <uid> [<port>]\n";
    public final static String STATUS_HELP = "556- Usage:Gstatus [uid]\n";

    public final static String REMOVE_REPORT_HELP = "557- Usage:Gremovereport <filename>\n";
    public final static String ENABLE_LOGGING_HELP = "558- Usage:Glog <filename>\n";

    /* Access levels */

    // Global admin
    public final static int ADMIN_LEVEL = 0;
    // Regular user
    public final static int USER_LEVEL = 1;

    private boolean echo = false;

    private DominoManager manager = null;
    private Socket client = null;
    private boolean running = false;

    private DominoController controller = null;

    private boolean console_mode = false;

    private TCPTail tcptail = null;
    private FileInputStreamTail ftail = null;
    private Socket console = null;

    private int accessLevel = USER_LEVEL;
    private String user = null;

    private Properties allowedCommands = null;

    private File outputf;
    private File errf;

    private long connectionid = 0;

    private LoggedOutputStream loggedOutputStream;

    /****************************************************************************
    * Construction
    ***************************************************************************/

    /**
     * Constructs a new TCPServerThread object.
     */
    public TCPServerThread() {
    }

    /**
     * Constructs a new TCPServerThread object.
     *
     * @param client   Socket for the client connection
     * @param manager  DominoManager object
     */
    public TCPServerThread(Socket client, DominoManager manager) {
        this(client, manager, (Properties)null);
    }

    /**
     * Constructor with connectionid parameter
     * @param client Socket
     * @param manager DominoManager
     * @param connectionid long
     */
    public TCPServerThread(Socket client, DominoManager manager, long connectionid) {
        this(client, manager, (Properties)null, connectionid);
    }


    /**
     * Constructs a new TCPServerThread object.
     *
     * @param client           Socket for the client connection
     * @param manager          DominoManager object
     * @param allowedCommands  Allowed commands
     */
    public TCPServerThread(Socket client, DominoManager manager, Properties
        allowedCommands) {
        this(client, manager, allowedCommands,1800);
    }

    /**
     * Constructs a new TCPServerThread object.
     *
     * @param client           Socket for the client connection
     * @param manager          DominoManager object
     * @param allowedCommands  Allowed commands
     * @param timeout          Timeout (not used)
     */
    public TCPServerThread(Socket client, DominoManager manager, Properties
        allowedCommands, int timeout) {
        this(client, manager, allowedCommands, timeout, -1);
    }

    /**
     * Constructs a new TCPServerThread object.
     *
     * @param _client           Socket for client connection
     * @param _manager          DominoManager object
     * @param _allowedCommands  Allowed commands
     * @param timeout          Timeout (not used)
     * @param _connectionid     Connection id (used to identify a unique connection)
     */
    public TCPServerThread(Socket _client, DominoManager _manager, Properties
                           _allowedCommands, int timeout, long _connectionid) {

        allowedCommands = _allowedCommands;
        client = _client;
        manager = _manager;

        setPriority(Thread.MIN_PRIORITY);
        setDaemon(true);
        setName("TCPServerThread");

        connectionid = _connectionid;
    }

    /**
     * Constructor with allowedCommands and connectionID parameters
     *
     * @param _client Socket for connection
     * @param _manager DominoManager object
     * @param _allowedCommands Properties object with alloed commands
     * @param connectionid long connection ID
     */
    public TCPServerThread(Socket _client, DominoManager _manager, Properties
                           _allowedCommands, long connectionid) {
        this(_client, _manager, _allowedCommands, 1800, connectionid);
    }

    /**
     * Sends an Access Denied message.
     *
     * @param ostream  client output stream
     * @param message  message to send
     *
     * @throws IOException  on write failure
     */
    protected void deniedMsg(OutputStream ostream, String message) throws
        IOException {
        ostream.write( (message + NEWLINE).getBytes());
        ostream.flush();
    }

    /**
     * Leaves console mode and stops the console tail.
     *
     * @param ostream  client output stream
     *
     * @throws IOException  on write failure
     */
    protected void disableConsole(OutputStream ostream) throws IOException {

        if (tcptail == null) {
            return;
        }

        tcptail.shutdown(1);

        if (console != null) {
            console.close();
            console = null;
        }

        ostream.write("211- Console mode disabled.\n".getBytes());

        tcptail = null;
        console_mode = false;

        controller = null;

    }

    /**
     * Displays the help message.
     *
     * @param ostream  client output stream
     *
     * @throws IOException  on write failure
     */
    protected void displayHelp(OutputStream ostream) throws IOException {
        ostream.write(HELP_MSG.getBytes());
        ostream.flush();
    }

    /**
     * Lists report files
     *
     * @param ostream  client output stream
     *
     * @throws IOException  on write failure
     */
    protected void displayReports(OutputStream ostream) throws IOException {
        if (!hasPermission(user, 1, "admin")) {
            log.warn("TCPServerThread.executeSuShellCommand(): SECURITY WARNING: User "+user+" attempted to list reports.");
            deniedMsg(ostream, "701- Access denied.\n");
            return;
        }

        try {
            BufferedReader br = new BufferedReader(
                new ReportReader(
                Props.getString("reports.dir"),
                new ReportFileFilter(
                Props.getString("reports.suffix"),
                Props.getString("reports.terminator")), true, false
                )
            );
            String line;

            line = br.readLine();
            while (line != null) {
                ostream.write( (line+"\n").getBytes() );
                line = br.readLine();
            }
            ostream.write( ("299- Finished reporting.\n").getBytes());
        }
        // No reports
        catch (FileNotFoundException ef) {
            ostream.write( ("599- No reports.\n").getBytes());
        }
    }

    /**
     * Enables the console for a specific partition.
     *
     * @param ostream  client output stream
     * @param command  the Gconsole command line
     *
     * @throws IOException  on write failure
     */
    protected void enableConsole(OutputStream ostream, String command) throws
        IOException {

        StringTokenizer st = new StringTokenizer(command, " ");

        // We must have at least 2 tokens: Gconsole id or Gconsole id port
        if (st.countTokens() < 2) {
            ostream.write(CONSOLE_HELP.getBytes());

            return;
        }

        // Command keyword
        String uid = st.nextToken().trim();
        if (!uid.equalsIgnoreCase(CONSOLE_CMD)) {
            return;
        }

        String target = st.nextToken().trim();

        if (!hasPermission(user, 16, target)) {
            deniedMsg(ostream, "701- Access denied.\n");
            log.warn("TCPServerThread.enableConsole(): SECURITY WARNING: User "+user+" attempted to enable console for domino server "+target);
            return;
        }

        if (console_mode) {
            disableConsole(ostream);
        }

        controller = (DominoController) ((DominoController)
                                     manager.getDominos().get(target));
        if (controller == null) {
            ostream.write("511- Invalid UID.\n".getBytes());
            ostream.flush();
            return;
        }


        DominoConfig dominoConfig = controller.getDominoConfig();

        // Is the server running?
        // Setup the tail and connect it to the output stream
        // open the log


        FileInputStream  tcpinput = null;

        try {
            tcpinput = new
                       FileInputStream(
                           dominoConfig.getOsRootPath() +
                           dominoConfig.getNotesdataPath() +
                           dominoConfig.getDateLogfile());
        }
        catch (IOException e) {
            ostream.write("514- Notes server is not started.\n".getBytes());
            ostream.flush();
            return;
        }

        // Connect using the port to the client io output stream
        if (st.hasMoreTokens()) {
            try {
                console = new Socket(client.getInetAddress(),
                                     Integer.parseInt(st.nextToken()));
                tcptail = new TCPTail(tcpinput, console.getOutputStream());
            }
            catch (NumberFormatException e) {
                ostream.write("512- Invalid port number.\n".getBytes());
                ostream.flush();
                return;
            }
            catch (IOException e) {
                ostream.write("513- Failed to connect to the specified console port.\n".getBytes());
                ostream.flush();
                return;
            }
        }
        // End connect using the port
        else {
            // Attach the tail to the client ostream
            tcptail = new TCPTail(tcpinput, ostream);
        }
        console_mode = true;

        log.msg("TCPServerThread.enableConsole(): enable console " +
                            target + " request from user " + getUser());

        ostream.write("210- Console mode enabled.\n".getBytes());
        ostream.flush();

        tcptail.start();
    }

    /**
     * Tests for 2 objects equality.
     *
     * @param obj  object to compare with
     *
     * @return   true if equal
     */
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    /**
     * Executes a console command in console mode.
     *
     * @param ostream  client output stream
     * @param command  the console command line, starting with C
     *
     * @throws IOException  on write failure
     */
    protected void executeConsoleCommand(OutputStream ostream,
                                         String command) throws IOException {

        // Check for login
        if (user == null) {
            ostream.write("410- You must login first with Glogin USER PASS.\n".
                          getBytes());
            ostream.flush();
            return;
        }

        // Sanity checks
        if (command == null) {
            return;
        }

        if (command.length() < 2) {
            return;
        }

        if (!command.startsWith("C")) {
            return;
        }


        if (!console_mode) {
            ostream.write(
                "515- This command is available only in console mode.\n".
                getBytes());
            return;
        }

        if (controller == null) {
            ostream.write(
                "518- Console command failed. Re-Enable console mode.\n".
                getBytes());
            return;
        }

        // Status must be running (2), probably running (7) or starting up (6)
        if ( (controller.getDominoConfig().getStatus() != 2) &&
            (controller.getDominoConfig().getStatus() != 7) &&
            (controller.getDominoConfig().getStatus() != 6)) {
            ostream.write("516- Notes server is not running.\n".getBytes());
            return;
        }

        command = command.substring(1);

        // Send the command to the domino server
        if (controller != null) {
            if (controller.executeConsoleCommand(command, false) == null) {
                ostream.write("517- Console command failed.\n".getBytes());
            }
        }
        else {
            ostream.write(
                "518- Console command failed. Internal error.\n".getBytes());
        }

    }

    /**
     * Disables output logging.
     *
     * @param ostream
     * @throws IOException
     */
    protected synchronized void executeDisableLoggingCommand(OutputStream ostream) throws
        IOException {

        if (!hasPermission(user, 1,"admin")) {
            deniedMsg(ostream, "701- Access denied.\n");
            return;
        }

        log.msg("TCPServerThread.executeDisableLoggingCommandt(): disable output logging request from user " +
                            getUser());

        try {
            if (getLoggedOutputStream().getLogOutputStream() != null) {
                getLoggedOutputStream().getLogOutputStream().close();
            }
            getLoggedOutputStream().setLogOutputStream(null);
            getLoggedOutputStream().disableLogging();

            ostream.write( ("802- Output logging disabled\n").getBytes());
        }
        catch (IOException e) {
            ostream.write( ("852- Failed to close the log output file\n").getBytes());
        }



    }

    /**
     * Enables output logging
     *
     * @param ostream
     * @param command
     * @throws IOException
     */
    protected void executeEnableLoggingCommand(OutputStream ostream,
                                               String command) throws
        IOException {

        StringTokenizer st = new StringTokenizer(command, " ");

        // We must always have 2 tokens: Glog filename
        if (st.countTokens() != 2) {
            ostream.write(ENABLE_LOGGING_HELP.getBytes());
            ostream.flush();
            return;
        }

        // Command keyword
        String uid = st.nextToken().trim();
        if (!uid.equalsIgnoreCase(ENABLE_LOGGING_CMD)) {
            return;
        }

        String id = st.nextToken().trim();

        if (!hasPermission(user, 1,"admin")) {
            deniedMsg(ostream, "701- Access denied.\n");
            ostream.flush();
            return;
        }

        log.msg("TCPServerThread.executeEnableLoggingCommandt(): output logging request from user " +
                            getUser());

        try {

            getLoggedOutputStream().setLogOutputStream(new FileOutputStream(id));

            ostream.write( ("801- Output logging enabled\n").getBytes());
            ostream.flush();

            getLoggedOutputStream().enableLogging();
        }
        catch (IOException e) {
            ostream.write( ("851- Failed to open the '"+id+"' log output file\n").getBytes());
            ostream.flush();
        }

    }

    /**
     * Executes a global command.
     *
     * @param ostream  client output stream
     * @param command  the command line, starting with G
     *
     * @throws IOException  on write failure
     */
    protected void executeGlobalCommand(OutputStream ostream, String command) throws IOException {

        // Sanity checks
        if (command == null) {
            return;
        }

        if (command.length() < 2) {
            return;
        }

        if (!command.startsWith("G")) {
            return;
        }

        // Login is allowed even before we have an user.
        if (command.startsWith(LOGIN_CMD)) {
            user = login(ostream,command, Props.getString("cfg.passwd") );
            return;
        }

        // The help is always allowed, even before login.
        if (command.equalsIgnoreCase(HELP_CMD)) {
            displayHelp(ostream);
            return;
        }


        // Check for login
        if (user == null) {
            ostream.write("400- You must login first.\n".getBytes());
            ostream.flush();
            return;
        }



        // Execute the command


        // Reload config command
        if (command.equalsIgnoreCase(RELOAD_CONFIG)) {

            if (hasPermission(user, 128,"admin")) {
                ostream.write("700- Reloading config\n".getBytes());
                try {
                    manager.updateConfig(manager.getDominoConfigurator().loadConfig( Props.getString("cfg.partitions"))  );
                    log.msg("TCPServerThread.executeGlobalCommand(): update config request from user "+user);
                }
                catch (IOException e) {
                    ostream.write( "710 - Unable to open config file.\n".getBytes());
                    ostream.flush();
                }
            }
            else {
              log.warn("TCPServerThread.executeGlobalCommand(): SECURITY WARNING: User "+user+" attempted to reload jedi configuration!");
                deniedMsg(ostream, "701- Access denied.\n");
                ostream.flush();
            }
            return;

        }

        // Reload full config command
        if (command.equalsIgnoreCase(RELOAD_FULLCONFIG_CMD)) {

            if (hasPermission(user, 128,"admin") ) {
                ostream.write("700- Reloading config\n".getBytes());
                try {
                    log.msg("TCPServerThread.executeGlobalCommand(): jedi full config reload request from user "+user);
                    if (!manager.reloadFullConfig())
                     log.msg("TCPServerThread.executeGlobalCommand():  NO config files changed.");
                }
                catch (IOException e) {
                    ostream.write( "710 - Unable to open config file.\n".getBytes());
                    ostream.flush();
                }
            }
            else {
              log.warn("TCPServerThread.executeGlobalCommand(): SECURITY WARNING: User "+user+" attempted to reload full jedi configuration!");
                deniedMsg(ostream, "701- Access denied.\n");
                ostream.flush();
            }
            return;

        }


        // Shutdown command
        if (command.equalsIgnoreCase(SHUTDOWN_CMD)) {

            if (hasPermission(user, 512,"admin") ) {
                log.msg("TCPServerThread.executeGlobalCommand(): shutdown request from user "+user);
                ostream.write("600- Shutting down JeDI\n".getBytes());
                ostream.flush();
                shutdown(100);
            }
            else {
              log.warn("TCPServerThread.executeGlobalCommand(): SECURITY WARNING: User "+user+" attempted to shutdown jedi!");
                deniedMsg(ostream, "601- Access denied.\n");
                ostream.flush();
            }
            return;

        }

        if (command.equalsIgnoreCase(QUICKSHUTDOWN_CMD)) {

            if (hasPermission(user, 512,"admin") ) {
                log.msg("TCPServerThread.executeGlobalCommand(): quick shutdown request from user "+user);
                ostream.write("600- Shutting down JeDI (quick)\n".getBytes());
                ostream.flush();
                System.exit(0);
            }
            else {
              log.warn("TCPServerThread.executeGlobalCommand(): SECURITY WARNING: User "+user+" attempted to shutdown jedi!");
                deniedMsg(ostream, "601- Access denied.\n");
                ostream.flush();
            }
            return;

        }

        if (command.equalsIgnoreCase(VM_RESTART_CMD)) {

            if (hasPermission(user, 128,"admin") ) {
                log.msg("TCPServerThread.executeGlobalCommand(): quick shutdown request from user "+user);
                ostream.write("600- Shutting down JeDI (quick)\n".getBytes());
                ostream.flush();
                System.exit(99);
            }
            else {
              log.warn("TCPServerThread.executeGlobalCommand(): SECURITY WARNING: User "+user+" attempted to restart jedi!");
                deniedMsg(ostream, "601- Access denied.\n");
                ostream.flush();
            }
            return;

        }

        // Startall command
        if (command.equalsIgnoreCase(STARTALL_CMD)) {

            if (hasPermission(user, 1,"admin")) {

                log.msg("TCPServerThread.executeGlobalCommand(): start all request from user "+user);
                if (!manager.startAll()) {
                    ostream.write(("531- Failed to start all domino servers." +
                                  "\n").getBytes());
                }
                else {
                    ostream.write(("230- All configured domino servers are up." +
                                  "\n").getBytes());
                }

                ostream.flush();
            }
            else {
              log.warn("TCPServerThread.executeGlobalCommand(): SECURITY WARNING: User "+user+" attempted to start all dominos!");
                deniedMsg(ostream, "431- Access denied.\n");
                ostream.flush();
            }
            return;


        }

        // Stopall command
        if (command.equalsIgnoreCase(STOPALL_CMD)) {

            if (hasPermission(user, 1,"admin")) {

                log.msg("TCPServerThread.executeGlobalCommand(): stop all request from user "+user);
                if (!manager.stopAll()) {
                    ostream.write(("561- Failed to stop all domino servers." +
                                  "\n").getBytes());
                }
                else {
                    ostream.write((
                        "260- All configured domino servers are stopped." +
                        "\n").getBytes());
                }

                ostream.flush();
            }
            else {
              log.warn("TCPServerThread.executeGlobalCommand(): SECURITY WARNING: User "+user+" attempted to stop all dominos!");
                deniedMsg(ostream, "461- Access denied.\n");
            }
            return;


        }

        // Kill all command
        if (command.equalsIgnoreCase(KILLALL_CMD)) {

            if (hasPermission(user, 1,"admin")) {

                log.msg("TCPServerThread.executeGlobalCommand(): kill all request from user "+user);
                if (!manager.killAll()) {
                    ostream.write(("521- Failed to kill all domino servers." +
                                  "\n").getBytes());
                }
                else {
                    ostream.write((
                        "220- All configured domino servers were murdered." +
                        "\n").getBytes());
                }

                ostream.flush();
            }
            else {
              log.warn("TCPServerThread.executeGlobalCommand(): SECURITY WARNING: User "+user+" attempted to kill all dominos!");
                deniedMsg(ostream, "421- Access denied.\n");
            }
            return;


        }

        // Code update
        if (command.equalsIgnoreCase(CODEUPDATE_CMD)) {


            if (hasPermission(user, 1,"admin")) {

                log.msg("TCPServerThread.executeGlobalCommand(): code update request from user "+user);
                if (!manager.codeUpdate()) {
                    ostream.write((
                        "571- Failed to perform live code update. Please restart the Jedi server." +
                        "\n").getBytes());
                }
                else {
                    ostream.write((
                        "270- Performing code update. The TCP connection will be closed during this time." +
                        "\n").getBytes());
                }

            }
            else {
              log.warn("TCPServerThread.executeGlobalCommand(): SECURITY WARNING: User "+user+" attempted to perform jedi code update!");
                deniedMsg(ostream, "471- Access denied.\n");
            }
            return;


        }

        // List reports command
        if (command.equalsIgnoreCase(REPORTS_CMD)) {


            if (hasPermission(user, 1,"admin")) {

                log.msg("TCPServerThread.executeGlobalCommand(): download reports request from user "+user);

                displayReports(ostream);


            }
            else {
              log.warn("TCPServerThread.executeGlobalCommand(): SECURITY WARNING: User "+user+" attempted to remove jedi reports!");
                deniedMsg(ostream, "601- Access denied.\n");
            }
            return;


        }

        // Email test command
        if (command.equalsIgnoreCase(TEST_EMAIL_CMD)) {


            if (hasPermission(user, 1,"admin")) {

                log.msg("TCPServerThread.executeGlobalCommand(): email testing request from "+user);

                DominoManager.sendEmailNotification("Notification test message body", "Jedi Email Notification Test [UNID="+Props.getString("unid.host")+", HOSTNAME="+Props.getString("ssh.hostname")+"]");

                ostream.write( "799 - Email test notification sent.\n".getBytes());


            }
            else {
              log.warn("TCPServerThread.executeGlobalCommand(): SECURITY WARNING: User "+user+" attempted to test the email notification system");
                deniedMsg(ostream, "601- Access denied.\n");
            }
            return;


        }

        // Start a server
        if (command.startsWith(START_CMD)) {

            executeStartCommand(ostream, command);
            return;

        }

        // Restart a server
        if (command.startsWith(RESTART_CMD)) {

            executeRestartCommand(ostream, command);
            return;

        }

        if (command.startsWith(STOP_CMD)) {

            executeStopCommand(ostream, command);
            return;

        }

        if (command.startsWith(KILL_CMD)) {

            executeKillCommand(ostream, command);
            return;

        }

        if (command.startsWith(CONSOLE_CMD)) {

            enableConsole(ostream, command);
            return;

        }

        if (command.startsWith(STATUS_CMD)) {

            executeStatusCommand(ostream, command);
            return;

        }

        if (command.startsWith(SHELL_CMD)) {

            if (hasPermission(user, 1,"admin")) {
                executeSuShellCommand(ostream, command, this.allowedCommands);
            }
            else {
                deniedMsg(ostream, "471- Access denied.\n");
            }
            return;

        }

        if (command.startsWith(REMOTE_SHELL_CMD)) {

            if (hasPermission(user, 1,"admin")) {
                executeRemoteCommand(ostream, command);
            }
            else {
                deniedMsg(ostream, "471- Access denied.\n");
            }
            return;

        }

        if (command.startsWith(ENABLE_LOGGING_CMD)) {

            executeEnableLoggingCommand(ostream, command);
            return;

        }

        if (command.equalsIgnoreCase(DISABLE_LOGGING_CMD)) {

            executeDisableLoggingCommand(ostream);
            return;

        }

        if (command.equalsIgnoreCase(EXIT_CMD)) {

            disableConsole(ostream);
            return;

        }




        ostream.write( (UNKNOWN_COMMAND_MSG + NEWLINE).getBytes());
        ostream.flush();

        return;

    }

    /**
     * Kills a domino server.
     *
     * @param ostream  client output stream
     * @param command  the Gkill command line
     *
     * @throws IOException  on write failure
     */
    protected void executeKillCommand(OutputStream ostream,
                                      String command) throws IOException {

        StringTokenizer st = new StringTokenizer(command, " ");

        // We must always have 2 tokens: Gkill uid
        if (st.countTokens() != 2) {
            ostream.write(KILL_HELP.getBytes());
            return;
        }

        // Command keyword
        String uid = st.nextToken().trim();
        if (!uid.equalsIgnoreCase(KILL_CMD)) {
            return;
        }

        String id = st.nextToken().trim();

        if ( (!hasPermission(user, 1024,id))&&(!hasPermission(user,8,id)) ) {
            deniedMsg(ostream, "701- Access denied.\n");
            log.warn("TCPServerThread.executeStartCommand(): SECURITY WARNING: User "+user+" attempted to kill domino server "+id);
            return;
        }


        if (!manager.killDomino(id)) {
            ostream.write( "521- Failed to kill server. It might not be running.\n".getBytes());
            return;
        }
        log.msg("TCPServerThread.executeKillCommand(): kill " + id +
                            " request from user " + getUser());
        ostream.write("220- Domino server killed\n".getBytes());

    }

    /**
     * Executes a shell command on a remote JeDI server.
     *
     * @param ostream  client output stream
     * @param command  the Grshell command line
     *
     * @throws IOException  on write failure
     */
    protected int executeRemoteCommand(OutputStream ostream,
                                           String command) throws IOException {


        if (!hasPermission(user, 1,"admin")) {
            deniedMsg(ostream, "801- Access denied.\n");
            log.warn("TCPServerThread.executeStartCommand(): SECURITY WARNING: User "+user+" attempted to execute remote command "+command);
            return 0;
        }

        // Sanity checks
        if (command == null) {
            return 0;
        }

        StringTokenizer st = new StringTokenizer(command, "%");

        // We must always have some tokens: rshell hostname port user pass uid timeout command
        if (st.countTokens() < 8) {
            return 0;
        }

        // Parse of the known parts (before the command)
        String[] lcommand = new String[7];
        for(int i=0;i<7;i++) {
            lcommand[i] = st.nextToken();
        }

        // We now have the command
        String[] _command = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            _command[i] = st.nextToken();
            i++;
        }

        // Format: rshell%hostname%port%user%pass%uid%timeout%command

        int port;
        int timeout;
        try {
            port = Integer.parseInt(lcommand[2]);
            timeout = Integer.parseInt(lcommand[6]);
        }
        catch (NumberFormatException e) {
            ostream.write( "211- Exit code: -1\n".getBytes());
            ostream.flush();
            return -1;
        }

        SSLJediTextClient client = null;

        ConnectionInfo ci = new ConnectionInfo(lcommand[1], //hostname
                                               port, //port as int
                                               lcommand[3], //user
                                               lcommand[4] //pass
            );

        client = new SSLJediTextClient(ci);

        // Connect without session monitor.
        if (!client.connect()) {
            ostream.write( "212- Exit code: -1 -- connection failuire.\n".getBytes());
            return -1;
        }
        // Login without session monitor
        if (!client.login()) {
            ostream.write( "213- Exit code: -1 -- login failuire.\n".getBytes());
            return -1;
        }
        // Execute without session monitor.
        if (!client.executeShellCommand(_command, lcommand[5], timeout)) {
            ostream.write( "214- Exit code: -1 -- exec failuire.\n".getBytes());
            return -1;
        }

        // Relay the remote output up to its closing "NNN- Exit code: N" (or refusal) line
        String line = client.readLine();
        while (line != null && !line.matches("\\d\\d\\d- .*")) {
            ostream.write( (line+"\n").getBytes());
            line = client.readLine();
        }

        // Disconnect
        client.disconnect();
        // Done.

        ostream.write( ((line != null ? line : "211- Exit code: -1") +"\n").getBytes());
        ostream.flush();
        return 0;

    }

    /**
     * Handles the remove report command.
     *
     * @param ostream
     * @param command
     * @throws IOException
     */
    protected void executeRemoveReportCommand(OutputStream ostream,
                                              String command) throws
        IOException {

        StringTokenizer st = new StringTokenizer(command, " ");

        // We must always have 2 tokens: Gremovereport filename
        if (st.countTokens() != 2) {
            ostream.write(REMOVE_REPORT_HELP.getBytes());
            return;
        }

        // Command keyword
        String uid = st.nextToken().trim();
        if (!uid.equalsIgnoreCase(REMOVE_REPORT_CMD)) {
            return;
        }

        st.nextToken().trim();

        if (!hasPermission(user, 1,"admin")) {
            deniedMsg(ostream, "701- Access denied.\n");
            return;
        }

        log.msg("TCPServerThread.executeRemoveReport(): remove reports request from user " +
                            getUser());

        ostream.write("260- Report removed\n".getBytes());


    }

    /**
     * Restarts a domino server.
     *
     * @param ostream  client output stream
     * @param command  the Grestart command line
     *
     * @throws IOException  on write failure
     */
    protected void executeRestartCommand(OutputStream ostream,
                                         String command) throws IOException {

        StringTokenizer st = new StringTokenizer(command, " ");

        // We must always have 2 tokens: Grestart uid
        if (st.countTokens() != 2) {
            ostream.write(RESTART_HELP.getBytes());
            return;
        }

        // Command keyword
        String uid = st.nextToken().trim();
        if (!uid.equalsIgnoreCase(RESTART_CMD)) {
            return;
        }

        String id = st.nextToken().trim();

        if (!hasPermission(user, 1024,id)) {
            log.warn("TCPServerThread.executeStartCommand(): SECURITY WARNING: User "+user+" attempted to restart domino server "+id);
            deniedMsg(ostream, "701- Access denied.\n");
            return;
        }

        if (!manager.restartDomino(id)) {
            ostream.write( "531- Failed to restart server.\n".getBytes());
            return;
        }
        log.msg("TCPServerThread.executeRestartCommand(): restart " + id +
                            " request from user " + getUser());
        ostream.write("230- Domino server restarted\n".getBytes());

    }

    /**
     * Executes a program and waits for it to finish. It also returns its ouput
     * in realtime to the ostream pointing to the connected client.
     *
     * @param ostream client output stream
     * @param command program and arguments
     * @throws java.io.IOException  on execution or write failure
     */
    protected NProcess executeShellCommand(OutputStream ostream, String[] command) throws IOException {

        if (!hasPermission(user, 1,"admin")) {
            deniedMsg(ostream, "701- Access denied.\n");
            return null;
        }

        NProcess p = null;

        // Execute the command
        // we need to grab the runtime
        p = NRuntime.getRuntime().exec(command, outputf.getPath(), errf.getPath(), null);

        // Spawn the filetail
        // OK we don't really need a filetail here,
        // but we need a fast reader to empty the stdout stream buffer
        // if that's too small and we need to listen to the output for
        // lines that have formatting language specific codes.
        if (p != null) {
            if (ostream != null) {
                ftail = new FileInputStreamTail(p.getInputStream(),
                                                ostream);
                ftail.start();
            }
        }

        try {
            if (p != null) {
                // Wait for the command to end
                p.waitFor();
            }
            // Wait for the file tail to end
            if (ftail != null) {
                ftail.shutdown(0);
                ftail.waitFor();
            }
        }
        // TIMEOUT or some other horrible event
        catch (InterruptedException e) {
            p.getInputStream().close();
            p = null;
            log.msg("TCPServerThread.executeShellCommand(): Interrupted. Too long execution time for command " +
                                command[0] + " executed by user " + getUser());
        }
        // Clean up
        try {
            if (p != null) {
                p.getInputStream().close();
            }
        }
        catch (IOException e) {
            // This means that the command was already closed.
            log.warn("TCPServerThread.executeSuShellCommand(): Process output stream already closed.");
        }
        return p;


    }

    /**
     * Executes a program and waits for it to finish. It also returns its ouput
     * in realtime to the ostream pointing to the connected client.
     *
     * @param ostream client output stream
     * @param command program and arguments
     * @param _timeout timeout in seconds
     * @throws java.io.IOException  on execution or write failure
     */
    protected NProcess executeShellCommand(OutputStream ostream, String[] command, int _timeout) throws IOException {

        if (!hasPermission(user, 1,"admin")) {
            deniedMsg(ostream, "701- Access denied.\n");
            return null;
        }

        NProcess p = null;

        // Execute the command
        // we need to grab the runtime
        p = NRuntime.getRuntime().exec(command, outputf.getPath(), errf.getPath(), null);

        // Spawn the filetail
        // OK we don't really need a filetail here,
        // but we need a fast reader to empty the stdout stream buffer
        // if that's too small and we need to listen to the output for
        // lines that have formatting language specific codes.
        if (p != null) {
            if (ostream != null) {
                // Tag the tail with the connection id
                ftail = new FileInputStreamTail(p.getInputStream(),
                                                ostream, connectionid);
                ftail.start();
            }
        }

        try {
            if (p != null) {
                // Wait for the command to end but only for the specified amount of time
                p.waitFor( _timeout*1000 );
            }
            // Wait for the file tail to end or shut down on timeout
            if (ftail != null) {
                if (p.isRunning()) {
                    log.msg("TCPServerThread.executeShellCommand(): Timeout. Too long execution time for command " +
                                command[0] + " executed by user " + getUser());
                    ftail.shutdown(1);
                    p.destroy();
                    p = null;
                }
                else {
                    ftail.shutdown(0);
                }
                log.dbg("TCPServerThread.executeShellCommand():"+connectionid+" *** WAITING FOR FTAIL ***");
                ftail.waitFor();
                log.dbg("TCPServerThread.executeShellCommand(): "+connectionid+"*** FTAIL ENDED ***");
            }
        }
        // TIMEOUT or some other horrible event
        catch (InterruptedException e) {
            p.getInputStream().close();
            p = null;
            log.msg("TCPServerThread.executeShellCommand(): Interrupted. Too long execution time for command " +
                                command[0] + " executed by user " + getUser());
        }
        // Clean up
        try {
            if (p != null) {
                p.getInputStream().close();
            }
        }
        catch (IOException e) {
            // This means that the command was already closed.
            log.warn("TCPServerThread.executeSuShellCommand(): Process output stream already closed.");
        }
        return p;

    }

    /**
     * Executes a program and waits for it to finish. It also returns its ouput
     * in realtime to the ostream pointing to the connected client.
     *
     * @param ostream  client output stream
     * @param command  the shell command line (shell%timeout%command...)
     * @param allowedCommands  commands the user may run
     *
     * @throws IOException  on execution or write failure
     */
    protected NProcess executeShellCommand(OutputStream ostream,
                                           String command,
                                           Properties allowedCommands) throws
        IOException {

        if (!hasPermission(user, 1,"admin")) {
            deniedMsg(ostream, "701- Access denied.\n");
            return null;
        }

        // Sanity checks
        if (command == null) {
            return null;
        }

        StringTokenizer st = new StringTokenizer(command, "%");

        // We must always have 3 tokens: shell timeout command
        if (st.countTokens() < 3) {
            return null;
        }

        // Skip the command keyword
        st.nextToken();

        int _timeout = 1800;

        try {
            _timeout = Integer.parseInt(st.nextToken());
        }
        catch (NumberFormatException e) {
            log.err("TCPServerThread.executeShellCommand(): Invalid timeout.");

        }

        // We now have the args
        String[] lcommand = new String[st.countTokens()];

        int i = 0;
        while (st.hasMoreTokens()) {
            lcommand[i] = st.nextToken();
            i++;
        }

        if (!isAllowedCommand(lcommand[0], allowedCommands)) {
            deniedMsg(ostream,
                      "702- Access denied. You are not allowed to execute that command.\n");
            return null;
        }

        NProcess p = executeShellCommand(ostream, lcommand, _timeout);

        if (p != null) {
            String scmd = lcommand[0];

            for (i = 1; i < lcommand.length; i++) {
                scmd = scmd + " " + lcommand[i];
            }
            log.msg("TCPServerThread.executeShellCommand(): command " +
                                command + " executed for jedi user " + getUser());

            try {
                ostream.write( ("210- Exit code: " + p.exitValue() + "\n").getBytes());
            }
            catch (InterruptedException e) {
              ostream.write( ("211- (Interrupted)Exit code: -1\n").getBytes());
            }
            // The process was not found in the ucblib native Hash
            catch ( UnixRuntimeException e ) {
              ostream.write( ("211- (UnixRuntimeException)Exit code: -1\n").getBytes());
            }
        }
        else {
                ostream.write( ("211- Exit code: -1\n").getBytes());
        }

        ostream.flush();
        return p;

    }

    /**
     * Starts a domino server.
     *
     * @param ostream  client output stream
     * @param command  the Gstart command line
     *
     * @throws IOException  on write failure
     */
    protected void executeStartCommand(OutputStream ostream,
                                       String command) throws IOException {

        StringTokenizer st = new StringTokenizer(command, " ");

        // We must always have 2 tokens: Gstart uid
        if (st.countTokens() != 2) {
            ostream.write(START_HELP.getBytes());
            return;
        }

        // Command keyword
        String uid = st.nextToken().trim();
        if (!uid.equalsIgnoreCase(START_CMD)) {
            return;
        }

        String id = st.nextToken().trim();

        if (!hasPermission(user, 1024,id) && !hasPermission(user,2,id)) {
            log.warn("TCPServerThread.executeStartCommand(): SECURITY WARNING: User "+user+" attempted to start domino server "+id);
            deniedMsg(ostream, "701- Access denied.\n");
            return;
        }

        if (!manager.startDomino(id)) {
            ostream.write( "531- Failed to start server.\n".getBytes());
            return;
        }
        log.msg("TCPServerThread.executeStartCommand(): start " + id +
                            " request from user " + getUser());
        ostream.write("230- Domino server started\n".getBytes());

    }

    /**
     * Returns the Domino servers status.
     *
     * @param ostream  client output stream
     * @param command  the Gstatus command line
     *
     * @throws IOException  on write failure
     */
    protected void executeStatusCommand(OutputStream ostream, String command) throws
        IOException {

        StringTokenizer st = new StringTokenizer(command, " ");

        // We must always have 1 or 2 tokens: Gstatus [uid]
        if ( (st.countTokens() != 1) && // Gstatus
            (st.countTokens() != 2)) { //Gstatus uid
            ostream.write(STATUS_HELP.getBytes());
            ostream.write( (NEWLINE).getBytes());
            return;
        }

        String uid = st.nextToken().trim();

        if (!uid.equalsIgnoreCase(STATUS_CMD)) {
            return;
        }
        /**
         * No more tokens? This means that we just want to displays all the
         * servers and a short status info about them.
         */
        if (!st.hasMoreTokens()) {
            ostream.write("240- **Configured domino servers:\n".getBytes());
            if ( manager.getDominos() == null ||
                manager.getDominos().size() == 0) {
                ostream.write("240- No configured partitions.\n240- \n".getBytes());
                ostream.flush();
                return;
            }

            Iterator keys;
            // We need a sorted set
            TreeSet ts = new TreeSet(manager.getDominos().keySet());
            keys = ts.iterator();
            while (keys.hasNext()) {
                DominoConfig domino = ( (DominoController)
                                       manager.getDominos().get(keys.next())).getDominoConfig();
                if (domino == null) {
                    continue;
                }

                if ( (!hasPermission(user, 1,"admin")) &&
                    (!hasPermission(user, 1024,domino.getId())) &&
                    (!hasPermission(user, 2,domino.getId())) &&
                    (!hasPermission(user, 4,domino.getId())) &&
                    (!hasPermission(user, 16, domino.getId()))) {
                    continue;
                }
                String dominorunning = "";

                // How much time we've been in the current state
                String currentStateTime = UptimeFormatter.secondsToDays(((new Date()).getTime() - domino.getStateChangeTime()) / 1000);

                switch (domino.getStatus()) {
                    case 1:
                        dominorunning = "STOPPED (" + domino.getRestartCount() +
                            ") " +
                            "[CST " + currentStateTime + "].";
                        break;
                    case 2:
                        dominorunning = "RUNNING (" + domino.getRestartCount() +
                            ") "+ "[CST " + currentStateTime + "].";
                        break;
                    case 3:
                        dominorunning = "FROZEN (" + domino.getRestartCount() +
                            ") "+"[CST " + currentStateTime + "].";
                        break;
                    case 4:
                        dominorunning = "UNKNOWN (" + domino.getRestartCount() +
                            ") "+"[CST " + currentStateTime + "].";
                        break;
                    case 5:
                        dominorunning = "SHUTTING DOWN (" + domino.getRestartCount() +
                            ") "+"[CST " + currentStateTime + "].";
                        break;
                    case 6:
                        dominorunning = "STARTING UP (" + domino.getRestartCount() +
                            ") "+ "[CST " + currentStateTime + "].";
                        break;
                    case 7:
                        dominorunning = "PROBABLY RUNNING (" + domino.getRestartCount() +
                                ") "+ "[CST " + currentStateTime + "].";
                            break;
                    default:
                        dominorunning = "UNKNOWN (" + domino.getRestartCount() +
                            ") "+ "[CST " + currentStateTime + "].";
                        break;
                }
                ostream.write( ("240- " + domino.getId() + ": " + dominorunning + " \n").getBytes());
                }

                // Just to make sure we are not stuck
                ostream.write( ("240- \n").getBytes());
                ostream.flush();
                return;
        }

        // More tokens, its probably a specific server status request.
        String id = st.nextToken().trim();

        if ( (!hasPermission(user, 1,"admin")) &&
            (!hasPermission(user, 1024,id)) &&
            (!hasPermission(user, 2,id)) &&
            (!hasPermission(user, 4,id)) &&
            (!hasPermission(user, 16, id))) {
            log.warn("TCPServerThread.executeStatusCommand(): SECURITY WARNING: User "+user+" attempted to read the status of domino server "+id);
            deniedMsg(ostream, "701- Access denied.\n");
            return;
        }

        DominoController dc = (DominoController) (manager.getDominos().get(id) );

        if (dc == null) {
            ostream.write("562- Unknown server.\n".getBytes());
            return;
        }

        DominoConfig domino = dc.getDominoConfig();

        String dominorunning = "";


        switch (domino.getStatus()) {
            case 1:
                dominorunning = "STOPPED (" + domino.getRestartCount() + ").";

                break;
            case 2:
                dominorunning = "RUNNING (" + domino.getRestartCount() + ").";
                break;
            case 3:
                dominorunning = "FROZEN (" + domino.getRestartCount() + ").";
                break;
            case 4:
                dominorunning = "UNKNOWN (" + domino.getRestartCount() + ").";
                break;
            case 5:
                dominorunning = "SHUTTING DOWN (" + domino.getRestartCount() +
                    ").";
                break;
            case 6:
                dominorunning = "STARTING UP (" + domino.getRestartCount() +
                    ").";
                break;
            case 7:
                dominorunning = "PROBABLY RUNNING (" + domino.getRestartCount() +
                    ").";
                break;
            default:
                dominorunning ="UNKNOWN (" + domino.getRestartCount() + ").";
                break;
        }

        // Display the status info for the partition
        String status = "240- ** " + domino.getId() +
            "" + "\n" +
            "240-" + "\n" +
            "240-  STATUS                   : " + dominorunning + "" +"\n" +
            "240-  Uptime                   : " + domino.uptime() + "\n" +
            "240- Config info:" + "\n" +
            "240-  NOTES DATA PATH          : " +domino.getNotesdataPath() + "\n" +
            "240-  STARTUP COMMAND          : " + domino.getStartupCmd() + "\n" +
            "240-  UID                      : " + domino.getUid() + "\n" +
            "240-  PROCESS SELECTION PATTERN: " + domino.getProcessPrefix() + "\n" +
            "240-  LOGFILE                  : " + domino.getLogfile() + "\n" +
            "240-  SHUTDOWN PASSWORD        : " + (hasPermission(user, 1024, id) ? domino.getPasswd() : "********") + "\n" +
            "240-" + "\n" +
            "";
        ostream.write(status.getBytes());
    }

    /**
     * Stops a domino server.
     *
     * @param ostream  client output stream
     * @param command  the Gstop command line
     *
     * @throws IOException  on write failure
     */
    protected void executeStopCommand(OutputStream ostream,
                                      String command) throws IOException {

        StringTokenizer st = new StringTokenizer(command, " ");

        // We must always have 2 tokens: Gstop uid
        if (st.countTokens() != 2) {
            ostream.write(STOP_HELP.getBytes());
            return;
        }

        // Command keyword
        String uid = st.nextToken().trim();
        if (!uid.equalsIgnoreCase(STOP_CMD)) {
            return;
        }

        String id = st.nextToken().trim();

        if ( (!hasPermission(user, 1024,id) ) && (!hasPermission(user,4,id))
            ) {
            log.warn(
                                "TCPServerThread.executeStartCommand(): SECURITY WARNING: User " +
                                user +
                                " attempted to stop domino server " + id);
            deniedMsg(ostream, "701- Access denied.\n");
            return;
        }

        log.msg("to stop: " + id);

        if (!manager.stopDomino(id)) {
            ostream.write( "561- Failed to stop server. It might not be running.\n".getBytes());
            return;
        }
        log.msg("TCPServerThread.executeStopCommand(): stop " + id +
                            " request from user: " + getUser());
            ostream.write("260- Domino server stopped\n".getBytes());
    }

    /**
     * Executes a program as a specific user and waits for it to finish. It
     * also returns its ouput in realtime to the ostream pointing to the
     * connected client. It executes the command with su.
     *
     * @param ostream  client output stream
     * @param uid      system user to run the command as
     * @param command  command to run
     *
     * @throws IOException  on execution or write failure
     */
    protected NProcess executeSuShellCommand(OutputStream ostream,
                                             String uid,
                                             String[] command) throws
        IOException {

        if (!hasPermission(user, 1,"admin")) {
            if (command != null) {
                log.warn("TCPServerThread.executeSuShellCommand(): SECURITY WARNING: User "+user+" attempted to spawn command "+command[0]);
            }
            deniedMsg(ostream, "701- Access denied.\n");
            return null;
        }

        String[] sucmd = {
            Props.getString("cmd.su"), uid, "-c", String.join(" ", command)
        };

        NProcess p = null;

        // Execute the command
        p = NRuntime.getRuntime().exec(sucmd, outputf.getPath(),
                                 errf.getPath(), null);

        /* Spawn the filetail
         * OK we don't really need a filetail here,
         * but we need a fast reader to empty the stdout stream buffer
         * if that's too small and we need to listen to the output for
         * lines that have formatting language specific codes.
         */
        if (p != null) {
            if (ostream != null) {
                ftail = new FileInputStreamTail(p.getInputStream(), ostream);
                ftail.start();
            }
        }

        try {
            if (p != null) {
                // Wait for the command to end
                p.waitFor();
            }
            // Wait for the file tail to end
            if (ftail != null) {
                ftail.shutdown(0);
                ftail.waitFor();
            }
        }
        // TIMEOUT or some other horrible event
        catch (InterruptedException e) {
            log.msg("TCPServerThread.executeSuShellCommand(): Interrupted. Too long execution time for command " +
                                command[0] + " executed by user " + getUser());
            p.getInputStream().close();
            p = null;
        }
        // Clean up
        try {
            if (p != null) {
                p.getInputStream().close();
            }
        }
        catch (IOException e) {
            // This means that the command was already closed.
            log.warn("TCPServerThread.executeSuShellCommand(): Process output stream already closed.");
        }
        return p;

    }

    /**
     * Executes a program as a specific user and waits for it to finish. It
     * also returns its ouput in realtime to the ostream pointing to the
     * connected client. It executes the command with su.
     *
     * @param ostream client output stream
     * @param uid system user to run the command as
     * @param command command to run
     * @param _timeout timeout in seconds
     * @throws java.io.IOException  on execution or write failure
     */
    protected NProcess executeSuShellCommand(OutputStream ostream,
                                             String uid,
                                             String[] command,
                                             int _timeout) throws
        IOException {

        if (!hasPermission(user, 1,"admin")) {
            if (command != null) {
                log.warn("TCPServerThread.SuShellCommand(): SECURITY WARNING: User "+user+" attempted to spawn command "+command[0]+".Timeout is set to "+_timeout);
            }
            deniedMsg(ostream, "701- Access denied.\n");
            return null;
        }

        String[] sucmd = {
            Props.getString("cmd.su"), uid, "-c", String.join(" ", command)
        };

        NProcess p = null;

        // Execute the command
        p = NRuntime.getRuntime().exec(sucmd, outputf.getPath(),
                                 errf.getPath(), null);

        /* Spawn the filetail
         * OK we don't really need a filetail here,
         * but we need a fast reader to empty the stdout stream buffer
         * if that's too small and we need to listen to the output for
         * lines that have formatting language specific codes.
         */
        if (p != null) {
            if (ostream != null) {
                ftail = new FileInputStreamTail(p.getInputStream(), ostream);
                ftail.start();
            }
        }

        try {
            if (p != null) {
                // Wait for the command to end but only for the specified amount of time
                p.waitFor(_timeout * 1000);
            }
            // Wait for the file tail to end or shut down on timeout
            if (ftail != null) {
                if (p.isRunning()) {
                    log.msg("TCPServerThread.executeSuShellCommand(): Timeout. Too long execution time for command " +
                                        command[0] +
                                        " executed by user " + getUser());
                    ftail.shutdown(1);
                    p.destroy();
                    p = null;
                }
                else {
                    ftail.shutdown(0);
                }
                ftail.waitFor();
            }
        }
        // TIMEOUT or some other horrible event
        catch (InterruptedException e) {
            log.msg("TCPServerThread.executeSuShellCommand(): Interrupted. Too long execution time for command " +
                                command[0] + " executed by user " + getUser());
            p.getInputStream().close();
            p = null;
        }
        // Clean up
        try {
            if (p != null) {
                p.getInputStream().close();
            }
        }
        catch (IOException e) {
            // This means that the command was already closed.
            log.warn("TCPServerThread.executeSuShellCommand(): Process output stream already closed.");
        }
        return p;

    }

    /**
     * Executes a command. It also returns its ouput in realtime to the
     * ostream pointing to the connected client. It executes the command with
     * su if a user was specified.
     *
     * @param ostream  client output stream
     * @param command  the shell command line (shell%uid%timeout%command...)
     * @param allowedCommands  commands the user may run
     *
     * @throws IOException  on write failure
     */
    protected NProcess executeSuShellCommand(OutputStream ostream,
                                             String command,
                                             Properties allowedCommands) throws
        IOException {

        if (!hasPermission(user, 1,"admin")) {
              log.warn("TCPServerThread.executeSuShellCommand(): SECURITY WARNING: User "+user+" attempted to spawn command "+command);
            deniedMsg(ostream, "701- Access denied.\n");
            return null;
        }

        // Sanity checks
        if (command == null) {
            return null;
        }

        StringTokenizer st = new StringTokenizer(command, "%");

        // We must always have 4 tokens: shell uid timeout command
        if (st.countTokens() < 4) {
            return null;
        }

        String uid = "";

        // Skip the command keyword
        st.nextToken();

        uid = st.nextToken();

        int _timeout = 1800;

        try {
            _timeout = Integer.parseInt(st.nextToken());
        }
        catch (NumberFormatException e) {
            log.err("TCPServerThread.executeSuShellCommand(): Invalid timeout.");

        }

        // We now have the args
        String[] lcommand = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            lcommand[i] = st.nextToken();
            i++;
        }

        if (!isAllowedCommand(uid.equals("-") ? lcommand[0] : String.join(" ", lcommand), allowedCommands)) {
            deniedMsg(ostream,
                      "702- Access denied. You are not allowed to execute that command.\n");
            return null;
        }

        String scmd = lcommand[0];

        for (i = 1; i < lcommand.length; i++) {
            scmd = scmd + " " + lcommand[i];
        }

        NProcess p = null;

        try {
            // No su execution
            if (uid.equals("-")) {
                // We now have the args
                st = new StringTokenizer(command, "%");

                if (st.countTokens() < 3) {
                    return null;
                }

                // skip the tokens
                st.nextToken(); // shell
                st.nextToken(); // -
                st.nextToken(); // timeout
                String[] lcommand2 = new String[st.countTokens()];
                i = 0;
                while (st.hasMoreTokens()) {
                    lcommand2[i] = st.nextToken();
                    i++;
                }
                p = executeShellCommand(ostream, lcommand2, _timeout);
            }
            else {
                // Execute with su
                p = executeSuShellCommand(ostream, uid, lcommand, _timeout);
            }
        }
        catch (IOException e) {
            log.err(
                "TCPServerThread.executeShellCommand(): unable to execute command " +
                scmd, e);
        }
        if (p != null) {
          log.msg("TCPServerThread.executeShellCommand(): command " +
               scmd + " executed for jedi user " + getUser() +" as UID "+uid);

            try {
              ostream.write( ("210- Exit code: " + p.exitValue() + "\n").getBytes());
          }
          catch (InterruptedException e) {
            ostream.write( ("211- (Interrupted)Exit code: -1\n").getBytes());
          }
          // The process was not found in the ucblib native Hash
          catch ( UnixRuntimeException e ) {
            ostream.write( ("211- (UnixRuntimeException)Exit code: -1\n").getBytes());
          }

        }
        else {
            ostream.write( ("211- Exit code: -1 (command not executed)\n").getBytes());
        }
        ostream.flush();
        return p;

    }


    /**
     * Unregisters the listener and releases the temp files and the socket.
     *
     * @throws Throwable  on cleanup failure
     */
    protected void finalize() throws Throwable {
        // unregister
        manager.removeEventListener(this);
        outputf.delete();
        errf.delete();
        client.close();

        super.finalize();
    }

    /**
     * Access method for the accessLevel property.
     *
     * @return   the current value of the accessLevel property
     */
    private int getAccessLevel() {
        return accessLevel;
    }


    /**
     * Access method for the allowedCommands property.
     *
     * @return   the current value of the allowedCommands property
     */
    private Properties getAllowedCommands() {
        return allowedCommands;
    }

    /**
     * Access method for the controller property.
     *
     * @return   the current value of the controller property
     */
    public DominoController getController() {
        return controller;
    }

    /**
     * Returns the current value of loggedOutputStream
     * @return LoggedOutputStream
     */
    private LoggedOutputStream getLoggedOutputStream() {
        return loggedOutputStream;
    }

    /**
     * Returns the sorted ids of the configured partitions.
     *
     * @return   partition ids
     */
    private Vector getPartitionNames() {

        Vector names = new Vector();

        if (manager.getDominos() == null ||
            manager.getDominos().size() == 0) {
            return names;
        }

        Iterator keys;

        // We need a sorted set
        TreeSet ts = new TreeSet(manager.getDominos().keySet());
        keys = ts.iterator();
        while (keys.hasNext()) {
            DominoConfig domino = ( (DominoController)
                                   manager.getDominos().get(keys.next())).getDominoConfig();
            names.addElement(domino.getId());
        }

        return names;
    }

    /**
     * Access method for the user property.
     *
     * @return   the current value of the user property
     */
    public String getUser() {
        return user;
    }

    /**
     * Access method for the running property.
     *
     * @return   the current value of the running property
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Reacts to domino manager events.
     *
     * @param event  the event
     */
    public void handleDominoEvent(DominoEvent event) {

        switch (event.getID()) {
            case 10:
                shutdown(10);
                break;
            case 11:
                shutdown(11);
                shutdown(11);
                break;
            case 8:
                if ( (console_mode) && (getController().equals( (event.getSource()) )) ) {
                    reconfigureConsole();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the hash code.
     *
     * @return   the hash code
     */
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Checks if a user has a certain permission.
     *
     * @param  username  user name
     * @param  permission permission to check
     * @param  aclid   id of the acl (partition)
     * @return    True if the user has the specified permission on the specified
     *   object (partition).
     */
    protected boolean hasPermission(String username, int permission,
                                String aclid) {
        Acl acl = null;

        // the admin acl is checked first
        acl = (Acl) manager.getAcls().get("admin");
        if (acl != null) {
            if (acl.checkPermission(new User(username),
                                    new Permission(permission)) == true) {
                return true;
            }

            // requested permission failed, trying permission 1
            if (acl.checkPermission(new User(username),
                                    new Permission(1)) == true) {
                return true;
            }
        }

        // sanity check
        if (aclid == null) {
            return false;
        }

        acl = (Acl) manager.getAcls().get(aclid);
        if (acl == null) {
            return false;
        }
        // check the requested permission
        if (acl.checkPermission(new User(username),
                                new Permission(permission)) == true) {
            return true;
        }

        // requested permission failed, trying permission 1
        if (acl.checkPermission(new User(username),
                                new Permission(1)) == true) {
            return true;
        }

        // denied
        return false;

    }

    /**
     * Permits execution of this commands only to specified users.
     *
     * @param command  command line, commands separated by ;
     * @param allowedCommands  allowed commands
     * @return    a boolean on true or false
     */
    private boolean isAllowedCommand(String command, Properties
                                    allowedCommands) {

        if (allowedCommands == null) {
            log.err(
                "TCPServerThread.isAllowedCommand(): Null allowed commands list for jedi user " +
                getUser());
            return false;
        }

        StringTokenizer st = new StringTokenizer(command, ";");

        while (st.hasMoreTokens()) {
            String cmd = st.nextToken().trim();

            StringTokenizer realcmd = new StringTokenizer(cmd, " ");

            if (allowedCommands.getProperty(realcmd.nextToken().trim()) == null) {
                log.dbg("TCPServerThread.isAllowedCommand(): command " + cmd +
                                    " spawning denied for jedi user " +
                                    getUser());
                return false;
            }
            else {
                log.dbg("TCPServerThread.isAllowedCommand(): command " + cmd +
                                    " accepted for spawning for jedi user " +
                                    getUser());
            }
        }

        return true;
    }

    /**
     * Handles user login.
     *
     * @param  ostream  client output stream
     * @param  command  the Glogin command line
     * @param  passwdfilename  password file name (not used)
     * @return    The name of the authenticated user or null if not
     *   authenticated.
     * @throws java.io.IOException  on write failure
     */
    protected String login(OutputStream ostream, String command, String passwdfilename) throws
        IOException {

        if (user != null) {
            // if we are already logged in, we do not allow us to log in again
            ostream.write("400- You must logout first using Glogout.\n".getBytes());
            ostream.flush();
            return user;
        }

        String username;
        String password;

        StringTokenizer userpass = new StringTokenizer(command, " ");

        if (userpass.countTokens() != 3) {
            ostream.write("501- Login failed.\n".getBytes());
            ostream.flush();
            return null;
        }

        // Skip the Glogin keyword
        userpass.nextToken();

        username = userpass.nextToken();
        password = userpass.nextToken();

        if ( (username != null) && (password != null)) {
            if (manager.getUsersConfig().auth(username, password)) {
                user = username;
            }
            else {
                user = null;
            }

            // bad login.
            if (user == null) {
                log.msg("User " + username + " failed to log in.");
                ostream.write("501- Access denied.\n\r".getBytes());
                ostream.flush();
                return null;
            }

            // Global admin
            if (user.equals("admin")) {
                setAccessLevel(ADMIN_LEVEL);
                ostream.write( (ADMIN_ACCESS_MSG + NEWLINE).getBytes());
                ostream.flush();

            }
            else {
                setAccessLevel(USER_LEVEL);
                ostream.write( (USER_ACCESS_MSG + NEWLINE).getBytes());
                ostream.flush();
            }
        }
        else {
            log.msg("User " + username + " failed to log in.");
            ostream.write("501- Access denied.\n\r".getBytes());
            ostream.flush();
            return null;
        }

        // log the success and return the name.
        log.msg("User " + user + " logged in.");
        return user;

    }



    /**
     * Reads one command line from the client, handling echo, backspace and
     * <TAB> autocompletion of partition names.
     *
     * @param istream  client input stream
     * @param ostream  client output stream
     *
     * @return   the command line, or null
     *
     * @throws IOException  on read or write failure
     */
    protected String readCommand(InputStream istream,
                                 OutputStream ostream) throws IOException {

        byte[] read = new byte[256];
        int i = 0;

        read[0] = 0;
        /* Start with 0 in case of EOF */
        do {
            istream.read(read, i, 1);

            // look for <TAB> character
            if ( (read[i] == 9) && (i > 0) && (user != null)) {
                // We have a command, try to autocomplete
                String rr = new String(read,0,i);

                if ( rr.indexOf(" ") > 0) {

                    // Get the sub command
                    rr = rr.substring( rr.indexOf(" ")+1 );

                    // If there are matches, we will autocomplete
                    String auto = ConsoleAutoComplete.autoComplete(getPartitionNames(),rr );

                    if (auto != null) {
                        auto = auto.substring(rr.length());
                        byte[] autob = auto.getBytes();

                        int j=0;
                        while (j< autob.length) {
                            read[i]=autob[j];
                            j++;
                            i++;
                        }

                        ostream.write(autob);
                        ostream.flush();
                    }

                }
            }
            // Normal echo
            else {
                // echo the typed character back
                if (echo) {
                    ostream.write(read[i]);
                    ostream.flush();
                }
            }

            // erase a character is possible (<backspace> char)
            if (read[i] == 8) {
                if (i <= 1) {
                    return null;
                }
                else {
                    i = i - 2;
                }
            }

            if (read[i] == 13) { // Telnet uses 2 characters to
                // mark a <newline> <CR> followed by
                // <LF>. <LF> is an end-of-line marker.
                if ( --i < 0) {
                    return null;
                }
            }

        }
        while ( (i < 255) && (read[i++] != 10));

        // last char of string is <newline>
        return new String(read, 0, (i - 1));

    }

    /**
     * Reloads the console log input file.
     *
     * @return   true if the console input was switched
     */
    private boolean reconfigureConsole() {

        if (!console_mode) {
            return false;
        }

        if (controller == null) {
            console_mode = false;
            return false;
        }
        DominoConfig dominoConfig = controller.getDominoConfig();

        FileInputStream  tcpinput = null;
        try {
            tcpinput = new
                       FileInputStream(
                           dominoConfig.getOsRootPath() +
                           dominoConfig.getNotesdataPath() +
                           dominoConfig.getDateLogfile());
            if (tcptail == null) {
                return false;
            }
            tcptail.setInputStream(tcpinput);
            log.dbg("TCPServerThread.reconfigureConsole(): console log file switched to " +
                                dominoConfig.getOsRootPath() +
                                dominoConfig.getNotesdataPath() +
                                dominoConfig.getDateLogfile());
            return true;
        }
        catch (IOException e) {
            log.err("TCPServerThread.reconfigureConsole(): IOException: ",e);
            return false;
        }

    }

    /**
     * The main method of the thread.
     */
    public void run() {
        setRunning(true);

        // the temp file
        try {
            log.dbg("TCPServerThread.run(): Creating temp files...");
            outputf = File.createTempFile("EXEC", ".out", new
                                          File(Props.getString("runtime.tmpdir")));
            outputf.deleteOnExit();
            log.dbg("TCPServerThread.run(): Creating second temp file.");
            errf = File.createTempFile("EXEC", ".err", new
                                       File(Props.getString("runtime.tmpdir")));
            errf.deleteOnExit();
            log.dbg("TCPServerThread.run(): Temp files created.");
        }
        catch (IOException e) {
            log.err(
                "TCPServerThread.run(): unable to create temporary stdout file into directory " +
                Props.getString("runtime.tmpdir"));
        }

        try {
            setLoggedOutputStream(new LoggedOutputStream(client.getOutputStream(),
                    null, false));
            log.dbg("TCPServerThread.run():"+connectionid +" talking with client.");
            talkWithClient(client.getInputStream(), getLoggedOutputStream());
        }
        // This is handled, its just a remote disconnect.
        catch (IOException e) {
            log.err("TCPServerThread.run(): Remote connection closed.", e);
        }
        catch (Exception e) {
            log.err("TCPServerThread.run(): UNEXPECTED Exception: ",e);
            e.printStackTrace();
        }
        try {
          client.close();
          sleep(5000);
        }
        catch (IOException e) {
          log.err( "TCPServerThread.run(): IOException: client socket already closed");
        }
        catch ( InterruptedException e ) {
          log.err( "TCPServerThread.run(): ", e );
        }

        manager.removeEventListener(this);
        outputf.delete();
        errf.delete();
        log.msg("TCPServerThread.run():"+connectionid+" Connection to client ended.");
    }



    /**
     * Access method for the accessLevel property.
     *
     * @param  newAccessLevel  the new access level
     */
    private void setAccessLevel(int newAccessLevel) {
        accessLevel = newAccessLevel;
    }

    /**
     * Access method for the allowedCommands property.
     *
     * @param  newAllowedCommands  the new allowed commands
     */
    private void setAllowedCommands(Properties newAllowedCommands) {
        allowedCommands = newAllowedCommands;
    }

    /**
     * Access method for the controller property.
     *
     * @param  newController  the new controller
     */
    public void setController(DominoController newController) {
        controller = newController;
    }

    /**
     * Sets the value of loggedOutputStream
     * @param newLoggedOutputStream LoggedOutputStream
     */
    private void setLoggedOutputStream(LoggedOutputStream
                                               newLoggedOutputStream) {
        loggedOutputStream = newLoggedOutputStream;
    }

    /**
     * Access method for the running property.
     *
     * @param  newRunning  the new running state
     */
    public void setRunning(boolean newRunning) {
        running = newRunning;
    }

    /**
     * Access method for the user property.
     *
     * @param  newUser  the new user
     */
    public void setUser(String newUser) {
        user = newUser;
    }

    /**
     * Shutdown policies.
     *
     * @param signal  10 shutdown, 11 code update, 100 shut down the manager
     */
    public void shutdown(int signal) {
        switch (signal) {
            case 10: {
                try {
                    if (client != null) {
                        client.getOutputStream().
                            write("Jedi is shutting down right now...\n".
                                  getBytes());
                    }
                    if (client != null) {
                        client.getOutputStream().flush();
                    }
                }
                catch (IOException e) {
                    log.err("TCPServerThread.shutdown(): IOException :" +
                                        e.getMessage() );
                }
                catch (Exception e) {
                    log.err("TCPServerThread.shutdown(): Shutdown: ",e);
                }
                setRunning(false);
                break;
            }
            case 11: {
                try {
                    if (client != null) {
                        client.getOutputStream().
                            write("Jedi is updating. Server will be down for a minute.\n".
                                  getBytes());
                    }
                    if (client != null) {
                        client.getOutputStream().flush();
                    }
                    client.close();
                }
                catch (IOException e) {
                    log.err("TCPServerThread.shutdown(): IOException :" +
                                        e.getMessage());
                }
                catch (Exception e) {
                    log.err("TCPServerThread.shutdown(): Code update: ",e);
                }
                setRunning(false);
                break;
            }
            case 100: {
                manager.shutdown(0);
                setRunning(false);
                break;
            }
            default:
                setRunning(false);
                break;
        }
        interrupt();
    }

    /**
     * Talks with the client attached to the IO streams for this thread.
     *
     * @param  istream  Input stream
     * @param  ostream  Output stream
     * @return    An integer (always 0)
     * @throws java.io.IOException  on read or write failure
     */
    public int talkWithClient(InputStream istream, OutputStream ostream) throws
        IOException {

        ostream.write( ("250- " + Props.getString("app.name") + "," + Props.getString("app.name.short") +" v"+ Props.getString("app.version.major") +"."+Props.getString("app.version.minor") +" "+Props.getString("app.copyright")+" "+Props.getString("app.licence") +NEWLINE).getBytes());
        ostream.flush();
        String command = "";

        while (isRunning()) {
            try {
                command = readCommand(istream, ostream);
                // ignoring whitespace commands
                if (command == null || command.length() == 0) {
                    continue;
                }
                // logout
                if (command.equalsIgnoreCase(LOGOUT_CMD)) {
                    break;
                }
                // A command, we must have a leading character specifying the target (G - global, C - console)
                if (command.startsWith("G")) {
                    executeGlobalCommand(ostream, command);
                    continue;
                }
                else if (command.startsWith("C")) {
                    executeConsoleCommand(ostream, command);
                    continue;
                }

                ostream.write( (UNKNOWN_COMMAND_MSG + NEWLINE).getBytes());

                continue;
            }

            // Did someone find a way to interrupt the server?
            catch (InterruptedIOException e) {
                log.err("TCPServerThread.talkWithClient(): Interrupted IO Exception.");
            }
            // Aha! Socket error!
            catch (SocketException e) {
            	if (!e.getMessage().equals("Interrupted system call")) {
                	throw e;
                }
            }
        }

        // close the console, if any
        disableConsole(ostream);

        ostream.write( (LOGOUT_MSG + NEWLINE).getBytes());
        ostream.flush();
        // log the logout
        if (user != null) {
            log.msg("User " + user + " logged out.");
        }
        return 0;

    }

    /**
     * Returns the String version of the TCP server handler thread.
     *
     * @return    The String version of the TCP server handler thread object.
     */
    public String toString() {
        return super.toString();
    }

}
