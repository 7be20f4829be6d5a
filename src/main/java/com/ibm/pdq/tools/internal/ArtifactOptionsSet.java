/*
 * Holds the options and artifact names gathered from one source of tool options, keyed by
 * PossibleArgs with a list of string values per key, along with error messages grouped by
 * TypeOfOptions. Values come in through addOptionOrArtifact, replaceOptionOrArtifact,
 * copyOptionsAndErrorsFromOtherArtifactOptionsSet and replaceDeprecatedOptions. They are read back
 * through getters that answer null for options the given tool does not allow. addToolsOptionsError
 * feeds both the per-type message sets, rendered by getToolsOptionsErrorMessages, and a fatal
 * flag, which checkIfOptionsAreValidAndLogWarningsForOptionsThatWillBeIgnored reports. The
 * artifact named on the left of an options-file line is kept apart and answers reads for its own
 * type ahead of the stored values.
 */
package com.ibm.pdq.tools.internal;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.tools.Tool;
import com.ibm.pdq.tools.internal.OptionsProcessor.TypeOfOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class ArtifactOptionsSet {

    /** Key is an option, value is List objects which will either be artifacts or options values */
    private EnumMap<PossibleArgs, List<String>> optionsAndArtifacts_ = new EnumMap<PossibleArgs, List<String>>(PossibleArgs.class);
    /** Which kind of options are in this ArtifactOptionsSet */
    private TypeOfOptions typeOfOptions_;
    /** Name of the artifact (if any) which will appear on the left of the equals in the options file.  Same name will be a key into optionsAndArtifacts_ as the artifact being processed */
    private String optionsFileKeyArtifactName = null;
    /**
     * Type of the options-file key artifact; it is set only for a non-null name other than
     * "defaultOptions", and getOptionOrArtifactMultipleValues uses it to answer with that name.
     */
    private PossibleArgs optionsFileKeyArtifactType = null;
    /** True if "-help" was selected */
    private boolean isHelpRequested_ = false;
    /** For any problem which is fatal */
    private boolean toolsOptionsErrorsFoundOtherThanUnexpectedArgument = false;
    /** A Set of error messages, partitioned by TypeOfOptions */
    private EnumMap<TypeOfOptions, Set<String>> toolsOptionsErrorMessages;
    /**
     * One-element fixed-size list returned in place of the GENERATE_DBRM values when
     * VERIFY_PACKAGES is also present; Arrays.asList makes it fixed-size, so callers cannot append
     * to it.
     */
    private final List<String> falseValue = Arrays.asList(new String[] {PossibleArgs.PredefinedOptionValues.FALSE.getOptionValue()});

    /**
     * An empty set is created for every TypeOfOptions up front, so addToolsOptionsError, the copy
     * method and getToolsOptionsErrorMessages can call get without null checks.
     */
    public ArtifactOptionsSet(TypeOfOptions type, boolean isHelpRequested) {
        typeOfOptions_ = type;
        isHelpRequested_ = isHelpRequested;
        toolsOptionsErrorMessages = new EnumMap<TypeOfOptions, Set<String>>(TypeOfOptions.class);
        for ( TypeOfOptions typeOfOptions : TypeOfOptions.values()) {
            toolsOptionsErrorMessages.put( typeOfOptions, new HashSet<String>() ); 
        }
    }

    public ArtifactOptionsSet(TypeOfOptions type) {
        this(type, false);
    }

    /**
     * The name is recorded even when it is null or "defaultOptions"; only a real artifact name has
     * its type looked up and is also stored as a value under that type.
     */
    protected void setKeyInOptionsFileArtifact(Tool tool, String artifactName) {
        optionsFileKeyArtifactName = artifactName;
        if (null != artifactName && !"defaultOptions".equals(artifactName)) {
            PossibleArgs artifactType = OptionsProcessor.getArtifactType(tool, artifactName);
            optionsFileKeyArtifactType = artifactType;
            addOptionOrArtifact(artifactType, artifactName);
        }
    }

    public String getKeyInOptionsFileArtifactName() {
        return optionsFileKeyArtifactName;
    }

    /**
     * Options that accept several values are rejected by throwing. Otherwise the first stored
     * value is returned, or null when the option is unset or not allowed for the tool; any later
     * values in the list are ignored.
     */
    public String getOptionOrArtifactSingleValue(Tool tool, PossibleArgs possibleArg) {
        if (possibleArg.acceptsMultipleValues(tool)) {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(com.ibm.pdq.runtime.internal.resources.Messages.getText("ERR_ARGS_MULTIVALUE_AS_SINGLEVALUE"), null, 10739);
        }
        List<String> values = getOptionOrArtifactMultipleValues(tool, possibleArg);
        return null == values ? null : values.get(0);
    }

    /**
     * Checks are made in order: null if the tool does not allow the option; then a fresh
     * one-element list holding the key artifact name when that artifact's type is asked for;
     * otherwise the stored list itself, not a copy, so a caller that changes it changes this set.
     */
    public List<String> getOptionOrArtifactMultipleValues(Tool tool, PossibleArgs possibleArg) {
        if (possibleArg.isPossibleArgAllowedForTool(tool)) {
            if (possibleArg == optionsFileKeyArtifactType && null != optionsFileKeyArtifactName) {
                List<String> artifactName = new ArrayList<String> ();
                artifactName.add(optionsFileKeyArtifactName);
                return artifactName;
            }
            List<String> values = optionsAndArtifacts_.get(possibleArg);
            // GENERATE_DBRM is read as the predefined FALSE value whenever VERIFY_PACKAGES holds
            // any value, whatever that value is. For example, a stored TRUE value with
            // VERIFY_PACKAGES present comes back as falseValue, while a stored FALSE value in any
            // case is returned unchanged.
            if (PossibleArgs.GENERATE_DBRM == possibleArg && null != values && 0 < values.size()) {
                List<String> verifyPackagesValue = optionsAndArtifacts_.get(PossibleArgs.VERIFY_PACKAGES);
                if (null != verifyPackagesValue && 0 < verifyPackagesValue.size()) {
                    if (!PossibleArgs.PredefinedOptionValues.FALSE.getOptionValue().equalsIgnoreCase(values.get(0))) {
                        values = falseValue;
                    }
                }
            }
            return values;
        }
        return null;
    }

    /**
     * Unlike the two-argument form, this answers null rather than the default when the tool does
     * not allow the option; the default applies only to an allowed option that is unset. The
     * multi-value check still applies through the inner call.
     */
    public String getOptionOrArtifactSingleValue(Tool tool, PossibleArgs possibleArg, String defaultValue) {
        if (possibleArg.isPossibleArgAllowedForTool(tool)) {
            String setValue = getOptionOrArtifactSingleValue(tool, possibleArg);
            return null != setValue ? setValue : defaultValue;
        }
        return null;
    }

    /**
     * Reads the map directly, with no tool check, no GENERATE_DBRM adjustment and no key-artifact
     * override, so validation sees exactly what was supplied.
     */
    protected String getOptionSingleValueForErrorChecking(PossibleArgs possibleArg) {
        List<String> values = optionsAndArtifacts_.get(possibleArg);
        return null == values ? null : values.get(0);
    }

    protected List<String> getOptionMultipleValuesForErrorChecking(PossibleArgs possibleArg) {
        return optionsAndArtifacts_.get(possibleArg);
    }

    /**
     * Values are appended, so repeated adds for one key build up a list. INTERFACE_IMPL and its
     * deprecated form are stored under INTERFACE with the trailing "Impl" cut off, e.g.
     * "a.FooImpl" becomes "a.Foo". A null value or one without that suffix records a fatal error
     * and is still stored under the key given.
     */
    public void addOptionOrArtifact(PossibleArgs possibleArg, String optionValue) {
        if (PossibleArgs.INTERFACE_IMPL == possibleArg || PossibleArgs.DEPRECATED_INTERFACE_IMPL == possibleArg) {
            if (null != optionValue && optionValue.endsWith("Impl")) {
                // Drop the Impl at the end
                possibleArg = PossibleArgs.INTERFACE;
                optionValue = optionValue.substring(0, optionValue.length() - "Impl".length());
            }
            else {
                addToolsOptionsError(com.ibm.pdq.runtime.internal.resources.Messages.getText("ERR_BIND_BAD_IMPL_NAME", optionValue, "Impl"), false);
            }
        }
        if (null == optionsAndArtifacts_.get(possibleArg)) {
            optionsAndArtifacts_.put(possibleArg, new ArrayList<String>());
        }
        optionsAndArtifacts_.get(possibleArg).add(optionValue);
    }

    public void addOptionOrArtifact(PossibleArgs possibleArg, PossibleArgs.PredefinedOptionValues optionValue) {
        addOptionOrArtifact(possibleArg, optionValue.getOptionValue());
    }

    /**
     * Removing the key first leaves it with just this one value instead of appending to earlier
     * ones.
     */
    public void replaceOptionOrArtifact(PossibleArgs possibleArg, String optionValue) {
        optionsAndArtifacts_.remove(possibleArg);
        addOptionOrArtifact(possibleArg, optionValue);
    }

    /**
     * True only when the value matches the predefined TRUE value, ignoring case; an unset or
     * disallowed option and any other value give false.
     */
    public boolean getOptionValueBoolean(Tool tool, PossibleArgs possibleArg) {
        String optionValue = getOptionOrArtifactSingleValue(tool, possibleArg);
        if (null != optionValue && optionValue.equalsIgnoreCase(PossibleArgs.PredefinedOptionValues.TRUE.getOptionValue())) {
            return true;
        }
        return false;
    }

    /**
     * The raw string, which is null when the option is unset or disallowed, is handed to the
     * option's own parser.
     */
    public PossibleArgs.PredefinedOptionValues getOptionValueFromPredefinedOptionValues(Tool tool, PossibleArgs possibleArg) {
        String optionValue = getOptionOrArtifactSingleValue(tool, possibleArg);
        return possibleArg.getOptionValueFromString(optionValue);
    }

    /**
     * Entries are put as the same List objects the other set holds. With overwriteIfSet false,
     * values already here win; with true, the other set's values win. GRANT_OPTIONS ignores the
     * flag: the first value is kept and a second one throws, leaving any entries copied so far in
     * place and the errors unmerged.
     */
    protected void copyOptionsAndErrorsFromOtherArtifactOptionsSet(ArtifactOptionsSet otherArtifactOptionsSet, boolean overwriteIfSet) {
        for (Map.Entry<PossibleArgs, List<String>> optionInOtherArtifactOptionsSet : otherArtifactOptionsSet.optionsAndArtifacts_.entrySet()) {
            PossibleArgs otherKey = optionInOtherArtifactOptionsSet.getKey();
            if (otherKey != PossibleArgs.GRANT_OPTIONS) {
                if (overwriteIfSet || !optionsAndArtifacts_.containsKey(otherKey)) {
                    optionsAndArtifacts_.put(otherKey, optionInOtherArtifactOptionsSet.getValue());
                }
            }
            else {
                // GRANT_OPTIONS may only be set once; a second value is an error
                if (!optionsAndArtifacts_.containsKey(otherKey)) {
                    optionsAndArtifacts_.put(otherKey, optionInOtherArtifactOptionsSet.getValue());
                }
                else {
                    throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(com.ibm.pdq.runtime.internal.resources.Messages.getText("ERR_GRANT_OPTION_CANNOT_BE_OVERRIDEN", optionsAndArtifacts_.get(otherKey), optionInOtherArtifactOptionsSet.getValue()), null, 10508);
                }
            }
        }
        // Add the option parse errors from the other set to our errors list
        toolsOptionsErrorsFoundOtherThanUnexpectedArgument |= otherArtifactOptionsSet.toolsOptionsErrorsFoundOtherThanUnexpectedArgument;
        // Message sets are unioned type by type, so the same text reported by both sets appears
        // once.
        for (TypeOfOptions typeOfOptions : TypeOfOptions.values()) {
            toolsOptionsErrorMessages.get(typeOfOptions).addAll(otherArtifactOptionsSet.toolsOptionsErrorMessages.get(typeOfOptions));
        }
    }

    protected void setHelpRequested(boolean isHelpRequested) {
        isHelpRequested_ = isHelpRequested;
    }

    public boolean isHelpRequested() {
        return isHelpRequested_;
    }

    /**
     * Once we have the options, go through the list of the user-provided options and for any that are deprecated we will now convert them to the real name.
     * If the real name is already set by the user too, then we have a problem.
     */
    protected void replaceDeprecatedOptions() {
        // Renames are collected on the side and applied after the loop so the map is not changed
        // while it is being iterated; the side collections are created only when a deprecated
        // option is found.
        EnumMap<PossibleArgs, List<String>> optionsToAdd = null;
        EnumSet<PossibleArgs> optionsToRemove = null;
        for (Map.Entry<PossibleArgs, List<String>> userProvidedOption : optionsAndArtifacts_.entrySet()) {
            PossibleArgs userProvidedOptionKey = userProvidedOption.getKey();
            List<String> userProvidedOptionValue = userProvidedOption.getValue();
            PossibleArgs notDeprecatedOption = PossibleArgs.getPossibleArgCheckForDeprecated(userProvidedOptionKey);
            if (notDeprecatedOption != userProvidedOptionKey) {
                // When both the deprecated name and its replacement were given, only an error is
                // recorded, and both entries stay as they are.
                if (null != optionsAndArtifacts_.get(notDeprecatedOption)) {
                    addToolsOptionsError(com.ibm.pdq.runtime.internal.resources.Messages.getText("ERR_OPTION_DEPRECATED_AND_NOTDEPRECATED_USED", userProvidedOptionKey.externalOptionName(), notDeprecatedOption.externalOptionName()), false);
                }
                else {
                    if (null == optionsToAdd) {
                        optionsToAdd = new EnumMap<PossibleArgs, List<String>>(PossibleArgs.class);
                    }
                    optionsToAdd.put(notDeprecatedOption, userProvidedOptionValue);
                    if (null == optionsToRemove) {
                        optionsToRemove = EnumSet.noneOf(PossibleArgs.class);
                    }
                    optionsToRemove.add(userProvidedOptionKey);
                }
            }
        }
        if (null != optionsToRemove) {
            for (PossibleArgs key : optionsToRemove) {
                optionsAndArtifacts_.remove(key);
            }
        }
        if (null != optionsToAdd) {
            optionsAndArtifacts_.putAll(optionsToAdd);
        }
    }

    /**
     * Errors from a merged artifact set are filed under OPTIONS_FILE_ARTIFACT_OPTIONS.
     * Unexpected-argument errors are kept as messages but do not set the fatal flag, and once set,
     * the flag stays true because it is only ever ORed.
     */
    protected void addToolsOptionsError(String message, boolean errorIsUnexpectedArgument) {
        TypeOfOptions typeOfOptionsToUse = typeOfOptions_;
        if (TypeOfOptions.OPTIONS_FILE_ARTIFACT_OPTIONS_MERGED == typeOfOptions_) {
            typeOfOptionsToUse = TypeOfOptions.OPTIONS_FILE_ARTIFACT_OPTIONS;
        }
        toolsOptionsErrorMessages.get(typeOfOptionsToUse).add(message);
        toolsOptionsErrorsFoundOtherThanUnexpectedArgument |= !errorIsUnexpectedArgument;
    }
    
    /** Because this method will be being called multiple times, we want to avoid producing the same warning to stdout more than once */
    private boolean warningMessageHasBeenSet = false;
    /** Will be null the first time (if there is no error message) and 0-length thereafter */
    private String warningMessageForOptionsBeingIgnored = null;
    
    /**
     * The scan for options the tool does not allow runs only on the first call, so options added
     * later are not warned about. The warning is logged once and then replaced by an empty string
     * so later calls stay silent. For disallowed keys A and B, the message ends with "A", "B". The
     * return value ignores these options and reflects only fatal errors, including ones recorded
     * after the first call.
     */
    public boolean checkIfOptionsAreValidAndLogWarningsForOptionsThatWillBeIgnored(Tool tool) {
        if (!warningMessageHasBeenSet) {
            warningMessageHasBeenSet = true;
            StringBuilder messageToLog = null;
            for (PossibleArgs option : optionsAndArtifacts_.keySet()) {
                if (!option.isPossibleArgAllowedForTool(tool)) {
                    if (null == messageToLog) {
                        messageToLog = new StringBuilder("In the options file, the following options will be ignored because they are not valid options for this tool: ");
                    }
                    else {
                        messageToLog.append(", ");
                    }
                    messageToLog.append("\"" + option.externalOptionName() + "\"");
                }
            }
            warningMessageForOptionsBeingIgnored = null != messageToLog ? messageToLog.toString() : null;
        }

        if (null != warningMessageForOptionsBeingIgnored && 0 != warningMessageForOptionsBeingIgnored.length()) {
            ToolsLogger.getLogger().log(Level.WARNING, warningMessageForOptionsBeingIgnored.toString());
            warningMessageForOptionsBeingIgnored = "";
        }

        return !toolsOptionsErrorsFoundOtherThanUnexpectedArgument;
    }

    /**
     * Types are walked in enum declaration order and empty sets are skipped. Each non-empty set
     * gets a newline, an optional warning prefix, a localized title and its messages numbered from
     * (1). The order within a set follows HashSet iteration, not insertion, and a type the switch
     * does not handle keeps the literal key as its title.
     */
    public String getToolsOptionsErrorMessages(boolean warningMessage) {
        StringBuilder errorMessages = new StringBuilder();

        for  (TypeOfOptions typeOfOptions: TypeOfOptions.values()) {
            Set<String> errorMessagesSet = toolsOptionsErrorMessages.get(typeOfOptions);
            if (0 != errorMessagesSet.size()) {
                errorMessages.append("\n");
                String title = "MSG_OPTIONS_ERR";
                switch (typeOfOptions) {
                    case GLOBAL_OR_COMMAND_LINE:
                        title = com.ibm.pdq.runtime.internal.resources.Messages.getText("MSG_OPTIONS_ERR_CMDLINE");
                        break;
                    case GLOBAL_OR_COMMAND_LINE_MERGED_WITH_DEFAULT_OPTIONS:
                        title = com.ibm.pdq.runtime.internal.resources.Messages.getText("MSG_OPTIONS_ERR_CMDLINE_AND_DEFAULTOPTIONS", "defaultOptions");
                        break;
                    case OPTIONS_FILE_DEFAULT_OPTIONS:
                        title = com.ibm.pdq.runtime.internal.resources.Messages.getText("MSG_OPTIONS_ERR_DEFAULTOPTIONS", "defaultOptions");
                        break;
                    case OPTIONS_FILE_ARTIFACT_OPTIONS:
                    case OPTIONS_FILE_ARTIFACT_OPTIONS_MERGED:
                        title = com.ibm.pdq.runtime.internal.resources.Messages.getText("MSG_OPTIONS_ERR_ARTIFACT");
                        break;
                }
                if (warningMessage) {
                    errorMessages.append(com.ibm.pdq.runtime.internal.resources.Messages.getText("MSG_WARN") + "  ");
                }
                errorMessages.append(title + "\n");
                int ii = 1;
                for (String errorMessage : errorMessagesSet) {
                    errorMessages.append("(" + ii++ + ")  " + errorMessage + "\n");
                }
            }
        }
        return errorMessages.toString();
    }

    /**
     * Returns the live map, so changes made through it affect this set directly.
     */
    public EnumMap<PossibleArgs, List<String>> getOptions() {
        return optionsAndArtifacts_;
    }

    protected TypeOfOptions getTypeOfOptions() {
        return typeOfOptions_;
    }

    /**
     * Only errors recorded later are filed under the new type; existing messages stay where they
     * are.
     */
    protected void setTypeOfOptions(TypeOfOptions typeOfOptions) {
        typeOfOptions_ = typeOfOptions;
    }
}
