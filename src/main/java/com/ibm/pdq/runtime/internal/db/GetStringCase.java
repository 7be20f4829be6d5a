/*
 * Classifies the letter case of a string: it finds the first lowercase or uppercase letter, then
 * scans the rest for a letter of the opposite case, so "abc" gives LOWER_CASE and "aB1" gives
 * MIXED_CASE.
 */
package com.ibm.pdq.runtime.internal.db;

public class GetStringCase
{	
	private static final String copyrightNotice = "© Copyright IBM Corp. 2006, 2007";

	public enum CaseType { LOWER_CASE, UPPER_CASE, MIXED_CASE, NO_ALPHA };	

	public static CaseType checkCaseType(String testString)
	{
		int index = 0;
		int charType = 0;
		int testStringLength = testString.length();
		CaseType firstCharType = null;
		
		// Only Character.LOWERCASE_LETTER and UPPERCASE_LETTER count; digits, titlecase and
		// uncased letters are skipped.
		for ( ; index < testStringLength; index++)
		{
			charType = Character.getType(testString.charAt(index));
			if (charType == Character.LOWERCASE_LETTER || charType == Character.UPPERCASE_LETTER)
			{
				firstCharType = (charType == Character.LOWERCASE_LETTER) ? CaseType.LOWER_CASE : CaseType.UPPER_CASE;
				break;
			}
		}
		
		// Empty strings and strings such as "123" have no cased letter.
		if (firstCharType == null)
		{
			return CaseType.NO_ALPHA;
		}
		else if (firstCharType == CaseType.LOWER_CASE)
		{
			for ( ; index < testStringLength; index++)
			{
				charType = Character.getType(testString.charAt(index));
				if (charType == Character.UPPERCASE_LETTER)
					return CaseType.MIXED_CASE;
			}
		}
		else
		{
			for ( ; index < testStringLength; index++)
			{
				charType = Character.getType(testString.charAt(index));
				if (charType == Character.LOWERCASE_LETTER)
					return CaseType.MIXED_CASE;
			}
		}
		
		return firstCharType;
	}
}
