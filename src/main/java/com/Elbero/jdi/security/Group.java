/*
 * A principal that contains other principals. isMember searches the direct members, then recurses
 * into member groups, and equality is by name so a Group can serve as an Acl table key.
 */
package com.Elbero.jdi.security;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A named set of principals; members of member groups are members too.
 */
public class Group implements Principal {
	private String name = null;
	private Vector members = new Vector();

	public Group(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addMember(Principal member) {
		if (!members.contains(member))
			members.addElement(member);
	}

	public boolean isMember(Principal member) {
		if (members.contains(member))
			return true;
		Enumeration e = members.elements();
		while (e.hasMoreElements()) {
			Object m = e.nextElement();
			// Membership must not loop back to this group, because each nested group is searched
			// with no record of the groups already seen.
			if ((m instanceof Group) && ((Group) m).isMember(member))
				return true;
		}
		return false;
	}

	public boolean equals(Object o) {
		return (o instanceof Group) && name.equals(((Group) o).getName());
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name;
	}
}
