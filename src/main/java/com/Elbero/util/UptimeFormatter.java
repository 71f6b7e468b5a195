package com.Elbero.util;

/**
 *
 * A simple breakdown of a number of seconds into (D)ays (H)ours (M)inutes and (S)econds
 */
public class UptimeFormatter {
	/** 60 */
	public static final int MINUTESIZE = 60;
	/** 3600 (60*MINUTESIZE) */
	public static final int HOURSIZE = MINUTESIZE*MINUTESIZE;
	/** 86400 (24*HOURSIZE) */
	public static final int DAYSIZE = 24*HOURSIZE;
	
	/**
	 * For example, 90061 gives "1d,1h,1m,1s". A negative time gives negative parts.
	 */
	public static String secondsToDays(long time) {
		long days, hours, minutes, seconds;
		days = time / DAYSIZE;
		hours = (time - days * DAYSIZE) / HOURSIZE;
		minutes = (time - days * DAYSIZE - hours * HOURSIZE) / MINUTESIZE;
		seconds = time - days * DAYSIZE - hours * HOURSIZE - minutes * MINUTESIZE;
		
		return(days + "d," + hours + "h," + minutes + "m," + seconds + "s");
	}
}
