/*
 * Runs the five repository statements declared in GenericAsyncRefreshMaintenance by handing each
 * call to a BaseData helper (queryArray, queryFirst, update, queryList) together with a static
 * StatementDescriptor. Each descriptor pairs the SQL text with the method signature, the result
 * column names, an optional parameter handler that binds the Java arguments by position, and an
 * optional row handler that turns the current ResultSet row into the returned object. The SQL in
 * each descriptor repeats the text in the interface annotations, so editing one without the other
 * lets them drift apart.
 */
package com.ibm.pdq.runtime.internal.repository.sql.generic;

import com.ibm.pdq.annotation.Metadata;
import com.ibm.pdq.runtime.generator.BaseData;
import com.ibm.pdq.runtime.generator.BaseParameterHandler;
import com.ibm.pdq.runtime.generator.BaseRowHandler;
import com.ibm.pdq.runtime.internal.repository.sql.MetadataGroupDataActiveRefresh;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.runtime.statement.StatementDescriptor;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenericAsyncRefreshMaintenanceImpl 
        extends BaseData 
        implements GenericAsyncRefreshMaintenance
{
    /**
     * These identifying constants are not read by the descriptors; the same identifier, time value
     * and collection name are written literally into every descriptor below, so changing one here
     * does not change it there.
     */
    public static final String generatorVersion = "3.110.103";

    public String getGeneratorVersion() {
        return generatorVersion;
    }

    public static final String identifier = "GenericAsyncRefreshMaintenance";
    public static final long generationTime = 1346886932703L;
    public static final String collection = "IBMPDQ";
    public static final String packageVersion = null;
    public static final boolean forceSingleBindIsolation = false;


    // Methods
    
    public MetadataGroupDataActiveRefresh[] getMetadataGroupDataActiveRefresh(Integer last_track)
    {
        // Binds last_track through GetMetadataGroupDataActiveRefreshParameterHandler and builds
        // one MetadataGroupDataActiveRefresh per row with
        // GetMetadataGroupDataActiveRefreshRowHandler; the descriptor lists the four result
        // columns in the same order the handler reads positions 1 to 4.
        return queryArray(getMetadataGroupDataActiveRefreshStatementDescriptor, MetadataGroupDataActiveRefresh.class, last_track);
    }
    
    // Static objects
    
    @Metadata
    public static final StatementDescriptor getMetadataGroupDataActiveRefreshStatementDescriptor =
            createStatementDescriptor(
                "getMetadataGroupDataActiveRefresh(Integer)",
                "select \"METADATAGROUP_KEY\", NAME, \"VERSION\", ASYNC_REFRESH_TRACK from METADATAGROUP_T where ASYNC_REFRESH_TRACK > ? and ACTIVE = 'Y'", 
                new int[]{1, 5, 1007, 2, 1003, 7},
                SqlStatementType.QUERY, 
                new String[]{"metadatagroup_key", "name", "version", "async_refresh_track"}, 
                new GetMetadataGroupDataActiveRefreshParameterHandler(), 
                new int[][]{{4}, {10}, {0}, {1}},
                null, 
                new GetMetadataGroupDataActiveRefreshRowHandler(), 
                new int[][]{{4, -1, -1, 4}, {10, 255, 255, 10}, {0, 0, 0, 0}, {0, 0, 0, 0}},
                null, 
                "GenericAsyncRefreshMaintenance", 
                1346886932703L, 
                "IBMPDQ", 
                false, 
                null, 
                1);
                
                
    public static class GetMetadataGroupDataActiveRefreshParameterHandler extends BaseParameterHandler
    {
        public void handleParameters(PreparedStatement stmt, Object... params) throws SQLException 
        {
            // The cast assumes the first argument is an Integer; any other type fails here with a
            // ClassCastException.
            setInteger(stmt, 1, 4, (Integer) params[0]);
        }
    }
    
    public static class GetMetadataGroupDataActiveRefreshRowHandler extends BaseRowHandler<MetadataGroupDataActiveRefresh>
    {
        public MetadataGroupDataActiveRefresh handle(ResultSet rs, MetadataGroupDataActiveRefresh returnObj) throws SQLException 
        {
            // The passed-in object is ignored and a fresh instance is built for every row, so
            // entries in the returned array never share state.
            returnObj = new MetadataGroupDataActiveRefresh();
            // Positions follow the select list: key, NAME, VERSION, ASYNC_REFRESH_TRACK. The key
            // is read with getInt into an int field, while the track uses getIntObject to match
            // its Integer field.
            returnObj.setMetadatagroup_key(getInt(rs, 1));
            returnObj.setName(getString(rs, 2));
            returnObj.setVersion(getString(rs, 3));
            returnObj.setAsync_refresh_track(getIntObject(rs, 4));
            return returnObj;
        }
    }

    public Integer getMetadataGroupMaxRefresh()
    {
        // The descriptor has no parameter handler because the query takes no arguments; its single
        // MAX row is mapped by GetMetadataGroupMaxRefreshRowHandler.
        return queryFirst(getMetadataGroupMaxRefreshStatementDescriptor);
    }
    
    // Static objects
    
    @Metadata
    public static final StatementDescriptor getMetadataGroupMaxRefreshStatementDescriptor =
            createStatementDescriptor(
                "getMetadataGroupMaxRefresh()",
                "select MAX (ASYNC_REFRESH_TRACK) from METADATAGROUP_T", 
                new int[]{3, 4, 1007, 2, 1003, 7},
                SqlStatementType.QUERY, 
                new String[]{"(max)"}, 
                null,
                (int[][]) null,
                null, 
                new GetMetadataGroupMaxRefreshRowHandler(), 
                new int[][]{{4}, {10}, {0}, {0}},
                null, 
                "GenericAsyncRefreshMaintenance", 
                1346886932703L, 
                "IBMPDQ", 
                false, 
                null, 
                2);
                
                
    public static class GetMetadataGroupMaxRefreshRowHandler extends BaseRowHandler<Integer>
    {
        public Integer handle(ResultSet rs, Integer returnObj) throws SQLException 
        {	
        	// Reads column 1 with getIntObject, matching the Integer return type, which leaves
        	// room for a NULL maximum.
        	returnObj = getIntObject(rs, 1);
            return returnObj;
        }
    }
    
    public int updateMetadataGroupDataActiveRefresh(String name)
    {
        // Returns the update count from BaseData.update; the new track value comes from the
        // database sequence, so only the name is bound.
        return update(updateMetadataGroupDataActiveRefreshStatementDescriptor, name);
    }
    
    // Static objects
    
    @Metadata
    public static final StatementDescriptor updateMetadataGroupDataActiveRefreshStatementDescriptor =
            createStatementDescriptor(
                "updateMetadataGroupDataActiveRefresh(String)",
                "update METADATAGROUP_T SET ASYNC_REFRESH_TRACK = METADATAGROUP_REFRESH_SEQ.NEXTVAL WHERE NAME = ? and ACTIVE = 'Y'", 
                new int[]{1},
                SqlStatementType.UPDATE, 
                null, 
                new UpdateMetadataGroupDataActiveRefreshParameterHandler(), 
                new int[][]{{-1}, {255}, {0}, {1}},
                null, 
                null, 
                (int[][]) null,
                null, 
                "GenericAsyncRefreshMaintenance", 
                1346886932703L, 
                "IBMPDQ", 
                false, 
                null, 
                3);
                
                
    public static class UpdateMetadataGroupDataActiveRefreshParameterHandler extends BaseParameterHandler
    {
        public void handleParameters(PreparedStatement stmt, Object... params) throws SQLException 
        {
            // Binds the name to the only placeholder, in the WHERE clause; the value arrives as
            // params[0] and is cast to String.
            setString(stmt, 1, -1, (String) params[0]);
        }
    }

    public int setRepositoryUUID(Long mostSignificantBits, Long leastSignificantBits)
    {
        // Arguments are passed in placeholder order, most significant half first, matching the two
        // setLong calls in SetRepositoryUUIDParameterHandler.
        return update(setRepositoryUUIDStatementDescriptor, mostSignificantBits, leastSignificantBits);
    }
    
    // Static objects
    
    @Metadata
    public static final StatementDescriptor setRepositoryUUIDStatementDescriptor =
            createStatementDescriptor(
                "setRepositoryUUID(Long, Long)",
                "update SCHEMA_VERSION_T set UUID_MOST_SIGNIFICANT_BITS = ?, UUID_LEAST_SIGNIFICANT_BITS = ? "
                + "where COMPONENT like 'com.ibm.pureQuery%' AND ((UUID_MOST_SIGNIFICANT_BITS = 0 AND UUID_LEAST_SIGNIFICANT_BITS = 0) "
                + "OR (UUID_MOST_SIGNIFICANT_BITS IS NULL AND UUID_LEAST_SIGNIFICANT_BITS IS NULL))", 
                new int[]{1},
                SqlStatementType.UPDATE, 
                null, 
                new SetRepositoryUUIDParameterHandler(), 
                new int[][]{{-5, -5}, {19, 19}, {0, 0}, {1, 1}},
                null, 
                null, 
                (int[][]) null, 
                null, 
                "GenericAsyncRefreshMaintenance", 
                1346886932703L, 
                "IBMPDQ", 
                false, 
                null, 
                4);
                
                
    public static class SetRepositoryUUIDParameterHandler extends BaseParameterHandler
    {
        public void handleParameters(PreparedStatement stmt, Object... params) throws SQLException 
        {
            // The Long cast itself accepts null; how a null half is bound is left to setLong.
            setLong(stmt, 1, -5, (Long) params[0]);
            setLong(stmt, 2, -5, (Long) params[1]);
        }
    }

    public List<Map<String, Object>> getRepositoryUUID()
    {
        // Uses queryList with GetRepositoryUUIDRowHandler, giving one map per SCHEMA_VERSION_T row
        // whose COMPONENT matches the pattern, so the list size equals the number of matching
        // rows.
        return queryList(getRepositoryUUIDStatementDescriptor);
    }
    
    // Static objects
    
    @Metadata
    public static final StatementDescriptor getRepositoryUUIDStatementDescriptor =
            createStatementDescriptor(
                "getRepositoryUUID()",
                "select UUID_MOST_SIGNIFICANT_BITS, UUID_LEAST_SIGNIFICANT_BITS from SCHEMA_VERSION_T where COMPONENT like 'com.ibm.pureQuery%'", 
                new int[]{3, 5, 1007, 2, 1003, 7},
                SqlStatementType.QUERY, 
                new String[]{"uuid_most_significant_bits", "uuid_least_significant_bits"}, 
                null,
                (int[][]) null,
                null, 
                new GetRepositoryUUIDRowHandler(), 
                new int[][]{{-5, -5}, {19, 19}, {0, 0}, {0, 0}},
                null, 
                "GenericAsyncRefreshMaintenance", 
                1346886932703L, 
                "IBMPDQ", 
                false, 
                null, 
                5);
                
                
    public static class GetRepositoryUUIDRowHandler extends BaseRowHandler<Map<String, Object>>
    {
        public Map<String, Object> handle(ResultSet rs, Map<String, Object> returnObj) throws SQLException 
        {
            // Map keys are the same lowercase names listed as the descriptor's columns, and
            // rs.getObject leaves each value in whatever type the JDBC driver returns for the
            // column, including null.
            returnObj = new HashMap<String, Object>();
            returnObj.put("uuid_most_significant_bits", rs.getObject(1));
            returnObj.put("uuid_least_significant_bits", rs.getObject(2));
            return returnObj;
        }
    }


}
