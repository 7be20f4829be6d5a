/*
 * Declares through SQL annotations the statements for tracking metadata-group refreshes and
 * stamping a repository UUID; GenericAsyncRefreshMaintenanceImpl repeats the same SQL and runs it.
 */
package com.ibm.pdq.runtime.internal.repository.sql.generic;

import com.ibm.pdq.annotation.Select;
import com.ibm.pdq.annotation.Update;
import com.ibm.pdq.runtime.internal.repository.sql.AsyncRefreshMaintenance;
import com.ibm.pdq.runtime.internal.repository.sql.MetadataGroupDataActiveRefresh;

import java.util.List;
import java.util.Map;

public interface GenericAsyncRefreshMaintenance extends AsyncRefreshMaintenance
{
    /**
     * Only active groups with a track strictly above last_track come back, so passing an earlier
     * maximum returns only rows stamped since.
     */
    @Select(sql="select \"METADATAGROUP_KEY\", NAME, \"VERSION\", ASYNC_REFRESH_TRACK from METADATAGROUP_T where ASYNC_REFRESH_TRACK > ? and ACTIVE = 'Y'")
	public MetadataGroupDataActiveRefresh[] getMetadataGroupDataActiveRefresh(Integer last_track);
  
    /**
     * MAX covers inactive rows too and is NULL on an empty table.
     */
    @Select(sql="select MAX (ASYNC_REFRESH_TRACK) from METADATAGROUP_T")
    public Integer getMetadataGroupMaxRefresh();

    @Update(sql="update METADATAGROUP_T SET ASYNC_REFRESH_TRACK = METADATAGROUP_REFRESH_SEQ.NEXTVAL WHERE NAME = ? and ACTIVE = 'Y'")
    public int updateMetadataGroupDataActiveRefresh(String name);


    /**
     * Writes only where both halves are 0 or both are NULL, so an existing UUID is kept and a
     * repeat call changes nothing.
     */
    @Update(sql="update SCHEMA_VERSION_T set UUID_MOST_SIGNIFICANT_BITS = ?, UUID_LEAST_SIGNIFICANT_BITS = ? "
                + "where COMPONENT like 'com.ibm.pureQuery%' AND ((UUID_MOST_SIGNIFICANT_BITS = 0 AND UUID_LEAST_SIGNIFICANT_BITS = 0) "
                + "OR (UUID_MOST_SIGNIFICANT_BITS IS NULL AND UUID_LEAST_SIGNIFICANT_BITS IS NULL))")
    public int setRepositoryUUID(Long mostSignificantBits, Long leastSignificantBits);

    @Select(sql="select UUID_MOST_SIGNIFICANT_BITS, UUID_LEAST_SIGNIFICANT_BITS from SCHEMA_VERSION_T where COMPONENT like 'com.ibm.pureQuery%'")
    public List<Map<String, Object>> getRepositoryUUID();
}
