package zero.data.handler;

import com.ibm.pdq.runtime.handlers.RowHandler;

import java.sql.ResultSet;

/**
 * Iterates over the rows start to end (zero based, both included) of a result set, skipping the
 * rows before start; an end of -1 reads to the last row. The runtime's paging iterator, which
 * counts rows from 1, does the work.
 */
public class PagingResultIterator<T> extends com.ibm.pdq.runtime.data.handlers.PagingResultIterator<T> {

	public PagingResultIterator(ResultSet resultSet, RowHandler<T> handler, int start, int end) {
		// Shifts to the runtime's rows counted from 1: start 0 and end 9 become 1 and 10. An end
		// of -1 or Integer.MAX_VALUE maps to Integer.MAX_VALUE, so end + 1 never overflows.
		super(resultSet, handler, start + 1, (-1 == end || Integer.MAX_VALUE == end) ? Integer.MAX_VALUE : end + 1);
	}
}
