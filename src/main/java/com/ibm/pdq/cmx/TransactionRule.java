package com.ibm.pdq.cmx;

import java.io.Serializable;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * Supports transaction level configuration of performance data retrievals. This
 * is a non public API. Provided for reference only. May change in the future.
 * 
 */
public interface TransactionRule extends Serializable
{
	/**
	 * Maps a client info key to a penalty box Database. Each of the three constructors fixes one
	 * lookup flavor, and the arrays it receives are indexed by client info field 0..3, so each
	 * array needs at least four entries.
	 */
	public static class PenaltyBox implements Serializable {

		public static enum Flavor {patternedSubstringLookup, positionedSubstringLookup, literalLookup};
		private static final long serialVersionUID = 3603586781540027531L;

		private Flavor flavor_;
		
		private HashMap<ClientInfo, Database> hashMap_;
		private boolean[] clientInfoFieldsToIgnore_;
		private String[] substringExtractionPatternsForClientInfo_;
		private int[][] substringExtractionPositionsForClientInfo_;
		
		/**
		 * Being transient, this count is not serialized and comes back as 0 after deserialization.
		 */
		private transient long numberOfTransactionsThatMatchPenaltyBoxCriteria_; // non-serializable
		
		public PenaltyBox(HashMap<ClientInfo, Database> hashMap, boolean[] clientInfoFieldsToIgnore)
		{
			hashMap_ = hashMap;
			clientInfoFieldsToIgnore_ = clientInfoFieldsToIgnore;
			substringExtractionPatternsForClientInfo_ = null;
			
			flavor_ = Flavor.literalLookup;
		}

		public PenaltyBox(HashMap<ClientInfo, Database> hashMap, boolean[] clientInfoFieldsToIgnore, String[] substringExtractionPatternsForClientInfo)
		{
			hashMap_ = hashMap;
			clientInfoFieldsToIgnore_ = clientInfoFieldsToIgnore;
			substringExtractionPatternsForClientInfo_ = substringExtractionPatternsForClientInfo;
			
			flavor_ = Flavor.patternedSubstringLookup;
		}
		
		public PenaltyBox(HashMap<ClientInfo, Database> hashMap, boolean[] clientInfoFieldsToIgnore, int[][] substringExtractionPositionsForClientInfo)
		{
			hashMap_ = hashMap;
			clientInfoFieldsToIgnore_ = clientInfoFieldsToIgnore;
			substringExtractionPositionsForClientInfo_ = substringExtractionPositionsForClientInfo;
			
			flavor_ = Flavor.positionedSubstringLookup;
		}
		
