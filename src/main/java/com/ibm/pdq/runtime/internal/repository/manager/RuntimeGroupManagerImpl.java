package com.ibm.pdq.runtime.internal.repository.manager;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.ContactInfo;
import com.ibm.pdq.runtime.internal.repository.api.ImportInfo;
import com.ibm.pdq.runtime.internal.repository.api.ManagerFactory;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroup;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroupManager;
import com.ibm.pdq.runtime.internal.repository.api.SavedData;
import com.ibm.pdq.runtime.internal.repository.api.SavedDataContentType;
import com.ibm.pdq.runtime.internal.repository.api.SavedDataInfo;
import com.ibm.pdq.runtime.internal.repository.api.exception.GroupIsActiveException;
import com.ibm.pdq.runtime.internal.repository.api.exception.InvalidDataMemberException;
import com.ibm.pdq.runtime.internal.repository.api.exception.RepositoryDoesNotExistException;
import com.ibm.pdq.runtime.internal.repository.api.exception.RuntimeGroupDoesNotExistException;
import com.ibm.pdq.runtime.internal.repository.api.exception.RuntimeGroupExistsException;
import com.ibm.pdq.runtime.internal.repository.metadata.datatransfer.export.MetadataExporter;
import com.ibm.pdq.runtime.internal.repository.metadata.datatransfer.import2.ZipDataImporter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.ContactInfoImpl;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.ContactReader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.ContactWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadataGroup;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadataGroupMemberWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadataGroupReader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadataGroupType;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadataGroupWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadataSource;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadataSourceReader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadataSourceWriter;
import com.ibm.pdq.runtime.internal.repository.util.ZippedByteArray;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.zip.ZipInputStream;

/**
 * Class implementing runtime group operations through the RuntimeGroupManager interface.
 */
public class RuntimeGroupManagerImpl implements RuntimeGroupManager {

  // Constants

  protected static final String SystemDefaultText = Messages.getText("SYSTEM_DEFAULT_SOURCE_LOCATION");

  // Static members

  private static char runtimeGroupType = MetadataGroupType.Runtime.getSqlValue();

  // Private members

  private Connection connection = null;
  private String schema = null;
  private RepositoryVersionImpl repositoryVersion_ = null;
  /**
   * Holds the SQLException or MetadataException from prepareConnection, so construction never
   * throws. Every public method rethrows it before touching the repository.
   */
  private Exception creationException_ = null;

  // Constructors

  public RuntimeGroupManagerImpl(Connection connection, String schema) {
    this.connection = connection;
    this.schema = schema;
    try {
      // repositoryVersion_ stays null when this fails, and fetchRepositoryVersion then reports a
      // missing repository with creationException_ as the cause.
      repositoryVersion_ = (RepositoryVersionImpl) ManagerFactory.prepareConnection(connection, true, schema);
    } catch (SQLException e) {
      creationException_ = e;
    } catch (MetadataException e) {
      creationException_ = e;
    }
  }

  // Public methods

  /**
   * Get a list of all runtime groups in the data repository
   * 
   * @return A list of {@link RuntimeGroup} objects
   */
  public List<RuntimeGroup> list() throws MetadataException {
    if (creationException_ != null) {
      if (creationException_ instanceof MetadataException)
        throw (MetadataException) creationException_;
      else
        throw new MetadataException(creationException_);
    }

    // Older repositories keep runtime groups as apps, so the listing comes from AppManagerImpl.
    if (isOPMRepository()) {
      AppManagerImpl am = new AppManagerImpl(connection, schema);
      return am.getApps();
    }

    MetadataGroupReader mgr = MetadataGroupReader.getInstance(schema);
    List<RuntimeGroup> rgList = new ArrayList<RuntimeGroup>();
    try {
      List<MetadataGroup> mgList = mgr.getValues(connection, MetadataGroupType.Runtime.getSqlValue());

      for (MetadataGroup mg : mgList) {
        // A null active flag counts as inactive.
        boolean active = mg.isActive() != null && mg.isActive().charValue() == 'Y';
        ContactInfo ci = null;
        if (mg.getContactKey() != null) {
          String text = mg.getContactText();
          // A contact key with no text still produces a ContactInfo, with empty text.
          if (text == null)
            text = "";
          ci = new ContactInfoImpl(mg.getContactKey(), text);
        }
        rgList.add(new RuntimeGroupImpl(mg.getKey(), mg.getName(), mg.getVersion(), active, ci));
      }
    } catch (DataRuntimeException e) {
      throw new MetadataException(Messages.getText("ERR_LISTING_RUNTIME_GROUPS"), e);
    }

    return rgList;
  }

  /**
   * Return a list of all versions for a runtime group in the data repository.
   * 
   * @param name Specifies the name of the runtime group.
   * @return A list of {@link RuntimeGroup} objects
   */
  public List<RuntimeGroup> list(String name) throws MetadataException {
    List<RuntimeGroup> rgList = list();
    // Removes from the end so that removing by index does not shift entries not yet checked. Names
    // match exactly and case-sensitively, so a null name leaves an empty list.
    for (int i = rgList.size() - 1; i >= 0; i--) {
      if (!(rgList.get(i).getName().equals(name)))
        rgList.remove(i);
    }
    return rgList;
  }

