package com.ibm.pdq.runtime.internal.repository.util;

/**
 * Utility object for creating an XML document fragment.
 * Class will append the tags to the output that's being
 * created. The output is an XML document which is optionally
 * begun with the <?xml ... > tag. When the user has finished 
 * creating the document fragment, a call to getXML 
 * should be made to return the XML document fragment to
 * the user. XMLTagger expects the start and end tags
 * to be properly paired. 
 * 
 * XMLTagger is very explicit, the name passed in must be 
 * the tag name to be used. The user must provide the namespace
 * prefix  on the tag name if one wishes to have it in the output.
 */
public class XMLTagger {
    
    private static final int INITIAL_OUTPUTBUFFER_SIZE = 1000;
        
    private static final int XML_UNICODE_ENTITY_RADIX = 16;
    
    private static final String CONSTANT_STRING_OPEN_ANGLE = "<";
    private static final String CONSTANT_STRING_CLOSE_ANGLE = ">";
    private static final String CONSTANT_STRING_AMPERSAND = "&";
    private static final String CONSTANT_STRING_SINGLE_QUOTE = "'";
    private static final String CONSTANT_STRING_DOUBLE_QUOTE = "\"";
    private static final String CONSTANT_STRING_SPACE = " ";
    private static final String CONSTANT_STRING_EQUAL = "=";
    
    private static final char CONSTANT_CHAR_OPEN_ANGLE = CONSTANT_STRING_OPEN_ANGLE.charAt(0);
    private static final char CONSTANT_CHAR_CLOSE_ANGLE = CONSTANT_STRING_CLOSE_ANGLE.charAt(0);
    private static final char CONSTANT_CHAR_AMPERSAND = CONSTANT_STRING_AMPERSAND.charAt(0);
    private static final char CONSTANT_CHAR_SINGLE_QUOTE = CONSTANT_STRING_SINGLE_QUOTE.charAt(0);
    private static final char CONSTANT_CHAR_DOUBLE_QUOTE = CONSTANT_STRING_DOUBLE_QUOTE.charAt(0);
    private static final char CONSTANT_CHAR_SEMICOLON = ';';
    private static final char CONSTANT_CHAR_BACKSLASH = '\\';
    
    private static final String XML_OPEN_START_ELEMENT_TAG = CONSTANT_STRING_OPEN_ANGLE;
    private static final String XML_OPEN_END_ELEMENT_TAG = CONSTANT_STRING_OPEN_ANGLE + "/";
    private static final String XML_OPEN_PI_TAG = CONSTANT_STRING_OPEN_ANGLE + "?";
    private static final String XML_CLOSE_TAG = CONSTANT_STRING_CLOSE_ANGLE;
    private static final String XML_CLOSE_END_ELEMENT_TAG = "/" + CONSTANT_STRING_CLOSE_ANGLE;
    private static final String XML_CLOSE_PI_TAG = "?" + CONSTANT_STRING_CLOSE_ANGLE;
    
    private static final String XML_ESCAPED_OPEN_ANGLE = "&lt;";
    private static final String XML_ESCAPED_CLOSE_ANGLE = "&gt;";
    private static final String XML_ESCAPED_AMPERSAND = "&amp;";
    private static final String XML_ESCAPED_DOUBLE_QUOTE = "&quot;";
    private static final String XML_ESCAPED_SINGLE_QUOTE = "&apos;";
    private static final String XML_ESCAPED_BACKSLASH = "&#x5C;";
    private static final String XML_CDATA_START = "<![CDATA[";
    private static final String XML_CDATA_END = "]]>";
    private static final String XML_ENTITY_REFERENCE_START = "&#x";
    
    /**
     * Appended to in call order; nothing checks that tags are well formed or paired.
     */
    private StringBuffer _output = null;
    private String indentString = null;
    private String lineEnd = null;
    /**
     * Nesting depth: raised when a start element opens and lowered when an element ends, and used
     * only for indentation.
     */
    private int indent = 0;
    
