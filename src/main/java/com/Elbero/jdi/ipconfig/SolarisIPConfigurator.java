package com.Elbero.jdi.ipconfig;

import java.util.StringTokenizer;
import java.util.Vector;

/** Configurator for Solaris, driving the /sbin/ifconfig command.
 *
 * @see UnixIPConfigurator
 */
public class SolarisIPConfigurator extends UnixIPConfigurator {

    /** Checks to see if an inteface is up.
     * @return true if the interface is up, false if the interface is down.
     */
    public boolean isUp(IPAddress host) throws AddressException {
        Vector strings = null;

        String interfaceName = host.getInterface();
        // Quoted because execCommand passes the whole string to bash -c.
        strings = execCommand("/sbin/ifconfig " + shellQuote(interfaceName));

        if (strings == null) return false;

        for (int i = 0; i < strings.size(); i++) {
            // Commas and angle brackets are separators too, so a flag list such as
            // <UP,BROADCAST,RUNNING> yields UP as a token of its own.
            StringTokenizer st = new StringTokenizer(
                (String) strings.elementAt(i), ",<> ");

            while (st.hasMoreTokens()) {
                String token = st.nextToken();

                if (token.equals("UP")) return true;
            }
        }

        return false;
    }

    /** Shuts down an interface.
     * @param host The IPAddress that specifies the interface to bring down.
     * @return true if operation was successful.
     */
    public boolean shutdownInterface(IPAddress host) throws AddressException {
        Vector stdout = null;
        String interfaceName = host.getInterface();
        stdout = execCommand("/sbin/ifconfig " + shellQuote(interfaceName) + " down");

        // null means ifconfig could not be run or was interrupted. A non-zero exit throws
        // AddressException rather than returning false.
        if (stdout == null)
            return false;
        else
            return true;
    }

    /** Starts an interface.
     * @param host The IPAddress that specifies the interface to bring up.
     * @return true if operation was succesful
     */
    public boolean startInterface(IPAddress host) throws AddressException {
        Vector stdout = null;
        String interfaceName = host.getInterface();
        // Brings the interface up and sets its address and mask in one ifconfig call.
        stdout = execCommand("/sbin/ifconfig " + shellQuote(interfaceName) + " up " +
            shellQuote(host.getIP()) + " netmask " + shellQuote(host.getMask()));

        if (stdout == null)
            return false;
        else
            return true;
    }

    /**
     * Same quoting as in LinuxIPConfigurator. For example, a'b becomes 'a'\''b', and null becomes
     * 'null'.
     */
    private static String shellQuote(String s) {
        return "'" + String.valueOf(s).replace("'", "'\\''") + "'";
    }
}
