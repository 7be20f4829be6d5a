package com.ibm.pdq.runtime.generator;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * A List that also has a hash for fast key based lookups. List operations that bypass the hash make the hash unusable until the next clear().
 */
public class ListHashMapPDQ<K, V> implements List<V> {
	/**
	 * The list owns the element order and answers every List call; the map is kept in step only by
	 * put and remove(Object).
	 */
	private List<V> listMember_;
	private HashMap<K, V> mapMember_;
	/**
	 * Set by any List mutator that bypasses the map; once true, every map-style read or put throws
	 * until clear() resets it.
	 */
	private boolean mapUnusable_;
	/**
	 * Name of the last map-bypassing operation, appended to the error message so the failure
	 * points at what invalidated the map.
	 */
	private String listOperation_;

	/**
	 * Tracks only values stored through put; plain list adds do not update it.
	 */
	private V lastObjectAdded_;

	/**
	 * Create a new, empty list/HashMap with default capacity.
	 */
	public ListHashMapPDQ() {
		super();
		this.listMember_ = new ArrayList<V>();
		this.mapMember_ = new HashMap<K, V>();
		this.mapUnusable_ = false;
		this.listOperation_ = null;
	}

	/**
	 * Creates a new, empty list/HashMap with specified capacity.
	 */
	public ListHashMapPDQ(int initialCapacity) {
		super();
		this.listMember_ = new ArrayList<V>(initialCapacity);
		this.mapMember_ = new HashMap<K, V>(initialCapacity);
		this.mapUnusable_ = false;
		this.listOperation_ = null;
	}

	/**
	 * Creates a new, empty list/HashMap with specified capacity and load factor (applies to hashmap only).
	 */
	public ListHashMapPDQ(int initialCapacity, float loadFactor) {
		super();
		this.listMember_ = new ArrayList<V>(initialCapacity);
		this.mapMember_ = new HashMap<K, V>(initialCapacity, loadFactor);
		this.mapUnusable_ = false;
		this.listOperation_ = null;
	}

	/**
	 * Adds object to the list but not to the Hash. The Hash is invalidated as a result. Remember failure and make the Hash unusable for now.
	 * 
	 * @param o
	 *            Object to be added.
	 */
	@Override
	public boolean add(V o) {
		// Flag is raised before delegating, so even an add that throws leaves the map marked
		// unusable.
		this.mapUnusable_ = true;
		this.listOperation_ = "add (Object)"; //$NON-NLS-1$
		return this.listMember_.add(o);
	}

	/**
	 * Adds object to the list but not to the Hash. The Hash is invalidated as a result. Remember failure and make the Hash unusable for now.
	 * 
	 * @param index
	 *            Index to add object to.
	 * @param element
	 *            Object to be added.
	 */
	@Override
	public void add(int index, V element) {
		this.mapUnusable_ = true;
		this.listOperation_ = "add (index, element)"; //$NON-NLS-1$
		this.listMember_.add(index, element);
	}

	/**
	 * Adds objects to the list but not to the Hash. The Hash is invalidated as a result. Remember failure and make the Hash unusable for now.
	 * 
	 * @param c
	 *            Collection of objects to be added.
	 */
	@Override
	public boolean addAll(Collection<? extends V> c) {
		this.mapUnusable_ = true;
		this.listOperation_ = "addAll (c)"; //$NON-NLS-1$
		return this.listMember_.addAll(c);
	}

	/**
	 * Adds objects to the list but not to the Hash. The Hash is invalidated as a result. Remember failure and make the Hash unusable for now.
	 * 
	 * @param index
	 *            Index to add objects at.
	 * @param c
	 *            Collection of objects to be added.
	 */
	@Override
	public boolean addAll(int index, Collection<? extends V> c) {
		this.mapUnusable_ = true;
		this.listOperation_ = "addAll (index, c)"; //$NON-NLS-1$
		return this.listMember_.addAll(index, c);
	}

	/**
	 * Erase both the Array and Hash elements. But keep the Hash clean.
	 */
	@Override
	public void clear() {
		// clear() is the only way back to a usable map: both stores are emptied, so they agree
		// again.
		this.listMember_.clear();
		this.mapMember_.clear();
		this.mapUnusable_ = false;
	}

	@Override
	public boolean contains(Object o) {
		return this.listMember_.contains(o);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return this.listMember_.containsAll(c);
	}

	@Override
	public V get(int index) {
		return this.listMember_.get(index);
	}

	@Override
	public int indexOf(Object o) {
		return this.listMember_.indexOf(o);
	}

	@Override
	public boolean isEmpty() {
		return this.listMember_.isEmpty();
	}

	@Override
	public Iterator<V> iterator() {
		return this.listMember_.iterator();
	}

