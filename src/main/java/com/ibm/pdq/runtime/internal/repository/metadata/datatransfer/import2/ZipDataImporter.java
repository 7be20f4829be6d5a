/*
 * Reads a zip stream of exported metadata tables, where each entry path is a group folder followed
 * by a table name, and writes each row into the repository through per-table writer classes. The
 * constructor fixes the connection, schema and repository version. loadApplication or
 * loadRuntimeGroup then reset the per-load state and walk the entries in stream order, handing
 * each accepted entry to loadTable. Keys from the export are translated to newly generated keys
 * through per-table KeyMap objects, which are rebuilt whenever the group folder changes. So a row
 * that references another table needs that table's rows to come earlier in the same folder. The
 * pdqxml content and its new key from the latest load are kept for the two getters.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.datatransfer.import2;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.ImportInfo;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.api.SavedDataContentType;
import com.ibm.pdq.runtime.internal.repository.metadata.datatransfer.TableNames;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.AppWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.CaptureDataWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.ContactWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.DBInfoWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.DeptabData;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadataGroupMemberWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadataGroupWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadataSourceWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadatasourceStmtWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.ProjectReader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.ProjectWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.SourceStatementWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.SourceWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.StackWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.StmtWriter;
import com.ibm.pdq.runtime.internal.repository.util.Base64;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Imports Metadata into the repository from a Zip file such as the previous export file.
 * 
 */
public class ZipDataImporter {

	// Name of the META-INF folder in the zip file.
	private static final String META_INF = "META-INF";

	// JDBC connection used to communicate with the repository.
	private Connection connection = null;

	// Metadata schema into which data is to be imported.
	private String schema = null;

	/**
	 * When non-null, replaces the group name read from CAPTUREDATA_T rows and the NAME column of
	 * METADATAGROUP_T rows; each load sets it afresh.
	 */
	private String fixedRuntimeGroupName = null;

	/**
	 * When non-null, replaces GROUP_VERSION in CAPTUREDATA_T and VERSION in METADATAGROUP_T; each
	 * load sets it afresh.
	 */
	private String fixedRuntimeGroupVersion = null;

	/**
	 * When non-null, every APP_T key maps to this value without creating an app entry, and it
	 * replaces APP_KEY in METADATASOURCE_STMT_T and SRC_STMT_T rows without a key lookup.
	 */
	private Integer staticAppKey = null;

	// Repository version for the repository database.
	private RepositoryVersion repositoryVersion = null;

	// Flag to indicate whether the target repository is an OPM repository.
	private boolean isOPM = false;

	// Used to keep track of key mapping between import file contents and
	// generated values in the metadata database.
	private HashMap<String, KeyMap> keyMaps = null;

	/**
	 * Created anew by each load; collects messages and the count of statements added, and is what
	 * load returns.
	 */
	private ImportInfoImpl importInfo = null;

	/**
	 * Decoded content of the most recent METADATASOURCE_T row of type PDQXML; load does not clear
	 * it, so a value from an earlier load stays until another PDQXML row replaces it.
	 */
	private byte[] capturePdqxmlContent = null;

	/**
	 * New repository key assigned to the row whose content is held in capturePdqxmlContent.
	 */
	private Integer pdqxmlContentMetadataSourceKey = null;

	/**
	 * Constructor, sets the database connection and metadata schema used to
	 * import data into the repository.
	 * 
	 * @param connection
	 *            JDBC connection to the metadata repository database.
	 * @param metadataSchema
	 *            Metadata schema into which data is to be imported.
	 */
	public ZipDataImporter(Connection connection, String metadataSchema,
			RepositoryVersion repositoryVersion) {
		this.connection = connection;
		this.schema = metadataSchema;
		this.repositoryVersion = repositoryVersion;

		// Versions at or below OPMVersion count as OPM; this selects the V22 table list, the V221
		// writer methods and the separate handling of metadata sources and empty statement keys.
		isOPM = repositoryVersion.compareTo(RepositoryVersion.OPMVersion) <= 0;
	}

	/**
	 * Loads exported application data into the metadata database.
	 * 
	 * @param zipStream
	 *            input stream containing the exported application data.
	 * @param appKey
	 *            Application key to include with the imported metadata.
	 * @return Import results.
	 * @throws IOException
	 * @throws MetadataException
	 */
	public ImportInfo loadApplication(ZipInputStream zipStream, int appKey)
			throws IOException, MetadataException {
		// The int is boxed into the fixed app key, while null group name and version leave those
		// values to be read from the rows.
		return load(zipStream, appKey, null, null);
	}

