package com.ibm.pdq.runtime.data.handlers;

import com.ibm.pdq.runtime.StoredProcedureResult;
import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.exception.DataSQLException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.handlers.RowHandler;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.db.JdbcData;
import com.ibm.pdq.runtime.internal.metadata.BeanInformationCache;
import com.ibm.pdq.runtime.internal.metadata.BeanIntrospection;
import com.ibm.pdq.runtime.internal.metadata.BeanPropertyInformation;
import com.ibm.pdq.runtime.internal.metadata.ParameterInfoArray;
import com.ibm.pdq.runtime.internal.metadata.SqlParameterInfo;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorImpl;
import com.ibm.pdq.runtime.internal.proxy.PDQResultSetProxyHandler;
import com.ibm.pdq.runtime.internal.proxy.ProxyCache;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.statement.JavaType;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.CallableStatement;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of StoredProcedureResult over a JDBC CallableStatement.
 */
@SuppressWarnings("unchecked")
public class BaseStoredProcedureResult implements StoredProcedureResult {

  /**
   * The descriptor of this stored procedure call, or null if the caller did not set one.
   */
  public StatementDescriptorImpl statementDescriptor_ = null;

  /**
   * The JDBC CallableStatement that is returning the result.
   */
  public CallableStatement cstmt_ = null;

  /**
   * This boolean is true if a CallableStatement has a current ResultSet not just a ResultSet that can be retrieved with getResultSet().
   */
  protected boolean callStmtHasResultSet_ = false;

  /**
   * If this CallableStatemnet doesn't have a ResultSet then this is the update count.
   */
  protected int callStmtUpdateCount_ = -1;

  /**
   * True if there are more result to process.
   */
  protected boolean alreadyHaveMoreResults_ = true;

  /**
   * The user parameters that were used when the stored procedure call was called.
   */
  public Object[] parametersFromMethod_ = null;

  /**
   * The values of the OUT and INOUT parameters, indexed by parameter marker position.
   * Entries for input only parameters are null.
   */
  public Object[] outputParameters_ = null;

  /**
   * The first ResultSet of the call, kept until it is handed out.
   */
  private ResultSet resultSet_;
 
  /**
   * Default constructor.
   */
  public BaseStoredProcedureResult()
  {
	  statementDescriptor_ = null;
	  cstmt_ = null;
	  callStmtHasResultSet_ = false;
	  callStmtUpdateCount_ = -1;
	  alreadyHaveMoreResults_ = true;
	  outputParameters_ = null;
	  parametersFromMethod_ = null;
  }
  
  /**
   * Constructor that initializes the values used to return a result to a user.
   * 
   * @param statementDescriptor The descriptor describing the stored procedure.
   * @param callStmt The callable statement being used to process the stored procedure.
   * @param parameters The user parameters that were passed when the stored procedure was called.
   */
  public BaseStoredProcedureResult(StatementDescriptorImpl statementDescriptor, CallableStatement callStmt, Object...parameters) {
    this.statementDescriptor_ = statementDescriptor;
    this.cstmt_ = callStmt;
    callStmtHasResultSet_ =  false;
    callStmtUpdateCount_ = -1;
    alreadyHaveMoreResults_ = true;
    outputParameters_ = null;
    this.parametersFromMethod_ = parameters;
  }

