package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1;

import com.ibm.pdq.annotation.Metadata;
import com.ibm.pdq.runtime.generator.BaseData;
import com.ibm.pdq.runtime.generator.BaseParameterHandler;
import com.ibm.pdq.runtime.generator.BaseRowHandler;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.runtime.statement.StatementDescriptor;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Each query pairs a static descriptor with a parameter handler and a row handler. The handler's
 * bind order, the descriptor's parameter info and the SQL placeholders must all agree.
 */
public class AccessMetaDataImpl extends BaseData implements AccessMetaData
{
    // Binds four VARCHAR parameters in order
    public static class GetMetadataSrc_keyParameterHandler extends BaseParameterHandler {
            /**
             * Binds four VARCHAR values at indexes 1 to 4. The caller must supply at least four
             * String arguments, or the array access fails.
             */
            @Override
            public void handleParameters(PreparedStatement stmt, Object... param)
                    throws SQLException {
            setString(stmt,1,12, (String)param[0]);
            setString(stmt,2,12, (String)param[1]);
            setString(stmt,3,12, (String)param[2]);
            setString(stmt,4,12, (String)param[3]);
            return; }
    }
    /**
     * Builds a fresh map for each row, so callers may keep or change the returned maps
     * independently.
     */
    public static class GetMetadataSrc_keyRowHandler extends BaseRowHandler<Map<String,Object>> {

            @Override
            public Map<String,Object> handle(ResultSet rs, Map<String,Object> returnObject) throws SQLException {
                // The incoming map is ignored and replaced. Each row always yields a new HashMap.
                returnObject = new java.util.HashMap<String,Object>();
                returnObject.put("metadatasrc_key",rs.getObject(1));
                return  returnObject;
            }
    }
    /** *************************   getMetadataSrc_key METHOD ****************** **/

    public List<Map<String, Object>> getMetadataSrc_key(String appName, String vrmf) {
        // Arguments go in placeholder order: name first, then version. A null version matches
        // nothing, so use the NullVersion overloads for that case.
        return queryList(getMetadataSrc_key_StatementDescriptor, appName, vrmf);
    }
    /**
     * Binds two VARCHAR values to name and version. The result column is INTEGER (type code 4)
     * even though the map value is read with getObject.
     */
    @Metadata
    public final static StatementDescriptor
    getMetadataSrc_key_StatementDescriptor
    = StatementDescriptorForRepImpl.createStatementDescriptor(
    "getMetadataSrc_key(String, String)",
    "select distinct MDSS.\"METADATASRC_KEY\" from METADATASOURCE_STMT MDSS, APP APPQ where MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" = ? ", /* Statement Text*/
    new int[]{1, 5, 1007, 2, 1003, 7},
    SqlStatementType.QUERY,
    new String[] { "metadatasrc_key" }, /* Return Columns*/
    new GetMetadataSrc_key_ParameterHandler(),
    new int[][]{ new int[] {12,12},new int[] {255,255},new int[] {0,0},new int[] {1,1} }, /* parameter handler info*/
    null, /* row factory */
    new GetMetadataSrc_key_RowHandler(),
    new int[][]{ new int[] {4},new int[] {10},new int[] {0},new int[] {0} }, /* Result Set Configuration*/
    null, /* Fetch Description*/
    "AMD", 1277854581752L, "IBMPDQ",false /* dynamic Stmt*/,null,14);
    /**
     * Binds name and version at indexes 1 and 2 as VARCHAR, matching the descriptor's type codes
     * 12, 12.
     */
    public static class GetMetadataSrc_key_ParameterHandler extends BaseParameterHandler {
            @Override
            public void handleParameters(PreparedStatement stmt, Object... param)
                    throws SQLException {
            // Index 1 is the name and index 2 is the version. The casts fail if a non-String is
            // passed.
            setString(stmt,1,12, (String)param[0]);
            setString(stmt,2,12, (String)param[1]);
            return; }
    }
    public static class GetMetadataSrc_key_RowHandler extends BaseRowHandler<Map<String,Object>> {

