package com.ibm.pdq.runtime.internal.parser;

import com.ibm.pdq.runtime.exception.DataSQLException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.db.LiteralsInfo;
import com.ibm.pdq.runtime.internal.metadata.ParameterInfoArray;
import com.ibm.pdq.runtime.internal.metadata.SqlParameterInfo;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.statement.JavaType;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.tools.internal.generator.metadata.TypeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***************************************************************************************
 * The EscapeLexer class tokenizes SQL text while keeping track of quoted strings,
 * SQL comments and JDBC escape braces.  It also processes parameter markers and
 * host variables, determines the statement type and performs literal substitution.
 * Delimiters can either be returned as tokens or skipped.
 **************************************************************************************/
public class EscapeLexer {

	/* State the lexer needs to read characters from the string.
	 * currentPos_ is the cursor position about to be read, or a position beyond maxPos_
	 * if no more characters can be read.
	 */
    private int  currentPos_;        // Current  position in lexStr_.
    private boolean inSingleQuotedString_;
    private boolean inDoubleQuotedString_;

    /*
     *   Nesting depth of block comments
     */
    private int blockCommentDepth_ = 0;

    /*
     * Is this a line comment (terminated by the newline) 
     */
    private boolean inLineComment_ = false;
    
    //          Nesting depth of open curly brackets
    private int  curlyNestingDepth_ = 0;
    
    /* Character window controlled by the advance function.  Characters that are not
     * available are '\000'.
     */
    private char currentChar_;
    private char prevChar_;
    private char nextChar_;
    private char prevPrevChar_;

    /*
     * Since block comment end and start indicators are two character
     * things, the recognition of another indicator is suppressed until
     * the cursor has moved past the end of the last found indicator.
     * The blockIndicatorEndIndex_ is the index of that end.
     */
    private int blockIndicatorEndIndex_;
    
    /*
     * The foundSearchedValue_ is set by every up to call.  If the look up value is found
     * this is set true otherwise false.
     */
    private boolean foundSearchedValue_ = false;
    
    /***********************************************************************
     * Information used by the Literal Substitution capability.
     ***********************************************************************/

    /*
     * Variables low level nextToken to detect when a arithmetic token might be unary
     */
    boolean isCurrentLitSubTokenArithmeticUnary_ = false;
    boolean isPriorLitSubTokenArithmeticUnary_ = false;
    /*
     * Index of the last point in the built string where a unary arithmetic operator
     * was appended.
     */
    int lastArithmeticTokenBuilderIndex_ = 0;

    /*
     * parenDepth_ is the current net depth of parentheses during literal substitution.
     * This number is the index into openParenLitSubDetails_ for the level of the
     * token being processed.
     */
    int parenDepth_ = 0;

    /*
     *    All open parenthesized levels, including the top level with the initial entry information
     */
    ArrayList<ParenthesizedLevelDetail> openParenLitSubDetails_ = new ArrayList<ParenthesizedLevelDetail>();
    
    /*
     * State information about the currentLiteralSubToken and priorLiteralSubToken.
     */
    String currentLitSubToken_ = null;
    String priorLitSubToken_ = null;
    
    /*
     * Set true when Lexing a Token that might represent a CAST function.
     */
    boolean isLexingPossibleCastFunction_ = false;
    
	/*
	 * These are the actual input data and indexes that track the Lexing process.
	 * lexStr_ is the read original string that is lexed.
	 * delimiters_ to search for to find information not in quotes.
	 * maxPos_ is the final valid index to lexStr_.
	 */

    private int    maxPos_;               // Index of last char in lexStr_.
    private String lexStr_;
    private String delimiters_;

    /**
     * This flag indicates whether parameter marker occurs before the first SQL block keyword. 
     * If parameter marker occurs before the first SQL statement keyword, these parameters are 
     * likely for the previous SQL call statement. i.e. 
     * ? = syspro.myproc(?)
     * 
     * If we found parameter marker before first SQL keyword, we should treat the SQL block as OTHERSQL type
     * unless it is a CALL.
     */
    private boolean sqlHasParameterMarkerBeforeFirstWord_ = false;

    // Return Delimiters boolean that controls if the delimiters should be returned as tokens or not.
    private boolean returnDelims_ = true;

    // Kinds of SQL statements.
    public enum sqlMode {isQuery__, isCall__, isUpdate__, isInvalidSql__};

    private static final HashMap<String, Integer> selectAndPredicateTokenList_ = new HashMap<String, Integer>();
    static 
    {
    	/*
    	 * Keywords that can precede a "(" inside a query without the "(" starting a function invocation.
    	 */
    	selectAndPredicateTokenList_.put("SELECT", 1);
    	selectAndPredicateTokenList_.put("UNION", 2);
    	selectAndPredicateTokenList_.put("EXCEPT", 3);
    	selectAndPredicateTokenList_.put("INTERSECT", 4);
    	selectAndPredicateTokenList_.put("DISTINCT", 5);
    	selectAndPredicateTokenList_.put("ALL", 6);
    	selectAndPredicateTokenList_.put("WHERE", 7);
    	selectAndPredicateTokenList_.put("ON", 8);
    	selectAndPredicateTokenList_.put("HAVING", 9);
    	selectAndPredicateTokenList_.put("AND", 10);
    	selectAndPredicateTokenList_.put("OR", 11);
    	selectAndPredicateTokenList_.put("NOT", 12);
    	selectAndPredicateTokenList_.put("TABLE", 13);
    }

    private static final HashMap<String, Integer> generalNonFunctionTokenList_ = new HashMap<String, Integer>();
    static 
    {
    	/*
    	 * Keywords that can precede a "(" outside a query without the "(" starting a function invocation.
    	 */
    	generalNonFunctionTokenList_.put("SELECT", 1);
    	generalNonFunctionTokenList_.put("VALUES", 2);
    	generalNonFunctionTokenList_.put("WHERE", 3);
    	generalNonFunctionTokenList_.put("ON", 4);
    	generalNonFunctionTokenList_.put("AND", 5);
    	generalNonFunctionTokenList_.put("OR", 6);
    	generalNonFunctionTokenList_.put("NOT", 7);
    	generalNonFunctionTokenList_.put("TABLE", 8);
    }

    private static final HashMap<String, Integer> tableReferenceTerminator_ = new HashMap<String, Integer>();
    static 
    {
    	/*
    	 * Tokens that end a table reference.
    	 */
    	tableReferenceTerminator_.put(",", 1);
    	tableReferenceTerminator_.put("WHERE", 2);
    	tableReferenceTerminator_.put("GROUP", 3);
    	tableReferenceTerminator_.put("HAVING", 4);
    	tableReferenceTerminator_.put("ORDER", 5);
    	tableReferenceTerminator_.put("FETCH", 6);
    	tableReferenceTerminator_.put("WITH", 7);
    	tableReferenceTerminator_.put(";", 8);
    	tableReferenceTerminator_.put("JOIN", 9);
    	tableReferenceTerminator_.put("ON", 10);
    	tableReferenceTerminator_.put("USING", 11);
    }

    /*
     * Some statement types are easy to distinquish and the information is stored in a HashMap
     * where each lower-case token maps to a statement type if possible, otherwise the type is other
     */
    private static final HashMap<String, SqlStatementType> lowerCaseTokenToTypeMap_ = new HashMap<String, SqlStatementType>();
    static 
    {
    	lowerCaseTokenToTypeMap_.put("alter", SqlStatementType.ALTER);
    	lowerCaseTokenToTypeMap_.put("begin", SqlStatementType.COMPOUND);
    	lowerCaseTokenToTypeMap_.put("call", SqlStatementType.CALL);
    	lowerCaseTokenToTypeMap_.put("comment", SqlStatementType.COMMENT);
    	lowerCaseTokenToTypeMap_.put("create", SqlStatementType.CREATE);
    	lowerCaseTokenToTypeMap_.put("delete", SqlStatementType.DELETE);
    	lowerCaseTokenToTypeMap_.put("drop", SqlStatementType.DROP);
    	lowerCaseTokenToTypeMap_.put("grant", SqlStatementType.GRANT);
    	lowerCaseTokenToTypeMap_.put("insert", SqlStatementType.INSERT);
    	lowerCaseTokenToTypeMap_.put("label", SqlStatementType.LABEL);
    	lowerCaseTokenToTypeMap_.put("merge", SqlStatementType.MERGE);
    	lowerCaseTokenToTypeMap_.put("rename", SqlStatementType.RENAME);
    	lowerCaseTokenToTypeMap_.put("revoke", SqlStatementType.REVOKE);
    	lowerCaseTokenToTypeMap_.put("select", SqlStatementType.QUERY);
    	lowerCaseTokenToTypeMap_.put("set", SqlStatementType.SET);
    	lowerCaseTokenToTypeMap_.put("update", SqlStatementType.UPDATE);
    	lowerCaseTokenToTypeMap_.put("values", SqlStatementType.VALUES);
    	lowerCaseTokenToTypeMap_.put("with", SqlStatementType.QUERY);
    	lowerCaseTokenToTypeMap_.put("xquery", SqlStatementType.XQUERY);
    }


    /**
     * Returns the statement type determined while parsing.
     */
    public SqlStatementType getSqlStatementType()
    {
    	return statementType_;
    }
        
    /**
     * Did the last up to call find the value that was searched for.
     */
    public boolean foundSearchedValue()
    {
    	return foundSearchedValue_;
    }
    //Added for host var & parameter marker lexing
	private SqlStatementType statementType_ = SqlStatementType.OTHERSQL;
	
	protected boolean nonPositionalParameterExists_ = false;
	protected boolean positionalParameterExists_ = false;

	//Matches a zero mantissa followed by an exponent (the e is case insensitive)
	static final Pattern floatZeroPat_ = Pattern.compile("^0*[.]?0*(?i:e).*");

    //The regular expression patterns for bean property access using getters, parts of '?'
	
    static final String BEAN_PROPERTY_REFERENCE = "\\?([0-9]?\\..*)"; //i.e. ?.a.b.c OR ?0.a.b.c
    static final String VTI_PARAM_PATTERN_WITH_NUM = "\\?([0-9])\\.(.*)";
    static final String VTI_PARAM_PATTERN_WITHOUT_NUM = "\\?([a-zA-Z].*)";
    

    public static Pattern regExPatternBeanRef = Pattern.compile(BEAN_PROPERTY_REFERENCE);
    public static Pattern regExPatternVtiWithNum = Pattern.compile(VTI_PARAM_PATTERN_WITH_NUM);
    public static Pattern regExPatternVtiWithoutNum = Pattern.compile(VTI_PARAM_PATTERN_WITHOUT_NUM);


    /* Bit masks passed with a literal to the literal replacement.
     */

    public static final char isLexingPossibleCastFunctionBit_ = 0x1;
    
    // Interval token may be labeled (i.e. 3 months) and this needs to be know to be taken into account during literal 
    //replace
    public static final char isLabeledDurationBit_ = 0x01 << 4;

    /*
     * Characters that are notUnary
     */
    public static final String delimitersThatDontPrecedeUnaryOperators_ = ")]}\"\'";

    /*
     * Characters that can end the select expression list when followed by FROM.
     */
    public static final String delimitersThatMightEndSelectExpressionList_ = "*)]}\"\'";
    
   
    /**********************************************************************
     * EscapeLexer - Contruct the Lexer with the actual string and use the
     * default set of standard delimitors and return them as tokens.
     *********************************************************************/
    public EscapeLexer(String str)
    {
        this(str, " \n\t\r'\"{},()\\[]:=", true);
    }


    /**********************************************************************
     * EscapeLexer - Contruct the Lexer with the actual string, use the default set
     * of standard delimitors and control if the delimitor should be
     * returned as tokens.
     *********************************************************************/
    public EscapeLexer(String str, boolean returnDelims)
    {
        this(str, " \n\t\r'\"{},()\\[]:=", returnDelims);
    }

    /**********************************************************************
     * EscapeLexer - Contruct the Lexer with the actual string and the
     * delimitors and return them as tokens. 
     *********************************************************************/
    public EscapeLexer(String str, String delim)
    {
        this(str, delim, true);
    }

    /*
     * EscapeLexer - Contruct the Lexer with the actual string, the
     * delimitors and control if the delimitor should be
     * returned as tokens.
     */
    private EscapeLexer(String str, String delim, boolean returnDelims)
    {
        returnDelims_ = returnDelims;
        init(str, delim);
    }

    /*
     * reinit()
     *
     * Function to reset the Lexer to working from the beginning of the SQL string.
     */
    public void reinit()
    {
        init(lexStr_, delimiters_);
    }
    
    /** 
     * Initialize the lexer to pulling tokens out of a SQL String.
     * 
     * This sets up the initial state needed to look for the next token.
     */
    private void init(String str, String delim)
    {
        currentPos_ = 0;      // current  position in lexStr_
        maxPos_ = str.length() - 1; // Index of last char in lexStr_.
        lexStr_ = str;       // keep track of the string
        prevPrevChar_ = '\000';
        prevChar_ = '\000';
        currentChar_ = (str.length() > 0) ? str.charAt(currentPos_) : '\000';
        nextChar_ = (currentPos_ + 1) <= maxPos_? lexStr_.charAt(currentPos_ + 1) : '\000';
        delimiters_ = delim;

        // Set the starting current state.
        inSingleQuotedString_ = false; 
        inDoubleQuotedString_ = false;

        curlyNestingDepth_ = 0;

        statementType_ = SqlStatementType.OTHERSQL;

        nonPositionalParameterExists_ = false;
        positionalParameterExists_ = false;

        blockCommentDepth_ = 0;
        inLineComment_ = false;
        
        blockIndicatorEndIndex_ = 0;

        if (maxPos_ >= 0)
        {
            inSingleQuotedString_ = (currentChar_ == '\'');
            inDoubleQuotedString_ = (currentChar_ == '\"');
            //block comment
            if ((currentChar_ == '/') && (nextChar_ == '*') && (inSingleQuotedString_ == false) &&
                    (inDoubleQuotedString_ == false))
            {
                blockCommentDepth_++;
                blockIndicatorEndIndex_ = currentPos_ + 1;
            }
            //line comment
            if ((currentChar_ == '-') && (nextChar_ == '-') && (inSingleQuotedString_ == false) &&
                    (inDoubleQuotedString_ == false))
            {
                inLineComment_ = true;
            }
            if (currentChar_ == '{') curlyNestingDepth_ = 1;
            else curlyNestingDepth_ = 0;
        }
    }

    public int getCurrentPos()
    {
        return currentPos_;
    }

