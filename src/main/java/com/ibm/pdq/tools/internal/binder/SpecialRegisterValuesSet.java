/*
 * Builds, caches and describes the special register vectors of parsed pureQuery xml files. Each
 * vector becomes an object holding the raw register string, the bind options derived from it and a
 * bracketed observed-bind-props comment that records warning conditions.
 * getContentForSpecialRegisterValuesSetId is the entry point. It gets the raw string from
 * getSpecialRegisterVal, which loads every specialRegValue of a file once per XmlFileHelper. It
 * then parses the registers and caches the result per helper and id. Both caches hold their
 * XmlFileHelper keys weakly, so a helper's entries can be dropped once nothing else references
 * that helper. addXmlFileLocations gathers "path":id locations from other instances into this one.
 * compareTo orders instances by their first location, and getObservedBindPropsComment can expand
 * the id token into all gathered locations.
 */
package com.ibm.pdq.tools.internal.binder;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Natural ordering is by the smallest stored location, split into its quoted path and its numeric
 * id, not by register content.
 */
class SpecialRegisterValuesSet implements Comparable<SpecialRegisterValuesSet>
{
  // ----------------- BEGIN static members ---------------------------------------------------------------------------------------------------------

  private static final Map<XmlFileHelper, Map<Integer, SpecialRegisterValuesSet>> specialRegIdToSpecialRegisterValuesSetObjectMaps_ =
						Collections.synchronizedMap(new WeakHashMap<XmlFileHelper, Map<Integer, SpecialRegisterValuesSet>>());

  /**
   * Raw specialRegisterVectorValue strings, keyed by id within each XmlFileHelper.
   * getSpecialRegisterVal fills an inner map completely the first time it sees a helper, and it
   * locks this map around the compound get and put.
   */
  private static final Map<XmlFileHelper, Map<Integer, String>> specialRegIdToSpecialRegValuesSetStringMaps_ =
		  				Collections.synchronizedMap(new WeakHashMap<XmlFileHelper, Map<Integer, String>>());


  // ------------------ END static members ----------------------------------------------------------------------------------------------------------



  // ------------------ BEGIN static members ---------------------------------------------------------------------------------------------------------

  // In the string format which is generated for allXmlFileLocations_, the path is surrounded with quotes. Between the quoted literal path and the
  // specialRegValueId is a colon so that we can readily find and parse out the specialRegValueId by looking for the last colon.
  private static final char pureQueryXmlPathAndIDSeparator = ':';


  // ------------------ END static members ----------------------------------------------------------------------------------------------------------



  // ------------------ BEGIN private instance member variables --------------------------------------------------------------------------------------

  private final String observedBindPropsComment_;

  // ------------------ END private instance member variables ----------------------------------------------------------------------------------------



  // ------------------ BEGIN public read-only instance member variables --------------------------------------------------------------------


  public final boolean warningFound_;

  /**
   * The specialRegisterVectorValue attribute exactly as read, including any whitespace; only the
   * individual register values are right-trimmed during parsing.
   */
  public final String specialRegistersString_;

  /**
   * Empty when no register maps to a bind option; otherwise the BIND_OPTIONS external option name
   * followed by the space-separated options inside double quotes.
   */
  public final String bindOptionsStringIncludeKey_;

  /**
   * The same options as bindOptionsStringIncludeKey_ but without the key and surrounding quotes,
   * with every double quote already removed; empty when no option was derived.
   */
  public final String bindOptionsValue_;

  /**
   * True when at least one register name matched none of DECFLOAT ROUNDING, PATH, PRECISION,
   * SCHEMA, SQLID or UNTRACKED_SET.
   */
  public final boolean foundUnrecognizedSpecialRegisters_;


  // ------------------ END public read-only instance member variables ----------------------------------------------------------------------



  // ------------ BEGIN instance members --------------------------------------------------------------------------------------------------

  // The locations ("filePath":specialRegValueId) of all the xml files which use these special register values.
  private final TreeSet<String> allXmlFileLocations_ = new TreeSet<String>();


