/*
 * Maps each method of the AccessMetaDataLite interface onto one fixed SQL statement. The
 * statements work on the metadata group, group member, metadata source, contact, capture data and
 * log tables, and run through the update, updateMany, queryList, queryIterator and queryResults
 * calls inherited from BaseData. A method passes its arguments, a bean or a list together with a
 * static StatementDescriptor. The descriptor holds the SQL text and a parameter handler that binds
 * values onto the PreparedStatement. For queries and key-returning inserts it also holds a row
 * handler that turns rows into beans, maps or streams. Several statements come in pairs, one with
 * VERSION = ? and one with VERSION IS NULL, because an equality test never matches a NULL column.
 */
package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk3;

import com.ibm.pdq.annotation.Metadata;
import com.ibm.pdq.runtime.generator.BaseData;
import com.ibm.pdq.runtime.generator.BaseParameterHandler;
import com.ibm.pdq.runtime.generator.BaseRowHandler;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.LogEntry;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Contact_t;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatagroup_t;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatagroupmembers_t;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatasource_t;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk2.Capturedata_t;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.runtime.statement.StatementDescriptor;

import java.io.InputStream;
import java.io.Reader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each public method is a one-line delegation, so behaviour that is not in the SQL text or the
 * handlers lives in the inherited BaseData methods. Overloads share a method name but never a
 * descriptor. Descriptor fields for overloads differ only by trailing underscores (getCDR,
 * getCDR_, getCDR__), so check which field a method passes before editing its SQL.
 */
public class AccessMetaDataLiteImpl extends BaseData implements AccessMetaDataLite {

	/**
	 * Read only by getGeneratorVersion in this class.
	 */
	public static final String generatorVersion = "2.18.107";
	/**
	 * identifier, generationTime, collection, forceSingleBindIsolation and packageVersion are
	 * passed, in that order, as the trailing arguments of every createStatementDescriptor call
	 * below. Changing one of them therefore changes all descriptors at once. packageVersion is
	 * null for every one of them.
	 */
	public static final String identifier = "AMDL";
	public static final long generationTime = 1277241007161L;
	public static final String collection = "IBMPDQ";
	public static final String packageVersion = null;
	public static final boolean forceSingleBindIsolation = false;

	public String getGeneratorVersion(){
		return generatorVersion;
	}

	/**
	 * Adds one member row to a group identified directly by its key. The arguments follow the
	 * INSERT column list, which is also the marker order. metadatasrc_key is an Integer and so may
	 * be null, unlike the int group key. CHILDGROUP_KEY is not in the column list and is left to
	 * the table.
	 */
	public int insertMetadataGroupMembers (
		int metadatagroup_key,
		String member_type,
		Integer metadatasrc_key,
		String childgroup_name,
		String childgroup_type
	) {
		return update(insertMetadataGroupMembersStatementDescriptor, metadatagroup_key, member_type, metadatasrc_key, childgroup_name, childgroup_type);
	}

