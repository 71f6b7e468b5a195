package com.Elbero.util;

import java.io.IOException;
import java.io.InputStream;

/* Stdio.java
 * Class utilities for reading the standard input.
 */

public class Stdio {
	
	// Test code here
	public static void main(String args[]) {
		try{
			System.out.println(scanf());
		}catch(Exception e){}
	}
	
	/**
	 * Waits for new data from System.in and returns it when LF appears,
	 * at end of stream, or after 255 characters.
	 */
	public static String scanf() throws IOException {
		return scanf(System.in);
	}
	
	/**
	 * Waits for new data from InputStream and returns it when LF appears,
	 * at end of stream, or after 255 characters.
	 * @param is
	 * @return String, not null
	 * @throws IOException
	 */
	public static String scanf(InputStream is) throws IOException {
		byte b = 0;
		byte[] s = new byte[255]; // no buffer longer than 255 chars for you!
		int i = 0;
		try {
			// Only one leading CR is skipped. A CR later in the line is kept in the result.
			b = (byte) is.read();
			
			// CR?
			if (b == 13)
				b = (byte) is.read();
			// LF?
			while (b != 10 && i < 255 && b != -1) {
				s[i++] = b;
				b = (byte) is.read();
			}
		}catch(IOException e) {
			throw e;
		}
		// Bytes are decoded with the platform default charset. An immediate LF or end of stream
		// gives "".
		return new String(s, 0, i);
	}
}
