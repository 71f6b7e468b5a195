/*
 * Sets a user's new password in the given password file through PWAuth.changePassword.
 */
package com.Elbero.encryption;

public class chpass
{
	public chpass()
	{
	}

	public static void main(String[] args)
	{
		if (args.length < 3)
		{
			System.out.println("Usage: passwd <passwd file> <username> <new password>\n");
			System.exit(0);
		}

		PWAuth pw = new PWAuth(args[0]);

		// Any false result from changePassword is reported with this one message.
		if (!pw.changePassword(args[1], args[2]))
			System.out.println("User or password file not found");

		else
			System.out.println("Password changed.\n");
	}
}
