/*
 * Upgrades an installed server from a jar archive and reports every step to one shared log file,
 * which opens the first time log is called. install picks a Windows or Unix path from the first
 * word of os.name, and both paths follow the same order: stop the old server, unpack the archive,
 * carry configuration and keys over from the old directory, then start the new install. On Unix
 * the old path is replaced by a symbolic link to the new directory. On Windows the old directory
 * is deleted, the new one is renamed onto its path, and the service is registered again from
 * there. unpack also rewrites the static DESTINATION_DIRECTORY.
 */
import com.Elbero.jdi.client.ConnectionInfo;
import com.Elbero.jdi.client.JediTextClient;
import com.Elbero.jdi.config.DominoXMLConvertor;
import com.Elbero.jdi.config.JdiCfgUpdater;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

class UnixInstall
{
	/**
	 * Top-level folder prefix expected on archive entries; unpack swaps it for the target
	 * directory's name and uses it to spot etc entries.
	 */
	private static final String BASEDIR		= "jedi-2.8.0";
	/**
	 * Default target used by main when fewer than five arguments are given; main reads it before
	 * unpack can reassign it from a COPYING entry.
	 */
	private static String DESTINATION_DIRECTORY	= "/opt/elbero/jedi-2.8.0";

	/**
	 * These instance fields are reached only through their getters and setters; the static install
	 * methods take the same values as parameters instead.
	 */
	private String archiveName;
	private String installDirectory;
	private String oldInstallDirectory;
	/**
	 * Null until the first log call; main closes it only on the usage path, and every message is
	 * flushed anyway.
	 */
	private static PrintWriter log;


	//==========================================================================

	public UnixInstall() {}

	//==========================================================================

	public static boolean copyConfigFiles(String installDirectory, String oldInstallDirectory) throws IOException
	{
		// Files are copied in a fixed order. The steps that open the old file directly throw
		// FileNotFoundException when it is missing, which skips every later file and propagates to
		// the caller. The method returns true only when it reaches the end.
		log("--- jdi.cfg");
		try
		{
			// The updater reads the old jdi.cfg and writes a converted copy for the "2.0" target;
			// an IOException from either step is only logged.
			JdiCfgUpdater jcu = new JdiCfgUpdater(oldInstallDirectory + File.separator + "etc/jdi.cfg");
			jcu.writeJdiCfg(installDirectory + File.separator + "etc/jdi.cfg", "2.0");
		}
		catch (IOException ex)
		{
			log("--! jdi.cfg does not exist");
		}

		log("--- partitions.xml");
		// An existing partitions.xml is copied as is; otherwise the convertor builds one from
		// another config file in the old etc directory.
		File partitions = new File(oldInstallDirectory+File.separator+"etc/partitions.xml");
		if (partitions.exists())
		{
			writeFile(new FileInputStream(oldInstallDirectory+File.separator+"etc/partitions.xml"),
				new File(installDirectory+File.separator+"etc/partitions.xml"));
		}
		else
		{
			DominoXMLConvertor.convertDominoCfgToPartitionsXML(oldInstallDirectory+File.separator+"etc/domino.cfg", 
				installDirectory+File.separator+"etc/partitions.xml");
		}

		log("--- host_unid.cfg");
		// From here on, each copy has no existence check, so a missing host_unid.cfg, ip.cfg,
		// spawning.cfg, users.cfg, group.cfg, acl.cfg or ssl.cfg stops the method.
		writeFile(new FileInputStream(oldInstallDirectory+File.separator+"etc/host_unid.cfg"),
			new File(installDirectory+File.separator+"etc/host_unid.cfg"));

		log("--- ip.cfg");
		writeFile(new FileInputStream(oldInstallDirectory+File.separator+"etc/ip.cfg"),
			new File(installDirectory+File.separator+"etc/ip.cfg"));

		log("--- spawning.cfg");
		writeFile(new FileInputStream(oldInstallDirectory+File.separator+"etc/spawning.cfg"),
			new File(installDirectory+File.separator+"etc/spawning.cfg"));

		log("--- users.cfg");
		writeFile(new FileInputStream(oldInstallDirectory+File.separator+"etc/users.cfg"),
			new File(installDirectory+File.separator+"etc/users.cfg"));

		log("--- group.cfg");
		writeFile(new FileInputStream(oldInstallDirectory+File.separator+"etc/group.cfg"),
			new File(installDirectory+File.separator+"etc/group.cfg"));

		log("--- acl.cfg");
		writeFile(new FileInputStream(oldInstallDirectory+File.separator+"etc/acl.cfg"),
			new File(installDirectory+File.separator+"etc/acl.cfg"));

		log("--- email.cfg");
		File email = new File(oldInstallDirectory+File.separator+"etc/email.cfg");
		// An existing email.cfg is copied. A default is written only when the old install lacks
		// one. Write errors are ignored.
		if (email.exists())
		{
			writeFile(new FileInputStream(email), new File(installDirectory+File.separator+"etc/email.cfg"));
		}
		else
		{
			try
			{
				// The default file holds placeholder sender, recipient and relay settings.
				PrintWriter output = new PrintWriter(new FileOutputStream(
					installDirectory+File.separator+"etc/email.cfg"));
				output.println("# Email Notification Config");
				output.println();
				output.println("# Source address");
				output.println("email.from=jedi@localhost");
				output.println("# Email recipients (comma separated list)");
				output.println("email.recipients=admin@mail.example");
				output.println("# SMTP relay server name or ip");
				output.println("email.relay=localhost");
				output.close();
			}
			catch (IOException ex)
			{
			}
		}

		log("--- ssl.cfg");
		writeFile(new FileInputStream(oldInstallDirectory+File.separator+"etc/ssl.cfg"),
			new File(installDirectory+File.separator+"etc/ssl.cfg"));

		// Only the heading is logged here; callers copy the keys with copyKeyFiles straight after
		// this method returns.
		log("--- SSL keys");
		return true;
	}

