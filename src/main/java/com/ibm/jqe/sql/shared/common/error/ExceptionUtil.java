package com.ibm.jqe.sql.shared.common.error;

/** JQE Exception Handling Utility Class */
public class ExceptionUtil {

	
	/**
	 * Given an SQLException message identifier, extract the SQLState.
	 * 
	 * @param messageId SQLException message identifier
	 * 
	 * @return SQLState derived from the message identifier
	 */
	public static String getSQLStateFromIdentifier(String messageId) {
		if (messageId.length() == 5) {
			//no subcode suffix present
			return messageId;
		} else {
			// A messageId shorter than five characters throws StringIndexOutOfBoundsException
			// here, and a null one throws NullPointerException at the length check.
			return messageId.substring(0, 5);
		}
	}
	
	/**
	 * Given an SQLException message identifier, return the severity bucket 
	 * that the identifier falls into. 
	 * 
	 * @param messageId SQLException message identifier
	 * 
	 * @return value between 0 and 50000 (inclusive) that determines severity
	 */
	public static int getSeverityFromIdentifier(String messageId) 
	{
    	// Stays 0 when no case matches, for example a five-character id starting with '5'.
    	int severity = 0;

    	switch (messageId.length()) {
    	case 5:
    		//no subcode suffix present
    		switch (messageId.charAt(0)) {
    		case '0':
    			// Only ids starting with '0' or '4' look at the second character; '2' and '3' give
    			// 20000 whatever follows.
    			switch (messageId.charAt(1)) {
    			case 'A':
    				severity = 20000;
    				break;
    			case '1':
    				severity = 10000;
    				break;
    			case '7':
    				severity = 20000;
    				break;
    			case '8':
    				severity = 40000;
    				break;
    			}
    			break;
    		case '4':
    			switch (messageId.charAt(1)) {
    			case '2':
    				severity = 20000;
    				break;
    			case '0':
    				severity = 30000;
    				break;
    			}
    			break;
    		case '2':
    		case '3':
    			severity = 20000;
    			break;
    		}
    		break;
    	// Any length other than 5 lands here. charAt(6) needs at least seven characters, so a
    	// six-character id throws. "ABCDE.S" gives 20000, and an unlisted seventh character leaves
    	// 0.
    	default:
    		//the character after the separator of the subcode suffix selects the severity
    		switch (messageId.charAt(6)) {
    		case 'U':
    			severity = 0;
    			break;
    		case 'S':
    			severity = 20000;
    			break;
    		case 'T':
    			severity = 30000;
    			break;
    		case 'C':
    			severity = 40000;
    			break;
    		case 'D':
    			severity = 45000;
    			break;
    		case 'M':
    			severity = 50000;
    			break;
    		}
    		break;
    	}
    	
    	return severity;
	}
}
