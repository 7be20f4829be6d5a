package com.ibm.pdq.cmx.impl;

import com.ibm.pdq.cmx.CMXException;
import com.ibm.pdq.cmx.Profile;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * The content of the client cache file (Utils.writeClientProfilesToFile): the driver's descriptor and profile and
 * the descriptor and profile of each data source, so a client can start with the profiles it was last given
 * (ControllerAccessPolicy.startWithCachedControl).
 */
public class ClientCacheFileImpl implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final String fileName_;
  private final int protocolVersion_;
  private DriverDescriptor driverDescriptor_;
  private Profile.Driver driverProfile_;
  /**
   * Insertion order is kept, and both maps use the same data source ids as keys.
   */
  private final LinkedHashMap<String, DataSourceDescriptor> dataSourceDescriptors_ = new LinkedHashMap<String, DataSourceDescriptor>();
  private final LinkedHashMap<String, Profile.DataSource> dataSourceProfiles_ = new LinkedHashMap<String, Profile.DataSource>();

  /**
   * @throws CMXException UNABLE_TO_LOAD_CLIENT_CACHE_FILE__NO_RW_ACCESS when the cache file is there and can't be read
   *         or written, or it isn't there and its directory can't be written
   */
  public ClientCacheFileImpl(String fileName, int protocolVersion) throws CMXException
  {
    File file = new File(fileName);
    File dir = file.getAbsoluteFile().getParentFile();
    // An existing file must be both readable and writable, while a new file needs a writable
    // directory. The absolute path is used so that a bare name like "cache.dat" checks the current
    // directory instead of having a null parent.
    if (file.exists() ? !(file.canRead() && file.canWrite()) : (dir == null || !dir.canWrite()))
      throw new CMXException(CMXException.UNABLE_TO_LOAD_CLIENT_CACHE_FILE__NO_RW_ACCESS);
    fileName_ = fileName;
    protocolVersion_ = protocolVersion;
  }

  public void writeDriver(DriverDescriptor driverDescriptor, Profile.Driver driverProfile)
  {
    driverDescriptor_ = driverDescriptor;
    driverProfile_ = driverProfile;
  }

  public void writeDataSource(DataSourceDescriptor dataSourceDescriptor, Profile.DataSource dataSourceProfile)
  {
    // A null descriptor is stored under a null key. Reusing an id replaces both the descriptor and
    // the profile, but keeps the entry's first position.
    String key = dataSourceDescriptor == null ? null : dataSourceDescriptor.getDataSourceId();
    dataSourceDescriptors_.put(key, dataSourceDescriptor);
    dataSourceProfiles_.put(key, dataSourceProfile);
  }
}
