package com.Elbero.jdi.pm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * <p>This class encapsulates the Linux administration commands on
 * user management.</p>
 */

class LinuxUserAdmin
{

    /**
     * Bit flags for addUser. Each one is a distinct bit, so callers combine them with | and
     * addUser tests each with &. NOFLAGS is zero, with no bit set.
     */
    public static final int NOFLAGS = 0x00;
    public static final int SYSTEMACCOUNT = 0x01;
    public static final int NOCREATEHOMEDIR = 0x02;
    public static final int NOUNIQUEUID = 0x04;
    public static final int SAMEGROUPNAME = 0x08;


    public LinuxUserAdmin()
    {
    }

    /**
     * Joins the items with single spaces, none leading or trailing; an empty list gives "". The
     * result is only printed and is never executed.
     */
    private static String joinArguments(final List<String> args)
    {
        final StringBuilder sb = new StringBuilder();
        for (final String arg : args)
        {
            if (sb.length() > 0)
            {
                sb.append(' ');
            }
            sb.append(arg);
        }
        return sb.toString();
    }

    /**
     * It can add a new user to a Linux system.
     * @param command A path to the command adduser
     * @param user A user name to be created (mandatory)
     * @param comment The GCOS field (gecos)
     * @param home A HOME directory
     * @param expire When the account will expire
     * @param inactive It is the number of days to keep active after the password expires.
     * @param group The group where will belong the user
     * @param passwd It is the password
     * @param shell When the user get inside the system what is loaded
     * @param UID The UID of the user
     * @param skeldir Contains the home base directory for new users
     * @param flags A combination of NOFLAGS, SYSTEMACCOUNT, NOCREATEHOMEDIR,
     * NOUNIQUEUID and SAMEGROUPNAME.  A String parameter can be 0 length.
     * A null value in the case of expire means the account doesn't expire
     * @throws UserAdminException If the user name is empty or the command
     * reported an error.
     */
    public static void addUser(final String command, final String user,
                               final String comment,
                               final String home,
                               final Calendar expire, final int inactive,
                               final String group,
                               final String passwd,
                               final String shell,
                               final String UID,
                               final String skeldir,
                               final int flags) throws
            UserAdminException
    {
        // Every String parameter except skeldir must be non-null, since each is trimmed. skeldir
        // is only trimmed in the else branch below. An empty or whitespace-only value leaves its
        // option out, as do an inactive of -1 and a null expire.
        String strcommand;

        /* Constructing the command line string */

        final List<String> args = new ArrayList<String>();
        // Each list entry becomes exactly one argument of the process. So values containing
        // spaces, such as the comment, are not split.
        args.add(command);

        // see if we have to create a home directory with default directories
        // under skeldir

        if ( (flags & NOCREATEHOMEDIR) == NOCREATEHOMEDIR)
        {
            args.add("-M");
        }
        else
        {
            args.add("-m");
            // "-k" is only ever added together with "-m", never with "-M".
            if (skeldir.trim().length() > 0)
            {
                args.add("-k");
                args.add(skeldir);
            }
        }

        // see if we create a system account

        if ( (flags & SYSTEMACCOUNT) == SYSTEMACCOUNT)
        {
            args.add("-r");
        }

        // see if we create a user with the same group
        // name of the user

        if ( (flags & SAMEGROUPNAME) != SAMEGROUPNAME)
        {
            args.add("-n");
        }

        // see if a specific UID is given and whether it may be non-unique

        if (UID.trim().length() > 0)
        {
            args.add("-u");
            args.add(UID);
            if ( (flags & NOUNIQUEUID) == NOUNIQUEUID)
            {
                args.add("-o");
            }
        }

        // see what shell will be used

        if (shell.trim().length() > 0)
        {
            args.add("-s");
            args.add(shell);
        }

        // see what group the user will belong to

        if (group.trim().length() > 0)
        {
            args.add("-g");
            args.add(group);
        }

        // see if we should set the inactivity time

        if (inactive != -1)
        {
            args.add("-f");
            args.add(Integer.toString(inactive));
        }

        // see if we should use the default home for user

        if (home.trim().length() > 0)
        {
            args.add("-d");
            args.add(home);
        }

        // see if we should use comment or not

        if (comment.trim().length() > 0)
        {
            args.add("-c");
            args.add(comment);
        }

        // see if we should use expiryday or not

        if (expire != null)
        {
            // Builds YYYY-MM-DD. Calendar.MONTH is zero-based, hence the pre-increment. Month and
            // day get a leading zero below 10, so month index 2 and day 5 give "-03-05" after the
            // year.
            String expiry = Integer.toString(expire.get(Calendar.YEAR));
            int month = expire.get(Calendar.MONTH);
            if (++month < 10)
            {
                expiry = expiry.concat("-0");
            }
            else
            {
                expiry = expiry.concat("-");
            }
            expiry = expiry.concat(Integer.toString(month));
            int date = expire.get(Calendar.DATE);
            if (date < 10)
            {
                expiry = expiry.concat("-0");
            }
            else
            {
                expiry = expiry.concat("-");
            }
            expiry = expiry.concat(Integer.toString(date));
            args.add("-e");
            args.add(expiry);
        }

        // Checked after the options are built but before anything runs, so an empty name throws
        // without starting a process. The name itself is passed untrimmed.
        if (user.trim().length() == 0)
        {
            throw new UserAdminException(
                    "The user gived as parameter is not valid!");
        }

        // "--" ends option parsing, so a user name starting with '-' is read as the name, not as
        // an option.
        args.add("--");
        args.add(user);
        strcommand = joinArguments(args);

        // the printed command holds no password: chpasswd gets it below
        System.out.println(strcommand);

        try
        {
            // exec with an array starts the program directly, with no shell parsing the arguments.
            final Process proc = Runtime.getRuntime().exec(
                    args.toArray(new String[args.size()]));
            proc.waitFor();
            final BufferedReader brerr = new BufferedReader(new
                    InputStreamReader(proc.
                                      getErrorStream()));
            final char[] chars = new char[128];
            brerr.read(chars, 0, 128);
            final String strerr = new String(chars);
            // Any text on standard error counts as failure; the exit status is not consulted.
            if (strerr.trim().length() > 0)
            {
                throw new UserAdminException(strerr.trim());
            }
            if (passwd.trim().length() > 0)
            {
                chpasswd(user, passwd);
            }
        }
        catch (final IOException ex) // if something went wrong
        {
            // The IO or interrupt failure is rethrown as UserAdminException carrying only the
            // original's toString text.
            throw new UserAdminException(ex.toString());
        }
        catch (final InterruptedException ex) // if something went wrong
        {
            throw new UserAdminException(ex.toString());
        }
    }

