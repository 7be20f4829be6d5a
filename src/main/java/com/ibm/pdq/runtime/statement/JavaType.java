/*
 * Declares the value and result kinds the statement runtime names: scalar and large-object types,
 * collection kinds, handler kinds, and markers for unknown, unset or late-bound types; it has no
 * fields or methods of its own.
 */
package com.ibm.pdq.runtime.statement;

/**
 * An enumeration for the java types of objects as used by the Database
 */
public enum JavaType {

    /**
     * Each trailing number is the constant's ordinal(), which comes only from declaration order,
     * so inserting or moving a constant shifts every later ordinal.
     */
    STRING, // 0

    BOOLEAN, // 1

    BYTE, // 2

    BYTE_ARRAY, // 3

    SHORT, // 4

    INTEGER, // 5

    LONG, // 6

    FLOAT, // 7

    DOUBLE, // 8

    CHARACTER, // 9

    DATE, // 10

    TIME, // 11

    TIMESTAMP, // 12

    BIGDECIMAL, // 13

    BLOB, // 14

    CLOB, // 15

    INPUTSTREAM, // 16

    READER, // 17

    SIMPLE_BYTE, // 18

    SIMPLE_BYTE_ARRAY, // 19

    SIMPLE_SHORT, // 20

    SIMPLE_INTEGER, // 21

    SIMPLE_LONG, // 22

    SIMPLE_FLOAT, // 23

    SIMPLE_DOUBLE, // 24

    SIMPLE_CHAR, // 25

    SIMPLE_BOOLEAN, // 26

    // Ordered collection started at 27

    ITERATOR, // 27

    LIST, // 28

    DERIVEDLIST, // 29

    SET, // 30

    MAP, // 31

    ITERABLE, // 32

    /**
     * Any constant inserted before this one renumbers the 27 to 33 collection block and makes its
     * bounds stale.
     */
    COLLECTION, // 33

    // Ordered collection ended at 33

    DIRECT_JDBC_SETTABLE, // 34

    OBJECT, // 35

    UNKNOWN, // 36

    UNKNOWN_UNTIL_RUNTIME, // 37

    VOID, // 38

    ARRAY, // 39

    BEAN, // 40

    SIMPLE, // 41

    JDBCRESULTSET, // 42

    STOREDPROCEDURERESULT, // 43

    RESULTHANDLER, // 44

    ROWHANDLER, // 45

    ROWHANDLERWITHPARAMETERS, // 46

    CALLHANDLERWITHPARAMETERS, // 47

    CALLHANDLER, // 48

    PARAMETERHANDLER, // 49

    TYPEVARIABLE, // 50

    WILDCARD, // 51

    NOTSET, // 52

    SQLXML, // 53

    /**
     * Being declared last, a constant appended after this one leaves every existing ordinal
     * unchanged.
     */
    ROWID; // 54

}
