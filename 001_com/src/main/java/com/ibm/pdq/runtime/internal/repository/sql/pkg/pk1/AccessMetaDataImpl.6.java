package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1;

import com.ibm.pdq.annotation.Metadata;
import com.ibm.pdq.runtime.generator.BaseData;
import com.ibm.pdq.runtime.generator.BaseParameterHandler;
import com.ibm.pdq.runtime.generator.BaseRowHandler;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.runtime.statement.StatementDescriptor;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation class of the AccessMetaData interface for the SQL repository
 */
@SuppressWarnings("unchecked")
public class AccessMetaDataImpl extends BaseData implements AccessMetaData {

	/**
	 * Rowhandler for read operations for getMCL4
	 */
	public static class GetMCL4RowHandler extends BaseRowHandler<Map<String, Object>> {

        /**
         * Builds a new map per row and ignores the returnObject argument. The keys are positional:
         * column 1 is stored as stmt_key, column 2 as stack_id, and so on, so the query feeding
         * this handler must select its columns in that order.
         */
        public Map<String, Object> handle(ResultSet resultSet, Map<String, Object> returnObject) throws SQLException
        {
            returnObject = new HashMap<String, Object>();
            returnObject.put("stmt_key" , resultSet.getObject(1));
            returnObject.put("stack_id" , resultSet.getObject(2));
            returnObject.put("stmt_op" , resultSet.getObject(3));
            returnObject.put("app_key" , resultSet.getObject(4));

            return returnObject;
        }
    }

	/**
	 * Operation MCL5 returns an iterator over MCL objects.
	 * The generated query for this method looks like this:
	 * select STMTQ."STMT_KEY", STMTQ."EXPRESSION" "EXPRESSION", STMTQ.QUERYTEXT QUERYTEXT, STMTQ.IS_BINDABLE, STMTQ.SPECREG, STMTQ.DEFAULTSCHEMA, STMTQ."PATH", DBINFOQ.DBPKGROOT, DBINFOQ.COLLECTIONID, DBINFOQ.CONTOKEN, DBINFOQ."VERSION", DBINFOQ.IS_BINDABLE as IB2 from STMT STMTQ left outer join DBINFO DBINFOQ on DBINFOQ."DBPKG_KEY"=STMTQ."DBPKG_KEY", METADATASOURCE_STMT MDSS, PROJECT PROJ where STMTQ."STMT_KEY" = MDSS."STMT_KEY" AND MDSS."PROJECT_KEY" = PROJ."PROJECT_KEY" AND PROJ.NAME = ?
	 */
    public Iterator<MCL> getMCL5(final String projName) {
		// The project name filters through METADATASOURCE_STMT and PROJECT with inner joins.
		// Statements not linked to the named project are not returned, and an unknown name yields
		// an empty iterator.
		return queryIterator(getMCL5StatementDescriptor, projName);
	}

