/*
 * Holds a snapshot of transport pool statistics behind the com.ibm.pdq.cmx.TransportPoolStatistics
 * interface, as plain fields filled through setters and read back through getters, with no checks
 * or derived values. The counts are independent ints. Each of the three blocked-time values is a
 * long paired with a TimePrecision, and one setter writes both halves of a pair together, so the
 * number is read against the unit it was recorded in. Nothing is computed here; callers supply
 * every value.
 */
package com.ibm.pdq.cmx.impl;

/** 
 *   An object to hold the transport pool statistics information
*/

class TransportPoolStatistics implements com.ibm.pdq.cmx.TransportPoolStatistics{
	
	/**
	 * Holds the array reference passed to setMemberAllocations, so it is null until that setter
	 * runs.
	 */
	private com.ibm.pdq.cmx.TransportPoolStatistics.MemberAllocation[] memberAllocations_;
	private int agedOutObjectCount_;
	private int createdObjectCount_;
	private int heavyWeightReusedObjectCount_;
	private int lightWeightReusedObjectCount_;
	/**
	 * This field gives the unit of the long that follows it; only setLongestBlockedRequestTime
	 * assigns either of them.
	 */
	private com.ibm.pdq.cmx.TransportPoolStatistics.TimePrecision longestBlockedRequestTime_Precision_;
	private long longestBlockedRequestTime_;
	private int numberOfConnectionReleasesRefused_;
	private int numberOfRequestsBlocked_;
	private int numberOfRequestsBlockedDataSourceMax_;
	private int numberOfRequestsBlockedPoolMax_;
	private int removedObjectCount_;
	private com.ibm.pdq.cmx.TransportPoolStatistics.TimePrecision shortestBlockedRequestTime_Precision_;
	private long shortestBlockedRequestTime_;
	private int successfulRequestsFromPool_;
	private int totalPoolObjects_;
	private int totalRequestsToPool_;
	private com.ibm.pdq.cmx.TransportPoolStatistics.TimePrecision totalTimeBlocked_Precision_;
	private long totalTimeBlocked_;
	private int hwmForConcurrentlyAllocatedTransports_;
	
	/**
	 * All counts start at zero and the array and precision fields start at null, so a getter
	 * called before its setter returns those defaults.
	 */
	public TransportPoolStatistics(){
		
	}
	
	public com.ibm.pdq.cmx.TransportPoolStatistics.MemberAllocation[] getMemberAllocations(){
		return memberAllocations_;
	}
	
	/**
	 * Assigns the caller's array itself, so later changes the caller makes to its elements show up
	 * through getMemberAllocations.
	 */
	public void setMemberAllocations(com.ibm.pdq.cmx.TransportPoolStatistics.MemberAllocation [] memberAllocations){
		this.memberAllocations_ = memberAllocations;
	}
	
	public int getAgedOutObjectCount(){
		return agedOutObjectCount_;
	}
	
	public void setAgedOutObjectCount(int agedOutObjectCount){
		this.agedOutObjectCount_ = agedOutObjectCount;
	}
	
	public int getCreatedObjectCount(){
		return createdObjectCount_;
	}
	
	public void setCreatedObjectCount(int createdObjectCount){
		this.createdObjectCount_ = createdObjectCount;
	}
	
	public int getHeavyWeightReusedObjectCount(){
		return heavyWeightReusedObjectCount_;
	}
	
	public void setHeavyWeightReusedObjectCount(int heavyWeightObjectCount){
		this.heavyWeightReusedObjectCount_ = heavyWeightObjectCount;
	}
	
	public int getLightWeightReusedObjectCount(){
		return lightWeightReusedObjectCount_;
	}
	
	public void setLightWeightReusedObjectCount(int lightWeightObjectCount){
		this.lightWeightReusedObjectCount_ = lightWeightObjectCount;
	}

	/**
	 * Read this together with getLongestBlockedRequestTime, because a stored time of 250 stands
	 * for different durations under different precisions.
	 */
	public com.ibm.pdq.cmx.TransportPoolStatistics.TimePrecision getLongestBlockedRequestTime_Precision(){
		return longestBlockedRequestTime_Precision_;
	}
	
	public long getLongestBlockedRequestTime(){
		return longestBlockedRequestTime_;
	}
	
	/**
	 * Sets the value and its unit in one call, so this setter never leaves a new time paired with
	 * an old precision.
	 */
	public void setLongestBlockedRequestTime(com.ibm.pdq.cmx.TransportPoolStatistics.TimePrecision precision, long longestBlockedRequestTime){
		this.longestBlockedRequestTime_Precision_ = precision;
		this.longestBlockedRequestTime_ = longestBlockedRequestTime;
	}
	
