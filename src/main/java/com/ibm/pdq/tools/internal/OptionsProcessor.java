/*
 * Turns tool arguments into validated ArtifactOptionsSet objects and prints the reports the tools
 * show when they finish. Global options come from the command line or from tooling. When the
 * global set names an artifact options file, each non-default line of that file is read, split
 * into arguments and parsed into its own set. The global options and the defaultOptions line are
 * then merged into each of those sets, and the defaultOptions line is merged into the global set.
 * Parsing records most problems as errors inside the set instead of throwing. The global set must
 * therefore be parsed first, since the file name is read from it and merging changes it. The print
 * methods write to the PrintWriter they are given, or to a shared auto-flushing writer on standard
 * output.
 */
package com.ibm.pdq.tools.internal;

import com.ibm.db2.jcc.DB2Diagnosable;
import com.ibm.db2.jcc.DBBindDiagnostics;
import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.FileLoader;
import com.ibm.pdq.runtime.internal.db.db2.XmlFileHelper;
import com.ibm.pdq.runtime.internal.parser.EscapeLexer;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.Tool;
import com.ibm.pdq.tools.internal.binder.BindMetaDataInfo;
import com.ibm.pdq.tools.internal.binder.StaticBinderImpl;
import com.ibm.pdq.tools.internal.optionsProcessing.Help;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 * All members are static. The only shared state is the default writer, which every print method
 * falls back to when it is handed a null PrintWriter.
 */
public class OptionsProcessor {

    /**
     * Records where an options set came from. findErrorsInArtifactOptionsSets chooses its checks
     * by this value. The two merged kinds skip the generic value checks and every type-specific
     * branch there.
     */
    public enum TypeOfOptions {
        /**
         * The global arguments processed from the command-line or from the equivalent global options
         * string when running via Tooling.
         */
        GLOBAL_OR_COMMAND_LINE,
        /**
         * The global arguments processed from the command-line or through the equivalent global options
         * string when running by Tooling, merged (copied) with those from the default options.
         */
        GLOBAL_OR_COMMAND_LINE_MERGED_WITH_DEFAULT_OPTIONS,
        /**
         * The "default options" line read from the artifact options file.
         */
        OPTIONS_FILE_DEFAULT_OPTIONS,
        /**
         * An artifact "options" line read from the artifact options file.
         */
        OPTIONS_FILE_ARTIFACT_OPTIONS,
        /**
         * The artifact "options" from an artifact options file line, merged (copied) with those from the default
         * options.
         */
        OPTIONS_FILE_ARTIFACT_OPTIONS_MERGED
    }

    /**
     * Serves two purposes: a line whose first non-blank character is this one is skipped whole,
     * and elsewhere on a line it starts a trailing comment, but only outside double-quoted text.
     */
    public static final char optionsFileCommentIndicator_ = '#';                             // artifact options file comments i.e. "# this is a comment"
    /**
     * Only the first occurrence on a line splits the artifact name from its options, so the
     * options text may itself contain further equal signs.
     */
    public static final String optionsFileNameOptionsDelimiter_ = "=";                       // artifact options file name options delimiter i.e. "myfile.pdqxml=-u myid -p mypw"
    public static final String implSuffix_ = "Impl";
    /**
     * Compared case-insensitively against the end of an artifact name by getArtifactType. The
     * entries are also passed to the message below, in this order.
     */
    private static final String[] pureQueryXmlSuffixes = {".pdqxml", ".xml"};

    /**
     * Built once when the class loads, from both XML suffixes and the literal defaultOptions key
     * that the options-file code checks for.
     */
    public static final String descriptionOfHowArtifactTypesAreDetermined = Messages.getText("MSG_OPTIONS_FILE_HOW_ARTIFACT_TYPE_DETERMINED",
            pureQueryXmlSuffixes[0], pureQueryXmlSuffixes[1], "defaultOptions");

    /**
     * Wraps System.out with auto-flush on println, so output from the print methods appears right
     * away when callers pass no writer of their own.
     */
    private static final PrintWriter defaultPrintWriter_ = new PrintWriter(System.out, true);             // auto-flush

    /**
     * Processes an artifact options file to get the options lines (the contents to the right of the equal sign) for
     * each artifact (on the left of the equal sign).
     *
     * @param optionsFileName
     *            The name of the artifact options file, looked up as a resource first and then as a file.
     * @return The options lines in a Properties object with the keys being the artifact names and the values being the
     *         options that will be passed to that named artifact.
     */
    public static Properties parseOptionsFile(String optionsFileName) {
        // Requests the Properties form. Callers then get a lookup by artifact name but lose the
        // order the lines had in the file. The List form keeps that order.
        return parseOptionsFile(optionsFileName, Properties.class);
    }

    /**
     * Processes an artifact options file to get the options lines (the contents to the right of the equal sign) for
     * each artifact (on the left of the equal sign).
     *
     * @param optionsFileName
     *            The name of the artifact options file, looked up as a resource first and then as a file.
     * @param returnClass
     *            Class type of the object to return, a Properties object or a List.
     * @return If returnClass is Properties, a Properties object with the keys being the artifact names and the values
     *         being the options that will be passed to that named artifact. If returnClass is List, a List of String
     *         arrays representing the key-value pairs from the artifact options file, with element 0 being the key and
     *         element 1 being the value.
     */
    @SuppressWarnings("unchecked")
    private static <T> T parseOptionsFile(String optionsFileName, Class<T> returnClass) {

        // Always filled, even when a List is returned, because containsKey on it is how repeated
        // artifact names are detected.
        Properties optionsFileProperties = new Properties();
        List<String[]> optionsFileList = null; // only instantiated if this is what should be returned
        T returnObject = null;

        // Compares Class objects by identity, so only exactly Properties.class or List.class is
        // accepted. Passing ArrayList.class, for example, reaches the exception below before any
        // file is opened.
        if (Properties.class == returnClass) {
            returnObject = (T) optionsFileProperties;
        } else if (List.class == returnClass) {
            optionsFileList = new ArrayList<String[]>();
            returnObject = (T) optionsFileList;
        } else {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText(
                    "ERR_OPTIONSFILE_PROCESSING_INCORRECT", optionsFileName, returnClass), null,
                    10760);
        }

