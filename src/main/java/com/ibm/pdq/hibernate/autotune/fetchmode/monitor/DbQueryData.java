package com.ibm.pdq.hibernate.autotune.fetchmode.monitor;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/*
 * Information about a DB query executed
 */
public class DbQueryData implements Serializable
{
	/**
	 * Kind of API call that caused the query to be run.
	 */
	public enum QueryType
	{
		HQL,CRITERIA,LOAD,GET,SQL,OBJECT_NAV,SECOND_SELECT,FIND, GET_REFERENCE, EJB
	};
	
	private String query;//actual SQL fired to DB
	private int rowsFetched=0;
	/**
	 * Transient, so a deserialized instance has a null result set handler.
	 */
	private transient ResultSetInvocation rsHandler=null;
	

	/**
	 * One entry per entity this query added to the persistence context.
	 */
	private String[] entitiesAddedInPCList; //holds info about which entities were added to the Persistence Context by this query
	
	private QueryRelationship qRelationship;
	
	//Holds the mapping of (subclass name, frequency) of the subclass instances returned in query
	private Map<String, Integer> subclassFreqmap;
	
	//Holds the mapping of (next Entity tree node, set<JoinTreenode fullpath>)
	private Map<String, Set<String>> joinedAttrFetchFreqMap;
	
	/**
	 * True when the query can be reloaded with a subselect fetch.
	 */
	private boolean subselectLoadableQuery;
	
	/**
	 * 	To identify a query in a Session
	 */
	private int querySequenceId=-1;
	
	private QueryType queryType;
	
	private String objectQuery;
	
	/**
	 * For deeper objNavigation queries
	 */
	private int parentQueryId=-1;
	
	
	public boolean isSubselectLoadableQuery() {
		return subselectLoadableQuery;
	}

	public void setSubselectLoadableQuery(boolean subselectLoadableQuery) {
		this.subselectLoadableQuery = subselectLoadableQuery;
	}

	public Map<String, Set<String>> getJoinedAttrFetchFreqMap() {
		return joinedAttrFetchFreqMap;
	}

	public void setJoinedAttrFetchFreqMap(
			Map<String, Set<String>> joinedAttrFetchFreqMap) {
		this.joinedAttrFetchFreqMap = joinedAttrFetchFreqMap;
	}

	public Map<String, Integer> getSubclassFreqmap() {
		return subclassFreqmap;
	}

	public void setSubclassFreqmap(Map<String, Integer> subclassFreqmap) {
		this.subclassFreqmap = subclassFreqmap;
	}

	public QueryType getQueryType() {
		return queryType;
	}

	public void setQueryType(QueryType queryType) {
		this.queryType = queryType;
	}

	public String getObjectQuery() {
		return objectQuery;
	}

	public void setObjectQuery(String objectQL) {
		this.objectQuery = objectQL;
	}

	public int getParentQueryId() {
		return parentQueryId;
	}

	public void setParentQueryId(int parentQueryId) {
		this.parentQueryId = parentQueryId;
	}

	public int getQuerySequenceId() {
		return querySequenceId;
	}

	public void setQuerySequenceId(int querySequenceId) {
		this.querySequenceId = querySequenceId;
	}

	public String[] getEntitiesAddedInPCList() {
		return entitiesAddedInPCList;
	}

	public void setEntitiesAddedInPCList(String[] entitiesAddedInPCList) {
		this.entitiesAddedInPCList = entitiesAddedInPCList;
	}

	public DbQueryData(String query)
	{
		this.query=query;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public int getRowsFetched() {
		return rowsFetched;
	}

	public void setRowsFetched(int rowsFetched) {
		this.rowsFetched = rowsFetched;
	}

	/**
	 * @return the rsHandler
	 */
	public ResultSetInvocation getRsHandler() {
		return rsHandler;
	}

	/**
	 * @param rsHandler the rsHandler to set
	 */
	public void setRsHandler(ResultSetInvocation rsHandler) {
		this.rsHandler = rsHandler;
	}

	public QueryRelationship getQRelationship() {
		return qRelationship;
	}

	public void setQRelationship(QueryRelationship relationship) {
		qRelationship = relationship;
	}	
	
	/**
	 * Releases loader references held by the relationship; does nothing when none is set.
	 */
	public void releaseLoaderRefs()
	{
		if(qRelationship!=null)
			qRelationship.releaseLoaderRefs();
	}
}
