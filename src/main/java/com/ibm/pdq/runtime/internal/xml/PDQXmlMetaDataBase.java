package com.ibm.pdq.runtime.internal.xml;

import com.ibm.db2.jcc.DBMetaData;
import com.ibm.db2.jcc.SQLJColumnMetaData;

import java.util.ArrayList;

/**
 * Common part of the parameter and result set metadata of a statement: the prepare options the driver reported
 * and the copying of the driver's native (DB2) description into the columns or parameters.
 */
public abstract class PDQXmlMetaDataBase
{
    /** The prepare options the driver reported for the statement, or null. */
    protected String prepareOptions_;

    /**
     * Copies the native description of column/parameter i into entry i of the list. Parts the driver did not
     * describe are left as they are.
     */
    protected void initFromSqljColumnMetaData(ArrayList<? extends PDQXmlDataTypeInfo> list, DBMetaData metaData)
    {
        // Any other metadata type, including null, leaves the list unchanged.
        if (!(metaData instanceof SQLJColumnMetaData)) {
            return;
        }
        SQLJColumnMetaData md = (SQLJColumnMetaData) metaData;
        // The loop stops at the shorter of the list and the driver's column count, so extra
        // entries on either side are left as they are.
        for (int i = 0; i < list.size() && i < md.columns; i++) {
            PDQXmlDataTypeInfo info = list.get(i);
            if (null != md.sqlTypes) info.setDb2Type(md.sqlTypes[i]);
            if (null != md.sqlCcsids) info.setCcsid(md.sqlCcsids[i]);
            if (null != md.sqlLengths) info.setLength(md.sqlLengths[i]);
            if (null != md.isArray) info.setIsArray(md.isArray[i]);
            // Unlike the other arrays, a null label entry is skipped, so an existing label is kept
            // rather than replaced with null.
            if (null != md.sqlLabels && null != md.sqlLabels[i]) info.setColumnLabel(md.sqlLabels[i]);
            if (null != md.sqlxNames) info.setColumnNameX(md.sqlxNames[i]);
            if (null != md.sqlxBasenames) info.setBaseName(md.sqlxBasenames[i]);
            if (null != md.sqlxSchemas) info.setSchema(md.sqlxSchemas[i]);
            if (null != md.sqlxRdbnams) info.setRdbName(md.sqlxRdbnams[i]);
            if (null != md.sqlxUpdatables) info.setUpdatable(md.sqlxUpdatables[i]);
            if (null != md.sqlxOptlcks) info.setOptLck(md.sqlxOptlcks[i]);
            if (null != md.sqlUnnameds) info.setUnnameds(md.sqlUnnameds[i]);
        }
    }
}
