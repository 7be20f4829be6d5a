/*
 * Gathers the database queries run in one session and groups them under the ORM queries that
 * caused them. A caller brackets each ORM query with initOrmQuery, then addDbQuery for every SQL
 * it runs, then addOrmQuery. Any addDbQuery outside such a bracket is filed as an
 * object-navigation query. Every DB query gets the next sequence id from a counter starting at 1,
 * and within a bracket the first query becomes the parent of the rest. getEntityLoadGraph later
 * turns both groups into DbQueryFetchedData records of entities and row counts.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.monitor;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.FetchedDataDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class SessionQueryStats {

	/**
	 * True between initOrmQuery and addOrmQuery; it decides where addDbQuery files each query.
	 */
	private boolean isRunningOrmQuery = false;
	private boolean isNativeQuery = false;


	private List<OrmQueryData> ormQueries = new ArrayList<OrmQueryData>();
	private List<DbQueryData> objectNavigationDbQueries = new ArrayList<DbQueryData>();
	private int sessionID = 0;
	private String sessStackTrace = null;

	/**
	 * A fresh list per initOrmQuery, handed by reference to the OrmQueryData in addOrmQuery.
	 */
	private List<DbQueryData> currentOrmDbQueries = null;
	private boolean isFirstSqlInOrm = false;
	private String mainParent = null;
	private QueryRelationship qRelationship;
	
	// sequence ids start with 1
	private int querySeq = 1;
	private boolean subSelectEnableQuery = false;
	
	public boolean isSubSelectEnableQuery() {
		return subSelectEnableQuery;
	}

	public void setSubSelectEnableQuery(boolean subSelectEnableQuery) {
		this.subSelectEnableQuery = subSelectEnableQuery;
	}

	//Method to store prepQuery-Entity mapping
	public QueryRelationship getPrepQueryEntityRelation() {
		return this.qRelationship;
	}
	public void setPrepQueryEntityRelation(QueryRelationship qRel){
		this.qRelationship=qRel;
	}
	
	//Method to store the main parent
	public String getMainParent() {
		return this.mainParent;
	}
	public void setMainParent(String mRelationship){
		this.mainParent=mRelationship;
	}
	

	public Iterator<OrmQueryData> getOrmQueries() {
		return ormQueries.iterator();
	}

	/**
	 * Starts past the last element so the caller walks backwards with hasPrevious and previous.
	 */
	public ListIterator<OrmQueryData> getOrmQueriesReverseIterator() {
		return ormQueries.listIterator(ormQueries.size());
	}

	public Iterator<DbQueryData> getObjectNavigationSQLs() {
		return objectNavigationDbQueries.iterator();
	}

	public ListIterator<DbQueryData> getObjectNavigationReverseIterator() {
		return objectNavigationDbQueries.listIterator(objectNavigationDbQueries.size());
	}
	
	public boolean isNativeQuery() {
		return isNativeQuery;
	}
	
	public void setNativeQuery(boolean isNativeQuery) {
		this.isNativeQuery = isNativeQuery;
	}

	/**
	 * Only the text before the first "-" counts, trimmed and compared ignoring case, so "HQL Query
	 * - from Item" gives HQL. A label matching no case leaves the type as it was, while null marks
	 * a follow-up SQL as SECOND_SELECT.
	 */
	private void setQueryType(DbQueryData dbQueryData, String queryObject) {
		String queryType = queryObject;
		if (queryType != null) {

			String[] split = queryType.split("-");
			if (split[0].trim().equalsIgnoreCase("Get Query")) {
				dbQueryData.setQueryType(DbQueryData.QueryType.GET);
			} else if (split[0].trim().equalsIgnoreCase("Criteria Query")) {
				dbQueryData.setQueryType(DbQueryData.QueryType.CRITERIA);
			} else if (split[0].trim().equalsIgnoreCase("HQL Query")) {
				dbQueryData.setQueryType(DbQueryData.QueryType.HQL);
			} else if (split[0].trim().equalsIgnoreCase("Load Query")) {
				dbQueryData.setQueryType(DbQueryData.QueryType.LOAD);
			} else if (split[0].trim().equalsIgnoreCase("Find Query")) {
				dbQueryData.setQueryType(DbQueryData.QueryType.FIND);
			} else if (split[0].trim().equalsIgnoreCase("GetReference Query")) {
				dbQueryData.setQueryType(DbQueryData.QueryType.GET_REFERENCE);
			}
			else if (split[0].trim().equalsIgnoreCase("EJB Query")) {
				dbQueryData.setQueryType(DbQueryData.QueryType.EJB);
			}
			return;

		} else {
			dbQueryData.setQueryType(DbQueryData.QueryType.SECOND_SELECT);
		}
	}

	private void setParentQueryId(DbQueryData dbQueryData, int parentQueryId) {
		dbQueryData.setParentQueryId(parentQueryId);
	}

	/**
	 * Requires initOrmQuery first, since currentOrmDbQueries is null until then. The ORM label
	 * types only the first DB query; the rest become SECOND_SELECT with the first's sequence id as
	 * parent, so ids 4, 5, 6 give 5 and 6 the parent 4.
	 */
	public void addOrmQuery(OrmQueryData queryData) {
		queryData.setGenerateDBQueries(currentOrmDbQueries);
		// set query associated with OrmQuery
		for (int i = 0; i < currentOrmDbQueries.size(); i++) {
			if (i == 0) {
				setQueryType(currentOrmDbQueries.get(0), queryData.getOrmQuery());
			} else {
				setQueryType(currentOrmDbQueries.get(i), null);
			}
		}

		// the first db query is the parent of the following ones
		for (int i = 1; i < currentOrmDbQueries.size(); i++) {
			setParentQueryId(currentOrmDbQueries.get(i), currentOrmDbQueries.get(0).getQuerySequenceId());
		}
		// Ends the bracket, so later SQL counts as object navigation until the next initOrmQuery.
		isRunningOrmQuery = false;
		queryData.getGeneratedDbQueries();
		ormQueries.add(queryData);
	}

	public void addDbQuery(DbQueryData data) {
		// Post-increment: the first query gets id 1, and querySeq then holds one more than the
		// number of queries recorded.
		data.setQuerySequenceId(querySeq++);
		if (isRunningOrmQuery ) {
			currentOrmDbQueries.add(data);
			isFirstSqlInOrm = false;
		}
		else {
			// Outside an ORM bracket the SQL came from navigating loaded objects.
			data.setQueryType(DbQueryData.QueryType.OBJECT_NAV);
			objectNavigationDbQueries.add(data);
		}
	}

	public void initOrmQuery() {
		this.isRunningOrmQuery = true;
		this.isFirstSqlInOrm = true;
		this.currentOrmDbQueries = new ArrayList<DbQueryData>();
	}
	
	
	/**
	 * Builds one record per DB query, with one entry per relationship holding its entity and
	 * parent; entries without a parent take the root parent and go to the front of the list.
	 */
	private DbQueryFetchedData addFetchedDataDetails(DbQueryData dQ,String ormQuery,String namedQueryString) {
		List<FetchedDataDetails> ormEntities = new ArrayList<FetchedDataDetails>();
		QueryRelationship qRelationship=dQ.getQRelationship();
		// Queries without a relationship give null, which getEntityLoadGraph skips.
		if (qRelationship==null) return null;
		List<Relationship> rList = qRelationship.getRelationshipList();			
		Map<String, List<String>> superClassSubClassMap = SuperClassSubClassRelation.getSuperClassSubClassRelation();
		for (int i = 0; i < rList.size(); i++) {
			String entity = rList.get(i).getParent();
			if(entity==null){
				entity=qRelationship.getRootParent();
							
				// The root entry's count falls back to the handler's live row count when nothing
				// was copied at close, which happens while the handler is still attached.
				int count= dQ.getRowsFetched(); 
				if (count==0 && dQ.getRsHandler()!=null){
					count = dQ.getRsHandler().getRowCount();
				}
				ormEntities.add(0,new FetchedDataDetails(rList.get(i).getEntity(),entity,count,false,dQ.getQueryType(), dQ.getJoinedAttrFetchFreqMap()));
				
			}
			else {
				ormEntities.add(new FetchedDataDetails(rList.get(i).getEntity(),entity,dQ.getRowsFetched(),false,dQ.getQueryType(), dQ.getJoinedAttrFetchFreqMap()));
			}
			// get freq map of subclasses
			if (dQ.getSubclassFreqmap() !=null  && superClassSubClassMap.keySet().contains(rList.get(i).getEntity())  ) {
				List<String> subClasses=superClassSubClassMap.get(rList.get(i).getEntity());
				
					for(int j=0;j<subClasses.size();j++){
						if (dQ.getSubclassFreqmap().containsKey(subClasses.get(j))) {
						int count=(Integer) dQ.getSubclassFreqmap().get(subClasses.get(j));
						ormEntities.add(new FetchedDataDetails(subClasses.get(j),count,true,dQ.getQueryType(), dQ.getJoinedAttrFetchFreqMap()));
						}
					}
				}				
			}
		DbQueryFetchedData dbQueryFetchedData = new DbQueryFetchedData( ormEntities, dQ.getQuery(),dQ.getQueryType().toString());
		dbQueryFetchedData.setSubSelectEnabledQuery(dQ.isSubselectLoadableQuery());
		// Only HQL and EJB queries carry the ORM query text, and only EJB queries carry the named
		// query name.
		if(dQ.getQueryType()==DbQueryData.QueryType.HQL){
			dbQueryFetchedData.setOrmQueryString(ormQuery);
		}
		else if (dQ.getQueryType()==DbQueryData.QueryType.EJB){
			dbQueryFetchedData.setOrmQueryString(ormQuery);
			if (namedQueryString != null)
			dbQueryFetchedData.setNamedQueryString(namedQueryString);
		}
		return dbQueryFetchedData;
	}
	
	// goes through the db queries of the session, fetches the entity name and name of the parent entity from the 
	// query relationship and adds it into a list
	public List<DbQueryFetchedData> getEntityLoadGraph() {
		
		// ORM-generated queries come first, in ORM query order, followed by object-navigation
		// queries; queries without a relationship are left out.
		List<DbQueryFetchedData> sessionFetchedData = new ArrayList<DbQueryFetchedData>();
		Iterator<OrmQueryData> oQs = ormQueries.iterator();
		while (oQs.hasNext()) {
			OrmQueryData oQ = oQs.next();
			String ormQuery=oQ.getOrmQuery();
			String namedQueryString = oQ.getNamedQueryString();
			Iterator<DbQueryData> dQs = oQ.getGeneratedDbQueries();
			while (dQs.hasNext()) {
				DbQueryData dQ = dQs.next();
				if (addFetchedDataDetails(dQ,ormQuery,namedQueryString)!=null)
				sessionFetchedData.add(addFetchedDataDetails(dQ,ormQuery,namedQueryString));
			}
		}
		Iterator<DbQueryData> obNavQs = getObjectNavigationSQLs();
		while (obNavQs.hasNext()) {
			DbQueryData dQ = obNavQs.next();
			DbQueryFetchedData obNavFetchedData = addFetchedDataDetails(dQ,null,null);
			if (obNavFetchedData!=null)
			sessionFetchedData.add(obNavFetchedData);
		}
		return sessionFetchedData;
	}

	public int getSessionID() {
		return sessionID;
	}

	public void setSessionID(int sessionID) {
		this.sessionID = sessionID;
	}

	public String getSessStackTrace() {
		return sessStackTrace;
	}

	public void setSessStackTrace(String sessStackTrace) {
		this.sessStackTrace = sessStackTrace;
	}
	
	/**
	 * Creates an array of querydata in the order of the query sequence ids
	 * 
	 * Iterates over orm and db queries, puts them at their sequence position and sets
	 * their parent query id by traversing the orm queries
	 * 
	 * @return the db queries ordered by sequence id
	 */
	private DbQueryData[] getSessionQuerySequence(){
		// Sized by querySeq-1, the number of ids issued; each query lands at index id-1, so ids 1
		// to 3 fill slots 0 to 2.
		DbQueryData[] orderedQ = new DbQueryData[querySeq-1];
		Iterator<OrmQueryData> oQs = ormQueries.iterator();
		
		while (oQs.hasNext()) {
			OrmQueryData oQ = oQs.next();
			Iterator<DbQueryData> dQs = oQ.getGeneratedDbQueries();
			int i = 0;
			int oQSequenceId = -1;
			while (dQs.hasNext()) {
				DbQueryData dQ = dQs.next(); 
				orderedQ[dQ.getQuerySequenceId()-1] = dQ;
				if(i==0){
					oQSequenceId = dQ.getQuerySequenceId();
					// Types are rewritten here too: the first query of each ORM query becomes
					// CRITERIA with the ORM text attached, later ones get that first id as parent,
					// and navigation queries get OBJECT_NAV.
					dQ.setQueryType(DbQueryData.QueryType.CRITERIA);
					dQ.setObjectQuery(oQ.getOrmQuery());
				}else{
					dQ.setParentQueryId(oQSequenceId);
				}
				i++;
			}
		}
		
		Iterator<DbQueryData> obNavQs = getObjectNavigationSQLs();
		while (obNavQs.hasNext()) {
			DbQueryData dQ = obNavQs.next();
			orderedQ[dQ.getQuerySequenceId()-1] = dQ;
			dQ.setQueryType(DbQueryData.QueryType.OBJECT_NAV);
		}
		return orderedQ;
	}
}
