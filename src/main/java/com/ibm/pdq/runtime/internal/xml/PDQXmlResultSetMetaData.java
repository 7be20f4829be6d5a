package com.ibm.pdq.runtime.internal.xml;

import com.ibm.db2.jcc.DB2PreparedStatement;
import com.ibm.db2.jcc.DBMetaData;
import com.ibm.db2.jcc.DBPreparedStatementInfoInterface;
import com.ibm.db2.jcc.SQLJColumnMetaData;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.tools.internal.PDQDB2Types;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class holds the metadata for an object that implements the interface java.sql.ResultSet. 
 * It is a collection of columns, implemented by class PDQXmlRSColumn.
 * Each column has a type, a precision, a scale (number of digits after the decimal point) and a CCSID associated to it.
 */

public class PDQXmlResultSetMetaData extends PDQXmlMetaDataBase implements XmlExporter
{
	/**
	 * Column order matches the 1-based JDBC column order, at index i - 1.
	 */
	private ArrayList<PDQXmlRSColumn> columns_ = new ArrayList<PDQXmlRSColumn>();

	/**
	 * This method returns the columns of the resultset
	 * @return
	 */
	public ArrayList<PDQXmlRSColumn> getColumns()
	{
		return columns_;
	}

	public String[] getColumnNames()
	{
		// This check never succeeds unless setColumns was given null.
		if (columns_ == null)
			return null;
		
		ArrayList<String> colNames = new ArrayList<String>();
		for (int i = 0; i < columns_.size(); i++)
		{
			colNames.add(columns_.get(i).getColumnName());
		}
		
		return colNames.toArray(new String[colNames.size()]);
	}

	public void setColumns(ArrayList<PDQXmlRSColumn> columns)
	{
		columns_ = columns;
	}

	public PDQXmlRSColumn getLast()
	{
		// Throws IndexOutOfBoundsException when there are no columns.
		return columns_.get(columns_.size() - 1);
	}

	
	/**
	 * Adds an instance of PDQXmlRSColumn to the row container
	 * @param p
	 */
	public void add(PDQXmlRSColumn p)
	{
		columns_.add(p);
	}


	/**
	 * This method returns the columns information into a 2D array of int that corresponds to the following view
	 * data[0]--> array of JDBC types
	 * data[1]--> array of precision
	 * data[2]--> array of scale
	 * data[3]--> array of CCSID
	 * @return null if there are no columns
	 */
	public int[][] toIntArray()
	{
		int numParam = columns_.size();
		if (numParam == 0)
			return (int[][])null;

		// Rows are type, precision, scale and CCSID; for 3 columns this gives a 4 x 3 array.
		int[][] data = new int[4][];
		
		for (int i = 0; i < 4; i++)
		{
			data[i] = new int[numParam];
		}
		
		//populate
		for (int i = 0; i < numParam; i++)
		{
			data[0][i] = columns_.get(i).getJdbcType();
		}
		
		for (int i = 0; i < numParam; i++)
		{
			data[1][i] = columns_.get(i).getPrecision();
		}
		
		for (int i = 0; i < numParam; i++)
		{
			data[2][i] = columns_.get(i).getScale();
		}
		
		for (int i = 0; i < numParam; i++)
		{
			// CCSID is only filled from DB2 metadata; otherwise it holds whatever the column
			// defaults to.
			data[3][i] = columns_.get(i).getCcsid();
		}
				
		return data;
	}

