/*
 * Mutable holder for one CAPTUREDATA_T row: each column is a protected field with a plain getter
 * and setter, and nothing is checked, converted or copied on the way in or out.
 */
package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk2;

/**
 * One row of CAPTUREDATA_T, as the AccessMetaData row handlers fill it.
 */
public class Capturedata_t {

	/**
	 * Integer rather than int, so the field stays null until setCapturedata_key is called.
	 */
	protected Integer capturedata_key;
	protected String group_name;
	protected String group_version;
	protected java.sql.Timestamp update_time;
	/**
	 * The setter stores, and the getter returns, this same array reference, so a change made to
	 * the array through either side shows up in the other.
	 */
	protected byte[] content;
	/**
	 * Set separately from content and not derived from it; nothing here checks that it matches
	 * content.length.
	 */
	protected Integer content_length;
	protected String state;
	/**
	 * Like update_time, a java.sql.Timestamp that stays null until its setter is called.
	 */
	protected java.sql.Timestamp state_transition_time;

	/**
	 * Leaves every field null, so a row handler can set the columns one at a time in any order.
	 */
	public Capturedata_t() {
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

	public String getGroup_version() {
		return group_version;
	}

	public void setGroup_version(String group_version) {
		this.group_version = group_version;
	}

	public java.sql.Timestamp getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(java.sql.Timestamp update_time) {
		this.update_time = update_time;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public Integer getContent_length() {
		return content_length;
	}

	public void setContent_length(Integer content_length) {
		this.content_length = content_length;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public java.sql.Timestamp getState_transition_time() {
		return state_transition_time;
	}

	public void setState_transition_time(java.sql.Timestamp state_transition_time) {
		this.state_transition_time = state_transition_time;
	}
}
