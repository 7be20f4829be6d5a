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
 * Data-access implementation whose public methods each pair with a static StatementDescriptor
 * holding the SQL text, a parameter handler that binds the placeholders, and a row handler that
 * builds one result object per row. Each query takes exactly ten string arguments, because the SQL
 * has exactly ten placeholders.
 */
public class AccessMetaDataImpl extends BaseData implements AccessMetaData
{

    /**
     * Finds the METADATASOURCE_T rows referenced by the named projects.
     *
     * @return iterator containing the resulting rows
     */
    public Iterator<Metadatasource_t> getMetadataSourceDataByProject(final String projectName1, 
            final String projectName2, 
            final String projectName3, 
            final String projectName4, 
            final String projectName5, 
            final String projectName6, 
            final String projectName7, 
            final String projectName8, 
            final String projectName9, 
            final String projectName10)
    {
        // The ten names fill an SQL IN list. A name matches any project with that name, and a null
        // entry never equals anything in SQL, so callers with fewer than ten projects can leave
        // the remaining slots null without widening the match.
        return queryIterator(getMetadataSourceDataByProjectStatementDescriptor,
                             new Object[]
                             {
                                     projectName1, 
                                     projectName2, 
                                     projectName3, 
                                     projectName4, 
                                     projectName5, 
                                     projectName6, 
                                     projectName7, 
                                     projectName8, 
                                     projectName9, 
                                     projectName10
                             });
    }

