/*
 * Holds the database product name, version string, and major and minor version numbers, filled
 * from JDBC DatabaseMetaData by init or through the setters. getXml writes them as a database
 * element with four child elements in that order.
 */
package com.ibm.pdq.runtime.internal.xml;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * This class is part of the export capture schema V4.
 */
public class PDQXmlDatabase implements XmlExporter
{
	// ------------------------------------------------------------
	// Database data
	// ------------------------------------------------------------
    private String dbProductName_;
    private String dbProductVersion_;
    private Integer dbProductMajorVersion_;
    private Integer dbProductMinorVersion_;

    public PDQXmlDatabase()
    {
    }

    /**
     * Reads the four values in the order major, minor, name, version. If a call throws
     * SQLException, it propagates and the fields after it keep their earlier values;
     * PDQXml.initOrigin calls this on a fresh instance, so there those fields stay null.
     */
    public void init(DatabaseMetaData md) throws SQLException
    {
        dbProductMajorVersion_ = md.getDatabaseMajorVersion();
        dbProductMinorVersion_ = md.getDatabaseMinorVersion();
        dbProductName_ = md.getDatabaseProductName();
        dbProductVersion_ = md.getDatabaseProductVersion();
    }

    public String getXml(int indentSpace)
    {
        XmlBuf buf = new XmlBuf(indentSpace);
        buf.startElement("database");
        buf.addElement("dbProductName", dbProductName_);
        buf.addElement("dbProductVersion", dbProductVersion_);
        buf.addElement("dbProductMajorVersion", dbProductMajorVersion_);
        buf.addElement("dbProductMinorVersion", dbProductMinorVersion_);
        buf.endElement();
        return buf.toString();
    }

    public Integer getDbProductMajorVersion()
    {
        return dbProductMajorVersion_;
    }

    public void setDbProductMajorVersion(Integer dbProductMajorVersion)
    {
        dbProductMajorVersion_ = dbProductMajorVersion;
    }

    public Integer getDbProductMinorVersion()
    {
        return dbProductMinorVersion_;
    }

    public void setDbProductMinorVersion(Integer dbProductMinorVersion)
    {
        dbProductMinorVersion_ = dbProductMinorVersion;
    }

    public String getDbProductName()
    {
        return dbProductName_;
    }

    public void setDbProductName(String dbProductName)
    {
        dbProductName_ = dbProductName;
    }

    public String getDbProductVersion()
    {
        return dbProductVersion_;
    }

    public void setDbProductVersion(String dbProductVersion)
    {
        dbProductVersion_ = dbProductVersion;
    }
}
