/*
 * Mutable holder for one source row of a group together with its member type: each column is a
 * protected field reached through a plain getter and setter, with no checks or conversions.
 */
package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk2;

/**
 * One row of METADATASOURCE_T rows of a group (METADATAGROUPMEMBERS_T), as the AccessMetaData row handlers fill it.
 */
public class MetadataSourceContentUsingGroupkey {

	protected String member_type;
	/**
	 * Integer rather than int, so it stays null until setMetadatasrc_key is called.
	 */
	protected Integer metadatasrc_key;
	protected String source;
	protected String sourcefile;
	protected java.sql.Timestamp import_time;
	/**
	 * Set separately from content; nothing here checks that it matches content.length.
	 */
	protected Integer content_length;
	/**
	 * Stored and returned as the same array reference, not a copy.
	 */
	protected byte[] content;

	/**
	 * Leaves every field null for the row handler to fill.
	 */
	public MetadataSourceContentUsingGroupkey() {
	}

	public String getMember_type() {
		return member_type;
	}

	public void setMember_type(String member_type) {
		this.member_type = member_type;
	}

	public Integer getMetadatasrc_key() {
		return metadatasrc_key;
	}

	public void setMetadatasrc_key(Integer metadatasrc_key) {
		this.metadatasrc_key = metadatasrc_key;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSourcefile() {
		return sourcefile;
	}

	public void setSourcefile(String sourcefile) {
		this.sourcefile = sourcefile;
	}

	public java.sql.Timestamp getImport_time() {
		return import_time;
	}

	public void setImport_time(java.sql.Timestamp import_time) {
		this.import_time = import_time;
	}

	public Integer getContent_length() {
		return content_length;
	}

	public void setContent_length(Integer content_length) {
		this.content_length = content_length;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}
}
