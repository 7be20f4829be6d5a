/*
 * Holds one SQL statement with the metadata needed to run it, filled through one of two
 * constructors. The full constructor takes processed SQL, handlers, metadata arrays, package and
 * collection names and a section number, and derives an 8-byte consistency token from a creation
 * time. The short constructor keeps only the signature, original SQL, statement type and column
 * names, leaving the other fields null or zero until setters fill them. Getters hand back the
 * stored arrays and handlers themselves, so callers share them with the descriptor.
 */
package com.ibm.pdq.runtime.internal.db;

import com.ibm.pdq.runtime.generator.ParameterHandler;
import com.ibm.pdq.runtime.handlers.CallHandler;
import com.ibm.pdq.runtime.handlers.RowHandler;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.runtime.statement.StatementDescriptor;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Describes an SQL statement together with the metadata used to process it.
 */
public class StatementDescriptorImpl implements StatementDescriptor {
    private static final String copyrightNotice = "\u00a9 Copyright Sample Corp. 2006, 2007";

    private String methodNameAndParameterTypesString_;
    private String originalSql_;
    private String processedSql_;
    private SqlStatementType sqlStatementType_;
    /**
     * Both metadata arrays are kept as the references passed in, so later changes made by the
     * caller show through the getters.
     */
    private int[][] parameterMetaData_;
    private int[][] resultSetMetaData_;
    private String[] columnNames_;
    private RowHandler rowHandler_;
    private CallHandler callHandler_;
    private ParameterHandler parameterHandler_;
    private ParameterInfoArray parameterInfoArray_;
    /**
     * Filled from the methodIndex argument of the full constructor.
     */
    private int section_;
    /**
     * Filled from the interfaceName argument of the full constructor.
     */
    private String packageName_;
    private byte[] consistancyToken_;
    private String collection_;

    /**
     * Descriptor for processed sql; the consistency token is created from creationTime.
     */
    public StatementDescriptorImpl(String methodSignature, String processedSql, SqlStatementType sqlStmtType,
            String[] columns, ParameterHandler parameterHandler, int[][] parameterMdInfo, RowHandler rowHandler, int[][] resultSetMdInfo,
            CallHandler callHandler, String interfaceName, String collection, long creationTime, int methodIndex) {
        super();
        methodNameAndParameterTypesString_ = methodSignature;
        processedSql_ = processedSql;
        sqlStatementType_ = sqlStmtType;
        parameterMetaData_ = parameterMdInfo;
        resultSetMetaData_ = resultSetMdInfo;
        columnNames_ = columns;
        rowHandler_ = rowHandler;
        callHandler_ = callHandler;
        parameterHandler_ = parameterHandler;
        section_ = methodIndex;
        collection_ = collection;
        packageName_ = interfaceName;
        // The token depends only on creationTime and the default time zone, so two descriptors
        // built with the same time in the same zone get equal tokens.
        consistancyToken_ = createReadableContoken(creationTime);
    }

    /**
     * Descriptor for the original sql.
     * @param methodSignature
     * @param orignalSql
     * @param sqlStmtType
     * @param columns
     */
    public StatementDescriptorImpl(String methodSignature, String orignalSql, SqlStatementType sqlStmtType,
            String[] columns) {
        // processedSql_, the handlers, the metadata arrays, the package and the token stay null
        // here, and section_ stays 0.
        super();
        methodNameAndParameterTypesString_ = methodSignature;
        originalSql_ = orignalSql;
        sqlStatementType_ = sqlStmtType;
        columnNames_ = columns;
    }

    public String[] getColumnNames() {
        return columnNames_;
    }

    public String getProcessedSql() {
        return processedSql_;
    }

    public String getOriginalSql() {
        return originalSql_;
    }

    public void setColumnNames(String[] columns) {
        columnNames_ = columns;
    }

    /**
     * Replaces the processed SQL returned by getProcessedSql; the original SQL is left untouched.
     */
    public void setDynamicSQL(String dynamicSQL) {
        processedSql_ = dynamicSQL;
    }

    public void setOriginalSql(String orignalSql) {
        originalSql_ = orignalSql;
    }

