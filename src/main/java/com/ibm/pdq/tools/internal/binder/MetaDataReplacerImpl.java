/*
 * Rewrites location and schema identifiers in a pureQuery XML file using old-to-new maps and
 * writes the result to an output file. processSingleArtifact checks the artifact type and
 * optionally validates the file, then loads the input document and parses the two map options.
 * runMetaDataReplacer reads the database element to pick an SQLIdUpdater dialect and sets the
 * static isDB2LUW_ flag. It then walks every statement set, rewriting prepareSql, processedSql and
 * query result-set column metadata. Afterwards it fixes referencedQuery attributes and the origin
 * environment, whose helpers read isDB2LUW_ and so depend on runMetaDataReplacer having set it
 * first.
 */
package com.ibm.pdq.tools.internal.binder;

import com.ibm.db.parsers.sql.idupdater.SQLIdUpdater;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.SqlStatementKey;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.xml.DOMUtil;
import com.ibm.pdq.tools.MetaDataReplacer;
import com.ibm.pdq.tools.Tool;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementation Class that has the actual implementation code that replaces
 * Metadata in SQL statements and pureQuery XML.
 */
public class MetaDataReplacerImpl extends PureQueryUtility {

	// Set when the input file targets DB2 for LUW; replaced schema names are then padded to 8 characters
	private static boolean isDB2LUW_ = false;

	/**
	 * Registers this utility as the METADATAREPLACER tool with the base class; the printWriter_
	 * used in processSingleArtifact is an inherited field.
	 */
	public MetaDataReplacerImpl(PrintWriter printWriter) {
		super(Tool.METADATAREPLACER, false, printWriter);
	}

