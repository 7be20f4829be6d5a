/*
 * Feeds an int array to the engine's virtual-table interface as a one-column result set. The
 * constructor settles on an Integer[] row source, and next() moves currentRow_ forward. getObject,
 * getString and getInt read the element at that cursor while setting wasNull_. close() only resets
 * the cursor, and the VTICosting methods return fixed estimates.
 */
package com.ibm.pdq.runtime.internal.qoc.primitives;

import com.ibm.jqe.sql.vti.VTICosting;
import com.ibm.jqe.sql.vti.VTIEnvironment;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class QocIntResultSet extends QocPrimitiveResultSet implements VTICosting{

	int currentRow_ = -1;
	Integer[] itemsToQueryAgainst_;

	
	public QocIntResultSet(Object collection) throws SQLException, ClassNotFoundException {
		if (collection != null)
		{		
		    if (collection instanceof Integer[])
	        {	
		        itemsToQueryAgainst_ = ((Integer[])collection);
	        }
		    else
		    {
		    	// Anything that is neither Integer[] nor int[], such as a List, fails this cast
		    	// with ClassCastException. A null collection skips both branches and leaves the
		    	// array null.
		    	int[] temp = ((int[])collection);
		    	itemsToQueryAgainst_ = new Integer[temp.length];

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
		return QocPrimitiveMetaDataContainer.qocIntMetaData;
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
	public int getInt(int col) throws SQLException {
		if (itemsToQueryAgainst_[currentRow_] == null)
		{
			wasNull_ = true;
			return 0;
		}
		else
		{
			wasNull_ = false;
			// A null element returns 0 instead, so a caller must check wasNull_ to tell a null row
			// from a stored 0.
			return (int)itemsToQueryAgainst_[currentRow_];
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
