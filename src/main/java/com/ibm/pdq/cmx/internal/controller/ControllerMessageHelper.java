/*
 * Builds and parses the positional JSON arrays exchanged with a controller through the
 * ClientPropertyProcessor. Request builders turn client state into arrays that start with a
 * distinct string code: lookups, registrations, deregistrations, statistics and error logs. Reply
 * builders serialize driver, data source and database profiles, and the parse methods turn replies
 * back into profiles, databases and transaction rules. Each layout is positional, so a create
 * method and its matching parse method must keep the same slot order. The negotiated controller
 * protocol decides which trailing slots exist, with thresholds at 3, 6, 8 and 9. Parsed databases
 * can merge into ControlDriver's shared databases map, and register replies update ControlDriver
 * and the given ControlDataSourceImpl in place.
 */
package com.ibm.pdq.cmx.internal.controller;

import com.ibm.pdq.cmx.ClientDescriptor;
import com.ibm.pdq.cmx.ClientInfo;
import com.ibm.pdq.cmx.Database;
import com.ibm.pdq.cmx.Environment;
import com.ibm.pdq.cmx.MonitorInterface.ClientRuntime;
import com.ibm.pdq.cmx.ProductInformation;
import com.ibm.pdq.cmx.ProductInformation.Driver.DriverKind;
import com.ibm.pdq.cmx.Profile;
import com.ibm.pdq.cmx.Profile.DataSource;
import com.ibm.pdq.cmx.PushDownError;
import com.ibm.pdq.cmx.PushDownError.ErrorType;
import com.ibm.pdq.cmx.TransactionRule;
import com.ibm.pdq.cmx.TransactionRule.PenaltyBox;
import com.ibm.pdq.cmx.TransactionRule.Remapping;
import com.ibm.pdq.cmx.TransportPoolStatistics;
import com.ibm.pdq.cmx.TransportPoolStatistics.MemberAllocation;
import com.ibm.pdq.cmx.internal.core.JSONHelper;
import com.ibm.pdq.cmx.internal.core.Message;
import com.ibm.pdq.cmx.internal.json4j.JSONArray;
import com.ibm.pdq.cmx.internal.json4j.JSONObject;
import com.ibm.pdq.cmx.internal.metadata.ClientProfileUtil;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no instance fields. The only shared state its methods touch belongs to ControlDriver and
 * to the ControlDataSourceImpl objects passed in; everything else is built fresh on each call.
 */
public class ControllerMessageHelper {

	/**
	 * Created eagerly when the class loads; the private constructor keeps it the only instance.
	 */
	private static final ControllerMessageHelper instance_ = new ControllerMessageHelper();
	/**
	 * Fetched once at class load. Used for entry tracing at FINER, profile updates at FINE, and
	 * reports of invalid or unmatched rule flavors.
	 */
	private static Logger clientLogger__ = Log.getCMXClientLogger();

	public static ControllerMessageHelper getInstance() {
		return instance_;
	}

	/**
	 * Private so callers go through getInstance.
	 */
	private ControllerMessageHelper() {
	}

	/**
	 * Builds the code "1" request for a monitored database's properties. Slots are the code,
	 * logical data source name, server IP, port and database name, then the location name above
	 * protocol 2 and the hostname from protocol 8. Example: protocol 2 gives 5 slots, protocol 5
	 * gives 6, and protocol 8 gives 7 with the hostname last. The hostname parameter is accepted
	 * at every level but left out below 8.
	 */
	Message createLookupRequest(
		String logicalDatasourceName,
		String monitoredDatabaseServerIP,
		String monitoredDatabaseServerHostname,
		String monitoredDatabaseServerPort,
		String monitoredDatabaseName,
		String monitoredLocationName,
		int controllerProtocol) {

		JSONArray array = new JSONArray();

		// Every request builder in this class starts its array with a different string code; this
		// one uses "1".
		array.add("1");

		array.add(logicalDatasourceName);
		array.add(monitoredDatabaseServerIP);
		array.add(monitoredDatabaseServerPort);
		array.add(monitoredDatabaseName);
		// The hostname is appended after the location slot, so from protocol 8 both are present
		// and the hostname sits at index 6.
		if ( controllerProtocol > 2) {
		    array.add(monitoredLocationName);
		}
		if(controllerProtocol >= 8){
			array.add(monitoredDatabaseServerHostname);
		}

		return new Message("ClientPropertyProcessor", ByteBuffer.wrap(JSONHelper.serializeToBytes(array)));
	}
	
	/**
	 * Copies driver descriptor entries from map into jsonObj under the same key names, and nests
	 * the driver and component version keys in a driverDescriptorClientProductInformation object.
	 * Missing keys are written as null values rather than skipped. The register-driver,
	 * register-data-source and push-down application messages all use it, so the data source
	 * variants carry the full driver descriptor beside their own keys.
	 */
	private void setDriverDescriptorProperties(JSONObject jsonObj, Map<String, Object> map) {
	
		/*
		 *  Driver Descriptor
		 */
		JSONArray ipArray = null;
		JSONObject clientProductInformationObj = null;
		JSONObject clientDriverPropertySettingsObj = null;

		jsonObj.put("driverDescriptorUUID", map.get("driverDescriptorUUID"));

		// driverDescriptorClientIP must be a String[] when present. It becomes a JSON array in the
		// same order; when absent, the key is written with a null value.
		if (map.get("driverDescriptorClientIP") != null) {
			
			String[] ipAddresses = (String[])(String[]) map.get("driverDescriptorClientIP");
			
			ipArray = new JSONArray();
			
			for (String ip : ipAddresses) {
				ipArray.add(ip);
			}
		}
		
		jsonObj.put("driverDescriptorClientIP", ipArray);

		jsonObj.put("driverId", map.get("driverId"));
		
		// Driver and component version details go into their own nested object instead of the top
		// level, so the receiver finds them under a single key.
		clientProductInformationObj = new JSONObject();
		jsonObj.put("driverDescriptorClientProductInformation", clientProductInformationObj);
		clientProductInformationObj.put("driverKind", map.get("driverKind"));
		clientProductInformationObj.put("driverName", map.get("driverName"));
		clientProductInformationObj.put("driverMajorVersion", map.get("driverMajorVersion"));
		clientProductInformationObj.put("driverMinorVersion", map.get("driverMinorVersion"));
		clientProductInformationObj.put("driverMicroVersion", map.get("driverMicroVersion"));
		clientProductInformationObj.put("driverBuildQualifier", map.get("driverBuildQualifier"));
		clientProductInformationObj.put("driverBuildCertification", map.get("driverBuildCertification"));
		clientProductInformationObj.put("cmxComponentName", map.get("cmxComponentName"));
		clientProductInformationObj.put("cmxMajorVersion", map.get("cmxMajorVersion"));
		clientProductInformationObj.put("cmxMinorVersion", map.get("cmxMinorVersion"));
		clientProductInformationObj.put("cmxMicroVersion", map.get("cmxMicroVersion"));
		clientProductInformationObj.put("cmxBuildQualifier", map.get("cmxBuildQualifier"));
		clientProductInformationObj.put("cmxBuildCertification", map.get("cmxBuildCertification"));
		clientProductInformationObj.put("cmxSpecVersion", map.get("cmxSpecVersion"));
		
		clientProductInformationObj.put("wasServerName", map.get("wasServerName"));
		clientProductInformationObj.put("wasServerVersion", map.get("wasServerVersion"));
		
		// driverDescriptorClientPropertySettings must be a HashMap when present; the raw cast
		// passes it to createJSONObjectFromMap unchanged.
		clientDriverPropertySettingsObj = JSONHelper.createJSONObjectFromMap((HashMap) map.get("driverDescriptorClientPropertySettings"));
		jsonObj.put("driverDescriptorClientPropertySettings", clientDriverPropertySettingsObj);

		return;
	}

	/**
	 * Builds the reply that parseLookupReply reads back: logical name, defaults, overrides, server
	 * name, port and database name. Above protocol 2 the location name and matchingKeySet follow
	 * at indexes 6 and 7. There is no leading code; the array starts with the logical name.
	 */
	public Message createLookupReply(
		String logicalName,
		String monitoredDatabaseServerName,
		String monitoredDatabasePort,
		String monitoredDatabaseName,
		JSONObject defaults,
		JSONObject overrides,
		String monitoredLocationName,
		int	matchingKeySet,
		int negotiatedControllerProtocol) {
			
		Message message = null;
		
		JSONArray jsonArray = new JSONArray();
		
		jsonArray.add(logicalName);
		jsonArray.add(defaults);
		jsonArray.add(overrides);
		jsonArray.add(monitoredDatabaseServerName);
		jsonArray.add(monitoredDatabasePort);
		jsonArray.add(monitoredDatabaseName);
		// matchingKeySet travels only with the location name. Controllers at protocol 2 or below
		// never receive it, and parseLookupReply then keeps its -1 default.
		if (negotiatedControllerProtocol > 2) {
			jsonArray.add(monitoredLocationName);
			jsonArray.add(matchingKeySet);
		}
		
		message = new Message("ClientPropertyProcessor", ByteBuffer.wrap(JSONHelper.serializeToBytes(jsonArray)));
		return message;
	}
	
	/**
	 * Reads four per-field ignore flags from the slot at index. A null or empty slot gives null. A
	 * non-empty slot must hold at least four Boolean values; only the first four are read, so
	 * extra entries are ignored.
	 */
	private boolean[] parseClientInfoFieldsToIgnore(
	    JSONArray arr, 
	    int index) {

		boolean[] clientInfoFieldsToIgnore = null;
		
		JSONArray clientInfoFieldsToIgnoreArray = (JSONArray) arr.get(index);
		
		if ((clientInfoFieldsToIgnoreArray != null) && (clientInfoFieldsToIgnoreArray.size() > 0)) {
	        clientInfoFieldsToIgnore = new boolean[4];
	    
		    clientInfoFieldsToIgnore[0] = ((Boolean) clientInfoFieldsToIgnoreArray.get(0)).booleanValue();
		    clientInfoFieldsToIgnore[1] = ((Boolean) clientInfoFieldsToIgnoreArray.get(1)).booleanValue();
		    clientInfoFieldsToIgnore[2] = ((Boolean) clientInfoFieldsToIgnoreArray.get(2)).booleanValue();
		    clientInfoFieldsToIgnore[3] = ((Boolean) clientInfoFieldsToIgnoreArray.get(3)).booleanValue();

		}
		
		return clientInfoFieldsToIgnore;
	}
	
	/**
	 * Reads the four substring extraction patterns, one per client info field. A null or empty
	 * slot gives null; otherwise the first four entries are cast to String, and any of them may be
	 * null.
	 */
	private String[] parseSubstringExtractionPatternsForClientInfo(
	    JSONArray arr, 
	    int index) {

		String[] substringExtractionPatternsForClientInfo = null;
		
		JSONArray substringExtractionPatternsForClientInfoArray = (JSONArray) arr.get(index);
		
		if ((substringExtractionPatternsForClientInfoArray != null) && (substringExtractionPatternsForClientInfoArray.size() > 0)) {
	        substringExtractionPatternsForClientInfo = new String[4];
	    
		    substringExtractionPatternsForClientInfo[0] = (String) substringExtractionPatternsForClientInfoArray.get(0);
		    substringExtractionPatternsForClientInfo[1] = (String) substringExtractionPatternsForClientInfoArray.get(1);
		    substringExtractionPatternsForClientInfo[2] = (String) substringExtractionPatternsForClientInfoArray.get(2);
		    substringExtractionPatternsForClientInfo[3] = (String) substringExtractionPatternsForClientInfoArray.get(3);
		    
		}
		
		return substringExtractionPatternsForClientInfo;
	}

    /**
     * Turns the slot at index into a four-row table of start and end positions, one row per client
     * info field, narrowing the JSON numbers with intValue. A null or empty slot gives null.
     */
    private int[][] parseSubstringExtractionPositionsForClientInfo(
            JSONArray arr,
            int index) {

        int[][] substringExtractionPositionsForClientInfo = null;

        JSONArray substringExtractionPositionsForClientInfoArray = (JSONArray) arr.get(index);

        if ((substringExtractionPositionsForClientInfoArray != null)
            && (substringExtractionPositionsForClientInfoArray.size() > 0)) {

            // The number of elements in substringExtractionPositionsForClientInfoArray
            // will always be 4 because each of the 4 elements therein is a position pair
            // (i.e., an array with 2 positions) corresponding to the 4 client info fields
            // if a position pair value for one of the client info fields is null, it
            // simply means that the patterns in that corresponding client info field
            // will be ignored
            substringExtractionPositionsForClientInfo = new int[4][2];

            // Example: [[0,3], null, [2,5], null] becomes {{0,3}, null, {2,5}, null}. The outer
            // array must hold at least four entries, because the loop always reads four.
            for (int i = 0; i < 4; i++) {

                // retrieve the single position pair
                arr = (JSONArray) substringExtractionPositionsForClientInfoArray.get(i);
                
                // Reassigning arr only rebinds the local parameter. The caller's array is
                // untouched, and the outer slot was read before the loop started.
                if (arr!= null) {
                	substringExtractionPositionsForClientInfo[i][0] = ((Number) arr.get(0)).intValue(); // start position
                    substringExtractionPositionsForClientInfo[i][1] = ((Number) arr.get(1)).intValue(); // end position
                }
                else {
                    // Replacing the row with null, rather than leaving {0,0}, keeps a missing pair
                    // distinct from a real 0-to-0 position.
                    substringExtractionPositionsForClientInfo[i] = null;
                }

            }
        }

        return substringExtractionPositionsForClientInfo;
    }
    
	/**
	 * Below protocol 6 the controller sends one rule, so arr itself is that rule and the result
	 * has length 1. From protocol 6 on, arr is a list of rule arrays with one result entry each. A
	 * null arr gives null, an empty list at 6 or later gives an empty array, and rules that fail
	 * to parse stay as null elements.
	 */
	private PenaltyBox[] parseClientInfoPenaltyBoxRules(
	    JSONArray arr,
	    int negotiatedControllerProtocol) {

		PenaltyBox[] clientInfoPenaltyBoxRules = null;

		if (arr != null) {

			if (negotiatedControllerProtocol < 6) {
				clientInfoPenaltyBoxRules = new PenaltyBox[1];
				clientInfoPenaltyBoxRules[0] = parseClientInfoPenaltyBoxRule(arr, negotiatedControllerProtocol);
			}
			else {
				clientInfoPenaltyBoxRules = new PenaltyBox[arr.size()];
				for (int i=0; i<arr.size(); i++) {
					clientInfoPenaltyBoxRules[i] = parseClientInfoPenaltyBoxRule((JSONArray) arr.get(i), negotiatedControllerProtocol);
				}
			}
		}

		return clientInfoPenaltyBoxRules;
	}
	
	/**
	 * Used below protocol 8, where no flavor name is sent, so the constructor is chosen by which
	 * optional fields are present. Patterns take precedence over positions, and with neither
	 * present the literal lookup constructor is used. Example: patterns null and positions
	 * {{0,3},null,null,null} selects the positions constructor.
	 */
	private PenaltyBox parsePenaltyBoxFlavor(
	    HashMap<ClientInfo, Database> hashMap,
	    boolean[] clientInfoFieldsToIgnore, 
	    String[] substringExtractionPatternsForClientInfo, 
	    int[][] substringExtractionPositionsForClientInfo) {
		PenaltyBox clientInfoPenaltyBoxRule = null;
		if (substringExtractionPatternsForClientInfo != null) {
				clientInfoPenaltyBoxRule = new PenaltyBox(hashMap, clientInfoFieldsToIgnore, substringExtractionPatternsForClientInfo);
		}
		else if (substringExtractionPositionsForClientInfo != null) {
			clientInfoPenaltyBoxRule = new PenaltyBox(hashMap, clientInfoFieldsToIgnore, substringExtractionPositionsForClientInfo);
		}
		else {
			clientInfoPenaltyBoxRule = new PenaltyBox(hashMap, clientInfoFieldsToIgnore);
		}
		return clientInfoPenaltyBoxRule;
		
		
	
	}
	
