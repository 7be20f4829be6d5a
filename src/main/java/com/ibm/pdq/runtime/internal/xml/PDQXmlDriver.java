package com.ibm.pdq.runtime.internal.xml;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Holds JDBC driver details and writes them out as a driver element; driverType is never read from
 * metadata and only comes from setDriverType.
 */
public class PDQXmlDriver implements XmlExporter
{
   private String driverType_;
   private String driverName_;
   private String driverVersion_;
   private Integer driverMajorVersion_;
   private Integer driverMinorVersion_;


   /**
    * Copies the driver name, version and major/minor numbers from the metadata; driverType_ is
    * left as it was.
    */
   public void init(DatabaseMetaData md) throws SQLException
   {
      driverName_ = md.getDriverName();
      driverVersion_ = md.getDriverVersion();
      // The int results are autoboxed into the Integer fields, so after init these are never null.
      driverMajorVersion_ = md.getDriverMajorVersion();
      driverMinorVersion_ = md.getDriverMinorVersion();
   }

   /**
    * Child elements always appear in this fixed order; a field that is still null is passed to
    * addElement as is.
    */
   public String getXml(int indentSpace)
   {
      XmlBuf buf = new XmlBuf(indentSpace);
      
      buf.startElement("driver");
         buf.addElement("driverType", driverType_);
         buf.addElement("driverName", driverName_);
         buf.addElement("driverVersion", driverVersion_);
         buf.addElement("driverMajorVersion", driverMajorVersion_);
         buf.addElement("driverMinorVersion", driverMinorVersion_);
      buf.endElement();
      return buf.toString();
   }

   /**
    * @return Returns the driverName.
    */
   public String getDriverName()
   {
      return driverName_;
   }
   
   /**
    * @param driverName The driverName to set.
    */
   public void setDriverName(String driverName)
   {
      driverName_ = driverName;
   }
   
   /**
    * @return Returns the driverVersion.
    */
   public String getDriverVersion()
   {
      return driverVersion_;
   }
   
   /**
    * @param driverVersion The driverVersion to set.
    */
   public void setDriverVersion(String driverVersion)
   {
      driverVersion_ = driverVersion;
   }
   
   /**
    * @return Returns the driverMajorVersion.
    */
   public Integer getDriverMajorVersion()
   {
      return driverMajorVersion_;
   }
   
   /**
    * @param driverMajorVersion The driverMajorVersion to set.
    */
   public void setDriverMajorVersion(Integer driverMajorVersion)
   {
      driverMajorVersion_ = driverMajorVersion;
   }
   
   /**
    * @return Returns the driverMinorVersion.
    */
   public Integer getDriverMinorVersion()
   {
      return driverMinorVersion_;
   }
   
   /**
    * @param driverMinorVersion The driverMinorVersion to set.
    */
   public void setDriverMinorVersion(Integer driverMinorVersion)
   {
      driverMinorVersion_ = driverMinorVersion;
   }

   /**
    * @return Returns the driverType.
    */
   public String getDriverType()
   {
      return driverType_;
   }

   /**
    * @param driverType The driverType to set.
    */
   public void setDriverType(String driverType)
   {
      driverType_ = driverType;
   }
   
}
