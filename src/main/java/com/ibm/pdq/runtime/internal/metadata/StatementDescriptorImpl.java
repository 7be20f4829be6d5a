package com.ibm.pdq.runtime.internal.metadata;

import com.ibm.pdq.runtime.data.handlers.IntrospectionParameterHandler;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.generator.HandlerContainer;
import com.ibm.pdq.runtime.handlers.CallHandler;
import com.ibm.pdq.runtime.handlers.CallHandlerWithParameters;
import com.ibm.pdq.runtime.handlers.ParameterHandler;
import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.handlers.RowHandler;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.JdbcData;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.statement.PDQTypes;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.runtime.statement.StatementDescriptor;

import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;

public class StatementDescriptorImpl implements StatementDescriptor {

    // ***********************
    // * Metadata properties *
    // ***********************
    private String methodNameAndParameterTypesString_;

    private String originalSql_;

    // may be replaced by a dynamic statement through setDynamicSQL
    private String processedSql_;

    private SqlStatementType sqlStatementType_;

    private int[] statementAttributes_;

    // This is 2d because we store type, precision, scale and mode together.
    private int[][] parameterMetaData_;

    private int[][] resultSetMetaData_;

    private String[] resultSetMetaDataColNames_;

    private String[] columnNames_;

    private RowHandler rowHandler_;
    

    private CallHandler callHandler_;

    private CallHandlerWithParameters callHandlerWithParameters_;
    
    private ResultHandler resultHandler_;

    private ParameterHandler parameterHandler_;

    private ParameterInfoArray parameterInfoArray_;

    // ****************************
    // * End of Metadata properties *
    // ****************************

    // ***********************
    // * Runtime properties *
    // ***********************
    private int section_;

    private String packageName_;

    private byte[] consistencyToken_;

    private String collection_;
    private String cursorName_;
    
    private boolean forceSingleBindIsolation_;
    
    // ***************************
    // * End of runtime properties *
    // ***************************

    // **********************
    // * Runtime buffers *
    // **********************

    private JdbcData.InputParameterType[] parameterTypeinMethod_;
    // parameter meta data and results meta data types used for execution (isForBind == false)
    private int[] parameterMetaDataTypeForExecution = null;

    private int[] resultSetMetaDataTypeForExecution = null;

    private String id_;
    
    // **********************
    // * End Runtime buffers *
    // **********************
 
    
    public String cachedMetaDataCorrelator_; 
    
    public StatementDescriptorImpl(String methodNameAndParameterTypesString, String processedSql,
        SqlStatementType sqlStatementType, int[] statementAttributes, String[] columnNames,
        ParameterHandler parameterHandler, int[][] parameterMetaData, ResultHandler resultHandler, RowHandler rowHandler,
        int[][] resultSetMetaData, CallHandler callHandler, CallHandlerWithParameters callHandlerWithParameters,
        String interfaceName, long generationTime, String collection, boolean forceSingleBindIsolation,
        String cursorName, int methodIndex, String id) {
        methodNameAndParameterTypesString_ = methodNameAndParameterTypesString;
        processedSql_ = processedSql;
        statementAttributes_ = statementAttributes;
        sqlStatementType_ = sqlStatementType;
        parameterMetaData_ = parameterMetaData;
        resultSetMetaData_ = resultSetMetaData;
        columnNames_ = columnNames;
        resultHandler_ = resultHandler;
        rowHandler_ = rowHandler;
        callHandler_ = callHandler;
        callHandlerWithParameters_ = callHandlerWithParameters;
        parameterHandler_ = parameterHandler;
        section_ = methodIndex;
        collection_ = collection;
        packageName_ = interfaceName;
        // This constructor stores the generation time as 8 raw big-endian bytes, whereas the other
        // full constructor stores the readable token. toString prints either one as 16 hex digits.
        consistencyToken_ = timestampToBytes(generationTime);
        cursorName_ = cursorName;
        forceSingleBindIsolation_ = forceSingleBindIsolation;
        id_ = id;
        
        // pad parameter metadata that was generated without modes
        if (parameterMetaData_ != null && parameterMetaData_.length < 4)
            fixParamMetaData();

        // For UPDATE or DELETE, the column names are discarded whenever processedSql matches
        // StaticProfileConstants.WCOPat_.
        if (columnNames != null && (sqlStatementType == SqlStatementType.UPDATE || sqlStatementType == SqlStatementType.DELETE)) {
            Matcher m = StaticProfileConstants.WCOPat_.matcher(processedSql);
            if (m.find()) columnNames_ = null; 
        }
    }

