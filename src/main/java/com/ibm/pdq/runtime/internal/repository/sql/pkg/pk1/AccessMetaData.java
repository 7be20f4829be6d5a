/*
 * Declares the SQL for a metadata repository as annotated interface methods covering apps,
 * projects, metadata sources, statements, stacks, source frames, package info, groups, capture
 * data and logs. Insert methods add rows. Delete methods remove rows by key or name, or sweep away
 * orphans that no link table still references. Select methods read single keys, whole caches or
 * export sets. Rows are tied together through METADATASOURCE_STMT, which links a source to a
 * statement, an app and a project, and through STACK, SRCINFO and SRC_STMT, which tie source
 * frames to stacks and statements. Writes name the _T tables, while many reads name the tables
 * without that suffix.
 */
package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1;

import com.ibm.pdq.annotation.Select;
import com.ibm.pdq.annotation.Update;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.LogEntry;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk2.Capturedata_t;

import java.io.Reader;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * With pureQuery annotations, each ? marker is bound from the method parameters in declaration
 * order, and each :name marker from the like-named property of the bean argument. Selects
 * returning List<Map<String, Object>> give one map per row, Iterator<T> maps each row onto a T,
 * and update methods return the number of rows changed.
 */
@SuppressWarnings(value = { "all" })
public interface AccessMetaData {

    // A null version binds as VERSION = NULL, which SQL never treats as true, so getAppKey("a",
    // null) returns an empty list. The one-argument overload covers rows whose version is NULL.
    @Select(sql = "select \"APP_KEY\" from APP_T where NAME = ? and \"VERSION\" = ? ")
    public List<Map<String, Object>> getAppKey(String name, String version);

    // Matches only NULL versions, so an app named the same with VERSION '1' is not returned. The
    // list has one map per matching row.
    @Select(sql = "select \"APP_KEY\" from APP_T where NAME = ? and \"VERSION\" is NULL ")
    public List<Map<String, Object>> getAppKey(String name);

    // Rows come sorted by name, then version, so all versions of one app are contiguous. Where
    // NULL versions fall within a name is left to the database.
    @Select(sql = "select \"APP_KEY\", NAME, \"VERSION\" from APP_T  ORDER BY NAME ASC, \"VERSION\" ASC ")
    public Iterator<App_t> getAppKeyName();

    // APP_KEY is not in the column list, so the database supplies it, while the bean's name and
    // version properties fill the two named markers. Returns 1 when the row is inserted.
    @Update(sql = "insert into APP_T (NAME, \"VERSION\") values (:name, :version)")
    public int insertApp(App_t app);

    // Removes only the exact version. With a null version nothing is deleted, so use
    // deleteAppVerNull for that case.
    @Update(sql = "delete from APP_T where NAME = ? and \"VERSION\" = ?")
    public int deleteApp(String name, String version);

    // deleteAppVerNull and deleteAppVerNotNull together cover every APP_T row with the given name,
    // so calling both removes all versions, the unversioned one included.
    @Update(sql = "delete from APP_T where NAME = ? and \"VERSION\" IS NULL ")
    public int deleteAppVerNull(String name);

    // Deletes all versioned rows for the name and keeps the one with a NULL version, if there is
    // one.
    @Update(sql = "delete from APP_T where NAME = ? and \"VERSION\" IS NOT NULL ")
    public int deleteAppVerNotNull(String name);

    // Removes every app that no METADATASOURCE_STMT row refers to. Link rows whose APP_KEY is
    // NULL are ignored.
    @Update(sql = "delete from APP_T where \"APP_KEY\" not in ( select distinct MDS_S.\"APP_KEY\" from METADATASOURCE_STMT MDS_S where MDS_S.\"APP_KEY\" is not null )")
    public int deleteApp();

    // DBPKG_KEY is left to the database. The five named markers read the like-named properties of
    // the Dbinfo_t.
    @Update(sql = "insert into DBINFO_T (DBPKGROOT, COLLECTIONID, CONTOKEN, \"VERSION\", IS_BINDABLE) values( :dbpkgroot, :collectionid, :contoken, :version, :is_bindable)")
    public int insertDbInfo(Dbinfo_t dbInfo);

    // Adds one dependency row per call, so a statement touching three columns needs three calls
    // with the same stmtKey.
    @Update(sql = "insert into DEPTAB_T (\"STMT_KEY\", SCHEMANAME, TABLENAME, COLUMNNAME) values( ?, ?, ?, ?)")
    public int insertDebTab(int stmtKey, String schemaName, String tableName, String columnName);

    // Clears all of a statement's dependency rows at once. To re-record a statement's
    // dependencies, call this before the insertDebTab calls.
    @Update(sql = "delete from DEPTAB_T where \"STMT_KEY\" = ?")
    public int deleteDebTab(int stmtKey);

    // Returns the sources linked to the first app that are not among the sources that have a STACK
    // row and are linked to the second app. Example: app A/1 links sources 3 and 4, app B/2 links
    // sources 4 and 5, and only 4 and 5 have stacks. The subquery yields 4 and 5, so the result is
    // source 3.
    @Select(sql = "select distinct MDSS.\"METADATASRC_KEY\" from METADATASOURCE_STMT MDSS, APP APPQ where MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" = ? AND MDSS.\"METADATASRC_KEY\" NOT IN (select distinct MDSS2.\"METADATASRC_KEY\"  from METADATASOURCE_STMT MDSS2, APP APP2, STACK STACK2 where APP2.NAME = ? and APP2.\"VERSION\" = ? and MDSS2.\"METADATASRC_KEY\" = STACK2.\"METADATASRC_KEY\"  and MDSS2.\"APP_KEY\" = APP2.\"APP_KEY\" )")
    public List<Map<String, Object>> getMetadataSrc_key(String appName, String appVersion, String stackAppName, String stackAppVersion);

    // Same exclusion as the four-argument overload, with both apps matched on a NULL version
    // instead of a given one.
    @Select(sql = "select distinct MDSS.\"METADATASRC_KEY\" from METADATASOURCE_STMT MDSS, APP APPQ where MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" IS NULL AND MDSS.\"METADATASRC_KEY\" NOT IN (select distinct MDSS2.\"METADATASRC_KEY\"  from METADATASOURCE_STMT MDSS2, APP APP2, STACK STACK2 where APP2.NAME = ? and APP2.\"VERSION\" IS NULL and MDSS2.\"METADATASRC_KEY\" = STACK2.\"METADATASRC_KEY\"  and MDSS2.\"APP_KEY\" = APP2.\"APP_KEY\" )")
    public List<Map<String, Object>> getMetadataSrc_keyNullVersion(String appName, String stackAppName);