	/**
	 * Loads exported runtime group data into the metadata database.
	 * 
	 * @param zipStream
	 *            input stream containing the exported runtime group data.
	 * @param runtimeGroupName
	 *            runtime group name to include with the imported metadata.
	 * @param runtimeGroupVersion
	 *            runtime group version to include with the imported metadata.
	 * @return Import results
	 * @throws IOException
	 * @throws MetadataException
	 */
	public ImportInfo loadRuntimeGroup(ZipInputStream zipStream,
			String runtimeGroupName, String runtimeGroupVersion)
			throws IOException, MetadataException {
		// A null app key makes every APP_T row create its own app entry from its NAME and VERSION.
		return load(zipStream, null, runtimeGroupName, runtimeGroupVersion);
	}

	/**
	 * Returns the content of a pdqxml capture file imported using this import
	 * class.
	 * 
	 * @return Byte array with the contents of the pdqxml capture file.
	 */
	public byte[] getZippedPdqxmlContent() {
		return capturePdqxmlContent;
	}

	/**
	 * Returns the metadata source key for the pdqxml capture file imported
	 * using this import class.
	 * 
	 * @return Metadata source key of the pdqxml capture file.
	 */
	public Integer getPdqxmlContentMetadataSourceKey() {
		return pdqxmlContentMetadataSourceKey;
	}

	/**
	 * Accepts only entries whose table is in the list for this repository kind and loads them one
	 * after another from the same stream; the returned info collects messages and counts for this
	 * load only.
	 */
	private ImportInfo load(ZipInputStream zipStream, Integer fixedAppKey,
			String fixedRuntimeGroupName, String fixedRuntimeGroupVersion)
			throws IOException, MetadataException {

		List<String> tablesInRepository = null;

		// The OPM test comes before isFullRepository, so an OPM repository always gets the V22
		// list whatever isFullRepository would report.
		if (isOPM) {
			tablesInRepository = Arrays.asList(TableNames.AllTablesV22);
		} else if (repositoryVersion.isFullRepository()) {
			tablesInRepository = Arrays.asList(TableNames.AllTables);
		} else {
			tablesInRepository = Arrays.asList(TableNames.COTables);
		}

		// Kept in fields because loadTable reads them for every row; each load overwrites the
		// values left by the previous one.
		this.fixedRuntimeGroupName = fixedRuntimeGroupName;
		this.fixedRuntimeGroupVersion = fixedRuntimeGroupVersion;
		this.staticAppKey = fixedAppKey;
		this.importInfo = new ImportInfoImpl();
		// Starts as null, so the first accepted entry always counts as a new group and builds
		// keyMaps before any loadTable call.
		String currentGroupName = null;

		for (ZipEntry zipEntry = zipStream.getNextEntry(); zipEntry != null; zipEntry = zipStream
				.getNextEntry()) {
			// The group is everything before the last slash, e.g. "g1/STMT_T" gives "g1"; a name
			// without a slash returns the whole name.
			String entryGroupName = getGroupNameFrom(zipEntry.getName());

			// Only a top-level META-INF folder matches: "META-INF/MANIFEST.MF" is skipped, while
			// "x/META-INF/y" has group "x/META-INF" and is not.
			if (META_INF.equalsIgnoreCase(entryGroupName)) {
				// Ignore files in META-INF.
				continue;
			}

			// Null for names without a slash, with only a leading slash, or ending in a slash such
			// as the directory entry "g1/", so those entries are skipped.
			String tableName = getTableNameFrom(zipEntry.getName());

			if (entryGroupName == null || tableName == null) {
				continue;
			}

			// Changing folders discards all key mappings, so keys never carry across groups;
			// entries of one folder that are separated by another folder's entries lose their
			// earlier mappings.
			if (!entryGroupName.equals(currentGroupName)) {
				currentGroupName = entryGroupName;
				initKeyMaps();
			}

			// Tables outside the list are not read; the next getNextEntry call moves past their
			// unread data.
			if (tablesInRepository.contains(tableName)) {
				loadTable(zipStream, tableName);
			}
		}

		return importInfo;
	}

	/**
	 * One empty map per name in AllTables, even when the repository uses the OPM or CO list, so
	 * mapKey and loadTable find a map for any of those names.
	 */
	private void initKeyMaps() {
		keyMaps = new HashMap<String, KeyMap>();

		for (String tableName : TableNames.AllTables) {
			keyMaps.put(tableName, new KeyMap());
		}
	}

