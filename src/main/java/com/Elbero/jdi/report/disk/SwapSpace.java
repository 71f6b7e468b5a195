/*
 * Holds one line of swap usage for a Unix host as a Persistent, Serializable record. It stores the
 * host id, the capture timestamp, a scope id, and the allocated, reserved, used and available
 * kilobyte counts. The constructor takes the four counts as text and parses each into a long.
 */
package com.Elbero.jdi.report.disk;

import com.Elbero.util.sql.Persistent;

import java.io.Serializable;
import java.sql.Timestamp;

public class SwapSpace extends Persistent implements Serializable {

public long	UNIXHOST_UNID;
public Timestamp	CAPTURE_TIMESTAMP;
public long	     KB_ALLOCATED;
public long	     KB_RESERVED;
public long	     KB_USED;
public long	     KB_AVAILABLE;

/**
 * Defaults to 0 here, but the constructor always sets it; SwapSpaceReport numbers lines from 1.
 */
public long SCOPE_ID = 0;

/**
 * Each count string must be plain digits, such as "123456"; a unit suffix or an empty string makes
 * new Long throw NumberFormatException.
 */
public SwapSpace(long uhunid, Timestamp capture, long scope_id, String kb_allocated, String kb_reserved,String kb_used, String kb_avail){

	setCAPTURE_TIMESTAMP(capture);
	setUNIXHOST_UNID(uhunid);
	setSCOPE_ID (scope_id);
	setKB_ALLOCATED(new Long(kb_allocated).longValue());
	setKB_RESERVED(new Long(kb_reserved).longValue());
	setKB_USED(new Long(kb_used).longValue());
	setKB_AVAILABLE(new Long(kb_avail).longValue());
}

public  Timestamp getCAPTURE_TIMESTAMP() {
        return CAPTURE_TIMESTAMP;
}


/**
 * These four getters have package access, unlike the public getters for the id and timestamp.
 */
long getKB_ALLOCATED() {
        return KB_ALLOCATED;
}

long getKB_AVAILABLE() {
        return KB_AVAILABLE;
}


long getKB_RESERVED() {
        return KB_RESERVED;
}

long getKB_USED() {
        return KB_USED;
}

public long getUNIXHOST_UNID() {
        return UNIXHOST_UNID;
}

public void setCAPTURE_TIMESTAMP(Timestamp newCAPTURE_TIMESTAMP) {
        CAPTURE_TIMESTAMP = newCAPTURE_TIMESTAMP;
}

public void setKB_ALLOCATED(long newKB_ALLOCATED) {
        KB_ALLOCATED = newKB_ALLOCATED;
}

public void setKB_AVAILABLE(long newKB_AVAILABLE) {
        KB_AVAILABLE = newKB_AVAILABLE;
}

public void setKB_RESERVED(long newKB_RESERVED) {
        KB_RESERVED = newKB_RESERVED;
}

public void setKB_USED(long newKB_USED) {
        KB_USED = newKB_USED;
}

public long getSCOPE_ID() { return SCOPE_ID; }

public void setSCOPE_ID(long newSCOPE_ID) {
        SCOPE_ID = newSCOPE_ID;
}

public void setUNIXHOST_UNID(long newUNIXHOST_UNID) {
        UNIXHOST_UNID = newUNIXHOST_UNID;
}


}  // end-of-class
