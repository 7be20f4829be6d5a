package com.ibm.pdq.runtime.data.handlers;

import com.ibm.pdq.runtime.ResultIterator;
import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.handlers.RowHandler;
import com.ibm.pdq.runtime.handlers.RowHandlerWithParameters;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A forward-only iterator over a ResultSet that builds each row through a RowHandler and closes
 * the result set and its statement once the rows are used up.
 */
public class BaseResultIterator<T> implements ResultIterator<T>
{
  protected ResultSet resultSet_;
  private RowHandler<T> singleRowHandler_;
  protected boolean hasNext_;
  protected boolean nextCalled_;
  protected boolean isOpen_;
  protected boolean rowHandlerWithParameters_;
  
  /*
   * Array with parameters for the methods that got the result iterator, these parameters are passed to the handler 
   * that iterates over them and translates them to bean form.
   */  	
  protected Object[] methodParameters_;
  
  public BaseResultIterator(ResultSet resultSet, RowHandler<T> handler)
  {
    resultSet_ = resultSet;
    singleRowHandler_ = handler;
    rowHandlerWithParameters_ = false;
    isOpen_ = true;
  }
  
  public BaseResultIterator(ResultSet resultSet, RowHandler<T> handler, Object[] methodParameters)
  {
    resultSet_ = resultSet;
    singleRowHandler_ = handler;
    rowHandlerWithParameters_ = true;
    methodParameters_ = methodParameters;
    isOpen_ = true;
  }
  
  /* 
   * Checks if there is an element left in the cursor.
   * 
   * It calls next() and stores the result, if another hasNext is called it knows if there is another element left.
   */
  public boolean hasNext()
  {
    if (!isOpen_)
    {
      return false; // nothing left in the result
    }

    // nextCalled_ makes repeated hasNext calls advance the cursor only once until next consumes
    // the current row.
    if (!nextCalled_)
    {
      try
      {
        doNext();
      }
      catch (SQLException e)
      {
        // The flags are set before closing, so later hasNext calls return false instead of
        // retrying on a closed cursor.
        hasNext_ = false;
        nextCalled_ = true;
        close(); // close as there was an error in the cursor
        throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_UNABLE_CALL_NXT"), e, 10148);
      }
      nextCalled_ = true;
    }

    // The result set was moved forward to check if it isn't the end of the set.
    // If there isn't anything left the cursor is closed right here.
    if (!hasNext_)
    {
      // Reaching the end releases the result set and statement without waiting for the caller to
      // close.
      close();
    }
    
    return hasNext_;
  }
  
  public T next()
  {
	  if (hasNext())
	  {
		  // This is cleared before the row is handled so that the following hasNext moves the
		  // cursor forward again.
		  nextCalled_ = false;
		  try
		  {
			  if (rowHandlerWithParameters_) {
				  // This branch is taken only when the iterator was built with the constructor
				  // that takes method parameters.
				  return (T) ((RowHandlerWithParameters)singleRowHandler_).handle(resultSet_, null, methodParameters_);
			  }
			  else {
				  return singleRowHandler_.handle(resultSet_, null);
			  }
		  }
		  catch (SQLException e)
		  {
			  e.printStackTrace();
			  throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_UNABLE_FETCH"), e, 10149);
		  }
	  }
	  else
	  {
		  // close runs before the exception, so calling next after the end still leaves the
		  // resources released.
		  close();
		  throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_NO_NXT_EL"), null, 10244);
	  }
  }

  /*
   * Closes the result set and the underlying statement.
   * 
   * The ResultIterator interface defines the close method as one called by the user, but implementers can also call it when ever there nothing else to iterate in the result set
   */
  public void close()
   {
	  Statement stmt = null;
	  // isOpen_ makes close idempotent; a second call does nothing.
	  if (isOpen_ && resultSet_ != null)
	  {
		  try
		  {
			  try 
			  {
				  // The statement is fetched before the result set is closed, because it is needed
				  // for closing afterwards.
				  stmt = resultSet_.getStatement(); // to be closed
			  } 
			  catch (DataRuntimeException re) {} // ignored, the statement may not be available
			  resultSet_.close();
		  }
		  catch (SQLException sqle)
		  {
		  }
		  finally
		  { 
			  try
			  {
				  if (stmt != null) {
					  stmt.close();
				  }
			  }
			  catch (SQLException ignored)
			  {
			  }
			  // The state is reset even if closing fails, so the iterator always ends up closed.
			  isOpen_ = false;
			  resultSet_ = null; 
			  hasNext_ = false;
		  }
	  }
  }

  public void remove()
  {
    // Optional operation by spec, we will not support it. 
    throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_METHOD_NOT_SUP", "remove()"), null, 10245);
  }
  
  /*
   * Moves the cursor forward toward the end and updates the state variable hasNext_ with the result next().
   */
  protected void doNext() throws SQLException
  {
    hasNext_ = resultSet_.next();
  }
}
