/*
 * Builds the programSet XML for a capture file. initOrigin reads JDBC DatabaseMetaData into
 * driver, database and connection elements and wraps them, with any special register values sets,
 * in a PDQXmlOrigin. getXml then writes the root start tag with that origin, each statement set
 * with its statements, and the end tag. Besides its instance fields, the class keeps static state
 * shared by every instance in the JVM: the origin type, the connection, and the cursor, SQL and
 * non-parameterized counters. initOrigin resets the counters and sets the type and connection, and
 * getXmlEnd resets the counters and clears the connection.
 */
package com.ibm.pdq.runtime.internal.xml;

import com.ibm.pdq.tools.internal.ToolsLogger;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

public class PDQXml implements XmlExporter
{
	/** Any <statementSet> under the <programSet>. */
	private List<PDQXmlStatementSet> statementSets_ = new ArrayList<PDQXmlStatementSet>();
    /**
     * This version_ attribute records the version of the schema for the captured files.
     */
	private String version_ = "4"; 
    
    /**
     * Null until initOrigin or setOrigin runs; while it is null, getXmlStart writes no origin and
     * every product, driver and connection accessor below returns null.
     */
    private PDQXmlOrigin origin_;

    // TODO: This is a static variable and needs to be cleaned up. This is used to keep the last cursor index
    // during the stack based export. 
    static String currentOriginType__ = null;  
    /**
     * Static like the fields around it, so all PDQXml instances share it: initOrigin sets it from
     * the metadata's connection and getXmlEnd sets it back to null.
     */
    static Connection currentConnection__ = null;
    static int lastCursorIndex__ = 0;
    // Keep the last sql index to make sure we assign unique local ids.
    static int lastSqlIndex__ = 0;
    // Keep the non parameterized sql count.
    static int nonParameterizedSqlCount__ = 0;    
    // store whether database is DB2 for z.
    static boolean isDB2forZOS__ = false;

    public PDQXml()
    {
        // Does nothing.
    }

    public List<PDQXmlStatementSet> getStatementSets()
    {
        return statementSets_;
    }

    public void setStatementSets(List<PDQXmlStatementSet> statementSets)
    {
        statementSets_ = statementSets;
    }

	public String getVersion() 
	{
		return version_;
	}

	public void setVersion(String captureVersion) 
	{
		version_ = captureVersion;
	}

	/**
	 * Delegates with no special register values sets and the literal-substitution value 21, the
	 * same default the no-argument PDQXmlCaptureTimeProperties constructor uses.
	 */
	@Deprecated
    public void initOrigin(DatabaseMetaData md, String originType) throws SQLException {
        initOrigin(md, originType, null, (short) 21);
    }
	
    /**
     * Resets the shared counters first, then builds the driver, database and connection elements
     * from the same metadata. If one of those init calls throws SQLException, origin_ and the
     * static origin type stay unchanged, because both are assigned only at the end.
     */
    private void initOrigin(DatabaseMetaData md, String originType, PDQXmlSpecialRegValuesSet specialRegisterValuesSetsOriginElement, short sqlLiteralSubstitution) throws SQLException
    {
    	lastCursorIndex__ = 0;
        lastSqlIndex__ = 0;
        nonParameterizedSqlCount__ = 0;
        PDQXmlDriver driver = new PDQXmlDriver();
        driver.init(md);

        PDQXmlDatabase database = new PDQXmlDatabase();
        database.init(md);

        PDQXmlConnection connection = new PDQXmlConnection();
        connection.init(md, sqlLiteralSubstitution);
        
        /*
		 * When special register values sets are given, the SCHEMA value they agree on
		 * (ignoring sets without a SCHEMA) becomes the schema of the connection.
		 */
		if (null != specialRegisterValuesSetsOriginElement) {

			// The TreeMap is walked in ascending key order and sets without SCHEMA are skipped.
			// Example: {1: SCHEMA=A, 2: no SCHEMA, 3: SCHEMA=A} gives A. {1: SCHEMA=A, 2:
			// SCHEMA=B} stops at key 2 with null, so setConnectionSchema is not called.
			TreeMap<Integer, Map<String, String>> specialRegValuesSets = specialRegisterValuesSetsOriginElement
					.getSpecialRegValuesSetsMaps();
			if (null != specialRegValuesSets) {
				String schemaOfConnectionAsIndicatedByInputSQLFile = null;
				for (Map.Entry<Integer, Map<String, String>> specialRegValuesSet : specialRegValuesSets.entrySet()) {
					Map<String, String> specialRegisterValuesMap = specialRegValuesSet.getValue();
					String schema = specialRegisterValuesMap.get("SCHEMA");
					if (null == schema) {
						continue;
					}
					if (null == schemaOfConnectionAsIndicatedByInputSQLFile) {
						schemaOfConnectionAsIndicatedByInputSQLFile = schema;
						continue;
					}
					if (!schemaOfConnectionAsIndicatedByInputSQLFile.equals(schema)) {
						// Sets disagree on the schema, so no connection schema is set.
						schemaOfConnectionAsIndicatedByInputSQLFile = null;
						break;
					}
				}

				if (null != schemaOfConnectionAsIndicatedByInputSQLFile) {
					connection.setConnectionSchema(schemaOfConnectionAsIndicatedByInputSQLFile);
				}
			} // if (null != specialRegValuesSets)
		}
     
        // If the metadata yields no connection, isDB2forZOS logs a warning and the flag stays
        // false instead of the call failing.
        currentConnection__ = md.getConnection();
        isDB2forZOS__ = isDB2forZOS(currentConnection__);

        PDQXmlOriginEnvironment xmlOriginEnvironment = new PDQXmlOriginEnvironment();
        xmlOriginEnvironment.setPDQXmlConnection(connection);
        xmlOriginEnvironment.setPDQXmlDatabase(database);
        xmlOriginEnvironment.setPDQXmlDriver(driver);
        xmlOriginEnvironment.setPDQXmlSpecialRegisterValuesSets(specialRegisterValuesSetsOriginElement);
        
        PDQXmlOrigin origin = new PDQXmlOrigin();
        origin.setOriginType(originType);

        // Read by PDQXmlDataTypeInfo.appendXml, which writes the jdbcType attribute only when this
        // value equals "DWS".
        currentOriginType__ = originType;

        origin.setPDQXmlOriginEnvironment(xmlOriginEnvironment);
        setOrigin(origin);
    }