    private boolean lastTagWasBeginElement = false; // keep track of whether the previous write was an open element or close; we don't want to print newlines/indents if the element that we 
    // just closed had no contents because it makes it look worse.  (initialize to false, because the first time through, we definitely don't have any contents.
    
    /**
     * Constructor for XMLTagger without formatting whitespace.
     */               
    public XMLTagger() {
        this(false, INITIAL_OUTPUTBUFFER_SIZE);
    }
    
    public XMLTagger(boolean addWhitespaceForViewing) {
        this(addWhitespaceForViewing, INITIAL_OUTPUTBUFFER_SIZE);
    }
    
    /**
     * Indentation and line ends are set only when whitespace is wanted; both stay null otherwise,
     * which turns formatting off.
     */
    public XMLTagger(boolean addWhitespaceForViewing, int initialOutputBufferSize) {
    	if (addWhitespaceForViewing) {
    		indentString = "  ";
    		lineEnd = System.getProperty("line.separator");
    	}        
        _output = new StringBuffer( initialOutputBufferSize );
    }
    
    /**
     * The processing instruction is written straight away, so it always comes before any element.
     */
    public XMLTagger(boolean addWhitespaceForViewing, boolean addPIElementForUTF8)
    {
    	this(addWhitespaceForViewing, INITIAL_OUTPUTBUFFER_SIZE);
    	if (addPIElementForUTF8) {
    		startPI("xml");
    		writeAttr("version", "1.0");
    		writeAttr("encoding", "UTF-8");
    		endPI();
    	}
    }

    /**
     * Reinitialize the _output StringBuffer
     */
    public void reset() {
        // Only the text is cleared; indent and lastTagWasBeginElement keep their values.
        _output.setLength(0);
    }
    
    /**
     * Return the XML document.
     */
    public String getXML() {
        return _output.toString();
    }
    
    /**
     * Write the start of a processing instruction to the output.
     * @param name -  the name of the processing instruction
     */
    public void startPI(String name) {
        _output.append(XML_OPEN_PI_TAG);
        _output.append(name);
    }
    
    /**
     * Write the end of a processing instruction to the output.
     */
    public void endPI() {
        _output.append(XML_CLOSE_PI_TAG);
    }
    
    /**
     * The tag is left open so attributes can be appended; finish it with closeTag or
     * closeEndElementTag.
     */
    public void openStartElement(String name) {
    	indent++;
        addFormatting();
    	lastTagWasBeginElement = true;
        _output.append(XML_OPEN_START_ELEMENT_TAG);
        _output.append(name);
    }
    
    public void startElement(String name) {
    	openStartElement(name);
        closeTag();
    }
    
    public void closeTag() {
    	_output.append(XML_CLOSE_TAG);
    }
    
    /**
     * Closes a self-closing element such as <a x="1"/>, undoing the indent added by
     * openStartElement.
     */
    public void closeEndElementTag() {
    	indent--;
    	lastTagWasBeginElement = false;
    	_output.append(XML_CLOSE_END_ELEMENT_TAG);
    }
    
    public void endElement(String name) {

    	// A newline and indent come before the end tag only if the element had children, so an
    	// element with only text stays on one line, as in <a>text</a>.
    	if (!lastTagWasBeginElement) {
    		addFormatting();
    	}
    	
        indent--;
        lastTagWasBeginElement = false;
        _output.append(XML_OPEN_END_ELEMENT_TAG);
        _output.append(name);
        closeTag();
    }
    
    public void writeAttr(String name, long value) {
    	writeAttr(name, Long.toString(value));
    }
    
    public void writeAttr(String name, double value) {
        writeAttr(name, Double.toString(value));
    }
    
    public void writeAttr(String name, String value) {
        _output.append(CONSTANT_STRING_SPACE);
        _output.append(name);
        _output.append(CONSTANT_STRING_EQUAL);
        _output.append(CONSTANT_STRING_DOUBLE_QUOTE);
        if ( null == value ) {
            value = "";
        }
        _output.append( escapeXMLValue(value) );
        _output.append(CONSTANT_STRING_DOUBLE_QUOTE);
    }
    
