package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.internal.repository.api.IncrementalSavedDataInfo;

/**
 * One CAPTUREDATA_T row without its content: the capture data that an application added to a
 * runtime group. Times are in milliseconds, -1 where the row has none.
 */
public class CaptureData implements IncrementalSavedDataInfo
{
	private int key;
	private String groupName;
	private String groupVersion;
	/**
	 * Stored as an int; getLength widens it to long.
	 */
	private int length;
	private long updateTime;
	private String state;
	/**
	 * Boxed, unlike updateTime, so this value may also be null.
	 */
	private Long stateTransitionTime;

	public CaptureData(int key, String groupName, String groupVersion, int length, long updateTime, String state, Long stateTransitionTime)
	{
		this.key = key;
		this.groupName = groupName;
		this.groupVersion = groupVersion;
		this.length = length;
		this.updateTime = updateTime;
		this.state = state;
		this.stateTransitionTime = stateTransitionTime;
	}

	public int getKey()
	{
		return key;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public String getGroupVersion()
	{
		return groupVersion;
	}

	public long getLength()
	{
		return length;
	}

	public long getUpdateTime()
	{
		return updateTime;
	}

	public String getState()
	{
		return state;
	}

	public Long getStateTransitionTime()
	{
		return stateTransitionTime;
	}
}
