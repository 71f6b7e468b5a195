package com.Elbero.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads data that is stored as cached blocks of fixed size.
 *
 * <p>The cached blocks do not require the cached file to be of a 
 * contiguous structure on the media. New blocks are appended to the
 * end of the data file, and a map of "block id" -> "block address, block size"
 * pairs is used for indexing the cached file.
 *
 * <p>Since currently the cached files use java.io.RandomAccessFile for 
 * the physical file access, no file locking mechanisms are involved in 
 * the process of accessing the file. More than one instance of the
 * CachedRandomAccessFile accessing the same cached file should be
 * avoided, since there is no garantee that no data corruption occurs
 * during these operations.<br>
 * 
 * <p>The cached file is composed by two actual files:
 *  the <b>map file</b> and the <b>data file</b>.
 *
 * The map file stores the block addresses of the cached data. The current
 * data structure holds these bytes as they are organized in the underlying
 * table:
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
 * The position of each 'block_address'<->'block_size' value
 * in the map file is computed using the blockid. For example
 * if you want the block with blockid = 50:
 * <pre><code>
 * block_address - pos 808 (8 + 50 * 16)
 * block_size    - pos 816 (8 + 50 * 16 + 8)
 * </code></pre>
 *
 * The data file stores an array of Bytes.
 */
public class CachedRandomAccessFile extends InputStream{
 
 private MapFile map=null;
 private RandomAccessFile data=null;

 public static final long BLOCK_SIZE = 64 * 1024; // 64KB

 /**
  * Logical read position in the cached content, not an offset in the data file.
  */
 private long fpos = 0;

 /**
  * -1 matches no real block, so the first seek always loads one.
  */
 private long blockid = -1;
 private byte[] block = null;


 /**
  * Class constructor.
  * @param mapfile Path to the map file
  * @param datafile Path to the data file.
  */
 public CachedRandomAccessFile(String mapfile, String datafile) throws IOException {

    map = new MapFile(mapfile, BLOCK_SIZE);
    data = new RandomAccessFile(datafile, "rw");

 }

 /**
  * Calculates the position of the block identified by the blockid.
  *
  * @param blockid The id of the requested block
  * @return The position of the block.
  */
 protected long calculateBlockPosition(long blockid){
   // Example: block 2 starts at logical offset 2 * 65536 = 131072.
   return (blockid * BLOCK_SIZE);
 }

 /**
	* Closes the CachedRandomAccessFile and its associated files.
	*/
 public void close() throws IOException{
		if( map != null )
			map.close();
		if( data != null )
			data.close();

		map = null;
		data = null;
 }

 /**
  * Ensures that the CachedRandomAccessFile is properly closed at destruction.
  */
 public void finalize() throws Throwable{
		close();
 }

 /**
  * Returns the id of the block containing the fpos.
  *
  * @param fpos The position to query for the block id.
  */
 public long getBlockId(long fpos){
  // Example: fpos 70000 lies in block 1.
  return (int) (fpos / BLOCK_SIZE);
 }


 /**
  * Read a byte of data.
  *
  * @return The byte read, or -1 if the position lies past the current block.
  * @exception IOException If an I/O error has occurred.
  */
 public int read() throws IOException, CacheMissException {
   int ret;
   // Loads the next block when fpos has crossed a block boundary. It throws CacheMissException if
   // that block is not cached.
   seek(fpos);
   // Offset inside the current block. Example: fpos 70000 in block 1 gives 70000 - 65536 = 4464.
   int pos = (int) (fpos - calculateBlockPosition(blockid));
   // seek checks the end of a block only when it loads that block. Reads that stay in the same
   // block reach its end here.
   if (pos >= block.length) {
       System.out.println(pos + " " + fpos + " " + block.length);
       return -1;
   }
   ret = block[pos];
   // Java bytes are signed. Adding 256 maps -128..-1 to 128..255, so -1 stays reserved for the
   // end.
   if( ret < 0 )
     ret += 256;
   // Advanced only after a byte was returned, so a failed read leaves the position unchanged.
   fpos++;
   return ret;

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
  * Sets the read position, measured from the beginning of this
  * file, at which the next read occurs. The block that contains
  * the position is loaded if it is not the current one.
  *
  * @param fpos   the offset position, measured in bytes from the
  *                   beginning of the file, at which to set the file
  *			pointer.
  * @exception CacheMissException if the block containing <code>fpos</code>
  *                     is not cached.
  * @exception IOException  if <code>fpos</code> lies past the end of its
  *                     block or if an I/O error occurs.
  */
 public void seek(long fpos) throws IOException, CacheMissException{

  long blockid = getBlockId(fpos);

  // Seeks within the loaded block skip the map lookup and the end check.
  if (blockid != this.blockid) {
   // Read the block that contains the fpos...
   byte[] block = readBlock(blockid);
   if (block == null) {
			throw new CacheMissException("null block read");
   }

  	// Example: block 1 of 1000 bytes covers 65536..66535. A seek to 66536 is rejected.
  	long bpos = calculateBlockPosition(blockid);

  // the position lies past the end of the cached block
    if (bpos + block.length <= fpos) {
      throw new IOException("eof reached");
    }

			// State changes only after every check passes. A failed seek keeps the previous block,
			// id and position.
			this.block = block;
			this.blockid = blockid;
		}
		// Set even when the block is unchanged.
		this.fpos = fpos;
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
      // A known block is rewritten at its old address unless it grew and another block follows it;
      // then it is moved to the end of the file.
      // The loaded block is dropped so the next seek reads the new contents.
      if (blockid == this.blockid) {
          this.blockid = -1;
      }
      try {
          // If the requested blockid is already in the map an
          // exception (CacheMissException) will not be thrown.
          // Therefore we assume that the block in question exists
          // within the data file.
          long[] bpos = map.getBlockAddress(blockid);

          long addr = bpos[0];
          if (blocksize > bpos[1] && bpos[0] + bpos[1] < data.length()) {
              addr = data.length();
          }

          // so lets seek to where it goes and write our new block.
          data.seek(addr);
          data.write(block, 0, blocksize);

          // now update the map with the new block size.
          map.storeBlockAddress(blockid, blocksize, addr);
          // everything went well... lets return 1.
          return 1;
      }
      catch (CacheMissException e) {
          // here we know we have a new block.
          // lets write it at the end of the file.
          data.seek(data.length());
          // Appended blocks start at the old file length. The pointer after the write minus
          // blocksize gives that start.
          data.write(block, 0, blocksize);

          // now update the map...
          // storeBlockAddress will take care of new blocks.
          map.storeBlockAddress(blockid, blocksize, data.getFilePointer() - blocksize);
          return 0;
      }
  }

}
