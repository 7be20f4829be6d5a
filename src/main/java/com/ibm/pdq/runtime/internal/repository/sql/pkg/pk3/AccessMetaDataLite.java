/*
 * Declares the SQL for a metadata repository as annotated interface methods: each method runs
 * exactly the statement in its Select or Update annotation, with positional ? markers bound from
 * the method parameters in order and :name markers taken from the matching properties of the
 * single bean argument. The methods cover group member, group, capture data, metadata source,
 * contact and log tables, and every Update method returns the affected row count (the batch insert
 * returns one count per entry). Groups are addressed by name, type and version, so most
 * group-scoped statements come in pairs: one compares VERSION = ? and one tests VERSION IS NULL,
 * because an SQL equality against null never matches. The group-scoped lookups join through
 * METADATAGROUP_T to reach members, sources and contacts.
 */
package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk3;

import com.ibm.pdq.annotation.Select;
import com.ibm.pdq.annotation.Update;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Contact_t;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatagroup_t;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatagroupmembers_t;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatasource_t;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk2.Capturedata_t;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * No method has a body; a method's whole behavior is its SQL text, so changing a parameter list
 * means reordering the ? markers to match.
 */
public interface AccessMetaDataLite {
    // Support METADATAGROUPMEMBERS_T table.
    @Update(sql = "insert into METADATAGROUPMEMBERS_T (\"METADATAGROUP_KEY\", MEMBER_TYPE, \"METADATASRC_KEY\", CHILDGROUP_NAME, CHILDGROUP_TYPE) values (?, ?, ?, ?, ?)")
    int insertMetadataGroupMembers(int metadataGroupKey, String memberType, Integer metadataSrcKey, String childGroupName, String childGroupType);

    /**
     * Parameters follow marker order: the three SET values first, then the group key and member
     * type for the WHERE clause. When no row matches, this returns 0 and creates nothing, so
     * adding a member still needs insertMetadataGroupMembers.
     */
    @Update(sql = "update METADATAGROUPMEMBERS_T SET \"METADATASRC_KEY\"=?, CHILDGROUP_NAME=?, CHILDGROUP_TYPE=? where \"METADATAGROUP_KEY\" = ? and MEMBER_TYPE = ? ")
    int updateMetadataGroupMembers(Integer metadataSrcKey, String childGroupName, String childGroupType, int metadataGroupKey, String memberType);

    /**
     * Finds the group key by name, type and version in a subquery, so the caller needs no key. A
     * null groupVersion matches no group here; use the ...WithVersionNull variant for unversioned
     * groups.
     */
    @Update(sql = "update METADATAGROUPMEMBERS_T SET \"METADATASRC_KEY\"=?, CHILDGROUP_NAME=?, CHILDGROUP_TYPE=? where MEMBER_TYPE = ? and \"METADATAGROUP_KEY\" IN (select MDG.\"METADATAGROUP_KEY\" from METADATAGROUP_T MDG where MDG.NAME = ? and MDG.TYPE_ = ? and MDG.\"VERSION\" = ? )")
    int updateMetadataGroupMembersWithVersion(Integer metadataSrcKey, String childGroupName, String childGroupType, String memberType, String groupName, String groupType, String groupVersion);

    /**
     * Unversioned counterpart of the previous method; the IS NULL test selects groups whose
     * VERSION column holds no value.
     */
    @Update(sql = "update METADATAGROUPMEMBERS_T SET \"METADATASRC_KEY\"=?, CHILDGROUP_NAME=?, CHILDGROUP_TYPE=? where MEMBER_TYPE = ? and \"METADATAGROUP_KEY\" IN (select MDG.\"METADATAGROUP_KEY\" from METADATAGROUP_T MDG where MDG.NAME = ? and MDG.TYPE_ = ? and MDG.\"VERSION\" IS NULL )")
    int updateMetadataGroupMembersWithVersionNull(Integer metadataSrcKey, String childGroupName, String childGroupType, String memberType, String groupName, String groupType);

    /**
     * Removes every member row of this type in the group, but leaves any METADATASOURCE_T row
     * those members referenced; deleteMSW or deleteMSW2 removes those separately.
     */
    @Update(sql = "delete from METADATAGROUPMEMBERS_T where \"METADATAGROUP_KEY\" = ? and MEMBER_TYPE = ? ")
    int deleteMetadataGroupMembers(int metadataGroupKey, String memberType);

