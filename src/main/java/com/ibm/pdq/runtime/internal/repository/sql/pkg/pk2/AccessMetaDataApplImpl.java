/*
 * Runs a fixed set of SQL statements against the metadata group, metadata source, capture data,
 * contact, schema version and log tables, and exposes each one as a method of AccessMetaDataAppl.
 * Every public method passes a static StatementDescriptor and its own arguments to an inherited
 * BaseData call (queryList, queryIterator, queryResults, update or updateMany) and returns that
 * call's result unchanged. Each descriptor bundles the SQL text, result column labels, per-column
 * type metadata, a nested parameter handler that binds the method's arguments to the ? markers by
 * position, and, for most statements, a nested row handler that turns a result row into a Map, a
 * bean or an InputStream. All descriptors are built once during class initialization and receive
 * the same identifier, generationTime and collection constants. Overloads that differ only by a
 * version argument pair an "= ?" test with an "IS NULL" test, because SQL equality does not match
 * a null version.
 */
package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk2;

import com.ibm.pdq.annotation.Metadata;
import com.ibm.pdq.runtime.generator.BaseData;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.LogEntry;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.runtime.statement.StatementDescriptor;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**Generated Data Access Class implementing AccessMetaDataAppl.
 */

public class AccessMetaDataApplImpl extends BaseData implements AccessMetaDataAppl{
/**
 * Returned by getGeneratorVersion and not handed to any descriptor in this class.
 */
public static final String generatorVersion="2.18.107";

/**
 * Passed as the identifier argument of every StatementDescriptor below; as a compile-time String
 * constant its value is fixed before any descriptor field is initialized.
 */
public static final  String identifier      = "AMDA";

/**
 * Passed unchanged to every descriptor together with identifier and collection; nothing in this
 * class reads or interprets the number itself.
 */
public static final long generationTime = 1279047241869L;

/**
 * Third shared value given to every descriptor; changing it changes what all statements in this
 * class are created with at once.
 */
public static final  String collection      = "IBMPDQ";

public static final String packageVersion= null;

public static final boolean forceSingleBindIsolation = false;

/**
 * Plain accessor over the constant field, so every instance reports the same value.
 */
public String getGeneratorVersion(){return generatorVersion;}

/**Execute statement getMetadataGroupKey
 * @param metadatagroup_key 
 * @return A list of instances of Map<String, Object>
 */
public List<Map<String, Object>> getMetadataGroupKey(int metadatagroup_key)
{
// The int argument is autoboxed to an Integer when it goes into the Object varargs of queryList,
// which is why the parameter handler can cast parameters[0] to Integer.
return queryList(getMetadataGroupKeyStatementDescriptor,metadatagroup_key);
}

/**
 * Descriptor for the member lookup: the String[] gives the result column labels, the first nested
 * int[][] holds four rows of metadata for the single ? marker and the second holds four rows for
 * the five result columns. Their first rows are java.sql.Types codes: 4 (INTEGER) for the
 * parameter, matching the Types.INTEGER used by the handler, and 4,1,4,12,1 (INTEGER, CHAR,
 * INTEGER, VARCHAR, CHAR) for the columns. DISTINCT collapses identical member rows, so a group
 * listing the same source twice with the same type and child values yields one map.
 */
@Metadata
public static final StatementDescriptor getMetadataGroupKeyStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("getMetadataGroupKey(int)","select distinct MDGM.\"METADATAGROUP_KEY\", MDGM.MEMBER_TYPE, MDGM.\"METADATASRC_KEY\", MDGM.CHILDGROUP_NAME, MDGM.CHILDGROUP_TYPE from METADATAGROUPMEMBERS_T MDGM where MDGM.\"METADATAGROUP_KEY\" = ? ",new int[] {1,5,1007,2,1003,7},SqlStatementType.QUERY,new String[]{"metadatagroup_key","member_type","metadatasrc_key","childgroup_name","childgroup_type"},new GetMetadataGroupKeyParameterHandler(),new int[][]{{4},{10},{0},{1}},null,new GetMetadataGroupKeyRowHandler(),new int[][]{{4,1,4,12,1},{10,1,10,255,1},{0,0,0,0,0},{0,1252,0,1252,1252}},null,identifier,generationTime, collection,false,null,1);

/**
 * Binds the one argument of getMetadataGroupKey(int) to the only ? marker in the WHERE clause.
 */
public static class GetMetadataGroupKeyParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
// Position 1 is the METADATAGROUP_KEY marker; a non-Integer in parameters[0] would fail the cast
// with ClassCastException before anything is bound.
setInteger(stmt,1,Types.INTEGER,((Integer)(parameters[0])));
}
}

/**
 * Converts each result row of the member lookup into a map keyed by the same lowercase labels
 * listed in the descriptor.
 */
public static class GetMetadataGroupKeyRowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler<Map<String, Object>> {
public Map<String, Object> handle(java.sql.ResultSet rs,Map<String, Object> returnObject) throws SQLException
{
// The incoming returnObject is ignored and a new HashMap is created per row, so entries in the
// returned list never share a map.
returnObject  = new java.util.HashMap<String, Object>();
// Columns are read by position, so the key-to-column pairing depends on the SELECT list order; a
// SQL NULL becomes a null value stored under its key rather than a missing key.
returnObject .put("metadatagroup_key",rs.getObject(1));
returnObject .put("member_type",rs.getObject(2));
returnObject .put("metadatasrc_key",rs.getObject(3));
returnObject .put("childgroup_name",rs.getObject(4));
returnObject .put("childgroup_type",rs.getObject(5));
return returnObject;
}
}

/**Execute statement getMetadataGroup
 * @return A list of instances of Map<String, Object>
 */
public List<Map<String, Object>> getMetadataGroup()
{
// No arguments are passed, so the descriptor carries no parameter handler and a null parameter
// metadata array.
return queryList(getMetadataGroupStatementDescriptor);
}

/**
 * The left outer join keeps groups that have no matching CONTACT row, giving them a null contact
 * column. The order clause is built by concatenating '"' chars around VERSION so the column name
 * reaches the SQL quoted; groups (b,1), (a,2), (a,1) come back as (a,1), (a,2), (b,1).
 */
@Metadata
public static final StatementDescriptor getMetadataGroupStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("getMetadataGroup()","select distinct MDG.\"METADATAGROUP_KEY\", MDG.NAME, MDG.\"VERSION\", MDG.TYPE_, MDG.ACTIVE, MDG.\"CONTACT_KEY\", C.CONTACT from METADATAGROUP MDG left outer join CONTACT C on MDG.\"CONTACT_KEY\"=C.\"CONTACT_KEY\"  ORDER BY NAME ASC, "+'"'+"VERSION"+'"'+" ASC ",new int[] {3,5,1007,2,1003,7},SqlStatementType.QUERY,new String[]{"metadatagroup_key","name","version","type_","active","contact_key","contact"},null,(int[][])null,null,new GetMetadataGroupRowHandler(),new int[][]{{4,12,12,1,1,4,12},{10,255,255,1,1,10,255},{0,0,0,0,0,0,0},{0,1252,1252,1252,1252,0,1252}},null,identifier,generationTime, collection,false,null,2);

/**
 * Maps all seven selected columns, including the joined contact text, into a new HashMap per row.
 */
public static class GetMetadataGroupRowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler<Map<String, Object>> {
public Map<String, Object> handle(java.sql.ResultSet rs,Map<String, Object> returnObject) throws SQLException
{
// A fresh map per row; reusing returnObject would make every list element the same object.
returnObject  = new java.util.HashMap<String, Object>();
returnObject .put("metadatagroup_key",rs.getObject(1));
returnObject .put("name",rs.getObject(2));
returnObject .put("version",rs.getObject(3));
returnObject .put("type_",rs.getObject(4));
returnObject .put("active",rs.getObject(5));
returnObject .put("contact_key",rs.getObject(6));
// Column 7 comes from the outer-joined CONTACT table and is null for groups without a contact.
returnObject .put("contact",rs.getObject(7));
return returnObject;
}
}

/**Execute statement getMetadataGroupUsingType
 * @param theType 
 * @return A list of instances of Map<String, Object>
 */
public List<Map<String, Object>> getMetadataGroupUsingType(String theType)
{
// Filters the same group listing as getMetadataGroup() by TYPE_; the argument fills the single ?
// marker.
return queryList(getMetadataGroupUsingTypeStatementDescriptor,theType);
}

/**
 * Same columns, join and ordering as the unfiltered listing, with MDG.TYPE_ = ? added; the
 * parameter metadata's first row is 1, the Types.CHAR code the handler uses.
 */
@Metadata
public static final StatementDescriptor getMetadataGroupUsingTypeStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("getMetadataGroupUsingType(String)","select distinct MDG.\"METADATAGROUP_KEY\", MDG.NAME, MDG.\"VERSION\", MDG.TYPE_, MDG.ACTIVE, MDG.\"CONTACT_KEY\", C.CONTACT from METADATAGROUP MDG left outer join CONTACT C on MDG.\"CONTACT_KEY\"=C.\"CONTACT_KEY\" where MDG.TYPE_ = ? ORDER BY NAME ASC, "+'"'+"VERSION"+'"'+" ASC ",new int[] {1,5,1007,2,1003,7},SqlStatementType.QUERY,new String[]{"metadatagroup_key","name","version","type_","active","contact_key","contact"},new GetMetadataGroupUsingTypeParameterHandler(),new int[][]{{1},{1},{0},{1}},null,new GetMetadataGroupUsingTypeRowHandler(),new int[][]{{4,12,12,1,1,4,12},{10,255,255,1,1,10,255},{0,0,0,0,0,0,0},{0,1252,1252,1252,1252,0,1252}},null,identifier,generationTime, collection,false,null,3);

/**
 * Binds the type filter, the only marker in this statement.
 */
public static class GetMetadataGroupUsingTypeParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
// Bound as CHAR, matching the descriptor; a null theType passes the cast but makes TYPE_ = ?
// unknown in SQL, so no rows are returned.
setString(stmt,1,Types.CHAR,((String)(parameters[0])));
}
}

/**
 * Builds the same seven-key map as GetMetadataGroupRowHandler, since both statements select the
 * same columns in the same order.
 */
public static class GetMetadataGroupUsingTypeRowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler<Map<String, Object>> {
public Map<String, Object> handle(java.sql.ResultSet rs,Map<String, Object> returnObject) throws SQLException
{
returnObject  = new java.util.HashMap<String, Object>();
returnObject .put("metadatagroup_key",rs.getObject(1));
returnObject .put("name",rs.getObject(2));
returnObject .put("version",rs.getObject(3));
returnObject .put("type_",rs.getObject(4));
returnObject .put("active",rs.getObject(5));
returnObject .put("contact_key",rs.getObject(6));
returnObject .put("contact",rs.getObject(7));
return returnObject;
}
}

/**Execute statement getMetadataGroup
 * @param name theName
 * @param type theType
 * @param version theVersion
 * @return A list of instances of Map<String, Object>
 */
public List<Map<String, Object>> getMetadataGroup(String name,String type,String version)
{
// Exact lookup by name, type and version; the arguments are passed in the order of the three ?
// markers, which is also the order the parameter handler binds them.
return queryList(getMetadataGroup_StatementDescriptor,name,type,version);
}

