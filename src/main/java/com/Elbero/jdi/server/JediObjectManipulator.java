/*
 * Runs the server side of one client session: getData receives each incoming carrier, checks its
 * type code and content class, and hands it to a handler for login and global commands, console
 * commands, log browsing, file transfer, certificates or partition setup. Session state lives in
 * fields shared by these handlers: the logged-in user and access level, the live console link
 * (socket plus tail thread), and the open upload and download streams with their block sequence
 * number. Every privileged action first calls hasPermission, which checks the user against the
 * "admin" ACL and then the ACL of the target partition. initialize must supply the DominoManager
 * before any command arrives, since almost every handler and the permission check use it.
 */
package com.Elbero.jdi.server;

import com.Elbero.certmgr.JKSCertificateManager;
import com.Elbero.jdi.client.CertificateManagementCommand;
import com.Elbero.jdi.client.CommandResult;
import com.Elbero.jdi.client.ConsoleCommand;
import com.Elbero.jdi.client.DominoAdvancedSetup;
import com.Elbero.jdi.client.DominoEasySetup;
import com.Elbero.jdi.client.FileBlock;
import com.Elbero.jdi.client.FileTransferCommand;
import com.Elbero.jdi.client.GlobalCommand;
import com.Elbero.jdi.client.JediObjectCarrier;
import com.Elbero.jdi.client.LogBrowsingCommand;
import com.Elbero.jdi.client.PartitionConfig;
import com.Elbero.jdi.consolelog.ConsoleLogFileFilter;
import com.Elbero.jdi.consolelog.ConsoleLogFileManager;
import com.Elbero.jdi.ipconfig.AddressException;
import com.Elbero.jdi.ipconfig.IPAddress;
import com.Elbero.jdi.pm.PartitionMaker;
import com.Elbero.jdi.security.Acl;
import com.Elbero.jdi.security.Permission;
import com.Elbero.jdi.security.User;
import com.Elbero.joes2.JOESEvent;
import com.Elbero.joes2.ObjectManipulator;
import com.Elbero.util.Props;
import com.Elbero.util.log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

public class JediObjectManipulator implements ObjectManipulator
{
	private DominoManager dominoManager = null;
	/**
	 * Name of the logged-in user, or null when no one is logged in; set by global command 0
	 * through login, cleared by global command 1, and passed to every permission check.
	 */
	private String user = null;
   
   	/**
   	 * Access levels reported to the client; login assigns ADMIN_LEVEL when the user holds
   	 * permission 1 on the "admin" ACL and CONTROL_LEVEL otherwise, and logout resets to
   	 * PUBLIC_LEVEL.
   	 */
   	public static final int ADMIN_LEVEL   = 0;
   	public static final int CONTROL_LEVEL = 1;
   	public static final int MONITOR_LEVEL = 2;
   	public static final int PUBLIC_LEVEL  = 3;
   
   	private int accessLevel = PUBLIC_LEVEL;
   	/**
   	 * Only read and written through isConsoleMode and setConsoleMode in this class.
   	 */
   	private boolean consoleMode = false;
   
   	/**
   	 * enableConsole builds the tail thread into tcptail and then copies it into tcpTail through
   	 * setTcpTail; disableConsole and getTcpTail read tcpTail only.
   	 */
   	private TCPTail tcptail = null;
	private boolean consoleEnabled = false;
	private TCPTail tcpTail = null;
	/**
	 * Socket to the client-chosen host and port that receives the streamed console log; owned by
	 * this session and closed by disableConsole.
	 */
	private Socket console = null;
   
   	/**
   	 * Transfer state kept between calls, so one session runs at most one download and one upload
   	 * at a time; a stream is opened on the first block and its references are cleared by file
   	 * transfer types 4 and 3.
   	 */
   	private FileInputStream download;
   	private File downloadf;
   	private FileOutputStream upload;
   	private File uploadf;
   	/**
   	 * Block sequence number, reset to 0 whenever a new upload or download stream is opened.
   	 */
   	private int fseqn;
   	/**
   	 * Largest number of bytes sent back in one download block.
   	 */
   	public static final int FILE_BLOCK_SIZE = 65536;
   
	public JediObjectManipulator()
	{
	}
  
	/**
	 * Always returns true, even when no console is active; global command 9 relies on this to
	 * report success.
	 */
	public boolean disableConsole()
	{
		// check for possible tcp thread disabling request
		if (getTcpTail() == null) return true;
		// shutdown thread
		getTcpTail().shutdown(1);
		// shutdown tcp socket
		try
		{
			if (console != null)
			{
				console.close();
			    console = null;
			}
		}
		catch (IOException e)
		{
		    // A failing close still drops the socket reference, so the session never keeps a
		    // socket it could not close.
		    console = null;
		}
		// remove tail reference
		setTcpTail(null);
		// set flag
		setConsoleEnabled(false);
		return true;
	}
  
