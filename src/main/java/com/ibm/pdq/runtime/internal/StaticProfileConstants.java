package com.ibm.pdq.runtime.internal;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.db.ProfileSection;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.parser.EscapeLexer;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import com.ibm.pdq.runtime.statement.SqlStatementType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A collection of static profile constants
 */
public class StaticProfileConstants {
    public final static short isPositionedUpdate__ = 1;
    public final static short isPositionedDelete__ = 2;
    public final static short isPositionedInsert__ = 4;
    public final static short isCaptureOn__ = 5;
    public final static short isCaptureOff__ = 6;
    public final static short isExecutionStatic__ = 7;
    public final static short isExecutionDynamic__ = 8;
    public final static short captureModeError__ = 17;
    public final static short executionModeError__ = 18;
    public final static short isExecutionMixed__ = 20;
    public final static short sqlLiteralSubstitutionNotSet__ = 21;
    public final static short sqlLiteralSubstitutionEnable__ = 22;
    public final static short sqlLiteralSubstitutionDisable__ = 23;

    public static final String HELP = "-help";
    public static final String SERVERNAME = "-serverName";
    public static final String PORTNUMBER = "-portNumber";
    public static final String JDBCDRIVER = "com.ibm.db2.jcc.DB2Driver";
    public static final String CURSOR_NAME_PREFIX = "DB_PDQ_SPC";
    public static final String JCC_CURSOR_PREFIX = "SQL_CUR";

    // The stack trace frame index where the user code is located.
    public static final int STACK_TRACE_INDEX = 3;

    public static final String OPEN_PAREN_TOKEN = "(";
    public static final String CLOSE_PAREN_TOKEN = ")";
    public static final String CONTINUATION_TOKEN = "|";
    public static final String SEPARATOR_TOKEN = ">";
    public static final String PKG_WITH_NO_MATCH = "*NO_MATCH_FOUND*";

    public static final String VALIDATESCHEMA = "-validateschema";
    public static final int DEFAULT_SQL_LIMIT = 100;

    public static final String PROPERTY_CAPTURE = "captureMode";
    public static final String PROPERTY_EXECUTION = "executionMode";
    public static final String PROPERTY_ALLOW_DYN_SQL = "allowDynamicSQL";
    public static final String PROPERTY_INPUT_FILENAME = "pureQueryXml";
    public static final String PROPERTY_OUTPUT_FILENAME = "outputPureQueryXml";
    public static final String PROPERTY_TRACE_DEPTH = "stackTraceDepth";
    public static final String PROPERTY_MAXNONPARM_SQL = "maxNonParmSQL";
    public static final String PROPERTY_STMT_BATCH = "captureStatementBatchSQL";
    public static final String PROPERTY_MAX_STACKTRACES_CAPTURED = "maxStackTracesCaptured";
    public static final String PROPERTY_PACKAGE_PREFIX_EXCLUSIONS = "packagePrefixExclusions";
    public static final String PROPERTY_CAPTUREDONLY = "capturedOnly";
    public static final String PROPERTY_ENABLE_DYN_SQL_REPLACEMENT = "enableDynamicSQLReplacement";
    public static final String PROPERTY_SQL_STMT_LITERAL_SUBSTITUTION = "sqlLiteralSubstitution";
    public static final String PROPERTY_TRACE_FILE = "traceFile";
    public static final String PROPERTY_TRACE_LEVEL = "traceLevel";
    public static final String PROPERTY_QUERY_TIMEOUT_IN_SECONDS = "queryTimeoutInSeconds";
    public static final String PROPERTY_MAX_RESULT_ROWS = "maxResultRows";
    public static final String PROPERTY_FINAL_REPOSITORY_PROPERTIES = "finalRepositoryProperties";
    public static final String PROPERTY_PROPERTIES_REFRESH_INTERVAL = "propertiesRefreshInterval";
    public static final String PROPERTY_PROPERTIES_GROUP_ID = "propertiesGroupId";
    public static final String PROPERTY_OUTPUT_XML_REPOSITORY = "outputXmlRepository";
    public static final String PROPERTY_REPOSITORY_REQUIRED = "repositoryRequired";
    public static final String PROPERTY_REPOSITORY_RTG_ACTIVATION_CHECK_INTERVAL = "runtimeGroupActivationCheckInterval";
    public static final String PROPERTY_REPOSITORY_SCHEMA = "repositorySchema";

    /**
     * Group 2 is the cursor name after WHERE CURRENT OF; groups 1 and 3 keep the surrounding text
     * and any quotes so the name alone can be swapped.
     */
    public static Pattern WCOPat_ = Pattern.compile(
            "\\s+((?i:where)[\\s?\\S?]+(?i:current)[\\s?\\S?]+(?i:of)\\s+[\"]?\\s*)(\\w+)(\\s*[\"]?)");
    /**
     * The lookahead stops before VALUES without consuming it. The greedy [\s\S]+ reaches the last
     * "values" in the statement.
     */
    public static Pattern InsertValuesPat = Pattern
            .compile("^\\s*(?i:insert)\\s+(?i:into)[\\s\\S]+(?=(?i:values))");
    public static Pattern InsertSelectPat = Pattern
            .compile("^\\s*(?i:insert)\\s+(?i:into)[\\s\\S]+(?=(?i:select))");
    public static Pattern setPat = Pattern.compile("^\\s*(?i:set)[\\s\\S]");
    public static Pattern UPDATEPat = Pattern.compile("^\\s*(?i:update)[\\s\\S]");
    public static Pattern DELETEPat = Pattern.compile("^\\s*(?i:delete)[\\s\\S]");
    public static Pattern XQUERYPat = Pattern.compile("^\\s*(?i:xquery)[\\s\\S]");
    public static Pattern SELECTPat = Pattern.compile("^[\\s(]*(?i:select)[\\s\\S]");
    public static Pattern WITHPat = Pattern.compile("^[\\s(]*(?i:with)[\\s\\S]");
    public static Pattern INSERTPat = Pattern.compile("^\\s*(?i:insert)[\\s\\S]");
    public static Pattern MERGEPat = Pattern.compile("^\\s*(?i:merge)[\\s\\S]");
    public static Pattern CALLPat = Pattern.compile("^\\s*(?i:call)[\\s\\S]");
    public static Pattern VALUESPat = Pattern.compile("^[\\s(]*(?i:values)[\\s\\S]");
    public static Pattern setCurrentPat = Pattern.compile("^\\s*(?i:set)\\s+(?i:current)[\\s\\S]");
    public static Pattern DeclareGlobalTempTablePat = Pattern.compile("^\\s*(?i:declare)\\s+(?i:global)\\s+(?i:temporary)\\s+(?i:table)[\\s\\S]");
    public static Pattern CREATEPat = Pattern.compile("^\\s*(?i:create)[\\s\\S]");
    public static Pattern DROPPat = Pattern.compile("^\\s*(?i:drop)[\\s\\S]");
    public static Pattern ALTERPat = Pattern.compile("^\\s*(?i:alter)[\\s\\S]");
    public static Pattern GRANTPat = Pattern.compile("^\\s*(?i:grant)[\\s\\S]");
    public static Pattern REVOKEPat = Pattern.compile("^\\s*(?i:revoke)[\\s\\S]");
    public static Pattern COMMENTPat = Pattern.compile("^\\s*(?i:comment)\\s+(?i:on)[\\s\\S]");
    public static Pattern LABELPat = Pattern.compile("^\\s*(?i:label)\\s+(?i:on)[\\s\\S]");
    public static Pattern RENAMEPat = Pattern.compile("^\\s*(?i:rename)[\\s\\S]");

