/*
 * Reads console output for the first line that starts with the freeze marker and records the two
 * lines before it in one PartitionFreezes stamped with the capture time. parseInputStream passes
 * each line through chop and keeps a three-line sliding window. It stops at the first marker, so
 * any later freeze is ignored. The result array holds one PartitionFreezes; its signal and ids
 * stay unset when no marker or no usable PID/TID line appears.
 */
package com.Elbero.jdi.report.parsers;

import com.Elbero.jdi.report.types.PartitionFreezes;
import com.Elbero.util.log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.Date;
import java.util.StringTokenizer;

public class FreezesParser {

	// Strips a leading "[...]" prefix from a console line.
	public static String chop(String string) {
		if (string == null) {
			return null;
		}
		if (string.length() == 0) {
			return string;
		}
		if (!(string.trim().startsWith("["))) {
			return string;
		}
		int pos = string.indexOf("]");
		if (pos == -1)
			return string;
		// Everything after the first ']' is kept without trimming, so "[abc] text" gives " text";
		// callers trim before matching.
		return string.substring(pos + 1);
	}

	// Turns "a/b/c" into "c-a-b"; null unless there are exactly three parts.
	public static String getSQLDate(String date) {
		StringTokenizer dt = new StringTokenizer(date, "/");
		if (dt.countTokens() != 3)
			return null;
		String _date = dt.nextToken() + "-" + dt.nextToken();
		_date = dt.nextToken() + "-" + _date;
		return _date;
	}

	// Converts a "hh:mm:ss PM" time to 24-hour form.
	public static String getSQLTime(String _time) throws NumberFormatException {
		StringTokenizer tt = new StringTokenizer(_time, " ");
		String time = tt.nextToken();
		if (tt.hasMoreTokens()) {
			String mer = tt.nextToken();
			if (mer.equalsIgnoreCase("PM")) {
				int t = Integer.parseInt(time.substring(0, 2));
				t = t % 12 + 12;
				time = t + time.substring(2);
			}
		}
		return time;
	}

	public static Object[] parseInputStream(InputStream input)
			throws IOException {
		log.dbg("FreezesParser.parseInputStream(): Gathering data.");
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		// lines[0] is two lines back, lines[1] the previous line and lines[2] the current one; the
		// first two start as null, so a marker on the first line records a null signal.
		String lines[] = new String[3];
		Date now = new Date();
		PartitionFreezes freeze = new PartitionFreezes();
		freeze.setCapture_timestamp(new Timestamp(now.getTime()));
		lines[2] = chop(reader.readLine());
		while (lines[2] != null) {
			if (lines[2].trim().startsWith("Freezing all server threads ...")) {
				// The two lines before the freeze marker hold the signal and the PID/TID info.
				try {
					freeze.setFreeze_signal(lines[0]);
					if (lines[1] != null) {
						int spos = lines[1].indexOf("PID/TID");
						if (spos > 0) {
							// Example: "... PID/TID = 12/34/56" is cut to start at PID/TID and
							// split on '=' into two parts; the second part split on '/' gives pid
							// 12, tid 34 and ktid 56. A second '=' makes three parts and nothing
							// is stored, and PID/TID at column 0 is not matched.
							StringTokenizer st = new StringTokenizer(lines[1]
									.substring(spos), "=");
							if (st.countTokens() == 2) {
								st.nextToken();
								StringTokenizer st2 = new StringTokenizer(st
										.nextToken(), "/");
								if (st2.countTokens() >= 2) {
									// Both pid and tid are parsed before either is stored, so a
									// bad tid leaves both unset, while a bad ktid leaves pid and
									// tid already set.
									long pid = Long.parseLong(st2.nextToken()
											.trim());
									long tid = Long.parseLong(st2.nextToken()
											.trim());
									freeze.setFreeze_pid(pid);
									freeze.setFreeze_tid(tid);
									if (st2.hasMoreTokens()) {
										freeze.setFreeze_ktid(Long
												.parseLong(st2.nextToken()
														.trim()));
									}
								}
							}
						}
					}
				} catch (NumberFormatException e) {
				}
				break;
			}
			lines[0] = lines[1];
			lines[1] = lines[2];
			lines[2] = chop(reader.readLine());
		}
		log.dbg("FreezesParser.parseInputStream(): Done processing data.");
		Object result[] = new Object[1];
		result[0] = freeze;
		return result;
	}
}
