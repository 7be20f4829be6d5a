package com.ibm.pdq.cmx.internal.metadata;

import com.ibm.pdq.cmx.internal.core.Request;
import com.ibm.pdq.cmx.internal.json4j.JSONArray;
import com.ibm.pdq.cmx.internal.monitor.MonitorAgent;
import com.ibm.pdq.cmx.internal.monitor.MonitorAgentImpl;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorImpl;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Contains all statement data to be returned to the client.
 * 
 */
public class DataBeanStatementExecution extends DataBeanBaseStatistic
{
  private static Logger logger__ = Log.getCMXClientLogger(); 
  // monitor extensions
  public String sql_;
  private String truncatedSql_;

  public Object[] wasData_;

  public int validRoutineId_ = 0;
  private String sqlHashString_;
  private String monitorIdString_;
  public String staticIdString_;
  private String metadataCorrelator_ = null; 
  public String db2PackagePath_ = null; 
  public String db2Collection_ = null;
  public String procedureName_ = null;
  public static final int METADATA_PACKAGE = 0;
  public static final int METADATA_CONTOKEN = 1;
  public static final int METADATA_SECTION = 2;
  
  // The default key type is the SQL hash
  private int keyType_ = 0;

  // data layer metadata pushed down from the data layer
  private static ThreadLocal<StatementDescriptorImpl> dataLayerToMonitorTransporter_ = 
      new ThreadLocal<StatementDescriptorImpl>();

  // Not part of client data
  public boolean hasDataLayerCorrelator_ = false;
  
  // List of collections (dynamic or static)
  private Set<String> staticCollections_ = null;
  
  // The owning monitor agent
  public MonitorAgentImpl monitorAgent_ = null;
  private int maxBytesUsedforHash_ = 0;
  
  // Server key types
  public static final int SQLHASH = 0;
  public static final int MONITORID = 1;
  public static final int STATIC = 2;
  public static final int KEYLESS = 3;
  public static final String STAT_PKG = "SYSSTAT";

  public DataBeanStatementExecution(MonitorAgent monitorAgent, int maxBytesUsedforHash)
  {
    super();
    monitorAgent_ = (MonitorAgentImpl)monitorAgent;
    maxBytesUsedforHash_ = maxBytesUsedforHash; 
    // A descriptor handed over on this thread through setMetadataCorrelatorForLayerTransport
    // supplies the correlator, which is cached on the descriptor so later beans reuse the string.
    StatementDescriptorImpl sd = dataLayerToMonitorTransporter_.get();
    if (null != sd) 
    {
      if (null != sd.cachedMetaDataCorrelator_)
        metadataCorrelator_ = sd.cachedMetaDataCorrelator_;
      else
      {
        metadataCorrelator_ = getMetadataCorrelatorString(sd.getPackageName(), 
                                                        getTimestampString(sd.getConsistencyToken()), 
                                                        sd.getId());
        sd.cachedMetaDataCorrelator_ = metadataCorrelator_;
      }
      hasDataLayerCorrelator_ = true;

      // always remove, so if the same thread picks up new work it is not reused
      dataLayerToMonitorTransporter_.set(null); 
    }
  }

  /**
   * Copy constructor carrying over the correlator and agent settings.
   * 
   * @param stmtBean
   */
  public DataBeanStatementExecution(DataBeanStatementExecution stmtBean)
  {
    metadataCorrelator_ = stmtBean.getMetadataCorrelator();
    hasDataLayerCorrelator_ = stmtBean.hasDataLayerCorrelator_;
    monitorAgent_ = stmtBean.monitorAgent_;
    maxBytesUsedforHash_ = stmtBean.maxBytesUsedforHash_;
  }

  public void setSql(String sql)
  {
    sql_ = sql;
  }

