package com.ibm.pdq.runtime.internal.xml;

import com.ibm.db2.jcc.DB2PreparedStatement;
import com.ibm.db2.jcc.DBMetaData;
import com.ibm.db2.jcc.DBPreparedStatementInfoInterface;
import com.ibm.db2.jcc.SQLJColumnMetaData;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.tools.internal.PDQDB2Types;

import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Ordered parameter metadata for one statement; list position i matches JDBC parameter i + 1.
 */
public class PDQXmlParameterMetaData extends PDQXmlMetaDataBase implements XmlExporter
{
    private ArrayList<PDQXmlParameter> parameters_;
    
    public PDQXmlParameterMetaData()
    {
        parameters_ = new ArrayList<PDQXmlParameter>();
    }

    public ArrayList<PDQXmlParameter> getParameters()
    {
        return parameters_;
    }
    public void setParameters(ArrayList<PDQXmlParameter> parameters)
    {
        this.parameters_ = parameters;
    }

    /** 
     * Get last element in parameter list
     * @return the last inserted element
     */
    public PDQXmlParameter getLast()
    {
        // Throws IndexOutOfBoundsException when the list is empty.
        return parameters_.get(parameters_.size() - 1);
    }

    /**
     *  adds a parameter 
     * @param p the parameter
     */
    public void add(PDQXmlParameter p)
    {
        parameters_.add(p);
    }

    /**
     * Return the 'output' format of this object.  The first set (data[0]) are the types.  The second set (data[1])
     * are the precisions, the third (data[2]) the scales and the fourth (data[3]) the parameter modes.
     * @return [4][] array - null if there are no parameters
     */
    public int[][] toIntArray()
    {
        // Returns null rather than empty arrays when there are no parameters.
        int numParam = parameters_.size();
        if (numParam == 0) {
            return (int[][]) null;
        }

        // Four rows of numParam each: for 2 parameters data is 4x2, with data[r][i] the r-th
        // property of parameter i.
        int[][] data = new int[4][];
        for (int i = 0; i < 4; i++) {
            data[i] = new int[numParam];
        }

        for (int i = 0; i < numParam; i++) {
            data[0][i] = parameters_.get(i).getJdbcType();
        }

        for (int i = 0; i < numParam; i++) {
            data[1][i] = parameters_.get(i).getPrecision();
        }

        for (int i = 0; i < numParam; i++) {
            data[2][i] = parameters_.get(i).getScale();
        }
        
        for (int i = 0; i < numParam; i++) {
            data[3][i] = (int)parameters_.get(i).getParameterMode();
        }

        return data;
    }

    /**
     * Initialize this object based on the parameter metadata of a prepared statement.
     * 
     * @param pstmt the prepared statement to load from
     */
    public void init(PreparedStatement pstmt) throws SQLException
    {
        // A null statement does nothing, not even set the shared connection.
        if (pstmt == null) {
            return;
        }

        ParameterMetaData md = pstmt.getParameterMetaData();
        if (md != null && md.getParameterCount() > 0) {
            int columnCount = md.getParameterCount();

            // JDBC parameter indexes start at 1, so parameter i goes to list slot i - 1.
            for (int i = 1; i <= columnCount; i++) {
                PDQXmlParameter param = new PDQXmlParameter();
                // Placeholder names p1, p2 and so on are used because prepare may not give a
                // column name.
                param.setColumnName("p" + i);  // doesn't return column name in some cases, prepare is one of those cases.
                // The JDBC type is stored already mapped to a DB2 type number, using the type name
                // too.
                param.setJdbcType(XmlTags.getDB2TypeNumberFromJdbcType(md.getParameterType(i), md.getParameterTypeName(i)));
                param.setPrecision(md.getPrecision(i));
                param.setScale(md.getScale(i));
                param.setParameterMode(md.getParameterMode(i));
                parameters_.add(param);
            }

            // Native metadata is optional: any failure, including a failed cast to
            // DB2PreparedStatement, is only logged, and the JDBC values above are kept.
            try
            {
                initColumnsFromDB2ParameterMetaData(pstmt);
            }
            catch(Throwable t)
            {
                Logger logger = Log.getLogger();
                if(null != logger) logger.log(Level.WARNING, "Error while retrieving statement parameter metadata.", t);
            }
        }
        

        // Set even when there are no parameters, so the shared static connection always follows
        // the last statement given here.
        PDQXml.currentConnection__ = pstmt.getConnection();
    }

