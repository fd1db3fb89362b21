/*
 * A synchronized LRU cache built on an access-ordered LinkedHashMap, whose eldest entry is the
 * least recently used. Every change keeps the size field equal to the summed sizeOf of the current
 * entries. put then calls trimToSize, which drops eldest entries until the total fits maxSize.
 * Subclasses override sizeOf to weigh entries and entryRemoved to react to removals; entryRemoved
 * runs while the cache lock is held.
 */
package com.welsatra.toybox.drawablefactory.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A least-recently-used cache whose capacity is counted in the units of sizeOf (bytes for
 * bitmaps), kept as long. When an entry is removed by eviction, replacement or remove,
 * entryRemoved is called; the *WithoutEvictCallback removals skip it.
 */
public class CustomLruCache<K, V> implements Serializable {
    private static final long serialVersionUID = 1L;

    protected final LinkedHashMap<K, V> map;
    /** Total size of the entries, in sizeOf units. */
    protected long size;
    protected long maxSize;

    public CustomLruCache(long maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        // Access order true makes get move an entry to the end, so iteration always starts at the
        // least recently used entry.
        this.map = new LinkedHashMap<K, V>(0, 0.75f, true);
    }

    /**
     * The value for key, moved to the most recently used end; null on a miss.
     */
    public synchronized V get(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        return map.get(key);
    }

    public synchronized boolean isExist(K key) {
        return key != null && map.containsKey(key);
    }

    /**
     * Stores value for key and evicts the least recently used entries beyond maxSize.
     * @return the value that was replaced, or null
     */
    public synchronized V put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }
        // sizeOf must return the same value for an entry when it is added and when it is removed,
        // or size drifts from the real total. Example: with maxSize 10 holding A=4 then B=5 (size
        // 9), putting C=3 gives 12. A is then evicted and size becomes 8, unless A was read after
        // B, in which case B goes and size becomes 7.
        size += safeSizeOf(key, value);
        V previous = map.put(key, value);
        if (previous != null) {
            // On replacement the old entry's weight is taken back, and entryRemoved reports it
            // with evicted false and the new value.
            size -= safeSizeOf(key, previous);
            entryRemoved(false, key, previous, value);
        }
        trimToSize(maxSize);
        return previous;
    }

    /**
     * Evicts the least recently used entries until the total is at most maxSize.
     */
    public synchronized void trimToSize(long maxSize) {
        // The loop also stops on an empty map, so a negative limit, as evictAll passes, clears
        // everything instead of spinning.
        while (size > maxSize && !map.isEmpty()) {
            Map.Entry<K, V> eldest = map.entrySet().iterator().next();
            K key = eldest.getKey();
            V value = eldest.getValue();
            map.remove(key);
            size -= safeSizeOf(key, value);
            entryRemoved(true, key, value, null);
        }
    }

    public synchronized V remove(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        V previous = map.remove(key);
        if (previous != null) {
            size -= safeSizeOf(key, previous);
            entryRemoved(false, key, previous, null);
        }
        return previous;
    }

    public synchronized V removeWithoutEvictCallback(K key) {
        // Unlike remove, a null key is not rejected here; it simply finds nothing, since put never
        // stores one.
        V previous = map.remove(key);
        if (previous != null) {
            size -= safeSizeOf(key, previous);
        }
        return previous;
    }

    /**
     * Removes the entry holding this very value (compared by identity), without entryRemoved.
     * @return its key, or null if the value is not cached
     */
    public synchronized K removeByValueWithoutEvictCallback(V value) {
        // A linear scan taking one step per entry; iterating the entries does not change the
        // access order.
        Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<K, V> entry = it.next();
            if (entry.getValue() == value) {
                it.remove();
                size -= safeSizeOf(entry.getKey(), value);
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Removes every entry the condition matches, calling entryRemoved for each.
     */
    public synchronized void removeMatchedAll(Matchable<K, V> condition) {
        for (K key : getKeysSnapshot()) {
            V value = map.get(key);
            if (value != null && condition.match(key, value)) {
                remove(key);
            }
        }
    }

    public synchronized void evictAll() {
        // -1 is below any reachable total, since sizes are never negative, so every entry is
        // evicted with entryRemoved(true, ...).
        trimToSize(-1);
    }

    /**
     * Keys from least to most recently used, copied so the caller may change the cache.
     */
    public synchronized ArrayList<K> getKeysSnapshot() {
        return new ArrayList<K>(map.keySet());
    }

    /** Total size of the entries. */
    public synchronized long size() {
        return size;
    }

    public synchronized long maxSize() {
        return maxSize;
    }

    protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
    }

    /**
     * Size of one entry; 1 unless overridden, so the cache then counts entries.
     */
    protected long sizeOf(K key, V value) {
        return 1;
    }

    protected final long safeSizeOf(K key, V value) {
        // A negative size is rejected before the total or the map is touched, so a put that fails
        // here leaves the cache unchanged.
        long result = sizeOf(key, value);
        if (result < 0) {
            throw new IllegalStateException("Negative size: " + key + "=" + value);
        }
        return result;
    }
}