	public int getNumberOfConnectionReleasesRefused(){
		return numberOfConnectionReleasesRefused_;
	}
	
	public void setNumberOfConnectionReleasesRefused(int numberOfConnectionReleasesRefused){
		this.numberOfConnectionReleasesRefused_ = numberOfConnectionReleasesRefused;
	}
	
	public int getNumberOfRequestsBlocked(){
		return numberOfRequestsBlocked_;
	}
	
	public void setNumberOfRequestsBlocked(int numberOfRequestsBlocked){
		this.numberOfRequestsBlocked_ = numberOfRequestsBlocked;
	}
	
	public int getNumberOfRequestsBlockedDataSourceMax(){
		return numberOfRequestsBlockedDataSourceMax_;
	}
	
	public void setNumberOfRequestsBlockedDataSourceMax(int numberOfRequestsBlockedDataSourceMax){
		this.numberOfRequestsBlockedDataSourceMax_ = numberOfRequestsBlockedDataSourceMax;
	}
	
	public int getNumberOfRequestsBlockedPoolMax(){
		return numberOfRequestsBlockedPoolMax_;
	}
	
	public void setNumberOfRequestsBlockedPoolMax(int numberOfRequestsBlockedPoolMax){
		this.numberOfRequestsBlockedPoolMax_ = numberOfRequestsBlockedPoolMax;
	}
	
	public int getRemovedObjectCount(){
		return removedObjectCount_;
	}
	
	public void setRemovedObjectCount(int removedObjectCount){
		this.removedObjectCount_ = removedObjectCount;
	}
	
	public com.ibm.pdq.cmx.TransportPoolStatistics.TimePrecision getShortestBlockedRequestTime_Precision(){
		return shortestBlockedRequestTime_Precision_;
	}
	
	public long getShortestBlockedRequestTime(){
		return shortestBlockedRequestTime_;
	}
	
	/**
	 * Uses the same pairing as setLongestBlockedRequestTime. The shortest and longest times can
	 * carry different precisions, since each has its own precision field.
	 */
	public void setShortestBlockedRequestTime(com.ibm.pdq.cmx.TransportPoolStatistics.TimePrecision precision, long shortestBlockedRequestTime){
		this.shortestBlockedRequestTime_Precision_ = precision;
		this.shortestBlockedRequestTime_ = shortestBlockedRequestTime;
	}

	public int getSuccessfulRequestsFromPool(){
		return successfulRequestsFromPool_;
	}
	
	public void setSuccessfulRequestsFromPool(int successfulRequestsFromPool){
		this.successfulRequestsFromPool_ = successfulRequestsFromPool;
	}
	
	public int getTotalPoolObjects(){
		return totalPoolObjects_;
	}
	
	public void setTotalPoolObjects(int totalPoolObjects){
		this.totalPoolObjects_ = totalPoolObjects;
	}
	
	public int getTotalRequestsToPool(){
		return totalRequestsToPool_;
	}
	
	public void setTotalRequestsToPool(int totalRequestsToPool){
		this.totalRequestsToPool_ = totalRequestsToPool;
	}
	
	public com.ibm.pdq.cmx.TransportPoolStatistics.TimePrecision getTotalTimeBlocked_Precision(){
		return totalTimeBlocked_Precision_;
	}
	
	public long getTotalTimeBlocked(){
		return totalTimeBlocked_;
	}
	
	/**
	 * Stores the accumulated blocked time with its own unit. Nothing here converts between the
	 * three precisions, so a caller comparing the total with the longest or shortest time must
	 * reconcile the units itself.
	 */
	public void setTotalTimeBlocked(com.ibm.pdq.cmx.TransportPoolStatistics.TimePrecision precision, long totalTimeBlocked){
		this.totalTimeBlocked_Precision_ = precision;
		this.totalTimeBlocked_ = totalTimeBlocked;
	}

	/**
	 * Returns the value last given to setHwmForConcurrentlyAllocatedTransports, or zero if that
	 * setter has never been called.
	 */
	public int getHwmForConcurrentlyAllocatedTransports()
	{
		return hwmForConcurrentlyAllocatedTransports_;
	}

	public void setHwmForConcurrentlyAllocatedTransports(
			int hwmForConcurrentlyAllocatedTransports) {
		this.hwmForConcurrentlyAllocatedTransports_ = hwmForConcurrentlyAllocatedTransports;
	}
}
