package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1;

import com.ibm.pdq.annotation.Metadata;
import com.ibm.pdq.runtime.generator.BaseData;
import com.ibm.pdq.runtime.generator.BaseParameterHandler;
import com.ibm.pdq.runtime.generator.BaseRowHandler;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl;
import com.ibm.pdq.runtime.statement.StatementDescriptor;
import java.util.Iterator;

/**
 * Query methods over the repository tables. Each one pairs a public method with a static
 * StatementDescriptor, a parameter handler and a row handler. The SQL text, the placeholder count,
 * the handler bindings and the select list must all be changed together. Nothing in the descriptor
 * checks that they agree.
 */
public class AccessMetaDataImpl extends BaseData implements AccessMetaData
{
    /**
     * The IN subquery returns each STACK_T row at most once, however many METADATASOURCE_STMT_T
     * rows match it. The group variant below uses a plain join instead, so it can return the same
     * stack more than once.
     */
    @Metadata
    public static final StatementDescriptor getStackDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
"getStackDataByProject(String, String, String, String, String, String, String, String, String, String)",
"select \"STACK_ID\", \"METADATASRC_KEY\" from STACK_T S where S.\"METADATASRC_KEY\"  " +
"in (select distinct MDSS.\"METADATASRC_KEY\" from METADATASOURCE_STMT_T MDSS, " +
"PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\") ", 
new int[]{1, 5, 1007, 2, 1003, 7},
com.ibm.pdq.runtime.statement.SqlStatementType.QUERY,
new String[]{"stack_id","metadatasrc_key"}, new GetStackDataByProjectParameterHandler(), 
new int[][]{
{12,12,12,12,12,12,12,12,12,12},{255,255,255,255,255,255,255,255,255,255},{0,0,0,0,0,0,0,0,0,0},{1,1,1,1,1,1,1,1,1,1},}, null,             
new GetStackDataByProjectRowHandler(), 
new int[][]{{4,4},{10,10},{0,0},{0,0},},  null, "AMD", 1277854581752L, "IBMPDQ", false, null,92);      

    public static class GetStackDataByProjectParameterHandler extends BaseParameterHandler {
        /**
         * Binds ten VARCHAR values to placeholders 1 to 10, taken from parameters[0] to
         * parameters[9]. Fewer than ten entries throws ArrayIndexOutOfBoundsException. An entry
         * that is not a String throws ClassCastException. A null entry is bound as a VARCHAR null.
         * Under SQL comparison rules, NAME in (..., NULL, ...) never matches on that slot. Unused
         * slots can therefore be null without widening the result.
         */
        public void handleParameters(java.sql.PreparedStatement stmt, Object... parameters) throws java.sql.SQLException { 
            setString(stmt,  1, java.sql.Types.VARCHAR, (String)parameters[0]);
            setString(stmt,  2, java.sql.Types.VARCHAR, (String)parameters[1]);
            setString(stmt,  3, java.sql.Types.VARCHAR, (String)parameters[2]);
            setString(stmt,  4, java.sql.Types.VARCHAR, (String)parameters[3]);
            setString(stmt,  5, java.sql.Types.VARCHAR, (String)parameters[4]);
            setString(stmt,  6, java.sql.Types.VARCHAR, (String)parameters[5]);
            setString(stmt,  7, java.sql.Types.VARCHAR, (String)parameters[6]);
            setString(stmt,  8, java.sql.Types.VARCHAR, (String)parameters[7]);
            setString(stmt,  9, java.sql.Types.VARCHAR, (String)parameters[8]);
            setString(stmt,  10, java.sql.Types.VARCHAR, (String)parameters[9]);
        }
    }

    public static class GetStackDataByProjectRowHandler extends BaseRowHandler<Stack_t> {
        /**
         * The incoming returnObject is ignored, and a new instance is built for every row. Column
         * indexes follow the select list, so 1 is STACK_ID and 2 is METADATASRC_KEY. Reordering
         * the SQL columns requires reordering these calls.
         */
        public Stack_t handle(java.sql.ResultSet rs, Stack_t returnObject) throws java.sql.SQLException {         
          returnObject = new Stack_t();
          returnObject.setStack_id(getInt(rs, 1));
          returnObject.setMetadatasrc_key(getInt(rs, 2));
          return returnObject;
      }
    }
    
    public Iterator<Stack_t> getStackDataByGroup(String groupName1, String groupVersion1, String groupName2, 
		String groupVersion2, String groupName3, String groupVersion3, 
		String groupName4, String groupVersion4, String groupName5, 
		String groupVersion5) {
        // The array order must follow the SQL placeholder order exactly: name1, version1, name2,
        // version2, and so on. The handler binds by position only.
        return queryIterator(getStackDataByGroupStatementDescriptor, new Object[] {groupName1, groupVersion1, groupName2, 
		groupVersion2, groupName3, groupVersion3, 
		groupName4, groupVersion4, groupName5, 
		groupVersion5
});
    }
    /**
     * This is a join with no DISTINCT. A stack whose metadata source belongs to several matching
     * groups, or appears as several member rows, comes back once per match. For example, one
     * source in two of the listed groups yields two identical rows. Callers that need unique
     * stacks must remove duplicates themselves. Only members whose MEMBER_TYPE is 'C' or 'O' are
     * considered.
     */
    @Metadata
    public static final StatementDescriptor getStackDataByGroupStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
