package com.ibm.pdq.runtime.internal.db.db2;

import com.ibm.db2.jcc.DB2CallableStatement;
import com.ibm.db2.jcc.DB2PreparedStatement;
import com.ibm.db2.jcc.DB2Wrapper;
import com.ibm.db2.jcc.PDQConnection;
import com.ibm.db2.jcc.SQLJPackage;
import com.ibm.db2.jcc.SQLJPreparedStatement;
import com.ibm.db2.jcc.SQLJSection;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.generator.HandlerContainer;
import com.ibm.pdq.runtime.handlers.RowHandler;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorImpl;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.statement.Hook;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.runtime.statement.StatementDescriptor;
import com.ibm.pdq.tools.internal.StatementUtilities;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Level;

/**
 * DB2StaticData contains static data, methods, PDQConnection hooks special for
 * jcc - PDQ communications that must be known/understood by the runtime engine
 * but should not be exposed to the user. It is instantiated and used by the
 * runtime engine as necessary where specific maintenance and cleanup of the
 * particular implementation entity are handled deterministically. It is not
 * thread safe and as such should not be accessed concurrently.
 */
public class DB2StaticData extends DB2JdbcData {

	/**
	 * Describe-output mode codes passed in the input array to the driver.
	 */
	private static final int ALWAYS_FLOW_DESCRIBE_OUTPUT = 1;
	private static final int DESCRIBE_OUTPUT_BASED_ON_CONN_TYPE = 2;
	/**
	 * Constructor - always call base ctor
	 * 
	 * @param conn
	 *            - the connection to use
	 * @param hook
	 *            - the hook to use
	 * @param sqlOverrideMap
	 *            - the map from <T extends SqlStaments> to String
	 * @param queryTimeout
	 *            - time out for queries
	 * @param resultSetMaxRowsLimit
	 *            - max rows for this request
	 */
	public DB2StaticData(Connection conn, Hook hook,
			Map<Object, Object> sqlOverrideMap, Integer queryTimeout,
			Integer resultSetMaxRowsLimit, DatabaseMetaData databaseMetaData) {
		super(conn, hook, sqlOverrideMap, queryTimeout, resultSetMaxRowsLimit,
				databaseMetaData);
		// Static execution needs the license flag; without it construction fails before any
		// statement is prepared.
		if (!Configuration.isLicensed__) {
			throw ExceptionFactory
					.createDataRuntimeExceptionForRuntimeOnlyNoLogging(Messages
							.getText("ERR_STATIC_LICENSE"), null,
							10305);
		}
	}

	protected ArrayList<PreparedStatement> incorrectStatements_ = new ArrayList<PreparedStatement>();

