/*
 * Describes each command-line option as an enum constant and, at construction, turns it into
 * per-tool tables. The tables record which tools accept the option, whether it may appear for an
 * artifact in an options file, whether help shows it, whether it is a UI option, whether it takes
 * several values, and its resolved error and help texts. Three shorter constructors fan their
 * single values out to the full constructor, which fills EnumMaps keyed by Tool and sets the
 * GENERATOR_OR_CONFIGURE entry by OR-ing the generator and configure values. Static helpers build,
 * on first use, per-tool option lists for help output and arrays of PureQueryOptionImpl for the
 * UI, and expose fixed sets of options that are restricted on the command line or in default
 * options. A nested enum holds the upper-cased predefined values that some options restrict their
 * input to.
 */
package com.ibm.pdq.tools.internal;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.PureQueryOption;
import com.ibm.pdq.tools.Tool;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Each constant's positional argument list selects a constructor by its length. There are 14
 * arguments for one error key and one help key, 18 for one error key and five per-tool help keys,
 * 22 for five error and five help keys, and 33 for the full per-tool form. The trailing EnumSet,
 * or null, gives the allowed values.
 */
public enum PossibleArgs
{
    //                             External Option Name,     Allowed in Options File?        Show in Help?       IsDataStudioUIOption    Usage Description Representation (Empty string ok for boolean options)
    //                             IsExpectingBoolean      isGeneratorOption, isConfigureOption, isBinderOption, isMergeOption, Accepts multiple values?         Error Message
    //                             Help Message
    
    DATA                ( "data",                                   false,          true,          false,    "scratchWorkspacePath",                    false,        true,  false,  false, false,    false,              "MSG_DATA_ERROR_MESSAGE",
                              "MSG_DATA_HELP",                   null ),
    /**
     * A generator-only boolean option. Because expectsBoolean is true, the constructor replaces
     * the null value set with TRUE and FALSE and builds a true/false error text, so the
     * MSG_TRUEFALSE key is never looked up and usageDescription prints TRUE|FALSE.
     */
    ALLOW_GETTER_SETTER_METHOD_WITH_PUBLIC_FIELD( "allowGetterSetterMethodWithPublicField", false,          false,         false,     "allGetterSetterMethodWithPublicFieldBoolean",        true,         true,  false,  false, false,    false,               "MSG_TRUEFALSE",
                               "NOT_DOCUMENTED_IN_HELP",          null ),
    IGNORE_ORPHAN_GETTER_SETTER_METHODS( "ignoreOrphanGetterSetterMethods",      false,          false,         false,     "ignoreOrphanGetterSetterMethodsErrorMessageBoolean",       true,         true,  false,  false, false,    false,               "MSG_TRUEFALSE",
                              "NOT_DOCUMENTED_IN_HELP",           null ),  
    ALLOW_MDM_BEAN_RULES                ( "allowMDMBeanRules",      false,          false,         false,     "allowMDMBeanRules",                        true,         true,  false, false, false,                false,               "MSG_TRUEFALSE",
                               "NOT_DOCUMENTED_IN_HELP",           null ),
    /**
     * Uses the 18-argument form: one error key is shared by every tool, while the five help
     * strings fill the generator, configure, binder, merge and generator-or-configure slots in
     * that order.
     */
    OPTIONS_FILE                ( "optionsFile",                    false,          true,          false,    "optionsFileName",                       false,        true,  true,  true, false,                   false,          "MSG_OPTIONS_FILE_ERROR_MESSAGE",
                                  "MSG_OPTIONS_FILE_GEN_HELP", "MSG_OPTIONS_FILE_CONFIGURE_HELP", "MSG_OPTIONS_FILE_BINDER_HELP", "NOT USED FOR MERGE", "NOT USED AS A GENERATOR_OR_CONFIGURE OPTION",      null ),
    
    /**
     * Accepted by generator and binder. DEPRECATED_USERNAME_BINDER below shows the same <username>
     * value, and getPossibleArgCheckForDeprecated maps that -user form back to this constant.
     */
    USERNAME                ( "username",                           true,          true,          false,    "username",                          false,         true,  false,  true,  false,               false,          "MSG_USERNAME_ERROR_MESSAGE",
                              "MSG_USERNAME_HELP",                null ),
    /**
     * Binder-only, since its tool flags are false, false, true, false. isDeprecated() is true for
     * it, so populatePossibleArgsMaps leaves it out of every help list, although it stays allowed
     * on the command line with an options file.
     */
    DEPRECATED_USERNAME_BINDER            ( "user",           true,          true,          false,    "username",                          false,         false,  false,  true,  false,                false,         "MSG_DEPRECATED_USERNAME_ERROR_MESSAGE",
                              "MSG_DEPRECATED_USERNAME_HELP",                null ),  
    
    PASSWORD                ( "password",                           true,          true,         false,      "password",                         false,       true, false, true,  false,               false,           "MSG_PASSWORD_ERROR_MESSAGE",
                              "MSG_PASSWORD_HELP",                null ),  
    
    /**
     * Generator-only deprecated spelling -pass, which getPossibleArgCheckForDeprecated redirects
     * to PASSWORD.
     */
    DEPRECATED_PASSWORD_GENERATOR            ( "pass",           true,          true,          false,    "password",                          false,         true,  false,  false, false,               false,          "MSG_DEPRECATED_PASSWORD_ERROR_MESSAGE",
                              "MSG_DEPRECATED_PASSWORD_HELP",                null ),    
    /**
     * Uses the 22-argument form with separate error and help keys per tool. It serves the
     * generator and binder, so its configure and merge slots hold strings naming tools it does not
     * serve.
     */
    URL                     ( "url",                                true,          true,          false,    "URL",                             false,         true,  false, true, false,                   false,        "MSG_URL_GEN_ERROR_MESSAGE",
                              "NOT USED FOR CONFIGURE", "MSG_URL_BINDER_ERROR_MESSAGE", "NOT USED FOR MERGE", "NOT USED AS A GENERATOR_OR_CONFIGURE OPTION",
                              "MSG_URL_GEN_HELP",  "NOT USED FOR CONFIGURE", "MSG_URL_BINDER_HELP", "NOT USED FOR MERGE", "NOT USED AS A GENERATOR_OR_CONFIGURE OPTION", null ),    
    DRIVER_NAME             ( "driverName",                         true,          true,          false,    "driverName",                    false,         true,  false,  false, false,               false,          "MSG_DRIVERNAME_ERROR_MESSAGE",
                              "MSG_DRIVERNAME_HELP",               null ),
    
    /**
     * Accepts multiple values for every tool. isInterfaceOrImpl makes usageDescription render it
     * as a numbered list: "[-interface  <interfaceName1> <interfaceName2> ...]".
     */
    INTERFACE               ( "interface",                          false,          true,          false,   "interfaceName",                   false,         true,  false,   true,  false,              true,            "MSG_INTERFACE_GEN_ERROR_MESSAGE",
                                 "NOT USED FOR CONFIGURE", "MSG_INTERFACE_BINDER_ERROR_MESSAGE", "NOT USED FOR MERGE", "NOT USED AS A GENERATOR_OR_CONFIGURE OPTION",
                                  "MSG_INTERFACE_GEN_HELP",  "NOT USED FOR CONFIGURE", "MSG_INTERFACE_BINDER_HELP", "NOT USED FOR MERGE", "NOT USED AS A GENERATOR_OR_CONFIGURE OPTION", null ),                 
  
