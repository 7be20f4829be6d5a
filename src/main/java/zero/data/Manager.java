package zero.data;

import com.ibm.pdq.runtime.Data;
import com.ibm.pdq.runtime.HeterogeneousBatchKind;
import com.ibm.pdq.runtime.StoredProcedureResult;
import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.factory.DataFactory;
import com.ibm.pdq.runtime.handlers.CallHandler;
import com.ibm.pdq.runtime.handlers.CallHandlerWithParameters;
import com.ibm.pdq.runtime.handlers.ParameterHandler;
import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.handlers.RowHandler;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import zero.core.context.GlobalContext;
import zero.core.logging.LogHelper;
import zero.data.internal.DataRuntimeExceptionFactory;
import zero.data.internal.EmptyStatementProvider;
import zero.data.internal.globalcontext.CachedStatementProvider;
import zero.data.spi.DataSourceProvider;
import zero.data.spi.StatementProvider;
import zero.data.utils.Messages;
import zero.util.ExceptionUtils;

/**
 * Implements the pdq Data interface over either a DataSource or one fixed Connection. Each call
 * builds a fresh Data delegate on the current connection. Transactions are tracked as a stack of
 * UUIDs, so nested beginTransaction calls share one connection, and only the outermost level
 * changes auto-commit. An instance holds one current connection and one stack with no
 * synchronization.
 */
public class Manager implements com.ibm.pdq.runtime.Data {

	private final static String CLASS_NAME = Manager.class.getCanonicalName();
	private final static Logger logger = Logger.getLogger(CLASS_NAME, "zero.data.messages");
 
	/* 
	 * Static initializer: if the application's config/logging.properties exists,
	 * point the system property pdq.configFile at it.
     */
	static {
		// Runs once when the class loads and sets a JVM-wide system property. The file is only
		// checked for existence here. With no /config/root entry, nothing is set.
		String appRoot = (String)GlobalContext.zget("/config/root");
		if (null != appRoot) {
			String configPath = appRoot + "/config/logging.properties";
			if (new File(configPath).exists()) System.setProperty("pdq.configFile", configPath);
		}
	}

	/* 
	 * Connection related
	 */
	protected DataSource datasource = null;
	protected Connection connection = null;

	/* 
	 * Transaction Related
	 */
	protected Stack<UUID> transactions = new Stack<UUID>();
	// Set by inTransaction(Integer, LocalTransaction): true when its work was rolled back.
	private boolean lastRolledBack = false;
	/**
	 * Format arguments in order: existing transaction ID, its isolation level, new transaction ID,
	 * requested level. For example, levels 2 and 8 appear as "isolation -> 2" and "isolation ->
	 * 8".
	 */
	private static String MUST_MATCH_LEVEL = "Joining transaction isolation level must match existing transaction:" +
                                             "\n\tExisting\n\t\transaction -> %s isolation -> %s\n\tNew transaction -> %s isolation -> %s\n";

	/* 
	 * Meta Data Related
	 */
	protected String vendor = null;
	protected String version = null;

	/* 
	 * For getting Data delegate
	 */
	protected StatementProvider statementProvider = new EmptyStatementProvider();

	/**
	 * Disallow non-subclass usage
	 */
	protected Manager() {
		// no-op
	}

