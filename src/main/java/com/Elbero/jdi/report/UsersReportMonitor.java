package com.Elbero.jdi.report;

import com.Elbero.jdi.report.types.PartitionUsers;
import com.Elbero.jdi.server.DominoController;
import com.Elbero.util.Props;
import com.Elbero.util.log;

import java.io.File;

/**
 * Monitor for the UsersReport
 */

public class UsersReportMonitor extends ReportMonitor {
	/**
	 * String prefix to be used for outputted file name. This is a constant.
	 */
	public static final String FILE_PREFIX = "USER";
	/**
	* The destination SQL database table for this report
	 */
	public static final String USERS_SQL_TABLE = "JEDI.PART_USERS";
	/**
	 * The Domino Controller for this report. It is where we get our data from.
	 */
	private DominoController dominoController = null;

public UsersReportMonitor() {
	super();
}
/**
 * @param controller com.Elbero.jdi.server.DominoController
 */
public UsersReportMonitor(com.Elbero.jdi.server.DominoController controller) {
	super();
	setDominoController(controller);
}
/**
 * @param controller com.Elbero.jdi.server.DominoController
 * @param period int
 */
public UsersReportMonitor(com.Elbero.jdi.server.DominoController controller, int period) {
	super();
	setDominoController(controller);
	setPeriod(period);
}
/**
 * @param controller com.Elbero.jdi.server.DominoController
 * @param period int
 * @param wait int
 */
public UsersReportMonitor(com.Elbero.jdi.server.DominoController controller, int period, int wait) {
	super();
	setDominoController(controller);
	setPeriod(period);
	setWait(wait);
}
/**
 * @return com.Elbero.jdi.server.DominoController
 */
public com.Elbero.jdi.server.DominoController getDominoController() {
	return dominoController;
}
/**
 * Generate the report.
 */
public void job() {
	
	// Same gate as the transactions report: only status 2 or 7 proceeds.
	if ((getDominoController().getDominoConfig().getStatus() != 2) && (getDominoController().getDominoConfig().getStatus() != 7)) {
		return;
	}

	// Declared outside the try so the catch block can delete the console output file.
	java.io.File tempfile = null;
	try {
		log.msg("UsersReportMonitor.job(): Gathering users info...: " + getDominoController().getDominoConfig());
		long partition_unid = getDominoController().getDominoConfig().getPartitionUNID();
		tempfile = java.io.File.createTempFile("USERS", ".output", new File(Props.getString("reports.tempdir")));
		tempfile.deleteOnExit();

		getDominoController().executeConsoleCommand("show users >" + tempfile.getPath(), false);

		// Set the file buffer
		java.io.FileInputStream input = new java.io.FileInputStream(tempfile);
		// Block until we've got data in the buffer
		for (int tries = 0; tries < 120 && input.read() == -1; tries++) {
			// The console output may arrive late. The loop reopens and waits one second per try,
			// up to 120 tries, then parses whatever is there.
			try {
				input.close();
				input = new java.io.FileInputStream(tempfile);
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				// Intentional blank
			}
		}
		input.getChannel().position(0);

		// Element 0 must be a Vector of PartitionUsers; other elements of the result are not read.
		Object[] users = com.Elbero.jdi.report.parsers.UsersParser.parseInputStream(input);

		// If we didn't get any users report, then leave.
		if (users == null) {
			log.err("UsersReportMonitor.job(): failed generating any user report.: " + getDominoController().getDominoConfig());
			tempfile.delete();
			return;
		}
		if (users[0] == null) {
			log.err("UsersReportMonitor.job(): null header.");
			log.err("UsersReportMonitor.job(): failed generating any user report.: " + getDominoController().getDominoConfig());
			tempfile.delete();
			return;
		}
		// Figure out what to name the new file
		java.io.File temp = java.io.File.createTempFile(FILE_PREFIX, Props.getString("reports.suffix"), new java.io.File(Props.getString("reports.dir")));
		// Set the reportfile
		java.io.PrintWriter rf = new java.io.PrintWriter(new java.io.FileOutputStream(temp.getPath()));

		// Make sure the parsed users have the expected type
		if (! (users[0] instanceof java.util.Vector)) {
			tempfile.delete();
			return;
		}

		boolean write_header = true;
		// Taken from the first PartitionUsers element. If none is found, it stays null and no
		// report is written.
		java.sql.Timestamp timestamp = null;
		java.util.Vector userList = (java.util.Vector) users[0];
		for (int index = 0; index < userList.size(); index++) {
			// Elements of any other type are skipped without a row.
			if (userList.elementAt(index) instanceof PartitionUsers) {
				((PartitionUsers) userList.elementAt(index)).setPartition_unid(partition_unid);
				((PartitionUsers) userList.elementAt(index)).setDomino_startup_id(getDominoController().getDominoConfig().getSessionID());
				// The beginreport line is written lazily, once, so it uses the timestamp of the
				// first user row.
				if (write_header) {
					timestamp = ((PartitionUsers) userList.elementAt(index)).getCapture_timestamp();
					rf.println("beginreport PART USER " + partition_unid + " " + timestamp.toString());
					write_header = false;
				}
				rf.println("INSERT INTO " + USERS_SQL_TABLE + " " + ((PartitionUsers) userList.elementAt(index)).getSQLQuery());
			}
		}
		if (timestamp == null) {
			rf.close();
			temp.delete();
			input.close();
			tempfile.delete();
			log.msg("UsersReportMonitor.job(): no users to report.: " + getDominoController().getDominoConfig());
			return;
		}
		// Write out the report terminator commands
		rf.println("endreport PART USER " + partition_unid + " " + timestamp.toString());
		rf.println(Props.getString("reports.terminator"));

		// Clean up
		rf.flush();
		rf.close();
		input.close();

		tempfile.delete();

		log.msg("UsersReport.job(): Done generating users report: " + getDominoController().getDominoConfig());
	} catch (Exception ee) {
		// Removes the console output on any failure; the report file is not removed here.
		if (tempfile != null) {
			tempfile.delete();
		}
		log.err("UsersReport.job(): Failed generating users report due to unexpected Exception: " + getDominoController().getDominoConfig(), ee);
	}
}
/**
 * @param newDominoController com.Elbero.jdi.server.DominoController
 */
public void setDominoController(com.Elbero.jdi.server.DominoController newDominoController) {
	dominoController = newDominoController;
}
}
