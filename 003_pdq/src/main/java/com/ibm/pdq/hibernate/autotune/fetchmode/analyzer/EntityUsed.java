package com.ibm.pdq.hibernate.autotune.fetchmode.analyzer;

import java.util.Map;

/**
 * Class usage record whose equality depends only on a case-insensitive match of the class name.
 */
public class EntityUsed {

	private String className;
	private Map<String,Integer> methodCalls;
	
	public  EntityUsed(String className) {
        this.className = className;
    }
	
	public void setMethodCalls(Map<String,Integer> methodCalls){
		this.methodCalls = methodCalls;
	}
	
	public String getClassName(){
		return className;
	}
	
	public  Map<String,Integer> getMethodCalls(){
		return methodCalls;
	}
	
    /**
     * hashCode is not overridden, so equal instances can hash differently in hash-based
     * collections.
     */
    public boolean equals(Object obj){
		if(obj instanceof EntityUsed){
			EntityUsed entityUsed = (EntityUsed)obj;
			if(entityUsed.getClassName().equalsIgnoreCase(className)){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
}