	/**
	 * From protocol 8 the flavor arrives by name and picks the constructor directly, so which
	 * other fields happen to be present does not matter. An invalid name is logged and gives a
	 * null rule instead of failing the whole profile.
	 */
	private PenaltyBox parsePenaltyBoxFlavor(
	    String penaltyBoxFlavor, 
	    HashMap<ClientInfo, Database> hashMap,
	    boolean[] clientInfoFieldsToIgnore, 
	    String[] substringExtractionPatternsForClientInfo, 
	    int[][] substringExtractionPositionsForClientInfo) {
	    
	    PenaltyBox clientInfoPenaltyBoxRule = null;
	    
	      PenaltyBox.Flavor penaltyboxFlavor = null;
	      
	      // Catching Exception covers both failures of Enum.valueOf: NullPointerException for a
	      // missing name and IllegalArgumentException for an unknown one.
	      try {
	            
	          penaltyboxFlavor = Enum.valueOf(PenaltyBox.Flavor.class, penaltyBoxFlavor);
	            
	        } catch (Exception ex) {
	            
	          DataLogger.logConnectedComponents(clientLogger__, this, "clientInfoPenaltyBoxRule", "flavor is invalid");
	          
	          return clientInfoPenaltyBoxRule;
	            
	        }
	      
	      // Each case passes only the fields its flavor uses. For example,
	      // patternedSubstringLookup ignores a positions table even if the controller sent one.
	      switch (penaltyboxFlavor) {
	      case patternedSubstringLookup:
              clientInfoPenaltyBoxRule = new PenaltyBox(hashMap, clientInfoFieldsToIgnore, substringExtractionPatternsForClientInfo);
                break;
            case positionedSubstringLookup:
                clientInfoPenaltyBoxRule = new PenaltyBox(hashMap, clientInfoFieldsToIgnore, substringExtractionPositionsForClientInfo);
                break;
            case literalLookup:
                clientInfoPenaltyBoxRule = new PenaltyBox(hashMap, clientInfoFieldsToIgnore);
                break;    
            default:
                DataLogger.logConnectedComponents(clientLogger__, this, "parseClientInfoPenaltyBoxRule", "No flavor match");
                break;
	      }

	        // Logs whenever no rule was built, so a rule missing from a parsed profile can be
	        // traced.
	        if (clientInfoPenaltyBoxRule == null) {	            
	            DataLogger.logConnectedComponents(clientLogger__, this, "parseClientInfoPenaltyBoxRule",
	                penaltyBoxFlavor + " flavor with null parameters ");
	        }
	        
	      return clientInfoPenaltyBoxRule;
	}
	
	/**
	 * Parses one penalty box rule laid out as [client info/database pairs, ignore flags, patterns,
	 * positions], plus the flavor name from protocol 8. This is the layout
	 * createClientInfoPenaltyBoxRuleArray writes. A null or empty arr gives null.
	 */
	private PenaltyBox parseClientInfoPenaltyBoxRule(
	    JSONArray arr, 
	    int negotiatedControllerProtocol) {

		PenaltyBox clientInfoPenaltyBoxRule = null;
		
		if ((arr != null) && (arr.size() > 0)) {
			
			HashMap<ClientInfo, Database> hashMap = null;
			JSONArray clientInfoArray = null;
			JSONArray databaseArray = null;
			JSONArray clientInfoPairsArray = (JSONArray) arr.get(0);
			
			if ((clientInfoPairsArray != null) && (clientInfoPairsArray.size() > 0)) {
				
				hashMap = new HashMap<ClientInfo, Database>();
				
				// The pairs are flattened: even indexes hold a four-string client info array and
				// odd indexes the matching database array, so the list needs an even length.
				// Example: [ci1, db1, ci2, db2] reads ci1 at 0; the inner i++ moves to db1 at 1,
				// and the loop step lands on ci2 at 2.
				for (int i = 0; i < clientInfoPairsArray.size(); i++) {

					clientInfoArray = (JSONArray) clientInfoPairsArray.get(i);
					
					ClientInfo clientInfo = null;
					// An empty client info array leaves clientInfo null, and the pair is then
					// dropped rather than keyed on null.
					if ((clientInfoArray != null) && (clientInfoArray.size() > 0)) {
						clientInfo = new ClientInfo((String) clientInfoArray.get(0),
							  	    									    (String) clientInfoArray.get(1),
							  		    									(String) clientInfoArray.get(2),
							  			    								(String) clientInfoArray.get(3));
					}
					
					i++;
					
					databaseArray = (JSONArray) clientInfoPairsArray.get(i);
					
					// Penalty box databases are parsed with the cache flag off, so they never
					// replace or update a cached database of the same logical name.
					Database database = parseDatabase(databaseArray, negotiatedControllerProtocol, false);
					
					// A pair is stored only when both sides parsed. If every pair is skipped,
					// hashMap stays empty but non-null.
					if (clientInfo != null && database != null) {
					    hashMap.put(clientInfo, database);
					}
				}
			}
			
			// parsing the client info penalty box parameters
			
		    boolean[] clientInfoFieldsToIgnore = parseClientInfoFieldsToIgnore(arr, 1);
		    
		    String[] substringExtractionPatternsForClientInfo = parseSubstringExtractionPatternsForClientInfo(arr, 2);
	
			int[][] substringExtractionPositionsForClientInfo = parseSubstringExtractionPositionsForClientInfo(arr, 3);
			
		
			// Index 4 holds the flavor name only from protocol 8; older controllers send four
			// slots and the flavor is inferred instead.
			if (negotiatedControllerProtocol >= 8) {
				String penaltyBoxFlavor = (String)arr.get(4);
				clientInfoPenaltyBoxRule = parsePenaltyBoxFlavor(penaltyBoxFlavor, hashMap, clientInfoFieldsToIgnore, substringExtractionPatternsForClientInfo, substringExtractionPositionsForClientInfo);
			}	
			else {
					clientInfoPenaltyBoxRule = parsePenaltyBoxFlavor(hashMap, clientInfoFieldsToIgnore, substringExtractionPatternsForClientInfo, substringExtractionPositionsForClientInfo);
		        }
		}

		return clientInfoPenaltyBoxRule;
	}
	
	/**
	 * Reads the four final substitution patterns of a remapping rule. A null or empty slot gives
	 * null; otherwise the first four entries are taken as strings.
	 */
	private String[] parseFinalClientInfoSubstitutionPatterns(
	    JSONArray arr, 
	    int index) {

		String[] finalClientInfoSubstitutionPatterns = null;
		
		JSONArray finalClientInfoSubstitutionPatternsArray = (JSONArray) arr.get(index);
		
		if ((finalClientInfoSubstitutionPatternsArray != null) && (finalClientInfoSubstitutionPatternsArray.size() > 0)) {
	        finalClientInfoSubstitutionPatterns = new String[4];
	    
		    finalClientInfoSubstitutionPatterns[0] = (String) finalClientInfoSubstitutionPatternsArray.get(0);
		    finalClientInfoSubstitutionPatterns[1] = (String) finalClientInfoSubstitutionPatternsArray.get(1);
		    finalClientInfoSubstitutionPatterns[2] = (String) finalClientInfoSubstitutionPatternsArray.get(2);
		    finalClientInfoSubstitutionPatterns[3] = (String) finalClientInfoSubstitutionPatternsArray.get(3);
		    
		}
		
		return finalClientInfoSubstitutionPatterns;
	}
	
	/**
	 * Reads four substitution conditions, narrowing each JSON number with intValue. A null or
	 * empty slot gives null. The values go to the Remapping constructor unchanged.
	 */
	private int[] parseConditionsOfSubstitution(
	    JSONArray arr, 
	    int index) {

		int[] conditionsOfSubstitution = null;
		
		JSONArray conditionsOfSubstitutionArray = (JSONArray) arr.get(index);
		
		if ((conditionsOfSubstitutionArray != null) && (conditionsOfSubstitutionArray.size() > 0)) {
			conditionsOfSubstitution = new int[4];
	    
			conditionsOfSubstitution[0] = ((Number) conditionsOfSubstitutionArray.get(0)).intValue();
			conditionsOfSubstitution[1] = ((Number) conditionsOfSubstitutionArray.get(1)).intValue();
			conditionsOfSubstitution[2] = ((Number) conditionsOfSubstitutionArray.get(2)).intValue();
			conditionsOfSubstitution[3] = ((Number) conditionsOfSubstitutionArray.get(3)).intValue();
		    
		}
		
		return conditionsOfSubstitution;
	}
	
	/**
	 * Mirrors parseClientInfoPenaltyBoxRules. Below protocol 6, arr is a single rule wrapped into
	 * a one-element array; from 6 on, it is a list of rule arrays. Null gives null, and rules that
	 * fail to parse remain as null elements.
	 */
	private Remapping[] parseClientInfoRemappingRules(
	    JSONArray arr, 
	    int negotiatedControllerProtocol) {

		Remapping[] clientInfoRemappingRules = null;
		
		if (arr == null) {
			return null;
		}

		if (negotiatedControllerProtocol < 6) {
			clientInfoRemappingRules = new Remapping[1];
			clientInfoRemappingRules[0] = parseClientInfoRemappingRule(arr, negotiatedControllerProtocol);
		}
		else {
			int len = arr.size();
			clientInfoRemappingRules = new Remapping[len];
			for (int i=0; i<len; i++) {
				clientInfoRemappingRules[i] = parseClientInfoRemappingRule((JSONArray) arr.get(i), negotiatedControllerProtocol);
			}
		}

		return clientInfoRemappingRules;
	}
	
	/**
	 * From protocol 8 the flavor name chooses the Remapping constructor directly. A null or
	 * unknown name is caught, logged and gives null. This overload takes its arguments in a
	 * different order from the legacy one, so call sites must be matched argument by argument.
	 */
	private Remapping parseRemappingFlavor(
	    String remappingFlavor,
	    HashMap<ClientInfo, ClientInfo> hashMap,
	    String[] substringExtractionPatternsForClientInfo,
	    String[] finalClientInfoSubstitutionPatterns,
	    int[][] substringExtractionPositionsForClientInfo,
	    boolean[] clientInfoFieldsToIgnore,
	    int[] conditionsOfSubstitution
	    ) {
		
      
      Remapping clientInfoRemappingRule = null;
      Remapping.Flavor remapFlavor = null;
      
      try {
            
             // Enum.valueOf throws NullPointerException for a null name and
             // IllegalArgumentException for an unknown one; the catch handles both the same way.
             remapFlavor = Enum.valueOf(Remapping.Flavor.class, remappingFlavor);
            
        } catch (Exception ex) {
            
            DataLogger.logConnectedComponents(clientLogger__, this, "parseClientInfoRemappingRule", "flavor is invalid");
            
			return clientInfoRemappingRule;
            
        }
      
      
      // Each flavor passes only its fields. unconditionalReplacement uses the final patterns and
      // ignore flags, while literalSubstitution uses only the map and ignore flags, even when
      // other slots were sent.
      switch (remapFlavor) {
         case  patternedSubstringSubstitution:
        	 clientInfoRemappingRule = new Remapping(substringExtractionPatternsForClientInfo, finalClientInfoSubstitutionPatterns, conditionsOfSubstitution);
	         break;
         case positionedSubstringSubstitution:
        	 clientInfoRemappingRule = new Remapping(substringExtractionPositionsForClientInfo, finalClientInfoSubstitutionPatterns);
	         break;
         case literalSubstitution:
        	 clientInfoRemappingRule = new Remapping(hashMap, clientInfoFieldsToIgnore);
	         break; 
         case unconditionalReplacement:
             clientInfoRemappingRule = new Remapping(finalClientInfoSubstitutionPatterns, clientInfoFieldsToIgnore);
             break; 
         case literalSubstitutionWithPreliminaryPatternedSubstringExtraction:
             clientInfoRemappingRule = new Remapping(hashMap, clientInfoFieldsToIgnore, substringExtractionPatternsForClientInfo);
             break;
         case literalSubstitutionWithPreliminaryPositionedSubstringExtraction:
             clientInfoRemappingRule = new Remapping(hashMap, clientInfoFieldsToIgnore, substringExtractionPositionsForClientInfo);
             break;
         default:
        	 DataLogger.logConnectedComponents(clientLogger__, this, "parseClientInfoRemappingRule", "No flavor match");
         break;         
      }

          
        if (clientInfoRemappingRule == null) {
            
            // the remapping rule is inconsistent
            DataLogger.logConnectedComponents(clientLogger__, this, "parseClientInfoRemappingRule",
                remappingFlavor + " flavor with null parameters ");
        }

      return clientInfoRemappingRule;
	}
	
	/**
	 * Used below protocol 8 to infer the flavor from which fields are non-null. The checks run in
	 * this order: patterns with map and ignore flags, positions with map and ignore flags,
	 * patterns alone, positions alone, final patterns with ignore flags, and finally the literal
	 * map constructor. Example: patterns present but hashMap null skips the first branch and
	 * builds the same kind of rule as the patternedSubstringSubstitution case.
	 */
	private Remapping parseRemappingFlavor(
	    String[] substringExtractionPatternsForClientInfo,
	    int[][] substringExtractionPositionsForClientInfo,
	    HashMap<ClientInfo, ClientInfo> hashMap, 
	    boolean[] clientInfoFieldsToIgnore, 
	    String[] finalClientInfoSubstitutionPatterns,
	    int[] conditionsOfSubstitution
	        ) {

        Remapping clientInfoRemappingRule = null;
       
        // The map-plus-extraction combinations are tested first; a rule with both a map and
        // patterns would otherwise fall into the plain patterns branch below.
        if ((substringExtractionPatternsForClientInfo != null) && (hashMap != null) && (clientInfoFieldsToIgnore != null)) {
            clientInfoRemappingRule = new Remapping(hashMap, clientInfoFieldsToIgnore, substringExtractionPatternsForClientInfo);
        }
        else if((substringExtractionPositionsForClientInfo != null) && (hashMap != null) && (clientInfoFieldsToIgnore != null)) {
            clientInfoRemappingRule = new Remapping(hashMap, clientInfoFieldsToIgnore, substringExtractionPositionsForClientInfo);
        }
        else if (substringExtractionPatternsForClientInfo != null) {
            clientInfoRemappingRule = new Remapping(substringExtractionPatternsForClientInfo, finalClientInfoSubstitutionPatterns, conditionsOfSubstitution);
        }
        else if (substringExtractionPositionsForClientInfo != null) {
        clientInfoRemappingRule = new Remapping(substringExtractionPositionsForClientInfo, finalClientInfoSubstitutionPatterns);
        }
        else if ((finalClientInfoSubstitutionPatterns != null) && (clientInfoFieldsToIgnore != null)) {
        clientInfoRemappingRule = new Remapping(finalClientInfoSubstitutionPatterns, clientInfoFieldsToIgnore);
        }
        else {
        clientInfoRemappingRule = new Remapping(hashMap, clientInfoFieldsToIgnore);
        }

      return clientInfoRemappingRule;
    }
	
	/**
	 * Parses one remapping rule laid out as [client info pairs, ignore flags, patterns, positions,
	 * final patterns, conditions], plus the flavor name from protocol 8. This is the layout
	 * createClientInfoRemappingArray writes. A null or empty arr gives null.
	 */
	private Remapping parseClientInfoRemappingRule(
	    JSONArray arr, 
	    int negotiatedControllerProtocol) {

		Remapping clientInfoRemappingRule = null;

		if ((arr != null) && (arr.size() > 0)) {
				
		//parsing client->final client info strings re-mapping parameters	
			HashMap<ClientInfo, ClientInfo> hashMap = null;
			
			JSONArray clientInfoArray = null;
			JSONArray finalClientInfoArray = null;
			JSONArray clientInfoPairsArray = (JSONArray) arr.get(0);
			
			if ((clientInfoPairsArray != null) && (clientInfoPairsArray.size() > 0)) {

				hashMap = new HashMap<ClientInfo, ClientInfo>();

				// Pairs are flattened as the original client info followed by the final client
				// info, so the list needs an even length. The inner i++ consumes the final half,
				// as in the penalty box parser.
				for (int i = 0; i < clientInfoPairsArray.size(); i++) {

					clientInfoArray = (JSONArray) clientInfoPairsArray.get(i);
					
					ClientInfo clientInfo = null;
					if ((clientInfoArray != null) && (clientInfoArray.size() > 0)) {
						clientInfo = new ClientInfo((String) clientInfoArray.get(0),
							  	    									    (String) clientInfoArray.get(1),
							  		    									(String) clientInfoArray.get(2),
							  			    								(String) clientInfoArray.get(3));
					}
					
					i++;
					
					finalClientInfoArray = (JSONArray) clientInfoPairsArray.get(i);
					
					ClientInfo finalClientInfo = null;
					if ((finalClientInfoArray != null) && (finalClientInfoArray.size() > 0)) {
						finalClientInfo = new ClientInfo((String) finalClientInfoArray.get(0),
							  	    									    (String) finalClientInfoArray.get(1),
							  		    									(String) finalClientInfoArray.get(2),
							  			    								(String) finalClientInfoArray.get(3));
					}
					
					// A pair is kept only if both sides parsed; an empty side drops it. A later
					// pair whose key equals an earlier one replaces it in the HashMap.
					if (clientInfo != null && finalClientInfo != null) {
					    hashMap.put(clientInfo, finalClientInfo);
					}
				}
			}

			// parsing the client info re-mapping parameters
			
		    boolean[] clientInfoFieldsToIgnore = parseClientInfoFieldsToIgnore(arr, 1);
		    
		    String[] substringExtractionPatternsForClientInfo = parseSubstringExtractionPatternsForClientInfo(arr, 2);
	
			int[][] substringExtractionPositionsForClientInfo = parseSubstringExtractionPositionsForClientInfo(arr, 3);
	
		    String[] finalClientInfoSubstitutionPatterns = parseFinalClientInfoSubstitutionPatterns(arr, 4);
		    
			int[] conditionsOfSubstitution = parseConditionsOfSubstitution(arr, 5);
	
	      
			// The flavor name is at index 6 only from protocol 8. All other slots are parsed first
			// at every level, because both the named and the inferred path need them.
			if (negotiatedControllerProtocol >= 8) {
					String remappingFlavor = (String)arr.get(6);
					clientInfoRemappingRule = parseRemappingFlavor(remappingFlavor, hashMap, substringExtractionPatternsForClientInfo, finalClientInfoSubstitutionPatterns, 
                            substringExtractionPositionsForClientInfo, clientInfoFieldsToIgnore, conditionsOfSubstitution);
			}	
			else {
			clientInfoRemappingRule = parseRemappingFlavor( substringExtractionPatternsForClientInfo, substringExtractionPositionsForClientInfo, hashMap, 
	                 	clientInfoFieldsToIgnore, finalClientInfoSubstitutionPatterns, conditionsOfSubstitution);
			}
		}
		
			return clientInfoRemappingRule;
	}