	/**
	 * Shared servers need permission 64 and dedicated servers permission 32, both checked against
	 * the "admin" ACL (permission 1 there also passes); a refused request is logged and returns
	 * null.
	 */
	public Object doDominoAdvancedSetup(DominoAdvancedSetup setup)
	{
		if (setup.isSharedServer())
		{
		    if (!hasPermission(user, 64, "admin"))
		    {
		    	log.warn("JediObjectManipulator.doDominoAdvancedSetup(): "+"SECURITY WARNING: "+"User "+user+" attempted to create a shared server using advanced setup!");
		    	return null;
		    }
		    else log.msg("JediObjectManipulator.doDominoAdvancedSetup(): "+"User "+user+" requested a shared partition using advanced setup!");
		}
		else
		{
		    if (!hasPermission(user, 32, "admin"))
		    {
		    	log.warn("JediObjectManipulator.doDominoAdvancedSetup(): "+"SECURITY WARNING: "+"User "+user+" attempted to create a dedicated server using advanced setup!");
		    	return null;
		    }
		    else log.msg("JediObjectManipulator.doDominoAdvancedSetup(): "+"User "+user+" requested a dedicated partition using advanced setup!");
		}
		try
		{
			// The PartitionMaker implementation is loaded by class name from the pm.class property
			// and created anew on every request.
			PartitionMaker pm = (PartitionMaker)(java.lang.Class.forName(Props.getString("pm.class")).newInstance());
			IPAddress address = null;
			boolean ipconfig = Props.getBoolean("ipconfig.enable");
			// With IP configuration on, the next free address from the address space replaces the
			// server IP in the setup; when none is left the setup keeps its own IP and only an
			// error is logged.
			if (ipconfig)
			{
			    address = (IPAddress)getDominoManager().getAddressSpace().useNextAvailableAddress();
			    if (address != null) setup.setServerIP(address.getIP());
			    else log.err("JediObjectManipulator.doDominoAdvancedSetup(): No more IP addresses available on this machine or invalid IP config file.");
			}
			
			// A null result means the partition was not made; a non-null array is returned to the
			// client as is.
			String[] cmd = pm.makePartition2(setup);
			
			if (cmd != null)
			{
				if (Props.getBoolean("hosts.enable"))
				{
					log.dbg("JediObjectManipulator.doDominoAdvancedSetup(): "+"Configuring hosts file...");
					String[] hostsentry = new String[2];
					hostsentry[0]=setup.getServerIP();
					hostsentry[1]=setup.getServerHostName();
					getDominoManager().getHostsManager().addHostsEntry(hostsentry);
				}
			
				// The stored data path is the home directory and data directory joined with no
				// separator, e.g. "/home/u1/" and "notesdata" give "/home/u1/notesdata".
				DominoManager.saveNewDominoConfig(setup.getPartitionUNID(), setup.getServerIP(), setup.getServerHostName(), setup.getOSUserID(), setup.getUserHomeDirectory() + setup.getDominoDataDirectory(), setup.getServerPassword(), setup.isSharedServer(), setup.getDominoDataDirectory());
			}
			else
			{
			    // When the partition was not made, the address reserved above is handed back to
			    // the pool so it can be used again.
			    if (ipconfig && address != null) getDominoManager().getAddressSpace().recycleAddress(address);
			}
			return cmd;                    
		}
		catch(ClassNotFoundException e)
			{log.err("JediObjectManipulator.doDominoAdvancedSetup2(): "+"Failed to load PartitionMaker class: "+e.getMessage());}
		catch(InstantiationException e)
			{log.err("JediObjectManipulator.doDominoAdvancedSetup2(): "+"Failed to instantiate PartitionMaker class: "+e.getMessage());}
		catch(IllegalAccessException e)
			{log.err("JediObjectManipulator.doDominoAdvancedSetup2(): "+"IllegalAccessException while loading PartitionMaker class: "+e.getMessage());}
		catch(AddressException e)
			{log.err("JediObjectManipulator.doDominoAdvancedSetup(): "+"AddressException: "+e.getMessage());}
		return null;
	}
  
	/**
	 * Follows the same steps as doDominoAdvancedSetup: shared servers need permission 64,
	 * dedicated ones 32, then address reservation, makePartition2, hosts entry and saved config,
	 * with the address recycled when no command array comes back.
	 */
	public Object doDominoEasySetup(DominoEasySetup setup)
	{
		if (setup.isSharedServer())
		{
		    if (!hasPermission(user, 64, "admin"))
		    {
		    	log.warn("JediObjectManipulator.doDominoEasySetup(): "+"SECURITY WARNING: "+"User "+user+" attempted to create a shared server using easy setup!");
		    	return null;
		    }
		    else log.msg("JediObjectManipulator.doDominoEasySetup(): "+"User "+user+" requested a shared partition using easy setup!");
		}
		else
		{
		    if (!hasPermission(user, 32, "admin"))
		    {
		    	log.warn("JediObjectManipulator.doDominoEasySetup(): "+"SECURITY WARNING: "+"User "+user+" attempted to create a shared dedicated using easy setup!");
		    	return null;
		    }
		    else log.msg("JediObjectManipulator.doDominoEasySetup(): "+"User "+user+" requested a dedicated partition using easy setup!");
		}
		try
		{
			IPAddress address = null;
			PartitionMaker pm = (PartitionMaker)(java.lang.Class.forName(Props.getString("pm.class")).newInstance());
			boolean ipconfig = Props.getBoolean("ipconfig.enable");
			if (ipconfig)
			{
			    address = (IPAddress)getDominoManager().getAddressSpace().useNextAvailableAddress();
			    if (address != null) setup.setServerIP(address.getIP());
			    else log.err("JediObjectManipulator.doDominoEasySetup(): No more IP addresses available on this machine or invalid IP config file.");
			}
			
			String[] cmd = pm.makePartition2(setup);
			
			if (cmd != null)
			{
				if (Props.getBoolean("hosts.enable"))
				{
					log.dbg("JediObjectManipulator.doDominoEasySetup(): "+"Configuring hosts file...");
					String[] hostsentry = new String[2];
					hostsentry[0]=setup.getServerIP();
					hostsentry[1]=setup.getServerHostName();
					getDominoManager().getHostsManager().addHostsEntry(hostsentry);
				}
			
				DominoManager.saveNewDominoConfig(setup.getPartitionUNID(), setup.getServerIP(), setup.getServerHostName(), setup.getOSUserID(), setup.getUserHomeDirectory() + setup.getDominoDataDirectory(), setup.getServerPassword(), setup.isSharedServer(), setup.getDominoDataDirectory());
			}
			else
			{
			    if (ipconfig && address != null) getDominoManager().getAddressSpace().recycleAddress(address);
			}
			return cmd;
		}
		catch(ClassNotFoundException e)
			{log.err("JediObjectManipulator.doDominoEasySetup(): "+"Failed to load PartitionMaker class: "+e.getMessage());}
		catch(InstantiationException e)
			{log.err("JediObjectManipulator.doDominoEasySetup(): "+"Failed to instantiate PartitionMaker class: "+e.getMessage());}
		catch(IllegalAccessException e)
			{log.err("JediObjectManipulator.doDominoEasySetup(): "+"IllegalAccessException while loading PartitionMaker class: "+e.getMessage());}
		catch(AddressException e)
			{log.err("JediObjectManipulator.doDominoEasySetup(): "+"AddressException: "+e.getMessage());}
		return null;
	}
  
