/*
 * Rewrites and inspects SQL text with regular expressions to prepare statements for static
 * binding. For single-row queries it adds FETCH FIRST ROW ONLY and an INTO host-variable list. It
 * also appends FOR UPDATE or FOR READ ONLY, adds FOR :H ROWS and a NOT ATOMIC clause to MERGE
 * statements, strips a trailing semicolon, and formats SQL as Java comment or string-literal text.
 * Most checks first call getIgnoreRanges to find block comments, -- comments and quoted runs, then
 * skip regex matches that start inside those ranges or blank the ranges with spaces. Blanking
 * keeps the string's length, so an index found in a blanked copy is used directly on the original
 * SQL. The compiled patterns are static and shared, and each call builds its own Matcher.
 */
package com.ibm.pdq.tools.internal.binder;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.parser.EscapeLexer;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.tools.internal.ToolsLogger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members: the regex fragments below are concatenated into the compiled Pattern
 * fields, all compiled with patternFlags.
 */
public class BindLexer {
    
    // All of these regexes should be THREAD SAFE

    static final String COMMENTS = "/\\*(?:.*?)\\*/"; // /* anything */
    /**
     * Matches only when a newline follows, so a -- comment at the very end of the text with no
     * newline after it is not matched.
     */
    static final String SIMPLE_COMMENT = "--[^\\n]*\\n"; // -- anything-except-newline newline
    static final String COMMENTS_OR_WHITESPACE = "((" + COMMENTS + ")|(" + SIMPLE_COMMENT + ")|(\\s))+";
    
    /**
     * FETCH FIRST, an optional row count plus separator, then ROW or ROWS and ONLY, so FETCH FIRST
     * 10 ROWS ONLY and FETCH FIRST ROW ONLY both match.
     */
    static final String FETCH_FIRST_CLAUSE = "FETCH" + COMMENTS_OR_WHITESPACE + "FIRST" + COMMENTS_OR_WHITESPACE
            + "([0-9]+" + COMMENTS_OR_WHITESPACE + ")?ROWS?" + COMMENTS_OR_WHITESPACE + "ONLY";
    /**
     * The optional count may only be the digit 1 followed by a separator, so FETCH FIRST 10 ROWS
     * ONLY fails: the 1 is followed by 0, not whitespace, and ROWS? cannot match 10.
     */
    static final String FETCH_FIRST_ONE_CLAUSE = "FETCH" + COMMENTS_OR_WHITESPACE + "FIRST" + COMMENTS_OR_WHITESPACE
            + "(1" + COMMENTS_OR_WHITESPACE + ")?ROWS?" + COMMENTS_OR_WHITESPACE + "ONLY";
    static final String FETCH_FIRST = "FETCH" + COMMENTS_OR_WHITESPACE + "FIRST";
    
    static final String CONTAINS_FETCH_FIRST = ".+" + FETCH_FIRST_CLAUSE + ".*";
    static final String FETCH_FIRST_ROW = "FETCH FIRST ROW ONLY"; // This string is used for adding an outer "FETCH FIRST ROW ONLY" clause when needed for single row
    static final String UPDATE_START = "FOR" + COMMENTS_OR_WHITESPACE + "UPDATE";
    static final String FOR_UPDATE = "FOR UPDATE";
    /**
     * Matches both FOR READ ONLY and FOR FETCH ONLY.
     */
    static final String READ_ONLY_START = "FOR" + COMMENTS_OR_WHITESPACE + "((READ)|(FETCH))" + COMMENTS_OR_WHITESPACE + "ONLY";
    static final String FOR_READ_ONLY = "FOR READ ONLY";
    static final String OPTIMIZE_FOR_START = "OPTIMIZE" + COMMENTS_OR_WHITESPACE + "FOR" + COMMENTS_OR_WHITESPACE + "[0-9]+" + COMMENTS_OR_WHITESPACE + "ROWS?";
    /**
     * WITH followed by one of the isolation codes CS, UR, RR or RS.
     */
    static final String ISOLATION_START = "WITH" + COMMENTS_OR_WHITESPACE + "((CS)|(UR)|(RR)|(RS))";
    static final String QUERYNO_START = "QUERYNO" + COMMENTS_OR_WHITESPACE + "[0-9]+";
    static final String SKIP_LOCKED_DATA_START = "SKIP" + COMMENTS_OR_WHITESPACE + "LOCKED" + COMMENTS_OR_WHITESPACE + "DATA";
    /**
     * Any one trailing select clause, each needing at least one separator before it, followed by
     * anything. It is used with matches() on the text after a FETCH FIRST clause, and with find()
     * to locate where such trailing clauses begin.
     */
    static final String SELECT_STATEMENT_CLOSE =
        "(("
            + COMMENTS_OR_WHITESPACE
            + UPDATE_START
        + ")|("
            + COMMENTS_OR_WHITESPACE
            + READ_ONLY_START
        + ")|("
            + COMMENTS_OR_WHITESPACE
            + OPTIMIZE_FOR_START
        + ")|("
            + COMMENTS_OR_WHITESPACE
            + ISOLATION_START
        + ")|("
            + COMMENTS_OR_WHITESPACE
            + QUERYNO_START
        + ")|("
            + COMMENTS_OR_WHITESPACE
            + SKIP_LOCKED_DATA_START
        + "))"
        + ".*"
    ;
    /**
     * Matches the empty string too, unlike COMMENTS_OR_WHITESPACE, which needs at least one item.
     */
    public static final String EMPTY_OR_WHITESPACE = "(\\s)*";
    /**
     * Each \n or \r is a separate line end, so \r\n gives two matches.
     */
    public static final String LINE_END = "[\n\r]";
    public static final String COMMENT_LINE_START = " * ";
    public static final String QUOTE_START = "    \"";
    public static final String QUOTE_END = "\"";
    /**
     * Holds a backslash followed by n, so generated Java source reads \n" + rather than breaking
     * the literal.
     */
    public static final String QUOTED_LINE_END = "\\n\" +";
    
