/*
 * Collects the answers for setting up a first Domino server as string entries in a Properties
 * table, stored under the INI_ key constants, plus three ID files held as byte arrays outside the
 * table. Typed setters write entries and typed getters read them back, and some getters turn empty
 * values into an empty string or add a trailing path separator. The three boolean ID modes are
 * stored as the text CREATE_NEW_ID or USE_EXISTING_ID. isValid and debug read these modes to
 * decide whether an ID filename and file bytes are also required, so the modes must be set before
 * either check runs.
 */
package com.Elbero.jdi.client;

import java.io.File;
import java.io.Serializable;
import java.util.Properties;

public class DominoEasySetup extends Properties implements Serializable {

	/**
	 * Keys for the string entries; each getter and setter pair uses one of these, so changing a
	 * key's text changes what property data written or loaded through Properties must contain.
	 */
	public static final String INI_INSTALL_TYPE					= "ini_install_type";
	public static final String INI_OS_USER_ID					= "ini_os_user_id";
	public static final String INI_USER_HOME_DIR	 			= "ini_user_home_dir";
	public static final String INI_DOMINO_DATA_SUBDIR			= "ini_domino_data_subdir";
	public static final String INI_TECH_CONTACT_EMAIL 			= "ini_tech_contact_email";
	public static final String INI_INTERNET_DOMAIN_NAME 		= "ini_internet_domain_name";
	public static final String INI_SERVER_IP_ALIAS				= "ini_server_ip_alias";
	public static final String INI_SERVER_CUSTOMER_ID 			= "ini_server_customer_id";
	public static final String INI_PARTITION_UNID				= "ini_partition_unid";
	public static final String INI_SERVER_SMTP_RELAY 			= "ini_server_smtp_relay";
	public static final String INI_SHARED_SERVER				= "ini_shared_server";

	public static final String INI_FIRST_DOMAIN_NAME			= "ini_first_domain_name";

	public static final String INI_FIRST_CERTIFIER_NAME			= "ini_first_certifier_name";
	public static final String INI_FIRST_CERTIFIER_ID			= "ini_first_certifier_id";				// value possibilities:  CREATE_NEW_ID | USE_EXISTING_ID
	public static final String INI_FIRST_CERTIFIER_ID_PASSWORD	= "ini_first_certifier_id_password";
	public static final String INI_FIRST_CERTIFIER_ID_FILENAME	= "ini_first_certifier_id_filename";
	public static final String INI_FIRST_CERTIFIER_COUNTRY_CODE	= "ini_first_certifier_country_code";

	public static final String INI_FIRST_SERVER_NAME			= "ini_first_server_name";
	public static final String INI_FIRST_SERVER_HOSTNAME		= "ini_first_server_hostname";
	public static final String INI_FIRST_SERVER_ID				= "ini_first_server_id";				// value possibilities:  CREATE_NEW_ID | USE_EXISTING_ID
	public static final String INI_FIRST_SERVER_ID_PASSWORD	= "ini_first_server_id_password";
	public static final String INI_FIRST_SERVER_ID_FILENAME		= "ini_first_server_id_filename";

	public static final String INI_FIRST_ADMIN_NAME_FIRST		= "ini_first_admin_name_first";
	public static final String INI_FIRST_ADMIN_NAME_MI			= "ini_first_admin_name_middle_init";
	public static final String INI_FIRST_ADMIN_NAME_LAST		= "ini_first_admin_name_last";
	public static final String INI_FIRST_ADMIN_ID				= "ini_first_admin_id";					// value possibilities:  CREATE_NEW_ID | USE_EXISTING_ID
	public static final String INI_FIRST_ADMIN_ID_PASSWORD		= "ini_first_admin_id_password";
	public static final String INI_FIRST_ADMIN_ID_FILENAME		= "ini_first_admin_id_filename";

	public static final String INI_DOMINO_VERSION = "ini_domino_version";


	/**
	 * ID file contents are kept in fields, not table entries, so Properties store and list never
	 * include them; isValid and debug check them only when the matching mode is not CREATE_NEW_ID.
	 */
	private byte[]	AdministratorIDFile	= null;
	private byte[]	ServerIDFile		= null;
	private byte[]	CertifierIDFile		= null;