	//==========================================================================

	public static boolean copyKeyFiles(String installDirectory, String oldInstallDirectory) throws IOException
	{
		// copy the key files
		return recursiveCopy(new File(oldInstallDirectory+File.separator+"etc/keys"), 
			new File(installDirectory+File.separator+"etc/keys"));
	}

	//==========================================================================

	public String getArchiveName()
	{
		return archiveName;
	}

	//==========================================================================

	public String getInstallDirectory()
	{
		return installDirectory;
	}

	//==========================================================================

	public String getOldInstallDirectory()
	{
		return oldInstallDirectory;
	}

	//==========================================================================

	public static boolean install(String archiveName, 
		String installDirectory, String oldInstallDirectory, ConnectionInfo running_jedi) throws IOException
	{
		// Only the first whitespace-separated token is compared, so "Windows 10" selects
		// winInstall, while "Linux" or "Mac OS X" select unixInstall.
		String os = new StringTokenizer(System.getProperty("os.name")).nextToken();
		if (os.equalsIgnoreCase("Windows"))
		{
			return winInstall(archiveName, installDirectory, oldInstallDirectory, running_jedi);
		}
		else
		{
			return unixInstall(archiveName, installDirectory, oldInstallDirectory, running_jedi);
		}
	}

	//==========================================================================

	public static boolean installJediService(String installDirectory) throws IOException
	{
		// The service installer's exit is not awaited; a fixed five-second pause stands in for it,
		// and an interrupt during the pause is ignored.
		String cmd = "jvmi2 -f " + installDirectory + "/bin/service.xml";
		Runtime.getRuntime().exec(cmd);
		try
		{
			Thread.sleep(5000); // wait for 5 second
		}
		catch (InterruptedException ie) 
		{}
		return true;
	}

	//==========================================================================

	public static boolean isReinstall(String installDirectory, String oldInstallDirectory) throws IOException
	{
		// both dirs resolving to the same path means installing over the existing install
		if (new File(installDirectory).getCanonicalPath().equals(new File(oldInstallDirectory).getCanonicalPath()))
		{
			// Canonical paths resolve symbolic links, so once unixInstall has linked the old path
			// to the new directory, a rerun with the same pair lands here and config copying is
			// skipped.
			return true;
		}
		return false;
	}

	//==========================================================================

	public static void log(String message) 
	{
		try
		{ 
			// The log is opened lazily on first use and truncates any earlier log, but is not opened
			// through a link. It is flushed after each message so the output survives System.exit.
			if (log==null)
			{
				// newOutputStream does not create parent directories, so /tmp is made first when
				// absent.
				if (!(new File("/tmp")).exists())
				{
					(new File("/tmp")).mkdirs();
				}
				log = new PrintWriter(Files.newOutputStream(Paths.get("/tmp/jedi_install.log"), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE, LinkOption.NOFOLLOW_LINKS)); 
			}
			log.println(message); 
			log.flush(); 
		}
		catch (IOException ex) 
		{
			// An opening failure leaves log null, so the message goes only to stderr and the next
			// call tries to open the file again.
			ex.printStackTrace(); 
		}
	}

