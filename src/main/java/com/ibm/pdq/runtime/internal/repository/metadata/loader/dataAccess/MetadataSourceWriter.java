/*
 * Creates, fills, copies, replaces and deletes metadata-source rows, each holding a source type, a
 * source file, content bytes, a content length and an import time. Every call gets a fresh
 * data-access object from RepositoryDataFactory for the given connection, and the instance holds
 * no state. A row is usually created first, which yields its generated key, and that key is then
 * used to set, copy, replace or delete its content. On Informix connections, found from the
 * database product name, the copy and replace operations run hand-written SQL through
 * GenericSQLWriter, while other databases use AccessMetaDataLite methods. Data-layer, JDBC and
 * stream failures are rethrown as MetadataException with the ERR_CANNOT_WRITE_METADATA_INFO
 * message, except in orphan removal.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatasource_t;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk3.AccessMetaDataLite;
import com.ibm.pdq.runtime.internal.repository.util.StreamUtils;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class MetadataSourceWriter {
	
	/**
	 * Each call returns a new instance, and the schema argument is not kept.
	 */
	public static MetadataSourceWriter getInstance(String schema) {
		return new MetadataSourceWriter(schema);
	}
	private MetadataSourceWriter(String schema) {
	}

	/**
	 * Inserts a row that has only a source type and a file path, and returns its key so the
	 * content can be written later through setContent.
	 */
	public int createEntry(Connection connection, String source, String path) throws MetadataException {
		
		 AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, connection);
	     Metadatasource_t src_t = new Metadatasource_t();
		 int key = -1;
		 src_t.setSource(source);
		 src_t.setSourcefile(path);
		 try
		 {
			data.insertMSW(src_t);
			
		 	// The generated key is read back from the bean after insertMSW returns, so it must be
		 	// read after the insert and not before.
		 	key = src_t.getMetadatasrc_key();
		 }
		 catch(DataRuntimeException e)
		 {
			 throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		 }
		 return key;
	}
	
	/**
	 * Buffers the whole stream in memory and then writes the bytes as the CONTENT of the row with
	 * the given key; an empty stream stores a zero-length array. The caller's stream is not closed
	 * here.
	 */
	public void setContent(Connection connection, int metadataSrcKey, InputStream content) throws MetadataException {
		
		 AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, connection);
		 try
		 {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			StreamUtils.copyStream(content, os);
			// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns every
			// copied byte.
			os.close();
			data.updateMSW(os.toByteArray(), metadataSrcKey);
		 }
		 catch(DataRuntimeException e)
		 {
			 throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		 }
		 catch (IOException e) {
			 throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		 }
	}
	
	/**
	 * Same as the overload above, but contentLength is stored exactly as given and is not derived
	 * from the buffered bytes; for example, 10 copied bytes with contentLength 40 store 40.
	 */
	public void setContent(Connection connection, int metadataSrcKey, InputStream content, int contentLength) throws MetadataException {
		
		 AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, connection);
		 try
		 {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			StreamUtils.copyStream(content, os);
			os.close();
			data.updateMSW(os.toByteArray(), contentLength, metadataSrcKey);
		 }
		 catch(DataRuntimeException e)
		 {
			 throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		 }
		 catch (IOException e) {
			 throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		 }
	}
	
	/**
	 * Copies the content, import time and content length of the source row into the target row,
	 * and returns the number of rows updated.
	 */
	public int setContentFrom(Connection connection, int metadataSrcKey, int metadataTgtKey) throws MetadataException {
		
		AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, connection);
		
		int rowsUpdated = 0;
		
		try {		
			//Check if this is IDS; it gets its own SQL.
			boolean isIDS = false;
			
			// The product name is upper-cased before the prefix test, so a mixed-case name such as
			// "Informix..." still counts as IDS.
			String productName = connection.getMetaData().getDatabaseProductName().toUpperCase();
			isIDS = productName.startsWith("INFORMIX") || productName.startsWith("IDS");
			if (isIDS) {
				String sql1 = "select MDS1.CONTENT, MDS1.IMPORT_TIME, MDS1.CONTENT_LENGTH from METADATASOURCE_T as MDS1 where MDS1.METADATASRC_KEY = ?";
				String sql2 = "update METADATASOURCE_T SET CONTENT = ?, IMPORT_TIME = ?, CONTENT_LENGTH = ? where METADATASRC_KEY = ?";

				PreparedStatement stmt1 = null;
				ResultSet rs = null;
				try {
					stmt1 = connection.prepareStatement(sql1);
					stmt1.setInt(1, metadataSrcKey);
					rs = stmt1.executeQuery();

					// When no row has the source key, nothing is updated and the method returns 0.
					if (rs.next()) {
						Object[] parms = new Object[4];
						// The Blob is passed straight into the update, which runs before the
						// finally block closes the result set it was read from.
						parms[0] = rs.getBlob(1);
						parms[1] = rs.getTimestamp(2);
						// The order of the array follows the placeholders of sql2: content, import
						// time and length in SET, then the target key in WHERE.
						parms[2] = new Integer(rs.getInt(3));
						parms[3] = new Integer(metadataTgtKey);
						
						rowsUpdated = GenericSQLWriter.executeSQLUpdate(connection, sql2, parms);
					}
				} finally {
					// The result set is closed before its statement, and each close is guarded
					// because preparing or executing may have failed before it was assigned.
					if (rs != null) {
						rs.close();
					}
					if (stmt1 != null) {
						stmt1.close();
					}
				}
				
			} else {
				try
				{
					// The source key fills the first three arguments of the data-access call and
					// the target key is last.
					rowsUpdated = data.updateMSW(metadataSrcKey, metadataSrcKey, metadataSrcKey, metadataTgtKey);			
				}
				catch(DataRuntimeException e)
				{
					 throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
				}
			}
					
		} catch (SQLException e) {
			 throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		}
		
		return rowsUpdated;
	}

	/**
	 * Inserts a complete row, including content and length, in one step and returns its generated
	 * key; the import time is not set here.
	 */
	public int createEntry(Connection connection, String sourceType, String sourceFile, byte[] content, int originalContentLength) throws MetadataException {
		
		 AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, connection);
		 int key = -1;
		 try
		 {
			 Metadatasource_t src_t = new Metadatasource_t();
			 src_t.setSource(sourceType);
			 src_t.setSourcefile(sourceFile);
			 src_t.setContent(content);
			 src_t.setContent_length(originalContentLength);

			data.insertMSW2(src_t);
			
		 	key = src_t.getMetadatasrc_key();
		 }
		 catch(DataRuntimeException e)
		 {
			throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		 }
		 
		 return key;
	}
	
	/**
	 * Like the overload above, but it also stores importTime, read as epoch milliseconds; for
	 * example, 0 becomes the Timestamp for 1970-01-01 00:00:00 UTC.
	 */
	public int createEntry(Connection connection, String sourceType, String sourceFile, byte[] content, int originalContentLength, long importTime) throws MetadataException {
		
		 AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, connection);
		 int key = -1;
		 try
		 {
			 Metadatasource_t src_t = new Metadatasource_t();
			 src_t.setSource(sourceType);
			 src_t.setSourcefile(sourceFile);
			 src_t.setContent(content);
			 src_t.setContent_length(originalContentLength);
			 src_t.setImport_time(new Timestamp(importTime));

			data.insertMSW_all(src_t);
			
		 	key = src_t.getMetadatasrc_key();
		 }
		 catch(DataRuntimeException e)
		 {
			throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		 }
		 
		 return key;
	}
	
	/**
	 * Overwrites the source type, file, content and length of the row with the given key. Unlike
	 * the group variant, it fails when no row matches.
	 */
	public void replaceEntry(Connection connection, int metadataSrcKey, String sourceType, String sourceFile, byte[] content, int originalContentLength) throws MetadataException {
		int rowsUpdated = 0;
	
		try {		
		
			//Check if this is IDS; it gets its own SQL.
			boolean isIDS = false;
			
			String productName = connection.getMetaData().getDatabaseProductName().toUpperCase();
			isIDS = productName.startsWith("INFORMIX") || productName.startsWith("IDS");
			
							
			if (isIDS) {
				// On IDS the import time is set by the server with current year to fraction(4),
				// and SOURCE is quoted as a delimited identifier.
				String sql = "update METADATASOURCE_T SET \"SOURCE\"=?, SOURCEFILE=?, CONTENT=?, CONTENT_LENGTH=?, IMPORT_TIME=current year to fraction(4)  where METADATASRC_KEY = ?";
				Object[] parms = new Object[5];
				parms[0] = sourceType;
				parms[1] = sourceFile;
				parms[2] = content;
				parms[3] = new Integer(originalContentLength);
				parms[4] = new Integer(metadataSrcKey);

				rowsUpdated = GenericSQLWriter.executeSQLUpdate(connection, sql, parms);
				// A zero row count means no row has metadataSrcKey, and that is raised as a
				// MetadataException with neither a message nor a cause.
				if (rowsUpdated <= 0) {
					throw new MetadataException(null, null);
				}
				
			} else {
				AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, connection);
				try {
					rowsUpdated = data.updateMSW2(sourceType, sourceFile, content, originalContentLength, metadataSrcKey);
					if (rowsUpdated <= 0) {
						throw new MetadataException(null, null);
					}
				} catch (DataRuntimeException e) {
					 throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
				}
			}
		} catch (SQLException e) {
			 throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		}
	}
	
	/**
	 * Updates every source row linked to a member of the given member type in the group that
	 * matches the name, type and version. It returns the number of rows changed, and 0 is not an
	 * error here.
	 */
	public int replaceEntry(Connection connection, String groupName, String groupVersion, char groupType, char memberType, String sourceType, String sourceFile, byte[] content, int originalContentLength) throws MetadataException {
		
		 AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, connection);
		 
		 int rowsUpdated = 0;
		 
		 try {		
		//Check if this is IDS; it gets its own SQL.
			boolean isIDS = false;
			
			String productName = connection.getMetaData().getDatabaseProductName().toUpperCase();
			isIDS = productName.startsWith("INFORMIX") || productName.startsWith("IDS");
				
			if (isIDS) {
				String sql = null;
				Object[] parms = null;
				// A null version needs the IS NULL form, because "= ?" bound to null matches no
				// row; that is why the array has 8 slots only when a version is given.
				if (groupVersion != null) {
					sql = "update METADATASOURCE_T SET \"SOURCE\"=?, SOURCEFILE=?, CONTENT=?, CONTENT_LENGTH=?, IMPORT_TIME=current year to fraction(4) where METADATASRC_KEY IN (select MDGM.METADATASRC_KEY from METADATAGROUP_T MDG, METADATAGROUPMEMBERS_T MDGM where MDGM.METADATAGROUP_KEY = MDG.METADATAGROUP_KEY and MDGM.MEMBER_TYPE = ? and MDG.NAME = ? and MDG.TYPE_ = ? and MDG.\"VERSION\" = ? )";
					parms = new Object[8];
					parms[7] = groupVersion;

				} else {
				sql = "update METADATASOURCE_T SET \"SOURCE\"=?, SOURCEFILE=?, CONTENT=?, CONTENT_LENGTH=?, IMPORT_TIME=current year to fraction(4) where METADATASRC_KEY IN (select MDGM.METADATASRC_KEY from METADATAGROUP_T MDG, METADATAGROUPMEMBERS_T MDGM where MDGM.METADATAGROUP_KEY = MDG.METADATAGROUP_KEY and MDGM.MEMBER_TYPE = ? and MDG.NAME = ? and MDG.TYPE_ = ? and MDG.\"VERSION\" IS NULL )";
				parms = new Object[7];
				}
				// The first four values fill the SET placeholders, and the rest follow the
				// subquery order: member type, group name, group type, then the version in slot 7
				// when present.
				parms[0] = sourceType;
				parms[1] = sourceFile;
				parms[2] = content;
				parms[3] = new Integer(originalContentLength);
				// The char codes are bound as one-character strings.
				parms[4] = String.valueOf(memberType);
				parms[5] = groupName;
				parms[6] = String.valueOf(groupType);

				rowsUpdated = GenericSQLWriter.executeSQLUpdate(connection, sql, parms);
					
			} else {
				try {
					// The data-access path splits on a null version for the same reason as the IDS
					// SQL above.
					if (groupVersion != null) {
						rowsUpdated = data.updateMSW(sourceType, sourceFile, content, originalContentLength, String.valueOf(memberType), groupName, String.valueOf(groupType), groupVersion);
					} else {
						rowsUpdated = data.updateMSW(sourceType, sourceFile, content, originalContentLength, String.valueOf(memberType), groupName, String.valueOf(groupType));
					}
				} catch (DataRuntimeException e) {
					 throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
				}
			}		
		 } catch (SQLException e) {
			 throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		 }
		 return rowsUpdated;
	}
	
	/**
	 * Returns the number of rows deleted, which is 0 when the key is unknown.
	 */
	public int removeEntry(Connection connection, int metadataSrc_key) throws MetadataException {
		 AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, connection);
		 int rowsRemoved = 0;
		 try
		 {
			 rowsRemoved = data.deleteMSW(metadataSrc_key);
		 }
		 catch(DataRuntimeException e)
		 {
			throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		 }
		 
		 return rowsRemoved;
	}
	
	/**
	 * When deleteAllExplicitVersions is true it takes precedence and version is ignored; otherwise
	 * a non-null version deletes that version and a null one uses deleteMSW_VN. This method uses
	 * AccessMetaData rather than AccessMetaDataLite.
	 */
	public void removeEntriesForApp(Connection connection, String appName, String version, boolean deleteAllExplicitVersions) throws MetadataException {
		 AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
		 try
		 {
			 if (deleteAllExplicitVersions) {
				 data.deleteMSW_VNN(appName);
		 	
			 } else if (version != null){
				 data.deleteMSW(appName, version);		 
			 } else {
				 data.deleteMSW_VN(appName);
			 }
		 }
		 catch(DataRuntimeException e)
		 {
			 throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		 }
		 
	}
	
	/**
	 * Nothing is caught here, so a DataRuntimeException reaches the caller unwrapped and no
	 * MetadataException is declared.
	 */
	public void removeOrphanedEntries( Connection connection ) {
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
		data.deleteMSW();
	}

	public void removeEntriesForProject( Connection connection, String projectName ) throws MetadataException {
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
		try {
			data.deleteMSW(projectName);
		} catch (DataRuntimeException e) {
			 throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		}
	}

	/**
	 * A null version selects the name-only delete. The count of deleted rows is returned.
	 */
	public int removeEntriesForGroup(Connection connection, String name, String version) throws MetadataException {
		AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, connection);
		
		int rowsDeleted = 0;
		try {
			if (version != null) {
				rowsDeleted = data.deleteMSW2(name, version);
			} else {
				rowsDeleted = data.deleteMSW2(name);
			}
		} catch (DataRuntimeException e) {
			 throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		}
		
		return rowsDeleted;
	}
}