    /**
     * Utility function to determine whether the input string is one or more specific type of SQL
     * statement. Callers get the flexibility of specifying more than one type of statement to
     * filter on.
     * 
     * @param sql
     * @param types
     * @return boolean - TRUE if the statement matches any one of the input parameter
     *         SqlStatementType.
     */
    public static boolean isStatementOfType(String sql, SqlStatementType... types) {
        /* Strip off the comments. */
        sql = EscapeLexer.filterComments(sql, false);

        /* Check each one of the input types. */
        for (SqlStatementType type : types) {
            switch (type) {
                case SET:
                    // find() with '^' only looks at the start of the text after comments are
                    // removed, and the trailing [\s\S] needs at least one more character. So a
                    // bare "SET" does not match.
                    if (StaticProfileConstants.setPat.matcher(sql).find()) return true;
                    break;
                case UPDATE:
                    if (StaticProfileConstants.UPDATEPat.matcher(sql).find()) return true;
                    break;
                case DELETE:
                    if (StaticProfileConstants.DELETEPat.matcher(sql).find()) return true;
                    break;
                case QUERY:
                    // QUERY matches SELECT or WITH after any leading whitespace or '(' characters,
                    // so "((select ..." counts as a query.
                    if (StaticProfileConstants.SELECTPat.matcher(sql).find()) return true;
                    if (StaticProfileConstants.WITHPat.matcher(sql).find()) return true;
                    break;
                case XQUERY:
                    if (StaticProfileConstants.XQUERYPat.matcher(sql).find()) return true;
                    break;
                default:
                    // Any type without a case here, such as INSERT or MERGE, throws rather than
                    // returning false. The types are tried in the order given, so a matching
                    // earlier type returns before a later unsupported one is reached.
                    throw ExceptionFactory
                            .createDataRuntimeExceptionForRuntimeOnlyNoLogging(
                                    Messages.getText("ERR_INVALID_SWITCH_CASE", type), null,
                                    11271);
            }
        }
        // An empty types array returns false.
        return false;
    }

    // Additional SQL patterns
    public static Pattern forUpdateOfPat = Pattern
            .compile("\\s*((?i:for)\\s+(?i:update))(\\s+(?i:of))?");
    public static Pattern forUpdatePat = forUpdateOfPat;
    public static Pattern forFetchOnlyPat = Pattern
            .compile("\\s*((?i:for)\\s+(?i:fetch))\\s+(?i:only)");
    public static Pattern forReadOnlyPat = Pattern
            .compile("\\s*((?i:for)\\s+(?i:read))\\s+(?i:only)");
    public static Pattern keyPat = Pattern.compile("\\s*(\\p{Alpha}+)(?=[\\s+(])");
    public static Pattern COMMITPat = Pattern.compile("^\\s*(?i:commit)\\s*");
    public static Pattern ROLLBACKPat = Pattern.compile("^\\s*(?i:rollback)\\s*");
    public static Pattern SAVEPOINTPat = Pattern.compile("^\\s*(?i:savepoint)\\s*");
    public static Pattern SetCurrentPackagePat = Pattern
            .compile("^\\s*(?i:set)\\s+(?i:current)\\s+(?i:package)");
    public static Pattern ROWSETPat = Pattern.compile("\\s+(?i:rowset)");
    public static Pattern withRowsetPositioningPat = Pattern
            .compile("\\s*(?i:WITH)\\s+(?i:ROWSET)\\s+(?i:POSITIONING)");
    /**
     * Unlike most patterns here, this one is case-sensitive and expects the literal ":H:H" host
     * variable marker.
     */
    public static Pattern forRowNOfRowsetPat = Pattern.compile("\\s*FOR\\s+ROW\\s+:H:H\\s+OF\\s+ROWSET");
    public static Pattern scrollPat = Pattern.compile("([\\s\\S]+\\sSCROLL)");
    /**
     * The optional A lets this match both SENSITIVE and ASENSITIVE before SCROLL. "." does not
     * cross line breaks, so both words must be on one line.
     */
    public static final Pattern scrollSensitivePat__ = Pattern.compile("\\b[A]?SENSITIVE\\b.*\\bSCROLL\\b",
            Pattern.CASE_INSENSITIVE);
    public static final Pattern scrollInsensitivePat__ = Pattern.compile("\\bINSENSITIVE\\b.*\\bSCROLL\\b",
            Pattern.CASE_INSENSITIVE);
    public static final Pattern withHoldPat__ = Pattern.compile("\\bWITH\\s+HOLD\\b", Pattern.CASE_INSENSITIVE);
    public static Pattern asPat = Pattern.compile("(\\)\\s*(?i:as))\\s+");
    public static Pattern noAsPat = Pattern.compile("(\\)\\s*(?i:on))\\s*");
    public static Pattern notAtomicCont = Pattern
            .compile("NOT\\s+ATOMIC\\s+CONTINUE\\s+ON\\s+SQLEXCEPTION");

    // Database product names and name prefixes as reported by the JDBC drivers.
    public static final String databaseProductNamePrefix_db2ForZOSnLUW = "DB2";
    public static final String DB2Zos = "DB2";
    public static final String DB2Linux = "DB2/LINUXX8664";
    public static final String DB2NT = "DB2/NT";
    public static final String DB2UNIX = "DB2/UNIX64";
    public static final String IDSUNIX = "IDS/UNIX64";
    public static final String IDSNT = "IDS/NT";
    public static final String databaseProductName_db2ForSystemi = "AS";

    // Prefixes of the database product version that identify the DB2 platform.
    public static final String databaseProductVersion_db2ForZosStart = "DSN";
    public static final String databaseProductVersion_db2ForLUWStart = "SQL";
    public static final String databaseProductVersion_db2ForSystemiStart = "QSQ";

    public static final Pattern whiteSpacePat = Pattern.compile("\\s*");

    public static final short intType = 33;
    public static final short decimalType = 34;
    public static final short bigDecimalType = 35;
    public static final short doubleType = 36;
    public static final short dateType = 37;
    public static final short timeType = 38;
    public static final short timeStampType = 39;
    public static final short stringType = 40;
    public static final short nullType = 41;
    public static final short baseFileDefIncrements = 64;
    public static final short baseFileExeIncrements = 65;
    /**
     * A numeric offset is written with Z, such as +0000, not a colon form.
     */
    public static final String dateFormatPattern_ = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * The name reported in place of a special register name when at least one special register
     * that is not tracked has been set.
     */
    public static final String SPCL_REG_UNTRACKED_UNSAFE_REG = "UNTRACKED_SET";

    /* Tracked special registers and their display names */
    public static final String SPCL_REG_CURRENT_SCHEMA = "SCHEMA";
    public static final String SPCL_REG_CURRENT_SCHEMA_DISPLAY_NAME = "CURRENT SCHEMA";
    public static final String SPCL_REG_CURRENT_PATH = "PATH";
    public static final String SPCL_REG_CURRENT_PATH_DISPLAY_NAME = "CURRENT PATH";
    public static final String SPCL_REG_CURRENT_SQLID = "SQLID";
    public static final String SPCL_REG_CURRENT_SQLID_DISPLAY_NAME = "CURRENT SQLID";
    public static final String SPCL_REG_CURRENT_DECFLOAT_ROUNDING_MODE = "DECFLOAT ROUNDING";
    public static final String SPCL_REG_CURRENT_DECFLOAT_ROUNDING_MODE_DISPLAY_NAME = "CURRENT DECFLOAT ROUNDING MODE";
    public static final String SPCL_REG_CURRENT_PRECISION = "PRECISION";
    public static final String SPCL_REG_CURRENT_PRECISION_DISPLAY_NAME = "CURRENT PRECISION";
    public static final String SPCL_REG_CURRENT_TIMEZONE = "CURRENT TIME ZONE";
    public static final String SPCL_REG_CURRENT_TIMEZONE_DISPLAY_NAME = "CURRENT TIME ZONE";

    /**
     * Returns the SQL type name of a literal substitution generic type, or the number itself if
     * the type is not known.
     */
    public static String getNameOfLiteralSubstitutionGenericType(int genericType) {
        // Unknown codes are returned as their decimal text, so the result is never null.
        switch (genericType) {
            case StaticProfileConstants.intType:
                return "INTEGER";
            case StaticProfileConstants.decimalType:
                return "DECIMAL";
            case StaticProfileConstants.bigDecimalType:
                return "DECFLOAT";
            case StaticProfileConstants.doubleType:
                return "FLOAT";
            case StaticProfileConstants.dateType:
                return "DATE";
            case StaticProfileConstants.timeType:
                return "TIME";
            case StaticProfileConstants.timeStampType:
                return "TIMESTAMP";
            case StaticProfileConstants.stringType:
                return "VARCHAR";
            case StaticProfileConstants.nullType:
                return "NULL";
            default:
                return Integer.toString(genericType);
        }

    }

