package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1;

/**
 * One row of PROJECT_T, as the AccessMetaData row handlers fill it.
 */
public class Project_t {

	/**
	 * Integer, so a null PROJECT_KEY column is held as null rather than zero.
	 */
	protected Integer project_key;
	protected String name;

	public Project_t() {
	}

	public Integer getProject_key() {
		return project_key;
	}

	public void setProject_key(Integer project_key) {
		this.project_key = project_key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
