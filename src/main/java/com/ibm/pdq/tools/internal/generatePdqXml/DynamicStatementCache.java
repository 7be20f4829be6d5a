/*
 * Reads dynamic SQL statements from a DB2 for z/OS statement cache and turns each cached row into
 * a statement entry for the XML being generated, instead of parsing an input file. The constructor
 * captures the optional DSC_FILTER value. parseFileAndReturnStatementList calls the
 * IBMPDQ.QRYCACHE stored procedure with that filter and walks its result set. For each row it
 * fills the statement's SQL text, prepare options, cursor attributes, special registers and
 * capture statistics. Each row's statement is appended to the shared statements_ list, which the
 * method returns.
 */
package com.ibm.pdq.tools.internal.generatePdqXml;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.xml.PDQXmlCaptureStatistics;
import com.ibm.pdq.runtime.internal.xml.PDQXmlSpecialRegValuesSet;
import com.ibm.pdq.runtime.internal.xml.PDQXmlStatementAttributes;
import com.ibm.pdq.runtime.internal.xml.PDQXmlStatementDescriptor;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.BufferedReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Input source backed by a database connection. The reader passed to the parse method must be
 * null, and results accumulate in statements_.
 */
public class DynamicStatementCache extends SQLFile {
	

    //SEVERE ERROR: DO NOT MODIFY ANY EXISTING CONSTANT VALUE.
    public static final String filterCacheByPropertyName_                    = "filterCacheBy";
    /**
     * Client-info property names; the values must stay as they are, per the warning above.
     */
    public static final String clientInfoApplicationNamePropertyName_        = "ApplicationName";
    public static final String clientInfoClientAccountingInformationPropertyName_ = "ClientAccountingInformation";
    public static final String clientInfoClientHostNamePropertyName_ = "ClientHostName";
    public static final String clientInfoClientUserPropertyName_ = "ClientUser";
    
