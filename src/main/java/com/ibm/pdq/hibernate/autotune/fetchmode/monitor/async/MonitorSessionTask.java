package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.async;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.DataUsageMgr;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.DataUsageTracker;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.SessionQueryStats;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.InterceptedMethod;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.hibernate.SessionFactory;

/**
 * The {@link MonitorSessionTask} implements the {@link Runnable} interface
 */

public class MonitorSessionTask implements Runnable{

	private int sessionId = -1;
	private SessionFactory sf = null;
	private DataUsageTracker dut = null;
	private SessionQueryStats stats;

	public MonitorSessionTask(int sessionId, SessionFactory sf, SessionQueryStats stats){
		this.sessionId = sessionId;
		this.sf = sf;
		this.stats = stats;
	}

	public MonitorSessionTask(SessionFactory sf){
		this.sf = sf;
	}

	public SessionFactory getSF(){
		return this.sf;
	}

	@Override
	public void run() {
		this.dut = DataUsageMgr.getDataUsageTracker(this.sf);

		// Intercepted methods must be saved before closed sessions are aged, because their session
		// ids decide which sessions count as active.
		Set<java.lang.Integer> activeSessions = processDataUsed();
		processDataLoaded();
		// The age pass runs only for a task built with a session id; the factory-close constructor
		// leaves sessionId at -1 and skips it.
		if((sessionId != -1) && !activeSessions.isEmpty()){
			removeLRUSessions(activeSessions);
		}
	}

	private void processDataLoaded(){}

	private Set<Integer> processDataUsed() {
		Set<Integer> activeSessions;
		// A real session id means this session has just closed and is registered as closed before
		// its pending data is saved.
		if(sessionId != -1){
			//Commit Session
			dut.addClosedSession(sessionId, stats);
		}
		InterceptedMethod[] interceptedMethodArr = DataUsageMgr.removeAllInterceptedMethods(this.sf);
		activeSessions = new HashSet<Integer>();

		for(int i = 0; i < interceptedMethodArr.length; i++){
			// Only methods the tracker accepts mark their session as active for this pass.
			if(dut.saveInterceptedMethods(interceptedMethodArr[i])){
				activeSessions.add(interceptedMethodArr[i].getSessionId());
			}
		}
		return activeSessions;
	}

	//For each session that was not active, the count for the session is incremented. If a certain interval for a particular session is reached
	//then the data for the session is analyzed and removed
	private void removeLRUSessions(Set<java.lang.Integer> activeSessions) {
		// Each closed session still getting data has its count reset, and each idle one ages by
		// one pass; once ready, it is removed through the iterator before analysis so iteration
		// stays valid.
		Iterator<SessionLruInfo> closedSessions = dut.getAllClosedSessions();
		while(closedSessions.hasNext()){
			SessionLruInfo x = closedSessions.next();
			if(activeSessions.contains(x.getSessionId())){
				x.resetLRU();
			} else {
				x.IncrementLRU();
				if(x.IsReadyForAnalyze()){
					//Analyze the session
					closedSessions.remove();
					dut.sessionDUComplete(x, sf);
				}
			}
		}
	}

}