	@Override
	public int lastIndexOf(Object o) {
		return this.listMember_.lastIndexOf(o);
	}

	@Override
	public ListIterator<V> listIterator() {
		return this.listMember_.listIterator();
	}

	@Override
	public ListIterator<V> listIterator(int index) {
		return this.listMember_.listIterator(index);
	}

	/**
	 * Removes object from both the list and the hash.
	 * 
	 * @param o
	 *            Object to be removed.
	 */
	@Override
	public boolean remove(Object o) {
		// Removes one map entry whose value equals o, so the map stays in step with the list.
		this.mapMember_.values().remove(o); // remove returns false if not found so it is safe when don't need to check return value

		// Removes only the first matching element from the list; duplicates stay.
		return this.listMember_.remove(o);
	}

	/**
	 * Removes object from the list but not the hash. The hash is invalidated as a result. Remember failure and make the Hash unusable for now.
	 * 
	 * @param index
	 *            Index to remove object from.
	 */
	@Override
	public V remove(int index) {
		this.mapUnusable_ = true;
		this.listOperation_ = "remove (index)"; //$NON-NLS-1$
		return this.listMember_.remove(index);
	}

	/**
	 * Removes objects from the list but not the hash. The hash is invalidated as a result. Remember failure and make the Hash unusable for now.
	 * 
	 * @param c
	 *            Collection of objects to be removed.
	 */
	@Override
	public boolean removeAll(Collection<?> c) {
		this.mapUnusable_ = true;
		this.listOperation_ = "removeAll (c)"; //$NON-NLS-1$
		return this.listMember_.removeAll(c);
	}

	/**
	 * Retains objects from the list but not the hash. The hash is invalidated as a result. Remember failure and make the Hash unusable for now.
	 * 
	 * @param c
	 *            Collection of objects to be retained.
	 */
	@Override
	public boolean retainAll(Collection<?> c) {
		this.mapUnusable_ = true;
		this.listOperation_ = "retainAll (c)"; //$NON-NLS-1$
		return this.listMember_.retainAll(c);
	}

	/**
	 * NOTE: Set does nothing to the hash, so the hash is invalidated as a result !
	 */
	@Override
	public V set(int index, V element) {
		// The map still holds the old value under its key, so it no longer matches the list.
		this.mapUnusable_ = true;
		this.listOperation_ = "set (index, element)"; //$NON-NLS-1$
		return this.listMember_.set(index, element);
	}

	@Override
	public int size() {
		return this.listMember_.size();
	}

	@Override
	public List<V> subList(int fromIndex, int toIndex) {
		// Changes made through the returned view reach the list without raising the unusable flag.
		return this.listMember_.subList(fromIndex, toIndex);
	}

	@Override
	public Object[] toArray() {
		return this.listMember_.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return this.listMember_.toArray(a);
	}