	/*****************************************************************************
     *  advance() - Update the EscapeLexer String position and all the states for the 
     *  EscapeLexer.  This keeps track of all the state information that is active
     *  for the current position (quoted strings, SQL comments and nested
     *  curly braces).  
     ****************************************************************************/
    private synchronized boolean advance()
    {
    	/*
    	 * Preconditions 
    	 * 1.  currentPos points to: 
    	 *       a.  The valid cursor position, maxPos_ >= currentPos_
    	 *       b.  The (maxPos_ + 1) position  if NO more characters should be read
    	 * 2.  prevPrevChar_ is a character or '\000'
    	 * 3.  prevChar_ is a character or '\000'
    	 * 4.  currentChar_ is a character or '\000'
    	 * 5.  nextChar_ is a character or '\000'
    	 * 6.  states indicating if the string is single quoted or double quote are set.
    	 * 7.  the nesting depth of curly braces is set.
    	 */

        currentPos_++;
        if (currentPos_ > maxPos_)
        {
        	/* Post conditions 
        	 * We have exhausted the string and are not allowed to read an additional character.
        	 * The character window and the quote states are left unchanged.
        	 */
            return false;
        }

        // Move character info by one position
        prevPrevChar_ = prevChar_;
        prevChar_ = currentChar_;
        currentChar_ = nextChar_;
        nextChar_ = (currentPos_ + 1) <= maxPos_ ? lexStr_.charAt(currentPos_ + 1) : '\000';

        // handle quoted string here so we don't erroneously identify terms inside as sql
        if ((currentChar_ == '\'') && (blockCommentDepth_ == 0) && (inLineComment_ == false))
            inSingleQuotedString_ = !inSingleQuotedString_;
        if ((inSingleQuotedString_ == false) && (currentChar_ == '\"') 
        		&& (blockCommentDepth_ == 0) && (inLineComment_ == false))
            inDoubleQuotedString_ = !inDoubleQuotedString_;

		/* Detect the block comment delimiters outside quoted strings
		 * and line comments.
		 */
		if((currentPos_ > blockIndicatorEndIndex_) && 
        		(inDoubleQuotedString_ == false) && (inSingleQuotedString_ == false) && 
        		(inLineComment_ == false))
        {
    		/* A block comment has ended if the two previous characters were * and /
    		 * and the comment depth is greater than 0
    		 */
    		if((prevPrevChar_ == '*') && (prevChar_ == '/') && (blockCommentDepth_ > 0))
    			blockCommentDepth_--;

    		/*
			 * The comment is start if the current is "/" and the next is "*" so then advance after
			 * the position while a comment depth+1 is maintained
			 */
    		if((currentChar_ == '/') && (nextChar_ == '*'))
    		{
    			blockCommentDepth_++;
    			blockIndicatorEndIndex_ = currentPos_+1;
    		}
    		else if((currentChar_ == '*') && (nextChar_ == '/') && (blockCommentDepth_ > 0))
    		{
    			/* A "*" followed by "/" inside a block comment is a comment end; the
                 * depth is reduced once the cursor has moved past the "/".
                 */
    			blockIndicatorEndIndex_ = currentPos_+1;
    		}
        }
		
		//Check for line comment
        if((currentChar_ == '-') && (nextChar_ == '-') 
        		&& (inSingleQuotedString_ == false) && (inDoubleQuotedString_ == false)
        		&& (blockCommentDepth_ == 0))
        {
        	inLineComment_ = true;
        }
        else if(inLineComment_ && (currentChar_ == '\n'))
        {
        	inLineComment_ = false;
        }

        // track the nesting of unescaped curly braces outside quoted strings
        if ((inSingleQuotedString_ == false) && (inDoubleQuotedString_ == false))
        {
            if ((currentChar_ == '{') && (prevChar_ != '\\'))
            {
                curlyNestingDepth_++;
            }
            if ((currentChar_ == '}') && (prevChar_ != '\\') && (curlyNestingDepth_ > 0))
            {
                curlyNestingDepth_--;
            }
        }
        return true;
    }

    
    /********************************************************************
     * isWhiteSpace() - returns true if the character passed is
     * whitespace.
     ********************************************************************/
    private boolean isWhiteSpace(char ch)
    {
        switch (ch) 
        {
        case ' ':
        case '\n':
        case '\t':
        case '\r': return true;
        default:
        }
        return false;
    }


    /********************************************************************
     * isDelimChar() - Return true if the argument charactor is in the
     * list of delimiters that was specified to be used.  This is uses
     * the default delimiter sets.
     ********************************************************************/
    private boolean isDelimChar(char ch)
    {
        for (int i = 0; i < delimiters_.length(); i++)
        {
            if (delimiters_.charAt(i) == ch) return true;
        }

        return false;
    }

    /********************************************************************
     * isDelimChar() - Return true if the argument charactor is in the
     * list of delimiters that is passed in.  This overrides the default
     * and always uses its argument.
     ********************************************************************/
    private boolean isDelimChar(char ch, String delimiters)
    {
        for (int i = 0; i < delimiters.length(); i++)
        {
            if (delimiters.charAt(i) == ch) return true;
        }

        return false;
    }

    /***********************************************************************
     * isDoubleQuote() - Determmine if the charactor argument is a double quote.
     * Used when trimming delimiters from the ends of a string.
     ***********************************************************************/
    private boolean isDoubleQuote(char ch)
    {
        if ('\"' == ch)
        {
            return true;
        }
        return false;
    }

    /*****************************************************************************
     *  skipWhiteSpaces() - Advance the cursor until the current character is
     *  not white space and not in a SQL comment, then return true.  Returns
     *  false if there are no more characters.
     ***************************************************************************/
    private synchronized boolean skipWhiteSpaces()
    {
        do
        {
            if (!isWhiteSpace(currentChar_) && (inLineComment_ == false) && (blockCommentDepth_ <= 0)) return true;
        }while(advance());
       return false; // no more characters to read
    }

    /***********************************************************************
     * skipDelimsAndWhiteSpace() - Read through the next characters  advancing the current
     * index (cursor) until the next character is not white space or a delimitor.
     * This would be call when it is desired that only real strings be
     * returned after the initial set up of a token search in hasMoreTokens or nextToken.
     ***********************************************************************/
    private synchronized boolean skipDelimsAndWhiteSpace()
    {
        do
        {
            if (!isWhiteSpace(currentChar_) && (inLineComment_ == false) && (blockCommentDepth_ <= 0) 
            		&& !isDelimChar(currentChar_)) return true;
        } while(advance());
        return false; // no more characters to read
    }

    /*****************************************************************************
     * skipDelimsRecognizeDoubleQuotedStrings() - Read through the next characters (s) advancing the current
     * index (cursor) until the next character (cn) is not a delimitor.
     ****************************************************************************/
    private synchronized boolean skipDelimsRecognizeDoubleQuotedStrings(String delimiters)
    {
        while (!inDoubleQuotedString_ && isDelimChar(currentChar_, delimiters))
        {
            if (!advance()) return false;
        }
        return true;
    }
    
    /*****************************************************************************
     * Find the next ch1 or ch2 that is not in a quoted string.  If not found return
     * -1 to the caller.  Otherwise return the position of the found character.
     ****************************************************************************/
    public synchronized int findNextNotInQuotedString(char ch1, char ch2, boolean advanceAfter, 
    		boolean skipSQLComments)
    {
    	for(;;)
    	{
    		/*
    		 * The caller that wants to continue after the found character will make
    		 * advanceAfter true to go one character past the found character.
    		 */
    		if((currentChar_ != ch1) && (currentChar_ != ch2))
    		{
   				if(!advance()) return -1;
    		}
   			else if((inSingleQuotedString_ == false) && (inDoubleQuotedString_ == false) &&
   					(!skipSQLComments || ((inLineComment_ == false) && (blockCommentDepth_ == 0))))
   			{
   				// Found a non-quoted value for ch1 or ch2.
   				int saveCurrentPos = currentPos_;
   				if(advanceAfter) advance();
   				return saveCurrentPos;
   			}
   			else if(!advance()) return -1;
    	}
    }
    
    /*****************************************************************************
     * Return the text from the current position up to the next ch1 or ch2 that is not
     * in a quoted string, or the remainder of the string if none is found.
     * foundSearchedValue_ tells whether the character was found.  When delimiters are
     * not returned, ch1, ch2 and double quotes are trimmed from both ends.
     *  
     * When skipSQLComments is true, characters inside SQL comments are not matched.
     ****************************************************************************/
    public String getUpToNextNotInQuotedStringOrRemainder (char ch1, char ch2, boolean advanceAfter,
    		boolean skipSQLComments) 
    {      
        String delimiters = "" + ch1 + ch2;
    	int startPos = currentPos_;
    	String returnValueWithDelims = null;
        int startIndex = findNextNotInQuotedString(ch1, ch2, advanceAfter, skipSQLComments);
        
        if(startIndex != -1)
        {
        	foundSearchedValue_ = true;
        	returnValueWithDelims = subString(startPos, startIndex);
        }
        else
        {
        	foundSearchedValue_ = false;
        	returnValueWithDelims = subString(startPos);
        }
        String returnValue;
        if(returnDelims_)
        	returnValue = returnValueWithDelims;
        else returnValue = trimDelimitersFromEnds(delimiters, returnValueWithDelims);
        
        return returnValue;
    }

    /*****************************************************************************
     * Return the text from the current position up to the next ch1 that is not
     * in a single quoted string or a SQL comment, or the remainder of the string if
     * none is found.  foundSearchedValue_ tells whether the character was found.
     * When delimiters are not returned, ch1 and double quotes are trimmed from both ends.
     ****************************************************************************/
    public String getUpToNextNotInSingleQuotedStringOrRemainder (char ch1, boolean advanceAfter) 
    {      
        String delimiters = "" + ch1;
    	int startPos = currentPos_;
    	int startIndex = findNextNotInSingleQuotedString(ch1, advanceAfter);
    	String returnValueWithDelims = null;
    	if(startIndex != -1 )
        {
    		foundSearchedValue_ = true;
    		returnValueWithDelims = subString(startPos, startIndex);
        }
        else
        {
        	foundSearchedValue_ = false;
        	returnValueWithDelims = subString(startPos);
        }
    	String returnValue;
    	
    	if(returnDelims_)
    		returnValue = returnValueWithDelims;
    	else returnValue = trimDelimitersFromEnds(delimiters, returnValueWithDelims);
    	
        return returnValue;
    }


    /*****************************************************************************
     *  trimDelimitersFromEnds()  - Routine to remove delimiters and double quotes from
     *  the front and back end returning the trimmed string
     ****************************************************************************/
    private String trimDelimitersFromEnds(String delimiters, String notTrimmedString) {
		int start = 0;
		int end = notTrimmedString.length() - 1;
		while(start <= end)
		{
			char thisChar = notTrimmedString.charAt(start);
			if(isDelimChar(thisChar, delimiters) || isDoubleQuote(thisChar))
				start++;
			else break;
		}
		while(start <= end)
		{
			char thisChar = notTrimmedString.charAt(end);
			if(isDelimChar(thisChar, delimiters) || isDoubleQuote(thisChar))
				end--;
			else break;
		}
		String trimmedString = notTrimmedString.substring(start, end + 1);
		return trimmedString;
	}


    /*****************************************************************************
     *  findNextNotInSingleQuotedString()  - Find the next ch1 not in a single quoted
     *  string or a SQL comment.  If not found return -1 to the caller.  Otherwise return the
     *  current position in the string
     ****************************************************************************/
    synchronized int findNextNotInSingleQuotedString(char ch1, boolean advanceAfter )
    {
	    for(;;)
	    {
	    	if((currentChar_ == ch1) && (inSingleQuotedString_ == false) 
	    			&& (inLineComment_ == false) && (blockCommentDepth_ == 0))
	    	{
				// Found a non-quoted value for ch1.
				int saveCurrentPos = currentPos_;
				if(advanceAfter) advance();
				return saveCurrentPos;
	    	}
   			else if(!advance()) return -1;
	    }	 
	}

 
    /*****************************************************************************
     * Return the next token; delimiters inside quoted strings are part of the token.
     ****************************************************************************/
    public synchronized String getNextTokenInReplacerOptions() throws DataSQLException 
    {
    	StringBuilder token = new StringBuilder(); //the next token
        if (currentPos_ > maxPos_)
        {
            throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_NO_NEXT_STR"), null, 11181);
        }

        if (!skipWhiteSpaces())
        {
            throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_NO_NEXT_STR"), null, 11182);
        }

        do
        {
			/*
			 *  Skip comment areas
			 */
			if(inLineComment_ || (blockCommentDepth_> 0))
				continue;
            //normal string parsing here
            if (isDelimChar(currentChar_) && !withinQuotes())  //parsing a SQL string
            {
                if (token.length() != 0)          //going out of a token
                {
					return token.toString();
                
                }
                else if (returnDelims_) //first character of no token, but returning a delim
                {
                    token.append(currentChar_);
                    advance();
                    return token.toString();
                }
                //first character of no token and not returning a delim
            }
            else token.append(currentChar_); //regular character, or quoted string
            									//and we must add to it

        } while(advance());

        if (token.length() == 0)
        {
            return null;
        }
        return token.toString();
    }


    /*****************************************************************************
     *  nextToken - return the next token in this SQL stream.  A parameter marker
     *  starting with '?' or ':' is returned together with the identifier that follows it.
     ****************************************************************************/
    public synchronized String nextToken() throws DataSQLException
    {
        StringBuilder token = new StringBuilder(); //the next token

        if (currentPos_ > maxPos_)
        {
           throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_NO_NEXT_STR"), null, 10257);
        }

        if (!skipWhiteSpaces())
        {
            throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_NO_NEXT_STR"), null, 10258);
        }

        String parameterMarkerStarters = "?:";
        //are we starting a parameter marker?
        boolean isParameterMarker = (!inLineComment_ && (blockCommentDepth_ <= 0)) && (parameterMarkerStarters.indexOf(currentChar_) > -1); 
        boolean foundCharacterAfterParameterMarker = false;
        do
        {
			/*
			 * Skip characters that are part of the block or
			 * line comments.
			 */
			if((inLineComment_ == true) || (blockCommentDepth_ > 0))
				continue;

            //if currently parsing a parameter marker
            if (isParameterMarker)
            {
                //the first character is the marker itself (ie, the ?)
                if (0 == token.length())
                {
                token.append(currentChar_);
                }
                //if dot follows a character
                else if (foundCharacterAfterParameterMarker && ('.' == currentChar_))
                {
                token.append(currentChar_); 
                }
                //if valid java identifier character 
                else if (Character.isJavaIdentifierPart(currentChar_)) 
                {
                token.append(currentChar_);
                foundCharacterAfterParameterMarker = true;
                }
                //end of the parameter marker
                else {
                return token.toString();
                }
            }
            //normal string parsing here
            else if (isDelimChar(currentChar_))  //parsing a SQL string  
            {
                if (token.length() != 0)          //going out of a token
                {
                    return token.toString();
                }
                else if (returnDelims_) //first character of no token, but returning a delim
                {
                    token.append(currentChar_);
                    advance();
                    return token.toString();
                }
                //first character of no token and not returning a delim
            }
            else token.append(currentChar_); //regular character, or quoted string
                                            //and we must add to it
       
        } while(advance());

        if (token.length() == 0)
        {
          return null;
        }
        return token.toString();
    }


    /*****************************************************************************
     *  withinQuotes() - return true if the current position is inside a quoted string
     ****************************************************************************/
    private boolean withinQuotes()
    {
        return (inSingleQuotedString_ || inDoubleQuotedString_);
    }


    /*****************************************************************************
     *  subString() - return the substring of the lexed string between the positions.
     ****************************************************************************/
    synchronized String subString(int startPos, int endPos) throws StringIndexOutOfBoundsException
    {
        return lexStr_.substring(startPos, endPos);
    }


    /*****************************************************************************
     *  subString() - return the substring of the lexed string from the starting
     *  position to the end of the string.
     ****************************************************************************/
    synchronized String subString(int startPos) throws StringIndexOutOfBoundsException
    {
        return lexStr_.substring(startPos);
    }

