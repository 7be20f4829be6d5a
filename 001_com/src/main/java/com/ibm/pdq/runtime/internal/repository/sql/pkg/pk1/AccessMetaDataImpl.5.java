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
 * Each statement in this class pairs a public method, a StatementDescriptor holding the SQL, and
 * nested handlers that bind parameters or turn result rows into objects. The handlers are tied to
 * the SQL text, so any edit to one must be matched in the other.
 */
public class AccessMetaDataImpl extends BaseData implements AccessMetaData 
{

	/**
	 * Binds twenty Stmt_t fields in order, including the default schema, path, special registers,
	 * execution count and last-used timestamp. Index N must stay aligned with the N-th placeholder
	 * of whatever statement uses this handler.
	 */
	public static class InsertStmtWParameterHandler extends BaseParameterHandler 
	{
		/**
		 * The bean arrives as the first vararg, and any other type there throws
		 * ClassCastException. The third argument is the java.sql.Types code: 2005 CLOB, 1 CHAR, 12
		 * VARCHAR, 4 INTEGER, 8 DOUBLE, -5 BIGINT.
		 */
		@SuppressWarnings("null")
		public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {Stmt_t bean = (Stmt_t)parameters[0];
		setString(stmt, 1, 2005, bean.getExpression());
		setString(stmt, 2, 2005, bean.getQuerytext());
		setString(stmt, 3, 2005, bean.getProcessedsqltext());
		setString(stmt, 4, 1, bean.getStatementtype());
		setString(stmt, 5, 1, bean.getExpressiontype());
		setString(stmt, 6, 1, bean.getQuerytexttype());
		setInteger(stmt, 7, 4, bean.getSectionnum());
		setString(stmt, 8, 12, bean.getId());
		setInteger(stmt, 9, 4, bean.getDbpkg_key());
		setString(stmt, 10, 1, bean.getIs_bindable());
		setDouble(stmt, 11, 8, bean.getTotalcost());
		setLong(stmt, 12, -5, bean.getCardinality());
		setInteger(stmt, 13, 4, bean.getJoincount());
		setInteger(stmt, 14, 4, bean.getTbscancount());
		setInteger(stmt, 15, 4, bean.getIxscancount());
		setString(stmt, 16, 12, bean.getDefaultschema());
		setString(stmt, 17, 12, bean.getPath());
		setString(stmt, 18, 2005, bean.getSpecreg());
		setInteger(stmt, 19, 4, bean.getExecount());
		setString(stmt, 20, 12, bean.getLastusedts());		}
	}

	/**
	 * Copies the first generated key column into the bean's stmt_key, so the caller's object
	 * carries the new row key after the insert.
	 */
	@SuppressWarnings("unused")
    	protected static class InsertStmtWRowHandler extends BaseRowHandler<Stmt_t> 
    	{
        	public Stmt_t handle(ResultSet rs, Stmt_t bean) throws SQLException {
            	bean.setStmt_key(getInt(rs,1));
            	return bean;
       	 	}
    	}

