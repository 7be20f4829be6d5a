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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each public method runs exactly one statement held in a static descriptor. A descriptor's method
 * signature string, SQL text, parameter handler and row handler must change together. The
 * handler's bind positions and read columns must match the markers and select list in the SQL.
 */
public class AccessMetaDataImpl extends BaseData implements AccessMetaData
{

    /**
     * Binds one String at position 1. A call with no arguments throws
     * ArrayIndexOutOfBoundsException before the statement runs.
     */
    public static class DeleteSSWParameterHandler extends BaseParameterHandler
{

        /**
         * Binds the project name as VARCHAR (java.sql.Types 12). Every SRC_STMT_T row whose stack
         * belongs to any SRCINFO row of that project is deleted. An unknown name deletes nothing.
         */
        public void handleParameters (PreparedStatement stmt, Object... parameters) throws SQLException
{
            setString (stmt, 1, 12, (String) parameters[0]);
        }
    }

    @Metadata
    public final static StatementDescriptor deleteSSWStatementDescriptor = StatementDescriptorForRepImpl
            .createStatementDescriptor(
                    "deleteSSW(String)",
                    "delete from SRC_STMT_T where \"STACK_ID\" in ( select distinct SRC.\"STACK_ID\" from SRCINFO SRC, PROJECT PROJ where PROJ.NAME = ? and PROJ.\"PROJECT_KEY\" = SRC.\"PROJECT_KEY\")",
                    new int[] { 1 }, SqlStatementType.DELETE, null,
                    new DeleteSSWParameterHandler(), new int[][] {{12},{255},{0},{1}}, null, null,
                    (int[][]) null, null,
                    "AMD", 1277854581752L, "IBMPDQ", false, null, 37);

    public static class GetSourceStmtReaderRowHandler extends BaseRowHandler<Map<String,Object>>
{

        /**
         * Always builds a fresh map and ignores the passed-in returnObject. The keys must stay in
         * the same order as the select list, because columns are read by position (1 = STMT_KEY …
         * 4 = APP_KEY).
         */
        public Map<String,Object> handle (ResultSet rs, Map<String,Object> returnObject) throws SQLException
{
            returnObject = new HashMap<String,Object>();
            returnObject.put("stmt_key", rs.getObject(1));
            returnObject.put("stack_id", rs.getObject(2));
            returnObject.put("stmt_op", rs.getObject(3));
            returnObject.put("app_key", rs.getObject(4));
            
            return returnObject;
        }

    }
    
    
    /**
     * Reads every SRC_STMT row, ordered by STACK_ID, so rows sharing a stack arrive next to each
     * other.
     */
    public List<Map<String,Object>> getSourceStmtReader()
{
        return queryList(getSourceStmtReaderStatementDescriptor);
    }

