package com.ibm.pdq.runtime.internal.xml;

import java.util.ArrayList;
import java.util.List;

/** 
 * Statement level metadata that exists currently is as follows.
 * 
 *<p>
 * <pre>
 *   [0-1] JavaMethod - the java metadata for the java method where the SQL is defined
 *   [0+] NamedQuery - the JPA metadata for the NamedQuery if this SQL is defined using that method.
 *   [0+] Entity - the JPA Entity metadata for any entities involved in a query. 
 *   [0-1] CaptureStatistics - the capture statistics element for the statement
 *   [0+] sqlDefinitionStackTraceList - invoking methods which called runQuery in Java method, or the invoking methods which registered the SQL with PDQ (captureApi)
 *   [0+] sqlExecutionStackTraceList - invoking methods called at statement execution time in Java code
 * </pre>
 * 
 *
 */


public class PDQXmlStatementMetadata implements XmlExporter {

    private PDQXmlJavaMethod                  javaMethod_;
    private List<PDQXmlNamedQuery>            namedQueryList_ = new ArrayList<PDQXmlNamedQuery>();
    private List<PDQXmlEntity>                entityList_ = new ArrayList<PDQXmlEntity>();
    private List<List<PDQXmlTraceEntry>>      sqlDefinitionStackTraces_ = new ArrayList<List<PDQXmlTraceEntry>>();
    private List<List<PDQXmlTraceEntry>>      sqlExecutionStackTraces_ = new ArrayList<List<PDQXmlTraceEntry>>();
    private PDQXmlCaptureStatistics           pDQXmlCaptureStatistics_ = null;
    
    /**
     * This method returns an XML string which represents the contents of the PDQXmlStatementMetadata object.
     * 
     * @param indentSpace  represents the number of blank characters that are appended to the start of each line. 
     *                The Zero based indentation is used.
     *                
     */
    public String getXml(int indentSpace)
    {
        XmlBuf buf = new XmlBuf(indentSpace);

        buf.startElement("statementMetadata");
        // Order of children in the output: java method, named queries, entities, trace info, then
        // capture statistics.
        buf.addBranch(javaMethod_);
        
        for (int i = 0; i < namedQueryList_.size(); i++)
        {
            buf.addBranch(namedQueryList_.get(i));
        }
        
        for ( int i = 0; i < entityList_.size(); i++)
        {
            buf.addBranch(entityList_.get(i));
        }
        
        // traceInfo is written only when at least one list of traces exists, and an inner trace
        // list that is empty adds no trace element.
        if ( (sqlDefinitionStackTraces_.size() > 0) || (sqlExecutionStackTraces_.size() > 0) )
        {
            buf.startElement( "traceInfo" );
            if ( sqlDefinitionStackTraces_.size() > 0 )
            {
                buf.startElement( "sqlDefinitionStackTraces" );
                for ( int i = 0; i < sqlDefinitionStackTraces_.size(); i++ )
                {
                    List<PDQXmlTraceEntry> traceEntryList = sqlDefinitionStackTraces_.get(i);
                    if ( traceEntryList.size() > 0 )
                    {
                        buf.startElement( "trace" );
                        for ( PDQXmlTraceEntry traceEntry : traceEntryList )
                        {
                            buf.addBranch( traceEntry );
                        }
                        buf.endElement();
                    }
                }
                buf.endElement();
            }
            if ( sqlExecutionStackTraces_.size() > 0 )
            {
                // Execution traces are written under the element name sqlDefinitionStackTraces,
                // the same as the definition traces above.
                buf.startElement( "sqlDefinitionStackTraces" );
                for ( int i = 0; i < sqlExecutionStackTraces_.size(); i++ )
                {
                    List<PDQXmlTraceEntry> traceEntryList = sqlExecutionStackTraces_.get(i);
                    if ( traceEntryList.size() > 0 )
                    {
                        buf.startElement( "trace" );
                        for ( PDQXmlTraceEntry traceEntry : traceEntryList )
                        {
                            buf.addBranch( traceEntry );
                        }
                        buf.endElement();
                    }
                }
                buf.endElement();
            }
            buf.endElement();
        }
        buf.addBranch( pDQXmlCaptureStatistics_ );
        
        buf.endElement();
        return buf.toString();
    }

    /**
     * @return the javaMethod
     */
    public PDQXmlJavaMethod getJavaMethod()
    {
        return javaMethod_;
    }

    /**
     * @param javaMethod the javaMethod to set
     */
    public void setJavaMethod( PDQXmlJavaMethod javaMethod )
    {
        this.javaMethod_ = javaMethod;
    }


    public List<PDQXmlNamedQuery> getNamedQueryList()
    {
        // Returns the live list; callers add to it directly and those additions get written out.
        return namedQueryList_;
    }


    public void addNamedQuery(PDQXmlNamedQuery namedQuery)
    {
        namedQueryList_.add(namedQuery);
    }

    /**
     * Named native queries share the named-query list, so they come out in the order they were
     * added among the named queries.
     */
    public void addNamedNativeQuery(PDQXmlNamedNativeQuery namedNativeQuery)
    {
        namedQueryList_.add(namedNativeQuery);
    }
    /**
     * @return the entityList
     */
    public List<PDQXmlEntity> getEntityList()
    {
        return entityList_;
    }
    
    /**
     * Adds an entity to the list of entities.
     */
    public void addEntity(PDQXmlEntity entity)
    {
        entityList_.add(entity);
    }
    
    public PDQXmlCaptureStatistics getPDQXmlCaptureStatistics()
    {
        return pDQXmlCaptureStatistics_;
    }

    public void setPDQXmlCaptureStatistics(PDQXmlCaptureStatistics xmlCaptureStatistics)
    {
        this.pDQXmlCaptureStatistics_ = xmlCaptureStatistics;
    }
    
    public List<List<PDQXmlTraceEntry>> getSqlDefinitionStackTraces()
    {
        return this.sqlDefinitionStackTraces_;
    }
    
    /**
     * Replaces the whole list; passing null makes getXml throw when it checks the size.
     */
    public void setSqlDefinitionStackTraces( List<List<PDQXmlTraceEntry>> sqlDefinitionStackTraces )
    {
        this.sqlDefinitionStackTraces_ = sqlDefinitionStackTraces;
    }
    
    public void addSqlDefinitionStackTrace( List<PDQXmlTraceEntry> sqlDefinitionStackTrace )
    {
        this.sqlDefinitionStackTraces_.add( sqlDefinitionStackTrace );
    }
}
