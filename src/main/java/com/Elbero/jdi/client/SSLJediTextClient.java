/*
 * Command-line client that reaches the server over sockets from the globally registered
 * SocketFactory, which main replaces with an SSL factory before connecting. main connects, logs
 * in, runs one start, stop or kill command for all servers or for a single id, then disconnects
 * and exits. connect replaces any open socket and succeeds only when the server's first reply code
 * starts with 250.
 */
package com.Elbero.jdi.client;

import com.Elbero.jdi.security.JediSSLSocketFactory;
import com.Elbero.joes2.SocketFactory;

import java.io.IOException;
import java.net.SocketException;

public class SSLJediTextClient extends JediTextClient
{

	public SSLJediTextClient() { super(); }

	public SSLJediTextClient(ConnectionInfo server) { super(server); }


    /**
     * An existing socket is disconnected first, so a reconnect replaces it; socket and I/O
     * failures print a stack trace and return false.
     */
    public synchronized boolean connect(String host, int port)
    {
    	if (getSocket() != null)
			disconnect();
		try
		{
        	setSocket (SocketFactory.getSocketFactory().createSocket(host, port));
			// Reads the server's reply after connecting; only a code beginning with 250 counts as
			// success.
			if (!getCommandResultCode().startsWith("250"))
					return false;
			else 	return true;
		}
		catch (SocketException e)
		{ 	
			e.printStackTrace(); 
			return false; 
		}
        catch (IOException e) 
        { 
        	e.printStackTrace(); 
        	return false; 
        }
    }  
    
    /**
     * Arguments are host, port, user, password, keystore, truststore, SSL password, command and,
     * for single-server commands, an id. Every handled command ends with System.exit(0), whether
     * it succeeded or failed.
     */
    public static void main(String[] args)
	{
		if (args.length < 8)
		{
			System.out.println("Usage: SSLJediTextClient host port user jedipassword keystore truststore sslpassword " +
				"start id | stop id | kill id | startall | stopall | killall");
			System.exit(0);
		}

		try
		{
		    // specify trust store
		    System.setProperty("javax.net.ssl.trustStore", args[5]);
		    
		    // register socket factory.
		    SocketFactory.setSocketFactory(new JediSSLSocketFactory(args[4], args[6]));
		    

			// The trust store property and socket factory are set before this client exists, so
			// its connection is opened through them.
			SSLJediTextClient jtc = new SSLJediTextClient(new ConnectionInfo(args[0], Integer.parseInt(args[1]), args[2],
												args[3]));
			if (!jtc.connect())
			{
				System.out.println("Failed to connect to the specified jedi server.");
				jtc.disconnect();
				System.exit(0);
			}
			if (!jtc.login())
			{
				System.out.println("Invalid password or user name.");
				jtc.disconnect();
				System.exit(0);
			}
			if (args[7].equalsIgnoreCase("startall"))
			{
				if (!jtc.startAll())
				{
					System.out.println("Failed to start domino servers.");
					jtc.disconnect();
					System.exit(0);
				}
				else
				{
					System.out.println("Domino servers started.");
					jtc.disconnect();
					System.exit(0);
				}
			}
			if (args[7].equalsIgnoreCase("stopall"))
			{
				if (!jtc.stopAll())
				{
					System.out.println("Failed to stop domino servers.");
					jtc.disconnect();
					System.exit(0);
				}
				else
				{
					System.out.println("Domino servers stopped.");
					jtc.disconnect();
					System.exit(0);
				}
			}
			if (args[7].equalsIgnoreCase("killall"))
			{
				if (!jtc.killAll())
				{
					System.out.println("Failed to kill domino servers.");
					jtc.disconnect();
					System.exit(0);
				}
				else
				{
					System.out.println("Domino servers murdered.");
					jtc.disconnect();
					System.exit(0);
				}
			}
			// single-server commands need the server id as the ninth argument
			if (args.length >= 9)
			{
				if (args[7].equalsIgnoreCase("start"))
				{
					if (!jtc.startDomino( args[8] ))
					{
						System.out.println("Failed to start " + args[8] + " domino server.");
						jtc.disconnect();
						System.exit(0);
					}
					else
					{
						System.out.println("Domino server started.");
						jtc.disconnect();
						System.exit(0);
					}
				}
				if (args[7].equalsIgnoreCase("stop"))
				{
					if (!jtc.stopDomino( args[8] ))
					{
						System.out.println("Failed to stop " + args[8] + " domino server.");
						jtc.disconnect();
						System.exit(0);
					}
					else
					{
						System.out.println("Domino server stopped.");
						jtc.disconnect();
						System.exit(0);
					}
				}
				if (args[7].equalsIgnoreCase("kill"))
				{
					if (!jtc.killDomino( args[8] ))
					{
						System.out.println("Failed to kill " + args[8] + " domino server.");
						jtc.disconnect();
						System.exit(0);
					}
					else
					{
						System.out.println("Domino server killed.");
						jtc.disconnect();
						System.exit(0);
					}
				}
			}
			// Reached when no command branch ran, for example an unknown word or start without an
			// id; the usage text is printed after this.
			jtc.disconnect();
		}
		catch (NumberFormatException e)
		{
			// A non-numeric port ends here; any other exception is dropped without output, and
			// both paths fall through to the usage line.
			System.out.println("Invalid port number!");
		}
		catch (Exception e)
		{

		}
		System.out.println("Usage: SSLJediTextClient host port user password keystore truststore sslpassword start id | stop id | kill id | startall | stopall | killall");
	}
    
}
