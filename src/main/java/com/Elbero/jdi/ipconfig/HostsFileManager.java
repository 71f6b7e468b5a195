package com.Elbero.jdi.ipconfig;

/** Interface that /etc/hosts file managers must implement.*/

public interface HostsFileManager {

  /** This method adds an entry in the /etc/hosts file that maps the specified 
   * IP address to the specified hostname.
   * @param param The hosts list entry to be manipulated in a String array.
   */

  public void addHostsEntry (String [] param) throws AddressException;

  /** This method tells you if a given entry in the /etc/hosts file exists.
   * @param param The hosts entry you want to check for.
   */

  public boolean hasHostsEntry (String [] param) throws AddressException;

  /** This method removes all entries in the host file corresponding to the given IP address.
   * @param param The hosts list entry to be manipulated in a String array.
   */

  public void removeHostsEntry (String [] param) throws AddressException;
}
