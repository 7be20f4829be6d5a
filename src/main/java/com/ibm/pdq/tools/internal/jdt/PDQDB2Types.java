/*
 * Translates column types between three encodings: SQL type names such as "VARCHAR FOR BIT DATA",
 * JDBC-style driver type codes, and numeric DB2 SQL type codes. Three static HashMaps are filled
 * once by the static initializer, and the public static methods only read them. No instance can be
 * made. Name-to-DB2 lookups give the nullable code, or 0 for an unknown name, and can fold binary
 * codes into character codes when the database has no binary types. Other helpers turn binary
 * driver types into character ones and force the byte length of the fixed-width numeric types.
 */
package com.ibm.pdq.tools.internal.jdt;

import java.util.HashMap;

public class PDQDB2Types {

	/**
	 * private constructor to prevent this class from being instantiated
	 */
	private PDQDB2Types() {
	}

	/**
	 * SMALLINT through DECIMAL are written as literals but equal the java.sql.Types codes of the
	 * same names. They therefore compare directly with driver-reported types and with the
	 * constants below that are taken from java.sql.Types.
	 */
	public final static int SMALLINT = 5;

	public final static int INTEGER = 4;

	public final static int BIGINT = -5;

	public final static int REAL = 7;

	public final static int DOUBLE = 8;

	public final static int DECIMAL = 3;

	public final static int CHAR = java.sql.Types.CHAR;

	public final static int VARCHAR = java.sql.Types.VARCHAR;

	public final static int LONGVARCHAR = java.sql.Types.LONGVARCHAR;

	public final static int DATE = java.sql.Types.DATE;

	public final static int TIME = java.sql.Types.TIME;

	public final static int TIMESTAMP = java.sql.Types.TIMESTAMP;

	public final static int BINARY = java.sql.Types.BINARY;

	public final static int VARBINARY = java.sql.Types.VARBINARY;

	public final static int LONGVARBINARY = java.sql.Types.LONGVARBINARY;

	public final static int DISTINCT = java.sql.Types.DISTINCT;

	public final static int ARRAY = java.sql.Types.ARRAY;

	public final static int BLOB = java.sql.Types.BLOB;

	public final static int CLOB = java.sql.Types.CLOB;

	public final static int XML = java.sql.Types.SQLXML;

	public final static int ROWID = java.sql.Types.ROWID;

	/**
	 * ASCIISTREAM, BINARYSTREAM and CHARACTERSTREAM are plain literals, not java.sql.Types codes.
	 * None of them is a key of driverTypeToSqlTypeNameMap, so mapDriverTypeToSqlTypeName returns
	 * null for them.
	 */
	public final static int ASCIISTREAM = 1000;

	public final static int BINARYSTREAM = 1001;

	public final static int CHARACTERSTREAM = 1002;

	/*****************************************************************
	 * 
	 * Driver type constants for DB2 specific types
	 * 
	 ******************************************************************/
	public final static int ROW_IDENTIFIER = java.sql.Types.ROWID;

	public final static int DATALINK = java.sql.Types.DATALINK;

	/**
	 * DBCLOB through DECIMAL_FLOAT are literals as well. The three locator codes are keys of
	 * driverTypeToSqlTypeNameMap, where they map back to the plain LOB names.
	 */
	public final static int DBCLOB = 502;

	public final static int GRAPHIC = 503;

	public final static int VARGRAPHIC = 504;

	public final static int LONGVARGRAPHIC = 505;

	public final static int BLOB_LOCATOR = 506;

	public final static int CLOB_LOCATOR = 507;

	public final static int DBCLOB_LOCATOR = 508;

	public final static int DECIMAL_FLOAT = 510;

	/*****************************************************************
	 * 
	 * DB2 Type constants. Odd values are the nullable variants.
	 * 
	 *****************************************************************/
	public final static int DB2_SQLTYPE_DATE = 384;

	/**
	 * Here the nullable code is the non-null code plus one (384 for DATE, 385 for NDATE).
	 * sqlTypeNameToDB2TypeMap stores only N-prefixed codes, so a name lookup never yields the
	 * non-null variant.
	 */
	public final static int DB2_SQLTYPE_NDATE = 385;

