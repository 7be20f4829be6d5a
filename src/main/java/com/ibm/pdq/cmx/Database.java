/*
 * Thread-safe holder for a logically named database's location (server, port, name), its version
 * counters and its optional profile. Every accessor and updateToNewVersion lock on the instance,
 * so a reader never sees a half-applied update; callers keep one shared object and refresh it in
 * place instead of swapping references.
 */
package com.ibm.pdq.cmx;

import java.io.Serializable;

public class Database implements Serializable
{
	private static final long serialVersionUID = -8419822712812440122L;

	private String logicalName_;
	private long version_;
	private long versionOfLastPhysicalLocationChange_;
	
	private String 			serverName_;
	private int 			port_;
	private String 			databaseName_;

	private Profile.Database databaseProfile_;
		
	public Database(String logicalName, long version, String host, int port, String databaseName, long versionOfLastPhysicalLocationChange, Profile.Database databaseProfile)
	{
		logicalName_ = logicalName;
		version_ = version;
		serverName_ = host;
		port_ = port;
		databaseName_ = databaseName;
		versionOfLastPhysicalLocationChange_ = versionOfLastPhysicalLocationChange;
		databaseProfile_ = databaseProfile;
	}

	/**
	 * Copies each field from newDatabase under this object's lock; newDatabase's fields are read
	 * without taking its own lock.
	 */
	public void updateToNewVersion(Database newDatabase)
	{
		synchronized (this)
		{
			// Update this database object to the content supplied in newDatabase
			logicalName_ = newDatabase.logicalName_;
			version_ = newDatabase.version_;
			
			serverName_ = newDatabase.serverName_;
			port_ = newDatabase.port_;
			databaseName_ = newDatabase.databaseName_;

			versionOfLastPhysicalLocationChange_ = newDatabase.versionOfLastPhysicalLocationChange_;
			
			// If either profile is null, the new reference, which may itself be null, replaces the
			// old one, so an update that carries no profile drops the current one.
			if ((databaseProfile_ != null) && (newDatabase.databaseProfile_ != null))
			{
				// If both database profiles exist then we apply the database profile update to this database profile rather than just replacing it
				databaseProfile_.updateToNewVersion(newDatabase.databaseProfile_);
			}
			else
				// otherwise just take over the new profile as it is
				databaseProfile_ = newDatabase.databaseProfile_;
		}
	}
	public String getLogicalName()
	{
		synchronized (this)
		{
			return logicalName_;
		}
	}
	
	public long getVersion() 
	{
		synchronized (this)
		{
			return version_;
		}
	}
	
	public long getVersionOfLastPhysicalLocationChange()
	{
		synchronized (this)
		{
			return versionOfLastPhysicalLocationChange_;
		}
	}
	
	public String getServerName() 
	{
		synchronized (this)
		{
			return serverName_;
		}
	}
	
	public int getPort() 
	{
		synchronized (this)
		{
			return port_;
		}
	}
	
	public String getDatabaseName() 
	{
		synchronized (this)
		{
			return databaseName_;
		}
	}
	
	/**
	 * Returns the profile reference as held, not a copy.
	 */
	public Profile.Database getDatabaseProfile() 
	{
		synchronized (this)
		{
			return databaseProfile_;
		}
	}
}