  /**
   * Copy the runtime group information and data from the source runtime group and version to the destination runtime group and version. A runtime group version consists of data defined by the {@link MemberType} enumeration.
   * 
   * @param srcName The name of the runtime group to copy from.
   * @param srcVersion The version of the runtime group to copy from.
   * @param tgtName The name to use for the runtime group being created.
   * @param tgtVersion The version of the runtime group to be created.
   */
  public void copy(String srcName, String srcVersion, String tgtName, String tgtVersion) throws MetadataException {
    if (creationException_ != null) {
      if (creationException_ instanceof MetadataException)
        throw (MetadataException) creationException_;
      else
        throw new MetadataException(creationException_);
    }

    validateNotOPMRepository();

    MetadataGroup srcGroup = validateGroupVersionExists(srcName, srcVersion);
    validateGroupVersionDoesNotExist(tgtName, tgtVersion);

    MetadataSourceWriter msw = MetadataSourceWriter.getInstance(schema);
    MetadataSourceReader msr = MetadataSourceReader.getInstance(schema);
    MetadataGroupMemberWriter mgmw = MetadataGroupMemberWriter.getInstance(schema);

    try {
      Integer tgtContactKey = null;
      if (srcGroup.getContactKey() != null) {
        ContactWriter cw = ContactWriter.getInstance(schema);
        ContactReader cr = ContactReader.getInstance(schema);
        // The target gets its own copy of the contact row rather than sharing the source's key.
        // delete removes the contact by key, so a shared key would lose the other group's contact.
        ContactInfoImpl ci = cr.getContactFor(connection, srcName, srcVersion, runtimeGroupType);
        tgtContactKey = cw.createEntry(connection, ci.getText());
      }

      // The target group row must exist before member rows can refer to tgtGroupKey. createImpl
      // always creates it inactive.
      int tgtGroupKey = createImpl(tgtName, tgtVersion, tgtContactKey);

      Map<MemberType, MetadataSource> srcDataMap = msr.getValuesForGroup(connection, srcGroup.getKey(), EnumSet.allOf(MemberType.class), false);
      for (Map.Entry<MemberType, MetadataSource> dataMapEntry : srcDataMap.entrySet()) {
        MetadataSource ms = dataMapEntry.getValue();
        // Each member gets a new source row, and setContentFrom fills it from the source row's
        // content. The member row below then links that new key to the target group, so the two
        // versions share no source rows.
        int srcDataKey = msw.createEntry(connection, ms.getSource(), ms.getSourceFileName());
        msw.setContentFrom(connection, ms.getKey(), srcDataKey);
        mgmw.createEntry(connection, tgtGroupKey, dataMapEntry.getKey().getSqlValue(), srcDataKey, null, null);

        // Analysis runs only for a non-empty PDQXML member in a full repository. It runs by name
        // and version, so it needs the member rows written above.
        if (MemberType.PDQXML.equals(dataMapEntry.getKey()) && ms.getContentLength() > 0) {
          RepositorySetupManagerImpl rsm = new RepositorySetupManagerImpl(connection);
          RepositoryVersion repositoryVersion = rsm.getRepositoryVersion(schema);
          if (repositoryVersion.isFullRepository()) {
            AnalysisManagerImpl am = new AnalysisManagerImpl(connection, schema);
            try {
              am.analyzeRuntimeGroup(tgtName, tgtVersion);
            } catch (MetadataException e) {
              String msg = Messages.getText("ERR_CANNOT_LOAD_PDQXML_CONTENT_FOR_RUNTIMEID_VERSION", tgtName, tgtVersion);
              throw new MetadataException(msg, e);
            }
          }
        }
      }
    } catch (SQLException e) {
      throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
    } catch (IOException e) {
      throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
    }
  }

  /**
   * Create a runtime group version in the data repository with the minimal content required to be usable by the runtime.
   * 
   * @param name The name of the runtime group to create.
   * @param version The version of the runtime group to create.
   * @param contactText The contact information for the runtime group version (can be null).
   */
  public void create(String name, String version, String contactText) throws MetadataException {
    if (creationException_ != null) {
      if (creationException_ instanceof MetadataException)
        throw (MetadataException) creationException_;
      else
        throw new MetadataException(creationException_);
    }

    // Older repositories create an app instead. The contact text is not used on that path.
    if (isOPMRepository()) {
      AppManagerImpl am = new AppManagerImpl(connection, schema);
      am.createApp(name, version);
      return;
    }

    validateGroupVersionDoesNotExist(name, version);

    Integer contactKey = null;
    if (contactText != null) {
      ContactWriter cw = ContactWriter.getInstance(schema);
      contactKey = cw.createEntry(connection, contactText);
    }

    // The group row has to exist before setData, which looks up the version and fails if it is
    // missing.
    createImpl(name, version, contactKey);

    MemberType[] types = MemberType.values();
    // Every member type except Other is seeded from bundled defaults. If base.pdqxml is missing,
    // getDefaultContent returns an empty stream and setData rejects the empty PDQXML with
    // InvalidDataMemberException.
    for (MemberType mt : types) {
      if (!MemberType.Other.equals(mt)) {
        InputStream defaultData = getDefaultContent(mt);
        try {
          setData(name, version, defaultData, mt, SystemDefaultText);
        } finally {
          try {
            // The default stream is closed here even when setData fails. A close failure is
            // reported as MetadataException naming the member type.
            defaultData.close();
          } catch (IOException e) {
            String msg = Messages.getText("ERR_CANNOT_READ_DEFAULT_RUNTIME_GROUP_CONTENT", mt.toString());
            throw new MetadataException(msg, e);
          }
        }
      }
    }
  }