    /**
     * Binder-only (tool flags false, false, true, false), multi-valued, and shown with the same
     * numbered-list usage format as INTERFACE.
     */
    INTERFACE_IMPL          ( "impl",                               false,          true,          false,    "implName",                       false,       false,  false,true,  false,              true,             "MSG_INTERFACEIMPL_ERROR_MESSAGE",
                              "MSG_INTERFACEIMPL_HELP",           null ),  
    
    /**
     * With an empty name, the stored external name is just "-". externalOptionName() reports
     * "-impl" instead, and usageDescription returns only the value list.
     * getPossibleArgCheckForDeprecated maps it to INTERFACE_IMPL, and the same key is passed for
     * both its error and help text.
     */
    DEPRECATED_INTERFACE_IMPL          ( "",                               false,          false,          false,   "implName",                   false,        false,  false,  true, false,              true,         "MSG_DEPRECATED_INTERFACEIMPL_ERROR_MESSAGE",
                              "MSG_DEPRECATED_INTERFACEIMPL_ERROR_MESSAGE",          null ),      
   
    /**
     * Uses the 33-argument form to vary flags per tool. It is allowed for an artifact in an
     * options file only for the generator, and is documented in help and flagged as a UI option
     * only for configure and binder. Generator, configure and binder accept it, each with a single
     * value.
     */
    PUREQUERY_XML_FILE      ( "pureQueryXml",      true,           false,         false,        false,         false,            true,       true,  false,    false,    true,               true,           "pureQueryXml", 
                                 false,                     true,                   true,         true,           false,          false,  false,  false,  false,                "MSG_PUREQUERYXML_GEN_ERROR_MESSAGE", "MSG_PUREQUERYXML_CONFIGURE_ERROR_MESSAGE", "MSG_PUREQUERYXML_BINDER_ERROR_MESSAGE", "NOT USED FOR MERGE", "NOT USED AS A GENERATOR_OR_CONFIGURE OPTION", 
                                       "MSG_PUREQUERYXML_GEN_HELP", "MSG_PUREQUERYXML_CONFIGURE_HELP", "MSG_PUREQUERYXML_BINDER_HELP", "NOT USED FOR MERGE", "NOT USED AS A GENERATOR_OR_CONFIGURE OPTION", null ),  
    
    ROOT_PATH               ( "rootPath",                           false,          true,          false,    "rootPath",                             false,        true,  false,   false,   false,              false,          "MSG_ROOTPATH_ERROR_MESSAGE",
                              "MSG_ROOTPATH_HELP",                null ),
    
    USER_CLASSPATH          ( "userClasspath",                      false,          true,          false,    "userClasspath",                        false,         true,  false,   false,   false,            false,          "MSG_USERCP_ERROR_MESSAGE",
                              "MSG_USERCP_HELP",                  null ),
    
    /**
     * The empty usage example is never printed: as a boolean option it reaches the
     * predefined-values branch of usageDescription and shows TRUE|FALSE.
     */
    NO_CLEANUP                ( "noCleanup",                                  false,          true,          false,    "",                    true,         true,  false,  false, false,             false,          "MSG_NOCLEANUP_ERROR_MESSAGE",
                              "MSG_NOCLEANUP_HELP",                   null ), 
    BASE_DATA_OVERRIDE        ( "baseDataOverride",                        true,          true,          true,    "baseDataOverrideClassName",                    false,        true,  false,   false,   false,           false,          "MSG_BASEDATAOVERRIDE_ERROR_MESSAGE",
                              "MSG_BASEDATAOVERRIDE_HELP",                null ), 
    XML_FILE_GENERATOR      ( "xmlFile",                            true,          true,          true,     "xmlFile",                             false,           true,  false,      false,   false,            false,          "MSG_XMLFILE_GEN_ERROR_MESSAGE",
                             "MSG_XMLFILE_GEN_HELP",             null ),

    OFFLINE_GENERATION_METADATA(                                     "offlineGenerationMetadata",    true,          false,          false,      "offlineGenerationMetadata",                    false,        true,  false,  false, false,    false,               "MSG_OFFLINE_ERROR_MESSAGE",
                               "MSG_OFFLINE_GEN_HELP",          null ),
    
    /**
     * Accepted by generator and configure, so toolsSet_ also gains GENERATOR_OR_CONFIGURE. It is a
     * UI option, allowed in an options file and not forbidden in defaults, so it appears in both
     * UI arrays for those tools.
     */
    COLLECTION                ( "collection",                         true,          true,          true,    "databaseCollection",                false,        true,  true,   false,   false,              false,          "MSG_COLLECTION_ERROR_MESSAGE",
                              "MSG_COLLECTION_HELP",             null ), 
    
    /**
     * Uses the 18-argument form for separate generator and configure help texts. It is also in
     * forbiddenInDefaultOptionsInOptionsFile, so it never enters a default-options UI array.
     */
    ROOT_PKG_NAME           ( "rootPkgName",                        true,          true,          true,   "rootPackageName",                     false,          true,  true,    false,   false,            false,          "MSG_ROOTPKGNAME_ERROR_MESSAGE",
                              "MSG_ROOTPKGNAME_GEN_HELP",     "MSG_ROOTPKGNAME_CONFIGURE_HELP", "NOT USED FOR BINDER", "NOT USED FOR MERGE", "NOT USED AS A GENERATOR_OR_CONFIGURE OPTION",  null ), 
    
    PACKAGE_VERSION           ( "pkgVersion",                        true,          true,          true,    "packageVersion",                false,        true,  true,  false,   false,               false,          "MSG_PACKAGEVERSION_ERROR_MESSAGE",
                              "MSG_PACKAGEVERSION_HELP",      null),   
    
    /**
     * The error string passed here is never looked up. The non-null value set makes the
     * constructor generate an error listing READ_ONLY, READ_ONLY_FORWARD_ONLY,
     * READ_ONLY_SCROLLABLE, NEVER, which every tool except DATA_VERSION shares.
     */
    ALLOW_STATIC_ROWSET_CURSORS           ( "allowStaticRowsetCursors",                        true,          true,          true,    "packageVersion",                false,        false,  true,  false,   false,                false,         "ERRORMESSAGE IS SET AUTOMATICALLY BECAUSE THIS ARG HAS PREDEFINED VALUES",
                              "MSG_ALLOWSTATICROWSETCURSORS_HELP_NEW",      EnumSet.of(PredefinedOptionValues.READ_ONLY,
                              PredefinedOptionValues.READ_ONLY_FORWARD_ONLY, PredefinedOptionValues.READ_ONLY_SCROLLABLE,
                              PredefinedOptionValues.NEVER)),  
    
    /**
     * A configure-only free-form option, so its error text comes from its own key with "-sqlLimit"
     * as argument.
     */
    SQL_LIMIT                 ( "sqlLimit",                        true,          true,          true,    "sqlLimit",                false,        false,  true,  false,   false,              false,          "MSG_SQLLIMIT_ERROR_MESSAGE2",
                              "MSG_SQLLIMIT_HELP2",             null ),
    
    MARKDDLFORBIND                 ( "markDDLForBind",                        true,          true,          true,   "markDDLForBind",               true,        false,  true,  false,   false,              false,          "MSG_MARKDDLFORBIND_ERROR_MESSAGE",
                              "MSG_MARKDDLFORBIND_HELP",             null ), 
    
