/*
 * Declares the SQL that reads and writes metadata groups, their member sources, contacts, schema
 * versions and capture data, as annotated pureQuery methods with no Java bodies. Each @Select
 * query binds its positional markers from the method arguments in declared order, and each @Update
 * statement returns a row count. Member sources are fetched through paired queries: one variant
 * includes the CONTENT column and its "NoContent" twin omits it. Lookups by version come in pairs
 * too, one using "= ?" and one using "IS NULL", because an SQL equality test against NULL never
 * matches.
 */
package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk2;

import com.ibm.pdq.annotation.Select;
import com.ibm.pdq.annotation.Update;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no state, so calls can be made in any order; each method stands alone against the
 * database.
 */
public interface AccessMetaDataAppl
{
    
    /**
     * Returns every member row of one group, including the child-group columns, with each row as a
     * map from column name to value. DISTINCT collapses exact duplicate member rows, and an
     * unknown key gives an empty list.
     */
    @Select (sql = "select distinct " + 
                   "MDGM.\"METADATAGROUP_KEY\", " +
                   "MDGM.MEMBER_TYPE, " +
                   "MDGM.\"METADATASRC_KEY\", " + 
                   "MDGM.CHILDGROUP_NAME, " +
                   "MDGM.CHILDGROUP_TYPE " +
                   "from METADATAGROUPMEMBERS_T MDGM " +
                   "where " +
                   "MDGM.\"METADATAGROUP_KEY\" = ? ")
    List<Map<String,Object>> getMetadataGroupKey(int metadataGroupKey);
    
    /**
     * Left outer join, so a group with no contact still appears, with a null CONTACT. Rows are
     * sorted by name, then version, which lets a caller see all versions of a name side by side.
     */
    @Select (sql="select distinct " + 
                 "MDG.\"METADATAGROUP_KEY\", " +
                 "MDG.NAME, " +
                 "MDG.\"VERSION\"," +
                 " MDG.TYPE_, " +
                 "MDG.ACTIVE, " + 
                 "MDG.\"CONTACT_KEY\", " +
                 "C.CONTACT from METADATAGROUP MDG left outer join CONTACT C " +
                 "on MDG.\"CONTACT_KEY\"=C.\"CONTACT_KEY\" " +
                 " ORDER BY NAME ASC, \"VERSION\" ASC ")
     List<Map<String, Object>> getMetadataGroup();
    
    
    /**
     * Same shape and ordering as the unfiltered group listing, narrowed to one TYPE_. A null type
     * matches nothing, because the test is an equality.
     */
    @Select (sql="select distinct " + 
                 "MDG.\"METADATAGROUP_KEY\", " +
                 "MDG.NAME, " +
                 "MDG.\"VERSION\"," +
                 " MDG.TYPE_, " +
                 "MDG.ACTIVE, " + 
                 "MDG.\"CONTACT_KEY\", " +
                 "C.CONTACT from METADATAGROUP MDG left outer join CONTACT C " +
                 "on MDG.\"CONTACT_KEY\"=C.\"CONTACT_KEY\" " + 
                 "where MDG.TYPE_ = ?" +
                 " ORDER BY NAME ASC, \"VERSION\" ASC ")
    List<Map<String, Object>> getMetadataGroupUsingType(String type );

    /**
     * Matches on an exact name, type and version and does not join CONTACT, so only the contact
     * key comes back. A null version returns no rows; use the two-argument overload for groups
     * whose version is NULL.
     */
    @Select (sql="select " +
                 "MDG.\"METADATAGROUP_KEY\", " + 
                 "MDG.NAME, " +
                 "MDG.\"VERSION\", " +
                 "MDG.TYPE_, " +
                 "MDG.ACTIVE, " +
                 "MDG.\"CONTACT_KEY\" from METADATAGROUP MDG " +
                 "where " +
                 "MDG.NAME = ? and " +
                 "MDG.TYPE_ = ? and " +
                 "MDG.\"VERSION\" = ? " )
    List<Map<String, Object>> getMetadataGroup(String name, String type, String version );
    
    /**
     * Handles the unversioned case that the three-argument overload cannot reach. For example,
     * name "A" and type "T" return the row only if its VERSION column is NULL.
     */
    @Select (sql="select " +
                 "MDG.\"METADATAGROUP_KEY\", " + 
                 "MDG.NAME, " +
                 "MDG.\"VERSION\", " +
                 "MDG.TYPE_, " +
                 "MDG.ACTIVE, " +
                 "MDG.\"CONTACT_KEY\" from METADATAGROUP MDG " +
                 "where " +
                 "MDG.NAME = ? and " +
                 "MDG.TYPE_ = ? and " +
                 "MDG.\"VERSION\" IS NULL " )
    List<Map<String, Object>> getMetadataGroup(String name, String type );
    
