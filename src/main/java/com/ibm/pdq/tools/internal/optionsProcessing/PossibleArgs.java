/*
 * Defines every utility option as an enum constant. Its constructor turns the letter strings into
 * sets of tools and keeps the flag string, so each query method is a set lookup or a flag test.
 * Static helpers scan values() to find an option by external name, to build the per-tool help
 * order (built once and cached), and to collect artifacts, masked options, and options forbidden
 * on the command line or in defaultOptions. Usage, error and choice text is built from
 * PredefinedOptionValues in their declaration order, not in the order passed to a constant.
 */
package com.ibm.pdq.tools.internal.optionsProcessing;

import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.PureQueryOption;
import com.ibm.pdq.tools.Tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The options of every command line utility.
 * 
 * Each option is described by: its external name (without the dash), a one word example of its value, the tools
 * that allow it, the tools for which it names the artifact to process, the tools that require it, a set of flags,
 * its default value and its predefined values. Tools are given by letter: G generator, C configure, B binder,
 * M merge, R manageRepository, X generatePureQueryXml, V validator, P metadata replacer. Flags: b expects
 * true/false, m accepts multiple values, a allowed for an artifact in an options file, n not allowed in the
 * defaultOptions of an options file, c allowed on the command line together with an options file, k value is
 * masked in output, d value may start with a dash, h not documented in the help, u shown in the tooling, o any
 * value is accepted even when there are predefined values.
 */