	//==========================================================================

	public static void main(String args[]) 
	{
		try
		{
			// With no arguments only the usage line is printed. With one to four arguments,
			// args[0] is installed using the default target, a fixed old directory and built-in
			// localhost credentials, and the other arguments are ignored.
			if (args.length < 5)
			{
				System.out.println("*** Usage: java UnixInstall archivename.jar destinationDirectory oldInstallDirectory userID password [host]");
				if (args.length>0)
				{
					log("*** USING DEFAULT INSTALL SETTINGS");
					install(args[0], DESTINATION_DIRECTORY, "/opt/elbero/jedi", 
						new ConnectionInfo("localhost", 1910, "admin", "pass"));
				}
				if (log != null)
				{
					log.close();
				}
				System.exit(0);
			}
			// Exactly five arguments connect to localhost; a sixth supplies the host, and any
			// further arguments are ignored. Port 1910 is used in both cases.
			if (args.length == 5)
			{
				install(args[0], args[1], args[2], new ConnectionInfo("localhost", 1910, args[3], args[4]));
			}
			else
			{
				install(args[0], args[1], args[2], new ConnectionInfo(args[5], 1910, args[3], args[4]));
			}
		}
		catch (IOException ex) 
		{
			// Calling log first opens the shared writer if it is not yet open, so the stack trace
			// that follows has a target.
			log("IOException "+ex.getMessage()); 
			ex.printStackTrace(log); 
		}
		catch (Exception ex) 
		{
			// Other exceptions log only their message, with no trace, and main then returns
			// normally.
			log("UNEXPECTED Exception"+ex.getMessage()); 
		}
	}

	//==========================================================================

	public static boolean recursiveCopy(File source, File destination) throws IOException
	{
		// Stops a tree from being copied onto itself; it also stops the copy when a link has
		// already made both paths the same.
		if (source.getCanonicalPath().equals(destination.getCanonicalPath()))
		{
			log("Source and destination are the same: "+source.getCanonicalPath());
			return false;
		}

		// A source that does not exist is not a directory, so it falls to the file branch below
		// and FileInputStream throws FileNotFoundException.
		if (source.isDirectory())
		{
			if (!destination.exists())
			{
				log("Creating destination directory "+destination.getCanonicalPath());
				destination.mkdirs();
			}
			if (destination.isDirectory())
			{
				File[] files = source.listFiles();
				for (int i = 0; i < files.length; i++)
				{
					// Each child's result is ignored, so a false from deeper in the tree does not
					// change this call's result.
					recursiveCopy(files[i], new File(destination, files[i].getName()));
				}
			}
			else
			{
				log("Destination is not a directory: "+destination.getCanonicalPath());
				return false;
			}
		}
		else
		{
			log("Writing file "+destination.getCanonicalPath());
			writeFile(new FileInputStream(source), destination);
			// The modification time is set after writing, because writing the bytes changes it.
			destination.setLastModified(source.lastModified());
		}

		return true;
	}

	//==========================================================================

	public static boolean recursiveDelete(File dir) throws IOException
	{
		// listFiles returns null for a missing path or a plain file, so such a path is left in
		// place and true is returned.
		File[] files = dir.listFiles();
		if (files==null)
		{
			return true;
		}

		for (int i = 0; i < files.length; i++)
		{
			// Skips entries that vanished between the listing and this check.
			if (files[i].exists() == false)
			{
				continue;
			}

			if (files[i].isDirectory())
			{
				recursiveDelete(files[i]);
			}
			else
			{
				files[i].delete();
			}
		}
		// Children are removed first because File.delete only removes empty directories; its
		// result is not checked.
		dir.delete();
		return true;
	}

	//==========================================================================

	public static boolean removeJediService() throws IOException
	{
		// Waits for the service removal command to finish; its exit code is not checked.
		String cmd = "jvmi2 -R jedi";
		Process p = Runtime.getRuntime().exec(cmd);
		try
		{
			p.waitFor();
		}
		catch (InterruptedException ie) 
		{}
		return true;
	}

	//==========================================================================

