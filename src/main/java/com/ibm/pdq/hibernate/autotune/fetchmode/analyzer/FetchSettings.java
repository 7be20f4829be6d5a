/*
 * Holds an attribute's lazy setting and fetch mode as raw strings taken from the analyzer output.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.analyzer;

public class FetchSettings {
	
	private String fetchSetting;
	private String fetchMode;
	
	public FetchSettings(String fetchSetting, String fetchMode) {
		super();
		this.fetchSetting = fetchSetting;
		this.fetchMode = fetchMode;
	}
	
	/**
	 * Only fetchSetting is supplied; fetchMode stays null until setFetchMode is called.
	 */
	public FetchSettings(String fetchSetting) {
		super();
		this.fetchSetting = fetchSetting;
		this.fetchMode = fetchMode;
	}

	public String getFetchSetting() {
		return fetchSetting;
	}
	public void setFetchSetting(String fetchSetting) {
		this.fetchSetting = fetchSetting;
	}
	public String getFetchMode() {
		return fetchMode;
	}
	public void setFetchMode(String fetchMode) {
		this.fetchMode = fetchMode;
	}
	
	
}
