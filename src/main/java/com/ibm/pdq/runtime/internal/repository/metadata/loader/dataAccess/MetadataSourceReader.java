package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.ResultIterator;
import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroupManager;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatasource_t;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk2.AccessMetaDataAppl;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk2.MetadataSourceContent;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk2.MetadataSourceContentUsingGroupkey;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk3.AccessMetaDataLite;
import com.ibm.pdq.runtime.internal.repository.util.SQLUtilities;
import com.ibm.pdq.runtime.internal.repository.util.StreamUtils;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstracts retrieval of Metadata Source information from the underlying database
 */
public class MetadataSourceReader {

	/**
	 * Get a reader for the specified schema
	 * @param schema
	 * @return
	 */
	public static MetadataSourceReader getInstance(String schema){
		// A new reader is created on every call; nothing is cached or shared between callers.
		return new MetadataSourceReader(schema);
	}
	private String schema;
	public MetadataSourceReader(String schema){
		this.schema = schema;
	}

	/**
	 * Get the keys of all Metadata Sources associated with the specified Application and version
	 * @param connection
	 * @param appName - The name of the Application
	 * @param appVersion - The version of the Application - if null then perform query with no Application version each
	 * source is tagged with
	 * @param whereClause
	 * 			- given a value of "getMetadataSourceFilesWithNoStacks", fetches those files matching the app name and version
	 * 			which have no stacks yet
	 * @param whereClauseParams - if the where clause has a param, it will be contained in this list
	 * @return
	 */
	public Collection<Integer> getKeysForApp(Connection connection, String appName, String appVersion, String whereClause, List<String> whereClauseParams) {
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
		List<Map<String, Object>> rs = null;

		// A non-null whereClause other than the no-stacks marker requires whereClauseParams to
		// hold at least one element. With a null appVersion that parameter is not used, and any
		// whereClause other than the no-stacks marker falls back to the plain null-version query.
		if (appVersion != null){
			if(whereClause != null && whereClause.equals("getMetadataSourceFilesWithNoStacks")){
				// The no-stacks query takes name and version twice, once for each place the
				// statement refers to them.
				rs = data.getMetadataSrc_key(appName, appVersion, appName, appVersion);
			}else if(whereClause != null){
				rs = data.getMetadataSrc_key(appName, appVersion, whereClauseParams.get(0));
			}else{
				rs = data.getMetadataSrc_key(appName, appVersion);
			}
		}else{
			if(whereClause != null && whereClause.equals("getMetadataSourceFilesWithNoStacks")){
				rs = data.getMetadataSrc_keyNullVersion(appName, appName);
			}else{
				rs = data.getMetadataSrc_keyNullVersion(appName);
			}
		}

		List<Integer> keys = new ArrayList<Integer>();

		int siz = rs.size();
		for(int index = 0 ;index < siz;index++){
			Map<String, Object> row = rs.get(index);
			Number numb = (Number)row.get("metadatasrc_key");
			// A null key column is kept as a null entry rather than skipped, so callers unboxing
			// the keys must expect null.
			Integer key = numb!= null ? Integer.valueOf(numb.intValue()) : null;
			keys.add(key);
		}
		return keys;
	}