    public StatementDescriptorImpl(String methodNameAndParameterTypesString, String processedSql,
        SqlStatementType sqlStatementType, int[] statementAttributes, String[] columnNames,
        ParameterHandler parameterHandler, int[][] parameterMetaData, RowHandler rowHandler,
        int[][] resultSetMetaData, CallHandler callHandler, CallHandlerWithParameters callHandlerWithParameters,
        String interfaceName, String collection, long generationTime, int methodIndex, String id) {
        methodNameAndParameterTypesString_ = methodNameAndParameterTypesString;
        processedSql_ = processedSql;
        statementAttributes_ = statementAttributes;
        sqlStatementType_ = sqlStatementType;
        parameterMetaData_ = parameterMetaData;
        resultSetMetaData_ = resultSetMetaData;
        columnNames_ = columnNames;        
        rowHandler_ = rowHandler;
        callHandler_ = callHandler;
        callHandlerWithParameters_ = callHandlerWithParameters;
        parameterHandler_ = parameterHandler;
        section_ = methodIndex;
        collection_ = collection;
        packageName_ = interfaceName;
        // Here the token is the 8-character readable form. cursorName_, resultHandler_ and
        // forceSingleBindIsolation_ are never set, so they stay null, null and false. Note that
        // collection precedes generationTime in this parameter list, unlike the constructor above.
        consistencyToken_ = createReadableContoken(generationTime);
        id_ = id;
        
        
        // pad parameter metadata that was generated without modes
        if (parameterMetaData_ != null && parameterMetaData_.length < 4)
            fixParamMetaData();

        if (columnNames != null && (sqlStatementType == SqlStatementType.UPDATE || sqlStatementType == SqlStatementType.DELETE)) {
            Matcher m = StaticProfileConstants.WCOPat_.matcher(processedSql);
            if (m.find()) columnNames_ = null; 
        }
    }
    

    /**
     * This constructor sets no processedSql_, parameter or result-set metadata, token, package
     * name or section. Those fields stay null or 0 until their setters are called.
     */
    public StatementDescriptorImpl(String methodNameAndParameterTypesString, int[] attributes, String orignalSql,
            SqlStatementType sqlStatementType, String[] columnNames,
            ParameterHandler parameterHandler, ResultHandler resultHandler, CallHandlerWithParameters callHandlerWithParameters) {
        methodNameAndParameterTypesString_ = methodNameAndParameterTypesString;
        originalSql_ = orignalSql;
        sqlStatementType_ = sqlStatementType;
        columnNames_ = columnNames;
        statementAttributes_ = attributes;
        resultHandler_ = resultHandler;
        callHandlerWithParameters_ = callHandlerWithParameters;
        parameterHandler_ = parameterHandler;
        
        if (parameterMetaData_ != null && parameterMetaData_.length < 4)
            fixParamMetaData();
    }

    /**
     * Expands the parameter metadata to four entries. When type, precision and scale
     * are present, every parameter mode defaults to IN.
     */
    private final void fixParamMetaData() {
        // Rows 0 to 2 are the caller's own arrays, shared rather than copied. With fewer than
        // three rows, the missing rows and the mode row stay null. With exactly three rows, the
        // mode row gets one IN entry per element of row 0; for example, 3 types give {IN, IN, IN}.
        int[][] temp = parameterMetaData_;
        int len = parameterMetaData_.length;
        parameterMetaData_ = new int[4][];
        if (len > 0) {
            parameterMetaData_[0] = temp[0];
            if (len > 1) {
                parameterMetaData_[1] = temp[1];
                if (len > 2) {
                    parameterMetaData_[2] = temp[2];
                    int numParams = parameterMetaData_[0].length;
                    int[] modes = new int[numParams];
                    for (int i = 0; i < numParams; i++) modes[i] = ParameterMetaData.parameterModeIn;
                    parameterMetaData_[3] = modes;
                }
            }
        }
    }
    
    public String[] getColumnNames() {
        return columnNames_;
    }

    public String getProcessedSql() {
        return processedSql_;
    }

    /**
     * @return the original sql
     */
    public String getOriginalSql() {
        return originalSql_;
    }

    public void setColumnNames(String[] columnNames) {
        columnNames_ = columnNames;
    }

    /**
     * Only processedSql_ is replaced. originalSql_ and the metadata arrays are left unchanged.
     */
    public void setDynamicSQL(String dynamicSql) {
        processedSql_ = dynamicSql;
    }