    /**
     * Binder-only. EnumSet iterates in declaration order, not in the order given to EnumSet.of, so
     * usage shows RR|RS|CS|UR|NC.
     */
    ISOLATION_LEVEL                 ( "isolationLevel",                        true,          true,          true,    "isolationLevel",                false,        false,  false,  true,   false,              false,          "MSG_ISOLATIONLEVEL_ERROR_MESSAGE",
                              "MSG_ISOLATIONLEVEL_HELP",
                              EnumSet.of(PredefinedOptionValues.CS, PredefinedOptionValues.NC, PredefinedOptionValues.RS, PredefinedOptionValues.RR, PredefinedOptionValues.UR) ),    
 
    /**
     * Boolean, so the TRUE/FALSE value set and generated error text replace the passed null set
     * and error string.
     */
    FORCE_SINGLE_BIND_ISOLATION        ( "forceSingleBindIsolation",                        true,          true,          true,    "forceSingleBindIsolation",                true,        true,  true,  false,   false,              false,          "ERRORMESSAGE IS SET AUTOMATICALLY BECAUSE THIS ARG HAS PREDEFINED VALUES",
                              "MSG_SINGLE_ISOLATION_HELP",       null ),    
    
    /**
     * usageDescription special-cases this option to print "[-bindOptions \"<optionKey> <value>
     * <optionKey> <value> ...\"]".
     */
    BIND_OPTIONS               ( "bindOptions",                        true,          true,          true,    "<optionKey> <value>",                false,        false,  false,   true,   false,              false,          "MSG_BINDOPT_ERROR_MESSAGE",
                              "MSG_BINDOPT_HELP",                null) , 
    
    GENERATE_DBRM                  ( "generateDBRM",                        true,          true,          true,   "generateDBRM",                 true,         false,  false,   true,   false,             false,           "MSG_GENERATEDBRM_ERROR_MESSAGE",
                              "MSG_GENERATEDBRM_HELP",             null ),
    
    OUTPUT_DBRM_PATH                ( "outputDBRMPath",                        true,          true,          true,    "outputDBRMPath",                false,       false,  false,    true,  false,              false,           "MSG_DBRMPATH_ERROR_MESSAGE",
                              "MSG_DBRMPATH_HELP",                null ),
    
    /**
     * A configure-only boolean option, usage "[-cleanConfigure TRUE|FALSE]".
     */
    CLEAN_CONFIGURE            ( "cleanConfigure",                        true,          true,          true,   "clean",                 true,        false,  true,   false,   false,             false,          "MSG_CLEAN_CONFIGURE_ERROR",
                              "MSG_CLEAN_CONFIGURE_HELP2",             null ),  
    
    SHOW_DETAILS               ( "showDetails",                         true,          true,          true,   "showDetails",                    true,        false,  true,   true,   false,              false,          "MSG_SHOW_DETAILS_ERROR_MESSAGE",
                              "MSG_SHOW_DETAILS_HELP",    null),  
    
    //Options only for Binder Tool
    BIND_FROM_ARCHIVE ( "archive",                            false,          true,          false,   "myapp.jar",                         false,        false,  false,   true,   false,              false,          "MSG_ARCHIVE_ERROR_MESSAGE",
                              "MSG_ARCHIVE_HELP",             null ),
    
    /**
     * A binder-only boolean option that stays allowed on the command line when an options file is
     * given.
     */
    BIND_DIFF_ONLY  ( "differenceOnly",                            true,          true,          true,    "differenceOnly",                true,        false,  false,   true,   false,              false,              "MSG_DIFFONLY_ERROR_MESSAGE",
                              "MSG_DIFFONLY_HELP" ,             null ),
    
    /**
     * usageDescription wraps the example in quotes: "[-grant \"grantees (value, value...)\"]".
     */
    GRANT_OPTIONS      ( "grant",                             true,         true,          true,    "grantees (value, value...)",                      false,        false,  false,   true,   false,              false,               "MSG_GRANTOPT_ERROR_MESSAGE_NEW",
                              "MSG_GRANTOPT_HELP_NEW",        null),
    
    /**
     * Binder-only and not allowed for an artifact in an options file. Its value set gives usage
     * "[-verifyPackages DETAIL|SUMMARY]" and an error text listing "DETAIL, SUMMARY".
     */
    VERIFY_PACKAGES               ( "verifyPackages",                      false,          true,          true,    "verifyPackages",                          false,        false,  false,    true,  false,               false,          "MSG_VERIFY_PKG_EXISTS_ERROR_MESSAGE",
                               "MSG_VERIFY_PKG_EXISTS_HELP",                   EnumSet.of(PredefinedOptionValues.DETAIL, PredefinedOptionValues.SUMMARY) ), 
    
    //Merge Tool Options
    INPUT_PUREQUERY_XML     ( "inputPureQueryXml",                           true,          true,          false,   "inputPureQueryXml",                   false,        false,  false,  false,  true,                true,              "ERR_INPUT_PUREQUERY_XML_MERGE_ERROR_MESSAGE",
                              "MSG_INPUT_PUREQUERY_XML_MERGE_HELP_MESSAGE", null),
    
    /**
     * Merge-only. Merge UI flags are always stored as false, so no merge option ever reaches the
     * UI arrays.
     */
    INPUT_PUREQUERY_XML_GROUP     ( "inputPureQueryXmlGroup",               true,          true,          false,   "inputPureQueryXmlGroup",                   false,        false,  false,  false,  true,                false,             "ERR_INPUT_PUREQUERY_XML_GROUP_MERGE_ERROR_MESSAGE",
                              "MSG_INPUT_PUREQUERY_XML_GROUP_MERGE_HELP_MESSAGE", null),
    
    /**
     * Merge-only and excluded from default options through forbiddenInDefaultOptionsInOptionsFile.
     */
    BASE_FILE               ( "baseFile",                                    false,          true,          false,   "seedFile",                            false,        false,  false,  false,  true,                 false,             "ERR_SEED_FILE_ERROR_MESSAGE",
                              "MSG_SEED_FILE_HELP_MESSAGE", null),
    
    /**
     * isArtifact returns true for this option under every tool it handles, including the
     * generator.
     */
    OUTPUT_PUREQUERY_XML     ( "outputPureQueryXml",                         true,          true,          false,  "outputPureQueryXml",                    false,        false,  false,  false,  true,                  false,             "ERR_OUTPUT_PUREQUERY_XML_MERGE_ERROR_MESSAGE",
                              "MSG_OUTPUT_PUREQUERY_XML_MERGE_HELP_MESSAGE", null),
   
    //Debug Options for All Tools
    TRACE_FILE                 ( "traceFile",                                  false,           true,          true,    "traceFile",                             false,        true, true,  true, true,               false,          "MSG_TRACEFILE_ERROR_MESSAGE",
                               "MSG_TRACEFILE_HELP",  null ),
    
    /**
     * Accepted by all four tools. Usage lists values in declaration order:
     * OFF|SEVERE|WARNING|INFO|CONFIG|FINE|FINER|FINEST|ALL.
     */
    TRACE_LEVEL               ( "traceLevel",                                   false,           true,          true,    "traceLevel",                             false,        true, true,  true, true,               false,           "MSG_TRACELEVEL_ERROR_MESSAGE",
                               "MSG_TRACELEVEL_HELP", EnumSet.of( PredefinedOptionValues.ALL, PredefinedOptionValues.CONFIG,
                               PredefinedOptionValues.INFO, PredefinedOptionValues.WARNING, PredefinedOptionValues.SEVERE,
                               PredefinedOptionValues.OFF, PredefinedOptionValues.FINE, PredefinedOptionValues.FINER, PredefinedOptionValues.FINEST ) );
    
    
    