	/**
	 * Reads a lookup reply, in the layout createLookupReply writes, into cds and returns that same
	 * object. Index 1 holds the defaults and index 2 the overrides.
	 */
	@SuppressWarnings("unchecked")
	ControlDataSource parseLookupReply(Message message, ControlDataSourceImpl cds) {
	    
        if (clientLogger__.isLoggable(Level.FINER)) {
            DataLogger.logAtLevelFiner(clientLogger__, this, "parseLookupReply", "ENTRY " + Arrays.deepToString(
                new Object[] {
                    cds}));
          }
	    
	    Properties defaults = null;
        Properties overrides = null;
        
		JSONArray jsonArray = JSONHelper.convertJSONByteBuffer(message);
		defaults = JSONHelper.createPropertiesFromJSONArray(jsonArray, 1);
		overrides = JSONHelper.createPropertiesFromJSONArray(jsonArray, 2);
        // Stays -1 when the reply carries no matchingKeySet at index 7, and init receives that
        // value.
        int matchingKeySet = -1;
		if (jsonArray.size() >= 7 && jsonArray.get(7) != null) {
			matchingKeySet = ((Number) jsonArray.get(7)).intValue();
		}
        boolean isMonitorIdRequired = false;

        // Monitor settings are checked only when the overrides name monitorIdRequired or
        // supportedKeyTypes and Configuration.isJCCPresent__ is set.
        if ((overrides.containsKey("monitorIdRequired") || overrides.containsKey("supportedKeyTypes")) && Configuration.isJCCPresent__) {
            String idRequiredProperty = overrides.getProperty("monitorIdRequired");
            
            if (idRequiredProperty != null)
                isMonitorIdRequired = Boolean.parseBoolean(idRequiredProperty);
            
            // supportedKeyTypes can force the requirement on even when monitorIdRequired is false
            // or absent. The test is a plain substring check on the property text.
            String supportedKeyTypesProperty = overrides.getProperty("supportedKeyTypes");
            if (supportedKeyTypesProperty != null && supportedKeyTypesProperty.contains("1")) // KEY_BY_MONITOR_ID
                isMonitorIdRequired = true;

            // If a monitor id is required but the driver version check fails, both property sets
            // are cleared. cds is then initialised with no monitor settings, rather than with
            // settings it cannot apply.
            if (isMonitorIdRequired && !Configuration.checkIfFunctionalityIsAvailableInJCCVersion(58, 8)) {
                if (clientLogger__.isLoggable(Level.CONFIG)) {
                    DataLogger.lowImpactLogger(clientLogger__, this, "parseLookupReply", "MONITORID is required for monitoring, but JCC version:" + Configuration.JCCVersionAsString__ + " does not support MONITORID.  Ignoring monitor settings", null);
                }
                
                defaults.clear();
                overrides.clear();
            }
        }

        cds.init(defaults, overrides, matchingKeySet);
        return cds;
	}
	
    /**
     * Initialises cds from locally held profiles instead of a controller reply. The overrides come
     * from the cmx directives of the data source's redirect database profile, or of its target
     * database when there is no redirect. Defaults stay empty and matchingKeySet stays -1. The
     * same monitor-id check as in parseLookupReply then applies, and cds.init runs in every case,
     * with empty sets when nothing was found.
     */
    void processCMXProperties(ControlDataSourceImpl cds) {

	    Profile.DataSource dataSourceProfile = null;
        com.ibm.pdq.cmx.Database database = null;
        Profile.Database databaseProfile = null;
        HashMap<String, String> databaseCmxDirectives = null;
	    
        Properties defaults = new Properties();
        Properties overrides = new Properties();
        int matchingKeySet = -1;
        
        if (clientLogger__.isLoggable(Level.FINER)) {
            DataLogger.logAtLevelFiner(clientLogger__, this, "processCMXProperties", "ENTRY " + Arrays.deepToString(
                new Object[] {
                    cds}));
          }

        // getDataSourceProfile must return a non-null profile here; there is no guard before its
        // databases are read.
        dataSourceProfile = cds.getDataSourceProfile();

        // the monitor settings of a datasource profile reside in the cmx directives of its redirect or target database's database profile

        database = dataSourceProfile.getRedirectDatabase();
        if (database == null) {
            database = dataSourceProfile.getTargetDatabase();
        }
        
        if (database != null) {

            databaseProfile = database.getDatabaseProfile();

            if (databaseProfile != null) {

                databaseCmxDirectives = databaseProfile.getCmxDirectives();

                if (databaseCmxDirectives != null) {

                    // Copies the directive strings into the Properties so getProperty can read
                    // them below; the profile's own map is only read.
                    overrides.putAll(databaseCmxDirectives);
                }
            }
        }
        
        boolean isMonitorIdRequired = false;
        
        if ((overrides.containsKey("monitorIdRequired") || overrides.containsKey("supportedKeyTypes")) && Configuration.isJCCPresent__) {
            String idRequiredProperty = overrides.getProperty("monitorIdRequired");
            
            if (idRequiredProperty != null)
                isMonitorIdRequired = Boolean.parseBoolean(idRequiredProperty);

            String supportedKeyTypesProperty = overrides.getProperty("supportedKeyTypes");
            if (supportedKeyTypesProperty != null && supportedKeyTypesProperty.contains("1")) // KEY_BY_MONITOR_ID
                isMonitorIdRequired = true;
            
            if (isMonitorIdRequired && !Configuration.checkIfFunctionalityIsAvailableInJCCVersion(58, 8)) {
                if (clientLogger__.isLoggable(Level.CONFIG)) {
                    DataLogger.lowImpactLogger(clientLogger__, this, "parseLookupReply", "MONITORID is required for monitoring, but JCC version:" + Configuration.JCCVersionAsString__ + " does not support MONITORID.  Ignoring monitor settings", null);
                }
                
                defaults.clear();
                overrides.clear();
            }
        }
        
        cds.init(defaults, overrides, matchingKeySet);
	}
	
	/**
	 * Builds the code "2" request that registers monitor settings for a monitored database. The
	 * slots are the code, logical name, a null placeholder, the properties object, server IP,
	 * port, database name and location name. The hostname follows from protocol 8, and the known
	 * host names and IPs array from protocol 9.
	 */
	Message createRegisterRequest(
	    String logicalName, 
	    String monitoredDatabaseServerIP,
		String monitoredDatabaseServerHostname,
		String[] knownDatabaseHostNamesAndIPs,
	    String monitoredDatabaseServerPort,
	    String monitoredDatabaseName,
	    String[] monitorServer,
	    int monitorPort,
	    int monitorEnabled,
	    int monitorLevel,
		int monitorCollectionInterval,
	    boolean monitorIdRequired,
	    int[] supportedKeyTypes,
	    String[] clientInfoMask, 
	    String monitoredLocationName,
        int dispatchToken,
	    int controllerProtocol) {

		// build the semicolon delimited string of servers 
		
		StringBuilder	buf = new StringBuilder();
		
		// Joins the servers with semicolons: {"a","b","c"} gives "a;b;c" and an empty array gives
		// "". monitorServer must not be null.
		for (int i = 0; i < monitorServer.length; i++) {
			
			if (i > 0) {
				buf.append(";");
			}
			
			buf.append(monitorServer[i]);
		}
		
		// pass the monitor settings as properties
	    
		JSONObject properties = new JSONObject();
		properties.put("monitorServerName", buf.toString());
		properties.put("monitorPort", monitorPort);
		properties.put("monitorEnabled", monitorEnabled);
		properties.put("monitorLevel", monitorLevel);
		properties.put("monitorCollectionInterval", monitorCollectionInterval);
		properties.put("monitorIdRequired", monitorIdRequired);
		properties.put("dispatchToken", dispatchToken);
		
		// supportedKeyTypes is left out entirely when null or empty, rather than sent as an empty
		// list.
		if (supportedKeyTypes != null && supportedKeyTypes.length > 0) {
			JSONArray	supportedKeys = new JSONArray();
			for (int i = 0; i < supportedKeyTypes.length; i++) {
				supportedKeys.add(supportedKeyTypes[i]);
			}
			properties.put("supportedKeyTypes", supportedKeys);
		}

		// The mask array is used only when it has exactly four entries, in user, client hostname,
		// application name and accounting order. Null entries are skipped. Example: {"u*", null,
		// null, "a*"} adds only clientUserMask and clientAccountingInformationMask.
		if (clientInfoMask != null && clientInfoMask.length == 4) {

			if (clientInfoMask[0] != null) {			    
			    properties.put("clientUserMask", clientInfoMask[0]);
			}
	
	        if (clientInfoMask[1] != null) {
	            properties.put("clientHostnameMask", clientInfoMask[1]);
	        }
	        
	        if (clientInfoMask[2] != null) {
	            properties.put("applicationNameMask", clientInfoMask[2]);
	        }
	        
	        if (clientInfoMask[3] != null) {
	            properties.put("clientAccountingInformationMask", clientInfoMask[3]);
	        }
		}
		
		JSONArray array = new JSONArray();
		array.add("2");
		array.add(logicalName);
		// Slot 2 is always null in this request; the properties object follows at index 3.
		array.add(null);
		array.add(properties);
		array.add(monitoredDatabaseServerIP);
		array.add(monitoredDatabaseServerPort);
		array.add(monitoredDatabaseName);
		array.add(monitoredLocationName);
		if(controllerProtocol >= 8){
			array.add(monitoredDatabaseServerHostname);
		}
		

		// if we're connecting to a 9+ controller, then we need to send
		// as input the previously gathered names/IPs for the monitored
		// database server.
		if (controllerProtocol >= 9) {
			// From protocol 9 the list is always sent, empty when knownDatabaseHostNamesAndIPs is
			// null, so the slot count depends only on the protocol.
			JSONArray knownDatabaseHostNamesAndIPsArr = new JSONArray();
			
			if (knownDatabaseHostNamesAndIPs != null) {
				for (int i = 0; i < knownDatabaseHostNamesAndIPs.length; i++) {
					knownDatabaseHostNamesAndIPsArr.add(knownDatabaseHostNamesAndIPs[i]);
				}
			}
			
			// now add the thing as an argument to the array.
			array.add(knownDatabaseHostNamesAndIPsArr);
		}
		
		// pass all the data to the server

		return new Message("ClientPropertyProcessor", ByteBuffer.wrap(JSONHelper.serializeToBytes(array)));
	}
	
	/**
	 * Builds the code "3" request. Unlike the lookup request, the location name is sent at every
	 * protocol level. deregisterAction follows at index 6, and from protocol 8 the hostname at
	 * index 7.
	 */
	Message createDeregisterRequest(
	    String logicalName,
	    String monitoredDatabaseServerIP,
		String monitoredDatabaseServerHostname,
	    String monitoredDatabaseServerPort,
	    String monitoredDatabaseName,
	    String monitoredLocationName,
	    int deregisterAction,
	    int controllerProtocol) {

		JSONArray array = new JSONArray();
		array.add("3");
		array.add(logicalName);
		array.add(monitoredDatabaseServerIP);
		array.add(monitoredDatabaseServerPort);
		array.add(monitoredDatabaseName);
		array.add(monitoredLocationName);
		array.add(deregisterAction);
		if(controllerProtocol >= 8){
			array.add(monitoredDatabaseServerHostname);
		}
		
		return new Message("ClientPropertyProcessor", ByteBuffer.wrap(JSONHelper.serializeToBytes(array)));
	}
	
	/**
	 * Builds the code "7" request, which carries only the driver id.
	 */
	Message createDeregisterDriverRequest(String driverId){		
		JSONArray jsonarray = new JSONArray();
		jsonarray.add("7");
		jsonarray.add(driverId);
		
		return new Message("ClientPropertyProcessor", ByteBuffer.wrap(JSONHelper.serializeToBytes(jsonarray)));
	}
	
	/**
	 * Builds the code "8" request, which carries only the data source id.
	 */
	Message createDeregisterDataSourceRequest(String dataSourceId){		
		JSONArray jsonarray = new JSONArray();
		jsonarray.add("8");
		jsonarray.add(dataSourceId);
		
		return new Message("ClientPropertyProcessor", ByteBuffer.wrap(JSONHelper.serializeToBytes(jsonarray)));
	}
	
	/*
	 *   Methods for processing registerDriver, lookupDatabase and registerDataSource
	 *   interactions with the controller
	 */
	
	private DriverKind getDriverKind(
	    ClientDescriptor.Driver driverDescriptor) {
	    
        // Follows the chain from descriptor to client product information to driver product
        // information to kind. A null at any step gives null, and the profile array builders treat
        // a null kind as a request for every directive family.
        ProductInformation.Client clientProductInformation = null;
	    ProductInformation.Driver driverProductInformation = null;
        ProductInformation.Driver.DriverKind driverKind = null;
        
        if (driverDescriptor != null) {

            clientProductInformation = driverDescriptor.getClientProductInformation();
            
            if (clientProductInformation != null) { 

                driverProductInformation = clientProductInformation.getDriverProductInformation();
                
                if (driverProductInformation != null) {

                    driverKind = driverProductInformation.DriverKind();
                }
            }
        }
        
        return driverKind;
	}
	   
