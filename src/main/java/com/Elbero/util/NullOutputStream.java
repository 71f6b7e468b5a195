package com.Elbero.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Byte output stream used for routing data to a /dev/null stream. You can't
 * get it back, once it's written to the stream. This class implements the null
 * object pattern.
 *  
 */
public class NullOutputStream extends OutputStream {
	
	/**
	 * NOP - do nothing - drop it on the floor.
	 *  
	 */
	public void write(int b) throws IOException {
	}

}