	public void setArchiveName(String newArchiveName)
	{
		archiveName = newArchiveName;
	}

	//==========================================================================

	public void setInstallDirectory(String newInstallDirectory)
	{
		installDirectory =  newInstallDirectory;
	}

	//==========================================================================

	public void setOldInstallDirectory(String newOldInstallDirectory)
	{
		oldInstallDirectory = newOldInstallDirectory;
	}

	//==========================================================================

	public static boolean shutdownJedi(ConnectionInfo jedi) throws IOException
	{
		// A failed connect is taken to mean no server is running and counts as success, while a
		// failed login or command returns false. The two commands are sent in the order shown.
		JediTextClient client = new JediTextClient(jedi);

		// connect to the running jedi
		if (!client.connect())
		{
			log("!!! Failed to connect to the running server. Jedi may not be running.");
			return true;
		}

		log("*** Jedi server found running...");

		// login
		if (!client.login())
		{
			log("!!! Failed to login on to the running server.");
			return false;
		}

		// shutdown graceful
		if (!client.executeCommand("Gqshutdown"))
		{
			log("!!! Failed to shutdown the running server.");
			return false;
		}

		if (!client.executeCommand("Gshutdown"))
		{
			log("!!! Failed to shutdown the running server.");
			return false;
		}

		log("*** Waiting for server to shutdown...");
		// Each successful connect means the port still listens; the socket is closed and the loop
		// waits five seconds. The first refused connect ends the wait, and there is no time limit.
		while (true)
		{
			try
			{
				Socket nclient = new Socket(jedi.getHost(), 1910);
				nclient.close();
				try 
				{ 
					Thread.sleep(5000); // wait for 5 second
				}
				catch (InterruptedException ex) 
				{}
			}
			catch (IOException ioe)
			{
				break;
			}
		}
	
		// The ports are polled one after another with fixed numbers, not taken from jedi, so each
		// is checked only after the previous one has closed.
		while (true)
		{
			try
			{
				Socket nclient = new Socket(jedi.getHost(), 1911);
				nclient.close();
				try 
				{ 
					Thread.sleep(5000); // wait for 5 second
				}
				catch (InterruptedException ex) 
				{}
			}
			catch (IOException ioe)
			{
				break;
			}
		}
	
		while (true)
		{
			try
			{
				Socket nclient = new Socket(jedi.getHost(), 1710);
				nclient.close();
				try 
				{ 
					Thread.sleep(5000); // wait for 5 second
				}
				catch (InterruptedException ex) 
				{}
			}
			catch (IOException ioe)
			{
				break;
			}
		}
	
		while (true)
		{
			try
			{
				Socket nclient = new Socket(jedi.getHost(), 1711);
				nclient.close();
				try 
				{ 
					Thread.sleep(5000); // wait for 5 second
				}
				catch (InterruptedException ex) 
				{}
			}
			catch (IOException ioe)
			{
				break;
			}
		}

		log("*** Server is down, waiting a bit more...");
		try
		{
			// Extra pause after every polled port has closed, before the caller replaces files.
			Thread.sleep(10000); // wait for 10 seconds
		}
		catch (InterruptedException ex) 
		{}
		return true;
	}

	//==========================================================================

	public static boolean startJedi(String installDirectory) throws IOException
	{
		// The array form of exec runs the script path as one argument, with no splitting on
		// spaces.
		String[] cmd = {installDirectory + "/bin/jedi"};
		Process p = Runtime.getRuntime().exec(cmd);
		try 
		{ 
			Thread.sleep(5000); // wait for 5 second
		}
		catch (InterruptedException ex) 
		{}
		try
		{
			// After five seconds, exitValue reports the code if the process has already ended. If
			// it is still alive, exitValue throws IllegalThreadStateException, which is caught
			// below and logged as running.
			log("*** " + p.exitValue());
		}
		catch (Exception pe)
		{
			log("*** Process running.");
		}
		return true;
	}

	//==========================================================================

	public static boolean startJediService() throws IOException
	{
		// Used only by winInstall; it waits for the command to finish but does not check its exit
		// code.
		String cmd = "net start jedi";
		Process p = Runtime.getRuntime().exec(cmd);
		try
		{
			p.waitFor();
		}
		catch (InterruptedException ie) 
		{}
		return true;
	}

	//==========================================================================