    /**
     * Unlike the statement form, this builds native metadata from the JDBC values instead of
     * reading it from the driver.
     */
    public void init(ParameterMetaData md) throws SQLException
    {
        if (md != null && md.getParameterCount() > 0) {
            int columnCount = md.getParameterCount();

            // Appends to the current list, so calling init twice doubles the parameters.
            for (int i = 1; i <= columnCount; i++) {
                PDQXmlParameter param = new PDQXmlParameter();
                param.setColumnName("p" + i);  // doesn't return column name in some cases, prepare is one of those cases.
                param.setJdbcType(XmlTags.getDB2TypeNumberFromJdbcType(md.getParameterType(i), md.getParameterTypeName(i)));
                param.setPrecision(md.getPrecision(i));
                param.setScale(md.getScale(i));
                param.setParameterMode(md.getParameterMode(i));
                parameters_.add(param);
            }
        }
        
        try
        {
            // Mapping is skipped when there are no parameters, which also covers a list that was
            // already empty.
            if(parameters_.size() > 0)
            {
                initDB2MetaDataFromJdbcMetaData();
            }        
        }
        catch(Throwable t)
        {
            Logger logger = Log.getLogger();
            if(null != logger) logger.log(Level.WARNING, "Error while computing statement parameter metadata.", t);
        }
    }
    
    /**
     * init the DB2 (native JCC) metadata for parameters based on how we map the jdbc metadata into DB2.
     */
    private void initDB2MetaDataFromJdbcMetaData()
    {
        // Sized to the whole list; slot i is filled from parameter i in the same order.
        SQLJColumnMetaData sqljColMetaData = new SQLJColumnMetaData(parameters_.size());
        for(int i = 0; i < parameters_.size(); i++)
        {
            PDQXmlParameter p = parameters_.get(i); 
            PDQDB2Types.mapDriverTypeToDB2TypeInfo(sqljColMetaData, p.getJdbcType(), i, false, p.getScale(), p.getPrecision());
        }

        initFromSqljColumnMetaData(parameters_, sqljColMetaData);
    }
    
    /**
     * @param pstmt the DB2 prepared statement to read the native metadata from
     */
    private void initColumnsFromDB2ParameterMetaData(PreparedStatement pstmt) throws SQLException
    {
        // Extract some of the native metadata (like DB2TYPE, and LENGTH in usage fields)
        DB2PreparedStatement ps = (DB2PreparedStatement)pstmt;
        // Throws ClassCastException when the statement is not a DB2PreparedStatement; the caller
        // catches and logs it.
        DBMetaData dbParameterMetaData = ps.getDBPreparedStatementInfo().getDBParameterMetaData();

        this.initFromSqljColumnMetaData(parameters_, dbParameterMetaData);            
        

        // Prepare Options
        DBPreparedStatementInfoInterface info = ps.getDBPreparedStatementInfo();
        // The prepare options are read only when the statement info is not null; otherwise the
        // earlier value is kept.
        if(info != null)
        {
            prepareOptions_ = info.getPrepareAttributes();
        }
    }
    
    public String getXml(int indentSpace)
    {
        XmlBuf buf = new XmlBuf(indentSpace);
        buf.startElement("parameterMetadata");
        
        // Parameters are nested in list order, which is JDBC index order.
        for(int i = 0; i < parameters_.size(); i++)
        {
            buf.addBranch(parameters_.get(i));
        }
                     
        buf.endElement();
        return buf.toString();
    }
}