    public void setOriginalSql(String orignalSql) {
        originalSql_ = orignalSql;

    }
    
    
    /**
     * A row handler from the container overrides this descriptor's own. The unchecked cast relies
     * on the container's ROW bound.
     */
    public <ROW> RowHandler<ROW> getRowHandler(HandlerContainer<?, ? extends ROW,?> handlerContainer) {
        
        // Get the row handler provided by the application.
        RowHandler<? extends ROW> rowHandlerInHandlerContainer = null;
        if (null != handlerContainer)
            rowHandlerInHandlerContainer = handlerContainer.getRowHandler();
        
        // If the application provided a row handler when preparing this SQL use it,
        // otherwise use the one in this descriptor.
        return null != rowHandlerInHandlerContainer ? (RowHandler<ROW>) rowHandlerInHandlerContainer : rowHandler_;
    }
    
    // Returns the row handler held by this descriptor, ignoring any application-provided one.
    public RowHandler<?> getRowHandler() {
        return rowHandler_;
    }
    

    public String getMethodNameAndParameterTypesString() {
        return methodNameAndParameterTypesString_;
    }

    public ParameterHandler getParameterHandlerForInline() {
    	ParameterHandler parameterHandler = parameterHandler_; 
        if (null == parameterHandler) {
        	// A new introspection handler is created on every call when the descriptor has none;
        	// it is not stored back into parameterHandler_.
        	parameterHandler = new IntrospectionParameterHandler(this);
        }
        return parameterHandler;
    }

