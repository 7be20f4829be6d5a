package com.ibm.pdq.tools.internal.generatePdqXml;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.xml.PDQXmlSpecialRegValuesSet;
import com.ibm.pdq.runtime.internal.xml.PDQXmlStatementAttributes;
import com.ibm.pdq.runtime.internal.xml.PDQXmlStatementDescriptor;
import com.ibm.pdq.runtime.internal.xml.XmlTags;
import com.ibm.pdq.tools.internal.ToolsLogger;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Used to process SQL statements in a plain text SQL script.
 */
public class SQLScriptFile extends SQLFile
{
    /**
     * If this is true, then carriage return plus line feed will be treated as one new line.
     * 
     * If this is false, then carriage return plus line feed will be treated as two new lines.
     */
    private static final boolean carriageReturnPlusLineFeedIsOnlyOneNewLine_ = "\r\n".equals(XmlTags.CRLF); //$NON-NLS-1$  
    /**
     * Only its first character triggers the full delimiter comparison while scanning, so
     * multi-character delimiters are supported. A null value from the options would fail at charAt
     * during parsing.
     */
    final String delimiter_;
    /**
     * Matched against lines with spaces and tabs removed, so "- - x" matches a "--" comment start.
     */
    final String commentStart_;
    
    // Will be initialized only after the parse method body completes
    private boolean statementAttributesVary_ = false;

    /**
     * Construct the SQLScriptFile.
     * @param artifactOptionsSet A reference to the ArtifactOptionsSet instance.
     * @param filePath The path to the input SQL file of interest.
     * @param specialRegisterValuesSetsOriginElement A reference to the root of the tree structure used to cache statement attributes.
     */
    SQLScriptFile(ArtifactOptionsSet artifactOptionsSet, final String filePath, final PDQXmlSpecialRegValuesSet specialRegisterValuesSetsOriginElement)
    {
        super(artifactOptionsSet, filePath, specialRegisterValuesSetsOriginElement);

        //Get the statement delimiter to be used for capture
        //It can come from -statementDelimiter or from an artifact specific option
        delimiter_ = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.STATEMENT_DELIMITER);
        //don't allow statement delimiter value of /* since it cannot be differentiated from beginning of block comment
        if (delimiter_ != null && delimiter_.equals("/*")) { //$NON-NLS-1$
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_STMT_DELIM"), null, 10960); //$NON-NLS-1$
        }

