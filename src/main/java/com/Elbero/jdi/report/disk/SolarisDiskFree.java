/*
 * Holds one row of 'df -k' output as a persistable record: host id, capture time, a per-run
 * sequence number, filesystem name, total, used and available kilobytes, percent used and mount
 * point. SolarisDiskFreeReport passes each column in as text, and the constructor converts the
 * numeric ones, so a non-numeric column makes construction fail. getInsertString renders the size
 * and mount fields as text.
 */
package com.Elbero.jdi.report.disk;

import com.Elbero.util.sql.Persistent;

import java.io.Serializable;
import java.sql.Timestamp;

public class SolarisDiskFree extends Persistent implements Serializable
{
    public Timestamp CAPTURE_TIMESTAMP;
	public long SCOPE_ID = 0;
    public String FILESYSTEM;
	public double KBYTES;
	public double USED;
	public double AVAIL;
	public int CAPACITY_PERCENT;
	public String MOUNT_POINT;
    public long UNIXHOST_UNID;
	
/**
 * Parses kbytes, used and avail with Double, so "132199" becomes 132199.0, and capacitypercent
 * with Integer after trimming, so the caller must strip the '%' first ("91" becomes 91); an
 * unparsable value throws NumberFormatException before the mount point is set.
 */
public SolarisDiskFree(long uhunid, Timestamp capture, long scope_id, String filesystem, String kbytes, String used, String avail, String capacitypercent, String mountpoint)
{
	super();
	setUNIXHOST_UNID(uhunid);
	setCAPTURE_TIMESTAMP(capture);
	setFILESYSTEM(filesystem);
	setSCOPE_ID(scope_id);
    setKBYTES(new Double(kbytes).doubleValue());
    setUSED(new Double(used).doubleValue());
    setAVAIL(new Double(avail).doubleValue());
    setCAPACITY_PERCENT(new Integer(capacitypercent.trim()).intValue());
    setMOUNT_POINT(mountpoint);
}

public double getAVAIL() {
	return AVAIL;
}
public int getCAPACITY_PERCENT() {
	return CAPACITY_PERCENT;
}
public Timestamp getCAPTURE_TIMESTAMP() {
	return CAPTURE_TIMESTAMP;
}
public String getFILESYSTEM() {
	return FILESYSTEM;
}
/**
 * Includes only the size, capacity and mount-point values; host id, capture time, scope and
 * filesystem name are not written into the text.
 */
public String getInsertString() {
	String insertString = 
        "insert table=jedi.solaris_diskfree KBYTES=" + getKBYTES() +
        " USED=" + getUSED() +
        " AVAIL=" + getAVAIL() +
        " CAPACITY_PERCENT=" + getCAPACITY_PERCENT() +
        " MOUNT_POINT=" + getMOUNT_POINT() + ";";
	  return insertString;
}
public double getKBYTES() {
	return KBYTES;
}
public String getMOUNT_POINT() {
	return MOUNT_POINT;
}
public long getSCOPE_ID() {
	return SCOPE_ID;
}
public long getUNIXHOST_UNID() {
	return UNIXHOST_UNID;
}
public double getUSED() {
	return USED;
}
public void setAVAIL(double newAVAIL) {
	AVAIL = newAVAIL;
}
public void setCAPACITY_PERCENT(int newCAPACITY_PERCENT) {
	CAPACITY_PERCENT = newCAPACITY_PERCENT;
}
public void setCAPTURE_TIMESTAMP(Timestamp newCAPTURE_TIMESTAMP) {
	CAPTURE_TIMESTAMP = newCAPTURE_TIMESTAMP;
}
public void setFILESYSTEM(String newFILESYSTEM) {
	FILESYSTEM = newFILESYSTEM;
}
public void setKBYTES(double newKBYTES) {
	KBYTES = newKBYTES;
}
public void setMOUNT_POINT(String newMOUNT_POINT) {
	MOUNT_POINT = newMOUNT_POINT;
}
public void setSCOPE_ID(long newSCOPE_ID) {
	SCOPE_ID = newSCOPE_ID;
}
public void setUNIXHOST_UNID(long newUNIXHOST_UNID) {
	UNIXHOST_UNID = newUNIXHOST_UNID;
}
public void setUSED(double newUSED) {
	USED = newUSED;
}
}