	@Override
	protected PreparedStatement getPreparedStatement(String sql,
			String[] columnNames, StatementDescriptor statementDescriptor,
			boolean isQuery) throws SQLException {
		PreparedStatement pstmt = null;
		ignoreAGK_ = (columnNames == null) ? true : false;
		currStatementDescriptor_ = (StatementDescriptorImpl) statementDescriptor;
		try {
			// Repeats until validatePreparedStatement accepts the statement; each rejected
			// statement is queued in incorrectStatements_ and a new one is prepared with the same
			// descriptor.
			do {
				/*
				 * We know we should get the statement from the callback
				 * routine, but callback may not be invoked, so set flag
				 * indicating this. callbackTriggered_ is used to determine if
				 * we can skip certain validation steps later
				 */
				getJccStmtViaCallback_ = true;
				callbackTriggered_ = false;
				int section = currStatementDescriptor_.getSection();
				// Section numbers start at 1; anything lower means no bound static section, so the
				// statement is prepared dynamically by the superclass.
				if (section < 1) {
					isStaticExecution_ = false;
					pstmt = super.getPreparedStatement(sql, columnNames,
							statementDescriptor, isQuery);
				} else {
					if (logger_.isLoggable(Level.FINER)) {
						DataLogger.sql(logger_, this, "getPreparedStatement",
								currStatementDescriptor_.getProcessedSql());
					}
					isStaticExecution_ = true;

					/*
					 * If the statement has auto-generated key columns and is an
					 * update, delete or merge statement running in autocommit
					 * mode, the auto-generated keys are not requested, i.e. the
					 * statement is treated as if no auto-generated keys were
					 * present.
					 */
					if (statementDescriptor.getColumnNames() != null) {
						SqlStatementType sqlType = statementDescriptor
								.getSqlStatementType();
						// In autocommit mode the keys of an UPDATE, DELETE or MERGE are not
						// requested, so the statement runs as a plain execute.
						if ((sqlType == SqlStatementType.UPDATE
								|| sqlType == SqlStatementType.DELETE 
								|| sqlType == SqlStatementType.MERGE)
								&& connection_.getAutoCommit()) {
							ignoreAGK_ = true;
						}
					}

					// Get the ResultSet type, concurrency and holdability from
					// the statement descriptor.
					int type = currStatementDescriptor_.getType();
					int concurrency = currStatementDescriptor_.getConcurrency();
					int holdability = currStatementDescriptor_.getHoldability();
					
					// A native PDQConnection returns the JCC statement directly, so no callback or
					// validation round-trip is needed.
					if (connectionType_ == ConnectionType.PDQCONNECTION) {
						Object[] inputArray = getInputArrayForStatement(
								currStatementDescriptor_, dbMetaData_);
						// Include meta data in connection or statement.
						storeMetadataCorrelatorForTransportToMonitorLayer(currStatementDescriptor_);

						pstmt = ((PDQConnection) connection_)
								.preparePDQStaticStatement(statementDescriptor
										.getProcessedSql(), section,
										currStatementDescriptor_
												.getPackageName(),
										currStatementDescriptor_
												.getConsistencyToken(), type,
										concurrency, holdability, SQLJPackage
												.getPackageIsolationNumber(connection_
														.getTransactionIsolation()),
										inputArray);
						// callback had to be invoked, so set accordingly
						getJccStmtViaCallback_ = false;
						callbackTriggered_ = true;
						jccPstmt_ = (DB2PreparedStatement) pstmt;
					} else if (connectionType_ == ConnectionType.DB2WRAPPER) {
						// The callback finds this object through the thread-local, so it must be
						// set before prepareStatement and removed afterwards even if the prepare
						// throws.
						PDQConnectionCallbackImpl.threadLocalContext_
								.set(this);
						try {
							// lock the connection while the callback is registered
							synchronized (connection_) {
								PDQConnection pdqConnection = unwrapDB2WrapperForPDQConnection((DB2Wrapper) connection_);
								pdqConnection
										.registerConnectionCallback(PDQConnectionCallbackImpl.pdqConnectionCallbackInstance_);
								try {
									/*
									 * Just like we do for the
									 * PDQConnectionStaticData, we just need to
									 * store the correlator value in some
									 * context. we will use the Statement for
									 * this.
									 */
									storeMetadataCorrelatorForTransportToMonitorLayer(currStatementDescriptor_);
									pstmt = connection_.prepareStatement(sql,
											type, concurrency, holdability);
								}
								finally {
									pdqConnection
											.deregisterConnectionCallback();
								}
							}
						} finally {
							PDQConnectionCallbackImpl.threadLocalContext_
									.remove();
						}
					} else {
						// for unknown connection type or PDQConnection already
						// wrapped
						PDQConnectionCallbackImpl.threadLocalContext_
								.set(this);
						try {
							// Just like we do for the PDQConnectionStaticData,
							// we just need to store
							// the correlator value in some context. we will use
							// the Statement for this.
							storeMetadataCorrelatorForTransportToMonitorLayer(currStatementDescriptor_);
							pstmt = connection_.prepareStatement(sql, type,
									concurrency, holdability);
						} finally {
							PDQConnectionCallbackImpl.threadLocalContext_
									.remove();
						}
					}
				}
				applySQLSettingsToStatement(pstmt);

				if (logger_.isLoggable(Level.FINEST)) {
					DataLogger.logInfo(staticLogger__, this,
							"DB2StaticData getPreparedStatement(String, String[], StatementDescriptor, boolean)",
							"input(4), pstmt", sql, columnNames,
							statementDescriptor, Boolean.valueOf(isQuery),
							pstmt);
				}
			} while (!validatePreparedStatement(pstmt));

		} finally {
			// make sure these are closed;
			while (incorrectStatements_.size() != 0) {
				try {
					((PreparedStatement) incorrectStatements_.remove(0))
							.close();
				} catch (SQLException ignore) {
				}
			}
		}
		return pstmt;
	}