    /**
     * The descriptor's SQL, its declared parameter types and its row-handler column order must
     * stay aligned. The first int[][] describes the ten parameters as VARCHAR (type 12) of length
     * 255, one column per placeholder. The second describes the six result columns in select
     * order. Adding or removing a placeholder means changing the method signature, the argument
     * array, this matrix and the parameter handler together.
     */
    @Metadata
    public static final StatementDescriptor getMetadataSourceDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "getMetadataSourceDataByProject(String, String, String, String, String, String, String, String, String, String)",
            "select \"METADATASRC_KEY\", \"SOURCE\", IMPORT_TIME, CONTENT_LENGTH, CONTENT, SOURCEFILE from METADATASOURCE_T MDS where MDS.\"METADATASRC_KEY\"  in (select MDSS.\"METADATASRC_KEY\" from METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\" )",
            new int[]
            {
                    1, 5, 1007, 2, 1003, 7
            }, SqlStatementType.QUERY, new String[]
            {
                    "metadatasrc_key", "source", "import_time", "content_length", "content", "sourcefile"
            }, new GetMetadataSourceDataByProjectParameterHandler(), new int[][]
            {
                    {12, 12, 12, 12, 12, 12, 12, 12, 12, 12},
                    {255, 255, 255, 255, 255, 255, 255, 255, 255, 255},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
            }, null, new GetMetadataSourceDataByProjectRowHandler(), new int[][]
            {
                    {4, 12, 93, 4, 2004, 12},
                    {10, 255, 26, 10, 1073741824, 2048},
                    {0, 0, 6, 0, 0, 0},
                    {0, 1252, 1252, 0, 0, 1252}
            }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 87);

    /**
     * Binds the ten project names to the ten IN-list placeholders in order. The parameter index is
     * one-based, as JDBC requires, so parameters[0] goes to placeholder 1.
     */
    public static class GetMetadataSourceDataByProjectParameterHandler extends BaseParameterHandler
    {
        /**
         * Each cast to String fails with ClassCastException if a caller passes a non-string
         * element. The array must hold at least ten entries, or the access to parameters[9] throws
         * ArrayIndexOutOfBoundsException.
         */
        public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException
        {
            setString(stmt, 1, Types.VARCHAR, (String) parameters[0]);
            setString(stmt, 2, Types.VARCHAR, (String) parameters[1]);
            setString(stmt, 3, Types.VARCHAR, (String) parameters[2]);
            setString(stmt, 4, Types.VARCHAR, (String) parameters[3]);
            setString(stmt, 5, Types.VARCHAR, (String) parameters[4]);
            setString(stmt, 6, Types.VARCHAR, (String) parameters[5]);
            setString(stmt, 7, Types.VARCHAR, (String) parameters[6]);
            setString(stmt, 8, Types.VARCHAR, (String) parameters[7]);
            setString(stmt, 9, Types.VARCHAR, (String) parameters[8]);
            setString(stmt, 10, Types.VARCHAR, (String) parameters[9]);
        }
    }

    public static class GetMetadataSourceDataByProjectRowHandler extends BaseRowHandler<Metadatasource_t>
    {
        /**
         * The incoming returnObject is ignored and a new Metadatasource_t is built for every row,
         * so rows never share state. Column positions 1 to 6 follow the select list order, so
         * reordering the SELECT requires reordering these calls.
         */
        public Metadatasource_t handle(final ResultSet rs, Metadatasource_t returnObject) throws SQLException
        {
            returnObject = new Metadatasource_t();
            // The key is read with getInt rather than getIntObject, unlike the other row handlers
            // in this class, so a null key is not kept as null here.
            returnObject.setMetadatasrc_key(getInt(rs, 1));
            returnObject.setSource(getString(rs, 2));
            returnObject.setImport_time(getTimestamp(rs, 3));
            returnObject.setContent_length(getInt(rs, 4));
            // CONTENT is read as raw bytes. The descriptor declares it as a large binary column
            // (type 2004) with a length of up to 1073741824, so the whole value is held in memory
            // for each row.
            returnObject.setContent(getBytes(rs, 5));
            returnObject.setSourcefile(getString(rs, 6));
            return returnObject;
        }
    }

    /**
     * Returns the METADATASOURCE_STMT_T link rows for the named projects. The ten-name IN list
     * behaves as in getMetadataSourceDataByProject. The query uses DISTINCT, so duplicate link
     * rows reached through the join are returned once.
     */
    public Iterator<Metadatasource_stmt_t> getMetadataSourceStmtDataByProject(final String projectName1, 
            final String projectName2, 
            final String projectName3, 
            final String projectName4, 
            final String projectName5, 
            final String projectName6, 
            final String projectName7, 
            final String projectName8, 
            final String projectName9, 
            final String projectName10)
    {
        return queryIterator(getMetadataSourceStmtDataByProjectStatementDescriptor,
                             new Object[]
                             {
                                     projectName1, 
                                     projectName2, 
                                     projectName3, 
                                     projectName4, 
                                     projectName5, 
                                     projectName6, 
                                     projectName7, 
                                     projectName8, 
                                     projectName9, 
                                     projectName10
                             });
    }

    /**
     * The four result columns are integer keys (type 4). The argument layout is the same as in the
     * other by-project descriptors: ten VARCHAR(255) parameters.
     */
    @Metadata
    public static final StatementDescriptor getMetadataSourceStmtDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "getMetadataSourceStmtDataByProject(String, String, String, String, String, String, String, String, String, String)",
            "select distinct MDSS.\"METADATASRC_KEY\", MDSS.\"STMT_KEY\", MDSS.\"APP_KEY\", MDSS.\"PROJECT_KEY\" from METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\" ",
            new int[]
            {
                    1, 5, 1007, 2, 1003, 7
            }, SqlStatementType.QUERY, new String[]
            {
                    "metadatasrc_key", "stmt_key", "app_key", "project_key"
            }, new GetMetadataSourceStmtDataByProjectParameterHandler(), new int[][]
            {
                    {12, 12, 12, 12, 12, 12, 12, 12, 12, 12},
                    {255, 255, 255, 255, 255, 255, 255, 255, 255, 255},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
            }, null, new GetMetadataSourceStmtDataByProjectRowHandler(), new int[][]
            {
                    {4, 4, 4, 4},
                    {10, 10, 10, 10},
                    {0, 0, 0, 0},
                    {0, 0, 0, 0}
            }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 88);

    public static class GetMetadataSourceStmtDataByProjectParameterHandler extends BaseParameterHandler
    {
        public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException
        {
            setString(stmt, 1, Types.VARCHAR, (String) parameters[0]);
            setString(stmt, 2, Types.VARCHAR, (String) parameters[1]);
            setString(stmt, 3, Types.VARCHAR, (String) parameters[2]);
            setString(stmt, 4, Types.VARCHAR, (String) parameters[3]);
            setString(stmt, 5, Types.VARCHAR, (String) parameters[4]);
            setString(stmt, 6, Types.VARCHAR, (String) parameters[5]);
            setString(stmt, 7, Types.VARCHAR, (String) parameters[6]);
            setString(stmt, 8, Types.VARCHAR, (String) parameters[7]);
            setString(stmt, 9, Types.VARCHAR, (String) parameters[8]);
            setString(stmt, 10, Types.VARCHAR, (String) parameters[9]);
        }
    }

    public static class GetMetadataSourceStmtDataByProjectRowHandler extends BaseRowHandler<Metadatasource_stmt_t>
    {
        /**
         * Keys are read as Integer objects, so a SQL NULL key stays null instead of turning into
         * 0.
         */
        public Metadatasource_stmt_t handle(final ResultSet rs, Metadatasource_stmt_t returnObject) throws SQLException
        {
            returnObject = new Metadatasource_stmt_t();
            returnObject.setMetadatasrc_key(getIntObject(rs, 1));
            returnObject.setStmt_key(getIntObject(rs, 2));
            returnObject.setApp_key(getIntObject(rs, 3));
            returnObject.setProject_key(getIntObject(rs, 4));
            return returnObject;
        }
    }

    /**
     * Arguments come as five name/version pairs. The SQL matches a group only when both its NAME
     * and VERSION equal the same pair, so the argument order must alternate name, version.
     * Swapping one pair's members matches nothing. An unused pair can be passed as nulls, since
     * comparing with null is never true.
     */
    public Iterator<Metadatasource_stmt_t> getMetadataSourceStmtDataByGroup(final String groupName1, 
            final String groupVersion1, 
            final String groupName2,
            final String groupVersion2, 
            final String groupName3, 
            final String groupVersion3, 
            final String groupName4, 
            final String groupVersion4, 
            final String groupName5, 
            final String groupVersion5)
    {
        return queryIterator(getMetadataSourceStmtDataByGroupStatementDescriptor,
                             new Object[]
                             {
                                     groupName1, 
                                     groupVersion1, 
                                     groupName2,
                                     groupVersion2, 
                                     groupName3, 
                                     groupVersion3, 
                                     groupName4, 
                                     groupVersion4, 
                                     groupName5, 
                                     groupVersion5
                             });
    }

    /**
     * The five OR'ed (NAME = ? and VERSION = ?) clauses map to placeholders 1 to 10 in pair order.
     * That is why the parameter handler binds the arguments strictly in the order the caller gave
     * them.
     */
    @Metadata
    public static final StatementDescriptor getMetadataSourceStmtDataByGroupStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "getMetadataSourceStmtDataByGroup(String, String, String, String, String, String, String, String, String, String)",
            "select distinct MDSS.\"METADATASRC_KEY\", MDSS.\"STMT_KEY\", MDSS.\"APP_KEY\", MDSS.\"PROJECT_KEY\" from METADATASOURCE_STMT_T MDSS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG where MDSS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" and ((MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?)) ",
            new int[]
            {
                    1, 5, 1007, 2, 1003, 7
            }, SqlStatementType.QUERY, new String[]
            {
                    "metadatasrc_key", "stmt_key", "app_key", "project_key"
            }, new GetMetadataSourceStmtDataByGroupParameterHandler(), new int[][]
            {
                    {12, 12, 12, 12, 12, 12, 12, 12, 12, 12},
                    {255, 255, 255, 255, 255, 255, 255, 255, 255, 255},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
            }, null, new GetMetadataSourceStmtDataByGroupRowHandler(), new int[][]
            {
                    {4, 4, 4, 4},
                    {10, 10, 10, 10},
                    {0, 0, 0, 0},
                    {0, 0, 0, 0}
            }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 89);

    /**
     * Binds the group arguments in their given order. Even indices carry names and odd indices
     * carry versions, matching the pair layout in the SQL.
     */
    public static class GetMetadataSourceStmtDataByGroupParameterHandler extends BaseParameterHandler
    {
        public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException
        {
            setString(stmt, 1, Types.VARCHAR, (String) parameters[0]);
            setString(stmt, 2, Types.VARCHAR, (String) parameters[1]);
            setString(stmt, 3, Types.VARCHAR, (String) parameters[2]);
            setString(stmt, 4, Types.VARCHAR, (String) parameters[3]);
            setString(stmt, 5, Types.VARCHAR, (String) parameters[4]);
            setString(stmt, 6, Types.VARCHAR, (String) parameters[5]);
            setString(stmt, 7, Types.VARCHAR, (String) parameters[6]);
            setString(stmt, 8, Types.VARCHAR, (String) parameters[7]);
            setString(stmt, 9, Types.VARCHAR, (String) parameters[8]);
            setString(stmt, 10, Types.VARCHAR, (String) parameters[9]);
        }
    }

    public static class GetMetadataSourceStmtDataByGroupRowHandler extends BaseRowHandler<Metadatasource_stmt_t>
    {
        public Metadatasource_stmt_t handle(final ResultSet rs, Metadatasource_stmt_t returnObject) throws SQLException
        {
            returnObject = new Metadatasource_stmt_t();
            returnObject.setMetadatasrc_key(getIntObject(rs, 1));
            returnObject.setStmt_key(getIntObject(rs, 2));
            returnObject.setApp_key(getIntObject(rs, 3));
            returnObject.setProject_key(getIntObject(rs, 4));
            return returnObject;
        }
    }

    /**
     * Returns the SRCINFO_T rows that belong to the named projects, joined on PROJECT_KEY. This
     * query has no DISTINCT; with unique project keys, each source-info row appears once per
     * matching project.
     */
    public Iterator<Srcinfo_t> getSrcInfoDataByProject(final String projectName1, 
            final String projectName2, 
            final String projectName3, 
            final String projectName4, 
            final String projectName5, 
            final String projectName6, 
            final String projectName7, 
            final String projectName8, 
            final String projectName9, 
            final String projectName10)
    {
        return queryIterator(getSrcInfoDataByProjectStatementDescriptor,
                             new Object[]
                             {
                                     projectName1, 
                                     projectName2, 
                                     projectName3, 
                                     projectName4, 
                                     projectName5, 
                                     projectName6, 
                                     projectName7, 
                                     projectName8, 
                                     projectName9, 
                                     projectName10
                             });
    }

    /**
     * The fourteen result columns and the fourteen row-handler setter calls must stay in the same
     * order. METHODSIGNATURE is declared as a character large object (type 2005) and NATIVEMETHOD
     * as a CHAR of length 5.
     */
    @Metadata
    public static final StatementDescriptor getSrcInfoDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "getSrcInfoDataByProject(String, String, String, String, String, String, String, String, String, String)",
            "select SI.\"STACK_ID\", SI.STACKTRACEORDER, SI.\"PATH\", SI.\"VERSION\", SI.\"LINENO\", SI.CLASSNAME, SI.METHODNAME, SI.METHODSIGNATURE, SI.NATIVEMETHOD, SI.JAVA_PKGNAME, SI.\"LANGUAGE\", SI.\"PROJECT_KEY\", SI.\"LABEL\", SI.LABEL_TYPE from SRCINFO_T SI, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = SI.\"PROJECT_KEY\" ",
            new int[]
            {
                    1, 5, 1007, 2, 1003, 7
            }, SqlStatementType.QUERY, new String[]
            {
                    "stack_id", "stacktraceorder", "path", "version", "lineno", "classname", "methodname", "methodsignature", "nativemethod",
                    "java_pkgname", "language", "project_key", "label", "label_type"
            }, new GetSrcInfoDataByProjectParameterHandler(), new int[][]
            {
                    {12, 12, 12, 12, 12, 12, 12, 12, 12, 12},
                    {255, 255, 255, 255, 255, 255, 255, 255, 255, 255},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
            }, null, new GetSrcInfoDataByProjectRowHandler(), new int[][]
            {
                    {4, 4, 12, 4, 4, 12, 12, 2005, 1, 12, 12, 4, 12, 12},
                    {10, 10, 2048, 10, 10, 255, 255, 10240, 5, 255, 10, 10, 255, 255},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {0, 0, 1252, 0, 0, 1252, 1252, 1252, 1252, 1252, 1252, 0, 1252, 1252}
            }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 90);

    public static class GetSrcInfoDataByProjectParameterHandler extends BaseParameterHandler
    {
        public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException
        {
            setString(stmt, 1, Types.VARCHAR, (String) parameters[0]);
            setString(stmt, 2, Types.VARCHAR, (String) parameters[1]);
            setString(stmt, 3, Types.VARCHAR, (String) parameters[2]);
            setString(stmt, 4, Types.VARCHAR, (String) parameters[3]);
            setString(stmt, 5, Types.VARCHAR, (String) parameters[4]);
            setString(stmt, 6, Types.VARCHAR, (String) parameters[5]);
            setString(stmt, 7, Types.VARCHAR, (String) parameters[6]);
            setString(stmt, 8, Types.VARCHAR, (String) parameters[7]);
            setString(stmt, 9, Types.VARCHAR, (String) parameters[8]);
            setString(stmt, 10, Types.VARCHAR, (String) parameters[9]);
        }
    }

    public static class GetSrcInfoDataByProjectRowHandler extends BaseRowHandler<Srcinfo_t>
    {
        /**
         * A new Srcinfo_t is built per row. The integer columns use getIntObject, so SQL NULLs
         * stay null.
         */
        public Srcinfo_t handle(final ResultSet rs, Srcinfo_t returnObject) throws SQLException
        {
            returnObject = new Srcinfo_t();
            returnObject.setStack_id(getIntObject(rs, 1));
            returnObject.setStacktraceorder(getIntObject(rs, 2));
            returnObject.setPath(getString(rs, 3));
            returnObject.setVersion(getIntObject(rs, 4));
            returnObject.setLineno(getIntObject(rs, 5));
            returnObject.setClassname(getString(rs, 6));
            returnObject.setMethodname(getString(rs, 7));
            returnObject.setMethodsignature(getString(rs, 8));
            returnObject.setNativemethod(getString(rs, 9));
            returnObject.setJava_pkgname(getString(rs, 10));
            returnObject.setLanguage(getString(rs, 11));
            returnObject.setProject_key(getIntObject(rs, 12));
            returnObject.setLabel(getString(rs, 13));
            returnObject.setLabel_type(getString(rs, 14));
            return returnObject;
        }
    }

    /**
     * Selects source-info rows by the stacks reachable from the groups' metadata sources. Only
     * members whose MEMBER_TYPE is 'C' or 'O' count. Arguments follow the same name/version pair
     * order as getMetadataSourceStmtDataByGroup.
     */
    public Iterator<Srcinfo_t> getSrcInfoDataByGroup(final String groupName1, 
            final String groupVersion1, 
            final String groupName2,
            final String groupVersion2, 
            final String groupName3, 
            final String groupVersion3, 
            final String groupName4, 
            final String groupVersion4, 
            final String groupName5, 
            final String groupVersion5) {
        return queryIterator(getSrcInfoDataByGroupStatementDescriptor,
                             new Object[]
                             {
                                     groupName1, 
                                     groupVersion1, 
                                     groupName2,
                                     groupVersion2, 
                                     groupName3, 
                                     groupVersion3, 
                                     groupName4, 
                                     groupVersion4, 
                                     groupName5, 
                                     groupVersion5
                             });
    }

    /**
     * Rows are filtered through an IN subquery on STACK_ID, not a direct join. As a result, each
     * SRCINFO_T row is returned at most once, even when several groups or members reach the same
     * stack.
     */
    @Metadata
    public static final StatementDescriptor getSrcInfoDataByGroupStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
            "getSrcInfoDataByGroup(String, String, String, String, String, String, String, String, String, String)",
            "select SI.\"STACK_ID\", SI.STACKTRACEORDER, SI.\"PATH\", SI.\"VERSION\", SI.\"LINENO\", SI.CLASSNAME, SI.METHODNAME, SI.METHODSIGNATURE, SI.NATIVEMETHOD, SI.JAVA_PKGNAME, SI.\"LANGUAGE\", SI.\"PROJECT_KEY\", SI.\"LABEL\", SI.LABEL_TYPE from SRCINFO_T SI where SI.\"STACK_ID\" in (select distinct STK.\"STACK_ID\" from STACK STK, METADATASOURCE_STMT_T MDSS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG where STK.\"METADATASRC_KEY\" = MDSS.\"METADATASRC_KEY\" and MDSS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.MEMBER_TYPE in ('C', 'O') and MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" and ((MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?)))",
            new int[]
            {
                    1, 5, 1007, 2, 1003, 7
            }, SqlStatementType.QUERY, new String[]
            {
                    "stack_id", "stacktraceorder", "path", "version", "lineno", "classname", "methodname",
                    "methodsignature", "nativemethod", "java_pkgname", "language", "project_key", "label", "label_type"
            }, new GetSrcInfoDataByGroupParameterHandler(), new int[][]
            {
                    {12, 12, 12, 12, 12, 12, 12, 12, 12, 12},
                    {255, 255, 255, 255, 255, 255, 255, 255, 255, 255},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
            }, null, new GetSrcInfoDataByGroupRowHandler(), new int[][]
            {
                    {4, 4, 12, 4, 4, 12, 12, 2005, 1, 12, 12, 4, 12, 12},
                    {10, 10, 2048, 10, 10, 255, 255, 10240, 5, 255, 10, 10, 255, 255},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {0, 0, 1252, 0, 0, 1252, 1252, 1252, 1252, 1252, 1252, 0, 1252, 1252}
            }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 91);

    public static class GetSrcInfoDataByGroupParameterHandler extends BaseParameterHandler
    {
        public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException
        {
            setString(stmt, 1, Types.VARCHAR, (String) parameters[0]);
            setString(stmt, 2, Types.VARCHAR, (String) parameters[1]);
            setString(stmt, 3, Types.VARCHAR, (String) parameters[2]);
            setString(stmt, 4, Types.VARCHAR, (String) parameters[3]);
            setString(stmt, 5, Types.VARCHAR, (String) parameters[4]);
            setString(stmt, 6, Types.VARCHAR, (String) parameters[5]);
            setString(stmt, 7, Types.VARCHAR, (String) parameters[6]);
            setString(stmt, 8, Types.VARCHAR, (String) parameters[7]);
            setString(stmt, 9, Types.VARCHAR, (String) parameters[8]);
            setString(stmt, 10, Types.VARCHAR, (String) parameters[9]);
        }
    }

    public static class GetSrcInfoDataByGroupRowHandler extends BaseRowHandler<Srcinfo_t>
    {
        public Srcinfo_t handle(final ResultSet rs, Srcinfo_t returnObject) throws SQLException
        {
            returnObject = new Srcinfo_t();
            returnObject.setStack_id(getIntObject(rs, 1));
            returnObject.setStacktraceorder(getIntObject(rs, 2));
            returnObject.setPath(getString(rs, 3));
            returnObject.setVersion(getIntObject(rs, 4));
            returnObject.setLineno(getIntObject(rs, 5));
            returnObject.setClassname(getString(rs, 6));
            returnObject.setMethodname(getString(rs, 7));
            returnObject.setMethodsignature(getString(rs, 8));
            returnObject.setNativemethod(getString(rs, 9));
            returnObject.setJava_pkgname(getString(rs, 10));
            returnObject.setLanguage(getString(rs, 11));
            returnObject.setProject_key(getIntObject(rs, 12));
            returnObject.setLabel(getString(rs, 13));
            returnObject.setLabel_type(getString(rs, 14));
            return returnObject;
        }
    }

    /**
     * Get Stack data <BR>
     * projectName1 : <BR>
     * projectName2 : (... up to 10 args)
     */
    public Iterator<Stack_t> getStackDataByProject(final String projectName1, 
            final String projectName2, 
            final String projectName3, 
            final String projectName4, 
            final String projectName5, 
            final String projectName6, 
            final String projectName7, 
            final String projectName8, 
            final String projectName9, 
            final String projectName10) {
    // Like the other by-project methods, this passes exactly ten names in placeholder order to the
    // descriptor named here.
    return queryIterator(getStackDataByProjectStatementDescriptor,
                             new Object[]
                             {
                                     projectName1, 
                                     projectName2, 
                                     projectName3, 
                                     projectName4, 
                                     projectName5, 
                                     projectName6, 
                                     projectName7, 
                                     projectName8, 
                                     projectName9, 
                                     projectName10
                             });
}

}