    /*****************************************************************************
     *  hasMoreTokens() - Return true if there are more tokens for this search.
     ****************************************************************************/
    public synchronized boolean hasMoreTokens()
    {
       if (currentPos_ > maxPos_)
       {
            return false;  
       }
       
       if (returnDelims_)
       {
        //if we can't skip whitespaces there is not more tokens
        if (!skipWhiteSpaces())   
        {
            return false;
        }
       } 
       else if (!skipDelimsAndWhiteSpace())
       {
            return false;
       }

       return true;
    }
    
    /***********************************************************************
     * peekChar() - Tells whether or not the current char (without advancing) is a
     * given char.
     ***********************************************************************/ 
    private synchronized boolean peekChar(char matchingChar)
    {
        if (currentPos_ > maxPos_)
        {
            return false;   
        }
       
        if (currentChar_ != matchingChar) //If they are not the same, no match.
        {
        	return false;
        }
        return true;
    }
    
    /***********************************************************************
     * Whether there are more tokens available in the string.  When delimiters are
     * not returned, delimiters outside double quoted strings are skipped.
     ***********************************************************************/
    public synchronized boolean hasMoreTokensRecognizeDoubleQuotedStrings(String delimiters)
    {
       if (currentPos_ > maxPos_)
       {
            return false;
       }

       if (!returnDelims_)
       {
            return skipDelimsRecognizeDoubleQuotedStrings(delimiters);
       }
       
       return true;
    }


    /*******************************************************************************
     *
     * Parse all host variables and parameter markers in the SQL string and
     * replace them with '?'.
     *
     *******************************************************************************/
    public String parseSql(ParameterInfoArray methodParameterArrayInfo, int numberOfParametersProvidedInMethod)
        throws DataSQLException
    {
        StringBuilder builder = new StringBuilder();

        int cursorPosition = 0;
        String token = null;
        int paramIntValue = 0;

        if (hasMoreTokens())
        {
            token = nextToken();
            
            token = processEscapedStoredProc(builder, token, paramIntValue, methodParameterArrayInfo, numberOfParametersProvidedInMethod);
            
            //skip matching parenthesis, if any
            while ("(".equals(token))
            {
                builder.append(token); // testcase: "{ ? = call SYSPROC.MyProc(?) }"
                token = nextToken();
            }
            
            // cursorPosition is put back to the start of the first keyword so the keyword itself
            // is copied to the output by the loop below or by the final append.
            cursorPosition = currentPos_ - token.length();
            
           //setStatementType doesn't depends on parameter information thus we can get statement type before the actually parameter lexing.
            setStatementType(token);   
            methodParameterArrayInfo.setSqlStatementType(statementType_);
        }
        
        //if xquery, don't look for parameter markers otherwise ?value in xquery will be considered PM
        if (statementType_ != SqlStatementType.XQUERY)
        {
            //find ':' and '?' outside quoted string
            do
            {
                // The index of the next non-positional marker is the count of parameters already
                // recorded, so the first "?" gets 0, the second 1, and so on.
                paramIntValue = methodParameterArrayInfo.getSqlParameterInfo().size();
                SqlParameterInfo parameterInfo = new SqlParameterInfo();
                // Comments are skipped so a ':' or '?' inside a SQL comment is never taken for a
                // host variable or parameter marker.
                int startIndex = findNextNotInQuotedString (':', '?', false, true);
                if(startIndex != -1)
                {
                    // The text between the previous marker and this one is copied unchanged, so
                    // only the markers themselves are rewritten.
                    builder.append(subString(cursorPosition, startIndex));
                    //get next token, which may be a parameter marker starting with ':' or '?'
                    token = nextToken();
                    if(token.startsWith(":"))
                    {
                        handleHostVariable(builder, parameterInfo, token, methodParameterArrayInfo);
                    }
                    else if(token.equals("?"))
                    {
                        handleNonPositionalParm(builder, parameterInfo, token, paramIntValue);
                    }
                    else if(token.startsWith("?"))
                    {
                        handlePositionalParm(builder, parameterInfo, token, paramIntValue, methodParameterArrayInfo);
                    } 
                    else throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_LEX_TOKEN", token), null, 10126);
                    methodParameterArrayInfo.setSqlParameterInfo(parameterInfo, lexStr_, numberOfParametersProvidedInMethod);
                    // The next copy starts after the marker token that nextToken just consumed.
                    cursorPosition = currentPos_;
    
                    // Mixing "?" with "?1" style markers is rejected because the two numbering
                    // schemes would assign conflicting parameter indexes.
                    if (positionalParameterExists_ && nonPositionalParameterExists_)
                    {
                        //positional and non-positional parameter markers can't be mixed
                        throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_LEX_PARM_MIXED"), null, 10127);
                    }
                }
            }while(hasMoreTokens());
        }
        
        //Append the final portion of the SQL string that was initially left out.  But, it could be the case that there are no parameter markers after 
        //the first keyword (INSERT INTO myTable VALUES etc.)
        if (cursorPosition <= maxPos_)
        {
        	String o = subString(cursorPosition);
	        builder.append(o);
        }
        methodParameterArrayInfo.setProcessedSql (builder.toString ());
        return methodParameterArrayInfo.getProcessedSql();
    }

    /**
     * Handles the parameter markers and host variables that lead an escaped statement,
     * e.g. { ? = call SYSPROC.myproc(?) }, and returns the first token after them.
     */
    private String processEscapedStoredProc(StringBuilder builder, String token, int paramIntValue, ParameterInfoArray methodParameterArrayInfo,
            int numberOfParametersProvidedInMethod)
        throws DataSQLException
    {
        String returnToken = token;
       
        if (isEscaped(returnToken))  //this tests for a {, which is the start of an escape sequence. e.g. { ?= call SYSPROC.myproc(?) }
        {
            builder.append(returnToken); //put the { token in while we're at it
            
            //continue looking for and dealing with PMs until non-PM encountered. capture that in token
            do
            {
                returnToken = nextToken();

                if (returnToken.startsWith(":"))
                {
                    SqlParameterInfo parameterInfo = new SqlParameterInfo();
                    handleHostVariable(builder, parameterInfo, returnToken, methodParameterArrayInfo);
                    methodParameterArrayInfo.setSqlParameterInfo(parameterInfo, lexStr_, numberOfParametersProvidedInMethod);
                    returnToken = nextToken();
                    sqlHasParameterMarkerBeforeFirstWord_ = true;
                }
                
                if (returnToken.equals("?"))
                {
                    SqlParameterInfo parameterInfo = new SqlParameterInfo();
                    handleNonPositionalParm(builder, parameterInfo, returnToken, paramIntValue);
                    methodParameterArrayInfo.setSqlParameterInfo(parameterInfo, lexStr_, numberOfParametersProvidedInMethod);
                    sqlHasParameterMarkerBeforeFirstWord_ = true;
               	}
                else if (returnToken.startsWith("?"))
                {
                    SqlParameterInfo parameterInfo = new SqlParameterInfo();
                    handlePositionalParm(builder, parameterInfo, returnToken, paramIntValue, methodParameterArrayInfo);
                    methodParameterArrayInfo.setSqlParameterInfo(parameterInfo, lexStr_, numberOfParametersProvidedInMethod);
                    sqlHasParameterMarkerBeforeFirstWord_ = true;
                }
                else if (returnToken.equals("="))
                {
                    builder.append(returnToken);
                    sqlHasParameterMarkerBeforeFirstWord_ = true;
                }
            }
            //hit the top, where ?= should/would be
            while(isLeadingParm(returnToken));
            
            // A token such as "=call" arrives joined because '=' is a delimiter only when it
            // stands alone in the default set; the '=' is split off so the rest is the first
            // keyword.
            if (returnToken.startsWith("="))
            {
                builder.append("=");
                returnToken = returnToken.substring(1);
            }
        }
        return returnToken;
    }

    private void setStatementType(String firstToken) throws DataSQLException 
    {
        // The map is keyed by lower-case words, so the lookup is case insensitive; an unknown word
        // yields null and ends as OTHERSQL.
        String lowercaseFirstToken = firstToken.toLowerCase();

        //note: at this point, the first word is not an escaped token.
        statementType_ = lowerCaseTokenToTypeMap_.get(lowercaseFirstToken);
        
	    //If this "sql statement" has the parameter marker before any keyword and isn't a CALL, treat it as OTHERSQL
	    if (sqlHasParameterMarkerBeforeFirstWord_ && (SqlStatementType.CALL != statementType_))
	    {
	    	statementType_ = SqlStatementType.OTHERSQL;
	    }
	    
	    //If this is a DECLARE statement and if it is followed by GLOBAL TEMPORARY TABLE, then it is a declare statement for DGTT
	    if((null == statementType_) && (lowercaseFirstToken.equals("declare")))
	    {
	        // DECLARE needs three more tokens of look-ahead; the context is restored afterwards
	        // whether or not they match so the caller's position is unchanged.
	        LexerContext recoveryPointLC = new LexerContext();
	        if(hasMoreTokens() && "global".equalsIgnoreCase(nextToken()) && hasMoreTokens() && "temporary".equalsIgnoreCase(nextToken())
	                && hasMoreTokens() && "table".equalsIgnoreCase(nextToken()))
	        {
	            statementType_ = SqlStatementType.DECLAREGLOBALTEMPTABLE;
	        }
	        recoveryPointLC.restoreLexerContext();
	    }
		
		// Every path leaves statementType_ non-null, so callers can compare it without a null
		// check.
		if (null == statementType_) statementType_ = SqlStatementType.OTHERSQL;

    }
    
    //do stuff since token indicates a host var was found
	public void handleHostVariable(StringBuilder builder, SqlParameterInfo parameterInfo, String token, 
			ParameterInfoArray methodParameterArrayInfo) 
        throws DataSQLException
	{
		//is this beyond mere colon e.g. ":a"
		if ( 1 < token.length())
        {
			//append the replacement string to the SQL string for all invokes of a PreparedStatement member
			builder.append(" ? "); //surround the marker with spaces

			// The colon is removed so only the variable name is stored; ordinal 0 is a placeholder
			// because host variables are matched by name.
			parameterInfo.setSqlParameterInfo(SqlParameterInfo.ParameterEntryInfoInSQL.isHostVariable__, 0, token.substring(1)); //remove the colon from token and put into parameterInfo				
            methodParameterArrayInfo.setHasHostVariable(true);
            return;
       }
	       	 
		//is the token just the colon? e.g. ":"
		throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_LEX_TOKEN", token), null, 10833);
	
	}//end handleHostVariable
	
	//do stuff since token equal to '?'
	private void handleNonPositionalParm(StringBuilder builder, SqlParameterInfo parameterInfo, 
			String token, int paramIntValue)
	{
        builder.append(token);            
        
        parameterInfo.setSqlParameterInfo(SqlParameterInfo.ParameterEntryInfoInSQL.isNonPositionalParameterMarker__, paramIntValue, null);
        nonPositionalParameterExists_ = true;
    }
	
	//do stuff since token starts with '?ORDINAL-NUM' or '?ORDINAL-NUM.PROPERTY'
	protected void handlePositionalParm(StringBuilder builder, SqlParameterInfo parameterInfo, String token, 
			int paramIntValue, ParameterInfoArray methodParameterArrayInfo) throws DataSQLException
	{
		builder.append(" ? ");
        String paramValue = null;
        String propertyNameForPositionalParameter = null;
        
        if(token.contains("."))
        {
			int indexOfDot = token.indexOf(".");
			// "?.a" has no number before the dot and is rejected; "?2.a" refers to property a of
			// the second parameter.
			if(indexOfDot == 1)
				throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_LEX_INV_PARM", token), null, 10128);
			paramValue = token.substring(1, indexOfDot);  		        	        
	        propertyNameForPositionalParameter = token.substring(indexOfDot + 1, token.length());
        }
        else
        {
        	paramValue = token.substring(1);
        }            
    
        //Process the POSITIONAL parameter                     
        try 
        {
            // A non-numeric ordinal such as "?x" throws NumberFormatException, reported as a
            // marker error.
            paramIntValue = Integer.valueOf(paramValue);
            
            if(propertyNameForPositionalParameter!=null)
            {
            	// Ordinals are stored zero-based: "?1" becomes index 0, "?3.name" becomes index 2
            	// with property "name".
            	parameterInfo.setSqlParameterInfo(SqlParameterInfo.ParameterEntryInfoInSQL.isBean_OR_Map__, paramIntValue - 1, propertyNameForPositionalParameter);
            	methodParameterArrayInfo.setHasHostVariable(true);
            }
            else	        	
            	parameterInfo.setSqlParameterInfo(SqlParameterInfo.ParameterEntryInfoInSQL.isPositionalParameterMarker__, paramIntValue - 1, null); //Make it all 0-based (instead of converting to 0-based back and forth)
            
        } 
        catch (NumberFormatException e) 
        {               
            throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_LEX_QMARK"), e, 10129); 
        }
        
        // This flag is set only after the ordinal parsed, so a rejected marker does not count
        // toward the mixing check in parseSql.
        positionalParameterExists_ = true;
		
	}
	
	/**********************************************
	 * parseSqlAndGetSqlType() - get the type of the SQL from its first keyword,
	 * skipping leading escape braces, parameter markers and parentheses.
	 * Otherwise it returns “OTHER” as the type.
	 **********************************************/
	public SqlStatementType parseSqlAndGetSqlType() throws DataSQLException
	{
	    if(hasMoreTokens())
	    {
	        String firstToken = nextToken();
	        
	       
	        //if first token is escaped, we look for the next token which is the first token of the sql statement PROVIDED it is a parameter
	        if(isEscaped(firstToken))
	        {
	            do
	            {
	                firstToken = nextToken();
	                
	                if (null != firstToken && firstToken.startsWith(":"))
	                {
	                    firstToken = nextToken();
	                    sqlHasParameterMarkerBeforeFirstWord_ = true;
	                }
	            }
	            while(isLeadingParm(firstToken));
	        }
	        
	        //skip opening parens, if any
	        while ("(".equals(firstToken))
	        {
	            // testcase: "{ ? = call SYSPROC.MyProc(?) }"
	            firstToken = nextToken();
	        }      
	        
	        setStatementType(firstToken);	      
	    }
	    
	    return statementType_;
	}
	
	/**********************************************
	 * parseSqlAndGetStoredProcParamIndexes() - Gets the indices (number)s of the place-holders (parameter markers) in the SP call.
	 **********************************************/
	public Integer[] parseSqlAndGetStoredProcParamIndexes() throws DataSQLException
	{    
	    ArrayList<Integer> paramIndexes = new ArrayList<Integer>();
	    int bracketLevel = 0;
	    // Parameter indexes are one-based, counting commas at the outermost call parenthesis: in
	    // "call P(?, 5, ?)" the markers get 1 and 3.
	    int spParamIndex = 1;
	    
	    while(hasMoreTokens())
	    {
	        String token = nextToken();
	        
	        if (token.equals("(")) 
	        {
	            bracketLevel++;
	        } 
	        else if (token.equals(")")) 
	        {
	            bracketLevel--;
	        } 
	        else if (token.equals(",")) 
	        {
	            // Commas inside nested parentheses belong to inner expressions and do not advance
	            // the parameter index.
	            if (bracketLevel == 1) 
	            {
	                spParamIndex++;
	            }
	        }
	        else if (token.equals("?")) 
	        {
	            //valid PM has bracketLevel==1
	            if (bracketLevel == 1) 
	            {
	                paramIndexes.add(Integer.valueOf(spParamIndex));
	            }
	            //PM outside the parentheses takes its own index
	            else if (bracketLevel == 0) 
	            {
	                // A marker outside the parentheses, such as the return value in "? = call
	                // P(?)", takes the next index itself, so the argument markers start one
	                // higher.
	                paramIndexes.add(Integer.valueOf(spParamIndex++));
	            }
	            //add item with null index, since we want the order
	            else 
	            {
	                // A null keeps the list in marker order for markers nested deeper than the
	                // call arguments, which have no parameter index.
	                paramIndexes.add(null);
	            }
	        }
	    }
	    return paramIndexes.toArray(new Integer[paramIndexes.size()]);
	}

	
	
