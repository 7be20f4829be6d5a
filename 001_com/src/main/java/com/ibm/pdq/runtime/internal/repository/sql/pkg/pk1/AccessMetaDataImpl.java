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

/**
 * Data-access implementation for the repository's application, metadata-source, package-info and
 * dependent-table rows. Each public method runs one fixed SQL statement through a static
 * descriptor, and each descriptor names the handlers that bind its parameters and map its rows.
 */
public class AccessMetaDataImpl extends BaseData implements AccessMetaData {
	public static final String generatorVersion = "2.18.107";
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
	 * Version is compared with "=", and in SQL a null never compares equal. So a null version
	 * returns an empty list here; use getAppKey(String) to find the row whose version is null.
	 */
	public List<Map<String,Object>> getAppKey(String name, String version) {
		return queryList(getAppKeyStatementDescriptor, name, version);
	}		
	@Metadata
	/*returns select "APP_KEY" from APP_T where NAME = ? and "VERSION" = ?  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor getAppKeyStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("getAppKey(String, String)", "select \"APP_KEY\" from APP_T where NAME = ? and \"VERSION\" = ? ", new int []{1,0x05,0x3EF,0x02,0x3EB,0x07}, SqlStatementType.QUERY, new String [] {"app_key"},new GetAppKeyParameterHandler(),new int[][] {new int[] {Types.VARCHAR,Types.VARCHAR},new int[] {255,255},new int[] {0,0},new int[] {1,1}},null,new GetAppKeyRowHandler(),new int[][] {new int[] {Types.INTEGER},new int[] {10},new int[] {0},new int[] {0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null,1);
	
	/**
	 * Casts each argument to String, so callers must pass exactly name then version in placeholder
	 * order. Any other type fails with ClassCastException.
	 */
	public static class GetAppKeyParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			setString(stmt, 1, Types.VARCHAR, (String)parameters[0]);
			setString(stmt, 2, Types.VARCHAR, (String)parameters[1]);
		}		
	}
		
	public static class GetAppKeyRowHandler extends BaseRowHandler<Map<String,Object>> {
		public Map<String,Object> handle( ResultSet rs, Map<String,Object> returnObject ) throws SQLException {
			// Builds a fresh map for every row and ignores the incoming returnObject, so rows in
			// the returned list never share a map.
			returnObject = new HashMap<String,Object>();
			 returnObject.put("app_key", rs.getObject(1));
			
			return returnObject;		
		}
	}
	
	/**
	 * Counterpart of getAppKey(String, String) for the row with a null version. It returns one map
	 * per matching row, keyed "app_key".
	 */
	public List<Map<String,Object>> getAppKey(String name) {
		return queryList(getAppKey_StatementDescriptor, name);
	}		
	@Metadata
	/*returns select "APP_KEY" from APP_T where NAME = ? and "VERSION" is NULL  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor getAppKey_StatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("getAppKey(String)", "select \"APP_KEY\" from APP_T where NAME = ? and \"VERSION\" is NULL ", new int []{1,0x05,0x3EF,0x02,0x3EB,0x07}, SqlStatementType.QUERY, new String [] {"app_key"},new GetAppKey_ParameterHandler(),new int[][] {new int[] {Types.VARCHAR},new int[] {255},new int[] {0},new int[] {1}},null,new GetAppKey_RowHandler(),new int[][] {new int[] {Types.INTEGER},new int[] {10},new int[] {0},new int[] {0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null,2);
	
	public static class GetAppKey_ParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			setString(stmt, 1, Types.VARCHAR, (String)parameters[0]);
		}		
	}
		
	public static class GetAppKey_RowHandler extends BaseRowHandler<Map<String,Object>> {
		public Map<String,Object> handle( ResultSet rs, Map<String,Object> returnObject ) throws SQLException {
			returnObject = new HashMap<String,Object>();
			 returnObject.put("app_key", rs.getObject(1));
			
			return returnObject;		
		}
	}
	
	/**
	 * Rows come back sorted by name and then version, and each is mapped to a new App_t. The
	 * iterator is produced lazily by queryIterator.
	 */
	public Iterator<App_t> getAppKeyName() {
		return queryIterator(getAppKeyNameStatementDescriptor);
	}
    			
	@Metadata
	/*returns select "APP_KEY", NAME, "VERSION" from APP_T  ORDER BY NAME ASC, "VERSION" ASC  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor getAppKeyNameStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("getAppKeyName()", "select \"APP_KEY\", NAME, \"VERSION\" from APP_T  ORDER BY NAME ASC, \"VERSION\" ASC ", new int []{3,0x05,0x3EF,0x02,0x3EB,0x07}, SqlStatementType.QUERY, new String [] {"app_key", "name", "version"},null,(int[][]) null,null,new GetAppKeyNameRowHandler(),new int[][] {new int[] {Types.INTEGER, Types.VARCHAR, Types.VARCHAR},new int[] {10, 255, 255},new int[] {0, 0, 0},new int[] {0, 1252, 1252}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null,3);
	

	/**
	 * Columns are read by position, in the select-list order APP_KEY, NAME, VERSION. Reordering
	 * the SQL select list would swap these fields.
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
	 * The bean is passed twice. The first argument receives the generated APP_KEY through
	 * InsertAppRowHandler, and the second supplies the values to bind. The return value is the
	 * update count, not the new key.
	 */
	public int insertApp( App_t a){
		return update(a, insertAppStatementDescriptor, a);
	}		
	@Metadata	
	/*returns insert into APP_T (NAME, "VERSION") values ( ? ,  ? )  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor insertAppStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("insertApp(com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.App_t)", "insert into APP_T (NAME, \"VERSION\") values ( ? ,  ? )", new int []{1}, SqlStatementType.INSERT, new String[] { "APP_KEY" },new InsertAppParameterHandler(),new int[][] {new int[] {Types.VARCHAR,Types.VARCHAR},new int[] {255,255},new int[] {0,0},new int[] {1,1}},null,new InsertAppRowHandler(),new int[][] {new int[] {Types.INTEGER},new int[] {10},new int[] {0},new int[] {0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null,4);
	
	public static class InsertAppParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			// Only name and version are bound. APP_KEY is left for the database to generate and is
			// read back afterwards.
			App_t bean0 = (App_t)parameters[0];
			
			setString(stmt, 1, Types.VARCHAR, bean0.getName() );
			
			setString(stmt, 2, Types.VARCHAR, bean0.getVersion() );
			
		}		
	}
			
	/**
	 * Writes the generated key into the caller's bean instead of creating a new one. The bean must
	 * therefore be non-null, and it is changed in place.
	 */
	protected static class InsertAppRowHandler extends BaseRowHandler<App_t> {
		public App_t handle( ResultSet rs, App_t bean ) throws SQLException {			
			bean.setApp_key(getInt(rs, 1)); 
			
			return bean;		
		}
	}
	
	/**
	 * This matches only rows whose version equals the argument. A null version deletes nothing;
	 * use deleteAppVerNull for that case. The return value is the number of rows deleted.
	 */
	public int deleteApp(String name,String version ) {
		return update(deleteAppStatementDescriptor, name,version );
	}		
	@Metadata
	/*returns delete from APP_T where NAME = ? and "VERSION" = ?  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor deleteAppStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("deleteApp(String, String)", "delete from APP_T where NAME = ? and \"VERSION\" = ?", new int []{1}, SqlStatementType.DELETE, null,new DeleteAppParameterHandler(),new int[][] {new int[] {Types.VARCHAR,Types.VARCHAR},new int[] {255,255},new int[] {0,0},new int[] {1,1}},null,null,(int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null,5);
	
	public static class DeleteAppParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			setString(stmt, 1, Types.VARCHAR, (String)parameters[0]);
			setString(stmt, 2, Types.VARCHAR, (String)parameters[1]);
		}		
	}

	/**
	 * Deletes only the row for this name whose version is null. Rows with a version are left
	 * alone.
	 */
	public int deleteAppVerNull(String name ) {
		return update(deleteAppVerNullStatementDescriptor, name );
	}		
	@Metadata
	/*returns delete from APP_T where NAME = ? and "VERSION" IS NULL  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor deleteAppVerNullStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("deleteAppVerNull(String)", "delete from APP_T where NAME = ? and \"VERSION\" IS NULL ", new int []{1}, SqlStatementType.DELETE, null,new DeleteAppVerNullParameterHandler(),new int[][] {new int[] {Types.VARCHAR},new int[] {255},new int[] {0},new int[] {1}},null,null,(int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null,6);
	
	public static class DeleteAppVerNullParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			setString(stmt, 1, Types.VARCHAR, (String)parameters[0]);
		}		
	}
	
	/**
	 * Deletes every versioned row for this name and keeps only the row with a null version. This
	 * is the complement of deleteAppVerNull.
	 */
	public int deleteAppVerNotNull(String name ) {
		return update(deleteAppVerNotNullStatementDescriptor, name );
	}		
	@Metadata
	/*returns delete from APP_T where NAME = ? and "VERSION" IS NOT NULL  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor deleteAppVerNotNullStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("deleteAppVerNotNull(String)", "delete from APP_T where NAME = ? and \"VERSION\" IS NOT NULL ", new int []{1}, SqlStatementType.DELETE, null,new DeleteAppVerNotNullParameterHandler(),new int[][] {new int[] {Types.VARCHAR},new int[] {255},new int[] {0},new int[] {1}},null,null,(int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null,7);
	
	public static class DeleteAppVerNotNullParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			setString(stmt, 1, Types.VARCHAR, (String)parameters[0]);
		}
	}
	
	/**
	 * Removes applications that no statement in METADATASOURCE_STMT refers to. Under SQL NOT IN
	 * rules, a null APP_KEY in that subquery makes the condition unknown for every row, so nothing
	 * is deleted.
	 */
	public int deleteApp() {
		return update(deleteApp_StatementDescriptor);
	}		
	@Metadata
	/*returns delete from APP_T where "APP_KEY" not in ( select distinct MDS_S."APP_KEY" from METADATASOURCE_STMT MDS_S )  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor deleteApp_StatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("deleteApp()", "delete from APP_T where \"APP_KEY\" not in ( select distinct MDS_S.\"APP_KEY\" from METADATASOURCE_STMT MDS_S )", new int []{3}, SqlStatementType.DELETE, null,null,(int[][]) null,null,null,(int[][]) null,null, "AMD", 1277854581752L, "IBMPDQ", false, null,8);
	
	/**
	 * Deletes the metadata sources tied to every versioned application of this name. The statement
	 * joins through APP, not APP_T.
	 */
	public int deleteMSW_VNN(String name) {
		return update(deleteMSW_VNNStatementDescriptor, name);
	}		
	@Metadata
	/*returns delete from METADATASOURCE_T where "METADATASRC_KEY" IN (SELECT MS."METADATASRC_KEY" FROM METADATASOURCE_STMT MS, APP A where MS."APP_KEY" = A."APP_KEY" and A.NAME = ? and A."VERSION" IS NOT NULL )  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor deleteMSW_VNNStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("deleteMSW_VNN(String)", "delete from METADATASOURCE_T where \"METADATASRC_KEY\" IN (SELECT MS.\"METADATASRC_KEY\" FROM METADATASOURCE_STMT MS, APP A where MS.\"APP_KEY\" = A.\"APP_KEY\" and A.NAME = ? and A.\"VERSION\" IS NOT NULL )", new int []{1}, SqlStatementType.DELETE, null,new DeleteMSW_VNNParameterHandler(),new int[][] {new int[] {Types.VARCHAR},new int[] {255},new int[] {0},new int[] {1}},null,null,(int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null,21);

	public static class DeleteMSW_VNNParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			setString(stmt, 1, Types.VARCHAR, (String)parameters[0]);
		}
	}
	
	/**
	 * Deletes the metadata sources tied to the one application with this name and version. A null
	 * version matches nothing because it is compared with "=".
	 */
	public int deleteMSW(String name,String version) {
		return update(deleteMSWStatementDescriptor, name,version );
	}
	@Metadata
	/*returns delete from METADATASOURCE_T where "METADATASRC_KEY" IN (SELECT MS."METADATASRC_KEY" FROM METADATASOURCE_STMT MS, APP A where MS."APP_KEY" = A."APP_KEY" and A.NAME = ? and A."VERSION" = ? )  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor deleteMSWStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("deleteMSW(String, String)", "delete from METADATASOURCE_T where \"METADATASRC_KEY\" IN (SELECT MS.\"METADATASRC_KEY\" FROM METADATASOURCE_STMT MS, APP A where MS.\"APP_KEY\" = A.\"APP_KEY\" and A.NAME = ? and A.\"VERSION\" = ? )", new int []{1}, SqlStatementType.DELETE, null,new DeleteMSWParameterHandler(),new int[][] {new int[] {Types.VARCHAR,Types.VARCHAR},new int[] {255,255},new int[] {0,0},new int[] {1,1}},null,null,(int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null,22);

	public static class DeleteMSWParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			setString(stmt, 1, Types.VARCHAR, (String)parameters[0]);
			setString(stmt, 2, Types.VARCHAR, (String)parameters[1]);
		}		
	}	

	/**
	 * Deletes the metadata sources tied to the application of this name whose version is null.
	 */
	public int deleteMSW_VN(String name) {
		return update(deleteMSW_VNStatementDescriptor, name);
	}		
	@Metadata
	/*returns delete from METADATASOURCE_T where "METADATASRC_KEY" IN (SELECT MS."METADATASRC_KEY" FROM METADATASOURCE_STMT MS, APP A where MS."APP_KEY" = A."APP_KEY" and A.NAME = ? and A."VERSION" IS NULL )  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor deleteMSW_VNStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("deleteMSW_VN(String)", "delete from METADATASOURCE_T where \"METADATASRC_KEY\" IN (SELECT MS.\"METADATASRC_KEY\" FROM METADATASOURCE_STMT MS, APP A where MS.\"APP_KEY\" = A.\"APP_KEY\" and A.NAME = ? and A.\"VERSION\" IS NULL )", new int []{1}, SqlStatementType.DELETE, null,new DeleteMSW_VNParameterHandler(),new int[][] {new int[] {Types.VARCHAR},new int[] {255},new int[] {0},new int[] {1}},null,null,(int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null,23);

	public static class DeleteMSW_VNParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			setString(stmt, 1, Types.VARCHAR, (String)parameters[0]);
		}
	}
	
	/**
	 * Removes metadata sources that neither STACK nor METADATASOURCE_STMT refers to. The same NOT
	 * IN rule applies: a null key in either subquery stops every deletion.
	 */
	public int deleteMSW() {
		return update(deleteMSW_StatementDescriptor);
	}				
	@Metadata
	/*returns delete from METADATASOURCE_T where "METADATASRC_KEY" not in ( select distinct SRC."METADATASRC_KEY" from STACK SRC) and "METADATASRC_KEY" not in ( select distinct S."METADATASRC_KEY" from METADATASOURCE_STMT S)  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor deleteMSW_StatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("deleteMSW()", "delete from METADATASOURCE_T where \"METADATASRC_KEY\" not in ( select distinct SRC.\"METADATASRC_KEY\" from STACK SRC) and \"METADATASRC_KEY\" not in ( select distinct S.\"METADATASRC_KEY\" from METADATASOURCE_STMT S)", new int []{3}, SqlStatementType.DELETE, null,null,(int[][]) null,null,null,(int[][]) null,null, "AMD", 1277854581752L, "IBMPDQ", false, null,24);
	
	/**
	 * Deletes the metadata sources tied to statements of the named project. This overload takes a
	 * project name, not an application name, even though it shares a signature shape with
	 * deleteMSW_VN.
	 */
	public int deleteMSW(String projName) {
		return update(deleteMSW__StatementDescriptor, projName);
	}				
	@Metadata
	/*returns delete from METADATASOURCE_T where "METADATASRC_KEY" in ( select distinct MDSS."METADATASRC_KEY" from METADATASOURCE_STMT MDSS, PROJECT PROJ where PROJ.NAME = ? and PROJ."PROJECT_KEY" = MDSS."PROJECT_KEY")  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor deleteMSW__StatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("deleteMSW(String)", "delete from METADATASOURCE_T where \"METADATASRC_KEY\" in ( select distinct MDSS.\"METADATASRC_KEY\" from METADATASOURCE_STMT MDSS, PROJECT PROJ where PROJ.NAME = ? and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\")", new int []{1}, SqlStatementType.DELETE, null,new DeleteMSW__ParameterHandler(),new int[][] {new int[] {Types.VARCHAR},new int[] {255},new int[] {0},new int[] {1}},null,null,(int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null,25);

	public static class DeleteMSW__ParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			setString(stmt, 1, Types.VARCHAR, (String)parameters[0]);
		}		
	}
	
	/**
	 * Same pattern as insertApp: the generated DBPKG_KEY is written back into the passed bean, and
	 * the method returns the update count.
	 */
	public int insertDbInfo( Dbinfo_t dbinfo){
		return update(dbinfo, insertDbInfoStatementDescriptor, dbinfo);
	}
	@Metadata	
	/*returns insert into DBINFO_T (DBPKGROOT, COLLECTIONID, CONTOKEN, "VERSION", IS_BINDABLE) values(  ? ,  ? ,  ? ,  ? ,  ? )  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor insertDbInfoStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("insertDbInfo(com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Dbinfo_t)", "insert into DBINFO_T (DBPKGROOT, COLLECTIONID, CONTOKEN, \"VERSION\", IS_BINDABLE) values(  ? ,  ? ,  ? ,  ? ,  ? )", new int []{1}, SqlStatementType.INSERT, new String[] { "DBPKG_KEY" },new InsertDbInfoParameterHandler(),new int[][] {new int[] {Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.CHAR},new int[] {255,255,255,255,1},new int[] {0,0,0,0,0},new int[] {1,1,1,1,1}},null,new InsertDbInfoRowHandler(),new int[][] {new int[] {Types.INTEGER},new int[] {10},new int[] {0},new int[] {0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null,9);
	
	public static class InsertDbInfoParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			Dbinfo_t bean0 = (Dbinfo_t)parameters[0];
			
			setString(stmt, 1, Types.VARCHAR, bean0.getDbpkgroot() );
			
			setString(stmt, 2, Types.VARCHAR, bean0.getCollectionid() );
			
			setString(stmt, 3, Types.VARCHAR, bean0.getContoken() );
			
			setString(stmt, 4, Types.VARCHAR, bean0.getVersion() );
			
			// Is_bindable is bound as CHAR with length 1 in the descriptor, so it is expected to
			// be a single character.
			setString(stmt, 5, Types.CHAR, bean0.getIs_bindable() );
			
		}		
	}
			
	/**
	 * Sets DBPKG_KEY on the caller's bean from the first generated-key column.
	 */
	protected static class InsertDbInfoRowHandler extends BaseRowHandler<Dbinfo_t> {
		public Dbinfo_t handle( ResultSet rs, Dbinfo_t bean ) throws SQLException {			
			bean.setDbpkg_key(getInt(rs, 1)); 
			
			return bean;		
		}
	}	
	/**
	 * stmt_key is boxed to Integer by the varargs call. The handler casts it back, so the argument
	 * order must stay stmt_key, schema, table, column.
	 */
	public int insertDebTab( int stmt_key, String schemaname, String tablename, String columnname){
		return update(insertDebTabStatementDescriptor, stmt_key, schemaname, tablename, columnname);
	}		
	@Metadata
	/*returns insert into DEPTAB_T ("STMT_KEY", SCHEMANAME, TABLENAME, COLUMNNAME) values( ?, ?, ?, ?)  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor insertDebTabStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("insertDebTab(int, String, String, String)", "insert into DEPTAB_T (\"STMT_KEY\", SCHEMANAME, TABLENAME, COLUMNNAME) values( ?, ?, ?, ?)", new int []{1}, SqlStatementType.INSERT, null,new InsertDebTabParameterHandler(),new int[][] {new int[] {Types.INTEGER,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR},new int[] {10,255,255,255},new int[] {0,0,0,0},new int[] {1,1,1,1}},null,null,(int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null,10);
	
	public static class InsertDebTabParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			// Casts to Integer because a primitive int reaches the varargs array boxed.
			setInteger(stmt, 1, Types.INTEGER, (Integer)parameters[0]);
			setString(stmt, 2, Types.VARCHAR, (String)parameters[1]);
			setString(stmt, 3, Types.VARCHAR, (String)parameters[2]);
			setString(stmt, 4, Types.VARCHAR, (String)parameters[3]);
		}		
	}
	
	@Metadata	
	/*returns delete from DEPTAB_T where "STMT_KEY" = ?  */	
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor deleteDebTabStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("deleteDebTab(int)", "delete from DEPTAB_T where \"STMT_KEY\" = ?", new int []{1}, SqlStatementType.DELETE, null,new DeleteDebTabParameterHandler(),new int[][] {new int[] {Types.INTEGER},new int[] {10},new int[] {0},new int[] {1}},null,null,(int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null,11);
	
	/**
	 * Removes all dependent-table rows for one statement key and returns how many were removed.
	 */
	public int deleteDebTab(int stmt_key ) {
		return update(deleteDebTabStatementDescriptor, stmt_key );
	}		
	public static class DeleteDebTabParameterHandler extends BaseParameterHandler {
		public void handleParameters( PreparedStatement stmt, Object... parameters) throws SQLException {
			// The key arrives boxed as Integer from the varargs call in deleteDebTab.
			setInteger(stmt, 1, Types.INTEGER, (Integer)parameters[0]);
		}		
	}

	/**
	 * Copies the first generated-key column into the given bean's metadatagroup key and returns
	 * that same bean.
	 */
	protected static class InsertMetadatagroupRowHandler extends BaseRowHandler<Metadatagroup_t> {
		public Metadatagroup_t handle( ResultSet rs, Metadatagroup_t bean ) throws SQLException {			
			bean.setMetadatagroup_key(getInt(rs, 1)); 
			
			return bean;		
		}
	}
	
	/**
	 * The four arguments bind in placeholder order: name and version for the outer query, then
	 * name and version again for the NOT IN subquery. The result holds the metadata-source keys
	 * used by that application's statements that have no STACK row for the same application.
	 * Version is compared with "=", so a null version matches no rows here.
	 */
	public List<Map<String,Object>> getMetadataSrc_key(String appKey,String version,String appKey2,String version2) {
		return queryList(getMetadataSrc_keyStatementDescriptor, appKey,version,appKey2,version2);
	}        
	@Metadata
	/*returns select distinct MDSS."METADATASRC_KEY" from METADATASOURCE_STMT MDSS, APP APPQ where MDSS."APP_KEY" = APPQ."APP_KEY" and APPQ.NAME = ? and APPQ."VERSION" = ? AND MDSS."METADATASRC_KEY" NOT IN (select distinct MDSS2."METADATASRC_KEY"  from METADATASOURCE_STMT MDSS2, APP APP2, STACK STACK2 where APP2.NAME = ? and APP2."VERSION" = ? and MDSS2."METADATASRC_KEY" = STACK2."METADATASRC_KEY"  and MDSS2."APP_KEY" = APP2."APP_KEY" )  */        
	public static final com.ibm.pdq.runtime.statement.StatementDescriptor getMetadataSrc_keyStatementDescriptor = com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl.createStatementDescriptor("getMetadataSrc_key(String, String, String, String)", "select distinct MDSS.\"METADATASRC_KEY\" from METADATASOURCE_STMT MDSS, APP APPQ where MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" = ? AND MDSS.\"METADATASRC_KEY\" NOT IN (select distinct MDSS2.\"METADATASRC_KEY\"  from METADATASOURCE_STMT MDSS2, APP APP2, STACK STACK2 where APP2.NAME = ? and APP2.\"VERSION\" = ? and MDSS2.\"METADATASRC_KEY\" = STACK2.\"METADATASRC_KEY\"  and MDSS2.\"APP_KEY\" = APP2.\"APP_KEY\" )", new int []{1,0x05,0x3EF,0x02,0x3EB,0x07}, SqlStatementType.QUERY, new String [] {"metadatasrc_key"},new GetMetadataSrc_keyParameterHandler(),new int[][] {new int[] {Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR},new int[] {255,255,255,255},new int[] {0,0,0,0},new int[] {1,1,1,1}},null,new GetMetadataSrc_keyRowHandler(),new int[][] {new int[] {Types.INTEGER},new int[] {10},new int[] {0},new int[] {0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null,12);
}