    /**
     * A parameter handler from the container takes precedence, and this descriptor's handler is
     * returned otherwise, which may be null.
     */
    public ParameterHandler getParameterHandler(HandlerContainer<?, ?, ?> handlerContainer) {
        // Get the parameter handler provided by the application.
        ParameterHandler parameterHandlerInHandlerContainer = null;
        if (null != handlerContainer)
        	parameterHandlerInHandlerContainer = handlerContainer.getParameterHandler();
        
        // If the application provided a parameter handler when preparing this SQL use it,
        // otherwise use the one on the descriptor.
        return null != parameterHandlerInHandlerContainer ? parameterHandlerInHandlerContainer : parameterHandler_;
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

    /**
     * A container handler overrides callHandlerWithParameters_, and the cast relies on the
     * container's CAL bound.
     */
    public <CAL> CallHandlerWithParameters<CAL> getCallHandlerWithParameters(HandlerContainer<?, ?, ? extends CAL> handlerContainer) {
        // Get the call handler provided by the application.
        CallHandlerWithParameters<? extends CAL> callHandlerWithParametersInHandlerContainer = null;
        if (null != handlerContainer)
            callHandlerWithParametersInHandlerContainer = handlerContainer.getCallHandlerWithParameters();
        
        // If the application provided a call handler when preparing this SQL use it,
        // otherwise use the one on the descriptor.
        return null != callHandlerWithParametersInHandlerContainer ? (CallHandlerWithParameters<CAL>) callHandlerWithParametersInHandlerContainer : callHandlerWithParameters_;
    }

    public void setCallHandlerWithParameters(CallHandlerWithParameters callHandler) {
        callHandlerWithParameters_ = callHandler;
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

    /**
     * For CALL statements without parameter metadata, reads it from the prepared statement.
     * Also determines, once, how each method argument maps to parameter markers.
     * 
     * @param pstmt
     * @param parameters
     */
    @SuppressWarnings("rawtypes")
    public void setParameterMetaDataAndParameterTypeInMethod(PreparedStatement pstmt, Object... parameters) {

        try {
			// Metadata is read from the driver only for a CALL that arrived without it. Once
			// parameterMetaData_ is set, this branch is skipped on later calls.
			if (null == parameterMetaData_ && SqlStatementType.CALL == sqlStatementType_)
			    
			    {
			    ParameterMetaData pmd = null;
			    pmd = pstmt.getParameterMetaData();

			    int parameterCount = pmd.getParameterCount();

			    int[] sqlParameterModeArray = new int[parameterCount];
			    int[] sqlParameterTypeArray = new int[parameterCount];
			    int[] sqlParameterPrecisionArray = new int[parameterCount];
			    int[] sqlParameterScaleArray = new int[parameterCount];
			    // The rows follow the layout that the getters expect: 0 type, 1 precision, 2
			    // scale, 3 mode.
			    int [][] parameterMetadata = new int[4][parameterCount];
			    parameterMetaData_ = parameterMetadata;
			    parameterMetadata[0] = sqlParameterTypeArray;
			    parameterMetadata[1] = sqlParameterPrecisionArray;
			    parameterMetadata[2] = sqlParameterScaleArray;
			    parameterMetadata[3] = sqlParameterModeArray;
			    // JDBC parameter indexes are 1-based, so column maps to array slot column - 1.
			    for (int column = 1; column <= parameterCount; column++) {
			        int paramMode = pmd.getParameterMode(column);
			        sqlParameterModeArray[column - 1] = paramMode;
			        sqlParameterPrecisionArray[column - 1] = pmd.getPrecision(column);
			        sqlParameterScaleArray[column - 1] = pmd.getScale(column);
			        sqlParameterTypeArray[column - 1] = pmd.getParameterType(column);
			        // map OUT/INOUT parameters of type OTHER to the internal cursor, row and decfloat types
			        if ((paramMode == ParameterMetaData.parameterModeOut || paramMode == ParameterMetaData.parameterModeInOut) && sqlParameterTypeArray[column - 1] == Types.OTHER) {
			            String typeName = pmd.getParameterTypeName(column);
			            if ("CURSOR".equals(typeName)) {
			                sqlParameterTypeArray[column - 1] = -100008;
			            } else
			            if ("ROW".equals(typeName)) {
			                sqlParameterTypeArray[column - 1] = -100009;
			            } else
			            if ("DECFLOAT".equals(typeName)) {
			                sqlParameterTypeArray[column - 1] = -100001;
			            }
			        }
        	
			    }
        
			}

        // Determine if this statement has parameters markers and map it to the method
        // arguments		
			if (null == parameterTypeinMethod_) {
					int paramterLength = parameters.length;
					JdbcData.InputParameterType[] parameterTypeForMethod = new JdbcData.InputParameterType[paramterLength];
                
					// Without information on the mapping between parameter markers in the sql
					// and the method arguments, the mapping cannot be determined.
					if (null == parameterInfoArray_) 
						throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText(
											"SQL_PARAMETER_MARKERS_AND_NO_PARAMETERS", originalSql_), null, 10627);
					else if (parameterInfoArray_.hasHostVariable())
                    
					{
						//
						// Determine the type of each parameter based on the type of the method
						// argument.
						for (int i = 0; i < paramterLength; i++) {
							// A null argument leaves its slot in the mapping null.
							if (parameters[i] == null)
								continue;
                    
							// Get the class associated with the method argument.
							Class mapOrBeanClass = parameters[i].getClass();
                    
							// If the method argument is a map, then this is a call by host variable
							// using a map.			
							if (Map.class.isAssignableFrom(mapOrBeanClass))
							   {
									parameterTypeForMethod[i] = JdbcData.InputParameterType.INPUT_PARAMETERS_AS_OBJECT_MAP;
							   } 
							
							// If the method argument is neither a java.* class nor a primitive,
							// it is treated as a bean.
							else if (! (mapOrBeanClass.getName().startsWith("java.") || mapOrBeanClass.isPrimitive()))
							   {
									parameterTypeForMethod[i] = JdbcData.InputParameterType.INPUT_PARAMETERS_AS_BEAN;
							   } 
							// Otherwise the method argument object represents a single, simple
							// parameter marker
							else
							   {
									parameterTypeForMethod[i] = JdbcData.InputParameterType.INPUT_PARAMETERS_AS_OBJECT_ARRAY_OR_SIMPLE_PARAMETER;
							   }
               
						}
					}
					// Otherwise this is not a host variable call, so each
					// argument represents one positional parameter marker.
					else 
					   {
						// Without host variables, every argument binds one positional marker,
						// whatever its class.
						for (int i = 0; i < paramterLength; i++) {
							parameterTypeForMethod[i] = JdbcData.InputParameterType.INPUT_PARAMETERS_AS_OBJECT_ARRAY_OR_SIMPLE_PARAMETER;
						}
               
					   }
                
					parameterTypeinMethod_ = parameterTypeForMethod;
				}
        
			} 
        
        	catch (SQLException e) {
        		// SQLExceptions from the driver's parameter metadata are rethrown as a runtime
        		// exception with code 10120.
        		throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
                                       Messages.getText("ERR_SQL_PARAM"),
                                       e, 10120);
			}
    }

    public boolean isParameterMetaDataPresent() {
        return null != parameterMetaData_;
    }

