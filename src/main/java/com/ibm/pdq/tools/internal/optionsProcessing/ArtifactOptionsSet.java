package com.ibm.pdq.tools.internal.optionsProcessing;

import static com.ibm.pdq.runtime.exception.ExceptionFactory.createDataRuntimeExceptionForToolsOnly;

import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.Tool;
import com.ibm.pdq.tools.internal.ToolsLogger;
import com.ibm.pdq.tools.internal.optionsProcessing.OptionsProcessor.TypeOfOptions;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs.PredefinedOptionValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.logging.Level;

public class ArtifactOptionsSet {
    private final Tool tool_;
    private TypeOfOptions typeOfOptions_;
    private final EnumMap<PossibleArgs, ArrayList<String>> optionsAndArtifacts_ = new EnumMap<PossibleArgs, ArrayList<String>>(
            PossibleArgs.class);
    private String artifactName_ = null;

    private String artifactStatementSetName_ = null;

    private PossibleArgs artifactType_ = null;

    private String artifactNameAndStatementSetNameAsProvidedByUser_ = null;

    private boolean isHelpRequested_ = false;

    private boolean errorsFoundOtherThanUnexpectedOption_ = false;

    private final TreeSet<String> generalErrorMessages_;

    private final EnumMap<TypeOfOptions, TreeSet<String>> toolsOptionsErrorMessages_;

    private final List<String> falseValue_ = Arrays.asList(new String[] { PredefinedOptionValues.FALSE.getOptionValue() });

    /**
     * Whether the warning message for ignored options has already been computed.
     */
    private boolean warningMessageHasBeenSet_ = false;

    private String warningMessageForOptionsBeingIgnored_ = null;

    /**
     * Indicates whether to record which options have been used. This is done after the options have been validated to
     * avoid recording internal code use. It is used in conjunction with optionsAndArtifactsNotUsed_ to produce a warning
     * message about options provided but not used.
     */
    private boolean recordOptionsAndArtifactsUsed_ = false;

    /**
     * Options/artifacts that have not been used. Initialized to all options/artifacts allowed for this tool. If an
     * option/artifact is used it will be removed from this set.
     */
    private final EnumSet<PossibleArgs> optionsAndArtifactsNotUsed_ = EnumSet.noneOf(PossibleArgs.class);

    /**
     * Options used in common code as opposed to the code of a particular tool. These are never reported as unused.
     */
    private final static EnumSet<PossibleArgs> optionsUsedInCommonCode_ = EnumSet.of(
            PossibleArgs.SHOW_DETAILS,
            PossibleArgs.TRACE_FILE,
            PossibleArgs.TRACE_LEVEL,
            PossibleArgs.ARCHIVE,
            PossibleArgs.BIND_AUTO_DETECT,
            PossibleArgs.ROOT_PATH,
            PossibleArgs.NO_CLEANUP,
            PossibleArgs.OPTIONS_FILE,
            PossibleArgs.PORT);

    /**
     * Create an instance of ArtifactOptionsSet.
     * 
     * @param tool
     *        See the enum Tool for valid values.
     * @param type
     *        The type of options being represented. Used for specific error messages as to where an option was found or
     *        not found. The content of this object as updated as processing occurs.
     */
    protected ArtifactOptionsSet(Tool tool, TypeOfOptions type) {
        tool_ = tool;
        typeOfOptions_ = type;
        generalErrorMessages_ = new TreeSet<String>();
        toolsOptionsErrorMessages_ = new EnumMap<TypeOfOptions, TreeSet<String>>(TypeOfOptions.class);
        // Every TypeOfOptions gets an empty set up front, so later lookups can call get without
        // null checks.
        for (TypeOfOptions typeOfOptions : TypeOfOptions.values()) {
            toolsOptionsErrorMessages_.put(typeOfOptions, new TreeSet<String>());
        }
    }

    /**
     * Copy an existing ArtifactOptionsSet to a new one. The new artifact will have the specified name and type.
     * 
     * @param artifactOptionsSetToCopy
     *        The ArtifactOptionsSet to be copied.
     * @param artifactNameAndStatementSetName
     *        The name to use for the new ArtifactOptionsSet.
     * @param artifactToProcessType
     *        The type of artifact to process, null unspecified.
     */
    protected ArtifactOptionsSet(ArtifactOptionsSet artifactOptionsSetToCopy, String artifactNameAndStatementSetName,
            PossibleArgs artifactToProcessType) {
        // The name and type are set after the full copy, replacing the copied artifact fields.
        this(artifactOptionsSetToCopy); // first copy 
        // next set the name and type
        setArtifactToProcess(artifactNameAndStatementSetName, artifactToProcessType);
    }