/**
 * Unlike the listing queries there is no DISTINCT, no contact join and no ordering, so six columns
 * come back and duplicates in METADATAGROUP would appear as separate maps. Parameter types 12,1,12
 * are VARCHAR, CHAR, VARCHAR.
 */
@Metadata
public static final StatementDescriptor getMetadataGroup_StatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("getMetadataGroup(String, String, String)","select MDG.\"METADATAGROUP_KEY\", MDG.NAME, MDG.\"VERSION\", MDG.TYPE_, MDG.ACTIVE, MDG.\"CONTACT_KEY\" from METADATAGROUP MDG where MDG.NAME = ? and MDG.TYPE_ = ? and MDG.\"VERSION\" = ? ",new int[] {1,5,1007,2,1003,7},SqlStatementType.QUERY,new String[]{"metadatagroup_key","name","version","type_","active","contact_key"},new GetMetadataGroup_ParameterHandler(),new int[][]{{12,1,12},{255,1,255},{0,0,0},{1,1,1}},null,new GetMetadataGroup_RowHandler(),new int[][]{{4,12,12,1,1,4},{10,255,255,1,1,10},{0,0,0,0,0,0},{0,1252,1252,1252,1252,0}},null,identifier,generationTime, collection,false,null,4);

/**
 * Binds name, type and version to markers 1, 2 and 3 in that order.
 */
public static class GetMetadataGroup_ParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
// NAME is bound as VARCHAR while TYPE_ at marker 2 is bound as CHAR, following the first row of
// the descriptor's parameter metadata.
setString(stmt,1,Types.VARCHAR,((String)(parameters[0])));
setString(stmt,2,Types.CHAR,((String)(parameters[1])));
// A null version here matches no row, because = never matches NULL in SQL; the two-argument
// overload exists for that case.
setString(stmt,3,Types.VARCHAR,((String)(parameters[2])));
}
}

/**
 * Six keys only; there is no contact entry because this statement does not join CONTACT.
 */
public static class GetMetadataGroup_RowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler<Map<String, Object>> {
public Map<String, Object> handle(java.sql.ResultSet rs,Map<String, Object> returnObject) throws SQLException
{
returnObject  = new java.util.HashMap<String, Object>();
returnObject .put("metadatagroup_key",rs.getObject(1));
returnObject .put("name",rs.getObject(2));
returnObject .put("version",rs.getObject(3));
returnObject .put("type_",rs.getObject(4));
returnObject .put("active",rs.getObject(5));
returnObject .put("contact_key",rs.getObject(6));
return returnObject;
}
}

/**Execute statement getMetadataGroup
 * @param name theName
 * @param type theType
 * @return A list of instances of Map<String, Object>
 */
public List<Map<String, Object>> getMetadataGroup(String name,String type)
{
// Selects groups whose VERSION is null, so only name and type are bound; calling the
// three-argument overload with a null version instead would return an empty list.
return queryList(getMetadataGroup__StatementDescriptor,name,type);
}

/**
 * Identical to the three-argument statement except that the version test is the literal IS NULL,
 * which removes the third marker and its metadata column.
 */
@Metadata
public static final StatementDescriptor getMetadataGroup__StatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("getMetadataGroup(String, String)","select MDG.\"METADATAGROUP_KEY\", MDG.NAME, MDG.\"VERSION\", MDG.TYPE_, MDG.ACTIVE, MDG.\"CONTACT_KEY\" from METADATAGROUP MDG where MDG.NAME = ? and MDG.TYPE_ = ? and MDG.\"VERSION\" IS NULL ",new int[] {1,5,1007,2,1003,7},SqlStatementType.QUERY,new String[]{"metadatagroup_key","name","version","type_","active","contact_key"},new GetMetadataGroup__ParameterHandler(),new int[][]{{12,1},{255,1},{0,0},{1,1}},null,new GetMetadataGroup__RowHandler(),new int[][]{{4,12,12,1,1,4},{10,255,255,1,1,10},{0,0,0,0,0,0},{0,1252,1252,1252,1252,0}},null,identifier,generationTime, collection,false,null,5);

/**
 * Binds two values; there is no third marker to fill.
 */
public static class GetMetadataGroup__ParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setString(stmt,1,Types.VARCHAR,((String)(parameters[0])));
setString(stmt,2,Types.CHAR,((String)(parameters[1])));
}
}

/**
 * Same six-key mapping as GetMetadataGroup_RowHandler.
 */
public static class GetMetadataGroup__RowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler<Map<String, Object>> {
public Map<String, Object> handle(java.sql.ResultSet rs,Map<String, Object> returnObject) throws SQLException
{
returnObject  = new java.util.HashMap<String, Object>();
returnObject .put("metadatagroup_key",rs.getObject(1));
returnObject .put("name",rs.getObject(2));
returnObject .put("version",rs.getObject(3));
returnObject .put("type_",rs.getObject(4));
returnObject .put("active",rs.getObject(5));
returnObject .put("contact_key",rs.getObject(6));
return returnObject;
}
}

/**Execute statement getMetadataGroupKey2
 * @param theName 
 * @param type_ 
 * @return A list of instances of Map<String, Object>
 */
public List<Map<String, Object>> getMetadataGroupKey2(String theName,String type_)
{
// Returns only the group keys for a name and type, across every version and active flag; each key
// arrives in its own single-entry map.
return queryList(getMetadataGroupKey2StatementDescriptor,theName,type_);
}

/**
 * Selects one INTEGER column, so the result metadata has a single column per row of the nested
 * array.
 */
@Metadata
public static final StatementDescriptor getMetadataGroupKey2StatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("getMetadataGroupKey2(String, String)","select MDG.\"METADATAGROUP_KEY\" from METADATAGROUP MDG where MDG.NAME = ? and MDG.TYPE_ = ? ",new int[] {1,5,1007,2,1003,7},SqlStatementType.QUERY,new String[]{"metadatagroup_key"},new GetMetadataGroupKey2ParameterHandler(),new int[][]{{12,1},{255,1},{0,0},{1,1}},null,new GetMetadataGroupKey2RowHandler(),new int[][]{{4},{10},{0},{0}},null,identifier,generationTime, collection,false,null,6);

/**
 * Name goes to marker 1 as VARCHAR and type_ to marker 2 as CHAR, the same pairing as the other
 * name-and-type statements.
 */
public static class GetMetadataGroupKey2ParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setString(stmt,1,Types.VARCHAR,((String)(parameters[0])));
setString(stmt,2,Types.CHAR,((String)(parameters[1])));
}
}

/**
 * Produces a map with the single key metadatagroup_key.
 */
public static class GetMetadataGroupKey2RowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler<Map<String, Object>> {
public Map<String, Object> handle(java.sql.ResultSet rs,Map<String, Object> returnObject) throws SQLException
{
returnObject  = new java.util.HashMap<String, Object>();
returnObject .put("metadatagroup_key",rs.getObject(1));
return returnObject;
}
}

/**Execute statement getMetadataGroupKeyActiveY
 * @param theName 
 * @param type_ 
 * @return A list of instances of Map<String, Object>
 */
public List<Map<String, Object>> getMetadataGroupKeyActiveY(String theName,String type_)
{
// Same lookup as getMetadataGroupKey2 but limited to groups flagged active; the flag value is
// fixed in the SQL and not passed in.
return queryList(getMetadataGroupKeyActiveYStatementDescriptor,theName,type_);
}

/**
 * ACTIVE = 'Y' is a literal, so a group with ACTIVE 'N' or null is excluded; for name and type
 * matching two rows flagged Y and N, only the Y row's key is returned.
 */
@Metadata
public static final StatementDescriptor getMetadataGroupKeyActiveYStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("getMetadataGroupKeyActiveY(String, String)","select MDG.\"METADATAGROUP_KEY\" from METADATAGROUP MDG where MDG.NAME = ? and MDG.TYPE_ = ? and MDG.ACTIVE = 'Y' ",new int[] {1,5,1007,2,1003,7},SqlStatementType.QUERY,new String[]{"metadatagroup_key"},new GetMetadataGroupKeyActiveYParameterHandler(),new int[][]{{12,1},{255,1},{0,0},{1,1}},null,new GetMetadataGroupKeyActiveYRowHandler(),new int[][]{{4},{10},{0},{0}},null,identifier,generationTime, collection,false,null,7);

/**
 * Binds the two markers exactly as GetMetadataGroupKey2ParameterHandler does.
 */
public static class GetMetadataGroupKeyActiveYParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setString(stmt,1,Types.VARCHAR,((String)(parameters[0])));
setString(stmt,2,Types.CHAR,((String)(parameters[1])));
}
}

/**
 * One-key map per row, same shape as the non-filtered key lookup.
 */
public static class GetMetadataGroupKeyActiveYRowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler<Map<String, Object>> {
public Map<String, Object> handle(java.sql.ResultSet rs,Map<String, Object> returnObject) throws SQLException
{
returnObject  = new java.util.HashMap<String, Object>();
returnObject .put("metadatagroup_key",rs.getObject(1));
return returnObject;
}
}

/**
 * Lists every metadata source without its CONTENT column; the descriptor is declared ahead of its
 * method, which does not matter because method bodies can refer to any static field. Result types
 * 4,12,12,93,4 are INTEGER, VARCHAR, VARCHAR, TIMESTAMP, INTEGER.
 */
@Metadata
public static final StatementDescriptor getMetadataSrc_keyStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("getMetadataSrc_key()","select distinct MDS.\"METADATASRC_KEY\", MDS.\"SOURCE\", MDS.SOURCEFILE, MDS.IMPORT_TIME, MDS.CONTENT_LENGTH from METADATASOURCE MDS",new int[] {3,5,1007,2,1003,7},SqlStatementType.QUERY,new String[]{"metadatasrc_key","source","sourcefile","import_time","content_length"},null,(int[][])null,null,new GetMetadataSrc_keyRowHandler(),new int[][]{{4,12,12,93,4},{10,255,2048,26,10},{0,0,0,6,0},{0,1252,1252,1252,0}},null,identifier,generationTime, collection,false,null,8);

/**
 * Maps the five descriptive source columns; the source content itself is not part of this result.
 */
public static class GetMetadataSrc_keyRowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler<Map<String, Object>> {
public Map<String, Object> handle(java.sql.ResultSet rs,Map<String, Object> returnObject) throws SQLException
{
returnObject  = new java.util.HashMap<String, Object>();
returnObject .put("metadatasrc_key",rs.getObject(1));
returnObject .put("source",rs.getObject(2));
returnObject .put("sourcefile",rs.getObject(3));
// IMPORT_TIME is declared as TIMESTAMP in the metadata, and getObject hands back whatever object
// the driver returns for it.
returnObject .put("import_time",rs.getObject(4));
returnObject .put("content_length",rs.getObject(5));
return returnObject;
}
}

/**Execute statement getMetadataSrc_key
 * @return A list of instances of Map<String, Object>
 */
public List<Map<String, Object>> getMetadataSrc_key()
{
// No parameters, so the descriptor passes null for both the parameter handler and its metadata.
return queryList(getMetadataSrc_keyStatementDescriptor);
}

/**Execute statement getMetadataSrc_keyNotInMetadataGroupMembers
 * @return A list of instances of Map<String, Object>
 */