            @Override
            public Map<String,Object> handle(ResultSet rs, Map<String,Object> returnObject) throws SQLException {
                returnObject = new java.util.HashMap<String,Object>();
                returnObject.put("metadatasrc_key",rs.getObject(1));
                return  returnObject;
            }
    }
    /** *************************   getMetadataSrc_keyNullVersion METHOD ****************** **/

    public List<Map<String, Object>> getMetadataSrc_keyNullVersion(String appName, String appName2) {
        // Callers are expected to pass the same name for both arguments; the method does not
        // enforce this.
        return queryList(getMetadataSrc_keyNullVersionStatementDescriptor, appName, appName2);
    }
    /**
     * The same app name is bound twice, once for the outer query and once for the NOT IN subquery.
     * Both are needed for the result to mean "null-version keys with no STACK entry for that app".
     * NOT IN returns no rows if the subquery yields a NULL key.
     */
    @Metadata
    public final static StatementDescriptor
    getMetadataSrc_keyNullVersionStatementDescriptor
    = StatementDescriptorForRepImpl.createStatementDescriptor(
    "getMetadataSrc_keyNullVersion(String, String)",
    "select distinct MDSS.\"METADATASRC_KEY\" from METADATASOURCE_STMT MDSS, APP APPQ where MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" IS NULL AND MDSS.\"METADATASRC_KEY\" NOT IN (select distinct MDSS2.\"METADATASRC_KEY\"  from METADATASOURCE_STMT MDSS2, APP APP2, STACK STACK2 where APP2.NAME = ? and APP2.\"VERSION\" IS NULL and MDSS2.\"METADATASRC_KEY\" = STACK2.\"METADATASRC_KEY\"  and MDSS2.\"APP_KEY\" = APP2.\"APP_KEY\" )", /* Statement Text*/
    new int[]{1, 5, 1007, 2, 1003, 7},
    SqlStatementType.QUERY,
    new String[] { "metadatasrc_key" }, /* Return Columns*/
    new GetMetadataSrc_keyNullVersionParameterHandler(),
    new int[][]{ new int[] {12,12},new int[] {255,255},new int[] {0,0},new int[] {1,1} }, /* parameter handler info*/
    null, /* row factory */
    new GetMetadataSrc_keyNullVersionRowHandler(),
    new int[][]{ new int[] {4},new int[] {10},new int[] {0},new int[] {0} }, /* Result Set Configuration*/
    null, /* Fetch Description*/
    "AMD", 1277854581752L, "IBMPDQ",false /* dynamic Stmt*/,null,13);
    /**
     * Both placeholders receive the app name, bound in the order the outer query and subquery use
     * them.
     */
    public static class GetMetadataSrc_keyNullVersionParameterHandler extends BaseParameterHandler {
            @Override
            public void handleParameters(PreparedStatement stmt, Object... param)
                    throws SQLException {
            setString(stmt,1,12, (String)param[0]);
            setString(stmt,2,12, (String)param[1]);
            return; }
    }
    public static class GetMetadataSrc_keyNullVersionRowHandler extends BaseRowHandler<Map<String,Object>> {

            @Override
            public Map<String,Object> handle(ResultSet rs, Map<String,Object> returnObject) throws SQLException {
                returnObject = new java.util.HashMap<String,Object>();
                returnObject.put("metadatasrc_key",rs.getObject(1));
                return  returnObject;
            }
    }
    /** *************************   getMetadataSrc_keyContent METHOD ****************** **/

