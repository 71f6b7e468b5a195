/*
 * Holds one captured task record per instance. Most setters store their argument unchanged, while
 * setTask and setDescription cut text to at most 29 and 69 characters through trunc.
 */
package com.Elbero.jdi.report.types;

import com.Elbero.jdi.report.Report;
import com.Elbero.util.sql.Persistent;

import java.sql.Timestamp;

public class PartitionTask extends Persistent implements Report {

	private String SQLFilename = null;

	public long partition_unid =0;
	public long domino_startup_id =0;
	/**
	 * The fields are public, so assigning task or description directly skips the length cut that
	 * the setters apply.
	 */
	public String task =null;
	public Timestamp capture_timestamp =null;
	public String description =null;
	public int scope_id =0;

	
	public Timestamp getCapture_timestamp() {
		return capture_timestamp;
	}

	public String getDescription() {
		return description;
	}

	public long getDomino_startup_id() {
		return domino_startup_id;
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

	public String getTask() {
		return task;
	}

	public void setCapture_timestamp(Timestamp newCapture_timestamp) {
		capture_timestamp = newCapture_timestamp;
	}

	public void setDescription(String newDescription) {
		description = trunc(newDescription,70);
	}

	public void setDomino_startup_id(long newDomino_startup_id) {
		domino_startup_id = newDomino_startup_id;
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

	public void setTask(String newTask) {
		task = trunc(newTask,30);
	}

	/**
	 * Null stays null, and a string shorter than size is kept whole. Anything else keeps only its
	 * first size-1 characters, so a 30-character task becomes 29 and a 70-character description
	 * becomes 69.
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