	/**
	 * The SQL text, the 12-entry column name array and the per-column result metadata rows are
	 * index-aligned. The metadata uses java.sql.Types codes: 4 INTEGER, 2005 CLOB, 12 VARCHAR, 1
	 * CHAR. Adding or removing a selected column means updating every one of these arrays and the
	 * row handler together.
	 */
	@Metadata
    public static final StatementDescriptor getMCL5StatementDescriptor =
                                            StatementDescriptorForRepImpl.createStatementDescriptor(
                                                "getMCL5(String)",
                                                "select STMTQ.\"STMT_KEY\", STMTQ.\"EXPRESSION\" \"EXPRESSION\", STMTQ.QUERYTEXT QUERYTEXT, STMTQ.IS_BINDABLE, STMTQ.SPECREG, STMTQ.DEFAULTSCHEMA, STMTQ.\"PATH\", DBINFOQ.DBPKGROOT, DBINFOQ.COLLECTIONID, DBINFOQ.CONTOKEN, DBINFOQ.\"VERSION\", DBINFOQ.IS_BINDABLE as IB2 from STMT STMTQ left outer join DBINFO DBINFOQ on DBINFOQ.\"DBPKG_KEY\"=STMTQ.\"DBPKG_KEY\", METADATASOURCE_STMT MDSS, PROJECT PROJ where STMTQ.\"STMT_KEY\" = MDSS.\"STMT_KEY\" AND MDSS.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" AND PROJ.NAME = ?",
                                                new int[]{1,5,1007,2,1003,7},
                                                SqlStatementType.QUERY,
                                                new String[] {"stmt_key","expression","querytext","is_bindable","specreg","defaultschema","path","dbpkgroot","collectionid","contoken","version","ib2"},
                                                new GetMCL5ParameterHandler(),
                                                new int[][]{{12}, {255}, {0}, {1}},
                                                null,
                                                new GetMCL5RowHandler(),
                                                new int[][]{{4,2005,2005,1,2005,12,12,12,12,12,12,1},{10,2097152,2097152,1,2097152,255,255,255,255,255,255,1},{0,0,0,0,0,0,0,0,0,0,0,0},{0,1252,1252,1252,1252,1252,1252,1252,1252,1252,1252,1252}},
                                                null,
                                                "AMD",
                                                1277854581752L,
                                                "IBMPDQ",
                                                false,
                                                null,
                                                63);

    public static class GetMCL5ParameterHandler extends BaseParameterHandler {

        public void handleParameters(PreparedStatement preparedStatement, Object... params) throws SQLException {
            // Binds the project name as VARCHAR, matching the {12} type code declared for this
            // parameter in the descriptor. The cast holds because getMCL5 only ever passes its
            // String argument.
            setString(preparedStatement, 1, Types.VARCHAR, (String)params[0]);
        }
    }

    public static class GetMCL5RowHandler extends BaseRowHandler<MCL> {

        /**
         * The incoming returnObject is ignored and a fresh MCL is built for every row, so rows
         * never share state. Column positions 1 to 12 must stay in step with the SELECT list and
         * the name array in getMCL5StatementDescriptor; reordering either one silently puts values
         * into the wrong setters.
         */
        public MCL handle(ResultSet resultSet, MCL returnObject) throws SQLException {
            returnObject = new MCL();
	        returnObject.setStmt_key(getInt(resultSet, 1));
	        returnObject.setExpression((String) getString(resultSet, 2));
	        returnObject.setQuerytext((String) getString(resultSet, 3));
	        returnObject.setIs_bindable((String) getString(resultSet, 4));
	        returnObject.setSpecreg((String) getString(resultSet, 5));
	        returnObject.setDefaultschema((String) getString(resultSet, 6));
	        returnObject.setPath((String) getString(resultSet, 7));
	        // Columns 8 to 12 come from DBINFO through a left outer join. A statement with no
	        // matching DBINFO row still produces an MCL, but these five fields are null.
	        returnObject.setDbpkgroot((String) getString(resultSet, 8));
	        returnObject.setCollectionid((String) getString(resultSet, 9));
	        returnObject.setContoken((String) getString(resultSet, 10));
	        returnObject.setVersion((String) getString(resultSet, 11));
	        returnObject.setIb2((String) getString(resultSet, 12));
            return returnObject;
        }
    }
	
	/**
	 * Operation MCL6 returns an iterator over MCL objects.
	 * The generated query for this method looks like this:
	 * select STMTQ."STMT_KEY", STMTQ."EXPRESSION" "EXPRESSION", STMTQ.QUERYTEXT QUERYTEXT, STMTQ.IS_BINDABLE, STMTQ.SPECREG, STMTQ.DEFAULTSCHEMA, STMTQ."PATH", DBINFOQ.DBPKGROOT, DBINFOQ.COLLECTIONID, DBINFOQ.CONTOKEN, DBINFOQ."VERSION", DBINFOQ.IS_BINDABLE as IB2 from STMT STMTQ left outer join DBINFO DBINFOQ on DBINFOQ."DBPKG_KEY"=STMTQ."DBPKG_KEY"
	 */
    public Iterator<MCL> getMCL6() {
		// Returns every STMT row with no project filter.
		return queryIterator(getMCL6StatementDescriptor);
	}

