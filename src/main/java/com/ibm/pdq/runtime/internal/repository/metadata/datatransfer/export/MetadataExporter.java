package com.ibm.pdq.runtime.internal.repository.metadata.datatransfer.export;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryUtility;
import com.ibm.pdq.runtime.internal.repository.metadata.datatransfer.export.format.CSVTableFormatter;
import com.ibm.pdq.runtime.internal.repository.metadata.datatransfer.export.format.TableFormatter;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes repository metadata to a zip stream. The zip holds a META-INF/MANIFEST.MF entry, then one
 * "group<n>/" directory per batch of names, with one entry per exported table inside it.
 */
public class MetadataExporter {
	private String schema = null;
	private Connection connection = null;
	private OutputStream os = null;
	private TableFormatter formatter = null;
	private static final String GroupNameBase = "group";
	
	/**
	 * Must equal the number of project parameters taken by ExportTable.getDataForProjects.
	 */
	public static final int MaxProjectNamesInGroup = 10;
	/**
	 * Must equal the number of name/version pairs taken by ExportTable.getDataForGroups.
	 */
	public static final int MaxGroupNamesInCall = 5;
	
	public static final String versionManifestEntry = "Schema-Version";
	public static final String appNameManifestEntry = "Application-Name";
	public static final String appVersionManifestEntry = "Application-Version";
	
	/**
	 * Uses the default formatter (CSV).  If not using the default formatter, use the constructor that takes a TableFormatter instead.
	 * The connection and schema are assumed to point to a valid metadata repository and all metadata objects are then read from this
	 * metadata repository and saved to the output stream.
	 */
	public MetadataExporter(Connection connection, String schema, String appName, String appVersion, OutputStream os) throws MetadataException {
		this(connection, schema, appName, appVersion, os, null);
	}
	
	public MetadataExporter(Connection connection, String schema, String appName, String appVersion, OutputStream os, TableFormatter formatter) throws MetadataException {
		// store the schema and connection
		this.schema = schema;
		this.connection = connection;
		// A null formatter means CSV output.
		if (formatter == null) {
			formatter = new CSVTableFormatter();
		}
		// save the formatter and output stream for later
		this.formatter = formatter;
		this.os = os;
	}
	
	/**
	 * Export all the metadata for the Metadata source, project, group, contact, capture data rows that are associated
	 * with the named projects.<p/>
	 * For repositories that contain analysis data (full repositories), it will also export out any applications, databases,
	 * stacks, sources, statements, etc
	 * which contain statements from the specified projects.
	 *     
	 * @param projectNames  The names of the projects to export.  The project names are processed in groups of (up to) 10;
	 *                      for each group a directory is created in the generated zip file, holding one file per exported table.
	 * @throws MetadataException if an error occurs querying for the data from the data source.
	 * @throws SQLException if an error occurs while writing the data out to the zip stream.
	 * @throws IOException if an error occurs while writing the file out to the stream.
	 */
	public void export(String projectNames[]) throws IOException, SQLException, MetadataException {
		// wrap the file in a zip stream
		ZipOutputStream zos = new ZipOutputStream(os);
		// write out a manifest that contains some metadata about this export
		writeManifest(zos);
		
		// figure out which tables we will be exporting
		ExportTable[] tables = ExportTable.getExportTables(connection, schema);

		// Directory numbers start at 1 and increase by one per batch.
		int groupCount = 1;
		// walk the list of project names in groups of at most MaxProjectNamesInGroup (one zip entry / directory is created per group)
		for (int i=0; i < projectNames.length; i+=MaxProjectNamesInGroup) {			
			String projectName1 = projectNames[i];
			String projectName2 = null;
			String projectName3 = null;
			String projectName4 = null;
			String projectName5 = null;
			String projectName6 = null;			
			String projectName7 = null;
			String projectName8 = null;
			String projectName9 = null;
			String projectName10 = null;
			// look ahead to see how many of the project names are included in this zip entry group
			if (projectNames.length > i+1) {
				projectName2 = projectNames[i+1];
			} 
			if (projectNames.length > i+2) {
				projectName3 = projectNames[i+2];
			} 
			if (projectNames.length > i+3) {
				projectName4 = projectNames[i+3];
			} 
			if (projectNames.length > i+4) {
				projectName5 = projectNames[i+4];
			} 
			if (projectNames.length > i+5) {
				projectName6 = projectNames[i+5];
			} 
			if (projectNames.length > i+6) {
				projectName7 = projectNames[i+6];
			} 
			if (projectNames.length > i+7) {
				projectName8 = projectNames[i+7];
			} 
			if (projectNames.length > i+8) {
				projectName9 = projectNames[i+8];
			}
			if (projectNames.length > i+9) {
				projectName10 = projectNames[i+9];
			} 
			// write out the metadata related to these projects
			RowIteratorProvider rip = new RowIteratorProviderByProject(connection, projectName1, projectName2, projectName3, projectName4, projectName5, projectName6, projectName7, projectName8, projectName9, projectName10);
			// All tables are written for this batch before moving on to the next group directory.
			exportZipGroup(rip, groupCount, zos, tables);

			groupCount++;
		}
		
		// all done so finish the zip file
		zos.close();
	}
	
