package com.ibm.pdq.runtime.internal.db;

import com.ibm.pdq.runtime.Data;
import com.ibm.pdq.runtime.ResultIterator;
import com.ibm.pdq.runtime.StoredProcedureResult;
import com.ibm.pdq.runtime.data.handlers.BaseCallHandler;
import com.ibm.pdq.runtime.data.handlers.IteratorResultHandler;
import com.ibm.pdq.runtime.data.handlers.ListResultHandler;
import com.ibm.pdq.runtime.data.handlers.MapRowHandler;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.UpdateManyException;
import com.ibm.pdq.runtime.generator.GeneratorData;
import com.ibm.pdq.runtime.generator.HandlerContainer;
import com.ibm.pdq.runtime.handlers.CallHandler;
import com.ibm.pdq.runtime.handlers.CallHandlerWithParameters;
import com.ibm.pdq.runtime.handlers.ParameterHandler;
import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.handlers.RowHandler;
import com.ibm.pdq.runtime.handlers.RowHandlerWithParameters;
import com.ibm.pdq.runtime.internal.metadata.StatementAttributes;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorImpl;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.statement.Hook;
import com.ibm.pdq.runtime.statement.StatementDescriptor;

import java.lang.reflect.Array;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * DataImpl is the base class implementations of data queries types (for example, query,
 * queryList, queryFirst, queryArray, queryIterator) and update types (for example, update,
 * updateMany).
 *
 */

public abstract class DataImpl implements GeneratorData
{

  /** The instance logger. */
  protected Logger logger_ = apiLogger__;

  /**
   * Hook called before and after each statement, if set.
   */
  protected Hook hook_;

  /**
   * SQL overrides.
   */
  protected Map<Object,Object> sqlOverrides_;
  
  /** Set while a heterogeneous batch is in progress. */
  protected boolean isHeteroBatch_;
  
  /** API logger.  */  
  static final Logger apiLogger__ = Log.getAPIDynamicLogger();

  /**
   *   static logger
   */
  protected static final Logger staticLogger__ =   Log.getAPIStaticLogger();
  
  /**
   * dynamic  logger
   */
  protected static final Logger dynamicLogger__ = Log.getAPIDynamicLogger();

  
  // Methods that must be implemented by subclasses are defined below

  protected abstract ResultSet queryResultsInternal_(StatementDescriptorImpl statementDescriptor_impltor, Object... parameters);
  
  protected abstract ResultSet queryResultsWrapped_(StatementDescriptorImpl statementDescriptorImplementor, Object... parameters);
  
  protected abstract int update_(String[] columnNames, StatementDescriptorImpl statementDescriptor_impltor, Object... parameters);

  protected abstract <ROW> ROW update_(Class<ROW> returnClass, String[] columnNames, StatementDescriptorImpl statementDescriptorImplementor, Object... parameters);

  protected abstract <T> int[] updateMany_(StatementDescriptorImpl statementDescriptor_impltor, Iterator<T> parameterIterator, T[] parameterArray);

  protected abstract <CAL> CAL call_(CallHandler<CAL> callHandler, StatementDescriptorImpl statementDescriptor_impltor, Object... parameters);

  protected abstract <CAL> CAL call_(StatementDescriptorImpl statementDescriptor_impltor, Object... parameters);

  protected abstract <ROW> int update_(ROW returnObject, StatementDescriptor statementDescriptor, HandlerContainer<?, ? extends ROW, ?> handlerContainer, Object... parameters);

  protected abstract int update_(StatementDescriptor statementDescriptor, HandlerContainer<?, ?, ?> handlerContainer, Object... parameters);

  protected abstract <ROW> Iterator<ROW> queryIterator_(StatementDescriptor statementDescriptor, HandlerContainer<?, ? extends ROW, ?> handlerContainer, Object... parameters);

  protected abstract <ROW> ROW[] queryArray_(StatementDescriptor statementDescriptor, HandlerContainer<?, ? extends ROW, ?> handlerContainer, Class<ROW> returnClass, Object... parameters);

  protected abstract <CAL> CAL call_(StatementDescriptor statementDescriptor, HandlerContainer<?, ?, ? extends CAL> handlerContainer, Object... parameters);

  protected abstract <ROW> ROW queryFirst_(StatementDescriptor statementDescriptor, HandlerContainer<?, ? extends ROW, ?> handlerContainer, Object... parameters);

  protected abstract <RES> RES query_(StatementDescriptor statementDescriptor, HandlerContainer<? extends RES, ?, ?> handlerContainer, Object... parameters);

  protected abstract <ROW> List<ROW> queryList_(StatementDescriptor statementDescriptor, HandlerContainer<?, ? extends ROW, ?> handlerContainer, Object... parameters);

  protected abstract ResultSet queryResults_(StatementDescriptor statementDescriptor, HandlerContainer<?, ?, ?> handlerContainer, Object... parameters);

  protected abstract <T> int[] updateMany_(StatementDescriptor statementDescriptor, HandlerContainer<?, ?, ?> handlerContainer, T[] parameterArray, Iterator<T> parameterIterator, Iterable<T> parameterIterable);

  protected abstract <T> int[] updateManyHeterogeneous_(String... batchSQL);
  
  protected abstract <RES> RES queryInternal_(StatementDescriptorImpl statementDescriptor_impltor, Object... parameters);
  
  protected abstract <T> T queryResultsWrappedImpl_(StatementDescriptorImpl statementDescriptorImplementor, Object... parameters);

  protected abstract StatementDescriptorImpl buildInlineStatementDescriptor_(String methodNameForLogging, int[] statementAttributes, String sql, String[] columnNames, ParameterHandler parameterHandler, ResultHandler<?> resultHandler, CallHandlerWithParameters<?> callHandler, Object... parameters);
  
  // --------------------------------------------------------------------------
  /*
   * API IMPLEMENTATION
   */

  
  /**
   * Execute the query as a RowHandler and return the ResultHandler result.
   * 
   * <p/>This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescriptor for the given {@link Selectable} statement type with the given SQL 
   * string and the default sql type of {@link SqlStatementType#QUERY}
   * <li>calling <code>com.ibm.pdq.runtime.Query.query(StatementDescriptor, ResultHandler, Object...)</code>.
   * </ul>
   * </p>
   *
   * @param sql The SQL string to execute.
   * 
   * @param resultHandler The ResultHandler for this statement descriptor.
   * 
   * @param parameters One or more substitution parameters for the SQL statement.
   * 
   * @return The result of this data access.
   * 
   * @see com.ibm.pdq.runtime.Query#query(StatementDescriptor, ResultHandler, Object...)
   */
  @Override
  public <RES> RES query(String sql,
                         ResultHandler<RES> resultHandler,
                         Object... parameters)
  {
    // Entry and exit tracing happens only at FINER or finer, so the cost of building trace output
    // is avoided otherwise.
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "query"); //$NON-NLS-1$
    