  /**
   * Only called from getContentForSpecialRegisterValuesSetId, and the new object starts with
   * exactly one location.
   */
  private SpecialRegisterValuesSet(int id, String xmlFilePath, boolean warningFound, String specialRegistersString,
		  							String bindOptionsStringIncludeKey, String bindOptionsValue,
		  							String observedBindPropsComment, boolean foundUnrecognizedSpecialRegisters)
  {
    warningFound_ = warningFound;
    specialRegistersString_ = specialRegistersString;
    this.bindOptionsStringIncludeKey_ = bindOptionsStringIncludeKey;
    this.bindOptionsValue_ = bindOptionsValue;
    this.observedBindPropsComment_ = observedBindPropsComment;
    foundUnrecognizedSpecialRegisters_ = foundUnrecognizedSpecialRegisters;

    // The location has the form "path":id, for example "/a/b.xml":3. Because the id comes after
    // the last colon, colons inside the path (such as a drive letter) do not confuse the parsing
    // in getFirstLocationPathAndId.
    allXmlFileLocations_.add(new StringBuilder().append('"').append(xmlFilePath).append("\"")
												.append(pureQueryXmlPathAndIDSeparator).append(id).toString());
  }


  /**
   * Orders by the path of the first xml file location, then by its specialRegValueId.
   */
  public int compareTo(SpecialRegisterValuesSet o) {
	// The same two output arrays are reused for both objects, so each result is copied into locals
	// before the second call overwrites the arrays.
	String[] path = new String[1]; // Trick to return two values in different output parameters
	int[] id = new int[1];  // Trick to return two values in different output parameters
    getFirstLocationPathAndId(path, id);
    String thisFile = path[0];
    int thisId = id[0];
    o.getFirstLocationPathAndId(path, id);
    String otherFile = path[0];
    int otherId = id[0];
    // The comparison is by path first, with the quotes kept. On a tie the id difference decides,
    // so ids 3 and 5 give -2.
    int comparison = thisFile.compareTo(otherFile);
    if (0 == comparison) {
      comparison = thisId - otherId;
    }
    return comparison;
  }


  /**
   * Shared by all instances. It is handed out and then decremented each time a location has no
   * parseable id, giving -1, -2, and so on.
   */
  private static int uniqueId = -1;


  /**
   * Extract the path and the id of the first entry of the allXmlFileLocations_ collection.
   *
   * @param path (output) file location without unique identifier to support the ordering
   * @param id   (output) id to complete the ordering along with the file location
   */
  private void getFirstLocationPathAndId(String[] path, int[] id) {
    // TreeSet.first() returns the lexicographically smallest location. The set is never empty
    // because the constructor always adds one entry.
    String pathString = allXmlFileLocations_.first();

    Integer idInt = null;
    // For "/x.xml":7 the last colon precedes 7, so the id becomes 7 and the path becomes "/x.xml"
    // with its quotes kept. A suffix that cannot be parsed leaves the id null, but the path is
    // still cut at the colon.
    int lastIndexOfColon = pathString.lastIndexOf(pureQueryXmlPathAndIDSeparator);
    if (0 <= lastIndexOfColon) {
      try {  idInt = Integer.parseInt( pathString.substring(lastIndexOfColon + 1) );  } catch (Throwable t) { /* leave null */  }
      pathString = pathString.substring(0, lastIndexOfColon);
    }
    // With no id, every call draws a fresh negative number from uniqueId.
    if (null == idInt) {
      // Return a different unique id for each object which does not have one,
      // therefore even if two objects have the same location path and no ID
      // they will have differing uniqueIds.
      idInt = uniqueId--;
    }
    path[0] = pathString;
    id[0] = idInt;
  }

  /**
   * TreeSet.addAll collapses duplicate locations and keeps every location in sorted order.
   */
  public void addXmlFileLocations(SpecialRegisterValuesSet otherSopecialRegisterValuesSet) {
	allXmlFileLocations_.addAll(otherSopecialRegisterValuesSet.allXmlFileLocations_);
  }


