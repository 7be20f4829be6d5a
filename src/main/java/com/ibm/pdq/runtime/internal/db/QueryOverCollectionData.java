/*
 * Adapts the JDBC data layer for SQL calls whose arguments include collections, iterators or
 * arrays. processSql first checks that at least one such argument is present, then runs the SQL
 * through QOCEscapeLexer, which fills a fresh ParameterInfoArray on the statement descriptor and
 * yields the rewritten SQL and its statement type. The direct query, update, batch and connection
 * methods overridden here throw a not-supported error, each with its own numeric code, while
 * close, commit and rollback do nothing.
 */
package com.ibm.pdq.runtime.internal.db;

import com.ibm.pdq.runtime.HeterogeneousBatchKind;
import com.ibm.pdq.runtime.exception.DataSQLException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.handlers.RowHandler;
import com.ibm.pdq.runtime.internal.metadata.ParameterInfoArray;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorImpl;
import com.ibm.pdq.runtime.internal.parser.QOCEscapeLexer;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.statement.Hook;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class QueryOverCollectionData extends JdbcData {


	/**
	 * Constructs a query-over-collection data object with the required parameters.
	 * 
	 * @param conn Connection to be used by the statement execution methods.
	 * @param hook The Hook to be applied by the statement execution methods
	 * @param sqlOverrides Map of SQL overrides to use instead of the dynamic SQL.
	 * @param queryTimeout Set the statement's query timeout value (See java.sql.Statement.setQueryTimeout())
	 * @param maxRows Sets the limit for the maximum number of rows (See java.sql.Statement.setMaxRows())
	 * 
	 */
	public QueryOverCollectionData(Connection conn, Hook hook, Map<Object, Object> sqlOverrides, Integer queryTimeout,
			Integer maxRows) {
		super(conn, hook, sqlOverrides, queryTimeout, maxRows, null);
		try {
			// Metadata is fetched once here; a failure is only logged at FINE and construction
			// still completes, so dbMetaData_ keeps whatever value it had before.
			dbMetaData_ = conn.getMetaData();
		} catch (SQLException ex) {
			Log.getAPILogger().log(Level.FINE, "Error", ex); //$NON-NLS-1$
		}
	}

	@Override
	protected void processSql(StatementDescriptorImpl statementDescriptor, Object... parameters) {
		Object[] params = parameters;
		// A null varargs array, such as one passed as a single (Object[]) null, fails with code
		// 10124, kept apart from code 10125 below for arguments that hold no collection.
		if (params == null) {
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_QOC_COLL_TYPE"), null, 10124);
		}
		// At least one parameter must be a collection, iterator or array
		boolean found = false;
		// Null elements are skipped. Example: arguments (42, someList) give found true on the
		// second element, since 42 is neither Iterable, Iterator nor an array, and the loop stops
		// there; arguments (42, null) leave found false.
		for (Object o : params) {
			if (o != null && (o instanceof Iterable || o instanceof Iterator || o.getClass().isArray())) {
				found = true;
				break;
			}
		}
		if (!found) {
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this, Messages.getText("ERR_QOC_COLL_TYPE"), null, 10125);
		}

		// The guard skips building the log entry unless FINER logging is enabled.
		if (logger_.isLoggable(Level.FINER)) {
			DataLogger.sqlOriginal(logger_, this, "processSQL", statementDescriptor.getOriginalSql()); //$NON-NLS-1$
		}
		// A new, empty ParameterInfoArray is installed first because parseSql fills that very
		// instance, which it gets back from the descriptor on the parse call below.
		statementDescriptor.setMethodInfoArray(new ParameterInfoArray());
		QOCEscapeLexer processor = new QOCEscapeLexer(statementDescriptor.getOriginalSql(), params);
		String sql;
		try {
			// params has passed the null check above, so this count is always the length of the
			// argument array.
			int numberOfParameters = (null != parameters) ? parameters.length : 0;
			sql = processor.parseSql(statementDescriptor.getMethodInfoArray(), numberOfParameters);
		} catch (DataSQLException e) {
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this,
					Messages.getText("ERR_PARSE_SQL", statementDescriptor.getOriginalSql()), e, 10020);
		}

		// Both values come from the completed parse, so getSqlStatementType is read only after
		// parseSql has run.
		statementDescriptor.setDynamicSQL(sql);
		statementDescriptor.setSqlStatementType(processor.getSqlStatementType());
	}

	@Override
	public <RES> RES query(String sql, ResultHandler<RES> handler, Object... parameters) {
		// Each unsupported operation throws a runtime exception whose message names the method
		// signature; the numeric code differs per method, here 10246.
		throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this,
				Messages.getText("ERR_QOC_NOT_SUP", "query (String sql, ResultHandler<T> handler, Object... parameters)"), null, 10246);
	}

	@Override
	public <ROW> Iterator<ROW> queryIterator(String sql, RowHandler<ROW> singleRowFactory, Object... parameters) {
		throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(
				this,
				Messages.getText("ERR_QOC_NOT_SUP", "queryIterator (String sql, RowHandler<T> singleRowFactory, Object... parameters)"), null, 10247);
	}

	@Override
	public <ROW> ROW[] queryArray(String sql, RowHandler<ROW> singleRowFactory, Object... parameters) {
		throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(
				this,
				Messages.getText("ERR_QOC_NOT_SUP", "queryArray (String sql, RowHandler<T> singleRowFactory, Object... parameters)"), null, 10248);
	}

	@Override
	public <ROW> ROW queryFirst(String sql, RowHandler<ROW> singleRowFactory, Object... parameters) {
		throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(
				this,
				Messages.getText("ERR_QOC_NOT_SUP", "queryFirst (String sql, RowHandler<T> singleRowFactory, Object... parameters)"), null, 10249);
	}

	@Override
	public <ROW> List<ROW> queryList(String sql, RowHandler<ROW> singleRowFactory, Object... parameters) {
		throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(
				this,
				Messages.getText("ERR_QOC_NOT_SUP", "queryList (String sql, RowHandler<T> singleRowFactory, Object... parameters)"), null, 10250);
	}

	@Override
	public int update(String sql, Object... parameters) {
		throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this,
				Messages.getText("ERR_QOC_NOT_SUP", "update (String sql, Object... parameters)"), null, 10251);
	}

	@Override
	public <ROW> ROW update(String sql, Class<ROW> returnClass, String[] columnNames, Object... parameters) {
		throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this,
				Messages.getText("ERR_QOC_NOT_SUP", "update (String sql, Class<T> returnClass, String[] columnNames, Object... parameters)"), null, 10252);
	}

	@Override
	protected <T> int[] updateMany_(StatementDescriptorImpl stmtDesc, Iterator<T> rowIterator, T[] rowArray) {
		throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this,
				Messages.getText("ERR_QOC_NOT_SUP", "updateMany_ (String sql, StatementDescriptorImpl stmtDesc, Iterator<T> rowIterator, T[] rowArray)"), null, 10253);
	}

	@Override
	public Connection getConnection() {
		// Unsupported as well, so callers cannot reach the Connection given to the constructor
		// through this object.
		throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this,
				Messages.getText("ERR_QOC_NOT_SUP", "getConnection ()"), null, 10254);
	}

	@Override
	public ResultSet queryResults(String sql, Object... parameters) {
		throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this,
				Messages.getText("ERR_QOC_NOT_SUP", "queryResults (String sql, Object... parameters)"), null, 10255);
	}

	@Override
	public void setConnection(Connection conn) {
		throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this,
				Messages.getText("ERR_QOC_NOT_SUP", "setConnection (Connection conn)"), null, 10256);
	}

	/**
	 * no-op
	 */
	@Override
	public void close() {
		// do nothing
	}

	/**
	 * Transaction calls are accepted and ignored, as close is, so callers that always commit or
	 * roll back do not fail here.
	 */
	@Override
	public void commit() {
		// do nothing
	}

	@Override
	public void rollback() {
		// do nothing
	}

	@Override
	public void startBatch(HeterogeneousBatchKind batchKind) {
		// Heterogeneous batching is refused with code 10659, in the same way as the other
		// unsupported operations.
		throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(this,
				Messages.getText("ERR_QOC_NOT_SUP", "startBatch (HeterogeneousBatchKind batchKind)"), null, 10659);
	}
}
