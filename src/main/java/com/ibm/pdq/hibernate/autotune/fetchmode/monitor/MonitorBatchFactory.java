/*
 * Hibernate BatcherFactory that gives each session a MonitorBatcher. It also holds the
 * AutoTuneSettings that DataUsageTracker.turnOffMonitoring reads back from the session factory.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.monitor;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;

import org.hibernate.Interceptor;
import org.hibernate.jdbc.Batcher;
import org.hibernate.jdbc.BatcherFactory;
import org.hibernate.jdbc.ConnectionManager;

public class MonitorBatchFactory implements BatcherFactory
{
	private AutoTuneSettings autoTuneSettings;

	
	public AutoTuneSettings getAutoTuneSettings() 
	{		
		// With nothing set, each call returns a new default AutoTuneSettings that is never stored.
		if (autoTuneSettings == null) {
			return createAutoTuneSetting();
		}
		
		return autoTuneSettings;
	}

	public void setAutoTuneSettings(AutoTuneSettings autoTuneSettings)
	{
		this.autoTuneSettings = autoTuneSettings;
	}
	
	private AutoTuneSettings createAutoTuneSetting() 
	{
		AutoTuneSettings autoTuneSettings = new AutoTuneSettings();		
		return autoTuneSettings;
	}

	public Batcher createBatcher(ConnectionManager connectionManager,
			Interceptor interceptor) 
	{
		return new MonitorBatcher(connectionManager,interceptor);
	}

}