  /**
   * Returns the observedBindPropsComment for these special register values.
   *
   * @param isDefaultOptions true if the default options combination is being processed
   * @return when isDefaultOptions is true, the comment with the specialRegValueId value replaced by the list of all xml file locations,
   *   otherwise the stored observedBindPropsComment_
   */
  public String getObservedBindPropsComment(boolean isDefaultOptions) {
    String modifiedComment;

	// Rewriting happens only for the default options combination with a non-empty comment; in
	// every other case the stored comment is returned unchanged.
	if (isDefaultOptions && (null != observedBindPropsComment_) && (0 < observedBindPropsComment_.length())) {
	  // Replace the specialRegValueId value with the comma separated list of all xml file locations.
	  final Matcher specialRegValueIdMatcher = ObservedBindPropsGenerator.pattern_token_specialRegValueId_.matcher(observedBindPropsComment_);
	  // Only the first token found is rewritten. Group 1 is taken to be the id value inside that
	  // token.
	  if (specialRegValueIdMatcher.find()) {
	    final StringBuilder modifiedCommentBuffer = new StringBuilder();
		final MatchResult matchResult = specialRegValueIdMatcher.toMatchResult();
		final int idStart = matchResult.start(1);
		final int idEnd = matchResult.end(1);
		// start(1) is -1 when group 1 took no part in the match, and then the comment is left
		// unchanged.
		if (0 <= idStart) {
		  modifiedCommentBuffer.append(observedBindPropsComment_.substring(0, idStart));
		  boolean locationAdded = false;
		  // The id is replaced by all locations in sorted order joined by commas. For example, id
		  // 3 becomes "a.xml":3,"b.xml":1.
		  for (String xmlFileLocation : allXmlFileLocations_) {
			if (locationAdded) {
			  modifiedCommentBuffer.append(',');
			}
            modifiedCommentBuffer.append(xmlFileLocation);
        	locationAdded = true;
		  }
		  modifiedCommentBuffer.append(observedBindPropsComment_.substring(idEnd));
		  modifiedComment = modifiedCommentBuffer.toString();
		} else {
		  modifiedComment = observedBindPropsComment_;
		}
	  } else {
	    modifiedComment = observedBindPropsComment_;
	  }
	} else {
	  modifiedComment = observedBindPropsComment_;
	}

	return modifiedComment;
  }


