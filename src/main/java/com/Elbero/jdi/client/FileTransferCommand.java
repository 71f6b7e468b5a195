/*
 * Pairs a one-byte transfer command code with an optional FileBlock payload; the shorter
 * constructors leave the block null, and the default type is COMMUNICATION_TEST.
 */
package com.Elbero.jdi.client;

import java.io.Serializable;

public class FileTransferCommand implements Serializable {

	public static final byte COMMUNICATION_TEST = 0x00;
	public static final byte UPLOAD_BLOCK = 0x01;
	public static final byte DOWNLOAD_BLOCK = 0x02;
	public static final byte CANCEL_UPLOAD = 0x03;
	public static final byte CANCEL_DOWNLOAD = 0x04;

	private FileBlock block = null;
	private byte type = COMMUNICATION_TEST;

	public FileTransferCommand() {
		this(COMMUNICATION_TEST, null);
	}

	/**
	 * The type is not checked against the five codes above and has no setter, so it is fixed once
	 * constructed.
	 */
	public FileTransferCommand(byte type) {
		this(type, null);
	}

	public FileTransferCommand(byte type, FileBlock block) {
		this.type = type;
		this.block = block;
	}

	public FileBlock getBlock() {
		return block;
	}

	public byte getType() {
		return type;
	}

	public void setBlock(FileBlock newBlock) {
		block = newBlock;
	}
}