	/**
	 * With no '?' in the SQL, the parameter handler and parameter metadata are both null.
	 */
	@Metadata
    public static final StatementDescriptor getMCL6StatementDescriptor =
                                            StatementDescriptorForRepImpl.createStatementDescriptor(
                                                "getMCL6()",
                                                "select STMTQ.\"STMT_KEY\", STMTQ.\"EXPRESSION\" \"EXPRESSION\", STMTQ.QUERYTEXT QUERYTEXT, STMTQ.IS_BINDABLE, STMTQ.SPECREG, STMTQ.DEFAULTSCHEMA, STMTQ.\"PATH\", DBINFOQ.DBPKGROOT, DBINFOQ.COLLECTIONID, DBINFOQ.CONTOKEN, DBINFOQ.\"VERSION\", DBINFOQ.IS_BINDABLE as IB2 from STMT STMTQ left outer join DBINFO DBINFOQ on DBINFOQ.\"DBPKG_KEY\"=STMTQ.\"DBPKG_KEY\"",
                                                new int[]{3,5,1007,2,1003,7},
                                                SqlStatementType.QUERY,
                                                new String[] {"stmt_key","expression","querytext","is_bindable","specreg","defaultschema","path","dbpkgroot","collectionid","contoken","version","ib2"},
                                                null,
                                                (int[][]) null,
                                                null,
                                                new GetMCL6RowHandler(),
                                                new int[][]{{4,2005,2005,1,2005,12,12,12,12,12,12,1},{10,2097152,2097152,1,2097152,255,255,255,255,255,255,1},{0,0,0,0,0,0,0,0,0,0,0,0},{0,1252,1252,1252,1252,1252,1252,1252,1252,1252,1252,1252}},
                                                null,
                                                "AMD",
                                                1277854581752L,
                                                "IBMPDQ",
                                                false,
                                                null,
                                                64);

    public static class GetMCL6RowHandler extends BaseRowHandler<MCL> {

        public MCL handle(ResultSet resultSet, MCL returnObject) throws SQLException {
            returnObject = new MCL();
	        returnObject.setStmt_key(getInt(resultSet, 1));
	        returnObject.setExpression((String) getString(resultSet, 2));
	        returnObject.setQuerytext((String) getString(resultSet, 3));
	        returnObject.setIs_bindable((String) getString(resultSet, 4));
	        returnObject.setSpecreg((String) getString(resultSet, 5));
	        returnObject.setDefaultschema((String) getString(resultSet, 6));
	        returnObject.setPath((String) getString(resultSet, 7));
	        returnObject.setDbpkgroot((String) getString(resultSet, 8));
	        returnObject.setCollectionid((String) getString(resultSet, 9));
	        returnObject.setContoken((String) getString(resultSet, 10));
	        returnObject.setVersion((String) getString(resultSet, 11));
	        returnObject.setIb2((String) getString(resultSet, 12));
            return returnObject;
        }
    }
	
	/**
	 * Operation MCL7 returns an iterator over MCL objects.
	 * The generated query for this method looks like this:
	 * select STMTQ."STMT_KEY", STMTQ."EXPRESSION" "EXPRESSION", STMTQ.QUERYTEXT QUERYTEXT, STMTQ.IS_BINDABLE, STMTQ.SPECREG, CAST(NULL as CHAR(10)) as DEFAULTSCHEMA, CAST(NULL as CHAR(10)) as "PATH", DBINFOQ.DBPKGROOT, DBINFOQ.COLLECTIONID, DBINFOQ.CONTOKEN, DBINFOQ."VERSION", DBINFOQ.IS_BINDABLE as IB2 from STMT STMTQ left outer join DBINFO DBINFOQ on DBINFOQ."DBPKG_KEY"=STMTQ."DBPKG_KEY", METADATASOURCE_STMT MDSS, PROJECT PROJ where STMTQ."STMT_KEY" = MDSS."STMT_KEY" AND MDSS."PROJECT_KEY" = PROJ."PROJECT_KEY" AND PROJ.NAME = ?
	 */
    public Iterator<MCL> getMCL7(final String projName) {
		// Same filter as getMCL5, but with defaultschema and path returned as nulls.
		return queryIterator(getMCL7StatementDescriptor, projName);
	}

