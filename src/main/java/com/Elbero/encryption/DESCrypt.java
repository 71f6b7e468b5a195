package com.Elbero.encryption;

import org.apache.commons.codec.digest.Crypt;

/**
 * crypt(3) password hashes, by commons-codec's Crypt. The salt picks the method as crypt(3) does:
 * "$6$..." SHA-512, "$5$..." SHA-256, "$1$..." MD5, two other characters the traditional DES
 * (2 salt characters followed by 11 hash characters). A null salt gives a new random SHA-512 one.
 */
public class DESCrypt {
	public byte[] crypt(byte[] password, byte[] salt) {
		return Crypt.crypt(password, salt == null ? null : new String(salt)).getBytes();
	}

	/** True when hash is the crypt of password with hash's own salt; false for a hash crypt(3) can't read. */
	public boolean matches(byte[] password, String hash) {
		try {
			return hash.equals(new String(crypt(password, hash.getBytes())));
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
