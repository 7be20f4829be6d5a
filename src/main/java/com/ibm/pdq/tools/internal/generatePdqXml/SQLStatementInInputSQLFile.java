/*
 * Represents one SQL statement read from an input SQL file, together with its position in that
 * file, a lookup key built from its descriptor, and per-statement state that callers set later:
 * literal information, a literal-substitution flag and the CURRENT SCHEMA given in the file. The
 * constructor takes the statement's ID, key and line number from the statement and its descriptor.
 * When the same SQL appears again, copyInformationFromDuplicateSQL folds the duplicate's special
 * register value sets and capture statistics into this statement. It returns a warning when the
 * two statements resolve to different schemas. That comparison reads the schema stored by
 * setCurrentSchemaInInputFile, so the schema should be set before merging.
 */
package com.ibm.pdq.tools.internal.generatePdqXml;

import com.ibm.pdq.runtime.internal.db.LiteralsInfo;
import com.ibm.pdq.runtime.internal.db.SqlStatementKey;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.xml.PDQXmlCaptureStatistics;
import com.ibm.pdq.runtime.internal.xml.PDQXmlStatementDescriptor;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.util.GregorianCalendar;
import java.util.TreeSet;

public class SQLStatementInInputSQLFile {
    public final String inputSqlFilePath_; 
    public final int sqlNumber_; // number of the statement in the input SQL file
    public final int lineNumberInFile_; // line number in input SQL file where statement begins
    public final SqlStatementKey sqlStatementKey_; 
    /**
     * Copied from the statement's ID at construction.
     */
    public final String uniqueId_;
    public final PDQXmlStatementForGeneratePureQueryXml statement_; 
    public final PDQXmlStatementDescriptor statementDescriptor_;
    private LiteralsInfo literalsInfo_ = null;
    private boolean isSqlLiteralSubstituted_ = false;
    /**
     * Null means the input file set no schema for this statement; merging then falls back to the
     * connection's initial schema.
     */
    private String currentSchemaInInputFile_ = null;

    /**
     * The statement and descriptor are dereferenced right away, and the line number comes from the
     * descriptor rather than from a parameter.
     */
    SQLStatementInInputSQLFile(String inputSqlFilePath, int sqlNumber, PDQXmlStatementForGeneratePureQueryXml statement, PDQXmlStatementDescriptor statementDescriptor) {
        inputSqlFilePath_ = inputSqlFilePath;
        sqlNumber_ = sqlNumber;
        statement_ = statement;
        uniqueId_ = statement_.getID();
        statementDescriptor_ = statementDescriptor;
        sqlStatementKey_ = SqlStatementKey.generateStmtKey(statementDescriptor_);
        lineNumberInFile_ = statementDescriptor_.getLineNumber();
    }

    /**
     * The substituted-SQL sentence is added only when a different key is passed, so passing null
     * or this statement's own key yields just the original text and its attributes.
     */
    String getLogMessageForSQL(SqlStatementKey sqlAddedToPureQueryXml) {
        StringBuilder message = new StringBuilder();
        message.append("The SQL statement that was specified starting on line ");
        message.append(lineNumberInFile_);
        message.append(" of the input SQL file is \"");
        message.append(sqlStatementKey_.sqlStr_);
        message.append("\".  The attributes for the SQL statement are: ");
        message.append(sqlStatementKey_.getStatementAttributesFormatted(false, null, null));
        if ((null != sqlAddedToPureQueryXml) && ( ! sqlAddedToPureQueryXml.equals(sqlStatementKey_))) {
            message.append("  The SQL statement after performing literal substitution is \"");
            message.append(sqlAddedToPureQueryXml.sqlStr_);
            message.append("\".");
        }
        return message.toString();
    }

    public String getSQLLocationDescription() {
        // Builds localized text from the input-SQL option name, the statement number, its starting
        // line and the file path.
        return Messages.getText("MSG_LOCATION_IN_USER_INPUTSQL_FILE_FOR_GENERATEPUREQUERYXML", PossibleArgs.INPUT_SQL.externalOptionName(), sqlNumber_,lineNumberInFile_, inputSqlFilePath_);
    }
    
    public void setLiteralsInfo(LiteralsInfo literalsInfo) {
        literalsInfo_ = literalsInfo;
    }
    
    public LiteralsInfo getLiteralsInfo() {
        return literalsInfo_;
    }

    public void setIsSqlLiteralSubstituted(boolean isSqlLiteralSubstituted) {
        isSqlLiteralSubstituted_ = isSqlLiteralSubstituted;
    }

    public boolean isSqlLiteralSubstituted() {
        return isSqlLiteralSubstituted_;
    }
    
    /**
     * A separate "not specified" message is used when no schema was set in the file, so the
     * warning can show which statement relied on the default.
     */
    private String getMessageStatingCurrentSchemaInInputFile() {
        if (null == currentSchemaInInputFile_) {
            return Messages.getText("MSG_SR_VALUE_OF_STATEMENT_NOT_SPECIFIED", sqlNumber_);
        }
        return Messages.getText("MSG_SR_VALUE_OF_STATEMENT", sqlNumber_, currentSchemaInInputFile_);
    }
    
    public void setCurrentSchemaInInputFile(String currentSchemaInInputFile) {
        currentSchemaInInputFile_ = currentSchemaInInputFile;
    }