public enum PossibleArgs
{
    /**
     * Required for the generator, so getValues lists it first for that tool. It has no 'a' flag,
     * so it cannot be set for an artifact in an options file, but 'c' lets it stay on the command
     * line beside one.
     */
    DATA("data", "scratchWorkspacePath", "G", "", "G", "cu", null),
    /**
     * The 'b' flag gives it the TRUE/FALSE value set. The 'h' flag makes documentInHelp false, so
     * it stays out of help and out of the generator's data properties.
     */
    ALLOW_GETTER_SETTER_METHOD_WITH_PUBLIC_FIELD("allowGetterSetterMethodWithPublicField", "", "G", "", "", "bh", "FALSE"),
    IGNORE_ORPHAN_GETTER_SETTER_METHODS("ignoreOrphanGetterSetterMethods", "", "G", "", "", "bh", "FALSE"),
    ALLOW_MDM_BEAN_RULES("allowMDMBeanRules", "", "G", "", "", "bh", "FALSE"),
    /**
     * Allowed for three tools, but the 'n' flag means it is rejected in the defaultOptions line of
     * an options file.
     */
    OPTIONS_FILE("optionsFile", "optionsFileName", "GCB", "", "", "cn", null),
    USERNAME("username", "username", "GBRX", "", "", "acu", null),
    /**
     * getPossibleArgCheckForDeprecated maps this constant to USERNAME, so getValues leaves it out,
     * yet getValue still finds it by "-user".
     */
    DEPRECATED_USERNAME_BINDER("user", "username", "B", "", "", "achu", null),
    /**
     * The 'k' flag puts this option among those whose values are masked in output; 'd' lets the
     * password begin with a dash.
     */
    PASSWORD("password", "password", "GBRX", "", "", "ackdu", null),
    DEPRECATED_PASSWORD_GENERATOR("pass", "password", "G", "", "", "ackdhu", null),
    /**
     * Required only for generatePureQueryXml, so usageDescription prints it without brackets for
     * that tool alone.
     */
    URL("url", "URL", "GBRX", "", "X", "acu", null),
    DRIVER_NAME("driverName", "driverName", "GRX", "", "", "acu", "com.ibm.db2.jcc.DB2Driver"),
    CONNECTION("connection", "connectionName", "R", "", "", "a", null),
    REPOSITORY_URL("repositoryURL", "URL", "R", "", "", "a", null),
    REPOSITORY_USERNAME("repositoryUsername", "username", "R", "", "", "a", null),
    REPOSITORY_PASSWORD("repositoryPassword", "password", "R", "", "", "akd", null),
    REPOSITORY_DRIVER_CLASS("repositoryDriverClass", "driverName", "R", "", "", "a", null),
    INCREMENTAL_REPOSITORY_URL("incrementalRepositoryURL", "URL", "R", "", "", "a", null),
    INCREMENTAL_REPOSITORY_USERNAME("incrementalRepositoryUsername", "username", "R", "", "", "a", null),
    INCREMENTAL_REPOSITORY_PASSWORD("incrementalRepositoryPassword", "password", "R", "", "", "akd", null),
    INCREMENTAL_REPOSITORY_DRIVER_CLASS("incrementalRepositoryDriverClass", "driverName", "R", "", "", "a", null),
    /**
     * With an empty tools string no tool allows it, so getValues, help and the tooling lists never
     * include it, though getValue still resolves "-port".
     */
    PORT("port", "port", "", "", "", "ch", null),
    /**
     * Names the artifact for the generator and the binder, so usage shows it unbracketed. The 'm'
     * flag renders it as "-interface <interfaceName1> <interfaceName2> ...".
     */
    INTERFACE("interface", "interfaceName", "GB", "GB", "", "mnu", null),
    INTERFACE_IMPL("impl", "implName", "B", "B", "", "mnu", null),
    /**
     * The empty name makes externalOptionName_ just "-". getValue skips this constant, so "-"
     * never resolves to it.
     */
    DEPRECATED_INTERFACE_IMPL("", "implName", "B", "B", "", "mnh", null),
    /**
     * An ordinary option for the generator and manageRepository, but the artifact itself for
     * configure, binder, generatePureQueryXml, validator and metadata replacer.
     */
    PUREQUERY_XML_FILE("pureQueryXml", "pureQueryXml", "GCBRXVP", "CBXVP", "", "aun", null),
    ROOT_PATH("rootPath", "rootPath", "G", "", "", "cu", null),
    USER_CLASSPATH("userClasspath", "userClasspath", "G", "", "", "cu", null),
    NO_CLEANUP("noCleanup", "", "G", "", "", "bc", "FALSE"),
    BASE_DATA_OVERRIDE("baseDataOverride", "baseDataOverrideClassName", "G", "", "", "au", "BaseData"),
    XML_FILE_GENERATOR("xmlFile", "xmlFile", "G", "", "", "au", null),
    OFFLINE_GENERATION_METADATA("offlineGenerationMetadata", "offlineGenerationMetadata", "G", "", "", "a", null),
    COLLECTION("collection", "databaseCollection", "GC", "", "", "au", "NULLID"),
    ROOT_PKG_NAME("rootPkgName", "rootPackageName", "GC", "", "", "anu", null),
    ROOT_PKG_EXCLUSION("rootPkgExclusion", "rootPkgExclusion", "G", "", "", "ah", null),
    /**
     * Hidden from help by 'h', yet its three values still form its predefined set and are used to
     * read and check its value.
     */
    ROOT_PKG_PATTERN("rootPkgPattern", "rootPkgPattern", "G", "", "", "ah", null,
            PredefinedOptionValues.INTERFACE, PredefinedOptionValues.INTERFACE_JAVAPKG,
            PredefinedOptionValues.JAVAPKG_INTERFACE),
    PACKAGE_VERSION("pkgVersion", "packageVersion", "GC", "", "", "au", null),
    ALLOW_STATIC_ROWSET_CURSORS("allowStaticRowsetCursors", "allowStaticRowsetCursors", "C", "", "", "au", null,
            PredefinedOptionValues.READ_ONLY, PredefinedOptionValues.READ_ONLY_FORWARD_ONLY,
            PredefinedOptionValues.READ_ONLY_SCROLLABLE, PredefinedOptionValues.NEVER),
    SQL_LIMIT("sqlLimit", "sqlLimit", "C", "", "", "au", null),
    MARKDDLFORBIND("markDDLForBind", "", "C", "", "", "abu", "FALSE"),
    GROUPSQLBYSPECIALREGISTERS("groupSQLBySpecialRegisters", "", "C", "", "", "abu", "FALSE"),
    GROUP_SQL_BY_STRINGS("groupSQLByStrings", "(string1|string2)", "C", "", "", "au", null),
    GROUP_SQL_BY_JAVAPACKAGES("groupSQLByJavaPackages", "(package1|package2)", "C", "", "", "au", null),
    SETPRESTATUSOFALLPKGS("setPreStatusOfAllPkgs", "FINAL|AUTO|REQUIRED", "C", "", "", "au", null,
            PredefinedOptionValues.FINAL, PredefinedOptionValues.AUTO, PredefinedOptionValues.REQUIRED),
    SETPOSTSTATUSOFALLPKGS("setPostStatusOfAllPkgs", "FINAL|AUTO|REQUIRED", "C", "", "", "au", null,
            PredefinedOptionValues.FINAL, PredefinedOptionValues.AUTO, PredefinedOptionValues.REQUIRED),
    REMOVEINACTIVESQLBEFORE("removeSQLInactiveForDays", "days", "CM", "", "", "au", null),
    REMOVE_INVALID_SQL("removeInvalidSQL", "", "C", "", "", "abu", "FALSE"),
    RESTORE_INVALID_SQL_FORCE("restoreInvalidSQLForce", "", "C", "", "", "abu", "FALSE"),
    MAX_MISSING_SECTIONS("maxMissingSections", "number", "C", "", "", "ah", null),
    LOCATION_MAP("replaceLocation", "(old>new)", "CP", "", "", "au", null),
    SCHEMA_MAP("replaceSchemas", "(old>new)", "CP", "", "", "au", null),
    /**
     * The values are passed as CS, NC, RS, RR, UR, but the EnumSet keeps declaration order, so
     * usage text shows RR|RS|CS|UR|NC.
     */
    ISOLATION_LEVEL("isolationLevel", "isolationLevel", "B", "", "", "au", null,
            PredefinedOptionValues.CS, PredefinedOptionValues.NC, PredefinedOptionValues.RS,
            PredefinedOptionValues.RR, PredefinedOptionValues.UR),
    FORCE_SINGLE_BIND_ISOLATION("forceSingleBindIsolation", "", "GC", "", "", "abu", "FALSE"),
    BIND_OPTIONS("bindOptions", "<optionKey> <value>", "B", "", "", "adu", null),
    PKG_COMMENT_STRING("pkgComment", "comment", "B", "", "", "au", null),
    SINGLETON_SELECT("singletonSelect", "", "B", "", "", "ab", "FALSE"),
    STATEMENT_BIND_ERROR("statementBindError", "statementBindError", "B", "", "", "au", null,
            PredefinedOptionValues.REMOVE, PredefinedOptionValues.MARK_INVALID),
    GENERATE_DBRM("generateDBRM", "", "B", "", "", "abu", "FALSE"),
    OUTPUT_DBRM_PATH("outputDBRMPath", "outputDBRMPath", "B", "", "", "au", null),
    CLEAN_CONFIGURE("cleanConfigure", "", "C", "", "", "abu", "FALSE"),
    SHOW_DETAILS("showDetails", "", "GCBMRP", "", "", "abcu", "FALSE"),
    VALIDATE_XML("validateXml", "", "CBMP", "", "", "abu", "FALSE"),
    /**
     * The 'o' flag makes getExceptionIfValueNotOneOfPredefinedOptionValues false, so values
     * outside the four listed are accepted; with 'm' it can take several values.
     */
    CONFIGURE_WARNING("configureWarning", "configureWarning", "B", "", "", "amou", null,
            PredefinedOptionValues.INCREMENTAL_SPECIAL_REGISTER_VALUES_PRESENT,
            PredefinedOptionValues.SPECIAL_REGISTER_VALUES_SET_MISSING,
            PredefinedOptionValues.SPECIAL_REGISTER_GROUPING_INCONSISTENT,
            PredefinedOptionValues.MULTIPLE_SPECIAL_REGISTER_VALUES_SETS),
    OPTIONS_FILE_FORBIND("optionsFileForBind", "optionsFileForBind", "CR", "", "", "a", null),
    OPTIONS_FILE_FORCONFIGURE("optionsFileForConfigure", "optionsFileForConfigure", "R", "", "", "", null),
    ARCHIVE("archive", "myapp.jar", "B", "", "", "c", null),
    BIND_AUTO_DETECT("autoDetectBindPropsFile", "", "B", "", "", "b", "FALSE"),
    /**
     * Like PORT, no tool letter is given, so it appears in no tool's option list.
     */
    BIND_FROM_ARCHIVE("bindFromArchive", "myapp.jar", "", "", "", "ch", null),
    BIND_DIFF_ONLY("differenceOnly", "", "B", "", "", "abcu", "FALSE"),
    GRANT_OPTIONS("grant", "grantees (value, value...)", "BR", "", "", "au", null),
    REVOKE("revoke", "grantees (value, value...)", "R", "", "", "", null),
    VERIFY_PACKAGES("verifyPackages", "verifyPackages", "B", "", "", "cu", null,
            PredefinedOptionValues.DETAIL, PredefinedOptionValues.SUMMARY),
    INPUT_PUREQUERY_XML("inputPureQueryXml", "inputPureQueryXml", "M", "", "", "amn", null),
    INPUT_PUREQUERY_XML_GROUP("inputPureQueryXmlGroup", "inputPureQueryXmlGroup", "M", "", "", "an", null),
    BASE_FILE("baseFile", "baseFile", "M", "", "", "n", null),
    /**
     * The artifact for merge and a required option for the metadata replacer, so usage prints it
     * unbracketed for both tools.
     */
    OUTPUT_PUREQUERY_XML("outputPureQueryXml", "outputPureQueryXml", "MP", "M", "P", "n", null),
    INPUT_SQL("inputSql", "inputSql", "X", "", "", "a", null),
    DSC_FILTER("dynamicStatementCacheFilter", "filter", "X", "", "", "a", null),
    STATEMENT_DELIMITER("statementDelimiter", "statementDelimiter", "X", "", "", "ad", ";"),
    /**
     * The 'd' flag is needed here because the default "--" itself begins with a dash.
     */
    COMMENT_START("commentStart", "commentStart", "X", "", "", "ad", "--"),
    /**
     * The default NOT_SET is also one of its predefined values, so getOptionValueFromString
     * resolves it.
     */
    SQL_LITERAL_SUBSTITUTION("sqlLiteralSubstitution", "", "X", "", "", "a", "NOT_SET",
            PredefinedOptionValues.ENABLE, PredefinedOptionValues.DISABLE, PredefinedOptionValues.NOT_SET),
    RESULTSET_TYPE("resultSetType", "resultSetType", "X", "", "", "a", "TYPE_FORWARD_ONLY",
            PredefinedOptionValues.TYPE_FORWARD_ONLY, PredefinedOptionValues.TYPE_SCROLL_SENSITIVE,
            PredefinedOptionValues.TYPE_SCROLL_INSENSITIVE),
    RESULTSET_CONCURRENCY("resultSetConcurrency", "resultSetConcurrency", "X", "", "", "a", "CONCUR_READ_ONLY",
            PredefinedOptionValues.CONCUR_READ_ONLY, PredefinedOptionValues.CONCUR_UPDATABLE),
    RESULTSET_HOLDABILITY("resultSetHoldability", "resultSetHoldability", "X", "", "", "a",
            "HOLD_CURSORS_OVER_COMMIT", PredefinedOptionValues.HOLD_CURSORS_OVER_COMMIT,
            PredefinedOptionValues.CLOSE_CURSORS_AT_COMMIT),
    // Options of the manageRepository utility
    REPOSITORY_SCHEMA("repositorySchema", "repositorySchema", "BR", "", "", "a", null),
    REPOSITORY_TYPE("repositoryType", "repositoryType", "R", "", "", "", null,
            PredefinedOptionValues.PUREQUERY_ONLY, PredefinedOptionValues.REPOSITORY_DATA),
    CREATE("create", "create", "R", "", "", "", null, PredefinedOptionValues.REPOSITORY,
            PredefinedOptionValues.RUNTIME_GROUP),
    UPGRADE("upgrade", "upgrade", "R", "", "", "", null, PredefinedOptionValues.REPOSITORY),
    UPDATE("update", "update", "R", "", "", "", null, PredefinedOptionValues.RUNTIME_GROUP),
    DELETE("delete", "delete", "R", "", "", "", null, PredefinedOptionValues.REPOSITORY,
            PredefinedOptionValues.RUNTIME_GROUP, PredefinedOptionValues.INCREMENTAL),
    ACTIVATE("activate", "activate", "R", "", "", "", null, PredefinedOptionValues.RUNTIME_GROUP),
    DEACTIVATE("deactivate", "deactivate", "R", "", "", "", null, PredefinedOptionValues.RUNTIME_GROUP),
    COPY("copy", "copy", "R", "", "", "", null, PredefinedOptionValues.RUNTIME_GROUP),
    LIST("list", "list", "R", "", "", "", null, PredefinedOptionValues.RUNTIME_GROUP_VERSIONS),
    EXTRACT("extract", "extract", "R", "", "", "", null, PredefinedOptionValues.RUNTIME_GROUP),
    EXPORT("export", "export", "R", "", "", "", null, PredefinedOptionValues.IMPORT_OR_EXPORT_DATA),
    IMPORT("import", "import", "R", "", "", "", null, PredefinedOptionValues.IMPORT_OR_EXPORT_DATA),
    REPORT("report", "report", "R", "", "", "", null, PredefinedOptionValues.PUREQUERY_XML_CHANGES,
            PredefinedOptionValues.RUNTIME_GROUP, PredefinedOptionValues.REPOSITORY_VERSION),
    VERIFY("verify", "verify", "R", "", "", "", null, PredefinedOptionValues.REPOSITORY),
    BIND("bind", "bind", "R", "", "", "", null, PredefinedOptionValues.PACKAGES),
    DUMP("dump", "dump", "R", "", "", "h", null),
    FILE("file", "file", "R", "", "", "", null),
    FORCE("force", "", "R", "", "", "b", "FALSE"),
    GENERATE_SCRIPT_ONLY("generateScriptOnly", "generateScriptOnly", "R", "", "", "", null),
    ACCESS_LEVEL("accessLevel", "accessLevel", "R", "", "", "", null, PredefinedOptionValues.REPOSITORY,
            PredefinedOptionValues.RUNTIME_GROUP),
    PRIVILEGE("privilege", "privilege", "R", "", "", "", null),
    CONTACT_INFORMATION("contact", "contactInformation", "R", "", "", "", null),
    INCREMENTAL_CAPTURE("incrementalCapture", "incrementalCapture", "R", "", "", "", null),
    INPUT_DIRECTORY("inputDirectory", "inputDirectory", "R", "", "", "", null),
    OUTPUT_DIRECTORY("outputDirectory", "outputDirectory", "R", "", "", "", null),
    PUREQUERY_PROPERTIES("pureQueryProperties", "pureQueryProperties", "R", "", "", "", null),
    RUNTIME_GROUP_ID("runtimeGroupId", "runtimeGroupId", "R", "", "", "", null),
    RUNTIME_GROUP_VERSION("runtimeGroupVersion", "runtimeGroupVersion", "R", "", "", "", null),
    SOURCE_VERSION("sourceVersion", "sourceVersion", "R", "", "", "", null),
    TARGET_VERSION("targetVersion", "targetVersion", "R", "", "", "", null),
    NEW_PUREQUERY_XML("newPureQueryXml", "newPureQueryXml", "R", "", "", "", null),
    OLD_PUREQUERY_XML("oldPureQueryXml", "oldPureQueryXml", "R", "", "", "", null),
    REPORT_LENGTH("reportLength", "reportLength", "R", "", "", "", null, PredefinedOptionValues.SHORT,
            PredefinedOptionValues.LONG),
    SUMMARY_LOG_OPTIONS_FILE("summaryLogOptionsFile", "summaryLogOptionsFile", "", "", "", "h", null),
    // Debug options for all tools
    TRACE_FILE("traceFile", "traceFile", "GCBMRXVP", "", "", "cu", null),
    /**
     * Its nine levels print in declaration order:
     * OFF|SEVERE|WARNING|INFO|CONFIG|FINE|FINER|FINEST|ALL.
     */
    TRACE_LEVEL("traceLevel", "traceLevel", "GCBMRXVP", "", "", "cu", null, PredefinedOptionValues.ALL,
            PredefinedOptionValues.CONFIG, PredefinedOptionValues.INFO, PredefinedOptionValues.WARNING,
            PredefinedOptionValues.SEVERE, PredefinedOptionValues.OFF, PredefinedOptionValues.FINE,
            PredefinedOptionValues.FINER, PredefinedOptionValues.FINEST);