    // Default options file name
    public static final String defaultOptionsName = "defaultOptions";
    
    // External option names begin with this character
    public static final char argumentFirstCharacter = '-';
    
    /**
     * Always the dash followed by the constructor's argumentName, e.g. "-url". It is the argument
     * passed to every message lookup and is read directly by externalOptionNameWithoutDash.
     */
    private final String externalOptionName_;
    
    // Possible value for specific possible argument, or optional list of values 
    public static enum PredefinedOptionValues {READ_ONLY("READ_ONLY", Messages.getText("MSG_READONLY_VALUE")), 
        /**
         * The cursor-value descriptions are resolved through Messages when this nested enum
         * initializes.
         */
        READ_ONLY_FORWARD_ONLY("READ_ONLY_FORWARD_ONLY", Messages.getText("MSG_READONLYFORWARDONLY_VALUE")),
        READ_ONLY_SCROLLABLE("READ_ONLY_SCROLLABLE", Messages.getText("MSG_READONLYSCROLLABLE_VALUE")),
        NEVER("NEVER", Messages.getText("MSG_NEVER_VALUE")), 
        /**
         * The isolation-level values carry fixed English descriptions rather than message lookups.
         */
        RR("RR", "Repeatable read"),
        RS("RS", "Read stability"),
        CS("CS", "Cursor stability"), 
        UR("UR", "Uncommitted read"),
        NC("NC", "No commit"),
        /**
         * From here on descriptions are null, so getDescription() returns null for the
         * verification, trace-level and boolean values.
         */
        DETAIL("DETAIL", null), 
        SUMMARY("SUMMARY", null),
        OFF("OFF", null), 
        SEVERE("SEVERE", null),
        WARNING("WARNING", null), 
        INFO("INFO", null), 
        CONFIG("CONFIG", null),
        FINE("FINE", null),
        FINER("FINER", null),
        FINEST("FINEST", null),
        ALL("ALL", null),         
        /**
         * Declared in lower case, but the constructor stores them as "TRUE" and "FALSE", which is
         * what usageDescription and the boolean error message print.
         */
        TRUE("true", null),
        FALSE("false", null);
        
        private final String optionValue_;
        private final String description_;
        
        private PredefinedOptionValues(String optionValue, String description)
        {
            // Upper-casing means getOptionValue() and toString() always give upper-case text.
            // getOptionValueFromString ignores case, so "true", "True" and "TRUE" all resolve to
            // TRUE.
            optionValue_ = optionValue.toUpperCase();
            description_ = description;
        }

        public String getOptionValue() {
            return optionValue_;
        }        
        public String getDescription() {
            return description_;
        }
        /**
         * Prints the stored upper-case value, the same text getOptionValue() gives.
         */
        public String toString() {
            return optionValue_;
        }
    }
    
    /**
     * Scans only this option's own value set, compares without regard to case, and returns the
     * first match, or null when none matches. For example, ISOLATION_LEVEL given "cs" returns CS,
     * while "XX" gives null. It iterates predefinedOptionValues_, so it is meant for options whose
     * predefinedOptionValues() is non-null, which every boolean option satisfies.
     */
    public PredefinedOptionValues getOptionValueFromString(String stringOptionValue)
    {
        for ( PredefinedOptionValues value : predefinedOptionValues_ )
        {
            if ( value.getOptionValue().equalsIgnoreCase(stringOptionValue))
            {
                return value;
            }
        }
        return null;
    }
    
    /**
     * Filled by the constructor for GENERATOR, CONFIGURE, BINDER, MERGE and
     * GENERATOR_OR_CONFIGURE, the last being the OR of the generator and configure flags.
     */
    private final EnumMap<Tool, Boolean> isAllowedForAnArtifactInOptionsFile_ = new EnumMap<Tool, Boolean>(Tool.class);
    /**
     * Returns the stored dashed name, except for DEPRECATED_INTERFACE_IMPL, whose stored name is
     * only "-"; for that constant it reports "-impl", the name of the option it stands for.
     */
    public String externalOptionName()
    {
        if (DEPRECATED_INTERFACE_IMPL == this)
        {
            return "-impl";
        }
        return externalOptionName_;
    }
    /**
     * Printing a constant gives its dashed command-line form, such as "-traceLevel", including the
     * "-impl" substitution.
     */
    public String toString()
    {
        return externalOptionName();
    }
    // Name without the intial dash
    public String externalOptionNameWithoutDash()
    {
        // Reads the stored field rather than externalOptionName(), so the "-impl" substitution
        // does not apply here. For "-rootPath" it gives "rootPath".
        return externalOptionName_.substring(1);
    }
    public boolean isAllowedForAnArtifactInOptionsFile(Tool tool)
    {
        // Unboxes the stored Boolean. Only the five tools the constructor fills have entries, so
        // callers must pass one of them; an absent key would unbox null and throw
        // NullPointerException.
        return isAllowedForAnArtifactInOptionsFile_.get(tool);
    } 
    
    // Is option required argument in headless Eclipse?
    public boolean isRequiredOptionForHeadlessEclipse()
    {
        // DATA is the only required option. It is the one usageDescription prints without brackets
        // and the one populatePossibleArgsMaps places ahead of the others.
        return DATA == this;
    }
    // Does this option expect "true" or "false"?
    private final boolean expectsBoolean_;
    public boolean expectsBoolean()
    {
        return expectsBoolean_;
    }
 // Should this option be described in the help?
    private final EnumMap<Tool, Boolean> documentInHelp_ = new EnumMap<Tool, Boolean>(Tool.class);
    public boolean documentInHelp(Tool tool)
    {
        // Same unboxing rule as the options-file map: only the five tools filled by the
        // constructor have entries.
        return documentInHelp_.get(tool);
    }
    private  final EnumMap<Tool, Boolean> isDataStudioUIOption_ = new EnumMap<Tool, Boolean>(Tool.class);
    /**
     * A constant counts as a UI option for a tool only when its flag is set and the tool is in
     * toolsSet_, so a true flag for an unaccepted tool has no effect. MERGE is stored as false for
     * every constant.
     */
    private boolean isDataStudioUIOption(Tool tool)
    {
        return isDataStudioUIOption_.get(tool) && isPossibleArgAllowedForTool(tool);
    }
    
    // If the option takes an argument, what does it look like?
    private final String usageDescriptionRepresentation_; 
 // Options may only be allowed for certain tools.
    private final EnumSet<Tool> toolsSet_ = EnumSet.noneOf(Tool.class);  
    // Can there be multiple values for the same argument?
    private final EnumMap<Tool, Boolean> acceptsMultipleValues_ = new EnumMap<Tool, Boolean>(Tool.class);
    // Resolved error and help messages per tool
    private final EnumMap<Tool, String> errorMessage_ = new EnumMap<Tool, String>(Tool.class);
    /**
     * Holds text already resolved through Messages at construction, with the dashed name as
     * argument, so accessors do no lookup.
     */
    private final EnumMap<Tool, String> helpMessage_ = new EnumMap<Tool, String>(Tool.class);
    /**
     * Set from the constructor argument, or forced to TRUE and FALSE for boolean options. It is
     * null for free-form options, and a null value makes the constructor use the per-tool error
     * keys.
     */
    private final EnumSet<PredefinedOptionValues> predefinedOptionValues_;

