/*
 * Copies the contents of a cached map and data file pair into an output file in 256-byte chunks,
 * stopping when read returns -1 or an exception is printed.
 */
package com.Elbero.file;

import java.io.FileOutputStream;

public class Test {

 public static void main(String[] args) {
  try {
    FileOutputStream output = new FileOutputStream("c:/temp/test1.zip");
    CachedRandomAccessFile craf = new CachedRandomAccessFile("c:/temp/test.map", "c:/temp/test.dat");

    byte[] block = new byte[256];
    int read;
    read = craf.read(block);

    while (read != -1) {
        // Only the bytes actually read are written, because the final read can fill less than the
        // 256-byte buffer.
        output.write(block, 0, read);
        read = craf.read(block);
    }

    output.close();
    craf.close();

  }
  catch (Exception e) {
    e.printStackTrace();
  }
 }

}
