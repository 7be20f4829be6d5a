/*
 * Holds one ORM-level query, its translated SQL, an optional named query name and the list of
 * database queries it produced. SessionQueryStats.addOrmQuery sets that list once, and
 * getEntityLoadGraph later walks it.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.monitor;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;

public class OrmQueryData {
	
	private String ormQuery = null;
	private String translatedSqlQuery = null;
	private List<DbQueryData> generatedDbQueries = null;
	private String namedQueryString;
	
	// Location where the query was triggered
	private StackTraceElement hqlQueryLoc = null;
    
	//logger used to log warnings error etc
	private final static Logger logger = LoggerFactoryImpl.getLogger();

	/**
	 * Query object associated with this ORM query
	 */
	private Object ormQueryObj;
	

	public OrmQueryData(String ormQuery, String transQuery) {
		this.ormQuery = ormQuery;
		this.translatedSqlQuery = transQuery;
	}
	
	/**
	 * Used when the query came from a named query; the two-argument form leaves the name null.
	 */
	public OrmQueryData(String ormQuery, String transQuery,String namedQueryString) {
		this.ormQuery = ormQuery;
		this.translatedSqlQuery = transQuery;
		this.namedQueryString=namedQueryString;
	}

	/**
	 * A second call is logged as an error but still replaces the list.
	 */
	public void setGenerateDBQueries(List<DbQueryData> dbQueryDataList) {
		if (generatedDbQueries != null) {
			String errorMessage = "setGenerateDBQueries called more than once for a given OrmQuery";
			logger.error(errorMessage);	
		}
		generatedDbQueries = dbQueryDataList;
	}

	public String getOrmQuery() {
		return ormQuery;
	}

	public Object getOrmQueryObj() {
		return ormQueryObj;
	}

	public void setOrmQueryObj(Object ormQueryObj) {
		this.ormQueryObj = ormQueryObj;
	}

	/**
	 * Needs setGenerateDBQueries to have run first; before that the list is null and this call
	 * throws NullPointerException.
	 */
	public Iterator<DbQueryData> getGeneratedDbQueries() {
		return generatedDbQueries.iterator();
	}

	public void setHqlQueryLoc(StackTraceElement hqlQueryLoc) {
		this.hqlQueryLoc = hqlQueryLoc;
	}
	
	public StackTraceElement getHqlQueryLoc() {
		return this.hqlQueryLoc;
	}
	
	public String getNamedQueryString() {
		return this.namedQueryString;
	}

}