    /**
     * It can add a new user to a Linux system using /usr/sbin/adduser.
     * @param user A user name to be created (mandatory)
     * @param comment The GCOS field (gecos)
     * @param home A HOME directory
     * @param expire When the account will expire
     * @param inactive It is the number of days to keep active after the password expires.
     * @param group The group where will belong the user
     * @param passwd It is the password
     * @param shell When the user get inside the system what is loaded
     * @param UID The UID of the user
     * @param skeldir Contains the home base directory for new users
     * @param flags A combination of NOFLAGS, SYSTEMACCOUNT, NOCREATEHOMEDIR,
     * NOUNIQUEUID and SAMEGROUPNAME.  A String parameter can be 0 length.
     * A null value in the case of expire means the account doesn't expire
     * @throws UserAdminException If the user name is empty or the command
     * reported an error.
     */
    public static void addUser(final String user,
                               final String comment,
                               final String home,
                               final Calendar expire, final int inactive,
                               final String group,
                               final String passwd,
                               final String shell,
                               final String UID,
                               final String skeldir,
                               final int flags) throws
            UserAdminException
    {
        // Same as the version taking a command path, but always runs /usr/sbin/adduser. The same
        // non-null rule holds for every String parameter except skeldir.
        String strcommand;

        /* Constructing the command line string */

        final List<String> args = new ArrayList<String>();
        args.add("/usr/sbin/adduser");

        // see if we have to create a home directory with default directories
        // under skeldir

        if ( (flags & NOCREATEHOMEDIR) == NOCREATEHOMEDIR)
        {
            args.add("-M");
        }
        else
        {
            args.add("-m");
            if (skeldir.trim().length() > 0)
            {
                args.add("-k");
                args.add(skeldir);
            }
        }

        // see if we create a system account

        if ( (flags & SYSTEMACCOUNT) == SYSTEMACCOUNT)
        {
            args.add("-r");
        }

        // see if we create a user with the same group
        // name of the user

        if ( (flags & SAMEGROUPNAME) != SAMEGROUPNAME)
        {
            args.add("-n");
        }

        // see if a specific UID is given and whether it may be non-unique

        if (UID.trim().length() > 0)
        {
            args.add("-u");
            args.add(UID);
            if ( (flags & NOUNIQUEUID) == NOUNIQUEUID)
            {
                args.add("-o");
            }
        }

        // see what shell will be used

        if (shell.trim().length() > 0)
        {
            args.add("-s");
            args.add(shell);
        }

        // see what group the user will belong to

        if (group.trim().length() > 0)
        {
            args.add("-g");
            args.add(group);
        }

        // see if we should set the inactivity time

        if (inactive != -1)
        {
            args.add("-f");
            args.add(Integer.toString(inactive));
        }

        // see if we should use the default home for user

        if (home.trim().length() > 0)
        {
            args.add("-d");
            args.add(home);
        }

        // see if we should use comment or not

        if (comment.trim().length() > 0)
        {
            args.add("-c");
            args.add(comment);
        }

        // see if we should use expiryday or not

        if (expire != null)
        {
            String expiry = Integer.toString(expire.get(Calendar.YEAR));
            int month = expire.get(Calendar.MONTH);
            // Calendar.MONTH counts from 0, so it is incremented before padding; index 11 becomes
            // "-12".
            if (++month < 10)
            {
                expiry = expiry.concat("-0");
            }
            else
            {
                expiry = expiry.concat("-");
            }
            expiry = expiry.concat(Integer.toString(month));
            int date = expire.get(Calendar.DATE);
            if (date < 10)
            {
                expiry = expiry.concat("-0");
            }
            else
            {
                expiry = expiry.concat("-");
            }
            expiry = expiry.concat(Integer.toString(date));
            args.add("-e");
            args.add(expiry);
        }

        if (user.trim().length() == 0)
        {
            throw new UserAdminException(
                    "The user gived as parameter is not valid!");
        }

        // Marks the end of options, so a leading '-' in the user name is not read as an option.
        args.add("--");
        args.add(user);
        strcommand = joinArguments(args);

        // the printed command holds no password: chpasswd gets it below
        System.out.println(strcommand);

        try
        {
            final Process proc = Runtime.getRuntime().exec(
                    args.toArray(new String[args.size()]));
            proc.waitFor();
            final BufferedReader brerr = new BufferedReader(new
                    InputStreamReader(proc.
                                      getErrorStream()));
            // Reads at most 128 characters; the zero-filled remainder is removed by trim() below.
            final char[] chars = new char[128];
            brerr.read(chars, 0, 128);
            final String strerr = new String(chars);
            if (strerr.trim().length() > 0)
            {
                throw new UserAdminException(strerr.trim());
            }
            if (passwd.trim().length() > 0)
            {
                chpasswd(user, passwd);
            }
        }
        catch (final IOException ex) // if something went wrong
        {
            throw new UserAdminException(ex.toString());
        }
        catch (final InterruptedException ex) // if something went wrong
        {
            throw new UserAdminException(ex.toString());
        }
    }

