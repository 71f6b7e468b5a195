/*
 * Holds positive and negative entries in two tables keyed by principal. addEntry is the only way
 * to change them, and it checks the caller against the owner. checkPermission gathers four
 * permission lists: group grants and denials from groups the principal belongs to, and the
 * principal's own grants and denials. It then decides from the principal's own entries first and
 * falls back to the groups.
 */
package com.Elbero.jdi.security;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A named list of entries, changed only by its owner. A principal holds at most one positive and
 * one negative entry. Its rights are worked out as follows: group grants and group denials cancel
 * where they overlap, the principal's own grants and denials cancel likewise, its own denials then
 * take away group grants, and its own grants are added.
 */
public class Acl {
	private String name = null;
	private Principal owner = null;
	/**
	 * Keyed by principal, so lookups rely on the principal's equals and hashCode (User and Group
	 * compare by name).
	 */
	private Hashtable positive = new Hashtable();
	private Hashtable negative = new Hashtable();

	public Acl(String name, Principal owner) {
		this.name = name;
		this.owner = owner;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns false when the principal already has an entry of the same kind.
	 */
	public synchronized boolean addEntry(Principal caller, AclEntry entry) throws NotOwnerException {
		// A null owner means nobody can add entries.
		if (owner == null || !owner.equals(caller))
			throw new NotOwnerException();
		Hashtable entries = entry.isNegative() ? negative : positive;
		if (entries.containsKey(entry.getPrincipal()))
			return false;
		entries.put(entry.getPrincipal(), entry);
		return true;
	}

	public synchronized boolean checkPermission(Principal principal, Permission permission) {
		Vector groupPositive = groupPermissions(principal, positive);
		Vector groupNegative = groupPermissions(principal, negative);
		Vector ownPositive = permissions((AclEntry) positive.get(principal));
		Vector ownNegative = permissions((AclEntry) negative.get(principal));

		// An own grant with no own denial wins at once, even over a group denial.
		if (ownPositive.contains(permission) && !ownNegative.contains(permission))
			return true;
		// An own denial not cancelled by an own grant refuses, even when a group grants the right.
		if (ownNegative.contains(permission) && !ownPositive.contains(permission))
			return false;
		// When the principal's own entries hold the right both ways or not at all, the groups
		// decide. contains matches a grant against a denial because Permission.equals compares
		// only the right, so a group grant of right 8 with another group's denial of 8 refuses.
		return groupPositive.contains(permission) && !groupNegative.contains(permission);
	}

	private Vector groupPermissions(Principal principal, Hashtable entries) {
		Vector all = new Vector();
		Enumeration e = entries.elements();
		while (e.hasMoreElements()) {
			AclEntry entry = (AclEntry) e.nextElement();
			// Membership is checked through Group.isMember, which also searches nested groups.
			if ((entry.getPrincipal() instanceof Group)
					&& ((Group) entry.getPrincipal()).isMember(principal))
				all.addAll(permissions(entry));
		}
		return all;
	}

	private Vector permissions(AclEntry entry) {
		Vector all = new Vector();
		if (entry == null)
			return all;
		Enumeration e = entry.permissions();
		while (e.hasMoreElements())
			all.addElement(e.nextElement());
		return all;
	}
}
