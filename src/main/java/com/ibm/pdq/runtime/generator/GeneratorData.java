/*
 * Declares data-access operations that each take a StatementDescriptor followed by parameters.
 * Query methods return rows as an Iterator, an array, a first row, a List or a raw ResultSet,
 * update methods return int results, and call returns a generic result. It extends Data and
 * DataWrapper, and adds getData and setData for reading and replacing a Data instance.
 */
package com.ibm.pdq.runtime.generator;

import com.ibm.pdq.runtime.Data;
import com.ibm.pdq.runtime.statement.StatementDescriptor;

import java.sql.ResultSet;
import java.util.Iterator;
import java.util.List;

/**
 *
 * This extension interface of Data provides query, update and
 * call methods that take a StatementDescriptor instance.
 */
public interface GeneratorData extends Data, DataWrapper {

	  // Iterator Methods
	  //---------------------------------------------------------------
	  
	 <T> Iterator<T> queryIterator(
		  StatementDescriptor statementDescriptor,
          Object ...          parameters);
	  
	  <T> T[] queryArray(
		  StatementDescriptor statementDescriptor,
		  Class<T> rowClass,
		  Object ... parameters);
	  
	  <T> T queryFirst(
	     StatementDescriptor statementDescriptor,
	     Object ... parameters);
	  
	  <T> List<T> queryList(
		  StatementDescriptor statementDescriptor,
	      Object ...          parameters);
	  
	  /**
	   * Unlike the generic query methods, this returns the JDBC ResultSet itself, with no row
	   * type.
	   */
	  ResultSet queryResults(
		  StatementDescriptor statementDescriptor,
	      Object ...          parameters);
	  
	  /**
	   * Returns a single int, while the updateMany overloads return an int array and take their
	   * parameters as an Iterator, an Iterable or an array.
	   */
	  int update(
		  StatementDescriptor statementDescriptor,
	      Object ...          parameters);
	  
	  <T> int update(
		  T object,
		  StatementDescriptor statementDescriptor,
		  Object ...          parameters);
	  
	  <T> int[] updateMany(
		  StatementDescriptor statementDescriptor,
	      Iterator<T>         parameterObjectIterator);
	  
	  <T> int[] updateMany(
		  StatementDescriptor statementDescriptor,
	      Iterable<T> parameterIterable);

	  <T> int[] updateMany(
		  StatementDescriptor statementDescriptor,
	      T[] parameters);	  

	<T> T call(final StatementDescriptor statementDescriptor, 
			          final Object ... parameters);

	  // Extension Interface Methods
	  //---------------------------------------------------------------
	  
	Data getData();
	
	/**
	 * The interface sets no rule on null or on the order of calls between setData and getData.
	 */
	void setData(final Data data);

} // end public interface