    /**
     * Ignores both version and ACTIVE, so it can return several keys when a name and type exist in
     * more than one version.
     */
    @Select (sql="select " +
                 "MDG.\"METADATAGROUP_KEY\" " +
                 "from METADATAGROUP MDG " +
                 "where " +
                 "MDG.NAME = ? and " +
                 "MDG.TYPE_ = ? " )
    List<Map<String, Object>> getMetadataGroupKey2(String name, String type);
        
    /**
     * Like the key lookup by name and type, but only rows with ACTIVE exactly 'Y' qualify. Any
     * other flag value, including NULL, is excluded.
     */
    @Select (sql="select " +
                 "MDG.\"METADATAGROUP_KEY\" " + 
                 "from METADATAGROUP MDG " +
                 "where " +
                 "MDG.NAME = ? and " +
                 "MDG.TYPE_ = ? and " +
                 "MDG.ACTIVE = 'Y' ")
     List<Map<String, Object>> getMetadataGroupKeyActiveY(String name, String type);
    
  
    /**
     * Lists all sources without CONTENT, so the large column is never read here.
     */
    @Select (sql="select distinct " +
                 "MDS.\"METADATASRC_KEY\"," + 
                 " MDS.\"SOURCE\", " + 
                 "MDS.SOURCEFILE, " + 
                 "MDS.IMPORT_TIME, " +  
                 "MDS.CONTENT_LENGTH from METADATASOURCE MDS")
    List<Map<String, Object>> getMetadataSrc_key();
    
    /**
     * Finds sources that no group member refers to, by excluding every key found in the members
     * table.
     */
    @Select ( sql="select distinct " +
                  "MDS.\"METADATASRC_KEY\", " +
                  "MDS.\"SOURCE\", " +
                  "MDS.SOURCEFILE, " +
                  "MDS.IMPORT_TIME, " +
                  "MDS.CONTENT_LENGTH from METADATASOURCE MDS " +
                  "where MDS.\"METADATASRC_KEY\" NOT IN (SELECT distinct MDGM.\"METADATASRC_KEY\" FROM METADATAGROUPMEMBERS_T MDGM )")
    List<Map<String, Object>> getMetadataSrc_keyNotInMetadataGroupMembers();
    
    /**
     * Yields the raw CONTENT of a single source as streams. An unknown key gives an iterator with
     * no elements.
     */
    @Select ( sql = "select " +
                    "MDS.CONTENT " + 
                    "from METADATASOURCE MDS where " +
                    "MDS.\"METADATASRC_KEY\" = ?")
    Iterator<InputStream> getMetadataSourceContent(int metadataSrcKey);
    
    /**
     * Joins sources to group members, so a source shared by several members of the group appears
     * once per membership, each with its own MEMBER_TYPE. There is no ACTIVE or version filter
     * here, unlike the lookups by name.
     */
    @Select ( sql= "select "+ 
                   "MDGM.MEMBER_TYPE, " +
                   "MDS.\"METADATASRC_KEY\", " +
                   "MDS.\"SOURCE\", " +
                   "MDS.SOURCEFILE, " +
                   "MDS.IMPORT_TIME, " +
                   "MDS.CONTENT_LENGTH, " +
                   "MDS.CONTENT " +
                   "from METADATASOURCE_T MDS, METADATAGROUPMEMBERS_T MDGM  " +
                   "where " +
                   "MDS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and " +
                   "MDGM.\"METADATAGROUP_KEY\" = ?")
    Iterator<MetadataSourceContentUsingGroupkey> getMetadataSourceContentUsingGroupkey(int metadataGroupKey);
    
    /**
     * Same rows as the group-key content query but without CONTENT, so members can be listed
     * without reading their data. It maps into the same result type.
     */
    @Select ( sql= "select "+ 
                   "MDGM.MEMBER_TYPE, " +
                   "MDS.\"METADATASRC_KEY\", " +
                   "MDS.\"SOURCE\", " +
                   "MDS.SOURCEFILE, " +
                   "MDS.IMPORT_TIME, " +
                   "MDS.CONTENT_LENGTH " +
                   "from METADATASOURCE_T MDS, METADATAGROUPMEMBERS_T MDGM  " +
                   "where " +
                   "MDS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and " +
                   "MDGM.\"METADATAGROUP_KEY\" = ?")
    Iterator<MetadataSourceContentUsingGroupkey> getMetadataSourceNoContentUsingGroupkey(int metadataGroupKey);
    
