package com.ibm.pdq.runtime.internal.xml;

import com.ibm.db2.jcc.DB2PreparedStatement;
import com.ibm.db2.jcc.DBPreparedStatementInfoInterface;
import com.ibm.pdq.runtime.data.handlers.SimpleParamMarkerParameterHandler;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.generator.ParameterHandler;
import com.ibm.pdq.runtime.handlers.CallHandlerWithParameters;
import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.handlers.RowHandler;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.ConnectionInfoHelper;
import com.ibm.pdq.runtime.internal.db.LiteralsInfo;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorImpl;
import com.ibm.pdq.runtime.internal.parser.EscapeLexer;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.internal.wrappers.PreparedStatementExecutionHandler;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.tools.internal.generatePdqXml.SQLStatementInInputSQLFile;

import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Exported through getXml as a statementDescriptor element, and converted on demand into
 * binder-side or runtime-side StatementDescriptorImpl instances.
 */
public class PDQXmlStatementDescriptor implements XmlExporter
{
    /**
     * Supplies package name, consistency token and collection name for both
     * createStatementDescriptor methods, which throw if it is still null; transient, so it is not
     * serialized with the descriptor.
     */
    private transient PDQXmlPackage packageInfo_;
    /**
     * Holds the cursor, result-set and prepare settings; createPreparedStatement uses it to choose
     * the prepareStatement overload, and getXml creates a default one if it is still null when
     * exporting.
     */
    private PDQXmlStatementAttributes statementAttributes_;
    /**
     * The owning statement; its id becomes the parent iterator id of every created descriptor, and
     * its descriptor's processed SQL takes precedence in the binder descriptor.
     */
    protected PDQXmlStatement parentStatement_;
    /**
     * @deprecated
     */
    private String methodName_;
    private String sql_;
    private String [] autogenColumnNames_;
    private int [] autogenColumnIndexes_;
    /**
     * Written to XML only when it is neither 0 nor 2; a positive value also lets DML statements
     * receive a cursor name in getXml.
     */
    private int autogenColumnIndicator_ = 0;
    private SqlStatementType statementType_;
    private String parameterHandlerName_;
    private PDQXmlParameterMetaData parameterMetadata_;
    private String resultHandlerName_;
    private String rowHandlerName_;
    private PDQXmlResultSetMetaData resultSetMetaData_;
    private String callHandlerName_;
    /**
     * Must be greater than 0 before getXml will generate a cursor name for this statement.
     */
    private int sectionNumber_; 
    /**
     * Sorted ids returned by the shared special register values element, one per distinct set
     * observed for this statement; stays null until a non-empty set is added.
     */
    protected TreeSet<Integer> specialRegisterValuesSets_ = null;
    /**
     * Once true, later special register sets no longer change currentSchemaFirstObserved_; it is
     * set even by a call whose map is null or empty.
     */
    private boolean firstSpecialRegisterValuesSetHasBeenObserved_ = false;
    /**
     * Schema from the first observed special register set; when it differs from the connection's
     * initial schema, setSqlAndMetaData switches to it for the prepare.
     */
    private String currentSchemaFirstObserved_ = null;
    private String processedSql_;
    private int lineNumber_;
    private int columnNumber_;
    
    public String getMethodName() {
        return methodName_;
    }
    
    public void setMethodName(String methodName){
        methodName_ = methodName;
    }

    public String getParameterHandlerName() {
        return parameterHandlerName_;
    }

    public void setParameterHandlerName(String parameterHandlerName) {
        parameterHandlerName_ = parameterHandlerName;
    }

    public PDQXmlParameterMetaData getParameterMetadata() {
        return parameterMetadata_;
    }

    public void setParameterMetadata(PDQXmlParameterMetaData parameterMetadata) {
        parameterMetadata_ = parameterMetadata;
    }
    
    public PDQXmlResultSetMetaData getResultSetMetaData() {
        return resultSetMetaData_;
    }

    public void setResultSetMetaData(PDQXmlResultSetMetaData resultSetMetaData) {
        resultSetMetaData_ = resultSetMetaData;
    }

    public String getResultHandlerName() {
        return resultHandlerName_;
    }

    public void setResultHandlerName(String resultHandlerName) {
        resultHandlerName_ = resultHandlerName;
    }

    public String getRowHandlerName() {
        return rowHandlerName_;
    }

    public void setRowHandlerName(String rowHandlerName) {
        rowHandlerName_ = rowHandlerName;
    }

    public int getSectionNumber() {
        return sectionNumber_;
    }

    public void setSectionNumber(int sectionNumber) {
        sectionNumber_ = sectionNumber;
    }

    public String getSql() {
        return sql_;
    }

    public void setSql(String sql) {
        sql_ = sql;
    }
    
    /**
     * Delegates with no input-file record, literal substitution off, and null initial schema and
     * time zone.
     */
    @Deprecated
    public void setSqlAndMetaData(String sql, Connection con) throws SQLException {
    	setSqlAndMetaData(sql, null, con, false, null, null);
    }
    
