/*
 * Lists which databases each user has open, taken from console output, as a Vector of
 * PartitionUsers rows that share one capture time and carry a scope_id counting from 0. Parsing
 * starts at the column heading line. After it, a line that does not begin with eight spaces sets
 * the current user, and an indented line adds one row for that user. The result is a one-element
 * array holding the Vector.
 */
package com.Elbero.jdi.report.parsers;

import com.Elbero.jdi.report.types.PartitionUsers;
import com.Elbero.util.log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

public class UsersParser {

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
		// The text after ']' is not trimmed, so the indentation that marks database lines survives
		// the prefix removal.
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
		boolean header_mode = true;
		boolean parse_mode = false;
		int scope_id = 0;
		Vector users = new Vector();
		log.dbg("UsersParser.parseInputStream(): Gathering data.");
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		String line = null;
		Date now = new Date();
		String user = null;
		line = chop(reader.readLine());
		while (line != null) {
			if (line.trim().startsWith(
					"User Name          Databases Open       Minutes Since Last Used")) {
				header_mode = false;
				parse_mode = true;
				log.dbg("UsersParser.parseInputStream(): header mode disabled.");
				// The heading is replaced by the next line, which is then parsed as a user or
				// database line.
				line = chop(reader.readLine());
			}
			if (parse_mode)
				if (line != null && !header_mode) {
					// Indented lines list a database of the last seen user; others name a user.
					if (line.startsWith("        ")) {
						String minutes = null;
						String database = null;
						try {
							if (user != null) {
								line = line.trim();
								// Database and minutes split at the first run of three spaces:
								// "somedb   15" gives database "somedb" and 15 minutes. An
								// indented line before any user line, or one without such a run,
								// is dropped.
								int pos = line.indexOf("   ");
								if (pos > 0) {
									database = line.substring(0, pos).trim();
									minutes = line.substring(pos).trim();
									log
											.dbg("UsersParser.parseInputStream(): got database: "
													+ database);
									log
											.dbg("UsersParser.parseInputStream(): got minutes: "
													+ minutes);
									PartitionUsers pu = new PartitionUsers();
									// scope_id is taken before parseInt runs, so a row dropped for
									// a bad minutes value leaves a gap in the numbering.
									pu.setScope_id(scope_id++);
									pu.setCapture_timestamp(new Timestamp(now
											.getTime()));
									pu.setUser_name(user);
									pu.setDatabase_open(database);
									pu.setMin_since_used(Integer
											.parseInt(minutes));
									users.addElement(pu);
								}
							}
						} catch (NumberFormatException e) {
							log
									.err("UsersParser.parseInputStream(): Invalid minutes field:"
											+ minutes + ": at line:" + line);
						}
					} else {
						// Any line without the eight-space indent lands here, so a blank line sets
						// the user to an empty name.
						user = line.trim();
						log.dbg("UsersParser.parseInputStream(): got user: "
								+ user);
					}
				}
			line = chop(reader.readLine());
		}
		log.dbg("UsersParser.parseInputStream(): Done processing data.");
		Object result[] = new Object[1];
		result[0] = users;
		return result;
	}
}