	/**
	 * print the interfaces supported by a class
	 * 
	 * @param clazz
	 */
	private void printInterfaces(Class clazz) {
		System.out.println("Interfaces implemented by "
				+ clazz.getCanonicalName());
		Class[] interfaces = clazz.getInterfaces();
		if (interfaces == null || interfaces.length == 0) {
			return;
		}
		for (int i = 0; i < interfaces.length; i++) {
			System.out.println(interfaces[i].getCanonicalName());
			printInterfaces(interfaces[i]);
		}
	}

	/**
	 * Helper method to validate the statement profile. The JCC profile is
	 * compared with the users static profile is not correct, the statement is
	 * discarded and another is sought
	 * 
	 * @param pstmt
	 * @return true if the statement is valid
	 * @throws SQLException
	 */
	private boolean validatePreparedStatement(PreparedStatement pstmt)
			throws SQLException {
		SQLJPreparedStatement validateStmt = null;
		boolean statementIsValid = false;
		// Set only on the PDQCONNECTION path, where jccPstmt_ was assigned directly from
		// preparePDQStaticStatement, so no section comparison is needed.
		if (callbackTriggered_) {
			/*
			 * jccPstmt_ is already set; we know it is valid for either
			 * connection Type so no need to re-validate; it really is a different 
			 * condition then that of ProfileAware which redos the statement if it does
			 * not match on profile; for that case we look at jccPstmt for its association
			 * to a package and must act on it.
			 */
			statementIsValid = true;
		} else {
			switch (connectionType_) {
			case PDQCONNECTION:
				jccPstmt_ = (DB2PreparedStatement) pstmt;
				break;
			case DB2WRAPPER:
				PDQConnectionCallbackImpl.threadLocalContext_.set(this);
				try {
					// lock the connection while the callback is registered
					synchronized (connection_) {
						PDQConnection pdqConnection = unwrapDB2WrapperForPDQConnection((DB2Wrapper) connection_);
						pdqConnection
								.registerConnectionCallback(PDQConnectionCallbackImpl.pdqConnectionCallbackInstance_);
						try {
							// clearBatch is called while the callback is registered so that the
							// connection callback can capture the underlying JCC statement into
							// this object through the thread-local context.
							pstmt.clearBatch();
						} finally {
							pdqConnection.deregisterConnectionCallback();
						}
					}
				} finally {
					PDQConnectionCallbackImpl.threadLocalContext_.remove();
				}
			// Reached from DB2WRAPPER too, since that case has no break: a wrapped connection gets
			// clearBatch under the registered callback and then once more here with only the
			// thread-local context set.
			case UNKNOWNCONNECTION:
				PDQConnectionCallbackImpl.threadLocalContext_.set(this);
				try {
					pstmt.clearBatch();
				}
				finally {
					PDQConnectionCallbackImpl.threadLocalContext_.remove();
				}
				break;
			}

			// Null when no callback has set jccPstmt_; the statement is then reported invalid and
			// the loop prepares again.
			validateStmt = (SQLJPreparedStatement) jccPstmt_;
			SQLJSection currSQLJSection = null;
			if (validateStmt != null) {
				currSQLJSection = validateStmt.getSection();
				// uses JCC provided inteface to check if the jcc JCC section
				// has identical static section settings like the 
				// statement descriptor
				if (currSQLJSection == null) {
					if (currStatementDescriptor_.getSection() < 1) {
						statementIsValid = true;
					}
				} else if ((currSQLJSection instanceof StaticProfileSection && !isStaticExecution_) 
						// the case when we are back for a dynamic statement
						|| (currStatementDescriptor_.getSection() < 1 && !currSQLJSection.isStatic()) 
						/*
						 * the case when we are back for a dynamic statement
						 * with an aliased section num other than -1
						 */
						|| (currStatementDescriptor_.getSection() >= 1 && currSQLJSection
								.isStatic()
								&& currSQLJSection.getSectionNumber() == currStatementDescriptor_
										.getSection()) 
						/*
						 * for the static case, section number profilings line up
						 * exactly
						 */
						) {
					        statementIsValid = true;
				}
			}
		}
		// set aside statement as discovered to be incorrect
		if (!statementIsValid) {
			incorrectStatements_.add(pstmt);
		}
		return (statementIsValid);
	}

