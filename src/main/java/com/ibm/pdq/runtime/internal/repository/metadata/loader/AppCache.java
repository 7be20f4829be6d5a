/*
 * Keeps app keys in memory, keyed by the string "name:version". load() fills the cache from the
 * rows of getAppCache() on the given connection. searchFor() then returns the stored key, or null
 * when there is none. Adding the same name and version again replaces the earlier key.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader;

import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.repository.util.SQLUtilities;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppCache {

	private HashMap<String, Integer> cache = new HashMap<String, Integer>();

	public AppCache() {

	}

	public Integer searchFor(String appName, String version) {
		String strKey = generateKey(appName, version);
		return this.cache.get(strKey);
	}

	public void add(Integer key, String appName, String version) {
		String strKey = generateKey(appName, version);
		this.cache.put(strKey, key);
	}

	public void load(Connection c, String metadataSchema) {
		int siz;
		int index;

		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);

		List<Map<String, Object>> rs = null;

		rs = data.getAppCache();

		siz = rs.size();
		for (index = 0; index < siz; index++) {
			Map<String, Object> row = rs.get(index);
			// get the values
			Integer key = SQLUtilities.getIntegerFromNumber(row.get("app_key"));
			String appName = (String) row.get("name");
			String version = (String) row.get("version");
			add(key, appName, version);
		}

	}

	/**
	 * Null parts become placeholder text, so a key can still be built. For example, app "A" with a
	 * null version gives "A:<null version>".
	 */
	private String generateKey(String appName, String version) {
		StringBuilder sb = new StringBuilder();
		if (appName == null)
			sb.append("<null app name>");
		else
			sb.append(appName);
		sb.append(':');
		if (version == null)
			sb.append("<null version>");
		else
			sb.append(version);

		return sb.toString();
	}


}
