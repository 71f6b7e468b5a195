/*
 * Builds ACLs from users, groups and acl entries with ConfigManager.getACLs and checks the
 * permission bits each user ends up with. A user's own entry overrides the group's entry in both
 * directions. Malformed entries are skipped, and so are names that are not in users.
 */
package com.Elbero.jdi.config;

import static org.junit.Assert.*;

import com.Elbero.jdi.security.Acl;
import com.Elbero.jdi.security.Permission;
import com.Elbero.jdi.security.User;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.Test;

public class ConfigManagerTest {

	private static Properties props(String text) throws Exception {
		Properties p = new Properties();
		p.load(new StringReader(text));
		return p;
	}

	/**
	 * Asks the Acl about one permission bit for one user name.
	 */
	private static boolean may(Acl acl, String user, int bit) {
		return acl.checkPermission(new User(user), new Permission(bit));
	}

	@Test
	public void buildsAclsFromUsersGroupsAndAcls() throws Exception {
		Properties users = props("admin=h,Admin\noperator=h,Op\nguest=h,Guest\n");
		Properties groups = props("ops=operator,guest,ghost\n");
		// ops: start 2, console 16, deny stop (4<<16); guest: deny console (16<<16); operator: stop 4
		Properties acls = props("admin=admin:1\n"
				+ "srv1=ops:262162,guest:1048576,operator:4,operator,nobody:2, admin:1,admin:x,admin:1:2\n");
		Hashtable result = ConfigManager.getACLs(users, groups, acls, new User("Superuser"));
		// One Acl per key of acls, namely admin and srv1.
		assertEquals(2, result.size());

		Acl admin = (Acl) result.get("admin");
		assertTrue(may(admin, "admin", 1));
		assertFalse(may(admin, "operator", 1));
		assertFalse(may(admin, null, 1));

		Acl srv1 = (Acl) result.get("srv1");
		assertTrue(may(srv1, "operator", 2));
		assertTrue(may(srv1, "operator", 16));
		assertTrue(may(srv1, "operator", 4));   // own grant beats the group denial
		assertTrue(may(srv1, "guest", 2));
		assertFalse(may(srv1, "guest", 16));    // own denial beats the group grant
		assertFalse(may(srv1, "guest", 4));     // group denial
		assertFalse(may(srv1, "operator", 1024));
		// " admin:1", "admin:x" and "admin:1:2" are skipped
		assertFalse(may(srv1, "admin", 1));
		// nobody is not in users, so its entry grants nothing.
		assertFalse(may(srv1, "nobody", 2));
	}
}
