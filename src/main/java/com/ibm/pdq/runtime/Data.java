package com.ibm.pdq.runtime;

import com.ibm.pdq.runtime.handlers.CallHandler;
import com.ibm.pdq.runtime.handlers.CallHandlerWithParameters;
import com.ibm.pdq.runtime.handlers.ParameterHandler;
import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.handlers.RowHandler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/** 
 * This interface defines the methods available to run calls, queries, updates and batches,
 * including the query methods queryFirst, queryList, queryArray and queryIterator.
 */
public interface Data {

  /** <p>Invoke a stored procedure.</p>
   * 
   * @param method Name of the procedure to call.
   * @param handler Handler that processes the call result
   * @param parms Parameters of the call
   * @param <CAL> Typed class
   * @return result from the supplied handler.
   */
  <CAL> CAL call (String method, CallHandler<CAL> handler, Object... parms);

  <CAL> CAL call (String method, CallHandlerWithParameters<CAL> handler, Object... parms);

  /** <p>Invoke a stored procedure.</p>
   * 
   * @param name Name of the procedure to call.
   * @param parms parameters
   * @param handler result handler, its values passed through.
   * @param parameterHandler handler to deal with the parameters
   * @param <CAL> Typed class for the result.
   * @return Typed result
   */
  <CAL> CAL call (String name, ParameterHandler parameterHandler, CallHandlerWithParameters<CAL> handler, Object... parms);

  /** <p>Invoke a stored procedure.</p>
   * 
   * @param name Name of the procedure to call.
   * @param parms Parameters of the call
   * @return result from the stored procedure.
   */
  StoredProcedureResult call (String name, Object... parms);

  /** 
   * <p>Close this object.</p>
   */
  void close (); 
    
  /** <p>Issues a query and processes the result with the supplied handler</p>
   * 
   * @param name Query to issue.
   * @param handler Handler to be called to process the result.
   * @param parms Parameter to be set in the prepared statement
   * @return result from the supplied result handler.
   */
  <RES> RES query (String name, ResultHandler<RES> handler, Object... parms);

 /** <p>Issues a query and processes the result with the supplied handler</p>
  * 
   * @param resultSetType the result set type, which should be TYPE_FORWARD_ONLY or TYPE_SCROLL_INSENSITIVE or
   *   TYPE_SCROLL_SENSITIVE.
   * @param resultSetConcurrency the result set concurrency
   * @param resultSetHoldability  the resultset holdability
   * @param name Query to issue.
   * @param handler Handler to be called to process the result.
   * @param parms Parameter to be set in the prepared statement
   * @return result from the supplied result handler.
   */
  <RES> RES query (int resultSetType, int resultSetConcurrency, int resultSetHoldability, String name, 
    ResultHandler<RES> handler, Object... parms);
    
   /** <p>Issues a query and processes the result with the supplied handler</p>
    * 
   * @param resultSetType the result set type, which should be TYPE_FORWARD_ONLY or TYPE_SCROLL_INSENSITIVE or
   *   TYPE_SCROLL_SENSITIVE.
    * @param resultSetConcurrency the result set concurrency
    * @param resultSetHoldability  the resultset holdability
    * @param name Query to issue.
    * @param parameterHandler sets the parameters
    * @param handler Handler to be called to process the result.
    * @param parms Parameter to be set in the prepared statement
    * @return result from the supplied result handler.
    */
   <RES> RES query (int resultSetType, int resultSetConcurrency, int resultSetHoldability, String name, 
       ParameterHandler parameterHandler, ResultHandler<RES> handler, Object... parms);
    
  /** <p>Prepare and execute a query and return an iterator over the result.</p>
   * 
   * @param name Name of the query to be prepared.
   * @param parms Parameter to be set in the prepared statement
   * @return the iterator over the resulting rows
   */
   Iterator<Map<String,Object>> queryIterator(String name, Object... parms);

   /** <p>Prepare and execute a query and return an iterator over the result.</p>
    * 
   * @param resultSetType the result set type, which should be TYPE_FORWARD_ONLY or TYPE_SCROLL_INSENSITIVE or
   *   TYPE_SCROLL_SENSITIVE.
    * @param resultSetConcurrency the result set concurrency
    * @param resultSetHoldability  the resultset holdability
    * @param name Name of the query to be prepared.
     * @param parms Parameter to be set in the prepared statement
     * @return the iterator over the resulting rows
     */
   Iterator<Map<String,Object>> queryIterator(int resultSetType, int resultSetConcurrency, int resultSetHoldability, String name,
       Object... parms);