	public final static int DB2_SQLTYPE_TIME = 388;

	public final static int DB2_SQLTYPE_NTIME = 389;

	public final static int DB2_SQLTYPE_TIMESTAMP = 392;

	public final static int DB2_SQLTYPE_NTIMESTAMP = 393;

	public final static int DB2_SQLTYPE_DATALINK = 396;

	public final static int DB2_SQLTYPE_NDATALINK = 397;

	public final static int DB2_SQLTYPE_BLOB = 404;

	public final static int DB2_SQLTYPE_NBLOB = 405;

	public final static int DB2_SQLTYPE_CLOB = 408;

	public final static int DB2_SQLTYPE_NCLOB = 409;

	public final static int DB2_SQLTYPE_DBCLOB = 412;

	public final static int DB2_SQLTYPE_NDBCLOB = 413;

	public final static int DB2_SQLTYPE_VARCHAR = 448;

	public final static int DB2_SQLTYPE_NVARCHAR = 449;

	public final static int DB2_SQLTYPE_CHAR = 452;

	public final static int DB2_SQLTYPE_NCHAR = 453;

	public final static int DB2_SQLTYPE_LONG = 456;

	public final static int DB2_SQLTYPE_NLONG = 457;

	public final static int DB2_SQLTYPE_CSTR = 460;

	public final static int DB2_SQLTYPE_NCSTR = 461;

	public final static int DB2_SQLTYPE_VARGRAPH = 464;

	public final static int DB2_SQLTYPE_NVARGRAPH = 465;

	public final static int DB2_SQLTYPE_GRAPHIC = 468;

	public final static int DB2_SQLTYPE_NGRAPHIC = 469;

	public final static int DB2_SQLTYPE_LONGRAPH = 472;

	public final static int DB2_SQLTYPE_NLONGRAPH = 473;

	public final static int DB2_SQLTYPE_LSTR = 476;

	public final static int DB2_SQLTYPE_NLSTR = 477;

	public final static int DB2_SQLTYPE_FLOAT = 480;

	public final static int DB2_SQLTYPE_NFLOAT = 481;

	public final static int DB2_SQLTYPE_DECIMAL = 484;

	public final static int DB2_SQLTYPE_NDECIMAL = 485;

	public final static int DB2_SQLTYPE_ZONED = 488;

	public final static int DB2_SQLTYPE_NZONED = 489;

	public final static int DB2_SQLTYPE_BIGINT = 492;

	public final static int DB2_SQLTYPE_NBIGINT = 493;

	public final static int DB2_SQLTYPE_INTEGER = 496;

	public final static int DB2_SQLTYPE_NINTEGER = 497;

	public final static int DB2_SQLTYPE_SMALL = 500;

	public final static int DB2_SQLTYPE_NSMALL = 501;

	/**
	 * DB2 codes overlap numerically with driver codes; 504 here is also the driver code
	 * VARGRAPHIC. An int from one encoding must never be passed to a method that expects the
	 * other, because the error would not be detected.
	 */
	public final static int DB2_SQLTYPE_NUMERIC = 504;

	public final static int DB2_SQLTYPE_NNUMERIC = 505;

	public final static int DB2_SQLTYPE_ROWID = 904;

	public final static int DB2_SQLTYPE_NROWID = 905;

	public final static int DB2_SQLTYPE_VARBINARY = 908;

	public final static int DB2_SQLTYPE_NVARBINARY = 909;

	public final static int DB2_SQLTYPE_BINARY = 912;

	public final static int DB2_SQLTYPE_NBINARY = 913;

	public final static int DB2_SQLTYPE_BLOB_LOCATOR = 960;

	public final static int DB2_SQLTYPE_NBLOB_LOCATOR = 961;

	public final static int DB2_SQLTYPE_CLOB_LOCATOR = 964;

	public final static int DB2_SQLTYPE_NCLOB_LOCATOR = 965;

	public final static int DB2_SQLTYPE_DBCLOB_LOCATOR = 968;

	public final static int DB2_SQLTYPE_NDBCLOB_LOCATOR = 969;

	public final static int DB2_SQLTYPE_RESULTSET_LOCATOR = 972;

