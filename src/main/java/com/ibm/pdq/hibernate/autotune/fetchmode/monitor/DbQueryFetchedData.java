package com.ibm.pdq.hibernate.autotune.fetchmode.monitor;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.FetchedDataDetails;

import java.util.List;

/*
 * Represents one sample of the data that was fetched in one of the query
 */
public class DbQueryFetchedData
{
	//Represents the data from hibernate perspective that was fetched for
	// one query.
	private List<FetchedDataDetails> fetchedDatadetails;
	
	//Actual SQL query
	private String dbQuery;
	
	//Type of query that was fired
	private String queryType;
	
	//Query string
	private String ormQueryString;
	
	//Named query string, if a named query was used
	private String namedQueryString;
	
	//Flag whether subselect loading is enabled in this query
	private boolean subSelectEnabledQuery;
	
	public boolean isSubSelectEnabledQuery() {
		return subSelectEnabledQuery;
	}

	public void setSubSelectEnabledQuery(boolean subSelectEnabledQuery) {
		this.subSelectEnabledQuery = subSelectEnabledQuery;
	}

	public String getNamedQueryString() {
		return namedQueryString;
	}

	public void setNamedQueryString(String namedQueryString) {
		this.namedQueryString = namedQueryString;
	}

	public String getOrmQueryString() {
		return ormQueryString;
	}

	public void setOrmQueryString(String ormQueryString) {
		this.ormQueryString = ormQueryString;
	}

	/**
	 * The list is stored without copying; changes by the caller show through.
	 */
	public DbQueryFetchedData(List<FetchedDataDetails> fetchedDatadetails,
			String dbQuery, String queryType)
	{
		this.fetchedDatadetails = fetchedDatadetails;
		this.dbQuery = dbQuery;
		this.queryType = queryType;
	}

	public List<FetchedDataDetails> getFetchedDatadetails() {
		return fetchedDatadetails;
	}

	public String getQueryType() {
		return queryType;
	}

	public String getDbQuery() {
		return dbQuery;
	}
	
	
}