	public static boolean stopJediService() throws IOException
	{
		// Counterpart of startJediService, run by winInstall before any files are replaced.
		String cmd = "net stop jedi";
		Process p = Runtime.getRuntime().exec(cmd);
		try
		{
			p.waitFor();
		}
		catch (InterruptedException ie) 
		{}
		return true;
	}

	//==========================================================================

	public static boolean unixInstall(String archiveName, 
		String installDirectory, String oldInstallDirectory, ConnectionInfo running_jedi) throws IOException
	{
		log("*** Shutting down old jedi...");
		// The old server is stopped before unpacking, so it is down before files are replaced; the
		// return value is not used.
		shutdownJedi(running_jedi);

		log("*** Unpacking archive " + archiveName + "...");
		unpack(new File(archiveName), new File(installDirectory));

		// fixing the UNIX permissions
		try
		{
			log("*** Setting file masks...");
			// Only the first chmod is awaited; the other two may still be running while later
			// steps go on.
			Runtime.getRuntime().exec("chmod -R +x " + installDirectory + "/bin").waitFor();
			Runtime.getRuntime().exec("chmod -R 777 " + installDirectory + "/lib/xcerts");
			Runtime.getRuntime().exec("chmod 777 " + installDirectory + "/reports/temp");
		}
		catch (InterruptedException ex) 
		{}

		log("*** Installing configuration files...");
		// Settings carry over only when the old directory exists and is not the same canonical
		// directory as the target.
		if (new File(oldInstallDirectory).exists())
		{
			// do a normal install if we're not reinstalling over the same install directory
			if (!isReinstall(installDirectory, oldInstallDirectory))
			{
				// copy the old config files to the new install dir
				copyConfigFiles(installDirectory, oldInstallDirectory);
				copyKeyFiles(installDirectory, oldInstallDirectory);
			}
		}

		log("*** Converting configuration files...");

		log("*** Updating dir links...");
		try
		{
			// rm without -r removes only a link or plain file, such as the link a previous run
			// left at the old path.
			Runtime.getRuntime().exec("rm "+oldInstallDirectory).waitFor();
		}
		catch (InterruptedException ex) 
		{}

		// we are going to use the old jedi directory as a link to the current base jedi dir
		try
		{
			// Makes the old path a link to the new directory, so anything using the old path
			// reaches the new install, and later runs see it as a reinstall.
			Runtime.getRuntime().exec("ln -s "+installDirectory+" "+oldInstallDirectory).waitFor();
		}
		catch (InterruptedException ex) 
		{}

		log("*** Starting new jedi...");
		startJedi(installDirectory);

		log("*** Installation complete.");
		return true;
	}

	//==========================================================================

	public static void unpack(File archive, File installdir) throws IOException
	{
		// Entry names are resolved against the parent of installdir, with their BASEDIR prefix
		// replaced by installdir's own name. For example, with installdir "/opt/x/jedi-new", the
		// entry "jedi-2.8.0/bin/jedi" lands at "/opt/x/jedi-new/bin/jedi".
		String installname = installdir.getName();
		// From here on installdir is the parent, because entry names still carry their top folder.
		installdir = new File(installdir.getParent());

		JarFile jar = new JarFile(archive);
		Enumeration entries = jar.entries();

		while (entries.hasMoreElements())
		{
			ZipEntry entry = (ZipEntry)entries.nextElement();
			// A null entry ends extraction early.
			if (entry == null)
			{
				log("Null entry");
				break;
			}

			// Skips the installer's own classes and jar metadata. Matching is by prefix, so any
			// top-level name beginning with these letters is skipped.
			if (entry.getName().startsWith("UnixInstall") || 
				entry.getName().startsWith("JdiCfgUpdater") ||
				entry.getName().startsWith("com") ||
				entry.getName().startsWith("META-INF"))
			{
				continue;
			}

			// Entries without the BASEDIR prefix keep their names and are placed directly under
			// the parent directory.
			String name = entry.getName().startsWith(BASEDIR) ? installname + entry.getName().substring(BASEDIR.length()) : entry.getName();
			File destination = new File(installdir.getPath() + File.separator + name);

			// Rejects names whose canonical path leaves the parent, for example ones that climb
			// out through "..".
			if (!isWithinDirectory(installdir, destination))
			{
				log("Skipping entry outside install directory: " + entry.getName());
				continue;
			}
			
			if (destination.exists())
			{
				// Existing files under the archive's etc folder are kept, so settings already in
				// the target survive; the test uses the raw entry name and accepts either slash.
				// Other existing files are overwritten.
				if (entry.getName().startsWith(BASEDIR+"/etc") || 
					entry.getName().startsWith(BASEDIR+"\\etc"))
				{
					log("Skipping existing file " + entry.getName());
					continue;
				}
				else
				{
					log("Overwriting file " + entry.getName());
				}
			}
			
			if (destination.getPath().endsWith("COPYING"))
			{
				// For example "/opt/x/jedi-new/COPYING" sets the target to "/opt/x/jedi-new"; a
				// COPYING file in any folder matches, and the last one wins.
				DESTINATION_DIRECTORY = destination.getParent();
			}
			
			if (entry.isDirectory())
			{
				log("Creating directory: " + entry.getName());
				// mkdirs also returns false when the directory already exists, so this message
				// also appears for directories that are already present.
				if (!destination.mkdirs()) 
				{
					log("Failed to create directory: " + destination);
				}
			}
			else
			{
				log("Writting file: " + destination);
				// writeFile creates the parent directories itself, so a file entry listed before
				// its directory entry still extracts.
				writeFile(jar.getInputStream(entry), destination);
			}
		}
		jar.close();
	}