        try {
            // The name is tried as a class-loader resource first and as a file path second.
            // InputStreamReader is built without a charset, so the platform default encoding
            // decodes the file.
            BufferedReader fileReader = new BufferedReader(new InputStreamReader(
                    getResourceOrFileAsBufferedInputStream(optionsFileName)));
            String line;

            // Holds whether a defaultOptions key has been seen in any letter case. So
            // "defaultOptions" followed later by "DEFAULTOPTIONS" counts as a duplicate, while
            // other keys are compared case-sensitively through containsKey.
            boolean foundDefaultOptions = false;
            while (null != (line = fileReader.readLine())) {

                // Trimming first lets an indented comment line such as "   # note" be recognised
                // by its first character.
                line = line.trim();

                if (0 == line.length() || optionsFileCommentIndicator_ == line.charAt(0)) {
                    continue;
                }

                String lineWithoutComment;
                // The lexer is asked whether the comment character occurs outside double-quoted
                // strings. For example, in a.pdqxml=-rootPkgName "p#q" # note, only the second '#'
                // starts the comment, and the text before it is kept.
                EscapeLexer tokenizedLine = new EscapeLexer(line, true);
                if (tokenizedLine.hasMoreTokensRecognizeDoubleQuotedStrings(String.valueOf(optionsFileCommentIndicator_))) {
                    // there is a comment character on the line, remove the comment
                    // note: the comment symbol can occur within a double-quoted string and not be treated as a comment
                    lineWithoutComment = tokenizedLine.getUpToNextNotInQuotedStringOrRemainder(optionsFileCommentIndicator_, optionsFileCommentIndicator_, false, false);
                }
                else {
                    lineWithoutComment = line;
                }

                // Trimmed again because removing a trailing comment usually leaves spaces before
                // the '#'. Text that is empty after that is ignored like a blank line.
                String trimmedLineWithoutComment = lineWithoutComment.trim();
                if (0 < trimmedLineWithoutComment.length()) {
                    int indexOfDelimiter = trimmedLineWithoutComment.indexOf(optionsFileNameOptionsDelimiter_);

                    // A line such as "=-url x" has the delimiter at index 0, which would give an
                    // empty artifact name, so it is rejected outright.
                    if (0 == indexOfDelimiter) {
                        // when line starts with the delimiter, and the filename key is not allowed to be blank
                        throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText(
                                "ERR_ARTIFACT_OPTIONS_FILE_LINE_STARTS_WITH_DELIMITER",
                                optionsFileNameOptionsDelimiter_),
                                null,
                                10354);
                    }

                    String notTrimmedArtifactName;
                    // When no delimiter exists, indexOf gives -1 and the whole line becomes the
                    // artifact name with empty options. For example, "com.acme.MyData" yields that
                    // name and "".
                    if (0 < indexOfDelimiter) {
                        notTrimmedArtifactName = trimmedLineWithoutComment.substring(0, indexOfDelimiter);
                    } else {
                        notTrimmedArtifactName = trimmedLineWithoutComment;
                    }
                    String artifactName = notTrimmedArtifactName.trim();
                    String notTrimmedArtifactOptions = "";

                    // Rejects a key already stored, and rejects a second defaultOptions key in any
                    // letter case. The first defaultOptions is accepted because
                    // foundDefaultOptions is still false at that point.
                    if (!optionsFileProperties.containsKey(artifactName)
                            && (!foundDefaultOptions || !"defaultOptions".equalsIgnoreCase(artifactName))) {

                        // Set only once a defaultOptions line has passed the duplicate test above,
                        // so later defaultOptions lines fail that test.
                        foundDefaultOptions |= "defaultOptions".equalsIgnoreCase(artifactName);

                        // When there was no delimiter this evaluates to 0, but the -1 <
                        // indexOfDelimiter guard below keeps that case from taking a substring.
                        int indexAfterDelimiter = indexOfDelimiter + optionsFileNameOptionsDelimiter_.length();
                        int length = trimmedLineWithoutComment.length();
                        // Skips the substring when the delimiter is the last character. For
                        // "a.xml=" the length is 6, the delimiter sits at index 5 and the next
                        // index is 6, so the options stay "". For "a.xml=-x" the options become
                        // "-x".
                        if (-1 < indexOfDelimiter && (indexAfterDelimiter <= length - 1)) {
                            notTrimmedArtifactOptions = trimmedLineWithoutComment.substring(indexAfterDelimiter);
                        }
                        String artifactOptions = notTrimmedArtifactOptions.trim();

                        optionsFileProperties.setProperty(artifactName, artifactOptions);
                        if (null != optionsFileList) {
                            // The list receives the same trimmed pair as the Properties, in file
                            // order, which is the order artifacts are later processed in when not
                            // run from tooling.
                            optionsFileList.add(new String[] { artifactName, artifactOptions });
                        }
                    } else {
                        throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText(
                                "ERR_DUPLICATE_KEYS_IN_ARTIFACT_OPTIONS_FILE", artifactName,
                                optionsFileCommentIndicator_),
                                null,
                                10352);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException comes from opening the name as a file after the class-loader
            // lookup found no resource.
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText(
                    "ERR_FAIL_TO_PROCESS_ARTIFACT_OPTIONS_FILE", optionsFileName), e,
                    10347);
        } catch (IOException e) {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText(
                    "ERR_FAIL_TO_PROCESS_ARTIFACT_OPTIONS_FILE", optionsFileName), e,
                    10348);
        }
        catch (Exception e) {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText(
                    "ERR_FAIL_TO_PROCESS_ARTIFACT_OPTIONS_FILE", optionsFileName), e,
                    10481);
        }

        return returnObject;
    }

    /**
     * Parses the passed global arguments to the tool for which to get the artifact options set.
     *
     * @param tool
     *            The tool running.
     * @param args
     *            The passed arguments for which to parse getting the global options and errors.
     * @return An object that wraps the global Options and errors. If no arguments are passed, an artifact options set
     *         flagged as having no arguments is returned.
     */
    public static ArtifactOptionsSet parseCommandLineArgumentsForTheGlobalArtifactOptionsSet(Tool tool, String[] args) {

        TypeOfOptions typeOfOptions = TypeOfOptions.GLOBAL_OR_COMMAND_LINE;

        // With null or no arguments nothing is parsed or error-checked. The returned set carries
        // the flag given to its two-argument constructor.
        if (null == args || 0 == args.length) {
            return new ArtifactOptionsSet(typeOfOptions, true);
        } else {
            ArtifactOptionsSet artifactOptionsSet = parseOptionsAndPutInAnArtifactOptionsSet(tool, args, typeOfOptions);
            return artifactOptionsSet;
        }
    }

    /**
     * Gets the global artifact options from tooling.
     *
     * @param username
     *            The username option
     * @param password
     *            The password option
     * @param url
     *            The url option, for example jdbc:db2://host:port/<DBName>
     * @return A ArtifactOptionsSet.
     */
    public static ArtifactOptionsSet getGlobalArtifactOptionsSetFromTooling(String username, String password, String url) {

        // Tooling supplies only connection values. Each null argument is simply left out, so no
        // entry is created for it in the set.
        ArtifactOptionsSet globalArtifactOptionsSet = new ArtifactOptionsSet(TypeOfOptions.GLOBAL_OR_COMMAND_LINE);

        if (null != url) {
            globalArtifactOptionsSet.addOptionOrArtifact(PossibleArgs.URL, url);
        }
        if (null != username) {
            globalArtifactOptionsSet.addOptionOrArtifact(PossibleArgs.USERNAME, username);
        }
        if (null != password) {
            globalArtifactOptionsSet.addOptionOrArtifact(PossibleArgs.PASSWORD, password);
        }

        return globalArtifactOptionsSet;
    }

    /**
     * Gets all of the artifact options sets from the artifact options file (if an artifact options file is not
     * specified there is just one artifact options set). Also updates the global options set merging in any default
     * options.
     *
     * @param tool
     *            The tool.
     * @param globalArtifactOptionsSet
     *            The global options for the tool with errors from initially parsing the command line.
     * @return The list of artifact options sets.
     */
    public static ArtifactOptionsSet[] getAllArtifactOptionsSetsAndUpdateGlobalOptionsWithDefaultsNotForTooling(Tool tool, ArtifactOptionsSet globalArtifactOptionsSet) {

        // The global set must already be parsed, because the options file name is read from it
        // here.
        String optionsFileName = globalArtifactOptionsSet.getOptionOrArtifactSingleValue(tool, PossibleArgs.OPTIONS_FILE);

        List<String[]> optionsFileAsList = null;
        if (null != optionsFileName) {
            // The List form is used so artifact sets come out in the same order as their lines in
            // the file.
            optionsFileAsList = parseOptionsFile(optionsFileName, List.class);
        }

        ArtifactOptionsSet[] artifactOptionsSets;
        if (null == optionsFileAsList) {
            // there was no options file, so only the global options set needs to be used
            ArrayList<ArtifactOptionsSet> listOfArtifactOptionsSets = new ArrayList<ArtifactOptionsSet>();
            // Without an options file there is no merge step, so deprecated options are replaced
            // here. With a file, mergeArtifactOptionSets does this after its checks.
            globalArtifactOptionsSet.replaceDeprecatedOptions();
            listOfArtifactOptionsSets.add(globalArtifactOptionsSet);
            artifactOptionsSets = listOfArtifactOptionsSets.toArray(new ArtifactOptionsSet[listOfArtifactOptionsSets.size()]);
        } else {
            artifactOptionsSets =
                    getAllArtifactOptionsSetsFromFileAsPropertiesAndUpdateGlobalOptionsWithDefaultsNotForTooling(tool,
                            globalArtifactOptionsSet,
                            optionsFileAsList);
        }

        return artifactOptionsSets;
    }

    /**
     * Gets a specific artifact options set from the given artifact options file properties and the artifact name. Also
     * updates the global options set merging in any default options.
     *
     * @param tool
     *            The tool.
     * @param globalArtifactOptionsSet
     *            The global options for the tool.
     * @param artifactToProcessFromTools
     *            The artifact from which to get the options for.
     * @param optionsFileAsProperties
     *            The options file obtained when running by Tooling, converted into a Properties object.
     * @return A ArtifactOptionsSet for the artifact, with argument processing already done.
     */
    public static ArtifactOptionsSet getArtifactOptionsSetFromFileAsPropertiesAndUpdateGlobalOptionsWithDefaultsForTooling(Tool tool,
            ArtifactOptionsSet globalArtifactOptionsSet, String artifactToProcessFromTools,
            Properties optionsFileAsProperties) {

        if (null == optionsFileAsProperties) {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_METHOD_NULL_ARG",
                    "getArtifactOptionsSetFromFileAsPropertiesAndUpdateGlobalOptionsWithDefaultsForTooling",
                    "optionsFileAsProperties"),
                    null,
                    10349);
        }
        if (null == artifactToProcessFromTools) {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_METHOD_NULL_ARG",
                    "getArtifactOptionsSetFromFileAsPropertiesAndUpdateGlobalOptionsWithDefaultsForTooling",
                    "optionsFileAsProperties", "artifactToProcessFromTools"),
                    null,
                    10350);
        }

        // Returns an empty array when the requested artifact is the defaultOptions key itself, and
        // one set otherwise.
        ArtifactOptionsSet[] artifactOptionsSets =
            getAllArtifactOptionsSetsFromFileAsPropertiesAndUpdateGlobalOptionsWithDefaultsForTooling(tool, globalArtifactOptionsSet,
                    artifactToProcessFromTools, optionsFileAsProperties);

        // Exactly one set is required. Asking for "defaultOptions" in any case therefore ends here
        // with an exception, because the helper produced no set.
        if (1 != artifactOptionsSets.length) {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText(
                    "ERR_INCORRECT_NUMBER_OF_ARTIFACT_OPTIONS_SETS", artifactOptionsSets.length), null,
                    10351);
        }
        return artifactOptionsSets[0];
    }

    /**
     * Gets the artifact options sets from the given list of artifact options file lines. Also updates
     * the global options set merging in any default options.
     *
     * @param tool
     *            The tool.
     * @param globalArtifactOptionsSet
     *            The global options for the tool with errors from initially parsing the command line.
     * @param optionsFileAsList
     *            The key-value pairs from the artifact options file. The keys are the artifact names, and the values
     *            are the options for those artifacts.
     * @return The list of artifact options sets.
     */
    private static ArtifactOptionsSet[] getAllArtifactOptionsSetsFromFileAsPropertiesAndUpdateGlobalOptionsWithDefaultsNotForTooling(Tool tool, ArtifactOptionsSet globalArtifactOptionsSet,
            List<String[]> optionsFileAsList) {

        ArtifactOptionsSet defaultArtifactOptionsSet = null;
        ArrayList<ArtifactOptionsSet> listOfArtifactOptionsSets = new ArrayList<ArtifactOptionsSet>();

        // Each element is a two-element array {artifactName, artifactOptions} built by
        // parseOptionsFile. Since that parser rejects duplicates, at most one element holds the
        // defaultOptions key.
        for (String[] property : optionsFileAsList) {

                String artifactName = property[0];
                String artifactOptions = property[1];

                if ("defaultOptions".equalsIgnoreCase(artifactName)) {
                    // The defaultOptions line is parsed with its own type, so the default-specific
                    // checks in findErrorsInArtifactOptionsSets run on it. It is kept apart from
                    // the returned sets.
                    defaultArtifactOptionsSet =
                        getArtifactOptionsSetFromLineInOptionsFile(tool, "defaultOptions", artifactOptions,
                                TypeOfOptions.OPTIONS_FILE_DEFAULT_OPTIONS);
                }

                if (!"defaultOptions".equalsIgnoreCase(artifactName)) {
                    // Every other line is parsed as artifact options and checked against what an
                    // individual artifact line may contain.
                    ArtifactOptionsSet artifactOptionsSet =
                            getArtifactOptionsSetFromLineInOptionsFile(tool, artifactName, artifactOptions,
                                    TypeOfOptions.OPTIONS_FILE_ARTIFACT_OPTIONS);
                    listOfArtifactOptionsSets.add(artifactOptionsSet);
                }
        }

        // A file with no defaultOptions line still gets an empty default set, parsed from "", so
        // the merge below always has a set to copy from.
        if (null == defaultArtifactOptionsSet) {
            defaultArtifactOptionsSet =
                    getArtifactOptionsSetFromLineInOptionsFile(tool, "defaultOptions", "",
                            TypeOfOptions.OPTIONS_FILE_DEFAULT_OPTIONS);
        }

        ArtifactOptionsSet[] artifactOptionsSetsFromOptionsFile = listOfArtifactOptionsSets
                .toArray(new ArtifactOptionsSet[listOfArtifactOptionsSets
                        .size()]);

        // Changes both the global set and every artifact set in place, so the caller's global set
        // also gains the default options.
        mergeArtifactOptionSets(tool, globalArtifactOptionsSet, defaultArtifactOptionsSet,
                artifactOptionsSetsFromOptionsFile);

        // The default set is never part of the result. A file holding only a defaultOptions line
        // therefore yields an empty array.
        return artifactOptionsSetsFromOptionsFile;
    }

    /**
     * Gets the artifact options sets from the given artifact options file properties and the artifact name. Also
     * updates
     * the global options set merging in any default options.
     *
     * @param tool
     *            The tool.
     * @param globalArtifactOptionsSet
     *            The global options for the tool.
     * @param artifactToProcess
     *            The artifact from which to get the options for.
     * @param optionsFileAsProperties
     *            The Properties object that represents the options for the artifacts in the artifact file. The Keys are
     *            the artifact names, and the value are the options for those artifacts.
     * @return The list of artifact options sets.
     */
    private static ArtifactOptionsSet[] getAllArtifactOptionsSetsFromFileAsPropertiesAndUpdateGlobalOptionsWithDefaultsForTooling(Tool tool,
            ArtifactOptionsSet globalArtifactOptionsSet, String artifactToProcess, Properties optionsFileAsProperties) {

        // Process the default options
        String defaultOptionsAsString =
                optionsFileAsProperties.getProperty("defaultOptions");
        // getProperty returns null when the file has no defaultOptions key. The line parser treats
        // null options as no tokens, so an empty default set is produced.
        ArtifactOptionsSet defaultArtifactOptionsSet =
                getArtifactOptionsSetFromLineInOptionsFile(tool, "defaultOptions",
                        defaultOptionsAsString,
                        TypeOfOptions.OPTIONS_FILE_DEFAULT_OPTIONS);

        // Add the single artifact's options set (if it's not "default")
        ArrayList<ArtifactOptionsSet> listOfArtifactOptionsSets = new ArrayList<ArtifactOptionsSet>();

        // Matching is case-insensitive, as in parseOptionsFile, so no artifact set is built when
        // tooling asks for the default key under any spelling.
        if (!"defaultOptions".equalsIgnoreCase(artifactToProcess)) {

            // An artifact name missing from the properties gives null here, which parses to a set
            // with no options of its own.
            String artifactOptions = optionsFileAsProperties.getProperty(artifactToProcess);
            ArtifactOptionsSet artifactOptionsSet =
                    getArtifactOptionsSetFromLineInOptionsFile(tool, artifactToProcess, artifactOptions,
                            TypeOfOptions.OPTIONS_FILE_ARTIFACT_OPTIONS);
            listOfArtifactOptionsSets.add(artifactOptionsSet);
        }

        ArtifactOptionsSet[] artifactOptionsSetsFromOptionsFile = listOfArtifactOptionsSets
                .toArray(new ArtifactOptionsSet[listOfArtifactOptionsSets
                        .size()]);

        mergeArtifactOptionSets(tool, globalArtifactOptionsSet, defaultArtifactOptionsSet,
                artifactOptionsSetsFromOptionsFile);

        return artifactOptionsSetsFromOptionsFile;
    }

    /**
     * Merges the global and default options into each artifact options set and the default options into the global
     * options set, then checks all of them for errors.
     *
     * @param tool
     *            The tool.
     * @param globalArtifactOptionsSet
     *            The global options for the tool.
     * @param defaultArtifactOptionsSet
     *            The default options for the tool.
     * @param artifactOptionsSetsFromOptionsFile
     *            The artifact options sets.
     */
    private static void mergeArtifactOptionSets(Tool tool, ArtifactOptionsSet globalArtifactOptionsSet, ArtifactOptionsSet defaultArtifactOptionsSet,
            ArtifactOptionsSet[] artifactOptionsSetsFromOptionsFile) {

        // Copy the global options and errors into each artifact options set,
        // then copy in the default options and errors.
        for (ArtifactOptionsSet artifactOptionsSet : artifactOptionsSetsFromOptionsFile) {
            // The global options are copied in before the default options. The two calls differ
            // only in their boolean argument, and they run in this order for every artifact set.
            artifactOptionsSet.copyOptionsAndErrorsFromOtherArtifactOptionsSet(globalArtifactOptionsSet, true);
            artifactOptionsSet.copyOptionsAndErrorsFromOtherArtifactOptionsSet(defaultArtifactOptionsSet, false);
            // Switching to the merged type makes the later findErrorsInArtifactOptionsSets call
            // skip the value checks already done when each line was parsed.
            artifactOptionsSet.setTypeOfOptions(TypeOfOptions.OPTIONS_FILE_ARTIFACT_OPTIONS_MERGED);
        }
        // Copy the default options and errors into the global options set
        globalArtifactOptionsSet.copyOptionsAndErrorsFromOtherArtifactOptionsSet(defaultArtifactOptionsSet, false);
        globalArtifactOptionsSet.setTypeOfOptions(TypeOfOptions.GLOBAL_OR_COMMAND_LINE_MERGED_WITH_DEFAULT_OPTIONS);

        // With the merged types just set, these calls skip the generic value checks and every
        // type-specific branch.
        findErrorsInArtifactOptionsSets(tool, globalArtifactOptionsSet);
        for (ArtifactOptionsSet artifactOptionsSet : artifactOptionsSetsFromOptionsFile) {
            findErrorsInArtifactOptionsSets(tool, artifactOptionsSet);
        }

        // Deprecated options are replaced only after all error checks have run on the sets.
        globalArtifactOptionsSet.replaceDeprecatedOptions();
        for (ArtifactOptionsSet artifactOptionsSet : artifactOptionsSetsFromOptionsFile) {
            artifactOptionsSet.replaceDeprecatedOptions();
        }

    }

    /**
     * Parses the options from the artifactOptions into a new ArtifactOptionsSet and returns that
     * ArtifactOptionsSet.
     *
     * @param tool
     *            the tool running.
     * @param artifactName
     *            the artifact File Name or the defaultOptions key.
     * @param artifactOptions
     *            the options for this artifact.
     * @param typeOfOptions
     *            type of options
     * @return
     *         an artifact options set
     */
    private static ArtifactOptionsSet getArtifactOptionsSetFromLineInOptionsFile(Tool tool, String artifactName, String artifactOptions, TypeOfOptions typeOfOptions) {
        // Collects the tokens of one options-file line, in order, to be parsed exactly like
        // command-line arguments.
        ArrayList<String> argsList = new ArrayList<String>();
        // A null options string, which happens for a missing key when running from tooling, yields
        // no tokens and so a set with no options.
        if (null != artifactOptions) {
            EscapeLexer tokenizedLine = new EscapeLexer(artifactOptions, false);
            // Splits on spaces and tabs that lie outside double quotes. For example, -rootPkgName
            // p -u "my id" gives four tokens, with the quoted part kept as one token.
            while (tokenizedLine.hasMoreTokensRecognizeDoubleQuotedStrings(" \t")) {
                argsList.add(tokenizedLine.getUpToNextNotInQuotedStringOrRemainder(' ', '\t', true, false));
            }
        }

        // The type passed in decides which type-specific checks run on the line when parsing
        // finishes.
        ArtifactOptionsSet artifactOptionsSet =
                parseOptionsAndPutInAnArtifactOptionsSet(tool, argsList.toArray(new String[0]), typeOfOptions);

        // Stored after parsing, so the artifact key is not among the values the parse step
        // checked.
        artifactOptionsSet.setKeyInOptionsFileArtifact(tool, artifactName);

        return artifactOptionsSet;
    }


    /**
     * Parses the passed options and puts them into an ArtifactOptionsSet.
     *
     * @param tool
     *            the tool running.
     * @param args
     *            the options to parse.
     * @param typeOfOptions
     *            where the options came from, from the global options, from the artifact options file
     * @return an artifact options set
     */
    private static ArtifactOptionsSet parseOptionsAndPutInAnArtifactOptionsSet(Tool tool, String[] args, TypeOfOptions typeOfOptions) {

        // Each option and its values are stored in this set. Problems are added to it as errors,
        // so parsing goes on after a bad argument.
        ArtifactOptionsSet artifactOptionsSet = new ArtifactOptionsSet(typeOfOptions);
        // Holds which options have already been seen, so a repeated option can be reported.
        EnumSet<PossibleArgs> foundToolsOptions = EnumSet.noneOf(PossibleArgs.class);

        for (int ii = 0; ii < args.length; ii++) {

            // On the command line a help request ends parsing at once and skips error checking. In
            // an options file it is recorded as an unrecognised option, and the same token is
            // still matched against the option names below.
            if (Help.ARGS.isHelpRequest(args[ii])) {
                if (TypeOfOptions.GLOBAL_OR_COMMAND_LINE == typeOfOptions) {
                    artifactOptionsSet.setHelpRequested(true);
                    return artifactOptionsSet; // Asking for help exits
                } else {
                    artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_OPTION_NOT_RECOGNIZED",
                            args[ii]),
                            true);
                }
            }

            boolean argumentFound = false;
            int additionalAmountToBeAddedToLocationInArgs = 0;
            String nextArg;
            // Looks one argument ahead, so an option that is not followed by a value can be
            // reported.
            if (ii + 1 < args.length) {
                nextArg = args[ii + 1];
            } else {
                nextArg = null;
            }
            // A token counts as a value when it is not null and does not start with '-'. An empty
            // string therefore counts as a value.
            boolean thisArgIsAValue = isArgAValue(args[ii]);
            boolean nextArgIsAValue = isArgAValue(nextArg);

            // A linear, case-insensitive scan of every option by its external name. The first
            // match wins and ends the scan.
            PossibleArgs[] possibleArgsValues = PossibleArgs.values();
            for (PossibleArgs possibleArg : possibleArgsValues) {

                // the deprecated interface impl option is never matched by name
                boolean isDeprecatedInterfaceImpl = PossibleArgs.DEPRECATED_INTERFACE_IMPL == possibleArg;
                // The deprecated implementation option never matches by name. It is filled only
                // from bare values on the binder command line, further down.
                if (isDeprecatedInterfaceImpl || !possibleArg.externalOptionName().equalsIgnoreCase(args[ii])) {
                    continue;
                }
                argumentFound = true;
                // EnumSet.add returns false when the option is already present, which is how a
                // repeat is detected.
                boolean firstInstanceOfArgument = foundToolsOptions.add(possibleArg);

                // Interface and implementation options may be repeated. Any other repeat is
                // recorded as an error, but its values are still added below.
                if (!firstInstanceOfArgument && !possibleArg.isInterfaceOrImpl()) {
                    artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_ARG_ONCE",
                            possibleArg.externalOptionName()),
                            false);
                }

                // NO_CLEANUP with no value after it acts as a switch and is stored as TRUE. When a
                // value does follow, it takes the general path below.
                if (PossibleArgs.NO_CLEANUP == possibleArg && !nextArgIsAValue) {
                    artifactOptionsSet.addOptionOrArtifact(possibleArg, PossibleArgs.PredefinedOptionValues.TRUE);
                    additionalAmountToBeAddedToLocationInArgs = 0; // Already added
                } else {
                    if (nextArgIsAValue) {

                        // Decided once per option. When the option is not allowed for this tool,
                        // its values are still consumed so they are not read as separate
                        // arguments, but they are not stored.
                        boolean isOptionAllowedToBeAddedForThisTool = isOptionAllowedToBeAdded(tool, artifactOptionsSet, possibleArg);
                        int valuePosition = 0;
                        additionalAmountToBeAddedToLocationInArgs = 0;
                        String anotherArg;
                        // Consumes the run of values after the option. For args {-u, a, b} with a
                        // single-value option, "a" is stored, then at the second position the loop
                        // breaks. ii therefore advances by 1, and "b" is handled as an argument of
                        // its own.
                        while (++valuePosition + ii < args.length && isArgAValue(anotherArg = args[ii + valuePosition])) {

                            if (1 < valuePosition && !possibleArg.acceptsMultipleValues(tool)) {
                                break;
                            }
                            if (isOptionAllowedToBeAddedForThisTool) {
                                artifactOptionsSet.addOptionOrArtifact(possibleArg, anotherArg);
                            }
                            additionalAmountToBeAddedToLocationInArgs++;
                        }

                    } else {
                        // An option with nothing after it, or followed by another dash token, gets
                        // the option's own error message and consumes nothing.
                        artifactOptionsSet.addToolsOptionsError(possibleArg.errorMessage(tool), false);
                        additionalAmountToBeAddedToLocationInArgs = 0;
                    }
                }

                break;
            }

            if (!argumentFound) {
                // On the binder command line, a bare value that names no option, such as a class
                // name, is stored under the deprecated implementation option rather than being
                // rejected.
                if (thisArgIsAValue && Tool.BINDER == tool && TypeOfOptions.GLOBAL_OR_COMMAND_LINE == typeOfOptions) {

                    artifactOptionsSet.addOptionOrArtifact(PossibleArgs.DEPRECATED_INTERFACE_IMPL, args[ii]);

                } else {

                    // When an unrecognised dash token is followed by a value, the value is skipped
                    // too, so {-foo, bar} gives one error instead of two.
                    artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_OPTION_NOT_RECOGNIZED", args[ii]), true);
                    if (!thisArgIsAValue && nextArgIsAValue) {
                        additionalAmountToBeAddedToLocationInArgs = 1;
                    }
                }
            }

            // Advances past the values consumed for this argument. The loop's own increment then
            // moves to the next argument.
            ii += additionalAmountToBeAddedToLocationInArgs; // skip over the values consumed by this option
        }

        // Runs the checks that fit the type of this set. Merged sets are never built here, so the
        // generic value checks always run at this call.
        findErrorsInArtifactOptionsSets(tool, artifactOptionsSet);

        return artifactOptionsSet;
    }

    private static boolean isArgAValue(String arg) {
        if (null == arg || (0 < arg.length() && '-' == arg.charAt(0))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks whether the option may be added for the tool; global options not allowed for the tool are reported as
     * errors.
     *
     * @param tool
     * @param artifactOptionsSet
     * @param possibleArg
     * @return true if the option may be added
     */
    private static boolean isOptionAllowedToBeAdded(Tool tool, final ArtifactOptionsSet artifactOptionsSet, final PossibleArgs possibleArg) {
        // Only command-line sets are filtered by tool here. Options-file sets are checked for what
        // they may contain later, in findErrorsInArtifactOptionsSets.
        if (TypeOfOptions.GLOBAL_OR_COMMAND_LINE == artifactOptionsSet.getTypeOfOptions() &&
                !possibleArg.isPossibleArgAllowedForTool(tool)) {
            artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_OPTION_NOT_RECOGNIZED",
                    possibleArg.externalOptionName()),
                    true);
            return false;
        }
        return true;
    }

    /**
     * Looks for errors in an artifact options set and adds them to the set. Sets that are not merged are checked for
     * invalid URLs, missing files, multiple values for single value options and values that are not predefined. Then
     * checks specific to the type of options set are done.
     *
     * @param tool
     * @param artifactOptionsSet
     */
    private static void findErrorsInArtifactOptionsSets(Tool tool, ArtifactOptionsSet artifactOptionsSet) {

        TypeOfOptions typeOfOptions = artifactOptionsSet.getTypeOfOptions();
        // Read before any check, because the command-line branch treats any value here as
        // artifact-options-file mode.
        String optionsFileValue = artifactOptionsSet.getOptionSingleValueForErrorChecking(PossibleArgs.OPTIONS_FILE);

        // count the number of artifacts in this options set
        int numberOfArtifactNames = 0;
        // Adds up the values of every option that counts as an artifact for this tool. For
        // example, two interface values and one XML file value give 3 when both kinds are
        // artifacts for the tool.
        for (PossibleArgs possibleArg : PossibleArgs.values()) {
            if (possibleArg.isArtifact(tool)) {
                List<String> values = artifactOptionsSet.getOptionMultipleValuesForErrorChecking(possibleArg);
                if (null != values) {
                    numberOfArtifactNames += values.size();
                }
            }
        }

        if (TypeOfOptions.OPTIONS_FILE_ARTIFACT_OPTIONS_MERGED != typeOfOptions
                && TypeOfOptions.GLOBAL_OR_COMMAND_LINE_MERGED_WITH_DEFAULT_OPTIONS != typeOfOptions) { // merged sets were already checked before merging

            String url = artifactOptionsSet.getOptionSingleValueForErrorChecking(PossibleArgs.URL);
            if (null != url && (1 > url.length() || url.startsWith("-") || (Tool.BINDER == tool && !url.startsWith("jdbc:db2://")))) {
                artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_BIND_URL",
                        url,
                        PossibleArgs.URL.externalOptionName(),
                        PossibleArgs.URL.errorMessage(tool)),
                        false);
            }

            PossibleArgs[] argsThatRequireAFileToExist = { PossibleArgs.XML_FILE_GENERATOR, PossibleArgs.PUREQUERY_XML_FILE };
            for (PossibleArgs arg : argsThatRequireAFileToExist) {
                // The generator XML file option is always checked for existence. The pureQuery XML
                // file option is checked only for CONFIGURE, which reads it.
                if (PossibleArgs.PUREQUERY_XML_FILE != arg || Tool.CONFIGURE == tool) {
                    List<String> files = artifactOptionsSet.getOptionMultipleValuesForErrorChecking(arg);
                    if (null != files) {
                        for (String file : files) {
                            // java.io.File resolves a relative name against the working directory.
                            // A null entry is reported as not found too.
                            if (null == file || !(new File(file).exists())) {
                                artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_FILE_NOTFND",
                                        file,
                                        arg.externalOptionName()),
                                        false);
                            }
                        }
                    }
                }
            }

            // The root path only has to exist. Whether it is a file or a directory is not checked.
            String rootPath = artifactOptionsSet.getOptionSingleValueForErrorChecking(PossibleArgs.ROOT_PATH);
            if (null != rootPath) {
                if (!new File(rootPath).exists()) {
                    artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_ROOTPATH",
                            rootPath,
                            PossibleArgs.ROOT_PATH.externalOptionName()),
                            false);
                }
            }

            // now do the errors and checks that must be done for each specific multiple options setting
            for (PossibleArgs possibleArg : PossibleArgs.values()) {

                List<String> thisOptionValues = artifactOptionsSet.getOptionMultipleValuesForErrorChecking(possibleArg);
                if (null != thisOptionValues) {
                    int numberOfValuesProvided = thisOptionValues.size();

                    // A single-value option is reported when it holds anything other than exactly
                    // one value, for example a repeated option whose values were all added.
                    if (!possibleArg.acceptsMultipleValues(tool) && 1 != numberOfValuesProvided) {

                        String valuesSupplied = "";
                        // For the password the error is still reported, but with an empty list of
                        // supplied values, so the password never appears in the message.
                        if (PossibleArgs.PASSWORD != possibleArg) { // it wouldn't be nice to print out a password string
                            StringBuilder valuesSuppliedStringBuilder = new StringBuilder();
                            boolean firstValue = true;
                            for (String value : thisOptionValues) {
                                if (!firstValue) {
                                    valuesSuppliedStringBuilder.append(", ");
                                }
                                // Values a and b produce "a", "b" with quotes, which then fills
                                // the ERR_ARG_VALUES text.
                                valuesSuppliedStringBuilder.append("\"").append(value).append("\"");
                                firstValue = false;
                            }
                            if (0 < valuesSuppliedStringBuilder.length()) {
                                valuesSupplied = Messages.getText("ERR_ARG_VALUES", valuesSuppliedStringBuilder.toString());
                            }
                        }
                        artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_ARGS_MULTIVALUES_FOR_SINGLEVALUE",
                                possibleArg.errorMessage(tool),
                                numberOfValuesProvided,
                                valuesSupplied),
                                false);
                    }

                    // For options with a fixed set of allowed values, every supplied value must
                    // convert through getOptionValueFromString. Each one that does not adds its
                    // own error.
                    EnumSet<PossibleArgs.PredefinedOptionValues> predefinedOptionValuesForThisArg = possibleArg.predefinedOptionValues();
                    if (null != predefinedOptionValuesForThisArg) {
                        for (String thisOptionValue : thisOptionValues) {

                            PossibleArgs.PredefinedOptionValues optionValue = possibleArg.getOptionValueFromString(thisOptionValue);
                            if (null == optionValue) {
                                artifactOptionsSet.addToolsOptionsError(possibleArg.errorMessage(tool)
                                        + Messages.getText("ERR_OPTIONVALUE_NOT_IN_PREDEFINED_VALUES2", thisOptionValue),
                                        false);
                            }
                        }
                    }
                }
            }

        }

        switch (typeOfOptions) {

            case GLOBAL_OR_COMMAND_LINE:

                // In artifact-options-file mode, certain options may not appear on the command
                // line. Each one found adds a single error, worded for the tool where an artifact
                // option is involved, or worded generically otherwise.
                if (null != optionsFileValue) {

                    for (PossibleArgs possibleArg : PossibleArgs.getPossibleArgsForbiddenOnCommandLineWhenOptionsFileIsSpecified()) {

                        List<String> thisOptionValue = artifactOptionsSet.getOptionMultipleValuesForErrorChecking(possibleArg);

                        if (null != thisOptionValue) {
                            boolean addedError = false;
                            // DATA_VERSION and GENERATOR_OR_CONFIGURE end validation with an
                            // exception instead of an error in the set. Tools without a case of
                            // their own fall to the generic message below.
                            switch (tool) {
                                case GENERATOR: // GENERATOR
                                    if (PossibleArgs.INTERFACE == possibleArg) {
                                        addedError = true;
                                        artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_INTERFACES_WITH_ARTIFACT_OPTIONS_FILE",
                                                PossibleArgs.INTERFACE.externalOptionName(),
                                                PossibleArgs.OPTIONS_FILE.externalOptionName()),
                                                false);
                                    }
                                    break;
                                case CONFIGURE: // CONFIGURE
                                    if (PossibleArgs.PUREQUERY_XML_FILE == possibleArg) {
                                        addedError = true;
                                        artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_PUREQUERYXML_WITH_ARTIFACT_OPTIONS_FILE",
                                                PossibleArgs.PUREQUERY_XML_FILE.externalOptionName(),
                                                PossibleArgs.OPTIONS_FILE.externalOptionName()),
                                                false);
                                    }
                                    break;
                                case BINDER: // BINDER
                                    if (PossibleArgs.INTERFACE == possibleArg ||
                                            PossibleArgs.PUREQUERY_XML_FILE == possibleArg) {
                                        addedError = true;
                                        artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_INTERFACES_IMPLS_PUREQUERYXML_WITH_ARTIFACT_OPTIONS_FILE",
                                                PossibleArgs.INTERFACE.externalOptionName(),
                                                PossibleArgs.INTERFACE_IMPL.externalOptionName(),
                                                PossibleArgs.PUREQUERY_XML_FILE.externalOptionName(),
                                                PossibleArgs.OPTIONS_FILE.externalOptionName()),
                                                false);
                                    }
                                    break;
                                case DATA_VERSION:
                                case GENERATOR_OR_CONFIGURE:
                                    throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE",
                                            tool),
                                            null,
                                            10431);
                                default:
                                    break;
                            }
                            // The _2 wording is used when the option is neither allowed on an
                            // artifact line nor allowed in defaultOptions. Every other forbidden
                            // option gets the plain wording.
                            if (!addedError) {
                                if (!possibleArg.isAllowedForAnArtifactInOptionsFile(tool) &&
                                        PossibleArgs.getPossibleArgsForbiddenInDefaultOptions().contains(possibleArg)) {

                                    artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_OPTION_NOT_ALLOWED_ON_CMDLINE_WITH_ARTIFACT_OPTIONS_FILE_2",
                                            possibleArg.externalOptionName(),
                                            PossibleArgs.OPTIONS_FILE.externalOptionName()),
                                            false);
                                } else {
                                    artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_OPTION_NOT_ALLOWED_ON_CMDLINE_WITH_ARTIFACT_OPTIONS_FILE",
                                            possibleArg.externalOptionName(),
                                            PossibleArgs.OPTIONS_FILE.externalOptionName()),
                                            false);
                                }
                            }
                        }
                    }

                } else { // not artifact options file mode
                    // With more than one artifact and no options file, a single root package name
                    // would apply to all of them, so GENERATOR and CONFIGURE report it. Other
                    // tools do not.
                    if (1 < numberOfArtifactNames) {
                        List<String> rootPkgNames = artifactOptionsSet.getOptionMultipleValuesForErrorChecking(PossibleArgs.ROOT_PKG_NAME);
                        if (null != rootPkgNames) {
                            if (Tool.GENERATOR == tool) {
                                artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_MULT_INTERFACES_WITH_ROOTPKG_NEW",
                                        PossibleArgs.ROOT_PKG_NAME.externalOptionName(),
                                        "defaultOptions"),
                                        false);
                            } else if (Tool.CONFIGURE == tool) {
                                artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_MULT_PUREQUERYXML_WITH_ROOTPKG_NEW",
                                        PossibleArgs.ROOT_PKG_NAME.externalOptionName(),
                                        "defaultOptions"),
                                        false);
                            }
                        }
                    }
                    // CONFIGURE always needs a root package name when no options file is used.
                    if (Tool.CONFIGURE == tool) {
                        String rootPkgName = artifactOptionsSet.getOptionOrArtifactSingleValue(tool, PossibleArgs.ROOT_PKG_NAME);
                        if (null == rootPkgName) {
                            artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_ROOTPKGNAME_REQUIRED",
                                    PossibleArgs.ROOT_PKG_NAME.externalOptionName()),
                                    false);
                        }
                    }
                    if (Tool.GENERATOR == tool && 1 < numberOfArtifactNames) {
                        List<String> pureQueryXmlFile = artifactOptionsSet.getOptionMultipleValuesForErrorChecking(PossibleArgs.PUREQUERY_XML_FILE);
                        if (null != pureQueryXmlFile) {
                            artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_MULT_INTERFACES_WITH_PUREQUERYXML",
                                    PossibleArgs.PUREQUERY_XML_FILE.externalOptionName(),
                                    "defaultOptions"),
                                    false);
                        }
                    }

                    // A command line with no options file must name at least one artifact. The
                    // binder accepts an archive to bind from instead.
                    if (1 > numberOfArtifactNames) {
                        switch (tool) {
                            case GENERATOR:
                                artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_GEN_INTERFACE_REQ",
                                        PossibleArgs.INTERFACE.externalOptionName()),
                                        false);
                                break;
                            case CONFIGURE:
                                artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_CONFIGURE_XMLFILE_REQ",
                                        PossibleArgs.PUREQUERY_XML_FILE.externalOptionName()),
                                        false);
                                break;
                            case BINDER:
                                if (artifactOptionsSet.getOptionOrArtifactSingleValue(Tool.BINDER, PossibleArgs.BIND_FROM_ARCHIVE) == null) {
                                    artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_BINDER_INTERFACE_OR_IMPL_OR_XMLFILE_REQ",
                                            PossibleArgs.INTERFACE.externalOptionName(),
                                            PossibleArgs.INTERFACE_IMPL.externalOptionName(),
                                            PossibleArgs.PUREQUERY_XML_FILE.externalOptionName()),
                                            false);
                                }
                                break;
                            case DATA_VERSION:
                            case GENERATOR_OR_CONFIGURE:
                                throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE",
                                        tool),
                                        null,
                                        10374);
                            default:
                                break;
                        }
                    }
                }

                // Checked for command-line sets whether or not an options file is used. Any option
                // for the tool outside the fixed list below adds an error when package
                // verification is requested.
                List<String> cmd = artifactOptionsSet.getOptionMultipleValuesForErrorChecking(PossibleArgs.VERIFY_PACKAGES);
                if (null != cmd) { // only a limited set of options may be combined with package verification
                    EnumSet<PossibleArgs> optionsValidWithVerify = EnumSet.of(
                            PossibleArgs.URL,
                            PossibleArgs.PASSWORD,
                            PossibleArgs.USERNAME,
                            PossibleArgs.OPTIONS_FILE,
                            PossibleArgs.INTERFACE,
                            PossibleArgs.PUREQUERY_XML_FILE,
                            PossibleArgs.INTERFACE_IMPL,
                            PossibleArgs.ISOLATION_LEVEL,
                            PossibleArgs.BIND_OPTIONS,
                            PossibleArgs.TRACE_FILE,
                            PossibleArgs.TRACE_LEVEL,
                            PossibleArgs.BIND_FROM_ARCHIVE,
                            PossibleArgs.VERIFY_PACKAGES);
                    for (PossibleArgs possibleArg : PossibleArgs.getValues(tool)) {
                        if (!optionsValidWithVerify.contains(possibleArg)) {
                            cmd = artifactOptionsSet.getOptionMultipleValuesForErrorChecking(possibleArg);
                            if (null != cmd) {
                                artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_VERIFY_INVALID_COMBINATION",
                                        possibleArg.externalOptionName(),
                                        PossibleArgs.VERIFY_PACKAGES.externalOptionName()),
                                        false);
                            }
                        }
                    }
                }

                break;
            case OPTIONS_FILE_DEFAULT_OPTIONS:

                // The defaultOptions line applies to every artifact, so it may name no artifacts
                // and none of the options in the forbidden-default list.
                if (0 < numberOfArtifactNames) {
                    // generator interface, engine interface, and xml options can't be in default options
                    artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_ARTIFACTS_AS_OPTIONS_IN_ARTIFACT_OPTIONS_FILE",
                            PossibleArgs.INTERFACE.externalOptionName(),
                            PossibleArgs.INTERFACE_IMPL.externalOptionName(),
                            PossibleArgs.PUREQUERY_XML_FILE.externalOptionName()),
                            false);
                }
                for (PossibleArgs possibleArg : PossibleArgs.getPossibleArgsForbiddenInDefaultOptions()) {
                    List<String> thisOptionValue = artifactOptionsSet.getOptionMultipleValuesForErrorChecking(possibleArg);
                    if (null != thisOptionValue) {
                        artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_OPTION_NOT_ALLOWED_AS_DEFAULT",
                                possibleArg.externalOptionName(),
                                "defaultOptions"),
                                false);
                    }
                }

                break;
            case OPTIONS_FILE_ARTIFACT_OPTIONS:

                // Each CONFIGURE artifact line must carry its own root package name.
                if (Tool.CONFIGURE == tool) {
                    String rootPkgName = artifactOptionsSet.getOptionOrArtifactSingleValue(tool, PossibleArgs.ROOT_PKG_NAME);
                    if (null == rootPkgName) {
                        artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_ROOTPKGNAME_REQUIRED",
                                PossibleArgs.ROOT_PKG_NAME.externalOptionName()),
                                false);
                    }
                }

                for (PossibleArgs possibleArg : PossibleArgs.values()) {

                    List<String> thisOptionValue = artifactOptionsSet.getOptionMultipleValuesForErrorChecking(possibleArg);
                    if (null != thisOptionValue) {
                        // An artifact line's key already names its artifact, so any option naming
                        // artifacts is reported. There is one error for each such option present.
                        switch (possibleArg) {

                            case INTERFACE:
                            case INTERFACE_IMPL:
                            case DEPRECATED_INTERFACE_IMPL:
                            case PUREQUERY_XML_FILE:
                                artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_ARTIFACTS_AS_OPTIONS_IN_ARTIFACT_OPTIONS_FILE",
                                        PossibleArgs.INTERFACE.externalOptionName(),
                                        PossibleArgs.INTERFACE_IMPL.externalOptionName(),
                                        PossibleArgs.PUREQUERY_XML_FILE.externalOptionName()),
                                        false);
                                break;

                            default: // check that the option is allowed for an artifact
                                // Other options must be allowed on an artifact line, must not be
                                // artifact kinds for the tool, and must not name another options
                                // file.
                                if (!possibleArg.isAllowedForAnArtifactInOptionsFile(tool) || possibleArg.isArtifact(tool) || PossibleArgs.OPTIONS_FILE == possibleArg) {
                                    artifactOptionsSet.addToolsOptionsError(Messages.getText("ERR_OPTION_NOT_ALLOWED_FOR_ARTIFACT",
                                            possibleArg.externalOptionName()),
                                            false);
                                }
                                break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    protected static PossibleArgs getArtifactType(Tool tool, String name) {

        // A null name has no type, and the caller receives null.
        if (null == name) {
            return null;
        }
        String nameLowerCase = name.toLowerCase();
        for (String suffix : pureQueryXmlSuffixes) {
            String suffixLowerCase = suffix.toLowerCase();
            // The check ignores case, so "Data.PDQXML" and "data.xml" both count as XML. For MERGE
            // the XML name is the output file. Any name without either suffix, such as
            // "com.acme.MyData", is taken as an interface.
            if (nameLowerCase.endsWith(suffixLowerCase)) {
                if (Tool.MERGE == tool) {
                    return PossibleArgs.OUTPUT_PUREQUERY_XML;
                } else {
                    return PossibleArgs.PUREQUERY_XML_FILE;
                }
            }
        }

        return PossibleArgs.INTERFACE;
    }

    public static void printSuccess(Tool tool, ArtifactOptionsSet artifactOptionsSet, String interfaceName,
            PrintWriter printWriter) {

        // use the given PrintWriter if there is one, else print to stdout
        if (printWriter == null) {
            printWriter = defaultPrintWriter_;
        }

        // A null set counts as not generating a DBRM.
        boolean generateDBRM = null != artifactOptionsSet && artifactOptionsSet.getOptionValueBoolean(tool, PossibleArgs.GENERATE_DBRM);

        String successMessage = "";
        switch (tool) {
            case GENERATOR: // GENERATOR
                successMessage = Messages.getText("MSG_GEN_SUCC", interfaceName);
                break;
            case CONFIGURE: // CONFIGURE
                successMessage = Messages.getText("MSG_CONFIGURE_SUCC", interfaceName);
                break;
            case BINDER: // BINDER
                // When a binder run only generates a DBRM, no success line is printed. Any
                // messages in the set are still printed below.
                if (generateDBRM) {
                    successMessage = "";
                } else {
                    successMessage = Messages.getText("MSG_BIND_SUCC", interfaceName);
                }
                break;
            // These two tools have no report of their own and end with an exception.
            case DATA_VERSION:
            case GENERATOR_OR_CONFIGURE:
                throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE",
                        tool),
                        null,
                        10375);
            case MERGE: // MERGE
                successMessage = Messages.getText("MSG_MERGE_SUCC");
                break;
            default:
                break;
        }

        if (null != artifactOptionsSet) {
            // The set's messages are printed before the success line, and they print even when the
            // success line is empty.
            printWriter.print(artifactOptionsSet.getToolsOptionsErrorMessages(true));
        }
        if (0 < successMessage.length()) {
            printWriter.println();
            printWriter.println(successMessage);
        }
    }

    public static void printErrorsForFailure(Tool tool, ArtifactOptionsSet artifactOptionsSet, String artifactName,
            Exception e, PrintWriter printWriter) {

        // use the given PrintWriter if there is one, else print to stdout
        if (printWriter == null) {
            printWriter = defaultPrintWriter_;
        }

        // An empty or null artifact name selects the message variant without a name.
        boolean includeArtifactName = null != artifactName && 0 < artifactName.length();
        // A null set means verification was not requested, which is what the title choice below
        // relies on.
        PossibleArgs.PredefinedOptionValues verifyPackages =
                (null == artifactOptionsSet ? null : artifactOptionsSet.getOptionValueFromPredefinedOptionValues(tool,
                        PossibleArgs.VERIFY_PACKAGES));
        boolean generateDBRM = null != artifactOptionsSet && artifactOptionsSet.getOptionValueBoolean(tool, PossibleArgs.GENERATE_DBRM);

        String title = "";
        String failureMessage = "";
        String usageMessage = Messages.getText("MSG_USAGE", Help.ARGS.defaultArgumentName());
        switch (tool) {

            case GENERATOR: // GENERATOR
                failureMessage = Messages.getText("MSG_GEN_ERR");
                if (includeArtifactName) {
                    title = Messages.getText("MSG_GEN_FAIL", artifactName);
                } else {
                    title = Messages.getText("MSG_GEN_FAIL2");
                }
                break;

            case CONFIGURE: // CONFIGURE
                failureMessage = Messages.getText("MSG_CONFIGURE_ERR");
                if (includeArtifactName) {
                    title = Messages.getText("MSG_CONFIGURE_FAIL", artifactName);
                } else {
                    title = Messages.getText("MSG_CONFIGURE_FAIL2");
                }
                break;

            case BINDER: // BIND
                failureMessage = Messages.getText("MSG_BIND_ERR");
                // For the binder, verification takes precedence over DBRM generation when choosing
                // the title. DBRM-only runs get no title at all.
                if (includeArtifactName) {
                    if (null != verifyPackages) {
                        title = Messages.getText("MSG_BIND_VERIFY_FAIL", artifactName);
                    } else if (generateDBRM) {
                        title = "";
                    } else {
                        title = Messages.getText("MSG_BIND_FAIL", artifactName);
                    }
                } else {
                    if (null != verifyPackages) {
                        title = Messages.getText("MSG_BIND_VERIFY_FAIL2");
                    } else if (generateDBRM) {
                        title = "";
                    } else {
                        title = Messages.getText("MSG_BIND_FAIL2");
                    }
                }
                break;

            case DATA_VERSION:
            case GENERATOR_OR_CONFIGURE:
                throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE",
                        tool),
                        null,
                        10376);

            case MERGE: // MERGE
                failureMessage = Messages.getText("MSG_MERGE_ERR");
                title = Messages.getText("MSG_MERGE_FAIL");
                break;

            default:
                break;
        }

        if (0 != title.length()) {
            printWriter.println();
            printWriter.println(title);
        }

        String toolsOptionsErrorMessages = null;
        if (null != artifactOptionsSet) {
            toolsOptionsErrorMessages = artifactOptionsSet.getToolsOptionsErrorMessages(false);
        }

        // Options errors are judged by the set's message text, so a set whose text is empty counts
        // as having none.
        boolean toolsOptionsErrorsFound = null != toolsOptionsErrorMessages && 0 != toolsOptionsErrorMessages.length();

        if (toolsOptionsErrorsFound) {
            printWriter.print(toolsOptionsErrorMessages);
        }
        // The exception is printed with its stack trace and also logged at FINE. The usage hint
        // follows only when options errors were found.
        if (null != e) {
            printWriter.println();
            printWriter.println(failureMessage + "\n");
            printWriter.println();
            e.printStackTrace(printWriter);
            ToolsLogger.getLogger().log(Level.FINE, e.getMessage(), e);
        }

        // The usage line is printed last, only when the user's options were at fault.
        if (toolsOptionsErrorsFound) { // show the help only if there were options errors to help
            printWriter.println();
            printWriter.println(usageMessage);
        }
    }

    public static void printCompletionWithError(String interfaceName,
            PrintWriter printWriter) {
        // use the given PrintWriter if there is one, else print to stdout
        if (printWriter == null) {
            printWriter = defaultPrintWriter_;
        }
        // An empty or null name selects the message variant without a name.
        boolean includeInterfaceName = null != interfaceName && 0 < interfaceName.length();

        String title = "";
        if (includeInterfaceName) {
            title = Messages.getText("MSG_BIND_COMPLETED_WITH_ERRORS_FOR_ARTIFACT", interfaceName);
        } else {
            title = Messages.getText("MSG_BIND_COMPLETED_WITH_ERRORS");
        }
        printWriter.println();
        printWriter.println(title);
    }

    public static void printResults(Tool tool, int numberOfSuccesses, int numberOfFailures,
            PrintWriter printWriter) {

        // use the given PrintWriter if there is one, else print to stdout
        if (printWriter == null) {
            printWriter = defaultPrintWriter_;
        }

        String title = "";
        String successCountMessage = "";
        String failureCountMessage = "";
        // Only the title and count texts depend on the tool. The layout printed after the switch
        // is the same for every tool that reaches it.
        switch (tool) {

            case GENERATOR: // GENERATOR
                title = Messages.getText("MSG_GEN_RESULTS");
                successCountMessage = Messages.getText("MSG_GEN_SUCC_COUNT", numberOfSuccesses);
                failureCountMessage = Messages.getText("MSG_GEN_FAIL_COUNT", numberOfFailures);
                break;

            case CONFIGURE: // CONFIGURE
                title = Messages.getText("MSG_CONFIGURE_RESULTS");
                successCountMessage = Messages.getText("MSG_CONFIGURE_SUCC_COUNT", numberOfSuccesses);
                failureCountMessage = Messages.getText("MSG_CONFIGURE_FAIL_COUNT", numberOfFailures);
                break;

            case BINDER: // BIND
                title = Messages.getText("MSG_BIND_RESULTS");
                successCountMessage = Messages.getText("MSG_BIND_SUCC_COUNT", numberOfSuccesses);
                failureCountMessage = Messages.getText("MSG_BIND_FAIL_COUNT", numberOfFailures);
                break;

            // These two tools have no report of their own and end with an exception.
            case DATA_VERSION:
            case GENERATOR_OR_CONFIGURE:
                throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE",
                        tool),
                        null,
                        10377);

            case MERGE: // MERGE
                title = Messages.getText("MSG_MERGE_RESULTS");
                successCountMessage = Messages.getText("MSG_MERGE_SUCC_COUNT", numberOfSuccesses);
                failureCountMessage = Messages.getText("MSG_MERGE_FAIL_COUNT", numberOfFailures);
                break;

            default:
                break;
        }

        // The results are framed as the separator, a blank line, the title, and the two counts
        // indented four spaces, followed by two blank lines.
        printHorizontalLine(printWriter);

        printWriter.println();
        printWriter.println(title);
        printWriter.println();
        printWriter.println("    " + successCountMessage);
        printWriter.println("    " + failureCountMessage);
        printWriter.println();
        printWriter.println();
    }

    public static void printResultsForBinder(int numberOfSuccesses, int numberOfFailures,
            int numberOfCompletionWithErrors, ArtifactOptionsSet[] artifactOptionsSets, PrintWriter printWriter) {

        // use the given PrintWriter if there is one, else print to stdout
        if (null == printWriter) {
            printWriter = defaultPrintWriter_;
        }

        String title = Messages.getText("MSG_BIND_RESULTS");
        String successCountMessage = Messages.getText("MSG_BIND_SUCC_COUNT", numberOfSuccesses);
        String failureCountMessage = Messages.getText("MSG_BIND_FAIL_COUNT", numberOfFailures);
        String completionWithErrors = Messages.getText("MSG_BIND_COMPLETION_WITH_ERROR_COUNT", numberOfCompletionWithErrors);
        String nothingSpecified = Messages.getText("MSG_NOTHING_SPECIFIED_BINDER");
        
        printHorizontalLine(printWriter);
        
        // The summary is printed unless the first set requested package verification. In that case
        // only the separator appears.
        if (null == artifactOptionsSets || 0 == artifactOptionsSets.length || null == artifactOptionsSets[0].getOptionValueFromPredefinedOptionValues(Tool.BINDER, PossibleArgs.VERIFY_PACKAGES)) {
            printWriter.println();
            printWriter.println(title);
            printWriter.println();
            // All three counts at zero means nothing was given to bind, and that single line
            // replaces the counts.
            if (0 == numberOfSuccesses && 0 == numberOfFailures && 0 == numberOfCompletionWithErrors) {
                printWriter.println("    " + nothingSpecified);
            } else {

                // Only non-zero counts are shown. For example, 3 successes, 0 failures and 1
                // completion with errors print two lines.
                if (numberOfSuccesses > 0) {
                    printWriter.println("    " + successCountMessage);
                }
                if (numberOfFailures > 0) {
                    printWriter.println("    " + failureCountMessage);
                }
                if (numberOfCompletionWithErrors > 0) {
                    printWriter.println("    " + completionWithErrors);
                }
            }
            printWriter.println();
            printWriter.println();
        }
    }

    public static void printHorizontalLine(PrintWriter printWriter) {

        // use the given PrintWriter if there is one, else print to stdout
        if (printWriter == null) {
            printWriter = defaultPrintWriter_;
        }

        // The separator is one fixed string, with a blank line printed before and after it.
        String horizontalLine = "================================================================================";

        printWriter.println();
        printWriter.println(horizontalLine);
        printWriter.println();
    }

    /**
     * @param sqle
     *            SQLException
     * @param sqlw
     *            SQLWarning
     * @param pkgName
     *            String
     * @param bindMetaDataInfo
     *            BindMetaDataInfo
     * @param stage
     *            String - COMPILE or BIND
     * @param showDetails
     *            showDetails of BINDER
     * @param printWriter
     *            PrintWriter
     * @return false if a begin bind, end bind or non-DB2 binder error was reported, else true
     * @throws SQLException
     */
    public static boolean printBindExceptionsAndWarnings(SQLException sqle, SQLWarning sqlw, String pkgName, BindMetaDataInfo bindMetaDataInfo, String stage, boolean showDetails, PrintWriter printWriter) throws SQLException {

        if (null == printWriter) {
            printWriter = defaultPrintWriter_;
        }
        printWriter.println();

        // Keyed by statement number in ascending order, with one entry per number. Warnings go in
        // first and exceptions after, so an exception for statement 7 replaces a warning stored
        // for statement 7.
        TreeMap<Integer, SQLException> consolidatedMap = new TreeMap<Integer, SQLException>();
        List<SQLWarning> warningList = new ArrayList<SQLWarning>();
        List<SQLException> exceptionList = new ArrayList<SQLException>();
        DBBindDiagnostics bindDiagnostics;

        // The warnings are read through the getNextWarning chain, starting from the first one
        // passed in.
        if (sqlw != null) {
            do {
                if (sqlw instanceof DB2Diagnosable) {
                    bindDiagnostics = ((DB2Diagnosable) sqlw).getBindDiagnostics();

                    if (bindDiagnostics != null) {
                        int stmtNumber = bindDiagnostics.getStatementNumber();

                        // Statement numbers 0 and -1 have no SQL text, so only other statements
                        // get the SQL ID and original SQL from bindMetaDataInfo.
                        if (stmtNumber != 0 && stmtNumber != -1) {
                            bindDiagnostics.setStatementText(StaticBinderImpl.appendSQLID(bindMetaDataInfo.getSQLIDInformation(stmtNumber), bindMetaDataInfo.getOriginalSQLText(stmtNumber)));
                        }
                        // Warnings for statements 0 and -1 are also stored under those keys, but
                        // they never set the error flags returned at the end.
                        consolidatedMap.put(stmtNumber, sqlw);
                    } else {
                        // Warnings that have no bind diagnostics are printed last, in chain order,
                        // outside the per-statement report.
                        warningList.add(sqlw);
                    }

                } else {
                    warningList.add(sqlw);
                }
            } while ((sqlw = sqlw.getNextWarning()) != null);
        }

        // The header is printed and logged only when there is at least one exception or warning to
        // report.
        if (sqle != null || warningList.size() > 0 || consolidatedMap.size() > 0) {
            printWriter.println("Following Exception(s)/Warning(s) were reported for package : " + pkgName + " at " + stage + " STEP");
            ToolsLogger.getLogger().log(Level.WARNING, "Following Exception(s)/Warning(s) were reported for package: " + pkgName + " at " + stage + " STEP");
        }

        boolean isBGNBNDError = false;
        boolean isENDBNDError = false;
        boolean isNonDB2BinderError = false;

        // The exceptions are read through the getNextException chain, starting from the first one
        // passed in.
        if (sqle != null) {
            do {
                if (sqle instanceof DB2Diagnosable) {
                    bindDiagnostics = ((DB2Diagnosable) sqle).getBindDiagnostics();

                    if (bindDiagnostics != null) {
                        int stmtNumber = bindDiagnostics.getStatementNumber();
                        if (stmtNumber != 0 && stmtNumber != -1) {
                            bindDiagnostics.setStatementText(StaticBinderImpl.appendSQLID(bindMetaDataInfo.getSQLIDInformation(stmtNumber), bindMetaDataInfo.getOriginalSQLText(stmtNumber)));
                            consolidatedMap.put(stmtNumber, sqle);
                        } else if (stmtNumber == 0) {
                            // Statement number 0 sets isBGNBNDError, which makes the method return
                            // false.
                            isBGNBNDError = true;
                            consolidatedMap.put(stmtNumber, sqle);
                        } else if (stmtNumber == -1) {
                            // Statement number -1 sets isENDBNDError. Its entry is printed after
                            // all the others.
                            isENDBNDError = true;
                            consolidatedMap.put(stmtNumber, sqle);
                        } else {
                            exceptionList.add(sqle);
                        }
                    } else {
                        // An SQLException without bind diagnostics is listed separately and makes
                        // the method return false.
                        isNonDB2BinderError = true;
                        exceptionList.add(sqle);
                    }
                } else {
                    isNonDB2BinderError = true;
                    exceptionList.add(sqle);
                }
            } while ((sqle = sqle.getNextException()) != null);
        }

        // All error codes are printed. Without showDetails only the first 10 messages are printed,
        // with a note printed once at the eleventh. So 12 exceptions give 12 code lines, 10
        // messages and one note.
        if (exceptionList.size() > 0) {
            SQLException exception = null;
            for (int i = 0; i < exceptionList.size(); i++) {
                exception = exceptionList.get(i);
                printWriter.println("Error Code : " + exception.getErrorCode() + ", "
                        + "SQLSTATE : " + exception.getSQLState());
                if (showDetails) {
                    printWriter.println("Message : " + exception.getMessage());
                } else {
                    if (i < 10) {
                        printWriter.println("Message : " + exception.getMessage());
                    } else if (i == 10) {
                        printWriter.println(Messages.getText("MSG_BIND_ERR_TOP_10"));
                    }
                }
                printWriter.println();
                if (i == 0) {
                    // Only the first exception in the list is logged.
                    ToolsLogger.getLogger().log(Level.SEVERE, exception.getMessage() + "\n" + exception.toString());
                }
            }
        }

        // The keys come in ascending order, so -1 comes up before 0 and the positive statement
        // numbers. It is deferred, so for keys {-1, 0, 5, 9} the order printed is 0, 5, 9, then
        // -1.
        if (consolidatedMap.size() > 0) {
            Iterator<Integer> iter = consolidatedMap.keySet().iterator();
            SQLException exception = null;
            int stmtNumber = 0;
            String sqlLocator = null;
            boolean isNegativeIndex = false;
            Integer intValue = null;
            int count = 0;

            while (iter.hasNext()) {
                intValue = iter.next();
                if (intValue == -1) {
                    isNegativeIndex = true;
                } else {

                    exception = consolidatedMap.get(intValue);
                    printWriter.println("Error Code : " + exception.getErrorCode() + ", "
                            + "SQLSTATE : " + exception.getSQLState());
                    if (showDetails) {
                        printWriter.println("Message : " + exception.getMessage());
                    } else {
                        // The same cap of 10 messages applies as for the list above, with its own
                        // counter that skips the -1 entry.
                        if (count < 10) {
                            printWriter.println("Message : " + exception.getMessage());
                        } else if (count == 10) {
                            printWriter.println(Messages.getText("MSG_BIND_ERR_TOP_10"));
                        }
                    }

                    // Every value in the map came from a DB2Diagnosable with non-null bind
                    // diagnostics, so the number read back here is its key.
                    stmtNumber = ((DB2Diagnosable) exception).getBindDiagnostics().getStatementNumber();

                    // Statement 0 has no SQL text or locator to print.
                    if (stmtNumber != 0) {

                        printWriter.println("SQL Statement: " + bindMetaDataInfo.getOriginalSQLText(stmtNumber));

                        sqlLocator = bindMetaDataInfo.getSQLIDInformation(stmtNumber);
                        if (sqlLocator != null && sqlLocator.length() > 0) {
                            printWriter.println("SQL Locator : " + sqlLocator);
                        }
                    }

                    printWriter.println();
                    // Only the first statement entry is logged: SEVERE for an exception, WARNING
                    // for a warning.
                    if (count == 0) {
                        if (!(exception instanceof SQLWarning)) {
                            ToolsLogger.getLogger().log(Level.SEVERE, exception.getMessage() + "\n" + exception.toString());
                        } else {
                            ToolsLogger.getLogger().log(Level.WARNING, exception.getMessage() + "\n" + exception.toString());
                        }
                    }
                    count++;
                }

            }

            // The -1 entry is always printed with its message, whatever showDetails says or how
            // many entries came before, and it is logged together with its throwable.
            if (isNegativeIndex) {
                exception = consolidatedMap.get(new Integer("-1"));
                printWriter.println("Error Code : " + exception.getErrorCode() + ", "
                        + "SQLSTATE : " + exception.getSQLState());
                printWriter.println("Message : " + exception.getMessage());
                printWriter.println();
                if (!(exception instanceof SQLWarning)) {
                    ToolsLogger.getLogger().log(Level.SEVERE, exception.getMessage(), exception);
                } else {
                    ToolsLogger.getLogger().log(Level.WARNING, exception.getMessage(), exception);
                }
            }
        }

        // Each of these warnings prints as a single line and is logged at WARNING.
        if (warningList.size() > 0) {
            SQLWarning warning = null;
            for (int i = 0; i < warningList.size(); i++) {
                warning = warningList.get(i);
                printWriter.print("Error Code : " + warning.getErrorCode() + ", "
                        + "SQLSTATE : " + warning.getSQLState());
                printWriter.println(", Message : " + warning.getMessage());
                printWriter.println();
                ToolsLogger.getLogger().log(Level.WARNING, warning.getMessage(), warning);
            }
        }

        printWriter.println();

        // Only begin-bind, end-bind and non-DB2 errors from the exception chain make the result
        // false. Errors and warnings tied to real statements leave it true.
        if (isBGNBNDError || isENDBNDError || isNonDB2BinderError) {
            return false;
        }

        return true;
    }

    static void printMessage(String msg, PrintWriter printWriter) {

        if (printWriter == null) {
            printWriter = defaultPrintWriter_;
        }

        // Null or empty text prints nothing and logs nothing. Any other text goes both to the
        // writer and to the log at INFO.
        if (msg != null && msg.length() > 0) {
            printWriter.println(msg);
            ToolsLogger.getLogger().log(Level.INFO, msg);
        }
    }

    public static void printShowDetailsForBinder(String fileName, PrintWriter printWriter, XmlFileHelper xmlhelper) {

        if (null == printWriter) {
            printWriter = defaultPrintWriter_;
        }
        try {

            printWriter.println();
            printMessage(Messages.getText("MSG_SHOW_DETAILS_START"), printWriter);
            printWriter.println();

            printMessage(Messages.getText("MSG_SHOW_DETAILS_PACKAGE_INPUT", xmlhelper.getPackageCount()), printWriter);
            printMessage(Messages.getText("MSG_SHOW_DETAILS_STATEMENTS_INPUT", xmlhelper.getStatementInputCount()), printWriter);
            printMessage(Messages.getText("MSG_SHOW_DETAILS_DDLCOUNT", xmlhelper.getDDLStatementCount()), printWriter);
            printMessage(Messages.getText("MSG_SHOW_DETAILS_ISBINDABLE_FALSE_PACKAGES_OUTPUT", xmlhelper.getIsBindableFalsePackagesCount()), printWriter);
            printMessage(Messages.getText("MSG_SHOW_DETAILS_ISBINDABLE_FALSE_STATEMENTS", xmlhelper.getIsBindablefalseStatementsCount()), printWriter);

            // Bound counts are derived by subtraction. For example, 5 packages of which 2 are not
            // bindable report 3 packages bound, and statements are counted the same way.
            printMessage(Messages.getText("MSG_SHOW_DETAILS_ROOTPACKAGES_BOUND", xmlhelper.getPackageCount() - xmlhelper.getIsBindableFalsePackagesCount()), printWriter);
            printMessage(Messages.getText("MSG_SHOW_DETAILS_STATEMENT_BOUND_COUNT", xmlhelper.getStatementInputCount() - xmlhelper.getIsBindablefalseStatementsCount()), printWriter);

            printMessage(Messages.getText("MSG_SHOW_DETAILS_STATEMENTS_EACH_PACKAGE_START"), printWriter);
            int packageIndex = xmlhelper.getPackageCount();

            // Prints one line per package index, from 0 to the package count minus one, giving its
            // name and statement count.
            for (int i = 0; i < packageIndex; i++) {
                printMessage(Messages.getText(
                        "MSG_SHOW_DETAILS_STATEMENTS_IN_EACH_PACKAGE",
                        xmlhelper.getPackageNameForPackageIndex(i),
                        xmlhelper.getStatementCountForPackageIndex(i)), printWriter);
            }

        } catch (Exception e) {
            // Any failure while reading the helper's counts, including a null helper, is wrapped
            // into one exception that names the file.
            DataRuntimeException dre = ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText(
                    "ERR_SHOW_DETAILS_FAILED", fileName), e, 10587);
            throw dre;
        }

    }

    public static void printShowDetailsForConfigure(String fileName, int inputPackageCount) {
        try {
            // Unlike the binder variant, this one parses the file itself and always writes to
            // standard output.
            XmlFileHelper xmlhelper = new XmlFileHelper();
            xmlhelper.createXmlDocumentFromFile(new File(fileName));

            System.out.println();
            printMessage(Messages.getText("MSG_SHOW_DETAILS_START"), null);
            System.out.println();

            // The input package count comes from the caller, while the output package count below
            // is read from the parsed file.
            printMessage(Messages.getText("MSG_SHOW_DETAILS_PACKAGE_INPUT", inputPackageCount), null);
            printMessage(Messages.getText("MSG_SHOW_DETAILS_STATEMENTS_INPUT", xmlhelper.getStatementInputCount()), null);
            printMessage(Messages.getText("MSG_SHOW_DETAILS_DDLCOUNT", xmlhelper.getDDLStatementCount()), null);
            printMessage(Messages.getText("MSG_SHOW_DETAILS_ISBINDABLE_FALSE_PACKAGES_OUTPUT", xmlhelper.getIsBindableFalsePackagesCount()), null);
            printMessage(Messages.getText("MSG_SHOW_DETAILS_ISBINDABLE_FALSE_STATEMENTS", xmlhelper.getIsBindablefalseStatementsCount()), null);

            printMessage(Messages.getText("MSG_SHOW_DETAILS_PACKAGES_OUTPUT", xmlhelper.getPackageCount()), null);
            printMessage(Messages.getText("MSG_SHOW_DETAILS_STATEMENTS_EACH_PACKAGE_START"), null);
            int packageIndex = xmlhelper.getPackageCount();

            for (int i = 0; i < packageIndex; i++) {
                printMessage(Messages.getText(
                        "MSG_SHOW_DETAILS_STATEMENTS_IN_EACH_PACKAGE",
                        xmlhelper.getPackageNameForPackageIndex(i),
                        xmlhelper.getStatementCountForPackageIndex(i)), null);
            }

        } catch (Exception e) {
            DataRuntimeException dre = ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText(
                    "ERR_SHOW_DETAILS_FAILED", fileName), e, 10586);
            throw dre;
        }

    }

    private static BufferedInputStream getResourceOrFileAsBufferedInputStream(final String name) throws Exception
    {
        // Under a security manager the lookup runs through doPrivileged. A FileNotFoundException
        // then reaches the caller wrapped in a PrivilegedActionException.
        if (DataProperties.runningUnderSecurityManager_)
        {
            return AccessController.doPrivileged(getResourceOrFileAsBufferedInputStreamPriv(name));
        }

        return getResourceOrFileAsBufferedInputStreamNonPriv(name);
    }

    private static BufferedInputStream getResourceOrFileAsBufferedInputStreamNonPriv(String name) throws FileNotFoundException
    {
        // The binder's class loader is used when FileLoader holds one. Otherwise the current
        // thread's context class loader is used.
        ClassLoader cl = FileLoader.binderClassLoader.get();

        if (cl == null)
            cl = Thread.currentThread().getContextClassLoader();

        // The name is tried as a class-path resource first. Only when no resource is found is it
        // opened as a file path, which throws FileNotFoundException when that fails too.
        InputStream stream = cl.getResourceAsStream(name);

        if (null == stream)
        {
            stream = new FileInputStream(name);
        }

        return new BufferedInputStream(stream);
    }

    /**
     * Wraps the lookup so doPrivileged can run it and pass back the stream it opened.
     */
    private static final PrivilegedExceptionAction<BufferedInputStream> getResourceOrFileAsBufferedInputStreamPriv(final String name)
    {
        return new PrivilegedExceptionAction<BufferedInputStream>() {
            public BufferedInputStream run() throws FileNotFoundException
            {
                return getResourceOrFileAsBufferedInputStreamNonPriv(name);
            }
       };
    }
}
