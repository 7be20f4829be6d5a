/*
 * Groups the per-database-query fetch details produced by one ORM query, together with its query
 * string and an optional named-query string. The list is fixed at construction. Both strings can
 * be set later, and either stays null if never given.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.analyzer;

import java.util.List;

public class FetchedDetailsPerOrmQuery {

	private List<FetchedDetailsPerDBQuery> fetchedDetailsPerDbQueryList;
	private String queryString;
	private String namedQueryString;
	/**
	 * The query string stays null until setQueryString is called.
	 */
	public FetchedDetailsPerOrmQuery(List<FetchedDetailsPerDBQuery> fetchedDetailsPerDbQueryList){
		this.fetchedDetailsPerDbQueryList = fetchedDetailsPerDbQueryList;
	}
	
	public FetchedDetailsPerOrmQuery(List<FetchedDetailsPerDBQuery> fetchedDetailsPerDbQueryList,String queryString){
		this.fetchedDetailsPerDbQueryList = fetchedDetailsPerDbQueryList;
		this.queryString = queryString;
	}

	public List<FetchedDetailsPerDBQuery> getFetchedDetailsPerDbQueryList(){
		return fetchedDetailsPerDbQueryList;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public String getQueryString() {
		return queryString;
	}
	public void setNamedQueryString(String namedQueryString) {
		this.namedQueryString = namedQueryString;
	}

	public String getNamedQueryString() {
		return namedQueryString;
	}
}
