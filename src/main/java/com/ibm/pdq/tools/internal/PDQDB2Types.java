/*
 * Holds DB2 type codes in two numbering schemes, driver (JDBC) type constants and SQLDA type
 * codes, and converts between them and SQL type names. A static block fills two name maps when the
 * class loads, so the lookup methods can be called at any time afterwards.
 * mapDriverTypeToDB2TypeInfo goes from a driver type to SQLDA fields written into one slot of an
 * SQLJColumnMetaData, while mapDB2DataTypeToJDBCType goes back from an SQLDA code, length and
 * CCSID to a driver type. The two doColumnsContainLobOrXml overloads scan columns, given as DOM
 * elements or as type code arrays, for any LOB or XML type.
 */
package com.ibm.pdq.tools.internal;

import com.ibm.db2.jcc.SQLJColumnMetaData;
import com.ibm.pdq.runtime.internal.xml.XmlTags;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Has only static members, so the two maps below are shared by every caller and there is no
 * per-instance state.
 */
public class PDQDB2Types {
    
    /**
     * Private so that no instance is made; every member is reached through the class.
     */
    private PDQDB2Types() {

    }

	/**
	 * Static initializers run in textual order, and both maps are declared further down without
	 * initializers, so nothing resets them after this block fills them. Giving those field
	 * declarations an initializer would make it run after this block and replace the filled maps.
	 */
	static 
	{
	    initializeDriverTypeToSqlTypeNameMap();
	    initializeSqlTypeNameToDriverTypeMap();
	}
	 
	/* ======================================================================================
	 *
	 *	Define the driver types
	 *  
	 * ======================================================================================*/
    
    public static final int SMALLINT              =       5  ; 
    public static final int INTEGER               =       4  ;
    public static final int BIGINT                =     - 5  ; 
	public static final int REAL                  =       7  ;
	public static final int DOUBLE                =       8  ;
	public static final int NUMERIC               =       2  ;
	public static final int DECIMAL               =       3  ;

	public static final int CHAR                  =       1  ;
	public static final int VARCHAR               =      12  ; 
	public static final int LONGVARCHAR           =     -1  ;
	public static final int DATE                  =      91  ;
	public static final int TIME                  =      92  ;
	public static final int TIMESTAMP             =      93  ;
	
	public static final int BINARY                =    - 2  ; 
	public static final int VARBINARY             =    - 3  ; 
	public static final int LONGVARBINARY         =    - 4  ;          
	public static final int DISTINCT              =    2001 ;
	public static final int ARRAY                 =    2003 ;
	public static final int BLOB                  =    2004 ;
	public static final int CLOB                  =    2005 ;

	/**
	 * CURSOR and ROW are returned by mapDB2DataTypeToJDBCType for the SQLDA cursor and row codes.
	 * Neither appears in the name maps, and mapDriverTypeToDB2TypeInfo leaves sqlTypes at 0 for
	 * them.
	 */
	public static final int CURSOR                =    - 100008 ;
	public static final int ROW                   =    - 100009 ;
	public static final int XML                   =    2009     ;
	public static final int ROWID                 =    - 8      ;

	public static final int ASCIISTREAM            =            1000  ;
	public static final int BINARYSTREAM 		  = 			 1001  ;
	public static final int CHARACTERSTREAM		  = 			 1002  ;

	/**
	 * Has the same value as ROWID, -8, so the two can't both be case labels in one switch; the
	 * switches below use ROWID.
	 */
	public static final int ROW_IDENTIFIER        =     - 8   ;
	
     
	/**
	 * DATALINK can be returned by mapDB2DataTypeToJDBCType but has no entry in either name map,
	 * and mapDriverTypeToDB2TypeInfo gives it sqlTypes 0.
	 */
	public static final int DATALINK              =     70 ;
    
	// Internal PDQ types
	public static final int DBCLOB                =     502  ;
	public static final int GRAPHIC               =     503  ;
	/**
	 * These internal values overlap the SQLDA code range: VARGRAPHIC and LONGVARGRAPHIC equal
	 * DB2_SQLTYPE_NUMERIC and DB2_SQLTYPE_NNUMERIC (504, 505). A bare int must therefore be known
	 * to be a driver type or an SQLDA code before it is interpreted.
	 */
	public static final int VARGRAPHIC            =     504  ;
	public static final int LONGVARGRAPHIC        =     505  ;

	/**
	 * These are used only as case labels in mapDriverTypeToDB2TypeInfo, where each picks the
	 * matching character SQLDA code with CCSID -1. The name map sends the FOR BIT DATA names to
	 * the BINARY, VARBINARY and LONGVARBINARY values instead of these.
	 */
	public static final int CHAR_FOR_BIT_DATA         = - 4524532 ;
    public static final int VARCHAR_FOR_BIT_DATA      = - 4484493 ; 
    public static final int LONG_VARCHAR_FOR_BIT_DATA = - 4564574 ;
	
