package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

/**
 * Holds one member of a metadata group as a mutable bean: the owning group key, a one-character
 * member type, the source key of a data member, and the key, name and type of a child group, any
 * of which references may be null.
 */
public class MetadataGroupMember {
    private int metadataGroupKey = -1;
	private char memberType = ' ';
	private Integer dataMemberMetadataSrcKey = null;
	private Integer childGroupKey = null;		// FK to Metadatagroup.metadatagroup_key
	private String childGroupName = null;		// FK to Metadatagroup.metadatagroup_name
	private Character childGroupType = null;		// FK to Metadatagroup.ContentType S,R,etc.

	/**
	 * Every field is set here, so the -1 and blank field defaults are always overwritten;
	 * metadataSrcKey is stored as dataMemberMetadataSrcKey.
	 */
	public MetadataGroupMember(int metadataGroupKey,  
            char memberType, Integer metadataSrcKey, 
			Integer childGroupKey, 
			String childGroupName, Character childGroupType)
	{
		this.metadataGroupKey = metadataGroupKey;
		this.memberType = memberType;
		this.dataMemberMetadataSrcKey = metadataSrcKey;
		this.childGroupKey = childGroupKey;
		this.childGroupName = childGroupName;
		this.childGroupType = childGroupType;
	}
		
	
	public int getMetadataGroupKey()
	{
		return metadataGroupKey;
	}
	public void setMetadataGroupKey(int metadataGroupKey)
	{
		this.metadataGroupKey = metadataGroupKey;
	}
	
	public Integer getDataMemberMetadataSrcKey()
	{
		return dataMemberMetadataSrcKey;
	}
	
	public void setDataMemeberMetadataSrcKey(Integer metadataSrcKey)
	{
		this.dataMemberMetadataSrcKey = metadataSrcKey;
	}
	public Integer getChildGroupKey()
	{
		return childGroupKey;
	}
	public void setChildGroupKey(Integer childGroupKey)
	{
		this.childGroupKey = childGroupKey;
	}
	public String getChildGroupName()
	{
		return childGroupName;
	}
	public void setChildGroupName( String childGroupName)
	{
		this.childGroupName = childGroupName;
	}
	/**
	 * A nullable Character, unlike memberType, so an absent child group type stays null instead of
	 * becoming a blank.
	 */
	public Character getChildGroupType()
	{
		return childGroupType;
	}
	public void setChildGroupType(Character childType)
	{
		this.childGroupType = childType;
	}

	public char getMemberType()
	{
		return memberType;
	}
	public void setMemberType( char memberType)
	{
		this.memberType = memberType;
	}
	
	
}
