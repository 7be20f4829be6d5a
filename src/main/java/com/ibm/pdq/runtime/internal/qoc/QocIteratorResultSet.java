package com.ibm.pdq.runtime.internal.qoc;

import com.ibm.jqe.sql.vti.VTICosting;
import com.ibm.jqe.sql.vti.VTIEnvironment;
import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is the qoc resultset we will use when we have an Iterator 
 * We'll pass in the iterator.
 */
public class QocIteratorResultSet extends QocBaseResultSet implements VTICosting
{
    Object           currentObj_;
    Iterator         originalItemsToQueryAgainst_; 
    Iterator         itemsToQueryAgainst_;
    /**
     * Set once next() has returned false, so the original iterator is not switched back to again
     * after that.
     */
    private boolean  iterConsumed_ = false; //only try to get our own copy of the itr once.
    private int      closed_      = 0; // incremented by close; reset to 0 when we go back to the original iterator
    /**
     * Stays null when no source is given; close() then does nothing, and next() throws
     * NullPointerException.
     */
    ArrayList        tempBuffer_; // collects the objects read while not closed, so they can be
                                  // read again after a close
    
    /**
     * Regular Iterator
     * @param itr the iterator to use
     * @param className the className for metadata
     */
    public QocIteratorResultSet( final Iterator itr, String className)  throws SQLException, ClassNotFoundException, Exception
    {
        super(className);
        // A null iterator leaves every iterator field and the buffer null.
        if(itr != null)
        {
            this.itemsToQueryAgainst_ = itr;
            this.originalItemsToQueryAgainst_ = itr;
            tempBuffer_ = new ArrayList();
        }
    }
    
    /**
     * Regular Iterator
     * @param itr the iterator to use
     * @param metadataClassName the className for metadata
     */
    public QocIteratorResultSet( final Iterator itr, String metadataClassName, String className)  throws SQLException, ClassNotFoundException, Exception
    {
        super(metadataClassName, className);
        if(itr != null)
        {
            this.itemsToQueryAgainst_ = itr;
            this.originalItemsToQueryAgainst_ = itr;
            tempBuffer_ = new ArrayList();            
        }
    }
    
    /**
     * For a Java List of objects.
     * @param list the List to create an iterator for and use.
     * @param className the metadata class name
     */
    protected QocIteratorResultSet( List list, String className)  throws SQLException, ClassNotFoundException, Exception
    {
        super(className);
        if(list != null)
        {
            this.itemsToQueryAgainst_ = list.iterator();
            this.originalItemsToQueryAgainst_ = itemsToQueryAgainst_;
            tempBuffer_ = new ArrayList();
        }
    }
    
    /**
     * For a Java List of objects.
     * @param list the List to create an iterator for and use.
     * @param metadataClassName the metadata class name
     */
    protected QocIteratorResultSet( List list, String metadataClassName, String className)  throws SQLException, ClassNotFoundException, Exception
    {
        super(metadataClassName, className);
        if(list != null)
        {
            this.itemsToQueryAgainst_ = list.iterator();
            this.originalItemsToQueryAgainst_ = itemsToQueryAgainst_;
            tempBuffer_ = new ArrayList();
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // METHODS IMPLEMENTED FROM ResultSet
    ///////////////////////////////////////////////////////////////////////////
    public void close() throws SQLException 
    {
        if(tempBuffer_ != null){
            // on the next next() call, we need to re-get the values from the Iterator.
            // we can't re-use the old iterator because it might not allow re-use.
            
            closed_++;
            // After a close, rows replay from the buffer so that the original iterator is never
            // restarted.
            this.itemsToQueryAgainst_ = tempBuffer_.iterator();
        }
    }
    
    public boolean next() throws SQLException 
    {
        //if we have values still to process before we consider the itr exhausted.
        if(itemsToQueryAgainst_.hasNext())
        {
            currentObj_ = itemsToQueryAgainst_.next();
            // Buffers rows only before the first close; replayed rows are already in tempBuffer_.
            if(closed_ == 0)
                tempBuffer_.add(currentObj_);
            
            return true;
        } else if(!iterConsumed_ && (originalItemsToQueryAgainst_ != itemsToQueryAgainst_)){ 
            // we've done a close and we start looking through our
            // iterator over again.
            itemsToQueryAgainst_ = originalItemsToQueryAgainst_;
            // Resetting to 0 resumes buffering so that rows read from the original iterator can
            // also be replayed after a later close.
            closed_ = 0;
            if(itemsToQueryAgainst_.hasNext()){
                currentObj_ = itemsToQueryAgainst_.next();
                if(closed_ == 0)
                    tempBuffer_.add(currentObj_);
                return true;
            }
        }
        
        // Reached also when the original iterator turns out empty after the switch back, which
        // ends all further switching.
        iterConsumed_ = true;
        return false;
    }
    
    /**
     * Return the value of the specified column in the current row as a Java object.
     * 
     * @param col
     *            the column number
     * @return an Object holding the column value; if the value is SQL NULL, the result is null
     * @exception SQLException
     *                Thrown on error
     */
    public Object getObject(int col) throws SQLException 
    {
        Object val;
        boolean wasNull;
        try{  
            // Column values come from the current object; before the first next() currentObj_ is
            // null.
            val = metadata_.returnColumnValueForObject(currentObj_, col);
            wasNull = val ==  null;
        }catch(DataRuntimeException dre){
            // Runtime failures are rewrapped as SQLException with code 10021 to fit the ResultSet
            // contract.
            throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly( Messages.getText("ERR_CANNOT_GET_COLUMN_VALUE", col), dre, 10021 );
        }
        // Set only when the read succeeds, so a failed read leaves the previous wasNull_ value.
        this.wasNull_ = wasNull;
        return val;
    }

    public double getEstimatedCostPerInstantiation(VTIEnvironment arg0) throws SQLException {
        // Fixed costing figures for the VTI optimizer; they are not derived from the data size.
        return 100000;
    }

    public double getEstimatedRowCount(VTIEnvironment arg0) throws SQLException {
        return 10000;
    }

    public boolean supportsMultipleInstantiations(VTIEnvironment arg0) throws SQLException {
        return true;
    }
}