	/**
	 * Needs permission 16 on the partition's ACL. Any console already running is shut down first,
	 * so one session streams at most one console.
	 */
	public boolean enableConsole(final String uid, final String server, final int port)
	{
		// check permission
		if (!hasPermission(user, 16, uid))
	    	return false;
	
		// Single instance mode
		if (isConsoleEnabled()) disableConsole();
		if ((uid != null) && (server != null))
		{
		      	// fetch domino config
		    	DominoController controller = (DominoController)getDominoManager().getDominos().get(uid);
		    	if (controller == null)
		    	{
		    		log.dbg("JediObjectManipulator.enableConsole(): Null controller." );
		        	return false;
		    	}
		    	final DominoConfig dominoConfig = controller.getDominoConfig();
		    	// connect to console
		    	try
		    	{                
		        	final FileInputStream tcpinput = new FileInputStream(dominoConfig.getNotesdataPath() + dominoConfig.getDateLogfile());
		        	// Skipping everything currently available moves the read position to the end
		        	// of the date log, so only lines written after this point are sent.
		        	tcpinput.skip(tcpinput.available());
		        	console = new Socket(server, port);
		        	// TCPTail is given the log file as input and the socket as output; it is
		        	// started only after both were opened without an IOException.
		        	tcptail = new TCPTail(tcpinput, console.getOutputStream());
		    	}
		    	catch(IOException e)
		    	{
		    		log.dbg("JediObjectManipulator.enableConsole(): "+"IOException: "+e.getMessage());
		        	return false;
		    	}
		    	// start thread
		    	setTcpTail(tcptail);
		    	getTcpTail().start();
		    	// set status
		    	setConsoleEnabled(true);
		    	return true;
		}
		else return false;
	}
  
	/**
	 * Only type 1 is handled; any other type, or any exception while building the key pair,
	 * returns null.
	 */
	public Object executeCertificateManagementCommand(CertificateManagementCommand command)
	{
		if (command == null) return null;
		switch (command.getType())
		{
		case 1:
		    {
		    	try
		    	{
					// Argument layout for type 1: [0] a String, [1] six X.500 name parts in order,
					// [2] and [4] int arrays whose first element is passed on, and [3] a char
					// array passed both to genKeyPair and to printKeyStore.
					String[] x500name = (String[])command.getArgs()[1];
					
					JKSCertificateManager jkscm = new JKSCertificateManager();
					
					jkscm.genKeyPair((String)command.getArgs()[0], 
												JKSCertificateManager.getX500Name(
													x500name[0],
													x500name[1],
													x500name[2],
													x500name[3],
													x500name[4],
													x500name[5]),
												"DSA",
												((int[])command.getArgs()[2])[0],
												null,
												(char[])command.getArgs()[3],
												((int[])command.getArgs()[4])[0]);
				
					// The keystore listing is printed into memory, and its bytes are the reply to
					// the client.
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					PrintStream ps = new PrintStream(bos);					
					JKSCertificateManager.printKeyStore(jkscm.getKeyStore(), (char[])command.getArgs()[3],ps);
					ps.flush();
					
					return bos.toByteArray();
		    	}
		    	catch (Exception e)
		    	{
		    		log.err("JediObjectManipulator.executeCertificateManagementCommand(): "+"UNEXPECTED Exception: ",e);
		    		return null;
		    	}		    	
		    }
		}
		 
		return null;
	}
  
	/**
	 * Needs a logged-in user and permission 16 on the partition; the text plus a newline is
	 * written to the Domino process's output stream and flushed at once.
	 */
	public Object executeConsoleCommand(final ConsoleCommand command)
	{                
		if (user == null) return null;
		if (command == null) return null;
		
		// fetch domino config
		try
		{
			if (!hasPermission(user, 16, command.getUid())) return null;
			// An unknown uid yields a null controller, and the NullPointerException it causes is
			// caught below and turned into a null reply.
			final DominoController controller = (DominoController)getDominoManager().getDominos().get(command.getUid());
			controller.getDominoConfig().getProcessOutputStream().write((command.getCommand()+'\n').getBytes());
			controller.getDominoConfig().getProcessOutputStream().flush();
		}
		catch (IOException e)
		{
		    return null;
		}
		catch (NullPointerException e)
		{
		    return null;
		}
		// Success reply for a console command: type code 10 with value 1.
		return new CommandResult((byte) 10, 1);
	}
  
