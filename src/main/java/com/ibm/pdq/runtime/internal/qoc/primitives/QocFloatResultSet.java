/*
 * Exposes a float array as a one-column result set to the engine's virtual-table interface. The
 * constructor fixes a Float[] as the row source, next() advances currentRow_ over it, and the
 * getters read the current element, flagging nulls in wasNull_. Reads come back as a Float, a
 * String, a float or a widened double. close() rewinds the cursor so the same rows can be scanned
 * again.
 */
package com.ibm.pdq.runtime.internal.qoc.primitives;

import com.ibm.jqe.sql.vti.VTICosting;
import com.ibm.jqe.sql.vti.VTIEnvironment;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class QocFloatResultSet extends QocPrimitiveResultSet implements VTICosting{

	int currentRow_ = -1;
	Float[] itemsToQueryAgainst_;

	
	public QocFloatResultSet(Object collection) throws SQLException, ClassNotFoundException {
		if (collection != null)
		{		
			// The boxed-array branch shares the caller's array. The primitive branch makes a new
			// Float[] of the same length, so a zero-length float[] gives a result set whose first
			// next() returns false.
			if (collection instanceof Float[])
			{	
				itemsToQueryAgainst_ = ((Float[])collection);
			}
			else
			{
				float[] temp = ((float[])collection);
				itemsToQueryAgainst_ = new Float[temp.length];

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
		return QocPrimitiveMetaDataContainer.qocFloatMetaData;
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
	public float getFloat(int col) throws SQLException {
		if (itemsToQueryAgainst_[currentRow_] == null)
		{
			wasNull_ = true;
			return 0;
		}
		else
		{
			wasNull_ = false;
			return itemsToQueryAgainst_[currentRow_].floatValue();
		}
	}

	@Override
	public double getDouble(int col) throws SQLException {
		if (itemsToQueryAgainst_[currentRow_] == null)
		{
			wasNull_ = true;
			return 0;
		}
		else
		{
			wasNull_ = false;
			// Widening is exact but shows the binary value, so 0.1f comes back as
			// 0.10000000149011612.
			return (double)itemsToQueryAgainst_[currentRow_].floatValue();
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
