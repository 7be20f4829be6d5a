/*
 * Decides whether a SQL statement can be treated as a singleton select. To qualify, it must be a
 * SELECT over one table whose search condition equates a column to a non-column value, either
 * alone or as a direct side of a top-level AND, and that column must be the only member of a
 * unique index. Callers first pass a DB2 connection to initDatabase, which builds a catalog model
 * through the nested PDQ loader classes. They then call initParser with a default schema, which
 * configures a parser manager for the model's vendor and version, and isSingletonSelect uses that
 * manager. The nested loaders turn off name filtering and column typing, so the model holds
 * tables, views, columns and indexes by name. resetParser drops the parser manager but keeps the
 * loaded model.
 */
package com.ibm.pdq.tools.internal.binder.parser;

import com.ibm.db2.jcc.DB2Connection;
import com.ibm.pdq.tools.internal.ToolsLogger;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.sqm.core.definition.DatabaseDefinition;
import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.connectivity.sqm.core.rte.jdbc.JDBCCatalog;
import org.eclipse.datatools.connectivity.sqm.core.rte.jdbc.JDBCDatabase;
import org.eclipse.datatools.connectivity.sqm.core.rte.jdbc.JDBCSchema;
import org.eclipse.datatools.connectivity.sqm.core.rte.jdbc.JDBCTable;
import org.eclipse.datatools.connectivity.sqm.core.rte.jdbc.JDBCView;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionFilter;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionFilterImpl;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionFilterListener;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionInfo;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionSharingListener;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.PDQDatabaseConnectionRegistry;
import org.eclipse.datatools.connectivity.sqm.loader.IConnectionFilterProvider;
import org.eclipse.datatools.connectivity.sqm.loader.JDBCCatalogLoader;
import org.eclipse.datatools.connectivity.sqm.loader.JDBCSchemaLoader;
import org.eclipse.datatools.connectivity.sqm.loader.JDBCTableColumnLoader;
import org.eclipse.datatools.connectivity.sqm.loader.JDBCTableIndexLoader;
import org.eclipse.datatools.connectivity.sqm.loader.JDBCTableLoader;
import org.eclipse.datatools.modelbase.sql.constraints.Index;
import org.eclipse.datatools.modelbase.sql.constraints.IndexMember;
import org.eclipse.datatools.modelbase.sql.query.PredicateBasic;
import org.eclipse.datatools.modelbase.sql.query.PredicateComparisonOperator;
import org.eclipse.datatools.modelbase.sql.query.QuerySearchCondition;
import org.eclipse.datatools.modelbase.sql.query.QuerySelectStatement;
import org.eclipse.datatools.modelbase.sql.query.QueryStatement;
import org.eclipse.datatools.modelbase.sql.query.QueryValueExpression;
import org.eclipse.datatools.modelbase.sql.query.SearchConditionCombinedOperator;
import org.eclipse.datatools.modelbase.sql.query.TableExpression;
import org.eclipse.datatools.modelbase.sql.query.TableInDatabase;
import org.eclipse.datatools.modelbase.sql.query.ValueExpressionColumn;
import org.eclipse.datatools.modelbase.sql.query.helper.StatementHelper;
import org.eclipse.datatools.modelbase.sql.query.impl.SearchConditionCombinedImpl;
import org.eclipse.datatools.modelbase.sql.query.util.SQLQuerySourceFormat;
import org.eclipse.datatools.modelbase.sql.schema.Catalog;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.datatools.sqltools.parsers.sql.SQLParseErrorInfo;
import org.eclipse.datatools.sqltools.parsers.sql.SQLParserException;
import org.eclipse.datatools.sqltools.parsers.sql.SQLParserInternalException;
import org.eclipse.datatools.sqltools.parsers.sql.query.SQLQueryParseResult;
import org.eclipse.datatools.sqltools.parsers.sql.query.SQLQueryParserManager;
import org.eclipse.datatools.sqltools.parsers.sql.query.SQLQueryParserManagerProvider;
import org.eclipse.datatools.sqltools.parsers.sql.query.postparse.DataTypeResolver;
import org.eclipse.datatools.sqltools.parsers.sql.query.postparse.TableReferenceResolver;
import org.eclipse.emf.common.util.EList;

