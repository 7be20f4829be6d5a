package zero.data.handler;

import com.ibm.pdq.runtime.ResultIterator;
import com.ibm.pdq.runtime.data.handlers.IteratorResultHandler;
import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.handlers.RowHandler;

import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import zero.data.internal.DataRuntimeExceptionFactory;
import zero.data.utils.Messages;

/**
* Automatically handles paging results when working with ResultSets. See, for example
* {@link zero.data.handler.PagingResultIterator PagingResultIterator}, which actually
* does work with a {@link java.sql.ResultSet ResultSet} internally.
*
* MAKE SURE that you specify a valid start and count.
*
*  <code><pre>
    def results = mapper.select(params, idq) { handle (resultSet) {
  PagingResultHandler.newInstance(0, 20, CreatorRowHandler.newInstance()).handle(resultSet) } }
  </pre></code>
*
**/
public class PagingResultHandler<T> extends IteratorResultHandler<T> {

  private static String CLASS_NAME = PagingResultHandler.class.getCanonicalName();
  private static final Logger logger = Logger.getLogger(CLASS_NAME, "zero.data.messages");

  /**
   * Creates a handler for the given range of rows.
   *
   * @param start The absolute row number of the first result to return
   * @param count The number of rows to return, or -1 for no limit
   * @param handler The RowHandler for handling each row
   */
  public PagingResultHandler(int start, int count, RowHandler<T> handler) {
    super(handler);

    final String METHOD_NAME = "PagingResultHandler";

    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {start, count, handler});
    }


    // Called after super so the range fields are set before handle can create an iterator.
    setAbsoluteStartAndEndFromPageNumber(start, count);

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME, this);
    }
  }

  /**
   * Sets <code>start</code> and <code>end</code> which simply specify
   * the rows to include in the iterator.
   *
   * @param start absolute row number of first row. USE zero based values.
   * @param count Actual number of rows to return from base the start, or -1 for no end. Any other negative value
   *              is rejected. If the computed last row overflows, Integer.MAX_VALUE will be the last row returned.
   */
  private void setAbsoluteStartAndEndFromPageNumber(int start, int count) {
    final String METHOD_NAME = "setAbsoluteStartAndEndFromPageNumber";

    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {start, count});
    }

    if (start < 0) {
      // Illegal ...
      DataRuntimeException ex = DataRuntimeExceptionFactory.create(Messages.__("RANGE_ERROR")); 
      throw ex;
    }

    if (count < -1) {
      // Illegal ...
      DataRuntimeException ex = DataRuntimeExceptionFactory.create(Messages.__("RANGE_ERROR")); 
      throw ex;
    }

    // Rows are zero based and the end is inclusive: start 0 with count 20 gives rows 0 to 19.
    this.start = start;

    // An end of -1 means no upper limit.
    if (count == -1) this.end = -1;
    else this.end = this.start + (count - 1);

    // Overflow wraps the sum negative; for example start Integer.MAX_VALUE with count 2 wraps, and
    // the end is clamped to Integer.MAX_VALUE.
    if (end < -1) this.end = Integer.MAX_VALUE;

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    }
  }

  @Override
  public ResultIterator<T> handle(ResultSet resultSet) {

    final String METHOD_NAME = "handle";

    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, resultSet);
    }

    // The iterator takes over the result set and applies the start and end range while reading it.
    ResultIterator<T> result = new PagingResultIterator<T> (resultSet, singleRowHandler_, start, end);

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME, result);
    }

    return result;
  }

  private int start;
  private int end;
}
