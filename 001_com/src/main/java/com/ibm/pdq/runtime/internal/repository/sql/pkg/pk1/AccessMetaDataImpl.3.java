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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * Query and update operations on the metadata tables, each with its statement
 * descriptor, parameter handler and row handler.
 */
public class AccessMetaDataImpl extends BaseData implements AccessMetaData {

    /**
     * Binds six placeholders, two INTEGER and four VARCHAR, pairing each key with two strings.
     */
    public static class GetCountMSRParameterHandler extends BaseParameterHandler {
        @Override
        public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {
            setInteger(stmt, 1, 4, (Integer)parameters[0]);
            setString(stmt, 2, 12, (String)parameters[1]);
            setString(stmt, 3, 12, (String)parameters[2]);
            setInteger(stmt, 4, 4, (Integer)parameters[3]);
            setString(stmt, 5, 12, (String)parameters[4]);
            setString(stmt, 6, 12, (String)parameters[5]);
        }
    }
    
    /**
     * Builds a new map for each row, keyed "1" for the first column, the same way
     * GetCountMSR_RowHandler does.
     */
    public static class GetCountMSRRowHandler extends BaseRowHandler<Map<String,Object>> {
        @Override
        public Map<String,Object> handle(ResultSet rs, Map<String,Object> returnObject) throws SQLException {
            returnObject = new HashMap<String,Object>();
            returnObject.put("1", rs.getObject(1));
            return returnObject;
        }
    }
    
    /**
     * Returns one map per result row. A count(*) query with no GROUP BY always yields exactly one
     * row, so the list holds a single map.
     */
    @Override
    public List<Map<String,Object>> getCountMSR(int metadataSrc_key, String appName, int metadataSrc_key2, String appName2) {
        return queryList(getCountMSR_StatementDescriptor, metadataSrc_key, appName, metadataSrc_key2, appName2);
    }
    