"getStackDataByGroup(String, String, String, String, String, String, String, String, String, String)",
"select \"STACK_ID\", S.\"METADATASRC_KEY\" from STACK_T S, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG where S.\"METADATASRC_KEY\" " +
"= MDGM.\"METADATASRC_KEY\" and MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" " +
"and MDGM.MEMBER_TYPE in ('C', 'O') and ((MG.NAME = ? and MG.\"VERSION\" = ?) or " +
"(MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and " +
"MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?))   ", 
new int[]{1, 5, 1007, 2, 1003, 7},
com.ibm.pdq.runtime.statement.SqlStatementType.QUERY,
new String[]{"stack_id","metadatasrc_key"}, new GetStackDataByGroupParameterHandler(), 
new int[][]{
{12,12,12,12,12,12,12,12,12,12},{255,255,255,255,255,255,255,255,255,255},{0,0,0,0,0,0,0,0,0,0},{1,1,1,1,1,1,1,1,1,1},}, null,             
new GetStackDataByGroupRowHandler(), 
new int[][]{{4,4},{10,10},{0,0},{0,0},},  null, "AMD", 1277854581752L, "IBMPDQ", false, null,93);      

    public static class GetStackDataByGroupParameterHandler extends BaseParameterHandler {
        public void handleParameters(java.sql.PreparedStatement stmt, Object... parameters) throws java.sql.SQLException { 
            // Group queries take their arguments as alternating name and version pairs. Position 1
            // fills the first MG.NAME placeholder and position 2 fills the MG."VERSION"
            // placeholder beside it, and so on for all five pairs. Swapping the order of the
            // arguments silently pairs the wrong name with the wrong version.
            setString(stmt,  1, java.sql.Types.VARCHAR, (String)parameters[0]);
            setString(stmt,  2, java.sql.Types.VARCHAR, (String)parameters[1]);
            setString(stmt,  3, java.sql.Types.VARCHAR, (String)parameters[2]);
            setString(stmt,  4, java.sql.Types.VARCHAR, (String)parameters[3]);
            setString(stmt,  5, java.sql.Types.VARCHAR, (String)parameters[4]);
            setString(stmt,  6, java.sql.Types.VARCHAR, (String)parameters[5]);
            setString(stmt,  7, java.sql.Types.VARCHAR, (String)parameters[6]);
            setString(stmt,  8, java.sql.Types.VARCHAR, (String)parameters[7]);
            setString(stmt,  9, java.sql.Types.VARCHAR, (String)parameters[8]);
            setString(stmt,  10, java.sql.Types.VARCHAR, (String)parameters[9]);
        }
    }

    public static class GetStackDataByGroupRowHandler extends BaseRowHandler<Stack_t> {
        public Stack_t handle(java.sql.ResultSet rs, Stack_t returnObject) throws java.sql.SQLException {         
          returnObject = new Stack_t();
          returnObject.setStack_id(getInt(rs, 1));
          returnObject.setMetadatasrc_key(getInt(rs, 2));
          return returnObject;
      }
    }
    
    /**
     * Takes up to ten project names. Pass null for any slot that is not needed, because every slot
     * is always bound.
     */
    public Iterator<Src_stmt_t> getSrcStmtDataByProject(String projectName1, String projectName2, String projectName3, 
		String projectName4, String projectName5, String projectName6, 
		String projectName7, String projectName8, String projectName9, 
		String projectName10) {
        return queryIterator(getSrcStmtDataByProjectStatementDescriptor, new Object[] {projectName1, projectName2, projectName3, 
		projectName4, projectName5, projectName6, 
		projectName7, projectName8, projectName9, 
		projectName10
});
    }
    /**
     * This returns every source statement of the stacks linked to the named projects through
     * SRCINFO_T. The inner DISTINCT together with the IN subquery means each SRC_STMT_T row
     * appears at most once.
     */
    @Metadata
    public static final StatementDescriptor getSrcStmtDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