	// Locator types
	public static final int BLOB_LOCATOR         =     506  ; 
	/**
	 * In driverTypeToSqlTypeNameMap the locator types share the SQL type names of their LOB types,
	 * so 506, 507 and 508 give BLOB, CLOB and DBCLOB.
	 */
	public static final int CLOB_LOCATOR          =     507  ;	
	public static final int DBCLOB_LOCATOR        =     508  ;
	/**
	 * mapDriverTypeToDB2TypeInfo derives the SQLDA length for DECFLOAT from the precision, not
	 * from a fixed value.
	 */
	public static final int DECFLOAT              =     -100001;

	/* ======================================================================================
	 *
	 *	Define the SQLDA types
	 *
	 * ======================================================================================*/   
	
	public static final int DB2_SQLTYPE_DATE              =  384;   
    /**
     * SQLDA codes come in pairs, an even code and the next odd one. mapDB2DataTypeToJDBCType masks
     * off the low bit, so 385 is handled as 384. Whenever mapDriverTypeToDB2TypeInfo sets a
     * nonzero code, it writes the odd member.
     */
    public static final int DB2_SQLTYPE_NDATE             =  385;   
                                                         
    public static final int DB2_SQLTYPE_TIME              =  388;    
    public static final int DB2_SQLTYPE_NTIME             =  389; 
                                                         
    public static final int DB2_SQLTYPE_TIMESTAMP         =  392;
    public static final int DB2_SQLTYPE_NTIMESTAMP        =  393;
    /**
     * mapDB2DataTypeToJDBCType reads the time-zone timestamp pair back as TIMESTAMP;
     * mapDriverTypeToDB2TypeInfo never writes it.
     */
    public static final int DB2_SQLTYPE_TIMESTAMPTZ       =  2448;
    public static final int DB2_SQLTYPE_NTIMESTAMPTZ      =  2449;

    public static final int DB2_SQLTYPE_DATALINK          =  396;    
    public static final int DB2_SQLTYPE_NDATALINK         =  397;
                                                         
    public static final int DB2_SQLTYPE_BLOB              =  404;
    public static final int DB2_SQLTYPE_NBLOB             =  405;
                                                         
    public static final int DB2_SQLTYPE_CLOB              =  408;
    public static final int DB2_SQLTYPE_NCLOB             =  409;
                                                         
    public static final int DB2_SQLTYPE_DBCLOB            =  412;
    public static final int DB2_SQLTYPE_NDBCLOB           =  413;

    public static final int DB2_SQLTYPE_VARCHAR           =  448; 
    public static final int DB2_SQLTYPE_NVARCHAR          =  449;   
                                                                    
    public static final int DB2_SQLTYPE_CHAR              =  452;
    public static final int DB2_SQLTYPE_NCHAR             =  453;

    public static final int DB2_SQLTYPE_LONG              =  456;   
    public static final int DB2_SQLTYPE_NLONG             =  457;   
                                                         
    /**
     * CSTR and LSTR are read back as CHAR and VARCHAR, but no driver type maps to them.
     */
    public static final int DB2_SQLTYPE_CSTR              =  460;    
    public static final int DB2_SQLTYPE_NCSTR             =  461;
    
    public static final int DB2_SQLTYPE_VARGRAPH          =  464;
    public static final int DB2_SQLTYPE_NVARGRAPH         =  465;
                                                         
    public static final int DB2_SQLTYPE_GRAPHIC           =  468;   
    public static final int DB2_SQLTYPE_NGRAPHIC          =  469;
                                                         
    public static final int DB2_SQLTYPE_LONGRAPH          =  472;
    public static final int DB2_SQLTYPE_NLONGRAPH         =  473;
                                                         
    public static final int DB2_SQLTYPE_LSTR              =  476;
    public static final int DB2_SQLTYPE_NLSTR             =  477;
    
    /**
     * A FLOAT code alone does not fix the driver type; mapDB2DataTypeToJDBCType uses the length
     * (4, 8 or 16) to choose.
     */
    public static final int DB2_SQLTYPE_FLOAT             =  480;
    public static final int DB2_SQLTYPE_NFLOAT            =  481;

    public static final int DB2_SQLTYPE_DECIMAL           =  484 ;
    public static final int DB2_SQLTYPE_NDECIMAL          =  485; 
                                                                    
    public static final int DB2_SQLTYPE_ZONED             =  488;     
    public static final int DB2_SQLTYPE_NZONED            =  489;    
                                                         
    public static final int DB2_SQLTYPE_BIGINT            =  492;    
    public static final int DB2_SQLTYPE_NBIGINT           =  493;
                                                          
    public static final int DB2_SQLTYPE_INTEGER           =  496;  
    public static final int DB2_SQLTYPE_NINTEGER          =  497; 
                                                         
    public static final int DB2_SQLTYPE_SMALL             =  500;  
    public static final int DB2_SQLTYPE_NSMALL            =  501;  
                                                          
    public static final int DB2_SQLTYPE_NUMERIC           =  504;  
    public static final int DB2_SQLTYPE_NNUMERIC          =  505;  
    	                                               