    /**
     * Delegates to the driver overload through the data source's driver descriptor, so a null at
     * either level also gives null.
     */
    private DriverKind getDriverKind(
        ClientDescriptor.DataSource dataSourceDescriptor) {
        
        ProductInformation.Driver.DriverKind driverKind = null;
        
        if (dataSourceDescriptor != null) {

            driverKind = getDriverKind(dataSourceDescriptor.getDriverDescriptor());
        }
        
        return driverKind;
    }
    
    
	/**
	 * Serializes a driver profile as [name, version, jcc, cli, dotnet, was and cmx directives,
	 * polling interval, statistics interval, max client info to log], plus special registers from
	 * protocol 9, in the order parseDriverProfile reads. Families that do not match driverKind are
	 * passed to createJSONObjectFromStringMap as null. A null kind sends every family, and cmx
	 * directives are always sent. Example: DriverKind.CLI sends only the cli and cmx maps. A null
	 * profile gives null.
	 */
	private JSONArray createDriverProfileArray(
		Profile.Driver driverProfile,
	  DriverKind driverKind, int negotiatedControllerProtocol) {
	  
		JSONArray jsonArray = null;
		
		if (driverProfile != null) { 
		
			jsonArray = new JSONArray();

			jsonArray.add(driverProfile.getName());
			jsonArray.add(driverProfile.getVersion());

			jsonArray.add(JSONHelper.createJSONObjectFromStringMap((driverKind == null) || (driverKind == DriverKind.JCC) ?
			  driverProfile.getJccDirectives() : null));

			jsonArray.add(JSONHelper.createJSONObjectFromStringMap((driverKind == null) || (driverKind == DriverKind.CLI) ?
			  driverProfile.getCliDirectives() : null));

			jsonArray.add(JSONHelper.createJSONObjectFromStringMap((driverKind == null) || (driverKind == DriverKind.DOTNET) ?
			  driverProfile.getDotNetDirectives() : null));
			
			// WAS directives follow the JCC rule: they are sent only for JCC or unknown drivers.
			jsonArray.add(JSONHelper.createJSONObjectFromStringMap((driverKind == null) || (driverKind == DriverKind.JCC) ?
			  driverProfile.getWasDirectives() : null));

			jsonArray.add(JSONHelper.createJSONObjectFromStringMap(driverProfile.getCmxDirectives()));
			
			jsonArray.add(driverProfile.getPollingInterval());
			jsonArray.add(driverProfile.getStatisticsCollectionInterval());
			jsonArray.add(driverProfile.getMaxClientInfoToLogPerDataSource());
			
			// From protocol 9, slot 10 is always present, holding null when there are no special
			// registers, so the array length stays fixed for those controllers.
			if (negotiatedControllerProtocol >= 9) {
				if(driverProfile.getSpecialRegisters() != null)
					jsonArray.add(JSONHelper.createJSONObjectFromProperties(driverProfile.getSpecialRegisters()));
				else
					jsonArray.add(null);
			}

		}
		
		return jsonArray;
	}
	
	/**
	 * Serializes the server product information from Environment as a two-slot array [OCM info,
	 * CMX info], with a slot set to null when that part is missing. The result is null when
	 * Environment has no information. parseServerProductInformation reads the same two slots.
	 */
	private JSONArray createServerProductInformationArray() {
	    
		JSONArray jsonArray = null;
		
		if (Environment.getServerProductInformation() != null) {
		
			JSONArray ocmServerProductInformationArray = null;
			JSONArray cmxServerProductInformationArray = null;
			
			ProductInformation.Server serverProductInformation = Environment.getServerProductInformation();
			
			jsonArray = new JSONArray();
			
			if (serverProductInformation.getOCMServerProductInformation() != null) {
			 ProductInformation.OCM ocmServerProductInformation = serverProductInformation.getOCMServerProductInformation();
			
			 ocmServerProductInformationArray = new JSONArray();
			
			 ocmServerProductInformationArray.add(ocmServerProductInformation.getComponentName());
			 ocmServerProductInformationArray.add(ocmServerProductInformation.getMajorVersion());
			 ocmServerProductInformationArray.add(ocmServerProductInformation.getMinorVersion());
			 ocmServerProductInformationArray.add(ocmServerProductInformation.getMicroVersion());
			 ocmServerProductInformationArray.add(ocmServerProductInformation.getBuildQualifier());
			 // The build certification is sent as text. The parser rebuilds it with
			 // BuildCertification.valueOf, so this text must match a constant name.
			 ocmServerProductInformationArray.add(ocmServerProductInformation.getBuildCertification().toString());
			}
			
			jsonArray.add(ocmServerProductInformationArray);
			
			if (serverProductInformation.getCMXServerProductInformation() != null) {
			    
			 ProductInformation.CMX cmxServerProductInformation = serverProductInformation.getCMXServerProductInformation();

			 cmxServerProductInformationArray  = new JSONArray();
			
			 cmxServerProductInformationArray.add(cmxServerProductInformation.getComponentName());
			 cmxServerProductInformationArray.add(cmxServerProductInformation.getMajorVersion());
			 cmxServerProductInformationArray.add(cmxServerProductInformation.getMinorVersion());
			 cmxServerProductInformationArray.add(cmxServerProductInformation.getMicroVersion());
			 cmxServerProductInformationArray.add(cmxServerProductInformation.getBuildQualifier());
			 cmxServerProductInformationArray.add(cmxServerProductInformation.getBuildCertification().toString());
			 // The CMX array has a seventh entry, the spec version, which the OCM array lacks.
			 cmxServerProductInformationArray.add(cmxServerProductInformation.getSpecVersion());
			}
			
			jsonArray.add(cmxServerProductInformationArray);
		}
		
		// else return null
		
		return jsonArray;
	}
	
	/**
	 * Builds the reply that parseRegisterDriverReply reads: [flag, driverId, driver profile array,
	 * server product information array]. The descriptor's driver kind decides which directive
	 * families go into the profile array.
	 */
	public Message createRegisterDriverReply(
		int lookupReplyFlag,
		String driverId,
		Profile.Driver driverProfile,
		ClientDescriptor.Driver driverDescriptor, int negotiatedControllerProtocol) {
			
		Message message = null;
		
		DriverKind driverKind = null;
		
		JSONArray jsonArray = new JSONArray();
		
		jsonArray.add(lookupReplyFlag);
		jsonArray.add(driverId);

		driverKind = getDriverKind(driverDescriptor);
		
		jsonArray.add(createDriverProfileArray(driverProfile, driverKind, negotiatedControllerProtocol));
		jsonArray.add(createServerProductInformationArray());
		
		message = new Message("ClientPropertyProcessor", ByteBuffer.wrap(JSONHelper.serializeToBytes(jsonArray)));
		return message;
	}
		
	/**
	 * Builds the reply that parseLookupDatabaseReply reads: [flag, database array]. Directives are
	 * filtered by the requesting driver's kind.
	 */
	public Message createLookupDatabaseReply(
		int lookupReplyFlag,
		Database database,
	  ClientDescriptor.Driver driverDescriptor, int negotiatedControllerProtocol) {
			
		Message message = null;
		
		DriverKind driverKind = null;
		
		JSONArray jsonArray = new JSONArray();
		
		jsonArray.add(lookupReplyFlag);
			
		driverKind = getDriverKind(driverDescriptor);
		
		jsonArray.add(createDatabaseArray(database, driverKind, negotiatedControllerProtocol));

		message = new Message("ClientPropertyProcessor", ByteBuffer.wrap(JSONHelper.serializeToBytes(jsonArray)));
		return message;
	}
	
    /**
     * Serializes a database profile as [name, version, jcc, cli, dotnet, was and cmx directives,
     * remapping rules, penalty box rules], plus special registers from protocol 9, matching
     * parseDatabaseProfile. Unlike the driver and data source profile arrays, this one also sends
     * CLI directives to DOTNET drivers. A null profile gives null.
     */
    private JSONArray createDatabaseProfileArray(
        Profile.Database databaseProfile,
        DriverKind driverKind, int negotiatedControllerProtocol) {
      	
        JSONArray jsonArray = null;
        
        if (databaseProfile != null) { 
        
        	jsonArray = new JSONArray();
        
        	jsonArray.add(databaseProfile.getName());
        	jsonArray.add(databaseProfile.getVersion());
        
        	// JCC directives
        
        	jsonArray.add(JSONHelper.createJSONObjectFromStringMap((driverKind == null) || (driverKind == DriverKind.JCC) ?
        	  databaseProfile.getJccDirectives() : null));
        
            // CLI directives
            
            jsonArray.add(JSONHelper.createJSONObjectFromStringMap(((driverKind == null) || (driverKind == DriverKind.CLI) 
                || (driverKind == DriverKind.DOTNET)) ? databaseProfile.getCliDirectives() : null));
            
            // .Net directives
            
            jsonArray.add(JSONHelper.createJSONObjectFromStringMap((driverKind == null) || (driverKind == DriverKind.DOTNET) ?
            		databaseProfile.getDotNetDirectives() : null));
        
            // WAS directives
         
    		jsonArray.add(JSONHelper.createJSONObjectFromStringMap((driverKind == null) || (driverKind == DriverKind.JCC) ?
    		  databaseProfile.getWasDirectives() : null));
    
    		// CMX directives        
        
        	jsonArray.add(JSONHelper.createJSONObjectFromStringMap(databaseProfile.getCmxDirectives()));

        	// remapping rules
        
        	jsonArray.add(createClientInfoRemappingRulesArray(databaseProfile.getTransactionRemappingRules(), negotiatedControllerProtocol));
        
        	// penalty box rules
        
        	jsonArray.add(createClientInfoPenaltyBoxRulesArray(databaseProfile.getTransactionPenaltyBoxRules(), driverKind, negotiatedControllerProtocol));
        	
        	// Slot 9 is always appended from protocol 9, null when there are no special registers,
        	// as in the driver profile array.
        	if (negotiatedControllerProtocol >= 9) {
       			if(databaseProfile.getSpecialRegisters() != null)
             		jsonArray.add(JSONHelper.createJSONObjectFromProperties(databaseProfile.getSpecialRegisters()));
       			else
        			jsonArray.add(null);
        	}
        }
        
        return jsonArray;
	}
  	  
	  /**
	   * Serializes a database as [logical name, version, server name, port, database name, version
	   * of last physical location change, profile array], the order parseDatabase reads; a null
	   * database gives null. The same writer handles each penalty box database and the data
	   * source's target, reroute and redirect databases.
	   */
	  private JSONArray createDatabaseArray(
		Database database, DriverKind driverKind, int negotiatedControllerProtocol) {
	  
		Profile.Database databaseProfile = null;
		
		JSONArray jsonArray = null;
		
		if (database != null) { 
		
			jsonArray = new JSONArray();
			
			jsonArray.add(database.getLogicalName());
			jsonArray.add(database.getVersion());
			jsonArray.add(database.getServerName());
			jsonArray.add(database.getPort());
			jsonArray.add(database.getDatabaseName());
			jsonArray.add(database.getVersionOfLastPhysicalLocationChange());
		
			databaseProfile = database.getDatabaseProfile();
			
			jsonArray.add(createDatabaseProfileArray(databaseProfile, driverKind, negotiatedControllerProtocol));
			
		}
		
		return jsonArray;
	}

	/**
	 * Writes the four final substitution patterns in order. A non-empty input must have at least
	 * four entries; null or empty input gives null, so the slot reads as absent.
	 */
	private JSONArray createFinalClientInfoSubstitutionPatternsArray(String[] finalClientInfoSubstitutionPatterns) {

		JSONArray finalClientInfoSubstitutionPatternsArray = null;
		
		if ((finalClientInfoSubstitutionPatterns != null) && (finalClientInfoSubstitutionPatterns.length > 0)) {

			finalClientInfoSubstitutionPatternsArray = new JSONArray();
			finalClientInfoSubstitutionPatternsArray.add(finalClientInfoSubstitutionPatterns[0]);
			finalClientInfoSubstitutionPatternsArray.add(finalClientInfoSubstitutionPatterns[1]);
			finalClientInfoSubstitutionPatternsArray.add(finalClientInfoSubstitutionPatterns[2]);
			finalClientInfoSubstitutionPatternsArray.add(finalClientInfoSubstitutionPatterns[3]);
		}

		return finalClientInfoSubstitutionPatternsArray;
	}

	/**
	 * Follows the same four-entry rule as the patterns writer. The conditions go out as JSON
	 * numbers, and parseConditionsOfSubstitution narrows them back to int.
	 */
	private JSONArray createConditionsOfSubstitutionArray(int[] conditionsOfSubstitution) {

		JSONArray conditionsOfSubstitutionArray = null;
		
		if ((conditionsOfSubstitution != null) && (conditionsOfSubstitution.length > 0)) {

			conditionsOfSubstitutionArray = new JSONArray();
			conditionsOfSubstitutionArray.add(conditionsOfSubstitution[0]);
			conditionsOfSubstitutionArray.add(conditionsOfSubstitution[1]);
			conditionsOfSubstitutionArray.add(conditionsOfSubstitution[2]);
			conditionsOfSubstitutionArray.add(conditionsOfSubstitution[3]);
		}

		return conditionsOfSubstitutionArray;
	}

	/**
	 * Below protocol 6, only the first rule is sent, as a bare rule array, which matches the
	 * single-rule parse path; any later rules are not sent. From 6 on, the rules are sent as a
	 * list. Null or empty input gives null.
	 */
	private JSONArray createClientInfoRemappingRulesArray(
	    Remapping[] clientInfoRemappingRules, 
	    int negotiatedControllerProtocol) {
	  
		JSONArray clientInfoRemappingRulesArray = null;
		
		if (clientInfoRemappingRules != null && clientInfoRemappingRules.length != 0) {
			
			if (negotiatedControllerProtocol < 6) {
				return createClientInfoRemappingArray(clientInfoRemappingRules[0],  negotiatedControllerProtocol);
			}

			// Controllers below protocol 8 are not sent the preliminary rules (literalSubstitutionWithPreliminaryPatternedSubstringExtraction &  literalSubstitutionWithPreliminaryPositionedSubstringExtraction)
			clientInfoRemappingRulesArray = new JSONArray();
			
			int l = clientInfoRemappingRules.length;
			
			for (int i=0; i<l; i++) {
				// Example at protocol 7 with [literalSubstitution,
				// literalSubstitutionWithPreliminaryPatternedSubstringExtraction, null]: the
				// second rule is left out, and the null rule passes the test and is written as a
				// null entry, giving two entries.
				if ( (negotiatedControllerProtocol >= 8) || (clientInfoRemappingRules[i] == null || (clientInfoRemappingRules[i].getFlavor() != Remapping.Flavor.literalSubstitutionWithPreliminaryPatternedSubstringExtraction  && 
					 clientInfoRemappingRules[i].getFlavor() != Remapping.Flavor.literalSubstitutionWithPreliminaryPositionedSubstringExtraction)) ) { 
				clientInfoRemappingRulesArray.add(createClientInfoRemappingArray((Remapping) clientInfoRemappingRules[i], negotiatedControllerProtocol));
				}
			}
		}

		return clientInfoRemappingRulesArray;
	}

	/**
	 * Writes one remapping rule in the slot order parseClientInfoRemappingRule reads: flattened
	 * pairs, ignore flags, patterns, positions, final patterns and conditions, plus the flavor
	 * name from protocol 8. The pairs slot is always an array, empty when the map is null or
	 * empty, while other slots are null when their field is.
	 */
	private JSONArray createClientInfoRemappingArray(
	    Remapping clientInfoRemappingRule, 
	    int negotiatedControllerProtocol) {
		
		JSONArray clientInfoRemappingRuleArray = null;
		
		 if (clientInfoRemappingRule != null) {
	        
		     clientInfoRemappingRuleArray = new JSONArray();
	        
		     HashMap<ClientInfo, ClientInfo> hashMap = clientInfoRemappingRule.getHashMap();
		     
		     JSONArray clientInfoPairsArray = new JSONArray();
		     
		     if ((hashMap != null) && (hashMap.size() > 0)) {
		        
		         Set<Entry<ClientInfo, ClientInfo>> entries = hashMap.entrySet();
		            
		         JSONArray clientInfoArray = null;
		         JSONArray finalClientInfoArray = null;
		            
		         // Each entry adds two elements, key then value, each either [user, workstation,
		         // application, accounting] or null. Pair order follows HashMap iteration.
		         for (Map.Entry<ClientInfo, ClientInfo> entry : entries) {
		             clientInfoArray = null;
		            
		             if (entry.getKey() != null) {
		                
		                 clientInfoArray = new JSONArray();
		                
		                 clientInfoArray.add(entry.getKey().getUser());
		                 clientInfoArray.add(entry.getKey().getWorkstation());
		                 clientInfoArray.add(entry.getKey().getApplication());
		                 clientInfoArray.add(entry.getKey().getAccounting());
		             }
		            
		             finalClientInfoArray = null;
		            
		             if (entry.getValue() != null) {
		                
		                 finalClientInfoArray = new JSONArray();
		                
		                 finalClientInfoArray.add(entry.getValue().getUser());
		                 finalClientInfoArray.add(entry.getValue().getWorkstation());
		                 finalClientInfoArray.add(entry.getValue().getApplication());
		                 finalClientInfoArray.add(entry.getValue().getAccounting());
		             }
		            
		             clientInfoPairsArray.add(clientInfoArray);
		             clientInfoPairsArray.add(finalClientInfoArray);
		         }
		     }
		    
		     clientInfoRemappingRuleArray.add(clientInfoPairsArray);
	        
		     boolean[] clientInfoFieldsToIgnore = clientInfoRemappingRule.getClientInfoFieldsToIgnoreInKey();
		     JSONArray clientInfoFieldsToIgnoreArray = createClientInfoFieldsToIgnoreArray(clientInfoFieldsToIgnore);
		     clientInfoRemappingRuleArray.add(clientInfoFieldsToIgnoreArray);
	        
		     String[] substringExtractionPatternsForClientInfo = clientInfoRemappingRule.getSubstringExtractionPatternsForClientInfo();
		     JSONArray substringExtractionPatternsForClientInfoArray = createSubstringExtractionPatternsForClientInfoArray(substringExtractionPatternsForClientInfo);
		     clientInfoRemappingRuleArray.add(substringExtractionPatternsForClientInfoArray);

		     int[][] substringExtractionPositionsForClientInfo = clientInfoRemappingRule.getSubstringExtractionPositionsForClientInfo();
		     JSONArray substringExtractionPositionsForClientInfoArray = createSubstringExtractionPositionsForClientInfoArray(substringExtractionPositionsForClientInfo);
		     clientInfoRemappingRuleArray.add(substringExtractionPositionsForClientInfoArray);
	        
		     String[] finalClientInfoSubstitutionPatterns = clientInfoRemappingRule.getFinalClientInfoSubstitutionPatterns();
		     JSONArray finalClientInfoSubstitutionPatternsArray = createFinalClientInfoSubstitutionPatternsArray(finalClientInfoSubstitutionPatterns);
		     clientInfoRemappingRuleArray.add(finalClientInfoSubstitutionPatternsArray);
	        
		     int[] conditionsOfSubstitution = clientInfoRemappingRule.getConditionsOfSubstitution();
		     JSONArray conditionsOfSubstitutionArray = createConditionsOfSubstitutionArray(conditionsOfSubstitution);
		     clientInfoRemappingRuleArray.add(conditionsOfSubstitutionArray);

		     // From protocol 8, getFlavor must be non-null, because toString is called on it.
		     if (negotiatedControllerProtocol >= 8)
				 clientInfoRemappingRuleArray.add(clientInfoRemappingRule.getFlavor().toString());
		    }

		return clientInfoRemappingRuleArray;
	}

