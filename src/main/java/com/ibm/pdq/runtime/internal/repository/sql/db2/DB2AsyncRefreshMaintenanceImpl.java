/*
 * Runs the repository's five refresh-tracking statements on DB2. Each public method passes one
 * static StatementDescriptor, plus its own arguments, to an inherited BaseData call: queryArray,
 * queryFirst, update or queryList. That call executes the descriptor's SQL and returns what the
 * descriptor's row handler builds, or what update returns. The descriptors are built once, when
 * the class initializes, by createStatementDescriptor. Every one of them reuses the identifier,
 * generationTime, collection and forceSingleBindIsolation fields declared below.
 */
package com.ibm.pdq.runtime.internal.repository.sql.db2;

import com.ibm.pdq.annotation.Metadata;
import com.ibm.pdq.runtime.generator.BaseData;
import com.ibm.pdq.runtime.internal.repository.sql.MetadataGroupDataActiveRefresh;
import com.ibm.pdq.runtime.internal.repository.sql.generic.GenericAsyncRefreshMaintenanceImpl;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.runtime.statement.StatementDescriptor;

import java.util.List;
import java.util.Map;

/**
 * The refresh-tracking statements in their DB2 form, bound as the packages AMDRF1 to AMDRF4 of
 * collection IBMPDQ. Parameters and rows are handled as in GenericAsyncRefreshMaintenanceImpl.
 */