	/**
	 * Differs from getMCL5StatementDescriptor only in the SQL and in result metadata for columns 6
	 * and 7. These are CHAR(10) (type 1, length 10) instead of VARCHAR, to match the CAST(NULL AS
	 * CHAR(10)) placeholders. If the casts change, these entries must change with them.
	 */
	@Metadata
    public static final StatementDescriptor getMCL7StatementDescriptor =
                                            StatementDescriptorForRepImpl.createStatementDescriptor(
                                                "getMCL7(String)",
                                                "select STMTQ.\"STMT_KEY\", STMTQ.\"EXPRESSION\" \"EXPRESSION\", STMTQ.QUERYTEXT QUERYTEXT, STMTQ.IS_BINDABLE, STMTQ.SPECREG, CAST(NULL as CHAR(10)) as DEFAULTSCHEMA, CAST(NULL as CHAR(10)) as \"PATH\", DBINFOQ.DBPKGROOT, DBINFOQ.COLLECTIONID, DBINFOQ.CONTOKEN, DBINFOQ.\"VERSION\", DBINFOQ.IS_BINDABLE as IB2 from STMT STMTQ left outer join DBINFO DBINFOQ on DBINFOQ.\"DBPKG_KEY\"=STMTQ.\"DBPKG_KEY\", METADATASOURCE_STMT MDSS, PROJECT PROJ where STMTQ.\"STMT_KEY\" = MDSS.\"STMT_KEY\" AND MDSS.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" AND PROJ.NAME = ?",
                                                new int[]{1,5,1007,2,1003,7},
                                                SqlStatementType.QUERY,
                                                new String[] {"stmt_key","expression","querytext","is_bindable","specreg","defaultschema","path","dbpkgroot","collectionid","contoken","version","ib2"},
                                                new GetMCL7ParameterHandler(),
                                                new int[][]{{12}, {255}, {0}, {1}},
                                                null,
                                                new GetMCL7RowHandler(),
                                                new int[][]{{4,2005,2005,1,2005,1,1,12,12,12,12,1},{10,2097152,2097152,1,2097152,10,10,255,255,255,255,1},{0,0,0,0,0,0,0,0,0,0,0,0},{0,1252,1252,1252,1252,1252,1252,1252,1252,1252,1252,1252}},
                                                null,
                                                "AMD",
                                                1277854581752L,
                                                "IBMPDQ",
                                                false,
                                                null,
                                                65);

    public static class GetMCL7ParameterHandler extends BaseParameterHandler {

        public void handleParameters(PreparedStatement preparedStatement, Object... params) throws SQLException {
            setString(preparedStatement, 1, Types.VARCHAR, (String)params[0]);
        }
    }

    public static class GetMCL7RowHandler extends BaseRowHandler<MCL> {

        /**
         * Same column layout as the MCL5 handler. Here defaultschema and path come from CAST(NULL
         * AS CHAR(10)) in the query, so they are always null for this operation.
         */
        public MCL handle(ResultSet resultSet, MCL returnObject) throws SQLException {
            returnObject = new MCL();
	        returnObject.setStmt_key(getInt(resultSet, 1));
	        returnObject.setExpression((String) getString(resultSet, 2));
	        returnObject.setQuerytext((String) getString(resultSet, 3));
	        returnObject.setIs_bindable((String) getString(resultSet, 4));
	        returnObject.setSpecreg((String) getString(resultSet, 5));
	        // Always null, because the query selects a typed NULL for this column. The result
	        // metadata declares it as CHAR (type 1), length 10, to match the cast.
	        returnObject.setDefaultschema((String) getString(resultSet, 6));
	        returnObject.setPath((String) getString(resultSet, 7));
	        returnObject.setDbpkgroot((String) getString(resultSet, 8));
	        returnObject.setCollectionid((String) getString(resultSet, 9));
	        returnObject.setContoken((String) getString(resultSet, 10));
	        returnObject.setVersion((String) getString(resultSet, 11));
	        returnObject.setIb2((String) getString(resultSet, 12));
            return returnObject;
        }
    }
	
