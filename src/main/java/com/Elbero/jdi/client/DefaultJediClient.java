/*
 * Client-side proxy that drives a remote management server over one ObjectExchangeClient
 * connection. Each request goes into a JediObjectCarrier tagged with a channel byte, and
 * readObject returns the server's reply. Most operations come in pairs: an underscore method does
 * a single exchange, and a public wrapper catches its IOException, runs disconnect(), connect()
 * and login() with the stored ConnectionInfo, and retries once. connect() must run before any
 * request. login() then fetches the server version, host UNIDs, clock and startup time into
 * fields. Connection flags, access level and the exchange client are guarded by the instance
 * monitor, and listeners get events 0, 1, 2 and 3 on connect, login, logout and disconnect.
 */
package com.Elbero.jdi.client;

import com.Elbero.joes2.ObjectExchangeClient;
import com.Elbero.util.UptimeFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * This object represents a connection to a Jedi server.
 */
public class DefaultJediClient implements JediClient {
	/** connection information; host, port, username and password (optionnal). */
	private ConnectionInfo connectionInfo=null;
	/** define if the connection has been established and is open. */
	private boolean connected=false;
	/** reference to the object exchange client. */
	private ObjectExchangeClient exchangeClient=null;
	/** define if the user has logged in. */
	private boolean loggedIn=false;
	/** defines the user access level. */
	private int accessLevel=3;
	/** listeners on this connection. */
	private Vector listeners=null;
	/** socket read timeout. */
	private int timeout=0;
	/** this remote server Jedi version. */
	private String serverVersion="unknown";
	/** define if SSL is used or not. */
	private boolean sslEnabled=true;
	/** this properties contains the different UNID names and their values. */
	private Properties HostUNID;
	/** this remote server startup time. */
	private long serverStartupTime;
	/** this remote server time. */
	private Calendar serverTime;
	/** offset between the client time and the server time. */
	private long timeOffset=0;


	/**
	 * constructor.
	 * Client default constructor.
	 */
	public DefaultJediClient() {
		// Passing null leaves no ConnectionInfo, so connect() and login() both return false until
		// setConnectionInfo supplies one, and SSL keeps its initial value of true.
		this(null);
	}


	/**
	 * constructor.
	 * Client alternate constructor.
	 * @param connectionInfo connection information
	 */
	public DefaultJediClient(ConnectionInfo connectionInfo) {
		setConnectionInfo(connectionInfo);
		// The SSL flag is copied from the ConnectionInfo only here; a later setConnectionInfo call
		// does not change it.
		if(connectionInfo != null)
			setSslEnabled(connectionInfo.isEncrypted());
		// The listener list is created on every path, so addEventListener and notifyAll can rely
		// on it being non-null.
		listeners=new Vector();
	}


	/**
	 * disable console replies.
	 */
	public synchronized boolean _disableConsole() throws IOException {
		// A command code with null arguments goes into a GlobalCommand; channel byte 0 is used for
		// every GlobalCommand request in this class.
		GlobalCommand stop = new GlobalCommand((byte) 0x09, null);
		try {
			// readObject sends the carrier and returns the server's reply in one step; before the
			// first connect() getExchangeClient() returns null. An IOException passes straight to
			// the caller, which is what lets the public wrapper reconnect and retry.
			CommandResult result = (CommandResult) getExchangeClient().readObject(new JediObjectCarrier(stop, (byte) 0));
			// Success only means a non-null CommandResult arrived; its getResult() value is not
			// examined here, unlike in logout().
			if(result != null)
				return true;
			return false;
		} catch (ClassNotFoundException e) {
			// A reply whose class cannot be loaded locally is reported as failure instead of being
			// thrown.
			return false;
		}
	}