    /**
     * Filter text passed as the procedure's first argument, or null when DSC_FILTER was not
     * specified.
     */
    private final String cacheFilterString_; 
    
    
    
    
    
private static final String storedProcedure_parameter_cacheFilter  = "CACHE_FILTER";

//columns of the result set returned by IBMPDQ.QRYCACHE.

private static final String cachedStatements_column_01                             = "GENERATED_NAME";
/**
 * Column names of the QRYCACHE result set. The row loop reads these by name: statement text,
 * prepare attributes, cursor hold, preparing package, schema, SQLID, precision, execution count
 * and accumulated elapsed time.
 */
private static final String cachedStatements_column_02                             = "STATEMENT_ID";
private static final String cachedStatements_column_03                             = "USE_COUNT";
private static final String cachedStatements_column_04                             = "COPY_COUNT";
private static final String cachedStatements_column_05                             = "STATUS_FLAGS";
private static final String cachedStatements_column_06                             = "CACHE_INSERT_TIME";
private static final String cachedStatements_column_executionStatistics_executionCount             = "EXECUTION_COUNT";
private static final String cachedStatements_column_08                             = "SYNC_BUFR_RD_COUNT";
private static final String cachedStatements_column_09                             = "GETPAGE_COUNT";
private static final String cachedStatements_column_10                             = "ROWS_EXAMINED_CNT";
private static final String cachedStatements_column_11                             = "ROWS_AFFECTED_CNT";
private static final String cachedStatements_column_12                             = "SORT_COUNT";
private static final String cachedStatements_column_13                             = "INDEX_SCAN_COUNT";
private static final String cachedStatements_column_14                             = "TBLSPC_SCAN_COUNT";
private static final String cachedStatements_column_15                             = "PARALLEL_GRP_COUNT";
private static final String cachedStatements_column_16                             = "SYNC_BUFR_WRT_CNT";
private static final String cachedStatements_column_executionStatistics_executionTime             = "ACCUM_ELAPSED_TIME";
private static final String cachedStatements_column_18                             = "STMT_TXT_DEPR";
private static final String cachedStatements_column_pkgThatDidPrepare                              = "PKG_THAT_DID_PREP";
private static final String cachedStatements_column_20                             = "SRC_CODE_LINE_NUM";
private static final String cachedStatements_column_21                             = "CLIENT_APPL_NAME";
private static final String cachedStatements_column_22                             = "CLIENT_USER_NAME";
private static final String cachedStatements_column_specialRegister_sqlid               = "CURRENT_SQLID";
private static final String cachedStatements_column_specialRegister_schema                  = "CURRENT_SCHEMA";
private static final String cachedStatements_column_25                             = "ISOLATION_OF_PKG";
private static final String cachedStatements_column_26                             = "CURR_DATA_BIND_OPT";
private static final String cachedStatements_column_27                             = "DYNRULES_BIND_OPT";
private static final String cachedStatements_column_specialRegister_degree                           = "CURRENT_DEGREE";
private static final String cachedStatements_column_specialRegister_rules                           = "CURRENT_RULES";
private static final String cachedStatements_column_specialRegister_precision              = "CURRENT_PRECISION";
private static final String cachedStatements_column_cursorWithHold                     = "CURSOR_HOLD";
private static final String cachedStatements_column_32                             = "BEGIN_STATS_TIME";
private static final String cachedStatements_column_tableFirstReferencedQualifier                      = "TABLE_QUALIFIER";
private static final String cachedStatements_column_tableFirstReferencedName                 = "TABLE_NAME";
private static final String cachedStatements_column_35                             = "ACCUM_CPU_TIME";
private static final String cachedStatements_column_36                             = "ACCUM_IO_WAIT";
private static final String cachedStatements_column_37                             = "ACCUM_LK_LTCH_WAIT";
private static final String cachedStatements_column_38                             = "ACCUM_SYNCEUS_WAIT";
private static final String cachedStatements_column_39                             = "ACCUM_GLBL_LK_WAIT";
private static final String cachedStatements_column_40                             = "ACCUM_SYNC_RD_WAIT";
private static final String cachedStatements_column_41                             = "ACCUM_SYNC_WR_WAIT";
private static final String cachedStatements_column_42                             = "PROGRAM_ID";
private static final String cachedStatements_column_43                             = "RID_INT_ERROR_CNT";
private static final String cachedStatements_column_44                             = "RID_OVERFLOW_CNT";
private static final String cachedStatements_column_45                             = "ISRT_DATE_TIMESTCK";
private static final String cachedStatements_column_46                             = "UPDT_DATE_TIMESTCK";
private static final String cachedStatements_column_47                             = "UPDATE_DATE_TIME";

private static final String cachedStatements_column_prepareAttributes  = "PREPARE_ATTRIBUTES";

private static final String cachedStatements_column_sqlStatementText   = "STATEMENT_TEXT";

