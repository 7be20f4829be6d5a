package com.ibm.pdq.runtime.internal;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.repository.sql.MetadataGroupDataActiveRefresh;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;

import java.lang.ref.WeakReference;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * PdqTimerServices contains the core services needed for both the modification detect timer processing
 * and the runtime group activation polling (async refresh) handling.
 * These methods rely heavily on the CentralStoreKey instances that had been passed in. 
 */
public class PdqTimerServices
{
 
    protected static final long minutesToMilliseconds = 60000; // 60 seconds in a minute * 1000 milliseconds in a second
   
    protected static Timer timerService_ = null;

    
    private static ModDetectTimerTask modDectTimer_ = null;   
    private static ShutdownTimerServicesThread stst_ = null;
    private static long modificationDetectionTimerValue_ = 0;  //Minimum modification detection time interval (in minutes) of all keys added so far
    private static long modificationDetectionTimerValueInMillis_ = 0; // Actual timer interface delay value that is passed in to the timer task.
    private static long lastRepositoryActivationTimerValueInMillis_ = 0;
    
    protected static HashMap<CentralStoreKey, LinkedList<WeakReference<CentralStoreKey>>> modificationDetectionQueue_ = new HashMap<CentralStoreKey, LinkedList<WeakReference<CentralStoreKey>>>(100);
    
    private static final LinkedBlockingQueue<Runnable> loadOfNewPropertiesAndXmlQueue = new LinkedBlockingQueue<Runnable>();
    protected static ThreadPoolExecutor loadOfNewPropertiesAndXmlThreadPool = null;
    
 
    private static Logger logger__ = Log.getClientOptimizerLogger();

    static {
        if (PdqServiceThreadProvider.isThreadingEnabled()) {
            initTimerServices();
            initShutdownServices();
        }    
    }
   
    /**
     * Starts the modification detection timer, or restarts it when a smaller refresh interval has been requested.
     * @param agingTimer In - true when called from the timer initialization, false when called after a key was added to the queue.
     * @param newPropertiesRefreshInterval In - Refresh interval in minutes; 0 does nothing, -1 keeps the current interval.
     */
    public synchronized static void restartTimer(boolean agingTimer, long newPropertiesRefreshInterval)
    {
        //Only attempt to detect modifications to properties/configuration files if an incoming propertiesRefreshInterval is specified.
        if(newPropertiesRefreshInterval != 0)
        {
            long timeToFirstCheck = Long.MAX_VALUE;
            boolean scheduleModDectTimer = false;
            synchronized(modificationDetectionQueue_)
            {        
                // Only a smaller, positive interval replaces the current one; -1 means "keep the
                // interval" and a larger value is ignored, so the timer always runs at the
                // smallest interval requested so far.
                if ((newPropertiesRefreshInterval != -1) &&
                    ((modificationDetectionTimerValue_ == 0) ||
                     (modificationDetectionTimerValue_ > newPropertiesRefreshInterval)))  // Just keep track of the smallest file refresh interval to get as close as possible to its desired refresh
                {
                    // Cancelling here also processes the queue at once, and its returned delay
                    // becomes the first delay of the new timer, so pending keys are not held up by
                    // the change of interval.
                    timeToFirstCheck = cancelModDetectTimer();
                    modificationDetectionTimerValue_ = newPropertiesRefreshInterval;
                }
                
                if (modificationDetectionQueue_.isEmpty())
                {
                    cancelModDetectTimer();
                }
                else
                {
                    //Allocate a modification detection timer if can't find one which is already running.
                    if((modDectTimer_ == null) && (modificationDetectionTimerValue_ != 0))  
                    {
                        modDectTimer_ = new ModDetectTimerTask();
                        
                        // Provide a new timer value to the timer task...calculate the timer refresh interval and timeToFirstCheck based on the newPropertiesRefreshInterval
                        modificationDetectionTimerValueInMillis_ = modificationDetectionTimerValue_ * minutesToMilliseconds;
                        // The first check is the smaller of the full period and the delay left
                        // over from the cancelled timer; Long.MAX_VALUE as the start value means
                        // "no leftover delay".
                        timeToFirstCheck = timeToFirstCheck > modificationDetectionTimerValueInMillis_ ? modificationDetectionTimerValueInMillis_ : timeToFirstCheck;

                        //Make sure timeToFirstCheck is at least 1
                        timeToFirstCheck = timeToFirstCheck <=0 ? 1 : timeToFirstCheck;

                        scheduleModDectTimer = true;
                    }
                }
            }
            
            if(scheduleModDectTimer)
            {
                // Scheduling happens outside the queue lock; the flag set under the lock carries
                // the decision out of it.
                timerService_.schedule(modDectTimer_, timeToFirstCheck, modificationDetectionTimerValueInMillis_);
            }
        }
    }

    /**
     * Cancels the modification detection timer and, if keys are queued, processes the queue right away.
     * @return the milliseconds until the next check, or 0 if no timer was running or the queue is empty.
     */
    private static long cancelModDetectTimer()
    {
        // 0 is the return value when no timer ran or the queue is empty; the caller replaces it
        // with the full period.
        long returnValue = 0;
        
        if (modDectTimer_ != null)
        {
            modDectTimer_.cancel();
            modDectTimer_ = null;
            
            if (!modificationDetectionQueue_.isEmpty())
            {
                //Need to run it immediately 
                returnValue = processModificationCheckQueue();
            }
        }
        return returnValue;
    }

