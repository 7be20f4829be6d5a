/*
 * Holds one row of METADATAGROUP_T as read by the async-refresh track query: a row handler builds
 * each instance with the no-argument constructor and fills it through the setters, and callers
 * read the values back through the getters.
 */
package com.ibm.pdq.runtime.internal.repository.sql;

import com.ibm.pdq.annotation.Column;
import com.ibm.pdq.annotation.GeneratedKey;
import com.ibm.pdq.annotation.Id;

public class MetadataGroupDataActiveRefresh {

    protected int metadatagroup_key;
    protected String name;
    protected String version;
    /**
     * Kept as Integer rather than int so a NULL track column can be held as null instead of being
     * turned into 0.
     */
    protected Integer async_refresh_track;

    public MetadataGroupDataActiveRefresh(){}
    
    public MetadataGroupDataActiveRefresh(int metadatagroup_key, String name, String version,
            Integer async_refresh_track) {
        super();
        this.metadatagroup_key = metadatagroup_key;
        this.name = name;
        this.version = version;
        this.async_refresh_track = async_refresh_track;
    }
   
    @GeneratedKey
    @Id
    public int getMetadatagroup_key() {
        return metadatagroup_key;
    }

    /**
     * The column name is mapped on the setter, while the key annotations sit on both accessors of
     * the same field.
     */
    @Column(name="METADATAGROUP_KEY")
    @Id
    public void setMetadatagroup_key(int metadatagroup_key) {
        this.metadatagroup_key = metadatagroup_key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Integer getAsync_refresh_track() {
        return async_refresh_track;
    }

    public void setAsync_refresh_track(Integer async_refresh_track) {
        this.async_refresh_track = async_refresh_track;
    }    
}