    /** Default options file name */
    public static final String defaultOptionsName = "defaultOptions";

    /** External option names begin with this character */
    public static final char argumentFirstCharacter = '-';

    /**
     * Pairs of {option naming the JDBC driver class, option giving the connection}; the default of the first
     * is the driver used when only the second is given.
     */
    public static final PossibleArgs[][] connectionOptions = {{DRIVER_NAME, URL}};

    /** Possible values of options that take one of a fixed set of values. */
    public static enum PredefinedOptionValues
    {
        /**
         * EnumSet iterates in this declaration order, so it sets the order of every value list in
         * usage, error and choice text.
         */
        READ_ONLY, READ_ONLY_FORWARD_ONLY, READ_ONLY_SCROLLABLE, NEVER, RR, RS, CS, UR, NC, DETAIL, SUMMARY, OFF,
        SEVERE, WARNING, INFO, CONFIG, FINE, FINER, FINEST, ALL, TRUE, FALSE, FINAL, AUTO, REQUIRED, REMOVE,
        MARK_INVALID, CONTINUE, INTERFACE, INTERFACE_JAVAPKG, JAVAPKG_INTERFACE, ENABLE, DISABLE, NOT_SET,
        TYPE_FORWARD_ONLY, TYPE_SCROLL_SENSITIVE, TYPE_SCROLL_INSENSITIVE, CONCUR_READ_ONLY, CONCUR_UPDATABLE,
        HOLD_CURSORS_OVER_COMMIT, CLOSE_CURSORS_AT_COMMIT, INCREMENTAL_SPECIAL_REGISTER_VALUES_PRESENT,
        SPECIAL_REGISTER_VALUES_SET_MISSING, SPECIAL_REGISTER_GROUPING_INCONSISTENT,
        /**
         * The only constant whose typed text differs from its name; every other constant uses
         * name().
         */
        MULTIPLE_SPECIAL_REGISTER_VALUES_SETS, INPUT_SQL_DYNAMIC_STATEMENT_CACHE("dynamicStatementCache"), REPOSITORY,
        REPOSITORY_DATA,
        REPOSITORY_VERSION, RUNTIME_GROUP, RUNTIME_GROUP_VERSIONS, PUREQUERY_ONLY, PUREQUERY_XML_CHANGES,
        IMPORT_OR_EXPORT_DATA, INCREMENTAL, PACKAGES, SHORT, LONG;