	/**
	 * Operation MCL8 returns an iterator over MCL objects.
	 * The generated query for this method looks like this:
	 * select STMTQ."STMT_KEY", STMTQ."EXPRESSION" "EXPRESSION", STMTQ.QUERYTEXT QUERYTEXT, STMTQ.IS_BINDABLE, STMTQ.SPECREG, CAST(NULL as CHAR(10)) as DEFAULTSCHEMA, CAST(NULL as CHAR(10)) as "PATH", DBINFOQ.DBPKGROOT, DBINFOQ.COLLECTIONID, DBINFOQ.CONTOKEN, DBINFOQ."VERSION", DBINFOQ.IS_BINDABLE as IB2 from STMT STMTQ left outer join DBINFO DBINFOQ on DBINFOQ."DBPKG_KEY"=STMTQ."DBPKG_KEY"
	 */
    public Iterator<MCL> getMCL8() {
		return queryIterator(getMCL8StatementDescriptor);
	}

	/**
	 * Differs from getMCL6StatementDescriptor in the same two column entries as MCL7 does from
	 * MCL5. It has no parameter handler or parameter metadata, because the SQL has no markers.
	 */
	@Metadata
    public static final StatementDescriptor getMCL8StatementDescriptor =
                                            StatementDescriptorForRepImpl.createStatementDescriptor(
                                                "getMCL8()",
                                                "select STMTQ.\"STMT_KEY\", STMTQ.\"EXPRESSION\" \"EXPRESSION\", STMTQ.QUERYTEXT QUERYTEXT, STMTQ.IS_BINDABLE, STMTQ.SPECREG, CAST(NULL as CHAR(10)) as DEFAULTSCHEMA, CAST(NULL as CHAR(10)) as \"PATH\", DBINFOQ.DBPKGROOT, DBINFOQ.COLLECTIONID, DBINFOQ.CONTOKEN, DBINFOQ.\"VERSION\", DBINFOQ.IS_BINDABLE as IB2 from STMT STMTQ left outer join DBINFO DBINFOQ on DBINFOQ.\"DBPKG_KEY\"=STMTQ.\"DBPKG_KEY\"",
                                                new int[]{3,5,1007,2,1003,7},
                                                SqlStatementType.QUERY,
                                                new String[] {"stmt_key","expression","querytext","is_bindable","specreg","defaultschema","path","dbpkgroot","collectionid","contoken","version","ib2"},
                                                null,
                                                (int[][]) null,
                                                null,
                                                new GetMCL8RowHandler(),
                                                new int[][]{{4,2005,2005,1,2005,1,1,12,12,12,12,1},{10,2097152,2097152,1,2097152,10,10,255,255,255,255,1},{0,0,0,0,0,0,0,0,0,0,0,0},{0,1252,1252,1252,1252,1252,1252,1252,1252,1252,1252,1252}},
                                                null,
                                                "AMD",
                                                1277854581752L,
                                                "IBMPDQ",
                                                false,
                                                null,
                                                66);

    public static class GetMCL8RowHandler extends BaseRowHandler<MCL> {

