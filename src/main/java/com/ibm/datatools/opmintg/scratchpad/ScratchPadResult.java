/*
 * A serializable, cloneable bean that holds one scratch pad run: the profile and database names,
 * the SQL text and its parameters, and the run's metrics, all kept as display strings. Each
 * instance is identified by fileName, which the constructor sets once and equals compares.
 * getRowsReturnedRatio is the only derived value; it parses the two row counts and formats their
 * ratio.
 */
package com.ibm.datatools.opmintg.scratchpad;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The bean for the scratch pad result.
 *
 */
public class ScratchPadResult implements Serializable, Cloneable {
	
	private static final long serialVersionUID = -7886844054722041317L;
	protected String conProfileName = "";
	protected String opmProfileName = "";
	protected String monitoredDatabase = "";
	protected String sqlText = "";
	protected String runId = "";
	protected String annotation = "";
	/**
	 * The setter stores the caller's list as is, so later changes the caller makes to that list
	 * show up here.
	 */
	protected ArrayList<String> parameters = new ArrayList<String>();
	protected String totalSvrTime = "";
	protected String totalNetworkTime = "";
	protected String numOfRowsReturned = "";
	protected String numOfRowsExamined = "";
	protected String cpuTime = "";
	protected String numOfSorts = "";
	protected String numOfTableScans = "";
	protected String numOfIndexScans = "";
	protected String numOfLogicalIOs = "";
	protected String numOfPhysicalIOs = "";
	/**
	 * Unlike the other strings this has no initial value, because the constructor always assigns
	 * it.
	 */
	protected String fileName;
	protected String projectName = "";
	private String opmServerHostName = ""; //$NON-NLS-1$
	/**
	 * Transient, so it is null after deserialization; getRowsReturnedRatio rebuilds it on demand.
	 */
	private transient DecimalFormat formatter = new DecimalFormat("#,###,##0.00"); //$NON-NLS-1$
	
	
	public ScratchPadResult() {
		// The current time in milliseconds followed by this object's hash code, with no separator;
		// the hash code makes two results built in the same millisecond unlikely to share a name.
		this.fileName = String.valueOf(new Date().getTime()) + hashCode();
	}
	