        /**
         * The text that getOptionValueFromString matches against and that toString prints.
         */
        private final String optionValue_;

        private PredefinedOptionValues()
        {
            optionValue_ = name();
        }

        private PredefinedOptionValues(String optionValue)
        {
            optionValue_ = optionValue;
        }

        /** The value as the user types it (case is ignored when it is read). */
        public String getOptionValue()
        {
            return optionValue_;
        }

        public String toString()
        {
            return getOptionValue();
        }
    }

    /**
     * Includes the leading dash, e.g. "-rootPath".
     */
    private final String externalOptionName_;
    private final String usageDescriptionRepresentation_;
    /**
     * Filled from the letter string by addTools, which also adds GENERATOR_OR_CONFIGURE when the
     * generator or configure is present.
     */
    private final EnumSet<Tool> tools_ = EnumSet.noneOf(Tool.class);
    private final EnumSet<Tool> artifactFor_ = EnumSet.noneOf(Tool.class);
    private final EnumSet<Tool> requiredFor_ = EnumSet.noneOf(Tool.class);
    private final String flags_;
    private final String defaultValue_;
    /**
     * Null when the option neither lists values nor expects a boolean; the methods that read it
     * test for null first.
     */
    private final EnumSet<PredefinedOptionValues> predefinedOptionValues_;

