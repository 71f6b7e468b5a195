package com.Elbero.jdi.ipconfig;

import java.util.StringTokenizer;
import java.util.Vector;

/** Configurator for Linux, driving the /sbin/ifconfig command.
 *
 * @see UnixIPConfigurator
 */

public class LinuxIPConfigurator extends UnixIPConfigurator
{

/** Checks to see if an inteface is up.
 * @return true if the interface is up, false if the interface is down.
 */

  public boolean isUp (IPAddress host) throws AddressException
  {
    Vector strings=null;
    String interfaceName=host.getInterface();
    // Quoted because execCommand passes the whole string to bash -c.
    strings=execCommand ("/sbin/ifconfig " + shellQuote(interfaceName));
    if (strings==null) return false;

    // ifconfig shows an alias that has no address with the flags of its device, so an alias is up
    // when the flags hold UP (a word of its own, or in a list such as flags=73<UP,LOOPBACK,RUNNING>)
    // and an inet line shows its address.
    boolean up=false, inet=false;
    for (int i=0; i<strings.size(); i++)
    {
      StringTokenizer st=new StringTokenizer ( (String) strings.elementAt(i), " ,<>");
      while (st.hasMoreTokens())
      {
        String token=st.nextToken();
        if (token.equals("UP")) up=true;
        if (token.equals("inet")) inet=true;
      }
    }
    return up && inet;
  }

/** Shuts down an interface.
  @param host The IPAddress that specifies the interface
  *  to bring down.
  * @return true if operation was successful.
 */

 public boolean shutdownInterface (IPAddress host) throws AddressException
  {
    Vector stdout=null;
    String interfaceName=host.getInterface();
    stdout=execCommand ("/sbin/ifconfig " + shellQuote(interfaceName) + " down");
    // null means ifconfig could not be run or was interrupted. A non-zero exit throws
    // AddressException instead.
    if (stdout==null) return false;
    else return true;
  }

  /** Starts an interface.
   * @param host The IPAddress that specifies the interface to bring up.
   * @return true if operation was succesful
 */

  public boolean startInterface (IPAddress host) throws AddressException
  {
    Vector stdout=null;
    String interfaceName=host.getInterface();
    // The address goes first: "up" on an alias that has no address yet fails (the address is
    // still set, but ifconfig exits non-zero).
    stdout=execCommand ("/sbin/ifconfig " + shellQuote(interfaceName) + " " + shellQuote(host.getIP()) + " netmask " + shellQuote(host.getMask()) + " up");
    if (stdout==null) return false;
    else return true;
  }

  /**
   * Wraps the text in single quotes and turns each embedded quote into '\''. For example, a'b
   * becomes 'a'\''b'. A null becomes 'null'.
   */
  private static String shellQuote (String s)
  {
    return "'" + String.valueOf(s).replace("'", "'\\''") + "'";
  }
}