    public static final int DB2_SQLTYPE_ROWID             =  904; 
    public static final int DB2_SQLTYPE_NROWID            =  905; 
                                                         
    public static final int DB2_SQLTYPE_VARBINARY         =  908; 
    public static final int DB2_SQLTYPE_NVARBINARY        =  909;   
                                                         
    public static final int DB2_SQLTYPE_BINARY            =  912;  
    public static final int DB2_SQLTYPE_NBINARY           =  913; 
        
    public static final int DB2_SQLTYPE_BLOB_LOCATOR      =  960;  
    public static final int DB2_SQLTYPE_NBLOB_LOCATOR     =  961; 

    public static final int DB2_SQLTYPE_CLOB_LOCATOR      =  964;   
    public static final int DB2_SQLTYPE_NCLOB_LOCATOR     =  965; 

    public static final int DB2_SQLTYPE_DBCLOB_LOCATOR    =  968; 
    public static final int DB2_SQLTYPE_NDBCLOB_LOCATOR   =  969;

    /**
     * The result-set locator pair has no case in mapDB2DataTypeToJDBCType, so it yields 0 there.
     */
    public static final int DB2_SQLTYPE_RESULTSET_LOCATOR =  972;  
    public static final int DB2_SQLTYPE_NRESULTSET_LOCATOR=  973;  

    public static final int DB2_SQLTYPE_XML               =  988; 
    public static final int DB2_SQLTYPE_NXML              =  989;
    public static final int DB2_SQLTYPE_DECIMAL_FLOAT     =  996;
    public static final int DB2_SQLTYPE_NDECIMAL_FLOAT    =  997;

    /**
     * The CURSOR and ROW codes lie above 2000, outside the 384 to 997 range. The methods here only
     * read them and never write them.
     */
    public static final int DB2_SQLTYPE_CURSOR            =  2444;
    public static final int DB2_SQLTYPE_NCURSOR           =  2445;
                                                         
    public static final int DB2_SQLTYPE_ROW               =  2440;
    public static final int DB2_SQLTYPE_NROW              =  2441;
                                                         
    
	/* ======================================================================================
	 *
	 *	Mapping between driver types and SQL type names
	 *
	 * ======================================================================================*/   

	// Map of driver types (JDBC) to their SQL type names 
	static HashMap<Integer,String> driverTypeToSqlTypeNameMap;
	// Map of SQL type names to their driver types (JDBC)
	public static HashMap<String,Integer> sqlTypeNameToDriverTypeMap;
    
	/**
	 * Fills the driver type to name map using literal numbers that equal the driver constants
	 * above, so changing a constant's value does not update this map. Several keys share one name,
	 * for example 2004 and 506 both give BLOB. Because the map is many-to-one, it can't be
	 * inverted to rebuild the other map.
	 */
	private static void initializeDriverTypeToSqlTypeNameMap()
	{
		// A fresh map is built on each call, and the static block makes only one call, at class
		// load.
		driverTypeToSqlTypeNameMap = new HashMap<Integer,String>();
		
	    driverTypeToSqlTypeNameMap.put (new Integer(5),"SMALLINT"			       );
	    driverTypeToSqlTypeNameMap.put (new Integer(4),"INTEGER"					);   

	    driverTypeToSqlTypeNameMap.put (new Integer(-5),   "BIGINT"               );

	    driverTypeToSqlTypeNameMap.put (new Integer(7),    "REAL"                 );   
	    driverTypeToSqlTypeNameMap.put (new Integer(8),    "DOUBLE"               );  
	    driverTypeToSqlTypeNameMap.put (new Integer(3),    "DECIMAL"              );     

	    // The key -100001 is the DECFLOAT driver constant.
	    driverTypeToSqlTypeNameMap.put (new Integer(-100001),  "DECFLOAT"             );

	    driverTypeToSqlTypeNameMap.put (new Integer(1),    "CHAR"                 ); 
	    driverTypeToSqlTypeNameMap.put (new Integer(12),   "VARCHAR"              );  
	    // Multi-word names are stored with a single space, as in LONG VARCHAR. Lookups in the
	    // reverse map must use the same spelling.
	    driverTypeToSqlTypeNameMap.put (new Integer(-1),   "LONG VARCHAR"         );
      
	    // 503 to 505 are the internal GRAPHIC, VARGRAPHIC and LONGVARGRAPHIC driver values, not
	    // SQLDA codes.
	    driverTypeToSqlTypeNameMap.put (new Integer(503),  "GRAPHIC"              );   
	    driverTypeToSqlTypeNameMap.put (new Integer(504),  "VARGRAPHIC"           );  
	    driverTypeToSqlTypeNameMap.put (new Integer(505),  "LONG VARGRAPHIC"      );  

		// Register the BLOB, CLOB and BINARY types
		driverTypeToSqlTypeNameMap.put (new Integer(-2),    "BINARY"               );  
		driverTypeToSqlTypeNameMap.put (new Integer(-3),    "VARBINARY"            ); 
		driverTypeToSqlTypeNameMap.put (new Integer(-4),    "LONG VARBINARY"       );
		  
		driverTypeToSqlTypeNameMap.put (new Integer(2005),   "CLOB"                 );  
		driverTypeToSqlTypeNameMap.put (new Integer(502),    "DBCLOB"               );
		driverTypeToSqlTypeNameMap.put (new Integer(2004),   "BLOB"                 );

		// Date and times types
		driverTypeToSqlTypeNameMap.put (new Integer(91),  "DATE"                    );    
		driverTypeToSqlTypeNameMap.put(new Integer(92),   "TIME"                   );

		driverTypeToSqlTypeNameMap.put (new Integer(93),  "TIMESTAMP"               );	

		// The locator keys reuse the LOB names. A reverse lookup of CLOB therefore gives 2005, not
		// 507; the separate CLOB LOCATOR style names are needed to reach the locator values.
		driverTypeToSqlTypeNameMap.put (new Integer(507),  "CLOB"                 );  
		driverTypeToSqlTypeNameMap.put (new Integer(508),  "DBCLOB"               );
		driverTypeToSqlTypeNameMap.put (new Integer(506),  "BLOB"                 );            
		
		// XML 
		driverTypeToSqlTypeNameMap.put (new Integer(2009),  "XML"                   );            
		
   }

