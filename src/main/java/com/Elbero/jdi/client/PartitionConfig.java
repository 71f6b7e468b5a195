/*
 * Holds one server partition's configuration and runtime state, keeping string settings as entries
 * of the inherited Properties table and the rest in fields. String setters go through the
 * overridden setProperty, which drops null keys or values, so constructors can pass nulls without
 * failing or clearing earlier values. Priority lives in notesIniProps under
 * PercentAvailSysResources rather than in the main table. parseString builds an instance from one
 * comma-separated line, and setStatus keeps the start and state-change timestamps in step with
 * status. equals, compareTo and toString work from the configured values.
 */
package com.Elbero.jdi.client;

import com.Elbero.jdi.ipconfig.IPAddress;
import com.Elbero.util.UptimeFormatter;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.StringTokenizer;

/** This class contains the configuration information of a domino domain.
 *	There are properties available for passing any misc information to the client.
 *
 */

public class PartitionConfig extends Properties implements Serializable, Comparable
{
	/**
	 * Status codes held in status; setStatus treats STATUS_RUNNING specially by also stamping the
	 * start time.
	 */
	public final static int STATUS_STOPPED 		 = 1;
	public final static int STATUS_RUNNING 		 = 2;
	public final static int STATUS_FROZEN  		 = 3;
	public final static int STATUS_UNKNOWN 		 = 4;
	public final static int STATUS_SHUTTING_DOWN = 5;
	public final static int STATUS_STARTING_UP 	 = 6;
	public final static int STATUS_PROBABLY_RUNNING = 7;

	/**
	 * The int form is what callers pass; the matching string is what is stored under
	 * PROP_DOMINOPARTITIONTYPE and read back by getPartitionType.
	 */
	public final static int TYPE_DEDICATED = 0;
	public final static String TYPE_DEDICATED_STR = "DEDICATED";
	public final static int TYPE_SHARED = 1;
	public final static String TYPE_SHARED_STR = "SHARED";

	// constants for the jediProperties file.
	public static final String PROP_DATELOGFILE = "DominoDateLogFile";
	public static final String PROP_DOMINOVERSION = "DominoVersion";
	public static final String PROP_DOMINOID = "DominoId";
	public static final String PROP_DOMINOSTDINFILE = "DominoStdinFile";
	public static final String PROP_DOMINOLOGFILE = "DominoLogFile";
	public static final String PROP_DOMINODATAPATH = "DominoDataPath";
	public static final String PROP_DOMINOSERVERPASSWD = "DominoServerPassword";
	public static final String PROP_DOMINOPROCESSPREFIX = "DominoProcessPrefix";
	public static final String PROP_DOMINOSHAREDDIR = "DominoSharedDirectory";
	public static final String PROP_DOMINOSTARTUPCMD = "DominoStartupCommand";
	public static final String PROP_DOMINOUID = "DominoUid";
	public static final String PROP_DOMINOPARTITIONTYPE = "DominoPartitionType";
	/**
	 * Same key text as PROP_DATELOGFILE, so both constants read and write one entry.
	 */
	public static final String PROP_DOMINODATELOGFILE = "DominoDateLogFile";

	/**
	 * equals compares the contents of monitoringProps and notesIniProps, but statusProps is never
	 * compared.
	 */
	private Properties monitoringProps = new Properties();
	private Properties notesIniProps = new Properties();
	/**
	 * Compared first in equals and shown in toString.
	 */
	private long partitionUNID = 0;
	private IPAddress IPAlias = null;
	private boolean up = false;
	private int status = STATUS_STOPPED;
	/**
	 * Stays -1 until setSessionID assigns it; freezeTime below works the same way through
	 * setFreezeTime.
	 */
	private long sessionID = -1;
	private long startuptime = 0;
	private int restartCount = 0;
	/**
	 * Set at construction, so toString measures elapsed time from creation until the first status
	 * change.
	 */
	private long stateChangeTime = new Date().getTime();
	private long freezeTime = -1;
	private Calendar serverTime;
	private Properties statusProps = new Properties();