    // Every query and call entry point refuses to run while a heterogeneous batch is open. Each
    // throw carries its own numeric id, so the source of the error can be told apart.
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "query"), null, 10429);  //$NON-NLS-1$ //$NON-NLS-2$ 
  
    // Build an inline SD.    
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("query(java.lang.String,com.ibm.pdq.runtime.handlers.ResultHandler<T>,java.lang.Object[])", StatementAttributes.getStatementAttributesDefaultArray(), sql, null, null, resultHandler, null, parameters); 
    
    // Pre hook, execution and post hook always run in this order. A hook must not expect post if
    // execution throws.
    callHookPre(inlineSD, parameters);
    RES result = queryResultsWrappedImpl_(inlineSD, parameters);
    callHookPost(inlineSD, result, parameters);
    
    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "query", result); //$NON-NLS-1$
    return result;
  }
  
  /**
   * Execute the query as a RowHandler and return the ResultHandler result.
   * 
   * <p/>This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescriptor for the given {@link Selectable} statement type 
   * with the given SQL string and the default sql type of {@link SqlStatementType#QUERY}
   * <li>calling <code>com.ibm.pdq.runtime.Query.query(StatementDescriptor, ResultHandler, Object...)</code>.
   * </ul>
   * </p>
   *
   * @param type One of the JDBC constants from ResultSet:
   * <ul>
   * <li>ResultSet.TYPE_FORWARD_ONLY</li>
   * <li>ResultSet.TYPE_SCROLL_INSENSITIVE</li>
   * <li>ResultSet.TYPE_SCROLL_SENSITIVE</li>
   * </ul>
   * 
   * @param concurrency One of the JDBC constants from ResultSet:
   * <ul>
   * <li>ResultSet.CONCUR_READ_ONLY</li>
   * <li>ResultSet.CONCUR_UPDATABLE</li>
   * </ul>
   * 
   * @param holdability One of the JDBC constants from ResultSet:
   * <ul>
   * <li>ResultSet.HOLD_CURSORS_OVER_COMMIT</li>
   * <li>ResultSet.CLOSE_CURSORS_AT_COMMIT</li>
   * </ul>
   * 
   * @param sql The SQL string to execute.
   * 
   * @param resultHandler The ResultHandler for this descriptor.
   * 
   * @param parameters One or more substitution parameters for the SQL statement.
   * 
   * @return The result of this data access.
   * 
   * @see com.ibm.pdq.runtime.Query#query(StatementDescriptor, ResultHandler, Object...)
   */

  public <RES> RES query(int type, int concurrency, int holdability, String sql, ResultHandler<RES> resultHandler,
                         Object... parameters)
  {
    // A null ParameterHandler leaves parameter setting to the descriptor's default handling; the
    // cast selects the ParameterHandler overload.
    return query(type, concurrency, holdability, sql, (ParameterHandler)null, resultHandler, parameters);
  }

  /**
   * Execute the query as a RowHandler and return the ResultHandler result.
   * 
   * <p/>This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescriptor for the given {@link Selectable} statement type 
   * with the given SQL string and the default sql type of {@link SqlStatementType#QUERY}
   * <li>calling <code>com.ibm.pdq.runtime.Query.query(StatementDescriptor, ResultHandler, Object...)</code>.
   * </ul>
   * </p>
   *
   * @param type One of the JDBC constants from ResultSet:
   * <ul>
   * <li>ResultSet.TYPE_FORWARD_ONLY</li>
   * <li>ResultSet.TYPE_SCROLL_INSENSITIVE</li>
   * <li>ResultSet.TYPE_SCROLL_SENSITIVE</li>
   * </ul>
   * 
   * @param concurrency One of the JDBC constants from ResultSet:
   * <ul>
   * <li>ResultSet.CONCUR_READ_ONLY</li>
   * <li>ResultSet.CONCUR_UPDATABLE</li>
   * </ul>
   * 
   * @param holdability One of the JDBC constants from ResultSet:
   * <ul>
   * <li>ResultSet.HOLD_CURSORS_OVER_COMMIT</li>
   * <li>ResultSet.CLOSE_CURSORS_AT_COMMIT</li>
   * </ul>
   * 
   * @param parameterHandler A ParameterHandler object to process the prepared statement.
   * 
   * @param sql The SQL string to execute.
   * 
   * @param resultHandler The ResultHandler for this descriptor.
   * 
   * @param parameters One or more substitution parameters for the SQL statement.
   * 
   * @return The result of this data access.
   * 
   * @see com.ibm.pdq.runtime.Query#query(StatementDescriptor, ResultHandler, Object...)
   */

  @Override
  public <RES> RES query(int type, int concurrency, int holdability, String sql, ParameterHandler parameterHandler,
                         ResultHandler<RES> resultHandler, Object... parameters)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "query"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "query"), null, 10428);  //$NON-NLS-1$ //$NON-NLS-2$ 

    // Build an inline SD.
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("query(java.util.Map<String,Integer>,java.lang.String,com.ibm.pdq.runtime.handlers.ResultHandler<T>,java.lang.Object[])", StatementAttributes.getStatementAttributesArray(type, concurrency, holdability), sql, null, parameterHandler, resultHandler, null, parameters); 

    callHookPre(inlineSD, parameters);
    RES result = queryResultsWrappedImpl_(inlineSD, parameters);
    callHookPost(inlineSD, result, parameters);
    
    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "query", result); //$NON-NLS-1$
    return result;
  }

  /**
   * Execute the query and return the rows as an iterator.
   *
   * <p/>This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given {@link Selectable}
   *   statement type with a no-arg constructor and using the default
   *   sql type of {@link SqlStatementType#QUERY}
   * <li>calling <code>com.ibm.pdq.runtime.Query.queryIterator(StatementDescriptor, Object...)</code>.
   * </ul>
   * </p>
   *
   * Note that the iterator must be closed.
   *
   * @param sql
   *          the SQL string to prepare
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return an iterator over the results
   */

  @SuppressWarnings("deprecation")
  @Override
  public Iterator<Map<String, Object>> queryIterator(String sql,
                                                     Object... parameters)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "queryIterator"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "queryIterator"), null, 10427);  //$NON-NLS-1$ //$NON-NLS-2$ 
    
    MapRowHandler rowHandler = new MapRowHandler();
    IteratorResultHandler<Map<String,Object>> resultHandler = new IteratorResultHandler<Map<String,Object>>(rowHandler);
    
    // Build an inline SD with the given parameters.
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("queryIterator(java.lang.String,java.lang.Object[])", StatementAttributes.getStatementAttributesDefaultArray(), sql, null, null, resultHandler, null, parameters);
    
    callHookPre(inlineSD, parameters);
    // The iterator is returned open. The caller must close it; the post hook sees it before any
    // row is read.
    Iterator<Map<String,Object>> result = queryInternal_(inlineSD, parameters);
    callHookPost(inlineSD, result, parameters);
    
    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "queryIterator", result); //$NON-NLS-1$
   
    return result;
  }

  /**
   * Execute the query and return the rows as an iterator.
   *
   * <p/>This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given {@link Selectable}
   *   statement type with a no-arg constructor and using the default
   *   sql type of {@link SqlStatementType#QUERY}
   * <li>calling <code>com.ibm.pdq.runtime.Query.queryIterator(StatementDescriptor, Object...)</code>.
   * </ul>
   * </p>
   *
   * Note that the iterator must be closed.
   *
   * @param type One of the JDBC constants from ResultSet:
   * <ul>
   * <li>ResultSet.TYPE_FORWARD_ONLY</li>
   * <li>ResultSet.TYPE_SCROLL_INSENSITIVE</li>
   * <li>ResultSet.TYPE_SCROLL_SENSITIVE</li>
   * </ul>
   * 
   * @param concurrency One of the JDBC constants from ResultSet:
   * <ul>
   * <li>ResultSet.CONCUR_READ_ONLY</li>
   * <li>ResultSet.CONCUR_UPDATABLE</li>
   * </ul>
   * 
   * @param holdability One of the JDBC constants from ResultSet:
   * <ul>
   * <li>ResultSet.HOLD_CURSORS_OVER_COMMIT</li>
   * <li>ResultSet.CLOSE_CURSORS_AT_COMMIT</li>
   * </ul>
   * 
   * @param sql
   *          the SQL string to prepare
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return an iterator over the results
   */

  @SuppressWarnings("deprecation")
  public Iterator<Map<String, Object>> queryIterator(int type, int concurrency, int holdability, String sql, Object... parameters)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "queryIterator"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "queryIterator"), null, 10426);  //$NON-NLS-1$ //$NON-NLS-2$ 
    
    MapRowHandler rowHandler = new MapRowHandler();
    IteratorResultHandler<Map<String,Object>> resultHandler = new IteratorResultHandler<Map<String,Object>>(rowHandler);
    
    // Build an inline SD.
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("queryIterator(java.util.Map<String,Integer>,java.lang.String,java.lang.Object[])", StatementAttributes.getStatementAttributesArray(type, concurrency, holdability), sql, null, null, resultHandler, null, parameters);

    callHookPre(inlineSD, parameters);
    Iterator<Map<String,Object>> result = queryInternal_(inlineSD, parameters);
    callHookPost(inlineSD, result, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "queryIterator", result); //$NON-NLS-1$
    
    return result;
  }

  /**
   * Execute the query and return the rows as an iterator.
   *
   * <p/>This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given {@link Selectable}
   *   statement type with the given result type
   * <li>calling <code>com.ibm.pdq.runtime.Query.queryIterator(StatementDescriptor, Object...)</code>.
   * </ul>
   * </p>
   *
   * Note that the iterator must be closed.
   *
   * @param sql
   *          the SQL string to prepare
   * @param beanClass
   *          the Class in which to return the values
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return an iterator over the results
   */

  @Override
  public <ROW> Iterator<ROW> queryIterator(String sql,
                                           Class<ROW> beanClass, Object... parameters)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "queryIterator"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "queryIterator"), null, 10425);  //$NON-NLS-1$ //$NON-NLS-2$ 
    
    IteratorResultHandler<ROW> resultHandler = new IteratorResultHandler<ROW>(beanClass);
    
    // Build an inline SD.
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("queryIterator(java.lang.String,java.lang.Class<T>,java.lang.Object[])", StatementAttributes.getStatementAttributesDefaultArray(), sql, null, null, resultHandler, null, parameters);
    
    callHookPre(inlineSD, parameters);
    Iterator<ROW> result = queryInternal_(inlineSD, parameters);
    callHookPost(inlineSD, result, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "queryIterator", result); //$NON-NLS-1$
    
    return result;
  }

  /**
   * Execute the query and return the rows as an iterator.
   *
   * <p/>This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given {@link Selectable}
   *   statement type with the given result type
   * <li>calling <code>com.ibm.pdq.runtime.Query.queryIterator(StatementDescriptor, Object...)</code>.
   * </ul>
   * </p>
   *
   * Note that the iterator must be closed.
   *
   * @param type One of the JDBC constants from ResultSet:
   * <ul>
   * <li>ResultSet.TYPE_FORWARD_ONLY</li>
   * <li>ResultSet.TYPE_SCROLL_INSENSITIVE</li>
   * <li>ResultSet.TYPE_SCROLL_SENSITIVE</li>
   * </ul>
   * 
   * @param concurrency One of the JDBC constants from ResultSet:
   * <ul>
   * <li>ResultSet.CONCUR_READ_ONLY</li>
   * <li>ResultSet.CONCUR_UPDATABLE</li>
   * </ul>
   * 
   * @param holdability One of the JDBC constants from ResultSet:
   * <ul>
   * <li>ResultSet.HOLD_CURSORS_OVER_COMMIT</li>
   * <li>ResultSet.CLOSE_CURSORS_AT_COMMIT</li>
   * </ul>
   * 
   * @param sql
   *          the SQL string to prepare
   * @param beanClass
   *          the Class in which to return the values
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return an iterator over the results
   */

  @Override
  public <ROW> Iterator<ROW> queryIterator(int type, int concurrency, int holdability, String sql, Class<ROW> beanClass, Object... parameters)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "queryIterator"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "queryIterator"), null, 10424);  //$NON-NLS-1$ //$NON-NLS-2$ 
    
    IteratorResultHandler<ROW> resultHandler = new IteratorResultHandler<ROW>(beanClass);
    
    // Build an inline SD.
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("queryIterator(java.util.Map<String,Integer>,java.lang.String,java.lang.Class<T>,java.lang.Object[])", StatementAttributes.getStatementAttributesArray(type, concurrency, holdability), sql, null, null, resultHandler, null, parameters);
    
    callHookPre(inlineSD, parameters);
    Iterator<ROW> result = queryInternal_(inlineSD, parameters);
    callHookPost(inlineSD, result, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "queryIterator", result); //$NON-NLS-1$
    
    return result;
  }

  /**
   * Execute the query and return the rows as an iterator.
   *
   * <p/>This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given {@link Selectable}
   *   statement type with the given SingleRowHandler
   * <li>calling <code>com.ibm.pdq.runtime.Query.queryIterator(StatementDescriptor, Object...)</code>.
   * </ul>
   * </p>
   *
   * Note that the iterator must be closed.
   *
   * @param sql
   *          the SQL string to prepare
   * @param singleRowHandler
   *          the object to receive callbacks for the query
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return an iterator over the results
   */

  @Override
  public <ROW> Iterator<ROW> queryIterator(String sql,
                                           RowHandler<ROW> singleRowHandler,
                                           Object... parameters)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "queryIterator"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "queryIterator"), null, 10423);  //$NON-NLS-1$ //$NON-NLS-2$ 
    
    IteratorResultHandler<ROW> resultHandler = new IteratorResultHandler<ROW>(singleRowHandler);
    
    // Build an inline SD.
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("queryIterator(java.lang.String,com.ibm.pdq.runtime.handlers.RowHandler<T>,java.lang.Object[])", StatementAttributes.getStatementAttributesDefaultArray(), sql, null, null, resultHandler, null, parameters);
    
    callHookPre(inlineSD, parameters);
    Iterator<ROW> result = queryResultsWrappedImpl_(inlineSD, parameters);
    callHookPost(inlineSD, result, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "queryIterator", result); //$NON-NLS-1$
    
    return result;
  }

  /**
   * Execute the query and return the rows as an iterator.
   *
   * <p/>This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given {@link Selectable}
   *   statement type with the given SingleRowHandler
   * <li>calling <code>com.ibm.pdq.runtime.Query.queryIterator(StatementDescriptor, Object...)</code>.
   * </ul>
   * </p>
   *
   * Note that the iterator must be closed.
   *
   * @param type One of the JDBC constants from ResultSet:
   * <ul>
   * <li>ResultSet.TYPE_FORWARD_ONLY</li>
   * <li>ResultSet.TYPE_SCROLL_INSENSITIVE</li>
   * <li>ResultSet.TYPE_SCROLL_SENSITIVE</li>
   * </ul>
   * 
   * @param concurrency One of the JDBC constants from ResultSet:
   * <ul>
   * <li>ResultSet.CONCUR_READ_ONLY</li>
   * <li>ResultSet.CONCUR_UPDATABLE</li>
   * </ul>
   * 
   * @param holdability One of the JDBC constants from ResultSet:
   * <ul>
   * <li>ResultSet.HOLD_CURSORS_OVER_COMMIT</li>
   * <li>ResultSet.CLOSE_CURSORS_AT_COMMIT</li>
   * </ul>
   * 
   * @param sql
   *          the SQL string to prepare
   * @param singleRowHandler
   *          the object to receive callbacks for the query
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return an iterator over the results
   */

  @Override
  public <ROW> Iterator<ROW> queryIterator(int type, int concurrency, int holdability, String sql, RowHandler<ROW> singleRowHandler, Object... parameters)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "queryIterator"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "queryIterator"), null, 10422);  //$NON-NLS-1$ //$NON-NLS-2$ 
   
    IteratorResultHandler<ROW> resultHandler = new IteratorResultHandler<ROW>(singleRowHandler);
    
    // Build an inline SD.
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("queryIterator(java.util.Map<String,Integer>,java.lang.String,com.ibm.pdq.runtime.handlers.RowHandler<T>,java.lang.Object[])", StatementAttributes.getStatementAttributesArray(type, concurrency, holdability), sql, null, null, resultHandler, null, parameters);
    
    callHookPre(inlineSD, parameters);
    Iterator<ROW> result = queryResultsWrappedImpl_(inlineSD, parameters);
    callHookPost(inlineSD, result, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "queryIterator", result); //$NON-NLS-1$
    
    return result;
  }

  
  /**
   * Execute the query and return the rows as an array.  The elements in the array will
   * be of type <code>java.util.Map<String,Object></code>and keys will be the SQL column names.
   *
   * @param sql
   *          the SQL string to prepare
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return an array of the results
   */

  @SuppressWarnings("deprecation")
  @Override
  public Map<String, Object>[] queryArray(String sql,
                                          Object... parameters)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "queryArray"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "queryArray"), null, 10421);  //$NON-NLS-1$ //$NON-NLS-2$ 
    
    MapRowHandler rowHandler = new MapRowHandler();
    ListResultHandler<Map<String,Object>> resultHandler = new ListResultHandler<Map<String,Object>>(rowHandler);

    // Build an inline SD using the default type
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("queryArray(java.lang.String,java.lang.Object[])", StatementAttributes.getStatementAttributesDefaultArray(), sql, null, null, resultHandler, null, parameters);
    
    callHookPre(inlineSD, parameters);
    List<Map<String,Object>> list = queryInternal_(inlineSD, parameters);
    // The raw Map[] array is sized exactly to the list, so toArray fills it in place instead of
    // allocating another.
    Map<String,Object>[] result = list.toArray(new Map[list.size ()]);
    callHookPost(inlineSD, result, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "queryArray", result); //$NON-NLS-1$
    
    return result;
  }

  /**
   * Execute the query and return the rows as an array.
   *
   * <p/>This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given  {@link Selectable}
   *   statement type with the given result type
   * <li>calling <code>com.ibm.pdq.runtime.Query.queryArray(StatementDescriptor, Object...)</code>.
   * </ul>
   * </p>
   *
   * @param sql
   *          the SQL string to prepare
   * @param returnClass  Class of elements that will be in the result
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return an array of the results
   */

  @Override
  public <ROW> ROW[] queryArray(String sql,
                                Class<ROW> returnClass, Object... parameters)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "queryArray"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "queryArray"), null, 10420);  //$NON-NLS-1$ //$NON-NLS-2$ 
    
    ListResultHandler<ROW> resultHandler = new ListResultHandler<ROW>(returnClass);
    
    // Build an inline SD using the default type.
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("queryArray(java.lang.String,java.lang.Class<T>,java.lang.Object[])", StatementAttributes.getStatementAttributesDefaultArray(), sql, null, null, resultHandler, null, parameters);

    callHookPre(inlineSD, parameters);
    List<ROW> list = queryInternal_(inlineSD, parameters);
    // Array.newInstance creates an array whose runtime type matches returnClass, so the unchecked
    // cast to ROW[] holds. Example: returnClass Customer with 3 rows gives a Customer[3].
    ROW[] result = list.toArray((ROW[]) Array.newInstance(returnClass, list.size()));
    callHookPost(inlineSD, result, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "queryArray", result); //$NON-NLS-1$
    
    return result;
  }

  /**
   * Execute the query and return the rows as an array whose component type is
   * the given class, using the given RowHandler to build each row.
   *
   * @param sql
   *          the SQL string to prepare
   * @param returnClass  Class of elements that will be in the result
   * @param singleRowHandler
   *          the object to receive callbacks for the query
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return an array of the results
   */

  public <ROW> ROW[] queryArray(String sql, Class<ROW> returnClass, RowHandler<ROW> singleRowHandler, Object... parameters)
  {
    ROW[] result = null;
    
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "queryArray"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "queryArray"), null, 10419);  //$NON-NLS-1$ //$NON-NLS-2$ 
    
    ListResultHandler<ROW> resultHandler = new ListResultHandler<ROW>(singleRowHandler);
    
    // Build an inline SD using the default type.
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("queryArray(java.lang.String,java.lang.Class<T>,com.ibm.pdq.runtime.handlers.RowHandler<T>,java.lang.Object[])", StatementAttributes.getStatementAttributesDefaultArray(), sql, null, null, resultHandler, null, parameters);
    
    callHookPre(inlineSD, parameters);
    List<ROW> list = queryResultsWrappedImpl_(inlineSD, parameters);
    // The component type is the caller's returnClass, so an empty list gives a zero-length array
    // rather than null. Every row must be assignable to returnClass, or toArray throws
    // ArrayStoreException.
    result = list.toArray((ROW[]) Array.newInstance(returnClass, list.size()));
    callHookPost(inlineSD, result, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "queryArray", result); //$NON-NLS-1$
    
    return result;
  }

  /**
   * Execute the query and return the rows as an array.
   *
   * <p/>This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given  {@link Selectable}
   *   statement type with the given result type
   * <li>calling <code>com.ibm.pdq.runtime.Query.queryArray(StatementDescriptor, Object...)</code>.
   * </ul>
   * Note: This method is deprecated because of potential output array type mismatch between the SingleRowHandler specified 
   * and the ROW type specified. Use the queryArray(String sql, Class<ROW> returnClass, RowHandler<ROW> singleRowHandler, Object... 
   * parameters) method instead.
   * </p>
   *
   * @param sql
   *          the SQL string to prepare
   * @param singleRowHandler
   *          the object to receive callbacks for the query
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return an array of the results, or null if there are no rows
   */

  @Override
  @Deprecated
  public <ROW> ROW[] queryArray(String sql, RowHandler<ROW> singleRowHandler, Object... parameters)
  {
    ROW[] result = null;
    
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "queryArray"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "queryArray"), null, 10418);  //$NON-NLS-1$ //$NON-NLS-2$ 
    
    ListResultHandler<ROW> resultHandler = new ListResultHandler<ROW>(singleRowHandler);
    
    // Build an inline SD using the default type.
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("queryArray(java.lang.String,com.ibm.pdq.runtime.handlers.RowHandler<T>,java.lang.Object[])", StatementAttributes.getStatementAttributesDefaultArray(), sql, null, null, resultHandler, null, parameters);
    
    callHookPre(inlineSD, parameters);
    List<ROW> list = queryResultsWrappedImpl_(inlineSD, parameters);
    
    // With no rows the result stays null, not an empty array. This differs from the other
    // queryArray overloads, which return a zero-length array.
    if (list.size() > 0)
    {
      // The array's component type comes from the runtime class of the first row. If later rows
      // are of a sibling class, toArray throws ArrayStoreException. If the first element is null,
      // getClass throws NullPointerException.
      result = list.toArray((ROW[]) Array.newInstance(list.get(0).getClass(), list.size()));
    }
    callHookPost(inlineSD, result, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "queryArray", result); //$NON-NLS-1$
    
    return result;
  }

  /**
   * Execute the query and return the first row.  The row is returned as a
   * Map<String, Object> whose keys are the SQL column names.
   *
   * @param sql
   *          the SQL string to prepare
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return the first row, or null if there are no rows
   */

  @SuppressWarnings("deprecation")
  @Override
  public Map<String, Object> queryFirst(String sql,
                                        Object... parameters)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "queryFirst"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "queryFirst"), null, 10417);  //$NON-NLS-1$ //$NON-NLS-2$ 
    
    MapRowHandler rowHandler = new MapRowHandler();
    IteratorResultHandler<Map<String,Object>> resultHandler = new IteratorResultHandler<Map<String,Object>>(rowHandler);

    // Build an inline SD using the default type.
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("queryFirst(java.lang.String,java.lang.Object[])", StatementAttributes.getStatementAttributesDefaultArray(), sql, null, null, resultHandler, null, parameters);
    
    callHookPre(inlineSD, parameters);
    Iterator<Map<String,Object>> iter = queryInternal_(inlineSD, parameters);
    // The hook's post call sees only the first row, after the iterator has already been closed.
    Map<String, Object> result = returnFirstRow(iter);
    callHookPost(inlineSD, result, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "queryFirst", result); //$NON-NLS-1$
    
    return result;
  }

  /**
   * Execute the query and return the first row.  This call is exactly the same
   * as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given {@link Selectable}
   *   statement type with the given result type
   * <li>calling <code>com.ibm.pdq.runtime.Query.queryFirst(StatementDescriptor, Object...)</code>.
   * </ul>
   * </p>
   *
   * @param sql
   *          the SQL string to prepare
   * @param returnClass
   *          the Class in which to return the values
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return the first row, or null if there are no rows
   */

  @Override
  public <ROW> ROW queryFirst(String sql,
                              Class<ROW> returnClass,
                              Object... parameters)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "queryFirst"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "queryFirst"), null, 10416);  //$NON-NLS-1$ //$NON-NLS-2$ 
    
    IteratorResultHandler<ROW> resultHandler = new IteratorResultHandler<ROW>(returnClass);
    
    // Build an inline SD using the default type.
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("queryFirst(java.lang.String,java.lang.Class<T>,java.lang.Object[])", StatementAttributes.getStatementAttributesDefaultArray(), sql, null, null, resultHandler, null, parameters);
    
    callHookPre(inlineSD, parameters);
    Iterator<ROW> iter = queryInternal_(inlineSD, parameters);
    ROW result = returnFirstRow(iter);
    callHookPost(inlineSD, result, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "queryFirst", result); //$NON-NLS-1$
    
    return result;
  }

  /**
   * Execute the query and return the first row.  This call is exactly the same
   * as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given {@link Selectable}
   *   statement type with the given result type
   * <li>calling <code>com.ibm.pdq.runtime.Query.queryFirst(StatementDescriptor, Object...)</code>.
   * </ul>
   * </p>
   *
   * @param sql
   *          the SQL string to prepare
   * @param singleRowHandler
   *          the object to receive callbacks for the query
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return the first row, or null if there are no rows
   */

  @Override
  public <ROW> ROW queryFirst(String sql,
                              RowHandler<ROW> singleRowHandler,
                              Object... parameters)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "queryFirst"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "queryFirst"), null, 10415);  //$NON-NLS-1$ //$NON-NLS-2$ 
    
    IteratorResultHandler<ROW> resultHandler = null;
    // A RowHandlerWithParameters also gets the call's parameters through the result handler, so it
    // can use them while building each row. A plain RowHandler does not.
    if (singleRowHandler instanceof RowHandlerWithParameters) {
      resultHandler = new IteratorResultHandler<ROW>(singleRowHandler, parameters);
    }
    else {
      resultHandler = new IteratorResultHandler<ROW>(singleRowHandler);
    }

    // Build an inline SD using the default type.
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("queryFirst(java.lang.String,com.ibm.pdq.runtime.handlers.RowHandler<T>,java.lang.Object[])", StatementAttributes.getStatementAttributesDefaultArray(), sql, null, null, resultHandler, null, parameters);

    callHookPre(inlineSD, parameters);
    // This overload executes through queryResultsWrappedImpl_, while the Class-based queryFirst
    // uses queryInternal_. The returned iterator must still be a ResultIterator for returnFirstRow
    // to close it.
    Iterator<ROW> iter = queryResultsWrappedImpl_(inlineSD, parameters);
    ROW result = returnFirstRow(iter);
    callHookPost(inlineSD, result, parameters); 

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "queryFirst", result); //$NON-NLS-1$
    
    return result;
  }

  /**
   * Execute the query and return all rows a list.  The elements in the list will
   * be of type <code>java.util.Map<String,Object></code> and keys will be the SQL column names.
   *
   * @param sql
   *          the SQL string to prepare
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return a list of the results
   */

  @SuppressWarnings("deprecation")
  @Override
  public List<Map<String, Object>> queryList(String sql,
                                             Object... parameters)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "queryList"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "queryList"), null, 10414);  //$NON-NLS-1$ //$NON-NLS-2$ 
    
    MapRowHandler rowHandler = new MapRowHandler();
    ListResultHandler<Map<String,Object>> resultHandler = new ListResultHandler<Map<String,Object>>(rowHandler);
 
    // Build an inline SD using the default type.
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("queryList(java.lang.String,java.lang.Object[])",  StatementAttributes.getStatementAttributesDefaultArray(), sql, null, null, resultHandler, null, parameters);
    callHookPre(inlineSD, parameters);
    List<Map<String, Object>> result = queryInternal_(inlineSD, parameters);
    callHookPost(inlineSD, result, parameters); 
    
    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "queryList", result); //$NON-NLS-1$
    
    return result;
  }

  /**
   * Execute the query and return all rows a list.
   *
   * <p/>This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given  {@link Selectable}
   *   statement type with the given result type
   * <li>calling <code>com.ibm.pdq.runtime.Query.queryList(StatementDescriptor, Object...)</code>.
   * </ul>
   * </p>
   *
   * @param sql
   *          the SQL string to prepare
   * @param returnClass
   *          the return type of the elements in the list
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return a list of the results
   */
  
  @Override
  public <ROW> List<ROW> queryList(String sql,
                                   Class<ROW> returnClass,
                                   Object... parameters)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "queryList"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "queryList"), null, 10413);  //$NON-NLS-1$ //$NON-NLS-2$ 
    
    ListResultHandler<ROW> resultHandler = new ListResultHandler<ROW>(returnClass);
    
    // Build an inline SD using the default type.
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("queryList(java.lang.String,java.lang.Class<T>,java.lang.Object[])",  StatementAttributes.getStatementAttributesDefaultArray(), sql, null, null, resultHandler, null, parameters);
    
    callHookPre(inlineSD, parameters);
    List<ROW> result = queryInternal_(inlineSD, parameters);
    callHookPost(inlineSD, result, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "queryList", result); //$NON-NLS-1$
    
    return result;
  }

  /**
   * Execute the query and return all rows a list.
   *
   * <p/>This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given  {@link Selectable}
   *   statement type with the given result type
   * <li>calling <code>com.ibm.pdq.runtime.Query.queryList(StatementDescriptor, Object...)</code>.
   * </ul>
   * </p>
   *
   * @param sql
   *          the SQL string to prepare
   * @param singleRowHandler
   *          a callback object for the query
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return a list of the results
   */

  @Override
  public <ROW> List<ROW> queryList(String sql,
                                   RowHandler<ROW> singleRowHandler,
                                   Object... parameters)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "queryList"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "queryList"), null, 10412);  //$NON-NLS-1$ //$NON-NLS-2$ 
    
    ListResultHandler<ROW> resultHandler = new ListResultHandler<ROW>(singleRowHandler);
    
    // Build an inline SD using the default type.
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("queryList(java.lang.String,com.ibm.pdq.runtime.handlers.RowHandler<T>,java.lang.Object[])",  StatementAttributes.getStatementAttributesDefaultArray(), sql, null, null, resultHandler, null, parameters);
    callHookPre(inlineSD, parameters);
    List<ROW> result = queryResultsWrappedImpl_(inlineSD, parameters);
    callHookPost(inlineSD, result, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "queryList", result); //$NON-NLS-1$
    
    return result;
  }

  /**
   * Execute the query for a {@link TypeResultSet} and return the
   * JDBC result set.
   *
   * <p/>This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given type
   * <li>calling <code>com.ibm.pdq.runtime.Query.queryResults(StatementDescriptor, Object...)</code>.
   * </ul>
   * </p>
   *
   * Note that the result set must be closed.
   *
   * @param sql
   *          the SQL string to prepare
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return a JDBC result
   */

  @SuppressWarnings({"deprecation"})
  @Override
  public ResultSet queryResults(String sql,
                                Object... parameters)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "queryResults"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "queryResults"), null, 10411);  //$NON-NLS-1$ //$NON-NLS-2$ 
    
    // Build an inline SD using the default type.
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("queryResults(java.lang.String,java.lang.Object[])",  StatementAttributes.getStatementAttributesDefaultArray(), sql, null, null, null, null, parameters);
    
    // The ResultSet is returned open and belongs to the caller.
    callHookPre(inlineSD, parameters);
    ResultSet result = queryResultsWrapped_(inlineSD, parameters);
    callHookPost(inlineSD, result, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "queryResults", result); //$NON-NLS-1$
    
    return result;
  }

  /**
   * Execute the query for a {@link TypeResultSet} and return the
   * JDBC result set.
   *
   * <p/>This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given type
   * <li>calling <code>com.ibm.pdq.runtime.Query.queryResults(StatementDescriptor, Object...)</code>.
   * </ul>
   * </p>
   *
   * Note that the result set must be closed.
   *
   * @param type One of the JDBC constants from ResultSet:
   * <ul>
   * <li>ResultSet.TYPE_FORWARD_ONLY</li>
   * <li>ResultSet.TYPE_SCROLL_INSENSITIVE</li>
   * <li>ResultSet.TYPE_SCROLL_SENSITIVE</li>
   * </ul>
   * 
   * @param concurrency One of the JDBC constants from ResultSet:
   * <ul>
   * <li>ResultSet.CONCUR_READ_ONLY</li>
   * <li>ResultSet.CONCUR_UPDATABLE</li>
   * </ul>
   * 
   * @param holdability One of the JDBC constants from ResultSet:
   * <ul>
   * <li>ResultSet.HOLD_CURSORS_OVER_COMMIT</li>
   * <li>ResultSet.CLOSE_CURSORS_AT_COMMIT</li>
   * </ul>
   * 
   * @param sql
   *          the SQL string to prepare
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return a JDBC result
   */

  @SuppressWarnings({"deprecation"})
  @Override
  public ResultSet queryResults(int type, int concurrency, int holdability, String sql, Object... parameters)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "queryResults"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "queryResults"), null, 10410);  //$NON-NLS-1$ //$NON-NLS-2$ 
    
    // Build an inline SD with the given statement attributes.
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("queryResults(Map<String,Integer>,java.lang.String,java.lang.Object[])",  StatementAttributes.getStatementAttributesArray(type, concurrency, holdability), sql, null, null, null, null, parameters);
    
    // As in the other queryResults overload, both the pre and post hooks fire here.
    callHookPre(inlineSD, parameters);
    ResultSet result = queryResultsWrapped_(inlineSD, parameters);
    callHookPost(inlineSD, result, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "queryResults", result); //$NON-NLS-1$
    
    return result;
  }

  /**
   * Execute an update.
   *
   * <p/>This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given type (default UPDATE)
   * <li>calling <code>com.ibm.pdq.runtime.Query.update(StatementDescriptor, Object...)</code>.
   * </ul>
   * </p>
   *
   * @param sql
   *          the SQL string to prepare
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return the row count for SQL Data Manipulation Language (DML)
   *         statements
   */

  @SuppressWarnings("deprecation")
  @Override
  public int update(String sql,
                    Object... parameters)
  {
    // update and updateMany have no batch-in-progress guard, so they can run while isHeteroBatch_
    // is set.
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "update"); //$NON-NLS-1$
  
    // Build an inline SD.   
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("update(java.lang.String,java.lang.Object[])",  null, sql, null, null, null, null, parameters);

    callHookPre(inlineSD, parameters);
    int retVal = update_(null, inlineSD, parameters);
    callHookPost(inlineSD, retVal, parameters);
    
    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "update", retVal); //$NON-NLS-1$
    
    return retVal;
  }

  /**
   * Execute an update, returning the generated primary key values. 
   *
   * <p/>This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given type (default UPDATE)
   * <li>calling <code>com.ibm.pdq.runtime.Query.update(StatementDescriptor, Object...)</code>.
   * </ul>
   * </p>
   *
   * @param sql
   *          the SQL string to prepare
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return the primary key value(s) that have been generated
   */
  
  @SuppressWarnings("deprecation")
  @Override 
  public <T> T update(String sql, 
		  			  Class<T> returnClass,
		  			  String[] columnNames,
		  			  Object... parameters)
  {
	if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "update"); //$NON-NLS-1$

    // Build an inline SD.
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("update(java.lang.String,java.lang.Class<T>,java.lang.String[],java.lang.Object[])", null, sql, columnNames, null, null, null, parameters);

	callHookPre(inlineSD, parameters);
	T retVal = update_(returnClass, columnNames, inlineSD, parameters);
	callHookPost(inlineSD, retVal, parameters);
	    
	if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "update", retVal); //$NON-NLS-1$
	    
	return retVal;
  }
  
  /**
   * Execute one or more updates through an iterable. 
   *
   * <p/>This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given type (default UPDATE)
   * <li>calling <code>com.ibm.pdq.runtime.Query.update(StatementDescriptor, Object...)</code>.
   * </ul>
   * </p>
   *
   * @param sql
   *          the SQL string to prepare
   * @param rowIterable
   *          an Iterable over the set of rows where a row is an array of parameters for the SQL statement
   * @return an array of row counts for SQL Data Manipulation Language (DML) statements
   */
  
  @SuppressWarnings("deprecation")
  @Override
  public <T> int[] updateMany(String sql,
                              Iterable<T> rowIterable)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "updateMany"); //$NON-NLS-1$
 
    // Build an inline SD.
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("updateMany(java.lang.String,java.lang.Iterable<T>)",  null, sql, null, null, null, null, rowIterable);
    
    // The hook receives a single null parameter instead of the row iterable, so the rows are not
    // exposed to it.
    callHookPre(inlineSD, (Object)null);
    // The iterable is turned into an iterator once; the array argument is null, so the subclass
    // reads rows only from the iterator.
    int[] retVal = updateMany_(inlineSD, rowIterable.iterator(), null);	
    callHookPost(inlineSD, retVal, (Object)null);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "updateMany", retVal); //$NON-NLS-1$
    
    return retVal;
  }

  /**
   * Execute one or more updates through an array of rows.
   *
   * <p/>This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given type (default UPDATE)
   * <li>calling <code>com.ibm.pdq.runtime.Query.update(StatementDescriptor, Object...)</code>.
   * </ul>
   * </p>
   *
   * NOTE: SQL return codes for success/failure are:
   * <ul>
   * <li>greater than 0: Successfully Executed.
   * <li>SUCCESS_NO_INFO (-2): Successfully Executed; Number of affected 
              rows  unknown.
   * <li>EXECUTE_FAILED (-3): Statement failed to execute.
   * </ul>
   *
   * @param sql
   *          the SQL string to prepare
   * @param rowArray
   *          an array of a set of rows where a row is an array of parameters for the SQL statement
   * @return an array of row counts for the updates
   */
  
  @SuppressWarnings("deprecation")
  @Override
  public <T> int[] updateMany(String sql,
                              T[] rowArray)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "updateMany"); //$NON-NLS-1$
    
    // Build an inline SD.
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("updateMany(java.lang.String,T[])",  null, sql, null, null, null, null, (Object)null);
    
    // The hook receives the whole rowArray as its one parameter rather than each row spread out.
    callHookPre(inlineSD, new Object[]{rowArray});
    int[] retVal = updateMany_(inlineSD, null, rowArray); 
    callHookPost(inlineSD, retVal, (Object)null);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "updateMany", retVal); //$NON-NLS-1$
    
    return retVal;
  }

  /**
   * Execute one or more updates through an Iterator.
   *
   * This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given type (default UPDATE)
   * <li>calling <code>com.ibm.pdq.runtime.Query.update(StatementDescriptor, Object...)</code>.
   * </ul>
   * </p>
   *
   * NOTE: SQL return codes for success/failure are:
   * <ul>
   * <li>greater than 0: Successfully Executed.
   * <li>SUCCESS_NO_INFO (-2): Successfully Executed; Number of affected 
              rows  unknown.
   * <li>EXECUTE_FAILED (-3): Statement failed to execute.
   * </ul>
   *
   * @param sql
   *          the SQL string to prepare
   * @param rowIterator
   *          an iterator over the set of rows where a row is an array of parameters for the SQL statement
   * @return an array of row counts for SQL Data Manipulation Language (DML)
   *         statements, -2 (SUCCESS_NO_INFO) if the row count is unknown, or
   *         -3 (EXECUTE_FAILED) if the update failed
   */
  
  @SuppressWarnings("deprecation")
  @Override
  public <T> int[] updateMany(String sql,
                              Iterator<T> rowIterator) throws UpdateManyException
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "updateMany"); //$NON-NLS-1$
    
    // Build an inline SD
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("updateMany(java.lang.String,java.util.Iterator<T>)",null, sql, null, null, null, null, rowIterator);
    
    // As with the Iterable form, the hook does not see the rows.
    callHookPre(inlineSD, (Object)null);
    // Passing a null array tells the subclass to take rows from the iterator.
    int[] retVal = updateMany_(inlineSD, rowIterator, null); 
    callHookPost(inlineSD, retVal, (Object)null);
    
    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "updateMany", retVal); //$NON-NLS-1$
    
    return retVal;
  }

  /**
   * Execute a {@link TypeCallable} and return that type.
   *
   * <p/>This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given type
   * <li>calling <code>com.ibm.pdq.runtime.Query.call(StatementDescriptor, CallHandler<CAL>, Object...)</code>.
   * </ul>
   * </p>
   *
   * @param sql
   *          the SQL string to prepare
   * @param callHandler
   *          an object that holds onto output parameter values and results
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return an instance of the callable object
   */

  @SuppressWarnings("deprecation")
  @Override
  public <CAL> CAL call(String sql,
                        CallHandler<CAL> callHandler,
                        Object... parameters)
  {

    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "call"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "call"), null, 10409);  //$NON-NLS-1$ //$NON-NLS-2$ 
    
    // Build an inline SD.   
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("call(java.lang.String,com.ibm.pdq.runtime.handlers.CallHandler<T>,java.lang.Object[])",  null, sql, null, null, null, null, parameters);

    callHookPre(inlineSD, parameters);    
    // This form hands the CallHandler straight to call_, and the descriptor gets no call handler.
    CAL result = call_(callHandler, inlineSD, parameters);
    callHookPost(inlineSD, result, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "call", result); //$NON-NLS-1$
    return result;
  }
 
  /**
   * Execute a CallableStatement and return that type. 
   *
   * <p/>This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given type
   * <li>calling <code>com.ibm.pdq.runtime.data.handlers.Query.call(StatementDescriptor, CallHandler<CAL>, Object...)</code>.
   * </ul>
   * </p>
   *
   * @param sql
   *          the SQL string to prepare
   * @param callHandler
   *          an object that holds onto output parameter values and results
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return an instance of the callable object
   */

  @SuppressWarnings("deprecation")
  @Override
  public <CAL> CAL call(String sql,
                        CallHandlerWithParameters<CAL> callHandler,
                        Object... parameters)
  {
    // Delegates with a null ParameterHandler; the cast picks the overload that takes one.
    return call(sql, (ParameterHandler)null, callHandler, parameters);
  }

  /**
   * Execute a CallableStatement and return that type. 
   *
   * <p/>This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given type
   * <li>calling <code>com.ibm.pdq.runtime.data.handlers.Query.call(StatementDescriptor, CallHandler<CAL>, Object...)</code>.
   * </ul>
   * </p>
   *
   * @param parameterHandler A ParameterHandler object to process the prepared statement.
   * 
   * @param sql
   *          the SQL string to prepare
   * @param callHandler
   *          an object that holds onto output parameter values and results
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return an instance of the callable object
   */

  @SuppressWarnings("deprecation")
  @Override
  public <CAL> CAL call(String sql,
            ParameterHandler parameterHandler,
                        CallHandlerWithParameters<CAL> callHandler,
                        Object... parameters)
  {

    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "call"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "call"), null, 10408);  //$NON-NLS-1$ //$NON-NLS-2$ 
    
    // Build an inline SD.   
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("call(java.lang.String,com.ibm.pdq.runtime.handlers.CallHandler<T>,java.lang.Object[])",  null, sql, null, parameterHandler, null, callHandler!=null ? callHandler : new BaseCallHandler<CAL>(), parameters);

    callHookPre(inlineSD, parameters);    
    CAL result = call_(inlineSD, parameters);
    callHookPost(inlineSD, result, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "call", result); //$NON-NLS-1$
    return result;
  }
  
  
  /**
   * Execute a CallableStatement and return that type. 
   *
   * <p/>This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given type
   * <li>calling <code>com.ibm.pdq.runtime.data.handlers.Query.call(StatementDescriptor, CallHandler<CAL>, Object...)</code>.
   * </ul>
   * </p>
   *
   * @param sql
   *          the SQL string to prepare
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return StoredProcedureResult
   */

  @SuppressWarnings("deprecation")
  @Override 
  public StoredProcedureResult call(String sql,
		   			                   Object... parameters)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "call"); //$NON-NLS-1$

    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "call"), null, 10407);  //$NON-NLS-1$ //$NON-NLS-2$ 
    
    // Build an inline SD.   
    StatementDescriptorImpl inlineSD = buildInlineStatementDescriptor_("call(java.lang.String,java.lang.Object[])",  null, sql, null, null, null, new BaseCallHandler<StoredProcedureResult>(), parameters);

    callHookPre(inlineSD, parameters);
    StoredProcedureResult result = call_(inlineSD, parameters);
    callHookPost(inlineSD, result, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "call", result); //$NON-NLS-1$
	
	return result;
  }
  
  /*
   * GENERATED API IMPLEMENTATION of GeneratedData extends Data
   */ 
  
  /**
   * Execute the query as a RowHandler and return the ResultHandler result.
   * @param statementDescriptor {@link SqlStatementDescriptor} implementor
   * 
   * @param handlerContainer a {@link HandlerContainer}
   * 
   * @param parameters A set of substitution parameters for the SQL statement.
   * 
   * @return The result of this data access.
   */
  @Override
  public <RES> RES query(StatementDescriptor statementDescriptor, HandlerContainer<? extends RES,?,?> handlerContainer,
                         Object... parameters)
  {
    // Descriptor-based entry points take the caller's descriptor as is; no inline descriptor is
    // built.
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "query"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "query"), null, 10551);  //$NON-NLS-1$ //$NON-NLS-2$ 
    
    callHookPre(statementDescriptor, parameters);
    RES returnValue = query_(statementDescriptor, handlerContainer, parameters);
    callHookPost(statementDescriptor, returnValue, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "query", returnValue); //$NON-NLS-1$
    
    return returnValue;
  }

  /**
   * Executes an update using a reflected SQL statement from the container.
    * @param <ROW> generic type of return value.
   * @param returnObject Object corresponding to the return type
   * 
   * @param statementDescriptor {@link StatementDescriptor} implementor
   * 
   * @param handlerContainer a {@link HandlerContainer}
   * 
   * @param parameters A set of substitution parameters for the SQL statement.
   * 
   * @return the row count for SQL Data Manipulation Language (DML)
   *         statements
   */
  @Override
  public <ROW> int update(ROW returnObject, StatementDescriptor statementDescriptor, HandlerContainer<?,? extends ROW,?> handlerContainer, Object... parameters)
  {
    // Descriptor-based update has no batch guard, like the SQL-string update.
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "update"); //$NON-NLS-1$
    
    callHookPre(statementDescriptor, parameters);
    int updateCount = update_(returnObject, statementDescriptor, handlerContainer, parameters);
    callHookPost(statementDescriptor, updateCount, parameters);
    
    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "update", updateCount); //$NON-NLS-1$
    
    return updateCount;
  }
  
  /**
   * Execute the query and return the rows as an iterator.
   *
   * <p/>Note that the iterator must be closed.
   *
   * @param <ROW> generic type of return value.
   * @param statementDescriptor
   *          {@link SqlStatementDescriptor} implementor
   * @param handlerContainer a {@link HandlerContainer}
   * 
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return an iterator over the results
   */
  @Override
  public <ROW> Iterator<ROW> queryIterator(
		  		StatementDescriptor statementDescriptor,
		  		HandlerContainer<?,? extends ROW,?> handlerContainer,
                Object... parameters)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "queryIterator"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "queryIterator"), null, 10406);  //$NON-NLS-1$ //$NON-NLS-2$ 
   
    callHookPre(statementDescriptor, parameters);
    // The iterator is returned open; the caller must close it.
    Iterator<ROW> resultValue = queryIterator_(statementDescriptor, handlerContainer, parameters);
    callHookPost(statementDescriptor, resultValue, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "queryIterator", resultValue); //$NON-NLS-1$
    
    return resultValue;
  }

  /**
   * Executes an update using a reflected SQL statement from the container.
   *
   * This method is suitable for non-reflective implementations of statements.
   * @param statementDescriptor {@link StatementDescriptor} implementor
   * 
   * @param handlerContainer a {@link HandlerContainer}
   * 
   * @param parameters A set of substitution parameters for the SQL statement.
   * 
   * @return the row count for SQL Data Manipulation Language (DML)
   *         statements
   */

  @Override
  public int update(StatementDescriptor statementDescriptor, HandlerContainer<?,?,?> handlerContainer, Object... parameters)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "update"); //$NON-NLS-1$
    
    // Same as the other update form: no batch-in-progress check.
    callHookPre(statementDescriptor, parameters);
    int returnValue = update_(statementDescriptor, handlerContainer, parameters);
    callHookPost(statementDescriptor, returnValue, parameters);
    
    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "update", returnValue); //$NON-NLS-1$
    
    return returnValue;
  }
  
  /**
   * Execute the query and return all rows as an array.
   *
   * <p/>Note that the return type is determined by what is currently supported by the arrays api. 
   * <p/> This is an option
   * to allow a more dynamic ways of passing instance of classes whose return types are unknown to the compiler.
   *
   * @param statementDescriptor
    *          {@link SqlStatementDescriptor} implementor
   * @param handlerContainer a {@link HandlerContainer}
   * 
   * @param returnClass
   *          the Class in which to return the values
   * @param parameters
   *          substitution parameters for the SQL statement
   * @param <ROW> return type of method.          
   * @return an array of type 'returnClass' over the results.
   */
  @Override
  public <ROW> ROW[] queryArray(StatementDescriptor statementDescriptor, HandlerContainer<?,? extends ROW,?> handlerContainer,
                                Class<ROW> returnClass, Object... parameters)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "queryArray"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "queryArray"), null, 10405);  //$NON-NLS-1$ //$NON-NLS-2$ 
   
    callHookPre(statementDescriptor, parameters);
    // The subclass builds the array; returnClass fixes its component type.
    ROW[] returnValue = queryArray_(statementDescriptor, handlerContainer, returnClass, parameters);
    callHookPost(statementDescriptor, returnValue, parameters);
   
    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "queryArray", returnValue); //$NON-NLS-1$
   
    return returnValue;
  }

  /**
   * Execute a CallableStatement callback object referenced by a map.
   *
   * @param statementDescriptor
   *          {@link SqlStatementDescriptor} implementor
   * @param handlerContainer a {@link HandlerContainer}
   * 
   * @param parameters
   *          substitution parameters for the SQL statement
   * @param <CAL> generic type of object returned by callHandler
   */
  
  @Override
  public <CAL> CAL call(StatementDescriptor statementDescriptor, HandlerContainer<?,?,? extends CAL> handlerContainer,
                        Object... parameters)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "call"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "call"), null, 10404);  //$NON-NLS-1$ //$NON-NLS-2$ 
   
    callHookPre(statementDescriptor, parameters);
    // The call result type is bounded by the container's third type argument.
    CAL returnValue = call_(statementDescriptor, handlerContainer, parameters);
    callHookPost(statementDescriptor, returnValue, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "call", returnValue); //$NON-NLS-1$
   
    return returnValue;
  }

  /**  
   * Execute the query and return the first row.
   *
   * <p/>This call is exactly the same as creating a BaseStatementDescriptor by using the
   * the specifed StatementDescriptor to provide the ParameterHandler, StatementType, StatementAttributes 
   * 
   * </p>
   *
   * @param statementDescriptor
   *          {@link SqlStatementDescriptor} implementor
   * @param handlerContainer a {@link HandlerContainer}
   * 
   * @param parameters
   *          substitution parameters for the SQL statement
   * @param <ROW> generic type of row returned by rowhandler.
   * @return the first row
   */

  @SuppressWarnings("deprecation")
  @Override
  public <ROW> ROW queryFirst(StatementDescriptor statementDescriptor, HandlerContainer<?,? extends ROW,?> handlerContainer,
                              Object... parameters)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "queryFirst"); //$NON-NLS-1$
    
    if (isHeteroBatch_) throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "queryFirst"), null, 10403);  //$NON-NLS-1$ //$NON-NLS-2$ 
    
    callHookPre(statementDescriptor, parameters);
    // The subclass decides whether its iterator is closed; returnFirstRow is not used here.
    ROW returnValue = queryFirst_(statementDescriptor, handlerContainer, parameters);
    callHookPost(statementDescriptor, returnValue, parameters);
    
    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "queryFirst", returnValue); //$NON-NLS-1$
    
    return returnValue;
  }

  /**
   * Execute the query and return all rows a list.
   *
   * <p/>This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given type
   * <li>calling <code>com.ibm.pdq.runtime.data.handlers.Query.queryList(StatementDescriptor, Object...)</code>.
   * </ul>
   * </p>
   *
   * @param statementDescriptor
   *          {@link SqlStatementDescriptor} implementor
   * @param handlerContainer a {@link HandlerContainer}
   * 
   * @param parameters
   *          substitution parameters for the SQL statement
   * @param <ROW> generic type of row returned by rowhandler.
   */

  @Override
  public <ROW> List<ROW> queryList(StatementDescriptor statementDescriptor, HandlerContainer<?,? extends ROW,?> handlerContainer,
                                   Object... parameters)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "queryList"); //$NON-NLS-1$
    
    // Unlike the other guards, this one raises an UpdateManyException, with empty update counts
    // and no per-statement counts.
    if (isHeteroBatch_) throw ExceptionFactory.createUpdateManyExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "queryList"), null, 10402, new int[0], (int[][])null);  //$NON-NLS-1$ //$NON-NLS-2$ 
    
    callHookPre(statementDescriptor, parameters);
    List<ROW> returnValue = queryList_(statementDescriptor, handlerContainer, parameters);
    callHookPost(statementDescriptor, returnValue, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "queryList", returnValue); //$NON-NLS-1$
    
    return returnValue;
  }
  
  /**
   * Execute the query and return a ResultSet.
   *
   * <p/>Note that the result set must be closed.
   *
   * @param statementDescriptor a {@link StatementDescriptor} instance.
   * 
   * @param handlerContainer a {@link HandlerContainer}
   * 
   * @param parameters
   *          substitution parameters for the SQL statement.
   * @return a JDBC result set.
   */
  @Override
  public ResultSet queryResults(StatementDescriptor statementDescriptor, HandlerContainer<?,?,?> handlerContainer, Object... parameters)
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "queryResults"); //$NON-NLS-1$
    
    // Also raises an UpdateManyException with empty counts rather than a plain runtime exception.
    if (isHeteroBatch_) throw ExceptionFactory.createUpdateManyExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH", "queryResults"), null, 10401, new int[0], (int[][])null);  //$NON-NLS-1$ //$NON-NLS-2$ 
    
    callHookPre(statementDescriptor, parameters);
    // The ResultSet is returned open and must be closed by the caller.
    ResultSet returnValue = queryResults_(statementDescriptor, handlerContainer, parameters);
    callHookPost(statementDescriptor, returnValue, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "queryResults", returnValue); //$NON-NLS-1$
    return returnValue;
  }

  /**
   * Execute one or more updates through an array.
   *
   * This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescriptor for the given type (default UPDATE)
   * <li>calling <code>com.ibm.pdq.runtime.data.handlers.Query.update(StatementDescriptor, Object...)</code>.
   * </ul>
   * </p>
   *
   * @param statementDescriptor
   *          {@link SqlStatementDescriptor} implementor
   * @param handlerContainer a {@link HandlerContainer}
   * 
   * @param parameters an array of rows
   */

  @Override
  public <T> int[] updateMany(StatementDescriptor statementDescriptor,
                              HandlerContainer<?,?,?> handlerContainer,
                              T[] parameters)
    throws UpdateManyException
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "updateMany"); //$NON-NLS-1$
    
    callHookPre(statementDescriptor, parameters);
    // Exactly one of array, iterator or iterable is non-null in each updateMany_ call; the
    // position of the non-null argument selects the source.
    int[] returnValue = updateMany_(statementDescriptor, handlerContainer, parameters, null, null);
    callHookPost(statementDescriptor, returnValue, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "updateMany", returnValue); //$NON-NLS-1$
    
    return returnValue;
  }

  /**
   * Execute one or more updates through an Iterator.
   *
   * This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescriptor for the given type (default UPDATE)
   * <li>calling <code>com.ibm.pdq.runtime.data.handlers.Query.update(StatementDescriptor, Object...)</code>.
   * </ul>
   * </p>
   *
   * @param statementDescriptor
   *          {@link SqlStatementDescriptor} implementor
   * @param handlerContainer a {@link HandlerContainer}
   * 
   * @param parameters
   *          {@link Iterator<T>}
   */

  @Override
  public <T> int[] updateMany(StatementDescriptor statementDescriptor, 
                              HandlerContainer<?,?,?> handlerContainer,
                              Iterator<T> parameters)
    throws UpdateManyException
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "updateMany"); //$NON-NLS-1$
    
    callHookPre(statementDescriptor, parameters);
    // Iterator source in the second slot; the array and iterable slots stay null.
    int[] returnValue = updateMany_(statementDescriptor, handlerContainer, null, parameters, null);
    callHookPost(statementDescriptor, returnValue, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "updateMany", returnValue); //$NON-NLS-1$
    
    return returnValue;
  }

  /**
   * Execute one or more updates through an Iterable.
   *
   * This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given type (default UPDATE)
   * <li>calling <code>com.ibm.pdq.runtime.data.handlers.Query.update(StatementDescriptor, Object...)</code>.
   * </ul>
   * </p>
   *
   * @param statementDescriptor
   *          {@link SqlStatementDescriptor} implementor
   * @param handlerContainer a {@link HandlerContainer}
   * 
   * @param parameters
   *          {@link Iterable<T>}
   */

  @Override
  public <T> int[] updateMany(StatementDescriptor statementDescriptor, HandlerContainer<?,?,?> handlerContainer,
                              Iterable<T> parameters)
    throws UpdateManyException
  {
    if (logger_.isLoggable(Level.FINER)) DataLogger.enter(logger_, this, "updateMany"); //$NON-NLS-1$
    
    callHookPre(statementDescriptor, parameters);
    // Iterable source in the third slot.
    int[] returnValue = updateMany_(statementDescriptor, handlerContainer, null, null, parameters);
    callHookPost(statementDescriptor, returnValue, parameters);

    if (logger_.isLoggable(Level.FINER)) DataLogger.exit(logger_, this, "updateMany", returnValue); //$NON-NLS-1$
    
    return returnValue;
  }

  //Overloaded definitions without HandlerContainer:

  /**
   * Executes an update using a reflected SQL statement from the container.
   * @param <ROW> generic type of return value.
   * @param returnObject Object corresponding to the return type
   * 
   * @param statementDescriptor {@link StatementDescriptor} implementor
   * 
   * @param parameters A set of substitution parameters for the SQL statement.
   * 
   * @return the row count for SQL Data Manipulation Language (DML)
   *         statements
   */
  @Override
  public <ROW> int update(ROW returnObject, StatementDescriptor statementDescriptor,Object... parameters)
  {
    // A null handler container lets the subclass fall back to the handlers on the descriptor. The
    // cast resolves the overload against update(ROW, StatementDescriptor, Object...).
    return update(returnObject, statementDescriptor, (HandlerContainer<?, ? extends ROW ,?>) null, parameters);
  }

  /**
   * Execute the query and return the rows as an iterator.
   *
   * <p/>Note that the iterator must be closed.
   *
   * @param <ROW> generic type of return value.
   * @param statementDescriptor
   *          {@link SqlStatementDescriptor} implementor
   * 
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return an iterator over the results
   */
  @Override
  public <ROW> Iterator<ROW> queryIterator(StatementDescriptor statementDescriptor,  Object... parameters)
  {
    // Passing null as the container without a cast still binds to the HandlerContainer overload.
    // This is because the varargs form matches only in the final phase of overload resolution.
    return queryIterator(statementDescriptor, null, parameters);
  }
  /**
   * Executes an update using a reflected SQL statement from the container.
   *
   * This method is suitable for non-reflective implementations of statements.
   * @param statementDescriptor {@link StatementDescriptor} implementor
   * 
   * @param parameters A set of substitution parameters for the SQL statement.
   * 
   * @return the row count for SQL Data Manipulation Language (DML)
   *         statements
   */

  @Override
  public int update(StatementDescriptor statementDescriptor, Object... parameters)
  {
    // The cast is needed so that null is not taken as the first element of the parameters varargs.
    return update(statementDescriptor, (HandlerContainer<?, ?, ?>) null, parameters);
  }
  /**
   * Execute the query and return all rows as an array.
   *
   * <p/>Note that the return type is determined by what is currently supported by the arrays api. 
   * <p/> This is an option
   * to allow a more dynamic ways of passing instance of classes whose return types are unknown to the compiler.
   *
   * @param statementDescriptor
    *          {@link SqlStatementDescriptor} implementor
   * @param returnClass
   *          the Class in which to return the values
   * @param parameters
   *          substitution parameters for the SQL statement
   * @param <ROW> return type of method.          
   * @return an array of type 'returnClass' over the results.
   */
  @Override
  public <ROW> ROW[] queryArray(StatementDescriptor statementDescriptor,
                                Class<ROW> returnClass,
                                Object... parameters)
  {
    // Null container; the subclass relies on the descriptor and returnClass alone.
    return queryArray(statementDescriptor,null, returnClass, parameters);
  }
  
  /**
   * Execute the query as a RowHandler and return The result of calling the ResultHandler.
   *
   * @param statementDescriptor
   *          {@link SqlStatementDescriptor} implementor
   * 
   * @param parameters
   *          substitution parameters for the SQL statement
   * @param <RES> RES generic type
   * @return The result of this data access.
   */

  @SuppressWarnings("unchecked")
  @Override
  public <RES> RES query(StatementDescriptor statementDescriptor, Object... parameters)
  {
    // The unchecked cast is required because a null wildcard container gives the compiler no RES
    // to infer.
    return (RES) query(statementDescriptor, (HandlerContainer<?,?,?>)null, parameters);
  }

  /**
   * Execute a {@link TypeCallable}.
   *
   * @param <CAL> Return type of CallableStatement
   * @param statementDescriptor
   *          {@link SqlStatementDescriptor} implementor
   * 
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return an instance of the type defined by the callable
   */
  @SuppressWarnings("unchecked")
  @Override