	/**
	 * Reads the header and the rows of the current entry and dispatches on the table name; each
	 * branch reads the columns it needs, calls one writer, and for tables that others reference
	 * records the old-to-new key pair in keyMap.
	 */
	private void loadTable(ZipInputStream zipStream, String tableName)
			throws MetadataException {

		// The iterator reads from the zip stream as positioned at the current entry.
		TableColumnIterator iter = new TableColumnIterator(zipStream);
		String[] colNamesArray = iter.getColumnNames();
		// An entry without a readable header stops the whole load rather than being skipped.
		if (colNamesArray == null || colNamesArray.length == 0) {
			String msg = Messages.getText(
					"ERR_COULD_NOT_READ_COLUMN_NAMES", tableName); //$NON-NLS-1$ 
			throw new MetadataException(msg, null);
		}
		// Header names are upper-cased so that getIndexOfColumn, which upper-cases the name it
		// looks for, matches regardless of case.
		List<String> colNames = new ArrayList<String>();
		for (String colName : colNamesArray) {
			colNames.add(colName.toUpperCase());
		}

		int index;
		// Counted before the row is processed, so it is 1-based and names the failing row in the
		// error, e.g. a bad third row reports 3.
		int rowCount = 0;

		// Receives mappings for this table's own keys, which later tables in the same folder look
		// up through mapKey.
		KeyMap keyMap = keyMaps.get(tableName);

		while (iter.hasNext()) {
			Object[] row = iter.next();
			rowCount++;
			try {
				// Columns are found by name, so their order in the file does not matter, but each
				// branch requires all the columns it reads, and a missing one throws.
				if ("APP_T".equals(tableName)) {
					index = getIndexOfColumn("APP_KEY", colNames,
							tableName, true);
					Integer key = getInteger(index, row);

					// Without a fixed app key each row creates a new app entry, e.g. export key 3
					// mapped to a generated key 17 lets later rows translate APP_KEY 3 to 17.
					if (staticAppKey == null) {

						index = getIndexOfColumn("NAME", colNames,
								tableName, true);
						String name = (String) row[index];
						index = getIndexOfColumn("VERSION", colNames,
								tableName, true);
						String version = (String) row[index];

						int appKey = AppWriter.getInstance(schema)
								.createEntry(connection, name, version);
						keyMap.put(key, appKey);
					} else {
						keyMap.put(key, staticAppKey);
					}

				} else if ("CAPTUREDATA_T".equals(tableName)) {
					index = getIndexOfColumn("GROUP_NAME",
							colNames, tableName, true);
					// GROUP_NAME must be present even when a fixed name is given, whereas
					// GROUP_VERSION below is looked up only when no fixed version exists.
					String groupName = fixedRuntimeGroupName != null ? fixedRuntimeGroupName
							: (String) row[index];
					String groupVersion = fixedRuntimeGroupVersion;
					if (groupVersion == null) {
						index = getIndexOfColumn(
								"GROUP_VERSION", colNames,
								tableName, true);
						groupVersion = (String) row[index];
					}
					index = getIndexOfColumn("UPDATE_TIME",
							colNames, tableName, true);
					// UPDATE_TIME must hold a value because the Long result is unboxed into a
					// primitive.
					long updateTime = getLongFromTimestamp(index, row);
					index = getIndexOfColumn("CONTENT",
							colNames, tableName, true);
					// The exported content is Base64 text and is decoded back to bytes here.
					byte[] content = getByteArray(index, row);
					index = getIndexOfColumn(
							"CONTENT_LENGTH", colNames,
							tableName, true);
					// Unboxed as well, so CONTENT_LENGTH must hold a value.
					int contentLength = getInteger(index, row);
					index = getIndexOfColumn("STATE",
							colNames, tableName, true);
					String state = (String) row[index];
					index = getIndexOfColumn(
							"STATE_TRANSITION_TIME",
							colNames, tableName, true);
					Long stateTransitionTime = getLong(index, row);

					CaptureDataWriter cdw = CaptureDataWriter
							.getInstance(schema);
					// No key mapping is recorded because no branch maps keys to CAPTUREDATA_T.
					cdw.createEntry(connection, groupName, groupVersion,
							content, contentLength, updateTime, state,
							stateTransitionTime);
				} else if ("CONTACT_T".equals(tableName)) {
					index = getIndexOfColumn("CONTACT_KEY",
							colNames, tableName, true);
					Integer key = getInteger(index, row);

					index = getIndexOfColumn("CONTACT", colNames,
							tableName, true);
					String contact = (String) row[index];

					// Every row creates a new contact entry; its mapping serves the CONTACT_KEY
					// column of METADATAGROUP_T.
					int newKey = ContactWriter.getInstance(schema)
							.createEntry(connection, contact);
					keyMap.put(key, newKey);
				} else if ("DBINFO_T".equals(tableName)) {
					index = getIndexOfColumn("DBPKG_KEY",
							colNames, tableName, true);
					Integer dbPkgKey = getInteger(index, row);

					index = getIndexOfColumn("DBPKGROOT", colNames,
							tableName, true);
					String dbPkgRoot = (String) row[index];

					index = getIndexOfColumn("COLLECTIONID",
							colNames, tableName, true);
					String collectionId = (String) row[index];

					index = getIndexOfColumn("CONTOKEN", colNames,
							tableName, true);
					String conToken = (String) row[index];

					index = getIndexOfColumn("VERSION", colNames,
							tableName, true);
					String pkgVersion = (String) row[index];

					index = getIndexOfColumn("IS_BINDABLE",
							colNames, tableName, true);
					// Only the first character of the cell is kept, and an empty cell gives null.
					Character isBindable = getCharacter(index, row);

					int key = DBInfoWriter.getInstance(schema).createDBInfo(
							connection, dbPkgRoot, collectionId, conToken,
							pkgVersion, isBindable);

					// This mapping translates DBPKG_KEY in STMT_T rows, so DBINFO_T must come
					// before STMT_T in a folder.
					keyMap.put(dbPkgKey, key);
				} else if ("DEPTAB_T".equals(tableName)) {
					index = getIndexOfColumn("STMT_KEY", colNames,
							tableName, true);
					Integer stmtKey = getInteger(index, row);
					// STMT_T rows must already be loaded in this folder or mapKey throws; a null
					// STMT_KEY passes through as null.
					stmtKey = mapKey(stmtKey, "STMT_T", tableName);

					index = getIndexOfColumn("SCHEMANAME",
							colNames, tableName, true);
					String schemaName = (String) row[index];

					index = getIndexOfColumn("TABLENAME", colNames,
							tableName, true);
					String depTableName = (String) row[index];

					index = getIndexOfColumn("COLUMNNAME",
							colNames, tableName, true);
					String columnName = (String) row[index];

					DeptabData dd = new DeptabData(schema);
					dd.createDeptab(connection, stmtKey, schemaName,
							depTableName, columnName);

				} else if ("METADATAGROUPMEMBERS_T".equals(tableName)) {
					index = getIndexOfColumn(
							"METADATAGROUP_KEY",
							colNames, tableName, true);
					Integer metadataGroupKey = getInteger(index, row);
					if (metadataGroupKey != null) {
						metadataGroupKey = mapKey(metadataGroupKey,
								"METADATAGROUP_T", tableName);
					}

					index = getIndexOfColumn(
							"MEMBER_TYPE", colNames,
							tableName, true);
					Character memberType = getCharacter(index, row);

					index = getIndexOfColumn(
							"METADATASRC_KEY",
							colNames, tableName, true);
					Integer metadataSrcKey = getInteger(index, row);
					if (metadataSrcKey != null) {
						metadataSrcKey = mapKey(metadataSrcKey,
								"METADATASOURCE_T", tableName);
					}

					index = getIndexOfColumn(
							"CHILDGROUP_NAME",
							colNames, tableName, true);
					String childGroupName = (String) row[index];

					index = getIndexOfColumn(
							"CHILDGROUP_TYPE",
							colNames, tableName, true);
					Character childGroupType = getCharacter(index, row);

					// No key mapping is recorded since no branch maps keys to
					// METADATAGROUPMEMBERS_T.
					MetadataGroupMemberWriter.getInstance(schema)
							.createEntry(connection, metadataGroupKey,
									memberType, metadataSrcKey, childGroupName,
									childGroupType);

				} else if ("METADATAGROUP_T".equals(tableName)) {
					index = getIndexOfColumn(
							"METADATAGROUP_KEY", colNames,
							tableName, true);
					Integer key = getInteger(index, row);

					// With a fixed name or version the NAME or VERSION column is not required,
					// unlike GROUP_NAME in CAPTUREDATA_T.
					String name = fixedRuntimeGroupName;
					if (name == null) {
						index = getIndexOfColumn("NAME",
								colNames, tableName, true);
						name = (String) row[index];
					}

					String version = fixedRuntimeGroupVersion;
					if (version == null) {
						index = getIndexOfColumn(
								"VERSION", colNames,
								tableName, true);
						version = (String) row[index];
					}

					index = getIndexOfColumn("TYPE_",
							colNames, tableName, true);
					Character groupType = getCharacter(index, row);

					index = getIndexOfColumn(
							"CONTACT_KEY", colNames,
							tableName, true);
					Integer contactKey = getInteger(index, row);
					// A null contact key is passed on as null; a non-null one must have a
					// CONTACT_T mapping in this folder.
					if (contactKey != null) {
						contactKey = mapKey(contactKey, "CONTACT_T",
								tableName);
					}

					int newKey = MetadataGroupWriter.getInstance(schema)
							.createEntry(connection, name, version, 'N',
									groupType, contactKey);
					// Translates METADATAGROUP_KEY for METADATAGROUPMEMBERS_T rows loaded later in
					// the folder.
					keyMap.put(key, newKey);
				} else if ("METADATASOURCE_T".equals(tableName)) {
					index = getIndexOfColumn(
							"METADATASRC_KEY", colNames,
							tableName, true);
					Integer key = getInteger(index, row);

					index = getIndexOfColumn("SOURCE",
							colNames, tableName, true);
					String sourceType = (String) row[index];

					index = getIndexOfColumn(
							"IMPORT_TIME", colNames,
							tableName, true);
					long importTime = getLongFromTimestamp(index, row);

					index = getIndexOfColumn("CONTENT",
							colNames, tableName, true);
					byte[] content = getByteArray(index, row);
					index = getIndexOfColumn(
							"CONTENT_LENGTH", colNames,
							tableName, true);
					int contentLength = getInteger(index, row);

					index = getIndexOfColumn("SOURCEFILE",
							colNames, tableName, true);
					String sourceFile = (String) row[index];

					// The SOURCE text is parsed into a content type that decides the OPM filtering
					// and the PDQXML capture below.
					SavedDataContentType sdContentType = SavedDataContentType
							.fromSQLString(sourceType);

					Integer newKey = null;

					// For OPM, BindProps, GenProps and PdqProps rows create nothing and leave
					// newKey null; other types create the entry first and then store the content
					// in a second call, without the import time or content length.
					if (isOPM) {
						if (!(SavedDataContentType.BindProps.equals(sdContentType)
								|| SavedDataContentType.GenProps.equals(sdContentType)
								|| SavedDataContentType.PdqProps
									.equals(sdContentType))) {
							MetadataSourceWriter msw = MetadataSourceWriter
									.getInstance(schema);
							newKey = msw.createEntry(connection, sourceType,
									sourceFile);

							ByteArrayInputStream contentStream = new ByteArrayInputStream(
									content);
							msw.setContent(connection, newKey, contentStream);
						}
					} else {
						newKey = MetadataSourceWriter.getInstance(schema)
								.createEntry(connection, sourceType,
										sourceFile, content, contentLength,
										importTime);
					}

					// Skipped rows get no mapping, so a later row naming their key makes mapKey
					// throw.
					if (newKey != null) {
						keyMap.put(key, newKey);
					}

					// When several PDQXML rows arrive, the last one processed is what the getters
					// return.
					if (SavedDataContentType.PDQXML.equals(sdContentType)) {
						capturePdqxmlContent = content;
						pdqxmlContentMetadataSourceKey = newKey;
					}
				} else if ("METADATASOURCE_STMT_T".equals(tableName)) {
					index = getIndexOfColumn(
							"STMT_KEY", colNames,
							tableName, true);
					Integer stmtKey = getInteger(index, row);
					stmtKey = mapKey(stmtKey, "STMT_T", tableName);

					// For OPM a row without a statement key is skipped; continue moves to the next
					// row of this table, while other repositories pass the null on.
					if (isOPM && stmtKey == null) {
						continue;
					}

					index = getIndexOfColumn(
							"METADATASRC_KEY",
							colNames, tableName, true);
					Integer metadataSrcKey = getInteger(index, row);
					metadataSrcKey = mapKey(metadataSrcKey,
							"METADATASOURCE_T", tableName);

					index = getIndexOfColumn(
							"APP_KEY", colNames,
							tableName, true);
					Integer appKey = getInteger(index, row);
					// The fixed app key is used without a lookup, so APP_T need not precede this
					// table in that case, though the APP_KEY column must still be present.
					if (staticAppKey != null) {
						appKey = staticAppKey;
					} else {
						appKey = mapKey(appKey,
								"APP_T", tableName);
					}

					index = getIndexOfColumn(
							"PROJECT_KEY",
							colNames, tableName, true);
					Integer projectKey = getInteger(index, row);
					projectKey = mapKey(projectKey,
							"PROJECT_T", tableName);

					MetadatasourceStmtWriter.getInstance(schema).createEntry(
							connection, metadataSrcKey, stmtKey, appKey, projectKey);
				} else if ("PROJECT_T".equals(tableName)) {
					index = getIndexOfColumn("PROJECT_KEY",
							colNames, tableName, true);
					Integer key = getInteger(index, row);

					index = getIndexOfColumn("NAME", colNames,
							tableName, true);
					String name = (String) row[index];

					// A project with the same name is reused, so importing the same project twice
					// maps both export keys to one repository key.
					Integer projectKey = ProjectReader.getProjectKeyFor(
							connection, name);

					if (projectKey == null) {
						projectKey = ProjectWriter.getInstance(schema)
								.createEntry(connection, name);
					}
					keyMap.put(key, projectKey);
				} else if ("STACK_T".equals(tableName)) {
					index = getIndexOfColumn("STACK_ID",
							colNames, tableName, true);
					Integer stackId = getInteger(index, row);

					index = getIndexOfColumn("METADATASRC_KEY",
							colNames, tableName, true);
					Integer metadataSrcKey = getInteger(index, row);

					metadataSrcKey = mapKey(metadataSrcKey,
							"METADATASOURCE_T", tableName);

					// Each row gets a new stack id whose mapping SRC_STMT_T and SRCINFO_T rows
					// later use for their STACK_ID.
					int newKey = StackWriter.getInstance(schema).createStackId(
							connection, metadataSrcKey);

					keyMap.put(stackId, newKey);
				} else if ("SRC_STMT_T".equals(tableName)) {
					index = getIndexOfColumn("STACK_ID",
							colNames, tableName, true);
					Integer stackId = getInteger(index, row);
					stackId = mapKey(stackId, "STACK_T", tableName);

					index = getIndexOfColumn("STMT_KEY",
							colNames, tableName, true);
					Integer stmtKey = getInteger(index, row);
					stmtKey = mapKey(stmtKey, "STMT_T", tableName);

					index = getIndexOfColumn("APP_KEY",
							colNames, tableName, true);
					Integer appKey = getInteger(index, row);
					// Same override rule as METADATASOURCE_STMT_T: the fixed key wins, otherwise
					// APP_T must already be loaded in this folder.
					if (staticAppKey != null) {
						appKey = staticAppKey;
					} else {
						appKey = mapKey(appKey, "APP_T", tableName);
					}
					
					index = getIndexOfColumn("STMT_OP",
							colNames, tableName, true);
					String stmtOp = (String) row[index];

					SourceStatementWriter.getInstance(schema).createEntry(
							connection, stackId, stmtKey, appKey, stmtOp);
				} else if ("SRCINFO_T".equals(tableName)) {
					index = getIndexOfColumn("STACK_ID",
							colNames, tableName, true);
					Integer stackId = getInteger(index, row);
					stackId = mapKey(stackId, "STACK_T", tableName);

					index = getIndexOfColumn("STACKTRACEORDER",
							colNames, tableName, true);
					Integer stackTraceOrder = getInteger(index, row);

					index = getIndexOfColumn("PATH", colNames,
							tableName, true);
					String path = (String) row[index];

					index = getIndexOfColumn("VERSION", colNames,
							tableName, true);
					Integer version = getInteger(index, row);

					index = getIndexOfColumn("LINENO", colNames,
							tableName, true);
					Integer lineNumber = getInteger(index, row);

					index = getIndexOfColumn("CLASSNAME",
							colNames, tableName, true);
					String className = (String) row[index];

					index = getIndexOfColumn("METHODNAME",
							colNames, tableName, true);
					String methodName = (String) row[index];

					index = getIndexOfColumn("METHODSIGNATURE",
							colNames, tableName, true);
					String methodSignature = (String) row[index];

					index = getIndexOfColumn("NATIVEMETHOD",
							colNames, tableName, true);
					String nativeMethod = (String) row[index];

					index = getIndexOfColumn("JAVA_PKGNAME",
							colNames, tableName, true);
					String javaPkgName = (String) row[index];

					index = getIndexOfColumn("LANGUAGE",
							colNames, tableName, true);
					String language = (String) row[index];

					index = getIndexOfColumn("PROJECT_KEY",
							colNames, tableName, true);
					Integer projectKey = getInteger(index, row);

					projectKey = mapKey(projectKey, "PROJECT_T",
							tableName);

					index = getIndexOfColumn("LABEL", colNames,
							tableName, true);
					String label = (String) row[index];

					index = getIndexOfColumn("LABEL_TYPE",
							colNames, tableName, true);
					String labelType = (String) row[index];

					// The OPM call takes no label or label type, although the LABEL and LABEL_TYPE
					// columns are still required above.
					if (isOPM) {
						SourceWriter.getInstance(schema)
								.createSource_V221(connection, projectKey,
										path, version, lineNumber,
										javaPkgName, className, methodName,
										methodSignature, nativeMethod,
										language, stackTraceOrder, stackId);
					} else {
						SourceWriter.getInstance(schema).createSource(
								connection, projectKey, path, version,
								lineNumber, javaPkgName, className, methodName,
								methodSignature, nativeMethod, language,
								stackTraceOrder, stackId, label, labelType);
					}
				} else if ("STMT_T".equals(tableName)) {
					index = getIndexOfColumn("STMT_KEY", colNames,
							tableName, true);
					Integer origStmtKey = getInteger(index, row);

					index = getIndexOfColumn("EXPRESSION", colNames,
							tableName, true);
					String expression = (String) row[index];

					index = getIndexOfColumn("QUERYTEXT",
							colNames, tableName, true);
					String queryText = (String) row[index];

					index = getIndexOfColumn("QUERYTEXTTYPE",
							colNames, tableName, true);
					Character queryTextType = getCharacter(index, row);

					index = getIndexOfColumn("STATEMENTTYPE",
							colNames, tableName, true);
					String statementType = (String) row[index];

					index = getIndexOfColumn("EXPRESSIONTYPE",
							colNames, tableName, true);
					Character expressionType = getCharacter(index, row);

					index = getIndexOfColumn("PROCESSEDSQLTEXT",
							colNames, tableName, true);
					String processedSqlText = (String) row[index];

					index = getIndexOfColumn("TOTALCOST",
							colNames, tableName, true);
					Double totalCost = getDouble(index, row);

					index = getIndexOfColumn("CARDINALITY",
							colNames, tableName, true);
					Long cardinality = getLong(index, row);

					index = getIndexOfColumn("JOINCOUNT",
							colNames, tableName, true);
					Integer joinCount = getInteger(index, row);

					index = getIndexOfColumn("TBSCANCOUNT",
							colNames, tableName, true);
					Integer tbScanCount = getInteger(index, row);
					index = getIndexOfColumn("IXSCANCOUNT",
							colNames, tableName, true);
					Integer ixScanCount = getInteger(index, row);

					index = getIndexOfColumn("SECTIONNUM",
							colNames, tableName, true);
					Integer sectionNum = getInteger(index, row);

					index = getIndexOfColumn("ID", colNames,
							tableName, true);
					String id = (String) row[index];
					index = getIndexOfColumn("PATH", colNames,
							tableName, true);
					String path = (String) row[index];
					index = getIndexOfColumn("DEFAULTSCHEMA",
							colNames, tableName, true);
					String defaultSchema = (String) row[index];
					index = getIndexOfColumn("SPECREG", colNames,
							tableName, true);
					String specReg = (String) row[index];
					index = getIndexOfColumn("LASTUSEDTS",
							colNames, tableName, true);
					String lastUsedTS = (String) row[index];
					index = getIndexOfColumn("EXECOUNT", colNames,
							tableName, true);
					Integer exeCount = getInteger(index, row);

					index = getIndexOfColumn("IS_BINDABLE",
							colNames, tableName, true);
					Character isBindable = getCharacter(index, row);

					index = getIndexOfColumn("DBPKG_KEY",
							colNames, tableName, true);
					Integer dbPkgKey = getInteger(index, row);
					dbPkgKey = mapKey(dbPkgKey, "DBINFO_T",
							tableName);

					int newKey = 0;

					// The OPM call omits default schema, path, special registers, execution count
					// and last-used time, which are still read from required columns.
					if (isOPM) {
						newKey = StmtWriter.getInstance(schema)
								.createStmtV221(connection, expression,
										queryText, processedSqlText,
										statementType, expressionType,
										queryTextType, sectionNum, id,
										dbPkgKey, isBindable, totalCost,
										cardinality, joinCount, tbScanCount,
										ixScanCount);
					} else {
						newKey = StmtWriter.getInstance(schema).createStmt(
								connection, expression, queryText,
								processedSqlText, statementType, expressionType,
								queryTextType, sectionNum, id, dbPkgKey,
								isBindable, totalCost, cardinality, joinCount,
								tbScanCount, ixScanCount, defaultSchema, path,
								specReg, exeCount, lastUsedTS);
					}

					// This mapping translates STMT_KEY for DEPTAB_T, METADATASOURCE_STMT_T and
					// SRC_STMT_T rows later in the folder.
					keyMap.put(origStmtKey, newKey);
					// Only STMT_T rows add to the statement count in the import results.
					importInfo.incrementStatementsAdded();
				} else {
					// Reached for a listed table that no branch handles: one message is recorded
					// and the remaining rows are dropped, since break leaves the row loop.
					String msg = Messages
							.getText("ERR_IGNORING_UNKNOWN_TABLE", tableName); //$NON-NLS-1$ 
					importInfo.getMsgs().add(msg);
					// Stop reading rows of a table that cannot be imported.
					break;
				}
			} catch (NumberFormatException e) {
				// Only NumberFormatException from the numeric parsers is wrapped with the row
				// number and table; other exceptions from a row propagate unchanged.
				String msg = Messages.getText(
						"ERR_FORMATTING_VALUE_FOR_IMPORT_ROW", rowCount,
						tableName); //$NON-NLS-1$ 
				throw new MetadataException(msg, e);
			}
		}
	}