public class SQLParser implements ISQLParser {
	/**
	 * Catalog model built by loadDatabase; initParser reads its vendor and version and hands it to
	 * the table reference resolver.
	 */
	Database database_;
	/**
	 * Set only by initParser and cleared by resetParser; isSingletonSelect parses with it.
	 */
	SQLQueryParserManager parserManager_;
	/**
	 * Connection that database_ was loaded from, compared by reference in initDatabase to decide
	 * whether to reload.
	 */
	Connection con_;
	
	/**
	 * True only between a call to initParser and the next resetParser; a new instance starts
	 * false.
	 */
	public boolean isSqlParserInitialized() {
		if(parserManager_ != null) return true;
		return false;
	}
	
	/**
	 * Drops only the parser manager: database_ and con_ stay, so initParser can be called again
	 * without reloading the model.
	 */
	public void resetParser(){
		parserManager_ = null;
	}
	public void initDatabase(DB2Connection con) throws SQLException{
		// Reloads only on first use or when a different connection object is passed; passing the
		// same connection again keeps the model loaded earlier, even if the catalog has changed
		// since.
		if(database_ == null || con_ != con){
			database_ = loadDatabase(con);
			con_ = con;
		}
	}
	
	/**
	 * Must follow initDatabase, because it reads the vendor and version of database_ to pick the
	 * parser manager; the default schema qualifies unqualified table names and is omitted from
	 * formatted SQL.
	 */
	public void initParser(String defaultSchema){
		// schema is needed for building fqn of table references used in sql statement
		TableReferenceResolver fqnResolver = new TableReferenceResolver(database_, defaultSchema);
		DataTypeResolver	dataTypeResolver = new DataTypeResolver();
		
		List  postParseProcessors = new ArrayList();
		postParseProcessors.add(0, fqnResolver); // Table name resolver is needed.
		SQLQuerySourceFormat sqlSourceFormat = SQLQuerySourceFormat.copyDefaultFormat();
		sqlSourceFormat.setOmitSchema(defaultSchema);

		// The manager is chosen by the vendor and version that loadDatabase copied from the
		// connection metadata, and it is stored in the field only after it has been configured.
		SQLQueryParserManager parserManager = SQLQueryParserManagerProvider.getInstance().getParserManager(database_.getVendor(), database_.getVersion()); 
		parserManager.configParser( sqlSourceFormat, postParseProcessors);
		
		parserManager_ = parserManager;
	}
	
