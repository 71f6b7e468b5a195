package com.Elbero.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Holds the block information (address and size of each cached block)
 * used by the cached files.
 *
 * <p>The current data strucure holds these bytes as they are organized
 * in the underlying table:
 * <pre><code>
 *   8 Bytes    - block_size is saved on the first 8 bytes of the file.
 *
 *    Then each 16 Bytes set has the following structure:
 *
 *   8 Bytes    - block_address
 *   8 Bytes    - block_size
 *
 * </code></pre>
 *
 * <p>If there is no information for storing a block address
 * of some data block then the block address is set to -1.
 * If this happens on reading the block address,
 * a CacheMissException is thrown.
 */
public class MapFile{

	/**
	 * Each long takes 8 bytes. A record holds two, so each block id takes 16 bytes.
	 */
	public static final long RECORD_SIZE=8;
 public static final long HEADER_SIZE = 8;
	/**
	 * Written into gap records when a block id beyond the end of the map is stored.
	 */
	public static final long UNUSED_BLOCK_MARK = -1;

	private RandomAccessFile map = null;
 private long blockSize;

 /**
  * Class constructor. Initialize an existing map file.
  * @param mapfilename The name of the map file.
  */
 public MapFile(String mapfilename) throws IOException {

  if(!new File(mapfilename).exists()){
   throw new IOException("Map file not found!");
  }
  map = new RandomAccessFile(mapfilename, "rw");
  // Read the block size form the file.
  blockSize = readBlockSize();
 }

 /**
  * Class constructor. Opens the map, creating it if it does not exist.
  * @param mapfilename The name of the map file.
  * @param blocksize   The block size that will be used. This parameter is
  *                    written to the header only when a new map file is created.
  */
 public MapFile(String mapfilename, long blocksize) throws IOException {
  // For an existing map, the header is neither read nor rewritten. The given blocksize is kept in
  // memory only.
  if(new File(mapfilename).exists()){
   map = new RandomAccessFile(mapfilename, "rw");
   blockSize = blocksize;
  }else{
   map = new RandomAccessFile(mapfilename, "rw");
   initMap(blocksize);
   blockSize = blocksize;
  }
 }

 /**
	* Calculates the position of the block identified by the blockid.
	*
	* @param blockid The id of the requested block
	* @return The position in the map where the requested block address is stored.
	*/
 protected long calculateBlockPosition(long blockid){
		// Example: blockid 50 gives 50 * 16 + 8 = 808.
		return (blockid * RECORD_SIZE * 2) + HEADER_SIZE;
 }

 public void close() throws IOException{
  if( map != null ){
   map.close();
   map = null;
  }
 }

 /**
 * Ensures that the MapFile is properly closed at destruction.
 */
 public void finalize() throws Throwable{
  // Closes without nulling the field.
  if( map != null )
   map.close();
 }

 /**
  * Returns the block address and block size.
  *
  * @param blockid The id of the block for which the address info is needed
  * @return An array of long with two positions, where the block location and its size are stored
  */
 public long[] getBlockAddress(long blockid) throws IOException{

  long[] blockaddr = new long[2];

  // Ids at or past the end of the map count as misses, not end-of-file errors.
  if( map.length() <= calculateBlockPosition(blockid) ){
   throw new CacheMissException("block not cached",blockid);
  }

  map.seek(calculateBlockPosition(blockid));
  blockaddr[0] = map.readLong();
  blockaddr[1] = map.readLong();

  // Gap records written by storeBlockAddress hold -1 and are reported as misses.
  if (blockaddr[0]==UNUSED_BLOCK_MARK) {
   throw new CacheMissException("block not cached",blockid);
  }
  return blockaddr;
 }

 public long getBlockSize(){
  return blockSize;
 }
 /**
  * Initializes the map.
  */
 protected void initMap(long blocksize) throws IOException{

  // The header sits at offset 0, ahead of every record.
  map.seek(0);
  map.writeLong(blocksize);

 }

 /**
  * Reads the block size from the map header.
  * "Block size" is a long type value, thus it is saved on 8 bytes.
  * @return long The block size.
  */
 protected long readBlockSize() throws IOException{

  map.seek(0);
  return map.readLong();

 }


 /**
  * Stores the address and length of a block in the map.
  */
 public void storeBlockAddress(long blockid, long blocklength, long address) throws IOException{
  map.seek(map.length());
  // Pads with unused records up to the target. Example: a header-only map of length 8 storing id 2
  // gets records for ids 0 and 1, then id 2 at 40.
  while ( calculateBlockPosition(blockid) > map.length() ) {
   map.writeLong(UNUSED_BLOCK_MARK);
   map.writeLong(UNUSED_BLOCK_MARK);
  }
  // An existing record is overwritten in place.
  map.seek(calculateBlockPosition(blockid));
  map.writeLong(address);
  map.writeLong(blocklength);
 }

}
