/*
 * Wraps any payload in a serializable envelope tagged with a one-byte type code, so both travel
 * together as one object. The constants name the type codes and are grouped by area in decade
 * ranges: 0 to 22 for general messages, 31 to 32 for setup, 41 to 42 for reports, 51 for logs, 61
 * to 63 for file transfer and server time, and 71 for certificates. Every code value is distinct.
 * The carrier only stores the pair and never checks that the type matches the payload.
 */
package com.Elbero.jdi.client;

import java.io.Serializable;

public class JediObjectCarrier implements Serializable {

	//------------------------------
	//	GENERAL MESSAGES
	//------------------------------
	public static final byte 	GLOBAL_COMMAND 	= 0;
	public static final byte 	CONSOLE_COMMAND = 1;
	public static final byte 	COMMAND_RESULT	= 2;
	public static final byte 	DOMINO_STATUS 	= 9;
	public static final byte 	DOMINO_LIST 	= 10;
	public static final byte 	EVENT 			= 11;
	public static final byte	VERSION			= 21;
	public static final byte	HOST_UNID		= 22;
	
	//---------------------------------
	//	DOMINO SETUP CONFIGURATION
	//--------------------------------- 
	public static final byte 	DOMINO_EASY_SETUP 		= 31;
	public static final byte 	DOMINO_ADVANCED_SETUP 	= 32;
	
	//---------------------------------
	//	REPORT SETUP CONFIGURATION
	//---------------------------------
	public static final byte 	REPORT_FILE_LIST 	=	41;
	public static final byte 	REPORT_FILE_LIST_REQUEST =	42;
		
	//---------------------------------
	//	LOG DOWNLOAD & SEARCHING  
	//---------------------------------
	public static final byte 	LOG_BROWSING_COMMAND =	51;
	
	//---------------------------------
	//	FILE TRANSFER 
	//---------------------------------
	public static final byte 	FILE_TRANSFER_COMMAND =	61;
	
	//---------------------------------
	//	CERTIFICATE MANAGEMENT
	//---------------------------------
	public static final byte	CERTIFICATE_MANAGEMENT_COMMAND = 71;
	
	//---------------------------------
	//	SERVER TIME
	//---------------------------------
	public static final byte	SERVER_TIME			= 62;
	/**
	 * The server time codes come right after FILE_TRANSFER_COMMAND's 61 in number, even though
	 * they are declared after the certificate code.
	 */
	public static final byte	SERVER_STARTUP_TIME	= 63;
		
		
	private byte 	type 	= 0;
	/**
	 * Because this field is a plain serializable field of type Object, serializing the carrier
	 * fails unless the payload object is serializable too.
	 */
	private Object 	content = null;
	
	
	public JediObjectCarrier() {
	
		// The type defaults to 0, the same value as GLOBAL_COMMAND, and the content defaults to
		// null.
		this(null,(byte) 0);
	
	}	
	
	/**
	 * Any byte is accepted as the type, including values that match none of the constants.
	 */
	public JediObjectCarrier(Object content, byte type) {
		super();
		
		setContent(content);
		setType(type);
	
	}	
	
	public Object getContent() {
		return content;
	}
	
	public byte getType() {
		return type;
	}
	
	public void setContent(Object newContent) {
		content = newContent;
	}
	
	public void setType(byte newType) {
		type = newType;
	}
	
}
