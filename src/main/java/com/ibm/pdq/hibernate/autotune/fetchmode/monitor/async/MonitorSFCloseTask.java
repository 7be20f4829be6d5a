package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.async;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.fetchmode.analyzer.AnalyzerInit;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.DataUsageMgr;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.DataUsageTracker;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.QueryCollectorImpl;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.async.TunerInitTask;

import java.util.concurrent.Callable;

import org.hibernate.SessionFactory;
import org.hibernate.impl.SessionFactoryImpl;

/**
 * The {@link MonitorSFCloseTask} implements the {@link Callable} interface
 */

public class MonitorSFCloseTask implements Callable<Boolean>{

	private SessionFactory sf = null;
	private boolean isJVMShutdown = false;
	private DataUsageTracker dut = null;
	private boolean startTuner = false;

	public MonitorSFCloseTask(SessionFactory sf){
		this.sf = sf;
	}

	public MonitorSFCloseTask(SessionFactory sf, boolean isJVMShutdown){
		this.sf = sf;
		this.isJVMShutdown = isJVMShutdown;
	}

	public SessionFactory getSF(){
		return this.sf;
	}

	/**
	 * Tuner will only start after the analysis in {@link #call()} finishes if this method
	 * was called before
	 */
	public void startTunerAferFinish(){
		this.startTuner = true;
	}

	public Boolean call() {
		//Process remaining trackings first and then data usage before closing things off
		new MonitorSessionTask(this.sf).run();
		this.dut = DataUsageMgr.getDataUsageTracker(this.sf);
		AutoTuneSettings ats = null;

		// On a JVM shutdown the settings are read straight from the batcher factory instead of
		// being removed from the query collector, so the collector is left untouched.
		if(!isJVMShutdown){
			//Get Settings
			ats = QueryCollectorImpl.getQueryCollectorImpl().removeSF(this.sf);
		}else{
			ats = ((MonitorBatchFactory) ((SessionFactoryImpl)this.sf).getBatcherFactory()).getAutoTuneSettings();
		}

		//Flush out final Monitoring data
		byte[] finalData = dut.saveFinal();
		
		//Write data
		if((finalData != null) && (finalData.length > 0)){
			// Monitoring is switched off before the analysis so no new tracking data is gathered
			// while the final data is analyzed.
			ats.turnOffMonitor();
			byte[] tunedXml = new AnalyzerInit(ats).analyze(finalData, this.sf);
			// The tuner starts only when startTunerAferFinish was called and the analyzer returned
			// a result; empty final data skips the analysis entirely.
			if(startTuner && (tunedXml != null)){
				//Analyzer Finished and the user has indicated they want to start the tuner
				if(ats.getTuneMode() == 1){
					//Start Tuning
					ats.turnOnTuner();
					new TunerInitTask(tunedXml, this.sf, ats.getCfg());
				}
			}
		}
		// The result is always true; failures surface as an ExecutionException from the submitting
		// Future.
		return true;
	}

}