	/**
	 * FileNotFoundException becomes FileBlock(1) and any other IOException becomes FileBlock(2),
	 * so the client can tell a missing file from a failed read or write.
	 */
	public Object executeFileTransferCommand(final FileTransferCommand command)
	{
		FileBlock block = null;
		try
		{
			switch (command.getType())
			    {
			       // Upload, needing permission 256 on the "admin" ACL: each call appends one
			       // client block to a file in upload.tempdir.
			       case 1:
					{             // Field discrepancy: Destination contains the upload filename on the client node.
					    block = command.getBlock();
					    if (!hasPermission(user, 256, "admin")) return null;
					    if (uploadf == null)
					    {
					    	// getName keeps only the last element of the client's path, so the
					    	// file always lands directly in the temp directory.
					    	uploadf = new File(Props.getString("upload.tempdir") + File.separator + block.getDestination().getName());
					    }
					    if (upload == null)
					    {
					    	upload = new FileOutputStream(uploadf);
					        fseqn = 0;
					    }
					    // A block size of -1 marks the end of the upload; the stream is closed but
					    // uploadf stays set, which lets global command 105 find the uploaded file
					    // until type 3 clears it.
					    if (block.getBlocksize() == -1)
					    {
					        upload.close();
					        upload = null;
					        return new FileBlock(0);
					    }
					    upload.write(block.getBlock(), 0, block.getBlocksize());
					    return new FileBlock(0);
					}
			           
			        // Download, needing permission 1 on the "admin" ACL: each call returns the
			        // next block of the source file with an increasing sequence number.
			        case 2:
					{    
					    block = command.getBlock();
					    if (!hasPermission(user, 1, "admin")) return null;
					    if (downloadf == null)
					    {
					    	downloadf = new File(block.getSource().getPath());
					    }
					    if (download == null)
					    {
					        download = new FileInputStream(downloadf);
					        fseqn = 0;
					    }
					    // Files shorter than a block get a buffer one byte larger than the file,
					    // so the first read returns the whole file and the next returns -1. A
					    // 1000-byte file reads 1000, then -1; a 200000-byte file reads 65536 three
					    // times, then 3392, then -1.
					    final int blocksize = (FILE_BLOCK_SIZE < downloadf.length()) ? FILE_BLOCK_SIZE : (int) downloadf.length() + 1;
					    final byte[] bytes = new byte[blocksize];
					    final int read = download.read(bytes);
					    return new FileBlock(downloadf, block.getDestination(), block.getFilemask(), block.getFileowner(), block.getFilegroup(), bytes, read, fseqn++, 0);
					}
			           
			        // Clears the download references so the next type 2 request opens a fresh file
			        // from the start.
			        case 4:
			        {
			            downloadf = null;
			            download = null;
			            return null;
			        }
			        // Clears the upload references so the next type 1 request names and opens a
			        // new file.
			        case 3:
			        {
					    uploadf = null;
			            upload = null;
			            return null;
			        }
			        default:
			        	return null;
			    }
		}
		catch (FileNotFoundException e)
		{
		    return new FileBlock(1);
		}
		catch (java.io.IOException e)
		{
		    return new FileBlock(2);
		}						
	}
  