    @Deprecated
    public void initOrigin(Connection con, String originType) throws SQLException {
        initOrigin(con, originType, null, (short) 21);
    }

    /**
     * Fetches the connection's metadata and delegates; unlike the deprecated overloads, this one
     * passes the special register values sets and the literal-substitution setting through.
     */
    public void initOrigin(Connection con, String originType, PDQXmlSpecialRegValuesSet specialRegisterValuesSetsOriginElement, short sqlLiteralSubstitution)
    throws SQLException
    {
        DatabaseMetaData dbmd = con.getMetaData();        
    	initOrigin(dbmd, originType, specialRegisterValuesSetsOriginElement, sqlLiteralSubstitution);
    }

    public PDQXmlOrigin getOrigin()
    {
        return origin_;
    }

    public void setOrigin(PDQXmlOrigin origin)
    {
        origin_ = origin;
    }

    /**
     * Each product, driver and connection accessor follows this null-checked chain. A missing
     * origin, environment or inner element yields null rather than a NullPointerException,
     * including before initOrigin has run.
     */
    public Integer getDbProductMajorVersion()
    {
        if (origin_ != null && origin_.getPDQXmlOriginEnvironment() != null)
        {
            PDQXmlDatabase db = origin_.getPDQXmlOriginEnvironment().getPDQXmlDatabase();
            if (db != null)
            {
                return db.getDbProductMajorVersion();
            }
        }

        return null;
    }

    public Integer getDbProductMinorVersion()
    {
        if (origin_ != null && origin_.getPDQXmlOriginEnvironment() != null)
        {
            PDQXmlDatabase db = origin_.getPDQXmlOriginEnvironment().getPDQXmlDatabase();
            if (db != null)
            {
                return db.getDbProductMinorVersion();
            }
        }

        return null;
    }

    public String getDbProductName()
    {
        if (origin_ != null && origin_.getPDQXmlOriginEnvironment() != null)
        {
            PDQXmlDatabase db = origin_.getPDQXmlOriginEnvironment().getPDQXmlDatabase();
            if (db != null)
            {
                return db.getDbProductName();
            }
        }

        return null;
    }

    public String getDbProductVersion()
    {
        if (origin_ != null && origin_.getPDQXmlOriginEnvironment() != null)
        {
            PDQXmlDatabase db = origin_.getPDQXmlOriginEnvironment().getPDQXmlDatabase();
            if (db != null)
            {
                return db.getDbProductVersion();
            }
        }

        return null;
    }

    public String getDriverName()
    {
        if (origin_ != null && origin_.getPDQXmlOriginEnvironment() != null)
        {
            PDQXmlDriver db = origin_.getPDQXmlOriginEnvironment().getPDQXmlDriver();
            if (db != null)
            {
                return db.getDriverName();
            }
        }

        return null;
    }

