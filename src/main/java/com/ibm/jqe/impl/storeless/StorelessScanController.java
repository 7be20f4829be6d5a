/*
 * Steps through a fixed two-dimensional array of values, the output of a sort, through the
 * ScanController interface. rowIx is a cursor that next advances and fetch reads, so fetch is only
 * meaningful after next has returned true; fetchNext does both in one call and reopenScan rewinds
 * to before the first row. getScanInfo reports counts taken from the same array, and every
 * positioning, update or row-location call only prints a stub warning through NoOpTransaction.
 */
package com.ibm.jqe.impl.storeless;

import com.ibm.jqe.sql.iapi.error.StandardException;
import com.ibm.jqe.sql.iapi.services.io.FormatableBitSet;
import com.ibm.jqe.sql.iapi.store.access.Qualifier;
import com.ibm.jqe.sql.iapi.store.access.ScanController;
import com.ibm.jqe.sql.iapi.store.access.ScanInfo;
import com.ibm.jqe.sql.iapi.types.DataValueDescriptor;
import com.ibm.jqe.sql.iapi.types.RowLocation;

import java.util.Properties;

/**
 * A simple ScanController that delivers results from
 * in-memory rows prepared by a sort.
 *
 */
class StorelessScanController
      implements ScanController
{

    /**
     * Index of the current row; -1 means positioned before the first row.
     */
    private int rowIx;
    /**
     * Outer index is the row and inner index the column; a null array behaves as a scan with no
     * rows.
     */
    private DataValueDescriptor[][] rows;
    /**
     * Built on the first getScanInfo call and then reused.
     */
    ScanInfo scanInfo;
        
    protected StorelessScanController(DataValueDescriptor[][] rowsToScan)
    {
       rows = rowsToScan;
       rowIx = -1;
       
       
       
    }

    public void close() throws StandardException
    {
        // Nothing to do. 
        // There are no database resources to release.  
    }

    /**
     * The counts are read from rows each time getAllScanInfo runs, and numRowsVisited is the total
     * number of rows rather than how many next has passed. Example: 5 rows of 3 columns give "5"
     * and "3"; a null or empty array gives "0" for both. A null argument gets a fresh Properties.
     */
    public ScanInfo getScanInfo() throws StandardException
    {
        if(scanInfo == null) {
            scanInfo = new ScanInfo() {
                public Properties getAllScanInfo(Properties scanInfoProp)
                       throws StandardException
                {
                    if (scanInfoProp == null)
                        scanInfoProp = new Properties();
                    scanInfoProp.setProperty("scanType", "sort");
                    scanInfoProp.setProperty("numRowsVisited", 
                            String.valueOf((rows==null?0:rows.length)));
                    scanInfoProp.setProperty("numColumnsFetched", 
                        (rows==null||rows.length==0?String.valueOf(0):String.valueOf(rows[0].length)));
                    return scanInfoProp;
                }
            };
        }
        return (scanInfo);
    }

    /**
     * Copies the value references of the current row into the caller's array for row.length
     * columns, so the caller's array must be no longer than the stored row.
     */
    public void fetch(DataValueDescriptor[] row)
            throws StandardException
    {
        for (int col = 0; col < row.length; col++)
        {
           row[col] = rows[rowIx][col];
        }
        
    }
    
    /**
     * Pre-increments before the bound check. Example: with 2 rows, calls give true at index 0,
     * true at index 1, then false at index 2; when rows is null, rowIx is left unchanged.
     */
    public boolean next() throws StandardException
    {
        if (rows != null && ++rowIx < rows.length)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean fetchNext(DataValueDescriptor[] row) 
        throws StandardException 
    {
        if (next())
        {
            fetch(row);
            return true;
        }
        else
            return false;
    }
    

    /**
     * The estimate is the exact row count, since all rows are already in memory.
     */
    public long getEstimatedRowCount() 
        throws StandardException
    {
        return rows==null ? 0 : rows.length;
    }
    

    /**
     * Only rewinds the cursor; key and qualifier arguments are ignored, so a reopened scan returns
     * the same rows in the same order.
     */
    public void reopenScan(DataValueDescriptor []startKeyValue,
            int startSearchOperator,
            Qualifier[][] qualifier,
            DataValueDescriptor []stopKeyValue,
            int stopSearchOperator) 
        throws StandardException
    {
        rowIx = -1;
    }
    
    public boolean isKeyed()
    {
        NoOpTransaction.stubbedOut("StorelessScanController.isKeyed");
        return false;
    }

    public boolean isTableLocked()
    {
        NoOpTransaction.stubbedOut("StorelessScanController.isTableLocked");
        return false;
    }

    public RowLocation newRowLocationTemplate()
        throws StandardException
    {
        NoOpTransaction.stubbedOut("StorelessScanController.nextRowLocationTemplate");
        return null;
    }

    public void reopenScanByRowLocation(RowLocation startRowLocation,
            Qualifier[][] qualifier) throws StandardException
    {
        NoOpTransaction.stubbedOut("StorelessScanController.reopenScanByRowLocation");
    }

    public void setEstimatedRowCount(long estimatedRowCount)
            throws StandardException
    {
        NoOpTransaction.stubbedOut("StorelessScanController.setEstimatedRowCount");
    }
    
    public boolean delete() throws StandardException
    {
        NoOpTransaction.stubbedOut("StorelessScanController.delete");
        return false;
    }

    public void didNotQualify() throws StandardException
    {
        NoOpTransaction.stubbedOut("StorelessScanController.didNotQualify");
    }

    /**
     * Unlike the other stubs this answers true, so every row counts as qualifying.
     */
    public boolean doesCurrentPositionQualify() throws StandardException
    {
        NoOpTransaction.stubbedOut("StorelessScanController.doesCurrentPositionQualify");
        return true;
    }
    
    public boolean isHeldAfterCommit() throws StandardException
    {
        
        NoOpTransaction.stubbedOut("StorelessScanController.isHeldAfterCommit");
        return false;
    }
    
    public void fetchWithoutQualify(DataValueDescriptor[] row)
            throws StandardException
    {
        NoOpTransaction.stubbedOut("StorelessScanController.fetchWithoutQualify");
        
    }
    
    public void fetchLocation(RowLocation destRowLocation)
            throws StandardException
    {
        NoOpTransaction.stubbedOut("StorelessScanController.fetchLocation");
    }
    
    public boolean isCurrentPositionDeleted() throws StandardException
    {
        NoOpTransaction.stubbedOut("StorelessScanController.isCurrentPositionDeleted");
        return false;
    }
    
    public boolean positionAtRowLocation(RowLocation rl)
            throws StandardException
    {
        NoOpTransaction.stubbedOut("StorelessScanController.positionAtRowLocation");
        return false;
    }

    public boolean replace(DataValueDescriptor[] row, FormatableBitSet validColumns) throws StandardException
    {
        NoOpTransaction.stubbedOut("StorelessScanController.replace");
        return false;
    }
}