    public List<Map<String, Object>> getMetadataSrc_keyContent(String appName, String vrmf) {
        // Returns one map per source, including the full content, so the result can be large.
        return queryList(getMetadataSrc_keyContentStatementDescriptor, appName, vrmf);
    }
    /**
     * EXISTS is used instead of a join so that each METADATASOURCE row appears once without
     * DISTINCT. DISTINCT would not work here anyway, because CONTENT is a BLOB (type code 2004)
     * and cannot be compared.
     */
    @Metadata
    public final static StatementDescriptor
    getMetadataSrc_keyContentStatementDescriptor
    = StatementDescriptorForRepImpl.createStatementDescriptor(
    "getMetadataSrc_keyContent(String, String)",
    "select MDS.\"METADATASRC_KEY\", MDS.\"SOURCE\", MDS.SOURCEFILE, MDS.IMPORT_TIME, MDS.CONTENT_LENGTH , MDS.CONTENT from METADATASOURCE MDS where exists(select 1 from METADATASOURCE_STMT MDSS, APP APPQ where MDS.\"METADATASRC_KEY\" = MDSS.\"METADATASRC_KEY\" and MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" = ?)", /* Statement Text*/
    new int[]{1, 5, 1007, 2, 1003, 7},
    SqlStatementType.QUERY,
    new String[] { "metadatasrc_key","source","sourcefile","import_time","content_length","content" }, /* Return Columns*/
    new GetMetadataSrc_keyContentParameterHandler(),
    new int[][]{ new int[] {12,12},new int[] {255,255},new int[] {0,0},new int[] {1,1} }, /* parameter handler info*/
    null, /* row factory */
    new GetMetadataSrc_keyContentRowHandler(),
    new int[][]{ new int[] {4,12,12,93,4,2004},new int[] {10,255,2048,26,10,1073741824},new int[] {0,0,0,6,0,0},new int[] {0,1252,1252,1252,0,0} }, /* Result Set Configuration*/
    null, /* Fetch Description*/
    "AMD", 1277854581752L, "IBMPDQ",false /* dynamic Stmt*/,null,16);
    public static class GetMetadataSrc_keyContentParameterHandler extends BaseParameterHandler {
            @Override
            public void handleParameters(PreparedStatement stmt, Object... param)
                    throws SQLException {
            setString(stmt,1,12, (String)param[0]);
            setString(stmt,2,12, (String)param[1]);
            return; }
    }
    public static class GetMetadataSrc_keyContentRowHandler extends BaseRowHandler<Map<String,Object>> {

            @Override
            public Map<String,Object> handle(ResultSet rs, Map<String,Object> returnObject) throws SQLException {
                // Keys are lower case and must match the descriptor's return column names. Column
                // positions follow the select list, so reordering the SQL requires reordering
                // these lines.
                returnObject = new java.util.HashMap<String,Object>();
                returnObject.put("metadatasrc_key",rs.getObject(1));
                returnObject.put("source",rs.getObject(2));
                returnObject.put("sourcefile",rs.getObject(3));
                returnObject.put("import_time",rs.getObject(4));
                returnObject.put("content_length",rs.getObject(5));
                returnObject.put("content",rs.getObject(6));
                return  returnObject;
            }
    }
    /** *************************   getMetadataSrc_keyNoContent METHOD ****************** **/

    public List<Map<String, Object>> getMetadataSrc_keyNoContent(String appName, String vrmf) {
        // Same rows as the content query but without the BLOB, for callers that only need key,
        // file and length.
        return queryList(getMetadataSrc_keyNoContentStatementDescriptor, appName, vrmf);
    }
    /**
     * A join with DISTINCT is possible here only because the BLOB column is left out. Adding
     * CONTENT to this select list would require switching to the EXISTS form.
     */
    @Metadata
    public final static StatementDescriptor
    getMetadataSrc_keyNoContentStatementDescriptor
    = StatementDescriptorForRepImpl.createStatementDescriptor(
    "getMetadataSrc_keyNoContent(String, String)",
    "select distinct MDS.\"METADATASRC_KEY\", MDS.\"SOURCE\", MDS.SOURCEFILE, MDS.IMPORT_TIME, MDS.CONTENT_LENGTH from METADATASOURCE MDS, METADATASOURCE_STMT MDSS, APP APPQ where MDS.\"METADATASRC_KEY\" = MDSS.\"METADATASRC_KEY\" and MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" = ?", /* Statement Text*/
    new int[]{1, 5, 1007, 2, 1003, 7},
    SqlStatementType.QUERY,
    new String[] { "metadatasrc_key","source","sourcefile","import_time","content_length" }, /* Return Columns*/
    new GetMetadataSrc_keyNoContentParameterHandler(),
    new int[][]{ new int[] {12,12},new int[] {255,255},new int[] {0,0},new int[] {1,1} }, /* parameter handler info*/
    null, /* row factory */
    new GetMetadataSrc_keyNoContentRowHandler(),
    new int[][]{ new int[] {4,12,12,93,4},new int[] {10,255,2048,26,10},new int[] {0,0,0,6,0},new int[] {0,1252,1252,1252,0} }, /* Result Set Configuration*/
    null, /* Fetch Description*/
    "AMD", 1277854581752L, "IBMPDQ",false /* dynamic Stmt*/,null,17);
    public static class GetMetadataSrc_keyNoContentParameterHandler extends BaseParameterHandler {
            @Override
            public void handleParameters(PreparedStatement stmt, Object... param)
                    throws SQLException {
            setString(stmt,1,12, (String)param[0]);
            setString(stmt,2,12, (String)param[1]);
            return; }
    }
    public static class GetMetadataSrc_keyNoContentRowHandler extends BaseRowHandler<Map<String,Object>> {

            @Override
            public Map<String,Object> handle(ResultSet rs, Map<String,Object> returnObject) throws SQLException {
                returnObject = new java.util.HashMap<String,Object>();
                returnObject.put("metadatasrc_key",rs.getObject(1));
                returnObject.put("source",rs.getObject(2));
                returnObject.put("sourcefile",rs.getObject(3));
                returnObject.put("import_time",rs.getObject(4));
                returnObject.put("content_length",rs.getObject(5));
                return  returnObject;
            }
    }
    /** *************************   getMetadataSrc_keyContent METHOD ****************** **/

    public List<Map<String, Object>> getMetadataSrc_keyContent(String appName) {
        // A separate overload for applications without a version, because the statement text
        // differs rather than the bound value.
        return queryList(getMetadataSrc_keyContent_StatementDescriptor, appName);
    }
    /**
     * The null-version counterpart of the two-argument content query, with only the name bound.
     * The parameter info therefore has one column per row instead of two.
     */
    @Metadata
    public final static StatementDescriptor
    getMetadataSrc_keyContent_StatementDescriptor
    = StatementDescriptorForRepImpl.createStatementDescriptor(
    "getMetadataSrc_keyContent(String)",
    "select MDS.\"METADATASRC_KEY\", MDS.\"SOURCE\", MDS.SOURCEFILE, MDS.IMPORT_TIME, MDS.CONTENT_LENGTH , MDS.CONTENT from METADATASOURCE MDS where exists(select 1 from METADATASOURCE_STMT MDSS, APP APPQ where MDS.\"METADATASRC_KEY\" = MDSS.\"METADATASRC_KEY\" and MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" IS NULL)", /* Statement Text*/
    new int[]{1, 5, 1007, 2, 1003, 7},
    SqlStatementType.QUERY,
    new String[] { "metadatasrc_key","source","sourcefile","import_time","content_length","content" }, /* Return Columns*/
    new GetMetadataSrc_keyContent_ParameterHandler(),
    new int[][]{ new int[] {12},new int[] {255},new int[] {0},new int[] {1} }, /* parameter handler info*/
    null, /* row factory */
    new GetMetadataSrc_keyContent_RowHandler(),
    new int[][]{ new int[] {4,12,12,93,4,2004},new int[] {10,255,2048,26,10,1073741824},new int[] {0,0,0,6,0,0},new int[] {0,1252,1252,1252,0,0} }, /* Result Set Configuration*/
    null, /* Fetch Description*/
    "AMD", 1277854581752L, "IBMPDQ",false /* dynamic Stmt*/,null,18);
    public static class GetMetadataSrc_keyContent_ParameterHandler extends BaseParameterHandler {
            @Override
            public void handleParameters(PreparedStatement stmt, Object... param)
                    throws SQLException {
            setString(stmt,1,12, (String)param[0]);
            return; }
    }
    public static class GetMetadataSrc_keyContent_RowHandler extends BaseRowHandler<Map<String,Object>> {

            @Override
            public Map<String,Object> handle(ResultSet rs, Map<String,Object> returnObject) throws SQLException {
                returnObject = new java.util.HashMap<String,Object>();
                returnObject.put("metadatasrc_key",rs.getObject(1));
                returnObject.put("source",rs.getObject(2));
                returnObject.put("sourcefile",rs.getObject(3));
                returnObject.put("import_time",rs.getObject(4));
                returnObject.put("content_length",rs.getObject(5));
                returnObject.put("content",rs.getObject(6));
                return  returnObject;
            }
    }
    /** *************************   getMetadataSrc_keyNoContent METHOD ****************** **/

    public List<Map<String, Object>> getMetadataSrc_keyNoContent(String appName) {
        // Single-argument form for applications whose VERSION is NULL.
        return queryList(getMetadataSrc_keyNoContent_StatementDescriptor, appName);
    }
    /**
     * The null-version counterpart of the two-argument no-content query. It still uses DISTINCT
     * over the join, because one source can link to many statements.
     */
    @Metadata
    public final static StatementDescriptor
    getMetadataSrc_keyNoContent_StatementDescriptor
    = StatementDescriptorForRepImpl.createStatementDescriptor(
    "getMetadataSrc_keyNoContent(String)",
    "select distinct MDS.\"METADATASRC_KEY\", MDS.\"SOURCE\", MDS.SOURCEFILE, MDS.IMPORT_TIME, MDS.CONTENT_LENGTH from METADATASOURCE MDS, METADATASOURCE_STMT MDSS, APP APPQ where MDS.\"METADATASRC_KEY\" = MDSS.\"METADATASRC_KEY\" and MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" IS NULL", /* Statement Text*/
    new int[]{1, 5, 1007, 2, 1003, 7},
    SqlStatementType.QUERY,
    new String[] { "metadatasrc_key","source","sourcefile","import_time","content_length" }, /* Return Columns*/
    new GetMetadataSrc_keyNoContent_ParameterHandler(),
    new int[][]{ new int[] {12},new int[] {255},new int[] {0},new int[] {1} }, /* parameter handler info*/
    null, /* row factory */
    new GetMetadataSrc_keyNoContent_RowHandler(),
    new int[][]{ new int[] {4,12,12,93,4},new int[] {10,255,2048,26,10},new int[] {0,0,0,6,0},new int[] {0,1252,1252,1252,0} }, /* Result Set Configuration*/
    null, /* Fetch Description*/
    "AMD", 1277854581752L, "IBMPDQ",false /* dynamic Stmt*/,null,19);
    public static class GetMetadataSrc_keyNoContent_ParameterHandler extends BaseParameterHandler {
            @Override
            public void handleParameters(PreparedStatement stmt, Object... param)
                    throws SQLException {
            setString(stmt,1,12, (String)param[0]);
            return; }
    }
    public static class GetMetadataSrc_keyNoContent_RowHandler extends BaseRowHandler<Map<String,Object>> {

            @Override
            public Map<String,Object> handle(ResultSet rs, Map<String,Object> returnObject) throws SQLException {
                returnObject = new java.util.HashMap<String,Object>();
                returnObject.put("metadatasrc_key",rs.getObject(1));
                returnObject.put("source",rs.getObject(2));
                returnObject.put("sourcefile",rs.getObject(3));
                returnObject.put("import_time",rs.getObject(4));
                returnObject.put("content_length",rs.getObject(5));
                return  returnObject;
            }
    }
    /** *************************   getMetadataSrc_keyNullVersion METHOD ****************** **/

    public List<Map<String, Object>> getMetadataSrc_keyNullVersion(String appName) {
        // Lists keys for a null-version app whatever their STACK entries, unlike the two-argument
        // overload.
        return queryList(getMetadataSrc_keyNullVersion_StatementDescriptor, appName);
    }
    /**
     * "VERSION IS NULL" is written as literal SQL because "= ?" with a null bind never matches.
     * That is why the null-version overloads take one parameter fewer.
     */
    @Metadata
    public final static StatementDescriptor
    getMetadataSrc_keyNullVersion_StatementDescriptor
    = StatementDescriptorForRepImpl.createStatementDescriptor(
    "getMetadataSrc_keyNullVersion(String)",
    "select distinct MDSS.\"METADATASRC_KEY\" from METADATASOURCE_STMT MDSS, APP APPQ where MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" IS NULL", /* Statement Text*/
    new int[]{1, 5, 1007, 2, 1003, 7},
    SqlStatementType.QUERY,
    new String[] { "metadatasrc_key" }, /* Return Columns*/
    new GetMetadataSrc_keyNullVersion_ParameterHandler(),
    new int[][]{ new int[] {12},new int[] {255},new int[] {0},new int[] {1} }, /* parameter handler info*/
    null, /* row factory */
    new GetMetadataSrc_keyNullVersion_RowHandler(),
    new int[][]{ new int[] {4},new int[] {10},new int[] {0},new int[] {0} }, /* Result Set Configuration*/
    null, /* Fetch Description*/
    "AMD", 1277854581752L, "IBMPDQ",false /* dynamic Stmt*/,null,15);
    public static class GetMetadataSrc_keyNullVersion_ParameterHandler extends BaseParameterHandler {
            @Override
            public void handleParameters(PreparedStatement stmt, Object... param)
                    throws SQLException {
            setString(stmt,1,12, (String)param[0]);
            return; }
    }
    public static class GetMetadataSrc_keyNullVersion_RowHandler extends BaseRowHandler<Map<String,Object>> {

            @Override
            public Map<String,Object> handle(ResultSet rs, Map<String,Object> returnObject) throws SQLException {
                returnObject = new java.util.HashMap<String,Object>();
                returnObject.put("metadatasrc_key",rs.getObject(1));
                return  returnObject;
            }
    }
    /** *************************   getMetadataSrc_key METHOD ****************** **/

    public List<Map<String, Object>> getMetadataSrc_key(String appName, String vrmf, String path) {
        // The path narrows the key list through a subquery over STACK and SRCINFO.
        return queryList(getMetadataSrc_key__StatementDescriptor, appName, vrmf, path);
    }
    /**
     * Three placeholders in order: app name, version, then path. The path is bound only inside the
     * IN subquery, so it narrows the keys but never the join on APP.
     */
    @Metadata
    public final static StatementDescriptor
    getMetadataSrc_key__StatementDescriptor
    = StatementDescriptorForRepImpl.createStatementDescriptor(
    "getMetadataSrc_key(String, String, String)",
    "select distinct MDSS.\"METADATASRC_KEY\" from METADATASOURCE_STMT MDSS, APP APPQ where MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" = ? and MDSS.\"METADATASRC_KEY\" in ( select STK.\"METADATASRC_KEY\" from STACK STK,  SRCINFO SRCINFOQ  WHERE SRCINFOQ.\"PATH\" =  ? )", /* Statement Text*/
    new int[]{1, 5, 1007, 2, 1003, 7},
    SqlStatementType.QUERY,
    new String[] { "metadatasrc_key" }, /* Return Columns*/
    new GetMetadataSrc_key__ParameterHandler(),
    new int[][]{ new int[] {12,12,12},new int[] {255,255,2048},new int[] {0,0,0},new int[] {1,1,1} }, /* parameter handler info*/
    null, /* row factory */
    new GetMetadataSrc_key__RowHandler(),
    new int[][]{ new int[] {4},new int[] {10},new int[] {0},new int[] {0} }, /* Result Set Configuration*/
    null, /* Fetch Description*/
    "AMD", 1277854581752L, "IBMPDQ",false /* dynamic Stmt*/,null,20);
    public static class GetMetadataSrc_key__ParameterHandler extends BaseParameterHandler {
            @Override
            public void handleParameters(PreparedStatement stmt, Object... param)
                    throws SQLException {
            // The third value is the path and must be bound at index 3 to match the subquery
            // placeholder.
            setString(stmt,1,12, (String)param[0]);
            setString(stmt,2,12, (String)param[1]);
            setString(stmt,3,12, (String)param[2]);
            return; }
    }
    public static class GetMetadataSrc_key__RowHandler extends BaseRowHandler<Map<String,Object>> {

            @Override
            public Map<String,Object> handle(ResultSet rs, Map<String,Object> returnObject) throws SQLException {
                returnObject = new java.util.HashMap<String,Object>();
                returnObject.put("metadatasrc_key",rs.getObject(1));
                return  returnObject;
            }
    }
    /** *************************   getCountMSR METHOD ****************** **/

    public List<Map<String, Object>> getCountMSR(int metadataSrc_key2, String appName2, String vrmf2, int metadataSrc_key21, String appName21, String vrmf21) {
        // Arguments are passed in SQL placeholder order, so swapping the two int keys or the two
        // name/version pairs silently changes which statements are counted. The single result
        // column is labelled "1", not a column name.
        return queryList(getCountMSRStatementDescriptor, metadataSrc_key2, appName2, vrmf2, metadataSrc_key21, appName21, vrmf21);
    }
    /**
     * The count query takes six parameters in two groups of three: a key, an app name and a
     * version. The first group selects the rows to count. The second group excludes any STMT_KEY
     * that the same app and version also link to a different key. The first row of the parameter
     * info must stay in step with that order: 4, 12, 12, 4, 12, 12 are the JDBC INTEGER and
     * VARCHAR type codes.
     */
    @Metadata
    public final static StatementDescriptor
    getCountMSRStatementDescriptor
    = StatementDescriptorForRepImpl.createStatementDescriptor(
    "getCountMSR(int, String, String, int, String, String)",
    "select count(*) from METADATASOURCE_STMT MDSS, APP APPQ where MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and MDSS.\"METADATASRC_KEY\" = ? and APPQ.NAME = ?  and APPQ.\"VERSION\" = ? and MDSS.\"STMT_KEY\" not in (select distinct MDSS2.\"STMT_KEY\" from METADATASOURCE_STMT MDSS2, APP APP2 where MDSS2.\"APP_KEY\" = APP2.\"APP_KEY\" and MDSS2.\"METADATASRC_KEY\" <> ? and APP2.NAME = ? and APP2.\"VERSION\" = ? )", /* Statement Text*/
    new int[]{1, 5, 1007, 2, 1003, 7},
    SqlStatementType.QUERY,
    new String[] { "1" }, /* Return Columns*/
    new GetCountMSRParameterHandler(),
    new int[][]{ new int[] {4,12,12,4,12,12},new int[] {10,255,255,10,255,255},new int[] {0,0,0,0,0,0},new int[] {1,1,1,1,1,1} }, /* parameter handler info*/
    null, /* row factory */
    new GetCountMSRRowHandler(),
    new int[][]{ new int[] {4},new int[] {10},new int[] {0},new int[] {0} }, /* Result Set Configuration*/
    null, /* Fetch Description*/
    "AMD", 1277854581752L, "IBMPDQ",false /* dynamic Stmt*/,null,26);
}