    // Support METADATAGROUP_T table.
    @Update(sql = "insert into METADATAGROUP_T (NAME, \"VERSION\", ACTIVE, TYPE_, \"CONTACT_KEY\") values (:name, :version, :active, :type_, :contact_key)")
    int insertMetadatagroup(Metadatagroup_t metadataGroup);

    /**
     * Deletes only the versioned group matching all three values; a null groupVersion deletes
     * nothing, which is why the two-argument overload exists.
     */
    @Update(sql = "delete from METADATAGROUP_T where NAME = ? and TYPE_ = ? and \"VERSION\" = ? ")
    int deleteMetadatagroup(String groupName, String groupType, String groupVersion);

    /**
     * Overload for groups whose VERSION is null.
     */
    @Update(sql = "delete from METADATAGROUP_T where NAME = ? and TYPE_ = ? and \"VERSION\" IS NULL ")
    int deleteMetadatagroup(String groupName, String groupType);
    
    /**
     * Activates one specific version of a name and type.
     */
    @Update(sql = "update METADATAGROUP_T SET ACTIVE='Y'  where NAME = ? and TYPE_ = ? and \"VERSION\" = ? ")
    int updateMetadatagroupActiveY(String groupName, String groupType, String groupVersion);
    
    /**
     * Activates the unversioned group of this name and type.
     */
    @Update(sql = "update METADATAGROUP_T SET ACTIVE='Y'  where NAME = ? and TYPE_ = ? and \"VERSION\" IS NULL ")
    int updateMetadatagroupActiveY(String groupName, String groupType);

    /**
     * Has no version filter, so it deactivates every version of the name and type. Example:
     * versions v1 and v2 both active; calling this sets both to N, and a following
     * updateMetadatagroupActiveY(name, type, v2) leaves only v2 active.
     */
    @Update(sql = "update METADATAGROUP_T SET ACTIVE='N'  where NAME = ? and TYPE_ = ? ")
    int updateMetadatagroupActiveN(String groupName, String groupType);

    /**
     * contactKey is an Integer, so passing null clears the group's contact link.
     */
    @Update(sql = "update METADATAGROUP_T SET \"CONTACT_KEY\"=? where NAME = ? and TYPE_ = ? and \"VERSION\" = ? ")
    int updateMetadatagroupSetContact(Integer contactKey, String groupName, String groupType, String groupVersion);

    /**
     * Same as the previous method for the group whose VERSION is null.
     */
    @Update(sql = "update METADATAGROUP_T SET \"CONTACT_KEY\"=? where NAME = ? and TYPE_ = ? and \"VERSION\" IS NULL ")
    int updateMetadatagroupSetContactNullVersion(Integer contactKey, String groupName, String groupType);

    // Support CAPTUREDATA_T table.
    @Select(sql = "select CD.\"CAPTUREDATA_KEY\", CD.GROUP_NAME, CD.GROUP_VERSION, CD.UPDATE_TIME, CD.CONTENT_LENGTH, CD.STATE, CD.STATE_TRANSITION_TIME from CAPTUREDATA_T CD")
    List<Map<String, Object>> getCDR();

    /**
     * Same columns as the no-argument getCDR but limited to one GROUP_NAME across all its
     * versions. Each row comes back as a map from column name to value, and CONTENT is left out to
     * keep rows small.
     */
    @Select(sql = "select CD.\"CAPTUREDATA_KEY\", CD.GROUP_NAME, CD.GROUP_VERSION, CD.UPDATE_TIME, CD.CONTENT_LENGTH, CD.STATE, CD.STATE_TRANSITION_TIME from CAPTUREDATA_T CD where CD.GROUP_NAME = ?")
    List<Map<String, Object>> getCDR(String groupName);

    /**
     * Lookup by capture data key; it returns a list, so an unknown key gives an empty list rather
     * than an error.
     */
    @Select(sql = "select CD.\"CAPTUREDATA_KEY\", CD.GROUP_NAME, CD.GROUP_VERSION, CD.UPDATE_TIME, CD.CONTENT_LENGTH, CD.STATE, CD.STATE_TRANSITION_TIME from CAPTUREDATA_T CD where CD.\"CAPTUREDATA_KEY\" = ?")
    List<Map<String, Object>> getCDR(int captureDataKey);

    /**
     * Reads only the CONTENT column, returning it as streams that the caller reads from the
     * iterator, separately from the metadata columns that getCDR returns.
     */
    @Select(sql = "select CD.CONTENT from CAPTUREDATA_T CD where CD.\"CAPTUREDATA_KEY\" = ?")
    Iterator<InputStream> getCDR2(int captureDataKey);

