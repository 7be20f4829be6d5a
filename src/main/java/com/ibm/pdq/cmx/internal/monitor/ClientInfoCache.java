/*
 * Gives each distinct key a stable index into a JSON array of client-info string arrays, appending
 * an entry only the first time a key is seen.
 */
package com.ibm.pdq.cmx.internal.monitor;

import com.ibm.pdq.cmx.internal.json4j.JSONArray;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to cache values for the ClientInfo object for a Monitor.
 *
 */
class ClientInfoCache {

	private Map<String, Integer> cache_;
	private JSONArray clientInfoList_;

	public ClientInfoCache() {
		cache_ = new HashMap<String, Integer>();
		clientInfoList_ = new JSONArray();
	}

	public int getIndex(String key, String[] clientInfo) {
		// Indexes follow first-seen order (first key 0, next 1); a repeated key returns its stored
		// index and ignores clientInfo.
		if (cache_.containsKey(key)) {
			return cache_.get(key);
		} else {
			int index = clientInfoList_.size();
			cache_.put(key, new Integer(index));
			clientInfoList_.add(createJSONArray(clientInfo));
			return index;
		}
	}

	private JSONArray createJSONArray(String[] clientInfo) {
		JSONArray json = new JSONArray();
		for (int i = 0; i < clientInfo.length; i++) {
			json.add(clientInfo[i]);
		}
		return json;
	}

	public JSONArray toJSONArray() {
		return clientInfoList_;
	}

	public void clear() {
		cache_.clear();
		// A new list replaces the old one, so an array returned earlier by toJSONArray keeps its
		// entries.
		clientInfoList_ = new JSONArray();
	}
}