	/**
	 * Only a single DSC_FILTER value is taken; without the option the filter stays null and is
	 * sent as a null parameter.
	 */
	public DynamicStatementCache(ArtifactOptionsSet artifactOptionsSet
            ,String filePath
            ,PDQXmlSpecialRegValuesSet specialRegisterValuesSetsOriginElement) {
        super(artifactOptionsSet,filePath,specialRegisterValuesSetsOriginElement);
        

        if (artifactOptionsSet.isOptionOrArtifactSpecified(PossibleArgs.DSC_FILTER)) {                   
            cacheFilterString_ = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.DSC_FILTER); //NLS_EXCLUDE
        } else {
            cacheFilterString_ = null;
        }
  }

	
	/**
	 * Filled by the parse method, one entry per result-set row, in row order.
	 */
	private final List<PDQXmlStatementForGeneratePureQueryXml> statements_ = new ArrayList<PDQXmlStatementForGeneratePureQueryXml>();

	


   /**
    * Reads the cache through the connection rather than the reader, so a non-null reader is
    * rejected with error 11746. A database other than DB2 for z/OS is rejected with error 11747.
    * The procedure's return code is checked before any row is read, so a failing call yields no
    * statements.
    */
   @Override
   List<PDQXmlStatementForGeneratePureQueryXml> parseFileAndReturnStatementList(Connection connection, BufferedReader reader) throws IOException {
	   CallableStatement callableStatement = null;
       StaticProfileConstants.DBInfo dbInfo;
       ResultSet resultSet = null;
       if (null != reader) {
       	throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE",reader),null,11746); //$NON-NLS-1$
       }

       try {                  
           // The product type is read from the connection metadata and is used only for the check
           // below.
           dbInfo = new StaticProfileConstants.DBInfo(connection.getMetaData());
           
           if (StaticProfileConstants.DatabaseType.DB2forZOS != dbInfo.databaseType_) {
           	throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_DSC_DB_NOT_SUPPORTED"//$NON-NLS-1$
           			,PossibleArgs.INPUT_SQL.externalOptionName()
           			,PossibleArgs.PredefinedOptionValues.INPUT_SQL_DYNAMIC_STATEMENT_CACHE.getOptionValue()
           			,"IBM DB2 for z/OS" //$NON-NLS-1$
           			,PossibleArgs.URL.externalOptionName()
           			,dbInfo.databaseTypeDisplayName_)
           	,null,11747);
           }
           
           // Parameters: cache filter, two "Y" flags, return code (out), message (out).
           callableStatement = connection.prepareCall("CALL IBMPDQ.QRYCACHE(?,?,?,?,?)"); //NLS_EXCLUDE
           
           // A null filter is sent as SQL NULL through setString.
           callableStatement.setString(1, cacheFilterString_); 
           callableStatement.setString(2, "Y"); //NLS_EXCLUDE
           callableStatement.setString(3, "Y"); //NLS_EXCLUDE
           // Parameters 4 and 5 are output only and are read back after execute.
           callableStatement.registerOutParameter(4, Types.INTEGER);
           callableStatement.registerOutParameter(5, Types.VARCHAR);
           
           callableStatement.execute();
           
           // Only negative codes fail; zero or positive codes go on to read rows. For example, a
           // return of -1 throws error 11748 with the message text from parameter 5.
           int returnCode = callableStatement.getInt(4);
           if (0 > returnCode) {
        	   throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_DSC_ERR_FROM_SP",callableStatement.getString(4),callableStatement.getString(5)),null,11748); 
           }
           

           
           // The rows come from the first result set the procedure returns.
           resultSet = callableStatement.getResultSet();
           
           Map<String,String> specialRegisterMap;

           while (resultSet.next()) {
                PDQXmlStatementForGeneratePureQueryXml pdqXmlStatementForGeneratePureQueryXml = new PDQXmlStatementForGeneratePureQueryXml();
                // The entry is added before it is filled. The descriptor, attributes and
                // statistics below are taken from it and updated in place.
                statements_.add(pdqXmlStatementForGeneratePureQueryXml);
                
                PDQXmlStatementDescriptor pdqXmlStatementDescriptor = getStatementDescriptor(pdqXmlStatementForGeneratePureQueryXml);
                
                PDQXmlStatementAttributes pdqXmlStatementAttributes = getStatementAttributes(pdqXmlStatementForGeneratePureQueryXml);
                
                PDQXmlCaptureStatistics pdqXmlCaptureStatistics = getCaptureStatistics(pdqXmlStatementForGeneratePureQueryXml);
                
                
                // The statement text comes from STATEMENT_TEXT, not from STMT_TXT_DEPR.
                pdqXmlStatementDescriptor.setSql(resultSet.getString(cachedStatements_column_sqlStatementText));                                 
                
                


                String prepareAttributes = resultSet.getString(cachedStatements_column_prepareAttributes); //NLS_EXCLUDE
                // The raw prepare options are stored as-is and are also parsed again for cursor
                // settings below.
                pdqXmlStatementAttributes.setPrepareOptions(prepareAttributes); 



                    String cursorIsWithHold = resultSet.getString(cachedStatements_column_cursorWithHold); //NLS_EXCLUDE
                    
                    String packagePreparedFrom = resultSet.getString(cachedStatements_column_pkgThatDidPrepare); //NLS_EXCLUDE
                    
                    // Concurrency and scroll type come from patterns in the prepare attributes.
                    // Holdability is set first from a WITH HOLD pattern, then from CURSOR_HOLD:
                    // "Y" means held over commit, "N" means closed at commit unless the package
                    // name starts with "SYSLH".
                    DynamicStatementCacheUtilities.setCursorAttributes(pdqXmlStatementAttributes, cursorIsWithHold, prepareAttributes, packagePreparedFrom);
                
                // A fresh map per row keeps one statement's register values from being overwritten
                // by the next row. Values may be null when the column is NULL.
                specialRegisterMap = new HashMap<String,String>();
                specialRegisterMap.put("SCHEMA",resultSet.getString(cachedStatements_column_specialRegister_schema)); //NLS_EXCLUDE
                specialRegisterMap.put("SQLID",resultSet.getString(cachedStatements_column_specialRegister_sqlid)); //NLS_EXCLUDE
                specialRegisterMap.put("PRECISION",resultSet.getString(cachedStatements_column_specialRegister_precision)); //NLS_EXCLUDE
                
                // The register set is linked to the origin element given to the constructor.
                pdqXmlStatementDescriptor.addSpecialRegisterValuesSet(specialRegisterValuesSetsOriginElement_,specialRegisterMap);
                
                         
                int executionCount = resultSet.getInt(cachedStatements_column_executionStatistics_executionCount);
                // getInt returns 0 for SQL NULL. Without the wasNull check, a NULL count would be
                // recorded as zero executions.
                if (!resultSet.wasNull()) {
                		pdqXmlCaptureStatistics.setExecutionCount(executionCount); 
                }
                
                
                
                BigDecimal executionTimeInSeconds = resultSet.getBigDecimal(cachedStatements_column_executionStatistics_executionTime);
                if (!resultSet.wasNull()) {
                	// Seconds are shifted six decimal places, and the fraction is dropped by
                	// toBigInteger. For example, 1.2345678 seconds becomes 1234567 microseconds,
                	// and 0.0000004 becomes 0.
                	long executionTimeInMicroseconds = StaticProfileConstants.toLong(executionTimeInSeconds.movePointRight(6).toBigInteger());
                	pdqXmlCaptureStatistics.setStmtMaxExecutionTimeInMicroseconds(executionTimeInMicroseconds);
                }
                
           }     

           } catch (SQLException ex) {
            // SQL errors are wrapped unchecked, keeping the driver message and cause.
            throw new RuntimeException(ex.getMessage(), ex);
            
            
           } catch (Exception e) {
            // Runtime exceptions, including those thrown above for 11746 to 11748, pass through
            // unchanged. Any other exception is wrapped.
            if (e instanceof RuntimeException) throw (RuntimeException) e;
            throw new RuntimeException(e.getMessage(), e);
            
           } finally {
        	   // The result set is closed before its statement. Close errors are ignored so they
        	   // cannot replace an exception already in flight.
        	   try { if (null != resultSet) resultSet.close(); } catch (SQLException e) { /*ignore error*/ }
               try { if (null != callableStatement) callableStatement.close();  } catch (SQLException e) { /*ignore error*/ }
               
           }   

		// The catch blocks above rethrow, so the list is returned only when every row was read.
		return statements_;

	}


   @Override
   public boolean statementAttributesVary() {
	   // Returns true without inspecting the collected rows, so every statement is treated as
	   // possibly carrying its own attributes.
	   return true;
   }

}
