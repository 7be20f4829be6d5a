package com.ibm.pdq.runtime.internal.db;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.CentralStore;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.PdqServiceThreadProvider;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import java.io.InputStream;
import java.security.PrivilegedAction;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StaticProfileCaptureHelper {

	private CentralStoreKey xmlOutputCaptureKey_ = null;
	private CentralStoreKey xmlInputCaptureKey_ = null;

	// xmlOutputFileHelper_ is the profile that is written to. It may differ
	// from xmlInputFileHelper_, the profile that is read from.
	private XmlFileHelper xmlOutputFileHelper_;
	private XmlFileHelper xmlInputFileHelper_;

	private static Logger logger__ = Log.getClientOptimizerLogger();

	private int sqlIndex_ = 0; // Statement ordinal position index
	private int inputFileSqlCount_ = 0;

	private int incrementsSinceLastPrint_ = 0;
	private boolean statementCapturedSinceLastPrint_ = false;
	private ProfilerWriteTimeRunner writeTimeRunner_ = null;

	private Map<SqlStatementKey, SqlStatementInfo> SqlStatementInfoMap_ = new HashMap<SqlStatementKey, SqlStatementInfo>();
	private SortedMap<Integer, SqlStatementKey> statementOrdinalPositionMap_ = new TreeMap<Integer, SqlStatementKey>();

	private boolean isDbNameSet_ = true;
	private boolean isSchemaNameSet_ = true;
	private boolean isUserNameSet_ = true;

	private Map<String, Integer> srValueMap_ = Collections.synchronizedMap(new HashMap<String, Integer>());

	public ConnectionExecutionHandler.CachedResolvedStates currentStates_;

	private static HashMap<String, Integer> specialRegisterCategories_ = new HashMap<String, Integer>();

	/**
	 * Writes pending increments to the profile DOM on the calling thread; any Throwable is only
	 * logged, so this never fails the caller, which matters when it runs from the shutdown hook.
	 */
	public synchronized void serializeDOMIfAnyX() {
		try {
			if (xmlOutputFileHelper_ != null && xmlOutputFileHelper_.getXmlDocument() != null) {
				// Make sure incrementsSinceLastPrint_ and
				// statementCapturedSinceLastPrint_ are stable.
				int tempCounter = 0;
				boolean tmpMajorChange = false;
				// The counters are read and cleared together under this lock so an increment made
				// between the read and the reset is not lost; the same lock guards them in the
				// write-time runner.
				synchronized ("Lock") {
					tempCounter = incrementsSinceLastPrint_;
					tmpMajorChange = statementCapturedSinceLastPrint_;
					incrementsSinceLastPrint_ = 0;
					statementCapturedSinceLastPrint_ = false;
				}
				// Nothing is persisted when no increment or new statement arrived since the last
				// write, so repeated calls are cheap.
				if (tmpMajorChange || tempCounter > 0) {
					persistIncrementsToDOM();
				}
			}
		} catch (Throwable t) {
			DataLogger.logThrowable(logger__, t);
		}
	}

	/**
	 * Does nothing when there is no output profile or it has no document loaded.
	 */
	public void serializeDOMIfAny() {
		if (xmlOutputFileHelper_ == null || xmlOutputFileHelper_.getXmlDocument() == null) {
			return;
		}
		// With no output key or a file-system key the DOM is written directly; otherwise the work
		// is handed to the service thread for repository access.
		if ((xmlOutputCaptureKey_ == null) ||
				(xmlOutputCaptureKey_.getKeyType() == CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM)) {
			serializeDOMIfAnyX();
			return;
		}

		if (CentralStore.willLogRepositoryConnection()) {
			CentralStore.logRepositoryConnection(this, "Repository, serializeDOMIfAny: ",
					DataLogger.getShortName(xmlOutputCaptureKey_), 5);
		}

		Object[] retVal = PdqServiceThreadProvider
				.executeOnServiceThreadIfNeeded(
						PdqServiceThreadProvider.ServiceThreadRequest.SERIALIZE_DOM_IF_ANY, null, false,
						this);
		// Slot 1 of the result carries a failure from the service thread; runtime exceptions are
		// rethrown as they are and anything else is wrapped with message 11060.
		if (retVal[1] != null) {
			if (retVal[1] instanceof RuntimeException) {
				throw (RuntimeException) retVal[1];
			} else {
				throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
						Messages.getText("ERR_ST_ERR_PROCESSING_REPOSITORY"),
						(Throwable) retVal[1],
						11060);
			}
		}			
	}

	private static final PrivilegedAction<InputStream> getResourceAsInputStreamUsingContextClassLoaderPriv(
			final String resourceName) {
		return new PrivilegedAction<InputStream>() {
			public InputStream run() {
				return getResourceAsInputStreamUsingContextClassLoader(resourceName);
			}
		};
	}

	class ProfilerWriteTimeRunner implements Runnable {
		private StaticProfileCaptureHelper profilerHelperInstance_ = null;

		ProfilerWriteTimeRunner(StaticProfileCaptureHelper profilerHelperInstance) {
			profilerHelperInstance_ = profilerHelperInstance;
		}

		/**
		 * Wakes at least once a minute and persists when a new statement was captured or at least
		 * 30 increments piled up; below that the counters are kept for the next wakeup. After 10
		 * wakeups in a row with nothing persisted (about ten minutes when not notified) the thread
		 * ends.
		 */
		public void run() {
			try {
				final int IDLE_ITRS_BEFORE_QUIT = 10;
				int idleCount = 0; // this refers to sleeps without any thing to
									// persist.
				while (idleCount < IDLE_ITRS_BEFORE_QUIT) {
					// wait() needs the helper's monitor, and holding it while persisting keeps
					// this write from overlapping serializeDOMIfAnyX, which is synchronized on the
					// same instance.
					synchronized (profilerHelperInstance_) {
						profilerHelperInstance_.wait(60000);

						int tempCounter = 0;
						boolean tmpMajorChange = false;
						synchronized ("Lock") {
							tempCounter = profilerHelperInstance_.incrementsSinceLastPrint_;
							tmpMajorChange = profilerHelperInstance_.statementCapturedSinceLastPrint_;
							// Only reset them if they exceed threshold or a
							// major change,
							// otherwise leave the values for the next wakeup.
							if (tmpMajorChange || tempCounter >= 30) {
								// 30 increments or new sql statements
								profilerHelperInstance_.incrementsSinceLastPrint_ = 0;
								profilerHelperInstance_.statementCapturedSinceLastPrint_ = false;
							}
						}

						if (tmpMajorChange || tempCounter >= 30) {

							if (logger__.isLoggable(Level.FINER)) {
								DataLogger
										.logAtLevelFiner(
												logger__,
												this,
												"run",
												"profilerHelperInstance: "
														+ DataLogger.getShortName(profilerHelperInstance_)
														+ " incrementsSinceLastPrint: "
														+ tempCounter
														+ " statementCapturedSinceLastPrint: "
														+ tmpMajorChange
														+ ", currentStates: "
														+ profilerHelperInstance_.currentStates_);
							}

							profilerHelperInstance_.persistIncrementsToDOM();
							idleCount = 0;
						} else if (++idleCount >= IDLE_ITRS_BEFORE_QUIT) {
							// Set the thread reference to null so that next
							// request
							// will start a new one
							synchronized ("Lock") {
								// Clearing the reference lets the next request start a new runner
								// once this one quits.
								profilerHelperInstance_.writeTimeRunner_ = null;
								profilerHelperInstance_.statementCapturedSinceLastPrint_ = false;
							}
						}
					}
				}
			} catch (InterruptedException ie) {
				// we are done.
				synchronized (profilerHelperInstance_) {
					profilerHelperInstance_.writeTimeRunner_ = null;
				}
			} catch (SQLException se) {
				DataLogger.logThrowable(logger__, se);
				if (Log.isLoggable(se)) {
					Log.dumpRingBuffer(se);
				}
				synchronized (profilerHelperInstance_) {
					profilerHelperInstance_.writeTimeRunner_ = null;
				}
			}
		}
	}

	protected ProfileSection createProfileSection(Object staticProfilerPackage,
                                                  Element statement, boolean forceSingleIsolation)
		throws SQLException {
		ProfileSection toReturn = new ProfileSectionImpl();
		return toReturn;
	}

	protected Object createProfilePackage(String rootPkgName, String databaseName,
										String collectionName, byte[] consistencyToken, String versionName) {
		return null;
	}
	
	class ProfilerNewWriteTimeRunnerAction implements
			PrivilegedAction<ProfilerWriteTimeRunner> {
		private StaticProfileCaptureHelper profilerHelperInstance_ = null;

		private ProfilerNewWriteTimeRunnerAction(
				StaticProfileCaptureHelper profilerHelperInstance) {
			profilerHelperInstance_ = profilerHelperInstance;
		}

		public ProfilerWriteTimeRunner run() {
			return new ProfilerWriteTimeRunner(profilerHelperInstance_);
		}
	}

	class ProfilerStartWriteTimeRunnerAction implements
			PrivilegedAction<ProfilerWriteTimeRunner> {
		private ProfilerWriteTimeRunner writeTimeRunnerI_ = null;
		private Thread writeTimeRunnerThread_ = null;

		private ProfilerStartWriteTimeRunnerAction(
				ProfilerWriteTimeRunner writeTimeRunner) {
			writeTimeRunnerI_ = writeTimeRunner;
		}

		public ProfilerWriteTimeRunner run() {
			writeTimeRunnerThread_ = new Thread(writeTimeRunnerI_, PdqServiceThreadProvider.getNextThreadName("WriteTimeRunner")); 
			// Daemon, so an idle runner never keeps the JVM alive; the shutdown hook does the
			// final write instead.
			writeTimeRunnerThread_.setDaemon(true);
			writeTimeRunnerThread_.start();
			return null;
		}
	}

	/**
	 * Flushes pending increments when the JVM shuts down.
	 */
	class ProfilerShutDownHook extends Thread {
		private ProfilerShutDownHook() {
		}

		@Override
		public void run() {
			StaticProfileCaptureHelper.this.serializeDOMIfAnyX();
		}
	}

	class ProfilerNewShutDownHookAction implements
			PrivilegedAction<ProfilerShutDownHook> {
		private ProfilerNewShutDownHookAction() {
		}

		public ProfilerShutDownHook run() {
			return new ProfilerShutDownHook();
		}
	}

	class ProfilerAddShutDownHookAction implements
			PrivilegedAction<ProfilerShutDownHook> {
		private ProfilerShutDownHook shutdownHook_ = null;

		private ProfilerAddShutDownHookAction(ProfilerShutDownHook shutdownHook) {
			shutdownHook_ = shutdownHook;
		}

		public ProfilerShutDownHook run() {
			Runtime.getRuntime().addShutdownHook(shutdownHook_);
			return null;
		}
	}

	/**
	 * Returns the statement's position in the output profile. When a separate input profile was
	 * read, its statements come first in the ordinal numbering, so their count is subtracted; e.g.
	 * position 12 with 10 input statements gives index 2.
	 */
	public int computeSqlIndexInOutputFile(SqlStatementKey stmtKey) {
		// Fails with a NullPointerException if the key was never stored.
		int sqlIndex = SqlStatementInfoMap_.get(stmtKey)
				.getRelativeOrdinalPosition();

		if ((xmlInputCaptureKey_ != null) && (xmlInputFileHelper_ != xmlOutputFileHelper_)) {
			sqlIndex -= inputFileSqlCount_;
		}

		return sqlIndex;
	}

	public String getMetadataCorrelator(SqlStatementKey stmtKey) {
		if (SqlStatementInfoMap_.containsKey(stmtKey)) {
			return SqlStatementInfoMap_.get(stmtKey).getMetadataCorrelator();
		}
		return null;
	}

	public boolean isDbNameSet() {
		return isDbNameSet_;
	}
	
	public boolean isSchemaNameSet() {
		return isSchemaNameSet_;
	}

	public boolean isUserNameSet() {
		return isUserNameSet_;
	}
	
	public void setDbNameSet() {
		isDbNameSet_ = true;
	}
	
	public void setSchemaNameSet() {
		isSchemaNameSet_ = true;
	}
	
	public void setUserNameSet() {
		isUserNameSet_ = true;
	}
	
	/**
	 * Fills in only the connection names not yet set, and marks each set so it is written once.
	 * The origin/connection elements and the non-null arguments are assumed present.
	 */
	public void setDbAndSchemaNameAndUserName(String curServer, String curSchema, String curUser) throws SQLException {
		Element origin = (Element)xmlOutputFileHelper_.getXmlDocument().getElementsByTagName("origin").item(0);
		Element connEle = (Element)origin.getElementsByTagName("connection").item(0);
		
		if (!isDbNameSet()) {
			Element dbName = (Element)connEle.getElementsByTagName("databaseName").item(0);
			dbName.setTextContent(curServer.trim());
			setDbNameSet();
		}

		if (!isSchemaNameSet()) {
			Element schemaName = (Element)connEle.getElementsByTagName("connectionSchema").item(0);
			schemaName.setTextContent(curSchema.trim());
			setSchemaNameSet();
		}

		if (!isUserNameSet()) {
			Element userName = (Element)connEle.getElementsByTagName("connectionUserName").item(0);
			userName.setTextContent(curUser.trim());
			setUserNameSet();
		}
	}
	
	public SqlStatementInfo createAndStoreStmtInfo(ConnectionExecutionHandler connExecutionHandler,
			SqlStatementKey stmtKey, String sqlString, String[] sqlStrings, Object parameterMetaData,
			Object resultSetMetaData, String cursorName, String cursorAttributes,
			SqlStatementType sqlType, boolean isMRI, HashMap<String, int[]> markerMap, String posUpdateCursor,
			String referencedQueryKey, String[][] defTrace, String[][] exeTrace, int maxStackTracesCaptured,
			int stackTraceDepth, long elapsedTime, long batchElapsedTime, int batchCount, int maxRowsValue)
			throws SQLException {

		SqlStatementInfo stmtInfo = new SqlStatementInfo();
		// Statement ids start at 1 and grow by one per stored statement; the ordinal map keeps
		// them in capture order.
		stmtInfo.setStmtId(++sqlIndex_);

		statementOrdinalPositionMap_.put(sqlIndex_, stmtKey);

		// Traces are kept only when both the trace count limit and the depth are nonzero.
		if (maxStackTracesCaptured != 0 && stackTraceDepth != 0) {
			if (defTrace != null) {
				ArrayList<Integer> defTraceList = new ArrayList<Integer>();
				int defTraceHash = createHashCode(defTrace);
				defTraceList.add(defTraceHash);
				stmtInfo.setDefTraceHashcodeList(defTraceList);
				stmtInfo.addDefTrace(defTrace);
			}

			// create hashcode for the execution stack trace
			if (exeTrace != null) {
				ArrayList<Integer> exeTraceList = new ArrayList<Integer>();
				int exeTraceHash = createHashCode(exeTrace);
				exeTraceList.add(exeTraceHash);
				stmtInfo.setExeTraceHashcodeList(exeTraceList);
				stmtInfo.addExeTrace(exeTrace);
			}
		}

		// Added for special register data capture
		int incrSpecialRegValuesUsed = -1;
		// Look up the id of the current special register set.
		// Make sure to synchronize it
		synchronized (srValueMap_) {
			String currentSrValue = connExecutionHandler.getCurrentSrValue();
			if (srValueMap_.get(currentSrValue) != null) {
				incrSpecialRegValuesUsed = srValueMap_.get(currentSrValue);
			}
			stmtInfo.setIncrSpecialRegValuesUsed(incrSpecialRegValuesUsed);

			// On DB2 without an earlier register query failure, an unknown set is recorded as id
			// 0.
			if (!connExecutionHandler.getSpecialRegQueryFailedEarlier() && connExecutionHandler.getDBInfo().databaseType_.isDB2()) {
				stmtInfo.addToIncrementalSRId("" + 
						(srValueMap_.get(currentSrValue) == null ? 0 : 
							srValueMap_.get(currentSrValue)));
			}
		}

		stmtInfo.setSqlString(sqlString);
		stmtInfo.setParameterMetaData(parameterMetaData);
		stmtInfo.setResultSetMetaData(resultSetMetaData);
		stmtInfo.setCursorName(cursorName);
		stmtInfo.setPosUpdateCursor(posUpdateCursor);
		stmtInfo.setCursorAttributes(cursorAttributes);
		stmtInfo.setSqlStrings(sqlStrings);
		stmtInfo.setSqlType(sqlType);
		stmtInfo.setIsMRI(isMRI);
		stmtInfo.setMarkerMap(markerMap);
		stmtInfo.setReferencedQueryKey(referencedQueryKey);
		stmtInfo.setBatchExecutionTime(batchElapsedTime);
		stmtInfo.setStmtExecutionTime(elapsedTime);
		stmtInfo.setBatchCount(batchCount);

		// record the largest maxRows value
		if (maxRowsValue > stmtInfo.getMaxRowsIncrementalValue()) {
			stmtInfo.setMaxRowsIncrementalValue(maxRowsValue);
			stmtInfo.setMaxRowsInvoked(true);
		}

		SqlStatementInfoMap_.put(stmtKey, stmtInfo);
		// Position is counted from the map size after insert, so it is zero-based; a key stored
		// again keeps the size and repeats the previous position.
		stmtInfo.setRelativeOrdinalPosition(SqlStatementInfoMap_.size() - 1);

		if (null != cursorName) {
			addCursorNameToSqlStmtInfoMap(stmtKey, cursorName);
		}

		Level logLevel = Level.FINE;
		if (logger__.isLoggable(logLevel)) {
			String msg = null;
			if (SqlStatementType.SET == sqlType) {
				msg = Messages.getText(
						"MSG_PROFILER_JCC_WARN_SET_STATEMENT2",
						SqlStatementType.SET,
						"pureQuery Runtime",
						sqlString,
						DataLogger.getLocationInUserApplicationMessage());
			} else if (SqlStatementType.isDDL(sqlType)) {
				msg = Messages.getText(
						"MSG_PROFILER_JCC_WARN_DDL_STATEMENT2",
						"DDL",
						"pureQuery Runtime",
						sqlString,
						DataLogger.getLocationInUserApplicationMessage());
			} else if (!XmlFileHelper
					.getIsBindableDefaultForStatement(sqlType)) {
				msg = Messages.getText(
						"MSG_PROFILER_JCC_WARN_NONSTATIC_STATEMENT2", sqlType,
						"pureQuery Runtime", sqlString,
						DataLogger.getLocationInUserApplicationMessage());
			}

			if (msg != null) {
				logger__.logp(logLevel, DataLogger.getShortName(this),
						"addStatementNode",
						DataLogger.warningMessagePrefix + msg);
			}
		}

		return stmtInfo;
	}

	public XmlFileHelper getXmlOutputFileHelper() {
		return xmlOutputFileHelper_;
	}

	public void updateOrdinalPosition(SqlStatementInfo stmtInfo, int position) {
		// Positions from this helper follow the statements of the input profile.
		stmtInfo.setRelativeOrdinalPosition(inputFileSqlCount_ + position);
	}

	public SortedMap<Integer, SqlStatementKey> getStatementOrdinalPositionMap() {
		return statementOrdinalPositionMap_;
	}

	// Create a new vector of special registers.
	private void addSpecialRegValueVectorSet(
			ConnectionExecutionHandler connExecutionHandler)
			throws SQLException {
		Element originEnv = null;
		Element srValueSet = null;

		if (xmlOutputFileHelper_ != null) {
			originEnv = (Element) xmlOutputFileHelper_.getXmlDocument().getElementsByTagName("originEnvironment").item(0);
			if (originEnv != null) {
				// check if the specialRegValuesSet node is already created.
				// If it is, append the new special register value to it.
				// Else create it.
				synchronized(srValueMap_) {
					NodeList srNodeList = originEnv.getElementsByTagName("specialRegValuesSet");
					String currentSrValue = connExecutionHandler.getCurrentSrValue();
					if (srNodeList != null && srNodeList.getLength() > 0) {
						srValueSet = (Element)srNodeList.item(0);
						Element srValueElement = xmlOutputFileHelper_.getXmlDocument().createElement("specialRegValue");
						srValueElement.setAttribute(
								"specialRegValueId", ""+srValueMap_.get(currentSrValue));
						srValueElement.setAttribute(
								"specialRegisterVectorValue", currentSrValue);
						srValueSet.appendChild(srValueElement);
					} else {
						srValueSet = xmlOutputFileHelper_.getXmlDocument().createElement("specialRegValuesSet");
						Element srValueElement = xmlOutputFileHelper_.getXmlDocument().createElement("specialRegValue");
						srValueElement.setAttribute(
								"specialRegValueId", ""+srValueMap_.get(currentSrValue));
						srValueElement.setAttribute(
								"specialRegisterVectorValue", currentSrValue);
						srValueSet.appendChild(srValueElement);
					}
					// When the set node already exists this append moves it to the end of
					// originEnvironment rather than copying it.
					originEnv.appendChild(srValueSet);
				}
			}
		}
	}

	// Queries the special register values and records a set not seen before
	// in the output profile.
	public void generateAndCaptureSpecialRegSet(
			ConnectionExecutionHandler connExecutionHandler)
			throws SQLException {
		try {
			String srValueStr = null;
			StaticProfileConstants.DBInfo dbInfo = connExecutionHandler.getDBInfo();
			if (dbInfo.databaseType_.isDB2()) {
				srValueStr = connExecutionHandler.performSRegQueryAndSetTimeZone();
	
	
				boolean isNewSRSet = false;
				synchronized (srValueMap_) {
					if (!srValueMap_.containsKey(srValueStr)) {
						// Ids are handed out in discovery order from 0, so the first set seen gets
						// 0, the next 1.
						srValueMap_.put(srValueStr, srValueMap_.size());
						isNewSRSet = true;
					}
				}
	
				// The profile is updated outside the check so only the first sighting of a set
				// writes it.
				if (isNewSRSet) {
					addSpecialRegValueVectorSet(connExecutionHandler);
				}
			}
		} catch (SQLException sqle) {
			if (logger__.isLoggable(Level.FINE)) {
				DataLogger.logThrowable(logger__, sqle);
			}
			connExecutionHandler.setSpecialRegQueryFailedEarlier(true);
		}
	}

	// Given a digit 6 time zone string, returns the corresponding '<sign>HH:MM'
	// string
	public static String decima6ToTimeZone(String decimal6zone) {
		String resultTimeZone = null;
		String signChar = null;
		if (decimal6zone.charAt(0) == '-') {
			signChar = "-";
			decimal6zone = decimal6zone.substring(1);
		} else
			signChar = "+";
		int decimal6length = decimal6zone.length();
		if (decimal6length < 6) {
			String zeroes = "000000";
			decimal6zone = zeroes.substring(0, 6 - decimal6length).concat(
					decimal6zone);
		}
		decimal6zone = signChar.concat(decimal6zone);
		resultTimeZone = decimal6zone.substring(0, 3).concat(":").concat(
				decimal6zone.substring(3, 5));
		return resultTimeZone;
	}

	// Returns the special register category of the statement, or 0 if it
	// sets no known special register.
	private static int getSpecialRegisterCategory(String sql) {
		int retval = 0;

		if (sql != null && sql.length() > 0) {
			StringTokenizer st = new StringTokenizer(sql,
					" \n\t\r\f'\"{},()\\[]:=+-*/<>!&|;.");
			String currentToken = null;
			if (st.hasMoreTokens())
				currentToken = st.nextToken();
			else
				return retval;
			Integer category = specialRegisterCategories_.get(currentToken);

			// Category 4 is matched on the first token as written, before upper-casing.
			if (category != null && category.intValue() == 4)
				return 4;

			currentToken = currentToken.toUpperCase();
			if (!currentToken.equals("SET"))
				return retval;

			if (st.hasMoreTokens())
				currentToken = st.nextToken().toUpperCase();
			else
				return retval;

			if (currentToken.equals("CURRENT")) {
				if (st.hasMoreTokens())
					currentToken = st.nextToken().toUpperCase();
				else
					return retval;
			}

			boolean done = false;
			while (!done) {
				category = specialRegisterCategories_.get(currentToken);
				if (category == null)
					return retval;
				switch (category) {
				// Multi-word register names are built up token by token until a name with a final
				// category is found.
				case 1:// the register name continues with the next token
					if (st.hasMoreTokens())
						currentToken = currentToken.concat(" ").concat(
								st.nextToken().toUpperCase());
					else
						done = true;
					break;

				case 2:
				case 3:
				case 5:
				case 6:
					return category;

				default:
					return retval;
				}
			}
		}
		return retval;
	}
	
}
// end of class StaticProfileCaptureHelper