	/**
	 * Exports by runtime group. versions.get(i) is read for every index of names, so versions must
	 * be at least as long as names or the call throws IndexOutOfBoundsException.
	 */
	public void exportRuntimeGroups(List<String> names, List<String> versions) throws IOException, SQLException, MetadataException {
		// wrap the file in a zip stream
		ZipOutputStream zos = new ZipOutputStream(os);
		// write out a manifest that contains some metadata about this export
		writeManifest(zos);

		// figure out which tables we will be exporting
		ExportTable[] tables = ExportTable.getExportTables(connection, schema);

		int groupCount = 1;
		// walk the list of runtime group names in groups of at most MaxGroupNamesInCall (one zip entry / directory is created per group)
		for (int i=0; i < names.size(); i+=MaxGroupNamesInCall) {			
			String groupName1 = names.get(i);
			String version1 = versions.get(i);
			String groupName2 = null;
			String version2 = null;
			String groupName3 = null;
			String version3 = null;
			String groupName4 = null;
			String version4 = null;
			String groupName5 = null;
			String version5 = null;
			// look ahead to see how many of the group names are included in this zip entry group
			if (names.size() > i+1) {
				groupName2 = names.get(i+1);
				version2 = versions.get(i+1);
			} 
			if (names.size() > i+2) {
				groupName3 = names.get(i+2);
				version3 = versions.get(i+2);
			} 
			if (names.size() > i+3) {
				groupName4 = names.get(i+3);
				version4 = versions.get(i+3);
			} 
			if (names.size() > i+4) {
				groupName5 = names.get(i+4);
				version5 = versions.get(i+4);
			} 
			// write out the metadata related to these groups
			RowIteratorProvider rip = new RowIteratorProviderByGroup(connection, groupName1, version1, groupName2, version2, groupName3, version3, groupName4, version4, groupName5, version5);
			exportZipGroup(rip, groupCount, zos, tables);
			
			groupCount++;
		}
		
		// all done so finish the zip file
		zos.close();
	}

	private void exportZipGroup(RowIteratorProvider rip, int groupCount, ZipOutputStream zos, ExportTable[] tables) throws MetadataException, IOException, SQLException {
		String groupName = GroupNameBase + groupCount;
		// each group of names is stored in a subdirectory named "group<count>"
		ZipEntry zipEntry = new ZipEntry(groupName + "/");
		zos.putNextEntry(zipEntry);
		// walk all the tables and look for any rows that we should export from each of the tables 
		for (int i = 0; i < tables.length; i++) {
			RowIterator ri = null;
			// The iterator is closed in finally, so database resources are released even if
			// formatting or zip writing fails partway.
			try {
				ri = rip.getIteratorFor(tables[i]);		
				exportTable(ri, groupName, tables[i], zos);
			} finally {
				if (ri != null) {
					ri.close();
				}
			}
		}
		zos.closeEntry();			
	}
	
