package com.ibm.pdq.runtime.internal.xml;

import com.ibm.pdq.runtime.internal.StaticProfileConstants;

import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This class holds information about special registers info. 
 */

public class PDQXmlSpecialRegValuesSet implements XmlExporter
{
	/**
	 * Ids map to the formatted vector string, and the matching maps are kept under the same ids in
	 * the second map.
	 */
	private final TreeMap<Integer, String> specialRegValuesSetsStrings_ = new TreeMap<Integer, String>();
    
	private final TreeMap<Integer, Map<String,String>> specialRegValuesSetsMaps_ = new TreeMap<Integer, Map<String,String>>();
	
	public String getXml(int indentSpace)
	{
		// With no sets, nothing is written, not even an empty element.
		if (!specialRegValuesSetsStrings_.isEmpty()) {

			XmlBuf buf = new XmlBuf(indentSpace);
	
			buf.startElement("specialRegValuesSet");
			
			for (Map.Entry<Integer, String> existingSpecialRegisterValuesSet : specialRegValuesSetsStrings_.entrySet()) {
				buf.startElement("specialRegValue");
				buf.addAttrib("specialRegValueId", existingSpecialRegisterValuesSet.getKey());
				buf.addAttrib("specialRegisterVectorValue", existingSpecialRegisterValuesSet.getValue());
				
			    buf.endElementSameLine();
			}
			
			buf.endElement();
			
			return buf.toString();
		}
		return "";
	}
	
	int addSpecialRegisterValuesSet(Map<String,String> specialRegisters) {
		String newSpecialRegisterVectorValue = getSpecialRegisterVectorValue(specialRegisters);
		
		for (Map.Entry<Integer, String> existingSpecialRegisterValuesSet : specialRegValuesSetsStrings_.entrySet()) {
			// Duplicate register sets are matched on their formatted string, so equal content
			// reuses the existing id.
			if (newSpecialRegisterVectorValue.equals(existingSpecialRegisterValuesSet.getValue())) {
				return existingSpecialRegisterValuesSet.getKey();
			}
		}
		
		
    	//else doesn't exist, add a new entry and return that id
    	int newSpecialRegValueId;
    	// Ids start at 0 and go one past the highest current key, so ids freed by clean-out below
    	// the highest are not reused.
    	if (specialRegValuesSetsStrings_.isEmpty())
    		newSpecialRegValueId = 0;
    	else
    		newSpecialRegValueId = specialRegValuesSetsStrings_.lastKey() + 1;
    	
    	specialRegValuesSetsStrings_.put(newSpecialRegValueId, newSpecialRegisterVectorValue);
    	// The caller's map is stored as given, so later changes to it show here, but not in the
    	// string form.
    	specialRegValuesSetsMaps_.put(newSpecialRegValueId, specialRegisters);

        return newSpecialRegValueId;
	}
	
	/**
     * Creates the value of the vector of special registers. It is a string of all
     * the given special registers formatted as name: value
     * delimiter between the seet of name: value is |
     * special registers appear in the order of StaticProfileConstants.SPECIAL_REG_ORDER.
	 * @param specialRegisters 
     * @return the specical registers vectors for a profile_statement.
     */
    private String getSpecialRegisterVectorValue(Map<String,String> specialRegisters) {
    	String value;
    	StringBuilder sb = new StringBuilder();
    	
    	for (String specialRegister : StaticProfileConstants.SPECIAL_REG_ORDER) {
    		// Registers not in SPECIAL_REG_ORDER are ignored; an empty or all-unknown map gives
    		// "", which still gets an id.
    		value = specialRegisters.get(specialRegister);
    		if (null != value) {
    			// For example A=1 and B=2 in that order give "A: 1|B: 2".
    			if (0 < sb.length())
    				sb.append('|');
    			sb.append(specialRegister);
    			sb.append(": ");
    			sb.append(value);
    		}
    	}
    	
        return sb.toString();
    }

	TreeMap<Integer, Map<String, String>> getSpecialRegValuesSetsMaps() {
		return specialRegValuesSetsMaps_;
	}

	public void cleanOutUnusedSpecialRegisterValuesSets(TreeSet<Integer> usedSpecialRegisterValuesSets) {
		if (null != usedSpecialRegisterValuesSets) {
			// Both maps are pruned together so their keys stay the same; a null set keeps
			// everything.
			specialRegValuesSetsStrings_.keySet().retainAll(usedSpecialRegisterValuesSets);
			specialRegValuesSetsMaps_.keySet().retainAll(usedSpecialRegisterValuesSets);
		}
	}

}
