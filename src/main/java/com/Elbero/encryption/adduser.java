package com.Elbero.encryption;

public class adduser
{

	public adduser()
	{
	}

	public static void main(String[] args)
	{
		if (args.length < 3)
		{
			System.out.println("Usage: adduser <passwd file> <username> <\"fullname\">\n Do not forget to set password!");
			System.exit(0);
		}

		PWAuth pw = new PWAuth(args[0]);

		// a random password that nobody knows: the account is usable once chpass sets one
		if (!pw.addUser(args[1], new java.math.BigInteger(130, new java.security.SecureRandom()).toString(32), args[2]))
			System.out.println("An error occured while adding new user");

		else
			System.out.println("User added.\n");
	}
}