    // DISTINCT collapses a source that is linked to several statements, and so has several link
    // rows, into one map per source key.
    @Select(sql = "select distinct MDSS.\"METADATASRC_KEY\" from METADATASOURCE_STMT MDSS, APP APPQ where MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" = ? ")
    public List<Map<String, Object>> getMetadataSrc_key(String appName, String appVersion);

    // Versionless counterpart of getMetadataSrc_key(appName, appVersion), matching only the app
    // row whose VERSION is NULL.
    @Select(sql = "select distinct MDSS.\"METADATASRC_KEY\" from METADATASOURCE_STMT MDSS, APP APPQ where MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" IS NULL")
    public List<Map<String, Object>> getMetadataSrc_keyNullVersion(String appName);

    // EXISTS yields each source row at most once, however many link rows match, so CONTENT is
    // returned without any DISTINCT over it.
    @Select(sql = "select MDS.\"METADATASRC_KEY\", MDS.\"SOURCE\", MDS.SOURCEFILE, MDS.IMPORT_TIME, MDS.CONTENT_LENGTH , MDS.CONTENT from METADATASOURCE MDS where exists(select 1 from METADATASOURCE_STMT MDSS, APP APPQ where MDS.\"METADATASRC_KEY\" = MDSS.\"METADATASRC_KEY\" and MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" = ?)")
    public List<Map<String, Object>> getMetadataSrc_keyContent(String appName, String appVersion);

    // Same sources as getMetadataSrc_keyContent but without CONTENT. Here the join can repeat a
    // source once per matching link row, and DISTINCT removes those repeats.
    @Select(sql = "select distinct MDS.\"METADATASRC_KEY\", MDS.\"SOURCE\", MDS.SOURCEFILE, MDS.IMPORT_TIME, MDS.CONTENT_LENGTH from METADATASOURCE MDS, METADATASOURCE_STMT MDSS, APP APPQ where MDS.\"METADATASRC_KEY\" = MDSS.\"METADATASRC_KEY\" and MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" = ?")
    public List<Map<String, Object>> getMetadataSrc_keyNoContent(String appName, String appVersion);

    // Versionless form of getMetadataSrc_keyContent, matching the app whose VERSION is NULL.
    @Select(sql = "select MDS.\"METADATASRC_KEY\", MDS.\"SOURCE\", MDS.SOURCEFILE, MDS.IMPORT_TIME, MDS.CONTENT_LENGTH , MDS.CONTENT from METADATASOURCE MDS where exists(select 1 from METADATASOURCE_STMT MDSS, APP APPQ where MDS.\"METADATASRC_KEY\" = MDSS.\"METADATASRC_KEY\" and MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" IS NULL)")
    public List<Map<String, Object>> getMetadataSrc_keyContent(String appName);

    // Versionless form of getMetadataSrc_keyNoContent, again collapsing repeated link rows with
    // DISTINCT.
    @Select(sql = "select distinct MDS.\"METADATASRC_KEY\", MDS.\"SOURCE\", MDS.SOURCEFILE, MDS.IMPORT_TIME, MDS.CONTENT_LENGTH from METADATASOURCE MDS, METADATASOURCE_STMT MDSS, APP APPQ where MDS.\"METADATASRC_KEY\" = MDSS.\"METADATASRC_KEY\" and MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" IS NULL")
    public List<Map<String, Object>> getMetadataSrc_keyNoContent(String appName);

    // The PATH subquery joins each stack to its SRCINFO rows. Only a stack with a row at that path
    // makes its source key a candidate.
    @Select(sql = "select distinct MDSS.\"METADATASRC_KEY\" from METADATASOURCE_STMT MDSS, APP APPQ where MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" = ? and MDSS.\"METADATASRC_KEY\" in ( select STK.\"METADATASRC_KEY\" from STACK STK,  SRCINFO SRCINFOQ  WHERE STK.\"STACK_ID\" = SRCINFOQ.\"STACK_ID\" and SRCINFOQ.\"PATH\" =  ? )")
    public List<Map<String, Object>> getMetadataSrc_key(String appName, String appVersion, String path);

    // Deletes the sources linked to any versioned app of this name and leaves those linked only to
    // the unversioned app. A source that another app also links to is deleted too, since the
    // subquery only asks whether some link to a matching app exists.
    @Update(sql = "delete from METADATASOURCE_T where \"METADATASRC_KEY\" IN (SELECT MS.\"METADATASRC_KEY\" FROM METADATASOURCE_STMT MS, APP A where MS.\"APP_KEY\" = A.\"APP_KEY\" and A.NAME = ? and A.\"VERSION\" IS NOT NULL )")
    public int deleteMSW_VNN(String appName);

    // Deletes every source with a link to the given app version. A null version matches nothing
    // and deletes nothing.
    @Update(sql = "delete from METADATASOURCE_T where \"METADATASRC_KEY\" IN (SELECT MS.\"METADATASRC_KEY\" FROM METADATASOURCE_STMT MS, APP A where MS.\"APP_KEY\" = A.\"APP_KEY\" and A.NAME = ? and A.\"VERSION\" = ? )")
    public int deleteMSW(String appName, String appVersion);

    // Deletes the sources linked to the app's NULL-version row.
    @Update(sql = "delete from METADATASOURCE_T where \"METADATASRC_KEY\" IN (SELECT MS.\"METADATASRC_KEY\" FROM METADATASOURCE_STMT MS, APP A where MS.\"APP_KEY\" = A.\"APP_KEY\" and A.NAME = ? and A.\"VERSION\" IS NULL )")
    public int deleteMSW_VN(String appName);

    // Orphan sweep: a source survives if a stack or a statement link still refers to it. Run it
    // after deleteStackW or deleteStackW_byMetadataSource to catch sources those deletes left
    // unreferenced.
    @Update(sql = "delete from METADATASOURCE_T where \"METADATASRC_KEY\" not in ( select distinct SRC.\"METADATASRC_KEY\" from STACK SRC) and \"METADATASRC_KEY\" not in ( select distinct S.\"METADATASRC_KEY\" from METADATASOURCE_STMT S)")
    public int deleteMSW();

    // Deletes every source linked to the named project, whatever app the links name.
    @Update(sql = "delete from METADATASOURCE_T where \"METADATASRC_KEY\" in ( select distinct MDSS.\"METADATASRC_KEY\" from METADATASOURCE_STMT MDSS, PROJECT PROJ where PROJ.NAME = ? and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\")")
    public int deleteMSW(String projectName);

    // Counts the given source's statements under the first app that are not linked, under the
    // second app, to a source other than otherMetadataSrcKey. Example: source 5 under A/1 links
    // statements 10 and 11, and statement 11 is also linked to source 6 under A/1. With
    // otherMetadataSrcKey 5 and the same app, statement 11 is excluded and the count is 1. The
    // list holds one map with the single count value.
    @Select(sql = "select count(*) from METADATASOURCE_STMT MDSS, APP APPQ where MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and MDSS.\"METADATASRC_KEY\" = ? and APPQ.NAME = ?  and APPQ.\"VERSION\" = ? and MDSS.\"STMT_KEY\" not in (select distinct MDSS2.\"STMT_KEY\" from METADATASOURCE_STMT MDSS2, APP APP2 where MDSS2.\"APP_KEY\" = APP2.\"APP_KEY\" and MDSS2.\"METADATASRC_KEY\" <> ? and APP2.NAME = ? and APP2.\"VERSION\" = ? )")
    public List<Map<String, Object>> getCountMSR(int metadataSrcKey, String appName, String appVersion, int otherMetadataSrcKey, String otherAppName, String otherAppVersion);

    // Versionless form of the count, with both apps matched on NULL versions.
    @Select(sql = "select count(*) from METADATASOURCE_STMT MDSS, APP APPQ where MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and MDSS.\"METADATASRC_KEY\" = ? and APPQ.NAME = ? and APPQ.\"VERSION\" IS NULL and MDSS.\"STMT_KEY\" not in (select distinct MDSS2.\"STMT_KEY\" from METADATASOURCE_STMT MDSS2, APP APP2 where MDSS2.\"APP_KEY\" = APP2.\"APP_KEY\" and MDSS2.\"METADATASRC_KEY\" <> ? and APP2.NAME = ? and APP2.\"VERSION\" IS NULL)")
    public List<Map<String, Object>> getCountMSR(int metadataSrcKey, String appName, int otherMetadataSrcKey, String otherAppName);

    // Only metadataSrcKey is primitive. The statement, app and project keys are Integer, so a link
    // row can leave any of them NULL, and for that reason several sweeps filter NULL keys out of
    // their subqueries.
    @Update(sql = "insert into METADATASOURCE_STMT_T (\"METADATASRC_KEY\", \"STMT_KEY\", \"APP_KEY\", \"PROJECT_KEY\") values (?, ?, ?, ?)")
    public int insertMSW(int metadataSrcKey, Integer stmtKey, Integer appKey, Integer projectKey);

    // PROJECT_KEY comes from the database, and only the bean's name property is bound.
    @Update(sql = "insert into PROJECT_T (NAME) values (:name)")
    public int insertPW(Project_t project);

    // Deletes by name alone. This statement leaves alone any rows in other tables that carry this
    // project's key.
    @Update(sql = "delete from PROJECT_T where NAME = ?")
    public int deletePW(String projectName);

    // The IS NOT NULL filter matters: if the subquery returned a NULL, NOT IN would be unknown for
    // every project and nothing would be deleted.
    @Update(sql = "delete from PROJECT_T where \"PROJECT_KEY\" not in ( select distinct MDS_S.\"PROJECT_KEY\" from METADATASOURCE_STMT MDS_S where MDS_S.\"PROJECT_KEY\" is not null)")
    public int deletePW();

    // Ordering by STACK_ID and then STACKTRACEORDER puts each stack's frames together in trace
    // order, so a reader can group frames by watching for the stack id to change.
    @Select(sql = "select PROJ.NAME, SRC.JAVA_PKGNAME, SRC.CLASSNAME, SRC.METHODNAME, SRC.METHODSIGNATURE, SRC.\"PATH\", SRC.\"LINENO\", SRC.NATIVEMETHOD, SRC.\"STACK_ID\", SRC.STACKTRACEORDER from SRCINFO SRC, PROJECT PROJ where SRC.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" and PROJ.NAME = ? ORDER BY \"STACK_ID\" ASC, STACKTRACEORDER ASC")
    public Iterator<SourceReaderIt> getSourceReader(String projectName);

    // Same shape and order as the one-argument form, narrowed to frames whose METHODNAME equals
    // the given name. Only matching frames come back, not the rest of their stacks.
    @Select(sql = "select PROJ.NAME, SRC.JAVA_PKGNAME, SRC.CLASSNAME, SRC.METHODNAME, SRC.METHODSIGNATURE, SRC.\"PATH\", SRC.\"LINENO\", SRC.NATIVEMETHOD, SRC.\"STACK_ID\", SRC.STACKTRACEORDER from SRCINFO SRC, PROJECT PROJ where SRC.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" and PROJ.NAME = ? and  SRC.METHODNAME = ? ORDER BY \"STACK_ID\" ASC, STACKTRACEORDER ASC")
    public Iterator<SourceReaderIt> getSourceReader(String projectName, String methodName);

    // Reads frames of every project. The inner join to PROJECT drops frames whose PROJECT_KEY is
    // NULL, and getSourceReader2 returns those.
    @Select(sql = "select PROJ.NAME, SRC.JAVA_PKGNAME, SRC.CLASSNAME, SRC.METHODNAME, SRC.METHODSIGNATURE, SRC.\"PATH\", SRC.\"LINENO\", SRC.NATIVEMETHOD, SRC.\"STACK_ID\", SRC.STACKTRACEORDER from SRCINFO SRC, PROJECT PROJ where SRC.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" ORDER BY \"STACK_ID\" ASC, STACKTRACEORDER ASC")
    public Iterator<SourceReaderIt> getSourceReader();

    // The literal 'dummy' fills the name column, so the row has the same ten columns as the other
    // getSourceReader queries and maps onto SourceReaderIt. Only frames with no project are
    // returned.
    @Select(sql = "select 'dummy' as name, SRC.JAVA_PKGNAME, SRC.CLASSNAME, SRC.METHODNAME, SRC.METHODSIGNATURE, SRC.\"PATH\", SRC.\"LINENO\", SRC.NATIVEMETHOD, SRC.\"STACK_ID\", SRC.STACKTRACEORDER from SRCINFO SRC where SRC.\"PROJECT_KEY\" IS NULL ORDER BY \"STACK_ID\" ASC, STACKTRACEORDER ASC")
    public Iterator<SourceReaderIt> getSourceReader2();

    // Links a stack to a statement. appKey may be NULL, while stackId and stmtKey are primitives
    // and always bound.
    @Update(sql = "insert into SRC_STMT_T (STMT_OP, \"STACK_ID\", \"STMT_KEY\", \"APP_KEY\") values (?, ?, ?, ?)")
    public int insertSSW(String stmtOp, int stackId, int stmtKey, Integer appKey);

    // Removes the links of every stack that has at least one frame in the named project.
    @Update(sql = "delete from SRC_STMT_T where \"STACK_ID\" in ( select distinct SRC.\"STACK_ID\" from SRCINFO SRC, PROJECT PROJ where PROJ.NAME = ? and PROJ.\"PROJECT_KEY\" = SRC.\"PROJECT_KEY\")")
    public int deleteSSW(String projectName);

    // Ordered by STACK_ID so all links of one stack arrive together. Rows with a NULL APP_KEY are
    // included here, unlike in the app-filtered overloads, whose inner join drops them.
    @Select(sql = "select SS.\"STMT_KEY\", SS.\"STACK_ID\", SS.STMT_OP, SS.\"APP_KEY\" from SRC_STMT SS ORDER BY \"STACK_ID\" ASC")
    public List<Map<String, Object>> getSourceStmtReader();

    // Links under the app's NULL-version row, in stack order.
    @Select(sql = "select SS.\"STMT_KEY\", SS.\"STACK_ID\", SS.STMT_OP, SS.\"APP_KEY\" from SRC_STMT SS, APP APPQ where SS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" IS NULL ORDER BY \"STACK_ID\" ASC")
    public List<Map<String, Object>> getSourceStmtReader(String appName);

    // Links under the given app version, in stack order. A null version returns nothing.
    @Select(sql = "select SS.\"STMT_KEY\", SS.\"STACK_ID\", SS.STMT_OP, SS.\"APP_KEY\" from SRC_STMT SS, APP APPQ where SS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" = ? ORDER BY \"STACK_ID\" ASC")
    public List<Map<String, Object>> getSourceStmtReader(String appName, String appVersion);

    // Fourteen-marker insert that also sets LABEL and LABEL_TYPE. Markers bind in parameter order,
    // so the parameter list must stay aligned with the column list. A null projectKey gives a
    // frame that only getSourceReader2 reads back.
    @Update(sql = "insert into SRCINFO_T (\"PROJECT_KEY\", \"PATH\", \"VERSION\", \"LINENO\", JAVA_PKGNAME, CLASSNAME, METHODNAME, METHODSIGNATURE, NATIVEMETHOD, \"LANGUAGE\", STACKTRACEORDER, \"STACK_ID\", \"LABEL\", LABEL_TYPE) values( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")
    public int insertSW(Integer projectKey, String path, Integer version, Integer lineNo, String javaPkgName, String className, String methodName, String methodSignature, String nativeMethod, String language, Integer stackTraceOrder, int stackId,
            String label, String labelType);

    // Twelve-column form without LABEL and LABEL_TYPE, which take their column defaults. The
    // parameters bind to the columns in the same order as in the fourteen-marker form.
    @Update(sql = "insert into SRCINFO_T (\"PROJECT_KEY\", \"PATH\", \"VERSION\", \"LINENO\", JAVA_PKGNAME, CLASSNAME, METHODNAME, METHODSIGNATURE, NATIVEMETHOD, \"LANGUAGE\", STACKTRACEORDER, \"STACK_ID\") values( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")
    public int insertSW(Integer projectKey, String path, Integer version, Integer lineNo, String javaPkgName, String className, String methodName, String methodSignature, String nativeMethod, String language, Integer stackTraceOrder, int stackId);

    // Orphan sweep for frames: a SRCINFO_T row survives only if some SRC_STMT row names its stack.
    // After deleteSSW for a project, that project's frames lose their links and this removes them.
    // deleteStackW then finds the stacks left without frames.
    @Update(sql = "delete from SRCINFO_T where \"STACK_ID\" not in ( select distinct SRC_STMTQ.\"STACK_ID\" from SRC_STMT SRC_STMTQ )")
    public int deleteSW();

    // Returns stack and source keys only for stacks whose source has SOURCE equal to 'Analysis'.
    @Select(sql = "select STK.\"METADATASRC_KEY\", STK.\"STACK_ID\" from STACK STK, METADATASOURCE MDS where STK.\"METADATASRC_KEY\"=MDS.\"METADATASRC_KEY\" and MDS.\"SOURCE\"='Analysis'")
    public List<Map<String, Object>> getSR();

    // STACK_ID comes from the database, and only the source key is bound from the bean.
    @Update(sql = "insert into STACK_T (\"METADATASRC_KEY\") values (:metadatasrc_key)")
    public int insertSW(Stack_t stack);

    // Removes stacks that no frame refers to. Run it after deleteSW so the stacks emptied by that
    // sweep are caught in the same pass.
    @Update(sql = "delete from STACK_T where \"STACK_ID\" not in ( select distinct SRC.\"STACK_ID\" from SRCINFO SRC )")
    public int deleteStackW();

    // Deletes one stack by key and returns 0 if no such stack exists.
    @Update(sql = "delete from STACK_T where \"STACK_ID\" = ?")
    public int deleteStackW(int stackId);

    // Deletes all stacks of one source, however many there are.
    @Update(sql = "delete from STACK_T where \"METADATASRC_KEY\" = ? ")
    public int deleteStackW_byMetadataSource(int metadataSrcKey);

    // Named markers bind the like-named Stmt_t properties. STMT_KEY is not listed, so the database
    // assigns it.
    @Update(sql = "insert into STMT_T (\"EXPRESSION\", QUERYTEXT, PROCESSEDSQLTEXT, STATEMENTTYPE, EXPRESSIONTYPE, QUERYTEXTTYPE, SECTIONNUM, ID, \"DBPKG_KEY\", IS_BINDABLE, TOTALCOST, CARDINALITY, JOINCOUNT, TBSCANCOUNT, IXSCANCOUNT, DEFAULTSCHEMA, \"PATH\", SPECREG, EXECOUNT, LASTUSEDTS) values (:expression, :querytext, :processedsqltext, :statementtype, :expressiontype, :querytexttype, :sectionnum, :id, :dbpkg_key, :is_bindable, :totalcost, :cardinality, :joincount, :tbscancount, :ixscancount, :defaultschema, :path, :specreg, :execount, :lastusedts)")
    public int insertStmtW(Stmt_t stmt);

    // Leaves out DEFAULTSCHEMA, PATH, SPECREG, EXECOUNT and LASTUSEDTS, which take their defaults.
    // The other fifteen columns match insertStmtW.
    @Update(sql = "insert into STMT_T (\"EXPRESSION\", QUERYTEXT, PROCESSEDSQLTEXT, STATEMENTTYPE, EXPRESSIONTYPE, QUERYTEXTTYPE, SECTIONNUM, ID, \"DBPKG_KEY\", IS_BINDABLE, TOTALCOST, CARDINALITY, JOINCOUNT, TBSCANCOUNT, IXSCANCOUNT) values (:expression, :querytext, :processedsqltext, :statementtype, :expressiontype, :querytexttype, :sectionnum, :id, :dbpkg_key, :is_bindable, :totalcost, :cardinality, :joincount, :tbscancount, :ixscancount)")
    public int insertStmtW2(Stmt_t stmt);

    // Removes statements that no link row names. The NULL filter keeps NOT IN from being unknown
    // for every row.
    @Update(sql = "delete from STMT_T where \"STMT_KEY\" not in ( select distinct MSS.\"STMT_KEY\" from METADATASOURCE_STMT MSS where MSS.\"STMT_KEY\" is not null)")
    public int deleteSW2();

    // Clears the five cost and scan columns of the project's statements instead of deleting the
    // statements. getSED filters on TOTALCOST not null, so it returns nothing for these statements
    // until the values are written again.
    @Update(sql = "update STMT_T set TOTALCOST=null, CARDINALITY=null, JOINCOUNT=null, TBSCANCOUNT=null, IXSCANCOUNT=null where \"STMT_KEY\" in (SELECT MSRC_STMT.\"STMT_KEY\" FROM METADATASOURCE_STMT MSRC_STMT, PROJECT PROJECTQ where NAME = ? and PROJECTQ.\"PROJECT_KEY\" = MSRC_STMT.\"PROJECT_KEY\")")
    public int updateStmtW(String projectName);

    // Reads every app row into one list for lookups without a query per app.
    @Select(sql = "select \"APP_KEY\", NAME, \"VERSION\" from APP")
    public List<Map<String, Object>> getAppCache();

    // Reads every DBINFO row, one map per package, for in-memory lookups.
    @Select(sql = "select DBINFOQ.\"DBPKG_KEY\", DBINFOQ.DBPKGROOT, DBINFOQ.COLLECTIONID, DBINFOQ.CONTOKEN, DBINFOQ.\"VERSION\", DBINFOQ.IS_BINDABLE from DBINFO DBINFOQ")
    public List<Map<String, Object>> getDbInfoCache();

    // Deletes the statements linked to the source, including any that another source also links
    // to.
    @Update(sql = "delete from STMT_T where \"STMT_KEY\" in ( select distinct MSS.\"STMT_KEY\" from METADATASOURCE_STMT MSS where MSS.\"METADATASRC_KEY\" = ?)")
    public int deleteSW_byMetadataSource(int metadataSrcKey);

    // Same lookup as getAppKey, but against APP rather than APP_T. A null version returns nothing.
    @Select(sql = "select \"APP_KEY\" from APP where NAME = ? and \"VERSION\" = ?")
    public List<Map<String, Object>> getMCL(String appName, String appVersion);

    // NULL-version lookup against APP.
    @Select(sql = "select \"APP_KEY\" from APP where NAME = ? and \"VERSION\" IS NULL")
    public List<Map<String, Object>> getMCL(String appName);

    // Matches rows that have no name and the given version.
    @Select(sql = "select \"APP_KEY\" from APP where NAME IS NULL and \"VERSION\" = ?")
    public List<Map<String, Object>> getMCL2(String appVersion);

    // Matches rows whose name and version are both NULL.
    @Select(sql = "select \"APP_KEY\" from APP where NAME IS NULL and \"VERSION\" IS NULL")
    public List<Map<String, Object>> getMCL();

    // One map per project row with that name. An empty list means the project is absent.
    @Select(sql = "select \"PROJECT_KEY\" from PROJECT PROJ where PROJ.NAME = ?")
    public List<Map<String, Object>> getProjectKey(String projectName);

    // Has no DISTINCT, so a SRC_STMT row appears once for each frame of its stack in the named
    // project. A stack with three such frames repeats each of its links three times.
    @Select(sql = "select SS.\"STMT_KEY\", SS.\"STACK_ID\", SS.STMT_OP, SS.\"APP_KEY\" from SRC_STMT SS, SRCINFO SRC, PROJECT PROJ where SS.\"STACK_ID\" = SRC.\"STACK_ID\" AND PROJ.\"PROJECT_KEY\" = SRC.\"PROJECT_KEY\" AND PROJ.NAME = ?")
    public List<Map<String, Object>> getMCL3(String projectName);

    // Every SRC_STMT row, unordered, unlike getSourceStmtReader.
    @Select(sql = "select SS.\"STMT_KEY\", SS.\"STACK_ID\", SS.STMT_OP, SS.\"APP_KEY\" from SRC_STMT SS")
    public List<Map<String, Object>> getMCL4();

    // The left outer join keeps statements with no DBINFO row, leaving the package columns NULL.
    // DBINFO's IS_BINDABLE is aliased IB2 so it does not clash with the statement's IS_BINDABLE. A
    // statement linked to the project through several sources appears once per link.
    @Select(sql = "select STMTQ.\"STMT_KEY\", STMTQ.\"EXPRESSION\" \"EXPRESSION\", STMTQ.QUERYTEXT QUERYTEXT, STMTQ.IS_BINDABLE, STMTQ.SPECREG, STMTQ.DEFAULTSCHEMA, STMTQ.\"PATH\", DBINFOQ.DBPKGROOT, DBINFOQ.COLLECTIONID, DBINFOQ.CONTOKEN, DBINFOQ.\"VERSION\", DBINFOQ.IS_BINDABLE as IB2 from STMT STMTQ left outer join DBINFO DBINFOQ on DBINFOQ.\"DBPKG_KEY\"=STMTQ.\"DBPKG_KEY\", METADATASOURCE_STMT MDSS, PROJECT PROJ where STMTQ.\"STMT_KEY\" = MDSS.\"STMT_KEY\" AND MDSS.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" AND PROJ.NAME = ?")
    public Iterator<MCL> getMCL5(String projectName);

    // Same columns and outer join as getMCL5, but without the link table, so statements of every
    // project are returned.
    @Select(sql = "select STMTQ.\"STMT_KEY\", STMTQ.\"EXPRESSION\" \"EXPRESSION\", STMTQ.QUERYTEXT QUERYTEXT, STMTQ.IS_BINDABLE, STMTQ.SPECREG, STMTQ.DEFAULTSCHEMA, STMTQ.\"PATH\", DBINFOQ.DBPKGROOT, DBINFOQ.COLLECTIONID, DBINFOQ.CONTOKEN, DBINFOQ.\"VERSION\", DBINFOQ.IS_BINDABLE as IB2 from STMT STMTQ left outer join DBINFO DBINFOQ on DBINFOQ.\"DBPKG_KEY\"=STMTQ.\"DBPKG_KEY\"")
    public Iterator<MCL> getMCL6();

    // Returns NULL CHAR(10) values for DEFAULTSCHEMA and PATH instead of reading them. This keeps
    // the column list of getMCL5, so the same MCL mapping applies.
    @Select(sql = "select STMTQ.\"STMT_KEY\", STMTQ.\"EXPRESSION\" \"EXPRESSION\", STMTQ.QUERYTEXT QUERYTEXT, STMTQ.IS_BINDABLE, STMTQ.SPECREG, CAST(NULL as CHAR(10)) as DEFAULTSCHEMA, CAST(NULL as CHAR(10)) as \"PATH\", DBINFOQ.DBPKGROOT, DBINFOQ.COLLECTIONID, DBINFOQ.CONTOKEN, DBINFOQ.\"VERSION\", DBINFOQ.IS_BINDABLE as IB2 from STMT STMTQ left outer join DBINFO DBINFOQ on DBINFOQ.\"DBPKG_KEY\"=STMTQ.\"DBPKG_KEY\", METADATASOURCE_STMT MDSS, PROJECT PROJ where STMTQ.\"STMT_KEY\" = MDSS.\"STMT_KEY\" AND MDSS.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" AND PROJ.NAME = ?")
    public Iterator<MCL> getMCL7(String projectName);

    // Form of getMCL7 without the project filter, again with NULL schema and path columns.
    @Select(sql = "select STMTQ.\"STMT_KEY\", STMTQ.\"EXPRESSION\" \"EXPRESSION\", STMTQ.QUERYTEXT QUERYTEXT, STMTQ.IS_BINDABLE, STMTQ.SPECREG, CAST(NULL as CHAR(10)) as DEFAULTSCHEMA, CAST(NULL as CHAR(10)) as \"PATH\", DBINFOQ.DBPKGROOT, DBINFOQ.COLLECTIONID, DBINFOQ.CONTOKEN, DBINFOQ.\"VERSION\", DBINFOQ.IS_BINDABLE as IB2 from STMT STMTQ left outer join DBINFO DBINFOQ on DBINFOQ.\"DBPKG_KEY\"=STMTQ.\"DBPKG_KEY\"")
    public Iterator<MCL> getMCL8();

    // All link rows, including those with NULL project or app keys.
    @Select(sql = "select MDSS.\"STMT_KEY\", MDSS.\"METADATASRC_KEY\", MDSS.\"PROJECT_KEY\", MDSS.\"APP_KEY\" from METADATASOURCE_STMT MDSS")
    public List<Map<String, Object>> getMSSC1();

    // Links under the named project. The join drops rows with a NULL PROJECT_KEY.
    @Select(sql = "select MDSS.\"STMT_KEY\", MDSS.\"METADATASRC_KEY\", MDSS.\"PROJECT_KEY\", MDSS.\"APP_KEY\" from METADATASOURCE_STMT MDSS, PROJECT PROJ where MDSS.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" and PROJ.NAME = ? ")
    public List<Map<String, Object>> getMSSC2(String projectName);

    // Links under the given app version. A null version returns nothing.
    @Select(sql = "select MDSS.\"STMT_KEY\", MDSS.\"METADATASRC_KEY\", MDSS.\"PROJECT_KEY\", MDSS.\"APP_KEY\" from METADATASOURCE_STMT MDSS, APP APPQ where MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" = ?")
    public List<Map<String, Object>> getMSSC3(String appName, String appVersion);

    // Links under the app's NULL-version row.
    @Select(sql = "select MDSS.\"STMT_KEY\", MDSS.\"METADATASRC_KEY\", MDSS.\"PROJECT_KEY\", MDSS.\"APP_KEY\" from METADATASOURCE_STMT MDSS, APP APPQ where MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" IS NULL")
    public List<Map<String, Object>> getMSSC4(String appName);

    // Links that match both the named project and the given app version.
    @Select(sql = "select MDSS.\"STMT_KEY\", MDSS.\"METADATASRC_KEY\", MDSS.\"PROJECT_KEY\", MDSS.\"APP_KEY\" from METADATASOURCE_STMT MDSS, PROJECT PROJ, APP APPQ where MDSS.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" and PROJ.NAME = ? and MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" = ?")
    public List<Map<String, Object>> getMSSC5(String projectName, String appName, String appVersion);

    // Links that match the named project and the app's NULL-version row.
    @Select(sql = "select MDSS.\"STMT_KEY\", MDSS.\"METADATASRC_KEY\", MDSS.\"PROJECT_KEY\", MDSS.\"APP_KEY\" from METADATASOURCE_STMT MDSS, PROJECT PROJ, APP APPQ where MDSS.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" and PROJ.NAME = ? and MDSS.\"APP_KEY\" = APPQ.\"APP_KEY\" and APPQ.NAME = ? and APPQ.\"VERSION\" IS NULL")
    public List<Map<String, Object>> getMSSC6(String projectName, String appName);

    // Only statements with a recorded cost are returned. A statement linked to the project through
    // several sources repeats once per link.
    @Select(sql = "select QUERYTEXT, TOTALCOST, CARDINALITY, JOINCOUNT, TBSCANCOUNT, IXSCANCOUNT, DEFAULTSCHEMA from STMT STMTQ, METADATASOURCE_STMT MDSS, PROJECT PROJ where STMTQ.\"STMT_KEY\" = MDSS.\"STMT_KEY\" and MDSS.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" and TOTALCOST is not null and PROJ.NAME = ?")
    public Iterator<SED> getSED(String projectName);

    // Package sweep. Run it after the statement deletes so that packages used only by statements
    // just removed are caught. The NULL filter keeps NOT IN from being unknown for every row.
    @Update(sql = "delete from DBINFO_T where \"DBPKG_KEY\" not in ( select distinct S.\"DBPKG_KEY\" from STMT S where S.\"DBPKG_KEY\" is not null )")
    public int deleteDBIWDB2();

    // Deletes every statement linked to the project, including any also linked to other projects.
    @Update(sql = "delete from STMT_T where \"STMT_KEY\" in (select MDSS.\"STMT_KEY\" from METADATASOURCE_STMT MDSS, PROJECT PROJ where MDSS.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" AND PROJ.NAME = ? )")
    public int deleteSWDB2(String projectName);

    // With getDBIWD_STMT_T, returns the two key sets a caller can compare in memory to find
    // packages no statement uses and then remove them through deleteDBIWD.
    @Select(sql = "select distinct \"DBPKG_KEY\" from DBINFO_T")
    public List<Map<String, Object>> getDBIWD_DBINFO_T();

    // Can include a NULL key for statements that have no package.
    @Select(sql = "select distinct \"DBPKG_KEY\" from STMT_T")
    public List<Map<String, Object>> getDBIWD_STMT_T();

    // Takes exactly twenty keys. To delete fewer, fill the remaining slots by repeating a key
    // already given, since IN matches each row once and a repeat removes nothing extra. Deleting
    // fifty keys takes three calls: 20, 20, then 10 keys plus ten repeats.
    @Update(sql = "delete from DBINFO_T where \"DBPKG_KEY\" IN (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")
    public int deleteDBIWD(int dbPkgKey0, int dbPkgKey1, int dbPkgKey2, int dbPkgKey3, int dbPkgKey4, int dbPkgKey5, int dbPkgKey6, int dbPkgKey7, int dbPkgKey8, int dbPkgKey9, int dbPkgKey10, int dbPkgKey11, int dbPkgKey12, int dbPkgKey13, int dbPkgKey14, int dbPkgKey15,
            int dbPkgKey16, int dbPkgKey17, int dbPkgKey18, int dbPkgKey19);

    // Distinct statement keys of the project, in a form that can be passed to deleteSWD in groups
    // of twenty.
    @Select(sql = "select distinct MDSS.\"STMT_KEY\" from METADATASOURCE_STMT MDSS, PROJECT PROJ where MDSS.\"PROJECT_KEY\" = PROJ.\"PROJECT_KEY\" AND PROJ.NAME = ? ")
    public List<Map<String, Object>> getSWD(String projectName);

    // Takes exactly twenty keys. Repeat a key to fill unused slots, since a repeated key deletes
    // nothing more.
    @Update(sql = "delete from STMT_T where \"STMT_KEY\" IN (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")
    public int deleteSWD(int stmtKey0, int stmtKey1, int stmtKey2, int stmtKey3, int stmtKey4, int stmtKey5, int stmtKey6, int stmtKey7, int stmtKey8, int stmtKey9, int stmtKey10, int stmtKey11, int stmtKey12, int stmtKey13, int stmtKey14, int stmtKey15,
            int stmtKey16, int stmtKey17, int stmtKey18, int stmtKey19);

    // Ten name slots. A NULL bound to a slot matches no row under IN, and repeating a name still
    // returns each project once.
    @Select(sql = "select \"PROJECT_KEY\", NAME from PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) ")
    public Iterator<Project_t> getExportProjectDataByProject(String projectName0, String projectName1, String projectName2, String projectName3, String projectName4, String projectName5, String projectName6, String projectName7, String projectName8, String projectName9);

    // Five name and version pairs, joined by OR. A pair with a NULL member matches nothing. Only
    // group members whose MEMBER_TYPE is C or O lead to a project.
    @Select(sql = "select PROJ.\"PROJECT_KEY\", PROJ.NAME from PROJECT_T PROJ where PROJ.\"PROJECT_KEY\" in (select distinct MDSS.\"PROJECT_KEY\" from  METADATASOURCE_STMT_T MDSS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG where  MDSS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.MEMBER_TYPE in ('C', 'O') and MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" and ((MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?)) ) ")
    public Iterator<Project_t> getProjectDataByGroup(String groupName0, String groupVersion0, String groupName1, String groupVersion1, String groupName2, String groupVersion2, String groupName3, String groupVersion3, String groupName4, String groupVersion4);

    // Groups reached from the named projects through their links and the sources' group
    // memberships, with no filter on member type.
    @Select(sql = "select MGQ.\"METADATAGROUP_KEY\", MGQ.NAME, MGQ.\"VERSION\", MGQ.ACTIVE, MGQ.TYPE_, MGQ.\"CONTACT_KEY\" from METADATAGROUP MGQ where MGQ.\"METADATAGROUP_KEY\" in (select MDGM.\"METADATAGROUP_KEY\" from METADATAGROUPMEMBERS_T MDGM, METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\" and MDSS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\")")
    public Iterator<Metadatagroup_t> getMetadataGroupDataByProject(String projectName0, String projectName1, String projectName2, String projectName3, String projectName4, String projectName5, String projectName6, String projectName7, String projectName8, String projectName9);

    // Membership rows for every source linked to the named projects.
    @Select(sql = "select MDGM.\"METADATAGROUP_KEY\", MDGM.MEMBER_TYPE, MDGM.\"METADATASRC_KEY\", MDGM.CHILDGROUP_KEY, MDGM.CHILDGROUP_NAME, MDGM.CHILDGROUP_TYPE from METADATAGROUPMEMBERS_T MDGM where MDGM.\"METADATASRC_KEY\" in (select MDSS.\"METADATASRC_KEY\" from METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\" )")
    public Iterator<Metadatagroupmembers_t> getMetadataGroupMembersDataByProject(String projectName0, String projectName1, String projectName2, String projectName3, String projectName4, String projectName5, String projectName6, String projectName7, String projectName8, String projectName9);

    // Contacts of the groups that hold sources of the named projects. IN returns each contact
    // once, however many paths reach it.
    @Select(sql = "select CQ.\"CONTACT_KEY\", CQ.CONTACT FROM CONTACT_T CQ where CQ.\"CONTACT_KEY\" in (select MDG.\"CONTACT_KEY\" from METADATAGROUP MDG, METADATAGROUPMEMBERS_T MDGM, METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\" and MDSS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.\"METADATAGROUP_KEY\" = MDG.\"METADATAGROUP_KEY\")")
    public Iterator<Contact_t> getContactDataByProject(String projectName0, String projectName1, String projectName2, String projectName3, String projectName4, String projectName5, String projectName6, String projectName7, String projectName8, String projectName9);

    // Joins capture rows to groups by name and version, keeping only groups whose TYPE_ is R.
    // There is no DISTINCT, so a capture row repeats once per matching project link and
    // membership.
    @Select(sql = "select CD.\"CAPTUREDATA_KEY\", CD.GROUP_NAME, CD.GROUP_VERSION, CD.UPDATE_TIME, CD.CONTENT, CD.CONTENT_LENGTH, CD.STATE, CD.STATE_TRANSITION_TIME FROM CAPTUREDATA_T CD, METADATAGROUP MDG, METADATAGROUPMEMBERS_T MDGM, METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\" and MDSS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.\"METADATAGROUP_KEY\" = MDG.\"METADATAGROUP_KEY\" and MDG.TYPE_='R' and MDG.NAME = CD.GROUP_NAME and MDG.\"VERSION\" = CD.GROUP_VERSION ")
    public Iterator<Capturedata_t> getCaptureDataByProject(String projectName0, String projectName1, String projectName2, String projectName3, String projectName4, String projectName5, String projectName6, String projectName7, String projectName8, String projectName9);

    // Full source rows, CONTENT included, for the named projects. IN keeps each source to one row.
    @Select(sql = "select \"METADATASRC_KEY\", \"SOURCE\", IMPORT_TIME, CONTENT_LENGTH, CONTENT, SOURCEFILE from METADATASOURCE_T MDS where MDS.\"METADATASRC_KEY\"  in (select MDSS.\"METADATASRC_KEY\" from METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\" )")
    public Iterator<Metadatasource_t> getMetadataSourceDataByProject(String projectName0, String projectName1, String projectName2, String projectName3, String projectName4, String projectName5, String projectName6, String projectName7, String projectName8, String projectName9);

    // DISTINCT drops repeated link rows that the project join might produce.
    @Select(sql = "select distinct MDSS.\"METADATASRC_KEY\", MDSS.\"STMT_KEY\", MDSS.\"APP_KEY\", MDSS.\"PROJECT_KEY\" from METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\" ")
    public Iterator<Metadatasource_stmt_t> getMetadataSourceStmtDataByProject(String projectName0, String projectName1, String projectName2, String projectName3, String projectName4, String projectName5, String projectName6, String projectName7, String projectName8, String projectName9);

    // Link rows of sources in the five named groups. This query puts no filter on MEMBER_TYPE.
    @Select(sql = "select distinct MDSS.\"METADATASRC_KEY\", MDSS.\"STMT_KEY\", MDSS.\"APP_KEY\", MDSS.\"PROJECT_KEY\" from METADATASOURCE_STMT_T MDSS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG where MDSS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" and ((MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?)) ")
    public Iterator<Metadatasource_stmt_t> getMetadataSourceStmtDataByGroup(String groupName0, String groupVersion0, String groupName1, String groupVersion1, String groupName2, String groupVersion2, String groupName3, String groupVersion3, String groupName4, String groupVersion4);

    // Frames whose own PROJECT_KEY is one of the named projects.
    @Select(sql = "select SI.\"STACK_ID\", SI.STACKTRACEORDER, SI.\"PATH\", SI.\"VERSION\", SI.\"LINENO\", SI.CLASSNAME, SI.METHODNAME, SI.METHODSIGNATURE, SI.NATIVEMETHOD, SI.JAVA_PKGNAME, SI.\"LANGUAGE\", SI.\"PROJECT_KEY\", SI.\"LABEL\", SI.LABEL_TYPE from SRCINFO_T SI, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = SI.\"PROJECT_KEY\" ")
    public Iterator<Srcinfo_t> getSrcInfoDataByProject(String projectName0, String projectName1, String projectName2, String projectName3, String projectName4, String projectName5, String projectName6, String projectName7, String projectName8, String projectName9);

    // Frames of stacks whose source belongs, as a C or O member, to one of the five groups.
    @Select(sql = "select SI.\"STACK_ID\", SI.STACKTRACEORDER, SI.\"PATH\", SI.\"VERSION\", SI.\"LINENO\", SI.CLASSNAME, SI.METHODNAME, SI.METHODSIGNATURE, SI.NATIVEMETHOD, SI.JAVA_PKGNAME, SI.\"LANGUAGE\", SI.\"PROJECT_KEY\", SI.\"LABEL\", SI.LABEL_TYPE from SRCINFO_T SI where SI.\"STACK_ID\" in (select distinct STK.\"STACK_ID\" from STACK STK, METADATASOURCE_STMT_T MDSS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG where STK.\"METADATASRC_KEY\" = MDSS.\"METADATASRC_KEY\" and MDSS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.MEMBER_TYPE in ('C', 'O') and MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" and ((MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?)))")
    public Iterator<Srcinfo_t> getSrcInfoDataByGroup(String groupName0, String groupVersion0, String groupName1, String groupVersion1, String groupName2, String groupVersion2, String groupName3, String groupVersion3, String groupName4, String groupVersion4);

    // Stacks of every source linked to the named projects.
    @Select(sql = "select \"STACK_ID\", \"METADATASRC_KEY\" from STACK_T S where S.\"METADATASRC_KEY\"  in (select distinct MDSS.\"METADATASRC_KEY\" from METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\") ")
    public Iterator<Stack_t> getStackDataByProject(String projectName0, String projectName1, String projectName2, String projectName3, String projectName4, String projectName5, String projectName6, String projectName7, String projectName8, String projectName9);

    // There is no DISTINCT, so a stack repeats once per matching C or O membership of its source.
    @Select(sql = "select \"STACK_ID\", S.\"METADATASRC_KEY\" from STACK_T S, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG where S.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" and MDGM.MEMBER_TYPE in ('C', 'O') and ((MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?))   ")
    public Iterator<Stack_t> getStackDataByGroup(String groupName0, String groupVersion0, String groupName1, String groupVersion1, String groupName2, String groupVersion2, String groupName3, String groupVersion3, String groupName4, String groupVersion4);

    // Statement links of stacks that have a frame in one of the named projects.
    @Select(sql = "select SS.\"STMT_KEY\", SS.STMT_OP, SS.\"STACK_ID\", SS.\"APP_KEY\" from SRC_STMT_T SS WHERE SS.\"STACK_ID\" in (select distinct SRCINFO.\"STACK_ID\" from SRCINFO_T SRCINFO, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = SRCINFO.\"PROJECT_KEY\" )")
    public Iterator<Src_stmt_t> getSrcStmtDataByProject(String projectName0, String projectName1, String projectName2, String projectName3, String projectName4, String projectName5, String projectName6, String projectName7, String projectName8, String projectName9);

    // Statement links of stacks whose source is a C or O member of the groups. A link repeats once
    // per matching membership.
    @Select(sql = "select SS.\"STMT_KEY\", SS.STMT_OP, SS.\"STACK_ID\", SS.\"APP_KEY\" from SRC_STMT_T SS, STACK_T S, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG where SS.\"STACK_ID\" = S.\"STACK_ID\" and S.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" and MDGM.MEMBER_TYPE in ('C', 'O') and ((MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?))  ")
    public Iterator<Src_stmt_t> getSrcStmtDataByGroup(String groupName0, String groupVersion0, String groupName1, String groupVersion1, String groupName2, String groupVersion2, String groupName3, String groupVersion3, String groupName4, String groupVersion4);

    // DISTINCT keeps each app once, even when many links in the named projects point to it.
    @Select(sql = "select distinct A.\"APP_KEY\", A.NAME, A.\"VERSION\" from APP_T A, METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\" and MDSS.\"APP_KEY\" = A.\"APP_KEY\"")
    public Iterator<App_t> getAppDataByProject(String projectName0, String projectName1, String projectName2, String projectName3, String projectName4, String projectName5, String projectName6, String projectName7, String projectName8, String projectName9);

    // Apps that links reach through sources that are C or O members of the groups.
    @Select(sql = "select A.\"APP_KEY\", A.NAME, A.\"VERSION\" from APP_T A where A.\"APP_KEY\" in (select distinct MDSS.\"APP_KEY\" from  METADATASOURCE_STMT_T MDSS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG where  MDSS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.MEMBER_TYPE in ('C', 'O') and MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" and ( (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?))) ")
    public Iterator<App_t> getAppDataByGroup(String groupName0, String groupVersion0, String groupName1, String groupVersion1, String groupName2, String groupVersion2, String groupName3, String groupVersion3, String groupName4, String groupVersion4);

    // All statement columns. A statement linked to the projects through several sources repeats
    // once per link.
    @Select(sql = "select S.\"STMT_KEY\", S.\"EXPRESSION\", S.QUERYTEXT, S.QUERYTEXTTYPE, S.STATEMENTTYPE, S.EXPRESSIONTYPE, S.PROCESSEDSQLTEXT, S.TOTALCOST, S.CARDINALITY, S.JOINCOUNT, S.SECTIONNUM, S.ID, S.TBSCANCOUNT, S.IXSCANCOUNT, S.\"DBPKG_KEY\", S.IS_BINDABLE, S.DEFAULTSCHEMA, S.\"PATH\", S.SPECREG, S.EXECOUNT, S.LASTUSEDTS from STMT_T S , METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\" and MDSS.\"STMT_KEY\" = S.\"STMT_KEY\"")
    public Iterator<Stmt_t> getStmtDataByProject(String projectName0, String projectName1, String projectName2, String projectName3, String projectName4, String projectName5, String projectName6, String projectName7, String projectName8, String projectName9);

    // IN keeps each statement to one row, however many group paths reach it.
    @Select(sql = "select S.\"STMT_KEY\", S.\"EXPRESSION\", S.QUERYTEXT, S.QUERYTEXTTYPE, S.STATEMENTTYPE, S.EXPRESSIONTYPE, S.PROCESSEDSQLTEXT, S.TOTALCOST, S.CARDINALITY, S.JOINCOUNT, S.SECTIONNUM, S.ID, S.TBSCANCOUNT, S.IXSCANCOUNT, S.\"DBPKG_KEY\", S.IS_BINDABLE, S.DEFAULTSCHEMA, S.\"PATH\", S.SPECREG, S.EXECOUNT, S.LASTUSEDTS from STMT_T S where S.\"STMT_KEY\" in (select distinct MDSS.\"STMT_KEY\" from METADATASOURCE_STMT_T MDSS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG where  MDSS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.MEMBER_TYPE in ('C', 'O') and MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" and ((MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?)) ) ")
    public Iterator<Stmt_t> getStmtDataByGroup(String groupName0, String groupVersion0, String groupName1, String groupVersion1, String groupName2, String groupVersion2, String groupName3, String groupVersion3, String groupName4, String groupVersion4);

    // DISTINCT drops the repeats that several links to the same statement would cause.
    @Select(sql = "select distinct DEPTABQ.SCHEMANAME, DEPTABQ.TABLENAME, DEPTABQ.COLUMNNAME, DEPTABQ.\"STMT_KEY\" from DEPTAB_T DEPTABQ, METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\" and MDSS.\"STMT_KEY\" = DEPTABQ.\"STMT_KEY\"")
    public Iterator<Deptab_t> getDeptabDataByProject(String projectName0, String projectName1, String projectName2, String projectName3, String projectName4, String projectName5, String projectName6, String projectName7, String projectName8, String projectName9);

    // Dependency rows of statements reached through C or O group members, with duplicates removed.
    @Select(sql = "select distinct D.SCHEMANAME, D.TABLENAME, D.COLUMNNAME, D.\"STMT_KEY\" from DEPTAB_T D where D.\"STMT_KEY\" in (select distinct MDSS.\"STMT_KEY\" from METADATASOURCE_STMT_T MDSS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG where  MDSS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.MEMBER_TYPE in ('C', 'O') and MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" and ((MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?)) )")
    public Iterator<Deptab_t> getDeptabDataByGroup(String groupName0, String groupVersion0, String groupName1, String groupVersion1, String groupName2, String groupVersion2, String groupName3, String groupVersion3, String groupName4, String groupVersion4);

    // Packages used by statements of the named projects. IN returns each package once.
    @Select(sql = "select \"DBPKG_KEY\", DBPKGROOT, COLLECTIONID, CONTOKEN, \"VERSION\", IS_BINDABLE from DBINFO_T DBINFOQ where \"DBPKG_KEY\" in (select distinct STMTQ.\"DBPKG_KEY\" from STMT_T STMTQ, METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ.\"PROJECT_KEY\" = MDSS.\"PROJECT_KEY\" and MDSS.\"STMT_KEY\" = STMTQ.\"STMT_KEY\")")
    public Iterator<Dbinfo_t> getDBInfoDataByProject(String projectName0, String projectName1, String projectName2, String projectName3, String projectName4, String projectName5, String projectName6, String projectName7, String projectName8, String projectName9);

    // Packages used by statements whose sources are C or O members of the groups.
    @Select(sql = "select \"DBPKG_KEY\", DBPKGROOT, COLLECTIONID, CONTOKEN, \"VERSION\", IS_BINDABLE from DBINFO_T DBINFOQ where \"DBPKG_KEY\" in (select distinct S.\"DBPKG_KEY\" from STMT_T S, METADATASOURCE_STMT_T MDSS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG where S.\"STMT_KEY\" = MDSS.\"STMT_KEY\" and MDSS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.MEMBER_TYPE in ('C', 'O') and MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" and ((MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?)) )")
    public Iterator<Dbinfo_t> getDBInfoDataByGroup(String groupName0, String groupVersion0, String groupName1, String groupVersion1, String groupName2, String groupVersion2, String groupName3, String groupVersion3, String groupName4, String groupVersion4);

    // LOG_KEY takes default, so the database assigns it. The eight markers bind the parameters in
    // order, with details going into DUMP.
    @Update(sql = "insert into LOG_T (\"LOG_KEY\",GROUP_NAME,GROUP_VERSION,HOSTIP,LOG_TIME,LOG_MSG,LOG_LEVEL,LOGGER_ID,DUMP) values (default,?,?,?,?,?,?,?,?)")
    public int insertLog(String groupName, String groupVersion, String hostIp, Timestamp logTime, String message, String logLevel, int loggerId,
        String details);

    // Each LogEntry's properties fill the named markers. The array holds one update count per
    // entry, in list order.
    @Update(sql = "insert into LOG_T (\"LOG_KEY\",GROUP_NAME,GROUP_VERSION,HOSTIP,LOG_TIME,LOG_MSG,LOG_LEVEL,LOGGER_ID,DUMP) values (default,:groupName,:groupVersion,:hostIp,:logTime,:message,:logLevel,:loggerId,:details)")
    public int[] insertLogBatch(List<LogEntry> entries);

    // Same insert, but DUMP is read from a Reader instead of a String.
    @Update(sql = "insert into LOG_T (\"LOG_KEY\",GROUP_NAME,GROUP_VERSION,HOSTIP,LOG_TIME,LOG_MSG,LOG_LEVEL,LOGGER_ID,DUMP) values (default,?,?,?,?,?,?,?,?)")
    public int insertLog(String groupName, String groupVersion, String hostIp, Timestamp logTime, String message, String logLevel, int loggerId,
        Reader details);

    // Returns logs strictly later than the given time. The ResultSet holds an open cursor, so the
    // caller reads it and then closes it.
    @Select(sql="SELECT \"LOG_KEY\",GROUP_NAME,GROUP_VERSION,HOSTIP,LOG_TIME,LOG_MSG,LOG_LEVEL,LOGGER_ID,DUMP FROM LOG_T WHERE LOG_TIME >?")
    public ResultSet getLogsAfterTime(Timestamp time);

    // Both name and version must match. A null version returns nothing.
    @Select(sql="SELECT \"LOG_KEY\",GROUP_NAME,GROUP_VERSION,HOSTIP,LOG_TIME,LOG_MSG,LOG_LEVEL,LOGGER_ID,DUMP FROM LOG_T WHERE GROUP_NAME=? AND GROUP_VERSION=?")
    public ResultSet getLogsForGroup(String name, String version);

    // Deletes logs strictly before the given time. Since getLogsAfterTime uses >, a log at exactly
    // that time is neither deleted nor returned by a call with the same time.
    @Update(sql="DELETE FROM LOG_T WHERE LOG_TIME <?")
    public int deleteLogsBeforeTime(Timestamp time);

    // Deletes one log by key and returns 0 if the key is absent.
    @Update(sql="DELETE FROM LOG_T WHERE \"LOG_KEY\"=?")
    public int deleteLogsById(int logKey);

    // Deletes a group's logs. A null version deletes nothing.
    @Update(sql="DELETE FROM LOG_T WHERE GROUP_NAME=? AND GROUP_VERSION=?")
    public int deleteLogsForGroup(String name, String version);
}
