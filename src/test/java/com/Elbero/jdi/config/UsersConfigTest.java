/*
 * Checks UsersConfig.auth against four users.cfg lines: a traditional two-character-salt hash
 * followed by a name, the same form without a name field, a $6$ SHA-512 hash, and a field crypt(3)
 * can't read. The last must give false rather than an exception.
 */
package com.Elbero.jdi.config;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UsersConfigTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void authChecksTheHashOfTheUsersLine() throws Exception {
		File f = tmp.newFile("users.cfg");
		Files.write(f.toPath(), ("admin=sa1aY64JOY94w,Administrator\nbare=sa/gmiDJtU21A\n"
				+ "ops=$6$OpsSalt1$tw.wyneBPYpqAlWzUOZxQbZIVc.wzlT7vJcIZvqztLPvc0lGXOaQRDAqCVhgYF7fS0Qdcz1gLeWfPyto7hRD0.,Ops\nodd=x,Odd\n").getBytes());
		UsersConfig users = new UsersConfig(f.getPath(), true);
		assertTrue(users.auth("admin", "admin"));
		assertFalse(users.auth("admin", "x"));
		// Only the text before the comma is compared, so the full name never works as a password.
		assertFalse(users.auth("admin", "Administrator"));
		assertFalse(users.auth("nobody", "admin"));
		assertTrue(users.auth("bare", "x"));
		assertTrue("a SHA-512 hash of openssl passwd -6", users.auth("ops", "night"));
		assertFalse("a hash that crypt(3) can't read", users.auth("odd", "x"));
	}
}
