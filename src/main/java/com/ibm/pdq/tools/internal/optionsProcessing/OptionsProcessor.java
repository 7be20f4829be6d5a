/*
 * Turns the arguments and options file of the command-line utilities into validated
 * ArtifactOptionsSet objects, one for each artifact to process. parseOptionsFile reads the file
 * into name/options pairs. getAllArtifactOptionsSetsAndConfigureLogger then builds one set for
 * each line and for the command line, using getArtifactOptionsSetAndConfigureLogger as the single
 * argument parser for both. It resolves @Group annotations against groupOptions lines, merges
 * command line and defaultOptions values into every artifact set, and matches command-line
 * artifacts against file lines. Each set passes through findErrorsInArtifactOptionsSets and the
 * runChecks methods, which only record error messages on the set. The sole shared mutable state is
 * the per-tool cache in utilitiesHaveArtifacts_, which is read under its own lock.
 */
package com.ibm.pdq.tools.internal.optionsProcessing;

import com.ibm.pdq.annotation.Group;
import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.FileLoader;
import com.ibm.pdq.runtime.internal.parser.EscapeLexer;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.tools.Tool;
import com.ibm.pdq.tools.internal.ToolsLogger;
import com.ibm.pdq.tools.internal.binder.BindMetaDataInfo;
import com.ibm.pdq.tools.internal.generatePdqXml.SQLFile;
import com.ibm.pdq.tools.internal.generator.jdt.TypeHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.security.AccessController;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the command line arguments and the options file of the utilities and checks them for errors.
 * 
 * The charset encoding for the options file is always the system default charset encoding.
 */
public class OptionsProcessor
{
    /**
     * A line whose first non-blank character is this is skipped entirely. Later on a line, it
     * starts a trailing comment unless it sits inside double quotes.
     */
    public static final char optionsFileCommentIndicator_ = '#';
    /**
     * Only the first occurrence on a line splits the artifact name from its options, so '='
     * characters inside the options part are kept as they are.
     */
    public static final String optionsFileNameOptionsDelimiter_ = "=";
    public static final String implSuffix_ = "Impl";

    // - Beginning Of Code To Support Determining What Type Of Artifact Is Specified In The Options File -
    /**
     * The first character of the type suffix MUST be a period.
     */
    protected static final String[] pureQueryXmlSuffixes = {".pdqxml", ".xml"};

    // Please note that the group pattern is enclosed in parentheses. Changing these parentheses can have significant
    // impact on the Java code below.
    private static final Pattern pdqxmlStatementSetPat = Pattern.compile("(\\.pdqxml|\\.xml)\\s*(:)",
            Pattern.CASE_INSENSITIVE);

    /**
     * Index of the "(:)" capturing group in pdqxmlStatementSetPat; group 1 is the suffix
     * alternation. For "a.pdqxml :s" group 2 starts at 9, which getArtifactNameAndStatementSetName
     * uses as the split point.
     */
    private static final int pdqXmlStatementSetPat_colonGroup = 2;
    /**
     * Lower-cased once so that groupOptions keys can be matched case-insensitively by prefix. For
     * example "GroupOptions.g1" and "groupoptions.g1" are both recognised.
     */
    private static final String groupOptionsNameLowerCase = "groupOptions".toLowerCase();
    
    /**
     * Built once when the class loads, with both suffixes and the defaultOptions keyword filled
     * in. It is appended to the error messages raised when an option's kind disagrees with the
     * kind implied by the artifact name.
     */
    public static final String descriptionOfHowArtifactTypesAreDeterminedInOptionsFile = Messages
            .getText("MSG_OPTIONS_FILE_HOW_ARTIFACT_TYPE_DETERMINED", pureQueryXmlSuffixes[0],
                    pureQueryXmlSuffixes[1], "defaultOptions");

    /**
     * Also resolved at class load from the same two suffixes, so it always agrees with what
     * isPureQueryXmlFileExtensionValid accepts.
     */
    public static final String descriptionOfPureQueryXmlFileNames = Messages.getText(
            "MSG_PUREQUERYXML_FILE_NAME_REQUIREMENTS", pureQueryXmlSuffixes[0], pureQueryXmlSuffixes[1]);

    /**
     * The longer of ".pdqxml" (7) and ".xml" (4), so 7. isPureQueryXmlFileExtensionValid looks at
     * no more than this many trailing characters.
     */
    private static final int maximumSuffixLength = Math.max(pureQueryXmlSuffixes[0].length(),
            pureQueryXmlSuffixes[1].length());

    // - Ending Of Code To Support Determining What Type Of Artifact Is Specified In The Options File -

    public enum TypeOfOptions
    {
        /**
         * Records where an ArtifactOptionsSet came from, and findErrorsInArtifactOptionsSets uses
         * it to pick the type-specific checks. Only COMMAND_LINE, OPTIONS_FILE_DEFAULT_OPTIONS and
         * OPTIONS_FILE_ARTIFACT_OPTIONS have such checks. Sets of the other two kinds get only the
         * per-value checks.
         */
        COMMAND_LINE, OPTIONS_FILE_DEFAULT_OPTIONS, OPTIONS_FILE_GROUP_OPTIONS, OPTIONS_FILE_ARTIFACT_OPTIONS, 
        MERGED_OPTIONS;
    }

