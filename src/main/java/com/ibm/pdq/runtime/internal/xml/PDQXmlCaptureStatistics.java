package com.ibm.pdq.runtime.internal.xml;

import com.ibm.pdq.runtime.internal.db.XmlFileHelper;

import java.util.GregorianCalendar;

/**
 * captureStatistics
 * <p>
 * Contains capture statistics.
 * <p>
 * This class is part of the export capture schema V4.
 */
public class PDQXmlCaptureStatistics implements XmlExporter {

	private Integer executionCount_;
	
	private GregorianCalendar firstExecutionTime_;
	
	private GregorianCalendar lastExecutionTime_;
	
	/**
	 * Maximum execution time of the statement, in microseconds
	 * {@link #getMaxStmtExecutionTimeInMicroseconds()}. Only non null if it is
	 * already set.
	 */
	private Long maxStmtExecutionTimeInMicroseconds_ = null;

	public PDQXmlCaptureStatistics() {
		super();
	}

	@Override
	public String getXml(int indentSpace) {
		XmlBuf buf = new XmlBuf(indentSpace);
		buf.startElement("captureStatistics");
		// A count that was never set is written as 0, not left out.
		buf.addElement("executionCount", String.valueOf(getExecutionCount()));
		// Fills in missing timestamps before writing, so both timestamp elements always have a
		// value; this changes the object's state as a side effect.
		setExecutionTimesIfNotSet();
		buf.addElement("firstUsedTimestamp", XmlFileHelper.getXMLTimeStampString(firstExecutionTime_));
		buf.addElement("lastUsedTimestamp", XmlFileHelper.getXMLTimeStampString(lastExecutionTime_));
		
		// The max execution time is only written when it has been set.
		if (null != maxStmtExecutionTimeInMicroseconds_) {
			buf.addElement("maxStmtExecutionTime", maxStmtExecutionTimeInMicroseconds_);
		}
		
		buf.endElement();
		return buf.toString();
	}

	/**
	 * If the firstExecutionTime_ or lastExecutionTime_ fields have not been set,
	 * set them from the other one, or to the timestamp of calling this method
	 * if neither is set
	 */
	private void setExecutionTimesIfNotSet() 
	{
		if (lastExecutionTime_ == null && null == firstExecutionTime_) 
		{
			// One shared calendar, so the first and last timestamps are equal in this case.
			GregorianCalendar timestamp = new GregorianCalendar();
			lastExecutionTime_ = timestamp;
			firstExecutionTime_ = timestamp;
		} 
		else if (null == lastExecutionTime_) 
		{
			lastExecutionTime_ = firstExecutionTime_;
		} 
		else if (null == firstExecutionTime_) 
		{
			firstExecutionTime_ = lastExecutionTime_;
		}
	}

	/**
	 * Returns {@link #executionCount_}
	 * 
	 * @return the number of times the statement has been executed, or 0 if not set
	 *         {@link #setExecutionCount(int)} {@link #isExecutionCountSet()}
	 */
	public int getExecutionCount() {
		// Unboxing is guarded; use isExecutionCountSet to tell an unset count from a real 0.
		return null == executionCount_ ? 0 : executionCount_;
	}

	/**
	 * Sets the number of times the statement has been executed.
	 * 
	 * @param executionCount
	 */
	public void setExecutionCount(int executionCount) 
	{
		executionCount_ = executionCount;
	}

	/**
	 * This method is used to let the caller know if the execution count for the
	 * statement has been explicitly set or not.
	 * 
	 * @return true if the execution count for the statement has been explicitly
	 *         set, false if this is not the case
	 * @see #setExecutionCount(int) {@link #getExecutionCount()}
	 */
	public boolean isExecutionCountSet() 
	{
		return null != executionCount_;
	}

	/**
	 * This method is used to retrieve the last execution time of the statement.
	 * 
	 * @return an object of type java.util.GregorianCalendar representing the last
	 *         execution time of the statement
	 * @see #setLastExecutionTime(GregorianCalendar)
	 */
	public GregorianCalendar getLastExecutionTime() 
	{
		return lastExecutionTime_;
	}

	/**
	 * This method is used to set the last execution time of the statement.
	 * 
	 * @param lastExecutionTime
	 *            (GregorianCalendar) the last execution time of the statement
	 * @see #getLastExecutionTime()
	 */
	public void setLastExecutionTime(GregorianCalendar lastExecutionTime) 
	{
		lastExecutionTime_ = lastExecutionTime;
	}

	/**
	 * This method is used to retrieve the first execution time of the statement.
	 * 
	 * @return an object of type java.util.GregorianCalendar representing the first
	 *         execution time of the statement
	 * @see #setFirstExecutionTime(GregorianCalendar)
	 */
	public GregorianCalendar getFirstExecutionTime() 
	{
		return firstExecutionTime_;
	}

	/**
	 * This method is used to set the first execution time of the statement.
	 * 
	 * @param firstExecutionTime
	 *            (GregorianCalendar) the first execution time of the statement
	 * @see #getFirstExecutionTime()
	 */
	public void setFirstExecutionTime(GregorianCalendar firstExecutionTime) 
	{
		firstExecutionTime_ = firstExecutionTime;
	}
	
	
	/**
     * The max execution time, in microseconds
     * @param maxExecutionTimeInMicroseconds 
     */
	public void setStmtMaxExecutionTimeInMicroseconds(long maxExecutionTimeInMicroseconds) 
	{
		this.maxStmtExecutionTimeInMicroseconds_ = maxExecutionTimeInMicroseconds;
	}


	/**
	 * Returns {@link #maxStmtExecutionTimeInMicroseconds_}
	 * @return the maxExecutionTimeInMicroseconds
	 */
	public Long getMaxStmtExecutionTimeInMicroseconds() 
	{
		return maxStmtExecutionTimeInMicroseconds_;
	}


}