	/**
	 * Fills the name to driver type map. Keys are exact, case-sensitive strings because HashMap
	 * compares them with String.equals.
	 */
	private static void initializeSqlTypeNameToDriverTypeMap()
	{
		sqlTypeNameToDriverTypeMap = new HashMap<String,Integer>();
				
	    sqlTypeNameToDriverTypeMap.put ("SMALLINT",5			       );
	    sqlTypeNameToDriverTypeMap.put ("INTEGER",4					);   

	    sqlTypeNameToDriverTypeMap.put ("BIGINT",     -5           );

	    sqlTypeNameToDriverTypeMap.put ("REAL",       7            ); 
	    sqlTypeNameToDriverTypeMap.put ("DOUBLE",	  8            ); 
	    sqlTypeNameToDriverTypeMap.put ("DECIMAL",    3            ); 
	    
	    sqlTypeNameToDriverTypeMap.put ("DECFLOAT",   -100001      ); 

	    sqlTypeNameToDriverTypeMap.put ("CHAR",       1            ); 
	    sqlTypeNameToDriverTypeMap.put ("VARCHAR",    12           ); 
	    sqlTypeNameToDriverTypeMap.put ("LONG VARCHAR",   -1       );   

	    sqlTypeNameToDriverTypeMap.put ("GRAPHIC",    503          ); 
	    sqlTypeNameToDriverTypeMap.put ("VARGRAPHIC", 504          ); 
	    sqlTypeNameToDriverTypeMap.put ("LONG VARGRAPHIC", 505     ); 

	    // The binary names map to the BINARY, VARBINARY and LONGVARBINARY driver values -2, -3 and
	    // -4.
	    sqlTypeNameToDriverTypeMap.put ("BINARY",	  -2       );  
		sqlTypeNameToDriverTypeMap.put ("VARBINARY",  -3       );  
		sqlTypeNameToDriverTypeMap.put ("LONG VARBINARY", -4   ); 
	    
	    sqlTypeNameToDriverTypeMap.put ("CLOB",       2005     ); 
	    sqlTypeNameToDriverTypeMap.put ("DBCLOB",     502      ); 
	    sqlTypeNameToDriverTypeMap.put ("BLOB",       2004     );  
	    
	    sqlTypeNameToDriverTypeMap.put ("DATE",       91       ); 
	    sqlTypeNameToDriverTypeMap.put ("TIME",       92       ); 
		sqlTypeNameToDriverTypeMap.put ("TIMESTAMP",  93       );  
		
		
	    /*-----------------------------------------------------------------
	     *  Extra definintions
	     *-----------------------------------------------------------------*/  
	     
	    sqlTypeNameToDriverTypeMap.put ("CHAR FOR BIT DATA",         - 2   ); 
	    // Together with the entry above, the FOR BIT DATA names reuse the binary values, so CHAR
	    // FOR BIT DATA and BINARY both give -2. The CHAR_FOR_BIT_DATA family of constants never
	    // comes out of this map.
	    sqlTypeNameToDriverTypeMap.put ("VARCHAR FOR BIT DATA",      - 3   ); 
	    sqlTypeNameToDriverTypeMap.put ("LONG VARCHAR FOR BIT DATA", - 4   );

	    sqlTypeNameToDriverTypeMap.put ("XML",              2009	       ); 
	     
		// ROWID appears only in this map; the other map has no -8 key, so
		// mapDriverTypeToSqlTypeName(ROWID) returns null.
		sqlTypeNameToDriverTypeMap.put ( "ROWID",        	- 8	);
	
		// The locator names map to 506 to 508, while plain CLOB, DBCLOB and BLOB map to the LOB
		// driver values.
		sqlTypeNameToDriverTypeMap.put ("CLOB LOCATOR",   507  );
	    sqlTypeNameToDriverTypeMap.put ("DBCLOB LOCATOR", 508  );
	    sqlTypeNameToDriverTypeMap.put ("BLOB LOCATOR",   506  );

	}
	
