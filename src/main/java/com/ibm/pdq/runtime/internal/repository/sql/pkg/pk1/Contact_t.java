/*
 * Carries one CONTACT_T row as four independent properties. Each is read and written through a
 * plain getter and setter, with no checks.
 */
package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1;

/**
 * One row of CONTACT_T, as the AccessMetaData row handlers fill it.
 */
public class Contact_t {

	/**
	 * contact_key and capturedata_key are Integer, so an unset key is null, not 0.
	 */
	protected Integer contact_key;
	protected String contact;
	protected Integer capturedata_key;
	/**
	 * group_name is stored exactly as passed. Nothing here ties it to any other row.
	 */
	protected String group_name;

	public Contact_t() {
	}

	public Integer getContact_key() {
		return contact_key;
	}

	public void setContact_key(Integer contact_key) {
		this.contact_key = contact_key;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public Integer getCapturedata_key() {
		return capturedata_key;
	}

	public void setCapturedata_key(Integer capturedata_key) {
		this.capturedata_key = capturedata_key;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
}