	/**
	 * Get a List of Metadata Sources that match the arguments
	 * @param connection
	 * @param appName the name of the application for the sources.  Cannot be null
	 * @param appVersion the version of the applicaion for the sources.  Can be null.
	 * @param fetchContent whether content is requested; content fetching is not supported yet, so no content is returned
	 * @return a list of Metadata Sources.
	 * @throws IOException
	 */
	public List<MetadataSource> getValuesForApp(Connection connection, String appName, String appVersion, boolean fetchContent) throws IOException, MetadataException {

		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
		List<Map<String, Object>> rs = null;

		if (fetchContent){
			if (appVersion!=null){
				rs  = data.getMetadataSrc_keyContent(appName, appVersion);
			}else{
				rs  = data.getMetadataSrc_keyContent(appName);
			}
		}else{
			if (appVersion!=null){
				rs  = data.getMetadataSrc_keyNoContent(appName, appVersion);
			}else{ // appVersion == null
				rs  = data.getMetadataSrc_keyNoContent(appName);
			}
		}

		List<MetadataSource> rows = new ArrayList<MetadataSource>();

		int siz = rs.size();
		for(int index = 0 ;index < siz;index++){

			Map<String, Object> rsi = rs.get(index);

			// Unlike getKeysForApp, a null key here fails with a NullPointerException while
			// unboxing.
			int key = ((Number)rsi.get("metadatasrc_key")).intValue();

			String source = (String)rsi.get("source");
			String sourceFile = (String)rsi.get("sourcefile");
			Timestamp importTimes = SQLUtilities.getTimestampFromObject(rsi.get("import_time"));
			// -1 marks a missing import time; the same sentinel is used for a missing content
			// length below, so both fields mean "unknown" when negative.
			long importTime = importTimes != null ? importTimes.getTime(): -1;
			Integer cl = SQLUtilities.getIntegerFromNumber(rsi.get("content_length"));
			int contentLength = cl!=null ? cl.intValue() : -1;

			InputStream content = null;

			// Even when content is requested, the stream passed on is always null; the content
			// columns fetched by the query are not read.
			if (fetchContent){
				System.out.println("Content fetching not supported yet");
			}

			rows.add(new MetadataSource(key,source,content,contentLength,sourceFile,importTime,null));
		}
		return rows;
	}


	/**
	 * Fetch Metadata Source objects.
	 *
	 * @param connection
	 * @param fetchOnLyUngrouped If true ignore any source with a corresponding definition within a GroupMember
	 * @return a List possibly empty of MetadataSources
	 * @throws SQLException
	 * @throws IOException
	 */
	public List<MetadataSource> getValues(Connection connection, boolean fetchOnLyUngrouped) throws IOException, SQLException, MetadataException {

		AccessMetaDataAppl data = RepositoryDataFactory.getData(AccessMetaDataAppl.class, connection);
		List<Map<String, Object>> rs = null;

		// When true, only sources not listed in any group member are returned.
		if (fetchOnLyUngrouped){
			rs = data.getMetadataSrc_keyNotInMetadataGroupMembers();
		}else {
			rs = data.getMetadataSrc_key();
		}

		List<MetadataSource> rows = new ArrayList<MetadataSource>();

		int siz = rs.size();
		for(int index = 0; index < siz;index++){

			Map<String, Object> row = rs.get(index);

			int key = ((Number)row.get("metadatasrc_key")).intValue();

			String source = (String)row.get("source");
			String sourceFile = (String)row.get("sourcefile");

			Timestamp importTimes = SQLUtilities.getTimestampFromObject(row.get("import_time"));
			long importTime = importTimes != null ? importTimes.getTime(): -1;

			Number cl = (Number)row.get("content_length");
			int contentLength = cl!=null ? cl.intValue() : -1;


			// Content is never loaded here; use getContentFor with the key to stream it.
			rows.add(new MetadataSource(key,source,null,contentLength,sourceFile,importTime,null));

		}
		return rows;
	}

	/**
	 * Copy contents of the metadata source to the OutputStream
	 * @param connection
	 * @param metadataSrc_key the source to copy contents from
	 * @param os the OutputStream to copy to (file, etc)
	 * @throws IOException if failure when copying the contents or closing internal input stream
	 * @throws SQLException
	 **/
	public void getContentFor(Connection connection, int metadataSrc_key, OutputStream os) throws IOException, MetadataException, SQLException {

		AccessMetaDataAppl data = RepositoryDataFactory.getData(AccessMetaDataAppl.class, connection);
		Iterator<InputStream> rs = null;
		// Each row holds one piece of the content; the pieces are written to os one after another
		// in result order, so os receives the whole content concatenated. os itself is left open
		// for the caller.
		try{
			rs = data.getMetadataSourceContent(metadataSrc_key);

			while (rs.hasNext()) {
				InputStream is = rs.next();
				// use helper to copy the multiple InputStreams
				StreamUtils.copyStream(is, os);
				// Closed only after a successful copy; if copyStream throws, this stream is not
				// closed here, but the finally block still closes the result iterator.
				is.close();
			}
		}finally{
			if(rs != null){
				((ResultIterator) rs).close();
			}
		}
	}