public List<Map<String, Object>> getMetadataSrc_keyNotInMetadataGroupMembers()
{
// Lists only sources that no group member refers to.
return queryList(getMetadataSrc_keyNotInMetadataGroupMembersStatementDescriptor);
}

/**
 * The NOT IN subquery excludes any source key found in METADATAGROUPMEMBERS_T; with source keys 1,
 * 2, 3 and member rows pointing to 2, the result holds sources 1 and 3.
 */
@Metadata
public static final StatementDescriptor getMetadataSrc_keyNotInMetadataGroupMembersStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("getMetadataSrc_keyNotInMetadataGroupMembers()","select distinct MDS.\"METADATASRC_KEY\", MDS.\"SOURCE\", MDS.SOURCEFILE, MDS.IMPORT_TIME, MDS.CONTENT_LENGTH from METADATASOURCE MDS where MDS.\"METADATASRC_KEY\" NOT IN (SELECT distinct MDGM.\"METADATASRC_KEY\" FROM METADATAGROUPMEMBERS_T MDGM )",new int[] {3,5,1007,2,1003,7},SqlStatementType.QUERY,new String[]{"metadatasrc_key","source","sourcefile","import_time","content_length"},null,(int[][])null,null,new GetMetadataSrc_keyNotInMetadataGroupMembersRowHandler(),new int[][]{{4,12,12,93,4},{10,255,2048,26,10},{0,0,0,6,0},{0,1252,1252,1252,0}},null,identifier,generationTime, collection,false,null,9);

/**
 * Same five-key mapping as GetMetadataSrc_keyRowHandler, since the select list is the same.
 */
public static class GetMetadataSrc_keyNotInMetadataGroupMembersRowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler<Map<String, Object>> {
public Map<String, Object> handle(java.sql.ResultSet rs,Map<String, Object> returnObject) throws SQLException
{
returnObject  = new java.util.HashMap<String, Object>();
returnObject .put("metadatasrc_key",rs.getObject(1));
returnObject .put("source",rs.getObject(2));
returnObject .put("sourcefile",rs.getObject(3));
returnObject .put("import_time",rs.getObject(4));
returnObject .put("content_length",rs.getObject(5));
return returnObject;
}
}

/**Execute statement getMetadataSourceContent
 * @param metadatasrc_key 
 * @return An iterator over java.io.InputStream instances
 */
public Iterator<InputStream> getMetadataSourceContent(int metadatasrc_key)
{
// Uses queryIterator rather than queryList, so results are handed back through an Iterator of
// streams instead of a filled list.
return queryIterator(getMetadataSourceContentStatementDescriptor,metadatasrc_key);
}

/**
 * Selects only CONTENT, whose result type code 2004 is java.sql.Types.BLOB; the parameter is the
 * INTEGER source key.
 */
@Metadata
public static final StatementDescriptor getMetadataSourceContentStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("getMetadataSourceContent(int)","select MDS.CONTENT from METADATASOURCE MDS where MDS.\"METADATASRC_KEY\" = ?",new int[] {1,5,1007,2,1003,7},SqlStatementType.QUERY,new String[]{"content"},new GetMetadataSourceContentParameterHandler(),new int[][]{{4},{10},{0},{1}},null,new GetMetadataSourceContentRowHandler(),new int[][]{{2004},{1073741824},{0},{0}},null,identifier,generationTime, collection,false,null,10);

/**
 * Binds the source key to the single marker.
 */
public static class GetMetadataSourceContentParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setInteger(stmt,1,Types.INTEGER,((Integer)(parameters[0])));
}
}

/**
 * Returns the content column as a binary stream per row instead of building a map.
 */
public static class GetMetadataSourceContentRowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler<java.io.InputStream> {
public java.io.InputStream handle(java.sql.ResultSet rs,java.io.InputStream returnObject) throws SQLException
{
// getBinaryStream reads column 1, the only selected column; the passed returnObject is replaced
// and not used.
returnObject  = getBinaryStream(rs,1);
return returnObject;
}
}

/**Execute statement getMetadataSourceContentUsingGroupkey
 * @param metadatagroup_key 
 * @return An iterator over MetadataSourceContentUsingGroupkey instances
 */
public Iterator<MetadataSourceContentUsingGroupkey> getMetadataSourceContentUsingGroupkey(int metadatagroup_key)
{
// Returns every source belonging to one group, content included, as
// MetadataSourceContentUsingGroupkey beans through an iterator.
return queryIterator(getMetadataSourceContentUsingGroupkeyStatementDescriptor,metadatagroup_key);
}

/**
 * An inner join on METADATASRC_KEY; sources without a member row for the group are absent, and
 * with no DISTINCT a source listed twice in the group, under member types A and B, appears twice.
 * Column 7 is the BLOB content (type 2004).
 */
@Metadata
public static final StatementDescriptor getMetadataSourceContentUsingGroupkeyStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("getMetadataSourceContentUsingGroupkey(int)","select MDGM.MEMBER_TYPE, MDS.\"METADATASRC_KEY\", MDS.\"SOURCE\", MDS.SOURCEFILE, MDS.IMPORT_TIME, MDS.CONTENT_LENGTH, MDS.CONTENT from METADATASOURCE_T MDS, METADATAGROUPMEMBERS_T MDGM  where MDS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.\"METADATAGROUP_KEY\" = ?",new int[] {1,5,1007,2,1003,7},SqlStatementType.QUERY,new String[]{"member_type","metadatasrc_key","source","sourcefile","import_time","content_length","content"},new GetMetadataSourceContentUsingGroupkeyParameterHandler(),new int[][]{{4},{10},{0},{1}},null,new GetMetadataSourceContentUsingGroupkeyRowHandler(),new int[][]{{1,4,12,12,93,4,2004},{1,10,255,2048,26,10,1073741824},{0,0,0,0,6,0,0},{1252,0,1252,1252,1252,0,0}},null,identifier,generationTime, collection,false,null,11);

/**
 * Binds the group key as INTEGER to the only marker.
 */
public static class GetMetadataSourceContentUsingGroupkeyParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setInteger(stmt,1,Types.INTEGER,((Integer)(parameters[0])));
}
}

/**
 * Fills a new bean per row through typed getters instead of getObject, so each column is converted
 * to the setter's type here.
 */
public static class GetMetadataSourceContentUsingGroupkeyRowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler <MetadataSourceContentUsingGroupkey> {
public MetadataSourceContentUsingGroupkey handle(java.sql.ResultSet rs,MetadataSourceContentUsingGroupkey returnObject ) throws SQLException
{
returnObject  = new MetadataSourceContentUsingGroupkey();
// MEMBER_TYPE is read as a String from column 1; every later column index follows the SELECT order
// of the descriptor's SQL.
returnObject .setMember_type(getString(rs,1));
returnObject .setMetadatasrc_key(getIntObject(rs,2));
returnObject .setSource(getString(rs,3));
returnObject .setSourcefile(getString(rs,4));
returnObject .setImport_time(getTimestamp(rs,5));
returnObject .setContent_length(getIntObject(rs,6));
// Column 7 is the BLOB content, read as a byte array, so the whole content of each source is held
// in the bean.
returnObject .setContent(getBytes(rs,7));
return returnObject;
}
}

/**Execute statement getMetadataSourceNoContentUsingGroupkey
 * @param metadatagroup_key 
 * @return An iterator over MetadataSourceContentUsingGroupkey instances
 */
public Iterator<MetadataSourceContentUsingGroupkey> getMetadataSourceNoContentUsingGroupkey(int metadatagroup_key)
{
// Same lookup as getMetadataSourceContentUsingGroupkey, minus the content column, for callers that
// only need the descriptive fields.
return queryIterator(getMetadataSourceNoContentUsingGroupkeyStatementDescriptor,metadatagroup_key);
}

/**
 * The SQL matches the content variant except that MDS.CONTENT is dropped from the select list,
 * leaving six result columns in the metadata.
 */
@Metadata
public static final StatementDescriptor getMetadataSourceNoContentUsingGroupkeyStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("getMetadataSourceNoContentUsingGroupkey(int)","select MDGM.MEMBER_TYPE, MDS.\"METADATASRC_KEY\", MDS.\"SOURCE\", MDS.SOURCEFILE, MDS.IMPORT_TIME, MDS.CONTENT_LENGTH from METADATASOURCE_T MDS, METADATAGROUPMEMBERS_T MDGM  where MDS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.\"METADATAGROUP_KEY\" = ?",new int[] {1,5,1007,2,1003,7},SqlStatementType.QUERY,new String[]{"member_type","metadatasrc_key","source","sourcefile","import_time","content_length"},new GetMetadataSourceNoContentUsingGroupkeyParameterHandler(),new int[][]{{4},{10},{0},{1}},null,new GetMetadataSourceNoContentUsingGroupkeyRowHandler(),new int[][]{{1,4,12,12,93,4},{1,10,255,2048,26,10},{0,0,0,0,6,0},{1252,0,1252,1252,1252,0}},null,identifier,generationTime, collection,false,null,12);

/**
 * Binds the group key to the single marker, exactly as the content variant does.
 */
public static class GetMetadataSourceNoContentUsingGroupkeyParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setInteger(stmt,1,Types.INTEGER,((Integer)(parameters[0])));
}
}

/**
 * Returns the same bean type as the content variant, but setContent is not called because the
 * statement has no content column.
 */
public static class GetMetadataSourceNoContentUsingGroupkeyRowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler <MetadataSourceContentUsingGroupkey> {
public MetadataSourceContentUsingGroupkey handle(java.sql.ResultSet rs,MetadataSourceContentUsingGroupkey returnObject ) throws SQLException
{
returnObject  = new MetadataSourceContentUsingGroupkey();
returnObject .setMember_type(getString(rs,1));
returnObject .setMetadatasrc_key(getIntObject(rs,2));
returnObject .setSource(getString(rs,3));
returnObject .setSourcefile(getString(rs,4));
returnObject .setImport_time(getTimestamp(rs,5));
returnObject .setContent_length(getIntObject(rs,6));
return returnObject;
}
}

/**
 * Used by the seven-argument getMetadataSourceContent: joins source, member and group tables,
 * keeps members whose MEMBER_TYPE is one of five bound values, and requires the named group to be
 * flagged active. Parameter type codes 1,1,1,1,1,12,1 are CHAR for the five types, VARCHAR for the
 * name and CHAR for the group type.
 */
@Metadata
public static final StatementDescriptor getMetadataSourceContent_StatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("getMetadataSourceContent(String, String, String, String, String, String, String)","select MDGM.MEMBER_TYPE, MDS.\"METADATASRC_KEY\", MDS.\"SOURCE\", MDS.SOURCEFILE, MDS.IMPORT_TIME, MDS.CONTENT_LENGTH, MDG.\"VERSION\", MDS.CONTENT from METADATASOURCE_T MDS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MDG where MDS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.\"METADATAGROUP_KEY\" = MDG.\"METADATAGROUP_KEY\" and MDGM.MEMBER_TYPE IN (?, ?, ?, ?, ?) and MDG.NAME = ? and MDG.TYPE_ = ? and MDG.ACTIVE = 'Y'",new int[] {1,5,1007,2,1003,7},SqlStatementType.QUERY,new String[]{"member_type","metadatasrc_key","source","sourcefile","import_time","content_length","version","content"},new GetMetadataSourceContent_ParameterHandler(),new int[][]{{1,1,1,1,1,12,1},{1,1,1,1,1,255,1},{0,0,0,0,0,0,0},{1,1,1,1,1,1,1}},null,new GetMetadataSourceContent_RowHandler(),new int[][]{{1,4,12,12,93,4,12,2004},{1,10,255,2048,26,10,255,1073741824},{0,0,0,0,6,0,0,0},{1252,0,1252,1252,1252,0,1252,0}},null,identifier,generationTime, collection,false,null,13);