    /**
     * The set of special registers we currently track.
     * 
     * <p>
     * They are ordered for consistent display.
     * <p>
     * Note that the untracked register is NOT usually displayed, and hence its placing within the
     * list is irrelevant.
     */
    public static final String[] SPECIAL_REG_ORDER = {

        /* First, and not usually shown... */
        SPCL_REG_UNTRACKED_UNSAFE_REG,

        /* Then... */
        StaticProfileConstants.SPCL_REG_CURRENT_SCHEMA,
        StaticProfileConstants.SPCL_REG_CURRENT_PATH,
        StaticProfileConstants.SPCL_REG_CURRENT_SQLID,
        StaticProfileConstants.SPCL_REG_CURRENT_DECFLOAT_ROUNDING_MODE,
        StaticProfileConstants.SPCL_REG_CURRENT_PRECISION};

    /**
     * Whether or not quotes on string values need to be maintained for the whole vector of special
     * registers by which we are tracking.
     */
    public static final boolean areQuotesSignificantInBindOptionsForAnyTrackedSpecialRegisters = false;

    /**
     * The name of the bind option for the special register
     * StaticProfileConstants.SPCL_REG_CURRENT_SCHEMA
     */
    public static final String SPCL_REG_CURRENT_SCHEMA_BIND_OPTION_QUALIFIER = "QUALIFIER";

    /**
     * The name of the bind option for the special register
     * StaticProfileConstants.SPCL_REG_CURRENT_PATH
     */
    public static final String SPCL_REG_CURRENT_PATH_BIND_OPTION_FUNCPATH = "FUNCPATH";

    /**
     * The name of the bind option for the special register
     * StaticProfileConstants.SPCL_REG_CURRENT_DECFLOAT_ROUNDING_MODE
     */
    public static final String SPCL_REG_CURRENT_DECFLOAT_ROUNDING_MODE_BIND_OPTION_ROUNDING = "ROUNDING";

    /**
     * The name of the bind option for the special register
     * StaticProfileConstants.SPCL_REG_CURRENT_PRECISION
     */
    public static final String SPCL_REG_CURRENT_PRECISION_BIND_OPTION_DEC = "DEC";

    /**
     * A value of the special register StaticProfileConstants.SPCL_REG_CURRENT_PRECISION without a
     * scale
     */
    private static final Pattern currentPrecisionIncludesNoScalePat = Pattern.compile("\\s*DEC(15|31)\\s*");

    /**
     * A value of the special register StaticProfileConstants.SPCL_REG_CURRENT_PRECISION including
     * the scale used for divisions
     */
    private static final Pattern currentPrecisionIncludesScalePat = Pattern.compile("\\s*D(15|31)[\\.,]([1-9])\\s*");

    /**
     * Converts the CURRENT PRECISION special register value to the value of the DEC bind option.
     * 
     * @param specialRegisterCurrentPrecisionValue
     * @param minimumDivideScale receives the scale used for divisions if the value specifies one;
     *            left unchanged otherwise.
     * @return The value to use for the DEC bind option, or the given value if it can't be mapped.
     */
    public static String convertSpecialRegisterSetValueToBindOptionValue_PRECISION(
            String specialRegisterCurrentPrecisionValue, StringBuilder minimumDivideScale) {
        // If neither pattern matches, the input is returned unchanged and minimumDivideScale is
        // not touched. For example, "DEC31" gives "31"; "D15.3" gives "15" and appends "3".
        String bindOptionValue = specialRegisterCurrentPrecisionValue;

        // Use what DB2 returned if we can't map it.
        Matcher currentPrecisionMatcher = StaticProfileConstants.currentPrecisionIncludesNoScalePat
                .matcher(specialRegisterCurrentPrecisionValue);
        // matches() needs the whole string to fit the pattern; leading and trailing whitespace is
        // allowed by the pattern itself.
        if (currentPrecisionMatcher.matches())
            bindOptionValue = currentPrecisionMatcher.group(1);
        else {
            currentPrecisionMatcher = StaticProfileConstants.currentPrecisionIncludesScalePat
                    .matcher(specialRegisterCurrentPrecisionValue);
            if (currentPrecisionMatcher.matches()) {
                bindOptionValue = currentPrecisionMatcher.group(1);
                // This appends rather than replaces, so the caller should pass an empty builder.
                minimumDivideScale.append(currentPrecisionMatcher.group(2));
            }
        }
        return bindOptionValue;
    }

    /**
     * Maps the value of the CURRENT DECFLOAT ROUNDING MODE special register to the value of the
     * ROUNDING bind option.
     */
    private static final HashMap<String, String> specialRegisterValueToBindOptionValueMap_DEFLOATROUNDING = new HashMap<>();
    static {
        specialRegisterValueToBindOptionValueMap_DEFLOATROUNDING.put("ROUND_CEILING", "CEILING");
        specialRegisterValueToBindOptionValueMap_DEFLOATROUNDING.put("ROUND_DOWN", "DOWN");
        specialRegisterValueToBindOptionValueMap_DEFLOATROUNDING.put("ROUND_FLOOR", "FLOOR");
        specialRegisterValueToBindOptionValueMap_DEFLOATROUNDING.put("ROUND_HALF_DOWN", "HALFDOWN");
        specialRegisterValueToBindOptionValueMap_DEFLOATROUNDING.put("ROUND_HALF_EVEN", "HALFEVEN");
        specialRegisterValueToBindOptionValueMap_DEFLOATROUNDING.put("ROUND_HALF_UP", "HALFUP");
        specialRegisterValueToBindOptionValueMap_DEFLOATROUNDING.put("ROUND_UP", "UP");
    }

    /**
     * Converts the CURRENT DECFLOAT ROUNDING MODE special register value to the value of the
     * ROUNDING bind option.
     * 
     * @param specialRegisterCurrentDecfloatRoundingValue
     * @return The value to use for the ROUNDING bind option, or the given value if it can't be
     *         mapped.
     */
    public static String convertSpecialRegisterSetValueToBindOptionValue_DECFLOATROUNDING(
            String specialRegisterCurrentDecfloatRoundingValue) {
        // A name missing from the map (or a different case) is returned as given. A null value
        // gives back null.
        String bindOptionValue = StaticProfileConstants.specialRegisterValueToBindOptionValueMap_DEFLOATROUNDING
                .get(specialRegisterCurrentDecfloatRoundingValue);
        if (null == bindOptionValue)
            // Use what DB2 returned if we can't map it.
            bindOptionValue = specialRegisterCurrentDecfloatRoundingValue;

        return bindOptionValue;
    }

    /*
     * A tracked special register vector is a list of "NAME: value" pairs separated by '|', for
     * example "SCHEMA: USER1|SQLID: USER1". The first pattern matches a single pair, the second
     * pattern a full vector of at least two pairs.
     */
    public static final Pattern specialRegisterVectorSingleRegisterPat = Pattern
            .compile("([\\w\\s]+):\\s+([^|]+)");
    /**
     * The single-pair pattern is inlined twice, so this needs at least two "NAME: value" pairs
     * joined by '|'. A vector with a single pair does not match.
     */
    public static final Pattern specialRegisterVectorFullPat = Pattern
            .compile("^" + StaticProfileConstants.specialRegisterVectorSingleRegisterPat.toString()
                    + "(?:\\|" + StaticProfileConstants.specialRegisterVectorSingleRegisterPat.toString()
                    + ")+");

    /**
     * Matches the statement "select IDENTITY_VAL_LOCAL() from SYSIBM.SYSDUMMY1", ignoring case.
     */
    public static final Pattern selectIdentityValLocalPat = Pattern.compile("^\\s*select\\s+IDENTITY_VAL_LOCAL\\s*\\(\\)\\s+from\\s+SYSIBM.SYSDUMMY1\\s*$", Pattern.CASE_INSENSITIVE);

    public static final String passwordReplacement = "*****";
    private static final String jdbcURLPassword_JCC_propertyStart = "password=";
    private static final Pattern jdbcURLPassword_JCC_Pat = Pattern.compile(StaticProfileConstants.jdbcURLPassword_JCC_propertyStart
            + "[^;]*;");
    private static final String jdbcURLPassword_JCC_replacement = StaticProfileConstants.jdbcURLPassword_JCC_propertyStart
            + StaticProfileConstants.passwordReplacement + ";";
    private static final Pattern jdbcURLPassword_oracle_Pat = Pattern.compile("(jdbc:oracle[^@]*?/)[^@/]*?(@)");

