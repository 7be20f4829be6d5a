/*
 * Holds one shared metadata instance per primitive type as package-private static finals, so each
 * result set's getMetaData() returns the same object instead of building a new one per call.
 */
package com.ibm.pdq.runtime.internal.qoc.primitives;

public class QocPrimitiveMetaDataContainer
{
    final static QocBooleanMetaData qocBooleanMetaData = new QocBooleanMetaData();
    final static QocCharMetaData qocCharMetaData = new QocCharMetaData();
    final static QocByteMetaData qocByteMetaData = new QocByteMetaData();
    final static QocShortMetaData qocShortMetaData = new QocShortMetaData();
    final static QocIntMetaData qocIntMetaData = new QocIntMetaData();
    final static QocLongMetaData qocLongMetaData = new QocLongMetaData();
    final static QocFloatMetaData qocFloatMetaData = new QocFloatMetaData();
    final static QocDoubleMetaData qocDoubleMetaData = new QocDoubleMetaData();
}
