package com.ibm.pdq.runtime.data.handlers;

import com.ibm.pdq.runtime.handlers.RowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Iterator over a result set returned by a stored procedure CALL.
 */
public class CallResultIterator<T> extends BaseResultIterator<T> 
{	

	/**
	 * Creates a new CallResultIterator instance wrapping the given ResultSet which contains the result of the stored procedure CALL.
	 *
	 * @param rs ResultSet containing results from a CALL statement.
	 * @param singleRowHandler RowHandler used to map rows to objects
	 */
	public CallResultIterator(ResultSet rs, RowHandler<T> singleRowHandler) 
	{
		super(rs, singleRowHandler);
	}

	/**
	 * Closes the database resources used to create this iterator.<br>
	 */
	public void close()
	{
		// close is idempotent. A SQLException on close is swallowed, and the finally block still
		// marks the iterator closed, even if closing failed.
		if (isOpen_) 
		{
			// If resultSet_ is already null, isOpen_ is left unchanged.
			if(resultSet_ != null)
			{
				try
				{
					resultSet_.close();
				}
				catch (SQLException ex)
				{
					// errors on close are ignored
				}
				finally 
				{
					isOpen_ = false;
					resultSet_ = null;
					hasNext_ = false;
				}
			}
		}
	}
}
