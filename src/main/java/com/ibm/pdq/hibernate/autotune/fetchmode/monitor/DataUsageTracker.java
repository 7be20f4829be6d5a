/*
 * Records, for one SessionFactory, which entity methods were called on which entity instances in
 * each session. It periodically hands this data to the output generator and the analyzer.
 * saveInterceptedMethods fills a nested in-progress map keyed by session hash code.
 * sessionDUComplete moves a session into the done map; once more than DISKFLUSHSESSIONS sessions
 * are done, it writes intermediate output, clears that state and analyzes the bytes. saveFinal
 * merges everything still in progress and produces the final output.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.monitor;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.async.AsyncQueueMgr;
import com.ibm.pdq.hibernate.autotune.fetchmode.analyzer.AnalyzerInit;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.async.MonitorSFCloseTask;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.async.SessionLruInfo;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.InterceptedMethod;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.MonitorOutputGenerator;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.MonitoredData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.SessionFactory;
import org.hibernate.impl.SessionFactoryImpl;

public class DataUsageTracker 
{
	
	 /**
	  * Closed sessions in order of arrival, sized at three times the flush threshold.
	  */
	 private List<SessionLruInfo> lruClosedSessions= new ArrayList<SessionLruInfo>(DataUsageMgr.DISKFLUSHSESSIONS*3);
	 /**
	  * Session hash code, then class name, then method name, leading to the set of entity hash
	  * codes.
	  */
	 private Map<Integer, Map<String,Map<String,Set<Integer>>>> IMsInProgress= new HashMap<Integer, Map<String,Map<String,Set<Integer>>>> ();
	 //above map of map implements following map
	 //Map<SessionId,Map<ObjClass, Map<MethodName, Set<Id of entity accessed>>>> 
	 
	 private Map<Integer, Map<String,Map<String,Set<Integer>>>> IMsDone= new HashMap<Integer, Map<String,Map<String,Set<Integer>>>>();
	 /**
	  * Query statistics of closed sessions; cleared with every intermediate flush.
	  */
	 private List<SessionQueryStats> pastSessionQueries=new ArrayList<SessionQueryStats>(DataUsageMgr.DISKFLUSHSESSIONS*3);
	 
	 private MonitorOutputGenerator mog=null;
	 private AutoTuneSettings ats=null;
	 
	 public DataUsageTracker(AutoTuneSettings ats)
	 {
		 this.ats=ats;
		 // A value of 1 selects repository output; any other value writes to the monitor output
		 // file.
		 if(ats.getUse_repository()==1)
			 mog = new MonitorOutputGenerator(ats.getFinalRepository_props(),ats.getOutputXmlRepository(),ats.getProp_group_id());
		 else
			 mog = new MonitorOutputGenerator(ats.getMonitorOutputFile());
	 }
	 
	 public void addClosedSession(int closedSessionId,SessionQueryStats stats)
	 {
		lruClosedSessions.add(new SessionLruInfo(closedSessionId));
		// A session without stats is still recorded as closed.
		if(stats==null)
			return;
		pastSessionQueries.add(stats);
	 }

	public Iterator<SessionLruInfo> getAllClosedSessions()
	{
		return lruClosedSessions.iterator();
	}
	
	/**
	 * Creates whichever map levels are missing and always returns true. E.g. session 7, class
	 * Order, method getItems, entity 42 gives {7:{Order:{getItems:{42}}}}; a repeat call changes
	 * nothing because the innermost level is a set.
	 */
	public boolean saveInterceptedMethods(InterceptedMethod method)
	{
		int session = method.getSessionId();
		Map<String,Map<String,Set<Integer>>> objInterceptedMethods = IMsInProgress.get(session);
		if(objInterceptedMethods == null)
		{
			//This is the first intercepted method in the session.
			//Initialise all the maps and the sets
			Set<Integer> pKeySet = new HashSet<Integer>();
			pKeySet.add(method.getEntityId());
			
			Map<String, Set<Integer>> methInterceptedMethod = new HashMap<String, Set<Integer>>();
			methInterceptedMethod.put(method.getMethodName(), pKeySet);
			
			Map<String,Map<String,Set<Integer>>> currentObjInterceptedMethods = new HashMap<String,Map<String,Set<Integer>>>();
			currentObjInterceptedMethods.put(method.getClassName(), methInterceptedMethod);
			
			IMsInProgress.put(session, currentObjInterceptedMethods );
			return true;
		}
		
		Map<String, Set<Integer>> methInterceptedMethod = objInterceptedMethods.get(method.getClassName());
		if(methInterceptedMethod == null)
		{
			//This class has not been intercepted before. Initialise the map for methods invoked and the set
			Set<Integer> pKeySet = new HashSet<Integer>();
			pKeySet.add(method.getEntityId());
			
			Map<String, Set<Integer>> currentMethInterceptedMethod = new HashMap<String, Set<Integer>>();
			currentMethInterceptedMethod.put(method.getMethodName(), pKeySet);
			
			objInterceptedMethods.put(method.getClassName(), currentMethInterceptedMethod);
			return true;
		}
		
		Set<Integer> pKeySet = methInterceptedMethod.get(method.getMethodName());
		if(pKeySet == null)
		{
			//This is the first call to method method.getMethodName() for class method.getClassName()
			Set<Integer> currentPkeySet = new HashSet<Integer>();
			currentPkeySet.add(method.getEntityId());
			
			methInterceptedMethod.put(method.getMethodName(), currentPkeySet);
			return true;
		}
		
		pKeySet.add(method.getEntityId());
		return true;
	}

	public void sessionDUComplete(SessionLruInfo info,SessionFactory sf)
	{
		Map<String,Map<String,Set<Integer>>> sessDU = null;
		
		// A session with no intercepted calls is stored with a null value, yet still counts toward
		// the flush threshold.
		sessDU = IMsInProgress.remove(info.getSessionId());
		IMsDone.put(info.getSessionId(),sessDU);
		// With DISKFLUSHSESSIONS at 100, the flush runs when the 101st session is done.
		if(IMsDone.keySet().size()>DataUsageMgr.DISKFLUSHSESSIONS)
		{
			doIntermediateFlush(sf);
		}
	}
	
	public byte[] saveFinal()
	{
		// Sessions still in progress are treated as done for the final output.
		IMsDone.putAll(IMsInProgress);
		IMsInProgress.clear();
		return mog.saveFinal(new MonitoredData(IMsDone,pastSessionQueries));
		
	}
	
	private void doIntermediateFlush(SessionFactory sf)
	{
		// Output is generated before the maps are cleared, and the analyzer receives the returned
		// bytes rather than the maps.
		byte[] m =mog.saveIntermediate(new MonitoredData(IMsDone,pastSessionQueries));
		IMsDone.clear();
		pastSessionQueries.clear();
		new AnalyzerInit(ats).analyze(m,sf);
	}
	
	public static void turnOffMonitoring(SessionFactory sf)
	{
		// Requires a SessionFactoryImpl whose batcher factory is a MonitorBatchFactory; otherwise
		// the casts fail.
		AutoTuneSettings ats=((MonitorBatchFactory)(((SessionFactoryImpl)sf).getBatcherFactory())).getAutoTuneSettings();
		if(ats == null)
			return;
		
		MonitorSFCloseTask tsk = new MonitorSFCloseTask(sf);
		// The close work is queued to run asynchronously, and the task is told to start the tuner
		// after it finishes.
		tsk.startTunerAferFinish();
		AsyncQueueMgr.getAsyncQueueMgr().addTask(tsk);		
	}

}