    /**
     * Copy the specified ArtifactOptionsSet to a new instance.
     * 
     * @param artifactOptionsSetToCopy
     */
    protected ArtifactOptionsSet(ArtifactOptionsSet artifactOptionsSetToCopy) {
        tool_ = artifactOptionsSetToCopy.tool_;
        typeOfOptions_ = artifactOptionsSetToCopy.typeOfOptions_;

        artifactName_ = artifactOptionsSetToCopy.artifactName_;
        artifactStatementSetName_ = artifactOptionsSetToCopy.artifactStatementSetName_;
        artifactType_ = artifactOptionsSetToCopy.artifactType_;
        artifactNameAndStatementSetNameAsProvidedByUser_ = artifactOptionsSetToCopy.artifactNameAndStatementSetNameAsProvidedByUser_;
        isHelpRequested_ = artifactOptionsSetToCopy.isHelpRequested_;
        errorsFoundOtherThanUnexpectedOption_ = artifactOptionsSetToCopy.errorsFoundOtherThanUnexpectedOption_;

        // The recorded-use state and the unused set are not copied, so a copy starts with
        // recording off and no unused options until it is initialised.
        warningMessageHasBeenSet_ = artifactOptionsSetToCopy.warningMessageHasBeenSet_;
        warningMessageForOptionsBeingIgnored_ = artifactOptionsSetToCopy.warningMessageForOptionsBeingIgnored_;

        // copy all the options and artifacts
        for (Entry<PossibleArgs, ArrayList<String>> entry : artifactOptionsSetToCopy.optionsAndArtifacts_.entrySet()) {
            ArrayList<String> values = new ArrayList<String>();
            values.addAll(entry.getValue());
            // Each list is cloned so later additions to the copy do not change the source. The
            // string elements themselves are shared.
            optionsAndArtifacts_.put(entry.getKey(), (ArrayList<String>) entry.getValue().clone());
        }

        // copy all the errors
        generalErrorMessages_ = (TreeSet<String>) artifactOptionsSetToCopy.generalErrorMessages_.clone();

        toolsOptionsErrorMessages_ = new EnumMap<TypeOfOptions, TreeSet<String>>(TypeOfOptions.class);
        for (Entry<TypeOfOptions, TreeSet<String>> entry : artifactOptionsSetToCopy.toolsOptionsErrorMessages_.entrySet()) {
            TreeSet<String> values = new TreeSet<String>();
            values.addAll(entry.getValue());
            // Each set is cloned so errors added to the copy are not seen in the source.
            toolsOptionsErrorMessages_.put(entry.getKey(), (TreeSet<String>) entry.getValue().clone());
        }
    }

    /**
     * Parse an artifact name:statementSetName into separate values and store in this artifactType_,
     * artifactStatementSetName_, and artifactName_ variables. The type of artifact is set based on the name except in
     * certain cases where the caller wants it to be forced.
     * 
     * @param artifactNameAndStatementSetName
     *        The name of the artifact, plus the statement set name following a colon if a StatementSet.
     * @param artifactType
     *        If specified, the artifact type is forced to this type. If not specified (null) then the type is
     *        determined from the artifactName.
     */
    protected void setArtifactToProcess(String artifactNameAndStatementSetName, PossibleArgs artifactType) {
        // The raw user text is kept alongside the split parts for messages. The split is delegated
        // to OptionsProcessor; index 0 is the name and index 1 the statement set, which may be
        // null.
        artifactNameAndStatementSetNameAsProvidedByUser_ = artifactNameAndStatementSetName;
        String[] artifactNameAndStatementSetNameArray = OptionsProcessor.getArtifactNameAndStatementSetName(artifactNameAndStatementSetName);
        this.artifactName_ = artifactNameAndStatementSetNameArray[0];
        this.artifactStatementSetName_ = artifactNameAndStatementSetNameArray[1];
        // This can be null if the type cannot be determined from the name.
        this.artifactType_ = null != artifactType ? artifactType : getArtifactType(this.artifactName_);
    }

    /**
     * Return the artifact name. If recording is on, the artifact is recorded as used.
     */
    public String getArtifactName() {
        // Only the artifact type is marked as used, and only when a type was determined. An
        // unrecognised name records nothing.
        if (recordOptionsAndArtifactsUsed_ && null != this.artifactType_) {
            optionsAndArtifactsNotUsed_.remove(this.artifactType_);
        }
        return artifactName_;
    }

    /**
     * Note: could be null
     * 
     * @return artifactType_
     */
    public PossibleArgs getArtifactType() {
        return artifactType_;
    }

    /**
     * Note: could be null
     */
    public String getArtifactStatementSet() {
        return artifactStatementSetName_;
    }

    /**
     * Return the artifact name and artifact statement set as provided by the user.
     */
    protected String getArtifactNameAndStatementSetNameAsProvidedByUser() {
        return artifactNameAndStatementSetNameAsProvidedByUser_;
    }

    /**
     * Return a single value for an option/artifact. If the option can have multiple values an exception is thrown. If
     * the option is not used, then its default value is returned.
     * 
     * @param possibleArg allowed option. One of these or an artifact.
     * @return single value for an option or artifact (null if an artifact and not specified)
     */
    public String getOptionOrArtifactSingleValue(PossibleArgs possibleArg) {
        return getOptionOrArtifactSingleValue(possibleArg, true);
    }

    /**
     * Return a single value for an option/artifact. If the option can have multiple values an exception is thrown.
     * 
     * @param possibleArg allowed option. One of these or an artifact.
     * @param returnDefaultIfNotSet if value is not set, then return the default (if not, will return null)
     * @return single value for an option or artifact (null if an artifact and not specified)
     */
    public String getOptionOrArtifactSingleValue(PossibleArgs possibleArg, boolean returnDefaultIfNotSet) {
        // Developer error!
        if (possibleArg.acceptsMultipleValues(tool_)) {
            throw createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_ARGS_MULTIVALUE_AS_SINGLEVALUE"),
                    null, 10739);
        }

