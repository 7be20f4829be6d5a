/*
 * Static registry that buffers intercepted entity method calls, grouped by SessionFactory.
 * addTracker must run for a factory before any of its entities report calls, because addToLog
 * looks up that factory's Vector. inject and injectForToMany read the session and factory through
 * the entity's weak references. They drop the call if the factory is gone, the session is closed,
 * or its MonitorBatcher is not logging, and otherwise append an InterceptedMethod.
 * removeAllInterceptedMethods drains a factory's buffer in one step.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.monitor;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.fetchmode.enhancer.Entity;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.InterceptedMethod;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.engine.SessionImplementor;
import org.slf4j.Logger;

public class DataUsageMgr 
{
	/**
	 * Vectors synchronize each add on their own monitor, which removeAllInterceptedMethods also
	 * locks.
	 */
	private static Map<SessionFactory, Vector<InterceptedMethod>> rawIMs= new HashMap<SessionFactory, Vector<InterceptedMethod>>();
	private static Map<SessionFactory, DataUsageTracker> trackers= new HashMap<SessionFactory, DataUsageTracker>();
	
	/**
	 * Count of completed sessions above which DataUsageTracker flushes; it also sizes that
	 * tracker's lists.
	 */
	static int DISKFLUSHSESSIONS = 100;
	private static final Logger logger= LoggerFactoryImpl.getLogger();
	
	public static DataUsageTracker getDataUsageTracker(SessionFactory sf)
	{
		DataUsageTracker dut=trackers.get(sf);
		// Logs an error and returns null when addTracker was never called for this factory.
		if(dut==null)
			logger.error("DataUsageTracker not created for SF "+sf);
		return dut;
	}
	
	public static void addTracker(SessionFactory sf, AutoTuneSettings ats)
	{
		// Initial capacity 1000, growing by 1500 elements at a time.
		rawIMs.put(sf, new Vector<InterceptedMethod>(1000,1500));
		trackers.put(sf, new DataUsageTracker(ats));
	}
	
	public static void inject(String methodName, Object obj)
	{
		Entity entity = (Entity)obj;
		if(entity._getSessionWeakRef()==null)
			return;
		
		if(entity._getSessionWeakRef()==null)
			return;
       	
		Session session=(Session)((WeakReference)(entity._getSessionWeakRef())).get();
		SessionFactory sessionFactory=(SessionFactory)((WeakReference)entity._getSFWeakRef()).get();
		
       	if(sessionFactory == null) return;//it is possible that reference to sessionFactory went null since it is weakreference
       	
		// A session already garbage-collected is still logged; it is identified only by the hash
		// code stored on the entity.
		if(session!=null)
		{
			if(!session.isOpen())
				return;
			MonitorBatcher mb= (MonitorBatcher) ((SessionImplementor)session).getBatcher();
			if(!mb.isLogState())
				return;
		}
		
		// Session and entity are recorded by hash code, not by reference.
		int sessionHashCode=(Integer)entity._getSessionHashCode();
		int objHashCode=entity.hashCode();
		
		String className=obj.getClass().getCanonicalName();
		
         InterceptedMethod method=new InterceptedMethod(className, methodName, sessionHashCode, objHashCode, sessionFactory);
         addToLog(method);
         //also tell the QueryCollector the parent's class, for object navigation queries
         if(session!=null)
         	QueryCollectorImpl.getQueryCollectorImpl().setMainParent(session, className);
         
		
	}
	
	//To be called from injected code for to many type OORs
	public static void injectForToMany(String methodName, Object obj)
	{
		// Same checks and logging as inject, but it does not report the parent class to the
		// QueryCollector.
		Entity entity = (Entity)obj;
		if(entity._getSessionWeakRef()==null)
			return;
       	
		Session session=(Session)((WeakReference)(entity._getSessionWeakRef())).get();
		SessionFactory sessionFactory=(SessionFactory)((WeakReference)entity._getSFWeakRef()).get();
		
       	if(sessionFactory == null) return;//it is possible that reference to sessionFactory went null since it is weakreference
       	
		if(session!=null)
		{
			if(!session.isOpen())
				return;
			MonitorBatcher mb= (MonitorBatcher) ((SessionImplementor)session).getBatcher();
			if(!mb.isLogState())
				return;
		}
		
		int sessionHashCode=(Integer)entity._getSessionHashCode();
		int objHashCode=entity.hashCode();
		
		String className=obj.getClass().getCanonicalName();
		
         InterceptedMethod method=new InterceptedMethod(className, methodName, sessionHashCode, objHashCode, sessionFactory);
         addToLog(method);
         
		
	}
	
	public static InterceptedMethod[] removeAllInterceptedMethods(SessionFactory sf)
	{
		
		Vector<InterceptedMethod> sfIMs=rawIMs.get(sf);
		InterceptedMethod[] interceptedMethodArr= null;
		// Copying and clearing under the vector's lock makes the drain atomic: a concurrent add
		// ends up either in this array or in the next drain. A factory without addTracker gives a
		// null vector here and fails.
		synchronized(sfIMs) 
		{
			interceptedMethodArr = new InterceptedMethod[sfIMs.size()]; 
			interceptedMethodArr=(InterceptedMethod[])sfIMs.toArray(interceptedMethodArr);
			sfIMs.removeAllElements();
		}
		return interceptedMethodArr;
	}

	private static void addToLog(InterceptedMethod method)
	{
		// Fails if addTracker was not called for the method's factory.
		rawIMs.get(method.getSessionFactory()).add(method);
	}
}