    /**
     * Sets the statement type from the SQL, prepares the statement to collect parameter and
     * result-set metadata, and records the SQL actually prepared in sql_. With literal
     * substitution enabled, sqlStatementInInputSQLFile receives the LiteralsInfo and a flag saying
     * whether substitution was kept. The connection is always closed out of any schema switch and
     * left in PDQXml.currentConnection__.
     */
    public void setSqlAndMetaData(String sql, SQLStatementInInputSQLFile sqlStatementInInputSQLFile, Connection unwrappedConnection,
    								boolean isSqlLiteralSubstitutionEnabled, String connectionInitialCurrentSchema, 
    								String connectionsTimeZone)  throws SQLException {
        String originalSql = sql;
        // Type detection never aborts the method: any Throwable from the lexer, including an
        // Error, falls back to QUERY and is only logged as a warning.
        try {
        	
            EscapeLexer lexer = new EscapeLexer(originalSql);
            SqlStatementType type = lexer.parseSqlAndGetSqlType();
            setStatementType(type);
        }
        catch(Throwable t) {
            setStatementType(SqlStatementType.QUERY);
            Logger logger = Log.getLogger();            
            if(null != logger) {
                logger.log(Level.WARNING, 
                        "Error while parsing statement to detect statement type." + //$NON-NLS-1$
                        " pureQuery will assume statement type is QUERY.",  //$NON-NLS-1$
                        t);
            }            
        }
        
        // Database type and capabilities read from the connection metadata drive schema switching,
        // literal handling, DB2 prepare options and the Oracle metadata skip below.
        StaticProfileConstants.DBInfo dbInfo = new StaticProfileConstants.DBInfo(unwrappedConnection.getMetaData());
        boolean changedConnectionSchema = false;
        {
            // Prepare the sql now to obtain the metadata. If a current schema was first observed for this statement,
            // the connection is switched to it for the prepare and switched back afterwards.
        	PreparedStatement ps = null;
        	try
        	{
	            // The schema is switched only when the first observed value is set and differs
	            // from the initial one; changedConnectionSchema records this so the finally block
	            // restores the initial schema only in that case.
	            if(     StaticProfileConstants.isValueSet(currentSchemaFirstObserved_) && 
	                    ! currentSchemaFirstObserved_.equals(connectionInitialCurrentSchema) ) {
	                changedConnectionSchema = true;
	                ConnectionInfoHelper.setConnectionSchema(unwrappedConnection, dbInfo, currentSchemaFirstObserved_);
	                if(null != sqlStatementInInputSQLFile) {
	                    sqlStatementInInputSQLFile.setCurrentSchemaInInputFile(currentSchemaFirstObserved_);
	                }
	            }
	            
	            if( isSqlLiteralSubstitutionEnabled)
	            {
	                String sqlWithLiteralSubstitution = null;
	                boolean sqlLiteralSubstitutionSucceeded = false;
	                
	                LiteralsInfo literalsInfo = null;
	                try
	                {
	                	// Parses literals in the original SQL and decides whether they may be
	                	// replaced by parameter markers; the result is stored on the input-file
	                	// record whether or not substitution is allowed.
	                	literalsInfo = LiteralsInfo.getLiteralsInfoForGeneratePureQueryXml(originalSql, sqlStatementInInputSQLFile, 
	                			Log.getLogger(), dbInfo, 
	                			connectionsTimeZone);
	                	sqlStatementInInputSQLFile.setLiteralsInfo(literalsInfo);
	                	
	                	if( literalsInfo.isLiteralSubstitutionAllowed() )
	                	{
	                        sqlWithLiteralSubstitution = literalsInfo.getLiteralReplacedSql();
	
	                        // The replaced SQL is prepared first so the driver can report the
	                        // types it expects at the new markers.
	                        ps = createPreparedStatement(sqlWithLiteralSubstitution, unwrappedConnection, dbInfo);	 	                    
	                        	
	                        // Substitution is kept only if the actual data types can be verified
	                        // against this prepared statement; otherwise the flag stays false and
	                        // the raw SQL is used.
	                        sqlLiteralSubstitutionSucceeded = 
	                                literalsInfo.verifyAndSetActualLiteralsDataType(ps, (PreparedStatementExecutionHandler) null); 
	                	}
	                	// sqlWithLiteralSubstitution cannot be valid if sqlLiteralSubstitutionSucceeded is not true
	                }
	                catch(Throwable t) {
	                    // Any failure while parsing, preparing or verifying marks substitution as
	                    // disallowed with the cause and a message, and the statement continues
	                    // with the original SQL.
	                    sqlLiteralSubstitutionSucceeded = false;
	                    
	                    if(null != literalsInfo)
	                    {
	                        literalsInfo.disallowLiteralSubstitution( true, t, 
	                                                                  Messages.getText("MSG_LIT_SUB_ERROR_WHILE_TRYING_TO_PREPARE", //$NON-NLS-1$
	                                                                                   "pureQuery Runtime")); //$NON-NLS-1$
	                    }
	                }
	                finally
	                {
	                	// Runs whether or not an exception occurred, so the input-file flag always
	                	// matches what sql_ ends up holding.
	                	if( sqlLiteralSubstitutionSucceeded ) {
	                		if( null == sqlWithLiteralSubstitution || null == ps ) {
	                        	// should never happen
	                        	throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, 
	                                    Messages.getText("ERR_INVALID_SWITCH_CASE", //$NON-NLS-1$
	                                    				 "" + sqlWithLiteralSubstitution + " " + ps), null,   //$NON-NLS-1$  //$NON-NLS-2$
	                                    				 11106 );
	                        }
	                        // On success the replaced SQL becomes the prepare SQL, and the
	                        // prepared statement is kept so the metadata below describes it rather
	                        // than the original text.
	                        sql_ = sqlWithLiteralSubstitution;
	                        sqlStatementInInputSQLFile.setIsSqlLiteralSubstituted(true);
	                    }
	                    else {
	                    	sqlStatementInInputSQLFile.setIsSqlLiteralSubstituted(false);
	                        // if we failed to prepare our literal replaced sql, then we no longer need the prepared statement for the 
	                        // replacement sql, and now need to make sure that prepared statement is closed before preparing the raw sql
	                        if(null != ps) {
	                            try { ps.close(); } catch(Throwable t1) { }
	                            ps = null;
	                        }
	                    }
	               	}
	            }

	            // A null statement here means substitution was off, not allowed or failed, so the
	            // original SQL is prepared and recorded instead.
	            if(null == ps) {
	            	sql_ = originalSql;
	            	if(null != sqlStatementInInputSQLFile) {
	            		sqlStatementInInputSQLFile.setIsSqlLiteralSubstituted(false);
	            	}
	            	ps = createPreparedStatement(originalSql, unwrappedConnection, dbInfo);
	            }
	            
	            // Metadata is collected for every database type except Oracle; for Oracle the
	            // existing parameter and result-set metadata fields are left untouched.
	            if(StaticProfileConstants.DatabaseType.Oracle != dbInfo.databaseType_) {
		            {
		                PDQXmlParameterMetaData pmd;
		                pmd = new PDQXmlParameterMetaData();
		                pmd.init(ps);
		                setParameterMetadata( pmd );
		                 
		                PDQXmlResultSetMetaData rmd; 
		                rmd = new PDQXmlResultSetMetaData();
		                rmd.init(ps);
		                setResultSetMetaData( rmd );
		            }
	            }
            }
            finally
            {
            	// Closes the statement on every path, including after a metadata error; close
            	// failures are ignored so they cannot hide the original exception.
            	if( null != ps ) {
            		try { ps.close(); ps=null; } catch(Throwable t) { }
            	}
            	if( changedConnectionSchema ) {
            		ConnectionInfoHelper.setConnectionSchema(unwrappedConnection, dbInfo, connectionInitialCurrentSchema);
            		changedConnectionSchema = false;
            	}
            }
        }
        // Static and shared by all descriptors: later calls to setAutogenColumnNames or
        // setAutogenColumnIndexes prepare against this connection, so they produce processed SQL
        // only after some setSqlAndMetaData call has run.
        PDQXml.currentConnection__ = unwrappedConnection;
     }
    
    /**
     * Prepares with the attribute object's result-set type, concurrency and holdability when
     * attributes exist, else with driver defaults; for DB2 databases it also records the driver's
     * prepare attributes, logging rather than propagating any failure there.
     */
    private PreparedStatement createPreparedStatement(String sql, Connection con, StaticProfileConstants.DBInfo dbInfo) throws SQLException {

        PreparedStatement ps;
        
        if(statementAttributes_ != null)
        {
            int rsType = statementAttributes_.getType();
            int rsHoldability = statementAttributes_.getHoldability();
            int rsConcurrency = statementAttributes_.getConcurrency();
            
            ps = con.prepareStatement(sql, rsType, rsConcurrency, rsHoldability);
        } else {
            ps = con.prepareStatement(sql);
        }
        
        if(dbInfo.databaseType_.isDB2())
        {
        	try
        	{
        		initDB2PrepareOptions(ps);
        	}
            catch(Throwable t) {
                Logger logger = Log.getLogger();            
                if(null != logger) {
                    logger.log(Level.WARNING, 
                               "Error while retrieving DB2 prepare options.",   //$NON-NLS-1$
                               t);
                }         
            }
        }
        
        return ps;
    }
    
    /**
     * Copies the driver's prepare attributes into the statement attributes as prepare options;
     * does nothing without attributes, and keeps existing options if the driver reports no info or
     * a null string.
     */
    private void initDB2PrepareOptions(PreparedStatement pstmt) throws SQLException {

        if(statementAttributes_ != null)
        {
            String prepareAttrib;
            // The cast assumes the DB2 driver's statement class; if it fails, the caller's catch
            // logs the error and the prepare still succeeds.
            DB2PreparedStatement ps = (DB2PreparedStatement) pstmt;
                
            DBPreparedStatementInfoInterface psInfo = ps.getDBPreparedStatementInfo();
                
            if(psInfo != null) {
                prepareAttrib = psInfo.getPrepareAttributes();
                if(prepareAttrib != null)
                    statementAttributes_.setPrepareOptions(prepareAttrib);
            }
        }
    }    


    /**
     * Converts the enum to its XML tag text; a type never set stays null, and getXml passes that
     * null straight to addElement.
     */
    public String getStatementType() {
    	if(null == statementType_) {
    		return null;
    	}
    	return XmlTags.getStatementTypeXmlTag(statementType_);
    }
    
    public SqlStatementType getStatementTypeEnum() {
    	return statementType_;
    }

    /**
     * Inverse of getStatementType, used when a descriptor is read back from XML tag text.
     */
    public void setStatementType(String statementType) {
        statementType_ = XmlTags.getStatementTypeFromXmlTag(statementType);
    }
    public void setStatementType(SqlStatementType statementType) {
    	statementType_ = statementType;
    }
    
    public String[] getAutogenColumnNames() {
        return autogenColumnNames_;
    }

    /**
     * Setting names immediately attempts to capture the processed SQL, so sql_ and the shared
     * connection should already be in place.
     */
    public void setAutogenColumnNames(String[] autogenColumnNames) {
        autogenColumnNames_ = autogenColumnNames;
        initAutoGeneratedKeySql();
    }
    
    // This method pulls the processed sql from the DB2 PreparedStatement, if available.
    // If the call to get the DBAutoGeneratedKeys information is unsuccessful then we
    // simply leave processedSql_ null.
    private void initAutoGeneratedKeySql() {
        // Processed SQL is captured only once; a later change of autogen columns does not refresh
        // it.
        if(processedSql_ != null) {
            return; // nothing to do, already obtained processedSql
        }
        // Without a connection from setSqlAndMetaData nothing is prepared and processedSql_ stays
        // null.
        if(PDQXml.currentConnection__ != null)
        {
            // Non-empty column names take precedence; indexes are used only when names are null or
            // empty.
            if(autogenColumnNames_ != null && autogenColumnNames_.length > 0)
            {		
	            PreparedStatement ps;
	            try {
	                Connection con = PDQXml.currentConnection__;
		                // Preparing with the key columns makes the driver rewrite the SQL so the
		                // generated keys can be returned, which
		                // initProcessedSqlForAGKFromDB2Statement then reads.
		                ps = con.prepareStatement(sql_, autogenColumnNames_);
	                try {
	                    initProcessedSqlForAGKFromDB2Statement(ps);
	                }
	                catch(Throwable t) {
	                    Logger logger = Log.getLogger();            
			            if(null != logger) {
			                logger.log(Level.WARNING, 
			                        "Error while retrieving statement Auto Generated Key details.",   //$NON-NLS-1$
			                        t);
			            }         
			        }
	                finally {
	                    // Closed in finally so the statement is released even when reading its
	                    // info throws.
	                    ps.close();
	                }
	            }
	            catch(Exception ex) {
	                // Only a failure to prepare or close reaches here, wrapped with code 10912;
	                // failures reading the statement info were already logged and swallowed.
	                throw ExceptionFactory.createDataRuntimeExceptionForToolsNoLog(ex.getLocalizedMessage(), ex, 10912);	            
	            }
            }
            else if(autogenColumnIndexes_ != null && autogenColumnIndexes_.length > 0)
            {
                PreparedStatement ps;
                try {
                    Connection con = PDQXml.currentConnection__;
                    ps = con.prepareStatement(sql_, autogenColumnIndexes_);
                    try {
                        initProcessedSqlForAGKFromDB2Statement(ps);
                    }
                    catch(Throwable t) {
                        Logger logger = Log.getLogger();            
                        if(null != logger) {
                            logger.log(Level.WARNING, 
                                    "Error while retrieving statement Auto Generated Key details.",   //$NON-NLS-1$
                                    t);
                        }         
                    }
                    finally {
                        ps.close();
                    }
                }
                catch(Exception ex) {
                    // Same flow as the name-based branch, but prepared with column indexes and
                    // reported under code 10913.
                    throw ExceptionFactory.createDataRuntimeExceptionForToolsNoLog(ex.getLocalizedMessage(), ex, 10913);                
                }
            }
        }        
    }
    
    private void initProcessedSqlForAGKFromDB2Statement(PreparedStatement pstmt) throws SQLException {
        DB2PreparedStatement ps = (DB2PreparedStatement) pstmt;
        DBPreparedStatementInfoInterface psInfo = ps.getDBPreparedStatementInfo();
        String sqlString[] = psInfo.getSQLString();
        // The driver returns an array of SQL strings; with fewer than two entries no modified SQL
        // exists and processedSql_ stays unchanged.
        if(sqlString != null && sqlString.length > 1) {
            // index 1 has the modified SQL
            setProcessedSql(sqlString[1]);
        }
    }    
    
    public String getCallHandlerName(){
        return callHandlerName_;
    }
    
    public void setCallHandlerName(String callHandlerName){
        callHandlerName_ = callHandlerName;
    }
    
    public String getProcessedSql() {
        return processedSql_;
    }
    
    public void setProcessedSql(String processedSql) {
        processedSql_ = processedSql;
    }

    /**
     * Builds the statementDescriptor element in a fixed child order. It fills in defaults on the
     * statement attributes before writing them: bindable flag, cursor name, special register ids
     * and prepare options. Because these are stored on the attributes, a second call sees the
     * earlier cursor name and does not take a new number.
     */
    public String getXml(int indentSpace) {
        XmlBuf buf = new XmlBuf(indentSpace);
        
        buf.startElement("statementDescriptor"); //$NON-NLS-1$
                
        buf.addElement("processedSql", processedSql_); //$NON-NLS-1$
        buf.addElement("prepareSql", sql_); //$NON-NLS-1$
        
        buf.addElement("statementType", getStatementType()); //$NON-NLS-1$
        
        if(autogenColumnNames_ != null)
        {
            buf.startElement("autoGeneratedColumnNames"); //$NON-NLS-1$
            for (String colName : autogenColumnNames_)
            {
                buf.addElement("columnName", colName); //$NON-NLS-1$
            }
            buf.endElement();
        }
        if(autogenColumnIndexes_ != null)
        {
        	buf.startElement("autoGeneratedColumnIndexes"); //$NON-NLS-1$
        	
            for (int index : autogenColumnIndexes_)
            {
                buf.addElement("columnIndex", String.valueOf(index)); //$NON-NLS-1$
            }
            buf.endElement();
        }
        // Indicator values 0 and 2 are omitted from the XML; any other value is written as a
        // number.
        if(autogenColumnIndicator_ != 0 && autogenColumnIndicator_ != 2)
        	buf.addElement("autoGeneratedcolumnIndicator", String.valueOf(autogenColumnIndicator_)); //$NON-NLS-1$

        buf.addElement("parameterHandlerName", parameterHandlerName_); //$NON-NLS-1$
        buf.addBranch(parameterMetadata_);  
        buf.addElement("resultHandlerName", resultHandlerName_); //$NON-NLS-1$
        buf.addElement("rowHandlerName", rowHandlerName_); //$NON-NLS-1$
        buf.addBranch(resultSetMetaData_);
 
        if(statementAttributes_ == null)
        	statementAttributes_ = PDQXmlStatementAttributes.getPDQXmlStatementAttributesForClientOptimizer();
        
        if(null != statementType_) {
            // Bindable is recomputed from the statement type on every export, overriding whatever
            // the attributes held.
            statementAttributes_.setBindable(XmlFileHelper.getIsBindableDefaultForStatement(statementType_));
            
            // A cursor name is generated only for a statement with a positive section number that
            // has none yet.
            if(        // cursor name already specified
                       null != statementAttributes_.getCursorName() ||
                       // no section number
                    0 >= sectionNumber_ ) {
                // NO CHANGES TO CURSOR NEEDED HERE
            }
            else {
                switch(statementType_) {
                    case QUERY: {
							// Pre-increment of the shared counter: if PDQXml.lastCursorIndex__ is
							// 4, this cursor becomes DB_PDQ_SPC5 and the counter is left at 5, so
							// names are unique across descriptors exported in one run.
							statementAttributes_.setCursorName("DB_PDQ_SPC" + ++PDQXml.lastCursorIndex__); //$NON-NLS-1$
                        break;
                    }
                    case MERGE:
                    case UPDATE:
                    case DELETE: 
                    case INSERT: {
                        // DML gets a cursor only when generated keys were requested and the
                        // driver's processed SQL turned the statement into a SELECT; other DML
                        // keeps no cursor name.
                        if((autogenColumnIndexes_ != null || autogenColumnNames_ != null) || autogenColumnIndicator_ > 0) {
                            //we need to add a cursor for any of these statements which are of type update, delete or insert whose 
                            //sql has been modified by pdq with generatedKey info
                            if (processedSql_ != null) {
                                // The check is case-insensitive, so processed SQL starting with
                                // SELECT or select both qualify.
                                if (processedSql_.toLowerCase().startsWith("select")) { //$NON-NLS-1$
                                    statementAttributes_.setCursorName("DB_PDQ_SPC" + ++PDQXml.lastCursorIndex__); //$NON-NLS-1$
                                }
                            }
                        }
                        break;
                    } //insert
                }
            }
        }
        
        // keep an explicitly specified incrementalSpecialRegValuesUsed
        if( null == statementAttributes_.getIncrementalSpecialRegValuesUsed() && 
            null != specialRegisterValuesSets_ &&
            ! specialRegisterValuesSets_.isEmpty() ) {
            statementAttributes_.setIncrementalSpecialRegValuesUsed(specialRegisterValuesSets_);
        }
        
        if(statementAttributes_.getPrepareOptions() == null)
        {
            // fall back to the prepare options gathered with the metadata
            String options = null;
            // Parameter metadata options win; result-set metadata options are used only when those
            // are null.
            if(parameterMetadata_ != null)
                options = parameterMetadata_.prepareOptions_;
            if(options == null && resultSetMetaData_ != null)
                options = resultSetMetaData_.prepareOptions_;
            statementAttributes_.setPrepareOptions(options);
        }        
        buf.addBranch(statementAttributes_);
        buf.addElement("callHandlerName", callHandlerName_); //$NON-NLS-1$
        
        buf.endElement();
        return buf.toString();        
    }

    public PDQXmlPackage getPackageInfo() {
        return packageInfo_;
    }

    public void setPackageInfo(PDQXmlPackage packageInfo) {
        packageInfo_ = packageInfo;
    }

    public PDQXmlStatementAttributes getStatementAttributes() {
        return statementAttributes_;
    }

    /**
     * Also points the attributes back at this descriptor so they can reach it; a null argument
     * clears the attributes without touching any previous object.
     */
    public void setStatementAttributes(PDQXmlStatementAttributes cursor) {
        statementAttributes_ = cursor;
        if (statementAttributes_ != null) {
        	statementAttributes_.statementDesc_ = this;
        }
    }

    /**
     * Builds a descriptor for binding: handlers are left null and single-bind isolation is forced
     * off, since only SQL, types and package data are needed. Throws with code 10309 when no
     * package is set.
     */
    public StatementDescriptorImpl createStatementDescriptorForBinder() {
        if(null == packageInfo_) {
       		throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
       				Messages.getText("ERR_NO_STMT_DESC_BECAUSE_PKG_NULL"), //$NON-NLS-1$
       				null, 10309);
        }
        
        String sql = sql_;
        
        if(   parentStatement_.getPDQXmlStatementDescriptor() != null && 
        	  parentStatement_.getPDQXmlStatementDescriptor().getProcessedSql() != null)
        {
        	sql = parentStatement_.getPDQXmlStatementDescriptor().getProcessedSql();
        }
        
        StatementDescriptorImpl sd = new StatementDescriptorImpl(
            methodName_, // methodName,
            sql,  // prepareSql
            statementType_, // statementType
            PDQXmlStatementAttributes.createStatementAttributesArray( statementAttributes_ ), //statementAttributes
            autogenColumnNames_, // autogenColumnNames,
            null, // parameterHandler_,
            (parameterMetadata_ != null ? parameterMetadata_.toIntArray() : (int[][]) null), // parameterMetaData,            
            (ResultHandler) null, // resultHandler_,
            null, // rowHandler_,
            (resultSetMetaData_ != null ? resultSetMetaData_.toIntArray(): (int[][]) null), // resultSetMetaData,            
            null, // options_, 
            (CallHandlerWithParameters) null, //callHandlerWithParameters_, 
            packageInfo_.getPackageName(), // PackageName
            packageInfo_.getConsistencyToken(), // Consistency token
            packageInfo_.getCollectionName(), //Collection name
            false, // forceSingleBindIsolation
            null, // runtimeId
        	sectionNumber_, // sectionNumber
            parentStatement_.getId() // parentStatementIteratorId
        );
        
        return sd;
    }
      
    public StatementDescriptorImpl createStatementDescriptorForRuntime() {
        return createStatementDescriptorForRuntime(null);
    }
     
    /**
     * Builds a descriptor for execution with handler instances loaded from the given class loader,
     * or from the thread context class loader when it is null. Each handler class needs a public
     * no-argument constructor. Load and instantiation failures are wrapped with codes 10321,
     * 10322, 10323 or 10387, and the package must be set or code 10320 is thrown.
     */
    public StatementDescriptorImpl createStatementDescriptorForRuntime(ClassLoader classLoader) {
        if(null == packageInfo_) {
        	throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
                    Messages.getText("ERR_NO_STMT_DESC_BECAUSE_PKG_NULL"), //$NON-NLS-1$
                    null,
                    10320);            
        }
        
        StatementDescriptorImpl impl = null ;
        try {
        	String sql = sql_;
            impl = new StatementDescriptorImpl(
                methodName_, // methodName,
                sql,  // prepareSql
                statementType_, // statementType
                PDQXmlStatementAttributes.createStatementAttributesArray( statementAttributes_ ), //statementAttributes
                autogenColumnNames_, // autogenColumnNames,
                createParameterHandler(classLoader), // parameterHandler_,
                (parameterMetadata_ != null ? parameterMetadata_.toIntArray() : (int[][]) null), // parameterMetaData,            
                createResultHandler(classLoader), // resultHandler_,
                createRowHandler(classLoader), // rowHandler_,
                (resultSetMetaData_ != null ? resultSetMetaData_.toIntArray(): (int[][]) null), // resultSetMetaData,            
                null, // options_, 
                createCallHandler(classLoader), // callHandlerWithParameters_,  
                packageInfo_.getPackageName(), // PackageName
                packageInfo_.getConsistencyToken(), // Consistency token
                packageInfo_.getCollectionName(), //Collection name
                packageInfo_.isForceSingleBindIsolation(), // forceSingleBindIsolation
                null, // runtimeId
                sectionNumber_, // sectionNumber
                parentStatement_.getId() // parentStatementIteratorId
            );
        }
        catch(InstantiationException ex) {
        	throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
                    Messages.getText("ERR_CANNOT_CREATE_STMT_DESC"), //$NON-NLS-1$
                    ex,
                    10321);
        }
        catch (IllegalAccessException ex) {
        	throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
                    Messages.getText("ERR_CANNOT_CREATE_STMT_DESC"), //$NON-NLS-1$
                    ex,
                    10322);
        }
        catch(ClassNotFoundException ex) {
        	throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
                    Messages.getText("ERR_CANNOT_CREATE_STMT_DESC"), //$NON-NLS-1$
                    ex,
                    10323);
        }
        catch(Exception ex) {
        	throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
                    Messages.getText("ERR_CANNOT_CREATE_STMT_DESC"), //$NON-NLS-1$
                    ex,
                    10387);
        }

        // Result column names are attached separately after construction; without result-set
        // metadata they are set to null.
        String columnNames[] = null;
        
        if( resultSetMetaData_ != null ) {
            columnNames = resultSetMetaData_.getColumnNames();
        }

        impl.setResultSetMetaDataColNames(columnNames);
        
        return impl;
    }
    
    /**
     * Returns null when no call handler name is recorded; otherwise loads and initializes the
     * class and creates it with its no-argument constructor.
     */
    private CallHandlerWithParameters createCallHandler(ClassLoader classLoader) throws Exception {
    	if(classLoader == null) {
    		return   (callHandlerName_ != null ? 
                        (CallHandlerWithParameters) (CallHandlerWithParameters) getClassForNameUseThreadContextClassLoader(callHandlerName_).newInstance() : 
                        null);
    	}
    	else {
    		return   (callHandlerName_ != null ? 
	                    (CallHandlerWithParameters) (CallHandlerWithParameters) Class.forName(callHandlerName_, true, classLoader).newInstance() : 
	                    null);
    	}
    }

    
    /**
     * Same loading rule as createCallHandler, applied to the result handler name.
     */
    private ResultHandler createResultHandler(ClassLoader classLoader) throws Exception {
    	if(classLoader == null) {
    		return   (resultHandlerName_ != null ? 
                        (ResultHandler) getClassForNameUseThreadContextClassLoader(resultHandlerName_).newInstance() : 
                        null);
    	}
    	else {
    		return   (resultHandlerName_ != null ? 
	                    (ResultHandler) (ResultHandler) Class.forName(resultHandlerName_, true, classLoader).newInstance() : 
	                    null);    		
    	}
    }
    
    /**
     * Same loading rule as createCallHandler, applied to the row handler name.
     */
    private RowHandler createRowHandler(ClassLoader classLoader) throws Exception {
    	if(classLoader == null) {
    		return   (rowHandlerName_ != null ? 
                        (RowHandler) getClassForNameUseThreadContextClassLoader(rowHandlerName_).newInstance() : 
                        null);
    	}
    	else {
    		return   (rowHandlerName_ != null ? 
	                    (RowHandler) (RowHandler) Class.forName(rowHandlerName_, true, classLoader).newInstance() : 
	                    null);    		
    	}
    }

    /**
     * A named parameter handler class is instantiated like the other handlers. Without a name, a
     * SimpleParamMarkerParameterHandler is built from the first row of the parameter metadata
     * array. Types are passed only when that array has at least two rows, so with one row or no
     * metadata the handler receives null types.
     */
    private ParameterHandler createParameterHandler(ClassLoader classLoader) throws Exception {
        if (parameterHandlerName_ != null) {
        	if(classLoader == null) {
        		return (ParameterHandler) getClassForNameUseThreadContextClassLoader(parameterHandlerName_).newInstance();
        	}
        	else {
            	return (ParameterHandler) (ParameterHandler) Class.forName(parameterHandlerName_, true, classLoader).newInstance();        	    		
        	}
        }
        else {    
            PDQXmlParameterMetaData pmd = parameterMetadata_;
            int []types =  null;
            if (pmd != null) {
                int [][] typeArrays = pmd.toIntArray();
                if ((null != typeArrays) && (typeArrays.length > 1)) {
                    types = typeArrays[0];
                }
            }
            return new SimpleParamMarkerParameterHandler(types);
        } 
    }

	public int getLineNumber() {
		return lineNumber_;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber_ = lineNumber;
	}

	public int getColumnNumber() {
		return columnNumber_;
	}

	public void setColumnNumber(int columnNumber) {
		this.columnNumber_ = columnNumber;
	}
	
	/**
	 * Under a security manager the lookup runs inside doPrivileged so the caller's restricted
	 * permissions do not block reading the context class loader; otherwise it calls the lookup
	 * directly.
	 */
	private static Class<?> getClassForNameUseThreadContextClassLoader(final String className) throws Exception {
		if( DataProperties.runningUnderSecurityManager_ ) {
	        return AccessController.doPrivileged(
	                getClassForNameUseThreadContextClassLoaderPriv(className)
	        );
		}
		return getClassForNameUseThreadContextClassLoaderNonPriv(className);
	}
	private static Class<?> getClassForNameUseThreadContextClassLoaderNonPriv(String className) throws Exception {
	    // Loads with initialization through the current thread's context class loader, so handler
	    // classes visible to the application can be found.
	    return Class.forName(className, true, Thread.currentThread().getContextClassLoader());
    }
	private static final PrivilegedExceptionAction<Class<?>> getClassForNameUseThreadContextClassLoaderPriv(final String className) {
		return new PrivilegedExceptionAction<Class<?>>() {
			  public Class<?> run() throws Exception {
				  return getClassForNameUseThreadContextClassLoaderNonPriv(className);
			  }
		};
	}

	public int[] getAutogenColumnIndexes() {
		return autogenColumnIndexes_;
	}

	/**
	 * Like setAutogenColumnNames, this triggers capture of processed SQL, but the indexes are used
	 * only when no column names are set.
	 */
	public void setAutogenColumnIndexes(int[] autogenColumnIndexes) {
		this.autogenColumnIndexes_ = autogenColumnIndexes;
        initAutoGeneratedKeySql();
	}

	public int getAutogenColumnIndicator() {
		return autogenColumnIndicator_;
	}

	public void setAutogenColumnIndicator(int autogenKeyIndicator) {
		this.autogenColumnIndicator_ = autogenKeyIndicator;
	}
	
    /**
     * Registers a set with the shared origin element and keeps the id it returns. The first call
     * also fixes the schema used in later prepares. Example: a first call with SCHEMA=A sets A,
     * and a second call with SCHEMA=B only adds B's id. A null origin element throws with code
     * 11204, even when the map is empty.
     */
    public void addSpecialRegisterValuesSet(PDQXmlSpecialRegValuesSet specialRegisterValuesSetsOriginElement, 
                                            Map<String, String> specialRegisterValuesSet) {
    	if(null == specialRegisterValuesSetsOriginElement) {
    		throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
                    Messages.getText("ERR_INVALID_SWITCH_CASE", //$NON-NLS-1$
                             specialRegisterValuesSetsOriginElement), 
                             null, 
                             11204);
    	}
        if( null != specialRegisterValuesSet && !specialRegisterValuesSet.isEmpty() ) {
            if(null == specialRegisterValuesSets_) {
                specialRegisterValuesSets_ = new TreeSet<Integer>();
            }

            int specialRegValueId = specialRegisterValuesSetsOriginElement.addSpecialRegisterValuesSet(specialRegisterValuesSet);
            // The TreeSet keeps ids sorted and drops duplicates, so observing the same set twice
            // records its id once.
            specialRegisterValuesSets_.add(specialRegValueId);
            
            // the first observed set determines the current schema used when preparing the statement
            if(     ! firstSpecialRegisterValuesSetHasBeenObserved_ ) {
                currentSchemaFirstObserved_ = specialRegisterValuesSet.get("SCHEMA"); //$NON-NLS-1$
                // A SCHEMA entry that isValueSet rejects is normalized to null, so
                // setSqlAndMetaData will not switch the connection for it.
                if(null != currentSchemaFirstObserved_ && !StaticProfileConstants.isValueSet(currentSchemaFirstObserved_)) {
                    currentSchemaFirstObserved_ = null;
                }
            }
        }
        
        firstSpecialRegisterValuesSetHasBeenObserved_ = true;
    }
    
    /**
     * Merges the other descriptor's ids into this one; its first observed schema is not copied,
     * and nothing changes when it has no ids.
     */
    public void addAllSpecialRegisterValuesSets(PDQXmlStatementDescriptor otherStatementDescriptor) {
        if(null != otherStatementDescriptor.specialRegisterValuesSets_) {
            if(null == specialRegisterValuesSets_) {
                specialRegisterValuesSets_ = new TreeSet<Integer>();
            }
            specialRegisterValuesSets_.addAll(otherStatementDescriptor.specialRegisterValuesSets_);
        }
    }
    
    /**
     * Returns the live set rather than a copy, so changes by the caller alter what getXml writes.
     */
    public TreeSet<Integer> getSpecialRegisterValuesSets() {
        return specialRegisterValuesSets_;
    }
}