  private int createImpl(String name, String version, Integer contactKey) throws MetadataException {
    MetadataGroupWriter mgw = MetadataGroupWriter.getInstance(schema);
    // New group versions are always inactive ('N'). This lets create call setData at once, because
    // setData refuses active versions.
    int key = mgw.createEntry(connection, name, version, 'N', MetadataGroupType.Runtime.getSqlValue(), contactKey);
    return key;
  }

  /**
   * Deactivate all versions for a runtime group in the data repository. Note that this method will not activate any version for the runtime group.
   * 
   * @param name Specifies the name of the runtime group whose versions are deactivated.
   */
  public void deactivateAllVersions(String name) throws MetadataException {
    if (creationException_ != null) {
      if (creationException_ instanceof MetadataException)
        throw (MetadataException) creationException_;
      else
        throw new MetadataException(creationException_);
    }

    validateNotOPMRepository();

    MetadataGroupWriter mgw = MetadataGroupWriter.getInstance(schema);
    // Zero rows updated is checked against the group only to raise
    // RuntimeGroupDoesNotExistException when it has no versions. Otherwise it returns quietly.
    int rowsUpdated = mgw.deactivate(connection, name, MetadataGroupType.Runtime.getSqlValue());
    if (rowsUpdated == 0)
      validateGroupExists(name);
  }

  /**
   * Delete a runtime group version in the data repository. This will delete all data associated with the version. If the version to be deleted is active, and exception will be thrown and the data repository will be unchanged.
   * 
   * @param name Specifies the id for the runtime group to be removed.
   * 
   * @param version Specifies the version for the runtime group to be removed.
   */
  public void delete(String name, String version) throws MetadataException {
    if (creationException_ != null) {
      if (creationException_ instanceof MetadataException)
        throw (MetadataException) creationException_;
      else
        throw new MetadataException(creationException_);
    }

    if (isOPMRepository()) {
      AppManagerImpl am = new AppManagerImpl(connection, schema);
      am.removeApp(name, version);
      return;
    }

    MetadataGroup mg = validateGroupVersionExists(name, version);
    // Active versions cannot be deleted. Both 'Y' and 'y' count as active here.
    if (Character.toUpperCase(mg.isActive().charValue()) == 'Y') {
      String msg = Messages.getText("ERR_CANNOT_REMOVE_ACTIVE_GROUP", name, version);
      throw new GroupIsActiveException(msg, null);
    }

    MetadataGroupWriter mgw = MetadataGroupWriter.getInstance(schema);
    MetadataSourceWriter msw = MetadataSourceWriter.getInstance(schema);

    // Removal order is analysis data, then source rows, then the group row. The contact row goes
    // last, after the group row that refers to its key is gone.
    RepositorySetupManagerImpl rsm = new RepositorySetupManagerImpl(connection);
    RepositoryVersion repositoryVersion = rsm.getRepositoryVersion(schema);
    if (repositoryVersion.isFullRepository()) {
      AnalysisManagerImpl am = new AnalysisManagerImpl(connection, schema);
      am.removeAnalysisData(name, version);
    }

    msw.removeEntriesForGroup(connection, name, version);
    mgw.removeEntry(connection, name, version, MetadataGroupType.Runtime.getSqlValue());

    if (mg.getContactKey() != null) {
      ContactWriter cw = ContactWriter.getInstance(schema);
      cw.removeEntry(connection, mg.getContactKey());
    }
  }

  /**
   * Delete all runtime group versions in the data repository specified by the name parameter. This will delete all data associated with the versions. If a version to be deleted is active, an exception will be thrown.
   * 
   * @param name Specifies the id for the runtime group to be removed.
   * 
   * @return The number of versions deleted.
   */
  public int deleteAllVersions(String name) throws MetadataException {
    int count = 0;
    // Versions are deleted one at a time. If a later version is active, GroupIsActiveException
    // stops the loop and the versions deleted before it stay deleted.
    List<RuntimeGroup> rgList = this.list();
    for (RuntimeGroup rg : rgList) {
      if (rg.getName().equals(name)) {
        this.delete(rg.getName(), rg.getVersion());
        count++;
      }
    }
    return count;
  }

  /**
   * Gets the data associated with the active version of the runtime group.
   * 
   * @param name The name of the runtime group to retrieve.
   * @param dataTypes A java.util.Set of MemberType instances, one for each type of data to be retrieved.
   * @return A java.util.Map of MemberType objects to SavedData objects. The map will not contain an entry for types not present in the runtime group version.
   */
  public Map<MemberType, SavedData> getData(String name, Set<MemberType> dataTypes) throws MetadataException {
    if (creationException_ != null) {
      if (creationException_ instanceof MetadataException)
        throw (MetadataException) creationException_;
      else
        throw new MetadataException(creationException_);
    }

    // An empty map is narrowed to a specific error: first whether the group exists, then whether
    // it has an active version. If both pass, the empty map is returned, for example when
    // dataTypes is null or empty.
    Map<MemberType, SavedData> sdiMap = getDataImpl(name, null, true, dataTypes);
    if (sdiMap.size() == 0) {
      validateGroupExists(name);
      validateActiveGroupExists(name);
    }
    return sdiMap;
  }

