package com.ibm.pdq.runtime;

import java.util.Iterator;

/**
 * Iterator over the results with a method to close it.
 * @param <T> type of the rows
 */
public interface ResultIterator<T> extends Iterator<T> {


  /**
   * Close the iterator and its result set.
   */
  void close();

}