	/**
	 * Writes the first four ignore flags as JSON booleans; null or empty input gives null.
	 */
	private JSONArray createClientInfoFieldsToIgnoreArray(boolean[] clientInfoFieldsToIgnore) {

		JSONArray clientInfoFieldsToIgnoreArray = null;
		
		if ((clientInfoFieldsToIgnore != null) && (clientInfoFieldsToIgnore.length > 0)) {

			clientInfoFieldsToIgnoreArray = new JSONArray();
			clientInfoFieldsToIgnoreArray.add(clientInfoFieldsToIgnore[0]);
			clientInfoFieldsToIgnoreArray.add(clientInfoFieldsToIgnore[1]);
			clientInfoFieldsToIgnoreArray.add(clientInfoFieldsToIgnore[2]);
			clientInfoFieldsToIgnoreArray.add(clientInfoFieldsToIgnore[3]);
		}

		return clientInfoFieldsToIgnoreArray;
	}

	/**
	 * Writes the first four patterns, any of which may be null; null or empty input gives null.
	 */
	private JSONArray createSubstringExtractionPatternsForClientInfoArray(String[] substringExtractionPatternsForClientInfo) {
			
		JSONArray substringExtractionPatternsForClientInfoArray = null;
		
		if ((substringExtractionPatternsForClientInfo != null) && (substringExtractionPatternsForClientInfo.length > 0)) {

			substringExtractionPatternsForClientInfoArray = new JSONArray();
			substringExtractionPatternsForClientInfoArray.add(substringExtractionPatternsForClientInfo[0]);
			substringExtractionPatternsForClientInfoArray.add(substringExtractionPatternsForClientInfo[1]);
			substringExtractionPatternsForClientInfoArray.add(substringExtractionPatternsForClientInfo[2]);
			substringExtractionPatternsForClientInfoArray.add(substringExtractionPatternsForClientInfo[3]);
		}

		return substringExtractionPatternsForClientInfoArray;
	}

    /**
     * Writes the position table as four entries, each [start, end] or null. The loop always reads
     * four rows, so a non-empty table needs at least four.
     */
    private JSONArray createSubstringExtractionPositionsForClientInfoArray(int[][] substringExtractionPositionsForClientInfo) {

        JSONArray substringExtractionPositionsForClientInfoArray = null;

        if ((substringExtractionPositionsForClientInfo != null) && (substringExtractionPositionsForClientInfo.length > 0)) {

            substringExtractionPositionsForClientInfoArray = new JSONArray();
            
            for (int i = 0; i < 4; i++) {

                // retrieve the single position pair corresponding to a single client info field
                int[] entry = substringExtractionPositionsForClientInfo[i];

                JSONArray arr = null;

                // the position pair value may be null, which means that the client info field will be ignored
                if (entry != null) {

                    arr = new JSONArray();
                    arr.add(entry[0]); // start position
                    arr.add(entry[1]); // end position
                }
                
                substringExtractionPositionsForClientInfoArray.add(arr);
            }
        }

        return substringExtractionPositionsForClientInfoArray;
    }

	/**
	 * Below protocol 6, only the first rule is written, as a bare rule array, and an empty input
	 * then gives null. From 6 on, every rule is written, with a null rule as a null entry. An
	 * empty input then gives an empty list, whereas the remapping writer returns null for empty
	 * input.
	 */
	private JSONArray createClientInfoPenaltyBoxRulesArray(
	    PenaltyBox[] clientInfoPenaltyBoxRules, 
	    DriverKind driverKind, int negotiatedControllerProtocol) {

	    JSONArray clientInfoPenaltyBoxRulesArray = null;
	    
		if (clientInfoPenaltyBoxRules != null) {

			if (negotiatedControllerProtocol < 6) {
				if (clientInfoPenaltyBoxRules.length > 0) {
					return createClientInfoPenaltyBoxRuleArray(clientInfoPenaltyBoxRules[0], driverKind, negotiatedControllerProtocol);
				}
			}
			else {
				clientInfoPenaltyBoxRulesArray = new JSONArray();
				for (int i=0; i<clientInfoPenaltyBoxRules.length; i++) {
					clientInfoPenaltyBoxRulesArray.add(createClientInfoPenaltyBoxRuleArray((PenaltyBox) clientInfoPenaltyBoxRules[i], driverKind, negotiatedControllerProtocol));
				}
			}
		}

		return clientInfoPenaltyBoxRulesArray;
	}

	/**
	 * Writes one penalty box rule in the order parseClientInfoPenaltyBoxRule reads: flattened
	 * client info/database pairs, ignore flags, patterns and positions, plus the flavor name from
	 * protocol 8. Each database goes through createDatabaseArray, so its profile directives are
	 * filtered by driverKind too.
	 */
	private JSONArray createClientInfoPenaltyBoxRuleArray(
	    PenaltyBox clientInfoPenaltyBoxRule, 
	    DriverKind driverKind, int negotiatedControllerProtocol) {

		JSONArray clientInfoPenaltyBoxRuleArray = null;
		
		 if (clientInfoPenaltyBoxRule != null) {
	        
		     clientInfoPenaltyBoxRuleArray = new JSONArray();
	        
		     HashMap<ClientInfo, Database> hashMap = clientInfoPenaltyBoxRule.getHashMap();
		     
		     JSONArray clientInfoPairsArray = new JSONArray();
		     
		     if ((hashMap != null) && (hashMap.size() > 0)) {
		        
		         Set<Entry<ClientInfo, Database>> entries = hashMap.entrySet();
		            
		         for (Map.Entry<ClientInfo, Database> entry : entries) {
		             JSONArray clientInfoArray = null;
		            
		             if (entry.getKey() != null) {
		                
		                 clientInfoArray = new JSONArray();
		                
		                 clientInfoArray.add(entry.getKey().getUser());
		                 clientInfoArray.add(entry.getKey().getWorkstation());
		                 clientInfoArray.add(entry.getKey().getApplication());
		                 clientInfoArray.add(entry.getKey().getAccounting());
		             }
		             
		             // A null database value becomes a null element, which the parser turns back
		             // into a dropped pair.
		             JSONArray databaseArray = createDatabaseArray(entry.getValue(), driverKind, negotiatedControllerProtocol);

		             clientInfoPairsArray.add(clientInfoArray);
		             clientInfoPairsArray.add(databaseArray);
		         }
		     }
		    
		     clientInfoPenaltyBoxRuleArray.add(clientInfoPairsArray);
	        
		     boolean[] clientInfoFieldsToIgnore = clientInfoPenaltyBoxRule.getClientInfoFieldsToIgnore();
		     JSONArray clientInfoFieldsToIgnoreArray = createClientInfoFieldsToIgnoreArray(clientInfoFieldsToIgnore);
		     clientInfoPenaltyBoxRuleArray.add(clientInfoFieldsToIgnoreArray);
	        
		     String[] substringExtractionPatternsForClientInfo = clientInfoPenaltyBoxRule.getSubstringExtractionPatternsForClientInfo();
		     JSONArray substringExtractionPatternsForClientInfoArray = createSubstringExtractionPatternsForClientInfoArray(substringExtractionPatternsForClientInfo);
		     clientInfoPenaltyBoxRuleArray.add(substringExtractionPatternsForClientInfoArray);

		     int[][] substringExtractionPositionsForClientInfo = clientInfoPenaltyBoxRule.getSubstringExtractionPositionsForClientInfo();
		     JSONArray substringExtractionPositionsForClientInfoArray = createSubstringExtractionPositionsForClientInfoArray(substringExtractionPositionsForClientInfo);
		     clientInfoPenaltyBoxRuleArray.add(substringExtractionPositionsForClientInfoArray);
	        
		     if (negotiatedControllerProtocol >= 8)
		          clientInfoPenaltyBoxRuleArray.add(clientInfoPenaltyBoxRule.getFlavor().toString());
		    }

		return clientInfoPenaltyBoxRuleArray;
	}
	
	/**
	 * Serializes a data source profile as [name, version, jcc, cli, dotnet, was and cmx
	 * directives, remapping rules, penalty box rules, target, reroute and redirect databases],
	 * plus special registers from protocol 9. This is the order parseDataSourceProfile reads. A
	 * null profile gives null.
	 */
	private JSONArray createDataSourceProfileArray(
		DataSource dataSourceProfile,
	  DriverKind driverKind, int negotiatedControllerProtocol) {
	  
		JSONArray jsonArray = null;

		if (dataSourceProfile != null) {
		  
			jsonArray = new JSONArray();

			jsonArray.add(dataSourceProfile.getName());
			jsonArray.add(dataSourceProfile.getVersion());

			// JCC overrides

			jsonArray.add(JSONHelper.createJSONObjectFromStringMap((driverKind == null) || (driverKind == DriverKind.JCC) ?
			  dataSourceProfile.getJccDirectives() : null));

			// CLI overrides

            jsonArray.add(JSONHelper.createJSONObjectFromStringMap((driverKind == null) || (driverKind == DriverKind.CLI) ?
                dataSourceProfile.getCliDirectives() : null));

			// .Net overrides

			jsonArray.add(JSONHelper.createJSONObjectFromStringMap((driverKind == null) || (driverKind == DriverKind.DOTNET) ?
			  dataSourceProfile.getDotNetDirectives() : null));

			// WAS overrides

			jsonArray.add(JSONHelper.createJSONObjectFromStringMap((driverKind == null) || (driverKind == DriverKind.JCC) ?
			  dataSourceProfile.getWasDirectives() : null));

			// CMX overrides

			jsonArray.add(JSONHelper.createJSONObjectFromStringMap(dataSourceProfile.getCmxDirectives()));

			// remapping rules
        
 			jsonArray.add(createClientInfoRemappingRulesArray(dataSourceProfile.getTransactionRemappingRules(), negotiatedControllerProtocol));
        
         	// penalty box rules
        
         	jsonArray.add(createClientInfoPenaltyBoxRulesArray(dataSourceProfile.getTransactionPenaltyBoxRules(), driverKind, negotiatedControllerProtocol));
        	
			// target database

			jsonArray.add(createDatabaseArray(dataSourceProfile.getTargetDatabase(), driverKind, negotiatedControllerProtocol));

			// reroute database

			jsonArray.add(createDatabaseArray(dataSourceProfile.getRerouteDatabase(), driverKind, negotiatedControllerProtocol));
			
			// redirect database

			jsonArray.add(createDatabaseArray(dataSourceProfile.getRedirectDatabase(), driverKind, negotiatedControllerProtocol));
			
			if (negotiatedControllerProtocol >= 9) {
				if (dataSourceProfile.getSpecialRegisters() != null)
					jsonArray.add(JSONHelper.createJSONObjectFromProperties(dataSourceProfile.getSpecialRegisters()));
				else
					jsonArray.add(null);
			}
			
		}

		return jsonArray;
	}

	/**
	 * Builds the reply that parseRegisterDataSourceReply reads: [flag, dataSourceId, data source
	 * profile array]. Directives are filtered by the kind of the data source's driver.
	 */
	public Message createRegisterDataSourceReply(
		int lookupReplyFlag,
		String dataSourceId,
		DataSource dataSourceProfile,
	  ClientDescriptor.DataSource dataSourceDescriptor, int negotiatedControllerProtocol) {
			
		Message message = null;
		
		DriverKind driverKind = null;
		
		JSONArray jsonArray = new JSONArray();
		
		jsonArray.add(lookupReplyFlag);
		jsonArray.add(dataSourceId);

		driverKind = getDriverKind(dataSourceDescriptor);
		
		jsonArray.add(createDataSourceProfileArray(dataSourceProfile, driverKind, negotiatedControllerProtocol));
		
		message = new Message("ClientPropertyProcessor", ByteBuffer.wrap(JSONHelper.serializeToBytes(jsonArray)));
		return message;
	}
  
	// lookupDatabase
	
    Message createLookupDatabaseRequest(
        String logicalDatabaseName, long databaseVersion, int controllerProtocol) {
        
        // Builds the code "5" request [code, logical database name, version]; the version travels
        // as a JSON number.
        JSONArray array = new JSONArray();
        
        array.add("5");
    
        array.add(logicalDatabaseName);
        array.add(databaseVersion);

        return new Message("ClientPropertyProcessor", ByteBuffer.wrap(JSONHelper.serializeToBytes(array)));
    }    


	/**
	 * Rebuilds a database profile from the layout createDatabaseProfileArray writes; null or empty
	 * input gives null. Slots 0 to 8 must be present. Slot 9 is read only from protocol 9, and
	 * only when it exists and is non-null, so nine-slot arrays still parse.
	 */
	@SuppressWarnings("unchecked")
	private Profile.Database parseDatabaseProfile(JSONArray databaseProfileArray, int negotiatedControllerProtocol) {

		HashMap<String, String> jccOverrides = null;
		HashMap<String, String> cliOverrides = null;
		HashMap<String, String> dotNetOverrides = null;
		HashMap<String, String> wasOverrides = null;
		HashMap<String, String> cmxOverrides = null;

		TransactionRule.Remapping[] clientInfoRemappingRules = null;
		TransactionRule.PenaltyBox[] clientInfoPenaltyBoxRules = null;
		
		String databaseProfileName = null;
		long databaseProfileVersion = -1;
		Profile.Database databaseProfile = null;
		Properties specialRegisters = null;
		if ((databaseProfileArray != null) && (databaseProfileArray.size() > 0)) {

			databaseProfileName = (String) databaseProfileArray.get(0); 
			// The version arrives as a generic JSON number and is widened with longValue.
			databaseProfileVersion = ((Number) databaseProfileArray.get(1)).longValue();

			jccOverrides = JSONHelper.createStringHashMapFromJSONArray(databaseProfileArray, 2);
			cliOverrides = JSONHelper.createStringHashMapFromJSONArray(databaseProfileArray, 3);
			dotNetOverrides = JSONHelper.createStringHashMapFromJSONArray(databaseProfileArray, 4);
			wasOverrides = JSONHelper.createStringHashMapFromJSONArray(databaseProfileArray, 5);
			cmxOverrides = JSONHelper.createStringHashMapFromJSONArray(databaseProfileArray, 6);

			clientInfoRemappingRules = parseClientInfoRemappingRules((JSONArray) databaseProfileArray.get(7), negotiatedControllerProtocol);

			clientInfoPenaltyBoxRules = parseClientInfoPenaltyBoxRules((JSONArray) databaseProfileArray.get(8), negotiatedControllerProtocol);
			if (negotiatedControllerProtocol >= 9 && databaseProfileArray.size() > 9 && (databaseProfileArray.get(9) != null)) {
				specialRegisters = JSONHelper.createPropertiesFromJSONArray(databaseProfileArray,  9);
			}
		
			databaseProfile = new Profile.Database(databaseProfileName,
			  													databaseProfileVersion, 
			  													specialRegisters,
			  													jccOverrides, 
			  													cliOverrides, 
			  													dotNetOverrides, 
			  													wasOverrides, 
			  													cmxOverrides,
			  													clientInfoRemappingRules,
			  													clientInfoPenaltyBoxRules);
		}

		return databaseProfile;
	}
	