	/**
	 * Parses text in JDBC timestamp escape form (year-month-day hours:minutes:seconds with
	 * optional fraction) as local time and returns epoch milliseconds, or null for an empty cell.
	 */
	private Long getLongFromTimestamp(int index, Object[] row) {
		Long value = null;

		if (row[index] != null) {
			Timestamp timestamp = Timestamp.valueOf(row[index].toString());
			value = timestamp.getTime();
		}

		return value;
	}

	/**
	 * Null cell gives null; otherwise the cell text is parsed, and malformed text throws
	 * NumberFormatException, which loadTable reports with the row number.
	 */
	private Double getDouble(int index, Object[] row) {
		Double value = null;

		if (row[index] != null) {
			value = Double.valueOf(row[index].toString());
		}

		return value;

	}

	/**
	 * Same null and parse rules as getDouble, parsing the text as a long, e.g. "42" gives 42.
	 */
	private Long getLong(int index, Object[] row) {
		Long value = null;

		if (row[index] != null) {
			value = Long.valueOf(row[index].toString());
		}

		return value;
	}

	/**
	 * Same null and parse rules, but text outside the int range such as "3000000000" throws
	 * NumberFormatException.
	 */
	private Integer getInteger(int index, Object[] row) {
		Integer value = null;

		if (row[index] != null) {
			value = Integer.valueOf(row[index].toString());
		}

		return value;
	}