	/**
	 * Fetch the Metadata Sources associated with the specified Runtime Group
	 *
	 * @param c - The database  connection
	 * @param groupId - The ID of the group whose content is to be retrieved
	 * @param types - The set of metadata types to retrieve
	 * @param fetchDataContent - The true indicates that the metadata source content should be retrieved.
	 * @return
	 * @throws IOException
	 */
	public Map<RuntimeGroupManager.MemberType, MetadataSource> getValuesForGroup(Connection c, int groupId, Set<RuntimeGroupManager.MemberType> types, boolean fetchDataContent) throws IOException, SQLException {

		Map<RuntimeGroupManager.MemberType, MetadataSource> resultMap = new HashMap<RuntimeGroupManager.MemberType, MetadataSource>();
		AccessMetaDataAppl data = RepositoryDataFactory.getData(AccessMetaDataAppl.class, c);
		Iterator<MetadataSourceContentUsingGroupkey> rs = null;
		// The result iterator is cast to ResultIterator in finally so the underlying cursor is
		// closed even when reading a row throws.
		try{
			if(fetchDataContent){
				rs = data.getMetadataSourceContentUsingGroupkey(groupId);
			}else{
				rs = data.getMetadataSourceNoContentUsingGroupkey(groupId);
			}

			while (rs.hasNext()) {
				MetadataSourceContentUsingGroupkey row = rs.next();

				String member_type = row.getMember_type();
				// Only the first character of member_type is used; a null type is turned into '0'
				// before conversion.
				char chMemberType = member_type!=null? member_type.charAt(0): '0';
				RuntimeGroupManager.MemberType memberType = RuntimeGroupManager.MemberType.fromSQLString(chMemberType);

				// The group-key query takes no type parameters, so unwanted member types are
				// filtered here. As in the other overload, a later row of the same type replaces
				// an earlier one in the map.
				if(types.contains(memberType)){
					int metadataSrcKey = row.getMetadatasrc_key();
					String source = row.getSource();
					String sourceFile = row.getSourcefile();
					Timestamp importTimes = row.getImport_time();
					long importTime = importTimes != null ? importTimes.getTime(): -1;
					Integer cl = row.getContent_length();
					int contentLength = cl!=null ? cl.intValue() : -1;
					InputStream contentStream = null;
					// Content is read only when the query included it; otherwise the stream stays
					// null while contentLength may still carry the stored length.
					if(fetchDataContent){//only fetch the content if requested
						byte[] cc = row.getContent();
						contentStream = new ByteArrayInputStream(cc);
					}

					MetadataSource ms = new MetadataSource(metadataSrcKey, source, contentStream, contentLength, sourceFile, importTime, null/* no version */);
					resultMap.put(memberType, ms);
				}


			}

		}finally{
			if(rs != null){
				((ResultIterator) rs).close();
			}
		}
		return resultMap;
	}



	/**
	 * Fetch the Metadata Sources associated with the specified Runtime Group
	 *
	 * @param c - The database  connection
	 * @param groupName - The name of the group whose content is to be retrieved
	 * @param groupVersion - The version of the group to be retrieved - if null look for Group without any version allocated
	 * @param groupType
	 * @param types - The set of metadata types to retrieve
	 * @param fetchDataContent - The true indicates that the metadata source content should be retrieved.
	 * @return
	 * @throws IOException
	 */
	public Map<RuntimeGroupManager.MemberType, MetadataSource> getValuesForGroup(Connection c,
			String groupName,
			String groupVersion,
			char groupType,
			Set<RuntimeGroupManager.MemberType> types,
			boolean fetchDataContent) throws SQLException, IOException {
		return getValuesForGroup(c, groupName, false, groupVersion, groupType, types, fetchDataContent);
	}