	/**
	 * Rebuilds a Database from the layout createDatabaseArray writes. When bUseDatabaseCache is
	 * set and the logical name is non-null, the result is merged into ControlDriver's shared
	 * databases map. A new name is stored as is; an existing entry is updated in place with
	 * updateToNewVersion, and that cached object is returned instead. Null or empty input gives
	 * null without touching the map.
	 */
	private Database parseDatabase(JSONArray databaseArray, int negotiatedControllerProtocol, boolean bUseDatabaseCache) {

		Database database = null;
		// see if there is a database in the DB cache already
		Database databaseFromGlobalMap = null;
					
		String logicalDatabaseName = null;
		String databaseServerName = null;
		String databaseName = null;
		long databaseVersion = -1;
		long versionOfLastPhysicalLocationChange = -1;
		int databasePort = -1;
		
		Profile.Database databaseProfile = null;

		if ((databaseArray != null) && (databaseArray.size() > 0)) {

			Map<String, Database> databasesMap = ControlDriver.getInstance().getDatabasesMap();
			
			logicalDatabaseName = (String) databaseArray.get(0); 
			databaseVersion = ((Number) databaseArray.get(1)).longValue();
			databaseServerName = (String) databaseArray.get(2);
			databasePort = ((Number) databaseArray.get(3)).intValue();
			databaseName = (String) databaseArray.get(4);
		  
		  versionOfLastPhysicalLocationChange = ((Number) databaseArray.get(5)).longValue();

		  databaseProfile = parseDatabaseProfile((JSONArray) databaseArray.get(6), negotiatedControllerProtocol);
		
		  // The new Database is built before the cache lookup, so it exists even when the cached
		  // object is returned in its place.
		  database = 
			 new Database(logicalDatabaseName, 
			                          databaseVersion, 
				              		  databaseServerName, 
				              		  databasePort, 
					                  databaseName,
					                  versionOfLastPhysicalLocationChange,
					                  databaseProfile);
			// start DB cache access code
			synchronized(databasesMap) {
				// Holding the map's lock across the lookup and the following put or update keeps
				// the two steps together with respect to other code that locks the same map.
				if (bUseDatabaseCache && (logicalDatabaseName != null)) {
					// at this point we know what the database is, it has an
					// actual name, so see what is in cache.
					databaseFromGlobalMap = databasesMap.get(logicalDatabaseName);
					if (databaseFromGlobalMap == null) {
					    databasesMap.put(logicalDatabaseName, database);
					} 
					else {
						databaseFromGlobalMap.updateToNewVersion(database);
						database = (Database) databaseFromGlobalMap;
					}
				}
			}
			// end DB cache access code
			}

		return database;
	}

	/**
	 * Applies a lookup reply for requestLogicalDatabaseName. Only flag 1, with the name still in
	 * the shared map, leads to parsing. The database array at index 1 goes through the cache, so
	 * the cached object is updated in place. If that array is null or empty, the name is removed
	 * from the map.
	 */
	void parseLookupDatabaseReply(String requestLogicalDatabaseName, Message message, int negotiatedControllerProtocol) {

        if (clientLogger__.isLoggable(Level.FINER)) {
            DataLogger.logAtLevelFiner(clientLogger__, this, "parseLookupDatabaseReply", "ENTRY " + Arrays.deepToString(
                new Object[] {
                    requestLogicalDatabaseName}));
          }

		int lookupReplyFlag = 0;

		Map<String, Database> databasesMap = ControlDriver.getInstance().getDatabasesMap();

		JSONArray jsonArray = JSONHelper.convertJSONByteBuffer(message);
		JSONArray databaseArray = null;

		lookupReplyFlag = ((Number) jsonArray.get(0)).intValue();
		synchronized(databasesMap) {
			// parseDatabase locks the same map again. Java monitors are reentrant, so the nested
			// synchronized block does not block this thread.
			Database database = databasesMap.get(requestLogicalDatabaseName);

			Database newTargetDatabase = null;

			// only a database that is still cached is updated
			if (lookupReplyFlag == 1 && database != null) {
				databaseArray = (JSONArray) jsonArray.get(1);
				newTargetDatabase = parseDatabase(databaseArray, negotiatedControllerProtocol, true);
				if (newTargetDatabase != null) {
                    if (clientLogger__.isLoggable(Level.FINE)) {
                        DataLogger.logConnectedComponents(clientLogger__, this, "parseLookupDatabaseReply",
                            "New database retrieved with logical name " + newTargetDatabase
                                .getLogicalName() + ", database server name " + newTargetDatabase.getServerName()
                                + ", database port  " + newTargetDatabase.getPort() + ", database name "
                                + newTargetDatabase.getDatabaseName());
                    }
				}
				else {
                    if (clientLogger__.isLoggable(Level.FINE)) {
                        DataLogger.logConnectedComponents(clientLogger__, this, "parseLookupDatabaseReply",
                            "Null database retrieved");}
				    newTargetDatabase = ControlDataSourceImpl.getEmptyDatabase();
				    databasesMap.remove(requestLogicalDatabaseName);
				    }
				 }
		 }
	  }
	  
    /**
     * Builds the code "4" request holding one object. With a descriptor map, the object is the
     * full driver descriptor; otherwise, when an id is known, it holds the driverId with the
     * profile name and version; otherwise it is null. The map case wins even when driverId is also
     * set.
     */
    Message createRegisterDriverRequest(Map<String, Object> driverDescriptorMap, 
    		String driverId, String driverProfileName, long driverProfileVersion, 
    		int controllerProtocol) {    	
    	
		JSONArray array = new JSONArray();
		JSONObject driverObj = new JSONObject();
		
		if (driverDescriptorMap != null) {
			setDriverDescriptorProperties(driverObj, driverDescriptorMap);
		} else if (driverId != null) {
			driverObj.put("driverId", driverId);
			driverObj.put("driverProfileName", driverProfileName);
			driverObj.put("driverProfileVersion", driverProfileVersion);
		} else {
			driverObj = null;
		}
		
		array.add("4");
		array.add(driverObj);

		return new Message("ClientPropertyProcessor", ByteBuffer.wrap(JSONHelper.serializeToBytes(array)));
	}
  
	/**
	 * Reads [component name, major, minor, micro, build qualifier, build certification]. The
	 * certification text must be a BuildCertification constant name, or valueOf throws. Null input
	 * gives null.
	 */
	private ProductInformation.OCM parseOCMServerProductInformation(JSONArray ocmServerProductInformationArray) {
    
		ProductInformation.OCM ocmServerProductInformation = null;
	
		if (ocmServerProductInformationArray != null) {
			ocmServerProductInformation = new ProductInformation.OCM(
					(String)ocmServerProductInformationArray.get(0),
					((Number) ocmServerProductInformationArray.get(1)).intValue(),
					((Number) ocmServerProductInformationArray.get(2)).intValue(),
					((Number) ocmServerProductInformationArray.get(3)).intValue(),
					(String) ocmServerProductInformationArray.get(4),
					ProductInformation.Basic.BuildCertification.valueOf((String) ocmServerProductInformationArray.get(5)));			
		}
		
		return ocmServerProductInformation;
	}
    
    /**
     * Uses the same layout as the OCM array, plus the spec version at index 6.
     */
    private ProductInformation.CMX parseCMXServerProductInformation(JSONArray cmxServerProductInformationArray) {
    	

    	ProductInformation.CMX cmxServerProductInformation = null;
    
    	if (cmxServerProductInformationArray != null) {
			cmxServerProductInformation = new ProductInformation.CMX(
					(String)cmxServerProductInformationArray.get(0),
					((Number) cmxServerProductInformationArray.get(1)).intValue(),
					((Number) cmxServerProductInformationArray.get(2)).intValue(),
					((Number) cmxServerProductInformationArray.get(3)).intValue(),
					(String) cmxServerProductInformationArray.get(4),
					ProductInformation.Basic.BuildCertification.valueOf((String) cmxServerProductInformationArray.get(5)),
					((Number) cmxServerProductInformationArray.get(6)).intValue());    		
    	}
    
    	return cmxServerProductInformation;
    }
    
    /**
     * A non-empty array must have both slots. Either slot may be null, giving a Server with that
     * part null. Null or empty input gives null.
     */
    private ProductInformation.Server parseServerProductInformation(JSONArray serverProductInformationArray) {
    
    	ProductInformation.Server serverProductInformation = null;
    	ProductInformation.OCM ocmServerProductInformation = null;
    	ProductInformation.CMX cmxServerProductInformation = null;
  	    	
    	if (serverProductInformationArray != null  && serverProductInformationArray.size() > 0) {
    		ocmServerProductInformation = parseOCMServerProductInformation((JSONArray) serverProductInformationArray.get(0));
    		cmxServerProductInformation = parseCMXServerProductInformation((JSONArray) serverProductInformationArray.get(1));
    		serverProductInformation = new ProductInformation.Server(ocmServerProductInformation,cmxServerProductInformation);
    	}

   		return serverProductInformation;
    }

	/**
	 * Rebuilds a driver profile from the layout createDriverProfileArray writes; null or empty
	 * input gives null. Indexes 7 to 9 must hold numbers. Special registers at index 10 are read
	 * only from protocol 9, and only when present and non-null.
	 */
	private Profile.Driver parseDriverProfile(JSONArray driverProfileArray, int negotiatedControllerProtocol) {
        
		Profile.Driver driverProfile = null;
		
		String driverProfileName = null;
		Properties specialRegisters = null;
		long driverProfileVersion = -1;
		int pollingInterval = 120;
		int statisticsCollectionInterval = 900;
		int maxClientInfoToLogPerDataSource = 1000;
	
		HashMap<String, String> jccOverrides = null;
		HashMap<String, String> cliOverrides = null;
		HashMap<String, String> dotNetOverrides = null;
		HashMap<String, String> wasOverrides = null;
		HashMap<String, String> cmxOverrides = null;
		
		if ((driverProfileArray != null) && (driverProfileArray.size() > 0)) {

			driverProfileName = (String) driverProfileArray.get(0); 
			driverProfileVersion = ((Number) driverProfileArray.get(1)).longValue();
			
			jccOverrides = JSONHelper.createStringHashMapFromJSONArray(driverProfileArray, 2);
			cliOverrides = JSONHelper.createStringHashMapFromJSONArray(driverProfileArray, 3);
			dotNetOverrides = JSONHelper.createStringHashMapFromJSONArray(driverProfileArray, 4);
			wasOverrides = JSONHelper.createStringHashMapFromJSONArray(driverProfileArray, 5);
			cmxOverrides = JSONHelper.createStringHashMapFromJSONArray(driverProfileArray, 6);
	    
			pollingInterval = ((Number) driverProfileArray.get(7)).intValue();
			statisticsCollectionInterval = ((Number) driverProfileArray.get(8)).intValue();
			maxClientInfoToLogPerDataSource = ((Number) driverProfileArray.get(9)).intValue();
        	if (negotiatedControllerProtocol >= 9 && driverProfileArray.size() > 10 && (driverProfileArray.get(10) != null)) {
				specialRegisters = JSONHelper.createPropertiesFromJSONArray(driverProfileArray,  10);
			}
		
			driverProfile = new Profile.Driver(driverProfileName, 
			  													driverProfileVersion,
			  													specialRegisters,
			  													jccOverrides, 
			  													cliOverrides, 
			  													dotNetOverrides, 
			  													wasOverrides, 
			  													cmxOverrides,
			  													pollingInterval,
			  													statisticsCollectionInterval,
			  													maxClientInfoToLogPerDataSource);
		}
		
		return driverProfile;
	}

	/**
	 * Applies a register-driver reply to ControlDriver's shared state. A returned driverId is
	 * stored in the driver descriptor map first. Flag 1 parses the profile at index 2 and, when it
	 * parses, updates the current driver profile in place and resets the register-driver and
	 * statistics intervals from it. Flag 2 clears the driverId and resets to the empty profile.
	 */
	void parseRegisterDriverReply(Message message, int negotiatedControllerProtocol) {
		
        if (clientLogger__.isLoggable(Level.FINER)) {
            DataLogger.logAtLevelFiner(clientLogger__, this, "parseRegisterDriverReply", "ENTRY " +
              Arrays.deepToString(new Object[] { }));
          }
		
		// parse out incoming data
		
		int lookupReplyFlag = 0;
		String driverId = null;
		
		JSONArray jsonArray = JSONHelper.convertJSONByteBuffer(message);

        Profile.Driver newDriverProfile = null;
        
        ProductInformation.Server serverProductInformation = null;
        
		lookupReplyFlag = ((Number) jsonArray.get(0)).intValue();
		driverId = (String)jsonArray.get(1);
				
		// if the driverId is returned, then save it off onto the driver descriptor.
		if (driverId != null) {
			ControlDriver.getInstance().getDriverDescriptorMap().put("driverId", driverId);
		}
		
		if (lookupReplyFlag == 1) {  	
			newDriverProfile = parseDriverProfile((JSONArray) jsonArray.get(2), negotiatedControllerProtocol);
			
			if (newDriverProfile != null) {		    
                if (clientLogger__.isLoggable(Level.FINE)) {
                DataLogger.logConnectedComponents(clientLogger__, this, "parseRegisterDriverReply", "New driver profile retrieved with profile name " + 
                   newDriverProfile.getName() + ", profile version " + newDriverProfile.getVersion());
                }

				// Update our driver profile with the values returned from the controller.
				ControlDriver.getInstance().getDriverProfile().updateToNewVersion(newDriverProfile);
							
				// update the register driver interval
				ControlDriver.getInstance().setRegisterDriverInterval(newDriverProfile.getPollingInterval());

				// update the log statistics interval
				ControlDriver.getInstance().setLogStatisticsInterval(newDriverProfile.getStatisticsCollectionInterval());
			} 
		}
		else if(lookupReplyFlag == 2) {
			
            if (clientLogger__.isLoggable(Level.FINE)) {
				DataLogger.logConnectedComponents(clientLogger__, this, "parseRegisterDriverReply", 
						"Resetting driver profile" + ControlDriver.getInstance().getDriverProfile());
            }
      
			// Blank out the driverId
			ControlDriver.getInstance().getDriverDescriptorMap().put("driverId", null);

			// Also, update our driver profile   
			newDriverProfile = ControlDriver.getInstance().getEmptyDriverProfile();
			ControlDriver.getInstance().getDriverProfile().updateToNewVersion(newDriverProfile);
		}
				
		// set the lookup reply flag to the incoming value from the controller.
		ControlDriver.getInstance().setLookupReplyFlag(lookupReplyFlag);
				
		// Setup the server product information either with blank information, or the specifics as provided by the controller.
		serverProductInformation = parseServerProductInformation((JSONArray) jsonArray.get(3));
		// Runs for every flag, so a reply whose server information slot is null clears what was
		// stored before.
		ControlDriver.getInstance().setServerProductInformation(serverProductInformation);		
	}
	
    /**
     * Adds the data source descriptor keys to dataSourceObj, next to any driver keys already in
     * it. The profile name, JDBC and WAS names and max pool size come from the map; the database
     * server, port and name come from the parameters. The client property settings entry must be a
     * HashMap when present.
     */
    private void setDataSourceProperties(JSONObject dataSourceObj, 
                                         Map<String, Object> dataSourceDescriptorMap,
                                         String monitoredServerName, 
                                         int monitoredPortNumber,
                                         String monitoredDatabaseName) {
		/*
		 *  Data Source Descriptor
		 */
		 JSONObject clientDataSourcePropertySettingsObj = null;
		 
		 dataSourceObj.put("dsDescriptorProfileName", dataSourceDescriptorMap.get("dsDescriptorProfileName"));
		 dataSourceObj.put("dsDescriptorJDBCDSName", dataSourceDescriptorMap.get("dsDescriptorJDBCDSName"));
		 dataSourceObj.put("dsDescriptorWASMaxPoolSize", dataSourceDescriptorMap.get("dsDescriptorWASMaxPoolSize"));
		 dataSourceObj.put("dsDescriptorWASJNDIDSName", dataSourceDescriptorMap.get("dsDescriptorWASJNDIDSName"));
         
         // Set the monitored server, port and database name
    	 dataSourceObj.put("dsDescriptorDBServer", monitoredServerName);
         dataSourceObj.put("dsDescriptorDBPort", monitoredPortNumber);
         dataSourceObj.put("dsDescriptorDBName", monitoredDatabaseName);

		
		clientDataSourcePropertySettingsObj =
         JSONHelper.createJSONObjectFromMap((HashMap) dataSourceDescriptorMap.get("dsDescriptorClientPropertySettings"));
		dataSourceObj.put("dsDescriptorClientPropertySettings", clientDataSourcePropertySettingsObj);
		
		return;
    }
  
