/*
 * Writes log lines at four levels (error, warning, normal, debug) to one PrintWriter, with an
 * optional sign prefix, a cached timestamp, a thread-name prefix and a short stack trace. Each
 * public level method checks its own enable flag and decorates the message. It then passes the
 * message to format, which builds the line, and to print, which writes it under the instance lock
 * and may echo it to standard output and flush. Level methods return false when their level is off
 * or when print throws IOException, which they store in lastException.
 */
package com.Elbero.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class LogSystem
{
	protected PrintWriter out = null;
	protected boolean flush = true;
	protected boolean timeStamp = false;
	protected boolean showSign = false;

	protected boolean copyToConsole = false;

	protected boolean error = true;
	protected boolean warning = true;
	protected boolean normal = true;
	protected boolean debug = false;

	protected String errorSign = "!";
	protected String warningSign = ">";
	protected String normalSign = " ";
	protected String debugSign = "#";
	protected String separator = " ";

	public Exception lastException = null;

	protected String datePattern = "MM/dd/yy, HH:mm:ss";
	protected SimpleDateFormat dateFormat = new SimpleDateFormat(this.datePattern);
	/**
	 * Cache for currentDateTime: lastString is the text formatted at lastTime, in milliseconds.
	 * Because lastTime starts at 0, the first call always formats.
	 */
	private String lastString = null;
	private long lastTime = 0;

	protected boolean trace = false;
	protected boolean names = false;

	public LogSystem()
	{
		this(System.out);
	}

	public LogSystem(OutputStream out)
	{
		this.out = new PrintWriter(out);
	}

	public LogSystem(Writer out)
	{
		this.out = new PrintWriter(out);
	}

	public LogSystem(String file)
	throws IOException
	{
		this(file, true);
	}

	public LogSystem(String file, boolean append)
			throws IOException
	{
		// Appends when only a path is given; the BufferedWriter holds lines until a flush, which
		// print performs after each line when flush is true.
		this(new BufferedWriter(new FileWriter(file, append)));
	}

	public synchronized void close()
	{
		if (out != null)
		{
			this.out.flush();
			this.out.close();
			// Nulling out makes later print and flush calls do nothing and a second close
			// harmless; printHeader still returns true after close.
			this.out = null;
		}
	}

	public synchronized String currentDateTime()
	{
		long time = System.currentTimeMillis();

		// Don't do this more than once per second.

		if (time / 1000 > this.lastTime / 1000)
		{
			this.lastTime = time;
			this.lastString = this.dateFormat.format(new Date(time));
		}

		return this.lastString;
	}

	public boolean debug(String msg)
	{
		if (!this.debug)
			return false;

		if (this.names)
			msg = Thread.currentThread().getName() + ": " + msg;

		try
		{
			if (this.trace)
			{
				try
				{
					// Throwing and catching a fresh exception captures the current call stack, and
					// formatStackTrace then drops the first five lines of its text.
					throw new Exception("Stack Trace Request");
				}
				catch (Throwable t)
				{
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					t.printStackTrace(pw);
					msg += "\n TRACE: " + formatStackTrace(sw, 5);
				}
			}

			print(format(debugSign, msg));
			return true;
		}
		catch (java.io.IOException e)
		{
			this.lastException = e;
			return false;
		}
	}

	public boolean error(String msg)
	{
		return this.error(msg, null);
	}

	public boolean error(String msg, Throwable t)
	{
		if (!this.error)
			return false;

		if (this.names)
			msg = Thread.currentThread().getName() + ": " + msg;

		try
		{
			if (t != null)
			{
				// Without debug, only the throwable's message is appended, directly after msg with
				// no space. With debug, the full stack trace follows on new lines. The trace
				// option applies only when no throwable is given.
				if (!this.debug)
					msg += t.getMessage();
				else
				{
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					t.printStackTrace(pw);
					msg += "\n" + sw.toString();
				}
			}
			else if (this.trace)
			{
				try
				{
					throw new Exception("Stack Trace Request");
				}
				catch (Throwable tt)
				{
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					tt.printStackTrace(pw);
					msg += "\n TRACE: " + formatStackTrace(sw, 5);
				}
			}

			print(format(errorSign, msg));
			return true;
		}
		catch (java.io.IOException e)
		{
			this.lastException = e;
			return false;
		}
	}

	public synchronized void flush()
	{
		if (out != null)
			out.flush();
	}

	protected String format(String sign, String msg)
	{
		String s = "";

		// A null message gives null, which print ignores. The sign goes straight before the
		// timestamp, and one separator follows them. For example, sign "!" and "disk full" with
		// showSign on and timeStamp off give "! disk full".
		if (msg != null)
		{
			if (showSign && sign != null)
				s += sign;

			if (timeStamp)
				s += this.currentDateTime();

			if (showSign || timeStamp)
				s += separator;

			s += msg;
		}
		else
			return null;

		return s;
	}

	/**
	 * Skips the first level lines of the trace and joins the rest, each trimmed and followed by a
	 * colon, into one line. If level exceeds the line count it becomes count minus one, so 3 lines
	 * with level 5 keep only the third.
	 */
	private String formatStackTrace(StringWriter sw, int level)
	{
		String stack = sw.toString();
		String ret = "";
		StringTokenizer st = new StringTokenizer(stack, "\n");

		if (level > st.countTokens())
			level = st.countTokens() - 1;

		while (level > 0)
		{
			st.nextToken();
			level--;
		}

		for (; st.hasMoreTokens(); )
		{
			ret += st.nextToken().trim() + ":";

		}
		return ret;
	}

	public boolean message(String msg)
	{
		if (!this.normal)
			return false;

		if (this.names)
		{
			msg = Thread.currentThread().getName() + ": " + msg;
		}

		try
		{
			if (this.trace)
			{
				try
				{
					throw new Exception("Stack Trace Request");
				}
				catch (Throwable t)
				{
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					t.printStackTrace(pw);
					msg += "\n TRACE: " + formatStackTrace(sw, 5);
				}
			}

			print(format(normalSign, msg));
			return true;
		}
		catch (java.io.IOException e)
		{
			this.lastException = e;
			return false;
		}
	}

	/**
	 * A null line or a closed logger writes nothing. With flush on, out and, if copied, standard
	 * output are flushed after every line.
	 */
	protected synchronized void print(String msg)
	throws IOException
	{
		if (msg != null && out != null)
		{
			out.println(msg);

			if (copyToConsole)
				System.out.println(msg);

			if (flush)
			{
				out.flush();
				if (copyToConsole)
					System.out.flush();
			}
		}
	}

	public boolean printHeader()
	{
		// The banner text begins with a newline, so a blank line precedes it in the output.
		return printHeader("\n-----< " + currentDateTime() + " LOG STARTED >-----");
	}

	public boolean printHeader(String msg)
	{
		try
		{
			print(msg);
			return true;
		}
		catch (java.io.IOException e)
		{
			this.lastException = e;
			return false;
		}
	}

	public void setCopyToConsole(boolean b)
	{
		this.copyToConsole = b;
	}

	public void setDebug(boolean b)
	{
		this.debug = b;
	}

	public void setError(boolean b)
	{
		this.error = b;
	}

	public void setFlush(boolean b)
	{
		this.flush = b;
	}

	public void setNames(boolean newNames)
	{
		names = newNames;
	}

	public void setNormal(boolean b)
	{
		this.normal = b;
	}

	public void setShowSign(boolean b)
	{
		this.showSign = b;
	}

	public void setTimeStamp(boolean b)
	{
		this.timeStamp = b;
	}

	public void setTrace(boolean newtrace)
	{
		trace = newtrace;
	}

	public void setWarning(boolean b)
	{
		this.warning = b;
	}

	/**
	 * Follows the same path as message, but it is gated by warning and uses warningSign.
	 */
	public boolean warning(String msg)
	{
		if (!this.warning)
			return false;

		if (this.names)
			msg = Thread.currentThread().getName() + ": " + msg;

		try
		{
			if (this.trace)
			{
				try
				{
					throw new Exception("Stack Trace Request");
				}
				catch (Throwable t)
				{
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					t.printStackTrace(pw);
					msg += "\n TRACE: " + formatStackTrace(sw, 5);
				}
			}

			print(format(warningSign, msg));
			return true;
		}
		catch (java.io.IOException e)
		{
			this.lastException = e;
			return false;
		}
	}
}