	/**
	 * Only this constructor puts default log and input file names; the others start with an empty
	 * table, so getLogfile returns null there until it is set.
	 */
	public PartitionConfig()
	{
		super();

		put (PROP_DATELOGFILE, "noteslog/notes.log" );
		put (PROP_DOMINOLOGFILE, "noteslog/notes.log" );
		put (PROP_DOMINOSTDINFILE, "noteslog/notes.input" );

		setServerTime(new GregorianCalendar());
	}

	/**
	 * Field initializers run before this body, so notesIniProps already exists when setPriority
	 * writes into it.
	 */
	public PartitionConfig(
		int type,
		long unid,
		int priority,
		String id,
		String uid,
		String notesdataPath,
		String startupCmd,
		String passwd,
		String processPrefix,
		String shared_dir,
		IPAddress address,
		String dominoVersion)
	{
		super();
		setPartitionType(type);
		setPartitionUNID(unid);
		setPriority(priority);
		setId(id);
		setUid(uid);
		setNotesdataPath(notesdataPath);
		setStartupCmd(startupCmd);
		setPasswd(passwd);
		setProcessPrefix(processPrefix);
		setSharedDirectory(shared_dir);
		setIPAlias(address);
		setDominoVersion(dominoVersion);
		setServerTime (new GregorianCalendar());
	}

	/**
	 * Same as the constructor above but sets no priority, so getPriority returns 0 until
	 * setPriority is called.
	 */
	public PartitionConfig(
		int type,
		long unid,
		String id,
		String uid,
		String notesdataPath,
		String startupCmd,
		String passwd,
		String processPrefix,
		String shared_dir,
		IPAddress address,
		String dominoVersion)
	{
		super();
		setPartitionType(type);
		setPartitionUNID(unid);
		setId(id);
		setUid(uid);
		setNotesdataPath(notesdataPath);
		setStartupCmd(startupCmd);
		setPasswd(passwd);
		setProcessPrefix(processPrefix);
		setSharedDirectory(shared_dir);
		setIPAlias(address);
		setDominoVersion(dominoVersion);
		setServerTime(new GregorianCalendar());
	}

	/**
	 * Copies the configured settings and counters from config; monitoringProps, statusProps,
	 * notesIniProps apart from priority, sessionID and freezeTime are not copied, and the
	 * IPAddress reference is shared rather than cloned.
	 */
	public PartitionConfig(PartitionConfig config)
	{
		super();
		setId(config.getId());
		setUid(config.getUid());
		setPriority(config.getPriority());
		setNotesdataPath(config.getNotesdataPath());
		setStartupCmd(config.getStartupCmd());
		setPasswd(config.getPasswd());
		setProcessPrefix(config.getProcessPrefix());
		setIPAlias(config.getIPAlias());
		// Assigned directly because setStatus would stamp startuptime and stateChangeTime with the
		// current time; both are copied from config instead.
		status = config.getStatus();
		setStartuptime(config.getStartuptime());
		setPartitionUNID(config.getPartitionUNID());
		setRestartCount(config.getRestartCount());
		setPartitionType(config.getPartitionType());
		setSharedDirectory(config.getSharedDirectory());
		setDominoVersion(config.getDominoVersion());
		setServerTime(new GregorianCalendar());
		setStateChangeTime(config.getStateChangeTime());
	}

	/**
	 * Resets serverTime to now; every constructor does the same.
	 */
	public void beforeMigration()
	{
		setServerTime(new GregorianCalendar());
	}

	/**
	 * Orders by the full toString text ignoring case; that text starts with the id, so instances
	 * sort mainly by id, with ties decided by the unid, version, restart count and elapsed time
	 * that follow.
	 */
	public int compareTo(Object altu)
	{
		return (toString().compareToIgnoreCase(altu.toString()));
	}