    @Metadata
    public final static StatementDescriptor getSourceStmtReaderStatementDescriptor = StatementDescriptorForRepImpl
            .createStatementDescriptor(
                    "getSourceStmtReader()",
                    "select SS.\"STMT_KEY\", SS.\"STACK_ID\", SS.STMT_OP, SS.\"APP_KEY\" from SRC_STMT SS ORDER BY \"STACK_ID\" ASC",
                    new int[] { 3, 5, 1007, 2, 1003, 7}, SqlStatementType.QUERY,
                    new String[]{"stmt_key","stack_id","stmt_op","app_key"}, null,
                    (int[][]) null, null,
                    new GetSourceStmtReaderRowHandler(),
                    new int[][] {{4,4,12,4},
                        {10,10,255,10},
                        {0,0,0,0},
                        {0,0,1252,0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 38);
    

    /**
     * Returns only rows whose application has a null VERSION. Versioned applications with the same
     * name are excluded.
     */
    public List<Map<String,Object>> getSourceStmtReader(String appName)
{
        return queryList(getSourceStmtReader_StatementDescriptor, appName);
    }

    public static class GetSourceStmtReader_ParameterHandler extends BaseParameterHandler
{

        /**
         * The application name is bound as VARCHAR at position 1, the only marker in the query.
         */
        public void handleParameters (PreparedStatement stmt, Object... parameters) throws SQLException
{
            setString (stmt, 1, 12, (String) parameters[0]);
        }
    }

    public static class GetSourceStmtReader_RowHandler extends BaseRowHandler<Map<String,Object>>
{

        /**
         * Same positional mapping as the other source-statement row handlers. If a column is added
         * to the select list, every handler reading it must change too.
         */
        public Map<String,Object> handle (ResultSet rs, Map<String,Object> returnObject) throws SQLException
{
            returnObject = new HashMap<String,Object>();
            returnObject.put("stmt_key", rs.getObject(1));
            returnObject.put("stack_id", rs.getObject(2));
            returnObject.put("stmt_op", rs.getObject(3));
            returnObject.put("app_key", rs.getObject(4));
            
            return returnObject;
        }

    }
    
    
    @Metadata
    public final static StatementDescriptor getSourceStmtReader_StatementDescriptor = StatementDescriptorForRepImpl
            .createStatementDescriptor(
                    "getSourceStmtReader(String)",
                    "select SS.\"STMT_KEY\", SS.\"STACK_ID\", SS.STMT_OP, SS.\"APP_KEY\" from SRC_STMT SS, APP APPQ where SS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" IS NULL ORDER BY \"STACK_ID\" ASC",
                    new int[] { 1, 5, 1007, 2, 1003, 7}, SqlStatementType.QUERY,
                    new String[]{"stmt_key","stack_id","stmt_op","app_key"}, new GetSourceStmtReader_ParameterHandler(),
                    new int[][] {{12},{255},{0},{1}}, null, new GetSourceStmtReader_RowHandler(),
                    new int[][] {{4,4,12,4},
                        {10,10,255,10},
                        {0,0,0,0},
                        {0,0,1252,0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 39);
    

    /**
     * Matches APP.VERSION with "= ?". Under SQL rules a null version never equals anything, so
     * passing null returns an empty list. Use the one-argument overload to read the rows whose
     * version is null.
     */
    public List<Map<String,Object>> getSourceStmtReader(String appName, String version)
{
        return queryList(getSourceStmtReader__StatementDescriptor, appName, version);
    }

    public static class GetSourceStmtReader__ParameterHandler extends BaseParameterHandler
{

        /**
         * Position 1 is the application name and position 2 the version, matching the order of the
         * markers in the where clause.
         */
        public void handleParameters (PreparedStatement stmt, Object... parameters) throws SQLException
{
            setString (stmt, 1, 12, (String) parameters[0]);
            setString (stmt, 2, 12, (String) parameters[1]);
        }
    }

    public static class GetSourceStmtReader__RowHandler extends BaseRowHandler<Map<String,Object>>
{

        /**
         * Same positional column mapping as the other getSourceStmtReader handlers.
         */
        public Map<String,Object> handle (ResultSet rs, Map<String,Object> returnObject) throws SQLException
{
            returnObject = new HashMap<String,Object>();
            returnObject.put("stmt_key", rs.getObject(1));
            returnObject.put("stack_id", rs.getObject(2));
            returnObject.put("stmt_op", rs.getObject(3));
            returnObject.put("app_key", rs.getObject(4));
            
            return returnObject;
        }

    }
    

    @Metadata
    public final static StatementDescriptor getSourceStmtReader__StatementDescriptor = StatementDescriptorForRepImpl
            .createStatementDescriptor(
                    "getSourceStmtReader(String, String)",
                    "select SS.\"STMT_KEY\", SS.\"STACK_ID\", SS.STMT_OP, SS.\"APP_KEY\" from SRC_STMT SS, APP APPQ where SS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" = ? ORDER BY \"STACK_ID\" ASC",
                    new int[] { 1, 5, 1007, 2, 1003, 7}, SqlStatementType.QUERY,
                    new String[]{"stmt_key","stack_id","stmt_op","app_key"}, new GetSourceStmtReader__ParameterHandler(),
                    new int[][] {{12,12},{255,255},{0,0},{1,1}}, null, new GetSourceStmtReader__RowHandler(),
                    new int[][] {{4,4,12,4},
                        {10,10,255,10},
                        {0,0,0,0},
                        {0,0,1252,0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 40);
    

    public static class InsertSWParameterHandler extends BaseParameterHandler
{

        /**
         * Binding positions 1 to 14 must follow the column list of the insert exactly. Types
         * follow java.sql.Types: 4 INTEGER, 12 VARCHAR, 2005 CLOB (method signature), 1 CHAR
         * (native method flag). Each cast throws ClassCastException if a caller passes a different
         * type in that slot.
         */
        public void handleParameters (PreparedStatement stmt, Object... parameters) throws SQLException
{
            setInteger (stmt, 1, 4, (Integer) parameters[0]);
            setString (stmt, 2, 12, (String) parameters[1]);
            setInteger (stmt, 3, 4, (Integer) parameters[2]);
            setInteger (stmt, 4, 4, (Integer) parameters[3]);
            setString (stmt, 5, 12, (String) parameters[4]);
            setString (stmt, 6, 12, (String) parameters[5]);
            setString (stmt, 7, 12, (String) parameters[6]);
            setString (stmt, 8, 2005, (String) parameters[7]);
            setString (stmt, 9, 1, (String) parameters[8]);
            setString (stmt, 10, 12, (String) parameters[9]);
            setInteger (stmt, 11, 4, (Integer) parameters[10]);
            setInteger (stmt, 12, 4, (Integer) parameters[11]);
            setString (stmt, 13, 12, (String) parameters[12]);
            setString (stmt, 14, 12, (String) parameters[13]);
        }
    }

    /**
     * stack_id is a primitive int and is boxed when passed to update, so parameter 12 is never
     * null. The other Integer arguments may be null.
     */
    public int insertSW (Integer project_key, String path, Integer version, Integer lineno, String java_pkgname, String classname, String methodname, String methodSignature, String nativeMethod, String language, Integer stackTraceOrder, int stack_id, String label, String labelType)
{
        return update(insertSWStatementDescriptor, project_key, path, version, lineno, java_pkgname, classname, methodname, methodSignature, nativeMethod, language, stackTraceOrder, stack_id, label, labelType);
    }

    @Metadata
    public final static StatementDescriptor insertSWStatementDescriptor = StatementDescriptorForRepImpl
            .createStatementDescriptor(
                    "insertSW(Integer, String, Integer, Integer, String, String, String, String, String, String, Integer, int, String, String)",
                    "insert into SRCINFO_T (\"PROJECT_KEY\", \"PATH\", \"VERSION\", \"LINENO\", JAVA_PKGNAME, CLASSNAME, METHODNAME, METHODSIGNATURE, NATIVEMETHOD, \"LANGUAGE\", STACKTRACEORDER, \"STACK_ID\", \"LABEL\", LABEL_TYPE) values( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new int[] { 1 }, SqlStatementType.INSERT, null,
                    new InsertSWParameterHandler(), new int[][] {{4,12,4,4,12,12,12,2005,1,12,4,4,12,12},
{10,2048,10,10,255,255,255,10240,5,10,10,10,255,255},
{0,0,0,0,0,0,0,0,0,0,0,0,0,0},
{1,1,1,1,1,1,1,1,1,1,1,1,1,1}}, null, null,
                    (int[][]) null, null,
                    "AMD", 1277854581752L, "IBMPDQ", false, null, 41);

    

    public static class InsertSW_ParameterHandler extends BaseParameterHandler
{

        /**
         * Same binding as InsertSWParameterHandler without LABEL and LABEL_TYPE, so only 12
         * parameters are read. Parameters 13 and 14 would be ignored here.
         */
        public void handleParameters (PreparedStatement stmt, Object... parameters) throws SQLException
{
            setInteger (stmt, 1, 4, (Integer) parameters[0]);
            setString (stmt, 2, 12, (String) parameters[1]);
            setInteger (stmt, 3, 4, (Integer) parameters[2]);
            setInteger (stmt, 4, 4, (Integer) parameters[3]);
            setString (stmt, 5, 12, (String) parameters[4]);
            setString (stmt, 6, 12, (String) parameters[5]);
            setString (stmt, 7, 12, (String) parameters[6]);
            setString (stmt, 8, 2005, (String) parameters[7]);
            setString (stmt, 9, 1, (String) parameters[8]);
            setString (stmt, 10, 12, (String) parameters[9]);
            setInteger (stmt, 11, 4, (Integer) parameters[10]);
            setInteger (stmt, 12, 4, (Integer) parameters[11]);
        }
    }

    /**
     * Leaves LABEL and LABEL_TYPE unset, so they take whatever the table supplies for omitted
     * columns.
     */
    public int insertSW (Integer project_key, String path, Integer version, Integer lineno, String java_pkgname, String classname, String methodname, String methodSignature, String nativeMethod, String language, Integer stackTraceOrder, int stack_id)
{
        return update(insertSW_StatementDescriptor, project_key, path, version, lineno, java_pkgname, classname, methodname, methodSignature, nativeMethod, language, stackTraceOrder, stack_id);
    }

    @Metadata
    public final static StatementDescriptor insertSW_StatementDescriptor = StatementDescriptorForRepImpl
            .createStatementDescriptor(
                    "insertSW(Integer, String, Integer, Integer, String, String, String, String, String, String, Integer, int)",
                    "insert into SRCINFO_T (\"PROJECT_KEY\", \"PATH\", \"VERSION\", \"LINENO\", JAVA_PKGNAME, CLASSNAME, METHODNAME, METHODSIGNATURE, NATIVEMETHOD, \"LANGUAGE\", STACKTRACEORDER, \"STACK_ID\") values( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new int[] { 1 }, SqlStatementType.INSERT, null,
                    new InsertSW_ParameterHandler(), new int[][] {{4,12,4,4,12,12,12,2005,1,12,4,4},
{10,2048,10,10,255,255,255,10240,5,10,10,10},
{0,0,0,0,0,0,0,0,0,0,0,0},
{1,1,1,1,1,1,1,1,1,1,1,1}}, null, null,
                    (int[][]) null, null,
                    "AMD", 1277854581752L, "IBMPDQ", false, null, 42);

    

    /**
     * Removes SRCINFO_T rows whose STACK_ID no longer appears in SRC_STMT. Under SQL NOT IN rules,
     * if the subquery yields any null STACK_ID, no rows are deleted.
     */
    public int deleteSW ()
{
        return update(deleteSWStatementDescriptor);
    }

    @Metadata
    public final static StatementDescriptor deleteSWStatementDescriptor = StatementDescriptorForRepImpl
            .createStatementDescriptor(
                    "deleteSW()",
                    "delete from SRCINFO_T where \"STACK_ID\" not in ( select distinct SRC_STMTQ.\"STACK_ID\" from SRC_STMT SRC_STMTQ )",
                    new int[] { 3 }, SqlStatementType.DELETE, null,
                    null, (int[][]) null, null, null,
                    (int[][]) null, null,
                    "AMD", 1277854581752L, "IBMPDQ", false, null, 43);

    

    public static class GetSRRowHandler extends BaseRowHandler<Map<String,Object>>
{

        /**
         * Always returns a new two-entry map. Key order follows the select list: METADATASRC_KEY,
         * then STACK_ID.
         */
        public Map<String,Object> handle (ResultSet rs, Map<String,Object> returnObject) throws SQLException
{
            returnObject = new HashMap<String,Object>();
            returnObject.put("metadatasrc_key", rs.getObject(1));
            returnObject.put("stack_id", rs.getObject(2));
            
            return returnObject;
        }

    }
    
    
    /**
     * Only stacks whose metadata source has SOURCE exactly 'Analysis' are returned. The comparison
     * is a literal in the SQL, not a parameter.
     */
    public List<Map<String,Object>> getSR ()
{
        return queryList(getSRStatementDescriptor);
    }

    @Metadata
    public final static StatementDescriptor getSRStatementDescriptor = StatementDescriptorForRepImpl
            .createStatementDescriptor(
                    "getSR()",
                    "select STK.\"METADATASRC_KEY\", STK.\"STACK_ID\" from STACK STK, METADATASOURCE MDS where STK.\"METADATASRC_KEY\"=MDS.\"METADATASRC_KEY\" and MDS.\"SOURCE\"='Analysis'",
                    new int[] { 3, 5, 1007, 2, 1003, 7}, SqlStatementType.QUERY,
                    new String[]{"metadatasrc_key","stack_id"}, null,
                    (int[][]) null, null,
                    new GetSRRowHandler(),
                    new int[][] {{4,4},
{10,10},
{0,0},
{0,0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 44);

    

    /**
     * Fills only stack_id on an existing bean. The bean comes from the insertSW(Stack_t) call
     * rather than being created here.
     */
    protected static class InsertSW__RowHandler extends BaseRowHandler<Stack_t>
{

        /**
         * Column 1 is the generated STACK_ID, the only generated key requested by the descriptor.
         */
        public Stack_t handle (ResultSet rs, Stack_t bean) throws SQLException
{
            bean.setStack_id(getInt(rs, 1));
            
            return bean;
        }

    }
    

    public static class InsertSW__ParameterHandler extends BaseParameterHandler
{

        /**
         * Only METADATASRC_KEY is bound. Any stack id already set on the bean is not sent; the
         * database assigns it.
         */
        public void handleParameters (PreparedStatement stmt, Object... parameters) throws SQLException
{
            Stack_t bean = (Stack_t) parameters[0];
            setInteger (stmt, 1, 4, bean.getMetadatasrc_key());
        }
    }

    /**
     * The bean is passed both as the target and as the parameter. The generated STACK_ID is
     * written back into it through InsertSW__RowHandler, so callers can read getStack_id() after
     * the insert.
     */
    public int insertSW (Stack_t stack_t)
{
        return update(stack_t, insertSW__StatementDescriptor, stack_t);
    }

    @Metadata
    public final static StatementDescriptor insertSW__StatementDescriptor = StatementDescriptorForRepImpl
            .createStatementDescriptor(
                    "insertSW(com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Stack_t)",
                    "insert into STACK_T (\"METADATASRC_KEY\") values ( ? )",
                    new int[] { 1 }, SqlStatementType.INSERT, new String[]{"STACK_ID"},
                    new InsertSW__ParameterHandler(), new int[][] {{4},
{10},
{0},
{1}}, null, new InsertSW__RowHandler(),
                    new int[][] {{4},
{10},
{0},
{0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 45);

    

    /**
     * Removes STACK_T rows not referenced from SRCINFO. As with deleteSW, a null STACK_ID in the
     * subquery makes NOT IN match nothing. Running deleteSW first can leave more stacks
     * unreferenced for this statement to remove.
     */
    public int deleteStackW ()
{
        return update(deleteStackWStatementDescriptor);
    }

    @Metadata
    public final static StatementDescriptor deleteStackWStatementDescriptor = StatementDescriptorForRepImpl
            .createStatementDescriptor(
                    "deleteStackW()",
                    "delete from STACK_T where \"STACK_ID\" not in ( select distinct SRC.\"STACK_ID\" from SRCINFO SRC )",
                    new int[] { 3 }, SqlStatementType.DELETE, null,
                    null, (int[][]) null, null, null,
                    (int[][]) null, null,
                    "AMD", 1277854581752L, "IBMPDQ", false, null, 46);

    

    /**
     * One INTEGER marker, the STACK_ID to delete.
     */
    public static class DeleteStackW_ParameterHandler extends BaseParameterHandler
{

        /**
         * The int argument of deleteStackW(int) arrives boxed, so the Integer cast holds and the
         * value is never null. A missing id deletes nothing and update returns 0.
         */
        public void handleParameters (PreparedStatement stmt, Object... parameters) throws SQLException
{
            setInteger (stmt, 1, 4, (Integer) parameters[0]);
        }
    }

    /**
     * Deletes a single stack by key and returns the affected row count, 0 or 1 when the key is
     * unique.
     */
    public int deleteStackW (int stackId)
{
        return update(deleteStackW_StatementDescriptor, stackId);
    }

    @Metadata
    public final static StatementDescriptor deleteStackW_StatementDescriptor = StatementDescriptorForRepImpl
            .createStatementDescriptor(
                    "deleteStackW(int)",
                    "delete from STACK_T where \"STACK_ID\" = ?",
                    new int[] { 1 }, SqlStatementType.DELETE, null,
                    new DeleteStackW_ParameterHandler(), new int[][] {{4},
{10},
{0},
{1}}, null, null,
                    (int[][]) null, null,
                    "AMD", 1277854581752L, "IBMPDQ", false, null, 47);

    

    public static class DeleteStackW_byMetadataSourceParameterHandler extends BaseParameterHandler
{

        /**
         * Binds the metadata source key as INTEGER. Every stack of that source is removed, so the
         * count can exceed 1.
         */
        public void handleParameters (PreparedStatement stmt, Object... parameters) throws SQLException
{
            setInteger (stmt, 1, 4, (Integer) parameters[0]);
        }
    }

    /**
     * Deletes all STACK_T rows for one metadata source. SRCINFO_T or SRC_STMT_T rows that refer to
     * those stacks are not touched here.
     */
    public int deleteStackW_byMetadataSource (int metadataSrc_key)
{
        return update(deleteStackW_byMetadataSourceStatementDescriptor, metadataSrc_key);
    }

    @Metadata
    public final static StatementDescriptor deleteStackW_byMetadataSourceStatementDescriptor = StatementDescriptorForRepImpl
            .createStatementDescriptor(
                    "deleteStackW_byMetadataSource(int)",
                    "delete from STACK_T where \"METADATASRC_KEY\" = ? ",
                    new int[] { 1 }, SqlStatementType.DELETE, null,
                    new DeleteStackW_byMetadataSourceParameterHandler(), new int[][] {{4},
{10},
{0},
{1}}, null, null,
                    (int[][]) null, null,
                    "AMD", 1277854581752L, "IBMPDQ", false, null, 48);

    

    /**
     * Like insertSW(Stack_t), the bean is also the target, so the generated STMT_KEY can be copied
     * back into it.
     */
    public int insertStmtW (Stmt_t stmt_t)
{
        return update(stmt_t, insertStmtWStatementDescriptor, stmt_t);
    }

    @Metadata
    public final static StatementDescriptor insertStmtWStatementDescriptor = StatementDescriptorForRepImpl
            .createStatementDescriptor(
                    "insertStmtW(com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Stmt_t)",
                    "insert into STMT_T (\"EXPRESSION\", QUERYTEXT, PROCESSEDSQLTEXT, STATEMENTTYPE, EXPRESSIONTYPE, QUERYTEXTTYPE, SECTIONNUM, ID, \"DBPKG_KEY\", IS_BINDABLE, TOTALCOST, CARDINALITY, JOINCOUNT, TBSCANCOUNT, IXSCANCOUNT, DEFAULTSCHEMA, \"PATH\", SPECREG, EXECOUNT, LASTUSEDTS) values ( ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? )",
                    new int[] { 1 }, SqlStatementType.INSERT, new String[]{"STMT_KEY"},
                    new InsertStmtWParameterHandler(), new int[][] {{2005,2005,2005,1,1,1,4,12,4,1,8,-5,4,4,4,12,12,2005,4,12},
{2097152,2097152,2097152,6,1,1,10,255,10,1,15,19,10,10,10,255,255,2097152,10,255},
{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
{1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1}}, null, new InsertStmtWRowHandler(),
                    new int[][] {{4},
{10},
{0},
{0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 49);

}
