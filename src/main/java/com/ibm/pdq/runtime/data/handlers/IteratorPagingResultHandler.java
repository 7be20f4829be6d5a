package com.ibm.pdq.runtime.data.handlers;

import com.ibm.pdq.runtime.ResultIterator;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.handlers.RowHandler;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.ResultSet;
import java.util.List;

/**
 * This iterator handler limits the rows it returns to an inclusive, 1-based window of absolute row
 * numbers. The window is fixed at construction, either from a page number and page size or
 * directly from starting and ending rows.
 */
public class IteratorPagingResultHandler<T> extends IteratorResultHandler<T> {

	private int absoluteStartingRow_;
	private int absoluteEndingRow_;

	/**
	 * Construct a new handler for paging with row handler and page size and page number.
	 * @param pageNumber The page number. For example, for paging of 50 rows, the first page number would be 1, the second is 2, and so on. The beginning row number is calculated from this parameter and the pageSize parameter.
	 * @param pageSize The size of the page. For example, for paging of 50 rows, the page size would be 50. The ending row number is calculated from this parameter and the pageNumber parameter.
	 * @param singleRowHandler Row handler to handle each row. 
	 */
	public IteratorPagingResultHandler(int pageNumber, int pageSize, RowHandler<T> singleRowHandler) {

		super(singleRowHandler);
		setAbsoluteStartAndEndFromPageNumber(pageNumber, pageSize); // validate and set fields		
	}

	/**
	 * Construct a new handler for paging with return class and page size and page number.
	 * @param pageNumber The page number. For example, for paging of 50 rows, the first page number would be 1, the second is 2, and so on. The beginning row number is calculated from this parameter and the pageSize parameter.
	 * @param pageSize The size of the page. For example, for paging of 50 rows, the page size would be 50. The ending row number is calculated from this parameter and the pageNumber parameter.
	 * @param beanClass Class of object to return for each row of a result set. 
	 */
	public IteratorPagingResultHandler(int pageNumber, int pageSize, Class<T> beanClass) {

		super(beanClass);
		setAbsoluteStartAndEndFromPageNumber(pageNumber, pageSize); // validate and set fields
	}

	/**
	 * Construct a new handler for paging with row handler and row numbers.
	 * @param absoluteStartingRow Starting row number. Starts from 1. For example, for page size of 50, first page, the pageStartingRow value is 1 and the pageEndingRow value is 50. The second page, the values are 51 and 100, and so on. You can specify any range.
	 * @param absoluteEndingRow Ending row number. Starts from 1.
	 * @param singleRowHandler Row handler to handle each row. 
	 */
	public IteratorPagingResultHandler(RowHandler<T> singleRowHandler, int absoluteStartingRow, int absoluteEndingRow) {
		super(singleRowHandler);
		setAbsoluteStartAndEnd(absoluteStartingRow, absoluteEndingRow); // validate and set fields
	}
	
	/**
	 * Construct a new handler for paging with return class and row numbers.
	 * @param absoluteStartingRow The starting row number. For example, for page size of 50, the first page would have an absolute starting row of 1 and an absolute ending row of 50. The second page would have 51 and 100, and so on. You can specify any range.
	 * @param absoluteEndingRow The ending row number. Numbers start from 1.
	 * @param beanClass Class of object to return for each row of a result set. 
	 */
	public IteratorPagingResultHandler(Class<T> beanClass, int absoluteStartingRow, int absoluteEndingRow) {
		super(beanClass);
		setAbsoluteStartAndEnd(absoluteStartingRow, absoluteEndingRow); // validate and set fields
	}
	
	/**
	 * This method is shared by both page-number constructors so that they validate and derive the
	 * window the same way.
	 */
	private void setAbsoluteStartAndEndFromPageNumber(int pageNumber, int pageSize)
	{
		// Both values must be at least 1. Zero or a negative number is rejected here, before any
		// row arithmetic runs.
		if (pageSize < 1 || pageNumber < 1)
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_PARAMETERS_TOO_SMALL", "pageNumber", "pageSize", 1, pageNumber, pageSize), null, 10090);
		// Page N of size S covers rows S*(N-1)+1 through S*N, so page 3 of size 50 is rows 101 to
		// 150. Both values are positive here, but large inputs can overflow int before any range
		// check.
		absoluteStartingRow_ = (pageSize * (pageNumber - 1)) + 1;
		// The ending row is inclusive: a page of S rows ends S-1 rows after its start, so page 1
		// of size 50 ends at row 50.
		absoluteEndingRow_ = absoluteStartingRow_ + (pageSize - 1);
	}
	
	private void setAbsoluteStartAndEnd(int absoluteStartingRow, int absoluteEndingRow)
	{
		absoluteStartingRow_ = absoluteStartingRow;
		absoluteEndingRow_ = absoluteEndingRow;
		// The fields are assigned before validation, so on failure they already hold the rejected
		// values. The handler is unusable either way because the constructor throws. Equal start
		// and end is allowed and selects a single row.
		if (absoluteStartingRow_ < 1 || absoluteEndingRow_ < 1 || absoluteEndingRow_ < absoluteStartingRow_)
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_PARAMETERS_TOO_SMALL_OR_INCORRECT_RELATIONSHIP", "absoluteStartingRow", "absoluteEndingRow", 1, absoluteStartingRow, absoluteEndingRow), null, 10091);
	}
	
	public ResultIterator<T> handle(ResultSet resultSet){
		// The window and row handler are handed to the paging iterator, so this handle ignores any
		// method parameters set up by the superclass. Nested beans are read into a list first, as
		// in the superclass, and the window picks among those beans.
		if (null != nestedBeanHandler_) {
			List<T> beans = nestedBeanHandler_.handle(resultSet);
			return new ListResultIterator<T>(beans.subList(Math.min(absoluteStartingRow_ - 1, beans.size()), Math.min(absoluteEndingRow_, beans.size())));
		}
		return new PagingResultIterator<T>(resultSet, singleRowHandler_, absoluteStartingRow_, absoluteEndingRow_ );
	}
}