	/**
	 * _diskSpace.
	 * @return a vector of disk usage for each drive.
	 */
	public synchronized Vector _diskSpace() throws IOException {
		GlobalCommand ds = new GlobalCommand((byte) 0x6B, null);
		try {
			// The reply is cast directly to Vector; a ClassCastException is not an IOException, so
			// it bypasses the reconnect in diskSpace().
			Vector result = (Vector) getExchangeClient().readObject(new JediObjectCarrier(ds, (byte) 0));
			// Both branches give the same outcome: a null reply is returned as null.
			if(result != null)
				return result;
			return null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}


	/**
	 * _doDominoAdvancedSetup
	 * @param domino_advanced information about domino setup 
	 * @return true upon success, false otherwise 
	 */
	public synchronized boolean _doDominoAdvancedSetup(DominoAdvancedSetup domino_advanced) throws IOException {
		try {
			// The DominoAdvancedSetup object itself is the payload on channel 32, with no
			// GlobalCommand around it; the String[] reply is reduced to a boolean.
			String[] result = (String[]) getExchangeClient().readObject(new JediObjectCarrier(domino_advanced, (byte) 32));
			if(result != null)
				return true;
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}


	/**
	 * _doDominoAdvancedSetup2
	 * @param domino_advanced advanced information about domino setup
	 * @return the result array returned by the server
	 */
	public String[] _doDominoAdvancedSetup2(DominoAdvancedSetup domino_advanced) throws IOException {
		try {
			// Same exchange as _doDominoAdvancedSetup, but the reply array is handed back; the
			// method takes no lock itself, and its only caller, doDominoAdvancedSetup2, is
			// synchronized.
			String[] result = (String[]) getExchangeClient().readObject(new JediObjectCarrier(domino_advanced, (byte) 32));
			// The log line reads indexes 0 to 4, so a non-null reply is required to hold at least
			// five entries.
			if(result != null)
				System.out.println("PM command:"+result[0]+" "+result[1]+" "+result[2]+" "+result[3]+" "+result[4]);
			else
				System.out.println("Null result!");
			// A null reply is returned as null after the "Null result!" line.
			return result;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}


	/**
	 * _doDominoEasySetup
	 * @param domino_easy information about domino setup 
	 * @return true upon success, false otherwise 
	 */
	public synchronized boolean _doDominoEasySetup(DominoEasySetup domino_easy) throws IOException {
		try {
			// The easy-setup payload travels on channel 31; any non-null String[] reply counts as
			// success.
			String[] result = (String[]) getExchangeClient().readObject(new JediObjectCarrier(domino_easy, (byte) 31));
			if(result != null)
				return true;
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}


	/**
	 * _doDominoEasySetup2
	 * @param domino_easy information about domino setup
	 * @return the result array returned by the server
	 */
	public String[] _doDominoEasySetup2(DominoEasySetup domino_easy) throws IOException {
		try {
			// Same exchange as _doDominoEasySetup, but the array is returned unchanged, including
			// null.
			String[] result = (String[]) getExchangeClient().readObject(new JediObjectCarrier(domino_easy, (byte) 31));
			return result;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}


	/**
	 * enable console replies to a SocketCommunicator instance.
	 * @param _id session id for the console
	 * @param _host SocketCommunicator server host  
	 * @param _port SocketCommunicator server port 	
	 * @return true upon command success, false otherwise
	 */
	public synchronized boolean _enableConsole(String _id, String _host, int _port) throws IOException {
		// The arguments travel as strings in a fixed order: session id, host, port.
		String[] args = new String[3];
		args[0] = _id;
		args[1] = _host;
		// Concatenating with "" turns the int into its decimal text, so port 4100 is sent as
		// "4100".
		args[2] = "" + _port;

		GlobalCommand console = new GlobalCommand((byte) 0x08, args);
		try {
			CommandResult result = (CommandResult) getExchangeClient().readObject(new JediObjectCarrier(console, (byte) 0));
			if(result != null)
				return true;
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}


	/**
	 * _executeCertificateManagementCommand
	 * @param command the command id
	 * @param args arguments of the command 
	 * @return a byte buffer containing the result of the command  
	 */
	public synchronized byte[] _executeCertificateManagementCommand(byte command, Object[] args) throws IOException {
		// The command id and the untyped arguments travel together on channel 71; the byte[] reply
		// is returned unchanged, null included.
		CertificateManagementCommand cmc = new CertificateManagementCommand(command, args);
		try {
			byte[] result = (byte[]) getExchangeClient().readObject(new JediObjectCarrier(cmc, (byte) 71));
			return result;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}


	/**
	 * _executeConsoleCommand.
	 * Issue a command to a domino server
	 * @return true upon success, false otherwise
	 * @param domino_command the command
	 * @param domino_uid the domino uid 
	 */
	public synchronized boolean _executeConsoleCommand(String domino_command, String domino_uid) throws IOException {
		// The command text and the uid travel in a ConsoleCommand on channel 1 rather than as
		// GlobalCommand arguments.
		ConsoleCommand cc = new ConsoleCommand(domino_command, domino_uid);
		try {
			CommandResult result = (CommandResult) getExchangeClient().readObject(new JediObjectCarrier(cc, (byte) 1));
			if(result != null)
				return true;
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}


	/**
	 * _killAll domino servers.
	 */
	public synchronized boolean _killAll() throws IOException {
		GlobalCommand stop = new GlobalCommand((byte) 0x67, null);
		try {
			CommandResult result = (CommandResult) getExchangeClient().readObject(new JediObjectCarrier(stop, (byte) 0));
			if(result != null)
				return true;
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}


	/**
	 * _killDomino.
	 * @param domino_uid the domino uid 
	 * @return true upon success, false otherwise
	 */
	public synchronized boolean _killDomino(String domino_uid) throws IOException {
		// A one-element String[] holding the uid; _killDomino, _restartDomino, _startDomino,
		// _stopDomino and _listProcesses share this shape and differ only in the command code.
		String[] args = new String[1];
		args[0] = domino_uid;

		GlobalCommand stop = new GlobalCommand((byte) 0x06, args);
		try {
			CommandResult result = (CommandResult) getExchangeClient().readObject(new JediObjectCarrier(stop, (byte) 0));
			if(result != null)
				return true;
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}


	/**
	 * _listConsoleLogFiles.
	 * List all available log files.
	 * @param domino_uid the domino uid 
	 * @return an array of available log files 
	 */
	public synchronized File[] _listConsoleLogFiles(String domino_uid) throws IOException {
		// Log-browsing commands take Object[] arguments, so non-string values such as File and
		// Long can be sent as well.
		Object[] args = new Object[1];
		args[0] = domino_uid;

		// Listing and block reading both use LogBrowsingCommand on channel 51; only the command
		// code and the arguments differ.
		LogBrowsingCommand list = new LogBrowsingCommand((byte) 0x33, args);
		try {
			File[] result = (File[]) getExchangeClient().readObject(new JediObjectCarrier(list, (byte) 51));
			return result;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}


	/**
	 * _listDominos.
	 * List all dominos servers.
	 * @return a hashtable of all dominos
	 */
	public synchronized Hashtable _listDominos() throws IOException {
		GlobalCommand list = new GlobalCommand((byte) 0x02, null);
		try {
			// The Hashtable is returned as the server sent it; the null check that follows does
			// not change the result.
			Hashtable result = (Hashtable) getExchangeClient().readObject(new JediObjectCarrier(list, (byte) 0));
			if(result != null)
				return result;
			return null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}


	/**
	 * _listProcesses.
	 * List the processes of a domino server.
	 * @param domino_uid the domino uid 
	 * @return a vector of available processes 
	 */
	public synchronized Vector _listProcesses(String domino_uid) throws IOException {
		String[] args = new String[1];
		args[0] = domino_uid;

		GlobalCommand list = new GlobalCommand((byte) 0x0B, args);
		try {
			// The Vector reply is returned as is, null included.
			Vector result = (Vector)getExchangeClient().readObject(new JediObjectCarrier(list, (byte) 0));
			return result;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}


	/**
	 * _readConsoleLogBlock.
	 * Read a block of a console log file.
	 * @param domino_id the domino uid
	 * @param file the log file 
	 * @param blocksize size of the block to read
	 * @param blockid the block number to read 
	 * @return the content of the block
	 */
	public synchronized byte[] _readConsoleLogBlock(String domino_id, File file, long blocksize, long blockid) throws IOException {
		// The argument order is uid, file, block size, block number; no range check is made here,
		// so the reply for an out-of-range block is whatever the server sends.
		Object[] args = new Object[4];
		args[0] = domino_id;
		args[1] = file;
		// The long values are boxed into Long objects because the array holds Objects.
		args[2] = new Long(blocksize);
		args[3] = new Long(blockid);

		LogBrowsingCommand list = new LogBrowsingCommand((byte) 0x34, args);
		try {
			byte[] result = (byte[])getExchangeClient().readObject(new JediObjectCarrier(list, (byte) 51));
			return result;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}


	/**
	 * _reloadConfig.
	 * Reload domino servers configuration files.
	 * @return true upon success, false otherwise
	 */
	public synchronized boolean _reloadConfig() throws IOException {
		// Same argument-less GlobalCommand pattern as the other global commands; _reloadConfig and
		// _reloadFullConfig differ only in the command code.
		GlobalCommand update = new GlobalCommand((byte) 0x68, null);
		try {
			CommandResult result = (CommandResult) getExchangeClient().readObject(new JediObjectCarrier(update, (byte) 0));
			if(result != null)
				return true;
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}


	/**
	 * _reloadFullConfig.
	 * Reload domino servers full configuration.
	 * @return true upon success, false otherwise
	 */
	public synchronized boolean _reloadFullConfig() throws IOException {
		GlobalCommand update = new GlobalCommand((byte) 0x6E, null);
		try {
			CommandResult result = (CommandResult) getExchangeClient().readObject(new JediObjectCarrier(update, (byte) 0));
			if(result != null)
				return true;
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}


	/**
	 * _removeReports.
	 * Remove all reports from the dominos directory.
	 * @return true upon success, false otherwise
	 */
	public synchronized boolean _removeReports() throws IOException {
		// Argument-less command on channel 0; as with the other boolean commands, any non-null
		// CommandResult counts as success.
		GlobalCommand remove_reports = new GlobalCommand((byte) 0x6A, null);
		try {
			CommandResult result = (CommandResult) getExchangeClient().readObject(new JediObjectCarrier(remove_reports, (byte) 0));
			if(result != null)
				return true;
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}


	/**
	 * _restartDomino.
	 * Restart a domino server.
	 * @param domino_uid the domino uid 
	 * @return true upon success, false otherwise
	 */
	public synchronized boolean _restartDomino(String domino_uid) throws IOException {
		String[] args = new String[1];
		args[0] = domino_uid;

		GlobalCommand start = new GlobalCommand((byte) 0x07, args);
		try {
			CommandResult result = (CommandResult) getExchangeClient().readObject(new JediObjectCarrier(start, (byte) 0));
			if(result != null)
				return true;
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}


	/**
	 * _restartJedi.
	 * Restart Jedi server.
	 * @return true upon success, false otherwise
	 */
	public synchronized boolean _restartJedi() throws IOException {
		// The restart request uses the same single exchange; a non-null reply is all that is
		// checked.
		GlobalCommand update = new GlobalCommand((byte) 0x6F, null);
		try {
			CommandResult result = (CommandResult) getExchangeClient().readObject(new JediObjectCarrier(update, (byte) 0));
			if(result != null)
				return true;
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}


	/**
	 * _runReports.
	 * Run reports for dominos server.
	 * @return true upon success, false otherwise
	 */
	public synchronized boolean _runReports() throws IOException {
		GlobalCommand run_reports = new GlobalCommand((byte) 0x6C, null);
		try {
			CommandResult result = (CommandResult) getExchangeClient().readObject(new JediObjectCarrier(run_reports, (byte) 0));
			if(result != null)
				return true;
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}


	/**
	 * _shutdownJedi.
	 * Shut down Jedi server.
	 * @return true upon success, false otherwise
	 */
	public synchronized boolean _shutdownJedi() throws IOException {
		// The shutdown request is a plain argument-less GlobalCommand; its wrapper shutdownJedi
		// retries differently from the others.
		GlobalCommand update = new GlobalCommand((byte) 0x64, null);
		try {
			CommandResult result = (CommandResult) getExchangeClient().readObject(new JediObjectCarrier(update, (byte) 0));
			if(result != null)
				return true;
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}


	/**
	 * _startAll.
	 * Start all dominos. 
	 * @return true upon success, false otherwise
	 */
	public synchronized boolean _startAll() throws IOException {
		// _startAll and _stopAll share this shape, differing only in the command code.
		GlobalCommand start = new GlobalCommand((byte) 0x65, null);
		try {
			CommandResult result = (CommandResult) getExchangeClient().readObject(new JediObjectCarrier(start, (byte) 0));
			if(result != null)
				return true;
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}


	/**
	 * _startDomino.
	 * Start a domino server.
	 * @param domino_uid the domino uid 
	 * @return true upon success, false otherwise
	 */
	public synchronized boolean _startDomino(String domino_uid) throws IOException {
		String[] args = new String[1];
		args[0] = domino_uid;

		GlobalCommand start = new GlobalCommand((byte) 0x04, args);
		try {
			CommandResult result = (CommandResult) getExchangeClient().readObject(new JediObjectCarrier(start, (byte) 0));
			if(result != null)
				return true;
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}


	/**
	 * _stopAll.
	 * Stop all dominos.
	 * @return true upon success, false otherwise
	 */
	public synchronized boolean _stopAll() throws IOException {
		GlobalCommand stop = new GlobalCommand((byte) 0x66, null);
		try {
			CommandResult result = (CommandResult) getExchangeClient().readObject(new JediObjectCarrier(stop, (byte) 0));
			if(result != null)
				return true;
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}


	/**
	 * _stopDomino.
	 * Gracefully stop a domino server.
	 * @param domino_uid the domino uid 
	 * @return true upon success, false otherwise
	 */
	public synchronized boolean _stopDomino(String domino_uid) throws IOException {
		String[] args = new String[1];
		args[0] = domino_uid;

		GlobalCommand stop = new GlobalCommand((byte) 0x05, args);
		try {
			CommandResult result = (CommandResult) getExchangeClient().readObject(new JediObjectCarrier(stop, (byte) 0));
			if(result != null)
				return true;
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}


	/**
	 * _testEmail.
	 * @return true upon success, false otherwise
	 */
	public synchronized boolean _testEmail() throws IOException {
		// Argument-less command whose success is only the arrival of a non-null CommandResult.
		GlobalCommand test = new GlobalCommand((byte) 0x6D, null);
		try {
			CommandResult result = (CommandResult) getExchangeClient().readObject(new JediObjectCarrier(test, (byte) 0));
			if(result != null)
				return true;
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}


	/**
	 * _updateCode.
	 * Update servers executable code.
	 * @return true upon success, false otherwise
	 */
	public synchronized boolean _updateCode() throws IOException {
		// Same single-exchange pattern; failure to load the reply's class is reported as false.
		GlobalCommand update = new GlobalCommand((byte) 0x69, null);
		try {
			CommandResult result = (CommandResult) getExchangeClient().readObject(new JediObjectCarrier(update, (byte) 0));
			if(result != null)
				return true;
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}


	/**
	 * addEventListener.
	 * Add a listener to this connection.
	 * @param listener a connection event listener
	 */
	public void addEventListener(JediConnectionEventListener listener) {
		// contains compares with equals, so adding an equal listener twice leaves one entry; the
		// Vector keeps insertion order, which is the order notifyAll calls listeners in.
		if(!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}


	/**
	 * connect.
	 * Open a connection to the socket listened by a BelServer
	 * running on another host.
	 * @see JediClient#connect()
	 */
	@Override
	public synchronized boolean connect() {
		// Without ConnectionInfo there is nothing to connect to, so false is returned instead of
		// an exception; every wrapper's reconnect path relies on this.
		if(getConnectionInfo()==null) {
			return false;
		}

		try {
			connect(
				getConnectionInfo().getHost(),
				getConnectionInfo().getPort()
			);
		} catch(SocketException sex) {
			// SocketException is a subclass of IOException and both catches return false, so this
			// form never throws on network errors.
			return false;
		} catch(IOException iox) {
			return false;
		}

		return true;
	}


	/**
	 * connect.
	 * Open a connection to the socket listened by a BelServer
	 * running on another host.
	 * @param host the destination host, either an IP address or a DNS name
	 * @param port the destination port number, a non-negative integer
	 * @throws SocketException upon socket specific error
	 * @throws IOException upon IO specific error
	 */
	public synchronized void connect(String host,int port)
	throws SocketException,IOException {
		// A null host or negative port is rejected before any existing connection is touched.
		if(host==null || port<0) {
			throw new IOException("Invalid host/port: "+host+":"+port);
		}

		// An open connection is closed first so the old exchange client is not replaced while
		// still open; if that close fails, no new connection is attempted.
		if(isConnected()) {
			if(!disconnect()) {
				throw new IOException("Failed closing existing connection");
			}
		}


		// The third constructor argument is the negation of the SSL flag, so it is true when SSL
		// is disabled.
		setExchangeClient(new ObjectExchangeClient(host,port,!isSslEnabled()));
		// The timeout is passed only here, so a setTimeout call on an open connection takes effect
		// at the next connect.
		getExchangeClient().setTimeout(getTimeout());
		// If open() throws, the new exchange client stays stored but connected remains false.
		getExchangeClient().open();
		// Listeners receive event 0 before setConnected(true), so isConnected() still reports
		// false during their callback.
		notifyAll(new JediConnectionEvent(this,0));
		setConnected(true);
	}


	/**
	 * disable console replies.
	 * 
	 */
	@Override
	public synchronized boolean disableConsole() throws IOException {
		try {
			// On the first IOException one reconnect cycle runs; if connect() or login() returns
			// false the original exception is rethrown, otherwise the retry's result or its own
			// exception reaches the caller. The calls are reentrant on the same monitor, so the
			// nested synchronized methods do not block.
			return _disableConsole();
		} catch (IOException iox) {
			// disconnect()'s result is ignored; it clears the flags before closing, so connect()
			// sees a closed state even if close() failed.
			disconnect();
			if (connect())
				if (login())
					return _disableConsole();
			throw iox;
		}
	}


	/**
	 * disconnect.
	 * Properly closes connection to a BelServer (running on
	 * a remote host).
	 *
	 * @return true if disconnection went well, false otherwise 
	 */
	@Override
	public synchronized boolean disconnect() {
		// Being already disconnected counts as success, so a second call is harmless and fires no
		// event.
		if(!isConnected()) {
			return true;
		}

		try {
			// The flags are cleared before close(), so even when close() throws the client reports
			// neither connected nor logged in; only event 3 and the true result depend on close()
			// succeeding.
			setLoggedIn(false);
			setConnected(false);
			getExchangeClient().close();
			notifyAll(new JediConnectionEvent(this,3));
			return true;
		} catch(IOException iox) {
			return false;
		}
	}


	/**
	 * diskSpace.
	 * @return a vector of disk usage for each drive.
	 */
	@Override
	public synchronized Vector diskSpace() throws IOException {
		try {
			// One reconnect-and-retry cycle; a null Vector from either attempt is returned as is.
			return _diskSpace();
		} catch (IOException iox) {
			disconnect();
			if (connect())
				if (login())
					return _diskSpace();
			throw iox;
		}
	}


	/**
	 * doDominoAdvancedSetup
	 * @param domino_advanced information about domino setup 
	 * @return true upon success, false otherwise 
	 */
	@Override
	public synchronized boolean doDominoAdvancedSetup(DominoAdvancedSetup domino_advanced) throws IOException {
		try {
			// Same retry cycle around the boolean advanced-setup request.
			return _doDominoAdvancedSetup(domino_advanced);
		} catch (IOException iox) {
			disconnect();
			if (connect())
				if (login())
					return _doDominoAdvancedSetup(domino_advanced);
			throw iox;
		}
	}


	/**
	 * doDominoAdvancedSetup2
	 * @param domino_advanced information about domino setup 
	 * @return the result array returned by the server
	 */
	@Override
	public synchronized String[] doDominoAdvancedSetup2(DominoAdvancedSetup domino_advanced) throws IOException {
		try {
			return _doDominoAdvancedSetup2(domino_advanced);
		} catch (IOException iox) {
			// Unlike doDominoAdvancedSetup, the first failure's stack trace is printed before
			// reconnecting.
			iox.printStackTrace();
			disconnect();
			if (connect())
				if (login())
					return _doDominoAdvancedSetup2(domino_advanced);
			throw iox;
		}
	}


	/**
	 * doDominoEasySetup
	 * @param domino_easy information about domino setup you want to create
	 * @return true upon success, false otherwise 
	 */
	@Override
	public synchronized boolean doDominoEasySetup(DominoEasySetup domino_easy) throws IOException {
		try {
			// Same retry cycle around the boolean easy-setup request.
			return _doDominoEasySetup(domino_easy);
		} catch (IOException iox) {
			disconnect();
			if (connect())
				if (login())
					return _doDominoEasySetup(domino_easy);
			throw iox;
		}
	}


	/**
	 * doDominoEasySetup2
	 * @param domino_easy information about domino setup you want to create
	 * @return the result array returned by the server
	 */
	@Override
	public synchronized String[] doDominoEasySetup2(DominoEasySetup domino_easy) throws IOException {
		try {
			return _doDominoEasySetup2(domino_easy);
		} catch (IOException iox) {
			// The stack trace of the first failure is printed before the reconnect, as in
			// doDominoAdvancedSetup2.
			iox.printStackTrace();
			disconnect();
			if (connect())
				if (login())
					return _doDominoEasySetup2(domino_easy);
			throw iox;
		}
	}


	/**
	 * downloadFile.
	 * @param _source the file on the remote host
	 * @param _destination the local destination file
	 * @param _filemask file mask applied to the destination.
	 * @param _user_owner FileBlock owner ID 
	 * @param _group_owner FileBlock group ID
	 */
	@Override
	public boolean downloadFile(File _source, File _destination, String _filemask, String _user_owner, String _group_owner) throws IOException {
		// Block sequence numbers from the server are expected to start at 0 and rise by one per
		// block.
		int seqn = 0;
		// The destination is opened, and truncated if it exists, before any request is sent, so a
		// failed transfer leaves only the blocks written so far.
		FileOutputStream output= new FileOutputStream(_destination);
		// The request carries names, mask and owners with a null block and zero size, sequence and
		// last field. The same object is sent for every block, so the server keeps track of the
		// position.
		FileBlock request = new FileBlock(_source, _destination, _filemask, _user_owner, _group_owner, null, 0, 0, 0);
		// Cancelling any earlier download first makes the server start this one from the
		// beginning, which is why the sequence check can start at 0.
		cancelTransfer(FileTransferCommand.CANCEL_DOWNLOAD);

		/** accept FileBlock from the server **/
		FileBlock fb = downloadFileBlock(request);
		// A null first reply, from the server or from an unloadable reply class, ends the download
		// with false and an empty file.
		if (fb==null)
			{
			output.close();
			return false;	
			}
		/** write the file; a negative block size marks the end **/
		while (fb.getBlocksize()>=0)
			{
			/** check the sequence number **/
			if (fb.getSequenceNumber()!=seqn)
				{
				output.close();
				return false;
				}

			/** write the block **/
			output.write(fb.getBlock(),0,fb.getBlocksize());
			seqn++;

			/** get next block **/
			fb = downloadFileBlock(request);
			if (fb ==null)
				{
				output.close();
				return false;    
				}
			}
		// Reached only when a block with negative size arrives; that end marker contributes no
		// data.
		output.close();
		return true;
	}


	/**
	 * downloadFileBlock.
	 * @param _file the FileBlock request.
	 * @return the block received from the server, or null on failure.
	 */
	@Override
	public FileBlock downloadFileBlock(FileBlock _file) throws IOException {
		// The transfer command with the request goes on channel 61, shared with uploads and
		// cancelTransfer.
		FileTransferCommand transfer = new FileTransferCommand((byte) 0x02,_file);
		// No reconnect happens here; an IOException ends the whole download by propagating through
		// downloadFile.
		try {
			FileBlock result = (FileBlock)getExchangeClient().readObject(
				new JediObjectCarrier(transfer,(byte) 61)
			);
			return result;
		} catch(ClassNotFoundException cnfe) {
			return null;
		}
	}


	/**
	 * enable console replies to a SocketCommunicator instance.
	 * @param _id session id for the console
	 * @param _host SocketCommunicator server host  
	 * @param _port SocketCommunicator server port 	
	 * @return true upon command success, false otherwise
	 */
	@Override
	public synchronized boolean enableConsole(String _id, String _host, int _port) throws IOException {
		try {
			// Same retry cycle; the console session id, host and port are resent unchanged on the
			// retry.
			return _enableConsole(_id, _host, _port);
		} catch (IOException iox) {
			disconnect();
			if (connect())
				if (login())
					return _enableConsole(_id, _host, _port);
			throw iox;
		}
	}


	/**
	 * executeCertificateManagementCommand
	 * @param command the command id
	 * @param args arguments of the command 
	 * @return a byte buffer containing the result of the command
	 */
	@Override
	public byte[] executeCertificateManagementCommand(byte command, Object[] args) throws IOException {
		try {
			// On IOException the same reconnect-and-retry cycle runs; the retry's byte[] is
			// returned, null included.
			return _executeCertificateManagementCommand(command, args);
		} catch (IOException iox) {
			disconnect();
			if (connect())
				if (login())
					return _executeCertificateManagementCommand(command, args);
			throw iox;
		}
	}


	/**
	 * executeConsoleCommand.
	 * Issue a command to a domino server.
	 * @param domino_command the command
	 * @param domino_uid the domino uid 
	 * @return true upon success, false otherwise
	 * @throws IOException
	 */
	@Override
	public synchronized boolean executeConsoleCommand(String domino_command, String domino_uid) throws IOException {
		try {
			// Same retry cycle; the command is sent a second time after the reconnect.
			return _executeConsoleCommand(domino_command, domino_uid);
		} catch (IOException iox) {
			disconnect();
			if (connect())
				if (login())
					return _executeConsoleCommand(domino_command, domino_uid);
			throw iox;
		}
	}


	/**
	 * getAccessLevel.
	 * @return the user access level
	 */
	public int getAccessLevel() {
		// Starts at 3, is set from the login reply and reset to 3 by logout(); disconnect() leaves
		// it unchanged.
		return accessLevel;
	}


	/**
	 * getConnectionInfo.
	 * @return a valid ConnectionInfo object
	 */
	@Override
	public ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}


	/**
	 * getExchangeClient
	 * @return a ObjectExchangeClient instance 
	 */
	public ObjectExchangeClient getExchangeClient() {
		// Null until the first connect(host, port); after disconnect() it still refers to the
		// closed client.
		return exchangeClient;
	}


	/**
	 * getHostUNID.
	 * @return all host UNID
	 */
	@Override
	public Properties getHostUNID() {
		// Null until a login fetched the properties; toString reads "unid.host" from them.
		return HostUNID;
	}


	/**
	 * getServerStartupTime.
	 * @return host start up time
	 */
	@Override
	public long getServerStartupTime() {
		// Milliseconds since the epoch taken from the server's Date; 0 until a login has fetched
		// it.
		return serverStartupTime;
	}


	/**
	 * getServerTime.
	 * @return host time
	 */
	@Override
	public Calendar getServerTime() {
		// The Calendar as received at login; it is not refreshed afterwards, so it is a snapshot,
		// and getTimeOffset gives the difference to the client clock.
		return serverTime;
	}


	/**
	 * getServerVersion.
	 * @return host server version
	 */
	@Override
	public String getServerVersion() {
		return serverVersion;
	}


	/** @return the time offset between client and server time. */
	@Override
	public long getTimeOffset() {
		// Positive when the client clock is ahead of the server's once the request's round-trip
		// time has been subtracted.
		return timeOffset;
	}


	/** @return the socket read timeout */
	@Override
	public int getTimeout() {
		return timeout;
	}


	/**
	 * isConnected.
	 * @return true if the connection is open or not
	 */
	@Override
	public boolean isConnected() {
		// Set true only after open() succeeds and cleared at the start of disconnect(); a broken
		// socket shows up only when a request throws.
		return connected;
	}


	/**
	 * isLoggedIn.
	 * @return true if the user is currently logged in or not
	 */
	@Override
	public boolean isLoggedIn() {
		// Set by login(username, password) and cleared by logout() and disconnect().
		return loggedIn;
	}


	/**
	 * isSslEnabled.
	 * @return true if SSL is enabled
	 */
	@Override
	public boolean isSslEnabled() {
		// Controls the transport flag passed to the exchange client at the next connect.
		return sslEnabled;
	}


	/**
	 * killAll domino servers.
	 */
	@Override
	public synchronized boolean killAll() throws IOException {
		try {
			// Same retry cycle as the other argument-less commands.
			return _killAll();
		} catch (IOException iox) {
			disconnect();
			if (connect())
				if (login())
					return _killAll();
			throw iox;
		}
	}


	/**
	 * killDomino.
	 * @param domino_uid the domino uid 
	 * @return true upon success, false otherwise
	 */
	@Override
	public synchronized boolean killDomino(String domino_uid) throws IOException {
		try {
			// Same retry cycle; the uid is resent on the retry.
			return _killDomino(domino_uid);
		} catch (IOException iox) {
			disconnect();
			if (connect())
				if (login())
					return _killDomino(domino_uid);
			throw iox;
		}
	}


	/**
	 * listConsoleLogFiles.
	 * List all available log files.
	 * @param domino_uid the domino uid 
	 * @return an array of available log files 
	 */
	@Override
	public synchronized File[] listConsoleLogFiles(String domino_uid) throws IOException {
		try {
			// Same retry cycle; a null array from either attempt is returned as is.
			return _listConsoleLogFiles(domino_uid);
		} catch (IOException iox) {
			disconnect();
			if (connect())
				if (login())
					return _listConsoleLogFiles(domino_uid);
			throw iox;
		}
	}


	/**
	 * listDominos.
	 * List all dominos servers.
	 * @return a hashtable of all dominos
	 */
	@Override
	public synchronized Hashtable listDominos() throws InvalidClassException, IOException {
		// InvalidClassException extends IOException, so it is caught here too and triggers the
		// reconnect.
		try {
			return _listDominos();
		} catch (IOException iox) {
			disconnect();
			if (connect())
				if (login())
					return _listDominos();
			throw iox;
		}
	}


	/**
	 * listProcesses.
	 * List the processes of a domino server.
	 * @param domino_uid the domino uid
	 * @return a vector of available processes 
	 */
	@Override
	public synchronized Vector listProcesses(String domino_uid) throws IOException {
		try {
			// Same retry cycle around the process listing for one uid.
			return _listProcesses(domino_uid);
		} catch (IOException iox) {
			disconnect();
			if(connect())
				if(login())
					return _listProcesses(domino_uid);
			throw iox;
		}
	}


	/**
	 * login.
	 * Try to log in a session on the remote Bel server plugged
	 * on this instance.
	 * @return true upon success, false otherwise
	 */
	@Override
	public synchronized boolean login() {
		try {
			// The no-argument form is the one the reconnect cycle uses; a null ConnectionInfo
			// gives false before the exchange client is touched.
			if(getConnectionInfo()==null) {
				return false;
			}

			return login(
				getConnectionInfo().getUsername(),
				getConnectionInfo().getPassword()
			);
		} catch(ClassNotFoundException cnfe) {
			// Every exception becomes false, so a wrapper whose login fails rethrows its own
			// original IOException.
			return false;
		} catch(IOException iox) {
			return false;
		}
	}


	/**
	 * login.
	 * Try to log in a session on the remote Jedi server plugged
	 * on this instance.
	 * @return true upon success, false otherwise
	 * @throws ClassNotFoundException on error 
	 * @throws IOException
	 */
	public synchronized boolean login(String username, String password) throws ClassNotFoundException, IOException {
		// Username and password are sent as plain String arguments of a GlobalCommand; the
		// transport used is whatever was chosen at connect time.
		String[] args = new String[2];
		args[0] = username;
		args[1] = password;

		GlobalCommand login = new GlobalCommand((byte) 0x00, args);
		try {
			CommandResult result = (CommandResult) getExchangeClient().readObject(new JediObjectCarrier(login, (byte) 0));
			// A null reply is turned into an IOException here, unlike the boolean commands, which
			// return false.
			if (result == null)
				throw new IOException("Null result");
			// The reply's result value becomes the access level without any range check.
			setAccessLevel(result.getResult());

			// The flag and event 1 come before the follow-up queries, so listeners see a logged-in
			// client whose version, UNIDs and times may still hold old values.
			setLoggedIn(true);
			notifyAll(new JediConnectionEvent(this, 1));

			// Four more exchanges in this order; each swallows its own errors, so a failure there
			// never makes login fail and leaves that field at its previous value.
			setServerVersion();
			setHostUNID();
			setServerTime();
			setServerStartupTime();

			return true;
		} catch (ClassNotFoundException e) {
			throw e;
		} catch (IOException error) {
			throw error;
		}
	}


	/**
	 * logout.
	 * Try to log out the remote user session plugged into this
	 * instance and held up on the remote
	 * Jedi server.
	 * @return true upon success, false otherwise
	 */
	@Override
	public synchronized boolean logout() {
		// Success requires a reply whose result is exactly 1; any other value leaves the session
		// state untouched.
		GlobalCommand logout = new GlobalCommand((byte) 0x01, null);
		try {
			CommandResult result = (CommandResult) getExchangeClient().readObject(new JediObjectCarrier(logout, (byte) 0));
			if (result == null)
				return false;
			if (result.getResult() != 1)
				return false;

			// The access level returns to its initial 3 while the connection stays open, so login
			// can be called again on it.
			setAccessLevel(3);
			setLoggedIn(false);
			notifyAll(new JediConnectionEvent(this, 2));

			return true;
		} catch (ClassNotFoundException cnfe) {
			// Every failure, including a broken connection, becomes false without changing any
			// state.
			return false;
		} catch (IOException iox) {
			return false;
		}
	}


	/**
	 * notifyAll.
	 * Notify all listeners this new event occurred.
	 * @param event new connection event
	 */
	public void notifyAll(JediConnectionEvent event) {
		// Overloads Object.notifyAll() with a different parameter list, so it does not wake
		// waiting threads. Each listener is called in order on the caller's thread, and an
		// exception from one stops the loop and reaches the method that fired the event.
		for(int i = 0; i < listeners.size(); i++) {
			((JediConnectionEventListener)listeners.elementAt(i)).handleJediConnectionEvent(event);
		}
	}


	/**
	 * readConsoleLogBlock.
	 * Read a block of a console log file.
	 * @param domino_id the domino uid
	 * @param file the log file 
	 * @param blocksize size of the block to read
	 * @param blockid the block number to read 
	 * @return the content of the block
	 */
	@Override
	public synchronized byte[] readConsoleLogBlock(String domino_id, File file, long blocksize, long blockid) throws IOException {
		try {
			// Same retry cycle; the same block coordinates are requested again after the
			// reconnect.
			return _readConsoleLogBlock(domino_id, file, blocksize, blockid);
		} catch (IOException iox) {
			disconnect();
			if (connect())
				if (login())
					return _readConsoleLogBlock(domino_id, file, blocksize, blockid);
			throw iox;
		}
	}


	/**
	 * reloadConfig.
	 * Reload domino servers configuration files.
	 * @return true upon success, false otherwise
	 */
	@Override
	public synchronized boolean reloadConfig() throws IOException {
		try {
			// Same retry cycle as the other argument-less commands.
			return _reloadConfig();
		} catch (IOException iox) {
			disconnect();
			if (connect())
				if (login())
					return _reloadConfig();
			throw iox;
		}
	}


	/**
	 * reloadFullConfig.
	 * Reload domino servers full configuration.
	 * @return true upon success, false otherwise
	 */
	@Override
	public synchronized boolean reloadFullConfig() throws IOException {
		try {
			// Same retry cycle, differing from reloadConfig only in the underlying command.
			return _reloadFullConfig();
		} catch (IOException iox) {
			disconnect();
			if (connect())
				if (login())
					return _reloadFullConfig();
			throw iox;
		}
	}


	/**
	 * removeReports.
	 * Remove all reports from the dominos directory.
	 * @return true upon success, false otherwise
	 */
	@Override
	public synchronized boolean removeReports() throws IOException {
		try {
			// Same retry cycle around the report-removal command.
			return _removeReports();
		} catch (IOException iox) {
			disconnect();
			if (connect())
				if (login())
					return _removeReports();
			throw iox;
		}
	}


	/**
	 * restartDomino.
	 * Restart a domino server.
	 * @param domino_uid the domino uid 
	 * @return true upon success, false otherwise
	 */
	@Override
	public synchronized boolean restartDomino(String domino_uid) throws IOException {
		try {
			// Same retry cycle; the uid is resent on the retry.
			return _restartDomino(domino_uid);
		} catch (IOException iox) {
			disconnect();
			if (connect())
				if (login())
					return _restartDomino(domino_uid);
			throw iox;
		}
	}


	/**
	 * restartJedi.
	 * Restart Jedi server.
	 * @return true upon success, false otherwise
	 */
	@Override
	public synchronized boolean restartJedi() throws IOException {
		try {
			// Same retry cycle around the restart request.
			return _restartJedi();
		} catch (IOException iox) {
			disconnect();
			if (connect())
				if (login())
					return _restartJedi();
			throw iox;
		}
	}


	/**
	 * runReports.
	 * Run reports for dominos server.
	 * @return true upon success, false otherwise
	 */
	@Override
	public synchronized boolean runReports() throws IOException {
		try {
			// Same retry cycle around the report-run command.
			return _runReports();
		} catch (IOException iox) {
			disconnect();
			if (connect())
				if (login())
					return _runReports();
			throw iox;
		}
	}


	/**
	 * setAccessLevel.
	 * Changes this instance access level.
	 * @param newAccessLevel the new access level for the instance
	 */
	public void setAccessLevel(int newAccessLevel) {
		// No validation; any int from the login reply is accepted.
		accessLevel = newAccessLevel;
	}


	/**
	 * setConnected.
	 * @param newConnected true if connected, false otherwise
	 */
	private void setConnected(boolean newConnected) {
		connected = newConnected;
	}


	/**
	 * setConnectionInfo.
	 * @param newConnectionInfo a new valid ConnectionInfo object
	 */
	@Override
	public void setConnectionInfo(ConnectionInfo newConnectionInfo) {
		// Only later connect() and login() calls use the new value; an open connection stays on
		// the old host.
		connectionInfo = newConnectionInfo;
	}


	/**
	 * setExchangeClient.
	 * @param newExchangeClient a valid ObjectExchangeClient instance
	 */
	public void setExchangeClient(ObjectExchangeClient newExchangeClient) {
		// Replaces the reference without closing the previous client.
		exchangeClient = newExchangeClient;
	}


	/**
	 * setHostUNID.
	 */
	private void setHostUNID() {
		// Channel 22 with a null payload requests the host UNID properties; no command object is
		// needed.
		JediObjectCarrier unidRequest = new JediObjectCarrier(null, (byte) 22);
		Properties unid;
		try {
			unid = (Properties)getExchangeClient().readObject(unidRequest);
			// A null reply keeps the previous properties.
			if(unid==null) {
				return;
			}
			setHostUNID(unid);
		} catch(ClassNotFoundException cnfe) {
		} catch(IOException iox) {
		}
	}


	/**
	 * setHostUNID.
	 * @param newHostUNID all host UNID
	 */
	private void setHostUNID(Properties newHostUNID) {
		HostUNID = newHostUNID;
	}


	/**
	 * setLoggedIn.
	 * @param newLoggedIn true if user logged in, false otherwise
	 */
	private void setLoggedIn(boolean newLoggedIn) {
		loggedIn = newLoggedIn;
	}


	/**
	 * setServerStartupTime.
	 * Holds this remote Domino Manager Server Startup Time.
	 */
	private void setServerStartupTime() {
		// Channel 63 with a null payload; the reply is expected as a Date.
		JediObjectCarrier startupTimeRequest = new JediObjectCarrier(null,(byte) 63);
		try {
			Date serverStartupTime = (Date)getExchangeClient().readObject(startupTimeRequest);
			if(serverStartupTime==null)
				return;
			// Stored as milliseconds since the epoch through Date.getTime().
			setServerStartupTime(serverStartupTime.getTime());
		} catch(ClassNotFoundException cnfe) {
		} catch(IOException iox) {
		}
	}


	/**
	 * setServerStartupTime.
	 * @param newServerStartupTime Server Startup Time
	 */
	protected void setServerStartupTime(long newServerStartupTime) {
		serverStartupTime = newServerStartupTime;
	}


	/**
	 * setServerTime.
	 * Holds this remote Domino Manager Server Current Time.
	 */
	private void setServerTime() {
		// Channel 62 with a null payload; the reply is expected as a Calendar.
		JediObjectCarrier timeRequest = new JediObjectCarrier(null,(byte) 62);
		try {
			// The client clock is read before and after the request so that the round-trip time
			// can be taken out of the offset.
			long commtime = (new Date()).getTime();
			Calendar serverTime = (Calendar)getExchangeClient().readObject(timeRequest);
			// commtime now holds the elapsed milliseconds of the exchange.
			commtime = (new Date()).getTime() - commtime;
			if(serverTime==null)
				return;
			setServerTime(serverTime);
			// The offset is client time minus server time minus the whole round trip. For example,
			// a request sent at 10,000 and answered at 10,200 gives commtime 200; with server time
			// 9,500 and a third reading of 10,200 the offset is 10,200 - 9,500 - 200 = 500 ms.
			setTimeOffset((new Date()).getTime()-getServerTime().getTime().getTime() - commtime);
		} catch(ClassNotFoundException cnfe) {
		} catch(IOException iox) {
		}

	}


	/**
	 * setServerTime.
	 * @param newServerTime
	 */
	protected void setServerTime(Calendar newServerTime) {
		// Stored by reference, so getServerTime returns this same Calendar object.
		serverTime = newServerTime;
	}


	/**
	 * setServerVersion.
	 */
	private void setServerVersion() {
		// Channel 21 with a null payload; the reply is expected as a String.
		JediObjectCarrier versionRequest = new JediObjectCarrier(null, (byte) 21);
		String version;
		try {
			version = (String)getExchangeClient().readObject(versionRequest);
			// A null reply keeps "unknown" or the version from an earlier login.
			if(version==null) {
				return;
			}
			setServerVersion(version);
		} catch(ClassNotFoundException cnfe) {
		} catch(IOException iox) {
		}
	}


	/**
	 * setServerVersion.
	 * @param newServerVersion the new server version, a String
	 */
	private void setServerVersion(String newServerVersion) {
		serverVersion = newServerVersion;
	}


	/**
	 * setSslEnabled.
	 * @param new_ssl_mode true if data exchanges are encrypted,
	 * false otherwise.
	 */
	protected void setSslEnabled(boolean new_ssl_mode) {
		sslEnabled = new_ssl_mode;
	}


	/**
	 * setTimeOffset.
	 * @param newTimeOffset new value for the time offset
	 */
	protected void setTimeOffset(long newTimeOffset) {
		timeOffset=newTimeOffset;
	}


	/**
	 * setTimeout.
	 * Set the socket read timeout.
	 * @param newTimeout the socket read timeout
	 */
	@Override
	public void setTimeout(int newTimeout) {
		// Only stored; it reaches the exchange client at the next connect(host, port).
		timeout=newTimeout;
	}


	/**
	 * shutdownJedi.
	 * Shut down Jedi server.
	 * @return true if command succeeded, false otherwise
	 */
	@Override
	public synchronized boolean shutdownJedi() throws IOException {
		try {
			// The shutdown request gets a different retry than the other wrappers.
			return _shutdownJedi();
		} catch (IOException iox) {
			disconnect();
			// The results of connect() and login() are not checked and the original exception is
			// dropped; whatever the retried _shutdownJedi() returns or throws reaches the caller.
			connect();
			login();
			return _shutdownJedi();
		}
	}


	/**
	 * startAll.
	 * Start all dominos. 
	 * @return true upon success, false otherwise
	 */
	@Override
	public synchronized boolean startAll() throws IOException {
		try {
			// Same retry cycle as the other argument-less commands.
			return _startAll();
		} catch (IOException iox) {
			disconnect();
			if (connect())
				if (login())
					return _startAll();
			throw iox;
		}
	}


	/**
	 * startDomino.
	 * Start a domino server.
	 * @param domino_uid the domino uid 
	 * @return true upon success, false otherwise
	 */
	@Override
	public synchronized boolean startDomino(String domino_uid) throws IOException {
		try {
			// Same retry cycle; the uid is resent on the retry.
			return _startDomino(domino_uid);
		} catch (IOException iox) {
			disconnect();
			if (connect())
				if (login())
					return _startDomino(domino_uid);
			throw iox;
		}
	}


	/**
	 * stopAll.
	 * Stops all dominos server currently running.
	 * @return true upon global command success, false otherwise
	 */
	@Override
	public synchronized boolean stopAll() throws IOException {
		try {
			// Same retry cycle around the stop-all command.
			return _stopAll();
		} catch (IOException iox) {
			disconnect();
			if (connect())
				if (login())
					return _stopAll();
			throw iox;
		}
	}


	/**
	 * stopDomino.
	 * Gracefully stop a domino server.
	 * @param domino_uid the domino uid 
	 * @return true upon success, false otherwise
	 */
	@Override
	public synchronized boolean stopDomino(String domino_uid) throws IOException {
		try {
			// Same retry cycle; the uid is resent on the retry.
			return _stopDomino(domino_uid);
		} catch (IOException iox) {
			disconnect();
			if (connect())
				if (login())
					return _stopDomino(domino_uid);
			throw iox;
		}
	}


	/**
	 * testEmail.
	 * @return true upon success, false otherwise
	 */
	@Override
	public synchronized boolean testEmail() throws IOException {
		try {
			// Same retry cycle around the e-mail test command.
			return _testEmail();
		} catch (IOException iox) {
			disconnect();
			if (connect())
				if (login())
					return _testEmail();
			throw iox;
		}
	}


	/**
	 * toString.
	 * @return a one-liner String representing this connection
	 */
	@Override
	public String toString() {
		// Without ConnectionInfo the method returns null rather than a string.
		if(connectionInfo==null) {
			return null;
		}

		/** display the server uptime **/
		GregorianCalendar now = new GregorianCalendar();
		// Uptime in milliseconds, divided by 1000 below into whole seconds for
		// UptimeFormatter.secondsToDays. For example, startup 1,000,000 and now 87,400,000 give
		// 86,400,000 ms, so 86,400 seconds are passed.
		long uptime_s = (new Date()).getTime() - getServerStartupTime();
		// Without UNIDs the host part shows "?"; otherwise it shows the "unid.host" property,
		// which Properties.getProperty returns as null when absent.
		if (getHostUNID()==null)
			return connectionInfo.toString()+"["+getServerVersion()+",?] ["+UptimeFormatter.secondsToDays(uptime_s/1000)+"]";
		else
			return connectionInfo.toString()+"["+getServerVersion()+","+getHostUNID().getProperty("unid.host")+"] ["+UptimeFormatter.secondsToDays(uptime_s/1000)+"]";
	}


	/**
	 * updateCode.
	 * Update servers executable code.
	 * @return true if command succeeded, false otherwise
	 */
	@Override
	public synchronized boolean updateCode() throws IOException {
		try {
			// Same retry cycle around the code-update command.
			return _updateCode();
		} catch (IOException iox) {
			disconnect();
			if (connect())
				if (login())
					return _updateCode();
			throw iox;
		}
	}


	/**
	 * uploadFile.
	 * @param _source the local source file.
	 * @param _destination the destination file on the remote host.
	 */
	@Override
	public boolean uploadFile(File _source, File _destination, String _filemask, String _user_owner, String _group_owner) throws IOException {
		// The source is opened first, so a missing file throws FileNotFoundException before any
		// request is sent.
		FileInputStream input = new FileInputStream(_source);
		// Blocks hold at most 65,536 bytes, and the same buffer is reused for every block.
		byte[] block = new byte[65536];
		int read = 0;
		int seqn = 0;
		// Cancelling any earlier upload makes the server treat this one as new, starting from
		// sequence 0.
		cancelTransfer(FileTransferCommand.CANCEL_UPLOAD);

		/** the final block, with a negative size, marks the end of the file **/
		while (read>=0)
			{
			// At end of file read returns -1, and that block is still sent as the end marker
			// before the loop stops. A 100,000-byte file goes out as seq 0 with 65,536 bytes, seq
			// 1 with 34,464 and seq 2 with -1; an empty file sends only seq 0 with -1.
			read = input.read(block);
			// Each block carries the full buffer with read as its size and the running sequence
			// number; the last argument is always 0.
			FileBlock fb = new FileBlock(_source, _destination,_filemask,_user_owner,_group_owner,block,read,seqn, 0);
			// False here comes only from an unloadable reply class; an IOException propagates out
			// of the loop.
			if (!uploadFileBlock(fb))
				{
				input.close();
				return false;
				}
			/** increase the block seq number **/
			seqn++;
			}
		/** close the file **/
		input.close();
		return true;
	}


	/**
	 * cancelTransfer.
	 * Makes the server forget the last upload or download, so that the next one starts anew.
	 * @param type CANCEL_UPLOAD or CANCEL_DOWNLOAD
	 */
	private void cancelTransfer(byte type) throws IOException {
		// The reply is discarded and a ClassNotFoundException is ignored, while an IOException
		// propagates and aborts the transfer before its first block.
		try {
			// The command carries only the cancel type and uses channel 61, like the block
			// requests.
			getExchangeClient().readObject(new JediObjectCarrier(new FileTransferCommand(type), (byte) 61));
		} catch(ClassNotFoundException cnfe) {
		}
	}


	/**
	 * uploadFileBlock.
	 * @param _file the file FileBlock where the block must be uploaded.
	 * @return false if the block upload has failed, true otherwise.
	 */
	@Override
	public boolean uploadFileBlock(FileBlock _file) throws IOException {
		// The block goes in a transfer command on channel 61.
		FileTransferCommand transfer=new FileTransferCommand((byte) 0x01,_file);
		try {
			FileBlock result = (FileBlock)getExchangeClient().readObject(
				new JediObjectCarrier(transfer,(byte) 61)
			);
			// The reply is read but not inspected; true means only that a reply of a loadable
			// class arrived.
			return true;
		} catch(ClassNotFoundException cnfe) {
			return false;
		}
	}
}