        List<String> values = getOptionOrArtifactMultipleValues(possibleArg, returnDefaultIfNotSet);
        // Only the first stored value is returned. For a single-value option given twice, any
        // later values are ignored here.
        return null == values ? null : values.get(0); // null if there is no value
    }

    /**
     * This method to get all the option values belonging to the list associated with an option. If option's value is
     * not set, then returns the default value for that option as set in the tool. In case the default is not set either,
     * returns null.
     * 
     * @param possibleArg allowed option.
     * @param returnDefaultIfNotSet if value is not set, then return the default (if not, will return null)
     * @return list of values for an option or artifact (null if an artifact and not specified or if the tool does not
     *         permit this option)
     */
    public List<String> getOptionOrArtifactMultipleValues(PossibleArgs possibleArg, boolean returnDefaultIfNotSet) {
        if (possibleArg.isAllowedForTool(tool_)) {
            // this has to occur before checking if some value is set or not
            if (recordOptionsAndArtifactsUsed_) {
                optionsAndArtifactsNotUsed_.remove(possibleArg);
            }
            List<String> values = optionsAndArtifacts_.get(possibleArg);
            // When both GENERATE_DBRM and VERIFY_PACKAGES hold values, any GENERATE_DBRM value
            // other than FALSE is reported as FALSE. A stored value of FALSE falls through and the
            // stored list is returned.
            if (PossibleArgs.GENERATE_DBRM == possibleArg && null != values && 0 < values.size()) {
                List<String> verifyPackagesValue = optionsAndArtifacts_.get(PossibleArgs.VERIFY_PACKAGES);
                if (null != verifyPackagesValue && 0 < verifyPackagesValue.size() &&
                        !PredefinedOptionValues.FALSE.getOptionValue().equalsIgnoreCase(values.get(0))) {
                    // This returns a shared single-element list, so callers must not modify the
                    // result.
                    return falseValue_; // if verifying packages, then this is always false
                }
            }

            // Defaults apply only when the option has no entry at all. An option present with its
            // list is returned as stored, even if the user gave it explicitly.
            return returnDefaultIfNotSet && null == values ? possibleArg.defaultValueStringAsList() : values;
        }
        // Options not allowed for this tool return null, even when they are stored and even when a
        // default exists.
        return null; // return null if not allowed for this tool
    }

    /**
     * Same as getOptionOrArtifactSingleValue, but does not check if the option is allowed for the tool and does not
     * return defaults. <br>
     * This is used in error checking when processing multiple utilities to see if the option was specified for any
     * artifact the utility is being run for.
     * 
     * @param possibleArg allowed option. One of these or an artifact.
     * @return single value for an option or artifact (null if not specified)
     */
    protected String getOptionOrArtifactSingleValueForErrorChecking(PossibleArgs possibleArg) {
        List<String> values = optionsAndArtifacts_.get(possibleArg);
        return null == values ? null : values.get(0); // null if not specified
    }

    /**
     * Same as getOptionOrArtifactMultipleValues, but does not check if the option is allowed for the tool and does not
     * return defaults.
     * 
     * @param possibleArg allowed option.
     * @return the list of values for an option or artifact (null if not specified)
     */
    protected List<String> getOptionOrArtifactMultipleValuesForErrorChecking(PossibleArgs possibleArg) {
        return optionsAndArtifacts_.get(possibleArg);
    }

    /**
     * Return true of the specified option/artifact was specified.
     * 
     * @param possibleArg allowed option or artifact name.
     * @return true if the option (or artifact) was specified.
     */
    public boolean isOptionOrArtifactSpecified(PossibleArgs possibleArg) {
        if (!possibleArg.isAllowedForTool(tool_)) {
            return false;
        }
        return isOptionOrArtifactSpecifiedForErrorChecking(possibleArg);
    }

    /**
     * Return true of the specified option/artifact was specified. Same as isOptionOrArtifactSpecified, but it does not
     * check if the option is valid for this tool.<br>
     * 
     * @param possibleArg allowed option or artifact name.
     * @return true if the option (or artifact) was specified.
     */
    protected boolean isOptionOrArtifactSpecifiedForErrorChecking(PossibleArgs possibleArg) {
        return optionsAndArtifacts_.containsKey(possibleArg);
    }

    /**
     * Add an option to the set of options. <br>
     * Called when processing the line/option and then adding the specified value for the option/artifact.
     * 
     * @param possibleArg allowed option or artifact name.
     * @param optionValue Value to set for the option. If null, an error is reported.
     */
    protected void addOptionOrArtifact(PossibleArgs possibleArg, String optionValue) {
        if (null == optionValue) {
            addErrorMessage(possibleArg.errorMessage(tool_), true, false);
        }

        // This is a very special case. The value must have "Impl" on the end of it. If so, change the option name to
        // be INTERFACE and remove the "Impl" from the value. So, the value "interfaceImpl" becomes "interface".
        // Otherwise an error is reported.
        if (PossibleArgs.INTERFACE_IMPL == possibleArg || PossibleArgs.DEPRECATED_INTERFACE_IMPL == possibleArg) {
            if (null != optionValue && optionValue.endsWith("Impl")) { // note the capital "I" for "Impl"
                possibleArg = PossibleArgs.INTERFACE;
                optionValue = optionValue.substring(0, optionValue.length() - "Impl".length());
            } else {
                addErrorMessage(Messages.getText("ERR_BIND_BAD_IMPL_NAME", optionValue, "Impl"), true, false);
            }
        }

        // Values are appended, so repeating an option builds a list in the order given.
        // replaceOptionOrArtifact removes the list first to keep a single value.
        if (null == optionsAndArtifacts_.get(possibleArg)) {
            optionsAndArtifacts_.put(possibleArg, new ArrayList<String>());
        }
        optionsAndArtifacts_.get(possibleArg).add(optionValue);
    }

    /**
     * Add an option to the set of options. <br>
     * Called when processing the line/option and then adding the specified value for the option/artifact.
     * 
     * @param possibleArg allowed option or artifact name.
     * @param optionValue Value to set for the option.
     * @see #addOptionOrArtifact(PossibleArgs, String)
     */
    protected void addOptionOrArtifact(PossibleArgs possibleArg, PredefinedOptionValues optionValue) {
        addOptionOrArtifact(possibleArg, optionValue.getOptionValue());
    }

    /**
     * Replace the value(s) for the specified option/artifact.<br>
     * Removes any existing values and adds the specified value for the option/artifact.
     * 
     * @param possibleArg allowed option or artifact name.
     * @param optionValue Value to set for the option. If null, an error is reported.
     */
    protected void replaceOptionOrArtifact(PossibleArgs possibleArg, String optionValue) {
        // The removal uses the original key. For INTERFACE_IMPL, the value is then stored under
        // INTERFACE, so an existing INTERFACE value is appended to and not replaced.
        optionsAndArtifacts_.remove(possibleArg);
        addOptionOrArtifact(possibleArg, optionValue);
    }

    /**
     * See isArtifactToProcessValidForThisTool()
     */
    private Boolean utilityHasArtifacts = null;

    /**
     * Determine whether the artifact to process is valid for this tool. Always true if the tool has no artifacts.
     * 
     * @return True or false
     */
    public boolean isArtifactToProcessValidForThisTool() {
        // Only worry about artifact types if this tool has artifacts and then only process options for the enum
        // PossibleArgs that are enabled for this tool.
        if (null == utilityHasArtifacts) {
            utilityHasArtifacts = OptionsProcessor.utilityHasArtifacts(tool_);
        }

        // When the tool takes artifacts, the type must be an artifact for this tool and also
        // allowed for it.
        return false == utilityHasArtifacts || null != artifactType_ && artifactType_.isArtifact(tool_) && artifactType_.isAllowedForTool(tool_);
    }

    /**
     * Returns the boolean value of an option. Parses the value (as a string) and returns it as a Boolean.
     * 
     * @param possibleArg allowed option. One of these or an artifact.
     * @return true or false
     */
    public boolean getOptionValueBoolean(PossibleArgs possibleArg) {
        // Any value other than TRUE, including a null default or an unrecognised string, yields
        // false.
        PredefinedOptionValues optionValue = getOptionSingleValueFromPredefinedOptionValues(possibleArg, true);
        return PredefinedOptionValues.TRUE == optionValue;
    }

    /**
     * Return the value of a "predefined" type option as a specific enum value. The returned enum value is taken from
     * the list of predefined values for the option. This provides all the possible valid values associated with the
     * option. If the option is not valid for the tool, then this method should not be called.
     * 
     * @param possibleArg allowed option/artifact.
     * @return one of the predefined values for the option in enum form.
     */
    public PredefinedOptionValues getOptionSingleValueFromPredefinedOptionValues(PossibleArgs possibleArg) {
        return getOptionSingleValueFromPredefinedOptionValues(possibleArg, true);
    }

    /**
     * Note: returns null if the default value is null. If caller knows default will be null in this case it can be
     * considered an implicit value for the option.
     * 
     * @param possibleArg
     * @param returnDefaultIfNotSet
     * @return
     */
    public PredefinedOptionValues getOptionSingleValueFromPredefinedOptionValues(PossibleArgs possibleArg,
            boolean returnDefaultIfNotSet) {
        String optionValue = getOptionOrArtifactSingleValue(possibleArg, returnDefaultIfNotSet);
        // The string to enum conversion is done by the option itself, so the accepted spellings
        // depend on PossibleArgs.
        return possibleArg.getOptionValueFromString(optionValue);
    }

    /**
     * If the user set more than one specific value for an option then return a list of the values. This method should
     * only be used for options that allow more than one predefined value to be specified. <br>
     * Returns null if the option is not allowed for this tool or has neither a value nor a default.
     * 
     * @param possibleArg
     * @return List<PredefinedOptionValues> containing the particular values set by the user or the defaults.
     *         <br>
     */
    public List<PredefinedOptionValues> getOptionMultipleValuesFromPredefinedOptionValues(PossibleArgs possibleArg) {
        List<String> valuesStrings = getOptionOrArtifactMultipleValues(possibleArg, true);
        List<PredefinedOptionValues> values = null;
        if (null != valuesStrings) {
            values = new ArrayList<PredefinedOptionValues>();
            for (String value : valuesStrings) {
                // Entries come from conversion of each string. A value that does not map can add
                // whatever getOptionValueFromString returns for it.
                values.add(possibleArg.getOptionValueFromString(value));
            }
        }
        return values;
    }

    /**
     * getOptionValueGrantAndRevokeUsernames
     * <p/>
     * This method gets the list of user names that is following the word grantees and is enclosed within the
     * parentheses.
     * 
     * @param arg possibleArg
     * @return String (commma separated list of value) of all the user names.
     */
    public String getOptionValueGrantAndRevokeUsernames(PossibleArgs arg) {
        return getUsernameStringFromGrantOrRevoke(arg);
    }

    /**
     * This will copy the options and artifacts, plus any error messages and information about errors from the other
     * object.
     * <p/>
     * <b>Note:</b> the errors found are copied into the errorsFoundOtherThanUnexpectedOption_ variable so either run
     * this before doing the error checks or implement a similar method that copies the data but does not alter the
     * current object.
     * 
     * @param otherArtifactOptionsSet
     *        The specific artifact whose options and error we are also using.
     * @param overwriteIfSet
     *        Indicate if we should overwrite any value in this instance if it is already set. If this is true and the
     *        same option here and in the other instances is set, then the option value will be overwritten. If this is
     *        false and the option value is set in the other instance and in the current one, then the value in the other
     *        instance is ignored and the value in the current is retained.
     */
    protected void copyOptionsAndErrorsFromOtherArtifactOptionsSet(ArtifactOptionsSet otherArtifactOptionsSet,
            boolean overwriteIfSet) {
        if (null != otherArtifactOptionsSet) {
            for (Entry<PossibleArgs, ArrayList<String>> optionInOtherArtifactOptionsSet : otherArtifactOptionsSet.optionsAndArtifacts_.entrySet()) {
                PossibleArgs otherKey = optionInOtherArtifactOptionsSet.getKey();
                // When overwriting is off, options already set here win over the other set's
                // values. The other set's list objects are stored here as they are, so the two
                // sets then share those lists.
                if (overwriteIfSet || !optionsAndArtifacts_.containsKey(otherKey)) {
                    optionsAndArtifacts_.put(otherKey, optionInOtherArtifactOptionsSet.getValue());
                }
            }
            if (null != otherArtifactOptionsSet) {
                generalErrorMessages_.addAll(otherArtifactOptionsSet.generalErrorMessages_);
                // Errors are accumulated with OR and set unions, so earlier errors in this set are
                // never cleared by the copy.
                errorsFoundOtherThanUnexpectedOption_ |= otherArtifactOptionsSet.errorsFoundOtherThanUnexpectedOption_;
                for (TypeOfOptions typeOfOptions : TypeOfOptions.values()) {
                    // The constructors fill every TypeOfOptions key, so get never returns null
                    // here for either set.
                    toolsOptionsErrorMessages_.get(typeOfOptions).addAll(otherArtifactOptionsSet.toolsOptionsErrorMessages_.get(typeOfOptions));
                }
            }
        }
    }

    /**
     * Record whether the help option, -help, was requested.
     * 
     * @param isHelpRequested
     */
    protected void setHelpRequested(boolean isHelpRequested) {
        isHelpRequested_ = isHelpRequested;
    }

    public boolean isHelpRequested() {
        return isHelpRequested_;
    }

    /**
     * This method replaces deprecated options with their replacements.
     */
    protected void replaceDeprecatedOptions() {
        // Changes are collected and applied after the loop, because removing or adding entries in
        // optionsAndArtifacts_ while iterating its entry set would break the iteration.
        EnumMap<PossibleArgs, ArrayList<String>> optionsToAdd = null;
        EnumSet<PossibleArgs> optionsToRemove = null;

        for (Entry<PossibleArgs, ArrayList<String>> userProvidedOption : optionsAndArtifacts_.entrySet()) {

            PossibleArgs userProvidedOptionKey = userProvidedOption.getKey();
            ArrayList<String> userProvidedOptionValue = userProvidedOption.getValue();
            PossibleArgs notDeprecatedOption = PossibleArgs.getPossibleArgCheckForDeprecated(userProvidedOptionKey);
            if (notDeprecatedOption != userProvidedOptionKey) {
                // The user provided a deprecated option. If they also provided the not deprecated option, then it is an
                // error which is reported. Otherwise create a new item using the non-deprecated option and its value and
                // remove the deprecated option using a warning.
                if (null != optionsAndArtifacts_.get(notDeprecatedOption)) {
                    addErrorMessage(Messages.getText(
                            "ERR_OPTION_DEPRECATED_AND_NOTDEPRECATED_USED",
                            userProvidedOptionKey.externalOptionName(),
                            notDeprecatedOption.externalOptionName()), true, false);
                } else {
                    if (null == optionsToAdd) {
                        optionsToAdd = new EnumMap<PossibleArgs, ArrayList<String>>(PossibleArgs.class);
                    }
                    optionsToAdd.put(notDeprecatedOption, userProvidedOptionValue);
                    if (null == optionsToRemove) {
                        optionsToRemove = EnumSet.noneOf(PossibleArgs.class);
                    }
                    // The replacement takes the same value list object that the deprecated option
                    // held.
                    optionsToRemove.add(userProvidedOptionKey);
                    // ignore this warning if it is the deprecated username-binder option
                    if (PossibleArgs.DEPRECATED_USERNAME_BINDER != userProvidedOptionKey) { 
                        // The warning is recorded as an option error of the unexpected/deprecated
                        // kind, so it alone does not make
                        // checkIfOptionsAreValidAndLogWarningsForOptionsThatWillBeIgnored return
                        // false.
                        addErrorMessage(Messages.getText("WARN_OPTION_DEPRECATED", userProvidedOptionKey.externalOptionName(), notDeprecatedOption.externalOptionName()), true, true);
                    }
                }
            }
        }
        // delete any options due to the fact that deprecated options were found
        if (null != optionsToRemove) {
            for (PossibleArgs key : optionsToRemove) {
                optionsAndArtifacts_.remove(key);
            }
        }
        // add new options due to the fact that deprecated options were found
        if (null != optionsToAdd) {
            // Removal runs before putAll. The replacement key always differs from the deprecated
            // key, so the order does not undo the additions.
            optionsAndArtifacts_.putAll(optionsToAdd);
        }
    }

    /**
     * Add the specified error message to the list of error messages for logging.
     * 
     * @param message
     * @param errorOccurredInOptions
     *        Indicates if the error occurred in processing options (true) or in some other context (false).
     * @param errorIsUnexpectedOrDeprecatedOption
     *        Indicates if the error is about an unexpected/deprecated option or otherwise. This allows us to know if we
     *        should ignore unexpected and deprecated option errors and only report other types of options errors.
     */
    protected void addErrorMessage(String message, boolean errorOccurredInOptions, boolean errorIsUnexpectedOrDeprecatedOption) {
        // maintain this value so that we know about errors other than unexpected options
        errorsFoundOtherThanUnexpectedOption_ |= !errorIsUnexpectedOrDeprecatedOption;

        // Option errors are grouped by TypeOfOptions so getErrorMessages can give each source its
        // own title. Other errors go to the general list.
        if (errorOccurredInOptions) {
            TypeOfOptions typeOfOptionsToUse = typeOfOptions_;
            boolean errorAlreadyAdded = false;
            // For merged options, every message is filed under OPTIONS_FILE_ARTIFACT_OPTIONS. A
            // message already present under any type is skipped, so an artifact error copied in
            // earlier is not repeated once the set is merged.
            if (TypeOfOptions.MERGED_OPTIONS == typeOfOptions_) {
                // when options are merged and a syntax error occurs in an artifact, it gets added here twice (for the artifact and then
                // the merged options), so should not bother to add it twice and should only add it once. But, if they are two errors then they 
                // will both be added as artifact options.
                typeOfOptionsToUse = TypeOfOptions.OPTIONS_FILE_ARTIFACT_OPTIONS;
                for (TypeOfOptions type : TypeOfOptions.values()) {
                    if (toolsOptionsErrorMessages_.get(type).contains(message)) {
                        errorAlreadyAdded = true;
                        break;
                    }
                }
            }
            if (!errorAlreadyAdded) {
                toolsOptionsErrorMessages_.get(typeOfOptionsToUse).add(message);
            }
        } else {
            generalErrorMessages_.add(message);
        }
    }

    /**
     * This method checks if the options were valid in general and also issues a warning if there are any valid options
     * which are ignored. That is, if an options file contains options that are not valid for this tool.
     * <p/>
     * This should be called only after the options file has been read and processed and before any processing begins.
     * 
     * @return true if the options are valid.
     */
    public boolean checkIfOptionsAreValidAndLogWarningsForOptionsThatWillBeIgnored() {
        // The ignored-options text is built only once per instance. The copy constructor carries
        // this flag, so copies reuse the text computed by the original.
        if (!warningMessageHasBeenSet_) {
            // do not run this method over and over since it has no value in subsequent processing.
            warningMessageHasBeenSet_ = true;
            StringBuilder messageToLog = null;

            // This walks the options actually stored, so only options the user supplied that this
            // tool does not accept are listed.
            for (PossibleArgs option : optionsAndArtifacts_.keySet()) {
                if (!option.isAllowedForTool(tool_)) {
                    if (null == messageToLog) {
                        messageToLog = new StringBuilder("In the options file, the following options will be ignored " +
                                "because they are not valid options for this tool: ");
                    } else {
                        messageToLog.append(", ");
                    }
                    messageToLog.append("\"" + option.externalOptionName() + "\"");
                }
            }
            warningMessageForOptionsBeingIgnored_ = null != messageToLog ? messageToLog.toString() : null;
        }

        // do not "warn" (really informational) if only the warning for items ignored has been encountered and nothing else
        if (null != warningMessageForOptionsBeingIgnored_ && 0 == warningMessageForOptionsBeingIgnored_.length()) {
            ToolsLogger.getLogger().log(Level.WARNING, warningMessageForOptionsBeingIgnored_.toString());
        }
        // Errors about unexpected or deprecated options alone do not make the options invalid.
        return !errorsFoundOtherThanUnexpectedOption_;
    }

    /**
     * Initialize the list of options that have not been used to all options and artifacts allowed for this tool.
     */
    protected void initializeOptionsAndArtifactsNotUsed() {
        // The unused set starts with the supplied options this tool accepts. Getters remove
        // entries from it once recording is turned on.
        optionsAndArtifactsNotUsed_.clear();
        for (PossibleArgs option : optionsAndArtifacts_.keySet()) {
            if (option.isAllowedForTool(tool_)) {
                optionsAndArtifactsNotUsed_.add(option);
            }
        }

        // If an options file is used, its summary log option is not reported as unused.
        if (optionsAndArtifacts_.get(PossibleArgs.OPTIONS_FILE) != null) {
            // The summary-log option of an options file is not reported as unused when an options
            // file is given.
            optionsAndArtifactsNotUsed_.remove(PossibleArgs.SUMMARY_LOG_OPTIONS_FILE);
        }

        // Remove any items used by common code.
        optionsAndArtifactsNotUsed_.removeAll(optionsUsedInCommonCode_);
    }

    /**
     * Indicates whether to record which options have been used. This is done after the options have been validated to
     * avoid recording internal code use. It is used in conjunction with optionsAndArtifactsNotUsed_ to produce a warning
     * message about options provided but not used.
     */
    public void recordOptionsAndArtifactsUsed(boolean record) {
        recordOptionsAndArtifactsUsed_ = record;
    }

    /**
     * This method returns one consolidated error message, or an empty string if there are none.
     * 
     * @param warningMessage
     *        Report this message as a warning, and not an error.
     * @param skipArtifactSpecific
     *        Artifact specific errors are to be skipped.
     * @param artifactName
     *        The name of the artifact by itself or name:statementSetName
     * @return Consolodated error messages across tool, artifact, and general.
     */
    public String getErrorMessages(boolean warningMessage,
            boolean skipArtifactSpecific, String artifactName) {
        StringBuilder errorMessages = new StringBuilder();
        // Process the general messages first.
        int numberOfGeneralErrorMessages = generalErrorMessages_.size();
        // Numbering such as "(1) " is added only when there are two or more general messages.
        if (0 < numberOfGeneralErrorMessages) {
            int ii = 1;
            for (String errorMessage : generalErrorMessages_) {
                errorMessages.append('\n');
                if (1 < numberOfGeneralErrorMessages) {
                    errorMessages.append('(').append(ii++).append(") ");
                }
                errorMessages.append(errorMessage);
            }
        }

        // tool options errors next
        for (TypeOfOptions typeOfOptions : TypeOfOptions.values()) {
            Set<String> errorMessagesSet = toolsOptionsErrorMessages_.get(typeOfOptions);
            /*
             * Examine each error message to see if one is a substring of another and, if it is, remove it by just recording the longer error message.
             */
            Set<String> errorMessagesToRemove = new HashSet<String>();
            // Example: if both "bad value" and "bad value for -x" are present, only the longer one
            // is kept. This changes the stored set permanently, not just the output.
            for (String errorMessageA : errorMessagesSet) {
                for (String errorMessageB : errorMessagesSet) {
                    if (!errorMessageA.equals(errorMessageB)) {
                        if (errorMessageB.contains(errorMessageA)) {
                            errorMessagesToRemove.add(errorMessageA);
                        }
                    }
                }
            }
            errorMessagesSet.removeAll(errorMessagesToRemove);

            // When skipping artifact-specific errors, messages from artifact options and merged
            // options are left out.
            if (0 < errorMessagesSet.size() &&
                    (!skipArtifactSpecific ||
                    (TypeOfOptions.OPTIONS_FILE_ARTIFACT_OPTIONS != typeOfOptions && TypeOfOptions.MERGED_OPTIONS != typeOfOptions))) {
                String title;
                switch (typeOfOptions) {
                    case COMMAND_LINE:
                        if (null != artifactName) {
                            title = Messages.getText("MSG_OPTIONS_ERR_CMDLINE2", artifactName);
                        } else {
                            title = Messages.getText("MSG_OPTIONS_ERR_CMDLINE");
                        }
                        break;

                    case OPTIONS_FILE_DEFAULT_OPTIONS:
                        if (null != artifactName) {
                            title = Messages.getText("MSG_OPTIONS_ERR_DEFAULTOPTIONS2", "defaultOptions", artifactName);
                        } else {
                            title = Messages.getText("MSG_OPTIONS_ERR_DEFAULTOPTIONS", "defaultOptions");
                        }
                        break;

                    case OPTIONS_FILE_ARTIFACT_OPTIONS:
                    case MERGED_OPTIONS:
                        if (null != artifactName) {
                            title = Messages.getText("MSG_OPTIONS_ERR_ARTIFACT2", artifactName);
                        } else {
                            title = Messages.getText("MSG_OPTIONS_ERR_ARTIFACT");
                        }
                        break;

                    default:
                        if (null != artifactName) {
                            title = Messages.getText("MSG_OPTIONS_ERR2", artifactName);
                        } else {
                            title = Messages.getText("MSG_OPTIONS_ERR");
                        }
                }
                // A blank line separates each section from the one before it.
                if (0 < errorMessages.length()) {
                    errorMessages.append("\n\n");
                }
                if (warningMessage) {
                    errorMessages.append(Messages.getText("MSG_WARN") + "  ");
                }
                errorMessages.append(title);
                int ii = 1;
                for (String errorMessage : errorMessagesSet) {
                    errorMessages.append("\n(" + (ii++) + ")  " + errorMessage);
                }
            }
        }
        // Below here in the method only execute this code if a warning is requested.
        if (warningMessage && !optionsAndArtifactsNotUsed_.isEmpty()) {
            StringBuilder buffer = new StringBuilder();
            boolean firstIgnoredOption = true;
            for (PossibleArgs ignoredOption : optionsAndArtifactsNotUsed_) {
                if (firstIgnoredOption) {
                    firstIgnoredOption = false;
                } else {
                    buffer.append(',').append(' ');
                }
                buffer.append(ignoredOption.externalOptionName());
            }

            if (0 < errorMessages.length()) {
                errorMessages.append("\n\n");
            }
            errorMessages.append("\n" + Messages.getText("WARN_OPTIONS_IGNORED", buffer.toString()));
        }

        return errorMessages.toString();
    }

    /**
     * Returns whether the options are from the command line or an options file in an {@link ArtifactOptionsSet}
     * instance. These are used to produce understandable error messages.
     * <p/>
     * Note, this may change over time as more options are read/updated from additional sources.
     */
    protected TypeOfOptions getTypeOfOptions() {
        return typeOfOptions_;
    }

    protected void changeTypeOfOptionsToMerged() {
        typeOfOptions_ = TypeOfOptions.MERGED_OPTIONS;
    }

    protected Tool getTool() {
        return tool_;
    }

    /**
     * getArtifactType
     * <p/>
     * Get the artifact type based on the tool and the artifact name. Generally the type is determined from the
     * artifactName, but for Merge it is always the output pureQueryXML type.
     * 
     * @param name
     *        The name of a file being processed.
     * @return artifact type. null if unrecognized.
     */
    private PossibleArgs getArtifactType(String name) {
        if (null == name) {
            return null;
        }
        // If this is Merge just return the default and ignore the artifact name.
        if (Tool.MERGE == tool_) {
            return PossibleArgs.OUTPUT_PUREQUERY_XML;
        }

        // Otherwise determine the type from the name
        return OptionsProcessor.getArtifactTypeForOptionsFileLine(name);
    }

    /**
     * getUsernameStringFromGrantOrRevoke
     * <p/>
     * Since -grant and -revoke behave differently from the typical option, a new method is needed to retrieve the value
     * of these options.
     * 
     * @return null if the value of the option is null. If value of the option is not null, then return the list of users
     *         to be either granted or revoked.
     */
    private String getUsernameStringFromGrantOrRevoke(PossibleArgs arg) {
        String grantOption = getOptionOrArtifactSingleValue(arg);
        String usernameList = null;

        if (grantOption != null) {
            // The value is split on both parentheses. Example: "grantees(u1,u2)" gives the tokens
            // "grantees" and "u1,u2", and "u1,u2" is returned unchanged.
            StringTokenizer options = new StringTokenizer(grantOption, "()");
            boolean isFirstTime = true;
            while (options.hasMoreTokens()) {
                // A third token, such as text after the closing parenthesis, means more than one
                // grantees group and is rejected.
                if (!isFirstTime) {
                    throw createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_GRANT_OPTION_SYNTAX_NEW", grantOption), null, 10512);
                }
                String key = options.nextToken().trim();
                String val = null;
                isFirstTime = false;

                // The keyword match ignores case, so "GRANTEES(a)" is accepted.
                if (!key.equalsIgnoreCase("grantees")) {
                    throw createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_GRANT_OPTION_SYNTAX_NEW", grantOption), null, 10513);
                }

                if (options.hasMoreTokens()) {
                    val = options.nextToken().trim();
                }
                // An empty or blank list, as in "grantees()", is an error and not an empty result.
                if (val != null && val.length() > 0) {
                    usernameList = val;
                } else {
                    throw createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_GRANTEES_LIST_IS_NULL"), null, 10514);
                }
            }
            // A value made only of parentheses yields no tokens and is rejected.
            if (isFirstTime) {
                throw createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_GRANT_OPTION_SYNTAX_NEW", grantOption), null, 10577);
            }
        }
        return usernameList;
    }

    /**
     * Return a set of the specified options or artifacts. This is mostly useful when processing Merge when multiple
     * artifacts can be processed.
     * 
     * @return A Set containing the options or artifacts that were set.
     */
    public Set<PossibleArgs> getAllOptionsAndArtifactsSpecified() {
        // This returns the live key set of the map, not a copy.
        return optionsAndArtifacts_.keySet();
    }

    /**
     * @param includeUnsetOptionsWithDefaults
     *        whether options that are not set are included with their default values
     */
    public String getAllOptionsAndArtifactsAsString(boolean includeUnsetOptionsWithDefaults) {
        StringBuilder output = new StringBuilder();
        // Options are walked in the tool's order from PossibleArgs.getValues, so the output order
        // is fixed regardless of input order.
        for (PossibleArgs option : PossibleArgs.getValues(tool_)) {
            // get either the values set by the user or the defaults; depending on the input
            List<String> values = getOptionOrArtifactMultipleValues(option, includeUnsetOptionsWithDefaults);
            // The artifact type is printed even with no stored value, using the parsed name and
            // statement set.
            if (!isOptionOrArtifactSpecified(option) && null == values && option != artifactType_) {
                // value not set and no default value
                continue;
            }
            // do not output optionsFile value if it is only set by the code
            if (option == PossibleArgs.OPTIONS_FILE && "~!AUTO_DETECTED_BIND_PROPS_CONTENTS!~".equals(getOptionOrArtifactSingleValue(option))) {
                continue;
            }

            if (option == artifactType_) {
                output.append(artifactType_.externalOptionName()).append(' ');
                appendQuotedValue(output, this.artifactName_, false);
                if (null != this.artifactStatementSetName_) {
                    output.append(':');
                    appendQuotedValue(output, this.artifactStatementSetName_, false);
                }
                output.append(' ');
            } else {
                output.append(option.externalOptionName()).append(' ');
                // Masked options print a single "*****", however many values they hold.
                if (option.maskUserValueInOutput()) {
                    appendQuotedValue(output, "*****", true);
                } else {
                    for (String value : values) {
                        appendQuotedValue(output, value, true);
                    }
                }
            }
        }
        // Every value is followed by a space, so the final trim removes the last one.
        return output.toString().trim(); // trim to remove the trailing blank at the very end
    }

    private void appendQuotedValue(StringBuilder buffer, String value, boolean appendSpace) {
        if (null == value) {
            // A null value is written as the text null without quotes.
            buffer.append((String) null); // append the value "null"
        } else {
            buffer.append('"').append(value).append('"');
        }
        if (appendSpace) {
            buffer.append(' ');
        }
    }
}