        /**
         * Same layout as the MCL7 handler but without the project filter. Positions 6 and 7 are
         * typed NULLs, so defaultschema and path are never populated.
         */
        public MCL handle(ResultSet resultSet, MCL returnObject) throws SQLException {
            returnObject = new MCL();
	        returnObject.setStmt_key(getInt(resultSet, 1));
	        returnObject.setExpression((String) getString(resultSet, 2));
	        returnObject.setQuerytext((String) getString(resultSet, 3));
	        returnObject.setIs_bindable((String) getString(resultSet, 4));
	        returnObject.setSpecreg((String) getString(resultSet, 5));
	        // Always null, because this operation selects CAST(NULL AS CHAR(10)) for this column.
	        returnObject.setDefaultschema((String) getString(resultSet, 6));
	        returnObject.setPath((String) getString(resultSet, 7));
	        returnObject.setDbpkgroot((String) getString(resultSet, 8));
	        returnObject.setCollectionid((String) getString(resultSet, 9));
	        returnObject.setContoken((String) getString(resultSet, 10));
	        returnObject.setVersion((String) getString(resultSet, 11));
	        returnObject.setIb2((String) getString(resultSet, 12));
            return returnObject;
        }
    }
	
	/**
	 * Operation MSSC1 returns a list of java.util.Map rows.
	 * The generated query for this method looks like this:
	 * select MDSS."STMT_KEY", MDSS."METADATASRC_KEY", MDSS."PROJECT_KEY", MDSS."APP_KEY" from METADATASOURCE_STMT MDSS
	 */
    public List<Map<String, Object>> getMSSC1() {
		// Reads the whole METADATASOURCE_STMT table as a list of maps; an empty table gives an
		// empty list.
		return queryList(getMSSC1StatementDescriptor);
	}

	@Metadata
    public static final StatementDescriptor getMSSC1StatementDescriptor =
                                            StatementDescriptorForRepImpl.createStatementDescriptor(
                                                "getMSSC1()",
                                                "select MDSS.\"STMT_KEY\", MDSS.\"METADATASRC_KEY\", MDSS.\"PROJECT_KEY\", MDSS.\"APP_KEY\" from METADATASOURCE_STMT MDSS",
                                                new int[]{3,5,1007,2,1003,7},
                                                SqlStatementType.QUERY,
                                                new String[] {"stmt_key","metadatasrc_key","project_key","app_key"},
                                                null,
                                                (int[][]) null,
                                                null,
                                                new GetMSSC1RowHandler(),
                                                new int[][]{{4,4,4,4},{10,10,10,10},{0,0,0,0},{0,0,0,0}},
                                                null,
                                                "AMD",
                                                1277854581752L,
                                                "IBMPDQ",
                                                false,
                                                null,
                                                67);

    public static class GetMSSC1RowHandler extends BaseRowHandler<Map<String, Object>> {

        /**
         * Uses getObject, so each value keeps whatever Java type the driver maps the INTEGER
         * column to, and SQL NULL becomes a null map value. The key names must match the name
         * array in the descriptor.
         */
        public Map<String, Object> handle(ResultSet resultSet, Map<String,Object> returnObject) throws SQLException {
            returnObject = new HashMap<String, Object>();
            returnObject.put("stmt_key" , resultSet.getObject(1));
            returnObject.put("metadatasrc_key" , resultSet.getObject(2));
            returnObject.put("project_key" , resultSet.getObject(3));
            returnObject.put("app_key" , resultSet.getObject(4));

            return returnObject;
        }
    }

	/**
	 * Operation MSSC2 returns a list of java.util.Map rows.
	 * The generated query for this method looks like this:
	 * select MDSS."STMT_KEY", MDSS."METADATASRC_KEY", MDSS."PROJECT_KEY", MDSS."APP_KEY" from METADATASOURCE_STMT MDSS, PROJECT PROJ where MDSS."PROJECT_KEY" = PROJ."PROJECT_KEY" and PROJ.NAME = ?
	 */
    public List<Map<String, Object>> getMSSC2(final String projName) {
		// Only link rows whose project has the given name are returned.
		return queryList(getMSSC2StatementDescriptor, projName);
	}