    /**
     * Initializes the Timer services if not yet done.
     * @return true always.
     */
    private static boolean initTimerServices()
    {
        if (timerService_ == null)
        {
            synchronized (modificationDetectionQueue_)
            {
                if (timerService_ == null)
                {
                    //Timer will be automatically set to daemon
                    timerService_ = AccessController.doPrivileged(new NewTimerAction(true));
                    // -1 keeps the stored interval, and with an empty queue this only cancels, so
                    // it is harmless during static setup.
                    restartTimer(true, -1);  
                }
            }
        }

        return true;
    }

    /**
     * Initializes the Shutdown Timer services.
     */
    private static void initShutdownServices()
    {
        if (stst_ == null)
        {
            synchronized (modificationDetectionQueue_)
            {
                //Setup a new ShutdownTimerServicesThread which will be used to register as a shutdown hook to clear off resourced timer services
                stst_ = (ShutdownTimerServicesThread) AccessController.doPrivileged(new NewShutdownTimerServicesThreadAction());
                try
                {
                    AccessController.doPrivileged(new AddShutDownHookAction(stst_));
                }
                catch(PrivilegedActionException pae)
                {
                    //Do nothing
                }
            }
        }
    }
    
    /**
     * Adds a key to the modification detection queue and restarts the modification detection timer if needed.
     */
    public static void addToModificationDetectionQueue(CentralStoreKey keyToAdd, long propertiesRefreshIntervalForKeyToAdd)
    {
        if (logger__.isLoggable(Level.FINER))
        {
            DataLogger.logAtLevelFiner(logger__, keyToAdd, "addToModificationDetectionQueue", "PropertyRefreshInterval: "+propertiesRefreshIntervalForKeyToAdd);
        }

        // Loads the modification time now, before the key is queued, so the first check has a
        // value to compare against.
        keyToAdd.getPropertiesLastModifiedTime();   // Only called to initialize the last modified time of the key
        
        synchronized (modificationDetectionQueue_)
        {
            //Go ahead and create thread pool if not already
            if (loadOfNewPropertiesAndXmlThreadPool == null)
            {
                // Four fixed threads with an unbounded queue; the 60 second keep-alive has no
                // effect because core and max sizes are equal.
                loadOfNewPropertiesAndXmlThreadPool =  new ThreadPoolExecutor(4, 4, 60, TimeUnit.SECONDS, loadOfNewPropertiesAndXmlQueue, new ReloadThreadFactory());
            }
            
            keyToAdd.setPropertiesRefreshIntervalInMinutes(propertiesRefreshIntervalForKeyToAdd);
            keyToAdd.setLastCheckedTime(System.currentTimeMillis());
            
            // Check if our key already exists in the queue or not. If not then add, otherwise just create the weak reference
            WeakReference<CentralStoreKey> weakRefTokeyToAdd = new WeakReference<CentralStoreKey>(keyToAdd);
            
            // The map key is a clone with deep compare off, so keys that point to the same runtime
            // properties share one list while each caller is held only weakly.
            CentralStoreKey clonedKeyToAdd = (CentralStoreKey)keyToAdd.cloneKey();
    		clonedKeyToAdd.setDeepCompare(false);  // set to only check values needed to uniquely locate the runtime properties!
                	
            LinkedList<WeakReference<CentralStoreKey>> keysToNotify = modificationDetectionQueue_.get(clonedKeyToAdd);
            if (keysToNotify != null) 
            {
               keysToNotify.add(weakRefTokeyToAdd);
            }
            else 
            {
                keysToNotify = new LinkedList<WeakReference<CentralStoreKey>>();
                keysToNotify.add(weakRefTokeyToAdd);
                modificationDetectionQueue_.put(clonedKeyToAdd, keysToNotify);
            }
        }

        //Restart modification detection timer with the refresh interval of the key,
        //     or the shorter runtime group activation check interval if one is set.
        long timeWaitMinutes = propertiesRefreshIntervalForKeyToAdd;
        
        	// For keys whose version comparison is 0 or more, a positive activation check interval
        	// shortens the wait when it is smaller than the refresh interval or the refresh
        	// interval is 0; a negative refresh interval is passed on unchanged.
        	if (keyToAdd.getCompareToRV_2_2_7() >= 0)
        	{
                // A missing or empty value is treated as 0, as in processModificationCheckQueue.
                String asyncIntervalValue = DataProperties.getProperty("pdq.runtimeGroupActivationCheckInterval");
                long asyncInterval = (asyncIntervalValue != null && asyncIntervalValue.length() > 0) ? Long.parseLong(asyncIntervalValue) : 0;
                if (asyncInterval > 0) 
                {
                	if (propertiesRefreshIntervalForKeyToAdd >= 0)
                	{
                 		if ((propertiesRefreshIntervalForKeyToAdd > asyncInterval) || (propertiesRefreshIntervalForKeyToAdd == 0) )
                		{
                    		timeWaitMinutes = asyncInterval;  //Restart at the async polling timer value
                		}
                	}
                }
        	} 

        	// Called outside the queue lock; restartTimer takes the class lock first and then the
        	// queue lock.
        	restartTimer(false, timeWaitMinutes);
    }

