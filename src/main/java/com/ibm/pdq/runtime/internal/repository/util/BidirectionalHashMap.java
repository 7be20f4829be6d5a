/*
 * Keeps two HashMaps in step so a value can be looked up by key and a key by value. put writes
 * both maps, so get and getKeyForValue each return null for anything never stored.
 */
package com.ibm.pdq.runtime.internal.repository.util;

import java.util.HashMap;

public class BidirectionalHashMap<K, V>
{
	private HashMap<K, V> firstToSecondMap = new HashMap<K, V>();
	private HashMap<V, K> secondToFirstMap = new HashMap<V, K>();

	public BidirectionalHashMap()
	{
	}

	public V get(K key1)
	{
		return firstToSecondMap.get(key1);
	}

	public K getKeyForValue(V key2)
	{
		return secondToFirstMap.get(key2);
	}

	public void put(K key1, V key2)
	{
		firstToSecondMap.put(key1, key2);
		secondToFirstMap.put(key2, key1);
	}

}