		/**
		 * Returns null when no map entry matches. The key is built from the four fields after any
		 * substring extraction, with masked fields set to null.
		 */
		public com.ibm.pdq.cmx.Database getPenaltyBox(ClientInfo remappedClientInfo)
		{
			// prepare a ClientInfo key for lookup
			String[] matchedClientInfo = new String[4];	// define ClientInfo key for hashmap;
			Database penaltyBoxDatabase = null; 		// penalty box database from lookup
			
			boolean applyHash = true;
			
			int i;
			
			switch (flavor_)
			{
				case patternedSubstringLookup:
					for (i = 0; i < 4; i++){
						String remappedStr = remappedClientInfo.getInfoString(i);
						// A field with no pattern, or with a null value, is used as is.
						if ((substringExtractionPatternsForClientInfo_ != null) && (substringExtractionPatternsForClientInfo_[i] != null) && (remappedStr != null)){
							try
							{ 
								// The pattern is compiled on every call and must contain a
								// capturing group. If group(1) cannot be read, the exception is
								// caught and the slot is set to null.
								Pattern pattern = Pattern.compile(substringExtractionPatternsForClientInfo_[i]);
								Matcher match = pattern.matcher(remappedStr);
								if (match.find()){
									matchedClientInfo[i] = match.group(1);
								}
								else {
									// A field whose pattern finds nothing ends extraction at this
									// field.
									applyHash = false;
									break;
								}
							}
							catch (Exception e){
								matchedClientInfo[i] = null;
							}
							if (applyHash == false) {
								for (int j = 0; j < 4; j++) matchedClientInfo[j] = remappedClientInfo.getInfoString(j); 
							}
						}
						else {
							matchedClientInfo[i] = remappedClientInfo.getInfoString(i);
						}
					}
					break;
					
				case positionedSubstringLookup:
					for (i = 0; i < 4; i++){
						// Positions are start inclusive and end exclusive here. For example, {2,4}
						// applied to "ABCDEF" gives "CD". The Remapping class treats the end as
						// inclusive instead.
						try {
							if ((substringExtractionPositionsForClientInfo_ != null) && (substringExtractionPositionsForClientInfo_[i] != null)){
								int startIndex = substringExtractionPositionsForClientInfo_[i][0];
								int endIndex = substringExtractionPositionsForClientInfo_[i][1];
								String remappedStr = remappedClientInfo.getInfoString(i);
								if (remappedStr != null){
								// note that IndexOutOfBounds is not thrown if start index = length of string (if endIndex is greater, getSubstring fails)
									matchedClientInfo[i] = remappedStr.substring(startIndex, endIndex);
								}
								else {
									matchedClientInfo[i] = null;
								}
							}
							else {
								matchedClientInfo[i] = remappedClientInfo.getInfoString(i);
							}
						}
						catch (StringIndexOutOfBoundsException e)
						{
							applyHash = false;
							break;
						}
						catch (Exception e){
							matchedClientInfo[i] = null;
						}
						if (applyHash == false) {
							for (int j = 0; j < 4; j++) matchedClientInfo[j] = remappedClientInfo.getInfoString(j); 
						}
					}
					break;
					
				case literalLookup:
					matchedClientInfo[0] = remappedClientInfo.getUser();
					matchedClientInfo[1] = remappedClientInfo.getWorkstation();
					matchedClientInfo[2] = remappedClientInfo.getApplication();
					matchedClientInfo[3] = remappedClientInfo.getAccounting();
					break;
			}

			// Build a hash key with clientinfo after remapping
			ClientInfo lookupClientInfoKey = new ClientInfo(
					clientInfoFieldsToIgnore_[0]?null:matchedClientInfo[0],
							clientInfoFieldsToIgnore_[1]?null:matchedClientInfo[1],
									clientInfoFieldsToIgnore_[2]?null:matchedClientInfo[2],
											clientInfoFieldsToIgnore_[3]?null:matchedClientInfo[3]
							);

			// Look up penalty box database 
			penaltyBoxDatabase = hashMap_.get(lookupClientInfoKey);

			return penaltyBoxDatabase;
		}
		
		/**
		 * Return flavor of lookup represented by this object.
		 * 
		 * @return <code>Flavor</code> enum value representing the flavor of this penalty box lookup. 
		 */
		public Flavor getFlavor()
		{
			return flavor_;
		}

		/**
		 * Return hashMap of ClientInfo->Database against which ClientInfo values are looked up.
		 * 
		 * @return hashMap
		 */
		public HashMap<ClientInfo, Database> getHashMap()
		{
			return hashMap_;
		}
		
		/**
		 * Return list mask (in terms of booleans) of ClientInfo elements to ignore against which hashMap is searched. Indicates which client info elements (user, wks ...) to ignore during lookup in hashMap.
		 * 
		 * @return <code>boolean[]</code> whether to ignore or not a certain element
		 */
		public boolean[] getClientInfoFieldsToIgnore()
		{
			return clientInfoFieldsToIgnore_;
		}
		
		public String[] getSubstringExtractionPatternsForClientInfo()
		{
			return substringExtractionPatternsForClientInfo_;
		}
		
		/**
		 * Return the substring extraction positions (start, end) for each of the four client info values
		 * @return <code>int[][]</code> array of positions
		 */
		public int[][] getSubstringExtractionPositionsForClientInfo()
		{
			return substringExtractionPositionsForClientInfo_;
		}
		
		/**
		 * increment numberOfTransactions count for the penalty box stored in this object
		 */
		public void incrNumberOfTimesApplied(){
			// The count is not synchronized.
			numberOfTransactionsThatMatchPenaltyBoxCriteria_++;
		}
		
		/**
		 * Return the number of transactions that match the criteria of the penalty box stored in this object
		 * @return <code>long</code> numberOfTransactionsThatMatchPenaltyBoxCriteria_
		 */
		public long getNumberOfTransactionsThatMatchPenaltyBoxCriteria(){
			return numberOfTransactionsThatMatchPenaltyBoxCriteria_;
		}
		
		/**
		 * Reset the number of transactions that match this criteria to zero  
		 */
		public void resetNumberOfTimesApplied(){
			numberOfTransactionsThatMatchPenaltyBoxCriteria_ = 0;
		}
	}
	
