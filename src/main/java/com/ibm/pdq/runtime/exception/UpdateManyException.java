package com.ibm.pdq.runtime.exception;

import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Thrown for a failed batch update. Holds the update counts and, built on first request, a
 * two-dimensional map indexed [statement][batch element] from batch position to the SQLExceptions
 * chained behind a BatchUpdateException cause.
 */
public class UpdateManyException extends DataRuntimeException
{
    /**
     * Implementation constant
     */
    private static final long serialVersionUID = 2208198513419379675L;

    /**
     * Implementation array that contains the update counts from the original IBM Data Server JDBC
     * Driver BatchUpdateException.  Corresponds to the JDBC BatchUpdateException.getUpdateCounts method.
     */
    private int[] updateCounts_;

    /**
     * Implementation array that contains the update counts from the original IBM Data Server JDBC
     * Driver BatchUpdateException in a heterogeneous fashion.  Corresponds to the JDBC BatchUpdateException.getUpdateCounts method
     * but additionally allows for heterogeneous batching.
     */
    private int[][] heteroUpdateCounts_;

    /**
     * Implementation member that contains an array of Arrays of "row specific" HeteroBatchSQLException objects found
     * by parsing the original IBM Data Server JDBC Driver BatchUpdateException.  Each HeteroBatchSQLException is considered to
     * be "row specific" if the pureQuery Runtime could positively identify an associated batch element offset,
     * typically by parsing the exception message for the "Error for batch element #" heading.<p>
     * 
     * To locate exceptions in this array, the application program must use both the statement offset as well as the batch element
     * offset for the HeteroBatchSQLException.  For the offset of each HeteroBatchSQLException, an application program
     * can call HeteroBatchSQLException methods getStmtOffset and getBatchElementOffset.
     * <p>
     * The process for matching a HeteroBatchSQLException with its exact element in the heterogeneous batch
     * is the same as for the UpdateManyException member heteroUpdateCounts_.
     */
    private HeteroBatchSQLException[][] heteroBatchSQLExceptionArray_ = null;

    /**
     * Lazy initialized implementation member that contains an anchor HeteroBatchSQLException for other
     * "non-row specific" HeteroBatchSQLException objects discovered while parsing the IBM Data Server JDBC Driver
     * BatchUpdateException.
     * <p>
     * "Non-row specific" means that the pureQuery Runtime could not positively identify an offset within a batch.
     * <p>
     * The anchor is placed at every empty location of the heteroBatchSQLExceptionArray_ structure whose
     * UPDATE COUNT is {@link java.sql.Statement#EXECUTE_FAILED EXECUTE_FAILED}.  When no such location exists,
     * it is placed at the last empty location found before the last non-null exception, or otherwise
     * appended to the exception chain at the last element of the structure.
     * @see com.ibm.pdq.runtime.exception.HeteroBatchSQLException
     */
    private HeteroBatchSQLException batchNonSpecificExceptions_ = null;

    /**
     * Batch SQL Exceptions Array already generated.
     * <p>
     * If batchSQLExceptionsArrayGenerated_ is false, then the exception array
     * must be generated on-demand when needed.
     * By "lazily" init'ing, we don't incur the cost of creating those arrays
     * when they will be seldom used.
     */
    private boolean batchSQLExceptionsArrayGenerated_ = false;

    /**
     * Constructs an UpdateManyException.
     * <p>
     * Public parameter-less constructor is not supported.
     * 
     * @param message Details of this exception.
     */
    protected UpdateManyException(String message, Throwable cause, int exceptionLocation,
            String productVersion, int[] updateCounts, int[][] heteroUpdateCounts)
    {
        super (message, cause, exceptionLocation, productVersion);
        // Both arrays are kept by reference, not copied. Either may be null, and the heterogeneous
        // counts take precedence when both are set.
        this.updateCounts_ = updateCounts;
        this.heteroUpdateCounts_ = heteroUpdateCounts;
    }

    /**
     * Returns the array that contains either number of rows modified for each element in a homogeneous batch,
     * or problematic constants indicating the execution status.
     * These update counts mirror the update counts returned from a BatchUpdateException.
     * @return integer array containing problematic values indicating the execution status, or a positive integer
     *         indicating an update count
     * @see com.ibm.pdq.runtime.exception.UpdateManyException#getHeterogeneousUpdateCounts
     */
    public int[] getUpdateCounts()
    {
        return updateCounts_;
    }

