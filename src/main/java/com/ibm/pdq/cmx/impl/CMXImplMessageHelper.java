/*
 * Converts between controller messages and the impl descriptor and statistics types. Each parse
 * method rebuilds objects from a JSONObject or JSONArray, by key or by array position, while the
 * two new… methods build descriptors from ControlDriver's own descriptor maps instead. The private
 * to… converters turn absent values into 0 or null, so a message missing a number yields 0 rather
 * than failing. Every parse method returns null for a null input, and most array parsers keep a
 * null entry as null at the same index, so positions line up with the sender's arrays.
 */
package com.ibm.pdq.cmx.impl;

import com.ibm.pdq.cmx.ClientInfo;
import com.ibm.pdq.cmx.Database;
import com.ibm.pdq.cmx.ProductInformation;
import com.ibm.pdq.cmx.PushDownError;
import com.ibm.pdq.cmx.TransportPoolStatistics.MemberAllocation;
import com.ibm.pdq.cmx.TransportPoolStatistics.TimePrecision;
import com.ibm.pdq.cmx.internal.controller.ControlDriver;
import com.ibm.pdq.cmx.internal.core.JSONHelper;
import com.ibm.pdq.cmx.internal.json4j.JSONArray;
import com.ibm.pdq.cmx.internal.json4j.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The controller's side of the client messages: reads back the JSON that ControllerMessageHelper writes on the
 * client (descriptors, exceptions, push down errors and statistics), and builds the client's own descriptors for
 * its cache file.
 */
public class CMXImplMessageHelper
{
  /**
   * Created eagerly when the class loads; the private constructor keeps it the only instance, and
   * with no instance fields every caller shares it.
   */
  private static final CMXImplMessageHelper instance_ = new CMXImplMessageHelper();

  public static CMXImplMessageHelper getInstance()
  {
    return instance_;
  }

  private CMXImplMessageHelper()
  {
  }

  /**
   * Accepts a JSON number or its text: an Integer 7 gives 7, the string " 12 " is trimmed to 12,
   * and null gives 0; text that is no integer throws NumberFormatException from Integer.parseInt.
   */
  private static int toInt(Object o)
  {
    return o == null ? 0 : (o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(o.toString().trim()));
  }

  /**
   * Null gives 0L; a number such as 1500 is converted by Number.longValue.
   */
  private static long toLong(Object o)
  {
    return o == null ? 0L : ((Number) o).longValue();
  }

  /**
   * Null stays null, so a missing key reaches the descriptor as null rather than the text "null".
   */
  private static String toStr(Object o)
  {
    return o == null ? null : o.toString();
  }

  /** The driver descriptor of the fields written by ControllerMessageHelper.setDriverDescriptorProperties. */
  private DriverDescriptor toDriverDescriptor(Map<?, ?> map, Map<?, ?> productInformation, Map<?, ?> propertySettings, String[] ips)
  {
    // A map without driverId gets a fresh random UUID, so the descriptor always has an id, but two
    // calls on the same id-less map give two different ids.
    String driverId = toStr(map.get("driverId"));
    if (driverId == null)
      driverId = UUID.randomUUID().toString();
    ProductInformation.Driver driver = null;
    ProductInformation.CMX cmx = null;
    ProductInformation.WAS was = null;
    // Product information is optional: without it the Client is built from three nulls.
    if (productInformation != null)
    {
      // Kind and certifications arrive as enum constant names; valueOf throws
      // IllegalArgumentException on an unknown name, and a missing one leaves the field null.
      // Missing version numbers become 0 through toInt.
      Object kind = productInformation.get("driverKind");
      Object cert = productInformation.get("driverBuildCertification");
      driver = new ProductInformation.Driver(kind == null ? null : ProductInformation.Driver.DriverKind.valueOf(kind.toString()),
          toStr(productInformation.get("driverName")), toInt(productInformation.get("driverMajorVersion")),
          toInt(productInformation.get("driverMinorVersion")), toInt(productInformation.get("driverMicroVersion")),
          toStr(productInformation.get("driverBuildQualifier")),
          cert == null ? null : ProductInformation.Basic.BuildCertification.valueOf(cert.toString()));
      // The same local is reused for the CMX component's own certification.
      cert = productInformation.get("cmxBuildCertification");
      cmx = new ProductInformation.CMX(toStr(productInformation.get("cmxComponentName")), toInt(productInformation.get("cmxMajorVersion")),
          toInt(productInformation.get("cmxMinorVersion")), toInt(productInformation.get("cmxMicroVersion")),
          toStr(productInformation.get("cmxBuildQualifier")),
          cert == null ? null : ProductInformation.Basic.BuildCertification.valueOf(cert.toString()),
          toInt(productInformation.get("cmxSpecVersion")));
      // WAS information is built only when the server name is present; otherwise was stays null.
      if (productInformation.get("wasServerName") != null)
        was = new ProductInformation.WAS(toStr(productInformation.get("wasServerName")), toStr(productInformation.get("wasServerVersion")));
    }
    // Settings are copied into a new map with each key turned into text, so a key 5 is stored as
    // "5"; a missing settings map gives an empty map, not null.
    HashMap<String, Object> settings = new HashMap<String, Object>();
    if (propertySettings != null)
      for (Map.Entry<?, ?> e : propertySettings.entrySet())
        settings.put(String.valueOf(e.getKey()), e.getValue());
    // driverDescriptorUUID becomes the client installation UUID of the descriptor.
    return new DriverDescriptor(driverId, toStr(map.get("driverDescriptorUUID")), ips,
        new ProductInformation.Client(driver, cmx, was), settings);
  }

