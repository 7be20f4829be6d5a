/*
 * Runs fixed SQL statements that read, insert, update and delete rows in a repository of captured
 * SQL statements. The repository also holds their applications, projects, metadata sources, call
 * stacks, database package info, dependent tables and log entries. Each public method passes a
 * static StatementDescriptor and its arguments to a helper inherited from BaseData: queryList,
 * queryIterator, queryResults, update or updateMany. The descriptor pairs the SQL text with a
 * parameter handler that binds the arguments by position and, for queries and key-returning
 * inserts, a row handler that turns each result row into a HashMap keyed by lower-case column
 * label or into a bean. Several deletes are orphan sweeps that remove rows no linking table still
 * refers to, so they only find work after the links have been deleted. Statements that compare
 * VERSION with a marker have IS NULL twins, because an equality test against a null argument
 * matches no row.
 */
package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1;

import com.ibm.pdq.annotation.Metadata;
import com.ibm.pdq.runtime.generator.BaseData;
import com.ibm.pdq.runtime.generator.BaseParameterHandler;
import com.ibm.pdq.runtime.generator.BaseRowHandler;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl;
import com.ibm.pdq.runtime.statement.StatementDescriptor;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk2.Capturedata_t;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.LogEntry;
import java.io.Reader;
import java.sql.Timestamp;

/**
 * Has no instance fields: every descriptor and handler below is a public static member, so one
 * descriptor object serves every instance. This is why the row handlers allocate a new result for
 * each row and keep nothing between calls.
 */
public class AccessMetaDataImpl extends BaseData implements AccessMetaData {
	/**
	 * Returned by getGeneratorVersion, the only member here that reads it.
	 */
	public static final String generatorVersion = "2.18.107";
	/**
	 * identifier, generationTime and collection are repeated as literal values inside every
	 * createStatementDescriptor call rather than read from these fields, so editing a constant
	 * here changes no descriptor.
	 */
	public static final String identifier = "AMD";
	public static final long generationTime = 1277854581752L;
	public static final String collection = "IBMPDQ";
	public static final String packageVersion = null;
	public static final boolean forceSingleBindIsolation = false;

	/**
	 * method to retrieve the generator version
	 * @return String the generator version
	 */
	@Override
	public String getGeneratorVersion() {
		return generatorVersion;
	}

	/**
	 * Looks up the key of the APP_T row with exactly this name and version; the list is empty when
	 * none matches and otherwise holds one map per row, each with the single key "app_key". A null
	 * version matches nothing, because VERSION = NULL is never true in SQL: getAppKey("A", null)
	 * returns an empty list even when a versionless row A exists, and getAppKey("A") is the call
	 * that finds it.
	 */
	public List<Map<String,Object>> getAppKey(String name, String version) {
		return queryList(getAppKeyStatementDescriptor, name, version);
	}		
	/**
	 * The two markers bind NAME then VERSION. Each of the four rows of the parameter-info array
	 * has one entry per marker, in marker order, and its first row repeats the Types.VARCHAR codes
	 * that GetAppKeyParameterHandler uses. The label list {"app_key"}, the result-info rows and
	 * the row handler's map key all describe the one selected column and are kept in step with the
	 * select list.
	 */
	@Metadata
	/*returns select "APP_KEY" from APP_T where NAME = ? and "VERSION" = ?  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor getAppKeyStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("getAppKey(String, String)", "select \"APP_KEY\" from APP_T where NAME = ? and \"VERSION\" = ? ", new int []{1,0x05,0x3EF,0x02,0x3EB,0x07}, SqlStatementType.QUERY, new String [] {"app_key"},new GetAppKeyParameterHandler(),new int[][] {new int[] {Types.VARCHAR,Types.VARCHAR},new int[] {255,255},new int[] {0,0},new int[] {1,1}},null,new GetAppKeyRowHandler(),new int[][] {new int[] {Types.INTEGER},new int[] {10},new int[] {0},new int[] {0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null,1);
	
	/**
	 * Binds parameters[0] to marker 1 and parameters[1] to marker 2, matching the argument order
	 * of getAppKey(String, String); a non-String argument fails with ClassCastException and a
	 * shorter argument array with ArrayIndexOutOfBoundsException while binding.
	 */
	public static class GetAppKeyParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			setString(stmt, 1, Types.VARCHAR, (String)parameters[0]);
			setString(stmt, 2, Types.VARCHAR, (String)parameters[1]);
		}		
	}
		
	/**
	 * Ignores the returnObject it is given and allocates a new HashMap for every row, so no two
	 * maps in the list are the same object; the value is rs.getObject(1), which under the standard
	 * JDBC mapping is an Integer for the INTEGER APP_KEY column and null for SQL NULL.
	 */
	public static class GetAppKeyRowHandler extends BaseRowHandler<Map<String,Object>> {
		public Map<String,Object> handle( ResultSet rs, Map<String,Object> returnObject ) throws SQLException {
			returnObject = new HashMap<String,Object>();
			 returnObject.put("app_key", rs.getObject(1));
			
			return returnObject;		
		}
	}
	
	/**
	 * Same lookup as getAppKey(String, String), but for the row whose VERSION is NULL; the SQL
	 * tests VERSION IS NULL instead of binding a second marker, since binding null to = ? would
	 * match nothing.
	 */
	public List<Map<String,Object>> getAppKey(String name) {
		return queryList(getAppKey_StatementDescriptor, name);
	}		
	/**
	 * Only NAME is a marker, so each parameter-info row has a single entry; the result side
	 * matches getAppKeyStatementDescriptor.
	 */
	@Metadata
	/*returns select "APP_KEY" from APP_T where NAME = ? and "VERSION" is NULL  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor getAppKey_StatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("getAppKey(String)", "select \"APP_KEY\" from APP_T where NAME = ? and \"VERSION\" is NULL ", new int []{1,0x05,0x3EF,0x02,0x3EB,0x07}, SqlStatementType.QUERY, new String [] {"app_key"},new GetAppKey_ParameterHandler(),new int[][] {new int[] {Types.VARCHAR},new int[] {255},new int[] {0},new int[] {1}},null,new GetAppKey_RowHandler(),new int[][] {new int[] {Types.INTEGER},new int[] {10},new int[] {0},new int[] {0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null,2);
	
	/**
	 * Binds the single name; the null-version condition is fixed in the SQL text, so nothing else
	 * is bound.
	 */
	public static class GetAppKey_ParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			setString(stmt, 1, Types.VARCHAR, (String)parameters[0]);
		}		
	}
		
	/**
	 * Same mapping as GetAppKeyRowHandler; each descriptor constructs its own handler class, so
	 * changing one mapping does not reach the other.
	 */
	public static class GetAppKey_RowHandler extends BaseRowHandler<Map<String,Object>> {
		public Map<String,Object> handle( ResultSet rs, Map<String,Object> returnObject ) throws SQLException {
			returnObject = new HashMap<String,Object>();
			 returnObject.put("app_key", rs.getObject(1));
			
			return returnObject;		
		}
	}
	
	/**
	 * Returns every APP_T row as an App_t, ordered by NAME and then VERSION ascending, so all
	 * versions of one name arrive together; SQL leaves the position of NULL versions within that
	 * group to the database.
	 */
	public Iterator<App_t> getAppKeyName() {
		return queryIterator(getAppKeyNameStatementDescriptor);
	}
    			
	/**
	 * Has no markers, so the parameter handler and parameter-info array are null; the three labels
	 * line up with columns 1 to 3, which GetAppKeyNameRowHandler reads by position.
	 */
	@Metadata
	/*returns select "APP_KEY", NAME, "VERSION" from APP_T  ORDER BY NAME ASC, "VERSION" ASC  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor getAppKeyNameStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("getAppKeyName()", "select \"APP_KEY\", NAME, \"VERSION\" from APP_T  ORDER BY NAME ASC, \"VERSION\" ASC ", new int []{3,0x05,0x3EF,0x02,0x3EB,0x07}, SqlStatementType.QUERY, new String [] {"app_key", "name", "version"},null,(int[][]) null,null,new GetAppKeyNameRowHandler(),new int[][] {new int[] {Types.INTEGER, Types.VARCHAR, Types.VARCHAR},new int[] {10, 255, 255},new int[] {0, 0, 0},new int[] {0, 1252, 1252}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null,3);
	

	/**
	 * Reads APP_KEY with getInt and NAME and VERSION with getString by index 1, 2 and 3, so this
	 * handler has to follow any reordering of the select list.
	 */
	public static class GetAppKeyNameRowHandler extends BaseRowHandler<App_t> {
		public App_t handle( ResultSet rs, App_t returnObject ) throws SQLException {
			returnObject = new App_t();
			returnObject.setApp_key( getInt(rs, 1));
			
			returnObject.setName( getString(rs, 2));
			
			returnObject.setVersion( getString(rs, 3));
			
			return returnObject;		
		}
	}
	
	/**
	 * Inserts NAME and VERSION and leaves APP_KEY to the database. The App_t is passed twice: as
	 * the leading argument that pairs with the descriptor's InsertAppRowHandler, which writes the
	 * returned key into the bean it receives, and as parameters[0] for InsertAppParameterHandler.
	 */
	public int insertApp( App_t a){
		return update(a, insertAppStatementDescriptor, a);
	}		
	/**
	 * For this INSERT the column-name slot holds {"APP_KEY"}, the column whose value comes back;
	 * the result-info array describes that single INTEGER column, which InsertAppRowHandler reads
	 * as column 1.
	 */
	@Metadata	
	/*returns insert into APP_T (NAME, "VERSION") values ( ? ,  ? )  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor insertAppStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("insertApp(com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.App_t)", "insert into APP_T (NAME, \"VERSION\") values ( ? ,  ? )", new int []{1}, SqlStatementType.INSERT, new String[] { "APP_KEY" },new InsertAppParameterHandler(),new int[][] {new int[] {Types.VARCHAR,Types.VARCHAR},new int[] {255,255},new int[] {0,0},new int[] {1,1}},null,new InsertAppRowHandler(),new int[][] {new int[] {Types.INTEGER},new int[] {10},new int[] {0},new int[] {0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null,4);
	
	/**
	 * Casts parameters[0] to App_t and binds getName() then getVersion() in the INSERT's column
	 * order; the values are bound as they stand, with no trimming or defaulting.
	 */
	public static class InsertAppParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			App_t bean0 = (App_t)parameters[0];
			
			setString(stmt, 1, Types.VARCHAR, bean0.getName() );
			
			setString(stmt, 2, Types.VARCHAR, bean0.getVersion() );
			
		}		
	}
			
	/**
	 * Unlike the query handlers, it writes into the bean it receives instead of allocating one, so
	 * that bean must not be null; it returns the same object after setting app_key from column 1.
	 */
	protected static class InsertAppRowHandler extends BaseRowHandler<App_t> {
		public App_t handle( ResultSet rs, App_t bean ) throws SQLException {			
			bean.setApp_key(getInt(rs, 1)); 
			
			return bean;		
		}
	}
	
	/**
	 * Deletes the APP_T rows with exactly this name and version; a null version deletes nothing
	 * for the same reason getAppKey(name, null) finds nothing, so deleteAppVerNull(name) is the
	 * call for the versionless row.
	 */
	public int deleteApp(String name,String version ) {
		return update(deleteAppStatementDescriptor, name,version );
	}		
	/**
	 * Two VARCHAR markers, NAME then VERSION; a DELETE returns no columns and has no row handler,
	 * so those slots are null.
	 */
	@Metadata
	/*returns delete from APP_T where NAME = ? and "VERSION" = ?  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor deleteAppStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("deleteApp(String, String)", "delete from APP_T where NAME = ? and \"VERSION\" = ?", new int []{1}, SqlStatementType.DELETE, null,new DeleteAppParameterHandler(),new int[][] {new int[] {Types.VARCHAR,Types.VARCHAR},new int[] {255,255},new int[] {0,0},new int[] {1,1}},null,null,(int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null,5);
	
	/**
	 * Follows the argument order of deleteApp(String, String): parameters[0] is the name and
	 * parameters[1] the version.
	 */
	public static class DeleteAppParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			setString(stmt, 1, Types.VARCHAR, (String)parameters[0]);
			setString(stmt, 2, Types.VARCHAR, (String)parameters[1]);
		}		
	}

	/**
	 * Removes only the row for this name whose VERSION is NULL; rows that have a version are left
	 * alone.
	 */
	public int deleteAppVerNull(String name ) {
		return update(deleteAppVerNullStatementDescriptor, name );
	}		
	/**
	 * One marker; the null test is written into the SQL.
	 */
	@Metadata
	/*returns delete from APP_T where NAME = ? and "VERSION" IS NULL  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor deleteAppVerNullStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("deleteAppVerNull(String)", "delete from APP_T where NAME = ? and \"VERSION\" IS NULL ", new int []{1}, SqlStatementType.DELETE, null,new DeleteAppVerNullParameterHandler(),new int[][] {new int[] {Types.VARCHAR},new int[] {255},new int[] {0},new int[] {1}},null,null,(int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null,6);
	
	/**
	 * Binds the name to the only marker.
	 */
	public static class DeleteAppVerNullParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			setString(stmt, 1, Types.VARCHAR, (String)parameters[0]);
		}		
	}
	
	/**
	 * Removes every versioned row for this name and keeps the versionless one. With rows A/1.0,
	 * A/2.0 and A/null, deleteAppVerNotNull("A") deletes two rows and leaves A/null, and a
	 * following deleteAppVerNull("A") removes the last one.
	 */
	public int deleteAppVerNotNull(String name ) {
		return update(deleteAppVerNotNullStatementDescriptor, name );
	}		
	/**
	 * Same shape as deleteAppVerNullStatementDescriptor; only IS NULL becomes IS NOT NULL.
	 */
	@Metadata
	/*returns delete from APP_T where NAME = ? and "VERSION" IS NOT NULL  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor deleteAppVerNotNullStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("deleteAppVerNotNull(String)", "delete from APP_T where NAME = ? and \"VERSION\" IS NOT NULL ", new int []{1}, SqlStatementType.DELETE, null,new DeleteAppVerNotNullParameterHandler(),new int[][] {new int[] {Types.VARCHAR},new int[] {255},new int[] {0},new int[] {1}},null,null,(int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null,7);
	
	/**
	 * Binds the name only; no version is passed because the condition covers every non-null
	 * version.
	 */
	public static class DeleteAppVerNotNullParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			setString(stmt, 1, Types.VARCHAR, (String)parameters[0]);
		}
	}
	
	/**
	 * Removes applications that no statement in METADATASOURCE_STMT refers to. Link rows whose
	 * APP_KEY is null are ignored.
	 */
	public int deleteApp() {
		return update(deleteApp_StatementDescriptor);
	}		
	/**
	 * The IS NOT NULL filter is the reason the sweep can delete at all: NOT IN against a list that
	 * contains a NULL is never true, so a single link row with a null APP_KEY would make the
	 * condition unknown for every APP_T row. For example, with link keys {3, 5, NULL} and apps 3,
	 * 4 and 5, the filtered subquery yields {3, 5} and only app 4 is removed.
	 */
	@Metadata
	/*returns delete from APP_T where "APP_KEY" not in ( select distinct MDS_S."APP_KEY" from METADATASOURCE_STMT MDS_S where MDS_S."APP_KEY" is not null )  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor deleteApp_StatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("deleteApp()", "delete from APP_T where \"APP_KEY\" not in ( select distinct MDS_S.\"APP_KEY\" from METADATASOURCE_STMT MDS_S where MDS_S.\"APP_KEY\" is not null )", new int []{3}, SqlStatementType.DELETE, null,null,(int[][]) null,null,null,(int[][]) null,null, "AMD", 1277854581752L, "IBMPDQ", false, null,8);
	
	/**
	 * Deletes the METADATASOURCE_T rows that are linked through METADATASOURCE_STMT to any
	 * versioned application of this name. The subquery finds those sources by joining APP on
	 * APP_KEY, so it only matches while the APP rows and link rows it joins still exist.
	 */
	public int deleteMSW_VNN(String name) {
		return update(deleteMSW_VNNStatementDescriptor, name);
	}		
	/**
	 * One VARCHAR marker for A.NAME. Every source linked to a matching application is removed,
	 * including sources that other applications also link, because the subquery never looks at
	 * other links.
	 */
	@Metadata
	/*returns delete from METADATASOURCE_T where "METADATASRC_KEY" IN (SELECT MS."METADATASRC_KEY" FROM METADATASOURCE_STMT MS, APP A where MS."APP_KEY" = A."APP_KEY" and A.NAME = ? and A."VERSION" IS NOT NULL )  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor deleteMSW_VNNStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("deleteMSW_VNN(String)", "delete from METADATASOURCE_T where \"METADATASRC_KEY\" IN (SELECT MS.\"METADATASRC_KEY\" FROM METADATASOURCE_STMT MS, APP A where MS.\"APP_KEY\" = A.\"APP_KEY\" and A.NAME = ? and A.\"VERSION\" IS NOT NULL )", new int []{1}, SqlStatementType.DELETE, null,new DeleteMSW_VNNParameterHandler(),new int[][] {new int[] {Types.VARCHAR},new int[] {255},new int[] {0},new int[] {1}},null,null,(int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null,21);

	/**
	 * Binds the application name; the version condition is fixed as IS NOT NULL.
	 */
	public static class DeleteMSW_VNNParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			setString(stmt, 1, Types.VARCHAR, (String)parameters[0]);
		}
	}
	
	/**
	 * Deletes the sources linked to this exact application name and version. This is the
	 * two-String overload of deleteMSW: the no-argument overload is an orphan sweep and the
	 * one-String overload selects by project name, so the number of arguments picks very different
	 * rows.
	 */
	public int deleteMSW(String name,String version) {
		return update(deleteMSWStatementDescriptor, name,version );
	}
	/**
	 * Markers bind A.NAME then A.VERSION; with a null version nothing matches, and
	 * deleteMSW_VN(name) handles that case.
	 */
	@Metadata
	/*returns delete from METADATASOURCE_T where "METADATASRC_KEY" IN (SELECT MS."METADATASRC_KEY" FROM METADATASOURCE_STMT MS, APP A where MS."APP_KEY" = A."APP_KEY" and A.NAME = ? and A."VERSION" = ? )  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor deleteMSWStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("deleteMSW(String, String)", "delete from METADATASOURCE_T where \"METADATASRC_KEY\" IN (SELECT MS.\"METADATASRC_KEY\" FROM METADATASOURCE_STMT MS, APP A where MS.\"APP_KEY\" = A.\"APP_KEY\" and A.NAME = ? and A.\"VERSION\" = ? )", new int []{1}, SqlStatementType.DELETE, null,new DeleteMSWParameterHandler(),new int[][] {new int[] {Types.VARCHAR,Types.VARCHAR},new int[] {255,255},new int[] {0,0},new int[] {1,1}},null,null,(int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null,22);

	/**
	 * parameters[0] is the application name and parameters[1] its version, in the order the SQL
	 * uses them.
	 */
	public static class DeleteMSWParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			setString(stmt, 1, Types.VARCHAR, (String)parameters[0]);
			setString(stmt, 2, Types.VARCHAR, (String)parameters[1]);
		}		
	}	

	/**
	 * Deletes the sources linked to the versionless application of this name; it is the IS NULL
	 * twin of deleteMSW(String, String).
	 */
	public int deleteMSW_VN(String name) {
		return update(deleteMSW_VNStatementDescriptor, name);
	}		
	/**
	 * One marker; the VERSION IS NULL test is part of the SQL.
	 */
	@Metadata
	/*returns delete from METADATASOURCE_T where "METADATASRC_KEY" IN (SELECT MS."METADATASRC_KEY" FROM METADATASOURCE_STMT MS, APP A where MS."APP_KEY" = A."APP_KEY" and A.NAME = ? and A."VERSION" IS NULL )  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor deleteMSW_VNStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("deleteMSW_VN(String)", "delete from METADATASOURCE_T where \"METADATASRC_KEY\" IN (SELECT MS.\"METADATASRC_KEY\" FROM METADATASOURCE_STMT MS, APP A where MS.\"APP_KEY\" = A.\"APP_KEY\" and A.NAME = ? and A.\"VERSION\" IS NULL )", new int []{1}, SqlStatementType.DELETE, null,new DeleteMSW_VNParameterHandler(),new int[][] {new int[] {Types.VARCHAR},new int[] {255},new int[] {0},new int[] {1}},null,null,(int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null,23);

	/**
	 * Binds the application name to the single marker.
	 */
	public static class DeleteMSW_VNParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			setString(stmt, 1, Types.VARCHAR, (String)parameters[0]);
		}
	}
	
	/**
	 * Removes sources that neither a STACK row nor a METADATASOURCE_STMT row refers to. Both NOT
	 * IN tests must hold, so a source still named by a stack survives after all its statement
	 * links are gone, and becomes removable only once its stack rows are gone too.
	 */
	public int deleteMSW() {
		return update(deleteMSW_StatementDescriptor);
	}				
	/**
	 * Parameterless DELETE, so every handler and info slot is null; it can only see sources that
	 * earlier deletes of stack and link rows have left unreferenced.
	 */
	@Metadata
	/*returns delete from METADATASOURCE_T where "METADATASRC_KEY" not in ( select distinct SRC."METADATASRC_KEY" from STACK SRC) and "METADATASRC_KEY" not in ( select distinct S."METADATASRC_KEY" from METADATASOURCE_STMT S)  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor deleteMSW_StatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("deleteMSW()", "delete from METADATASOURCE_T where \"METADATASRC_KEY\" not in ( select distinct SRC.\"METADATASRC_KEY\" from STACK SRC) and \"METADATASRC_KEY\" not in ( select distinct S.\"METADATASRC_KEY\" from METADATASOURCE_STMT S)", new int []{3}, SqlStatementType.DELETE, null,null,(int[][]) null,null,null,(int[][]) null,null, "AMD", 1277854581752L, "IBMPDQ", false, null,24);
	
	/**
	 * Deletes every source linked through METADATASOURCE_STMT to the project with this name,
	 * whichever application the link names. Do not confuse it with deleteMSW(String, String),
	 * whose first String is an application name.
	 */
	public int deleteMSW(String projName) {
		return update(deleteMSW__StatementDescriptor, projName);
	}				
	/**
	 * One marker for PROJ.NAME; the DISTINCT in the subquery does not change which rows are
	 * deleted, since IN only tests membership.
	 */
	@Metadata
	/*returns delete from METADATASOURCE_T where "METADATASRC_KEY" in ( select distinct MDSS."METADATASRC_KEY" from METADATASOURCE_STMT MDSS, PROJECT PROJ where PROJ.NAME = ? and PROJ."PROJECT_KEY" = MDSS."PROJECT_KEY")  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor deleteMSW__StatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("deleteMSW(String)", "delete from METADATASOURCE_T where \"METADATASRC_KEY\" in ( select distinct MDSS.\"METADATASRC_KEY\" from METADATASOURCE_STMT MDSS, PROJECT PROJ where PROJ.NAME = ? and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\")", new int []{1}, SqlStatementType.DELETE, null,new DeleteMSW__ParameterHandler(),new int[][] {new int[] {Types.VARCHAR},new int[] {255},new int[] {0},new int[] {1}},null,null,(int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null,25);

	/**
	 * Binds the project name.
	 */
	public static class DeleteMSW__ParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			setString(stmt, 1, Types.VARCHAR, (String)parameters[0]);
		}		
	}
	
	/**
	 * Inserts a DBINFO_T row from the bean's five fields and leaves DBPKG_KEY to the database. The
	 * Dbinfo_t is passed both as the leading argument paired with InsertDbInfoRowHandler, which
	 * writes the key into the bean it receives, and as parameters[0], as in insertApp.
	 */
	public int insertDbInfo( Dbinfo_t dbinfo){
		return update(dbinfo, insertDbInfoStatementDescriptor, dbinfo);
	}
	/**
	 * Five markers. The fifth is typed CHAR rather than VARCHAR, both in the first parameter-info
	 * row and in the handler's fifth setString call; DBPKG_KEY is named as the returned column.
	 */
	@Metadata	
	/*returns insert into DBINFO_T (DBPKGROOT, COLLECTIONID, CONTOKEN, "VERSION", IS_BINDABLE) values(  ? ,  ? ,  ? ,  ? ,  ? )  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor insertDbInfoStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("insertDbInfo(com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Dbinfo_t)", "insert into DBINFO_T (DBPKGROOT, COLLECTIONID, CONTOKEN, \"VERSION\", IS_BINDABLE) values(  ? ,  ? ,  ? ,  ? ,  ? )", new int []{1}, SqlStatementType.INSERT, new String[] { "DBPKG_KEY" },new InsertDbInfoParameterHandler(),new int[][] {new int[] {Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.CHAR},new int[] {255,255,255,255,1},new int[] {0,0,0,0,0},new int[] {1,1,1,1,1}},null,new InsertDbInfoRowHandler(),new int[][] {new int[] {Types.INTEGER},new int[] {10},new int[] {0},new int[] {0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null,9);
	
	/**
	 * Binds getDbpkgroot, getCollectionid, getContoken, getVersion and getIs_bindable to markers 1
	 * to 5 in INSERT column order; IS_BINDABLE is bound with Types.CHAR.
	 */
	public static class InsertDbInfoParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			Dbinfo_t bean0 = (Dbinfo_t)parameters[0];
			
			setString(stmt, 1, Types.VARCHAR, bean0.getDbpkgroot() );
			
			setString(stmt, 2, Types.VARCHAR, bean0.getCollectionid() );
			
			setString(stmt, 3, Types.VARCHAR, bean0.getContoken() );
			
			setString(stmt, 4, Types.VARCHAR, bean0.getVersion() );
			
			setString(stmt, 5, Types.CHAR, bean0.getIs_bindable() );
			
		}		
	}
			
	/**
	 * Sets dbpkg_key on the bean it is handed from column 1 of the returned key and returns that
	 * bean, so the bean given to update must not be null.
	 */
	protected static class InsertDbInfoRowHandler extends BaseRowHandler<Dbinfo_t> {
		public Dbinfo_t handle( ResultSet rs, Dbinfo_t bean ) throws SQLException {			
			bean.setDbpkg_key(getInt(rs, 1)); 
			
			return bean;		
		}
	}	
	/**
	 * Inserts one DEPTAB_T row naming a schema, table and column used by statement stmt_key. No
	 * key comes back, so the descriptor has no row handler. The int stmt_key is boxed to Integer
	 * when passed through update's Object varargs, which is what the handler's (Integer) cast
	 * needs.
	 */
	public int insertDebTab( int stmt_key, String schemaname, String tablename, String columnname){
		return update(insertDebTabStatementDescriptor, stmt_key, schemaname, tablename, columnname);
	}		
	/**
	 * Four markers, INTEGER for STMT_KEY and then three VARCHARs; the result slots are null since
	 * the INSERT returns nothing.
	 */
	@Metadata
	/*returns insert into DEPTAB_T ("STMT_KEY", SCHEMANAME, TABLENAME, COLUMNNAME) values( ?, ?, ?, ?)  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor insertDebTabStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("insertDebTab(int, String, String, String)", "insert into DEPTAB_T (\"STMT_KEY\", SCHEMANAME, TABLENAME, COLUMNNAME) values( ?, ?, ?, ?)", new int []{1}, SqlStatementType.INSERT, null,new InsertDebTabParameterHandler(),new int[][] {new int[] {Types.INTEGER,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR},new int[] {10,255,255,255},new int[] {0,0,0,0},new int[] {1,1,1,1}},null,null,(int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null,10);
	
	/**
	 * Binds the boxed stmt_key with setInteger and the three names with setString, in the INSERT's
	 * column order.
	 */
	public static class InsertDebTabParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			setInteger(stmt, 1, Types.INTEGER, (Integer)parameters[0]);
			setString(stmt, 2, Types.VARCHAR, (String)parameters[1]);
			setString(stmt, 3, Types.VARCHAR, (String)parameters[2]);
			setString(stmt, 4, Types.VARCHAR, (String)parameters[3]);
		}		
	}
	
	/**
	 * Declared above its method, unlike its neighbours; static fields initialise in text order,
	 * but no descriptor reads another, so the placement has no effect.
	 */
	@Metadata	
	/*returns delete from DEPTAB_T where "STMT_KEY" = ?  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor deleteDebTabStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("deleteDebTab(int)", "delete from DEPTAB_T where \"STMT_KEY\" = ?", new int []{1}, SqlStatementType.DELETE, null,new DeleteDebTabParameterHandler(),new int[][] {new int[] {Types.INTEGER},new int[] {10},new int[] {0},new int[] {1}},null,null,(int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null,11);
	
	/**
	 * Removes every DEPTAB_T row of one statement key; zero, one or many rows may match.
	 */
	public int deleteDebTab(int stmt_key ) {
		return update(deleteDebTabStatementDescriptor, stmt_key );
	}		
	/**
	 * Binds the boxed int as an INTEGER to the single marker.
	 */
	public static class DeleteDebTabParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			setInteger(stmt, 1, Types.INTEGER, (Integer)parameters[0]);
		}		
	}

	protected static class InsertMetadatagroupRowHandler extends BaseRowHandler<Metadatagroup_t> {
		public Metadatagroup_t handle( ResultSet rs, Metadatagroup_t bean ) throws SQLException {			
			bean.setMetadatagroup_key(getInt(rs, 1)); 
			
			return bean;		
		}
	}
	
	/**
	 * Returns the distinct source keys linked to application (appKey, version) that are not also
	 * linked, through a STACK row, to application (appKey2, version2). Passing the same pair twice
	 * yields that application version's sources that have no stack: if sources 5 and 6 belong to
	 * A/1.0 and only 6 has a stack, the list holds the single map {metadatasrc_key=5}.
	 */
	public List<Map<String,Object>> getMetadataSrc_key(String appKey,String version,String appKey2,String version2) {
		return queryList(getMetadataSrc_keyStatementDescriptor, appKey,version,appKey2,version2);
	}        
	/**
	 * Markers in order are APPQ.NAME, APPQ.VERSION, APP2.NAME and APP2.VERSION, so appKey and
	 * appKey2 carry application names. A null version in the first pair empties the result; a null
	 * version in the second pair empties the exclusion list, so every source of the first
	 * application comes back.
	 */
	@Metadata
	/*returns select distinct MDSS."METADATASRC_KEY" from METADATASOURCE_STMT MDSS, APP APPQ where MDSS."APP_KEY" = APPQ."APP_KEY" and APPQ.NAME = ? and APPQ."VERSION" = ? AND MDSS."METADATASRC_KEY" NOT IN (select distinct MDSS2."METADATASRC_KEY"  from METADATASOURCE_STMT MDSS2, APP APP2, STACK STACK2 where APP2.NAME = ? and APP2."VERSION" = ? and MDSS2."METADATASRC_KEY" = STACK2."METADATASRC_KEY"  and MDSS2."APP_KEY" = APP2."APP_KEY" )  */        
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor getMetadataSrc_keyStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("getMetadataSrc_key(String, String, String, String)", "select distinct MDSS.\"METADATASRC_KEY\" from METADATASOURCE_STMT MDSS, APP APPQ where MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" = ? AND MDSS.\"METADATASRC_KEY\" NOT IN (select distinct MDSS2.\"METADATASRC_KEY\"  from METADATASOURCE_STMT MDSS2, APP APP2, STACK STACK2 where APP2.NAME = ? and APP2.\"VERSION\" = ? and MDSS2.\"METADATASRC_KEY\" = STACK2.\"METADATASRC_KEY\"  and MDSS2.\"APP_KEY\" = APP2.\"APP_KEY\" )", new int []{1,0x05,0x3EF,0x02,0x3EB,0x07}, SqlStatementType.QUERY, new String [] {"metadatasrc_key"},new GetMetadataSrc_keyParameterHandler(),new int[][] {new int[] {Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR},new int[] {255,255,255,255},new int[] {0,0,0,0},new int[] {1,1,1,1}},null,new GetMetadataSrc_keyRowHandler(),new int[][] {new int[] {Types.INTEGER},new int[] {10},new int[] {0},new int[] {0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null,12);
    // Binds four VARCHAR parameters in order
    public static class GetMetadataSrc_keyParameterHandler extends BaseParameterHandler {
            @Override
            public void handleParameters(PreparedStatement stmt, Object... param)
                    throws SQLException {
            // The literal 12 is java.sql.Types.VARCHAR, the same code other handlers spell as a
            // named constant; markers 1 and 3 take names, 2 and 4 take versions.
            setString(stmt,1,12, (String)param[0]);
            setString(stmt,2,12, (String)param[1]);
            setString(stmt,3,12, (String)param[2]);
            setString(stmt,4,12, (String)param[3]);
            return; }
    }
    /**
     * Maps each row to a fresh HashMap holding the source key under "metadatasrc_key", the label
     * given in the descriptor.
     */
    public static class GetMetadataSrc_keyRowHandler extends BaseRowHandler<Map<String,Object>> {

            @Override
            public Map<String,Object> handle(ResultSet rs, Map<String,Object> returnObject) throws SQLException {
                returnObject = new java.util.HashMap<String,Object>();
                returnObject.put("metadatasrc_key",rs.getObject(1));
                return  returnObject;
            }
    }
    /** *************************   getMetadataSrc_key METHOD ****************** **/

    public List<Map<String, Object>> getMetadataSrc_key(String appName, String vrmf) {
        // Returns the distinct source keys linked to this application name and version, one map
        // per key, with no stack-based exclusion; getMetadataSrc_keyNullVersion(String) is the
        // versionless counterpart.
        return queryList(getMetadataSrc_key_StatementDescriptor, appName, vrmf);
    }
    /**
     * The integer array {1, 5, 1007, 2, 1003, 7} is the same array the earlier descriptors write
     * in hexadecimal as {1, 0x05, 0x3EF, 0x02, 0x3EB, 0x07}. The inline comments label slots that
     * sit at the same positions in the calls above.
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
     * Binds the application name, then the version, to the two VARCHAR markers.
     */
    public static class GetMetadataSrc_key_ParameterHandler extends BaseParameterHandler {
            @Override
            public void handleParameters(PreparedStatement stmt, Object... param)
                    throws SQLException {
            setString(stmt,1,12, (String)param[0]);
            setString(stmt,2,12, (String)param[1]);
            return; }
    }
    /**
     * Wraps the one selected column in a new map under "metadatasrc_key".
     */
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
        // Null-version form of the four-argument getMetadataSrc_key: it returns sources of the
        // versionless application appName, minus those linked through a stack to the versionless
        // application appName2. Both versions are fixed as IS NULL in the SQL, so only the two
        // names are passed.
        return queryList(getMetadataSrc_keyNullVersionStatementDescriptor, appName, appName2);
    }
    /**
     * Markers are APPQ.NAME and APP2.NAME, so appName is bound first and appName2 second.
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
     * Binds appName to marker 1 and appName2 to marker 2.
     */
    public static class GetMetadataSrc_keyNullVersionParameterHandler extends BaseParameterHandler {
            @Override
            public void handleParameters(PreparedStatement stmt, Object... param)
                    throws SQLException {
            setString(stmt,1,12, (String)param[0]);
            setString(stmt,2,12, (String)param[1]);
            return; }
    }
    /**
     * Same single-column mapping as the other source-key handlers.
     */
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
        // Returns the full METADATASOURCE rows, CONTENT included, for sources linked to this
        // application version: one map per source with the keys metadatasrc_key, source,
        // sourcefile, import_time, content_length and content.
        return queryList(getMetadataSrc_keyContentStatementDescriptor, appName, vrmf);
    }
    /**
     * Uses EXISTS rather than a join with DISTINCT, so a source linked from several statements is
     * still returned once and CONTENT never takes part in a duplicate comparison.
     * getMetadataSrc_keyNoContent, which leaves CONTENT out, uses the DISTINCT join instead.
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
    /**
     * Binds the application name and version.
     */
    public static class GetMetadataSrc_keyContentParameterHandler extends BaseParameterHandler {
            @Override
            public void handleParameters(PreparedStatement stmt, Object... param)
                    throws SQLException {
            setString(stmt,1,12, (String)param[0]);
            setString(stmt,2,12, (String)param[1]);
            return; }
    }
    /**
     * Stores each column's rs.getObject value unconverted. Under the standard JDBC mapping, the
     * TIMESTAMP import_time arrives as a java.sql.Timestamp and the BLOB content as a
     * java.sql.Blob, so callers cast accordingly.
     */
    public static class GetMetadataSrc_keyContentRowHandler extends BaseRowHandler<Map<String,Object>> {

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

    public List<Map<String, Object>> getMetadataSrc_keyNoContent(String appName, String vrmf) {
        // Same selection as getMetadataSrc_keyContent(String, String) without the CONTENT column;
        // each map has five keys.
        return queryList(getMetadataSrc_keyNoContentStatementDescriptor, appName, vrmf);
    }
    /**
     * A join with DISTINCT collapses the repeated rows that several statement links to one source
     * would produce; all five selected columns take part in that comparison.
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
    /**
     * Binds the application name, then the version.
     */
    public static class GetMetadataSrc_keyNoContentParameterHandler extends BaseParameterHandler {
            @Override
            public void handleParameters(PreparedStatement stmt, Object... param)
                    throws SQLException {
            setString(stmt,1,12, (String)param[0]);
            setString(stmt,2,12, (String)param[1]);
            return; }
    }
    /**
     * Copies the five columns into a new map under the labels listed in the descriptor.
     */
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
        // Versionless variant of getMetadataSrc_keyContent: returns full source rows, CONTENT
        // included, for the application whose VERSION is NULL.
        return queryList(getMetadataSrc_keyContent_StatementDescriptor, appName);
    }
    /**
     * Same text as the two-argument content query, with VERSION IS NULL in place of the second
     * marker; hence the parameter-info rows have one entry each.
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
    /**
     * Binds the application name only.
     */
    public static class GetMetadataSrc_keyContent_ParameterHandler extends BaseParameterHandler {
            @Override
            public void handleParameters(PreparedStatement stmt, Object... param)
                    throws SQLException {
            setString(stmt,1,12, (String)param[0]);
            return; }
    }
    /**
     * Maps the six columns exactly as GetMetadataSrc_keyContentRowHandler does; CONTENT stays the
     * driver's object for the BLOB.
     */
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
        // Versionless variant of getMetadataSrc_keyNoContent.
        return queryList(getMetadataSrc_keyNoContent_StatementDescriptor, appName);
    }
    /**
     * DISTINCT join over the five non-CONTENT columns for the application with a NULL VERSION.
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
    /**
     * Binds the application name only.
     */
    public static class GetMetadataSrc_keyNoContent_ParameterHandler extends BaseParameterHandler {
            @Override
            public void handleParameters(PreparedStatement stmt, Object... param)
                    throws SQLException {
            setString(stmt,1,12, (String)param[0]);
            return; }
    }
    /**
     * Same five-column mapping as GetMetadataSrc_keyNoContentRowHandler.
     */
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
        // Returns the distinct source keys linked to the versionless application of this name; it
        // is the counterpart of getMetadataSrc_key(String, String).
        return queryList(getMetadataSrc_keyNullVersion_StatementDescriptor, appName);
    }
    /**
     * One marker for the name; VERSION IS NULL is in the text.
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
    /**
     * Binds the application name.
     */
    public static class GetMetadataSrc_keyNullVersion_ParameterHandler extends BaseParameterHandler {
            @Override
            public void handleParameters(PreparedStatement stmt, Object... param)
                    throws SQLException {
            setString(stmt,1,12, (String)param[0]);
            return; }
    }
    /**
     * Builds a one-column map under "metadatasrc_key".
     */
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
        // Returns the distinct source keys linked to application appName at version vrmf whose
        // stack has a SRCINFO row with exactly this PATH. A source with no STACK row, or whose
        // stack frames carry other paths, is left out.
        return queryList(getMetadataSrc_key__StatementDescriptor, appName, vrmf, path);
    }
    /**
     * Markers in order: application name, version, then path. The path test is a plain equality,
     * so no pattern characters are interpreted.
     */
    @Metadata
    public final static StatementDescriptor
    getMetadataSrc_key__StatementDescriptor
    = StatementDescriptorForRepImpl.createStatementDescriptor(
    "getMetadataSrc_key(String, String, String)",
    "select distinct MDSS.\"METADATASRC_KEY\" from METADATASOURCE_STMT MDSS, APP APPQ where MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" = ? and MDSS.\"METADATASRC_KEY\" in ( select STK.\"METADATASRC_KEY\" from STACK STK,  SRCINFO SRCINFOQ  WHERE STK.\"STACK_ID\" = SRCINFOQ.\"STACK_ID\" and SRCINFOQ.\"PATH\" =  ? )", /* Statement Text*/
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
    /**
     * Binds the name, version and path to markers 1 to 3.
     */
    public static class GetMetadataSrc_key__ParameterHandler extends BaseParameterHandler {
            @Override
            public void handleParameters(PreparedStatement stmt, Object... param)
                    throws SQLException {
            setString(stmt,1,12, (String)param[0]);
            setString(stmt,2,12, (String)param[1]);
            setString(stmt,3,12, (String)param[2]);
            return; }
    }
    /**
     * Wraps the key in a new one-entry map.
     */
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
        // Counts the statements that source metadataSrc_key2 links to application (appName2,
        // vrmf2) and that no source other than metadataSrc_key21 links to application (appName21,
        // vrmf21). With the same source and application passed twice: if source 7 of A/1.0 links
        // statements 10 and 11, and source 8 of A/1.0 also links 11, the count is 1.
        return queryList(getCountMSRStatementDescriptor, metadataSrc_key2, appName2, vrmf2, metadataSrc_key21, appName21, vrmf21);
    }
    /**
     * COUNT(*) always yields exactly one row, so the list holds one map. Its only key is "1",
     * taken from the label list, and its value is the count in whatever Java type the driver
     * returns.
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

    /**
     * Binds INTEGER, VARCHAR, VARCHAR, INTEGER, VARCHAR, VARCHAR in marker order; the int
     * arguments arrive boxed as Integer through the varargs, which the casts rely on.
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
     * Stores the count under "1"; callers read that key and convert the Object, whose numeric type
     * the driver decides.
     */
    public static class GetCountMSRRowHandler extends BaseRowHandler<Map<String,Object>> {
        @Override
        public Map<String,Object> handle(ResultSet rs, Map<String,Object> returnObject) throws SQLException {
            returnObject = new HashMap<String,Object>();
            returnObject.put("1", rs.getObject(1));
            return returnObject;
        }
    }
    
    @Override
    public List<Map<String,Object>> getCountMSR(int metadataSrc_key, String appName, int metadataSrc_key2, String appName2) {
        // Versionless form of getCountMSR. It counts the statements of source metadataSrc_key for
        // the versionless application appName that no source other than metadataSrc_key2 links to
        // the versionless application appName2.
        return queryList(getCountMSR_StatementDescriptor, metadataSrc_key, appName, metadataSrc_key2, appName2);
    }
    
    /**
     * Four markers: source key, application name, excluded source key, application name. Both
     * VERSION tests are IS NULL in the text, and the count row maps to key "1" as in the
     * six-argument form.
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
     * Binds int, String, int, String in marker order.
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
     * Builds the same single-entry count map as GetCountMSRRowHandler.
     */
    public static class GetCountMSR_RowHandler extends BaseRowHandler<Map<String,Object>> {
        @Override
        public Map<String,Object> handle(ResultSet rs, Map<String,Object> returnObject) throws SQLException {
            returnObject = new HashMap<String,Object>();
            returnObject.put("1", rs.getObject(1));
            return returnObject;
        }
    }

    @Override
    public int insertMSW(int metadatasrc_key, Integer stmt_key, Integer app_key, Integer project_key) {
        // Inserts one METADATASOURCE_STMT_T link row. The source key is a primitive int, but
        // stmt_key, app_key and project_key are Integer objects, so callers can pass null for
        // them. The sweeps deleteApp(), deletePW() and deleteSW2() filter null keys out of their
        // NOT IN subqueries.
        return update(insertMSWStatementDescriptor, metadatasrc_key, stmt_key, app_key, project_key);
    }

    /**
     * Four INTEGER markers; nothing is returned, so the column list and row handler are null.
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
     * Casts every argument to Integer; for the first one, the int metadatasrc_key was boxed by the
     * varargs call.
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
    
    protected static class InsertMSW_RowHandler extends BaseRowHandler<Metadatasource_t> {
        @Override
        public Metadatasource_t handle(ResultSet rs, Metadatasource_t bean) throws SQLException {
            bean.setMetadatasrc_key(getInt(rs, 1));
            return bean;
        }
    } 
    
    protected static class InsertMSW2RowHandler extends BaseRowHandler<Metadatasource_t> {
        @Override
        public Metadatasource_t handle(ResultSet rs, Metadatasource_t bean) throws SQLException {
            bean.setMetadatasrc_key(getInt(rs, 1));
            return bean;
        }
    } 
    
    @Override
    public int insertPW(Project_t project_t) {
      // Inserts a PROJECT_T row holding only NAME. The Project_t is passed both as the leading
      // argument paired with InsertPWRowHandler, which writes the returned PROJECT_KEY into the
      // bean it receives, and as parameters[0].
      return update(project_t, insertPWStatementDescriptor, project_t);
    }
    
    /**
     * Names PROJECT_KEY as the returned column and describes it as a single INTEGER for the row
     * handler.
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
     * Binds only getName() of the project at parameters[0].
     */
    public static class InsertPWParameterHandler extends BaseParameterHandler {
        @Override
        public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {
            Project_t project = (Project_t)parameters[0];
            setString(stmt, 1, 12, project.getName());
        }
    }

    /**
     * Writes column 1 of the returned key into the given bean and returns it; the bean must not be
     * null.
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
        // Deletes the PROJECT_T rows with this name; rows in other tables that carry the project's
        // key are not touched by this statement.
        return update(deletePWStatementDescriptor, name);
    }
	
    /**
     * One VARCHAR marker; no returned columns.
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
     * Binds the project name.
     */
    public static class DeletePWParameterHandler extends BaseParameterHandler {
        @Override
        public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {
            setString(stmt, 1, 12, (String)parameters[0]);
        }
    }
    
    /**
     * Orphan sweep for projects, the project counterpart of deleteApp(). The subquery filters null
     * PROJECT_KEY values because NOT IN against a list containing NULL is never true, and one such
     * row would stop every deletion.
     */
    @Override
    public int deletePW() {
        return update(deletePW_StatementDescriptor);
    }
    
    /**
     * Deletes every project whose key no METADATASOURCE_STMT row references. Link rows whose
     * PROJECT_KEY is null are ignored. No parameters are bound, so the handler and parameter
     * metadata are null.
     */
    @Metadata
    public static final StatementDescriptor deletePW_StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "deletePW()", 
            "delete from PROJECT_T where \"PROJECT_KEY\" not in ( select distinct MDS_S.\"PROJECT_KEY\" from METADATASOURCE_STMT MDS_S where MDS_S.\"PROJECT_KEY\" is not null)", 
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
     * Iterates over the SRCINFO frames of the named project, ordered by STACK_ID and then
     * STACKTRACEORDER. The frames of one stack therefore arrive together and in trace order, and a
     * consumer can start a new stack whenever stack_id changes.
     */
    @Override
	public Iterator<SourceReaderIt> getSourceReader(String projName) {
		return queryIterator(getSourceReaderStatementDescriptor, projName);
	}
	
    /**
     * One marker for PROJ.NAME; the ten labels line up with the ten columns
     * GetSourceReaderRowHandler reads by index.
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
     * Binds the project name.
     */
    public static class GetSourceReaderParameterHandler extends BaseParameterHandler {
        @Override
        public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {
            setString(stmt, 1, 12, (String)parameters[0]);
        }
    }
    
    /**
     * Allocates a SourceReaderIt for each row and fills it by column index: lineno, stack_id and
     * stacktraceorder through getIntObject, and the text columns through getString.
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

    /**
     * Same as getSourceReader(String), further limited to frames whose METHODNAME equals
     * methodName exactly; rows keep the same stack and trace ordering.
     */
    @Override
	public Iterator<SourceReaderIt> getSourceReader(String projName, String methodName) {
		return queryIterator(getSourceReader_StatementDescriptor, projName, methodName);
	}
	
    /**
     * Markers bind the project name, then the method name.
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
     * parameters[0] is the project name and parameters[1] the method name.
     */
    public static class GetSourceReader_ParameterHandler extends BaseParameterHandler {
        @Override
        public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {
            setString(stmt, 1, 12, (String)parameters[0]);
            setString(stmt, 2, 12, (String)parameters[1]);
        }
    }
    
    /**
     * Same ten-column mapping as GetSourceReaderRowHandler.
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

    /**
     * Returns every frame that belongs to some project, across all projects, in stack and trace
     * order. Frames with a null PROJECT_KEY are dropped by the inner join; getSourceReader2 reads
     * those.
     */
    @Override
	public Iterator<SourceReaderIt> getSourceReader() {
		return queryIterator(getSourceReader__StatementDescriptor);
	}
	
    /**
     * No markers, so the parameter handler and parameter info are null.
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
     * Same ten-column mapping.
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

    /**
     * Returns the frames whose PROJECT_KEY is NULL, with the constant 'dummy' in the name column
     * because there is no project row to join; ordering matches the other source readers.
     */
    @Override
	public Iterator<SourceReaderIt> getSourceReader2() {
		return queryIterator(getSourceReader2StatementDescriptor);
	}
	
    /**
     * The first column is the literal 'dummy' aliased as name, so the label list and row handler
     * keep the same shape as the project-joined readers.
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
     * Reads the literal as the name like any other row; the other nine columns come from SRCINFO.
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
     * Inserts a SRC_STMT_T row that links stack stack_id to statement stmt_key with operation
     * stmt_op; app_key is an Integer object and can be passed as null.
     */
    @Override
    public int insertSSW(String stmt_op, int stack_id, int stmt_key, Integer app_key) {
        return update(insertSSWStatementDescriptor, stmt_op, stack_id, stmt_key, app_key);
    }

    /**
     * Markers are a VARCHAR for STMT_OP followed by three INTEGERs, matching the argument order.
     */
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
     * Binds the operation string, then the boxed stack and statement keys, then app_key.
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
     * Deletes the SRC_STMT_T rows of every stack that has a SRCINFO frame in the named project.
     * deleteSW() only removes frames whose stack no longer appears in SRC_STMT, and deleteStackW()
     * only removes stacks no longer in SRCINFO, so each sweep finds nothing until the rows it
     * tests against have been removed.
     */
    @Override
    public int deleteSSW(String projName) {
        int retval = update(deleteSSWStatementDescriptor, projName);
        return retval;
    }

    /**
     * Binds the project name to the subquery's only marker.
     */
    public static class DeleteSSWParameterHandler extends BaseParameterHandler
{

