/*
 * Prepares and runs a daemon for one test. The constructor copies conf/ into a fresh temp folder,
 * rewrites jdi.cfg and partitions.xml so that ports, paths and the partition address belong to the
 * test, and creates the partition's data folder owned by UID. After construction, set and
 * ownServer can still change those files. start then builds the Jedi from the rewritten jdi.cfg,
 * and controller, waitStatus and log read its state while it runs. stop ends the manager first and
 * then kills, by working folder, what the partition left behind. Every shell step goes through sh,
 * which returns the combined output without looking at the exit code.
 */
package com.Elbero.jdi.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Test helper: the daemon of conf/ started as bin/jedi starts it (Jedi.go() with "-c jdi.cfg"),
 * on a copy of conf/ in a temp folder, with its own ports, log and partition address, and the
 * partition's data folder of its own under the home of the sample's OS user (jedinotes, made by
 * .ci/run). One daemon per test JVM (Props is static; surefire forks a JVM per test class).
 */
public class TestDaemon {
	/**
	 * OS user that owns data and notes.ini; stop() searches this user's processes, and data lies
	 * under this user's home.
	 */
	public static final String UID = "jedinotes";

	public final File dir;
	public final File data;
	public final String ip;
	/**
	 * Five consecutive ports: for n = 7 they are 20710 to 20714.
	 */
	public final int textPort, sslTextPort, joesPort, sslJoesPort, httpPort;
	/**
	 * Set only by start; stop checks it for null, so it can run even if start was never called.
	 */
	public Jedi jedi;

	/** @param n a number of the test's own: the ports are 20000 + 100 n + 10..14, the address 127.0.0.(100 + n) */
	public TestDaemon(String name, int n) throws IOException {
		textPort = 20010 + 100 * n;
		sslTextPort = textPort + 1;
		joesPort = textPort + 2;
		sslJoesPort = textPort + 3;
		httpPort = textPort + 4;
		// For n = 7 the address is 127.0.0.107.
		ip = "127.0.0." + (100 + n);
		dir = Files.createTempDirectory("jedi-" + name).toFile();
		// A fixed path, the same for every run with the same name; the rm -rf in the shell line
		// below removes whatever an earlier run left there.
		data = new File("/home/" + UID + "/test-" + name);
		// conf is resolved against the test JVM's working folder; dir is freshly created and
		// empty, which copy needs because Files.copy does not overwrite.
		copy(new File("conf"), dir);
		new File(dir, "reports").mkdir();
		new File(dir, "temp").mkdir();
		// The steps are joined with &&, so a failing step stops the ones after it; the output is
		// discarded. install -d creates data and data/noteslog with UID as owner and group.
		sh("chmod 755 " + dir + " && chmod 777 " + dir + "/temp"
				+ " && rm -rf " + data + " && install -d -o " + UID + " -g " + UID + " " + data + " " + data + "/noteslog");
		Properties p = new Properties();
		// Loads the copied jdi.cfg, overrides its paths and ports, and writes it back through
		// store; Properties.store drops the file's comments and its key order.
		p.load(new FileInputStream(new File(dir, "jdi.cfg")));
		p.setProperty("cfg.dir", dir.getPath());
		p.setProperty("cfg.sessionid", dir + "/sessionid.cfg");
		p.setProperty("cfg.hosts", dir + "/hosts");
		p.setProperty("reports.dir", dir + "/reports");
		p.setProperty("reports.tempdir", dir + "/temp");
		p.setProperty("server.text.port", "" + textPort);
		p.setProperty("server.ssltext.port", "" + sslTextPort);
		p.setProperty("server.joes.port", "" + joesPort);
		p.setProperty("server.ssljoes.port", "" + sslJoesPort);
		p.setProperty("monitors.http.port", "" + httpPort);
		p.setProperty("monitors.http.startupwait", "1");
		p.setProperty("monitors.rpc.startupwait", "1");
		store(p, "jdi.cfg");
		String xml = new String(Files.readAllBytes(new File(dir, "partitions.xml").toPath()), "UTF-8");
		// These are plain text replacements, so a partitions.xml without the data path or the
		// address from conf/ passes through unchanged.
		xml = xml.replace("/home/jedinotes/data", data.getPath()).replace("127.0.0.2", ip);
		Files.write(new File(dir, "partitions.xml").toPath(), xml.getBytes("UTF-8"));
		FileWriter ini = new FileWriter(new File(data, "notes.ini"));
		// Gives the partition this test's address and HTTP port; the chown below hands the file,
		// written by this JVM, to UID.
		ini.write("TCPIP_TcpIpAddress=0," + ip + ":0\nHTTPPort=" + httpPort + "\n");
		ini.close();
		sh("chown " + UID + " " + data + "/notes.ini");
	}