  // At diff levels we gather different info....
  public void setDriverData(Object[] driverData)
  {
    int driverDataLength = 0;
    boolean staticProcExecution = false;
  
    if (logger__.isLoggable(Level.FINER))
      DataLogger.logMonitorMessage(logger__, this, "setDriverData", Arrays.deepToString(driverData));
  
    // Index 0 holds the SQL text and index 1 the timing array; the remaining fields are read only
    // when the driver sends at least 10 entries.
    sql_ = (String)driverData[0];
    driverTimings_ = (long[])driverData[1];
    driverDataLength = driverData.length;
  
    if (driverDataLength >= 10)
    {
      uowSeq_ = (Long)driverData[3];
      if (driverDataLength >= 13)
      {
        // Find out if this is a static proc execution
        if (null != driverData[12] &&
            null != driverData[9] &&
            driverData[9].equals(STAT_PKG))
        {
          procedureName_ = (String)driverData[12];
          staticProcExecution = true;
        }
      }
      if (driverData[4] != null)
      {
        monitorIdString_ = Request.getHexString((byte[])driverData[4], true);
        if (null != monitorIdString_)
        {
          // The monitor id becomes the key. A static procedure call only marks the routine id
          // valid when the id is at least 32 bytes long and the server version is unknown (0 or
          // less) or 7 or above.
          keyType_ = 1;
          if (staticProcExecution)
          {
            // If the backend is v7 or after then valid 
            String routineIdString = getRoutineId(driverData[4]);
            boolean isUpLevelServer = true;
            int serverVersion = monitorAgent_.getServerVersion();
            if ((serverVersion > 0) && (serverVersion < 7))
              isUpLevelServer = false;
                
            if (null != routineIdString && isUpLevelServer)
              validRoutineId_ = 1;
          }
        }
        else
          keyType_ = 3;
      }
      else
      // No monitorId at all
      if (monitorAgent_.monitorIdRequired_)
        keyType_ = 3;
  
      // A static procedure call without a valid routine id falls back to the keyless form, which
      // is the truncated SQL.
      if (sql_ != null && staticProcExecution && validRoutineId_ == 0)
        keyType_ = 3;
        
      srvnam_ = (String)driverData[5];
  
      prdid_ = (String)driverData[6];
      crrtkn_ = (String)driverData[7];
      // build the static id; it becomes the key only when there is no monitorid key
      if (driverData[8] != null && !staticProcExecution && driverDataLength >= 12)
      {
        db2Collection_ = driverData[8].toString();
        StringBuilder sb = new StringBuilder();
        sb.append(driverData[9]);
        sb.append(':');
        sb.append(getTimestampString((byte[])driverData[10]));
        sb.append(':');
        sb.append(driverData[11]);
        staticIdString_ = sb.toString();
        if (keyType_ != MONITORID)
          keyType_ = STATIC;
      }    
    }
  }
  private String getRoutineId(Object monitorIdObj)
  {
    byte[] monitorId = (byte[])monitorIdObj;
    String routineIdString = null;
    // The routine id is held in bytes 24 to 31 (the last 16 hex characters)
    if (monitorId.length >= 32)
    {
      byte[] routineId = new byte[8];
      for (int i=24, j=0; i<32 && j<8; i++, j++)
          routineId[j] = monitorId[i];
      routineIdString = Request.getHexString(routineId, true);
    }
    return routineIdString;
  }
  private String getSqlHash()
  {
    if (sqlHashString_ == null)
    {
      // The hash is computed once and cached. After this the SQL is dropped unless full SQL is
      // being sent, so the hash must be taken before anything else clears sql_.
      sqlHashString_ = Long.toString(monitorAgent_.hashCodeFowler(sql_, 
                                                                  maxBytesUsedforHash_));
      // If we are not sending it, set it to null, this will save some space
      if (!monitorAgent_.sendFullSQL_)
        sql_ = null;
    }
    return sqlHashString_;
  }