        public void handleParameters (PreparedStatement stmt, Object... parameters) throws SQLException
{
            setString (stmt, 1, 12, (String) parameters[0]);
        }
    }

    /**
     * Declared after its handler class. The IN subquery collects stack ids from the named
     * project's SRCINFO rows, and every SRC_STMT_T row of such a stack is deleted, whatever
     * application it names.
     */
    @Metadata
    public final static StatementDescriptor deleteSSWStatementDescriptor = StatementDescriptorForRepImpl
            .createStatementDescriptor(
                    "deleteSSW(String)",
                    "delete from SRC_STMT_T where \"STACK_ID\" in ( select distinct SRC.\"STACK_ID\" from SRCINFO SRC, PROJECT PROJ where PROJ.NAME = ? and PROJ.\"PROJECT_KEY\" = SRC.\"PROJECT_KEY\")",
                    new int[] { 1 }, SqlStatementType.DELETE, null,
                    new DeleteSSWParameterHandler(), new int[][] {{12},{255},{0},{1}}, null, null,
                    (int[][]) null, null,
                    "AMD", 1277854581752L, "IBMPDQ", false, null, 37);

    /**
     * Maps the four SRC_STMT columns into a new map with the keys stmt_key, stack_id, stmt_op and
     * app_key; getSourceStmtReader() uses it.
     */
    public static class GetSourceStmtReaderRowHandler extends BaseRowHandler<Map<String,Object>>
{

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
     * Returns every SRC_STMT row as a map, ordered by STACK_ID so the rows of one stack are
     * adjacent.
     */
    public List<Map<String,Object>> getSourceStmtReader()
{
        return queryList(getSourceStmtReaderStatementDescriptor);
    }

    /**
     * No markers; the result-info rows describe INTEGER, INTEGER, VARCHAR, INTEGER in select-list
     * order.
     */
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
     * Returns the SRC_STMT rows whose app_key names the versionless application appName, ordered
     * by stack; rows with a null APP_KEY never join to APP and are excluded.
     */
    public List<Map<String,Object>> getSourceStmtReader(String appName)
{
        return queryList(getSourceStmtReader_StatementDescriptor, appName);
    }

    /**
     * Binds the application name.
     */
    public static class GetSourceStmtReader_ParameterHandler extends BaseParameterHandler
{

        public void handleParameters (PreparedStatement stmt, Object... parameters) throws SQLException
{
            setString (stmt, 1, 12, (String) parameters[0]);
        }
    }

    /**
     * Same four-key mapping as GetSourceStmtReaderRowHandler.
     */
    public static class GetSourceStmtReader_RowHandler extends BaseRowHandler<Map<String,Object>>
{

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
     * One marker; VERSION IS NULL is in the SQL.
     */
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
     * Returns the SRC_STMT rows for the application with this name and version; a null version
     * matches nothing, and getSourceStmtReader(String) covers that case.
     */
    public List<Map<String,Object>> getSourceStmtReader(String appName, String version)
{
        return queryList(getSourceStmtReader__StatementDescriptor, appName, version);
    }

    /**
     * Binds the name, then the version.
     */
    public static class GetSourceStmtReader__ParameterHandler extends BaseParameterHandler
{

        public void handleParameters (PreparedStatement stmt, Object... parameters) throws SQLException
{
            setString (stmt, 1, 12, (String) parameters[0]);
            setString (stmt, 2, 12, (String) parameters[1]);
        }
    }

    /**
     * Same four-key mapping.
     */
    public static class GetSourceStmtReader__RowHandler extends BaseRowHandler<Map<String,Object>>
{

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
     * Two VARCHAR markers, NAME then VERSION.
     */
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
    

    /**
     * Binds the fourteen arguments of the longer insertSW in SRCINFO_T column order. Marker 8
     * (method signature) uses type code 2005, java.sql.Types.CLOB, and marker 9 (native-method
     * flag) uses 1, Types.CHAR. setInteger binds the Integer keys and counts and the boxed
     * stack_id at marker 12.
     */
    public static class InsertSWParameterHandler extends BaseParameterHandler
{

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
     * Inserts one SRCINFO_T stack frame, including LABEL and LABEL_TYPE. This overload and the
     * twelve-argument one write SRCINFO_T, while insertSW(Stack_t) writes STACK_T, so the overload
     * chosen decides the table. stack_id is a primitive and is always bound as a value.
     */
    public int insertSW (Integer project_key, String path, Integer version, Integer lineno, String java_pkgname, String classname, String methodname, String methodSignature, String nativeMethod, String language, Integer stackTraceOrder, int stack_id, String label, String labelType)
{
        return update(insertSWStatementDescriptor, project_key, path, version, lineno, java_pkgname, classname, methodname, methodSignature, nativeMethod, language, stackTraceOrder, stack_id, label, labelType);
    }

    /**
     * Fourteen markers; the first parameter-info row lists the same type codes as
     * InsertSWParameterHandler, one per column. No key is returned.
     */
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

    

