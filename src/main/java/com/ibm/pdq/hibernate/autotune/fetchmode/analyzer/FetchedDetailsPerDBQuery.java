/*
 * Pairs the entities fetched by one database query with a string naming the query's type; the list
 * is stored as given, not copied.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.analyzer;

import java.util.List;

public class FetchedDetailsPerDBQuery {
	private List<EntityFetched> entityFetchedList;
	private String queryType;
	
	public FetchedDetailsPerDBQuery(List<EntityFetched> entityFetchedList, String queryType){
		this.entityFetchedList = entityFetchedList;
		this.queryType = queryType;
	}

	public List<EntityFetched> getEntityFetchedList() {
		return entityFetchedList;
	}
	public String getQueryType() {
		return queryType;
	}
	
	
}
