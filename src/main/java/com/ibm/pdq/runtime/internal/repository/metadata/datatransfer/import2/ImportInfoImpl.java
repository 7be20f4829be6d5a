package com.ibm.pdq.runtime.internal.repository.metadata.datatransfer.import2;

import com.ibm.pdq.runtime.internal.repository.api.ImportInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What an import did: the number of statements added, and the messages about rows it could not
 * load.
 */
public class ImportInfoImpl implements ImportInfo
{
	/**
	 * Callers add messages through the list getMsgs returns; there is no other way to add one.
	 */
	private List<String> msgs = new ArrayList<String>();
	private int numStatementsAdded = 0;

	/**
	 * This returns the live list, so changes to it change this result.
	 */
	public List<String> getMsgs()
	{
		return msgs;
	}

	public int getNumStatementsAdded()
	{
		return numStatementsAdded;
	}

	/**
	 * Call this once for each statement the import adds.
	 */
	public void incrementStatementsAdded()
	{
		numStatementsAdded++;
	}
}
