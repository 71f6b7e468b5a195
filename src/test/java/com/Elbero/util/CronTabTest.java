/*
 * Compares CronTab.getNextRunTime with an independent answer. The test builds lines from the
 * present hour, date and weekday, check() times each call to the second, and firstMatch steps
 * minute by minute, asking allows about each field. The last block checks that parseString gives
 * null for a wrong field count and throws for bad values.
 */
package com.Elbero.util;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * CronTab's next-run rules. getNextRunTime counts from the clock, so the lines are made from the
 * present time and the answer is checked against a minute-by-minute search for the first time
 * every field allows (the day of week as Calendar numbers it, Sunday 1, as the class does).
 */
public class CronTabTest {

	@Test
	public void nextRunTimeFollowsTheFields() {
		Calendar now = new GregorianCalendar();
		int h = now.get(Calendar.HOUR_OF_DAY);
		Calendar tomorrow = new GregorianCalendar();
		tomorrow.add(Calendar.DATE, 1);
		Calendar nextMonth = new GregorianCalendar();
		nextMonth.add(Calendar.MONTH, 1);

		check("* * * * *");
		// a later hour starts again from the first listed minute: 5,30 17 at 02:10 is 17:05, not 17:30
		check("0,59 " + (h + 1) % 24 + " * * *");
		check("5,30 " + (h + 5) % 24 + " * * *");
		// an hour gone today: tomorrow, from the first minute
		check("0,59 " + (h + 23) % 24 + " * * *");
		// a later day of the month, a later month, a later day of the week: from the first hour and minute
		check("0,59 * " + tomorrow.get(Calendar.DATE) + " * *");
		// Calendar months start at 0, so +1 gives the line's month: a nextMonth in April has MONTH
		// 3 and is written 4.
		check("15,45 3,20 1 " + (nextMonth.get(Calendar.MONTH) + 1) + " *");
		check("0,59 * * * " + tomorrow.get(Calendar.DAY_OF_WEEK));
		check("0,59 " + h + "," + (h + 2) % 24 + " * * " + now.get(Calendar.DAY_OF_WEEK));

		// five fields, in their ranges; "*" anywhere in a list stands for the whole field
		assertNull(CronTab.parseString("0 0 * *"));
		assertNull(CronTab.parseString("0 0 * * * *"));
		assertNull(CronTab.parseString("5,* * * * *").getMinute());
		// Each value is one past its field's range (minute 0-59, hour 0-23, day 1-31, month 1-12,
		// weekday 1-7) or not a number.
		for (String bad : new String[] {"60 * * * *", "* 24 * * *", "* * 32 * *", "* * * 13 *", "* * * * 8", "x * * * *"}) {
			try {
				CronTab.parseString(bad);
				fail(bad);
			} catch (NumberFormatException e) {
			}
		}
	}

	private static void check(String line) {
		CronTab ct = CronTab.parseString(line);
		// On the seventh call (tries 6) the answer is compared whatever its timing.
		for (int tries = 0; ; tries++) {
			long before = System.currentTimeMillis();
			Date next = ct.getNextRunTime();
			long after = System.currentTimeMillis();
			// the same clock second before and after, and not a whole minute: the answer is for "before"
			if ((before / 1000 == after / 1000 && before / 1000 % 60 != 0) || tries > 5) {
				assertEquals(line, firstMatch(line, before), next);
				return;
			}
		}
	}

	/** The first whole minute after t (or t itself, at second 0) that every field of the line allows. */
	private static Date firstMatch(String line, long t) {
		String[] f = line.split(" ");
		Calendar c = new GregorianCalendar();
		// Floors t to its minute: 12:34:56 becomes 12:34:00, and the next step moves it to 12:35;
		// at 12:34:00 exactly it stays.
		c.setTimeInMillis(t / 60000 * 60000);
		if (t / 1000 % 60 != 0)
			c.add(Calendar.MINUTE, 1);
		// 400 days of minutes (576,000 steps) reach any date within a year. Day of month and day
		// of week must both allow the same minute, and a line that no minute satisfies ends in the
		// AssertionError.
		for (int i = 0; i < 400 * 24 * 60; i++, c.add(Calendar.MINUTE, 1))
			if (allows(f[0], c.get(Calendar.MINUTE)) && allows(f[1], c.get(Calendar.HOUR_OF_DAY))
					&& allows(f[2], c.get(Calendar.DATE)) && allows(f[3], c.get(Calendar.MONTH) + 1)
					&& allows(f[4], c.get(Calendar.DAY_OF_WEEK)))
				return c.getTime();
		throw new AssertionError("no time for " + line);
	}

	private static boolean allows(String field, int value) {
		for (String v : field.split(","))
			if (v.equals("*") || Integer.parseInt(v) == value)
				return true;
		return false;
	}
}