    PossibleArgs(String argumentName, String oneWordExample, String tools, String artifactFor, String requiredFor,
            String flags, String defaultValue, PredefinedOptionValues... predefinedOptionValues)
    {
        // Adding a char to a String concatenates, so "rootPath" becomes "-rootPath".
        externalOptionName_ = argumentFirstCharacter + argumentName;
        usageDescriptionRepresentation_ = oneWordExample;
        addTools(tools_, tools);
        addTools(artifactFor_, artifactFor);
        addTools(requiredFor_, requiredFor);
        flags_ = flags;
        defaultValue_ = defaultValue;
        // EnumSet.of(first, rest...) needs a separate first element, so the array's head is passed
        // twice and the set drops the duplicate. An empty array falls through to the boolean case
        // or to null.
        if (0 != predefinedOptionValues.length) {
            predefinedOptionValues_ = EnumSet.of(predefinedOptionValues[0], predefinedOptionValues);
        }
        else if (hasFlag('b')) {
            // Boolean options get TRUE/FALSE as their fixed values, so usage shows TRUE|FALSE and
            // value checks use this set.
            predefinedOptionValues_ = EnumSet.of(PredefinedOptionValues.TRUE, PredefinedOptionValues.FALSE);
        }
        else {
            predefinedOptionValues_ = null;
        }
    }