	/**
	 * This is the non public class definition for rule supporting transaction remapping. Provided for reference only.
	 * 
	 *
	 */
	
	public static class Remapping implements Serializable {
		
		public static enum Flavor {patternedSubstringSubstitution, positionedSubstringSubstitution, literalSubstitution, literalSubstitutionWithPreliminaryPatternedSubstringExtraction, literalSubstitutionWithPreliminaryPositionedSubstringExtraction, unconditionalReplacement};
		private static final long serialVersionUID = 3074928350530646838L;
		
		private Flavor flavor_;
		private String[] substringExtractionPatternsForClientInfo_;
		private int[][] substringExtractionPositionsForClientInfo_;
		private String[] finalClientInfoSubstitutionPatterns_;
		/**
		 * Holds one entry per field. A value of -1 means the substitution is unconditional. Any
		 * other value names the field whose extracted value must be non-null for the substitution
		 * to go ahead.
		 */
		private int[] conditionsOfSubstitution_;
		private HashMap<ClientInfo, ClientInfo> hashMap_;
		private boolean[] clientInfoFieldsToIgnoreInKey_;


		/**
		 * constructor for patternedSubstringSubstitution flavor
		 * 
		 * @param substringExtractionPatternsForClientInfo
		 * @param finalClientInfoSubstitutionPatterns
		 * @param conditionsOfSubstitution
		 */
		public Remapping ( String[] substringExtractionPatternsForClientInfo, String[] finalClientInfoSubstitutionPatterns, int[] conditionsOfSubstitution)
		{
			flavor_ = Flavor.patternedSubstringSubstitution;
			substringExtractionPatternsForClientInfo_ = substringExtractionPatternsForClientInfo;
			finalClientInfoSubstitutionPatterns_ = finalClientInfoSubstitutionPatterns;
			conditionsOfSubstitution_ = conditionsOfSubstitution;
		}
		
		/**
		 * Constructor for positional substring substitution flavor
		 * 
		 * @param substringExtractionPositionsForClientInfo
		 * @param finalClientInfoSubstitutionPatterns
		 */
		public Remapping (int[][] substringExtractionPositionsForClientInfo, String[] finalClientInfoSubstitutionPatterns)
		{
			flavor_ = Flavor.positionedSubstringSubstitution;
			substringExtractionPositionsForClientInfo_ = substringExtractionPositionsForClientInfo;
			finalClientInfoSubstitutionPatterns_ = finalClientInfoSubstitutionPatterns;

		}
		
		/**
		 * constructor for literalSubstitution flavor
		 * 
		 * @param  hashMap
		 * @param  clientInfoFieldsToIgnoreInKey - list mask (in terms of booleans) of ClientInfo elements to ignore against which hashMap is searched. Indicates which client info elements (user, wks ...) to ignore during lookup in hashMap.
		 */
		public Remapping(HashMap<ClientInfo, ClientInfo> hashMap, boolean[] clientInfoFieldsToIgnoreInKey)
		{
			flavor_ = Flavor.literalSubstitution;
			hashMap_ = hashMap;
			clientInfoFieldsToIgnoreInKey_ = clientInfoFieldsToIgnoreInKey;
			
		}
		
		/**
		 *  constructor for literalSubstitutionWithPreliminaryPatternedSubstringExtraction flavor
		 *  
		 * @param hashMap
		 * @param clientInfoFieldsToIgnoreInKey
		 * @param substringExtractionPatternsForClientInfo
		 */
		public Remapping(HashMap<ClientInfo, ClientInfo> hashMap, boolean[] clientInfoFieldsToIgnoreInKey, String[] substringExtractionPatternsForClientInfo)
		{
			flavor_ = Flavor.literalSubstitutionWithPreliminaryPatternedSubstringExtraction;
			hashMap_ = hashMap;
			clientInfoFieldsToIgnoreInKey_ = clientInfoFieldsToIgnoreInKey;
			substringExtractionPatternsForClientInfo_ = substringExtractionPatternsForClientInfo;
		}
		
		public Remapping(HashMap<ClientInfo, ClientInfo> hashMap, boolean[] clientInfoFieldsToIgnoreInKey, int[][] substringExtractionPositionsForClientInfo)
		{
			flavor_ = Flavor.literalSubstitutionWithPreliminaryPositionedSubstringExtraction;
			hashMap_ = hashMap;
			clientInfoFieldsToIgnoreInKey_ = clientInfoFieldsToIgnoreInKey;
			substringExtractionPositionsForClientInfo_ = substringExtractionPositionsForClientInfo;
		}
		