    /**
     * Gives a user its (encrypted) password through chpasswd's standard input, never in an
     * argument list, where other users could read it.
     */
    private static void chpasswd(final String user, final String passwd) throws
            IOException, InterruptedException, UserAdminException
    {
        final Process proc = Runtime.getRuntime().exec(new String[] {"/usr/sbin/chpasswd", "-e"});
        final OutputStream stdin = proc.getOutputStream();
        stdin.write((user + ":" + passwd + "\n").getBytes());
        stdin.close();
        if (proc.waitFor() != 0)
        {
            throw new UserAdminException("chpasswd -e failed for " + user);
        }
    }

    /**
     * It can set the password of a user in Linux system regarding the
     * username given as parameter.
     * @param username The username whose password will be set
     * @param passwd Is the password in plain text
     * @throws UserAdminException It is thrown with a description of the
     * error that is gotten from the IO stream.
     */
    public static void passwd(final String username, final String passwd) throws
            UserAdminException
    {
        // The password travels on standard input, never in the argument list. A null username
        // reaches the command as the text "null", through String.valueOf.
        try
        {
            final Process proc = Runtime.getRuntime().exec(new String[] {
                    "/usr/bin/passwd", "--stdin", String.valueOf(username)});

            // the new password is fed through standard input
            final OutputStream stdin = proc.getOutputStream();
            // getBytes uses the platform default charset. The trailing newline ends the line the
            // command reads.
            stdin.write((passwd + "\n").getBytes());
            // Closing before waitFor gives the command end of input, so it does not wait for more
            // input while this thread waits for it to exit.
            stdin.close();

            proc.waitFor();
            final BufferedReader brerr = new BufferedReader(new
                    InputStreamReader(proc.
                                      getErrorStream()));
            // As in addUser, only the first 128 characters of standard error are checked, and any
            // text there is treated as failure.
            final char[] chars = new char[128];
            brerr.read(chars, 0, 128);
            final String strerr = new String(chars);
            if (strerr.trim().length() > 0)
            {
                throw new UserAdminException(strerr.trim());
            }
        }
        catch (final IOException ex)
        {
            throw new UserAdminException(ex.toString());
        }
        catch (final InterruptedException ex)
        {
            throw new UserAdminException(ex.toString());
        }
    }

