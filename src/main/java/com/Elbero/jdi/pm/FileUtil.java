/*
 * Writes key = value setup files for the partition maker from an advanced or an easy setup object,
 * and also offers two helpers that read or write a whole file as raw bytes. Each saveIniFile
 * overload first calls isValid, then builds the target path from the user home directory, the
 * Domino data directory and "pm.ini", and writes lines in a fixed order. Each line is one INI_
 * key, the FS separator and a value from a getter. The advanced setup marks the file as an
 * additional server install and the easy setup as a first server install. Every method is static
 * and opens its own stream, so calls share no state.
 */
package com.Elbero.jdi.pm;

import com.Elbero.jdi.client.DominoAdvancedSetup;
import com.Elbero.jdi.client.DominoEasySetup;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

/**
 * <P>This class gives the ability to write config files that the
 * java PartitionMaker can read.</P>
 */
public class FileUtil {
    /**
     * Each key is the text to the left of FS on one output line, so changing a key's string
     * changes the file format the partition maker reads.
     */
    public final static String INI_INSTALL_TYPE = "ini_install_type";
    public final static String INI_OS_USER_ID = "ini_os_user_id";
    public final static String INI_USER_HOME_DIR = "ini_user_home_dir";
    public final static String INI_DOMINO_DATA_SUBDIR = "ini_domino_data_subdir";
    public final static String INI_TECH_CONTACT_EMAIL =
            "ini_tech_contact_email";
    public final static String INI_INTERNET_DOMAIN_NAME =
            "ini_internet_domain_name";
    public final static String INI_SERVER_IP_ALIAS = "ini_server_ip_alias";
    public final static String INI_SERVER_CUSTOMER_ID =
            "ini_server_customer_id";
    public final static String INI_PARTITION_UNID = "ini_partition_unid";
    public final static String INI_SERVER_SMTP_RELAY = "ini_server_smtp_relay";
    public final static String INI_FIRST_DOMAIN_NAME =
            "ini_first_domain_name";
    public final static String INI_FIRST_CERTIFIER_NAME =
            "ini_first_certifier_name";
    public final static String INI_FIRST_CERTIFIER_ID =
            "ini_first_certifier_id";
    public final static String INI_FIRST_CERTIFIER_ID_PASSWORD =
            "ini_first_certifier_id_password";
    public final static String INI_FIRST_CERTIFIER_ID_FILENAME =
            "ini_first_certifier_id_filename";
    public final static String INI_FIRST_SERVER_NAME = "ini_first_server_name";
    public final static String INI_FIRST_SERVER_HOSTNAME =
            "ini_first_server_hostname";
    public final static String INI_FIRST_SERVER_ID = "ini_first_server_id";
    public final static String INI_FIRST_SERVER_ID_PASSWORD =
            "ini_first_server_id_password";
    public final static String INI_FIRST_SERVER_ID_FILENAME =
            "ini_first_server_id_filename";
    public final static String INI_FIRST_ADMIN_NAME_FIRST =
            "ini_first_admin_name_first";
    /**
     * The key string written here differs from the constant's name, so search generated files by
     * the string value.
     */
    public final static String INI_FIRST_ADMIN_NAME_MI =
            "ini_first_admin_name_middle_init";
    public final static String INI_FIRST_ADMIN_NAME_LAST =
            "ini_first_admin_name_last";
    public final static String INI_FIRST_ADMIN_ID = "ini_first_admin_id";
    public final static String INI_FIRST_ADMIN_ID_PASSWORD =
            "ini_first_admin_id_password";
    public final static String INI_FIRST_ADMIN_ID_FILENAME =
            "ini_first_admin_id_filename";
    public final static String INI_ADDITIONAL_SERVER_NAME =
            "ini_additional_server_name";
    public final static String INI_ADDITIONAL_SERVER_HOSTNAME =
            "ini_additional_server_hostname";
    public final static String INI_ADDITIONAL_SERVER_ID =
            "ini_additional_server_id";
    public final static String INI_ADDITIONAL_SERVER_ID_PASSWORD =
            "ini_additional_server_id_password";
    public final static String INI_ADDITIONAL_SERVER_ID_FILENAME =
            "ini_additional_server_id_filename";
    public final static String INI_ADDITIONAL_ADDRESSBOOK_SERVER =
            "ini_additional_addressbook_server";
    /**
     * Key and value are joined by this separator, so a line reads, for example, "ini_os_user_id =
     * " followed by the OS user ID.
     */
    public static final String FS = " = ";

    /** loads a file into a byte array
     * @param file Full path and filename
     */
    public static byte[] loadFile( final String file ) {

        RandomAccessFile raf;
        byte[] bytes;
        try {
            raf = new RandomAccessFile( file, "r" );
            // The length is cast to int, so the whole file must fit in one array, which is sized
            // before readFully fills it.
            bytes = new byte[ ( int ) raf.length() ];
            raf.readFully( bytes );
            raf.close();
            return bytes;
        } catch ( java.io.IOException e )
        {
            // Any read failure, including a missing file, returns null instead of throwing, so
            // callers must check for null before using the bytes.
            return null;
        }
    }

