/*
 * Runs PartitionMakerAgent under AgentHost against a TestDaemon whose OS user tool and partition
 * maker command are true and echo. The agent's documents carry the connection and partition
 * fields, and the agent writes the command output, exit code and result back into the first
 * document of view All. The test then checks the echoed command line and the pm.ini written into
 * the data directory. It also checks that the new partition appears in the daemon's
 * partitions.xml.
 */
package com.Elbero.jdi.pm;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Properties;

import lotus.domino.Document;

import org.junit.After;
import org.junit.Test;

import agenthost.AgentHost;

import com.Elbero.jdi.server.TestDaemon;

public class PartitionMakerAgentTest {
	private TestDaemon daemon;

	@After
	public void tearDown() throws Exception {
		daemon.stop();
	}

	@Test
	public void createsThePartitionAndRunsThePartitionMakerCommand() throws Exception {
		daemon = new TestDaemon("pm", 12);
		// The agent's object port is fixed at 1710. The OS user tool and the partition maker
		// script are plain programs here: "true" (the user is there) and "echo" (shows the
		// command line the daemon handed back, as run through Gshell).
		daemon.set("server.joes.port", "1710");
		daemon.set("pm.setup.user", "true");
		daemon.set("pm.setup.pm", "echo");
		// echo is listed in spawning.cfg before the daemon starts, so the configuration is in
		// place when the command is run.
		FileWriter cfg = new FileWriter(new File(daemon.dir, "spawning.cfg"));
		cfg.write("echo=1\n");
		cfg.close();
		File home = new File(daemon.dir, "home");
		// The data directory must exist under home, because pm.ini is written there.
		new File(home, "data").mkdirs();
		daemon.start(false);

		Properties items = new Properties();
		// The agent connects to the same daemon through both sets of Local and Remote items.
		for (String side : new String[] {"Local", "Remote"}) {
			items.put(side + "Host", "127.0.0.1");
			items.put(side + "Port#", "" + daemon.textPort);
			items.put(side + "Username", "admin");
			items.put(side + "Password", "admin");
		}
		// Fields left empty, such as CommandOutput@ and CommandExitCode, are there for the agent
		// to fill in.
		String[][] fields = {{"OSUserID", "pmuser"}, {"UserHomeDirectory", home + "/"}, {"DominoDataDirectory", "data/"},
				{"TechnicalContactEmail", "admin@example.com"}, {"InternetDomainName", "example.com"},
				{"ServerCustomerID", "C12"}, {"PartitionUNID", "1212"}, {"ServerIPAlias", "127.0.0.112"},
				{"ServerSMTPRelay", "127.0.0.1"}, {"PartitionType", "dedicated"}, {"DomainName", "Example"},
				{"CertifierName", "Example"}, {"CertifierCountryCode", "FI"}, {"CertifierPassword", "certpw"},
				{"ServerName", "pm12"}, {"ServerHostname", "pm12.example.com"}, {"ServerPassword", "srvpw"},
				{"AdministratorFirstName", "Ann"}, {"AdministratorMiddleName", ""}, {"AdministratorLastName", "Admin"},
				{"AdministratorPassword", "adminpw"}, {"CertifierIDFilename@", ""}, {"ServerIDFilename@", ""},
				{"AdministratorIDFilename@", ""}, {"CommandOutput@", ""}, {"CommandExitCode", ""}, {"CommandResult", ""}};
		for (String[] f : fields)
			items.put(f[0], f[1]);
		Document doc = AgentHost.run(new PartitionMakerAgent(), "CN=localhost/O=Jedi", false, items,
				new PrintWriter(new StringWriter())).getView("All").getFirstDocument();

		// echo prints its arguments, so this is the OS user, bogus, the home directory and the
		// data directory as the daemon passed them.
		assertEquals("pmuser bogus " + home + "/ data/", doc.getFirstItem("CommandOutput").getText().trim());
		assertEquals("0", doc.getItemValueString("CommandExitCode"));
		assertEquals("210", doc.getItemValueString("CommandResult"));
		Properties ini = new Properties();
		ini.load(new FileInputStream(new File(home, "data/pm.ini")));
		assertEquals("pmuser", ini.getProperty("ini_os_user_id"));
		assertEquals("CREATE_NEW_ID", ini.getProperty("ini_first_server_id"));
		String xml = new String(Files.readAllBytes(new File(daemon.dir, "partitions.xml").toPath()), "UTF-8");
		// The partition is keyed by the OS user id and takes its unid from PartitionUNID.
		assertTrue(xml.contains("<partition id=\"pmuser\" priority=\"4\" unid=\"1212\">"));
	}
}