"getSrcStmtDataByProject(String, String, String, String, String, String, String, String, String, String)",
"select SS.\"STMT_KEY\", SS.STMT_OP, SS.\"STACK_ID\", SS.\"APP_KEY\" from SRC_STMT_T SS " +
"WHERE SS.\"STACK_ID\" in (select distinct SRCINFO.\"STACK_ID\" from SRCINFO_T SRCINFO, " +
"PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" " +
"= SRCINFO.\"PROJECT_KEY\" )", 
new int[]{1, 5, 1007, 2, 1003, 7},
com.ibm.pdq.runtime.statement.SqlStatementType.QUERY,
new String[]{"stmt_key", "stmt_op", "stack_id", "app_key"}, new GetSrcStmtDataByProjectParameterHandler(), 
new int[][]{
{12,12,12,12,12,12,12,12,12,12},{255,255,255,255,255,255,255,255,255,255},{0,0,0,0,0,0,0,0,0,0},{1,1,1,1,1,1,1,1,1,1},}, null,             
new GetSrcStmtDataByProjectRowHandler(), 
new int[][]{{4,12,4,4},{10,255,10,10},{0,0,0,0},{0,1252,0,0},},  null, "AMD", 1277854581752L, "IBMPDQ", false, null,94);      

    public static class GetSrcStmtDataByProjectParameterHandler extends BaseParameterHandler {
        public void handleParameters(java.sql.PreparedStatement stmt, Object... parameters) throws java.sql.SQLException { 
            setString(stmt,  1, java.sql.Types.VARCHAR, (String)parameters[0]);
            setString(stmt,  2, java.sql.Types.VARCHAR, (String)parameters[1]);
            setString(stmt,  3, java.sql.Types.VARCHAR, (String)parameters[2]);
            setString(stmt,  4, java.sql.Types.VARCHAR, (String)parameters[3]);
            setString(stmt,  5, java.sql.Types.VARCHAR, (String)parameters[4]);
            setString(stmt,  6, java.sql.Types.VARCHAR, (String)parameters[5]);
            setString(stmt,  7, java.sql.Types.VARCHAR, (String)parameters[6]);
            setString(stmt,  8, java.sql.Types.VARCHAR, (String)parameters[7]);
            setString(stmt,  9, java.sql.Types.VARCHAR, (String)parameters[8]);
            setString(stmt,  10, java.sql.Types.VARCHAR, (String)parameters[9]);
        }
    }

    public static class GetSrcStmtDataByProjectRowHandler extends BaseRowHandler<Src_stmt_t> {
        /**
         * Columns are read by position: 1 STMT_KEY, 2 STMT_OP, 3 STACK_ID, 4 APP_KEY. The integer
         * columns are read with getIntObject, whereas the Stack_t and App_t handlers use getInt.
         */
        public Src_stmt_t handle(java.sql.ResultSet rs, Src_stmt_t returnObject) throws java.sql.SQLException {         
          returnObject = new Src_stmt_t();
          returnObject.setStmt_key(getIntObject(rs, 1));
          returnObject.setStmt_op(getString(rs, 2));
          returnObject.setStack_id(getIntObject(rs, 3));
          returnObject.setApp_key(getIntObject(rs, 4));
          return returnObject;
      }
    }
    
    /**
     * Takes up to five name and version pairs in placeholder order. The result may contain
     * duplicates; see the descriptor below.
     */
    public Iterator<Src_stmt_t> getSrcStmtDataByGroup(String groupName1, String groupVersion1, String groupName2, 
		String groupVersion2, String groupName3, String groupVersion3, 
		String groupName4, String groupVersion4, String groupName5, 
		String groupVersion5) {
        return queryIterator(getSrcStmtDataByGroupStatementDescriptor, new Object[] {groupName1, groupVersion1, groupName2, 
		groupVersion2, groupName3, groupVersion3, 
		groupName4, groupVersion4, groupName5, 
		groupVersion5
});
    }
    /**
     * This is a four-table join without DISTINCT. A statement is repeated once for each matching
     * group membership of its stack's metadata source.
     */
    @Metadata
    public static final StatementDescriptor getSrcStmtDataByGroupStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