	/**
	 * Null cell gives null; otherwise the cell text is decoded with the repository's Base64 helper
	 * over its full length.
	 */
	private byte[] getByteArray(int index, Object[] row) {
		byte[] data = null;
		if (row[index] != null) {
			String strData = row[index].toString();
			data = Base64.decode(strData.toCharArray(), strData.length());

		}
		return data;
	}

	/**
	 * Keeps the first character only, e.g. "Yes" gives 'Y'; a null or empty cell gives null.
	 */
	private Character getCharacter(int index, Object[] row) {
		Character ch = null;
		if (row[index] != null) {
			String text = row[index].toString();
			if (text.length() > 0) {
				ch = text.charAt(0);
			}
		}
		return ch;
	}

	/**
	 * Translates a key from the export into the key generated when the referenced row was loaded,
	 * e.g. STMT_KEY 5 in a DEPTAB_T row returns 1042 if an earlier STMT_T row recorded 5 to 1042.
	 */
	private Integer mapKey(Integer keyInExportContent, String targetTable,
			String processingTableName) throws MetadataException {
		Integer key = null;

		// A null key passes through as null without a lookup.
		if (keyInExportContent != null) {
			KeyMap keyMap = keyMaps.get(targetTable);

			key = keyMap.get(keyInExportContent);
			// A non-null key without a recorded mapping means the referenced row was not loaded
			// earlier in this group, so the load stops with an error.
			if (key == null) {
				// A key should have existed
				String msg = Messages.getText("ERR_KEY_MISSING_IN_EXPORT_DATA", //$NON-NLS-1$
						keyInExportContent, targetTable, processingTableName);
				throw new MetadataException(msg, null);
			}
		}

		return key;
	}

