/*
 * Accepts files whose name ends with the extension and whose last bytes contain the terminator
 * string ("EndOfQueue" by default). It reads from the terminator length plus two bytes before the
 * end, so up to two trailing line-break bytes are tolerated. Any IOException rejects the file, and
 * the file is closed in every case.
 */
package com.Elbero.jdi.report;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 *
 * Description:  Identifies report output files. Finds the file terminate string
 * (if exists) and returns true if is found this string specified. Check the
 * accept method for more info.
 */

public class ReportFileFilter implements FileFilter {

  private String extension;
  private String fileTerminator = "EndOfQueue";

  public ReportFileFilter() {
  }

  public ReportFileFilter(String extension) {
    setExtension(extension);
  }

  public ReportFileFilter(String extension, String fileTerminator) {
    setExtension(extension);
    setFileTerminator(fileTerminator);
  }

    @Override
    public boolean accept(File pathname)
    {
		boolean done = false;

        if (pathname.isFile() && pathname.getName().endsWith(getExtension()))
		{
			RandomAccessFile raf = null;
			try
			{
				raf = new RandomAccessFile(pathname, "r");
				// Example: for a 100-byte file and the 10-character terminator, newpos is 88. If
				// newpos is 0 or less, the file is small and reading starts at byte 0.
				long newpos = raf.length()-getFileTerminator().length()-2;
				if(newpos > 0)
					raf.seek(raf.length()-getFileTerminator().length()-2);
				String line = raf.readLine();
				// The second line is needed when the terminator has no line break after it. In
				// that case the seek lands just before the preceding newline, so the first line is
				// a stray fragment and the second is the terminator.
				String line2 = raf.readLine();

				if(line != null && line.endsWith(getFileTerminator()))
					done = true;
				else if(line2 != null && line2.endsWith(getFileTerminator()))
					done = true;
			}catch(IOException e)
			{
				done = false;
			}finally
			{
				try
				{
					if(raf != null)	raf.close();
				}catch (IOException e){}
			}

        }
        return done;
    }

	public String getExtension() {
		return extension;
	}

	public String getFileTerminator() {
		return fileTerminator;
	}

	public void setExtension(String newExtension) {
		extension = newExtension;
	}

	public void setFileTerminator(String newFileTerminator) {
		fileTerminator = newFileTerminator;
	}
}
