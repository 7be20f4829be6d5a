package com.ibm.pdq.hibernate.autotune.async;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.RepositoryOperations;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.DataUsageTracker;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.Tuner;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.async.TunerInitTask;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.TimerTask;

import org.hibernate.SessionFactory;
import org.slf4j.Logger;

/**
 * Periodically rereads the repository properties and switches monitoring and tuning on or off accordingly.
 */
public class RepositoryTimerTask extends TimerTask implements Observer{
	
	  /**
	   * Weak, so this periodic task does not keep a closed factory alive.
	   */
	  private WeakReference<SessionFactory> wsf =null;
	  private String repository_props;
	  private String prop_group_id;
	  private String output_xml_repository;
	  private int currentMonitorMode;
	  private int currentTuneMode;
	  private InputStream currentXML;
	  private AutoTuneSettings ats;
	  
	  /**
	   * Set from the Tuner's notify thread and read by the sleeping thread, so it is volatile.
	   */
	  private volatile boolean tuningON;  
	  private static final Logger logger = LoggerFactoryImpl.getLogger();
	  
	  public RepositoryTimerTask(WeakReference<SessionFactory> wsf){
		this.wsf=wsf;
		    
	  }
	  
	  public RepositoryTimerTask(WeakReference<SessionFactory> wsf,AutoTuneSettings ats){
			this.wsf=wsf;
			this.ats = ats;
			repository_props = ats.getFinalRepository_props();
			prop_group_id=ats.getProp_group_id();
			output_xml_repository=ats.getOutputXmlRepository();
			currentMonitorMode=ats.getMonitorMode();
			currentTuneMode=ats.getTuneMode();
			if (currentTuneMode == 1){
				// Baseline XML stream for change detection. It stays null until tuning turns on.
				currentXML = RepositoryOperations.getTunedXML(repository_props,prop_group_id,null);
			}
	  }
	  
	  public void run() {
		  if (wsf.get()!=null){
			  Properties prop = RepositoryOperations.readProps(repository_props,prop_group_id);
			  // An unreadable repository leaves all modes unchanged for this run.
			  if (prop==null){
			    	return;
			    }
			  // Only "on", in any case, enables a mode. A missing or other value means off.
			  int newTuneMode=getMode((String) prop.get("pdq.hibernate.fetchMode.optimize"));
			  int newMonitorMode=getMode((String) prop.get("pdq.hibernate.fetchMode.analyze"));
			  
			    // Reacts only to transitions, so repeated "on" runs do nothing.
			    if (newMonitorMode==0 && currentMonitorMode==1){
			    	//Turn off monitoring for this SF
			    	if (wsf.get()!=null){
				      ats.setMonitorMode(0);
				      DataUsageTracker.turnOffMonitoring(wsf.get());
			    	}
			    }else if (newMonitorMode==1 && currentMonitorMode==0){
			    	//Turn on monitoring for this SF
			    	if (wsf.get()!=null){
			    		ats.setMonitorMode(1);
			    		AsyncQueueMgr.turnOnMonitoring(wsf.get(), ats);
			    	}
			    	
			    }
			    currentMonitorMode=newMonitorMode;
			    
			    
			    // Turning tuning off only flips the setting. Tuners already running are not
			    // stopped.
			    if (newTuneMode==0 && currentTuneMode==1){
			    	//Turn off tuning for this SF
			    	if (wsf.get()!=null){
			    		logger.info("Turning off tuning....");
			    	   ats.setTuneMode(0);
			    	}
			    	
			    }else if (newTuneMode==1 && currentTuneMode==0){
			    	//Turn on tuning for this SF
			    	if (wsf.get()!=null){
			    		logger.info("Turning ON Tuning.");
			    		turnOnTuning();
			    		currentXML = RepositoryOperations.getTunedXML(repository_props,prop_group_id,null);
			    	}
			    }else if (newTuneMode==1 && currentTuneMode==1){
			    	if (wsf.get()!=null){
			    	InputStream newXML = RepositoryOperations.getTunedXML(repository_props,prop_group_id,null);
			    	// isSameXMLs closes the stored stream, so currentXML is spent after this
			    	// compare.
			    	if (!isSameXMLs(currentXML,newXML)){
			    		logger.info("Active runtime version has changed ... Turning off tuning");
			    		//change the Tune Mode, register as an Observer on the Tuner, wait until all the tuners exit, restart the tuner
			    		ats.setTuneMode(0);
			    		// Tuning is off before observing, so new tuners stop starting. The three
			    		// quiet-second waits give running tuners time to report completion before
			    		// restart.
			    		Tuner.getTuner().setNotify(true);
			    		Tuner.getTuner().addObserver(this);
			    		sleepAndCheck();
			    		sleepAndCheck();
			    		sleepAndCheck();
			    		Tuner.getTuner().setNotify(false);
			    		Tuner.getTuner().deleteObserver(this);
			    		logger.info("Turning ON Tuning.");
			    		turnOnTuning();
			    		
			    	}
			    	  currentXML = RepositoryOperations.getTunedXML(repository_props,prop_group_id,null);
			    	}
			    }
				    
			    currentTuneMode=newTuneMode;
		  }
			    
	  }
	  
	  /**
	   * Ensure that there are no active tuners running, basically waits in one second steps until a second passes without a tuning done signal, and exits
	   */
	  private void sleepAndCheck(){
		  tuningON = false;
		  while (true) {
			  try {
				  // An interrupt only ends the current second early and does not stop the loop.
				  Thread.currentThread().sleep(1000);
			     } catch (InterruptedException e) {
				   e.printStackTrace();
			   }finally{
				 if (!tuningON){
					 return;
				 }else{
					 tuningON = false;
				 }
			}
		  }
	  }
	  
	  private void turnOnTuning(){
	      ats.setTuneMode(1);
	      // Empty XML passed to the init task.
	      byte[] emptyXml = "".getBytes();
	      AsyncQueueMgr.getAsyncQueueMgr().addTask(new TunerInitTask(emptyXml,wsf.get(),ats.getCfg()));
	      
	  }
	  
	  /**
	   * Returns false on any read error. Closes only input1.
	   */
	  private boolean isSameXMLs(InputStream input1, InputStream input2){
		  boolean error = false;
		  try{
	            byte[] buffer1 = new byte[1024];
	            byte[] buffer2 = new byte[1024];
	            try{
	            	//Read the first input stream into buffer1  
					int numRead1 = 0;  
					int numRead2 = 0;
					while ((numRead1 = input1.read(buffer1)) > -1) {  //reading from input stream, till the stream buffer is empty  
						//Read from the second input stream  
						numRead2 = input2.read(buffer2);
						// Compares chunk sizes. Streams that return different read lengths count
						// as different even when the content matches.
						if (numRead2 != numRead1) {
							return false;  
						}  
						//Check if every byte is identical  
						if(!Arrays.equals(buffer1, buffer2)) {  
							return false;  
				          }  
				     }  
					//Check if the second input stream is exhausted as well  
					return input2.read(buffer2) < 0;
			   }finally{
				   input1.close();
			   }

		  } catch (IOException e) {
			logger.warn(e.getMessage(), e);
			
		  } catch (RuntimeException e) {
			  logger.warn(e.getMessage(), e);
		  }
		  return false;
	  }

	  
	  private int getMode(String mode){
		  if (mode==null)
			  return 0;
		  if(mode.equalsIgnoreCase("on"))
			  return 1;
		  return 0;
	  }

	/**
	 * Called by the Tuner when a tuning run signals done.
	 */
	public void update(Observable observable, Object data) {
		tuningON = true;
	}

}