    static final String SUBSTATEMENT = "\\([^)]*\\)";
    static final String DELIMITED_IDENTIFIER_SINGLE = "'[^']*'";
    static final String DELIMITED_IDENTIFIER_DOUBLE = "\"[^\"]*\"";
    /**
     * The separators required on both sides stop FROM inside longer words from matching; the match
     * starts at the first separator, not at the F.
     */
    static final String FROM = "" + COMMENTS_OR_WHITESPACE + "FROM" + COMMENTS_OR_WHITESPACE;
    static final String SIMPLE_FROM = "FROM";
    /**
     * USING ( VALUES ( ... ) ) where the inner list contains no ')' and only plain whitespace, not
     * comments, may appear between the tokens.
     */
    static final String MERGE_USING = "USING" + "(\\s)*\\((\\s)*VALUES" + "(\\s)*\\([^)]+\\)(\\s)*\\)";
    /**
     * Row-count clause inserted into MERGE statements; :H is kept as literal text.
     */
    static final String MULTI_ROW_CLAUSE = " FOR :H ROWS ";
    
    
    /**
     * The set-operator patterns need separators on both sides, like FROM.
     */
    static final String UNION = "" + COMMENTS_OR_WHITESPACE + "UNION" + COMMENTS_OR_WHITESPACE;
    static final String INTERSECT = "" + COMMENTS_OR_WHITESPACE + "INTERSECT" + COMMENTS_OR_WHITESPACE;
    static final String EXCEPT = "" + COMMENTS_OR_WHITESPACE + "EXCEPT" + COMMENTS_OR_WHITESPACE;
    
    /**
     * DOTALL lets '.' cross line breaks, which the block-comment pattern and the trailing .* of
     * the close pattern rely on; CASE_INSENSITIVE with UNICODE_CASE lets lowercase keywords match.
     */
    public static final int patternFlags = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL;
    
    // Precompiled, thread-safe patterns
    
    public static final Pattern regExPatternContainsFetchFirst = Pattern.compile(CONTAINS_FETCH_FIRST, patternFlags);
    public static final Pattern regExPatternFetchFirst = Pattern.compile(FETCH_FIRST_CLAUSE, patternFlags);
    public static final Pattern regExPatternFetchFirstOne = Pattern.compile(FETCH_FIRST_ONE_CLAUSE, patternFlags);
    public static final Pattern regExPatternFetchFirstOneMissing = Pattern.compile(FETCH_FIRST_ROW, patternFlags);
    public static final Pattern regExPatternFetchRows = Pattern.compile(FETCH_FIRST, patternFlags);
    public static final Pattern regExPatternUpdate = Pattern.compile(UPDATE_START, patternFlags);
    public static final Pattern regExPatternReadOnly = Pattern.compile(READ_ONLY_START, patternFlags);
    public static final Pattern regExPatternOptimizeFor = Pattern.compile(OPTIMIZE_FOR_START, patternFlags);
    public static final Pattern regExPatternIsolation = Pattern.compile(ISOLATION_START, patternFlags);
    public static final Pattern regExPatternQueryNo = Pattern.compile(QUERYNO_START, patternFlags);
    public static final Pattern regExPatternSkipLockedData = Pattern.compile(SKIP_LOCKED_DATA_START, patternFlags);
    public static final Pattern regExPatternSelectStatementClose = Pattern.compile(SELECT_STATEMENT_CLOSE, patternFlags);
    public static final Pattern regExPatternEmptyOrWhitespace = Pattern.compile(EMPTY_OR_WHITESPACE, patternFlags);
    public static final Pattern regExPatternLineEnd = Pattern.compile(LINE_END, patternFlags);
    public static final Pattern regExPatternComments = Pattern.compile(COMMENTS, patternFlags);
    public static final Pattern regExPatternCommentsOrWhitespace = Pattern.compile(COMMENTS_OR_WHITESPACE, patternFlags);
    public static final Pattern regExPatternDelimitedIdSingle = Pattern.compile(DELIMITED_IDENTIFIER_SINGLE, patternFlags);
    public static final Pattern regExPatternDelimitedIdDouble = Pattern.compile(DELIMITED_IDENTIFIER_DOUBLE, patternFlags);
    public static final Pattern regExPatternSubstatement = Pattern.compile(SUBSTATEMENT, patternFlags);
    public static final Pattern regExPatternFrom = Pattern.compile(FROM, patternFlags);
    public static final Pattern regExPatternSimpleComment = Pattern.compile(SIMPLE_COMMENT, patternFlags);
    