	/**
	 * Executes the statement and, unless auto-generated keys are ignored, sets
	 * the ResultSet values into the ROW object.
	 */
	@Override
	protected <ROW> int executeStatementForAutogeneratedKeysAndSetValues(
			PreparedStatement pstmt, ROW bean,
			StatementDescriptor statementDescriptor,
			HandlerContainer<?, ? extends ROW, ?> handlerContainer)
			throws SQLException {

		// If we need to ignore the AGK's in which case we don't call executeQuery but
		// just execute the pstmt and get the update count
		if (ignoreAGK_) {
			// No key ResultSet is read; the update count is taken from the statement below.
			pstmt.execute();
		} else {
			ResultSet rs = pstmt.executeQuery();
			// Only the first row of generated keys is mapped into the bean; an empty ResultSet
			// leaves the bean unchanged.
			if (rs.next()) {
				RowHandler<ROW> rowHandler = statementDescriptor
						.getRowHandler(handlerContainer);
				rowHandler.handle(rs, bean);
			}
		}

		// After executeQuery this can be -1, depending on the driver.
		return pstmt.getUpdateCount();
	}

	/**
	 * override attempts get static profile information and return a static
	 * cstmt. Principles of operation here parallel the handling of
	 * prepareStatement above except syntax and context use is somewhat
	 * different.
	 * 
	 * @param statementDescriptorImpl
	 * @param parameters
	 * @return the prepared callable statement
	 * @throws SQLException
	 */
	@Override
	protected CallableStatement prepareCallStatement(
			StatementDescriptorImpl statementDescriptorImpl, Object... parameters)
			throws SQLException {
		CallableStatement cstmt = null;
		try {
			getJccStmtViaCallback_ = true;
			currStatementDescriptor_ = statementDescriptorImpl;
			int section = statementDescriptorImpl.getSection();
			if (section < 1) {
				isStaticExecution_ = false;
				cstmt = super.prepareCallStatement(statementDescriptorImpl,
						parameters);
			} else {
				if (logger_.isLoggable(Level.FINER)) {
					DataLogger.sql(logger_, this, "prepareCallStatement",
							statementDescriptorImpl.getProcessedSql());
				}
				isStaticExecution_ = true;
				if (connectionType_ == ConnectionType.PDQCONNECTION) {
					Object[] inputArray = getInputArrayForCall(statementDescriptorImpl);
					// Include meta data in connection or statement.
					storeMetadataCorrelatorForTransportToMonitorLayer(statementDescriptorImpl);
					// Find a section with identical characteristics like shown
					// above
					cstmt = ((PDQConnection) connection_)
							.preparePDQStaticCallStatement(
									statementDescriptorImpl.getProcessedSql(),
									section, statementDescriptorImpl
											.getPackageName(),
									statementDescriptorImpl
											.getConsistencyToken(),
									ResultSet.TYPE_FORWARD_ONLY,
									ResultSet.CONCUR_READ_ONLY,
									ResultSet.CLOSE_CURSORS_AT_COMMIT,
									SQLJPackage
											.getPackageIsolationNumber(connection_
													.getTransactionIsolation()),
									inputArray);
				} else if (connectionType_ == ConnectionType.DB2WRAPPER) {
					PDQConnectionCallbackImpl.threadLocalContext_.set(this);
					try {
						// lock the connection while the callback is registered
						synchronized (connection_) {
							PDQConnection pdqConnection = unwrapDB2WrapperForPDQConnection((DB2Wrapper) connection_);
							pdqConnection
									.registerConnectionCallback(PDQConnectionCallbackImpl.pdqConnectionCallbackInstance_);
							try {
								/*
								 * Just like we do for the
								 * PDQConnectionStaticData, we need to store the
								 * correlator value in some context. We will use
								 * the Statement for this.
								 */
								storeMetadataCorrelatorForTransportToMonitorLayer(statementDescriptorImpl);
								cstmt = connection_
										.prepareCall(statementDescriptorImpl
												.getProcessedSql());
							} finally {
								pdqConnection.deregisterConnectionCallback();
							}
						}
					} finally {
						PDQConnectionCallbackImpl.threadLocalContext_.remove();
					}
				} else {
					// for unknown connection type or PDQConnection already
					// wrapped
					PDQConnectionCallbackImpl.threadLocalContext_.set(this);
					try {
						// Just like we do for the PDQConnectionStaticData, we
						// need to store the correlator value in some context.
						// We
						// will use the Statement for this.
						storeMetadataCorrelatorForTransportToMonitorLayer(statementDescriptorImpl);
						cstmt = connection_.prepareCall(statementDescriptorImpl
								.getProcessedSql());
					} finally {
						PDQConnectionCallbackImpl.threadLocalContext_.remove();
					}
				}
			}
			applySQLSettingsToStatement(cstmt);

			if (logger_.isLoggable(Level.FINEST)) {
				DataLogger
						.logInfo(
								staticLogger__,
								this,
								"DB2StaticData prepareCallStatement (StatementDescriptorImpl, Object...)",
								"statementDescriptor, cstmt, parameters",
								statementDescriptorImpl, cstmt, parameters);
			}

		} finally {
			// In a heterogeneous batch the JCC callable statement is captured here as well, and
			// only when no direct PDQ prepare cleared getJccStmtViaCallback_. The flag is never
			// cleared in this method, so this also runs on the PDQCONNECTION path.
			if (isHeteroBatch_ && getJccStmtViaCallback_) {
				switch (connectionType_) {
				case PDQCONNECTION:
					jccCallStmt_ = (DB2CallableStatement) cstmt;
					break;
				case DB2WRAPPER:
					PDQConnectionCallbackImpl.threadLocalContext_.set(this);
					try {
						// lock the connection while the callback is registered
						synchronized (connection_) {
							PDQConnection pdqConnection = unwrapDB2WrapperForPDQConnection((DB2Wrapper) connection_);
							pdqConnection
									.registerConnectionCallback(PDQConnectionCallbackImpl.pdqConnectionCallbackInstance_);
							try {
								cstmt.clearBatch();
							} finally {
								pdqConnection.deregisterConnectionCallback();
							}
						}
					} finally {
						PDQConnectionCallbackImpl.threadLocalContext_.remove();
					}
				// Reached from DB2WRAPPER as well, since that case has no break, so a wrapped
				// connection runs clearBatch twice: first under the registered callback, then with
				// only the thread-local context.
				case UNKNOWNCONNECTION:
					PDQConnectionCallbackImpl.threadLocalContext_.set(this);
					try {
						cstmt.clearBatch();
					} finally {
						PDQConnectionCallbackImpl.threadLocalContext_.remove();
					}
					break;
				}
				if (logger_.isLoggable(Level.FINEST)) {
					DataLogger.logInfo(logger_, this, "prepareCallStatement",
							"no callback, jccCallStmt_ now", jccCallStmt_);
				}
			}
		}
		return (cstmt);
	}