/**
 * Binds the five member types to markers 1 to 5, the group name to 6 and the group type to 7,
 * matching the left-to-right order of the markers in the SQL.
 */
public static class GetMetadataSourceContent_ParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
// Each IN slot is bound separately; repeating a value, such as passing A five times, simply
// matches type A, and a null slot matches nothing.
setString(stmt,1,Types.CHAR,((String)(parameters[0])));
setString(stmt,2,Types.CHAR,((String)(parameters[1])));
setString(stmt,3,Types.CHAR,((String)(parameters[2])));
setString(stmt,4,Types.CHAR,((String)(parameters[3])));
setString(stmt,5,Types.CHAR,((String)(parameters[4])));
// Marker 6 is MDG.NAME and is bound as VARCHAR, unlike the CHAR member-type and group-type markers
// around it.
setString(stmt,6,Types.VARCHAR,((String)(parameters[5])));
setString(stmt,7,Types.CHAR,((String)(parameters[6])));
}
}

/**
 * Builds a MetadataSourceContent bean holding the group's version in addition to the source
 * fields.
 */
public static class GetMetadataSourceContent_RowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler <MetadataSourceContent> {
public MetadataSourceContent handle(java.sql.ResultSet rs,MetadataSourceContent returnObject ) throws SQLException
{
returnObject  = new MetadataSourceContent();
returnObject .setMember_type(getString(rs,1));
returnObject .setMetadatasrc_key(getIntObject(rs,2));
returnObject .setSource(getString(rs,3));
returnObject .setSourcefile(getString(rs,4));
returnObject .setImport_time(getTimestamp(rs,5));
returnObject .setContent_length(getIntObject(rs,6));
// VERSION comes from the joined group row in column 7, ahead of the content column.
returnObject .setVersion(getString(rs,7));
// The content BLOB is column 8, the last one selected, and is read fully into a byte array.
returnObject .setContent(getBytes(rs,8));
return returnObject;
}
}

/**
 * Used by the seven-argument getMetadataSourceNoContent: the active-group join and filters of the
 * content variant, without MDS.CONTENT. Its field name has no underscore suffix, while its
 * eight-argument counterpart ends in a single underscore.
 */
@Metadata
public static final StatementDescriptor getMetadataSourceNoContentStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("getMetadataSourceNoContent(String, String, String, String, String, String, String)","select MDGM.MEMBER_TYPE, MDS.\"METADATASRC_KEY\", MDS.\"SOURCE\", MDS.SOURCEFILE, MDS.IMPORT_TIME, MDS.CONTENT_LENGTH, MDG.\"VERSION\" from METADATASOURCE_T MDS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MDG where MDS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.\"METADATAGROUP_KEY\" = MDG.\"METADATAGROUP_KEY\" and MDGM.MEMBER_TYPE IN (?, ?, ?, ?, ?) and MDG.NAME = ? and MDG.TYPE_ = ? and MDG.ACTIVE = 'Y'",new int[] {1,5,1007,2,1003,7},SqlStatementType.QUERY,new String[]{"member_type","metadatasrc_key","source","sourcefile","import_time","content_length","version"},new GetMetadataSourceNoContentParameterHandler(),new int[][]{{1,1,1,1,1,12,1},{1,1,1,1,1,255,1},{0,0,0,0,0,0,0},{1,1,1,1,1,1,1}},null,new GetMetadataSourceNoContentRowHandler(),new int[][]{{1,4,12,12,93,4,12},{1,10,255,2048,26,10,255},{0,0,0,0,6,0,0},{1252,0,1252,1252,1252,0,1252}},null,identifier,generationTime, collection,false,null,14);

/**
 * Same binding order as GetMetadataSourceContent_ParameterHandler: five member types, then name,
 * then group type.
 */
public static class GetMetadataSourceNoContentParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setString(stmt,1,Types.CHAR,((String)(parameters[0])));
setString(stmt,2,Types.CHAR,((String)(parameters[1])));
setString(stmt,3,Types.CHAR,((String)(parameters[2])));
setString(stmt,4,Types.CHAR,((String)(parameters[3])));
setString(stmt,5,Types.CHAR,((String)(parameters[4])));
setString(stmt,6,Types.VARCHAR,((String)(parameters[5])));
setString(stmt,7,Types.CHAR,((String)(parameters[6])));
}
}

/**
 * Fills the same MetadataSourceContent fields as the content variant except the content, which
 * this statement does not select.
 */
public static class GetMetadataSourceNoContentRowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler <MetadataSourceContent> {
public MetadataSourceContent handle(java.sql.ResultSet rs,MetadataSourceContent returnObject ) throws SQLException
{
returnObject  = new MetadataSourceContent();
returnObject .setMember_type(getString(rs,1));
returnObject .setMetadatasrc_key(getIntObject(rs,2));
returnObject .setSource(getString(rs,3));
returnObject .setSourcefile(getString(rs,4));
returnObject .setImport_time(getTimestamp(rs,5));
returnObject .setContent_length(getIntObject(rs,6));
returnObject .setVersion(getString(rs,7));
return returnObject;
}
}

/**Execute statement getMetadataSourceContent
 * @param t1 a member type to match
 * @param t2 a member type to match
 * @param t3 a member type to match
 * @param t4 a member type to match
 * @param t5 a member type to match
 * @param name the name of the group
 * @param typ the type
 * @param version the version of the group
 * @return An iterator over MetadataSourceContent instances
 */
public Iterator<MetadataSourceContent> getMetadataSourceContent(String t1,String t2,String t3,String t4,String t5,String name,String typ,String version)
{
// Selects by an explicit version instead of the active flag, using the double-underscore
// descriptor; arguments follow the SQL marker order with the version last.
return queryIterator(getMetadataSourceContent__StatementDescriptor,t1,t2,t3,t4,t5,name,typ,version);

}

/**Execute statement getMetadataSourceContent for the active group
 * @param t1 a member type to match
 * @param t2 a member type to match
 * @param t3 a member type to match
 * @param t4 a member type to match
 * @param t5 a member type to match
 * @param name the name of the group
 * @param typ the type
 * @return An iterator over MetadataSourceContent instances
 */
public Iterator<MetadataSourceContent> getMetadataSourceContent(String t1,String t2,String t3,String t4,String t5,String name,String typ)
{
// Without a version argument the query falls back to the group flagged ACTIVE = 'Y', through the
// single-underscore descriptor.
return queryIterator(getMetadataSourceContent_StatementDescriptor,t1,t2,t3,t4,t5,name,typ);
}

/**
 * Replaces the ACTIVE = 'Y' test with MDG."VERSION" = ?, adding an eighth marker typed VARCHAR
 * (12); a null version argument makes that test unknown, so no row matches.
 */
@Metadata
public static final StatementDescriptor getMetadataSourceContent__StatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("getMetadataSourceContent(String, String, String, String, String, String, String, String)","select MDGM.MEMBER_TYPE, MDS.\"METADATASRC_KEY\", MDS.\"SOURCE\", MDS.SOURCEFILE, MDS.IMPORT_TIME, MDS.CONTENT_LENGTH, MDG.\"VERSION\", MDS.CONTENT from METADATASOURCE_T MDS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MDG where MDS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.\"METADATAGROUP_KEY\" = MDG.\"METADATAGROUP_KEY\" and MDGM.MEMBER_TYPE IN (?, ?, ?, ?, ?) and MDG.NAME = ? and MDG.TYPE_ = ? and MDG.\"VERSION\" = ?",new int[] {1,5,1007,2,1003,7},SqlStatementType.QUERY,new String[]{"member_type","metadatasrc_key","source","sourcefile","import_time","content_length","version","content"},new GetMetadataSourceContent__ParameterHandler(),new int[][]{{1,1,1,1,1,12,1,12},{1,1,1,1,1,255,1,255},{0,0,0,0,0,0,0,0},{1,1,1,1,1,1,1,1}},null,new GetMetadataSourceContent__RowHandler(),new int[][]{{1,4,12,12,93,4,12,2004},{1,10,255,2048,26,10,255,1073741824},{0,0,0,0,6,0,0,0},{1252,0,1252,1252,1252,0,1252,0}},null,identifier,generationTime, collection,false,null,15);

/**
 * Binds eight values: five member types, name, group type and the version at marker 8.
 */
public static class GetMetadataSourceContent__ParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setString(stmt,1,Types.CHAR,((String)(parameters[0])));
setString(stmt,2,Types.CHAR,((String)(parameters[1])));
setString(stmt,3,Types.CHAR,((String)(parameters[2])));
setString(stmt,4,Types.CHAR,((String)(parameters[3])));
setString(stmt,5,Types.CHAR,((String)(parameters[4])));
setString(stmt,6,Types.VARCHAR,((String)(parameters[5])));
setString(stmt,7,Types.CHAR,((String)(parameters[6])));
// The version is the final marker, so it must stay last in both the method arguments and the
// binding order.
setString(stmt,8,Types.VARCHAR,((String)(parameters[7])));
}
}

/**
 * Same mapping as GetMetadataSourceContent_RowHandler, because the select list is identical.
 */
public static class GetMetadataSourceContent__RowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler <MetadataSourceContent> {
public MetadataSourceContent handle(java.sql.ResultSet rs,MetadataSourceContent returnObject ) throws SQLException
{
returnObject  = new MetadataSourceContent();
returnObject .setMember_type(getString(rs,1));
returnObject .setMetadatasrc_key(getIntObject(rs,2));
returnObject .setSource(getString(rs,3));
returnObject .setSourcefile(getString(rs,4));
returnObject .setImport_time(getTimestamp(rs,5));
returnObject .setContent_length(getIntObject(rs,6));
returnObject .setVersion(getString(rs,7));
returnObject .setContent(getBytes(rs,8));
return returnObject;
}
}

/**Execute statement getMetadataSourceNoContent
 * @param t1 a member type to match
 * @param t2 a member type to match
 * @param t3 a member type to match
 * @param t4 a member type to match
 * @param t5 a member type to match
 * @param name the name of the group
 * @param typ the type
 * @param version the version of the group
 * @return An iterator over MetadataSourceContent instances
 */
public Iterator<MetadataSourceContent> getMetadataSourceNoContent(String t1,String t2,String t3,String t4,String t5,String name,String typ,String version)
{
// Version-specific lookup without content; it uses the single-underscore descriptor, whereas the
// content family uses two underscores for its version-specific statement.
return queryIterator(getMetadataSourceNoContent_StatementDescriptor,t1,t2,t3,t4,t5,name,typ,version);

}

/**Execute statement getMetadataSourceNoContent for the active group
 * @param t1 a member type to match
 * @param t2 a member type to match
 * @param t3 a member type to match
 * @param t4 a member type to match
 * @param t5 a member type to match
 * @param name the name of the group
 * @param typ the type
 * @return An iterator over MetadataSourceContent instances
 */
