/*
 * Runs the repository administration command: it reads the command-line options, expands them into
 * one or more artifact option sets and, for each one, picks a single action. For that action it
 * opens and prepares the repository connection or connections and hands the work to the processor
 * mapped to the action. processAll drives the loop and the final cleanup, and processCommand owns
 * each connection from opening to rollback and close. While a connection is being opened, its
 * RepositoryConnection is published through ConnectionExecutionHandler.processingRepository_ and
 * cleared right after. For DB2 databases, CentralStore.repositoryPackageName_ carries the schema
 * for the length of one command.
 */
package com.ibm.pdq.tools.internal.repository;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.CentralStore;
import com.ibm.pdq.runtime.internal.RepositoryConnection;
import com.ibm.pdq.runtime.internal.repository.api.ManagerFactory;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.api.exception.RepositoryDoesNotExistException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositorySetupManagerImpl;
import com.ibm.pdq.runtime.internal.repository.standalone.metadata.repository.ConnectionProperties;
import com.ibm.pdq.runtime.internal.repository.standalone.metadata.repository.RepositoryConnectionException;
import com.ibm.pdq.runtime.internal.repository.standalone.metadata.repository.RepositoryConnectionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.ManageRepository;
import com.ibm.pdq.tools.Tool;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.ToolsLogger;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.Help;
import com.ibm.pdq.tools.internal.optionsProcessing.OptionsProcessor;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.List;

/**
 * 
 * Implements minimum functions that are needed for admin commands
 * 
 */
public class ManageRepositoryImpl extends PureQueryUtility {

	/* Define the recognized actions for this utility */
	public static final EnumSet<PossibleArgs> manageRepositoryActions = EnumSet
			.of(PossibleArgs.CREATE, PossibleArgs.UPGRADE, PossibleArgs.UPDATE, PossibleArgs.DELETE, PossibleArgs.ACTIVATE, PossibleArgs.DEACTIVATE, PossibleArgs.COPY, PossibleArgs.LIST, PossibleArgs.EXTRACT, PossibleArgs.EXPORT, PossibleArgs.IMPORT, PossibleArgs.REPORT, PossibleArgs.VERIFY, PossibleArgs.GRANT_OPTIONS, PossibleArgs.REVOKE, PossibleArgs.BIND, PossibleArgs.DUMP);

	/**
	 * Passed to each connection descriptor as its use-DB2-driver-directly flag in
	 * getConnection(ConnectionDescriptor); stays false unless setInEclipse changes it.
	 */
	private boolean inEclipse = false;
	
	public ManageRepositoryImpl(PrintWriter printWriter) {
		super(Tool.MANAGE_REPOSITORY, true, printWriter);
	}

	/**
	 * Iterate over all the artifacts specified to us in a higher level
	 * Optionset artifactOptionsSets. For each of the artifactOptionsSet
	 * (corresponding to a project/file), call the process action
	 */
	@Override
	public UtilityResults processAll(String[] args) {
		// Collects one result per processed artifact; generalFailure is set instead when the run
		// fails outside the per-artifact loop.
		UtilityResults uResults = new UtilityResults();

		ArtifactOptionsSet commandLineArtifactOptionsSet = null;

		ArtifactOptionsSet[] artifactOptionsSets = null;
		try {
			try {
				commandLineArtifactOptionsSet = OptionsProcessor.getArtifactOptionsSetAndConfigureLogger(tool_, args,
						OptionsProcessor.TypeOfOptions.COMMAND_LINE, null, utilityWillCreateADatabaseConnection_);
				// Help short-circuits everything else: no artifacts are processed and the results
				// stay empty.
				if (commandLineArtifactOptionsSet.isHelpRequested()) {
					Help.displayHelp(tool_, printWriter_);
				}
				else if (!commandLineArtifactOptionsSet.checkIfOptionsAreValidAndLogWarningsForOptionsThatWillBeIgnored()) {
					uResults.generalFailure = true;
					printFailure((DataRuntimeException) null, (UtilityResult) null, commandLineArtifactOptionsSet);
				}
				else {
					// Expands the command-line options into the artifact option sets to process;
					// each one is handled independently and its result is added in order.
					artifactOptionsSets = OptionsProcessor.getAllArtifactOptionsSetsAndConfigureLogger(
							commandLineArtifactOptionsSet, utilityWillCreateADatabaseConnection_, (List) null, null);
					/* Now process the various artifactOptionsSet */
					boolean onlyOneArtifactBeingProcessed = (1 == artifactOptionsSets.length);
					for (ArtifactOptionsSet artifactOptionsSet : artifactOptionsSets) {
						UtilityResult uResult = processSingleArtifactAndPrintResult(artifactOptionsSet, false,
								onlyOneArtifactBeingProcessed);
						uResults.addResult(uResult);
					}
				}
			}
			catch (DataRuntimeException dre) {
				uResults.generalFailure = true;
				// artifactOptionsSets is still null if the failure came before expansion, so
				// printFailure and getMessageForFailure receive null in that case.
				printFailure(dre, (UtilityResult) null, artifactOptionsSets);
			}
			catch (Throwable t) {
				uResults.generalFailure = true;
				// Any other throwable, errors included, is wrapped with tools message code 10975
				// so that it is reported the same way as a DataRuntimeException.
				DataRuntimeException dre = ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
						getMessageForFailure(artifactOptionsSets), t, 10975);
				printFailure(dre, (UtilityResult) null, artifactOptionsSets);
			}
		}
		finally {
			// Flushing runs on every path, including help and failures; a flush error is written
			// to the same writer rather than thrown, so the returned results are unaffected.
			try {
				printWriter_.flush();
			}
			catch (Throwable t) {
				printMessageLineAndLog((getMessageForFailure(artifactOptionsSets)));
				t.printStackTrace(printWriter_);
			}
			/*
			 * Clean up the loggers and detach the DriverManager log and the connection log.
			 */
			try {
				if (!calledMainMethod_) {
					/*
					 * When called from main, the loggers are left open.
					 */
					ToolsLogger.cleanupLoggerAndDetachDriverManagerLogAndConnectionLog((Connection) null);
				}
			}
			catch (Throwable t) {
				t.printStackTrace(printWriter_);
			}
		}