  /**
   * After a stored procdure call is made the results are processed. Each call parameter, if the parameter mode is defined to include output,
   * is filled in with the return values.
   * 
   * @param cstmt The JDBC callable statement that the method body uses to run the stored procedure.
   * @param returnOutAndInOutParms TRUE if the any output or inout parameters should be returned.
   * @throws DataRuntimeException if an error occurs while processing the output parameters.
   */
  public void getOutAndInOutParameters(CallableStatement cstmt, boolean returnOutAndInOutParms) throws DataRuntimeException  {
    this.cstmt_ = cstmt;
    
    // Get the parameter metadata
    ParameterInfoArray paramInfoArray = statementDescriptor_.getMethodInfoArray();

    // If no parameters were passed when the stored procedure was invoked then return.
    if (paramInfoArray == null){
      return;
    }

    int parameterMarkersInStatement = paramInfoArray.getSqlParameterInfo().size();
    //Array that contains the parameter modes IN,OUT,INOUT
    int[] parameterModeArray = statementDescriptor_.getParameterMetaDataMode();
    
    // The modes are checked before returnOutAndInOutParms, so a missing or short mode array is
    // logged even when output values are not wanted.
    if(outputParametersExist(cstmt, parameterMarkersInStatement, parameterModeArray) && returnOutAndInOutParms) {
      try {
        processOutParmsToUserParameters(cstmt, paramInfoArray, parameterMarkersInStatement, parameterModeArray, parametersFromMethod_);
      } catch (DataSQLException e) {
        throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,  Messages.getText("ERR_SP_FAILED_OUTP"), e, 10018);
      }
    }
  }
   
  /**
   * outputParameters_ must already be allocated with at least parameterMarkersInStatement entries
   * before this runs. Input-only positions are set to null so that indexes stay aligned with the
   * marker positions.
   */
  private void fillOutputParametersArray(CallableStatement cstmt, int parameterMarkersInStatement, int[] parameterModeArray) {
    //Loop through the parameters and fetch the OUT and INOUT values.
    for (int i = 0; i < parameterMarkersInStatement; i++) {
      int parameterMode = parameterModeArray[i]; 
      if ((ParameterMetaData.parameterModeInOut == parameterMode) || (ParameterMetaData.parameterModeOut == parameterMode) ){
        try {
          outputParameters_[i] = cstmt.getObject(i+1);
        } catch (SQLException e) {
          throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,  Messages.getText("ERR_SP_OUTP", i+1), e, 10028);
        }
      } else  {
        outputParameters_[i] = null;  //Input only parameters.
      } 
    }
  }
  
  /** 
   * Returns true if there are output parameters.
   * 
   * @param parameterMarkersInStatement The number of parameter markers in the statement.
   * @param parameterModeArray  Array that contains the modes of each parameter
   * @return TRUE if there is at least one output parameter.
   */
  private boolean outputParametersExist(CallableStatement cstmt, int parameterMarkersInStatement, int[] parameterModeArray) {
    boolean hasOutputParameter = false;
    
    //Check to see if anything exists before getting the number of parameters from the Array.
    if((0 >= parameterMarkersInStatement) || (null != parameterModeArray && parameterMarkersInStatement <= parameterModeArray.length)) {
     //If there are markers in SQL statement and there is a validation mode array then get the modes.
    for (int i = 0; i < parameterMarkersInStatement; i++) {
      int parameterMode = parameterModeArray[i]; 
      if ((ParameterMetaData.parameterModeInOut == parameterMode) || (ParameterMetaData.parameterModeOut == parameterMode)) {
          hasOutputParameter = true;
          break;
        } 
      }
      // This returns on the first OUT or INOUT mode it finds. For example, modes of IN, IN, OUT
      // return true once the third entry is reached.
      return hasOutputParameter;
    } else {
      Logger apilog = Log.getAPILogger();
      String statement = (null == this.statementDescriptor_) ? null : this.statementDescriptor_.getOriginalSql();  
      statement = (null == statement || 0 == statement.length()) ? "" : "The SQL statment is: \"" + statement + "\""; 
      //General statement for all other drivers.
      if (null != apilog) {
        apilog.log(Level.FINER, "An SQL statement contains parameter markers, but the metadata for the parameters was not set correctly.  " + statement);
      }
      // Missing or too short metadata is only logged at FINER and is treated as having no output
      // parameters. In that case no values are copied back.
      return hasOutputParameter;
    } 
  }
  
  
  private void processOutParmsToUserParameters(CallableStatement cstmt, ParameterInfoArray paramInfoArray, int parameterMarkersInStatement, int[] parameterModeArray, Object...parameters) throws DataSQLException  {
    JdbcData.InputParameterType [] parameterTypeInMethod = statementDescriptor_.getParameterTypeinMethod();
    // Maps a method parameter index to the property map of the bean passed at that index. Only
    // bean-typed parameters get an entry.
    Map<Integer, Map<String,BeanPropertyInformation>> outputBeansInfo = new HashMap<Integer, Map<String, BeanPropertyInformation>>();
    Map<String, BeanPropertyInformation> singleBeanInfo = null;
    int paramsPassed = parameterTypeInMethod.length;
    for (int j = 0; j < paramsPassed; j++) {
      if(parameterTypeInMethod[j] == JdbcData.InputParameterType.INPUT_PARAMETERS_AS_BEAN) {
        // A null bean argument at this position causes a NullPointerException here.
        singleBeanInfo = BeanInformationCache.getBeanInformation(parameters[j].getClass()).getBeanPropertyMap();
        outputBeansInfo.put(j, singleBeanInfo);
      } 
    }
    
    for (int i = 0; i < parameterMarkersInStatement; i++) {
       int parameterMode = parameterModeArray[i]; 
       if ((ParameterMetaData.parameterModeInOut == parameterMode) || (ParameterMetaData.parameterModeOut == parameterMode))   {

          SqlParameterInfo.ParameterEntryInfoInSQL parameterInfoForSQLString = paramInfoArray.getSqlParameterInfo().get(i).getParameterEntryTypeInSQLString();
          int methodParameterPositon; 
          String hostVariableName;
          // JDBC parameter indexes are one-based while i is zero-based. That is why the reads
          // below use i+1; marker i=0 is read as parameter 1.
          switch (parameterInfoForSQLString) {
            case isPositionalParameterMarker__:
              // Positional markers map to the method argument recorded for the marker. That
              // position can differ from the marker index i.
              methodParameterPositon = paramInfoArray.getSqlParameterInfo().get(i).getParameterPositionZeroBased();
              returnOutParameter(cstmt, i, parameters[methodParameterPositon]);
              break;
            case isNonPositionalParameterMarker__:
              // Non-positional markers assume the marker index and the method argument index are
              // the same.
              returnOutParameter(cstmt, i, parameters[i]);
              break;
            case isHostVariable__:
              // A host variable reference is only resolved when the method has exactly one
              // argument. That argument must be either a Map or a bean.
              if (parameters.length > 1) {
                  throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_MULTIPLE_METHOD_PARAMETERS_WITH_HOST_VARIABLE_INLINE", parameters.length), null, 10029);
              }
              hostVariableName = paramInfoArray.getSqlParameterInfo().get(i).getHostVariableName();
              if (parameterTypeInMethod[0] == JdbcData.InputParameterType.INPUT_PARAMETERS_AS_OBJECT_MAP) {
                // getOutputParms fills outputParameters_ with every OUT and INOUT value once, on
                // its first call. Later calls reuse the same array.
                getOutputParms();
                ((Map<Object, Object>) parameters[0]).put(hostVariableName, outputParameters_[i]);
              } else {
                // outputBeansInfo only has an entry for index 0 when that argument was classified
                // as a bean. Otherwise the lookup finds nothing.
                returnOutputParameterUsingBean(cstmt, i, hostVariableName, outputBeansInfo.get(0), parameters[0]);
              }
              break;
            case isOutputParmMarker__:
              returnOutParameter(cstmt, i, parameters[i]);
              break;
            case isBean_OR_Map__:
              methodParameterPositon = paramInfoArray.getSqlParameterInfo().get(i).getParameterPositionZeroBased();
              hostVariableName = paramInfoArray.getSqlParameterInfo().get(i).getHostVariableName();
              // A bean or Map reference names its method argument by position. The output value is
              // either put into the Map under the host variable name or written into the bean
              // property.
              if (parameterTypeInMethod[methodParameterPositon] == JdbcData.InputParameterType.INPUT_PARAMETERS_AS_OBJECT_MAP) {
                getOutputParms();
                ((Map<Object, Object>) parameters[methodParameterPositon]).put(hostVariableName, outputParameters_[i]);
              } else {
                returnOutputParameterUsingBean(cstmt, i, hostVariableName, outputBeansInfo.get(methodParameterPositon), parameters[methodParameterPositon]);
              }
              break;
          }
      }
    }
    
  }
  

  @Override
  public void close() {
    // Calling close a second time does nothing.
    if (this.cstmt_ == null) {
      // Call statement is already closed.
      return;
    } 
    try {
      this.cstmt_.close();
    } catch (SQLException e) {
      //Client calling this should only get a runtime.
      throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,  Messages.getText("ERR_STMT_CLOSE"), e, 10030);
    } finally {
      // cstmt_ is cleared even when close fails, so this object counts as closed either way.
      this.cstmt_ = null;
    }
  }
  
  
  /**
   * @return statementDescriptor_  
   * The stored procedure statement descriptor.
   */
  public StatementDescriptorImpl getStatementDescriptor(){
    return statementDescriptor_;
  } 
  
  /**
   * Sets the statement descriptor.
   * 
   * @param statementDescriptor The statement descriptor that this procedure call result is running.
   */
  public void setStatementDescriptor(StatementDescriptorImpl statementDescriptor){
    this.statementDescriptor_ = statementDescriptor;
  }

  
  private void returnOutputParameterUsingBean(CallableStatement cstmt, int parameterMarkerIndex, String hostVariableName, Map<String,BeanPropertyInformation> beanProperty, Object userbeanObject) 
                                    throws DataSQLException  {
      
    //Use bean introspection to get the named field from the bean.
    Class beanClass = userbeanObject.getClass();
    Method wrapperMethod = null;
    Method writeMethod = null;
    Field propertyField = null;
    BeanPropertyInformation propertyInfo = null;
    JavaType propertyType = null;
    
    //Object to be set in the user bean field.
    Object ret = null;

    //properties names are case sensitive,
    //set and get each field from the user java beans.
    propertyInfo = BeanIntrospection.getPropertyUsingCaseSensitiveName(beanProperty, hostVariableName);

    // When no property matches the host variable name, the output value is silently dropped.
    if (propertyInfo != null) {
    //Bean has a getter and setter method.
      writeMethod =  propertyInfo.getWriteMethod();
      
      //Bean has a public field.
      propertyField = propertyInfo.getFieldFromIntrospector();

      propertyType = propertyInfo.propertyType_;
	  try {
	    // The value is read as the property's own JavaType, so the read matches the target type.
	    ret = getColumnValue(cstmt, parameterMarkerIndex+1, propertyType);
	  } catch (SQLException e) {
	    throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_SP_OUTP", parameterMarkerIndex+1), e, 10583);
	  }
      
      try {
         if (writeMethod != null) {
            //call set<fieldname>
            writeMethod.invoke(userbeanObject, ret);
         } else {
            if (propertyField != null) {
               //public field set field.
               propertyField.set(userbeanObject, ret);
            } else {
               //If the bean is extending a class then it may
               // contain a Get method with parameters
               if (null == (wrapperMethod = findSetWrapperMethodInBean(beanClass)))  {
                   throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_FIELD_NOT_FND", hostVariableName), null, 10031);
               }
               
               wrapperMethod.invoke(userbeanObject, hostVariableName, ret);
            }
         }
      } catch (IllegalAccessException e) {
          throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_SET_VAL", hostVariableName), e, 10032);
      } catch (InvocationTargetException e) {
          throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_SET_VAL", hostVariableName), e, 10262);
      }
    }
  }
  
  /**
   * A lookup failure of any kind is reported as null, and the caller turns that into
   * ERR_FIELD_NOT_FND.
   */
  private Method findSetWrapperMethodInBean(Class beanClass) {
    try {
       return getMethodWithParmsForClass(beanClass);
    } catch (SecurityException e1) {
       return null;
    } catch (NoSuchMethodException e1) {
       return null;
    } catch (PrivilegedActionException e) {
       return null;
    }
  }
    

  /**
   * If an output parameter is defined then this method stores its value in the first element of the user's Object[] parameter.
   * 
   * @param cstmt The stored procedure call from which values are to be retrieved.
   * @param index The zero based position of the output parameter in the sql string.
   * @param mutableObject The user parameter corresponding to the output parameter.
   */
  public void returnOutParameter(CallableStatement cstmt, int index,  Object mutableObject) {
    // A null argument receives no value. Only an Object[] argument is written, and only its first
    // element. Any other type is ignored without error.
    if ( mutableObject == null){
      return;
    }
    if (mutableObject instanceof Object[]){
      Object[] parm = (Object[])mutableObject;
      Object val = null;
      try {
        val = cstmt.getObject(index + 1);
      } catch (SQLException e) {
        throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_SP_OUTP", index+1), e, 10645);
      }
      // The output value overwrites element 0 of the caller's array. An empty array causes an
      // ArrayIndexOutOfBoundsException here.
      parm[0]= val;
    }
  }
  public Object[] getUserParameters() {
    return parametersFromMethod_;
  }
  
  public void setUserParameters(Object[] parametersFromUser) {
    this.parametersFromMethod_ = parametersFromUser;
  }
  
  
  public void setCallableStatement(CallableStatement cstmt){
    this.cstmt_ = cstmt;
  }
  
  private ResultSet checkPreconditionsAndGetResultSet(boolean needResultSetForUser) throws DataRuntimeException {
    // Every result getter first advances with moveToNext, so each getter call consumes one result.
    // A null return means no results remain, and by then the statement has been closed.
    if (moveToNext() ==  false) {
      return null;
    } 
    
    // Throws when the current result is an update count rather than a ResultSet. The result has
    // still been consumed at this point.
    if (!callStmtHasResultSet_)   { 
       throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,  Messages.getText("ERR_NO_RS"), null, 10034);
    }
    if (this.cstmt_ == null) {
        throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,  Messages.getText("ERR_SP_CLOSED"), null, 10033);
    }

    // A result has now been handed out, so the next moveToNext must advance the statement rather
    // than reuse the current position.
    this.alreadyHaveMoreResults_ = false;
    ResultSet resultSet = resultSet_; 
    // resultSet_ holds the first ResultSet captured by setupForResults. It is handed out once and
    // then cleared, so later results are fetched from the statement instead.
    if(resultSet_ == null ) {
      try {
        resultSet = cstmt_.getResultSet();
      } catch (SQLException e) {
        throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,  Messages.getText("ERR_GET_RS"), e, 10035);
      } 
    } else {
      resultSet_ = null;
    }
    // When the caller supplies its own handler, the ResultSet is wrapped in a proxy before being
    // passed on. The built-in list and iterator handlers get the raw ResultSet.
    if (needResultSetForUser) {
      return (ResultSet)  ProxyCache.createInstance(resultSet, new PDQResultSetProxyHandler(resultSet, true));
    }
    
    return resultSet;
  }

  /**
   * @return a previous point in time array containing the return values mapped into column field names and field values
   */
  @Override
  public Map<String, Object>[] getArray() {
    ResultSet resultSet = checkPreconditionsAndGetResultSet(false);
    if (resultSet == null) {
      return null;
    }
    
    //get a list of Map<String, Object>, then convert that into an array
    ListResultHandler<Map<String, Object>> listResultHandler = new ListCallResultHandler<Map<String, Object>>(new MapRowHandler());
    List<Map<String, Object>> results = listResultHandler.handle(resultSet);
    // The array is created with the element class Map, so an empty result gives an empty array
    // rather than null.
    return results.toArray((Map<String, Object>[]) Array.newInstance(Map.class, results.size()));
  }

  /**
   * @return a previous point in time array containing the return values mapped into the beanClass
   */
  @Override
  public <T> T[] getArray(Class<T> beanClass){
    ResultSet resultSet = checkPreconditionsAndGetResultSet(false);
    if (resultSet == null) {
      return null;
    }
    
    //get a list of T, then convert that into an array
    ListResultHandler<T> listResultHandler = new ListCallResultHandler<T>(beanClass);
    List<T> results = listResultHandler.handle(resultSet);
    return results.toArray((T[]) Array.newInstance(beanClass, results.size()));
  }

  /**
   * @return a previous point in time array containing the return values for a single row mapped by singleRowHandler
   */
  @Override
  public <T> T[] getArray(RowHandler<T> singleRowHandler) {
    ResultSet resultSet = checkPreconditionsAndGetResultSet(true);
    if (resultSet == null) {
      return null;
    }
    
    //get a list of T, then convert that into an array
    ListResultHandler<T> listResultHandler = new ListCallResultHandler<T>(singleRowHandler);
    List<T> results =   listResultHandler.handle(resultSet);
    // The element type is taken from the first row's class. An empty result has no row to take
    // it from and gives null, as queryArray with a row handler does, and mixed row subclasses can
    // cause an ArrayStoreException.
    if (results.isEmpty()) {
      return null;
    }
    return results.toArray((T[]) Array.newInstance(results.get(0).getClass(), results.size()));
  }

  /**
   * @return a previous point in time array containing the return values for a single row mapped by singleRowHandler
   */
  @Override
  public <T> T[] getArray(Class<T> returnClass, RowHandler<T> singleRowHandler) {
    ResultSet resultSet = checkPreconditionsAndGetResultSet(true);
    if (resultSet == null) {
      return null;
    }
  
    //get a list of T, then convert that into an array
    ListResultHandler<T> listResultHandler = new ListCallResultHandler<T>(singleRowHandler);
    List<T> results =  listResultHandler.handle(resultSet);
    return results.toArray((T[]) Array.newInstance(returnClass, results.size()));
  }
  
  public CallableStatement getCallStatement() {
    return cstmt_;
  } 


  /**
   * @return an iterator for streaming results containing the return values mapped into column field names and field values
   */
  @Override
  public Iterator<Map<String, Object>> getIterator() {
    ResultSet resultSet = checkPreconditionsAndGetResultSet(false);
    if (resultSet == null) {
      return null;
    }
    
    IteratorResultHandler<Map<String, Object>> iteratorResultHandler = new IteratorCallResultHandler<Map<String, Object>>(new MapRowHandler());
    return iteratorResultHandler.handle(resultSet);
  }

  /**
   * @return an iterator for streaming results containing the return values mapped into the beanClass
   */
  @Override
  public <T> Iterator<T> getIterator(Class<T> beanClass) {
    ResultSet resultSet = checkPreconditionsAndGetResultSet(false);
    if (resultSet == null) {
      return null;
    }
    
    IteratorResultHandler<T> iteratorResultHandler = new IteratorCallResultHandler<T>(beanClass);
    return iteratorResultHandler.handle(resultSet);
  }

  /**
   * @return an iterator for streaming results containing the return values for a single row mapped by singleRowHandler
   */
  @Override
  public <T> Iterator<T> getIterator(RowHandler<T> singleRowHandler) {
    ResultSet resultSet = checkPreconditionsAndGetResultSet(true);
    if (resultSet == null) {
      return null;
    }
    
    IteratorResultHandler<T> iteratorResultHandler = new IteratorCallResultHandler<T>(singleRowHandler);
    return iteratorResultHandler.handle(resultSet);
  }

  /**
   * @return a list containing the return values mapped into column field names and field values
   */
  @Override
  public List<Map<String, Object>> getList() {
    ResultSet resultSet = checkPreconditionsAndGetResultSet(false);
    if (resultSet == null) {
      return null;
    }
    
    ListResultHandler<Map<String, Object>> listResultHandler = new ListCallResultHandler<Map<String, Object>>(new MapRowHandler());
    return listResultHandler.handle(resultSet);
  }

  /**
   * @return a list containing the return values mapped into the beanClass
   */
  @Override
  public <T> List<T> getList(Class<T> beanClass) {
    ResultSet resultSet = checkPreconditionsAndGetResultSet(false);
    if (resultSet == null) {
      return null;
    }
    
    ListResultHandler<T> listResultHandler = new ListCallResultHandler<T>(beanClass);
    return listResultHandler.handle(resultSet);
  }

  /**
   * @return a list containing the return values for a single row mapped by singleRowHandler
   */
  @Override
  public <T> List<T> getList(RowHandler<T> singleRowHandler) {
    ResultSet resultSet = checkPreconditionsAndGetResultSet(true);
    if (resultSet == null) {
      return null;
    }
    
    ListResultHandler<T> listResultHandler = new ListCallResultHandler<T>(singleRowHandler);
    return listResultHandler.handle(resultSet);
  }
    
  /**
   * Returns the values of all OUT and INOUT parameters.
   * 
   * @return the output parameters associated with this call.
   */
  public Object[] getOutputParms() {
    if (cstmt_ == null) {
      throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_SP_CLOSED"), null, 10036);
    }
    if (null == outputParameters_) {
      int parameterMarkersInStatement = 0;
      // The array is sized from the mode array rather than from the SQL parameter list. A
      // descriptor without modes causes a NullPointerException here.
      int[] parameterModeArray = statementDescriptor_.getParameterMetaDataMode();
      parameterMarkersInStatement = parameterModeArray.length;
      outputParameters_ = new Object[parameterMarkersInStatement];
      
      fillOutputParametersArray(cstmt_, parameterMarkersInStatement, parameterModeArray);
    }
   
    return outputParameters_;
  }

  @Override
  public <T> T getQuery(ResultHandler<T> resultHandler) {
    ResultSet resultSet = checkPreconditionsAndGetResultSet(true);
    if (resultSet == null) {
      return null;
    }
    
    return resultHandler.handle(resultSet);
  }

  @Override
  public ResultSet getResults() {
    ResultSet resultSet = checkPreconditionsAndGetResultSet(true);
    return resultSet;
  }

  /**
   * Reading the update count counts as consuming the current result, just as a result getter does.
   */
  private int getUpdateCount() {
    this.alreadyHaveMoreResults_ = false;
    return callStmtUpdateCount_;
  }
  
  
  /**
   * Positions this object on the first result right after the call has executed. The first
   * ResultSet is cached in resultSet_ so that the first moveToNext does not advance past it. When
   * there is no ResultSet, the update count is recorded instead.
   */
  public void setupForResults(CallableStatement cstmt) throws SQLException {
    this.alreadyHaveMoreResults_ = true;
    this.callStmtUpdateCount_ = -1;
    
    this.cstmt_ = cstmt;
    this.resultSet_ = cstmt_.getResultSet();
    callStmtHasResultSet_ = (this.resultSet_ != null) ? true : false;
    if(!callStmtHasResultSet_){
      this.callStmtUpdateCount_ = cstmt.getUpdateCount();
    }
  }

  private boolean hasMoreResults() {
    if (this.cstmt_ == null) {
      throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_SP_CLOSED"), null, 10038);
    }
    return  hasResultSet() || this.callStmtUpdateCount_ != -1;
  }

  private boolean hasResultSet() {
    if (this.cstmt_ == null) {
      throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_SP_CLOSED"), null, 10039);
    }
    return this.callStmtHasResultSet_;
  }

  @Override
  public boolean moveToNext() {
    if (this.cstmt_ == null) {
      throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_SP_CLOSED"), null, 10040);
    }
    // alreadyHaveMoreResults_ being true means setupForResults already positioned the statement on
    // a result that nobody has consumed yet. The first call only clears the flag and does not
    // advance. Later calls advance with getMoreResults.
    if (!this.alreadyHaveMoreResults_) {
      this.alreadyHaveMoreResults_ = true;
      this.callStmtUpdateCount_ = -1;
      
      try {
        // Passing KEEP_CURRENT_RESULT keeps any ResultSet already handed to the caller open while
        // the statement advances. If the driver closed the current result here, an iterator
        // returned earlier would fail partway through.
        callStmtHasResultSet_ = cstmt_.getMoreResults(PreparedStatement.KEEP_CURRENT_RESULT); // previously returned ResultSets stay open
        if(!callStmtHasResultSet_){
          this.callStmtUpdateCount_ = cstmt_.getUpdateCount();
        }
      } catch (SQLException e) {
        throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_MORE_RES"), e, 10263);
      } 
    } else {
      // The first call after setupForResults consumes the already fetched result. Clearing the
      // flag here makes the next call advance the statement.
      this.alreadyHaveMoreResults_= false;
    }
    
    // There are more results when the current result is a ResultSet, or when it is an update count
    // other than -1. JDBC uses -1 to signal that no results are left.
    boolean hasMoreRes = hasMoreResults();
    if (!hasMoreRes) {
      // Once the results run out, the statement is closed automatically and cstmt_ becomes null.
      // Any later call to moveToNext, getOutputParms or a result getter then throws ERR_SP_CLOSED.
      // Output parameters therefore have to be read before the results are exhausted.
      this.close();
    }
    
    return hasMoreRes;
  }
  
  public void setCallStatement(CallableStatement callStatement) {
    this.cstmt_ = callStatement;
  }
  
  private Object getColumnValue(CallableStatement cstmt, int column, JavaType type) throws SQLException {
    Object value = null;
    
    // A type not listed in this switch yields null.
    switch (type) {
      case STRING:
        value = cstmt.getString(column);
        break;
      // Wrapper types become null when the database value is SQL NULL. The SIMPLE_ primitive
      // variants keep the driver's default value, such as false or 0.
      case BOOLEAN:
        value = cstmt.getBoolean(column);
        if (cstmt.wasNull()) {
          value = null;  
        }
        break;
      case SIMPLE_BOOLEAN:
        value = cstmt.getBoolean(column);
        break;
      case BYTE:
        value = cstmt.getByte(column);
        if (cstmt.wasNull()) {
          value = null;
        }
        break;
      case SIMPLE_BYTE:
        value = cstmt.getByte(column);
        break;
      case SHORT:
        value = cstmt.getShort(column);
        if (cstmt.wasNull()) {
          value = null;  
        }
        break;
      case SIMPLE_SHORT:
        value = cstmt.getShort(column);
        break;
      case INTEGER:
        value = cstmt.getInt(column);
        if (cstmt.wasNull()) {
          value = null;  
        }
        break;
      case SIMPLE_INTEGER:
        value = cstmt.getInt(column);
        break;
      case LONG:
        value = cstmt.getLong(column);
        if (cstmt.wasNull()) {
          value = null;  
        }
        break;
      case SIMPLE_LONG:
        value = cstmt.getLong(column);
        break;
      case FLOAT:
        value = cstmt.getFloat(column);
        if (cstmt.wasNull()) {
          value = null;  
        }
        break;
      case SIMPLE_FLOAT:
        value = cstmt.getFloat(column);
        break;
      case DOUBLE:
        value = cstmt.getDouble(column);
        if (cstmt.wasNull()) {
          value = null;  
        }
        break;
      case SIMPLE_DOUBLE:
        value = cstmt.getDouble(column);
        break;
      case BYTE_ARRAY:
        value = cstmt.getBytes(column);
        break;
      case DATE:
        value = cstmt.getDate(column);
        break;
      case TIME:
        value = cstmt.getTime(column);
        break;
      case TIMESTAMP:
        value = cstmt.getTimestamp(column);
        break;
      case BIGDECIMAL:
        value = cstmt.getBigDecimal(column);
        break;
      case BLOB:
        value = cstmt.getBlob(column);
        break;
      case CLOB:
        value = cstmt.getClob(column);
        break;
      case OBJECT:
         value = cstmt.getObject(column);
         break;
    }

    return value;
  }
  
 private final static Class[] SHORT_SET_PARAMS = new Class[] {String.class, Object.class};
 
 private Method getMethodWithParmsForClass(final Class beanClass) throws PrivilegedActionException, SecurityException, NoSuchMethodException {
   // Under a security manager the reflective lookup runs inside doPrivileged. Any
   // NoSuchMethodException then arrives wrapped in a PrivilegedActionException.
   if (DataProperties.runningUnderSecurityManager_) {
     return (Method) AccessController.doPrivileged(getMethodWithParms(beanClass, "get", SHORT_SET_PARAMS));
   } else {
     return (Method) getMethodWithParmsNoSM(beanClass, "get", SHORT_SET_PARAMS);
   }
 }
      
 private static Method getMethodWithParmsNoSM(Class beanClass, String methodName,  Class[] parmTypes) throws SecurityException, NoSuchMethodException  {
   return (Method) beanClass.getMethod(methodName,  parmTypes);
 }
  
 private static final PrivilegedExceptionAction<Method> getMethodWithParms(final Class beanClass, final String methodName, final Class[] parmTypes){
   try {
     return new PrivilegedExceptionAction<Method>() {
       public Method run() throws NoSuchMethodException {
         return getMethodWithParmsNoSM(beanClass, methodName, parmTypes);
       }
     };
   } catch (Throwable t) {
     throw sneakyThrow(t);
   }
 }

 // Rethrows any throwable without declaring it.
 @SuppressWarnings("unchecked")
 private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t ) throws T {
     // The unchecked cast lets a checked exception be thrown without declaring it.
     throw (T)t;
 }

}
