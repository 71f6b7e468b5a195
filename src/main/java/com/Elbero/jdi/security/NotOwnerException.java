/*
 * Checked exception that Acl.addEntry throws when the caller is not the ACL's owner.
 */
package com.Elbero.jdi.security;

/**
 * Thrown when a principal that does not own an Acl tries to change it.
 */
public class NotOwnerException extends Exception {
	public NotOwnerException() {
		super();
	}
}
