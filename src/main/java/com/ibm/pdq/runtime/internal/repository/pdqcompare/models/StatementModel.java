/*
 * Holds one statement's SQL text, processed SQL, section number, execution count and last-update
 * time as strings. printHtml renders four table cells: section number and count as numeric cells,
 * SQL and time as data cells. The time is reformatted for display when it parses.
 */
package com.ibm.pdq.runtime.internal.repository.pdqcompare.models;

import com.ibm.pdq.tools.internal.repository.HTMLTemplateLoader;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class StatementModel
{
	private String sql = "";
	private String lastUpdated = "";
	private String executionCount = "";
	private String sectionNumber = "";
	private String processedSql = "";
    
	
	/**
	 * Leaves processedSql at its empty-string default.
	 */
	public StatementModel(String sql, String lastUpdate, String executionCount, String sectionNumber)
	{
		this.sql = sql;
		this.lastUpdated = lastUpdate;
		this.executionCount = executionCount;
		this.sectionNumber = sectionNumber;
	}
	
	public StatementModel(String sql, String processedSql, String lastUpdated, String executionCount, String sectionNumber)
	{
		this.sql = sql;
		this.processedSql = processedSql;
		this.lastUpdated = lastUpdated;
		this.executionCount = executionCount;
		this.sectionNumber = sectionNumber;
	}
		
	public String getSql()
	{
		return sql;
	}

	public String getProcessedSql()
	{
		return this.processedSql;
	}	
	
	protected String getLastUpdated()
	{
		return lastUpdated;
	}
	
	protected String getExecutionCount()
	{
		return executionCount;
	}
	
	public String getSectionNumber()
	{
		return sectionNumber;
	}
	
	public StringBuilder printHtml(HTMLTemplateLoader loader) throws IOException
	{
        StringBuilder result = new StringBuilder();
		
        // One table is reused, and each put replaces column_data before the next load; Hashtable
        // rejects null values, so a null field throws NullPointerException here.
        Hashtable<String,String> variables = new Hashtable<String, String>();
        
        variables.put("column_data", sectionNumber);
        result.append(loader.load(Constants.TABLE_NUM_DATA_CELL_TMPLT, variables));
        
		variables.put("column_data", sql);
		result.append(loader.load(Constants.TABLE_DATA_CELL_TMPLT, variables));
		
		variables.put("column_data", executionCount);
        result.append(loader.load(Constants.TABLE_NUM_DATA_CELL_TMPLT, variables));

    	String formatDate = lastUpdated;
    	
    	try
    	{
            // Expects a timestamp with milliseconds and a general time zone. A parse failure keeps
            // the raw string; otherwise the time is shown in the default locale's long date and
            // time style.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz");
            Date parsedDate = null;
            Calendar cal = Calendar.getInstance();

        	parsedDate = df.parse(lastUpdated);
            cal.setTime(parsedDate);        
            formatDate = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(cal.getTime());       	
    	}
    	catch (ParseException e) 
    	{
    		formatDate = lastUpdated;
		}
    	
		variables.put("column_data", formatDate);
        result.append(loader.load(Constants.TABLE_DATA_CELL_TMPLT, variables));
        
        return result;
	}
}