  public int getServerKeyType()
  {
    return (keyType_);
  }
  public String getServerKey()
  {
    switch(keyType_)
    {
      case 0:
        return getSqlHash();
      case 1:
        return monitorIdString_;
      case 2:
        return staticIdString_;
      case 3:
        // The keyless key is cut once and cached; a null SQL gives a null key.
        if (truncatedSql_ ==null && sql_ != null)
        {
          int truncationLength = getTruncateLength();
          truncatedSql_ = sql_.substring(0, truncationLength);
        }
          return truncatedSql_;
    }
    // This should not be possible
    return null;
  }
  private int getTruncateLength()
  {
    // Truncate to at most 100 characters.
    int length = 100;
    int minRequiredLength = 0;
    int sqlLength = sql_.length();
    // If there is a procedure call, we need to go up to
    // the entire procedure name.
    if (procedureName_ != null)
    {
      // For a procedure call the key must keep the whole procedure name. It counts the spaces from
      // index 5, adds 5 plus the name length, and the result can exceed 100. For example, "CALL
      // MYPROC(...)" of 150 characters gives 1 + 5 + 6 = 12, so the 100 limit applies; a name
      // needing 120 characters gives 120.
      for (int i = 5; i < sqlLength && sql_.charAt(i) == ' '; i++)
        minRequiredLength ++;
      // plus 5 for the initial call plus no white space on end
      minRequiredLength += (5 + procedureName_.length());
      
      // SQL shorter than 100 characters is kept whole, so substring never goes past its end.
      if (sqlLength < length)
        length = sqlLength;
      else if (minRequiredLength > length)
        length = minRequiredLength;
    }
    else if (sqlLength < length)
      length = sqlLength;
    return length;
  }
  /**
   * Indicates whether the statement timer was started or not.
   * 
   * @return boolean.  True if timer has started; false otherwise.
   */
  public boolean statementTimerStarted()
  {
    if (startTime_ > 0)
      return true;
    else
      return false;
  }

  /**
   * Converts this bean to V1 JSON, keyed by the SQL hash.
   * 
   * @return JSONArray.
   */

  public JSONArray toJSONv1()
  {
    JSONArray json = new JSONArray();
    // Compute a 64 bit hash of the sql
    json.add(Long.parseLong(getSqlHash()));
    json.add(authid_);
    json.add(aggregatedClientInfoCacheIndex_);
    json.add(1);
    json.add(applicationElapsedTimeForQueriesIncludingDriverTime_);
    json.add(DataBean.get(driverTimings_, 0));
    json.add(DataBean.get(driverTimings_, 1));
    json.add(DataBean.get(driverTimings_, 2));
    json.add(DataBean.get(driverTimings_, 3));
    json.add(DataBean.get(driverTimings_, 4));
    json.add(DataBean.get(driverTimings_, 5));
    json.add(DataBean.get(driverTimings_, 6));
    json.add(DataBean.get(driverTimings_, 7));
    json.add(DataBean.get(driverTimings_, 8));
    json.add(numRowsReturned_);
    json.add(aggregatedNumExecutions_);
    json.add(firstNegativeSqlCode_);
    json.add(aggregatedNumNegativeSqlCodes_);
    return json;
  }

  /**
   * Converts this bean to JSON for V2 of the JSON.
   * 
   * @return JSONArray.
   */
  public JSONArray toJSONv2()
  {
    JSONArray json = new JSONArray();
    json.add(getServerKeyType());
    json.add(getServerKey());
    // If not a licensed pae, set the metadataCorrelator_ string to be null
    json.add(Configuration.isLicensed__ ? metadataCorrelator_ : null);
    json.add(authid_);
    
    json.add(aggregatedClientInfoCacheIndex_);
    // Add the server name
    json.add(srvnam_);
    
    json.add(1);
    json.add(applicationElapsedTimeForQueriesIncludingDriverTime_);
    json.add(DataBean.get(driverTimings_, 0));
    json.add(DataBean.get(driverTimings_, 1));
    json.add(DataBean.get(driverTimings_, 2));
    json.add(DataBean.get(driverTimings_, 3));
    json.add(DataBean.get(driverTimings_, 4));
    json.add(DataBean.get(driverTimings_, 5));
    json.add(DataBean.get(driverTimings_, 6));
    json.add(DataBean.get(driverTimings_, 7));
    json.add(DataBean.get(driverTimings_, 8));
    json.add(numRowsReturned_);
    json.add(aggregatedNumExecutions_);
    json.add(firstNegativeSqlCode_);
    json.add(aggregatedNumNegativeSqlCodes_);
    json.add(getStaticCollectionsString());
    return json;
  }
  
  /**
   * Converts this bean to JSON for V3 of the JSON.
   * 
   * @return JSONArray.
   */
  public JSONArray toJSONv3()
  {
    JSONArray json = toJSONv2();
    
    json.add(aggregatedEUOWClientInfoCacheIndex_);
    json.add(aggregatedEUOWSettingsCacheIndex_);      
    // 1 if a static key exists, 0 otherwise
    json.add(staticIdString_ == null ? 0 : 1);

    // By default, this will not be sent unless the sendfullSQL is set
    if (monitorAgent_.sendFullSQL_)
        json.add(sql_);
    
    return json;
  }

