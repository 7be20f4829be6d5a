/*
 * Holds the type and column metadata of one column or parameter and writes it in two forms.
 * appendXml adds attributes to an element the caller has already started in an XmlBuf, writing
 * each field only when it is set. getXml returns a fixed jdbcType, precision and scale attribute
 * string. Whether appendXml writes jdbcType depends on the static origin type that
 * PDQXml.initOrigin records.
 */
package com.ibm.pdq.runtime.internal.xml;

/**
 * <p>
 * This class is part of the export capture schema V4.
 */
public class PDQXmlDataTypeInfo implements XmlExporter
{
	/**
	 * Numeric fields use 0 and object fields use null to mean unset. appendXml skips them, so a
	 * real value of 0, such as scale 0, is never written as an attribute.
	 */
	protected int db2Type_;

	protected int jdbcType_;
	protected int precision_;
	protected int scale_;
	
	protected Boolean isArray_;
    protected String columnName_;
    protected int ccsid_;
    
    /**
     * Package-private, unlike the fields above, so other classes in this package can assign them
     * directly as well as through the setters.
     */
    String columnLabel_;
    int updatable_;
    String rdbName_;
    String schema_;
    String baseName_;
    String columnNameX_;
    short optLck_;
    short unnameds_;
    protected Boolean nullable_;
    protected long length_;

    /**
     * Writes attributes only, so the caller must have an open element in buf and end it
     * afterwards. Example: columnName "ID", precision 10, scale 0 and nullable false give
     * columnName="ID", nullable="false" and precision="10", with no scale or length attribute.
     */
    protected void appendXml(XmlBuf buf)
    {
        if(this.columnName_ != null)
        {
            buf.addAttrib("columnName", columnName_);
        }
        // The JDBC type is only written for DWS origins.
        if(this.jdbcType_ != 0 && "DWS".equals(PDQXml.currentOriginType__))
        {
        	// Reached only when the type is set and the origin type from the latest initOrigin
        	// equals "DWS". If no origin has been initialized the static is null and the check
        	// fails.
        	buf.addAttrib("jdbcType", XmlTags.getDB2NameFromDB2TypeNumber(jdbcType_));
        }
        if (this.db2Type_ != 0)
        {
            // db2type is written as the raw number, unlike jdbcType above, which is converted
            // through XmlTags.
            buf.addAttrib("db2type", Integer.valueOf(this.db2Type_));
        }
        if(this.ccsid_ != 0)
        {
            buf.addAttrib("ccsid", Integer.valueOf(this.ccsid_));
        }
        if(this.isArray_ != null)
        {
            buf.addAttrib("isArray", this.isArray_.toString());
        }
        if (length_ != 0)
        {
        	buf.addAttrib("length", String.valueOf(this.length_));
        }
        if(this.nullable_ != null)
        {
            buf.addAttrib("nullable", this.nullable_.toString());
        }
        if (precision_ != 0)
        {
        	buf.addAttrib("precision", Integer.valueOf(precision_));
        }
        if(scale_ != 0)
        {
            buf.addAttrib("scale", Integer.valueOf(scale_));
        }
        
        if(this.columnLabel_ != null)
        {
            buf.addAttrib("columnLabel", this.columnLabel_);
        }
        if(this.updatable_ != 0)
        {
            buf.addAttrib("updatable", String.valueOf(this.updatable_));
        }        
        // An empty database name is also skipped, while schema, table and columnNameX are written
        // whenever they are non-null, even if empty.
        if(this.rdbName_ != null && this.rdbName_.length() > 0)
        {
            buf.addAttrib("databaseName", this.rdbName_);
        }
        if(this.schema_ != null)
        {
            buf.addAttrib("databaseSchema", this.schema_);
        }
        if(this.baseName_ != null)
        {
            buf.addAttrib("tableName", this.baseName_);
        }        
        if(this.columnNameX_ != null)
        {
            buf.addAttrib("columnNameX", this.columnNameX_);
        }
        if(this.optLck_ != 0)
        {
            buf.addAttrib("optimisticLock", String.valueOf(this.optLck_));
        }
        if(this.unnameds_ != 0)
        {
            buf.addAttrib("unnamedColumn", String.valueOf(this.unnameds_));
        }
    }