    private static final int minimumDb2ZosMajorVersionForSelectFromUDMSupport_ = 9;
    private static final int minimumDb2ZosMinorVersionForSelectFromUDMSupport_ = 1;
    private static final String minimumDb2ZosVersionForSelectFromUDMSupport = "V9.1";

    private static final int minimumDB2iSeriesMajorVersionForSelectFromInsertSupport_ = 6;
    private static final int minimumDB2iSeriesMinorVersionForSelectFromInsertSupport_ = 1;
    private static final String minimumDB2iSeriesVersionForSelectFromInsertSupport_ = "V6R1";

    /**
     * Masks the passwords within a JDBC URL.
     * 
     * <h3>Currently Handles</h3><b>JCC Driver:</b><br/>
     * Every property pair of the format password=ANYTHING; is replaced by password=*****;
     * <p>
     * <b>Oracle Driver:</b><br/>
     * In a URL of the form jdbc:oracle:thin:SOME_USER/SOME_PASSWORD@HOSTNAME the password between
     * the slash and the at sign is replaced by the password replacement value.
     * 
     * @param inputString the JDBC URL to mask
     * @return the JDBC URL with the password portion masked
     */
    public static String maskJdbcURLPasswords(String inputString) {
        if ((null == inputString) || (0 == inputString.length()))
            return inputString;

        // JCC Driver
        Matcher matcherJCC = StaticProfileConstants.jdbcURLPassword_JCC_Pat.matcher(inputString);
        // The first find() only decides whether to replace; replaceAll rescans from the start, so
        // every "password=...;" pair is masked. A password that has no closing ';' is left as it
        // is.
        if (false != matcherJCC.find())
            inputString = matcherJCC.replaceAll(StaticProfileConstants.jdbcURLPassword_JCC_replacement);

        // Oracle
        Matcher matcherOracle = StaticProfileConstants.jdbcURLPassword_oracle_Pat.matcher(inputString);
        if (false != matcherOracle.find()) {
            StringBuffer newString = new StringBuffer();
            // The reset is needed because the find() above already moved past the first match.
            // Without it, the loop would skip that first match.
            matcherOracle.reset();
            while (matcherOracle.find()) {
                // Re-insert the user/, replace the password, re-insert the @.
                matcherOracle.appendReplacement(newString, Matcher.quoteReplacement(
                        matcherOracle.group(1) + StaticProfileConstants.passwordReplacement + matcherOracle.group(2)));
            }
            matcherOracle.appendTail(newString);
            inputString = newString.toString();
        }

        return inputString;
    }

    /**
     * Masks passwords from the JDBC URL contained in the Properties object.
     * 
     * @see #maskJdbcURLPasswords(String)
     * 
     * @param inputObject the properties object to mask
     * @return the string representation of the Properties object with the password portion of the
     *         JDBC URL masked. If the given object is null, this method simply returns null.
     */
    public static String maskJdbcURLPasswords(Properties inputObject) {
        if (null == inputObject)
            return null;

        // This masks the Properties.toString() form, so only a URL inside a property value is
        // masked. The JCC pattern still needs a ';' after the password.
        return maskJdbcURLPasswords(inputObject.toString());
    }

    public static boolean isValueSet(String value) {
        // A string made only of whitespace counts as not set, so "   " returns false.
        return (null != value) && (0 < value.length())
                && (!StaticProfileConstants.whiteSpacePat.matcher(value).matches());
    }

    /**
     * Returns whether a statement is a candidate for static multi-row-insert (MRI): no auto
     * generated keys are requested and the statement's parameter type is MULTI_ROW_PARAMETERS.
     * 
     * @param parameterType the string representation of the statement's parameter type.
     * @param autoGenKeysRequested_ whether or not auto generated keys are requested.
     * @return whether or not the static statement is a candidate for MRI.
     */
    public static boolean isCandidateForStaticMRI_configureTimeCheck(String parameterType,
            boolean autoGenKeysRequested_) {
        // Only the exact, case-sensitive text "MULTI_ROW_PARAMETERS" qualifies. A null parameter
        // type returns false.
        return (false == autoGenKeysRequested_) && (null != parameterType)
                && parameterType.equals("MULTI_ROW_PARAMETERS");
    }

    /**
     * Returns whether a statement is a candidate for static multi-row-insert (MRI) at runtime: the
     * statement runs statically, the database supports MRI and the configure time check passes.
     * 
     * @param dbInfo for current database
     * @param isStaticStatement the SQL mode. If a dynamic statement is given it returns
     *            {@code false}.
     * @param staticSection the statement definition recalled
     * @param autoGenKeysRequested_ whether or not auto generated keys are requested.
     * @return whether or not the static statement is a candidate for MRI.
     */
    public static boolean isCandidateForStaticMRI_staticRuntimeCheck(DBInfo dbInfo,
            boolean isStaticStatement, ProfileSection staticSection, boolean autoGenKeysRequested_) {
        // The && chain stops at the first false, so staticSection is only read when the statement
        // is static and the database supports MRI.
        return (isStaticStatement) && (dbInfo.supportsMRI_) && (StaticProfileConstants.isCandidateForStaticMRI_configureTimeCheck(
                staticSection.getStmtParameterType(), autoGenKeysRequested_));
    }

    /**
     * Returns whether the given section has a section reserved for multi-row-insert (MRI): an
     * atomic MRI section if the statement runs as atomic MRI, a non-atomic MRI section otherwise.
     *
     * @param connectionExecutionHandler
     * @param staticSection the selected static SQL section
     * @return whether or not a section is reserved for MRI.
     */
    public static boolean isSectionReservedForMRI(ConnectionExecutionHandler connectionExecutionHandler,
            ProfileSection staticSection) {
        boolean isStaticAtomicIfMRI = StaticProfileConstants.isStaticAtomicIfMRI(connectionExecutionHandler,
                staticSection);
        // A section number of 0 or below means no section was reserved for that kind of MRI.
        return (isStaticAtomicIfMRI && (0 < staticSection.getAtomicMRISection()))
                || (!isStaticAtomicIfMRI && (0 < staticSection.getNonAtomicMRISection()));
    }

    /**
     * Returns whether the given static SQL should be run as a multi-row-insert (MRI): it has to be
     * a candidate for static MRI and a section has to be reserved for MRI.
     *
     * @param connectionExecutionHandler
     * @param dbInfo for current database
     * @param isStaticStatement the SQL mode. If a dynamic statement is given it returns
     *            {@code false}.
     * @param staticSection the statement definition recalled
     * @param autoGenKeysRequested_ whether or not auto generated keys are requested.
     * @return whether or not to attempt static MRI.
     */
    public static boolean attemptStaticMRIForStatement(ConnectionExecutionHandler connectionExecutionHandler,
            DBInfo dbInfo, boolean isStaticStatement, ProfileSection staticSection,
            boolean autoGenKeysRequested_) {

        // The candidate check runs first, so the handler and section are only consulted for static
        // MRI candidates.
        return (StaticProfileConstants.isCandidateForStaticMRI_staticRuntimeCheck(dbInfo,
                isStaticStatement, staticSection, autoGenKeysRequested_))
                && (StaticProfileConstants.isSectionReservedForMRI(
                connectionExecutionHandler, staticSection));
    }

    /**
     * Returns whether a multi-row insert would be atomic: the atomic MRI property is set to YES and
     * the section is an insert.
     *
     * @param connectionExecutionHandler
     * @param staticSection
     * @return whether the multi-row insert would be atomic.
     */
    public static boolean isStaticAtomicIfMRI(ConnectionExecutionHandler connectionExecutionHandler,
            ProfileSection staticSection) {
        // A null section gives false here, but isSectionReservedForMRI still reads from the
        // section afterwards.
        return (connectionExecutionHandler.isAtomicMRIPropertySetToYES() && (null != staticSection)
                && (staticSection.isInsert()));
    }