  public DriverDescriptor parseDriverDescriptor(JSONObject driverObj)
  {
    if (driverObj == null)
      return null;
    // Product information, property settings and client IPs sit in nested values of the driver
    // object; a missing IP array leaves the addresses null.
    JSONArray ips = (JSONArray) driverObj.get("driverDescriptorClientIP");
    return toDriverDescriptor(driverObj, (JSONObject) driverObj.get("driverDescriptorClientProductInformation"),
        (JSONObject) driverObj.get("driverDescriptorClientPropertySettings"), ips == null ? null : JSONHelper.createStringArrayFromJSONArray(ips));
  }

  /** The descriptor of this client's driver, from the settings ControlDriver reports to the controller. */
  public DriverDescriptor newDriverDescriptor()
  {
    // The same flat map serves as both descriptor fields and product information, so the version
    // keys are read from its top level; its settings and IPs must already be a Map and a String[],
    // as the casts require.
    Map<String, Object> map = ControlDriver.getInstance().getDriverDescriptorMap();
    return toDriverDescriptor(map, map, (Map<?, ?>) map.get("driverDescriptorClientPropertySettings"),
        (String[]) map.get("driverDescriptorClientIP"));
  }

  private DataSourceDescriptor toDataSourceDescriptor(DriverDescriptor driverDescriptor, Map<?, ?> map, Map<?, ?> propertySettings)
  {
    // As for drivers, a missing dataSourceId is replaced by a new random UUID on every call.
    String dataSourceId = toStr(map.get("dataSourceId"));
    if (dataSourceId == null)
      dataSourceId = UUID.randomUUID().toString();
    // Settings are copied the same way as the driver's, with keys as text and an empty map when
    // none are given.
    HashMap<String, Object> settings = new HashMap<String, Object>();
    if (propertySettings != null)
      for (Map.Entry<?, ?> e : propertySettings.entrySet())
        settings.put(String.valueOf(e.getKey()), e.getValue());
    // Pool size and port go through toInt, so the text "50000" and the number 50000 both give
    // 50000, and a missing one gives 0.
    return new DataSourceDescriptor(dataSourceId, driverDescriptor, toStr(map.get("dsDescriptorProfileName")),
        toStr(map.get("dsDescriptorJDBCDSName")), toStr(map.get("dsDescriptorWASJNDIDSName")), toInt(map.get("dsDescriptorWASMaxPoolSize")),
        toStr(map.get("dsDescriptorDBServer")), toInt(map.get("dsDescriptorDBPort")), toStr(map.get("dsDescriptorDBName")), settings);
  }

  public DataSourceDescriptor parseDataSourceDescriptor(DriverDescriptor driverDescriptor, JSONObject dataSourceObj)
  {
    return dataSourceObj == null ? null
        : toDataSourceDescriptor(driverDescriptor, dataSourceObj, (JSONObject) dataSourceObj.get("dsDescriptorClientPropertySettings"));
  }

  public DataSourceDescriptor[] parseDataSourceDescriptors(DriverDescriptor driverDescriptor, JSONArray dataSourceArray)
  {
    // Every element shares the one driver descriptor passed in; a null element gives null at its
    // index.
    if (dataSourceArray == null)
      return null;
    DataSourceDescriptor[] result = new DataSourceDescriptor[dataSourceArray.size()];
    for (int i = 0; i < result.length; i++)
      result[i] = parseDataSourceDescriptor(driverDescriptor, (JSONObject) dataSourceArray.get(i));
    return result;
  }

  /** The descriptor of one of this client's data sources, from its control data source's descriptor map. */
  public DataSourceDescriptor newDataSourceDescriptor(Map<String, Object> dataSourceDescriptorMap)
  {
    // Builds a new driver descriptor from ControlDriver's current map on each call rather than
    // reusing one.
    return toDataSourceDescriptor(newDriverDescriptor(), dataSourceDescriptorMap,
        (Map<?, ?>) dataSourceDescriptorMap.get("dsDescriptorClientPropertySettings"));
  }