    // Support METADATASOURCE_T
    @Update(sql = "insert into METADATASOURCE_T (\"SOURCE\", SOURCEFILE) values (:source, :sourcefile)")
    int insertMSW(Metadatasource_t metadataSource);

    // Support METADATASOURCE_T
    @Update(sql = "update METADATASOURCE_T SET CONTENT = ? WHERE \"METADATASRC_KEY\" = ?")
    int updateMSW(byte[] content, int metadataSrcKey);

    /**
     * Like the two-argument updateMSW but also records contentLength, so the stored length can
     * stay in step with the new content.
     */
    @Update(sql = "update METADATASOURCE_T SET CONTENT = ?, CONTENT_LENGTH = ? WHERE \"METADATASRC_KEY\" = ?")
    int updateMSW(byte[] content, int contentLength, int metadataSrcKey);

    /**
     * Copies CONTENT, IMPORT_TIME and CONTENT_LENGTH into the row metadataSrcKey, each from the
     * row named by its own key. Example: updateMSW(7, 7, 7, 9) makes row 9 a copy of row 7 in
     * those three columns. If a source key has no row, that scalar subquery yields null and the
     * column is set to null.
     */
    @Update(sql = "update METADATASOURCE_T SET CONTENT = ( select CONTENT from METADATASOURCE_T MDS1 where MDS1.\"METADATASRC_KEY\" = ? ), IMPORT_TIME = ( select IMPORT_TIME from METADATASOURCE_T MDS1 where MDS1.\"METADATASRC_KEY\" = ? ), CONTENT_LENGTH = ( select CONTENT_LENGTH from METADATASOURCE_T MDS1 where MDS1.\"METADATASRC_KEY\" = ? ) WHERE \"METADATASRC_KEY\" = ? ")
    int updateMSW(int contentSourceKey, int importTimeSourceKey, int contentLengthSourceKey, int metadataSrcKey);

    /**
     * Inserts content and length with the row; IMPORT_TIME is not named in the column list.
     */
    @Update(sql = "insert into METADATASOURCE_T (\"SOURCE\", SOURCEFILE, CONTENT, CONTENT_LENGTH) values (:source, :sourcefile, :content, :content_length)")
    int insertMSW2(Metadatasource_t metadataSource);

    /**
     * Supplies every listed column from the bean, including import_time, for callers that keep an
     * existing timestamp.
     */
    @Update(sql = "insert into METADATASOURCE_T (\"SOURCE\", SOURCEFILE, CONTENT, CONTENT_LENGTH, IMPORT_TIME) values (:source, :sourcefile, :content, :content_length, :import_time)")
    int insertMSW_all(Metadatasource_t metadataSource);

    /**
     * IMPORT_TIME comes from the database clock (current_timestamp), not from a parameter.
     */
    @Update(sql = "update METADATASOURCE_T SET \"SOURCE\"=?, SOURCEFILE=?, CONTENT=?, CONTENT_LENGTH=?, IMPORT_TIME=current_timestamp  where \"METADATASRC_KEY\" = ?")
    int updateMSW2(String source, String sourceFile, byte[] content, int contentLength, int metadataSrcKey);

    /**
     * Updates every source referenced by a member of this type in the matching versioned group, so
     * more than one row can change. A member whose source key is null adds nothing to the IN list.
     */
    @Update(sql = "update METADATASOURCE_T SET \"SOURCE\"=?, SOURCEFILE=?, CONTENT=?, CONTENT_LENGTH=?, IMPORT_TIME=current_timestamp "
            + "where \"METADATASRC_KEY\" IN (select MDGM.\"METADATASRC_KEY\" from METADATAGROUP_T MDG, METADATAGROUPMEMBERS_T MDGM "
            + "where MDGM.\"METADATAGROUP_KEY\" = MDG.\"METADATAGROUP_KEY\" and MDGM.MEMBER_TYPE = ? "
            + "and MDG.NAME = ? and MDG.TYPE_ = ? and MDG.\"VERSION\" = ? )")
    int updateMSW(String source, String sourceFile, byte[] content, int contentLength, String memberType, String groupName, String groupType, String groupVersion);