    private static void addTools(EnumSet<Tool> set, String letters)
    {
        // An empty string leaves the set empty, so the option is allowed for, the artifact of, or
        // required by no tool.
        for (char letter : letters.toCharArray()) {
            // The letter's position in this string is the Tool ordinal: G is 0 and P is 9.
            // Positions 6 and 7 are blanks, so no letter selects those tools. A letter missing
            // from the string gives index -1 and an ArrayIndexOutOfBoundsException.
            set.add(Tool.values()["GCBMRX  VP".indexOf(letter)]);
        }
        // An option of the generator or of configure is an option of the combined tool as well.
        if (set.contains(Tool.GENERATOR) || set.contains(Tool.CONFIGURE)) {
            set.add(Tool.GENERATOR_OR_CONFIGURE);
        }
    }

    private boolean hasFlag(char flag)
    {
        // indexOf returns -1 when the letter is absent, so a match at any position counts as the
        // flag being set.
        return 0 <= flags_.indexOf(flag);
    }

    public String externalOptionName()
    {
        // The deprecated implementation option has no name of its own; it is the value of the binder's
        // command line, reported as -impl.
        if (DEPRECATED_INTERFACE_IMPL == this) {
            return INTERFACE_IMPL.externalOptionName();
        }
        return externalOptionName_;
    }

    public String externalOptionNameWithoutDash()
    {
        // Drops the dash, so "-rootPath" becomes "rootPath", and the deprecated implementation
        // option gives "impl".
        return externalOptionName().substring(1);
    }

    public String toString()
    {
        return externalOptionName();
    }

    /** @return the option with this external name (case is ignored), or null. */
    public static PossibleArgs getValue(String externalName)
    {
        // The comparison includes the dash, so "rootPath" without it finds nothing. The first
        // match in declaration order is returned, e.g. "-USER" gives DEPRECATED_USERNAME_BINDER.
        if (null != externalName) {
            for (PossibleArgs possibleArg : values()) {
                if (DEPRECATED_INTERFACE_IMPL != possibleArg
                        && possibleArg.externalOptionName_.equalsIgnoreCase(externalName)) {
                    return possibleArg;
                }
            }
        }
        return null;
    }

    public boolean isAllowedForTool(Tool tool)
    {
        return tools_.contains(tool);
    }

    public boolean isArtifact(Tool tool)
    {
        return artifactFor_.contains(tool);
    }

    public boolean isRequiredOption(Tool tool)
    {
        return requiredFor_.contains(tool);
    }

    public boolean expectsBoolean()
    {
        return hasFlag('b');
    }

    public boolean acceptsMultipleValues(Tool tool)
    {
        // The result depends on the 'm' flag alone; the tool is not consulted.
        return hasFlag('m');
    }

    public boolean isAllowedForAnArtifactInOptionsFile(Tool tool)
    {
        // Needs both the 'a' flag and the tool. PASSWORD has 'a' but is not a configure option, so
        // the result is false for configure.
        return hasFlag('a') && isAllowedForTool(tool);
    }

