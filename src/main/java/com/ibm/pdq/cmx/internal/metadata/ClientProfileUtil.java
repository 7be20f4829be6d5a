/*
 * Resolves per-connection settings from data source, database and driver profiles.
 * getTransactionProperties holds the data source profile lock, then the target database lock.
 * Under them it applies the remapping rules to the client info and picks a penalty box database
 * from the first matching penalty box rule, falling back to the reroute or target database. It
 * packs the outcome into a seven-slot array through its private overload. The other helpers copy
 * only supported keys out of JCC and WAS directive maps, build a PushDownError from a three-slot
 * error array, and look up special registers, with data source settings taking precedence over
 * database settings.
 */
package com.ibm.pdq.cmx.internal.metadata;

import com.ibm.pdq.cmx.ClientInfo;
import com.ibm.pdq.cmx.Database;
import com.ibm.pdq.cmx.Profile;
import com.ibm.pdq.cmx.PushDownError;
import com.ibm.pdq.cmx.TransactionRule;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helper methods for resolving client profile settings such as
 * transaction remapping, penalty boxing, pushdown properties and special registers.
 */
public class ClientProfileUtil {
	/**
	 * Keys for the remapped client info fields placed in the map at slot 3 of the array returned
	 * by getTransactionProperties.
	 */
	public static String CLIENT_INFO_PROPERTY_KEY_USER = "clientUser";
	public static String CLIENT_INFO_PROPERTY_KEY_WRKSTATION = "clientWorkstation";
	public static String CLIENT_INFO_PROPERTY_KEY_APPLICATION = "clientApplicationInformation";
	public static String CLIENT_INFO_PROPERTY_KEY_ACCOUNTING = "clientAccountingInformation";
	/**
	 * getGlobalDynamicProperties puts this prefix on every key it returns, and also accepts it on
	 * lookup.
	 */
	public static String JCC_GLOBAL_PROPERTY_PREFIX = "db2.jcc.";
	public static String JCC_GLOBAL_PROPERTY_OVERRIDE_PREFIX = "db2.jcc.override.";
	public static String JCC_GLOBAL_PROPERTY_DEFAULT_PREFIX = "db2.jcc.default.";
	
	
	public static Object globalPushdownLock_ = new Object();