	/**
	 * Get the driver type from the type string 
	 * @param sqlTypeName SQL type name
	 * @return int driver type 
	 */
	public static int mapSqlTypeNameToDriverType (String sqlTypeName)
	{
		// The name must be a key. For an unknown name, or for null, get returns null and the
		// intValue call throws NullPointerException. For example, "LONG VARCHAR" returns -1, but
		// "Long Varchar" is not a key.
		return  sqlTypeNameToDriverTypeMap.get (sqlTypeName).intValue() ;
	}   

   /*---------------------------------------------------------------
    * Fills in the SQLDA type information of a column for the given driver type
    -----------------------------------------------------------*/
   
   public static void mapDriverTypeToDB2TypeInfo (Object columnMetaDataObject, int driverType, int index, boolean databaseSupportsBinaryTypes, int inputScale, int inputPrecision)
   {
	   /*########################################################################################
		* PRECISION:
		*   A number that identifies the maximum number of digits you can use to describe the data 
		* in the column it represents. For character data, this is the number of characters or number of bytes
		*  for FOR BIT DATA type.
		* 
		* SCALE
		* 	Indicates the total number of digits allowed to the right of the decimal point. 
		* ########################################################################################*/


	    SQLJColumnMetaData columnMetaData = (SQLJColumnMetaData) columnMetaDataObject;
		
		// Defaults 
		columnMetaData.sqlTypes[index] = 0;
		// Each call first resets type, scale and precision, so values from an earlier mapping of
		// the same index don't survive. The length defaults to inputPrecision and is kept by cases
		// that don't set it, such as CHAR, VARCHAR, BLOB and ROWID. sqlCcsids is not reset and is
		// written only by the FOR BIT DATA cases and by binary types when binary support is off.
		columnMetaData.sqlLengths[index] = inputPrecision;
		columnMetaData.sqlScales[index] = 0;
		columnMetaData.sqlPrecisions[index] = 0;

		// The cases are driver constants. columnMetaDataObject must be an SQLJColumnMetaData whose
		// arrays are longer than index, otherwise the cast or the array writes above throw.
		switch (driverType) {   
		
		// DATE and TIME get fixed lengths of 10 and 8, which override the inputPrecision default.
		case DATE: 
			columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NDATE; 	
			columnMetaData.sqlLengths[index] = 10;     
			break;
			
		case TIME:
			columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NTIME; 	
			columnMetaData.sqlLengths[index] = 8;  
			break;
					
		// TIMESTAMP sets its length to inputPrecision, the same value the default already wrote.
		case TIMESTAMP:
			columnMetaData.sqlTypes[index] =  DB2_SQLTYPE_NTIMESTAMP;  
			columnMetaData.sqlLengths[index] = inputPrecision;  
			break;
		
		// The LOB and locator cases set only the type, so their length stays at inputPrecision.
		case BLOB:
			columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NBLOB;
			break;
		
		case CLOB:
			columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NCLOB;
			break;
		
		case DBCLOB:
			columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NDBCLOB;  
			break;
			
		case BLOB_LOCATOR:
			columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NBLOB_LOCATOR;
			break;
			
		case CLOB_LOCATOR:
			columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NCLOB_LOCATOR;
			break;
			
		case DBCLOB_LOCATOR:
			columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NDBCLOB_LOCATOR;  
			break;

			
		/*-----------------------------------------------------------------
		 * Character fields; FOR BIT DATA types get CCSID -1
		 *-----------------------------------------------------------------*/
		
        case VARCHAR_FOR_BIT_DATA:
            // The FOR BIT DATA case keeps the VARCHAR code but sets CCSID -1; the plain VARCHAR
            // case below leaves sqlCcsids untouched.
            columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NVARCHAR;
            columnMetaData.sqlCcsids[index] = -1;
            break;
            
        case VARCHAR:
            columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NVARCHAR;
            break;
            
        case CHAR_FOR_BIT_DATA:
            columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NCHAR;  
            columnMetaData.sqlCcsids[index] = -1;
            break; 
            
        case CHAR:
            columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NCHAR;  
            break;
  
        case LONG_VARCHAR_FOR_BIT_DATA:
            columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NLONG; 
            columnMetaData.sqlCcsids[index] = -1;
            break; 
            
        case LONGVARCHAR:         
            columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NLONG;  
            break; 

		/*-----------------------------------------------------------------
		 * Graphic
		 *-----------------------------------------------------------------*/		
		case GRAPHIC:
           	// GRAPHIC is given the fixed-length graphic code, DB2_SQLTYPE_NGRAPHIC, so
           	// fixed-length graphic is kept.
           	columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NGRAPHIC;
           	break;
           	
		case VARGRAPHIC :
			columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NVARGRAPH;
			break; 
							   
		case LONGVARGRAPHIC:
           	columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NLONGRAPH;
			break;

		/*-----------------------------------
		 *  Byte data - mapped to FOR BIT DATA character types when the
		 *  database does not support binary types
		 *-----------------------------------*/
		case BINARY :
			// Without binary support, BINARY becomes the fixed character code with CCSID -1, the
			// same result as CHAR_FOR_BIT_DATA. With binary support it gets the binary code and
			// sqlCcsids is not written.
			if (!databaseSupportsBinaryTypes)
			{
			     columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NCHAR;
			     columnMetaData.sqlCcsids[index] = -1;
			}
			else
			     columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NBINARY;
			break;
			
		// Without binary support, VARBINARY gets the same result as VARCHAR_FOR_BIT_DATA: the
		// varying character code with CCSID -1.
		case VARBINARY:
			if (!databaseSupportsBinaryTypes)
			{
			     columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NVARCHAR;
			     columnMetaData.sqlCcsids[index] = -1;
			}
			else              
			     columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NVARBINARY;
			break; 
							   
     	// LONGVARBINARY gets the same codes as VARBINARY in both branches: the varying character
     	// code with CCSID -1, or the varying binary code.
     	case LONGVARBINARY:  
    		if (!databaseSupportsBinaryTypes)
    		{
    		        columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NVARCHAR;
    		        columnMetaData.sqlCcsids[index] = -1;
    		}
    		else              
    				columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NVARBINARY;  
    		break;

		// ROWID gets only a type; its length stays at inputPrecision.
		case ROWID:
			columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NROWID;
			break;
			 
		/*-----------------------------------------------------------------
		 * Floating point
		 *-----------------------------------------------------------------*/
		case REAL:  
			columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NFLOAT;  
			columnMetaData.sqlLengths[index] = 4;  
			break;
			
		// REAL and DOUBLE share the float code and differ only by length, 4 or 8.
		// mapDB2DataTypeToJDBCType uses that length to tell them apart again.
		case DOUBLE:  
			columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NFLOAT; 	
			columnMetaData.sqlLengths[index] = 8;   
			break;
			
		// The DECFLOAT length follows the precision: 16 digits give length 8 and 34 digits give
		// length 16. Any other precision keeps the length equal to inputPrecision. For example,
		// inputPrecision 34 sets precision 34 and length 16.
		case DECFLOAT:  
			columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NDECIMAL_FLOAT; 
			columnMetaData.sqlPrecisions[index] = inputPrecision;
			if (columnMetaData.sqlPrecisions[index] == 16)
			     columnMetaData.sqlLengths[index] = 8; 
			else
			{
				if (columnMetaData.sqlPrecisions[index] == 34)
				     columnMetaData.sqlLengths[index] = 16; 
			}
			break;


		/*----------------------------------------------------------------- 
		 * INTEGER  
		 *-----------------------------------------------------------------*/
		case INTEGER: 
			// The integer types get fixed lengths of 4, 2 and 8 for INTEGER, SMALLINT and BIGINT.
			columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NINTEGER;
			columnMetaData.sqlLengths[index] = 4; 
		 	break; 
			
		case SMALLINT:
			columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NSMALL;
			columnMetaData.sqlLengths[index] = 2;
			break;
			
		case BIGINT:
			columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NBIGINT; 
			columnMetaData.sqlLengths[index] = 8;   
			break;
								
		/*-----------------------------------------------------------------
		 * DEC / NUMERIC
		 *-----------------------------------------------------------------*/			
		case DECIMAL:
		// DECIMAL and NUMERIC both become the decimal code. The length is 0 and the digits go into
		// sqlScales and sqlPrecisions instead; for example, scale 2 and precision 9 give length 0,
		// scale 2, precision 9.
		case NUMERIC :      
			columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NDECIMAL; 	
			columnMetaData.sqlLengths[index] = 0;    
			columnMetaData.sqlScales[index] = inputScale; 
			columnMetaData.sqlPrecisions[index] = inputPrecision; 
			break;
	
		/*-----------------------------------------------------------------
		 * XML
		 *-----------------------------------------------------------------*/
		case XML:
			// XML gets length 0, which replaces the inputPrecision default.
			columnMetaData.sqlTypes[index] = DB2_SQLTYPE_NXML;   
			columnMetaData.sqlLengths[index] = 0;    
			break;
						
		// Unmapped driver types, such as DATALINK, DISTINCT, ARRAY, CURSOR, ROW or the stream
		// types, keep sqlTypes 0 and the default length inputPrecision.
		default:
			columnMetaData.sqlTypes[index] = 0;
			break;
		} 

	}

    
   
