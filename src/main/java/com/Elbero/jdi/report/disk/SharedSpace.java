/*
 * Holds one file's entry from a shared-space directory listing as a persistable row: partition id,
 * capture time, a per-run sequence number in SCOPE_ID, a customer ID, the directory path and file
 * name, size in KB, last-update date, permission string and owner. SharedSpaceReport builds one
 * for each regular file it parses and enqueues it. The constructor fills the fields through the
 * setters, and getInsertString renders some of them as text.
 */
package com.Elbero.jdi.report.disk;

import com.Elbero.util.sql.Persistent;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class SharedSpace extends Persistent implements Serializable
{
    public Timestamp CAPTURE_TIMESTAMP;
    public String CUSTOMER_ID;
    public String FILE_OWNER;
    public String FILE_PERMISSIONS;
    public String FILENAME;
    public String FILEPATH;
    public long FILESIZE_IN_KB;
    public java.sql.Date LAST_UPDATED_DATE;
    public Time LAST_UPDATED_TIME;
    public long PARTITION_UNID;
    /**
     * Stays 0 until the constructor sets it; SharedSpaceReport passes a counter that starts at 1
     * and rises by one for each file reported in a run.
     */
    public long SCOPE_ID = 0;

public SharedSpace(long punid, Timestamp capture, long scope_id, String CustomerID, String filePath, String fileName, long fileSize, Date lUpdateDate, String rights, String owner)
{
    super();
    setPARTITION_UNID(punid);
    setCAPTURE_TIMESTAMP(capture);
    setSCOPE_ID(scope_id);
    setCUSTOMER_ID(CustomerID);
    setFILEPATH(filePath);
    setFILENAME(fileName);
    setFILESIZE_IN_KB(fileSize);
    setLAST_UPDATED_DATE(lUpdateDate);
    setFILE_PERMISSIONS(rights);
    setFILE_OWNER(owner);
    // The constructor takes no time argument, so the time part is always Time(0) and only the date
    // carries the file's update information.
    LAST_UPDATED_TIME = new Time(0);
}

private java.util.Date getCAPTURE_TIMESTAMP() {
	return CAPTURE_TIMESTAMP;
}
public String getCUSTOMER_ID() {
	return CUSTOMER_ID;
}
public String getFILE_OWNER() {
	return FILE_OWNER;
}
public String getFILE_PERMISSIONS() {
	return FILE_PERMISSIONS;
}
public String getFILENAME() {
	return FILENAME;
}
public String getFILEPATH() {
	return FILEPATH;
}
private long getFILESIZE_IN_KB() {
	return FILESIZE_IN_KB;
}

/**
 * Joins the values without any quoting, so spaces or ';' inside a path or name end up in the text
 * as they are; the date prints through java.sql.Date.toString in yyyy-mm-dd form, and the size is
 * the whole-KB value the caller passed.
 */
public String getInsertString()
{
    String insertString = "insert table=jedi.shared_space CustomerID=" + getCUSTOMER_ID() + " filename=" + getFILEPATH() + " filename=" + getFILENAME() + " filesizeinkb=" + getFILESIZE_IN_KB() + " last_updated_date=" + getLAST_UPDATED_DATE() + ";";
    return insertString;
}
private Date getLAST_UPDATED_DATE() {
	return LAST_UPDATED_DATE;
}
private Time getLAST_UPDATED_TIME() {
	return LAST_UPDATED_TIME;
}
private long getPARTITION_UNID() {
	return PARTITION_UNID;
}
public long getSCOPE_ID() {
	return SCOPE_ID;
}

private void setCAPTURE_TIMESTAMP(Timestamp newCAPTURE_TIMESTAMP) {
	CAPTURE_TIMESTAMP = newCAPTURE_TIMESTAMP;
}
public void setCUSTOMER_ID(String newCUSTOMER_ID) {
	CUSTOMER_ID = newCUSTOMER_ID;
}
public void setFILE_OWNER(String newFILE_OWNER) {
	FILE_OWNER = newFILE_OWNER;
}
public void setFILE_PERMISSIONS(String newFILE_PERMISSIONS) {
	FILE_PERMISSIONS = newFILE_PERMISSIONS;
}
public void setFILENAME(String newFILENAME) {
	FILENAME = newFILENAME;
}
public void setFILEPATH(String newFILEPATH) {
	FILEPATH = newFILEPATH;
}
private void setFILESIZE_IN_KB(long newFILESIZE_IN_KB) {
	FILESIZE_IN_KB = newFILESIZE_IN_KB;
}
private void setLAST_UPDATED_DATE(Date newLAST_UPDATED_DATE) {
	LAST_UPDATED_DATE = newLAST_UPDATED_DATE;
}
private void setLAST_UPDATED_TIME(Time newLAST_UPDATED_TIME) {
	LAST_UPDATED_TIME = newLAST_UPDATED_TIME;
}
private void setPARTITION_UNID(long newPARTITION_UNID) {
	PARTITION_UNID = newPARTITION_UNID;
}
public void setSCOPE_ID(long newSCOPE_ID) {
	SCOPE_ID = newSCOPE_ID;
}
}