    /**
     * Builds the value part from the first case that applies: interface list, bind-option pairs,
     * quoted grant text, '|'-joined predefined values, or <example>. It then prefixes the option
     * name and wraps the result in brackets unless the option is the required DATA. Example:
     * DRIVER_NAME gives "[-driverName <driverName>]", while DATA gives "-data
     * <scratchWorkspacePath>".
     */
    public String usageDescription()
    {
        String value = null;
        if ( isInterfaceOrImpl() )
        {
            // The leading space here plus the separator added below gives two spaces after the
            // name, as in "-interface  <interfaceName1> <interfaceName2> ...".
            value = " <" + usageDescriptionRepresentation_ + "1> <" + usageDescriptionRepresentation_ + "2> ...";
        }
        else if ( BIND_OPTIONS == this)
        {
            // Repeats the example to show pairs: "\"<optionKey> <value> <optionKey> <value>
            // ...\"".
            value = "\"" + usageDescriptionRepresentation_ + " " + usageDescriptionRepresentation_ + " ...\"";
        }
        else if ( GRANT_OPTIONS == this)
        {
            value = "\"" + usageDescriptionRepresentation_ + "\""; 
        }
        else if ( null != predefinedOptionValues())
        {
            value = "";
            for ( PredefinedOptionValues optionValue : predefinedOptionValues())
            {
                // The separator is added before every value but the first, giving e.g.
                // "DETAIL|SUMMARY" for VERIFY_PACKAGES.
                if ( 0 != value.length())
                {
                    value = value + "|";
                }
                value = value + optionValue.getOptionValue();
            }
        }
        else
        {
            value = "<" + usageDescriptionRepresentation_ + ">";
        }
        
        String returnValue = null;
        // The deprecated impl form returns only its value list, with no name or brackets.
        if (DEPRECATED_INTERFACE_IMPL == this)
        {
           returnValue = value;
        }
        else
        {
            String argAndValue =  externalOptionName() +" " +value;
            // Only DATA stays bare; every other option is marked optional with brackets, e.g.
            // "[-url <URL>]".
            if( !isRequiredOptionForHeadlessEclipse() )
            {
                returnValue = "[" + argAndValue + "]";
            }
            else
            {
                returnValue = argAndValue;
            }
        } 
        return returnValue;
    }
    public boolean isPossibleArgAllowedForTool(Tool tool)
    {
        // toolsSet_ gains GENERATOR_OR_CONFIGURE whenever the generator or configure flag is set.
        // DATA_VERSION is never added, so this returns false for it.
        return toolsSet_.contains(tool);
    }
    // Can there be multiple values for the same argument?
    public boolean acceptsMultipleValues(Tool tool)
    {
        // Unboxes the stored Boolean, so the tool must be one of the five the constructor fills.
        return acceptsMultipleValues_.get(tool);
    }
    public String errorMessage(Tool tool)
    {
    	// Returns resolved text. For options with predefined values, every tool except
    	// DATA_VERSION shares one generated message; free-form options have an entry only for the
    	// five filled tools.
    	return errorMessage_.get(tool);
    }

    public String helpMessage(Tool tool)
    {
    	return helpMessage_.get(tool);
    }
    public EnumSet<PredefinedOptionValues> predefinedOptionValues()
    {
        // Returns the field itself, not a copy; null for free-form options.
        return predefinedOptionValues_;
    }
    
    /**
     * Fans single values out to the 33-argument constructor. The options-file, help and
     * multiple-values flags are repeated for four tools, the UI flag for three, and the one error
     * key and one help key fill all five message slots.
     */
    PossibleArgs(String argumentName,                                          
                 boolean isAllowedForAnArtifactInOptionsFile,                  
                 boolean documentInHelp,
                 boolean isDataStudioUIOption,
                 String oneWordExample,         
                 boolean expectsBoolean,        
                 boolean isGeneratorOption,     
                 boolean isConfigureOption,
                 boolean isBinderOption,
                 boolean isMergeOption,
                 boolean acceptsMultipleValues, 
                 String errorMessage,                                          
                 String helpMessage,
                 EnumSet<PredefinedOptionValues> predefinedOptionValues)
    {
        // The order must match the full constructor's parameter list exactly, because the repeated
        // positional booleans and strings cannot be told apart by the compiler.
        this(argumentName, isAllowedForAnArtifactInOptionsFile,
        isAllowedForAnArtifactInOptionsFile,isAllowedForAnArtifactInOptionsFile, 
        isAllowedForAnArtifactInOptionsFile,                                 
        documentInHelp, 
        documentInHelp, 
        documentInHelp, 
        documentInHelp,
        isDataStudioUIOption,
        isDataStudioUIOption,
        isDataStudioUIOption,
        oneWordExample, expectsBoolean,        
        isGeneratorOption, isConfigureOption, isBinderOption, isMergeOption,
        acceptsMultipleValues, acceptsMultipleValues, acceptsMultipleValues, acceptsMultipleValues,
        errorMessage, 
        errorMessage, 
        errorMessage,
        errorMessage,
        errorMessage,
        helpMessage,
        helpMessage,
        helpMessage,
        helpMessage,
        helpMessage,
        predefinedOptionValues);
    }

