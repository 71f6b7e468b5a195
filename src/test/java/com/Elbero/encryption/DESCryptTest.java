/*
 * Pins DESCrypt.crypt to fixed 13-character hashes, each led by its two-byte salt sa.
 */
package com.Elbero.encryption;

import static org.junit.Assert.*;

import org.junit.Test;

public class DESCryptTest {

	@Test
	public void givesTheUnixCryptHash() {
		DESCrypt des = new DESCrypt();
		assertEquals("sa1aY64JOY94w", new String(des.crypt("admin".getBytes(), "sa".getBytes())));
		assertEquals("sa/gmiDJtU21A", new String(des.crypt("x".getBytes(), "sa".getBytes())));
	}
}
