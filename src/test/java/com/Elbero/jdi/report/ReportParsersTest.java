/*
 * Feeds fixed console texts through the three report parsers and checks what each parser keeps and
 * what it drops, then checks how ArgTool matches options. The parse helper picks a parser from a
 * kind string and returns that parser's result array. The tasks and users tests read a Vector from
 * slot 0. The transactions test reads a header from slot 0 and, from slot 1, a Hashtable of
 * function rows keyed by function name. The three text constants are joined per test, so one test
 * can drop or alter a single part and expect a null result.
 */
package com.Elbero.jdi.report;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import com.Elbero.jdi.report.parsers.TasksParser;
import com.Elbero.jdi.report.parsers.TransactionsParser;
import com.Elbero.jdi.report.parsers.UsersParser;
import com.Elbero.jdi.report.types.PartitionTask;
import com.Elbero.jdi.report.types.PartitionTransactionFunction;
import com.Elbero.jdi.report.types.PartitionTransactionHeader;
import com.Elbero.jdi.report.types.PartitionUsers;
import com.Elbero.util.ArgTool;

/** The rules of the console parsers (texts in the stand-in partition server's form) and of ArgTool. */
public class ReportParsersTest {
	/**
	 * The transactions parser requires this first line. The test reads the release, a platform
	 * field cut to nine characters, the date and a 12-hour time from it. The blank line after it
	 * separates it from the header block.
	 */
	private static final String BANNER = "Lotus Domino (r) Server (Release 6.5 for Linux stand-in) 12/15/2026 01:05:09 PM\n\n";
	/**
	 * The null test shows that Waiting Tasks and a three-part Transactions/minute line are
	 * required, while renaming Message Tracking is tolerated.
	 */
	private static final String HEADER = "Server name:            srv1\n"
			+ "Server directory:       /home/jedinotes/data\n"
			+ "Partition:              .home.jedinotes.data\n"
			+ "Elapsed time:           3 days 04:05:06\n"
			+ "Transactions/minute:    Last hour: 7; Last minute: 5; Peak: 20\n"
			+ "Peak # of sessions:     4 at 12/14/2026 12:10:00 PM\n"
			+ "Transactions:           123\n"
			+ "Availability Index:     100 (state: AVAILABLE)\n"
			+ "Message Tracking:       Not Enabled\n"
			+ "Shared mail:            Not Enabled\n"
			+ "Number of Mailboxes:    1\n"
			+ "Pending mail:           2    Dead mail: 3\n"
			+ "Waiting Tasks:          0\n"
			+ "Transactional Logging:  Not Enabled\n\n";
	/**
	 * GET NOTE splits into seven whitespace fields instead of six, so only OPEN_DB and USER are
	 * expected in the table.
	 */
	private static final String FUNCTIONS = "Function                       Count     Min     Max      Total    Average\n"
			+ "OPEN_DB                             4       1       9         20          5\n"
			+ "GET NOTE                            1       1       1          1          1\n"
			+ "USER                                2       0       0          0          0\n";