	/**
	 * Map the driver type to its SQL type name  
	 * @param driverType   Driver type
	 * @return SQL type name, or null if the driver type is not mapped 
	 */
	public static String mapDriverTypeToSqlTypeName(int driverType)
	{
		 
		// Returns null for types without a key, such as NUMERIC, ROWID, ROW, CURSOR or DATALINK.
		// The locator values 506 to 508 return the LOB names.
		return driverTypeToSqlTypeNameMap.get(new Integer(driverType));

   }
   
   /**
    * Counts either member of each SQLDA LOB pair and also the driver constants BLOB, CLOB and
    * DBCLOB, so a value matches whether it is an SQLDA code or a driver constant. Locator codes,
    * both the 960 to 969 SQLDA codes and the 506 to 508 driver values, are not counted.
    */
   private static boolean isSqlDataTypeLob(int sqlDataType)
   {
       switch(sqlDataType)
       {
           case DB2_SQLTYPE_BLOB:
           case DB2_SQLTYPE_NBLOB:
           case DB2_SQLTYPE_CLOB:
           case DB2_SQLTYPE_NCLOB:
           case DB2_SQLTYPE_DBCLOB:
           case DB2_SQLTYPE_NDBCLOB:
           case DBCLOB:
           case CLOB:
           case BLOB:
           {
               return true;
           }
           default:
           {
               return false;
           }
       }
   }
   
