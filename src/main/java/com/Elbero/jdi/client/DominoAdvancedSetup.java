/*
 * Holds the settings for setting up an additional server as string properties under the fixed keys
 * declared below, with typed getters and setters over them. Directory and version getters turn an
 * absent or blank value into an empty string and can add a trailing separator. Boolean settings
 * are stored as text and read back case-insensitively. The server ID file bytes live in a separate
 * field, so Properties methods such as store do not write them. isValid checks that the required
 * settings are present.
 */
package com.Elbero.jdi.client;

import java.io.File;
import java.io.Serializable;
import java.util.Properties;

public class DominoAdvancedSetup extends Properties implements Serializable {
        
    /**
     * Keys in the property table; each getter and setter below reads or writes one of them, so
     * changing a value changes which entry of an existing property set it maps to.
     */
    public static final String INI_INSTALL_TYPE 				= "ini_install_type";
	public static final String INI_OS_USER_ID 				= "ini_os_user_id";
	public static final String INI_USER_HOME_DIR 			= "ini_user_home_dir";
    public static final String INI_DOMINO_DATA_SUBDIR 		= "ini_domino_data_subdir";
    public static final String INI_TECH_CONTACT_EMAIL 		= "ini_tech_contact_email";
    public static final String INI_INTERNET_DOMAIN_NAME 		= "ini_internet_domain_name";
    public static final String INI_SERVER_IP_ALIAS 			= "ini_server_ip_alias";
    public static final String INI_SERVER_CUSTOMER_ID 		= "ini_server_customer_id";
    public static final String INI_PARTITION_UNID 			= "ini_partition_unid";
    public static final String INI_SERVER_SMTP_RELAY 		= "ini_server_smtp_relay";
    public static final String INI_SHARED_SERVER           = "ini_shared_server";
    
    public static final String INI_ADDITIONAL_SERVER_NAME 			= "ini_additional_server_name";
    public static final String INI_ADDITIONAL_SERVER_HOSTNAME 		= "ini_additional_server_hostname";
    public static final String INI_ADDITIONAL_SERVER_ID			 		= "ini_additional_server_id";    
    public static final String INI_ADDITIONAL_SERVER_ID_PASSWORD 	= "ini_additional_server_id_password";
    public static final String INI_ADDITIONAL_SERVER_ID_FILENAME 	= "ini_additional_server_id_filename";
    public static final String INI_ADDITIONAL_ADDRESSBOOK_SERVER 	= "ini_additional_addressbook_server";       
    public static final String INI_DOMINO_VERSION             = "ini_domino_version";

    
    /**
     * Raw bytes of the server ID file, held as a field since the string property table cannot
     * carry them; isValid requires them only when an existing ID is reused.
     */
    private byte[] ServerIDFile = null;
    private String partitionUNID = "0000";

    public DominoAdvancedSetup() {
        super();
        // Every new instance starts with this install type; no setter in the class changes it,
        // though a direct setProperty call can.
        setProperty(INI_INSTALL_TYPE, "ADDITIONAL_DOMINO_SERVER");
    }
    
    /**
     * Plain getters like this one return null for an unset key, and isValid relies on that null to
     * spot missing settings.
     */
    public String getDomainAddressBookServer() {
        return getProperty(INI_ADDITIONAL_ADDRESSBOOK_SERVER);
    }

    /**
     * An absent or whitespace-only value yields ""; otherwise a trailing File.separator is
     * ensured, e.g. "data" becomes "data/" on Unix, while "data/" is returned unchanged. The value
     * itself is not trimmed.
     */
    public String getDominoDataDirectory() {
        String DominoDataDirectory = getProperty(INI_DOMINO_DATA_SUBDIR);
        
        if(DominoDataDirectory==null) {
            return "";
        } else if(DominoDataDirectory.trim().length()==0){
            return "";
        } else if(!DominoDataDirectory.endsWith(File.separator)){
        		return (DominoDataDirectory + File.separator);
        } else {
            return DominoDataDirectory;
        }
    }

