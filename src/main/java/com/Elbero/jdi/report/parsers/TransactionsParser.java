/*
 * Builds a server statistics header and a table of per-function transaction counters from console
 * output. parseInputStream reads lines through chop: the server banner fills release, platform and
 * server date and time and turns on parse mode. Later "key: value" lines go into _header until the
 * function column heading; after it, six-column rows become PartitionTransactionFunction entries
 * in _content, keyed by name. Once input ends, the required header values are converted into the
 * PartitionTransactionHeader, and a missing required key or an unparsable number returns null. On
 * success the array holds the header and the Hashtable of functions.
 */
package com.Elbero.jdi.report.parsers;

import com.Elbero.jdi.report.types.PartitionTransactionFunction;
import com.Elbero.jdi.report.types.PartitionTransactionHeader;
import com.Elbero.util.log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class TransactionsParser {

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
				// Example: "01:30:00 PM" gives 1 % 12 + 12 = 13, so "13:30:00".
				t = t % 12 + 12;
				time = t + time.substring(2);
			} else if (mer.equalsIgnoreCase("AM") && time.startsWith("12")) {
				time = "00" + time.substring(2);
			}
		}
		return time;
	}

	public static Object[] parseInputStream(InputStream input)
			throws IOException {
		boolean header_mode = true;
		boolean parse_mode = false;
		int scope_id = 0;
		Hashtable _header = new Hashtable();
		Hashtable _content = new Hashtable();
		log.dbg("TransactionParser.parseInputStream(): Gathering data.");
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		PartitionTransactionHeader header = new PartitionTransactionHeader();
		Date now = new Date();
		String line = chop(reader.readLine());
		while (line != null) {
			log.dbg("TransactionParser.parseInputStream(): Gathering data (main loop).");
			log
					.dbg("TransactionParser.parseInputStream(): Read console line: "
							+ line);
			if (line.startsWith("Lotus Domino (r) Server")) {
				StringTokenizer ht = new StringTokenizer(line);
				String ver = "unknown";
				String sys = "unknown";
				// These defaults hold the local capture time and date in the forms Time.valueOf
				// and java.sql.Date.valueOf accept, and they stand whenever the banner cannot be
				// parsed.
				String time = new Time(now.getTime()).toString();
				String date = new java.sql.Date(now.getTime()).toString();
				try {
					// A delimiter passed to nextToken stays in force for later calls. Text up to
					// the second '(' is skipped, then the first word after it (still carrying the
					// '(') is dropped. The next word becomes ver, one more word is dropped, and
					// the text up to ')' becomes sys.
					if (ht.hasMoreTokens())
						ht.nextToken("(");
					if (ht.hasMoreTokens())
						ht.nextToken("(");
					if (ht.hasMoreTokens())
						ht.nextToken(" ");
					if (ht.hasMoreTokens())
						ver = ht.nextToken(" ").trim();
					if (ht.hasMoreTokens())
						ht.nextToken(" ");
					if (ht.hasMoreTokens())
						sys = ht.nextToken(")").trim();
					// With ')' still the delimiter, this returns the rest after ')'. That rest
					// needs date, time and AM/PM separated by spaces; a date not in a/b/c form
					// keeps today's date.
					ht = new StringTokenizer(ht.nextToken(), " ");
					if (ht.countTokens() >= 3) {
						String sqlDate = getSQLDate(ht.nextToken().trim());
						if (sqlDate != null)
							date = sqlDate;
						time = getSQLTime(ht.nextToken().trim()
								+ " "
								+ ht.nextToken().trim());
					}
				} catch (Exception e) {
					log
							.err("TransactionParser.parseInputStream():UNEXPECTED Exception: "
									+ e.getMessage());
				}
				log.dbg("TransactionParser.parseInputStream(): ver=" + ver
						+ " sys=" + sys + " time=" + time + " date=" + date);

				header.setServer_release(ver);
				header.setServer_platform(sys);
				// These conversions sit outside the try, so a time or date string that valueOf
				// rejects throws IllegalArgumentException out of this method.
				header.setServer_time(Time.valueOf(time));
				header.setServer_date(java.sql.Date.valueOf(date));
				// Timestamp.valueOf needs "yyyy-mm-dd hh:mm:ss[.fffffffff]", so a zero fraction is
				// appended to the server date and time.
				header.setCapture_timestamp(Timestamp.valueOf(date + " " + time
						+ ".000000000"));

				parse_mode = true;
				log
						.dbg("TransactionParser.parseInputStream(): parse mode enabled.");
				line = chop(reader.readLine());
				continue;
			}
			// Function rows need both the banner (parse_mode) and this heading (header_mode off);
			// the heading line is replaced by the next line, which is handled below.
			if (line.trim().startsWith(
					"Function                       Count     Min     Max      Total    Average")) {
				header_mode = false;
				log
						.dbg("TransactionParser.parseInputStream(): header mode disabled.");
				line = chop(reader.readLine());
			}
			if (parse_mode)
				if (line != null) {
					if (header_mode) {
						// Header lines are "key: value" pairs.
						int sep_pos = line.indexOf(":");
						if (sep_pos > 0 && sep_pos < line.length()) {
							// Only the first ':' splits the line, so "Elapsed time: 1 days
							// 02:03:04" keeps the clock value whole; a repeated key overwrites the
							// earlier value.
							String key = line.substring(0, sep_pos).trim();
							String value = line.substring(sep_pos + 1).trim();
							_header.put(key, value);
						}
					} else {
						StringTokenizer st = new StringTokenizer(line, " ");
						// A row needs exactly six space-separated tokens, so a function name
						// containing spaces is skipped. Example: "OPEN 10 1 9 40 4" gives count
						// 10, min 1, max 9, total 40 and average 4. A non-integer column drops the
						// row before scope_id is incremented.
						if (st.countTokens() == 6) {
							try {
								String key = st.nextToken().trim();
								int count = Integer.parseInt(st.nextToken()
										.trim());
								int min = Integer.parseInt(st.nextToken()
										.trim());
								int max = Integer.parseInt(st.nextToken()
										.trim());
								int total = Integer.parseInt(st.nextToken()
										.trim());
								int average = Integer.parseInt(st.nextToken()
										.trim());
								PartitionTransactionFunction ptf = new PartitionTransactionFunction();
								ptf.setFunction_name(key);
								ptf.setFunction_count(count);
								ptf.setFunction_min(min);
								ptf.setFunction_max(max);
								ptf.setFunction_total(total);
								ptf.setFunction_average(average);
								ptf.setCapture_timestamp(new Timestamp(now
										.getTime()));
								ptf.setScope_id(scope_id++);
								// A repeated function name replaces the earlier entry, though the
								// earlier entry still used up a scope_id.
								_content.put(key, ptf);
							} catch (NumberFormatException e) {
							}
						}
					}
				}
			line = chop(reader.readLine());
		}
		log.dbg("TransactionParser.parseInputStream(): processing data.");
		try {
			log
					.dbg("TransactionParser.parseInputStream(): getting server name...");
			// Each lookup below is required unless an alternative key is named; a missing one
			// returns null and discards everything parsed.
			if (_header.get("Server name") == null)
				return null;
			header.setServer_name((String) _header.get("Server name"));
			log
					.dbg("TransactionParser.parseInputStream(): getting server directory...");
			if (_header.get("Server directory") == null)
				return null;
			header.setServer_directory((String) _header.get("Server directory"));
			log.dbg("TransactionParser.parseInputStream(): getting partition...");
			if (_header.get("Partition") == null)
				return null;
			header.setPartition((String) _header.get("Partition"));
			log
					.dbg("TransactionParser.parseInputStream(): getting elapsed time...");
			if (_header.get("Elapsed time") == null)
				return null;
			String elapsed = (String) _header.get("Elapsed time");
			StringTokenizer et = new StringTokenizer(elapsed, " ");
			header.setElapsed_time_days(0);
			// Example: "3 days 04:05:06" gives 3 days and 04:05:06; with fewer than three tokens
			// the days stay 0 and the first token must be the hh:mm:ss value.
			if (et.countTokens() >= 3) {
				header.setElapsed_time_days(Integer.parseInt(et.nextToken()));
				et.nextToken();
			}
			header.setElapsed_time_hours(Time.valueOf(et.nextToken()));
			log
					.dbg("TransactionParser.parseInputStream(): getting transactions/minute...");
			if (_header.get("Transactions/minute") == null)
				return null;
			String tpm = (String) _header.get("Transactions/minute");
			// The value needs exactly three ';' parts, each "label: number". "a: 5; b: 7; c: 9"
			// stores 5 as last hour, 7 as last minute and 9 as peak, by position and not by label.
			StringTokenizer ts = new StringTokenizer(tpm, ";");
			if (ts.countTokens() != 3)
				return null;
			long result[] = new long[3];
			int i = 0;
			while (ts.hasMoreTokens()) {
				String min = ts.nextToken().trim();
				StringTokenizer tmp = new StringTokenizer(min, ":");
				if (tmp.countTokens() != 2)
					return null;
				tmp.nextToken();
				result[i] = Long.parseLong(tmp.nextToken().trim());
				++i;
			}
			header.setTranpmin_last_hr(result[0]);
			header.setTranpmin_last_min(result[1]);
			header.setTranpmin_peak(result[2]);
			log
					.dbg("TransactionParser.parseInputStream(): getting peak # of sessions...");
			if (_header.get("Peak # of sessions") == null)
				return null;
			String pns = (String) _header.get("Peak # of sessions");
			StringTokenizer pt = new StringTokenizer(pns, " ");
			// Five tokens are read as count, a skipped word, an a/b/c date, a time and AM/PM; any
			// other token count records 0 sessions at the capture date and time.
			if (pt.countTokens() == 5) {
				header.setPeak_sess_count(Long
						.parseLong(pt.nextToken().trim()));
				pt.nextToken();
				String date = pt.nextToken().trim();
				header.setPeak_sess_date(java.sql.Date.valueOf(getSQLDate(date)));
				String time = pt.nextToken().trim()
						+ " " + pt.nextToken().trim();
				header.setPeak_sess_time(Time.valueOf(getSQLTime(time)));
			} else {
				header.setPeak_sess_count(0L);
				header.setPeak_sess_date(new java.sql.Date(now.getTime()));
				header.setPeak_sess_time(new Time(now.getTime()));
			}
			log
					.dbg("TransactionParser.parseInputStream(): getting transactions...");
			if (_header.get("Transactions") == null)
				return null;
			header.setTransactions(Long.parseLong((String) _header
					.get("Transactions")));
			log
					.dbg("TransactionParser.parseInputStream(): getting availability index...");
			if (_header.get("Availability Index") == null)
				return null;
			String ai = (String) _header.get("Availability Index");
			// Example: "100 (state: ON)" gives index 100 from the text before the first space, and
			// state "ON" from between the first ':' and the first ')'.
			if (ai.indexOf(" ") == -1 || ai.indexOf(":") == -1
					|| ai.indexOf(")") == -1)
				return null;
			header.setAvailability_index(Integer.parseInt(ai.substring(0, ai
					.indexOf(" "))));
			header.setAvailability_state(ai.substring(ai.indexOf(":") + 1, ai
					.indexOf(")")).trim());
			log
					.dbg("TransactionParser.parseInputStream(): getting message tracking...");
			// Either key is accepted, and Message Tracking is checked first.
			if (_header.get("Message Tracking") != null)
				header.setMessage_tracking((String) _header
						.get("Message Tracking"));
			else if (_header.get("Mail Tracking") != null)
				header.setMessage_tracking((String) _header.get("Mail Tracking"));
			else
				return null;
			log.dbg("TransactionParser.parseInputStream(): getting shared mail...");
			if (_header.get("Shared mail") == null)
				return null;
			header.setShared_mail((String) _header.get("Shared mail"));
			log
					.dbg("TransactionParser.parseInputStream(): getting number of mailboxes...");
			if (_header.get("Number of Mailboxes") == null)
				return null;
			header.setMailbox_count(Long.parseLong((String) _header
					.get("Number of Mailboxes")));
			log
					.dbg("TransactionParser.parseInputStream(): getting pending mail...");
			if (_header.get("Pending mail") == null)
				return null;
			String pending = (String) _header.get("Pending mail");
			StringTokenizer pmt = new StringTokenizer(pending, " ");
			// Exactly four tokens are needed: the line "Pending mail: 0  Dead mail: 2" leaves the
			// value "0  Dead mail: 2", giving 0 pending and 2 dead.
			if (pmt.countTokens() != 4)
				return null;
			header.setPending_mail(Long.parseLong(pmt.nextToken().trim()));
			pmt.nextToken();
			pmt.nextToken();
			header.setDead_mail(Long.parseLong(pmt.nextToken().trim()));
			log
					.dbg("TransactionParser.parseInputStream(): getting waiting tasks...");
			if (_header.get("Waiting Tasks") == null)
				return null;
			header.setWaiting_tasks(Long.parseLong((String) _header
					.get("Waiting Tasks")));
			log
					.dbg("TransactionParser.parseInputStream(): getting transactional logging...");
			if (_header.get("Transactional Logging") == null)
				return null;
			header.setTransaction_logs((String) _header
					.get("Transactional Logging"));
		} catch (NumberFormatException e) {
			// NumberFormatException is itself an IllegalArgumentException; both print a stack
			// trace and give a null result, and so does a Time or Date value that valueOf rejects
			// here.
			e.printStackTrace();
			return null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
		Object result[] = new Object[2];
		result[0] = header;
		result[1] = _content;
		log
				.dbg("TransactionParser.parseInputStream(): Done processing data.");
		return result;
	}
}