public
  <CAL> CAL call(StatementDescriptor statementDescriptor, 
		        Object... parameters) 
  {
    // Same unchecked cast as in query, for the callable result type.
    return (CAL)call(statementDescriptor, (HandlerContainer<?,?,?>)null, parameters);    
  }

  /**  
   * Execute the query and return the first row.
   *
   * <p/>This call is exactly the same as creating a BaseStatementDescriptor by using the
   * the specified StatementDescriptor to provide the ParameterHandler, StatementType, StatementAttributes 
   * 
   * </p>
   *
   * @param statementDescriptor
   *          {@link SqlStatementDescriptor} implementor
   * 
   * @param parameters
   *          substitution parameters for the SQL statement
   * @param <ROW> generic type of row returned by rowhandler.
   * @return the first row
   */
  @SuppressWarnings("unchecked")
  @Override
  public <ROW> ROW queryFirst(StatementDescriptor statementDescriptor,
                              Object... parameters)
  {
    // Null container cast to the ROW-bounded form so that queryFirst resolves to the
    // HandlerContainer overload.
    return (ROW) queryFirst(statementDescriptor, (HandlerContainer<?, ? extends ROW, ?>)null, parameters);
  }

  /**
   * Execute the query and return all rows a list.
   *
   * <p/>This call is exactly the same as creating a BaseStatementDescriptor by using the
   * the specifed StatementDescriptor to provide the ParameterHandler, StatementType, StatementAttributes 
   * </p>
   *
   * @param statementDescriptor
   *          {@link SqlStatementDescriptor} implementor
   * 
   * @param parameters
   *          substitution parameters for the SQL statement
   * @param <ROW> generic type of row returned by rowhandler.
   */

  @Override
  public <ROW> List<ROW>
    queryList(StatementDescriptor statementDescriptor,
              Object... parameters)
  {
    // The cast pins ROW so the returned list has the caller's element type.
    return queryList(statementDescriptor, (HandlerContainer<?,ROW,?>)null, parameters);
  }

  /**
   * Execute the query and return a {@link ResultSet}.
   *
   * <p/>Note that the result set must be closed.
   *
   * @param statementDescriptor
   *          {@link SqlStatementDescriptor} implementor
   * 
   * @param parameters
   *          substitution parameters for the SQL statement
   * @return a JDBC result set
   */
  @Override
  public ResultSet queryResults(StatementDescriptor statementDescriptor, Object... parameters)
  {
    // The cast keeps null from being read as a varargs element.
    return queryResults(statementDescriptor, (HandlerContainer<?,?,?>)null, parameters);
  }
  
  /**
   * Execute one or more updates through an array.
   *
   * This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescriptor for the given type (default UPDATE)
   * <li>calling <code>com.ibm.pdq.runtime.data.handlers.Query.update(StatementDescriptor, Object...)</code>.
   * </ul>
   * </p>
   *
   * @param statementDescriptor
   *          {@link SqlStatementDescriptor} implementor
   * 
   * @param parameters an array of rows
   */
  @Override
  public <T> int[] updateMany(StatementDescriptor statementDescriptor, 
                              T[] parameters)
    throws UpdateManyException
  {
    // Array source with a null container; the descriptor supplies the handlers.
    return updateMany(statementDescriptor, (HandlerContainer<?,?,?>)null, parameters);
  }

  /**
   * Execute one or more updates through an Iterator.
   * 
   *
   * This call is exactly the same as creating:
   * <ul>
   * <li>a SqlStatementDescritor for the given type (default UPDATE)
   * <li>calling <code>com.ibm.pdq.data.handlers.Query.update(StatementDescriptor, Object...)</code>.
   * </ul>
   * </p>
   *
   * @param statementDescriptor
   *          {@link SqlStatementDescriptor} implementor
   * 
   * @param parameters {@link Iterator<T>}
   */

  @Override
  public <T> int[] updateMany(StatementDescriptor statementDescriptor, 
                               Iterator<T> parameters)
    throws UpdateManyException
  {
    // Iterator source with a null container.
    return updateMany(statementDescriptor, (HandlerContainer<?,?,?>)null, parameters);
  }

  /**
   * Execute one or more updates through an Iterable.
   *
   * This call is exactly the same as creating:
   * <ul>
   * <li>a BaseStatementDescritor for the given type (default UPDATE)
   * <li>calling <code>com.ibm.pdq.runtime.data.handlers.Query.update(StatementDescriptor, Object...)</code>.
   * </ul>
   * </p>
   *
   * @param statementDescriptor
   *          {@link SqlStatementDescriptor} implementor
   * 
   * @param parameters {@link Iterable<T>}
   */

  @Override
  public <T> int[] updateMany(StatementDescriptor statementDescriptor, 
                              Iterable<T> parameters)
    throws UpdateManyException
  {
    // Iterable source with a null container.
    return updateMany(statementDescriptor, (HandlerContainer<?,?,?>)null, parameters);
  }




 /**
   * Return the first row of an iterator. The  method will also close the supplied
   * iterator.
   *
   * @param iterator is a unique iterator object.
   * @param <ROW> this is a generic type.
   */

  private <ROW> ROW returnFirstRow(Iterator<ROW> iterator)
  {
    // Closes the iterator even when hasNext or next throws. The cast means every iterator passed
    // in must be a ResultIterator, or a ClassCastException replaces the row (or masks the original
    // exception).
    try
    {
      // An empty result yields null and still closes the iterator. A row whose value is null is
      // indistinguishable from no row.
      if (!iterator.hasNext()) return null;
      // Only the first row is read. Any remaining rows are dropped when the finally block closes
      // the iterator.
      return iterator.next();
    }
    finally
    {
      ((ResultIterator<?>)iterator).close();
    }
  } 
  
  /**
   ** {@inheritDoc}
   * 
   * @see com.ibm.pdq.runtime.Data#getData()
   */

  @Override
  public Data getData()
  {
    // Always throws; this implementation cannot return a wrapped Data.
    throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_METHOD_NOT_SUP", "getData ()"), null, 10095);  //$NON-NLS-1$ //$NON-NLS-2$ 
  }

  /**
   ** {@inheritDoc}
   *
   * @see com.ibm.pdq.runtime.Data#getStatementDescriptor(String)
   */
  
  @Override
  public StatementDescriptor getStatementDescriptor(String methodNameWithParamType)
  {
    // Always throws, with a fixed message instead of one from the message bundle.
    throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, "Unsupported method 'getStatementDescriptor (String)'." , null, 10096);
  }
  
  /**
   ** {@inheritDoc}
   * 
   * @see com.ibm.pdq.runtime.Data#getLogger()
   */
    
  @Override
  public Logger getLogger()
  {
    // By default this is the shared API dynamic logger unless a subclass replaces logger_.
    return logger_;
  }
  
  /**
   ** {@inheritDoc}
   * 
   * @see com.ibm.pdq.runtime.Data#setData(Data)
   */
   
  @Override
  public void setData(Data data)
  {
    // Always throws; the Data that this object delegates to cannot be replaced.
    throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_METHOD_NOT_SUP", "setData (Data data)"), null, 10097);  //$NON-NLS-1$ //$NON-NLS-2$ 
  }
 
  
  /**
   ** {@inheritDoc}
   *    
   * @see com.ibm.pdq.runtime.data.handlers.Update#updateMany (String ...)
   */
  
  @Override
  public int[] updateMany(String... heterogeneousBatchSQL)
  {   
    // Starting a heterogeneous batch while one is already in progress is rejected. The empty count
    // arrays show that no statement has run.
    if (isHeteroBatch_) throw ExceptionFactory.createUpdateManyExceptionForRuntimeOnly(this, Messages.getText("ERR_NOT_DURING_BATCH2"), null, 10400, new int[0], (int[][])null);  //$NON-NLS-1$    
    // Whether isHeteroBatch_ is set or cleared is left to the subclass; this method only checks
    // it.
    return updateManyHeterogeneous_(heterogeneousBatchSQL);
  }
  
  /**
   * Call the Hook defined for this DataImpl.
   * 
   * @param statementDescriptor
   * @param parameters
   */
  private void callHookPre(StatementDescriptor statementDescriptor, Object... parameters) {
      
      // Hooks are optional. With hook_ null, both hook calls do nothing and the statement runs
      // unobserved.
      if( null != hook_) {
          
          // pre runs before execution, with the method signature string and statement type taken
          // from the descriptor. The descriptor must therefore be non-null whenever a hook is set.
          hook_.pre( statementDescriptor.getMethodNameAndParameterTypesString(), this,
                     statementDescriptor.getSqlStatementType(), parameters);
          
      }
          
  }
  
  /**
   * resultSet is whatever the public method is about to return: a row, list, array, count,
   * iterator or ResultSet. It is boxed to Object for int results.
   */
  private void callHookPost(StatementDescriptor statementDescriptor, Object resultSet, Object... parameters) {
      
      if( null != hook_) {
          
          // post is called only after a normal return. If execution throws, no post call follows
          // the pre call.
          hook_.post( statementDescriptor.getMethodNameAndParameterTypesString(), this,
                      resultSet, statementDescriptor.getSqlStatementType(), parameters);
          
      }
          
  }
  
}
