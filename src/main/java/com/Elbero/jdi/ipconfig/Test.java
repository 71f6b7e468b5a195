/*
 * Picks the ifconfig driver that matches os.name, then runs one check chosen by the argument
 * count. One argument tests the interface. Two arguments ending in down test it and then shut it
 * down. Four arguments with up test it and then start it with the given IP and mask. The x.x.x.x
 * values only fill in the IPAddress, because isUp and shutdownInterface read just the interface
 * name.
 */
package com.Elbero.jdi.ipconfig;

/** Runs tests to make sure that the other runs in this package are working as expected. The usage is:
 *  <p>
 *  Up:<br>
 *  <code>run interface up 0.0.0.0 255.0.0.0</code>
   <p>Down:
   <p><code>run interface down</code>
   <p>Test:
   <p><code>run interface</code>
   */

public class Test
{
  public static void main (String [] args)
  {
    IPAddress interf=null;
    UnixIPConfigurator test=null;
    String os=System.getProperty ("os.name");

    if (os.equalsIgnoreCase ("Linux")) test=new LinuxIPConfigurator();
    if (os.equalsIgnoreCase ("SunOS")) test=new SolarisIPConfigurator();

    if (test==null)
    {
      System.out.println ("Must run on Linux or SunOS for this to work.");
      return;
    }
    try
    {
      if (args.length==1)
      {
        interf=new IPAddress (args[0], "x.x.x.x", "x.x.x.x", false, true);
        System.out.println ("isUp returned: " + test.isUp(interf));
      }
      if ((args.length==2) && (args[1].equals("down")))
      {
        interf=new IPAddress (args [0], "x.x.x.x", "x.x.x.x", false, true);
        System.out.println ("interface already is down: " + !(test.isUp (interf)));
        System.out.println ("shutting down: " + test.shutdownInterface(interf));
      }
      if ((args.length==4) && (args[1].equals("up")))
      {
        interf=new IPAddress (args [0], args[2], args[3], false, true);
        System.out.println ("interface is already up: " + test.isUp (interf));
        System.out.println ("bringing up: " + test.startInterface (interf));
      }
      // A non-null interf means one of the forms matched, so usage is printed only for arguments
      // that match none. A failure prints its stack trace and skips usage.
      if (interf!=null) return;
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    System.out.println ("Usage:");
    System.out.println ("\trun interface [up|down] IP NETMASK");
    return;
  }
}