    /**
     * Method that processes the Modification Check Queue and does appropriate Property Reloading and XML Parsing when needed.
     * @return Millisecond timer value until the next check.
     */
    protected static long processModificationCheckQueue()
    {
        Iterator<CentralStoreKey> iterOfSetOfKeysToCheck = null;
        
        //Current time based on local system clock in number of milli seconds from January 1, 1970
        long currentTime = System.currentTimeMillis();
        
        boolean asyncRefreshPollingTimerIsFired = false;
         
        //As the definition of currentTimePlus implies,  it is used to minimize too tight of a post modification detection interval
        long currentTimePlus = currentTime + (modificationDetectionTimerValueInMillis_ >> 1);   //Divide modificationDetectionTimerValueInMillis_ by 2
        long milliSecondsToNextCheck = modificationDetectionTimerValueInMillis_;
    
        CentralStoreKey currentModTimeKey = null;
        CentralStoreKey currentXmlModTimeKey = null;
        CentralStoreKey modRepositoryKey;
        
        /**
        * Active groups already read per DBMS Repository during this run
        */
        HashMap<CentralStoreKey, MetadataGroupDataActiveRefresh[]> accessedDBMSRepositories = new HashMap<CentralStoreKey, MetadataGroupDataActiveRefresh[]>(10); 
    	MetadataGroupDataActiveRefresh[] repositoryActiveGroups = null;

    	int asyncInterval = 0; 
    	String activationCheckValue = (String)    	
        		DataProperties.getProperty("pdq.runtimeGroupActivationCheckInterval");
    	// A missing or empty value turns activation polling off; a non-numeric value throws
    	// NumberFormatException.
    	if (activationCheckValue != null && activationCheckValue.length() > 0) {
    		asyncInterval = Integer.parseInt(activationCheckValue);
    	}	

    	/**
    	 * Check the Modification Time for CentralStoreKeys waiting in the Modification Detection Queue
    	 */
        iterOfSetOfKeysToCheck = modificationDetectionQueue_.keySet().iterator();        
        while (iterOfSetOfKeysToCheck.hasNext())
        {
            CentralStoreKey keyToCheck = (CentralStoreKey) iterOfSetOfKeysToCheck.next();
            
            //Reload updated properties file and do appropriate reloading
            boolean linkedListToBeReloaded = false;

            // Acquire LinkedList<WeakReference<CentralStoreKey>> for the current key to check.
            LinkedList<WeakReference<CentralStoreKey>> currLinkedListOfWeakKeys = modificationDetectionQueue_.get(keyToCheck);
            Iterator<WeakReference<CentralStoreKey>> iterWeakRefKeys = currLinkedListOfWeakKeys.iterator();
           
    		/**
    		 * Poll the DBMS Repository for activated runtime groups once the activation check interval has expired
    		 */
        	if (keyToCheck.getCompareToRV_2_2_7() >= 0 && asyncInterval > 0
        	        && (lastRepositoryActivationTimerValueInMillis_ + (asyncInterval * 60000L)) <= currentTime)
        	{	
    			CentralStoreKey currConnectionInfoKey = null;
                // Activation polling needs one live key from the list; cleared weak references met
                // along the way are removed.
                while (iterWeakRefKeys.hasNext() && currConnectionInfoKey == null)
                {
            		currConnectionInfoKey = iterWeakRefKeys.next().get();
    	            if (currConnectionInfoKey == null)
    	            {
    	                //Delete the node from the linked list if those keys were garbage collected (since this is an indirect ref)
    	                iterWeakRefKeys.remove();
    	            }
                }
                
                if (currConnectionInfoKey != null) {

        		    	// use a clone of the key to check that compares on the DBMS Repository it resolves to
        		    	modRepositoryKey =  (CentralStoreKey)keyToCheck.cloneKey();
        	    		// Compares on the resolved DBMS repository, so keys on the same repository
        	    		// share one read of active groups in this run.
        	    		modRepositoryKey.setCompareForSameDBMSRepository (true);
        	    		
        	    	 	repositoryActiveGroups = (MetadataGroupDataActiveRefresh[])accessedDBMSRepositories.get(modRepositoryKey);
        	        	// Reads active groups at most once per repository per run; later keys use
        	        	// the cached array.
        	        	if (repositoryActiveGroups == null) {
  
        	        		repositoryActiveGroups = modRepositoryKey.getMetadataGroupDataActiveRefresh();
            	    		
            				if (repositoryActiveGroups.length > 0 && logger__.isLoggable(Level.FINER))
            				{
            					// Build log message listing the activation groups returned
            					String logMsgText = "";
            					MetadataGroupDataActiveRefresh mdGDAR;
            					for(int ii=0;ii<repositoryActiveGroups.length;ii++) 
            					{
            						if (ii>0) {
               						   logMsgText += ", ";
            						}
            					   mdGDAR = (MetadataGroupDataActiveRefresh) repositoryActiveGroups[ii];
            					   logMsgText += mdGDAR.getName() + "." + mdGDAR.getVersion();
            					}
            					DataLogger.logAtLevelFiner(logger__, keyToCheck, "processModificationCheckQueue", "[systemTime:"+currentTime+"]NEW getMetadataGroupDataActiveRefresh: Activated Groups ("+logMsgText+")");
            				}
            				
            				// Set repository Async Track value from the highest track of the activated groups
            	        	int newMaxAsyncRefreshTrack = 0;
    	    				for(int ii=0;ii<repositoryActiveGroups.length;ii++) {
         					   MetadataGroupDataActiveRefresh mdGDAR = (MetadataGroupDataActiveRefresh) repositoryActiveGroups[ii];
        					   if (mdGDAR.getAsync_refresh_track() != null
        						   && (mdGDAR.getAsync_refresh_track().intValue() > newMaxAsyncRefreshTrack)) {
        						   newMaxAsyncRefreshTrack = mdGDAR.getAsync_refresh_track().intValue();
             					}
    				    	}
    	        			// A track of 0 or below, or null tracks, leaves the repository track
    	        			// unchanged.
    	        			if (newMaxAsyncRefreshTrack > 0) {
    	                    	modRepositoryKey.setRepositoryAsyncRefreshTrack(newMaxAsyncRefreshTrack);
    	        			}
            	    		
            	        	accessedDBMSRepositories.put(modRepositoryKey, repositoryActiveGroups);
            	        } else {
            				if (repositoryActiveGroups.length > 0 && logger__.isLoggable(Level.FINER))
            				{
            					// Build log message listing the activation groups returned
            					String logMsgText = "";
            					MetadataGroupDataActiveRefresh mdGDAR;
            					for(int ii=0;ii<repositoryActiveGroups.length;ii++) {
            						if (ii>0) {
               						   logMsgText += ", ";
            						}
            					   mdGDAR = (MetadataGroupDataActiveRefresh) repositoryActiveGroups[ii];
            					   logMsgText += mdGDAR.getName() + "." + mdGDAR.getVersion();
            					}
            					DataLogger.logAtLevelFiner(logger__, keyToCheck, "processModificationCheckQueue", "[systemTime:"+currentTime+"]CACHED getMetadataGroupDataActiveRefresh: Activated Groups ("+logMsgText+")");
            				}            	        	
        	            }
        	        		
        	            if (repositoryActiveGroups.length > 0) {
                			// Set the Async Track ID for the runtime key from the repository level track id
    	                	int newMaxAsyncRefreshTrack = modRepositoryKey.getRepositoryAsyncRefreshTrack();
    	        			if (newMaxAsyncRefreshTrack > 0) {
    	                    	keyToCheck.setRepositoryAsyncRefreshTrack(newMaxAsyncRefreshTrack);
    	        			}
                			MetadataGroupDataActiveRefresh mdGDAR;
                			// The list is reloaded only when an activated group name equals this
                			// key's properties group id; the loop stops at the first match.
                			for (int ii=0; !linkedListToBeReloaded && (ii< repositoryActiveGroups.length); ii++) {
                				mdGDAR = (MetadataGroupDataActiveRefresh) repositoryActiveGroups[ii];
                			    if (mdGDAR.getName().equals(modRepositoryKey.getPropertiesGroupId())) {
                    				//The group of this key has been activated, so properties and XML have to be reloaded
                					linkedListToBeReloaded = true;
                			    }
                			}
        	            }

        	    }  // END if a keyToCheck was found for checking the DBMS Repository

        	    // Set whenever the poll branch ran, even if no live key was found, so the poll
        	    // time advances anyway.
        	    asyncRefreshPollingTimerIsFired = true;
          } // END of activation polling for the keyToCheck
        	

         //NOTE: The linked list of a keyToCheck can hold several different CentralStoreKeys with different 
         //modification detect intervals, so different weak keys in the queue can become eligible for 
         //checks/re-reads at different times.
            
            //Reinitialize the iterator for the current key to check
            iterWeakRefKeys = currLinkedListOfWeakKeys.iterator();
            
            CentralStoreKey currKeyToCheck = null;

            while (iterWeakRefKeys.hasNext())
            {
                currKeyToCheck = iterWeakRefKeys.next().get();
                if (currKeyToCheck == null)
                {
                    //Delete the node from the linked list if those keys were garbage collected (since this is an indirect ref)
                    iterWeakRefKeys.remove();
                }
                else
                {
                    // Activation already decided on a reload, so only the shared comparison keys
                    // are prepared from the first live key and modification checks are skipped.
                    if (linkedListToBeReloaded) {
                        //Reset/initialize fields within the keylist that will later be shared within the linked list
                        if (currentModTimeKey == null)
                        {
                            currentModTimeKey = (CentralStoreKey)currKeyToCheck.cloneKey();
                            currentModTimeKey.resetExistanceCheckedFlags();
                        }
                        
                        CentralStoreKey currXmlKeyToCheck = currKeyToCheck.getXmlKey();
                        if (currXmlKeyToCheck == null)
                        {
                            //XML is in the same place the property file is located
                            currXmlKeyToCheck = currKeyToCheck;
                            // With no separate XML key, one clone holds both the properties and
                            // the XML times.
                            currentXmlModTimeKey = currentModTimeKey;
                        }
                        else
                        {
                            //Reset/initialize fields within the xmlKey that will later be shared within the linked list
                            
                            currentXmlModTimeKey = (CentralStoreKey)currXmlKeyToCheck.cloneKey();
                            currentXmlModTimeKey.resetExistanceCheckedFlags();
                        }
                        
                        break;
                    }
                    
                    //Determine whether or not the current key needs to be checked for modification
                    long currentKeyPropertiesRefreshIntervalInMillis = currKeyToCheck.getPropertiesRefreshIntervalInMillis();
                    
                    // An interval of 0 or below turns detection off for this key alone; the other
                    // keys in the list are still checked.
                    if (currentKeyPropertiesRefreshIntervalInMillis <= 0)
                    {
                        //Modification detection is turned off for this key
                        continue;
                    }

                    long timeToCheckForModification = currKeyToCheck.getLastCheckedTime() + currentKeyPropertiesRefreshIntervalInMillis;

                 	if (currentTimePlus <= timeToCheckForModification) {
                		// A key not yet due can only shorten the next timer delay, never lengthen
                		// it past the timer period.
                		long howSoonToCheck = timeToCheckForModification-currentTime;
                		milliSecondsToNextCheck = (howSoonToCheck < milliSecondsToNextCheck) ?  howSoonToCheck : milliSecondsToNextCheck;
                		continue;
                    }

                    //Reset/initialize fields within the keylist that will later be shared within the linked list
                    if (currentModTimeKey == null)
                    {
                        currentModTimeKey = (CentralStoreKey)currKeyToCheck.cloneKey();
                        currentModTimeKey.resetExistanceCheckedFlags();
                    }

                    CentralStoreKey currXmlKeyToCheck = currKeyToCheck.getXmlKey();
                    if (currXmlKeyToCheck == null)
                    {
                        //XML is in the same place the property file is located
                        currXmlKeyToCheck = currKeyToCheck;
                        currentXmlModTimeKey = currentModTimeKey;
                    }
                    else
                    {
                        //Reset/initialize fields within the xmlKey that will later be shared within the linked list
                        
                        currentXmlModTimeKey = (CentralStoreKey)currXmlKeyToCheck.cloneKey();
                        currentXmlModTimeKey.resetExistanceCheckedFlags();
                    }

                    //Check when last modified date of the current key differs from the new last modification date
                    long currKeyToCheckPropertiesLastModifiedTime = currKeyToCheck.getPropertiesLastModifiedTime();
                    long currKeyToCheckXmlLastModifiedTime = currXmlKeyToCheck.getInputXmlLastModifiedTime();
                    // Every live key is compared against the times held by the first clone; any
                    // difference reloads the whole list.
                    if ((currKeyToCheckPropertiesLastModifiedTime != currentModTimeKey.getPropertiesLastModifiedTime()) ||
                        (currKeyToCheckXmlLastModifiedTime != currentXmlModTimeKey.getInputXmlLastModifiedTime()))
                    { 
                    	linkedListToBeReloaded = true;
                    	break;
                    }
                    else  // update the timestamp if no modification detected
                    {
                        // The checked time moves forward only when nothing changed, so a modified
                        // key stays due until it is reloaded.
                        currKeyToCheck.setLastCheckedTime(currentTime);
                    }
                }
            }

            //If any of the keys have been modified, reinitialize all of them.  Clear out the linked list right now so that
            //incoming requests will not hit on it
            if (linkedListToBeReloaded)
            {
               // The list is copied and then cleared before the reload is handed off, so new
               // lookups no longer find the old keys while the reload runs.
               ArrayList<WeakReference<CentralStoreKey>> listOfWeakKeysToProcess = new ArrayList<WeakReference<CentralStoreKey>>(currLinkedListOfWeakKeys);
               currLinkedListOfWeakKeys.clear();                 
               try
               {
            	   // The reload runs on the pool thread; the shared clones are passed along and
            	   // are not reused here, because the properties clone is cleared at the end of
            	   // each entry.
            	   loadOfNewPropertiesAndXmlThreadPool.execute(new ReloadKeyProcessor(listOfWeakKeysToProcess, currentModTimeKey, currentXmlModTimeKey));
               }
               catch (RejectedExecutionException ree)
               {
                   //The reload is dropped if the thread pool does not accept it
               }
            }
            else if (currLinkedListOfWeakKeys.isEmpty())
            {
                //Remove the current iterator key if all references have been removed after a garbage collection has occurred.
                //Note: The keySet contains a list of the base keys to check, and is not to be confused with all the keys tied in the LinkedList
                iterOfSetOfKeysToCheck.remove();
            }
            else if (keyToCheck.getCompareToRV_2_2_7() >= 0 && asyncInterval > 0)
            {	// need to do early wake up for the activation check interval
       
                long pollInterval = asyncInterval*60000L;
          		// A next-check delay of 0 or below is replaced by the poll interval; otherwise the
          		// smaller of the two is kept.
          		if (milliSecondsToNextCheck > 0)
        		{ 
                   if (pollInterval < milliSecondsToNextCheck)
                   {
          				milliSecondsToNextCheck = pollInterval;
                   }
          		}
        		else
        		{
                   milliSecondsToNextCheck = pollInterval;
        		}
            }
           
            // Each map entry builds its own comparison clone, so times are never compared across
            // different property sets.
            currentModTimeKey = null;
        }

    	/**
    	 * Remember the time of the last repository activation check
    	 */
    	if(asyncRefreshPollingTimerIsFired) {
        	// Stored only after all entries are processed, so every key in this run sees the same
        	// poll window.
        	lastRepositoryActivationTimerValueInMillis_ = currentTime;
        }

        return milliSecondsToNextCheck;
    }

