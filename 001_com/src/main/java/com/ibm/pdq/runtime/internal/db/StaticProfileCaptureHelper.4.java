package com.ibm.pdq.runtime.internal.db;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.tools.DataVersion;

import java.io.BufferedWriter;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StaticProfileCaptureHelper {
	private CentralStoreKey xmlOutputCaptureKey_ = null;
	private BufferedWriter xmlOutputCaptureWriter_[] = new BufferedWriter[1];
	private CentralStoreKey xmlInputCaptureKey_ = null;
	private XmlFileHelper xmlOutputFileHelper_;
	private XmlFileHelper xmlInputFileHelper_;
	private int sqlIndex_ = 0;
	private int inputFileSqlCount_ = 0;
	private Boolean captureSessionStatementSetInitialized_ = false;
	private Element captureSessionStatementSetStmts_ = null;
	int outputStmtCount_;
	int baseIncrementsCount_;
	private boolean cmxControllerDiscoveryDisabled_ = false;

	/**
	 * Holds the unique sql statements from the base increments (if there are any)
	 * and from the current capture session.
	 */
	private Map<SqlStatementKey, SqlStatementInfo> SqlStatementInfoMap_ = new HashMap<>();
	public ConnectionExecutionHandler.CachedResolvedStates currentStates_;

	/**
	 * Returns meta data for a given section of the xml file and updates the associated database and schema
	 * name. Column meta data that references the database and schema recorded in the origin, when these
	 * differ from those of the current connection, is converted to the database and schema of the current
	 * connection.
	 */
	private ColumnMetaData getMetaData(ConnectionExecutionHandler connExecutionHandler, NodeList topMetaDatalist,
			String tagName, String locationFromOrigin, String schemaFromOrigin, SqlStatementType sqlStmtType,
			boolean isZOS) throws SQLException {
		ColumnMetaData metaDataInfo = null;
		// Returns null when there is no metadata section or when no element has the given tag, so
		// callers must handle a null result.
		if (topMetaDatalist != null && topMetaDatalist.getLength() > 0) {
			Element topMetaDataElement = (Element) topMetaDatalist.item(0);
			NodeList metaDataNodeList = topMetaDataElement.getElementsByTagName(tagName);
			if (metaDataNodeList != null && metaDataNodeList.getLength() > 0) {
				int columns = metaDataNodeList.getLength();
				boolean[] nullables = new boolean[columns];
				int[] sqlPrecisions = new int[columns];
				int[] sqlScales = new int[columns];
				long[] sqlLengths = new long[columns];
				int[] sqlTypes = new int[columns];
				int[] sqlCcsids = new int[columns];
				String[] sqlNames = new String[columns];
				boolean[] isArray = new boolean[columns];
				int[] sqlxUpdatables = new int[columns];
				short[] sqlxParmmodes = new short[columns];
				String[] sqlxRdbnam = new String[columns];
				String[] sqlxSchema = new String[columns];
				String[] sqlxBasename = new String[columns];
				short[] sqlxOptlck = new short[columns];
				short[] sqlUnnameds = new short[columns];
				String[] sqlxNames = new String[columns];
				Element metaDataElement = null;
				String currLocation = null;
				String currSchema = null;
				short[] maxStringUnitBits = new short[columns];
				if (connExecutionHandler != null) {
					currLocation = connExecutionHandler.getSavedDatabaseName();
					// A saved name that is blank or only whitespace counts as missing, and the
					// connection's live value is used instead. The live value is upper-cased and
					// trimmed, just like a saved one, so that comparisons against the origin are
					// consistent.
					if (currLocation == null || currLocation.matches("\\s*")) {
						currLocation = connExecutionHandler.getDatabaseName().toUpperCase().trim();
					}
					else {
						currLocation = currLocation.toUpperCase().trim();
					}
					currSchema = connExecutionHandler.getSavedSchemaName();
					if (currSchema == null || currSchema.matches("\\s*")) {
						currSchema = connExecutionHandler.getConnectionSchema().toUpperCase().trim();
					}
					else {
						currSchema = currSchema.toUpperCase().trim();
					}
				}
				// Attributes that are absent take the defaults given here; for example, nullable
				// defaults to true and parameterMode defaults to 1. An attribute that is present
				// but not numeric makes the parse throw NumberFormatException.
				for (int j = 0; j < metaDataNodeList.getLength(); j++) {
					metaDataElement = (Element) metaDataNodeList.item(j);
					nullables[j] = getAttributeBoolean("nullable", metaDataElement, true);
					sqlPrecisions[j] = getAttributeInteger("precision", metaDataElement, 0);
					sqlScales[j] = getAttributeInteger("scale", metaDataElement, 0);
					sqlLengths[j] = getAttributeInteger("length", metaDataElement, 0);
					sqlTypes[j] = getAttributeInteger("db2type", metaDataElement, 0);
					sqlCcsids[j] = getAttributeInteger("ccsid", metaDataElement, 0);
					sqlNames[j] = getAttributeString("columnName", metaDataElement, null);
					isArray[j] = getAttributeBoolean("isArray", metaDataElement, false);
					sqlxUpdatables[j] = getAttributeInteger("updatable", metaDataElement, 0);
					sqlxParmmodes[j] = (short) getAttributeInteger("parameterMode", metaDataElement, 1);
					sqlxOptlck[j] = (short) getAttributeInteger("optimisticLock", metaDataElement, 0);
					sqlUnnameds[j] = (short) getAttributeInteger("unnamedColumn", metaDataElement, 0);
					sqlxNames[j] = getAttributeString("columnNameX", metaDataElement, null);
					sqlxRdbnam[j] = getAttributeString("databaseName", metaDataElement, null);
					sqlxSchema[j] = getAttributeString("databaseSchema", metaDataElement, null);
					maxStringUnitBits[j] = getAttributeShort("maxStringUnitBits", metaDataElement, (short) 0);
					// Replace the origin's db name and schema with those of the current connection
					if (tagName.equals("column")) {
						if (sqlxRdbnam[j] != null && currLocation != null) {
							// The database name is replaced only when it matches the origin's name
							// and the origin differs from the current connection. The schema is
							// checked only inside that branch, so a matching schema under a
							// different database name is left unchanged.
							if (locationFromOrigin != null && sqlxRdbnam[j].equalsIgnoreCase(locationFromOrigin)
									&& !locationFromOrigin.equalsIgnoreCase(currLocation)) {
								sqlxRdbnam[j] = currLocation;
								if (schemaFromOrigin != null && sqlxSchema[j] != null && currSchema != null
										&& schemaFromOrigin.equalsIgnoreCase(sqlxSchema[j].trim())
										&& !schemaFromOrigin.equalsIgnoreCase(currSchema)) {
									sqlxSchema[j] = currSchema;
								}
							}
						}
					}
					else if (isZOS && tagName.equals("parameter") && sqlStmtType == SqlStatementType.CALL) {
						// On z/OS, only the parameters of CALL statements have their lengths
						// corrected. Column metadata is never changed by this step.
						sqlLengths[j] = correctDateTimeLength(sqlTypes[j], sqlLengths[j]);
					}
					sqlxBasename[j] = getAttributeString("tableName", metaDataElement, null);
				}
				metaDataInfo = new ColumnMetaData(columns, nullables, sqlPrecisions, sqlScales, sqlLengths, sqlTypes,
						sqlCcsids, sqlNames);
				metaDataInfo.isArray = isArray;
				metaDataInfo.isDescribed = true;
				metaDataInfo.sqlxUpdatables = sqlxUpdatables;
				metaDataInfo.sqlxParmmodes = sqlxParmmodes;
				metaDataInfo.sqlxRdbnams = sqlxRdbnam;
				metaDataInfo.sqlxSchemas = sqlxSchema;
				metaDataInfo.sqlxBasenames = sqlxBasename;
				metaDataInfo.sqlxOptlcks = sqlxOptlck;
				metaDataInfo.sqlxNames = sqlxNames;
				metaDataInfo.sqlUnnameds = sqlUnnameds;
			}
		}
		return metaDataInfo;
	}

	public static long correctDateTimeLength(int sqlType, long givenSqlLength) {
		long resultLength = givenSqlLength;
		// Setting the low bit folds the nullable and non-nullable variants of a type code into one
		// value, so both forms are matched by a single comparison.
		int db2TypeCode = sqlType | 1;
		if (db2TypeCode == 393) {
			// Only lengths below 19 are rewritten; 19 and above are returned unchanged. For
			// example, a given length of 10 gives (10 - 7) * 2 = 6, plus 1 for the separator, so
			// the result is 26. A length of 7 or less gives no fractional part and a result of 19.
			if (givenSqlLength < 19) {
				long fracSecLength = (givenSqlLength - 7) * 2;
				if (fracSecLength > 0) {
					fracSecLength += 1;
				}
				resultLength = 19 + fracSecLength;
			}
		}
		else if (db2TypeCode == 2449) {
			// Lengths of 147 or more are returned unchanged. Below that there are three bands:
			// under 16, 16 to 38, and 39 up to 146.
			if (givenSqlLength < 147) {
				if (givenSqlLength < 16) {
					// For example, a given length of 12 gives (12 - 9) * 2 = 6, plus 1, so the
					// result is 154. A length of 9 or less gives 147.
					long fracSecLength = (givenSqlLength - 9) * 2;
					if (fracSecLength > 0) {
						fracSecLength += 1;
					}
					resultLength = 147 + fracSecLength;
				}
				else if (givenSqlLength < 39) {
					// In this band the fractional part is not doubled. For example, a given length
					// of 31 gives 6, so the result is 153.
					long fracSecLength = (givenSqlLength - 25);
					resultLength = 147 + fracSecLength;
				}
				else {
					resultLength = 160;
				}
			}
		}
		return resultLength;
	}

	private int getAttributeInteger(String xmlTagName, Element metaDataElement, int defaultValue) {
		if (metaDataElement.hasAttribute(xmlTagName)) {
			return Integer.parseInt(metaDataElement.getAttribute(xmlTagName));
		}
		return defaultValue;
	}

	private boolean getAttributeBoolean(String xmlTagName, Element metaDataElement, boolean defaultValue) {
		if (metaDataElement.hasAttribute(xmlTagName)) {
			return Boolean.parseBoolean(metaDataElement.getAttribute(xmlTagName));
		}
		return defaultValue;
	}

	private String getAttributeString(String xmlTagName, Element metaDataElement, String defaultValue) {
		if (metaDataElement.hasAttribute(xmlTagName)) {
			return metaDataElement.getAttribute(xmlTagName);
		}
		return defaultValue;
	}

	private short getAttributeShort(String xmlTagName, Element metaDataElement, short defaultValue) {
		if (metaDataElement.hasAttribute(xmlTagName)) {
			return Short.parseShort(metaDataElement.getAttribute(xmlTagName));
		}
		return defaultValue;
	}

	/**
	 * Initializes an xml output file for capture of a static profile and loads
	 * the input capture file, if there is one.
	 */
	private void initStaticProfileCaptureHelper(ConnectionExecutionHandler connExecutionHandler, boolean createNewFile)
			throws SQLException {
		if (createNewFile) {
			xmlOutputFileHelper_.createNewXmlDocument();
			// Create programSet element.
			Element programSetElement = xmlOutputFileHelper_.getXmlDocument().createElement("programSet");
			programSetElement.setAttribute("xmlns", "http://www.ibm.com/xmlns/prod/optim/pureQuery/programSetV4");
			programSetElement.setAttribute("version", "4");
			xmlOutputFileHelper_.getXmlDocument().appendChild(programSetElement);
			xmlOutputFileHelper_.setRootElement();
			// Create Origin element.
			Element originElement = xmlOutputFileHelper_.getXmlDocument().createElement("origin");
			Element originType = xmlOutputFileHelper_.getXmlDocument().createElement("originType");
			originType.setTextContent("pureQueryCapture");
			Element originVersion = xmlOutputFileHelper_.getXmlDocument().createElement("originVersion");
			originVersion.setTextContent(DataVersion.getProductNameAndVersion());
			Element captureRecord = xmlOutputFileHelper_.getXmlDocument().createElement("captureRecord");
			Element originEnvironment = xmlOutputFileHelper_.getXmlDocument().createElement("originEnvironment");
			updateOriginEnvironment(originEnvironment, connExecutionHandler);
			originElement.appendChild(originType);
			originElement.appendChild(originVersion);
			originElement.appendChild(originEnvironment);
			originElement.appendChild(captureRecord);
			setCaptureRecord(captureRecord);
			xmlOutputFileHelper_.getRootElement().appendChild(originElement);
			outputStmtCount_ = 0;
		}
		if (xmlInputCaptureKey_ != null) {
			// When the input key names the same file system location as the output key, one helper
			// serves both. Most of the branches below test for that by comparing the two
			// references.
			xmlInputFileHelper_ = (xmlInputCaptureKey_.getKeyType() == CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM
					&& xmlInputCaptureKey_.equals(currentStates_.getOutputCaptureKey()) && xmlOutputFileHelper_ != null)
							? xmlOutputFileHelper_ : new XmlFileHelper(connExecutionHandler);
			// A baseIncrements element is written only when a new output file is created from a
			// separate input source. It records where the base statements came from.
			if (createNewFile && xmlOutputFileHelper_ != null && xmlInputFileHelper_ != null
					&& xmlOutputFileHelper_ != xmlInputFileHelper_) {
				Element baseIncrements = xmlOutputFileHelper_.getXmlDocument().createElement("baseIncrements");
				if (xmlInputCaptureKey_.getKeyType() == CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM) {
					String pureQueryXml = xmlInputCaptureKey_.getFileName();
					String extension = xmlInputCaptureKey_.getKeyExtension();
					if (pureQueryXml != null) {
						baseIncrements.setAttribute("pureQueryXml", pureQueryXml + "." + extension);
					}
				}
				if (xmlInputCaptureKey_.getKeyType() == CentralStoreKey.CentralStoreKeyType.DATASOURCE
						|| xmlInputCaptureKey_.getKeyType() == CentralStoreKey.CentralStoreKeyType.URL) {
					String propertyGroupID = xmlInputCaptureKey_.getPropertiesGroupId();
					if (propertyGroupID != null) {
						baseIncrements.setAttribute("runtimeGroupID", propertyGroupID);
					}
				}
				xmlOutputFileHelper_.getRootElement().appendChild(baseIncrements);
				baseIncrementsCount_ = 0;
			}
			xmlInputFileHelper_.initRootElementForXmlDocument(xmlInputCaptureKey_);
			if (!createNewFile && xmlOutputFileHelper_ != null && xmlOutputFileHelper_ != xmlInputFileHelper_) {
				xmlOutputFileHelper_.initRootElementForXmlDocument(xmlOutputCaptureKey_);
			}
			// Execution modes 20 and 7 pass false to migrateAndWriteToFile, where every other mode
			// passes true.
			if (!createNewFile && xmlOutputCaptureKey_ != null && xmlInputFileHelper_ == xmlOutputFileHelper_
					&& xmlOutputCaptureKey_.isOutputXmlExistsForWrite()) {
				if (currentStates_.getExecutionMode() == 20
						|| currentStates_.getExecutionMode() == 7) {
					xmlOutputFileHelper_.migrateAndWriteToFile(xmlOutputCaptureKey_, xmlOutputCaptureWriter_, false,
							"IncrementalCapture");
				}
				else {
					xmlOutputFileHelper_.migrateAndWriteToFile(xmlOutputCaptureKey_, xmlOutputCaptureWriter_, true,
							"IncrementalCapture");
				}
			}
			else if (xmlOutputFileHelper_ != null && xmlOutputCaptureKey_ != null
					&& xmlInputFileHelper_ != xmlOutputFileHelper_ && xmlOutputCaptureKey_.isOutputXmlExistsForWrite()) {
				xmlInputFileHelper_.migrateAndWriteToFile(xmlInputCaptureKey_, xmlOutputCaptureWriter_, false,
						"IncrementalCapture");
				xmlOutputFileHelper_.migrateAndWriteToFile(xmlOutputCaptureKey_, xmlOutputCaptureWriter_, true,
						"IncrementalCapture");
			}
			else if (xmlOutputCaptureKey_ == null && xmlInputCaptureKey_.isInputXmlExistsForRead()) {
				if (currentStates_.getExecutionMode() == 20
						|| currentStates_.getExecutionMode() == 7) {
					xmlInputFileHelper_.migrateAndWriteToFile(xmlInputCaptureKey_, xmlOutputCaptureWriter_, false,
							"IncrementalCapture");
				}
				else {
					xmlInputFileHelper_.migrateAndWriteToFile(xmlInputCaptureKey_, xmlOutputCaptureWriter_, true,
							"IncrementalCapture");
				}
			}
			// This assumes the input document has an origin element that contains a captureRecord
			// element. If either is absent, a NullPointerException is thrown.
			Element originElement = (Element) xmlInputFileHelper_.getRootElement().getElementsByTagName("origin")
					.item(0);
			Element captureRecord = (Element) originElement.getElementsByTagName("captureRecord").item(0);
			setCaptureRecord(captureRecord);
			checkAndUpdateSqlLiteralSubstitution(connExecutionHandler, xmlOutputFileHelper_, xmlInputFileHelper_);
			Element baseIncrementsElement = null;
			if (xmlOutputFileHelper_ != null && xmlOutputFileHelper_ != xmlInputFileHelper_) {
				baseIncrementsElement = (Element) xmlOutputFileHelper_.getRootElement()
						.getElementsByTagName("baseIncrements").item(0);
			}
			// The map is loaded from the input first. When the output is separate, it is then
			// loaded from the output as well, so outputStmtCount_ counts only the statements added
			// after the input ones.
			inputFileSqlCount_ = 0;
			initializeSqlStatementKeyListAndInfoMap(connExecutionHandler, xmlInputFileHelper_,
					currentStates_.getExecutionMode(), baseIncrementsElement);
			outputStmtCount_ = SqlStatementInfoMap_.size();
			if (xmlOutputFileHelper_ != null && xmlOutputFileHelper_ != xmlInputFileHelper_) {
				inputFileSqlCount_ = SqlStatementInfoMap_.size();
				if (createNewFile) {
					// The new output file is written here with the lastSqlIndex value taken from
					// the input's capture record.
					updateCaptureRecordInOutputXmlFile();
				}
				originElement = (Element) xmlOutputFileHelper_.getRootElement().getElementsByTagName("origin").item(0);
				captureRecord = (Element) originElement.getElementsByTagName("captureRecord").item(0);
				// Switching the capture record to the output's origin means that later index
				// updates apply to the output file.
				setCaptureRecord(captureRecord);
				initializeSqlStatementKeyListAndInfoMap(connExecutionHandler, xmlOutputFileHelper_,
						currentStates_.getExecutionMode(), null);
				outputStmtCount_ = SqlStatementInfoMap_.size() - inputFileSqlCount_;
			}
		}
		if ((xmlInputCaptureKey_ != null && xmlInputCaptureKey_.getTempInputStreamHold() != null)
				|| xmlInputCaptureKey_ != null && xmlInputCaptureKey_.isInputXmlExistsForRead())
			Configuration.checkCompatibilityOfXmlForClientOptmizer(xmlInputFileHelper_.getRootElement());
		// xmlOutputCaptureKey_ is dereferenced whenever an output helper exists, so the output
		// helper must always come with an output key.
		if (xmlOutputFileHelper_ != null && xmlOutputCaptureKey_.isOutputXmlExistsForWrite()
				&& xmlOutputFileHelper_ != xmlInputFileHelper_)
			Configuration.checkCompatibilityOfXmlForClientOptmizer(xmlOutputFileHelper_.getRootElement());
		
		// The property must be present and must parse as an integer. The value -2 turns off
		// controller discovery.
		int discoveryInterval = Integer.parseInt(DataProperties.getProperty("pdq.cmx.controllerDiscoveryInterval"));
		if(discoveryInterval == Integer.parseInt("-2")){
			cmxControllerDiscoveryDisabled_=true;
		}
	}

	/**
	 * Maps the baseSqlID of each statement increment to the index of that
	 * increment in the given list.
	 */
	private HashMap<Integer, Integer> getBaseIncrements(NodeList stmtIncrements) {
		HashMap<Integer, Integer> sqlIDs = new HashMap<>();
		for (int i = 0; i < stmtIncrements.getLength(); i++) {
			String baseID = ((Element) stmtIncrements.item(i)).getAttribute("baseSqlID");
			sqlIDs.put(Integer.parseInt(baseID), i);
		}
		return sqlIDs;
	}

	private void updateCaptureRecordInOutputXmlFile() throws SQLException {
		Element originElement = (Element) xmlOutputFileHelper_.getRootElement().getElementsByTagName("origin").item(0);
		Element captureRecord = (Element) originElement.getElementsByTagName("captureRecord").item(0);
		// The output file is rewritten in full on every call, with the current sqlIndex_ stored as
		// lastSqlIndex.
		captureRecord.setAttribute("lastSqlIndex", String.valueOf(sqlIndex_));
		xmlOutputFileHelper_.printToFile(xmlOutputFileHelper_.getXmlDocument(), xmlOutputCaptureKey_,
				xmlOutputCaptureWriter_[0]);
	}

	/**
	 * Creates xml output statementSet elements needed for the capture of a static profile.
	 * 
	 */
	private void initializeCaptureSessionStmtSet() {
		Element stmtSetElement = xmlOutputFileHelper_.getXmlDocument().createElement("statementSet");
		// The statementSet is created with configureStatus set to REQUIRED. The statements element
		// is kept so that the statements captured in this session can be appended under it.
		stmtSetElement.setAttribute("configureStatus", "REQUIRED");
		createPkgLevelElements(stmtSetElement);
		Element statementsElement = xmlOutputFileHelper_.getXmlDocument().createElement("statements");
		stmtSetElement.appendChild(statementsElement);
		xmlOutputFileHelper_.getRootElement().appendChild(stmtSetElement);
		captureSessionStatementSetInitialized_ = true;
		captureSessionStatementSetStmts_ = statementsElement;
	}

}
