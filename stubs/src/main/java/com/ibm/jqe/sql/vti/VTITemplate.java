package com.ibm.jqe.sql.vti;

/**
 * Stand-in for the query engine's VTITemplate: Apache Derby's own template of a read-only
 * java.sql.ResultSet, so Derby can read the rows of its subclasses through a table function.
 */
public abstract class VTITemplate extends org.apache.derby.vti.VTITemplate {
}