	/**
	 * Two configs match when the unid, the IP alias, every main-table value except the date log
	 * file entry, and the monitoringProps and notesIniProps contents agree; status, timestamps and
	 * statusProps play no part.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;

		if (obj instanceof PartitionConfig)
		{
			PartitionConfig dc = (PartitionConfig) obj;
			if (dc.getPartitionUNID() != this.getPartitionUNID())
				return false;

			if ((dc.getMonitoringProps() == null) && (getMonitoringProps() != null))
				return false;

			if ((dc.getNotesIniProps() == null) && (getNotesIniProps() != null))
				return false;

			if ((dc.getIPAlias() == null) && (getIPAlias() != null))
				return false;

			if ((dc.getIPAlias() != null) && (!dc.getIPAlias().equals(getIPAlias())))
				return false;

			// This count still includes the date log file entry, even though its value is skipped
			// below.
			if (dc.size() != this.size())
				return false;

			// Walks the other object's keys; with equal sizes, a key absent from this table makes
			// getProperty return null and the value check fails.
			Enumeration keys = dc.keys();
			while (keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();

				// skip the date time log file name
				if (key.equals( PROP_DATELOGFILE ) ||
					key.equals( PROP_DATELOGFILE ) )
				{
						continue;
				}

				if ((dc.getProperty(key) == null) && (getProperty(key) != null))
					return false;

				if ((dc.getProperty(key) != null) && (!dc.getProperty(key).equals(getProperty(key))))
					return false;
			}

			// The nested tables are compared only when both sides are non-null, using the same
			// size-then-value scheme as the main table.
			if (dc.getMonitoringProps() != null && getMonitoringProps() != null)
			{
				if (dc.getMonitoringProps().size() != getMonitoringProps().size())
					return false;

				keys = dc.getMonitoringProps().keys();
				while (keys.hasMoreElements())
				{
					String key = (String) keys.nextElement();
					if ((dc.getMonitoringProps().getProperty(key) == null) && (getMonitoringProps().getProperty(key) != null))
						return false;

					if ((dc.getMonitoringProps().getProperty(key) != null) && (!dc.getMonitoringProps().getProperty(key).equals(getMonitoringProps().getProperty(key))))
						return false;
				}
			}
			if (dc.getNotesIniProps() != null && getNotesIniProps() != null)
			{
				if (dc.getNotesIniProps().size() != getNotesIniProps().size())
					return false;

				keys = dc.getNotesIniProps().keys();
				while (keys.hasMoreElements())
				{
					String key = (String) keys.nextElement();
					if ((dc.getNotesIniProps().getProperty(key) == null) && (getNotesIniProps().getProperty(key) != null))
						return false;

					if ((dc.getNotesIniProps().getProperty(key) != null) && (!dc.getNotesIniProps().getProperty(key).equals(getNotesIniProps().getProperty(key))))
						return false;
				}
			}
			return true;
		}

		return false;
	}

	public String getDateLogfile()                        { return getProperty ( PROP_DATELOGFILE ); }
	public String getDominoVersion()                      { return getProperty ( PROP_DOMINOVERSION ); }
	public long getFreezeTime()                           { return freezeTime; }
	public String getId()                                 { return getProperty( PROP_DOMINOID ); }
	public String getInputFile()                          { return getProperty ( PROP_DOMINOSTDINFILE ); }
	public IPAddress getIPAlias()                         { return IPAlias; }
	public String getLogfile()                            { return getProperty ( PROP_DOMINOLOGFILE ); }
	public Properties getMonitoringProps()                { return monitoringProps; }
	public String getNotesdataPath()                      { return getProperty ( PROP_DOMINODATAPATH ); }
	public Properties getNotesIniProps()                  { return notesIniProps; }

	/**
	 * Anything but SHARED in any case, including a missing property, reads as TYPE_DEDICATED.
	 */
	public int getPartitionType()
	{
		String pt = getProperty( PROP_DOMINOPARTITIONTYPE);
		if (TYPE_SHARED_STR.equalsIgnoreCase(pt))
			return (TYPE_SHARED);
		else
			return (TYPE_DEDICATED);
	}

	public long getPartitionUNID()                        { return partitionUNID; }
	public String getPasswd()                             { return getProperty (PROP_DOMINOSERVERPASSWD ); }

	/**
	 * A missing entry gives 0, and a non-numeric entry makes Integer.parseInt throw
	 * NumberFormatException to the caller.
	 */
	public int getPriority()
	{
		if (getNotesIniProps().getProperty("PercentAvailSysResources") != null)
		{
			return (Integer.parseInt(getNotesIniProps().getProperty("PercentAvailSysResources")));
		}
		return 0;
	}