    public String getDriverVersion()
    {
        if (origin_ != null && origin_.getPDQXmlOriginEnvironment() != null)
        {
            PDQXmlDriver db = origin_.getPDQXmlOriginEnvironment().getPDQXmlDriver();
            if (db != null)
            {
                return db.getDriverVersion();
            }
        }

        return null;
    }

    public Integer getDriverMajorVersion()
    {
        if (origin_ != null && origin_.getPDQXmlOriginEnvironment() != null)
        {
            PDQXmlDriver db = origin_.getPDQXmlOriginEnvironment().getPDQXmlDriver();
            if (db != null)
            {
                return db.getDriverMajorVersion();
            }
        }

        return null;
    }

    public Integer getDriverMinorVersion()
    {
        if (origin_ != null && origin_.getPDQXmlOriginEnvironment() != null)
        {
            PDQXmlDriver db = origin_.getPDQXmlOriginEnvironment().getPDQXmlDriver();
            if (db != null)
            {
                return db.getDriverMinorVersion();
            }
        }

        return null;
    }

    /**
     * This is the connection URL of the origin, or null if it is not known.
     */
    public String getConnectionURL()
    {
        if (origin_ != null && origin_.getPDQXmlOriginEnvironment() != null)
        {
            PDQXmlConnection db = origin_.getPDQXmlOriginEnvironment().getPDQXmlConnection();
            if (db != null)
            {
                return db.getConnectionURL();
            }
        }

        return null;
    }

    /**
     * This is the connection user name.
     */
    public String getConnectionUserName()
    {
        if (origin_ != null && origin_.getPDQXmlOriginEnvironment() != null)
        {
            PDQXmlConnection db = origin_.getPDQXmlOriginEnvironment().getPDQXmlConnection();
            if (db != null)
            {
                return db.getConnectionUserName();
            }
        }

        return null;
    }

    /**
     * Returns only the opening programSet tag with its namespace, plus the version attribute when
     * version_ is non-null. The origin XML follows directly at indentSpace+2, with no line break
     * added after the tag.
     */
    public String getXmlStart(int indentSpace)
    {
        String space = XmlTags.space(indentSpace);
        return space + "<" + "programSet" + " xmlns=\"http://www.ibm.com/xmlns/prod/optim/pureQuery/programSetV4\"" +
        		(version_ != null ? (" version=\"" + version_ + "\"") : "" ) + ">" +
            (origin_ != null? origin_.getXml(indentSpace+2) : "");
    } 

    /**
     * Resets the shared counters and clears the shared connection, so the next initOrigin or
     * export starts from zero; the static origin type and the z/OS flag keep their values.
     */
    public String getXmlEnd(int indentSpace)
    {
    	lastCursorIndex__ = 0;
    	lastSqlIndex__ = 0;
        nonParameterizedSqlCount__ = 0;
    	currentConnection__ = null;
        String space = XmlTags.space(indentSpace);
        return space + "</" + "programSet" + ">";
    }

    /**
     * Get the XML String of this object.
     */
    public String getXml(int indentSpace)
    {
        // Uses fixed indents: 0 for the root, 2 for statement sets and 6 for statements. A CRLF is
        // written before each set's start tag, each set's end tag and the closing root tag.
        // getXmlEnd is called last, after every statement is written, because it resets the shared
        // counters and connection.
        StringBuilder sb = new StringBuilder();
        sb.append(getXmlStart(0));
        for (Iterator<PDQXmlStatementSet> itDo = statementSets_.iterator(); itDo.hasNext();)
        {
            PDQXmlStatementSet statementSet = itDo.next();
            sb.append(XmlTags.CRLF);
            sb.append(statementSet.getXmlStart(2));
            for (Iterator<PDQXmlStatement> itStmts = statementSet.getStatements().iterator(); itStmts.hasNext();)
            {
                PDQXmlStatement statement = itStmts.next(); 
                sb.append(statement.getXml(6));
            }
            sb.append(XmlTags.CRLF);
            sb.append(statementSet.getXmlEnd(2));
        }
        sb.append(XmlTags.CRLF);
        sb.append(getXmlEnd(0));
        return sb.toString();
    }
 
    /**
     * Returns true only when the database product version string starts with "DSN". A null
     * connection logs a warning and returns false. Any exception from the metadata calls is
     * rethrown wrapped in a RuntimeException, which leaves initOrigin unchecked.
     */
    private boolean isDB2forZOS(Connection con){
        if(con == null)
        {
        	ToolsLogger.getLogger().log(Level.WARNING, "pureQuery could not detect database type because connection is null.");
        	return false;
        }

        try {
        	 DatabaseMetaData dbmd = con.getMetaData();
	         String version = dbmd.getDatabaseProductVersion();
	         
	         if(version != null && version.startsWith("DSN")){
	        	 return true;
	         }
	        
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return false;
    }
}
