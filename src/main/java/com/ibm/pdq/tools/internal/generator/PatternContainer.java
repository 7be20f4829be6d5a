package com.ibm.pdq.tools.internal.generator;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the result of one parsed pattern. Each map stays null until its first add call creates it,
 * so callers of the getters have to handle null.
 */
public class PatternContainer {
	//contains a pattern for the table columns, which binds a java bean to aliases.
	Map<String, String> tableAliasPattern_;
	/**
	 * The key is a column position, or the "number" attribute when the pattern uses it. The value
	 * is the bean name.
	 */
	Map<Integer, String> beanMappingForRSM_;
	/**
	 * Keyed like beanMappingForRSM_. The value is the lower-case property name.
	 */
	Map<Integer, String> propertyMappingForRSM_;
	
	/**
	 * @return the tablePattern
	 */
	public Map<String, String> getTablePattern() {
		return tableAliasPattern_;
	}
	/**
	 * @param tablePattern the tablePattern to set
	 */
	public void setTablePattern(Map<String, String> tablePattern) {
		this.tableAliasPattern_ = tablePattern;
	}
	/**
	 * @return the beanMappingForRSM
	 */
	public Map<Integer, String> getBeanMappingForRSM() {
		return beanMappingForRSM_;
	}
	/**
	 * @param beanMappingForRSM the beanMappingForRSM to set
	 */
	public void setBeanMappingForRSM(Map<Integer, String> beanMappingForRSM) {
		this.beanMappingForRSM_ = beanMappingForRSM;
	}
	/**
	 * @return the propertyMappingForRSM
	 */
	public Map<Integer, String> getPropertyMappingForRSM() {
		return propertyMappingForRSM_;
	}
	/**
	 * @param propertyMappingForRSM the propertyMappingForRSM to set
	 */
	public void setPropertyMappingForRSM(Map<Integer, String> propertyMappingForRSM) {
		this.propertyMappingForRSM_ = propertyMappingForRSM;
	}
	
	public void addTablePattern(String key, String table) {
		if (tableAliasPattern_ == null) {
			this.tableAliasPattern_ = new HashMap<String, String>();
		}
		tableAliasPattern_.put(key, table);
	}
	
	public void addBeanMappingForRSM(Integer index,String bean){
		if (beanMappingForRSM_ == null){
			this.beanMappingForRSM_ = new HashMap<Integer, String>();
		}
		beanMappingForRSM_.put(index, bean); 
	}
	public void addPropertyMappingForRSM(Integer index, String property){
		if(propertyMappingForRSM_ == null){
			this.propertyMappingForRSM_ = new HashMap<Integer, String>();
		}
		propertyMappingForRSM_.put(index, property);
	}
	
}