    /**
     * Counts statements linked to an unversioned app under one metadata source that no unversioned
     * app of the second name uses under any other source. Arguments bind in placeholder order:
     * key, name, key2, name2. Every column array must have one entry per placeholder, four here.
     * In the parameter metadata, the first row holds java.sql.Types codes, where 4 is INTEGER and
     * 12 is VARCHAR.
     */
    @Metadata
    public static final StatementDescriptor getCountMSR_StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "getCountMSR(int, String, int, String)", 
            "select count(*) from METADATASOURCE_STMT MDSS, APP APPQ where MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and MDSS.\"METADATASRC_KEY\" = ? and APPQ.NAME = ? and APPQ.\"VERSION\" IS NULL and MDSS.\"STMT_KEY\" not in (select distinct MDSS2.\"STMT_KEY\" from METADATASOURCE_STMT MDSS2, APP APP2 where MDSS2.\"APP_KEY\" = APP2.\"APP_KEY\" and MDSS2.\"METADATASRC_KEY\" <> ? and APP2.NAME = ? and APP2.\"VERSION\" IS NULL)", 
            new int[] {1, 5, 1007, 2, 1003, 7}, 
            SqlStatementType.QUERY, 
            new String[] { "1" }, 
            new GetCountMSR_ParameterHandler(),
            new int[][] { new int[] { 4, 12, 4, 12 }, new int[] { 10, 255, 10, 255 }, new int[] { 0, 0, 0, 0 }, new int[] { 1, 1, 1, 1 } },
            null, 
            new GetCountMSR_RowHandler(),
            new int[][] { new int[] { 4 }, new int[] { 10 }, new int[] { 0 }, new int[] { 0 } },
            null,
            "AMD",
            1277854581752L,
            "IBMPDQ",
            false,
            (String) null,
            27
            );

    /**
     * Binds the four getCountMSR placeholders in order. Each cast must match the descriptor's type
     * row, 4 for INTEGER and 12 for VARCHAR, or the cast throws ClassCastException.
     */
    public static class GetCountMSR_ParameterHandler extends BaseParameterHandler {
        @Override
        public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {
            setInteger(stmt, 1, 4, (Integer)parameters[0]);
            setString(stmt, 2, 12, (String)parameters[1]);
            setInteger(stmt, 3, 4, (Integer)parameters[2]);
            setString(stmt, 4, 12, (String)parameters[3]);
        }
    }

    /**
     * Builds a new map for each row and ignores the object passed in. Column 1 is stored under key
     * "1", the same label the descriptor lists as the result column name.
     */
    public static class GetCountMSR_RowHandler extends BaseRowHandler<Map<String,Object>> {
        @Override
        public Map<String,Object> handle(ResultSet rs, Map<String,Object> returnObject) throws SQLException {
            returnObject = new HashMap<String,Object>();
            returnObject.put("1", rs.getObject(1));
            return returnObject;
        }
    }

    /**
     * The primitive key is autoboxed, so the handler's Integer cast succeeds. The boxed keys are
     * passed through as given.
     */
    @Override
    public int insertMSW(int metadatasrc_key, Integer stmt_key, Integer app_key, Integer project_key) {
        return update(insertMSWStatementDescriptor, metadatasrc_key, stmt_key, app_key, project_key);
    }

    /**
     * No generated keys are requested and no row handler is set, so only the update count comes
     * back.
     */
    @Metadata
    public static final StatementDescriptor insertMSWStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "insertMSW(int, Integer, Integer, Integer)", 
            "insert into METADATASOURCE_STMT_T (\"METADATASRC_KEY\", \"STMT_KEY\", \"APP_KEY\", \"PROJECT_KEY\") values (?, ?, ?, ?)", 
            new int[] {1}, 
            SqlStatementType.INSERT, 
            null, new InsertMSWParameterHandler(),
            new int[][] { new int[] { 4, 4, 4, 4 }, new int[] { 10, 10, 10, 10 }, new int[] { 0, 0, 0, 0 }, new int[] { 1, 1, 1, 1 } },
            null, null,
            (int[][])null,
            null,            
            "AMD",
            1277854581752L,
            "IBMPDQ",
            false,
            (String)null,
            28
          );
    
    /**
     * Four INTEGER placeholders in column order: source key, statement key, app key, project key.
     */
    public static class InsertMSWParameterHandler extends BaseParameterHandler {
        @Override
        public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {
            setInteger(stmt, 1, 4, (Integer)parameters[0]);
            setInteger(stmt, 2, 4, (Integer)parameters[1]);
            setInteger(stmt, 3, 4, (Integer)parameters[2]);
            setInteger(stmt, 4, 4, (Integer)parameters[3]);
        }
    }
    
    /**
     * Copies an integer from column 1 into the bean's metadatasrc_key. getInt maps NULL to 0.
     */
    protected static class InsertMSW_RowHandler extends BaseRowHandler<Metadatasource_t> {
        @Override
        public Metadatasource_t handle(ResultSet rs, Metadatasource_t bean) throws SQLException {
            bean.setMetadatasrc_key(getInt(rs, 1));
            return bean;
        }
    } 
    
    /**
     * Same mapping as InsertMSW_RowHandler, column 1 into metadatasrc_key.
     */
    protected static class InsertMSW2RowHandler extends BaseRowHandler<Metadatasource_t> {
        @Override
        public Metadatasource_t handle(ResultSet rs, Metadatasource_t bean) throws SQLException {
            bean.setMetadatasrc_key(getInt(rs, 1));
            return bean;
        }
    } 
    
    /**
     * The bean is passed both as the target and as the parameter. The key generated for
     * PROJECT_KEY is written back into it through InsertPWRowHandler. Returns the update count.
     */
    @Override
    public int insertPW(Project_t project_t) {
      return update(project_t, insertPWStatementDescriptor, project_t);
    }
    
    /**
     * The generated-key column list { "PROJECT_KEY" } must match what InsertPWRowHandler reads.
     * Its single result column is typed 4 (INTEGER).
     */
    @Metadata
    public static final StatementDescriptor insertPWStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "insertPW(com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Project_t)", 
            "insert into PROJECT_T (NAME) values ( ? )", 
            new int[] {1}, 
            SqlStatementType.INSERT, 
            new String[] { "PROJECT_KEY" }, 
            new InsertPWParameterHandler(), 
            new int[][] { new int[] { 12 }, new int[] { 255 }, new int[] { 0 }, new int[] { 1 } },
            null, 
            new InsertPWRowHandler(), 
            new int[][] { new int[] { 4 }, new int[] { 10 }, new int[] { 0 }, new int[] { 0 } },
            null, 
            "AMD",
            1277854581752L,
            "IBMPDQ",
            false,
            (String) null,
            29
            );
    
    /**
     * Only the project name is bound. PROJECT_KEY is filled from the generated key after the
     * insert.
     */
    public static class InsertPWParameterHandler extends BaseParameterHandler {
        @Override
        public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {
            Project_t project = (Project_t)parameters[0];
            setString(stmt, 1, 12, project.getName());
        }
    }

    /**
     * Reads the generated PROJECT_KEY from column 1 into the bean passed in. getInt yields a
     * primitive, so a NULL key cannot be represented.
     */
    protected static class InsertPWRowHandler extends BaseRowHandler<Project_t> {
        @Override
        public Project_t handle(ResultSet rs, Project_t bean) throws SQLException {
            bean.setProject_key(getInt(rs, 1));
            return bean;
        }
    } 
    
    @Override
    public int deletePW(String name) {
        return update(deletePWStatementDescriptor, name);
    }
	
    /**
     * Deletes projects by exact name match. Every row with that name is removed, and the return
     * value is the number deleted.
     */
    @Metadata
    public static final StatementDescriptor deletePWStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "deletePW(String)", 
            "delete from PROJECT_T where NAME = ?", 
            new int[] {1}, 
            SqlStatementType.DELETE, 
            null, new DeletePWParameterHandler(),
            new int[][] { new int[] { 12 }, new int[] { 255 }, new int[] { 0 }, new int[] { 1 } },
            null, null,
            (int[][])null,
            null,            
            "AMD",
            1277854581752L,
            "IBMPDQ",
            false,
            (String)null,
            30
          );
    
    /**
     * Binds the single name placeholder as VARCHAR.
     */
    public static class DeletePWParameterHandler extends BaseParameterHandler {
        @Override
        public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {
            setString(stmt, 1, 12, (String)parameters[0]);
        }
    }
    
    @Override
    public int deletePW() {
        return update(deletePW_StatementDescriptor);
    }
    
    /**
     * Deletes every project whose key no METADATASOURCE_STMT row references. Under SQL NOT IN
     * rules, if the subquery returns any NULL PROJECT_KEY, the predicate is never true and no row
     * is deleted. No parameters are bound, so the handler and parameter metadata are null.
     */
    @Metadata
    public static final StatementDescriptor deletePW_StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "deletePW()", 
            "delete from PROJECT_T where \"PROJECT_KEY\" not in ( select distinct MDS_S.\"PROJECT_KEY\" from METADATASOURCE_STMT MDS_S)", 
            new int[] {3}, 
            SqlStatementType.DELETE, 
            null, null,
            (int[][])null,
            null,
            null,
            (int[][])null,
            null,
            "AMD",
            1277854581752L,
            "IBMPDQ",
            false,
            (String)null,
            31
          );

    /**
     * Returns a lazy iterator over the rows for one project name. An unknown name yields an empty
     * iterator.
     */
    @Override
	public Iterator<SourceReaderIt> getSourceReader(String projName) {
		return queryIterator(getSourceReaderStatementDescriptor, projName);
	}
	
    /**
     * Rows are ordered by STACK_ID, then STACKTRACEORDER, so all frames of one stack arrive
     * together and in trace order. Callers iterating the result rely on that grouping. In the
     * result type row, 2005 is CLOB for the method signature and 1 is CHAR for the native-method
     * flag.
     */
    @Metadata
    public static final StatementDescriptor getSourceReaderStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "getSourceReader(String)", 
            "select PROJ.NAME, SRC.JAVA_PKGNAME, SRC.CLASSNAME, SRC.METHODNAME, SRC.METHODSIGNATURE, SRC.\"PATH\", SRC.\"LINENO\", SRC.NATIVEMETHOD, SRC.\"STACK_ID\", SRC.STACKTRACEORDER from SRCINFO SRC, PROJECT PROJ where SRC.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" and PROJ.NAME = ? ORDER BY \"STACK_ID\" ASC, STACKTRACEORDER ASC", 
            new int[] {1, 5, 1007, 2, 1003, 7}, 
            SqlStatementType.QUERY, 
            new String[] { "name", "java_pkgname", "classname", "methodname", "methodsignature", "path", "lineno", "nativemethod", "stack_id", "stacktraceorder" }, 
            new GetSourceReaderParameterHandler(),
            new int[][] { new int[] { 12 }, new int[] { 255 }, new int[] { 0 }, new int[] { 1 } },
            null, 
            new GetSourceReaderRowHandler(),
            new int[][] { new int[] { 12, 12, 12, 12, 2005, 12, 4, 1, 4, 4 }, new int[] { 255, 255, 255, 255, 10240, 2048, 10, 5, 10, 10 }, new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, new int[] { 1252, 1252, 1252, 1252, 1252, 1252, 0, 1252, 0, 0 } },
            null,
            "AMD",
            1277854581752L,
            "IBMPDQ",
            false,
            (String) null,
            32
            );
    
    /**
     * Binds the project name as the only placeholder.
     */
    public static class GetSourceReaderParameterHandler extends BaseParameterHandler {
        @Override
        public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {
            setString(stmt, 1, 12, (String)parameters[0]);
        }
    }
    
    /**
     * Creates a new bean for each row. Columns 1 to 10 follow the select list order, so reordering
     * the SQL requires changing these reads as well. getIntObject keeps a SQL NULL as a null
     * Integer instead of 0.
     */
    public static class GetSourceReaderRowHandler extends BaseRowHandler<SourceReaderIt> {
        @Override
        public SourceReaderIt handle(ResultSet rs, SourceReaderIt returnObject) throws SQLException {
            returnObject = new SourceReaderIt();
            returnObject.setName(getString(rs, 1));
            returnObject.setJava_pkgname(getString(rs, 2));
            returnObject.setClassname(getString(rs, 3));
            returnObject.setMethodname(getString(rs, 4));
            returnObject.setMethodsignature(getString(rs, 5));
            returnObject.setPath(getString(rs, 6));
            returnObject.setLineno(getIntObject(rs, 7));
            returnObject.setNativemethod(getString(rs, 8));
            returnObject.setStack_id(getIntObject(rs, 9));
            returnObject.setStacktraceorder(getIntObject(rs, 10));
            return returnObject;
        }
    }

    @Override
	public Iterator<SourceReaderIt> getSourceReader(String projName, String methodName) {
		return queryIterator(getSourceReader_StatementDescriptor, projName, methodName);
	}
	
    /**
     * Same select as the single-name variant, also narrowed to one METHODNAME. The two
     * placeholders bind project name first, then method name.
     */
    @Metadata
    public static final StatementDescriptor getSourceReader_StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "getSourceReader(String, String)", 
            "select PROJ.NAME, SRC.JAVA_PKGNAME, SRC.CLASSNAME, SRC.METHODNAME, SRC.METHODSIGNATURE, SRC.\"PATH\", SRC.\"LINENO\", SRC.NATIVEMETHOD, SRC.\"STACK_ID\", SRC.STACKTRACEORDER from SRCINFO SRC, PROJECT PROJ where SRC.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" and PROJ.NAME = ? and  SRC.METHODNAME = ? ORDER BY \"STACK_ID\" ASC, STACKTRACEORDER ASC", 
            new int[] {1, 5, 1007, 2, 1003, 7}, 
            SqlStatementType.QUERY, 
            new String[] { "name", "java_pkgname", "classname", "methodname", "methodsignature", "path", "lineno", "nativemethod", "stack_id", "stacktraceorder" }, 
            new GetSourceReader_ParameterHandler(),
            new int[][] { new int[] { 12, 12 }, new int[] { 255, 255 }, new int[] { 0, 0 }, new int[] { 1, 1 } },
            null, 
            new GetSourceReader_RowHandler(),
            new int[][] { new int[] { 12, 12, 12, 12, 2005, 12, 4, 1, 4, 4 }, new int[] { 255, 255, 255, 255, 10240, 2048, 10, 5, 10, 10 }, new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, new int[] { 1252, 1252, 1252, 1252, 1252, 1252, 0, 1252, 0, 0 } },
            null,
            "AMD",
            1277854581752L,
            "IBMPDQ",
            false,
            (String) null,
            33
            );
    
    /**
     * Binds the project name at position 1 and the method name at position 2, matching the WHERE
     * clause order.
     */
    public static class GetSourceReader_ParameterHandler extends BaseParameterHandler {
        @Override
        public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {
            setString(stmt, 1, 12, (String)parameters[0]);
            setString(stmt, 2, 12, (String)parameters[1]);
        }
    }
    
    /**
     * Same column-to-setter mapping as GetSourceReaderRowHandler. Any change to the select list
     * must be mirrored in all four handlers.
     */
    public static class GetSourceReader_RowHandler extends BaseRowHandler<SourceReaderIt> {
        @Override
        public SourceReaderIt handle(ResultSet rs, SourceReaderIt returnObject) throws SQLException {
            returnObject = new SourceReaderIt();
            returnObject.setName(getString(rs, 1));
            returnObject.setJava_pkgname(getString(rs, 2));
            returnObject.setClassname(getString(rs, 3));
            returnObject.setMethodname(getString(rs, 4));
            returnObject.setMethodsignature(getString(rs, 5));
            returnObject.setPath(getString(rs, 6));
            returnObject.setLineno(getIntObject(rs, 7));
            returnObject.setNativemethod(getString(rs, 8));
            returnObject.setStack_id(getIntObject(rs, 9));
            returnObject.setStacktraceorder(getIntObject(rs, 10));
            return returnObject;
        }
    }

    @Override
	public Iterator<SourceReaderIt> getSourceReader() {
		return queryIterator(getSourceReader__StatementDescriptor);
	}
	
    /**
     * Reads source rows for all projects. With no placeholders, both the parameter handler and its
     * metadata are null. The STACK_ID ordering still groups frames across projects.
     */
    @Metadata
    public static final StatementDescriptor getSourceReader__StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "getSourceReader()", 
            "select PROJ.NAME, SRC.JAVA_PKGNAME, SRC.CLASSNAME, SRC.METHODNAME, SRC.METHODSIGNATURE, SRC.\"PATH\", SRC.\"LINENO\", SRC.NATIVEMETHOD, SRC.\"STACK_ID\", SRC.STACKTRACEORDER from SRCINFO SRC, PROJECT PROJ where SRC.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" ORDER BY \"STACK_ID\" ASC, STACKTRACEORDER ASC", 
            new int[] {3, 5, 1007, 2, 1003, 7}, 
            SqlStatementType.QUERY, 
            new String[] { "name", "java_pkgname", "classname", "methodname", "methodsignature", "path", "lineno", "nativemethod", "stack_id", "stacktraceorder" }, 
            null, (int[][])null,
            null, 
            new GetSourceReader__RowHandler(),
            new int[][] { new int[] { 12, 12, 12, 12, 2005, 12, 4, 1, 4, 4 }, new int[] { 255, 255, 255, 255, 10240, 2048, 10, 5, 10, 10 }, new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, new int[] { 1252, 1252, 1252, 1252, 1252, 1252, 0, 1252, 0, 0 } },
            null,
            "AMD",
            1277854581752L,
            "IBMPDQ",
            false,
            (String) null,
            34
            );
    
    /**
     * Same column-to-setter mapping as the other source-reader handlers, with a new bean for each
     * row.
     */
    public static class GetSourceReader__RowHandler extends BaseRowHandler<SourceReaderIt> {
        @Override
        public SourceReaderIt handle(ResultSet rs, SourceReaderIt returnObject) throws SQLException {
            returnObject = new SourceReaderIt();
            returnObject.setName(getString(rs, 1));
            returnObject.setJava_pkgname(getString(rs, 2));
            returnObject.setClassname(getString(rs, 3));
            returnObject.setMethodname(getString(rs, 4));
            returnObject.setMethodsignature(getString(rs, 5));
            returnObject.setPath(getString(rs, 6));
            returnObject.setLineno(getIntObject(rs, 7));
            returnObject.setNativemethod(getString(rs, 8));
            returnObject.setStack_id(getIntObject(rs, 9));
            returnObject.setStacktraceorder(getIntObject(rs, 10));
            return returnObject;
        }
    }

    @Override
	public Iterator<SourceReaderIt> getSourceReader2() {
		return queryIterator(getSourceReader2StatementDescriptor);
	}
	
    /**
     * Selects source rows with no project. The constant 'dummy' fills the name column so rows keep
     * the same ten-column shape and can use the same bean and row handler. Its declared length of
     * 5 matches the literal.
     */
    @Metadata
    public static final StatementDescriptor getSourceReader2StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "getSourceReader2()", 
            "select 'dummy' as name, SRC.JAVA_PKGNAME, SRC.CLASSNAME, SRC.METHODNAME, SRC.METHODSIGNATURE, SRC.\"PATH\", SRC.\"LINENO\", SRC.NATIVEMETHOD, SRC.\"STACK_ID\", SRC.STACKTRACEORDER from SRCINFO SRC where SRC.\"PROJECT_KEY\" IS NULL ORDER BY \"STACK_ID\" ASC, STACKTRACEORDER ASC", 
            new int[] {3, 5, 1007, 2, 1003, 7}, 
            SqlStatementType.QUERY, 
            new String[] { "name", "java_pkgname", "classname", "methodname", "methodsignature", "path", "lineno", "nativemethod", "stack_id", "stacktraceorder" }, 
            null, (int[][])null, 
            null, 
            new GetSourceReader2RowHandler(),
            new int[][] { new int[] { 12, 12, 12, 12, 2005, 12, 4, 1, 4, 4 }, new int[] { 5, 255, 255, 255, 10240, 2048, 10, 5, 10, 10 }, new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, new int[] { 1252, 1252, 1252, 1252, 1252, 1252, 0, 1252, 0, 0 } },
            null,
            "AMD",
            1277854581752L,
            "IBMPDQ",
            false,
            (String) null,
            35
            );
    
    /**
     * Maps the ten columns exactly like the other source-reader handlers. The name is always the
     * constant 'dummy' here.
     */
    public static class GetSourceReader2RowHandler extends BaseRowHandler<SourceReaderIt> {
        @Override
        public SourceReaderIt handle(ResultSet rs, SourceReaderIt returnObject) throws SQLException {
            returnObject = new SourceReaderIt();
            returnObject.setName(getString(rs, 1));
            returnObject.setJava_pkgname(getString(rs, 2));
            returnObject.setClassname(getString(rs, 3));
            returnObject.setMethodname(getString(rs, 4));
            returnObject.setMethodsignature(getString(rs, 5));
            returnObject.setPath(getString(rs, 6));
            returnObject.setLineno(getIntObject(rs, 7));
            returnObject.setNativemethod(getString(rs, 8));
            returnObject.setStack_id(getIntObject(rs, 9));
            returnObject.setStacktraceorder(getIntObject(rs, 10));
            return returnObject;
        }
    }

    /**
     * Both primitive ints are autoboxed to match the Integer casts in InsertSSWParameterHandler.
     */
    @Override
    public int insertSSW(String stmt_op, int stack_id, int stmt_key, Integer app_key) {
        return update(insertSSWStatementDescriptor, stmt_op, stack_id, stmt_key, app_key);
    }

    @Metadata
    public static final StatementDescriptor insertSSWStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "insertSSW(String, int, int, Integer)", 
            "insert into SRC_STMT_T (STMT_OP, \"STACK_ID\", \"STMT_KEY\", \"APP_KEY\") values (?, ?, ?, ?)", 
            new int[] {1}, 
            SqlStatementType.INSERT, 
            null, new InsertSSWParameterHandler(),
            new int[][] { new int[] { 12, 4, 4, 4 }, new int[] { 255, 10, 10, 10 }, new int[] { 0, 0, 0, 0 }, new int[] { 1, 1, 1, 1 } },
            null, null,
            (int[][])null,
            null,            
            "AMD",
            1277854581752L,
            "IBMPDQ",
            false,
            (String)null,
            36
          );
    
    /**
     * Binds STMT_OP as VARCHAR, then three INTEGER keys, in the same order as the insert column
     * list.
     */
    public static class InsertSSWParameterHandler extends BaseParameterHandler {
        @Override
        public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {
            setString(stmt, 1, 12, (String)parameters[0]);
            setInteger(stmt, 2, 4, (Integer)parameters[1]);
            setInteger(stmt, 3, 4, (Integer)parameters[2]);
            setInteger(stmt, 4, 4, (Integer)parameters[3]);
        }
    }

    /**
     * Returns the update count reported for the delete.
     */
    @Override
    public int deleteSSW(String projName) {
        int retval = update(deleteSSWStatementDescriptor, projName);
        return retval;
    }
}
