package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.internal.repository.api.ContactInfo;

/**
 * The contact of a group: its CONTACT_T key and text.
 */
public class ContactInfoImpl implements ContactInfo
{
	private int key;
	private String text;

	public ContactInfoImpl(int key, String text)
	{
		this.key = key;
		this.text = text;
	}

	public int getKey()
	{
		return key;
	}

	public String getText()
	{
		return text;
	}

	/**
	 * Only the text has a setter; the key stays as it was passed to the constructor.
	 */
	public void setText(String text)
	{
		this.text = text;
	}
}
