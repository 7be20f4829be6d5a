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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AccessMetaDataImpl extends BaseData implements AccessMetaData {
  
  @Metadata
  public static final StatementDescriptor getMSSC5StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getMSSC5(String, String, String)", "select MDSS.\"STMT_KEY\", MDSS.\"METADATASRC_KEY\", MDSS.\"PROJECT_KEY\", MDSS.\"APP_KEY\" from METADATASOURCE_STMT MDSS, PROJECT PROJ, APP APPQ where MDSS.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" and PROJ.NAME = ? and MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" = ?", new int[]{1,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"stmt_key","metadatasrc_key","project_key","app_key"},
  new GetMSSC5ParameterHandler(), new int[][]{new int[]{12,12,12},new int[]{255,255,255},new int[]{0,0,0},new int[]{1,1,1}}, null, new GetMSSC5RowHandler(), new int[][]{new int[]{4,4,4,4},new int[]{10,10,10,10},new int[]{0,0,0,0},new int[]{0,0,0,0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 71);
  
  public static class GetMSSC5ParameterHandler extends BaseParameterHandler {
          @Override
          public void handleParameters(PreparedStatement stmt, Object... inputs) throws SQLException {
            // Positions follow the order of the three placeholders: project name, application
            // name, application version.
            int pos = 1;
            // The 12 passed here and in the descriptor's parameter table is the java.sql.Types
            // code for VARCHAR.
            setString(stmt, pos++, 12, (String) inputs[0]);
            setString(stmt, pos++, 12, (String) inputs[1]);
            setString(stmt, pos++, 12, (String) inputs[2]);
          }
  }
  public static class GetMSSC5RowHandler extends BaseRowHandler<Map<String,Object>> {
          @Override
          public Map<String,Object> handle(ResultSet rs, Map<String,Object> returnObject) throws SQLException {
                  // A fresh map is built for every row, so the incoming returnObject is ignored
                  // and maps already returned are never changed by a later row.
                  returnObject = new HashMap<String,Object>();
                  // Keys are the lower-case column labels given in the descriptor; column indexes
                  // 1 to 4 follow the select list order.
                  returnObject.put("stmt_key", rs.getObject(1));
                  returnObject.put("metadatasrc_key", rs.getObject(2));
                  returnObject.put("project_key", rs.getObject(3));
                  returnObject.put("app_key", rs.getObject(4));
                  return returnObject;
          }
  }

  @Override
  public List<Map<String,Object>> getMSSC6(String name1, String name2) {
    return queryList(getMSSC6StatementDescriptor, name1, name2);
  }
  @Metadata
  public static final StatementDescriptor getMSSC6StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getMSSC6(String, String)", "select MDSS.\"STMT_KEY\", MDSS.\"METADATASRC_KEY\", MDSS.\"PROJECT_KEY\", MDSS.\"APP_KEY\" from METADATASOURCE_STMT MDSS, PROJECT PROJ, APP APPQ where MDSS.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" and PROJ.NAME = ? and MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" IS NULL", new int[]{1,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"stmt_key","metadatasrc_key","project_key","app_key"},
  new GetMSSC6ParameterHandler(), new int[][]{new int[]{12,12},new int[]{255,255},new int[]{0,0},new int[]{1,1}}, null, new GetMSSC6RowHandler(), new int[][]{new int[]{4,4,4,4},new int[]{10,10,10,10},new int[]{0,0,0,0},new int[]{0,0,0,0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 72);
  
  public static class GetMSSC6ParameterHandler extends BaseParameterHandler {
          @Override
          public void handleParameters(PreparedStatement stmt, Object... inputs) throws SQLException {
            // Two placeholders only, project name then application name; the version test is fixed
            // as IS NULL in the SQL text.
            int pos = 1;
            setString(stmt, pos++, 12, (String) inputs[0]);
            setString(stmt, pos++, 12, (String) inputs[1]);
          }
  }
  public static class GetMSSC6RowHandler extends BaseRowHandler<Map<String,Object>> {
          @Override
          public Map<String,Object> handle(ResultSet rs, Map<String,Object> returnObject) throws SQLException {
                  returnObject = new HashMap<String,Object>();
                  returnObject.put("stmt_key", rs.getObject(1));
                  returnObject.put("metadatasrc_key", rs.getObject(2));
                  returnObject.put("project_key", rs.getObject(3));
                  returnObject.put("app_key", rs.getObject(4));
                  return returnObject;
          }
  }

  @Override
  public Iterator<SED> getSED(String projectName) {
    return queryIterator(getSEDStatementDescriptor, projectName);
  }
  @Metadata
  public static final StatementDescriptor getSEDStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getSED(String)", "select QUERYTEXT, TOTALCOST, CARDINALITY, JOINCOUNT, TBSCANCOUNT, IXSCANCOUNT, DEFAULTSCHEMA from STMT STMTQ, METADATASOURCE_STMT MDSS, PROJECT PROJ where STMTQ.\"STMT_KEY\" = MDSS.\"STMT_KEY\" and MDSS.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" and TOTALCOST is not null and PROJ.NAME = ?", new int[]{1,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"querytext","totalcost","cardinality","joincount","tbscancount","ixscancount","defaultschema"},
  new GetSEDParameterHandler(), new int[][]{new int[]{12},new int[]{255},new int[]{0},new int[]{1}}, null, new GetSEDRowHandler(), new int[][]{new int[]{2005,8,-5,4,4,4,12},new int[]{2097152,15,19,10,10,10,255},new int[]{0,0,0,0,0,0,0},new int[]{1252,0,0,0,0,0,1252}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 73);
  
  public static class GetSEDParameterHandler extends BaseParameterHandler {
          @Override
          public void handleParameters(PreparedStatement stmt, Object... inputs) throws SQLException {
            int pos = 1;
            setString(stmt, pos++, 12, (String) inputs[0]);
          }
  }
  public static class GetSEDRowHandler extends BaseRowHandler<SED> {
          @Override
          public SED handle(ResultSet rs, SED returnObject) throws SQLException {
                  // A new SED is created per row; the column indexes 1 to 7 must stay aligned with
                  // the select list QUERYTEXT through DEFAULTSCHEMA.
                  returnObject = new SED();
                  returnObject.setQuerytext(getString(rs, 1));
                  // The object getters are used for numeric columns so that a NULL value becomes
                  // null instead of zero; the query already excludes rows with a null TOTALCOST.
                  returnObject.setTotalcost(getDoubleObject(rs, 2));
                  returnObject.setCardinality(getLongObject(rs, 3));
                  returnObject.setJoincount(getIntObject(rs, 4));
                  returnObject.setTbscancount(getIntObject(rs, 5));
                  returnObject.setIxscancount(getIntObject(rs, 6));
                  returnObject.setDefaultschema(getString(rs, 7));
                  return returnObject;
          }
  }

  
  /**
   * Unlike the other handlers, this one fills the bean it is given instead of creating one, so it
   * fails if the caller passes a null bean; only column 1 is read, as the contact key.
   */
  protected static class InsertCWRowHandler extends BaseRowHandler<Contact_t> {
        @Override
        public Contact_t handle(ResultSet rs, Contact_t bean) throws SQLException {
          bean.setContact_key(getInt(rs, 1));
          return bean;
        }
  }
  @Override
  public int deleteDBIWDB2() {
    return update(deleteDBIWDB2StatementDescriptor);
  }
  @Metadata
  public static final StatementDescriptor deleteDBIWDB2StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("deleteDBIWDB2()", "delete from DBINFO_T where \"DBPKG_KEY\" not in ( select distinct S.\"DBPKG_KEY\" from STMT S )", new int[]{3}, SqlStatementType.DELETE, null, null,(int[][]) null, null, null, (int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 74);
  @Override
  public int deleteSWDB2(String projectName) {
    return update(deleteSWDB2StatementDescriptor, projectName);
  }
  @Metadata
  public static final StatementDescriptor deleteSWDB2StatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("deleteSWDB2(String)", "delete from STMT_T where \"STMT_KEY\" in (select MDSS.\"STMT_KEY\" from METADATASOURCE_STMT MDSS, PROJECT PROJ where MDSS.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" AND PROJ.NAME = ? )", new int[]{1}, SqlStatementType.DELETE, null, new DeleteSWDB2ParameterHandler(), new int[][]{new int[]{12},new int[]{255},new int[]{0},new int[]{1}}, null,null, (int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 75);
  
  public static class DeleteSWDB2ParameterHandler extends BaseParameterHandler {
          @Override
          public void handleParameters(PreparedStatement stmt, Object... inputs) throws SQLException {
            int pos = 1;
            setString(stmt, pos++, 12, (String) inputs[0]);
          }
  }

  @Override
  public List<Map<String,Object>> getDBIWD_DBINFO_T() {
    return queryList(getDBIWD_DBINFO_TStatementDescriptor);
  }
  @Metadata
  public static final StatementDescriptor getDBIWD_DBINFO_TStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getDBIWD_DBINFO_T()", "select distinct \"DBPKG_KEY\" from DBINFO_T", new int[]{3,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"dbpkg_key"},null, (int[][]) null, null, new GetDBIWD_DBINFO_TRowHandler(), new int[][]{new int[]{4},new int[]{10},new int[]{0},new int[]{0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 76);
  
  public static class GetDBIWD_DBINFO_TRowHandler extends BaseRowHandler<Map<String,Object>> {
          @Override
          public Map<String,Object> handle(ResultSet rs, Map<String,Object> returnObject) throws SQLException {
                  returnObject = new HashMap<String,Object>();
                  returnObject.put("dbpkg_key", rs.getObject(1));
                  return returnObject;
          }
  }

  @Override
  public List<Map<String,Object>> getDBIWD_STMT_T() {
    return queryList(getDBIWD_STMT_TStatementDescriptor);
  }
  @Metadata
  public static final StatementDescriptor getDBIWD_STMT_TStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getDBIWD_STMT_T()", "select distinct \"DBPKG_KEY\" from STMT_T", new int[]{3,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"dbpkg_key"},null, (int[][]) null, null, new GetDBIWD_STMT_TRowHandler(), new int[][]{new int[]{4},new int[]{10},new int[]{0},new int[]{0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 77);
  
  public static class GetDBIWD_STMT_TRowHandler extends BaseRowHandler<Map<String,Object>> {
          @Override
          public Map<String,Object> handle(ResultSet rs, Map<String,Object> returnObject) throws SQLException {
                  returnObject = new HashMap<String,Object>();
                  returnObject.put("dbpkg_key", rs.getObject(1));
                  return returnObject;
          }
  }

  @Override
  public int deleteDBIWD(int dbpkgKeysIn1, int dbpkgKeysIn2, int dbpkgKeysIn3, int dbpkgKeysIn4, int dbpkgKeysIn5, int dbpkgKeysIn6, int dbpkgKeysIn7, int dbpkgKeysIn8, int dbpkgKeysIn9, int dbpkgKeysIn10, int dbpkgKeysIn11, int dbpkgKeysIn12, int dbpkgKeysIn13, int dbpkgKeysIn14, int dbpkgKeysIn15, int dbpkgKeysIn16, int dbpkgKeysIn17, int dbpkgKeysIn18, int dbpkgKeysIn19, int dbpkgKeysIn20) {
    // Binds exactly twenty keys, one per placeholder in the IN list; a caller with fewer keys must
    // still fill all twenty, since each argument is a primitive int and cannot be null.
    return update(deleteDBIWDStatementDescriptor, dbpkgKeysIn1, dbpkgKeysIn2, dbpkgKeysIn3, dbpkgKeysIn4, dbpkgKeysIn5, dbpkgKeysIn6, dbpkgKeysIn7, dbpkgKeysIn8, dbpkgKeysIn9, dbpkgKeysIn10, dbpkgKeysIn11, dbpkgKeysIn12, dbpkgKeysIn13, dbpkgKeysIn14, dbpkgKeysIn15, dbpkgKeysIn16, dbpkgKeysIn17, dbpkgKeysIn18, dbpkgKeysIn19, dbpkgKeysIn20);
  }
  @Metadata
  public static final StatementDescriptor deleteDBIWDStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("deleteDBIWD(int, int, int, int, int, int, int, int, int, int, int, int, int, int, int, int, int, int, int, int)", "delete from DBINFO_T where \"DBPKG_KEY\" IN (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new int[]{1}, SqlStatementType.DELETE, null, new DeleteDBIWDParameterHandler(), new int[][]{new int[]{4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4},new int[]{10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10},new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},new int[]{1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1}}, null,null, (int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 78);
  
  public static class DeleteDBIWDParameterHandler extends BaseParameterHandler {
          @Override
          public void handleParameters(PreparedStatement stmt, Object... inputs) throws SQLException {
            // Twenty placeholders are bound in order from position 1; each inputs[i] arrives boxed
            // from the int arguments of deleteDBIWD, so the Integer cast holds and no value is
            // null.
            int pos = 1;
            setInteger(stmt, pos++, 4, (Integer) inputs[0]);
            setInteger(stmt, pos++, 4, (Integer) inputs[1]);
            setInteger(stmt, pos++, 4, (Integer) inputs[2]);
            setInteger(stmt, pos++, 4, (Integer) inputs[3]);
            setInteger(stmt, pos++, 4, (Integer) inputs[4]);
            setInteger(stmt, pos++, 4, (Integer) inputs[5]);
            setInteger(stmt, pos++, 4, (Integer) inputs[6]);
            setInteger(stmt, pos++, 4, (Integer) inputs[7]);
            setInteger(stmt, pos++, 4, (Integer) inputs[8]);
            setInteger(stmt, pos++, 4, (Integer) inputs[9]);
            setInteger(stmt, pos++, 4, (Integer) inputs[10]);
            setInteger(stmt, pos++, 4, (Integer) inputs[11]);
            setInteger(stmt, pos++, 4, (Integer) inputs[12]);
            setInteger(stmt, pos++, 4, (Integer) inputs[13]);
            setInteger(stmt, pos++, 4, (Integer) inputs[14]);
            setInteger(stmt, pos++, 4, (Integer) inputs[15]);
            setInteger(stmt, pos++, 4, (Integer) inputs[16]);
            setInteger(stmt, pos++, 4, (Integer) inputs[17]);
            setInteger(stmt, pos++, 4, (Integer) inputs[18]);
            setInteger(stmt, pos++, 4, (Integer) inputs[19]);
          }
  }

  @Override
  public List<Map<String,Object>> getSWD(String projectName) {
    return queryList(getSWDStatementDescriptor, projectName);
  }
  @Metadata
  public static final StatementDescriptor getSWDStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getSWD(String)", "select distinct MDSS.\"STMT_KEY\" from METADATASOURCE_STMT MDSS, PROJECT PROJ where MDSS.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" AND PROJ.NAME = ? ", new int[]{1,5,1007,2,1003,7}, SqlStatementType.QUERY, new String[]{"stmt_key"},
  new GetSWDParameterHandler(), new int[][]{new int[]{12},new int[]{255},new int[]{0},new int[]{1}}, null, new GetSWDRowHandler(), new int[][]{new int[]{4},new int[]{10},new int[]{0},new int[]{0}}, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 79);
  
  public static class GetSWDParameterHandler extends BaseParameterHandler {
          @Override
          public void handleParameters(PreparedStatement stmt, Object... inputs) throws SQLException {
            int pos = 1;
            setString(stmt, pos++, 12, (String) inputs[0]);
          }
  }
  public static class GetSWDRowHandler extends BaseRowHandler<Map<String,Object>> {
          @Override
          public Map<String,Object> handle(ResultSet rs, Map<String,Object> returnObject) throws SQLException {
                  // A new single-entry map per row, keyed by the column label stmt_key.
                  returnObject = new HashMap<String,Object>();
                  returnObject.put("stmt_key", rs.getObject(1));
                  return returnObject;
          }
  }

  @Override
  public int deleteSWD(int stmtKeysIn1, int stmtKeysIn2, int stmtKeysIn3, int stmtKeysIn4, int stmtKeysIn5, int stmtKeysIn6, int stmtKeysIn7, int stmtKeysIn8, int stmtKeysIn9, int stmtKeysIn10, int stmtKeysIn11, int stmtKeysIn12, int stmtKeysIn13, int stmtKeysIn14, int stmtKeysIn15, int stmtKeysIn16, int stmtKeysIn17, int stmtKeysIn18, int stmtKeysIn19, int stmtKeysIn20) {
    // Same fixed shape as deleteDBIWD: exactly twenty statement keys fill the twenty placeholders
    // of the IN list, so repeating a key is the only way to pass fewer distinct ones.
    return update(deleteSWDStatementDescriptor, stmtKeysIn1, stmtKeysIn2, stmtKeysIn3, stmtKeysIn4, stmtKeysIn5, stmtKeysIn6, stmtKeysIn7, stmtKeysIn8, stmtKeysIn9, stmtKeysIn10, stmtKeysIn11, stmtKeysIn12, stmtKeysIn13, stmtKeysIn14, stmtKeysIn15, stmtKeysIn16, stmtKeysIn17, stmtKeysIn18, stmtKeysIn19, stmtKeysIn20);
  }
  @Metadata
  public static final StatementDescriptor deleteSWDStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("deleteSWD(int, int, int, int, int, int, int, int, int, int, int, int, int, int, int, int, int, int, int, int)", "delete from STMT_T where \"STMT_KEY\" IN (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new int[]{1}, SqlStatementType.DELETE, null, new DeleteSWDParameterHandler(), new int[][]{new int[]{4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4},new int[]{10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10},new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},new int[]{1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1}}, null,null, (int[][]) null, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 80);
  
  public static class DeleteSWDParameterHandler extends BaseParameterHandler {
          @Override
          public void handleParameters(PreparedStatement stmt, Object... inputs) throws SQLException {
            // Positions 1 to 20 map to inputs[0] to inputs[19]; removing or reordering a line
            // would shift every later key to the wrong placeholder or leave one unbound.
            int pos = 1;
            setInteger(stmt, pos++, 4, (Integer) inputs[0]);
            setInteger(stmt, pos++, 4, (Integer) inputs[1]);
            setInteger(stmt, pos++, 4, (Integer) inputs[2]);
            setInteger(stmt, pos++, 4, (Integer) inputs[3]);
            setInteger(stmt, pos++, 4, (Integer) inputs[4]);
            setInteger(stmt, pos++, 4, (Integer) inputs[5]);
            setInteger(stmt, pos++, 4, (Integer) inputs[6]);
            setInteger(stmt, pos++, 4, (Integer) inputs[7]);
            setInteger(stmt, pos++, 4, (Integer) inputs[8]);
            setInteger(stmt, pos++, 4, (Integer) inputs[9]);
            setInteger(stmt, pos++, 4, (Integer) inputs[10]);
            setInteger(stmt, pos++, 4, (Integer) inputs[11]);
            setInteger(stmt, pos++, 4, (Integer) inputs[12]);
            setInteger(stmt, pos++, 4, (Integer) inputs[13]);
            setInteger(stmt, pos++, 4, (Integer) inputs[14]);
            setInteger(stmt, pos++, 4, (Integer) inputs[15]);
            setInteger(stmt, pos++, 4, (Integer) inputs[16]);
            setInteger(stmt, pos++, 4, (Integer) inputs[17]);
            setInteger(stmt, pos++, 4, (Integer) inputs[18]);
            setInteger(stmt, pos++, 4, (Integer) inputs[19]);
          }
  }

  @Override
  public Iterator<Project_t> getExportProjectDataByProject(String name1, String name2, String name3, String name4, String name5, String name6, String name7, String name8, String name9, String name10) {
    // The ten names are wrapped in an explicit Object array and passed as the varargs parameter
    // list, so their order here is the order in which they are handed to queryIterator.
    return queryIterator(getExportProjectDataByProjectStatementDescriptor, new Object[]{name1, name2, name3, name4, name5, name6, name7, name8, name9, name10});
  }
}
