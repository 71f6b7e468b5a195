/*
 * Turns a five-field crontab line into lists of allowed values and computes the next matching time
 * from the current clock. parseString fills the lists through the setters, with null meaning any
 * value; getNextRunTime adjusts a calendar field by field, smallest first, and calls resetBelow
 * whenever a larger field moves forward.
 */
package com.Elbero.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public class CronTab
{
	/**
	 * Allowed values per field in Calendar numbering, read in index order so they must ascend;
	 * null accepts every value.
	 */
	private int[]	minute, hour, month, dayOfWeek, dayOfMonth;

public CronTab()
{
	super();
}
/**
 * @return int[]
 */
public int[] getDayOfMonth() {
	return dayOfMonth;
}
/**
 * @return int[]
 */
public int[] getDayOfWeek() {
	return dayOfWeek;
}
/**
 * @return int[]
 */
public int[] getHour() {
	return hour;
}
/**
 * @return int[]
 */
public int[] getMinute() {
	return minute;
}
/**
 * @return int[]
 */
public int[] getMonth() {
	return month;
}
/**
 * @return java.util.Date
 */
public Date getNextRunTime()
{
	GregorianCalendar	n = new GregorianCalendar();
	
	// Round it up onto the next minute.
	if (n.get(Calendar.SECOND) > 0)
	{
		// Rounding up keeps the result from lying in the past: 10:17:20 becomes 10:18:00.
		n.add(Calendar.MINUTE, 1);
		n.set(Calendar.SECOND, 0);
	}
	
	// Get the minute, hour, date, month.  Then check each.
	if (minute != null)
	{
		boolean found = false;
		// Takes the first listed value not below the current one; minutes {5,30} at 10:18 give
		// 10:30.
		for (int i = 0; i < minute.length; i++)
			if (minute[i] >= n.get(Calendar.MINUTE))
			{
				n.set(Calendar.MINUTE, minute[i]);
				found = true;
				break;
			}
		if (!found)
		{
			// No minute left this hour: 10:45 with minutes {5,30} rolls to 11:05.
			n.add(Calendar.HOUR_OF_DAY, 1);
			n.set(Calendar.MINUTE, minute[0]);
		}
	}
	
	// First the ones that could be skipped first.
	if (hour != null)
	{
		boolean found = false;
		for (int i = 0; i < hour.length; i++)
			if (hour[i] >= n.get(Calendar.HOUR_OF_DAY))
			{
				// A later hour restarts the minute at its first value, while the same hour keeps
				// the minute just chosen; hours {17} at 11:05 with minutes {5,30} give 17:05.
				if (hour[i] > n.get(Calendar.HOUR_OF_DAY))
					resetBelow(n, Calendar.HOUR_OF_DAY);
				n.set(Calendar.HOUR_OF_DAY, hour[i]);
				found = true;
				break;
			}
		if (!found)
		{
			// Past the last hour the search moves to the next day at the first listed hour and
			// minute.
			n.add(Calendar.DATE, 1);
			n.set(Calendar.HOUR_OF_DAY, hour[0]);
			resetBelow(n, Calendar.HOUR_OF_DAY);
		}
	}
	
	if (dayOfMonth != null)
	{
		boolean found = false;
		for (int i = 0; i < dayOfMonth.length; i++)
			if (dayOfMonth[i] >= n.get(Calendar.DATE))
			{
				// Same rule for the day of month: a later day restarts hour and minute, and an
				// unmatched one moves to the next month.
				if (dayOfMonth[i] > n.get(Calendar.DATE))
					resetBelow(n, Calendar.DATE);
				n.set(Calendar.DATE, dayOfMonth[i]);
				found = true;
				break;
			}
		if (!found)
		{
			n.add(Calendar.MONTH, 1);
			n.set(Calendar.DATE, dayOfMonth[0]);
			resetBelow(n, Calendar.DATE);
		}
	}
	
	if (dayOfWeek != null)
	{
		boolean found = false;
		for (int i = 0; i < dayOfWeek.length; i++)
			if (dayOfWeek[i] >= n.get(Calendar.DAY_OF_WEEK))
			{
				if (dayOfWeek[i] > n.get(Calendar.DAY_OF_WEEK))
					resetBelow(n, Calendar.DATE);
				n.set(Calendar.DAY_OF_WEEK, dayOfWeek[i]);
				found = true;
				break;
			}
		if (!found)
		{
			// The first listed weekday is set inside the current week before the week advances,
			// then hour and minute restart.
			n.set(Calendar.DAY_OF_WEEK, dayOfWeek[0]);
			n.add(Calendar.WEEK_OF_YEAR, 1);
			resetBelow(n, Calendar.DATE);
		}
	}
	
	// Check month last.
	if (month != null)
	{
		boolean found = false;
		for (int i = 0; i < month.length; i++)
			if (month[i] >= n.get(Calendar.MONTH))
			{
				// A later month restarts minute, hour and day of month through resetBelow.
				if (month[i] > n.get(Calendar.MONTH))
					resetBelow(n, Calendar.MONTH);
				n.set(Calendar.MONTH, month[i]);
				found = true;
				break;
			}
		if (!found)
		{
			n.add(Calendar.YEAR, 1);
			n.set(Calendar.MONTH, month[0]);
			resetBelow(n, Calendar.MONTH);
		}
	}
	// Chuck milliseconds.
	return (new Date((n.getTime().getTime() / 1000) * 1000));
}
/**
 * A larger field has moved on: the smaller ones start again from their first value.
 */
private void resetBelow(Calendar n, int field)
{
	// The minute always restarts, the hour unless the hour itself moved, and the day of month only
	// when the month moved, defaulting to 0, 0 and 1 for null lists.
	n.set(Calendar.MINUTE, minute == null ? 0 : minute[0]);
	if (field != Calendar.HOUR_OF_DAY)
		n.set(Calendar.HOUR_OF_DAY, hour == null ? 0 : hour[0]);
	if (field == Calendar.MONTH)
		n.set(Calendar.DATE, dayOfMonth == null ? 1 : dayOfMonth[0]);
}
public static void main(String[] args) {
	CronTab	ct = CronTab.parseString("5 17 * * 6");
	System.out.println(ct.getNextRunTime());
	return;
}
/**
 * Parses a five field crontab entry (minute, hour, day of month, month,
 * day of week). Returns null if the entry does not have five fields.
 */
public static CronTab parseString(String entry) throws NumberFormatException {
	String	minutes, hours, daysofmonth, months, 
		daysofweek;
	
	java.util.StringTokenizer	st = new java.util.StringTokenizer(entry, " ");
	
	// Runs of spaces count as one separator; any field count but five yields null rather than an
	// exception.
	if (st.countTokens() != 5)
		return null;
	
	// Parse out the five components.
	minutes = st.nextToken();
	hours = st.nextToken();
	daysofmonth = st.nextToken();
	months = st.nextToken();
	daysofweek = st.nextToken();
	
	CronTab	ct = new CronTab();
	
	// Do minutes.
	st = new StringTokenizer(minutes, ",");
	int[] vals = new int[st.countTokens()];
	int x = 0;
	while (st.hasMoreTokens())
	{
		String s = st.nextToken();
		// A "*" anywhere in a comma list discards the whole list, so "5,*" means any minute.
		if (s.equals("*"))
		{
			vals = null;
			break;
		}
		else
		{
			// Non-numeric text throws NumberFormatException from parseInt, and values above 59 are
			// rejected the same way.
			vals[x] = Integer.parseInt(s);
			if (vals[x] > 59)
				throw new NumberFormatException("Invalid minute");
			++x;
		}
	}
	ct.setMinute(vals);
	
	// Do  hours.
	st = new StringTokenizer(hours, ",");
	vals = new int[st.countTokens()];
	x = 0;
	while (st.hasMoreTokens())
	{
		String s = st.nextToken();
		if (s.equals("*"))
		{
			vals = null;
			break;
		}
		else
		{
			vals[x] = Integer.parseInt(s);
			if (vals[x] > 23)
				throw new NumberFormatException("Invalid hour");
			++x;
		}
	}
	ct.setHour(vals);
	
	// Do  day of month.
	st = new StringTokenizer(daysofmonth, ",");
	vals = new int[st.countTokens()];
	x = 0;
	while (st.hasMoreTokens())
	{
		String s = st.nextToken();
		if (s.equals("*"))
		{
			vals = null;
			break;
		}
		else
		{
			vals[x] = Integer.parseInt(s);
			if (vals[x] > 31)
				throw new NumberFormatException("Invalid day");
			++x;
		}
	}
	ct.setDayOfMonth(vals);
	
	// Do  months.
	st = new StringTokenizer(months, ",");
	vals = new int[st.countTokens()];
	x = 0;
	while (st.hasMoreTokens())
	{
		String s = st.nextToken();
		if (s.equals("*"))
		{
			vals = null;
			break;
		}
		else
		{
			// Shifts to Calendar's zero-based months before the limit check: 1 becomes 0 and 12
			// becomes 11.
			vals[x] = Integer.parseInt(s) - 1;
			if (vals[x] > 11)
				throw new NumberFormatException("Invalid month");
			++x;
		}
	}
	ct.setMonth(vals);
	
	// Do  day of week.
	st = new StringTokenizer(daysofweek, ",");
	vals = new int[st.countTokens()];
	x = 0;
	while (st.hasMoreTokens())
	{
		String s = st.nextToken();
		if (s.equals("*"))
		{
			vals = null;
			break;
		}
		else
		{
			// Weekday values are stored unshifted and compared directly with Calendar.DAY_OF_WEEK.
			vals[x] = Integer.parseInt(s);
			if (vals[x] > 7)
				throw new NumberFormatException("Invalid week");
			++x;
		}
	}
	ct.setDayOfWeek(vals);
	
	return ct;
}
/**
 * @param newDayOfMonth int[]
 */
public void setDayOfMonth(int[] newDayOfMonth) {
	dayOfMonth = newDayOfMonth;
}
/**
 * @param newDayOfWeek int[]
 */
public void setDayOfWeek(int[] newDayOfWeek) {
	dayOfWeek = newDayOfWeek;
}
/**
 * @param newHour int[]
 */
public void setHour(int[] newHour) {
	hour = newHour;
}
/**
 * @param newMinute int[]
 */
public void setMinute(int[] newMinute) {
	minute = newMinute;
}
/**
 * @param newMonth int[]
 */
public void setMonth(int[] newMonth) {
	month = newMonth;
}
}