public Iterator<MetadataSourceContent> getMetadataSourceNoContent(String t1,String t2,String t3,String t4,String t5,String name,String typ)
{
// Active-group lookup without content, using the descriptor whose name has no suffix.
return queryIterator(getMetadataSourceNoContentStatementDescriptor,t1,t2,t3,t4,t5,name,typ);
}

/**
 * The version-filtered, content-free statement: same joins and IN list as the others, with
 * "VERSION" = ? as the last condition and seven result columns.
 */
@Metadata
public static final StatementDescriptor getMetadataSourceNoContent_StatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("getMetadataSourceNoContent(String, String, String, String, String, String, String, String)","select MDGM.MEMBER_TYPE, MDS.\"METADATASRC_KEY\", MDS.\"SOURCE\", MDS.SOURCEFILE, MDS.IMPORT_TIME, MDS.CONTENT_LENGTH, MDG.\"VERSION\" from METADATASOURCE_T MDS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MDG where MDS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.\"METADATAGROUP_KEY\" = MDG.\"METADATAGROUP_KEY\" and MDGM.MEMBER_TYPE IN (?, ?, ?, ?, ?) and MDG.NAME = ? and MDG.TYPE_ = ? and MDG.\"VERSION\" = ?",new int[] {1,5,1007,2,1003,7},SqlStatementType.QUERY,new String[]{"member_type","metadatasrc_key","source","sourcefile","import_time","content_length","version"},new GetMetadataSourceNoContent_ParameterHandler(),new int[][]{{1,1,1,1,1,12,1,12},{1,1,1,1,1,255,1,255},{0,0,0,0,0,0,0,0},{1,1,1,1,1,1,1,1}},null,new GetMetadataSourceNoContent_RowHandler(),new int[][]{{1,4,12,12,93,4,12},{1,10,255,2048,26,10,255},{0,0,0,0,6,0,0},{1252,0,1252,1252,1252,0,1252}},null,identifier,generationTime, collection,false,null,16);

/**
 * Binds the eight markers in the same order as GetMetadataSourceContent__ParameterHandler.
 */
public static class GetMetadataSourceNoContent_ParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setString(stmt,1,Types.CHAR,((String)(parameters[0])));
setString(stmt,2,Types.CHAR,((String)(parameters[1])));
setString(stmt,3,Types.CHAR,((String)(parameters[2])));
setString(stmt,4,Types.CHAR,((String)(parameters[3])));
setString(stmt,5,Types.CHAR,((String)(parameters[4])));
setString(stmt,6,Types.VARCHAR,((String)(parameters[5])));
setString(stmt,7,Types.CHAR,((String)(parameters[6])));
setString(stmt,8,Types.VARCHAR,((String)(parameters[7])));
}
}

/**
 * Copies seven columns; the content field of the bean is not set here.
 */
public static class GetMetadataSourceNoContent_RowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler <MetadataSourceContent> {
public MetadataSourceContent handle(java.sql.ResultSet rs,MetadataSourceContent returnObject ) throws SQLException
{
returnObject  = new MetadataSourceContent();
returnObject .setMember_type(getString(rs,1));
returnObject .setMetadatasrc_key(getIntObject(rs,2));
returnObject .setSource(getString(rs,3));
returnObject .setSourcefile(getString(rs,4));
returnObject .setImport_time(getTimestamp(rs,5));
returnObject .setContent_length(getIntObject(rs,6));
returnObject .setVersion(getString(rs,7));
return returnObject;
}
}

/**Execute statement getMetadataSourceContentVersionNull
 * @param t1 a member type to match
 * @param t2 a member type to match
 * @param t3 a member type to match
 * @param t4 a member type to match
 * @param t5 a member type to match
 * @param name the name of the group
 * @param typ the type
 * @return An iterator over MetadataSourceContent instances
 */
public Iterator<MetadataSourceContent> getMetadataSourceContentVersionNull(String t1,String t2,String t3,String t4,String t5,String name,String typ)
{
// Same seven arguments as the active-group overload but a different filter: the group's VERSION
// must be null and the active flag is not checked.
return queryIterator(getMetadataSourceContentVersionNullStatementDescriptor,t1,t2,t3,t4,t5,name,typ);

}

/**
 * The IS NULL test needs no marker, so seven values are bound and the parameter metadata has seven
 * columns; the version column in the result will hold null for every row this statement returns.
 */
@Metadata
public static final StatementDescriptor getMetadataSourceContentVersionNullStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("getMetadataSourceContentVersionNull(String, String, String, String, String, String, String)","select MDGM.MEMBER_TYPE, MDS.\"METADATASRC_KEY\", MDS.\"SOURCE\", MDS.SOURCEFILE, MDS.IMPORT_TIME, MDS.CONTENT_LENGTH, MDG.\"VERSION\", MDS.CONTENT from METADATASOURCE_T MDS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MDG where MDS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.\"METADATAGROUP_KEY\" = MDG.\"METADATAGROUP_KEY\" and MDGM.MEMBER_TYPE IN (?, ?, ?, ?, ?) and MDG.NAME = ? and MDG.TYPE_ = ? and MDG.\"VERSION\" IS NULL",new int[] {1,5,1007,2,1003,7},SqlStatementType.QUERY,new String[]{"member_type","metadatasrc_key","source","sourcefile","import_time","content_length","version","content"},new GetMetadataSourceContentVersionNullParameterHandler(),new int[][]{{1,1,1,1,1,12,1},{1,1,1,1,1,255,1},{0,0,0,0,0,0,0},{1,1,1,1,1,1,1}},null,new GetMetadataSourceContentVersionNullRowHandler(),new int[][]{{1,4,12,12,93,4,12,2004},{1,10,255,2048,26,10,255,1073741824},{0,0,0,0,6,0,0,0},{1252,0,1252,1252,1252,0,1252,0}},null,identifier,generationTime, collection,false,null,17);

/**
 * Binds member types, name and group type exactly like the active-group handler, since the marker
 * layout is the same.
 */
public static class GetMetadataSourceContentVersionNullParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setString(stmt,1,Types.CHAR,((String)(parameters[0])));
setString(stmt,2,Types.CHAR,((String)(parameters[1])));
setString(stmt,3,Types.CHAR,((String)(parameters[2])));
setString(stmt,4,Types.CHAR,((String)(parameters[3])));
setString(stmt,5,Types.CHAR,((String)(parameters[4])));
setString(stmt,6,Types.VARCHAR,((String)(parameters[5])));
setString(stmt,7,Types.CHAR,((String)(parameters[6])));
}
}

/**
 * Maps eight columns, including the BLOB content as a byte array.
 */
public static class GetMetadataSourceContentVersionNullRowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler <MetadataSourceContent> {
public MetadataSourceContent handle(java.sql.ResultSet rs,MetadataSourceContent returnObject ) throws SQLException
{
returnObject  = new MetadataSourceContent();
returnObject .setMember_type(getString(rs,1));
returnObject .setMetadatasrc_key(getIntObject(rs,2));
returnObject .setSource(getString(rs,3));
returnObject .setSourcefile(getString(rs,4));
returnObject .setImport_time(getTimestamp(rs,5));
returnObject .setContent_length(getIntObject(rs,6));
returnObject .setVersion(getString(rs,7));
returnObject .setContent(getBytes(rs,8));
return returnObject;
}
}

/**Execute statement getMetadataSourceNoContentVersionNull
 * @param t1 a member type to match
 * @param t2 a member type to match
 * @param t3 a member type to match
 * @param t4 a member type to match
 * @param t5 a member type to match
 * @param name the name of the group
 * @param typ the type
 * @return An iterator over MetadataSourceContent instances
 */
public Iterator<MetadataSourceContent> getMetadataSourceNoContentVersionNull(String t1,String t2,String t3,String t4,String t5,String name,String typ)
{
// Content-free counterpart of getMetadataSourceContentVersionNull.
return queryIterator(getMetadataSourceNoContentVersionNullStatementDescriptor,t1,t2,t3,t4,t5,name,typ);

}

/**
 * Same SQL as the version-null content statement without MDS.CONTENT, so the result metadata stops
 * at seven columns.
 */
@Metadata
public static final StatementDescriptor getMetadataSourceNoContentVersionNullStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("getMetadataSourceNoContentVersionNull(String, String, String, String, String, String, String)","select MDGM.MEMBER_TYPE, MDS.\"METADATASRC_KEY\", MDS.\"SOURCE\", MDS.SOURCEFILE, MDS.IMPORT_TIME, MDS.CONTENT_LENGTH, MDG.\"VERSION\" from METADATASOURCE_T MDS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MDG where MDS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.\"METADATAGROUP_KEY\" = MDG.\"METADATAGROUP_KEY\" and MDGM.MEMBER_TYPE IN (?, ?, ?, ?, ?) and MDG.NAME = ? and MDG.TYPE_ = ? and MDG.\"VERSION\" IS NULL",new int[] {1,5,1007,2,1003,7},SqlStatementType.QUERY,new String[]{"member_type","metadatasrc_key","source","sourcefile","import_time","content_length","version"},new GetMetadataSourceNoContentVersionNullParameterHandler(),new int[][]{{1,1,1,1,1,12,1},{1,1,1,1,1,255,1},{0,0,0,0,0,0,0},{1,1,1,1,1,1,1}},null,new GetMetadataSourceNoContentVersionNullRowHandler(),new int[][]{{1,4,12,12,93,4,12},{1,10,255,2048,26,10,255},{0,0,0,0,6,0,0},{1252,0,1252,1252,1252,0,1252}},null,identifier,generationTime, collection,false,null,18);

/**
 * Seven markers, bound in the shared order: five member types, name, group type.
 */
public static class GetMetadataSourceNoContentVersionNullParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setString(stmt,1,Types.CHAR,((String)(parameters[0])));
setString(stmt,2,Types.CHAR,((String)(parameters[1])));
setString(stmt,3,Types.CHAR,((String)(parameters[2])));
setString(stmt,4,Types.CHAR,((String)(parameters[3])));
setString(stmt,5,Types.CHAR,((String)(parameters[4])));
setString(stmt,6,Types.VARCHAR,((String)(parameters[5])));
setString(stmt,7,Types.CHAR,((String)(parameters[6])));
}
}

/**
 * Copies seven columns and leaves the bean's content unset.
 */
public static class GetMetadataSourceNoContentVersionNullRowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler <MetadataSourceContent> {
public MetadataSourceContent handle(java.sql.ResultSet rs,MetadataSourceContent returnObject ) throws SQLException
{
returnObject  = new MetadataSourceContent();
returnObject .setMember_type(getString(rs,1));
returnObject .setMetadatasrc_key(getIntObject(rs,2));
returnObject .setSource(getString(rs,3));
returnObject .setSourcefile(getString(rs,4));
returnObject .setImport_time(getTimestamp(rs,5));
returnObject .setContent_length(getIntObject(rs,6));
returnObject .setVersion(getString(rs,7));
return returnObject;
}
}

/**Execute statement getCDR
 * @param capturedata_key a key for the capture data
 * @return A list of instances of Map<String, Object>
 */
public List<Map<String, Object>> getCDR(int capturedata_key)
{
// Reads one capture data row by key without its content; the list is empty when no row has the
// key.
return queryList(getCDRStatementDescriptor,capturedata_key);
}

/**
 * Result types 4,12,12,93,4,12,93 mark UPDATE_TIME and STATE_TRANSITION_TIME as TIMESTAMP; CONTENT
 * itself is not selected.
 */