    /**
     * Twelve-marker variant of InsertSWParameterHandler for the insert without LABEL and
     * LABEL_TYPE; markers 1 to 12 are bound the same way.
     */
    public static class InsertSW_ParameterHandler extends BaseParameterHandler
{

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
     * Inserts a frame without the label columns, which take whatever the table gives columns
     * missing from an INSERT.
     */
    public int insertSW (Integer project_key, String path, Integer version, Integer lineno, String java_pkgname, String classname, String methodname, String methodSignature, String nativeMethod, String language, Integer stackTraceOrder, int stack_id)
{
        return update(insertSW_StatementDescriptor, project_key, path, version, lineno, java_pkgname, classname, methodname, methodSignature, nativeMethod, language, stackTraceOrder, stack_id);
    }

    /**
     * Twelve markers; the column list ends at STACK_ID.
     */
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
     * Orphan sweep that removes SRCINFO_T frames whose STACK_ID does not appear in SRC_STMT, so it
     * finds frames only after their SRC_STMT rows are gone.
     */
    public int deleteSW ()
{
        return update(deleteSWStatementDescriptor);
    }

    /**
     * No markers, so every handler and info slot is null.
     */
    @Metadata
    public final static StatementDescriptor deleteSWStatementDescriptor = StatementDescriptorForRepImpl
            .createStatementDescriptor(
                    "deleteSW()",
                    "delete from SRCINFO_T where \"STACK_ID\" not in ( select distinct SRC_STMTQ.\"STACK_ID\" from SRC_STMT SRC_STMTQ )",
                    new int[] { 3 }, SqlStatementType.DELETE, null,
                    null, (int[][]) null, null, null,
                    (int[][]) null, null,
                    "AMD", 1277854581752L, "IBMPDQ", false, null, 43);

    

    /**
     * Builds a two-key map, metadatasrc_key and stack_id, for getSR().
     */
    public static class GetSRRowHandler extends BaseRowHandler<Map<String,Object>>
{

        public Map<String,Object> handle (ResultSet rs, Map<String,Object> returnObject) throws SQLException
{
            returnObject = new HashMap<String,Object>();
            returnObject.put("metadatasrc_key", rs.getObject(1));
            returnObject.put("stack_id", rs.getObject(2));
            
            return returnObject;
        }

    }
    
    
    /**
     * Returns the stack id and source key of every stack whose METADATASOURCE row has a SOURCE
     * equal to the literal 'Analysis'.
     */
    public List<Map<String,Object>> getSR ()
{
        return queryList(getSRStatementDescriptor);
    }

    /**
     * No markers: the SOURCE value is a literal in the text, so a different value means a
     * different SQL string.
     */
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
     * Writes the STACK_ID returned by the insert into the Stack_t it receives and returns that
     * bean.
     */
    protected static class InsertSW__RowHandler extends BaseRowHandler<Stack_t>
{

        public Stack_t handle (ResultSet rs, Stack_t bean) throws SQLException
{
            bean.setStack_id(getInt(rs, 1));
            
            return bean;
        }

    }
    

    /**
     * Binds the bean's getMetadatasrc_key() as INTEGER; STACK_ID is not bound because the database
     * assigns it.
     */
    public static class InsertSW__ParameterHandler extends BaseParameterHandler
{

        public void handleParameters (PreparedStatement stmt, Object... parameters) throws SQLException
{
            Stack_t bean = (Stack_t) parameters[0];
            setInteger (stmt, 1, 4, bean.getMetadatasrc_key());
        }
    }

    /**
     * Creates a STACK_T row for the bean's source key. The bean is passed both as the leading
     * argument paired with InsertSW__RowHandler, which writes the new STACK_ID into it, and as
     * parameters[0].
     */
    public int insertSW (Stack_t stack_t)
{
        return update(stack_t, insertSW__StatementDescriptor, stack_t);
    }

    /**
     * Names STACK_ID as the returned column; one INTEGER marker for METADATASRC_KEY.
     */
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
     * Removes the STACK_T rows whose STACK_ID no SRCINFO row carries, so it only finds stacks
     * after their frames are gone; the int overload instead removes one stack by id.
     */
    public int deleteStackW ()
{
        return update(deleteStackWStatementDescriptor);
    }

    /**
     * Parameterless, so every handler and info slot is null.
     */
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
     * Binds the boxed stack id.
     */
    public static class DeleteStackW_ParameterHandler extends BaseParameterHandler
{

        public void handleParameters (PreparedStatement stmt, Object... parameters) throws SQLException
{
            setInteger (stmt, 1, 4, (Integer) parameters[0]);
        }
    }

    /**
     * Removes the single STACK_T row with this id; an unknown id deletes nothing.
     */
    public int deleteStackW (int stackId)
{
        return update(deleteStackW_StatementDescriptor, stackId);
    }

    /**
     * One INTEGER marker.
     */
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

    

    /**
     * Binds the boxed source key.
     */
    public static class DeleteStackW_byMetadataSourceParameterHandler extends BaseParameterHandler
{

        public void handleParameters (PreparedStatement stmt, Object... parameters) throws SQLException
{
            setInteger (stmt, 1, 4, (Integer) parameters[0]);
        }
    }

    /**
     * Removes every stack of one metadata source, however many there are.
     */
    public int deleteStackW_byMetadataSource (int metadataSrc_key)
{
        return update(deleteStackW_byMetadataSourceStatementDescriptor, metadataSrc_key);
    }

    /**
     * One INTEGER marker compared with METADATASRC_KEY.
     */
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
     * Inserts a full STMT_T row from twenty bean fields. The Stmt_t is passed twice so that
     * InsertStmtWRowHandler writes the returned STMT_KEY into the same bean.
     */
    public int insertStmtW (Stmt_t stmt_t)
{
        return update(stmt_t, insertStmtWStatementDescriptor, stmt_t);
    }

    /**
     * Twenty markers in INSERT column order. The first parameter-info row carries the
     * java.sql.Types codes the handler passes: 2005 (CLOB) for the text columns, 1 (CHAR) for the
     * type flags, 4 (INTEGER), 12 (VARCHAR), 8 (DOUBLE) for TOTALCOST and -5 (BIGINT) for
     * CARDINALITY.
     */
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

	/**
	 * Binds the Stmt_t at parameters[0] with a setter chosen per column: setDouble for total cost,
	 * setLong for cardinality, setInteger for counts and keys, setString for text, each with the
	 * same type code as the parameter info. Moving a line here without changing the SQL column
	 * list would put values in the wrong columns.
	 */
	public static class InsertStmtWParameterHandler extends BaseParameterHandler 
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
		setInteger(stmt, 15, 4, bean.getIxscancount());
		setString(stmt, 16, 12, bean.getDefaultschema());
		setString(stmt, 17, 12, bean.getPath());
		setString(stmt, 18, 2005, bean.getSpecreg());
		setInteger(stmt, 19, 4, bean.getExecount());
		setString(stmt, 20, 12, bean.getLastusedts());		}
	}

	@SuppressWarnings("unused")
    	protected static class InsertStmtWRowHandler extends BaseRowHandler<Stmt_t> 
    	{
        	/**
        	 * Sets stmt_key on the given bean from column 1 of the returned key and returns the
        	 * bean.
        	 */
        	public Stmt_t handle(ResultSet rs, Stmt_t bean) throws SQLException {
            	bean.setStmt_key(getInt(rs,1));
            	return bean;
       	 	}
    	}

	/**
	 * Inserts a STMT_T row from only the first fifteen fields and leaves DEFAULTSCHEMA, PATH,
	 * SPECREG, EXECOUNT and LASTUSEDTS out of the INSERT; the returned STMT_KEY is written back as
	 * in insertStmtW.
	 */
	public int insertStmtW2(Stmt_t stmt_t) 
	{
    		return update(stmt_t, insertStmtW2StatementDescriptor,stmt_t);
	}
	/**
	 * Fifteen markers; the type codes are the first fifteen of insertStmtWStatementDescriptor's.
	 */
	@Metadata
	public static final StatementDescriptor insertStmtW2StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("insertStmtW2(com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Stmt_t)", "insert into STMT_T (\"EXPRESSION\", QUERYTEXT, PROCESSEDSQLTEXT, STATEMENTTYPE, EXPRESSIONTYPE, QUERYTEXTTYPE, SECTIONNUM, ID, \"DBPKG_KEY\", IS_BINDABLE, TOTALCOST, CARDINALITY, JOINCOUNT, TBSCANCOUNT, IXSCANCOUNT) values ( ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? )", new int[]{1}, SqlStatementType.INSERT, new String[]{"STMT_KEY"}, new InsertStmtW2ParameterHandler(), new int[][]{new int[]{2005, 2005, 2005, 1, 1, 1, 4, 12, 4, 1, 8, -5, 4, 4, 4}, new int[]{2097152, 2097152, 2097152, 6, 1, 1, 10, 255, 10, 1, 15, 19, 10, 10, 10}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}}, null, new InsertStmtW2RowHandler(), new int[][]{new int[]{4}, new int[]{10}, new int[]{0}, new int[]{0}}, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 50);

	/**
	 * Binds markers 1 to 15 exactly as InsertStmtWParameterHandler does; the bean's five later
	 * fields are not read.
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

	@SuppressWarnings("unused")
    	protected static class InsertStmtW2RowHandler extends BaseRowHandler<Stmt_t> 
    	{
        	/**
        	 * Writes the key back the same way as InsertStmtWRowHandler.
        	 */
        	public Stmt_t handle(ResultSet rs, Stmt_t bean) throws SQLException {
            	bean.setStmt_key(getInt(rs,1));
            	return bean;
       	 	}
    	}

	/**
	 * Removes every STMT_T row that no METADATASOURCE_STMT row references and returns the number
	 * deleted. Link rows whose STMT_KEY is null are ignored.
	 */
	public int deleteSW2() 
	{
    		return update(deleteSW2StatementDescriptor);
	}
	/**
	 * The IS NOT NULL filter lets the sweep work when a link row has no statement: NOT IN against
	 * a list that contains NULL is never true, so a single null STMT_KEY would stop every
	 * deletion.
	 */
	@Metadata
	public static final StatementDescriptor deleteSW2StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("deleteSW2()", "delete from STMT_T where \"STMT_KEY\" not in ( select distinct MSS.\"STMT_KEY\" from METADATASOURCE_STMT MSS where MSS.\"STMT_KEY\" is not null)", new int[]{3}, SqlStatementType.DELETE, null, null, null, null, null, null, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 51);
	/**
	 * Clears TOTALCOST, CARDINALITY, JOINCOUNT, TBSCANCOUNT and IXSCANCOUNT on every statement
	 * linked to the named project. getSED keeps only rows with a non-null TOTALCOST, so afterwards
	 * it returns nothing for that project. A statement linked to several projects has one STMT_T
	 * row and loses the values for all of them.
	 */
	public int updateStmtW(String project) 
	{
    		return update(updateStmtWStatementDescriptor, project);
	}
	/**
	 * One VARCHAR marker for the project name; the UPDATE returns no columns.
	 */
	@Metadata
	public static final StatementDescriptor updateStmtWStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("updateStmtW(String)", "update STMT_T set TOTALCOST=null, CARDINALITY=null, JOINCOUNT=null, TBSCANCOUNT=null, IXSCANCOUNT=null where \"STMT_KEY\" in (SELECT MSRC_STMT.\"STMT_KEY\" FROM METADATASOURCE_STMT MSRC_STMT, PROJECT PROJECTQ where NAME = ? and PROJECTQ.\"PROJECT_KEY\" = MSRC_STMT.\"PROJECT_KEY\")", new int[]{1}, SqlStatementType.UPDATE, null, new UpdateStmtWParameterHandler(), new int[][]{new int[]{12}, new int[]{255}, new int[]{0}, new int[]{1}}, null, null, null, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 52);

	/**
	 * Binds the project name.
	 */
	public static class UpdateStmtWParameterHandler extends BaseParameterHandler {
		@SuppressWarnings("null")
		public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException { setString(stmt, 1, 12, (String)parameters[0]); }
	}