  /**
   * Gets the data associated with a runtime group.
   * 
   * @param name The name of the runtime group to retrieve.
   * @param version The version of the runtime group to retrieve.
   * @param dataTypes A java.util.Set of MemberType instances, one for each type of data to be retrieved.
   * @return A java.util.Map of MemberType objects to SavedData objects. The map will not contain an entry for types not present in the runtime group version.
   */
  public Map<MemberType, SavedData> getData(String name, String version, Set<MemberType> dataTypes) throws MetadataException {
    if (creationException_ != null) {
      if (creationException_ instanceof MetadataException)
        throw (MetadataException) creationException_;
      else
        throw new MetadataException(creationException_);
    }

    validateNotOPMRepository();

    // Only an empty result triggers the extra lookup of the group version row.
    Map<MemberType, SavedData> sdiMap = getDataImpl(name, version, false, dataTypes);
    if (sdiMap.size() == 0)
      validateGroupVersionExists(name, version);
    return sdiMap;
  }

  /**
   * Gets the saved data information associated with a runtime group.
   * 
   * @param name The name of the runtime group to retrieve.
   * @param dataTypes A java.util.Set of MemberType instances, one for each type of information data to be retrieved.
   * @return A java.util.Map of MemberType objects to SavedDataInfo objects. The map will not contain an entry for types not present in the runtime group version.
   */
  public Map<MemberType, SavedDataInfo> getSavedDataInfo(String name, Set<MemberType> dataTypes) throws MetadataException {
    if (creationException_ != null) {
      if (creationException_ instanceof MetadataException)
        throw (MetadataException) creationException_;
      else
        throw new MetadataException(creationException_);
    }

    Map<MemberType, SavedDataInfo> sdiMap = getSavedDataInfoImpl(name, null, true, dataTypes);
    if (sdiMap.size() == 0) {
      validateGroupExists(name);
      validateActiveGroupExists(name);
    }
    return sdiMap;
  }

  /**
   * Gets the saved data information associated with a runtime group.
   * 
   * @param name The name of the runtime group to retrieve.
   * @param version The version of the runtime group to retrieve.
   * @param dataTypes A java.util.Set of MemberType instances, one for each type of information data to be retrieved.
   * @return A java.util.Map of MemberType objects to SavedDataInfo objects. The map will not contain an entry for types not present in the runtime group version.
   */
  public Map<MemberType, SavedDataInfo> getSavedDataInfo(String name, String version, Set<MemberType> dataTypes) throws MetadataException {
    if (creationException_ != null) {
      if (creationException_ instanceof MetadataException)
        throw (MetadataException) creationException_;
      else
        throw new MetadataException(creationException_);
    }

    validateNotOPMRepository();

    Map<MemberType, SavedDataInfo> sdiMap = getSavedDataInfoImpl(name, version, false, dataTypes);
    if (sdiMap.size() == 0)
      validateGroupVersionExists(name, version);
    return sdiMap;
  }

  /**
   * Sets the active version of a runtime group in the data repository. Only one version of a given runtime group can be active at a time. This method makes the runtime group version specified the active version. If any other versions of the runtime group are active, they are deactivated.
   * 
   * @param name The name of the runtime group to set as active.
   * 
   * @param version The version of the runtime group to be activated.
   */
  public void setActiveVersion(String name, String version) throws MetadataException {
    if (creationException_ != null) {
      if (creationException_ instanceof MetadataException)
        throw (MetadataException) creationException_;
      else
        throw new MetadataException(creationException_);
    }

    validateNotOPMRepository();

    validateGroupVersionExists(name, version);
    // All versions are deactivated before the chosen one is activated. Reversing the order would
    // deactivate the new version too and leave none active.
    deactivateAllVersions(name);

    MetadataGroupWriter mgw = MetadataGroupWriter.getInstance(schema);
    mgw.activate(connection, name, version, MetadataGroupType.Runtime.getSqlValue());
  }

  /**
   * Sets the contact information for a runtime group version in the data repository.
   * 
   * @param name Specifies the id for the runtime for which the contact needs to be set.
   * 
   * @param version Specifies the version for the runtime group for which the contact needs to be set.
   * 
   * @param contactText The text of the contact for the runtime group version (can be null to remove the contact).
   */
  public void setContact(String name, String version, String contactText) throws MetadataException {
    if (creationException_ != null) {
      if (creationException_ instanceof MetadataException)
        throw (MetadataException) creationException_;
      else
        throw new MetadataException(creationException_);
    }

    validateNotOPMRepository();

    MetadataGroupWriter mgw = MetadataGroupWriter.getInstance(schema);
    ContactWriter cw = ContactWriter.getInstance(schema);

    MetadataGroup mg = validateGroupVersionExists(name, version);

    try {
      // Null contact text removes the contact. The group's key is cleared before the contact row
      // it points to is deleted.
      if (contactText == null) {
        if (mg.getContactKey() != null) {
          // Remove it.
          mgw.updateContactKey(connection, name, version, runtimeGroupType, null);
          cw.removeEntry(connection, mg.getContactKey());
        }
      } else {
        if (mg.getContactKey() != null) {
          // Update it.
          cw.updateEntry(connection, mg.getContactKey(), contactText);
        } else {
          // Add it.
          int contactKey = cw.createEntry(connection, contactText);
          mgw.updateContactKey(connection, name, version, runtimeGroupType, contactKey);
        }
      }
    } catch (DataRuntimeException e) {
      throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
    }
  }

