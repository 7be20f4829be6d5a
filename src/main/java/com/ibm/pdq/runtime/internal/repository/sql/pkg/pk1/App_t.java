/*
 * Holds one APP_T row's key, name and version. All three fields stay null after the no-argument
 * constructor until their setters run.
 */
package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1;

/**
 * One row of APP_T, as the AccessMetaData row handlers fill it.
 */
public class App_t {

	/**
	 * app_key is a boxed Integer, so an unset key is null rather than 0.
	 */
	protected Integer app_key;
	protected String name;
	protected String version;

	public App_t() {
	}

	public Integer getApp_key() {
		return app_key;
	}

	public void setApp_key(Integer app_key) {
		this.app_key = app_key;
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
}
