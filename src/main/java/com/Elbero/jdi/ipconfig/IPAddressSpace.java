package com.Elbero.jdi.ipconfig;

import com.Elbero.util.PersistentProperties;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/** Implements a PersistentProperties based address space.
 * @see PersistentProperties
 */
public class IPAddressSpace extends PersistentProperties implements AddressSpace {
  
  public IPAddressSpace (){
    super();
  }

  public IPAddressSpace (String filename){
    super(filename);
  }

  public IPAddressSpace (String filename, Properties defaults ){
    super (filename, defaults );
  }

  public IPAddressSpace (Properties defaults ){
    super ( defaults );
  }
  
  /**
   * An Address that is not an IPAddress throws ClassCastException, not AddressException, and the
   * same cast is made in each mutator.
   */
  public void disableAddress (Address address)
    throws AddressException {
    IPAddress _address=(IPAddress) address;
    _address.setUp (false);
    setProperty (_address.getIP(), _address.toString());
  }

  public void enableAddress (Address address)
    throws AddressException {
    IPAddress _address=(IPAddress) address;
    _address.setUp (true);
    setProperty (_address.getIP(), _address.toString());
  }

  /** Get a specific address.
   * @param ip The IP address that you want to get, as a string.
   * @return the IP address.
  */
  public IPAddress getAddress (String ip){
    return IPAddress.parseString (getProperty(ip));
  }

  /**
   * Values that do not split into exactly five comma tokens parse to null and are left out.
   */
  public Enumeration listAllAddresses (){
    IPAddress address;
    Vector addresses=new Vector();
    Enumeration k=keys();
    while (k.hasMoreElements()){
      address=IPAddress.parseString (getProperty((String) k.nextElement()));
      if (address!=null) addresses.addElement ((Object) address);
    }
    return addresses.elements();
  }

  public synchronized void recycleAddress (Address address)
    throws AddressException {    
    IPAddress _address=(IPAddress) address;
    _address.setReserved (false);
    setProperty (_address.getIP(), _address.toString());
  }

  public synchronized void useAddress (Address address )
    throws AddressException {
      IPAddress _address=(IPAddress) address;
      _address.setReserved (true);
      System.out.println (_address);
      setProperty (_address.getIP(), _address.toString());
  }

  /** Return the next available address.
   * @return The next available Address.
   */
  public synchronized Address useNextAvailableAddress ()
    throws AddressException {
    // Picks the first unreserved entry in the order keys() yields, not in numeric address order,
    // and returns null when every entry is reserved.
    Enumeration addresses=listAllAddresses();
    IPAddress current=null;
    while (addresses.hasMoreElements()){
      current=(IPAddress) addresses.nextElement();
      if (!current.isReserved()) {
	useAddress (current);
	return (Address) current;
      }
    }
    return null;
  }
}