  /**
   * Returns the cached SpecialRegisterValuesSet for the specialRegValueId of the given xml file, creating it on first use.
   * Returns null if the xml file has no special register values with this id.
   */
  public static synchronized SpecialRegisterValuesSet getContentForSpecialRegisterValuesSetId(String pureQueryXmlFilePath, XmlFileHelper xmlFileHelper,
		  																			int specialRegisterVectorId) {
    SpecialRegisterValuesSet thisSRValuesSet;

    // The method is already class-synchronized, and this lock also makes the get, create and put
    // sequence on the shared map atomic.
    synchronized (specialRegIdToSpecialRegisterValuesSetObjectMaps_) {

      Map<Integer, SpecialRegisterValuesSet> specialRegIdToSpecialRegisterValuesSetObjectMapForThisPureQueryXmlFile =
		  	  specialRegIdToSpecialRegisterValuesSetObjectMaps_.get(xmlFileHelper);
      // Only non-null results are ever stored, so a cache hit always returns a built object.
      if ((null != specialRegIdToSpecialRegisterValuesSetObjectMapForThisPureQueryXmlFile)
          && specialRegIdToSpecialRegisterValuesSetObjectMapForThisPureQueryXmlFile.containsKey(specialRegisterVectorId)) {
        thisSRValuesSet = specialRegIdToSpecialRegisterValuesSetObjectMapForThisPureQueryXmlFile.get(specialRegisterVectorId);
      } else {
    	// The per-file map is created on first use, even when the lookup that follows finds
    	// nothing.
    	if (null == specialRegIdToSpecialRegisterValuesSetObjectMapForThisPureQueryXmlFile) {
    		specialRegIdToSpecialRegisterValuesSetObjectMapForThisPureQueryXmlFile = new HashMap<Integer, SpecialRegisterValuesSet>();
    		specialRegIdToSpecialRegisterValuesSetObjectMaps_.put(xmlFileHelper, specialRegIdToSpecialRegisterValuesSetObjectMapForThisPureQueryXmlFile);
    	}

        String specialRegisterVectorValue = getSpecialRegisterVal(xmlFileHelper, specialRegisterVectorId);
        // An id absent from the file yields null. The null is not cached, so a later call with
        // that id repeats the lookup.
        if (null == specialRegisterVectorValue) {
        	thisSRValuesSet = null;
        } else {

        	final Matcher specialRegisterVectorFullMatcher = StaticProfileConstants.specialRegisterVectorFullPat.matcher(specialRegisterVectorValue);
        	// The whole string must match the full vector pattern before its registers are
        	// scanned; otherwise the tools-only exception with message code 11064 is thrown.
        	if ( ! specialRegisterVectorFullMatcher.matches()) {
        		throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_XML_ATTRIBUTE_OF_ELEMENT_VALUE_WRONG", "specialRegValue",
        						"specialRegValueId", specialRegisterVectorId, specialRegisterVectorValue, "specialRegisterVectorValue"),
        					null, 11064);
        	}

        	final StringBuilder bindOptionsForThisSRVectorBuffer = new StringBuilder();
        	// These accumulate across all registers because the warnings compare SQLID with SCHEMA
        	// and report the divide scale only after the loop ends.
        	String currentSCHEMA = null;
        	String currentSQLID = null;
        	boolean foundUntrackedSet = false;
        	String minimumDivideScale = null;
        	final StringBuilder unrecognizedSpecialRegisters = new StringBuilder();

        	final Matcher specialRegisterVectorSingleRegisterMatcher = StaticProfileConstants.specialRegisterVectorSingleRegisterPat.matcher(specialRegisterVectorValue);
        	// Each find gives a register name in group 1 and its value in group 2. Trailing
        	// whitespace is trimmed from the value before use.
        	while (specialRegisterVectorSingleRegisterMatcher.find()) {
        		final String registerName = specialRegisterVectorSingleRegisterMatcher.group(1);
        		final String registerValue = trimRight( specialRegisterVectorSingleRegisterMatcher.group(2) );
        		final String bindOptionKey;
        		final String bindOptionValue;
        		// Four registers map to bind options: DECFLOAT ROUNDING to ROUNDING, PATH to
        		// FUNCPATH, PRECISION to DEC and SCHEMA to QUALIFIER. SQLID and UNTRACKED_SET only
        		// feed warnings, and every other name is recorded as unrecognized.
        		if ("DECFLOAT ROUNDING".equals(registerName)) {
        			bindOptionKey = "ROUNDING";
        			bindOptionValue = StaticProfileConstants.convertSpecialRegisterSetValueToBindOptionValue_DECFLOATROUNDING(registerValue.toUpperCase());
        		}
        		else if ("PATH".equals(registerName)) {
        			bindOptionKey = "FUNCPATH";
        			bindOptionValue = registerValue;
        		}
        		else if ("PRECISION".equals(registerName)) {
        			bindOptionKey = "DEC";
        			final StringBuilder minimumDivideScaleBuffer = new StringBuilder();
        			// The conversion fills the buffer as an output parameter when it reports a
        			// minimum divide scale; that value later becomes a warning token.
        			bindOptionValue = StaticProfileConstants.convertSpecialRegisterSetValueToBindOptionValue_PRECISION(registerValue.toUpperCase(), minimumDivideScaleBuffer);
        			if (0 < minimumDivideScaleBuffer.length()) {
        				minimumDivideScale = minimumDivideScaleBuffer.toString();
        			}
        		}
        		else if ("SCHEMA".equals(registerName)) {
        			currentSCHEMA = registerValue;
        			bindOptionKey = "QUALIFIER";
        			bindOptionValue = currentSCHEMA;
        		}
        		else if ("SQLID".equals(registerName)) {
        			// SQLID is kept only so that it can be compared with SCHEMA after the loop.
        			currentSQLID = registerValue;
        			bindOptionKey = null;
        			bindOptionValue = null;
        		}
        		else if ("UNTRACKED_SET".equals(registerName)) {
        			// Boolean.valueOf is true only for "true" in any letter case; any other value
        			// leaves the flag unchanged.
        			if (Boolean.valueOf(registerValue)) {
        				foundUntrackedSet = true;
        			}
        			bindOptionKey = null;
        			bindOptionValue = null;
        		}
        		else {
        			bindOptionKey = null;
        			bindOptionValue = null;
        			// Unrecognized names are joined by commas and go only into the comment, never
        			// into the bind options.
        			if (0 < unrecognizedSpecialRegisters.length()) {
        				unrecognizedSpecialRegisters.append(',');
        			}
        			ObservedBindPropsGenerator.addTokenInObservedBindPropsFormat(unrecognizedSpecialRegisters, registerName, null, false);
        		}
              if (null != bindOptionKey) {
                // A space goes between option tokens but never before the first one.
                final boolean precedeWithSpace = (0 < bindOptionsForThisSRVectorBuffer.length());
                ObservedBindPropsGenerator.addTokenInObservedBindPropsFormat(bindOptionsForThisSRVectorBuffer, bindOptionKey, bindOptionValue,
                                                                             precedeWithSpace);
              }
            }

            // Remove all double quotes from the bind options.
            int startOfSearch = 0;
            int indexOfQuote;
            // After a delete, the next character shifts into the deleted position, so the search
            // resumes at that same index rather than one past it.
            while (-1 != (indexOfQuote = bindOptionsForThisSRVectorBuffer.indexOf("\"", startOfSearch))) {
                bindOptionsForThisSRVectorBuffer.delete(indexOfQuote, indexOfQuote + 1);
        		startOfSearch = indexOfQuote;
        	}

            // Captured after the quotes are removed but before the key and enclosing quotes are
            // added.
            final String bindOptionsValue = bindOptionsForThisSRVectorBuffer.toString();

        	// Wrapping happens only when there is content, so a vector that yields no options
        	// gives empty strings for both fields.
        	if (0 < bindOptionsForThisSRVectorBuffer.length()) {
        		bindOptionsForThisSRVectorBuffer.insert(0, PossibleArgs.BIND_OPTIONS.externalOptionName() + " \"");
        		bindOptionsForThisSRVectorBuffer.append('"');
        	}

        	final String bindOptionsStringIncludeKey = bindOptionsForThisSRVectorBuffer.toString();

        	final StringBuilder observedBindPropsComment = new StringBuilder();
        	boolean foundWarningCondition = false;
        	// The comment always opens with the specialRegValueId token, which
        	// getObservedBindPropsComment may later replace with the list of locations.
        	observedBindPropsComment.append('[');
        	final boolean precedeWithSpace = false;
        	ObservedBindPropsGenerator.addTokenInObservedBindPropsFormat(observedBindPropsComment, "specialRegValueId", Integer.toString(specialRegisterVectorId),
        																	precedeWithSpace);
            // Each of four conditions adds a token and sets the warning flag: a minimum divide
            // scale, SQLID set and different from SCHEMA, unrecognized registers, or UNTRACKED_SET
            // being true.
            if (null != minimumDivideScale) {
           	  foundWarningCondition = true;
           	  ObservedBindPropsGenerator.addTokenInObservedBindPropsFormat(observedBindPropsComment, "minimumDivideScale", minimumDivideScale, true);
            }
            // SQLID set while no SCHEMA register was seen also counts, because equals(null)
            // returns false.
            if ((null != currentSQLID) && ( ! currentSQLID.equals(currentSCHEMA))) {
           	  foundWarningCondition = true;
           	  ObservedBindPropsGenerator.addTokenInObservedBindPropsFormat(observedBindPropsComment, "SQLID", currentSQLID, true);
            }
        	final boolean foundUnrecognizedSpecialRegisters = (0 < unrecognizedSpecialRegisters.length());
            if (foundUnrecognizedSpecialRegisters) {
           	  foundWarningCondition = true;
           	  ObservedBindPropsGenerator.addTokenInObservedBindPropsFormat(observedBindPropsComment, "unrecognizedSpecialRegisters", unrecognizedSpecialRegisters.toString(), true);
            }
            if (foundUntrackedSet) {
           	  foundWarningCondition = true;
           	  ObservedBindPropsGenerator.addTokenInObservedBindPropsFormat(observedBindPropsComment, "UNTRACKED_SET", null, true);
            }
            observedBindPropsComment.append(']');

	        thisSRValuesSet = new SpecialRegisterValuesSet(specialRegisterVectorId, pureQueryXmlFilePath,
	        												foundWarningCondition, specialRegisterVectorValue,
	        												bindOptionsStringIncludeKey, bindOptionsValue, observedBindPropsComment.toString(),
	        												foundUnrecognizedSpecialRegisters);

    	    // Cached under the requested id, so repeated calls for the same helper and id return
    	    // this same instance.
    	    specialRegIdToSpecialRegisterValuesSetObjectMapForThisPureQueryXmlFile.put(Integer.valueOf(specialRegisterVectorId), thisSRValuesSet);
      	  }
        }
    }

	return thisSRValuesSet;

  }

  private static synchronized String getSpecialRegisterVal(XmlFileHelper xmlFileHelper, int specialRegValId)
  {
    // The string map for a helper is filled in full on the first request and then only read, so
    // each file is scanned once.
    synchronized(specialRegIdToSpecialRegValuesSetStringMaps_)
    {
      Map<Integer, String> specialRegIdToSpecialRegValuesSetStringMap = specialRegIdToSpecialRegValuesSetStringMaps_.get(xmlFileHelper);
      if (null == specialRegIdToSpecialRegValuesSetStringMap) {
  	    specialRegIdToSpecialRegValuesSetStringMap = new HashMap<Integer, String>();
  	    specialRegIdToSpecialRegValuesSetStringMaps_.put(xmlFileHelper, specialRegIdToSpecialRegValuesSetStringMap);
        Element element = xmlFileHelper.getRootElement();
        // getElementsByTagName searches all descendants. Only the first specialRegValuesSet
        // element is used, and any further ones are ignored.
        NodeList statementNodeList = element.getElementsByTagName("specialRegValuesSet");
        if (statementNodeList != null && statementNodeList.getLength() > 0)
        {
          Element srValueSet = (Element) statementNodeList.item(0);
          NodeList srElemList = srValueSet.getElementsByTagName("specialRegValue");
          int srElemListLength;
          if (srElemList != null && (srElemListLength = srElemList.getLength()) > 0) {
            for (int i = 0; i < srElemListLength; ++i) {
	      	  Element specialRegValueElement = (Element) srElemList.item(i);
	          int srValueId = XmlFileHelper.getAttributeValueInteger(specialRegValueElement, "specialRegValueId", true, null);
	          // DOM getAttribute returns an empty string, not null, when the attribute is absent.
	          String srVal = specialRegValueElement.getAttribute("specialRegisterVectorValue");
	          // When an id appears twice, the later element's value replaces the earlier one.
	          specialRegIdToSpecialRegValuesSetStringMap.put(srValueId, srVal);
	        }
          }
        }
      }
      // Returns null when the id is absent from the file.
      return specialRegIdToSpecialRegValuesSetStringMap.get(specialRegValId);
    }
  }

  // ------------------ END public static methods ----------------------------------------------------------------------------------------------------





  // ------------------ BEGIN private static methods -------------------------------------------------------------------------------------------------


  // Removes the trailing white space of the string.
  private static String trimRight(String string) {
	  String returnString;
  	  if (null == string) {
  		  returnString = null;
  	  } else {
  		  int startOfTrailingWhiteSpace;
  		  // The loop scans back from the end while the previous character is whitespace. For "ab
  		  // " it stops at 2, and a string made only of whitespace stops at 0.
  		  for (startOfTrailingWhiteSpace=string.length(); 0 < startOfTrailingWhiteSpace && Character.isWhitespace(string.charAt(startOfTrailingWhiteSpace - 1)); startOfTrailingWhiteSpace--)
  			  ;
  		  // The original string is returned unchanged when nothing was trimmed, and a null input
  		  // gives null.
  		  if (string.length() > startOfTrailingWhiteSpace) {
  			  // The string has trailing white space, so trim that to make the returnstring.
  			  returnString = string.substring(0, startOfTrailingWhiteSpace);
  		  } else {
  			  returnString = string;
  		  }
  	  }
  	  return returnString;
  }

  // ------------------ END private static methods ---------------------------------------------------------------------------------------------------




  /*------------------- BEGIN overridden public instance method(s) ----------------------------------------------------------------------------*/

  @Override
  public String toString() {  return "[\""+warningFound_+"\",\""+specialRegistersString_+"\",\""+bindOptionsStringIncludeKey_+"\",\""+observedBindPropsComment_+"\"]"; }

  /*------------------- END overridden public instance method(s) ------------------------------------------------------------------------------*/

}