	public PDQXmlDataTypeInfo() {
		super();		
	}

	public int getDb2Type() 
	{
		return this.db2Type_;
	}

	public void setDb2Type(int dt) 
	{
		this.db2Type_ = dt;
	}
    
    public int getCcsid()
    {
        return this.ccsid_;
    }

    public void setCcsid(int ccsid)
    {
        this.ccsid_ = ccsid;
    }

	public Boolean getIsArray()
	{
		return this.isArray_;
	}

	public void setIsArray(Boolean ia)
	{
        this.isArray_ = ia;
	}
    
    public String getColumnName()
    {
        return this.columnName_;
    }

    public void setColumnName(String cn)
    {
        this.columnName_ = cn;
    }
    
    public String getBaseName()
    {
        return this.baseName_;
    }

    public void setBaseName(String bn)
    {
        this.baseName_ = bn;
    }
    
    public String getColumnLabel()
    {
        return this.columnLabel_;
    }

    public void setColumnLabel(String cl)
    {
        this.columnLabel_ = cl;
    }
    
    public String getColumnNameX()
    {
        return this.columnNameX_;
    }
    
    public void setColumnNameX(String cnx)
    {
        this.columnNameX_ = cnx;
    }
    
    public short getOptLck()
    {
        return this.optLck_;
    }

    public void setOptLck(short ol)
    {
        this.optLck_ = ol;
    }
    
    public String getRdbName()
    {
        return this.rdbName_;
    }

    public void setRdbName(String rdb)
    {
        this.rdbName_ = rdb;
    }
    
    public String getSchema()
    {
        return this.schema_;
    }

    public void setSchema(String sch)
    {
        this.schema_ = sch;
    }
    
    public short getUnnameds()
    {
        return this.unnameds_;
    }

    public void setUnnameds(short u)
    {
        this.unnameds_ = u;
    }
    
    public int getUpdatable()
    {
        return this.updatable_;
    }

    public void setUpdatable(int u)
    {
        this.updatable_ = u;
    }
    
    /**
     * @return the length of this data type info.
     */
	public long getLength() {
		return length_;
	}

	/**
	 * Sets the length of this data type info.
	 * @param length
	 */
	public void setLength(long length) 
	{
		this.length_ = length;
	}

	/**
	 * Returns {@link #nullable_} as a primitive boolean; true if it has not been set.
	 * @see #setNullable(boolean)
	 */
	public boolean getNullable() 
	{
		if(this.nullable_ == null)
		{
			return true;	// Unset means nullable.
		}
		return this.nullable_.booleanValue();
	}

	/**
	 * Sets the nullable_ attribute to be returned by this object.
	 * @see #getNullable()
	 */
	public void setNullable(boolean nullable) 
	{
		this.nullable_ = Boolean.valueOf(nullable);
	}

	/**
	 * Returns {@link #jdbcType_}
	 */
	public int getJdbcType() {
		return jdbcType_;
	}

	/**
	 * Sets {@link #jdbcType_}
	 * @param jdbcType the JDBC data type of this data type info.
	 */
	public void setJdbcType(int jdbcType) 
	{
		this.jdbcType_ = jdbcType;
	}

	public int getPrecision() 
	{
		return precision_;
	}

	public void setPrecision(int precision) 
	{
		this.precision_ = precision;
	}

	public int getScale() 
	{
		return scale_;
	}

	public void setScale(int scale) 
	{
		this.scale_ = scale;
	}

	/**
	 * Write this object as XML attributes.
	 */
	public String getXml(int indentSpace) 
	{
		// Always writes all three attributes, zero values included, without the origin-type check
		// that appendXml applies. The result is attribute text with no element or indentation, so
		// the caller must place it inside a tag.
		return  "jdbcType=\"" + XmlTags.getDB2NameFromDB2TypeNumber(this.jdbcType_) + "\" " +
			"precision" + "=\"" + this.precision_ + "\" " +
			"scale" + "=\"" + this.scale_ + "\"";
	}
}
