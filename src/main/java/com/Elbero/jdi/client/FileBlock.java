/*
 * Carries one chunk of a file transfer. Each chunk holds source and destination files, a
 * permission mask, owner and group strings, the chunk bytes with a separate size, a sequence
 * number and an error code. It is Serializable, and it is the payload that FileTransferCommand
 * wraps and that the JediClient block methods take and return.
 */
package com.Elbero.jdi.client;

import java.io.File;
import java.io.Serializable;

public class FileBlock implements Serializable
{
	private File		source			= null;
	private File		destination		= null;
	private long		sequenceNumber	= 0;
	/**
	 * blocksize is kept separately and is never checked against block.length; the array is held by
	 * reference.
	 */
	private byte[]		block			= null;
	private int			blocksize		= 0;
	private int			errno			= 0;
	private String 		filemask		= null;
	private String 		fileowner		= null;
	private String		filegroup		= null;

	public FileBlock()
	{
	}

	/**
	 * Builds a block that carries only an error code, with every other field left at null or zero.
	 */
	public FileBlock(int errno)
	{
		setErrno(errno);
	}

	/**
	 * Routes each argument through its setter, none of which validates anything.
	 */
	public FileBlock(File source, File destination, String filemask, String fileowner,
			String filegroup, byte[] block, int blocksize, long sequenceNumber, int errno)
	{
		setSource(source);
		setDestination(destination);
		setFilemask(filemask);
		setFileowner(fileowner);
		setFilegroup(filegroup);
		setBlock(block);
		setBlocksize(blocksize);
		setSequenceNumber(sequenceNumber);
		setErrno(errno);
	}

	public byte[] getBlock()
	{
		return block;
	}

	public int getBlocksize()
	{
		return blocksize;
	}

	public File getDestination()
	{
		return destination;
	}

	public int getErrno()
	{
		return errno;
	}

	public String getFilegroup()
	{
		return filegroup;
	}

	public String getFilemask()
	{
		return filemask;
	}

	public String getFileowner()
	{
		return fileowner;
	}

	public long getSequenceNumber()
	{
		return sequenceNumber;
	}

	public File getSource()
	{
		return source;
	}

	public void setBlock(byte[] newBlock)
	{
		block = newBlock;
	}

	public void setBlocksize(int newBlocksize)
	{
		blocksize = newBlocksize;
	}

	public void setDestination(File newDestination)
	{
		destination = newDestination;
	}

	public void setErrno(int newErrno)
	{
		errno = newErrno;
	}

	public void setFilegroup(String newFilegroup)
	{
		filegroup = newFilegroup;
	}

	public void setFilemask(String newFilemask)
	{
		filemask = newFilemask;
	}

	public void setFileowner(String newFileowner)
	{
		fileowner = newFileowner;
	}

	public void setSequenceNumber(long newSequenceNumber)
	{
		sequenceNumber = newSequenceNumber;
	}

	public void setSource(File newSource)
	{
		source = newSource;
	}
}