  /**
   * Sets the data associated with a runtime group.
   * 
   * @param name The name of the runtime group to set.
   * @param version The version of the runtime group to set.
   * @param data The contents of the data to be saved.
   * @param type The type of data being saved.
   * @param sourceFileName The source of the data being supplied.
   */
  public void setData(String name, String version, InputStream data, MemberType type, String sourceFileName) throws MetadataException {
    if (creationException_ != null) {
      if (creationException_ instanceof MetadataException)
        throw (MetadataException) creationException_;
      else
        throw new MetadataException(creationException_);
    }

    // Older repositories store only the PDQXML member, through AppManagerImpl. Every other member
    // type is rejected before any write.
    if (isOPMRepository()) {
      if (MemberType.PDQXML.equals(type)) {
        AppManagerImpl am = new AppManagerImpl(connection, schema);
        am.setData(name, version, data, sourceFileName);
        return;
      } else { // Only PDQXML type is valid for older repository versions
        String msg = Messages.getText("ERR_MEMBER_TYPE_NOT_SUPPORTED_FOR_REPOSITORY_VERSION", type.toString(), "2.2.1"); //$NON-NLS-1$
        throw new MetadataException(msg, null);
      }
    }

    MetadataGroup mg = validateGroupVersionExists(name, version);
    // Member data of an active version cannot be changed. Deactivate it first.
    if (Character.toUpperCase(mg.isActive().charValue()) == 'Y') {
      String msg = Messages.getText("ERR_CANNOT_UPDATE_ACTIVE_GROUP", name, version);
      throw new GroupIsActiveException(msg, null);
    }

    RepositorySetupManagerImpl rsm = new RepositorySetupManagerImpl(connection);

    boolean newData = false;
    MetadataSourceWriter msw = MetadataSourceWriter.getInstance(schema);

    ZippedByteArray zba = ZippedByteArray.getZippedByteArray(data);

    String strSourceType = SavedDataContentType.Other.getSqlValue(); // default
    SavedDataContentType sdct = SavedDataContentType.fromMemberType(type);
    if (sdct != null)
      strSourceType = sdct.getSqlValue();

    // Only PDQXML must be non-empty. Other member types may be stored with zero length.
    if (MemberType.PDQXML.equals(type) && zba.getOriginalDataLength() == 0) {
      String msg = Messages.getText("ERR_INVALID_DATA_MEMBER", type.toString());
      throw new InvalidDataMemberException(msg, null);
    }

    int metadataSrcKey = 0;
    // replaceEntry updates an existing source row for this member in place. Zero rows means no
    // source row exists yet, so one is created and linked below.
    int rowsUpdated = msw.replaceEntry(connection, name, version, MetadataGroupType.Runtime.getSqlValue(), type.getSqlValue(), strSourceType, sourceFileName, zba.getData(), zba.getOriginalDataLength());

    if (rowsUpdated == 0) { // Add it.
      newData = true;
      metadataSrcKey = msw.createEntry(connection, strSourceType, sourceFileName, zba.getData(), zba.getOriginalDataLength());

      MetadataGroupMemberWriter mgmw = MetadataGroupMemberWriter.getInstance(schema);
      // An existing member row is pointed at the new source key first. A member row is created
      // only if none exists for this type.
      rowsUpdated = mgmw.updateEntry(connection, name, version, MetadataGroupType.Runtime.getSqlValue(), type.getSqlValue(), Integer.valueOf(metadataSrcKey), null, null);
      if (rowsUpdated == 0)
        mgmw.createEntry(connection, mg.getKey(), type.getSqlValue(), metadataSrcKey, null, null);
    } else {
      // On replacement metadataSrcKey is needed only for PDQXML analysis. It stays 0 when no
      // PDQXML source row is found.
      if (MemberType.PDQXML.equals(type)) {
        // Find the metadataSrcKey since were updating
        MetadataSourceReader msr = MetadataSourceReader.getInstance(schema);

        Set<MemberType> types = EnumSet.of(MemberType.PDQXML);
        Map<MemberType, MetadataSource> msMap = null;

        try {
          msMap = msr.getValuesForGroup(connection, name, version, runtimeGroupType, types, false);
        } catch (SQLException e) {
          throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
        } catch (IOException e) {
          throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
        }

        MetadataSource ms = msMap.get(MemberType.PDQXML);
        if (ms != null)
          metadataSrcKey = ms.getKey();
      }
    }

    if (MemberType.PDQXML.equals(type)) {
      RepositoryVersion repositoryVersion = rsm.getRepositoryVersion(schema);
      if (repositoryVersion.isFullRepository()) {
        AnalysisManagerImpl am = new AnalysisManagerImpl(connection, schema);
        // Analysis rows from the replaced PDQXML are removed before the new content is analysed.
        // New data has none to remove.
        if (!newData) {
          am.removeAnalysisData(name, version);
        }

        if (zba.getOriginalDataLength() > 0) {
          // The stored bytes are zipped. getNextEntry positions the stream at the first entry so
          // the analyser reads the unzipped content.
          ByteArrayInputStream bis = new ByteArrayInputStream(zba.getData());
          ZipInputStream zis = new ZipInputStream(bis);
          try {
            // Get the next entry will give us the zipped file content
            zis.getNextEntry();
            am.analyzeRuntimeGroup(name, version, zis, metadataSrcKey);
          } catch (IOException e) {
            String msg = Messages.getText("ERR_CANNOT_READ_PDQXML_CONTENT_FOR_RUNTIMEID_VERSION", name, version);
            throw new MetadataException(msg, e);
          } catch (MetadataException e) {
            String msg = Messages.getText("ERR_CANNOT_LOAD_PDQXML_CONTENT_FOR_RUNTIMEID_VERSION", name, version);
            throw new MetadataException(msg, e);
          }
        }
      }
    }
  }

