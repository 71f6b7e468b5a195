/*
 * Checked exception EmailMessage throws when a destination field is null or holds no
 * comma-separated token.
 */
package com.Elbero.util.smtp;

public class FieldFormatException extends Exception {

	public FieldFormatException() {}

	public FieldFormatException(String s) {
		super(s);
	}
}