    /**
     * Determines if the current DatabaseProduct level is greater than or equal to the target
     * version.
     *
     * @param currentDBInfo - dbProductLevel to be tested for.
     * @param targetMajorVersion
     * @param targetMinorVersion
     * @param targetModificationLevel target modification level or null if the test is supposed to
     *            match any modification level
     *
     * @return true if DBInfo obtained from the statements connection is greater than or equal to
     *         target version and false otherwise
     */
    public static boolean isDatabaseProductLevelGreaterThanOrEqualTo(DBInfo currentDBInfo,
            int targetMajorVersion, int targetMinorVersion, Character targetModificationLevel) {
        // A null DBInfo is compared as version 0.0 with no modification level. A positive target
        // therefore returns false, and only targets at or below 0.0 return true.
        if (null == currentDBInfo)
            currentDBInfo = DBInfo.dummyDBInfo_;

        /* Case 1: Major Version is larger than target */
        if (currentDBInfo.normalizedNFMDatabaseMajorVersion_ > targetMajorVersion)
            return true;

        /* Case 2: Major Version == target, Minor Version > target */
        if (currentDBInfo.normalizedNFMDatabaseMajorVersion_ == targetMajorVersion) {
            if (currentDBInfo.normalizedNFMDatabaseMinorVersion_ > targetMinorVersion)
                return true;

            /* Case 3: Major Version == target, Minor Version == target, Mod Level >= target */
            if (currentDBInfo.normalizedNFMDatabaseMinorVersion_ == targetMinorVersion) {
                // With no target modification level, an exact major and minor match is enough.
                // This is the mirror of isDatabaseProductLevelLessThan, which returns false in the
                // same case, so for the same inputs the two methods always give opposite answers.
                if (null == targetModificationLevel)
                    return true; // ... because we accept any modification level, and the major and
                                 // minor levels match exactly

                Character currentDatabaseModificationLevel = currentDBInfo.normalizedNFMDatabaseModificationLevel_;

                // Treat a NULL modification level for our comparison purposes as '0' as it is the
                // lowest possible value.
                if (null == currentDatabaseModificationLevel)
                    currentDatabaseModificationLevel = new Character('0');

                // Note - comparison is character compare, assuming well defined modification levels
                // of the target database.
                if (currentDatabaseModificationLevel.charValue() >= targetModificationLevel
                        .charValue())
                    return true;
            }
        }

        return false;
    }

    /**
     * Determines if the current DatabaseProduct level is less than the target version.
     *
     * @param currentDBInfo - dbProductLevel to be tested for.
     * @param targetMajorVersion
     * @param targetMinorVersion
     * @param targetModificationLevel target modification level or null if the test is supposed to
     *            match any modification level
     *
     * @return true if DBInfo obtained from the statements connection is less than target version
     *         and false otherwise
     */
    public static boolean isDatabaseProductLevelLessThan(DBInfo currentDBInfo,
            int targetMajorVersion, int targetMinorVersion, Character targetModificationLevel) {
        if (null == currentDBInfo)
            currentDBInfo = DBInfo.dummyDBInfo_;

        /* Case 1: Major Version is smaller than target */
        if (currentDBInfo.normalizedNFMDatabaseMajorVersion_ < targetMajorVersion)
            return true;

        /* Case 2: Major Version == target, Minor Version < target */
        if (currentDBInfo.normalizedNFMDatabaseMajorVersion_ == targetMajorVersion) {
            if (currentDBInfo.normalizedNFMDatabaseMinorVersion_ < targetMinorVersion)
                return true;

            /* Case 3: Major Version == target, Minor Version == target, Mod Level < target */
            if (currentDBInfo.normalizedNFMDatabaseMinorVersion_ == targetMinorVersion) {
                // A null target level means any level matches, so a version with equal major and
                // minor numbers is never below the target.
                if (null == targetModificationLevel)
                    return false; // ... because if we accept any modification level, then we can't
                                  // be below this level for the given major and minor levels.

                Character currentDatabaseModificationLevel = currentDBInfo.normalizedNFMDatabaseModificationLevel_;

                // Treat a NULL modification level for our comparison purposes as '0' as it is the
                // lowest possible value.
                if (null == currentDatabaseModificationLevel)
                    currentDatabaseModificationLevel = new Character('0');

                // Note - comparison is character compare, assuming well defined modification levels
                // of the target database.
                if (currentDatabaseModificationLevel.charValue() < targetModificationLevel
                        .charValue())
                    return true;
            }
        }

        return false;
    }

    /**
     * Detects whether auto generated keys are requested: column names or column indexes are given,
     * or an auto generated key indicator other than NO_GENERATED_KEYS is used.
     *
     * @param autoGeneratedKeyColumnNames
     * @param autoGeneratedKeyColumnIndexes
     * @param autoGeneratedKeyIndicator
     * @return boolean indicating that the auto generated keys are to be obtained by the static SQL.
     */
    public static boolean areAutoGeneratedKeysRequested(String[] autoGeneratedKeyColumnNames,
            int[] autoGeneratedKeyColumnIndexes, int autoGeneratedKeyIndicator) {
        // Any non-null names or indexes array counts as a request, even an empty one. An indicator
        // only counts if it is non-zero and is not Statement.NO_GENERATED_KEYS.
        return (null != autoGeneratedKeyColumnNames)
                || (null != autoGeneratedKeyColumnIndexes)
                || (StaticProfileConstants.isJDBCMethodWithAGKIndicatorParameterUsed(autoGeneratedKeyIndicator)
                && (Statement.NO_GENERATED_KEYS != autoGeneratedKeyIndicator));
    }

    /**
     * Detects whether auto generated keys are requested by the statement described in the XML
     * statement element.
     *
     * @param statementElement XML
     * @return boolean indicating that the auto generated keys are to be obtained by the static SQL.
     */
    public static boolean areAutoGeneratedKeysRequested(Element statementElement) {

        // Value needed in each of the use cases below to base decision upon
        String[] autoGenColNames;
        int[] autoGenColIndexes;
        int autoGenColIndicator;

        // AGKs and autoGenKeyIndicator under the statement element
        Element autoGeneratedColumnNames_Element = (Element) (statementElement
                .getElementsByTagName("autoGeneratedColumnNames")).item(0);

        Element autoGeneratedColumnIndexes_Element = (Element) statementElement
                .getElementsByTagName("autoGeneratedColumnIndexes").item(0);

        /* Check autoGeneratedcolumnNames */
        autoGenColNames = null;
        // An element with no children leaves the array null, so it does not count as a request. An
        // element holding only whitespace text still has a child and yields an empty, non-null
        // array.
        if ((null != autoGeneratedColumnNames_Element) && autoGeneratedColumnNames_Element.hasChildNodes()) {
            NodeList list = autoGeneratedColumnNames_Element.getElementsByTagName("columnName");
            autoGenColNames = new String[list.getLength()];
            for (int j = 0; j < list.getLength(); j++)
                autoGenColNames[j] = list.item(j).getTextContent();
        }

        /* Check autoGeneratedcolumnIndexes */
        autoGenColIndexes = null;
        if ((null != autoGeneratedColumnIndexes_Element) && autoGeneratedColumnIndexes_Element.hasChildNodes()) {
            NodeList list = autoGeneratedColumnIndexes_Element.getElementsByTagName("columnIndex");
            autoGenColIndexes = new int[list.getLength()];
            for (int j = 0; j < list.getLength(); j++)
                autoGenColIndexes[j] = Integer.parseInt(list.item(j).getTextContent());
        }

        autoGenColIndicator = StaticProfileConstants.getAGKColumnIndicator(statementElement);
        return StaticProfileConstants.areAutoGeneratedKeysRequested(autoGenColNames, autoGenColIndexes, autoGenColIndicator);

    }

    /**
     * Detects whether a JDBC method with auto generated keys parameters was used.
     *
     * @param autoGeneratedKeyColumnNames
     * @param autoGeneratedKeyColumnIndexes
     * @param autoGeneratedKeyIndicator
     * @return boolean indicating that the auto generated keys feature is exercised
     */
    public static boolean isAutoGeneratedKeysJDBCMethodUsed(String[] autoGeneratedKeyColumnNames,
            int[] autoGeneratedKeyColumnIndexes, int autoGeneratedKeyIndicator) {
        // Either of these is true for any non-zero indicator, including NO_GENERATED_KEYS. The
        // result is false only when both arrays are null and the indicator is 0.
        return StaticProfileConstants.areAutoGeneratedKeysRequested(autoGeneratedKeyColumnNames,
                autoGeneratedKeyColumnIndexes, autoGeneratedKeyIndicator)
                || StaticProfileConstants.isJDBCMethodWithAGKIndicatorParameterUsed(autoGeneratedKeyIndicator);
    }