	/**
	 * Test if the passed in token is the escape brace "{" or the SQL starts with one.
	 */
	private boolean isEscaped(String token) 
	{
		// The whole string is also checked so escaped statements are recognised even when the
		// first token is not a bare "{".
		return (token.equals("{") || lexStr_.trim().startsWith("{"));
	}
	
	private boolean isLeadingParm(String token)
	{
	    //loop until we see the '?' in { ?...}, or find the '='
        if (token.startsWith("?") || token.equalsIgnoreCase("=")) 
        {
            // Seeing a marker or "=" before the first keyword marks the statement as having a
            // parameter before its first word, which setStatementType uses.
            sqlHasParameterMarkerBeforeFirstWord_ = true;
            return true;
        }
        return false;
	}


	/**
	 * Checks JavaType and return true if param is VTI
	 */
	public boolean isVTIParam(TypeInfo info) {
	    JavaType jtype = info.getJavaType();
        if (jtype == JavaType.ITERATOR 
        		|| jtype == JavaType.ITERABLE
        		|| jtype == JavaType.ARRAY
        		|| jtype == JavaType.LIST
        		|| jtype == JavaType.DERIVEDLIST
		||jtype == JavaType.COLLECTION)
        {
            return true;
        }
        return false;
    }
	
	/**
	 * Parses through the original SQL string and replaces every '?' parameter marker with ':H:H'.
	 * This is used for static execution.
	 * @return String SQL text
	 * 
	 */
	public String parseSQLTextForStaticExecution() throws DataSQLException
	{
	    int cursorPosition = 0;
	    StringBuilder builder = new StringBuilder();    
	    String token = null;
	    
	    do
        {
	    	//Find the next ? in the string.
	        int startIndex = findNextNotInQuotedString('?', '?', false, true);
	        
	        if(startIndex != -1)
	        {
	            builder.append(subString(cursorPosition, startIndex));
     	        
	            // The next token is the marker, possibly with a following identifier; only a bare
	            // "?" is replaced, a "?1" style token is copied as is.
	            token = nextToken();
	            //replace '?' with ':H:H' else add the token.
	            if(token.equals("?")) 	builder.append(":H:H");
                else 	builder.append(token);
	            
	            cursorPosition = currentPos_;
	        }
        }
	    while(hasMoreTokens());
	    
	    //Append the final portion of the SQL string that was initially left out.
        if (cursorPosition <= maxPos_)
            builder.append(subString(cursorPosition));
        
        return builder.toString();
	}

    public String upperCaseSQLNotInQuotedString() {
        StringBuilder buf = new StringBuilder();
        for(;;)
        {
            // Only text outside quotes and comments is upper-cased, so string literal contents and
            // comment text keep their case.
            if((inSingleQuotedString_ == false) && 
               (inDoubleQuotedString_ == false) &&
               (inLineComment_ == false) &&
               (blockCommentDepth_ == 0))
            {
                    buf.append(Character.toUpperCase(currentChar_));
            } else {
                    buf.append(currentChar_);
            }

            // The character at each position is appended before advancing, so on an empty string
            // the '\000' placeholder is appended once.
            if(!advance()) return buf.toString();
        }
    }

    public String escapeUnescapedQuotes() {
        StringBuilder sb = new StringBuilder();
        int escapeCounter = 0;
    
        for (int i = 0; i < lexStr_.length(); i++) {
            char c = lexStr_.charAt(i);
            
            switch (c) {
                case '"':
                    // An even number of preceding backslashes means this quote is not escaped yet:
                    // one backslash is added, so "a\\\"" keeps its escaped quote while a bare
                    // quote gains one.
                    if(escapeCounter%2 == 0){
                        sb.append("\\\"");
                    } else{
                        sb.append(c);
                    }

                    escapeCounter = 0; 

    				break;

                case '\\':
                    /*
                     * Add a backslash and increase the counter by 1
                     */
                    sb.append(c);               
                    escapeCounter++;                        

                    break;

                default:    		
                    sb.append(c);
                    /*
                     * Set the escapeCounter to 0 because this character wasn't a backslash.
                     */
                    escapeCounter = 0;
    
            }//Ends switch.
    	
        }//Ends for loop.
        
        return sb.toString();
    }
	
	 // Parse entire SQL to find out whether it contains a FOR UPDATE clause.
	public boolean parseSQLTextForUpdate() throws DataSQLException   
    {
		String token = null;    
    	    while(hasMoreTokens())
    	    {
    	         token = nextToken();
    	         // Only FOR directly followed by UPDATE counts; a FOR followed by anything else is
    	         // consumed and the search continues from the token after it.
    	         if(token.equalsIgnoreCase("FOR") && (hasMoreTokens()) && (token = nextToken()).equalsIgnoreCase("UPDATE"))
    	             return true;
    	    }
    	    
    	    return false;
	} // Ends parseSQLTextForUpdate