  /** The chain of exceptions (message, SQL state, error code, causes) of ControllerMessageHelper.createSQLExceptionArray. */
  public SQLException parseSQLException(JSONArray jsonArray)
  {
    // Each entry is a positional array: message, SQL state, error code and an optional fourth
    // array of causes, where each cause is an array whose first value is its message.
    if (jsonArray == null)
      return null;
    SQLException first = null;
    for (int i = 0; i < jsonArray.size(); i++)
    {
      JSONArray e = (JSONArray) jsonArray.get(i);
      SQLException sqle = new SQLException(toStr(e.get(0)), toStr(e.get(1)), toInt(e.get(2)));
      JSONArray causes = e.size() > 3 ? (JSONArray) e.get(3) : null;
      // Causes are linked one under the other: sqle's cause is the first, whose cause is the
      // second, and so on; each Throwable is new, so initCause runs once per object, as it
      // requires.
      Throwable last = sqle;
      for (int c = 0; causes != null && c < causes.size(); c++)
      {
        Throwable cause = new Throwable(toStr(((JSONArray) causes.get(c)).get(0)));
        last.initCause(cause);
        last = cause;
      }
      // The first entry becomes the returned head; later ones are appended through
      // setNextException, which adds to the end of the chain, so the array order is kept. An empty
      // array returns null.
      if (first == null)
        first = sqle;
      else
        first.setNextException(sqle);
    }
    return first;
  }

  public ArrayList<PushDownError> parsePushDownErrors(JSONArray jsonArray)
  {
    if (jsonArray == null)
      return null;
    ArrayList<PushDownError> errors = new ArrayList<PushDownError>();
    for (int i = 0; i < jsonArray.size(); i++)
    {
      JSONArray e = (JSONArray) jsonArray.get(i);
      // A null entry stays null so indexes match the sender's list.
      if (e == null)
      {
        errors.add(null);
        continue;
      }
      // Positions: 0 the type name, 1 the text passed to each error's constructor, 2 the push down
      // level name, and 3 the exception array, read only for sqlException.
      PushDownError.ErrorType type = PushDownError.ErrorType.valueOf(toStr(e.get(0)));
      PushDownError.PushDownLevel level = PushDownError.PushDownLevel.valueOf(toStr(e.get(2)));
      // Any type other than sqlException and unrecognizedProperty is read as
      // UnsupportedPropertyForDynamicPushDown.
      if (type == PushDownError.ErrorType.sqlException)
        errors.add(new PushDownError.SQLException(toStr(e.get(1)), level, parseSQLException((JSONArray) e.get(3))));
      else if (type == PushDownError.ErrorType.unrecognizedProperty)
        errors.add(new PushDownError.UnrecognizedProperty(toStr(e.get(1)), level));
      else
        errors.add(new PushDownError.UnsupportedPropertyForDynamicPushDown(toStr(e.get(1)), level));
    }
    return errors;
  }

  /**
   * Generic arrays cannot be created directly, so the raw Set array is cast unchecked.
   */
  @SuppressWarnings("unchecked")
  public Set<ClientInfo>[] parseClientInfoSets(JSONArray jsonArray)
  {
    if (jsonArray == null)
      return null;
    Set<ClientInfo>[] sets = new Set[jsonArray.size()];
    for (int i = 0; i < sets.length; i++)
    {
      JSONArray set = (JSONArray) jsonArray.get(i);
      // A null set leaves sets[i] null; null client infos inside a set are skipped.
      if (set == null)
        continue;
      sets[i] = new HashSet<ClientInfo>();
      for (Object o : set)
      {
        JSONArray ci = (JSONArray) o;
        if (ci != null)
          sets[i].add(new ClientInfo(toStr(ci.get(0)), toStr(ci.get(1)), toStr(ci.get(2)), toStr(ci.get(3))));
      }
    }
    return sets;
  }

