/*
 * Writes an exception report through an ExceptionHandlerInterface: a timestamped begin line, a
 * cleared integrity flag, the message (id and text for a NotesException), the full stack trace,
 * and an end line carrying the same timestamp.
 */
package com.Elbero.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import lotus.domino.NotesException;

public class ExceptionHandler
{

public static void run(Exception e, ExceptionHandlerInterface ehi)
{
	// Defaults to not echoing the report to the screen.
	run(e, ehi, false);
}






public static void run(Exception e, ExceptionHandlerInterface ehi, boolean to_screen)
{
	Date timestamp = ( new Date() );

	ehi.agentLogMsg("BEGIN REPORT - exception timestamp: "+timestamp, true, to_screen);

	ehi.setFullIntegrity(false);


	if ( e instanceof lotus.domino.NotesException )
	{
		NotesException ne  = (NotesException)e;
		ehi.agentLogMsg(String.valueOf(ne.id) + "-" + ne.text , true, to_screen);
	}
	else
	{
		ehi.agentLogMsg(e.getMessage(), true, to_screen);
	}

	StringWriter			sw = new StringWriter();
	PrintWriter				pw = new PrintWriter(sw);

	e.printStackTrace(pw);
	ehi.agentLogMsg(sw.toString(), true, to_screen);


	ehi.agentLogMsg("END REPORT - exception timestamp: "+timestamp, true, to_screen);

}

}
