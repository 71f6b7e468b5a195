/*
 * Static helpers for browsing console logs. getLogFilesList maps the accepted file names to File
 * objects. readBlock then reads one of those files in fixed-size blocks, opening and closing it on
 * each call, so nothing is kept between reads.
 */
package com.Elbero.jdi.consolelog;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;

/**
 * Lists and reads a partition's console log files for log browsing over the object protocol.
 */
public class ConsoleLogFileManager {

	/**
	 * @param dir the folder of the console logs
	 * @param filter which files are console logs
	 * @return file name -> File of the accepted files; empty if the folder cannot be listed
	 */
	public static Hashtable getLogFilesList(String dir, ConsoleLogFileFilter filter) {
		Hashtable list = new Hashtable();
		// The cast selects the FileFilter overload of listFiles; the filter is also a
		// FilenameFilter, so the call would otherwise be ambiguous.
		File[] files = new File(dir).listFiles((FileFilter) filter);
		if (files == null)
			return list;
		for (int i = 0; i < files.length; i++)
			list.put(files[i].getName(), files[i]);
		return list;
	}

	/**
	 * Reads block number blockId (from 0) of blockSize bytes. The last block may be shorter; a
	 * block past the end is empty.
	 * @return the bytes of the block
	 */
	public static byte[] readBlock(File f, long blockId, long blockSize) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(f, "r");
		try {
			long offset = blockId * blockSize;
			// For a 2500-byte file with blockSize 1000, blocks 0 to 2 give 1000, 1000 and 500
			// bytes. Block 3 gives a negative length and so an empty array.
			long length = Math.min(blockSize, raf.length() - offset);
			if (length <= 0)
				return new byte[0];
			byte[] block = new byte[(int) length];
			raf.seek(offset);
			raf.readFully(block);
			return block;
		} finally {
			raf.close();
		}
	}
}
