package com.ibm.pdq.runtime.internal.repository.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Custom filename filtering code.
 */
public class FilenameFilterImpl implements FilenameFilter
{
	private String fileNamePrefix = null;

	private String fileNameSuffix = null;

	/**
	 * FilenameFilterImpl constructor
	 * 
	 * @param fileNamePrefix String - prefix of the file name
	 * @param fileNameSuffix String - suffix of the file name
	 */
	public FilenameFilterImpl(String fileNamePrefix, String fileNameSuffix)
	{
		this.fileNamePrefix = fileNamePrefix;
		this.fileNameSuffix = fileNameSuffix;
	}

	/**
	 * Implementation of the accept method that is called to check if a file meets our criteria.
	 */
	public boolean accept(File dir, String name)
	{
		boolean acceptFile = false;
		// Null and empty names are always rejected, even when prefix and suffix are both null.
		if (name != null && name.length() > 0)
		{
			boolean prefixFound = false;
			// A null prefix or suffix matches any name, so a filter built with (null, null)
			// accepts every non-empty name.
			if (fileNamePrefix == null)
				prefixFound = true;
			if (fileNamePrefix != null && name.startsWith(fileNamePrefix))
				prefixFound = true;

			boolean suffixFound = false;
			if (fileNameSuffix == null)
				suffixFound = true;
			if (fileNameSuffix != null && name.endsWith(fileNameSuffix))
				suffixFound = true;

			if (prefixFound && suffixFound)
				acceptFile = true;
		}
		return acceptFile;
	}

}