  /** The pool statistics of ControllerMessageHelper.createTransportPoolStatisticsObject, by pool name. */
  public HashMap<String, com.ibm.pdq.cmx.TransportPoolStatistics> parseTransportPoolStatisticsObject(JSONObject jsonObj)
  {
    if (jsonObj == null)
      return null;
    HashMap<String, com.ibm.pdq.cmx.TransportPoolStatistics> result = new HashMap<String, com.ibm.pdq.cmx.TransportPoolStatistics>();
    // Each key is a pool name; a null value is stored under its key as null.
    for (Object key : jsonObj.keySet())
    {
      JSONArray a = (JSONArray) jsonObj.get(key);
      TransportPoolStatistics s = null;
      if (a != null)
      {
        // This is the impl package's TransportPoolStatistics, filled by setters and stored as the
        // public type.
        s = new TransportPoolStatistics();
        // Position 0 holds the member allocations, each an array of one string and three integers;
        // a null member leaves a null slot.
        JSONArray members = (JSONArray) a.get(0);
        if (members != null)
        {
          MemberAllocation[] m = new MemberAllocation[members.size()];
          for (int i = 0; i < m.length; i++)
          {
            JSONArray ma = (JSONArray) members.get(i);
            if (ma != null)
              m[i] = new MemberAllocation(toStr(ma.get(0)), toInt(ma.get(1)), toInt(ma.get(2)), toInt(ma.get(3)));
          }
          s.setMemberAllocations(m);
        }
        // Positions 1 to 19 follow a fixed order; each of the three times (5 and 6, 11 and 12, 16
        // and 17) is a precision name followed by a long value.
        s.setAgedOutObjectCount(toInt(a.get(1)));
        s.setCreatedObjectCount(toInt(a.get(2)));
        s.setHeavyWeightReusedObjectCount(toInt(a.get(3)));
        s.setLightWeightReusedObjectCount(toInt(a.get(4)));
        s.setLongestBlockedRequestTime(precision(a.get(5)), toLong(a.get(6)));
        s.setNumberOfConnectionReleasesRefused(toInt(a.get(7)));
        s.setNumberOfRequestsBlocked(toInt(a.get(8)));
        s.setNumberOfRequestsBlockedDataSourceMax(toInt(a.get(9)));
        s.setRemovedObjectCount(toInt(a.get(10)));
        s.setShortestBlockedRequestTime(precision(a.get(11)), toLong(a.get(12)));
        s.setSuccessfulRequestsFromPool(toInt(a.get(13)));
        s.setTotalPoolObjects(toInt(a.get(14)));
        s.setTotalRequestsToPool(toInt(a.get(15)));
        s.setTotalTimeBlocked(precision(a.get(16)), toLong(a.get(17)));
        s.setHwmForConcurrentlyAllocatedTransports(toInt(a.get(18)));
        s.setNumberOfRequestsBlockedPoolMax(toInt(a.get(19)));
      }
      result.put(String.valueOf(key), s);
    }
    return result;
  }

  /**
   * A precision arrives as its enum constant name; null stays null.
   */
  private static TimePrecision precision(Object o)
  {
    return o == null ? null : TimePrecision.valueOf(o.toString());
  }

  /**
   * The client's statistics of the transport pool of a database; this client's driver keeps no transport pool for
   * a database, so there are none (null), which the caller leaves out of its report.
   */
  public com.ibm.pdq.cmx.TransportPoolStatistics createTransportPoolStatistics(Database database)
  {
    return null;
  }

  public long[][] parseNumberOfTransactionsPenaltyBoxed(JSONArray jsonArray)
  {
    if (jsonArray == null)
      return null;
    // One row per entry; a null entry gives a null row through the per-data-source method.
    long[][] result = new long[jsonArray.size()][];
    for (int i = 0; i < result.length; i++)
      result[i] = parseNumberOfTransactionsPenaltyBoxedForDataSource((JSONArray) jsonArray.get(i));
    return result;
  }

  public long[] parseNumberOfTransactionsPenaltyBoxedForDataSource(JSONArray jsonArray)
  {
    if (jsonArray == null)
      return null;
    // Missing counts become 0 through toLong.
    long[] result = new long[jsonArray.size()];
    for (int i = 0; i < result.length; i++)
      result[i] = toLong(jsonArray.get(i));
    return result;
  }

  public String[] parseDatabaseLogicalNames(JSONArray jsonArray)
  {
    return jsonArray == null ? null : JSONHelper.createStringArrayFromJSONArray(jsonArray);
  }

  public Object[][] parseWASPoolStatistics(JSONArray jsonArray)
  {
    if (jsonArray == null)
      return null;
    // Each row keeps its raw JSON values, in order, as an Object array; a null row stays null.
    Object[][] result = new Object[jsonArray.size()][];
    for (int i = 0; i < result.length; i++)
    {
      JSONArray row = (JSONArray) jsonArray.get(i);
      result[i] = row == null ? null : row.toArray();
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  public HashMap<String, String>[] parseWASPoolConfigStatus(JSONArray jsonArray)
  {
    if (jsonArray == null)
      return null;
    // As with the client info sets, the generic array is created raw; each object becomes a string
    // map, and a null one stays null.
    HashMap<String, String>[] result = new HashMap[jsonArray.size()];
    for (int i = 0; i < result.length; i++)
    {
      JSONObject o = (JSONObject) jsonArray.get(i);
      result[i] = o == null ? null : JSONHelper.createStringHashMapFromJSONObject(o);
    }
    return result;
  }
}