    /**
     * Reloads the properties from the central store, merges them into the DataProperties and re-queues the key for modification detection.
     */
    protected static void processReloadDataProperties(CentralStoreKey currRedirectKey)
    {
        if (logger__.isLoggable(Level.FINER))
        {
            DataLogger.logAtLevelFiner(logger__, currRedirectKey, "processReloadDataProperties", "");
        }
        
        Properties propertiesFromCentralStore = new Properties();
        
        try
        {
            try
            {
            	CentralStore.fetchFromCentralStore(CentralStore.CentralStoreFlags.FETCH_PROPERTIES, currRedirectKey, propertiesFromCentralStore);        
            }
            finally
            {
            	// Failures while closing are ignored so they cannot hide the result of the fetch.
            	try{currRedirectKey.closeCon();} catch (Exception nulle){}
            }
        } 
        catch (SQLException sqle)
        {
            ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_CS_LOAD_PROPS"), sqle, 10897);
            // The properties in use are kept, and the key is checked again at the current interval.
            addToModificationDetectionQueue(currRedirectKey, Long.parseLong(DataProperties.getProperty("pdq.propertiesRefreshInterval")));
            return;
        } 
        
       // Read before the merge so a merged value of 0 can be put back to the previous interval.
       long originalModificationInterval = Long.parseLong(DataProperties.getProperty("pdq.propertiesRefreshInterval"));
  
	   DataProperties.resetPropertiesBeforeMergingWithCentralStoreProperties();     
       DataProperties.mergeProperties(propertiesFromCentralStore);
       
        long newModificationInterval = Long.parseLong(DataProperties.getProperty("pdq.propertiesRefreshInterval"));

        // A merged value of 0 would stop modification detection for this key, so the earlier
        // interval is restored.
        if (newModificationInterval == 0) { // Don't let the merged properties turn off modification detection
        	DataProperties.setProperty("pdq.propertiesRefreshInterval",String.valueOf(originalModificationInterval));

        	newModificationInterval = originalModificationInterval;
        }

        //NOTE: This will reinitialize the timer delay if the current modification detect value is higher than the one in here.
        addToModificationDetectionQueue(currRedirectKey, newModificationInterval);
    }
    
