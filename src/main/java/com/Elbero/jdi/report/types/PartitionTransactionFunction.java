/*
 * Holds one captured function statistics record per instance: a name, count, minimum, maximum,
 * total and average, each set independently. No setter checks the numbers against each other. The
 * average is not computed from total and count here and must be supplied through its own setter
 * like the rest. Only setFunction_name alters its input, cutting it through trunc.
 */
package com.Elbero.jdi.report.types;

import com.Elbero.jdi.report.Report;
import com.Elbero.util.sql.Persistent;

import java.sql.Timestamp;

public class PartitionTransactionFunction extends Persistent  implements Report {


	public long partition_unid = 0;
	public long domino_startup_id = 0;
	public Timestamp capture_timestamp = null;
	public String function_name = null;
	/**
	 * The count is held as a double, the same type as the min, max, total and average values,
	 * rather than as a whole-number type.
	 */
	public double function_count = 0;
	public double function_min = 0;
	public double function_max = 0;
	public double function_total = 0;
	public double function_average = 0;
	/**
	 * Only read and written through its getter and setter; no other code in this class touches it.
	 */
	private String SQLFilename = null;
	public int scope_id = 0;



	public Timestamp getCapture_timestamp() {
		return capture_timestamp;
	}

	public long getDomino_startup_id() {
		return domino_startup_id;
	}

	public double getFunction_average() {
		return function_average;
	}

	public double getFunction_count() {
		return function_count;
	}

	public double getFunction_max() {
		return function_max;
	}

	public double getFunction_min() {
		return function_min;
	}

	public String getFunction_name() {
		return function_name;
	}

	public double getFunction_total() {
		return function_total;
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

	public void setCapture_timestamp(Timestamp newCapture_timestamp) {
		capture_timestamp = newCapture_timestamp;
	}

	public void setDomino_startup_id(long newDomino_startup_id) {
		domino_startup_id = newDomino_startup_id;
	}

	public void setFunction_average(double newFunction_average) {
		function_average = newFunction_average;
	}

	public void setFunction_count(double newFunction_count) {
		function_count = newFunction_count;
	}

	public void setFunction_max(double newFunction_max) {
		function_max = newFunction_max;
	}

	public void setFunction_min(double newFunction_min) {
		function_min = newFunction_min;
	}

	/**
	 * A name of 32 or more characters keeps only its first 31, so a 40-character name is stored as
	 * 31 characters and a 31-character name is kept whole.
	 */
	public void setFunction_name(String newFunction_name) {
		function_name = trunc(newFunction_name,32);
	}

	public void setFunction_total(double newFunction_total) {
		function_total = newFunction_total;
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

	/**
	 * Null in gives null out. Strings shorter than size are returned as they are, while strings of
	 * size characters or longer lose everything from index size-1 on.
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