    public boolean isAllowedInDefaultOptionsInOptionsFile()
    {
        // The 'n' flag marks the options that are rejected in defaultOptions, so this returns its
        // inverse.
        return !hasFlag('n');
    }

    public boolean isAllowedOnCommandLineWhenOptionsFileIsSpecified(Tool tool)
    {
        // The result depends on the 'c' flag alone; the tool is not consulted.
        return hasFlag('c');
    }

    public boolean maskUserValueInOutput()
    {
        return hasFlag('k');
    }

    public boolean isValueAllowedToStartWithDash()
    {
        return hasFlag('d');
    }

    public boolean documentInHelp(Tool tool)
    {
        // Options flagged 'h', and options that belong to other tools, are left out of help.
        return !hasFlag('h') && isAllowedForTool(tool);
    }

    public boolean getExceptionIfValueNotOneOfPredefinedOptionValues()
    {
        // True unless 'o' is set, in which case a value outside the predefined set is accepted.
        return !hasFlag('o');
    }

    public EnumSet<PredefinedOptionValues> predefinedOptionValues()
    {
        return predefinedOptionValues_;
    }

    /** @return the predefined value that the text names (case is ignored), or null. */
    public PredefinedOptionValues getOptionValueFromString(String stringOptionValue)
    {
        // Returns null when there is no predefined set or the text is null. The text is trimmed
        // and compared without case, so " cs " gives CS for ISOLATION_LEVEL.
        if (null != predefinedOptionValues_ && null != stringOptionValue) {
            for (PredefinedOptionValues value : predefinedOptionValues_) {
                if (value.getOptionValue().equalsIgnoreCase(stringOptionValue.trim())) {
                    return value;
                }
            }
        }
        return null;
    }

    public String defaultValueString()
    {
        return defaultValue_;
    }

    public List<String> defaultValueStringAsList()
    {
        // An option without a default gives null, not an empty list.
        return null == defaultValue_ ? null : Collections.singletonList(defaultValue_);
    }

    public String errorMessage(Tool tool)
    {
        // Builds one of three message shapes. Boolean options name TRUE and FALSE; other
        // fixed-value options list their values joined by ", "; all the rest use a key built from
        // the constant name, e.g. MSG_OPTION_SQL_LIMIT_ERROR_MESSAGE.
        if (null != predefinedOptionValues_) {
            if (expectsBoolean()) {
                return Messages.getText("ERR_TRUEFALSE_OPTION", externalOptionName(), PredefinedOptionValues.TRUE,
                        PredefinedOptionValues.FALSE);
            }
            return Messages.getText("ERR_OPTIONVALUE_NOT_IN_PREDEFINED_VALUES1", externalOptionName(),
                    predefinedValuesList(", "));
        }
        return Messages.getText("MSG_OPTION_" + name() + "_ERROR_MESSAGE", externalOptionName());
    }

    public String helpMessage(Tool tool)
    {
        // The key is built from the constant name, so renaming a constant needs a matching message
        // key.
        return Messages.getText("MSG_OPTION_" + name() + "_HELP", externalOptionName());
    }

    private String predefinedValuesList(String separator)
    {
        StringBuilder list = new StringBuilder();
        // Called only where predefinedOptionValues_ is non-null. Values come out in declaration
        // order, joined by the separator, with no separator before the first.
        for (PredefinedOptionValues value : predefinedOptionValues_) {
            if (0 != list.length()) {
                list.append(separator);
            }
            list.append(value.getOptionValue());
        }
        return list.toString();
    }

    public String usageDescription(Tool tool)
    {
        String value;
        // Fixed values take precedence over 'm', so CONFIGURE_WARNING shows its value list rather
        // than numbered placeholders.
        if (expectsBoolean() || null != predefinedOptionValues_) {
            value = predefinedValuesList("|");
        }
        else if (acceptsMultipleValues(tool)) {
            value = "<" + usageDescriptionRepresentation_ + "1> <" + usageDescriptionRepresentation_ + "2> ...";
        }
        else if (BIND_OPTIONS == this || GRANT_OPTIONS == this || REVOKE == this) {
            value = "\"" + usageDescriptionRepresentation_ + "\"";
        }
        else {
            value = "<" + usageDescriptionRepresentation_ + ">";
        }
        String argAndValue = externalOptionName() + " " + value;
        // Required and artifact options print bare and the rest in brackets, so ROOT_PATH for the
        // generator gives [-rootPath <rootPath>].
        return isRequiredOption(tool) || isArtifact(tool) ? argAndValue : "[" + argAndValue + "]";
    }

    public static PossibleArgs getPossibleArgCheckForDeprecated(PossibleArgs possibleArg)
    {
        // Maps each of the three deprecated constants to its replacement; any other option maps to
        // itself.
        switch (possibleArg) {
            case DEPRECATED_INTERFACE_IMPL:
                return INTERFACE_IMPL;
            case DEPRECATED_USERNAME_BINDER:
                return USERNAME;
            case DEPRECATED_PASSWORD_GENERATOR:
                return PASSWORD;
            default:
                return possibleArg;
        }
    }