    /**
     * Method that is processed when a Modification Check detected that the properties or XML of a CentralStoreKey need to be reloaded.
     * A temporary connection execution handler is built from a clone of the currRedirectKey to process the reloaded properties and XML;
     * the results are then applied and the currRedirectKey is marked as modified.
     * 
     * @param currRedirectKey In  - Key that points to a instance of the properties that has been modified.
     * @param currXmlForRedirectKey In - Key that points to a instance of the XML that has been modified.
     */
    protected static void processReloadOfPropertiesXml(CentralStoreKey currRedirectKey, CentralStoreKey currXmlForRedirectKey)
    {
        String header = null;
        
    	CentralStoreKey newRedirectKey = (CentralStoreKey)currRedirectKey.cloneKey();
     	// The clone drops the XML key so the XML is read again from the new properties.
     	newRedirectKey.setXmlKey(null);
    	CentralStoreKey newXmlKey = null;

        if (logger__.isLoggable(Level.FINER))
        {
            DataLogger.logAtLevelFiner(logger__, currRedirectKey, "processReloadOfPropertiesXml", "new redirectKey: "+DataLogger.getShortName(newRedirectKey));
        }

        // Construct a new connection execution handler from the updated properties, re-parse the xml file, then hand off
        // the newly parsed in memory structures to the CentralStoreKey
        ClassLoader threadsOrigContextClassLoader = XmlFileHelper.getContextClassloader();
        try
        {
	        //Set the thread context loader to the original connection execution handler's classloader
	        CentralStoreKey.CachedConnectionInfo connInfo = (CentralStoreKey.CachedConnectionInfo)currRedirectKey.getCachedConnectionInfo();
	        String dataSourceName = connInfo.dsName_;
	        ClassLoader currRedirectKeyAppClassLoader = currRedirectKey.getAppClassLoader();
	        // The application class loader is set as context loader while reloading; the finally
	        // block restores the original loader on every exit path.
	        XmlFileHelper.setContextClassloader(currRedirectKeyAppClassLoader);
	            
	        //Get the resolved states that are tied to this particular application class loader and data source
	        ConnectionExecutionHandler.CachedResolvedStates connExecutionHandlerResolvedStates = ConnectionExecutionHandler.appClsLoaderToResolvedStatesMap_.getValueForClsLoaderAndDS(currRedirectKeyAppClassLoader, dataSourceName);
	        
	        CentralStoreKey oldInputCaptureKey = connExecutionHandlerResolvedStates.getInputCaptureKey();
	        HashMap oldInputCaptureKeyStmtInfoMap = null;
	        if (oldInputCaptureKey != null)
	        {
	            // Saved before the new states are built, so the statement descriptors can move to
	            // the new input capture key later.
	            oldInputCaptureKeyStmtInfoMap = (HashMap) StaticProfileCaptureHelper.getRuntimeStmtDescMap_().get(oldInputCaptureKey);
	        }
	        
	        Class<? extends ConnectionExecutionHandler>  
	                connExecHandlerClass = connInfo.connExecHandlerClass_;
	        ConnectionExecutionHandler tempConnExecutionHandler = null;
	        try
	        {
	            tempConnExecutionHandler = (ConnectionExecutionHandler)AccessController.doPrivileged(newConnectionExecutionHandler(connExecHandlerClass));
	        }
	        catch(PrivilegedActionException pae)
	        {
	            ExceptionFactory.createDataSQLExceptionForOptimizer(null, Messages.getText("ERR_CS_RELOAD_ERR"), null, pae, 10950);
	        	// Each failure before line 747 is only reported and ends the reload, leaving
	        	// DataProperties and resolved states unchanged.
	        	return;
	        }
	        
	        // The following calls will not cause updates of DataProperties or current ResolvedStates
	        boolean allowUpdateofPropertiesAndResolvedStatesMaps = false;
	        
	        // Until this flag is switched on, the temporary handler works on its own copies and
	        // does not touch the shared static maps.
	        tempConnExecutionHandler.setAllowUpdateofPropertiesAndResolvedStatesMaps(allowUpdateofPropertiesAndResolvedStatesMaps);
	        
	        try 
	        {
	            tempConnExecutionHandler.initializeDefaultConstructor(connInfo);
	        }
	        catch(SQLException sqle)
	        {   
	            ExceptionFactory.createDataSQLExceptionForOptimizer(null, Messages.getText("ERR_CS_RELOAD_ERR"), null, sqle, 10951);
	            return;
	         }
	        
	        //apply the original resolved states before commencing the property processing.
	        ConnectionExecutionHandler.CachedResolvedStates resovedStatesBeforeRedirect = currRedirectKey.getResovedStatesBeforeRedirect();
	        if (resovedStatesBeforeRedirect != null)
	        {
	            tempConnExecutionHandler.applyResolvedStates(resovedStatesBeforeRedirect, currRedirectKeyAppClassLoader);
	        }

	        //Get the properties set and return in this newAppSpecificProperties object
	        Properties newAppSpecificProperties = new Properties();
	        try
	        {
	            tempConnExecutionHandler.processRedirectedPropertiesX(currRedirectKeyAppClassLoader, newAppSpecificProperties, dataSourceName, newRedirectKey);
	        }
	        catch (SQLException sqle)
	        {
	        	ExceptionFactory.createDataSQLExceptionForOptimizer(null, Messages.getText("ERR_CS_RELOAD_ERR"), null, sqle, 10952);
	        	return;
	        }
	        
	        //Check inter-dependencies on the property interactions
	        try
	        {
	            tempConnExecutionHandler.validatePropertyValueCombinations(newRedirectKey);
	        }
	        catch (SQLException sqle)
	        {
	        	ExceptionFactory.createDataSQLExceptionForOptimizer(null, Messages.getText("ERR_CS_RELOAD_ERR"), null, sqle, 10953);
	        	return;
	        }
	        
	        //Postproperty processing handling, which returns the newly generated resolved states.
	        ConnectionExecutionHandler.CachedResolvedStates tempCurrentStates = tempConnExecutionHandler.postProcessingNewAppSpecificProperties(currRedirectKeyAppClassLoader, dataSourceName);

	        StaticProfileCaptureHelper captureHelperInstance = null;
	        try
	        {
	            if (logger__.isLoggable(Level.FINER))
	            {
	                DataLogger.logAtLevelFiner(logger__, newRedirectKey, "processReloadOfPropertiesXml", "Processed newRedirectKey, propertiesLastModTome: "+newRedirectKey.getPropertiesLastModifiedTime()+", XML Stream: "+DataLogger.getShortName(newRedirectKey.getTempInputStreamHold())+", newCurrentStates: "+tempCurrentStates.toString());
	            }
	                	
	            captureHelperInstance = tempConnExecutionHandler.createCaptureHelper();
	        }
	        catch (SQLException sqle)
	        {
	        	ExceptionFactory.createDataSQLExceptionForOptimizer(null, Messages.getText("ERR_CS_RELOAD_ERR"), null, sqle, 10954);
	        	return;
	        }
	        
	        try
	        {
	            captureHelperInstance.resetCaptureHelperStates(tempConnExecutionHandler);
	        }
	        catch (SQLException sqle)
	        {
	        	ExceptionFactory.createDataSQLExceptionForOptimizer(null, Messages.getText("ERR_CS_RELOAD_ERR"), null, sqle, 10955);
	        	return;
	        }  
	           
	        //For static execution modes (7 and 20), re-initialize the runtime map
	        if ((captureHelperInstance != null) &&
	        	(tempConnExecutionHandler.getCurrentStates().getExecutionMode() == 7 ||
	            tempConnExecutionHandler.getCurrentStates().getExecutionMode() == 20))
	        {
                try
                {	
                  	if (tempConnExecutionHandler.isOkToInitRuntimeMap()){
                  		if (logger__.isLoggable(Level.FINER)) { 
                  					DataLogger.logAtLevelFiner(logger__, newRedirectKey, "processReloadOfPropertiesXml", "calling captureHelperInstance.initRuntimeMapForStaticExecution (tempConnExecutionHandler)");
                  		} 
                  		captureHelperInstance.initRuntimeMapForStaticExecution(tempConnExecutionHandler);
                  	}
                }
                catch (SQLException sqle)
                {
                	ExceptionFactory.createDataSQLExceptionForOptimizer(null, Messages.getText("ERR_CS_RELOAD_ERR"), null, sqle, 10956);
                	return;
                }
            }
	        
	        tempConnExecutionHandler.logAccessResolution(currRedirectKeyAppClassLoader, dataSourceName);

	        newRedirectKey.setResovedStatesBeforeRedirect(resovedStatesBeforeRedirect);

	        // Up to this point any error is only logged and the static maps are not updated; from here on they are.
        	allowUpdateofPropertiesAndResolvedStatesMaps = true;
	        // From here on the temporary handler updates the shared properties and resolved-states
	        // maps.
	        tempConnExecutionHandler.setAllowUpdateofPropertiesAndResolvedStatesMaps(allowUpdateofPropertiesAndResolvedStatesMaps);
	        
        	if (logger__.isLoggable(Level.CONFIG))
	        {
	        	header = "["+"Thread:" + Thread.currentThread().getName()+"]"+"[PdqTimerServices][applyApplicationSpecificProperties" + "->" + "replaceAppSpecificProperties] ";       	
	        	logger__.logp(Level.CONFIG,null, null, header+(allowUpdateofPropertiesAndResolvedStatesMaps?"":"NOT ")+"allowed to update Properties and ResolvedStates Maps.");
	        }        
	        DataProperties.replaceAppSpecificProperties(allowUpdateofPropertiesAndResolvedStatesMaps, currRedirectKeyAppClassLoader, newAppSpecificProperties, dataSourceName);
	        	        
	        ConnectionExecutionHandler.CachedResolvedStates newCachedResolvedStates = tempConnExecutionHandler.createResolvedStates(dataSourceName); 

	        CentralStoreKey newOutCaptureKey = newCachedResolvedStates.getOutputCaptureKey();
	        CentralStoreKey newInCaptureKey = newCachedResolvedStates.getInputCaptureKey();

	        Map<CentralStoreKey, StaticProfileCaptureHelper> map = tempConnExecutionHandler.getStaticProfileStmtCaptureMap();

	        //Synchronize by this Map because this is the Map that gets accessed and updated by multiple threads during profile inserts 
	        synchronized(map)
	        {
	        	// The capture helper map is also updated by threads doing profile inserts, so it
	        	// is changed under its own lock.
	        	tempConnExecutionHandler.updateCaptureHelperInstanceMap(captureHelperInstance, newOutCaptureKey);
	        }

	        newCachedResolvedStates.setProfilerHelperInstance(captureHelperInstance);  // apply it to the resolved states object

	        // Apply the new resolved states prior to post process logic for resolved states
	        tempConnExecutionHandler.applyResolvedStates(newCachedResolvedStates, currRedirectKeyAppClassLoader);
	        // Called again after the new states are applied, now with updates allowed.
	        tempConnExecutionHandler.postProcessingNewAppSpecificProperties(currRedirectKeyAppClassLoader, dataSourceName);

	        // Keep the statement descriptors of the old input capture key if the new one is equal to it
	        if ((newInCaptureKey != null) && (oldInputCaptureKey != null) && 
	            (newInCaptureKey.equals(oldInputCaptureKey)) &&
	            (newInCaptureKey.hashCode() == oldInputCaptureKey.hashCode()) &&
	            (oldInputCaptureKeyStmtInfoMap != null)) 

	        {
	        	Map<CentralStoreKey, HashMap> stmtDescMap = StaticProfileCaptureHelper.getRuntimeStmtDescMap_();
	        	synchronized(stmtDescMap) 
	        	{
	        	    // Remove and put happen under the map lock so readers never see the entry
	        	    // missing in between.
	        	    stmtDescMap.remove(oldInputCaptureKey);
	        	    stmtDescMap.put(newInCaptureKey, oldInputCaptureKeyStmtInfoMap);
	        	}
	        }
	        
	        // Marked only after the whole reload has succeeded; the early returns leave the key
	        // unmarked.
	        currRedirectKey.setModified(true);
        } // end try
        finally
        {
            //Set the thread's context class loader back to the original setting that was inplace prior to performing any of this processing
            XmlFileHelper.setContextClassloader(threadsOrigContextClassLoader);

        	// Closes the clone's connection on every path, including the early returns.
        	newRedirectKey.closeCon();
        }
    }
    /**
     * The action creates the handler through the no-argument constructor when it runs; building
     * the action itself does not throw in normal use.
     */
    public static final PrivilegedExceptionAction<ConnectionExecutionHandler> newConnectionExecutionHandler(final Class<? extends ConnectionExecutionHandler> currConnExecHandlerClass) {
        try 
        {
            return new PrivilegedExceptionAction<ConnectionExecutionHandler>() 
            {
                public ConnectionExecutionHandler run() throws IllegalAccessException, InstantiationException 
                { 
                	return (ConnectionExecutionHandler)currConnExecHandlerClass.newInstance(); 
                } 
            };
        } catch (Throwable e) 
        {
            throw rethrowUnchecked (e);
        }
    }  
    
    @SuppressWarnings("unchecked") // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T)thrown;
    }    
}
