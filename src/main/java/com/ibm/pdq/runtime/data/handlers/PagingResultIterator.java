package com.ibm.pdq.runtime.data.handlers;

import com.ibm.pdq.runtime.handlers.RowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Iterates over the rows absoluteStartingRow to absoluteEndingRow (1-based, both included) of a
 * result set, skipping the rows before the window.
 */
public class PagingResultIterator<T> extends BaseResultIterator<T> {

    private final int absoluteStartingRow_;
    private final int absoluteEndingRow_;
    /** 1-based number of the row the cursor is on; 0 before the first. */
    private int row_ = 0;

    public PagingResultIterator(ResultSet resultSet, RowHandler<T> handler, int absoluteStartingRow, int absoluteEndingRow) {
        super(resultSet, handler);
        absoluteStartingRow_ = absoluteStartingRow;
        absoluteEndingRow_ = absoluteEndingRow;
    }

    @Override
    protected void doNext() throws SQLException {
        // Once the last row of the window is reached, next() is not called again, so rows after
        // the window are never read.
        if (row_ >= absoluteEndingRow_) {
            hasNext_ = false;
            return;
        }
        // The first call skips ahead; with a start of 3 it reads rows 1, 2 and 3 and stops on row
        // 3. Later calls advance one row each.
        do {
            hasNext_ = resultSet_.next();
            row_++;
        } while (hasNext_ && row_ < absoluteStartingRow_);
    }
}
