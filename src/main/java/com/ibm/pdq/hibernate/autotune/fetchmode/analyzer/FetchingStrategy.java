/*
 * Holds, for one entity class, a map from attribute name to its FetchSettings;
 * AnalyzerOutputReader fills this map as attribute elements close. Instances are equal when their
 * class names match ignoring case.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.analyzer;

import java.util.Map;

public class FetchingStrategy {
	
	private String className;
	private Map<String, FetchSettings> propFetchModeMap;
	
	public FetchingStrategy(String className){
		this.className = className;
	}
	
	public FetchingStrategy(String className, Map<String, FetchSettings> propFetchModeMap){
		this.className = className;
		this.propFetchModeMap = propFetchModeMap;
	}

	public String getClassName() {
		return className;
	}
	
	public Map<String, FetchSettings> getPropFetchModeMap(){
		return propFetchModeMap;
	}

	public void setPropFetchModeMap(Map<String, FetchSettings> propFetchModeMap) {
		this.propFetchModeMap = propFetchModeMap;
	}

	public void checkEquality(FetchingStrategy fetchStrategy){
		
	}
	public boolean equals(Object obj){
		if(obj instanceof FetchingStrategy){
			FetchingStrategy fetchingStrategy = (FetchingStrategy)obj;
			// The other object's class name is dereferenced, so comparing against one built with a
			// null name throws NullPointerException.
			if(fetchingStrategy.getClassName().equalsIgnoreCase(className)){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
}
