package com.ibm.pdq.runtime.internal.repository.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.ibm.pdq.runtime.internal.repository.metadata.Constants.SourceOpType;

/**
 * Stores an associations of PerformanceInfo items with the associated source op type.
 */
public class PerformanceInfoByOpType extends HashMap<SourceOpType, List<PerformanceInfo>> 
{
	private static final long serialVersionUID = 4520560279757412919L;

	/**
	 * Associate PerformanceInfo with its op type.
	 * @param pi the PerformanceInfo to store
	 * @param opType
	 */
	public void addPerformanceInfo(PerformanceInfo pi, SourceOpType opType)
	{
		// Creates the list for an op type on first use; a null opType is stored as a normal
		// HashMap key.
		List<PerformanceInfo> existingPI = get(opType);
		if (existingPI == null)
		{
			existingPI = new ArrayList<PerformanceInfo>();
			put(opType, existingPI);
		}
		existingPI.add(pi);
	}

	/**
	 * @return all of the PerformanceInfo, disregarding op type
	 */
	public List<PerformanceInfo> getAllPerformanceInfo()
	{
		// Returns a new list each call, with no set order across op types; the PerformanceInfo
		// objects themselves are shared.
		List<PerformanceInfo> piList = new ArrayList<PerformanceInfo>();
		for (List<PerformanceInfo> piListForOpType : values())
		{
			piList.addAll(piListForOpType);
		}
		return piList; 
	}
}