	/**
	 * Loads every APP row as a map with app_key, name and version. There is no filter and no ORDER
	 * BY, so the row order is whatever the database returns.
	 */
	public List<Map<String, Object>> getAppCache() 
	{
    		return queryList(getAppCacheStatementDescriptor);
	}
	/**
	 * No markers; three result columns.
	 */
	@Metadata
	public static final StatementDescriptor getAppCacheStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getAppCache()", "select \"APP_KEY\", NAME, \"VERSION\" from APP", new int[]{3,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"app_key","name","version"}, null, null, null, new GetAppCacheRowHandler(),new int[][]{{4,12,12},{10,255,255},{0,0,0},{0,1252,1252}}, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 53);
	/**
	 * Maps the three columns under the keys listed in the descriptor.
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
	 * Loads every DBINFO row as a map of its six columns, with no filter and no ordering.
	 */
	public List<Map<String, Object>> getDbInfoCache() 
	{
    		return queryList(getDbInfoCacheStatementDescriptor);
	}
	/**
	 * No markers; six result columns, the last one typed CHAR.
	 */
	@Metadata
	public static final StatementDescriptor getDbInfoCacheStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getDbInfoCache()", "select DBINFOQ.\"DBPKG_KEY\", DBINFOQ.DBPKGROOT, DBINFOQ.COLLECTIONID, DBINFOQ.CONTOKEN, DBINFOQ.\"VERSION\", DBINFOQ.IS_BINDABLE from DBINFO DBINFOQ", new int[]{3,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"dbpkg_key","dbpkgroot","collectionid","contoken","version","is_bindable"}, null, null, null, new GetDbInfoCacheRowHandler(),new int[][]{{4,12,12,12,12,1},{10,255,255,255,255,1},{0,0,0,0,0,0},{0,1252,1252,1252,1252,1252}}, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 54);
	/**
	 * Copies the six columns into a new map.
	 */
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
	 * Deletes every STMT_T row linked from this metadata source, including statements that other
	 * sources also link, because the subquery checks only the given source. The subquery reads
	 * METADATASOURCE_STMT, so it matches only while that source's link rows still exist.
	 */
	public int deleteSW_byMetadataSource(int metadatasrc_key) 
	{
    		return update(deleteSW_byMetadataSourceStatementDescriptor, metadatasrc_key);
	}
	/**
	 * One INTEGER marker for the source key.
	 */
	@Metadata
	public static final StatementDescriptor deleteSW_byMetadataSourceStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("deleteSW_byMetadataSource(int)", "delete from STMT_T where \"STMT_KEY\" in ( select distinct MSS.\"STMT_KEY\" from METADATASOURCE_STMT MSS where MSS.\"METADATASRC_KEY\" = ?)", new int[]{1}, SqlStatementType.DELETE, null, new DeleteSW_byMetadataSourceParameterHandler(), new int[][]{new int[]{4}, new int[]{10}, new int[]{0}, new int[]{1}}, null, null, null, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 55);

	/**
	 * Binds the boxed source key.
	 */
	public static class DeleteSW_byMetadataSourceParameterHandler extends BaseParameterHandler {
		@SuppressWarnings("null")
		public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException { setInteger(stmt, 1, 4, (Integer)parameters[0]); }
	}

	/**
	 * Looks up the APP_KEY of application (appName, version) in APP. The list is empty when there
	 * is no match, and a null version matches nothing. The result shape matches getAppKey(String,
	 * String), which reads APP_T.
	 */
	public List<Map<String, Object>> getMCL(String appName, String version) 
	{
    		return queryList(getMCLStatementDescriptor, appName, version);
	}
	/**
	 * Two VARCHAR markers, NAME then VERSION.
	 */
	@Metadata
	public static final StatementDescriptor getMCLStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getMCL(String, String)", "select \"APP_KEY\" from APP where NAME = ? and \"VERSION\" = ?", new int[]{1,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"app_key"}, new GetMCLParameterHandler(), new int[][]{{12, 12}, {255, 255}, {0, 0}, {1, 1}}, null, new GetMCLRowHandler(),new int[][]{{4},{10},{0},{0}}, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 56);

	/**
	 * Binds the name, then the version.
	 */
	public static class GetMCLParameterHandler extends BaseParameterHandler {
		@SuppressWarnings("null")
		public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException { setString(stmt, 1, 12, (String)parameters[0]);
		setString(stmt, 2, 12, (String)parameters[1]); }
	}

	/**
	 * Builds a one-entry map under "app_key".
	 */
	public static class GetMCLRowHandler extends BaseRowHandler<Map<String, Object>> {
		@SuppressWarnings("null")
		public Map<String, Object> handle(ResultSet rs, Map<String, Object> returnObject) throws SQLException {
			returnObject = new HashMap<String, Object>();
			returnObject.put("app_key", rs.getObject(1));
			return returnObject;
		}
	}

	/**
	 * Returns the APP_KEY of the versionless application appName.
	 */
	public List<Map<String, Object>> getMCL(String appName) 
	{
    		return queryList(getMCL_StatementDescriptor, appName);
	}
	/**
	 * One marker; VERSION IS NULL is in the text.
	 */
	@Metadata
	public static final StatementDescriptor getMCL_StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getMCL(String)", "select \"APP_KEY\" from APP where NAME = ? and \"VERSION\" IS NULL", new int[]{1,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"app_key"}, new GetMCL_ParameterHandler(), new int[][]{{12}, {255}, {0}, {1}}, null, new GetMCL_RowHandler(),new int[][]{{4},{10},{0},{0}}, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 57);

	/**
	 * Binds the name.
	 */
	public static class GetMCL_ParameterHandler extends BaseParameterHandler {
		@SuppressWarnings("null")
		public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException { setString(stmt, 1, 12, (String)parameters[0]); }
	}

	/**
	 * Builds a one-entry map.
	 */
	public static class GetMCL_RowHandler extends BaseRowHandler<Map<String, Object>> {
		@SuppressWarnings("null")
		public Map<String, Object> handle(ResultSet rs, Map<String, Object> returnObject) throws SQLException {
			returnObject = new HashMap<String, Object>();
			returnObject.put("app_key", rs.getObject(1));
			return returnObject;
		}
	}

	/**
	 * Returns the APP_KEY of applications that have no NAME but the given VERSION; the name test
	 * is IS NULL, so only the version is passed.
	 */
	public List<Map<String, Object>> getMCL2(String version) 
	{
    		return queryList(getMCL2StatementDescriptor, version);
	}
	/**
	 * One marker, bound to VERSION.
	 */
	@Metadata
	public static final StatementDescriptor getMCL2StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getMCL2(String)", "select \"APP_KEY\" from APP where NAME IS NULL and \"VERSION\" = ?", new int[]{1,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"app_key"}, new GetMCL2ParameterHandler(), new int[][]{{12}, {255}, {0}, {1}}, null, new GetMCL2RowHandler(),new int[][]{{4},{10},{0},{0}}, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 58);

	/**
	 * Binds the version, the only argument.
	 */
	public static class GetMCL2ParameterHandler extends BaseParameterHandler {
		@SuppressWarnings("null")
		public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException { setString(stmt, 1, 12, (String)parameters[0]); }
	}

	/**
	 * Builds a one-entry map.
	 */
	public static class GetMCL2RowHandler extends BaseRowHandler<Map<String, Object>> {
		@SuppressWarnings("null")
		public Map<String, Object> handle(ResultSet rs, Map<String, Object> returnObject) throws SQLException {
			returnObject = new HashMap<String, Object>();
			returnObject.put("app_key", rs.getObject(1));
			return returnObject;
		}
	}

	/**
	 * Returns the APP_KEY of applications whose NAME and VERSION are both NULL. Together with
	 * getMCL(String, String), getMCL(String) and getMCL2(String), this covers all four
	 * combinations of a null or non-null name and version.
	 */
	public List<Map<String, Object>> getMCL() 
	{
    		return queryList(getMCL__StatementDescriptor);
	}
	/**
	 * No markers, so the parameter slots are null.
	 */
	@Metadata
	public static final StatementDescriptor getMCL__StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getMCL()", "select \"APP_KEY\" from APP where NAME IS NULL and \"VERSION\" IS NULL", new int[]{3,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"app_key"}, null, null, null, new GetMCL__RowHandler(),new int[][]{{4},{10},{0},{0}}, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 59);
	/**
	 * Builds a one-entry map.
	 */
	public static class GetMCL__RowHandler extends BaseRowHandler<Map<String, Object>> {
		@SuppressWarnings("null")
		public Map<String, Object> handle(ResultSet rs, Map<String, Object> returnObject) throws SQLException {
			returnObject = new HashMap<String, Object>();
			returnObject.put("app_key", rs.getObject(1));
			return returnObject;
		}
	}

	/**
	 * Returns the PROJECT_KEY of each PROJECT row with this name as a one-key map; an empty list
	 * means there is no such project.
	 */
	public List<Map<String, Object>> getProjectKey(String projName) 
	{
    		return queryList(getProjectKeyStatementDescriptor, projName);
	}
	/**
	 * One VARCHAR marker.
	 */
	@Metadata
	public static final StatementDescriptor getProjectKeyStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getProjectKey(String)", "select \"PROJECT_KEY\" from PROJECT PROJ where PROJ.NAME = ?", new int[]{1,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"project_key"}, new GetProjectKeyParameterHandler(), new int[][]{{12}, {255}, {0}, {1}}, null, new GetProjectKeyRowHandler(),new int[][]{{4},{10},{0},{0}}, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 60);

	/**
	 * Binds the project name.
	 */
	public static class GetProjectKeyParameterHandler extends BaseParameterHandler {
		@SuppressWarnings("null")
		public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException { setString(stmt, 1, 12, (String)parameters[0]); }
	}

	/**
	 * Maps the key under "project_key".
	 */
	public static class GetProjectKeyRowHandler extends BaseRowHandler<Map<String, Object>> {
		@SuppressWarnings("null")
		public Map<String, Object> handle(ResultSet rs, Map<String, Object> returnObject) throws SQLException {
			returnObject = new HashMap<String, Object>();
			returnObject.put("project_key", rs.getObject(1));
			return returnObject;
		}
	}

	/**
	 * Returns the SRC_STMT rows of every stack that has a SRCINFO frame in the named project.
	 * There is no DISTINCT, so a stack with several such frames yields its SRC_STMT rows once per
	 * frame.
	 */
	public List<Map<String, Object>> getMCL3(String projName) 
	{
    		return queryList(getMCL3StatementDescriptor, projName);
	}
	/**
	 * One marker; a three-table join on STACK_ID and PROJECT_KEY.
	 */
	@Metadata
	public static final StatementDescriptor getMCL3StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getMCL3(String)", "select SS.\"STMT_KEY\", SS.\"STACK_ID\", SS.STMT_OP, SS.\"APP_KEY\" from SRC_STMT SS, SRCINFO SRC, PROJECT PROJ where SS.\"STACK_ID\" = SRC.\"STACK_ID\" AND PROJ.\"PROJECT_KEY\" = SRC.\"PROJECT_KEY\" AND PROJ.NAME = ?", new int[]{1,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"stmt_key","stack_id","stmt_op","app_key"}, new GetMCL3ParameterHandler(), new int[][]{{12}, {255}, {0}, {1}}, null, new GetMCL3RowHandler(),new int[][]{{4,4,12,4},{10,10,255,10},{0,0,0,0},{0,0,1252,0}}, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 61);

	/**
	 * Binds the project name.
	 */
	public static class GetMCL3ParameterHandler extends BaseParameterHandler {
		@SuppressWarnings("null")
		public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException { setString(stmt, 1, 12, (String)parameters[0]); }
	}

	/**
	 * Builds a four-key map: stmt_key, stack_id, stmt_op and app_key.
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
	 * Returns every SRC_STMT row, unordered, as the same four-key maps; getSourceStmtReader()
	 * returns the same rows ordered by STACK_ID.
	 */
	public List<Map<String, Object>> getMCL4() 
	{
    		return queryList(getMCL4StatementDescriptor);
	}
	/**
	 * No markers.
	 */
	@Metadata
	public static final StatementDescriptor getMCL4StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getMCL4()", "select SS.\"STMT_KEY\", SS.\"STACK_ID\", SS.STMT_OP, SS.\"APP_KEY\" from SRC_STMT SS", new int[]{3,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"stmt_key","stack_id","stmt_op","app_key"}, null, null, null, new GetMCL4RowHandler(),new int[][]{{4,4,12,4},{10,10,255,10},{0,0,0,0},{0,0,1252,0}}, null,"AMD", 1277854581752L, "IBMPDQ", false, null, 62);

	/**
	 * Rowhandler for read operations for getMCL4
	 */
	public static class GetMCL4RowHandler extends BaseRowHandler<Map<String, Object>> {

        /**
         * Reads the four columns by index into a new map.
         */
        public Map<String, Object> handle(ResultSet resultSet, Map<String, Object> returnObject) throws SQLException
        {
            returnObject = new HashMap<String, Object>();
            returnObject.put("stmt_key" , resultSet.getObject(1));
            returnObject.put("stack_id" , resultSet.getObject(2));
            returnObject.put("stmt_op" , resultSet.getObject(3));
            returnObject.put("app_key" , resultSet.getObject(4));

            return returnObject;
        }
    }

	/**
	 * Operation MCL5 returns an iterator over MCL objects.
	 * The generated query for this method looks like this:
	 * select STMTQ."STMT_KEY", STMTQ."EXPRESSION" "EXPRESSION", STMTQ.QUERYTEXT QUERYTEXT, STMTQ.IS_BINDABLE, STMTQ.SPECREG, STMTQ.DEFAULTSCHEMA, STMTQ."PATH", DBINFOQ.DBPKGROOT, DBINFOQ.COLLECTIONID, DBINFOQ.CONTOKEN, DBINFOQ."VERSION", DBINFOQ.IS_BINDABLE as IB2 from STMT STMTQ left outer join DBINFO DBINFOQ on DBINFOQ."DBPKG_KEY"=STMTQ."DBPKG_KEY", METADATASOURCE_STMT MDSS, PROJECT PROJ where STMTQ."STMT_KEY" = MDSS."STMT_KEY" AND MDSS."PROJECT_KEY" = PROJ."PROJECT_KEY" AND PROJ.NAME = ?
	 */
    public Iterator<MCL> getMCL5(final String projName) {
		// Each element is an MCL built by GetMCL5RowHandler; there is no DISTINCT, so a statement
		// linked to the project by several METADATASOURCE_STMT rows appears once per link.
		return queryIterator(getMCL5StatementDescriptor, projName);
	}

	/**
	 * The left outer join keeps statements whose DBPKG_KEY has no DBINFO row, and for them the
	 * five DBINFO columns come back NULL. The alias IB2 gives the second IS_BINDABLE column its
	 * own label.
	 */
	@Metadata
    public static final StatementDescriptor getMCL5StatementDescriptor =
                                            StatementDescriptorForRepImpl.createStatementDescriptor(
                                                "getMCL5(String)",
                                                "select STMTQ.\"STMT_KEY\", STMTQ.\"EXPRESSION\" \"EXPRESSION\", STMTQ.QUERYTEXT QUERYTEXT, STMTQ.IS_BINDABLE, STMTQ.SPECREG, STMTQ.DEFAULTSCHEMA, STMTQ.\"PATH\", DBINFOQ.DBPKGROOT, DBINFOQ.COLLECTIONID, DBINFOQ.CONTOKEN, DBINFOQ.\"VERSION\", DBINFOQ.IS_BINDABLE as IB2 from STMT STMTQ left outer join DBINFO DBINFOQ on DBINFOQ.\"DBPKG_KEY\"=STMTQ.\"DBPKG_KEY\", METADATASOURCE_STMT MDSS, PROJECT PROJ where STMTQ.\"STMT_KEY\" = MDSS.\"STMT_KEY\" AND MDSS.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" AND PROJ.NAME = ?",
                                                new int[]{1,5,1007,2,1003,7},
                                                SqlStatementType.QUERY,
                                                new String[] {"stmt_key","expression","querytext","is_bindable","specreg","defaultschema","path","dbpkgroot","collectionid","contoken","version","ib2"},
                                                new GetMCL5ParameterHandler(),
                                                new int[][]{{12}, {255}, {0}, {1}},
                                                null,
                                                new GetMCL5RowHandler(),
                                                new int[][]{{4,2005,2005,1,2005,12,12,12,12,12,12,1},{10,2097152,2097152,1,2097152,255,255,255,255,255,255,1},{0,0,0,0,0,0,0,0,0,0,0,0},{0,1252,1252,1252,1252,1252,1252,1252,1252,1252,1252,1252}},
                                                null,
                                                "AMD",
                                                1277854581752L,
                                                "IBMPDQ",
                                                false,
                                                null,
                                                63);

    /**
     * Binds the project name with Types.VARCHAR.
     */
    public static class GetMCL5ParameterHandler extends BaseParameterHandler {

        public void handleParameters(PreparedStatement preparedStatement, Object... params) throws SQLException {
            setString(preparedStatement, 1, Types.VARCHAR, (String)params[0]);
        }
    }

    /**
     * Builds a new MCL for each row by column index: getInt for stmt_key and getString for the
     * eleven text columns. For statements without a package row, the DBINFO fields get whatever
     * getString returns for SQL NULL.
     */
    public static class GetMCL5RowHandler extends BaseRowHandler<MCL> {

        public MCL handle(ResultSet resultSet, MCL returnObject) throws SQLException {
            returnObject = new MCL();
	        returnObject.setStmt_key(getInt(resultSet, 1));
	        returnObject.setExpression((String) getString(resultSet, 2));
	        returnObject.setQuerytext((String) getString(resultSet, 3));
	        returnObject.setIs_bindable((String) getString(resultSet, 4));
	        returnObject.setSpecreg((String) getString(resultSet, 5));
	        returnObject.setDefaultschema((String) getString(resultSet, 6));
	        returnObject.setPath((String) getString(resultSet, 7));
	        returnObject.setDbpkgroot((String) getString(resultSet, 8));
	        returnObject.setCollectionid((String) getString(resultSet, 9));
	        returnObject.setContoken((String) getString(resultSet, 10));
	        returnObject.setVersion((String) getString(resultSet, 11));
	        returnObject.setIb2((String) getString(resultSet, 12));
            return returnObject;
        }
    }
	
	/**
	 * Operation MCL6 returns an iterator over MCL objects.
	 * The generated query for this method looks like this:
	 * select STMTQ."STMT_KEY", STMTQ."EXPRESSION" "EXPRESSION", STMTQ.QUERYTEXT QUERYTEXT, STMTQ.IS_BINDABLE, STMTQ.SPECREG, STMTQ.DEFAULTSCHEMA, STMTQ."PATH", DBINFOQ.DBPKGROOT, DBINFOQ.COLLECTIONID, DBINFOQ.CONTOKEN, DBINFOQ."VERSION", DBINFOQ.IS_BINDABLE as IB2 from STMT STMTQ left outer join DBINFO DBINFOQ on DBINFOQ."DBPKG_KEY"=STMTQ."DBPKG_KEY"
	 */
    public Iterator<MCL> getMCL6() {
		// Returns the same columns as getMCL5 for every STMT row, with no project filter and no
		// link join.
		return queryIterator(getMCL6StatementDescriptor);
	}

	/**
	 * No markers; the result description is the same as getMCL5's.
	 */
	@Metadata
    public static final StatementDescriptor getMCL6StatementDescriptor =
                                            StatementDescriptorForRepImpl.createStatementDescriptor(
                                                "getMCL6()",
                                                "select STMTQ.\"STMT_KEY\", STMTQ.\"EXPRESSION\" \"EXPRESSION\", STMTQ.QUERYTEXT QUERYTEXT, STMTQ.IS_BINDABLE, STMTQ.SPECREG, STMTQ.DEFAULTSCHEMA, STMTQ.\"PATH\", DBINFOQ.DBPKGROOT, DBINFOQ.COLLECTIONID, DBINFOQ.CONTOKEN, DBINFOQ.\"VERSION\", DBINFOQ.IS_BINDABLE as IB2 from STMT STMTQ left outer join DBINFO DBINFOQ on DBINFOQ.\"DBPKG_KEY\"=STMTQ.\"DBPKG_KEY\"",
                                                new int[]{3,5,1007,2,1003,7},
                                                SqlStatementType.QUERY,
                                                new String[] {"stmt_key","expression","querytext","is_bindable","specreg","defaultschema","path","dbpkgroot","collectionid","contoken","version","ib2"},
                                                null,
                                                (int[][]) null,
                                                null,
                                                new GetMCL6RowHandler(),
                                                new int[][]{{4,2005,2005,1,2005,12,12,12,12,12,12,1},{10,2097152,2097152,1,2097152,255,255,255,255,255,255,1},{0,0,0,0,0,0,0,0,0,0,0,0},{0,1252,1252,1252,1252,1252,1252,1252,1252,1252,1252,1252}},
                                                null,
                                                "AMD",
                                                1277854581752L,
                                                "IBMPDQ",
                                                false,
                                                null,
                                                64);

    /**
     * Same twelve-column mapping as GetMCL5RowHandler.
     */
    public static class GetMCL6RowHandler extends BaseRowHandler<MCL> {

        public MCL handle(ResultSet resultSet, MCL returnObject) throws SQLException {
            returnObject = new MCL();
	        returnObject.setStmt_key(getInt(resultSet, 1));
	        returnObject.setExpression((String) getString(resultSet, 2));
	        returnObject.setQuerytext((String) getString(resultSet, 3));
	        returnObject.setIs_bindable((String) getString(resultSet, 4));
	        returnObject.setSpecreg((String) getString(resultSet, 5));
	        returnObject.setDefaultschema((String) getString(resultSet, 6));
	        returnObject.setPath((String) getString(resultSet, 7));
	        returnObject.setDbpkgroot((String) getString(resultSet, 8));
	        returnObject.setCollectionid((String) getString(resultSet, 9));
	        returnObject.setContoken((String) getString(resultSet, 10));
	        returnObject.setVersion((String) getString(resultSet, 11));
	        returnObject.setIb2((String) getString(resultSet, 12));
            return returnObject;
        }
    }
	
	/**
	 * Operation MCL7 returns an iterator over MCL objects.
	 * The generated query for this method looks like this:
	 * select STMTQ."STMT_KEY", STMTQ."EXPRESSION" "EXPRESSION", STMTQ.QUERYTEXT QUERYTEXT, STMTQ.IS_BINDABLE, STMTQ.SPECREG, CAST(NULL as CHAR(10)) as DEFAULTSCHEMA, CAST(NULL as CHAR(10)) as "PATH", DBINFOQ.DBPKGROOT, DBINFOQ.COLLECTIONID, DBINFOQ.CONTOKEN, DBINFOQ."VERSION", DBINFOQ.IS_BINDABLE as IB2 from STMT STMTQ left outer join DBINFO DBINFOQ on DBINFOQ."DBPKG_KEY"=STMTQ."DBPKG_KEY", METADATASOURCE_STMT MDSS, PROJECT PROJ where STMTQ."STMT_KEY" = MDSS."STMT_KEY" AND MDSS."PROJECT_KEY" = PROJ."PROJECT_KEY" AND PROJ.NAME = ?
	 */
    public Iterator<MCL> getMCL7(final String projName) {
		// Like getMCL5, except that DEFAULTSCHEMA and PATH are CAST(NULL AS CHAR(10)) instead of
		// the stored columns. Every MCL it yields therefore has no stored schema or path, while
		// the result keeps its twelve-column shape.
		return queryIterator(getMCL7StatementDescriptor, projName);
	}

	/**
	 * The first result-info row types columns 6 and 7 as CHAR rather than VARCHAR, matching the
	 * casts in the SQL.
	 */
	@Metadata
    public static final StatementDescriptor getMCL7StatementDescriptor =
                                            StatementDescriptorForRepImpl.createStatementDescriptor(
                                                "getMCL7(String)",
                                                "select STMTQ.\"STMT_KEY\", STMTQ.\"EXPRESSION\" \"EXPRESSION\", STMTQ.QUERYTEXT QUERYTEXT, STMTQ.IS_BINDABLE, STMTQ.SPECREG, CAST(NULL as CHAR(10)) as DEFAULTSCHEMA, CAST(NULL as CHAR(10)) as \"PATH\", DBINFOQ.DBPKGROOT, DBINFOQ.COLLECTIONID, DBINFOQ.CONTOKEN, DBINFOQ.\"VERSION\", DBINFOQ.IS_BINDABLE as IB2 from STMT STMTQ left outer join DBINFO DBINFOQ on DBINFOQ.\"DBPKG_KEY\"=STMTQ.\"DBPKG_KEY\", METADATASOURCE_STMT MDSS, PROJECT PROJ where STMTQ.\"STMT_KEY\" = MDSS.\"STMT_KEY\" AND MDSS.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" AND PROJ.NAME = ?",
                                                new int[]{1,5,1007,2,1003,7},
                                                SqlStatementType.QUERY,
                                                new String[] {"stmt_key","expression","querytext","is_bindable","specreg","defaultschema","path","dbpkgroot","collectionid","contoken","version","ib2"},
                                                new GetMCL7ParameterHandler(),
                                                new int[][]{{12}, {255}, {0}, {1}},
                                                null,
                                                new GetMCL7RowHandler(),
                                                new int[][]{{4,2005,2005,1,2005,1,1,12,12,12,12,1},{10,2097152,2097152,1,2097152,10,10,255,255,255,255,1},{0,0,0,0,0,0,0,0,0,0,0,0},{0,1252,1252,1252,1252,1252,1252,1252,1252,1252,1252,1252}},
                                                null,
                                                "AMD",
                                                1277854581752L,
                                                "IBMPDQ",
                                                false,
                                                null,
                                                65);

    /**
     * Binds the project name.
     */
    public static class GetMCL7ParameterHandler extends BaseParameterHandler {

        public void handleParameters(PreparedStatement preparedStatement, Object... params) throws SQLException {
            setString(preparedStatement, 1, Types.VARCHAR, (String)params[0]);
        }
    }

    /**
     * Same mapping; setDefaultschema and setPath receive what getString returns for the NULL
     * casts.
     */
    public static class GetMCL7RowHandler extends BaseRowHandler<MCL> {

        public MCL handle(ResultSet resultSet, MCL returnObject) throws SQLException {
            returnObject = new MCL();
	        returnObject.setStmt_key(getInt(resultSet, 1));
	        returnObject.setExpression((String) getString(resultSet, 2));
	        returnObject.setQuerytext((String) getString(resultSet, 3));
	        returnObject.setIs_bindable((String) getString(resultSet, 4));
	        returnObject.setSpecreg((String) getString(resultSet, 5));
	        returnObject.setDefaultschema((String) getString(resultSet, 6));
	        returnObject.setPath((String) getString(resultSet, 7));
	        returnObject.setDbpkgroot((String) getString(resultSet, 8));
	        returnObject.setCollectionid((String) getString(resultSet, 9));
	        returnObject.setContoken((String) getString(resultSet, 10));
	        returnObject.setVersion((String) getString(resultSet, 11));
	        returnObject.setIb2((String) getString(resultSet, 12));
            return returnObject;
        }
    }
	
	/**
	 * Operation MCL8 returns an iterator over MCL objects.
	 * The generated query for this method looks like this:
	 * select STMTQ."STMT_KEY", STMTQ."EXPRESSION" "EXPRESSION", STMTQ.QUERYTEXT QUERYTEXT, STMTQ.IS_BINDABLE, STMTQ.SPECREG, CAST(NULL as CHAR(10)) as DEFAULTSCHEMA, CAST(NULL as CHAR(10)) as "PATH", DBINFOQ.DBPKGROOT, DBINFOQ.COLLECTIONID, DBINFOQ.CONTOKEN, DBINFOQ."VERSION", DBINFOQ.IS_BINDABLE as IB2 from STMT STMTQ left outer join DBINFO DBINFOQ on DBINFOQ."DBPKG_KEY"=STMTQ."DBPKG_KEY"
	 */
    public Iterator<MCL> getMCL8() {
		// Project-independent form of getMCL7: returns every STMT row with null schema and path
		// columns.
		return queryIterator(getMCL8StatementDescriptor);
	}

	/**
	 * No markers; the result description is the same as getMCL7's.
	 */
	@Metadata
    public static final StatementDescriptor getMCL8StatementDescriptor =
                                            StatementDescriptorForRepImpl.createStatementDescriptor(
                                                "getMCL8()",
                                                "select STMTQ.\"STMT_KEY\", STMTQ.\"EXPRESSION\" \"EXPRESSION\", STMTQ.QUERYTEXT QUERYTEXT, STMTQ.IS_BINDABLE, STMTQ.SPECREG, CAST(NULL as CHAR(10)) as DEFAULTSCHEMA, CAST(NULL as CHAR(10)) as \"PATH\", DBINFOQ.DBPKGROOT, DBINFOQ.COLLECTIONID, DBINFOQ.CONTOKEN, DBINFOQ.\"VERSION\", DBINFOQ.IS_BINDABLE as IB2 from STMT STMTQ left outer join DBINFO DBINFOQ on DBINFOQ.\"DBPKG_KEY\"=STMTQ.\"DBPKG_KEY\"",
                                                new int[]{3,5,1007,2,1003,7},
                                                SqlStatementType.QUERY,
                                                new String[] {"stmt_key","expression","querytext","is_bindable","specreg","defaultschema","path","dbpkgroot","collectionid","contoken","version","ib2"},
                                                null,
                                                (int[][]) null,
                                                null,
                                                new GetMCL8RowHandler(),
                                                new int[][]{{4,2005,2005,1,2005,1,1,12,12,12,12,1},{10,2097152,2097152,1,2097152,10,10,255,255,255,255,1},{0,0,0,0,0,0,0,0,0,0,0,0},{0,1252,1252,1252,1252,1252,1252,1252,1252,1252,1252,1252}},
                                                null,
                                                "AMD",
                                                1277854581752L,
                                                "IBMPDQ",
                                                false,
                                                null,
                                                66);

    /**
     * Same twelve-column mapping.
     */
    public static class GetMCL8RowHandler extends BaseRowHandler<MCL> {

        public MCL handle(ResultSet resultSet, MCL returnObject) throws SQLException {
            returnObject = new MCL();
	        returnObject.setStmt_key(getInt(resultSet, 1));
	        returnObject.setExpression((String) getString(resultSet, 2));
	        returnObject.setQuerytext((String) getString(resultSet, 3));
	        returnObject.setIs_bindable((String) getString(resultSet, 4));
	        returnObject.setSpecreg((String) getString(resultSet, 5));
	        returnObject.setDefaultschema((String) getString(resultSet, 6));
	        returnObject.setPath((String) getString(resultSet, 7));
	        returnObject.setDbpkgroot((String) getString(resultSet, 8));
	        returnObject.setCollectionid((String) getString(resultSet, 9));
	        returnObject.setContoken((String) getString(resultSet, 10));
	        returnObject.setVersion((String) getString(resultSet, 11));
	        returnObject.setIb2((String) getString(resultSet, 12));
            return returnObject;
        }
    }
	
	/**
	 * Operation MSSC1 returns a list of java.util.Map rows.
	 * The generated query for this method looks like this:
	 * select MDSS."STMT_KEY", MDSS."METADATASRC_KEY", MDSS."PROJECT_KEY", MDSS."APP_KEY" from METADATASOURCE_STMT MDSS
	 */
    public List<Map<String, Object>> getMSSC1() {
		// Returns every METADATASOURCE_STMT link row as a map of its four keys.
		return queryList(getMSSC1StatementDescriptor);
	}

	/**
	 * No markers; four INTEGER result columns.
	 */
	@Metadata
    public static final StatementDescriptor getMSSC1StatementDescriptor =
                                            StatementDescriptorForRepImpl.createStatementDescriptor(
                                                "getMSSC1()",
                                                "select MDSS.\"STMT_KEY\", MDSS.\"METADATASRC_KEY\", MDSS.\"PROJECT_KEY\", MDSS.\"APP_KEY\" from METADATASOURCE_STMT MDSS",
                                                new int[]{3,5,1007,2,1003,7},
                                                SqlStatementType.QUERY,
                                                new String[] {"stmt_key","metadatasrc_key","project_key","app_key"},
                                                null,
                                                (int[][]) null,
                                                null,
                                                new GetMSSC1RowHandler(),
                                                new int[][]{{4,4,4,4},{10,10,10,10},{0,0,0,0},{0,0,0,0}},
                                                null,
                                                "AMD",
                                                1277854581752L,
                                                "IBMPDQ",
                                                false,
                                                null,
                                                67);

    /**
     * Copies the four keys with rs.getObject, so a NULL key arrives as null rather than 0.
     */
    public static class GetMSSC1RowHandler extends BaseRowHandler<Map<String, Object>> {

        public Map<String, Object> handle(ResultSet resultSet, Map<String,Object> returnObject) throws SQLException {
            returnObject = new HashMap<String, Object>();
            returnObject.put("stmt_key" , resultSet.getObject(1));
            returnObject.put("metadatasrc_key" , resultSet.getObject(2));
            returnObject.put("project_key" , resultSet.getObject(3));
            returnObject.put("app_key" , resultSet.getObject(4));

            return returnObject;
        }
    }

	/**
	 * Operation MSSC2 returns a list of java.util.Map rows.
	 * The generated query for this method looks like this:
	 * select MDSS."STMT_KEY", MDSS."METADATASRC_KEY", MDSS."PROJECT_KEY", MDSS."APP_KEY" from METADATASOURCE_STMT MDSS, PROJECT PROJ where MDSS."PROJECT_KEY" = PROJ."PROJECT_KEY" and PROJ.NAME = ?
	 */
    public List<Map<String, Object>> getMSSC2(final String projName) {
		// Returns the link rows whose PROJECT_KEY belongs to the named project; links with a null
		// project key are never returned.
		return queryList(getMSSC2StatementDescriptor, projName);
	}

	/**
	 * One marker for the project name.
	 */
	@Metadata
    public static final StatementDescriptor getMSSC2StatementDescriptor =
                                            StatementDescriptorForRepImpl.createStatementDescriptor(
                                                "getMSSC2(String)",
                                                "select MDSS.\"STMT_KEY\", MDSS.\"METADATASRC_KEY\", MDSS.\"PROJECT_KEY\", MDSS.\"APP_KEY\" from METADATASOURCE_STMT MDSS, PROJECT PROJ where MDSS.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" and PROJ.NAME = ? ",
                                                new int[]{1,5,1007,2,1003,7},
                                                SqlStatementType.QUERY,
                                                new String[] {"stmt_key","metadatasrc_key","project_key","app_key"},
                                                new GetMSSC2ParameterHandler(),
                                                new int[][]{{12}, {255}, {0}, {1}},
                                                null,
                                                new GetMSSC2RowHandler(),
                                                new int[][]{{4,4,4,4},{10,10,10,10},{0,0,0,0},{0,0,0,0}},
                                                null,
                                                "AMD",
                                                1277854581752L,
                                                "IBMPDQ",
                                                false,
                                                null,
                                                68);

    /**
     * Binds the project name.
     */
    public static class GetMSSC2ParameterHandler extends BaseParameterHandler {

        public void handleParameters(PreparedStatement preparedStatement, Object... params) throws SQLException {
            setString(preparedStatement, 1, Types.VARCHAR, (String)params[0]);
        }
    }

    /**
     * Builds a four-key map per link row.
     */
    public static class GetMSSC2RowHandler extends BaseRowHandler<Map<String, Object>> {

        public Map<String, Object> handle(ResultSet resultSet, Map<String,Object> returnObject) throws SQLException {
            returnObject = new HashMap<String, Object>();
            returnObject.put("stmt_key" , resultSet.getObject(1));
            returnObject.put("metadatasrc_key" , resultSet.getObject(2));
            returnObject.put("project_key" , resultSet.getObject(3));
            returnObject.put("app_key" , resultSet.getObject(4));

            return returnObject;
        }
    }

	/**
	 * Operation MSSC3 returns a list of java.util.Map rows.
	 * The generated query for this method looks like this:
	 * select MDSS."STMT_KEY", MDSS."METADATASRC_KEY", MDSS."PROJECT_KEY", MDSS."APP_KEY" from METADATASOURCE_STMT MDSS, APP APPQ where MDSS."APP_KEY" = APPQ."APP_KEY" and APPQ.NAME = ? and APPQ."VERSION" = ?
	 */
    public List<Map<String, Object>> getMSSC3(final String name, final String version) {
		// Returns the link rows whose application has this name and version; a null version
		// matches nothing, and getMSSC4 covers the versionless case.
		return queryList(getMSSC3StatementDescriptor, name, version);
	}

	/**
	 * Markers are APPQ.NAME, then APPQ.VERSION.
	 */
	@Metadata
    public static final StatementDescriptor getMSSC3StatementDescriptor =
                                            StatementDescriptorForRepImpl.createStatementDescriptor(
                                                "getMSSC3(String, String)",
                                                "select MDSS.\"STMT_KEY\", MDSS.\"METADATASRC_KEY\", MDSS.\"PROJECT_KEY\", MDSS.\"APP_KEY\" from METADATASOURCE_STMT MDSS, APP APPQ where MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" = ?",
                                                new int[]{1,5,1007,2,1003,7},
                                                SqlStatementType.QUERY,
                                                new String[] {"stmt_key","metadatasrc_key","project_key","app_key"},
                                                new GetMSSC3ParameterHandler(),
                                                new int[][]{{12, 12}, {255, 255}, {0, 0}, {1, 1}},
                                                null,
                                                new GetMSSC3RowHandler(),
                                                new int[][]{{4,4,4,4},{10,10,10,10},{0,0,0,0},{0,0,0,0}},
                                                null,
                                                "AMD",
                                                1277854581752L,
                                                "IBMPDQ",
                                                false,
                                                null,
                                                69);

    /**
     * Binds the name, then the version.
     */
    public static class GetMSSC3ParameterHandler extends BaseParameterHandler {

        public void handleParameters(PreparedStatement preparedStatement, Object... params) throws SQLException {
            setString(preparedStatement, 1, Types.VARCHAR, (String)params[0]);
	        setString(preparedStatement, 2, Types.VARCHAR, (String)params[1]);
        }
    }

    /**
     * Builds a four-key map per link row.
     */
    public static class GetMSSC3RowHandler extends BaseRowHandler<Map<String, Object>> {

        public Map<String, Object> handle(ResultSet resultSet, Map<String,Object> returnObject) throws SQLException {
            returnObject = new HashMap<String, Object>();
            returnObject.put("stmt_key" , resultSet.getObject(1));
            returnObject.put("metadatasrc_key" , resultSet.getObject(2));
            returnObject.put("project_key" , resultSet.getObject(3));
            returnObject.put("app_key" , resultSet.getObject(4));

            return returnObject;
        }
    }

	/**
	 * Operation MSSC4 returns a list of java.util.Map rows.
	 * The generated query for this method looks like this:
	 * select MDSS."STMT_KEY", MDSS."METADATASRC_KEY", MDSS."PROJECT_KEY", MDSS."APP_KEY" from METADATASOURCE_STMT MDSS, APP APPQ where MDSS."APP_KEY" = APPQ."APP_KEY" and APPQ.NAME = ? and APPQ."VERSION" IS NULL
	 */
    public List<Map<String, Object>> getMSSC4(final String name) {
		// Returns the link rows of the versionless application with this name.
		return queryList(getMSSC4StatementDescriptor, name);
	}

	/**
	 * One marker; VERSION IS NULL is fixed in the text.
	 */
	@Metadata
    public static final StatementDescriptor getMSSC4StatementDescriptor =
                                            StatementDescriptorForRepImpl.createStatementDescriptor(
                                                "getMSSC4(String)",
                                                "select MDSS.\"STMT_KEY\", MDSS.\"METADATASRC_KEY\", MDSS.\"PROJECT_KEY\", MDSS.\"APP_KEY\" from METADATASOURCE_STMT MDSS, APP APPQ where MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" IS NULL",
                                                new int[]{1,5,1007,2,1003,7},
                                                SqlStatementType.QUERY,
                                                new String[] {"stmt_key","metadatasrc_key","project_key","app_key"},
                                                new GetMSSC4ParameterHandler(),
                                                new int[][]{{12}, {255}, {0}, {1}},
                                                null,
                                                new GetMSSC4RowHandler(),
                                                new int[][]{{4,4,4,4},{10,10,10,10},{0,0,0,0},{0,0,0,0}},
                                                null,
                                                "AMD",
                                                1277854581752L,
                                                "IBMPDQ",
                                                false,
                                                null,
                                                70);

    /**
     * Binds the application name.
     */
    public static class GetMSSC4ParameterHandler extends BaseParameterHandler {

        public void handleParameters(PreparedStatement preparedStatement, Object... params) throws SQLException {
            setString(preparedStatement, 1, Types.VARCHAR, (String)params[0]);
        }
    }

    /**
     * Builds a four-key map.
     */
    public static class GetMSSC4RowHandler extends BaseRowHandler<Map<String, Object>> {

        public Map<String, Object> handle(ResultSet resultSet, Map<String,Object> returnObject) throws SQLException {
            returnObject = new HashMap<String, Object>();
            returnObject.put("stmt_key" , resultSet.getObject(1));
            returnObject.put("metadatasrc_key" , resultSet.getObject(2));
            returnObject.put("project_key" , resultSet.getObject(3));
            returnObject.put("app_key" , resultSet.getObject(4));

            return returnObject;
        }
    }

	/**
	 * Operation MSSC5 returns a list of java.util.Map rows.
	 */
    public List<Map<String, Object>> getMSSC5(final String projName, final String appName, final String appVersion) {
		// Returns the link rows that belong both to the named project and to application (appName,
		// appVersion); all three conditions must hold.
		return queryList(getMSSC5StatementDescriptor, projName, appName, appVersion);
	}
  
  /**
   * Markers in order are project name, application name and application version, the same order as
   * the method's parameters.
   */
  @Metadata
  public static final StatementDescriptor getMSSC5StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getMSSC5(String, String, String)", "select MDSS.\"STMT_KEY\", MDSS.\"METADATASRC_KEY\", MDSS.\"PROJECT_KEY\", MDSS.\"APP_KEY\" from METADATASOURCE_STMT MDSS, PROJECT PROJ, APP APPQ where MDSS.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" and PROJ.NAME = ? and MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" = ?", new int[]{1,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"stmt_key","metadatasrc_key","project_key","app_key"},
  new GetMSSC5ParameterHandler(), new int[][]{new int[]{12,12,12},new int[]{255,255,255},new int[]{0,0,0},new int[]{1,1,1}}, null, new GetMSSC5RowHandler(), new int[][]{new int[]{4,4,4,4},new int[]{10,10,10,10},new int[]{0,0,0,0},new int[]{0,0,0,0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 71);
  
  /**
   * pos starts at 1, and each pos++ passes the current index to setString before incrementing, so
   * the three calls bind markers 1, 2 and 3; inserting a line shifts every later index.
   */
  public static class GetMSSC5ParameterHandler extends BaseParameterHandler {
          @Override
          public void handleParameters(PreparedStatement stmt, Object... inputs) throws SQLException {
            int pos = 1;
            setString(stmt, pos++, 12, (String) inputs[0]);
            setString(stmt, pos++, 12, (String) inputs[1]);
            setString(stmt, pos++, 12, (String) inputs[2]);
          }
  }
  /**
   * Builds a four-key map per link row.
   */
  public static class GetMSSC5RowHandler extends BaseRowHandler<Map<String,Object>> {
          @Override
          public Map<String,Object> handle(ResultSet rs, Map<String,Object> returnObject) throws SQLException {
                  returnObject = new HashMap<String,Object>();
                  returnObject.put("stmt_key", rs.getObject(1));
                  returnObject.put("metadatasrc_key", rs.getObject(2));
                  returnObject.put("project_key", rs.getObject(3));
                  returnObject.put("app_key", rs.getObject(4));
                  return returnObject;
          }
  }

  @Override
  public List<Map<String,Object>> getMSSC6(String name1, String name2) {
    // Returns the link rows of project name1 and of the versionless application name2.
    return queryList(getMSSC6StatementDescriptor, name1, name2);
  }
  /**
   * Markers are the project name, then the application name; VERSION IS NULL is literal.
   */
  @Metadata
  public static final StatementDescriptor getMSSC6StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getMSSC6(String, String)", "select MDSS.\"STMT_KEY\", MDSS.\"METADATASRC_KEY\", MDSS.\"PROJECT_KEY\", MDSS.\"APP_KEY\" from METADATASOURCE_STMT MDSS, PROJECT PROJ, APP APPQ where MDSS.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" and PROJ.NAME = ? and MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" IS NULL", new int[]{1,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"stmt_key","metadatasrc_key","project_key","app_key"},
  new GetMSSC6ParameterHandler(), new int[][]{new int[]{12,12},new int[]{255,255},new int[]{0,0},new int[]{1,1}}, null, new GetMSSC6RowHandler(), new int[][]{new int[]{4,4,4,4},new int[]{10,10,10,10},new int[]{0,0,0,0},new int[]{0,0,0,0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 72);
  
  /**
   * pos++ binds name1 to marker 1 and name2 to marker 2.
   */
  public static class GetMSSC6ParameterHandler extends BaseParameterHandler {
          @Override
          public void handleParameters(PreparedStatement stmt, Object... inputs) throws SQLException {
            int pos = 1;
            setString(stmt, pos++, 12, (String) inputs[0]);
            setString(stmt, pos++, 12, (String) inputs[1]);
          }
  }
  /**
   * Builds a four-key map.
   */
  public static class GetMSSC6RowHandler extends BaseRowHandler<Map<String,Object>> {
          @Override
          public Map<String,Object> handle(ResultSet rs, Map<String,Object> returnObject) throws SQLException {
                  returnObject = new HashMap<String,Object>();
                  returnObject.put("stmt_key", rs.getObject(1));
                  returnObject.put("metadatasrc_key", rs.getObject(2));
                  returnObject.put("project_key", rs.getObject(3));
                  returnObject.put("app_key", rs.getObject(4));
                  return returnObject;
          }
  }

  @Override
  public Iterator<SED> getSED(String projectName) {
    // Iterates over the cost data of statements linked to the named project, limited to statements
    // whose TOTALCOST is not null; updateStmtW clears that column, after which those statements
    // drop out.
    return queryIterator(getSEDStatementDescriptor, projectName);
  }
  /**
   * One marker; seven result columns, from QUERYTEXT to DEFAULTSCHEMA.
   */
  @Metadata
  public static final StatementDescriptor getSEDStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getSED(String)", "select QUERYTEXT, TOTALCOST, CARDINALITY, JOINCOUNT, TBSCANCOUNT, IXSCANCOUNT, DEFAULTSCHEMA from STMT STMTQ, METADATASOURCE_STMT MDSS, PROJECT PROJ where STMTQ.\"STMT_KEY\" = MDSS.\"STMT_KEY\" and MDSS.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" and TOTALCOST is not null and PROJ.NAME = ?", new int[]{1,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"querytext","totalcost","cardinality","joincount","tbscancount","ixscancount","defaultschema"},
  new GetSEDParameterHandler(), new int[][]{new int[]{12},new int[]{255},new int[]{0},new int[]{1}}, null, new GetSEDRowHandler(), new int[][]{new int[]{2005,8,-5,4,4,4,12},new int[]{2097152,15,19,10,10,10,255},new int[]{0,0,0,0,0,0,0},new int[]{1252,0,0,0,0,0,1252}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 73);
  
  /**
   * Binds the project name at position 1.
   */
  public static class GetSEDParameterHandler extends BaseParameterHandler {
          @Override
          public void handleParameters(PreparedStatement stmt, Object... inputs) throws SQLException {
            int pos = 1;
            setString(stmt, pos++, 12, (String) inputs[0]);
          }
  }
  /**
   * Fills a new SED for each row; the numeric columns go through the object-returning readers
   * getDoubleObject, getLongObject and getIntObject rather than their primitive forms.
   */
  public static class GetSEDRowHandler extends BaseRowHandler<SED> {
          @Override
          public SED handle(ResultSet rs, SED returnObject) throws SQLException {
                  returnObject = new SED();
                  returnObject.setQuerytext(getString(rs, 1));
                  returnObject.setTotalcost(getDoubleObject(rs, 2));
                  returnObject.setCardinality(getLongObject(rs, 3));
                  returnObject.setJoincount(getIntObject(rs, 4));
                  returnObject.setTbscancount(getIntObject(rs, 5));
                  returnObject.setIxscancount(getIntObject(rs, 6));
                  returnObject.setDefaultschema(getString(rs, 7));
                  return returnObject;
          }
  }

  
  protected static class InsertCWRowHandler extends BaseRowHandler<Contact_t> {
        @Override
        public Contact_t handle(ResultSet rs, Contact_t bean) throws SQLException {
          bean.setContact_key(getInt(rs, 1));
          return bean;
        }
  }
  @Override
  public int deleteDBIWDB2() {
    // Orphan sweep for DBINFO_T: removes package rows that no STMT row refers to. Null DBPKG_KEY
    // values are filtered out of the subquery, because a NULL there would make NOT IN never true
    // and block every deletion.
    return update(deleteDBIWDB2StatementDescriptor);
  }
  /**
   * No markers, so all handler slots are null.
   */
  @Metadata
  public static final StatementDescriptor deleteDBIWDB2StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("deleteDBIWDB2()", "delete from DBINFO_T where \"DBPKG_KEY\" not in ( select distinct S.\"DBPKG_KEY\" from STMT S where S.\"DBPKG_KEY\" is not null )", new int[]{3}, SqlStatementType.DELETE, null, null,(int[][]) null, null, null, (int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 74);
  @Override
  public int deleteSWDB2(String projectName) {
    // Deletes every STMT_T row linked to the named project, including statements that other
    // projects also link, since the subquery looks only at this project's links.
    return update(deleteSWDB2StatementDescriptor, projectName);
  }
  /**
   * One VARCHAR marker for PROJ.NAME.
   */
  @Metadata
  public static final StatementDescriptor deleteSWDB2StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("deleteSWDB2(String)", "delete from STMT_T where \"STMT_KEY\" in (select MDSS.\"STMT_KEY\" from METADATASOURCE_STMT MDSS, PROJECT PROJ where MDSS.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" AND PROJ.NAME = ? )", new int[]{1}, SqlStatementType.DELETE, null, new DeleteSWDB2ParameterHandler(), new int[][]{new int[]{12},new int[]{255},new int[]{0},new int[]{1}}, null,null, (int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 75);
  
  /**
   * Binds the project name through pos.
   */
  public static class DeleteSWDB2ParameterHandler extends BaseParameterHandler {
          @Override
          public void handleParameters(PreparedStatement stmt, Object... inputs) throws SQLException {
            int pos = 1;
            setString(stmt, pos++, 12, (String) inputs[0]);
          }
  }

  @Override
  public List<Map<String,Object>> getDBIWD_DBINFO_T() {
    // Returns the distinct DBPKG_KEY values present in DBINFO_T, one map each under "dbpkg_key".
    return queryList(getDBIWD_DBINFO_TStatementDescriptor);
  }
  /**
   * No markers.
   */
  @Metadata
  public static final StatementDescriptor getDBIWD_DBINFO_TStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getDBIWD_DBINFO_T()", "select distinct \"DBPKG_KEY\" from DBINFO_T", new int[]{3,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"dbpkg_key"},null, (int[][]) null, null, new GetDBIWD_DBINFO_TRowHandler(), new int[][]{new int[]{4},new int[]{10},new int[]{0},new int[]{0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 76);
  
  /**
   * Builds a one-entry map.
   */
  public static class GetDBIWD_DBINFO_TRowHandler extends BaseRowHandler<Map<String,Object>> {
          @Override
          public Map<String,Object> handle(ResultSet rs, Map<String,Object> returnObject) throws SQLException {
                  returnObject = new HashMap<String,Object>();
                  returnObject.put("dbpkg_key", rs.getObject(1));
                  return returnObject;
          }
  }

  @Override
  public List<Map<String,Object>> getDBIWD_STMT_T() {
    // Returns the distinct DBPKG_KEY values referenced by STMT_T. Statements without a package add
    // a single null entry, because DISTINCT treats all NULLs as one value.
    return queryList(getDBIWD_STMT_TStatementDescriptor);
  }
  /**
   * No markers.
   */
  @Metadata
  public static final StatementDescriptor getDBIWD_STMT_TStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getDBIWD_STMT_T()", "select distinct \"DBPKG_KEY\" from STMT_T", new int[]{3,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"dbpkg_key"},null, (int[][]) null, null, new GetDBIWD_STMT_TRowHandler(), new int[][]{new int[]{4},new int[]{10},new int[]{0},new int[]{0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 77);
  
  /**
   * Builds a one-entry map whose value is null for the NULL key.
   */
  public static class GetDBIWD_STMT_TRowHandler extends BaseRowHandler<Map<String,Object>> {
          @Override
          public Map<String,Object> handle(ResultSet rs, Map<String,Object> returnObject) throws SQLException {
                  returnObject = new HashMap<String,Object>();
                  returnObject.put("dbpkg_key", rs.getObject(1));
                  return returnObject;
          }
  }

  @Override
  public int deleteDBIWD(int dbpkgKeysIn1, int dbpkgKeysIn2, int dbpkgKeysIn3, int dbpkgKeysIn4, int dbpkgKeysIn5, int dbpkgKeysIn6, int dbpkgKeysIn7, int dbpkgKeysIn8, int dbpkgKeysIn9, int dbpkgKeysIn10, int dbpkgKeysIn11, int dbpkgKeysIn12, int dbpkgKeysIn13, int dbpkgKeysIn14, int dbpkgKeysIn15, int dbpkgKeysIn16, int dbpkgKeysIn17, int dbpkgKeysIn18, int dbpkgKeysIn19, int dbpkgKeysIn20) {
    // Deletes up to twenty DBINFO_T rows by key in one statement. All twenty markers are always
    // bound, so a caller with fewer keys fills the remaining slots with values it is content to
    // delete, such as repeats: to delete keys 4 and 9, pass 4, 9, 9 and so on up to twenty
    // arguments.
    return update(deleteDBIWDStatementDescriptor, dbpkgKeysIn1, dbpkgKeysIn2, dbpkgKeysIn3, dbpkgKeysIn4, dbpkgKeysIn5, dbpkgKeysIn6, dbpkgKeysIn7, dbpkgKeysIn8, dbpkgKeysIn9, dbpkgKeysIn10, dbpkgKeysIn11, dbpkgKeysIn12, dbpkgKeysIn13, dbpkgKeysIn14, dbpkgKeysIn15, dbpkgKeysIn16, dbpkgKeysIn17, dbpkgKeysIn18, dbpkgKeysIn19, dbpkgKeysIn20);
  }
  /**
   * Twenty INTEGER markers inside one IN list; each parameter-info row has twenty entries.
   */
  @Metadata
  public static final StatementDescriptor deleteDBIWDStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("deleteDBIWD(int, int, int, int, int, int, int, int, int, int, int, int, int, int, int, int, int, int, int, int)", "delete from DBINFO_T where \"DBPKG_KEY\" IN (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new int[]{1}, SqlStatementType.DELETE, null, new DeleteDBIWDParameterHandler(), new int[][]{new int[]{4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4},new int[]{10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10},new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},new int[]{1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1}}, null,null, (int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 78);
  
  /**
   * Binds inputs[0] to inputs[19] to markers 1 to 20 through pos; each int argument reached the
   * array boxed as Integer.
   */
  public static class DeleteDBIWDParameterHandler extends BaseParameterHandler {
          @Override
          public void handleParameters(PreparedStatement stmt, Object... inputs) throws SQLException {
            int pos = 1;
            setInteger(stmt, pos++, 4, (Integer) inputs[0]);
            setInteger(stmt, pos++, 4, (Integer) inputs[1]);
            setInteger(stmt, pos++, 4, (Integer) inputs[2]);
            setInteger(stmt, pos++, 4, (Integer) inputs[3]);
            setInteger(stmt, pos++, 4, (Integer) inputs[4]);
            setInteger(stmt, pos++, 4, (Integer) inputs[5]);
            setInteger(stmt, pos++, 4, (Integer) inputs[6]);
            setInteger(stmt, pos++, 4, (Integer) inputs[7]);
            setInteger(stmt, pos++, 4, (Integer) inputs[8]);
            setInteger(stmt, pos++, 4, (Integer) inputs[9]);
            setInteger(stmt, pos++, 4, (Integer) inputs[10]);
            setInteger(stmt, pos++, 4, (Integer) inputs[11]);
            setInteger(stmt, pos++, 4, (Integer) inputs[12]);
            setInteger(stmt, pos++, 4, (Integer) inputs[13]);
            setInteger(stmt, pos++, 4, (Integer) inputs[14]);
            setInteger(stmt, pos++, 4, (Integer) inputs[15]);
            setInteger(stmt, pos++, 4, (Integer) inputs[16]);
            setInteger(stmt, pos++, 4, (Integer) inputs[17]);
            setInteger(stmt, pos++, 4, (Integer) inputs[18]);
            setInteger(stmt, pos++, 4, (Integer) inputs[19]);
          }
  }

  @Override
  public List<Map<String,Object>> getSWD(String projectName) {
    // Returns the distinct statement keys linked to the named project, as one-key maps.
    return queryList(getSWDStatementDescriptor, projectName);
  }
  /**
   * One marker for the project name.
   */
  @Metadata
  public static final StatementDescriptor getSWDStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getSWD(String)", "select distinct MDSS.\"STMT_KEY\" from METADATASOURCE_STMT MDSS, PROJECT PROJ where MDSS.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" AND PROJ.NAME = ? ", new int[]{1,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"stmt_key"},
  new GetSWDParameterHandler(), new int[][]{new int[]{12},new int[]{255},new int[]{0},new int[]{1}}, null, new GetSWDRowHandler(), new int[][]{new int[]{4},new int[]{10},new int[]{0},new int[]{0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 79);
  
  /**
   * Binds the project name.
   */
  public static class GetSWDParameterHandler extends BaseParameterHandler {
          @Override
          public void handleParameters(PreparedStatement stmt, Object... inputs) throws SQLException {
            int pos = 1;
            setString(stmt, pos++, 12, (String) inputs[0]);
          }
  }
  /**
   * Builds a one-entry map under "stmt_key".
   */
  public static class GetSWDRowHandler extends BaseRowHandler<Map<String,Object>> {
          @Override
          public Map<String,Object> handle(ResultSet rs, Map<String,Object> returnObject) throws SQLException {
                  returnObject = new HashMap<String,Object>();
                  returnObject.put("stmt_key", rs.getObject(1));
                  return returnObject;
          }
  }

  @Override
  public int deleteSWD(int stmtKeysIn1, int stmtKeysIn2, int stmtKeysIn3, int stmtKeysIn4, int stmtKeysIn5, int stmtKeysIn6, int stmtKeysIn7, int stmtKeysIn8, int stmtKeysIn9, int stmtKeysIn10, int stmtKeysIn11, int stmtKeysIn12, int stmtKeysIn13, int stmtKeysIn14, int stmtKeysIn15, int stmtKeysIn16, int stmtKeysIn17, int stmtKeysIn18, int stmtKeysIn19, int stmtKeysIn20) {
    // Deletes up to twenty STMT_T rows by key. As with deleteDBIWD every slot is bound, so unused
    // slots need keys whose deletion is intended, such as repeats of a listed key.
    return update(deleteSWDStatementDescriptor, stmtKeysIn1, stmtKeysIn2, stmtKeysIn3, stmtKeysIn4, stmtKeysIn5, stmtKeysIn6, stmtKeysIn7, stmtKeysIn8, stmtKeysIn9, stmtKeysIn10, stmtKeysIn11, stmtKeysIn12, stmtKeysIn13, stmtKeysIn14, stmtKeysIn15, stmtKeysIn16, stmtKeysIn17, stmtKeysIn18, stmtKeysIn19, stmtKeysIn20);
  }
  /**
   * Twenty INTEGER markers in one IN list.
   */
  @Metadata
  public static final StatementDescriptor deleteSWDStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("deleteSWD(int, int, int, int, int, int, int, int, int, int, int, int, int, int, int, int, int, int, int, int)", "delete from STMT_T where \"STMT_KEY\" IN (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new int[]{1}, SqlStatementType.DELETE, null, new DeleteSWDParameterHandler(), new int[][]{new int[]{4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4},new int[]{10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10},new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},new int[]{1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1}}, null,null, (int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 80);
  
  /**
   * Binds the twenty boxed keys in argument order.
   */
  public static class DeleteSWDParameterHandler extends BaseParameterHandler {
          @Override
          public void handleParameters(PreparedStatement stmt, Object... inputs) throws SQLException {
            int pos = 1;
            setInteger(stmt, pos++, 4, (Integer) inputs[0]);
            setInteger(stmt, pos++, 4, (Integer) inputs[1]);
            setInteger(stmt, pos++, 4, (Integer) inputs[2]);
            setInteger(stmt, pos++, 4, (Integer) inputs[3]);
            setInteger(stmt, pos++, 4, (Integer) inputs[4]);
            setInteger(stmt, pos++, 4, (Integer) inputs[5]);
            setInteger(stmt, pos++, 4, (Integer) inputs[6]);
            setInteger(stmt, pos++, 4, (Integer) inputs[7]);
            setInteger(stmt, pos++, 4, (Integer) inputs[8]);
            setInteger(stmt, pos++, 4, (Integer) inputs[9]);
            setInteger(stmt, pos++, 4, (Integer) inputs[10]);
            setInteger(stmt, pos++, 4, (Integer) inputs[11]);
            setInteger(stmt, pos++, 4, (Integer) inputs[12]);
            setInteger(stmt, pos++, 4, (Integer) inputs[13]);
            setInteger(stmt, pos++, 4, (Integer) inputs[14]);
            setInteger(stmt, pos++, 4, (Integer) inputs[15]);
            setInteger(stmt, pos++, 4, (Integer) inputs[16]);
            setInteger(stmt, pos++, 4, (Integer) inputs[17]);
            setInteger(stmt, pos++, 4, (Integer) inputs[18]);
            setInteger(stmt, pos++, 4, (Integer) inputs[19]);
          }
  }

  @Override
  public Iterator<Project_t> getExportProjectDataByProject(String name1, String name2, String name3, String name4, String name5, String name6, String name7, String name8, String name9, String name10) {
    // Iterates over the PROJECT_T rows whose name is any of the ten arguments. An explicit
    // Object[] passed to the varargs parameter becomes the parameter array itself. A slot bound to
    // SQL NULL matches no row, because x IN (..., NULL, ...) is only true through a non-null equal
    // entry.
    return queryIterator(getExportProjectDataByProjectStatementDescriptor, new Object[]{name1, name2, name3, name4, name5, name6, name7, name8, name9, name10});
  }

 /**
  * The quoted column names are spliced in by string concatenation, which gives the same text as a
  * single literal; the ten markers form one IN list on PROJ.NAME.
  */
 @Metadata
  public static final StatementDescriptor getExportProjectDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getExportProjectDataByProject(String, String, String, String, String, String, String, String, String, String)", "select "+"\"PROJECT_KEY\""+", NAME from PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) ", new int[] {
    1,
    5,
    1007,
    2,
    1003,
    7
  }, SqlStatementType.QUERY, new String[] {
    "project_key",
    "name"
  }, new GetExportProjectDataByProjectParameterHandler(), new int[][] {
    new int[] {
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12
    },
    new int[] {
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255
    },
    new int[] {
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0
    },
    new int[] {
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1
    }
  }, null, new GetExportProjectDataByProjectRowHandler(), new int[][] {
    new int[] {
      4,
      12
    },
    new int[] {
      10,
      255
    },
    new int[] {
      0,
      0
    },
    new int[] {
      0,
      1252
    }
  }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 81);

  /**
   * Binds the ten names to markers 1 to 10 in argument order.
   */
  public static class GetExportProjectDataByProjectParameterHandler extends BaseParameterHandler {
    public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {
      setString(stmt, 1, 12, (String) parameters[0]);
      setString(stmt, 2, 12, (String) parameters[1]);
      setString(stmt, 3, 12, (String) parameters[2]);
      setString(stmt, 4, 12, (String) parameters[3]);
      setString(stmt, 5, 12, (String) parameters[4]);
      setString(stmt, 6, 12, (String) parameters[5]);
      setString(stmt, 7, 12, (String) parameters[6]);
      setString(stmt, 8, 12, (String) parameters[7]);
      setString(stmt, 9, 12, (String) parameters[8]);
      setString(stmt, 10, 12, (String) parameters[9]);
    }

  }

  /**
   * Builds a Project_t holding the key and name from columns 1 and 2.
   */
  public static class GetExportProjectDataByProjectRowHandler extends BaseRowHandler<Project_t> {
    public Project_t handle(ResultSet rs, Project_t returnObject) throws SQLException {
      returnObject = new Project_t();
      returnObject.setProject_key(getInt(rs, 1));
      returnObject.setName(getString(rs, 2));
      return returnObject;
    }

  }

  /**
   * Returns the projects linked, through METADATASOURCE_STMT_T and group membership, to any of up
   * to five metadata groups given as name/version pairs. Only members whose MEMBER_TYPE is C or O
   * count, and each pair must match on both name and version, so a pair bound to NULL matches no
   * group.
   */
  public Iterator<Project_t> getProjectDataByGroup(String g1, String v1, String g2, String v2, String g3, String v3, String g4, String v4, String g5, String v5) {
    return queryIterator(getProjectDataByGroupStatementDescriptor, new Object[] {
      g1,
      v1,
      g2,
      v2,
      g3,
      v3,
      g4,
      v4,
      g5,
      v5
    });
  }

 /**
  * Markers alternate group name and group version across five OR-ed pairs. The outer query reads
  * PROJECT_T by key through IN, so a project appears once however many groups and links reach it.
  */
 @Metadata
  public static final StatementDescriptor getProjectDataByGroupStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getProjectDataByGroup(String, String, String, String, String, String, String, String, String, String)", "select PROJ."+"\"PROJECT_KEY\""+", PROJ.NAME from PROJECT_T PROJ where PROJ."+"\"PROJECT_KEY\""+" in (select distinct MDSS."+"\"PROJECT_KEY\""+" from  METADATASOURCE_STMT_T MDSS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG where  MDSS."+"\"METADATASRC_KEY\""+" = MDGM."+"\"METADATASRC_KEY\""+" and MDGM.MEMBER_TYPE in ('C', 'O') and MDGM."+"\"METADATAGROUP_KEY\""+" = MG."+"\"METADATAGROUP_KEY\""+" and ((MG.NAME = ? and MG."+"\"VERSION\""+" = ?) or (MG.NAME = ? and MG."+"\"VERSION\""+" = ?) or (MG.NAME = ? and MG."+"\"VERSION\""+" = ?) or (MG.NAME = ? and MG."+"\"VERSION\""+" = ?) or (MG.NAME = ? and MG."+"\"VERSION\""+" = ?)) ) ", new int[] {
    1,
    5,
    1007,
    2,
    1003,
    7
  }, SqlStatementType.QUERY, new String[] {
    "project_key",
    "name"
  }, new GetProjectDataByGroupParameterHandler(), new int[][] {
    new int[] {
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12
    },
    new int[] {
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255
    },
    new int[] {
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0
    },
    new int[] {
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1
    }
  }, null, new GetProjectDataByGroupRowHandler(), new int[][] {
    new int[] {
      4,
      12
    },
    new int[] {
      10,
      255
    },
    new int[] {
      0,
      0
    },
    new int[] {
      0,
      1252
    }
  }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 82);

  /**
   * parameters[0], [2], [4], [6] and [8] are group names and [1], [3], [5], [7] and [9] their
   * versions, bound to markers 1 to 10 in that order.
   */
  public static class GetProjectDataByGroupParameterHandler extends BaseParameterHandler {
    public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {
      setString(stmt, 1, 12, (String) parameters[0]);
      setString(stmt, 2, 12, (String) parameters[1]);
      setString(stmt, 3, 12, (String) parameters[2]);
      setString(stmt, 4, 12, (String) parameters[3]);
      setString(stmt, 5, 12, (String) parameters[4]);
      setString(stmt, 6, 12, (String) parameters[5]);
      setString(stmt, 7, 12, (String) parameters[6]);
      setString(stmt, 8, 12, (String) parameters[7]);
      setString(stmt, 9, 12, (String) parameters[8]);
      setString(stmt, 10, 12, (String) parameters[9]);
    }

  }

  /**
   * Builds a Project_t from the key and name.
   */
  public static class GetProjectDataByGroupRowHandler extends BaseRowHandler<Project_t> {
    public Project_t handle(ResultSet rs, Project_t returnObject) throws SQLException {
      returnObject = new Project_t();
      returnObject.setProject_key(getInt(rs, 1));
      returnObject.setName(getString(rs, 2));
      return returnObject;
    }

  }

  /**
   * Returns the metadata groups that have a member source linked to any of up to ten named
   * projects, read from METADATAGROUP by key so each group is returned once. The subquery has no
   * MEMBER_TYPE filter, so members of every type count here.
   */
  public Iterator<Metadatagroup_t> getMetadataGroupDataByProject(String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10) {
    return queryIterator(getMetadataGroupDataByProjectStatementDescriptor, new Object[] {
      p1,
      p2,
      p3,
      p4,
      p5,
      p6,
      p7,
      p8,
      p9,
      p10
    });
  }

 /**
  * Ten markers in the IN list on PROJ.NAME; six result columns from METADATAGROUP.
  */
 @Metadata
  public static final StatementDescriptor getMetadataGroupDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getMetadataGroupDataByProject(String, String, String, String, String, String, String, String, String, String)", "select MGQ."+"\"METADATAGROUP_KEY\""+", MGQ.NAME, MGQ."+"\"VERSION\""+", MGQ.ACTIVE, MGQ.TYPE_, MGQ."+"\"CONTACT_KEY\""+" from METADATAGROUP MGQ where MGQ."+"\"METADATAGROUP_KEY\""+" in (select MDGM."+"\"METADATAGROUP_KEY\""+" from METADATAGROUPMEMBERS_T MDGM, METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ."+"\"PROJECT_KEY\""+" = MDSS."+"\"PROJECT_KEY\""+" and MDSS."+"\"METADATASRC_KEY\""+" = MDGM."+"\"METADATASRC_KEY\""+")", new int[] {
    1,
    5,
    1007,
    2,
    1003,
    7
  }, SqlStatementType.QUERY, new String[] {
    "metadatagroup_key",
    "name",
    "version",
    "active",
    "type_",
    "contact_key"
  }, new GetMetadataGroupDataByProjectParameterHandler(), new int[][] {
    new int[] {
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12
    },
    new int[] {
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255
    },
    new int[] {
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0
    },
    new int[] {
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1
    }
  }, null, new GetMetadataGroupDataByProjectRowHandler(), new int[][] {
    new int[] {
      4,
      12,
      12,
      1,
      1,
      4
    },
    new int[] {
      10,
      255,
      255,
      1,
      1,
      10
    },
    new int[] {
      0,
      0,
      0,
      0,
      0,
      0
    },
    new int[] {
      0,
      1252,
      1252,
      1252,
      1252,
      0
    }
  }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 83);

  /**
   * Binds the ten project names in order.
   */
  public static class GetMetadataGroupDataByProjectParameterHandler extends BaseParameterHandler {
    public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {
      setString(stmt, 1, 12, (String) parameters[0]);
      setString(stmt, 2, 12, (String) parameters[1]);
      setString(stmt, 3, 12, (String) parameters[2]);
      setString(stmt, 4, 12, (String) parameters[3]);
      setString(stmt, 5, 12, (String) parameters[4]);
      setString(stmt, 6, 12, (String) parameters[5]);
      setString(stmt, 7, 12, (String) parameters[6]);
      setString(stmt, 8, 12, (String) parameters[7]);
      setString(stmt, 9, 12, (String) parameters[8]);
      setString(stmt, 10, 12, (String) parameters[9]);
    }

  }

  /**
   * Builds a Metadatagroup_t: metadatagroup_key through getInt, contact_key through getIntObject,
   * and the four text columns through getString.
   */
  public static class GetMetadataGroupDataByProjectRowHandler extends BaseRowHandler<Metadatagroup_t> {
    public Metadatagroup_t handle(ResultSet rs, Metadatagroup_t returnObject) throws SQLException {
      returnObject = new Metadatagroup_t();
      returnObject.setMetadatagroup_key(getInt(rs, 1));
      returnObject.setName(getString(rs, 2));
      returnObject.setVersion(getString(rs, 3));
      returnObject.setActive(getString(rs, 4));
      returnObject.setType_(getString(rs, 5));
      returnObject.setContact_key(getIntObject(rs, 6));
      return returnObject;
    }

  }

  /**
   * Returns the group membership rows whose METADATASRC_KEY is a source linked to any of the ten
   * named projects.
   */
  public Iterator<Metadatagroupmembers_t> getMetadataGroupMembersDataByProject(String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10) {
    return queryIterator(getMetadataGroupMembersDataByProjectStatementDescriptor, new Object[] {
      p1,
      p2,
      p3,
      p4,
      p5,
      p6,
      p7,
      p8,
      p9,
      p10
    });
  }

 /**
  * Ten markers; six columns of METADATAGROUPMEMBERS_T, with the three key columns read as Integer
  * objects.
  */
 @Metadata
  public static final StatementDescriptor getMetadataGroupMembersDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getMetadataGroupMembersDataByProject(String, String, String, String, String, String, String, String, String, String)", "select MDGM."+"\"METADATAGROUP_KEY\""+", MDGM.MEMBER_TYPE, MDGM."+"\"METADATASRC_KEY\""+", MDGM.CHILDGROUP_KEY, MDGM.CHILDGROUP_NAME, MDGM.CHILDGROUP_TYPE from METADATAGROUPMEMBERS_T MDGM where MDGM."+"\"METADATASRC_KEY\""+" in (select MDSS."+"\"METADATASRC_KEY\""+" from METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ."+"\"PROJECT_KEY\""+" = MDSS."+"\"PROJECT_KEY\""+" )", new int[] {
    1,
    5,
    1007,
    2,
    1003,
    7
  }, SqlStatementType.QUERY, new String[] {
    "metadatagroup_key",
    "member_type",
    "metadatasrc_key",
    "childgroup_key",
    "childgroup_name",
    "childgroup_type"
  }, new GetMetadataGroupMembersDataByProjectParameterHandler(), new int[][] {
    new int[] {
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12
    },
    new int[] {
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255
    },
    new int[] {
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0
    },
    new int[] {
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1
    }
  }, null, new GetMetadataGroupMembersDataByProjectRowHandler(), new int[][] {
    new int[] {
      4,
      1,
      4,
      4,
      12,
      1
    },
    new int[] {
      10,
      1,
      10,
      10,
      255,
      1
    },
    new int[] {
      0,
      0,
      0,
      0,
      0,
      0
    },
    new int[] {
      0,
      1252,
      0,
      0,
      1252,
      1252
    }
  }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 84);

  /**
   * Binds the ten project names in order.
   */
  public static class GetMetadataGroupMembersDataByProjectParameterHandler extends BaseParameterHandler {
    public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {
      setString(stmt, 1, 12, (String) parameters[0]);
      setString(stmt, 2, 12, (String) parameters[1]);
      setString(stmt, 3, 12, (String) parameters[2]);
      setString(stmt, 4, 12, (String) parameters[3]);
      setString(stmt, 5, 12, (String) parameters[4]);
      setString(stmt, 6, 12, (String) parameters[5]);
      setString(stmt, 7, 12, (String) parameters[6]);
      setString(stmt, 8, 12, (String) parameters[7]);
      setString(stmt, 9, 12, (String) parameters[8]);
      setString(stmt, 10, 12, (String) parameters[9]);
    }

  }

  /**
   * Builds a Metadatagroupmembers_t: the three keys through getIntObject, and the type and
   * child-group name columns through getString.
   */
  public static class GetMetadataGroupMembersDataByProjectRowHandler extends BaseRowHandler<Metadatagroupmembers_t> {
    public Metadatagroupmembers_t handle(ResultSet rs, Metadatagroupmembers_t returnObject) throws SQLException {
      returnObject = new Metadatagroupmembers_t();
      returnObject.setMetadatagroup_key(getIntObject(rs, 1));
      returnObject.setMember_type(getString(rs, 2));
      returnObject.setMetadatasrc_key(getIntObject(rs, 3));
      returnObject.setChildgroup_key(getIntObject(rs, 4));
      returnObject.setChildgroup_name(getString(rs, 5));
      returnObject.setChildgroup_type(getString(rs, 6));
      return returnObject;
    }

  }

  /**
   * Returns the contacts of the groups that have a member source linked to any of the ten named
   * projects; CONTACT_T is read by key through IN, so each contact appears once.
   */
  public Iterator<Contact_t> getContactDataByProject(String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10) {
    return queryIterator(getContactDataByProjectStatementDescriptor, new Object[] {
      p1,
      p2,
      p3,
      p4,
      p5,
      p6,
      p7,
      p8,
      p9,
      p10
    });
  }

 /**
  * Ten markers; the subquery walks from project to link, membership and group to reach
  * CONTACT_KEY.
  */
 @Metadata
  public static final StatementDescriptor getContactDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getContactDataByProject(String, String, String, String, String, String, String, String, String, String)", "select CQ."+"\"CONTACT_KEY\""+", CQ.CONTACT FROM CONTACT_T CQ where CQ."+"\"CONTACT_KEY\""+" in (select MDG."+"\"CONTACT_KEY\""+" from METADATAGROUP MDG, METADATAGROUPMEMBERS_T MDGM, METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ."+"\"PROJECT_KEY\""+" = MDSS."+"\"PROJECT_KEY\""+" and MDSS."+"\"METADATASRC_KEY\""+" = MDGM."+"\"METADATASRC_KEY\""+" and MDGM."+"\"METADATAGROUP_KEY\""+" = MDG."+"\"METADATAGROUP_KEY\""+")", new int[] {
    1,
    5,
    1007,
    2,
    1003,
    7
  }, SqlStatementType.QUERY, new String[] {
    "contact_key",
    "contact"
  }, new GetContactDataByProjectParameterHandler(), new int[][] {
    new int[] {
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12
    },
    new int[] {
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255
    },
    new int[] {
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0
    },
    new int[] {
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1
    }
  }, null, new GetContactDataByProjectRowHandler(), new int[][] {
    new int[] {
      4,
      12
    },
    new int[] {
      10,
      255
    },
    new int[] {
      0,
      0
    },
    new int[] {
      0,
      1252
    }
  }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 85);

  /**
   * Binds the ten project names.
   */
  public static class GetContactDataByProjectParameterHandler extends BaseParameterHandler {
    public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {
      setString(stmt, 1, 12, (String) parameters[0]);
      setString(stmt, 2, 12, (String) parameters[1]);
      setString(stmt, 3, 12, (String) parameters[2]);
      setString(stmt, 4, 12, (String) parameters[3]);
      setString(stmt, 5, 12, (String) parameters[4]);
      setString(stmt, 6, 12, (String) parameters[5]);
      setString(stmt, 7, 12, (String) parameters[6]);
      setString(stmt, 8, 12, (String) parameters[7]);
      setString(stmt, 9, 12, (String) parameters[8]);
      setString(stmt, 10, 12, (String) parameters[9]);
    }

  }

  /**
   * Builds a Contact_t from the key and the contact text.
   */
  public static class GetContactDataByProjectRowHandler extends BaseRowHandler<Contact_t> {
    public Contact_t handle(ResultSet rs, Contact_t returnObject) throws SQLException {
      returnObject = new Contact_t();
      returnObject.setContact_key(getInt(rs, 1));
      returnObject.setContact(getString(rs, 2));
      return returnObject;
    }

  }

  /**
   * Returns the capture data of groups whose TYPE_ is R and that have a member source linked to
   * any of the ten named projects, matched on group name and version.
   */
  public Iterator<Capturedata_t> getCaptureDataByProject(String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10) {
    return queryIterator(getCaptureDataByProjectStatementDescriptor, new Object[] {
      p1,
      p2,
      p3,
      p4,
      p5,
      p6,
      p7,
      p8,
      p9,
      p10
    });
  }

 /**
  * Ten markers. CAPTUREDATA_T is joined directly without DISTINCT, so one capture row is returned
  * once for every matching project, link and membership path. The first result-info row marks
  * UPDATE_TIME and STATE_TRANSITION_TIME as TIMESTAMP and CONTENT as BLOB.
  */
 @Metadata
  public static final StatementDescriptor getCaptureDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getCaptureDataByProject(String, String, String, String, String, String, String, String, String, String)", "select CD."+"\"CAPTUREDATA_KEY\""+", CD.GROUP_NAME, CD.GROUP_VERSION, CD.UPDATE_TIME, CD.CONTENT, CD.CONTENT_LENGTH, CD.STATE, CD.STATE_TRANSITION_TIME FROM CAPTUREDATA_T CD, METADATAGROUP MDG, METADATAGROUPMEMBERS_T MDGM, METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ."+"\"PROJECT_KEY\""+" = MDSS."+"\"PROJECT_KEY\""+" and MDSS."+"\"METADATASRC_KEY\""+" = MDGM."+"\"METADATASRC_KEY\""+" and MDGM."+"\"METADATAGROUP_KEY\""+" = MDG."+"\"METADATAGROUP_KEY\""+" and MDG.TYPE_='R' and MDG.NAME = CD.GROUP_NAME and MDG."+"\"VERSION\""+" = CD.GROUP_VERSION ", new int[] {
    1,
    5,
    1007,
    2,
    1003,
    7
  }, SqlStatementType.QUERY, new String[] {
    "capturedata_key",
    "group_name",
    "group_version",
    "update_time",
    "content",
    "content_length",
    "state",
    "state_transition_time"
  }, new GetCaptureDataByProjectParameterHandler(), new int[][] {
    new int[] {
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12
    },
    new int[] {
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255
    },
    new int[] {
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0
    },
    new int[] {
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1
    }
  }, null, new GetCaptureDataByProjectRowHandler(), new int[][] {
    new int[] {
      4,
      12,
      12,
      93,
      2004,
      4,
      12,
      93
    },
    new int[] {
      10,
      255,
      255,
      26,
      1073741824,
      10,
      255,
      26
    },
    new int[] {
      0,
      0,
      0,
      6,
      0,
      0,
      0,
      6
    },
    new int[] {
      0,
      1252,
      1252,
      1252,
      0,
      0,
      1252,
      1252
    }
  }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 86);

  /**
   * Binds the ten project names.
   */
  public static class GetCaptureDataByProjectParameterHandler extends BaseParameterHandler {
    public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {
      setString(stmt, 1, 12, (String) parameters[0]);
      setString(stmt, 2, 12, (String) parameters[1]);
      setString(stmt, 3, 12, (String) parameters[2]);
      setString(stmt, 4, 12, (String) parameters[3]);
      setString(stmt, 5, 12, (String) parameters[4]);
      setString(stmt, 6, 12, (String) parameters[5]);
      setString(stmt, 7, 12, (String) parameters[6]);
      setString(stmt, 8, 12, (String) parameters[7]);
      setString(stmt, 9, 12, (String) parameters[8]);
      setString(stmt, 10, 12, (String) parameters[9]);
    }

  }

  /**
   * Builds a Capturedata_t: the two time columns through getTimestamp, CONTENT through getBytes,
   * and CONTENT_LENGTH and the key through getInt.
   */
  public static class GetCaptureDataByProjectRowHandler extends BaseRowHandler<Capturedata_t> {
    public Capturedata_t handle(ResultSet rs, Capturedata_t returnObject) throws SQLException {
      returnObject = new Capturedata_t();
      returnObject.setCapturedata_key(getInt(rs, 1));
      returnObject.setGroup_name(getString(rs, 2));
      returnObject.setGroup_version(getString(rs, 3));
      returnObject.setUpdate_time(getTimestamp(rs, 4));
      returnObject.setContent(getBytes(rs, 5));
      returnObject.setContent_length(getInt(rs, 6));
      returnObject.setState(getString(rs, 7));
      returnObject.setState_transition_time(getTimestamp(rs, 8));
      return returnObject;
    }

  }

    /**
     * Finds the METADATASOURCE_T rows referenced by the named projects.
     *
     * @return iterator containing the resulting rows
     */
    public Iterator<Metadatasource_t> getMetadataSourceDataByProject(final String projectName1, 
            final String projectName2, 
            final String projectName3, 
            final String projectName4, 
            final String projectName5, 
            final String projectName6, 
            final String projectName7, 
            final String projectName8, 
            final String projectName9, 
            final String projectName10)
    {
        // Passes the names as one Object[] to the varargs queryIterator; a slot bound to NULL
        // matches no project.
        return queryIterator(getMetadataSourceDataByProjectStatementDescriptor,
                             new Object[]
                             {
                                     projectName1, 
                                     projectName2, 
                                     projectName3, 
                                     projectName4, 
                                     projectName5, 
                                     projectName6, 
                                     projectName7, 
                                     projectName8, 
                                     projectName9, 
                                     projectName10
                             });
    }

    /**
     * Reads METADATASOURCE_T by key through an IN subquery, so a source linked many times is still
     * returned once; CONTENT is among the six columns.
     */
    @Metadata
    public static final StatementDescriptor getMetadataSourceDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "getMetadataSourceDataByProject(String, String, String, String, String, String, String, String, String, String)",
            "select \"METADATASRC_KEY\", \"SOURCE\", IMPORT_TIME, CONTENT_LENGTH, CONTENT, SOURCEFILE from METADATASOURCE_T MDS where MDS.\"METADATASRC_KEY\"  in (select MDSS.\"METADATASRC_KEY\" from METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\" )",
            new int[]
            {
                    1, 5, 1007, 2, 1003, 7
            }, SqlStatementType.QUERY, new String[]
            {
                    "metadatasrc_key", "source", "import_time", "content_length", "content", "sourcefile"
            }, new GetMetadataSourceDataByProjectParameterHandler(), new int[][]
            {
                    {12, 12, 12, 12, 12, 12, 12, 12, 12, 12},
                    {255, 255, 255, 255, 255, 255, 255, 255, 255, 255},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
            }, null, new GetMetadataSourceDataByProjectRowHandler(), new int[][]
            {
                    {4, 12, 93, 4, 2004, 12},
                    {10, 255, 26, 10, 1073741824, 2048},
                    {0, 0, 6, 0, 0, 0},
                    {0, 1252, 1252, 0, 0, 1252}
            }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 87);

    /**
     * Binds the ten project names with Types.VARCHAR.
     */
    public static class GetMetadataSourceDataByProjectParameterHandler extends BaseParameterHandler
    {
        public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException
        {
            setString(stmt, 1, Types.VARCHAR, (String) parameters[0]);
            setString(stmt, 2, Types.VARCHAR, (String) parameters[1]);
            setString(stmt, 3, Types.VARCHAR, (String) parameters[2]);
            setString(stmt, 4, Types.VARCHAR, (String) parameters[3]);
            setString(stmt, 5, Types.VARCHAR, (String) parameters[4]);
            setString(stmt, 6, Types.VARCHAR, (String) parameters[5]);
            setString(stmt, 7, Types.VARCHAR, (String) parameters[6]);
            setString(stmt, 8, Types.VARCHAR, (String) parameters[7]);
            setString(stmt, 9, Types.VARCHAR, (String) parameters[8]);
            setString(stmt, 10, Types.VARCHAR, (String) parameters[9]);
        }
    }

    /**
     * Builds a Metadatasource_t: import time through getTimestamp, CONTENT through getBytes, and
     * key and length through getInt.
     */
    public static class GetMetadataSourceDataByProjectRowHandler extends BaseRowHandler<Metadatasource_t>
    {
        public Metadatasource_t handle(final ResultSet rs, Metadatasource_t returnObject) throws SQLException
        {
            returnObject = new Metadatasource_t();
            returnObject.setMetadatasrc_key(getInt(rs, 1));
            returnObject.setSource(getString(rs, 2));
            returnObject.setImport_time(getTimestamp(rs, 3));
            returnObject.setContent_length(getInt(rs, 4));
            returnObject.setContent(getBytes(rs, 5));
            returnObject.setSourcefile(getString(rs, 6));
            return returnObject;
        }
    }

    public Iterator<Metadatasource_stmt_t> getMetadataSourceStmtDataByProject(final String projectName1, 
            final String projectName2, 
            final String projectName3, 
            final String projectName4, 
            final String projectName5, 
            final String projectName6, 
            final String projectName7, 
            final String projectName8, 
            final String projectName9, 
            final String projectName10)
    {
        // Returns the link rows of any of the ten named projects, made unique by DISTINCT over all
        // four keys.
        return queryIterator(getMetadataSourceStmtDataByProjectStatementDescriptor,
                             new Object[]
                             {
                                     projectName1, 
                                     projectName2, 
                                     projectName3, 
                                     projectName4, 
                                     projectName5, 
                                     projectName6, 
                                     projectName7, 
                                     projectName8, 
                                     projectName9, 
                                     projectName10
                             });
    }

    /**
     * Ten markers; DISTINCT removes repeated link rows with identical keys.
     */
    @Metadata
    public static final StatementDescriptor getMetadataSourceStmtDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "getMetadataSourceStmtDataByProject(String, String, String, String, String, String, String, String, String, String)",
            "select distinct MDSS.\"METADATASRC_KEY\", MDSS.\"STMT_KEY\", MDSS.\"APP_KEY\", MDSS.\"PROJECT_KEY\" from METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\" ",
            new int[]
            {
                    1, 5, 1007, 2, 1003, 7
            }, SqlStatementType.QUERY, new String[]
            {
                    "metadatasrc_key", "stmt_key", "app_key", "project_key"
            }, new GetMetadataSourceStmtDataByProjectParameterHandler(), new int[][]
            {
                    {12, 12, 12, 12, 12, 12, 12, 12, 12, 12},
                    {255, 255, 255, 255, 255, 255, 255, 255, 255, 255},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
            }, null, new GetMetadataSourceStmtDataByProjectRowHandler(), new int[][]
            {
                    {4, 4, 4, 4},
                    {10, 10, 10, 10},
                    {0, 0, 0, 0},
                    {0, 0, 0, 0}
            }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 88);

    /**
     * Binds the ten project names.
     */
    public static class GetMetadataSourceStmtDataByProjectParameterHandler extends BaseParameterHandler
    {
        public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException
        {
            setString(stmt, 1, Types.VARCHAR, (String) parameters[0]);
            setString(stmt, 2, Types.VARCHAR, (String) parameters[1]);
            setString(stmt, 3, Types.VARCHAR, (String) parameters[2]);
            setString(stmt, 4, Types.VARCHAR, (String) parameters[3]);
            setString(stmt, 5, Types.VARCHAR, (String) parameters[4]);
            setString(stmt, 6, Types.VARCHAR, (String) parameters[5]);
            setString(stmt, 7, Types.VARCHAR, (String) parameters[6]);
            setString(stmt, 8, Types.VARCHAR, (String) parameters[7]);
            setString(stmt, 9, Types.VARCHAR, (String) parameters[8]);
            setString(stmt, 10, Types.VARCHAR, (String) parameters[9]);
        }
    }

    /**
     * Builds a Metadatasource_stmt_t with the four keys read through getIntObject.
     */
    public static class GetMetadataSourceStmtDataByProjectRowHandler extends BaseRowHandler<Metadatasource_stmt_t>
    {
        public Metadatasource_stmt_t handle(final ResultSet rs, Metadatasource_stmt_t returnObject) throws SQLException
        {
            returnObject = new Metadatasource_stmt_t();
            returnObject.setMetadatasrc_key(getIntObject(rs, 1));
            returnObject.setStmt_key(getIntObject(rs, 2));
            returnObject.setApp_key(getIntObject(rs, 3));
            returnObject.setProject_key(getIntObject(rs, 4));
            return returnObject;
        }
    }

    public Iterator<Metadatasource_stmt_t> getMetadataSourceStmtDataByGroup(final String groupName1, 
            final String groupVersion1, 
            final String groupName2,
            final String groupVersion2, 
            final String groupName3, 
            final String groupVersion3, 
            final String groupName4, 
            final String groupVersion4, 
            final String groupName5, 
            final String groupVersion5)
    {
        // Returns the link rows whose source belongs to any of five (group name, version) pairs;
        // the SQL applies no MEMBER_TYPE filter, unlike getProjectDataByGroup and
        // getSrcInfoDataByGroup.
        return queryIterator(getMetadataSourceStmtDataByGroupStatementDescriptor,
                             new Object[]
                             {
                                     groupName1, 
                                     groupVersion1, 
                                     groupName2,
                                     groupVersion2, 
                                     groupName3, 
                                     groupVersion3, 
                                     groupName4, 
                                     groupVersion4, 
                                     groupName5, 
                                     groupVersion5
                             });
    }

    /**
     * Ten markers alternating group name and version across five OR-ed pairs; DISTINCT over the
     * four keys.
     */
    @Metadata
    public static final StatementDescriptor getMetadataSourceStmtDataByGroupStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "getMetadataSourceStmtDataByGroup(String, String, String, String, String, String, String, String, String, String)",
            "select distinct MDSS.\"METADATASRC_KEY\", MDSS.\"STMT_KEY\", MDSS.\"APP_KEY\", MDSS.\"PROJECT_KEY\" from METADATASOURCE_STMT_T MDSS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG where MDSS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" and ((MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?)) ",
            new int[]
            {
                    1, 5, 1007, 2, 1003, 7
            }, SqlStatementType.QUERY, new String[]
            {
                    "metadatasrc_key", "stmt_key", "app_key", "project_key"
            }, new GetMetadataSourceStmtDataByGroupParameterHandler(), new int[][]
            {
                    {12, 12, 12, 12, 12, 12, 12, 12, 12, 12},
                    {255, 255, 255, 255, 255, 255, 255, 255, 255, 255},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
            }, null, new GetMetadataSourceStmtDataByGroupRowHandler(), new int[][]
            {
                    {4, 4, 4, 4},
                    {10, 10, 10, 10},
                    {0, 0, 0, 0},
                    {0, 0, 0, 0}
            }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 89);

    /**
     * Even-indexed parameters are group names and odd-indexed ones versions, bound to markers 1 to
     * 10.
     */
    public static class GetMetadataSourceStmtDataByGroupParameterHandler extends BaseParameterHandler
    {
        public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException
        {
            setString(stmt, 1, Types.VARCHAR, (String) parameters[0]);
            setString(stmt, 2, Types.VARCHAR, (String) parameters[1]);
            setString(stmt, 3, Types.VARCHAR, (String) parameters[2]);
            setString(stmt, 4, Types.VARCHAR, (String) parameters[3]);
            setString(stmt, 5, Types.VARCHAR, (String) parameters[4]);
            setString(stmt, 6, Types.VARCHAR, (String) parameters[5]);
            setString(stmt, 7, Types.VARCHAR, (String) parameters[6]);
            setString(stmt, 8, Types.VARCHAR, (String) parameters[7]);
            setString(stmt, 9, Types.VARCHAR, (String) parameters[8]);
            setString(stmt, 10, Types.VARCHAR, (String) parameters[9]);
        }
    }

    /**
     * Builds a Metadatasource_stmt_t from four keys read as Integer objects.
     */
    public static class GetMetadataSourceStmtDataByGroupRowHandler extends BaseRowHandler<Metadatasource_stmt_t>
    {
        public Metadatasource_stmt_t handle(final ResultSet rs, Metadatasource_stmt_t returnObject) throws SQLException
        {
            returnObject = new Metadatasource_stmt_t();
            returnObject.setMetadatasrc_key(getIntObject(rs, 1));
            returnObject.setStmt_key(getIntObject(rs, 2));
            returnObject.setApp_key(getIntObject(rs, 3));
            returnObject.setProject_key(getIntObject(rs, 4));
            return returnObject;
        }
    }

    public Iterator<Srcinfo_t> getSrcInfoDataByProject(final String projectName1, 
            final String projectName2, 
            final String projectName3, 
            final String projectName4, 
            final String projectName5, 
            final String projectName6, 
            final String projectName7, 
            final String projectName8, 
            final String projectName9, 
            final String projectName10)
    {
        // Returns the SRCINFO_T frames whose PROJECT_KEY belongs to any of the ten named projects;
        // frames with a null project key are not returned.
        return queryIterator(getSrcInfoDataByProjectStatementDescriptor,
                             new Object[]
                             {
                                     projectName1, 
                                     projectName2, 
                                     projectName3, 
                                     projectName4, 
                                     projectName5, 
                                     projectName6, 
                                     projectName7, 
                                     projectName8, 
                                     projectName9, 
                                     projectName10
                             });
    }

    /**
     * Ten markers; fourteen result columns, with METHODSIGNATURE typed as CLOB.
     */
    @Metadata
    public static final StatementDescriptor getSrcInfoDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "getSrcInfoDataByProject(String, String, String, String, String, String, String, String, String, String)",
            "select SI.\"STACK_ID\", SI.STACKTRACEORDER, SI.\"PATH\", SI.\"VERSION\", SI.\"LINENO\", SI.CLASSNAME, SI.METHODNAME, SI.METHODSIGNATURE, SI.NATIVEMETHOD, SI.JAVA_PKGNAME, SI.\"LANGUAGE\", SI.\"PROJECT_KEY\", SI.\"LABEL\", SI.LABEL_TYPE from SRCINFO_T SI, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = SI.\"PROJECT_KEY\" ",
            new int[]
            {
                    1, 5, 1007, 2, 1003, 7
            }, SqlStatementType.QUERY, new String[]
            {
                    "stack_id", "stacktraceorder", "path", "version", "lineno", "classname", "methodname", "methodsignature", "nativemethod",
                    "java_pkgname", "language", "project_key", "label", "label_type"
            }, new GetSrcInfoDataByProjectParameterHandler(), new int[][]
            {
                    {12, 12, 12, 12, 12, 12, 12, 12, 12, 12},
                    {255, 255, 255, 255, 255, 255, 255, 255, 255, 255},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
            }, null, new GetSrcInfoDataByProjectRowHandler(), new int[][]
            {
                    {4, 4, 12, 4, 4, 12, 12, 2005, 1, 12, 12, 4, 12, 12},
                    {10, 10, 2048, 10, 10, 255, 255, 10240, 5, 255, 10, 10, 255, 255},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {0, 0, 1252, 0, 0, 1252, 1252, 1252, 1252, 1252, 1252, 0, 1252, 1252}
            }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 90);

    /**
     * Binds the ten project names.
     */
    public static class GetSrcInfoDataByProjectParameterHandler extends BaseParameterHandler
    {
        public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException
        {
            setString(stmt, 1, Types.VARCHAR, (String) parameters[0]);
            setString(stmt, 2, Types.VARCHAR, (String) parameters[1]);
            setString(stmt, 3, Types.VARCHAR, (String) parameters[2]);
            setString(stmt, 4, Types.VARCHAR, (String) parameters[3]);
            setString(stmt, 5, Types.VARCHAR, (String) parameters[4]);
            setString(stmt, 6, Types.VARCHAR, (String) parameters[5]);
            setString(stmt, 7, Types.VARCHAR, (String) parameters[6]);
            setString(stmt, 8, Types.VARCHAR, (String) parameters[7]);
            setString(stmt, 9, Types.VARCHAR, (String) parameters[8]);
            setString(stmt, 10, Types.VARCHAR, (String) parameters[9]);
        }
    }

    /**
     * Builds a Srcinfo_t with fourteen fields: numeric columns through getIntObject, text columns
     * through getString.
     */
    public static class GetSrcInfoDataByProjectRowHandler extends BaseRowHandler<Srcinfo_t>
    {
        public Srcinfo_t handle(final ResultSet rs, Srcinfo_t returnObject) throws SQLException
        {
            returnObject = new Srcinfo_t();
            returnObject.setStack_id(getIntObject(rs, 1));
            returnObject.setStacktraceorder(getIntObject(rs, 2));
            returnObject.setPath(getString(rs, 3));
            returnObject.setVersion(getIntObject(rs, 4));
            returnObject.setLineno(getIntObject(rs, 5));
            returnObject.setClassname(getString(rs, 6));
            returnObject.setMethodname(getString(rs, 7));
            returnObject.setMethodsignature(getString(rs, 8));
            returnObject.setNativemethod(getString(rs, 9));
            returnObject.setJava_pkgname(getString(rs, 10));
            returnObject.setLanguage(getString(rs, 11));
            returnObject.setProject_key(getIntObject(rs, 12));
            returnObject.setLabel(getString(rs, 13));
            returnObject.setLabel_type(getString(rs, 14));
            return returnObject;
        }
    }

    public Iterator<Srcinfo_t> getSrcInfoDataByGroup(final String groupName1, 
            final String groupVersion1, 
            final String groupName2,
            final String groupVersion2, 
            final String groupName3, 
            final String groupVersion3, 
            final String groupName4, 
            final String groupVersion4, 
            final String groupName5, 
            final String groupVersion5) {
        // Returns the SRCINFO_T frames of stacks whose source belongs to any of five groups
        // through a C or O membership. Frames are matched by STACK_ID, so frames without a project
        // are included.
        return queryIterator(getSrcInfoDataByGroupStatementDescriptor,
                             new Object[]
                             {
                                     groupName1, 
                                     groupVersion1, 
                                     groupName2,
                                     groupVersion2, 
                                     groupName3, 
                                     groupVersion3, 
                                     groupName4, 
                                     groupVersion4, 
                                     groupName5, 
                                     groupVersion5
                             });
    }

    /**
     * Ten markers alternating group name and version; the subquery joins stack, link, membership
     * and group rows to collect stack ids.
     */
    @Metadata
    public static final StatementDescriptor getSrcInfoDataByGroupStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "getSrcInfoDataByGroup(String, String, String, String, String, String, String, String, String, String)",
            "select SI.\"STACK_ID\", SI.STACKTRACEORDER, SI.\"PATH\", SI.\"VERSION\", SI.\"LINENO\", SI.CLASSNAME, SI.METHODNAME, SI.METHODSIGNATURE, SI.NATIVEMETHOD, SI.JAVA_PKGNAME, SI.\"LANGUAGE\", SI.\"PROJECT_KEY\", SI.\"LABEL\", SI.LABEL_TYPE from SRCINFO_T SI where SI.\"STACK_ID\" in (select distinct STK.\"STACK_ID\" from STACK STK, METADATASOURCE_STMT_T MDSS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG where STK.\"METADATASRC_KEY\" = MDSS.\"METADATASRC_KEY\" and MDSS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.MEMBER_TYPE in ('C', 'O') and MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" and ((MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?)))",
            new int[]
            {
                    1, 5, 1007, 2, 1003, 7
            }, SqlStatementType.QUERY, new String[]
            {
                    "stack_id", "stacktraceorder", "path", "version", "lineno", "classname", "methodname",
                    "methodsignature", "nativemethod", "java_pkgname", "language", "project_key", "label", "label_type"
            }, new GetSrcInfoDataByGroupParameterHandler(), new int[][]
            {
                    {12, 12, 12, 12, 12, 12, 12, 12, 12, 12},
                    {255, 255, 255, 255, 255, 255, 255, 255, 255, 255},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
            }, null, new GetSrcInfoDataByGroupRowHandler(), new int[][]
            {
                    {4, 4, 12, 4, 4, 12, 12, 2005, 1, 12, 12, 4, 12, 12},
                    {10, 10, 2048, 10, 10, 255, 255, 10240, 5, 255, 10, 10, 255, 255},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {0, 0, 1252, 0, 0, 1252, 1252, 1252, 1252, 1252, 1252, 0, 1252, 1252}
            }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 91);

    /**
     * Binds the five name/version pairs in order.
     */
    public static class GetSrcInfoDataByGroupParameterHandler extends BaseParameterHandler
    {
        public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException
        {
            setString(stmt, 1, Types.VARCHAR, (String) parameters[0]);
            setString(stmt, 2, Types.VARCHAR, (String) parameters[1]);
            setString(stmt, 3, Types.VARCHAR, (String) parameters[2]);
            setString(stmt, 4, Types.VARCHAR, (String) parameters[3]);
            setString(stmt, 5, Types.VARCHAR, (String) parameters[4]);
            setString(stmt, 6, Types.VARCHAR, (String) parameters[5]);
            setString(stmt, 7, Types.VARCHAR, (String) parameters[6]);
            setString(stmt, 8, Types.VARCHAR, (String) parameters[7]);
            setString(stmt, 9, Types.VARCHAR, (String) parameters[8]);
            setString(stmt, 10, Types.VARCHAR, (String) parameters[9]);
        }
    }

    /**
     * Same fourteen-field mapping as GetSrcInfoDataByProjectRowHandler.
     */
    public static class GetSrcInfoDataByGroupRowHandler extends BaseRowHandler<Srcinfo_t>
    {
        public Srcinfo_t handle(final ResultSet rs, Srcinfo_t returnObject) throws SQLException
        {
            returnObject = new Srcinfo_t();
            returnObject.setStack_id(getIntObject(rs, 1));
            returnObject.setStacktraceorder(getIntObject(rs, 2));
            returnObject.setPath(getString(rs, 3));
            returnObject.setVersion(getIntObject(rs, 4));
            returnObject.setLineno(getIntObject(rs, 5));
            returnObject.setClassname(getString(rs, 6));
            returnObject.setMethodname(getString(rs, 7));
            returnObject.setMethodsignature(getString(rs, 8));
            returnObject.setNativemethod(getString(rs, 9));
            returnObject.setJava_pkgname(getString(rs, 10));
            returnObject.setLanguage(getString(rs, 11));
            returnObject.setProject_key(getIntObject(rs, 12));
            returnObject.setLabel(getString(rs, 13));
            returnObject.setLabel_type(getString(rs, 14));
            return returnObject;
        }
    }

    /**
     * Get Stack data <BR>
     * projectName1 : <BR>
     * projectName2 : (... up to 10 args)
     */
    public Iterator<Stack_t> getStackDataByProject(final String projectName1, 
            final String projectName2, 
            final String projectName3, 
            final String projectName4, 
            final String projectName5, 
            final String projectName6, 
            final String projectName7, 
            final String projectName8, 
            final String projectName9, 
            final String projectName10) {
    // Returns the stacks whose source is linked to any of the ten named projects, each stack once,
    // since the filter is an IN subquery.
    return queryIterator(getStackDataByProjectStatementDescriptor,
                             new Object[]
                             {
                                     projectName1, 
                                     projectName2, 
                                     projectName3, 
                                     projectName4, 
                                     projectName5, 
                                     projectName6, 
                                     projectName7, 
                                     projectName8, 
                                     projectName9, 
                                     projectName10
                             });
}
    /**
     * Ten markers; the text is split across several concatenated literals, and the spaces at the
     * joins keep the SQL words apart.
     */
    @Metadata
    public static final StatementDescriptor getStackDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