	/**
	 * Any kind other than tasks or users goes to the transactions parser, reading the UTF-8 bytes
	 * of the text.
	 */
	private static Object[] parse(String kind, String text) throws Exception {
		ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes("UTF-8"));
		return kind.equals("tasks") ? TasksParser.parseInputStream(in)
				: kind.equals("users") ? UsersParser.parseInputStream(in) : TransactionsParser.parseInputStream(in);
	}

	@Test
	public void tasksAreTheRowsAfterTheColumnHeaderSplitAtFourSpaces() throws Exception {
		// The line before the column header is ignored even though it has a run of spaces. The
		// bracketed prefix is stripped from the task name. A line with no four-space gap, such as
		// NoDescription, is skipped.
		Vector v = (Vector) parse("tasks", BANNER + "Not    a task\nTask                 Description\n"
				+ "[0A1B:0002-0003] Database Server      Listening for connect requests on TCPIP\n"
				+ "NoDescription\n"
				+ "Administration Process    Idle\n")[0];
		assertEquals(2, v.size());
		PartitionTask t = (PartitionTask) v.get(0);
		assertEquals("Database Server", t.getTask());
		assertEquals("Listening for connect requests on TCPIP", t.getDescription());
		assertEquals("Administration Process", ((PartitionTask) v.get(1)).getTask());
		// Scope ids follow kept rows only, so the skipped NoDescription line does not shift the
		// second task's id.
		assertEquals(1, ((PartitionTask) v.get(1)).getScope_id());
	}

	@Test
	public void usersOwnTheIndentedDatabaseLinesBelowThem() throws Exception {
		// The indented line before any user is dropped. A database line whose minutes column is
		// not a number is dropped too, so each user yields one record here.
		Vector v = (Vector) parse("users", "User Name          Databases Open       Minutes Since Last Used\n"
				+ "        orphan.nsf                   1\n"
				+ "Alice Smith\n"
				+ "        mail/alice.nsf               3\n"
				+ "        names.nsf                    x\n"
				+ "Bob\n"
				+ "        log.nsf                      0\n")[0];
		assertEquals(2, v.size());
		PartitionUsers a = (PartitionUsers) v.get(0), b = (PartitionUsers) v.get(1);
		assertEquals("Alice Smith", a.getUser_name());
		assertEquals("mail/alice.nsf", a.getDatabase_open());
		assertEquals(3, a.getMin_since_used());
		assertEquals("Bob", b.getUser_name());
		assertEquals("log.nsf", b.getDatabase_open());
	}

	@Test
	public void transactionsHeaderAndFunctionRows() throws Exception {
		Object[] r = parse("transactions", BANNER + HEADER + FUNCTIONS);
		PartitionTransactionHeader h = (PartitionTransactionHeader) r[0];
		assertEquals("6.5", h.getServer_release());
		assertEquals("column width: 9", "Linux sta", h.getServer_platform());
		// A PM time is stored in 24-hour form: 01:05:09 PM becomes 13:05:09.
		assertEquals("2026-12-15", h.getServer_date().toString());
		assertEquals("13:05:09", h.getServer_time().toString());
		assertEquals("srv1", h.getServer_name());
		// Elapsed time splits into whole days and an hh:mm:ss remainder: "3 days 04:05:06" gives 3
		// and 04:05:06.
		assertEquals(3, h.getElapsed_time_days());
		assertEquals("04:05:06", h.getElapsed_time_hours().toString());
		// by position: last hour, last minute, peak
		assertEquals(7, h.getTranpmin_last_hr());
		assertEquals(5, h.getTranpmin_last_min());
		assertEquals(20, h.getTranpmin_peak());
		assertEquals(4, h.getPeak_sess_count());
		assertEquals("12:10:00", h.getPeak_sess_time().toString());
		assertEquals(123, h.getTransactions());
		assertEquals("AVAILABLE", h.getAvailability_state());
		// Pending mail and dead mail are both read from one line that holds the two counts.
		assertEquals(2, h.getPending_mail());
		assertEquals(3, h.getDead_mail());
		Hashtable f = (Hashtable) r[1];
		assertEquals("rows of six fields only", 2, f.size());
		// Totals are read as doubles; the zero delta demands exactly 20.
		assertEquals(20.0, ((PartitionTransactionFunction) f.get("OPEN_DB")).getFunction_total(), 0);
	}

	@Test
	public void transactionsNeedTheBannerAndEveryHeaderKey() throws Exception {
		// Each case removes or alters one required part and expects null rather than a partial
		// header.
		assertNull("no banner", parse("transactions", HEADER + FUNCTIONS));
		// Dropping only the banner's first character is already rejected, so the banner must match
		// from its first letter.
		assertNull("banner lost its first letter", parse("transactions", BANNER.substring(1) + HEADER + FUNCTIONS));
		assertNull("no Waiting Tasks", parse("transactions", BANNER + HEADER.replace("Waiting Tasks:", "Waiting:") + FUNCTIONS));
		// A per-minute line with two parts instead of three fails the whole parse.
		assertNull("two parts per minute", parse("transactions", BANNER + HEADER.replace("; Peak: 20", "") + FUNCTIONS));
		// The function table is also left out here, so neither the renamed tracking key nor a
		// missing table makes the parse fail.
		assertNotNull("Mail Tracking for Message Tracking", parse("transactions", BANNER + HEADER.replace("Message Tracking", "Mail Tracking")));
	}

	@Test
	public void longOptionsMatchWholeUnlessTheyTakeAValue() {
		// Result 2 means a long-form match, 1 a short-form match and 0 no match. A long option
		// matches only as a whole word, so --reports_server does not match --reports. A long form
		// ending in = matches as a prefix, and getArgValue returns the text after the =.
		assertEquals(2, ArgTool.compareArgument("--reports", "-r", "--reports"));
		assertEquals(0, ArgTool.compareArgument("--reports_server", "-r", "--reports"));
		assertEquals(2, ArgTool.compareArgument("--reports_server", "-R", "--reports_server"));
		assertEquals(1, ArgTool.compareArgument("-r", "-r", "--reports"));
		assertEquals(2, ArgTool.compareArgument("--cfg-file=/x.cfg", "-c", "--cfg-file="));
		assertEquals("/x.cfg", ArgTool.getArgValue("--cfg-file=/x.cfg"));
	}
}