	//---SUPPORT FOR LITERAL PARSING AND AUTOMATIC PARAMETER INSERTION---
    /**
     * Parses the SQL for literals and offers each one to the LiteralsInfo for replacement with a parameter marker.
     * 
     * @param literalInfo the LiteralsInfo class that retains the replaced Sql and related literal information.
     * @return the LiteralsInfo, with literal substitution allowed and the replaced SQL set if any literal was replaced
     */
	public LiteralsInfo parseAndSubstituteParameterMarkersforLiterals(LiteralsInfo literalInfo) throws DataSQLException
	{
	/**
	 * Test Cases
	 * select 'a''b' from table//unescaped quote inside literal single-quoted string 
	 * select "\"\'a\"\'" from table//unescaped quote inside literal double quoted string
	 * select 'a' from table1; select b** from table2 //last char is star (unary/multiplier substitution)
	 */
    	StringBuilder builder = new StringBuilder();
    	int cursorPosition = 0;
    	String token = null;
    	boolean isAnyLiteralReplaced = false;
    	String literalValue = null;
    	
    	
		/* 
		 * The outermost ParenthesizedLevelDetail represents the level of the statement itself.
		 * 
		 *  Any additional levels found represent parenthesized sub-expressions
		 */
    	ParenthesizedLevelDetail openParenDetail = new ParenthesizedLevelDetail((ParenthesizedLevelDetail) null, (String) null);
    	// Level 0 always exists, so openParenLitSubDetails_.get(parenDepth_) is valid from here on
    	// as long as parentheses are balanced.
    	openParenLitSubDetails_.add(openParenDetail);
    	
	    if(hasMoreTokens())
	    {
            String firstToken = literalSub_nextToken();
            
	        //if this is an escaped statement, skip past the leading parameter markers
	        if(isEscaped(firstToken))
	        {
	            do
	            {
	                firstToken = literalSub_nextToken();
	                // A host variable arrives as ":" then its name because the constructor's
	                // default delimiters include ':'; both tokens are skipped.
	                if(":".equals(firstToken))
	                { 
	                	firstToken = literalSub_nextToken();
	                    firstToken = literalSub_nextToken();
	                    sqlHasParameterMarkerBeforeFirstWord_ = true;
	                }
	            }
	            while(isLeadingParm(firstToken));
	        }
	        
	        // testcase: "{ ? = call SYSPROC.MyProc(?) }"
	        while ("(".equals(firstToken))
	        {
	            builder.append(firstToken);
	            firstToken = literalSub_nextToken();
	        }
	        setStatementType(firstToken);
	        builder.append(firstToken);
	    }
	    
	  //Store the SQL statement type in the outermost level
	    openParenLitSubDetails_.get(parenDepth_).currentLevelStatementType_ = getSqlStatementType();
	    
	    // Stop if literal substitution is not supported for this statement type
 	    if(!LiteralsInfo.isLiteralSubstitutionAllowedForStatementType(getSqlStatementType()))
	    {
 	    	literalInfo.disallowLiteralSubstitution(false, (Throwable) null, (String ) null);
	        return literalInfo;
	    }
 
	    do
	    {
	        /*
	         * Keep a separating space where the original SQL had whitespace
	         * or the end of a block comment.
			 */
            if (isWhiteSpace(currentChar_) || isWhiteSpace(prevChar_) || (prevChar_ == '/' && prevPrevChar_ == '*'))
            {
            	builder.append(' ');
            }
	        token = literalSub_nextToken();
	        //check if we have found token that breaks us
	        if (!LiteralsInfo.isLiteralSubstitutionAllowedForTheseTokens(token))
	        {
	        	literalInfo.disallowLiteralSubstitution(false, (Throwable) null, (String ) null);
	            return literalInfo;
	        }
	
            if(token.equals("'"))
            {
                isAnyLiteralReplaced |=litSubHandleQuotedString(literalInfo, builder);
            }
            else if(token.equals("\""))
            {
            	boolean isTokenParsingComplete = false;
            	do{
	                // A delimited identifier is copied unchanged; adjacent quoted parts such as
	                // "a""b" are consumed in the loop so the doubled quote stays inside one
	                // identifier.
	                litSubHandleOneQuotedPair(builder, (char) '"');
	                if(peekChar('"')) token = literalSub_nextToken();
	                else isTokenParsingComplete = true;
	            }while(!isTokenParsingComplete);
	            
	        }
            else if ("-".equals(token) || "+".equals(token))
	       	{
                // For + or -, decide if it is a unary operation from the prior delimiter token
                if((null != priorLitSubToken_) &&
                	(priorLitSubToken_.length() == 1) &&
                   	(isDelimChar(priorLitSubToken_.charAt(0))))
                {
                    // A sign is unary only after a delimiter that cannot end an operand: "(-5" and
                    // ",+3" are unary, ")-5" is subtraction.
                    isCurrentLitSubTokenArithmeticUnary_ = (-1 == delimitersThatDontPrecedeUnaryOperators_.indexOf(priorLitSubToken_));
                    // Save where the place to delete might be in case the token following token happens to be numeric too.
                    if(isCurrentLitSubTokenArithmeticUnary_)
                    {
                    	// The builder length before the sign is saved so a following number can
                    	// remove the sign and take it into its own literal value.
                    	lastArithmeticTokenBuilderIndex_ = builder.length();
                    }
                }
                builder.append(token);
				// continue skips no work here; it moves straight to the loop condition so the
				// sign's unary state reaches the next token through literalSub_nextToken.
				continue;
				
	       	}
            else if (token.equalsIgnoreCase("CASE"))
            {
            	/*
            	 * Use the caseExpBuilder to hold the active Case statement
            	 */
            	StringBuilder caseExpBuilder = new StringBuilder();
            	caseExpBuilder.append(token);
            	int caseTokenCount = 1;
            	int localParenDepthCount = 0;
            	LiteralSubLexerContext recoveryPointLC = new LiteralSubLexerContext();
            	
            	// caseTokenCount counts nested CASE against END so the copy stops at the END that
            	// closes this CASE.
            	while((caseTokenCount > 0) && hasMoreTokens())
            	{
					if (isWhiteSpace(currentChar_) || isWhiteSpace(prevChar_) || (prevChar_ == '/' && prevPrevChar_ == '*'))
					{
						caseExpBuilder.append(' ');
					}
					// nextToken is used rather than literalSub_nextToken, so parentheses inside
					// the CASE do not push levels; localParenDepthCount balances them instead.
					String nToken = nextToken();
					
					if (!LiteralsInfo.isLiteralSubstitutionAllowedForTheseTokens(nToken))
					{
			        	literalInfo.disallowLiteralSubstitution(false, (Throwable) null, (String ) null);
			            return literalInfo;
					}
					
					if(nToken.length() == 1 && isDelimChar(nToken.charAt(0)))
					{
						if(nToken.equals("'"))
						{
							litSubHandleOneQuotedPair(caseExpBuilder, (char) '\'');
						}
						else if(nToken.equals("\""))
						{
							litSubHandleOneQuotedPair(caseExpBuilder, (char) '\"');
						}
						else if(nToken.equals("{"))
						{
							caseExpBuilder.append(nToken);
							/*
							 * Skip until a match to } is found (not in quoted string)
							 */
							cursorPosition = currentPos_;
							if(hasMoreTokens())
							{
								// A brace escape inside the CASE is copied up to its closing "}"
								// in one piece.
								int startIndex = findNextNotInQuotedString('}', '}', false, true);
								if(startIndex > -1)
								{
									String subString = subString(cursorPosition, startIndex);
									caseExpBuilder.append(subString);

									String curlyRightBraceToken = nextToken();
									caseExpBuilder.append(curlyRightBraceToken);
								}
							}
						}
						else if(nToken.equals("("))
						{
							caseExpBuilder.append(nToken);
							localParenDepthCount++;
						}
						else if(nToken.equals(")"))
						{
							caseExpBuilder.append(nToken);
							localParenDepthCount--;
						}
						else
						{
							caseExpBuilder.append(nToken);
						}
					}
					else
					{
			        	String upperNToken = nToken.toUpperCase();
						if(upperNToken.equals("CASE"))
						{
							caseTokenCount++;
						}
						else if(upperNToken.equals("END"))
						{
							caseTokenCount--;
						}
						caseExpBuilder.append( nToken );
					}
            	}
				// An unterminated CASE or unbalanced parentheses rolls back to just after the CASE
				// keyword, and the following tokens are processed normally.
				if((caseTokenCount > 0) || (localParenDepthCount != 0))
				{
					recoveryPointLC.restoreLexerContext();
					builder.append(token);
				}
				else
				{
					builder.append(caseExpBuilder);
				}
            }
            else if (token.equalsIgnoreCase("CAST"))
            {
            	/*
            	 * Turn on a control flag and lex Cast(literal as decimal(5,2)) information
            	 */
            	isLexingPossibleCastFunction_ = true;
            	builder.append(token);

            	LiteralSubLexerContext recoveryPointLC = new LiteralSubLexerContext();

            	if(hasMoreTokens())
            	{
					String nToken = literalSub_nextToken();

					if (!LiteralsInfo.isLiteralSubstitutionAllowedForTheseTokens(nToken))
					{
			        	literalInfo.disallowLiteralSubstitution(false, (Throwable) null, (String ) null);
			            return literalInfo;
					}

					if(nToken.equals("("))
					{
						builder.append(nToken);
						
						/* 
						 * getting the first
						 */
						String nnToken = literalSub_nextToken();
						if (!LiteralsInfo.isLiteralSubstitutionAllowedForTheseTokens(nnToken))
						{
				        	literalInfo.disallowLiteralSubstitution(false, (Throwable) null, (String) null);
				            return literalInfo;
						}
						
						if(nnToken.equals("'"))
						{
							isAnyLiteralReplaced |= litSubHandleQuotedString(literalInfo, builder);
							// The closing quote has been consumed, so a space is added to keep the
							// value separate from the following AS.
							builder.append(' ');
						}
						else if ( nnToken.equalsIgnoreCase("NULL"))
						{
							char tempBitMask = isLexingPossibleCastFunctionBit_;
							ParenthesizedLevelDetail currentLevelDetails = openParenLitSubDetails_.get(parenDepth_);
							if(literalInfo.isSuccessfulLiteralReplacement(
									(String) null, 
									(short) 41, 
									builder, 
									tempBitMask, 
									currentLevelDetails))
							{
								isAnyLiteralReplaced = true;
							}
							else builder.append(nnToken);
						}
						else if ( "-".equals(nnToken) || "+".equals(nnToken)) // Unary Sign
						{

	                        // No need to test the prior token, we know it is the open parenthesis
	                        isCurrentLitSubTokenArithmeticUnary_ = true;

	                        // Save where the place to delete might be in case the token following token happens to be numeric too.
	                        lastArithmeticTokenBuilderIndex_ = builder.length();
	                	
                        	/* 
                        	 * getting the probable numeric value
                        	 */
							builder.append(nnToken);
							nnToken = literalSub_nextToken();
							
							if (!LiteralsInfo.isLiteralSubstitutionAllowedForTheseTokens(nnToken))
							{
					        	literalInfo.disallowLiteralSubstitution(false, (Throwable) null, (String) null);
					            return literalInfo;
							}
							
							if (checkAndSubstituteParametersForNumericLiterals(nnToken, builder, literalInfo))
							{
								isAnyLiteralReplaced = true;
								builder.append(' ');
							}	                        
	                	}
						else
						{
							/* 
							 * getting the probable numeric column/token
							 */
							if (checkAndSubstituteParametersForNumericLiterals(nnToken, builder, literalInfo ))
							{
								isAnyLiteralReplaced = true;
								builder.append(' ');
							}							
						}

						/*
						 * Copy the rest up to the balancing paren and pop parenDepth
						 */
						int currentPos = currentPos_;
						// The rest of the CAST, including the AS clause and any nested
						// parentheses, is copied verbatim up to the matching ")".
						int position = findNextPairedBracket('(', ')', true);
						if(position != -1)
						{
							String subString = subString(currentPos, position+1);
							builder.append(subString);

							// The "(" after CAST pushed a level through literalSub_nextToken, but
							// the closing ")" is not lexed through it, so the level is popped
							// here.
							parenDepth_--;
						}
					}
					else
					{
						// Without "(" the word is a column or other name; the look-ahead is rolled
						// back and the next token is processed normally.
						recoveryPointLC.restoreLexerContext();
					}
					isLexingPossibleCastFunction_ = false;
				}
            }
            else if (token.equalsIgnoreCase("DATE") || token.equalsIgnoreCase("TIME") ||
                    		token.equalsIgnoreCase("TIMESTAMP"))
            {
            	LiteralSubLexerContext recoveryPointLC = new LiteralSubLexerContext();
				if(hasMoreTokens())
				{
					String nToken = literalSub_nextToken();
					if (!LiteralsInfo.isLiteralSubstitutionAllowedForTheseTokens(nToken))
					{
			        	literalInfo.disallowLiteralSubstitution(false, (Throwable) null, (String ) null);
			            return literalInfo;
					}
					if(nToken.equals("'"))
					{
						int currentPos = currentPos_;
						int startIndex = findNextNotInQuotedString('\'', '\'', false, false);
						literalValue = subString(currentPos, startIndex);

						/*
						 * Eat the closing single quote
						 */
						literalSub_nextToken();

						boolean wasDateTimeReplaced = true;
						short type = 0;
						if(token.equalsIgnoreCase("DATE"))
						{
							// Type codes 37, 38 and 39 are passed for DATE, TIME and TIMESTAMP
							// literals and must match what LiteralsInfo expects.
							type = (short) 37;
						}
						else if(token.equalsIgnoreCase("TIME"))
						{
							type = (short) 38;
						}
						else
						{
							type = (short) 39;
							/*
							 * Give the LiteralInfo class a chance to determine if 
							 * the timestamp can be substituted.
							 */
							wasDateTimeReplaced = literalInfo.testIsTimestampSubstitutionOK(literalValue);
						}
						
						if(wasDateTimeReplaced)
						{
							char tempBitMask = (byte) 0;
							ParenthesizedLevelDetail currentLevelDetails = openParenLitSubDetails_.get(parenDepth_);
							if(literalInfo.isSuccessfulLiteralReplacement(
									literalValue, 
									type, 
									builder, 
									tempBitMask, 
									currentLevelDetails))
							{
								isAnyLiteralReplaced = true;
							}
							else
							{
								wasDateTimeReplaced = false;
							}
						}
						if(!wasDateTimeReplaced)
						{
							// On failure the literal is rebuilt as KEYWORD 'value'; any doubled
							// quote inside the value is already in literalValue, since it was
							// copied from the source text.
							builder.append(token);
			            	builder.append(' ').append('\'');
			            	builder.append(literalValue).append('\'');					
						}
					}
					else
					{
			            builder.append(token);
						recoveryPointLC.restoreLexerContext();
					}
				}
				else
				{
		            builder.append(token);
				}
            	
            }
            else if (token.equals("{"))
            {
            	// A brace escape is replaced only in the form {kind 'value'}; any other content
            	// rolls back to just after the "{".
            	LiteralSubLexerContext recoveryPointLC = new LiteralSubLexerContext();
            	boolean goToRevoveryPoint = true;
                if(hasMoreTokens())
                {
                	// Get the actually keyword for the escape type
                    String clauseType = literalSub_nextToken();
                	if (!LiteralsInfo.isLiteralSubstitutionAllowedForTheseTokens(clauseType))
            		{
            			literalInfo.disallowLiteralSubstitution(false, (Throwable) null, (String ) null);
            			return literalInfo;
            		}
                	if(hasMoreTokens())
                	{
                		// Get the start quote
                		String nToken = literalSub_nextToken();
                        // Only a single quoted literal is handled
	                	if(nToken.equals("'"))
	                	{
							int currentPos = currentPos_;
							int startIndex = findNextNotInQuotedString('\'', '\'', false, false);
							literalValue = subString(currentPos, startIndex);

	                		/*
	                		 * Eat the closing quote
	                		 */
	                    	literalSub_nextToken();

	                    	// Now get the ending, should be }
	                		if(hasMoreTokens())
	                		{
	                			String closeToken = literalSub_nextToken();
	                			if(closeToken.equals("}"))
	                			{
	                				goToRevoveryPoint = false;
	                				boolean wasDateTimeReplaced = true;
	                				short literalType = 0;

	                				if(clauseType.equalsIgnoreCase("D"))
	                				{
	                					literalType = (short) 37;
	                				}
	                				else if(clauseType.equalsIgnoreCase("T"))
	                				{
	                					literalType = (short) 38;
	                				}
	                				else if(clauseType.equalsIgnoreCase("TS"))
	                				{
	                					literalType = (short) 39;
										/*
										 * Give the LiteralInfo class a chance to determine if 
										 * the timestamp can be substituted.
										 */
	                					wasDateTimeReplaced = literalInfo.testIsTimestampSubstitutionOK(literalValue);
	                				}
	                				else if(clauseType.equalsIgnoreCase("ESCAPE"))
	                				{
	                					literalType = (short) 40;
	                					// " ESCAPE " is written before the replacement so the
	                					// marker ends up after the ESCAPE keyword.
	                					String escapeString = " ESCAPE ";
	                					builder.append(escapeString);
	                				}
	                				else
	                				{
	                					wasDateTimeReplaced = false;
	                				}
	                				
	                				if(wasDateTimeReplaced)
	                				{
	        							char tempBitMask = (byte) 0;
	        							ParenthesizedLevelDetail currentLevelDetails = openParenLitSubDetails_.get(parenDepth_);
	        							if(literalInfo.isSuccessfulLiteralReplacement(
	        									literalValue, 
	        									literalType, 
	        									builder, 
	        									tempBitMask, 
	        									currentLevelDetails))
	        							{
	        								isAnyLiteralReplaced = true;
	        							}
	        							else
	        							{
	        								wasDateTimeReplaced = false;
	        							}
	            					}
	            					if(!wasDateTimeReplaced)
	            					{
	            						/*
	            						 * For escape - previously we added the ESCAPE keyword as a string, now
	            						 * we replace this string with the original SQL text
	            						 */
	            						if(clauseType.equalsIgnoreCase("ESCAPE"))
	            						{
	            							int currLength = builder.length();
	            							// The 8 characters removed are exactly " ESCAPE ",
	            							// written above, which must not stay in front of the
	            							// original escape text.
	            							builder.delete(currLength - 8, currLength);
	            						}
	            						builder.append(token);
                                    	builder.append(clauseType).append(' ').append('\'');
                                    	builder.append(literalValue).append('\'').append(closeToken);
	            					}
	                			}
	                		}
	                	}
                	}
                }
                if(goToRevoveryPoint)
                {
                	builder.append("{");
                	recoveryPointLC.restoreLexerContext();
                }
            }
            else if (token.equalsIgnoreCase("FETCH"))
            {
            	builder.append(token);
            	LiteralSubLexerContext recoveryPointLC = new LiteralSubLexerContext();
				// Determine if this is the FETCH FIRST N ROWS clause
				boolean isFetchFirstNRows = true;
				// One-element arrays let isTokenNumericLiteral return both the analyzed text and
				// the type code.
				String analyzedToken[] = new String[1];
				short literalType[] = new short[1];
				String saveFIRSTToken = null;

				if(hasMoreTokens())
				{
					String nToken = literalSub_nextToken();
					if (!LiteralsInfo.isLiteralSubstitutionAllowedForTheseTokens(nToken))
					{
			        	literalInfo.disallowLiteralSubstitution(false, (Throwable) null, (String ) null);
			            return literalInfo;
					}
					if(nToken.equalsIgnoreCase("FIRST"))
					{
						saveFIRSTToken = nToken;
						nToken = literalSub_nextToken();
						if (!LiteralsInfo.isLiteralSubstitutionAllowedForTheseTokens(nToken))
						{
				        	literalInfo.disallowLiteralSubstitution(false, (Throwable) null, (String ) null);
				            return literalInfo;
						}
					}
					else isFetchFirstNRows = false;
					
					/*
					 * After FIRST a numeric literal is expected
					 */
					if(isFetchFirstNRows)
					{
						boolean foundNumericLiteral = isTokenNumericLiteral(nToken, analyzedToken, literalType);
						if(foundNumericLiteral)
						{
							nToken = literalSub_nextToken();
							if (!LiteralsInfo.isLiteralSubstitutionAllowedForTheseTokens(nToken))
							{
					        	literalInfo.disallowLiteralSubstitution(false, (Throwable) null, (String ) null);
					            return literalInfo;
							}
						}
						else isFetchFirstNRows = false;
					}
					
					if(isFetchFirstNRows)
					{
						// FETCH FIRST n must end in ROW or ROWS; otherwise the look-ahead is
						// rolled back and the FETCH keyword alone is kept.
						if(!nToken.equalsIgnoreCase("ROW") && !nToken.equalsIgnoreCase("ROWS"))
						{
							isFetchFirstNRows = false;
						}
					}
				
					if(isFetchFirstNRows)
					{
						// The row count is written back unchanged; it is never offered for
						// replacement.
						builder.append(' ').append(saveFIRSTToken).append(' ');
						builder.append(analyzedToken[0]);
						builder.append(' ');
						builder.append(nToken);
						/*
						 * A FETCH FIRST clause ends any ORDER BY expression list
						 */
						ParenthesizedLevelDetail currentLevelDetails = openParenLitSubDetails_.get(parenDepth_);
						currentLevelDetails.inOrderByExpressionList_ = false;
					}
					else
					{
						recoveryPointLC.restoreLexerContext();
					}
				}
            }
            else if (token.equalsIgnoreCase("OPTIMIZE"))
            {
            	builder.append(token);
            	LiteralSubLexerContext recoveryPointLC = new LiteralSubLexerContext();
				// Determine if this is the OPTIMIZE FOR N ROWS clause
				boolean isOptimizeForNRows = true;
				String analyzedToken[] = new String[1];
				short literalType[] = new short[1];
				String saveFORToken = null;

				if(hasMoreTokens())
				{
					String nToken = literalSub_nextToken();
					if (!LiteralsInfo.isLiteralSubstitutionAllowedForTheseTokens(nToken))
					{
			        	literalInfo.disallowLiteralSubstitution(false, (Throwable) null, (String ) null);
			            return literalInfo;
					}
					if(nToken.equalsIgnoreCase("FOR"))
					{
						saveFORToken = nToken;
						nToken = literalSub_nextToken();
						if (!LiteralsInfo.isLiteralSubstitutionAllowedForTheseTokens(nToken))
						{
				        	literalInfo.disallowLiteralSubstitution(false, (Throwable) null, (String ) null);
				            return literalInfo;
						}
					}
					else isOptimizeForNRows = false;
					
					/*
					 * After FOR a numeric literal is expected
					 */
					if(isOptimizeForNRows)
					{
						boolean foundNumericLiteral = isTokenNumericLiteral(nToken, analyzedToken, literalType);
						if(foundNumericLiteral)
						{
							nToken = literalSub_nextToken();
							if (!LiteralsInfo.isLiteralSubstitutionAllowedForTheseTokens(nToken))
							{
					        	literalInfo.disallowLiteralSubstitution(false, (Throwable) null, (String ) null);
					            return literalInfo;
							}
						}
						else isOptimizeForNRows = false;
					}
					
					if(isOptimizeForNRows)
					{
						// OPTIMIZE FOR n must end in ROW or ROWS; otherwise the look-ahead is
						// rolled back and the OPTIMIZE keyword alone is kept.
						if(!nToken.equalsIgnoreCase("ROW") && !nToken.equalsIgnoreCase("ROWS"))
						{
							isOptimizeForNRows = false;
						}
					}
				
					if(isOptimizeForNRows)
					{
				    	// The row count after OPTIMIZE FOR is written back unchanged; it is never
				    	// offered for replacement.
				    	builder.append(' ').append(saveFORToken).append(' ');
						builder.append(analyzedToken[0]);
						builder.append(' ');
						builder.append(nToken);
						
						/*
						 * An OPTIMIZE FOR N ROWS clause ends any ORDER BY expression list
						 */
						ParenthesizedLevelDetail currentLevelDetails = openParenLitSubDetails_.get(parenDepth_);
						currentLevelDetails.inOrderByExpressionList_ = false;
					}
					else
					{
						recoveryPointLC.restoreLexerContext();
					}
				}
            }
            else if(token.equalsIgnoreCase("IS"))
            {
            	builder.append(token);
            	LiteralSubLexerContext recoveryPointLC = new LiteralSubLexerContext();

				if(hasMoreTokens())
				{
					/*
					 * What is next the IS NULL or Something else?
					 */
					String nToken = literalSub_nextToken();
					if (!LiteralsInfo.isLiteralSubstitutionAllowedForTheseTokens(nToken))
					{
			        	literalInfo.disallowLiteralSubstitution(false, (Throwable) null, (String ) null);
			            return literalInfo;
					}

					String saveNOTToken = null;

					if(nToken.equalsIgnoreCase("NOT"))
					{
						saveNOTToken = nToken;
						nToken = literalSub_nextToken();
						if (!LiteralsInfo.isLiteralSubstitutionAllowedForTheseTokens(nToken))
						{
				        	literalInfo.disallowLiteralSubstitution(false, (Throwable) null, (String ) null);
				            return literalInfo;
						}
					}

					// The NULL in IS NULL or IS NOT NULL is a predicate, not a value, so it is
					// copied through and never replaced with a marker.
					if(nToken.equalsIgnoreCase("NULL"))
					{
		            	builder.append(' ');
						if(null != saveNOTToken)
						{
			            	builder.append(saveNOTToken).append(' ');
						}
		            	builder.append(nToken);
					}
					else
					{
						recoveryPointLC.restoreLexerContext();
					}
				}            	
            }
            else if(token.equalsIgnoreCase("NULL"))
            {
            	char tempBitMask = (byte) 0;
            	ParenthesizedLevelDetail currentLevelDetails = openParenLitSubDetails_.get(parenDepth_);
            	if(literalInfo.isSuccessfulLiteralReplacement(
            			(String) null, 
            			(short) 41, 
            			builder, 
            			tempBitMask,
            			currentLevelDetails)) 
            	{
            		isAnyLiteralReplaced = true;
            	}
            	else
            	{
                	builder.append(token);
            	}
            }
            else if (token.equalsIgnoreCase("ORDER"))
            {
            	builder.append(token);
				LiteralSubLexerContext recoveryPointLC = new LiteralSubLexerContext();
				if(hasMoreTokens())
				{
					String nToken = literalSub_nextToken();
					if (!LiteralsInfo.isLiteralSubstitutionAllowedForTheseTokens(nToken))
					{
			        	literalInfo.disallowLiteralSubstitution(false, (Throwable) null, (String ) null);
			            return literalInfo;
					}
					// Once ORDER BY is seen, later expressions at this level are marked as ORDER
					// BY expressions, and LiteralsInfo receives that in the level details.
					if(nToken.equalsIgnoreCase("BY"))
					{
		            	builder.append(' ').append(nToken);
		            	/*
		            	 * Set this level to true because we have just found an ORDER BY, 
		            	 * now all additional expressions at this level are Order by expressions
		            	 */
                		ParenthesizedLevelDetail currentLevelDetails = openParenLitSubDetails_.get(parenDepth_);
            			currentLevelDetails.inOrderByExpressionList_ = true;
					}
					else
					{
						recoveryPointLC.restoreLexerContext();
					}
				}
            }
            else 
            {
            	
            	/*
            	 * Any other token might be a numeric literal.
            	 */
				if(checkAndSubstituteParametersForNumericLiterals(token, builder, literalInfo))
				{
					isAnyLiteralReplaced = true;
				}
            }
        }//end do
        while(hasMoreTokens());

        // The rewritten SQL is kept only if at least one literal was replaced; otherwise
        // substitution is reported as not allowed.
        if(isAnyLiteralReplaced)
        {
        	literalInfo.setLiteralReplacedSql(builder.toString ());
        	literalInfo.allowLiteralSubstitution();
        }
        else
        {
        	literalInfo.disallowLiteralSubstitution(false, (Throwable) null, (String ) null);
        }
            
        return literalInfo;
	}