  /**
   * Exports the runtime group version to the output stream. <br> Warning : The data repository must contain the runtime group version otherwise an exception is thrown.
   * 
   * @param name String representing group family name
   * @param version String representing group member name
   * @param os - output stream where the runtime group is saved
   * @exception MetadataException - if any error occurred while retrieving data
   */
  public void export(String name, String version, OutputStream os) throws MetadataException {
    if (creationException_ != null) {
      if (creationException_ instanceof MetadataException)
        throw (MetadataException) creationException_;
      else
        throw new MetadataException(creationException_);
    }

    validateNotOPMRepository();

    validateGroupVersionExists(name, version);

    MetadataExporter me = new MetadataExporter(connection, schema, null, null, os);

    // Single-element lists, because the exporter takes parallel lists of names and versions.
    List<String> names = Arrays.asList(name);
    List<String> versions = Arrays.asList(version);

    try {
      me.exportRuntimeGroups(names, versions);
      // Flushed so the exported content reaches the caller's stream before returning. The stream
      // itself is left open.
      os.flush();
    } catch (IOException e) {
      String msg = Messages.getText("ERR_EXPORT_RUNTIME_GROUP_VERSION", name, version);
      throw new MetadataException(msg, e);
    } catch (SQLException e) {
      String msg = Messages.getText("ERR_EXPORT_RUNTIME_GROUP_VERSION", name, version);
      throw new MetadataException(msg, e);
    }
  }

  /**
   * Imports a Zip file as a new runtime group version. <br> Warning : The runtime group version must not already exist in the data repository otherwise an exception is thrown.
   * 
   * @param name String representing group family name
   * @param version String representing group member name
   * @param is - input stream of a Zip file containing the data to be parsed
   */
  public ImportInfo importData(String name, String version, InputStream is) throws MetadataException {
    if (creationException_ != null) {
      if (creationException_ instanceof MetadataException)
        throw (MetadataException) creationException_;
      else
        throw new MetadataException(creationException_);
    }

    ImportInfo importInfo = null;
    
    if (isOPMRepository()) {
      AppManagerImpl am = new AppManagerImpl(connection, schema);
      importInfo = am.importData(name, version, is, repositoryVersion_);
      return importInfo;
    }

    // The version must not exist yet. The importer creates it from the zip content.
    validateGroupVersionDoesNotExist(name, version);

    RepositorySetupManagerImpl rsm = new RepositorySetupManagerImpl(connection);
    RepositoryVersion rv = rsm.getRepositoryVersion(schema);

    // The caller's stream is wrapped but not closed here.
    ZipInputStream zis = new ZipInputStream(is);
    ZipDataImporter zdi = new ZipDataImporter(connection, schema, rv);
    try {
      importInfo = zdi.loadRuntimeGroup(zis, name, version);
      return importInfo;
    } catch (IOException e) {
      String msg = Messages.getText("ERR_IMPORT_RUNTIME_GROUP_VERSION", name, version);
      throw new MetadataException(msg, e);
    }
  }

  // Protected methods

  protected static InputStream getDefaultContent(MemberType mt) {
    String urlText = null;

    // Only these four member types have bundled defaults. create never asks for Other.
    if (MemberType.BindProps.equals(mt)) {
      urlText = "/com/ibm/pdq/runtime/internal/repository/config/defaults/Default.bindProps";
    } else if (MemberType.GenProps.equals(mt)) {
      urlText = "/com/ibm/pdq/runtime/internal/repository/config/defaults/Default.genProps";
    } else if (MemberType.PdqProps.equals(mt)) {
      urlText = "/com/ibm/pdq/runtime/internal/repository/config/defaults/pdq.properties";
    } else if (MemberType.PDQXML.equals(mt)) {
      urlText = "/com/ibm/pdq/runtime/internal/repository/config/defaults/base.pdqxml";
    }

    return getDefaultContent(urlText);
  }

