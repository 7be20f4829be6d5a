package com.ibm.pdq.runtime.internal.db.db2;

import com.ibm.db2.jcc.SQLJColumnMetaData;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.db.ProfileSection;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.wrappers.db2.DB2ConnectionExecutionHandler;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.SQLException;
import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * Helper class for Profile processing associated with the static SQL capture
 * aspects of PDQ.
 */
public class DB2StaticProfileCaptureHelper extends StaticProfileCaptureHelper
{
	/**
	 * True if the maxStringUnitBits field is present in the SQLJColumnMetaData
	 * class. If this is true, then the attribute maxStringUnitBits is taken
	 * from the given SQLJColumnMetaData object.
	 */
	public static boolean maxStringUnitsPresent_ = (getFieldFromSQLJMetaData("maxStringUnitBits") != null);

	/**
	 * Instances delegate all connection state to the superclass; this subclass only adds
	 * DB2-specific section, package and metadata handling.
	 */
	public DB2StaticProfileCaptureHelper(DB2ConnectionExecutionHandler connExecutionHandler) throws SQLException
  {
		super(connExecutionHandler);
  }

  protected ProfileSection createProfileSection(Object staticProfilePackage, Element statement, boolean forceSingleIsolation) throws SQLException
  {
    // Read the section number
    String tempStr = statement.getAttribute("sectionNumber");
    
    // If the retrieved section number is an empty string then the statement was not bound properly.
    if(tempStr.length() == 0)
    	throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,Messages.getText("ERR_PROFILER_STATEMENT_NOT_BOUND"), null, null, 10744);

    // A non-numeric section number makes parseInt throw NumberFormatException here rather than an
    // SQLException.
    int sectionNum = Integer.parseInt(tempStr);
    // The cast requires that the package object came from createProfilePackage, which always
    // builds a StaticProfilePackage.
    StaticProfileSection section = new StaticProfileSection((StaticProfilePackage)staticProfilePackage, sectionNum, forceSingleIsolation);

    // Get the statement attributes and set single row result if appropriate
    Element stmtAttrNode = (Element) statement.getElementsByTagName("statementAttributes").item(0);
    // Only the first statementAttributes element is consulted; without one, or without a rowType
    // attribute, the section keeps its default single-row setting.
    if(stmtAttrNode != null && stmtAttrNode.hasAttribute("rowType"))
    {
      // Any rowType other than exactly SINGLE_ROW_RESULT, including an empty value, marks the
      // section as not single-row.
      boolean isSingleRowResult = "SINGLE_ROW_RESULT".equals(stmtAttrNode.getAttribute("rowType"));
      section.setSingleRowResult(isSingleRowResult);
    }

    return section;
  }
  
  protected Object createProfilePackage(String rootPkgName, String databaseName, String collectionName, byte[] consistencyToken, String versionName)
  {
  	return new StaticProfilePackage(rootPkgName, databaseName, collectionName, consistencyToken, versionName);
  }

  protected void createMetaDataElements(Element stmtElem, Object sqlJmetaDataObj, String topElementName,
                                        String lowerElementName, int resultSetConcurrency, HashMap markerMap)
  {
  	// The caller must pass an SQLJColumnMetaData instance, or this cast throws ClassCastException.
  	SQLJColumnMetaData metaData = (SQLJColumnMetaData)sqlJmetaDataObj;
  	
  	// Extract the arrays from the SQLJMetaData class
  	String[] sqlNames = metaData.sqlNames;
  	String[] sqlLabels = metaData.sqlLabels;
  	boolean[] nullables = metaData.nullables;
  	int[] sqlTypes = metaData.sqlTypes;
  	int[] sqlPrecisions = metaData.sqlPrecisions;
  	int[] sqlScales = metaData.sqlScales;
  	int[] sqlCcsids = metaData.sqlCcsids;
  	long[] sqlLengths = metaData.sqlLengths;
  	short[] sqlxParmmodes = metaData.sqlxParmmodes;
  	boolean[] isArray = metaData.isArray;
  	int[] sqlxUpdatables = metaData.sqlxUpdatables;
  	String[] sqlxRdbnams = metaData.sqlxRdbnams;
  	String[] sqlxSchemas = metaData.sqlxSchemas;
  	String[] sqlxBasenames = metaData.sqlxBasenames;
  	String[] sqlxNames = metaData.sqlxNames;
  	short[] sqlxOptlcks = metaData.sqlxOptlcks;
  	short[] sqlUnnameds = metaData.sqlUnnameds;
  	// Reading this field directly against a driver that lacks it would fail at link time, so the
  	// static presence check guards the access.
  	short[] maxStringUnitBits = maxStringUnitsPresent_ ? metaData.maxStringUnitBits : null; // Only read when the field exists in the driver
  	int columns = metaData.columns;
  	
  	// All arrays are handed on together with the column count, so they are expected to be indexed
  	// by the same column positions.
  	createMetaDataElements(stmtElem, topElementName, lowerElementName, markerMap, sqlNames, sqlLabels, nullables, 
  			sqlTypes, sqlPrecisions, sqlScales, sqlCcsids, sqlLengths, sqlxParmmodes, isArray, sqlxUpdatables,
  			sqlxRdbnams, sqlxSchemas, sqlxBasenames, sqlxNames, sqlxOptlcks, sqlUnnameds, maxStringUnitBits, 
  			columns);
  }
  
	/**
	 * Attempts to reflectively access the given field name from the class
	 * SQLJColumnMetaData.
	 * 
	 * @param fieldName
	 *          The field name to reflectively access.
	 * @return The field object, null if it could not be found.
	 */
	public static Field getFieldFromSQLJMetaData(final String fieldName)
	{
		Field f = null;

		// getField finds public fields only, including inherited ones, so a non-public field of
		// this name counts as absent.
		final Class<?> clz = SQLJColumnMetaData.class;
		// Under a security manager the reflective lookup runs inside a privileged block so the
		// caller's permissions do not limit it.
		if (DataProperties.runningUnderSecurityManager_)
			f = AccessController.doPrivileged(getDeclaredField(clz, fieldName));
		else
			f = getDeclaredFieldNoSM(clz, fieldName);

		return f;
	}

	/**
	 * Functions to privileged the reflection call to the specified field.
	 * 
	 * @param cls
	 *          The source class.
	 * @param fieldName
	 *          The public field name in the given class.
	 * @return The specified field object, or null if not found.
	 */
	private static final PrivilegedAction<Field> getDeclaredField(final Class<?> cls, final String fieldName)
	{
		// The action only wraps the plain lookup, so both paths return the same result.
		return new PrivilegedAction<Field>()
		{
			public Field run()
			{
				return getDeclaredFieldNoSM(cls, fieldName);
			}
		};
	}

	/**
	 * Finds the specified field in the given class.
	 * 
	 * @param cls
	 *          The source class.
	 * @param fieldName
	 *          The public field name in the given class.
	 * @return The specified field object, or null if not found.
	 */
	private static Field getDeclaredFieldNoSM(final Class<?> cls, final String fieldName)
	{
		Field f = null;
		try
		{
			// A missing field yields null rather than an exception, which is what the
			// maxStringUnitsPresent_ test relies on.
			f = cls.getField(fieldName);
		}
		catch (NoSuchFieldException ex)
		{
		}
		return f;
	}
}