	/**
	 * Constructor
	 * 
	 * @param ds
	 *            the datasource from which connections will be taken. Must 
	 * 			  not be null.
	 * @param sp  the statement provider (may be null!)
	 * @throws DataRuntimeException
	 *             if ds is null.
	 */
	public Manager(DataSource ds, StatementProvider sp) {
		final String METHOD_NAME = "Manager";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { ds, sp });
		}

		// Checked before any field is set, so a failed construction leaves nothing half-built.
		if (ds == null) {
			DataRuntimeException ex = DataRuntimeExceptionFactory.create(Messages.__("DATASOURCE_CANNOT_BE_NULL"));
			throw ex;
		}
		// A null sp keeps the EmptyStatementProvider default.
		if (null != sp) this.statementProvider = sp;
		this.datasource = ds;
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, this);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param connection
	 *            a valid connection. Must not be null.
	 * @param sp  a statement provider (may be null!)
	 * @throws DataRuntimeException
	 *             if connection is null.
	 */
	public Manager(Connection connection, StatementProvider sp) {
		final String METHOD_NAME = "Manager";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { connection, sp });
		}

		if (connection == null) {
			DataRuntimeException ex = DataRuntimeExceptionFactory.create(Messages.__("CONNECTION_CANNOT_BE_NULL"));
			throw ex;
		}
		if (null != sp) this.statementProvider = sp;
		this.connection = connection;
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, this);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param ds the datasource from which connections will be taken. Must not be
	 *            null.
	 * @throws DataRuntimeException
	 *             if ds is null.
	 */
	public Manager(DataSource ds) {
		this(ds,null);
	}

	/**
	 * Constructor
	 * 
	 * @param connection a valid connection. Must not be null.
	 * @throws DataRuntimeException
	 *             if connection is null.
	 */
	public Manager(Connection connection) {
		this(connection,null);
	}

	/**
	 * Creates the manager without touching the database; create(dbKey, true) also reads the
	 * metadata.
	 */
	public static Manager create(String dbKey) {
		final String METHOD_NAME = "create";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, dbKey);
		}
		Manager m = create(dbKey,false);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, m);
		}
		return m;
	}

	/**
	 * The message names the config path, so dbKey "sales" gives "/config/db/sales", together with
	 * t's message. t is kept as the cause.
	 */
	private static DataRuntimeException makeDefaultThrowable(String dbKey, Throwable t) {
		DataRuntimeException dre = DataRuntimeExceptionFactory.create(
			Messages.___2("MANAGER_CREATE_FAILED_DETAILS","/config/db/"+ dbKey, t.getMessage()),t
		);
		return dre;
	}

	protected static DataSourceAndStatementProvider getDataSourceAndStatementProvider(String dbKey) {
        DataSource ds = null;
		try {
			// Two lookups: first the default provider name, then its implementation class under
			// "/config/data/providers/datasource#" plus that name. newInstance needs a public
			// no-arg constructor. Only the four caught exception types are rewrapped with the
			// config path; others, such as a failed cast, propagate as thrown.
			String provider = (String)GlobalContext.zget("/config/defaults/datasource/provider");
			String providerImpl = (String)GlobalContext.zget("/config/data/providers/datasource#"+provider);
			DataSourceProvider dsp = (DataSourceProvider)Class.forName(providerImpl).newInstance();
			ds = dsp.getDataSourceByKey(dbKey);
        } catch (DataRuntimeException dre) {
			throw makeDefaultThrowable(dbKey,dre);
        } catch (IllegalAccessException iae) {
			throw makeDefaultThrowable(dbKey,iae);
        } catch (InstantiationException ie) {
            throw makeDefaultThrowable(dbKey,ie);
        } catch (ClassNotFoundException ce) {
            throw makeDefaultThrowable(dbKey,ce);
        }

        final DataSource dataSource = ds;

        // A new CachedStatementProvider is built on every call. The datasource comes from the
        // provider, while the statements are keyed by dbKey.
        final StatementProvider statementProvider = new CachedStatementProvider(dbKey);

        DataSourceAndStatementProvider x = new DataSourceAndStatementProvider() {
        	public DataSource getDataSource() { return dataSource; }
        	public StatementProvider getStatementProvider() { return statementProvider; }
        };

        return x;
	} 

	public static Manager create(String dbKey, boolean checkIsValid) {
		final String METHOD_NAME = "create";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { dbKey, checkIsValid });
		}

		DataSourceAndStatementProvider instanceData = getDataSourceAndStatementProvider(dbKey);

		Manager dsi = new Manager(instanceData.getDataSource(),instanceData.getStatementProvider());
		// isValid() turns every failure into false, so this throws MANAGER_CREATE_FAILED without
		// the underlying cause.
		if (checkIsValid && !dsi.isValid()) {
			DataRuntimeException dre = DataRuntimeExceptionFactory.create(Messages.__("MANAGER_CREATE_FAILED"));
			throw dre;
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, dsi);
		}
		return dsi;
	}

	protected com.ibm.pdq.runtime.Data getData(Connection conn) {
    	final String METHOD_NAME = "getData";
    	if (logger.isLoggable(Level.FINER)) {
    		logger.entering(CLASS_NAME, METHOD_NAME, conn);
    	}
    	com.ibm.pdq.runtime.Data d;
    	// The constructors never leave this null, since a null sp keeps EmptyStatementProvider.
    	// The first branch is reached only if the protected field is set to null elsewhere. The
    	// statements map is fetched again for every Data built.
    	if (null == statementProvider) {
    		d = DataFactory.getData(conn);
    	}
    	else {
    		Map<String,String> statements = this.statementProvider.getStatements();
    		d = DataFactory.getData(conn,Collections.<Object,Object>unmodifiableMap(statements));
    	}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, d);
		}
		return d;
	} 
	/**
	 * Helper method that returns the connection to use: the given connection
	 * if no datasource is set, the current one while in a transaction,
	 * otherwise a new one from the datasource.
	 * 
	 * @return the connection to use
	 */
	public Connection retrieveConnection() {
		final String METHOD_NAME = "retrieveConnection";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}
		
		// Three cases. A manager built on a Connection always returns that one connection. Inside
		// a transaction the current connection is reused, so all statements share it. Otherwise a
		// fresh connection from the datasource replaces this.connection. A connection held before
		// is not closed here; the delegate methods call closeConnection after each use.
		Connection result = null;

		//if the datasource is null, then this instance was passed a connection, so use that
		if (this.datasource == null) {
			//throw an exception if this connection is null
			if (connection == null) {
				DataRuntimeException e = DataRuntimeExceptionFactory.create(Messages.__("DATASOURCE_AND_CONNECTION_NULL"));
				throw e;
			}
			if (logger.isLoggable(Level.FINEST)) {
				LogHelper.log(logger, Level.FINEST, CLASS_NAME, METHOD_NAME, "CONNECTION_USING", new Object[] {connection.getClass().getCanonicalName(), connection.hashCode()});
			}
			result = connection;
		} else {
			try {
				if (!isInTransaction()) {
					//outside a transaction, get a fresh connection
					this.connection = this.datasource.getConnection();
				}

				if (this.connection == null) {
					DataRuntimeException e = DataRuntimeExceptionFactory.create(Messages.__("CONNECTION_NULL"));
					throw e;
				}
				if (logger.isLoggable(Level.FINEST)) {
					LogHelper.log(logger, Level.FINEST, CLASS_NAME, METHOD_NAME, "CONNECTION_USING", new Object[] {connection.getClass().getCanonicalName(), connection.hashCode()});
				}
				result = connection;
			} catch (SQLException e) {
				DataRuntimeException dre = DataRuntimeExceptionFactory.create(Messages.___2("CONNECTION_FAILED", this.datasource.getClass().getCanonicalName()), e);
				throw dre;
			}
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}

		return result;
	}

	/**
	 * Helper method to close the connection to the datasource managed by
	 * this instance.
	 */
	public void closeConnection() {
		final String METHOD_NAME = "closeConnection";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}

		// A Connection handed to the constructor is never closed here, so its caller owns it.
		// Datasource connections are closed only when no transaction is open, so nested work keeps
		// its connection until the outermost level ends.
		if (datasource != null) {
			if (connection != null) {
				try {
					if (isInTransaction()) {
						if (logger.isLoggable(Level.FINEST)) {
							LogHelper.log(logger, Level.FINEST, CLASS_NAME, METHOD_NAME, "CONNECTION_NOT_AUTO_COMMIT_NOT_CLOSED");
						}
					} else {
						connection.close();
						if (logger.isLoggable(Level.FINEST)) {
							LogHelper.log(logger, Level.FINEST, CLASS_NAME, METHOD_NAME, "CONNECTION_CLOSED", new Object[] {connection.getClass().getCanonicalName(), connection.hashCode()});
						}			
						// Nulling the field makes isInTransaction read false and makes the next
						// retrieval fetch a fresh connection.
						connection = null;
						while (!transactions.empty()) {
							transactions.pop();
						}
					}
				} catch (SQLException e) {
					// A failed close is only logged at FINEST, and this.connection stays assigned.
					if (logger.isLoggable(Level.FINEST)) {
						LogHelper.log(logger, Level.FINEST, CLASS_NAME, METHOD_NAME, "CONNECTION_CLOSE_FAILURE", e);
					}									
				}
			} else {				
				// Reached when a datasource-backed manager closes with no connection held, for
				// example on a second close in a row.
				LogHelper.log(logger, Level.SEVERE, CLASS_NAME, METHOD_NAME, "CONNECTION_NULL");
			}
		} else {
			if (logger.isLoggable(Level.FINEST)) {
				LogHelper.log(logger, Level.FINEST, CLASS_NAME, METHOD_NAME, "DATASOURCE_NULL");
			}			
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	/**
	 * Helper method to determine whether we are in a transaction
	 * 
	 * @return true if in a transaction, false otherwise
	 */
	public boolean isInTransaction() {
		// Both conditions matter. closeConnection nulls the connection, so a non-empty stack with
		// no connection still reads as outside a transaction.
		final String METHOD_NAME = "isInTransaction";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}

		// We are in a transaction if our connection is not null and we have transactions
		boolean result = (!transactions.empty() && null != connection);
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
	
		return result;		
	}
	
	/**
	 * Helper method that sets the autoCommit property of the connection
	 * 
	 * @param setting the boolean flag setting
	 */
	public void setAutoCommit(boolean setting) {
		final String METHOD_NAME = "setAutoCommit";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, setting);
		}

		try {
			// Uses the held connection without retrieving one; this.connection must already be
			// set, or NullPointerException is thrown. The isolation and auto-commit getters below
			// share this precondition.
			this.connection.setAutoCommit(setting);
		} catch (SQLException e) {
			DataRuntimeException dre = DataRuntimeExceptionFactory.create(Messages.___2("SET_AUTO_COMMIT_FAILURE",connection.hashCode(),setting,this.hashCode()), e);
			throw dre;
		} finally {
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASS_NAME, METHOD_NAME);
			}
         }
	}

	/**
	 * Helper method that gets the autoCommit property of the connection
	 *
	 * @return result the boolean flag setting
	 */
	public boolean getAutoCommit() {
		final String METHOD_NAME = "getAutoCommit";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}

		Boolean result = null;

		try {
			// result stays null only on the failure path, where the finally block logs it before
			// the exception leaves.
			result = this.connection.getAutoCommit();
		} catch (SQLException e) {
			DataRuntimeException dre = DataRuntimeExceptionFactory.create(Messages.___2("GET_AUTO_COMMIT_FAILURE", connection.hashCode(),this.hashCode()), e);
			throw dre;
		} finally {
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASS_NAME, METHOD_NAME, result);
			}
		}

		return result;
	}

	/**
	 * Helper method that gets the JDBC transaction isolation level
	 *   of the connection.
	 *
	 * @return result the integer constant representing the isolation level
	 */
	public int getTransactionIsolation() {
		final String METHOD_NAME = "getTransactionIsolation";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}

		Integer result = null;

		try {
			result = this.connection.getTransactionIsolation();
		} catch (SQLException e) {
			DataRuntimeException dre = DataRuntimeExceptionFactory.create(Messages.___2("GET_ISOLATION_LEVEL_FAILURE", connection.hashCode(),this.hashCode()), e);
			throw dre;
		} finally {
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASS_NAME, METHOD_NAME, result);
			}
		}

		return result;
	}

	/**
	 * Helper method that sets the JDBC transaction isolation level
     *   of the connection.
	 *
	 * @param setting the integer constant representing the isolation level
	 */
	public void setTransactionIsolation(int setting) {
		final String METHOD_NAME = "setTransactionIsolation";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, setting);
		}

		try {
			this.connection.setTransactionIsolation(setting);
		} catch (SQLException e) {
			DataRuntimeException dre = DataRuntimeExceptionFactory.create(Messages.___2("SET_ISOLATION_LEVEL_FAILURE", connection.hashCode(),setting,this.hashCode()), e);
			throw dre;
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	/**
	 * Method that starts a transaction, executes a local transaction,
	 *  and ends the transaction using default isolation level
	 * 
	 * @param tx the local transaction
	 * 
	 * @return retval the return value of the transaction
	 * 
	 * @throws Exception if the local transaction throws one
	 */
	public Object inTransaction(ValueLocalTransaction tx) throws Exception {
		final String METHOD_NAME = "inTransaction";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, tx);
		}

        Object retval = inTransaction(null, tx);

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}

        return retval;
	}

	/**
	 * Method that starts a transaction with given isolation level,
     *   executes a local transaction,
	 *  and ends the transaction
     *
	 * @param tx the local transaction
     * @param isolation JDBC constant describing isolation 
     *
     * @return retval the return value of the transaction, or null if it was rolled back
     * @throws Exception if the local transaction throws one
	 */
	public Object inTransaction(Integer isolation, ValueLocalTransaction tx) throws Exception {
		final String METHOD_NAME = "inTransaction";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, tx);
		}

        Object retval = null;
		try {
			// tx runs through the LocalTransaction overload. getValue is read only after that
			// overload returns.
			this.inTransaction(isolation, (LocalTransaction)tx);
            retval = this.lastRolledBack ? null : tx.getValue();
		} catch (Exception e) {
			// Only a RollbackException thrown straight out of the call lands here and leaves
			// retval null. One found as a root cause is swallowed by the overload below, which
			// returns normally and records the rollback, so retval is left null as well.
			if (RollbackException.class.isAssignableFrom(e.getClass())) {
                ;
			} else {
				throw e;
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}

        return retval;
	}

	/**
	 * Method that starts a transaction, executes a local transaction,
	 *  and ends the transaction
	 * 
	 * @param tx the local transaction
	 * @throws Exception if the local transaction throws one
	 */
	public void inTransaction(LocalTransaction tx) throws Exception {
		final String METHOD_NAME = "inTransaction";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, tx);
		}

		this.inTransaction(null, tx);

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	/**
	 * Method that starts a transaction with given isolation level,
     *   executes a local transaction,
	 *  and ends the transaction
     *
	 * @param tx the local transaction
     * @param isolation JDBC constant describing isolation 
	 * @throws Exception if the local transaction throws one
	 */
	public void inTransaction(Integer isolation, LocalTransaction tx) throws Exception {
		final String METHOD_NAME = "inTransaction";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {isolation, tx});
		}

		String txId = null;
		try {
			// beginTransaction pushes a new transaction ID, so txId represents the one just started
			this.beginTransaction(isolation);
			// txId is set only after beginTransaction has pushed. A null txId in the catch
			// therefore means this call never started a transaction and has nothing of its own to
			// roll back.
			txId = this.transactions.peek().toString();
			tx.execute();
			this.commitTransaction();
			this.lastRolledBack = false;
		} catch (Exception e) {
			String message = null;
            // Rolls back only a transaction this call started. A failing rollback is logged rather
            // than thrown, so the caller still sees the original failure.
            if (null != txId && null != this.connection) {
            	try {
                	this.rollbackTransaction();
            	} catch (DataRuntimeException dre2) {
					LogHelper.log(logger, Level.SEVERE,
								  CLASS_NAME, METHOD_NAME,
								  "END_TRANSACTION_FAILURE",
								  new Object[] {(null == this.connection) ? this.connection : this.connection.hashCode(), this.hashCode()}, dre2);
            	}
			message = Messages.___2("TRANSACTION_FAILURE",txId);
            } else {
				message = Messages.__("BEGIN_TRANSACTION_FAILURE");
            }

			// The root cause, not the wrapper e, is classified and rethrown. A checked exception
			// that tx wrapped in a runtime exception reaches the caller unwrapped.
			Exception causeException = (Exception)ExceptionUtils.getRootCause(e);

			LogHelper.log(logger, Level.SEVERE,
						  CLASS_NAME,  METHOD_NAME,
						  message, causeException);

			// A RollbackException root cause is swallowed after the rollback, so the method
			// returns normally, though the failure was still logged at SEVERE above. A
			// SQLException is wrapped in a DataRuntimeException carrying the transaction message.
			// Any other cause is rethrown as it is.
			if (RollbackException.class.isAssignableFrom(causeException.getClass())) {
				this.lastRolledBack = true;
			} else if (SQLException.class.isAssignableFrom(causeException.getClass())) {
				DataRuntimeException ex = DataRuntimeExceptionFactory.create(message, causeException);
				throw ex;
			} else {
				throw causeException;
			}
		} finally {
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASS_NAME, METHOD_NAME);
			}
		}
	}

	/**
	 * Method that performs a rollback on the current transaction.
	 * 
	 * <p><b>USE WITH CAUTION!!!</b></p>
	 */
	public void rollbackTransaction() {
		final String METHOD_NAME = "rollbackTransaction";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}

		if (!this.transactions.empty() && null != this.connection) {
			try {
				// JDBC rollback undoes all uncommitted work on the connection. For a nested level
				// that includes the outer levels' work since their last commit, yet only one stack
				// level is popped afterwards.
				this.connection.rollback();
				
				if (logger.isLoggable(Level.FINE)) {
					LogHelper.log(logger, Level.FINE, CLASS_NAME, METHOD_NAME, "TRANSACTION_ROLLBACK", new Object[] { this.transactions.toString(), this.hashCode(), this.connection.hashCode()});
				}
				
			} catch (SQLException e) {
				DataRuntimeException ex = DataRuntimeExceptionFactory.create(Messages.__("TRANSACTION_ROLLBACK_FAILURE"), e);

				// Throw the exception
				throw ex;
			}

			// End the transaction
			this.endTransaction();
		} else {
			DataRuntimeException ex = DataRuntimeExceptionFactory.create(Messages.__("TRANSACTION_NOT_STARTED"));

			// Throw the exception
			throw ex;
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	/**
	 * Method that performs a commit on the current transaction.
	 * 
	 * <p><b>USE WITH CAUTION!!!</b></p>
	 */
	public void commitTransaction() {
		final String METHOD_NAME = "commitTransaction";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}

		// Unlike rollbackTransaction, there is no stack check here. With no transaction begun, the
		// commit still runs, and endTransaction's pop then throws EmptyStackException. A null
		// connection throws NullPointerException. Nested levels share one connection, so this
		// commits all work done on it so far, including the enclosing levels' work.
		try {
			// Commit the transaction to the DB
			this.connection.commit();
			
			// Log
			if (logger.isLoggable(Level.FINE)) {
				LogHelper.log(logger, Level.FINE, CLASS_NAME, METHOD_NAME, "TRANSACTION_COMMIT", new Object[] { this.hashCode(), this.connection.hashCode()});
			}
			// End the transaction
			this.endTransaction();
		} catch (SQLException e) {
			DataRuntimeException ex = DataRuntimeExceptionFactory.create(Messages.__("TRANSACTION_COMMIT_FAILURE"), e);

			// Throw the exception
			throw ex;
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	/**
	 * Method that begins a new transaction with isolation
	 * 
	 * @param isolation JDBC constant describing isolation
	 */
	public void beginTransaction(Integer isolation) {
		// The connection is fetched before isInTransaction is asked. Inside an open transaction
		// retrieveConnection hands back the same connection; outside one it replaces
		// this.connection with a fresh one from the datasource. Only after that does a non-empty
		// stack mean this call is nested. The new ID is pushed last, after the isolation check, so
		// a mismatch leaves the stack as it was. For an outermost call, though, auto-commit has
		// already been switched off by then.
		final String METHOD_NAME = "beginTransaction";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}

		// Get the connection
		this.connection = this.retrieveConnection();

		// Determine if we are an embedded transaction
		boolean isEmbeddedTransaction = this.isInTransaction();

		// If we are not embedded, then we need to turn auto-commit off because we are starting a transaction
		UUID txId, inheritedTxId = null;
		// Only the outermost level switches auto-commit off. Nested levels run on the connection
		// the outer level already configured, and endTransaction switches auto-commit back on once
		// the stack is empty.
		if (!isEmbeddedTransaction) {
			this.setAutoCommit(false);
		} else {
		    // Kept only so the mismatch message can name the enclosing transaction.
		    inheritedTxId = this.transactions.peek();
        }

		// Generated before the check so the mismatch message can also name the rejected
		// transaction.
		txId = UUID.randomUUID();

		// If the isolation was set, and we are embedded, and it is different
		//  than the one already active, throw an error!
        if (null != isolation) {
			int existing = this.getTransactionIsolation();
			// Integer against int unboxes, so values are compared, not references. A nested
			// request for Connection.TRANSACTION_SERIALIZABLE (8) while the outer transaction runs
			// at TRANSACTION_READ_COMMITTED (2) throws. Asking again for 2 passes and reapplies
			// the same level. A null isolation skips the check and leaves the level untouched.
			if (isEmbeddedTransaction && isolation != existing) {
				DataRuntimeException ex = DataRuntimeExceptionFactory.create(String.format(MUST_MATCH_LEVEL, inheritedTxId.toString(), existing, txId.toString(), isolation));			
				throw ex;
            }
			this.setTransactionIsolation(isolation);
        }


    	// Push the new transaction ID
    	this.transactions.push(txId);
		
		// Log
		if (logger.isLoggable(Level.FINE)) {
			LogHelper.log(logger, Level.FINE, CLASS_NAME, METHOD_NAME, "TRANSACTION_START", new Object[] { this.hashCode(), this.connection.hashCode()});
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
    }

	/**
	 * Method that begins a new transaction with default isolation
	 */
	public void beginTransaction() {
        // convenience:
        // delegate to parameterized version with null isolation
		final String METHOD_NAME = "beginTransaction";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}
        this.beginTransaction(null);

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	/**
	 * Method that ends a transaction, restoring auto-commit once no transactions remain
	 */
	public void endTransaction() {
		final String METHOD_NAME = "endTransaction";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}

		// Pops exactly one level. On an empty stack pop throws EmptyStackException, so each call
		// must pair with a beginTransaction. With no connection held, nothing is popped.
		// Auto-commit is restored while the connection is still open, because JDBC setAutoCommit
		// on a closed connection throws SQLException. The following closeConnection closes only
		// when this was the outermost level.
		if (this.connection != null) {
			// remove the id of the transaction that just ended from the stack and don't care about the value
			this.transactions.pop();

			// If there are no transactions left on the stack, then we are outside of a transaction
			if (this.transactions.empty()) {
				// Set auto-commit to true since we are done with the transaction
				this.setAutoCommit(true);
			}

			// Close the connection unless still within a transaction
			this.closeConnection();
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

    /** convenience */
    public String getCurrentTransactionId() {
        // Returns the innermost transaction's ID. Throws EmptyStackException when no transaction
        // is open.
        return this.transactions.peek().toString();
    }

	/**
	 * Performs a query on this data manager's data source, using the given statement and parameters, 
	 * with the result handler to process the results.
	 * 
	 * @param sql a query statement
	 * @param handler handler for processing results
	 * @param parameters parameters to be passed to the query
	 * @return value from result processing
	 */
    @Override
    @SuppressWarnings("rawtypes")
	public <T> T  query(
        String sql, ResultHandler<T> handler, Object... parameters        
    ) {
		final String METHOD_NAME = "query";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {sql, handler, parameters});
		}
		// Every delegate below follows this pattern: take a connection, build a Data on it, run
		// the statement, then call closeConnection, which closes only outside a transaction. If
		// the statement throws, closeConnection is called before the exception goes on.
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(connection);
		T result;
		try {
			result = (T)d.query(sql, handler, parameters);
		} catch (RuntimeException e) {
			this.closeConnection();
			throw e;
		}
		this.closeConnection();
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
        return result;
    }
    
    /**
     * Performs the given SELECT query and returns the result as an array of maps, where 
     * each map represents a row in the result set.
     * 
	 * @param sql a query statement
	 * @param parameters parameters to be passed to the query
     * @return an array of maps of strings to objects
     */
    @Override
    @SuppressWarnings("rawtypes")
	public java.util.Map<String, Object>[]  queryArray(
        String sql, Object... parameters
    ) {
		final String METHOD_NAME = "queryArray";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {sql, parameters});
		}

		this.connection = retrieveConnection();
		Data d = (Data)this.getData(connection);
		java.util.Map<String, Object>[] result;
		try {
			result = d.queryArray(sql, parameters);
		} catch (RuntimeException e) {
			this.closeConnection();
			throw e;
		}
		this.closeConnection();

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
		
		return result;
    }    

    /**
     * Performs the given SELECT query and returns the result as an array of instances 
     * of the given class, where each instance represents a row in the result set.
     * 
	 * @param sql a query statement
	 * @param parameters parameters to be passed to the query
     * @return an array of instances of the given class
     */
    @Override
    @SuppressWarnings("rawtypes")
	public <T> T[]  queryArray(
        String sql, Class<T> beanClass, Object... parameters
    ) {
		final String METHOD_NAME = "queryArray";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {sql, beanClass, parameters});
		}
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(connection);
		T[] result;
		try {
			result = (T[])d.queryArray(sql, beanClass, parameters);
		} catch (RuntimeException e) {
			this.closeConnection();
			throw e;
		}
		this.closeConnection();
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
        return result;
    }
    
    /**
     * Performs a query and returns an array of the rows built by the row handler.
     * 
	 * @param sql a query statement
	 * @param handler handler for processing each row
	 * @param parameters parameters to be passed to the query
     * @return the array of rows built by the handler
     */
    @Override
    @SuppressWarnings("rawtypes")
	public <T> T[]  queryArray(
        String sql, RowHandler<T> handler, Object... parameters
    ) {
		final String METHOD_NAME = "queryArray";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {sql, handler, parameters});
		}
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(connection);
		T[] result;
		try {
			result = (T[])d.queryArray(sql, handler, parameters);
		} catch (RuntimeException e) {
			this.closeConnection();
			throw e;
		}
		this.closeConnection();
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
        return result;
    }
    
    /**
     * Performs the given SELECT query and returns the first row of the result set, if any.
     * 
	 * @param sql a query statement
	 * @param parameters parameters to be passed to the query
     * @return a map of strings to objects, or null if there is no result
     */
    @Override
    @SuppressWarnings("rawtypes")
	public java.util.Map<String, Object>  queryFirst(
        String sql, Object... parameters
    ) {
		final String METHOD_NAME = "queryFirst";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {sql, parameters});
		}
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(connection);
		java.util.Map<String, Object> result;
		try {
			result = d.queryFirst(sql, parameters);
		} catch (RuntimeException e) {
			this.closeConnection();
			throw e;
		}
		this.closeConnection();
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
        return result;
    }
    
    /**
     * Performs the given SELECT query and returns an instance of the given class, representing
     * the first row of the result set, or null if there is no result.
     * 
	 * @param sql a query statement
	 * @param parameters parameters to be passed to the query
     * @return an instance of the given class
     */
    @Override
    @SuppressWarnings("rawtypes")
	public <T> T  queryFirst(
        String sql, Class<T> beanClass, Object... parameters
    ) {
		final String METHOD_NAME = "queryFirst";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {sql, beanClass, parameters});
		}
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(connection);
		T result;
		try {
			result = (T)d.queryFirst(sql, beanClass, parameters);
		} catch (RuntimeException e) {
			this.closeConnection();
			throw e;
		}
		this.closeConnection();
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
        return result;
    }
    
    /**
     * Performs a query and returns the row built by the row handler for the first row in the 
     * result set, if any.
     * 
	 * @param sql a query statement
	 * @param handler handles building the return value
	 * @param parameters parameters to be passed to the query
     * @return the row built by the row handler, or null if no such row
     */
    @Override
    @SuppressWarnings("rawtypes")
	public <T> T  queryFirst(
        String sql, RowHandler<T> handler, Object... parameters
    ) {
		final String METHOD_NAME = "queryFirst";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {sql, handler, parameters});
		}
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(connection);
		T result;
		try {
			result = (T)d.queryFirst(sql, handler, parameters);
		} catch (RuntimeException e) {
			this.closeConnection();
			throw e;
		}
		this.closeConnection();
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
        return result;
    }
    
    /**
     * Performs the given SELECT query and returns the result as an iterator over maps representing the 
     * rows of the result set.  The connection is left open for the iterator.
     * 
	 * @param sql a query statement
	 * @param parameters parameters to be passed to the query
     * @return an iterator over maps with strings as keys and objects as values, representing rows of the result set
     */
    @Override
    @SuppressWarnings("rawtypes")
	public java.util.Iterator<Map<String, Object>>  queryIterator(
        String sql, Object... parameters
    ) {
		final String METHOD_NAME = "queryIterator";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {sql, parameters});
		}
		// Closed only on failure, because the iterator still reads from this connection. Outside
		// a transaction the next call on this manager replaces this.connection, and this manager
		// will then never close the connection behind the iterator.
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(this.connection);
        java.util.Iterator<java.util.Map<String, Object>> result;
        try {
            result = d.queryIterator(sql, parameters);
        } catch (RuntimeException e) {
            this.closeConnection();
            throw e;
        }
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
        return result;
    }
    
    /**
     * Performs a query and returns an iterator over instances of the given class 
     * representing the rows of the result set.  The connection is left open for 
     * the iterator.
     * 
	 * @param sql a query statement
	 * @param beanClass the class to instantiate for each row in the result set
	 * @param parameters parameters to be passed to the query
     * @return an iterator over instances of the given class
     */
    @Override
    @SuppressWarnings("rawtypes")
	public <T> java.util.Iterator<T>  queryIterator(
        String sql, Class<T> beanClass, Object... parameters
    ) {
		final String METHOD_NAME = "queryIterator";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {sql, beanClass, parameters});
		}
		// Left open for the iterator, as in queryIterator(String, Object...).
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(this.connection);
        java.util.Iterator<T> result;
        try {
            result = d.queryIterator(sql, beanClass, parameters);
        } catch (RuntimeException e) {
            this.closeConnection();
            throw e;
        }
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
        return result;
    }
    
    /**
     * Performs a query and returns an iterator over the rows built by the row handler.
     * The connection is left open for the iterator.
     * 
	 * @param sql a query statement
	 * @param handler handles row processing and return
	 * @param parameters parameters to be passed to the query
     * @return an iterator over the rows built by the handler
     */
    @Override
    @SuppressWarnings("rawtypes")
	public <T> java.util.Iterator<T>  queryIterator(
        String sql, RowHandler<T> handler, Object... parameters
    ) {
		final String METHOD_NAME = "queryIterator";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {sql, handler, parameters});
		}
		// Left open for the iterator, as in queryIterator(String, Object...).
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(this.connection);
        java.util.Iterator<T> result;
        try {
            result = d.queryIterator(sql, handler, parameters);
        } catch (RuntimeException e) {
            this.closeConnection();
            throw e;
        }
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
        return result;
    }
    
    /**
     * Performs the given SELECT query and returns the result as a list of maps, where 
     * each map represents a row in the result set.
     * 
	 * @param sql a query statement
	 * @param parameters parameters to be passed to the query
     * @return a list of maps of strings to objects
     */
    @Override
    @SuppressWarnings("rawtypes")
	public java.util.List<java.util.Map<String, Object>>  queryList(
        String sql, Object... parameters
    ) {
		final String METHOD_NAME = "queryList";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {sql, parameters});
		}
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(connection);
        java.util.List<java.util.Map<String, Object>> result;
        try {
            result = d.queryList(sql, parameters);
        } catch (RuntimeException e) {
            this.closeConnection();
            throw e;
        }
		this.closeConnection();
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
        return result;
    }
    
    
    /**
     * Performs the given SELECT query and returns the result as a list of instances 
     * of the given class, where each instance represents a row in the result set.
     * 
	 * @param sql a query statement
	 * @param parameters parameters to be passed to the query
     * @return a list of instances of the given class
     */
    @Override
    @SuppressWarnings("rawtypes")
	public <T> java.util.List<T>  queryList(
        String sql, Class<T> beanClass, Object... parameters
    ) {
		final String METHOD_NAME = "queryList";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {sql, beanClass, parameters});
		}
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(connection);
        java.util.List<T> result;
        try {
            result = d.queryList(sql, beanClass, parameters);
        } catch (RuntimeException e) {
            this.closeConnection();
            throw e;
        }
		this.closeConnection();
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
        return result;
    }
    
    /**
     * Performs a query and returns a list of instances of the row class built by the 
     * row handler.
     * 
	 * @param sql a query statement
	 * @param handler handles building a row in the list
	 * @param parameters parameters to be passed to the query
     * @return a list of the row class, built by the row handler
     */
    @Override
    @SuppressWarnings("rawtypes")
	public <T> java.util.List<T>  queryList(
        String sql, RowHandler<T> handler, Object... parameters
    ) {
		final String METHOD_NAME = "queryList";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {sql, handler, parameters});
		}
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(connection);
        java.util.List<T> result;
        try {
            result = d.queryList(sql, handler, parameters);
        } catch (RuntimeException e) {
            this.closeConnection();
            throw e;
        }
		this.closeConnection();
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
        return result;
    }
    
    
    
    /**
     * Performs the given SELECT query and returns the result set.  The connection 
     * is left open for the result set.
     * 
	 * @param sql a query statement
	 * @param parameters parameters to be passed to the query
     * @return the result set
     */
    @Override
    @SuppressWarnings("rawtypes")
	public java.sql.ResultSet  queryResults(
        String sql, Object... parameters
    ) {
		final String METHOD_NAME = "queryResults";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {sql, parameters});
		}
		// Left open for the returned ResultSet, with the same ownership rule as queryIterator. No
		// exit trace is logged.
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(connection);
        ResultSet result;
        try {
            result = d.queryResults(sql, parameters);
        } catch (RuntimeException e) {
            this.closeConnection();
            throw e;
        }
        return result;
    }
    
    
    /**
     * Performs the given UPDATE statement on this data manager's data source and returns the 
     * number of rows affected.
     * 
	 * @param sql a query statement
	 * @param parameters parameters to be passed to the query
     * @return the number of rows affected by the update
     */
    @Override
    @SuppressWarnings("rawtypes")
	public int update(
        String sql, Object... parameters
    ) {
		final String METHOD_NAME = "update";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {sql, parameters});
		}
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(connection);
        int result;
        try {
            result = d.update(sql, parameters);
        } catch (RuntimeException e) {
            this.closeConnection();
            throw e;
        }
		this.closeConnection();
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
        return result;
    }

    /**
     * Performs an INSERT statement and returns the generated values of the given
     * key columns as an instance of keyClass.  The key column names are upper-cased
     * in place.
	 * 
	 * @param sql the insert statement
	 * @param keyClass the class of the returned keys
	 * @param keyColumns names of the key columns to return
	 * @param parameters parameters to be passed to the statement
     * 
     * @return the generated keys
     */
    @SuppressWarnings("rawtypes")
	public <T> T insert(
        String sql, Class<T> keyClass, String[] keyColumns, Object... parameters
    ) {
		final String METHOD_NAME = "insert";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {sql, keyClass, keyColumns, parameters});
		}
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(connection);
        // Changes the caller's array in place using the default locale, before the statement runs.
        // A null array or a null element throws NullPointerException.
        for(int i=0;i<keyColumns.length;i++) keyColumns[i] = keyColumns[i].toUpperCase();
        T result;
        try {
            result = (T)d.update(sql, keyClass, keyColumns, parameters);
        } catch (RuntimeException e) {
            this.closeConnection();
            throw e;
        }
		this.closeConnection();
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
        return result;
    }    

    /**
     * Performs the same statement once for each set of parameters.
     * @param sql the statement to use
	 * @param iterable the parameters to use
     * @return the number of rows updated for each set of parameters
     */
    @Override
    @SuppressWarnings("rawtypes")
	public <T> int[] updateMany(
        String sql, Iterable<T> iterable
    ) {
		final String METHOD_NAME = "updateMany";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {sql, iterable});
		}
		this.connection = retrieveConnection();
        Data d = (Data)this.getData(connection);
        int[] result;
        try {
            result = d.updateMany(sql, iterable);
        } catch (RuntimeException e) {
            this.closeConnection();
            throw e;
        }
		this.closeConnection();
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
        return result;
    }

    /**
     * Performs the same statement once for each set of parameters.
     *  
     * @param sql the statement to use
	 * @param iterator the parameters to use 
     * @return the number of rows updated for each set of parameters
     */
    @Override
    @SuppressWarnings("rawtypes")
	public <T> int[] updateMany(
        String sql, Iterator<T> iterator
    ) {
		final String METHOD_NAME = "updateMany";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {sql, iterator});
		}
		this.connection = retrieveConnection();
        Data d = (Data)this.getData(connection);
        int[] result;
        try {
            result = d.updateMany(sql, iterator);
        } catch (RuntimeException e) {
            this.closeConnection();
            throw e;
        }
		this.closeConnection();
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
        return result;
    }

    /**
     * Performs the same statement once for each set of parameters.
     *  
     * @param sql the statement to use
	 * @param parameters the parameters to use 
     * @return the number of rows updated for each set of parameters
     */
    @SuppressWarnings("rawtypes")
	public <T> int[] updateMany(
        String sql, T[] parameters
    ) {
		final String METHOD_NAME = "updateMany";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {sql, parameters});
		}
		this.connection = retrieveConnection();
        Data d = (Data)this.getData(connection);
        int[] result;
        try {
            result = d.updateMany(sql, parameters);
        } catch (RuntimeException e) {
            this.closeConnection();
            throw e;
        }
		this.closeConnection();
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
        return result;
    }



    /**
     * Performs a heterogeneous batch of SQL statements.
     *  
     * @param parameters the SQL statements of the batch
     * @return the update counts
     */
    @Override
    @SuppressWarnings("rawtypes")
	public int[] updateMany(
        String... parameters
    ) {
		// Same connection pattern as update, without trace logging.
		this.connection = retrieveConnection();
        Data d = (Data)this.getData(connection);
        int[] result;
        try {
            result = d.updateMany(parameters);
        } catch (RuntimeException e) {
            this.closeConnection();
            throw e;
        }
		this.closeConnection();
        return result;
    }

	/**
	 * Convenience method -- delegates to isValid(true), treating any
	 *   failure as invalid.
	 * 
	 * @return true if valid, false otherwise
 	 */
	public boolean isValid() {
		final String METHOD_NAME = "isValid";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}
    
        boolean result = true;

        // any failure counts as invalid
        try {
            // Catches Throwable, so any failure while reading metadata, even an Error, reports
            // false instead of propagating.
            result = isValid(true);
   
        } catch (Throwable t) {
            result = false;
        }	
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
		
		return result;	

    
    }

    public boolean isValid(boolean throwException) {
        final String METHOD_NAME = "isValid";

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, throwException);
		}
        boolean result = true;
		if (null == this.datasource && null == this.connection) {
			result = false;
        }
		
		// Verify that we can, in fact, get the metadata for the DB
        ensureDatabaseMetaData();

        // Check the vendor
        if (vendor == null || vendor.indexOf(this.vendor) < 0) {
            LogHelper.log(logger, Level.SEVERE, CLASS_NAME, METHOD_NAME, "BAD_VENDOR", new Object[] {vendor});
            result = false;
        }

        // Check the version
        if (version == null || !version.startsWith(this.version) || version.indexOf(" "+this.version) >= 0) {
            LogHelper.log(logger, Level.SEVERE, CLASS_NAME, METHOD_NAME, "BAD_VERSION", new Object[] {version});
            result = false;
        }

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}

        return result;
    }

	/**
	 * Helper method for getting the vendor from the database connection
	 */
	public String getVendor() {
		final String METHOD_NAME = "getVendor";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}

		// Verify that we can, in fact, get the metadata for the DB
		this.ensureDatabaseMetaData();

		String result = this.vendor;

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
		
		return result;
    }

	/**
	 * Helper method for getting the version from the database connection
	 */
	public String getVersion() {
		final String METHOD_NAME = "getVersion";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}

		// Verify that we can, in fact, get the metadata for the DB
		this.ensureDatabaseMetaData();

		String result = this.version;

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, result);
		}
		
		return result;
    }

	/**
     * Fetches and caches the database vendor and version from the
	 * connection's metadata if they are not already known.
	 */
	private void ensureDatabaseMetaData() {
		final String METHOD_NAME = "ensureDatabaseMetaData";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}

        Connection con = null;

		// Only fetch if not yet cached
		if (this.vendor == null || this.version == null) {

            // Values are cached per instance. The vendor is stored before the version is read, so
            // a failure reading the version leaves version null, and the next call fetches both
            // again. A close failure in finally throws DB_INFO_FAILURE, which replaces any
            // exception from the try block.
            try {
                con = this.retrieveConnection();
            
                // Get the Database metadata
                DatabaseMetaData dmd = con.getMetaData();

                // Get the db vendor from the meta data
                String theVendor = dmd.getDatabaseProductName().toLowerCase();

                // Log the vendor
                if (logger.isLoggable(Level.FINE)) {
                    LogHelper.log(logger, Level.FINE, CLASS_NAME, METHOD_NAME, "VENDOR", new Object[] {theVendor});
                }
	
                vendor = theVendor;
		
                // Get the version from the metadata
                String theVersion = dmd.getDatabaseProductVersion().toLowerCase(Locale.ENGLISH);
	
                // Log the version
                if (logger.isLoggable(Level.FINE)) {
                    LogHelper.log(logger, Level.FINE, CLASS_NAME, METHOD_NAME, "VERSION", new Object[] {theVersion});
                }
		
                version = theVersion;
            } catch(SQLException ex) {
                DataRuntimeException exception = DataRuntimeExceptionFactory.create(Messages.__("DB_INFO_FAILURE"));

                throw exception;
            } finally {
                if (null != con) {
                    try {
                        con.close();
                    } catch(SQLException ex) {
                        DataRuntimeException exception = DataRuntimeExceptionFactory.create(Messages.__("DB_INFO_FAILURE"));

                        throw exception;
                    }

                }
            }
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

    /**
     * Get datasource.
     * 
     * @return the actual datasource on which this class is 
     * built. 
     */ 
    public DataSource getDataSource() {
		// null for a manager built on a Connection.
		return this.datasource;
    }
    /**
     * Stored procedure calls without a handler are not supported.
     * 
     * @return always null
     */
    @Override
    public com.ibm.pdq.runtime.StoredProcedureResult call(
        String sql, final Object... parameters
    ) {
    	// not supported
    	return null;
    }

    /**
     * Same connection pattern as query, without trace logging.
     */
    @Override
    public <T> T call(
        String sql, final CallHandler<T> handler, Object... parameters
    ) {
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(connection);
        T result;
        try {
            result = d.call(sql, handler, parameters);
        } catch (RuntimeException e) {
            this.closeConnection();
            throw e;
        }
		this.closeConnection();
        return result;
    }

    /**
     * Perform stored procedure.
     * 
     * @param handler A handler that will process the call results and parameters.
     * @param parameters parameters to be passed to the stored procedure
     * @return the value produced by the handler
     */
    public <T> T call(
        String sql, final CallHandlerWithParameters<T> handler, Object... parameters
    ) {
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(connection);
        T result;
        try {
            result = d.call(sql, handler, parameters);
        } catch (RuntimeException e) {
            this.closeConnection();
            throw e;
        }
		this.closeConnection();
        return result;
    }

    /**
     * Perform stored procedure, its parameters set by the parameter handler.
     */
    @Override
    public <T> T call(
        String sql, ParameterHandler parameterHandler, final CallHandlerWithParameters<T> handler, Object... parameters
    ) {
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(connection);
        T result;
        try {
            result = d.call(sql, parameterHandler, handler, parameters);
        } catch (RuntimeException e) {
            this.closeConnection();
            throw e;
        }
		this.closeConnection();
        return result;
    }
	/**
	 * Close connection to the database
	 */
    @Override
    public void close() {
		// Inside a transaction this leaves the connection open. A manager built on a Connection
		// never closes it.
		this.closeConnection();
    }

	/**
	 * Commit transaction
	 */
    @Override
    public void commit() {
		// Maps the Data commit onto the transaction API, so the commitTransaction rules apply,
		// including the need for a begun transaction.
		this.commitTransaction();

    }
    /**
     * End a heterogeneous batch - Zero data does not 
     * support this!
     */
    @Override
    public int[][] endBatch() {
    	// Heterogeneous batches go through updateMany(String...) instead; startBatch and
    	// getBatchKind also throw.
    	throw new UnsupportedOperationException();
    }

    /**
     *  Get the kind of heterogeneous batch underway - Zero data does not 
     *  support this!
     */
    @Override
    public com.ibm.pdq.runtime.HeterogeneousBatchKind getBatchKind() {
    	throw new UnsupportedOperationException();
    }

	/**
	 * Retrieve a connection, obtaining from data source if necessary
	 * @return Connection
	 */
	@Override
		public Connection getConnection() {
		// Outside a transaction each call fetches a new connection and replaces the one held.
		return this.retrieveConnection();
	}

	/**
	 * Not supported.
	 */
	@Override
		public Logger getLogger() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Performs a query on this data manager's data source with the given
	 * result set type, concurrency and holdability.
	 * 
	 * @param type  int value from java.sql.ResultSet
	 * @param concurrency int value from java.sql.ResultSet
	 * @param holdability int value  from java.sql.ResultSet
	 * @param sql a query statement
	 * @param handler handler for processing results
	 * @param parameters parameters to be passed to the query
	 * @return value from result processing
	 */
    @Override
    public <T> T  query(
        int type, int concurrency, int holdability, String sql, ResultHandler<T> handler, Object... parameters        
    ) {
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(connection);
		T result;
		try {
			result = d.query(type, concurrency, holdability, sql, handler, parameters);
		} catch (RuntimeException e) {
			this.closeConnection();
			throw e;
		}
		this.closeConnection();
        return result;
    }

	/**
	 * Performs a query as above, its parameters set by the parameter handler.
	 */
    @Override
    public <T> T  query(
        int type, int concurrency, int holdability, String sql, ParameterHandler parameterHandler, ResultHandler<T> handler, Object... parameters
    ) {
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(connection);
		T result;
		try {
			result = d.query(type, concurrency, holdability, sql, parameterHandler, handler, parameters);
		} catch (RuntimeException e) {
			this.closeConnection();
			throw e;
		}
		this.closeConnection();
        return result;
    }

	/**
	 * Performs a query and returns an array of the rows built by the row handler.
	 * 
	 * @param sql a query statement
	 * @param returnType the class of the rows
	 * @param handler handler for processing results
	 * @param parameters parameters to be passed to the query
	 * @return array of final results
	 */
	@Override
		public <T> T[] queryArray(String sql, Class<T> returnType, RowHandler<T> handler, Object... parameters) {
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(connection);
        T[] result;
        try {
            result = d.queryArray(sql, returnType, handler, parameters);
        } catch (RuntimeException e) {
            this.closeConnection();
            throw e;
        }
		this.closeConnection();
        return result;
	}
	/**
	 * Performs a query with the given result set type, concurrency and
	 * holdability.  The connection is left open for the iterator.
	 * 
	 * @param sql a query statement
	 * @param parameters parameters to be passed to the query
	 * @return an iterator over maps representing the rows
	 */
	@Override
		public Iterator<java.util.Map<String, Object>>  queryIterator(
        int type, int concurrency, int holdability, String sql, Object... parameters
    ) {
		// Left open for the iterator, as in queryIterator(String, Object...).
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(this.connection);
        java.util.Iterator<java.util.Map<String, Object>> result;
        try {
            result = d.queryIterator(type, concurrency, holdability, sql, parameters);
        } catch (RuntimeException e) {
            this.closeConnection();
            throw e;
        }
        return result;
	}
	/**
	 * Performs a query with the given result set type, concurrency and
	 * holdability.  The connection is left open for the iterator.
	 * 
	 * @param sql a query statement
	 * @param returnType the class to instantiate for each row
	 * @param parameters parameters to be passed to the query
	 * @return an iterator over instances of the given class
	 */
	@Override
		public <T> Iterator<T> queryIterator(int type, int concurrency, int holdability, String sql, Class<T> returnType, Object... parameters) {
		// Left open for the iterator, as in queryIterator(String, Object...).
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(this.connection);
        java.util.Iterator<T> result;
        try {
            result = d.queryIterator(type, concurrency, holdability, sql, returnType, parameters);
        } catch (RuntimeException e) {
            this.closeConnection();
            throw e;
        }
        return result;
	}

	/**
	 * Performs a query with the given result set type, concurrency and
	 * holdability.  The connection is left open for the iterator.
	 * 
	 * @param sql a query statement
	 * @param handler handler for processing each row
	 * @param parameters parameters to be passed to the query
	 * @return an iterator over the rows built by the handler
	 */
	@Override
		public <T> Iterator<T> queryIterator(
        int type, int concurrency, int holdability, String sql, RowHandler<T> handler, Object... parameters
    ) {
		// Left open for the iterator, as in queryIterator(String, Object...).
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(this.connection);
		Iterator<T> result;
		try {
			result = d.queryIterator(type, concurrency, holdability, sql, handler, parameters);
		} catch (RuntimeException e) {
			this.closeConnection();
			throw e;
		}
        return result;
	}

	/**
	 * Performs a query with the given result set type, concurrency and
	 * holdability.  The connection is left open for the result set.
	 * 
	 * @param sql a query statement
	 * @param parameters parameters to be passed to the query
	 * @return the result set
	 */
	@Override
		public ResultSet queryResults(int type, int concurrency, int holdability, String sql, Object... parameters) {
		// Left open for the ResultSet, as in queryResults(String, Object...).
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(this.connection);
		ResultSet result;
		try {
			result = d.queryResults(type, concurrency, holdability, sql, parameters);
		} catch (RuntimeException e) {
			this.closeConnection();
			throw e;
		}
        return result;
	}

	/**
	 * Rolls back the current transaction on this data source.
	 * Throws if there is no transaction.
	 */
	@Override
		public void rollback() {
		// Throws TRANSACTION_NOT_STARTED when no transaction is open on a held connection.
		this.rollbackTransaction();
	}

    @Override
    public void startBatch( HeterogeneousBatchKind kind ) { 
    	throw new UnsupportedOperationException(); 
    }

    @Override
    public void cancelBatch() {
    	throw new UnsupportedOperationException();
    }

	/**
	 * Performs the given UPDATE statement on this data manager's data source and returns the 
	 * values of the given key columns.
	 * 
	 * @param sql a query statement
	 * @param parameters parameters to be passed to the query
     * @return the keys asked for, as an instance of keyClass
	 */ 
    @Override
    public <T> T update( String sql, Class<T> keyClass, String[] keyColumns, Object... parameters ) {
		this.connection = retrieveConnection();
		Data d = (Data)this.getData(connection);
        T result;
        try {
            result = d.update(sql, keyClass, keyColumns, parameters);
        } catch (RuntimeException e) {
            this.closeConnection();
            throw e;
        }
		this.closeConnection();
        return result;
    }
	/**
	 * Pairs the datasource and statement provider resolved for one dbKey, so create can pass both
	 * to a single constructor call.
	 */
	protected interface DataSourceAndStatementProvider {
		public DataSource getDataSource();
		public StatementProvider getStatementProvider();
	}
}