		/**
		 * constructor for unconditionalReplacement flavor
		 * 
		 * @param  finalClientInfo
		 * @param  clientInfoFieldsToIgnoreInKey - list mask (in terms of booleans) of ClientInfo elements that should remain unchanged. 
		 */
		public Remapping(String [] finalClientInfo, boolean[] clientInfoFieldsToIgnoreInKey)
		{
			flavor_ = Flavor.unconditionalReplacement;
			finalClientInfoSubstitutionPatterns_ = finalClientInfo;
			clientInfoFieldsToIgnoreInKey_ = clientInfoFieldsToIgnoreInKey;
		}

		/**
		 * Returns a ClientInfo, or the original when nothing applies. If anything was substituted,
		 * substitutionOccured[0] is set to Boolean.TRUE, so the caller must pass an array of at
		 * least length 1 and treat an untouched slot as "no substitution".
		 */
		public ClientInfo remapClientInfo(ClientInfo originalClientInfo, Object[] substitutionOccured)
		{
	        int i = 0;
	        String[] matchedClientInfo = new String[4];
	        ClientInfo remappedClientInfo = null;
	        
	        boolean applyHash = true;
	        
			Pattern pattern;
			Matcher match;
			
			switch (flavor_){

				case patternedSubstringSubstitution: 
			        // For each client info field extract the pattern to be replaced
					for (i = 0; i < 4; i++){
						String originalStr = originalClientInfo.getInfoString(i);
						// A field with no pattern, or with a null value, gets a null extracted
						// value. Any %n that refers to it then stops substitution into that target
						// field.
						if ((substringExtractionPatternsForClientInfo_ != null) && (substringExtractionPatternsForClientInfo_[i] != null) && (originalStr != null)){
							try {
								pattern = Pattern.compile(substringExtractionPatternsForClientInfo_[i]);
								match = pattern.matcher(originalClientInfo.getInfoString(i));
								if (match.find()){
									matchedClientInfo[i] = match.group(1);
								}
							}
							catch (Exception e){
								matchedClientInfo[i] = null;
							}
						}
						else {
							matchedClientInfo[i] = null;
						}
					} 
			        remappedClientInfo = substitutePatterns(matchedClientInfo,originalClientInfo, flavor_, substitutionOccured);
					break;	
				
				case positionedSubstringSubstitution: 
					for (i = 0; i < 4; i++){
						try{
							if ((substringExtractionPositionsForClientInfo_ != null) && (substringExtractionPositionsForClientInfo_[i] != null)){
								int startIndex = substringExtractionPositionsForClientInfo_[i][0];
								int endIndex = substringExtractionPositionsForClientInfo_[i][1];
								String originalStr = originalClientInfo.getInfoString(i);
								if (originalStr != null){
									// At this time, we are bypassing IndexOutofBoundsException
									matchedClientInfo[i] = originalStr.substring(startIndex, endIndex+1);
								}
								else {
									matchedClientInfo[i] = null;
								}
							}
							else{
								matchedClientInfo[i] = null;
							}
						}
						catch (Exception e){
							matchedClientInfo[i] = null;
						}
					}
			        remappedClientInfo = substitutePatterns(matchedClientInfo,originalClientInfo, flavor_, substitutionOccured);
					break;
					
				case literalSubstitution: // no substring extraction from client info.
					ClientInfo lookupClientInfoKey;
					lookupClientInfoKey = new ClientInfo(
							clientInfoFieldsToIgnoreInKey_[0]?null:originalClientInfo.getInfoString(0),
							clientInfoFieldsToIgnoreInKey_[1]?null:originalClientInfo.getInfoString(1),
							clientInfoFieldsToIgnoreInKey_[2]?null:originalClientInfo.getInfoString(2),
							clientInfoFieldsToIgnoreInKey_[3]?null:originalClientInfo.getInfoString(3)
							);

					// With no map, or no matching entry, the original instance is returned
					// unchanged.
					if (hashMap_ != null) remappedClientInfo = hashMap_.get(lookupClientInfoKey);
					if (remappedClientInfo == null) {
						remappedClientInfo = originalClientInfo;
					}
					else {
						substitutionOccured[0] = true;
					}
					break;
					
				case unconditionalReplacement: 
					remappedClientInfo = new ClientInfo(clientInfoFieldsToIgnoreInKey_[0]?originalClientInfo.getInfoString(0):finalClientInfoSubstitutionPatterns_[0],  
							clientInfoFieldsToIgnoreInKey_[1]?originalClientInfo.getInfoString(1):finalClientInfoSubstitutionPatterns_[1],  
							clientInfoFieldsToIgnoreInKey_[2]?originalClientInfo.getInfoString(2):finalClientInfoSubstitutionPatterns_[2],  
							clientInfoFieldsToIgnoreInKey_[3]?originalClientInfo.getInfoString(3):finalClientInfoSubstitutionPatterns_[3]); 
					// This is flagged even when every field is masked.
					substitutionOccured[0] = true;
					break;
					
				case literalSubstitutionWithPreliminaryPatternedSubstringExtraction: // substring extraction first and then matching entire string against map
					for (i = 0; i < 4; i++){
						String maskedStr = originalClientInfo.getInfoString(i);
						// A null field stays null in the lookup key.
						if (maskedStr == null){
							matchedClientInfo[i] = null;
						}
						else if ((substringExtractionPatternsForClientInfo_ != null) && (substringExtractionPatternsForClientInfo_[i] != null)){
							try
							{ 
								pattern = Pattern.compile(substringExtractionPatternsForClientInfo_[i]);
								match = pattern.matcher(maskedStr);
								if (match.find()){
									matchedClientInfo[i] = match.group(1);
								}
								else {
									// One non-matching pattern leaves the whole ClientInfo
									// unmapped.
									applyHash = false;
									break;
								}
							}
							catch (Exception e){
								matchedClientInfo[i] = null;
							}
						}
						else {
							matchedClientInfo[i] = originalClientInfo.getInfoString(i);
						}
					}
					if (applyHash) {
						lookupClientInfoKey = new ClientInfo(
								clientInfoFieldsToIgnoreInKey_[0]?null:matchedClientInfo[0],
										clientInfoFieldsToIgnoreInKey_[1]?null:matchedClientInfo[1],
												clientInfoFieldsToIgnoreInKey_[2]?null:matchedClientInfo[2],
														clientInfoFieldsToIgnoreInKey_[3]?null:matchedClientInfo[3]
										);
						try {							
							if (hashMap_ != null) {
								remappedClientInfo = hashMap_.get(lookupClientInfoKey);
	
								// Patterns need to be substituted; so build a new ClientInfo with hashMap returned ClientInfo values and unprocessed ClientInfo values used for null pattern values in hashMap's ClientInfo values.
								if (remappedClientInfo != null) {
									remappedClientInfo = new ClientInfo(
											remappedClientInfo.getInfoString(0) == null?originalClientInfo.getInfoString(0):remappedClientInfo.getInfoString(0),
											remappedClientInfo.getInfoString(1) == null?originalClientInfo.getInfoString(1):remappedClientInfo.getInfoString(1),
											remappedClientInfo.getInfoString(2) == null?originalClientInfo.getInfoString(2):remappedClientInfo.getInfoString(2),
											remappedClientInfo.getInfoString(3) == null?originalClientInfo.getInfoString(3):remappedClientInfo.getInfoString(3)
											);
									substitutionOccured[0] = true;
								}
								else {
									remappedClientInfo = originalClientInfo;
								}
							}
						}
						catch (Exception e){
							remappedClientInfo = originalClientInfo;
						}
					}
					else {
						remappedClientInfo = originalClientInfo;
					}
					break;
				case literalSubstitutionWithPreliminaryPositionedSubstringExtraction: // substring extraction first and then matching entire string against map
					for (i = 0; i < 4; i++){
						String maskedStr = originalClientInfo.getInfoString(i);
						if (maskedStr == null){
							matchedClientInfo[i] = null;
						}
						else if ((substringExtractionPositionsForClientInfo_ != null) && (substringExtractionPositionsForClientInfo_[i] != null)){
							try {
								int startIndex = substringExtractionPositionsForClientInfo_[i][0];
								int endIndex = substringExtractionPositionsForClientInfo_[i][1];
								// note that IndexOutOfBounds is not thrown if start index = length of string (if endIndex is greater, getSubstring fails)
								if (maskedStr.substring(startIndex, endIndex+1) != null){
									matchedClientInfo[i] = maskedStr.substring(startIndex,endIndex+1);
								}
							}
							catch (StringIndexOutOfBoundsException e)
							{
								applyHash = false;
								break;
							}
							catch (Exception e) {
								matchedClientInfo[i] = null;
							}
						}
						else {
							matchedClientInfo[i] = originalClientInfo.getInfoString(i);
						}
					}
					if (applyHash) {
						ClientInfo lookupClientInfoKey1 = new ClientInfo(
								clientInfoFieldsToIgnoreInKey_[0]?null:matchedClientInfo[0],
										clientInfoFieldsToIgnoreInKey_[1]?null:matchedClientInfo[1],
												clientInfoFieldsToIgnoreInKey_[2]?null:matchedClientInfo[2],
														clientInfoFieldsToIgnoreInKey_[3]?null:matchedClientInfo[3]
										);
						try {							
							if (hashMap_ != null) {
								remappedClientInfo = hashMap_.get(lookupClientInfoKey1);
	
								// Patterns need to be substituted; so build a new ClientInfo with hashMap returned ClientInfo values and unprocessed ClientInfo values used for null pattern values in hashMap's ClientInfo values.
								if (remappedClientInfo != null) {
									remappedClientInfo = new ClientInfo(
											remappedClientInfo.getInfoString(0) == null?originalClientInfo.getInfoString(0):remappedClientInfo.getInfoString(0),
											remappedClientInfo.getInfoString(1) == null?originalClientInfo.getInfoString(1):remappedClientInfo.getInfoString(1),
											remappedClientInfo.getInfoString(2) == null?originalClientInfo.getInfoString(2):remappedClientInfo.getInfoString(2),
											remappedClientInfo.getInfoString(3) == null?originalClientInfo.getInfoString(3):remappedClientInfo.getInfoString(3)
											);
									substitutionOccured[0] = true;
								}
								else {
									remappedClientInfo = originalClientInfo;
								}
							}
						}
						catch (Exception e){
							remappedClientInfo = originalClientInfo;
						}
					}
					else {
						remappedClientInfo = originalClientInfo;
					}
					break;
			}
			
			return remappedClientInfo;
	
		}
		