    /*******************************************************************************
     * litSubHandleOneQuotedPair - Simply handle one pair of quoted tokens
     *******************************************************************************/
    private void litSubHandleOneQuotedPair(StringBuilder targetBuilder, char quoteKindToken) throws DataSQLException
    {
    	targetBuilder.append(quoteKindToken);
    	int cursorPosition = currentPos_;
    	if(hasMoreTokens())
    	{
            int startIndex = findNextNotInQuotedString(quoteKindToken, quoteKindToken, false, false);
            if(startIndex > -1)
            {
                String subString = subString(cursorPosition, startIndex);
                targetBuilder.append(subString);
                /*
                 * The closing quote of this literal token
                 */
                String closeQuoteToken = nextToken();
                targetBuilder.append(closeQuoteToken);
            }
    	}
    }


    /*******************************************************************************
     * litSubHandleQuotedString - Read a single quoted string literal, including
     * doubled quotes, and offer it for literal replacement.  If it isn't replaced
     * the original text is appended.
     ********************************************************************************/
    private boolean litSubHandleQuotedString(LiteralsInfo literalInfo, StringBuilder builder) throws DataSQLException
    {
    	int cursorPosition = 0;
    	String token = null;
    	boolean wasliteralReplaced = false;
    	String literalValue = null;
        
        StringBuilder litVal = new StringBuilder();
		boolean isliteralParsingComplete = false;
		
		/* 
		 * Save this index for rebuilding in case the literal substitution fails
		 */
		int initialCursorPosition = currentPos_;
    	cursorPosition = currentPos_;
    	/*
    	 * Read up to the closing quote; a doubled quote continues the literal
    	 */
    	while(hasMoreTokens() && !isliteralParsingComplete)
    	{
            // A doubled quote '' inside the literal ends one search; peekChar then sees the second
            // quote, which is appended, so 'a''b' gives the value a'b.
            int startIndex = findNextNotInQuotedString('\'', '\'', false, false);
            String subString = subString(cursorPosition, startIndex);
            litVal.append(subString);
            token = nextToken();
            if(token.equals("'"))
            {
            	if(peekChar('\''))
            	{
            		token = nextToken();
            		litVal.append(token);
            	}
            	else isliteralParsingComplete = true;
            }
        	cursorPosition= currentPos_;
    	}
		
		literalValue = litVal.toString();
       
        // The value passed still holds '' reduced to a single quote; type code 40 marks a
        // character string literal.
        char tempBitMask = (isLexingPossibleCastFunction_) ? isLexingPossibleCastFunctionBit_ : (char) 0;
		ParenthesizedLevelDetail currentLevelDetails = openParenLitSubDetails_.get(parenDepth_);
		if(literalInfo.isSuccessfulLiteralReplacement(
				literalValue, 
				(short) 40, 
				builder, 
				tempBitMask,
				currentLevelDetails)) 
		{
			wasliteralReplaced = true;
		}
		else
    	{
			/*
			 * Put the quote and the rest of the literal token away like
			 * you saw it before
			 */
			builder.append('\'');
			// The original text, including the closing quote and doubled quotes, is copied so an
			// unreplaced literal is byte for byte the same.
			builder.append(subString(initialCursorPosition, cursorPosition));
    	}

		return wasliteralReplaced;
    }
    
    /*****************************************************************************
     * Find the next paired bracket and if not found return -1 to the caller.
     * Otherwise return the current position in the string
     ****************************************************************************/
    int findNextPairedBracket(char ch1, char ch2, boolean advanceAfter)
    {
		int openCount = 0;
	    do
	    {
	    	// The close bracket is accepted only at open count 0, so in "a(b)c)" the first ")"
	    	// closes the inner "(" and the second one is returned.
	    	if((currentChar_ == ch2) && (openCount == 0))
	    	{
	    		// Found a non-quoted value for ch2
				int saveCurrentPos = currentPos_;
				if(advanceAfter) advance();
				return saveCurrentPos;
	    	}
	    	
	    	/*
	    	 * If open bracket increase the depth
	    	 */
	    	if(currentChar_ == ch1) openCount++;
	    	/*
	    	 * If close bracket at depth reduce it 
	    	 */
	    	if(currentChar_ == ch2) openCount--;
	    	
	    	advance();
   		}
    	/*
         * Continue at the next unquoted parenthesis; return -1 if there is none
         */
    	while(findNextNotInQuotedString ('(', ')', false, true) != -1);
	    
		 return -1;
	}	
    
    
    /*******************************************************************************
     * Classify the numeric token by its form and length.
     ********************************************************************************/
    private short guessNumericLiteralValueType(String token)
    {
    	short literalType = 0;
    	int decimalIndex = token.indexOf(".");
    	int expIndex = token.indexOf("E");
    	int exp1Index = token.indexOf("e");

    	/*
    	 * Integer form: check whether it fits into a long.
    	 */
    	if((decimalIndex == -1) && (expIndex == -1) && (exp1Index == -1))
    	{
    		// 19 characters is the longest run of digits that can fit a long; a longer token or an
    		// overflow such as 9999999999999999999 gets type 34.
    		if(token.length() <= 19)
    		{
    			literalType = (short) 33;
    			try 
    			{
    				Long.parseLong(token);
				} 
    			catch (NumberFormatException exp) 
				{
    				literalType = (short) 34;
				}
    		}
    		else if(token.length() <= 31)
    		{
    			literalType = (short) 34;
    		}
    		else
    		{
    			literalType = (short) 35;
    		}
    	}
    	else if((decimalIndex != -1) && (expIndex == -1) && (exp1Index == -1))
    	{
    		// A decimal with a point is type 34 up to 32 characters, counting the point, and type
    		// 35 beyond.
    		if(token.length() <= 32)
    		{
    			literalType = (short) 34;
    		}
    		else
    		{
    			literalType = (short) 35;
    		}
    	}
    	else
    	{
    		/*
    		 * Exponent form: check whether the value can be represented as a double
    		 */
    		literalType = (short) 36;
			try {
				Double tmp = Double.valueOf(token);
				
				// An exponent that overflows, such as 1E999, becomes infinite and is classed 35
				// instead of 36.
				if(tmp.isInfinite() || tmp.isNaN())
				{
					literalType = (short) 35;
				}
				else if(tmp < Double.MIN_VALUE)
				{
				    Matcher m = floatZeroPat_.matcher(token);
				    if(!m.matches())
				    	literalType = (short) 35;
				}
			} catch (NumberFormatException exp) {
				literalType = (short) 35;
			}
    	}
    	return literalType;
    }
    
    /*******************************************************************************
     * If the token is a numeric literal, offer it for literal replacement; otherwise
     * append it.  Returns true if the literal was replaced.
     ********************************************************************************/
	private boolean checkAndSubstituteParametersForNumericLiterals(
			String token, 
			StringBuilder sb, 
			LiteralsInfo literals )
			throws DataSQLException {
		boolean literalReplaced = false;
		String analyzedToken[] = new String[1];
		short literalType[] = new short[1];
		boolean foundNumericLiteral = isTokenNumericLiteral(token, analyzedToken, literalType);
				
		if(foundNumericLiteral)
		{
		    char tempBitMask = (byte) 0;
			
			/*
			 * Just check if the next is a duration units
			 */
			if(hasMoreTokens())
			{
				// The look-ahead is restored at once, so the following unit token is still
				// returned on the next call.
				LexerContext peekPointLC = new LexerContext();
				String peekToken = nextToken().toUpperCase();
				peekPointLC.restoreLexerContext();
				
				// A number followed by a duration unit, as in "3 MONTHS", is flagged so
				// LiteralsInfo knows it is a labeled duration.
				if(peekToken.equals("YEAR") || peekToken.equals("YEARS") 
						|| peekToken.equals("MONTH") || peekToken.equals("MONTHS") 
						|| peekToken.equals("DAY") || peekToken.equals("DAYS") 
						|| peekToken.equals("HOUR") || peekToken.equals("HOURS") 
						|| peekToken.equals("MINUTE") || peekToken.equals("MINUTES") 
						|| peekToken.equals("SECOND") || peekToken.equals("SECONDS") 
						|| peekToken.equals("MICROSECOND") || peekToken.equals("MICROSECONDS"))
				{
					tempBitMask = (byte) isLabeledDurationBit_;
				}
			}
			
			/*
			 * A preceding unary operator becomes part of the value, so pull it out of the Sql being built
			 */
			if (isPriorLitSubTokenArithmeticUnary_)
            {
            	int currLength = sb.length();
            	// The unary sign written earlier is deleted; for "-5" the value becomes "-5" so
            	// the marker replaces the signed number, while a "+" is simply dropped.
            	sb.delete (lastArithmeticTokenBuilderIndex_, currLength);
                
            	/*
            	 * If it is a minus, then maintain the unary operation
            	 */
            	if("-".equals(priorLitSubToken_)) analyzedToken[0] = priorLitSubToken_ + analyzedToken[0];
            }
			tempBitMask |= (isLexingPossibleCastFunction_) ? isLexingPossibleCastFunctionBit_ : (byte) 0;
			
			ParenthesizedLevelDetail currentLevelDetails = openParenLitSubDetails_.get(parenDepth_);
			if(literals.isSuccessfulLiteralReplacement(
					analyzedToken[0], 
					literalType[0], 
					sb, 
					tempBitMask,
					currentLevelDetails))
			{
				literalReplaced = true;
			}
			else
			{
				sb.append(analyzedToken[0]);
			}
		}
		else sb.append(analyzedToken[0]);
		
		return literalReplaced;
	}

	/**
	 * Determines if token or string that makes up token is a numeric literal.
	 * A token ending in E or e is joined with the following sign and exponent tokens.
	 * The analyzed token text and the literal type are returned in the arrays.
	 */
	private boolean isTokenNumericLiteral(String token, String analyzedToken[], short literalType[]) throws DataSQLException { 
		boolean numericLiteralFound = false;
		// charAt(0) requires a non-empty token; tokens from nextToken are never empty because an
		// empty one is returned as null.
		char firstChar = token.charAt(0);
		
		//Is it numeric value?
		if(Character.isDigit(firstChar) || (firstChar == '.'))
		{
			// A number like 1.5E-3 is lexed as "1.5E", "-", "3" because '-' is not a delimiter;
			// those pieces are joined back here before parsing.
			if(token.endsWith("E") || token.endsWith("e"))
			{
				/*
	    		 * The exponent sign and digits are separate tokens
				 */
	    		StringBuilder litVal = new StringBuilder(token);
	    		if(hasMoreTokens())
	    		{
	    			token = nextToken();
	    			litVal.append(token);
	    			// Without a sign after the E the joined text is not treated as numeric, so
	    			// "1E5" fails only if it was split at E, which happens only with a sign.
	    			if((token.equals("-") || token.equals("+")) && hasMoreTokens())
	    			{
	    				/*
	    				 * The Sign is there
	    				 */
	    				token = nextToken();
	    				litVal.append(token);
	    				try 
		    	        {
	    					Double.parseDouble(litVal.toString());
		    				literalType[0] = guessNumericLiteralValueType(litVal.toString());
		    				numericLiteralFound = true;
		    	        }
		    	        catch (NumberFormatException nfe) {};
	    			}
	    		}
	    		// The joined text is returned even when it is not numeric so the caller appends
	    		// all consumed tokens.
	    		token = litVal.toString();
			}
			else
    	    {
				try 
		        {
					// Double.parseDouble also accepts forms such as "1d" or "1f"; these pass as
					// numeric literals here.
					Double.parseDouble(token);
    				literalType[0] = guessNumericLiteralValueType(token);
    				numericLiteralFound = true;
		        } // if it's not a valid number, just swallow this error and move on
		        catch (NumberFormatException nfe) {};
   			}
		}
		analyzedToken[0] = token;
		return numericLiteralFound;
	}
	