  /** <p>Prepare and execute a query and return an iterator over the result.</p>
   * 
   * @param <ROW> Typed class
   * @param name Name of the query to be prepared.
   * @param rowClass Class of row to output
   * @param parms Parameter to be set in the prepared statement
   * @return the iterator over the resulting rows
   */
   <ROW> Iterator<ROW> queryIterator(String name, Class<ROW> rowClass, Object... parms);

   /** <p>Prepare and execute a query and return an iterator over the result.</p>
    * 
   * @param resultSetType the result set type, which should be TYPE_FORWARD_ONLY or TYPE_SCROLL_INSENSITIVE or
   *   TYPE_SCROLL_SENSITIVE.
    * @param resultSetConcurrency the result set concurrency
    * @param resultSetHoldability  the resultset holdability
    * @param name Name of the query to be prepared.
    * @param rowClass Class of row to output
    * @param parms Parameter to be set in the prepared statement
    * @return the iterator over the resulting rows
    */
   <ROW> Iterator<ROW> queryIterator(int resultSetType, int resultSetConcurrency, int resultSetHoldability, String name, Class<ROW> rowClass,
     Object... parms);
   
  /** <p>Prepare and execute a query and return an iterator over the result.</p>
   * 
   * @param <ROW> Typed class
   * @param name Name of the query to be prepared.
   * @param handler handles the data on extract
   * @param parms Parameter to be set in the prepared statement
   * @return the iterator over the resulting rows
   */
   <ROW> Iterator<ROW> queryIterator(String name, RowHandler<ROW> handler, Object... parms);

   /** <p>Prepare and execute a query and return an iterator over the result.</p>
    * 
   * @param resultSetType the result set type, which should be TYPE_FORWARD_ONLY or TYPE_SCROLL_INSENSITIVE or
   *   TYPE_SCROLL_SENSITIVE.
    * @param resultSetConcurrency the result set concurrency
    * @param resultSetHoldability  the resultset holdability
    * @param name Name of the query to be prepared.
    * @param handler handles the data on extract
    * @param parms Parameter to be set in the prepared statement
    * @return the iterator over the resulting rows
    */
   <ROW> Iterator<ROW> queryIterator(int resultSetType, int resultSetConcurrency, int resultSetHoldability, String name,
       RowHandler<ROW> handler, Object... parms);
   
   /** <p>Prepare and execute a query and return its result set.</p>
    * 
    * @param name Name of the query to be prepared.
    * @param parms Parameter to be set in the prepared statement
   * @return JDBC result set
    */
   ResultSet queryResults(String name, Object... parms);
   
   /** <p>Prepare and execute a query and return its result set.</p>
    * 
   * @param resultSetType the result set type, which should be TYPE_FORWARD_ONLY or TYPE_SCROLL_INSENSITIVE or
   *   TYPE_SCROLL_SENSITIVE.
    * @param resultSetConcurrency the result set concurrency
    * @param resultSetHoldability  the resultset holdability
    * @param name Name of the query to be prepared.
    * @param parms Parameter to be set in the prepared statement
    * @return JDBC result set
    */
   ResultSet queryResults(int resultSetType, int resultSetConcurrency, int resultSetHoldability, String name, Object... parms);

   /** <p>Prepare and execute a query and return its first row.</p>
    * 
    * @param name Name of the query to be prepared.
    * @param parms Parameter to be set in the prepared statement
   * @return first row
    */
   Map<String,Object> queryFirst(String name, Object... parms);
   
   /** <p>Prepare and execute a query and return its first row.</p>
   * 
   * @param <ROW> Typed class
   * @param rowClass Class of row to output
   * @param name Name of the query to be prepared.
   * @param parms Parameter to be set in the prepared statement
   * @return the first row as a ROW
   */
   <ROW> ROW queryFirst(String name, Class<ROW> rowClass, Object... parms);

   /** <p>Prepare and execute a query and return its first row.</p>
   * 
   * @param <ROW> Typed class
   * @param name Name of the query to be prepared.
   * @param handler handles the data on extract
   * @param parms Parameter to be set in the prepared statement
   * @return the first row as a ROW
   */
   <ROW> ROW queryFirst(String name, RowHandler<ROW> handler, Object... parms);

  /** <p>Prepare and execute a query and return its rows as a list.</p>
   * 
   * @param name Name of the query to be prepared.
   * @param parms Parameter to be set in the prepared statement
  * @return List with rows
   */
   List<Map<String,Object>> queryList(String name, Object... parms);
   