    /**
     * Resolves the group by name, type and ACTIVE = 'Y' and keeps only members whose type is one
     * of the five markers. All five must be bound; to ask for fewer types, repeat a value. For
     * example, "X","X","X","X","Y" selects types X and Y, and a null in a slot matches nothing.
     */
    @Select ( sql= "select "+ 
                   "MDGM.MEMBER_TYPE, " +
                   "MDS.\"METADATASRC_KEY\", " +
                   "MDS.\"SOURCE\", " +
                   "MDS.SOURCEFILE, " +
                   "MDS.IMPORT_TIME, " +
                   "MDS.CONTENT_LENGTH, " +
                   "MDG.\"VERSION\", " +
                   "MDS.CONTENT " +
                   "from METADATASOURCE_T MDS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MDG " +
                   "where " +
                   "MDS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and " +
                   "MDGM.\"METADATAGROUP_KEY\" = MDG.\"METADATAGROUP_KEY\" and " +
                   "MDGM.MEMBER_TYPE IN (?, ?, ?, ?, ?) and " +
                   "MDG.NAME = ? and " +
                   "MDG.TYPE_ = ? and " +
                   "MDG.ACTIVE = 'Y'")
    Iterator<MetadataSourceContent> getMetadataSourceContent(String memberType1, String memberType2, String memberType3, String memberType4, String memberType5, String name, String type);
    
    /**
     * Column list of the active-group content query minus CONTENT, with the same five-type filter
     * and ACTIVE = 'Y' rule.
     */
    @Select ( sql= "select "+ 
                   "MDGM.MEMBER_TYPE, " +
                   "MDS.\"METADATASRC_KEY\", " +
                   "MDS.\"SOURCE\", " +
                   "MDS.SOURCEFILE, " +
                   "MDS.IMPORT_TIME, " +
                   "MDS.CONTENT_LENGTH, " +
                   "MDG.\"VERSION\" " +
                   "from METADATASOURCE_T MDS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MDG " +
                   "where " +
                   "MDS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and " +
                   "MDGM.\"METADATAGROUP_KEY\" = MDG.\"METADATAGROUP_KEY\" and " +
                   "MDGM.MEMBER_TYPE IN (?, ?, ?, ?, ?) and " +
                   "MDG.NAME = ? and " +
                   "MDG.TYPE_ = ? and " +
                   "MDG.ACTIVE = 'Y'" )
    Iterator<MetadataSourceContent> getMetadataSourceNoContent(String memberType1, String memberType2, String memberType3, String memberType4, String memberType5, String name, String type);
    
    
    /**
     * Selects by an explicit version instead of the ACTIVE flag, so an inactive group is returned
     * as long as its version matches. A null version yields no rows; use the VersionNull variant
     * instead.
     */
    @Select ( sql= "select "+ 
                   "MDGM.MEMBER_TYPE, " +
                   "MDS.\"METADATASRC_KEY\", " +
                   "MDS.\"SOURCE\", " +
                   "MDS.SOURCEFILE, " +
                   "MDS.IMPORT_TIME, " +
                   "MDS.CONTENT_LENGTH, " +
                   "MDG.\"VERSION\", " +
                   "MDS.CONTENT " +
                   "from METADATASOURCE_T MDS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MDG " +
                   "where " +
                   "MDS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and " +
                   "MDGM.\"METADATAGROUP_KEY\" = MDG.\"METADATAGROUP_KEY\" and " +
                   "MDGM.MEMBER_TYPE IN (?, ?, ?, ?, ?) and " +
                   "MDG.NAME = ? and " +
                   "MDG.TYPE_ = ? and " +
                   "MDG.\"VERSION\" = ?" )
    Iterator<MetadataSourceContent> getMetadataSourceContent(String memberType1, String memberType2, String memberType3, String memberType4, String memberType5, String name, String type, String version);
    
