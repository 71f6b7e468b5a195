/*
 * Computes the traditional crypt(3) DES hash of a password with a two-character salt, delegating
 * the work to commons-codec UnixCrypt.
 */
package com.Elbero.encryption;

import org.apache.commons.codec.digest.UnixCrypt;

/**
 * The traditional Unix crypt(3) DES hash: 2 salt characters followed by 11 hash characters.
 * The work is done by commons-codec's UnixCrypt.
 */
public class DESCrypt {
	public byte[] crypt(byte[] password, byte[] salt) {
		return UnixCrypt.crypt(password, new String(salt)).getBytes();
	}
}