	/**
	 * Each command type is a separate case; success replies are a CommandResult carrying the
	 * command's type code and 1, while refusals and failures return null.
	 */
	public Object executeGlobalCommand(final GlobalCommand command)
	{		
		if (command == null) return null;
		switch (command.getType())
		{
	       	    // Type 2: admins get the whole light config. Other users get it with every
	       	    // partition removed on which they hold none of permissions 1024, 2, 4 or 16.
	       	    case 2:
		    	{
		            if (hasPermission(user, 1,"admin"))
		    			return getDominoManager().getLightConfig();
		            else
		            {
		    			final Hashtable dominos = getDominoManager().getLightConfig();
		    			final Enumeration keys = dominos.keys();
		    			while (keys.hasMoreElements())
		    			{
		    			    final Object key = keys.nextElement();                        
		    			    final PartitionConfig dc = (PartitionConfig)dominos.get(key);
		    			    
		    			    if (!hasPermission(user, 1024, dc.getId()) &&
		    			    	!hasPermission(user, 2, dc.getId()) &&
		    			    	!hasPermission(user, 4, dc.getId()) &&
		    			    	!hasPermission(user, 16, dc.getId())
		    			    	)
		    			        dominos.remove(key);
		    			}
		    			return dominos;
		            }
		    	}
	           
			    // Type 0 login: needs exactly username and password; the reply carries the access
			    // level chosen from permission 1 on the "admin" ACL.
			    case 0:
			    {
					if ((command.getArgs() == null) || (command.getArgs().length != 2)) return null;
					user =  login(command.getArgs()[0], command.getArgs()[1], Props.getString("cfg.passwd"));
					if (user != null)
					{
						setAccessLevel(hasPermission(user, 1, "admin") ? ADMIN_LEVEL : CONTROL_LEVEL);
			    	    return new CommandResult((byte) 0, getAccessLevel());
					}
					else return null;
			    }
			           
			    case 1:
			    {
					// Logout answers value 0 when nobody was logged in and 1 after clearing the
					// user and dropping to PUBLIC_LEVEL.
					if (user == null) return new CommandResult((byte) 1, 0);
					log.msg("JediObjectManipulator.executeGlobalCommand(): "+"User "+user+" logged out.");
					user = null;
					setAccessLevel(PUBLIC_LEVEL);
					return new CommandResult((byte) 1, 1);
			    }
			           
			    // Starting a partition needs permission 1024 or 2 on its ACL; stop (5) and kill
			    // (6) follow the same pattern with bits 4 and 8, while restart (7) accepts only
			    // 1024.
			    case 4:
			    {            
					if ((command.getArgs() == null) || (command.getArgs().length != 1)) return null;
					if (!hasPermission(user, 1024, command.getArgs()[0]) && !hasPermission(user, 2, command.getArgs()[0]))
					{
					    log.warn("JediObjectManipulator.executeGlobalCommand(): "+"SECURITY WARNING: "+"User "+user+" attempted to start domino server "+command.getArgs()[0]);
				    	return null;
					}
					if (getDominoManager().startDomino(command.getArgs()[0])) 
					{
					    log.msg("JediObjectManipulator.executeGlobalCommand(): "+"start "+command.getArgs()[0]+" request from user "+user );
				    	return new CommandResult((byte) 4, 1);    
					}
					else 
					{
				    	return null;
					}
			    }
		
			    case 5:
				{
					if ((command.getArgs() == null) || (command.getArgs().length != 1)) return null;
					if (!hasPermission(user, 1024, command.getArgs()[0]) && !hasPermission(user, 4, command.getArgs()[0]))
					{
					    log.warn("JediObjectManipulator.executeGlobalCommand(): "+"SECURITY WARNING: "+"User "+user+" attempted to stop domino server "+command.getArgs()[0]);
					    return null;
					}
					if (getDominoManager().stopDomino(command.getArgs()[0]))
					{
					    log.msg("JediObjectManipulator.executeGlobalCommand(): "+"stop "+command.getArgs()[0]+" request from user "+user);
					    return new CommandResult((byte) 5, 1);
					}
					else
					{
					    return null;
					}
				}
				            
			    case 6:
				{
					if ((command.getArgs() == null) || (command.getArgs().length != 1)) return null;
					if (!hasPermission(user, 1024, command.getArgs()[0]) && !hasPermission(user, 8, command.getArgs()[0]))
					{
					    log.warn("JediObjectManipulator.executeGlobalCommand(): "+"SECURITY WARNING: "+"User "+user+" attempted to kill domino server "+command.getArgs()[0]);
					    return null;
					}
					if (getDominoManager().killDomino(command.getArgs()[0]))
					{
					    log.msg("JediObjectManipulator.executeGlobalCommand(): "+"kill "+command.getArgs()[0]+" request from user "+user);
					    return new CommandResult((byte) 6, 1);
					}
					else
					{
					    return null;
					}
				}
	            
	            case 7:
	            {
					if ((command.getArgs() == null) || (command.getArgs().length != 1)) return null;
					if (!hasPermission(user, 1024, command.getArgs()[0]))
					{
					    log.warn("JediObjectManipulator.executeGlobalCommand(): "+"SECURITY WARNING: "+"User "+user+" attempted to restart domino server "+command.getArgs()[0]);
					    return null;
					}
					if (getDominoManager().restartDomino(command.getArgs()[0]))
					{
					    log.msg("JediObjectManipulator.executeGlobalCommand(): "+"restart "+command.getArgs()[0]+" request from user "+user);
					    return new CommandResult((byte) 7, 1);
					}
					else
					{
					    return null;
					}
	            }
	                       
			    // Type 8 expects partition id, host and port; a port that is not a number returns
			    // null instead of throwing.
			    case 8:
			    {
					if ((command.getArgs() == null) || (command.getArgs().length != 3)) return null;
					try
					{
					    if (enableConsole(command.getArgs()[0], command.getArgs()[1], Integer.parseInt (command.getArgs()[2])))
					    {
					        log.msg("JediObjectManipulator.executeGlobalCommand(): "+"enable console "+command.getArgs()[0]+" request from user "+user);
					        return new CommandResult((byte) 8, 1);
					    }
					    else
					    {
					        return null;
					    }
					}
					catch (NumberFormatException e)
					{
						return null;
					}
			    }
			           
			    case 9:
			    {
					// disableConsole always returns true, so this branch always answers success.
					if (disableConsole())
					{
						log.msg("JediObjectManipulator.executeGlobalCommand(): "+"disable console request from user "+user);
						return new CommandResult((byte) 9, 1);
					}
					else
					{
					    return null;
					}
			    }
			        
			    // Start, stop and kill of all partitions (101 to 103) each need permission 1 on
			    // the "admin" ACL.
			    case 101:
			    {
					if (!hasPermission(user, 1, "admin"))
					{
				    	log.warn("JediObjectManipulator.executeGlobalCommand(): "+"SECURITY WARNING: "+"User "+user+" attempted to start all dominos!");
				    	return null;
					}                
					if (getDominoManager().startAll())
					{
					    log.msg("JediObjectManipulator.executeGlobalCommand(): "+"start all request from user "+user);
					    return new CommandResult((byte) 101, 1);
					}
					else
					{
					    return null;
					}
			    }                   
			           
			    case 102:
			    {
					if (!hasPermission(user, 1, "admin"))
					{
				    	log.warn("JediObjectManipulator.executeGlobalCommand(): "+"SECURITY WARNING: "+"User "+user+" attempted to stop all dominos!");
				    	return null;
					}                
					if (getDominoManager().stopAll())
					{
					    log.msg("JediObjectManipulator.executeGlobalCommand(): "+"stop all request from user "+user);
					    return new CommandResult((byte) 102, 1);
					}
					else
					{
					    return null;
					}
			    }
			           
			    case 103:
				{
					if (!hasPermission(user, 1, "admin"))
					{
					    log.warn("JediObjectManipulator.executeGlobalCommand(): "+"SECURITY WARNING: "+"User "+user+" attempted to kill all dominos!");
					    return null;
					}                
					if (getDominoManager().killAll())
					{
					    log.msg("JediObjectManipulator.executeGlobalCommand(): "+"kill all request from user "+user);
					    return new CommandResult((byte) 103, 1);
					}
					else
					{
					    return null;
					}
				}
			           
			    case 104:
			    {
					// Reloading config needs permission 128 on the "admin" ACL.
					if (!hasPermission(user, 128, "admin"))
					{
					    log.warn("JediObjectManipulator.executeGlobalCommand(): "+"SECURITY WARNING: "+"User "+user+" attempted to reload config!");
					    return null;
					}                
					if (getDominoManager().reloadConfig())
					{
					    log.msg("JediObjectManipulator.executeGlobalCommand(): "+"config reload request from user "+user);
					    return new CommandResult((byte) 104, 1);
					}
					else
					{
					    return null;
					}
			    }
			       
			    case 105:
			    {
					// The code update needs permission 256 and works only after an upload left
					// uploadf set: the uploaded jar is launched with its own path as argument,
					// then this JVM exits with status 0. Without such an upload nothing is
					// launched and the success result is still returned.
					if (!hasPermission(user, 256, "admin"))
					{
					    log.warn("JediObjectManipulator.executeGlobalCommand(): "+"SECURITY WARNING: "+"User "+user+" attempted to update jedi code!");
					    return null;
					}
					try
					{
					    if (uploadf != null)
					    {
							final String[] cmd = {Props.getString("java"), "-jar", uploadf.getPath(), uploadf.getPath() };
					        Runtime.getRuntime().exec(cmd);
					        log.msg("JediObjectManipulator.executeGlobalCommand(): "+"Terminating JVM. Code update started.");
					        System.exit(0); 
					    }
					}
					catch (final IOException e)
					{
					    log.err("JediObjectManipulator.executeGlobalCommand(): "+"IOException: code update failed: ", e);
					}
					log.msg("JediObjectManipulator.executeGlobalCommand(): "+"code update request from user "+user);
					return new CommandResult((byte) 105, 1);
			    }
			    
			    case 100:
			    {
			    	if (!hasPermission(user, 512, "admin"))
			    	{
			    		log.warn("JediObjectManipulator.executeGlobalCommand(): "+"SECURITY WARNING: "+"User "+user+" attempted to shutdown jedi!");
			    		return null;
			    	}
			    	// Shutting down needs permission 512; the manager is told to shut down before
			    	// the reply is built.
			    	getDominoManager().shutdown(0);
			    	log.msg("JediObjectManipulator.executeGlobalCommand(): "+"jedi shutdown request from user "+user);
			    	return new CommandResult((byte) 100, 1);
			    }
			    
			    case 111:
			    {
			    	if (!hasPermission(user, 512, "admin"))
			    	{
			    		log.warn("JediObjectManipulator.executeGlobalCommand(): "+"SECURITY WARNING: "+"User "+user+" attempted to restart jedi!");
			    		return null;
			    	}
			    	log.msg("JediObjectManipulator.executeGlobalCommand(): "+"restart request from user "+user);
			    	// Restart ends the JVM with exit status 99, distinct from the 0 used by the
			    	// code update.
			    	System.exit(99);
			    } 
			    
			    case 106:
			    {
			    	if (!hasPermission(user, 1, "admin"))
			    	{
			    		log.warn("JediObjectManipulator.executeGlobalCommand(): "+"SECURITY WARNING: "+"User "+user+" attempted to remove jedi reports!");
			    		return null;
			    	}
			    	// Removing report files, showing disk space (107), running reports (108) and
			    	// the email test (109) all need permission 1 on the "admin" ACL.
			    	if (getDominoManager().removeReportFiles())
			    	{
			    		log.msg("JediObjectManipulator.executeGlobalCommand(): "+"remove reports request from user "+user);
			    		return new CommandResult((byte) 106, 1);
			    	}
			    	else
			    	{
			    		return null;
			    	}
			    }
			    
			    case 107:
			    {
			    	if (!hasPermission(user, 1, "admin"))
			    	{
			    		log.warn("JediObjectManipulator.executeGlobalCommand(): "+"SECURITY WARNING: "+"User "+user+" attempted to view disk space info!");
			    		return null;
			    	}
			    	return getDominoManager().diskSpace();
			    }
			    
			    case 11:
			    {
			    	// Listing processes needs permission 1024 on the partition's ACL, or
			    	// permission 1 on the "admin" ACL.
			    	if (!hasPermission(user, 1024, command.getArgs()[0]))
			    	{
			    		log.warn("JediObjectManipulator.executeGlobalCommand(): "+"SECURITY WARNING: "+"User "+user+" attempted to list processes for domino server "+command.getArgs()[0]);
			    		return null;
			    	}
			    	if ((command.getArgs() == null) || (command.getArgs().length != 1)) return null;
			    	return getDominoManager().listProcesses(command.getArgs()[0]);
			    }
			    
			    case 108:
			    {
			    	if (!hasPermission(user, 1, "admin"))
			    	{
			    		log.warn("JediObjectManipulator.executeGlobalCommand(): "+"SECURITY WARNING: "+"User "+user+" attempted to run jedi reports!");
			    		return null;
			    	}
			    	getDominoManager().runAllReports();
			    	log.msg("JediObjectManipulator.executeGlobalCommand(): "+"run reports request from user "+user);
			    	return new CommandResult((byte) 108, 1);
			    }
			    
			    case 109:
			    {
			    	if (!hasPermission(user, 1, "admin"))
			    	{
			    		log.warn("JediObjectManipulator.executeGlobalCommand(): "+"SECURITY WARNING: "+"User "+user+" attempted to test email notification system!");
			    		return null;
			    	}
			    	// The test message's subject carries the host UNID and the ssh.hostname
			    	// property so the receiver can tell which host sent it.
			    	if (getDominoManager().sendEmailNotification("Notification test message body",
			    		"Jedi Email Notification Test [UNID=" + Props.getString("unid.host") + ", HOSTNAME=" + Props.getString("ssh.hostname") + "]"))
			    	{
			    		return new CommandResult((byte) 109, 1);
			    	}
			    	else
			    	{
			    		return null;
			    	}
			    }
			    
			    case 110:
			    {
			    	// The request is logged before the permission check, so refused attempts
			    	// appear twice in the log.
			    	log.msg("JediObjectManipulator.executeGlobalCommand(): "+"full config reload request from user "+user);
			    	if (!hasPermission(user, 128, "admin"))
			    	{
			    		log.warn("JediObjectManipulator.executeGlobalCommand(): "+"SECURITY WARNING: "+"User "+user+" attempted to reload full config!");
			    		return null;
			    	}
			    	try
			    	{
			    		// A false result means no config file had changed, and the reply is null.
			    		if (getDominoManager().reloadFullConfig())
			    		{
			    			return new CommandResult((byte) 110, 1);
			    		}
			    		else
			    		{
			    			log.msg("JediObjectManipulator.executeGlobalCommand(): "+"NO config files changed.");
			    			return null;
			    		}
			    	}
			    	catch (final IOException e)
			    	{
			    		log.err("JediObjectManipulator.executeGlobalCommand(): "+"full config reload failed: IOException:", e);
			    		return null;
			    	}
			    }
			    
			    default: return null;
	     }
	}
	
