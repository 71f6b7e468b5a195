/*
 * Holds one log-browsing request as a one-byte subtype and an argument array. The constructors and
 * setters are protected, so only the same package or subclasses can create or change a command,
 * while getters are public.
 */
package com.Elbero.jdi.client;

import java.io.Serializable;

public class LogBrowsingCommand implements Serializable {

	/**
	 * These subtypes are numbered 51 to 53. The first shares the value 51 with
	 * JediObjectCarrier.LOG_BROWSING_COMMAND, but it is a separate constant.
	 */
	public static final byte CONSOLE_LOGS_LIST 			=	51;
	public static final byte CONSOLE_LOG_BLOCK_REQUEST 	=	52;
	public static final byte CONSOLE_LOG_SEARCH 		=	53;
	
	private byte 	type = 0;
	/**
	 * When the command is serialized, every array element must itself be serializable.
	 */
	private Object[]  args = null;



	protected LogBrowsingCommand() 	{ }
	
	protected LogBrowsingCommand(byte type, Object[] args) {
		super();
		
		setType(type);
		setArgs(args);
	
	}	
	
	public Object[] getArgs() {
		return args;
	}
	
	public byte getType() {
		return type;
	}
	
	protected void setArgs(Object[] newArgs) {
		args = newArgs;
	}
	
	protected void setType(byte newType) {
		type = newType;
	}
	
}