"getSrcStmtDataByGroup(String, String, String, String, String, String, String, String, String, String)",
"select SS.\"STMT_KEY\", SS.STMT_OP, SS.\"STACK_ID\", SS.\"APP_KEY\" from SRC_STMT_T SS, " +
"STACK_T S, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG " +
"where SS.\"STACK_ID\" = S.\"STACK_ID\" and S.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" " +
"and MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" and MDGM.MEMBER_TYPE in ('C', 'O') " +
"and ((MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or " +
"(MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or " +
"(MG.NAME = ? and MG.\"VERSION\" = ?))  ", 
new int[]{1, 5, 1007, 2, 1003, 7},
com.ibm.pdq.runtime.statement.SqlStatementType.QUERY,
new String[]{"stmt_key", "stmt_op", "stack_id", "app_key"}, new GetSrcStmtDataByGroupParameterHandler(), 
new int[][]{
{12,12,12,12,12,12,12,12,12,12},{255,255,255,255,255,255,255,255,255,255},{0,0,0,0,0,0,0,0,0,0},{1,1,1,1,1,1,1,1,1,1},}, null,             
new GetSrcStmtDataByGroupRowHandler(), 
new int[][]{{4,12,4,4},{10,255,10,10},{0,0,0,0},{0,1252,0,0},},  null, "AMD", 1277854581752L, "IBMPDQ", false, null,95);      

    public static class GetSrcStmtDataByGroupParameterHandler extends BaseParameterHandler {
        public void handleParameters(java.sql.PreparedStatement stmt, Object... parameters) throws java.sql.SQLException { 
            // A null name or version makes that whole pair's AND condition not true. Callers with
            // fewer than five groups can leave the remaining pairs null.
            setString(stmt,  1, java.sql.Types.VARCHAR, (String)parameters[0]);
            setString(stmt,  2, java.sql.Types.VARCHAR, (String)parameters[1]);
            setString(stmt,  3, java.sql.Types.VARCHAR, (String)parameters[2]);
            setString(stmt,  4, java.sql.Types.VARCHAR, (String)parameters[3]);
            setString(stmt,  5, java.sql.Types.VARCHAR, (String)parameters[4]);
            setString(stmt,  6, java.sql.Types.VARCHAR, (String)parameters[5]);
            setString(stmt,  7, java.sql.Types.VARCHAR, (String)parameters[6]);
            setString(stmt,  8, java.sql.Types.VARCHAR, (String)parameters[7]);
            setString(stmt,  9, java.sql.Types.VARCHAR, (String)parameters[8]);
            setString(stmt,  10, java.sql.Types.VARCHAR, (String)parameters[9]);
        }
    }

    public static class GetSrcStmtDataByGroupRowHandler extends BaseRowHandler<Src_stmt_t> {
        public Src_stmt_t handle(java.sql.ResultSet rs, Src_stmt_t returnObject) throws java.sql.SQLException {         
          returnObject = new Src_stmt_t();
          returnObject.setStmt_key(getIntObject(rs, 1));
          returnObject.setStmt_op(getString(rs, 2));
          returnObject.setStack_id(getIntObject(rs, 3));
          returnObject.setApp_key(getIntObject(rs, 4));
          return returnObject;
      }
    }
    
    public Iterator<App_t> getAppDataByProject(String projectName1, String projectName2, String projectName3, 
		String projectName4, String projectName5, String projectName6, 
		String projectName7, String projectName8, String projectName9, 
		String projectName10) {
        return queryIterator(getAppDataByProjectStatementDescriptor, new Object[] {projectName1, projectName2, projectName3, 
		projectName4, projectName5, projectName6, 
		projectName7, projectName8, projectName9, 
		projectName10
});
    }
    /**
     * SELECT DISTINCT over the join collapses the many METADATASOURCE_STMT_T rows that share an
     * APP_KEY. Without it, each application would be returned once per matching statement source.
     */
    @Metadata
    public static final StatementDescriptor getAppDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
