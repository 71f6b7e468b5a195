/*
 * Holds one captured freeze record per instance as plain fields with getters and setters. Values
 * are only stored, never derived. The one setter that changes its input is setFreeze_signal, which
 * passes the text through the private trunc helper before storing it.
 */
package com.Elbero.jdi.report.types;

import com.Elbero.jdi.report.Report;
import com.Elbero.util.sql.Persistent;

import java.sql.Timestamp;

public class PartitionFreezes extends Persistent  implements Report {

	private String SQLFilename = null;

	public long partition_unid = 0;
	public long domino_startup_id = 0;
	public Timestamp capture_timestamp = null;
	public String freeze_signal = null;
	/**
	 * The three id fields start at -1 rather than 0 and keep that value until their setters are
	 * called, so an unset id shows as -1.
	 */
	public long freeze_pid = -1;
	public long freeze_tid = -1;
	public long freeze_ktid = -1;

	
	public Timestamp getCapture_timestamp() {
		return capture_timestamp;
	}

	public long getDomino_startup_id() {
		return domino_startup_id;
	}

	public long getFreeze_ktid() {
		return freeze_ktid;
	}

	public long getFreeze_pid() {
		return freeze_pid;
	}

	public String getFreeze_signal() {
		return freeze_signal;
	}

	public long getFreeze_tid() {
		return freeze_tid;
	}

	public long getPartition_unid() {
		return partition_unid;
	}

	public String getSQLFilename() {
		return SQLFilename;
	}

	public void setCapture_timestamp(Timestamp newCapture_timestamp) {
		capture_timestamp = newCapture_timestamp;
	}

	public void setDomino_startup_id(long newDomino_startup_id) {
		domino_startup_id = newDomino_startup_id;
	}

	public void setFreeze_ktid(long newFreeze_ktid) {
		freeze_ktid = newFreeze_ktid;
	}

	public void setFreeze_pid(long newFreeze_pid) {
		freeze_pid = newFreeze_pid;
	}

	/**
	 * Because the field is public, assigning freeze_signal directly skips this length cut.
	 */
	public void setFreeze_signal(String newFreeze_signal) {
		freeze_signal = trunc( newFreeze_signal, 25 );
	}

	public void setFreeze_tid(long newFreeze_tid) {
		freeze_tid = newFreeze_tid;
	}

	public void setPartition_unid(long newPartition_unid) {
		partition_unid = newPartition_unid;
	}

	public void setSQLFilename(String newSQLFilename) {
		SQLFilename = newSQLFilename;
	}

	/**
	 * Returns null for null input and the string itself when it is shorter than size. Otherwise it
	 * keeps the first size-1 characters, so with size 25 a 25- or 40-character signal is stored as
	 * 24 characters.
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
