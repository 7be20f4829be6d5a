/*
 * Records how often an entity was fetched under a parent within one session, with a per-record
 * list of fetch frequencies. A static list gathers records from all callers, and equals lets a
 * caller find the existing record for the same session, entity and parent.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.tuner.init;

import java.util.ArrayList;

public class DataFetched {

	private String entityName;
	private String parentName;
	private int sessionId;
	private int fetchedCount;
	/**
	 * Starts at 1, while fetchedCount starts at 0.
	 */
	private int uniqueFetched = 1;
	/**
	 * Static, so every caller in the class loader shares this one list.
	 */
	public static  ArrayList<DataFetched> fetchedData = new ArrayList<DataFetched>();
	private ArrayList<Integer> fetchFreq = new ArrayList<Integer>();
		
	public ArrayList<Integer> getFetchFreq() {
		return fetchFreq;
	}

	public void setFetchFreq(ArrayList<Integer> fetchFreq) {
		this.fetchFreq = fetchFreq;
	}
	
	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public int getFetchedCount() {
		return fetchedCount;
	}

	public void setFetchedCount(int fetchedCount) {
		this.fetchedCount = fetchedCount;
	}

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}
	
	public int getUniqueFetched() {
		return uniqueFetched;
	}

	public void setUniqueFetched(int uniqueFetched) {
		this.uniqueFetched = uniqueFetched;
	}
	
	/**
	 * Session 3 with entity "Order" under "Customer" equals session 3 with "ORDER" under
	 * "customer"; the counts and fetchFreq are ignored, so contains or indexOf on fetchedData
	 * finds a record by that key alone.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof DataFetched){
			DataFetched datafetched = (DataFetched)o;
			if(datafetched.getSessionId() == sessionId && 
					datafetched.getEntityName().equalsIgnoreCase(entityName) &&
					datafetched.getParentName().equalsIgnoreCase(parentName)){
				return true;
			}
			else{
				return false;
			}
		}
		else{
			return false;
		}
	}
	
}
