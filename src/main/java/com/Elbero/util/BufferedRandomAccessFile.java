/*
 * Views the file as consecutive blocks of BUFFER_SIZE bytes: selectBuffer seeks to a block's first
 * byte and records its index, and nextBuffer and previousBuffer step from that recorded index.
 */
package com.Elbero.util;

public class BufferedRandomAccessFile extends java.io.RandomAccessFile
{
	public static int BUFFER_SIZE=1024*16;
	private int bufferid=-1;




public BufferedRandomAccessFile(java.io.File file, java.lang.String method) throws java.io.IOException 
{
	super(file, method);
}




public BufferedRandomAccessFile(String arg0, String arg1) throws java.io.FileNotFoundException
{
	super(arg0, arg1);
}




public int nextBuffer() throws java.io.IOException 
{
    selectBuffer(bufferid+1);
    return bufferid;  // return selected buffer id
}




public int previousBuffer() throws java.io.IOException 
{
    selectBuffer(bufferid-1);
    return bufferid;  // return selected buffer id
}




public int selectBuffer(int n) throws java.io.IOException 
{
 	// Block 2 starts at byte 32768; it is rejected with -1, leaving the recorded index unchanged,
 	// only when that offset exceeds the file length.
 	if(((long)n*BUFFER_SIZE) > length()) return -1;
 	if(((long)n*BUFFER_SIZE) < 0) return -1;
 	seek((long)n*BUFFER_SIZE);
 	bufferid=n;
 	return bufferid;
}
}
