/*
 * Drives UsersConfPane's update and remove methods without a display, over users.cfg, group.cfg
 * and acl.cfg in a temporary folder, reading each file back after a step. User lines must keep the
 * hash,Full Name form that UsersConfig.auth parses. An empty password must leave the stored hash
 * as it was, and ACL lines store the user with the permission value from the form.
 */
package com.Elbero.jdi.config;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UsersConfPaneTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Properties read(File f) throws Exception {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(f);
		p.load(in);
		in.close();
		return p;
	}

	@Test
	public void updatesAndRemovesUsersAndAclsInTheirFiles() throws Exception {
		File users = new File(tmp.getRoot(), "users.cfg");
		File acls = new File(tmp.getRoot(), "acl.cfg");
		UsersConfig uc = new UsersConfig(users.getPath());
		// The full constructor also builds the members dialog, which needs a display; this one
		// builds nothing, so the two list models are joined here as initConnections would.
		UsersConfPane pane = new UsersConfPane(JTabbedPane.TOP);
		pane.setUsersConfig(uc);
		pane.setGroupConfig(new GroupConfig(new File(tmp.getRoot(), "group.cfg").getPath()));
		pane.setAclConfig(new DominoACLConfig(acls.getPath()));
		// The names must match the pane's private methods exactly, since getDeclaredMethod throws
		// NoSuchMethodException once one is renamed.
		for (String m : new String[] {"connPtoP1SetTarget", "connPtoP4SetTarget"}) {
			Method target = UsersConfPane.class.getDeclaredMethod(m);
			target.setAccessible(true);
			target.invoke(pane);
		}

		pane.updateUser("alice", "Alice Smith", "x".toCharArray());
		String hash = read(users).getProperty("alice").split(",")[0];
		assertEquals(hash + ",Alice Smith", read(users).getProperty("alice"));
		// An empty char array changes only the full name: the hash read before stays the first
		// field, and auth still accepts the old password.
		pane.updateUser("alice", "Alice B. Smith", new char[0]);
		assertEquals(hash + ",Alice B. Smith", read(users).getProperty("alice"));
		assertTrue(uc.auth("alice", "x"));
		pane.updateUser("bob", "Bob", "x".toCharArray());
		assertTrue(uc.auth("bob", "x"));
		assertNotEquals("the same password, each with a salt of its own", hash, read(users).getProperty("bob").split(",")[0]);

		// updateACL writes the form's current permission value after the user name, so the
		// expected text is the same OR of the two values in decimal.
		pane.fillPermissionsForm(0x10 | 0x4000000);
		JComboBox cb = new JComboBox(new Object[] {"alice"});
		pane.updateACL("srv1", cb);
		assertEquals("alice:" + (0x10 | 0x4000000), read(acls).getProperty("srv1"));

		// Removing the user and the ACL takes the key out of its file, so a fresh read finds no
		// property.
		pane.removeUser("alice");
		assertNull(read(users).getProperty("alice"));
		pane.removeACL("srv1");
		assertNull(read(acls).getProperty("srv1"));
	}
}