    public void writeText( String text ) {
        writeText( text, true );
    }
    
    public void writeText( String text, boolean escape ) {
        if ( null == text ) {
            return;
        }
        String textToWrite = text;
        if ( true == escape ) {    
            textToWrite = escapeXMLValue(text); 
        }
        
        _output.append( textToWrite );        
    }
    
    /**
     * With no whitespace formatting lineEnd is null, and StringBuffer appends the text "null".
     */
    public void writeEndline() {
         _output.append(lineEnd);
    }

    /**
     * Given a string containing an XML fragment, append it to the _output StringBuffer
     * @param fragment
     */
    public void writeXMLFragment(String fragment) {
        // Appended without escaping; the caller must supply well-formed XML.
        _output.append(fragment);

    }

    public void startCDATA() {
        _output.append(XML_CDATA_START);
    }
    
    public void endCDATA() {
        _output.append(XML_CDATA_END);
    }
    
    /**
     * Covers only single UTF-16 units, so each half of a surrogate pair passes on its own.
     */
    public static boolean isValidXMLChar(char c) {

    	// Tab, newline, carriage return and the range 0x20 to 0xFFFD are accepted.
    	// Supplementary characters (0x10000 and above) can't be held in a single char.
    	
        return ( c == 0x9 || c == 0xA || c == 0xD || ( c >= 0x20 && c <= 0xFFFD ) );
    }
    
    /**
     * Throws NullPointerException on null; an empty string counts as valid.
     */
    public static boolean isValidXMLString( String stringToCheck ) {
        for ( int i = 0; i < stringToCheck.length(); i++ ) {
            if ( !isValidXMLChar(stringToCheck.charAt(i)) ) {
                return false;
            }
        }
        return true;
    }
    
    
    public static boolean isEscapeInvalidChar( String  escapedString ) {
        return escapedString.matches("^\\[u][0-9]+;");
    }

    /**
     * Writes the code in hex, so 0x1 becomes "&#x1;" and 0xFFFE becomes "&#xfffe;".
     */
    public static String escapeInvalidChar( char c ) {
        StringBuffer buffer = new StringBuffer();
        buffer.append( XML_ENTITY_REFERENCE_START );
        buffer.append( Integer.toString( c, XML_UNICODE_ENTITY_RADIX ) );
        buffer.append(";");
        return buffer.toString();
    }

    /**
     * Expects the "&#x...;" form from escapeInvalidChar: the prefix and the last character are cut
     * off and the rest parsed as hex. Other input throws NumberFormatException or
     * StringIndexOutOfBoundsException.
     */
    public static char unescapeInvalidChar( String  escapedString ) {
        String numeric = escapedString.substring( XML_ENTITY_REFERENCE_START.length(), escapedString.length()-1 );
        int characterValue = Integer.parseInt( numeric, XML_UNICODE_ENTITY_RADIX );
        return (char)characterValue;
    }

    private void addFormatting() {
    	if (null != lineEnd) {
    		_output.append(lineEnd);
    	}

    	if (null != indentString) {
    		// Starts at 1, so one open element gets no indent and each deeper level adds two
    		// spaces.
    		for(int i=1; i < indent; i++)
    		{
    			_output.append(indentString);
    		}
    	}
    }
    