    /**
     * Like the 14-argument form but keeps five distinct help keys, in generator, configure,
     * binder, merge, generator-or-configure order, while repeating the single error key.
     */
    PossibleArgs(String argumentName,                                            // External option name without the leading dash
                 boolean isAllowedForAnArtifactInOptionsFile,                   // Is this allowed in an options file
                 boolean documentInHelp,
                 boolean isDataStudioUIOption,
                 String oneWordExample,        // If the option takes a value, what does it look like?
                 boolean expectsBoolean,        // Does this option expect "true" or "false"?
                 boolean isGeneratorOption,    // Options may only be allowed for certain tools.
                 boolean isConfigureOption,
                 boolean isBinderOption,
                 boolean isMergeOption,
                 boolean acceptsMultipleValues, // Can there be multiple values for this option?
                 String errorMessage,                                            // Error message
                 String helpMessageGenerator,                                    // Help message to show 
                 String helpMessageConfigure,
                 String helpMessageBinder,
                 String helpMessageMerge,
                 String helpMessageGeneratorOrConfigure,
                 EnumSet<PredefinedOptionValues> predefinedOptionValues)   // Optional list of predefined EnumSet String values for option
    {
        this(argumentName, isAllowedForAnArtifactInOptionsFile,
        isAllowedForAnArtifactInOptionsFile,isAllowedForAnArtifactInOptionsFile, 
        isAllowedForAnArtifactInOptionsFile,                                 
        documentInHelp, 
        documentInHelp, 
        documentInHelp, 
        documentInHelp,
        isDataStudioUIOption,
        isDataStudioUIOption,
        isDataStudioUIOption,
        oneWordExample, expectsBoolean,        
        isGeneratorOption, isConfigureOption, isBinderOption, isMergeOption,
        acceptsMultipleValues, acceptsMultipleValues, acceptsMultipleValues, acceptsMultipleValues,
        errorMessage, 
        errorMessage, 
        errorMessage,
        errorMessage,
        errorMessage,
        helpMessageGenerator,
        helpMessageConfigure,
        helpMessageBinder,
        helpMessageMerge,
        helpMessageGeneratorOrConfigure,
        predefinedOptionValues);

    }
    /**
     * Keeps separate error and help keys per tool, but repeats the options-file, help, UI and
     * multiple-values flags across tools.
     */
    PossibleArgs(String argumentName,                                            // External option name without the leading dash
                 boolean isAllowedForAnArtifactInOptionsFile,                   // Is this allowed in an options file
                 boolean documentInHelp,
                 boolean isDataStudioUIOption,
                 String oneWordExample,        // If the option takes a value, what does it look like?
                 boolean expectsBoolean,        // Does this option expect "true" or "false"?
                 boolean isGeneratorOption,    // Options may only be allowed for certain tools.
                 boolean isConfigureOption,
                 boolean isBinderOption,
                 boolean isMergeOption,
                 boolean acceptsMultipleValues, // Can there be multiple values for this option?
                 String errorMessageGenerator,                                       // Error message for generator
                 String errorMessageConfigure,
                 String errorMessageBinder,
                 String errorMessageMerge,
                 String errorMessageGeneratorOrConfigure,
                 String helpMessageGenerator,                                    // Help message to show 
                 String helpMessageConfigure,
                 String helpMessageBinder,
                 String helpMessageMerge,
                 String helpMessageGeneratorOrConfigure,
                 EnumSet<PredefinedOptionValues> predefinedOptionValues)   // Optional list of predefined EnumSet String values for option
    {
        this(argumentName, isAllowedForAnArtifactInOptionsFile,
        isAllowedForAnArtifactInOptionsFile,isAllowedForAnArtifactInOptionsFile, 
        isAllowedForAnArtifactInOptionsFile,                                 
        documentInHelp, 
        documentInHelp, 
        documentInHelp, 
        documentInHelp,
        isDataStudioUIOption,
        isDataStudioUIOption,
        isDataStudioUIOption,
        oneWordExample, expectsBoolean,        
        isGeneratorOption, isConfigureOption, isBinderOption, isMergeOption,
        acceptsMultipleValues, acceptsMultipleValues, acceptsMultipleValues, acceptsMultipleValues,
        errorMessageGenerator, 
        errorMessageConfigure, 
        errorMessageBinder,
        errorMessageMerge,
        errorMessageGeneratorOrConfigure,
        helpMessageGenerator,
        helpMessageConfigure,
        helpMessageBinder,
        helpMessageMerge,
        helpMessageGeneratorOrConfigure,
        predefinedOptionValues);
    }
    /**
     * Resolves everything once, when the enum initializes. Field initializers create the empty
     * maps and toolsSet_ before this body fills them. For each per-tool map, the
     * GENERATOR_OR_CONFIGURE entry is the OR of the generator and configure entries, so a flag set
     * for either tool applies to the combined one.
     */
    PossibleArgs(String argumentName,                                            // External option name without the leading dash
                 boolean isAllowedForAnArtifactInOptionsFileGenerator,                   // Is this allowed in an options file
                 boolean isAllowedForAnArtifactInOptionsFileConfigure,
                 boolean isAllowedForAnArtifactInOptionsFileBinder,
                 boolean isAllowedForAnArtifactInOptionsFileMerge,
                 boolean documentInHelpGenerator,
                 boolean documentInHelpConfigure,
                 boolean documentInHelpBinder,
                 boolean documentInHelpMerge,
                 boolean isDataStudioUIOptionGenerator,
                 boolean isDataStudioUIOptionConfigure,
                 boolean isDataStudioUIOptionBinder,
                 String oneWordExample,        // If the option takes a value, what does it look like?
                 boolean expectsBoolean,        // Does this option expect "true" or "false"?
                 boolean isGeneratorOption,    // Options may only be allowed for certain tools.
                 boolean isConfigureOption,
                 boolean isBinderOption,
                 boolean isMergeOption,
                 boolean acceptsMultipleValuesGenerator, // Can there be multiple values for this option?
                 boolean acceptsMultipleValuesConfigure,
                 boolean acceptsMultipleValuesBinder,
                 boolean acceptsMultipleValuesMerge,
                 String errorMessageGenerator,                                       // Error message for generator
                 String errorMessageConfigure,
                 String errorMessageBinder,
                 String errorMessageMerge,
                 String errorMessageGeneratorOrConfigure,
                 String helpMessageGenerator,                                    // Help message to show 
                 String helpMessageConfigure,
                 String helpMessageBinder,
                 String helpMessageMerge,
                 String helpMessageGeneratorOrConfigure,
                 EnumSet<PredefinedOptionValues> predefinedOptionValues)   // Optional list of predefined EnumSet String values for option
    {
        // Built first because every message lookup below passes it as the argument, e.g.
        // "sqlLimit" becomes "-sqlLimit".
        externalOptionName_  = argumentFirstCharacter + argumentName; 
        
        isAllowedForAnArtifactInOptionsFile_.put(Tool.GENERATOR, isAllowedForAnArtifactInOptionsFileGenerator);
        isAllowedForAnArtifactInOptionsFile_.put(Tool.CONFIGURE, isAllowedForAnArtifactInOptionsFileConfigure);
        isAllowedForAnArtifactInOptionsFile_.put(Tool.BINDER, isAllowedForAnArtifactInOptionsFileBinder);
        isAllowedForAnArtifactInOptionsFile_.put(Tool.MERGE, isAllowedForAnArtifactInOptionsFileMerge);
        isAllowedForAnArtifactInOptionsFile_.put(Tool.GENERATOR_OR_CONFIGURE, isAllowedForAnArtifactInOptionsFileGenerator || isAllowedForAnArtifactInOptionsFileConfigure);       
       
        documentInHelp_.put(Tool.GENERATOR, documentInHelpGenerator);
        documentInHelp_.put(Tool.CONFIGURE, documentInHelpConfigure);
        // Insertion order does not matter, since EnumMap keeps keys in Tool declaration order.
        documentInHelp_.put(Tool.MERGE, documentInHelpMerge);
        documentInHelp_.put(Tool.BINDER, documentInHelpBinder);
        documentInHelp_.put(Tool.GENERATOR_OR_CONFIGURE, documentInHelpGenerator || documentInHelpConfigure);
        
        isDataStudioUIOption_.put(Tool.GENERATOR, isDataStudioUIOptionGenerator);
        isDataStudioUIOption_.put(Tool.CONFIGURE, isDataStudioUIOptionConfigure);
        isDataStudioUIOption_.put(Tool.BINDER, isDataStudioUIOptionBinder);
        // There is no merge UI parameter, so MERGE is fixed to false and merge options never
        // appear in the UI arrays.
        isDataStudioUIOption_.put(Tool.MERGE, false);
        isDataStudioUIOption_.put(Tool.GENERATOR_OR_CONFIGURE, isDataStudioUIOptionGenerator || isDataStudioUIOptionConfigure);
        
        usageDescriptionRepresentation_ = oneWordExample;
        expectsBoolean_ = expectsBoolean;

        acceptsMultipleValues_.put(Tool.GENERATOR, acceptsMultipleValuesGenerator);
        acceptsMultipleValues_.put(Tool.CONFIGURE, acceptsMultipleValuesConfigure);
        acceptsMultipleValues_.put(Tool.BINDER, acceptsMultipleValuesBinder);
        acceptsMultipleValues_.put(Tool.MERGE, acceptsMultipleValuesMerge);
        acceptsMultipleValues_.put(Tool.GENERATOR_OR_CONFIGURE, acceptsMultipleValuesGenerator || acceptsMultipleValuesConfigure);

        // Help texts are resolved for all five tools whatever toolsSet_ holds, so each constant
        // must supply a string for every slot, even for tools it does not serve.
        helpMessage_.put(Tool.GENERATOR, Messages.getText(helpMessageGenerator, externalOptionName_));
        helpMessage_.put(Tool.CONFIGURE, Messages.getText(helpMessageConfigure, externalOptionName_));
        helpMessage_.put(Tool.BINDER, Messages.getText(helpMessageBinder, externalOptionName_));
        helpMessage_.put(Tool.MERGE, Messages.getText(helpMessageMerge, externalOptionName_));
        helpMessage_.put(Tool.GENERATOR_OR_CONFIGURE, Messages.getText(helpMessageGeneratorOrConfigure, externalOptionName_));

        // toolsSet_ decides which getValues lists include the constant, and it gates
        // isDataStudioUIOption and isPossibleArgAllowedForTool.
        if ( isGeneratorOption ) { toolsSet_.add(Tool.GENERATOR); }        
        if ( isConfigureOption ) { toolsSet_.add(Tool.CONFIGURE);}
        if ( isMergeOption ) { toolsSet_.add(Tool.MERGE);}
        if ( isBinderOption ) {
        	toolsSet_.add(Tool.BINDER);
        }
        if ( isGeneratorOption || isConfigureOption )
        {
            toolsSet_.add(Tool.GENERATOR_OR_CONFIGURE);
        }
               
        // This must be decided before the error branch below, which tests predefinedOptionValues_.
        // A boolean option ignores any passed value set and always gets TRUE and FALSE.
        if ( expectsBoolean_)
        {
            predefinedOptionValues_ = EnumSet.of(PredefinedOptionValues.TRUE,  PredefinedOptionValues.FALSE);
        }
        else
        {
            predefinedOptionValues_ = predefinedOptionValues;
        }
        // With a value set, one error text is generated and the passed error keys are never looked
        // up.
        if ( null != predefinedOptionValues_ )
        {
            String errorMessageToSet;
            if ( expectsBoolean_ )
            {
                // The two value arguments are "TRUE" and "FALSE", already upper-cased by
                // PredefinedOptionValues.
                errorMessageToSet = Messages.getText("ERR_TRUEFALSE_OPTION", externalOptionName_,
                            PredefinedOptionValues.TRUE.getOptionValue(), PredefinedOptionValues.FALSE.getOptionValue() );
            }
            else
            {
                // Joins values with ", " in EnumSet iteration order. For
                // ALLOW_STATIC_ROWSET_CURSORS this yields "READ_ONLY, READ_ONLY_FORWARD_ONLY,
                // READ_ONLY_SCROLLABLE, NEVER".
                StringBuilder optionValueList = new StringBuilder();
                boolean isFirstValue = true;
                for ( PredefinedOptionValues value : predefinedOptionValues_)
                {
                    if ( isFirstValue )
                    {
                        isFirstValue = false;
                    }
                    else
                    {
                        optionValueList.append(", ");
                    }
                    optionValueList.append(value.getOptionValue());
                }
                
                errorMessageToSet = Messages.getText("ERR_OPTIONVALUE_NOT_IN_PREDEFINED_VALUES1", externalOptionName_, 
                                                     optionValueList.toString());    
            }
            // Puts the shared text for every Tool constant except DATA_VERSION, which is left
            // without an error entry.
            for (Tool tool : Tool.values() )
            {
                if (Tool.DATA_VERSION != tool )
                {
                    errorMessage_.put(tool, errorMessageToSet);
                }
            }
        }
        else
        {
            // Free-form options look up each of the five per-tool keys with the dashed name as
            // argument. Here too DATA_VERSION gets no entry.
            errorMessage_.put(Tool.GENERATOR, Messages.getText(errorMessageGenerator, externalOptionName_ ));
            errorMessage_.put(Tool.CONFIGURE, Messages.getText(errorMessageConfigure, externalOptionName_ ));
            errorMessage_.put(Tool.BINDER, Messages.getText(errorMessageBinder, externalOptionName_ ));
            errorMessage_.put(Tool.MERGE, Messages.getText(errorMessageMerge, externalOptionName_ ));
            errorMessage_.put(Tool.GENERATOR_OR_CONFIGURE, Messages.getText(errorMessageGeneratorOrConfigure, externalOptionName_ ));
        }
    }
    