    /**
     * Builds the code "6" request. With a descriptor map, the object combines the driver
     * descriptor from ControlDriver's shared map with this data source's keys. Otherwise it
     * carries the id with the profile name and version, or is null when neither a map nor an id is
     * given.
     */
    Message createRegisterDataSourceRequest(
        Map<String, Object> dataSourceDescriptorMap, 
        String dataSourceId, String profileName, long profileVersion,
        String monitoredServerName, int monitoredPortNumber,
        String monitoredDatabaseName, int negotiatedControllerProtocol) {
    	
    	JSONArray array = new JSONArray();
    	JSONObject dataSourceObj = new JSONObject();
    	    
    	if (dataSourceDescriptorMap != null) {
    		setDriverDescriptorProperties(dataSourceObj, ControlDriver.getInstance().getDriverDescriptorMap());
    		setDataSourceProperties(dataSourceObj, dataSourceDescriptorMap,
                                    monitoredServerName, 
                                    monitoredPortNumber,
                                    monitoredDatabaseName);
    	} else if (dataSourceId != null) {
			dataSourceObj.put("dataSourceId", dataSourceId);
			dataSourceObj.put("dataSourceProfileName", profileName);
			dataSourceObj.put("dataSourceProfileVersion", profileVersion);
    	} else {
    		dataSourceObj = null;
    	}
    	
    	array.add("6");
    	array.add(dataSourceObj);
    	
    	return new Message("ClientPropertyProcessor", ByteBuffer.wrap(JSONHelper.serializeToBytes(array)));
     }
       
    /**
     * Rebuilds a data source profile from the layout createDataSourceProfileArray writes; null or
     * empty input gives null. Special registers at index 12 are read only from protocol 9, and
     * only when present and non-null.
     */
    @SuppressWarnings("unchecked")
    private DataSource parseDataSourceProfile(JSONArray dataSourceProfileArray, int negotiatedControllerProtocol) {
    	
		Profile.DataSource dataSourceProfile = null;
		
		String dataSourceProfileName = null;
		long dataSourceProfileVersion = -1;
		Properties specialRegisters = null;
		
		TransactionRule.Remapping[] dsClientInfoRemappingRules = null;
		TransactionRule.PenaltyBox[] dsClientInfoPenaltyBoxRules = null;
		
		Database newTargetDatabase = null;
		Database newRerouteDatabase = null;
		Database newRedirectDatabase = null;
		
		if ((dataSourceProfileArray != null) && (dataSourceProfileArray.size() > 0)) {
        
			dataSourceProfileName = (String) dataSourceProfileArray.get(0); 
			dataSourceProfileVersion = ((Number) dataSourceProfileArray.get(1)).longValue();
			
			HashMap<String, String> dsJCCOverrides = JSONHelper.createStringHashMapFromJSONArray(dataSourceProfileArray, 2);
			HashMap<String, String> dsCLIOverrides = JSONHelper.createStringHashMapFromJSONArray(dataSourceProfileArray, 3);
			HashMap<String, String> dsDotNetOverrides = JSONHelper.createStringHashMapFromJSONArray(dataSourceProfileArray, 4);
			HashMap<String, String> dsWASOverrides = JSONHelper.createStringHashMapFromJSONArray(dataSourceProfileArray, 5);
			HashMap<String, String> dsCMXOverrides = JSONHelper.createStringHashMapFromJSONArray(dataSourceProfileArray, 6);
            
			dsClientInfoRemappingRules = parseClientInfoRemappingRules((JSONArray) dataSourceProfileArray.get(7), negotiatedControllerProtocol);
			dsClientInfoPenaltyBoxRules = parseClientInfoPenaltyBoxRules((JSONArray) dataSourceProfileArray.get(8), negotiatedControllerProtocol);
            
			// The target and redirect databases go through the shared cache and may come back as
			// the cached instances, while the reroute database stays out of the cache.
			newTargetDatabase = parseDatabase((JSONArray) dataSourceProfileArray.get(9), negotiatedControllerProtocol, true);
			newRerouteDatabase = parseDatabase((JSONArray) dataSourceProfileArray.get(10), negotiatedControllerProtocol, false);
			newRedirectDatabase = parseDatabase((JSONArray) dataSourceProfileArray.get(11), negotiatedControllerProtocol, true);
			
			if (negotiatedControllerProtocol >= 9 && dataSourceProfileArray.size() > 12 && (dataSourceProfileArray.get(12) != null)) {
				specialRegisters = JSONHelper.createPropertiesFromJSONArray(dataSourceProfileArray,  12);
			}

			dataSourceProfile =
				new Profile.DataSource(dataSourceProfileName, 
				   	                                dataSourceProfileVersion, 
				   	                                specialRegisters,
				   	                                dsJCCOverrides, 
				   	                                dsCLIOverrides, 
				   	                                dsDotNetOverrides,
				   	                                dsWASOverrides, 
				   	                                dsCMXOverrides,
				   	                                dsClientInfoRemappingRules,
				   	                                dsClientInfoPenaltyBoxRules,
				   	                                newTargetDatabase,
				   	                                newRerouteDatabase,
				   	                                newRedirectDatabase);        		
		}
		
		return dataSourceProfile;
    }
    
	/**
	 * Applies a register-data-source reply to cds, mirroring parseRegisterDriverReply. A returned
	 * dataSourceId is stored. Flag 1 updates the profile in place from index 2 when it parses;
	 * flag 2 clears the id and resets to the empty profile. The flag is always recorded.
	 */
	void parseRegisterDataSourceReply(Message message, ControlDataSourceImpl cds, int negotiatedControllerProtocol) {
		
        if (clientLogger__.isLoggable(Level.FINER)) {
            DataLogger.logAtLevelFiner(clientLogger__, this, "parseRegisterDataSourceReply", "ENTRY " +
              Arrays.deepToString(new Object[] {cds}));
          }

		int lookupReplyFlag = 0;
		String dataSourceId = null;
		ControlDriver instance = ControlDriver.getInstance();
    	  
        Profile.DataSource newDatasourceProfile = null;
		
		JSONArray jsonArray = JSONHelper.convertJSONByteBuffer(message);
		
		Profile.DataSource dataSourceProfile = null;
    	
		lookupReplyFlag = ((Number) jsonArray.get(0)).intValue();
		dataSourceId = (String)jsonArray.get(1);

		// if the dataSourceId is returned, then save it off onto the ds descriptor.
		if (dataSourceId != null) {
			cds.getDataSourceDescriptorMap().put("dataSourceId", dataSourceId);
		}
		
		if (lookupReplyFlag == 1) { 		
			newDatasourceProfile = parseDataSourceProfile((JSONArray) jsonArray.get(2), negotiatedControllerProtocol);
            
            if (newDatasourceProfile != null) {
            	
                if (clientLogger__.isLoggable(Level.FINE)) {
                DataLogger.logConnectedComponents(clientLogger__, this, "parseRegisterDataSourceReply", "New datasource profile retrieved with profile name " + 
                   newDatasourceProfile.getName() + ", profile version " + newDatasourceProfile.getVersion());
                }

                // Update the datasource profile to the new version
                dataSourceProfile = cds.getDataSourceProfile();
                dataSourceProfile.updateToNewVersion(newDatasourceProfile);
                
            } 
		}
		else if(lookupReplyFlag == 2) {
			
            if (clientLogger__.isLoggable(Level.FINE)) {
				DataLogger.logConnectedComponents(clientLogger__, this, "parseRegisterDataSourceReply", 
						"Resetting datasource profile " + cds.getDataSourceProfile());
            }
			
	        // Blank out the DSID
    	    cds.getDataSourceDescriptorMap().put("dataSourceId", null);
    	    
    	    // Also, update datasource profile to the empty profile.
            newDatasourceProfile = ControlDataSourceImpl.getEmptyDataSourceProfile();
            dataSourceProfile = cds.getDataSourceProfile();
            dataSourceProfile.updateToNewVersion(newDatasourceProfile);
		}
		
		cds.setLookupReplyFlag(lookupReplyFlag);
		
    	// update the driver ID to what is in the main driver descriptor map.
		cds.getDataSourceDescriptorMap().put("driverId", instance.getDriverDescriptorMap().get("driverId"));
    	// The driverId was just copied from ControlDriver's descriptor map, so a driverId cleared
    	// by an earlier driver reset is also cleared here before updateVersion runs.
    	cds.updateVersion();
	}
  
  	  /**
  	   * Builds the code "9" message recording profile changes: the client UUID, driverId, and the
  	   * original and new driver profile names and versions. Then come separate string lists for
  	   * the data source ids and their original and new profile names and versions.
  	   */
  	  Message createLogLookupMessage(
		  String clientUUID,
		  String driverId,
		  String originalDriverProfileName, String originalDriverProfileVersion,
		  String newDriverProfileName, String newDriverProfileVersion,
		  String[] datasourceIds,
		  String[] originalDataSourceProfileNames, String[] originalDataSourceProfileVersions, 
		  String[] newDataSourceProfileNames, String[] newDataSourceProfileVersions) {

		JSONArray jsonarray = new JSONArray();
		
		jsonarray.add("9");
		
		jsonarray.add(clientUUID);
		jsonarray.add(driverId);
		
		jsonarray.add(originalDriverProfileName);
		jsonarray.add(originalDriverProfileVersion);
		jsonarray.add(newDriverProfileName);
		jsonarray.add(newDriverProfileVersion);
		
		jsonarray.add(JSONHelper.createJSONArrayFromStringArray(datasourceIds));
		
		jsonarray.add(JSONHelper.createJSONArrayFromStringArray(originalDataSourceProfileNames));
		jsonarray.add(JSONHelper.createJSONArrayFromStringArray(originalDataSourceProfileVersions));
		
		jsonarray.add(JSONHelper.createJSONArrayFromStringArray(newDataSourceProfileNames));
		jsonarray.add(JSONHelper.createJSONArrayFromStringArray(newDataSourceProfileVersions));
		
		return new Message("ClientPropertyProcessor", ByteBuffer.wrap(JSONHelper.serializeToBytes(jsonarray)));
   	}
	
    /**
     * Walks the getCause chain starting at the exception's cause, writing each cause as a
     * one-element array holding its message. No cause gives null. Example: cause C1 whose own
     * cause is C2 gives [[C1 message], [C2 message]].
     */
    private JSONArray createSQLExceptionCauseArray(SQLException sqlException) {
        
        JSONArray jsonArray = null;
        
        if (sqlException.getCause() != null) {
        
            Throwable cause = sqlException.getCause();
            
            jsonArray = new JSONArray();
            
            do {
        
                JSONArray causeArray = new JSONArray();

                causeArray.add(cause.getMessage());
        
                jsonArray.add(causeArray);
            
                cause = cause.getCause();
            } while (cause != null);
        }
        
        return jsonArray;
    }
    
    /**
     * Walks the getNextException chain, writing each exception as [message, SQLState, error code,
     * cause array]. Example: A chained to B, with A caused by C, gives [[A message, A state, A
     * code, [[C message]]], [B message, B state, B code, null]]. Null input gives null.
     */
    private JSONArray createSQLExceptionArray(SQLException sqlException) {
        
        JSONArray jsonArray = null;
        
        if (sqlException != null) {
        
            jsonArray = new JSONArray();
                
            do {
        
                JSONArray sqlExceptionArray = new JSONArray();

                sqlExceptionArray.add(sqlException.getMessage());
                sqlExceptionArray.add(sqlException.getSQLState());
                sqlExceptionArray.add(sqlException.getErrorCode());
            
                sqlExceptionArray.add(createSQLExceptionCauseArray(sqlException));
        
                jsonArray.add(sqlExceptionArray);
            
                sqlException = sqlException.getNextException();
            } while (sqlException != null);
        }
        
        return jsonArray;
    }

    /**
     * Builds the code "10" message: the client UUID, driver and data source ids, the client
     * runtime as text and the chained SQL exceptions. clientRuntime must be non-null, because
     * toString is called on it.
     */
    Message createLogApplicationExceptionMessage(
        String clientUUID, 
        String driverId,
        String datasourceId,
        ClientRuntime clientRuntime,
        SQLException jdbcApplicationException) {

        JSONArray jsonArray = new JSONArray();
        
        jsonArray.add("10");
        
        jsonArray.add(clientUUID);
        jsonArray.add(driverId);
        jsonArray.add(datasourceId);
        jsonArray.add(clientRuntime.toString());
        
        jsonArray.add(createSQLExceptionArray(jdbcApplicationException));
        
        return new Message("ClientPropertyProcessor", ByteBuffer.wrap(JSONHelper.serializeToBytes(jsonArray)));
    }
		
    /**
     * Writes each error as [error type, property name, push-down level], with the chained SQL
     * exception array appended for sqlException errors. A null error becomes a null entry, and a
     * null list gives null. Errors of type sqlException are cast to PushDownError.SQLException, so
     * only that subclass may report that type.
     */
    private JSONArray createPushDownErrorsArray(ArrayList<PushDownError> errors) {
        
        JSONArray jsonArray = null;
        
        if (errors != null) {
        
            jsonArray = new JSONArray();
                
            for (PushDownError error : errors) {

                JSONArray pushDownErrorArray = null;

                if (error != null) {
        
                    pushDownErrorArray = new JSONArray();
                    pushDownErrorArray.add(error.getErrorType().toString());
                    pushDownErrorArray.add(error.getPropertyName());
                    pushDownErrorArray.add(error.getPushDownLevel().toString());
                
                    if (error.getErrorType() == ErrorType.sqlException) {
                
                        SQLException sqlException = ((PushDownError.SQLException) error).getSQLException();
                    
                        pushDownErrorArray.add(createSQLExceptionArray(sqlException));
                    }
                }
            
                jsonArray.add(pushDownErrorArray);
            }
        }
        
        return jsonArray;
    }

	/**
	 * Builds the code "11" message: the client UUID, driver and data source ids, the client
	 * runtime as text and the push-down error list. clientRuntime must be non-null.
	 */
	public Message createLogPushDownErrorsMessage(
			String clientUUID,
			String driverId,
			String datasourceId,
			ClientRuntime clientRuntime,
			ArrayList<PushDownError> errors) {
	
			JSONArray jsonarray = new JSONArray();
			
			jsonarray.add("11");
			
			jsonarray.add(clientUUID);
			jsonarray.add(driverId);
			jsonarray.add(datasourceId);
			jsonarray.add(clientRuntime.toString());
			
			jsonarray.add(createPushDownErrorsArray(errors));
			
			return new Message("ClientPropertyProcessor", ByteBuffer.wrap(JSONHelper.serializeToBytes(jsonarray)));
	}
  
  	/**
  	 * Copies the list's set references into an array of the same size and order; the sets
  	 * themselves are shared, not copied. A null list gives null. The generic array is created raw,
  	 * so its element type is unchecked.
  	 */
  	public HashSet<ClientInfo>[] clientInfoSetsListToArray(ArrayList<HashSet<ClientInfo>> clientInfoSetsList) {       
	  
	  HashSet<ClientInfo>[] clientInfoSets = null;
		
	  if (clientInfoSetsList != null) {
			
			clientInfoSets = new HashSet[clientInfoSetsList.size()];
			
			for (int i=0; i<clientInfoSetsList.size(); i++) { 
				clientInfoSets[i] = clientInfoSetsList.get(i);
			}
		}
	
	  return clientInfoSets;
  }
    