   /**
    * Uses the same pattern for XML: 988, 989 or the driver value 2009 give true.
    */
   private static boolean isSqlDataTypeXml(int sqlDataType)
   {
      switch(sqlDataType)
      {
          case DB2_SQLTYPE_XML:
          case DB2_SQLTYPE_NXML:
          case XML:
          {
              return true;
          }
          default:
          {
              return false;
          }
      }
   }
   
   /**
    * Checks if the columns contain any LOBs or XML data types.
    * @param columns   column elements with jdbcType / db2type attributes
    * @return true if columns contain BLOBs, CLOBs, DBCLOBs or XML
    *         false otherwise
    */
   public static boolean doColumnsContainLobOrXml(ArrayList<Element> columns)
   {
       // A null list counts as having no LOB or XML column, and an empty list also ends with
       // false.
       if( null == columns)
       {
           return false;
       }
       
       for(int ii = 0; ii < columns.size(); ii++)
       {
           // Each Element is used only through its attributes. getNamedItem returns null for an
           // absent attribute, so a column may carry either attribute, both or neither.
           Node column = columns.get(ii);
           NamedNodeMap columnAttributes = column.getAttributes();
           
           Node jdbcTypeNode = columnAttributes.getNamedItem("jdbcType");
           Node db2TypeNode = columnAttributes.getNamedItem("db2type"); 
           if( null != jdbcTypeNode )
           {
               String jdbcTypeString = jdbcTypeNode.getTextContent();
               // The jdbcType text is converted with XmlTags.getDB2TypeNumber and tested against
               // the SQLDA and driver LOB and XML values; a match returns at once.
               int sqlDataType = XmlTags.getDB2TypeNumber(jdbcTypeString);
               if(isSqlDataTypeLob(sqlDataType) || isSqlDataTypeXml(sqlDataType))
               {
                   return true;
               }
           }
              
           // db2type is still checked when jdbcType was present but not LOB or XML, so either
           // attribute alone can make the result true.
           if( null != db2TypeNode )
           {
               String db2TypeString = db2TypeNode.getTextContent();
               int sqlDataType = XmlTags.getDB2TypeNumber(db2TypeString);
               if( isSqlDataTypeLob(sqlDataType) || isSqlDataTypeXml(sqlDataType) )
               {
                   return true;
               }
           }
       }
       // Reached only when no column's attributes gave a LOB or XML type.
       return false;
       
   }
   
   /**
    *  Checks if the columns contain any LOBs or XML data types.
    * @param sqlDataTypesOfColumns SQL data types of the columns
    * @return true if any column is a LOB or XML type, false otherwise
    */
   public static boolean doColumnsContainLobOrXml(int[] sqlDataTypesOfColumns)
   {
       // A null array or a zero-length array gives false.
       if(null == sqlDataTypesOfColumns)
       {
           return false;
       }
       
       for(int i = 0; i < sqlDataTypesOfColumns.length; i++)
       {
          int sqlDataTypeOfColumn = sqlDataTypesOfColumns[i];
          // Stops at the first LOB or XML entry; for example, {497, 409} returns true at index 1
          // because 409 is the odd CLOB code.
          if( isSqlDataTypeLob(sqlDataTypeOfColumn) || isSqlDataTypeXml(sqlDataTypeOfColumn) )
          {
              return true;
          } 
       }
       
       return false;
   }
   
