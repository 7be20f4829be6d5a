/*
 * Exposes an array of boolean values as a one-column result set that the engine's virtual-table
 * interface scans row by row. The constructor settles on one boxed array, and next() moves the
 * cursor currentRow_ through it. Each getter reads the element under that cursor and sets the
 * inherited wasNull_ flag. close() only rewinds the cursor, and the costing methods hand the
 * planner fixed numbers.
 */
package com.ibm.pdq.runtime.internal.qoc.primitives;

import com.ibm.jqe.sql.vti.VTICosting;
import com.ibm.jqe.sql.vti.VTIEnvironment;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class QocBooleanResultSet extends QocPrimitiveResultSet implements VTICosting{

	/**
	 * Starts one before the first row, so the first next() lands on index 0; a getter called
	 * before any next() indexes -1 and throws ArrayIndexOutOfBoundsException.
	 */
	int currentRow_ = -1;
	Boolean[] itemsToQueryAgainst_;

	
	public QocBooleanResultSet(Object collection) throws SQLException, ClassNotFoundException {
		if (collection != null)
		{		
		    if (collection instanceof Boolean[])
	        {
		        itemsToQueryAgainst_ = ((Boolean[])collection);
	        }
		    else
		    {			
		    	boolean[] temp = ((boolean[])collection);
		    	itemsToQueryAgainst_ = new Boolean[temp.length];

		    	for(int i = 0; i < temp.length; i++)
		    	{
		    		itemsToQueryAgainst_[i] = temp[i];
		    	}
		    }
		}
	}


	@Override
	public void close() throws SQLException {
		currentRow_ = -1;
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return QocPrimitiveMetaDataContainer.qocBooleanMetaData;
	}

	@Override
	public boolean next() throws SQLException {
		currentRow_++;
		return currentRow_ < itemsToQueryAgainst_.length;
	}

	@Override
	public Object getObject(int col) throws SQLException {
		if (itemsToQueryAgainst_[currentRow_] == null)
		{
			wasNull_ = true;
			return null;
		}
		else
		{
			wasNull_ = false;
			return itemsToQueryAgainst_[currentRow_];
		}
	}

	@Override
	public boolean getBoolean(int col) throws SQLException {
		// A null element yields false, so wasNull_ is the only way a caller can tell a null from a
		// stored false.
		if (itemsToQueryAgainst_[currentRow_] == null)
		{
			wasNull_ = true;
			return false;
		}
		else
		{
			wasNull_ = false;
			return itemsToQueryAgainst_[currentRow_];
		}
	}

	@Override
	public String getString(int col) throws SQLException {
		if (itemsToQueryAgainst_[currentRow_] == null)
		{
			wasNull_ = true;
			return null;
		}
		else
		{
			wasNull_ = false;
			return itemsToQueryAgainst_[currentRow_].toString();
		}
	}
	
	@Override
	public double getEstimatedCostPerInstantiation(VTIEnvironment arg0) throws SQLException {
		return 100000;
	}

	@Override
	public double getEstimatedRowCount(VTIEnvironment arg0) throws SQLException {
		return 10000;
	}

	@Override
	public boolean supportsMultipleInstantiations(VTIEnvironment arg0) throws SQLException {
		return true;
	}

}