	/**
	 * nextToken for literal substitution.  Besides returning the next token this tracks
	 * the prior token and, for each parenthesized level, the information about what that
	 * level contains.  A new level is pushed when "(" is seen and popped when ")" is seen.
	 */
	private String literalSub_nextToken() throws DataSQLException 
	{
		String currentUpperLitSubToken;
		
		// The unary flag is shifted each call so the token after a sign can see whether that sign
		// was unary.
		isPriorLitSubTokenArithmeticUnary_ = isCurrentLitSubTokenArithmeticUnary_;
		isCurrentLitSubTokenArithmeticUnary_ = false;
		priorLitSubToken_ = currentLitSubToken_;
    	currentLitSubToken_ = nextToken();
    	currentUpperLitSubToken = currentLitSubToken_.toUpperCase();
    	
    	ParenthesizedLevelDetail currentLevelDetails = openParenLitSubDetails_.get(parenDepth_);
    	
		if("(".equals(currentLitSubToken_))
		{
			/*
			 * If "(" follows a Select and the previous statement contains a select keyword this declares the current level inside
			 * a select expression list
			 */
			if( currentLevelDetails.containsSELECTQuery_ && "SELECT".equalsIgnoreCase(priorLitSubToken_) )
			{
				currentLevelDetails.inSelectExpressionList_ = true;
				currentLevelDetails.isFunctionInvocation_ = false;
				/*
				 * clear the ORDER BY list expression flag
				 */
				currentLevelDetails.inOrderByExpressionList_ = false;
			}
			else if( SqlStatementType.VALUES == currentLevelDetails.currentLevelStatementType_ && 
					(",".equals(priorLitSubToken_) || "VALUES".equalsIgnoreCase(priorLitSubToken_) ))
			{
				currentLevelDetails.inSelectExpressionList_ = true;
				currentLevelDetails.isFunctionInvocation_ = false;
				/*
				 * clear the ORDER BY list expression flag
				 */
				currentLevelDetails.inOrderByExpressionList_ = false;
			}
			else if("TABLE".equalsIgnoreCase(priorLitSubToken_))
			{
				currentLevelDetails.hasTableReference_ = true;
				currentLevelDetails.isAfterTableReference_ = false;
				currentLevelDetails.isTableReferenceCorrelationClause_ = false;
			}
				
			/*
			 * Push another level with a new initial detail
			 */
			ParenthesizedLevelDetail openParenDetail = new ParenthesizedLevelDetail(currentLevelDetails, priorLitSubToken_);
			/*
			 * A "(" right after a table reference starts its correlation clause.
			 */
			if(currentLevelDetails.isAfterTableReference_)
			{
				openParenDetail.isTableReferenceCorrelationClause_ = true;
				currentLevelDetails.hasTableReference_ = false;
				currentLevelDetails.isAfterTableReference_ = false;
			}
			
			// A slot left by a popped level is overwritten rather than appended, so the list index
			// always equals the parenthesis depth.
			if(parenDepth_+1 < openParenLitSubDetails_.size())
			{
				openParenLitSubDetails_.set(parenDepth_+1, openParenDetail);
			}
			else
			{
				openParenLitSubDetails_.add(openParenDetail);
			}
			parenDepth_++;
		}
		else if(")".equals(currentLitSubToken_))
		{
			/*
			 * Pop back to the enclosing level
			 */
			parenDepth_--;
			ParenthesizedLevelDetail tempLevelDetails = openParenLitSubDetails_.get(parenDepth_);
			
			if(tempLevelDetails.hasTableReference_)
			{
				tempLevelDetails.isAfterTableReference_ = true;
			}
		}
		/*
		 * Look at the tokens for the INSERT, QUERY and, within a query, the SELECT EXPRESSION LIST.
		 */
		else
		{
			// A statement keyword counts only at the start of the statement or right after "(",
			// where it begins a subquery or nested statement.
			if(("(".equals(priorLitSubToken_) || (null == priorLitSubToken_)) &&
					("SELECT".equals(currentUpperLitSubToken) || "WITH".equals(currentUpperLitSubToken) ||
					 "VALUES".equals(currentUpperLitSubToken) || "INSERT".equals(currentUpperLitSubToken)))
			{
				/*
				 * A statement keyword at the start of the level sets the level's statement type
				 */
				if("SELECT".equals(currentUpperLitSubToken) || "WITH".equals(currentUpperLitSubToken))
				{
					currentLevelDetails.containsQuery_ = true;
					currentLevelDetails.currentLevelStatementType_ = SqlStatementType.QUERY;
					if("SELECT".equals(currentUpperLitSubToken))
					{
						currentLevelDetails.containsSELECTQuery_ = true;
					}
					else
					{
						currentLevelDetails.containsWITHQuery_ = true;
					}
				}
				else if("VALUES".equals(currentUpperLitSubToken))
				{
					/*
					 * Not for the VALUES of a MERGE statement
					 */
					if(SqlStatementType.MERGE != currentLevelDetails.currentLevelStatementType_)
					{
						currentLevelDetails.containsQuery_ = true;
						currentLevelDetails.currentLevelStatementType_ = SqlStatementType.VALUES;
						currentLevelDetails.containsVALUESQuery_ = true;
					}
				}
				else
				{
	    			/*
	    			 * The INSERT keyword starts this level
	    			 */
					currentLevelDetails.currentLevelStatementType_ = SqlStatementType.INSERT;
				}
				if(currentLevelDetails.isFunctionInvocation_) currentLevelDetails.isFunctionInvocation_ = false;
				
			}
			else if((currentLevelDetails.currentLevelStatementType_ == SqlStatementType.INSERT) &&
					("SELECT".equals(currentUpperLitSubToken) || "WITH".equals(currentUpperLitSubToken)))
			{
				/*
				 * The query of an INSERT statement
				 */
				currentLevelDetails.containsQuery_ = true;
				currentLevelDetails.currentLevelStatementType_ = SqlStatementType.QUERY;
				if("SELECT".equals(currentUpperLitSubToken))
				{
					currentLevelDetails.containsSELECTQuery_ = true;
				}
				else
				{
					currentLevelDetails.containsWITHQuery_ = true;
				}
				if(currentLevelDetails.isFunctionInvocation_) currentLevelDetails.isFunctionInvocation_ = false;
			}
			else if("SELECT".equals(currentUpperLitSubToken) && currentLevelDetails.containsWITHQuery_)
			{
				/*
				 * The SELECT following the common table expressions
				 */
				currentLevelDetails.containsQuery_ = true;
				currentLevelDetails.containsSELECTQuery_ = true;
				if(currentLevelDetails.isFunctionInvocation_) currentLevelDetails.isFunctionInvocation_ = false;
			}
			/*
			 * Only track the state change if the level contains a query.
			 */
			else if(currentLevelDetails.containsQuery_)
			{
				if(currentLevelDetails.inSelectExpressionList_)
				{
					/*
					 * Is this the FROM keyword that serves as the termination of the select expression list?
					 * 
					 * If the previous token is a delimiter it must be one that can end an expression
					 */
					if("FROM".equals(currentUpperLitSubToken))
					{
						boolean priorDelimiter = false;
						// priorLitSubToken_ is never null here because the SELECT or VALUES that
						// set inSelectExpressionList_ was an earlier token.
						if(priorLitSubToken_.length() == 1)
							priorDelimiter = isDelimChar(priorLitSubToken_.charAt(0));
						
						// FROM after a delimiter ends the list only if that delimiter can end an
						// expression, such as "*" in "SELECT * FROM"; after "(" or "," it is a
						// column name.
						if(priorDelimiter && (-1 != delimitersThatMightEndSelectExpressionList_.indexOf(priorLitSubToken_)))
						{
							currentLevelDetails.inSelectExpressionList_ = false;
						}						
						else if(!priorDelimiter)
						{
							currentLevelDetails.inSelectExpressionList_ = false;
						}	
					}
				}
				else if(currentLevelDetails.containsSELECTQuery_ && 
						"SELECT".equalsIgnoreCase(priorLitSubToken_))
				{
					if ("ALL".equals(currentUpperLitSubToken) || "DISTINCT".equals(currentUpperLitSubToken))
					{
						currentLevelDetails.hasAllOrDistinct_ = true;
					}
					else
					{
						/*
						 * Neither DISTINCT nor ALL, so this is the start of 
						 * the select expression list
						 */
						currentLevelDetails.inSelectExpressionList_ = true;
						currentLevelDetails.inOrderByExpressionList_ = false;
					}
				}
				else if(currentLevelDetails.hasAllOrDistinct_ && 
						("ALL".equalsIgnoreCase(priorLitSubToken_) || "DISTINCT".equalsIgnoreCase(priorLitSubToken_)) )
				{
					/*
					 * The token after DISTINCT or ALL starts
					 * the select expression list
					 */
					currentLevelDetails.inSelectExpressionList_ = true;
					currentLevelDetails.inOrderByExpressionList_ = false;
					currentLevelDetails.hasAllOrDistinct_ = false;
				}
			}
		}

		// After TABLE(...) the correlation clause continues until a token that ends a table
		// reference, such as a comma, WHERE or JOIN.
		if(currentLevelDetails.isAfterTableReference_)
		{
			/*
			 * A terminator token ends the table reference
			 */
			if(null != tableReferenceTerminator_.get(currentUpperLitSubToken))
			{
				currentLevelDetails.isAfterTableReference_ = false;
				currentLevelDetails.hasTableReference_ = false;
				currentLevelDetails.isTableReferenceCorrelationClause_ = false;
			}
		}

		return currentLitSubToken_;
	}//ends literalSub_nextToken
    	
    /**
     *  Function to filter out Block and Line comments (use carefully),
     *  it will maintain lines in identifiers unaffected
     */
    
    public static String filterComments(String inString, boolean fullparse)
    {
        //CONSTANTS
        final int NO_NEW_TOKEN=0;
        final int LINE_COMMENT=1;
        final int BRACKET_COMMENT=2;
        final int IDENTIFIER=3;
        final int STRING=4;
                
        int                   currentStart = 0;
        int                   endToken = 0;
        StringBuilder         returnBuffer;
        int                   tokenType = NO_NEW_TOKEN;
        int                   newTokenStart = 0;
        
        //if no leading comment in string bail
        inString = inString.trim();
        
        // Without fullparse only a leading comment triggers work; otherwise the trimmed input is
        // returned unchanged.
        if (!fullparse && !inString.startsWith("/*") && !inString.startsWith("--")) return inString; 
        
        if (fullparse) 
        {
            String tmpStr = inString.toUpperCase(); 
            
            if (tmpStr.startsWith("XQUERY")) return inString;
        }
               
        returnBuffer = new StringBuilder(inString.length());
        
        boolean done=false;
        
        boolean doneSQLLineComment=false, doneSQLBracketComment=false, doneDelimIdentifier=false, doneString=false;
        
        int indexSQLLineComment=0, indexSQLBracketComment=0, indexDelimIdentifier=0, indexString=0;
        
        try 
        {
            while(!done) 
            {
                tokenType = NO_NEW_TOKEN;
                
                if (!doneSQLLineComment) 
                {
                    if ((indexSQLLineComment=inString.indexOf("--", currentStart)) > -1) 
                    {
                        tokenType = LINE_COMMENT;
                        newTokenStart = indexSQLLineComment;
                    } 
                    else 
                    {
                        doneSQLLineComment=true;
                    }
                }
                
                if (!doneSQLBracketComment) {
                    if ((indexSQLBracketComment=inString.indexOf("/*", currentStart)) > -1) 
                    {
                        // Each search keeps the earliest of line comment, block comment, delimited
                        // identifier and string start, so whichever comes first in the text is
                        // handled first.
                        if ((indexSQLBracketComment < newTokenStart) | (tokenType == NO_NEW_TOKEN))
                        {
                            tokenType = BRACKET_COMMENT;
                            newTokenStart = indexSQLBracketComment;
                        }
                    } 
                    else 
                    {      
                        doneSQLBracketComment=true;
                    }
                }
                if (!doneDelimIdentifier) 
                {
                    if ((indexDelimIdentifier=inString.indexOf("\"", currentStart)) > -1) 
                    {                             
                        if ((indexDelimIdentifier < newTokenStart) | (tokenType == NO_NEW_TOKEN)) 
                        {
                            tokenType = IDENTIFIER;
                            newTokenStart = indexDelimIdentifier;
                        }
                    } 
                    else 
                    {
                        doneDelimIdentifier=true;
                    }
                }
                if (!doneString) 
                {
                    if ((indexString=inString.indexOf("'", currentStart)) > -1) 
                    {                      
                        if ((indexString < newTokenStart) | (tokenType == NO_NEW_TOKEN)) {
                            tokenType = STRING;
                            newTokenStart = indexString;
                        }
                    } 
                    else 
                    {
                        doneString=true;
                    }
                }
                
                if (newTokenStart > currentStart) 
                    returnBuffer=returnBuffer.append(inString.substring(currentStart, newTokenStart)); 
                else if (tokenType == NO_NEW_TOKEN && currentStart < inString.length())
                    returnBuffer=returnBuffer.append(inString.substring(currentStart));
                
                    //move current start past end of last token to end of inString
                currentStart=newTokenStart+1;
                
                switch (tokenType) 
                {                  
                case NO_NEW_TOKEN:
                    done=true;
                break;
                case LINE_COMMENT:

                    int newLineToken=inString.indexOf("\n", currentStart);
                    int carRtrnToken=inString.indexOf("\r", currentStart);
                    if (carRtrnToken > -1 && newLineToken > -1) 
                    {
                        // The line comment is removed up to but not including the first line end,
                        // so the newline stays and lines keep their numbering.
                        currentStart = (carRtrnToken < newLineToken ? carRtrnToken : newLineToken);
                    } 
                    else if (carRtrnToken > -1) 
                    {
                        currentStart = carRtrnToken;
                    } 
                    else if (newLineToken > -1) 
                    {
                        currentStart = newLineToken;
                    } 
                    else 
                    {
                        // A line comment with no line end runs to the end of the text; nothing
                        // after it is appended.
                        done=true;
                    }
                break;
                case BRACKET_COMMENT:
                    //locateBracketCommentEnd throws IllegalArgumentException for an unterminated comment,
                    //which is handled below
                    currentStart = locateBracketCommentEnd(inString, currentStart);
                    // A removed block comment is replaced by one space so tokens on either side of
                    // it do not merge.
                    returnBuffer=returnBuffer.append(' ');
                break;
                case IDENTIFIER:
                case STRING:
                    //gobble up anything in this context
                    String LEAD_DELIM = ((tokenType == IDENTIFIER) ? "\"" : "'");
                    endToken = findMatchQuote(inString, currentStart, LEAD_DELIM);
                    returnBuffer=returnBuffer.append(inString.substring(currentStart-1, endToken));
                    currentStart=endToken;
                break;
                default:
                }
            }
        } 
        catch (IllegalArgumentException iae) 
        {
            // An unterminated block comment or quote copies the rest of the text from its opening
            // character onward unchanged.
            returnBuffer=returnBuffer.append(inString.substring(currentStart-1));
        }
        
        return returnBuffer.toString();
    }
    
    /*
     * Looks for an unnested final '*' '/'
     * throws IAE exception if not found; note this is safe/handled/used-properly in filterComments
     */
    private static int locateBracketCommentEnd(String inString, int currentStart) 
    {
        int startPoint = 0, nestingLevel=0;
        int nextCloseBracketToken = inString.indexOf("*/", currentStart);
        int nextOpenBracketToken = inString.indexOf("/*", currentStart);
        if (nextCloseBracketToken == -1)
        {
            throw new IllegalArgumentException();
        }
        //is there a nested "/*" before the next "*/"?
        if (nextOpenBracketToken != -1 && nextOpenBracketToken <= nextCloseBracketToken) 
        {
            //hone in on end of comment
            startPoint = nextOpenBracketToken + 2; //after the nested '/*'
            nestingLevel = 2; //level after the nested '/*'
            while (nestingLevel > 0) {
                nextCloseBracketToken = inString.indexOf("*/", startPoint);
                nextOpenBracketToken = inString.indexOf("/*", startPoint);
                if (nextCloseBracketToken == -1) 
                { 
                    throw new IllegalArgumentException();
                } 
                else if (nextOpenBracketToken != -1 && 
                nextOpenBracketToken <= nextCloseBracketToken) 
                {
                    nestingLevel++;
                    startPoint = nextOpenBracketToken + 2;
                } 
                else 
                {
                    nestingLevel--;
                    startPoint = nextCloseBracketToken + 2;
                }
            }
        }
		return nextCloseBracketToken+2;        

    }
    
