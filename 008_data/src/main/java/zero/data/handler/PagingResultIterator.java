package zero.data.handler;

import com.ibm.pdq.runtime.data.handlers.BaseResultIterator;
import com.ibm.pdq.runtime.handlers.RowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Iterates over the rows start to end (zero based, both included) of a result set, skipping the
 * rows before start; an end of -1 reads to the last row.
 */
public class PagingResultIterator<T> extends BaseResultIterator<T> {

	private final int start;
	private final int end;
	/** Zero-based number of the row the cursor is on; -1 before the first. */
	private int row = -1;

	public PagingResultIterator(ResultSet resultSet, RowHandler<T> handler, int start, int end) {
		super(resultSet, handler);
		this.start = start;
		this.end = end;
	}

	@Override
	protected void doNext() throws SQLException {
		if (-1 != end && row >= end) {
			hasNext_ = false;
			return;
		}
		do {
			hasNext_ = resultSet_.next();
			row++;
		} while (hasNext_ && row < start);
	}
}