    /**
     * Opens the name as a class-loader resource, or else as a file, and hands the reader to the
     * overload that parses and closes it. InputStreamReader is built without a charset, so the
     * platform default encoding applies.
     */
    public static List<String[]> parseOptionsFile(Tool tool, String optionsFileName)
    {
        try {
            BufferedReader fileReader = new BufferedReader(new InputStreamReader(
                    getResourceOrFileAsBufferedInputStream(optionsFileName)));
            return parseOptionsFile(tool, fileReader, optionsFileName);
        }
        catch (DataRuntimeException exception) {
            // Format errors from the inner parse already carry a full message, so they pass
            // through without being wrapped a second time.
            throw exception;
        }
        catch (FileNotFoundException exception) {
            // Reached when there is no resource of that name and FileInputStream cannot open it as
            // a path either.
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText(
                    "ERR_FAIL_TO_PROCESS_ARTIFACT_OPTIONS_FILE", optionsFileName), exception, 10347);
        }
        catch (IOException exception) {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText(
                    "ERR_FAIL_TO_PROCESS_ARTIFACT_OPTIONS_FILE", optionsFileName), exception, 10844);
        }
        catch (Exception exception) {
            // The catch-all is needed because the open helper declares Exception. On the
            // privileged path, a missing file arrives wrapped in PrivilegedActionException and
            // ends up here rather than in the FileNotFoundException branch.
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText(
                    "ERR_FAIL_TO_PROCESS_ARTIFACT_OPTIONS_FILE", optionsFileName), exception, 10845);
        }
        
    }

    /**
     * parseOptionsFile
     * 
     * The fileReader is closed when this method returns.
     */
    public static List<String[]> parseOptionsFile(Tool tool, BufferedReader fileReader, String optionsFileName)
    {
        try {
            // Pairs of {artifactName, artifactOptions} in file order; both elements are trimmed.
            // Later code relies on this order, for example when auto-detected lines are placed
            // ahead of these.
            List<String[]> optionsFileList = new ArrayList<String[]>();

            // referenced only when the utility cannot allow duplicates
            Set<String> optionsFileKeys = null;
            // The binder may repeat an artifact name, for example to list the same file with
            // different options. For every other tool, names are collected in optionsFileKeys and
            // a repeat is an error.
            boolean allowDuplicateKeys = Tool.BINDER == tool;// only the binder allows duplicate keys
            // Errors are collected across the whole file rather than thrown at the first bad line,
            // so one exception reports every malformed line together.
            StringBuilder errorBuffer = new StringBuilder();
            if (!allowDuplicateKeys) optionsFileKeys = new HashSet<String>();
            // Tracked separately from optionsFileKeys so that a second defaultOptions line is
            // rejected even for the binder, which otherwise allows duplicates.
            boolean foundDefaultOptions = false;
            String line;

            // read next nonblank, non-comment line from file
            while (null != (line = fileReader.readLine())) {
                boolean foundErrorForThisLine = false;
                // Trimming first means an indented '#' still marks the whole line as a comment. An
                // all-blank line becomes empty and is skipped.
                line = line.trim();

                // is not empty and is not comment line
                if (0 != line.length() && optionsFileCommentIndicator_ != line.charAt(0)) {
                    // The tokenizer is used here only to locate the first comment character that
                    // is not inside a double-quoted string.
                    EscapeLexer tokenizedLine = new EscapeLexer(line, true);
                    String lineWithoutComment;

                    // a # inside double quotes does not start a comment
                    if (tokenizedLine.hasMoreTokensRecognizeDoubleQuotedStrings(String
                            .valueOf(optionsFileCommentIndicator_))) {
                        // Keeps only the text before the first unquoted '#', so a quoted value
                        // such as a password containing '#' is not cut short.
                        lineWithoutComment = tokenizedLine.getUpToNextNotInQuotedStringOrRemainder(
                                optionsFileCommentIndicator_, optionsFileCommentIndicator_, false, false);
                    }
                    else {
                        lineWithoutComment = line;
                    }
                    String trimmedLineWithoutComment = lineWithoutComment.trim();

                    // a line that is only white space before the # is ignored
                    if (0 < trimmedLineWithoutComment.length()) {
                        // Looked up on the comment-stripped, trimmed text. A result of -1 means
                        // the line is a bare artifact name with no options.
                        int indexOfDelimiter = trimmedLineWithoutComment.indexOf(optionsFileNameOptionsDelimiter_);

                        // A line such as "=-rootPkgName x" has an empty name; its error is
                        // recorded, and reading continues so that other bad lines are reported as
                        // well.
                        if (0 == indexOfDelimiter) {
                            errorBuffer.append("\n"
                                    + Messages.getText("ERR_ARTIFACT_OPTIONS_FILE_LINE_STARTS_WITH_DELIMITER",
                                            optionsFileNameOptionsDelimiter_));
                        }

                        String notTrimmedArtifactName;

                        // With no '=', the whole text is the name, so "com.x.MyIface" yields
                        // {"com.x.MyIface", ""}.
                        if (0 < indexOfDelimiter) {
                            notTrimmedArtifactName = trimmedLineWithoutComment.substring(0, indexOfDelimiter);
                        }
                        else {
                            notTrimmedArtifactName = trimmedLineWithoutComment;
                        }
                        String artifactName = notTrimmedArtifactName.trim();

                        String notTrimmedArtifactOptions = "";

                        // Matched without regard to case, so "DEFAULTOPTIONS" counts as the
                        // defaults line too.
                        boolean isDefaultOptions = "defaultOptions".equalsIgnoreCase(artifactName);

                        // Because && binds tighter than ||, this fires on a second defaultOptions
                        // line for any tool, or, for tools other than the binder, when add()
                        // returns false because the exact name was already seen. The key set
                        // compares names case-sensitively.
                        if (foundDefaultOptions && isDefaultOptions || !allowDuplicateKeys
                                && !optionsFileKeys.add(artifactName)) {
                            // A case-insensitive prefix test on the first 12 characters. A
                            // repeated groupOptions line gets its own message, and other repeats
                            // get the generic duplicate-key message.
                            if (groupOptionsNameLowerCase.regionMatches(true,  0,  artifactName,  0,  groupOptionsNameLowerCase.length())) {
                                errorBuffer.append("\n"+ Messages.getText("ERR_DUP_GROUP_ON_GENERATOR", artifactName, optionsFileCommentIndicator_));
                            }
                            else {
                                errorBuffer.append("\n"
                                        + Messages.getText("ERR_DUPLICATE_KEYS_IN_ARTIFACT_OPTIONS_FILE",
                                                artifactName, optionsFileCommentIndicator_));

                            }
                        }

                        if (!foundErrorForThisLine) {
                            // Set only after the duplicate check, so the first defaultOptions line
                            // passes and any later one trips the test above.
                            foundDefaultOptions |= isDefaultOptions;
                            int indexAfterDelimiter = indexOfDelimiter + optionsFileNameOptionsDelimiter_.length();
                            int length = trimmedLineWithoutComment.length();
                            // The options are taken only when '=' exists and at least one
                            // character follows it. For "a=-x", the delimiter is at 1 and options
                            // start at 2, and 2 <= 3, so the options are "-x". For "a=" the
                            // options stay empty.
                            if (-1 < indexOfDelimiter && indexAfterDelimiter <= length - 1) {
                                notTrimmedArtifactOptions = trimmedLineWithoutComment.substring(indexAfterDelimiter);
                            }
                            String artifactOptions = notTrimmedArtifactOptions.trim();
                            optionsFileList.add(new String[] {artifactName, artifactOptions});
                        }
                    }
                } // else empty line or it is a comment line - ignore it.
            } // end while

            // The header is prefixed once, and each collected message already begins with a
            // newline, so the final text lists one problem per line.
            if (0 != errorBuffer.length()) {
                errorBuffer.insert(0, "The options file is not in the correct format:");
                throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(errorBuffer.toString(), null, 10793);
            }

            return optionsFileList;
        }
        catch (DataRuntimeException exception) {
            throw exception;
        }
        catch (IOException exception) {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText(
                    "ERR_FAIL_TO_PROCESS_ARTIFACT_OPTIONS_FILE", optionsFileName), exception, 10348);
        }
        catch (Exception exception) {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText(
                    "ERR_FAIL_TO_PROCESS_ARTIFACT_OPTIONS_FILE", optionsFileName), exception, 10481);
        }
        finally {
            // Runs on success and on every failure path, which is what makes the javadoc's closing
            // promise hold. An error while closing is ignored so that it cannot hide the original
            // exception.
            if (fileReader != null) try {
                fileReader.close();
            }
            catch (java.io.IOException except) {
            }
        }
    }

    /**
     * Get all of the artifact options sets for processing.
     * 
     * If no artifact is specified on the command line and no options file is used, the command line options set
     * itself is processed.
     */
    public static ArtifactOptionsSet[] getAllArtifactOptionsSetsAndConfigureLogger(
            ArtifactOptionsSet commandLineArtifactOptionsSet, boolean utilityWillCreateADatabaseConnection,
            List<String[]> optionsFileAsListOfArrays, Object javaProject)
        throws IOException
    {
         // The tool of the command-line set drives everything below: which options count as
         // artifacts, whether duplicates and group lines apply, and which checks run.
         Tool tool = commandLineArtifactOptionsSet.getTool();
         // used for artifacts
         List<PossibleArgs> allArtifacts = PossibleArgs.getAllArtifacts(tool);

         List<ArtifactOptionsSet> artifactOptionsSetsToProcessList = new ArrayList<ArtifactOptionsSet>();
         List<ArtifactOptionsSet> optionsFileAsListOfArtifactOptionsSets = null;
         List<ArtifactOptionsSet> listOfGroupOptionsSetsFromOptionsFile = null; // This is a list of group options
                                            // sets obtained from groupOptions lines. Caller has to do loop thru the
                                            // list and check the @Group annotation.

        List<ArtifactOptionsSet>[] listOfArtifactOptionsSetsPair = getOptionsFileAsListOfArtifactOptionsSetsAndUpdateCommandLine(commandLineArtifactOptionsSet, optionsFileAsListOfArrays, utilityWillCreateADatabaseConnection,javaProject);
         // Element 0 holds the sets built from options-file artifact lines and element 1 the
         // groupOptions sets. Both are null when neither a list was passed in nor an options file
         // was named.
         int indexToList = 0;
         optionsFileAsListOfArtifactOptionsSets = listOfArtifactOptionsSetsPair[indexToList];
         indexToList += 1;
         listOfGroupOptionsSetsFromOptionsFile = listOfArtifactOptionsSetsPair[indexToList];
        
         // After merging the artifact options sets with the command line artifact options set, we can now replace all
          // deprecated options in the command line artifact options set.
          commandLineArtifactOptionsSet.replaceDeprecatedOptions();
          // Without an options file, each artifact value on the command line becomes its own set
          // that copies the command-line options.
          if (null == optionsFileAsListOfArtifactOptionsSets)
          {
              //we are only using command line
              for (PossibleArgs possibleArg : allArtifacts)
              {
                  List<String> allArtifactNames = commandLineArtifactOptionsSet.getOptionOrArtifactMultipleValues(
                          possibleArg, true);
                  if (null != allArtifactNames)
                  {
                      for (String artifactName : allArtifactNames)
                      {
                          if (null != artifactName)
                          {
                              ArtifactOptionsSet artifactOptionsSet = new ArtifactOptionsSet(
                                      commandLineArtifactOptionsSet, artifactName, possibleArg);
                              artifactOptionsSetsToProcessList.add(artifactOptionsSet);
                          }
                      }
                  }
              }
            // A tool with no artifacts, or a command line that lists none, is processed as the
            // command-line set itself. The later utilityHasArtifacts check rejects this for tools
            // that do need an artifact.
            if (0 == artifactOptionsSetsToProcessList.size())
            {
                // no artifacts, we are only using the command line options to process a merged options set.
                artifactOptionsSetsToProcessList.add(commandLineArtifactOptionsSet);
            }
        }
        else
        {
            // merge each entry in the options file with the set from the command line
            for (PossibleArgs possibleArg : allArtifacts)
            {
                // Each command-line artifact is paired with every options-file line for the same
                // file. The file lines come from the merged list, so they already hold
                // command-line and default values.
                List<String> allArtifactsOnCommandLine = commandLineArtifactOptionsSet.getOptionOrArtifactMultipleValues(possibleArg, true);
                
                if (null != allArtifactsOnCommandLine)
                {
                    for (String artifactNameAndStatementSetOnCommandLine : allArtifactsOnCommandLine)
                    {
                        if (null != artifactNameAndStatementSetOnCommandLine)
                        {
                            List<ArtifactOptionsSet> artifactOptionsSetsForThisArtifact = new ArrayList<ArtifactOptionsSet>();
                            // Splits a value such as "a.pdqxml:s1" into "a.pdqxml" and "s1"; an
                            // interface name comes back with a null statement set.
                            String[] artifactNameAndStatementSetOnCommandLineArray = getArtifactNameAndStatementSetName(artifactNameAndStatementSetOnCommandLine);
                            String artifactNameOnCommandLine = artifactNameAndStatementSetOnCommandLineArray[0];
                            String statementSetNameOnCommandLine = artifactNameAndStatementSetOnCommandLineArray[1];

                            boolean optionsFileContainsAnEntryForArtifact = false;

                            for (ArtifactOptionsSet artifactOptionsSetForLineInOptionsFile : optionsFileAsListOfArtifactOptionsSets)
                            {
                                String artifactNameInOptionsFile = artifactOptionsSetForLineInOptionsFile.getArtifactName();
                                String statementSetNameInOptionsFile = artifactOptionsSetForLineInOptionsFile.getArtifactStatementSet();
                                
                                // Compared exactly and case-sensitively against the name part of
                                // the file line, with any statement set already split off.
                                if (artifactNameInOptionsFile.equals(artifactNameOnCommandLine))
                                {
                                    // With no statement set on the command line, every line for
                                    // that file is taken, including lines for specific statement
                                    // sets. The artifact only counts as covered when a line
                                    // without a statement set exists. For example, with only
                                    // "a.pdqxml:s1" in the file, the s1 line is kept and a
                                    // command-line set for the whole file is added as well.
                                    if (null == statementSetNameOnCommandLine)
                                    {
                                        artifactOptionsSetsForThisArtifact.add(artifactOptionsSetForLineInOptionsFile);
                                        optionsFileContainsAnEntryForArtifact |= null == statementSetNameInOptionsFile;
                                    }
                                    else
                                    {
                                        // Both sides name a statement set; the line applies only
                                        // when the two names are equal.
                                        if (statementSetNameOnCommandLine.equals(statementSetNameInOptionsFile))
                                        {
                                            artifactOptionsSetsForThisArtifact.add(artifactOptionsSetForLineInOptionsFile);
                                            optionsFileContainsAnEntryForArtifact = true;
                                        }
                                        else if (null==statementSetNameInOptionsFile)
                                        {
                                            // Add it to list of artifacts to process
                                            artifactOptionsSetsForThisArtifact.add(new ArtifactOptionsSet(
                                                    artifactOptionsSetForLineInOptionsFile,
                                                    artifactNameAndStatementSetOnCommandLine, possibleArg));
                                            // A line for the whole file also covers one statement
                                            // set asked for on the command line. It is re-created
                                            // under the command-line name "file:set", so its
                                            // options apply only to that set.
                                            optionsFileContainsAnEntryForArtifact = true;
                                        }
                                    }
                                }
                            }

                            // No line in the file covers this artifact, so its options come from
                            // the command line alone.
                            if (!optionsFileContainsAnEntryForArtifact)
                            {
                                ArtifactOptionsSet artifactOptionsSet = new ArtifactOptionsSet(
                                        commandLineArtifactOptionsSet, artifactNameAndStatementSetOnCommandLine,
                                        possibleArg);

            // Only for binder interfaces when groupOptions lines exist. The interface class is
            // loaded to read its @Group value, and the options of every matching group are layered
            // onto a copy of the command-line set.
            if (Tool.BINDER == tool// only for BINDER
                && PossibleArgs.INTERFACE == artifactOptionsSet.getArtifactType()
                && listOfGroupOptionsSetsFromOptionsFile != null
                && listOfGroupOptionsSetsFromOptionsFile.size() > 0) {// groupOptions lines are present in the options file

              String groupNameForThisArtifact = null;

              try {
                // Passing true initializes the class. A missing class ends the whole run with an
                // exception rather than a recorded error message.
                Class<?> cls = Class.forName(artifactNameOnCommandLine, true, Thread.currentThread().getContextClassLoader());
                Annotation annotation = cls.getAnnotation(Group.class);
                if (annotation instanceof Group) {
                  groupNameForThisArtifact = ((Group) annotation).value();
                }
              }
              catch (ClassNotFoundException e) {
                throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
                Messages.getText("ERR_LD_IMPL", artifactNameOnCommandLine,
                    artifactNameOnCommandLine), e, 11240);
              }

              // Group names are compared case-insensitively with the names stripped from the
              // groupOptions keys. Each matching group yields its own set, so the interface is
              // processed once per match.
              if (groupNameForThisArtifact != null) {
                // for each artifactOptionsSet contained in listOfGroupOptionsSetsFromOptionsFile
                for (ArtifactOptionsSet groupToCheck : listOfGroupOptionsSetsFromOptionsFile) {
                  // check to see if groupNameForThisArtifact equals the group we are checking
                  if (groupNameForThisArtifact.equalsIgnoreCase(groupToCheck.getArtifactName())) {
                    // A copy is taken so that each group's options go onto a fresh set and
                    // artifactOptionsSet itself stays unchanged.
                    ArtifactOptionsSet newArtifactOptionsSetToAddForMatchingGroup = new ArtifactOptionsSet(
                        artifactOptionsSet);
                    newArtifactOptionsSetToAddForMatchingGroup
                        .copyOptionsAndErrorsFromOtherArtifactOptionsSet(groupToCheck, false);
                    artifactOptionsSetsForThisArtifact.add(newArtifactOptionsSetToAddForMatchingGroup);
                  }
                }
                // if no matching groups were found with groupNameForThisArtifact
                if (artifactOptionsSetsForThisArtifact.size() <= 0) {
                  // add artifactOptionsSet to list artifactOptionsSetsForThisArtifact
                  artifactOptionsSetsForThisArtifact.add(0, artifactOptionsSet);
                }
              }
              else {
                // No @Group annotation, so the plain command-line set goes in front of any
                // options-file matches.
                artifactOptionsSetsForThisArtifact.add(0, artifactOptionsSet);
              }
            }
            else {
              // In every case other than binder interfaces with group lines present, the
              // command-line set goes at index 0, ahead of any options-file matches.
              artifactOptionsSetsForThisArtifact.add(0, artifactOptionsSet);
            }


                            }
                            // Appended in the order built above, so for each artifact the
                            // command-line-derived set, if any, comes before the matching
                            // options-file lines.
                            artifactOptionsSetsToProcessList.addAll(artifactOptionsSetsForThisArtifact);
                        }
                    }
                }
            }
            // With no artifacts on the command line, the options file decides everything, and its
            // whole list, including added group copies, becomes the work list.
            if (artifactOptionsSetsToProcessList.isEmpty()){
                // no artifacts on the command line - process every artifact in the options file
                artifactOptionsSetsToProcessList = optionsFileAsListOfArtifactOptionsSets;
            }
        }
        // toArray is given an array sized exactly, so that array is filled and returned.
        ArtifactOptionsSet[] artifactOptionsSetsToProcessArray = artifactOptionsSetsToProcessList
        .toArray(new ArtifactOptionsSet[artifactOptionsSetsToProcessList.size()]);
        // Every set must have both a name and a type when the tool works on artifacts. For
        // example, a generator run with no interface and no options file fails here with one
        // exception.
        if (utilityHasArtifacts(tool)) {
            for (ArtifactOptionsSet artifactOptionsSet : artifactOptionsSetsToProcessArray) {
                if (null == artifactOptionsSet.getArtifactName()
                        || null == artifactOptionsSet.getArtifactType()) {
                    throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
                            Messages.getText("ERR_ARTIFACTNAME_AND_TYPE_NOT_SPECIFIED",
                                    artifactOptionsSet.getArtifactName(),
                                    artifactOptionsSet.getArtifactType()), null, 10794);
                }
            }
        }

        // Called last, on the final sets only, after every merge and group copy is done. Checks
        // that ran earlier must not rely on what this initializes.
        for (ArtifactOptionsSet artifactOptionsSet : artifactOptionsSetsToProcessArray) {
            artifactOptionsSet.initializeOptionsAndArtifactsNotUsed();
        }
        return artifactOptionsSetsToProcessArray;
    }

    /**
     * @param args - arguments to process, prepared as they would be for a command line.
     * @param artifactNameFromOptionsFile - artifact to set in the ArtifactOptionsSet associated with the command line
     *        or null (e.g., null for defaultOptions)
     */
    public static ArtifactOptionsSet getArtifactOptionsSetAndConfigureLogger(Tool tool, String[] args,
            TypeOfOptions typeOfOptions, String artifactNameFromOptionsFile,
            boolean utilityWillCreateADatabaseConnection)
    {
        // Shared parser for real command lines and for options-file lines. The kind passed in
        // decides which checks run, and whether a help request is honoured or rejected.
        ArtifactOptionsSet artifactOptionsSet = new ArtifactOptionsSet(tool, typeOfOptions);

        // Options-file lines set their artifact name here, with a null type. The later checks rely
        // on getArtifactType and getArtifactName set in this way.
        if (null != artifactNameFromOptionsFile) {
            artifactOptionsSet.setArtifactToProcess(artifactNameFromOptionsFile, (PossibleArgs) null);
        }

        // An empty or null argument array is treated as a request for usage text.
        if ((null != args) && (0 != args.length)) {
            // Remembers which options were already seen, so a repeated option can be detected in
            // the switch below.
            EnumSet<PossibleArgs> foundToolsOptions = EnumSet.noneOf(PossibleArgs.class);

            // iterate over the options which were passed in
            int ii = 0;
            while (ii < args.length) {
                // if the user has first entered an arg which
                // matches one of the many possiblities for getting help
                if (Help.ARGS.isHelpRequest(args[ii])) {
                    // Help ends parsing at once, but only on the real command line. Inside an
                    // options file the word is reported as an unrecognized option and parsing
                    // continues.
                    if (TypeOfOptions.COMMAND_LINE == typeOfOptions) {
                        artifactOptionsSet.setHelpRequested(true);
                        return artifactOptionsSet;
                    }
                    else {
                        artifactOptionsSet.addErrorMessage(Messages.getText("ERR_OPTION_NOT_RECOGNIZED",
                                args[ii]), true, true);
                    }
                }

                // Counts the following arguments consumed as values, so the index can skip past
                // them at the end of the loop.
                int additionalAmountToBeAddedToLocationInArgs = 0;
                String nextArg;

                if (ii + 1 < args.length) {
                    nextArg = args[ii + 1];
                }
                else {
                    nextArg = null;
                }

                // Returns null for text that is not a known option, which sends the argument to
                // the value/unrecognized branch below.
                PossibleArgs possibleArg = PossibleArgs.getValue(args[ii]);

                boolean thisArgIsASupportedOption = null != possibleArg;
                // Computed against this option, so options that allow values beginning with '-'
                // can still consume such a value.
                boolean nextArgIsAValue = isArgAValue(nextArg, possibleArg);

                if (thisArgIsASupportedOption) {
                    // EnumSet.add returns false when the option was already present.
                    boolean firstInstanceOfArgument = foundToolsOptions.add(possibleArg);

                    if (!firstInstanceOfArgument) {

                        // artifacts may occur multiple times
                        switch (possibleArg) {
                            // Artifact options may appear many times, for example several
                            // -interface values, so a repeat is not checked further.
                            case INTERFACE:
                            case INTERFACE_IMPL:
                            case DEPRECATED_INTERFACE_IMPL:
                                break;
                            default: 
                                if (possibleArg.acceptsMultipleValues(tool)) {
                                    artifactOptionsSet.addErrorMessage(Messages.getText("ERR_ARG_ONCE",
                                            possibleArg.externalOptionName()), true, false);
                                }    
                        }
                    }
                    // Every option except NO_CLEANUP goes through the value loop. NO_CLEANUP does
                    // too when it is followed by a value, and on its own it means TRUE.
                    if (PossibleArgs.NO_CLEANUP != possibleArg || nextArgIsAValue) {
                        // valuePosition is pre-incremented inside the loop condition, so the first
                        // test looks at args[ii + 1]. The first value is always accepted, and
                        // later ones only for options that take several values. For "-a x y" with
                        // single-valued -a, only x is consumed, and y is parsed on the next pass.
                        int valuePosition = 0;

                        // process all immediately following values (until next option is encountered)
                        while (ii + ++valuePosition < args.length
                                && isArgAValue(args[ii + valuePosition], possibleArg)
                                && (1 == valuePosition || possibleArg.acceptsMultipleValues(tool))) {
                            // Each value is stored as a separate entry, so multi-valued options
                            // keep every value in order.
                            artifactOptionsSet.addOptionOrArtifact(possibleArg, args[ii + valuePosition]);
                            additionalAmountToBeAddedToLocationInArgs++;
                        }

                        // An option given with no value is still recorded with a null value, so it
                        // counts as specified for the later checks.
                        if (0 == additionalAmountToBeAddedToLocationInArgs) {
                            artifactOptionsSet.addOptionOrArtifact(possibleArg, (String) null);
                        }
                    }
                    else {
                        // NO_CLEANUP without a following value is treated as NO_CLEANUP true.
                        artifactOptionsSet.addOptionOrArtifact(possibleArg, PossibleArgs.PredefinedOptionValues.TRUE);
                    }
                }
                else {
                    // An argument that is not an option is a value only if it does not begin with
                    // '-'. No preceding option is passed, so the dash exception never applies
                    // here.
                    boolean thisArgIsAValue = !thisArgIsASupportedOption && isArgAValue(args[ii], null);

                    // On the binder command line, a bare value is taken as an implementation class
                    // name. For example "com.x.FooImpl" is stored under DEPRECATED_INTERFACE_IMPL.
                    if (thisArgIsAValue && Tool.BINDER == tool && TypeOfOptions.COMMAND_LINE == typeOfOptions) {
                        artifactOptionsSet.addOptionOrArtifact(PossibleArgs.DEPRECATED_INTERFACE_IMPL, args[ii]);
                    }

                    else {
                        artifactOptionsSet.addErrorMessage(Messages.getText("ERR_OPTION_NOT_RECOGNIZED",
                                args[ii]), true, true);

                        // When an unrecognized option is followed by a value, the value is skipped as well,
                        // since it is most likely the value of the unrecognized option.
                        if (!thisArgIsAValue && nextArgIsAValue) {
                            // Skips the value of an unrecognized option, so "-unknownOpt 5" gives
                            // one error instead of two.
                            additionalAmountToBeAddedToLocationInArgs = 1;
                        }
                    }
                }

                // Moves past the consumed values, then past the argument itself. For "-url u
                // -username v", ii goes 0 → 2 → 4.
                ii += additionalAmountToBeAddedToLocationInArgs;
                ii++;
            }
        }
        else {
            artifactOptionsSet.setHelpRequested(true); // Need to print usage
        }

        // Errors are only recorded on the set, never thrown. The logger is configured afterwards,
        // so the trace options given on this line take effect even for a set that has errors.
        findErrorsInArtifactOptionsSets(artifactOptionsSet);

        // this must be called no matter if the artifactOptionsSet has an error message.
        ToolsLogger.configureLogger(artifactOptionsSet
                .getOptionOrArtifactSingleValue(PossibleArgs.TRACE_FILE), artifactOptionsSet
                .getOptionOrArtifactSingleValue(PossibleArgs.TRACE_LEVEL, false),
                utilityWillCreateADatabaseConnection);

        return artifactOptionsSet;
    }

    /**
     * Splits the options of an options file line into arguments and processes them like a command line.
     */
    private static ArtifactOptionsSet getOptionsFileLineAsArtifactOptionsSetAndConfigureLogger(Tool tool,
            String artifactName, String artifactOptions, TypeOfOptions typeOfOptions,
            boolean utilityWillCreateADatabaseConnection)
    {
        // Splits the options text of one file line into arguments, so that it can be parsed
        // exactly like a command line.
        ArtifactOptionsSet artifactOptionsSet = null;
        ArrayList<String> argsList = new ArrayList<String>();

        if (null != artifactOptions) {
            // The tokenizer treats double-quoted text as one token. A quoted value containing
            // spaces or tabs therefore stays a single argument.
            EscapeLexer tokenizedLine = new EscapeLexer(artifactOptions, false);

            // put each token into its own array position
            while (tokenizedLine.hasMoreTokensRecognizeDoubleQuotedStrings(" \t")) {
                // Each token ends at the next space or tab outside quotes. An empty options string
                // produces no tokens, and the empty array then makes the parser flag a help
                // request.
                argsList.add(tokenizedLine.getUpToNextNotInQuotedStringOrRemainder(' ', '\t', true, false));
            }
        }

        // The line's name is passed through so that the resulting set records it as its artifact
        // name.
        artifactOptionsSet = getArtifactOptionsSetAndConfigureLogger(tool, argsList.toArray(new String[argsList
                .size()]), typeOfOptions, artifactName, utilityWillCreateADatabaseConnection);
        return artifactOptionsSet;
    }

    /**
     * getOptionsFileAsListOfArtifactOptionsSetsAndUpdateCommandLine
     * 
     * This routine returns an array of length 2. First element is options file as list of artifact options sets.
     * Second element is group options sets obtained from the options file.
     */
    private static List<ArtifactOptionsSet> [] getOptionsFileAsListOfArtifactOptionsSetsAndUpdateCommandLine(ArtifactOptionsSet commandLineArtifactOptionsSet,
        List<String[]> optionsFileAsListOfArrays,
        boolean utilityWillCreateADatabaseConnection, Object javaProject) throws IOException
    {
        // Java cannot create a generic array directly, so a raw ArrayList array is cast. Index 0
        // holds the artifact sets and index 1 the group sets.
        List<ArtifactOptionsSet>[] artifactOptionsSetPairToReturn = (List<ArtifactOptionsSet>[]) new ArrayList[2];
        List<ArtifactOptionsSet> listOfGroupOptionsSetsFromOptionsFile = null;

        Tool tool = commandLineArtifactOptionsSet.getTool();

        // A list passed in by the caller wins. Only without one is the OPTIONS_FILE option read
        // and parsed here.
        if (null == optionsFileAsListOfArrays) {
            String optionsFileName = commandLineArtifactOptionsSet
                    .getOptionOrArtifactSingleValue(PossibleArgs.OPTIONS_FILE);
            if (null != optionsFileName) {
                optionsFileAsListOfArrays = parseOptionsFile(tool, optionsFileName);
                // Add the detected bind.properties file content to the options file content. Entries that are
                // identical across the files are filtered out.
                if (commandLineArtifactOptionsSet.getOptionValueBoolean(PossibleArgs.BIND_AUTO_DETECT)
                		&& !optionsFileName.equals("~!AUTO_DETECTED_BIND_PROPS_CONTENTS!~") ) {
                	// Names already in the user's options file. Auto-detected lines with these
                	// exact names are dropped in favour of the user's lines.
                	HashSet <String> existingEntries = new HashSet <String>();
                	for (String entry[] : optionsFileAsListOfArrays){
                		existingEntries.add(entry[0]);
                	}
                	// The special name goes through the same resource-or-file lookup as any
                	// options file, and is parsed with the same rules.
                	List<String[]> autoDetectedContents = parseOptionsFile(tool, "~!AUTO_DETECTED_BIND_PROPS_CONTENTS!~");
                	ArrayList<String[]> autoDetectedUnique = filterAutoDetectedEntries(autoDetectedContents, existingEntries);
                	// Auto-detected lines that survive filtering are placed ahead of the user's
                	// lines, so for the binder the user's lines follow them in processing order.
                	autoDetectedUnique.addAll(optionsFileAsListOfArrays);
                	optionsFileAsListOfArrays = autoDetectedUnique;
                }
            }
        }

        List<ArtifactOptionsSet> optionsFileAsListOfArtifactOptionsSets = null;

        // Both result elements stay null when there is no options file, which the caller reads as
        // "command line only".
        if (null != optionsFileAsListOfArrays) {
            optionsFileAsListOfArtifactOptionsSets = new ArrayList<ArtifactOptionsSet>();
            final int lineKeyIndex = 0;
            final int lineValueIndex = 1;
            // handle the default options
            ArtifactOptionsSet defaultArtifactOptionsSetFromOptionsFile = null;

             // Created only when an options file exists. An empty list means the file held no
             // groupOptions lines.
             listOfGroupOptionsSetsFromOptionsFile = new ArrayList<ArtifactOptionsSet>();

            for (int ii = 0; ii < optionsFileAsListOfArrays.size(); ii++) {
                String[] line = optionsFileAsListOfArrays.get(ii);

                // Case-insensitive, so it matches the parser's rule. Its set is built with the
                // default-options kind so that options not allowed as defaults are flagged.
                if ("defaultOptions".equalsIgnoreCase(line[lineKeyIndex]))
                    defaultArtifactOptionsSetFromOptionsFile = getOptionsFileLineAsArtifactOptionsSetAndConfigureLogger(
                            tool, "defaultOptions", line[lineValueIndex],
                            TypeOfOptions.OPTIONS_FILE_DEFAULT_OPTIONS, utilityWillCreateADatabaseConnection);
                    //check for groups in options file for bind and generate
                else if (line[lineKeyIndex].toLowerCase().startsWith(groupOptionsNameLowerCase)) {
                	// Drops "groupOptions" plus one separator character and trims the rest. For
                	// "groupOptions.g1" the substring starts at 13 and gives "g1", the name later
                	// compared with @Group values.
                	String strippedGroupName = line[lineKeyIndex].substring(groupOptionsNameLowerCase.length() + 1).trim();
                    //section for generator
                    if (tool == Tool.GENERATOR) {
                        listOfGroupOptionsSetsFromOptionsFile.add(
                                getOptionsFileLineAsArtifactOptionsSetAndConfigureLogger(tool, 
                                		strippedGroupName, 
                                        line[lineValueIndex], TypeOfOptions.OPTIONS_FILE_GROUP_OPTIONS, 
                                        utilityWillCreateADatabaseConnection));
                    }
                    //section for binder
                    else if (tool == Tool.BINDER) {
                        listOfGroupOptionsSetsFromOptionsFile.add(getOptionsFileLineAsArtifactOptionsSetAndConfigureLogger(
                                        tool, strippedGroupName, line[lineValueIndex],
                                        TypeOfOptions.OPTIONS_FILE_GROUP_OPTIONS, utilityWillCreateADatabaseConnection));

                    }
                }
                else
                    optionsFileAsListOfArtifactOptionsSets.add(getOptionsFileLineAsArtifactOptionsSetAndConfigureLogger(
                            tool, line[lineKeyIndex], line[lineValueIndex],
                            TypeOfOptions.OPTIONS_FILE_ARTIFACT_OPTIONS, utilityWillCreateADatabaseConnection));
            }

            // For each artifact options set in the list, loop through the list of group options and check if group
            // annotation exists. if it does, add the options in the group options as options of the artifact.

            String groupNameForThisArtifact = null;
            // Group resolution runs only when at least one groupOptions line exists. Otherwise no
            // class is loaded and no interface source is read.
            if ( !listOfGroupOptionsSetsFromOptionsFile.isEmpty()) {

              // Reset for every artifact. The first group that matches changes the artifact's set
              // in place, and each later match produces an extra copy.
              boolean firstGroupAlreadyFound = false;
                List<ArtifactOptionsSet> artifactOptionsSetsToAdd = new ArrayList<ArtifactOptionsSet>();
                // A snapshot of the artifact's options taken just before the first group is
                // applied, so that extra copies start from the state without any group.
                ArtifactOptionsSet tempAOS = null;
                for (ArtifactOptionsSet artifactForPossibleGroupResolution : optionsFileAsListOfArtifactOptionsSets) {
                  firstGroupAlreadyFound = false;
                    tempAOS = null;
                    groupNameForThisArtifact = null;
                    // A name that contains ".pdqxml" or ".xml" anywhere skips the annotation
                    // lookup, since it names a file rather than an interface.
                    String artifactName = artifactForPossibleGroupResolution.getArtifactName();
                    Annotation annotation = null;
                    Class<?> cls = null;

                    // pureQueryXml artifacts have no group annotation
                    if (!(artifactName.contains(pureQueryXmlSuffixes[0])
                            || artifactName.contains(pureQueryXmlSuffixes[1]))) {

                        // Check for group annotation for generator
                        if (tool == Tool.GENERATOR) {
                          // The generator reads the @Group value from the interface source in
                          // javaProject, without loading the class.
                          groupNameForThisArtifact = TypeHelper.getGroupAnnotationFromInterfaceSource(artifactName, javaProject);
                        }

                        // check for group annotation for binder
                        else {
                            try {
                                // When an archive is given, the class is loaded through the
                                // binder's class loader, or failing that the loader of
                                // BindMetaDataInfo. Otherwise the thread context loader is used.
                                String archiveName = commandLineArtifactOptionsSet
                                .getOptionOrArtifactSingleValue(PossibleArgs.ARCHIVE);
                                
                                if ( null != archiveName) {
                                    cls = Class.forName(artifactName, true, FileLoader.binderClassLoader.get() != null? FileLoader.binderClassLoader.get(): BindMetaDataInfo.class.getClassLoader());
                                } else {
                                    cls = Class.forName(artifactForPossibleGroupResolution.getArtifactName(), true, Thread.currentThread().getContextClassLoader());
                                }
                            }
                            catch (ClassNotFoundException e) {
                                throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
                                        Messages.getText("ERR_LD_IMPL", artifactForPossibleGroupResolution.getArtifactName(),
                                                artifactForPossibleGroupResolution.getArtifactName()), e, 11250);
                            }
                            // getAnnotation returns null when @Group is absent, and
                            // groupNameForThisArtifact then stays null.
                            annotation = cls.getAnnotation(Group.class);
                            if (annotation != null && annotation instanceof Group) {
                              Group groupAnnotation = (Group) annotation;
                              groupNameForThisArtifact = groupAnnotation.value();
                            }
                        } // end checking groups for Tool.BIND
                    }

                    // If groupNameForThisArtifact is not null, then search the list of Group Options sets
                    if (groupNameForThisArtifact != null) {
                        // for each artifactOptionsSet contained in listOfGroupOptionsSetsFromOptionsFile
                        for (ArtifactOptionsSet groupToCheck : listOfGroupOptionsSetsFromOptionsFile) {
                            // check to see if groupNameForThisArtifact equals the group we are checking
                            if (groupNameForThisArtifact.equalsIgnoreCase(groupToCheck.getArtifactName())) {

                              // first instance of match, so we add options to artifactForPossibleGroupResolution
                              if ( !firstGroupAlreadyFound) {
                                // The first matching group is merged into the existing set, after
                                // the snapshot is taken. For example, an interface in group "g"
                                // with one groupOptions.g line is processed once, with the group's
                                // options.
                                tempAOS = new ArtifactOptionsSet(artifactForPossibleGroupResolution);
                                artifactForPossibleGroupResolution
                                    .copyOptionsAndErrorsFromOtherArtifactOptionsSet(groupToCheck, false);
                                artifactForPossibleGroupResolution.changeTypeOfOptionsToMerged();
                                firstGroupAlreadyFound = true;
                              }
                              // this is not the first instance of a group being found, so we need to add a new
                              // list entry
                              else {
                                // Later matches are possible for the binder, which allows repeated
                                // keys. Each one gets a copy of the snapshot with only that
                                // group's options, so two groupOptions.g lines make the interface
                                // run twice, once per line.
                                ArtifactOptionsSet newArtifactOptionsSetToAddForMultipleGroupsSpecified = new ArtifactOptionsSet(
                                    tempAOS);// copy opt list from before the first group was applied
                                newArtifactOptionsSetToAddForMultipleGroupsSpecified
                                    .copyOptionsAndErrorsFromOtherArtifactOptionsSet(groupToCheck, false);// add group
                                // options
                                artifactForPossibleGroupResolution.changeTypeOfOptionsToMerged();

                                // add new ArtifactOptionsSet (which is a clone of the old one, with the additional
                                // group options).
                                artifactOptionsSetsToAdd.add(newArtifactOptionsSetToAddForMultipleGroupsSpecified);
                              }

                            }

                        }
                    }
                }

                // add all of the new artifactOptionsSets

                if (null != artifactOptionsSetsToAdd && !artifactOptionsSetsToAdd.isEmpty()) {
                    // The extra copies go after all original lines, so they follow every artifact
                    // line in processing order.
                    optionsFileAsListOfArtifactOptionsSets.addAll(artifactOptionsSetsToAdd);
                }
            }

            // Command-line and defaultOptions values are merged into every artifact set, including
            // the group copies added above. The default set's own values are merged into the
            // command-line set as well.
            mergeArtifactOptionSets(commandLineArtifactOptionsSet, defaultArtifactOptionsSetFromOptionsFile,
                    optionsFileAsListOfArtifactOptionsSets);

            // Every merged set is checked, its deprecated options are replaced, and the
            // required-option and combination checks run. These checks run here rather than
            // earlier because only now does each set hold its full merged option list.
            for (ArtifactOptionsSet artifactOptionsSet : optionsFileAsListOfArtifactOptionsSets) {
                findErrorsInArtifactOptionsSets(artifactOptionsSet);
                artifactOptionsSet.replaceDeprecatedOptions();
                runChecksForRequiredOptionsAndOptionCombinations(artifactOptionsSet, tool);
            }
        } // end if (null != options)
        // Both elements are filled even when null, so the caller can index the array without its
        // own checks.
        artifactOptionsSetPairToReturn[0] = optionsFileAsListOfArtifactOptionsSets;
        artifactOptionsSetPairToReturn[1] = listOfGroupOptionsSetsFromOptionsFile;
        return artifactOptionsSetPairToReturn;
    }

    /**
     * Identifies a resource by its byte length and MD5 digest. equals treats two entries as the
     * same file when both match, which is how auto-detected lines that only repeat an existing
     * file are recognised.
     */
    private static class PdqXmlEntry {
        public int length_;
        public byte[] md5_;
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (o == null) {
                return false;
            } else if (!(o instanceof PdqXmlEntry)) {
                return false;
            }
            // Comparing lengths first avoids the byte loop for most different files.
            if (((PdqXmlEntry) o).length_ != length_) {
                return false;
            }
            byte[] othermd5 = ((PdqXmlEntry) o).md5_;
            if (othermd5 == null && md5_ != null) {
                return false;
            }
            if(othermd5.length != md5_.length) {
                return false;
            }
            // Compares the digests byte by byte; only a full 16-byte match counts as equal.
            for(int i = 0; i < md5_.length; i++) {
                if(othermd5[i] != md5_[i]) {
                    return false;
                }
            }
            return true;
        }

    }

    /**
     * Returns the auto-detected lines worth keeping, in their original order. A line is dropped
     * when its name equals an existing line's name, or when an existing line with the same file
     * name points to identical content.
     */
    private static ArrayList<String[]> filterAutoDetectedEntries(List<String[]> autoDetectedContents, HashSet<String> existingEntries) throws IOException {

        HashMap <String,PdqXmlEntry> signatures = new HashMap<String,PdqXmlEntry>();

        // Each existing name is stored twice, under its full name and under the part after its
        // last '/'. For example "conf/a.pdqxml" is stored under both "conf/a.pdqxml" and
        // "a.pdqxml". The first existing name wins the short key.
        Iterator<String> entries = existingEntries.iterator();
        while (entries.hasNext()) {
            String name = entries.next();
            PdqXmlEntry entry = computePdqXmlSignature(name);
            if (entry != null) {
                signatures.put(name, entry);
            }
            // Also key on just the file name, since two names can refer to the same file.
            int lastFileSep = name.lastIndexOf('/');
            // lastIndexOf returns -1 for a name without '/', so the substring starts at 0 and the
            // whole name is kept.
            name = name.substring(lastFileSep + 1);
            if (!signatures.containsKey(name)) {
                // The short key can be stored with a null signature, for example for an interface
                // name that is not a resource. The lookup below treats that the same as no entry.
                signatures.put(name, entry);
            }
        }

        ArrayList<String[]> autoDetectedUnique = new ArrayList<String[]>();
        for (String[] entry : autoDetectedContents) {
            // An exact name match means the user already configured this artifact.
            if (existingEntries.contains(entry[0]))    {
                //same name, ignore
                continue;
            } else {
                int lastFileSep = entry[0].lastIndexOf('/');
                String name = entry[0].substring(lastFileSep + 1);
                PdqXmlEntry autoDetectedPx = computePdqXmlSignature(entry[0]);
                PdqXmlEntry existingPx;
                // Same file name from a different path. The line is dropped only when length and
                // digest match, so "other/a.pdqxml" with the same bytes as "conf/a.pdqxml" is
                // ignored, and with different bytes it is kept.
                if ((existingPx = signatures.get(name)) != null) {
                    // make sure it is really different, otherwise ignore this auto_detected entry
                    if (existingPx.equals(autoDetectedPx)) {
                        continue;
                    } else {
                        autoDetectedUnique.add(entry);
                    }
                } else {
                    autoDetectedUnique.add(entry);
                }
            }
        }

        return autoDetectedUnique;
    }

    /**
     * Reads the whole resource through the binder class loader to compute its length and digest.
     * It returns null when the loader has no such resource.
     */
    private static PdqXmlEntry computePdqXmlSignature(String name) throws IOException {
        InputStream inStream = null;
        PdqXmlEntry entry = new PdqXmlEntry();

        ClassLoader cl = FileLoader.binderClassLoader.get();
        inStream = cl.getResourceAsStream(name);

        // a missing resource has no signature
        if (inStream == null) {
            // No resource means no signature. The callers treat null as "cannot prove identical",
            // so the line is kept.
            return null;
        } 
        try {
            // The whole content is read into memory, so the digest covers every byte.
            byte[] content = FileLoader.readInputStreamToByteArray(inStream);
            entry.length_ = content.length;

            MessageDigest md;
            try {

                md = MessageDigest.getInstance("MD5");
                entry.md5_ = md.digest(content);

            }
            catch (NoSuchAlgorithmException ex) {
                // NoSuchAlgorithmException is checked, so it is rethrown as IOException to fit
                // this method's signature.
                throw new IOException(ex.getMessage());
            }

        }

        finally {
            // The stream is closed on every path once it is open; an error while closing is
            // ignored.
            if (null != inStream)
                try {
                    inStream.close();
                }
                catch (java.io.IOException except) {
                    // ignore
                }
        }
        return entry;
    }

    /**
     * mergeArtifactOptionSets
     * 
     * Copies the command line options and then the default options from the options file into each artifact options
     * set, and the default options into the command line options set.
     */
    private static void mergeArtifactOptionSets(ArtifactOptionsSet commandLineArtifactOptionsSet,
            ArtifactOptionsSet defaultArtifactOptionsSet, List<ArtifactOptionsSet> artifactOptionsSetsToProcess)
    {
        // For each set, command-line values are copied in first and the defaultOptions values
        // after them. The set's type is changed to merged after each copy.
        if (null != artifactOptionsSetsToProcess) {
            for (ArtifactOptionsSet artifactOptionsSet : artifactOptionsSetsToProcess) {
                artifactOptionsSet.copyOptionsAndErrorsFromOtherArtifactOptionsSet(commandLineArtifactOptionsSet, true);
                artifactOptionsSet.changeTypeOfOptionsToMerged();
                if (null != defaultArtifactOptionsSet) {
                    artifactOptionsSet.copyOptionsAndErrorsFromOtherArtifactOptionsSet(defaultArtifactOptionsSet, false);
                    artifactOptionsSet.changeTypeOfOptionsToMerged();
                }
            }
        }
        // Called without a null guard, unlike the loop above; what a null default set does is up
        // to copyOptionsAndErrorsFromOtherArtifactOptionsSet.
        commandLineArtifactOptionsSet.copyOptionsAndErrorsFromOtherArtifactOptionsSet(defaultArtifactOptionsSet, false);
    }

    /**
     * @param artifactOptionsSet - artifacts list should not be updated (or used) by this method because it is not
     *        initialized until after this method is called. However, options in this ArtifactOptionsSet can be used.
     */
    private static void findErrorsInArtifactOptionsSets(ArtifactOptionsSet artifactOptionsSet)
    {
        // A null set is silently skipped.
        if (null != artifactOptionsSet) {
            Tool tool = artifactOptionsSet.getTool();
            TypeOfOptions typeOfOptions = artifactOptionsSet.getTypeOfOptions();

            int numberOfArtifactNames = 0;

            // Knowing whether an options file is in play changes several checks. Examples are the
            // artifact-kind check from the file name and the artifact counts required on the
            // command line.
            boolean isOptionsFileSpecified = artifactOptionsSet
                    .isOptionOrArtifactSpecifiedForErrorChecking(PossibleArgs.OPTIONS_FILE);

            // Counts the values of every artifact kind together. For example, two -interface
            // values and one -pureQueryXml value give 3.
            for (PossibleArgs possibleArg : PossibleArgs.values()) {
                if (possibleArg.isArtifact(tool)) {
                    List<String> values = artifactOptionsSet
                            .getOptionOrArtifactMultipleValuesForErrorChecking(possibleArg);

                    if (null != values) {
                        numberOfArtifactNames += values.size();
                    }
                }
            }

            // The per-value checks run for every kind of set, including merged and group sets,
            // which have no case in the switch below.
            runChecksForValidValuesOfIndividualOptions(artifactOptionsSet, tool, isOptionsFileSpecified);

            // Merged and group sets match no case, so for them only the per-value checks above
            // apply.
            switch (typeOfOptions) {
                case COMMAND_LINE:
                    runChecksRequiredForCommandLineOptions(artifactOptionsSet, tool, typeOfOptions,
                            numberOfArtifactNames, isOptionsFileSpecified);
                    break;
                case OPTIONS_FILE_DEFAULT_OPTIONS:
                    runChecksRequiredForOptionsFileDefaultOptions(artifactOptionsSet, tool, typeOfOptions);
                    break;
                case OPTIONS_FILE_ARTIFACT_OPTIONS:
                    runChecksRequiredForOptionsFileArtifactOptions(artifactOptionsSet, tool, typeOfOptions);
                    break;
            }
        }
    }

    private static void runChecksForValidValuesOfIndividualOptions(ArtifactOptionsSet artifactOptionsSet, Tool tool,
            boolean isOptionsFileSpecified)
    {
        // URL
        {
            String url = artifactOptionsSet.getOptionOrArtifactSingleValueForErrorChecking(PossibleArgs.URL);

            // An error when the URL is empty, starts with '-', or, for the binder, lacks the fixed
            // JDBC URL prefix tested here.
            if (null != url
                    && (1 > url.length() || url.startsWith("-") || Tool.BINDER == tool && !url.startsWith("jdbc:db2://"))) {
                artifactOptionsSet.addErrorMessage(Messages.getText("ERR_BIND_URL", url, PossibleArgs.URL
                        .externalOptionName(), PossibleArgs.URL.errorMessage(tool)), true, false);
            }
        }

        // check if the following input files exist
        {
            // XML_FILE_GENERATOR files must always exist. PUREQUERY_XML_FILE files are checked
            // only for CONFIGURE, as the condition below requires.
            PossibleArgs[] argsThatRequireAFileToExist = new PossibleArgs[] {
                    PossibleArgs.XML_FILE_GENERATOR, PossibleArgs.PUREQUERY_XML_FILE };
            PossibleArgs key = artifactOptionsSet.getArtifactType();

            for (PossibleArgs arg : argsThatRequireAFileToExist) {
                if ((PossibleArgs.PUREQUERY_XML_FILE != arg) || (Tool.CONFIGURE == tool)) {
                    // The set's own artifact name is checked as well as the option values, since
                    // options-file lines carry their file as the artifact name rather than as an
                    // option value.
                    if ((null != key) && (key == arg))
                        checkIfInputFileExists(artifactOptionsSet, arg, artifactOptionsSet.getArtifactName());

                    List<String> files = artifactOptionsSet.getOptionOrArtifactMultipleValuesForErrorChecking(arg);
                    if (null != files) {
                        for (String file : files) {
                            checkIfInputFileExists(artifactOptionsSet, arg, file);
                        }
                    }
                }
            }
        }

        // For manage repository without the extract option, check if the following files exist, relative to the
        // input directory if one is given
        {
            // For the repository utility without -extract, these files are read as input, so they
            // must already exist.
            PossibleArgs[] managRepositoryArgsThatRequireAFileToExist = new PossibleArgs[] {
                    PossibleArgs.PUREQUERY_XML_FILE, PossibleArgs.PUREQUERY_PROPERTIES,
                    PossibleArgs.OPTIONS_FILE_FORBIND, PossibleArgs.OPTIONS_FILE_FORCONFIGURE };
            String inputDirectory = artifactOptionsSet
                    .getOptionOrArtifactSingleValue(PossibleArgs.INPUT_DIRECTORY);

            if (Tool.MANAGE_REPOSITORY == tool && !artifactOptionsSet.isOptionOrArtifactSpecifiedForErrorChecking(PossibleArgs.EXTRACT)) {
                for (PossibleArgs arg : managRepositoryArgsThatRequireAFileToExist) {
                    List<String> files = artifactOptionsSet.getOptionOrArtifactMultipleValuesForErrorChecking(arg);
                    if (null != files) {
                        for (String file : files) {
                            if (null != file) {
                                if ( inputDirectory != null) {
                                    // The variable persists across the loop, so the separator is
                                    // appended at most once. For example "in" and "a.pdqxml" give
                                    // "in/a.pdqxml" on a '/' platform.
                                    if (!inputDirectory.endsWith(File.separator)) {
                                        inputDirectory += File.separator;
                                    }
                                    file = inputDirectory + file;
                                }
                                if ((null == file) || !(new File(file).exists())) {
                                    artifactOptionsSet.addErrorMessage(Messages.getText(
                                            "ERR_FILE_NOTFND", file, arg.externalOptionName()), true, false);
                                }
                            }
                        }
                    }
                }
            }
        }

        // check if both Group and input file were found
        {
            boolean isInputPureQueryXmlSpecified = artifactOptionsSet
                    .isOptionOrArtifactSpecifiedForErrorChecking(PossibleArgs.INPUT_PUREQUERY_XML);
            boolean isGroupFileSpecified = artifactOptionsSet
                    .isOptionOrArtifactSpecifiedForErrorChecking(PossibleArgs.INPUT_PUREQUERY_XML_GROUP);

            // Only one of the two input forms may be given, and MERGE needs at least one of them.
            if (isInputPureQueryXmlSpecified && isGroupFileSpecified) {
                artifactOptionsSet.addErrorMessage(Messages.getText("ERR_BOTH_INPUT_FILE_OPTIONS_GIVEN",
                        PossibleArgs.INPUT_PUREQUERY_XML.externalOptionName(),
                        PossibleArgs.INPUT_PUREQUERY_XML_GROUP.externalOptionName()), true, false);
            }
            else if (Tool.MERGE == tool && !isInputPureQueryXmlSpecified && !isGroupFileSpecified) {
              artifactOptionsSet.addErrorMessage(Messages
                    .getText("ERR_INPUT_FILES_MISSING", PossibleArgs.INPUT_PUREQUERY_XML
                            .externalOptionName(), PossibleArgs.INPUT_PUREQUERY_XML_GROUP.externalOptionName()), true,
                            false);
            }
        }

        // check that rootPath exists and, if it does, that it is made absolute
        {
            String rootPath = artifactOptionsSet
                    .getOptionOrArtifactSingleValueForErrorChecking(PossibleArgs.ROOT_PATH);

            // A path that does not exist is an error. One that does exist but is relative is
            // replaced by its absolute form, so "out" becomes the current directory plus "/out".
            if (null != rootPath) {
                // first, is path valid
                if (!new File(rootPath).exists()) {
                    artifactOptionsSet.addErrorMessage(
                            Messages.getText("ERR_ROOTPATH", rootPath, PossibleArgs.ROOT_PATH
                                    .externalOptionName()), true, false);
                }
                else { // does, now, make absolute
                    File rootPathDir = new File(rootPath);
                    if (!rootPathDir.isAbsolute()) {
                        rootPath = rootPathDir.getAbsolutePath();
                        artifactOptionsSet.replaceOptionOrArtifact(PossibleArgs.ROOT_PATH, rootPath);
                    }
                }
            }
        }

        // check if archive name has one of valid extensions
        {
          String archiveName = artifactOptionsSet.getOptionOrArtifactSingleValueForErrorChecking(PossibleArgs.ARCHIVE);

          // Only these four extensions are accepted, and the test is case-sensitive, so "app.JAR"
          // is rejected.
          if (null != archiveName && !archiveName.endsWith(".jar") && !archiveName.endsWith(".zip") && !archiveName.endsWith(".war") && !archiveName.endsWith(".ear")) {
            artifactOptionsSet.addErrorMessage(Messages.getText(Messages.getText("ERR_ARCHIVE_UNKNOWN_EXTENSION", PossibleArgs.ARCHIVE, archiveName)), true, false);
          }
        }

        // check if inputSqlName has one of supported extensions.
        // Exclude the INPUT_SQL_DYNAMIC_STATEMENT_CACHE value.
        {
            String inputSqlName = artifactOptionsSet
                    .getOptionOrArtifactSingleValueForErrorChecking(PossibleArgs.INPUT_SQL);

            // The predefined value meaning the dynamic statement cache is not a file name, so it
            // skips the extension check.
            if (null != inputSqlName
                    && !inputSqlName.equals(PossibleArgs.PredefinedOptionValues.INPUT_SQL_DYNAMIC_STATEMENT_CACHE
                            .toString())) {
                // Lower-cased first so that "Q.SQL" matches a lower-case extension in
                // SQLFile.inputExtensionsLowerCase.
                String inputSqlNameLowerCase = inputSqlName.toLowerCase();
                boolean isExtensionSupported = false;
                for (String extension : SQLFile.inputExtensionsLowerCase) {
                    if (inputSqlNameLowerCase.endsWith(extension)) {
                        isExtensionSupported = true;
                        break;
                    }
                }
                if (!isExtensionSupported) {
                    artifactOptionsSet.addErrorMessage(Messages.getText(
                            "ERR_FILE_EXTENSION_UNSUPPORTED", inputSqlName, PossibleArgs.INPUT_SQL,
                            Messages.getListOfValues(true, SQLFile.inputExtensionsLowerCase)), true, false);
                }
            }
        }

        // generateDbrm and bindOptions must not be specified at the same time.
        if (artifactOptionsSet.isOptionOrArtifactSpecifiedForErrorChecking(PossibleArgs.BIND_OPTIONS)) {
            String generateDbrmValue = artifactOptionsSet
                    .getOptionOrArtifactSingleValueForErrorChecking(PossibleArgs.GENERATE_DBRM);

            // Only a generateDbrm value of "true", in any letter case, conflicts with
            // -bindOptions.
            if ("true".equalsIgnoreCase(generateDbrmValue)) {
                artifactOptionsSet.addErrorMessage(Messages.getText("ERR_VERIFY_INVALID_COMBINATION",
                        PossibleArgs.GENERATE_DBRM.externalOptionName(), PossibleArgs.BIND_OPTIONS
                                .externalOptionName()), true, false);
            }
        }

        // check that the comment string does not start with /*
        {
            String commentStart = null;
            if (null != (commentStart = artifactOptionsSet
                    .getOptionOrArtifactSingleValueForErrorChecking(PossibleArgs.COMMENT_START))) {
                String illegalCommentStart="/*";
                String commentStartTrimmed = commentStart.trim();
                if (commentStartTrimmed.startsWith(illegalCommentStart)) {
                    artifactOptionsSet.addErrorMessage(Messages.getText("MSG_COMMENTSTART_ILLEGAL_VALUE",
                            commentStart, PossibleArgs.COMMENT_START.externalOptionName(),illegalCommentStart), true, false);
                }
            }
        }

        // Make sure options that accept a single value have exactly one value
        for (PossibleArgs possibleArg : PossibleArgs.values()) {
            // Null means the option was not given. An option given with no value holds a single
            // null entry.
            List<String> thisOptionValues = artifactOptionsSet
                    .getOptionOrArtifactMultipleValuesForErrorChecking(possibleArg);

            if (null != thisOptionValues) {
                int numberOfValuesProvided = thisOptionValues.size();

                // An option that takes one value but received none or several is an error. The
                // values are echoed unless the option masks them: ["a", null] prints as "a", null,
                // with null left unquoted.
                if (!possibleArg.acceptsMultipleValues(tool) && 1 != numberOfValuesProvided) {
                    String valuesSupplied = "";
                    if (!possibleArg.maskUserValueInOutput()) {
                      StringBuilder valuesSuppliedStringBuilder = new StringBuilder();
                      boolean firstValue = true;
                      for (String value : thisOptionValues) {
                        boolean surroundInQuotes = null != value;
                        if (!firstValue) valuesSuppliedStringBuilder.append(", ");
                        if (surroundInQuotes) valuesSuppliedStringBuilder.append("\"");
                        valuesSuppliedStringBuilder.append(value);
                        if (surroundInQuotes) valuesSuppliedStringBuilder.append("\"");
                        firstValue = false;
                      }
                        if (0 < valuesSuppliedStringBuilder.length()) valuesSupplied = Messages.getText("ERR_ARG_VALUES", valuesSuppliedStringBuilder.toString());
                    }

                    artifactOptionsSet.addErrorMessage(
                            Messages.getText("ERR_ARGS_MULTIVALUES_FOR_SINGLEVALUE",
                                    possibleArg.errorMessage(tool), numberOfValuesProvided,
                                    valuesSupplied), true, false);
                }

                // If values should and can be checked, and value is not in the allowed set, that is an error
                if (possibleArg.getExceptionIfValueNotOneOfPredefinedOptionValues()
                        && null != possibleArg.predefinedOptionValues()) {
                    // Each non-null value must map to one of the option's predefined values. Null
                    // entries, from options given without a value, are skipped.
                    for (String thisOptionValue : thisOptionValues) {
                        if (null != thisOptionValue) {
                            PossibleArgs.PredefinedOptionValues optionValue = possibleArg
                                    .getOptionValueFromString(thisOptionValue);

                            if (null == optionValue) {
                                artifactOptionsSet.addErrorMessage(possibleArg.errorMessage(tool)
                                        + Messages.getText("ERR_OPTIONVALUE_NOT_IN_PREDEFINED_VALUES2",
                                                thisOptionValue), true, false);
                            }
                        }
                    }
                }

                // validate that the traceLevel value is a known level
                if (PossibleArgs.TRACE_LEVEL == possibleArg) {
                    // The trace level must name a level that Log can map. An unknown value is
                    // reported in the same format as the predefined-value error.
                    for (String thisOptionValue : thisOptionValues) {
                        if (null != thisOptionValue) {
                            Level level = Log.getLevelFromPropertyValueNullIfNotFound(thisOptionValue);

                            if (null == level) {
                                artifactOptionsSet.addErrorMessage(possibleArg.errorMessage(tool)
                                        + Messages.getText("ERR_OPTIONVALUE_NOT_IN_PREDEFINED_VALUES2",
                                                thisOptionValue), true, false);
                            }
                        }
                    }
                }

                // These file options, together with the tool's artifact options, take values that
                // may carry a ":statementSet" suffix and need extension checks.
                EnumSet<PossibleArgs> xmlFilePossibleArgs = EnumSet.of(PossibleArgs.PUREQUERY_XML_FILE,
                        PossibleArgs.INPUT_PUREQUERY_XML, PossibleArgs.OUTPUT_PUREQUERY_XML,
                        PossibleArgs.XML_FILE_GENERATOR);

                if (possibleArg.isArtifact(tool) || xmlFilePossibleArgs.contains(possibleArg)) {
                    for (String optionValue : thisOptionValues) {
                        if (null != optionValue) {
                            String[] fileNameAndStatementSet = getArtifactNameAndStatementSetName(optionValue);
                            String fileName = fileNameAndStatementSet[0];
                            String statementSetName = fileNameAndStatementSet[1];

                            // A statement-set suffix is allowed only on the binder's
                            // PUREQUERY_XML_FILE. Anywhere else, "a.pdqxml:s1" is an error that
                            // names both parts.
                            if (null != statementSetName && (Tool.BINDER != tool || PossibleArgs.PUREQUERY_XML_FILE != possibleArg)) {
                                artifactOptionsSet.addErrorMessage(Messages.getText("ERR_STATEMENT_SET_NAME_NOT_ALLOWED_IN_VALUE_OF_COMMAND_LINE_OPTION",
                                        possibleArg.externalOptionName(), optionValue, statementSetName, fileName), true, false);
                            }
                            // The generator, binder and configure utilities accept
                            // PUREQUERY_XML_FILE names without a .pdqxml or .xml extension. Every
                            // other tool requires one.
                            if ((PossibleArgs.PUREQUERY_XML_FILE == possibleArg) && (Tool.GENERATOR != tool)
                                    && (Tool.BINDER != tool) && (Tool.CONFIGURE != tool)
                                    && !isPureQueryXmlFileExtensionValid(fileName)) {
                                artifactOptionsSet.addErrorMessage(Messages.getText("ERR_ILLEGAL_FILE_EXTENSION",
                                    fileName, possibleArg), true, false);
                            }

                            // Inputs to the merge must always carry one of the two extensions.
                            if (PossibleArgs.INPUT_PUREQUERY_XML == possibleArg)
                            {
                                if (!isPureQueryXmlFileExtensionValid(fileName))
                                {
                                    artifactOptionsSet.addErrorMessage(Messages.getText(
                                            "ERR_ILLEGAL_FILE_EXTENSION", fileName, possibleArg), true,
                                            false);
                                }
                            }
                            else if (possibleArg.isArtifact(tool) && isOptionsFileSpecified)
                            {
                                // With an options file in play, the kind named on the command line
                                // must agree with the kind the name implies. For example
                                // "-interface a.pdqxml" implies PUREQUERY_XML_FILE and is
                                // rejected. An interface-like name given as an implementation is
                                // accepted.
                                PossibleArgs artifactTypeForOptionsFileLine = getArtifactTypeForOptionsFileLine(fileName);

                                if ((artifactTypeForOptionsFileLine != possibleArg)
                                        && (false == ((PossibleArgs.INTERFACE == artifactTypeForOptionsFileLine) && ((PossibleArgs.INTERFACE_IMPL == possibleArg) || (PossibleArgs.DEPRECATED_INTERFACE_IMPL == possibleArg)))))
                                {
                                    String errorMessage;
                                    switch (possibleArg)
                                    {
                                        case INTERFACE:
                                            errorMessage = Messages.getText(
                                                    "ERR_OPTION_IS_INTERFACE_BUT_NAME_IS_PDQXML", possibleArg,
                                                    fileName, descriptionOfHowArtifactTypesAreDeterminedInOptionsFile);
                                            break;
                                        case PUREQUERY_XML_FILE:
                                            errorMessage = Messages.getText(
                                                    "ERR_OPTION_IS_PDQXML_BUT_NAME_IS_INTERFACE", possibleArg,
                                                    fileName, descriptionOfHowArtifactTypesAreDeterminedInOptionsFile);
                                            break;
                                        // The default label is listed just before the impl cases,
                                        // so any other artifact kind falls through to the same
                                        // generic message.
                                        default:
                                        case INTERFACE_IMPL:
                                            // There is no "valid" artifact type. This error message may need improvement.
                                        case DEPRECATED_INTERFACE_IMPL:
                                            errorMessage = Messages.getText(
                                                    "ERR_OPTION_IS_WRONG_TYPE_GENERIC", possibleArg, fileName,
                                                    descriptionOfHowArtifactTypesAreDeterminedInOptionsFile);
                                            break;
                                    }
                                    artifactOptionsSet.addErrorMessage(errorMessage, true, false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private static void runChecksRequiredForCommandLineOptions(ArtifactOptionsSet artifactOptionsSet, Tool tool,
            TypeOfOptions typeOfOptions, int numberOfArtifactNames, boolean isOptionsFileSpecified)
    {
        // Only command-line sets are accepted here; any other kind is an internal error and
        // throws.
        if (TypeOfOptions.COMMAND_LINE == typeOfOptions) {
            // ensure that options are being specified only for the utility being run
            for (PossibleArgs possibleArg : PossibleArgs.values()) {
                if (artifactOptionsSet.isOptionOrArtifactSpecifiedForErrorChecking(possibleArg)) {
                    // check each option against list of allowed options for the utility
                    if (!possibleArg.isAllowedForTool(artifactOptionsSet.getTool())) {
                        artifactOptionsSet.addErrorMessage(Messages.getText(
                                "ERR_OPTION_NOT_ALLOWED_FOR_UTILITY", possibleArg.externalOptionName()),
                                true, true);

                        // when an options file is present
                    }
                    else if (isOptionsFileSpecified
                            && !possibleArg.isAllowedOnCommandLineWhenOptionsFileIsSpecified(tool)) {
                      // Options that must come from the options file when one is used. The
                      // generator, configure and binder each get a specific message for the
                      // artifact kind they expect in the file. Any other tool reaching this switch
                      // throws.
                      boolean addedError = false;
                      switch (tool) {
                          case GENERATOR:
                              if (PossibleArgs.INTERFACE == possibleArg) {
                                addedError = true;
                                artifactOptionsSet.addErrorMessage(Messages.getText(
                                      "ERR_INTERFACES_WITH_ARTIFACT_OPTIONS_FILE", PossibleArgs.INTERFACE
                                          .externalOptionName(), PossibleArgs.OPTIONS_FILE.externalOptionName()), true,
                                    false);
                              }
                              break;
                          case CONFIGURE:
                              if (PossibleArgs.PUREQUERY_XML_FILE == possibleArg) {
                                addedError = true;
                                artifactOptionsSet.addErrorMessage(Messages.getText(
                                      "ERR_PUREQUERYXML_WITH_ARTIFACT_OPTIONS_FILE", PossibleArgs.PUREQUERY_XML_FILE
                                          .externalOptionName(), PossibleArgs.OPTIONS_FILE.externalOptionName()), true,
                                    false);
                              }
                              break;
                          case BINDER:
                              if (PossibleArgs.INTERFACE_IMPL == possibleArg) {
                                addedError = true;
                                artifactOptionsSet.addErrorMessage(Messages.getText(
                                      "ERR_IMPLS_WITH_OPTIONS_FILE", PossibleArgs.INTERFACE_IMPL
                                          .externalOptionName(), PossibleArgs.OPTIONS_FILE.externalOptionName(),
                                          PossibleArgs.INTERFACE.externalOptionName()), true, false);
                              }
                              break;
                          default:
                              throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
                                      Messages.getText("ERR_INVALID_SWITCH_CASE", tool), null, 10431);
                      }
                      // Two generic messages, chosen by whether the option is valid in the options
                      // file at all, either on an artifact line or in defaultOptions.
                      if (!addedError) {
                          if (!possibleArg.isAllowedForAnArtifactInOptionsFile(tool)
                                  && !possibleArg.isAllowedInDefaultOptionsInOptionsFile()) {
                              artifactOptionsSet.addErrorMessage(Messages.getText(
                                      "ERR_OPTION_NOT_ALLOWED_ON_CMDLINE_WITH_ARTIFACT_OPTIONS_FILE_2", possibleArg
                                          .externalOptionName(), PossibleArgs.OPTIONS_FILE.externalOptionName()), true,
                                      false);
                          }
                          else {
                              artifactOptionsSet.addErrorMessage(Messages.getText(
                                      "ERR_OPTION_NOT_ALLOWED_ON_CMDLINE_WITH_ARTIFACT_OPTIONS_FILE", possibleArg
                                          .externalOptionName(), PossibleArgs.OPTIONS_FILE.externalOptionName()), true,
                                      false);
                          }
                      }
                    }
                }
            }

            // check # of artifact names specified. 0 artifact name not allowed. not allowed to have multiple artifact
            // names with RootPkgName.
            if (!isOptionsFileSpecified) {
                // Without an options file, one root package name cannot serve several artifacts.
                // The generator and configure each report this with their own wording.
                if (1 < numberOfArtifactNames
                        && artifactOptionsSet.isOptionOrArtifactSpecifiedForErrorChecking(PossibleArgs.ROOT_PKG_NAME)) {

                    if (Tool.GENERATOR == tool) {
                        artifactOptionsSet.addErrorMessage(Messages.getText(
                                "ERR_MULT_INTERFACES_WITH_ROOTPKG_NEW", PossibleArgs.ROOT_PKG_NAME
                                        .externalOptionName(), "defaultOptions"), true, false);
                      } else if (Tool.CONFIGURE == tool) {
                    	  artifactOptionsSet.addErrorMessage(Messages.getText(
                    			  "ERR_MULT_PUREQUERYXML_WITH_ROOTPKG_NEW", PossibleArgs.ROOT_PKG_NAME
                    			  .externalOptionName(), "defaultOptions"), true, false);
                      }
                }
                // Configure needs a root package name on the command line when no options file
                // supplies one per line.
                if (tool == Tool.CONFIGURE && !(artifactOptionsSet.isOptionOrArtifactSpecified(PossibleArgs.ROOT_PKG_NAME))) {
                  artifactOptionsSet.addErrorMessage(Messages.getText(
                		"ERR_ROOTPKGNAME_REQUIRED", PossibleArgs.ROOT_PKG_NAME.externalOptionName()), true, false);
                }
                if (Tool.GENERATOR == tool && 1 < numberOfArtifactNames
                        && artifactOptionsSet.isOptionOrArtifactSpecifiedForErrorChecking(PossibleArgs.PUREQUERY_XML_FILE)) {
                    artifactOptionsSet.addErrorMessage(Messages.getText(
                            "ERR_MULT_INTERFACES_WITH_PUREQUERYXML", PossibleArgs.PUREQUERY_XML_FILE
                                    .externalOptionName(), "defaultOptions"), true, false);
                }
                // At least one artifact is required, with a message naming the option each tool
                // expects. The binder may instead name an archive, and the repository utility
                // needs no artifact. Any other tool that has artifacts throws.
                if (1 > numberOfArtifactNames) {
                    switch (tool) {
                        case GENERATOR:
                            artifactOptionsSet.addErrorMessage(Messages.getText("ERR_GEN_INTERFACE_REQ",
                                    PossibleArgs.INTERFACE.externalOptionName()), true, false);
                              break;
                        case CONFIGURE:
                        case METADATAREPLACER:
                            artifactOptionsSet.addErrorMessage(Messages.getText("ERR_CONFIGURE_XMLFILE_REQ",
                                PossibleArgs.PUREQUERY_XML_FILE.externalOptionName()), true, false);
                        	break;
                        case BINDER:
                           if (!artifactOptionsSet.isOptionOrArtifactSpecifiedForErrorChecking(PossibleArgs.ARCHIVE)){ 
                            artifactOptionsSet.addErrorMessage(Messages.getText(
                                    "ERR_BINDER_INTERFACE_XMLFILE_REQ", PossibleArgs.INTERFACE
                                            .externalOptionName(), PossibleArgs.PUREQUERY_XML_FILE
                                            .externalOptionName()), true, false);
                           }
                            break;
                        case MERGE:
                            artifactOptionsSet.addErrorMessage(Messages.getText(
                                    "ERR_OUTPUT_PUREQUERY_XML_FILE_NAME_REQUIRED", PossibleArgs.OUTPUT_PUREQUERY_XML
                                            .externalOptionName()), true, false);
                                break;
                        case GENERATE_PUREQUERYXML:
                            artifactOptionsSet.addErrorMessage(Messages.getText(
                                    "ERR_PUREQUERYXML_REQUIRED", PossibleArgs.PUREQUERY_XML_FILE
                                            .externalOptionName()), true, false);
                            break;
                        case MANAGE_REPOSITORY:
                              break;
                        case VALIDATOR:
                            artifactOptionsSet.addErrorMessage(Messages.getText(
                                    "ERR_VALIDATOR_XMLFILE_REQ", PossibleArgs.PUREQUERY_XML_FILE
                                            .externalOptionName()), true, false);
                            break;
                        default:
                            if (utilityHasArtifacts(tool)) {
                                throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
                                        Messages.getText("ERR_INVALID_SWITCH_CASE", tool), null, 10374);
                            }
                    }
                }
                // check to ensure that all required options/artifacts present
                // check for certain combinations of options
                runChecksForRequiredOptionsAndOptionCombinations(artifactOptionsSet, tool);
            }

            // Error if any options are specified that are not allowed together with verifyPackages.
            if (artifactOptionsSet.isOptionOrArtifactSpecifiedForErrorChecking(PossibleArgs.VERIFY_PACKAGES)) {
                // With -verifyPackages, only connection, artifact, isolation, bind, trace and
                // archive options may be given. Each other option the tool knows and the user gave
                // produces its own error.
                EnumSet<PossibleArgs> optionsValidWithVerify = EnumSet.of(PossibleArgs.URL, PossibleArgs.PASSWORD,
                        PossibleArgs.USERNAME, PossibleArgs.OPTIONS_FILE, PossibleArgs.INTERFACE,
                        PossibleArgs.PUREQUERY_XML_FILE, PossibleArgs.INTERFACE_IMPL, PossibleArgs.ISOLATION_LEVEL,
                        PossibleArgs.BIND_OPTIONS, PossibleArgs.TRACE_FILE, PossibleArgs.TRACE_LEVEL,
                        PossibleArgs.ARCHIVE, PossibleArgs.VERIFY_PACKAGES);

                for (PossibleArgs possibleArg : PossibleArgs.getValues(tool)) {
                    if (!optionsValidWithVerify.contains(possibleArg)
                            && artifactOptionsSet.isOptionOrArtifactSpecifiedForErrorChecking(possibleArg)) {
                        artifactOptionsSet.addErrorMessage(Messages.getText(
                                "ERR_VERIFY_INVALID_COMBINATION", possibleArg.externalOptionName(),
                                PossibleArgs.VERIFY_PACKAGES.externalOptionName()), true, false);
                    }
                }
            }
        }
        else {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
                    Messages.getText("ERR_INVALID_SWITCH_CASE", typeOfOptions), null, 10795);
        }
    }

    private static void runChecksRequiredForOptionsFileDefaultOptions(ArtifactOptionsSet artifactOptionsSet,
            Tool tool, TypeOfOptions typeOfOptions)
    {
        if (TypeOfOptions.OPTIONS_FILE_DEFAULT_OPTIONS == typeOfOptions) {
            for (PossibleArgs possibleArg : PossibleArgs.values()) {
            	// Options allowed as defaults are skipped, except artifacts and OPTIONS_FILE,
            	// which are always checked. Any remaining option found in the defaults line is
            	// reported.
            	if (true == possibleArg.isAllowedInDefaultOptionsInOptionsFile()
            			&& false == possibleArg.isArtifact(tool)
            			&& (PossibleArgs.OPTIONS_FILE != possibleArg)
            			){
            		continue;
            	}
                if (artifactOptionsSet.isOptionOrArtifactSpecifiedForErrorChecking(possibleArg)) {
                    String messageDefaultOptions = null;
                    // Artifact options get a message specific to their kind. All other rejected
                    // options get the generic "not allowed as default" text.
                    if (possibleArg.isArtifact(tool)) {
                        switch (possibleArg) {
                            case INTERFACE:
                                messageDefaultOptions = Messages.getText(
                                        "ERR_ARTIFACTS_AS_OPTIONS_IN_ARTIFACT_OPTIONS_FILE_INTERFACE", PossibleArgs.INTERFACE.externalOptionName());
                                break;
                            case INTERFACE_IMPL:
                            case DEPRECATED_INTERFACE_IMPL:
                                messageDefaultOptions = Messages
                                        .getText("ERR_ARTIFACTS_AS_OPTIONS_IN_ARTIFACT_OPTIONS_FILE_IMPL", PossibleArgs.INTERFACE_IMPL
                                                .externalOptionName());
                                break;
                            case PUREQUERY_XML_FILE:
                                messageDefaultOptions = Messages.getText(
                                        "ERR_ARTIFACTS_AS_OPTIONS_IN_ARTIFACT_OPTIONS_FILE_PDQXML", PossibleArgs.PUREQUERY_XML_FILE
                                                .externalOptionName());
                                break;
                            case OUTPUT_PUREQUERY_XML:
                                messageDefaultOptions = Messages.getText(
                                        "ERR_OUTPUTPUREQUERYXML_AS_OPTIONS_IN_ARTIFACT_OPTIONS_FILE",
                                        PossibleArgs.OUTPUT_PUREQUERY_XML.externalOptionName());
                                break;
                            default:
                        }
                    }
                    if (null == messageDefaultOptions) {
                        messageDefaultOptions = Messages.getText("ERR_OPTION_NOT_ALLOWED_AS_DEFAULT",
                                possibleArg.externalOptionName(), "defaultOptions");
                    }
                    artifactOptionsSet.addErrorMessage(messageDefaultOptions, true, false);
                }
            }
        }
        else {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
                    Messages.getText("ERR_INVALID_SWITCH_CASE", typeOfOptions), null, 10799);
        }
    }

    private static void runChecksRequiredForOptionsFileArtifactOptions(ArtifactOptionsSet artifactOptionsSet,
            Tool tool, TypeOfOptions typeOfOptions)
    {
        if (TypeOfOptions.OPTIONS_FILE_ARTIFACT_OPTIONS == typeOfOptions) {
            // check if rootpkg is present
        	if (tool == Tool.CONFIGURE && !(artifactOptionsSet.isOptionOrArtifactSpecified(PossibleArgs.ROOT_PKG_NAME))) {
                artifactOptionsSet.addErrorMessage(Messages.getText(
                		"ERR_ROOTPKGNAME_REQUIRED", PossibleArgs.ROOT_PKG_NAME.externalOptionName()), true, false);
        	}
        	// Only binder lines naming a PUREQUERY_XML_FILE may carry ":statementSet". Elsewhere
        	// the error quotes the name exactly as the user wrote it.
        	if (null!=artifactOptionsSet.getArtifactStatementSet() && (Tool.BINDER != tool || PossibleArgs.PUREQUERY_XML_FILE != artifactOptionsSet.getArtifactType())) {
                artifactOptionsSet.addErrorMessage(Messages.getText("ERR_STATEMENT_SET_NAME_NOT_ALLOWED_IN_OPTIONS_FILE_LINE",
                		artifactOptionsSet.getArtifactNameAndStatementSetNameAsProvidedByUser(),artifactOptionsSet.getArtifactStatementSet(),artifactOptionsSet.getArtifactName()), true, false);
            }
            
            // Make sure no unrelated options are present
            for (PossibleArgs possibleArg : PossibleArgs.values()) {
                // Flags any option that is given on an artifact line when it is not allowed there,
                // is itself an artifact, or is OPTIONS_FILE, since an options file cannot name
                // another one.
                if (((false == possibleArg.isAllowedForAnArtifactInOptionsFile(tool)) || 
                        (possibleArg.isArtifact(tool)||(PossibleArgs.OPTIONS_FILE == possibleArg)))
                        && artifactOptionsSet.isOptionOrArtifactSpecifiedForErrorChecking(possibleArg)) {

                    // artifacts are invalid as options in the options file
                    if (possibleArg.isArtifact(tool)) {
                        String messageArtifactOptions = null;

                        switch (possibleArg) {
                            case INTERFACE:
                                messageArtifactOptions = Messages.getText(
                                        "ERR_ARTIFACTS_AS_OPTIONS_IN_ARTIFACT_OPTIONS_FILE_INTERFACE", PossibleArgs.INTERFACE.externalOptionName());
                                break;
                            case INTERFACE_IMPL:
                            case DEPRECATED_INTERFACE_IMPL:
                                messageArtifactOptions = Messages.getText(
                                        "ERR_ARTIFACTS_AS_OPTIONS_IN_ARTIFACT_OPTIONS_FILE_IMPL", PossibleArgs.INTERFACE_IMPL
                                                .externalOptionName());
                                break;
                            case PUREQUERY_XML_FILE:
                                messageArtifactOptions = Messages.getText(
                                        "ERR_ARTIFACTS_AS_OPTIONS_IN_ARTIFACT_OPTIONS_FILE_PDQXML", PossibleArgs.PUREQUERY_XML_FILE
                                                .externalOptionName());
                                break;
                            case OUTPUT_PUREQUERY_XML:
                                messageArtifactOptions = Messages.getText(
                                        "ERR_OUTPUTPUREQUERYXML_AS_OPTIONS_IN_ARTIFACT_OPTIONS_FILE",
                                        PossibleArgs.OUTPUT_PUREQUERY_XML.externalOptionName());
                                break;
                            default:
                        }
                        if (null != messageArtifactOptions) {

                            artifactOptionsSet.addErrorMessage(messageArtifactOptions, true, false);
                        }
                        else {
                            artifactOptionsSet.addErrorMessage(
                                    Messages.getText("ERR_OPTION_NOT_ALLOWED_FOR_ARTIFACT", possibleArg
                                            .externalOptionName(), false), true, false);

                        }
                    }
                    else
                        artifactOptionsSet.addErrorMessage(Messages.getText(
                                "ERR_OPTION_NOT_ALLOWED_FOR_ARTIFACT", possibleArg.externalOptionName(), false), true,
                                false);
                }
            }
        }
        else {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
                    Messages.getText("ERR_INVALID_SWITCH_CASE", typeOfOptions), null, 10796);
        }
    }

    private static void runChecksForRequiredOptionsAndOptionCombinations(ArtifactOptionsSet artifactOptionsSet, Tool tool)
    {
        // check to ensure that all required options are provided
        for (PossibleArgs arg : PossibleArgs.values()) {
            if (arg.isRequiredOption(tool)) {
                // A required option that is missing is an error. DATA is exempt, and so are
                // artifact options the tool allows, because an artifact may come from elsewhere,
                // for example the line name.
                if (PossibleArgs.DATA != arg
                        && !artifactOptionsSet.isOptionOrArtifactSpecifiedForErrorChecking(arg)
                        && (!arg.isArtifact(tool) || !arg.isAllowedForTool(tool))) {
                    artifactOptionsSet.addErrorMessage(Messages.getText("ERR_OPTION_REQURIED", arg
                            .externalOptionName()), true, false);
                }
            }
            String locationMap = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.LOCATION_MAP);
            String schemaMap = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.SCHEMA_MAP);
            // The metadata replacer needs at least one of the two map options.
            if (tool == Tool.METADATAREPLACER && locationMap == null && schemaMap == null) {
                artifactOptionsSet.addErrorMessage(
                        Messages.getText("ERR_BOTH_OPTIONS_EMPTY", PossibleArgs.LOCATION_MAP, PossibleArgs.SCHEMA_MAP), true, false);
            }

        }
        // The driver level check is part of the required checks, so it runs once for each merged
        // set or for the command line.
        checkJCCLevel(artifactOptionsSet);

        PossibleArgs[] mutuallyExclusiveOptions = null;
        // At most one repository action may be given. Every pair of actions present produces its
        // own error, so -create, -delete and -list together give three.
        mutuallyExclusiveOptions = new PossibleArgs[] { PossibleArgs.CREATE, PossibleArgs.UPDATE,
                PossibleArgs.DELETE, PossibleArgs.EXTRACT, PossibleArgs.EXPORT, PossibleArgs.IMPORT,
                PossibleArgs.ACTIVATE, PossibleArgs.DEACTIVATE, PossibleArgs.COPY,
                PossibleArgs.LIST, PossibleArgs.REPORT, PossibleArgs.BIND, PossibleArgs.VERIFY };
        checkForMutuallyExclusiveOptions(artifactOptionsSet, mutuallyExclusiveOptions);

        mutuallyExclusiveOptions = new PossibleArgs[] { PossibleArgs.GRANT_OPTIONS, PossibleArgs.REVOKE };
        checkForMutuallyExclusiveOptions(artifactOptionsSet, mutuallyExclusiveOptions);

        mutuallyExclusiveOptions = new PossibleArgs[] { PossibleArgs.GRANT_OPTIONS, PossibleArgs.GENERATE_DBRM };
        checkForMutuallyExclusiveOptions(artifactOptionsSet, mutuallyExclusiveOptions);
        
        // A bare null value means any value of -export or -import needs -file.
        checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.EXPORT, null, PossibleArgs.FILE);
        checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.IMPORT, null, PossibleArgs.FILE);
        // -create needs -repositoryType only when its value is the REPOSITORY predefined value.
        checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.CREATE,
                PossibleArgs.PredefinedOptionValues.REPOSITORY, PossibleArgs.REPOSITORY_TYPE);

        mutuallyExclusiveOptions = new PossibleArgs[] { PossibleArgs.INTERFACE, PossibleArgs.STATEMENT_BIND_ERROR };
        checkForMutuallyExclusiveOptions(artifactOptionsSet, mutuallyExclusiveOptions);

        // Ensure that -removeInvalidSql and -restoreInvalidSqlForce are not both true.
        if (artifactOptionsSet.getOptionValueBoolean(PossibleArgs.REMOVE_INVALID_SQL)
                && artifactOptionsSet.getOptionValueBoolean(PossibleArgs.RESTORE_INVALID_SQL_FORCE)) {
            // Removing invalid SQL and forcing its restore cannot both be requested.
            artifactOptionsSet.addErrorMessage(Messages.getText("MSG_CONF_BOTH_OPTIONS_TRUE",
                    PossibleArgs.REMOVE_INVALID_SQL.externalOptionName(), PossibleArgs.RESTORE_INVALID_SQL_FORCE
                            .externalOptionName()), true, false);
        }

        // The checks below apply only to the repository utility.
        if (Tool.MANAGE_REPOSITORY == tool) {
            checkForMutuallyExclusiveOptions(artifactOptionsSet, new PossibleArgs[] { PossibleArgs.CREATE,
                    PossibleArgs.UPGRADE });

            // The following statements check for option combinations.
            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.GRANT_OPTIONS, null,
                    PossibleArgs.ACCESS_LEVEL);
            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.GRANT_OPTIONS, null,
                    PossibleArgs.PRIVILEGE);
            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.REVOKE, null,
                    PossibleArgs.PRIVILEGE);
            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.REPORT,
                    PossibleArgs.PredefinedOptionValues.PUREQUERY_XML_CHANGES, PossibleArgs.NEW_PUREQUERY_XML);
            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.REPORT,
                    PossibleArgs.PredefinedOptionValues.PUREQUERY_XML_CHANGES, PossibleArgs.OLD_PUREQUERY_XML);
            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.REPORT_LENGTH,
                    PossibleArgs.PredefinedOptionValues.SHORT, PossibleArgs.REPORT);
            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.REPORT_LENGTH,
                    PossibleArgs.PredefinedOptionValues.LONG, PossibleArgs.REPORT);

            // When no runtime group id is given, every repository option whose value is
            // RUNTIME_GROUP adds an error asking for the id.
            if (!artifactOptionsSet.isOptionOrArtifactSpecifiedForErrorChecking(PossibleArgs.RUNTIME_GROUP_ID)) {
                for (PossibleArgs arg : PossibleArgs.getValues(Tool.MANAGE_REPOSITORY)) {
                    checkForRequiredOptionCombination(artifactOptionsSet, arg, PossibleArgs.PredefinedOptionValues.RUNTIME_GROUP, 
                            PossibleArgs.RUNTIME_GROUP_ID);
                }
            }

            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.CREATE, PossibleArgs.PredefinedOptionValues.RUNTIME_GROUP,
                    PossibleArgs.RUNTIME_GROUP_VERSION);
            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.UPDATE, PossibleArgs.PredefinedOptionValues.RUNTIME_GROUP,
                    PossibleArgs.RUNTIME_GROUP_VERSION);
            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.ACTIVATE, PossibleArgs.PredefinedOptionValues.RUNTIME_GROUP,
                    PossibleArgs.RUNTIME_GROUP_VERSION);
            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.COPY, PossibleArgs.PredefinedOptionValues.RUNTIME_GROUP,
                    PossibleArgs.TARGET_VERSION);
            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.EXPORT, PossibleArgs.PredefinedOptionValues.RUNTIME_GROUP,
                    PossibleArgs.RUNTIME_GROUP_VERSION);
            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.EXPORT,
                    PossibleArgs.PredefinedOptionValues.REPOSITORY, PossibleArgs.RUNTIME_GROUP_VERSION);
            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.EXPORT,
                    PossibleArgs.PredefinedOptionValues.REPOSITORY, PossibleArgs.RUNTIME_GROUP_ID);
            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.EXPORT,
                    PossibleArgs.PredefinedOptionValues.IMPORT_OR_EXPORT_DATA, PossibleArgs.RUNTIME_GROUP_VERSION);
            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.EXPORT,
                    PossibleArgs.PredefinedOptionValues.IMPORT_OR_EXPORT_DATA, PossibleArgs.RUNTIME_GROUP_ID);
            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.IMPORT, PossibleArgs.PredefinedOptionValues.RUNTIME_GROUP,
                    PossibleArgs.RUNTIME_GROUP_VERSION);
            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.IMPORT,
                    PossibleArgs.PredefinedOptionValues.REPOSITORY, PossibleArgs.RUNTIME_GROUP_VERSION);
            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.IMPORT,
                    PossibleArgs.PredefinedOptionValues.REPOSITORY, PossibleArgs.RUNTIME_GROUP_ID);
            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.IMPORT,
                    PossibleArgs.PredefinedOptionValues.IMPORT_OR_EXPORT_DATA, PossibleArgs.RUNTIME_GROUP_VERSION);
            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.IMPORT,
                    PossibleArgs.PredefinedOptionValues.IMPORT_OR_EXPORT_DATA, PossibleArgs.RUNTIME_GROUP_ID);
            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.EXTRACT, PossibleArgs.PredefinedOptionValues.RUNTIME_GROUP,
                    PossibleArgs.RUNTIME_GROUP_VERSION);
            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.DELETE, PossibleArgs.PredefinedOptionValues.INCREMENTAL,
                    PossibleArgs.RUNTIME_GROUP_ID);
            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.DELETE, PossibleArgs.PredefinedOptionValues.INCREMENTAL,
            		PossibleArgs.INPUT_DIRECTORY);
            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.DELETE, PossibleArgs.PredefinedOptionValues.INCREMENTAL,
            		PossibleArgs.INCREMENTAL_CAPTURE);

            // The root package can be given as a name or as a pattern, not both. An exclusion
            // requires the pattern form.
            mutuallyExclusiveOptions = new PossibleArgs[] { PossibleArgs.ROOT_PKG_NAME, PossibleArgs.ROOT_PKG_PATTERN };
            checkForMutuallyExclusiveOptions(artifactOptionsSet, mutuallyExclusiveOptions);

            checkForRequiredOptionCombination(artifactOptionsSet, PossibleArgs.ROOT_PKG_EXCLUSION, null,
            		PossibleArgs.ROOT_PKG_PATTERN);

        }
    }

    /**
     * checkForMutuallyExclusiveOptions
     * 
     * Adds an error for each pair of the given options that are both specified.
     */
    private static void checkForMutuallyExclusiveOptions(ArtifactOptionsSet artifactOptionsSet,
            PossibleArgs[] mutuallyExclusiveOptions)
    {
        // Checks every unordered pair once, since jj starts after ii. Thirteen options give 78
        // pairs.
        for (int ii = 0; ii < mutuallyExclusiveOptions.length; ii++) {
            for (int jj = ii + 1; jj < mutuallyExclusiveOptions.length; jj++) {
                PossibleArgs optionA = mutuallyExclusiveOptions[ii];
                PossibleArgs optionB = mutuallyExclusiveOptions[jj];

                // equal options would result in a false error
                if (optionA != optionB) {
                    if ((artifactOptionsSet.isOptionOrArtifactSpecifiedForErrorChecking(optionA))
                            && artifactOptionsSet.isOptionOrArtifactSpecifiedForErrorChecking(optionB)) {
                        artifactOptionsSet.addErrorMessage(Messages.getText(
                                "ERR_VERIFY_INVALID_COMBINATION", optionA.externalOptionName(), optionB
                                        .externalOptionName()), true, false);
                    }
                }
            }
        }
    }

    /**
     * checkIfInputFileExists
     * 
     */
    private static void checkIfInputFileExists(ArtifactOptionsSet artifactOptionsSet, PossibleArgs option,
            String filePath)
    {
        // Any ":statementSet" suffix is removed before the existence test, so "a.pdqxml:s1" checks
        // the file "a.pdqxml".
        if (null != filePath) {
            String filePathToUse = getArtifactNameAndStatementSetName(filePath)[0];
            if (null == filePathToUse || !(new File(filePathToUse)).exists()) {
                artifactOptionsSet.addErrorMessage(Messages.getText("ERR_FILE_NOTFND", filePathToUse,
                        option.externalOptionName()), true, false);
            }
        }
    }

    /**
     * checkForRequiredOptionCombination
     * 
     * @param optionRequiredIfInitialOptionPresent
     */
    private static void checkForRequiredOptionCombination(ArtifactOptionsSet artifactOptionsSet,
            PossibleArgs initialOption, PossibleArgs.PredefinedOptionValues valueOfInitialOption,
            PossibleArgs optionRequiredIfInitialOptionPresent)
    {
        // If initial option is present and
        // final option is not present
        // if a value is given for the initial option, it also matches the listed value

        if (artifactOptionsSet.isOptionOrArtifactSpecifiedForErrorChecking(initialOption)
                && !artifactOptionsSet.isOptionOrArtifactSpecifiedForErrorChecking(optionRequiredIfInitialOptionPresent)
                && (null == valueOfInitialOption || valueOfInitialOption == artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(initialOption))) {
            // Raised when the first option is present and the second missing. When a value is
            // given, it applies only if the first option holds that predefined value; for example
            // -report with PUREQUERY_XML_CHANGES needs both old and new files.
            artifactOptionsSet.addErrorMessage(Messages.getText(
                    "ERR_OPTION_REQUIRES_ANOTHER_OPTION", initialOption,
                    optionRequiredIfInitialOptionPresent), true, false);
        }
    }

    /**
     * checkJCCLevel
     * 
     */
    private static void checkJCCLevel(ArtifactOptionsSet artifactOptionsSet)
    {
        // If we are using the jcc driver and it does not have the correct level then we want to print
        // a clear error message. The generator is not checked.
        if (!Configuration.isJCCAtPrerequisiteLevel__
                && Tool.GENERATOR != artifactOptionsSet.getTool()
                && !DataProperties.getProperty("pdq.disableJDBCPrerequisiteEnforcement").equalsIgnoreCase("true")) {
            // Skipped when the installed driver is already at the prerequisite level, for the
            // generator, or when the enforcement property is "true". Otherwise the driver in use
            // is worked out and an error is recorded.
            boolean isUtilityUsingJCC = false;
            PossibleArgs optionUsedToSpecifyDriver = null;
            Tool tool = artifactOptionsSet.getTool();

            // The binder always uses this driver, so no connection options are examined for it.
            if (Tool.BINDER == tool) {
                isUtilityUsingJCC = true;
            }
            else {
                // Each entry pairs a driver-class option at [0] with a data-source option at [1].
                // Only pairs whose driver option the tool allows are considered.
                for (PossibleArgs[] connectionOptions : PossibleArgs.connectionOptions) {
                    PossibleArgs driverClassOption = connectionOptions[0];

                    if (driverClassOption.isAllowedForTool(tool)) { // bypass options which are not
                                                                            // allowed for the tool
                        String driverClass;

                        if (artifactOptionsSet.isOptionOrArtifactSpecifiedForErrorChecking(driverClassOption)) {
                            driverClass = artifactOptionsSet
                                    .getOptionOrArtifactSingleValueForErrorChecking(driverClassOption);

                            if (null == optionUsedToSpecifyDriver) {
                                // Remembers the first option through which the user named a
                                // driver, so the message can quote that option and its value.
                                optionUsedToSpecifyDriver = driverClassOption;
                            }
                        }
                        else if (artifactOptionsSet.isOptionOrArtifactSpecifiedForErrorChecking(connectionOptions[1])) {
                            // The data source option is used to establish the connection so use the default version
                            // of the driver class.
                            driverClass = driverClassOption.defaultValueString();
                        }
                        else {
                            driverClass = null;
                        }

                        if (null != driverClass) {
                            // Only an exact match with this driver class name counts. The first
                            // pair that matches stops the search.
                            isUtilityUsingJCC |= "com.ibm.db2.jcc.DB2Driver".equals(driverClass);
                        }

                        if (isUtilityUsingJCC) {
                            break;
                        }
                    }
                }
            }

            if (isUtilityUsingJCC) {
                boolean isOptionUsedToSpecifyDriver = null != optionUsedToSpecifyDriver;
                // When the user named the driver explicitly, the message starts with that option
                // and value, and the flag passed to addErrorMessage is true. Otherwise there is no
                // prefix and the flag is false.
                String prefixMessage = isOptionUsedToSpecifyDriver ? Messages.getText(
                        "MSG_OPTION_SPECIFIES_JCC", optionUsedToSpecifyDriver, artifactOptionsSet
                                .getOptionOrArtifactSingleValue(optionUsedToSpecifyDriver),
                        "IBM Data Server Driver for JDBC and SQLJ") + "  " : "";

                // Chooses between a version-not-supported message and a driver-not-present
                // message, depending on whether the driver is on the class path.
                if (Configuration.isJCCPresent__) {
                    artifactOptionsSet.addErrorMessage(prefixMessage
                            + Configuration.getJCCVersionNotSupportedMessage(),
                            isOptionUsedToSpecifyDriver, false);
                }
                else {
                    artifactOptionsSet.addErrorMessage(prefixMessage
                            + Messages.getText("MSG_DRIVER_NOT_PRESENT", "IBM Data Server Driver for JDBC and SQLJ",
                                    "IBM InfoSphere Optim pureQuery Runtime", "3.57", "4.7"),
                            isOptionUsedToSpecifyDriver, false);
                }
            }
        }
    }

    /**
     * isArgAValue
     * 
     * An argument is a value if it is not a known option and, unless the preceding option allows it, does not start
     * with a dash.
     */
    private static boolean isArgAValue(String arg, PossibleArgs precedingOption)
    {
        // Some options accept values beginning with '-'. For all others, such text starts a new
        // option.
        boolean allowValueToStartWithDash = null != precedingOption
                && precedingOption.isValueAllowedToStartWithDash();

        // Text that is itself an option name is never a value, even when dashes are allowed. So
        // "foo" is a value, "-foo" is a value only after an option that allows it, and "-url"
        // never is.
        return null != arg && (allowValueToStartWithDash || 0 == arg.length() || '-' != arg.charAt(0))
                && null == PossibleArgs.getValue(arg);
    }

    /**
     * isPureQueryXmlFileExtensionValid
     */
    public static boolean isPureQueryXmlFileExtensionValid(String pureQueryXmlFileName)
    {
        // Only the last 7 characters are examined. A shorter name is clipped at 0, so "ab" is
        // compared in full.
        int startOfSuffix = pureQueryXmlFileName.length() - maximumSuffixLength;

        if (0 > startOfSuffix) {
            startOfSuffix = 0;
        }

        // Lower-cased so that the extension match ignores case. For example "A.PDQXML" gives
        // ".pdqxml" and is accepted, while "a.xmlx" is rejected.
        String fileSuffix = pureQueryXmlFileName.substring(startOfSuffix).toLowerCase();

        for (String suffix : pureQueryXmlSuffixes) {
            if (fileSuffix.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * getArtifactTypeForOptionsFileLine
     * 
     * Returns the -interface or -pureQueryXmlFile PossibleArg value which best describes the artifactName.
     */
    public static PossibleArgs getArtifactTypeForOptionsFileLine(String artifactName)
    {
        PossibleArgs artifactTypeForOptionsFileLine;
        // Any name ending in .pdqxml or .xml is an XML artifact, and everything else is taken to
        // be an interface, for example "com.x.Foo".
        if (OptionsProcessor.isPureQueryXmlFileExtensionValid(artifactName)) {
            artifactTypeForOptionsFileLine = PossibleArgs.PUREQUERY_XML_FILE;

        }
        else {
            artifactTypeForOptionsFileLine = PossibleArgs.INTERFACE;
        }

        return artifactTypeForOptionsFileLine;
    }

    /**
     * getArtifactNameAndStatementSetName
     * 
     * @param artifactNameIncludingStatementSetName possibly including a statementSetName where a statementSet name
     *            always follows a pdqxml file name in the format <pdqxmlArtifactOptionsSetName>:<statementSet>.
     *            Whitespace around both parts is trimmed off.
     * @return a String[] array of size two where element [0] is the artifactName and element [1] is the statement
     *         set name or null. If artifactNameIncludingStatementSetName is null, then both elements are null.
     */
    public static String[] getArtifactNameAndStatementSetName(String artifactNameIncludingStatementSetName)
    {
        String[] artifactNameAndStatementSetName = new String[2];
        if (null != artifactNameIncludingStatementSetName) {
            // The colon must follow ".pdqxml" or ".xml", with optional whitespace, in any case.
            // This way a drive letter such as "C:\a.pdqxml" is not split.
            Matcher m = pdqxmlStatementSetPat.matcher(artifactNameIncludingStatementSetName);
            int colonIndex = -1;
            // The last match wins. For "a.xml:b.xml:s" the split gives "a.xml:b.xml" and "s".
            while (m.find()) {
                colonIndex = m.start(OptionsProcessor.pdqXmlStatementSetPat_colonGroup);
            }
            if (0 <= colonIndex) {
                // For "dir/a.PDQXML : s1", the name is "dir/a.PDQXML " and the set is " s1" before
                // the trims below remove the spaces.
                artifactNameAndStatementSetName[0] = artifactNameIncludingStatementSetName.substring(0, colonIndex);
                artifactNameAndStatementSetName[1] = artifactNameIncludingStatementSetName.substring(colonIndex + 1);
            }
            else {
                artifactNameAndStatementSetName[0] = artifactNameIncludingStatementSetName;
                artifactNameAndStatementSetName[1] = null;
            }
            if (null!=artifactNameAndStatementSetName[0]) {
                artifactNameAndStatementSetName[0] = artifactNameAndStatementSetName[0].trim();
            }
            if (null!=artifactNameAndStatementSetName[1]) {
                artifactNameAndStatementSetName[1] = artifactNameAndStatementSetName[1].trim();
            }
        }
        return artifactNameAndStatementSetName;
    }

    /**
     * Opens the named resource, or the named file if there is no such resource, running privileged under a
     * security manager.
     */
    private static BufferedInputStream getResourceOrFileAsBufferedInputStream(final String name)
            throws Exception
    {
        // Under a security manager the lookup runs inside doPrivileged. There a
        // FileNotFoundException reaches the caller wrapped in PrivilegedActionException.
        if (DataProperties.runningUnderSecurityManager_) {
            return AccessController
                    .doPrivileged(getResourceOrFileAsBufferedInputStreamPriv(name));
        }
        else {
            return getResourceOrFileAsBufferedInputStreamNonPriv(name);
        }
    }

    /**
     * getResourceOrFileAsBufferedInputStreamNonPriv
     */
    private static BufferedInputStream getResourceOrFileAsBufferedInputStreamNonPriv(final String name)
            throws FileNotFoundException
    {
        // Prefers the binder's class loader when one is set, and otherwise the thread context
        // loader.
        ClassLoader cl = FileLoader.binderClassLoader.get();
        if (cl== null)
            cl = Thread.currentThread().getContextClassLoader();
            InputStream stream = cl.getResourceAsStream(name);
            if (null == stream) // If not a resource perhaps it is
                                                        // a file.
            {
                // Only when no resource has this name is it opened as a file path, so a resource
                // shadows a file of the same name.
                stream = new FileInputStream(name);
            }
        return new BufferedInputStream(stream);
    }

    /**
     * getResourceOrFileAsBufferedInputStreamPriv
     */
    private static final PrivilegedExceptionAction<BufferedInputStream> getResourceOrFileAsBufferedInputStreamPriv(
            final String name)
    {
        // Wraps the unprivileged lookup so that doPrivileged can run it unchanged.
        return new PrivilegedExceptionAction<BufferedInputStream>() {
            @Override
            public BufferedInputStream run() throws FileNotFoundException
            {
                return getResourceOrFileAsBufferedInputStreamNonPriv(name);
            }
        };
    }

    public static void replaceOptionsFileValueInCommandLineArtifactOptionsSet(
            ArtifactOptionsSet commandLineArtifactOptionsSet, String newOptionsFile)
    {
        // Replaces any OPTIONS_FILE value so that the next call to
        // getAllArtifactOptionsSetsAndConfigureLogger reads the new file.
        commandLineArtifactOptionsSet.replaceOptionOrArtifact(PossibleArgs.OPTIONS_FILE,
                newOptionsFile);
    }

    /**
     * Builds a command line artifact options set for tooling that invokes a utility directly.
     */
    public static ArtifactOptionsSet getToolingArtifactOptionsSet(Tool tool, PossibleArgs artifactType,
            String artifactName, String statementSetName, String username, String password, String url,
            List<String> mergeInputPureQueryXmlFiles, boolean mergeHasBaseFile)
    {
        // The artifact name must not already carry a statement set; it can only be given in the
        // separate parameter, so the combined form is built exactly once.
        String[] artifactNameAndStatementSetName = getArtifactNameAndStatementSetName(artifactName);
        if (null != artifactNameAndStatementSetName[1]) {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText(
                    "ERR_STATEMENT_SET_NAME_NOT_ALLOWED_IN_TOOLING_METHOD_INVOCATION",
                    "getToolingArtifactOptionsSet", artifactName, artifactNameAndStatementSetName[1]), null, 10798);
        }
        if (null != statementSetName) {
            // Builds the same combined form a user would type; "a.pdqxml" and "s1" give
            // "a.pdqxml:s1".
            artifactName += ':' + statementSetName;
        }
        ArtifactOptionsSet toolingArtifactOptionsSet = new ArtifactOptionsSet(tool,
                TypeOfOptions.COMMAND_LINE);
        if (null != username) {
            toolingArtifactOptionsSet.addOptionOrArtifact(PossibleArgs.USERNAME, username);
        }
        if (null != password) {
            toolingArtifactOptionsSet.addOptionOrArtifact(PossibleArgs.PASSWORD, password);
        }
        if (null != url) {
            toolingArtifactOptionsSet.addOptionOrArtifact(PossibleArgs.URL, url);
        }
        // Added when either the type or the name is given, so a null type with a name still
        // records the name.
        if (null != artifactType || null != artifactName) {
            toolingArtifactOptionsSet.addOptionOrArtifact(artifactType, artifactName);
        }
        if (Tool.MERGE == tool) {
            int startIndex = 0;
            // Element 0 of the merge list is the base file when mergeHasBaseFile is true. The
            // remaining elements become inputs, so a list of three gives one base and two inputs.
            if (mergeHasBaseFile) {
                startIndex = 1; // element 0 is the base pureQuery XML file
                toolingArtifactOptionsSet.addOptionOrArtifact(PossibleArgs.BASE_FILE, mergeInputPureQueryXmlFiles
                        .get(0));
            }
            for (int ii = startIndex; ii < mergeInputPureQueryXmlFiles.size(); ii++) {
                toolingArtifactOptionsSet.addOptionOrArtifact(PossibleArgs.INPUT_PUREQUERY_XML,
                        mergeInputPureQueryXmlFiles.get(ii));
            }
        }
        return toolingArtifactOptionsSet;
    }

    /**
     * Builds a generator artifact options set from generation properties that use the old property names.
     */
    static public ArtifactOptionsSet getMDMArtifactOptionsSetForGenerator(Properties generationProperties, String artifactName) {
        Tool tool = Tool.GENERATOR;
        HashMap<String, PossibleArgs> oldPropertyNameMap = new HashMap<String, PossibleArgs>();


        // Convert old property names to the PossibleArgs
        for (PossibleArgs possibleArg : PossibleArgs.values()) {
            // Maps each option's external name without the dash, so current names also work as
            // property keys.
            oldPropertyNameMap.put(possibleArg.externalOptionNameWithoutDash(), possibleArg);
        }
        {
            // These have some differences that require special handling
            oldPropertyNameMap.put("url", PossibleArgs.URL);
            oldPropertyNameMap.put("user", PossibleArgs.USERNAME);
            oldPropertyNameMap.put("password", PossibleArgs.PASSWORD);
            oldPropertyNameMap.put("driverName", PossibleArgs.DRIVER_NAME);

            oldPropertyNameMap.put("rootPath", PossibleArgs.ROOT_PATH);
            oldPropertyNameMap.put("collection", PossibleArgs.COLLECTION);
            oldPropertyNameMap.put("noCleanup", PossibleArgs.NO_CLEANUP);
            oldPropertyNameMap.put("rootPkgName", PossibleArgs.ROOT_PKG_NAME);

            oldPropertyNameMap.put("userClasspath", PossibleArgs.USER_CLASSPATH);
            oldPropertyNameMap.put("xmlFile", PossibleArgs.XML_FILE_GENERATOR);

            oldPropertyNameMap.put("allowGetterSetterMethodWithPublicField", PossibleArgs.ALLOW_GETTER_SETTER_METHOD_WITH_PUBLIC_FIELD);
            oldPropertyNameMap.put("ignoreOrphanGetterSetterMethods", PossibleArgs.IGNORE_ORPHAN_GETTER_SETTER_METHODS);
            oldPropertyNameMap.put("allowMDMBeanRules", PossibleArgs.ALLOW_MDM_BEAN_RULES);
            oldPropertyNameMap.put("offlineGenerationMetadata", PossibleArgs.OFFLINE_GENERATION_METADATA);
        }

        ArtifactOptionsSet mdmArtifactOptionsSet = new ArtifactOptionsSet(tool,
                TypeOfOptions.COMMAND_LINE);

        // The artifact is fixed as an interface here; artifact keys among the properties are
        // skipped below so that only this one is used.
        mdmArtifactOptionsSet.setArtifactToProcess(artifactName, PossibleArgs.INTERFACE);
        for (Map.Entry<Object, Object> property : generationProperties.entrySet()) {
            String key = (String) property.getKey();
            String value = (String) property.getValue();
            PossibleArgs possibleArg = oldPropertyNameMap.get(key);

            if (null != possibleArg && !possibleArg.isArtifact(tool)) {// Artifact added above

                switch (possibleArg) {
                    // boolean options are converted to predefined option values
                    case NO_CLEANUP:
                    case ALLOW_GETTER_SETTER_METHOD_WITH_PUBLIC_FIELD:
                    case IGNORE_ORPHAN_GETTER_SETTER_METHODS:
                    case ALLOW_MDM_BEAN_RULES:
                        // Only the exact string "true" gives TRUE; any other value, including
                        // "TRUE", gives FALSE.
                        if ("true".equals(value))
                            mdmArtifactOptionsSet.addOptionOrArtifact(possibleArg,
                                    PossibleArgs.PredefinedOptionValues.TRUE);
                        else
                            mdmArtifactOptionsSet.addOptionOrArtifact(possibleArg,
                                    PossibleArgs.PredefinedOptionValues.FALSE);
                        break;
                    default:
                        // Other options keep the property text unchanged, which is later checked
                        // like a command-line value.
                        mdmArtifactOptionsSet.addOptionOrArtifact(possibleArg, value);
                }
            }
        }
        return mdmArtifactOptionsSet;
    }

    /**
     * Caches, for each tool, whether any of its options is an artifact. It is filled lazily and
     * read and written only while holding its own lock.
     */
    private static final EnumMap<Tool, Boolean> utilitiesHaveArtifacts_ = new EnumMap<Tool, Boolean>(Tool.class);

    /**
     * utilityHasArtifacts
     * 
     */
    protected static boolean utilityHasArtifacts(Tool tool)
    {
        boolean booleanValue;
        // The lock makes the check-then-put below atomic across threads, since EnumMap itself is
        // not synchronized.
        synchronized (utilitiesHaveArtifacts_) {
            Boolean utilityHasArtifacts = utilitiesHaveArtifacts_.get(tool);

            // Worked out once per tool by scanning its options for any artifact option, then
            // stored so later calls only look it up.
            if (null == utilityHasArtifacts) {
                utilityHasArtifacts = false;
                for (PossibleArgs arg : PossibleArgs.getValues(tool)) {
                    if (arg.isArtifact(tool)) {
                        utilityHasArtifacts = true;
                        break;
                    }
                }
                utilitiesHaveArtifacts_.put(tool, utilityHasArtifacts);
            }
            booleanValue = utilityHasArtifacts;
        }
        return booleanValue;
    }
}
