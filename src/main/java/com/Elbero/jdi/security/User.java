/*
 * Name-only principal whose equals and hashCode accept a null name, so anonymous users compare
 * equal and can serve as table keys; toString then returns null.
 */
package com.Elbero.jdi.security;

import java.security.Principal;

/**
 * A user, known by name alone. The name may be null (nobody logged in yet).
 */
public class User implements Principal {
	private String name = null;

	public User(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean equals(Object o) {
		if (!(o instanceof User))
			return false;
		String other = ((User) o).getName();
		return (name == null) ? other == null : name.equals(other);
	}

	public int hashCode() {
		return (name == null) ? 0 : name.hashCode();
	}

	public String toString() {
		return name;
	}
}