	@Metadata
    public static final StatementDescriptor getMSSC2StatementDescriptor =
                                            StatementDescriptorForRepImpl.createStatementDescriptor(
                                                "getMSSC2(String)",
                                                "select MDSS.\"STMT_KEY\", MDSS.\"METADATASRC_KEY\", MDSS.\"PROJECT_KEY\", MDSS.\"APP_KEY\" from METADATASOURCE_STMT MDSS, PROJECT PROJ where MDSS.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" and PROJ.NAME = ? ",
                                                new int[]{1,5,1007,2,1003,7},
                                                SqlStatementType.QUERY,
                                                new String[] {"stmt_key","metadatasrc_key","project_key","app_key"},
                                                new GetMSSC2ParameterHandler(),
                                                new int[][]{{12}, {255}, {0}, {1}},
                                                null,
                                                new GetMSSC2RowHandler(),
                                                new int[][]{{4,4,4,4},{10,10,10,10},{0,0,0,0},{0,0,0,0}},
                                                null,
                                                "AMD",
                                                1277854581752L,
                                                "IBMPDQ",
                                                false,
                                                null,
                                                68);

    public static class GetMSSC2ParameterHandler extends BaseParameterHandler {

        public void handleParameters(PreparedStatement preparedStatement, Object... params) throws SQLException {
            setString(preparedStatement, 1, Types.VARCHAR, (String)params[0]);
        }
    }

    public static class GetMSSC2RowHandler extends BaseRowHandler<Map<String, Object>> {

        public Map<String, Object> handle(ResultSet resultSet, Map<String,Object> returnObject) throws SQLException {
            returnObject = new HashMap<String, Object>();
            returnObject.put("stmt_key" , resultSet.getObject(1));
            returnObject.put("metadatasrc_key" , resultSet.getObject(2));
            returnObject.put("project_key" , resultSet.getObject(3));
            returnObject.put("app_key" , resultSet.getObject(4));

            return returnObject;
        }
    }

	/**
	 * Operation MSSC3 returns a list of java.util.Map rows.
	 * The generated query for this method looks like this:
	 * select MDSS."STMT_KEY", MDSS."METADATASRC_KEY", MDSS."PROJECT_KEY", MDSS."APP_KEY" from METADATASOURCE_STMT MDSS, APP APPQ where MDSS."APP_KEY" = APPQ."APP_KEY" and APPQ.NAME = ? and APPQ."VERSION" = ?
	 */
    public List<Map<String, Object>> getMSSC3(final String name, final String version) {
		// Both arguments are required to match. Use getMSSC4 for applications whose version is
		// NULL.
		return queryList(getMSSC3StatementDescriptor, name, version);
	}

	@Metadata
    public static final StatementDescriptor getMSSC3StatementDescriptor =
                                            StatementDescriptorForRepImpl.createStatementDescriptor(
                                                "getMSSC3(String, String)",
                                                "select MDSS.\"STMT_KEY\", MDSS.\"METADATASRC_KEY\", MDSS.\"PROJECT_KEY\", MDSS.\"APP_KEY\" from METADATASOURCE_STMT MDSS, APP APPQ where MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" = ?",
                                                new int[]{1,5,1007,2,1003,7},
                                                SqlStatementType.QUERY,
                                                new String[] {"stmt_key","metadatasrc_key","project_key","app_key"},
                                                new GetMSSC3ParameterHandler(),
                                                new int[][]{{12, 12}, {255, 255}, {0, 0}, {1, 1}},
                                                null,
                                                new GetMSSC3RowHandler(),
                                                new int[][]{{4,4,4,4},{10,10,10,10},{0,0,0,0},{0,0,0,0}},
                                                null,
                                                "AMD",
                                                1277854581752L,
                                                "IBMPDQ",
                                                false,
                                                null,
                                                69);

    public static class GetMSSC3ParameterHandler extends BaseParameterHandler {

