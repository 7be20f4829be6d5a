/*
 * Holds the details of one fetched entity for a dbQuery element: entity name, optional parent
 * name, count, subclass flag, query type and a map from names to sets of strings. There are no
 * setters. MonitorOutputGenerator.appendEntityFetchedTag reads these values. A subclass record
 * writes its stored count. For other records the count may be replaced by a size taken from the
 * map. The no-argument constructor leaves every field null, zero or false.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.DbQueryData;

import java.util.Map;
import java.util.Set;

public class FetchedDataDetails {
    private String entityName;
    private String parentName;
    private int count;
    private boolean isSubClass;
    private DbQueryData.QueryType queryType;
    /**
     * Stored by reference as passed in. For a non-subclass entity, a non-empty map sets the
     * written count: the size of the set under the entity's own name, or else the number of keys.
     */
    private Map<String, Set<String>> joinedAttrFetchFreqMap;
    
    public FetchedDataDetails() {
    }
    
    /**
     * Leaves parentName null, which the generator writes as an empty parent attribute.
     */
    public FetchedDataDetails(String entityName, int count, boolean isSubclass, DbQueryData.QueryType queryType, Map<String,Set<String>> joinedAttrFetchFreqMap) {
        this.entityName = entityName;
        this.count = count;
        this.isSubClass = isSubclass;
        this.queryType = queryType;
        this.joinedAttrFetchFreqMap = joinedAttrFetchFreqMap;
    }
    
    public FetchedDataDetails(String entityName, String parentName, int count, boolean isSubclass, DbQueryData.QueryType queryType, Map<String, Set<String>> joinedAttrFetchFreqMap) {
        this.entityName = entityName;
        this.parentName = parentName;
        this.count = count;
        this.isSubClass = isSubclass;
        this.queryType = queryType;
        this.joinedAttrFetchFreqMap = joinedAttrFetchFreqMap;
    }

    public Map<String, Set<String>> getJoinedAttrFetchFreqMap() {
        return joinedAttrFetchFreqMap;
    }

    public boolean isSubClass() {
        return isSubClass;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getParentName() {
        return parentName;
    }

    public int getCount() {
        return count;
    }
    
    public DbQueryData.QueryType getQueryType(){
        return queryType;
    }

}