	/**
	 * Both handled types need permission 16 on the partition's ACL; args[0] is always the
	 * partition id.
	 */
	public Object executeLogBrowsingCommand(LogBrowsingCommand command)
	{
		if (command == null) return null;
		switch (command.getType())
		{
			case 51:   
			{
				final Object[] args = command.getArgs();
				final String id = (String) args[0];
				final DominoConfig dc = getDominoManager().getConfig(id);
				if (!hasPermission(user, 16, id))
					return null;
				// Type 51 answers with the files found under the partition's noteslog directory
				// that pass ConsoleLogFileFilter, in hash table order.
				final Hashtable ht = ConsoleLogFileManager.getLogFilesList(dc.getOsRootPath() + dc.getNotesdataPath() + "noteslog", new ConsoleLogFileFilter());
			
				return ht.values().toArray(new File[ht.size()]);
			}                
			case 52:   
			{   
				final Object[] args = command.getArgs();
				final String id = (String) args[0];
				final DominoConfig dc = getDominoManager().getConfig(id);
				if (!hasPermission(user, 16, id))
					return null;
	           
				try
				{
				   // A null file argument means the current date log; args[2] is the tail length
				   // in bytes.
				   if (args[1] == null)
				   {
				       // this is date log file
				       final File logf = new File(dc.getOsRootPath() + dc.getNotesdataPath() + dc.getDateLogfile());
				       final FileInputStream log1 = new FileInputStream(logf);
				       final int blocksize = ((Long)args[2]).intValue();
				       // Only the last blocksize bytes are read: a 10000-byte log with a 4096
				       // block skips 5904 bytes. A 1000-byte log is not skipped and fills 1000
				       // bytes of the 4096-byte buffer, leaving the rest zero.
				       if ((logf.length() - blocksize) > 0)
				       log1.skip(logf.length() - blocksize);
				       final byte[] read = new byte[blocksize];
				       log1.read(read, 0, blocksize);
				       log1.close();
				       return read;
				   }
				   else
				   {
				       // this is console log file
				       final String logdir = new File(dc.getOsRootPath() + dc.getNotesdataPath() + "noteslog").getCanonicalPath() + File.separator;
				       if (!((File)args[1]).getCanonicalPath().startsWith(logdir))
				       return null;
				       // Reads the requested file, passing args[3] then args[2] as longs to
				       // ConsoleLogFileManager.readBlock.
				       return ConsoleLogFileManager.readBlock((File)args[1], ((Long)args[3]).longValue(), ((Long)args[2]).longValue());
				   }
				}
				catch (final IOException e)
				{
				   log.err("JediObjectManipulator.executeLogBrowsingCommand(): "+"IOException: ", e);
				   return null;
				}
			}
			       
			default: return null;
		}
	}
	