    /**
     * Sets the internal update count array.  Internal implementation routine.
     * @param updateCounts the int array that contains the update counts that are returned from
     * a BatchUpdateException.
     */
    public void setUpdateCounts(int[] updateCounts)
    {
        // Changing the counts after the exception arrays were built does not rebuild them.
        this.updateCounts_ = updateCounts;
    }

    /**
     * Retrieves the two dimensional array that contains either number of rows modified for each element in a (possibly) heterogeneous batch,
     * or problematic constants indicating the execution status.
     * These update counts mirror the update counts returned from a BatchUpdateException but additionally
     * allow the output to be represented in the two dimensional array form similar to the input that was batched.
     * @return two-dimensional integer array containing problematic values indicating the execution status, or a positive integer
     * indicating an update count
     * @see com.ibm.pdq.runtime.exception.UpdateManyException#getUpdateCounts
     */
    public int[][] getHeterogeneousUpdateCounts()
    {
        return heteroUpdateCounts_;
    }

    /**
     * Sets the internal update count array for possibly heterogeneous batches.
     * Internal implementation routine.
     * @param heteroUpdateCounts the update counts returned from
     * a BatchUpdateException
     */
    public void setHeterogeneousUpdateCounts(int[][] heteroUpdateCounts)
    {
        // As with setUpdateCounts, the built arrays keep the shape taken from the counts present
        // at first use.
        this.heteroUpdateCounts_ = heteroUpdateCounts;
    }

    /**
     * Returns the two-dimensional array that contains the "row specific" HeteroBatchSQLException objects,
     * generating it on first use.
     * <p>
     * The value returned corresponds to the structure that holds the "row specific" objects described on
     * the {@link com.ibm.pdq.runtime.exception.UpdateManyException#heteroBatchSQLExceptionArray_} member.
     *
     * @return the array containing any "row specific" HeteroBatchSQLException objects, or null
     * if no array was allocated.
     */
    public HeteroBatchSQLException[][] getHeteroBatchSQLExceptionArray()
    {
        // Built once; later calls return the same array. It stays null when the cause is not a
        // BatchUpdateException or no counts were given.
        if (this.batchSQLExceptionsArrayGenerated_)
        {
            return this.heteroBatchSQLExceptionArray_;
        }
        generateBatchSQLExceptions();
        return this.heteroBatchSQLExceptionArray_;  // populated by generate
    }

    /**
     * Retrieves the array that contains the "row specific" HeteroBatchSQLException objects for possibly
     * heterogeneous batches.
     * <p>
     * This method is provided primarily for homogeneous batches.  It is equivalent to
     * heteroBatchSQLExceptionArray_[0].
     * <p>
     */
    public HeteroBatchSQLException[] getBatchSQLExceptionArray()
    {
        if (!this.batchSQLExceptionsArrayGenerated_)
        {
            generateBatchSQLExceptions();
        }
        if (null == this.heteroBatchSQLExceptionArray_)
        {
            return null;
        }
        // Only row 0 is returned. Other statements of a heterogeneous batch are reachable through
        // getHeteroBatchSQLExceptionArray.
        return this.heteroBatchSQLExceptionArray_[0];
    }

    /**
     * Returns the anchor HeteroBatchSQLException member located at
     * this.batchNonSpecificExceptions_
     * @return the head element of an exception chain that contains the "non-row specific" exceptions.
     */
    public HeteroBatchSQLException getBatchNonSpecificExceptions()
    {
        // Head of the chain of all non-row specific exceptions. The same object may also sit in
        // one or more array slots.
        if (this.batchSQLExceptionsArrayGenerated_)
        {
            return this.batchNonSpecificExceptions_;
        }
        generateBatchSQLExceptions();
        return this.batchNonSpecificExceptions_;
    }