    /**
     * 
     * @param isForBind True if being used for bind, false if during actual execution.
     */
    public int[] getParameterMetaDataType(boolean isForBind) {
        if (null != parameterMetaData_ && 0 < parameterMetaData_.length) {
            if (isForBind)
                return parameterMetaData_[0];
            else {
                // The converted types are built once from row 0 and then cached. The cache keeps
                // what was present at the first execution-time call, and nothing here clears it.
                if (null == parameterMetaDataTypeForExecution)
                    parameterMetaDataTypeForExecution = PDQTypes
                        .getJdbcTypesForExecution((parameterMetaData_[0]));
                return parameterMetaDataTypeForExecution;
            }
        }
        return null;
    }
    public int[] getParameterMetaDataPrecision() {
        if (null != parameterMetaData_ && 1 < parameterMetaData_.length) {
            return parameterMetaData_[1];
        }
        return null;
    }
    public int[] getParameterMetaDataScale() {
        if (null != parameterMetaData_ && 2 < parameterMetaData_.length) {
            return parameterMetaData_[2];
        }
        return null;
    } 
    public int[] getParameterMetaDataMode() {
        if (null != parameterMetaData_ && 3 < parameterMetaData_.length) {
            return parameterMetaData_[3];
        }
        return null;
    }
     
    public int[][] getResultSetMetaData() {
        return resultSetMetaData_;
    }
    
    public void setResultSetMetaData(int[][] resultSetMetaData) {
        resultSetMetaData_ = resultSetMetaData;
    }
    public boolean isResultSetMetaDataPresent() {
        return null != resultSetMetaData_;
    }
    public int[] getResultSetMetaDataType(boolean isForBind) {
        if (null != resultSetMetaData_ && 0 < resultSetMetaData_.length) {
            if (isForBind)
                return resultSetMetaData_[0];
            else {
                // The same one-time cache applies to result sets. setResultSetMetaData does not
                // reset it.
                if (null == resultSetMetaDataTypeForExecution)
                    resultSetMetaDataTypeForExecution = PDQTypes.getJdbcTypesForExecution(resultSetMetaData_[0]);
                return resultSetMetaDataTypeForExecution;
            }
        }
        return null;
    } 
    public int[] getResultSetMetaDataPrecision() {
        if (null != resultSetMetaData_ && 1 < resultSetMetaData_.length) {
            return resultSetMetaData_[1];
        }
        return null;
    }
    public int[] getResultSetMetaDataScale() {
        if (null != resultSetMetaData_ && 2 < resultSetMetaData_.length) {
            return resultSetMetaData_[2];
        }
        return null;
    }
    

    /**
     * Result-set row 3 holds what this getter exposes, whereas parameter row 3 holds modes.
     */
    public int[] getResultSetMetaDataCCSID() {
        if (null != resultSetMetaData_ && 3 < resultSetMetaData_.length) {
            return resultSetMetaData_[3];
        }
        return null;
    }
    
    public int getResultSetMetaDataColumnCount() {
        // The column count is the length of the type row, and is 0 when no metadata exists.
        return (null != resultSetMetaData_ && 0 < resultSetMetaData_.length) ? resultSetMetaData_[0].length : 0;
    }

    public String getCollection() {
        return collection_;
    }

    public void setCollection(String collection) {
        collection_ = collection;
    }

    public byte[] getConsistencyToken() {
        return consistencyToken_;
    }

    public void setConsistencyToken(byte[] consistencyToken) {
        consistencyToken_ = consistencyToken;
    }

    /**
     * @return the packageName
     */
    public String getPackageName() {
        return packageName_;
    }

    /**
     * @param packageName
     *            the packageName to set
     */
    public void setPackageName(String packageName) {
        packageName_ = packageName;
    }

    public int[] getStatementAttributes() {
        return statementAttributes_;
    }

    public void setStatementAttributes(int[] statementAttributes) {
        statementAttributes_ = statementAttributes;
    }

    public boolean hasMutiRowParameters() {
        if (statementAttributes_ != null) {
            // Attribute slot 0 equal to 2 marks multi-row parameters. An empty non-null array
            // would throw here.
            return statementAttributes_[0] == 2;
        }
        return false;
    }