    /**
     * Sets the password of a user with the given passwd command.
     * @param command A path to the passwd command
     * @param username The username whose password will be set
     * @param passwd Is the password in plain text
     * @throws UserAdminException It is thrown with a description of the
     * error that is gotten from the IO stream.
     */
    public static void passwd(final String command, final String username,
                              final String passwd) throws
            UserAdminException
    {
        // Same as the fixed-path version, but the caller picks the command. A null command or
        // username is passed as the text "null".
        try
        {
            final Process proc = Runtime.getRuntime().exec(new String[] {
                    String.valueOf(command), "--stdin", String.valueOf(username)});

            // the new password is fed through standard input
            final OutputStream stdin = proc.getOutputStream();
            stdin.write((passwd + "\n").getBytes());
            // Closed before waitFor, so the command sees end of input after the single password
            // line.
            stdin.close();

            proc.waitFor();
            final BufferedReader brerr = new BufferedReader(new
                    InputStreamReader(proc.
                                      getErrorStream()));
            final char[] chars = new char[128];
            brerr.read(chars, 0, 128);
            final String strerr = new String(chars);
            if (strerr.trim().length() > 0)
            {
                throw new UserAdminException(strerr.trim());
            }
        }
        catch (final IOException ex)
        {
            throw new UserAdminException(ex.toString());
        }
        catch (final InterruptedException ex)
        {
            throw new UserAdminException(ex.toString());
        }
    }
}
