/*
 * Offers a double array to the engine's virtual-table interface as a one-column result set. The
 * constructor keeps a Double[] or boxes a double[], and next() moves currentRow_ along it. The
 * getters read the element under the cursor, setting wasNull_ and returning null or 0 when it is
 * null. close() sets the cursor back before the first row.
 */
package com.ibm.pdq.runtime.internal.qoc.primitives;

import com.ibm.jqe.sql.vti.VTICosting;
import com.ibm.jqe.sql.vti.VTIEnvironment;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class QocDoubleResultSet extends QocPrimitiveResultSet implements VTICosting{

	int currentRow_ = -1;
	Double[] itemsToQueryAgainst_;

	
	public QocDoubleResultSet(Object collection) throws SQLException, ClassNotFoundException {
		if (collection != null)
		{		
			if (collection instanceof Double[])
			{	
				itemsToQueryAgainst_ = ((Double[])collection);
			}
			else
			{
				double[] temp = ((double[])collection);
				itemsToQueryAgainst_ = new Double[temp.length];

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
		return QocPrimitiveMetaDataContainer.qocDoubleMetaData;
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
			// Narrowing to float can lose range and precision: 1e40 becomes Infinity.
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
			return itemsToQueryAgainst_[currentRow_].doubleValue();
		}
	}
	
	/**
	 * These estimates are constants that ignore both the environment and the array's real length.
	 * The planner always sees 10000 rows at a cost of 100000 per instantiation, whether the array
	 * holds none or a million elements.
	 */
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