    /**
     * Detects whether a JDBC method with auto generated keys parameters was used by the statement
     * described in the XML statement element.
     *
     * @param statementElement XML {@code <statement>}
     * @return boolean indicating that the auto generated keys feature is exercised
     */
    public static boolean isAutoGeneratedKeysJDBCMethodUsed(Element statementElement) {
        if (true == StaticProfileConstants.areAutoGeneratedKeysRequested(statementElement))
            return true;

        /* Check autoGeneratedKeyIndicator */
        int autoGeneratedcolumnIndicator = StaticProfileConstants.getAGKColumnIndicator(statementElement);
        return StaticProfileConstants.isJDBCMethodWithAGKIndicatorParameterUsed(autoGeneratedcolumnIndicator);

    }

    /**
     * This returns 0 when the element is absent or its text is empty. Zero is the value that
     * isJDBCMethodWithAGKIndicatorParameterUsed treats as "no indicator given".
     */
    private static int getAGKColumnIndicator(Element statementElement) {
        int autoGeneratedcolumnIndicator = 0;
        Element autoGeneratedcolumnIndicatorElement = (Element) statementElement
                .getElementsByTagName("autoGeneratedcolumnIndicator").item(0);
        if (null != autoGeneratedcolumnIndicatorElement) {
            final String autoGeneratedcolumnIndicatorString = autoGeneratedcolumnIndicatorElement
                    .getTextContent();
            // Only an empty string is skipped; whitespace text is still handed to the parser.
            if (!autoGeneratedcolumnIndicatorString.equals("")) /* Avoid parsing empty strings */
                autoGeneratedcolumnIndicator = StaticProfileCaptureHelper
                        .getAutoGenColIndicator(autoGeneratedcolumnIndicatorString);
        }
        return autoGeneratedcolumnIndicator;
    }

    private static boolean isJDBCMethodWithAGKIndicatorParameterUsed(int autoGeneratedcolumnIndicator) {
        int autoGeneratedColumnIndicator_Default = 0;
        return ((autoGeneratedColumnIndicator_Default != autoGeneratedcolumnIndicator));
    }

    /**
     * Detects whether the user SQL is nested in a SELECT to retrieve auto generated keys: the
     * processedSql is set and the auto generated keys indicator is RETURN_GENERATED_KEYS or -1.
     *
     * @param processedSql the processed form of the user SQL.
     * @param autoGenKeysIndicator
     * @return boolean indicating whether the processed SQL is to be used.
     */
    public static boolean userSQLIsNestedInASELECTForAGKs(String processedSql,
            int autoGenKeysIndicator) {
        boolean isProcessedSQLSetInXML = ((null != processedSql) && StaticProfileConstants.isValueSet(processedSql));
        // -1 is accepted alongside Statement.RETURN_GENERATED_KEYS as meaning keys are returned.
        return isProcessedSQLSetInXML && ((Statement.RETURN_GENERATED_KEYS == autoGenKeysIndicator) || (-1 == autoGenKeysIndicator));
    }

    /**
     * Detects whether the user SQL of the statement described in the XML statement element is
     * nested in a SELECT to retrieve auto generated keys.
     * 
     * @param statementElement {@code <statement>}
     * @return boolean indicating whether the processed SQL is to be used.
     */
    public static boolean userSQLIsNestedInASELECTForAGKs(Element statementElement) {

        String processedSql = XmlFileHelper.getProcessedSql(statementElement);

        // This defaults to 0 when the element is absent. That makes the method return false
        // however processedSql is set.
        int autoGenColIndicator = 0;
        NodeList autoGenColIndicators = statementElement
                .getElementsByTagName("autoGeneratedcolumnIndicator");
        if ((null != autoGenColIndicators) && (0 < autoGenColIndicators.getLength())) {
            Element autoGenColIndicatorElement = (Element) autoGenColIndicators.item(0);
            if (null != autoGenColIndicatorElement) {
                Integer statementId = XmlFileHelper.getAttributeValueInteger(statementElement,
                        "id", false, null);
                // The statement id is passed only for message context; 0 is the default used when
                // the text can't be read as an integer.
                autoGenColIndicator = XmlFileHelper.getElementTextValueInteger(
                        autoGenColIndicatorElement, statementId, 0);
            }
        }
        return StaticProfileConstants.userSQLIsNestedInASELECTForAGKs(processedSql, autoGenColIndicator);
    }

    /**
     * Determines whether the SQL statement can be executed statically against the {@code dbInfo}.
     *
     * @param dbInfo object describing the database product name and version.
     * @param groupName the name of the statement set.
     * @param sqlStatementId the string representation of the static SQL statement ID.
     * @param sqlStatementType the static SQL statement type.
     * @param doesStatementRequestAGKs whether an AGKs feature has been invoked.
     * @param isProcessedSqlSet whether the processedSql tag is set.
     * @param sqlString the String representation of the user SQL
     * @return <ul>
     *         <li>{@code null} if the SQL statement can be executed statically.</li>
     *         <li>If the statement cannot be executed statically a non-null string representing the
     *         failure will be returned.</li>
     *         </ul>
     */
    public static String canSQLExecuteStatically(DBInfo dbInfo, String groupName,
            String sqlStatementId, SqlStatementType sqlStatementType,
            boolean doesStatementRequestAGKs, boolean isProcessedSqlSet, String sqlString) {
        boolean dbInfoWasNull = false;
        if (null == dbInfo) {
            dbInfo = DBInfo.dummyDBInfo_;
            dbInfoWasNull = true;
        }

        // Check for AGKs errors
        if (!isProcessedSqlSet || !doesStatementRequestAGKs)
            return null;
        switch (dbInfo.databaseType_) {
            case DB2forZOS:
                // On z/OS an INSERT is accepted at any version. Other statement types need at
                // least V9.1 at level '0'.
                if ((SqlStatementType.INSERT != sqlStatementType)
                        && !StaticProfileConstants.isDatabaseProductLevelGreaterThanOrEqualTo(dbInfo,
                                StaticProfileConstants.minimumDb2ZosMajorVersionForSelectFromUDMSupport_,
                                StaticProfileConstants.minimumDb2ZosMinorVersionForSelectFromUDMSupport_,
                                '0'))
                    return Messages.getText("MSG_STMT_NOT_STATIC_BECAUSE_OLD_DB2", groupName,
                            sqlStatementId, "IBM DB2 for z/OS", dbInfo.databaseProductVersion_,
                            sqlStatementType, StaticProfileConstants.minimumDb2ZosVersionForSelectFromUDMSupport,
                            sqlString);
                else
                    return null;
            case DB2forLUW:
                // MERGE is not supported
                if (SqlStatementType.MERGE == sqlStatementType)
                    return Messages.getText("MSG_STMT_NOT_STATIC_BECAUSE_WRONG_DB2", groupName,
                            sqlStatementId,
                            "IBM DB2 Database for Linux, UNIX, and Windows",
                            dbInfo.databaseProductVersion_, sqlStatementType, sqlString);

                return null;
            case DB2forIBMi:
                // On IBM i only INSERT is accepted, and only from V6R1 on. The type check comes
                // first, so an older system rejecting a non-INSERT reports the wrong-statement
                // message rather than the old-version message.
                if (SqlStatementType.INSERT != sqlStatementType)
                    return Messages.getText("MSG_STMT_NOT_STATIC_BECAUSE_WRONG_DB2", groupName,
                            sqlStatementId, "IBM DB2 for IBM i", dbInfo.databaseProductVersion_,
                            sqlStatementType, sqlString);

                if (!StaticProfileConstants.isDatabaseProductLevelGreaterThanOrEqualTo(dbInfo,
                        StaticProfileConstants.minimumDB2iSeriesMajorVersionForSelectFromInsertSupport_,
                        StaticProfileConstants.minimumDB2iSeriesMinorVersionForSelectFromInsertSupport_,
                        '0'))
                    return Messages.getText("MSG_STMT_NOT_STATIC_BECAUSE_OLD_DB2", groupName,
                            sqlStatementId, "IBM DB2 for IBM i", dbInfo.databaseProductVersion_,
                            sqlStatementType,
                            StaticProfileConstants.minimumDB2iSeriesVersionForSelectFromInsertSupport_,
                            sqlString);
                else
                    return null;
            default:
                // Any database that is not a recognized DB2 type falls here. That includes Other,
                // so a DB2 with an unrecognized version string also yields a failure message.
                String canSQLExecuteStatically = Messages.getText("MSG_STMT_NOT_STATIC_BECAUSE_WRONG_DB2",
                        groupName, sqlStatementId, dbInfo.databaseProductName_,
                        dbInfo.databaseProductVersion_, sqlStatementType, sqlString);

                // A DBInfo that was null on entry is reported as null here, not as the dummy
                // substituted above.
                DBInfo dbInfoToPrint = dbInfoWasNull ? null : dbInfo;
                canSQLExecuteStatically = Messages.getText("ERR_INVALID_SWITCH_CASE", dbInfoToPrint)
                        + "  " + canSQLExecuteStatically;

                return canSQLExecuteStatically;
        }
    }

