/*
 * Bundles the SQL text, section number, root package name, isolation level, consistency token and
 * input values for one static statement as public fields, all set by the constructor.
 */
package com.ibm.pdq.runtime.internal.db;

/**
 * This is used to store context information for the PDQConnectionCallback to prepare static statements.
 */
class DB2StaticStatementContext {

    public String sql_;

    public int section_;

    public String rootPackageName_;

    public int transactionIsolation_;

    public byte[] consistencyToken_;

    public Object[] inputArray_;

    public DB2StaticStatementContext(String sql, int section, String rootPackageName, int transactionIsolation,
            byte[] consistencyToken, Object[] inputArray) {
        sql_ = sql;
        section_ = section;
        rootPackageName_ = rootPackageName;
        transactionIsolation_ = transactionIsolation;
        // The token and input arrays are stored by reference, not copied, so later caller changes
        // show through.
        consistencyToken_ = consistencyToken;
        inputArray_ = inputArray;
    }

}
