package com.ibm.pdq.runtime;

import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.handlers.RowHandler;

import java.sql.ResultSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The results of a stored procedure call, available through {@link #getList}, {@link #getArray},
 * {@link #getIterator} and {@link #getResults}.
 */
public interface StoredProcedureResult {
  
  /** Close all the result sets associated with the object.
   */
  void close();

  /** Build array of the results. if null is returned no result set was produced to build
   * the array from.
   * @return results array of maps
   */
  Map<String,Object>[] getArray();

  /** Build array of the results. if null is returned no result set was produced to build
   * the array from.
   * @param rowClass the row class
   * @param <ROW> row
   * @return array of rows
   */
  <ROW> ROW[] getArray(Class<ROW> rowClass);

  /** 
   * Build array of the results. if null is returned no result set was produced to build
   * the array from.
   * @param rowClass the row class
   * @param handler the handler
   * @param <ROW> row
   * @return array
   */
  <ROW> ROW[] getArray(Class<ROW> rowClass, RowHandler<ROW> handler);

  /** Build array of the results. if null is returned no result set was produced to build
   * the array from.
   * @param handler the handler that produces each row
   * @param <ROW> row
   * @return array
   */
  @Deprecated
  <ROW> ROW[] getArray(RowHandler<ROW> handler);

  /** Return an iterator of the results. if null is returned no result set was produced to build
   * the iteration from
   * @return Iterator
   */
  Iterator<Map<String,Object>>  getIterator();

  /** Return an iterator of the results. if null is returned no result set was produced to build
   * the iteration from
   * @param rowClass the row class
   * @param <ROW> row
   * @return Iterator
   */
  <ROW> Iterator<ROW> getIterator(Class<ROW> rowClass);

  /** Return an iterator of the results. if null is returned no result set was produced to build
   * the iteration from
   * @param handler the handler that produces each row
   * @param <ROW> row
   * @return Iterator
   */
  <ROW> Iterator<ROW> getIterator(RowHandler<ROW> handler);

  /**
  * Build List of the results. if null is returned no result set was produced to build
  * the List from.
   * @return list
   */
  List<Map<String,Object>> getList();

  /**
  * Build List of the results. if null is returned no result set was produced to build
  * the List from.
   * @param rowClass the row class
   * @param <ROW> row
   * @return list
   */
  <ROW> List<ROW> getList(Class<ROW> rowClass);

  /**
   * Build List of the results. if null is returned no result set was produced to build
   * the List from.
   * @param handler the handler that produces each row
   * @param <ROW> row
   * @return list
   */
  <ROW> List<ROW> getList(RowHandler<ROW> handler);

  /** Return the output parameters.
   * @return Object array of output parameters
   */
  Object[] getOutputParms ();
 
  /** Process the current result with the handler and return its result.
   * @param handler handler
   * @param <RES> result
   * @return result
   */
  <RES> RES getQuery(ResultHandler<RES> handler);
  
  /** The currently held result set.
   * @return jdbc result
   */
  ResultSet getResults();

  /** Move to the next result set.
   * @return true if there is another result set, otherwise false
   */
  @Deprecated
  boolean moveToNext();
}
