/*
 * Runs one client session of a line-based command server over a socket, in its own daemon thread.
 * The thread prints a welcome line, then loops: it writes a prompt, reads a command line with
 * readCommand, and dispatches on it. GETOBJECT and SETOBJECT read a length-prefixed binary block
 * with readData and pass it to a per-connection DataManipulator, which is set up with the server's
 * shared data in run and finalized when the session ends. Failures are logged and reported to the
 * manipulator as JOESEvents with negative ids, and run always closes the socket and unregisters
 * the thread from the server.
 */
package com.Elbero.joes2;

import com.Elbero.util.UptimeFormatter;
import com.Elbero.util.log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class ObjectExchangeServerThread
		extends Thread
		implements JOESEventListener	{
	private Socket client;
	
	public final static String WELCOME_MSG = "Java Object Exchange Server v.3.3.5 by Alex R. Dorn (alex@objserver.example)";
	
	public final static String SHUTDOWN_MSG = "Server is going down. You can EXIT now or you'll be disconnected as soon as shutdown completes.";

	public final static String BADCMD_MSG = "!Unknown command. Try HELP first.";
	
	public final static String HELP_MSG = "JOES v1.0 Supported commands\n\r+ HELP            - Shows this message.\n\r+ GETOBJECT       - Transfers an object from server.\n\r+ SETOBJECT       - Sends an object to server.\n\r+ GETUPTIME       - Returns a long representing server uptime.\n\r+ UPTIME          - Shows server uptime.\n\r+ SHUTDOWN        - Remotely shutdowns the server.\n\r+ EXIT            - Closes connection to server.\n\r+\n\r+ Note:\n\r+ All the commands beggining with GET and SET are used to transfer\n\r+ binary data from/to server\n\r";
	
	public final static String RETURN="\n\r";

	public final static String OK="OK";
	
	public final static String COMMAND_PROMPT="> ";

	public final static String GET_CMD = "GETOBJECT";
	public final static String SET_CMD = "SETOBJECT";
	
	public final static String GETUPTIME_CMD = "GETUPTIME";
	public final static String UPTIME_CMD = "UPTIME";
	
	public final static String SHUTDOWN_CMD = "SHUTDOWN";
	public final static String HELP_CMD = "HELP";
	public final static String EXIT_CMD="EXIT";

	/**
	 * 1024 * 1024 = 1048576 bytes; readData rejects a declared length above this or below zero.
	 */
	public final static int MAX_OBJECT_SIZE = 1024 * 1024;	// max object size of 1M
	public final static String TOOBIG_MSG = "Maximum packet size is 2M!";
	
	private DataManipulator manipulator=null;
	 
	private String localhost = "unknown";

	private ObjectExchangeServer server=null;
	
	/**
	 * When true, readCommand writes each byte it reads back to the client.
	 */
	private boolean echo=false;

	/**
	 * Builds a fresh DataManipulator from what server.getManipulator() returns and looks up the
	 * host name used in the prompt. Each failure is logged and the constructor returns early,
	 * skipping the thread settings below. The thread is a daemon, and its priority is
	 * NORM_PRIORITY - 4 = 1.
	 */
	public ObjectExchangeServerThread(Socket s, ObjectExchangeServer server)	{
		this.client=s;
		this.server=server;

		try	{
			manipulator = new DataManipulator(server.getManipulator());
		} catch(InstantiationException e)	{
			log.err("Failed to instantiate ObjectManipulator!");
			return;
		} catch(IllegalAccessException e)	{
			log.err("Illegal Access Exception: failed to start ObjectManipulator.");
			return;
		} catch(ClassNotFoundException e)	{
			log.err("ObjectManipulator class: "+server.getManipulator()+" not found.");
			return;
		}
		
		try	{
			localhost = InetAddress.getLocalHost().getHostName();
		} catch(UnknownHostException e)	{
			log.err("Unable to get localhost's address");
			return;
		}

		setDaemon(true);
		setPriority(NORM_PRIORITY - 4);
		
		setName("JOES-takling with client");
	}

	/**
	 * Event id 0 closes the socket, so a read blocked in talkWithClient throws and the session
	 * ends through run. Other ids are ignored.
	 */
	public void handleJOESEvent(JOESEvent ev)	{
		switch(ev.getId())	{
			case 0:	{
				try	{
					client.close();
				} catch(IOException e)	{
				}
			}
			break;
			
			default:	{
			}
			break;
		}
	}
	
	/**
	 * Reads one byte at a time until a newline, keeping at most 256 bytes, and returns the text
	 * before the newline. A carriage return steps i back, so the next byte overwrites it: "AB\r\n"
	 * gives "AB". A backspace steps back two, and the i++ below brings that to one, so "AX\bB\n"
	 * gives "AB". Returns null for an empty line ending in a carriage return, or for a backspace
	 * at position 0 or 1.
	 */
	public synchronized String readCommand(InputStream is, OutputStream os) throws IOException	{
		byte[] buf=new byte[256];
		int i=0;
		buf[i]=(byte)0;
		
		do	{
			if(is.read(buf, i, 1) < 0)	{	// end of stream, client closed its side
				throw new EOFException();
			}
			
			if(echo)	{
				os.write((int)buf[i]);
				os.flush();
			}
			
			if(buf[i] == 8)	{	// backspace
				if(i <= 1)	{
					return null;
				} else	{
					i -= 2;
				}
			}
			
			if(buf[i] == 13)	{	// enter
				i--;
				
				// make sure we don't go negative
				if(i < 0)	{
					return null;
				}
			} // enter

			// Once 255 bytes are stored, the read ends without waiting for a newline.
			if(i >= 255)	{	// max buffer reached, probably an error
				break;
			} else	{
				if(buf[i++] == '\n')	{
					break;
				}
			}
		} while(true);
		
		return new String(buf, 0, i-1);
	}

	/**
	 * Expects a 4-byte big-endian length followed by that many bytes. It blocks until all of them
	 * arrive and replies OK. An out-of-range length gets TOOBIG_MSG and a null result.
	 */
	public synchronized byte[] readData(DataInputStream dis, OutputStream os) throws IOException	{
		int i=dis.readInt();
		
		if(i < 0 || i > MAX_OBJECT_SIZE)	{
			os.write((TOOBIG_MSG + RETURN).getBytes());
			os.flush();
			
			return null;
		}
		
		byte[] b=new byte[i];
		dis.readFully(b, 0, b.length);

		os.write((OK + RETURN).getBytes());
		os.flush();
		
		return b;
	}

	/**
	 * The manipulator is initialized here, on the session's own thread, before any command is
	 * read. Each exit path runs the cleanup below.
	 */
	public void run()	{
		manipulator.initialize(server.getSharedData());
		
		try	{
			talkWithClient(client.getInputStream(), client.getOutputStream());
		} catch(IOException e)	{
			log.err("ObjectExchangeServerThread.run(): UNEXPECTED IOException", e);
			
			// Id -1 marks an I/O failure, and -2 marks any other exception.
			manipulator.getManipulator().handleJOESEvent(new JOESEvent(this, -1));
		} catch(Exception e)	{	// in case any other exception sneaks through
			log.err("ObjectExchangeServerThread.run(): UNEXPECTED Exception", e);

			manipulator.getManipulator().handleJOESEvent(new JOESEvent(this, -2));
		}
		
		try	{
			client.close();
		} catch(IOException e)	{
		}
			
		manipulator.finalize();
		server.removeEventListener(this);
	}

	/**
	 * Sends the reply framed the way readData reads requests: a 4-byte length, the bytes, then an
	 * OK line.
	 */
	public synchronized boolean sendData(byte[] d, DataOutputStream dos) throws IOException	{
		dos.writeInt(d.length);
		dos.write(d);

		dos.write((OK+RETURN).getBytes());
		dos.flush();

		return true;
	}

	public void setEcho(boolean ec)	{
		this.echo=ec;
	}

	/**
	 * The loop ends only when the command line equals EXIT, ignoring case. Every other command is
	 * trimmed and compared without case.
	 */
	public int talkWithClient(InputStream is, OutputStream os) throws IOException	{
		os.write((WELCOME_MSG + RETURN).getBytes());
		os.flush();
		
		String cmd=new String("");
		
		while(!cmd.equalsIgnoreCase(EXIT_CMD))	{	// we'll stay connected until the client says EXIT
			try	{
				os.write((localhost + COMMAND_PROMPT).getBytes());
				os.flush();
				
				cmd = readCommand(is, os);
				// A null from readCommand is treated as an empty line, which just re-prompts.
				if(cmd == null)	{
					cmd = new String("");
				}

				if(cmd.length() == 0)	{
					os.write("\r".getBytes());
					os.flush();
					continue;
				}
				
				os.flush();
				
				if(cmd.trim().equalsIgnoreCase(GET_CMD))	{
					byte[] d=readData(new DataInputStream(is), os);
									
					if(d != null)	{
						try	{
							sendData(manipulator.getData(d), new DataOutputStream(os));
						} catch(Exception e)	{
							log.err("ObjectExchangeServerThread.talkWithClient(): Invalid get request: ", e);
							// the client was told OK and waits for a length: a negative one says no data
							new DataOutputStream(os).writeInt(-1);
							os.flush();
							manipulator.getManipulator().handleJOESEvent(new JOESEvent(this, -4));
						}
					}
					
				} else if(cmd.trim().equalsIgnoreCase(SET_CMD))	{
					byte[] d=readData(new DataInputStream(is), os);
					
					if(d != null)	{
						try	{
							manipulator.setData(d);
						} catch(Exception e)	{
							log.err("ObjectExchangeServerThread.talkWithClient(): Invalid set request: ", e);

							manipulator.getManipulator().handleJOESEvent(new JOESEvent(this, -3));
						}
					} else	{
						log.err("ObjectExchangeServerThread.talkWithClient(): Null data");
					}
					
				} else if(cmd.trim().equalsIgnoreCase(HELP_CMD))	{
					os.write((HELP_MSG + RETURN).getBytes());
					os.flush();
					
				} else if(cmd.trim().equalsIgnoreCase(UPTIME_CMD))	{
					// getUptime is divided by 1000 to give the seconds that secondsToDays formats,
					// e.g. 90061000 becomes 90061.
					os.write((new String ("Uptime: " +
						UptimeFormatter.secondsToDays(
							(server.getUptime() / 1000)
						)
						+ "." + RETURN)).getBytes());
					os.flush();
					
				} else if(cmd.trim().equalsIgnoreCase(GETUPTIME_CMD))	{
					// Writes the uptime as a raw 8-byte long, with no OK line after it.
					DataOutputStream dos=new DataOutputStream(os);
					dos.writeLong(server.getUptime());
					dos.flush();
					
				} else if(cmd.trim().equalsIgnoreCase(SHUTDOWN_CMD) && server.isShutdownable())	{
					server.shutdown(0);
					os.write((SHUTDOWN_MSG + RETURN).getBytes());
					os.flush();
					
				} else if(!cmd.trim().equalsIgnoreCase(EXIT_CMD))	{
					os.write((BADCMD_MSG + ":" + cmd + RETURN).getBytes());
					os.flush();
				}
			} catch(SocketException e)	{
				// A socket error with this exact message is swallowed and the loop prompts again.
				// Any other socket error ends the session.
				if(!e.getMessage().equals("Interrupted system call"))	{	// an interrupted call is ignored, anything else is passed on
					throw e;
				}
			}
		} // end WHILE
		
		// we're done, close connection
		client.close();	// just in case
		
		return 0;
	}
}
