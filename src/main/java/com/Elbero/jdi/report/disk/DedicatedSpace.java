/*
 * Holds one file's dedicated-space record for a partition capture: its path, name, size in KB,
 * last-update date and time, owner, permissions, scope id, partition id and capture timestamp. The
 * single constructor fills every field from its arguments except the last-update time, which it
 * fixes at a zero Time. getInsertString then renders only the path, name, size and date into one
 * semicolon-terminated insert command.
 */
package com.Elbero.jdi.report.disk;

/**
 * A persistent object used for storage of dedicated space information
 */
 
public class DedicatedSpace extends com.Elbero.util.sql.Persistent implements java.io.Serializable {
	public String FILEPATH;
	public String FILENAME;
	/**
	 * The 0 initializer is always replaced, because the only constructor sets the scope id from
	 * its argument.
	 */
	public long SCOPE_ID = 0;
	public long FILESIZE_IN_KB;
	public java.sql.Date LAST_UPDATED_DATE;
	public java.sql.Time LAST_UPDATED_TIME;
	public long PARTITION_UNID;
	public java.sql.Timestamp CAPTURE_TIMESTAMP;

    public String FILE_OWNER;
    public String FILE_PERMISSIONS;

/**
 * Arguments map by position, so the eighth (rigths) becomes the permissions and the ninth the
 * owner; fileSize is stored unchanged as kilobytes, with no unit conversion.
 */
public DedicatedSpace(long punid, java.sql.Timestamp capture, long scope_id, String filePath, String fileName, long fileSize, java.sql.Date lUpdateDate, String rigths, String owner) {
    super();
    setPARTITION_UNID(punid);
    setCAPTURE_TIMESTAMP(capture);
    setSCOPE_ID(scope_id);
    setFILEPATH(filePath);
    setFILENAME(fileName);
    setFILESIZE_IN_KB(fileSize);
    setLAST_UPDATED_DATE(lUpdateDate);
	setFILE_PERMISSIONS(rigths);
	setFILE_OWNER(owner);
    // No time argument exists, so the last-update time is set to new Time(0), zero milliseconds
    // from the epoch, rather than being left null.
    LAST_UPDATED_TIME = new java.sql.Time(0);
}
/**
 * @return java.util.Date
 */
private java.util.Date getCAPTURE_TIMESTAMP() {
	return CAPTURE_TIMESTAMP;
}

/**
 * @return java.lang.String
 */
public java.lang.String getFILE_OWNER() {
	return FILE_OWNER;
}
/**
 * @return java.lang.String
 */
public java.lang.String getFILE_PERMISSIONS() {
	return FILE_PERMISSIONS;
}
/**
 * @return java.lang.String
 */
public java.lang.String getFILENAME() {
	return FILENAME;
}
/**
 * @return java.lang.String
 */
public java.lang.String getFILEPATH() {
	return FILEPATH;
}
/**
 * @return long
 */
private long getFILESIZE_IN_KB() {
	return FILESIZE_IN_KB;
}
/**
 * Builds the insert command for this object.
 * @return java.lang.String
 */
public String getInsertString() {
	// Values are joined into the string with no quoting, and a null date or name prints as "null";
	// a size of 1024 yields "filesizeinkb=1024". Scope id, owner, permissions, partition id and
	// capture timestamp are held by the object but never appear in this command.
	String insertString = 	
	"insert table=jedi.dedicated_space " +
	"filename=" + getFILEPATH() + " " +
	"filename=" + getFILENAME() +" " +
	"filesizeinkb=" + getFILESIZE_IN_KB() + " " +
	"last_updated_date=" + getLAST_UPDATED_DATE() +";";
	return insertString;
}
/**
 * @return java.sql.Date
 */
private java.sql.Date getLAST_UPDATED_DATE() {
	return LAST_UPDATED_DATE;
}
/**
 * @return java.sql.Time
 */
private java.sql.Time getLAST_UPDATED_TIME() {
	return LAST_UPDATED_TIME;
}
/**
 * @return long
 */
private long getPARTITION_UNID() {
	return PARTITION_UNID;
}
/**
 * @return long
 */
public long getSCOPE_ID() {
	return SCOPE_ID;
}
/**
 * @param newCAPTURE_TIMESTAMP java.sql.Timestamp
 */
private void setCAPTURE_TIMESTAMP(java.sql.Timestamp newCAPTURE_TIMESTAMP) {
	CAPTURE_TIMESTAMP = newCAPTURE_TIMESTAMP;
}
/**
 * @param newFILE_OWNER java.lang.String
 */
public void setFILE_OWNER(java.lang.String newFILE_OWNER) {
	FILE_OWNER = newFILE_OWNER;
}
/**
 * @param newFILE_PERMISSIONS java.lang.String
 */
public void setFILE_PERMISSIONS(java.lang.String newFILE_PERMISSIONS) {
	FILE_PERMISSIONS = newFILE_PERMISSIONS;
}
/**
 * @param newFILENAME java.lang.String
 */
public void setFILENAME(java.lang.String newFILENAME) {
	FILENAME = newFILENAME;
}
/**
 * @param newFILEPATH java.lang.String
 */
public void setFILEPATH(java.lang.String newFILEPATH) {
	FILEPATH = newFILEPATH;
}
/**
 * @param newFILESIZE_IN_KB long
 */
private void setFILESIZE_IN_KB(long newFILESIZE_IN_KB) {
	FILESIZE_IN_KB = newFILESIZE_IN_KB;
}
/**
 * @param newLAST_UPDATED_DATE java.sql.Date
 */
private void setLAST_UPDATED_DATE(java.sql.Date newLAST_UPDATED_DATE) {
	LAST_UPDATED_DATE = newLAST_UPDATED_DATE;
}
/**
 * @param newLAST_UPDATED_TIME java.sql.Time
 */
private void setLAST_UPDATED_TIME(java.sql.Time newLAST_UPDATED_TIME) {
	LAST_UPDATED_TIME = newLAST_UPDATED_TIME;
}
/**
 * @param newPARTITION_UNID long
 */
private void setPARTITION_UNID(long newPARTITION_UNID) {
	PARTITION_UNID = newPARTITION_UNID;
}
/**
 * @param newSCOPE_ID long
 */
public void setSCOPE_ID(long newSCOPE_ID) {
	SCOPE_ID = newSCOPE_ID;
}
}