    /** writes a file based on byte array content
     * @param file String - full path and filename
     * @param contents byte[] - array of bytes
     */
    public static boolean saveFile( final String file,
                                    final byte[] contents ) {

        try {
            // Opening the stream creates the file or truncates an existing one before any bytes
            // are written.
            FileOutputStream fos = new FileOutputStream( file );
            fos.write( contents );
            fos.close();
            return true;
        } catch ( IOException e ) {
            e.printStackTrace();
            // The stack trace is printed and false is returned, so no IOException reaches the
            // caller.
            return false;
        }
    }

    /**
     * This will create a PartitionMaker file based on the data contained in the advanced setup.
     * @param das The Advanced Setup.
     * @return Returns true if and only if was able to create the file, false otherwise.
     */
    public static boolean saveIniFile(final DominoAdvancedSetup das)
    {
        // Validation runs before the stream is opened, so an invalid setup leaves no file behind.
        if (!das.isValid())
        {
            System.out.println("Invalid advanced setup!");
            return false;
        }
        try
        {
            // The parts are joined with no separator, so the home directory must end with one. For
            // example, "/home/u/" + "data/" + "pm.ini" gives "/home/u/data/pm.ini", while
            // "/home/u" would give "/home/udata/pm.ini".
            final String fileName = das.getUserHomeDirectory() +
                                    das.getDominoDataDirectory() + "pm.ini";
            // PrintWriter does not throw on write errors, so only opening the FileOutputStream can
            // raise the IOException caught below.
            final PrintWriter pw = new PrintWriter(
                    new FileOutputStream(fileName));
            pw.println(
                    "# Jedi generated PartitionMaker INI file");
            // This value tells the reader that the file describes an additional server rather than
            // a first one.
            pw.println(
                    INI_INSTALL_TYPE + FS + "ADDITIONAL_DOMINO_SERVER");
            pw.println(INI_OS_USER_ID + FS + das.getOSUserID());
            pw.println(INI_USER_HOME_DIR + FS + das.getUserHomeDirectory());
            // A null data directory is written as a line starting with "#", like the header, so
            // the key appears only as a comment and has no value.
            if (das.getDominoDataDirectory() == null)
            {
                pw.println("#" + INI_DOMINO_DATA_SUBDIR + FS);
            }
            else
            {
                pw.println(INI_DOMINO_DATA_SUBDIR + FS +
                           das.getDominoDataDirectory());
            }
            pw.println(INI_TECH_CONTACT_EMAIL + FS + das.getTechContactEmail());
            pw.println(
                    INI_INTERNET_DOMAIN_NAME + FS + das.getInternetDomainName());
            pw.println(INI_SERVER_IP_ALIAS + FS + das.getServerIP());
            pw.println(
                    INI_SERVER_CUSTOMER_ID + FS + das.getServerCustomerID());
            pw.println(INI_PARTITION_UNID + FS + das.getPartitionUNID());
            pw.println(INI_SERVER_SMTP_RELAY + FS + das.getServerSMTPRelay());
            pw.println(INI_ADDITIONAL_SERVER_NAME + FS + das.getServerName());
            pw.println(INI_ADDITIONAL_SERVER_HOSTNAME + FS +
                       das.getServerHostName());
            // When isServerID is true, a new ID is requested. Only the existing-ID branch adds a
            // filename line, so that file has one more line.
            if (das.isServerID())
            {
                pw.println(INI_ADDITIONAL_SERVER_ID +
                           FS + "CREATE_NEW_ID");
            }
            else
            {
                pw.println(INI_ADDITIONAL_SERVER_ID + FS +
                        "USE_EXISTING_ID");
                pw.println(INI_ADDITIONAL_SERVER_ID_FILENAME + FS +
                        das.getServerIDFilename());
            }
            // The password line is written in both ID cases, after the ID choice.
            pw.println(INI_ADDITIONAL_SERVER_ID_PASSWORD + FS +
                       das.getServerPassword());
            pw.println(INI_ADDITIONAL_ADDRESSBOOK_SERVER + FS +
                       das.getDomainAddressBookServer());
            // Closing flushes the buffered lines to the file. Without it, the file could be left
            // empty or partial.
            pw.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return false;
        }
        // This true means the file was opened and closed, because write errors inside PrintWriter
        // are not checked here.
        return true;
    }