	/**
	 * Returns the position of the column in the upper-cased header list; every call here passes
	 * true, so an absent column throws rather than returning -1.
	 */
	private int getIndexOfColumn(String columnName, List<String> colNames,
			String tableName, boolean columnMustBePresent)
			throws MetadataException {

		int index = colNames.indexOf(columnName.toUpperCase());

		if (index < 0 && columnMustBePresent) {
			String msg = Messages
					.getText("ERR_COLUMN_NOT_PRESENT_IN_EXPORT_DATA", //$NON-NLS-1$
							columnName, tableName);
			throw new MetadataException(msg, null);
		}

		return index;
	}

	/**
	 * Returns the text after the last slash, e.g. "grp/STMT_T" gives "STMT_T"; the result is null
	 * with no slash, with a slash only at position 0 as in "/STMT_T", or with a trailing slash.
	 */
	private String getTableNameFrom(String name) {
		String tableName = null;

		int startIndex = name.lastIndexOf('/');

		if (startIndex > 0 && (startIndex + 1) < name.length()) {
			tableName = name.substring(startIndex + 1);
		}

		return tableName;
	}

	/**
	 * Returns the text before the last slash, e.g. "a/b/STMT_T" gives "a/b"; without a slash the
	 * whole name is returned, so the result is never null.
	 */
	private String getGroupNameFrom(String name) {
		int index = name.lastIndexOf('/');

		if (index < 0) {
			index = name.length();
		}

		return name.substring(0, index);
	}
}