	/**
	 * Static Method at the tools level needs to access this method to check the
	 * correctness of the JCC information. The method is used to return the
	 * array of Java Objects which need to be populated and passed to the flow
	 * as the input parameters while creating a profile section.
	 * 
	 * @param statementDescriptorImpl
	 *            : Statement Descriptor that will provide the meta data
	 * @param databaseMetaData : DatabaseMetaData
	 */
	static Object[] getInputArrayForStatement(
			StatementDescriptorImpl statementDescriptorImpl,
			DatabaseMetaData databaseMetaData) {
		// Loading according to the order specified in DB2Connection#preparePDQStaticStatement
		boolean isAutoGeneratedKeys = false;
		boolean isSingleton = false;
		Object[] inputArray = null;
		// Marks single-row results so the driver can handle the query as a singleton.
		if (statementDescriptorImpl.hasSingleRowResult()) {
			isSingleton = true;
		}
		/*
		 * Distinguish between SELECT, VALUES, XQUERY and SINGLE ROW QUERY vs Non Query SELECTs like INSERT with nextval.
		 * Auto generated keys supported only for non queries
		 */
		if (!statementDescriptorImpl.isSELECTorVALUESorXQUERYorSINGLEROWQUERY()
				&& statementDescriptorImpl.getColumnNames() != null && statementDescriptorImpl.getColumnNames().length > 0) {
			isAutoGeneratedKeys = true;
		}
		int[] sqlParameterType = null;
		int[] sqlParameterPrecision = null;
		int[] sqlParameterScale = null;

		if (statementDescriptorImpl.isParameterMetaDataPresent()) {
			sqlParameterType = statementDescriptorImpl
					.getParameterMetaDataType(false);
			sqlParameterPrecision = statementDescriptorImpl
					.getParameterMetaDataPrecision();
			sqlParameterScale = statementDescriptorImpl
					.getParameterMetaDataScale();
		}
		int[] sqlResultSetType = null;
		int[] sqlResultSetPrecision = null;
		int[] sqlResultSetScale = null;
		int[] sqlResultSetCcsid = null;
		String[] resultColumnLabel = null;
		int resultSetColumns = 0;
		if (statementDescriptorImpl.isResultSetMetaDataPresent()) {
			resultSetColumns = statementDescriptorImpl
					.getResultSetMetaDataColumnCount();
			sqlResultSetType = statementDescriptorImpl
					.getResultSetMetaDataType(false);
			sqlResultSetPrecision = statementDescriptorImpl
					.getResultSetMetaDataPrecision();
			sqlResultSetScale = statementDescriptorImpl
					.getResultSetMetaDataScale();
			sqlResultSetCcsid = statementDescriptorImpl
					.getResultSetMetaDataCCSID();
			resultColumnLabel = statementDescriptorImpl.getColumnNames();
		}
		
		boolean useStaticRowsetCursor = StatementUtilities.checkIfShouldUseRowsetCursorInBindAndStaticExecution(
				statementDescriptorImpl.isAllowStaticRowsetCursors(), 
				StatementUtilities.doesDatabaseSupportRowsetCursors(databaseMetaData),
				false);
	
		boolean disableDupQry = false;
		// An updatable cursor with a name turns off duplicate-query handling.
		if (statementDescriptorImpl.getCursorName() != null) {
			if(statementDescriptorImpl.getConcurrency() ==  ResultSet.CONCUR_UPDATABLE) {
				disableDupQry = true;
			}
		}
		// The isolation level is appended to the package name unless the descriptor forces a
		// single bind isolation.
		boolean appendIsolationLevel = !statementDescriptorImpl.isForceSingleBindIsolation();
		/*
		 * When result set meta data is available, the describe output flow is
		 * left to the connection type; otherwise the describe output is
		 * always flowed.
		 */
		if (resultColumnLabel != null) {
			inputArray = new Object[] {
					null,
					statementDescriptorImpl.getCollection(),
					statementDescriptorImpl
							.isSELECTorVALUESorXQUERYorSINGLEROWQUERY(),
					isSingleton, 
					sqlParameterType, 
					sqlParameterPrecision,
					sqlParameterScale, 
					resultSetColumns,
					isAutoGeneratedKeys,
					DESCRIBE_OUTPUT_BASED_ON_CONN_TYPE,
					sqlResultSetType, 
					sqlResultSetPrecision, 
					sqlResultSetScale, 
					sqlResultSetCcsid,
					resultColumnLabel, 
					useStaticRowsetCursor,
					appendIsolationLevel,
					disableDupQry
					};
		} else {
			inputArray = new Object[] {
					null,
					statementDescriptorImpl.getCollection(),
					statementDescriptorImpl
							.isSELECTorVALUESorXQUERYorSINGLEROWQUERY(),
					isSingleton, 
					sqlParameterType, 
					sqlParameterPrecision,
					sqlParameterScale, 
					resultSetColumns,
					isAutoGeneratedKeys,
					ALWAYS_FLOW_DESCRIBE_OUTPUT,
					null, 
					null, 
					null, 
					null, 
					null,
					useStaticRowsetCursor,
					appendIsolationLevel,
					disableDupQry
					};
		} return inputArray;
	}