	/**
	 * Returns true only for a SELECT on one table whose search condition is either a single
	 * equality on a uniquely indexed column or an AND with such an equality as its left or right
	 * side; every other shape, parse failure or exception yields false.
	 */
	public boolean isSingletonSelect(String sql){
			// parse query
		try {
			// parseQuery can't handle ) WITH UR
			sql = sql.replaceAll("(?i)\\s+\\)?WITH\\s+UR\\s*$?"," ");
			// Each isolation pattern needs whitespace before WITH and may take a closing
			// parenthesis directly before it, and because the end anchor is optional a match need
			// not be at the end; for example, SELECT A FROM T WHERE ID = ? WITH UR becomes SELECT
			// A FROM T WHERE ID = ? followed by a space.
			sql = sql.replaceAll("(?i)\\s+\\)?WITH\\s+RS\\s*$?"," ");
			sql = sql.replaceAll("(?i)\\s+\\)?WITH\\s+RR\\s*$?"," ");
			sql = sql.replaceAll("(?i)\\s+\\)?WITH\\s+CS\\s*$?"," ");
			// The remaining clauses are deleted outright rather than replaced with a space; each
			// pattern needs whitespace before its first keyword, so a clause glued to the previous
			// token stays in place.
			sql = sql.replaceAll("(?i)\\s+OPTIMIZE\\s+FOR\\s+[0-9]+\\s+ROWS?\\s+ONLY","");
			sql = sql.replaceAll("(?i)\\s+USE\\s+AND\\s+KEEP\\s+[^\\s]+\\s+LOCKS","");
			sql = sql.replaceAll("(?i)\\s+QUERYNO\\s+[0-9]+","");
			sql = sql.replaceAll("(?i)\\s+SKIP\\s+LOCKED\\s+DATA","");
			sql = sql.replaceAll("(?i)\\s+FOR\\s+FETCH\\s+ONLY","");
			
			// Parse errors below are only logged and do not stop the check; a null statement fails
			// the SELECT test and returns false.
			SQLQueryParseResult parseResult = parserManager_.parseQuery(sql);
			// Check errors
			List errorList = parseResult.getErrorList();
			for (Iterator iter = errorList.iterator(); iter.hasNext();) {
				SQLParseErrorInfo err = (SQLParseErrorInfo)iter.next();
				if(logger__.isLoggable(Level.FINE)) {
					logger__.log(Level.FINE, "Error: " + err.getParserErrorMessage());
					logger__.log(Level.FINE, err.getErrorSourceText());
				}
			}
			QueryStatement queryStmt = parseResult.getQueryStatement();
		
			if(logger__.isLoggable(Level.ALL)) logger__.log(Level.ALL, "Statement type: " + queryStmt);
	
			if(!(queryStmt instanceof QuerySelectStatement)) {
				if(logger__.isLoggable(Level.FINEST)) logger__.log(Level.FINEST, "Skipping single row optimization of statement that is not a SELECT query: " + sql);
				return false;
			}
			// Only single table select statements can be optimized by index searches.			
			List<TableExpression> tables = StatementHelper.getTablesForStatement(queryStmt);
			
			// Any table count other than one, including none, ends here with false.
			if(tables.size() != 1) {
				logger__.log(Level.FINE, "Query uses more than 1 table. Cannot optimize. Tables: " + tables);
				return false;
			}
			
			// Get search predicates.
			QuerySearchCondition qSearchCond = StatementHelper.getSearchCondition(queryStmt);
			// Rendering the condition is wrapped so that any failure, including one caused by a
			// null condition, cannot change the result.
			if(logger__.isLoggable(Level.FINEST)) {
				try { logger__.log(Level.FINEST, "Search condition: " + qSearchCond.getSQL()); } catch(Throwable t) {}
			}

			// A single comparison is decided entirely by processPredicateBasic; a null condition
			// matches neither instanceof test and ends as false.
			if(qSearchCond instanceof PredicateBasic){
				return processPredicateBasic((PredicateBasic)qSearchCond);
			}
			
			/* 
			 * If not the simple case, then check if we have an AND node and that it has uniquely-indexed-column predicate		
			 */
			if((qSearchCond instanceof SearchConditionCombinedImpl)){
				 // Only the top-level combined node is examined: its two direct children are
				 // checked, and nothing nested deeper is visited.
				 SearchConditionCombinedImpl searchNode = (SearchConditionCombinedImpl)qSearchCond;
				 SearchConditionCombinedOperator oper = searchNode.getCombinedOperator();
				 QuerySearchCondition left = searchNode.getLeftCondition(); 
				 QuerySearchCondition right = searchNode.getRightCondition(); 
				if(logger__.isLoggable(Level.ALL)) {
					logger__.log(Level.ALL, " Operator: " + oper.getName());
					logger__.log(Level.ALL, "   Left: " + left);
					logger__.log(Level.ALL, "   Right: " + right);
				} 

		    	// A combined node whose operator name is not AND, such as OR, falls through to
		    	// false, because a unique-key match in one branch of an OR does not limit the
		    	// other branch.
		    	if("AND".equals(oper.getName())) {
		    		// Do not bother checking OR
	    			if(left instanceof PredicateBasic || right instanceof PredicateBasic){
	    				// Either side alone is enough: in ID = ? AND NAME = ?, a unique
	    				// single-column index on ID makes the result true even though NAME has no
	    				// index; a side that is not a basic predicate is rejected by
	    				// checkSingletonCondition.
	    				if(checkSingletonCondition(left) || checkSingletonCondition(right)){
	    					return true;
	    				}
	    			}
				}
			}
		}catch(SQLParserException spe){
			// Each exception type is logged at its own level and then falls through to the final
			// false, so no Exception escapes; calling this without initParser raises a
			// NullPointerException that ends the same way.
			logger__.log(Level.FINER, spe.getMessage());
		}
		catch(SQLParserInternalException spie){
			logger__.log(Level.FINE, spie.getMessage());
		}
		catch(Exception ex) {
			logger__.log(Level.FINE, ex.getMessage());
		}		
		return false;	
	}
	