	/**
	 * The four-row array describes the five markers in order. Its first row {4,1,4,12,1} equals,
	 * position by position, the third argument of the five setters in
	 * InsertMetadataGroupMembersParameterHandler. Adding, removing or reordering a marker
	 * therefore means editing the SQL, this array and the handler together. The key-column list
	 * and the row handler are null, so nothing but update's int result comes back.
	 */
	@Metadata
	public static final StatementDescriptor insertMetadataGroupMembersStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"insertMetadataGroupMembers(int, String, Integer, String, String)",
		"insert into METADATAGROUPMEMBERS_T (\"METADATAGROUP_KEY\", MEMBER_TYPE, \"METADATASRC_KEY\", CHILDGROUP_NAME, CHILDGROUP_TYPE) values (?, ?, ?, ?, ?)",
		new int[]{1},
		SqlStatementType.INSERT,
		null,
		new InsertMetadataGroupMembersParameterHandler(),
		new int[][]{{4,1,4,12,1},{10,1,10,255,1},{0,0,0,0,0},{1,1,1,1,1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,1
	);
	/**
	 * Binds the varargs array in marker order. metadatagroup_key arrives as an autoboxed int,
	 * which is why the cast to Integer at index 0 succeeds. Changing the public parameter to long
	 * would make that cast throw ClassCastException.
	 */
	public static class InsertMetadataGroupMembersParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setInteger(stmt,1,4,(Integer)parameters[0]);
			setString(stmt,2,1,(String)parameters[1]);
			setInteger(stmt,3,4,(Integer)parameters[2]);
			setString(stmt,4,12,(String)parameters[3]);
			setString(stmt,5,1,(String)parameters[4]);
		}
	}
	/**
	 * Updates the member rows selected by group key and member type; zero rows match if the pair
	 * is absent. The arguments put the SET values first (metadatasrc_key, childgroup_name,
	 * childgroup_type) and the WHERE values last. This mirrors the marker order of this SQL, not
	 * the column order used by insertMetadataGroupMembers.
	 */
	public int updateMetadataGroupMembers (
		Integer metadatasrc_key,
		String childgroup_name,
		String childgroup_type,
		int metadatagroup_key,
		String member_type
	) {
		return update(updateMetadataGroupMembersStatementDescriptor, metadatasrc_key, childgroup_name, childgroup_type, metadatagroup_key, member_type);
	}

	/**
	 * Row one {4,12,1,4,1} follows the SET-then-WHERE marker order and differs from the insert's
	 * {4,1,4,12,1}. The two arrays cover the same five columns but are not interchangeable.
	 */
	@Metadata
	public static final StatementDescriptor updateMetadataGroupMembersStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"updateMetadataGroupMembers(Integer, String, String, int, String)",
		"update METADATAGROUPMEMBERS_T SET \"METADATASRC_KEY\"=?, CHILDGROUP_NAME=?, CHILDGROUP_TYPE=? where \"METADATAGROUP_KEY\" = ? and MEMBER_TYPE = ? ",
		new int[]{1},
		SqlStatementType.UPDATE,
		null,
		new UpdateMetadataGroupMembersParameterHandler(),
		new int[][]{{4,12,1,4,1},{10,255,1,10,1},{0,0,0,0,0},{1,1,1,1,1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,2
	);
	/**
	 * Index 3 is the autoboxed int group key and index 4 the member type. Keep these setters
	 * aligned with the descriptor row if the SQL is edited.
	 */
	public static class UpdateMetadataGroupMembersParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setInteger(stmt,1,4,(Integer)parameters[0]);
			setString(stmt,2,12,(String)parameters[1]);
			setString(stmt,3,1,(String)parameters[2]);
			setInteger(stmt,4,4,(Integer)parameters[3]);
			setString(stmt,5,1,(String)parameters[4]);
		}
	}
	/**
	 * Updates members by group name, type and version instead of by key. The IN subquery finds
	 * each METADATAGROUP_T row with that NAME, TYPE_ and VERSION, and the update touches those
	 * groups' members that have the given MEMBER_TYPE. A null version matches nothing here,
	 * because VERSION = NULL is never true; use the ...WithVersionNull method for those groups.
	 */
	public int updateMetadataGroupMembersWithVersion (
		Integer metadatasrc_key,
		String childgroup_name,
		String childgroup_type,
		String member_type,
		String group_name,
		String group_type,
		String version
	) {
		return update(updateMetadataGroupMembersWithVersionStatementDescriptor, metadatasrc_key, childgroup_name, childgroup_type, member_type, group_name, group_type, version);
	}

	/**
	 * Seven markers: three SET values, MEMBER_TYPE, then NAME, TYPE_ and VERSION inside the
	 * subquery. They match the seven setters of
	 * UpdateMetadataGroupMembersWithVersionParameterHandler one for one.
	 */
	@Metadata
	public static final StatementDescriptor updateMetadataGroupMembersWithVersionStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"updateMetadataGroupMembersWithVersion(Integer, String, String, String, String, String, String)",
		"update METADATAGROUPMEMBERS_T SET \"METADATASRC_KEY\"=?, CHILDGROUP_NAME=?, CHILDGROUP_TYPE=? where MEMBER_TYPE = ? and \"METADATAGROUP_KEY\" IN (select MDG.\"METADATAGROUP_KEY\" from METADATAGROUP_T MDG where MDG.NAME = ? and MDG.TYPE_ = ? and MDG.\"VERSION\" = ? )",
		new int[]{1},
		SqlStatementType.UPDATE,
		null,
		new UpdateMetadataGroupMembersWithVersionParameterHandler(),
		new int[][]{{4,12,1,1,12,1,12},{10,255,1,1,255,1,255},{0,0,0,0,0,0,0},{1,1,1,1,1,1,1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,3
	);
	/**
	 * Indexes 4 to 6 bind the subquery's NAME, TYPE_ and VERSION, after MEMBER_TYPE at index 3.
	 */
	public static class UpdateMetadataGroupMembersWithVersionParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setInteger(stmt,1,4,(Integer)parameters[0]);
			setString(stmt,2,12,(String)parameters[1]);
			setString(stmt,3,1,(String)parameters[2]);
			setString(stmt,4,1,(String)parameters[3]);
			setString(stmt,5,12,(String)parameters[4]);
			setString(stmt,6,1,(String)parameters[5]);
			setString(stmt,7,12,(String)parameters[6]);
		}
	}
	/**
	 * Does the same update as updateMetadataGroupMembersWithVersion but only for groups whose
	 * VERSION IS NULL, so it takes one argument fewer. For example, a group stored with name 'g',
	 * type 'T' and no version is reached only through this method.
	 */
	public int updateMetadataGroupMembersWithVersionNull (
		Integer metadatasrc_key,
		String childgroup_name,
		String childgroup_type,
		String member_type,
		String group_name,
		String group_type
	) {
		return update(updateMetadataGroupMembersWithVersionNullStatementDescriptor, metadatasrc_key, childgroup_name, childgroup_type, member_type, group_name, group_type);
	}

	/**
	 * The SQL differs from the versioned descriptor only in its last predicate, so the parameter
	 * array loses its seventh column.
	 */
	@Metadata
	public static final StatementDescriptor updateMetadataGroupMembersWithVersionNullStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"updateMetadataGroupMembersWithVersionNull(Integer, String, String, String, String, String)",
		"update METADATAGROUPMEMBERS_T SET \"METADATASRC_KEY\"=?, CHILDGROUP_NAME=?, CHILDGROUP_TYPE=? where MEMBER_TYPE = ? and \"METADATAGROUP_KEY\" IN (select MDG.\"METADATAGROUP_KEY\" from METADATAGROUP_T MDG where MDG.NAME = ? and MDG.TYPE_ = ? and MDG.\"VERSION\" IS NULL )",
		new int[]{1},
		SqlStatementType.UPDATE,
		null,
		new UpdateMetadataGroupMembersWithVersionNullParameterHandler(),
		new int[][]{{4,12,1,1,12,1},{10,255,1,1,255,1},{0,0,0,0,0,0},{1,1,1,1,1,1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,4
	);
	public static class UpdateMetadataGroupMembersWithVersionNullParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setInteger(stmt,1,4,(Integer)parameters[0]);
			setString(stmt,2,12,(String)parameters[1]);
			setString(stmt,3,1,(String)parameters[2]);
			setString(stmt,4,1,(String)parameters[3]);
			setString(stmt,5,12,(String)parameters[4]);
			setString(stmt,6,1,(String)parameters[5]);
		}
	}
	/**
	 * Removes every member row of the given MEMBER_TYPE in the group with this key; rows of other
	 * member types in that group remain. This SQL does not remove the METADATASOURCE_T rows those
	 * members point to.
	 */
	public int deleteMetadataGroupMembers (
		int metadatagroup_key,
		String member_type
	) {
		return update(deleteMetadataGroupMembersStatementDescriptor, metadatagroup_key, member_type);
	}

	@Metadata
	public static final StatementDescriptor deleteMetadataGroupMembersStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"deleteMetadataGroupMembers(int, String)",
		"delete from METADATAGROUPMEMBERS_T where \"METADATAGROUP_KEY\" = ? and MEMBER_TYPE = ? ",
		new int[]{1},
		SqlStatementType.DELETE,
		null,
		new DeleteMetadataGroupMembersParameterHandler(),
		new int[][]{{4,1},{10,1},{0,0},{1,1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,5
	);
	public static class DeleteMetadataGroupMembersParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setInteger(stmt,1,4,(Integer)parameters[0]);
			setString(stmt,2,1,(String)parameters[1]);
		}
	}
	/**
	 * Inserts one group from the bean; the database supplies METADATAGROUP_KEY, which is absent
	 * from the column list. mg is passed twice. The first copy has the bean type of
	 * InsertMetadatagroupRowHandler, which writes the key into the object it is given. The second
	 * is the single parameter whose getters the parameter handler reads.
	 */
	public int insertMetadatagroup (
		Metadatagroup_t mg
	) {
		return update(mg, insertMetadatagroupStatementDescriptor, mg);
	}

	/**
	 * Names METADATAGROUP_KEY as the column to hand back and attaches
	 * InsertMetadatagroupRowHandler; the result array {{4},{10},{0},{0}} describes that one
	 * column. ACTIVE comes from the bean here, whereas updateMetadatagroupActiveY and ActiveN
	 * write literals.
	 */
	@Metadata
	public static final StatementDescriptor insertMetadatagroupStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"insertMetadatagroup(com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatagroup_t)",
		"insert into METADATAGROUP_T (NAME, \"VERSION\", ACTIVE, TYPE_, \"CONTACT_KEY\") values ( ? ,  ? ,  ? ,  ? ,  ? )",
		new int[]{1},
		SqlStatementType.INSERT,
		new String[]{ "METADATAGROUP_KEY"},
		new InsertMetadatagroupParameterHandler(),
		new int[][]{{12,12,1,1,4},{255,255,1,1,10},{0,0,0,0,0},{1,1,1,1,1}},
		null,
		new InsertMetadatagroupRowHandler(),
		new int[][]{{4},{10},{0},{0}},
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,6
	);
	/**
	 * Reads the five inserted columns from the bean's getters in column-list order. The contact
	 * key bound at index 5 is the value insertCW stores on a Contact_t after inserting into
	 * CONTACT_T.
	 */
	public static class InsertMetadatagroupParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatagroup_t bean0 = (com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatagroup_t)parameters[0];
			setString(stmt,1,12,bean0.getName());
			setString(stmt,2,12,bean0.getVersion());
			setString(stmt,3,1,bean0.getActive());
			setString(stmt,4,1,bean0.getType_());
			setInteger(stmt,5,4,bean0.getContact_key());

		}
	}
	/**
	 * Does not build a new bean. It writes column 1 of the given result set into the bean it
	 * receives and returns that same instance, so the key lands on the object passed as the first
	 * argument of update.
	 */
	protected static class InsertMetadatagroupRowHandler extends BaseRowHandler<com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatagroup_t>{
		public com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatagroup_t handle(ResultSet rs, com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatagroup_t bean) throws SQLException{
			bean.setMetadatagroup_key(getInt(rs,1));
			return bean;
		}
	}
	/**
	 * Deletes the groups matching all three of name, type and version. This SQL does not touch
	 * METADATAGROUPMEMBERS_T or METADATASOURCE_T; member and source rows are removed, if at all,
	 * through deleteMetadataGroupMembers, deleteMSW or deleteMSW2.
	 */
	public int deleteMetadatagroup (
		String name,
		String type,
		String version
	) {
		return update(deleteMetadatagroupStatementDescriptor, name, type, version);
	}

	/**
	 * Three markers in NAME, TYPE_, VERSION order, matching the argument order of
	 * deleteMetadatagroup and the handler's three setters.
	 */
	@Metadata
	public static final StatementDescriptor deleteMetadatagroupStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"deleteMetadatagroup(String, String, String)",
		"delete from METADATAGROUP_T where NAME = ? and TYPE_ = ? and \"VERSION\" = ? ",
		new int[]{1},
		SqlStatementType.DELETE,
		null,
		new DeleteMetadatagroupParameterHandler(),
		new int[][]{{12,1,12},{255,1,255},{0,0,0},{1,1,1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,7
	);
	public static class DeleteMetadatagroupParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setString(stmt,1,12,(String)parameters[0]);
			setString(stmt,2,1,(String)parameters[1]);
			setString(stmt,3,12,(String)parameters[2]);

		}
	}
	/**
	 * Overload for groups whose VERSION IS NULL. Passing null as version to the three-argument
	 * form deletes nothing, because the equality test cannot match a NULL column.
	 */
	public int deleteMetadatagroup (
		String name,
		String type
	) {
		return update(deleteMetadatagroup_StatementDescriptor, name, type);
	}

	/**
	 * The single trailing underscore keeps this field apart from
	 * deleteMetadatagroupStatementDescriptor; the SQL differs only by VERSION IS NULL.
	 */
	@Metadata
	public static final StatementDescriptor deleteMetadatagroup_StatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"deleteMetadatagroup(String, String)",
		"delete from METADATAGROUP_T where NAME = ? and TYPE_ = ? and \"VERSION\" IS NULL ",
		new int[]{1},
		SqlStatementType.DELETE,
		null,
		new DeleteMetadatagroup_ParameterHandler(),
		new int[][]{{12,1},{255,1},{0,0},{1,1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,8
	);
	public static class DeleteMetadatagroup_ParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setString(stmt,1,12,(String)parameters[0]);
			setString(stmt,2,1,(String)parameters[1]);
		}
	}
	/**
	 * Sets ACTIVE to the literal 'Y' for one name, type and version combination. No argument
	 * carries the new value, so this method cannot set any other flag.
	 */
	public int updateMetadatagroupActiveY (
		String name,
		String type,
		String version
	) {
		return update(updateMetadatagroupActiveYStatementDescriptor, name, type, version);
	}

	@Metadata
	public static final StatementDescriptor updateMetadatagroupActiveYStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"updateMetadatagroupActiveY(String, String, String)",
		"update METADATAGROUP_T SET ACTIVE='Y'  where NAME = ? and TYPE_ = ? and \"VERSION\" = ? ",
		new int[]{1},
		SqlStatementType.UPDATE,
		null,
		new UpdateMetadatagroupActiveYParameterHandler(),
		new int[][]{{12,1,12},{255,1,255},{0,0,0},{1,1,1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,9
	);
	public static class UpdateMetadatagroupActiveYParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setString(stmt,1,12,(String)parameters[0]);
			setString(stmt,2,1,(String)parameters[1]);
			setString(stmt,3,12,(String)parameters[2]);

		}
	}
	/**
	 * Null-version counterpart of updateMetadatagroupActiveY, using the one-underscore descriptor.
	 */
	public int updateMetadatagroupActiveY (
		String name,
		String type
	) {
		return update(updateMetadatagroupActiveY_StatementDescriptor, name, type);
	}

	@Metadata
	public static final StatementDescriptor updateMetadatagroupActiveY_StatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"updateMetadatagroupActiveY(String, String)",
		"update METADATAGROUP_T SET ACTIVE='Y'  where NAME = ? and TYPE_ = ? and \"VERSION\" IS NULL ",
		new int[]{1},
		SqlStatementType.UPDATE,
		null,
		new UpdateMetadatagroupActiveY_ParameterHandler(),
		new int[][]{{12,1},{255,1},{0,0},{1,1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,10
	);
	public static class UpdateMetadatagroupActiveY_ParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setString(stmt,1,12,(String)parameters[0]);
			setString(stmt,2,1,(String)parameters[1]);
		}
	}
	/**
	 * Sets ACTIVE='N' for every version of the name and type pair, NULL or not, since the WHERE
	 * clause has no VERSION test. Traced: with versions '1' and '2' both at 'Y', calling this and
	 * then updateMetadatagroupActiveY(name, type, "2") leaves '1' at 'N' and '2' at 'Y'.
	 */
	public int updateMetadatagroupActiveN (
		String name,
		String type
	) {
		return update(updateMetadatagroupActiveNStatementDescriptor, name, type);
	}

	@Metadata
	public static final StatementDescriptor updateMetadatagroupActiveNStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"updateMetadatagroupActiveN(String, String)",
		"update METADATAGROUP_T SET ACTIVE='N'  where NAME = ? and TYPE_ = ? ",
		new int[]{1},
		SqlStatementType.UPDATE,
		null,
		new UpdateMetadatagroupActiveNParameterHandler(),
		new int[][]{{12,1},{255,1},{0,0},{1,1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,11
	);
	public static class UpdateMetadatagroupActiveNParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setString(stmt,1,12,(String)parameters[0]);
			setString(stmt,2,1,(String)parameters[1]);
		}
	}
	/**
	 * Points the group's CONTACT_KEY at contactKey. contactKey is an Integer and is bound before
	 * the three WHERE values, matching the SET-first marker order.
	 */
	public int updateMetadatagroupSetContact (
		Integer contactKey,
		String name,
		String type,
		String version
	) {
		return update(updateMetadatagroupSetContactStatementDescriptor, contactKey, name, type, version);
	}

	@Metadata
	public static final StatementDescriptor updateMetadatagroupSetContactStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"updateMetadatagroupSetContact(Integer, String, String, String)",
		"update METADATAGROUP_T SET \"CONTACT_KEY\"=? where NAME = ? and TYPE_ = ? and \"VERSION\" = ? ",
		new int[]{1},
		SqlStatementType.UPDATE,
		null,
		new UpdateMetadatagroupSetContactParameterHandler(),
		new int[][]{{4,12,1,12},{10,255,1,255},{0,0,0,0},{1,1,1,1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,12
	);
	public static class UpdateMetadatagroupSetContactParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setInteger(stmt,1,4,(Integer)parameters[0]);
			setString(stmt,2,12,(String)parameters[1]);
			setString(stmt,3,1,(String)parameters[2]);
			setString(stmt,4,12,(String)parameters[3]);

		}
	}
	/**
	 * The same CONTACT_KEY update for a group whose VERSION IS NULL, with three markers instead of
	 * four.
	 */
	public int updateMetadatagroupSetContactNullVersion (
		Integer contactKey,
		String name,
		String type
	) {
		return update(updateMetadatagroupSetContactNullVersionStatementDescriptor, contactKey, name, type);
	}

	@Metadata
	public static final StatementDescriptor updateMetadatagroupSetContactNullVersionStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"updateMetadatagroupSetContactNullVersion(Integer, String, String)",
		"update METADATAGROUP_T SET \"CONTACT_KEY\"=? where NAME = ? and TYPE_ = ? and \"VERSION\" IS NULL ",
		new int[]{1},
		SqlStatementType.UPDATE,
		null,
		new UpdateMetadatagroupSetContactNullVersionParameterHandler(),
		new int[][]{{4,12,1},{10,255,1},{0,0,0},{1,1,1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,13
	);
	public static class UpdateMetadatagroupSetContactNullVersionParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setInteger(stmt,1,4,(Integer)parameters[0]);
			setString(stmt,2,12,(String)parameters[1]);
			setString(stmt,3,1,(String)parameters[2]);
		}
	}
	/**
	 * Lists every CAPTUREDATA_T row without its CONTENT column, one Map per row keyed by
	 * lower-case column names. getCDR2 reads the content of one row.
	 */
	public List<Map<String, Object>> getCDR (
	) {
		return queryList(getCDRStatementDescriptor);
	}

	/**
	 * The result array's first row describes the seven selected columns in select order, and the
	 * String array gives the map keys in that same order. Adding a column to the SELECT means
	 * extending both arrays and the row handler.
	 */
	@Metadata
	public static final StatementDescriptor getCDRStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"getCDR()",
		"select CD.\"CAPTUREDATA_KEY\", CD.GROUP_NAME, CD.GROUP_VERSION, CD.UPDATE_TIME, CD.CONTENT_LENGTH, CD.STATE, CD.STATE_TRANSITION_TIME from CAPTUREDATA_T CD",
		new int[]{3,5,1007,2,1003,7},
		SqlStatementType.QUERY,
		new String[]{"capturedata_key","group_name","group_version","update_time","content_length","state","state_transition_time"},
		null,
		(int[][])null,
		null,
		new GetCDRRowHandler(),
		new int[][]{{4,12,12,93,4,12,93},{10,255,255,26,10,255,26},{0,0,0,6,0,0,6},{0,1252,1252,1252,0,1252,1252}},
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,14
	);
	public static class GetCDRRowHandler extends BaseRowHandler<Map<String, Object>>{
		public Map<String, Object> handle(ResultSet rs, Map<String, Object> returnObject) throws SQLException{
			// A fresh HashMap is made for every row, and the returnObject argument is ignored, so
			// no two list elements share a map. Values come from rs.getObject, so their Java types
			// are whatever the driver returns per column, not converted by the getInt/getString
			// helpers the bean handlers use.
			returnObject = new HashMap<String, Object>();
			returnObject.put("capturedata_key", rs.getObject(1));
			returnObject.put("group_name", rs.getObject(2));
			returnObject.put("group_version", rs.getObject(3));
			returnObject.put("update_time", rs.getObject(4));
			returnObject.put("content_length", rs.getObject(5));
			returnObject.put("state", rs.getObject(6));
			returnObject.put("state_transition_time", rs.getObject(7));
			return returnObject;
		}
	}
	/**
	 * Same columns, limited to rows whose GROUP_NAME equals groupName. Every GROUP_VERSION of that
	 * group is returned, and a null groupName matches no row.
	 */
	public List<Map<String, Object>> getCDR (
		String groupName
	) {
		return queryList(getCDR_StatementDescriptor, groupName);
	}

	@Metadata
	public static final StatementDescriptor getCDR_StatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"getCDR(String)",
		"select CD.\"CAPTUREDATA_KEY\", CD.GROUP_NAME, CD.GROUP_VERSION, CD.UPDATE_TIME, CD.CONTENT_LENGTH, CD.STATE, CD.STATE_TRANSITION_TIME from CAPTUREDATA_T CD where CD.GROUP_NAME = ?",
		new int[]{1,5,1007,2,1003,7},
		SqlStatementType.QUERY,
		new String[]{"capturedata_key","group_name","group_version","update_time","content_length","state","state_transition_time"},
		new GetCDR_ParameterHandler(),
		new int[][]{{12},{255},{0},{1}},
		null,
		new GetCDR_RowHandler(),
		new int[][]{{4,12,12,93,4,12,93},{10,255,255,26,10,255,26},{0,0,0,6,0,0,6},{0,1252,1252,1252,0,1252,1252}},
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,15
	);
	public static class GetCDR_ParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setString(stmt,1,12,(String)parameters[0]);
		}
	}
	/**
	 * Same body as GetCDRRowHandler and GetCDR__RowHandler. Each getCDR overload has its own
	 * handler class, so a change to the map layout must be repeated in all three to keep their
	 * results alike.
	 */
	public static class GetCDR_RowHandler extends BaseRowHandler<Map<String, Object>>{
		public Map<String, Object> handle(ResultSet rs, Map<String, Object> returnObject) throws SQLException{
			returnObject = new HashMap<String, Object>();
			returnObject.put("capturedata_key", rs.getObject(1));
			returnObject.put("group_name", rs.getObject(2));
			returnObject.put("group_version", rs.getObject(3));
			returnObject.put("update_time", rs.getObject(4));
			returnObject.put("content_length", rs.getObject(5));
			returnObject.put("state", rs.getObject(6));
			returnObject.put("state_transition_time", rs.getObject(7));
			return returnObject;
		}
	}
	/**
	 * Looks up capture rows by key. The result is still a List, empty when no row has that key.
	 * The int is autoboxed for GetCDR__ParameterHandler's Integer cast.
	 */
	public List<Map<String, Object>> getCDR (
		int captureDataKey
	) {
		return queryList(getCDR__StatementDescriptor, captureDataKey);
	}

	@Metadata
	public static final StatementDescriptor getCDR__StatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"getCDR(int)",
		"select CD.\"CAPTUREDATA_KEY\", CD.GROUP_NAME, CD.GROUP_VERSION, CD.UPDATE_TIME, CD.CONTENT_LENGTH, CD.STATE, CD.STATE_TRANSITION_TIME from CAPTUREDATA_T CD where CD.\"CAPTUREDATA_KEY\" = ?",
		new int[]{1,5,1007,2,1003,7},
		SqlStatementType.QUERY,
		new String[]{"capturedata_key","group_name","group_version","update_time","content_length","state","state_transition_time"},
		new GetCDR__ParameterHandler(),
		new int[][]{{4},{10},{0},{1}},
		null,
		new GetCDR__RowHandler(),
		new int[][]{{4,12,12,93,4,12,93},{10,255,255,26,10,255,26},{0,0,0,6,0,0,6},{0,1252,1252,1252,0,1252,1252}},
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,16
	);
	public static class GetCDR__ParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setInteger(stmt,1,4,(Integer)parameters[0]);
		}
	}
	public static class GetCDR__RowHandler extends BaseRowHandler<Map<String, Object>>{
		public Map<String, Object> handle(ResultSet rs, Map<String, Object> returnObject) throws SQLException{
			returnObject = new HashMap<String, Object>();
			returnObject.put("capturedata_key", rs.getObject(1));
			returnObject.put("group_name", rs.getObject(2));
			returnObject.put("group_version", rs.getObject(3));
			returnObject.put("update_time", rs.getObject(4));
			returnObject.put("content_length", rs.getObject(5));
			returnObject.put("state", rs.getObject(6));
			returnObject.put("state_transition_time", rs.getObject(7));
			return returnObject;
		}
	}
	/**
	 * Returns CONTENT, the only selected column, as one InputStream per matching row through
	 * queryIterator rather than a List. getCaptureDataByGroup instead copies CONTENT into a byte
	 * array.
	 */
	public Iterator<InputStream> getCDR2 (
		int captureDataKey
	) {
		return queryIterator(getCDR2StatementDescriptor, captureDataKey);
	}

	@Metadata
	public static final StatementDescriptor getCDR2StatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"getCDR2(int)",
		"select CD.CONTENT from CAPTUREDATA_T CD where CD.\"CAPTUREDATA_KEY\" = ?",
		new int[]{1,5,1007,2,1003,7},
		SqlStatementType.QUERY,
		new String[]{"content"},
		new GetCDR2ParameterHandler(),
		new int[][]{{4},{10},{0},{1}},
		null,
		new GetCDR2RowHandler(),
		new int[][]{{2004},{1073741824},{0},{0}},
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,17
	);
	public static class GetCDR2ParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setInteger(stmt,1,4,(Integer)parameters[0]);
		}
	}
	public static class GetCDR2RowHandler extends BaseRowHandler<InputStream>{
		public InputStream handle(ResultSet rs, InputStream returnObject) throws SQLException{
			// Replaces the unused returnObject argument with the stream for column 1.
			returnObject = getBinaryStream(rs,1);
			return returnObject;
		}
	}
	/**
	 * Inserts a source row with only SOURCE and SOURCEFILE. CONTENT, CONTENT_LENGTH and
	 * IMPORT_TIME are left to the table; the first two can be set later with the byte[] overloads
	 * of updateMSW. src_t is both the key target of InsertMSWRowHandler and the parameter bean.
	 */
	public int insertMSW (
		Metadatasource_t src_t
	) {
		return update(src_t, insertMSWStatementDescriptor, src_t);
	}

	@Metadata
	public static final StatementDescriptor insertMSWStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"insertMSW(com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatasource_t)",
		"insert into METADATASOURCE_T (\"SOURCE\", SOURCEFILE) values ( ? ,  ? )",
		new int[]{1},
		SqlStatementType.INSERT,
		new String[]{ "METADATASRC_KEY"},
		new InsertMSWParameterHandler(),
		new int[][]{{12,12},{255,2048},{0,0},{1,1}},
		null,
		new InsertMSWRowHandler(),
		new int[][]{{4},{10},{0},{0}},
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,18
	);
	public static class InsertMSWParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatasource_t bean0 = (com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatasource_t)parameters[0];
			setString(stmt,1,12,bean0.getSource());
			setString(stmt,2,12,bean0.getSourcefile());

		}
	}
	/**
	 * Same pattern as InsertMetadatagroupRowHandler: column 1 of the result set goes into the
	 * passed bean's metadatasrc_key.
	 */
	protected static class InsertMSWRowHandler extends BaseRowHandler<com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatasource_t>{
		public com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatasource_t handle(ResultSet rs, com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatasource_t bean) throws SQLException{
			bean.setMetadatasrc_key(getInt(rs,1));
			return bean;
		}
	}
	/**
	 * Replaces only CONTENT for one source row. CONTENT_LENGTH keeps its old value; the
	 * three-argument overload writes both.
	 */
	public int updateMSW (
		byte[] blob,
		int metadatasrc_key
	) {
		return update(updateMSWStatementDescriptor, blob, metadatasrc_key);
	}

	@Metadata
	public static final StatementDescriptor updateMSWStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"updateMSW(byte[], int)",
		"update METADATASOURCE_T SET CONTENT = ? WHERE \"METADATASRC_KEY\" = ?",
		new int[]{1},
		SqlStatementType.UPDATE,
		null,
		new UpdateMSWParameterHandler(),
		new int[][]{{2004,4},{1073741824,10},{0,0},{1,1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,19
	);
	public static class UpdateMSWParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setBytes(stmt,1,2004,(byte[])parameters[0]);
			setInteger(stmt,2,4,(Integer)parameters[1]);
		}
	}
	/**
	 * Writes CONTENT and CONTENT_LENGTH together for one key. content_length is taken as given,
	 * not derived from blob.length, so a caller storing 100 bytes passes 100 itself.
	 */
	public int updateMSW (
		byte[] blob,
		int content_length,
		int metadatasrc_key
	) {
		return update(updateMSW_StatementDescriptor, blob, content_length, metadatasrc_key);
	}

	/**
	 * Copies three fields into the row keyed metadataSrcKey4, each from the row named by the
	 * matching earlier key: CONTENT from key1, IMPORT_TIME from key2, CONTENT_LENGTH from key3.
	 * updateMSW(7, 7, 7, 9) makes row 9 carry row 7's three fields. A key with no row makes its
	 * scalar subquery yield NULL, and that column becomes NULL. Its descriptor is
	 * updateMSW__StatementDescriptor.
	 */
	public int updateMSW (
		int metadataSrcKey1,
		int metadataSrcKey2,
		int metadataSrcKey3,
		int metadataSrcKey4
	) {
		return update(updateMSW__StatementDescriptor, metadataSrcKey1,
				metadataSrcKey2, metadataSrcKey3, metadataSrcKey4);
	}

	/**
	 * The one-underscore field belongs to updateMSW(byte[], int, int). The four-int overload uses
	 * two underscores, the eight-argument one three, and the seven-argument one four.
	 */
	@Metadata
	public static final StatementDescriptor updateMSW_StatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"updateMSW(byte[], int, int)",
		"update METADATASOURCE_T SET CONTENT = ?, CONTENT_LENGTH = ? WHERE \"METADATASRC_KEY\" = ?",
		new int[]{1},
		SqlStatementType.UPDATE,
		null,
		new UpdateMSW_ParameterHandler(),
		new int[][]{{2004,4,4},{1073741824,10,10},{0,0,0},{1,1,1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,20
	);
	public static class UpdateMSW_ParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setBytes(stmt,1,2004,(byte[])parameters[0]);
			setInteger(stmt,2,4,(Integer)parameters[1]);
			setInteger(stmt,3,4,(Integer)parameters[2]);
		}
	}
	/**
	 * Inserts SOURCE, SOURCEFILE, CONTENT and CONTENT_LENGTH in one statement and returns the new
	 * key on src_t. IMPORT_TIME is still left to the table, unlike insertMSW_all.
	 */
	public int insertMSW2 (
		Metadatasource_t src_t
	) {
		return update(src_t, insertMSW2StatementDescriptor, src_t);
	}

	@Metadata
	public static final StatementDescriptor insertMSW2StatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"insertMSW2(com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatasource_t)",
		"insert into METADATASOURCE_T (\"SOURCE\", SOURCEFILE, CONTENT, CONTENT_LENGTH) values ( ? ,  ? ,  ? ,  ? )",
		new int[]{1},
		SqlStatementType.INSERT,
		new String[]{ "METADATASRC_KEY"},
		new InsertMSW2ParameterHandler(),
		new int[][]{{12,12,2004,4},{255,2048,1073741824,10},{0,0,0,0},{1,1,1,1}},
		null,
		new InsertMSW2RowHandler(),
		new int[][]{{4},{10},{0},{0}},
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,22
	);
	public static class InsertMSW2ParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatasource_t bean0 = (com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatasource_t)parameters[0];
			setString(stmt,1,12,bean0.getSource());
			setString(stmt,2,12,bean0.getSourcefile());
			// If getContent() returns anything other than a byte array at run time, this cast
			// throws ClassCastException before any value is bound.
			setBytes(stmt,3,2004,(byte[])bean0.getContent());
			setInteger(stmt,4,4,bean0.getContent_length());

		}
	}
	protected static class InsertMSW2RowHandler extends BaseRowHandler<com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatasource_t>{
		public com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatasource_t handle(ResultSet rs, com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatasource_t bean) throws SQLException{
			bean.setMetadatasrc_key(getInt(rs,1));
			return bean;
		}
	}
	/**
	 * Inserts every written source column, including IMPORT_TIME taken from the bean, so the
	 * caller chooses that timestamp. updateMSW2 and the group-scoped updateMSW overloads set
	 * IMPORT_TIME to current_timestamp in SQL instead.
	 */
	public int insertMSW_all (
		Metadatasource_t src_t
	) {
		return update(src_t, insertMSW_allStatementDescriptor, src_t);
	}

	/**
	 * The fifth column {93,26,6,1} is the only one in this parameter array with a non-zero third
	 * row, and it pairs with the setTimestamp call in the handler.
	 */
	@Metadata
	public static final StatementDescriptor insertMSW_allStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"insertMSW_all(com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatasource_t)",
		"insert into METADATASOURCE_T (\"SOURCE\", SOURCEFILE, CONTENT, CONTENT_LENGTH, IMPORT_TIME) values ( ? ,  ? ,  ? ,  ? ,  ? )",
		new int[]{1},
		SqlStatementType.INSERT,
		new String[]{ "METADATASRC_KEY"},
		new InsertMSW_allParameterHandler(),
		new int[][]{{12,12,2004,4,93},{255,2048,1073741824,10,26},{0,0,0,0,6},{1,1,1,1,1}},
		null,
		new InsertMSW_allRowHandler(),
		new int[][]{{4},{10},{0},{0}},
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,23
	);
	public static class InsertMSW_allParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatasource_t bean0 = (com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatasource_t)parameters[0];
			setString(stmt,1,12,bean0.getSource());
			setString(stmt,2,12,bean0.getSourcefile());
			setBytes(stmt,3,2004,(byte[])bean0.getContent());
			setInteger(stmt,4,4,bean0.getContent_length());
			setTimestamp(stmt,5,93,bean0.getImport_time());

		}
	}
	protected static class InsertMSW_allRowHandler extends BaseRowHandler<com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatasource_t>{
		public com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatasource_t handle(ResultSet rs, com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatasource_t bean) throws SQLException{
			bean.setMetadatasrc_key(getInt(rs,1));
			return bean;
		}
	}
	/**
	 * Rewrites source, file, content and length of one row by key and stamps IMPORT_TIME with
	 * current_timestamp in the SQL, so no time argument exists. The key is the fifth and last
	 * marker.
	 */
	public int updateMSW2 (
		String source,
		String sourceFile,
		byte[] content,
		int content_length,
		int metadatasrc_key
	) {
		return update(updateMSW2StatementDescriptor, source, sourceFile, content, content_length, metadatasrc_key);
	}

	@Metadata
	public static final StatementDescriptor updateMSW2StatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"updateMSW2(String, String, byte[], int, int)",
		"update METADATASOURCE_T SET \"SOURCE\"=?, SOURCEFILE=?, CONTENT=?, CONTENT_LENGTH=?, IMPORT_TIME=current_timestamp  where \"METADATASRC_KEY\" = ?",
		new int[]{1},
		SqlStatementType.UPDATE,
		null,
		new UpdateMSW2ParameterHandler(),
		new int[][]{{12,12,2004,4,4},{255,2048,1073741824,10,10},{0,0,0,0,0},{1,1,1,1,1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,24
	);
	/**
	 * content_length and metadatasrc_key arrive as autoboxed ints, which the two Integer casts
	 * rely on.
	 */
	public static class UpdateMSW2ParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setString(stmt,1,12,(String)parameters[0]);
			setString(stmt,2,12,(String)parameters[1]);
			setBytes(stmt,3,2004,(byte[])parameters[2]);
			setInteger(stmt,4,4,(Integer)parameters[3]);
			setInteger(stmt,5,4,(Integer)parameters[4]);
		}
	}
	/**
	 * Group-scoped content update. Each METADATASOURCE_T row referenced by a member of MEMBER_TYPE
	 * memberType, in a group with this name, type_ and version, gets the same source, file,
	 * content and length, with IMPORT_TIME set to current_timestamp. Two members of that type in
	 * such a group means both sources receive identical content. Uses
	 * updateMSW___StatementDescriptor.
	 */
	public int updateMSW (
		String source,
		String sourceFile,
		byte[] content,
		int content_length,
		String memberType,
		String groupName,
		String type_,
		String version
	) {
		return update(updateMSW___StatementDescriptor, source, sourceFile, content, content_length, memberType, groupName, type_, version);
	}

	/**
	 * Descriptor for the four-int copy overload. Its final argument is 21 although it is declared
	 * after descriptors passing 22 to 24, so file position does not follow that number. Each
	 * subquery reads one column of the row chosen by its own key, giving the marker order key1,
	 * key2, key3, then the target key.
	 */
	@Metadata
	public static final StatementDescriptor updateMSW__StatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"updateMSW(int, int, int, int)",
		"update METADATASOURCE_T SET CONTENT = ( select CONTENT from METADATASOURCE_T MDS1 where MDS1.\"METADATASRC_KEY\" = ? ), IMPORT_TIME = ( select IMPORT_TIME from METADATASOURCE_T MDS1 where MDS1.\"METADATASRC_KEY\" = ? ), CONTENT_LENGTH = ( select CONTENT_LENGTH from METADATASOURCE_T MDS1 where MDS1.\"METADATASRC_KEY\" = ? ) WHERE \"METADATASRC_KEY\" = ? ",
		new int[]{1},
		SqlStatementType.UPDATE,
		null,
		new UpdateMSW__ParameterHandler(),
		new int[][]{{4,4,4,4},{10,10,10,10},{0,0,0,0},{1,1,1,1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,21
	);
	/**
	 * All four markers are integers taken from autoboxed int arguments.
	 */
	public static class UpdateMSW__ParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setInteger(stmt,1,4,(Integer)parameters[0]);
			setInteger(stmt,2,4,(Integer)parameters[1]);
			setInteger(stmt,3,4,(Integer)parameters[2]);
			setInteger(stmt,4,4,(Integer)parameters[3]);
		}
	}
	/**
	 * Eight markers: four SET values, then MEMBER_TYPE, NAME, TYPE_ and VERSION in the subquery
	 * that joins METADATAGROUP_T and METADATAGROUPMEMBERS_T on METADATAGROUP_KEY.
	 */
	@Metadata
	public static final StatementDescriptor updateMSW___StatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"updateMSW(String, String, byte[], int, String, String, String, String)",
		"update METADATASOURCE_T SET \"SOURCE\"=?, SOURCEFILE=?, CONTENT=?, CONTENT_LENGTH=?, IMPORT_TIME=current_timestamp where \"METADATASRC_KEY\" IN (select MDGM.\"METADATASRC_KEY\" from METADATAGROUP_T MDG, METADATAGROUPMEMBERS_T MDGM where MDGM.\"METADATAGROUP_KEY\" = MDG.\"METADATAGROUP_KEY\" and MDGM.MEMBER_TYPE = ? and MDG.NAME = ? and MDG.TYPE_ = ? and MDG.\"VERSION\" = ? )",
		new int[]{1},
		SqlStatementType.UPDATE,
		null,
		new UpdateMSW___ParameterHandler(),
		new int[][]{{12,12,2004,4,1,12,1,12},{255,2048,1073741824,10,1,255,1,255},{0,0,0,0,0,0,0,0},{1,1,1,1,1,1,1,1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,25
	);
	public static class UpdateMSW___ParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setString(stmt,1,12,(String)parameters[0]);
			setString(stmt,2,12,(String)parameters[1]);
			setBytes(stmt,3,2004,(byte[])parameters[2]);
			setInteger(stmt,4,4,(Integer)parameters[3]);
			setString(stmt,5,1,(String)parameters[4]);
			setString(stmt,6,12,(String)parameters[5]);
			setString(stmt,7,1,(String)parameters[6]);
			setString(stmt,8,12,(String)parameters[7]);
		}
	}
	/**
	 * Null-version twin of the previous descriptor. It is used by the seven-argument updateMSW,
	 * declared after this field's handler.
	 */
	@Metadata
	public static final StatementDescriptor updateMSW____StatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"updateMSW(String, String, byte[], int, String, String, String)",
		"update METADATASOURCE_T SET \"SOURCE\"=?, SOURCEFILE=?, CONTENT=?, CONTENT_LENGTH=?, IMPORT_TIME=current_timestamp where \"METADATASRC_KEY\" IN (select MDGM.\"METADATASRC_KEY\" from METADATAGROUP_T MDG, METADATAGROUPMEMBERS_T MDGM where MDGM.\"METADATAGROUP_KEY\" = MDG.\"METADATAGROUP_KEY\" and MDGM.MEMBER_TYPE = ? and MDG.NAME = ? and MDG.TYPE_ = ? and MDG.\"VERSION\" IS NULL )",
		new int[]{1},
		SqlStatementType.UPDATE,
		null,
		new UpdateMSW____ParameterHandler(),
		new int[][]{{12,12,2004,4,1,12,1},{255,2048,1073741824,10,1,255,1},{0,0,0,0,0,0,0},{1,1,1,1,1,1,1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,26
	);
	public static class UpdateMSW____ParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setString(stmt,1,12,(String)parameters[0]);
			setString(stmt,2,12,(String)parameters[1]);
			setBytes(stmt,3,2004,(byte[])parameters[2]);
			setInteger(stmt,4,4,(Integer)parameters[3]);
			setString(stmt,5,1,(String)parameters[4]);
			setString(stmt,6,12,(String)parameters[5]);
			setString(stmt,7,1,(String)parameters[6]);
		}
	}
	/**
	 * Same as the eight-argument form, for groups whose VERSION IS NULL. Passing null as version
	 * to the eight-argument form updates nothing.
	 */
	public int updateMSW (
		String source,
		String sourceFile,
		byte[] content,
		int content_length,
		String memberType,
		String groupName,
		String type_
	) {
		return update(updateMSW____StatementDescriptor, source, sourceFile, content, content_length, memberType, groupName, type_);
	}

	/**
	 * Deletes one source row by key. Member rows that still hold this METADATASRC_KEY are not
	 * changed by this SQL.
	 */
	public int deleteMSW (
		int metadatasrc_key
	) {
		return update(deleteMSWStatementDescriptor, metadatasrc_key);
	}

	@Metadata
	public static final StatementDescriptor deleteMSWStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"deleteMSW(int)",
		"delete from METADATASOURCE_T where \"METADATASRC_KEY\" = ?",
		new int[]{1},
		SqlStatementType.DELETE,
		null,
		new DeleteMSWParameterHandler(),
		new int[][]{{4},{10},{0},{1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,27
	);
	public static class DeleteMSWParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setInteger(stmt,1,4,(Integer)parameters[0]);
		}
	}
	/**
	 * Deletes every source row referenced by a member of any group with this NAME and VERSION,
	 * whatever its TYPE_ or member type. Members with a NULL METADATASRC_KEY are excluded by the
	 * subquery. The group and member rows themselves stay.
	 */
	public int deleteMSW2 (
		String name,
		String version
	) {
		return update(deleteMSW2StatementDescriptor, name, version);
	}

	@Metadata
	public static final StatementDescriptor deleteMSW2StatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"deleteMSW2(String, String)",
		"delete from METADATASOURCE_T where \"METADATASRC_KEY\" IN (SELECT MDGM.\"METADATASRC_KEY\" FROM METADATAGROUP_T MDG, METADATAGROUPMEMBERS_T MDGM where MDGM.\"METADATAGROUP_KEY\" = MDG.\"METADATAGROUP_KEY\" and MDGM.\"METADATASRC_KEY\" IS NOT NULL and MDG.NAME = ? and MDG.\"VERSION\" = ? )",
		new int[]{1},
		SqlStatementType.DELETE,
		null,
		new DeleteMSW2ParameterHandler(),
		new int[][]{{12,12},{255,255},{0,0},{1,1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,28
	);
	public static class DeleteMSW2ParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setString(stmt,1,12,(String)parameters[0]);
			setString(stmt,2,12,(String)parameters[1]);
		}
	}
	/**
	 * Null-version counterpart. With name "g" it removes the sources of groups named g whose
	 * VERSION IS NULL and leaves those of versioned g groups.
	 */
	public int deleteMSW2 (
		String name
	) {
		return update(deleteMSW2_StatementDescriptor, name);
	}

	@Metadata
	public static final StatementDescriptor deleteMSW2_StatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"deleteMSW2(String)",
		"delete from METADATASOURCE_T where \"METADATASRC_KEY\" IN (SELECT MDGM.\"METADATASRC_KEY\" FROM METADATAGROUP_T MDG, METADATAGROUPMEMBERS_T MDGM where MDGM.\"METADATAGROUP_KEY\" = MDG.\"METADATAGROUP_KEY\" and MDGM.\"METADATASRC_KEY\" IS NOT NULL and MDG.NAME = ? and MDG.\"VERSION\" IS NULL )",
		new int[]{1},
		SqlStatementType.DELETE,
		null,
		new DeleteMSW2_ParameterHandler(),
		new int[][]{{12},{255},{0},{1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,29
	);
	public static class DeleteMSW2_ParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setString(stmt,1,12,(String)parameters[0]);
		}
	}
	/**
	 * Inserts a contact and, through InsertCWRowHandler, stores the new CONTACT_KEY on the passed
	 * bean. That key is the value updateMetadatagroupSetContact and insertMetadatagroup's contact
	 * column take.
	 */
	public int insertCW (
		Contact_t contact_t
	) {
		return update(contact_t, insertCWStatementDescriptor, contact_t);
	}

	@Metadata
	public static final StatementDescriptor insertCWStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"insertCW(com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Contact_t)",
		"insert into CONTACT_T (CONTACT) values ( ? )",
		new int[]{1},
		SqlStatementType.INSERT,
		new String[]{ "CONTACT_KEY"},
		new InsertCWParameterHandler(),
		new int[][]{{12},{255},{0},{1}},
		null,
		new InsertCWRowHandler(),
		new int[][]{{4},{10},{0},{0}},
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,30
	);
	public static class InsertCWParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Contact_t bean0 = (com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Contact_t)parameters[0];
			setString(stmt,1,12,bean0.getContact());

		}
	}
	protected static class InsertCWRowHandler extends BaseRowHandler<com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Contact_t>{
		public com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Contact_t handle(ResultSet rs, com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Contact_t bean) throws SQLException{
			bean.setContact_key(getInt(rs,1));
			return bean;
		}
	}
	/**
	 * Replaces the CONTACT text of the row with this key. The value comes before the key, matching
	 * the marker order.
	 */
	public int updateCW (
		String contact,
		int key
	) {
		return update(updateCWStatementDescriptor, contact, key);
	}

	@Metadata
	public static final StatementDescriptor updateCWStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"updateCW(String, int)",
		"update CONTACT_T  SET CONTACT=? where \"CONTACT_KEY\" = ? ",
		new int[]{1},
		SqlStatementType.UPDATE,
		null,
		new UpdateCWParameterHandler(),
		new int[][]{{12,4},{255,10},{0,0},{1,1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,31
	);
	public static class UpdateCWParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setString(stmt,1,12,(String)parameters[0]);
			setInteger(stmt,2,4,(Integer)parameters[1]);
		}
	}
	/**
	 * Deletes the contact with this key. METADATAGROUP_T rows whose CONTACT_KEY still names it are
	 * not touched by this SQL.
	 */
	public int deleteCW (
		int key
	) {
		return update(deleteCWStatementDescriptor, key);
	}

	@Metadata
	public static final StatementDescriptor deleteCWStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"deleteCW(int)",
		"delete from CONTACT_T where \"CONTACT_KEY\" = ? ",
		new int[]{1},
		SqlStatementType.DELETE,
		null,
		new DeleteCWParameterHandler(),
		new int[][]{{4},{10},{0},{1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,32
	);
	public static class DeleteCWParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setInteger(stmt,1,4,(Integer)parameters[0]);
		}
	}
	/**
	 * Fetches the groups matching any of five (name, version) pairs joined by OR. Each pair is
	 * compared with equality, so a pair left null matches nothing. To ask for fewer than five
	 * groups, pass nulls or repeat a pair; a row is returned once however many pairs it meets.
	 * Groups with NULL VERSION cannot be found here.
	 */
	public Iterator<Metadatagroup_t> getMetadataGroupDataByGroup (
		String g1, String v1, String g2, String v2,	String g3, String v3,
		String g4, String v4, String g5, String v5
	){
		return queryIterator(getMetadataGroupDataByGroupStatementDescriptor, g1, v1, g2, v2, g3, v3, g4, v4, g5, v5);
	}

	/**
	 * Ten string markers in pair order g1, v1 to g5, v5. The result array describes six columns,
	 * and the String array names them in select order.
	 */
	@Metadata
	public static final StatementDescriptor getMetadataGroupDataByGroupStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"getMetadataGroupDataByGroup(String, String, String, String, String, String, String, String, String, String)",
		"select MG.\"METADATAGROUP_KEY\", MG.NAME, MG.\"VERSION\", MG.ACTIVE, MG.TYPE_, MG.\"CONTACT_KEY\" from METADATAGROUP_T MG where ( (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?)) ",
		new int[]{1,5,1007,2,1003,7},
		SqlStatementType.QUERY,
		new String[]{"metadatagroup_key","name","version","active","type_","contact_key"},
		new GetMetadataGroupDataByGroupParameterHandler(),
		new int[][]{{12,12,12,12,12,12,12,12,12,12},{255,255,255,255,255,255,255,255,255,255},{0,0,0,0,0,0,0,0,0,0},{1,1,1,1,1,1,1,1,1,1}},
		null,
		new GetMetadataGroupDataByGroupRowHandler(),
		new int[][]{{4,12,12,1,1,4},{10,255,255,1,1,10},{0,0,0,0,0,0},{0,1252,1252,1252,1252,0}},
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,33
	);
	public static class GetMetadataGroupDataByGroupParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setString(stmt,1,12,(String)parameters[0]);
			setString(stmt,2,12,(String)parameters[1]);
			setString(stmt,3,12,(String)parameters[2]);
			setString(stmt,4,12,(String)parameters[3]);
			setString(stmt,5,12,(String)parameters[4]);
			setString(stmt,6,12,(String)parameters[5]);
			setString(stmt,7,12,(String)parameters[6]);
			setString(stmt,8,12,(String)parameters[7]);
			setString(stmt,9,12,(String)parameters[8]);
			setString(stmt,10,12,(String)parameters[9]);

		}
	}
	/**
	 * Builds a new Metadatagroup_t per row in select order, ignoring the returnObject argument.
	 * Column 6 is read with getIntObject, column 1 with getInt.
	 */
	public static class GetMetadataGroupDataByGroupRowHandler extends BaseRowHandler<Metadatagroup_t>{
		public Metadatagroup_t handle(ResultSet rs, Metadatagroup_t returnObject) throws SQLException{
			returnObject = new Metadatagroup_t();
			returnObject.setMetadatagroup_key(getInt(rs,1));
			returnObject.setName(getString(rs,2));
			returnObject.setVersion(getString(rs,3));
			returnObject.setActive(getString(rs,4));
			returnObject.setType_(getString(rs,5));
			returnObject.setContact_key(getIntObject(rs,6));
			return returnObject;
		}
	}
	/**
	 * Returns the member rows of groups matching any of the five pairs, joined on
	 * METADATAGROUP_KEY. The select includes CHILDGROUP_KEY, which no insert or update method in
	 * this class writes.
	 */
	public Iterator<Metadatagroupmembers_t> getMetadataGroupMembersDataByGroup (
		String g1, String v1, String g2, String v2,	String g3, String v3,
		String g4, String v4, String g5, String v5
	){
		return queryIterator(getMetadataGroupMembersDataByGroupStatementDescriptor, g1, v1, g2, v2, g3, v3, g4, v4, g5, v5);
	}

	@Metadata
	public static final StatementDescriptor getMetadataGroupMembersDataByGroupStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"getMetadataGroupMembersDataByGroup(String, String, String, String, String, String, String, String, String, String)",
		"select MDGM.\"METADATAGROUP_KEY\", MDGM.MEMBER_TYPE, MDGM.\"METADATASRC_KEY\", MDGM.CHILDGROUP_KEY, MDGM.CHILDGROUP_NAME, MDGM.CHILDGROUP_TYPE from METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG where MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" and ( (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?))",
		new int[]{1,5,1007,2,1003,7},
		SqlStatementType.QUERY,
		new String[]{"metadatagroup_key","member_type","metadatasrc_key","childgroup_key","childgroup_name","childgroup_type"},
		new GetMetadataGroupMembersDataByGroupParameterHandler(),
		new int[][]{{12,12,12,12,12,12,12,12,12,12},{255,255,255,255,255,255,255,255,255,255},{0,0,0,0,0,0,0,0,0,0},{1,1,1,1,1,1,1,1,1,1}},
		null,
		new GetMetadataGroupMembersDataByGroupRowHandler(),
		new int[][]{{4,1,4,4,12,1},{10,1,10,10,255,1},{0,0,0,0,0,0},{0,1252,0,0,1252,1252}},
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,34
	);
	public static class GetMetadataGroupMembersDataByGroupParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setString(stmt,1,12,(String)parameters[0]);
			setString(stmt,2,12,(String)parameters[1]);
			setString(stmt,3,12,(String)parameters[2]);
			setString(stmt,4,12,(String)parameters[3]);
			setString(stmt,5,12,(String)parameters[4]);
			setString(stmt,6,12,(String)parameters[5]);
			setString(stmt,7,12,(String)parameters[6]);
			setString(stmt,8,12,(String)parameters[7]);
			setString(stmt,9,12,(String)parameters[8]);
			setString(stmt,10,12,(String)parameters[9]);

		}
	}
	/**
	 * Reads the three key columns with getIntObject and the text columns with getString, into a
	 * fresh bean per row.
	 */
	public static class GetMetadataGroupMembersDataByGroupRowHandler extends BaseRowHandler<Metadatagroupmembers_t>{
		public Metadatagroupmembers_t handle(ResultSet rs, Metadatagroupmembers_t returnObject) throws SQLException{
			returnObject = new Metadatagroupmembers_t();
			returnObject.setMetadatagroup_key(getIntObject(rs,1));
			returnObject.setMember_type(getString(rs,2));
			returnObject.setMetadatasrc_key(getIntObject(rs,3));
			returnObject.setChildgroup_key(getIntObject(rs,4));
			returnObject.setChildgroup_name(getString(rs,5));
			returnObject.setChildgroup_type(getString(rs,6));
			return returnObject;
		}
	}
	/**
	 * Returns the contacts of the matching groups by joining CONTACT_T to METADATAGROUP_T. A
	 * contact shared by two matched groups comes back twice, once per join row. Groups whose
	 * CONTACT_KEY is NULL contribute nothing, since the join uses equality.
	 */
	public Iterator<Contact_t> getContactDataByGroup (
		String g1, String v1, String g2, String v2,	String g3, String v3,
		String g4, String v4, String g5, String v5
	){
		return queryIterator(getContactDataByGroupStatementDescriptor, g1, v1, g2, v2, g3, v3, g4, v4, g5, v5);
	}

	/**
	 * Only two result columns, yet the same ten-marker pair layout as the other ...ByGroup
	 * descriptors.
	 */
	@Metadata
	public static final StatementDescriptor getContactDataByGroupStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"getContactDataByGroup(String, String, String, String, String, String, String, String, String, String)",
		"select CQ.\"CONTACT_KEY\", CQ.CONTACT FROM CONTACT_T CQ, METADATAGROUP_T MG where CQ.\"CONTACT_KEY\" = MG.\"CONTACT_KEY\" and ( (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?))",
		new int[]{1,5,1007,2,1003,7},
		SqlStatementType.QUERY,
		new String[]{"contact_key","contact"},
		new GetContactDataByGroupParameterHandler(),
		new int[][]{{12,12,12,12,12,12,12,12,12,12},{255,255,255,255,255,255,255,255,255,255},{0,0,0,0,0,0,0,0,0,0},{1,1,1,1,1,1,1,1,1,1}},
		null,
		new GetContactDataByGroupRowHandler(),
		new int[][]{{4,12},{10,255},{0,0},{0,1252}},
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,35
	);
	public static class GetContactDataByGroupParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setString(stmt,1,12,(String)parameters[0]);
			setString(stmt,2,12,(String)parameters[1]);
			setString(stmt,3,12,(String)parameters[2]);
			setString(stmt,4,12,(String)parameters[3]);
			setString(stmt,5,12,(String)parameters[4]);
			setString(stmt,6,12,(String)parameters[5]);
			setString(stmt,7,12,(String)parameters[6]);
			setString(stmt,8,12,(String)parameters[7]);
			setString(stmt,9,12,(String)parameters[8]);
			setString(stmt,10,12,(String)parameters[9]);

		}
	}
	public static class GetContactDataByGroupRowHandler extends BaseRowHandler<Contact_t>{
		public Contact_t handle(ResultSet rs, Contact_t returnObject) throws SQLException{
			returnObject = new Contact_t();
			returnObject.setContact_key(getInt(rs,1));
			returnObject.setContact(getString(rs,2));
			return returnObject;
		}
	}
	/**
	 * Matches the five pairs against GROUP_NAME and GROUP_VERSION stored on CAPTUREDATA_T itself,
	 * with no join, and includes the full CONTENT column.
	 */
	public Iterator<Capturedata_t> getCaptureDataByGroup (
		String g1, String v1, String g2, String v2,	String g3, String v3,
		String g4, String v4, String g5, String v5
	){
		return queryIterator(getCaptureDataByGroupStatementDescriptor, g1, v1, g2, v2, g3, v3, g4, v4, g5, v5);
	}

	@Metadata
	public static final StatementDescriptor getCaptureDataByGroupStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"getCaptureDataByGroup(String, String, String, String, String, String, String, String, String, String)",
		"select CD.\"CAPTUREDATA_KEY\", CD.GROUP_NAME, CD.GROUP_VERSION, CD.UPDATE_TIME, CD.CONTENT, CD.CONTENT_LENGTH, CD.STATE, CD.STATE_TRANSITION_TIME FROM CAPTUREDATA_T CD where (CD.GROUP_NAME = ? and CD.GROUP_VERSION = ?) or (CD.GROUP_NAME = ? and CD.GROUP_VERSION = ?) or (CD.GROUP_NAME = ? and CD.GROUP_VERSION = ?) or (CD.GROUP_NAME = ? and CD.GROUP_VERSION = ?) or (CD.GROUP_NAME = ? and CD.GROUP_VERSION = ?) ",
		new int[]{1,5,1007,2,1003,7},
		SqlStatementType.QUERY,
		new String[]{"capturedata_key","group_name","group_version","update_time","content","content_length","state","state_transition_time"},
		new GetCaptureDataByGroupParameterHandler(),
		new int[][]{{12,12,12,12,12,12,12,12,12,12},{255,255,255,255,255,255,255,255,255,255},{0,0,0,0,0,0,0,0,0,0},{1,1,1,1,1,1,1,1,1,1}},
		null,
		new GetCaptureDataByGroupRowHandler(),
		new int[][]{{4,12,12,93,2004,4,12,93},{10,255,255,26,1073741824,10,255,26},{0,0,0,6,0,0,0,6},{0,1252,1252,1252,0,0,1252,1252}},
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,36
	);
	public static class GetCaptureDataByGroupParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setString(stmt,1,12,(String)parameters[0]);
			setString(stmt,2,12,(String)parameters[1]);
			setString(stmt,3,12,(String)parameters[2]);
			setString(stmt,4,12,(String)parameters[3]);
			setString(stmt,5,12,(String)parameters[4]);
			setString(stmt,6,12,(String)parameters[5]);
			setString(stmt,7,12,(String)parameters[6]);
			setString(stmt,8,12,(String)parameters[7]);
			setString(stmt,9,12,(String)parameters[8]);
			setString(stmt,10,12,(String)parameters[9]);

		}
	}
	public static class GetCaptureDataByGroupRowHandler extends BaseRowHandler<Capturedata_t>{
		public Capturedata_t handle(ResultSet rs, Capturedata_t returnObject) throws SQLException{
			returnObject = new Capturedata_t();
			returnObject.setCapturedata_key(getInt(rs,1));
			returnObject.setGroup_name(getString(rs,2));
			returnObject.setGroup_version(getString(rs,3));
			returnObject.setUpdate_time(getTimestamp(rs,4));
			// getBytes places the whole CONTENT value in memory for each row, unlike getCDR2,
			// which hands back a stream.
			returnObject.setContent(getBytes(rs,5));
			returnObject.setContent_length(getInt(rs,6));
			returnObject.setState(getString(rs,7));
			returnObject.setState_transition_time(getTimestamp(rs,8));
			return returnObject;
		}
	}
	/**
	 * Returns the source rows attached to members of the matching groups through a three-table
	 * join, CONTENT included. A source referenced by two matched members appears once per member.
	 */
	public Iterator<Metadatasource_t> getMetadataSourceDataByGroup (
		String g1, String v1, String g2, String v2,	String g3, String v3,
		String g4, String v4, String g5, String v5
	){
		return queryIterator(getMetadataSourceDataByGroupStatementDescriptor, g1, v1, g2, v2, g3, v3, g4, v4, g5, v5);
	}

	@Metadata
	public static final StatementDescriptor getMetadataSourceDataByGroupStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"getMetadataSourceDataByGroup(String, String, String, String, String, String, String, String, String, String)",
		"select MDS.\"METADATASRC_KEY\", MDS.\"SOURCE\", MDS.IMPORT_TIME, MDS.CONTENT_LENGTH, MDS.CONTENT, MDS.SOURCEFILE from METADATASOURCE_T MDS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG where MDS.\"METADATASRC_KEY\" = MDGM.\"METADATASRC_KEY\" and MDGM.\"METADATAGROUP_KEY\" = MG.\"METADATAGROUP_KEY\" and ((MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?) or (MG.NAME = ? and MG.\"VERSION\" = ?))",
		new int[]{1,5,1007,2,1003,7},
		SqlStatementType.QUERY,
		new String[]{"metadatasrc_key","source","import_time","content_length","content","sourcefile"},
		new GetMetadataSourceDataByGroupParameterHandler(),
		new int[][]{{12,12,12,12,12,12,12,12,12,12},{255,255,255,255,255,255,255,255,255,255},{0,0,0,0,0,0,0,0,0,0},{1,1,1,1,1,1,1,1,1,1}},
		null,
		new GetMetadataSourceDataByGroupRowHandler(),
		new int[][]{{4,12,93,4,2004,12},{10,255,26,10,1073741824,2048},{0,0,6,0,0,0},{0,1252,1252,0,0,1252}},
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,37
	);
	public static class GetMetadataSourceDataByGroupParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setString(stmt,1,12,(String)parameters[0]);
			setString(stmt,2,12,(String)parameters[1]);
			setString(stmt,3,12,(String)parameters[2]);
			setString(stmt,4,12,(String)parameters[3]);
			setString(stmt,5,12,(String)parameters[4]);
			setString(stmt,6,12,(String)parameters[5]);
			setString(stmt,7,12,(String)parameters[6]);
			setString(stmt,8,12,(String)parameters[7]);
			setString(stmt,9,12,(String)parameters[8]);
			setString(stmt,10,12,(String)parameters[9]);

		}
	}
	/**
	 * Fills a new Metadatasource_t per row in select order, which differs from insertMSW_all's
	 * column order: IMPORT_TIME is column 3 and SOURCEFILE column 6 here.
	 */
	public static class GetMetadataSourceDataByGroupRowHandler extends BaseRowHandler<Metadatasource_t>{
		public Metadatasource_t handle(ResultSet rs, Metadatasource_t returnObject) throws SQLException{
			returnObject = new Metadatasource_t();
			returnObject.setMetadatasrc_key(getInt(rs,1));
			returnObject.setSource(getString(rs,2));
			returnObject.setImport_time(getTimestamp(rs,3));
			returnObject.setContent_length(getInt(rs,4));
			returnObject.setContent(getBytes(rs,5));
			returnObject.setSourcefile(getString(rs,6));
			return returnObject;
		}
	}
	/**
	 * Writes one LOG_T row. LOG_KEY gets the keyword default in the VALUES list, so the database
	 * assigns it and eight markers remain, GROUP_NAME through DUMP. details is bound as a String
	 * into DUMP.
	 */
	public int insertLog (
		String groupName,
		String groupVersion,
		String hostIp,
		java.sql.Timestamp logTime,
		String message,
		String logLevel,
		int loggerId,
		String details
	) {
		return update(insertLogStatementDescriptor, groupName, groupVersion, hostIp, logTime, message, logLevel, loggerId, details);
	}

	/**
	 * The final arguments of the log descriptors run 104 to 111, apart from the 1 to 36 used
	 * above.
	 */
	@Metadata
	public static final StatementDescriptor insertLogStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"insertLog(String, String, String, java.sql.Timestamp, String, String, int, String)",
		"insert into LOG_T (\"LOG_KEY\",GROUP_NAME,GROUP_VERSION,HOSTIP,LOG_TIME,LOG_MSG,LOG_LEVEL,LOGGER_ID,DUMP) values (default,?,?,?,?,?,?,?,?)",
		new int[]{1},
		SqlStatementType.INSERT,
		null,
		new InsertLogParameterHandler(),
		new int[][]{{12,12,12,93,12,12,4,2005},{255,255,255,26,2048,8,10,1073741824},{0,0,0,6,0,0,0,0},{1,1,1,1,1,1,1,1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,104
	);
	public static class InsertLogParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setString(stmt,1,12,(String)parameters[0]);
			setString(stmt,2,12,(String)parameters[1]);
			setString(stmt,3,12,(String)parameters[2]);
			setTimestamp(stmt,4,93,(Timestamp)parameters[3]);
			setString(stmt,5,12,(String)parameters[4]);
			setString(stmt,6,12,(String)parameters[5]);
			// loggerId arrives autoboxed from the int parameter, so the Integer cast succeeds.
			setInteger(stmt,7,4,(Integer)parameters[6]);
			setString(stmt,8,2005,(String)parameters[7]);
		}
	}
	/**
	 * Inserts the list's LogEntry objects in one updateMany call and returns an int array instead
	 * of a single int. The descriptor's first array is {2}, where the single-row inserts pass {1}.
	 */
	public int[] insertLogBatch (
		List<LogEntry> logEntry
	) {
		return updateMany(insertLogBatchStatementDescriptor, logEntry);
	}

	@Metadata
	public static final StatementDescriptor insertLogBatchStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"insertLogBatch(java.util.List<com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.LogEntry>)",
		"insert into LOG_T (\"LOG_KEY\",GROUP_NAME,GROUP_VERSION,HOSTIP,LOG_TIME,LOG_MSG,LOG_LEVEL,LOGGER_ID,DUMP) values (default, ? , ? , ? , ? , ? , ? , ? , ? )",
		new int[]{2},
		SqlStatementType.INSERT,
		null,
		new InsertLogBatchParameterHandler(),
		new int[][]{{12,12,12,93,12,12,4,2005},{255,255,255,26,2048,8,10,1073741824},{0,0,0,6,0,0,0,0},{1,1,1,1,1,1,1,1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,105
	);
	public static class InsertLogBatchParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			// Each invocation takes a single LogEntry from parameters[0] and reads its fields
			// directly rather than through getters. It binds the same eight markers, in the same
			// order, as InsertLogParameterHandler.
			com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.LogEntry bean0 = (com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.LogEntry)parameters[0];
			setString(stmt,1,12,bean0.groupName);
			setString(stmt,2,12,bean0.groupVersion);
			setString(stmt,3,12,bean0.hostIp);
			setTimestamp(stmt,4,93,bean0.logTime);
			setString(stmt,5,12,bean0.message);
			setString(stmt,6,12,bean0.logLevel);
			setInteger(stmt,7,4,bean0.loggerId);
			setString(stmt,8,2005,bean0.details);

		}
	}
	/**
	 * Same INSERT as the String overload, but DUMP comes from a Reader bound with setObject
	 * instead of setString. The caller therefore hands over a Reader rather than the full text.
	 */
	public int insertLog (
		String groupName,
		String groupVersion,
		String hostIp,
		java.sql.Timestamp logTime,
		String message,
		String logLevel,
		int loggerId,
		Reader reader
	) {
		return update(insertLog_StatementDescriptor, groupName, groupVersion, hostIp, logTime, message, logLevel, loggerId, reader);
	}

	@Metadata
	public static final StatementDescriptor insertLog_StatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"insertLog(String, String, String, java.sql.Timestamp, String, String, int, java.io.Reader)",
		"insert into LOG_T (\"LOG_KEY\",GROUP_NAME,GROUP_VERSION,HOSTIP,LOG_TIME,LOG_MSG,LOG_LEVEL,LOGGER_ID,DUMP) values (default,?,?,?,?,?,?,?,?)",
		new int[]{1},
		SqlStatementType.INSERT,
		null,
		new InsertLog_ParameterHandler(),
		new int[][]{{12,12,12,93,12,12,4,2005},{255,255,255,26,2048,8,10,1073741824},{0,0,0,6,0,0,0,0},{1,1,1,1,1,1,1,1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,106
	);
	public static class InsertLog_ParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setString(stmt,1,12,(String)parameters[0]);
			setString(stmt,2,12,(String)parameters[1]);
			setString(stmt,3,12,(String)parameters[2]);
			setTimestamp(stmt,4,93,(Timestamp)parameters[3]);
			setString(stmt,5,12,(String)parameters[4]);
			setString(stmt,6,12,(String)parameters[5]);
			setInteger(stmt,7,4,(Integer)parameters[6]);
			// The Reader is passed with the same 2005 code that the descriptor's eighth parameter
			// column carries.
			setObject(stmt,8,2005,parameters[7],0);
		}
	}
	/**
	 * Returns the raw ResultSet of log rows whose LOG_TIME is strictly after time. No row handler
	 * is attached, so the caller reads the nine columns itself.
	 */
	public ResultSet getLogsAfterTime(java.sql.Timestamp time)
	{
		return queryResults(getLogsAfterTimeStatementDescriptor, time);
	}

	/**
	 * The result array and String array describe the nine columns in select order, although no row
	 * handler maps them here.
	 */
	@Metadata
	public static final StatementDescriptor getLogsAfterTimeStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"getLogsAfterTime(java.sql.Timestamp)",
		"SELECT \"LOG_KEY\",GROUP_NAME,GROUP_VERSION,HOSTIP,LOG_TIME,LOG_MSG,LOG_LEVEL,LOGGER_ID,DUMP FROM LOG_T WHERE LOG_TIME >?",
		new int[]{1,5,1007,2,1003,7},
		SqlStatementType.QUERY,
		new String[]{"log_key","group_name","group_version","hostip","log_time","log_msg","log_level","logger_id","dump"},
		new GetLogsAfterTimeParameterHandler(),
		new int[][]{{93},{26},{6},{1}},
		null,
		null,
		new int[][]{{4,12,12,12,93,12,12,4,2005},{10,255,255,255,26,2048,8,10,1073741824},{0,0,0,0,6,0,0,0,0},{0,1208,1208,1208,1208,1208,1208,0,1208}},
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,107
	);
	public static class GetLogsAfterTimeParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setTimestamp(stmt,1,93,(Timestamp)parameters[0]);
		}
	}
	/**
	 * Raw ResultSet of the logs for one group name and version, matched by equality, so a null
	 * groupVersion returns no rows.
	 */
	public ResultSet getLogsForGroup(String groupName,String groupVersion)
	{
		return queryResults(getLogsForGroupStatementDescriptor, groupName, groupVersion);
	}

	@Metadata
	public static final StatementDescriptor getLogsForGroupStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"getLogsForGroup(String, String)",
		"SELECT \"LOG_KEY\",GROUP_NAME,GROUP_VERSION,HOSTIP,LOG_TIME,LOG_MSG,LOG_LEVEL,LOGGER_ID,DUMP FROM LOG_T WHERE GROUP_NAME=? AND GROUP_VERSION=?",
		new int[]{1,5,1007,2,1003,7},
		SqlStatementType.QUERY,
		new String[]{"log_key","group_name","group_version","hostip","log_time","log_msg","log_level","logger_id","dump"},
		new GetLogsForGroupParameterHandler(),
		new int[][]{{12,12},{255,255},{0,0},{1,1}},
		null,
		null,
		new int[][]{{4,12,12,12,93,12,12,4,2005},{10,255,255,255,26,2048,8,10,1073741824},{0,0,0,0,6,0,0,0,0},{0,1208,1208,1208,1208,1208,1208,0,1208}},
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,108
	);
	public static class GetLogsForGroupParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setString(stmt,1,12,(String)parameters[0]);
			setString(stmt,2,12,(String)parameters[1]);
		}
	}
	/**
	 * Deletes logs whose LOG_TIME is strictly before time. Paired with getLogsAfterTime(t), a row
	 * logged exactly at t is neither returned by that query nor deleted here.
	 */
	public int deleteLogsBeforeTime (
		java.sql.Timestamp time
	) {
		return update(deleteLogsBeforeTimeStatementDescriptor, time);
	}

	/**
	 * One timestamp marker, described by {93},{26},{6},{1} exactly as in
	 * getLogsAfterTimeStatementDescriptor.
	 */
	@Metadata
	public static final StatementDescriptor deleteLogsBeforeTimeStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"deleteLogsBeforeTime(java.sql.Timestamp)",
		"DELETE FROM LOG_T WHERE LOG_TIME <?",
		new int[]{1},
		SqlStatementType.DELETE,
		null,
		new DeleteLogsBeforeTimeParameterHandler(),
		new int[][]{{93},{26},{6},{1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,109
	);
	public static class DeleteLogsBeforeTimeParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setTimestamp(stmt,1,93,(Timestamp)parameters[0]);
		}
	}
	/**
	 * Removes the single log row with this database-assigned LOG_KEY; the int is autoboxed for the
	 * handler's Integer cast.
	 */
	public int deleteLogsById (
		int log_key
	) {
		return update(deleteLogsByIdStatementDescriptor, log_key);
	}

	@Metadata
	public static final StatementDescriptor deleteLogsByIdStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"deleteLogsById(int)",
		"DELETE FROM LOG_T WHERE \"LOG_KEY\"=?",
		new int[]{1},
		SqlStatementType.DELETE,
		null,
		new DeleteLogsByIdParameterHandler(),
		new int[][]{{4},{10},{0},{1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,110
	);
	public static class DeleteLogsByIdParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setInteger(stmt,1,4,(Integer)parameters[0]);
		}
	}
	/**
	 * Deletes all logs for one group name and version by equality. Rows with NULL GROUP_VERSION
	 * are never matched, just as in getLogsForGroup.
	 */
	public int deleteLogsForGroup (
		String groupName,
		String groupVersion
	) {
		return update(deleteLogsForGroupStatementDescriptor, groupName, groupVersion);
	}

	@Metadata
	public static final StatementDescriptor deleteLogsForGroupStatementDescriptor = StatementDescriptorForRepImpl.
		createStatementDescriptor(
		"deleteLogsForGroup(String, String)",
		"DELETE FROM LOG_T WHERE GROUP_NAME=? AND GROUP_VERSION=?",
		new int[]{1},
		SqlStatementType.DELETE,
		null,
		new DeleteLogsForGroupParameterHandler(),
		new int[][]{{12,12},{255,255},{0,0},{1,1}},
		null,
		null,
		(int[][])null,
		null,
		identifier,generationTime,collection,forceSingleBindIsolation,packageVersion
		,111
	);
	public static class DeleteLogsForGroupParameterHandler extends BaseParameterHandler{
		public void handleParameters(PreparedStatement stmt, Object... parameters)
		throws java.sql.SQLException{
			setString(stmt,1,12,(String)parameters[0]);
			setString(stmt,2,12,(String)parameters[1]);
		}
	}
}
