/*
 * Pairs a query stack trace string with the list of fetch settings gathered for it. Both fields
 * start null, and the setter keeps the list reference passed in, so later changes to that list are
 * visible here.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.analyzer;

import java.util.List;

public class SessionFetchStrategy {
	private String queryStackTrace;
	private List<OrmSpecificFetchSetting> ormSpecificFetchSettingList;
	
	public List<OrmSpecificFetchSetting> getOrmSpecificFetchSettingList() {
		return ormSpecificFetchSettingList;
	}

	public void setOrmSpecificFetchSettingList(List<OrmSpecificFetchSetting> ormSpecificFetchSettingList) {
		this.ormSpecificFetchSettingList = ormSpecificFetchSettingList;
	}

	public String getQueryStackTrace() {
		return queryStackTrace;
	}

	public void setQueryStackTrace(String queryStackTrace) {
		this.queryStackTrace = queryStackTrace;
	}
}
