/*
 * Holds one row of per-entity fetch statistics and fetch suggestions as plain mutable fields: four
 * int counters and five strings, each read and replaced through a getter and setter. No method
 * computes or checks anything, so whatever the caller passes, including null strings or negative
 * counts, is stored and returned unchanged.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.analyzer;

public class FirstPassEntity {
	private String entity;
	private String parent;
	private int parentEntityCount;
	private int childEntityCount;
	private int childFetchFreq;
	private int methodCallCount;
	/**
	 * The three fetch strings are stored verbatim, with no normalisation of case or allowed
	 * values, so code that reads them must handle case and unexpected text itself.
	 */
	private String currentFetchSetting;
	private String suggestedFetchSetting;
	private String suggestedFetchMode;

	/**
	 * Assigns all nine values by position; five parameters are String and four are int, so
	 * swapping two arguments of the same type still compiles, and callers must keep this exact
	 * order.
	 */
	public FirstPassEntity(String entity, String parent, int parentEntityCount, int childEntityCount, int childFetchFreq,
			int methodCallCount, String currentFetchSetting, String suggestedFetchSetting, String suggestedFetchMode) {
		super();
		this.entity = entity;
		this.parent = parent;
		this.parentEntityCount = parentEntityCount;
		this.childEntityCount = childEntityCount;
		this.childFetchFreq = childFetchFreq;
		this.methodCallCount = methodCallCount;
		this.currentFetchSetting = currentFetchSetting;
		this.suggestedFetchSetting = suggestedFetchSetting;
		this.suggestedFetchMode = suggestedFetchMode;		
	}
	
	public String getCurrentFetchSetting() {
		return currentFetchSetting;
	}

	public void setCurrentFetchSetting(String currentFetchSetting) {
		this.currentFetchSetting = currentFetchSetting;
	}

	public String getSuggestedFetchSetting() {
		return suggestedFetchSetting;
	}

	public void setSuggestedFetchSetting(String suggestedFetchSetting) {
		this.suggestedFetchSetting = suggestedFetchSetting;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public int getParentEntityCount() {
		return parentEntityCount;
	}

	public void setParentEntityCount(int parentEntityCount) {
		this.parentEntityCount = parentEntityCount;
	}

	public int getChildEntityCount() {
		return childEntityCount;
	}

	public void setChildEntityCount(int childEntityCount) {
		this.childEntityCount = childEntityCount;
	}

	public int getChildFetchFreq() {
		return childFetchFreq;
	}

	public void setChildFetchFreq(int childFetchFreq) {
		this.childFetchFreq = childFetchFreq;
	}

	public int getMethodCallCount() {
		return methodCallCount;
	}

	public void setMethodCallCount(int methodCallCount) {
		this.methodCallCount = methodCallCount;
	}

	public String getSuggestedFetchMode() {
		return suggestedFetchMode;
	}

	public void setSuggestedFetchMode(String suggestedFetchMode) {
		this.suggestedFetchMode = suggestedFetchMode;
	}
}
