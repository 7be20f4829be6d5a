/*
 * Pairs an entity class name with method-call counts keyed by name. Two instances count as equal
 * when their class names match ignoring case.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.analyzer;

import java.util.Map;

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
     * hashCode is computed from the class name ignoring case, consistent with equals.
     */
    public int hashCode(){
		int h = 0;
		if(className != null){
			for(int i = 0; i < className.length(); i++){
				h = 31 * h + Character.toLowerCase(Character.toUpperCase(className.charAt(i)));
			}
		}
		return h;
	}

    public boolean equals(Object obj){
		if(obj instanceof EntityUsed){
			EntityUsed entityUsed = (EntityUsed)obj;
			// The other object's class name is dereferenced, so passing an instance with a null
			// name throws NullPointerException.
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