	public final static int DB2_SQLTYPE_NRESULTSET_LOCATOR = 972;

	public final static int DB2_SQLTYPE_XML = 988;

	public final static int DB2_SQLTYPE_NXML = 989;

	public final static int DB2_SQLTYPE_DECIMAL_FLOAT = 996;

	public final static int DB2_SQLTYPE_NDECIMAL_FLOAT = 997;

	/**
	 * Maps each SQL type name to its nullable DB2 code and is read only by
	 * mapSqlTypeNameToDB2Type. Keys are exact, case-sensitive names, including the multi-word
	 * ones.
	 */
	static HashMap<String, Integer> sqlTypeNameToDB2TypeMap;

	/**
	 * Several driver codes share a name, for example CLOB and CLOB_LOCATOR. For that reason this
	 * map is not the inverse of sqlTypeNameToDriverTypeMap.
	 */
	static HashMap<Integer, String> driverTypeToSqlTypeNameMap;

	/**
	 * Name to driver code, read by mapSqlTypeNameToDriverType. It holds more names than
	 * driverTypeToSqlTypeNameMap holds codes.
	 */
	static HashMap<String, Integer> sqlTypeNameToDriverTypeMap;

	static {
		// Runs once at class load, so all three maps exist before any static method can read them.
		// The three fills use no shared data, so their order does not affect the result.
		initializeSqlTypeNameToDB2TypeMap();
		initializeDriverTypeToSqlTypeNameMap();
		initializeSqlTypeNameToDriverTypeMap();
	}

