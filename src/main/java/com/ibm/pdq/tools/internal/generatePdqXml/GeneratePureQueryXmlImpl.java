package com.ibm.pdq.tools.internal.generatePdqXml;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.ConnectionInfoHelper;
import com.ibm.pdq.runtime.internal.db.LiteralsInfo;
import com.ibm.pdq.runtime.internal.db.SqlStatementKey;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.xml.PDQXml;
import com.ibm.pdq.runtime.internal.xml.PDQXmlPackage;
import com.ibm.pdq.runtime.internal.xml.PDQXmlSpecialRegValuesSet;
import com.ibm.pdq.runtime.internal.xml.PDQXmlStatement;
import com.ibm.pdq.runtime.internal.xml.PDQXmlStatementSet;
import com.ibm.pdq.runtime.internal.xml.PDQXmlWriter;
import com.ibm.pdq.tools.GeneratePureQueryXml;
import com.ibm.pdq.tools.Tool;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.ToolsLogger;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation for the GeneratePureQueryXml utility which generates a pureQueryXml
 * file from SQL statements found in an input SQL file.
 * 
 * @see com.ibm.pdq.tools.GeneratePureQueryXml
 */
public class GeneratePureQueryXmlImpl extends PureQueryUtility
{
	// Indentation strings used when printing the SQL list, computed once per list.
	private int sqlListIndent1Size_;		// Indenting for an item within a numbered list
	private String sqlListIndent1NoNumber_;	// Indenting for text under a numbered item
	private String sqlListIndent2_;			// SQL

	/**
	 * Constructor.
	 * 
	 * @param printWriter			- the output PrintWriter as configured from the options that were specified on the command line.
	 */
	public GeneratePureQueryXmlImpl(PrintWriter printWriter)
	{
		super(Tool.GENERATE_PUREQUERYXML,true, printWriter);
	}