    /**
     * Null and empty input come back unchanged. Backslash is also escaped, as "&#x5C;", and is
     * tested first.
     */
    public static String escapeXMLValue( String sourceValue ) {
        String escape = sourceValue;
        if ( null != sourceValue && sourceValue.length() > 0 ) {
            StringBuffer buffer = new StringBuffer(sourceValue.length());
            char curChar = 0;
            for(int i=0; i < sourceValue.length(); i++)
            {
                curChar = sourceValue.charAt(i);
                if (curChar==CONSTANT_CHAR_BACKSLASH) {
                    buffer.append( XML_ESCAPED_BACKSLASH );
                } else if ( !isValidXMLChar(curChar) ) {
                    buffer.append( escapeInvalidChar(curChar) );
                } else if (curChar==CONSTANT_CHAR_OPEN_ANGLE)
                {
                    buffer.append(XML_ESCAPED_OPEN_ANGLE);                    
                }
                else if(curChar==CONSTANT_CHAR_CLOSE_ANGLE)
                {
                    buffer.append(XML_ESCAPED_CLOSE_ANGLE);
                }
                else if (curChar==CONSTANT_CHAR_AMPERSAND)
                {
                    buffer.append(XML_ESCAPED_AMPERSAND);
                }                    
                else if (curChar==CONSTANT_CHAR_SINGLE_QUOTE)
                {                
                    buffer.append(XML_ESCAPED_SINGLE_QUOTE);
                }   
                else if (curChar==CONSTANT_CHAR_DOUBLE_QUOTE)
                {
                    buffer.append(XML_ESCAPED_DOUBLE_QUOTE);
                }      
                else
                {
                    buffer.append(curChar);
                }
            }
            escape = buffer.toString();
        }
        return escape;
    }
    
    /**
     * Undoes escapeXMLValue. Throws NullPointerException on null input, unlike escapeXMLValue.
     */
    public static String unescapeXMLValue( String sourceValue ) {
        
        String escapedOutput = sourceValue;
        if ( sourceValue.length() > 0 ) {
            StringBuffer buffer = new StringBuffer( sourceValue.length() );
            char curChar = 0;
            for(int i=0; i < sourceValue.length(); i++)
            {
                curChar = sourceValue.charAt(i);

                if (curChar!=CONSTANT_CHAR_AMPERSAND)
                {
                    buffer.append(curChar);
                }
                else
                {
                    int nextAmpersandBackslash = i;

                    // The search starts at the ampersand itself; that character is never ';', so
                    // the result is -1 or a later index.
                    int nextSemiColon = sourceValue.indexOf(CONSTANT_CHAR_SEMICOLON, nextAmpersandBackslash);
                    if ( nextAmpersandBackslash < nextSemiColon) {
                        String escapedString = sourceValue.substring( nextAmpersandBackslash, nextSemiColon + 1 );
                        // Any "&#x...;" text goes to hex parsing, including references that
                        // escapeXMLValue did not produce.
                        if ( escapedString.startsWith(XML_ENTITY_REFERENCE_START) ) {
                            buffer.append( unescapeInvalidChar( escapedString ) );
                        } else if ( escapedString.equals(XML_ESCAPED_BACKSLASH) ) {
                            buffer.append( CONSTANT_CHAR_BACKSLASH );
                        } else if ( escapedString.equals(XML_ESCAPED_OPEN_ANGLE) ) {
                            buffer.append( CONSTANT_STRING_OPEN_ANGLE );
                        } else if ( escapedString.equals(XML_ESCAPED_CLOSE_ANGLE) ) {
                            buffer.append( CONSTANT_STRING_CLOSE_ANGLE );
                        } else if ( escapedString.equals(XML_ESCAPED_AMPERSAND) ) {
                            buffer.append( CONSTANT_STRING_AMPERSAND );
                        } else if ( escapedString.equals(XML_ESCAPED_SINGLE_QUOTE) ) {
                            buffer.append( CONSTANT_STRING_SINGLE_QUOTE );
                        } else if ( escapedString.equals(XML_ESCAPED_DOUBLE_QUOTE) ) {
                            buffer.append( CONSTANT_STRING_DOUBLE_QUOTE );
                        } else {
                            //unknown 
                            buffer.append( escapedString );
                        }
                    } else {
                        buffer.append( CONSTANT_CHAR_AMPERSAND );
                        // Without a semicolon only the ampersand is used and the loop goes on with
                        // the next character.
                        nextSemiColon = nextAmpersandBackslash;
                        //no semicolon, keep the ampersand as is. Continue
                    }
                    //skip past the escape sequence then continue
                    i = nextSemiColon;
                }
            }
            escapedOutput = buffer.toString();
        }
        return escapedOutput;
    }
    
}