	/**
	 * Fetch the Metadata Sources for the current version associated with the specified Runtime Group
	 *
	 * @param c - The database  connection
	 * @param groupName - The name of the group whose content is to be retrieved
	 * @param groupType
	 * @param types - The set of metadata types to retrieve
	 * @param fetchDataContent - The true indicates that the metadata source content should be retrieved.
	 * @return
	 * @throws IOException
	 */
	public Map<RuntimeGroupManager.MemberType, MetadataSource> getValuesForGroup(Connection c,
			String groupName,
			char groupType,
			Set<RuntimeGroupManager.MemberType> types,
			boolean fetchDataContent) throws SQLException, IOException {
		return getValuesForGroup(c, groupName, true, null, groupType, types, fetchDataContent);
	}

	/**
	 * Fetch the Metadata Sources associated with the specified Runtime Group
	 *
	 * @param c - The database  connection
	 * @param groupName - The name of the group whose content is to be retrieved
	 * @param useCurrentVersion - The true indicates that the current version of the group is to be retrieved
	 * @param groupVersion - The version of the group to be retrieved - if null look for Group without any version allocated -
	 *     this parameter is ignored when the useCurrentVersion parameter is set to true.
	 * @param groupType
	 * @param types - The set of metadata types to retrieve
	 * @param fetchDataContent - The true indicates that the metadata source content should be retrieved.
	 * @return
	 * @throws IOException
	 */
	private Map<RuntimeGroupManager.MemberType, MetadataSource> getValuesForGroup(Connection c,
			String groupName,
			boolean useCurrentVersion,
			String groupVersion,
			char groupType,
			Set<RuntimeGroupManager.MemberType> types,
			boolean fetchDataContent) throws SQLException, IOException {

		Map<RuntimeGroupManager.MemberType, MetadataSource> resultMap = new HashMap<RuntimeGroupManager.MemberType, MetadataSource>();
		AccessMetaDataAppl data = RepositoryDataFactory.getData(AccessMetaDataAppl.class, c);
		Iterator<MetadataSourceContent> rs = null;

		// Allocate Data for the five possible types, allocating the same type 5 times is OK, it does not impact the results returned
		//    but allows the query to be written to handlle a fixed number of types
		RuntimeGroupManager.MemberType anyTypeInSet = types.iterator().next();
		String t1 =  String.valueOf(anyTypeInSet.getSqlValue());
		String t2 =  String.valueOf(anyTypeInSet.getSqlValue());
		String t3 =  String.valueOf(anyTypeInSet.getSqlValue());
		String t4 =  String.valueOf(anyTypeInSet.getSqlValue());
		String t5 =  String.valueOf(anyTypeInSet.getSqlValue());

		int count=0;
		// Slots are filled in MemberType.values() order, not in the set's iteration order. At most
		// five types fit; a sixth type found in the set still raises count but hits no case, so it
		// is silently left out of the query. Example: types {A, C} gives t1=A, t2=C and t3..t5
		// stay as the seed value.
		for(RuntimeGroupManager.MemberType t: RuntimeGroupManager.MemberType.values()){
			if(types.contains(t)){
				switch (count){
				case 0: t1 = String.valueOf(t.getSqlValue()); break;
				case 1: t2 = String.valueOf(t.getSqlValue()); break;
				case 2: t3 = String.valueOf(t.getSqlValue()); break;
				case 3: t4 = String.valueOf(t.getSqlValue()); break;
				case 4: t5 = String.valueOf(t.getSqlValue()); break;
				}
				count++;
			}

		}

		try{
			// Six query variants cover content or no content crossed with current version, an
			// explicit version, or no version. useCurrentVersion is checked first, so groupVersion
			// is ignored whenever it is true.
			if(fetchDataContent){//fetchDataContent = true
				if(useCurrentVersion){
					rs = data.getMetadataSourceContent(t1, t2, t3, t4, t5, groupName, String.valueOf(groupType));
				}else if(groupVersion != null){
					rs = data.getMetadataSourceContent(t1, t2, t3, t4, t5, groupName, String.valueOf(groupType), groupVersion);
				} else {
					rs = data.getMetadataSourceContentVersionNull(t1, t2, t3, t4, t5, groupName, String.valueOf(groupType));
				}

			} else { // fetchDataContent = false
				if(useCurrentVersion){
					rs = data.getMetadataSourceNoContent(t1, t2, t3, t4, t5, groupName, String.valueOf(groupType));
				}else if(groupVersion != null){
					rs = data.getMetadataSourceNoContent(t1, t2, t3, t4, t5, groupName, String.valueOf(groupType), groupVersion);
				} else {
					rs = data.getMetadataSourceNoContentVersionNull(t1, t2, t3, t4, t5, groupName, String.valueOf(groupType));
				}
			}

			while (rs.hasNext()) {
				MetadataSourceContent row = rs.next();

				String member_type = row.getMember_type();
				// A null member_type maps to '0' before conversion, so what such a row becomes
				// depends entirely on fromSQLString.
				char chMemberType = member_type!=null? member_type.charAt(0): '0';
				RuntimeGroupManager.MemberType memberType = RuntimeGroupManager.MemberType.fromSQLString(chMemberType);
				int metadataSrcKey = row.getMetadatasrc_key();
				String source = row.getSource();
				String sourceFile = row.getSourcefile();
				Timestamp importTimes = row.getImport_time();
				long importTime = importTimes != null ? importTimes.getTime(): -1;
				Integer cl = row.getContent_length();
				int contentLength = cl!=null ? cl.intValue() : -1;
				String version = row.getVersion();
				InputStream contentStream = null;
				if(fetchDataContent){//only fetch the content if requested
					byte[] cc = row.getContent();
					contentStream = new ByteArrayInputStream(cc);
				}

				MetadataSource ms = new MetadataSource(metadataSrcKey, source, contentStream, contentLength, sourceFile, importTime, version);


				// Keyed by member type, so when several rows share a type the last row read wins.
				// Rows whose type is not in types are not filtered here; the query parameters are
				// relied on for that.
				resultMap.put(memberType, ms);

			}

		}finally{
			if(rs != null){
				((ResultIterator) rs).close();
			}
		}
		return resultMap;
	}



