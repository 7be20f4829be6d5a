package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1;

import com.ibm.pdq.annotation.Metadata;
import com.ibm.pdq.runtime.generator.BaseData;
import com.ibm.pdq.runtime.generator.BaseParameterHandler;
import com.ibm.pdq.runtime.generator.BaseRowHandler;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorForRepImpl;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk2.Capturedata_t;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.runtime.statement.StatementDescriptor;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

public class AccessMetaDataImpl extends BaseData implements AccessMetaData
{

 /**
  * Descriptor for a project lookup by name. The SQL has exactly ten placeholders, so a caller with
  * more than ten names must split them across several calls. Repeating a name in the IN list does
  * not repeat a row.
  */
 @Metadata
  public static final StatementDescriptor getExportProjectDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getExportProjectDataByProject(String, String, String, String, String, String, String, String, String, String)", "select "+"\"PROJECT_KEY\""+", NAME from PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) ", new int[] {
    1,
    5,
    1007,
    2,
    1003,
    7
  }, SqlStatementType.QUERY, new String[] {
    "project_key",
    "name"
  }, new GetExportProjectDataByProjectParameterHandler(), new int[][] {
    new int[] {
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12
    },
    new int[] {
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255
    },
    new int[] {
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0
    },
    new int[] {
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1
    }
  }, null, new GetExportProjectDataByProjectRowHandler(), new int[][] {
    new int[] {
      4,
      12
    },
    new int[] {
      10,
      255
    },
    new int[] {
      0,
      0
    },
    new int[] {
      0,
      1252
    }
  }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 81);

  /**
   * Binds the ten values to placeholders 1 to 10 in order as VARCHAR, matching the first parameter
   * row of the descriptor. The argument array must have at least ten entries, or an
   * ArrayIndexOutOfBoundsException is thrown. A non-String entry fails the cast with a
   * ClassCastException.
   */
  public static class GetExportProjectDataByProjectParameterHandler extends BaseParameterHandler {
    public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {
      setString(stmt, 1, 12, (String) parameters[0]);
      setString(stmt, 2, 12, (String) parameters[1]);
      setString(stmt, 3, 12, (String) parameters[2]);
      setString(stmt, 4, 12, (String) parameters[3]);
      setString(stmt, 5, 12, (String) parameters[4]);
      setString(stmt, 6, 12, (String) parameters[5]);
      setString(stmt, 7, 12, (String) parameters[6]);
      setString(stmt, 8, 12, (String) parameters[7]);
      setString(stmt, 9, 12, (String) parameters[8]);
      setString(stmt, 10, 12, (String) parameters[9]);
    }

  }

  /**
   * Maps one row by column position, so the getters must follow the order of the select list: key
   * first, then name. The passed-in object is never reused; a new instance is built for every row.
   */
  public static class GetExportProjectDataByProjectRowHandler extends BaseRowHandler<Project_t> {
    public Project_t handle(ResultSet rs, Project_t returnObject) throws SQLException {
      returnObject = new Project_t();
      returnObject.setProject_key(getInt(rs, 1));
      returnObject.setName(getString(rs, 2));
      return returnObject;
    }

  }

  /**
   * Arguments are (name, version) pairs in the order g1/v1 through g5/v5, and they bind to the
   * five "MG.NAME = ? and MG.VERSION = ?" pairs in that order. Swapping a name with its version
   * silently matches nothing.
   */
  public Iterator<Project_t> getProjectDataByGroup(String g1, String v1, String g2, String v2, String g3, String v3, String g4, String v4, String g5, String v5) {
    return queryIterator(getProjectDataByGroupStatementDescriptor, new Object[] {
      g1,
      v1,
      g2,
      v2,
      g3,
      v3,
      g4,
      v4,
      g5,
      v5
    });
  }

 /**
  * Only group members of type 'C' or 'O' count here. The subquery uses distinct and the outer
  * query filters by IN, so a project linked through several groups still comes back once.
  */
 @Metadata
  public static final StatementDescriptor getProjectDataByGroupStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getProjectDataByGroup(String, String, String, String, String, String, String, String, String, String)", "select PROJ."+"\"PROJECT_KEY\""+", PROJ.NAME from PROJECT_T PROJ where PROJ."+"\"PROJECT_KEY\""+" in (select distinct MDSS."+"\"PROJECT_KEY\""+" from  METADATASOURCE_STMT_T MDSS, METADATAGROUPMEMBERS_T MDGM, METADATAGROUP_T MG where  MDSS."+"\"METADATASRC_KEY\""+" = MDGM."+"\"METADATASRC_KEY\""+" and MDGM.MEMBER_TYPE in ('C', 'O') and MDGM."+"\"METADATAGROUP_KEY\""+" = MG."+"\"METADATAGROUP_KEY\""+" and ((MG.NAME = ? and MG."+"\"VERSION\""+" = ?) or (MG.NAME = ? and MG."+"\"VERSION\""+" = ?) or (MG.NAME = ? and MG."+"\"VERSION\""+" = ?) or (MG.NAME = ? and MG."+"\"VERSION\""+" = ?) or (MG.NAME = ? and MG."+"\"VERSION\""+" = ?)) ) ", new int[] {
    1,
    5,
    1007,
    2,
    1003,
    7
  }, SqlStatementType.QUERY, new String[] {
    "project_key",
    "name"
  }, new GetProjectDataByGroupParameterHandler(), new int[][] {
    new int[] {
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12
    },
    new int[] {
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255
    },
    new int[] {
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0
    },
    new int[] {
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1
    }
  }, null, new GetProjectDataByGroupRowHandler(), new int[][] {
    new int[] {
      4,
      12
    },
    new int[] {
      10,
      255
    },
    new int[] {
      0,
      0
    },
    new int[] {
      0,
      1252
    }
  }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 82);

  /**
   * Placeholder order follows the alternating name/version layout of the WHERE clause. Odd indexes
   * are group names and even indexes are versions.
   */
  public static class GetProjectDataByGroupParameterHandler extends BaseParameterHandler {
    public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {
      setString(stmt, 1, 12, (String) parameters[0]);
      setString(stmt, 2, 12, (String) parameters[1]);
      setString(stmt, 3, 12, (String) parameters[2]);
      setString(stmt, 4, 12, (String) parameters[3]);
      setString(stmt, 5, 12, (String) parameters[4]);
      setString(stmt, 6, 12, (String) parameters[5]);
      setString(stmt, 7, 12, (String) parameters[6]);
      setString(stmt, 8, 12, (String) parameters[7]);
      setString(stmt, 9, 12, (String) parameters[8]);
      setString(stmt, 10, 12, (String) parameters[9]);
    }

  }

  public static class GetProjectDataByGroupRowHandler extends BaseRowHandler<Project_t> {
    public Project_t handle(ResultSet rs, Project_t returnObject) throws SQLException {
      returnObject = new Project_t();
      returnObject.setProject_key(getInt(rs, 1));
      returnObject.setName(getString(rs, 2));
      return returnObject;
    }

  }

  /**
   * Lists the groups that have at least one member whose source statement belongs to one of up to
   * ten named projects. The outer IN keeps each group to one row even when it is reached through
   * several members.
   */
  public Iterator<Metadatagroup_t> getMetadataGroupDataByProject(String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10) {
    return queryIterator(getMetadataGroupDataByProjectStatementDescriptor, new Object[] {
      p1,
      p2,
      p3,
      p4,
      p5,
      p6,
      p7,
      p8,
      p9,
      p10
    });
  }

 /**
  * The main query reads from METADATAGROUP while the subquery joins METADATAGROUPMEMBERS_T.
  * Renaming either table means editing this string, since nothing else ties them together.
  */
 @Metadata
  public static final StatementDescriptor getMetadataGroupDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getMetadataGroupDataByProject(String, String, String, String, String, String, String, String, String, String)", "select MGQ."+"\"METADATAGROUP_KEY\""+", MGQ.NAME, MGQ."+"\"VERSION\""+", MGQ.ACTIVE, MGQ.TYPE_, MGQ."+"\"CONTACT_KEY\""+" from METADATAGROUP MGQ where MGQ."+"\"METADATAGROUP_KEY\""+" in (select MDGM."+"\"METADATAGROUP_KEY\""+" from METADATAGROUPMEMBERS_T MDGM, METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ."+"\"PROJECT_KEY\""+" = MDSS."+"\"PROJECT_KEY\""+" and MDSS."+"\"METADATASRC_KEY\""+" = MDGM."+"\"METADATASRC_KEY\""+")", new int[] {
    1,
    5,
    1007,
    2,
    1003,
    7
  }, SqlStatementType.QUERY, new String[] {
    "metadatagroup_key",
    "name",
    "version",
    "active",
    "type_",
    "contact_key"
  }, new GetMetadataGroupDataByProjectParameterHandler(), new int[][] {
    new int[] {
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12
    },
    new int[] {
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255
    },
    new int[] {
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0
    },
    new int[] {
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1
    }
  }, null, new GetMetadataGroupDataByProjectRowHandler(), new int[][] {
    new int[] {
      4,
      12,
      12,
      1,
      1,
      4
    },
    new int[] {
      10,
      255,
      255,
      1,
      1,
      10
    },
    new int[] {
      0,
      0,
      0,
      0,
      0,
      0
    },
    new int[] {
      0,
      1252,
      1252,
      1252,
      1252,
      0
    }
  }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 83);

  public static class GetMetadataGroupDataByProjectParameterHandler extends BaseParameterHandler {
    public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {
      setString(stmt, 1, 12, (String) parameters[0]);
      setString(stmt, 2, 12, (String) parameters[1]);
      setString(stmt, 3, 12, (String) parameters[2]);
      setString(stmt, 4, 12, (String) parameters[3]);
      setString(stmt, 5, 12, (String) parameters[4]);
      setString(stmt, 6, 12, (String) parameters[5]);
      setString(stmt, 7, 12, (String) parameters[6]);
      setString(stmt, 8, 12, (String) parameters[7]);
      setString(stmt, 9, 12, (String) parameters[8]);
      setString(stmt, 10, 12, (String) parameters[9]);
    }

  }

  /**
   * Column order is key, name, version, active, type_, contact_key. contact_key is read with
   * getIntObject while the group key uses getInt, so the two accessors must not be swapped when
   * columns are reordered.
   */
  public static class GetMetadataGroupDataByProjectRowHandler extends BaseRowHandler<Metadatagroup_t> {
    public Metadatagroup_t handle(ResultSet rs, Metadatagroup_t returnObject) throws SQLException {
      returnObject = new Metadatagroup_t();
      returnObject.setMetadatagroup_key(getInt(rs, 1));
      returnObject.setName(getString(rs, 2));
      returnObject.setVersion(getString(rs, 3));
      returnObject.setActive(getString(rs, 4));
      returnObject.setType_(getString(rs, 5));
      returnObject.setContact_key(getIntObject(rs, 6));
      return returnObject;
    }

  }

  /**
   * Returns the member rows whose source statement belongs to one of the named projects. A member
   * is matched through its METADATASRC_KEY only, so members that refer to child groups are
   * returned only if that key also matches.
   */
  public Iterator<Metadatagroupmembers_t> getMetadataGroupMembersDataByProject(String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10) {
    return queryIterator(getMetadataGroupMembersDataByProjectStatementDescriptor, new Object[] {
      p1,
      p2,
      p3,
      p4,
      p5,
      p6,
      p7,
      p8,
      p9,
      p10
    });
  }

 /**
  * All three key columns of a member (group, source and child group) are read as Integer objects,
  * as set in the row handler below.
  */
 @Metadata
  public static final StatementDescriptor getMetadataGroupMembersDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getMetadataGroupMembersDataByProject(String, String, String, String, String, String, String, String, String, String)", "select MDGM."+"\"METADATAGROUP_KEY\""+", MDGM.MEMBER_TYPE, MDGM."+"\"METADATASRC_KEY\""+", MDGM.CHILDGROUP_KEY, MDGM.CHILDGROUP_NAME, MDGM.CHILDGROUP_TYPE from METADATAGROUPMEMBERS_T MDGM where MDGM."+"\"METADATASRC_KEY\""+" in (select MDSS."+"\"METADATASRC_KEY\""+" from METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ."+"\"PROJECT_KEY\""+" = MDSS."+"\"PROJECT_KEY\""+" )", new int[] {
    1,
    5,
    1007,
    2,
    1003,
    7
  }, SqlStatementType.QUERY, new String[] {
    "metadatagroup_key",
    "member_type",
    "metadatasrc_key",
    "childgroup_key",
    "childgroup_name",
    "childgroup_type"
  }, new GetMetadataGroupMembersDataByProjectParameterHandler(), new int[][] {
    new int[] {
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12
    },
    new int[] {
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255
    },
    new int[] {
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0
    },
    new int[] {
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1
    }
  }, null, new GetMetadataGroupMembersDataByProjectRowHandler(), new int[][] {
    new int[] {
      4,
      1,
      4,
      4,
      12,
      1
    },
    new int[] {
      10,
      1,
      10,
      10,
      255,
      1
    },
    new int[] {
      0,
      0,
      0,
      0,
      0,
      0
    },
    new int[] {
      0,
      1252,
      0,
      0,
      1252,
      1252
    }
  }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 84);

  public static class GetMetadataGroupMembersDataByProjectParameterHandler extends BaseParameterHandler {
    public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {
      setString(stmt, 1, 12, (String) parameters[0]);
      setString(stmt, 2, 12, (String) parameters[1]);
      setString(stmt, 3, 12, (String) parameters[2]);
      setString(stmt, 4, 12, (String) parameters[3]);
      setString(stmt, 5, 12, (String) parameters[4]);
      setString(stmt, 6, 12, (String) parameters[5]);
      setString(stmt, 7, 12, (String) parameters[6]);
      setString(stmt, 8, 12, (String) parameters[7]);
      setString(stmt, 9, 12, (String) parameters[8]);
      setString(stmt, 10, 12, (String) parameters[9]);
    }

  }

  /**
   * Column positions 1 to 6 must stay in step with the select list and with the six columns of the
   * result matrix in the descriptor.
   */
  public static class GetMetadataGroupMembersDataByProjectRowHandler extends BaseRowHandler<Metadatagroupmembers_t> {
    public Metadatagroupmembers_t handle(ResultSet rs, Metadatagroupmembers_t returnObject) throws SQLException {
      returnObject = new Metadatagroupmembers_t();
      returnObject.setMetadatagroup_key(getIntObject(rs, 1));
      returnObject.setMember_type(getString(rs, 2));
      returnObject.setMetadatasrc_key(getIntObject(rs, 3));
      returnObject.setChildgroup_key(getIntObject(rs, 4));
      returnObject.setChildgroup_name(getString(rs, 5));
      returnObject.setChildgroup_type(getString(rs, 6));
      return returnObject;
    }

  }

  /**
   * Returns the contacts of groups reached from the named projects. The outer IN removes
   * duplicates, so a contact shared by several groups appears once.
   */
  public Iterator<Contact_t> getContactDataByProject(String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10) {
    return queryIterator(getContactDataByProjectStatementDescriptor, new Object[] {
      p1,
      p2,
      p3,
      p4,
      p5,
      p6,
      p7,
      p8,
      p9,
      p10
    });
  }

 /**
  * The chain PROJECT_T to METADATASOURCE_STMT_T to METADATAGROUPMEMBERS_T to METADATAGROUP leads
  * to CONTACT_KEY. Dropping any join condition would turn the subquery into a cross product.
  */
 @Metadata
  public static final StatementDescriptor getContactDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getContactDataByProject(String, String, String, String, String, String, String, String, String, String)", "select CQ."+"\"CONTACT_KEY\""+", CQ.CONTACT FROM CONTACT_T CQ where CQ."+"\"CONTACT_KEY\""+" in (select MDG."+"\"CONTACT_KEY\""+" from METADATAGROUP MDG, METADATAGROUPMEMBERS_T MDGM, METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ."+"\"PROJECT_KEY\""+" = MDSS."+"\"PROJECT_KEY\""+" and MDSS."+"\"METADATASRC_KEY\""+" = MDGM."+"\"METADATASRC_KEY\""+" and MDGM."+"\"METADATAGROUP_KEY\""+" = MDG."+"\"METADATAGROUP_KEY\""+")", new int[] {
    1,
    5,
    1007,
    2,
    1003,
    7
  }, SqlStatementType.QUERY, new String[] {
    "contact_key",
    "contact"
  }, new GetContactDataByProjectParameterHandler(), new int[][] {
    new int[] {
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12
    },
    new int[] {
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255
    },
    new int[] {
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0
    },
    new int[] {
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1
    }
  }, null, new GetContactDataByProjectRowHandler(), new int[][] {
    new int[] {
      4,
      12
    },
    new int[] {
      10,
      255
    },
    new int[] {
      0,
      0
    },
    new int[] {
      0,
      1252
    }
  }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 85);

  public static class GetContactDataByProjectParameterHandler extends BaseParameterHandler {
    public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {
      setString(stmt, 1, 12, (String) parameters[0]);
      setString(stmt, 2, 12, (String) parameters[1]);
      setString(stmt, 3, 12, (String) parameters[2]);
      setString(stmt, 4, 12, (String) parameters[3]);
      setString(stmt, 5, 12, (String) parameters[4]);
      setString(stmt, 6, 12, (String) parameters[5]);
      setString(stmt, 7, 12, (String) parameters[6]);
      setString(stmt, 8, 12, (String) parameters[7]);
      setString(stmt, 9, 12, (String) parameters[8]);
      setString(stmt, 10, 12, (String) parameters[9]);
    }

  }

  public static class GetContactDataByProjectRowHandler extends BaseRowHandler<Contact_t> {
    public Contact_t handle(ResultSet rs, Contact_t returnObject) throws SQLException {
      returnObject = new Contact_t();
      returnObject.setContact_key(getInt(rs, 1));
      returnObject.setContact(getString(rs, 2));
      return returnObject;
    }

  }

  /**
   * Unlike the lookups above, this is a plain join with no IN or distinct around it. One capture
   * row is returned once for every project, source and member path that reaches its group, so
   * callers may see the same capture more than once.
   */
  public Iterator<Capturedata_t> getCaptureDataByProject(String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10) {
    return queryIterator(getCaptureDataByProjectStatementDescriptor, new Object[] {
      p1,
      p2,
      p3,
      p4,
      p5,
      p6,
      p7,
      p8,
      p9,
      p10
    });
  }

 /**
  * Only groups with TYPE_ = 'R' are considered. A capture row is linked to its group by name and
  * version, not by key, so both CD.GROUP_NAME and CD.GROUP_VERSION must match exactly.
  */
 @Metadata
  public static final StatementDescriptor getCaptureDataByProjectStatementDescriptor = StatementDescriptorForRepImpl.createStatementDescriptor("getCaptureDataByProject(String, String, String, String, String, String, String, String, String, String)", "select CD."+"\"CAPTUREDATA_KEY\""+", CD.GROUP_NAME, CD.GROUP_VERSION, CD.UPDATE_TIME, CD.CONTENT, CD.CONTENT_LENGTH, CD.STATE, CD.STATE_TRANSITION_TIME FROM CAPTUREDATA_T CD, METADATAGROUP MDG, METADATAGROUPMEMBERS_T MDGM, METADATASOURCE_STMT_T MDSS, PROJECT_T PROJ where PROJ.NAME in (?,?,?,?,?,?,?,?,?,?) and PROJ."+"\"PROJECT_KEY\""+" = MDSS."+"\"PROJECT_KEY\""+" and MDSS."+"\"METADATASRC_KEY\""+" = MDGM."+"\"METADATASRC_KEY\""+" and MDGM."+"\"METADATAGROUP_KEY\""+" = MDG."+"\"METADATAGROUP_KEY\""+" and MDG.TYPE_='R' and MDG.NAME = CD.GROUP_NAME and MDG."+"\"VERSION\""+" = CD.GROUP_VERSION ", new int[] {
    1,
    5,
    1007,
    2,
    1003,
    7
  }, SqlStatementType.QUERY, new String[] {
    "capturedata_key",
    "group_name",
    "group_version",
    "update_time",
    "content",
    "content_length",
    "state",
    "state_transition_time"
  }, new GetCaptureDataByProjectParameterHandler(), new int[][] {
    new int[] {
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12,
      12
    },
    new int[] {
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255,
      255
    },
    new int[] {
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0
    },
    new int[] {
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1,
      1
    }
  }, null, new GetCaptureDataByProjectRowHandler(), new int[][] {
    new int[] {
      4,
      12,
      12,
      93,
      2004,
      4,
      12,
      93
    },
    new int[] {
      10,
      255,
      255,
      26,
      1073741824,
      10,
      255,
      26
    },
    new int[] {
      0,
      0,
      0,
      6,
      0,
      0,
      0,
      6
    },
    new int[] {
      0,
      1252,
      1252,
      1252,
      0,
      0,
      1252,
      1252
    }
  }, null, "AMD", 1277854581752L, "IBMPDQ", false, null, 86);

  public static class GetCaptureDataByProjectParameterHandler extends BaseParameterHandler {
    public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException {
      setString(stmt, 1, 12, (String) parameters[0]);
      setString(stmt, 2, 12, (String) parameters[1]);
      setString(stmt, 3, 12, (String) parameters[2]);
      setString(stmt, 4, 12, (String) parameters[3]);
      setString(stmt, 5, 12, (String) parameters[4]);
      setString(stmt, 6, 12, (String) parameters[5]);
      setString(stmt, 7, 12, (String) parameters[6]);
      setString(stmt, 8, 12, (String) parameters[7]);
      setString(stmt, 9, 12, (String) parameters[8]);
      setString(stmt, 10, 12, (String) parameters[9]);
    }

  }

  /**
   * CONTENT is read whole into a byte array with getBytes, so each row holds its full BLOB in
   * memory. CONTENT_LENGTH is read separately from its own column and is not computed from the
   * byte array.
   */
  public static class GetCaptureDataByProjectRowHandler extends BaseRowHandler<Capturedata_t> {
    public Capturedata_t handle(ResultSet rs, Capturedata_t returnObject) throws SQLException {
      returnObject = new Capturedata_t();
      returnObject.setCapturedata_key(getInt(rs, 1));
      returnObject.setGroup_name(getString(rs, 2));
      returnObject.setGroup_version(getString(rs, 3));
      // Positions 4 and 8 are the TIMESTAMP columns. Keep them on getTimestamp if columns are
      // reordered, matching type code 93 in the descriptor.
      returnObject.setUpdate_time(getTimestamp(rs, 4));
      returnObject.setContent(getBytes(rs, 5));
      returnObject.setContent_length(getInt(rs, 6));
      returnObject.setState(getString(rs, 7));
      returnObject.setState_transition_time(getTimestamp(rs, 8));
      return returnObject;
    }

  }

}