    /**
     * Writes each set as a list of [user, workstation, application, accounting] arrays in the
     * set's iteration order. A null set or a null client info becomes a null entry, and null input
     * gives null.
     */
    @SuppressWarnings("unchecked")
	private JSONArray createClientInfoSetsArray(Set<ClientInfo>[] clientInfoSets) {
        
        JSONArray jsonArray = null;
        
        if (clientInfoSets != null) {
        
            jsonArray = new JSONArray();
                
            for (Set<ClientInfo> clientInfoSet : clientInfoSets) {
            
                JSONArray clientInfoSetArray = null;

                if (clientInfoSet != null) {

                    clientInfoSetArray = new JSONArray();

                    for (ClientInfo clientInfo : clientInfoSet) {

                        JSONArray clientInfoArray = null;
                        
                        if (clientInfo != null) {
                
                            clientInfoArray = new JSONArray();
                            clientInfoArray.add(clientInfo.getInfoString(0));  // user
                            clientInfoArray.add(clientInfo.getInfoString(1));  // workstation
                            clientInfoArray.add(clientInfo.getInfoString(2));  // application
                            clientInfoArray.add(clientInfo.getInfoString(3));  // accounting
                        }
            
                        clientInfoSetArray.add(clientInfoArray);
                    }
                }
                
                jsonArray.add(clientInfoSetArray);
            }
        }
        
        return jsonArray;
    }

    /**
     * Writes each member as [address, port, in-use transports, free transports]. Null members
     * become null entries, and null input gives null.
     */
    private JSONArray createMemberAllocationArray(
        MemberAllocation[] memberAllocations) {
        
        JSONArray jsonArray = null;
        
        if (memberAllocations != null) {
        
            jsonArray = new JSONArray();
                
            for (int i = 0; i < memberAllocations.length; i++) {
            
                JSONArray memberAllocationArray = null;
            
                if (memberAllocations[i] != null) {
                
                    memberAllocationArray = new JSONArray();
                    memberAllocationArray.add(memberAllocations[i].getMemberAddress());
                    memberAllocationArray.add(memberAllocations[i].getMemberPort());
                    memberAllocationArray.add(memberAllocations[i].getInUseTransports());
                    memberAllocationArray.add(memberAllocations[i].getFreeTransports());
                }
                
                jsonArray.add(memberAllocationArray);
            }
        }
        
        return jsonArray;
    }
    
    /**
     * Writes one entry per pool key, each a fixed 20-slot array that starts with the member
     * allocations; each blocked-time value is preceded by its precision as text. A null statistics
     * value is written as null under its key. Since the slots are positional, adding or moving a
     * counter shifts what the controller reads at every later index.
     */
    private JSONObject createTransportPoolStatisticsObject(HashMap<String, TransportPoolStatistics> transportPoolStatistics) {

	    JSONObject jsonObj = null;
	    
	    if (transportPoolStatistics != null) {
            
	        jsonObj = new JSONObject();

	        java.util.Set<Entry<String, TransportPoolStatistics>> entries = transportPoolStatistics.entrySet();
	            
	        for (Map.Entry<String, TransportPoolStatistics> entry : entries) {
	
	            if (entry != null) {
	                
	                JSONArray poolStatisticsArray = null;
	            
	                if (entry.getValue() != null) {
	                    
	                    poolStatisticsArray = new JSONArray();
	
	                    poolStatisticsArray.add(createMemberAllocationArray(entry.getValue().getMemberAllocations()));
	                    
	                    poolStatisticsArray.add(entry.getValue().getAgedOutObjectCount());
	                    poolStatisticsArray.add(entry.getValue().getCreatedObjectCount());
	                    poolStatisticsArray.add(entry.getValue().getHeavyWeightReusedObjectCount());
	                    poolStatisticsArray.add(entry.getValue().getLightWeightReusedObjectCount());
	                            
	                    poolStatisticsArray.add(entry.getValue().getLongestBlockedRequestTime_Precision().toString());
	                    poolStatisticsArray.add(entry.getValue().getLongestBlockedRequestTime());
	                    poolStatisticsArray.add(entry.getValue().getNumberOfConnectionReleasesRefused());
	                            
	                    poolStatisticsArray.add(entry.getValue().getNumberOfRequestsBlocked());
	                    poolStatisticsArray.add(entry.getValue().getNumberOfRequestsBlockedDataSourceMax());
	                    poolStatisticsArray.add(entry.getValue().getRemovedObjectCount());
	                            
	                    poolStatisticsArray.add(entry.getValue().getShortestBlockedRequestTime_Precision().toString());
	                    poolStatisticsArray.add(entry.getValue().getShortestBlockedRequestTime());
	                            
	                    poolStatisticsArray.add(entry.getValue().getSuccessfulRequestsFromPool());
	                    poolStatisticsArray.add(entry.getValue().getTotalPoolObjects());
	                    poolStatisticsArray.add(entry.getValue().getTotalRequestsToPool());  
	                            
	                    poolStatisticsArray.add(entry.getValue().getTotalTimeBlocked_Precision().toString());
	                    poolStatisticsArray.add(entry.getValue().getTotalTimeBlocked());
	                    poolStatisticsArray.add(entry.getValue().getHwmForConcurrentlyAllocatedTransports());
	                    poolStatisticsArray.add(entry.getValue().getNumberOfRequestsBlockedPoolMax());
	                    
	                }
	
	                jsonObj.put(entry.getKey(), poolStatisticsArray);
	            }
	        }
	    }
	        
	    return jsonObj;
    }
	
    /**
     * Builds the code "12" message. Every protocol gets the code, client UUID, driverId, data
     * source ids, client info sets and pool statistics: 6 slots. From protocol 6, eleven more
     * follow, from the driver profile name through the per-database-rule penalty counts: 17 slots.
     * From protocol 8 the WAS pool activity table is appended: 18 slots. The driver profile name
     * and version come after the pool statistics on the wire, though they come earlier among the
     * parameters.
     */
    Message createLogStatisticsMessage(
            String clientUUID,
            String driverId,
            String driverProfileNameInEffect,
            String driverProfileVersion,
            String[] datasourceIds,
            String[] datasourceProfileNamesInEffect,
            String[] datasourceProfileVersions,
            Set<ClientInfo>[] clientInfoSets,
            HashMap<String, TransportPoolStatistics> transportPoolStatistics,
            long[][] numberOfTransactionsPenaltyBoxedByDataSourceProfileRule,
			Long[] numberOfTransactionsPenaltyBoxedForDataSource,
			Object[][] websphereBasicPoolActivity,
			String[] databaseLogicalNames,
			String[] databaseVersions,
			String[] databaseProfileNamesInEffect,
			String[] databaseProfileVersions,
			long[][] numberOfTransactionsPenaltyBoxedByDatabaseProfileRule,
            int negotiatedControllerProtocol) {
		
        JSONArray jsonarray = new JSONArray();
        
        jsonarray.add("12");
        
        jsonarray.add(clientUUID);
        jsonarray.add(driverId);
        
        jsonarray.add(JSONHelper.createJSONArrayFromStringArray(datasourceIds));
        jsonarray.add(createClientInfoSetsArray(clientInfoSets));
        
        jsonarray.add(createTransportPoolStatisticsObject(transportPoolStatistics));

        // Arguments for the protocol 6 and protocol 8 sections are simply not sent to older
        // controllers; they are not rejected.
        if (negotiatedControllerProtocol >= 6) {
			
        	jsonarray.add(driverProfileNameInEffect);
        	jsonarray.add(driverProfileVersion);
        	
        	jsonarray.add(JSONHelper.createJSONArrayFromStringArray(datasourceProfileNamesInEffect));
        	
        	jsonarray.add(JSONHelper.createJSONArrayFromStringArray(datasourceProfileVersions));
	
        	jsonarray.add(createNumberOfTransactionsPenaltyBoxedArray(numberOfTransactionsPenaltyBoxedByDataSourceProfileRule));

			jsonarray.add(createNumberOfTransactionsPenaltyBoxedForDataSourceArray(numberOfTransactionsPenaltyBoxedForDataSource));
			
			jsonarray.add(JSONHelper.createJSONArrayFromStringArray(databaseLogicalNames));
			
			jsonarray.add(JSONHelper.createJSONArrayFromStringArray(databaseVersions));
						
			jsonarray.add(JSONHelper.createJSONArrayFromStringArray(databaseProfileNamesInEffect));
        	
        	jsonarray.add(JSONHelper.createJSONArrayFromStringArray(databaseProfileVersions));
	
        	jsonarray.add(createNumberOfTransactionsPenaltyBoxedArray(numberOfTransactionsPenaltyBoxedByDatabaseProfileRule));
        	
        	if (negotiatedControllerProtocol >= 8) {
         		jsonarray.add(createWASPoolStatisticsArray(websphereBasicPoolActivity));
        	}
        }

		return new Message("ClientPropertyProcessor", ByteBuffer.wrap(JSONHelper.serializeToBytes(jsonarray)));
	}
    
	/**
	 * Writes the per-data-source penalty box counts in order. An empty array gives null, the same
	 * as null input.
	 */
	private JSONArray createNumberOfTransactionsPenaltyBoxedForDataSourceArray(Long[] numOfTxnsPenaltyBoxed) {
		
		JSONArray numberOfTransactionsPenaltyBoxedForDataSourceArray = null;
		int i = 0;
		
		if ((numOfTxnsPenaltyBoxed != null) && (numOfTxnsPenaltyBoxed.length > 0)) {
			
			numberOfTransactionsPenaltyBoxedForDataSourceArray = new JSONArray();
			
			for (i = 0; i < numOfTxnsPenaltyBoxed.length; i++) {
				numberOfTransactionsPenaltyBoxedForDataSourceArray.add(numOfTxnsPenaltyBoxed[i]);
			}
		}
		
		return numberOfTransactionsPenaltyBoxedForDataSourceArray;
	}
	
    /**
     * Writes a possibly jagged table row by row, keeping each row's length. A null row becomes a
     * null entry, and null or empty input gives null. Example: {{1,2}, null, {3}} gives [[1,2],
     * null, [3]].
     */
    private JSONArray createNumberOfTransactionsPenaltyBoxedArray(
            long[][] numOfTxnsPenaltyBoxed) {
    	
		JSONArray numberOfTransactionsPenaltyBoxedArray = null;
		int i = 0, j = 0;
	
		if ((numOfTxnsPenaltyBoxed != null) && (numOfTxnsPenaltyBoxed.length > 0)) {
			
			numberOfTransactionsPenaltyBoxedArray = new JSONArray();
			
			for (i = 0; i < numOfTxnsPenaltyBoxed.length; i++) {
				
			    long[] row = numOfTxnsPenaltyBoxed[i];
			    
				JSONArray rowArray = null;
				
				if (row != null) {
					
				    rowArray = new JSONArray();

					for (j = 0; j < row.length; j++) {
						rowArray.add(row[j]);
					}
				}
				
				numberOfTransactionsPenaltyBoxedArray.add(rowArray);
			}
		}
		
		return numberOfTransactionsPenaltyBoxedArray;
	}
    
    /**
     * Has the same row-by-row shape as the penalty box table, but adds each cell as the raw
     * object, so every cell must be a value the JSON serializer accepts.
     */
    private JSONArray createWASPoolStatisticsArray(Object[][] wasPoolStatistics) {
		
        JSONArray wasPoolStatisticsArray = null;
		int i = 0, j = 0;
	
		if ((wasPoolStatistics != null) && (wasPoolStatistics.length > 0)) {
				
		    wasPoolStatisticsArray = new JSONArray();
			
		    for (i = 0; i < wasPoolStatistics.length; i++) {
				
			    Object[] row = wasPoolStatistics[i];
			    
				JSONArray rowArray = null;
				
				if (row != null) {
					
				    rowArray = new JSONArray();

					for (j = 0; j < row.length; j++) {
							
					    rowArray.add(row[j]);
					}
				}
				
				wasPoolStatisticsArray.add(rowArray);
			}
		}
		
		return wasPoolStatisticsArray;
	}
    
	/**
	 * Builds the code "13" message describing what was pushed down. It carries the client UUID,
	 * driverId, the new driver descriptor object (null without a map), the old and new driver
	 * profile names and versions, and the data source ids. Then come one combined driver and data
	 * source descriptor per data source, the old and new data source profile lists, and from
	 * protocol 8 the pool configuration status list.
	 */
	Message createLogPushDownApplicationMessage(
		String clientUUID,
		String driverId,
		Map<String, Object> newDriverDescriptorMap,
		String oldDriverProfileNameInEffect, String oldDriverProfileVersionInEffect,
		String newDriverProfileNameInEffect, String newDriverProfileVersionInEffect,
		String[] datasourceIds,
		Map<String, Object>[] newDataSourceDescriptorMaps,
		String[] oldDatasourceProfileNamesInEffect, String[] oldDatasourceProfileVersions, 
		String[] newDatasourceProfileNamesInEffect, String[] newDatasourceProfileVersions,
		HashMap<String, String>[] webspherePoolConfigStatus, int negotiatedControllerProtocol) {

		JSONArray jsonarray = new JSONArray();
		JSONObject driverDescriptorObj = null;
		JSONObject dataSourceDescriptorObj = null;
		JSONArray datasourceDescriptorMapsArray = null;
		JSONObject webspherePoolConfigStatusObj = null;
		JSONArray webspherePoolConfigStatusArray = null;
		
		jsonarray.add("13");

		jsonarray.add(clientUUID);
		jsonarray.add(driverId);
		
		if (newDriverDescriptorMap != null) {
			driverDescriptorObj = new JSONObject();
			setDriverDescriptorProperties(driverDescriptorObj, newDriverDescriptorMap);
		}

		jsonarray.add(driverDescriptorObj);

		jsonarray.add(oldDriverProfileNameInEffect);
		jsonarray.add(oldDriverProfileVersionInEffect);

		jsonarray.add(newDriverProfileNameInEffect);
		jsonarray.add(newDriverProfileVersionInEffect);

		jsonarray.add(JSONHelper.createJSONArrayFromStringArray(datasourceIds));

		// Each data source object repeats the driver descriptor, so the list is built only when
		// both maps are present; otherwise the slot is null. A null map entry becomes a null
		// element, keeping one element per input entry.
		if (newDataSourceDescriptorMaps != null && newDriverDescriptorMap != null) {
			datasourceDescriptorMapsArray = new JSONArray();
			for (int i = 0; i < newDataSourceDescriptorMaps.length; i++) {
				if (newDataSourceDescriptorMaps[i] != null) {
					dataSourceDescriptorObj = new JSONObject();
					setDriverDescriptorProperties(dataSourceDescriptorObj, newDriverDescriptorMap);
					// The server, port and database name are read back from the data source map
					// itself. dsDescriptorDBPort must be a Number there, since it is narrowed with
					// intValue.
					setDataSourceProperties(dataSourceDescriptorObj,
								    newDataSourceDescriptorMaps[i],
								    (String)newDataSourceDescriptorMaps[i].get("dsDescriptorDBServer"),
								    ((Number) newDataSourceDescriptorMaps[i].get("dsDescriptorDBPort")).intValue(),
								    (String)newDataSourceDescriptorMaps[i].get("dsDescriptorDBName"));
				}
				else {
					dataSourceDescriptorObj = null;
				}
				datasourceDescriptorMapsArray.add(dataSourceDescriptorObj);

			}
		}
		
		// Only the first of ClientProfileUtil.supportedWASDataSourceOrPoolProperties is copied for
		// each pool, under its own key; a null entry gives a null element. The list is built at
		// every protocol level but attached only from protocol 8.
		if (webspherePoolConfigStatus != null) {
			webspherePoolConfigStatusArray = new JSONArray();
			for (int i = 0; i < webspherePoolConfigStatus.length; i++) {
				if (webspherePoolConfigStatus[i] != null) {
					webspherePoolConfigStatusObj = new JSONObject();
					webspherePoolConfigStatusObj.put(ClientProfileUtil.supportedWASDataSourceOrPoolProperties[0], 
							webspherePoolConfigStatus[i].get(ClientProfileUtil.supportedWASDataSourceOrPoolProperties[0]));
					}
				else {
					webspherePoolConfigStatusObj = null;
				}
				webspherePoolConfigStatusArray.add(webspherePoolConfigStatusObj);

			}
		}
		
		
		// The slots from here on are the descriptor list, then the four data source profile lists,
		// then, last, the pool status list.
		jsonarray.add(datasourceDescriptorMapsArray);

		jsonarray.add(JSONHelper.createJSONArrayFromStringArray(oldDatasourceProfileNamesInEffect));
		jsonarray.add(JSONHelper.createJSONArrayFromStringArray(oldDatasourceProfileVersions));
		
		jsonarray.add(JSONHelper.createJSONArrayFromStringArray(newDatasourceProfileNamesInEffect));
		jsonarray.add(JSONHelper.createJSONArrayFromStringArray(newDatasourceProfileVersions));
		
		if(negotiatedControllerProtocol >= 8) {
			jsonarray.add(webspherePoolConfigStatusArray);
		}

		return new Message("ClientPropertyProcessor", ByteBuffer.wrap(JSONHelper.serializeToBytes(jsonarray)));
	}
}
