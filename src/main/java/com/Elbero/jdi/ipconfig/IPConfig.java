/*
 * Reserves and prints the next free address from the file; an AddressException prints nothing.
 */
package com.Elbero.jdi.ipconfig;

public class IPConfig
{

	public static void main(String[] args)
	{
		IPAddressSpace ips = new IPAddressSpace(
				"c:/Partitions/opt/jedi/etc/ip.cfg");
		try {
			System.out.println(ips.useNextAvailableAddress());
		} catch (AddressException ae) {
		}
	}

}