    /**
     * Merges statistics into this statement's own capture statistics and descriptor, and mutates
     * the caller's file-wide set of special register value sets. Returns a warning text, or null.
     */
    String copyInformationFromDuplicateSQL(String connectionInitialCurrentSchema, SQLStatementInInputSQLFile duplicateSQL, TreeSet<Integer> specialRegisterValuesSetsUsedInPureQueryXMLFile) {
        StringBuilder warningMessage = null;
        
        String schemaUsedForSQLInFile = null != currentSchemaInInputFile_ ? currentSchemaInInputFile_ : connectionInitialCurrentSchema;
        String schemaUsedForDuplicateSQL = null != duplicateSQL.currentSchemaInInputFile_ ? duplicateSQL.currentSchemaInInputFile_ : connectionInitialCurrentSchema;
        // Warns only when the effective schemas differ; the metadata keeps this statement's
        // schema.
        if (! schemaUsedForSQLInFile.equals(schemaUsedForDuplicateSQL)) {
            warningMessage = new StringBuilder();
            warningMessage.append(Messages.getText("MSG_SR_VALUE_CONFLICTING_FOR_TWO_SQL_STATEMENTS", "CURRENT SCHEMA"));
            warningMessage.append("  ").append(getMessageStatingCurrentSchemaInInputFile());
            warningMessage.append("  ").append(duplicateSQL.getMessageStatingCurrentSchemaInInputFile());
            warningMessage.append("  ").append(Messages.getText("MSG_SR_VALUE_USED_FOR_METADATA", "CURRENT SCHEMA", schemaUsedForSQLInFile));
        }


        // The duplicate's sets are added both to this descriptor and to the caller's set, so the
        // output file references every set either statement used.
        TreeSet<Integer> specialRegisterValuesSetsUsedByDuplicate = duplicateSQL.statementDescriptor_.getSpecialRegisterValuesSets();
        if (null != specialRegisterValuesSetsUsedByDuplicate) {
            statementDescriptor_.addAllSpecialRegisterValuesSets(duplicateSQL.statementDescriptor_);
            specialRegisterValuesSetsUsedInPureQueryXMLFile.addAll(specialRegisterValuesSetsUsedByDuplicate);
        }

        PDQXmlCaptureStatistics captureStatisticsStatementInFile = SQLFile.getCaptureStatistics(statement_);
        PDQXmlCaptureStatistics captureStatisticsDuplicateStatement = SQLFile.getCaptureStatistics(duplicateSQL.statement_);
        // Sums the counts and clamps at Integer.MAX_VALUE instead of overflowing. For example,
        // 2147483000 and 1000: MAX_VALUE minus 2147483000 is 647, which is less than 1000, so the
        // result is MAX_VALUE.
        if (captureStatisticsDuplicateStatement.isExecutionCountSet() || captureStatisticsStatementInFile.isExecutionCountSet()) {
            int newExecutionCount;
            if ((Integer.MAX_VALUE - captureStatisticsStatementInFile.getExecutionCount()) < captureStatisticsDuplicateStatement.getExecutionCount()) {
                newExecutionCount = Integer.MAX_VALUE;
            }
            else {
                newExecutionCount = captureStatisticsStatementInFile.getExecutionCount() + captureStatisticsDuplicateStatement.getExecutionCount(); 
            }
            captureStatisticsStatementInFile.setExecutionCount(newExecutionCount);
        }
        // The earliest non-null value among all four times becomes first and the latest becomes
        // last. If this statement has no times and the duplicate has 10:00 and 11:00, the loop
        // yields 10:00 and 11:00. Null results leave the existing values untouched.
        GregorianCalendar[] timestamps = new GregorianCalendar[4];
        GregorianCalendar first = timestamps[0] = captureStatisticsStatementInFile.getFirstExecutionTime();
        timestamps[1] = captureStatisticsDuplicateStatement.getFirstExecutionTime();
        GregorianCalendar last = timestamps[2] = captureStatisticsStatementInFile.getLastExecutionTime();
        timestamps[3] = captureStatisticsDuplicateStatement.getLastExecutionTime();
        for (GregorianCalendar timestamp: timestamps) {
            if ((null == first) || ((null != timestamp) && (0 < first.compareTo(timestamp)))) {
                first = timestamp;
            }
            if ((null == last) || ((null != timestamp) && (0 > last.compareTo(timestamp)))) {
                last = timestamp;
            }
        }
        if (null != first) {
            captureStatisticsStatementInFile.setFirstExecutionTime(first);
        }
        if (null != last) {
            captureStatisticsStatementInFile.setLastExecutionTime(last);
        }
        

        // Takes the duplicate's maximum when this statement has none, and otherwise the larger of
        // the two; nothing changes when the duplicate has none.
        Long maxStmtExecutionTimeStatementInFile = captureStatisticsStatementInFile.getMaxStmtExecutionTimeInMicroseconds();
        Long maxStmtExecutionTimeDuplicateStatement = captureStatisticsDuplicateStatement.getMaxStmtExecutionTimeInMicroseconds();
        if (null != maxStmtExecutionTimeDuplicateStatement) {
            if (null == maxStmtExecutionTimeStatementInFile) {
                captureStatisticsStatementInFile.setStmtMaxExecutionTimeInMicroseconds(maxStmtExecutionTimeDuplicateStatement);
            }
            else {
                long newMaxStmtExecutionTime = Math.max(maxStmtExecutionTimeStatementInFile, maxStmtExecutionTimeDuplicateStatement);
                captureStatisticsStatementInFile.setStmtMaxExecutionTimeInMicroseconds(newMaxStmtExecutionTime);
            }
        } 

        return (null != warningMessage) ? warningMessage.toString() : null; 
    }
}
