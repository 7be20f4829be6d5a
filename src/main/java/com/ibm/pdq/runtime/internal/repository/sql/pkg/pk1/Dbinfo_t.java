/*
 * Carries one DBINFO_T row. The six-argument constructor fills every field except
 * metadatagroup_key, which stays null until setMetadatagroup_key is called. The no-argument
 * constructor leaves every field null.
 */
package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1;

/**
 * One row of DBINFO_T, as the AccessMetaData row handlers fill it.
 */
public class Dbinfo_t {

	/**
	 * dbpkg_key and metadatagroup_key are Integer, so an unset key is null rather than 0.
	 */
	protected Integer dbpkg_key;
	protected String dbpkgroot;
	protected String collectionid;
	/**
	 * contoken, version and is_bindable are plain strings kept exactly as passed, and no format is
	 * checked.
	 */
	protected String contoken;
	protected String version;
	protected String is_bindable;
	protected Integer metadatagroup_key;

	public Dbinfo_t() {
	}

	/**
	 * Arguments are assigned to fields by position, with dbpkgroot before collectionid. Swapping
	 * two String arguments at a call site still compiles, but stores the values in the wrong
	 * fields.
	 */
	public Dbinfo_t(Integer dbpkg_key, String dbpkgroot, String collectionid, String contoken, String version, String is_bindable) {
		this.dbpkg_key = dbpkg_key;
		this.dbpkgroot = dbpkgroot;
		this.collectionid = collectionid;
		this.contoken = contoken;
		this.version = version;
		this.is_bindable = is_bindable;
	}

	public Integer getDbpkg_key() {
		return dbpkg_key;
	}

	public void setDbpkg_key(Integer dbpkg_key) {
		this.dbpkg_key = dbpkg_key;
	}

	public String getDbpkgroot() {
		return dbpkgroot;
	}

	public void setDbpkgroot(String dbpkgroot) {
		this.dbpkgroot = dbpkgroot;
	}

	public String getCollectionid() {
		return collectionid;
	}

	public void setCollectionid(String collectionid) {
		this.collectionid = collectionid;
	}

	public String getContoken() {
		return contoken;
	}

	public void setContoken(String contoken) {
		this.contoken = contoken;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getIs_bindable() {
		return is_bindable;
	}

	public void setIs_bindable(String is_bindable) {
		this.is_bindable = is_bindable;
	}

	public Integer getMetadatagroup_key() {
		return metadatagroup_key;
	}

	public void setMetadatagroup_key(Integer metadatagroup_key) {
		this.metadatagroup_key = metadatagroup_key;
	}
}
