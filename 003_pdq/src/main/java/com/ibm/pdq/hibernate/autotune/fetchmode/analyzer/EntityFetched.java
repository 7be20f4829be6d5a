package com.ibm.pdq.hibernate.autotune.fetchmode.analyzer;

import java.util.List;

/**
 * Entity reached during a fetch, compared case-insensitively by name and, when the other side has
 * one, by parent name.
 */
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
     * hashCode is not overridden, so equal instances can hash differently in hash-based
     * collections.
     */
    public boolean equals(Object obj){
		if(obj instanceof EntityFetched){
			EntityFetched entityFetched = (EntityFetched)obj;
			// When the other object has no parent name, only entity names are compared.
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
}