    /**
     * Built by populatePossibleArgsMaps on the first getValues call and reused afterwards; null
     * means it has not been built yet.
     */
    private static EnumMap<Tool, ArrayList<PossibleArgs>> possibleArgsByToolSortedForHelp = null; 
    
    /**
     * Tells whether this option names an artifact for the given tool. Binder, merge and configure
     * treat the interface, impl, pureQueryXml and outputPureQueryXml options as artifacts, while
     * the generator leaves out PUREQUERY_XML_FILE. DATA_VERSION and GENERATOR_OR_CONFIGURE are
     * rejected with error code 10382, and any other Tool with 10383.
     */
    public boolean isArtifact(Tool tool)
    {
        switch ( tool )
        {
            // Fall-through lets the three tools share one inner switch. Every inner branch
            // returns, so control never falls into the GENERATOR case.
            case BINDER:
            case MERGE:
            case CONFIGURE:
                switch ( this )
                {
                    case INTERFACE:
                    case INTERFACE_IMPL:
                    case DEPRECATED_INTERFACE_IMPL:
                    case PUREQUERY_XML_FILE:
                    case OUTPUT_PUREQUERY_XML:
                        return true;
                    default:
                        return false;
                    }
            case GENERATOR:
                switch ( this )
                {
                    case INTERFACE:
                    case INTERFACE_IMPL:
                    case DEPRECATED_INTERFACE_IMPL:
                    case OUTPUT_PUREQUERY_XML:
                        return true;
                    default:
                        return false;
                }
            case DATA_VERSION:
            case GENERATOR_OR_CONFIGURE:
                 throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", tool), null, 10382);
            default:
                throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_UNRECOGNIZED_SWITCH_CASE", tool), null, 10383);
        }
    }
    /**
     * These three constants share the numbered-list usage format in usageDescription.
     */
    public boolean isInterfaceOrImpl()
    {
        return INTERFACE == this || INTERFACE_IMPL == this || DEPRECATED_INTERFACE_IMPL == this; 
    }

  /**
   * Returns the map's own list, not a copy, so a caller's changes would show in later calls. Every
   * Tool has a list; tools no option names, such as DATA_VERSION, get an empty one.
   */
  public static List<PossibleArgs> getValues(Tool tool)
  {
      if ( null == possibleArgsByToolSortedForHelp)
      {
          populatePossibleArgsMaps();
      }
      return possibleArgsByToolSortedForHelp.get( tool);
  }
  
