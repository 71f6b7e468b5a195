/*
 * Collects distinct permissions for one principal, plus a flag that files the entry in an Acl's
 * negative table. The flag must be set before Acl.addEntry reads it.
 */
package com.Elbero.jdi.security;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The permissions an Acl grants one principal, or denies it once setNegativePermissions is called.
 */
public class AclEntry {
	private Principal principal = null;
	private boolean negative = false;
	private Vector permissions = new Vector();

	public AclEntry(Principal principal) {
		this.principal = principal;
	}

	public Principal getPrincipal() {
		return principal;
	}

	public void setNegativePermissions() {
		negative = true;
	}

	public boolean isNegative() {
		return negative;
	}

	public void addPermission(Permission permission) {
		// Duplicates are found with Permission.equals, so a grant and a denial of the same right
		// count as one.
		if (!permissions.contains(permission))
			permissions.addElement(permission);
	}

	public Enumeration permissions() {
		return permissions.elements();
	}
}