	/**
	 * Writes one table as one zip entry, in the formatter's output format.
	 */
	private void exportTable(RowIterator ri, String groupName, ExportTable table, ZipOutputStream zos) throws SQLException, IOException {
		TableReader reader = null;
		try {
			reader = new TableReader(ri, table);
			ZipEntry zipEntry = new ZipEntry(groupName + "/" + table.getTableName());
			zos.putNextEntry(zipEntry);
			formatter.format(reader, zos);
		} finally {
			// The entry is closed on every path. Errors from that close are swallowed so they
			// cannot hide an exception from format.
			try {
				zos.closeEntry();
			} catch (Exception e) {
				// do nothing, this is best effort to close the entry
			}
		}
	}
	
	/**
	 * Writes the directory entry first, then the manifest. Each putNextEntry closes the previous
	 * entry.
	 */
	private void writeManifest(ZipOutputStream zos) throws IOException, MetadataException {		
		String versionEntry =  "META-INF/";
		zos.putNextEntry(new ZipEntry(versionEntry));
		
		String manifestEntry = "META-INF/MANIFEST.MF";
		zos.putNextEntry(new ZipEntry(manifestEntry));
		// The line reads "Schema-Version: " plus the repository version. Only this attribute is
		// written, encoded as UTF-8.
		zos.write(("Schema-Version: " + getSchemaVersion() + "\n").getBytes("UTF-8"));
		zos.closeEntry();
	}
	
	private String getSchemaVersion() throws MetadataException {
		String version = "";
		RepositoryVersion rv = RepositoryUtility.getPQRepositoryVersion(this.connection, this.schema);		
		// Built as version.release.mod; for example, version 2, release 2, mod 0 gives "2.2.0".
		version = rv.getVersion() + "." + rv.getRelease() + "." + rv.getMod();
		return version;
	}
	
	/**
	 * Lets exportZipGroup run the same table loop whether rows are selected by project or by
	 * group.
	 */
	private interface RowIteratorProvider { 
		public RowIterator getIteratorFor(ExportTable et) throws MetadataException;
	}

	private static class RowIteratorProviderByProject implements RowIteratorProvider { 
		private String p1, p2, p3, p4, p5, p6, p7, p8, p9, p10 = null;
		private Connection c = null;
		
		public RowIteratorProviderByProject(Connection c, String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10) {
			this.c = c; this.p1 = p1; this.p2 = p2; this.p3 = p3; this.p4 = p4; this.p5 = p5;
			this.p6 = p6; this.p7 = p7; this.p8 = p8; this.p9 = p9; this.p10 = p10;
		}
		@Override
		public RowIterator getIteratorFor(ExportTable et) throws MetadataException {
			return et.getDataForProjects(c, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10);
		}	
	}

	private static class RowIteratorProviderByGroup implements RowIteratorProvider { 
		private Connection c;
		private String g1, g2, g3, g4, g5;
		private String v1, v2, v3, v4, v5;
		
		public RowIteratorProviderByGroup(Connection c, String g1, String v1, String g2, String v2, String g3, String v3, String g4, String v4, String g5, String v5) {
			this.c = c; this.g1 = g1; this.v1 = v1; this.g2 = g2; this.v2 = v2; this.g3 = g3; this.v3 = v3; this.g4 = g4; this.v4 = v4; this.g5 = g5; this.v5 = v5;
		}
		@Override
		public RowIterator getIteratorFor(ExportTable et) throws MetadataException {
			return et.getDataForGroups(c, g1, v1, g2, v2, g3, v3, g4, v4, g5, v5);
		}	
	}
}
