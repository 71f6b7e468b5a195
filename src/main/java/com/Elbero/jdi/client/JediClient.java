/*
 * Declares the operations a client offers against a remote service. These cover connecting and
 * logging in, managing named Domino servers and the service itself, console access and log
 * reading, and Domino setup. They also cover certificate commands and block-wise file upload and
 * download. Connection, login, timeout and server-information methods return plain values without
 * checked exceptions, while the remote operations declare IOException. Each setup operation comes
 * as a boolean form and as a form that returns a String array.
 */
package com.Elbero.jdi.client;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public interface JediClient
{

	public boolean			connect();

	public boolean			disableConsole() throws IOException;

	public boolean			disconnect();

	public Vector			diskSpace() throws IOException;

	/**
	 * The setup methods take a DominoAdvancedSetup or a DominoEasySetup; the latter carries its
	 * answers as Properties entries plus ID file bytes.
	 */
	public boolean 			doDominoAdvancedSetup(DominoAdvancedSetup advancedSetup) throws IOException;

	public String[]			doDominoAdvancedSetup2(DominoAdvancedSetup advancedSetup) throws IOException;

	public boolean 			doDominoEasySetup(DominoEasySetup EasySetup) throws IOException;

	public String[]			doDominoEasySetup2(DominoEasySetup EasySetup) throws IOException;

	/**
	 * The whole-file methods take a permission string, owner and group besides the two paths, the
	 * same fields a FileBlock carries, while the block methods move one FileBlock at a time.
	 */
	public boolean			downloadFile(File src, File dst, String permision, String ownerUser, String group) throws IOException;

	public FileBlock		downloadFileBlock(FileBlock block) throws IOException;

	public boolean			enableConsole(String Username, String Password, int ConsoleRefreshInterval) throws IOException;

	public byte[]			executeCertificateManagementCommand(byte cTransactionType, Object[] ola) throws IOException;

	public boolean			executeConsoleCommand(String command, String target) throws IOException;

	public ConnectionInfo	getConnectionInfo();

	public Properties		getHostUNID();

	public long				getServerStartupTime();

	public Calendar			getServerTime();

	public String 			getServerVersion();

	public long				getTimeOffset();

	public int				getTimeout();

	public boolean			isConnected();

	public boolean			isLoggedIn();

	public boolean			isSslEnabled();

	public boolean			killAll() throws IOException;

	public boolean			killDomino(String Name) throws IOException;

	public File[]			listConsoleLogFiles(String Name) throws IOException;

	/**
	 * listDominos alone also declares InvalidClassException, a Java object-serialization
	 * exception.
	 */
	public Hashtable		listDominos() throws InvalidClassException, IOException;

	public Vector			listProcesses(String Name) throws IOException;

	public boolean			login();

	public boolean			logout();

	public byte[]			readConsoleLogBlock(String targetIDName, File logFile, long startPointer, long blockSize) throws IOException;

	public boolean			reloadConfig() throws IOException;

	public boolean			reloadFullConfig() throws IOException;

	public boolean			removeReports() throws IOException;

	public boolean 			restartDomino(String Name) throws IOException;

	public boolean 			restartJedi() throws IOException;

	public boolean			runReports() throws IOException;

	public void				setConnectionInfo(ConnectionInfo newConnectionInfo);

	public void				setTimeout(int newTimeout);

	public boolean			shutdownJedi() throws IOException;

	public boolean 			startAll() throws IOException;

	public boolean			startDomino(String Name) throws IOException;

	public boolean			stopAll() throws IOException;

	public boolean			stopDomino(String Name) throws IOException;

	public boolean			testEmail() throws IOException;

	public boolean			updateCode() throws IOException;

	public boolean			uploadFile(File src, File dst, String permission, String ownerUser, String group) throws IOException;

	public boolean			uploadFileBlock(FileBlock block) throws IOException;
}