	/**
	 * The install type is the only preset entry, and no method here reads it back, so callers
	 * reach it only through the inherited Properties accessors.
	 */
	public DominoEasySetup() {

		//Setting up the default values.
		setProperty(INI_INSTALL_TYPE, "FIRST_DOMINO_SERVER");

	}



	/**
	 * Runs the same required-field checks as isValid in the same order, but returns a code for the
	 * first failure, from 1 for the home directory up to 20 for the certifier ID file, or 0 when
	 * all pass. It does not check the SMTP relay, so with only that entry missing debug returns 0
	 * while isValid returns false. Example: with everything set except the administrator last
	 * name, checks 1 to 11 pass and it returns 12.
	 */
	public int debug() {

		// Checks the raw entry rather than getUserHomeDirectory, which never returns null.
		if (getProperty(INI_USER_HOME_DIR) == null)			return 1;
		if (getOSUserID() == null) 							return 2;
		if (getInternetDomainName() == null)				return 3;
		if (getServerCustomerID() == null) 					return 4;
		if (getServerIP() == null) 							return 5;
		if (getTechContactEmail() == null)					return 6;
		if (getServerName() == null) 						return 7;
		if (getServerHostName() == null) 					return 8;
		// isServerID is true for CREATE_NEW_ID, so the filename and bytes are required only when
		// an existing ID is used; it trims the stored mode with no null check, so setServerID must
		// have run first.
		if (!isServerID()) {
			if (getServerIDFilename() == null) 				return 9;
			if (getServerIDFile() == null) 					return 10;
		}
		if (getAdministratorNameFirst() == null) 			return 11;
		if (getAdministratorNameLast() == null) 			return 12;
		if (getAdministratorPassword() == null) 			return 13;
		// Same rule as the server ID: the filename and bytes matter only for USE_EXISTING_ID, and
		// setAdministratorID must have run first.
		if (!isAdministratorID()) {
			if (getAdministratorIDFilename() == null) 		return 14;
			if (getAdministratorIDFile() == null) 			return 15;
		}
		if (getDomainName() == null)						return 16;
		if (getCertifierName() == null) 					return 17;
		if (getCertifierPassword() == null) 				return 18;
		// Same rule again, which needs setCertifierID to have run.
		if (!isCertifierID()) {
			if (getCertifierIDFilename() == null) 			return 19;
			if (getCertifierIDFile() == null) 				return 20;
		}

		return 0;

	}



	public byte[] getAdministratorIDFile() {
		return AdministratorIDFile;
	}



	public String getAdministratorIDFilename() {
		return (getProperty(INI_FIRST_ADMIN_ID_FILENAME));
	}



	public String getAdministratorNameFirst() {
		return (getProperty(INI_FIRST_ADMIN_NAME_FIRST));
	}



	public String getAdministratorNameLast() {
		return (getProperty(INI_FIRST_ADMIN_NAME_LAST));
	}



	public String getAdministratorNameMI() {
		return (getProperty(INI_FIRST_ADMIN_NAME_MI));
	}



	public String getAdministratorPassword() {
		return (getProperty(INI_FIRST_ADMIN_ID_PASSWORD));
	}



	public String getCertifierCountryCode() {
		return (getProperty(INI_FIRST_CERTIFIER_COUNTRY_CODE));
	}



	public byte[] getCertifierIDFile() {
		return CertifierIDFile;
	}



	public String getCertifierIDFilename() {
		return (getProperty(INI_FIRST_CERTIFIER_ID_FILENAME));
	}



	public String getCertifierName() {
		return (getProperty(INI_FIRST_CERTIFIER_NAME));
	}



	public String getCertifierPassword() {
		return (getProperty(INI_FIRST_CERTIFIER_ID_PASSWORD));
	}



	public String getDomainName() {
		return (getProperty(INI_FIRST_DOMAIN_NAME));
	}



	/**
	 * Returns the data subdirectory with one trailing File.separator, or an empty string when the
	 * entry is unset or blank. Example where the separator is '/': 'notesdata' becomes
	 * 'notesdata/', and 'notesdata/' comes back unchanged. Acts like the boolean overload called
	 * with true.
	 */
	public String getDominoDataDirectory() {

		String		DominoDataDirectory = getProperty(DominoEasySetup.INI_DOMINO_DATA_SUBDIR);

		if (DominoDataDirectory == null)					return "";
		if (DominoDataDirectory.trim().length() == 0)		return "";

		if (!DominoDataDirectory.endsWith(java.io.File.separator))
			return (DominoDataDirectory + java.io.File.separator);

		return DominoDataDirectory;

	}