	/**
	 * Returns false for any node that is not a basic predicate, so combined or other condition
	 * types on either side of an AND are ignored.
	 */
	private boolean checkSingletonCondition(QuerySearchCondition node) {
		boolean isSingleton = false;
		if(node instanceof PredicateBasic) {
			isSingleton = processPredicateBasic((PredicateBasic)node); 
			if(isSingleton && logger__.isLoggable(Level.ALL))
				logger__.log(Level.ALL, " Singleton condition: " + node);
		}
		return isSingleton;
	}

	/**
	 * Supplies a new default connection filter for every catalog object it is asked about.
	 */
	static class PDQFilterProvider implements IConnectionFilterProvider {

		public ConnectionFilter getConnectionFilter(ICatalogObject catalogObject) {
			return new ConnectionFilterImpl();
		}
		
	}
	
	/**
	 * Table loader whose isFiltered never excludes a name and whose factories produce PDQ tables
	 * or views, which carry the PDQ column and index loaders.
	 */
	static class PDQTableLoader extends JDBCTableLoader {

		public PDQTableLoader(ICatalogObject catalogObject,	IConnectionFilterProvider connectionFilterProvider) {
			super(catalogObject, connectionFilterProvider);
		}
		public PDQTableLoader(ICatalogObject catalogObject) {
			super(catalogObject, new PDQFilterProvider());
		}
		
		protected boolean isFiltered(String name) {
			return false;
		}
		
		/**
		 * A new factory is built on each call for the requested type; no registered factory is
		 * looked up.
		 */
		public ITableFactory getTableFactory(String type) {
			return new PDQTableFactory(type);
		}

		/**
		 * The factory passed in is ignored, and a PDQTableFactory for the same type is registered
		 * in its place.
		 */
		public ITableFactory registerTableFactory(String type, ITableFactory factory) {
			return super.registerTableFactory(type, new PDQTableFactory(type));
		}
	}
	
	static class PDQTableFactory extends JDBCTableLoader.TableFactory {
		String type_;
		public PDQTableFactory(String type) {
			type_ = type;
			setSupportedColumns(new HashSet());
        }

        protected Table newTable()
        {
            // Only the exact string VIEW gives a view; every other type, including a lowercase
            // view, gives a PDQTable.
            if (type_.equals("VIEW")){
                return new PDQView();
            }
            return new PDQTable();
        }		
	}
		
	/**
	 * Index loader that uses the PDQ filter provider and excludes no index by name, so the indexes
	 * scanned by processPredicateBasic are not narrowed by name.
	 */
	static class PDQIndexLoader extends JDBCTableIndexLoader {
		public PDQIndexLoader(ICatalogObject obj) {
			super(obj, new PDQFilterProvider());
		}

		protected boolean isFiltered(String name) {
			return false;
		}
	}
	
	/**
	 * Table model that swaps in the PDQ column and index loaders; processPredicateBasic reads its
	 * indexes when matching a column.
	 */
	static class PDQTable extends JDBCTable {
		protected JDBCTableColumnLoader createColumnLoader() {
			return new PDQTableColumnLoader(this);
		}
		protected JDBCTableIndexLoader createIndexLoader() {
			return new PDQIndexLoader(this);
		}
	}
	
	/**
	 * View model wired to the same column and index loaders as PDQTable.
	 */
	static class PDQView extends JDBCView {
		protected JDBCTableColumnLoader createColumnLoader() {
			return new PDQTableColumnLoader(this);
		}

		protected JDBCTableIndexLoader createIndexLoader() {
			return new PDQIndexLoader(this);
		}
	}
	static class PDQTableColumnLoader extends JDBCTableColumnLoader {
		public PDQTableColumnLoader(ICatalogObject catalogObject, IConnectionFilterProvider connectionFilterProvider ) {
			super(catalogObject,connectionFilterProvider);
		}

		public PDQTableColumnLoader(ICatalogObject catalogObject) {
			super(catalogObject);
		}
		