	/**
	 * method for initializing the collection from a java.sql.PreparedStatement instance
	 * @param pstmt
	 * @throws SQLException
	 */
	public void init(PreparedStatement pstmt) throws SQLException
	{
		// nothing to do without a statement
		if (pstmt == null)
			return;
		
		ResultSetMetaData rsmd = pstmt.getMetaData();
		//This is the case of an INSERT/DELETE/UPDATE statement - no result set will be returned
		if (rsmd == null || rsmd.getColumnCount() <= 0)
		{
		}
		else
		{
			// get the information from the metadata of the PreparedStatement
			int columnCount = rsmd.getColumnCount();
			
			for (int i = 1; i <= columnCount; i++)
			{
				PDQXmlRSColumn col = new PDQXmlRSColumn();
				// The stored type is a DB2 type number derived from the JDBC type and its type
				// name, not the raw JDBC type.
				col.setJdbcType(XmlTags.getDB2TypeNumberFromJdbcType(rsmd.getColumnType(i), rsmd.getColumnTypeName(i)));
				col.setPrecision(rsmd.getPrecision(i));
				col.setScale(rsmd.getScale(i));
				col.setColumnName(rsmd.getColumnLabel(i));
				columns_.add(col);
			}

			// Get the DB2 metadata of the columns
			try
			{
				// This needs the DB2 driver's statement class; any failure, including a
				// ClassCastException, is logged and the JDBC values are kept.
				initColumnsFromDB2ResultSetMetaData(pstmt);
			}
			catch (Throwable t)
			{
				Logger logger = Log.getLogger();

				if (null != logger)
					logger.log(Level.WARNING, "Error while retrieving statement result set metadata.", t);
			}
		}
	
		//remember the connection of the statement
		PDQXml.currentConnection__ = pstmt.getConnection();
	}
	/**
	 * method for initializing the collection from a java.sql.ResultSetMetaData instance
	 * @param md
	 * @throws SQLException 
	 */
	public void init(ResultSetMetaData md) throws SQLException
	{
		//Only read columns if there is metadata
		if (md != null && md.getColumnCount() > 0)
		{
			//get the information from the metadata
			int columnCount = md.getColumnCount(); 	//get the description of the metadata
				
			for (int i = 1; i <= columnCount; i++)
			{
				PDQXmlRSColumn param = new PDQXmlRSColumn();
				
				param.setColumnName(md.getColumnLabel(i));
				// Column name is taken from the label, so aliases replace the underlying column
				// names.
				param.setJdbcType(XmlTags.getDB2TypeNumberFromJdbcType(md.getColumnType(i), md.getColumnTypeName(i)));
				param.setPrecision(md.getPrecision(i));
				param.setScale(md.getScale(i));
				columns_.add(param);
			}
		}

		//compute the columns metadata from the JDBC metadata,
		//but quietly trap errors while doing that
		try
		{
			if (columns_.size() > 0)
			{
				// Without a driver statement, DB2 metadata is derived from the JDBC values;
				// failures are only logged.
				initDB2MetaDataFromJdbcMetaData();
			}
		}
		catch (Throwable t)
		{
			Logger logger = Log.getLogger();
			
			if (null != logger)
				logger.log(Level.WARNING, "Error while computing statement resultset metadata.", t);
		}
		
	}
	
	
	/**
	 * looks at the JDBC metadata of the columns and generates the DB2 metadata for it
	 */
	private void initDB2MetaDataFromJdbcMetaData()
	{
		SQLJColumnMetaData sqljColMetaData = new SQLJColumnMetaData(columns_.size());
		
		for (int i = 0; i < columns_.size(); i++)
		{
			PDQXmlRSColumn p = columns_.get(i);
			// The index i is zero-based and must line up with the column's position in columns_.
			PDQDB2Types.mapDriverTypeToDB2TypeInfo(sqljColMetaData, p.getJdbcType(), i, false, p.getScale(), p.getPrecision());
		}
		this.initFromSqljColumnMetaData(columns_, sqljColMetaData);
	}
	
	/**
	 * 
	 * @param pstmt
	 * @throws SQLException 
	 */
	private void initColumnsFromDB2ResultSetMetaData (PreparedStatement pstmt)
	throws SQLException
	{
		DB2PreparedStatement ps = (DB2PreparedStatement)pstmt;
								
		DBMetaData dbResultSetMetaData = ps.getDBPreparedStatementInfo().getDBResultSetMetaData();
		this.initFromSqljColumnMetaData(columns_, dbResultSetMetaData);
		
        // get prepare options
        DBPreparedStatementInfoInterface info = ps.getDBPreparedStatementInfo();
        
        if (info != null)
            prepareOptions_ = info.getPrepareAttributes();
	}

	
	public String getXml(int indentSpace)
	{
		XmlBuf buf = new XmlBuf(indentSpace);

		buf.startElement("resultSetMetadata");
		
		for (int i = 0; i < columns_.size(); i++) {
   		    // Each column writes its own XML under the resultSetMetadata element.
   		    buf.addBranch(columns_.get(i));
		}
		
		buf.endElement();
		
		return buf.toString();
	}
	
    private static Method getMethodByNameForClass(final Class beanClass, final String name, final Class[] typeParms) throws 
    PrivilegedActionException, SecurityException, NoSuchMethodException 
    {
        if (DataProperties.runningUnderSecurityManager_)
            return AccessController.doPrivileged(getMethodWithParmsPriv(beanClass, name, typeParms));
        return getMethodWithParmsNoSM(beanClass, name, typeParms);
    }

    private static Method getMethodWithParmsNoSM(final Class beanClass, final String methodName, final Class[] parmTypes)
    throws SecurityException, NoSuchMethodException {
    	return beanClass.getMethod(methodName, parmTypes); 
    }

    private static final PrivilegedExceptionAction<Method> getMethodWithParmsPriv(final Class beanClass, final String methodName, final Class[] parmTypes)
	{
		return new PrivilegedExceptionAction<Method>()
		{
			public Method run() throws NoSuchMethodException
			{
				return getMethodWithParmsNoSM(beanClass,methodName,parmTypes);
			}
		};	    
    }

    
    /**
     * getDeclaredField finds fields of this class only, including private ones, but not inherited
     * ones.
     */
    private static Field getDeclaredFieldForClass(final Class cls, final String fieldName) throws
    PrivilegedActionException, SecurityException, NoSuchFieldException 
    {
        if (DataProperties.runningUnderSecurityManager_)
            return AccessController.doPrivileged(getDeclaredFieldPriv(cls,fieldName));
        
        return getDeclaredFieldNoSM(cls,fieldName); 
    }
    
    private static Field getDeclaredFieldNoSM(final Class cls, final String fieldName) throws SecurityException, NoSuchFieldException 
    {
        return cls.getDeclaredField(fieldName); 
    }

	private static final PrivilegedExceptionAction<Field> getDeclaredFieldPriv(final Class cls, final String fieldName)
	{
		return new PrivilegedExceptionAction<Field>()
		{
			public Field run() throws NoSuchFieldException
			{
				return getDeclaredFieldNoSM(cls,fieldName);
			}
		};	    
	}

}