    public boolean isDeprecated()
    {
        // True only for the three constants that getPossibleArgCheckForDeprecated replaces.
        return getPossibleArgCheckForDeprecated(this) != this;
    }

    /**
     * Built on the first call to getValues and not changed afterwards; all access goes through
     * that synchronized method.
     */
    private static EnumMap<Tool, List<PossibleArgs>> possibleArgsByTool_ = null;

    /**
     * @return the options of the tool in help order: required options first, then the others in declaration
     *         order; deprecated options are left out.
     */
    public static synchronized List<PossibleArgs> getValues(Tool tool)
    {
        // Builds the lists for every tool at once, under the class lock, so later calls only read
        // the map.
        if (null == possibleArgsByTool_) {
            possibleArgsByTool_ = new EnumMap<Tool, List<PossibleArgs>>(Tool.class);
            for (Tool t : Tool.values()) {
                List<PossibleArgs> list = new ArrayList<PossibleArgs>();
                // Pass 0 collects the required options and pass 1 the rest, each in declaration
                // order; for the generator, DATA comes first.
                for (int pass = 0; pass < 2; pass++) {
                    for (PossibleArgs possibleArg : values()) {
                        if (possibleArg.isAllowedForTool(t) && !possibleArg.isDeprecated()
                                && (0 == pass) == possibleArg.isRequiredOption(t)) {
                            list.add(possibleArg);
                        }
                    }
                }
                // Made unmodifiable because the same list is handed to every caller.
                possibleArgsByTool_.put(t, Collections.unmodifiableList(list));
            }
        }
        return possibleArgsByTool_.get(tool);
    }

    public static List<PossibleArgs> getAllArtifacts(Tool tool)
    {
        // Unlike getValues, this keeps deprecated constants and returns a new, mutable list. For
        // the binder it gives INTERFACE, INTERFACE_IMPL, DEPRECATED_INTERFACE_IMPL and
        // PUREQUERY_XML_FILE.
        List<PossibleArgs> artifacts = new ArrayList<PossibleArgs>();
        for (PossibleArgs possibleArg : values()) {
            if (possibleArg.isArtifact(tool)) {
                artifacts.add(possibleArg);
            }
        }
        return artifacts;
    }

    public static Set<PossibleArgs> getAllOptionsWhichMaskUserValueInOutput()
    {
        // Collects the four password constants flagged 'k'.
        EnumSet<PossibleArgs> set = EnumSet.noneOf(PossibleArgs.class);
        for (PossibleArgs possibleArg : values()) {
            if (possibleArg.maskUserValueInOutput()) {
                set.add(possibleArg);
            }
        }
        return set;
    }

    public static Set<PossibleArgs> getPossibleArgsForbiddenOnCommandLineWhenOptionsFileIsSpecified()
    {
        // Collects every option without 'c', whichever tool it belongs to.
        EnumSet<PossibleArgs> set = EnumSet.noneOf(PossibleArgs.class);
        for (PossibleArgs possibleArg : values()) {
            if (!possibleArg.hasFlag('c')) {
                set.add(possibleArg);
            }
        }
        return set;
    }

    public static Set<PossibleArgs> getPossibleArgsForbiddenInDefaultOptions()
    {
        // Collects the options flagged 'n', such as INTERFACE and OUTPUT_PUREQUERY_XML.
        EnumSet<PossibleArgs> set = EnumSet.noneOf(PossibleArgs.class);
        for (PossibleArgs possibleArg : values()) {
            if (!possibleArg.isAllowedInDefaultOptionsInOptionsFile()) {
                set.add(possibleArg);
            }
        }
        return set;
    }

    /**
     * @return the options shown by the tooling for the tool: for the defaultOptions line those allowed there,
     *         otherwise those allowed for an artifact in an options file.
     */
    public static PureQueryOption[] getOptionsAllowedForTooling(Tool tool, boolean isDefaultOptions)
    {
        List<PureQueryOption> options = new ArrayList<PureQueryOption>();
        // Starts from getValues, so the result is in help order and holds only this tool's
        // options, with no deprecated ones.
        for (PossibleArgs possibleArg : getValues(tool)) {
            // Besides the 'u' flag, a defaultOptions line needs the option to lack 'n', while an
            // artifact line needs 'a' and the tool.
            if (possibleArg.hasFlag('u') && (isDefaultOptions ? possibleArg.isAllowedInDefaultOptionsInOptionsFile()
                    : possibleArg.isAllowedForAnArtifactInOptionsFile(tool))) {
                options.add(new PureQueryOptionImpl(possibleArg, tool));
            }
        }
        return options.toArray(new PureQueryOption[options.size()]);
    }
}