	/**
	 * With appendFS false the stored value is returned as is, untrimmed; null and whitespace-only
	 * values still give an empty string.
	 */
	public String getDominoDataDirectory(boolean appendFS) {

		String		DominoDataDirectory = getProperty(DominoEasySetup.INI_DOMINO_DATA_SUBDIR);

		if (DominoDataDirectory == null)					return "";
		if (DominoDataDirectory.trim().length() == 0)		return "";

		if (appendFS) {
			if (!DominoDataDirectory.endsWith(java.io.File.separator))
				return (DominoDataDirectory + java.io.File.separator);
		}

		return DominoDataDirectory;

	}



	/**
	 * Returns the Domino Server version, or an empty string if none is set.
	 */
	public String getDominoVersion() {

		String	dominoVersion = getProperty(DominoEasySetup.INI_DOMINO_VERSION);


		// A whitespace-only version also counts as unset, but a non-blank value is returned
		// untrimmed.
		if (dominoVersion == null)					return "";
		if (dominoVersion.trim().length() == 0)		return "";

		return dominoVersion;

	}



	public String getInternetDomainName() {
		return (getProperty(INI_INTERNET_DOMAIN_NAME));
	}



	public String getOSUserID() {
		return (getProperty(INI_OS_USER_ID));
	}



	public String getPartitionUNID() {
		return (getProperty(INI_PARTITION_UNID));
	}



	public String getServerCustomerID() {
		return (getProperty(INI_SERVER_CUSTOMER_ID));
	}



	public String getServerHostName() {
		return (getProperty(INI_FIRST_SERVER_HOSTNAME));
	}



	public byte[] getServerIDFile() {
		return ServerIDFile;
	}



	public String getServerIDFilename() {
		return (getProperty(INI_FIRST_SERVER_ID_FILENAME));
	}



	public String getServerIP() {
		return (getProperty(INI_SERVER_IP_ALIAS));
	}



	public String getServerName() {
		return (getProperty(INI_FIRST_SERVER_NAME));
	}



	public String getServerPassword() {
		return (getProperty(INI_FIRST_SERVER_ID_PASSWORD));
	}



	public String getServerSMTPRelay() {
		return (getProperty(INI_SERVER_SMTP_RELAY));
	}



	public String getTechContactEmail() {
		return (getProperty(INI_TECH_CONTACT_EMAIL));
	}



	/**
	 * Unlike the data directory getter, only a missing entry gives an empty string; a
	 * whitespace-only value is kept and gets the separator appended. Example where the separator
	 * is '/': '/srv/notes' becomes '/srv/notes/'.
	 */
	public String getUserHomeDirectory() {

		String		UserHomeDirectory = getProperty(DominoEasySetup.INI_USER_HOME_DIR);

		if (UserHomeDirectory == null)		return "";

		if (!UserHomeDirectory.endsWith(java.io.File.separator))
			return (UserHomeDirectory + java.io.File.separator);

		return UserHomeDirectory;

	}



	/**
	 * Acts like the no-argument form when appendFS is true; with false the stored value is
	 * returned unchanged.
	 */
	public String getUserHomeDirectory(boolean appendFS) {

		String		UserHomeDirectory = getProperty(DominoEasySetup.INI_USER_HOME_DIR);

		if (UserHomeDirectory == null)		return "";

		if (appendFS) {
			if (!UserHomeDirectory.endsWith(java.io.File.separator))
				return (UserHomeDirectory + java.io.File.separator);
		}

		return UserHomeDirectory;

	}



	/**
	 * True only when the stored mode, trimmed and compared ignoring case, is CREATE_NEW_ID;
	 * USE_EXISTING_ID and any other text give false. The entry must be set, since trim is called
	 * on the lookup result with no null check.
	 */
	public boolean isAdministratorID() {

			String AdministratorID = getProperty(DominoEasySetup.INI_FIRST_ADMIN_ID).trim();

			if(AdministratorID.equalsIgnoreCase("CREATE_NEW_ID"))
					return true;
			else
					return false;

	}



