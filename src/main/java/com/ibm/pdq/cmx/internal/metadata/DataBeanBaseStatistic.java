package com.ibm.pdq.cmx.internal.metadata;

public class DataBeanBaseStatistic {
    public long uowSeq_;
	public String prdid_;
	public String srvnam_;
	public String crrtkn_;
	
	//The driver timings contain the following entries:
	// 0: close time elapsed
	// 1: commit time elapsed
	// 2: connect time (if connecting to the remote server did not get a connection from the pool)
	// 3: execute time elapsed
	// 4: hostexecute time (if connecting to the remote server did not get a connection from the pool)
	// 5: disconnect time elapsed
	// 6: prepare time elapsed
	// 7: rollback time elapsed
	// 8: fetch time elapsed
	// 9: total elapsed time for the timed executions. This includes driver and remote server time for remote calls.
	public long driverTimings_[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	
	public String authid_ = null;
	public long numRowsReturned_ = 0;
	public int firstNegativeSqlCode_ = 0;
	public long applicationElapsedTimeForQueriesIncludingDriverTime_ = 0;
	
	public int aggregatedNumNegativeSqlCodes_ = 0;    //The number of traces that had at least one negative sqlcode
	public int aggregatedClientInfoCacheIndex_ = 0;   //The index to the clientInfo that was aggregated (if it is the same for all traces, which generally it will be
	public int aggregatedEUOWClientInfoCacheIndex_ = -1;   //The index to the eUOW info that was aggregated (if it is the same for all traces, which generally it will be
	public int aggregatedEUOWSettingsCacheIndex_ = 0;   //The index to the session info that was aggregated (if it is the same for all traces, which generally it will be
	public int aggregatedNumExecutions_ = 1;     //The number of executions that where aggregated
	
    
	protected long startTime_;        //The elapsed time start timestamp used for some statistics including queries

	
	
	/**
	 * The counters are reset so this statistic counts as one execution, and as one negative-code
	 * trace if it already holds an error.
	 */
	public void prepareForAggregation() {
		aggregatedClientInfoCacheIndex_ = 0;
		aggregatedEUOWClientInfoCacheIndex_ = -1;
		aggregatedEUOWSettingsCacheIndex_ = 0;
		aggregatedNumExecutions_ = 1;
		if(firstNegativeSqlCode_ < 0)
			aggregatedNumNegativeSqlCodes_ = 1;
	}
	
	
	/**
	 * Index 0 (close), 2 (connect) and 4 (hostexecute) keep the latest value, while every other
	 * timing is summed. Only the indices present in both arrays are merged.
	 */
	public void accumulate(DataBeanBaseStatistic newStat) {
		
		int n = Math.min(driverTimings_.length, newStat.driverTimings_.length);
		for(int i=0;i<n; i++) {
			switch(i) {
				case 0:                       //Close time elapsed is the time closed (not accumulated)
				case 2:                       //Connect time elapsed is not accumulated
				case 4:                       //HostExecute time elapsed is not accumulated
					driverTimings_[i] = newStat.driverTimings_[i];
					break;
				
				default:       //Accumulate the rest
					driverTimings_[i] += newStat.driverTimings_[i];
			}
		}

		// The first negative SQL code is kept; later errors never replace it.
		if(firstNegativeSqlCode_ == 0 && newStat.firstNegativeSqlCode_ < 0) {
			firstNegativeSqlCode_ = newStat.firstNegativeSqlCode_;
		}
		numRowsReturned_ += newStat.numRowsReturned_;
		applicationElapsedTimeForQueriesIncludingDriverTime_ += newStat.applicationElapsedTimeForQueriesIncludingDriverTime_;
	}
	
	/**
	 * Aggregate like statistics
	 * @param newStat
	 */
	public void aggregate(DataBeanBaseStatistic newStat) {
		accumulate(newStat);
		if(newStat.firstNegativeSqlCode_ < 0) {
			aggregatedNumNegativeSqlCodes_++;
		}
		aggregatedNumExecutions_++;
	}
	
	
	public void setFirstErrorCode(int errorCode) {
		if(firstNegativeSqlCode_ == 0) {
			firstNegativeSqlCode_ = errorCode;
		}
	}
	
	public void startTimer() {
		startTime_ = System.currentTimeMillis();
	}
	
	/**
	 * Zero means the timer is not running, so a timer that is already running keeps its original
	 * start time.
	 */
	public void startTimerIfNotStarted() {
		if(startTime_ == 0)
			startTime_ = System.currentTimeMillis();
	}
	
	/**
	 * Stop the timer.
	 * 
	 * @param isQuery true if this call is for forming a query or false for a non-query.
	 * @return The elapsed time (it is added to applicationElapsedTimeForQueriesIncludingDriverTime_ if isQuery is true).
	 */
	public long stopTimer(boolean isQuery) {
		// If the timer was never started, startTime_ is 0 and the result is the whole current
		// epoch time in milliseconds.
		long time = System.currentTimeMillis() - startTime_;
		startTime_ = 0;
		if(isQuery) {
			applicationElapsedTimeForQueriesIncludingDriverTime_ += time;
		}
		return time;
	}
	

}