    /**
     * Same update for the group whose VERSION is null.
     */
    @Update(sql = "update METADATASOURCE_T SET \"SOURCE\"=?, SOURCEFILE=?, CONTENT=?, CONTENT_LENGTH=?, IMPORT_TIME=current_timestamp "
            + "where \"METADATASRC_KEY\" IN (select MDGM.\"METADATASRC_KEY\" from METADATAGROUP_T MDG, METADATAGROUPMEMBERS_T MDGM "
            + "where MDGM.\"METADATAGROUP_KEY\" = MDG.\"METADATAGROUP_KEY\" and MDGM.MEMBER_TYPE = ? "
            + "and MDG.NAME = ? and MDG.TYPE_ = ? and MDG.\"VERSION\" IS NULL )")
    int updateMSW(String source, String sourceFile, byte[] content, int contentLength, String memberType, String groupName, String groupType);

    /**
     * Deletes only the source row; member rows that still hold this key are not touched.
     */
    @Update(sql = "delete from METADATASOURCE_T where \"METADATASRC_KEY\" = ?")
    int deleteMSW(int metadataSrcKey);

    /**
     * Filters by name and version only, with no TYPE_ test, so sources of same-named groups of
     * every type are deleted. The IS NOT NULL test keeps members without a source out of the
     * subquery, and the member rows themselves remain.
     */
    @Update(sql = "delete from METADATASOURCE_T where \"METADATASRC_KEY\" IN (SELECT MDGM.\"METADATASRC_KEY\" "
            + "FROM METADATAGROUP_T MDG, METADATAGROUPMEMBERS_T MDGM where MDGM.\"METADATAGROUP_KEY\" = MDG.\"METADATAGROUP_KEY\" "
            + "and MDGM.\"METADATASRC_KEY\" IS NOT NULL and MDG.NAME = ? and MDG.\"VERSION\" = ? )")
    int deleteMSW2(String groupName, String groupVersion);

    /**
     * Counterpart for groups whose VERSION is null; again no type filter.
     */
    @Update(sql = "delete from METADATASOURCE_T where \"METADATASRC_KEY\" IN (SELECT MDGM.\"METADATASRC_KEY\" "
            + "FROM METADATAGROUP_T MDG, METADATAGROUPMEMBERS_T MDGM where MDGM.\"METADATAGROUP_KEY\" = MDG.\"METADATAGROUP_KEY\" "
            + "and MDGM.\"METADATASRC_KEY\" IS NOT NULL and MDG.NAME = ? and MDG.\"VERSION\" IS NULL )")
    int deleteMSW2(String groupName);

    // Support CONTACT_T
    @Update(sql = "insert into CONTACT_T (CONTACT) values (:contact)")
    int insertCW(Contact_t contact);

    /**
     * Parameters run contact text first, then the key, matching the marker order.
     */
    @Update(sql = "update CONTACT_T  SET CONTACT=? where \"CONTACT_KEY\" = ? ")
    int updateCW(String contact, int contactKey);

    /**
     * Removes the contact row only; METADATAGROUP_T rows keep whatever CONTACT_KEY they hold.
     */
    @Update(sql = "delete from CONTACT_T where \"CONTACT_KEY\" = ? ")
    int deleteCW(int contactKey);

    // Support Iterator
    @Select(sql = "select MG.\"METADATAGROUP_KEY\", MG.NAME, MG.\"VERSION\", MG.ACTIVE, MG.TYPE_, MG.\"CONTACT_KEY\" "
            + "from METADATAGROUP_T MG where ( (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) "
            + "or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?)) ")
    Iterator<Metadatagroup_t> getMetadataGroupDataByGroup(String groupName1, String groupVersion1, String groupName2, String groupVersion2, String groupName3, String groupVersion3, 
                                                          String groupName4, String groupVersion4, String groupName5, String groupVersion5);
    
    /**
     * Takes up to five name and version pairs; an unneeded pair can be filled with nulls, because
     * comparisons with null never match. The join returns only members of groups found in
     * METADATAGROUP_T, with no type filter.
     */
    @Select(sql = "select MDGM.\"METADATAGROUP_KEY\", MDGM.MEMBER_TYPE, MDGM.\"METADATASRC_KEY\", MDGM.CHILDGROUP_KEY, MDGM.CHILDGROUP_NAME, MDGM.CHILDGROUP_TYPE "
     + "from METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG where MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" "
     + "and ( (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or "
     + "(MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?))")
    Iterator<Metadatagroupmembers_t> getMetadataGroupMembersDataByGroup(String groupName1, String groupVersion1, String groupName2, String groupVersion2, String groupName3, String groupVersion3, 
                                                          String groupName4, String groupVersion4, String groupName5, String groupVersion5);
    