  /**
   * Never returns null. A missing resource or a failure to open it yields an empty stream instead.
   */
  protected static InputStream getDefaultContent(String path) {
    InputStream is = null;

    // The leading "/" makes the path absolute on the classpath rather than relative to this
    // class's package.
    URL url = RuntimeGroupManagerImpl.class.getResource(path);

    if (url != null) {
      try {
        is = url.openStream();
      } catch (IOException e) {
      }
    }

    if (is == null) {
      try {
        is = new ByteArrayInputStream("".getBytes("UTF-8"));
      } catch (UnsupportedEncodingException e) {
      }
    }

    return is;
  }

  private Map<MemberType, SavedData> getDataImpl(String name, String version, boolean fetchActiveVersion, Set<MemberType> dataTypes) throws MetadataException {
    if (creationException_ != null) {
      if (creationException_ instanceof MetadataException)
        throw (MetadataException) creationException_;
      else
        throw new MetadataException(creationException_);
    }

    java.util.logging.Logger logger = Log.getLogger();
    boolean isLogging = (logger != null) && logger.isLoggable(Level.FINE);
    if (isLogging) {
      String msg = "runtimeGroupId " + name + " version " + version + " fetchActiveVersion " + fetchActiveVersion + " types " + dataTypes;

      logger.logp(Level.FINE, "RuntimeGroupManagerImpl", "getDataImpl", msg);
    }

    MetadataSourceReader msr = MetadataSourceReader.getInstance(schema);
    Map<MemberType, SavedData> sdiMap = new HashMap<MemberType, SavedData>();

    MetadataSource pdqXMLMetadataSource = null;
    try {
      // A null or empty dataTypes returns an empty map without querying. When fetchActiveVersion
      // is true the active version is read and version is ignored.
      if ((dataTypes != null) && (dataTypes.size() > 0)) {
        Map<MemberType, MetadataSource> msMap = null;
        // get the data map from the database
        if (!fetchActiveVersion) {
          msMap = msr.getValuesForGroup(connection, name, version, runtimeGroupType, dataTypes, true);
        } else {
          msMap = msr.getValuesForGroup(connection, name, runtimeGroupType, dataTypes, true);
        }
        if (isLogging) {
          logger.logp(Level.FINE, "RuntimeGroupManagerImpl", "getDataImpl", "return from sql call");
        }

        // go through the map of metadata sources converting each content stream to zip stream
        for (Map.Entry<MemberType, MetadataSource> e : msMap.entrySet()) {
          // Stored content is zipped. Each stream is wrapped and advanced to its first entry so
          // SavedData exposes the unzipped bytes. Null content is passed through as null.
          InputStream is = e.getValue().getContent();
          if (is != null) {
            ZipInputStream zis = new ZipInputStream(is);
            zis.getNextEntry(); // move to the entry - it should succeed if zip content
            is = zis;
          }
          sdiMap.put(e.getKey(), new SavedData(is, e.getValue()));

          // Remembered only for the FINE log message below.
          if (MemberType.PDQXML.equals(e.getKey()))
            pdqXMLMetadataSource = e.getValue();
        }
      }
    } catch (SQLException e) {
      throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
    } catch (IOException e) {
      throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
    }

    if (isLogging) {
      String msg = "No pdqxml information returned";
      if (pdqXMLMetadataSource != null) {
        // getImportTime is used as milliseconds since the epoch, which is what
        // java.util.Date(long) expects.
        java.util.Date d = new java.util.Date(pdqXMLMetadataSource.getImportTime());
        msg = "pdqxml data size " + pdqXMLMetadataSource.getContentLength() + " bytes.  " + "Imported at " + d.toString() + " version choosen " + pdqXMLMetadataSource.getGroupVersion() + " loaded from " + pdqXMLMetadataSource.getSourceFileName();
      }
      logger.logp(Level.FINE, "RuntimeGroupManagerImpl", "getDataImpl", msg);
    }

    return sdiMap;
  }

  private Map<MemberType, SavedDataInfo> getSavedDataInfoImpl(String name, String version, boolean fetchActiveVersion, Set<MemberType> dataTypes) throws MetadataException {
    java.util.logging.Logger logger = Log.getLogger();
    boolean isLogging = (logger != null) && logger.isLoggable(Level.FINE);
    if (isLogging) {
      String msg = "runtimeGroupId " + name + " version " + version + " fetchActiveVersion " + fetchActiveVersion + " types " + dataTypes;

      logger.logp(Level.FINE, "RuntimeGroupManagerImpl", "getSavedDataInfoImpl", msg);
    }

    MetadataSourceReader msr = MetadataSourceReader.getInstance(schema);
    Map<MemberType, MetadataSource> msMap = null;
    try {
      // Unlike getDataImpl this passes false and never opens content streams. The caller has
      // already checked creationException_.
      if (fetchActiveVersion)
        msMap = msr.getValuesForGroup(connection, name, runtimeGroupType, dataTypes, false);
      else
        msMap = msr.getValuesForGroup(connection, name, version, runtimeGroupType, dataTypes, false);
    } catch (SQLException e) {
      throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
    } catch (IOException e) {
      throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
    }

    Map<MemberType, SavedDataInfo> sdiMap = convertMap(msMap);

    if (isLogging) {
      String msg = "No pdqxml information returned";
      MetadataSource pdqXMLMetadataSource = msMap.get(MemberType.PDQXML);
      if (pdqXMLMetadataSource != null) {
        java.util.Date d = new java.util.Date(pdqXMLMetadataSource.getImportTime());
        msg = "pdqxml data size " + pdqXMLMetadataSource.getContentLength() + " bytes.  " + "Imported at " + d.toString() + " version choosen " + pdqXMLMetadataSource.getGroupVersion() + " loaded from " + pdqXMLMetadataSource.getSourceFileName();
      }
      logger.logp(Level.FINE, "RuntimeGroupManagerImpl", "getSavedDataInfoImpl", msg);
    }

    return sdiMap;
  }