	/**
	 * This map associates a sqlTypeName to the nullable variant of a DB2 type.
	 */
	private static void initializeSqlTypeNameToDB2TypeMap() {

		sqlTypeNameToDB2TypeMap = new HashMap<String, Integer>();

		sqlTypeNameToDB2TypeMap.put("SMALLINT", new Integer(PDQDB2Types.DB2_SQLTYPE_NSMALL));
		sqlTypeNameToDB2TypeMap.put("INTEGER", new Integer(PDQDB2Types.DB2_SQLTYPE_NINTEGER));
		sqlTypeNameToDB2TypeMap.put("BIGINT", new Integer(PDQDB2Types.DB2_SQLTYPE_NBIGINT));
		// REAL and DOUBLE both yield NFLOAT (481), so the DB2 code alone cannot tell them apart.
		sqlTypeNameToDB2TypeMap.put("REAL", new Integer(PDQDB2Types.DB2_SQLTYPE_NFLOAT));
		sqlTypeNameToDB2TypeMap.put("DOUBLE", new Integer(PDQDB2Types.DB2_SQLTYPE_NFLOAT));
		sqlTypeNameToDB2TypeMap.put("DECIMAL", new Integer(PDQDB2Types.DB2_SQLTYPE_NDECIMAL));
		sqlTypeNameToDB2TypeMap.put("DECFLOAT", new Integer(PDQDB2Types.DB2_SQLTYPE_NDECIMAL_FLOAT));
		sqlTypeNameToDB2TypeMap.put("CHAR", new Integer(PDQDB2Types.DB2_SQLTYPE_NCHAR));
		sqlTypeNameToDB2TypeMap.put("VARCHAR", new Integer(PDQDB2Types.DB2_SQLTYPE_NVARCHAR));
		sqlTypeNameToDB2TypeMap.put("LONG VARCHAR", new Integer(PDQDB2Types.DB2_SQLTYPE_NLONG));
		sqlTypeNameToDB2TypeMap.put("GRAPHIC", new Integer(PDQDB2Types.DB2_SQLTYPE_NGRAPHIC));
		sqlTypeNameToDB2TypeMap.put("VARGRAPHIC", new Integer(PDQDB2Types.DB2_SQLTYPE_NVARGRAPH));
		sqlTypeNameToDB2TypeMap.put("LONG VARGRAPHIC", new Integer(PDQDB2Types.DB2_SQLTYPE_NLONGRAPH));
		sqlTypeNameToDB2TypeMap.put("BINARY", new Integer(PDQDB2Types.DB2_SQLTYPE_NBINARY));
		sqlTypeNameToDB2TypeMap.put("VARBINARY", new Integer(PDQDB2Types.DB2_SQLTYPE_NVARBINARY));
		// LONG VARBINARY shares NVARBINARY with VARBINARY. When binary types are unsupported, it
		// is therefore folded to NVARCHAR as well.
		sqlTypeNameToDB2TypeMap.put("LONG VARBINARY", new Integer(PDQDB2Types.DB2_SQLTYPE_NVARBINARY));
		sqlTypeNameToDB2TypeMap.put("CLOB", new Integer(PDQDB2Types.DB2_SQLTYPE_NCLOB));
		sqlTypeNameToDB2TypeMap.put("DBCLOB", new Integer(PDQDB2Types.DB2_SQLTYPE_NDBCLOB));
		sqlTypeNameToDB2TypeMap.put("BLOB", new Integer(PDQDB2Types.DB2_SQLTYPE_NBLOB));
		sqlTypeNameToDB2TypeMap.put("DATE", new Integer(PDQDB2Types.DB2_SQLTYPE_NDATE));
		sqlTypeNameToDB2TypeMap.put("TIME", new Integer(PDQDB2Types.DB2_SQLTYPE_NTIME));
		sqlTypeNameToDB2TypeMap.put("TIMESTAMP", new Integer(PDQDB2Types.DB2_SQLTYPE_NTIMESTAMP));
		// The FOR BIT DATA names reuse the character codes here. sqlTypeNameToDriverTypeMap
		// instead sends these names to the binary driver types.
		sqlTypeNameToDB2TypeMap.put("CHAR FOR BIT DATA", new Integer(PDQDB2Types.DB2_SQLTYPE_NCHAR));
		sqlTypeNameToDB2TypeMap.put("VARCHAR FOR BIT DATA", new Integer(PDQDB2Types.DB2_SQLTYPE_NVARCHAR));
		sqlTypeNameToDB2TypeMap.put("LONG VARCHAR FOR BIT DATA", new Integer(PDQDB2Types.DB2_SQLTYPE_NLONG));
		sqlTypeNameToDB2TypeMap.put("XML", new Integer(PDQDB2Types.DB2_SQLTYPE_NXML));

		// ROWID and the locator names are keys only in the two name-keyed maps. No driver code
		// maps back to "ROWID" or to a locator name.
		sqlTypeNameToDB2TypeMap.put("ROWID", new Integer(PDQDB2Types.DB2_SQLTYPE_NROWID));
		sqlTypeNameToDB2TypeMap.put("CLOB LOCATOR", new Integer(PDQDB2Types.DB2_SQLTYPE_NCLOB_LOCATOR));
		sqlTypeNameToDB2TypeMap.put("DBCLOB LOCATOR", new Integer(PDQDB2Types.DB2_SQLTYPE_NDBCLOB_LOCATOR));
		sqlTypeNameToDB2TypeMap.put("BLOB LOCATOR", new Integer(PDQDB2Types.DB2_SQLTYPE_NBLOB_LOCATOR));

	}

