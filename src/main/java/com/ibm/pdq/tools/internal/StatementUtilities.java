package com.ibm.pdq.tools.internal;

import com.ibm.db2.jcc.DB2DatabaseMetaData;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.statement.SqlStatementType;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;

import org.w3c.dom.Element;

public class StatementUtilities 
{    
    /**
     * Does the database support SQL rowset cursors? Cached after the first check.
     * 
     */
    private static Boolean doesDatabaseSupportRowsetCursors_ = null;
    
    /**
     * Check if the specific SQL statement is one of the type used by rowset cursors, namely SELECT or VALUES but not SELECT INTO.
     * 
     * Other reasons for not using a rowset cursor are an updatable cursor and result set columns of XML/LOB types.
     * 
     * @param sql The SQL string.
     * @param sqlStatementType The type of SQL statement.
     * @param isSingleRowSelect Whether or not the SQL statement is a single row select.
     * @param concurrency The JDBC result set concurrency of the SQL.
     * @param resultSetColumnsAsNodeList The list of DOM elements, where each element is a column definition.
     * @param resultSetColumnAsIntArray The array of integers, where each integer is the JDBC type of a result set column.
     * @param reasonNotAllowedToUseRowsetCursor If not null, the reason rowset cursors are not allowed is appended to it.
     * @return True if rowset cursors are allowed for the SQL statement.
     */
    public static boolean doesPureQueryAllowSQLToUseRowsetCursors(String sql, SqlStatementType sqlStatementType, boolean isSingleRowSelect, int concurrency, 
        ArrayList<Element> resultSetColumnsAsNodeList, int[] resultSetColumnAsIntArray, StringBuffer reasonNotAllowedToUseRowsetCursor)
    {
        // Exactly one reason is appended, the first match in this order: not SELECT or VALUES,
        // single-row select, updatable, then LOB or XML columns.
        boolean isAllowed = true;
        // A caller passing a null reason buffer still gets the same boolean result; only the
        // explanation is skipped.
        if (!SqlStatementType.isSELECTorVALUES(sqlStatementType))
        {
            isAllowed = false;
            if (null != reasonNotAllowedToUseRowsetCursor)
                reasonNotAllowedToUseRowsetCursor.append(Messages.getText("ERR_REASON_NO_ROWSETS_NOTSELECT"));
        }
        else if (isSingleRowSelect)
        {
            isAllowed = false;            
            if (null != reasonNotAllowedToUseRowsetCursor)
                reasonNotAllowedToUseRowsetCursor.append(Messages.getText("ERR_REASON_NO_ROWSETS_SELECTINTO"));
        }        
        else if (isSqlUpdatable(sql, concurrency))
        {
            isAllowed = false;
            if (null != reasonNotAllowedToUseRowsetCursor)
                reasonNotAllowedToUseRowsetCursor.append(Messages.getText("ERR_REASON_NO_ROWSETS_UPDATABLE"));
        }
        else if (PDQDB2Types.doColumnsContainLobOrXml(resultSetColumnsAsNodeList) || PDQDB2Types.doColumnsContainLobOrXml(resultSetColumnAsIntArray))
        {
            isAllowed = false;
            if (null != reasonNotAllowedToUseRowsetCursor)
                reasonNotAllowedToUseRowsetCursor.append(Messages.getText("ERR_REASON_NO_ROWSETS_LOBORXML"));
        }
        
        return isAllowed;
    }
    
    /**
     * This flag is static and never reset, so the unsupported-rowset message is traced at most
     * once per JVM, not once per bind.
     */
    private static boolean hasAlreadyLoggedThatDatabaseDoesNotSupportRowsets = false; 

    /**
     * Check if we should use a rowset cursor, by verifying that the database supports rowset cursors
     * and that the PDQXML or PureQueryImpl element has said that rowset cursors should be used.
     * 
     * @param pdqxmlOrImplSaysToUseStaticRowsetCursor If the PureQueryImpl or the repository's static PDQXML command say to use a rowset cursor.
     * @param doesDatabaseSupportRowsetCursors If the database supports rowset cursors.
     * @param isBindAttempt True if we are using this check during bind attempts, in which case it is traced once
     * when rowset cursors are requested but not supported.
     * @return True if a rowset cursor should be used.
     */
    public static boolean checkIfShouldUseRowsetCursorInBindAndStaticExecution(boolean pdqxmlOrImplSaysToUseStaticRowsetCursor, boolean doesDatabaseSupportRowsetCursors, 
        boolean isBindAttempt)
    {
        // Both the request and database support are needed; a request alone never turns on a
        // rowset cursor.
        if (pdqxmlOrImplSaysToUseStaticRowsetCursor)
        {
            //add some trace so we can see the difference
            if (isBindAttempt && !doesDatabaseSupportRowsetCursors && !hasAlreadyLoggedThatDatabaseDoesNotSupportRowsets)
            {
                ToolsLogger.getLogger().log(Level.FINER, "At least one of the SQL statements that " +
                		"are being bound is marked to use a rowset cursor.  However, either the database does " +
                		"not support rowset cursors, or the database driver is not the IBM Data Server " +
                		"Driver for JDBC and SQLJ, so no SQL statements will be bound with rowset cursors.");
                hasAlreadyLoggedThatDatabaseDoesNotSupportRowsets = true;
            }
            // This returns the support flag itself, so an unsupported database quietly falls back
            // to a normal cursor.
            return doesDatabaseSupportRowsetCursors;
        }
        return false;
    }
    
