/*
 * Plain carrier of monitoring configuration, set once by its constructor; there are no setters,
 * but the three arrays are stored and returned by reference, so a change made through any getter's
 * result is seen by every holder.
 */
package com.ibm.pdq.cmx;

public class MonitorSettings
{

	private String[] monitorServerIPs_;
	private int monitorServerPort_;
	private boolean monitorEnabled_;
	private int monitorLevel_;
	private int monitorCollectionInterval_;
	private int[] supportedKeyTypes_;
	private String[] clientInfoMasks_;
	private int dispatchToken_;

	/**
	 * No argument is validated; null arrays and any port, level or interval value are kept exactly
	 * as passed.
	 */
	public MonitorSettings(String[] monitorServerIPs, int monitorServerPort, boolean monitorEnabled, int monitorLevel, int monitorCollectionInterval, int[] supportedKeyTypes, String[] clientInfoMasks, int dispatchToken) 
	{
		monitorServerIPs_ = monitorServerIPs;
		monitorServerPort_ = monitorServerPort;
		monitorEnabled_ = monitorEnabled;
		monitorLevel_ = monitorLevel;
		monitorCollectionInterval_ = monitorCollectionInterval;
		supportedKeyTypes_ = supportedKeyTypes;
		clientInfoMasks_ = clientInfoMasks;
		dispatchToken_ = dispatchToken;
	}

	public String[] getMonitorServerIPs() 
	{
		return monitorServerIPs_;
	}

	public int getMonitorServerPort() 
	{
		return monitorServerPort_;
	}

	public boolean isMonitorEnabled() 
	{
		return monitorEnabled_;
	}

	public int getMonitorLevel() 
	{
		return monitorLevel_;
	}

	public int getMonitorCollectionInterval() 
	{
		return monitorCollectionInterval_;
	}

	public int[] getSupportedKeyTypes() 
	{
		return supportedKeyTypes_;
	}

	public String[] getClientInfoMasks() 
	{
		return clientInfoMasks_;
	}

	public int getDispatchToken() 
	{
		return dispatchToken_;
	}
}
