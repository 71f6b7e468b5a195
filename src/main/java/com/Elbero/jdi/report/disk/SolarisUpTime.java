/*
 * Holds one uptime snapshot of a Unix host as a Persistent, Serializable record. It stores the
 * host id, the capture timestamp, the host clock time, the uptime as whole days plus a Time for
 * the remaining hours, minutes and seconds, the user count, the 1, 5 and 15 minute load averages,
 * and the last boot date and time. The constructor passes each argument through its matching
 * setter, and the fields are public, so callers can use either the fields or the accessors.
 */
package com.Elbero.jdi.report.disk;

import com.Elbero.util.sql.Persistent;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class SolarisUpTime extends Persistent implements Serializable {

public long		UNIXHOST_UNID;
public Timestamp	CAPTURE_TIMESTAMP;
public Time		HOST_TIME;
/**
 * Whole days of uptime; SolarisUpTimeReport puts the part below one day into UPTIME_HOURS.
 */
public int		UPTIME_DAYS;
/**
 * Only the time-of-day fields carry meaning here, for example 1:01:01 for one hour, one minute and
 * one second past the whole days.
 */
public Time		UPTIME_HOURS;
public int		USER_COUNT;
/**
 * The three load averages are stored as parsed, with no rounding or range check.
 */
public double		LOAD_LAST_1_MIN;
public double		LOAD_LAST_5_MIN;
public double		LOAD_LAST_15_MIN;
public Date		LAST_SYS_BOOT_DATE;
public Time		LAST_SYS_BOOT_TIME;


/**
 * The parameter order differs from the order of the setter calls, but each setter writes only its
 * own field, so the calls are independent.
 */
public SolarisUpTime ( long uhunid, Timestamp capture, Time host_time, int up_days, Time up_hours, int user_count, double last_min, double last_5min, double last_15min, Date lastBootDate, Time lastBootTime) {

	setCAPTURE_TIMESTAMP ( capture );
	setUNIXHOST_UNID ( uhunid );
	setHOST_TIME ( host_time );
	setUPTIME_DAYS ( up_days );
	setUPTIME_HOURS ( up_hours );
	setUSER_COUNT ( user_count );
	setLOAD_LAST_1_MIN ( last_min );
	setLOAD_LAST_5_MIN(last_5min);
	setLOAD_LAST_15_MIN(last_15min);
	setLAST_SYS_BOOT_DATE ( lastBootDate );
	setLAST_SYS_BOOT_TIME ( lastBootTime );

}

public Timestamp getCAPTURE_TIMESTAMP() {
        return CAPTURE_TIMESTAMP;
}

public Time getHOST_TIME() {
        return HOST_TIME;
}

public Date getLAST_SYS_BOOT_DATE() {
        return LAST_SYS_BOOT_DATE;
}

public Time getLAST_SYS_BOOT_TIME() {
        return LAST_SYS_BOOT_TIME;
}

public double getLOAD_LAST_1_MIN() {
        return LOAD_LAST_1_MIN;
}

public double getLOAD_LAST_15_MIN() {
        return LOAD_LAST_15_MIN;
}

public double getLOAD_LAST_5_MIN() {
        return LOAD_LAST_5_MIN;
}

public long getUNIXHOST_UNID() {
        return UNIXHOST_UNID;
}

public int getUPTIME_DAYS() {
        return UPTIME_DAYS;
}

public Time getUPTIME_HOURS() {
        return UPTIME_HOURS;
}

public int getUSER_COUNT() {
        return USER_COUNT;
}

public  void setCAPTURE_TIMESTAMP(Timestamp newCAPTURE_TIMESTAMP) {
        CAPTURE_TIMESTAMP = newCAPTURE_TIMESTAMP;
}

public void setHOST_TIME(Time newHOST_TIME) {
        HOST_TIME = newHOST_TIME;
}

public void setLAST_SYS_BOOT_DATE(Date newLAST_SYS_BOOT_DATE) {
        LAST_SYS_BOOT_DATE = newLAST_SYS_BOOT_DATE;
}

public void setLAST_SYS_BOOT_TIME(Time newLAST_SYS_BOOT_TIME) {
        LAST_SYS_BOOT_TIME = newLAST_SYS_BOOT_TIME;
}

public void setLOAD_LAST_1_MIN(double newLOAD_LAST_1_MIN) {
        LOAD_LAST_1_MIN = newLOAD_LAST_1_MIN;
}

public void setLOAD_LAST_15_MIN(double newLOAD_LAST_15_MIN) {
        LOAD_LAST_15_MIN = newLOAD_LAST_15_MIN;
}

public void setLOAD_LAST_5_MIN(double newLOAD_LAST_5_MIN) {
        LOAD_LAST_5_MIN = newLOAD_LAST_5_MIN;
}

public void setUNIXHOST_UNID(long newUNIXHOST_UNID) {
        UNIXHOST_UNID = newUNIXHOST_UNID;
}

public void setUPTIME_DAYS(int newUPTIME_DAYS) {
        UPTIME_DAYS = newUPTIME_DAYS;
}

public void setUPTIME_HOURS(Time newUPTIME_HOURS) {
        UPTIME_HOURS = newUPTIME_HOURS;
}

public void setUSER_COUNT(int newUSER_COUNT) {
        USER_COUNT = newUSER_COUNT;
}

}  // end-of-class
