package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1;

import com.ibm.pdq.annotation.Metadata;
import com.ibm.pdq.runtime.generator.BaseData;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.LogEntry;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.runtime.statement.StatementDescriptor;

import java.io.Reader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

/**
 * Data-access class for the repository's package info and LOG_T tables. Each operation pairs a
 * static StatementDescriptor (SQL text plus JDBC type, length and scale tables) with a handler
 * that binds parameters in placeholder order.
 */
public class AccessMetaDataImpl extends BaseData implements AccessMetaData
{
    /*******************************************************************************
     * Statements for getting db info *
     *******************************************************************************/
    @Metadata
    public static final StatementDescriptor getDBInfoDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "getDBInfoDataByProject(String, String, String, String, String, String, String, String, String, String)",
            "select \"DBPKG_KEY\", DBPKGROOT, COLLECTIONID, CONTOKEN, \"VERSION\", IS_BINDABLE from DBINFO_T DBINFOQ "
                    + "where \"DBPKG_KEY\" in " + "(select distinct STMTQ.\"DBPKG_KEY\" from STMT_T STMTQ, "
                    + "METADATASOURCE_STMT_T MDSS, " + "PROJECT_T PROJ " + "where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) "
                    + "and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\" " + "and MDSS.\"STMT_KEY\" = STMTQ.\"STMT_KEY\")",
            new int[] { 1, 5, 1007, 2, 1003, 7 }, SqlStatementType.QUERY, new String[] { "dbpkg_key", "dbpkgroot", "collectionid", "contoken",
                    "version", "is_bindable" }, new GetDBInfoDataByProjectParameterHandler(), new int[][] {
                    { 12, 12, 12, 12, 12, 12, 12, 12, 12, 12 }, { 255, 255, 255, 255, 255, 255, 255, 255, 255, 255 },
                    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 } }, null, new GetDBInfoDataByProjectRowHandler(),
            new int[][] { { 4, 12, 12, 12, 12, 1 }, { 10, 255, 255, 255, 255, 1 }, { 0, 0, 0, 0, 0, 0 },
                    { 0, 1252, 1252, 1252, 1252, 1252 } }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 102);

    /**
     * Binds objs[0..9] to placeholders 1..10 in order. The caller must supply at least ten
     * arguments or an index error occurs. A non-String argument fails the cast.
     */
    public static class GetDBInfoDataByProjectParameterHandler  extends com.ibm.pdq.runtime.generator.BaseParameterHandler {
            public void handleParameters(PreparedStatement pStmt, Object ... objs) throws SQLException
            { 
                setString( pStmt, 1, 12, (java.lang.String) objs[0] );   
                setString( pStmt, 2, 12, (java.lang.String) objs[1] );   
                setString( pStmt, 3, 12, (java.lang.String) objs[2] );   
                setString( pStmt, 4, 12, (java.lang.String) objs[3] );   
                setString( pStmt, 5, 12, (java.lang.String) objs[4] );   
                setString( pStmt, 6, 12, (java.lang.String) objs[5] );   
                setString( pStmt, 7, 12, (java.lang.String) objs[6] );   
                setString( pStmt, 8, 12, (java.lang.String) objs[7] );   
                setString( pStmt, 9, 12, (java.lang.String) objs[8] );   
                setString( pStmt, 10, 12, (java.lang.String) objs[9] );
            }
        }
    /**
     * Builds a new Dbinfo_t for every row and ignores the bean passed in. Column indexes 1..6
     * follow the select list, so reordering that list means changing these reads too.
     */
    public static class GetDBInfoDataByProjectRowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler<Dbinfo_t> {
        public Dbinfo_t handle(ResultSet rs, Dbinfo_t aBean) throws SQLException { 
            aBean = new Dbinfo_t() ;   
            aBean.setDbpkg_key(getInt( rs, 1));   
            aBean.setDbpkgroot(getString( rs, 2));   
            aBean.setCollectionid(getString( rs, 3));   
            aBean.setContoken(getString( rs, 4));   
            aBean.setVersion(getString( rs, 5));   
            aBean.setIs_bindable(getString( rs, 6));
            return aBean;
        }
    }
    /*******************************************************************************
     * Statements for getting data for metadata groups *
     *******************************************************************************/
    public Iterator<Dbinfo_t> getDBInfoDataByGroup(String str1, String str2, String str3, String str4, String str5, String str6,
            String str7, String str8, String str9, String str10)
    {
        // Arguments are name/version pairs: str1/str2 is the first group, str3/str4 the second,
        // and so on up to five groups. Swapping a name and a version silently matches nothing.
        return queryIterator(getDBInfoDataByGroupStatementDescriptor, str1, str2, str3, str4, str5, str6, str7, str8, str9, str10);
    }

    
    /**
     * Five (NAME, VERSION) pairs are OR-ed together. Only group members of type 'C' or 'O' count.
     * DISTINCT in the subquery keeps a package reached through several statements or groups from
     * being returned twice.
     */
    @Metadata
    public static final StatementDescriptor getDBInfoDataByGroupStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "getDBInfoDataByGroup(String, String, String, String, String, String, String, String, String, String)",
            "select \"DBPKG_KEY\", DBPKGROOT, COLLECTIONID, CONTOKEN, \"VERSION\", IS_BINDABLE from"
                    + " DBINFO_T DBINFOQ where " + "\"DBPKG_KEY\" in "
                    + "(select distinct S.\"DBPKG_KEY\" from STMT_T S, METADATASOURCE_STMT_T MDSS, "
                    + "METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG" + " where "
                    + "S.\"STMT_KEY\" = MDSS.\"STMT_KEY\" and "
                    + "MDSS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and "
                    + "MDGM.MEMBER_TYPE in ('C', 'O') and "
                    + "MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" "
                    + "and ((MG.NAME = ? and MG.\"VERSION\" = ?) "
                    + "or (MG.NAME = ? and MG.\"VERSION\" = ?) "
                    + "or (MG.NAME = ? and MG.\"VERSION\" = ?) "
                    + "or (MG.NAME = ? and MG.\"VERSION\" = ?) "
                    + "or (MG.NAME = ? and MG.\"VERSION\" = ?)" + ") )",
            new int[] { 1, 5, 1007, 2, 1003, 7 }, SqlStatementType.QUERY, new String[] { "dbpkg_key", "dbpkgroot", "collectionid", "contoken",
                    "version", "is_bindable" }, new GetDBInfoDataByGroupParameterHandler(), new int[][] {
                    { 12, 12, 12, 12, 12, 12, 12, 12, 12, 12 }, { 255, 255, 255, 255, 255, 255, 255, 255, 255, 255 },
                    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 } }, null, new GetDBInfoDataByGroupRowHandler(),
            new int[][] { { 4, 12, 12, 12, 12, 1 }, { 10, 255, 255, 255, 255, 1 }, { 0, 0, 0, 0, 0, 0 },
                    { 0, 1252, 1252, 1252, 1252, 1252 } }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 103);

    /**
     * Placeholder order alternates name, version, name, version. Binding follows objs order
     * directly, so the pairing is set by the caller.
     */
    public static class GetDBInfoDataByGroupParameterHandler   extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
            public void handleParameters(PreparedStatement pStmt, Object ... objs) throws SQLException
            { 
                setString( pStmt, 1, 12, (java.lang.String) objs[0] );   
                setString( pStmt, 2, 12, (java.lang.String) objs[1] );   
                setString( pStmt, 3, 12, (java.lang.String) objs[2] );   
                setString( pStmt, 4, 12, (java.lang.String) objs[3] );   
                setString( pStmt, 5, 12, (java.lang.String) objs[4] );   
                setString( pStmt, 6, 12, (java.lang.String) objs[5] );   
                setString( pStmt, 7, 12, (java.lang.String) objs[6] );   
                setString( pStmt, 8, 12, (java.lang.String) objs[7] );   
                setString( pStmt, 9, 12, (java.lang.String) objs[8] );   
                setString( pStmt, 10, 12, (java.lang.String) objs[9] );
            }
        }
    /**
     * Same mapping as the project row handler. The column order must match the group query's
     * select list.
     */
    public static class GetDBInfoDataByGroupRowHandler extends com.ibm.pdq.runtime.generator.BaseRowHandler<Dbinfo_t> {
        public Dbinfo_t handle(ResultSet rs, Dbinfo_t aBean) throws SQLException { 
            aBean = new Dbinfo_t() ;   
            aBean.setDbpkg_key(getInt( rs, 1));   
            aBean.setDbpkgroot(getString( rs, 2));   
            aBean.setCollectionid(getString( rs, 3));   
            aBean.setContoken(getString( rs, 4));   
            aBean.setVersion(getString( rs, 5));   
            aBean.setIs_bindable(getString( rs, 6));
            return aBean;
        }
    }
    /* Statements for logging */
    public int insertLog(String group_name, String group_version, String hostIp, Timestamp log_time, String log_msg,
            String log_level, int logger_id, String dump)
    {
        // LOG_KEY is filled by the column default. The eight values bind to the remaining columns
        // in the order of this argument list.
        return update(insertLogStatementDescriptor, group_name, group_version, hostIp, log_time, log_msg, log_level, logger_id,
                dump);
    }

    /**
     * LOG_MSG is capped at 2048 and LOG_LEVEL at 8 in the length table. DUMP is bound as
     * java.sql.Types CLOB (2005) from a String. LOG_TIME uses TIMESTAMP (93) with scale 6.
     */
    @Metadata
    public static final StatementDescriptor insertLogStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "insertLog(String, String, String, java.sql.Timestamp, String, String, int, String)",
            "insert into LOG_T (\"LOG_KEY\",GROUP_NAME,GROUP_VERSION,HOSTIP,LOG_TIME,LOG_MSG,LOG_LEVEL,LOGGER_ID,DUMP)"
                    + " values (default,?,?,?,?,?,?,?,?)", new int[] { 1 }, SqlStatementType.INSERT, null, new InsertLogParameterHandler(),
            new int[][] { { 12, 12, 12, 93, 12, 12, 4, 2005 }, { 255, 255, 255, 26, 2048, 8, 10, 1073741824 },
                    { 0, 0, 0, 6, 0, 0, 0, 0 }, { 1, 1, 1, 1, 1, 1, 1, 1 } }, null, null, (int[][]) null, null, "AMD", 1277854581752L,
            "IBMPDQ", false, null, 104);

    /**
     * logger_id arrives boxed as an Integer through the varargs call, hence the Integer cast at
     * position 7.
     */
    public static class InsertLogParameterHandler  extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
            public void handleParameters(PreparedStatement pStmt, Object ... objs) throws SQLException
            { 
                setString( pStmt, 1, 12, (java.lang.String) objs[0] );   
                setString( pStmt, 2, 12, (java.lang.String) objs[1] );   
                setString( pStmt, 3, 12, (java.lang.String) objs[2] );   
                setTimestamp( pStmt, 4, 93, (java.sql.Timestamp) objs[3] );   
                setString( pStmt, 5, 12, (java.lang.String) objs[4] );   
                setString( pStmt, 6, 12, (java.lang.String) objs[5] );   
                setInteger( pStmt, 7, 4, (java.lang.Integer) objs[6] );   
                setString( pStmt, 8, 2005, (java.lang.String) objs[7] );
            }
        }
    /**
     * Runs the insert once per list element as a batch. The returned array holds one update count
     * per entry.
     */
    public int[] insertLogBatch(List<LogEntry> logEntry)
    {
        return updateMany(insertLogBatchStatementDescriptor, logEntry);
    }

    
    /**
     * Same SQL and type tables as the single-row insert. Each batch row gets its values from one
     * LogEntry.
     */
    @Metadata
    public static final StatementDescriptor insertLogBatchStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "insertLogBatch(java.util.List<com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.LogEntry>)",
            "insert into LOG_T (\"LOG_KEY\",GROUP_NAME,GROUP_VERSION,HOSTIP,LOG_TIME,LOG_MSG,LOG_LEVEL,LOGGER_ID,DUMP)"
                    + " values (default, ? , ? , ? , ? , ? , ? , ? , ? )", new int[] { 2 }, SqlStatementType.INSERT, null,
            new InsertLogBatchParameterHandler(), new int[][] { { 12, 12, 12, 93, 12, 12, 4, 2005 },
                    { 255, 255, 255, 26, 2048, 8, 10, 1073741824 }, { 0, 0, 0, 6, 0, 0, 0, 0 }, { 1, 1, 1, 1, 1, 1, 1, 1 } }, null,
            null, (int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 105);

    /**
     * Each invocation receives a single LogEntry in objs[0]. Its fields are read directly, so a
     * null entry in the list fails here.
     */
    public static class InsertLogBatchParameterHandler   extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
            public void handleParameters(PreparedStatement pStmt, Object ... objs) throws SQLException
            { LogEntry aBean = (LogEntry) objs[0];  
                setString( pStmt, 1, 12, aBean.groupName );   
                setString( pStmt, 2, 12, aBean.groupVersion );   
                setString( pStmt, 3, 12, aBean.hostIp );   
                setTimestamp( pStmt, 4, 93, aBean.logTime );   
                setString( pStmt, 5, 12, aBean.message );   
                setString( pStmt, 6, 12, aBean.logLevel );   
                setInteger( pStmt, 7, 4, aBean.loggerId );   
                setString( pStmt, 8, 2005, aBean.details );
            }
        }
    /**
     * Overload taking the dump as a Reader. This lets a large DUMP be supplied as a character
     * stream instead of one String.
     */
    public int insertLog(String group_name, String group_version, String hostIp, Timestamp log_time, String log_msg,
            String log_level, int logger_id, Reader dump)
    {
        return update(insertLog_StatementDescriptor, group_name, group_version, hostIp, log_time, log_msg, log_level, logger_id,
                dump);
    }

    /**
     * Identical SQL to insertLog. Only the last parameter's Java type differs, so a separate
     * descriptor keeps the two signatures distinct.
     */
    @Metadata
    public static final StatementDescriptor insertLog_StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "insertLog(String, String, String, java.sql.Timestamp, String, String, int, java.io.Reader)",
            "insert into LOG_T (\"LOG_KEY\",GROUP_NAME,GROUP_VERSION,HOSTIP,LOG_TIME,LOG_MSG,LOG_LEVEL,LOGGER_ID,DUMP)"
                    + " values (default,?,?,?,?,?,?,?,?)", new int[] { 1 }, SqlStatementType.INSERT, null, new InsertLog_ParameterHandler(),
            new int[][] { { 12, 12, 12, 93, 12, 12, 4, 2005 }, { 255, 255, 255, 26, 2048, 8, 10, 1073741824 },
                    { 0, 0, 0, 6, 0, 0, 0, 0 }, { 1, 1, 1, 1, 1, 1, 1, 1 } }, null, null, (int[][]) null, null, "AMD", 1277854581752L,
            "IBMPDQ", false, null, 106);

    /**
     * The Reader is passed through setObject with target type CLOB (2005) rather than cast to a
     * String.
     */
    public static class InsertLog_ParameterHandler   extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
            public void handleParameters(PreparedStatement pStmt, Object ... objs) throws SQLException
            { 
                setString( pStmt, 1, 12, (java.lang.String) objs[0] );   
                setString( pStmt, 2, 12, (java.lang.String) objs[1] );   
                setString( pStmt, 3, 12, (java.lang.String) objs[2] );   
                setTimestamp( pStmt, 4, 93, (java.sql.Timestamp) objs[3] );   
                setString( pStmt, 5, 12, (java.lang.String) objs[4] );   
                setString( pStmt, 6, 12, (java.lang.String) objs[5] );   
                setInteger( pStmt, 7, 4, (java.lang.Integer) objs[6] );   
                // The trailing 0 is passed as the scale argument of setObject.
                setObject( pStmt, 8, 2005, objs[7], 0 );
            }
        }
    /**
     * The query uses a strict "greater than". A log written exactly at logTime is not returned.
     */
    public ResultSet getLogsAfterTime(Timestamp logTime)
    {
        // The raw ResultSet is handed to the caller, who reads columns in the order of the select
        // list.
        return queryResults(getLogsAfterTimeStatementDescriptor, logTime);
    }

    
    /**
     * The result table marks LOG_KEY and LOGGER_ID as INTEGER (4), LOG_TIME as TIMESTAMP (93) and
     * DUMP as CLOB (2005). The other columns are VARCHAR.
     */
    @Metadata
    public static final StatementDescriptor getLogsAfterTimeStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getLogsAfterTime(java.sql.Timestamp)",
            "SELECT \"LOG_KEY\",GROUP_NAME,GROUP_VERSION,HOSTIP,LOG_TIME,LOG_MSG,LOG_LEVEL,LOGGER_ID,DUMP FROM LOG_T WHERE LOG_TIME >?",
            new int[] { 1, 5, 1007, 2, 1003, 7 }, SqlStatementType.QUERY, new String[] { "log_key", "group_name", "group_version", "hostip",
                    "log_time", "log_msg", "log_level", "logger_id", "dump" }, new GetLogsAfterTimeParameterHandler(), new int[][] {
                    { 93 }, { 26 }, { 6 }, { 1 } }, null, null, new int[][] {
                    { 4, 12, 12, 12, 93, 12, 12, 4, 2005 },
                    { 10, 255, 255, 255, 26, 2048, 8, 10, 1073741824 }, { 0, 0, 0, 0, 6, 0, 0, 0, 0 },
                    { 0, 1208, 1208, 1208, 1208, 1208, 1208, 0, 1208 } }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 107);

    /**
     * Binds the single TIMESTAMP bound. The cast fails if a java.util.Date that is not a Timestamp
     * is passed.
     */
    public static class GetLogsAfterTimeParameterHandler   extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
            public void handleParameters(PreparedStatement pStmt, Object ... objs) throws SQLException
            { 
                setTimestamp( pStmt, 1, 93, (java.sql.Timestamp) objs[0] );
            }
        }
    /**
     * Both name and version must match exactly. A null for either matches no rows, since "= NULL"
     * is never true.
     */
    public ResultSet getLogsForGroup(String group_name, String group_version)
    {
        return queryResults(getLogsForGroupStatementDescriptor, group_name, group_version);
    }

    
    /**
     * Placeholder 1 is GROUP_NAME and 2 is GROUP_VERSION, mirroring the method argument order.
     */
    @Metadata
    public static final StatementDescriptor getLogsForGroupStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getLogsForGroup(String, String)",
            "SELECT \"LOG_KEY\",GROUP_NAME,GROUP_VERSION,HOSTIP,LOG_TIME,LOG_MSG,LOG_LEVEL,LOGGER_ID,DUMP FROM LOG_T WHERE GROUP_NAME=? AND GROUP_VERSION=?",
            new int[] { 1, 5, 1007, 2, 1003, 7 }, SqlStatementType.QUERY, new String[] { "log_key", "group_name", "group_version", "hostip",
                    "log_time", "log_msg", "log_level", "logger_id", "dump" }, new GetLogsForGroupParameterHandler(), new int[][] {
                    { 12, 12 }, { 255, 255 }, { 0, 0 }, { 1, 1 } }, null, null, new int[][] {
                    { 4, 12, 12, 12, 93, 12, 12, 4, 2005 },
                    { 10, 255, 255, 255, 26, 2048, 8, 10, 1073741824 }, { 0, 0, 0, 0, 6, 0, 0, 0, 0 },
                    { 0, 1208, 1208, 1208, 1208, 1208, 1208, 0, 1208 } }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 108);

    public static class GetLogsForGroupParameterHandler   extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
            public void handleParameters(PreparedStatement pStmt, Object ... objs) throws SQLException
            { 
                setString( pStmt, 1, 12, (java.lang.String) objs[0] );   
                setString( pStmt, 2, 12, (java.lang.String) objs[1] );
            }
        }
    /**
     * The delete uses a strict "less than". Given the same timestamp t, a row with LOG_TIME equal
     * to t survives this delete and is also not returned by getLogsAfterTime(t). Returns the
     * number of rows removed.
     */
    public int deleteLogsBeforeTime(Timestamp logTime)
    {
        return update(deleteLogsBeforeTimeStatementDescriptor, logTime);
    }

    
    /**
     * DELETE descriptor. It has no result columns, so the result-side tables are null.
     */
    @Metadata
    public static final StatementDescriptor deleteLogsBeforeTimeStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "deleteLogsBeforeTime(java.sql.Timestamp)", "DELETE FROM LOG_T WHERE LOG_TIME <?", new int[] { 1 }, SqlStatementType.DELETE, null,
            new DeleteLogsBeforeTimeParameterHandler(), new int[][] { { 93 }, { 26 }, { 6 }, { 1 } }, null, null, (int[][]) null, null,
            "AMD", 1277854581752L, "IBMPDQ", false, null, 109);

    public static class DeleteLogsBeforeTimeParameterHandler   extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
            public void handleParameters(PreparedStatement pStmt, Object ... objs) throws SQLException
            { 
                setTimestamp( pStmt, 1, 93, (java.sql.Timestamp) objs[0] );
            }
        }
    /**
     * log_key is boxed to Integer for the varargs call. Returns 0 when no row has that key.
     */
    public int deleteLogsById(int log_key)
    {
        return update(deleteLogsByIdStatementDescriptor, log_key);
    }

    
    @Metadata
    public static final StatementDescriptor deleteLogsByIdStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("deleteLogsById(int)",
            "DELETE FROM LOG_T WHERE \"LOG_KEY\"=?", new int[] { 1 }, SqlStatementType.DELETE, null, new DeleteLogsByIdParameterHandler(),
            new int[][] { { 4 }, { 10 }, { 0 }, { 1 } }, null, null, (int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 110);

    /**
     * The cast to Integer matches the boxing done by deleteLogsById.
     */
    public static class DeleteLogsByIdParameterHandler   extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
            public void handleParameters(PreparedStatement pStmt, Object ... objs) throws SQLException
            { 
                setInteger( pStmt, 1, 4, (java.lang.Integer) objs[0] );
            }
        }
    /**
     * Removes every log row for one group name and version pair. A null argument deletes nothing,
     * because "= NULL" never matches.
     */
    public int deleteLogsForGroup(String group_name, String group_version)
    {
        return update(deleteLogsForGroupStatementDescriptor, group_name, group_version);
    }

    
    @Metadata
    public static final StatementDescriptor deleteLogsForGroupStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "deleteLogsForGroup(String, String)", "DELETE FROM LOG_T WHERE GROUP_NAME=? AND GROUP_VERSION=?", new int[] { 1 },
            SqlStatementType.DELETE, null, new DeleteLogsForGroupParameterHandler(), new int[][] { { 12, 12 }, { 255, 255 }, { 0, 0 }, { 1, 1 } },
            null, null, (int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 111);

    /**
     * The binding order must stay GROUP_NAME then GROUP_VERSION to match the WHERE clause.
     */
    public static class DeleteLogsForGroupParameterHandler   extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
            public void handleParameters(PreparedStatement pStmt, Object ... objs) throws SQLException
            { 
                setString( pStmt, 1, 12, (java.lang.String) objs[0] );   
                setString( pStmt, 2, 12, (java.lang.String) objs[1] );
            }
        }
}
