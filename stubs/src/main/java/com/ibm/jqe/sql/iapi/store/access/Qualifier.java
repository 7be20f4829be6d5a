package com.ibm.jqe.sql.iapi.store.access;

/**
 * Stand-in for the query engine's Qualifier (a restriction on a column of a scan): Apache Derby's.
 */
public interface Qualifier extends org.apache.derby.iapi.store.access.Qualifier {
}