@Metadata
public static final StatementDescriptor getCDRStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("getCDR(int)","select CD.\"CAPTUREDATA_KEY\", CD.GROUP_NAME, CD.GROUP_VERSION, CD.UPDATE_TIME, CD.CONTENT_LENGTH, CD.STATE, CD.STATE_TRANSITION_TIME from CAPTUREDATA_T CD where CD.\"CAPTUREDATA_KEY\" = ?",new int[] {1,5,1007,2,1003,7},SqlStatementType.QUERY,new String[]{"capturedata_key","group_name","group_version","update_time","content_length","state","state_transition_time"},new GetCDRParameterHandler(),new int[][]{{4},{10},{0},{1}},null,new GetCDRRowHandler(),new int[][]{{4,12,12,93,4,12,93},{10,255,255,26,10,255,26},{0,0,0,6,0,0,6},{0,1252,1252,1252,0,1252,1252}},null,identifier,generationTime, collection,false,null,19);

/**
 * Binds the capture data key as INTEGER to the single marker.
 */
public static class GetCDRParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setInteger(stmt,1,Types.INTEGER,((Integer)(parameters[0])));
}
}

/**
 * Seven-key map per row, named after the CAPTUREDATA_T columns.
 */
public static class GetCDRRowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler<Map<String, Object>> {
public Map<String, Object> handle(java.sql.ResultSet rs,Map<String, Object> returnObject) throws SQLException
{
returnObject  = new java.util.HashMap<String, Object>();
returnObject .put("capturedata_key",rs.getObject(1));
returnObject .put("group_name",rs.getObject(2));
returnObject .put("group_version",rs.getObject(3));
returnObject .put("update_time",rs.getObject(4));
returnObject .put("content_length",rs.getObject(5));
returnObject .put("state",rs.getObject(6));
returnObject .put("state_transition_time",rs.getObject(7));
return returnObject;
}
}

/**Execute statement getCR
 * @param theName a group name
 * @param type_ a type
 * @param version a version
 * @return A list of instances of Map<String, Object>
 */
public List<Map<String, Object>> getCR(String theName,String type_,String version)
{
// Finds the contact of an exact name, type and version; groups without a matching CONTACT row
// yield nothing because this is an inner join.
return queryList(getCRStatementDescriptor,theName,type_,version);
}

/**
 * Joins CONTACT to METADATAGROUP on CONTACT_KEY and filters on all three group fields, returning
 * only the two contact columns.
 */
@Metadata
public static final StatementDescriptor getCRStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("getCR(String, String, String)","select C.\"CONTACT_KEY\", C.CONTACT from CONTACT C, METADATAGROUP MDG where C.\"CONTACT_KEY\" = MDG.\"CONTACT_KEY\" and MDG.NAME = ? and MDG.TYPE_ = ? and MDG.\"VERSION\" = ?",new int[] {1,5,1007,2,1003,7},SqlStatementType.QUERY,new String[]{"contact_key","contact"},new GetCRParameterHandler(),new int[][]{{12,1,12},{255,1,255},{0,0,0},{1,1,1}},null,new GetCRRowHandler(),new int[][]{{4,12},{10,255},{0,0},{0,1252}},null,identifier,generationTime, collection,false,null,20);

/**
 * Same name, type and version binding order and types as GetMetadataGroup_ParameterHandler.
 */
public static class GetCRParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setString(stmt,1,Types.VARCHAR,((String)(parameters[0])));
setString(stmt,2,Types.CHAR,((String)(parameters[1])));
setString(stmt,3,Types.VARCHAR,((String)(parameters[2])));
}
}

/**
 * Two-key map holding the contact key and text.
 */
public static class GetCRRowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler<Map<String, Object>> {
public Map<String, Object> handle(java.sql.ResultSet rs,Map<String, Object> returnObject) throws SQLException
{
returnObject  = new java.util.HashMap<String, Object>();
returnObject .put("contact_key",rs.getObject(1));
returnObject .put("contact",rs.getObject(2));
return returnObject;
}
}

/**Execute statement getCR
 * @param theName a group name
 * @param type_ a type
 * @return A list of instances of Map<String, Object>
 */
public List<Map<String, Object>> getCR(String theName,String type_)
{
// Contact lookup for a group with a null version, mirroring getMetadataGroup(String, String).
return queryList(getCR_StatementDescriptor,theName,type_);
}

/**
 * The version condition is IS NULL, so only name and type are bound.
 */
@Metadata
public static final StatementDescriptor getCR_StatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("getCR(String, String)","select C.\"CONTACT_KEY\", C.CONTACT from CONTACT C, METADATAGROUP MDG where C.\"CONTACT_KEY\" = MDG.\"CONTACT_KEY\" and MDG.NAME = ? and MDG.TYPE_ = ? and MDG.\"VERSION\" IS NULL",new int[] {1,5,1007,2,1003,7},SqlStatementType.QUERY,new String[]{"contact_key","contact"},new GetCR_ParameterHandler(),new int[][]{{12,1},{255,1},{0,0},{1,1}},null,new GetCR_RowHandler(),new int[][]{{4,12},{10,255},{0,0},{0,1252}},null,identifier,generationTime, collection,false,null,21);

/**
 * Binds name as VARCHAR and type_ as CHAR to the two markers.
 */
public static class GetCR_ParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setString(stmt,1,Types.VARCHAR,((String)(parameters[0])));
setString(stmt,2,Types.CHAR,((String)(parameters[1])));
}
}

/**
 * Same two-key mapping as GetCR_RowHandler.
 */
public static class GetCR_RowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler<Map<String, Object>> {
public Map<String, Object> handle(java.sql.ResultSet rs,Map<String, Object> returnObject) throws SQLException
{
returnObject  = new java.util.HashMap<String, Object>();
returnObject .put("contact_key",rs.getObject(1));
returnObject .put("contact",rs.getObject(2));
return returnObject;
}
}

/**Execute statement getRU
 * @return A list of instances of Map<String, Object>
 */
public List<Map<String, Object>> getRU()
{
// Lists schema_version rows whose COMPONENT starts with the prefix in the LIKE pattern; the
// trailing % matches any remainder of the name.
return queryList(getRUStatementDescriptor);
}

/**
 * VERSION, RELEASE and MOD are quoted identifiers in the SQL, and all three are INTEGER (4) in the
 * result metadata.
 */
@Metadata
public static final StatementDescriptor getRUStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("getRU()","select COMPONENT, \"VERSION\", \"RELEASE\", \"MOD\" from schema_version where COMPONENT like 'com.ibm.pureQuery%'",new int[] {3,5,1007,2,1003,7},SqlStatementType.QUERY,new String[]{"component","version","release","mod"},null,(int[][])null,null,new GetRURowHandler(),new int[][]{{12,4,4,4},{255,10,10,10},{0,0,0,0},{1252,0,0,0}},null,identifier,generationTime, collection,false,null,22);

/**
 * Four-key map per row, one key per selected column.
 */
public static class GetRURowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler<Map<String, Object>> {
public Map<String, Object> handle(java.sql.ResultSet rs,Map<String, Object> returnObject) throws SQLException
{
returnObject  = new java.util.HashMap<String, Object>();
returnObject .put("component",rs.getObject(1));
returnObject .put("version",rs.getObject(2));
returnObject .put("release",rs.getObject(3));
returnObject .put("mod",rs.getObject(4));
return returnObject;
}
}

/**Execute statement insertCDW
 * @param capturedata_t an object
 * @return An int whose value indicates the number of rows affected
 */
public  int insertCDW(Capturedata_t capturedata_t)
{
// The bean is passed twice: first as the object the insert row handler writes the generated key
// into, then as the single parameter the parameter handler reads its values from.
return update(capturedata_t,insertCDWStatementDescriptor,capturedata_t);
}

/**
 * Inserts four columns and leaves CAPTUREDATA_KEY to the database; the String[] names that column
 * as the one to return, and the row handler's metadata types it as INTEGER.
 */
@Metadata
public static final StatementDescriptor insertCDWStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("insertCDW(com.ibm.pdq.runtime.internal.repository.sql.pkg.pk2.Capturedata_t)","insert into CAPTUREDATA_T (GROUP_NAME, GROUP_VERSION, CONTENT, CONTENT_LENGTH) values ( ? ,  ? ,  ? ,  ? )",new int[] {1},SqlStatementType.INSERT,new String[]{"CAPTUREDATA_KEY"},new InsertCDWParameterHandler(),new int[][]{{12,12,2004,4},{255,255,1073741824,10},{0,0,0,0},{1,1,1,1}},null,new InsertCDWRowHandler(),new int[][]{{4},{10},{0},{0}},null,identifier,generationTime, collection,false,null,23);

/**
 * Reads the bean's getters rather than positional arguments, since the method passes one bean as
 * parameters[0].
 */
public static class InsertCDWParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
Capturedata_t bean0=(Capturedata_t)(parameters[0]);
setString(stmt,1,Types.VARCHAR,bean0.getGroup_name());
setString(stmt,2,Types.VARCHAR,bean0.getGroup_version());
// Content is bound as a BLOB from the byte array cast of getContent; marker 3 matches CONTENT in
// the insert column list.
setBytes(stmt,3,Types.BLOB,(byte[])bean0.getContent());
setInteger(stmt,4,Types.INTEGER,bean0.getContent_length());
}
}

/**
 * Receives the key result row and the same bean given to insertCDW, and copies the generated key
 * into it.
 */
protected static class InsertCDWRowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler<Capturedata_t>{
public Capturedata_t handle(java.sql.ResultSet rs,Capturedata_t bean) throws SQLException
{
// Column 1 is the single returned key column; after the insert the caller's bean carries its new
// CAPTUREDATA_KEY.
bean.setCapturedata_key(getInt(rs,1));
return bean;
}
}

/**Execute statement insertCDW_all
 * @param capturedata_t an object
 * @return An int whose value indicates the number of rows affected
 */
public  int insertCDW_all(Capturedata_t capturedata_t)
{
// Same double-bean call as insertCDW, for the seven-column insert.
return update(capturedata_t,insertCDW_allStatementDescriptor,capturedata_t);
}

/**
 * Adds UPDATE_TIME, STATE and STATE_TRANSITION_TIME to the insert, so those values come from the
 * bean rather than from the database.
 */
@Metadata
public static final StatementDescriptor insertCDW_allStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("insertCDW_all(com.ibm.pdq.runtime.internal.repository.sql.pkg.pk2.Capturedata_t)","insert into CAPTUREDATA_T (GROUP_NAME, GROUP_VERSION, CONTENT, CONTENT_LENGTH, UPDATE_TIME, STATE, STATE_TRANSITION_TIME) values ( ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ?  )",new int[] {1},SqlStatementType.INSERT,new String[]{"CAPTUREDATA_KEY"},new InsertCDW_allParameterHandler(),new int[][]{{12,12,2004,4,93,12,93},{255,255,1073741824,10,26,255,26},{0,0,0,0,6,0,6},{1,1,1,1,1,1,1}},null,new InsertCDW_allRowHandler(),new int[][]{{4},{10},{0},{0}},null,identifier,generationTime, collection,false,null,24);

/**
 * Binds seven bean properties in the order of the insert's column list.
 */
