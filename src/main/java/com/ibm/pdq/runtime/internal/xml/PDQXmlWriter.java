/*
 * Serializes a PDQXml model into an XML document: the XML declaration, the document start, each
 * statement set with its statements, then the document end. write drives the calls in the order
 * startDocument, startStatementSet, addStatement, endStatementSet, endDocument, and callers
 * building output step by step must keep that order. All text is gathered in an internal
 * StringWriter. It reaches the caller's writer only in endDocument, after the all-zero
 * captureRecord tag is rewritten with counters kept as static fields of PDQXml. addStatement
 * updates one of those counters and, for the "OpenJPA" origin type when PDQXml.isDB2forZOS__ is
 * set, assigns section numbers from a per-set counter.
 */
package com.ibm.pdq.runtime.internal.xml;

import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.tools.internal.StatementUtilities;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class PDQXmlWriter
{
    /**
     * Only written into the XML declaration; the Writer constructor does not use it to encode
     * anything.
     */
    private String encoding_;
    /**
     * Staging buffer for the whole document; its content is copied to userWriter_ only in
     * endDocument.
     */
    private StringWriter writer_;
    /**
     * Destination supplied by the caller; it is written and flushed once per document but never
     * closed here.
     */
    private Writer       userWriter_;
    /**
     * Running section number for addStatement, reset to 0 by startDocument and startStatementSet
     * so numbering restarts in each set.
     */
    private int          currentSectionNum_;

    /**
     * Wraps the given OutputStream in an XML writer using UTF-8 as encoding
     * @param writer
     */
    public PDQXmlWriter(OutputStream writer)
    {
        try
        {
            encoding_ = "UTF-8";
            userWriter_ = new OutputStreamWriter(writer, "UTF-8");
            writer_ = new StringWriter();
        }
        catch(UnsupportedEncodingException ex)
        {
            // Every JVM must support UTF-8, so this checked exception is not expected and is
            // rethrown unchecked.
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Wraps the given Writer in an XML Writer.
     * @param writer
     * @param encoding
     */
    public PDQXmlWriter(Writer writer, String encoding)
    {
        userWriter_ = writer;
        writer_ = new StringWriter();
        // The caller must make sure the writer really uses this encoding; only the declaration
        // text reflects it.
        encoding_ = encoding;
    }
    
    /**
     * Walks the model in document order, so each statement is written inside its own set.
     */
    public void write(PDQXml pdqXml) throws IOException
    {
        startDocument(pdqXml);
        List<PDQXmlStatementSet> statementSets = pdqXml.getStatementSets();
        for(PDQXmlStatementSet stmtSet : statementSets)
        {
            startStatementSet(stmtSet);
            List<PDQXmlStatement> statements = stmtSet.getStatements();
            for(PDQXmlStatement stmt : statements)
            {
                addStatement(stmt);
            }
            endStatementSet(stmtSet);
        }
        endDocument(pdqXml);
    }
    
    public void startDocument(PDQXml pdqXml) throws IOException 
    {
        currentSectionNum_ = 0;
        writer_.append("<?xml version=\"1.0\" encoding=\"" + encoding_ + "\"?>");
        writer_.append(XmlTags.CRLF);
        writer_.append(pdqXml.getXmlStart(0));
        // Flushing a StringWriter has no effect, so nothing reaches the caller's writer yet.
        writer_.flush();
    }

    public void endDocument(PDQXml pdqXml) throws IOException 
    {
        writer_.append(XmlTags.CRLF);
        // These counters are static and so shared by every writer in the JVM; they are read before
        // getXmlEnd renders the closing part.
        int lastCursorIndex = PDQXml.lastCursorIndex__;
        int lastSqlIndex = PDQXml.lastSqlIndex__;
        int nonParamSqlCount = PDQXml.nonParameterizedSqlCount__;
        writer_.append(pdqXml.getXmlEnd(0));
        writer_.flush();
        
        String xml = writer_.getBuffer().toString();
        // The replacement runs on the complete text gathered so far, wherever the captureRecord
        // tag appears in it.
        xml = fixCaptureRecord(xml, lastCursorIndex, lastSqlIndex, nonParamSqlCount);
        
        userWriter_.append(xml);
        
        userWriter_.flush();
        // Closing a StringWriter has no effect; userWriter_ is left open for the caller to close.
        writer_.close();
    }

    /**
     * Replaces every occurrence of the exact all-zero captureRecord tag with one carrying the
     * given counters; for example 3, 5 and 2 produce a tag with lastCursorIndex="3"
     * lastSqlIndex="5" nonParameterizedSqlCount="2". If the tag is absent, or its attributes
     * differ in order or spacing, the text is returned unchanged.
     */
    private String fixCaptureRecord(String xml, int lastCursorIndex, int lastSqlIndex, int nonParamSqlCount)
    {
        String defaultEmptyTag = "<captureRecord lastCursorIndex=\"0\" lastSqlIndex=\"0\" nonParameterizedSqlCount=\"0\"/>";
        String replacementTag = "<captureRecord lastCursorIndex=\"" + lastCursorIndex + "\""
                + " lastSqlIndex=\"" + lastSqlIndex + "\""
                + " nonParameterizedSqlCount=\"" + nonParamSqlCount + "\""
                + "/>";
        xml = xml.replace(defaultEmptyTag, replacementTag);
        return xml;
    }

    public void startStatementSet(PDQXmlStatementSet stmtSet) throws IOException 
    {
        currentSectionNum_ = 0;
        writer_.append(XmlTags.CRLF);
        writer_.append(stmtSet.getXmlStart(2));
        writer_.flush();
    }

    public void endStatementSet(PDQXmlStatementSet stmtSet) throws IOException 
    {
        writer_.append(stmtSet.getXmlEnd(2));
        writer_.flush();
    }

    public void addStatement(PDQXmlStatement stmt) throws IOException 
    {
        // SQL without any '?' counts as non-parameterized, and a '?' inside a string literal still
        // counts as a marker; a null descriptor or null SQL is skipped.
        if(stmt.getPDQXmlStatementDescriptor()!=null)
        {
            String sql = stmt.getPDQXmlStatementDescriptor().getSql();
            if(sql!=null && !sql.contains("?"))
            {
                PDQXml.nonParameterizedSqlCount__++;
            }
        }
        
        // The descriptor is dereferenced without a check in this branch, so statements reaching it
        // must have one.
        if("OpenJPA".equals(PDQXml.currentOriginType__) && PDQXml.isDB2forZOS__)
        {
            // The statement takes the next number; starting from 0, an INSERT gets section 1 and
            // leaves the counter at 3, so the next statement gets section 4.
            currentSectionNum_++;
            stmt.getPDQXmlStatementDescriptor().setSectionNumber(currentSectionNum_);
            if(SqlStatementType.INSERT == stmt.getPDQXmlStatementDescriptor().getStatementTypeEnum())
            {
                // An INSERT holds two extra sections and gets parameter type 2 when it has
                // attributes.
                currentSectionNum_ = currentSectionNum_ + 2;
                PDQXmlStatementAttributes stmtAttr = stmt.getPDQXmlStatementDescriptor().getStatementAttributes();
                if(stmtAttr!=null)
                {
                    stmtAttr.setParameterType(2);
                }
                stmt.setNumReservedSections(2);
            }
            else if(SqlStatementType.MERGE == stmt.getPDQXmlStatementDescriptor().getStatementTypeEnum())
            {
                // A MERGE holds one extra section, with the same parameter type 2.
                currentSectionNum_++;
                PDQXmlStatementAttributes stmtAttr = stmt.getPDQXmlStatementDescriptor().getStatementAttributes();
                if(stmtAttr!=null)
                {
                    stmtAttr.setParameterType(2);
                }
                stmt.setNumReservedSections(1);
            }

            // When processed SQL is present, it is the text checked for updatability instead of
            // the raw SQL.
            String sql = stmt.getPDQXmlStatementDescriptor().getSql();
            if(stmt.getPDQXmlStatementDescriptor() != null && stmt.getPDQXmlStatementDescriptor().getProcessedSql() != null) {
                sql = stmt.getPDQXmlStatementDescriptor().getProcessedSql();
            }         
            // An updatable statement holds one more section, and setNumReservedSections(1) is
            // called after any INSERT or MERGE setting above.
            if(StatementUtilities.isSqlUpdatable(sql, 0))
            {
                currentSectionNum_++;
                stmt.setNumReservedSections(1);
            }
        }
        
        // Statements are indented by 6, inside the set at 2 and the document at 0, and each is
        // followed by a line break.
        writer_.append(stmt.getXml(6));
        writer_.append(XmlTags.CRLF);
        writer_.flush();
    }

    /**
     * Demo that writes one statement set holding a single sample query to the file named by
     * args[0], which must be given. It uses the same call sequence as write, step by step.
     */
    public static void main(String[] args)
    {
        //call with a filename for output xml
        String fileName = args[0];

        try
        {
            FileOutputStream fos = new FileOutputStream(fileName);
            try
            {
                List<PDQXmlStatement> statements = new ArrayList<PDQXmlStatement>();
                //create package info
                PDQXmlPackage packageInfo = new PDQXmlPackage();
                packageInfo.setPackageName("PACKAGE1");
                packageInfo.setCollectionName("NULLID");
                // The token is the current time, so it differs on every run.
                packageInfo.setConsistencyToken(System.currentTimeMillis());
                packageInfo.setPackageVersion("version1");
                //create a statement set
                PDQXmlStatementSet stmtSet = new PDQXmlStatementSet();
                stmtSet.setPackage(packageInfo);

                // Runs once; raise the bound to add more sample statements.
                for(int i = 0; i < 1; i++)
                {
                    PDQXmlStatementDescriptor xmlStatementDescriptor = new PDQXmlStatementDescriptor();
                    // set parameter handler name
                    xmlStatementDescriptor.setParameterHandlerName(null);
                    // set parameter metadata
                    PDQXmlParameterMetaData pmd = new PDQXmlParameterMetaData();
                    // The cast selects the PreparedStatement overload of init.
                    pmd.init((PreparedStatement) null);
                    xmlStatementDescriptor.setParameterMetadata(pmd);
                    // set resultset meta data
                    PDQXmlResultSetMetaData rsmd = new PDQXmlResultSetMetaData();
                    xmlStatementDescriptor.setResultSetMetaData(rsmd);
                    
                    // set result handler name
                    xmlStatementDescriptor.setResultHandlerName(null);
                    // set row handler name
                    xmlStatementDescriptor.setRowHandlerName(null);
                    
                    PDQXmlStatementAttributes cursor = new PDQXmlStatementAttributes();
                    cursor.setHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT);
                    xmlStatementDescriptor.setStatementAttributes(cursor);
                    
                    int sectionNumber = 1;
                    xmlStatementDescriptor.setSectionNumber(sectionNumber);
                    
                    xmlStatementDescriptor.setSql("select ...");
                    xmlStatementDescriptor.setStatementType(SqlStatementType.QUERY);
                    
                    PDQXmlStatement stmt = new PDQXmlStatement();
                    stmt.setPDQXmlStatementDescriptor(xmlStatementDescriptor);
                    statements.add(stmt);
                }

                // There is no database here, so the origin names only its type.
                PDQXml pdqXml = new PDQXml();
                PDQXmlOrigin origin = new PDQXmlOrigin();
                origin.setOriginType("OpenJPA");
                pdqXml.setOrigin(origin);
                
                // The stream constructor encodes UTF-8; the file is closed in the finally block
                // after endDocument has flushed it.
                PDQXmlWriter xmlWriter = new PDQXmlWriter(fos);
                xmlWriter.startDocument(pdqXml);
                xmlWriter.startStatementSet(stmtSet);
                for(int i = 0; i < statements.size(); i++)
                    xmlWriter.addStatement(statements.get(i));
                xmlWriter.endStatementSet(stmtSet);
                xmlWriter.endDocument(pdqXml);
            }
            finally
            {
                fos.close();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }
}