    private static final BigInteger zeroBigInteger__ = new BigInteger("0");
    private static final BigDecimal zeroBigDecimal__ = new BigDecimal(0);

    /**
     * Read a {@link String} and its numerical value as a number of the type specified. Valid
     * {@code Class}s are: {@link Integer}, {@link Long}, {@link BigInteger}, and
     * {@link BigDecimal}.
     *
     * @param numberAsString the string with a representation of a number. Must not be null.
     * @param T the class of the desired number type.
     * @param canBeNegative whether the number can be a negative number or if the method should
     *            return the value as the lowest non-negative number (zero).
     * @return {@code T} the value in the {@link String}.
     * @throws NumberFormatException if the string does not contain a parsable number.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Number> T readStringAsNumber(String numberAsString, Class<? extends Number> T, boolean canBeNegative) throws NumberFormatException {

        // T is compared by class identity, so a subclass of the supported types falls through to
        // the exception.
        if (BigInteger.class == T) {
            BigInteger bigInteger = new BigInteger(numberAsString);

            if (!canBeNegative && StaticProfileConstants.zeroBigInteger__.compareTo(bigInteger) > 0)
                bigInteger = StaticProfileConstants.zeroBigInteger__;

            return (T) bigInteger;

        } else if (Integer.class == T) {
            // Pull the specified value into a Java safe integer
            int newInt = StaticProfileConstants.toInt(new BigInteger(numberAsString));

            // Negative values become 0 when canBeNegative is false. For example, "-7" gives 0.
            if (!canBeNegative && 0 > newInt)
                newInt = 0;

            return (T) new Integer(newInt);

        } else if (Long.class == T) {
            // Pull the specified value into a Java safe long
            long newLong = StaticProfileConstants.toLong(new BigInteger(numberAsString));

            if (!canBeNegative && 0l > newLong)
                newLong = 0l;

            return (T) new Long(newLong);
        } else if (BigDecimal.class == T) {
            // A negative BigDecimal is replaced by the shared zero instance, which has scale 0, so
            // "-1.50" gives 0 and not 0.00.
            BigDecimal bigDecimal = new BigDecimal(numberAsString);

            if (!canBeNegative && bigDecimal.compareTo(zeroBigDecimal__) < 0)
                bigDecimal = zeroBigDecimal__;

            return (T) bigDecimal;
        }

        throw ExceptionFactory.createDataRuntimeExceptionForToolsOnlyNoLogging(
                Messages.getText("ERR_INVALID_SWITCH_CASE", T.getCanonicalName()), null,
                11196);

    }

    /**
     * Convert the {@link BigInteger} number into a safe {@code int} type
     *
     * @param bigInteger a big integer value to try to extract into an integer.
     * @return the number, clamped to the range of {@code int}.
     */
    public static int toInt(BigInteger bigInteger) {
        // The value is clamped because intValue() alone would keep only the low 32 bits. For
        // example, 2^31 would wrap to Integer.MIN_VALUE.
        if (bigInteger.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0)
            return Integer.MAX_VALUE;
        else if (bigInteger.compareTo(BigInteger.valueOf(Integer.MIN_VALUE)) < 0)
            return Integer.MIN_VALUE;

        return bigInteger.intValue();
    }

    /**
     * Convert the {@link BigInteger} number into a safe {@code long} type
     * 
     * @param bigInteger a big integer value to try to extract into a long.
     * @return the number, clamped to the range of {@code long}.
     */
    public static long toLong(BigInteger bigInteger) {
        // This clamp works like toInt's. Without it, longValue() would wrap 2^63 to
        // Long.MIN_VALUE.
        if (bigInteger.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0)
            return Long.MAX_VALUE;

        else if (bigInteger.compareTo(BigInteger.valueOf(Long.MIN_VALUE)) < 0)
            return Long.MIN_VALUE;

        return bigInteger.longValue();
    }

    /**
     * Utility method to translate the isolation level into a representative string value based upon
     * the specified return value as a number.
     * 
     * @param isolationLevel the isolation level as a number
     * @param usingJCC {@code true} implies that the values returned by JCC are allowed as return
     *            values
     * @return the text description of the isolation level
     */
    public static String getIsolationLevelAsString(int isolationLevel, boolean usingJCC) {

        switch (isolationLevel) {

            case Connection.TRANSACTION_NONE:
                return "java.sql.Connection.TRANSACTION_NONE"; // 0

            case Connection.TRANSACTION_READ_UNCOMMITTED:
                return "java.sql.Connection.TRANSACTION_READ_UNCOMMITTED"; // 1

            case Connection.TRANSACTION_REPEATABLE_READ:
                return "java.sql.Connection.TRANSACTION_REPEATABLE_READ"; // 4

            case Connection.TRANSACTION_READ_COMMITTED:
                return "java.sql.Connection.TRANSACTION_READ_COMMITTED"; // 2

            case Connection.TRANSACTION_SERIALIZABLE:
                return "java.sql.Connection.TRANSACTION_SERIALIZABLE"; // 8

            // The JCC-only values -2 and -1 get names only when usingJCC is set. Otherwise they
            // break out of the switch and return the plain number.
            case -2: // a JCC value
                if (usingJCC) return "com.ibm.db2.jcc.DB2Connection.TRANSACTION_IDS_LAST_COMMITTED"; // -2
                else
                    break;

            case -1: // a JCC value
                if (usingJCC) return "com.ibm.db2.jcc.DB2Connection.TRANSACTION_IDS_CURSOR_STABILITY"; // -1
                else
                    break;

        }

        // Return a value by default, or if it is not a recognized value.
        return Integer.toString(isolationLevel);
    }

    public static enum DatabaseType {
        DB2forZOS, DB2forLUW, DB2forIBMi, Derby, Informix, Oracle, Other;