    public static final Pattern regExPatternMergeUsing = Pattern.compile(MERGE_USING, patternFlags);    
    
    public static final Pattern regExPatternUnion = Pattern.compile(UNION, patternFlags);
    public static final Pattern regExPatternIntersect = Pattern.compile(INTERSECT, patternFlags);
    public static final Pattern regExPatternExcept = Pattern.compile(EXCEPT, patternFlags);


    /**
     * Returns the query with all of the necessary modifications to support single row query binds.
     * This method adds a "SELECT [valCol1, valCol2... ] INTO [? [,?...]] ... FETCH FIRST ROW ONLY"
     * binding.
     * 
     * @param inputSql Query to modify
     * @param sqlStatementType Type of input query; assumed to be SINGLE_ROW_QUERY, QUERY, or VALUES.
     * @param numOutputHostVars Number of output host variables
     * @param indexOutputHostVars Output parameter providing index after which to insert new host
     *            variables
     * @return The query with all of the necessary modifications to support single row query binds
     *         using the additional host variables
     */
    public static String getSingleRowQuery(String inputSql, SqlStatementType sqlStatementType, int numOutputHostVars,
            int[] indexOutputHostVars) {
        String outputSql = inputSql;
        
        // VALUES statements never get the added clause; other types get FETCH FIRST ROW ONLY only
        // when no FETCH FIRST clause already ends the outer query.
        if((!outerFetchFirstExists(inputSql)) && (SqlStatementType.VALUES != sqlStatementType)) { // Don't add to VALUES statements
            outputSql = addNewOuterFetchFirst(inputSql);
        }
        
        // Runs on the possibly extended text, so the INTO list is placed in the final statement;
        // indexOutputHostVars[0] is filled in here.
        outputSql = addSelectIntoHostVars(outputSql, sqlStatementType, numOutputHostVars, indexOutputHostVars);
        return outputSql;
    }
    
    /**
     * Makes a MERGE statement multi-row. It inserts FOR :H ROWS before the parenthesis that closes
     * USING (VALUES (...)); if that shape is not found, it inserts it before the first ) AS, else
     * the first ) ON. It then appends the NOT ATOMIC clause when the notAtomicCont pattern finds
     * none.
     */
    public static String getMergeWithMultiRowClause(String sql) {
    	// Matching on the blanked copy keeps quoted text and comments from matching, and because
    	// blanking keeps the length, indices from temp apply to sql.
    	String temp = getSQLWithoutQuotedIds(sql);
    	Matcher m = regExPatternMergeUsing.matcher(temp);
    	String multi_row_clause = MULTI_ROW_CLAUSE;
		String not_atomic_clause = " NOT ATOMIC CONTINUE ON SQLEXCEPTION ";
    	if (m.find()) {
	    	// Fallback if no closing parenthesis is found: the index of the last character of the
	    	// regex match, its final ')'.
	    	int location = m.end() -1;
	    	// Find the parenthesis that closes the USING (VALUES ...) clause
	    	int level=0;
	    	int start = m.start();
	    	// skip USING
	    	start = temp.indexOf('(', start);
	    	start++;
	    	// skip (VALUES
	    	start = temp.indexOf('(', start);
	    	// From the row list's '(' the level goes to 1, back to 0 at its ')', and to -1 at the
	    	// next unmatched ')', which closes USING ( ... ); e.g. USING (VALUES (?, ?)) AS S
	    	// becomes USING (VALUES (?, ?) FOR :H ROWS ) AS S.
	    	for (int i=start; i < temp.length(); i++){
	    		char c = temp.charAt(i);
	    		if (c == '(')
	    			level++;
	    		else if (c == ')'){
	    			level--;
	    			if (level == -1) {
	    				location = i;
	    				break;
	    			}
	    		}
	    	}
	    	sql = sql.substring(0, location) + multi_row_clause + sql.substring(location);
    	}

    	// Skipped when the clause is present, whether inserted above or already in the input. The
    	// replacement consumes the ')' and writes it back after the clause, so the clause lands
    	// just before the first ) AS, otherwise the first ) ON.
    	if (!sql.contains(multi_row_clause)) {
	    	Pattern AS_Pat = Pattern.compile("(\\)\\s*[Aa][Ss])\\s+");
	    	Pattern noAS_Pat = Pattern.compile("(\\)\\s*[Oo][Nn])\\s*");
	    	Matcher m1 = AS_Pat.matcher(sql);
	    	Matcher m2 = noAS_Pat.matcher(sql);
	    	StringBuffer sb = new StringBuffer();
	    	if (m1.find()) {
	    		m1.appendReplacement(sb,  multi_row_clause + " )" + " AS ");
	        	m1.appendTail(sb);
	        	sql = sb.toString();
	    	} else if (m2.find()) {
	    		m2.appendReplacement(sb,  multi_row_clause + " )" + " ON ");
	        	m2.appendTail(sb);
	        	sql = sb.toString();
	    	}
    	}
       	// Appends NOT ATOMIC CONTINUE ON SQLEXCEPTION at the end when the notAtomicCont pattern
       	// finds no match.
       	Matcher matcher = StaticProfileConstants.notAtomicCont.matcher(sql);
    	if (!matcher.find())
    		sql += not_atomic_clause;
    	return sql;
    }
    