"getStackDataByProject(String, String, String, String, String, String, String, String, String, String)",
"select \"STACK_ID\", \"METADATASRC_KEY\" from STACK_T S where S.\"METADATASRC_KEY\"  " +
"in (select distinct MDSS.\"METADATASRC_KEY\" from METADATASOURCE_STMT_T MDSS, " +
"PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\") ", 
new int[]{1, 5, 1007, 2, 1003, 7},
com.ibm.pdq.runtime.statement.SqlStatementType.QUERY,
new String[]{"stack_id","metadatasrc_key"}, new GetStackDataByProjectParameterHandler(), 
new int[][]{
{12,12,12,12,12,12,12,12,12,12},{255,255,255,255,255,255,255,255,255,255},{0,0,0,0,0,0,0,0,0,0},{1,1,1,1,1,1,1,1,1,1},}, null,             
new GetStackDataByProjectRowHandler(), 
new int[][]{{4,4},{10,10},{0,0},{0,0},},  null, "AMD", 1277854581752L, "IBMPDQ", false, null,92);      

    /**
     * Binds the ten project names.
     */
    public static class GetStackDataByProjectParameterHandler extends BaseParameterHandler {
        public void handleParameters(java.sql.PreparedStatement stmt, Object... parameters) throws java.sql.SQLException { 
            setString(stmt,  1, java.sql.Types.VARCHAR, (String)parameters[0]);
            setString(stmt,  2, java.sql.Types.VARCHAR, (String)parameters[1]);
            setString(stmt,  3, java.sql.Types.VARCHAR, (String)parameters[2]);
            setString(stmt,  4, java.sql.Types.VARCHAR, (String)parameters[3]);
            setString(stmt,  5, java.sql.Types.VARCHAR, (String)parameters[4]);
            setString(stmt,  6, java.sql.Types.VARCHAR, (String)parameters[5]);
            setString(stmt,  7, java.sql.Types.VARCHAR, (String)parameters[6]);
            setString(stmt,  8, java.sql.Types.VARCHAR, (String)parameters[7]);
            setString(stmt,  9, java.sql.Types.VARCHAR, (String)parameters[8]);
            setString(stmt,  10, java.sql.Types.VARCHAR, (String)parameters[9]);
        }
    }

    /**
     * Builds a Stack_t from STACK_ID and METADATASRC_KEY, both read with getInt.
     */
    public static class GetStackDataByProjectRowHandler extends BaseRowHandler<Stack_t> {
        public Stack_t handle(java.sql.ResultSet rs, Stack_t returnObject) throws java.sql.SQLException {         
          returnObject = new Stack_t();
          returnObject.setStack_id(getInt(rs, 1));
          returnObject.setMetadatasrc_key(getInt(rs, 2));
          return returnObject;
      }
    }
    
    public Iterator<Stack_t> getStackDataByGroup(String groupName1, String groupVersion1, String groupName2, 
		String groupVersion2, String groupName3, String groupVersion3, 
		String groupName4, String groupVersion4, String groupName5, 
		String groupVersion5) {
        // Returns the stacks whose source is a C or O member of any of five groups; without
        // DISTINCT, a stack repeats once per matching membership.
        return queryIterator(getStackDataByGroupStatementDescriptor, new Object[] {groupName1, groupVersion1, groupName2, 
		groupVersion2, groupName3, groupVersion3, 
		groupName4, groupVersion4, groupName5, 
		groupVersion5
});
    }
    /**
     * Ten markers alternating group name and version.
     */
    @Metadata
    public static final StatementDescriptor getStackDataByGroupStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
