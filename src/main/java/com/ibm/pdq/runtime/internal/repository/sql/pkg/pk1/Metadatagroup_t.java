/*
 * Holds one METADATAGROUP_T row as six properties. Each starts null and changes only through its
 * own setter.
 */
package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1;

/**
 * One row of METADATAGROUP_T, as the AccessMetaData row handlers fill it.
 */
public class Metadatagroup_t {

	protected Integer metadatagroup_key;
	protected String name;
	protected String version;
	/**
	 * active is kept as a String. The DB2 refresh statements read and update only rows whose
	 * ACTIVE column equals 'Y'.
	 */
	protected String active;
	protected String type_;
	/**
	 * contact_key is an Integer, so a group with no contact set returns null from getContact_key.
	 */
	protected Integer contact_key;

	public Metadatagroup_t() {
	}

	public Integer getMetadatagroup_key() {
		return metadatagroup_key;
	}

	public void setMetadatagroup_key(Integer metadatagroup_key) {
		this.metadatagroup_key = metadatagroup_key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getType_() {
		return type_;
	}

	public void setType_(String type_) {
		this.type_ = type_;
	}

	public Integer getContact_key() {
		return contact_key;
	}

	public void setContact_key(Integer contact_key) {
		this.contact_key = contact_key;
	}
}