    /**
     * Versioned lookup without CONTENT. Its arguments bind in the same order as the content
     * variant: the five member types, then name, type and version.
     */
    @Select ( sql= "select "+ 
                   "MDGM.MEMBER_TYPE, " +
                   "MDS.\"METADATASRC_KEY\", " +
                   "MDS.\"SOURCE\", " +
                   "MDS.SOURCEFILE, " +
                   "MDS.IMPORT_TIME, " +
                   "MDS.CONTENT_LENGTH, " +
                   "MDG.\"VERSION\" " +
                   "from METADATASOURCE_T MDS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MDG " +
                   "where " +
                   "MDS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and " +
                   "MDGM.\"METADATAGROUP_KEY\" = MDG.\"METADATAGROUP_KEY\" and " +
                   "MDGM.MEMBER_TYPE IN (?, ?, ?, ?, ?) and " +
                   "MDG.NAME = ? and " +
                   "MDG.TYPE_ = ? and " +
                   "MDG.\"VERSION\" = ?" )
    Iterator<MetadataSourceContent> getMetadataSourceNoContent(String memberType1, String memberType2, String memberType3, String memberType4, String memberType5, String name, String type, String version);
    
    
    /**
     * Covers groups whose VERSION is NULL, which the "= ?" overloads can never match. Like the
     * versioned form, it does not test ACTIVE.
     */
    @Select ( sql= "select "+ 
                   "MDGM.MEMBER_TYPE, " +
                   "MDS.\"METADATASRC_KEY\", " +
                   "MDS.\"SOURCE\", " +
                   "MDS.SOURCEFILE, " +
                   "MDS.IMPORT_TIME, " +
                   "MDS.CONTENT_LENGTH, " +
                   "MDG.\"VERSION\", " +
                   "MDS.CONTENT " +
                   "from METADATASOURCE_T MDS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MDG " +
                   "where " +
                   "MDS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and " +
                   "MDGM.\"METADATAGROUP_KEY\" = MDG.\"METADATAGROUP_KEY\" and " +
                   "MDGM.MEMBER_TYPE IN (?, ?, ?, ?, ?) and " +
                   "MDG.NAME = ? and " +
                   "MDG.TYPE_ = ? and " +
                   "MDG.\"VERSION\" IS NULL")
    Iterator<MetadataSourceContent> getMetadataSourceContentVersionNull(String memberType1, String memberType2, String memberType3, String memberType4, String memberType5, String name, String type);
    
    /**
     * NULL-version lookup without the CONTENT column, bound the same way as its content twin.
     */
    @Select ( sql= "select "+ 
                   "MDGM.MEMBER_TYPE, " +
                   "MDS.\"METADATASRC_KEY\", " +
                   "MDS.\"SOURCE\", " +
                   "MDS.SOURCEFILE, " +
                   "MDS.IMPORT_TIME, " +
                   "MDS.CONTENT_LENGTH, " +
                   "MDG.\"VERSION\" " +
                   "from METADATASOURCE_T MDS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MDG " +
                   "where " +
                   "MDS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and " +
                   "MDGM.\"METADATAGROUP_KEY\" = MDG.\"METADATAGROUP_KEY\" and " +
                   "MDGM.MEMBER_TYPE IN (?, ?, ?, ?, ?) and " +
                   "MDG.NAME = ? and " +
                   "MDG.TYPE_ = ? and " +
                   "MDG.\"VERSION\" IS NULL")
    Iterator<MetadataSourceContent> getMetadataSourceNoContentVersionNull(String memberType1, String memberType2, String memberType3, String memberType4, String memberType5, String name, String type);
    
    
    /**
     * Reads one capture-data row's descriptive columns and state but not CONTENT. It returns at
     * most the rows matching the key, which may be an empty list.
     */
    @Select ( sql= "select " +
                   "CD.\"CAPTUREDATA_KEY\", " +
                   "CD.GROUP_NAME, " +
                   "CD.GROUP_VERSION, " +
                   "CD.UPDATE_TIME, " +
                   "CD.CONTENT_LENGTH, " +
                   "CD.STATE, " +
                   "CD.STATE_TRANSITION_TIME " +
                   "from CAPTUREDATA_T CD where " +
                   "CD.\"CAPTUREDATA_KEY\" = ?")
    List<Map<String, Object>> getCDR(int captureDataKey);
    
