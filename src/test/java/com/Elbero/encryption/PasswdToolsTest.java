/*
 * Runs the adduser, chpass and ckauth command-line tools in-process on a passwd-style file in a
 * temporary folder, checking their printed messages and the lines they write. run swaps System.out
 * for a buffer around each main call, so each check compares one trimmed message. The steps depend
 * on their order: a user made by adduser has no known password until chpass sets one.
 */
package com.Elbero.encryption;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PasswdToolsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String run(String tool, String... args) {
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush is on so the message is in the buffer when it is read, and the finally puts
		// the real stream back even when a tool throws.
		System.setOut(new PrintStream(out, true));
		try {
			if (tool.equals("adduser"))
				adduser.main(args);
			else if (tool.equals("chpass"))
				chpass.main(args);
			else
				ckauth.main(args);
		} finally {
			System.setOut(saved);
		}
		return out.toString().trim();
	}

	@Test
	public void addAuthAndChangePassword() throws Exception {
		String file = new File(tmp.getRoot(), "passwd.cfg").getPath();
		assertEquals("User added.", run("adduser", file, "alice", "Alice Smith"));
		// A new line has the form user:$6$ hash:0:0:details, so adduser already stores a SHA-512
		// crypt hash before any password is chosen.
		assertTrue(Files.readAllLines(new File(file).toPath()).get(0).matches("alice:\\$6\\$[^:]+:0:0:Alice Smith"));
		assertEquals("An error occured while adding new user", run("adduser", file, "alice", "Again"));
		assertEquals("no known password before chpass", "Authentication failed", run("ckauth", file, "alice", "x"));

		assertEquals("Password changed.", run("chpass", file, "alice", "s3cret"));
		assertEquals("Authentication failed", run("ckauth", file, "alice", "x"));
		assertEquals("Authentication ok", run("ckauth", file, "alice", "s3cret"));
		assertEquals("Authentication failed", run("ckauth", file, "bob", "s3cret"));
		assertEquals("User or password file not found", run("chpass", file, "bob", "pw"));

		run("adduser", file, "bob", "Bob");
		assertEquals("Password changed.", run("chpass", file, "bob", "s3cret"));
		assertEquals("Authentication ok", run("ckauth", file, "bob", "s3cret"));
		List<String> lines = Files.readAllLines(new File(file).toPath());
		// Both users got the same password, yet their hash fields differ because each hash carries
		// its own salt.
		assertNotEquals("the same password, each with a salt of its own", lines.get(0).split(":")[1], lines.get(1).split(":")[1]);
	}

	@Test
	public void detailsWithAColonAndOtherLinesStay() throws Exception {
		File file = new File(tmp.getRoot(), "passwd.cfg");
		Files.write(file.toPath(), "# daemon users\n".getBytes());
		// The details contain a colon, yet the duplicate check, chpass and ckauth must still find
		// bob's line, and the comment line written first must stay the file's first line.
		assertEquals("User added.", run("adduser", file.getPath(), "bob", "Ops: nights"));
		assertEquals("An error occured while adding new user", run("adduser", file.getPath(), "bob", "Again"));
		assertEquals("Password changed.", run("chpass", file.getPath(), "bob", "pw"));
		assertEquals("Authentication ok", run("ckauth", file.getPath(), "bob", "pw"));
		assertEquals("# daemon users", Files.readAllLines(file.toPath()).get(0));
	}
}
