/*
 * Holds repository settings in a single shared instance: fixed schema and database names, URLs for
 * setup and drop SQL scripts, and a data directory path. The script getters open the configured
 * URL, split its text into statements with StreamUtils.getScript, and close the stream even when
 * reading fails.
 */
package com.ibm.pdq.runtime.internal.repository.manager;

import com.ibm.pdq.runtime.internal.repository.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Repository configuration parameters
 */
public class RepositoryConfiguration
{
	/**
	 * Schema and database names have no setters, so these defaults are always what the getters
	 * return.
	 */
	private static final String DefaultDBSchema = "XTOOL";
	private static final String DefaultDBName = "TOOLSDB";

	private String dbSchema = DefaultDBSchema;
	private String dbName = DefaultDBName;
	private URL setupScript, dropScript;
	private String dataDirectory;

	private static RepositoryConfiguration instance;

	/**
	 * Returns the default RepositoryConfiguration instance
	 * 
	 * @return The instance
	 */
	public static RepositoryConfiguration getInstance()
	{
		// The instance is created on first use and reused afterwards, so values set through one
		// caller are seen by all others.
		if (instance == null)
		{
			instance = new RepositoryConfiguration();
		}
		return instance;
	}

	private RepositoryConfiguration()
	{
	}

	public String getDBSchema()
	{
		return dbSchema;
	}

	public String getDBName()
	{
		return dbName;
	}

	public void setSetupScriptURL(URL url)
	{
		setupScript = url;
	}

	public void setDropScriptURL(URL url)
	{
		dropScript = url;
	}

	public void setDataDirectory(String path)
	{
		dataDirectory = path;
	}

	public String getDataDirectory()
	{
		return dataDirectory;
	}

	/**
	 * setSetupScriptURL must be called first; with no URL set, openStream is called on null.
	 */
	protected List<String> getSetupScript() throws IOException
	{
		InputStream inputStream = null;
		try
		{
			inputStream = setupScript.openStream();
			return StreamUtils.getScript(inputStream);
		}
		finally
		{
			// Closing in finally releases the stream whether getScript returns or throws.
			if (inputStream != null) inputStream.close();
		}
	}

	/**
	 * Needs setDropScriptURL to have been called first, as getSetupScript needs its URL.
	 */
	protected List<String> getDropScript() throws IOException
	{
		InputStream inputStream = null;
		try
		{
			inputStream = dropScript.openStream();
			return StreamUtils.getScript(inputStream);
		}
		finally
		{
			if (inputStream != null) inputStream.close();
		}
	}

	public URL getSetupScriptURL()
	{
		return setupScript;
	}
}
