/*
 * A key-and-value predicate used to pick cache entries.
 */
package com.welsatra.toybox.drawablefactory.util;

/**
 * A condition on cache entries, e.g. for CustomLruCache.removeMatchedAll.
 */
public interface Matchable<K, V> {
    boolean match(K key, V value);
}
