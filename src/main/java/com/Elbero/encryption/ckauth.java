/*
 * Checks a user name and password against the given password file and prints whether
 * authentication succeeded.
 */
package com.Elbero.encryption;

public class ckauth
{
	public ckauth()
	{
	}

	public static void main(String[] args)
	{
		if (args.length < 3)
		{
			System.out.println("Usage: ckauth <password file> <username> <password>");
			System.exit(0);
		}

		PWAuth pw = new PWAuth(args[0]);

		if (pw.auth(args[1], args[2]))
			System.out.println("Authentication ok");

		else
			System.out.println("Authentication failed");
	}
}
