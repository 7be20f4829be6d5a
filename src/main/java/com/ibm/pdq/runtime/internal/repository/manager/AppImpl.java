package com.ibm.pdq.runtime.internal.repository.manager;

/**
 * An app of a repository of the older, app-based kind: its APP_T key, name and version.
 */
public class AppImpl
{
	private int key;
	private String name;
	private String version;

	/**
	 * Holds the values as given. Nothing here checks them, so a null name or version passes
	 * through.
	 */
	public AppImpl(int key, String name, String version)
	{
		this.key = key;
		this.name = name;
		this.version = version;
	}

	public int getKey()
	{
		return key;
	}

	public String getName()
	{
		return name;
	}

	public String getVersion()
	{
		return version;
	}
}
