/*
 * Maps the one-character content-type codes stored in the repository to enum constants;
 * fromSQLString scans values() and returns Unknown for any unmatched code such as 'X'.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

public enum MetadataGroupType
{
	SQL('S'), Runtime('R'), Unknown(' ');
	
	private char sqlValue = ' ';
	
	MetadataGroupType(char sqlValue)
	{
		this.sqlValue = sqlValue;
	}
	public char getSqlValue()
	{
		return sqlValue;
	}
	public static MetadataGroupType fromSQLString(char ch)
	{
		 MetadataGroupType contentType = Unknown;
		
		 for (MetadataGroupType t : MetadataGroupType.values())
		 {
			 if (ch == t.sqlValue)
			 {
				 contentType = t;
				 break;
			 }
		 }
		 return contentType;
	}	
}
