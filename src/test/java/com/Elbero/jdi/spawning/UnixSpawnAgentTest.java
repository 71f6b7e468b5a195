/*
 * Runs UnixSpawnAgent through AgentHost against a daemon whose spawning.cfg allows only id, with
 * the local and remote daemon both set to this one. The tests read the items the agent writes into
 * the parameter document: output, exit code and result code.
 */
package com.Elbero.jdi.spawning;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

import lotus.domino.Document;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import agenthost.AgentHost;

import com.Elbero.jdi.server.TestDaemon;

public class UnixSpawnAgentTest {
	private static TestDaemon daemon;

	@BeforeClass
	public static void startDaemon() throws Exception {
		daemon = new TestDaemon("spawn", 12);
		// FileWriter without append replaces the copied spawning.cfg, so id is the only allowed
		// command.
		FileWriter cfg = new FileWriter(new File(daemon.dir, "spawning.cfg"));
		cfg.write("id=1\n");
		cfg.close();
		daemon.start(false);
	}

	@AfterClass
	public static void stopDaemon() throws Exception {
		daemon.stop();
	}

	/** Runs the agent as the host does, local and remote daemon the same (Gshell), and returns its parameter document. */
	private static Document run(String command) throws Exception {
		Properties items = new Properties();
		items.put("Command", command);
		// The command runs as UID.
		items.put("CommandUid", TestDaemon.UID);
		for (String side : new String[] {"Local", "Remote"}) {
			items.put(side + "Host", "127.0.0.1");
			items.put(side + "Port#", "" + daemon.textPort);
			items.put(side + "Username", "admin");
			items.put(side + "Password", "admin");
		}
		// The result items start empty, and the agent fills them in.
		items.put("CommandOutput@", "");
		items.put("CommandExitCode", "");
		items.put("CommandResult", "");
		// The host's output goes to a StringWriter that is never read; the result document is the
		// first in view All.
		return AgentHost.run(new UnixSpawnAgent(), "CN=localhost/O=Jedi", false, items, new PrintWriter(new StringWriter()))
				.getView("All").getFirstDocument();
	}

	@Test
	public void runsAnAllowedCommandThroughTheTextPort() throws Exception {
		Document doc = run("id -un");
		assertEquals("runs as CommandUid", TestDaemon.UID, doc.getFirstItem("CommandOutput").getText().trim());
		assertEquals("0", doc.getItemValueString("CommandExitCode"));
		assertEquals("210", doc.getItemValueString("CommandResult"));
	}

	@Test
	public void aCommandMissingFromSpawningCfgIsRefused() throws Exception {
		Document doc = run("whoami");
		// whoami is not listed, so the result is 702 and there is no output.
		assertEquals("702", doc.getItemValueString("CommandResult"));
		assertEquals("", doc.getFirstItem("CommandOutput").getText().trim());
	}
}