	    /**
	     * Leaves every column without a data type, so columns are loaded by name only; the
	     * singleton check compares column names and reads no types.
	     */
	    protected void initColumnType(Column column, ResultSet rs) throws SQLException
	    {
	        column.setDataType(null);
	    }
	}
	/**
	 * Schema whose tables are loaded by PDQTableLoader.
	 */
	static class PDQSchema extends JDBCSchema {
		protected JDBCTableLoader createTableLoader() {
			return new PDQTableLoader(this);
		}		
	}
	/**
	 * Creates PDQSchema instances and never filters out a schema name.
	 */
	static class PDQSchemaLoader extends JDBCSchemaLoader {
		public PDQSchemaLoader(ICatalogObject catalogObject,	IConnectionFilterProvider connectionFilterProvider) {
			super(catalogObject, connectionFilterProvider);
		}
		public PDQSchemaLoader(ICatalogObject catalogObject) {
			super(catalogObject, new PDQFilterProvider());
		}

		protected Schema createSchema() {
			Schema s = new PDQSchema();
			return s;
		}

		protected boolean isFiltered(String name) {
			return false;
		}
	}
	
	/**
	 * Catalog whose schemas come from PDQSchemaLoader.
	 */
	static class PDQCatalog extends JDBCCatalog {
		protected JDBCSchemaLoader createLoader() {
			return new PDQSchemaLoader(this);
		}
	}
	/**
	 * Creates PDQCatalog instances, completing the chain from database to catalog, schema, table
	 * and then columns and indexes.
	 */
	static class PDQCatalogLoader extends JDBCCatalogLoader {
		public PDQCatalogLoader(ICatalogObject catalogObject,	IConnectionFilterProvider connectionFilterProvider) {
			super(catalogObject, connectionFilterProvider);
		}
		public PDQCatalogLoader(ICatalogObject catalogObject) {
			super(catalogObject, new PDQFilterProvider());
		}
		
		protected Catalog createCatalog() {
			return new PDQCatalog();
		}		
	}
	
	/**
	 * Root of the model built by loadDatabase; its catalog loader starts the chain of PDQ loaders.
	 */
	static class PDQDatabase extends JDBCDatabase
	{
		public PDQDatabase(Connection connection) {
			super(connection);
		}
		
		protected JDBCCatalogLoader createLoader() {
			return new PDQCatalogLoader(this);
		}		
	}
	/**
	 * Minimal connection info registered by loadDatabase: its fields are assigned directly there,
	 * every setter and the filter and listener methods do nothing, and the boolean add and remove
	 * methods return false.
	 */
	static class PDQConnectionInfo implements ConnectionInfo{
		Database database_;
		String url_;
		String username_;
		String password_;
		Properties properties_;
		Connection connection_;
		
		public Database getCachedDatabase() {
			return database_;
		}

		/**
		 * Reads the version live from the connection; returns null when no connection is set or
		 * the metadata call throws.
		 */
		public String getDatabaseProductVersion() {
			if(connection_==null) return null;
			try {
				return connection_.getMetaData().getDatabaseProductVersion();
			}
			catch(SQLException ex){}
			return null;
		}

		public long getCachedDatabaseTimestamp() {
			return 0;
		}

		public IConnectionProfile getConnectionProfile() {
			return null;
		}

		public DatabaseDefinition getDatabaseDefinition() {
			return null;
		}

		public String getDatabaseName() {
			return database_.getName();
		}

		public String getDriverClassName() {
			return "com.ibm.db2.jcc.DB2Driver";
		}

		public Iterator getFilters() {
			return null;
		}

		public String getIdentifierQuoteString() {
			return "\"";
		}

		public String getName() {
			return database_.getName();
		}

		public String getPassword() {
			return password_;
		}

		public Properties getProperties() {
			return properties_;
		}

		public Connection getSharedConnection() {
			return connection_;
		}

		public Database getSharedDatabase() {
			return database_;
		}

		public String getURL() {
			return url_;
		}

		public String getUserName() {
			return username_;
		}

		public boolean addConnectionSharingListener(ConnectionSharingListener listener) {
			return false;
		}

		public void addDependentProject(IProject proj) {
		}

		public void addFilter(String key, ConnectionFilter filter) {
		}