  /**
   * Each MetadataSource is stored as its own SavedDataInfo. Only the map is new, so the entries
   * are the same objects as in msMap.
   */
  private Map<MemberType, SavedDataInfo> convertMap(Map<MemberType, MetadataSource> msMap) {
    Map<MemberType, SavedDataInfo> sdiMap = new HashMap<MemberType, SavedDataInfo>();
    for (Map.Entry<MemberType, MetadataSource> e : msMap.entrySet()) {
      sdiMap.put(e.getKey(), e.getValue());
    }
    return sdiMap;
  }

  // Private methods

  private MetadataGroup validateGroupVersionExists(String name, String version) throws MetadataException {
    // Returns the group row read for this name and version. A DataRuntimeException from the read
    // becomes MetadataException.
    MetadataGroupReader mgr = MetadataGroupReader.getInstance(schema);
    MetadataGroup mg = null;
    try {
      mg = mgr.getGroup(connection, name, version, MetadataGroupType.Runtime.getSqlValue());
      return mg;
    } catch (DataRuntimeException e) {
      throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
    }
  }

  /**
   * Throws RuntimeGroupDoesNotExistException when the name has no versions at all, active or not.
   */
  private void validateGroupExists(String name) throws MetadataException {
    MetadataGroupReader mgr = MetadataGroupReader.getInstance(schema);
    try {
      int numVersions = mgr.getNumberOfVersions(connection, name, MetadataGroupType.Runtime.getSqlValue(), false);
      if (numVersions == 0) {
        String msg = Messages.getText("ERR_RUNTIME_GROUP_DOES_NOT_EXIST", name);
        throw new RuntimeGroupDoesNotExistException(msg, null);
      }
    } catch (DataRuntimeException e) {
      throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
    }
  }

  /**
   * Counts only active versions. With none it throws a plain MetadataException, not
   * RuntimeGroupDoesNotExistException.
   */
  private void validateActiveGroupExists(String name) throws MetadataException {
    MetadataGroupReader mgr = MetadataGroupReader.getInstance(schema);
    try {
      int numVersions = mgr.getNumberOfVersions(connection, name, MetadataGroupType.Runtime.getSqlValue(), true);
      if (numVersions == 0) {
        String msg = Messages.getText("ERR_RUNTIME_GROUP_DOES_NOT_HAVE_AN_ACTIVE_VERSION", name);
        throw new MetadataException(msg, null);
      }
    } catch (DataRuntimeException e) {
      throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
    }
  }

  /**
   * Any failure while reading the group is treated as "does not exist". Only a successfully read
   * row raises RuntimeGroupExistsException.
   */
  private void validateGroupVersionDoesNotExist(String name, String version) throws MetadataException {
    MetadataGroupReader mgr = MetadataGroupReader.getInstance(schema);
    MetadataGroup mg = null;
    try {
      mg = mgr.getGroup(connection, name, version, MetadataGroupType.Runtime.getSqlValue());
    } catch (Exception e) {
    }
    if (mg != null) {
      String msg = Messages.getText("ERR_RUNTIME_GROUP_VERSION_EXISTS", name, version);
      throw new RuntimeGroupExistsException(msg, null);
    }
  }

  /**
   * Used by operations that have no AppManagerImpl counterpart. They fail with an explicit message
   * instead of touching tables the older repository lacks.
   */
  private void validateNotOPMRepository() throws MetadataException {
    fetchRepositoryVersion();
    if (isOPMRepository()) {
      String msg = Messages.getText("ERR_FUNCTION_NOT_SUPPORTED_FOR_REPOSITORY_VERSION", "2.2.1"); //$NON-NLS-1$
      throw new MetadataException(msg, null);
    }
  }

  private boolean isOPMRepository() throws MetadataException {
    fetchRepositoryVersion();
    // Versions up to and including OPMVersion count as OPM. Those repositories are served through
    // AppManagerImpl instead of the group tables.
    boolean isOPM = repositoryVersion_.compareTo(RepositoryVersion.OPMVersion) <= 0;
    return isOPM;
  }

  /**
   * A null repositoryVersion_ can only come from a failed constructor, so this always throws in
   * that case and never retries.
   */
  private void fetchRepositoryVersion() throws MetadataException {
    if (repositoryVersion_ == null) {
      String url = null;
      try {
        // The URL is only used in the message. If it cannot be read, the message shows null
        // instead of hiding the original error.
        url = connection.getMetaData().getURL();
      } catch (SQLException e) {
      }
      String msg = Messages.getText("ERR_REPOSITORY_DOES_NOT_EXIST", url, schema, PossibleArgs.REPOSITORY_SCHEMA);
      throw new RepositoryDoesNotExistException(msg, creationException_);
    }
  }
}