	/**
	 * Runs when the object is garbage collected: it stops any console and closes any upload or
	 * download stream still referenced, ignoring errors during close.
	 */
	public void finalize()
	{
		disableConsole();                       
	    if (upload != null)
	    	try{upload.close();}catch(Throwable alwaysIgnore){}
	    if (download != null)
	        try{download.close();}catch(Throwable alwaysIgnore){}
	}
	
	public int getAccessLevel()
	{
		return accessLevel;
	}
	
	/**
	 * Entry point for every request: anything that is not a JediObjectCarrier is answered with
	 * null, and any exception from a handler is logged and turned into null.
	 */
	public Object getData(final Object odata)
	{
		try
		{
			if (odata == null)
				return null;
			if (!(odata instanceof JediObjectCarrier))
				return null;
			JediObjectCarrier data = (JediObjectCarrier)odata;
			switch (data.getType())
		    {           
		    	// Each type code accepts one content class; any other content gives null, except
		    	// where the cases fall through.
		    	case 0:
		        	if (data.getContent() instanceof GlobalCommand)
		        	{
		        		Object o = executeGlobalCommand((GlobalCommand)data.getContent());
		            	return o;
		        	}
		        	else
		        	return null;

			    case 1:
		        	if (data.getContent() instanceof ConsoleCommand)
		        		return executeConsoleCommand((ConsoleCommand)data.getContent());
		        	else
		        	return null;
		               
			    // When the content class does not match, type 51 goes on to try the file transfer
			    // and certificate checks, and type 61 tries the certificate check.
			    case 51:
		        	if (data.getContent() instanceof LogBrowsingCommand)
		        		return executeLogBrowsingCommand((LogBrowsingCommand)data.getContent());
		        	// falls through
		       
			    case 61:
		        	if (data.getContent() instanceof FileTransferCommand)                    
		        		return executeFileTransferCommand((FileTransferCommand)data.getContent());
		        	// falls through
		           
			    case 71:
			        if (data.getContent() instanceof CertificateManagementCommand)                    
		        		return executeCertificateManagementCommand((CertificateManagementCommand)data.getContent());
		        	else
		        	return null;
		               
			    case 31:
		        	if (data.getContent() instanceof DominoEasySetup)
		        		return doDominoEasySetup((DominoEasySetup)data.getContent());
		        	else
		        	return null;
		
			    case 32:
		        	if (data.getContent() instanceof DominoAdvancedSetup)
		        		return doDominoAdvancedSetup((DominoAdvancedSetup)data.getContent());
		        	else
		        	return null;
		           
			    // Types 62, 63, 21, 22 and 42 answer without any login or permission check.
			    case 62:
		        	return new GregorianCalendar();
		
			    case 63:
		        	return getDominoManager().getServerStartupTime();       
		               
			    case 21:
		        	// Version string built as major.minor from two properties.
		        	return Props.getString("app.version.major")+ "."+ Props.getString("app.version.minor");
		               
			    case 22:
		        	return getDominoManager().getHostUnidConfig();
		       
			    case 41:
		        	if (data.getContent() instanceof Hashtable)                    
		        	{
		            	// The client sends the reports to delete as a Hashtable; "OK" is returned
		            	// once removeReports returns.
		            	getDominoManager().removeReports((Hashtable)data.getContent());                    
		            	return "OK";
		        	}
		        	else
		        	return null;
		            
			    case 42:
		        	return getDominoManager().getReports();
		        
			    default:    return null;
			}                        
		}
		catch (Exception e)
		{
			log.err("JediObjectManipulator.getData(): "+"UNEXPECTED: Exception: ",e);
			e.printStackTrace();
			return null;
		}
	}