"getAppDataByProject(String, String, String, String, String, String, String, String, String, String)",
"select distinct A.\"APP_KEY\", A.NAME, A.\"VERSION\" from APP_T A, METADATASOURCE_STMT_T MDSS, " +
"PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\" " +
"and MDSS.\"APP_KEY\" = A.\"APP_KEY\"", 
new int[]{1, 5, 1007, 2, 1003, 7},
com.ibm.pdq.runtime.statement.SqlStatementType.QUERY,
new String[]{"app_key", "name", "version"}, new GetAppDataByProjectParameterHandler(), 
new int[][]{
{12,12,12,12,12,12,12,12,12,12},{255,255,255,255,255,255,255,255,255,255},{0,0,0,0,0,0,0,0,0,0},{1,1,1,1,1,1,1,1,1,1},}, null,             
new GetAppDataByProjectRowHandler(), 
new int[][]{{4,12,12},{10,255,255},{0,0,0},{0,1252,1252},},  null, "AMD", 1277854581752L, "IBMPDQ", false, null,96);      

    public static class GetAppDataByProjectParameterHandler extends BaseParameterHandler {
        public void handleParameters(java.sql.PreparedStatement stmt, Object... parameters) throws java.sql.SQLException { 
            setString(stmt,  1, java.sql.Types.VARCHAR, (String)parameters[0]);
            setString(stmt,  2, java.sql.Types.VARCHAR, (String)parameters[1]);
            setString(stmt,  3, java.sql.Types.VARCHAR, (String)parameters[2]);
            setString(stmt,  4, java.sql.Types.VARCHAR, (String)parameters[3]);
            setString(stmt,  5, java.sql.Types.VARCHAR, (String)parameters[4]);
            setString(stmt,  6, java.sql.Types.VARCHAR, (String)parameters[5]);
            setString(stmt,  7, java.sql.Types.VARCHAR, (String)parameters[6]);
            setString(stmt,  8, java.sql.Types.VARCHAR, (String)parameters[7]);
            setString(stmt,  9, java.sql.Types.VARCHAR, (String)parameters[8]);
            setString(stmt,  10, java.sql.Types.VARCHAR, (String)parameters[9]);
        }
    }

    public static class GetAppDataByProjectRowHandler extends BaseRowHandler<App_t> {
        /**
         * Columns are read by position: 1 APP_KEY, 2 NAME, 3 VERSION. A new App_t is created for
         * every row.
         */
        public App_t handle(java.sql.ResultSet rs, App_t returnObject) throws java.sql.SQLException {         
          returnObject = new App_t();
          returnObject.setApp_key(getInt(rs, 1));
          returnObject.setName(getString(rs, 2));
          returnObject.setVersion(getString(rs, 3));
          return returnObject;
      }
    }
    
    public Iterator<App_t> getAppDataByGroup(String groupName1, String groupVersion1, String groupName2, 
		String groupVersion2, String groupName3, String groupVersion3, 
		String groupName4, String groupVersion4, String groupName5, 
		String groupVersion5) {
        return queryIterator(getAppDataByGroupStatementDescriptor, new Object[] {groupName1, groupVersion1, groupName2, 
		groupVersion2, groupName3, groupVersion3, 
		groupName4, groupVersion4, groupName5, 
		groupVersion5
});
    }
    /**
     * Uniqueness comes from the IN subquery here, not from DISTINCT on the outer select. Each
     * APP_T row appears at most once even when it matches several groups.
     */
    @Metadata
    public static final StatementDescriptor getAppDataByGroupStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor(
"getAppDataByGroup(String, String, String, String, String, String, String, String, String, String)",
"select A.\"APP_KEY\", A.NAME, A.\"VERSION\" from APP_T A where A.\"APP_KEY\" in (select distinct " +
"MDSS.\"APP_KEY\" from  METADATASOURCE_STMT_T MDSS, METADATAGROUPMEMBERS_T MDGM, " +
"METADATAGROUP_T MG where  MDSS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and " +
"MDGM.MEMBER_TYPE in ('C', 'O') and MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" and " +
"( (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or " +
"(MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or " +
"(MG.NAME = ? and MG.\"VERSION\" = ?))) ", 
new int[]{1, 5, 1007, 2, 1003, 7},
com.ibm.pdq.runtime.statement.SqlStatementType.QUERY,
new String[]{"app_key", "name", "version"}, new GetAppDataByGroupParameterHandler(), 
new int[][]{
{12,12,12,12,12,12,12,12,12,12},{255,255,255,255,255,255,255,255,255,255},{0,0,0,0,0,0,0,0,0,0},{1,1,1,1,1,1,1,1,1,1},}, null,             
new GetAppDataByGroupRowHandler(), 
new int[][]{{4,12,12},{10,255,255},{0,0,0},{0,1252,1252},},  null, "AMD", 1277854581752L, "IBMPDQ", false, null,97);      

    public static class GetAppDataByGroupParameterHandler extends BaseParameterHandler {
        public void handleParameters(java.sql.PreparedStatement stmt, Object... parameters) throws java.sql.SQLException { 
            setString(stmt,  1, java.sql.Types.VARCHAR, (String)parameters[0]);
            setString(stmt,  2, java.sql.Types.VARCHAR, (String)parameters[1]);
            setString(stmt,  3, java.sql.Types.VARCHAR, (String)parameters[2]);
            setString(stmt,  4, java.sql.Types.VARCHAR, (String)parameters[3]);
            setString(stmt,  5, java.sql.Types.VARCHAR, (String)parameters[4]);
            setString(stmt,  6, java.sql.Types.VARCHAR, (String)parameters[5]);
            setString(stmt,  7, java.sql.Types.VARCHAR, (String)parameters[6]);
            setString(stmt,  8, java.sql.Types.VARCHAR, (String)parameters[7]);
            setString(stmt,  9, java.sql.Types.VARCHAR, (String)parameters[8]);
            setString(stmt,  10, java.sql.Types.VARCHAR, (String)parameters[9]);
        }
    }

    public static class GetAppDataByGroupRowHandler extends BaseRowHandler<App_t> {
        public App_t handle(java.sql.ResultSet rs, App_t returnObject) throws java.sql.SQLException {         
          returnObject = new App_t();
          returnObject.setApp_key(getInt(rs, 1));
          returnObject.setName(getString(rs, 2));
          returnObject.setVersion(getString(rs, 3));
          return returnObject;
      }
    }
    
    /**
     * Takes the same ten project name slots as the other project queries and passes them in order
     * to the statement's parameter handler.
     */
    public Iterator<Stmt_t> getStmtDataByProject(String projectName1, String projectName2, String projectName3, 
		String projectName4, String projectName5, String projectName6, 
		String projectName7, String projectName8, String projectName9, 
		String projectName10) {
        return queryIterator(getStmtDataByProjectStatementDescriptor, new Object[] {projectName1, projectName2, projectName3, 
		projectName4, projectName5, projectName6, 
		projectName7, projectName8, projectName9, 
		projectName10
});
    }
}
