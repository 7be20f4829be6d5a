package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.derby.StmtWriter_Derby;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Stmt_t;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Writes to the statement table
 *
 */
public abstract class StmtWriter {
	protected String schema;

	/**
	 * Constructor:
	 * @param schema
	 */
	public StmtWriter(String schema) {
		this.schema = schema;
	}

	/**
	 * Get an instance of this class
	 * @param schema
	 * @return StmtWriter
	 */
	public static StmtWriter getInstance(String schema) {
		// Both branches return StmtWriter_Derby, so the result does not depend on the database
		// type.
		if (DataAccessFactory.DBType.DB2.equals(DataAccessFactory.getDbType()))
			return new StmtWriter_Derby(schema);
		else
            return new StmtWriter_Derby(schema);
    }

    /**
     * Create a statement from the project: inserts into the statement table
     * @param connection
     * @param expression
     * @param queryText
     * @param processedSql
     * @param statementType
     * @param expressionType
     * @param queryTextType
     * @param sectionNum
     * @param id
     * @param dbPkg_key
     * @param charStmtIsBindable
     * @return int
     * @throws MetadataException
     */
    public int createStmt(Connection connection, String expression, String queryText, String processedSql, String statementType, char expressionType, char queryTextType, int sectionNum, String id, Integer dbPkg_key, char charStmtIsBindable)
    throws MetadataException {
        // Short form of the full overload: all explain, schema, path, special-register and usage
        // arguments are null.
        return createStmt(connection, expression, queryText, processedSql, statementType, expressionType, queryTextType, sectionNum, id, dbPkg_key, charStmtIsBindable, null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Builds one statement row, inserts it and returns the generated stmt_key. A
     * DataRuntimeException becomes a MetadataException. The method never returns -1 after a failed
     * insert.
     */
    public int createStmt(Connection connection, String expression, String queryText, String processedSql, String statementType, char expressionType, char queryTextType, int sectionNum, String id, Integer dbPkg_key, char charStmtIsBindable, Double explainTotalCost, Long explainCardinality, Integer explainJoinCount, Integer explainTableScanCount, Integer explainIndexScanCount, String defaultSchemaForSQLStatements, String callPath,  String specReg,
			Integer executionCount, String lastUsedTimestamp)
	throws MetadataException {
        int key = -1;
        AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
        try {
        	Stmt_t stmt_t = new Stmt_t(); // statement id
        	stmt_t.setExpression(expression); // statement text
        	stmt_t.setQuerytext(queryText);
        	stmt_t.setProcessedsqltext(processedSql);
        	stmt_t.setStatementtype(statementType); // statement type
        	stmt_t.setExpressiontype(Character.toString(expressionType)); // statement text type
        	stmt_t.setQuerytexttype(Character.toString(queryTextType));
        	stmt_t.setSectionnum(new Integer(sectionNum)); // section number
        	stmt_t.setId(id); // statement location
        	stmt_t.setDbpkg_key(dbPkg_key); // dbpkg key
        	// A single space means bindability is unknown and is stored as null. Any other
        	// character is stored as a one-character string.
        	stmt_t.setIs_bindable(charStmtIsBindable == ' '? null : Character.toString(charStmtIsBindable)); // stmt is bindable
        	stmt_t.setTotalcost(explainTotalCost);
        	// cap the cardinality at the integer maximum for these DB2 for z/OS versions
        	if (null != explainCardinality && explainCardinality > Integer.MAX_VALUE) {
        		String version = "";
        		try{
        			// The version is upper-cased so that the prefix and pattern checks can use
        			// upper-case literals.
        			version =  connection.getMetaData().getDatabaseProductVersion().toUpperCase();
            	}
        		catch(SQLException e){
        			// version stays empty, so the cardinality is kept as is
        		}

        		// startsWith matches any DSN07 or DSN08 version. The matches() checks must cover
        		// the whole string: DSN09 followed by two digits and then 0 to 4, or DSN10
        		// followed by two digits and then 0 or 1. Anything longer or different keeps the
        		// full value.
        		if(version.startsWith("DSN08") || version.startsWith("DSN07") || version.matches("DSN09\\d\\d[0-4]") || version.matches("DSN10\\d\\d[0-1]")){
           		 explainCardinality = Long.valueOf(Integer.MAX_VALUE);
           	 	}
            }
        	stmt_t.setCardinality(explainCardinality);
        	stmt_t.setJoincount(explainJoinCount);
        	stmt_t.setTbscancount(explainTableScanCount);
        	stmt_t.setIxscancount(explainIndexScanCount);
        	stmt_t.setDefaultschema(defaultSchemaForSQLStatements);
        	stmt_t.setPath(callPath);
        	stmt_t.setSpecreg(specReg);
        	stmt_t.setExecount(executionCount);
        	stmt_t.setLastusedts(lastUsedTimestamp);

        	data.insertStmtW(stmt_t);
        	// The key is read after the insert because insertStmtW fills it in.
        	key = stmt_t.getStmt_key();
        }
        catch(DataRuntimeException e) {
        	throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
        }

        return key;
    }

    /**
     * Shorter insert without schema, path, special register, execution count or timestamp. It uses
     * insertStmtW2 and applies the same cardinality cap.
     */
    public int createStmtV221(Connection connection, String expression, String queryText, String processedSql, String statementType, char expressionType, char queryTextType, int sectionNum, String id, Integer dbPkg_key, char charStmtIsBindable, Double explainTotalCost, Long explainCardinality, Integer explainJoinCount, Integer explainTableScanCount, Integer explainIndexScanCount) throws MetadataException {
        AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);

        int key = -1;

        try {
        	Stmt_t stmt_t = new Stmt_t(); // statement id
        	stmt_t.setExpression(expression); // statement text
        	stmt_t.setQuerytext(queryText);
        	stmt_t.setProcessedsqltext(processedSql);
        	stmt_t.setStatementtype(statementType); // statement type
        	stmt_t.setExpressiontype(Character.toString(expressionType)); // statement text type
        	stmt_t.setQuerytexttype(Character.toString(queryTextType));
        	stmt_t.setSectionnum(new Integer(sectionNum)); // section number
        	stmt_t.setDbpkg_key(dbPkg_key);
        	stmt_t.setId(id); // statement location
        	// A space means unknown and is stored as null.
        	stmt_t.setIs_bindable(charStmtIsBindable == ' '? null : Character.toString(charStmtIsBindable)); // stmt is bindable
        	stmt_t.setTotalcost(explainTotalCost);
        // cap the cardinality at the integer maximum for these DB2 for z/OS versions
        if (null != explainCardinality && explainCardinality > Integer.MAX_VALUE) {
        	String version = "";
        	try{
        		 version =  connection.getMetaData().getDatabaseProductVersion().toUpperCase();
        	 }
        		catch(SQLException e){
        			// version stays empty, so the cardinality is kept as is
        		}
        	 if(version.startsWith("DSN08") || version.startsWith("DSN07") || version.matches("DSN09\\d\\d[0-4]") || version.matches("DSN10\\d\\d[0-1]")){
           		 explainCardinality = Long.valueOf(Integer.MAX_VALUE);
           	 }
        }

        	stmt_t.setCardinality(explainCardinality);
        	stmt_t.setJoincount(explainJoinCount);
        	stmt_t.setTbscancount(explainTableScanCount);
        	stmt_t.setIxscancount(explainIndexScanCount);

        	data.insertStmtW2(stmt_t);
        	key = stmt_t.getStmt_key();
        }
        catch(DataRuntimeException e) {
        	throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
        }

        return key;
    }

    /**
     * Removes the orphaned statement entries
     * @param connection
     */
    public void removeOrphanedStmtEntries(Connection connection) {
        AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
    	// Exceptions from the delete are not wrapped.
    	data.deleteSW2();
    }

    public int removeProjectExplainData(Connection connection, String projectName) {
        AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
    	// Returns the update count from updateStmtW for the given project name.
    	return data.updateStmtW(projectName);
    }

    /**
     * Subclasses decide how statements for a project are removed. The parameter is a metadata
     * source name.
     */
    public abstract void removeStmtsForProject(Connection connection, String metadataSrc_name) throws MetadataException;


    /**
     * Removes statements for metadataSource
     * @param connection
     * @param metadataSrcKey
     * @return int
     */
    public int removeStmtsForMetadataSource(Connection connection, int metadataSrcKey) {
        AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
    	// Returns the count reported by the delete for that metadata source key.
    	return data.deleteSW_byMetadataSource(metadataSrcKey);
    }

}