    /**
     * Returns sql with every comment and quoted run blanked to spaces; the result has the same
     * length, so its positions line up with sql.
     */
    public static String getSQLWithoutQuotedIds(String sql){
    	Iterable<int[]> ignoreRanges = getIgnoreRanges(sql);
    	String stripped = sql;
        for(int[] range : ignoreRanges){
            stripped = replaceRangeWithWhitespace(range, stripped);
        }
        return stripped;
    }

    /**
     * Appends FOR UPDATE unless an update or read-only clause already appears outside comments and
     * quotes; the read-only variant below applies the same test.
     */
    public static String getQueryWithUpdateClause(String inputSql) {
        String outputSql = inputSql;
        
        if (!updateClauseExists(inputSql) && !readOnlyClauseExists(inputSql)) {
            outputSql = addUpdateClause(inputSql);
        }
        
        return outputSql;
    }
    
    public static String getQueryWithReadOnlyClause(String inputSql) {
        String outputSql = inputSql;
        
        if (!updateClauseExists(inputSql) && !readOnlyClauseExists(inputSql)) {
            outputSql = addReadOnlyClause(inputSql);
        }
        
        return outputSql;
    }

    private static boolean updateClauseExists(String sql) {
        boolean exists = false;
        // Matches are made on the raw text and discarded only when they start inside a comment or
        // quoted run.
        Iterable<int[]> ignoreRanges = BindLexer.getIgnoreRanges(sql);
        
        Matcher updateMatcher = regExPatternUpdate.matcher(sql);
        if (BindLexer.find(updateMatcher, ignoreRanges)) {
            exists = true;
        }
        
        return exists;
    }

    private static boolean readOnlyClauseExists(String sql) {
        boolean exists = false;
        Iterable<int[]> ignoreRanges = BindLexer.getIgnoreRanges(sql);
        
        Matcher updateMatcher = BindLexer.regExPatternReadOnly.matcher(sql);
        if (BindLexer.find(updateMatcher, ignoreRanges)) {
            exists = true;
        }
        // A second test with the shared forFetchOnlyPat pattern; either match makes the result
        // true.
        updateMatcher = StaticProfileConstants.forFetchOnlyPat.matcher(sql);
        if (BindLexer.find(updateMatcher, ignoreRanges)) {
            exists = true;
        }
        
        return exists;
    }
    
    /**
     * Appends at the very end, after any trailing clauses already present.
     */
    private static String addUpdateClause(String sql) {
        return sql + " " + FOR_UPDATE;
    }

    private static String addReadOnlyClause(String sql) {
        return sql + " " + FOR_READ_ONLY;
    }

    /**
     * Inserts INTO ? [, ? ...] at the position chosen by getInsertionLocationForIntoClause. It
     * reports, through indexOutputHostVars[0], how many ? markers come before that position.
     */
    private static String addSelectIntoHostVars(String sql, SqlStatementType sqlStatementType, int numOutputHostVars, int[] indexOutputHostVars) {
        String selectIntoSql = null;
        StringBuffer sb = new StringBuffer();
        int insertionLocation = getInsertionLocationForIntoClause(sqlStatementType, sql);
        
        // Zero means no separated FROM was found for a query, or FROM sits at position 0, so there
        // is no place for INTO; this throws rather than building SQL with INTO at the start.
        if(0 == insertionLocation) { // Sanity test
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", sql), null, 11268);
        }
        
        // Count host vars
        int paramCount = 0;
        int paramIndex = 0;
        // The loop ends when the lexer returns -1 or a position at or past the insertion point;
        // e.g. SELECT ?, C1 FROM T WHERE C2 = ? with insertion at FROM counts 1.
        EscapeLexer lexer = new EscapeLexer(sql);
        while(paramIndex < insertionLocation) {
            paramIndex = lexer.findNextNotInQuotedString('?', '?', true, true);
            if(-1 == paramIndex) {
                break;
            }
            if(paramIndex < insertionLocation) {
                paramCount++;
            }
        }
        
        // Only element 0 of the caller's array is written.
        indexOutputHostVars[0] = paramCount;

        // Construct string
        
        sb.append(sql.substring(0, insertionLocation));
        // For numOutputHostVars 3 this yields ' INTO ? , ? , ? '; a count of 0 or 1 still gives
        // one marker.
        sb.append(" INTO ? ");
        for(int k = 2; k <= numOutputHostVars; k++) {
            sb.append(", ? ");
        }
        // For VALUES the insertion point is the text length, so nothing follows.
        if(sql.length() > insertionLocation) {
            sb.append(sql.substring(insertionLocation));
        }
        
        selectIntoSql = sb.toString();
        return selectIntoSql;
    }

