package com.Elbero.jdi.ipconfig;

/** A Configurator is an interface that must be implemented by IP
 *  address configurators that are specific to the OS.
 *
 * @see IPAddress
 */

public interface IPConfigurator
{

/** Check to see if the given interface is up or down.
 * @return true is address is up
 */

  public boolean isUp (IPAddress param) throws AddressException;


  /** Brings an interface down.
 * @return true if the address was shut down
 */

  public boolean shutdownInterface (IPAddress param) throws AddressException;

  /** Brings an interface up.
 * @return true if the interface was enabled
 */

  public boolean startInterface (IPAddress param) throws AddressException;
}