	public String getProcessPrefix()                      { return getProperty(PROP_DOMINOPROCESSPREFIX); }
	public int getRestartCount() 						  { return restartCount; }
	private Calendar getServerTime()					  { return serverTime; }
	public long getSessionID()							  { return sessionID; }
	public String getSharedDirectory()					  { return getProperty(PROP_DOMINOSHAREDDIR); }
	public String getStartupCmd()						  { return getProperty(PROP_DOMINOSTARTUPCMD); }
	public long getStartuptime()						  { return startuptime; }
	public long getStateChangeTime()					  { return stateChangeTime; }
	public int getStatus()								  { return status; }
	public Properties getStatusProps()					  { return statusProps; }
	public String getUid()								  { return getProperty(PROP_DOMINOUID); }
	/**
	 * Comes from the inherited table entries only; unid, IP alias and the nested tables do not
	 * contribute.
	 */
	public int hashCode()								  { return super.hashCode(); }

	/**
	 * Fields are read in this order: unid, priority, IP, hostname, uid, startup command, data
	 * path, password, process prefix and type, then a shared directory only when the type is
	 * SHARED, then an optional version that defaults to "5". StringTokenizer skips empty fields,
	 * so two adjacent commas shift every later value one place left.
	 */
	static public PartitionConfig parseString(String id, String line)
	{
		StringTokenizer st = new StringTokenizer(line, ",");
		// Fewer than ten fields returns null before any parsing; for example, a nine-field line
		// fails here even if every field is valid.
		if (st.countTokens() < 10)
			return null;

		try
		{
			long unid = Long.parseLong(st.nextToken().trim());
			int priority = Integer.parseInt(st.nextToken().trim());
			IPAddress address = new IPAddress();
			address.setIP(st.nextToken().trim());
			// The hostname array holds the IP text first and the fourth field second.
			String[] hostname =
			{
				address.getIP(), st.nextToken().trim()
			};
			address.setHostname(hostname);
			String uid = st.nextToken().trim();
			String startupCmd = st.nextToken().trim();
			String notesdataPath = st.nextToken().trim();
			String passwd = st.nextToken().trim();
			String psprefix = st.nextToken().trim();
			String _type = st.nextToken().trim();
			int type = TYPE_DEDICATED;
			if (_type.equalsIgnoreCase(TYPE_SHARED_STR))
				type = TYPE_SHARED;
			String shared_space = "";

			// A SHARED line with exactly ten fields has no directory and returns null; on a
			// DEDICATED line the eleventh field is taken as the version instead.
			if (type == TYPE_SHARED)
			{
				if (st.hasMoreTokens())
				{
					shared_space = st.nextToken().trim();
				}
				else
				{
					return null;
				}
			}

			String dominoVersion = "5";
			if (st.hasMoreTokens())
			{
				dominoVersion = st.nextToken().trim();
			}
			return new PartitionConfig(type,
									   unid,
									   priority,
								   	   id,
								   	   uid,
								   	   notesdataPath,
			   					   	   startupCmd,
									   passwd,
								   	   psprefix,
								   	   shared_space,
								   	   address,
								   		   dominoVersion);
		}
		catch (NumberFormatException e)
		{
			// A non-numeric unid or priority ends here, and the whole line yields null.
			return null;
		}
	}

	public void setDateLogfile(String newDateLogFile) 			{ setProperty (PROP_DATELOGFILE, newDateLogFile ); }
	public void setDominoVersion(String newDominoVersion) 		{ setProperty (PROP_DOMINOVERSION, newDominoVersion ); }
	public void setFreezeTime(long newFreezeTime){ freezeTime = newFreezeTime; }
	public synchronized void setId(String newId)			{ setProperty (PROP_DOMINOID, newId ); }
	public void setInputFile(String newInputFile) 					{ setProperty (PROP_DOMINOSTDINFILE, newInputFile ); }
	public void setIPAlias(IPAddress newIPAlias){ IPAlias = newIPAlias; }
	public synchronized void setLogfile(String newLogfile) 				{ setProperty (PROP_DOMINOLOGFILE, newLogfile ); }
	public void setMonitoringProps(Properties newMonitoringProps){ monitoringProps = newMonitoringProps; }
	public synchronized void setNotesdataPath(String newNotesdataPath) 	{ setProperty (PROP_DOMINODATAPATH, newNotesdataPath  ); }
	public void setNotesIniProps(Properties newNotesIniProps)	{ notesIniProps = newNotesIniProps; }

