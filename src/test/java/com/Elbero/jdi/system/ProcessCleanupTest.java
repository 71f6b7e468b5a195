/*
 * Checks the Unix process killer and the shared-memory remover on real processes. Two sleeps
 * started through NRuntime are listed and killed by user and marker argument. A segment made with
 * ipcmk is removed once and refused the second time. finally kills any child still holding the
 * marker and removes the segment, so a failed assertion leaves nothing behind.
 */
package com.Elbero.jdi.system;

import static org.junit.Assert.*;

import com.Elbero.jdi.server.DefaultProperties;
import com.Elbero.runtime.NProcess;
import com.Elbero.runtime.NRuntime;
import com.Elbero.runtime.ProcessEvent;
import com.Elbero.runtime.ProcessEventListener;
import com.Elbero.util.Props;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ProcessCleanupTest {

	@Test
	public void killsOwnProcessesAndRemovesOwnSharedMemory() throws Exception {
		// Props gets the defaults before NRuntime is used.
		Props.setPropertiesGroup(new Properties[] {new DefaultProperties()});
		String user = System.getProperty("user.name");
		// A sleep argument no other process has, so only this test's processes match.
		final String marker = "61." + (System.nanoTime() % 1000000000L);
		// Capacity 1: offer drops later events instead of blocking the listener.
		final BlockingQueue<ProcessEvent> events = new ArrayBlockingQueue<ProcessEvent>(1);
		int shmid = -1;
		File out = File.createTempFile("ipcmk", ".out");
		// The string form, with two spaces, and the array form must both run as sleep with the
		// marker, for list to find 2.
		NProcess p1 = NRuntime.getRuntime().exec("sleep  " + marker);
		NProcess p2 = NRuntime.getRuntime().exec(new String[] {"sleep", marker});
		try {
			p1.addProcessEventListener(new ProcessEventListener() {
				public void handleProcessEvent(ProcessEvent e) {
					events.offer(e);
				}
			});
			UnixProcessKiller killer = new UnixProcessKiller();
			assertEquals(2, killer.list(user, marker).size());
			assertTrue(killer.kill(user, marker));
			assertTrue(p1.waitFor(5000));
			assertTrue(p2.waitFor(5000));
			// 137 is 128 + 9, the shell convention for a process ended by signal 9.
			assertEquals(137, p1.exitValue());
			ProcessEvent e = events.poll(5, TimeUnit.SECONDS);
			assertNotNull(e);
			assertEquals(9, e.getId());
			assertEquals(0, killer.list(user, marker).size());

			NProcess mk = NRuntime.getRuntime().exec("ipcmk -M 1024", out.getPath(), null, null);
			assertEquals(0, mk.exitValue());
			String line = new BufferedReader(new InputStreamReader(mk.getInputStream())).readLine();
			// The segment id is the last word of ipcmk's first output line.
			shmid = Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));
			UnixIpcsRemover remover = new UnixIpcsRemover();
			assertTrue(remover.ipcrm(shmid, "shm"));
			// A second removal of the same id returns false.
			assertFalse(remover.ipcrm(shmid, "shm"));
		} finally {
			// commandLine can be empty for a process the JVM cannot inspect, and such a child is
			// left running.
			ProcessHandle.current().children()
				.filter(h -> h.info().commandLine().orElse("").contains(marker))
				.forEach(ProcessHandle::destroyForcibly);
			if (shmid >= 0) NRuntime.getRuntime().exec("ipcrm shm " + shmid).waitFor();
			out.delete();
		}
	}
}
