/*
 * Fills a Properties table with the program's built-in settings, layered over a SystemProperties
 * object used as the defaults table. getProperty falls back to that object for any key not put
 * here. The constructor writes plain string values for names, ports, paths, periods and feature
 * switches. It derives the version, help and info texts and the cfg.* paths from entries written
 * earlier, so the order of the put calls matters. setAppVersion may replace the version parts with
 * the package's implementation version before they are combined.
 */
package com.Elbero.jdi.server;

import com.Elbero.jdi.system.SystemProperties;

import java.util.Properties;

/**
 * Default Jedi properties. The default properties are compiled here.
 */

public class DefaultProperties extends Properties {
    private static final long serialVersionUID = -858256970866447933L;

    /** Default constructor.
     */

    public DefaultProperties() {
        // Passing SystemProperties as the defaults means getProperty consults it for a missing
        // key, while get and put in this constructor touch only this table.
        super(new SystemProperties());
        put("app.name", "Java (enhanced) Domino Interface");
        put("app.name.short", "JeDI");
        // Fallback version parts, kept when the package has no implementation version or that
        // version has no dot after its first character.
        put("app.version.major", "2");
        put("app.version.minor", "9.1");
        // Must run after the fallback puts, which it overrides, and before app.version and
        // app.info, which read the version parts.
        setAppVersion();
        put("app.year", "2000-2020");
        put("app.copyright", "Copyright (C) 2000-2020 Examplecorp, Inc. All rights reserved.");
        // An empty licence still leaves its surrounding newlines in app.info.
        put("app.licence", "");
        // The fallbacks give 2.9.1; a package version of 3.0.2 gives major 3, minor 0.2 and again
        // 3.0.2.
        put("app.version", get("app.version.major") + "." + get("app.version.minor"));
        // Built with get, which reads only this table, so app.name.short must already be put; the
        // text begins with Usage: JeDI [options].
        put("app.help", "Usage: " + get("app.name.short")
                + " [options]\n"
                + "Options:\n"
                + "  -c filename, --cfg-file=filename         configuration file name.\n"
                + "  -n filename, --partitions-cfg-file=file  partitions config file name.\n"
                + "  -s filename, --system-cfg-file=filename  system properties file name.\n"
                + "  -l filename, --log-file=filename         log file name.\n"
                + "  -d         , --debug                     enable debug mode.\n"
                + "  -t         , --trace                     enable stack tracing.\n"
                + "  -v         , --verbose                   enable verbose mode.\n"
                + "  -r\t\t\t, --reports                   generate reports.\n"
                + "  -N\t\t\t, --noreports                 run jedi without report generation support.\n"
                + "  -R\t\t\t, --reports_server            run jedi with the reporting upload feature enabled only.\n"
                + "  -p         , --text_port                 clear text tcp port.\n"
                + "  -h         , --help                      display this help and exit.\n"
                + "             , --console                   all the messages are printed to stdout.\n"
                + "               --version                   display version information and exit"
        );
        put("app.info", "\n" + get("app.name") + "," + get("app.name.short") + " v"
                + get("app.version.major") + "." + get("app.version.minor") + "\n"
                + get("app.copyright") + "\n"
                + "\n" + get("app.licence") + "\n");
        put("cfg.file", "jdi.cfg");
        put("log.file", "messages");
        // Switches in this group use yes/no, while later groups use true/false, so readers must
        // compare each key against its own spelling.
        put("verbose", "no");
        put("log.copy_to_console", "no");
        put("debug", "no");
        put("trace", "no");
        put("names", "no");
        put("show.help", "no");
        put("show.version", "no");
        // Absolute default install root, whereas lib.dir and cfg.dir are left empty.
        put("jdi.homedir", "/opt/examplecorp/jedi");
        put("lib.dir", "");
        
        // With cfg.dir empty, every cfg.* path below is a bare file name such as domino.cfg. These
        // paths are computed once here and do not follow a later change to cfg.dir.
        put("cfg.dir", "");
        put("cfg.domino", get("cfg.dir") + "domino.cfg");
        put("cfg.partitions", get("cfg.dir") + "partitions.xml");
        put("cfg.system", get("cfg.dir") + "system.cfg");
        put("cfg.passwd", get("cfg.dir") + "passwd.cfg");
        put("cfg.users", get("cfg.dir") + "users.cfg");
        put("cfg.group", get("cfg.dir") + "group.cfg");
        put("cfg.acl", get("cfg.dir") + "acl.cfg");
        put("cfg.sessionid", get("cfg.dir") + "sessionid.cfg");
        put("cfg.exec.commands", get("cfg.dir") + "spawning.cfg");
        
        put("cfg.expectedversion", "2.0");
        // cfg.version starts as the text unknown, distinct from the expected version 2.0.
        put("cfg.version", "unknown");
        put("java", "/opt/examplecorp/jdk/1.4/bin/java");
        put("dominoprocessmanager.class", "com.Elbero.jdi.server.UnixDominoProcessManager");
        put("runtime.class", "com.Elbero.runtime.DefaultNRuntime");
        put("runtime.tmpdir", "/tmp");
        // Ports and connection limits are decimal strings; each plain listener and its SSL
        // listener sit on adjacent ports, 1910/1911 and 1710/1711.
        put("server.text.port", "1910");
        put("server.text.maxconnections", "256");
        put("server.ssltext.port", "1911");
        put("server.ssltext.maxconnections", "256");
        put("server.joes.port", "1710");
        put("server.joes.maxconnections", "256");
        put("server.ssljoes.port", "1711");
        put("server.ssljoes.maxconnections", "256");
        put("recovery.restart_if_freezed", "yes");
        // Both spellings of the frozen-restart key hold the same value, so a lookup by either
        // finds yes.
        put("recovery.restart_if_frozen", "yes");
        put("recovery.restart_if_down", "yes");
        put("recovery.restart_if_down.max_inactivity_time", "5");
        put("recovery.softrestarts", "yes");
        put("pm.class", "com.Elbero.jdi.pm.UnixPartitionMaker");
        put("pm.setup.user", "dusetup.sh");
        put("pm.setup.user.password", "bogus");
        put("pm.setup.pm", "pm.sh");
        put("pm.domino.startup", "/opt/lotus/bin/server");
        put("pm.domino6.process_selection", "opt/lotus/notes");
        put("pm.domino6.startup", "/opt/lotus/bin/server");
        put("pm.domino.process_selection", "opt/lotus/notes");
        put("upload.tempdir", "/tmp");
        put("reports.dir", "reports");
        put("reports.tempdir", "reports/temp");
        put("reports.suffix", ".sql");
        put("reports.terminator", "EndOfQueue");
        // Since 10080 stands for seven days (7 × 24 × 60), these periods are in minutes, so 5
        // means every five minutes.
        put("reports.period.transactions", "5");
        put("reports.period.tasks", "5");
        put("reports.period.users", "5");
        put("reports.period.sharedspace", "10080"); /* 7 days */
        put("reports.period.dedicatedspace", "10080"); /* 7 days */
        put("reports.period.uptime", "5");
        put("reports.period.swap", "5");
        put("reports.period.disk", "60");
        put("reports.period.wait", "5");
        put("reports.maximumage", "30");
        put("reports.period.cleanup", "5");
        // Report generation is off by default through both reports.disable and reports.generate;
        // reports.disable.all is a separate key from reports.disable.
        put("reports.disable", "true");
        put("reports.generate", "false");
        put("reports.disable.other", "false");
        put("reports.disable.domino", "true");
        put("reports.disable.disk", "true");
        put("reports.disable.all", "false"); //all kinds of report generation
        put("reports.servermode", "false");
        // IPCONFIG - Linux
        put("ipconfig.class", "com.Elbero.jdi.ipconfig.LinuxIPConfigurator");
        put("ipconfig.enable", "false");
        // Also prefixed by the empty cfg.dir, so these are bare names too.
        put("cfg.ipconfig", get("cfg.dir") + "ip.cfg");
        put("cfg.email", get("cfg.dir") + "email.cfg");
        put("email.enable", "false");
        put("email.from", "jedi@examplecorp.example");
        put("email.relay", "localhost");
        put("email.recipients", "user1@examplecorp.example,user2@examplecorp.example");
        // The relay credentials are the four-letter text null, not a Java null, so getProperty
        // returns a non-null string.
        put("email.relay.auth.username", "null");
        put("email.relay.auth.password", "null");
        put("email.relay.auth.enable", "false");
        put("email.debug", "false");
        put("monitors.http.testpage", "/netmonitor.nsf/test");
        put("monitors.http.port", "80");
        put("monitors.http.period", "60");
        put("monitors.http.recoverywait", "60");
        put("monitors.http.startupwait", "120");
        put("monitors.http.timeout", "60");
        put("monitors.rpc.startupwait", "120");
        put("monitors.rpc.period", "60");
        put("monitors.rpc.timeout", "60");
        put("monitors.activity.period", "120");
        put("monitors.activity.maxinactivitytime", "300");
        put("monitors.activity.startupwait", "120");
        put("monitors.messages.enabled", "true");
        put("monitors.timer", "180");
        put("monitors.allow_other_monitoring_apps", "true");
        put("monitors.schedules.enable", "false");
        // A schedule of five space-separated fields, stored as text.
        put("monitors.schedules.autorestart", "0 0 1 1 1");
        put("monitors.aging.period", "0");
        put("hosts.class", "com.Elbero.jdi.ipconfig.UnixHostsFileManager");
        put("hosts.enable", "false");
        // Unlike the cfg.* entries, this is an absolute path that does not use cfg.dir.
        put("cfg.hosts", "/etc/hosts");
        put("unid.host", "0");
        put("ssh.hostname", "localhost");
        put("ssh.port", "22");
        // notes.ini configurator
        put("notes.ini.config", "false");
        put("notes.ini.config.tasks", "false");
        put("notes.ini.config.resources", "false");
        put("notes.ini.tasks.notifications", "false");
        put("notes.ini.tasks.limit", "false");
        put("notes.ini.PercentAvailSysResources", "4");
        put("passwords.save", "false");
        // From here on, configuration file names are plain names without the cfg.dir prefix.
        put("cfg.unid", "host_unid.cfg");
        // Encryption and authentication engine.
        put("cfg.ssl", "ssl.cfg");
        // SSL is off by default. The store passwords the SSL socket factory reads, such as
        // ssl.keystore.storepass, are not put in this table.
        put("ssl.enable", "false");
        put("ssl.keystore", "keystore");
        put("ssl.keystore.cert.alias", "jedi");
        put("ssl.truststore", "truststore");
        put("cfg.aging", "aging.cfg");
        put("aging.period", "1");
        put("aging.recursive", "false");
        put("cfg.domino5tasks", "domino5tasks.cfg");
        put("cfg.domino6tasks", "domino6tasks.cfg");
    }

    /**
     * getImplementationVersion reads the jar manifest of this class's package; without a manifest
     * entry it is null and the fallback values stay.
     */
    private void setAppVersion() {
        String version = DefaultProperties.class.getPackage().getImplementationVersion();
        if (version != null) {
            int minori = version.indexOf(".");
            // A result below 1 covers both no dot (-1) and a leading dot (0), so versions such as
            // 3 or .5 keep the fallbacks.
            if (minori < 1)
                return;
            String major = version.substring(0, minori);
            // Everything after the first dot becomes the minor part, so 2.9.1 yields major 2 and
            // minor 9.1.
            String minor = version.substring(minori + 1);
            put("app.version.major", major);
            put("app.version.minor", minor);
        }
    }
}