"getStackDataByGroup(String, String, String, String, String, String, String, String, String, String)",
"select \"STACK_ID\", S.\"METADATASRC_KEY\" from STACK_T S, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG where S.\"METADATASRC_KEY\" " +
"= MDGM.\"METADATASRC_KEY\" and MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" " +
"and MDGM.MEMBER_TYPE in ('C', 'O') and ((MG.NAME = ? and MG.\"VERSION\" = ?) or " +
"(MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and " +
"MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?))   ", 
new int[]{1, 5, 1007, 2, 1003, 7},
com.ibm.pdq.runtime.statement.SqlStatementType.QUERY,
new String[]{"stack_id","metadatasrc_key"}, new GetStackDataByGroupParameterHandler(), 
new int[][]{
{12,12,12,12,12,12,12,12,12,12},{255,255,255,255,255,255,255,255,255,255},{0,0,0,0,0,0,0,0,0,0},{1,1,1,1,1,1,1,1,1,1},}, null,             
new GetStackDataByGroupRowHandler(), 
new int[][]{{4,4},{10,10},{0,0},{0,0},},  null, "AMD", 1277854581752L, "IBMPDQ", false, null,93);      

    /**
     * Binds the five pairs in order.
     */
    public static class GetStackDataByGroupParameterHandler extends BaseParameterHandler {
        public void handleParameters(java.sql.PreparedStatement stmt, Object... parameters) throws java.sql.SQLException { 
            setString(stmt,  1, java.sql.Types.VARCHAR, (String)parameters[0]);
            setString(stmt,  2, java.sql.Types.VARCHAR, (String)parameters[1]);
            setString(stmt,  3, java.sql.Types.VARCHAR, (String)parameters[2]);
            setString(stmt,  4, java.sql.Types.VARCHAR, (String)parameters[3]);
            setString(stmt,  5, java.sql.Types.VARCHAR, (String)parameters[4]);
            setString(stmt,  6, java.sql.Types.VARCHAR, (String)parameters[5]);
            setString(stmt,  7, java.sql.Types.VARCHAR, (String)parameters[6]);
            setString(stmt,  8, java.sql.Types.VARCHAR, (String)parameters[7]);
            setString(stmt,  9, java.sql.Types.VARCHAR, (String)parameters[8]);
            setString(stmt,  10, java.sql.Types.VARCHAR, (String)parameters[9]);
        }
    }

    /**
     * Same two-field Stack_t mapping.
     */
    public static class GetStackDataByGroupRowHandler extends BaseRowHandler<Stack_t> {
        public Stack_t handle(java.sql.ResultSet rs, Stack_t returnObject) throws java.sql.SQLException {         
          returnObject = new Stack_t();
          returnObject.setStack_id(getInt(rs, 1));
          returnObject.setMetadatasrc_key(getInt(rs, 2));
          return returnObject;
      }
    }
    
    public Iterator<Src_stmt_t> getSrcStmtDataByProject(String projectName1, String projectName2, String projectName3, 
		String projectName4, String projectName5, String projectName6, 
		String projectName7, String projectName8, String projectName9, 
		String projectName10) {
        // Returns the SRC_STMT_T rows of stacks that have a frame in any of the ten named
        // projects; the IN subquery keeps each row once.
        return queryIterator(getSrcStmtDataByProjectStatementDescriptor, new Object[] {projectName1, projectName2, projectName3, 
		projectName4, projectName5, projectName6, 
		projectName7, projectName8, projectName9, 
		projectName10
});
    }
    /**
     * Ten markers; four result columns, with STMT_OP as VARCHAR.
     */
    @Metadata
    public static final StatementDescriptor getSrcStmtDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
