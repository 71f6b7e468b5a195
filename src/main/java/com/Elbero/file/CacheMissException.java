package com.Elbero.file;

import java.io.IOException;

/**
 * Exception class. Used to signal that the requested block is not
 * cached.
 */
public class CacheMissException extends IOException{

	/**
	 * Stays -1 unless the two-argument constructor sets it. The setter is private, so the id
	 * cannot change after construction.
	 */
	private long blockid=-1;

	/**
	 * Class constructor
    */
	public CacheMissException(){
		super();
	}

	/**
	 * Class constructor
	 *
	 *@param descr The cause of the exception
    */
	public CacheMissException(String descr){
		super(descr);
	}

	/**
	 * Class constructor
	 *
	 *@param descr The cause of the exception
	 *@param blockid The id of the cache missed block
    */
	public CacheMissException(String descr, long blockid){
		super(descr);
		setBlockid(blockid);
	}
	
	/**
	 * Returns the blockid.
	 * @return long
	 */
	public long getBlockid() {
		return blockid;
	}

	/**
	 * Sets the blockid.
	 * @param blockid The blockid to set
	 */
	private void setBlockid(long blockid) {
		this.blockid = blockid;
	}


}