	/**
	 * Values other than TYPE_DEDICATED and TYPE_SHARED leave the stored type unchanged.
	 */
	public void setPartitionType(int newPartitionType)
	{
		switch (newPartitionType)
		{
			case TYPE_DEDICATED:
			  setProperty( PROP_DOMINOPARTITIONTYPE, TYPE_DEDICATED_STR ); break;

			case TYPE_SHARED:
			  setProperty( PROP_DOMINOPARTITIONTYPE, TYPE_SHARED_STR ); break;
		}
	}

	public void setPartitionUNID(long newPartitionUNID){partitionUNID = newPartitionUNID;}
	public synchronized void setPasswd(String newPasswd){ setProperty( PROP_DOMINOSERVERPASSWD, newPasswd); }

	/**
	 * Stored as text in notesIniProps, so equals compares it in the notesIniProps loop, not with
	 * the main table.
	 */
	public void setPriority(int newPriority)
	{
		getNotesIniProps().setProperty("PercentAvailSysResources", "" + newPriority );
	}

	public synchronized void setProcessPrefix(String newProcessPrefix)
	{
		setProperty( PROP_DOMINOPROCESSPREFIX, newProcessPrefix );
	}

	/**
	 * Ignoring a null key or value avoids the NullPointerException the underlying Hashtable would
	 * throw and keeps any previous value; the return is then null, as if no prior value existed.
	 */
	public Object setProperty(String key, String value)
	{
		if ( key == null || value == null )
		{
			return null;
		}
		else
		{
			return super.setProperty(key, value);
		}
	}

	public synchronized void setRestartCount(int newRestartCount) 			{ restartCount = newRestartCount; }
	private void setServerTime(Calendar newServerTime)						{ serverTime = newServerTime; }
	public void setSessionID(long newSessionID)								{ sessionID = newSessionID; }
	public void setSharedDirectory(String newSharedDirectory) 				{ setProperty( PROP_DOMINOSHAREDDIR, newSharedDirectory); }
	public synchronized void setStartupCmd(String newStartupCmd) 			{ setProperty( PROP_DOMINOSTARTUPCMD, newStartupCmd); }
	public void setStartuptime(long newStartuptime)							{ startuptime = newStartuptime; }
	public void setStateChangeTime(long newStateChangeTime) 				{ stateChangeTime = newStateChangeTime; }

	/**
	 * Setting the current status again returns at once, so the timestamps mark only real
	 * transitions. For example, STOPPED to RUNNING sets startuptime and stateChangeTime to the
	 * current time, while a later move to FROZEN updates only stateChangeTime.
	 */
	public synchronized void setStatus(int newStatus)
	{
		if (status == newStatus)
		{
			return;
		}
		if (newStatus == STATUS_RUNNING)
		{
			setStartuptime(new Date().getTime());
		}
		setStateChangeTime(new Date().getTime());
		status = newStatus;
	}


	public void setStatusProps(Properties newStatusProps)					{ statusProps = newStatusProps; }
	public synchronized void setUid(String newUid)							{ setProperty( PROP_DOMINOUID, newUid); }

	/**
	 * Builds id[unid,v.version](restartCount) [elapsed], with elapsed taken from stateChangeTime
	 * in whole seconds; e.g. id srv1, unid 12, version 6, two restarts and a change 90500 ms ago
	 * give srv1[12,v.6](2) with 90 seconds passed to UptimeFormatter.secondsToDays.
	 */
	public String toString()
	{
		new GregorianCalendar();
		long st = new Date().getTime() - getStateChangeTime();
		return getId() + "["+getPartitionUNID()+",v."+getDominoVersion()+"](" + getRestartCount() + ") ["+UptimeFormatter.secondsToDays(st/1000) + "]";
	}

}