    public RowHandler getRowHandler() {
        return rowHandler_;
    }

    public String getMethodNameAndParameterTypesString() {
        return methodNameAndParameterTypesString_;
    }

    public ParameterHandler getParameterHandler() {
        return parameterHandler_;
    }

    public ParameterInfoArray getMethodInfoArray() {
        return parameterInfoArray_;
    }

    public void setMethodInfoArray(ParameterInfoArray methodInfoArray) {
        parameterInfoArray_ = methodInfoArray;
    }

    public CallHandler getCallHandler() {
        return callHandler_;
    }

    public void setCallHandler(CallHandler callHandler) {
        callHandler_ = callHandler;
    }

    public SqlStatementType getSqlStatementType() {
        return sqlStatementType_;
    }

    public void setSqlStatementType(SqlStatementType sqlStatementType) {
        sqlStatementType_ = sqlStatementType;
    }

    public int getSection() {
        return section_;
    }

    public void setSection(int section) {
        section_ = section;
    }

    public int[][] getParameterMetaData() {
        return parameterMetaData_;
    }

    public void setParameterMetaData(int[][] parameterMetaData) {
        parameterMetaData_ = parameterMetaData;
    }

    public int[][] getResultSetMetaData() {
        return resultSetMetaData_;
    }

    public void setResultSetMetaData(int[][] resultSetMetaData) {
        resultSetMetaData_ = resultSetMetaData;
    }

    public String getCollection() {
        return collection_;
    }

    public void setCollection(String collection) {
        collection_ = collection;
    }

    public byte[] getConsistancyToken() {
        return consistancyToken_;
    }

    public void setConsistancyToken(byte[] consistancyToken) {
        consistancyToken_ = consistancyToken;
    }

    public String getPackageName() {
        return packageName_;
    }

    public void setPackageName(String packageName) {
        packageName_ = packageName;
    }

    /**
     * Lookup table for the token builder below; only positions reachable from its calendar fields
     * and modulo arithmetic are ever read.
     */
    static char[] CONTOKEN_CHARS = new String(
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890@#$_                                                                                              % +                   "
    ).toCharArray();

    /**
     * create consistancy token length = 8
     * @param ts time in milliseconds
     * @return conToken
     */
    public byte[] createReadableContoken(long ts) {
      // Each of the 8 bytes is one table character chosen by a time field, from hundredths of a
      // second up to the year.
      byte[] conToken = new byte[8];
      Timestamp timestamp = new Timestamp(ts);
      Calendar cal = Calendar.getInstance();
      cal.setTime(timestamp);
      // Dividing nanoseconds by 10,000,000 gives hundredths in the range 0 to 99.
      int hundredths = timestamp.getNanos() / 10000000;  // hundredths of a second
      // The hundredths are split into a low and a high part; for 99, the low index is 99 % 62 = 37
      // and the high index is 99 / 62 = 1.
      conToken[0] = (byte) CONTOKEN_CHARS[hundredths % 62];
      conToken[1] = (byte) CONTOKEN_CHARS[hundredths / 62];
      // The Calendar is built in the default time zone, so the same instant can produce different
      // second-to-year bytes on machines in different zones.
      conToken[2] = (byte) CONTOKEN_CHARS[cal.get(Calendar.SECOND)]; 
      conToken[3] = (byte) CONTOKEN_CHARS[cal.get(Calendar.MINUTE)];
      conToken[4] = (byte) CONTOKEN_CHARS[cal.get(Calendar.HOUR_OF_DAY)];
      // DAY_OF_WEEK runs from 1 to 7 and MONTH from 0 to 11, so each uses only a small range of
      // table positions.
      conToken[5] = (byte) CONTOKEN_CHARS[cal.get(Calendar.DAY_OF_WEEK)];
      conToken[6] = (byte) CONTOKEN_CHARS[cal.get(Calendar.MONTH)];
      // The year wraps modulo 62, so years 62 apart produce the same final byte.
      conToken[7] = (byte) CONTOKEN_CHARS[cal.get(Calendar.YEAR) % 62];
      return conToken;
    }
}