  /**
   * Creates a list for every Tool first, so getValues never returns null for a Tool. It then fills
   * the lists in two passes over values(): the required option first, then all others, each in
   * declaration order. This keeps DATA first even if constants were reordered. Deprecated
   * constants are skipped. For GENERATOR the list starts with DATA; for BINDER, which DATA does
   * not serve, it starts with OPTIONS_FILE.
   */
  private static void populatePossibleArgsMaps()
  {
      possibleArgsByToolSortedForHelp = new EnumMap<Tool, ArrayList<PossibleArgs>>(Tool.class);  
 
      for (Tool t : Tool.values())
      {
          ArrayList<PossibleArgs> allPossibleArgslist = new ArrayList<PossibleArgs>();
          
          possibleArgsByToolSortedForHelp.put(t,allPossibleArgslist);
      }
      
      // Do Require Options
      for (PossibleArgs possibleArg : PossibleArgs.values())
      {
          if ( !possibleArg.isDeprecated())
          {
              if ( possibleArg.isRequiredOptionForHeadlessEclipse()  )
              {
                  // Walks toolsSet_, so one constant can land in several lists, including
                  // GENERATOR_OR_CONFIGURE.
                  for (Tool t : possibleArg.toolsSet_)
                  {
                      possibleArgsByToolSortedForHelp.get(t).add(possibleArg);
                  }
              }
          }
      }
      
      // Add Other options
      for (PossibleArgs possibleArg : PossibleArgs.values())
      {
          if ( !possibleArg.isDeprecated())
          {
              if ( !possibleArg.isRequiredOptionForHeadlessEclipse()  )
              {
                  for (Tool t : possibleArg.toolsSet_)
                  {
                      possibleArgsByToolSortedForHelp.get(t).add(possibleArg);
                  }
              }
          }
      }
  }
  
  /**
   * Options still accepted on the command line when an options file is given: connection, path and
   * trace settings plus a few binder settings, including two deprecated spellings.
   */
  private static final EnumSet<PossibleArgs> allowedOnCommandLineWhenOptionsFileIsSpecified =
          EnumSet.of(DATA, USERNAME, DEPRECATED_USERNAME_BINDER, DEPRECATED_PASSWORD_GENERATOR, PASSWORD, 
                     URL, DRIVER_NAME, NO_CLEANUP, USER_CLASSPATH, 
                     ROOT_PATH, OPTIONS_FILE, TRACE_FILE, TRACE_LEVEL,
                     SHOW_DETAILS, BIND_FROM_ARCHIVE, BIND_DIFF_ONLY,  VERIFY_PACKAGES);
  
  
  /**
   * Builds a fresh complement on every call, so each caller gets its own set. For example,
   * -collection and -interface are in the result, while -url and -user are not.
   */
  public static Set<PossibleArgs> getPossibleArgsForbiddenOnCommandLineWhenOptionsFileIsSpecified()
  {
      return EnumSet.complementOf(allowedOnCommandLineWhenOptionsFileIsSpecified);
  }

  /**
   * Options kept out of default options. createArrayOfDataStudioUIOptions also uses this set to
   * filter the default-options UI arrays.
   */
  private static final EnumSet<PossibleArgs> forbiddenInDefaultOptionsInOptionsFile =
          EnumSet.of(ROOT_PKG_NAME, INTERFACE, INTERFACE_IMPL, DEPRECATED_INTERFACE_IMPL,PUREQUERY_XML_FILE, OPTIONS_FILE,
                   INPUT_PUREQUERY_XML, INPUT_PUREQUERY_XML_GROUP, BASE_FILE, OUTPUT_PUREQUERY_XML, BIND_FROM_ARCHIVE);
  public static Set<PossibleArgs> getPossibleArgsForbiddenInDefaultOptions()
  {
      // Returns the shared static set itself, not a copy.
      return forbiddenInDefaultOptionsInOptionsFile;
  }

  /**
   * Both maps are filled together by populateDataStudioUIOptions; null means they have not been
   * built yet.
   */
  private static EnumMap<Tool, PureQueryOption[]> dataStudioUIDefaultOptions_ = null;
  private static EnumMap<Tool, PureQueryOption[]> dataStudioUIArtifactOptions_ = null;
  /**
   * Builds the arrays on first use, then returns the cached default-options or artifact array for
   * the tool. DATA_VERSION has no entry, so it yields null.
   */
  public static PureQueryOption[] getOptionsAllowedForTooling( Tool tool, boolean isDefaultOptions )
  {
      populateDataStudioUIOptions();
      if ( isDefaultOptions ) 
      {
          return dataStudioUIDefaultOptions_.get(tool);
      }
      else
      {
          return dataStudioUIArtifactOptions_.get(tool);
      }
  }

  private static void populateDataStudioUIOptions()
  {
      // Rebuilds both maps when either is missing, which keeps them in step.
      if ( null == dataStudioUIDefaultOptions_ || null ==  dataStudioUIArtifactOptions_ )
      {
          dataStudioUIDefaultOptions_ = new EnumMap<Tool, PureQueryOption[]>(Tool.class);
          dataStudioUIArtifactOptions_ = new EnumMap<Tool, PureQueryOption[]>(Tool.class);
          
          for ( Tool tool : Tool.values())
          {
              // DATA_VERSION is skipped, in line with the missing error and per-tool flag entries
              // for that tool.
              if ( Tool.DATA_VERSION != tool )
              {
                  PureQueryOption[] defaultOptions = createArrayOfDataStudioUIOptions(tool, true);
                  dataStudioUIDefaultOptions_.put(tool, defaultOptions);
                  
                  PureQueryOption[] artifactOptions = createArrayOfDataStudioUIOptions(tool, false);
                  dataStudioUIArtifactOptions_.put(tool, artifactOptions);
              }
          }
      }
  }
  
  /**
   * Walks getValues(tool), so the output follows the help ordering and leaves out deprecated
   * constants. A constant is kept when it is a UI option for the tool and also, for default
   * options, is absent from forbiddenInDefaultOptionsInOptionsFile, or, for artifact options, is
   * allowed for an artifact in that tool's options file. Example: COLLECTION under CONFIGURE
   * passes both filters. PUREQUERY_XML_FILE under CONFIGURE passes neither, being forbidden in
   * defaults and not allowed for a configure artifact.
   */
  private static PureQueryOption[] createArrayOfDataStudioUIOptions(Tool tool, boolean isDefaultOptions)
  {
      List<PureQueryOption> dataStudioUIOptions =  new  ArrayList<PureQueryOption>();
      for (PossibleArgs possibleArg: getValues(tool) )
      {
          if  ( possibleArg.isDataStudioUIOption(tool) &&
                  ( ( isDefaultOptions && ! forbiddenInDefaultOptionsInOptionsFile.contains(possibleArg) ) ||
                      ( ! isDefaultOptions && possibleArg.isAllowedForAnArtifactInOptionsFile(tool)   ) ) )
          {
              PureQueryOption property =  new PureQueryOptionImpl(possibleArg, tool);
              dataStudioUIOptions.add(property);            
          }
      }
      // Sized from the list, so an empty result gives a zero-length array rather than null.
      PureQueryOption[] options = dataStudioUIOptions.toArray(new PureQueryOption[dataStudioUIOptions.size()]);
      return options;
  }

  public boolean isDeprecated()
  {
      // True exactly for the three constants that getPossibleArgCheckForDeprecated redirects to
      // another constant.
      return PossibleArgs.getPossibleArgCheckForDeprecated(this) != this;
  }
    
    /**
     * Maps each deprecated spelling to its replacement, e.g. DEPRECATED_PASSWORD_GENERATOR to
     * PASSWORD, and returns every other constant unchanged.
     */
    public static PossibleArgs getPossibleArgCheckForDeprecated(PossibleArgs possibleArg)
    {
        switch ( possibleArg )
        {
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

}
