package com.ibm.pdq.runtime.internal.repository.sql;

import java.util.List;
import java.util.Map;

/**
 * The statements that track which runtime groups of the repository changed, so that the
 * applications that use them refresh their properties and captured SQL.
 */
public interface AsyncRefreshMaintenance
{
    /**
     * @return the active runtime groups changed after the given track number
     */
    public MetadataGroupDataActiveRefresh[] getMetadataGroupDataActiveRefresh(Integer last_track);

    /**
     * @return the highest track number, or null if no group has one
     */
    public Integer getMetadataGroupMaxRefresh();

    /**
     * Gives the active version of the named runtime group a new track number.
     */
    public int updateMetadataGroupDataActiveRefresh(String name);

    /**
     * Sets the repository's identifier where it has none yet.
     */
    public int setRepositoryUUID(Long mostSignificantBits, Long leastSignificantBits);

    /**
     * @return the repository's identifier: one map with its two halves
     */
    public List<Map<String, Object>> getRepositoryUUID();
}