	/**
	 * Returns true if Map contains the key.
	 * 
	 * @param key
	 *            The key whose presence in the Map is to be tested.
	 * @return boolean True if and only if the specified key is contained in the Map, false otherwise.
	 */
	public boolean containsKey(Object key) {
		if (this.mapUnusable_)
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_HASHMAP_INVALID") + this.listOperation_,
					null, 11112);
		return this.mapMember_.containsKey(key);
	}

	/**
	 * Returns true if Map contains the key.
	 * 
	 * @param keys
	 *            The keys whose presence in the Map is to be tested.
	 * @return boolean True if and only if the specified key is contained in the Map, false otherwise.
	 */
	public boolean containsKey(Object... keys) {
		// The composite key is built before the usability check, so a null key part throws
		// NullPointerException even when the map would be rejected anyway.
		String compositeKey = createCompositeKey(keys);
		if (this.mapUnusable_)
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_HASHMAP_INVALID") + this.listOperation_,
					null, 11244);
		return this.mapMember_.containsKey(compositeKey);
	}

	/**
	 * Returns true if Map contains the value.
	 * 
	 * @param value
	 *            The value whose presence in the Map is to be tested.
	 * @return boolean True if and only if the specified value is contained in the Map, false otherwise.
	 */
	public boolean containsValue(Object value) {
		if (this.mapUnusable_)
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_HASHMAP_INVALID") + this.listOperation_,
					null, 11113);
		return this.mapMember_.containsValue(value);
	}

	/**
	 * Returns Set of entries in the Map.
	 * 
	 * @return Set of entries in the Map.
	 */
	public Set<Map.Entry<K, V>> entrySet() {
		if (this.mapUnusable_)
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_HASHMAP_INVALID") + this.listOperation_,
					null, 11114);
		return this.mapMember_.entrySet();
	}

	/**
	 * Returns Object with the key.
	 * 
	 * @param key
	 *            The key the object for which is to be retrieved.
	 * @return value The object for the given key, null if not found.
	 */
	public V get(Object key) {
		if (this.mapUnusable_)
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_HASHMAP_INVALID") + this.listOperation_,
					null, 11115);
		return this.mapMember_.get(key);
	}

	/**
	 * Returns Object with the key.
	 * 
	 * @param keys
	 *            The keys the object for which is to be retrieved.
	 * @return value The object for the given key, null if not found.
	 */
	public V get(Object... keys) {
		String compositeKey = createCompositeKey(keys);
		if (this.mapUnusable_)
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_HASHMAP_INVALID") + this.listOperation_,
					null, 11245);
		return this.mapMember_.get(compositeKey);
	}

	/**
	 * Returns Set of keys in the Map.
	 * 
	 * @return Set of keys in the Map.
	 */
	public Set<K> keySet() {
		if (this.mapUnusable_)
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_HASHMAP_INVALID") + this.listOperation_,
					null, 11116);
		return this.mapMember_.keySet();
	}

	/**
	 * Puts object with given key in the hash and in the list. A replaced value is also replaced in the list.
	 * 
	 * @param key
	 *            Key for the object to insert.
	 * @param value
	 *            Value Obj to be inserted.
	 * @return The object previously with this key, or null if none.
	 */
	public V put(K key, V value) {
		if (this.mapUnusable_)
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_HASHMAP_INVALID") + this.listOperation_,
					null, 11117);
		// HashMap.put returns null both for a new key and for a key that held null, so a null
		// previous value is treated as new and appended again.
		V prevValue = this.mapMember_.put(key, value);
		if (prevValue != null) {
			// indexOf uses equals, so with equal values the first equal element is replaced, not
			// necessarily the one stored under this key.
			int prevValueIndex = this.listMember_.indexOf(prevValue);
			if (prevValueIndex != -1) {
				this.listMember_.set(prevValueIndex, value);
			}
		} else {
			// New keys append to the end, so list order is insertion order of first puts.
			this.listMember_.add(value);
		}
		this.lastObjectAdded_ = value;

		return prevValue;
	}

	/**
	 * Puts object with given composite key in the hash and in the list. A replaced value is also replaced in the list.
	 * 
	 * @param keys
	 *            Key[] for the object to insert.
	 * @param value
	 *            Value Obj to be inserted.
	 * @return The object previously with this key, or null if none.
	 */
	public V put(K[] keys, V value) {
		if (this.mapUnusable_)
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_HASHMAP_INVALID") + this.listOperation_,
					null, 11246);

		// The String key is cast to K unchecked; mixing this overload with put(K, V) on a
		// non-String K stores keys of two types in the same map.
		K compositeKey = (K) createCompositeKey(keys);
		V prevValue = this.mapMember_.put(compositeKey, value);
		if (prevValue != null) {
			int prevValueIndex = this.listMember_.indexOf(prevValue);
			if (prevValueIndex != -1) {
				this.listMember_.set(prevValueIndex, value);
			}
		} else {
			this.listMember_.add(value);
		}
		this.lastObjectAdded_ = value;

		return prevValue;
	}

	/**
	 * Not supported; always throws UnsupportedOperationException.
	 * 
	 * @param t
	 *            Map to be copied to this Map.
	 */
	public void putAll(Map<? extends K, ? extends V> t) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns Collection of values in the Map.
	 * 
	 * @return Collection of values in the Map.
	 */
	public Collection<V> values() {
		if (this.mapUnusable_)
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_HASHMAP_INVALID") + this.listOperation_,
					null, 11118);
		return this.mapMember_.values();
	}

	/**
	 * Returns the value most recently stored through put.
	 * 
	 * @return The last value put, or null if none.
	 */
	public V getLastObjectAdded() {
		return this.lastObjectAdded_;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ListHashMapPDQ) {
			// Compares the list with the other wrapper object itself, relying on List.equals
			// treating it as a List with the same elements in order.
			return this.listMember_.equals(o);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return this.listMember_.hashCode();
	}

	@Override
	public String toString() {
		return this.listMember_.toString();
	}

	/**
	 * Joins each part's toString() with ':'; for example parts 7, "A" give "7:A". Parts that
	 * contain ':' can collide, as "a:b","c" and "a","b:c" both give "a:b:c". An empty array gives
	 * an empty key; a null part throws NullPointerException.
	 */
	public String createCompositeKey(Object... keys) {
		StringBuilder sbKey = new StringBuilder();
		boolean not1stPart = false;
		for (Object keyPart : keys) {
			if (not1stPart)
				sbKey.append(':');
			else
				not1stPart = true;

			sbKey.append(keyPart.toString());
		}
		return sbKey.toString();
	}
}