    /*
     * If present, generate the following:
     * <ol>
     * <li>The HeteroBatchSQLException array of arrays for the batch update counts
     * <li>The HeteroBatchSQLException array of arrays for the row specific batch
     * <li>The HeteroBatchSQLException for the non-row-specific batch exceptions
     * </ol>
     */
    private void generateBatchSQLExceptions()
    {
        // Set before any work so generation runs at most once, even when nothing is found or it
        // stops partway.
        this.batchSQLExceptionsArrayGenerated_ = true;
        Throwable causeException = getCause();
        // Any other cause leaves both the array and the anchor null.
        if ( null != causeException && causeException instanceof BatchUpdateException)
        {
            // Allocate the sizes for the heteroBatchException array.
            // Exceptions that cannot be isolated to a particular batch
            // element are all hung off the batchNonSpecificExceptions entry.
            if ( null != heteroUpdateCounts_ )
            {
                this.heteroBatchSQLExceptionArray_ = allocateHeteroBatchSQLExceptionArray ( heteroUpdateCounts_ );
            }
            else if ( null != updateCounts_ )
            {
                this.heteroBatchSQLExceptionArray_ = allocateHeteroBatchSQLExceptionArray ( updateCounts_ );
            }
            BatchUpdateException batchUpdateException = (BatchUpdateException) causeException;

            int originalOffsetInChain = 0;
            // The BatchUpdateException itself is not wrapped. The first exception chained after it
            // gets offset 0.
            SQLException nextInChain = batchUpdateException.getNextException();
            while (null != nextInChain)
            {
                HeteroBatchSQLException thisHBException = new HeteroBatchSQLException(nextInChain, originalOffsetInChain);
                if ( null != heteroBatchSQLExceptionArray_ && thisHBException.isRowSpecificSQLException() ) /* if we can identify that the exception applies to a specific batch element */
                {
                    HeteroBatchSQLException currExceptionForRow
                        = heteroBatchSQLExceptionArray_[thisHBException.getStmtOffset()][thisHBException.getBatchElementOffset()];
                    // Several exceptions for one position become one chain, with the first arrival
                    // at the head.
                    if ( null == currExceptionForRow )
                    {
                        heteroBatchSQLExceptionArray_[thisHBException.getStmtOffset()][thisHBException.getBatchElementOffset()] = thisHBException;
                    }
                    else
                    {
                        currExceptionForRow.setNextHeteroBatchSQLException(thisHBException);
                    }
                }
                else  /* if we cannot identify a row specific offset for the batched statement, or no array exists to hold it */
                {
                    if ( null == batchNonSpecificExceptions_ )
                    {
                        // The first non-specific exception becomes the anchor, and later ones are
                        // appended to its chain.
                        batchNonSpecificExceptions_ = thisHBException;
                    }
                    else
                    {
                        batchNonSpecificExceptions_.setNextHeteroBatchSQLException(thisHBException);
                    }
                }
                nextInChain = nextInChain.getNextException();
                originalOffsetInChain++;
            }

            // Process any batchNonSpecificExceptions, attempting to
            // tie them to empty locations whose update count is
            // EXECUTE_FAILED.  If there is no such location, then
            // these exceptions will be matched to the last empty
            // location before, or else to, the last non null exception
            if ( null != batchNonSpecificExceptions_ )
            {
                // Example: heteroUpdateCounts {{1, EXECUTE_FAILED}, {EXECUTE_FAILED}} with no row
                // specific exceptions puts the same anchor object into both [0][1] and [1][0].
                // Slots that already hold a row specific exception are left alone.
                boolean addedNonRowException = false;
                if ( null != heteroUpdateCounts_ )
                {
                    for ( int i = 0 ; i < heteroUpdateCounts_.length ; i++ )
                    {
                        for ( int j = 0 ; j < heteroUpdateCounts_[i].length ; j++ )
                        {
                            // This is the best match - there is a hole in the
                            // Hetero table that corresponds to a failed execution,
                            // so assume that any exceptions should be attached here.
                            if ( Statement.EXECUTE_FAILED == heteroUpdateCounts_[i][j]
                                    && null == heteroBatchSQLExceptionArray_[i][j] )
                            {
                                addedNonRowException = true;
                                heteroBatchSQLExceptionArray_[i][j] = batchNonSpecificExceptions_;
                            }
                        }
                    }
                    // The scan runs backward from the last slot and remembers each empty slot it
                    // passes. At the first occupied slot, the anchor goes into the lowest empty
                    // slot after it, so a row [e, null, null] puts it at index 1. If the very last
                    // slot is occupied, the anchor is instead appended to that slot's chain. If no
                    // slot is occupied, the anchor goes nowhere in the array and is reachable only
                    // through getBatchNonSpecificExceptions.
                    if ( !addedNonRowException )
                    {
                        // No alignment found, so just use the last non null exception
                        int lastX = heteroBatchSQLExceptionArray_.length - 1;
                        // Never negative here, because allocation gives every row at least one
                        // slot.
                        int lastY = heteroBatchSQLExceptionArray_[lastX].length - 1;
                        int fndX = lastX;
                        int fndY = lastY;
                        boolean fndNullElement = false;
                        for ( int x = lastX ; x >= 0 ;  x-- )
                        {
                            for ( int y = heteroBatchSQLExceptionArray_[x].length - 1 ; y >= 0 ;  y-- )
                            {
                                if ( null == heteroBatchSQLExceptionArray_[x][y])
                                {
                                    fndX = x;
                                    fndY = y;
                                    fndNullElement = true;
                                }
                                else
                                {
                                    if ( fndNullElement )
                                    {
                                        heteroBatchSQLExceptionArray_[fndX][fndY] = batchNonSpecificExceptions_;
                                    }
                                    else
                                    {
                                        heteroBatchSQLExceptionArray_[lastX][lastY].setNextHeteroBatchSQLException(batchNonSpecificExceptions_);
                                    }
                                    // Setting x to -1 together with the break ends both loops
                                    // after the first occupied slot.
                                    x = -1;
                                    break;
                                }
                            }
                        }
                    }
                }
                else if ( null != updateCounts_ )
                {
                    // Homogeneous batches use the single row 0.
                    for ( int i = 0 ; i < updateCounts_.length ; i++ )
                    {
                        // This is the best match - there is a hole in the
                        // table that corresponds to a failed execution,
                        // so assume that any exceptions should be attached here.
                        if ( Statement.EXECUTE_FAILED  == updateCounts_[i]
                                && null == heteroBatchSQLExceptionArray_[0][i] )
                        {
                            addedNonRowException = true;
                            heteroBatchSQLExceptionArray_[0][i] = batchNonSpecificExceptions_;
                        }
                    }
                    if ( !addedNonRowException )
                    {
                        // No alignment found, so just use the last non null exception
                        int lastX = heteroBatchSQLExceptionArray_.length - 1;
                        int lastY = 0;
                        int fndX = 0;
                        int fndY = 0;
                        boolean fndNullElement = false;
                        for ( int x = lastX ; x >= 0 ;  x-- )
                        {
                            // Recomputed per row, though the homogeneous layout has only one row.
                            lastY = heteroBatchSQLExceptionArray_[x].length - 1;
                            for ( int y = lastY ; y >= 0 ; y-- )
                            {
                                if ( null == this.heteroBatchSQLExceptionArray_[x][y] )
                                {
                                    fndX = x;
                                    fndY = y;
                                    fndNullElement = true;
                                }
                                else
                                {
                                    if ( fndNullElement )
                                    {
                                        heteroBatchSQLExceptionArray_[fndX][fndY] = batchNonSpecificExceptions_;
                                    }
                                    else
                                    {
                                        heteroBatchSQLExceptionArray_[lastX][lastY].setNextHeteroBatchSQLException(batchNonSpecificExceptions_);
                                    }
                                    x = -1;
                                    break;
                                }
                            }
                        }
                    }

                }
            }
        } // endif we have an exception
        return;
    }