    /**
     * With appendFS true this matches the no-argument form; with false the stored value comes back
     * as is, but an absent or blank value still gives "".
     */
    public String getDominoDataDirectory(boolean appendFS) {
        String DominoDataDirectory = getProperty(INI_DOMINO_DATA_SUBDIR);
        
        if(DominoDataDirectory==null) {
            return "";
        } else if(DominoDataDirectory.trim().length()==0){
        	return "";
        } else if(appendFS && !DominoDataDirectory.endsWith(File.separator)){
        		return (DominoDataDirectory + File.separator);
        } else {
            return DominoDataDirectory;
        }
    }
    
    /**
     * An absent or blank version gives "", otherwise the stored text is returned untrimmed.
     */
    public String getDominoVersion() {
        String dominoVersion = getProperty(INI_DOMINO_VERSION);
        
        if(dominoVersion==null) {
            return "";
        } else if(dominoVersion.trim().length()==0){
            return "";
        } else {
			return dominoVersion;
        }
    }
    
    public String getInternetDomainName() {
        return getProperty(INI_INTERNET_DOMAIN_NAME);
    }

    public String getOSUserID() {
        return getProperty(INI_OS_USER_ID);
    }

    public String getPartitionUNID() {
        return getProperty(INI_PARTITION_UNID);
    }

    public String getServerCustomerID() {
        return getProperty(INI_SERVER_CUSTOMER_ID);
    }

    public String getServerHostName() {
        return getProperty(INI_ADDITIONAL_SERVER_HOSTNAME);
    }

    public byte[] getServerIDFile() {
        return ServerIDFile;
    }

    public String getServerIDFilename() {
        return getProperty(INI_ADDITIONAL_SERVER_ID_FILENAME);
    }

    public String getServerIP() {
        return getProperty(INI_SERVER_IP_ALIAS);
    }

    public String getServerName() {
        return getProperty(INI_ADDITIONAL_SERVER_NAME);
    }

    public String getServerPassword() {
        return getProperty(INI_ADDITIONAL_SERVER_ID_PASSWORD);
    }

    public String getServerSMTPRelay() {
        return getProperty(INI_SERVER_SMTP_RELAY);
    }

    public String getTechContactEmail() {
        return getProperty(INI_TECH_CONTACT_EMAIL);
    }
    
    /**
     * Unlike the data directory getter, only an absent value gives ""; an empty value is kept, so
     * "" comes back as just File.separator.
     */
    public String getUserHomeDirectory() {
        String UserHomeDirectory = getProperty(INI_USER_HOME_DIR);

        if(UserHomeDirectory==null) {
            return "";
        }else if(!UserHomeDirectory.endsWith(File.separator)){
        		return (UserHomeDirectory + File.separator);
        } else
            return UserHomeDirectory;
    }

    /**
     * With appendFS false the stored value is returned unchanged, including an empty or blank one.
     */
    public String getUserHomeDirectory(boolean appendFS) {
        String UserHomeDirectory = getProperty(INI_USER_HOME_DIR);

        if(UserHomeDirectory==null) {
            return "";
        } else if(appendFS && !UserHomeDirectory.endsWith(File.separator)){
        		return (UserHomeDirectory + File.separator);
        } else {
            return UserHomeDirectory;
        }
    }    

    /**
     * The key has to be set, e.g. through setServerID, before this runs, because trim on the null
     * returned for an absent value throws NullPointerException. Only CREATE_NEW_ID, in any case
     * and with surrounding spaces, gives true.
     */
    public boolean isServerID() {
        String ServerID = getProperty(INI_ADDITIONAL_SERVER_ID).trim();
        if(ServerID.equalsIgnoreCase("CREATE_NEW_ID"))
            return true;
        else
            return false;
    }
    
     public boolean isSharedServer() {
        // The null check has to come first, since the trim below would throw on an absent value.
        if (getProperty(INI_SHARED_SERVER) == null)
           return false;

        String shared = getProperty(INI_SHARED_SERVER).trim();
        if(shared.equalsIgnoreCase("true"))
            return true;
        else
            return false;
    }

