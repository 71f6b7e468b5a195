package com.Elbero.util;

/**
 * 
 * This class contains static methods for indepth processing of command line
 * arguments. There is no instance of this class, it is simply a collection of
 * useful static functions. checkArgument returns 0 for an unknown argument,
 * 1 for a full name match, 2 for a value pass, -1 for a syntax error,
 * -2 for a value pass error and -3 for an internal error.
 */

public class ArgTool
{

/**
 * For single dash arguments.
 */

public static int checkArgument(String arg, String fullname, String valuepass)
{
	if (arg == null)
		return -3;

	if (fullname == null && valuepass == null)
		return -3;

	if (fullname != null && arg.equals(fullname))
	{
		// A full name match is valid only as a dash and one non-dash character, e.g. "-v"; "--v"
		// matching fullname gives -1.
		if ((arg.length() == 2) && (arg.charAt(0) == '-') && (arg.charAt(1) != '-'))
			return 1;
		return -1;
	}

	if (valuepass != null && arg.startsWith(valuepass))
	{
		// A value pass needs two leading dashes: with valuepass "--port=", "--port=80" gives 2 and
		// "--port=" alone gives -2. A valuepass without a trailing '=' falls through to 0.
		if ((arg.length() < 3) || (arg.charAt(0) != '-') || (arg.charAt(1) != '-'))
			return -2;
		else if (valuepass.charAt(valuepass.length() - 1) == '=')
		{
			if (arg.length() == valuepass.length())
				return -2;
			else
				return 2;
		}
	}
	return 0;
}

/**
 * This function can be used if all types are single dash
 */

public static int compareArgument(String one, String fullname, String valuepass)
{
	if (one == null)
		return -1;

	if (fullname == null && valuepass == null)
		return -1;

	if (fullname != null && one.equals(fullname))
		return 1;

	if (valuepass != null && (valuepass.endsWith("=") ? one.startsWith(valuepass) : one.equals(valuepass)))
		return 2;

	return 0;
}

public static String getArgValue(String one)
{
	// Needs "--", one name character, '=' and one value character, so "--a=1" is the shortest
	// input and returns "1".
	if (one.length() < 5)
		return null;
  	if ((one.charAt(0) != '-') || (one.charAt(1) != '-'))
  		return null;
	int pos = one.indexOf('=');
	if ((pos == -1) || (pos == 2) || (pos == one.length() - 1))
	    return null;
	else
    	return one.substring(pos + 1);
}
}