public class DB2AsyncRefreshMaintenanceImpl 
        extends BaseData 
        implements DB2AsyncRefreshMaintenance
{
    public static final String generatorVersion = "3.110.103";

    public String getGeneratorVersion() {
        return generatorVersion;
    }

    /**
     * identifier, generationTime, collection and forceSingleBindIsolation are final fields set
     * from literals, so they are compile-time constants. The descriptors initialized further down
     * therefore see these values whatever order the fields are declared in.
     */
    public static final String identifier = "AMDRF";
    public static final long generationTime = 1346886932703L;
    public static final String collection = "IBMPDQ";
    public static final String packageVersion = null;
    public static final boolean forceSingleBindIsolation = false;


    // Methods
    
    public MetadataGroupDataActiveRefresh[] getMetadataGroupDataActiveRefresh(Integer last_track)
    {
        // Binds last_track as the only parameter. Only rows whose track is strictly greater and
        // whose ACTIVE column is 'Y' come back. For example, if two active groups have tracks 7
        // and 9, passing 7 returns only the group at 9, and passing 9 returns an empty result.
        return queryArray(getMetadataGroupDataActiveRefreshStatementDescriptor, MetadataGroupDataActiveRefresh.class, last_track);
    }
    
    /**
     * The SQL selects four columns, and the row handler builds one MetadataGroupDataActiveRefresh
     * from each row, which queryArray collects into the returned array.
     */
    @Metadata
    public static final StatementDescriptor getMetadataGroupDataActiveRefreshStatementDescriptor =
            createStatementDescriptor(
                "getMetadataGroupDataActiveRefresh(Integer)",
                "select \"METADATAGROUP_KEY\", NAME, \"VERSION\", ASYNC_REFRESH_TRACK from METADATAGROUP_T where ASYNC_REFRESH_TRACK > ? and ACTIVE = 'Y'", 
                new int[]{1, 5, 1007, 2, 1003, 7},
                SqlStatementType.QUERY, 
                new String[]{"metadatagroup_key", "name", "version", "async_refresh_track"}, 
                new GenericAsyncRefreshMaintenanceImpl.GetMetadataGroupDataActiveRefreshParameterHandler(), 
                new int[][]{{4}, {10}, {0}, {1}},
                null, 
                new GenericAsyncRefreshMaintenanceImpl.GetMetadataGroupDataActiveRefreshRowHandler(), 
                new int[][]{{4, -1, -1, 4}, {10, 255, 255, 10}, {0, 0, 0, 0}, {0, 0, 0, 0}},
                null, 
                identifier, generationTime, collection, forceSingleBindIsolation, null,
                1);

    public Integer getMetadataGroupMaxRefresh()
    {
        // MAX covers every row of METADATAGROUP_T, active or not, and always yields a single row.
        // In SQL that value is NULL when the table is empty or every track is NULL, which is how
        // this method can return null.
        return queryFirst(getMetadataGroupMaxRefreshStatementDescriptor);
    }
    
    /**
     * No parameter handler or parameter metadata is given, because the query takes no input.
     */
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
                new GenericAsyncRefreshMaintenanceImpl.GetMetadataGroupMaxRefreshRowHandler(), 
                new int[][]{{4}, {10}, {0}, {0}},
                null, 
                identifier, generationTime, collection, forceSingleBindIsolation, null,
                2);

    public int updateMetadataGroupDataActiveRefresh(String name)
    {
        // Every row with this name whose ACTIVE column is 'Y' gets the next value of
        // METADATAGROUP_REFRESH_SEQ as its track. A name with no such row changes nothing.
        return update(updateMetadataGroupDataActiveRefreshStatementDescriptor, name);
    }
    
    /** DB2 takes the sequence's next value as NEXT VALUE FOR, where the generic form has NEXTVAL. */
    @Metadata
    public static final StatementDescriptor updateMetadataGroupDataActiveRefreshStatementDescriptor =
            createStatementDescriptor(
                "updateMetadataGroupDataActiveRefresh(String)",
                "update METADATAGROUP_T SET ASYNC_REFRESH_TRACK = NEXT VALUE FOR METADATAGROUP_REFRESH_SEQ WHERE NAME = ? and ACTIVE = 'Y'", 
                new int[]{1},
                SqlStatementType.UPDATE, 
                null, 
                new GenericAsyncRefreshMaintenanceImpl.UpdateMetadataGroupDataActiveRefreshParameterHandler(), 
                new int[][]{{-1}, {255}, {0}, {1}},
                null, 
                null, 
                (int[][]) null,
                null, 
                identifier, generationTime, collection, forceSingleBindIsolation, null,
                3);

    public int setRepositoryUUID(Long mostSignificantBits, Long leastSignificantBits)
    {
        // Both halves are written only to rows whose COMPONENT matches the LIKE pattern and whose
        // halves are both 0 or both NULL, so once an identifier is stored, a second call leaves it
        // in place. For example, a row holding 0 and 0 is set, and a row already holding 12 and 34
        // is skipped. A row with 0 in one half and NULL in the other matches neither test, so it
        // is skipped too.
        return update(setRepositoryUUIDStatementDescriptor, mostSignificantBits, leastSignificantBits);
    }
    
    /**
     * Each inner parameter-metadata array has two entries, one per Long, in the order
     * mostSignificantBits then leastSignificantBits. This matches the order of the two markers in
     * the SET clause.
     */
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
                new GenericAsyncRefreshMaintenanceImpl.SetRepositoryUUIDParameterHandler(), 
                new int[][]{{-5, -5}, {19, 19}, {0, 0}, {1, 1}},
                null, 
                null, 
                (int[][]) null, 
                null, 
                identifier, generationTime, collection, forceSingleBindIsolation, null,
                4);

    public List<Map<String, Object>> getRepositoryUUID()
    {
        // queryList returns one map for each row whose COMPONENT matches the pattern, so the list
        // can hold several maps or none at all. Each map carries both UUID columns as stored,
        // including 0 or NULL where setRepositoryUUID has not yet written a value.
        return queryList(getRepositoryUUIDStatementDescriptor);
    }
    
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
                new GenericAsyncRefreshMaintenanceImpl.GetRepositoryUUIDRowHandler(), 
                new int[][]{{-5, -5}, {19, 19}, {0, 0}, {0, 0}},
                null, 
                identifier, generationTime, collection, forceSingleBindIsolation, null,
                5);
}