	/**
	 * Returns server name, port and database name of the chosen database in slots 0 to 2, or null
	 * when none is chosen. Slot 3 holds the client info map, and slots 4 to 6 hold the database,
	 * physical location and profile versions read under lock. A version is -1 when there is no
	 * target database. When the profile is null, slots 4 to 6 stay null. The last* arguments are
	 * the versions the caller saw before.
	 */
	public static Object[] getTransactionProperties(
			Profile.DataSource dataSrcProfile,
			ClientInfo originalClientInfo,
			long lastDatabaseVersion, 
			long lastPhysicalLocationChangeVersion,
			long lastDataSrcProfileVersion) {

		Logger logger = Log.getCMXClientLogger();
		TransactionRule.Remapping remapRules[] = null;
		TransactionRule.PenaltyBox penaltyBoxingRuleSets[] = null;
		ClientInfo remappedClientInfos = null;
		Database penaltyBoxDatabase = null;
		Database database = null;
		Profile.Database databaseProfile = null;
		boolean isClientRemapPresent = false;
		long currentDatabaseVersion = -1;
		long currentLastPhysicalLocationChangeVersion = -1;
		long currentDataSrcProfileVersion = -1;
		int i = 0;
		// A private object no other thread can hold, so the nested synchronized block below runs
		// the same way whether or not a target database exists.
		Object databaseLock = new Object();// Dummy lock object used when there is no target database
		// Data source profile can be null
		if (dataSrcProfile == null)
			return getTransactionProperties(originalClientInfo, null, false);
		// Takes the profile lock and then the database lock, so rules and versions come from one
		// consistent state. Other code that takes both locks needs the same order to avoid
		// deadlock.
		synchronized (dataSrcProfile) {
			currentDataSrcProfileVersion = dataSrcProfile.getVersion();
			database = dataSrcProfile.getTargetDatabase();
			if (database != null) {
				currentDatabaseVersion = database.getVersion();
				currentLastPhysicalLocationChangeVersion = database.getVersionOfLastPhysicalLocationChange();
				databaseProfile = database.getDatabaseProfile();
				databaseLock = database;
			}
			remapRules = dataSrcProfile.getTransactionRemappingRules();
			synchronized (databaseLock) {
				// Database profile rules apply only when the data source has no remapping array at
				// all. An empty array is kept, so remapping counts as present and the original
				// client info passes through unchanged.
				if (remapRules == null && databaseProfile != null) {
					remapRules = databaseProfile.getTransactionRemappingRules();
				}
				if (remapRules != null) {
					if (logger.isLoggable(Level.FINEST)) {
						logger.log(Level.FINEST, "Number of remapping rules: " + remapRules.length);
						for (i = 0; i < remapRules.length; i++) {
							logger.log(Level.FINEST, "Remap rule : " + remapRules[i].getFlavor() + " ," +
								Arrays.toString(remapRules[i].getSubstringExtractionPatternsForClientInfo()) + " ,"
										+ Arrays.deepToString(remapRules[i].getSubstringExtractionPositionsForClientInfo())
										+ " ,"
										+ Arrays.toString(remapRules[i].getFinalClientInfoSubstitutionPatterns()) + " ,"
										+ Arrays.toString(remapRules[i].getConditionsOfSubstitution())
										+ " ," + Arrays.toString(remapRules[i].getClientInfoFieldsToIgnoreInKey()) + " ,"
										+ remapRules[i].getHashMap());
						}
					}
					// The flag is set even when no rule substitutes, so slot 3 is then filled from
					// whatever remapClientInfo returned.
					remappedClientInfos = remapClientInfo(remapRules, originalClientInfo);
					isClientRemapPresent = true;
				} else {
					if (logger.isLoggable(Level.FINEST)) {
						logger.log(Level.FINEST, "No remap rule present. Using Original client info");
					}
					remappedClientInfos = originalClientInfo;
				}

				penaltyBoxingRuleSets = dataSrcProfile.getTransactionPenaltyBoxRules();
				// Unlike remapping, penalty box rules fall back to the database profile both for a
				// null array and for an empty one.
				if ((penaltyBoxingRuleSets == null || penaltyBoxingRuleSets.length == 0) && databaseProfile != null) {
					penaltyBoxingRuleSets = databaseProfile.getTransactionPenaltyBoxRules();
				}

				if (penaltyBoxingRuleSets != null) {
					if (logger.isLoggable(Level.FINEST)) {
						logger.log(Level.FINEST, "Number of penalty boxing rules: " + penaltyBoxingRuleSets.length);
					}
					// Search for the correct penalty box for given remapped client info
					for (i = 0; i < penaltyBoxingRuleSets.length; i++) {
						if (penaltyBoxingRuleSets[i] != null) {
							if (logger.isLoggable(Level.FINEST)) {
								logger.log(Level.FINEST, "Penalty box rule " + i + ": " + penaltyBoxingRuleSets[i].getFlavor()
								+ " ," + Arrays.toString(penaltyBoxingRuleSets[i].getSubstringExtractionPatternsForClientInfo())
								+ " ,"
										+ Arrays.deepToString(
												penaltyBoxingRuleSets[i].getSubstringExtractionPositionsForClientInfo()) + " ,"
										+ Arrays.toString(penaltyBoxingRuleSets[i].getClientInfoFieldsToIgnore()) + " ,"
										+ penaltyBoxingRuleSets[i].getHashMap());
							}
							// Null entries are skipped. The first rule that returns a database
							// wins, and only that rule's usage counter is bumped.
							penaltyBoxDatabase = penaltyBoxingRuleSets[i].getPenaltyBox(remappedClientInfos);
							if (penaltyBoxDatabase != null) {
								if (logger.isLoggable(Level.FINEST)) {
									logger.log(Level.FINEST, "Using penalty box rule " + i);
								}
								penaltyBoxingRuleSets[i].incrNumberOfTimesApplied();
								break;
							}
						}
					}
				}
			}
			// If penalty box not found from penalty boxing rule sets, then check for reroute database
			if (penaltyBoxDatabase == null) {
				// With no penalty box match, the reroute database is used. The target database
				// replaces it when its version advanced since the caller's last view while its
				// physical location version did not change. Example: last 3, current 4, location 2
				// and 2 selects the target database. With location 2 and 3, the reroute database
				// stays.
				penaltyBoxDatabase = dataSrcProfile.getRerouteDatabase();
				if (currentDatabaseVersion > lastDatabaseVersion &&
						currentLastPhysicalLocationChangeVersion == lastPhysicalLocationChangeVersion) {
					penaltyBoxDatabase = database;
				}
				if (penaltyBoxDatabase != null) {
					// The data source counter is bumped whenever this fallback yields any
					// database, reroute or target.
					dataSrcProfile.incrNumberOfTimesApplied();
				}
			}
		}
		// The versions go into slots 4 to 6 so the caller can pass them back as the last*
		// arguments on its next call.
		Object[] returnVals = getTransactionProperties(remappedClientInfos, penaltyBoxDatabase, isClientRemapPresent);
		returnVals[4] = currentDatabaseVersion;
		returnVals[5] = currentLastPhysicalLocationChangeVersion;
		returnVals[6] = currentDataSrcProfileVersion;
		return returnVals;
	}

