package com.Elbero.jdi.ipconfig;

/** The Address is simply a marker interface used to indicate that a class is some kind of address.
 * @see IPAddress
 * @see AddressSpace
 */
public interface Address {
}
