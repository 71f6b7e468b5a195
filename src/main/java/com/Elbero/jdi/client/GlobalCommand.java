/*
 * Describes a server-wide command as a one-byte type code plus an optional array of string
 * arguments; the no-argument constructor gives LOGIN with null arguments.
 */
package com.Elbero.jdi.client;

import java.io.Serializable;

public class GlobalCommand implements Serializable {

	/**
	 * Codes fall into two runs, 0x00 to 0x0B and 0x64 (100) to 0x6F (111), and each must stay
	 * distinct; setType accepts any byte without checking that it is one of these.
	 */
	public static final byte	LOGIN					= 0x00;
	public static final byte	LOGOUT					= 0x01;
	public static final byte	LIST_DOMINOS			= 0x02;
	public static final byte	DOMINO_STATUS			= 0x03;
	public static final byte	START_DOMINO			= 0x04;
	public static final byte 	STOP_DOMINO				= 0x05;
	public static final byte 	KILL_DOMINO				= 0x06;
	public static final byte	RESTART_DOMINO			= 0x07;
	public static final byte	DOMINO_CONSOLE_ENABLE	= 0x08;
	public static final byte	DOMINO_CONSOLE_DISABLE	= 0x09;
	public static final byte	CONSOLE_COMMAND			= 0x0A;
	public static final byte	PROCESS_LIST			= 0x0B;
	public static final byte	SHUTDOWN				= 0x64;
	public static final byte 	START_ALL				= 0x65;
	public static final byte 	STOP_ALL				= 0x66;
	public static final byte 	KILL_ALL				= 0x67;
	public static final byte	CONFIG_RELOAD			= 0x68;
	public static final byte	CODE_UPDATE				= 0x69;
	public static final byte	REMOVE_REPORTS			= 0x6A;
	public static final byte	DISK_SPACE				= 0x6B;
	public static final byte	RUN_REPORTS				= 0x6C;
	public static final byte	TEST_EMAIL				= 0x6D;
	public static final byte	JEDI_RELOAD				= 0x6E;
	public static final byte	JEDI_RESTART			= 0x6F;

	/**
	 * args is held by reference and may be null, as the no-argument constructor leaves it.
	 */
	private String[]		args	= null;
	private byte			type	= LOGIN;

	public GlobalCommand()
	{
		this(LOGIN, null);
	}

	public GlobalCommand(byte type, String[] args)
	{
		setType(type);
		setArgs(args);
	}

	public String[] getArgs()
	{
		return args;
	}

	public byte getType()
	{
		return type;
	}

	public void setArgs(String[] newArgs)
	{
		args = newArgs;
	}

	public void setType(byte newType)
	{
		type = newType;
	}
}
