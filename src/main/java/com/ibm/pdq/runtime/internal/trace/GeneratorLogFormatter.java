package com.ibm.pdq.runtime.internal.trace;

import java.util.logging.LogRecord;

public class GeneratorLogFormatter extends SimpleLogFormatter {
	/** 
	 * Format the given LogRecord.
	 *
	 * @param record the log record to be formatted.
	 * @return a formatted LogRecord.
	 */
	public synchronized String format(LogRecord record) 
		{
			
		//Only want class name as a short name should be sufficient.
		//Leaving the classname as something like com.ibm.pdq.runtime.internal.ConnectionManagerImpl is noisy
		//and isn't helpful.
		
		
		String className = record.getSourceClassName();
		if(className != null){
			// "a.b.C" becomes "C"; a name without a dot stays as it is. The record is changed in
			// place, so other handlers also see the short name.
			int dotIndex = className.lastIndexOf('.');
			if(dotIndex > -1){
				className = className.substring(dotIndex + 1);		
				record.setSourceClassName(className);				
			}
		}
		return super.format(record);
	}	
}