	/**
	 * Builds the positional input array for preparePDQStaticCallStatement; the parameter metadata
	 * slots stay null when the descriptor carries none.
	 */
	static Object[] getInputArrayForCall(
			StatementDescriptorImpl statementDescriptorImpl) {
		// Loading according to the order specified in DB2Connection#preparePDQStaticCallStatement
		int[] sqlParameterType = null;
		int[] sqlParameterPrecision = null;
		int[] sqlParameterScale = null;
		int[] sqlParameterMode = null;

		if (statementDescriptorImpl.isParameterMetaDataPresent()) {
			sqlParameterType = statementDescriptorImpl
					.getParameterMetaDataType(false);
			sqlParameterPrecision = statementDescriptorImpl
					.getParameterMetaDataPrecision();
			sqlParameterScale = statementDescriptorImpl
					.getParameterMetaDataScale();
			sqlParameterMode = statementDescriptorImpl
					.getParameterMetaDataMode();
		}
		boolean appendIsolationLevel = !statementDescriptorImpl.isForceSingleBindIsolation();
		Object[] inputArray = { null,
				statementDescriptorImpl.getCollection(),
				sqlParameterType, 
				sqlParameterPrecision,
				sqlParameterScale, 
				sqlParameterMode,
				appendIsolationLevel };
		return inputArray;
	}

}