		// This is a helper method. Should not be called directly. 
		private ClientInfo substitutePatterns(String[] matchedClientInfo, ClientInfo originalCientInfo, Flavor flavor, Object[] flags) 
		{

			int index = -1,  subscript = -1;
			int len;
			char ch;

			StringBuilder workBuf = new StringBuilder();
			String[] finalClientInfo = new String[4];
			// A field counts as remapped unless it is reset to the original below, even if its
			// template contains no "%".
			boolean[] remapStatus = {true,true,true,true};

			for(int i = 0; i < 4; i++){

				if  (finalClientInfoSubstitutionPatterns_[i] != null) {
					finalClientInfo[i] = finalClientInfoSubstitutionPatterns_[i];
				}
				else {  // do not allow null remapping for any client Info.
					finalClientInfo[i] = originalCientInfo.getInfoString(i);
					remapStatus[i] = false;
					continue;   // skip and continue with next client info	
				}
				
				len = finalClientInfoSubstitutionPatterns_[i].length();
				
				// Each search resumes after the last "%" found, in the string as rewritten so far.
				// After a substitution it resumes after the substituted text, which is not scanned again.
				for (
						// start search for substitute pattern, %
						index = finalClientInfo[i].indexOf("%"); 

						// find each instance of substitute pattern %n, within a given client info field
						index != -1;

						// increment the index to search for pattern, % and prevent infinite looping
						index = finalClientInfo[i].indexOf("%", index+1)
				)
				{
					subscript = -1;
					try {
						ch = finalClientInfo[i].charAt(index+1);  // Grab the character at the next location and get numeric value if the char is a digit. 
						// getNumericValue returns -1 for characters that are not digits and 10 or
						// more for letters. Any such "%" is left as literal text.
						subscript = Character.getNumericValue(ch);
					}
					catch (NumberFormatException | IndexOutOfBoundsException nfe) {  // also a "%" that ends the template
						finalClientInfo[i] = originalCientInfo.getInfoString(i);
						remapStatus[i] = false;
						break;
					}
					if(subscript < 0 || subscript > 3){
						// this is not a substitutable pattern (% followed by a integer >=0 and <=3). So, try to find next occurrence of %	
					}
					else{
						// substitute the pattern in the string
						len = finalClientInfo[i].length();
						// Two characters, "%" and its digit, are replaced. Everything before index
						// is copied, and then everything from index+2 onward.
						workBuf.append(finalClientInfo[i].substring(0,index));  // beginning of string
						if (flavor == Flavor.patternedSubstringSubstitution){
							int conditionIndex = conditionsOfSubstitution_[i];
							if (conditionIndex < 0 || conditionIndex > 4) conditionIndex = -1;
							// This test reads the raw entry, not the adjusted conditionIndex.
							if (conditionsOfSubstitution_[i] == -1) {
								workBuf.append(matchedClientInfo[subscript]);
							}
							else {
								// Substitution condition at client info field i includes substitution given in a certain field, conditionIndex; if the condition field itself is null, we need to cease subsitution.
								if (matchedClientInfo[conditionIndex] == null) {
									finalClientInfo[i] = originalCientInfo.getInfoString(i);
									remapStatus[i] = false;
									break;
								}
								else { // lookup  of remapping field is legal i.e. not null. But, remapping field is null, signal this with "null"  
									// Once the condition field is present, a missing source value
									// is written out as the literal text "null" instead of
									// aborting.
									if (matchedClientInfo[subscript] == null) workBuf.append("null");
									else workBuf.append(matchedClientInfo[subscript]);
								}
							}
						}
						else {
							// cease remapping if the pattern to be remapped is null
							if (matchedClientInfo[subscript] == null) {
								finalClientInfo[i] = originalCientInfo.getInfoString(i);
								remapStatus[i] = false;
								break;
							}
							workBuf.append(matchedClientInfo[subscript]);
						}
						workBuf.append(finalClientInfo[i].substring(index+2, len));	// remainder of string
						finalClientInfo[i] = workBuf.toString();
						index += finalClientInfo[i].length() - len + 1;	// the next search starts after the substituted text
						// The buffer is shared across fields and iterations, so it is cleared
						// after each use.
						workBuf.setLength(0);					
					}
				} 
				
			}
			
			// Flag a substitution if any field was remapped
			for(int i = 0; i < 4; i++){
				// flags[0] is only ever set to true here, never to false, so the caller's earlier
				// value survives when no field was remapped.
				if (remapStatus[i]){
					flags[0] = true;
					break;
				}
			}
			
			ClientInfo remappedClientInfo = new ClientInfo(finalClientInfo[0], finalClientInfo[1],finalClientInfo[2],finalClientInfo[3]);
			return remappedClientInfo;
		}	