		public boolean addFilterListener(ConnectionFilterListener listener) {
			return false;
		}

		public void cacheDatabase(Database database) throws IOException {
		}

		public void discoverDatabaseDefinitionWhenConnect() {
		}

		public ConnectionFilter getFilter(String key) {
			return null;
		}

		public boolean removeConnectionSharingListener(ConnectionSharingListener listener) {
			return false;
		}

		public void removeDependentProject(IProject proj) {
		}

		public void removeFilter(String key) {
		}

		public boolean removeFilterListener(ConnectionFilterListener listener) {
			return false;
		}

		public void removeSharedConnection() {
		}

		public void removeSharedDatabase() {
		}

		public void setDatabaseName(String databasename) {
		}

		public void setDriverClassName(String className) {
		}

		public void setLoadingPath(String path) {
		}

		public void setName(String name) {
		}

		public void setPassword(String password) {
		}

		public void setSharedConnection(Connection connection) {
		}

		public void setSharedDatabase(Database database) {
		}

		public void setURL(String url) {
		}

		public void setUserName(String id) {
		}
	}

	/**
	 * Shared by all instances and by the static processPredicateBasic; most detail is written only
	 * at FINEST or ALL.
	 */
	static Logger logger__ = ToolsLogger.getLogger();
	
	/**
	 * Returns true only for an equality, or a predicate with no operator, between exactly one
	 * column and a non-column expression, where that column is the only member of a unique index
	 * on its table; for example, ID = ? with a unique index on ID alone gives true, while A = B or
	 * ID > ? gives false.
	 */
	private static boolean processPredicateBasic(PredicateBasic pred){
		ValueExpressionColumn col = null;
				 
		PredicateComparisonOperator op = pred.getComparisonOperator();
		// A null operator is not rejected here; the predicate goes on to the column check.
		if(op != null && !"EQUAL".equals(op.getName())) {
			if(logger__.isLoggable(Level.ALL))
				logger__.log(Level.ALL, "Not an EQUALs predicate: " + op.getLiteral());
			return false;
		}
		
		QueryValueExpression leftExpr  =pred.getLeftValueExpr();
		QueryValueExpression rightExpr =pred.getRightValueExpr();

		if(logger__.isLoggable(Level.ALL))
			try { 
				logger__.log(Level.ALL, "LEFT : " + leftExpr + ", SQL: " + leftExpr.getSQL()); 
				logger__.log(Level.ALL, "RIGHT: " + rightExpr + ", SQL: " + rightExpr.getSQL());
			} catch(Throwable t) {}

		// Exactly one side must be a column; if both sides or neither side are columns, col stays
		// null and the method returns false.
		if(leftExpr instanceof ValueExpressionColumn && !(rightExpr instanceof ValueExpressionColumn)){
			col = (ValueExpressionColumn)(leftExpr);
		}// if leftExpr
		   
		else if(rightExpr instanceof ValueExpressionColumn && !(leftExpr instanceof ValueExpressionColumn)) {
			col = (ValueExpressionColumn)(rightExpr);
		}
		
		if(col != null) {
			TableInDatabase table = col.getTableInDatabase();
			if(logger__.isLoggable(Level.ALL)) logger__.log(Level.ALL, "TABLE name of column " + col.getName() + " is " + table.getName());
		    if(table == null) {
		    	if(logger__.isLoggable(Level.FINE)) logger__.log(Level.FINE, "Could not locate the TABLE of column " + col.getName());
		    	return false;
		    }
		
		   // The table referenced in the query is resolved to its catalog table, whose indexes
		   // come from PDQIndexLoader.
		   Table aTable = (Table)table.getDatabaseTable();
		
		   if(logger__.isLoggable(Level.ALL)) {
			   logger__.log(Level.ALL, "   Table schema    : " + aTable.getSchema());
			   logger__.log(Level.ALL, "   Table name      : " + aTable.getName());
			   logger__.log(Level.ALL, "   Indexes on table: " + aTable.getIndex());
		   }
		   
		   for(Iterator iter = aTable.getIndex().iterator(); iter.hasNext();){
				Index index = (Index)iter.next();

					   // Check if column represented by the predicate is unique indexed
				if(index.isUnique() && index.getMembers().size() == 1) {
					IndexMember idxMem = (IndexMember)index.getMembers().get(0);

						   // Names are compared with String.equals, so case must match exactly as
						   // stored in the catalog model.
						   if(idxMem.getColumn() != null && idxMem.getColumn().getName().equals(col.getName())) {
								   if(logger__.isLoggable(Level.FINE)) 
									   logger__.log(Level.FINE, " Unique indexed column: " + col.getName());
								   
								   return true;
						   }
				}
			}
			if(logger__.isLoggable(Level.FINE)){ 
				try{ 
					logger__.log(Level.FINE, " We did not find indexed column for predicate " + pred.getSQL());
				} catch(Throwable t) {}
			}

		}// if col != null
		return false;		
	}
	
