package com.Elbero.jdi.ipconfig;

import java.io.Serializable;
import java.util.StringTokenizer;

/** This class represents an IP Address, it does not guarentee that the
 *  IP address, mask, etc, actually make sense.
 *
 * @see IPConfigurator
 */
public class IPAddress implements Address, Serializable {
  /**
   * A default instance is down and reserved, so useNextAvailableAddress never hands it out.
   */
  private String IP="0.0.0.0";
  private String mask="255.255.255.255";
  private boolean up=false;
  private boolean reserved=true;
  private String Interface=null;
  /**
   * Hostnames are not part of toString or parseString, so they are lost when an address is stored
   * in an IPAddressSpace.
   */
  private String [] hostname={"localhost"};

  public IPAddress (){
  }

  public IPAddress (String Interface, String IP, String mask, boolean up, boolean reserved){
    setInterface(Interface);
    setIP(IP);
    setMask(mask);
    setUp(up);
    setReserved(reserved);
  }

    public IPAddress (String Interface, String IP, String mask, boolean up, boolean reserved, String [] hostname){
      setInterface(Interface);
      setIP(IP);
      setMask(mask);
      setUp(up);
      setReserved(reserved);
      setHostname (hostname);
  }

  /**
   * Compares hostnames element by element, then interface, mask, IP, up and reserved. A field that
   * is null on both sides counts as equal.
   */
  public boolean equals (Object _ipa){
    if (_ipa==null) return false;
    if (_ipa instanceof IPAddress){
      IPAddress ipa=(IPAddress)_ipa;
      if ((ipa.getHostname()==null) && (getHostname()!=null)) return false;
      if (ipa.getHostname()!=null){
	if (getHostname()==null) return false;
	if (ipa.getHostname().length!=getHostname().length) return false;
	for (int i=0; i<ipa.getHostname().length; i++){
	  if (!ipa.getHostname()[i].equals(getHostname()[i])) return false;
	}
      }
      if ((ipa.getInterface()==null) && (getInterface()!=null)) return false;
      if ((ipa.getInterface()!=null) && (!ipa.getInterface().equals(getInterface()))) return false;
      if ((ipa.getMask()==null) && (getMask()!=null)) return false;
      if ((ipa.getMask()!=null) && (!ipa.getMask().equals(getMask()))) return false;

      if ((ipa.getIP()==null) && (getIP()!=null)) return false;
      if ((ipa.getIP()!=null) && (!ipa.getIP().equals(getIP()))) return false;
      if (ipa.isUp()!=isUp()) return false;
      if (ipa.isReserved()!=isReserved()) return false;
      return true;

    }else return false;
  }

  /** Retrieves the hosts of this IP address.
   * @return The array of hosts.
   */

    public String [] getHostname (){
	return hostname;
  }


  /** Get the interface.
   */

  protected String getInterface (){
    return Interface;
  }

  /** Get the configured IP address.
   */

  public String getIP (){
    return IP;
  }

  /** Gets the configured subnet mask.
   * @return The subnet mask.
   */
  public String getMask (){
    return mask;
  }


  /** Is the ip reserved.
 */

  public boolean isReserved (){
    return reserved;
  }


  /** Is the address up.
 * @return true if the address is up
 */

  public boolean isUp (){
    return up;
  }


  protected static IPAddress parseString (String config){
    if (config==null) return null;
    StringTokenizer st=new StringTokenizer (config, ",");
    if (st.countTokens()!=5) return null;
    return new IPAddress ( st.nextToken().trim(), st.nextToken().trim(), st.nextToken().trim(), (Boolean.valueOf(st.nextToken().trim())).booleanValue(), 
			   (Boolean.valueOf(st.nextToken().trim())).booleanValue());
  }

  /** Sets the hostname.
   * @param newHostname The array of hostnames.
   */

    public void setHostname (String [] newHostname){
	hostname=newHostname;
  }

  /** Set the interface.
   */

  protected void setInterface (String newInterface){
    Interface=newInterface;
  }

  /** Set the IP address.
   */

  public void setIP (String newIP){
    IP=newIP;
  }

  /** Set the mask.
   */

  public void setMask (String newMask){
    mask=newMask;
  }

  /** Set the reserved attribute of the address.
   */

  public void setReserved (boolean newReserved){
    reserved=newReserved;
  }


  /** Set whether this address is up or down.
   * @param newUp The new up or down state.
 */

  public void setUp (boolean newUp){
    up=newUp;
  }

  /** Get this address' representation as a string.
   */

  public String toString (){
    // The field order must match parseString. A null interface is written as the text "null", and
    // it parses back as that string.
    return getInterface()+","+getIP()+","+getMask()+","+isUp()+","+isReserved();
  }
}
