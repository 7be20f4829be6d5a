package com.ibm.pdq.tools.internal.binder;

public class BindUtils {
	private static final int APOSTROPHECHAR=39;
	private static final int QUOTATIONMARKCHAR=34;
	private static final int QUESTIONMARKCHAR=63;
	private static final int NEWLINECHAR = 0x0a;
	private static final int CARRAGERETURNCHAR = 0x0d;
	private static final int HARDTABCHAR = 0x09;
	private static final int BLANKSPACECHAR = 0x20;

	public String parseSQLTextForDB2(String uncustomizedText) {
		String updatedSQLText;
 
		char         curr = ' ';
        boolean      in_str_constant = false;
        boolean      in_escaped_identifier = false;
		char[]       sqlCharArray = null;
        int 		 sqlTextLen;
        int			 sqlTextLenLessOne;
        
      	// Only text holding both "CALL" (in any case) and "{" is taken as an escape-form call;
      	// anything else passes through unchanged.
      	if (uncustomizedText.toUpperCase().indexOf("CALL") != -1 && uncustomizedText.indexOf("{") !=-1) {
    		updatedSQLText = parseCall(uncustomizedText);
    	} else {
    		updatedSQLText = uncustomizedText;
    	}       
      	
      	StringBuffer sqlbuffer = new StringBuffer();

        //***************** Create character array
        
        sqlTextLen = updatedSQLText.length();        
        sqlTextLenLessOne = sqlTextLen - 1;
        sqlCharArray = new char[sqlTextLen];


        updatedSQLText.getChars(0, sqlTextLen, sqlCharArray, 0);                

        for(int i = 0; i < sqlTextLen; i++) {
        
        	curr = sqlCharArray[i];
            
//*************************** Test for whitespace, string constants and quoted identifiers


            if (curr <= APOSTROPHECHAR) { 
            	switch(curr) {
                case BLANKSPACECHAR:
                	sqlbuffer.append(curr);
                	break;
            	// Tabs, newlines and carriage returns each become one blank, keeping the text on
            	// one line with word breaks intact.
            	case HARDTABCHAR:
            	case NEWLINECHAR:
            	case CARRAGERETURNCHAR:
                	sqlbuffer.append(' ');
                	break;
            	case APOSTROPHECHAR:

            		sqlbuffer.append(curr);
            		in_str_constant = true;
            		// Copies the character after the opening quote without testing it, so a quote
            		// as the last character of the text indexes past the end of the array.
            		i++;
            		sqlbuffer.append(sqlCharArray[i]);
            		// String Constant start found. Find the Terminator
            		while(i < sqlTextLenLessOne)
            		{
            			if (sqlCharArray[i] == APOSTROPHECHAR)
            			{
            				// Two quotes in a row are an escaped quote inside the constant; both
            				// are copied and the scan goes on.
            				if (sqlCharArray[i + 1] == APOSTROPHECHAR)
            				{
            					i++;
            					sqlbuffer.append(sqlCharArray[i]);
            					i++;
            					sqlbuffer.append(sqlCharArray[i]);
            				}
            				else
            				{
            					in_str_constant = false;
            					break;
            				}                        
            			}
            			else
            			{
            				i++;
            				sqlbuffer.append(sqlCharArray[i]);
            			}
            		} 
            		// Reached when the loop ran out of text without finding a closing quote; the
            		// extra step moves past the last character that was copied.
            		if (in_str_constant) {i++;}  // ensure this is the last quote in the string constant

                	break;
            	case QUOTATIONMARKCHAR:
            		sqlbuffer.append(sqlCharArray[i]);
            		in_escaped_identifier = true; 
            		i++;
            		sqlbuffer.append(sqlCharArray[i]);
            		while(i < sqlTextLenLessOne)
            		{
            			if (sqlCharArray[i] == QUOTATIONMARKCHAR)
            			{
            				if (sqlCharArray[i + 1] == QUOTATIONMARKCHAR)
            				{
            					i++;
            					sqlbuffer.append(sqlCharArray[i]);
            					i++;
            					sqlbuffer.append(sqlCharArray[i]);
            				}
            				else
            				{
            				  in_escaped_identifier = false;
                          break;
            				}                        
            			}
            			else
            			{
            				i++;
            				sqlbuffer.append(sqlCharArray[i]);
            			}
                    }
            		if (in_escaped_identifier) {i++;}  // ensure this is the last quotation mark in the quoted identifier

                	break;
            	default:
                    sqlbuffer.append(curr);
            		
                }
            }
            else if(curr== QUESTIONMARKCHAR){
            	
				// Every "?" outside a string constant or quoted identifier becomes a host variable
				// marker, padded with blanks so it cannot join the tokens around it.
				sqlbuffer.append(" :H:H ");
			} else	{
            
            sqlbuffer.append(curr);
			}
   
        }
 
		// Blanks added from line breaks or around a marker at either end are removed here.
		return sqlbuffer.toString().trim();
	}
	
	
    /**
     * Parse Escape Function in Call
     */
    protected static String parseCall(String sqlCallText)
    {
        // The basic parsing is very simple assuming we only get a IN parameter in the escape functions
        // if we get something really strange, just ignore it and send the original sql
        //
      
        String  tmp;
        
        // Ensure the Escape Functions only have Blanks outside it.
        if (sqlCallText.substring(0, sqlCallText.indexOf("{")).trim().equals(""))
        {
        }
        else
        {
        	// We have an erroneous escape function
        	return sqlCallText;
        }

        // Ensure the Escape Functions only have Blanks outside it.
        if (sqlCallText.substring(sqlCallText.lastIndexOf("}") + 1).trim().equals(""))
        {
        }
        else
        {
        	// We have an erroneous escape function
        	return sqlCallText;
        }

        // Keeps the text between the first "{" and the last "}" once the checks above find only
        // blanks outside them.
        tmp = sqlCallText.substring(sqlCallText.indexOf("{") + 1, sqlCallText.lastIndexOf("}"));
        tmp = tmp.trim();
        // Strips a leading "?" and then an optional "=", so "{? = call p(?)}" yields "call p(?)";
        // a result marker given without "=" is dropped all the same.
        if (tmp.startsWith("?"))  // Go Get the Data after the =
        {
            tmp = tmp.substring(1);
        	tmp = tmp.trim();
        	if (tmp.startsWith("="))
        	{
        		tmp = tmp.substring(1);
        		tmp = tmp.trim();
        	}
        }
        
        return tmp;
    }
    
    

}