	/**
	 * Perform/process the specified options for a single artifact
	 * @param artifactOptionsSet			- the options for the artifact
	 * @param onlyOneArtifactBeingProcessed	- set to true if only one artifact is being processed
	 * @return utilityResult				- object encapsulating the result
	 * @throws Exception
	 */
	@Override
	protected UtilityResult processSingleArtifact(ArtifactOptionsSet artifactOptionsSet, 
												  boolean onlyOneArtifactBeingProcessed) throws Exception
	{
		UtilityResult utilityResult = new UtilityResult(UtilityResultType.SUCCESS);
		
		String artifactName = artifactOptionsSet.getArtifactName();
		
		// The only artifact type supported by this tool is pureQuery XML file
		if (PossibleArgs.PUREQUERY_XML_FILE!=artifactOptionsSet.getArtifactType())
		{
			throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_ARTIFACT_ILLEGAL_TYPE", 
														   artifactOptionsSet.getArtifactType(), artifactName),
					null, 10959);
		}
		
		PossibleArgs.PredefinedOptionValues sqlLiteralSubstitution = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.SQL_LITERAL_SUBSTITUTION);
		short sqlLiteralSubstitutionValue;
		boolean isLiteralSubstitutionEnabled;
		
		// Every value other than ENABLE and DISABLE maps to 21 and leaves substitution off, so an
		// unset or unrecognised option behaves like DISABLE for the statements but is recorded
		// differently in the origin element.
		switch (sqlLiteralSubstitution)
		{
			case ENABLE:
			{
				sqlLiteralSubstitutionValue = 22;
				isLiteralSubstitutionEnabled = true;
				break;
			}
			case DISABLE:
			{
				sqlLiteralSubstitutionValue = 23;
				isLiteralSubstitutionEnabled = false;
				break;
			}
			default:
			{
				sqlLiteralSubstitutionValue = 21;
				isLiteralSubstitutionEnabled = false;
				break;
			}
		}
		
		// Required parameters
		String driverName = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.DRIVER_NAME);
		String url = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.URL);
		String user = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.USERNAME);
		String pass = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.PASSWORD);			
		String outFile = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.PUREQUERY_XML_FILE);	
		String inputSqlPath = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.INPUT_SQL); // Not required
		
		Connection con = null;
		
		int errorCount = 0;
		int successCount = 0;
		int duplicateCount = 0;
		int staticCount = 0;
		try
		{
			PDQXml xml = new PDQXml();
			 
			try { 
				// Loading the class by name lets the driver register itself with DriverManager
				// before getConnection is called; a missing class returns FAILURE at once, without
				// printing the summary counts.
				Class.forName(driverName); 
			} catch ( ClassNotFoundException ex){ 
				//Error loading the driver 
				printMessageLineAndLog(Messages.getText("ERR_LD_JDBC_CL", new Object[]{driverName}));
				ToolsLogger.getLogger().log(Level.SEVERE, "Could not load driver class: " + driverName );
				UtilityResult utilResult = new UtilityResult(UtilityResultType.FAILURE) ;
				return utilResult; 
			} 
		
			// Only validate username and password if not using Kerberos or a security mechanism specified in the URL
			if  ((null == user || 1 > user.length() || 
				  null == pass || 1 > pass.length() ||
				  null == url  || 1 > url.length())
				 &&
				  url != null &&
				 !url.contains("kerberosServerPrincipal") &&
				 !url.contains("securityMechanism")) 
			{

				throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_DATABASE_CONNECTION_PROP"),
						null, 10962);
			}

			Properties props = new Properties();
			
			if (user != null && user.length() > 0)
			{
				props.put("user", user);
			}
			
			if (pass != null && pass.length() > 0)
			{
				props.put("password", pass);
			}
			
			// Have the driver retrieve the full message text from the server unless the URL already sets it
			if (url != null && !url.contains("retrieveMessagesFromServerOnGetMessage"))
			{
				props.put("retrieveMessagesFromServerOnGetMessage", "true");
			}
			
			if (url != null && !url.contains("monitorEnabled"))
			{
				props.put("monitorEnabled", "2");
			}
			
			if (url != null && !url.contains("emulateParameterMetaDataForZCalls"))
			{
				props.put("emulateParameterMetaDataForZCalls", "1");
			}

			// This is the special register values set that will hold the Special Register values that will be parsed from the input SQL file.
			// It may not end-up being used and in that case, disregard.
			PDQXmlSpecialRegValuesSet specialRegisterValuesSetsOriginElement = new PDQXmlSpecialRegValuesSet();
			// The IDs of the special register values sets that are actually used by the SQL statements written to the file.
			TreeSet<Integer> specialRegisterValuesSetsUsedInPureQueryXMLFile = new TreeSet<Integer>();
			// Get the SQLFile object
			SQLFile sqlFile = SQLFile.getSQLFile(artifactOptionsSet, inputSqlPath, specialRegisterValuesSetsOriginElement);
			ToolsLogger.getLogger().log(Level.FINEST, "Connecting to database " + url );

			// Get a database connection
			con = DriverManager.getConnection(url, props);
			try
			{
				StaticProfileConstants.DBInfo dbInfo = new StaticProfileConstants.DBInfo(con.getMetaData());
				// BEGIN: For Literal Substitution //
				String connectionInitialCurrentSchema = ConnectionInfoHelper.getConnectionSchema(con, dbInfo);
				String connectionsTimeZone = null;
				// The session time zone is only looked up for DB2 with TIMESTAMP WITH TIME ZONE
				// support and substitution enabled; otherwise connectionsTimeZone stays null and
				// is passed on as such.
				if (isLiteralSubstitutionEnabled)
				{
					if (dbInfo.databaseType_.isDB2())
					{
						if (dbInfo.supportsTimestampWithTimeZone_)
						{
							String sql = "select current timezone from sysibm.sysdummy1 fetch first 1 rows only with UR for read only";
							Statement stmt = null;
							ResultSet rs = null;
							try
							{
								stmt = con.createStatement();
								rs = stmt.executeQuery(sql);
								if (rs.next())
								{
									// The value comes back as a decimal string and is converted to
									// a zone name before literal substitution uses it.
									String decimal6zone = rs.getString(1).trim();
									connectionsTimeZone = StaticProfileCaptureHelper.decima6ToTimeZone(decimal6zone);
								}
							}
							finally
							{
								// Close failures are swallowed so that they cannot hide an
								// exception from the query itself.
								if (null!=rs){try {rs.close();}catch (Throwable t) {/*ignore*/}}
								if (null!=stmt){try {stmt.close();}catch (Throwable t) {/*ignore*/}}
							}
						}
					}
				}
				// END: For Literal Substitution //
				
				List<PDQXmlStatementForGeneratePureQueryXml> statementsInInputFile = sqlFile.parseFileAndReturnStatementList(con);
				// statementsToAddToPureQueryXMLFile is populated as the input SQL file SQL statements are verified to work on the target database.
				// Duplicates of SQL statements already in this list are not added.
				ArrayList<PDQXmlStatement> statementsToAddToPureQueryXMLFile = new ArrayList<PDQXmlStatement>();
				// The origin is initialised even when the file holds no statements, so an output
				// file is still written with an origin but no statement sets.
				xml.initOrigin(con, "pureQuerySimulatedCapture", specialRegisterValuesSetsOriginElement, sqlLiteralSubstitutionValue);
				
				int statementsInInputFileSize = statementsInInputFile.size();

				// With an empty statement list the header, the loop and setStatementSets are all
				// skipped and every count stays 0.
				if (statementsInInputFileSize > 0)
				{
					// Before processing individual SQL statements in the input SQL file, let the user know what the file's statement attributes defaults are.
					SqlStatementKey defaultStatementAttributesForInputSQLFile = sqlFile.getDefaultStatementAttributesForInputSQLFile();
					if (sqlFile.statementAttributesVary())
					{
						printMessageLineAndLog(Messages.getText("MSG_GENERATEPUREQUERYXML_STATEMENT_ATTRIBUTES_DEFAULTS"));
					}
					else
					{
						printMessageLineAndLog(Messages.getText("MSG_GENERATEPUREQUERYXML_STATEMENT_ATTRIBUTES_IDENTICAL"));
					}
					printMessageLineAndLog(defaultStatementAttributesForInputSQLFile.getStatementAttributesFormatted(true, "    ", null));
					printMessageLineAndLog("");
					
					// All statements go into a single statement set with an empty package
					PDQXmlPackage pk = new PDQXmlPackage();
					PDQXmlStatementSet stmtSet = new PDQXmlStatementSet();
					stmtSet.setConfigureStatus("REQUIRED");
					stmtSet.setPackage(pk);
					
					// Map that keeps track of SQL statements that have already been added, used to detect duplicates.
					Map<SqlStatementKey, SQLStatementInInputSQLFile> sqlStatementsAlreadyInPureQueryXml = new HashMap<SqlStatementKey, SQLStatementInInputSQLFile>();
					
					// The indent widths depend on the largest item number, so they must be set
					// before the first addLineToSqlList call with a numbered item.
					setSqlListIndentSizes(statementsInInputFileSize);
					for(int i = 0; i < statementsInInputFileSize; i++)
					{
						// Numbering starts with 1 instead of 0.
						PDQXmlStatementForGeneratePureQueryXml statement = statementsInInputFile.get(i);
						// Numbering starts at 1; the number is kept on the statement so that
						// duplicate messages can refer back to the first occurrence by its number.
						int sqlNumber = i+1;
						SQLStatementInInputSQLFile sqlSpecifiedInInputSqlFile = new SQLStatementInInputSQLFile(inputSqlPath, sqlNumber, statement, sqlFile.getStatementDescriptor(statement));
						String startingSqlMessage;
						if (null != sqlSpecifiedInInputSqlFile.uniqueId_)
						{
							startingSqlMessage = Messages.getText("MSG_GENERATEPUREQUERYXML_PROCESSING_SQL_INCLUDE_ID", sqlSpecifiedInInputSqlFile.uniqueId_, sqlSpecifiedInInputSqlFile.lineNumberInFile_);
						}
						else
						{
							startingSqlMessage = Messages.getText("MSG_GENERATEPUREQUERYXML_PROCESSING_SQL", sqlSpecifiedInInputSqlFile.lineNumberInFile_);
						}
						addLineToSqlList(startingSqlMessage, 1, sqlNumber);
						addSqlStringToSqlList(sqlSpecifiedInInputSqlFile.sqlStatementKey_);

						// Static SQL statements are skipped.
						if (sqlSpecifiedInInputSqlFile.statement_.getWasExecutionStatic())
						{
							staticCount++;
							addLineToSqlList(Messages.getText("MSG_SKIP") + "  " + Messages.getText("MSG_GENERATEPUREQUERYXML_STATIC_SQL"), 1, null);
						}
						else
						{
							SqlStatementKey sqlStatementToAddToPureQueryXml;
							try
							{
								// Now actually verify that the SQL statement can be prepared.
								try
								{
                                    String sql = sqlSpecifiedInInputSqlFile.statementDescriptor_.getSql();
                                    	
                                    // Preparing against the live connection fills in the
                                    // statement's SQL and metadata; the statement key used for
                                    // duplicate detection is built only after this succeeds.
                                    sqlSpecifiedInInputSqlFile.statementDescriptor_.setSqlAndMetaData(sql, sqlSpecifiedInInputSqlFile,
                                    		con, isLiteralSubstitutionEnabled, connectionInitialCurrentSchema, connectionsTimeZone);
								}
								catch (SQLException se)
								{
									// A statement that fails to prepare is counted as an error and
									// skipped with continue; the finally block still prints its
									// attributes first.
									errorCount++;
									// Print to STDOUT
									addLineToSqlList(Messages.getText("MSG_ERROR_WHILE_TRYING_TO_PREPARE", new Object[]{"pureQuery Runtime"}) + "  " + Messages.getText("ERR_EXCEPTION_OCCURRED",  new Object[]{se.getMessage()}), 1, null);
									addLineToSqlList(Messages.getText("MSG_SKIP"), 1, null);
									// Log to the .log file
									Level logLevelForErrorSQL = Level.SEVERE;
									Logger logger = ToolsLogger.getLogger();
									if (logger.isLoggable(logLevelForErrorSQL))
									{
										logger.log(logLevelForErrorSQL, "The GeneratePureQueryXml utility is not adding the SQL statement that was specified on line " 
											       + sqlSpecifiedInInputSqlFile.lineNumberInFile_ 
											       + " of the input SQL file to the pureQueryXML file because of an error.  " 
											       + sqlSpecifiedInInputSqlFile.getLogMessageForSQL(null), se); //$NON-NLS-1$
									}
									continue;
								}
								// The key is built from the prepared descriptor, so after literal
								// substitution two statements that differ only in their literals
								// get the same key and are treated as duplicates.
								sqlStatementToAddToPureQueryXml = SqlStatementKey.generateStmtKey(sqlSpecifiedInInputSqlFile.statementDescriptor_);
								if (isLiteralSubstitutionEnabled)
								{
									LiteralsInfo literalsInfoForSqlSpecifiedInInputSqlFile = sqlSpecifiedInInputSqlFile.getLiteralsInfo();
									if (null != literalsInfoForSqlSpecifiedInInputSqlFile)
									{
										if (sqlSpecifiedInInputSqlFile.isSqlLiteralSubstituted()
											||
											literalsInfoForSqlSpecifiedInInputSqlFile.disallowedDueToException())
										{
											// Log any literal substituted SQL statement
											addLineToSqlList(Messages.getText("MSG_GENERATEPUREQUERYXML_LITERALSUB_SQL"), 1, null);
											addSqlStringToSqlList(literalsInfoForSqlSpecifiedInInputSqlFile.getLiteralReplacedSql());
										}
									}
									if (!sqlSpecifiedInInputSqlFile.isSqlLiteralSubstituted())
									{
										String reasonLiteralSubstitutionFailed = (null==literalsInfoForSqlSpecifiedInInputSqlFile)?null:literalsInfoForSqlSpecifiedInInputSqlFile.getReasonForDisallowLiteralSubstitution();
										if (null!=reasonLiteralSubstitutionFailed)
										{
											addLineToSqlList(reasonLiteralSubstitutionFailed, 1, null);
											addLineToSqlList(Messages.getText("MSG_ADDING_ORIGINAL_BECAUSE_LITERAL_SUBSTITUTION_FAILURE", getUtilityName()), 1, null);
										}
									}
								}
							}
							finally
							{
								// Always print the statement attributes as well.
								addSqlAttributesToSqlList(sqlSpecifiedInInputSqlFile.sqlStatementKey_, defaultStatementAttributesForInputSQLFile);
							}
							//The SQL statement could be prepared.  Now make sure it isn't a duplicate before actually including it into the PDQ XML file
							if (sqlStatementsAlreadyInPureQueryXml.containsKey(sqlStatementToAddToPureQueryXml))
							{
								duplicateCount++;
								SQLStatementInInputSQLFile sqlSpecifiedInInputSqlFile_forSqlAlreadyInPureQueryXml = sqlStatementsAlreadyInPureQueryXml.get(sqlStatementToAddToPureQueryXml);
								String duplicateMessage;
								if (null != sqlSpecifiedInInputSqlFile_forSqlAlreadyInPureQueryXml.uniqueId_)
								{
									duplicateMessage = Messages.getText("MSG_GENERATEPUREQUERYXML_DUPLICATE_SQL_INCLUDE_ID", sqlSpecifiedInInputSqlFile_forSqlAlreadyInPureQueryXml.sqlNumber_, sqlSpecifiedInInputSqlFile_forSqlAlreadyInPureQueryXml.uniqueId_, sqlSpecifiedInInputSqlFile_forSqlAlreadyInPureQueryXml.lineNumberInFile_);										
								}
								else
								{
									duplicateMessage = Messages.getText("MSG_GENERATEPUREQUERYXML_DUPLICATE_SQL", sqlSpecifiedInInputSqlFile_forSqlAlreadyInPureQueryXml.sqlNumber_, sqlSpecifiedInInputSqlFile_forSqlAlreadyInPureQueryXml.lineNumberInFile_);
								}
								addLineToSqlList(duplicateMessage, 1, null); 
								// Log to the .log file
								Level logLevelForDuplciateSQL = Level.FINE;
								Logger logger = ToolsLogger.getLogger();
								if (logger.isLoggable(logLevelForDuplciateSQL))
								{
									StringBuilder message = new StringBuilder();
									message.append("The GeneratePureQueryXml utility is not adding the SQL statement that was specified on line ");
									message.append(sqlSpecifiedInInputSqlFile.lineNumberInFile_);
									message.append(" of the input SQL file to the pureQueryXML file because it is a duplicate of the SQL statement that was specified on line ");
									message.append(sqlSpecifiedInInputSqlFile_forSqlAlreadyInPureQueryXml.lineNumberInFile_);
									message.append(" of the input SQL file.  ");
									message.append(sqlSpecifiedInInputSqlFile.getLogMessageForSQL(sqlStatementToAddToPureQueryXml));
									message.append("  ");
									message.append(sqlSpecifiedInInputSqlFile_forSqlAlreadyInPureQueryXml.getLogMessageForSQL(sqlStatementToAddToPureQueryXml));
									logger.log(logLevelForDuplciateSQL, message.toString());
								}
								// See if there is any additional information that we can copy over from the duplicate SQL statement.
								String warningMessage = sqlSpecifiedInInputSqlFile_forSqlAlreadyInPureQueryXml.copyInformationFromDuplicateSQL(connectionInitialCurrentSchema, sqlSpecifiedInInputSqlFile, specialRegisterValuesSetsUsedInPureQueryXMLFile);
								if (StaticProfileConstants.isValueSet(warningMessage))
								{
									addLineToSqlList(warningMessage, 1, null);
								}
							}
							else
							{
								successCount++;
								sqlStatementsAlreadyInPureQueryXml.put(sqlStatementToAddToPureQueryXml, sqlSpecifiedInInputSqlFile);
								// The raw statement object is added, not the key; the key serves
								// only to detect duplicates.
								statementsToAddToPureQueryXMLFile.add(statement);
								// Now add any Special Register Values sets that are being used by this SQL statement to the set of those used in the pureQuery XML file.
								TreeSet<Integer> specialRegistersUsed = sqlSpecifiedInInputSqlFile.statementDescriptor_.getSpecialRegisterValuesSets();
								if (null != specialRegistersUsed)
								{
									specialRegisterValuesSetsUsedInPureQueryXMLFile.addAll(specialRegistersUsed);
								}
								
								Level logLevelForSuccessfulSQL = Level.FINEST;
								Logger logger = ToolsLogger.getLogger();
								if (logger.isLoggable(logLevelForSuccessfulSQL))
								{
									if (sqlSpecifiedInInputSqlFile.isSqlLiteralSubstituted())
									{
										logger.log(logLevelForSuccessfulSQL, "The GeneratePureQueryXml utility is adding the SQL statement that was specified on line " 
											       + sqlSpecifiedInInputSqlFile.lineNumberInFile_ 
											       + " of the input SQL file to the pureQueryXML file after performing literal substitution.  " 
											       + sqlSpecifiedInInputSqlFile.getLogMessageForSQL(sqlStatementToAddToPureQueryXml)); //$NON-NLS-1$										
									}
									else
									{
										logger.log(logLevelForSuccessfulSQL, "The GeneratePureQueryXml utility is adding the SQL statement that was specified on line " 
											       + sqlSpecifiedInInputSqlFile.lineNumberInFile_ 
											       + " of the input SQL file to the pureQueryXML file.  " 
											       + sqlSpecifiedInInputSqlFile.getLogMessageForSQL(sqlStatementToAddToPureQueryXml)); //$NON-NLS-1$										
									}
								}
							}
						}
					}	
					
					// Only set the statements if at least one SQL statement could actually be added to the file
					if (successCount > 0)
					{
						// Set all the statements into the Stmt set
						stmtSet.setStatements(statementsToAddToPureQueryXMLFile);
						// Create a list of stmt sets (in this case, a single set)
						List<PDQXmlStatementSet> stmtSetList = new ArrayList<PDQXmlStatementSet>();
						stmtSetList.add(stmtSet);
						// Set all statement sets in xml
						xml.setStatementSets(stmtSetList);
						// Remove any special register values sets that did not end up being used.
						specialRegisterValuesSetsOriginElement.cleanOutUnusedSpecialRegisterValuesSets(specialRegisterValuesSetsUsedInPureQueryXMLFile);
					}
				}
			}
			finally
			{
				// Make sure database connection gets closed
				con.close();
			}
			
			// Write the pureQuery XML to the output file.
			FileOutputStream fos = new FileOutputStream(outFile);
			try
			{
				PDQXmlWriter w = new PDQXmlWriter(fos);
				w.write(xml);
			}
			finally
			{
				fos.close();
			}
		}
		catch (Exception e)
		{
			// Print first to STDOUT
			printMessageLineAndLog(e.getLocalizedMessage());
			// Then print to the .log file
			ToolsLogger.getLogger().log(Level.SEVERE, Messages.getText("MSG_FAILURE_GENERATEPUREQUERYXML"), e);
			utilityResult = new UtilityResult(UtilityResultType.FAILURE);
		}
		
		// Summary counts
		printMessageLineAndLog("");
		printMessageLineAndLog(Messages.getText("MSG_GENERATEPUREQUERYXML_SUCCESS_COUNT", String.valueOf(successCount)));
		if (errorCount > 0)
		{	
			printMessageLineAndLog(Messages.getText("MSG_GENERATEPUREQUERYXML_ERROR_COUNT", String.valueOf(errorCount)));	
		}
		if (duplicateCount > 0)
		{	
			// duplicateCount is passed as an int while the other counts are passed through
			// String.valueOf.
			printMessageLineAndLog(Messages.getText("MSG_GENERATEPUREQUERYXML_DUPLICATE_COUNT", duplicateCount));						
		}	
		if (staticCount > 0)
		{	
			printMessageLineAndLog(Messages.getText("MSG_GENERATEPUREQUERYXML_STATIC_COUNT", String.valueOf(staticCount)));
		}
		
		return utilityResult; 
	}
	
    /**
     * Sets the indentation strings used when printing the numbered SQL list, based on how
     * much room the largest item number in the list needs.
     * @param sqlListSize the number of SQL statements that are in the List.
     */
	private void setSqlListIndentSizes(int sqlListSize) 
	{
		// The indent width depends on how many digits the largest item number has; for example a
		// list of 100 items needs room for three digits.
		this.sqlListIndent1Size_ = Messages.getlIndentSizeForNumberedList(sqlListSize);
		int ii = this.sqlListIndent1Size_;
		StringBuilder sb = new StringBuilder();
		while (ii-->0)
		{
			sb.append(' ');
		}
		this.sqlListIndent1NoNumber_ = sb.toString();
		// Level 2 is the level 1 indent plus four spaces, so SQL text sits under the item text.
		sqlListIndent2_ = sqlListIndent1NoNumber_ + "    ";
	}

	/**
	 * Prints a possibly multi-line string as an entry of the SQL list, indented according to its level.
	 * @param line the text to print
	 * @param indentLevel the indentation level
	 * @param numberedItem the item number to print on the first line, or null; only allowed for level 1
	 */
	private void addLineToSqlList(String line, int indentLevel , Integer numberedItem) 
	{
		// A numbered item is only valid at level 1; any other level with a number is rejected
		// before anything is printed.
		if ((null != numberedItem) && (1!=indentLevel))
		{
			throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", indentLevel), null, 11107);
		}
		String indentFirstLine, indentAllLinesButFirst;
		switch (indentLevel)
		{
			case 0:
			{
				indentFirstLine = indentAllLinesButFirst = "";
				break;
			}
			case 1:
			{
				// Only the first level can have numbered list items
				indentFirstLine = (null!=numberedItem)?Messages.getIndentIncludeNumberedItem(numberedItem, sqlListIndent1Size_):sqlListIndent1NoNumber_;
				indentAllLinesButFirst = sqlListIndent1NoNumber_;
				break;
			}
			case 2:
			{
				indentFirstLine = indentAllLinesButFirst = sqlListIndent2_;
				break;
			}
			default:
			{
				// Negative levels are rejected; levels of 3 and above add four spaces for each
				// level beyond 2.
				if (0>indentLevel)
				{
					throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", indentLevel), null, 11108);
				}
				// For level 3 this gives the level 1 indent, plus the level 2 indent, plus four
				// spaces.
				indentFirstLine = sqlListIndent1NoNumber_ + sqlListIndent2_;
				while (indentLevel-->2)
				{
					indentFirstLine += "    ";
				}
				indentAllLinesButFirst = indentFirstLine;
				break;
			}
		}
		String messageToPrint = Messages.getMultiLine(line, indentFirstLine, indentAllLinesButFirst, false);
		printMessageLineAndLog(messageToPrint);
	}

	
	/**
	 * Prints the SQL string of the statement key as an SQL list entry.
	 * @param sqlStatementKey the statement key whose SQL is printed
	 */
	private void addSqlStringToSqlList(SqlStatementKey sqlStatementKey) 
	{
		addSqlStringToSqlList(sqlStatementKey.sqlStr_);
	}
	/**
	 * Prints an SQL string as an SQL list entry.
	 * @param sql the SQL to print
	 */
	private void addSqlStringToSqlList(String sql) 
	{
		addLineToSqlList(sql, 2, null);
	}

	/**
	 * Given a SQL statement and a set of default attributes to leave out, add the attributes to the output
	 * @param sqlStatementKey the SQL statement whose attributes need to be printed to the output
	 * @param defaultSettingsToLeaveOut the default SQL statement attributes for the SQL file.  These can be found using sqlFile.getDefaultStatementAttributesForInputSQLFile();
	 */
	private void addSqlAttributesToSqlList(SqlStatementKey sqlStatementKey, SqlStatementKey defaultSettingsToLeaveOut)
	{
		// Attributes equal to the file defaults are left out, and nothing is printed when the
		// result is null or empty.
		String attributes = sqlStatementKey.getStatementAttributesFormatted(false, null, defaultSettingsToLeaveOut);
		if (null!=attributes)
		{
			if (0<attributes.length())
			{
				addLineToSqlList(attributes, 1, null);
			}
		}
	}

	
	/**
	 * Gets the name of this utility.
	 * @return name
	 * the name of the utility.
	 */
	@Override
	public String getUtilityName()
	{
		// This implementation class does not have the same name as the utility.
		return GeneratePureQueryXml.class.getSimpleName();
	}
	
}
