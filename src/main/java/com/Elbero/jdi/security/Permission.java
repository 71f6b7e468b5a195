/*
 * A single-bit right that carries a sign. getPermissions splits a mask into one Permission per set
 * bit, and equality uses only the right, so Acl matching treats a grant and a denial of the same
 * right alike.
 */
package com.Elbero.jdi.security;

import java.util.Enumeration;
import java.util.Vector;

/**
 * One right, held as a single bit. Bits 0-15 grant a right; bits 16-31 deny the right 16 bits
 * lower. Two permissions are equal when they grant or deny the same right, so a denial matches
 * the grant it cancels.
 */
public class Permission {
	private int bit = 0;

	public Permission() {
	}

	public Permission(int bit) {
		this.bit = bit;
	}

	/**
	 * One Permission for each bit set in rights.
	 */
	public static Enumeration getPermissions(int rights) {
		Vector permissions = new Vector();
		for (int i = 0; i < 32; i++) {
			if ((rights & (1 << i)) != 0)
				permissions.addElement(new Permission(1 << i));
		}
		return permissions.elements();
	}

	public boolean isNegative() {
		return (bit & 0xFFFF0000) != 0;
	}

	private int getRight() {
		// Bit 1<<19 is negative and its right is 1<<3, the same as the grant 1<<3, so the two are
		// equal and share a hashCode.
		return isNegative() ? bit >>> 16 : bit;
	}

	public boolean equals(Object o) {
		return (o instanceof Permission) && ((Permission) o).getRight() == getRight();
	}

	public int hashCode() {
		return getRight();
	}

	public String toString() {
		return (isNegative() ? "-" : "") + getRight();
	}
}