public static class InsertCDW_allParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
Capturedata_t bean0=(Capturedata_t)(parameters[0]);
setString(stmt,1,Types.VARCHAR,bean0.getGroup_name());
setString(stmt,2,Types.VARCHAR,bean0.getGroup_version());
setBytes(stmt,3,Types.BLOB,(byte[])bean0.getContent());
setInteger(stmt,4,Types.INTEGER,bean0.getContent_length());
// Both timestamps are bound from the bean as TIMESTAMP, with markers 5 and 7 matching UPDATE_TIME
// and STATE_TRANSITION_TIME.
setTimestamp(stmt,5,Types.TIMESTAMP,bean0.getUpdate_time());
setString(stmt,6,Types.VARCHAR,bean0.getState());
setTimestamp(stmt,7,Types.TIMESTAMP,bean0.getState_transition_time());
}
}

/**
 * Writes the generated key back into the bean, as InsertCDWRowHandler does.
 */
protected static class InsertCDW_allRowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler<Capturedata_t>{
public Capturedata_t handle(java.sql.ResultSet rs,Capturedata_t bean) throws SQLException
{
bean.setCapturedata_key(getInt(rs,1));
return bean;
}
}

/**Execute statement updateCDW
 * @param content content to add
 * @param content_length length of content
 * @param capture_data_key a key for the capture data
 * @return An int whose value indicates the number of rows affected
 */
public  int updateCDW(byte[] content,Integer content_length,int capture_data_key)
{
// Replaces the content and its length for one row; UPDATE_TIME is set by the database, so the
// caller supplies only three values.
return update(updateCDWStatementDescriptor,content,content_length,capture_data_key);
}

/**
 * An UPDATE with no returned columns, so there is no row handler; current_timestamp is evaluated
 * in the SQL rather than bound.
 */
@Metadata
public static final StatementDescriptor updateCDWStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("updateCDW(byte[], Integer, int)","update CAPTUREDATA_T SET CONTENT=?, CONTENT_LENGTH=?, UPDATE_TIME=current_timestamp  where CAPTUREDATA_KEY = ?",new int[] {1},SqlStatementType.UPDATE,null,new UpdateCDWParameterHandler(),new int[][]{{2004,4,4},{1073741824,10,10},{0,0,0},{1,1,1}},null,null,(int[][])null,null,identifier,generationTime, collection,false,null,25);

/**
 * Binds content, length and key; for updateCDW(bytes, 5, 42), CONTENT becomes bytes and
 * CONTENT_LENGTH becomes 5 on the row whose key is 42.
 */
public static class UpdateCDWParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setBytes(stmt,1,Types.BLOB,((byte[])(parameters[0])));
setInteger(stmt,2,Types.INTEGER,((Integer)(parameters[1])));
// The int key was autoboxed to Integer by the varargs call, so the cast succeeds.
setInteger(stmt,3,Types.INTEGER,((Integer)(parameters[2])));
}
}

/**Execute statement deleteCDW
 * @param capturedata_key a key for the capture data
 * @return An int whose value indicates the number of rows affected
 */
public  int deleteCDW(int capturedata_key)
{
// Deletes one capture data row by key; the returned count is 0 when the key does not exist.
return update(deleteCDWStatementDescriptor,capturedata_key);
}

/**
 * No result columns or row handler, so only the parameter side of the descriptor is filled.
 */
@Metadata
public static final StatementDescriptor deleteCDWStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("deleteCDW(int)","delete from CAPTUREDATA_T where CAPTUREDATA_KEY = ?",new int[] {1},SqlStatementType.DELETE,null,new DeleteCDWParameterHandler(),new int[][]{{4},{10},{0},{1}},null,null,(int[][])null,null,identifier,generationTime, collection,false,null,26);

/**
 * Binds the key to the single marker.
 */
public static class DeleteCDWParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setInteger(stmt,1,Types.INTEGER,((Integer)(parameters[0])));
}
}

/**Execute statement deleteCDW
 * @param capturedata_key a key for the capture data
 * @param contentLengthToDelete a length to check against length of capture data
 * @return An int whose value indicates the number of rows affected
 */
public  int deleteCDW(int capturedata_key,Integer contentLengthToDelete)
{
// Deletes only when the stored CONTENT_LENGTH also equals the given length: with row 7 of length
// 100, deleteCDW(7, 100) returns 1 and deleteCDW(7, 99) returns 0.
return update(deleteCDW_StatementDescriptor,capturedata_key,contentLengthToDelete);
}

/**
 * Two INTEGER markers: the key, then the expected content length.
 */
@Metadata
public static final StatementDescriptor deleteCDW_StatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("deleteCDW(int, Integer)","delete from CAPTUREDATA_T where CAPTUREDATA_KEY = ? and CONTENT_LENGTH = ? ",new int[] {1},SqlStatementType.DELETE,null,new DeleteCDW_ParameterHandler(),new int[][]{{4,4},{10,10},{0,0},{1,1}},null,null,(int[][])null,null,identifier,generationTime, collection,false,null,27);

/**
 * A null contentLengthToDelete passes the cast, but CONTENT_LENGTH = NULL never matches in SQL, so
 * nothing is deleted.
 */
public static class DeleteCDW_ParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setInteger(stmt,1,Types.INTEGER,((Integer)(parameters[0])));
setInteger(stmt,2,Types.INTEGER,((Integer)(parameters[1])));
}
}

/**Execute statement updateCDW
 * @param state the state to set
 * @param capture_data_key a key for the capture data
 * @return An int whose value indicates the number of rows affected
 */
public  int updateCDW(String state,int capture_data_key)
{
// Sets the state of one row; STATE_TRANSITION_TIME is stamped by the database in the same
// statement.
return update(updateCDW_StatementDescriptor,state,capture_data_key);
}

/**
 * Binds only the new state and the key; the transition time comes from current_timestamp.
 */
@Metadata
public static final StatementDescriptor updateCDW_StatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("updateCDW(String, int)","update CAPTUREDATA_T SET STATE=?, STATE_TRANSITION_TIME=current_timestamp  where CAPTUREDATA_KEY = ?",new int[] {1},SqlStatementType.UPDATE,null,new UpdateCDW_ParameterHandler(),new int[][]{{12,4},{255,10},{0,0},{1,1}},null,null,(int[][])null,null,identifier,generationTime, collection,false,null,28);

/**
 * State goes to marker 1 as VARCHAR and the key to marker 2 as INTEGER.
 */
public static class UpdateCDW_ParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setString(stmt,1,Types.VARCHAR,((String)(parameters[0])));
setInteger(stmt,2,Types.INTEGER,((Integer)(parameters[1])));
}
}

/**Execute statement updateCDW
 * @param state the state to set
 * @param capture_data_key a key for the capture data
 * @param content_length length of content
 * @return An int whose value indicates the number of rows affected
 */
public  int updateCDW(String state,int capture_data_key,int content_length)
{
// Conditional state change: it applies only if the stored CONTENT_LENGTH equals content_length,
// and a returned 0 shows that the key or the length did not match.
return update(updateCDW__StatementDescriptor,state,capture_data_key,content_length);
}

/**
 * Adds a CONTENT_LENGTH = ? condition to the state update, giving three markers: state, key,
 * length.
 */
@Metadata
public static final StatementDescriptor updateCDW__StatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("updateCDW(String, int, int)","update CAPTUREDATA_T SET STATE=?, STATE_TRANSITION_TIME=current_timestamp  where CAPTUREDATA_KEY = ? and CONTENT_LENGTH = ?",new int[] {1},SqlStatementType.UPDATE,null,new UpdateCDW__ParameterHandler(),new int[][]{{12,4,4},{255,10,10},{0,0,0},{1,1,1}},null,null,(int[][])null,null,identifier,generationTime, collection,false,null,29);

/**
 * The argument order must match the SQL markers, so the length, although last, belongs to the
 * WHERE clause.
 */
public static class UpdateCDW__ParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setString(stmt,1,Types.VARCHAR,((String)(parameters[0])));
setInteger(stmt,2,Types.INTEGER,((Integer)(parameters[1])));
setInteger(stmt,3,Types.INTEGER,((Integer)(parameters[2])));
}
}

/**Execute statement insertLog
 * @param groupName the name of the group
 * @param groupVersion the version of the group
 * @param hostIp the ip of the host
 * @param logTime the time of the log
 * @param message the message
 * @param logLevel the log level
 * @param loggerId the id of the logger
 * @param details details
 * @return An int whose value indicates the number of rows affected
 */
public  int insertLog(String groupName,String groupVersion,String hostIp,java.sql.Timestamp logTime,String message,String logLevel,int loggerId,String details)
{
// Writes one log entry whose details arrive as a String; LOG_KEY is filled by the database's
// default.
return update(insertLogStatementDescriptor,groupName,groupVersion,hostIp,logTime,message,logLevel,loggerId,details);
}

/**
 * The default keyword in the VALUES list leaves LOG_KEY to the database, so the eight markers
 * cover only the remaining columns; DUMP is typed 2005, java.sql.Types.CLOB.
 */
@Metadata
public static final StatementDescriptor insertLogStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("insertLog(String, String, String, java.sql.Timestamp, String, String, int, String)","insert into LOG_T (\"LOG_KEY\",GROUP_NAME,GROUP_VERSION,HOSTIP,LOG_TIME,LOG_MSG,LOG_LEVEL,LOGGER_ID,DUMP) values (default,?,?,?,?,?,?,?,?)",new int[] {1},SqlStatementType.INSERT,null,new InsertLogParameterHandler(),new int[][]{{12,12,12,93,12,12,4,2005},{255,255,255,26,2048,8,10,1073741824},{0,0,0,6,0,0,0,0},{1,1,1,1,1,1,1,1}},null,null,(int[][])null,null,identifier,generationTime, collection,false,null,104);

/**
 * Binds the eight arguments in method order, which is also the column order of the insert.
 */
public static class InsertLogParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setString(stmt,1,Types.VARCHAR,((String)(parameters[0])));
setString(stmt,2,Types.VARCHAR,((String)(parameters[1])));
setString(stmt,3,Types.VARCHAR,((String)(parameters[2])));
setTimestamp(stmt,4,Types.TIMESTAMP,((java.sql.Timestamp)(parameters[3])));
setString(stmt,5,Types.VARCHAR,((String)(parameters[4])));
setString(stmt,6,Types.VARCHAR,((String)(parameters[5])));
// loggerId was autoboxed from int by the varargs call, so the Integer cast holds.
setInteger(stmt,7,Types.INTEGER,((Integer)(parameters[6])));
// The details String is bound to the CLOB column through setString with Types.CLOB.
setString(stmt,8,Types.CLOB,((String)(parameters[7])));
}
}

/**Execute statement insertLogBatch
 * @param logEntry the log entry
 * @return An array of int whose values indicate the number of rows affected for each batch update operation.
 */
public  int[] insertLogBatch(java.util.List<LogEntry> logEntry)
{
// Runs the insert once per LogEntry through updateMany and returns one count per entry.
return updateMany(insertLogBatchStatementDescriptor,logEntry);
}

/**
 * Same insert text as insertLog, built with a different leading option value and handed to
 * updateMany for batch execution.
 */
