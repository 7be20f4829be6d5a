/*
 * Pairs a session id with a count of monitoring passes in which that session was inactive;
 * resetLRU sets the count back to zero.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.async;

public class SessionLruInfo {
	
	Integer sessionId = -1;
	Integer LRUpass = 0;
	
	public SessionLruInfo(Integer sessionId){
		this.sessionId = sessionId;
	}

	public Integer getSessionId(){
		return this.sessionId;
	}
	
	public void resetLRU(){
		this.LRUpass = 0;
	}
	
	public void IncrementLRU(){
		this.LRUpass++;
	}
	
	public boolean IsReadyForAnalyze(){
		return false;
	}

}
