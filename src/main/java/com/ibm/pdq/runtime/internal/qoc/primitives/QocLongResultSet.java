/*
 * Presents an array of long values as a one-column result set that the query engine reads row by
 * row. The constructor keeps a boxed array, next() moves the currentRow_ cursor, and each getter
 * reads the element under the cursor and sets the inherited wasNull_ flag that wasNull() reports.
 * Column metadata is the shared instance from QocPrimitiveMetaDataContainer, and the costing
 * methods return fixed estimates whatever the environment.
 */
package com.ibm.pdq.runtime.internal.qoc.primitives;

import com.ibm.jqe.sql.vti.VTICosting;
import com.ibm.jqe.sql.vti.VTIEnvironment;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class QocLongResultSet extends QocPrimitiveResultSet implements VTICosting
{
     /**
      * Starts before the first row, so next() must have returned true before any getter is called.
      */
     int currentRow_ = -1;
     Long itemsToQueryAgainst_[];

     public QocLongResultSet(Object itemsToQueryAgainst) throws SQLException, ClassNotFoundException
     {
          if( itemsToQueryAgainst != null )
          {
               // accepts either a boxed or a primitive array
               if( itemsToQueryAgainst instanceof Long[] )
               {
                   this.itemsToQueryAgainst_ = (Long[])itemsToQueryAgainst;
               }
               else
               {
                   // Any argument that is neither Long[] nor long[] fails this cast with
                   // ClassCastException.
                   long [] temp = (long [] )itemsToQueryAgainst;
                   itemsToQueryAgainst_ = new Long[temp.length];
                   for( int i = 0, n = itemsToQueryAgainst_.length; i < n; i++ )
                   {
                       itemsToQueryAgainst_[i] = temp[i];
                   }
               }
          }
     }

     public void close() throws SQLException
     {
          // Resetting the cursor lets a later next() start again from the first element.
          currentRow_ = -1;
     }

     public ResultSetMetaData getMetaData() throws SQLException
     {
          return QocPrimitiveMetaDataContainer.qocLongMetaData;
     }

     public boolean next() throws SQLException
     {
          currentRow_++;
          // Past the end the cursor keeps growing and every further call returns false; for {5L,
          // null} the calls return true, true, false.
          return currentRow_ < itemsToQueryAgainst_.length;
     }

     public Object getObject(int columnIndex) throws SQLException
     {
          if( itemsToQueryAgainst_[currentRow_] == null )
          {
              wasNull_ = true;
              return null;
          }
          wasNull_ = false;
          return itemsToQueryAgainst_[currentRow_];
     }
     public String getString(int columnIndex) throws SQLException
     {
          if( itemsToQueryAgainst_[currentRow_] == null )
          {
              wasNull_ = true;
              return null;
          }
          wasNull_ = false;
          return itemsToQueryAgainst_[currentRow_].toString();
     }
     public long getLong(int columnIndex) throws SQLException
     {
          if( itemsToQueryAgainst_[currentRow_] == null )
          {
              wasNull_ = true;
              // A null element yields 0, so callers must check wasNull() to tell it from a stored
              // zero.
              return 0;
          }
          wasNull_ = false;
          return itemsToQueryAgainst_[currentRow_];
     }

     public double getEstimatedCostPerInstantiation(VTIEnvironment env) throws SQLException
     {
          return 100000.0;
     }
     public double getEstimatedRowCount(VTIEnvironment env) throws SQLException
     {
          return 10000.0;
     }
     public boolean supportsMultipleInstantiations(VTIEnvironment env) throws SQLException
     {
          return true;
     }
}
