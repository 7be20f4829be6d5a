/*
 * A bean with a Long id, a name and a set of Emp. The set starts empty, so callers can add to
 * getEmps() without calling setEmps first.
 */
package com.ibm.pdq.hibernate.fetchtest;

import java.util.HashSet;
import java.util.Set;

public class Dept {

	private Long id;

	private String name;

	private Set<Emp> emps = new HashSet<Emp>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Set<Emp> getEmps() {
		return emps;
	}

	public void setEmps(Set<Emp> emps) {
		this.emps = emps;
	}
}
