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
import java.util.Iterator;

/**
 * Gives access to repository metadata: statement descriptors and query methods for statements,
 * dependency table entries and database information, together with their parameter and row handlers.
 */
public class AccessMetaDataImpl extends BaseData implements AccessMetaData {

    /**
     * The ten markers in "PROJ.NAME in (?,...)" must match the ten String parameters in the
     * signature, the ten setString calls in the parameter handler and the ten entries in each row
     * of the parameter array. Adding or removing a project slot means changing all four together.
     */
    @Metadata
    public static final StatementDescriptor getStmtDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "getStmtDataByProject(String, String, String, String, String, String, String, String, String, String)",
            "select S.\"STMT_KEY\", S.\"EXPRESSION\", S.QUERYTEXT, S.QUERYTEXTTYPE, S.STATEMENTTYPE, S.EXPRESSIONTYPE, S.PROCESSEDSQLTEXT, S.TOTALCOST, S.CARDINALITY, S.JOINCOUNT, S.SECTIONNUM, S.ID, S.TBSCANCOUNT, S.IXSCANCOUNT, S.\"DBPKG_KEY\", S.IS_BINDABLE, S.DEFAULTSCHEMA, S.\"PATH\", S.SPECREG, S.EXECOUNT, S.LASTUSEDTS from STMT_T S , METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\" and MDSS.\"STMT_KEY\" = S.\"STMT_KEY\"",
            new int[]{1, 5, 1007, 2, 1003, 7}, SqlStatementType.QUERY,
            new String[]{"stmt_key", "expression", "querytext", "querytexttype", "statementtype", "expressiontype",
            "processedsqltext", "totalcost", "cardinality", "joincount", "sectionnum", "id", "tbscancount",
            "ixscancount", "dbpkg_key", "is_bindable", "defaultschema", "path", "specreg", "execount", "lastusedts"},
            new GetStmtDataByProjectParameterHandler(),
            new int[][]{{12, 12, 12, 12, 12, 12, 12, 12, 12, 12}, {255, 255, 255, 255, 255, 255, 255, 255, 255, 255},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}}, null, new GetStmtDataByProjectRowHandler(),
            new int[][]{{4, 2005, 2005, 1, 1, 1, 2005, 8, -5, 4, 4, 12, 4, 4, 4, 1, 12, 12, 2005, 4, 12},
            {10, 2097152, 2097152, 1, 6, 1, 2097152, 15, 19, 10, 10, 255, 10, 10, 10, 1, 255, 255, 2097152, 10, 255},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 1252, 1252, 1252, 1252, 1252, 1252, 0, 0, 0, 0, 1252, 0, 0, 0, 1252, 1252, 1252, 1252, 0, 1252}}, null,
            "AMD", 1277854581752L, "IBMPDQ", false, null, 98);

    /** The GetStmtDataByProject parameter handler class. */
    public static class GetStmtDataByProjectParameterHandler extends BaseParameterHandler
    {
        /**
         * This method sets the input parameters using the setter methods in BaseParameterHandler.
         *
         * @param stmt the SQL statement
         * @param parms a list of input parameter values
         * @throws java.sql.SQLException
         */
        public void handleParameters(PreparedStatement stmt, Object...parms) throws SQLException {
            // Parameter indexes are 1-based in JDBC while parms is 0-based, so marker n gets
            // parms[n - 1]. A call with fewer than ten values fails with
            // ArrayIndexOutOfBoundsException. A value that is not a String fails on the cast with
            // ClassCastException.
            setString(stmt, 1, Types.VARCHAR, (String) parms[0]);
            setString(stmt, 2, Types.VARCHAR, (String) parms[1]);
            setString(stmt, 3, Types.VARCHAR, (String) parms[2]);
            setString(stmt, 4, Types.VARCHAR, (String) parms[3]);
            setString(stmt, 5, Types.VARCHAR, (String) parms[4]);
            setString(stmt, 6, Types.VARCHAR, (String) parms[5]);
            setString(stmt, 7, Types.VARCHAR, (String) parms[6]);
            setString(stmt, 8, Types.VARCHAR, (String) parms[7]);
            setString(stmt, 9, Types.VARCHAR, (String) parms[8]);
            setString(stmt, 10, Types.VARCHAR, (String) parms[9]);
        }
    }

    /** The GetStmtDataByProject row handler class.
    */
    public static class GetStmtDataByProjectRowHandler extends BaseRowHandler<Stmt_t>
    {
        /**
         * This method sets Stmt_t fields while iterating through each row in the result set
         * using the getter methods in BaseRowHandler.
         *
         * @param rs the result set
         * @param rt a Stmt_t return object
         * @return a Stmt_t object
         * @throws java.sql.SQLException
         */
        public Stmt_t handle(ResultSet rs, Stmt_t rt) throws SQLException
        {
            // A fresh object is built for every row and the passed-in rt is ignored. Objects
            // already handed to the caller are therefore never changed by later rows.
            rt = new Stmt_t();
            // Column 1 is read with getInt rather than getIntObject, so a SQL NULL key cannot be
            // told apart from whatever getInt returns for it. The other numeric columns use object
            // getters, so NULL stays null.
            rt.setStmt_key(getInt(rs, 1));
            rt.setExpression(getString(rs, 2));
            rt.setQuerytext(getString(rs, 3));
            rt.setQuerytexttype(getString(rs, 4));
            rt.setStatementtype(getString(rs, 5));
            rt.setExpressiontype(getString(rs, 6));
            rt.setProcessedsqltext(getString(rs, 7));
            rt.setTotalcost(getDoubleObject(rs, 8));
            rt.setCardinality(getLongObject(rs, 9));
            rt.setJoincount(getIntObject(rs, 10));
            rt.setSectionnum(getIntObject(rs, 11));
            rt.setId(getString(rs, 12));
            rt.setTbscancount(getIntObject(rs, 13));
            rt.setIxscancount(getIntObject(rs, 14));
            rt.setDbpkg_key(getIntObject(rs, 15));
            rt.setIs_bindable(getString(rs, 16));
            rt.setDefaultschema(getString(rs, 17));
            rt.setPath(getString(rs, 18));
            rt.setSpecreg(getString(rs, 19));
            rt.setExecount(getIntObject(rs, 20));
            rt.setLastusedts(getString(rs, 21));
            return rt;
        }
    }

    /**
     * Same result columns, handlers and metadata arrays as the project query; only the SQL and the
     * trailing number 99 differ. The subquery with "in" and "distinct" keeps a statement from
     * showing up once per matching group or member row.
     */
    @Metadata
    public static final StatementDescriptor getStmtDataByGroupStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "getStmtDataByGroup(String, String, String, String, String, String, String, String, String, String)",
            "select S.\"STMT_KEY\", S.\"EXPRESSION\", S.QUERYTEXT, S.QUERYTEXTTYPE, S.STATEMENTTYPE, S.EXPRESSIONTYPE, S.PROCESSEDSQLTEXT, S.TOTALCOST, S.CARDINALITY, S.JOINCOUNT, S.SECTIONNUM, S.ID, S.TBSCANCOUNT, S.IXSCANCOUNT, S.\"DBPKG_KEY\", S.IS_BINDABLE, S.DEFAULTSCHEMA, S.\"PATH\", S.SPECREG, S.EXECOUNT, S.LASTUSEDTS from STMT_T S where S.\"STMT_KEY\" in (select distinct MDSS.\"STMT_KEY\" from METADATASOURCE_STMT_T MDSS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG where  MDSS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.MEMBER_TYPE in ('C', 'O') and MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" and ((MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?)) ) ",
            new int[]{1, 5, 1007, 2, 1003, 7}, SqlStatementType.QUERY,
            new String[]{"stmt_key", "expression", "querytext", "querytexttype", "statementtype", "expressiontype",
            "processedsqltext", "totalcost", "cardinality", "joincount", "sectionnum", "id", "tbscancount",
            "ixscancount", "dbpkg_key", "is_bindable", "defaultschema", "path", "specreg", "execount", "lastusedts"},
            new GetStmtDataByGroupParameterHandler(),
            new int[][]{{12, 12, 12, 12, 12, 12, 12, 12, 12, 12}, {255, 255, 255, 255, 255, 255, 255, 255, 255, 255},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}}, null, new GetStmtDataByGroupRowHandler(),
            new int[][]{{4, 2005, 2005, 1, 1, 1, 2005, 8, -5, 4, 4, 12, 4, 4, 4, 1, 12, 12, 2005, 4, 12},
            {10, 2097152, 2097152, 1, 6, 1, 2097152, 15, 19, 10, 10, 255, 10, 10, 10, 1, 255, 255, 2097152, 10, 255},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 1252, 1252, 1252, 1252, 1252, 1252, 0, 0, 0, 0, 1252, 0, 0, 0, 1252, 1252, 1252, 1252, 0, 1252}}, null,
            "AMD", 1277854581752L, "IBMPDQ", false, null, 99);

    /** The GetStmtDataByGroup parameter handler class. */
    public static class GetStmtDataByGroupParameterHandler extends BaseParameterHandler
    {
        /**
         * This method sets the input parameters using the setter methods in BaseParameterHandler.
         *
         * @param stmt the SQL statement
         * @param parms a list of input parameter values
         * @throws java.sql.SQLException
         */
        public void handleParameters(PreparedStatement stmt, Object...parms) throws SQLException {
            // The order is name, version, name, version and so on, following the (MG.NAME = ? and
            // MG."VERSION" = ?) pairs in the SQL. Swapping two lines would compare names with
            // versions.
            setString(stmt, 1, Types.VARCHAR, (String) parms[0]);
            setString(stmt, 2, Types.VARCHAR, (String) parms[1]);
            setString(stmt, 3, Types.VARCHAR, (String) parms[2]);
            setString(stmt, 4, Types.VARCHAR, (String) parms[3]);
            setString(stmt, 5, Types.VARCHAR, (String) parms[4]);
            setString(stmt, 6, Types.VARCHAR, (String) parms[5]);
            setString(stmt, 7, Types.VARCHAR, (String) parms[6]);
            setString(stmt, 8, Types.VARCHAR, (String) parms[7]);
            setString(stmt, 9, Types.VARCHAR, (String) parms[8]);
            setString(stmt, 10, Types.VARCHAR, (String) parms[9]);
        }
    }

    /** The GetStmtDataByGroup row handler class.
    */
    public static class GetStmtDataByGroupRowHandler extends BaseRowHandler<Stmt_t>
    {
        /**
         * This method sets Stmt_t fields while iterating through each row in the result set
         * using the getter methods in BaseRowHandler.
         *
         * @param rs the result set
         * @param rt a Stmt_t return object
         * @return a Stmt_t object
         * @throws java.sql.SQLException
         */
        public Stmt_t handle(ResultSet rs, Stmt_t rt) throws SQLException
        {
            // A new Stmt_t is made for every row; the rt argument is never reused.
            rt = new Stmt_t();
            // As in the project handler, the key column uses getInt and the remaining numeric
            // columns use object getters so NULL survives as null.
            rt.setStmt_key(getInt(rs, 1));
            rt.setExpression(getString(rs, 2));
            rt.setQuerytext(getString(rs, 3));
            rt.setQuerytexttype(getString(rs, 4));
            rt.setStatementtype(getString(rs, 5));
            rt.setExpressiontype(getString(rs, 6));
            rt.setProcessedsqltext(getString(rs, 7));
            rt.setTotalcost(getDoubleObject(rs, 8));
            rt.setCardinality(getLongObject(rs, 9));
            rt.setJoincount(getIntObject(rs, 10));
            rt.setSectionnum(getIntObject(rs, 11));
            rt.setId(getString(rs, 12));
            rt.setTbscancount(getIntObject(rs, 13));
            rt.setIxscancount(getIntObject(rs, 14));
            rt.setDbpkg_key(getIntObject(rs, 15));
            rt.setIs_bindable(getString(rs, 16));
            rt.setDefaultschema(getString(rs, 17));
            rt.setPath(getString(rs, 18));
            rt.setSpecreg(getString(rs, 19));
            rt.setExecount(getIntObject(rs, 20));
            rt.setLastusedts(getString(rs, 21));
            return rt;
        }
    }

    /**
     * Each name and version pair is matched together, so a group name only counts with the version
     * passed next to it. The SQL uses "=", so a null pair matches no group and callers can leave
     * unused pairs null.
     */
    public Iterator<Stmt_t> getStmtDataByGroup(String groupName, String groupVersion, String groupName2, String groupVersion2, String groupName3, String groupVersion3, String groupName4, String groupVersion4, String groupName5, String groupVersion5)
    {
        // The array order must follow the SQL markers: each name comes straight before its
        // version.
        return queryIterator(getStmtDataByGroupStatementDescriptor, new Object[]{groupName, groupVersion, groupName2, groupVersion2, groupName3, groupVersion3, groupName4, groupVersion4, groupName5, groupVersion5});
    }

    /**
     * The join with METADATASOURCE_STMT_T can reach the same DEPTAB_T row through several
     * projects; "distinct" over all four columns folds those into one row.
     */
    @Metadata
    public static final StatementDescriptor getDeptabDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "getDeptabDataByProject(String, String, String, String, String, String, String, String, String, String)",
            "select distinct DEPTABQ.SCHEMANAME, DEPTABQ.TABLENAME, DEPTABQ.COLUMNNAME, DEPTABQ.\"STMT_KEY\" from DEPTAB_T DEPTABQ, METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\" and MDSS.\"STMT_KEY\" = DEPTABQ.\"STMT_KEY\"",
            new int[]{1, 5, 1007, 2, 1003, 7}, SqlStatementType.QUERY,
            new String[]{"schemaname", "tablename", "columnname", "stmt_key"},
            new GetDeptabDataByProjectParameterHandler(),
            new int[][]{{12, 12, 12, 12, 12, 12, 12, 12, 12, 12}, {255, 255, 255, 255, 255, 255, 255, 255, 255, 255},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}}, null,
            new GetDeptabDataByProjectRowHandler(),
            new int[][]{{12, 12, 12, 4}, {255, 255, 255, 10}, {0, 0, 0, 0}, {1252, 1252, 1252, 0}}, null, "AMD",
            1277854581752L, "IBMPDQ", false, null, 100);

    /** The GetDeptabDataByProject parameter handler class. */
    public static class GetDeptabDataByProjectParameterHandler extends BaseParameterHandler
    {
        /**
         * This method sets the input parameters using the setter methods in BaseParameterHandler.
         *
         * @param stmt the SQL statement
         * @param parms a list of input parameter values
         * @throws java.sql.SQLException
         */
        public void handleParameters(PreparedStatement stmt, Object...parms) throws SQLException {
            // Markers 1 to 10 take project names in order, and parms must hold at least ten
            // entries.
            setString(stmt, 1, Types.VARCHAR, (String) parms[0]);
            setString(stmt, 2, Types.VARCHAR, (String) parms[1]);
            setString(stmt, 3, Types.VARCHAR, (String) parms[2]);
            setString(stmt, 4, Types.VARCHAR, (String) parms[3]);
            setString(stmt, 5, Types.VARCHAR, (String) parms[4]);
            setString(stmt, 6, Types.VARCHAR, (String) parms[5]);
            setString(stmt, 7, Types.VARCHAR, (String) parms[6]);
            setString(stmt, 8, Types.VARCHAR, (String) parms[7]);
            setString(stmt, 9, Types.VARCHAR, (String) parms[8]);
            setString(stmt, 10, Types.VARCHAR, (String) parms[9]);
        }
    }

    /** The GetDeptabDataByProject row handler class.
    */
    public static class GetDeptabDataByProjectRowHandler extends BaseRowHandler<Deptab_t>
    {
        /**
         * This method sets Deptab_t fields while iterating through each row in the result set
         * using the getter methods in BaseRowHandler.
         *
         * @param rs the result set
         * @param rt a Deptab_t return object
         * @return a Deptab_t object
         * @throws java.sql.SQLException
         */
        public Deptab_t handle(ResultSet rs, Deptab_t rt) throws SQLException
        {
            // A new Deptab_t is made for every row; the rt argument is not filled in.
            rt = new Deptab_t();
            rt.setSchemaname(getString(rs, 1));
            rt.setTablename(getString(rs, 2));
            rt.setColumnname(getString(rs, 3));
            // Here stmt_key is read with getIntObject, so a NULL key stays null. The statement row
            // handlers read the same column with getInt.
            rt.setStmt_key(getIntObject(rs, 4));
            return rt;
        }
    }

    /**
     * The SQL uses "in" with "=", so a null project name matches nothing; callers needing fewer
     * than ten projects can pass null in the unused slots.
     */
    public Iterator<Deptab_t> getDeptabDataByProject(String projectName, String projectName2, String projectName3, String projectName4, String projectName5, String projectName6, String projectName7, String projectName8, String projectName9, String projectName10)
    {
        // The array has exactly ten entries in marker order, one per project slot in the "in"
        // list.
        return queryIterator(getDeptabDataByProjectStatementDescriptor, new Object[]{projectName, projectName2, projectName3, projectName4, projectName5, projectName6, projectName7, projectName8, projectName9, projectName10});
    }

    /**
     * Both the outer select and the subquery use "distinct", so a dependency row is returned once
     * even when its statement is reached through several groups.
     */
    @Metadata
    public static final StatementDescriptor getDeptabDataByGroupStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "getDeptabDataByGroup(String, String, String, String, String, String, String, String, String, String)",
            "select distinct D.SCHEMANAME, D.TABLENAME, D.COLUMNNAME, D.\"STMT_KEY\" from DEPTAB_T D where D.\"STMT_KEY\" in (select distinct MDSS.\"STMT_KEY\" from METADATASOURCE_STMT_T MDSS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG where  MDSS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.MEMBER_TYPE in ('C', 'O') and MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" and ((MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?)) )",
            new int[]{1, 5, 1007, 2, 1003, 7}, SqlStatementType.QUERY,
            new String[]{"schemaname", "tablename", "columnname", "stmt_key"},
            new GetDeptabDataByGroupParameterHandler(),
            new int[][]{{12, 12, 12, 12, 12, 12, 12, 12, 12, 12}, {255, 255, 255, 255, 255, 255, 255, 255, 255, 255},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}}, null, new GetDeptabDataByGroupRowHandler(),
            new int[][]{{12, 12, 12, 4}, {255, 255, 255, 10}, {0, 0, 0, 0}, {1252, 1252, 1252, 0}}, null, "AMD",
            1277854581752L, "IBMPDQ", false, null, 101);

    /** The GetDeptabDataByGroup parameter handler class. */
    public static class GetDeptabDataByGroupParameterHandler extends BaseParameterHandler
    {
        /**
         * This method sets the input parameters using the setter methods in BaseParameterHandler.
         *
         * @param stmt the SQL statement
         * @param parms a list of input parameter values
         * @throws java.sql.SQLException
         */
        public void handleParameters(PreparedStatement stmt, Object...parms) throws SQLException {
            // Odd markers take group names and even markers take versions, matching the pairs in
            // the SQL.
            setString(stmt, 1, Types.VARCHAR, (String) parms[0]);
            setString(stmt, 2, Types.VARCHAR, (String) parms[1]);
            setString(stmt, 3, Types.VARCHAR, (String) parms[2]);
            setString(stmt, 4, Types.VARCHAR, (String) parms[3]);
            setString(stmt, 5, Types.VARCHAR, (String) parms[4]);
            setString(stmt, 6, Types.VARCHAR, (String) parms[5]);
            setString(stmt, 7, Types.VARCHAR, (String) parms[6]);
            setString(stmt, 8, Types.VARCHAR, (String) parms[7]);
            setString(stmt, 9, Types.VARCHAR, (String) parms[8]);
            setString(stmt, 10, Types.VARCHAR, (String) parms[9]);
        }
    }

    /** The GetDeptabDataByGroup row handler class.
    */
    public static class GetDeptabDataByGroupRowHandler extends BaseRowHandler<Deptab_t>
    {
        /**
         * This method sets Deptab_t fields while iterating through each row in the result set
         * using the getter methods in BaseRowHandler.
         *
         * @param rs the result set
         * @param rt a Deptab_t return object
         * @return a Deptab_t object
         * @throws java.sql.SQLException
         */
        public Deptab_t handle(ResultSet rs, Deptab_t rt) throws SQLException
        {
            // A new Deptab_t is made for every row; the rt argument is not filled in.
            rt = new Deptab_t();
            rt.setSchemaname(getString(rs, 1));
            rt.setTablename(getString(rs, 2));
            rt.setColumnname(getString(rs, 3));
            rt.setStmt_key(getIntObject(rs, 4));
            return rt;
        }
    }

    public Iterator<Deptab_t> getDeptabDataByGroup(String groupName, String groupVersion, String groupName2, String groupVersion2, String groupName3, String groupVersion3, String groupName4, String groupVersion4, String groupName5, String groupVersion5)
    {
        // Names and versions are interleaved here to match the pair order in the SQL.
        return queryIterator(getDeptabDataByGroupStatementDescriptor, new Object[]{groupName, groupVersion, groupName2, groupVersion2, groupName3, groupVersion3, groupName4, groupVersion4, groupName5, groupVersion5});
    }

    /**
     * The descriptor for this query is referenced here but does not appear in this class, unlike
     * the other three public query methods.
     */
    public Iterator<Dbinfo_t> getDBInfoDataByProject(String projectName, String projectName2, String projectName3, String projectName4, String projectName5, String projectName6, String projectName7, String projectName8, String projectName9, String projectName10)
    {
        return queryIterator(getDBInfoDataByProjectStatementDescriptor, new Object[]{projectName, projectName2, projectName3, projectName4, projectName5, projectName6, projectName7, projectName8, projectName9, projectName10});
    }

}