	public String getConProfileName() {
		return conProfileName;
	}
	public void setConProfileName(String conProfileName) {
		this.conProfileName = conProfileName;
	}
	public String getOpmProfileName() {
		return opmProfileName;
	}
	public void setOpmProfileName(String opmProfileName) {
		this.opmProfileName = opmProfileName;
	}
	public String getOpmServerHostName() {
		return opmServerHostName;
	}
	public void setOpmServerHostName(String opmServerHostName) {
		this.opmServerHostName = opmServerHostName;
	}
	public String getMonitoredDatabase() {
		return monitoredDatabase;
	}
	public void setMonitoredDatabase(String monitoredDatabase) {
		this.monitoredDatabase = monitoredDatabase;
	}
	public String getSqlText() {
		return sqlText;
	}
	public void setSqlText(String sqlText) {
		this.sqlText = sqlText;
	}
	public String getRunId() {
		return runId;
	}
	public void setRunId(String runId) {
		this.runId = runId;
	}
	public String getAnnotation() {
		return annotation;
	}
	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}
	public ArrayList<String> getParameters() {
		return parameters;
	}
	public void setParameters(ArrayList<String> parameters) {
		this.parameters = parameters;
	}
	public String getTotalSvrTime() {
		return totalSvrTime;
	}
	public void setTotalSvrTime(String totalSvrTime) {
		this.totalSvrTime = totalSvrTime;
	}
	public String getTotalNetworkTime() {
		return totalNetworkTime;
	}
	public void setTotalNetworkTime(String totalNetworkTime) {
		this.totalNetworkTime = totalNetworkTime;
	}
	public String getNumOfRowsReturned() {
		return numOfRowsReturned;
	}
	public void setNumOfRowsReturned(String numOfRowsReturned) {
		this.numOfRowsReturned = numOfRowsReturned;
	}
	
	public String getNumOfRowsExamined() {
		return numOfRowsExamined;
	}

	public void setNumOfRowsExamined(String numOfRowsExamined) {
		this.numOfRowsExamined = numOfRowsExamined;
	}

	public String getCpuTime() {
		return cpuTime;
	}
	public void setCpuTime(String cpuTime) {
		this.cpuTime = cpuTime;
	}
	public String getNumOfSorts() {
		return numOfSorts;
	}
	public void setNumOfSorts(String numOfSorts) {
		this.numOfSorts = numOfSorts;
	}
	public String getNumOfTableScans() {
		return numOfTableScans;
	}
	public void setNumOfTableScans(String numOfTableScans) {
		this.numOfTableScans = numOfTableScans;
	}
	public String getNumOfIndexScans() {
		return numOfIndexScans;
	}
	public void setNumOfIndexScans(String numOfIndexScans) {
		this.numOfIndexScans = numOfIndexScans;
	}
	// Note the corrected spelling. 
	public String getNumOfLogicalIOs() {
		return numOfLogicalIOs;
	}
	
	// Kept for callers that depend on the misspelled name.
	public String getNumOfLogialIOs() {
		return numOfLogicalIOs;
	}
		
	/**
	 * Both this setter and setNumOfLogialIOs write the same field, so either name updates what
	 * both getters return.
	 */
	public void setNumOfLogicalIOs(String numOfLogialIOs) {
		this.numOfLogicalIOs = numOfLogialIOs;
	}
	
	public void setNumOfLogialIOs(String numOfLogialIOs) {
		this.numOfLogicalIOs = numOfLogialIOs;
	}
	public String getNumOfPhysicalIOs() {
		return numOfPhysicalIOs;
	}
	public void setNumOfPhysicalIOs(String numOfPhysicalIOs) {
		this.numOfPhysicalIOs = numOfPhysicalIOs;
	}
	
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * Gets the Avg Rows Returned Ratio
	 * @return  Ratio string value. If the average rows return value is 0, then 
	 * if the average rows examined is greater than 0, return "-" to means only infinitely big
	 * ratio value, else return 1.00. An unparsable value gives an empty string. summarized below:
	 * 
	 * average_rows_returned   average_rows_examined  ratio 
	 * 
	 *           0                       0               1.00
	 *           0                       n               -
	 *           n                       m             (m/n).00 for example 2.00
	 */
	public String getRowsReturnedRatio() {
		// Needed after deserialization, when the transient formatter was not restored.
		if (null == formatter) {
			this.formatter = new DecimalFormat("#,###,##0.00"); //$NON-NLS-1$
		}
		
		// With the default empty strings, parsing fails and the method returns an empty string
		// rather than a ratio.
		try {
			Double rowsReturned = new Double(this.numOfRowsReturned);
			Double rowsExamined = new Double(this.numOfRowsExamined);
			Double rowsReturnedRatio;

			// The Doubles are unboxed for these comparisons. For example, 4 rows returned and 10
			// examined give 10/4 = 2.5, formatted as "2.50". Larger values get grouping commas, as
			// in 12345.678 giving "12,345.68".
			if (0 != rowsReturned) {
				rowsReturnedRatio = rowsExamined/rowsReturned;
			} else {
				// Zero rows returned with some examined has no finite ratio, so a dash is shown.
				// Zero of each counts as a ratio of 1.
				if (rowsExamined > 0) {
					return "-"; //$NON-NLS-1$
				} else {
					rowsReturnedRatio = new Double(1.0);
				}
			}

			return formatter.format(rowsReturnedRatio);
		} catch (NumberFormatException nfe) {
			// Just in case format incorrect.
			return "";		 //$NON-NLS-1$
		}
	}


	public boolean equals(Object obj) {
		if (obj instanceof ScratchPadResult){
			// Equality rests only on fileName, so two results with different metrics but the same
			// file name are equal.
			if (((ScratchPadResult)obj).getFileName().equals(getFileName()))
				return true;
		}
		return false;
	
	}
	
	public ScratchPadResult clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy. The copy keeps the same fileName, so it equals the
		// original, and it shares the same parameters list.
		return (ScratchPadResult) super.clone();
	}
	
	
}
