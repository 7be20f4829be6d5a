/*
 * Describes one exportable repository table as a table name paired with its ordered column names,
 * and fetches that table's rows filtered either by up to ten project names or by up to five group
 * name/version pairs. Instances come only from getExportTables, which reads the repository version
 * and returns the base tables, followed by the analysis tables when the repository is full. Each
 * fetch fills in missing filter arguments, picks the reader class whose table constant equals the
 * stored name, and wraps that reader's ResultIterator together with the column list in a
 * RowIterator.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.datatransfer.export;

import com.ibm.pdq.runtime.ResultIterator;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.manager.RepositorySetupManagerImpl;
import com.ibm.pdq.runtime.internal.repository.metadata.datatransfer.TableNames;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.AppReader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.CaptureDataReader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.ContactReader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.DBInfoReader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.DeptabReader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadataGroupMemberReader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadataGroupReader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadataSourceReader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadatasourceStmtReader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.ProjectReader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.SourceReader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.SourceStmtReader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.StackReader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.StmtReader;

import java.sql.Connection;

public class ExportTable {
    public static final String ColumnClause = "%columns%";
    /**
     * Set once by the private constructor from the BaseTables or AnalysisTables lists; it selects
     * the reader branch in both fetch methods.
     */
    private String tableName = null;
    /**
     * The row of BaseTablesColumnNames or AnalysisTableColumnNames at the same index as the table
     * name; the array is stored as is, not copied.
     */
    private String[] columnNames = null;
    
    public String getTableName() {
    	return tableName;
    }
    
    public String[] getColumnNames() {
    	return columnNames;
    }
    
    /**
     * Every reader receives exactly ten project arguments, so callers with fewer names pass null
     * for the unused trailing slots; projectName1 is used as the filler and is not itself checked
     * for null.
     */
    public RowIterator getDataForProjects(Connection c, String projectName1, String projectName2, String projectName3, String projectName4, String projectName5, String projectName6, String projectName7, String projectName8, String projectName9, String projectName10) throws MetadataException {
    	// any null values for the project names are replaced with copies of the first entry
    	if (projectName2 == null) {
    		// Example: called with "A", "B" and eight nulls, slots 3 through 10 all become "A", so
    		// the reader receives A, B, A, A, A, A, A, A, A, A and only repeats names that are
    		// already requested.
    		projectName2 = projectName1;
    	}
    	if (projectName3 == null) {
    		projectName3 = projectName1;
    	}
    	if (projectName4 == null) {
    		projectName4 = projectName1;
    	}
    	if (projectName5 == null) {
    		projectName5 = projectName1;
    	}
    	if (projectName6 == null) {
    		projectName6 = projectName1;
    	}
    	if (projectName7 == null) {
    		projectName7 = projectName1;
    	}
    	if (projectName8 == null) {
    		projectName8 = projectName1;
    	}
    	if (projectName9 == null) {
    		projectName9 = projectName1;
    	}
    	if (projectName10 == null) {
    		projectName10 = projectName1;
    	}
    	// Stays null only when no branch below matches the table name.
    	ResultIterator resultIterator = null;
    	// Calling equals on the constant rather than on tableName means a null name falls through
    	// to the final else instead of throwing. Every one of the fourteen names getExportTables
    	// can assign has a branch here, so adding a table to those lists also needs a branch in
    	// this chain and in getDataForGroups.
    	if (TableNames.ProjectTable.equals(tableName)) {
    		resultIterator = (ResultIterator) ProjectReader.getDataByProject(c, projectName1, projectName2, projectName3, projectName4, projectName5, projectName6, projectName7, projectName8, projectName9, projectName10);
    	} else if (TableNames.AppTable.equals(tableName)) {
    		resultIterator = (ResultIterator) AppReader.getDataByProject(c, projectName1, projectName2, projectName3, projectName4, projectName5, projectName6, projectName7, projectName8, projectName9, projectName10);
    	} else if (TableNames.CaptureDataTable.equals(tableName)) {
    		resultIterator = (ResultIterator) CaptureDataReader.getDataByProject(c, projectName1, projectName2, projectName3, projectName4, projectName5, projectName6, projectName7, projectName8, projectName9, projectName10);
    	} else if (TableNames.ContactTable.equals(tableName)) {
    		resultIterator = (ResultIterator) ContactReader.getDataByProject(c, projectName1, projectName2, projectName3, projectName4, projectName5, projectName6, projectName7, projectName8, projectName9, projectName10);
    	} else if (TableNames.DBInfoTable.equals(tableName)) {
    		resultIterator = (ResultIterator) DBInfoReader.getDataByProject(c, projectName1, projectName2, projectName3, projectName4, projectName5, projectName6, projectName7, projectName8, projectName9, projectName10);
    	} else if (TableNames.DeptabTable.equals(tableName)) {
    		resultIterator = (ResultIterator) DeptabReader.getDataByProject(c, projectName1, projectName2, projectName3, projectName4, projectName5, projectName6, projectName7, projectName8, projectName9, projectName10);
    	} else if (TableNames.MetadataGroupMembersTable.equals(tableName)) {
    		resultIterator = (ResultIterator) MetadataGroupMemberReader.getDataByProject(c, projectName1, projectName2, projectName3, projectName4, projectName5, projectName6, projectName7, projectName8, projectName9, projectName10);
    	} else if (TableNames.MetadataGroupTable.equals(tableName)) {
    		resultIterator = (ResultIterator) MetadataGroupReader.getDataByProject(c, projectName1, projectName2, projectName3, projectName4, projectName5, projectName6, projectName7, projectName8, projectName9, projectName10);	
    	} else if (TableNames.MetadataSourceStmtTable.equals(tableName)) {
    		resultIterator = (ResultIterator) MetadatasourceStmtReader.getDataByProject(c, projectName1, projectName2, projectName3, projectName4, projectName5, projectName6, projectName7, projectName8, projectName9, projectName10);	
    	} else if (TableNames.MetadataSourceTable.equals(tableName)) {
    		resultIterator = (ResultIterator) MetadataSourceReader.getDataByProject(c, projectName1, projectName2, projectName3, projectName4, projectName5, projectName6, projectName7, projectName8, projectName9, projectName10);	
    	} else if (TableNames.SrcInfoTable.equals(tableName)) {
    		resultIterator = (ResultIterator) SourceReader.getDataByProject(c, projectName1, projectName2, projectName3, projectName4, projectName5, projectName6, projectName7, projectName8, projectName9, projectName10);	
    	} else if (TableNames.SrcStmtTable.equals(tableName)) {
    		resultIterator = (ResultIterator) SourceStmtReader.getDataByProject(c, projectName1, projectName2, projectName3, projectName4, projectName5, projectName6, projectName7, projectName8, projectName9, projectName10);	
    	} else if (TableNames.StackTable.equals(tableName)) {
    		resultIterator = (ResultIterator) StackReader.getDataByProject(c, projectName1, projectName2, projectName3, projectName4, projectName5, projectName6, projectName7, projectName8, projectName9, projectName10);	
    	} else if (TableNames.StmtTable.equals(tableName)) {
    		resultIterator = (ResultIterator) StmtReader.getDataByProject(c, projectName1, projectName2, projectName3, projectName4, projectName5, projectName6, projectName7, projectName8, projectName9, projectName10);	
    	} else {
    		// Reports the unmatched name on standard error and does not throw, so execution
    		// continues to the wrapping step below.
    		System.err.println("Unknown table " + tableName + " for export");
    	}
    	// The column list goes along with the reader's iterator, so the RowIterator receives the
    	// same array that getColumnNames returns for this table.
    	RowIterator rowIterator = new RowIterator(resultIterator, columnNames);
        return rowIterator;    	
    }
    
    /**
     * Mirrors getDataForProjects, but the filter is five group name/version pairs, and each reader
     * receives all ten values in the interleaved order name1, version1, name2, version2 and so on.
     */
    public RowIterator getDataForGroups(Connection c, String groupName1, String version1, String groupName2, String version2, String groupName3, String version3, String groupName4, String version4, String groupName5, String version5) throws MetadataException {
    	// any null values for the group names are replaced with copies of the first entry (name and version)
    	if (groupName2 == null) {
    		// Only the group name is tested, but the version is replaced with it, so a filled slot
    		// repeats the first pair as a whole. Example: with (G1, 1.0) and (G2, 2.0), slots 3 to
    		// 5 each become (G1, 1.0). A null version paired with a non-null name is passed on
    		// unchanged.
    		groupName2 = groupName1;
    		version2 = version1;
    	}
    	if (groupName3 == null) {
    		groupName3 = groupName1;
    		version3 = version1;
    	}
    	if (groupName4 == null) {
    		groupName4 = groupName1;
    		version4 = version1;
    	}
    	if (groupName5 == null) {
    		groupName5 = groupName1;
    		version5 = version1;
    	}
    	ResultIterator resultIterator = null;
    	// The same fourteen-way dispatch as in getDataForProjects, calling each reader's
    	// group-based query instead.
    	if (TableNames.ProjectTable.equals(tableName)) {
    		resultIterator = (ResultIterator) ProjectReader.getDataByGroup(c, groupName1, version1, groupName2, version2, groupName3, version3, groupName4, version4, groupName5, version5);
    	} else if (TableNames.AppTable.equals(tableName)) {
    		resultIterator = (ResultIterator) AppReader.getDataByGroup(c, groupName1, version1, groupName2, version2, groupName3, version3, groupName4, version4, groupName5, version5);
    	} else if (TableNames.CaptureDataTable.equals(tableName)) {
    		resultIterator = (ResultIterator) CaptureDataReader.getDataByGroup(c, groupName1, version1, groupName2, version2, groupName3, version3, groupName4, version4, groupName5, version5);
    	} else if (TableNames.ContactTable.equals(tableName)) {
    		resultIterator = (ResultIterator) ContactReader.getDataByGroup(c, groupName1, version1, groupName2, version2, groupName3, version3, groupName4, version4, groupName5, version5);
    	} else if (TableNames.DBInfoTable.equals(tableName)) {
    		resultIterator = (ResultIterator) DBInfoReader.getDataByGroup(c, groupName1, version1, groupName2, version2, groupName3, version3, groupName4, version4, groupName5, version5);
    	} else if (TableNames.DeptabTable.equals(tableName)) {
    		resultIterator = (ResultIterator) DeptabReader.getDataByGroup(c, groupName1, version1, groupName2, version2, groupName3, version3, groupName4, version4, groupName5, version5);
    	} else if (TableNames.MetadataGroupMembersTable.equals(tableName)) {
    		resultIterator = (ResultIterator) MetadataGroupMemberReader.getDataByGroup(c, groupName1, version1, groupName2, version2, groupName3, version3, groupName4, version4, groupName5, version5);
    	} else if (TableNames.MetadataGroupTable.equals(tableName)) {
    		resultIterator = (ResultIterator) MetadataGroupReader.getDataByGroup(c, groupName1, version1, groupName2, version2, groupName3, version3, groupName4, version4, groupName5, version5);	
    	} else if (TableNames.MetadataSourceStmtTable.equals(tableName)) {
    		resultIterator = (ResultIterator) MetadatasourceStmtReader.getDataByGroup(c, groupName1, version1, groupName2, version2, groupName3, version3, groupName4, version4, groupName5, version5);	
    	} else if (TableNames.MetadataSourceTable.equals(tableName)) {
    		resultIterator = (ResultIterator) MetadataSourceReader.getDataByGroup(c, groupName1, version1, groupName2, version2, groupName3, version3, groupName4, version4, groupName5, version5);	
    	} else if (TableNames.SrcInfoTable.equals(tableName)) {
    		resultIterator = (ResultIterator) SourceReader.getDataByGroup(c, groupName1, version1, groupName2, version2, groupName3, version3, groupName4, version4, groupName5, version5);	
    	} else if (TableNames.SrcStmtTable.equals(tableName)) {
    		resultIterator = (ResultIterator) SourceStmtReader.getDataByGroup(c, groupName1, version1, groupName2, version2, groupName3, version3, groupName4, version4, groupName5, version5);	
    	} else if (TableNames.StackTable.equals(tableName)) {
    		resultIterator = (ResultIterator) StackReader.getDataByGroup(c, groupName1, version1, groupName2, version2, groupName3, version3, groupName4, version4, groupName5, version5);	
    	} else if (TableNames.StmtTable.equals(tableName)) {
    		resultIterator = (ResultIterator) StmtReader.getDataByGroup(c, groupName1, version1, groupName2, version2, groupName3, version3, groupName4, version4, groupName5, version5);	
    	} else {
    		System.err.println("Unknown table " + tableName + " for export");
    	}
    	// As in the project path, the reader's iterator is wrapped with this table's column list.
    	RowIterator rowIterator = new RowIterator(resultIterator, columnNames);
        return rowIterator;    	
    }

    
    public String getQuery() {
    	return null;
    }
    
    /**
     * Builds the list of tables to export for the given schema; the result's order is the order in
     * which a caller walking the array visits the tables.
     */
    public static ExportTable[] getExportTables(Connection c, String metadataSchema) throws MetadataException {
    	RepositorySetupManagerImpl rsm = new RepositorySetupManagerImpl(c);
    	// Full repositories additionally hold the analysis tables, so the version decides the size
    	// and contents of the result.
    	RepositoryVersion rv = rsm.getRepositoryVersion(metadataSchema);
    	ExportTable[] items = null;
    	// Example: with five base tables and nine analysis tables, a full repository yields 14
    	// entries and any other repository yields 5.
    	if (rv.isFullRepository()) {
    		items = new ExportTable[BaseTables.length + AnalysisTables.length];	
    	} else {
    		items = new ExportTable[BaseTables.length];
    	}
    	// Base tables always come first, at indexes 0 to 4, each paired with the column row at the
    	// same index.
    	for (int i = 0; i < BaseTables.length; i++) {
    		items[i] = new ExportTable(BaseTables[i], BaseTablesColumnNames[i]);
    	}
    	
    	if (rv.isFullRepository()) {
	    	for (int i = 0; i < AnalysisTables.length; i++) {
	    		// Analysis entries are shifted past the base block, so AnalysisTables[3] (STMT_T)
	    		// lands at items[8].
	    		items[i + BaseTables.length] = new ExportTable(AnalysisTables[i], AnalysisTableColumnNames[i]);
	    	}
    	}
    	return items;
    }
    
    
    /**
     * Private, so the only instances are those built in getExportTables from the parallel name and
     * column arrays.
     */
    private ExportTable(String tableName, String[] tableColumns) {
    	this.tableName = tableName;
    	this.columnNames = tableColumns;
    }
    
    
    /**
     * Exported for every repository kind; its order must match the rows of BaseTablesColumnNames
     * index by index.
     */
    private final static String[] BaseTables = { TableNames.MetadataSourceTable, TableNames.ContactTable, TableNames.MetadataGroupTable, TableNames.MetadataGroupMembersTable, TableNames.CaptureDataTable };
    
    /**
     * Parallel to BaseTables: row i lists the columns of BaseTables[i] in export order. For
     * example, row 4 holds the eight CAPTUREDATA_T columns, so reordering either array alone would
     * pair a table with another table's columns.
     */
    private final static String[][] BaseTablesColumnNames = {
    	{ "METADATASRC_KEY", "SOURCE", "IMPORT_TIME", "CONTENT_LENGTH", "SOURCEFILE", "CONTENT"},
    	{ "CONTACT_KEY", "CONTACT" },
    	{ "METADATAGROUP_KEY", "NAME", "VERSION", "ACTIVE", "TYPE_", "CONTACT_KEY" },
    	{ "METADATAGROUP_KEY", "MEMBER_TYPE", "METADATASRC_KEY", "CHILDGROUP_KEY", "CHILDGROUP_NAME", "CHILDGROUP_TYPE" },
    	{ "CAPTUREDATA_KEY", "GROUP_NAME", "GROUP_VERSION", "UPDATE_TIME", "CONTENT", "CONTENT_LENGTH", "STATE", "STATE_TRANSITION_TIME" }
    };
    
    /**
     * Added only for full repositories, after the base tables; its order must match
     * AnalysisTableColumnNames.
     */
    private static String[] AnalysisTables = { TableNames.AppTable, TableNames.ProjectTable, TableNames.DBInfoTable, TableNames.StmtTable, TableNames.DeptabTable, TableNames.StackTable, TableNames.SrcInfoTable, TableNames.MetadataSourceStmtTable, TableNames.SrcStmtTable };

    /**
     * Nine rows parallel to AnalysisTables: row 3 is the 21-column STMT_T list and row 8 the four
     * SRC_STMT_T columns. Adding a table means appending a name there and a row here at the same
     * index.
     */
    private static String[][] AnalysisTableColumnNames = {
    	{ "APP_KEY", "NAME", "VERSION" },
    	{ "PROJECT_KEY", "NAME" },
    	{ "DBPKG_KEY", "DBPKGROOT", "COLLECTIONID", "CONTOKEN", "VERSION", "IS_BINDABLE" },
    	{ "STMT_KEY", "EXPRESSION", "QUERYTEXT", "QUERYTEXTTYPE", "STATEMENTTYPE", "EXPRESSIONTYPE", "PROCESSEDSQLTEXT", "TOTALCOST", "CARDINALITY", "JOINCOUNT", "SECTIONNUM", "ID", "TBSCANCOUNT", "IXSCANCOUNT", "DBPKG_KEY", "IS_BINDABLE", "DEFAULTSCHEMA", "PATH", "SPECREG", "EXECOUNT", "LASTUSEDTS"},
    	{ "SCHEMANAME", "TABLENAME", "COLUMNNAME", "STMT_KEY" },
    	{ "STACK_ID", "METADATASRC_KEY" },
    	{ "STACK_ID", "STACKTRACEORDER", "PATH", "VERSION", "LINENO", "CLASSNAME", "METHODNAME", "METHODSIGNATURE", "NATIVEMETHOD", "JAVA_PKGNAME", "LANGUAGE", "PROJECT_KEY", "LABEL", "LABEL_TYPE" },
    	{ "METADATASRC_KEY", "STMT_KEY", "APP_KEY", "PROJECT_KEY" },
    	{ "STMT_KEY", "STMT_OP", "STACK_ID", "APP_KEY" }
    };

}
