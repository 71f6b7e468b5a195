/*
 * Holds one captured server header record per instance: server identity, server clock, uptime,
 * transaction rates, session peak, availability and mail counts. Getters and setters pair
 * one-to-one with the public fields. Every String setter routes through trunc, while the numeric,
 * Date and Time setters store their argument untouched. Nothing here relates fields to each other,
 * so transactions and the per-minute rates are stored exactly as given.
 */
package com.Elbero.jdi.report.types;

import com.Elbero.jdi.report.Report;
import com.Elbero.util.sql.Persistent;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class PartitionTransactionHeader extends Persistent implements Report {

	public long partition_unid =0;
	public long domino_startup_id =0;
	public Timestamp capture_timestamp =null;
	public String server_release =null;
	public String server_platform =null;
	/**
	 * The server's date and time are held as separate java.sql.Date and java.sql.Time values,
	 * unlike capture_timestamp, which is a single Timestamp.
	 */
	public Date server_date =null;
	public Time server_time =null;
	public String server_name =null;
	public String server_directory =null;
	public String partition =null;
	/**
	 * Uptime is split into a whole-day count and a Time for the remainder. The two parts are set
	 * separately, and nothing here checks them against each other.
	 */
	public int elapsed_time_days =0;
	public Time elapsed_time_hours =null;
	public long tranpmin_last_min =0;
	public long tranpmin_last_hr =0;
	public long tranpmin_peak =0;
	/**
	 * Peak session date, count and time are three independent fields, and setting one leaves the
	 * others as they were.
	 */
	public Date peak_sess_date =null;
	public long peak_sess_count =0;
	public Time peak_sess_time =null;
	public long transactions =0;
	/**
	 * Index and state are stored separately, so setting one does not update the other.
	 */
	public int availability_index =0;
	public String availability_state =null;
	public String message_tracking =null;
	public String shared_mail =null;
	public long mailbox_count =0;
	public long pending_mail =0;
	public long dead_mail =0;
	public long waiting_tasks =0;
	public String transaction_logs =null;
	/**
	 * Only read and written through its getter and setter; no other code in this class uses it.
	 */
	private String SQLFilename = null;


	public int getAvailability_index() {
		return availability_index;
	}

	public String getAvailability_state() {
		return availability_state;
	}

	public Timestamp getCapture_timestamp() {
		return capture_timestamp;
	}

	public long getDead_mail() {
		return dead_mail;
	}

	public long getDomino_startup_id() {
		return domino_startup_id;
	}

	public int getElapsed_time_days() {
		return elapsed_time_days;
	}

	public Time getElapsed_time_hours() {
		return elapsed_time_hours;
	}

	public long getMailbox_count() {
		return mailbox_count;
	}

	public String getMessage_tracking() {
		return message_tracking;
	}

	public String getPartition() {
		return partition;
	}

	public long getPartition_unid() {
		return partition_unid;
	}

	public long getPeak_sess_count() {
		return peak_sess_count;
	}

	public Date getPeak_sess_date() {
		return peak_sess_date;
	}

	public Time getPeak_sess_time() {
		return peak_sess_time;
	}

	public long getPending_mail() {
		return pending_mail;
	}

	public Date getServer_date() {
		return server_date;
	}

	public String getServer_directory() {
		return server_directory;
	}

	public String getServer_name() {
		return server_name;
	}

	public String getServer_platform() {
		return server_platform;
	}

	public String getServer_release() {
		return server_release;
	}

	public Time getServer_time() {
		return server_time;
	}

	public String getShared_mail() {
		return shared_mail;
	}

	public String getSQLFilename() {
		return SQLFilename;
	}

	public long getTranpmin_last_hr() {
		return tranpmin_last_hr;
	}

	public long getTranpmin_last_min() {
		return tranpmin_last_min;
	}

	public long getTranpmin_peak() {
		return tranpmin_peak;
	}

	public String getTransaction_logs() {
		return transaction_logs;
	}

	public long getTransactions() {
		return transactions;
	}

	public long getWaiting_tasks() {
		return waiting_tasks;
	}

	public void setAvailability_index(int newAvailability_index) {
		availability_index = newAvailability_index;
	}

	public void setAvailability_state(String newAvailability_state) {
		// Stored limits after trunc are as follows. availability_state keeps at most 19
		// characters. message_tracking, shared_mail and transaction_logs keep 14. partition,
		// server_name and server_directory keep 79. server_platform and server_release keep 9.
		availability_state = trunc(newAvailability_state,20);
	}

	public void setCapture_timestamp(Timestamp newCapture_timestamp) {
		capture_timestamp = newCapture_timestamp;
	}

	public void setDead_mail(long newDead_mail) {
		dead_mail = newDead_mail;
	}

	public void setDomino_startup_id(long newDomino_startup_id) {
		domino_startup_id = newDomino_startup_id;
	}

	public void setElapsed_time_days(int newElapsed_time_days) {
		elapsed_time_days = newElapsed_time_days;
	}

	public void setElapsed_time_hours(Time newElapsed_time_hours) {
		elapsed_time_hours = newElapsed_time_hours;
	}

	public void setMailbox_count(long newMailbox_count) {
		mailbox_count = newMailbox_count;
	}

	public void setMessage_tracking(String newMessage_tracking) {
		message_tracking = trunc(newMessage_tracking,15);
	}

	public void setPartition(String newPartition) {
		partition = trunc(newPartition,80);
	}

	public void setPartition_unid(long newPartition_unid) {
		partition_unid = newPartition_unid;
	}

	public void setPeak_sess_count(long newPeak_sess_count) {
		peak_sess_count = newPeak_sess_count;
	}

	public void setPeak_sess_date(Date newPeak_sess_date) {
		peak_sess_date = newPeak_sess_date;
	}

	public void setPeak_sess_time(Time newPeak_sess_time) {
		peak_sess_time = newPeak_sess_time;
	}

	public void setPending_mail(long newPending_mail) {
		pending_mail = newPending_mail;
	}

	public void setServer_date(Date newServer_date) {
		server_date = newServer_date;
	}

	public void setServer_directory(String newServer_directory) {
		server_directory = trunc(newServer_directory,80);
	}

	public void setServer_name(String newServer_name) {
		server_name = trunc(newServer_name,80);
	}

	public void setServer_platform(String newServer_platform) {
		// A 10-character platform text is still cut, to 9 characters, because trunc only keeps
		// strings strictly shorter than size.
		server_platform = trunc(newServer_platform,10);
	}

	public void setServer_release(String newServer_release) {
		server_release = trunc(newServer_release,10);
	}

	public void setServer_time(Time newServer_time) {
		server_time = newServer_time;
	}

	public void setShared_mail(String newShared_mail) {
		shared_mail = trunc(newShared_mail,15);
	}

	public void setSQLFilename(String newSQLFilename) {
		SQLFilename = newSQLFilename;
	}

	public void setTranpmin_last_hr(long newTranpmin_last_hr) {
		tranpmin_last_hr = newTranpmin_last_hr;
	}

	public void setTranpmin_last_min(long newTranpmin_last_min) {
		tranpmin_last_min = newTranpmin_last_min;
	}

	public void setTranpmin_peak(long newTranpmin_peak) {
		tranpmin_peak = newTranpmin_peak;
	}

	public void setTransaction_logs(String newTransaction_logs) {
		// Direct assignment to this public field bypasses the 14-character limit applied here.
		transaction_logs = trunc(newTransaction_logs,15);
	}

	public void setTransactions(long newTransactions) {
		transactions = newTransactions;
	}

	public void setWaiting_tasks(long newWaiting_tasks) {
		waiting_tasks = newWaiting_tasks;
	}

	/**
	 * This helper is a separate private copy in each report type, so changing it here affects only
	 * this class's setters. Null returns null. A string shorter than size returns unchanged, and
	 * anything else returns its first size-1 characters.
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
