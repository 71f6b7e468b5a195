package com.Elbero.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The purpose of this class is to set
 * the Stdin member variable and override the
 * getProperty method.  These are the only
 * changes and they provide the system a straight-forward
 * method for getting and setting properties while running
 * from the command line.  Just put in a flag that can cause
 * the system to use this instead of the Properties class.
 */

public class InteractiveProps extends Properties {

/**
 * stdin holds the stream to read property values from,
 * System.in by default.
 */
public InputStream stdin;
private transient BufferedReader reader;
private transient InputStream readerSource;
public InteractiveProps() {
	this(System.in);
}
public InteractiveProps(InputStream is) {
	setStdin(is);
}
/**
 * @param defaults java.util.Properties
 */
public InteractiveProps(Properties defaults) {
	this(defaults,System.in);
}
/**
 * @param defaults java.util.Properties
 */
public InteractiveProps(Properties defaults, InputStream is)
{
	super(defaults);
	setStdin(is);
}
/**
 * Prompts for a property that is not set, reads it from stdin
 * and stores it. Returns null if reading fails.
 */
public String getProperty(String name)
{
	String result = null;

  	try 
  	{
        // super.getProperty also looks in the defaults; the user is asked only when both lack the
        // name.
        result = super.getProperty(name);
        if ( result == null )
        {
	    	System.out.print("Enter " + name + ":" );
			if (reader == null || readerSource != getStdin())
			{
				readerSource = getStdin();
				reader = new BufferedReader(new InputStreamReader(readerSource));
			}
	  		result = reader.readLine();
	  		// Storing the answer means later calls for the same name no longer prompt.
	  		if (result != null)
	  			put(name,result);
	  	}
  	} 
  	catch (IOException e) 
  	{
        // On a read error nothing is stored, so the next call prompts again.
        result = null;
	}
	return result;
}
public InputStream getStdin() 
{
	return this.stdin;
}
/**
 * Sets the stream to read property values from.
 * @param newStdin java.io.InputStream
 */
public void setStdin(InputStream newStdin) 
{
	this.stdin = newStdin;
}
}