    /* finds the matching end quote; doubled quotes are part of the quoted text */
    private static int findMatchQuote(String inString, int currentStart, String quoteChar) 
    {
        boolean innerDone = false;
        int endToken = currentStart;
        while (!innerDone) 
        {
            int nextDoubleQuote = inString.indexOf(quoteChar, endToken);
            
            if (nextDoubleQuote > -1) 
            {
                // A doubled quote such as '' or "" is quoted text and the search continues past
                // it; the returned index is one past the closing quote.
                if (inString.substring(nextDoubleQuote).startsWith(quoteChar.concat(quoteChar))) 
                {
                    endToken = nextDoubleQuote + 2;
                } 
                else 
                {
                    endToken = nextDoubleQuote + 1;
                    innerDone = true;
                }
            } 
            else 
            {                 
                // A missing closing quote throws IllegalArgumentException, which filterComments
                // catches.
                throw new IllegalArgumentException();                
            }
        }
        return endToken;
    }

    
	/***************************************************
	 * Save all the LexerContext information used in the processing
	 * of the sql.  Used to look ahead and return to a saved position.
	 */
	private class LexerContext 
	{
	    
		private int  currentPosLC_;
	    private boolean inSingleQuotedStringLC_;
	    private boolean inDoubleQuotedStringLC_;
	    private int blockCommentDepthLC_;
	    private boolean inLineCommentLC_;
	    private int  curlyNestingDepthLC_;
	    private char currentCharLC_;
	    private char prevCharLC_;
	    private char nextCharLC_;
	    private char prevPrevCharLC_;
	    private int blockIndicatorEndIndexLC_;
	    private boolean foundSearchedValueLC_;
	    private boolean sqlHasParameterMarkerBeforeFirstWordLC_;
		
		private LexerContext() {

			currentPosLC_ = EscapeLexer.this.currentPos_;
			inSingleQuotedStringLC_ = EscapeLexer.this.inSingleQuotedString_;
			inDoubleQuotedStringLC_ = EscapeLexer.this.inDoubleQuotedString_;
        	blockCommentDepthLC_ = EscapeLexer.this.blockCommentDepth_;
        	inLineCommentLC_ = EscapeLexer.this.inLineComment_;
			curlyNestingDepthLC_ = EscapeLexer.this.curlyNestingDepth_;
			currentCharLC_ = EscapeLexer.this.currentChar_;
			prevCharLC_ = EscapeLexer.this.prevChar_;
			nextCharLC_ = EscapeLexer.this.nextChar_;
			prevPrevCharLC_ = EscapeLexer.this.prevPrevChar_;
        	blockIndicatorEndIndexLC_ = EscapeLexer.this.blockIndicatorEndIndex_;
			/*
			 * Keeps the foundSearchedValue_ parameter in state as the string context
     	     * is recovered.
     	     */
			foundSearchedValueLC_ = EscapeLexer.this.foundSearchedValue_;
			sqlHasParameterMarkerBeforeFirstWordLC_ = EscapeLexer.this.sqlHasParameterMarkerBeforeFirstWord_;
		}
		
    	/*****************************************************************************
    	 *  restoreLexerContext() - Restore the stream position, all the lexing flags,
    	 *  and the foundSearchedValue_.
    	 ****************************************************************************/
	    private void restoreLexerContext() {
	
			EscapeLexer.this.currentPos_ = currentPosLC_;
			EscapeLexer.this.inSingleQuotedString_ = inSingleQuotedStringLC_;
			EscapeLexer.this.inDoubleQuotedString_ = inDoubleQuotedStringLC_;
        	EscapeLexer.this.blockCommentDepth_ = blockCommentDepthLC_;
        	EscapeLexer.this.inLineComment_ = inLineCommentLC_;
			EscapeLexer.this.curlyNestingDepth_ = curlyNestingDepthLC_;
			EscapeLexer.this.currentChar_ = currentCharLC_;
			EscapeLexer.this.prevChar_ = prevCharLC_;
			EscapeLexer.this.nextChar_ = nextCharLC_;
			EscapeLexer.this.prevPrevChar_ = prevPrevCharLC_;
        	EscapeLexer.this.blockIndicatorEndIndex_ = blockIndicatorEndIndexLC_;
			EscapeLexer.this.foundSearchedValue_ = foundSearchedValueLC_;
			EscapeLexer.this.sqlHasParameterMarkerBeforeFirstWord_ = sqlHasParameterMarkerBeforeFirstWordLC_;
	    }
	}

	/***************************************************
	 * Extend the LexerContext with the literal substitution state.
	 */
	private class LiteralSubLexerContext extends LexerContext
	{
		/**
		 * These fields hold the literal-substitution state that LexerContext does not save, so a
		 * rollback also undoes level pushes and token history.
		 */
		private int parenDepthLC_ = 0;
		/*
		 *   Copies of the open parenthesized levels, including the top level
		 */
	    private ArrayList<ParenthesizedLevelDetail> openParenLitSubDetailsLC_ = new ArrayList<ParenthesizedLevelDetail>();
	    private String currentLitSubTokenLC_ = null;
	    private String priorLitSubTokenLC_ = null;
	    private boolean isCurrentLitSubTokenArithmeticUnaryLC_ = false;
	    private boolean isPriorLitSubTokenArithmeticUnaryLC_ = false;
	    private int lastArithmeticTokenBuilderIndexLC_ = 0;
	    
		private LiteralSubLexerContext() 
		{
			super();
			parenDepthLC_ = EscapeLexer.this.parenDepth_;
			/*
			 * Copy the details of all levels up to the current depth.
			 */
			openParenLitSubDetailsLC_ = new ArrayList<ParenthesizedLevelDetail>(EscapeLexer.this.parenDepth_+1);
			// Each level is deep-copied, so later changes to the live level objects do not alter
			// the saved state.
			for(int ii = 0; ii < EscapeLexer.this.parenDepth_+1; ii++)
			{
				openParenLitSubDetailsLC_.add(new ParenthesizedLevelDetail(EscapeLexer.this.openParenLitSubDetails_.get(ii))); 
			}
			currentLitSubTokenLC_ = EscapeLexer.this.currentLitSubToken_;
			priorLitSubTokenLC_ = EscapeLexer.this.priorLitSubToken_;
			isCurrentLitSubTokenArithmeticUnaryLC_ = EscapeLexer.this.isCurrentLitSubTokenArithmeticUnary_;
			isPriorLitSubTokenArithmeticUnaryLC_ = EscapeLexer.this.isPriorLitSubTokenArithmeticUnary_;
			lastArithmeticTokenBuilderIndexLC_ = EscapeLexer.this.lastArithmeticTokenBuilderIndex_;
		}
		
    	/*****************************************************************************
    	 *  restoreLexerContext() - The same as super plus the literal substitution state
    	 ****************************************************************************/
	    private void restoreLexerContext() 
	    {
	    	super.restoreLexerContext();
	    	
			EscapeLexer.this.parenDepth_ = parenDepthLC_;
			// The saved list replaces the live one, so levels pushed during the abandoned
			// look-ahead are dropped.
			EscapeLexer.this.openParenLitSubDetails_ = openParenLitSubDetailsLC_;
			EscapeLexer.this.currentLitSubToken_ = currentLitSubTokenLC_;
			EscapeLexer.this.priorLitSubToken_ = priorLitSubTokenLC_;
			EscapeLexer.this.isCurrentLitSubTokenArithmeticUnary_ = isCurrentLitSubTokenArithmeticUnaryLC_;
			EscapeLexer.this.isPriorLitSubTokenArithmeticUnary_ = isPriorLitSubTokenArithmeticUnaryLC_;
			EscapeLexer.this.lastArithmeticTokenBuilderIndex_ = lastArithmeticTokenBuilderIndexLC_;
	    }
	}
	
	/**********************************************
     * ParenthesizedLevelDetail - The lexer state of one parenthesized level
     * used during literal substitution.
     **********************************************/
	public class ParenthesizedLevelDetail
	{
	
		/*
		 * Contains the statement type of the containing statement
		 */
		public SqlStatementType containingStatementType_;

		/*
		 * Contains the (current/active) statement type found so far
		 */
		public SqlStatementType currentLevelStatementType_;
		
		/*
		 * The token before the opening parenthesis of this level
		 */
		public String openParensPreviousToken_ = null;
		
		/*
		 * What kind of query was found at the current level.
		 */
		public boolean containsQuery_ = false;
		public boolean containsWITHQuery_ = false;
		public boolean containsSELECTQuery_ = false;
		public boolean containsVALUESQuery_ = false;
		
		/*
		 * This indicate that this level is in a list of select-expressions
		 */
		public boolean inSelectExpressionList_ = false;
		
		/*
		 * Set when ALL or DISTINCT follows SELECT; the select-expression
		 * list starts with the next token
		 */
		public boolean hasAllOrDistinct_ = false;
		
		/*
		 * Marks that this "(" is presumed to be a function invocation
		 */
		public boolean isFunctionInvocation_ = false;
		
		/*
		 * Set true if ORDER BY found and this level is in the order by
		 * expression list
		 */
		public boolean inOrderByExpressionList_ = false;
		
		/*
		 * Set true when a "(" follows the TABLE keyword at this level
		 */
		public boolean hasTableReference_ = false;
		
		/*
		 * Set true when the ")" closing a table reference has been seen
		 * and no terminator token has followed yet
		 */
		public boolean isAfterTableReference_ = false;
		
		
		/*
		 * Set when this level is inside a table reference correlation clause
		 */
		public boolean isTableReferenceCorrelationClause_ = false;
		
		
		/*******************
		 * Constructor for a new level inside nextOuterLevelDetails, or the top level
		 * when nextOuterLevelDetails is null.
		 * 
		 * @param nextOuterLevelDetails
		 * @param openParensPreviousToken
		 */
		public ParenthesizedLevelDetail(
				ParenthesizedLevelDetail nextOuterLevelDetails, 
				String openParensPreviousToken)
		{
			boolean isProcessingCommonTableExpr = false;
			/*
			 * Normally get values to pass on to the next level 
			 */
			if(null == nextOuterLevelDetails)
			{
				containingStatementType_ = SqlStatementType.OTHERSQL;
			}
			else
			{
				containingStatementType_ = nextOuterLevelDetails.currentLevelStatementType_;
				// A level opened after WITH but before its SELECT is a common table expression, so
				// function detection below is skipped for QUERY levels.
				isProcessingCommonTableExpr = 
					nextOuterLevelDetails.containsWITHQuery_ && !nextOuterLevelDetails.containsSELECTQuery_;
				
				inSelectExpressionList_ = nextOuterLevelDetails.inSelectExpressionList_;
				isFunctionInvocation_ = nextOuterLevelDetails.isFunctionInvocation_;
			}
			
			if(	(SqlStatementType.INSERT == containingStatementType_) ||
			   	(SqlStatementType.QUERY == containingStatementType_) ||
			   	(SqlStatementType.VALUES == containingStatementType_) ||
			   	(SqlStatementType.MERGE == containingStatementType_) )
			{
				// Only INSERT, QUERY, VALUES and MERGE pass down to nested levels; any other
				// containing type makes the new level OTHERSQL.
				currentLevelStatementType_ = containingStatementType_;
			}
			else
			{
				currentLevelStatementType_ = SqlStatementType.OTHERSQL;
			}
			
			openParensPreviousToken_ = openParensPreviousToken;
			if(null != nextOuterLevelDetails)
			{
				isTableReferenceCorrelationClause_ = nextOuterLevelDetails.isTableReferenceCorrelationClause_;
			}

			if(null != openParensPreviousToken)
			{
				if(openParensPreviousToken.length() == 1)
					isFunctionInvocation_ |= !isDelimChar(openParensPreviousToken.charAt(0));
				else
				{
					String upperOpenParensPreviousToken = openParensPreviousToken_.toUpperCase();
					// IN (...) is a value list or subquery, never a function call.
					if(upperOpenParensPreviousToken.equals("IN"))
					{
						isFunctionInvocation_ = false;
					}
					else if((currentLevelStatementType_ == SqlStatementType.INSERT) || (currentLevelStatementType_ == SqlStatementType.VALUES))
					{
						if(upperOpenParensPreviousToken.equals("VALUES") ||
								upperOpenParensPreviousToken.equals("SELECT"))
						{
							// We are not a function we are either assuming that this is a list of values or a sub query
						}
						else
						{
							// We are presumely a function.
							isFunctionInvocation_ = true;
						
						}
					}
					else if(currentLevelStatementType_ == SqlStatementType.QUERY)
					{
						if(!isProcessingCommonTableExpr)
						{
							// In a query, "(" after a keyword like WHERE or SELECT is grouping;
							// after any other word it is taken as a function call.
							if(null == selectAndPredicateTokenList_.get(upperOpenParensPreviousToken))
							{
								// We are presumely a function.
								isFunctionInvocation_ = true;
							}
						}
					}
					// Sub-expression contains MERGE or OTHERSQL so is it a function?
					else
					{
						// Outside queries and inserts, only the smaller keyword set marks a "(" as
						// grouping; any other preceding word makes it a function call.
						if(null == generalNonFunctionTokenList_.get(upperOpenParensPreviousToken))
						{
							// We are presumely a function.
							isFunctionInvocation_ = true;
						}
	    			}
				}
				/*
				 * A function invocation is not a select expression list
				 */
				if(isFunctionInvocation_ && inSelectExpressionList_)
				{
					inSelectExpressionList_ = false;
				}
			}
		}
		
		/**
		 * Copy constructor that makes a copy of the current ParenthesizedLevelDetail,
		 * used when saving the lexer context.
		 */
		public ParenthesizedLevelDetail(ParenthesizedLevelDetail detailToCopy)
		{
			containingStatementType_ = detailToCopy.containingStatementType_;
			currentLevelStatementType_ = detailToCopy.currentLevelStatementType_;
			
			openParensPreviousToken_ = detailToCopy.openParensPreviousToken_;

			containsQuery_ = detailToCopy.containsQuery_;
			// The query flags are copied only when the level contains a query; otherwise the copy
			// keeps their false defaults.
			if(containsQuery_)
			{
				containsWITHQuery_ = detailToCopy.containsWITHQuery_;
				containsSELECTQuery_ = detailToCopy.containsSELECTQuery_;
				containsVALUESQuery_ = detailToCopy.containsVALUESQuery_;
				inSelectExpressionList_ = detailToCopy.inSelectExpressionList_;
				hasAllOrDistinct_ = detailToCopy.hasAllOrDistinct_;
				inOrderByExpressionList_ = detailToCopy.inOrderByExpressionList_;
			}
			isFunctionInvocation_ = detailToCopy.isFunctionInvocation_;
			hasTableReference_ = detailToCopy.hasTableReference_;
			isAfterTableReference_ = detailToCopy.isAfterTableReference_;
			isTableReferenceCorrelationClause_ = detailToCopy.isTableReferenceCorrelationClause_;
		}
	}
}//end class EscapeLexer