	/**
	 * Same rule as isAdministratorID, applied to the certifier mode.
	 */
	public boolean isCertifierID() {

			String CertifierID = getProperty(DominoEasySetup.INI_FIRST_CERTIFIER_ID).trim();

			if(CertifierID.equalsIgnoreCase("CREATE_NEW_ID"))
					return true;
			else
					return false;

	}



	/**
	 * Same rule as isAdministratorID, applied to the server mode.
	 */
	public boolean isServerID() {

			String ServerID = getProperty(DominoEasySetup.INI_FIRST_SERVER_ID).trim();

			if(ServerID.equalsIgnoreCase("CREATE_NEW_ID"))
					return true;
			else
					return false;

	}



	/**
	 * A missing entry means false; otherwise only text equal to true, ignoring case and
	 * surrounding spaces, gives true, which matches what setSharedServer writes.
	 */
	public boolean isSharedServer() {
		
		// The null check runs before the second lookup, so trim is never called on a missing
		// value.
		if (getProperty(DominoEasySetup.INI_SHARED_SERVER) == null)		return false;
		
		String shared = getProperty(DominoEasySetup.INI_SHARED_SERVER).trim();
		
		if(shared.equalsIgnoreCase("true"))
			return true;
		else
			return false;

	}



	/**
	 * Only presence is tested, so an empty string passes. The partition UNID, middle initial,
	 * country code, server password, data directory, version and shared flag are not required. The
	 * SMTP relay is required here but skipped by debug.
	 */
	public boolean isValid() {

		if (getProperty(INI_USER_HOME_DIR) == null)			return false;
		if (getOSUserID() == null) 							return false;
		if (getInternetDomainName() == null)				return false;
		if (getServerCustomerID() == null) 					return false;
		if (getServerIP() == null) 							return false;
		if (getTechContactEmail() == null)					return false;
		if (getServerSMTPRelay() == null) 					return false;
		if (getServerName() == null) 						return false;
		if (getServerHostName() == null) 					return false;
		if (!isServerID()) {
			if (getServerIDFilename() == null) 				return false;
			if (getServerIDFile() == null) 					return false;
		}
		if (getAdministratorNameFirst() == null) 			return false;
		if (getAdministratorNameLast() == null) 			return false;
		if (getAdministratorPassword() == null) 			return false;
		if (!isAdministratorID()) {
			if (getAdministratorIDFilename() == null) 		return false;
			if (getAdministratorIDFile() == null) 			return false;
		}
		if (getDomainName() == null)						return false;
		if (getCertifierName() == null) 					return false;
		if (getCertifierPassword() == null) 				return false;
		if (!isCertifierID()) {
			if (getCertifierIDFilename() == null) 			return false;
			if (getCertifierIDFile() == null) 				return false;
		}

		return true;

	}



	/**
	 * Writes the mode text that isAdministratorID reads back; false stores USE_EXISTING_ID, which
	 * makes isValid require an ID filename and file bytes.
	 */
	public void setAdministratorID(boolean newAdministratorID) {

		if (!newAdministratorID)	setProperty(INI_FIRST_ADMIN_ID, "USE_EXISTING_ID");
		else 				setProperty(INI_FIRST_ADMIN_ID, "CREATE_NEW_ID");

	}



	/**
	 * Stores the caller's array reference with no copy, so later changes to that array show
	 * through.
	 */
	public void setAdministratorIDFile(byte[] newAdministratorIDFile) {
		AdministratorIDFile = newAdministratorIDFile;
	}



	/**
	 * Properties rejects null values with NullPointerException, so this and the other string
	 * setters cannot clear an entry back to unset.
	 */
	public void setAdministratorIDFilename(String newAdministratorIDFilename) {
		setProperty(INI_FIRST_ADMIN_ID_FILENAME, newAdministratorIDFilename);
	}



	public void setAdministratorNameFirst(String newAdministratorNameFirst) {
		setProperty(INI_FIRST_ADMIN_NAME_FIRST, newAdministratorNameFirst);
	}



	public void setAdministratorNameLast(String newAdministratorNameLast) {
		setProperty(INI_FIRST_ADMIN_NAME_LAST, newAdministratorNameLast);
	}



	public void setAdministratorNameMI(String newAdministratorNameMI) {
		setProperty(INI_FIRST_ADMIN_NAME_MI, newAdministratorNameMI);
	}