  public JSONArray toJSONv7()
  {
    JSONArray json = toJSONv3();
    json.add(validRoutineId_);
    return json;
  }


  /**
   * Converts the statement bean to JSON based on the value of version.
   * 
   * @return JSONArray
   */
  public JSONArray  toJSON(int version)
  {
    // Versions 3 to 6 share the v3 layout; anything else that is not 1 or 2 gets v7.
    switch (version)
    {
      case 1:
        return toJSONv1();
      case 2:
        return toJSONv2();
      case 3:
        return toJSONv3();
      case 4:
        return toJSONv3();
      case 5:
        return toJSONv3();
      case 6:
        return toJSONv3();
      default:
        return toJSONv7();
    }
  }

  /**
   * Returns the key for the statement bean to be used in the cache.
   * 
   * @param version int.
   * 
   * @return String.
   */
  public String getKey(int version)
  {
    // Versions before 2 use the SQL hash
    if (version < 2)
      return getSqlHash();

    // The server name may not always be returned from driver for legacy purpose
    String key = getServerKey();

    // From version 2 the key is server name + correlator + server key, so the same statement on
    // different servers or packages is cached separately.
    if (metadataCorrelator_ != null)
      key = metadataCorrelator_ + key;

    if (srvnam_ != null)
      key = srvnam_ + key;

    return key;
  }

  
  public static String getMetadataCorrelatorString(String pkgName, String conToken, String id)
  {
    StringBuilder sb = new StringBuilder();
    sb.append(pkgName);
    sb.append(':');
    sb.append(conToken);
    sb.append(':');
    sb.append(id);
    return sb.toString();
  }

  
  public static void setMetadataCorrelatorForLayerTransport(StatementDescriptorImpl sd)
  {
    dataLayerToMonitorTransporter_.set(sd);
  }
  
  
  public void setMetadataCorrelatorString(String pqMetadataCorrelator)
  {
    metadataCorrelator_ = pqMetadataCorrelator;
  }

  public String getMetadataCorrelator()
  {
    return metadataCorrelator_;
  }
  
  
  private static String getTimestampString(byte[] conToken)
  {
    return StatementDescriptorImpl.getTimestampAsString(StatementDescriptorImpl.bytesToTimestamp(conToken));
  }
  
  @Override
  public void prepareForAggregation()
  {
    super.prepareForAggregation();
    addToStaticCollectionsIfStatic(this);
  }
  
  public void aggregate(DataBeanStatementExecution newStat)
  {
    super.aggregate(newStat);
    addToStaticCollectionsIfStatic(newStat);
  }
  private void addToStaticCollectionsIfStatic(DataBeanStatementExecution newStat)
  {
    if (newStat.staticIdString_ != null)
    {
      if (staticCollections_ == null)
        staticCollections_ = new HashSet<String>();
      // A static statement adds its own collection, plus every collection in this bean's package
      // path, split on whitespace or commas.
      staticCollections_.add(newStat.db2Collection_);
      if (newStat.db2PackagePath_!=null && db2PackagePath_!=null)
        addCollectionsFromCurrentPackagePath();
    }
  }
  void addCollectionsFromCurrentPackagePath()
  {
    StringTokenizer strTok = new StringTokenizer(db2PackagePath_, " \t\n\r\f,");
    while (strTok.hasMoreTokens())
      staticCollections_.add(strTok.nextToken());
  } 
  // Return a csv string
  private String getStaticCollectionsString()
  {
    // Null when no static statement was aggregated; otherwise the collections are joined by commas
    // in set order, for example "COLA,COLB".
    if (staticCollections_ == null)
      return null;
    Iterator it = staticCollections_.iterator();
    StringBuilder sb = new StringBuilder();
    boolean appendComma = false;
    while (it.hasNext())
    {
      if (appendComma)
        sb.append(',');
      else
        appendComma = true;
      sb.append(it.next());
    }
    return sb.toString();
  }
}