        //don't allow commentStart value of /* since it cannot be differentiated from beginning of block comment
        commentStart_ = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.COMMENT_START);
        if (commentStart_ != null && commentStart_.equals("/*")) { //$NON-NLS-1$
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_COMMENT_START"), null, 10961); //$NON-NLS-1$
        }
    }

    /**
     * Returns a boolean indicating if attributes for a statement parsed from a specified input SQL file can vary from one another
     * @return true if attributes for a statement can vary from one another, false if not.
     */
    @Override
    public boolean statementAttributesVary() {
        // The vary flag is only meaningful once every statement has gone through appendSql.
        throwExceptionIfParseMethodHasNotCompleted("statementAttributesVary", Messages.getText("ERR_METHOD_CALLED_OUT_OF_ORDER_SQL_SCRIPT_PARSING_INCOMPLETE")); //$NON-NLS-1$ //$NON-NLS-2$
        return statementAttributesVary_;
    }

    /**
     * Parse the SQL statements, and the result set attributes given in comment lines, from the script.
     * @param connection A connection to the DB.
     * @param reader The reader for the script.
     */
    @Override
    List<PDQXmlStatementForGeneratePureQueryXml> parseFileAndReturnStatementList(Connection connection, BufferedReader reader) throws IOException
    {
        List<PDQXmlStatementForGeneratePureQueryXml> statementsInInputFile = new ArrayList<PDQXmlStatementForGeneratePureQueryXml>();

        // The contents of comments are not preserved by this parser.

        String bufferToEOF = SQLScriptFile.readToString(reader);

        // Only letters are allowed in the key and only letters and underscores in the value, for
        // example "resultSetType=FORWARD_ONLY".
        Pattern keyValuePattern = Pattern.compile("(resultSet[a-zA-Z]+)=([a-zA-Z_]+)"); //$NON-NLS-1$
        // The delimiters are returned as tokens, so CR and LF arrive as separate one-character
        // tokens and line numbers can be counted from them.
        StringTokenizer st = new StringTokenizer(bufferToEOF, "\r\n", true); //$NON-NLS-1$

        // Attributes from comment lines go into this object until the next statement ends; it is
        // then replaced so they do not carry over to the following statement.
        PDQXmlStatementAttributes stmtAttrib = createPDQXmlStatementAttributesWithDefaultAttributesForFile();
        StringBuilder sql = new StringBuilder();

        // Parser state
        boolean inComments = false;
        boolean inSQL =  false;
        boolean inLiteral =  false;
        boolean lastCharacterWasCarriageReturn =  false;
        int lineNumber = 1;
        while (st.hasMoreTokens()) {
            String line = st.nextToken();
            if (line.equals("\n")) { //$NON-NLS-1$
                //LF or CRLF
                if (inSQL)
                    sql.append("\n"); //$NON-NLS-1$
                // When CRLF counts as one newline, the LF after a CR does not add to the count,
                // because the CR already did.
                if ( ! carriageReturnPlusLineFeedIsOnlyOneNewLine_ || ! lastCharacterWasCarriageReturn) {
                    lineNumber++;
                }
                lastCharacterWasCarriageReturn = false;
                continue;
            }
            if (line.equals("\r")) //$NON-NLS-1$
            {
                //CR
                if (inSQL)
                    sql.append("\r"); //$NON-NLS-1$
                lineNumber++;
                lastCharacterWasCarriageReturn = true;
                continue;
            }

            lastCharacterWasCarriageReturn = false;
            // Spaces and tabs are removed only for the comment-start and key/value checks; the SQL
            // text is taken from the unmodified line.
            String shortLine = line.replace(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
            shortLine = shortLine.replace("\t", ""); //$NON-NLS-1$ //$NON-NLS-2$
            
            // Check for a closing of a /**/ comment block that may contain a statement delimiter.
            if (line.matches(".*?\\*/[\\s\\t]*")) { //$NON-NLS-1$
                // Closing of a single line comment has been seen.  Check to see if the comment started on the current line.
                String current = sql.toString();
                current = current + line;
                if (current.matches("[\\s\\t]*/\\*(?:.|[\\n])*?\\*/[\\s\\t]*")) { //$NON-NLS-1$
                    // Comment is on a single line.  Empty the current line accumulator because otherwise the comment might
                    // be considered part of the SQL.  Don't flip the inSQL flag to true so the comment isn't included in the
                    // resulting text for the SQL statement.
                    sql.setLength(0);
                    // Close any existing block of comments.
                    inComments = false;
                    //It's very important to keep going here, otherwise we'd append the entire comment line to the sql.
                    continue;
                }
            }

            // If we're currently not in SQL statement yet
            if (!inSQL) {
                String current = sql.toString();
                // Clears whitespace left over from earlier lines before a statement starts, so a
                // statement's text does not begin with blank lines.
                if (current.matches("[\\s\\t]*")) { //$NON-NLS-1$
                    // If the SQL statement consists of whitespace, let's empty the
                    // StringBuilder to keep it from growing large with
                    // large comment sections and whitespace at the beginning of the line.
                    //
                    // This line generally gets run once at the beginning of every new "sql"
                    sql.setLength(0);
                }
            }

            // Lines starting with the comment start are not processed as SQL unless we are inside a block comment
            //we do NOT handle a comment starting sql statement
            if ( inComments || !shortLine.startsWith(commentStart_)) {
                //process the line
                int n = line.length();
                // Quote and block-comment state is kept across lines, so a literal or comment that
                // spans lines is tracked correctly.
                for (int i = 0; i < n; i++) {
                    char ch = line.charAt(i);

                    //whether or not we are in a string literal
                    if ( (!inComments) && ch == '\'') //$NON-NLS-1$
                        inLiteral = !inLiteral;

                    //if we have at least 2 characters remaining
                    if (i < n - 1) {
                        if (!inLiteral) {
                            if (ch == '/' && line.charAt(i + 1) == '*') {
                                // Open a block of comments
                                inComments = true;
                            } else if (ch == '*' && line.charAt(i + 1) == '/') {
                                // close a block of comments
                                inComments = false;
                            }
                        }
                    }

                    //in our statement now, the first bit of which was between the last ";" and here
                    if ((!inComments) && ch != ' ' && ch != '\t')
                        inSQL = true;

                    //is this a line-item delimiter (and NOT inside a comment)
                    if (!inComments && !inLiteral && ch == delimiter_.charAt(0)) {
                        //strip out the value of any embedded comments from the portion to the right of the delimiter
                        //for comparison purposes ONLY to see if this is really the single line-item delim secquence
                        String rightSide = line.substring(i);
                        rightSide = rightSide.replaceAll("/\\*.*?\\*/", ""); //$NON-NLS-1$ //$NON-NLS-2$
                        //check whether the remaining text begins with the delimiter sequence
                        if (rightSide.startsWith(delimiter_)) {
                            //strip out the line-delimiter sequence so it's the empty string and append
                            String lineSequenceTrailer = rightSide.substring(delimiter_.length());
                            //only allow whitespace or whitespace plus (one or more) comments after the delim, since
                            //the net effect of that (if from a user's perspective) is that is the actual first characters
                            //of the NEXT line-item
                            if (lineSequenceTrailer.matches("[\\s\\t]*(?:/\\*.*)??")) { //$NON-NLS-1$

                                // The statement is recorded with the current line number, which is
                                // the line holding the delimiter, not the line where the statement
                                // began.
                                appendSql(statementsInInputFile, sql, stmtAttrib, lineNumber);
                                inSQL = false;
                                stmtAttrib = createPDQXmlStatementAttributesWithDefaultAttributesForFile();
                                // The comment after the delimiter starts the next buffer. Because
                                // inSQL is false, that buffer is cleared later if it holds only
                                // whitespace.
                                sql.append(rightSide.substring(delimiter_.length()));
                                break; //out, to keep the comment just beyond the delimiter from being processed as part of the ensuing new line item
                            }
                        }
                    }
                    sql.append(ch);
                }
            }

            // Attribute comments are read only between statements. A comment line inside a
            // statement is skipped without applying its attributes.
            if (!inComments && !inSQL && !inLiteral && shortLine.startsWith(commentStart_)) {
                //parse the result set attribute key/value pairs from the comment line
                shortLine = shortLine.substring(commentStart_.length());

                Matcher m = keyValuePattern.matcher(shortLine);
                int index = 0;
                int prevIndex = 0;
                while (m.find(index)) {
                    String key = m.group(1);
                    String value = m.group(2);
                    // Any text before the first key/value pair stops parsing of that line;
                    // attributes already applied are kept.
                    if (index < m.start()) {
                        ToolsLogger.getLogger().log(Level.WARNING, Messages.getText("ERR_SQLFILE_UNEXP_CHARS", String.valueOf(lineNumber), shortLine.substring(index, m.start()))); //$NON-NLS-1$
                        break;
                    }
                    if (key.equals("resultSetType")) { //$NON-NLS-1$
                        stmtAttrib.setType(getRSType(value));
                    } else if (key.equals("resultSetConcurrency")) { //$NON-NLS-1$
                        stmtAttrib.setConcurrency(getRSConcurrency(value));
                    } else if (key.equals("resultSetHoldability")) { //$NON-NLS-1$
                        stmtAttrib.setHoldability(getRSHoldability(value));
                    } else {
                        ToolsLogger.getLogger().log(Level.WARNING, Messages.getText("ERR_SQLFILE_UNEXP_KEYVALUE", String.valueOf(lineNumber), key + "=" + value)); //$NON-NLS-1$ //$NON-NLS-2$
                        break; // out of the loop
                    }

                    prevIndex = index;
                    index = m.end();
                    // Ends cleanly when the last pair reaches the end of the line, for example
                    // "resultSetType=X".
                    if (index >= shortLine.length()) {
                        // We're done
                        break;
                    }

                    char lastChar = shortLine.charAt(index);
                    if (lastChar != ',') {
                        ToolsLogger.getLogger().log(Level.WARNING, Messages.getText("ERR_SQLFILE_UNEXP_CHAR_COMMA", String.valueOf(lineNumber), String.valueOf(lastChar))); //$NON-NLS-1$
                        break; // out of the loop
                    }
                    // Advance to look for the next key
                    index++;
                    if (index >= shortLine.length()) {
                        // We're done, the line ends with a comma
                        break;
                    }
                }
                // prevIndex is the start of the last accepted pair, not the unread remainder, so
                // this warning can show text that was already applied.
                if (prevIndex > 0 && prevIndex < shortLine.length() - 1) {
                    ToolsLogger.getLogger().log(Level.WARNING, Messages.getText("ERR_SQLFILE_UNEXP_CHARS_IGNORED", String.valueOf(lineNumber), shortLine.substring(prevIndex))); //$NON-NLS-1$                     
                }
            }
        }
        if (inComments) {
            ToolsLogger.getLogger().log(Level.WARNING, Messages.getText("ERR_SQLFILE_EOF_COMMENT")); //$NON-NLS-1$ 
        }
        // A final statement without a delimiter is still recorded. A trailing comment-only buffer
        // is not, because inSQL stays false for it.
        if (inSQL) {
            appendSql(statementsInInputFile, sql, stmtAttrib, lineNumber);
        }

        return statementsInInputFile;
    }

    private void appendSql(List<PDQXmlStatementForGeneratePureQueryXml> statementsInInputFile, StringBuilder sql, PDQXmlStatementAttributes stmtAttrib, int lineNumber) {
        PDQXmlStatementForGeneratePureQueryXml statement = new PDQXmlStatementForGeneratePureQueryXml();
        statementsInInputFile.add(statement);
        // A new statement never has a descriptor yet, so the parsed attributes are always used as
        // its defaults here.
        PDQXmlStatementDescriptor sd = getStatementDescriptor(statement, stmtAttrib);
        sd.setSql(sql.toString());
        sd.setLineNumber(lineNumber);
        //Determine whether the statement descriptor's statement attributes differ from the those specified at the input
        //file level
        statementAttributesVary_ |= this.doStatementAttributesDifferFromDefaults(sd);
        // The buffer is reused for the next statement, so it is cleared only after its text has
        // been copied into the descriptor.
        sql.setLength(0);
    }

    private static int getRSType(String rsType)
    {
        // The key/value pattern always captures a value, so these null branches are not taken when
        // called from the parser.
        if (rsType == null)
            return ResultSet.TYPE_FORWARD_ONLY;
        return XmlTags.getCursorTypeNumber(rsType);
    }

    private static int getRSConcurrency(String rsConcurrency)
    {
        if (rsConcurrency == null)
            return ResultSet.CONCUR_READ_ONLY;
        return XmlTags.getConcurrencyNumber(rsConcurrency);
    }

    private static int getRSHoldability(String rsHoldability)
    {
        if (rsHoldability == null)
            return ResultSet.HOLD_CURSORS_OVER_COMMIT;
        return XmlTags.getHoldabilityNumber(rsHoldability, ResultSet.HOLD_CURSORS_OVER_COMMIT);
    }

    private static void readToStringBuilder(Reader input, StringBuilder output) throws IOException
    {
        char[] c = new char[1024];
        int count;
        while ((count = input.read(c, 0, 1024)) != -1) {
            output.append(c, 0, count);
        }
    }

    private static String readToString(Reader input) throws IOException
    {
        StringBuilder output = new StringBuilder();
        readToStringBuilder(input, output);
        return output.toString();
    }
}