@Metadata
public static final StatementDescriptor insertLogBatchStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("insertLogBatch(java.util.List<com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.LogEntry>)","insert into LOG_T (\"LOG_KEY\",GROUP_NAME,GROUP_VERSION,HOSTIP,LOG_TIME,LOG_MSG,LOG_LEVEL,LOGGER_ID,DUMP) values (default, ? , ? , ? , ? , ? , ? , ? , ? )",new int[] {2},SqlStatementType.INSERT,null,new InsertLogBatchParameterHandler(),new int[][]{{12,12,12,93,12,12,4,2005},{255,255,255,26,2048,8,10,1073741824},{0,0,0,6,0,0,0,0},{1,1,1,1,1,1,1,1}},null,null,(int[][])null,null,identifier,generationTime, collection,false,null,105);

/**
 * Called with one LogEntry at a time as parameters[0], and reads its fields directly rather than
 * through getters.
 */
public static class InsertLogBatchParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
LogEntry bean0=(LogEntry)(parameters[0]);
setString(stmt,1,Types.VARCHAR,bean0.groupName);
setString(stmt,2,Types.VARCHAR,bean0.groupVersion);
setString(stmt,3,Types.VARCHAR,bean0.hostIp);
setTimestamp(stmt,4,Types.TIMESTAMP,bean0.logTime);
setString(stmt,5,Types.VARCHAR,bean0.message);
setString(stmt,6,Types.VARCHAR,bean0.logLevel);
// The logger id field is bound as INTEGER at marker 7, the LOGGER_ID column.
setInteger(stmt,7,Types.INTEGER,bean0.loggerId);
// The details field fills the DUMP CLOB column, as in the String overload of insertLog.
setString(stmt,8,Types.CLOB,bean0.details);
}
}

/**Execute statement insertLog
 * @param groupName the name of the group
 * @param groupVersion the version of the group
 * @param hostIp the ip of the host
 * @param logTime the time of the log
 * @param message the message
 * @param logLevel the log level
 * @param loggerId the id of the logger
 * @param details details
 * @return An int whose value indicates the number of rows affected
 */
public  int insertLog(String groupName,String groupVersion,String hostIp,java.sql.Timestamp logTime,String message,String logLevel,int loggerId,java.io.Reader details)
{
// Same insert as the String overload, with the details supplied as a Reader for the CLOB column.
return update(insertLog_StatementDescriptor,groupName,groupVersion,hostIp,logTime,message,logLevel,loggerId,details);
}

/**
 * Identical SQL and metadata to insertLogStatementDescriptor; only the parameter handler differs,
 * in how marker 8 is bound.
 */
@Metadata
public static final StatementDescriptor insertLog_StatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("insertLog(String, String, String, java.sql.Timestamp, String, String, int, java.io.Reader)","insert into LOG_T (\"LOG_KEY\",GROUP_NAME,GROUP_VERSION,HOSTIP,LOG_TIME,LOG_MSG,LOG_LEVEL,LOGGER_ID,DUMP) values (default,?,?,?,?,?,?,?,?)",new int[] {1},SqlStatementType.INSERT,null,new InsertLog_ParameterHandler(),new int[][]{{12,12,12,93,12,12,4,2005},{255,255,255,26,2048,8,10,1073741824},{0,0,0,6,0,0,0,0},{1,1,1,1,1,1,1,1}},null,null,(int[][])null,null,identifier,generationTime, collection,false,null,106);

/**
 * Binds the first seven markers like InsertLogParameterHandler.
 */
public static class InsertLog_ParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setString(stmt,1,Types.VARCHAR,((String)(parameters[0])));
setString(stmt,2,Types.VARCHAR,((String)(parameters[1])));
setString(stmt,3,Types.VARCHAR,((String)(parameters[2])));
setTimestamp(stmt,4,Types.TIMESTAMP,((java.sql.Timestamp)(parameters[3])));
setString(stmt,5,Types.VARCHAR,((String)(parameters[4])));
setString(stmt,6,Types.VARCHAR,((String)(parameters[5])));
setInteger(stmt,7,Types.INTEGER,((Integer)(parameters[6])));
// The Reader is passed to setObject with Types.CLOB instead of setString, since it is not a
// String.
setObject(stmt,8,Types.CLOB,parameters[7],0);
}
}

/**Retrieve the logs after a certain time.
 * @param logTime the log time
 * @return A Result set pointing to the logs (Select * from LOG) after the specified logTime.
 */
public ResultSet getLogsAfterTime(java.sql.Timestamp logTime)
{
// Hands back a ResultSet over the matching log rows instead of mapping them, since this descriptor
// has no row handler.
return queryResults(getLogsAfterTimeStatementDescriptor,logTime);
}

/**
 * LOG_TIME > ? is strict: a log written exactly at logTime is not returned. Its result metadata
 * lists nine columns, DUMP included as CLOB (2005).
 */
@Metadata
public static final StatementDescriptor getLogsAfterTimeStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("getLogsAfterTime(java.sql.Timestamp)","SELECT \"LOG_KEY\",GROUP_NAME,GROUP_VERSION,HOSTIP,LOG_TIME,LOG_MSG,LOG_LEVEL,LOGGER_ID,DUMP FROM LOG_T WHERE LOG_TIME >?",new int[] {1,5,1007,2,1003,7},SqlStatementType.QUERY,new String[]{"log_key","group_name","group_version","hostip","log_time","log_msg","log_level","logger_id","dump"},new GetLogsAfterTimeParameterHandler(),new int[][]{{93},{26},{6},{1}},null,null,new int[][]{{4,12,12,12,93,12,12,4,2005},{10,255,255,255,26,2048,8,10,1073741824},{0,0,0,0,6,0,0,0,0},{0,1208,1208,1208,1208,1208,1208,0,1208}},null,identifier,generationTime, collection,false,null,107);

/**
 * Binds the cut-off time as TIMESTAMP to the single marker.
 */
public static class GetLogsAfterTimeParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setTimestamp(stmt,1,Types.TIMESTAMP,((java.sql.Timestamp)(parameters[0])));
}
}

/**Retrieve a subset of the logs for a certain group and verson
 * @param groupName the group name
 * @param groupVersion the group version
 * @return A Result set pointing to the logs (Select * from LOG) for the specified group and version
 */
public ResultSet getLogsForGroup(String groupName,String groupVersion)
{
// Returns the raw log rows of one group name and version as a ResultSet.
return queryResults(getLogsForGroupStatementDescriptor,groupName,groupVersion);
}

/**
 * Both filters use =, so logs with a null GROUP_VERSION cannot be selected through this statement.
 */
@Metadata
public static final StatementDescriptor getLogsForGroupStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("getLogsForGroup(String, String)","SELECT \"LOG_KEY\",GROUP_NAME,GROUP_VERSION,HOSTIP,LOG_TIME,LOG_MSG,LOG_LEVEL,LOGGER_ID,DUMP FROM LOG_T WHERE GROUP_NAME=? AND GROUP_VERSION=?",new int[] {1,5,1007,2,1003,7},SqlStatementType.QUERY,new String[]{"log_key","group_name","group_version","hostip","log_time","log_msg","log_level","logger_id","dump"},new GetLogsForGroupParameterHandler(),new int[][]{{12,12},{255,255},{0,0},{1,1}},null,null,new int[][]{{4,12,12,12,93,12,12,4,2005},{10,255,255,255,26,2048,8,10,1073741824},{0,0,0,0,6,0,0,0,0},{0,1208,1208,1208,1208,1208,1208,0,1208}},null,identifier,generationTime, collection,false,null,108);

/**
 * Group name binds to marker 1 and version to marker 2, both as VARCHAR.
 */
public static class GetLogsForGroupParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setString(stmt,1,Types.VARCHAR,((String)(parameters[0])));
setString(stmt,2,Types.VARCHAR,((String)(parameters[1])));
}
}

/**Delete logs that are older than a certain time.
 * @param logTime the log time
 * @return rows affected
 */
public  int deleteLogsBeforeTime(java.sql.Timestamp logTime)
{
// Removes logs written strictly before logTime and returns how many were deleted.
return update(deleteLogsBeforeTimeStatementDescriptor,logTime);
}

/**
 * With LOG_TIME < ? a log at exactly logTime survives, and getLogsAfterTime with the same time
 * also skips it, because both comparisons are strict.
 */
@Metadata
public static final StatementDescriptor deleteLogsBeforeTimeStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("deleteLogsBeforeTime(java.sql.Timestamp)","DELETE FROM LOG_T WHERE LOG_TIME <?",new int[] {1},SqlStatementType.DELETE,null,new DeleteLogsBeforeTimeParameterHandler(),new int[][]{{93},{26},{6},{1}},null,null,(int[][])null,null,identifier,generationTime, collection,false,null,109);

/**
 * Binds the cut-off time as TIMESTAMP.
 */
public static class DeleteLogsBeforeTimeParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setTimestamp(stmt,1,Types.TIMESTAMP,((java.sql.Timestamp)(parameters[0])));
}
}

/**Delete logs with a specified ID.
 * @param log_key the id of the log to delete
 * @return rows affected
 */
public  int deleteLogsById(int log_key)
{
// Deletes the log with the given key; the result is 0 or 1 when LOG_KEY is unique.
return update(deleteLogsByIdStatementDescriptor,log_key);
}

/**
 * The SQL is assembled with '"' chars around LOG_KEY, producing the quoted identifier used by the
 * insert statements.
 */
@Metadata
public static final StatementDescriptor deleteLogsByIdStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("deleteLogsById(int)","DELETE FROM LOG_T WHERE "+'"'+"LOG_KEY"+'"'+"=?",new int[] {1},SqlStatementType.DELETE,null,new DeleteLogsByIdParameterHandler(),new int[][]{{4},{10},{0},{1}},null,null,(int[][])null,null,identifier,generationTime, collection,false,null,110);

/**
 * Binds the key to the single INTEGER marker.
 */
public static class DeleteLogsByIdParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setInteger(stmt,1,Types.INTEGER,((Integer)(parameters[0])));
}
}

/**Delete a subset of the logs for a certain group and verson
 * @param groupName the group to delete logs for
 * @param groupVersion the group version to delete logs for
 * @return rows affected
 */
public  int deleteLogsForGroup(String groupName,String groupVersion)
{
// Deletes every log of one group name and version and returns the count.
return update(deleteLogsForGroupStatementDescriptor,groupName,groupVersion);
}

/**
 * As in getLogsForGroup, both tests use =, so a null version argument deletes nothing.
 */
@Metadata
public static final StatementDescriptor deleteLogsForGroupStatementDescriptor=StatementDescriptorForRepImpl.createStatementDescriptor("deleteLogsForGroup(String, String)","DELETE FROM LOG_T WHERE GROUP_NAME=? AND GROUP_VERSION=?",new int[] {1},SqlStatementType.DELETE,null,new DeleteLogsForGroupParameterHandler(),new int[][]{{12,12},{255,255},{0,0},{1,1}},null,null,(int[][])null,null,identifier,generationTime, collection,false,null,111);

/**
 * Name goes to marker 1 and version to marker 2, both bound as VARCHAR.
 */
public static class DeleteLogsForGroupParameterHandler extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
public void handleParameters(java.sql.PreparedStatement stmt,Object ... parameters) throws SQLException
{
setString(stmt,1,Types.VARCHAR,((String)(parameters[0])));
setString(stmt,2,Types.VARCHAR,((String)(parameters[1])));
}
}

}