"getSrcStmtDataByProject(String, String, String, String, String, String, String, String, String, String)",
"select SS.\"STMT_KEY\", SS.STMT_OP, SS.\"STACK_ID\", SS.\"APP_KEY\" from SRC_STMT_T SS " +
"WHERE SS.\"STACK_ID\" in (select distinct SRCINFO.\"STACK_ID\" from SRCINFO_T SRCINFO, " +
"PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" " +
"= SRCINFO.\"PROJECT_KEY\" )", 
new int[]{1, 5, 1007, 2, 1003, 7},
com.ibm.pdq.runtime.statement.SqlStatementType.QUERY,
new String[]{"stmt_key", "stmt_op", "stack_id", "app_key"}, new GetSrcStmtDataByProjectParameterHandler(), 
new int[][]{
{12,12,12,12,12,12,12,12,12,12},{255,255,255,255,255,255,255,255,255,255},{0,0,0,0,0,0,0,0,0,0},{1,1,1,1,1,1,1,1,1,1},}, null,             
new GetSrcStmtDataByProjectRowHandler(), 
new int[][]{{4,12,4,4},{10,255,10,10},{0,0,0,0},{0,1252,0,0},},  null, "AMD", 1277854581752L, "IBMPDQ", false, null,94);      

    /**
     * Binds the ten project names.
     */
    public static class GetSrcStmtDataByProjectParameterHandler extends BaseParameterHandler {
        public void handleParameters(java.sql.PreparedStatement stmt, Object... parameters) throws java.sql.SQLException { 
            setString(stmt,  1, java.sql.Types.VARCHAR, (String)parameters[0]);
            setString(stmt,  2, java.sql.Types.VARCHAR, (String)parameters[1]);
            setString(stmt,  3, java.sql.Types.VARCHAR, (String)parameters[2]);
            setString(stmt,  4, java.sql.Types.VARCHAR, (String)parameters[3]);
            setString(stmt,  5, java.sql.Types.VARCHAR, (String)parameters[4]);
            setString(stmt,  6, java.sql.Types.VARCHAR, (String)parameters[5]);
            setString(stmt,  7, java.sql.Types.VARCHAR, (String)parameters[6]);
            setString(stmt,  8, java.sql.Types.VARCHAR, (String)parameters[7]);
            setString(stmt,  9, java.sql.Types.VARCHAR, (String)parameters[8]);
            setString(stmt,  10, java.sql.Types.VARCHAR, (String)parameters[9]);
        }
    }

    /**
     * Builds a Src_stmt_t: the keys through getIntObject, STMT_OP through getString.
     */
    public static class GetSrcStmtDataByProjectRowHandler extends BaseRowHandler<Src_stmt_t> {
        public Src_stmt_t handle(java.sql.ResultSet rs, Src_stmt_t returnObject) throws java.sql.SQLException {         
          returnObject = new Src_stmt_t();
          returnObject.setStmt_key(getIntObject(rs, 1));
          returnObject.setStmt_op(getString(rs, 2));
          returnObject.setStack_id(getIntObject(rs, 3));
          returnObject.setApp_key(getIntObject(rs, 4));
          return returnObject;
      }
    }
    
    public Iterator<Src_stmt_t> getSrcStmtDataByGroup(String groupName1, String groupVersion1, String groupName2, 
		String groupVersion2, String groupName3, String groupVersion3, 
		String groupName4, String groupVersion4, String groupName5, 
		String groupVersion5) {
        // Returns the SRC_STMT_T rows of stacks whose source is a C or O member of any of five
        // groups; the join has no DISTINCT, so a row repeats for each matching membership.
        return queryIterator(getSrcStmtDataByGroupStatementDescriptor, new Object[] {groupName1, groupVersion1, groupName2, 
		groupVersion2, groupName3, groupVersion3, 
		groupName4, groupVersion4, groupName5, 
		groupVersion5
});
    }
    /**
     * Ten markers alternating group name and version; SRC_STMT_T joins STACK_T on STACK_ID.
     */
    @Metadata
    public static final StatementDescriptor getSrcStmtDataByGroupStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
"getSrcStmtDataByGroup(String, String, String, String, String, String, String, String, String, String)",
"select SS.\"STMT_KEY\", SS.STMT_OP, SS.\"STACK_ID\", SS.\"APP_KEY\" from SRC_STMT_T SS, " +
"STACK_T S, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG " +
"where SS.\"STACK_ID\" = S.\"STACK_ID\" and S.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" " +
"and MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" and MDGM.MEMBER_TYPE in ('C', 'O') " +
"and ((MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or " +
"(MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or " +
"(MG.NAME = ? and MG.\"VERSION\" = ?))  ", 
new int[]{1, 5, 1007, 2, 1003, 7},
com.ibm.pdq.runtime.statement.SqlStatementType.QUERY,
new String[]{"stmt_key", "stmt_op", "stack_id", "app_key"}, new GetSrcStmtDataByGroupParameterHandler(), 
new int[][]{
{12,12,12,12,12,12,12,12,12,12},{255,255,255,255,255,255,255,255,255,255},{0,0,0,0,0,0,0,0,0,0},{1,1,1,1,1,1,1,1,1,1},}, null,             
new GetSrcStmtDataByGroupRowHandler(), 
new int[][]{{4,12,4,4},{10,255,10,10},{0,0,0,0},{0,1252,0,0},},  null, "AMD", 1277854581752L, "IBMPDQ", false, null,95);      

    /**
     * Binds the five pairs in order.
     */
    public static class GetSrcStmtDataByGroupParameterHandler extends BaseParameterHandler {
        public void handleParameters(java.sql.PreparedStatement stmt, Object... parameters) throws java.sql.SQLException { 
            setString(stmt,  1, java.sql.Types.VARCHAR, (String)parameters[0]);
            setString(stmt,  2, java.sql.Types.VARCHAR, (String)parameters[1]);
            setString(stmt,  3, java.sql.Types.VARCHAR, (String)parameters[2]);
            setString(stmt,  4, java.sql.Types.VARCHAR, (String)parameters[3]);
            setString(stmt,  5, java.sql.Types.VARCHAR, (String)parameters[4]);
            setString(stmt,  6, java.sql.Types.VARCHAR, (String)parameters[5]);
            setString(stmt,  7, java.sql.Types.VARCHAR, (String)parameters[6]);
            setString(stmt,  8, java.sql.Types.VARCHAR, (String)parameters[7]);
            setString(stmt,  9, java.sql.Types.VARCHAR, (String)parameters[8]);
            setString(stmt,  10, java.sql.Types.VARCHAR, (String)parameters[9]);
        }
    }

    /**
     * Same Src_stmt_t mapping.
     */
    public static class GetSrcStmtDataByGroupRowHandler extends BaseRowHandler<Src_stmt_t> {
        public Src_stmt_t handle(java.sql.ResultSet rs, Src_stmt_t returnObject) throws java.sql.SQLException {         
          returnObject = new Src_stmt_t();
          returnObject.setStmt_key(getIntObject(rs, 1));
          returnObject.setStmt_op(getString(rs, 2));
          returnObject.setStack_id(getIntObject(rs, 3));
          returnObject.setApp_key(getIntObject(rs, 4));
          return returnObject;
      }
    }
    
    public Iterator<App_t> getAppDataByProject(String projectName1, String projectName2, String projectName3, 
		String projectName4, String projectName5, String projectName6, 
		String projectName7, String projectName8, String projectName9, 
		String projectName10) {
        // Returns the distinct applications linked to any of the ten named projects.
        return queryIterator(getAppDataByProjectStatementDescriptor, new Object[] {projectName1, projectName2, projectName3, 
		projectName4, projectName5, projectName6, 
		projectName7, projectName8, projectName9, 
		projectName10
});
    }
    /**
     * Ten markers; DISTINCT over key, name and version.
     */
    @Metadata
    public static final StatementDescriptor getAppDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
"getAppDataByProject(String, String, String, String, String, String, String, String, String, String)",
"select distinct A.\"APP_KEY\", A.NAME, A.\"VERSION\" from APP_T A, METADATASOURCE_STMT_T MDSS, " +
"PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\" " +
"and MDSS.\"APP_KEY\" = A.\"APP_KEY\"", 
new int[]{1, 5, 1007, 2, 1003, 7},
com.ibm.pdq.runtime.statement.SqlStatementType.QUERY,
new String[]{"app_key", "name", "version"}, new GetAppDataByProjectParameterHandler(), 
new int[][]{
{12,12,12,12,12,12,12,12,12,12},{255,255,255,255,255,255,255,255,255,255},{0,0,0,0,0,0,0,0,0,0},{1,1,1,1,1,1,1,1,1,1},}, null,             
new GetAppDataByProjectRowHandler(), 
new int[][]{{4,12,12},{10,255,255},{0,0,0},{0,1252,1252},},  null, "AMD", 1277854581752L, "IBMPDQ", false, null,96);      

    /**
     * Binds the ten project names.
     */
    public static class GetAppDataByProjectParameterHandler extends BaseParameterHandler {
        public void handleParameters(java.sql.PreparedStatement stmt, Object... parameters) throws java.sql.SQLException { 
            setString(stmt,  1, java.sql.Types.VARCHAR, (String)parameters[0]);
            setString(stmt,  2, java.sql.Types.VARCHAR, (String)parameters[1]);
            setString(stmt,  3, java.sql.Types.VARCHAR, (String)parameters[2]);
            setString(stmt,  4, java.sql.Types.VARCHAR, (String)parameters[3]);
            setString(stmt,  5, java.sql.Types.VARCHAR, (String)parameters[4]);
            setString(stmt,  6, java.sql.Types.VARCHAR, (String)parameters[5]);
            setString(stmt,  7, java.sql.Types.VARCHAR, (String)parameters[6]);
            setString(stmt,  8, java.sql.Types.VARCHAR, (String)parameters[7]);
            setString(stmt,  9, java.sql.Types.VARCHAR, (String)parameters[8]);
            setString(stmt,  10, java.sql.Types.VARCHAR, (String)parameters[9]);
        }
    }

    /**
     * Builds an App_t from the key, name and version.
     */
    public static class GetAppDataByProjectRowHandler extends BaseRowHandler<App_t> {
        public App_t handle(java.sql.ResultSet rs, App_t returnObject) throws java.sql.SQLException {         
          returnObject = new App_t();
          returnObject.setApp_key(getInt(rs, 1));
          returnObject.setName(getString(rs, 2));
          returnObject.setVersion(getString(rs, 3));
          return returnObject;
      }
    }
    
    public Iterator<App_t> getAppDataByGroup(String groupName1, String groupVersion1, String groupName2, 
		String groupVersion2, String groupName3, String groupVersion3, 
		String groupName4, String groupVersion4, String groupName5, 
		String groupVersion5) {
        // Returns the applications whose links reach any of five groups through a C or O
        // membership; APP_T is read by key, so each application appears once.
        return queryIterator(getAppDataByGroupStatementDescriptor, new Object[] {groupName1, groupVersion1, groupName2, 
		groupVersion2, groupName3, groupVersion3, 
		groupName4, groupVersion4, groupName5, 
		groupVersion5
});
    }
    /**
     * Ten markers alternating group name and version.
     */
    @Metadata
    public static final StatementDescriptor getAppDataByGroupStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