    /**
     * @return If the statement contains the singleRow attribute, whether it is set for a query;
     *         when no such attribute is provided, whether this is the special SINGLE_ROW_QUERY
     *         statement type.
     */
    public boolean hasSingleRowResult() {
        // If the attributes array does not exist or does not have the singleRow attribute
        // then check to see if this is a query that was assigned the special single row
        // query statement type.
        if ((statementAttributes_ == null) || (statementAttributes_.length <= 1)) {
            // When slot 1 is absent, only the SINGLE_ROW_QUERY statement type signals a single-row
            // result.
            return (sqlStatementType_ == SqlStatementType.SINGLE_ROW_QUERY);
        }
        
        // Otherwise the attributes array contains the single row result attribute so
        // check the value.
        else if ((statementAttributes_[1] == 4) &&
                SqlStatementType.isSELECTorVALUES(sqlStatementType_)) {
            return true;
        }
        
        // Otherwise no singleRow predicate on this statement.
        else {
            return false;
        }
    }

    public int getConcurrency() {
        // Attribute slots 2, 3 and 4 hold concurrency, holdability and result-set type. When a
        // slot is missing, the JDBC defaults shown here are used.
        if (statementAttributes_ != null && statementAttributes_.length > 2)
            return statementAttributes_[2];
        else
            return ResultSet.CONCUR_READ_ONLY;
    }

    public int getType() {
        if (statementAttributes_ != null && statementAttributes_.length > 4)
            return statementAttributes_[4];
        else
            return ResultSet.TYPE_FORWARD_ONLY;
    }
    
