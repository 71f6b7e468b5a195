/*
 * Keeps one increasing session counter in a property file. newSessionID reloads the file, takes
 * the larger of the stored value and the in-memory value, adds one and sets the result.
 */
package com.Elbero.jdi.id;

import com.Elbero.jdi.server.DominoConfig;
import com.Elbero.util.PersistentProperties;
import com.Elbero.util.log;

/**
 * Hands out the session id of each partition start: one counter for all partitions, kept in the
 * file cfg.sessionid (key "sessionid") so that it keeps increasing across restarts of the daemon.
 * The file is read again before each new id, so instances sharing a file do not repeat ids.
 */
public class NewSessionID {
	private PersistentProperties ids = null;
	private long last = 0;

	public NewSessionID(String file) {
		ids = new PersistentProperties(file);
		ids.setHeader("Last partition session id");
	}

	public synchronized long newSessionID(DominoConfig dc) {
		ids.reload();
		long stored = 0;
		try {
			stored = Long.parseLong(ids.getProperty("sessionid", "0").trim());
		} catch (NumberFormatException e) {
			log.err("NewSessionID.newSessionID(): bad sessionid in " + ids.getFilename() + ": " + ids.getProperty("sessionid"));
		}
		// Taking the maximum keeps ids rising even when the file holds a lower or unreadable
		// value. Stored 7 with last 9 gives 10, and a bad value counts as 0.
		last = Math.max(last, stored) + 1;
		ids.setProperty("sessionid", Long.toString(last));
		log.dbg("NewSessionID.newSessionID(): " + dc.getId() + ": " + last);
		return last;
	}
}
