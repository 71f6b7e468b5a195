/*
 * Holds one line of the password file as five fields: user, crypted password, uid, gid and
 * details. setRecord parses a line and toString writes the same colon-separated form, so a record
 * that is read and written back is unchanged.
 */
package com.Elbero.encryption;


public class PWRecord
{
	private String user;
	private String password;
	private int uid, gid;
	private String details;

	public PWRecord()
	{
	}

	public PWRecord(String user, String password, int uid,
		int gid, String details)
	{
		this.user = user;
		this.password = password;
		this.uid = uid;
		this.gid = gid;
		this.details = details;
	}

	public String getDetails()
	{ return details; }

	public int getGid()
	{ return gid; }

	public String getPassword()
	{ return password; }

	public int getUid()
	{ return uid; }

	public String getUser()
	{ return user; }

	public void setDetails(String value)
	{ details = value; }

	public void setGid(int value)
	{ gid = value; }

	public void setPassword(String value)
	{ password = value; }

	/**
	 * The split limit of 5 keeps any later colons inside details, so bob:ab:1:2:Bob:Home gives
	 * details Bob:Home. Fewer than five fields or a non-numeric uid or gid returns false, though
	 * user and password may already be overwritten; a null record throws NullPointerException.
	 */
	public boolean setRecord(String record)
	{
		String[] fields;

		try
		{
			fields = record.split(":", 5);

			if (fields.length != 5)
				return false;

			this.user = fields[0];
			this.password = fields[1];
			this.uid = Integer.parseInt(fields[2]);
			this.gid = Integer.parseInt(fields[3]);
			this.details = fields[4];
		}
		catch (NumberFormatException e)
		{
			return false;
		}

		return true;
	}

	public void setUid(int value)
	{ uid = value; }

	public void setUser(String value)
	{ user = value; }

	public String toString()
	{
		return new String(
			new StringBuffer().append(this.user).append(":")
			.append(this.password).append(":")
			.append(this.uid).append(":")
			.append(this.gid).append(":")
			.append(this.details).toString());
	}
}
