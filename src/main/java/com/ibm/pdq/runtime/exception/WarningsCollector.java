package com.ibm.pdq.runtime.exception;

import java.util.List;

/**
 * WarningsCollector provides access to collected pureQuery warnings.
 */
public interface WarningsCollector {

	/**
	 * Gets the collected warnings.
	 * @return Returns a collection of the collected warnings.
	 */
	public List<PureQueryWarning> getWarnings();
	
	/**
	 * Removes all collected warnings and initializes the collector.
	 */
	public void clearWarningsAndInitialize();
	
	/**
	 * Adds a warning to the collected warnings.
	 * 
	 * @param warning - The warning to add to the pureQueryWarnings list.
	 */
	public void addWarning (PureQueryWarning warning);
}