	/**
	 * Each rule is given the original client info, not the previous rule's output, so rules never
	 * chain. The result comes from the first rule that reports a substitution, or else from the
	 * last non-null rule. When every entry is null, the original is returned.
	 */
	private static ClientInfo remapClientInfo(TransactionRule.Remapping remapRules[], ClientInfo originalClientInfo) {
		Logger logger = Log.getCMXClientLogger();
		ClientInfo remappedClientInfos = originalClientInfo;
		// A one-element out parameter that each rule sets to report whether it substituted. The
		// comparison with Boolean.TRUE below tests identity.
		Object[] substitutionOccured = new Object[1];

		for (int i = 0; i < remapRules.length; i++) {
			// Reset before every rule so a flag left by an earlier rule cannot end the loop.
			substitutionOccured[0] = false;
			if (remapRules[i] != null) {
				remappedClientInfos = remapRules[i].remapClientInfo(originalClientInfo, substitutionOccured);
				if (substitutionOccured[0] == Boolean.TRUE) {
					if (logger.isLoggable(Level.FINEST)) {
						logger.log(Level.FINEST, "ClientInfo Remapping rule substitution occured at index = " + i);
					}
					break;
				}
			} else {
				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST, "ClientInfo Remapping rule is null at index = " + i);
				}

				// A null entry restores the original only when an earlier rule returned null.
				if (remappedClientInfos == null) {
					remappedClientInfos = originalClientInfo;
				}
			}
		}
		return remappedClientInfos;
	}

	private static Object[] getTransactionProperties(ClientInfo remappedClientInfos, Database penaltyBoxDatabase,
			boolean isClientRemapPresent) {
		// Stays empty unless remapping was applied. Only non-null client info fields are copied
		// into it.
		HashMap wlmClientInfos = new HashMap();
		// Seven slots, although this method fills only slots 0 to 3, so the public overload can
		// add its versions in slots 4 to 6.
		Object[] returnValues = new Object[7];
		if (isClientRemapPresent) {
			if (remappedClientInfos.getUser() != null) {
				wlmClientInfos.put(CLIENT_INFO_PROPERTY_KEY_USER, remappedClientInfos.getUser());
			}
			if (remappedClientInfos.getWorkstation() != null) {
				wlmClientInfos.put(CLIENT_INFO_PROPERTY_KEY_WRKSTATION, remappedClientInfos.getWorkstation());
			}
			if (remappedClientInfos.getApplication() != null) {
				wlmClientInfos.put(CLIENT_INFO_PROPERTY_KEY_APPLICATION, remappedClientInfos.getApplication());
			}
			if (remappedClientInfos.getAccounting() != null) {
				wlmClientInfos.put(CLIENT_INFO_PROPERTY_KEY_ACCOUNTING, remappedClientInfos.getAccounting());
			}
		}
		if (penaltyBoxDatabase != null) {
			returnValues[0] = penaltyBoxDatabase.getServerName();
			returnValues[1] = penaltyBoxDatabase.getPort();
			returnValues[2] = penaltyBoxDatabase.getDatabaseName();
		}
		returnValues[3] = wlmClientInfos;

		return returnValues;
	}

	/**
	 * Helper method to choose the correct PushDownError from the Object containing
	 * type of exception and error message.
	 * 
	 * @param error - Object containing error message, boolean flag that indicates
	 *              whether it was pushdownerror->unrecognized property, and
	 *              SQLException object.
	 * @return CMX pushDownError.
	 */
	public static PushDownError getPushDownError(Object[] error, PushDownError.PushDownLevel level) {
		Logger logger = Log.getCMXClientLogger();
		// error[1] selects the kind of error. When it is true, error[0] becomes an unrecognized
		// property message. Otherwise error[0] and the SQLException in error[2] are wrapped
		// together.
		if (((Boolean) (error[1]))) {
			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, "Pushdown error : " + (String) error[0]);
			}
			return new PushDownError.UnrecognizedProperty((String) error[0], level);
		} else {
			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, "Pushdown SQLException error : " + (String) error[0] + " SQLException :" + error[2]);
			}
			return new PushDownError.SQLException((String) error[0], level, (SQLException) error[2]);
		}
	}
	
	//The data source dynamic properties that are supported by pushdown.
	public static final String[] supportedDataSourceDynamicProperties = { "maxTransportObjects"
			   
			};
	
	//Supported WAS DS or pool attributes.
	public static final String[] supportedWASDataSourceOrPoolProperties = { "maxConnections",  "connectionTimeout"
				};
									
	/**
	 * Builds a new map holding only the supported keys found in the data source JCC directives,
	 * read under the profile lock. Returns null when there are no directives, and an empty map
	 * when none of the keys match.
	 */
	public static HashMap getDataSourceDynamicProperties(Profile.DataSource profile) {
		String value = null;
		HashMap<String, String> dynamicProperties = null;
		synchronized (profile) {
			HashMap<String, String> jccOverrides = profile.getJccDirectives();
			if (jccOverrides == null)
				return null;
			dynamicProperties = new HashMap<String, String>();

			for (int i = 0; i < supportedDataSourceDynamicProperties.length; i++) {
				value = null;
				
				value = jccOverrides.get(supportedDataSourceDynamicProperties[i]);
				
				if (value != null) {
					dynamicProperties.put(supportedDataSourceDynamicProperties[i], value);
				}
			}
			return dynamicProperties;
		}
	}
	
	
	/**
	 * Same filtering as getDataSourceDynamicProperties, but over the WAS directives and the
	 * supported WAS data source or pool names.
	 */
	public static HashMap<String, String> getWASOverrideProperties(Profile.DataSource profile) {
		String value = null;
		HashMap<String, String> wasOverrideProperties = null;
		synchronized (profile) {
			HashMap<String, String> wasOverrides = profile.getWasDirectives();
			if (wasOverrides == null)
				return null;
			wasOverrideProperties = new HashMap<String, String>();
			
			for (int i = 0; i < supportedWASDataSourceOrPoolProperties.length; i++) {
				value = null;
				
				value = wasOverrides.get(supportedWASDataSourceOrPoolProperties[i]);
				if (value != null) {
					wasOverrideProperties.put(supportedWASDataSourceOrPoolProperties[i], value);
				}
			}
			return wasOverrideProperties;
		}
	}

	
	/* Global JCC properties that can be pushed down.
	 * If a new JCC property needs to be pushed down, it needs to be added here.
	 */
	public static final String[] supportedGlobalDynamicProperties = {"minTransportObjects", "maxTransportObjects", "maxTransportObjectIdleTime",
																"maxTransportObjectWaitTime", "maxRefreshInterval"
															};
	
	/**
	 * Each supported name is looked up bare first and then with the db2.jcc. prefix, and the bare
	 * form wins if both exist. The output key is always prefixed. Example:
	 * {maxTransportObjects=50, db2.jcc.maxRefreshInterval=10} yields
	 * {db2.jcc.maxTransportObjects=50, db2.jcc.maxRefreshInterval=10}.
	 */
	public static HashMap getGlobalDynamicProperties(Profile.Driver profile) {
		String value = null;
		String propKey = null;
		HashMap<String, String> dynamicProperties = null;
		synchronized (profile) {
			HashMap<String, String> jccOverrides = profile.getJccDirectives();
			if (jccOverrides == null)
				return null;
			dynamicProperties = new HashMap<String, String>();
			for (int i = 0; i < supportedGlobalDynamicProperties.length; i++) {
				value = null;
				propKey = supportedGlobalDynamicProperties[i];
				value = jccOverrides.get(supportedGlobalDynamicProperties[i]);
				if(value == null) {
					propKey = JCC_GLOBAL_PROPERTY_PREFIX + supportedGlobalDynamicProperties[i];
					value = jccOverrides.get(propKey);
				}
				
				if (value != null) {
					dynamicProperties.put(JCC_GLOBAL_PROPERTY_PREFIX+supportedGlobalDynamicProperties[i], value);
				}
				
			}
			return dynamicProperties;
		}
	}

	/**
	 * Returns the data source registers when set, otherwise those of the target database's
	 * profile. Returns null for a null profile, or when neither level has registers.
	 */
	public static Properties getSpecialRegisters(Profile.DataSource dataSourceProfile) {
		Database database = null;
		Profile.Database databaseProfile = null;
		if (dataSourceProfile != null) {
			if(dataSourceProfile.getSpecialRegisters() != null)
				return dataSourceProfile.getSpecialRegisters();
		} else {
			return null;
		}
		database = dataSourceProfile.getTargetDatabase();
		if(database != null) {
			databaseProfile = database.getDatabaseProfile();
			if(databaseProfile != null && databaseProfile.getSpecialRegisters() != null) {
				return databaseProfile.getSpecialRegisters();
			}
		}
		return null;
	}

}
