/*
 * Carries the fetch configuration attached to one query: a list of per-entity fetching strategies
 * plus optional query text, a tuned version, tuning suggestions, a manual tuning list and a named
 * query. Equality looks only at the strategy lists, so two objects with different query text still
 * compare equal when their strategies match.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.analyzer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrmSpecificFetchSetting {
	private String hql;
	private List<FetchingStrategy> fetchingStrategyList;
	/**
	 * Starts as an empty list so callers can add to it without a null check; the other list fields
	 * stay null until set.
	 */
	private List<String> manualTuningList = new ArrayList<>();
	private String tunedHql;
	private List<String> hqlTuningSuggestions;
	private String namedQuery;
	
	/**
	 * Two null strategy lists are equal and a single null one is not; otherwise the sizes must
	 * match, and each strategy here must be found in the argument's list by its own equals before
	 * their property maps are compared key by key.
	 */
	@Override
	public boolean equals(Object obj) {
		OrmSpecificFetchSetting ormSettings = (OrmSpecificFetchSetting) obj;
		if(fetchingStrategyList != null){
			if(ormSettings.getFetchingStrategyList() == null){
				return false;
			}
			if(fetchingStrategyList.size() != ormSettings.getFetchingStrategyList().size()){
				return false;
			}else{
				for(int i = 0; i < fetchingStrategyList.size(); i++){
					if(!ormSettings.getFetchingStrategyList().contains(fetchingStrategyList.get(i))){
						return false;
					} else {
						Map<String,FetchSettings> propFetchSettingsMap = fetchingStrategyList.get(i).getPropFetchModeMap();
						// indexOf returns the first matching strategy, so if the argument list
						// holds duplicates only the first one's property map is checked.
						Map<String,FetchSettings> ormPropFetchSettingsMap = ormSettings.getFetchingStrategyList().get(ormSettings.getFetchingStrategyList().indexOf(fetchingStrategyList.get(i))).getPropFetchModeMap();
						
						if(propFetchSettingsMap.size() != ormPropFetchSettingsMap.size()){
							return false;
						} else {
							Iterator<String> it = propFetchSettingsMap.keySet().iterator();
							while(it.hasNext()){
								String propName = it.next();
								if(ormPropFetchSettingsMap.containsKey(propName)){
									FetchSettings fetchSettings = propFetchSettingsMap.get(propName);
									FetchSettings ormFetchSettings = ormPropFetchSettingsMap.get(propName);
									// The other side stores the lazy flag ("true"/"false"); map it to "lazy"/"eager"
									String fetchSetting = null;
									if(ormFetchSettings.getFetchSetting().equalsIgnoreCase("false")){
										fetchSetting = "eager";
									} else if(ormFetchSettings.getFetchSetting().equalsIgnoreCase("true")){
										fetchSetting = "lazy";
									}
									// This side must hold lazy or eager while the argument holds
									// true or false; for example lazy here against true there
									// matches, but any other flag leaves fetchSetting null and
									// equalsIgnoreCase(null) returns false. Fetch modes are
									// compared ignoring case.
									if(!fetchSettings.getFetchMode().equalsIgnoreCase(ormFetchSettings.getFetchMode()) || !fetchSettings.getFetchSetting().equalsIgnoreCase(fetchSetting)){
										return false;
									}
								}else{
									return false;
								}
							}
						}						
					}
				}
				return true;
			}			
		}else{
			if(ormSettings.getFetchingStrategyList() != null){
				return false;
			}else{
				return true;
			}
		}		
	}
	
	public OrmSpecificFetchSetting(List<FetchingStrategy> fetchingStrategyList) {
		this.fetchingStrategyList = fetchingStrategyList;
	}

	public String getTunedHql() {
		return tunedHql;
	}

	public void setTunedHql(String tunedHql) {
		this.tunedHql = tunedHql;
	}

	public List<String> getHqlTuningSuggestions() {
		return hqlTuningSuggestions;
	}

	public void setHqlTuningSuggestions(List<String> hqlTuningSuggestions) {
		this.hqlTuningSuggestions = hqlTuningSuggestions;
	}

	public String getHql() {
		return hql;
	}

	public void setHql(String hql) {
		this.hql = hql;
	}

	public String getNamedQuery() {
		return namedQuery;
	}

	public void setNamedQuery(String namedQuery) {
		this.namedQuery = namedQuery;
	}

	public List<FetchingStrategy> getFetchingStrategyList() {
		return fetchingStrategyList;
	}

	public List<String> getManualTuningList() {
		return manualTuningList;
	}

	public void setManualTuningList(List<String> manualTuningList) {
		this.manualTuningList = manualTuningList;
	}
}