   /**
    * returns the JDBC type corresponding to the DB2 type
    * @boolean isDescribed - whether the data type is described or not
    * @int sqlType - the SQL type 
    * @long length - the length of the column
    * @int ccsid - the CCSID of the column
    */
   public static int mapDB2DataTypeToJDBCType(boolean isDescribed, int sqlType, long length, int ccsid)
   {
       // Clearing bit 0 folds each pair onto its even code; for example, 449 & ~1 is 448, the
       // VARCHAR case. length matters only for FLOAT, and isDescribed and ccsid only for the CHAR,
       // VARCHAR and LONG codes.
       switch( sqlType&~1 )
       {
           case DB2_SQLTYPE_FLOAT:
           {
               // Length 16 gives DECIMAL, 8 gives DOUBLE, 4 gives REAL, and any other length gives
               // 0. This reverses the REAL and DOUBLE lengths that mapDriverTypeToDB2TypeInfo
               // sets.
               if( length == 16 )
               {
                   return DECIMAL;
               }
               else if( length == 8 )
               {
                   return DOUBLE;
               }
               else if( length == 4 )
               {
                   return REAL;
               }
               else
               {
                   return 0;
               }
           }
           
           // ZONED and NUMERIC codes are both read as DECIMAL, so the NUMERIC driver constant is
           // never returned.
           case DB2_SQLTYPE_DECIMAL:
           case DB2_SQLTYPE_ZONED:
           case DB2_SQLTYPE_NUMERIC:          
               return DECIMAL;
           
           
           case DB2_SQLTYPE_BIGINT:
               return BIGINT;
               
           case DB2_SQLTYPE_INTEGER:
                return INTEGER;
                
           case DB2_SQLTYPE_SMALL:
               return SMALLINT;
               
           case DB2_SQLTYPE_CHAR:
               // A described column with CCSID 65535 or 0 is read as binary. For example,
               // isDescribed true with ccsid 65535 gives BINARY (-2), while isDescribed false
               // gives CHAR whatever the ccsid. VARCHAR and LONG below follow the same rule.
               if( isDescribed && (ccsid == 65535 || ccsid == 0) )
               {
                   return BINARY;
               }
               else
               {
                   return CHAR;
               }
               
           case DB2_SQLTYPE_VARCHAR:
               if( isDescribed && (ccsid == 65535 || ccsid == 0) )
               {
                   return VARBINARY;
               }
               else
               {
                   return VARCHAR;
               }
               
           case DB2_SQLTYPE_LONG:
               if( isDescribed && (ccsid == 65535 || ccsid == 0) )
               {
                   return LONGVARBINARY;
               }
               else
               {
                   return LONGVARCHAR;
               }
               
           // The graphic codes map to the internal GRAPHIC, VARGRAPHIC and LONGVARGRAPHIC values
           // 503 to 505.
           case DB2_SQLTYPE_GRAPHIC:
               return GRAPHIC;
               
           case DB2_SQLTYPE_VARGRAPH:
               return VARGRAPHIC;
               
           case DB2_SQLTYPE_LONGRAPH:
               return LONGVARGRAPHIC; 
               
           case DB2_SQLTYPE_CSTR:
               return CHAR;
               
           case DB2_SQLTYPE_LSTR:
               return VARCHAR;
               
           case DB2_SQLTYPE_DATE:
               return DATE;
               
           case DB2_SQLTYPE_TIME:
              return TIME;
              
           // Plain and time-zone timestamps both come back as TIMESTAMP.
           case DB2_SQLTYPE_TIMESTAMP:
           case DB2_SQLTYPE_TIMESTAMPTZ:
              return TIMESTAMP;
              
           // Locator and LOB codes map to the same driver LOB type, so the locator driver values
           // 506 to 508 are never returned.
           case DB2_SQLTYPE_BLOB_LOCATOR:
           case DB2_SQLTYPE_BLOB:
              return BLOB;
              
           case DB2_SQLTYPE_CLOB_LOCATOR:
           case DB2_SQLTYPE_CLOB:
              return CLOB;
              
           case DB2_SQLTYPE_DBCLOB_LOCATOR:
           case DB2_SQLTYPE_DBCLOB:
              return DBCLOB;
              
           case DB2_SQLTYPE_ROWID:
              return ROWID;
              
           // ROW, CURSOR and DATALINK come back as their driver constants, though
           // mapDriverTypeToDB2TypeInfo has no case for any of them.
           case DB2_SQLTYPE_ROW:
              return ROW;
              
           case DB2_SQLTYPE_VARBINARY:
              return VARBINARY;
              
           case DB2_SQLTYPE_BINARY:
              return BINARY;
              
           case DB2_SQLTYPE_XML:
              return XML;
              
           case DB2_SQLTYPE_CURSOR:
               return CURSOR;
               
           case DB2_SQLTYPE_DATALINK:
               return DATALINK;
               
           // The DECIMAL_FLOAT codes 996 and 997 give DECFLOAT whatever the length.
           case DB2_SQLTYPE_DECIMAL_FLOAT:
        	   return DECFLOAT;
        	   
           // 0 means no match; none of the constants above is 0, and it matches the 0 that the
           // forward mapping leaves in sqlTypes for unmapped types.
           default:
               return 0;
       }
   }
}
