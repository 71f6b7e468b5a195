package com.Elbero.jdi.ipconfig;

import java.util.Enumeration;

/** Address spaces must implement this interface in order to
 *  be used by the system administration network configuration interface.
 *
 * @see IPAddress
 * @see IPAddressSpace
 */
public interface AddressSpace {

  /** Disables the address in the address space, and makes it unavailable to be allocated
   * @param address The address that is to be disabled
  */
  public void disableAddress(Address address) throws AddressException;


  /** Enables the address in the address space, and makes it available to be allocated
   * @param address The address that is to be enabled
  */
  public void enableAddress(Address address) throws AddressException;

  /** This method returns all address in the address space. It returns the address as an Enumeration object.
  * Each address is represented by an Address object.*/
  public Enumeration listAllAddresses();

  /** This method is the opposite of the useAddress method. It indicates that the specified address is not being 
      used anymore.*/
  public void recycleAddress(Address address) throws AddressException;

  /** This method allocates the specified address from the address pool. This
   method can be used to "reserve" an entry without having to ask for the next
   available address.*/
  public void useAddress(Address address) throws AddressException;

  /** This method allocates the next available address out of the pool. 
   * @return The allocated address. If no address is available, &quot;null&quot; will be returned.*/
  public Address useNextAvailableAddress() throws AddressException;
}