	public void setAdministratorPassword(String newAdministratorPassword) {
		setProperty(INI_FIRST_ADMIN_ID_PASSWORD, newAdministratorPassword);
	}



	public void setCertifierCountryCode(String newCertifierCountryCode) {
		setProperty(INI_FIRST_CERTIFIER_COUNTRY_CODE, newCertifierCountryCode);
	}



	public void setCertifierID(boolean newCertifierID) {

		if (!newCertifierID)	setProperty(INI_FIRST_CERTIFIER_ID, "USE_EXISTING_ID");
		else 					setProperty(INI_FIRST_CERTIFIER_ID, "CREATE_NEW_ID");

	}



	public void setCertifierIDFile(byte[] newCertifierIDFile) {
		CertifierIDFile = newCertifierIDFile;
	}



	public void setCertifierIDFilename(String newCertifierIDFilename) {
		setProperty(INI_FIRST_CERTIFIER_ID_FILENAME, newCertifierIDFilename);
	}



	public void setCertifierName(String newCertifierName) {
		setProperty(INI_FIRST_CERTIFIER_NAME, newCertifierName);
	}



	public void setCertifierPassword(String newCertifierPassword) {
		setProperty(INI_FIRST_CERTIFIER_ID_PASSWORD, newCertifierPassword);
	}



	public void setDomainName(String newDomainName) {
		setProperty(INI_FIRST_DOMAIN_NAME, newDomainName);
	}



	/**
	 * Stored as given; the trailing separator is added only when the value is read.
	 */
	public void setDominoDataDirectory(String newDominoDataDirectory) {
		setProperty(INI_DOMINO_DATA_SUBDIR, newDominoDataDirectory);
	}



	/**
	 * Sets the Domino Server version to be interacted with.
	 * @param newDominoVersion
	 */
	public void setDominoVersion(String newDominoVersion) {
		setProperty(INI_DOMINO_VERSION, newDominoVersion);
	}



	public void setInternetDomainName(String newInternetDomainName) {
		setProperty(INI_INTERNET_DOMAIN_NAME, newInternetDomainName);
	}



	public void setOSUserID(String newOSUserID) {
		setProperty(INI_OS_USER_ID, newOSUserID);
	}



	public void setPartitionUNID(String newPartitionUNID) {
		setProperty(INI_PARTITION_UNID, newPartitionUNID);
	}



	public void setServerCustomerID(String newServerCustomerID) {
		setProperty(INI_SERVER_CUSTOMER_ID, newServerCustomerID);
	}



	public void setServerHostName(String newServerHostName) {
		setProperty(INI_FIRST_SERVER_HOSTNAME, newServerHostName);
	}



	public void setServerID(boolean newServerID) {

		if (!newServerID)	setProperty(INI_FIRST_SERVER_ID, "USE_EXISTING_ID");
		else 		setProperty(INI_FIRST_SERVER_ID, "CREATE_NEW_ID");

	}



	public void setServerIDFile(byte[] newServerIDFile) {
		ServerIDFile = newServerIDFile;
	}



	public void setServerIDFilename(String newServerIDFilename) {
		setProperty(INI_FIRST_SERVER_ID_FILENAME, newServerIDFilename);
	}



	public void setServerIP(String newServerIP) {
		setProperty(INI_SERVER_IP_ALIAS, newServerIP);
	}



	public void setServerName(String newServerName) {
		setProperty(INI_FIRST_SERVER_NAME, newServerName);
	}



	public void setServerPassword(String newServerPassword) {
		setProperty(INI_FIRST_SERVER_ID_PASSWORD, newServerPassword);
	}



	public void setServerSMTPRelay(String newServerSMTPRelay) {
		setProperty(INI_SERVER_SMTP_RELAY, newServerSMTPRelay);
	}



	/**
	 * Stores the text true or false, which isSharedServer parses back.
	 */
	public void setSharedServer(boolean shared) {
		setProperty(INI_SHARED_SERVER, ""+shared);
	}



	public void setTechContactEmail(String newTechContactEmail) {
		setProperty(INI_TECH_CONTACT_EMAIL, newTechContactEmail);
	}



	/**
	 * Stored as given; getUserHomeDirectory adds the separator when the value is read.
	 */
	public void setUserHomeDirectory(String newUserHomeDirectory) {
		setProperty(INI_USER_HOME_DIR, newUserHomeDirectory);
	}


}