        /**
         * Parameter order must follow the markers in the SQL: name binds to position 1 (APPQ.NAME)
         * and version to position 2 (APPQ."VERSION"). The descriptor declares both as VARCHAR.
         */
        public void handleParameters(PreparedStatement preparedStatement, Object... params) throws SQLException {
            setString(preparedStatement, 1, Types.VARCHAR, (String)params[0]);
	        setString(preparedStatement, 2, Types.VARCHAR, (String)params[1]);
        }
    }

    public static class GetMSSC3RowHandler extends BaseRowHandler<Map<String, Object>> {

        public Map<String, Object> handle(ResultSet resultSet, Map<String,Object> returnObject) throws SQLException {
            returnObject = new HashMap<String, Object>();
            returnObject.put("stmt_key" , resultSet.getObject(1));
            returnObject.put("metadatasrc_key" , resultSet.getObject(2));
            returnObject.put("project_key" , resultSet.getObject(3));
            returnObject.put("app_key" , resultSet.getObject(4));

            return returnObject;
        }
    }

	/**
	 * Operation MSSC4 returns a list of java.util.Map rows.
	 * The generated query for this method looks like this:
	 * select MDSS."STMT_KEY", MDSS."METADATASRC_KEY", MDSS."PROJECT_KEY", MDSS."APP_KEY" from METADATASOURCE_STMT MDSS, APP APPQ where MDSS."APP_KEY" = APPQ."APP_KEY" and APPQ.NAME = ? and APPQ."VERSION" IS NULL
	 */
    public List<Map<String, Object>> getMSSC4(final String name) {
		return queryList(getMSSC4StatementDescriptor, name);
	}

	@Metadata
    public static final StatementDescriptor getMSSC4StatementDescriptor =
                                            StatementDescriptorForRepImpl.createStatementDescriptor(
                                                "getMSSC4(String)",
                                                "select MDSS.\"STMT_KEY\", MDSS.\"METADATASRC_KEY\", MDSS.\"PROJECT_KEY\", MDSS.\"APP_KEY\" from METADATASOURCE_STMT MDSS, APP APPQ where MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" IS NULL",
                                                new int[]{1,5,1007,2,1003,7},
                                                SqlStatementType.QUERY,
                                                new String[] {"stmt_key","metadatasrc_key","project_key","app_key"},
                                                new GetMSSC4ParameterHandler(),
                                                new int[][]{{12}, {255}, {0}, {1}},
                                                null,
                                                new GetMSSC4RowHandler(),
                                                new int[][]{{4,4,4,4},{10,10,10,10},{0,0,0,0},{0,0,0,0}},
                                                null,
                                                "AMD",
                                                1277854581752L,
                                                "IBMPDQ",
                                                false,
                                                null,
                                                70);

    public static class GetMSSC4ParameterHandler extends BaseParameterHandler {

        public void handleParameters(PreparedStatement preparedStatement, Object... params) throws SQLException {
            setString(preparedStatement, 1, Types.VARCHAR, (String)params[0]);
        }
    }

    public static class GetMSSC4RowHandler extends BaseRowHandler<Map<String, Object>> {

        public Map<String, Object> handle(ResultSet resultSet, Map<String,Object> returnObject) throws SQLException {
            returnObject = new HashMap<String, Object>();
            returnObject.put("stmt_key" , resultSet.getObject(1));
            returnObject.put("metadatasrc_key" , resultSet.getObject(2));
            returnObject.put("project_key" , resultSet.getObject(3));
            returnObject.put("app_key" , resultSet.getObject(4));

            return returnObject;
        }
    }

	/**
	 * Operation MSSC5 returns a list of java.util.Map rows.
	 */
    public List<Map<String, Object>> getMSSC5(final String projName, final String appName, final String appVersion) {
		// Arguments are passed in the order projName, appName, appVersion. They bind positionally
		// to the markers of getMSSC5StatementDescriptor, so that statement's markers must appear
		// in this order.
		return queryList(getMSSC5StatementDescriptor, projName, appName, appVersion);
	}
}
