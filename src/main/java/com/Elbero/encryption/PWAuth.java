/*
 * Keeps users in a line-oriented password file in which each line that parses as a PWRecord holds
 * a user, a crypted password, a uid, a gid and details. addUser first checks with userExists that
 * the name is absent, then appends one record. The auth overloads scan from the top and stop at
 * the first line that parses and matches both identity and password. changePassword reads the
 * whole file through loadPWFile, then rewrites it, keeping unparsable lines verbatim. The methods
 * share only the file path and the debug flag, and each file-reading method reopens the file, so
 * nothing is cached between calls.
 */
package com.Elbero.encryption;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public class PWAuth
{
	/**
	 * Path of the password file. It is reopened on every read and write, so edits made by other
	 * processes between calls are seen.
	 */
	private String passwd_file;

	public PWAuth(String passwd_file)
	{
		this.passwd_file = passwd_file;
	}

	public boolean addUser(String username, String password, String details)
	{
		if (userExists(username))
			return false;

		else
		{
			BufferedWriter passwd = null;
			DESCrypt des = new DESCrypt();

			try
			{
				// The append flag puts the new record after the existing lines without rewriting
				// them, and FileWriter creates the file if it is absent.
				passwd = new BufferedWriter(
					new FileWriter(this.passwd_file, true));

				// Only the crypt form of the password is stored, as text built from the returned
				// bytes. The auth methods check a guess with des.matches instead of recovering the
				// password.
				PWRecord pw = new PWRecord(
					username,
					new String(des.crypt(password.getBytes(), null)),
					this.newUID(),
					this.newGID(),
					details);

				passwd.write(pw.toString(), 0, pw.toString().length());
				passwd.newLine();

				passwd.close();
				return true;
			}
			catch (IOException e)
			{
				if (debug)
					e.printStackTrace();

				return false;
			}
		}
	}

	public boolean auth(int uid, String password)
	{
		DESCrypt des = new DESCrypt();

		BufferedReader passwd = null;

		try
		{
			passwd = new BufferedReader(new FileReader(this.passwd_file));
			// One PWRecord is reused for every line, and setRecord refills it. A false result
			// skips lines that do not parse.
			PWRecord pw = new PWRecord();

			for (String line = passwd.readLine(); line != null; line = passwd.readLine())
			{
				// Because of short-circuit order, the uid and password are compared only after
				// setRecord succeeded on this line, never on fields left over from an earlier
				// line.
				if (pw.setRecord(line)
					&& pw.getUid() == uid
					&& des.matches(password.getBytes(), pw.getPassword()))
				{
					passwd.close();
					return true;
				}
			}

			passwd.close();
			return false;
		}
		catch (IOException e)
		{
			if (debug)
				e.printStackTrace();

			return false;
		}
	}

	public boolean auth(String user, String password)
	{
		DESCrypt des = new DESCrypt();

		BufferedReader passwd = null;

		try
		{
			passwd = new BufferedReader(new FileReader(this.passwd_file));
			PWRecord pw = new PWRecord();

			// reaching the end of the file makes setRecord(null) throw, which means no match
			while (!pw.setRecord(passwd.readLine())
				|| pw.getUser().compareTo(user) != 0
				|| !des.matches(password.getBytes(), pw.getPassword()));

			passwd.close();

			return true;
		}
		catch (NullPointerException e)
		{
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			try
			{
				if (passwd != null)
					passwd.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	public PWRecord auth(String user, String password, boolean bogus)
	{
		DESCrypt des = new DESCrypt();

		BufferedReader passwd = null;

		try
		{
			passwd = new BufferedReader(new FileReader(this.passwd_file));
			PWRecord pw = new PWRecord();

			// The loop is the same as in the two-argument auth, but end of file falls into the
			// general catch, so the result is null. On a match, the shared pw object, filled from
			// the matching line, is returned.
			while (!pw.setRecord(passwd.readLine())
				|| pw.getUser().compareTo(user) != 0
				|| !des.matches(password.getBytes(), pw.getPassword()));

			passwd.close();

			return pw;
		}
		catch (Exception e)
		{
			if (debug)
				e.printStackTrace();

			return null;
		}
		finally
		{
			try
			{
				if (passwd != null)
					passwd.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	public boolean changePassword(String username, String password)
	{
		if (!userExists(username))
		{
			if (debug)
				System.out.println("User does not exist");

			return false;
		}

		// Holds one element per line in file order: a PWRecord for a line that parses, otherwise
		// the raw String. This lets the rewrite below keep every line in place.
		Vector p = loadPWFile();

		if (p == null)
		{
			if (debug)
				System.out.println("p Vector is null");

			return false;
		}

		// Returning here matters because the FileWriter below opens without append and would
		// truncate the file.
		if (p.size() == 0)
		{
			if (debug)
				System.out.println("p size is 0");

			return false;
		}

		BufferedWriter passwd = null;
		DESCrypt des = new DESCrypt();

		try
		{
			passwd = new BufferedWriter(new FileWriter(this.passwd_file));

			for (int i = 0; i < p.size(); i++)
			{
				if (p.elementAt(i) instanceof String)
				{
					passwd.write((String) p.elementAt(i));
					passwd.newLine();
					continue;
				}

				PWRecord pw = (PWRecord) p.elementAt(i);

				// Every record whose user equals username gets the new crypt, so duplicate names
				// all change.
				if (pw.getUser().compareTo(username) == 0)
					pw.setPassword(new String(des.crypt(password.getBytes(), null)));

				passwd.write(pw.toString(), 0, pw.toString().length());

				passwd.newLine();
			}

			passwd.close();

			return true;
		}
		catch (IOException e)
		{
			if (debug)
				e.printStackTrace();

			return false;
		}
	}

	public boolean checkUid(String uid)
	{
		return false;
	}

	private Vector loadPWFile()
	{
		Vector r = new Vector();
		BufferedReader passwd = null;

		try
		{
			passwd = new BufferedReader(new FileReader(this.passwd_file));

			for (String line = passwd.readLine(); line != null; line = passwd.readLine())
			{
				PWRecord pw = new PWRecord();

				if (pw.setRecord(line))
					r.addElement(pw);
				else
					r.addElement(line);
			}

			return r;
		}
		catch (Exception e)
		{
			if (debug)
				e.printStackTrace();

			// A null result is treated by changePassword as failure.
			return null;
		}
	}

	public int newGID()
	{
		return 0;
	}

	public int newUID()
	{
		return 0;
	}

	public boolean userExists(String user)
	{
		BufferedReader passwd = null;

		try
		{
			passwd = new BufferedReader(new FileReader(this.passwd_file));
			PWRecord pw = new PWRecord();

			String line = passwd.readLine();

			while (line != null)
			{
				if (pw.setRecord(line) && pw.getUser().compareTo(user) == 0)
				{
					passwd.close();
					return true;
				}
				else if (debug)
					System.out.println(new StringBuffer().append(pw.getUser()).append(" ").append(user).toString());

				line = passwd.readLine();
			}

			passwd.close();
			return false;
		}
		catch (FileNotFoundException e)
		{
			// A missing file means no users yet, so addUser goes on and its appending writer
			// creates the file.
			return false;
		}
		catch (IOException e)
		{
			if (debug)
				e.printStackTrace();

			return false;
		}
	}

	/**
	 * Gates stack traces and diagnostic prints. The two-argument auth(String, String) prints
	 * unexpected exceptions even when it is false.
	 */
	public boolean debug = false;
}
