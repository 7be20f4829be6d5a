/*
 * Turns a char array into a one-column result set for the engine's virtual-table interface. After
 * the constructor boxes or adopts the array, next() steps currentRow_ forward, and each getter
 * reads the element under it, setting wasNull_ before returning. Besides object and string access,
 * the character can be read as its numeric code through getShort and getInt. close() returns the
 * cursor to its starting position.
 */
package com.ibm.pdq.runtime.internal.qoc.primitives;

import com.ibm.jqe.sql.vti.VTICosting;
import com.ibm.jqe.sql.vti.VTIEnvironment;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class QocCharResultSet extends QocPrimitiveResultSet implements VTICosting{

	int currentRow_ = -1;
	Character[] itemsToQueryAgainst_;
	char[] temp_ = new char[1];
	
	public QocCharResultSet(Object collection) throws SQLException, ClassNotFoundException {
		if (collection != null)
		{		
		    if (collection instanceof Character[])
	        {
		        itemsToQueryAgainst_ = ((Character[])collection);
	        }
		    else
		    {			
		    	char[] temp = ((char[])collection);
		    	itemsToQueryAgainst_ = new Character[temp.length];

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
		return QocPrimitiveMetaDataContainer.qocCharMetaData;
	}

	@Override
	public boolean next() throws SQLException {
		// Returns true while the cursor is inside the array: with three rows, four calls return
		// true, true, true, false.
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
	public short getShort(int col) throws SQLException {
		if (itemsToQueryAgainst_[currentRow_] == null)
		{
			wasNull_ = true;
			return 0;
		}
		else
		{
			wasNull_ = false;
			// The char's 16-bit code is reinterpreted as a signed short, so 'A' gives 65 but code
			// 65535 gives -1.
			return (short)((char)itemsToQueryAgainst_[currentRow_]);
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
			// Widening keeps every code non-negative, in the range 0 to 65535, so 'A' gives 65.
			return (int)((char)itemsToQueryAgainst_[currentRow_]);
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
