/*
 * Raises and removes a loopback alias with LinuxIPConfigurator and checks isUp in each state. The
 * test is skipped where interfaces may not be changed, and it always brings the alias down again.
 */
package com.Elbero.jdi.ipconfig;

import static org.junit.Assert.*;

import org.junit.Assume;
import org.junit.Test;

public class LinuxIPConfiguratorTest {

	/** A loopback alias of the test's own (127.0.0.214 on lo:14) through /sbin/ifconfig (net-tools, .ci/run). */
	@Test
	public void aliasIsUpWhileItHasItsAddress() throws Exception {
		LinuxIPConfigurator c = new LinuxIPConfigurator();
		IPAddress alias = new IPAddress("lo:14", "127.0.0.214", "255.0.0.0", false, true);
		try {
			try {
				assertTrue(c.startInterface(alias));
			} catch (AddressException e) {
				// Skips the test only when the error says not permitted; any other failure is
				// rethrown.
				Assume.assumeFalse("no right to change interfaces here", e.getMessage().contains("not permitted"));
				throw e;
			}
			assertTrue(c.isUp(alias));
			// Starting an alias that is already up must still report success.
			assertTrue(c.startInterface(alias));
			assertTrue(c.shutdownInterface(alias));
			assertFalse(c.isUp(alias));
			assertTrue(c.isUp(new IPAddress("lo", "127.0.0.1", "255.0.0.0", false, true)));
		} finally {
			try {
				// Runs even when an assertion fails, so the alias never outlives the test; an
				// error here is ignored.
				UnixIPConfigurator.execCommand("/sbin/ifconfig lo:14 down");
			} catch (AddressException e) {
				// already down
			}
		}
	}
}