    public int getHoldability() {
        if (statementAttributes_ != null && statementAttributes_.length > 3)
            return statementAttributes_[3];
        else
            return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public boolean isAllowStaticRowsetCursors(){
        // Slot 5 equal to 6 allows static rowset cursors. Any other value, including 7, or a
        // missing slot means they are not allowed.
        if (statementAttributes_ != null && statementAttributes_.length > 5)
        	switch (statementAttributes_[5]) {
        	case 6:
        		return true;
        	case 7:
        		return false;
            default:
            	return false;
        	}
        else
            return false;
    }

    /**
     * @return the resultSetMetaDataColNames_
     */
    public String[] getResultSetMetaDataColNames() {
        return resultSetMetaDataColNames_;
    }

    /**
     * @param resultSetMetaDataColNames
     *            the resultSetMetaDataColNames to set
     */
    public void setResultSetMetaDataColNames(String[] resultSetMetaDataColNames) {
        resultSetMetaDataColNames_ = resultSetMetaDataColNames;
    }

    /**
     * @return the parameterTypeinMethod_
     */
    public JdbcData.InputParameterType[] getParameterTypeinMethod() {
        return parameterTypeinMethod_;
    }

    /**
     * @param parameterTypeinMethod
     *            the parameterTypeinMethod_ to set
     */
    public void setParameterTypeinMethod(JdbcData.InputParameterType[] parameterTypeinMethod) {
        parameterTypeinMethod_ = parameterTypeinMethod;
    }


    /**
     * 
     * @param handlerContainer a single container extending row, result, and procedure/statement level handler containers
     */
    public <RES> ResultHandler<RES> getResultHandler(HandlerContainer<? extends RES, ?,?> handlerContainer) {
        
        // Get the result handler provided by the application.
        ResultHandler<? extends RES> resultHandlerInHandlerContainer = null;
        if (null != handlerContainer)
            resultHandlerInHandlerContainer = handlerContainer.getResultHandler();
        
        // If the application provided a result handler when preparing this SQL use it,
        // otherwise use the one in this descriptor.
        return null != resultHandlerInHandlerContainer ? (ResultHandler<RES>) resultHandlerInHandlerContainer : resultHandler_;
    }

    /**
     * Characters used to build the readable consistency token.
     */
    @Deprecated
    static char [] CONTOKEN_CHARS = new String(
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890@#$_                                                                                              % +                   ").toCharArray();
    
    
    /**
     * Returns an 8 byte readable consistency token built from the GMT fields of the timestamp.
     */
    @Deprecated
    public static byte[] createReadableContoken(long ts) {
        byte [] conToken = new byte[8];
        Timestamp timestamp = new Timestamp(ts);
        // The fields are read in GMT, so the same generationTime yields the same token whatever
        // the JVM default time zone is.
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cal.setTime(timestamp);
        
        // Convert to 10 ms buckets.
        int hundredths = timestamp.getNanos()/10000000;

        // hundredths runs 0 to 99, so the remainder by 62 gives an index from 0 to 61 and the
        // quotient gives 0 or 1. For example, 730 ms means nanos of 730,000,000, which gives 73
        // hundredths, so the indices are 11 and 1.
        conToken[0] = (byte) CONTOKEN_CHARS[hundredths % 62];
        conToken[1] = (byte) CONTOKEN_CHARS[hundredths / 62];
        // Every index used here stays below 62. SECOND and MINUTE run 0 to 59, HOUR_OF_DAY 0 to
        // 23, DAY_OF_WEEK 1 to 7 and MONTH 0 to 11, and YEAR is reduced modulo 62. The (byte) cast
        // keeps the low 8 bits of each char.
        conToken[2] = (byte) CONTOKEN_CHARS[cal.get(Calendar.SECOND)];
        conToken[3] = (byte) CONTOKEN_CHARS[cal.get(Calendar.MINUTE)];
        conToken[4] = (byte) CONTOKEN_CHARS[cal.get(Calendar.HOUR_OF_DAY)];
        conToken[5] = (byte) CONTOKEN_CHARS[cal.get(Calendar.DAY_OF_WEEK)];
        conToken[6] = (byte) CONTOKEN_CHARS[cal.get(Calendar.MONTH)];
        conToken[7] = (byte) CONTOKEN_CHARS[cal.get(Calendar.YEAR) % 62];
        
        return conToken;
    }
            

    public boolean isSELECTorVALUESorXQUERYorSINGLEROWQUERY() {
      return SqlStatementType.isSELECTorVALUESorXQUERY(sqlStatementType_) || 
                      SqlStatementType.SINGLE_ROW_QUERY == sqlStatementType_;
  }
    
    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("methodNameAndParameterTypes: " + methodNameAndParameterTypesString_); 
      sb.append(", originalSql: " + originalSql_);
      sb.append(", processedSql: " + processedSql_);
      sb.append(", sqlStatementType: " + sqlStatementType_);
      // isQuery also counts XQUERY and SINGLE_ROW_QUERY statements, not just SELECT and VALUES.
      sb.append(", isQuery: " + isSELECTorVALUESorXQUERYorSINGLEROWQUERY());
      sb.append(", packageName: " + packageName_); 
      sb.append(", collection: " + collection_); 
      sb.append(", consistencyToken: " + timestampBytesToString(consistencyToken_)); 
      sb.append(", section: " + section_);
      sb.append(", id: " + id_); 
      sb.append(", parameterHandler: " + parameterHandler_);
      sb.append(", callHandler: " + callHandler_);
      sb.append(", rowHandler: " + rowHandler_); 
      sb.append(", methodInfoArray: " + (parameterInfoArray_ == null ? null : parameterInfoArray_.toString()));
      sb.append(", parameterMetaData: " + Arrays.deepToString(parameterMetaData_)); 
      sb.append(", resultSetMetaData: " + Arrays.deepToString(resultSetMetaData_));
      sb.append(", columnNames: " + Arrays.toString(columnNames_));
      sb.append(", statementAttributes: " + StatementAttributes.getReadableHoldability(getHoldability()) + ", " + 
              StatementAttributes.getReadableConcurrency(getConcurrency()) + ", " +
              StatementAttributes.getReadableType(getType()) + ", allowStaticRowsetCursors=" + StatementAttributes.getReadableAllowStaticRowsetCursors(isAllowStaticRowsetCursors())); 
      return sb.toString();
    }
    
    /**
     * Retrieves the timestamp in hexadecimal notation.
     */
    public static final String getTimestampAsString(long timestamp) {
        // For example, a timestamp of 1 returns "0000000000000001".
        byte[] timestampBytes = timestampToBytes(timestamp);
        return timestampBytesToString(timestampBytes);
    }
    
    public static String timestampBytesToString(byte[] timestampBytes) {
    	// A null token prints as the text "null", so toString works on a descriptor that has no
    	// token.
    	if (timestampBytes == null) return "null";
        // The buffer holds two hex digits for each of eight bytes, matching the arrays from
        // timestampToBytes and createReadableContoken.
        final char[] charBuffer = new char[16];
        int bCounter = 0;
        
        for(int j = 0 ; j < timestampBytes.length ; j++ ) {
            // Adding 256 maps a negative byte to 0..255 before it is split into nibbles. For
            // example, -1 becomes 255, which prints as "ff".
            int num = (timestampBytes[j]<0) ? timestampBytes[j]+256:(int)timestampBytes[j];
            charBuffer[ bCounter++ ] = digits[(num>>>4)&0xF];
            charBuffer[ bCounter++ ] = digits[num&0xF];
        }
        
        return new String(charBuffer);
    }
    
    /**
     * Transforms the long timestamp value into a byte array.
     * This will always return an array of 8 bytes.
     */
    public static final byte[] timestampToBytes(long timestamp) {
        // The long is written big-endian, with the most significant byte at index 0. For example,
        // 0x0102030405060708L becomes {1,2,3,4,5,6,7,8}, and 1L becomes seven zero bytes followed
        // by 1.
        byte[] buffer = new byte[8];
        int offset = 7;
        int pos;

        pos = offset; offset = pos-1; buffer[pos] = (byte)((timestamp >>> 0) & 0xFF);
        pos = offset; offset = pos-1; buffer[pos] = (byte)((timestamp >>> 8) & 0xFF);
        pos = offset; offset = pos-1; buffer[pos] = (byte)((timestamp >>> 16) & 0xFF);
        pos = offset; offset = pos-1; buffer[pos] = (byte)((timestamp >>> 24) & 0xFF);
        pos = offset; offset = pos-1; buffer[pos] = (byte)((timestamp >>> 32) & 0xFF);
        pos = offset; offset = pos-1; buffer[pos] = (byte)((timestamp >>> 40) & 0xFF);
        pos = offset; offset = pos-1; buffer[pos] = (byte)((timestamp >>> 48) & 0xFF);
        pos = offset; offset = pos-1; buffer[pos] = (byte)((timestamp >>> 56) & 0xFF);

        return buffer;
    }

    /**
     * Transforms the byte array back into a long timestamp.
     * Note: the byte array must be at least 8 bytes long
     */
    public static final long bytesToTimestamp(byte[] bytes) {
        // This is the inverse of timestampToBytes. Only bytes[0..7] are read, with bytes[7] as the
        // least significant, and anything past index 7 is ignored. Masking with 0xFF stops a
        // negative byte from sign-extending into the higher bits.
        long value = 0L;
        int offset = 7;
        int pos;

        pos = offset; offset = pos-1; value += (((long) bytes[pos]) & 0xFF) << 0;
        pos = offset; offset = pos-1; value += (((long) bytes[pos]) & 0xFF) << 8;
        pos = offset; offset = pos-1; value += (((long) bytes[pos]) & 0xFF) << 16;
        pos = offset; offset = pos-1; value += (((long) bytes[pos]) & 0xFF) << 24;
        pos = offset; offset = pos-1; value += (((long) bytes[pos]) & 0xFF) << 32;
        pos = offset; offset = pos-1; value += (((long) bytes[pos]) & 0xFF) << 40;
        pos = offset; offset = pos-1; value += (((long) bytes[pos]) & 0xFF) << 48;
        pos = offset; offset = pos-1; value += (((long) bytes[pos]) & 0xFF) << 56;

        return value;
    }
    
    /**
     * Transforms a hexadecimal string into a byte array.
     * The first 16 characters are read as 8 hex pairs.
     */
    public static final byte[] stringToBytes(String consistencyToken) {
        // The input must hold at least 16 hex characters. A shorter string makes substring throw
        // StringIndexOutOfBoundsException, and a non-hex pair makes Integer.valueOf throw
        // NumberFormatException. For example, "ff" parses to 255, which is stored as the byte -1.
        byte[] bytes = new byte[ 8 ];
        
        for(int i = 0 ; i < 16 ; i+=2 ) {                
            String hex = consistencyToken.substring(i,i+2);
            bytes[i/2] = (byte) Integer.valueOf( hex, 16 ).intValue();                
        }        
        return bytes;
    }
    
    /**
     * Digits for everything <= radix 36.
     */
    final static char [] digits = {
        '0' , '1' , '2' , '3' , '4' , '5' ,
            '6' , '7' , '8' , '9' , 'a' , 'b' ,
            'c' , 'd' , 'e' , 'f' , 'g' , 'h' ,
            'i' , 'j' , 'k' , 'l' , 'm' , 'n' ,
            'o' , 'p' , 'q' , 'r' , 's' , 't' ,
            'u' , 'v' , 'w' , 'x' , 'y' , 'z'
    };

	public String getId() {
		return id_;
	}

	public void setId(String id) {
		id_ = id;
	}
	
	
    public String getCursorName() {
        return cursorName_;
    }
    public void setCursorName(String cursorName) {
        cursorName_ = cursorName;
    }
    public boolean isForceSingleBindIsolation() {
        return forceSingleBindIsolation_;
    }
    
    public void setForceSingleBindIsolation(Boolean forceSingleBindIsolation) {
        // Passing null throws NullPointerException on unboxing.
        forceSingleBindIsolation_ = forceSingleBindIsolation.booleanValue();
    }



}
