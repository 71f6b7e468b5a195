/*
 * Holds one captured user session record per instance: the user, the database open and the minutes
 * since last use. setUser_name and setDatabase_open shorten their text through trunc, while the
 * remaining setters store values as given.
 */
package com.Elbero.jdi.report.types;

import com.Elbero.jdi.report.Report;
import com.Elbero.util.sql.Persistent;

import java.sql.Timestamp;

public class PartitionUsers extends Persistent implements Report {

	private String SQLFilename = null;

	public long partition_unid =0;
	public long domino_startup_id =0;
	public Timestamp capture_timestamp =null;
	public String user_name =null;
	public String database_open =null;
	/**
	 * Starts at -1 rather than 0, so a record whose setter was never called shows -1 instead of
	 * zero minutes.
	 */
	public int min_since_used =-1;
	public int scope_id =0;

	
	public Timestamp getCapture_timestamp() {
		return capture_timestamp;
	}

	public String getDatabase_open() {
		return database_open;
	}

	public long getDomino_startup_id() {
		return domino_startup_id;
	}

	public int getMin_since_used() {
		return min_since_used;
	}

	public long getPartition_unid() {
		return partition_unid;
	}

	public int getScope_id() {
		return scope_id;
	}

	public String getSQLFilename() {
		return SQLFilename;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setCapture_timestamp(Timestamp newCapture_timestamp) {
		capture_timestamp = newCapture_timestamp;
	}

	public void setDatabase_open(String newDatabase_open) {
		// A 30-character database text is stored as its first 29 characters, and a 29-character
		// one is kept whole.
		database_open = trunc(newDatabase_open,30);
	}

	public void setDomino_startup_id(long newDomino_startup_id) {
		domino_startup_id = newDomino_startup_id;
	}

	public void setMin_since_used(int newMin_since_used) {
		min_since_used = newMin_since_used;
	}

	public void setPartition_unid(long newPartition_unid) {
		partition_unid = newPartition_unid;
	}

	public void setScope_id(int newScope_id) {
		scope_id = newScope_id;
	}

	public void setSQLFilename(String newSQLFilename) {
		SQLFilename = newSQLFilename;
	}

	public void setUser_name(String newUser_name) {
		// An 80-character name is stored as its first 79, while a 79-character name passes through
		// unchanged.
		user_name = trunc(newUser_name,80);
	}

	/**
	 * Returns null for null. Otherwise it returns the string itself if it is shorter than size, or
	 * else its first size-1 characters.
	 */
	private String trunc( String s, int size ) {
		if(s == null) {
			return null;
		} else if(s.length() < size) {
			return s;
		} else {
			return s.substring(0,size-1);
		}
	}

}
