/*
 * Constant physical table names for the metadata repository, plus three fixed lists of them that
 * group the names into table sets. Each list stores references to the same string constants, so
 * renaming a constant updates every list that holds it.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.datatransfer;

public class TableNames {
	public static final String StmtTable = "STMT_T";
	public static final String ProjectTable = "PROJECT_T";
	public static final String AppTable = "APP_T";
	public static final String MetadataSourceTable = "METADATASOURCE_T";
	public static final String DBInfoTable = "DBINFO_T";
	public static final String DeptabTable = "DEPTAB_T";
	public static final String StackTable = "STACK_T";
	public static final String SrcInfoTable = "SRCINFO_T";
	public static final String MetadataSourceStmtTable = "METADATASOURCE_STMT_T";
	public static final String SrcStmtTable = "SRC_STMT_T";
	public static final String MetadataGroupTable = "METADATAGROUP_T";
	public static final String MetadataGroupMembersTable = "METADATAGROUPMEMBERS_T";
	public static final String ContactTable = "CONTACT_T";
	public static final String CaptureDataTable = "CAPTUREDATA_T";
	public static final String LogTable = "LOG_T";
	
	/**
	 * Ten names; METADATASOURCE_T is the only name shared with COTables.
	 */
	public static String[] AllTablesV22 = { AppTable, ProjectTable, MetadataSourceTable, DBInfoTable, StmtTable, DeptabTable, StackTable, SrcInfoTable, MetadataSourceStmtTable,
		SrcStmtTable };

	/**
	 * Five names, four of which appear in no other list except AllTables.
	 */
	public static String[] COTables = { MetadataSourceTable, MetadataGroupTable, MetadataGroupMembersTable, ContactTable,
		CaptureDataTable };

	/**
	 * The union of the two lists above: fourteen names, the ten of AllTablesV22 in their order
	 * followed by the four COTables names not already present. LOG_T is in none of the three
	 * lists.
	 */
	public static String[] AllTables = { AppTable, ProjectTable, MetadataSourceTable, DBInfoTable, StmtTable, DeptabTable, StackTable, SrcInfoTable, MetadataSourceStmtTable,
		SrcStmtTable, MetadataGroupTable, MetadataGroupMembersTable, ContactTable, CaptureDataTable };

}
