/*
 * Collects task rows from console output into a Vector of PartitionTask, each stamped with one
 * capture time and given a scope_id counting up from 0 on each call. Rows are taken only after the
 * column heading line; the server banner line only turns on parse mode and is skipped. Lines pass
 * through chop, which here also trims. The result is a one-element array holding the Vector, which
 * is empty when no heading appears.
 */
package com.Elbero.jdi.report.parsers;

import com.Elbero.jdi.report.types.PartitionTask;
import com.Elbero.util.log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

public class TasksParser {

	// Strips a leading "[...]" prefix from a console line and trims the rest.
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
		return string.substring(pos + 1).trim();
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
				// Example: "01:30:00 PM" gives 1 % 12 + 12 = 13, so "13:30:00", and "12:00:00 PM"
				// stays at 12; the hour must be two digits, or parseInt throws
				// NumberFormatException.
				t = t % 12 + 12;
				time = t + time.substring(2);
			}
		}
		return time;
	}

	public static Object[] parseInputStream(InputStream input)
			throws IOException {
		boolean header_mode = true;
		boolean parse_mode = false;
		int scope_id = 0;
		Vector tasks = new Vector();
		log.dbg("TasksParser.parseInputStream(): Gathering data.");
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		String line = null;
		Date now = new Date();
		line = chop(reader.readLine());
		while (line != null) {
			if (line.startsWith("Lotus Domino (r) Server")) {
				parse_mode = true;
				log.dbg("TasksParser.parseInputStream(): parse mode enabled.");
				line = chop(reader.readLine());
				continue;
			}
			if (line.trim().startsWith("Task                 Description")) {
				parse_mode = true;
				header_mode = false;
				log.dbg("TasksParser.parseInputStream(): header mode disabled.");
				// The heading is replaced by the next line, which falls through to row parsing
				// below; at end of input that line is null, hence the null check.
				line = chop(reader.readLine());
			}
			if (parse_mode) {
				if (line != null) {
					if (!header_mode) {
						// The task name ends at the first run of four spaces: "Router    Idle"
						// gives task "Router" and description "Idle". A line that starts with such
						// a run or has none is dropped.
						int pos = line.indexOf("    ");
						if (pos > 0) {
							PartitionTask pt = new PartitionTask();
							pt.setCapture_timestamp(new Timestamp(now
									.getTime()));
							pt.setTask(line.substring(0, pos).trim());
							pt.setDescription(line.substring(pos).trim());
							pt.setScope_id(scope_id++);
							tasks.addElement(pt);
						}
					}
				}
			}
			line = chop(reader.readLine());
		}
		log.dbg("TasksParser.parseInputStream(): Done processing data.");
		Object result[] = new Object[1];
		result[0] = tasks;
		return result;
	}
}
