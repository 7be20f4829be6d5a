/*
 * Value object naming a fetched entity and, optionally, its parent, with a list of fetch counts.
 * Equality and hashing ignore case.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.analyzer;

import java.util.List;

public class EntityFetched {
	
    private String entityName;
    private String parentName;
    private List<Integer> fetchedCountList;
    

    public  EntityFetched(String entityName, String parentName) {
        this.entityName = entityName;
        this.parentName = parentName;
        
    }
    
    public  EntityFetched(String entityName) {
        this.entityName = entityName;
    }
    
    public String getEntityName(){
    	return entityName;
    }
    
    public String getParentName(){
    	return parentName;
    }
    
    public List<Integer> getFetchedCountList(){
    	return fetchedCountList;
    }
    
	public void setFetchedCountList(List<Integer> fetchedCountList) {
		this.fetchedCountList = fetchedCountList;
	}
    
    /**
     * hashCode uses only the case-insensitive entity name, so equal instances hash alike in
     * hash-based collections.
     */
    public boolean equals(Object obj){
		if(obj instanceof EntityFetched){
			EntityFetched entityFetched = (EntityFetched)obj;
			// The other object's parent decides the rule: when it has a parent, both names must
			// match ignoring case, and a null parent on this side makes the comparison false; when
			// it has none, only entity names are compared.
			if(entityFetched.getParentName() != null) {
				if(entityFetched.getEntityName().equalsIgnoreCase(entityName) && entityFetched.getParentName().equalsIgnoreCase(parentName)){
					return true;
				}else{
					return false;
				}
				
			}else {
				if(entityFetched.getEntityName().equalsIgnoreCase(entityName)){
					return true;
				}else{
					return false;
				}
			}
			
			
		}else{
			return false;
		}
	}

    public int hashCode(){
		int h = 0;
		// A null entity name hashes to 0.
		if(entityName != null){
			for(int i = 0; i < entityName.length(); i++){
				// Each character is folded to lower case, so "Ab" and "AB" both give 31*97+98 =
				// 3105.
				h = 31 * h + Character.toLowerCase(Character.toUpperCase(entityName.charAt(i)));
			}
		}
		return h;
	}
}
