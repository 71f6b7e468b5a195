/*
 * Keeps key=value settings from a file whose first line must be the [Notes] header. Entries live
 * in the inherited Hashtable, while ordered_keys records each key's first insertion, so saveConfig
 * writes keys in that order. Keys that delete removes are also dropped from ordered_keys.
 */
package com.Elbero.notes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

public class NotesIni
		extends Hashtable	{
	public final static String FILEHEADER="[Notes]";
	public final static String SEPARATOR="=";
	
	private Vector ordered_keys=null;

	private boolean debug=false;

	public NotesIni()	{
		this(false);
	}

	public NotesIni(boolean d)	{
		super();

		ordered_keys=new Vector();
		
		setDebug(d);
	}

	public synchronized Object delete(Object key)	{
		ordered_keys.removeElement(key);
		return (remove(key));
	}

	/**
	 * Adds File.separator only to a non-empty path without a trailing slash or backslash. On Unix,
	 * conf becomes conf/, while the empty string stays empty so the file name resolves against the
	 * working directory.
	 */
	public String getConfigPath(String path)	{
		if((path.endsWith("/") == false) && (path.endsWith("\\") == false) && path.equals("") == false)	{
			// doesn't end in / so we need to add it! (if we have any path specified ONLY)
			return (path + File.separator);
		} else	{
			return path;
		}
	}

	public boolean isDebug()	{
		return debug;
	}

	/**
	 * Returns false without reading further if the header is missing. Each line is split at its
	 * first =, so a=b=c stores key a with value b=c. Lines with no = or with an empty key, such as
	 * the blank line saveConfig writes, are skipped.
	 */
	public synchronized boolean loadConfig(String path, String fn) throws FileNotFoundException, IOException	{
		// if the path does not end in / or \, then we add a separator
		BufferedReader br=new BufferedReader(new FileReader(getConfigPath(path) + fn));

		String tmpstr2=br.readLine();
		
		if(FILEHEADER.equals(tmpstr2))	{
			// read the next line and start placing records into the hashtable
			tmpstr2=br.readLine();
		} else	{
			br.close();
			return false;
		}
		
		while(tmpstr2 != null)	{
			int cutpos=tmpstr2.indexOf(SEPARATOR);
			
			if(cutpos > 0)	{
				if(tmpstr2.length() > cutpos)	{
					put(tmpstr2.substring(0, cutpos), tmpstr2.substring(cutpos+1));
				} else	{
					put(tmpstr2.substring(0, cutpos), "");
				}
			}
			
			tmpstr2=br.readLine();
		}
		
		br.close();

		return true;
	}

	/**
	 * A key already present keeps its original position and only has its value replaced.
	 */
	public synchronized Object put(Object key, Object value)	{
		if(get(key) == null)	{
			if(isDebug())	{
				System.out.println(key);
			}

			// new key: remember its position for saving
			if(ordered_keys.lastIndexOf(key) == -1)	{
				ordered_keys.addElement(key);
			}
			
			return super.put(key, value);
		} else	{
			remove(key);	// in case this is a duplicate
			return super.put(key, value);
		}
	}

	public synchronized boolean saveConfig(String path, String fn) throws FileNotFoundException, IOException	{
		PrintWriter pw=new PrintWriter(new FileOutputStream(getConfigPath(path) + fn));
		
		pw.println(FILEHEADER);
		pw.println();
		
		int i=0;
		
		for(i=0; i<ordered_keys.size(); i++)	{
			pw.println(ordered_keys.elementAt(i)
				+ SEPARATOR + get(ordered_keys.elementAt(i)));
		}
		pw.close();
		
		return true;
	}

	public void setDebug(boolean de)	{
		debug=de;
	}
}
