/*
 * Holds one association property as plain data: the property name, the entity that owns it, the
 * entity it refers to, the relation type and load strategy as free strings, and the Hibernate
 * FetchMode. Values come in through the full constructor or the setters, and nothing is checked or
 * derived.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.tuner.init;

import org.hibernate.FetchMode;

public class CompositeProperty {
	private String parentEntityName;
	private String referenceEntityName;
	private String propertyName;
	private String relationType;
	private String loadStrategy;
	private FetchMode fetchMode;

	/**
	 * Leaves every field null, so callers fill it through the setters.
	 */
	public CompositeProperty() {
	}

	/**
	 * Takes the property name first, ahead of the parent and referenced entity names, so the
	 * argument order differs from the field order.
	 */
	public CompositeProperty(String propertyName, String parentEntityName,
			String referenceEntityName, String relationType,
			String loadStrategy, FetchMode fetchMode) {
		this.propertyName = propertyName;
		this.parentEntityName = parentEntityName;
		this.referenceEntityName = referenceEntityName;
		this.relationType = relationType;
		this.loadStrategy = loadStrategy;
		this.fetchMode = fetchMode;

	}

	public FetchMode getFetchMode() {
		return fetchMode;
	}

	public void setFetchMode(FetchMode fetchMode) {
		this.fetchMode = fetchMode;
	}

	public String getLoadStrategy() {
		return loadStrategy;
	}

	public void setLoadStrategy(String loadStrategy) {
		this.loadStrategy = loadStrategy;
	}

	public String getParentEntityName() {
		return parentEntityName;
	}

	public void setParentEntityName(String parentEntityName) {
		this.parentEntityName = parentEntityName;
	}

	public String getReferenceEntityName() {
		return referenceEntityName;
	}

	public void setReferenceEntityName(String referenceEntityName) {
		this.referenceEntityName = referenceEntityName;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getRelationType() {
		return relationType;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}
}
