/*
 * A mutable bean holding six nullable column values. It is filled either all at once through the
 * six-argument constructor or one property at a time through its setters, and read back through
 * the matching getters. The @Id annotations sit on the get and set methods of metadatagroup_key
 * and member_type, so those two properties form the composite key and the other four carry plain
 * values.
 */
package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1;

import com.ibm.pdq.annotation.Id;

/**
 * Database table mapped to a Java class.
 */
public class Metadatagroupmembers_t {

	protected Integer metadatagroup_key;
	protected String member_type;
	protected Integer metadatasrc_key;
	protected Integer childgroup_key;
	protected String childgroup_name;
	protected String childgroup_type;
	
	/**
	 * Leaves every field null, so a bean built this way is populated property by property through
	 * the setters.
	 */
	public Metadatagroupmembers_t(){		
	}
	
	/**
	 * Arguments are stored in declaration order with no checks, and any of them may be null.
	 */
	public Metadatagroupmembers_t(
			Integer metadatagroup_key,
			String member_type,
			Integer metadatasrc_key,
			Integer childgroup_key,
			String childgroup_name,
			String childgroup_type ) {
		
		this.metadatagroup_key = metadatagroup_key;
		this.member_type = member_type;
		this.metadatasrc_key = metadatasrc_key;
		this.childgroup_key = childgroup_key;
		this.childgroup_name = childgroup_name;
		this.childgroup_type = childgroup_type;
	}
	
	@Id
	public Integer getMetadatagroup_key() {
		return metadatagroup_key;
	}
	
	@Id
	public void setMetadatagroup_key(Integer metadatagroup_key) {
		this.metadatagroup_key = metadatagroup_key;
	}
	@Id
	public String getMember_type() {
		return member_type;
	}
	
	@Id
	public void setMember_type(String member_type) {
		this.member_type = member_type;
	}	
	
	public Integer getMetadatasrc_key() {
		return this.metadatasrc_key;
	}
	
	public void setMetadatasrc_key(Integer metadatasrc_key) {
		this.metadatasrc_key = metadatasrc_key;
	}
	
	public Integer getChildgroup_key() {
		return childgroup_key;
	}
	
	public void setChildgroup_key(Integer childgroup_key) {
		this.childgroup_key = childgroup_key;
	}
	
	public String getChildgroup_name() {
		return this.childgroup_name;
	}
	
	public void setChildgroup_name(String childgroup_name) {
		this.childgroup_name = childgroup_name;
	}
	
	public String getChildgroup_type() {
		return this.childgroup_type;
	}
	
	public void setChildgroup_type(String childgroup_type) {
		this.childgroup_type = childgroup_type;
	}
	
}