"getAppDataByGroup(String, String, String, String, String, String, String, String, String, String)",
"select A.\"APP_KEY\", A.NAME, A.\"VERSION\" from APP_T A where A.\"APP_KEY\" in (select distinct " +
"MDSS.\"APP_KEY\" from  METADATASOURCE_STMT_T MDSS, METADATAGROUPMEMBERS_T MDGM, " +
"METADATAGROUP_T MG where  MDSS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and " +
"MDGM.MEMBER_TYPE in ('C', 'O') and MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" and " +
"( (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or " +
"(MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or " +
"(MG.NAME = ? and MG.\"VERSION\" = ?))) ", 
new int[]{1, 5, 1007, 2, 1003, 7},
com.ibm.pdq.runtime.statement.SqlStatementType.QUERY,
new String[]{"app_key", "name", "version"}, new GetAppDataByGroupParameterHandler(), 
new int[][]{
{12,12,12,12,12,12,12,12,12,12},{255,255,255,255,255,255,255,255,255,255},{0,0,0,0,0,0,0,0,0,0},{1,1,1,1,1,1,1,1,1,1},}, null,             
new GetAppDataByGroupRowHandler(), 
new int[][]{{4,12,12},{10,255,255},{0,0,0},{0,1252,1252},},  null, "AMD", 1277854581752L, "IBMPDQ", false, null,97);      

    /**
     * Binds the five pairs in order.
     */
    public static class GetAppDataByGroupParameterHandler extends BaseParameterHandler {
        public void handleParameters(java.sql.PreparedStatement stmt, Object... parameters) throws java.sql.SQLException { 
            setString(stmt,  1, java.sql.Types.VARCHAR, (String)parameters[0]);
            setString(stmt,  2, java.sql.Types.VARCHAR, (String)parameters[1]);
            setString(stmt,  3, java.sql.Types.VARCHAR, (String)parameters[2]);
            setString(stmt,  4, java.sql.Types.VARCHAR, (String)parameters[3]);
            setString(stmt,  5, java.sql.Types.VARCHAR, (String)parameters[4]);
            setString(stmt,  6, java.sql.Types.VARCHAR, (String)parameters[5]);
            setString(stmt,  7, java.sql.Types.VARCHAR, (String)parameters[6]);
            setString(stmt,  8, java.sql.Types.VARCHAR, (String)parameters[7]);
            setString(stmt,  9, java.sql.Types.VARCHAR, (String)parameters[8]);
            setString(stmt,  10, java.sql.Types.VARCHAR, (String)parameters[9]);
        }
    }

    /**
     * Same App_t mapping.
     */
    public static class GetAppDataByGroupRowHandler extends BaseRowHandler<App_t> {
        public App_t handle(java.sql.ResultSet rs, App_t returnObject) throws java.sql.SQLException {         
          returnObject = new App_t();
          returnObject.setApp_key(getInt(rs, 1));
          returnObject.setName(getString(rs, 2));
          returnObject.setVersion(getString(rs, 3));
          return returnObject;
      }
    }
    
    public Iterator<Stmt_t> getStmtDataByProject(String projectName1, String projectName2, String projectName3, 
		String projectName4, String projectName5, String projectName6, 
		String projectName7, String projectName8, String projectName9, 
		String projectName10) {
        // Returns full STMT_T rows linked to any of the ten named projects; without DISTINCT, a
        // statement linked by several rows comes back once per link.
        return queryIterator(getStmtDataByProjectStatementDescriptor, new Object[] {projectName1, projectName2, projectName3, 
		projectName4, projectName5, projectName6, 
		projectName7, projectName8, projectName9, 
		projectName10
});
    }

    /**
     * Ten markers; twenty-one result columns. The first result-info row uses the same type codes
     * as the statement insert: CLOB for the text columns, DOUBLE for TOTALCOST and BIGINT for
     * CARDINALITY.
     */
    @Metadata
    public static final StatementDescriptor getStmtDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "getStmtDataByProject(String, String, String, String, String, String, String, String, String, String)",
            "select S.\"STMT_KEY\", S.\"EXPRESSION\", S.QUERYTEXT, S.QUERYTEXTTYPE, S.STATEMENTTYPE, S.EXPRESSIONTYPE, S.PROCESSEDSQLTEXT, S.TOTALCOST, S.CARDINALITY, S.JOINCOUNT, S.SECTIONNUM, S.ID, S.TBSCANCOUNT, S.IXSCANCOUNT, S.\"DBPKG_KEY\", S.IS_BINDABLE, S.DEFAULTSCHEMA, S.\"PATH\", S.SPECREG, S.EXECOUNT, S.LASTUSEDTS from STMT_T S , METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\" and MDSS.\"STMT_KEY\" = S.\"STMT_KEY\"",
            new int[]{1, 5, 1007, 2, 1003, 7}, SqlStatementType.QUERY,
            new String[]{"stmt_key", "expression", "querytext", "querytexttype", "statementtype", "expressiontype",
            "processedsqltext", "totalcost", "cardinality", "joincount", "sectionnum", "id", "tbscancount",
            "ixscancount", "dbpkg_key", "is_bindable", "defaultschema", "path", "specreg", "execount", "lastusedts"},
            new GetStmtDataByProjectParameterHandler(),
            new int[][]{{12, 12, 12, 12, 12, 12, 12, 12, 12, 12}, {255, 255, 255, 255, 255, 255, 255, 255, 255, 255},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}}, null, new GetStmtDataByProjectRowHandler(),
            new int[][]{{4, 2005, 2005, 1, 1, 1, 2005, 8, -5, 4, 4, 12, 4, 4, 4, 1, 12, 12, 2005, 4, 12},
            {10, 2097152, 2097152, 1, 6, 1, 2097152, 15, 19, 10, 10, 255, 10, 10, 10, 1, 255, 255, 2097152, 10, 255},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 1252, 1252, 1252, 1252, 1252, 1252, 0, 0, 0, 0, 1252, 0, 0, 0, 1252, 1252, 1252, 1252, 0, 1252}}, null,
            "AMD", 1277854581752L, "IBMPDQ", false, null, 98);

    /** The GetStmtDataByProject parameter handler class. */
    public static class GetStmtDataByProjectParameterHandler extends BaseParameterHandler
    {
        /**
         * This method sets the input parameters using the setter methods in BaseParameterHandler.
         *
         * @param stmt the SQL statement
         * @param parms a list of input parameter values
         * @throws java.sql.SQLException
         */
        public void handleParameters(PreparedStatement stmt, Object...parms) throws SQLException {
            setString(stmt, 1, Types.VARCHAR, (String) parms[0]);
            setString(stmt, 2, Types.VARCHAR, (String) parms[1]);
            setString(stmt, 3, Types.VARCHAR, (String) parms[2]);
            setString(stmt, 4, Types.VARCHAR, (String) parms[3]);
            setString(stmt, 5, Types.VARCHAR, (String) parms[4]);
            setString(stmt, 6, Types.VARCHAR, (String) parms[5]);
            setString(stmt, 7, Types.VARCHAR, (String) parms[6]);
            setString(stmt, 8, Types.VARCHAR, (String) parms[7]);
            setString(stmt, 9, Types.VARCHAR, (String) parms[8]);
            setString(stmt, 10, Types.VARCHAR, (String) parms[9]);
        }
    }

    /** The GetStmtDataByProject row handler class.
    */
    public static class GetStmtDataByProjectRowHandler extends BaseRowHandler<Stmt_t>
    {
        /**
         * This method sets Stmt_t fields while iterating through each row in the result set
         * using the getter methods in BaseRowHandler.
         *
         * @param rs the result set
         * @param rt a Stmt_t return object
         * @return a Stmt_t object
         * @throws java.sql.SQLException
         */
        public Stmt_t handle(ResultSet rs, Stmt_t rt) throws SQLException
        {
            // Allocates a fresh Stmt_t rather than filling rt. stmt_key is read with getInt, while
            // the other keys and counts use the object readers getIntObject, getLongObject and
            // getDoubleObject.
            rt = new Stmt_t();
            rt.setStmt_key(getInt(rs, 1));
            rt.setExpression(getString(rs, 2));
            rt.setQuerytext(getString(rs, 3));
            rt.setQuerytexttype(getString(rs, 4));
            rt.setStatementtype(getString(rs, 5));
            rt.setExpressiontype(getString(rs, 6));
            rt.setProcessedsqltext(getString(rs, 7));
            rt.setTotalcost(getDoubleObject(rs, 8));
            rt.setCardinality(getLongObject(rs, 9));
            rt.setJoincount(getIntObject(rs, 10));
            rt.setSectionnum(getIntObject(rs, 11));
            rt.setId(getString(rs, 12));
            rt.setTbscancount(getIntObject(rs, 13));
            rt.setIxscancount(getIntObject(rs, 14));
            rt.setDbpkg_key(getIntObject(rs, 15));
            rt.setIs_bindable(getString(rs, 16));
            rt.setDefaultschema(getString(rs, 17));
            rt.setPath(getString(rs, 18));
            rt.setSpecreg(getString(rs, 19));
            rt.setExecount(getIntObject(rs, 20));
            rt.setLastusedts(getString(rs, 21));
            return rt;
        }
    }

    /**
     * Same twenty-one columns as getStmtDataByProject, for statements linked to sources that are C
     * or O members of any of five groups; STMT_T is read by key, so each statement appears once.
     * Declared ahead of its method.
     */
    @Metadata
    public static final StatementDescriptor getStmtDataByGroupStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "getStmtDataByGroup(String, String, String, String, String, String, String, String, String, String)",
            "select S.\"STMT_KEY\", S.\"EXPRESSION\", S.QUERYTEXT, S.QUERYTEXTTYPE, S.STATEMENTTYPE, S.EXPRESSIONTYPE, S.PROCESSEDSQLTEXT, S.TOTALCOST, S.CARDINALITY, S.JOINCOUNT, S.SECTIONNUM, S.ID, S.TBSCANCOUNT, S.IXSCANCOUNT, S.\"DBPKG_KEY\", S.IS_BINDABLE, S.DEFAULTSCHEMA, S.\"PATH\", S.SPECREG, S.EXECOUNT, S.LASTUSEDTS from STMT_T S where S.\"STMT_KEY\" in (select distinct MDSS.\"STMT_KEY\" from METADATASOURCE_STMT_T MDSS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG where  MDSS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.MEMBER_TYPE in ('C', 'O') and MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" and ((MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?)) ) ",
            new int[]{1, 5, 1007, 2, 1003, 7}, SqlStatementType.QUERY,
            new String[]{"stmt_key", "expression", "querytext", "querytexttype", "statementtype", "expressiontype",
            "processedsqltext", "totalcost", "cardinality", "joincount", "sectionnum", "id", "tbscancount",
            "ixscancount", "dbpkg_key", "is_bindable", "defaultschema", "path", "specreg", "execount", "lastusedts"},
            new GetStmtDataByGroupParameterHandler(),
            new int[][]{{12, 12, 12, 12, 12, 12, 12, 12, 12, 12}, {255, 255, 255, 255, 255, 255, 255, 255, 255, 255},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}}, null, new GetStmtDataByGroupRowHandler(),
            new int[][]{{4, 2005, 2005, 1, 1, 1, 2005, 8, -5, 4, 4, 12, 4, 4, 4, 1, 12, 12, 2005, 4, 12},
            {10, 2097152, 2097152, 1, 6, 1, 2097152, 15, 19, 10, 10, 255, 10, 10, 10, 1, 255, 255, 2097152, 10, 255},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 1252, 1252, 1252, 1252, 1252, 1252, 0, 0, 0, 0, 1252, 0, 0, 0, 1252, 1252, 1252, 1252, 0, 1252}}, null,
            "AMD", 1277854581752L, "IBMPDQ", false, null, 99);

    /** The GetStmtDataByGroup parameter handler class. */
    public static class GetStmtDataByGroupParameterHandler extends BaseParameterHandler
    {
        /**
         * This method sets the input parameters using the setter methods in BaseParameterHandler.
         *
         * @param stmt the SQL statement
         * @param parms a list of input parameter values
         * @throws java.sql.SQLException
         */
        public void handleParameters(PreparedStatement stmt, Object...parms) throws SQLException {
            // Even-indexed parms are group names and odd-indexed ones their versions, matching the
            // five OR-ed pairs.
            setString(stmt, 1, Types.VARCHAR, (String) parms[0]);
            setString(stmt, 2, Types.VARCHAR, (String) parms[1]);
            setString(stmt, 3, Types.VARCHAR, (String) parms[2]);
            setString(stmt, 4, Types.VARCHAR, (String) parms[3]);
            setString(stmt, 5, Types.VARCHAR, (String) parms[4]);
            setString(stmt, 6, Types.VARCHAR, (String) parms[5]);
            setString(stmt, 7, Types.VARCHAR, (String) parms[6]);
            setString(stmt, 8, Types.VARCHAR, (String) parms[7]);
            setString(stmt, 9, Types.VARCHAR, (String) parms[8]);
            setString(stmt, 10, Types.VARCHAR, (String) parms[9]);
        }
    }

    /** The GetStmtDataByGroup row handler class.
    */
    public static class GetStmtDataByGroupRowHandler extends BaseRowHandler<Stmt_t>
    {
        /**
         * This method sets Stmt_t fields while iterating through each row in the result set
         * using the getter methods in BaseRowHandler.
         *
         * @param rs the result set
         * @param rt a Stmt_t return object
         * @return a Stmt_t object
         * @throws java.sql.SQLException
         */
        public Stmt_t handle(ResultSet rs, Stmt_t rt) throws SQLException
        {
            // Same mapping as GetStmtDataByProjectRowHandler.
            rt = new Stmt_t();
            rt.setStmt_key(getInt(rs, 1));
            rt.setExpression(getString(rs, 2));
            rt.setQuerytext(getString(rs, 3));
            rt.setQuerytexttype(getString(rs, 4));
            rt.setStatementtype(getString(rs, 5));
            rt.setExpressiontype(getString(rs, 6));
            rt.setProcessedsqltext(getString(rs, 7));
            rt.setTotalcost(getDoubleObject(rs, 8));
            rt.setCardinality(getLongObject(rs, 9));
            rt.setJoincount(getIntObject(rs, 10));
            rt.setSectionnum(getIntObject(rs, 11));
            rt.setId(getString(rs, 12));
            rt.setTbscancount(getIntObject(rs, 13));
            rt.setIxscancount(getIntObject(rs, 14));
            rt.setDbpkg_key(getIntObject(rs, 15));
            rt.setIs_bindable(getString(rs, 16));
            rt.setDefaultschema(getString(rs, 17));
            rt.setPath(getString(rs, 18));
            rt.setSpecreg(getString(rs, 19));
            rt.setExecount(getIntObject(rs, 20));
            rt.setLastusedts(getString(rs, 21));
            return rt;
        }
    }

    /**
     * Passes the five name/version pairs in one Object[]; a pair bound to NULL matches no group.
     */
    public Iterator<Stmt_t> getStmtDataByGroup(String groupName, String groupVersion, String groupName2, String groupVersion2, String groupName3, String groupVersion3, String groupName4, String groupVersion4, String groupName5, String groupVersion5)
    {
        return queryIterator(getStmtDataByGroupStatementDescriptor, new Object[]{groupName, groupVersion, groupName2, groupVersion2, groupName3, groupVersion3, groupName4, groupVersion4, groupName5, groupVersion5});
    }

    /**
     * Returns the dependency rows of statements linked to any of ten named projects, made unique
     * by DISTINCT; declared ahead of its handlers and method.
     */
    @Metadata
    public static final StatementDescriptor getDeptabDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "getDeptabDataByProject(String, String, String, String, String, String, String, String, String, String)",
            "select distinct DEPTABQ.SCHEMANAME, DEPTABQ.TABLENAME, DEPTABQ.COLUMNNAME, DEPTABQ.\"STMT_KEY\" from DEPTAB_T DEPTABQ, METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\" and MDSS.\"STMT_KEY\" = DEPTABQ.\"STMT_KEY\"",
            new int[]{1, 5, 1007, 2, 1003, 7}, SqlStatementType.QUERY,
            new String[]{"schemaname", "tablename", "columnname", "stmt_key"},
            new GetDeptabDataByProjectParameterHandler(),
            new int[][]{{12, 12, 12, 12, 12, 12, 12, 12, 12, 12}, {255, 255, 255, 255, 255, 255, 255, 255, 255, 255},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}}, null,
            new GetDeptabDataByProjectRowHandler(),
            new int[][]{{12, 12, 12, 4}, {255, 255, 255, 10}, {0, 0, 0, 0}, {1252, 1252, 1252, 0}}, null, "AMD",
            1277854581752L, "IBMPDQ", false, null, 100);

    /** The GetDeptabDataByProject parameter handler class. */
    public static class GetDeptabDataByProjectParameterHandler extends BaseParameterHandler
    {
        /**
         * This method sets the input parameters using the setter methods in BaseParameterHandler.
         *
         * @param stmt the SQL statement
         * @param parms a list of input parameter values
         * @throws java.sql.SQLException
         */
        public void handleParameters(PreparedStatement stmt, Object...parms) throws SQLException {
            setString(stmt, 1, Types.VARCHAR, (String) parms[0]);
            setString(stmt, 2, Types.VARCHAR, (String) parms[1]);
            setString(stmt, 3, Types.VARCHAR, (String) parms[2]);
            setString(stmt, 4, Types.VARCHAR, (String) parms[3]);
            setString(stmt, 5, Types.VARCHAR, (String) parms[4]);
            setString(stmt, 6, Types.VARCHAR, (String) parms[5]);
            setString(stmt, 7, Types.VARCHAR, (String) parms[6]);
            setString(stmt, 8, Types.VARCHAR, (String) parms[7]);
            setString(stmt, 9, Types.VARCHAR, (String) parms[8]);
            setString(stmt, 10, Types.VARCHAR, (String) parms[9]);
        }
    }

    /** The GetDeptabDataByProject row handler class.
    */
    public static class GetDeptabDataByProjectRowHandler extends BaseRowHandler<Deptab_t>
    {
        /**
         * This method sets Deptab_t fields while iterating through each row in the result set
         * using the getter methods in BaseRowHandler.
         *
         * @param rs the result set
         * @param rt a Deptab_t return object
         * @return a Deptab_t object
         * @throws java.sql.SQLException
         */
        public Deptab_t handle(ResultSet rs, Deptab_t rt) throws SQLException
        {
            // Builds a Deptab_t: the three names through getString and stmt_key through
            // getIntObject.
            rt = new Deptab_t();
            rt.setSchemaname(getString(rs, 1));
            rt.setTablename(getString(rs, 2));
            rt.setColumnname(getString(rs, 3));
            rt.setStmt_key(getIntObject(rs, 4));
            return rt;
        }
    }

    /**
     * Iterates over the dependency rows selected by getDeptabDataByProjectStatementDescriptor,
     * passing the ten names as one array.
     */
    public Iterator<Deptab_t> getDeptabDataByProject(String projectName, String projectName2, String projectName3, String projectName4, String projectName5, String projectName6, String projectName7, String projectName8, String projectName9, String projectName10)
    {
        return queryIterator(getDeptabDataByProjectStatementDescriptor, new Object[]{projectName, projectName2, projectName3, projectName4, projectName5, projectName6, projectName7, projectName8, projectName9, projectName10});
    }

    /**
     * Returns the dependency rows of statements whose source is a C or O member of any of five
     * groups, with DISTINCT over the four columns.
     */
    @Metadata
    public static final StatementDescriptor getDeptabDataByGroupStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "getDeptabDataByGroup(String, String, String, String, String, String, String, String, String, String)",
            "select distinct D.SCHEMANAME, D.TABLENAME, D.COLUMNNAME, D.\"STMT_KEY\" from DEPTAB_T D where D.\"STMT_KEY\" in (select distinct MDSS.\"STMT_KEY\" from METADATASOURCE_STMT_T MDSS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG where  MDSS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.MEMBER_TYPE in ('C', 'O') and MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" and ((MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?)) )",
            new int[]{1, 5, 1007, 2, 1003, 7}, SqlStatementType.QUERY,
            new String[]{"schemaname", "tablename", "columnname", "stmt_key"},
            new GetDeptabDataByGroupParameterHandler(),
            new int[][]{{12, 12, 12, 12, 12, 12, 12, 12, 12, 12}, {255, 255, 255, 255, 255, 255, 255, 255, 255, 255},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}}, null, new GetDeptabDataByGroupRowHandler(),
            new int[][]{{12, 12, 12, 4}, {255, 255, 255, 10}, {0, 0, 0, 0}, {1252, 1252, 1252, 0}}, null, "AMD",
            1277854581752L, "IBMPDQ", false, null, 101);

    /** The GetDeptabDataByGroup parameter handler class. */
    public static class GetDeptabDataByGroupParameterHandler extends BaseParameterHandler
    {
        /**
         * This method sets the input parameters using the setter methods in BaseParameterHandler.
         *
         * @param stmt the SQL statement
         * @param parms a list of input parameter values
         * @throws java.sql.SQLException
         */
        public void handleParameters(PreparedStatement stmt, Object...parms) throws SQLException {
            // Even-indexed parms are group names and odd-indexed ones their versions.
            setString(stmt, 1, Types.VARCHAR, (String) parms[0]);
            setString(stmt, 2, Types.VARCHAR, (String) parms[1]);
            setString(stmt, 3, Types.VARCHAR, (String) parms[2]);
            setString(stmt, 4, Types.VARCHAR, (String) parms[3]);
            setString(stmt, 5, Types.VARCHAR, (String) parms[4]);
            setString(stmt, 6, Types.VARCHAR, (String) parms[5]);
            setString(stmt, 7, Types.VARCHAR, (String) parms[6]);
            setString(stmt, 8, Types.VARCHAR, (String) parms[7]);
            setString(stmt, 9, Types.VARCHAR, (String) parms[8]);
            setString(stmt, 10, Types.VARCHAR, (String) parms[9]);
        }
    }

    /** The GetDeptabDataByGroup row handler class.
    */
    public static class GetDeptabDataByGroupRowHandler extends BaseRowHandler<Deptab_t>
    {
        /**
         * This method sets Deptab_t fields while iterating through each row in the result set
         * using the getter methods in BaseRowHandler.
         *
         * @param rs the result set
         * @param rt a Deptab_t return object
         * @return a Deptab_t object
         * @throws java.sql.SQLException
         */
        public Deptab_t handle(ResultSet rs, Deptab_t rt) throws SQLException
        {
            // Same Deptab_t mapping.
            rt = new Deptab_t();
            rt.setSchemaname(getString(rs, 1));
            rt.setTablename(getString(rs, 2));
            rt.setColumnname(getString(rs, 3));
            rt.setStmt_key(getIntObject(rs, 4));
            return rt;
        }
    }

    /**
     * Passes group names and versions alternately, in the order the SQL pairs them.
     */
    public Iterator<Deptab_t> getDeptabDataByGroup(String groupName, String groupVersion, String groupName2, String groupVersion2, String groupName3, String groupVersion3, String groupName4, String groupVersion4, String groupName5, String groupVersion5)
    {
        return queryIterator(getDeptabDataByGroupStatementDescriptor, new Object[]{groupName, groupVersion, groupName2, groupVersion2, groupName3, groupVersion3, groupName4, groupVersion4, groupName5, groupVersion5});
    }

    public Iterator<Dbinfo_t> getDBInfoDataByProject(String projectName, String projectName2, String projectName3, String projectName4, String projectName5, String projectName6, String projectName7, String projectName8, String projectName9, String projectName10)
    {
        // Returns the package rows used by statements linked to any of the ten named projects;
        // DBINFO_T is read by key through IN, so each package appears once.
        return queryIterator(getDBInfoDataByProjectStatementDescriptor, new Object[]{projectName, projectName2, projectName3, projectName4, projectName5, projectName6, projectName7, projectName8, projectName9, projectName10});
    }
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
     * Binds the ten project names as VARCHAR.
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
     * Builds a Dbinfo_t: dbpkg_key through getInt, the rest through getString.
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
        // Lists the ten strings directly as varargs, which yields the same parameter array as the
        // explicit Object[] the other methods build.
        return queryIterator(getDBInfoDataByGroupStatementDescriptor, str1, str2, str3, str4, str5, str6, str7, str8, str9, str10);
    }

    
    /**
     * Returns the package rows used by statements whose source is a C or O member of any of five
     * groups; the string pieces carry spaces at their seams so the joined SQL stays valid.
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
     * Binds the five pairs in order.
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
     * Same Dbinfo_t mapping.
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
        // Writes one LOG_T row. LOG_KEY is given as DEFAULT in the SQL, so the database supplies
        // it, and the int logger_id is boxed to Integer for the handler's cast.
        return update(insertLogStatementDescriptor, group_name, group_version, hostIp, log_time, log_msg, log_level, logger_id,
                dump);
    }

    /**
     * Eight markers after DEFAULT; LOG_TIME is TIMESTAMP (93) and DUMP is CLOB (2005). No key is
     * returned.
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
     * Binds the eight arguments in column order; the dump string goes through setString with the
     * CLOB code.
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
    public int[] insertLogBatch(List<LogEntry> logEntry)
    {
        // Inserts one LOG_T row for each LogEntry through updateMany and returns the int array
        // updateMany produces.
        return updateMany(insertLogBatchStatementDescriptor, logEntry);
    }

    
    /**
     * Same INSERT as insertLogStatementDescriptor; here the first integer array is {2}, where the
     * single-row inserts use {1}.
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
     * Reads a single LogEntry from objs[0] and binds its public fields directly, without getters;
     * each call binds exactly one entry.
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
    public int insertLog(String group_name, String group_version, String hostIp, Timestamp log_time, String log_msg,
            String log_level, int logger_id, Reader dump)
    {
        // Same insert, with the dump supplied as a java.io.Reader instead of a String; the handler
        // passes it to setObject rather than setString.
        return update(insertLog_StatementDescriptor, group_name, group_version, hostIp, log_time, log_msg, log_level, logger_id,
                dump);
    }

    /**
     * The SQL is identical to insertLogStatementDescriptor; only the handler differs, in how it
     * binds the eighth value.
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
     * Binds the first seven values as InsertLogParameterHandler does, and the Reader at marker 8
     * through setObject with the CLOB code.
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
                setObject( pStmt, 8, 2005, objs[7], 0 );
            }
        }
    public ResultSet getLogsAfterTime(Timestamp logTime)
    {
        // Returns the raw ResultSet of logs strictly after logTime. The descriptor has no row
        // handler, so reading the nine columns is left to the caller.
        return queryResults(getLogsAfterTimeStatementDescriptor, logTime);
    }

    
    /**
     * LOG_TIME > ? is strict: with a cutoff of 10:00:00, a row logged at exactly 10:00:00 is not
     * returned, and deleteLogsBeforeTime with the same cutoff, LOG_TIME < ?, does not delete it
     * either.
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
     * Binds the cutoff as TIMESTAMP.
     */
    public static class GetLogsAfterTimeParameterHandler   extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
            public void handleParameters(PreparedStatement pStmt, Object ... objs) throws SQLException
            { 
                setTimestamp( pStmt, 1, 93, (java.sql.Timestamp) objs[0] );
            }
        }
    public ResultSet getLogsForGroup(String group_name, String group_version)
    {
        // Returns the raw ResultSet of one group name and version's logs; a null version matches
        // nothing.
        return queryResults(getLogsForGroupStatementDescriptor, group_name, group_version);
    }

    
    /**
     * Two VARCHAR markers, GROUP_NAME then GROUP_VERSION; no row handler.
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

    /**
     * Binds the name, then the version.
     */
    public static class GetLogsForGroupParameterHandler   extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
            public void handleParameters(PreparedStatement pStmt, Object ... objs) throws SQLException
            { 
                setString( pStmt, 1, 12, (java.lang.String) objs[0] );   
                setString( pStmt, 2, 12, (java.lang.String) objs[1] );
            }
        }
    public int deleteLogsBeforeTime(Timestamp logTime)
    {
        // Deletes logs strictly older than logTime.
        return update(deleteLogsBeforeTimeStatementDescriptor, logTime);
    }

    
    /**
     * One TIMESTAMP marker in LOG_TIME < ?.
     */
    @Metadata
    public static final StatementDescriptor deleteLogsBeforeTimeStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "deleteLogsBeforeTime(java.sql.Timestamp)", "DELETE FROM LOG_T WHERE LOG_TIME <?", new int[] { 1 }, SqlStatementType.DELETE, null,
            new DeleteLogsBeforeTimeParameterHandler(), new int[][] { { 93 }, { 26 }, { 6 }, { 1 } }, null, null, (int[][]) null, null,
            "AMD", 1277854581752L, "IBMPDQ", false, null, 109);

    /**
     * Binds the cutoff as TIMESTAMP.
     */
    public static class DeleteLogsBeforeTimeParameterHandler   extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
            public void handleParameters(PreparedStatement pStmt, Object ... objs) throws SQLException
            { 
                setTimestamp( pStmt, 1, 93, (java.sql.Timestamp) objs[0] );
            }
        }
    public int deleteLogsById(int log_key)
    {
        // Deletes the log row with this key; an unknown key deletes nothing.
        return update(deleteLogsByIdStatementDescriptor, log_key);
    }

    
    /**
     * One INTEGER marker.
     */
    @Metadata
    public static final StatementDescriptor deleteLogsByIdStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("deleteLogsById(int)",
            "DELETE FROM LOG_T WHERE \"LOG_KEY\"=?", new int[] { 1 }, SqlStatementType.DELETE, null, new DeleteLogsByIdParameterHandler(),
            new int[][] { { 4 }, { 10 }, { 0 }, { 1 } }, null, null, (int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 110);

    /**
     * Binds the boxed key.
     */
    public static class DeleteLogsByIdParameterHandler   extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
            public void handleParameters(PreparedStatement pStmt, Object ... objs) throws SQLException
            { 
                setInteger( pStmt, 1, 4, (java.lang.Integer) objs[0] );
            }
        }
    public int deleteLogsForGroup(String group_name, String group_version)
    {
        // Deletes every log of one group name and version; a null version matches nothing.
        return update(deleteLogsForGroupStatementDescriptor, group_name, group_version);
    }

    
    /**
     * Two VARCHAR markers.
     */
    @Metadata
    public static final StatementDescriptor deleteLogsForGroupStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "deleteLogsForGroup(String, String)", "DELETE FROM LOG_T WHERE GROUP_NAME=? AND GROUP_VERSION=?", new int[] { 1 },
            SqlStatementType.DELETE, null, new DeleteLogsForGroupParameterHandler(), new int[][] { { 12, 12 }, { 255, 255 }, { 0, 0 }, { 1, 1 } },
            null, null, (int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 111);

    /**
     * Binds the name, then the version.
     */
    public static class DeleteLogsForGroupParameterHandler   extends com.ibm.pdq.runtime.generator.BaseParameterHandler{
            public void handleParameters(PreparedStatement pStmt, Object ... objs) throws SQLException
            { 
                setString( pStmt, 1, 12, (java.lang.String) objs[0] );   
                setString( pStmt, 2, 12, (java.lang.String) objs[1] );
            }
        }
}
