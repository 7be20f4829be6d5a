package com.ibm.pdq.hibernate.autotune.fetchmode.monitor;

/**
 * Provides access to the collector of queries.
 */
public interface QueryCollector {
	/**
	 * Returns the collector instance to use.
	 */
	public QueryCollector getQueryCollector();
	
}
