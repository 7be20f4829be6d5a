package com.ibm.pdq.runtime.internal.repository.api;

import com.ibm.pdq.runtime.internal.repository.MetadataException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages the runtime groups of a repository: each version of a group holds the capture data and
 * the properties (members) that an application reads at run time.
 */
public interface RuntimeGroupManager
{
    /**
     * The kinds of member a runtime group version holds; the SQL value is the METADATAGROUPMEMBERS_T.MEMBER_TYPE.
     */
    public enum MemberType
    {
        /**
         * Each constant has its own character, so fromSQLString finds at most one match. A new
         * constant reusing a character would never be returned by lookup, because the earlier one
         * matches first.
         */
        PDQXML('C'), BindProps('B'), GenProps('G'), PdqProps('P'), Other('O');

        /**
         * Set once by the constructor and never changed afterwards.
         */
        private char sqlValue;

        private MemberType(char sqlValue)
        {
            this.sqlValue = sqlValue;
        }

        public char getSqlValue()
        {
            return sqlValue;
        }

        /**
         * @return the member type for the SQL value, or null when none matches
         */
        public static MemberType fromSQLString(char ch)
        {
            // Matching is exact on the char, so a lower-case letter or any unlisted character
            // yields null, and callers must handle that.
            for (MemberType t : values()) {
                if (t.sqlValue == ch)
                    return t;
            }
            return null;
        }
    }

    public List<RuntimeGroup> list() throws MetadataException;

    public List<RuntimeGroup> list(String name) throws MetadataException;

    public void copy(String srcName, String srcVersion, String tgtName, String tgtVersion) throws MetadataException;

    public void create(String name, String version, String contactText) throws MetadataException;

    public void deactivateAllVersions(String name) throws MetadataException;

    public void delete(String name, String version) throws MetadataException;

    public int deleteAllVersions(String name) throws MetadataException;

    public Map<MemberType, SavedData> getData(String name, Set<MemberType> dataTypes) throws MetadataException;

    public Map<MemberType, SavedData> getData(String name, String version, Set<MemberType> dataTypes) throws MetadataException;

    public Map<MemberType, SavedDataInfo> getSavedDataInfo(String name, Set<MemberType> dataTypes) throws MetadataException;

    public Map<MemberType, SavedDataInfo> getSavedDataInfo(String name, String version, Set<MemberType> dataTypes) throws MetadataException;

    public void setActiveVersion(String name, String version) throws MetadataException;

    public void setContact(String name, String version, String contactText) throws MetadataException;

    public void setData(String name, String version, InputStream data, MemberType type, String sourceFileName) throws MetadataException;

    public void export(String name, String version, OutputStream os) throws MetadataException;

    public ImportInfo importData(String name, String version, InputStream is) throws MetadataException;
}
