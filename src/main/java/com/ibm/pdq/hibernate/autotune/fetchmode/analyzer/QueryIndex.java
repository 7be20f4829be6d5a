/*
 * Bundles three int positions: an ORM query index, a database query index and a fetched-entity
 * index, all set once in the constructor with no setters, so an instance never changes.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.analyzer;

public class QueryIndex {
	private int ormQueryIndex;
	private int dbQueryIndex;
	private int entityFetchedIndex;
	
	public QueryIndex(int ormQueryIndex, int dbQueryIndex, int entityFetchedIndex) {
		this.ormQueryIndex = ormQueryIndex;
		this.dbQueryIndex = dbQueryIndex;
		this.entityFetchedIndex = entityFetchedIndex;
	}

	public int getOrmQueryIndex() {
		return ormQueryIndex;
	}

	public int getDbQueryIndex() {
		return dbQueryIndex;
	}

	public int getEntityFetchedIndex() {
		return entityFetchedIndex;
	}
}