	/**
	 * Rewrites a single key of jdi.cfg; the tests call it before start, so the daemon reads the
	 * new value when it starts.
	 */
	public void set(String key, String value) throws IOException {
		Properties p = new Properties();
		p.load(new FileInputStream(new File(dir, "jdi.cfg")));
		p.setProperty(key, value);
		store(p, "jdi.cfg");
	}

	/**
	 * Runs the partition from a copy of its own of the stand-in server (stubs/bin/server, which
	 * .ci/run installs as /opt/lotus/bin/server) at dir/bin/server, and makes that its
	 * DominoProcessPrefix, so the daemon's ps lookups and kills see this test's partition processes
	 * only (the prefix /opt/lotus matches every partition that runs the installed stand-in).
	 */
	public void ownServer() throws IOException {
		// install -D creates dir/bin first.
		sh("install -D -m 755 stubs/bin/server " + dir + "/bin/server");
		File f = new File(dir, "partitions.xml");
		// Only the exact quoted server path and the exact DominoProcessPrefix attribute are
		// replaced, so partitions.xml must still hold those texts as conf/ has them.
		String xml = new String(Files.readAllBytes(f.toPath()), "UTF-8").replace("\"/opt/lotus/bin/server\"", "\"" + dir + "/bin/server\"")
				.replace("\"DominoProcessPrefix\" value=\"/opt/lotus\"", "\"DominoProcessPrefix\" value=\"" + dir + "/bin/server\"");
		Files.write(f.toPath(), xml.getBytes("UTF-8"));
	}

	/** Starts the daemon as bin/jedi does; with startAll the partition is started too. */
	public DominoManager start(boolean startAll) {
		// The flag is a system property of this JVM, so it has to be set before the Jedi is built,
		// and it stays set for any later start.
		System.setProperty("jdi.domino.startall", "" + startAll);
		jedi = new Jedi(new String[] {"-c", dir + "/jdi.cfg", "-l", dir + "/messages"});
		if (!jedi.go())
			throw new IllegalStateException("the daemon did not start");
		return jedi.getDominoManager();
	}

	/**
	 * Finds the controller by partition id in the manager's table; it returns null for an unknown
	 * id and throws NullPointerException if start has not run.
	 */
	public DominoController controller(String id) {
		Hashtable dominos = jedi.getDominoManager().getDominos();
		return (DominoController) dominos.get(id);
	}

	/** Waits until the partition has the status, at most the given seconds. */
	public boolean waitStatus(String id, int status, int seconds) throws InterruptedException {
		// Two checks per second: 120 seconds gives 240 checks, each looking the controller up
		// again.
		for (int i = 0; i < seconds * 2; i++) {
			if (controller(id).getDominoConfig().getStatus() == status)
				return true;
			Thread.sleep(500);
		}
		return false;
	}

	/** Ends the daemon's servers and every process that the test's partition left. */
	public void stop() throws IOException {
		if (jedi != null && jedi.getDominoManager() != null)
			jedi.getDominoManager().shutdown(1);
		// Kills with signal 9 every UID process whose working folder is data, which leaves alone
		// the partitions of other tests in other folders; the trailing true makes the line exit
		// with status 0 when nothing matched.
		sh("for p in $(pgrep -u " + UID + "); do [ \"$(readlink /proc/$p/cwd)\" = " + data + " ] && kill -9 $p; done; true");
	}

	public String log() throws IOException {
		return new String(Files.readAllBytes(new File(dir, "messages").toPath()), "UTF-8");
	}

	/**
	 * Runs cmd through /bin/sh -c with stderr merged into stdout, and reads all output before
	 * waiting so that a full pipe cannot block the child; the exit code is ignored.
	 */
	public static String sh(String cmd) throws IOException {
		try {
			Process p = new ProcessBuilder("/bin/sh", "-c", cmd).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
			p.waitFor();
			return out;
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	private void store(Properties p, String name) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		p.store(out, null);
		out.close();
	}

	/**
	 * Recursive copy; listFiles returns null when from is missing or not a folder, which ends in a
	 * NullPointerException.
	 */
	private static void copy(File from, File to) throws IOException {
		to.mkdirs();
		for (File f : from.listFiles()) {
			Path target = new File(to, f.getName()).toPath();
			if (f.isDirectory())
				copy(f, target.toFile());
			else
				Files.copy(f.toPath(), target);
		}
	}
}
