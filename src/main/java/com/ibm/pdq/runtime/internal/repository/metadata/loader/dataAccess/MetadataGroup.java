/*
 * Holds one METADATAGROUP_T row, read-only after construction; MetadataGroupReader builds it from
 * a query result map.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

/**
 * One METADATAGROUP_T row: a named, versioned group of a type, active ('Y') or not ('N'), with an
 * optional contact.
 */
public class MetadataGroup
{
	private int key;
	private String name;
	private String version;
	/**
	 * Active and type are Character, not char, so a missing or empty column value comes through as
	 * null.
	 */
	private Character active;
	private Character type;
	private Integer contactKey;
	private String contactText;

	public MetadataGroup(int key, String name, String version, Character active, Character type, Integer contactKey, String contactText)
	{
		this.key = key;
		this.name = name;
		this.version = version;
		this.active = active;
		this.type = type;
		this.contactKey = contactKey;
		this.contactText = contactText;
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

	/**
	 * Returns the stored flag, such as 'Y' or 'N', or null; it is not a boolean.
	 */
	public Character isActive()
	{
		return active;
	}

	public Character getType()
	{
		return type;
	}

	public Integer getContactKey()
	{
		return contactKey;
	}

	public String getContactText()
	{
		return contactText;
	}
}