    /**
     * Checks if the database supports the use of rowset cursors.
     * 
     * @param databaseMetaData The database metadata to test with.
     * @return True if JCC and its database support rowset cursors, otherwise false.
     */
    public static boolean doesDatabaseSupportRowsetCursors(DatabaseMetaData databaseMetaData)
    {
        // The first call's answer is cached for the life of the JVM, and later metadata arguments
        // are ignored. A failed check throws before anything is cached, so the next call checks
        // again.
        if (null == doesDatabaseSupportRowsetCursors_)
        {
            //without JCC, rowset cursors are not supported
            boolean valueToSet = false;
            // Without JCC the cached answer is false and nothing is cast, so a non-JCC driver
            // never reaches the DB2DatabaseMetaData cast below.
            if (Configuration.isJCCPresent__)
            {
                //since this method is dependent on using specific JCC methods, we ensure the required
                //levels of JCC are used before testing
                if (Configuration.checkIfFunctionalityIsAvailableInJCCVersion(57, 7))
                {
                    try
                    {
                        // A ClassCastException from metadata that is not DB2DatabaseMetaData is
                        // caught here too and reported as a failure to determine rowset support.
                        valueToSet = ((DB2DatabaseMetaData)databaseMetaData).supportsSQLRowsetCursors();
                    }
                    catch (Exception e)
                    {
                        throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_DETERMINING_IF_DB_SUPPORTS_ROWSETS"), e, 10703);
                    }
                }
                else
                {                    
                    // A JCC version below the required level is an error, not a silent false,
                    // because JCC is present but cannot answer the question.
                    throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Configuration.getJCCVersionNotSupportedMessage() + Messages.getText("ERR_JCC_PREREQUISITE_ROWSETS_3",
                        "IBM Data Server Driver for JDBC and SQLJ", Configuration.JCCVersionAsString__), null , 10704); 
                }
            }
            doesDatabaseSupportRowsetCursors_ = valueToSet;
        }
        return doesDatabaseSupportRowsetCursors_;
    }

	/**
     * Checks if the JDBC ResultSetConcurrency is set to CONCUR_UPDATABLE, or if the statement text contains a FOR UPDATE clause.
     * 
     * @param sql             A String which contains the SQL.
     * @param concurrency     A int which contains the return type concurrency.
     * @return                A boolean which indicated if row updates can be made to a ResultSet.
     */
    public static boolean isSqlUpdatable(String sql, int concurrency) 
    {
        // The FOR UPDATE pattern is searched with find(), so a match anywhere in the text counts,
        // whatever the concurrency value.
        if (ResultSet.CONCUR_UPDATABLE == concurrency
                || StaticProfileConstants.forUpdateOfPat.matcher(sql).find())
            return true;
        return false;
    }
    
    /**
     * The comparison is case-sensitive, so only the exact text "AUTO" triggers generation, and
     * null is never treated as AUTO.
     */
    public static boolean isPackageVersionAutoGenerated(String packageVersionFromUser)
    {
        return "AUTO".equals(packageVersionFromUser);            
    }
    
    /*
     * Return a String which represents the package version.  If the package version is AUTO, a string
     * representation of the consistency token's time (or the current time) is returned.
     */
    public static String getPackageVersion(String packageVersionFromUser, long consistencyToken)
    {
        String packageVersionToReturn = null;
        
        if (!isPackageVersionAutoGenerated(packageVersionFromUser))
            packageVersionToReturn = packageVersionFromUser;
        else
        {
            // A zero or negative consistency token falls back to the current time.
            if(0 >= consistencyToken) 
                consistencyToken = System.currentTimeMillis();
            
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(consistencyToken);            
            packageVersionToReturn = ""+cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH)+"-"+cal.get(Calendar.HOUR_OF_DAY)+"."+cal.get(Calendar.MINUTE)+"."+cal.get(Calendar.SECOND)+"."+cal.get(Calendar.MILLISECOND);
        }
        
        return packageVersionToReturn;
    }
}