    /**
     * Checks presence only: an empty string counts as set. The data directory, version, partition,
     * password and shared flag are not required.
     */
    public boolean isValid() {
        // Reads the raw property because getUserHomeDirectory returns "" rather than null, so it
        // could not signal a missing value.
        if(getProperty(INI_USER_HOME_DIR)==null) { return false; }
        if(getOSUserID()==null) { return false; }
        if(getInternetDomainName()==null) { return false; }
        if(getServerCustomerID()==null) { return false; }
        if(getServerIP()==null) { return false; }
        if(getTechContactEmail()==null) { return false; }
        if(getServerSMTPRelay()==null) { return false; }
        if(getServerName()==null) { return false; }
        if(getServerHostName()==null) { return false; }
        // When an existing ID is reused, both its file name and its bytes must be present;
        // creating a new ID needs neither.
        if(!isServerID()) { 
            if(getServerIDFilename()==null) { return false; }
            if(getServerIDFile()==null) { return false; }
        }
        if(getDomainAddressBookServer()==null) { return false; }
        return true;
    }     

    /**
     * Properties.setProperty rejects a null value with NullPointerException, so this and the other
     * string setters need a non-null argument and cannot clear a key.
     */
    public void setDomainAddressBookServer(String string) {
        setProperty(INI_ADDITIONAL_ADDRESSBOOK_SERVER, string);
    }

    public void setDominoDataDirectory(String string) {
        setProperty(INI_DOMINO_DATA_SUBDIR, string);
    }
    
    public void setDominoVersion(String string) {
        setProperty(INI_DOMINO_VERSION, string);
    }
    
    public void setInternetDomainName(String string) {
        setProperty(INI_INTERNET_DOMAIN_NAME, string);
    }

    public void setOSUserID(String string) {
        setProperty(INI_OS_USER_ID, string);
    }

    public void setPartitionUNID(String string) {
        setProperty(INI_PARTITION_UNID, string);
    }

    public void setServerCustomerID(String string) {
        setProperty(INI_SERVER_CUSTOMER_ID, string);
    }

    public void setServerHostName(String string) {
        setProperty(INI_ADDITIONAL_SERVER_HOSTNAME, string);
    }

    /**
     * Writes one of two markers, and only CREATE_NEW_ID reads back as true in isServerID.
     */
    public void setServerID(boolean b) {
        if(!b)
            setProperty(INI_ADDITIONAL_SERVER_ID, "USE_EXISTING_ID");
        else
            setProperty(INI_ADDITIONAL_SERVER_ID, "CREATE_NEW_ID");    
    }

    /**
     * Stores the array reference as given; later changes to the caller's array show through
     * getServerIDFile.
     */
    public void setServerIDFile(byte[] bs) {
        ServerIDFile = bs;
    }

    public void setServerIDFilename(String string) {
        setProperty(INI_ADDITIONAL_SERVER_ID_FILENAME, string);
    }

    public void setServerIP(String string) {
        setProperty(INI_SERVER_IP_ALIAS, string);
    }

    public void setServerName(String string) {
        setProperty(INI_ADDITIONAL_SERVER_NAME, string);
    }

    public void setServerPassword(String string) {
        setProperty(INI_ADDITIONAL_SERVER_ID_PASSWORD, string);
    }

    public void setServerSMTPRelay(String string) {
        setProperty(INI_SERVER_SMTP_RELAY, string);
    }
    
    public void setSharedServer(boolean shared) {
        // The concatenation stores "true" or "false", which isSharedServer compares
        // case-insensitively.
        setProperty(INI_SHARED_SERVER, ""+shared); 
    }

    public void setTechContactEmail(String string) {
        setProperty(INI_TECH_CONTACT_EMAIL, string);
    }

    public void setUserHomeDirectory(String string) {
        setProperty(INI_USER_HOME_DIR, string);
    }    
}
