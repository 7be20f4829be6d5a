/*
 * Pairs a relation's property name with the Hibernate FetchMode chosen for it; TunedEntity builds
 * one per association, and both values are fixed at construction.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.tuner;

import org.hibernate.FetchMode;

/*
 * This class represents the relation and its fetch mode
 */
public class RelationFetchMode {
	private String relationName =null;
	private FetchMode fetchMode = null;
	
	public RelationFetchMode(String relationName, FetchMode fm){
		this.relationName = relationName;
		fetchMode = fm;
	}
	
	public String getRelationName(){
		return relationName;
	}
	
	public FetchMode getFetchMode(){
		return fetchMode;
	}
}