	public DominoManager getDominoManager()
	{
		return dominoManager;
	}

	public TCPTail getTcpTail()
	{
		return tcpTail;
	}
	
	public void handleJOESEvent(final JOESEvent event){}
   
	/**
	 * Passes when the user holds the requested bit or bit 1 on the "admin" ACL; otherwise it
	 * checks the ACL named aclid the same way. A null aclid, or an ACL that does not exist, ends
	 * in false. Example: a user with bit 1 on "admin" passes every check; a user with only bit 16
	 * on partition P passes console commands for P and nothing else.
	 */
	public boolean hasPermission(String username, int permission, String aclid)
	{
		Acl acl = null;
		
		// Check if user is admin
		acl = (Acl)dominoManager.getAcls().get("admin");
		if(acl != null)
		{
			if(acl.checkPermission(new User(username), new Permission(permission)))
			{
				return true;
			}
			if(acl.checkPermission(new User(username), new Permission(1)))
			{
				return true;
			}
		}
		
		if(aclid == null)
		{
			return false;
		}
		
		acl = (Acl)dominoManager.getAcls().get(aclid);
		if(acl == null)
		{
			return false;
		}
		else
		{
			if(acl.checkPermission(new User(username), new Permission(permission)))
			{
				return true;
			}
			if(acl.checkPermission(new User(username), new Permission(1)))
			{
				return true;
			}
			return false;
		}
	}
   
	/**
	 * Must be called before any command is handled, since hasPermission and most handlers use the
	 * stored DominoManager.
	 */
	public boolean initialize(final Object dominoManager)
	{
		setDominoManager((DominoManager) dominoManager);
		return true;
	}
	
	public boolean isConsoleEnabled()
	{
		return consoleEnabled;
	}
	
	public boolean isConsoleMode()
	{
		return consoleMode;
	}
   
   	/**
   	 * Returns the current user unchanged when someone is already logged in, without checking the
   	 * new credentials.
   	 */
   	public String login(final String username, final String pass, final String passwd_file)
	{
		// if logged in
		if (user != null) return user;
		// check that everything is set
	   	if (username != null && pass != null)
		{
	        // Credentials are checked through the users config held by the DominoManager.
	        if (dominoManager.getUsersConfig().auth(username, pass))
				user = username;
	        else
	        	user = null;
		
			if (user == null)
			{
				log.msg("User " + username + " failed to log in.");
				return null;
			}
			else
			{
				log.msg("User " + username + " logged in.");
				return user;
			}
		}
		else
		{
			log.msg("User "+username+" failed to log in.");
			return null;
		}
	}
	
	public void setAccessLevel(final int newAccessLevel)
	{
		accessLevel = newAccessLevel;
	}
	
	public void setConsoleEnabled(final boolean newConsoleEnabled)
	{
		consoleEnabled = newConsoleEnabled;
	}
	
	public void setConsoleMode(boolean newConsoleMode)
	{
		consoleMode = newConsoleMode;
	}
	
	public void setData(final Object data){}
	
	public void setDominoManager(final DominoManager newDominoManager)
	{
		dominoManager = newDominoManager;
	}
	
	public void setTcpTail(final TCPTail newTcpTail)
	{
		tcpTail = newTcpTail;
	}
}
