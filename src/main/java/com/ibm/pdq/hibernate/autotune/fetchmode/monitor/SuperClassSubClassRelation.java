package com.ibm.pdq.hibernate.autotune.fetchmode.monitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.JoinedSubclass;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Subclass;
import org.hibernate.mapping.UnionSubclass;

/**
 * This class provides the mapping between
 * super class names and their associated sub class names.
 */
public class SuperClassSubClassRelation {
	
	/**
	 * Shared by every caller and set through setCfg; getSuperClassSubClassRelation reads it, so
	 * setCfg must run first.
	 */
	private static Configuration cfg;
	
	/**
	 * Constructs the mapping of super- sub- class relationship.
	 * 
	 * @return
	 * 		the mapping.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, List<String>> getSuperClassSubClassRelation(){
		Map<String, List<String>> superClassSubClassRelationMap= new HashMap<String, List<String>>();
		Iterator<PersistentClass> it = cfg.getClassMappings();	
		while(it.hasNext()){
			PersistentClass per = it.next();
			List<String> subClasses = new ArrayList<String>();
			// Subclasses are told apart by their mapping strategy, joined, union or single-table,
			// but only the class name is recorded for each.
			Iterator i = per.getSubclassIterator();
			while(i.hasNext()){
				Object o = i.next();
				if(o instanceof JoinedSubclass){
					JoinedSubclass joinedSubClass = (JoinedSubclass)o;
					subClasses.add(joinedSubClass.getClassName());
				}else if(o instanceof UnionSubclass){
					UnionSubclass unionSubClass = (UnionSubclass)o;
					subClasses.add(unionSubClass.getClassName());
				}else if(o instanceof Subclass){
					Subclass subClass = (Subclass)o;
					subClasses.add(subClass.getClassName());
				}
			}
			// Classes with no subclasses get no entry, so a missing key means "no subclasses"
			// rather than an empty list.
			if(subClasses.size() != 0){
				superClassSubClassRelationMap.put(per.getClassName(), subClasses);
			}
		}
		return superClassSubClassRelationMap;
	}

	/**
	 * Sets the config obj and is used later to create the Mapping.
	 * 
	 * @param cfg
	 * 		the Configuration whose class mappings are read.
	 */
	public static void setCfg(Configuration cfg) {
		SuperClassSubClassRelation.cfg = cfg;
	}
	
}