    /**
     * Returns the contact of a group chosen by name, type and non-null version. An inner join
     * means a group without a matching contact gives an empty list.
     */
    @Select ( sql= "select " +
                  "C.\"CONTACT_KEY\", " +
                  "C.CONTACT " +
                  "from CONTACT C, METADATAGROUP MDG where " +
                  "C.\"CONTACT_KEY\" = MDG.\"CONTACT_KEY\" and " +
                  "MDG.NAME = ? and " +
                  "MDG.TYPE_ = ? and " +
                  "MDG.\"VERSION\" = ?")
    List<Map<String,Object>> getCR(String name, String type, String version);
    
    /**
     * NULL-version counterpart of the contact lookup, needed for the same reason as the other IS
     * NULL queries.
     */
    @Select ( sql= "select " +
                  "C.\"CONTACT_KEY\", " +
                  "C.CONTACT " +
                  "from CONTACT C, METADATAGROUP MDG where " +
                  "C.\"CONTACT_KEY\" = MDG.\"CONTACT_KEY\" and " +
                  "MDG.NAME = ? and " +
                  "MDG.TYPE_ = ? and " +
                  "MDG.\"VERSION\" IS NULL")
    List<Map<String,Object>> getCR(String name, String type);

    
    /**
     * Reads version rows only for components whose name begins with the prefix in the LIKE
     * pattern. The match is on the literal prefix, so a differently cased name is not found.
     */
    @Select ( sql = "select " +
                     "COMPONENT, " +
                     "\"VERSION\", " +
                     "\"RELEASE\", " +
                     "\"MOD\" from schema_version " +
                     "where COMPONENT like 'com.ibm.pureQuery%'")
    List<Map<String, Object>> getRU();
    
    
    /**
     * Named markers are filled from the matching properties of captureData. Only these four
     * columns are written; the key, the update time and the state columns are left out of the
     * statement.
     */
    @Update ( sql = "insert into CAPTUREDATA_T " +
                    "(GROUP_NAME, GROUP_VERSION, CONTENT, CONTENT_LENGTH) values (:group_name, :group_version, :content, :content_length)")
    int insertCDW(Capturedata_t captureData);
    
    /**
     * Writes the same columns as insertCDW plus update time, state and transition time, all taken
     * from captureData instead of being left out.
     */
    @Update ( sql = "insert into CAPTUREDATA_T " + 
            "(GROUP_NAME, GROUP_VERSION, CONTENT, CONTENT_LENGTH, UPDATE_TIME, STATE, STATE_TRANSITION_TIME) " +
            "values (:group_name, :group_version, :content, :content_length, :update_time, :state, :state_transition_time )")
    int insertCDW_all(Capturedata_t captureData);

    
    /**
     * Replaces content and length, while the database's current_timestamp supplies UPDATE_TIME
     * rather than a caller value. The result is the number of rows changed, so 0 means the key was
     * not found.
     */
    @Update ( sql = "update CAPTUREDATA_T SET CONTENT=?, CONTENT_LENGTH=?, UPDATE_TIME=current_timestamp " + 
                    " where CAPTUREDATA_KEY = ?")
    int updateCDW(byte[] content, Integer contentLength, int captureDataKey);
    
    /**
     * Unconditional delete by key; the returned count shows whether a row existed.
     */
    @Update ( sql = "delete from CAPTUREDATA_T where CAPTUREDATA_KEY = ?")
    int deleteCDW(int captureDataKey);
    
    /**
     * Deletes only if the stored length still equals the given one, acting as a guard against
     * content that changed in between. For example, with key 7 and length 1024, a row now holding
     * 2048 bytes is kept and the call returns 0.
     */
    @Update ( sql = "delete from CAPTUREDATA_T where CAPTUREDATA_KEY = ? and CONTENT_LENGTH = ? ")
    int deleteCDW(int captureDataKey, Integer contentLength);
    
    /**
     * Sets a new state and stamps the transition time from the database clock, regardless of
     * content.
     */
    @Update ( sql = "update CAPTUREDATA_T SET STATE=?, STATE_TRANSITION_TIME=current_timestamp " + 
                    " where CAPTUREDATA_KEY = ?")
    int updateCDW(String state, int captureDataKey);
    
    /**
     * State change guarded by content length, like the two-argument delete: a mismatch updates
     * nothing and returns 0. The length is an int here, so it cannot be passed as null.
     */
    @Update ( sql = "update CAPTUREDATA_T SET STATE=?, STATE_TRANSITION_TIME=current_timestamp " + 
            " where CAPTUREDATA_KEY = ? and CONTENT_LENGTH = ?")
    int updateCDW(String state, int captureDataKey, int contentLength);

}
