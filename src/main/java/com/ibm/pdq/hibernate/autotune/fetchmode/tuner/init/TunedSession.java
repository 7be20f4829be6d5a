/*
 * Bundles the tuned entity settings of one use case with a map from query key to tuned HQL.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.tuner.init;

import java.util.List;
import java.util.Map;

public class TunedSession {
	private String queryStackTrace;
	private List<TunedClass> tunedClasses;
	/**
	 * Keyed by the trimmed query name when one is given, otherwise by the application HQL text;
	 * each value is the tuned HQL.
	 */
	private Map<String,String> tunedQueryMap;
	
	public TunedSession() {
	}
	public TunedSession(String queryStackTrace, List<TunedClass> tunedClasses) {
		this.queryStackTrace = queryStackTrace;
		this.tunedClasses = tunedClasses;
	}

	/**
	 * Leaves queryStackTrace null; the reader keeps the trace only as the key of its session map.
	 */
	public TunedSession(List<TunedClass> tunedSettingList) {
		this.tunedClasses = tunedSettingList;
	}
	public String getQueryStackTrace() {
		return queryStackTrace;
	}

	public void setQueryStackTrace(String queryStackTrace) {
		this.queryStackTrace = queryStackTrace;
	}

	public List<TunedClass> getTunedClasses() {
		return tunedClasses;
	}
	
	public Map<String, String> getTunedQueryMap() {
		return tunedQueryMap;
	}
	public void setTunedQueryMap(Map<String, String> tunedQueryMap) {
		this.tunedQueryMap = tunedQueryMap;
	}
	
}