    /**
     * Only groups with a matching CONTACT_KEY appear, and a contact shared by several matched
     * groups comes back once per group.
     */
    @Select(sql = "select CQ.\"CONTACT_KEY\", CQ.CONTACT FROM CONTACT_T CQ, METADATAGROUP_T MG where CQ.\"CONTACT_KEY\" = MG.\"CONTACT_KEY\" and "
                    + "( (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or "
                    + "(MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?))")
    Iterator<Contact_t> getContactDataByGroup(String groupName1, String groupVersion1, String groupName2, String groupVersion2, String groupName3, String groupVersion3, 
                                                          String groupName4, String groupVersion4, String groupName5, String groupVersion5);
    
    /**
     * Unlike the other by-group lookups, this matches the GROUP_NAME and GROUP_VERSION columns
     * stored in CAPTUREDATA_T directly, with no join. It also reads CONTENT, unlike getCDR.
     */
    @Select(sql = "select CD.\"CAPTUREDATA_KEY\", CD.GROUP_NAME, CD.GROUP_VERSION, CD.UPDATE_TIME, CD.CONTENT, CD.CONTENT_LENGTH, CD.STATE, CD.STATE_TRANSITION_TIME "
            + "FROM CAPTUREDATA_T CD where (CD.GROUP_NAME = ? and CD.GROUP_VERSION = ?) or (CD.GROUP_NAME = ? and CD.GROUP_VERSION = ?) or (CD.GROUP_NAME = ? and CD.GROUP_VERSION = ?) or "
            + "(CD.GROUP_NAME = ? and CD.GROUP_VERSION = ?) or (CD.GROUP_NAME = ? and CD.GROUP_VERSION = ?) ")
    Iterator<Capturedata_t> getCaptureDataByGroup(String groupName1, String groupVersion1, String groupName2, String groupVersion2, String groupName3, String groupVersion3, 
                                                  String groupName4, String groupVersion4, String groupName5, String groupVersion5);

    /**
     * Joins sources through member rows, so only members that reference a source yield a row. A
     * source shared by several matched members appears once for each.
     */
    @Select(sql = "select MDS.\"METADATASRC_KEY\", MDS.\"SOURCE\", MDS.IMPORT_TIME, MDS.CONTENT_LENGTH, MDS.CONTENT, MDS.SOURCEFILE from METADATASOURCE_T MDS, "
            + "METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG where MDS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.\"METADATAGROUP_KEY\" = "
            + "MG.\"METADATAGROUP_KEY\" and ((MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or "
            + "(MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?))")
    Iterator<Metadatasource_t> getMetadataSourceDataByGroup(String groupName1, String groupVersion1, String groupName2, String groupVersion2, String groupName3, String groupVersion3, 
                                                  String groupName4, String groupVersion4, String groupName5, String groupVersion5);

    /**
     * The LOG_KEY value comes from the column default, and the caller passes the remaining eight
     * values in column order; details is bound as a String.
     */
    @Update(sql = "insert into LOG_T (\"LOG_KEY\",GROUP_NAME,GROUP_VERSION,HOSTIP,LOG_TIME,LOG_MSG,LOG_LEVEL,LOGGER_ID,DUMP) values (default,?,?,?,?,?,?,?,?)")
    int insertLog(String groupName, String groupVersion, String hostIp, java.sql.Timestamp logTime, String message, String logLevel, int loggerId, String details);

    /**
     * Runs the insert once per list entry as a batch, taking each named value from that LogEntry's
     * property. It returns one count per entry, in list order.
     */
    @Update(sql = "insert into LOG_T (\"LOG_KEY\",GROUP_NAME,GROUP_VERSION,HOSTIP,LOG_TIME,LOG_MSG,LOG_LEVEL,LOGGER_ID,DUMP) values (default,:groupName,:groupVersion,:hostIp,:logTime,:message,:logLevel,:loggerId,:details)")
    int[] insertLogBatch(List<com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.LogEntry> entries);

    /**
     * Same insert as the String overload, but DUMP is bound from a Reader, so large text can be
     * sent as a stream instead of a String.
     */
    @Update(sql = "insert into LOG_T (\"LOG_KEY\",GROUP_NAME,GROUP_VERSION,HOSTIP,LOG_TIME,LOG_MSG,LOG_LEVEL,LOGGER_ID,DUMP) values (default,?,?,?,?,?,?,?,?)")
    int insertLog(String groupName, String groupVersion, String hostIp, java.sql.Timestamp logTime, String message, String logLevel, int loggerId, java.io.Reader details);
}
