package com.ibm.pdq.runtime.internal.repository.metadata.loader;

import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.DBInfoReader;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.repository.util.BidirectionalHashMap;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * Represents a cache of known entries in the database info table. Key value pairs are managed by this object. It is a retrievable cache no garbage
 * collection takes place.
 */
public class DbInfoCache
{

    /** The cache is a map from the search key string to the dbInfo key. */
    private BidirectionalHashMap<String, Integer> cache = new BidirectionalHashMap<String, Integer>();

    /**
     * Searches the cache for a match based on parameter values. We merge the parameters into a string key and then search the cache.
     * 
     * @param packageName The package name to search for. This value is not trimmed and a null value is allowable.
     * @param collectionId The collection ID to search for. This value is not trimmed and a null value is allowable.
     * @param consistencyToken The consistency token to search for. This value is not trimmed and a null value is allowable.
     * @param pkgVersion The package version to search for. This value is not trimmed and a null value is allowable.
     * @param dbPkgIsBindable whether the package is bindable
     * @return the db info key the supplied parameter values match. Returns null if not found.
     */
    public Integer searchFor(String packageName, String collectionId, String consistencyToken, String pkgVersion, boolean dbPkgIsBindable)
    {
        // Builds the same key as add, so a null part and the matching placeholder text collide.
        String strKey =  generatePackageTextKey(packageName, collectionId, consistencyToken, pkgVersion, dbPkgIsBindable);
        return cache.get(strKey);
    }

    /**
     * Searches the cache for a match based on the raw key value that was used to add the value. The primary feature of this method is it does not try to
     * generate a key from the parameters, it is a simple lookup based on a valid key value.
     * 
     * @param packageTextKey the key to look up; null returns null
     */
    public Integer searchFor(String packageTextKey)
    {
        Integer key = null;
        if (packageTextKey != null)
        {
            key = cache.get(packageTextKey);
        }
        return key;
    }

    /**
     * Searches the cache for the cache key that corresponds to this key.
     * 
     * @param dbInfoKey is the db info repository key
     * @return The cache key to search for db info records in the cache or null if there is no corresponding cache entry.
     */
    public String searchFor(Integer dbInfoKey)
    {
        String key = null;
        if (dbInfoKey != null)
        {
            key = cache.getKeyForValue(dbInfoKey);
        }
        return key;
    }

    /**
     * Saves a new set of information in the cache.
     */
    public void add(Integer key, String packageName, String collectionId, String consistencyToken, String pkgVersion, boolean dbPkgIsBindable)
    {
        String strKey = generatePackageTextKey(packageName, collectionId, consistencyToken, pkgVersion, dbPkgIsBindable);
        // Bidirectional map: a later put with the same text key replaces the earlier key, so
        // reverse lookup by the old key may no longer find it.
        cache.put(strKey, key);
    }

    /**
     * Saves a new set of information in the cache.
     */
    public void add(Integer key, String packageTextKey)
    {
        // The raw key must have been made by generatePackageTextKey, otherwise searches built from
        // the parameters will not find it.
        cache.put(packageTextKey, key);
    }

    /**
     * Loads in the database info key cache for the current repository.
     */
    public void load(Connection c, String metadataSchema)
    {
    	AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c); 
        List<Map<String, Object>> rs = null;
        
        rs = data.getDbInfoCache();
        int siz = rs.size();
        for (int index = 0; index <siz; index++) {
        	Map<String, Object> row = rs.get(index);
                // The database key is read through Number so that any numeric type the driver
                // returns for the column is accepted.
                int key = ((Number)row.get("dbpkg_key")).intValue();
                String dbPkgRoot = (String)row.get("dbpkgroot");
                String collectionId = (String)row.get("collectionid");
                String conToken = (String)row.get("contoken");
                String version = (String)row.get("version");
                String strIsBindable = (String) row.get("is_bindable");
                boolean isBindable = DBInfoReader.convertIsBindableFromResultSetObject(strIsBindable);
                add(key, dbPkgRoot, collectionId, conToken, version, isBindable);
        }
    }

    /**
     * Generates a package text key to associate with the database info entry.
     */
	public static String generatePackageTextKey(String packageName, String collectionId,
			String consistencyToken, String pkgVersion, boolean dbPkgIsBindable) {
		StringBuilder sb = new StringBuilder();
		// The parts are joined with no separator. Example: pkg "AB" with collection "C" gives the
		// same prefix as pkg "A" with collection "BC". Non-null parts are trimmed, so "A " and "A"
		// give the same key.
		addString(packageName, sb, "<null_pkg>");
		addString(collectionId, sb, "<null_collectionId>");
		addString(consistencyToken, sb, "<null_conToken>");
		addString(pkgVersion, sb, "<null_version>");
		// The final character records bindability, so otherwise identical packages differing only
		// in bindability get distinct keys.
		if (dbPkgIsBindable) {
			sb.append('Y');
		} else {
			sb.append('N');
		}
		return sb.toString();
	}
	
    /** Used to add the string part of the key.
     * 
     * @param s is the string to add.
     */
	private static void addString(String s, StringBuilder sb, String valueIfNull) {
		if(s!=null){
			sb.append(s.trim());
		}else{
			sb.append(valueIfNull);
		}
	}
}