    /**
     * Allocates and determines the size for each element in the heterogeneous batch..
     * @param heteroUpdateCounts the two-dimensional array that represents the residual positioning after
     * heterogeneous re-structuring.
     * @return the heterogeneous batch exception structure - two dimensional array of null HeteroBatchSQLException elements of the correct size.
     */
    private HeteroBatchSQLException[][] allocateHeteroBatchSQLExceptionArray(int[][] heteroUpdateCounts)
    {
        HeteroBatchSQLException heteroBatchSQLException[][] = new HeteroBatchSQLException[heteroUpdateCounts.length][];
        int index = 0;
        for (int[] arraySubIndex : heteroUpdateCounts)
        {
            // A statement with no update counts still gets one slot, so it can hold an exception.
            // Example: {{1, 1}, {}} yields rows of length 2 and 1.
            heteroBatchSQLException[index] = new HeteroBatchSQLException[(0 == arraySubIndex.length ? 1 : arraySubIndex.length)];
            index++;
        }
        return heteroBatchSQLException;
    }

    /**
     * Allocates and determines the elements in a homogeneous batch, storing it in the
     * two dimensional batched exception area.
     * @param updateCounts the one-dimensional array that represents homogeneous batch.
     * @return the heterogeneous batch exception structure - two dimensional array of null HeteroBatchSQLException elements of the correct size,
     * with a single row holding all batch elements.
     */
    private HeteroBatchSQLException[][] allocateHeteroBatchSQLExceptionArray(int[] updateCounts)
    {
        // Unlike the heterogeneous form, zero update counts give a zero-length row.
        int lengthOfOnlyDim = updateCounts.length;

        HeteroBatchSQLException heteroBatchSQLException[][] = new HeteroBatchSQLException[1] [];
        heteroBatchSQLException[0] = new HeteroBatchSQLException[lengthOfOnlyDim];
        return heteroBatchSQLException;
    }
}