    /**
     * This will create a PartitionMaker file based on the data contained in the setup.
     * @param des The Easy Setup.
     * @return Returns true if and only if was able to create the file, false otherwise.
     */
    public static boolean saveIniFile(final DominoEasySetup des)
    {
        // This check mirrors the advanced overload: an invalid setup returns false before any path
        // is built or file opened.
        if (!des.isValid())
        {
            System.out.println("Invalid setup");
            return false;
        }
        try
        {
            // The same joining rule applies as in the advanced overload, so the home directory
            // needs a trailing separator here too.
            final String fileName = des.getUserHomeDirectory() +
                                    des.getDominoDataDirectory() + "pm.ini";
            final PrintWriter pw = new PrintWriter(
                    new FileOutputStream(fileName));
            pw.println(
                    "# Jedi generated PartitionMaker INI file");
            // This value marks a first server install. That is why the domain, certifier and
            // administrator keys follow below.
            pw.println(
                    INI_INSTALL_TYPE + FS + "FIRST_DOMINO_SERVER");
            pw.println(INI_OS_USER_ID + FS + des.getOSUserID());
            pw.println(INI_USER_HOME_DIR + FS + des.getUserHomeDirectory());
            if (des.getDominoDataDirectory() == null)
            {
                pw.println("#" + INI_DOMINO_DATA_SUBDIR + FS);
            }
            else
            {
                pw.println(INI_DOMINO_DATA_SUBDIR + FS +
                           des.getDominoDataDirectory());
            }
            pw.println(INI_TECH_CONTACT_EMAIL + FS + des.getTechContactEmail());
            pw.println(
                    INI_INTERNET_DOMAIN_NAME + FS + des.getInternetDomainName());
            pw.println(INI_SERVER_IP_ALIAS + FS + des.getServerIP());
            pw.println(INI_SERVER_CUSTOMER_ID + FS + des.getServerCustomerID());
            pw.println(INI_PARTITION_UNID + FS + des.getPartitionUNID());
            pw.println(INI_SERVER_SMTP_RELAY + FS + des.getServerSMTPRelay());
            // These are the first-server keys. The advanced overload writes the additional-server
            // keys in their place.
            pw.println(INI_FIRST_DOMAIN_NAME + FS + des.getDomainName());
            pw.println(INI_FIRST_CERTIFIER_NAME + FS + des.getCertifierName());
            // The certifier, server and administrator IDs each use the same pattern. CREATE_NEW_ID
            // writes a single line, while USE_EXISTING_ID writes the marker and then the ID
            // filename.
            if (des.isCertifierID())
            {
                pw.println(INI_FIRST_CERTIFIER_ID + FS + "CREATE_NEW_ID");
            }
            else
            {
                pw.println(INI_FIRST_CERTIFIER_ID + FS + "USE_EXISTING_ID");
                pw.println(INI_FIRST_CERTIFIER_ID_FILENAME + FS +
                           des.getCertifierIDFilename());
            }
            // The certifier password is written whether the ID is new or existing.
            pw.println(INI_FIRST_CERTIFIER_ID_PASSWORD + FS +
                       des.getCertifierPassword());
            pw.println(INI_FIRST_SERVER_NAME + FS + des.getServerName());
            pw.println(
                    INI_FIRST_SERVER_HOSTNAME + FS + des.getServerHostName());
            if (des.isServerID())
            {
                pw.println(INI_FIRST_SERVER_ID + FS + "CREATE_NEW_ID");
            }
            else
            {
                pw.println(INI_FIRST_SERVER_ID + FS + "USE_EXISTING_ID");
                pw.println(INI_FIRST_SERVER_ID_FILENAME + FS +
                           des.getServerIDFilename());
            }
            pw.println(
                    INI_FIRST_SERVER_ID_PASSWORD + FS + des.getServerPassword());
            pw.println(INI_FIRST_ADMIN_NAME_FIRST + FS +
                       des.getAdministratorNameFirst());
            // The middle initial is optional. When it is null, the key is written commented out
            // with no value, as is done for the data directory.
            if (des.getAdministratorNameMI() != null)
            {
                pw.println(INI_FIRST_ADMIN_NAME_MI + FS +
                           des.getAdministratorNameMI());
            }
            else
            {
                pw.println("#" + INI_FIRST_ADMIN_NAME_MI + FS);
            }
            pw.println(
                    INI_FIRST_ADMIN_NAME_LAST + FS + des.getAdministratorNameLast());
            // isAdministratorID true asks for a new administrator ID. Otherwise the existing ID's
            // filename is written on the next line.
            if (des.isAdministratorID())
            {
                pw.println(INI_FIRST_ADMIN_ID + FS + "CREATE_NEW_ID");
            }
            else
            {
                pw.println(INI_FIRST_ADMIN_ID + FS + "USE_EXISTING_ID");
                pw.println(INI_FIRST_ADMIN_ID_FILENAME +
                           FS +
                           des.getAdministratorIDFilename());
            }
            // The administrator password is the last value line, and the file ends after it.
            pw.println(INI_FIRST_ADMIN_ID_PASSWORD + FS +
                       des.getAdministratorPassword());
            // Close flushes the buffered output. Without this call, nothing is guaranteed to reach
            // the disk.
            pw.close();
        }
        catch(IOException e)
        {
            // Only a failure to open the file ends here, and it returns false after the stack
            // trace is printed.
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