	/**
	 * Parameterizable query that picks up MetadataSource's using the following criteria:
	 *
	 * If the Metadatasource is not in group_member fallback to looking in nvpairs to see if the "project" = coord key/value pair.
	 * if "duplicate" names in nvpairs for project, just take the first.
	 *
	 * @param c
	 * @param projectValue1
	 * @param projectValue2
	 * @param projectValue3
	 * @param projectValue4
	 * @param projectValue5
	 * @param projectValue6
	 * @param projectValue7
	 * @param projectValue8
	 * @param projectValue9
	 * @param projectValue10
	 * @throws MetadataException
	 */
	public static Iterator<Metadatasource_t> getDataByProject(Connection c,
			String projectValue1, String projectValue2, String projectValue3, String projectValue4,
			String projectValue5, String projectValue6, String projectValue7, String projectValue8,
			String projectValue9, String projectValue10) throws MetadataException {

		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class,c);
		Iterator<Metadatasource_t> iter = null;
		try {
			// The returned iterator is left open; the caller owns it and must close it. A
			// DataRuntimeException raised while preparing the query is rethrown as
			// MetadataException, but errors raised later while iterating are not wrapped here.
			iter = data.getMetadataSourceDataByProject(projectValue1,projectValue2,projectValue3,projectValue4,projectValue5,projectValue6,projectValue7,projectValue8,projectValue9,projectValue10);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
		}

		return iter;
	}


	/*
	 * Fetch Metadata Source data for up to five group name/version pairs
	 */
	public static Iterator<Metadatasource_t> getDataByGroup(Connection c,
            String groupName1, String groupVersion1,
            String groupName2, String groupVersion2,
            String groupName3, String groupVersion3,
            String groupName4, String groupVersion4,
            String groupName5, String groupVersion5) throws MetadataException {

		AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class,c);

		Iterator<Metadatasource_t> iter = null;
		try {
			// As with getDataByProject, the caller must close the returned iterator, and only
			// failures during this call are turned into MetadataException.
			iter = data.getMetadataSourceDataByGroup(groupName1,groupVersion1,groupName2,groupVersion2,groupName3,groupVersion3,groupName4,groupVersion4,groupName5,groupVersion5);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
		}

		return iter;
	}



}
