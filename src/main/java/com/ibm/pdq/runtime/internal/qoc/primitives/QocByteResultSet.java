/*
 * Serves a byte array to the engine's virtual-table interface as a one-column result set. The
 * constructor builds a Byte[] holding the rows, and next() advances currentRow_ through it. The
 * getters return the element at the cursor as an object, a string or a primitive byte, recording
 * nullness in wasNull_. close() resets the cursor to before the first row.
 */
package com.ibm.pdq.runtime.internal.qoc.primitives;

import com.ibm.jqe.sql.vti.VTICosting;
import com.ibm.jqe.sql.vti.VTIEnvironment;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class QocByteResultSet extends QocPrimitiveResultSet implements VTICosting{

	int currentRow_ = -1;
	Byte[] itemsToQueryAgainst_;

	
	public QocByteResultSet(Object collection) throws SQLException, ClassNotFoundException {
		if (collection != null)
		{		
		    // A Byte[] is used by reference, so later changes to the caller's array show up in the
		    // rows. A byte[] is boxed element by element, and any other type fails the cast with
		    // ClassCastException.
		    if (collection instanceof Byte[])
	        {
		        itemsToQueryAgainst_ = ((Byte[])collection);
	        }
		    else
		    {			
		    	byte[] temp = ((byte[])collection);
		    	itemsToQueryAgainst_ = new Byte[temp.length];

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
		return QocPrimitiveMetaDataContainer.qocByteMetaData;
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
			// Byte.toString gives the signed decimal form, so the byte 0xFF reads as "-1".
			return itemsToQueryAgainst_[currentRow_].toString();
		}
	}
	@Override
	public byte getByte(int col) throws SQLException {
		if (itemsToQueryAgainst_[currentRow_] == null)
		{
			wasNull_ = true;
			return 0;
		}
		else
		{
			wasNull_ = false;
			return itemsToQueryAgainst_[currentRow_];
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