	/**
	 * Overriding base class behavior See
	 * {@link PureQueryUtility#processSingleArtifact(ArtifactOptionsSet, boolean)}
	 */
	@Override
	protected UtilityResult processSingleArtifact(ArtifactOptionsSet artifactOptionsSet, boolean onlyOneArtifactBeingProcessed) throws Exception {
		// Stays null unless validation runs; it is then replaced by the validation result or by
		// the final SUCCESS or FAILURE result.
		UtilityResult utilityResult = null;

		// Initialize the location and schema hashtable, if any were specified
		HashMap<String,String> locationMapPairs = new HashMap<String,String>();
		// Both maps start empty, so runMetaDataReplacer's keySet loops add no pairs for a map
		// option that was not given.
		HashMap<String,String> schemaMapPairs = new HashMap<String,String>();
		// Either value is null when its option is absent, and that null gates the parsing below.
		String locationMap = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.LOCATION_MAP);
		String schemaMap = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.SCHEMA_MAP);

		boolean showDetails = artifactOptionsSet.getOptionValueBoolean(PossibleArgs.SHOW_DETAILS);

		// Get the input file name
		String inputXmlFile = artifactOptionsSet.getArtifactName();

		// Check the artifact type. If it is not pureQuery XML, throw out an error
		if (PossibleArgs.PUREQUERY_XML_FILE != artifactOptionsSet.getArtifactType()) {
            // Only pureQuery XML artifacts are accepted; any other type stops processing with a
            // runtime exception before any file is read.
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
                    Messages.getText("ERR_ARTIFACT_ILLEGAL_TYPE", artifactOptionsSet.getArtifactType(), inputXmlFile), null, 11130);
		}

		// Validate pureQuery XML
		if (artifactOptionsSet.getOptionValueBoolean(PossibleArgs.VALIDATE_XML)) {
			// Validation runs only when VALIDATE_XML is set, and a failure returns before the
			// output file is created or written.
			utilityResult = SchemaValidatorImpl.validatePureQueryXml(inputXmlFile);
			if (utilityResult.utilityResultType == UtilityResultType.FAILURE) {
				return utilityResult;
			}
		}

		// Get the output file name
		String outputXmlFile = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.OUTPUT_PUREQUERY_XML);
		// Create a separate XmlFileHelper to read and parse pureQuery XML content from file and
		// another to write content to file
		CentralStoreKey inputxmlCapKey = new CentralStoreKey(inputXmlFile, null, false, null);
		XmlFileHelper inputxmlFileHelper = new XmlFileHelper(null);
		// Parses the input file so that its root element is available to runMetaDataReplacer.
		inputxmlFileHelper.initRootElementForXmlDocument(inputxmlCapKey);

		CentralStoreKey outxmlCapKey = new CentralStoreKey(outputXmlFile, null, false, null);
		XmlFileHelper outxmlFileHelper = new XmlFileHelper(null);
		// Starts as a new empty document; when a map is given it is replaced by the edited input
		// helper returned below.
		outxmlFileHelper.createNewXmlDocument();

		if (locationMap != null) {
			// getOldAndNewPairs turns the option text into an old-name to new-name map; the option
			// format is defined there.
			locationMapPairs = StatementBinderHelper.getOldAndNewPairs(PossibleArgs.LOCATION_MAP, locationMap, printWriter_);
		}

		if (schemaMap != null) {
			schemaMapPairs = StatementBinderHelper.getOldAndNewPairs(PossibleArgs.SCHEMA_MAP, schemaMap, printWriter_);
		}

		// Replacement runs when at least one map option is present; otherwise the fresh document
		// created above is what gets written out.
		if ((locationMap != null) || (schemaMap != null)) {
			// runMetaDataReplacer edits the input DOM in place and returns that same helper, so
			// the output file receives the modified input document. An exception thrown inside it
			// propagates, and no output is written.
			outxmlFileHelper = runMetaDataReplacer(inputxmlFileHelper, locationMapPairs, schemaMapPairs, showDetails, printWriter_);

		}

		// Write contents of outxmlFileHelper doc to the outputfile
		outxmlFileHelper.printToFile(outxmlFileHelper.getXmlDocument(), outxmlCapKey, null);

		// Determine if the return status is Success or Failure.
		if (outxmlFileHelper == null) {
			utilityResult = new UtilityResult(UtilityResultType.FAILURE);
		} else {
			utilityResult = new UtilityResult(UtilityResultType.SUCCESS);
		}
		return utilityResult;
	}

	/**
	 * Returns an empty set of results for tooling.
	 */
	public PureQueryUtility.UtilityResults processArtifactForTooling() {
        // Creates a new UtilityResults and returns it without adding any results.
        UtilityResults utilityResults = new UtilityResults();
		return utilityResults;
	}

	/**
	 * Expects the root to contain a database element with dbProductName, dbProductVersion and
	 * integer major and minor version children. Both maps must be non-null because their key sets
	 * are iterated. Statements are edited in place, and the same helper is returned.
	 */
	public static XmlFileHelper runMetaDataReplacer(XmlFileHelper ipxmlFileHelper, HashMap<String,String> locationMap, HashMap<String,String> schemaMap, boolean showDetails, PrintWriter printWriter) throws IOException, SQLException {
		SQLIdUpdater parseTool = null;

		int stmtReplacedCount = 0;
		int selectStmtReplacedCount = 0;
		boolean errorOccured = false;
		// exceptionBuffer collects one line per statement whose SQL failed to parse as plain SQL;
		// escapeBuffer collects the lines for failures that look like JDBC escape syntax.
		StringBuffer exceptionBuffer = new StringBuffer(500);

		StringBuffer escapeBuffer = new StringBuffer(500);
		boolean isEscapeSeq = false;

		StaticProfileConstants.DBInfo dbInfo = null;

		// Adding the DB version information
		int maxDb2ZosMajorVer = 10;
		// These maximum versions only fill in the warning text; higher versions are still
		// processed with the newest dialect.
		int maxDb2ZosMinorVer = 1;

		int maxDb2LUWMajorVer = 10;
		int maxDb2LUWMinorVer = 5;

		// Takes the first database element and the text of the first child with each tag; parseInt
		// throws NumberFormatException if a version is not an integer.
		Element databaseElem = (Element) (ipxmlFileHelper.getRootElement().getElementsByTagName("database")).item(0);

		String dbProductName = databaseElem.getElementsByTagName("dbProductName").item(0).getTextContent();
		String dbProductVersion = databaseElem.getElementsByTagName("dbProductVersion").item(0).getTextContent();
		int dbProductMajorVersion = Integer.parseInt(databaseElem.getElementsByTagName("dbProductMajorVersion").item(0).getTextContent());
		int dbProductMinorVersion = Integer.parseInt(databaseElem.getElementsByTagName("dbProductMinorVersion").item(0).getTextContent());

		// The databaseType_ field tested below comes from this DBInfo built from the file's
		// product values.
		dbInfo = new StaticProfileConstants.DBInfo(dbProductName, dbProductVersion, dbProductMajorVersion, dbProductMinorVersion);

		// Print a warning in the console if the database product version is higher than 10.1 and/or 10.5.
		// Note: For versions higher than the max version supported this tool will print out a warning and
		// treat it like the max version supported.

		String dbVersion = Integer.toString(dbProductMajorVersion) + "." + Integer.toString(dbProductMinorVersion);
		// Reset on every run so an LUW flag left by an earlier file does not cause padding for a
		// z/OS file.
		isDB2LUW_ = false;
		if (StaticProfileConstants.DatabaseType.DB2forZOS == dbInfo.databaseType_) {
			// For z/OS, any level at or above 10.2 only warns. For example, major 11, minor 1
			// prints "11.1" against "10.1" and still uses the v10 dialect.
			if (StaticProfileConstants.isDatabaseProductLevelGreaterThanOrEqualTo(dbInfo, 10, 2, '0')) {
				printWriter.println(Messages.getText("MSG_HIGHER_DB_VERSION", dbVersion, maxDb2ZosMajorVer + "." + maxDb2ZosMinorVer));
				WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("MSG_HIGHER_DB_VERSION", dbVersion, maxDb2ZosMajorVer + "." + maxDb2ZosMinorVer),
                        11143, MetaDataReplacerImpl.class.getClass(), "runMetaDataReplacer");
			}
			parseTool = new SQLIdUpdater("DB2/z v10");
		} else if (StaticProfileConstants.DatabaseType.DB2forLUW == dbInfo.databaseType_) {
            isDB2LUW_ = true;
			// For LUW, levels at or above 10.6 warn; 10.5 passes silently. Both cases use the
			// v10.5 dialect.
			if (StaticProfileConstants.isDatabaseProductLevelGreaterThanOrEqualTo(dbInfo, 10, 6, '0')) {
				printWriter.println(Messages.getText("MSG_HIGHER_DB_VERSION", dbVersion, maxDb2LUWMajorVer + "." + maxDb2LUWMinorVer));
				WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("MSG_HIGHER_DB_VERSION", dbVersion, maxDb2LUWMajorVer + "." + maxDb2LUWMinorVer),
                        11144, MetaDataReplacerImpl.class.getClass(), "runMetaDataReplacer");
			}
			parseTool = new SQLIdUpdater("DB2/LUW v10.5");
		}

		// Any other database type leaves parseTool null and fails here, before any statement is
		// touched.
		if (parseTool == null) {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_UNSUPPORTED_DATABASE"),
                    null, 11131);
		}

		// Contains the original identifier and new identifier pair
		List<SQLIdUpdater.IDPair> IdPairs = new ArrayList<SQLIdUpdater.IDPair>();

		// Location part for the map
		Set<String> itLoc = locationMap.keySet();

		// Each non-null location key becomes a LOCATION pair, and schema pairs are added after
		// them. Order within each map follows HashMap iteration, which is unspecified.
		for (String key : itLoc) {
			if (key != null) {
				IdPairs.add(parseTool.new IDPair(key, locationMap.get(key), SQLIdUpdater.IdType.LOCATION));
			}
		}

		// Schema part for the map
		Set<String> itSch = schemaMap.keySet();

		for (String key : itSch) {
			if (key != null) {
				IdPairs.add(parseTool.new IDPair(key, schemaMap.get(key), SQLIdUpdater.IdType.SCHEMA));
			}
		}

		// Check for autobinding conditions but do not bind
		ArrayList<Element> stmtSetList = DOMUtil.getNodesByName(ipxmlFileHelper.getRootElement(), "statementSet");

		// If the references in QUERY attributes of WCO needs to be replaced
		HashMap<String,String> refQueryMap = new HashMap<String,String>();
		// These three are reused across statements and reassigned for each QUERY statement.
		// refQueryMap records old key string to new key string for queries whose key changed.
		SqlStatementKey stmtKey = null;
		String oldrefQueryValue = null;
		String newrefQueryValue = null;

		// Each statement set is handled independently; identifierReplaceInStmtSetDone tracks
		// whether anything in this set changed.
		for (int ii = 0; ii < stmtSetList.size(); ii++) {
			boolean identifierReplaceInStmtSetDone = false;
			boolean stmtSetNamedAndconfigStatusFinal = false;
			Node stmtSetNode = stmtSetList.get(ii);
			// DOM getAttribute returns an empty string for a missing attribute, so the equals
			// tests below never see null.
			String configureStatus = ((Element) stmtSetNode).getAttribute("configureStatus");

			// Check if package name is set
			Element elem = (Element) ((Element) stmtSetNode).getElementsByTagName("package").item(0);
			// Reads the name from the set's first package element; the "\\s*" test below rejects
			// empty or whitespace-only names.
			String pkgName = elem.getAttribute("name");

			// A FINAL set with a non-blank package name is frozen. Its statements report the
			// change they would make, but the DOM is not edited.
			if (configureStatus.equals("FINAL") && (pkgName != null) && !pkgName.matches("\\s*")) {
				stmtSetNamedAndconfigStatusFinal = true;
			}

			Node statements = DOMUtil.getFirstChildByName(stmtSetNode, "statements");
			ArrayList<Element> statementList = DOMUtil.getNodesByName(statements, "statement");
			// Statements are processed in document order within the set's statements child.
			int totalStmtCount = statementList.size();

			for (int jj = 0; jj < totalStmtCount; jj++) {
				Element statement = statementList.get(jj);
				String procSql = null;
				String prepSql = null;
				String newProcSql = null;
				String newPrepSql = null;
				boolean stmtIsQuery = false;
				boolean querySqlChanged = false;
				String stmtId = statement.getAttribute("id");
				Element stmtType = (Element) (statement.getElementsByTagName("statementType")).item(0);

				// Skip doing anything to statementType SET_METHOD
				if (!stmtType.getTextContent().equals("SET_METHOD")) {
					// For QUERY statements the key is captured before any SQL edit so that it can
					// be compared with the key after the edit.
					if (stmtType.getTextContent().equals("QUERY")) {
						stmtIsQuery = true;
						stmtKey = SqlStatementKey.generateStmtKey(statement);
						oldrefQueryValue = stmtKey.toString();
					}

					// Uses the text of the first prepareSql element; newPrepSql stays null if
					// parsing fails.
					prepSql = statement.getElementsByTagName("prepareSql").item(0).getTextContent();

					try {
						// replaceMultIDs returns the SQL with every matching identifier pair
						// applied, or throws IllegalArgumentException when it cannot parse the
						// text.
						newPrepSql = parseTool.replaceMultIDs(prepSql, IdPairs);
					} catch (IllegalArgumentException e) {
						errorOccured = true;
						// A '{' followed later by a '}' is treated as escape syntax and only
						// warned about. For example, "{call P(?)}" becomes a warning and "SELEC *
						// FROM T" becomes a syntax error. The statement id must be numeric for
						// parseInt.
						int indexOfBrace = prepSql.indexOf('{');

						if (indexOfBrace != -1 && prepSql.indexOf('}', indexOfBrace) != -1) {
							isEscapeSeq = true;
							escapeBuffer.append(Messages.getText("WARN_ESCAPE_SEQUENCE", Integer.parseInt(stmtId), prepSql));
							escapeBuffer.append("\n");
						} else {

							// This happens if there is an illegal syntax seen in prepareSql
							exceptionBuffer.append(Messages.getText("ERR_ILLEGAL_SYNTAX", Integer.parseInt(stmtId), prepSql));
							exceptionBuffer.append("\n");
						}
					}

					// Nothing is written or counted unless the rewritten text actually differs
					// from the original.
					if ((newPrepSql != null) && !newPrepSql.equals(prepSql)) {
						if (stmtSetNamedAndconfigStatusFinal) {
							// In a frozen set the change is only printed and logged as a warning.
							// The statement is not counted and the set is not marked changed.
							printWriter.println(Messages.getText("MSG_PACKAGE_FINAL", stmtId, "configureStatus", "FINAL", prepSql));
							WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("MSG_PACKAGE_FINAL",
                                    stmtId, "configureStatus", "FINAL", prepSql),
                                    11145, MetaDataReplacerImpl.class.getClass(), "runMetaDataReplacer");
						} else {
							// Writes the new SQL, marks the set changed and counts the statement;
							// this is the only place stmtReplacedCount grows.
							statement.getElementsByTagName("prepareSql").item(0).setTextContent(newPrepSql);

							if (stmtIsQuery) {
								if (!querySqlChanged) {
									// Only a prepareSql change sets this flag, and the flag
									// triggers the key recomputation further down.
									querySqlChanged = true;
								}
							}
							identifierReplaceInStmtSetDone = true;
							stmtReplacedCount++;

							if (showDetails) {
								printWriter.println(Messages.getText("MSG_REPLACE_DONE", Integer.parseInt(stmtId), "prepareSql", newPrepSql));
							}
						}
					}

					// processedSql is optional; the helper returns null when it is absent, and
					// blank text is skipped below.
					procSql = XmlFileHelper.getElementTextValue(statement, "processedSql", null);

					if ((procSql != null) && !procSql.matches("\\s*")) {
						try {
							// Uses the same identifier pairs and the same escape-versus-syntax
							// classification as prepareSql.
							newProcSql = parseTool.replaceMultIDs(procSql, IdPairs);
						} catch (IllegalArgumentException e) {
							errorOccured = true;
							int indexOfBrace = procSql.indexOf('{');

							if (indexOfBrace != -1 && procSql.indexOf('}', indexOfBrace) != -1) {
								isEscapeSeq = true;
								escapeBuffer.append(Messages.getText("WARN_ESCAPE_SEQUENCE", Integer.parseInt(stmtId), procSql));
								escapeBuffer.append("\n");
							} else {

								// This happens if there is an illegal syntax seen in processedSql
								exceptionBuffer.append(Messages.getText("ERR_ILLEGAL_SYNTAX", Integer.parseInt(stmtId), procSql));
								exceptionBuffer.append("\n");
							}
						}
					}

					// A processedSql change marks the set changed but does not add to
					// stmtReplacedCount.
					if ((newProcSql != null) && !newProcSql.equals(procSql)) {

						if (stmtSetNamedAndconfigStatusFinal) {
							printWriter.println(Messages.getText("MSG_PACKAGE_FINAL", stmtId, "configureStatus", "FINAL", procSql));
							WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("MSG_PACKAGE_FINAL",
                                    stmtId, "configureStatus", "FINAL", procSql),
                                    11146, MetaDataReplacerImpl.class.getClass(), "runMetaDataReplacer");
						} else {
							statement.getElementsByTagName("processedSql").item(0).setTextContent(newProcSql);
							identifierReplaceInStmtSetDone = true;

							if (showDetails) {
								printWriter.println(Messages.getText("MSG_REPLACE_DONE", Integer.parseInt(stmtId), "processedSql", newProcSql));
							}
						}
					}

					// Replace the metadata info in resultSet for QUERY statement types if it is not a
					// SET_METHOD statementtype
					if ((stmtIsQuery) && replaceMetaDataInQueryStatements(statement, locationMap, schemaMap, stmtSetNamedAndconfigStatusFinal, showDetails, printWriter)) {
						// The && short-circuit means column metadata is only examined for QUERY
						// statements; each statement whose columns changed counts once.
						selectStmtReplacedCount++;
						identifierReplaceInStmtSetDone = true;
					}

					// If the querysql changed
					if ((stmtIsQuery) && querySqlChanged) {
						// The key is regenerated from the edited statement and recorded only if it
						// differs from the key captured before the edit.
						stmtKey = SqlStatementKey.generateStmtKey(statement);
						newrefQueryValue = stmtKey.toString();

						if ((!newrefQueryValue.equals(oldrefQueryValue))) {
							refQueryMap.put(oldrefQueryValue, newrefQueryValue);
						}
					}
				}
			}

			// Only an AUTO set with a non-blank package name that had some change gets a new
			// consistency token. The greatestSectionNumberUsed attribute is passed back and must
			// be numeric.
			if (identifierReplaceInStmtSetDone && (configureStatus.equals("AUTO")) && (pkgName != null)
					&& !pkgName.matches("\\s*")) {
				// Get the GreatestSectionNumberUsed
				String greatestSectionNumberUsed = elem.getAttribute("greatestSectionNumberUsed");

				// Assign a new consistency token
				XmlFileHelper.assignNewConsistencyTokenAndSetGreatestSectionNumberUsed((Element) stmtSetNode, Integer.parseInt(greatestSectionNumberUsed));
			}
		}

		// Errors are reported only after every set has been processed, so edits to parseable
		// statements are already in the DOM when the exception is thrown.
		if (errorOccured) {
			// Collected syntax errors are thrown; escape-sequence warnings alone are only reported.
			if (exceptionBuffer.length() > 0) {
				printWriter.println();
				printWriter.println("Exception:\n" + exceptionBuffer.toString());
                throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(exceptionBuffer.toString(), null,
                		11149);
			} else {
				printWriter.println();
				printWriter.println("Warning:\n" + escapeBuffer.toString());
				WarningFactory.createPureQueryWarningForToolsLogOnly(escapeBuffer.toString(), 11148, MetaDataReplacerImpl.class.getClass(), "runMetaDataReplacer");
			}
		}
		// Replace the reference QUERY attribute in WCO statements
		replaceRefQueryAttributeInWCO(ipxmlFileHelper, refQueryMap, printWriter);

		// Replace the metadata info of admin element - ORIGINENVIRONMENT under pureQueryXML
		// workspace
		replaceOriginMetadataInFile(ipxmlFileHelper, locationMap, schemaMap, showDetails, printWriter);

		printWriter.println();
		// The first count covers prepareSql rewrites; the second covers query statements whose
		// column metadata changed.
		printWriter.println(Messages.getText("MSG_REPLACED_STMT_COUNT", stmtReplacedCount));
		printWriter.println(Messages.getText("MSG_STMT_METADATA_REPLACE_COUNT", selectStmtReplacedCount));

		// Returns the same helper it received, now holding the edited document.
		return ipxmlFileHelper;
	}

	/**
	 * To replace the references in QUERY attribute for WCO after replacing SQL statements
	 * 
	 * @param ipxmlFileHelper
	 * @param refQueryMap
	 * @param printWriter
	 */
	public static void replaceRefQueryAttributeInWCO(XmlFileHelper ipxmlFileHelper, HashMap<String,String> refQueryMap, PrintWriter printWriter) {

		// getElementsByTagName searches the whole tree below the root in document order, so
		// statements from every statement set are checked.
		NodeList stmtList = ipxmlFileHelper.getRootElement().getElementsByTagName("statement");
		int stmtLen = stmtList.getLength();

		for (int i = 0; i < stmtLen; i++) {
			Element stmtNode = (Element) stmtList.item(i);
			// Only statements that StatementBinderHelper reports as carrying a referencedQuery
			// attribute are considered.
			if (StatementBinderHelper.isStmtWithRefQueryAttr(stmtNode)) {
				Element stmtAttr = (Element) stmtNode.getElementsByTagName("statementAttributes").item(0);
				String refQueryAttr = stmtAttr.getAttribute("referencedQuery");
				// The lookup uses the exact key string recorded in runMetaDataReplacer; references
				// to queries whose key did not change find no entry and stay as they are.
				String newRefQueryAttr = refQueryMap.get(refQueryAttr);
				if ((newRefQueryAttr != null) && (newRefQueryAttr != null) && !newRefQueryAttr.equals(refQueryAttr)) {
					stmtAttr.setAttribute("referencedQuery", newRefQueryAttr);
				}
			}
		}
	}

	/**
	 * To replace the metadata info of admin element - ORIGINENVIRONMENT under pureQueryXML workspace
	 * 
	 * @param ipxmlFileHelper
	 * @param locationMap
	 * @param schemaMap
	 * @param showDetails
	 * @param printWriter
	 */
	public static void replaceOriginMetadataInFile(XmlFileHelper ipxmlFileHelper, HashMap<String,String> locationMap, HashMap<String,String> schemaMap, boolean showDetails, PrintWriter printWriter) {

		// Requires an originEnvironment element under the root; only its first specialRegValuesSet
		// is processed.
		Element originEnvironment = (Element) (ipxmlFileHelper.getRootElement().getElementsByTagName("originEnvironment")).item(0);
		Element specialRegElem = (Element) (originEnvironment.getElementsByTagName("specialRegValuesSet")).item(0);
		// A file without special register values (such as one made by GeneratePureQueryXml) has none to replace.
		if (null == specialRegElem) {
			return;
		}
		NodeList specialRegValueList = specialRegElem.getElementsByTagName("specialRegValue");

		// Each specialRegValue's vector string is edited independently and written back only if
		// something in it was replaced.
		int numSpecialRegValues = specialRegValueList.getLength();

		for (int i = 0; i < numSpecialRegValues; i++) {
			Element specialRegValElem = (Element) specialRegValueList.item(i);

			String specialRegisterVectorValue = specialRegValElem.getAttribute("specialRegisterVectorValue");

			String oldSchReplaced = null;
			String newSch = null;
			boolean replaceDone = false;

			// SCHEMA, SQLID and PATH are handled in that order on one buffer. Every index is
			// searched again after earlier replacements, so length changes from a previous field
			// do not shift later ones.
			StringBuffer sb = new StringBuffer(specialRegisterVectorValue);

			// Only the first SCHEMA: occurrence in the vector is handled.
			int indexOfTheWordSCHEMA = sb.indexOf("SCHEMA:");

			if (indexOfTheWordSCHEMA != -1) {

				// We need to find the next occurence of char | after SCHEMA occurence
				int indexOfCharPipeInSchema = sb.indexOf("|", indexOfTheWordSCHEMA + 7);

				String strWithinSchemaAndPipe = null;
				if (indexOfCharPipeInSchema == -1) {
					strWithinSchemaAndPipe = sb.substring(indexOfTheWordSCHEMA + 8);
				} else {
					strWithinSchemaAndPipe = sb.substring(indexOfTheWordSCHEMA + 8, indexOfCharPipeInSchema);
				}

				// Trailing blanks are stripped before lookup; the bare name is tried first, then
				// the name wrapped in double quotes.
				strWithinSchemaAndPipe = strWithinSchemaAndPipe.replaceAll("\\s+$", "");
				String newSchemaInMap = schemaMap.get(strWithinSchemaAndPipe);
				if (newSchemaInMap == null) {
					newSchemaInMap = schemaMap.get("\"" + strWithinSchemaAndPipe + "\"");
				}

				// A blank mapped value is treated as no mapping.
				if ((newSchemaInMap != null) && !newSchemaInMap.matches("\\s*")) {
					// Remove the quotes around
					if (newSchemaInMap.startsWith("\"") || newSchemaInMap.startsWith("'")) {
						newSchemaInMap = newSchemaInMap.substring(1, newSchemaInMap.length() - 1);
					}

					// Pad the schema name to 8 characters for DB2 for LUW
					if (isDB2LUW_) {
						if (newSchemaInMap.length() < 8) {
                            StringBuffer newSchemaSB = new StringBuffer(newSchemaInMap);
                            while (newSchemaSB.length() < 8) {
                                newSchemaSB.append(" ");
                            }
                            newSchemaInMap = newSchemaSB.toString();
                        }
                    }

                    // Only the value between the offset and the pipe, or the end of the string, is
                    // replaced, so the rest of the vector keeps its text.
                    if (indexOfCharPipeInSchema == -1) {
						sb.replace(indexOfTheWordSCHEMA + 8, sb.length(), newSchemaInMap);
					} else {
						sb.replace(indexOfTheWordSCHEMA + 8, indexOfCharPipeInSchema, newSchemaInMap);
					}

					// oldSchReplaced and newSch build " and "-joined lists for the detail message;
					// a name is appended only when it differs from the whole accumulated string.
					if (oldSchReplaced == null) {
						oldSchReplaced = strWithinSchemaAndPipe;
					} else if (!oldSchReplaced.equals(strWithinSchemaAndPipe)) {
						oldSchReplaced += " and " + strWithinSchemaAndPipe;
					}

					if (newSch == null) {
						newSch = newSchemaInMap.trim();
					} else if (!newSch.equals(newSchemaInMap.trim())) {
						newSch += " and " + newSchemaInMap.trim();
					}

					if (!replaceDone) {
						replaceDone = true;
					}
				}
			}

			// SQLID: goes through the same steps as SCHEMA:, with the value starting at offset 7
			// and the same schema map and padding rules.
			int indexOfTheWordSQLID = sb.indexOf("SQLID:");

			if (indexOfTheWordSQLID != -1) {

				// We need to find the next occurence of char | after SQLID occurence
				int indexOfCharPipeInSQLId = sb.indexOf("|", indexOfTheWordSQLID + 6);

				String strWithinSQLIdAndPipe = null;
				if (indexOfCharPipeInSQLId == -1) {
					strWithinSQLIdAndPipe = sb.substring(indexOfTheWordSQLID + 7);
				} else {
					strWithinSQLIdAndPipe = sb.substring(indexOfTheWordSQLID + 7, indexOfCharPipeInSQLId);
				}

				strWithinSQLIdAndPipe = strWithinSQLIdAndPipe.replaceAll("\\s+$", "");
				String newSchemaInMap = schemaMap.get(strWithinSQLIdAndPipe);
				if (newSchemaInMap == null) {
					newSchemaInMap = schemaMap.get("\"" + strWithinSQLIdAndPipe + "\"");
				}

				if ((newSchemaInMap != null) && !newSchemaInMap.matches("\\s*")) {
					// Remove the quotes around
					if (newSchemaInMap.startsWith("\"") || newSchemaInMap.startsWith("'")) {
						newSchemaInMap = newSchemaInMap.substring(1, newSchemaInMap.length() - 1);
					}

					// Pad the schema name to 8 characters for DB2 for LUW
					if (isDB2LUW_) {
						if (newSchemaInMap.length() < 8) {
                            StringBuffer newSchemaSB = new StringBuffer(newSchemaInMap);
                            while (newSchemaSB.length() < 8) {
                                newSchemaSB.append(" ");
                            }
                            newSchemaInMap = newSchemaSB.toString();
                        }
                    }

                    if (indexOfCharPipeInSQLId == -1) {
						sb.replace(indexOfTheWordSQLID + 7, sb.length(), newSchemaInMap);
					} else {
						sb.replace(indexOfTheWordSQLID + 7, indexOfCharPipeInSQLId, newSchemaInMap);
					}

					if (oldSchReplaced == null) {
						oldSchReplaced = strWithinSQLIdAndPipe;
					} else if (!oldSchReplaced.equals(strWithinSQLIdAndPipe)) {
						oldSchReplaced += " and " + strWithinSQLIdAndPipe;
					}

					if (newSch == null) {
						newSch = newSchemaInMap.trim();
					} else if (!newSch.equals(newSchemaInMap.trim())) {
						newSch += " and " + newSchemaInMap.trim();
					}

					if (!replaceDone) {
						replaceDone = true;
					}
				}
			}

			// PATH: is a comma-separated list whose value starts at offset 6. Each entry is
			// right-trimmed and looked up unquoted only, and a match is stored as the raw mapped
			// value, with no quote removal or padding.
			int indexOfTheWordPATH = sb.indexOf("PATH:");

			if (indexOfTheWordPATH != -1) {
				// We need to find the next occurence of char | after PATH occurence
				int indexOfCharPipeInPATH = sb.indexOf("|", indexOfTheWordPATH + 5);

				String strWithinPATHAndPipe = null;
				if (indexOfCharPipeInPATH == -1) {
					strWithinPATHAndPipe = sb.substring(indexOfTheWordPATH + 6);
				} else {
					strWithinPATHAndPipe = sb.substring(indexOfTheWordPATH + 6, indexOfCharPipeInPATH);
				}

				String[] strWithinPATHAndPipeIdentifiers = strWithinPATHAndPipe.split(",");

				for (int ii = 0; ii < strWithinPATHAndPipeIdentifiers.length; ii++) {
					String identifiersInPATH = strWithinPATHAndPipeIdentifiers[ii].replaceAll("\\s+$", "");
					String newSchemaInMap = schemaMap.get(identifiersInPATH);

					if ((newSchemaInMap != null) && !newSchemaInMap.matches("\\s*")) {
						strWithinPATHAndPipeIdentifiers[ii] = newSchemaInMap;

						if (oldSchReplaced == null) {
							oldSchReplaced = identifiersInPATH;
						} else if (!oldSchReplaced.equals(identifiersInPATH)) {
							oldSchReplaced += " and " + identifiersInPATH;
						}

						if (newSch == null) {
							newSch = newSchemaInMap;
						} else if (!newSch.equals(newSchemaInMap)) {
							newSch += " and " + newSchemaInMap;
						}

						if (!replaceDone) {
							replaceDone = true;
						}
					}
				}

				// form the PATH again
				if (replaceDone) {
					String newStrWithinPATHAndPipe = strWithinPATHAndPipeIdentifiers[0];
					for (int j = 1; j < strWithinPATHAndPipeIdentifiers.length; j++) {
						newStrWithinPATHAndPipe += "," + strWithinPATHAndPipeIdentifiers[j];
					}

					if (indexOfCharPipeInPATH == -1) {
						sb.replace(indexOfTheWordPATH + 6, sb.length(), newStrWithinPATHAndPipe);
					} else {
						sb.replace(indexOfTheWordPATH + 6, indexOfCharPipeInPATH, newStrWithinPATHAndPipe);
					}
				}
			}

			// The attribute is rewritten only when SCHEMA, SQLID or PATH had a replacement.
			if (replaceDone) {
				specialRegValElem.setAttribute("specialRegisterVectorValue", sb.toString());

				if (showDetails) {
					String srId = specialRegValElem.getAttribute("specialRegValueId");
					if ((oldSchReplaced != null) && (newSch != null)) {
						// The detail message needs a numeric specialRegValueId for parseInt.
						printWriter.println(Messages.getText("MSG_SR_REPLACE_DONE", oldSchReplaced, Integer.parseInt(srId), newSch, sb.toString()));
					}
				}
			}
		}

		String newSchemaInMap = null;
		// Replace schema info in connectionUserName element
		Element connUserName = (Element) (ipxmlFileHelper.getRootElement().getElementsByTagName("connectionUserName")).item(0);
		// connectionUserName and connectionSchema are looked up in the schema map and databaseName
		// in the location map. Each uses the first element with its tag anywhere under the root,
		// and a blank or null result leaves the element unchanged.
		newSchemaInMap = replaceIdentifierInConnectionElement(connUserName, schemaMap);
		if ((newSchemaInMap != null) && !newSchemaInMap.matches("\\s*")) {
			connUserName.setTextContent(newSchemaInMap);
		}

		// Replace schema info in connectionSchema element
		Element connSchm = (Element) (ipxmlFileHelper.getRootElement().getElementsByTagName("connectionSchema")).item(0);
		newSchemaInMap = replaceIdentifierInConnectionElement(connSchm, schemaMap);
		if ((newSchemaInMap != null) && !newSchemaInMap.matches("\\s*")) {
			connSchm.setTextContent(newSchemaInMap);
		}

		// Replace location info in databaseName element
		Element dbName = (Element) (ipxmlFileHelper.getRootElement().getElementsByTagName("databaseName")).item(0);
		String newLocInMap = null;
		newLocInMap = replaceIdentifierInConnectionElement(dbName, locationMap);
		if ((newLocInMap != null) && !newLocInMap.matches("\\s*")) {
			dbName.setTextContent(newLocInMap);
		}
	}

	/**
	 * Helper function to replace schema and location elements under the connection tag.
	 * 
	 * @param connectionElem
	 * @param identifierMap
	 * @return
	 */
	private static String replaceIdentifierInConnectionElement(Element connectionElem, HashMap<String,String> identifierMap) {
		// Tries the upper-cased text first and returns that value as stored. Otherwise it tries
		// the text wrapped in double quotes and strips surrounding quotes from that result. For
		// example, text "abc" with the key "ABC" matches the first lookup. Returns null when the
		// element is missing or nothing matches.
		String newIdentifierInMap = null;
		String elementValue = null;

		elementValue = (connectionElem != null) ? connectionElem.getTextContent() : null;

		if (elementValue != null) {
			newIdentifierInMap = identifierMap.get(elementValue.toUpperCase());
			if (newIdentifierInMap == null) {
				newIdentifierInMap = identifierMap.get("\"" + elementValue + "\"");
				if ((newIdentifierInMap != null) && (newIdentifierInMap.startsWith("\"") || newIdentifierInMap.startsWith("'"))) {
					newIdentifierInMap = newIdentifierInMap.substring(1, newIdentifierInMap.length() - 1);
				}
			}

		}

		return newIdentifierInMap;
	}

	/**
	 * Replace the MetaData info of the next query statement as per the information from locationMap and
	 * schemaMap.
	 * 
	 * @param statement
	 * @param locationMap
	 * @param schemaMap
	 * @return
	 */
	public static boolean replaceMetaDataInQueryStatements(Element statement, HashMap<String,String> locationMap, HashMap<String,String> schemaMap, boolean isStmInFinalPkg,
			boolean showDetails, PrintWriter printWriter) {
		// Requires a resultSetMetadata element; each of its column elements is checked.
		Element resultSetMetadata = (Element) ((statement.getElementsByTagName("resultSetMetadata")).item(0));
		NodeList columnList = resultSetMetadata.getElementsByTagName("column");

		int numColumns = columnList.getLength();
		boolean replaceDone = false;
		boolean messagePrinted = false;

		String stmtId = statement.getAttribute("id");

		String prepSql = statement.getElementsByTagName("prepareSql").item(0).getTextContent();

		for (int i = 0; i < numColumns; i++) {
			Element column = (Element) columnList.item(i);
			// Trailing blanks are removed so that padded names such as "ABC" followed by five
			// blanks match the map key "ABC".
			String schemaName = column.getAttribute("databaseSchema").replaceAll("\\s+$", "");
			String dbLocName = column.getAttribute("databaseName").replaceAll("\\s+$", "");

			// Update the schema and location name with the equivalent values from the map
			String newSch = schemaMap.get(schemaName);
			if (newSch == null) {
				newSch = schemaMap.get("\"" + schemaName + "\"");
			}
			String newLoc = locationMap.get(dbLocName);
			if (newLoc == null) {
				newLoc = locationMap.get("\"" + dbLocName + "\"");
			}

			// && binds tighter than ||, so this is true when either the schema or the location has
			// a non-blank mapping.
			if ((newSch != null) && !newSch.matches("\\s*") || (newLoc != null) && !newLoc.matches("\\s*")) {
				// In a frozen package one warning per statement is issued through messagePrinted;
				// no column is changed and false is returned.
				if (isStmInFinalPkg) {

					if (!messagePrinted) {
						printWriter.println(Messages.getText("MSG_PACKAGE_FINAL", stmtId, "configureStatus", "FINAL", prepSql));
						WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("MSG_PACKAGE_FINAL",
                                stmtId, "configureStatus", "FINAL", prepSql),
                                11147, MetaDataReplacerImpl.class.getClass(), "runMetaDataReplacer");

						messagePrinted = true;
					}
				} else {

					// Update schema name only if it is part of schemamap
					if ((newSch != null) && !newSch.matches("\\s*")) {

                        // Unquoted values are upper-cased and quoted ones keep their case. For
                        // example, "new" becomes "NEW", while a double-quoted "New" becomes New
                        // after its quotes are removed. Only double quotes are stripped here.
                        if (!newSch.startsWith("\"") && !newSch.startsWith("'")) {
							newSch = newSch.toUpperCase();
						}

						// Remove the quotes around
						if (newSch.startsWith("\"")) {
							newSch = newSch.substring(1, newSch.length() - 1);
						}

						// Pad the schema name to 8 characters for DB2 for LUW
						if (isDB2LUW_) {
							// Padding runs after the quote check, so the closing quote is
							// removed before the name is padded.
							if (newSch.length() < 8) {
                                StringBuffer newSchemaSB = new StringBuffer(newSch);
                                while (newSchemaSB.length() < 8) {
                                    newSchemaSB.append(" ");
                                }
                                newSch = newSchemaSB.toString();
                            }
                        }

						// The column is rewritten even when the new schema equals the old one, and
						// that still counts as a replacement.
						column.setAttribute("databaseSchema", newSch);

						if (!replaceDone) {
							replaceDone = true;
						}
					}

					// Update location name only if it is part of locationmap
					if ((newLoc != null) && !newLoc.matches("\\s*")) {
						// Uses the same upper-casing and double-quote removal as for the schema,
						// but location names are not padded.
						if (!newLoc.startsWith("\"") && !newLoc.startsWith("'")){
							newLoc = newLoc.toUpperCase();
						}
						
						// Remove the quotes around
						if (newLoc.startsWith("\"")){
							newLoc = newLoc.substring(1, newLoc.length() - 1);
						}
						
						column.setAttribute("databaseName", newLoc);

						if (!replaceDone) {
							replaceDone = true;
						}
					}
				}
			}
		}
		// True when at least one column's schema or location attribute was rewritten.
		return replaceDone;
	}

	/**
	 * Return the name of the utility this class implements
	 */
	@Override
	public String getUtilityName() {
		// Reports the simple name of the public MetaDataReplacer tool class.
		return MetaDataReplacer.class.getSimpleName();
	}
}