   /** <p>Prepare and execute a query and return its rows as a list.</p>
    * 
    * @param <ROW> Typed class
    * @param name Name of the query to be prepared.
    * @param rowClass Class of row to output
    * @param parms Parameter to be set in the prepared statement
   * @return List with rows
    */
   <ROW> List<ROW> queryList(String name, Class<ROW> rowClass, Object... parms);

   /** <p>Prepare and execute a query and return its rows as a list.</p>
    * 
    * @param <ROW> Typed class
    * @param name Name of the query to be prepared.
    * @param handler handles the data of each row
    * @param parms Parameter to be set in the prepared statement
   * @return List of data per row produced by the handler.
    */
   <ROW> List<ROW> queryList(String name, RowHandler<ROW> handler, Object... parms);

  /** <p>Prepare and execute a query and return its rows as an array.</p>
   * 
   * @param name Name of the query to be prepared.
   * @param parms Parameter to be set in the prepared statement
  * @return array with rows
    */
   Map<String,Object>[] queryArray(String name, Object... parms);
   
   /** <p>Prepare and execute a query and return its rows as an array.</p>
    * 
    * @param <ROW> Typed class
    * @param name Name of the query to be prepared.
    * @param rowClass Class of row to output
    * @param parms Parameter to be set in the prepared statement
   * @return array with rows
    */
   <ROW> ROW[] queryArray(String name, Class<ROW> rowClass, Object... parms);
   
   /** <p>Prepare and execute a query and return its rows as an array.</p>
   * 
   * @param <ROW> Typed class
   * @param name Name of the query to be prepared.
   * @param rowClass Class of row to output
   * @param handler handles the data of each row
   * @param parms Parameter to be set in the prepared statement
   * @return array with rows
   */
   <ROW> ROW[] queryArray(String name, Class<ROW> rowClass, RowHandler<ROW> handler, Object... parms);

   /** <p>Prepare and execute a query and return its rows as an array.</p>
    * 
    * @param <ROW> Typed class
    * @param name Name of the query to be prepared.
    * @param handler handles the data of each row
    * @param parms Parameter to be set in the prepared statement
   * @return array of data per row produced by the handler.
    */
   @Deprecated
   <ROW> ROW[] queryArray(String name, RowHandler<ROW> handler, Object... parms);
   
   /**
   * Run an update.
   * @param name Name of the statement to be prepared.
   * @param parms Parameter to be set in the prepared statement
   * @return row count
   */
  int update (String name, Object... parms);

  /**
   * Run an update and return the generated keys as a row.
   * @param <ROW> Typed class
   * @param rowClass Row class for the created object
   * @param name Name of the statement to be prepared.
   * @param keyColumns key columns to get the updated row.
   * @param parms Parameter to be set in the prepared statement
   * @return ROW with generated keys
   */
  <ROW> ROW update(String name, Class<ROW> rowClass, String[] keyColumns, Object... parms);

  /**
   * Run an update as a batch for each of the given objects.
  * @param <T> Typed class
   * @param name Name of the statement to be prepared.
  * @param iterable objects to use in the batch
  * @return array with row counts
   */
   <T> int[] updateMany(String name, Iterable<T> iterable);

   /**
  * Run an update as a batch for each object of an iterator.
  * @param <T> Typed class
   * @param name Name of the statement to be prepared.
  * @param iterator iterator - to use in batch
  * @return array with row counts
   */
   <T> int[] updateMany(String name, Iterator<T> iterator);
   
  /**
  * Run an update as a batch for each object of an array.
  * @param name Name of the statement to be prepared.
   * @param array array of objects
   * @return array with row counts
   */
  <T> int[] updateMany(String name, T[] array);

  /**
   * 
   * @return jdbc connection
   */
  Connection getConnection();

  /**
   * call commit on the connection
   */
  void commit();

  /**
   * call rollback on the connection
   */
  void rollback();

  /**
   * set autocommit to the variable - 
   * @param autoCommit  autoCommit status
   */
  void setAutoCommit(boolean autoCommit);
  
  /**
   * 
   * @return autocommit flag
   */
  boolean getAutoCommit();
     
  /**
   * Run statements without parameters as a batch
   * @param statements array of statements to run
   * @return array with row counts
   */
  int[] updateMany(String... statements);

   /**
    * get the logger
    * @return logger
    */
   Logger getLogger();

  /**
   * start a heterogeneous batch
   * @param kind of batch
   */
  void startBatch(HeterogeneousBatchKind kind);

  /**
   * get the batching kind 
   * @return type
   */
  HeterogeneousBatchKind getBatchKind();
  
  /**
   * end the heterogeneous batching
   * @return row counts of the batch
   */
  int[][] endBatch();

  /**
   * cancel the heterogeneous batching
   */
  void cancelBatch();
}