		return uResults;
	}

	@Override
	protected UtilityResult processSingleArtifact(ArtifactOptionsSet artifactOptionsSet,
			boolean onlyOneArtifactBeingProcessed) throws Exception {
		// The single-artifact flag is not used here, and a ManageRepositoryException thrown during
		// connection cleanup propagates to the caller.
		UtilityResult uResult = processCommand(artifactOptionsSet);
		return uResult;
	}

	/**
	 * Returns the recognized actions present in the options, computed on a copy so the shared
	 * static set is never changed; for example, options naming LIST and a connection give {LIST}.
	 * A null input or no recognized action gives null, never an empty set.
	 */
	public static EnumSet<PossibleArgs> getActionNames(ArtifactOptionsSet artifactOptionsSet) {
		if (null == artifactOptionsSet) {
			return null;
		}
		EnumSet<PossibleArgs> actions = EnumSet.copyOf(manageRepositoryActions);
		actions.retainAll(artifactOptionsSet.getAllOptionsAndArtifactsSpecified()); // Get intersection of the two sets
		return 0 < actions.size() ? actions : null;
	}

	/**
	 * Determines the action from the options, opens the repository connection(s),
	 * prepares them and hands the action over to the mapped action processor.
	 * Connections are rolled back and closed afterwards.
	 */

	private UtilityResult processCommand(ArtifactOptionsSet args) throws ManageRepositoryException {
		Connection conn = null;
		RepositoryConnection connProcessingRepository = null;
		Connection incrementalConn = null;
		String schema = null;
		// Optional incremental repository connection
		RepositoryConnection incrementalConnProcessingRepository = null;

		UtilityResult uResult;

		try {
			// Only one action runs per artifact; getAction decides which one wins when several are
			// given.
			PossibleArgs action = getAction(args);

			if (action == null) {
				UtilityResult u = new UtilityResult(UtilityResultType.FAILURE);
				u.reason = Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_NO_ACTION_SPECIFIED");
				return u;
			}

			// Read before the schema check; only the "repository" and the optional
			// "incrementalRepository" entries are used below.
			Hashtable<String, ConnectionDescriptor> connectionDescriptors = ConnectionDescriptorFactory
					.getConnectionDescriptors(args);

			schema = args.getOptionOrArtifactSingleValue(PossibleArgs.REPOSITORY_SCHEMA);

			// The schema name DB2PM is rejected in any letter case, for example "db2pm", before
			// any connection is opened.
			if ("DB2PM".equalsIgnoreCase(schema)) {
				UtilityResult u = new UtilityResult(UtilityResultType.FAILURE);
				u.reason = Messages.getText("MSG_MANAGEREPOSITORY_DB2PM_SCHEMA_SPECIFIED",
						PossibleArgs.REPOSITORY_SCHEMA, schema);
				return u;
			}

			// A connection properties file takes precedence over the descriptors, and on that
			// route no incremental connection is opened, so the action runs with a single
			// connection.
			if (args.getOptionOrArtifactSingleValue(PossibleArgs.CONNECTION) != null) {
				try {
					connProcessingRepository = new RepositoryConnection();
					
					// The holder is set only while the connection opens and is reset in finally,
					// so a failed open never leaves this RepositoryConnection published.
					com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler.processingRepository_.set(connProcessingRepository);
					
					conn = getConnection(args.getOptionOrArtifactSingleValue(PossibleArgs.CONNECTION), schema);

					if (conn != null) {
						conn.getAutoCommit();
					}
				}
				finally {
					com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler.processingRepository_.set(null);
				}
			}
			else {
				try {
					connProcessingRepository = new RepositoryConnection();

					com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler.processingRepository_.set(connProcessingRepository);
					
					conn = getConnection(connectionDescriptors.get("repository"));

					try {
						if (conn != null) {
							// On DB2, a schema other than IBMPDQ becomes the package name, and a
							// null or IBMPDQ schema clears it. Other products leave it as it was,
							// and a metadata SQLException is ignored without failing the command.
							String productName = conn.getMetaData().getDatabaseProductName().toUpperCase();

							if (productName.contains("DB2")) {
								if (schema != null && !schema.equals("IBMPDQ")) {
									CentralStore.repositoryPackageName_.set(schema);
								}
								else {
									CentralStore.repositoryPackageName_.set(null);
								}
							}
						}
					}
					catch (SQLException e) {
						// Ignore
					}

					if (conn != null) {
						conn.getAutoCommit();
					}
				}
				finally {
					com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler.processingRepository_.set(null);
				}

				// The incremental repository is optional; without this entry the command runs on
				// the primary connection only.
				ConnectionDescriptor cd = connectionDescriptors.get("incrementalRepository");

				if (cd != null) {
					try {
						incrementalConnProcessingRepository = new RepositoryConnection();

						com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler.processingRepository_.set(incrementalConnProcessingRepository);
						
						incrementalConn = getConnection(cd);

						if (incrementalConn != null) {
							incrementalConn.getAutoCommit();
						}
					}
					finally {
						com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler.processingRepository_
								.set(null);
					}
				}
			}

			PossibleArgs.PredefinedOptionValues createPredefinedValue = args
					.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.CREATE);
			PossibleArgs.PredefinedOptionValues deletePredefinedValue = args
					.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.DELETE);
			PossibleArgs.PredefinedOptionValues upgradePredefinedValue = args
					.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.UPGRADE);

			// GENERATE_SCRIPT_ONLY is accepted only for creating, upgrading or deleting the
			// repository itself and for VERIFY, BIND, GRANT_OPTIONS and REVOKE. For example,
			// UPDATE with it set returns a failure. Because the check runs after the connections
			// open, the finally block still closes them.
			if (!((action == PossibleArgs.CREATE && createPredefinedValue == PossibleArgs.PredefinedOptionValues.REPOSITORY)
					|| (action == PossibleArgs.UPGRADE && upgradePredefinedValue == PossibleArgs.PredefinedOptionValues.REPOSITORY)
					|| (action == PossibleArgs.DELETE && deletePredefinedValue == PossibleArgs.PredefinedOptionValues.REPOSITORY)
					|| action == PossibleArgs.VERIFY
					|| action == PossibleArgs.BIND
					|| action == PossibleArgs.GRANT_OPTIONS
					|| action == PossibleArgs.REVOKE)
					&& args.getOptionOrArtifactSingleValue(PossibleArgs.GENERATE_SCRIPT_ONLY) != null) {
				UtilityResult u = new UtilityResult(UtilityResultType.FAILURE);
				u.reason = Messages.getText("MSG_GENERATESCRIPT_OPTION_NOT_SUPPORTED");
				return u;
			}

			// Every action in manageRepositoryActions has an entry in actionMapping, so a non-null
			// action always finds a processor.
			ActionProcessor actionProcessor = actionMapping.get(action);

			boolean doNotPrepare = false;

			// Creating the repository itself skips preparation below, so rv stays null and is
			// passed as null to the processor.
			if (action == PossibleArgs.CREATE) {
				PossibleArgs.PredefinedOptionValues createAction = args
						.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.CREATE);
				if (createAction != null && PossibleArgs.PredefinedOptionValues.REPOSITORY.compareTo(createAction) == 0) {
					doNotPrepare = true;
				}
			}

			// The setup manager resolves the schema as the given one when set, otherwise its
			// default; that same value is used for preparation and for the action.
			RepositorySetupManagerImpl rsm = new RepositorySetupManagerImpl(conn);
			rsm.setGivenSchema(schema);

			RepositoryVersion rv = null;

			try {
				if (!doNotPrepare) {
					rv = ManagerFactory.prepareConnection(conn, rsm.getDefaultOrGivenSchema());

					if (incrementalConn != null) {
						ManagerFactory.prepareConnection(incrementalConn, rsm.getDefaultOrGivenSchema());
					}
				}
			}
			catch (RepositoryDoesNotExistException e) {
				// A missing repository yields MR_SKIP rather than FAILURE, with the exception text
				// appended to the not-found message.
				ManageRepositoryUtility.displayExceptionMessages(printWriter_, e);
				uResult = new UtilityResult(UtilityResultType.MR_SKIP);
				uResult.reason = Messages.getText("MSG_ERROR_REPOSITORY_NOT_FOUND") + "  " + e.getMessage();
				return uResult;
			}
			catch (Exception e) {
				// Other preparation errors are rethrown as connection failures, so the outer
				// handler reports them with the connection-not-established message.
				throw new RepositoryConnectionException(e);
			}

			// With an incremental connection, only EXTRACT is supported and it receives both
			// connections; any other action gets a failure result naming that action.
			if (incrementalConn == null) {
				uResult = actionProcessor.processAction(action, args, conn, rsm.getDefaultOrGivenSchema(), rv,
						printWriter_);
			}
			else if (incrementalConn != null && action == PossibleArgs.EXTRACT) {

				uResult = actionProcessor.processAction(action, args, conn, incrementalConn,
						rsm.getDefaultOrGivenSchema(), rv, printWriter_);
			}
			else {
				uResult = new UtilityResult(UtilityResultType.FAILURE);
				uResult.reason = Messages.getText("MSG_INCREMENTAL_CONNECTION_NOT_SUPPORTED",
						action.externalOptionName());
			}

			// Commits on every path that reaches here, including the unsupported-incremental
			// failure; work survives only through this commit, since the finally block rolls back
			// before closing.
			conn.commit();

			if (incrementalConn != null) {
				incrementalConn.commit();
			}
		}
		catch (RepositoryConnectionException e) {
			ManageRepositoryUtility.displayExceptionMessages(printWriter_, e);
			uResult = new UtilityResult(UtilityResultType.FAILURE);
			uResult.reason = Messages.getText("MSG_ERROR_CONNECTION_NOT_ESTABLISHED") + "  " + e.getMessage();
			return uResult;
		}
		catch (Exception e) {
			// Any other exception, including one from a processor, yields a failure with no reason
			// set, after its messages are printed.
			ManageRepositoryUtility.displayExceptionMessages(printWriter_, e);
			uResult = new UtilityResult(UtilityResultType.FAILURE);
			return uResult;
		}
		finally {
			try {
				if (conn != null) {
					// Clears the DB2 package name set above so that the next command does not
					// start with this schema; a metadata error skips the reset.
					String productName = conn.getMetaData().getDatabaseProductName().toUpperCase();

					if (productName.contains("DB2")) {
						CentralStore.repositoryPackageName_.set(null);
					}
				}
			}
			catch (SQLException e) {
				// Ignore
			}

			if (conn != null) {
				try {
					// Rollback discards anything left uncommitted, such as work from a failed
					// action, before the close. An SQLException here escapes as
					// ManageRepositoryException and replaces any result being returned.
					conn.rollback();
					conn.close();
					if (connProcessingRepository != null && connProcessingRepository.thisConnHandler != null) {
						connProcessingRepository.thisConnHandler.setRepositoryConnection(false);
					}
				}
				catch (SQLException e) {
					throw new ManageRepositoryException(e);
				}
			}
			if (incrementalConn != null) {
				try {
					incrementalConn.rollback();
					incrementalConn.close();
					if (incrementalConnProcessingRepository != null
							&& incrementalConnProcessingRepository.thisConnHandler != null) {
						incrementalConnProcessingRepository.thisConnHandler.setRepositoryConnection(false);
					}
				}
				catch (SQLException e) {
					// Both handlers are unmarked before throwing, whichever cleanup step failed.
					if (connProcessingRepository != null && connProcessingRepository.thisConnHandler != null) {
						connProcessingRepository.thisConnHandler.setRepositoryConnection(false);
					}
					if (incrementalConnProcessingRepository != null
							&& incrementalConnProcessingRepository.thisConnHandler != null) {
						incrementalConnProcessingRepository.thisConnHandler.setRepositoryConnection(false);
					}
					throw new ManageRepositoryException(e);
				}
			}
		}

		return uResult;
	}

	/**
	 * Returns the first of the recognized actions that is specified in the
	 * options, or null if none is specified.
	 *
	 * @return corresponding pureQuery action name
	 */
	private PossibleArgs getAction(ArtifactOptionsSet args) {
		PossibleArgs action = null;

		// EnumSet iterates in PossibleArgs declaration order, not the order given to EnumSet.of,
		// so when several actions are given the earliest-declared one is chosen and the rest are
		// ignored.
		for (PossibleArgs arg : manageRepositoryActions)
			if (args.getOptionOrArtifactSingleValue(arg) != null) {
				action = arg;
				break;
			}

		return action;
	}
	
	private Connection getConnection(ConnectionDescriptor descriptor) throws RepositoryConnectionException {
		// The descriptor is changed in place before connecting, so the setInEclipse flag applies
		// to every descriptor-based connection.
		descriptor.setUseDB2DriverDirectly(inEclipse);
		Connection conn = RepositoryConnectionFactory.getConnection(descriptor);
		return conn;
	}
	/**
	 * Opens a connection from a properties file and prepares it against the given schema, or the
	 * setup manager's default when schema is null. A null file name returns null without error,
	 * and any failure while reading, connecting or preparing is wrapped in
	 * RepositoryConnectionException.
	 */
	private Connection getConnection(String connectionFileName, String schema) throws RepositoryConnectionException {
		Connection connection = null;
		/*
		 * Get the connection information from the connection properties file.
		 */
		if (connectionFileName != null) {
			try {
				ConnectionProperties connProps = new ConnectionProperties();
				connProps.load(new java.io.FileInputStream(connectionFileName));
				// The file is opened a second time so the factory reads its own stream.
				connection = RepositoryConnectionFactory
						.getConnection(new java.io.FileInputStream(connectionFileName));
				// This connection is prepared here against the given or default schema, and processCommand
				// prepares it again unless the action creates the repository.
				ManagerFactory.prepareConnection(connection, null != schema ? schema : new RepositorySetupManagerImpl(connection).getDefaultOrGivenSchema());
			}
			catch (Exception e) {
				throw new RepositoryConnectionException(e);
			}
		}
		return connection;
	}

	/**
	 * Holds one processor instance per action, created once when the class loads and shared by
	 * every call of processCommand.
	 */
	private static EnumMap<PossibleArgs, ActionProcessor> actionMapping = new EnumMap<PossibleArgs, ActionProcessor>(PossibleArgs.class);
	static {
		actionMapping.put(PossibleArgs.CREATE, new CreateActionProcessor());
		actionMapping.put(PossibleArgs.UPGRADE, new UpgradeActionProcessor());
		actionMapping.put(PossibleArgs.UPDATE, new UpdateActionProcessor());
		actionMapping.put(PossibleArgs.DELETE, new DeleteActionProcessor());
		actionMapping.put(PossibleArgs.ACTIVATE, new ActivateActionProcessor());
		actionMapping.put(PossibleArgs.DEACTIVATE, new DeactivateActionProcessor());
		actionMapping.put(PossibleArgs.COPY, new CopyActionProcessor());
		actionMapping.put(PossibleArgs.LIST, new ListActionProcessor());
		actionMapping.put(PossibleArgs.EXTRACT, new ExtractActionProcessor());
		actionMapping.put(PossibleArgs.REPORT, new ReportActionProcessor());
		actionMapping.put(PossibleArgs.GRANT_OPTIONS, new GrantActionProcessor());
		actionMapping.put(PossibleArgs.REVOKE, new RevokeActionProcessor());
		actionMapping.put(PossibleArgs.VERIFY, new VerifyActionProcessor());
		actionMapping.put(PossibleArgs.BIND, new BindActionProcessor());
		actionMapping.put(PossibleArgs.EXPORT, new ExportActionProcessor());
		actionMapping.put(PossibleArgs.IMPORT, new ImportActionProcessor());
		actionMapping.put(PossibleArgs.DUMP, new DumpActionProcessor());
	}

	@Override
	public String getUtilityName() {
		// Uses the simple class name of ManageRepository as the utility name.
		return ManageRepository.class.getSimpleName();
	}

	/**
	 * Takes effect only on connections opened afterwards through
	 * getConnection(ConnectionDescriptor); the properties-file route does not use it.
	 */
	public void setInEclipse(boolean inEclipse) {
		this.inEclipse = inEclipse;
	}
}