	/**
	 * Inserts one STMT_T row and returns the update count. The same bean serves as the parameter
	 * source and as the target that receives the generated STMT_KEY.
	 */
	public int insertStmtW2(Stmt_t stmt_t) 
	{
    		return update(stmt_t, insertStmtW2StatementDescriptor,stmt_t);
	}
	/**
	 * The column list has fifteen entries, and the handler binds exactly fifteen values in the
	 * same order. The first inner array repeats their java.sql.Types codes, so adding a column
	 * means changing the SQL, this array set and the handler together. "STMT_KEY" is requested
	 * back as the generated key.
	 */
	@Metadata
	public static final StatementDescriptor insertStmtW2StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("insertStmtW2(com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Stmt_t)", "insert into STMT_T (\"EXPRESSION\", QUERYTEXT, PROCESSEDSQLTEXT, STATEMENTTYPE, EXPRESSIONTYPE, QUERYTEXTTYPE, SECTIONNUM, ID, \"DBPKG_KEY\", IS_BINDABLE, TOTALCOST, CARDINALITY, JOINCOUNT, TBSCANCOUNT, IXSCANCOUNT) values ( ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? )", new int[]{1}, SqlStatementType.INSERT, new String[]{"STMT_KEY"}, new InsertStmtW2ParameterHandler(), new int[][]{new int[]{2005, 2005, 2005, 1, 1, 1, 4, 12, 4, 1, 8, -5, 4, 4, 4}, new int[]{2097152, 2097152, 2097152, 6, 1, 1, 10, 255, 10, 1, 15, 19, 10, 10, 10}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}}, null, new InsertStmtW2RowHandler(), new int[][]{new int[]{4}, new int[]{10}, new int[]{0}, new int[]{0}}, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 50);

	/**
	 * Binds only the fifteen columns named in insertStmtW2's SQL. A sixteenth bind would exceed
	 * the placeholder count and fail at execution.
	 */
	public static class InsertStmtW2ParameterHandler extends BaseParameterHandler 
	{
		@SuppressWarnings("null")
		public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {Stmt_t bean = (Stmt_t)parameters[0];
		setString(stmt, 1, 2005, bean.getExpression());
		setString(stmt, 2, 2005, bean.getQuerytext());
		setString(stmt, 3, 2005, bean.getProcessedsqltext());
		setString(stmt, 4, 1, bean.getStatementtype());
		setString(stmt, 5, 1, bean.getExpressiontype());
		setString(stmt, 6, 1, bean.getQuerytexttype());
		setInteger(stmt, 7, 4, bean.getSectionnum());
		setString(stmt, 8, 12, bean.getId());
		setInteger(stmt, 9, 4, bean.getDbpkg_key());
		setString(stmt, 10, 1, bean.getIs_bindable());
		setDouble(stmt, 11, 8, bean.getTotalcost());
		setLong(stmt, 12, -5, bean.getCardinality());
		setInteger(stmt, 13, 4, bean.getJoincount());
		setInteger(stmt, 14, 4, bean.getTbscancount());
		setInteger(stmt, 15, 4, bean.getIxscancount());		}
	}

	/**
	 * Writes generated key column 1 back into the bean, so after insertStmtW2 returns,
	 * stmt_t.getStmt_key() holds the new key.
	 */
	@SuppressWarnings("unused")
    	protected static class InsertStmtW2RowHandler extends BaseRowHandler<Stmt_t> 
    	{
        	public Stmt_t handle(ResultSet rs, Stmt_t bean) throws SQLException {
            	bean.setStmt_key(getInt(rs,1));
            	return bean;
       	 	}
    	}

	/**
	 * Removes every STMT_T row that no METADATASOURCE_STMT row references and returns the number
	 * deleted. Under SQL NOT IN rules, a null STMT_KEY in the subquery makes the condition match
	 * no row, so nothing is deleted in that case.
	 */
	public int deleteSW2() 
	{
    		return update(deleteSW2StatementDescriptor);
	}
	@Metadata
	public static final StatementDescriptor deleteSW2StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("deleteSW2()", "delete from STMT_T where \"STMT_KEY\" not in ( select distinct MSS.\"STMT_KEY\" from METADATASOURCE_STMT MSS)", new int[]{3}, SqlStatementType.DELETE, null, null, null, null, null, null, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 51);
	/**
	 * Nulls the cost and access-path statistics of every statement linked to the project with this
	 * exact name, and returns the number of rows changed. An unknown name changes nothing and
	 * returns 0.
	 */
	public int updateStmtW(String project) 
	{
    		return update(updateStmtWStatementDescriptor, project);
	}
	@Metadata
	public static final StatementDescriptor updateStmtWStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("updateStmtW(String)", "update STMT_T set TOTALCOST=null, CARDINALITY=null, JOINCOUNT=null, TBSCANCOUNT=null, IXSCANCOUNT=null where \"STMT_KEY\" in (SELECT MSRC_STMT.\"STMT_KEY\" FROM METADATASOURCE_STMT MSRC_STMT, PROJECT PROJECTQ where NAME = ? and PROJECTQ.\"PROJECT_KEY\" = MSRC_STMT.\"PROJECT_KEY\")", new int[]{1}, SqlStatementType.UPDATE, null, new UpdateStmtWParameterHandler(), new int[][]{new int[]{12}, new int[]{255}, new int[]{0}, new int[]{1}}, null, null, null, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 52);

	/**
	 * The project name is bound as VARCHAR to the single placeholder.
	 */
	public static class UpdateStmtWParameterHandler extends BaseParameterHandler {
		@SuppressWarnings("null")
		public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException { setString(stmt, 1, 12, (String)parameters[0]); }
	}

	/**
	 * Returns one map per APP row under the keys app_key, name and version. An empty table yields
	 * an empty list.
	 */
	public List<Map<String, Object>> getAppCache() 
	{
    		return queryList(getAppCacheStatementDescriptor);
	}
	@Metadata
	public static final StatementDescriptor getAppCacheStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getAppCache()", "select \"APP_KEY\", NAME, \"VERSION\" from APP", new int[]{3,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"app_key","name","version"}, null, null, null, new GetAppCacheRowHandler(),new int[][]{{4,12,12},{10,255,255},{0,0,0},{0,1252,1252}}, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 53);
	/**
	 * Ignores the incoming map and builds a fresh one per row, so rows never share state. The keys
	 * must match the lower-case names given in the descriptor.
	 */
	public static class GetAppCacheRowHandler extends BaseRowHandler<Map<String, Object>> {
		@SuppressWarnings("null")
		public Map<String, Object> handle(ResultSet rs, Map<String, Object> returnObject) throws SQLException {
			returnObject = new HashMap<String, Object>();
			returnObject.put("app_key", rs.getObject(1));
			returnObject.put("name", rs.getObject(2));
			returnObject.put("version", rs.getObject(3));
			return returnObject;
		}
	}

	/**
	 * Returns one map per DBINFO row, with the six columns keyed by the lower-case names listed in
	 * the descriptor.
	 */
	public List<Map<String, Object>> getDbInfoCache() 
	{
    		return queryList(getDbInfoCacheStatementDescriptor);
	}
	@Metadata
	public static final StatementDescriptor getDbInfoCacheStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getDbInfoCache()", "select DBINFOQ.\"DBPKG_KEY\", DBINFOQ.DBPKGROOT, DBINFOQ.COLLECTIONID, DBINFOQ.CONTOKEN, DBINFOQ.\"VERSION\", DBINFOQ.IS_BINDABLE from DBINFO DBINFOQ", new int[]{3,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"dbpkg_key","dbpkgroot","collectionid","contoken","version","is_bindable"}, null, null, null, new GetDbInfoCacheRowHandler(),new int[][]{{4,12,12,12,12,1},{10,255,255,255,255,1},{0,0,0,0,0,0},{0,1252,1252,1252,1252,1252}}, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 54);
	public static class GetDbInfoCacheRowHandler extends BaseRowHandler<Map<String, Object>> {
		@SuppressWarnings("null")
		public Map<String, Object> handle(ResultSet rs, Map<String, Object> returnObject) throws SQLException {
			returnObject = new HashMap<String, Object>();
			returnObject.put("dbpkg_key", rs.getObject(1));
			returnObject.put("dbpkgroot", rs.getObject(2));
			returnObject.put("collectionid", rs.getObject(3));
			returnObject.put("contoken", rs.getObject(4));
			returnObject.put("version", rs.getObject(5));
			returnObject.put("is_bindable", rs.getObject(6));
			return returnObject;
		}
	}

	/**
	 * Deletes the statements referenced by one metadata source and returns the count. The int
	 * argument is boxed into the varargs array, and the handler unboxes it.
	 */
	public int deleteSW_byMetadataSource(int metadatasrc_key) 
	{
    		return update(deleteSW_byMetadataSourceStatementDescriptor, metadatasrc_key);
	}
	@Metadata
	public static final StatementDescriptor deleteSW_byMetadataSourceStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("deleteSW_byMetadataSource(int)", "delete from STMT_T where \"STMT_KEY\" in ( select distinct MSS.\"STMT_KEY\" from METADATASOURCE_STMT MSS where MSS.\"METADATASRC_KEY\" = ?)", new int[]{1}, SqlStatementType.DELETE, null, new DeleteSW_byMetadataSourceParameterHandler(), new int[][]{new int[]{4}, new int[]{10}, new int[]{0}, new int[]{1}}, null, null, null, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 55);

	/**
	 * The cast expects an Integer because the int was autoboxed when it was passed.
	 */
	public static class DeleteSW_byMetadataSourceParameterHandler extends BaseParameterHandler {
		@SuppressWarnings("null")
		public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException { setInteger(stmt, 1, 4, (Integer)parameters[0]); }
	}

	/**
	 * Finds application keys by name and version. A null argument bound with "=" never matches in
	 * SQL, so the callers choose among getMCL(), getMCL(String), getMCL2 and this method according
	 * to which values are null.
	 */
	public List<Map<String, Object>> getMCL(String appName, String version) 
	{
    		// The argument order must follow the placeholder order: name first, version second.
    		return queryList(getMCLStatementDescriptor, appName, version);
	}
	@Metadata
	public static final StatementDescriptor getMCLStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getMCL(String, String)", "select \"APP_KEY\" from APP where NAME = ? and \"VERSION\" = ?", new int[]{1,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"app_key"}, new GetMCLParameterHandler(), new int[][]{{12, 12}, {255, 255}, {0, 0}, {1, 1}}, null, new GetMCLRowHandler(),new int[][]{{4},{10},{0},{0}}, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 56);

	/**
	 * Parameter 1 is the name and parameter 2 the version, both VARCHAR.
	 */
	public static class GetMCLParameterHandler extends BaseParameterHandler {
		@SuppressWarnings("null")
		public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException { setString(stmt, 1, 12, (String)parameters[0]);
		setString(stmt, 2, 12, (String)parameters[1]); }
	}

	public static class GetMCLRowHandler extends BaseRowHandler<Map<String, Object>> {
		@SuppressWarnings("null")
		public Map<String, Object> handle(ResultSet rs, Map<String, Object> returnObject) throws SQLException {
			returnObject = new HashMap<String, Object>();
			returnObject.put("app_key", rs.getObject(1));
			return returnObject;
		}
	}

	/**
	 * Matches rows with this name and no version, which is the variant used when the version is
	 * null.
	 */
	public List<Map<String, Object>> getMCL(String appName) 
	{
    		return queryList(getMCL_StatementDescriptor, appName);
	}
	@Metadata
	public static final StatementDescriptor getMCL_StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getMCL(String)", "select \"APP_KEY\" from APP where NAME = ? and \"VERSION\" IS NULL", new int[]{1,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"app_key"}, new GetMCL_ParameterHandler(), new int[][]{{12}, {255}, {0}, {1}}, null, new GetMCL_RowHandler(),new int[][]{{4},{10},{0},{0}}, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 57);

	public static class GetMCL_ParameterHandler extends BaseParameterHandler {
		@SuppressWarnings("null")
		public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException { setString(stmt, 1, 12, (String)parameters[0]); }
	}

	public static class GetMCL_RowHandler extends BaseRowHandler<Map<String, Object>> {
		@SuppressWarnings("null")
		public Map<String, Object> handle(ResultSet rs, Map<String, Object> returnObject) throws SQLException {
			returnObject = new HashMap<String, Object>();
			returnObject.put("app_key", rs.getObject(1));
			return returnObject;
		}
	}

	/**
	 * Matches rows with no name and this version, which is the variant used when the name is null.
	 */
	public List<Map<String, Object>> getMCL2(String version) 
	{
    		return queryList(getMCL2StatementDescriptor, version);
	}
	@Metadata
	public static final StatementDescriptor getMCL2StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getMCL2(String)", "select \"APP_KEY\" from APP where NAME IS NULL and \"VERSION\" = ?", new int[]{1,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"app_key"}, new GetMCL2ParameterHandler(), new int[][]{{12}, {255}, {0}, {1}}, null, new GetMCL2RowHandler(),new int[][]{{4},{10},{0},{0}}, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 58);

	public static class GetMCL2ParameterHandler extends BaseParameterHandler {
		@SuppressWarnings("null")
		public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException { setString(stmt, 1, 12, (String)parameters[0]); }
	}

	public static class GetMCL2RowHandler extends BaseRowHandler<Map<String, Object>> {
		@SuppressWarnings("null")
		public Map<String, Object> handle(ResultSet rs, Map<String, Object> returnObject) throws SQLException {
			returnObject = new HashMap<String, Object>();
			returnObject.put("app_key", rs.getObject(1));
			return returnObject;
		}
	}

	/**
	 * Matches only rows where both name and version are null.
	 */
	public List<Map<String, Object>> getMCL() 
	{
    		return queryList(getMCL__StatementDescriptor);
	}
	@Metadata
	public static final StatementDescriptor getMCL__StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getMCL()", "select \"APP_KEY\" from APP where NAME IS NULL and \"VERSION\" IS NULL", new int[]{3,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"app_key"}, null, null, null, new GetMCL__RowHandler(),new int[][]{{4},{10},{0},{0}}, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 59);
	public static class GetMCL__RowHandler extends BaseRowHandler<Map<String, Object>> {
		@SuppressWarnings("null")
		public Map<String, Object> handle(ResultSet rs, Map<String, Object> returnObject) throws SQLException {
			returnObject = new HashMap<String, Object>();
			returnObject.put("app_key", rs.getObject(1));
			return returnObject;
		}
	}

	/**
	 * Looks up project keys for an exact name. The result is a list, so duplicate names produce
	 * several maps, and no match produces an empty list.
	 */
	public List<Map<String, Object>> getProjectKey(String projName) 
	{
    		return queryList(getProjectKeyStatementDescriptor, projName);
	}
	@Metadata
	public static final StatementDescriptor getProjectKeyStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getProjectKey(String)", "select \"PROJECT_KEY\" from PROJECT PROJ where PROJ.NAME = ?", new int[]{1,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"project_key"}, new GetProjectKeyParameterHandler(), new int[][]{{12}, {255}, {0}, {1}}, null, new GetProjectKeyRowHandler(),new int[][]{{4},{10},{0},{0}}, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 60);

	public static class GetProjectKeyParameterHandler extends BaseParameterHandler {
		@SuppressWarnings("null")
		public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException { setString(stmt, 1, 12, (String)parameters[0]); }
	}

	public static class GetProjectKeyRowHandler extends BaseRowHandler<Map<String, Object>> {
		@SuppressWarnings("null")
		public Map<String, Object> handle(ResultSet rs, Map<String, Object> returnObject) throws SQLException {
			returnObject = new HashMap<String, Object>();
			returnObject.put("project_key", rs.getObject(1));
			return returnObject;
		}
	}

	/**
	 * Lists the source statements of one project by joining SRC_STMT to SRCINFO on STACK_ID and
	 * SRCINFO to PROJECT on PROJECT_KEY. A statement whose stack has no SRCINFO row is left out.
	 */
	public List<Map<String, Object>> getMCL3(String projName) 
	{
    		return queryList(getMCL3StatementDescriptor, projName);
	}
	@Metadata
	public static final StatementDescriptor getMCL3StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getMCL3(String)", "select SS.\"STMT_KEY\", SS.\"STACK_ID\", SS.STMT_OP, SS.\"APP_KEY\" from SRC_STMT SS, SRCINFO SRC, PROJECT PROJ where SS.\"STACK_ID\" = SRC.\"STACK_ID\" AND PROJ.\"PROJECT_KEY\" = SRC.\"PROJECT_KEY\" AND PROJ.NAME = ?", new int[]{1,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"stmt_key","stack_id","stmt_op","app_key"}, new GetMCL3ParameterHandler(), new int[][]{{12}, {255}, {0}, {1}}, null, new GetMCL3RowHandler(),new int[][]{{4,4,12,4},{10,10,255,10},{0,0,0,0},{0,0,1252,0}}, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 61);

	public static class GetMCL3ParameterHandler extends BaseParameterHandler {
		@SuppressWarnings("null")
		public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException { setString(stmt, 1, 12, (String)parameters[0]); }
	}

	/**
	 * Maps the four selected columns by position. Reordering the SELECT list without updating
	 * these indexes would store values under the wrong keys.
	 */
	public static class GetMCL3RowHandler extends BaseRowHandler<Map<String, Object>> {
		@SuppressWarnings("null")
		public Map<String, Object> handle(ResultSet rs, Map<String, Object> returnObject) throws SQLException {
			returnObject = new HashMap<String, Object>();
			returnObject.put("stmt_key", rs.getObject(1));
			returnObject.put("stack_id", rs.getObject(2));
			returnObject.put("stmt_op", rs.getObject(3));
			returnObject.put("app_key", rs.getObject(4));
			return returnObject;
		}
	}

	/**
	 * Lists the same four columns as getMCL3 for every SRC_STMT row, with no project filter.
	 */
	public List<Map<String, Object>> getMCL4() 
	{
    		return queryList(getMCL4StatementDescriptor);
	}
	@Metadata
	public static final StatementDescriptor getMCL4StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getMCL4()", "select SS.\"STMT_KEY\", SS.\"STACK_ID\", SS.STMT_OP, SS.\"APP_KEY\" from SRC_STMT SS", new int[]{3,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"stmt_key","stack_id","stmt_op","app_key"}, null, null, null, new GetMCL4RowHandler(),new int[][]{{4,4,12,4},{10,10,255,10},{0,0,0,0},{0,0,1252,0}}, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 62);

}