		/**
		 * Return flavor of remapping represented by this object.
		 * 
		 * @return <code>Flavor</code> enum value representing the flavor of this remapping. 
		 */
		public Flavor getFlavor()
		{
			return flavor_;
		}

		/**
		 * Return substring extraction patterns for each of the four elements of client info.
		 * 
		 * @return <code>String[]</code> array of patterns.
		 */
		public String[] getSubstringExtractionPatternsForClientInfo()
		{
			return substringExtractionPatternsForClientInfo_;
		}
		
		public int[][] getSubstringExtractionPositionsForClientInfo()
		{
			return substringExtractionPositionsForClientInfo_;
		}
		
		/**
		 * Return final substitution patterns for each of the four elements of client info.
		 * 
		 * @return <code>String[]</code> array of patterns.
		 */
		public String[] getFinalClientInfoSubstitutionPatterns()
		{
			return finalClientInfoSubstitutionPatterns_;
		}
		
		/**
		 * Return conditions of substitution for each of the four elements of client info for pattern substitution remapping.
		 * 
		 * @return <code>int[]</code> array of condition field indexes.
		 */
		public int[] getConditionsOfSubstitution()
		{
			return conditionsOfSubstitution_;
		}
		
		/**
		 * Return hashMap of ClientInfo->ClientInfo  against which ClientInfo values are mapped to other values.
		 * 
		 * @return hashMap
		 */
		public HashMap<ClientInfo, ClientInfo> getHashMap()
		{
			return hashMap_;
		}

		/**
		 * Return list mask (in terms of booleans) of ClientInfo elements to ignore against which hashMap is searched. Indicates which client info elements (user, wks ...) to ignore during lookup in hashMap.
		 * 
		 * @return <code>boolean[]</code> whether to ignore or not a certain element
		 */
		public boolean[] getClientInfoFieldsToIgnoreInKey()
		{
			return clientInfoFieldsToIgnoreInKey_;
		}
	}
}