    /**
     * Replaces each match with the same number of spaces, so the string length is unchanged.
     */
    private static String replaceMatchWithWhitespace(Pattern pattern, String sql){
        Matcher m = pattern.matcher(sql);
        StringBuffer sb = new StringBuffer();
        
        while (m.find()) {
            m.appendReplacement(sb, "");

            int commentLength = m.end()-m.start();
            for (int i=0; i<commentLength; ++i) {
                sb.append(" ");
            }
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Query types insert before the first top-level FROM, VALUES inserts at the end, and any other
     * type throws.
     */
    private static int getInsertionLocationForIntoClause(SqlStatementType sqlStatementType, String sql) {
        if ((SqlStatementType.QUERY == sqlStatementType) ||
            (SqlStatementType.SINGLE_ROW_QUERY == sqlStatementType)) {
            Iterable<int[]> ignoreRanges = getIgnoreRanges(sql);
            // Comments, quoted text and parenthetical contents are blanked, so a FROM inside a
            // subquery or string is not chosen.
            String stripped = getStrippedStringForFromSearch(sql, ignoreRanges);
            
            // Use FROM locations for query.
            Matcher m = regExPatternFrom.matcher(stripped);
            
            // Since we're not operating on sql, we have to account for the fact that our insertion locations may differ, so
            // when we find the location in "stripped" use it as our starting location and then locate the corresponding location in sql.
            
            int location = 0;
            // The match begins at the separator before FROM, so indexOf from there finds the
            // keyword itself; stripped has sql's length, so the index applies to sql. Returns 0
            // when no FROM matches.
            if(m.find()) {
                location = m.start();
                location = stripped.toUpperCase().indexOf(SIMPLE_FROM, location);
            }
            
            return location;
        } else if (SqlStatementType.VALUES == sqlStatementType) {
            return sql.length();
        } else {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", sqlStatementType), null, 11269);
        }
    }

    /**
     * Blanks the ignore ranges, then parenthetical contents, keeping the length; the ranges should
     * come from getIgnoreRanges on the same sql.
     */
    public static String getStrippedStringForFromSearch(String sql, Iterable<int[]> ignoreRanges) {
        String stripped = sql;
        for(int[] range : ignoreRanges){
            stripped = replaceRangeWithWhitespace(range, stripped);
        }

        // Remove parentheticals
        String temp = replaceParentheticalsContents(stripped);
        
        // If removing the parentheticals leaves nothing but whitespace, keep the string as it was.
        if(temp.trim().length() > 0) {
            stripped = temp;
        }
        return stripped;
    }

    /**
     * Replaces every '(' and everything up to its matching ')' with spaces, nesting included; a
     * ')' with no open '(' is kept. E.g. A (B (C)) D becomes A, nine spaces, then D.
     */
    private static String replaceParentheticalsContents(String stripped) {
        // With no '(' there is nothing to blank, so the input is returned as is.
        if(stripped.indexOf('(') == -1) {
            return stripped;
        }
        StringBuilder sb = new StringBuilder(stripped.length());
        int level = 0;
        sb.setLength(0);
        int n = stripped.length();
        for (int i = 0; i < n; i++) {
            char c = stripped.charAt(i);
            if (c == '(') {
                level++;
                sb.append(' ');
            }
            else if (level > 0) {
                if (c == ')') {
                    level--;
                }
                sb.append(' ');
            }
            else {
                sb.append(c);
            }
        }
        stripped = sb.toString();
        return stripped;
    }
   
    /**
     * More than one top-level FROM with separators around it makes this true; two SELECTs joined
     * by UNION also give two matches.
     */
    private static boolean usesFromAsIdentifier(String sql, Iterable<int[]> ignoreRanges) {
        boolean usesFromAsIdentifier = false; // false by default
        
        String stripped = getStrippedStringForFromSearch(sql, ignoreRanges);
        Matcher m = regExPatternFrom.matcher(stripped);
        int matches=0;
        while(m.find()) {
            matches++;
        }
        if(matches > 1) {
            usesFromAsIdentifier = true;
        }
        return usesFromAsIdentifier;
    }
    
    /**
     * With no top-level FROM, returns true when UNION, INTERSECT or EXCEPT appears between
     * separators anywhere in the stripped text. With exactly one FROM it returns false. With two
     * or more it is true when such an operator appears anywhere in the stripped text.
     */
    @SuppressWarnings("unused")
    private static boolean usesUnionOrIntersectOrExcept(String sql, Iterable<int[]> ignoreRanges) {
        String stripped = getStrippedStringForFromSearch(sql, ignoreRanges);
        Matcher m = regExPatternFrom.matcher(stripped);
        
        // Look for a union/intersect/except, with parenthetical contents blanked out.
        //  FROM columns
        //  WHERE column IN (select * from foo where path = val)
        //  union
        //  select * from bar
        
        if (!m.find()){ // Find the first FROM
            m = regExPatternUnion.matcher(stripped);
            if (m.find())
                return true;
            m = regExPatternIntersect.matcher(stripped);
            if (m.find())
                return true;
            m = regExPatternExcept.matcher(stripped);
            if (m.find())
                return true;
        }
        else {
            do {
                int firstFrom = m.end(); // first from
                if (m.find()) { // while have a second from let it become the first from in the next iteration
                    int secondFrom = m.start(); // second from 
                    String middle = stripped.substring(firstFrom, secondFrom);
                    Matcher m2 = regExPatternUnion.matcher(stripped);
                    if (m2.find())
                        return true;
                    m2 = regExPatternIntersect.matcher(stripped);
                    if (m2.find())
                        return true;
                    m2 = regExPatternExcept.matcher(stripped);
                    if (m2.find())
                        return true;
                }
            }
            while(m.find());
        }
        
        return false;
    }
    
    /**
     * Returns true if the SQL is eligible for single row binding fix, false if not.
     * 
     * @param sql Query to whose eligibility will be verified
     * @return true if the query is eligible, false if not.
     * 
     * @see BindLexer#getSingleRowQuery(String, SqlStatementType, int, int[])
     * 
     */
    public static boolean isSingleRowEligible(String sql){
        // Each check counts only matches that start outside comments and quotes; the first
        // disqualifying clause returns false.
        try {
            Iterable<int[]> ignoreRanges = BindLexer.getIgnoreRanges(sql);
                 
            // Check for following strings:
            //
            //  Statements with "FOR UPDATE" are not eligible
            if(BindLexer.find(BindLexer.regExPatternUpdate.matcher(sql), ignoreRanges)) {
                return false;
            }
            //  Statements with "OPTIMIZE FOR n ROWS" are not eligible
            if(BindLexer.find(BindLexer.regExPatternOptimizeFor.matcher(sql), ignoreRanges)) {
                return false;
            }
            // Statements with "FOR READ ONLY" or "FOR FETCH ONLY" are not eligible
            if(BindLexer.find(BindLexer.regExPatternReadOnly.matcher(sql), ignoreRanges)) {
                return false;
            }
            //  An existing FETCH FIRST clause must be FETCH FIRST ROW ONLY
            if(BindLexer.find(BindLexer.regExPatternFetchFirst.matcher(sql), ignoreRanges)){
                // Should be a single 'FETCH FIRST 1 ROWS ONLY'.
                int[] range = getRangeLastFetchFirst(sql, ignoreRanges);
                // range holds the bounds of the last FETCH FIRST clause outside ignored text. That
                // text is tested alone, so FETCH FIRST 10 ROWS ONLY makes the query ineligible
                // while FETCH FIRST 1 ROW ONLY passes.
                String fetchFirst = sql.substring(range[0], range[1]);
                Iterable<int[]> fetchFirstIgnoreRanges = BindLexer.getIgnoreRanges(fetchFirst);
                if (!BindLexer.find(BindLexer.regExPatternFetchFirstOne.matcher(fetchFirst), fetchFirstIgnoreRanges))
                    return false;
            }
            //  Cannot use FROM as an identifier -- we need to verify the presence of only one FROM token
            if(usesFromAsIdentifier(sql, ignoreRanges)) {
                return false;
            }
            //  Cannot use UNION, INTERSECT or EXCEPT.  Skip over any parenthetical contents.
            if(usesUnionOrIntersectOrExcept(sql, ignoreRanges)) {
                return false;
            }
            
            return true;
        }
        
        catch(Throwable t) {
            // If anything goes wrong, don't allow single row logic.
            return false;
        }
    }
    
    /**
     * Scans every match, not just the first, and returns true if any one starts outside the ignore
     * ranges; only the start index is tested.
     */
    private static boolean find(Matcher matcher, Iterable<int[]> ignoreRanges) {
        boolean matches = false;
        while(matcher.find()) {
            boolean inIgnores = isInRange(matcher.start(), ignoreRanges);
            if(!inIgnores) {
                matches = true; // match was found that is not in ignore ranges.
            }
        }
        return matches;
    }

    /**
     * True when the last FETCH FIRST clause outside comments and quotes is followed only by
     * separators or trailing select clauses. A clause inside a subquery, as in ... FETCH FIRST 1
     * ROW ONLY) X, is followed by ) X and does not count.
     */
    public static boolean outerFetchFirstExists(String sql) {
        // The query contains an "outside query" fetch first clause
        boolean exists = false;

        Iterable<int[]> ignoreRanges = BindLexer.getIgnoreRanges(sql);

        // True if FETCH FIRST [n] ROWS ONLY and ONLY the FETCH FIRST clause exist (i.e. isOuterFetchFirst returns true on the FETCH FIRST clause).
        Matcher fetchFirstMatcher = BindLexer.regExPatternFetchFirst.matcher(sql);
        if (BindLexer.find(fetchFirstMatcher, ignoreRanges)){
            int[] range = getRangeLastFetchFirst(sql, ignoreRanges);
            if (isOuterFetchFirst(range[1], sql))
                exists = true;
        }

        return exists;
    }

    /**
     * Keeps the last match whose start lies outside the ranges and returns {0, 0} when there is
     * none, so callers first confirm a match with find.
     */
    private static int[] getRangeLastFetchFirst(String sql, Iterable<int[]> commentRanges) {
        int lastStart = 0;
        int lastEnd = 0;
        Matcher fetchFirstMatcher = BindLexer.regExPatternFetchFirst.matcher(sql);
        while (fetchFirstMatcher.find()){
            boolean insideComment = isInRange(fetchFirstMatcher.start(), commentRanges);
            if (!insideComment) {
                lastStart = fetchFirstMatcher.start();
                lastEnd = fetchFirstMatcher.end();
            }
        }
        return new int[]{lastStart, lastEnd};
    }

    private static boolean isOuterFetchFirst(int end, String sql) {
        boolean isOuterFetchFirst = false;

        // It is assumed that the index is already outside of a comment.

        // Get the substring from the end of the last find until the end of the query.
        // That section should be empty or matched by a close statement (like "FOR UPDATE" or "WITH ...")

        String remainderAfterLastFind = sql.substring(end);

        // A remainder of ' WITH UR' matches the close pattern; an empty remainder matches only
        // EMPTY_OR_WHITESPACE, since the other two need at least one character.
        if(BindLexer.regExPatternSelectStatementClose.matcher(remainderAfterLastFind).matches()
                || BindLexer.regExPatternEmptyOrWhitespace.matcher(remainderAfterLastFind).matches()
                || regExPatternCommentsOrWhitespace.matcher(remainderAfterLastFind).matches()){
            isOuterFetchFirst = true;
        }
        return isOuterFetchFirst;
    }

    /**
     * Ranges are half-open: the start is inside, the end is not.
     */
    private static boolean isInRange(int value, Iterable<int[]> ranges){
        boolean inRange = false;
        for(int[] range : ranges){
            if(value >= range[0] && value < range[1]){
                inRange = true;
                break;
            }
        }
        return inRange;
    }

    /**
     * Repeatedly takes the earliest block comment, single-quoted run, double-quoted run or --
     * comment in the working copy, records its [start, end) range and blanks it, until none is
     * left.
     */
    public static Iterable<int[]> getIgnoreRanges(String sql){

        List<int[]> ranges = new LinkedList<int[]>();
        String sqlMinusIgnores = sql;
        int lastMatch = 0;
        while (lastMatch < sql.length()) {
            int[] range =  {0, 0};
            // Keys are start positions, so the first entry is the earliest candidate. Taking the
            // earliest means a quote inside a comment, or comment markers inside a quote, fall
            // within the outer range and are blanked with it. The four patterns begin with
            // different characters, so no two share a key.
            TreeMap<Integer, Matcher> sortedMatches = new TreeMap<Integer, Matcher>();

            // Put the new matches in the map
            Matcher commentsMatcher = BindLexer.regExPatternComments.matcher(sqlMinusIgnores);
            if (commentsMatcher.find()) {
                sortedMatches.put(commentsMatcher.start(), commentsMatcher);
            }

            Matcher singleDelimiterMatcher = regExPatternDelimitedIdSingle.matcher(sqlMinusIgnores);
            if (singleDelimiterMatcher.find()) {
                sortedMatches.put(singleDelimiterMatcher.start(), singleDelimiterMatcher);
            }

            Matcher doubleDelimiterMatcher = regExPatternDelimitedIdDouble.matcher(sqlMinusIgnores);
            if (doubleDelimiterMatcher.find()) {
                sortedMatches.put(doubleDelimiterMatcher.start(), doubleDelimiterMatcher);
            }

            Matcher simpleCommentMatcher = BindLexer.regExPatternSimpleComment.matcher(sqlMinusIgnores);
            if (simpleCommentMatcher.find()) {
                sortedMatches.put(simpleCommentMatcher.start(), simpleCommentMatcher);
            }

            // See if there are any matches at all
            Iterator<Map.Entry<Integer, Matcher>> entries = sortedMatches.entrySet().iterator();
            if (entries != null && entries.hasNext()) {
                // There was at least one match; get the first from the sorted map
                Map.Entry<Integer, Matcher> firstMatch = entries.next();
                Matcher m = firstMatch.getValue();
                range[0] = m.start();
                range[1] = m.end();
                ranges.add(range);
                // Blanking keeps the length, so later ranges are still positions in the original
                // sql, and text already covered cannot match again.
                sqlMinusIgnores = replaceRangeWithWhitespace(range, sqlMinusIgnores);
                // This ends the loop only when a range reaches the end of the text; otherwise the
                // loop stops when no candidate is found.
                lastMatch = range[1];
            }
            else {
                // There were no matches; we're done.
                lastMatch = sql.length();
            }
        }
        return ranges;
    }

    /**
     * Needs 0 <= range[0] <= range[1] <= sql.length(); returns a new string of the same length
     * with that span turned into spaces.
     */
    private static String replaceRangeWithWhitespace(int[] range, String sql) {
        StringBuffer sb = new StringBuffer();
        sb.append(sql.substring(0, range[0]));

        int length = range[1] - range[0];
        for(int i = 0; i < length; i++){
            sb.append(' ');
        }

        sb.append(sql.substring(range[1]));
        return sb.toString();
    }

    /**
     * Appends FETCH FIRST ROW ONLY at the end, or before the first trailing select clause if one
     * is found. E.g. SELECT * FROM T WITH UR becomes SELECT * FROM T FETCH FIRST ROW ONLY  WITH
     * UR.
     */
    private static String addNewOuterFetchFirst(String sql) {
        String retVal = sql + " " + FETCH_FIRST_ROW;

        Matcher statementCloseMatcher = regExPatternSelectStatementClose.matcher(sql);
        if(statementCloseMatcher.find()) {
            int insertionIndex = statementCloseMatcher.start();
            retVal = sql.substring(0, insertionIndex) + " " + FETCH_FIRST_ROW + " " + sql.substring(insertionIndex);
        }
        return retVal;
    }

    /**
     * Formats text as lines of a Java block comment: each line starts with indent plus ' * ', and
     * a newline ends the result. E.g. A\nB with a two-space indent gives '   * A\n   * B\n'.
     */
    public static String getJavaLineBreakCommentedString(String inputString, String indent)
    {
        String lineStart = indent + COMMENT_LINE_START;
        String lineEnd = "\n";
        StringBuffer outputBuffer= new StringBuffer();

        String escapedEndComment = inputString.replace("*/", "*\\/");
        
        Matcher m = BindLexer.regExPatternLineEnd.matcher(escapedEndComment);
        // $0 re-inserts the matched line-end character before the next line's prefix.
        String matchedExpression = "$0";  // Appends whatever string matched
        
        while (m.find()) {
            m.appendReplacement(outputBuffer, matchedExpression + lineStart);            
        }
        m.appendTail(outputBuffer);
        outputBuffer.insert(0, lineStart);
        outputBuffer.append(lineEnd);
        
        return outputBuffer.toString();
    }
    
    /**
     * Formats text as a Java string expression. Each line becomes an indented quoted literal
     * ending in \n" + and a real line break, and the last line is quoted with no +. E.g. A\nB
     * gives the lines "A\n" + and "B".
     */
    public static String getJavaLineBreakQuotedString(String inputString)
    {
        StringBuffer outputBuffer = new StringBuffer();
        Matcher m = BindLexer.regExPatternLineEnd.matcher(inputString);
        while (m.find()) {
            // QUOTE_START is appended before appendReplacement, which then copies the line's text
            // and drops the line-end character.
            outputBuffer.append(QUOTE_START);
            m.appendReplacement(outputBuffer, "");
            outputBuffer.append(QUOTED_LINE_END);
            outputBuffer.append("\n");
            
        }
        outputBuffer.append(QUOTE_START);
        m.appendTail(outputBuffer);
        outputBuffer.append(QUOTE_END);    
        return outputBuffer.toString();
    }
    
    /**
     * Removes the last ';' outside comments and quotes when only whitespace or comments follow it,
     * keeping that trailing text, and logs a warning. E.g. SELECT 1 FROM T; -- end\n becomes
     * SELECT 1 FROM T -- end\n.
     */
    public static String removeFinalSemicolon(String sql)
    {
    	String returnString = sql;
    	
		Iterable<int[]> ignoreRanges = getIgnoreRanges(sql);
		String stripped = sql;
		for(int[] range : ignoreRanges){
			stripped = replaceRangeWithWhitespace(range, stripped);
		}
		int lastSemicolon = stripped.lastIndexOf(';');
		// A semicolon at index 0 is left in place, and -1 means there is none outside ignored
		// text.
		if(lastSemicolon > 0){
			// There was a semicolon somewhere.  See if it's actually the last character (whitespace/comment) in the statement.  If so, remove it.
			String remainder = sql.substring(lastSemicolon + 1);
			Matcher m = regExPatternCommentsOrWhitespace.matcher(remainder);
			// The remainder is taken from sql, not stripped, so a trailing comment is matched as a
			// comment rather than as blanks.
			if(remainder.length() == 0 || m.matches()) {
				// Remove the semicolon from the final string
				returnString = sql.substring(0, lastSemicolon);
				if(lastSemicolon < sql.length()){
					returnString += sql.substring(lastSemicolon + 1);
				}
				
				ToolsLogger.getLogger().log(Level.WARNING, Messages.getText("MSG_BIND_SEMICOLON", sql));
			}
		}
		
		return returnString;
    }
}