	/**
	 * This takes the jdbc driver types and maps them to the appropriate
	 * sqlTypeName String.
	 */
	private static void initializeDriverTypeToSqlTypeNameMap() {

		driverTypeToSqlTypeNameMap = new HashMap<Integer, String>();

		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.SMALLINT), "SMALLINT");
		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.INTEGER), "INTEGER");
		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.BIGINT), "BIGINT");
		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.REAL), "REAL");
		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.DOUBLE), "DOUBLE");
		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.DECIMAL), "DECIMAL");
		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.DECIMAL_FLOAT), "DECFLOAT");
		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.CHAR), "CHAR");
		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.VARCHAR), "VARCHAR");
		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.LONGVARCHAR), "LONG VARCHAR");
		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.GRAPHIC), "GRAPHIC");
		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.VARGRAPHIC), "VARGRAPHIC");
		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.LONGVARGRAPHIC), "LONG VARGRAPHIC");
		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.BINARY), "BINARY");
		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.VARBINARY), "VARBINARY");
		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.LONGVARBINARY), "LONG VARBINARY");
		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.CLOB), "CLOB");
		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.DBCLOB), "DBCLOB");
		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.BLOB), "BLOB");
		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.DATE), "DATE");
		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.TIME), "TIME");
		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.TIMESTAMP), "TIMESTAMP");
		// Locator driver types map to the plain LOB names. A trace: CLOB_LOCATOR gives "CLOB", and
		// "CLOB" then gives the CLOB driver code, not CLOB_LOCATOR.
		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.CLOB_LOCATOR), "CLOB");
		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.DBCLOB_LOCATOR), "DBCLOB");
		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.BLOB_LOCATOR), "BLOB");
		driverTypeToSqlTypeNameMap.put(new Integer(PDQDB2Types.XML), "XML");

	}

	/**
	 * Maps the SQLTypeName to a driver type.
	 */
	private static void initializeSqlTypeNameToDriverTypeMap() {

		sqlTypeNameToDriverTypeMap = new HashMap<String, Integer>();

		sqlTypeNameToDriverTypeMap.put("SMALLINT", PDQDB2Types.SMALLINT);
		sqlTypeNameToDriverTypeMap.put("INTEGER", PDQDB2Types.INTEGER);
		sqlTypeNameToDriverTypeMap.put("BIGINT", PDQDB2Types.BIGINT);
		sqlTypeNameToDriverTypeMap.put("REAL", PDQDB2Types.REAL);
		sqlTypeNameToDriverTypeMap.put("DOUBLE", PDQDB2Types.DOUBLE);
		sqlTypeNameToDriverTypeMap.put("DECIMAL", PDQDB2Types.DECIMAL);
		sqlTypeNameToDriverTypeMap.put("DECFLOAT", PDQDB2Types.DECIMAL_FLOAT);
		sqlTypeNameToDriverTypeMap.put("CHAR", PDQDB2Types.CHAR);
		sqlTypeNameToDriverTypeMap.put("VARCHAR", PDQDB2Types.VARCHAR);
		sqlTypeNameToDriverTypeMap.put("LONG VARCHAR", PDQDB2Types.LONGVARCHAR);
		sqlTypeNameToDriverTypeMap.put("GRAPHIC", PDQDB2Types.GRAPHIC);
		sqlTypeNameToDriverTypeMap.put("VARGRAPHIC", PDQDB2Types.VARGRAPHIC);
		sqlTypeNameToDriverTypeMap.put("LONG VARGRAPHIC", PDQDB2Types.LONGVARGRAPHIC);
		sqlTypeNameToDriverTypeMap.put("BINARY", PDQDB2Types.BINARY);
		sqlTypeNameToDriverTypeMap.put("VARBINARY", PDQDB2Types.VARBINARY);
		sqlTypeNameToDriverTypeMap.put("LONG VARBINARY", PDQDB2Types.LONGVARBINARY);
		sqlTypeNameToDriverTypeMap.put("CLOB", PDQDB2Types.CLOB);
		sqlTypeNameToDriverTypeMap.put("DBCLOB", PDQDB2Types.DBCLOB);
		sqlTypeNameToDriverTypeMap.put("BLOB", PDQDB2Types.BLOB);
		sqlTypeNameToDriverTypeMap.put("DATE", PDQDB2Types.DATE);
		sqlTypeNameToDriverTypeMap.put("TIME", PDQDB2Types.TIME);
		sqlTypeNameToDriverTypeMap.put("TIMESTAMP", PDQDB2Types.TIMESTAMP);
		// Round trip example: "CHAR FOR BIT DATA" gives BINARY. mapDriverTypeToSqlTypeName(BINARY)
		// then gives "BINARY", not the original name.
		sqlTypeNameToDriverTypeMap.put("CHAR FOR BIT DATA", PDQDB2Types.BINARY);
		sqlTypeNameToDriverTypeMap.put("VARCHAR FOR BIT DATA", PDQDB2Types.VARBINARY);
		sqlTypeNameToDriverTypeMap.put("LONG VARCHAR FOR BIT DATA", PDQDB2Types.LONGVARBINARY);
		sqlTypeNameToDriverTypeMap.put("XML", PDQDB2Types.XML);

		// These four names have driver codes here, but only the locator codes have entries in
		// driverTypeToSqlTypeNameMap.
		sqlTypeNameToDriverTypeMap.put("ROWID", PDQDB2Types.ROWID);
		sqlTypeNameToDriverTypeMap.put("CLOB LOCATOR", PDQDB2Types.CLOB_LOCATOR);
		sqlTypeNameToDriverTypeMap.put("DBCLOB LOCATOR", PDQDB2Types.DBCLOB_LOCATOR);
		sqlTypeNameToDriverTypeMap.put("BLOB LOCATOR", PDQDB2Types.BLOB_LOCATOR);

	}

	public static int mapSqlTypeNameToDriverType(String sqlTypeName) {
		int returnType;

		// The name must be an exact key. For an unknown or null name, get returns null and the
		// cast value's intValue call throws NullPointerException. mapSqlTypeNameToDB2Type handles
		// the same case by returning 0.
		returnType = ((Integer) sqlTypeNameToDriverTypeMap.get(sqlTypeName)).intValue();

		return returnType;
	}

	/**
	 * Returns the nullable DB2 code for the name, adjusted by databaseSupportsBinaryTypes. The
	 * result is odd for every listed name.
	 */
	public static int mapSqlTypeNameToDB2Type(String sqlTypeName, boolean databaseSupportsBinaryTypes) {
		Integer db2Type = null;
		// Stays 0 when the name is missing from the map. Zero matches neither binary code, so it
		// reaches the return unchanged.
		int returnType = 0;

		db2Type = (Integer) sqlTypeNameToDB2TypeMap.get(sqlTypeName);

		if (db2Type != null) {
			returnType = db2Type.intValue();
		}

		// Without binary support, only the two binary codes are folded: "BINARY" (913) becomes
		// NCHAR (453), and "VARBINARY" or "LONG VARBINARY" (909) becomes NVARCHAR (449). BLOB and
		// every other code pass through unchanged.
		if (!databaseSupportsBinaryTypes) {
			if (returnType == PDQDB2Types.DB2_SQLTYPE_NBINARY) {
				returnType = PDQDB2Types.DB2_SQLTYPE_NCHAR;
			} else if (returnType == PDQDB2Types.DB2_SQLTYPE_NVARBINARY) {
				returnType = PDQDB2Types.DB2_SQLTYPE_NVARCHAR;
			}
		}

		return returnType;
	}

	/**
	 * Converts the binary driver types to their character counterparts.
	 */
	public static int resetTypesToVarchar(int driverType) {

		// Works on driver codes only; passing a DB2 code here is not detected. Any driver type
		// other than the three binary ones, including BLOB, is returned as given.
		if (driverType == PDQDB2Types.VARBINARY) {
			driverType = PDQDB2Types.VARCHAR;
		} else if (driverType == PDQDB2Types.LONGVARBINARY) {
			driverType = PDQDB2Types.LONGVARCHAR;
		} else if (driverType == PDQDB2Types.BINARY) {
			driverType = PDQDB2Types.CHAR;
		}

		return driverType;
	}

	public static String mapDriverTypeToSqlTypeName(int driverType) {

		// Returns null for codes with no entry, such as ROWID, ARRAY, DISTINCT or the stream
		// codes. This happens even though "ROWID" is a key of sqlTypeNameToDriverTypeMap.
		String sqlTypeName = driverTypeToSqlTypeNameMap.get(new Integer(driverType));

		return sqlTypeName;
	}

	public static int setCorrectLengthBasedOnSqlType(int driverType, int length) {

		// Only the fixed-width binary numeric types get a forced byte length: INTEGER or REAL 4,
		// SMALLINT 2, BIGINT or DOUBLE 8. DECIMAL, character types and all others keep the
		// caller's length; for example, (VARCHAR, 30) returns 30 and (SMALLINT, 30) returns 2.
		switch (driverType) {
		case PDQDB2Types.INTEGER:
		case PDQDB2Types.REAL:
			length = 4;
			break;
		case PDQDB2Types.SMALLINT:
			length = 2;
			break;
		case PDQDB2Types.BIGINT:
		case PDQDB2Types.DOUBLE:
			length = 8;
			break;
		}

		// The caller's value is returned unchanged when no case matched, so a zero or negative
		// length passes through for non-numeric types.
		return length;
	}

}