	//==========================================================================

	public static boolean winInstall(String archiveName, 
		String installDirectory, String oldInstallDirectory, ConnectionInfo running_jedi) throws IOException
	{
		log("*** Shutting down old jedi...");
		// The service is stopped and waited for before the archive overwrites files.
		stopJediService();

		log("*** Unpacking archive " + archiveName + "...");
		unpack(new File(archiveName), new File(installDirectory));

		log("*** Installing configuration files...");
		if (new File(oldInstallDirectory).exists())
		{
			// do a normal install if we're not reinstalling over the same install directory
			if (!isReinstall(installDirectory, oldInstallDirectory))
			{
				// copy the old config files to the new install dir
				copyConfigFiles(installDirectory, oldInstallDirectory);
				copyKeyFiles(installDirectory, oldInstallDirectory);
				// copy the previous service.xml file to current service.xml
				writeFile(new FileInputStream(oldInstallDirectory + File.separator + "bin/service.xml"),
						new File(installDirectory + File.separator + "bin/service.xml"));
			}
		}

		// -- delete the old jedi install directory
		if (!recursiveDelete(new File(oldInstallDirectory)))
		{
			log("*** !Failed to remove the old install directory..");
		}

		// move the new install into the old jedi directory
		(new File(installDirectory)).renameTo(new File(oldInstallDirectory));

		// -- remove the old jedi_service
		try
		{
			log("*** Removing old jedi service...");
			// A failed removal is logged and the install carries on to register the new service.
			removeJediService();
		}
		catch (IOException ioe)
		{
			log("*** !Unable to remove old jedi service: " + ioe);
		}
		// -- install the new jedi service
		try
		{
			log("*** Installing new jedi service...");
			installJediService(oldInstallDirectory);
		}
		catch (IOException ioe)
		{
			log("*** !Unable to install new jedi service: " + ioe);
		}
		// -- start the new jedi_service
		log("*** Starting new jedi service...");
		startJediService();

		log("*** Installation complete.");

		return true;
	}

	//==========================================================================

	private static boolean isWithinDirectory(File base, File file) throws IOException
	{
		String basePath = base.getCanonicalPath();
		// The trailing separator stops "/opt/x" from matching "/opt/xy/file"; with it, only paths
		// below "/opt/x/" pass, and the base itself does not.
		if (!basePath.endsWith(File.separator))
		{
			basePath += File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	//==========================================================================

	private static void writeFile(InputStream input, File destination) throws IOException
    {
		// Parent directories are created first so that writing a nested file works into an empty
		// tree.
		new File(destination.getParent()).mkdirs();

		BufferedInputStream bi = new BufferedInputStream(input);
		BufferedOutputStream bo = new BufferedOutputStream(new FileOutputStream(destination));

        byte[] buffer = new byte[65536];
        int read = bi.read(buffer);
        // read returns -1 at the end of the stream, and a zero-length read just writes nothing and
        // loops.
        while (read>=0)
        {
            bo.write(buffer, 0, read);
			bo.flush();
            read = bi.read(buffer);
        }

		// Both streams are closed here, so callers pass a fresh stream each time and must not
		// reuse it.
		bi.close();
		bo.close();
    }

	//==========================================================================

}