    /**
     * Builds and returns a new catalog model for the connection; the URL and user name come from
     * the connection metadata, and the password stays null.
     */
    public Database loadDatabase(DB2Connection con) throws SQLException
    {
		PDQConnectionInfo cInfo = new PDQConnectionInfo();
		cInfo.url_ = con.getMetaData().getURL();
		cInfo.username_ = con.getMetaData().getUserName();
		cInfo.password_ = null;
		
        PDQDatabase database = new PDQDatabase(con);
		cInfo.database_ = database;
		cInfo.connection_ = con;
		
		// Registration happens before getCatalogs, so the registry already holds this connection
		// info when catalog loading starts.
		PDQDatabaseConnectionRegistry.getInstance().registerConnectionForDatabase(cInfo,database);
		EList catalogs = database.getCatalogs();
		EList schemas = null;
		// Each schema of each catalog is linked back to its catalog and also added to the
		// database's own schema list.
		for(int i = 0; i < catalogs.size(); i++){
			Catalog catalog = (Catalog)catalogs.get(i);
			schemas = catalog.getSchemas();
		    if (logger__.isLoggable(Level.FINEST)) logger__.log(Level.FINEST, "Catalog: " + catalog.getName());

			for(int j = 0; j < schemas.size(); j++){
				Schema schema = (Schema)schemas.get(j);
				schema.setCatalog(catalog);
				database.getSchemas().add(schema);
			    // Tables, columns and indexes are read here only when FINEST is enabled; otherwise
			    // this method does not load them.
			    if (logger__.isLoggable(Level.FINEST)) {
			    	logger__.log(Level.FINEST, " Schema: " + schema.getName());
			    
			    	// Tables are only loaded here for trace output
				    EList tables = schema.getTables();
				    for(int jj = 0; jj < tables.size(); jj++){
				    	Table table = (Table)tables.get(jj);
					    logger__.log(Level.FINEST, "   Table: " + table.getName());
					    
					    if(logger__.isLoggable(Level.ALL)) {
					    	EList columns = table.getColumns();
					    	for(int k = 0; k < columns.size(); k++){
					    		Column column = (Column)columns.get(k);
					    		logger__.log(Level.ALL, "      Column: " + column.getName());
					    	}
					    	
					    	EList indices = table.getIndex();
					    	for(int k = 0; k < indices.size(); k++){
					    		Index index = (Index)indices.get(k);
					        		if(logger__.isLoggable(Level.ALL))
					        			logger__.log(Level.ALL, "      Index: " + index.getName() + ", eContents: " +  index.eContents() + 
					    			", members: " + index.getMembers());
					    		EList members = index.eContents();
					    		for(int n = 0; n < members.size(); n++) {
					    			IndexMember mem = (IndexMember)members.get(n);
					    			Column col = mem.getColumn();
					        		if(logger__.isLoggable(Level.ALL)) logger__.log(Level.ALL, "         IndexMember column: " + col.getName());
					        		if(index.isUnique() && logger__.isLoggable(Level.ALL))
					        			logger__.log(Level.ALL, "          isIndexUnique? " + index.isUnique());
					    		}
					    	}
					    }	
				    }
			    }
			}			
		}
		// Vendor and version are set after loading, from the metadata; initParser uses both to
		// choose the parser manager.
		database.setVendor(con.getMetaData().getDatabaseProductName());
		database.setVersion(con.getMetaData().getDatabaseProductVersion());
		return database;
	}

}