        /**
         * Only the three DB2 types count. An unrecognized DB2 variant is typed Other, so this
         * returns false for it.
         */
        public boolean isDB2() {
            switch (this) {
                case DB2forZOS:
                case DB2forLUW:
                case DB2forIBMi:
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Utility class to contain details pertaining to a database connection.
     */
    public static class DBInfo {
        public final String databaseProductName_;
        public final String databaseProductVersion_;
        public int normalizedNFMDatabaseMajorVersion_;
        public int normalizedNFMDatabaseMinorVersion_;
        public Character normalizedNFMDatabaseModificationLevel_;

        public final DatabaseType databaseType_;
        public final String databaseTypeDisplayName_;
        public final boolean supportsDecFloat_;
        public final boolean supportsBigInt_;
        public final boolean supportsTimestampPrecisionGreaterThan6_;
        public final boolean supportsSpecialRegisterPRECISION_;
        public final boolean supportsTimestampWithTimeZone_;
        public final boolean supportsMRI_;

        public DBInfo(DatabaseMetaData dbmd) throws SQLException {
            this(dbmd.getDatabaseProductName(), dbmd.getDatabaseProductVersion(),
                    dbmd.getDatabaseMajorVersion(), dbmd.getDatabaseMinorVersion());
        }

        public DBInfo(String databaseProductName, String databaseProductVersion, int databaseMajorVersion, int databaseMinorVersion) {
            this.databaseProductName_ = databaseProductName;
            this.databaseProductVersion_ = databaseProductVersion;
            // The major and minor versions are not final because the z/OS compatibility-mode
            // normalization below may lower them.
            this.normalizedNFMDatabaseMajorVersion_ = databaseMajorVersion;
            this.normalizedNFMDatabaseMinorVersion_ = databaseMinorVersion;

            // First deal with the type of DB and if we know it or not.
            if (null == databaseProductName_) {
                databaseType_ = DatabaseType.Other;
                databaseTypeDisplayName_ = "unknown";
            } else if (databaseProductName_.startsWith(StaticProfileConstants.databaseProductNamePrefix_db2ForZOSnLUW)) {
                // DB2 for z/OS or DB2 for LUW, distinguished by the product version
                if (null == databaseProductVersion_) {
                    databaseType_ = DatabaseType.Other;
                    databaseTypeDisplayName_ = "DB2 - unknown version";
                } else if (databaseProductVersion_.startsWith(StaticProfileConstants.databaseProductVersion_db2ForZosStart)) {
                    databaseType_ = DatabaseType.DB2forZOS;
                    databaseTypeDisplayName_ = "IBM DB2 for z/OS";
                } else if (databaseProductVersion_.startsWith(StaticProfileConstants.databaseProductVersion_db2ForLUWStart)) {
                    databaseType_ = DatabaseType.DB2forLUW;
                    databaseTypeDisplayName_ = "IBM DB2 Database for Linux, UNIX, and Windows";
                } else {
                    // unknown DB2 variant
                    databaseType_ = DatabaseType.Other;
                    databaseTypeDisplayName_ = "DB2 - unknown version";
                }
            } else if (databaseProductName_.equals(StaticProfileConstants.databaseProductName_db2ForSystemi)) {
                // DB2 for iSeries
                if ((null != databaseProductVersion_)
                        && databaseProductVersion_.startsWith(StaticProfileConstants.databaseProductVersion_db2ForSystemiStart)) {
                    databaseType_ = DatabaseType.DB2forIBMi;
                    databaseTypeDisplayName_ = "IBM DB2 for IBM i";
                } else {
                    // unknown DB2 for iSeries variant
                    databaseType_ = DatabaseType.Other;
                    // The display text is a fixed string and may be shown to users.
                    databaseTypeDisplayName_ = "DB2 for iSerias - unknown version";
                }
            } else if (databaseProductName.toLowerCase().contains("oracle")) {
                databaseType_ = DatabaseType.Oracle;
                databaseTypeDisplayName_ = "Oracle";
            } else if (databaseProductName.startsWith("INFORMIX") || databaseProductName.startsWith("IDS")) {
                databaseType_ = DatabaseType.Informix;
                databaseTypeDisplayName_ = "Informix Dynamic Server";
            } else if (databaseProductName.contains("DERBY")) {
                databaseType_ = DatabaseType.Derby;
                databaseTypeDisplayName_ = "Derby";
            } else {
                databaseType_ = DatabaseType.Other;
                databaseTypeDisplayName_ = "unknown";
            }

            // Second pull the modification level out of the database product version.
            if (!databaseType_.isDB2())
                // Modification levels are only detected for DB2
                normalizedNFMDatabaseModificationLevel_ = null;

            else if ((null != databaseProductVersion_) && (8 <= databaseProductVersion_.length()))
                normalizedNFMDatabaseModificationLevel_ = new Character(
                        databaseProductVersion_.charAt(7));

            else
                normalizedNFMDatabaseModificationLevel_ = null;

            // DB2 for z/OS with a modification level below 5 is in compatibility mode; normalize the
            // version to the level of new-function mode that is available.
            if ((null != normalizedNFMDatabaseModificationLevel_)
                    && (null != databaseProductVersion_) && databaseProductVersion_.startsWith("DSN")) {
                // Only DB2 for z/OS versions starting with "DSN" are normalized. A modification
                // level below 5 is treated as compatibility mode and the version is lowered to the
                // new-function-mode level reached. For example, major 10 with level '2' becomes
                // 9.1 level '5'. A non-digit level character makes Integer.valueOf throw
                // NumberFormatException out of the constructor.
                int modLevel = Integer.valueOf(String
                        .valueOf(normalizedNFMDatabaseModificationLevel_));
                if (modLevel < 5) {
                    // We are in Compatibility Mode (CM)
                    if (11 == normalizedNFMDatabaseMajorVersion_) {
                        normalizedNFMDatabaseMajorVersion_ = 10;
                        normalizedNFMDatabaseMinorVersion_ = 1;
                        normalizedNFMDatabaseModificationLevel_ = new Character('5');
                    } else if (10 == normalizedNFMDatabaseMajorVersion_) {
                        // For V10, levels 2 and 3 normalize to 9.1 and levels 0 and 1 normalize to
                        // 8.1. Level 4 leaves the version unchanged.
                        if ((2 == modLevel) || (3 == modLevel)) {
                            normalizedNFMDatabaseMajorVersion_ = 9;
                            normalizedNFMDatabaseMinorVersion_ = 1;
                            normalizedNFMDatabaseModificationLevel_ = new Character('5');
                        } else if ((0 == modLevel) || (1 == modLevel)) {
                            normalizedNFMDatabaseMajorVersion_ = 8;
                            normalizedNFMDatabaseMinorVersion_ = 1;
                            normalizedNFMDatabaseModificationLevel_ = new Character('5');
                        }
                    } else if (9 == normalizedNFMDatabaseMajorVersion_) {
                        normalizedNFMDatabaseMajorVersion_ = 8;
                        normalizedNFMDatabaseMinorVersion_ = 1;
                        normalizedNFMDatabaseModificationLevel_ = new Character('5');
                    }
                }
            }

            switch (databaseType_) {
                case DB2forZOS: {
                    // These checks run against the already normalized version, so a
                    // compatibility-mode system only gets the features of the level it was
                    // normalized to. The normalization block must therefore stay above this
                    // switch.
                    supportsDecFloat_ = supportsBigInt_ = StaticProfileConstants.isDatabaseProductLevelGreaterThanOrEqualTo(this, 9, 1, '5');
                    supportsTimestampPrecisionGreaterThan6_ = supportsTimestampWithTimeZone_ = StaticProfileConstants.isDatabaseProductLevelGreaterThanOrEqualTo(this, 10, 1, '5');
                    supportsSpecialRegisterPRECISION_ = true;
                    // On z/OS, MRI needs at least the normalized 8.1 level '5'; on the other
                    // databases it is always false.
                    supportsMRI_ = StaticProfileConstants.isDatabaseProductLevelGreaterThanOrEqualTo(this, 8, 1, '5');

                    break;
                }
                case DB2forLUW: {
                    supportsDecFloat_ = StaticProfileConstants.isDatabaseProductLevelGreaterThanOrEqualTo(this, 9, 5, '0');
                    supportsBigInt_ = StaticProfileConstants.isDatabaseProductLevelGreaterThanOrEqualTo(this, 8, 1, '0');
                    supportsTimestampPrecisionGreaterThan6_ = StaticProfileConstants.isDatabaseProductLevelGreaterThanOrEqualTo(this, 9, 7, '0');
                    supportsSpecialRegisterPRECISION_ = false;
                    supportsTimestampWithTimeZone_ = false;
                    supportsMRI_ = false;

                    break;
                }
                case DB2forIBMi: {
                    supportsDecFloat_ = StaticProfileConstants.isDatabaseProductLevelGreaterThanOrEqualTo(this, 6, 1, '0');
                    supportsBigInt_ = StaticProfileConstants.isDatabaseProductLevelGreaterThanOrEqualTo(this, 5, 2, '0');
                    supportsTimestampPrecisionGreaterThan6_ = false;
                    supportsSpecialRegisterPRECISION_ = false;
                    supportsTimestampWithTimeZone_ = false;
                    supportsMRI_ = false;

                    break;
                }
                case Derby:
                case Informix:
                case Oracle:
                case Other:
                default: {
                    // Not supported on other databases
                    supportsDecFloat_ = false;
                    supportsBigInt_ = false;
                    supportsTimestampPrecisionGreaterThan6_ = false;
                    supportsSpecialRegisterPRECISION_ = false;
                    supportsTimestampWithTimeZone_ = false;
                    supportsMRI_ = false;

                    break;
                }
            }
        }

        /**
         * This is used in place of a null DBInfo by the comparison methods and
         * canSQLExecuteStatically. With a null name it is type Other, version 0.0 and no
         * modification level, so every supports flag is false.
         */
        public static final DBInfo dummyDBInfo_ = new DBInfo(null, null, 0, 0);
    }
}
