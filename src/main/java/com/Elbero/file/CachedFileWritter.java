package com.Elbero.file;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Appends or overwrites blocks in the data file and records each block's address and size in the
 * map. The layout is the one CachedRandomAccessFile reads.
 */
public class CachedFileWritter {
  /**
   * 64 * 1024. This value reaches the map header only when the map file is newly created.
   */
  public static final long BLOCK_SIZE = 65536;
  private MapFile map = null;
  private RandomAccessFile data = null;
  /**
   * Class constructor.
   * @param mapfile Path to the map file
   * @param datafile Path to the data file.
   */
  public CachedFileWritter(String mapfile, String datafile) throws IOException {
    map = new MapFile(mapfile, BLOCK_SIZE);
    data = new RandomAccessFile(datafile, "rw");
  }

  /**
  	 * Calculates the position of the block identified by the blockid.
  	 *
  	 * @param blockid The id of the requested block
  	 * @return The position of the block.
  	 */
  public long calculateBlockPosition(long blockid) throws IOException {
      // Logical offset in the cached content, not an address in the data file. Example: block 3
      // starts at 3 * 65536 = 196608.
      return (blockid * BLOCK_SIZE);
  }

  /**
	* Closes the CachedFileWritter and its associated files.
	*/
  public void close() throws IOException {
    // The fields are nulled after closing, so a second close, such as the one from finalize, does
    // nothing.
    if (map != null)
      map.close();
    if (data != null)
      data.close();

    map = null;
    data = null;
  }

  /**
 * Ensures that the CachedFileWritter is properly closed at destruction.
 */
  public void finalize() throws Throwable {
    close();
  }

  /**
  * Returns the id of the block containing the fpos.
  *
  * @param fpos The position to query for the block id.
  */
  public long getBlockId(long fpos) {
    // Example: fpos 200000 lies in block 3, since 200000 / 65536 = 3.05.
    return (int)(fpos / BLOCK_SIZE);
  }

  /**
 * Returns true if the file pointer (fpos) is in the cached area.
 */
  public boolean isCached(long fpos) throws IOException {

    // Read the block that contains the fpos...
    long blockid = getBlockId(fpos);

    byte[] block;
    try {
        block = readBlock(blockid);
    }
    catch (CacheMissException e) {
        // A block with no map entry counts as not cached rather than as an error.
        return false;
    }
    if (block == null) {
        return false;
    }

    // A block may be shorter than BLOCK_SIZE, so its logical range ends at bpos + block.length.
    long bpos = calculateBlockPosition(blockid);
    // the block is cached; check that it reaches the fpos.
    if (bpos + block.length > fpos) {
    	return true;
    }

    return false;
  }

  /**
  * Reads a block from the data file.
  *
  * @param blockid The id of the block.
  * @return byte[] An array of bytes containing the requested block, with a
  *        size identical (or less) to the requested blocksize.
  */
  public byte[] readBlock(long blockid) throws IOException, CacheMissException {
      // Get starting address and size of requested block
      // from Map.
      long[] bpos = map.getBlockAddress(blockid);
      // The size comes from the map and must fit an int to be used as an array length.
      if (bpos[1] > Integer.MAX_VALUE) {
          throw new IOException("Read failuire: Block size exceeded the MAX_INT value.");
      }

      // create our block storage
      byte[] block = new byte[(int) bpos[1]];

      // seek to the address of the block.
      data.seek(bpos[0]);

      // read it
      int bytesRead = data.read(block);

      // could it be that it wasn't possible to read exactly the requested number of bytes?
      // this should only occur if for some reason the map position is wrong.
      if (bytesRead != bpos[1]) {
          throw new IOException("Read failuire: incomplete block reading.");
      }
      return block;
  }

  /**
  * Writes a block to the data file.
  *
  * @param blockid The id of the block.
  * @param block The block of data that will be written to the file.
  * @return <b>1</b> if the write operation updated an existing block,
  *         <b>0</b> if it wrote a block at the end of the file.
  */
  public int writeBlock(long blockid, byte[] block) throws IOException {
      return writeBlock(blockid, block, block.length);
  }

  /**
  * Writes a block to the data file.
  *
  * @param blockid The id of the block.
  * @param block The block of data that will be written to the file.
  * @param blocksize The size of the block to be written, this should be less
  *                  or equal to the size of the block buffer.
  * @return <b>1</b> if the write operation updated an existing block,
  *         <b>0</b> if it wrote a block at the end of the file.
  */
  public int writeBlock(long blockid, byte[] block, int blocksize) throws IOException {
      // A known block is rewritten at its old address, unless it grew and another block follows it;
      // then it moves to the end of the file.
      try {
          // If the requested blockid is already in the map an
          // exception (CacheMissException) will not be thrown.
          // Therefore we assume that the block in question exists
          // within the data file.
          long[] bpos = map.getBlockAddress(blockid);

          // so lets seek to where it is (or to the end of the file if it no longer fits) and write it.
          long addr = (blocksize > bpos[1] && bpos[0] + bpos[1] < data.length()) ? data.length() : bpos[0];
          data.seek(addr);
          data.write(block, 0, blocksize);

          // now update the map with the new block size and address.
          map.storeBlockAddress(blockid, blocksize, addr);
          // everything went well... lets return 1.
          return 1;
      }
      catch (CacheMissException e) {
          // here we know we have a new block.
          // lets write it at the end of the file.
          data.seek(data.length());
          // Appended blocks start at the old file length. After the write, the pointer sits at the
          // block's end, so the start is the pointer minus blocksize.
          data.write(block, 0, blocksize);

          // now update the map...
          // storeBlockAddress will take care of new blocks.
          map.storeBlockAddress(blockid, blocksize, data.getFilePointer() - blocksize);
          return 0;
      }
  }

}
