package com.ibm.pdq.hibernate.autotune.fetchmode.monitor;

/**
 * One edge of the entity graph a query loads: an entity and the entity it is reached from. A null
 * parent marks the root of the query.
 */
public class Relationship {

	private String entity;

	private String parent;

	public Relationship(String entity, String parent) {
		this.entity = entity;
		this.parent = parent;
	}

	public String getEntity() {
		return entity;
	}

	public String getParent() {
		return parent;
	}

	/**
	 * The parent can be reassigned after construction; setting it to null makes this entity a
	 * query root.
	 */
	public void setParent(String parent) {
		this.parent = parent;
	}
}
