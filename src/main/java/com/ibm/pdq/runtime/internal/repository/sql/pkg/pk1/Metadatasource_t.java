/*
 * Holds one METADATASOURCE_T row, including the raw content bytes and a separately stored
 * content_length. Each field starts null and is changed only through its setter.
 */
package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1;

/**
 * One row of METADATASOURCE_T, as the AccessMetaData row handlers fill it.
 */
public class Metadatasource_t {

	protected Integer metadatasrc_key;
	protected String source;
	protected String sourcefile;
	/**
	 * setContent stores the array reference, and getContent returns that same reference. Changes
	 * made to the array by any holder therefore show through this object.
	 */
	protected byte[] content;
	/**
	 * content_length is a field of its own. setContent does not update it, so the two agree only
	 * if the caller sets both.
	 */
	protected Integer content_length;
	/**
	 * import_time is a java.sql.Timestamp, which is itself mutable, and it is also kept by
	 * reference.
	 */
	protected java.sql.Timestamp import_time;
	protected Integer project_key;

	public Metadatasource_t() {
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

	public java.sql.Timestamp getImport_time() {
		return import_time;
	}

	public void setImport_time(java.sql.Timestamp import_time) {
		this.import_time = import_time;
	}

	public Integer getProject_key() {
		return project_key;
	}

	public void setProject_key(Integer project_key) {
		this.project_key = project_key;
	}
}
