/*
 * Prints the current local time once as yyyyMMdd.hhmmss, where hh is the 12-hour hour.
 */
package com.Elbero.jdi.client;

import java.text.SimpleDateFormat;
import java.util.Date;

public class tester
{
	public static void main(String args[])
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd.hhmmss");
		Date dt = new Date();
		System.out.println(sdf.format(dt));
	}
}
