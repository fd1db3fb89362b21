/*
 * Holds values by key and drops entries that have not been put or read for longer than timeToLive
 * milliseconds. put and get stamp an access time, and a daemon thread started by the constructor
 * calls cleanup every expiredTimeInterval milliseconds. All map access synchronizes on cacheMap,
 * so callers and the sweeper can share one instance.
 */
package com.navercorp.nelo2.android.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class ExpiredMemoryCache<K, T> {
	private long timeToLive;
	private HashMap<K, ExpiredMemoryCacheObject> cacheMap;

	protected class ExpiredMemoryCacheObject {
		public long lastAccessed = System.currentTimeMillis();
		public T value;

		protected ExpiredMemoryCacheObject(T value) {
			this.value = value;
		}
	}

	public ExpiredMemoryCache(long timeToLive, final long expiredTimeInterval) {
		this.timeToLive = timeToLive;
		cacheMap = new HashMap<K, ExpiredMemoryCacheObject>();

		// If either argument is zero or negative, no thread starts, and expiry happens only when
		// cleanup is called directly.
		if (timeToLive > 0 && expiredTimeInterval > 0) {
			Thread expiredThread = new Thread(new Runnable() {	
				public void run() {
					while (true) {
						try {
							Thread.sleep(expiredTimeInterval);
						} catch (InterruptedException ex) {
							/*
							 * pass
							 */
						}
						cleanup();
					}
				}
			});

			// As a daemon, this endless loop does not keep the process alive, and an interrupt
			// only cuts one sleep short.
			expiredThread.setDaemon(true);
			expiredThread.start();
		}
	}

	public void put(K key, T value) {
		synchronized (cacheMap) {
			ExpiredMemoryCacheObject newCacheObject = new ExpiredMemoryCacheObject(value);
			cacheMap.put(key, newCacheObject);
		}
	}

	public T get(K key) {
		synchronized (cacheMap) {
			ExpiredMemoryCacheObject cacheObject = cacheMap.get(key);

			if (cacheObject == null) {
				return null;
			} else {
				cacheObject.lastAccessed = System.currentTimeMillis();

				return cacheObject.value;
			}
		}
	}

	public void cleanup() {
		long nowTime = System.currentTimeMillis();

		LinkedList<K> cachedObjectDeleteList = null;

		synchronized (cacheMap) {
			// Expired keys are collected under the lock and removed afterwards one at a time, each
			// taking the lock briefly, so put and get can run between removals.
			cachedObjectDeleteList = new LinkedList<K>();
			ExpiredMemoryCacheObject cachedObject = null;

			Iterator<Map.Entry<K, ExpiredMemoryCacheObject>> iterator = cacheMap.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry<K, ExpiredMemoryCacheObject> entry = iterator.next();

				K key = entry.getKey();
				cachedObject = entry.getValue();

				if (cachedObject != null) {
					// For example, with timeToLive 5000 and a last access at 1000, a sweep at 6001
					// removes the entry, while a sweep at exactly 6000 keeps it.
					if (nowTime > (timeToLive + cachedObject.lastAccessed)) {
						cachedObjectDeleteList.add(key);
					}
				}
			}
		}

		for (K cachedObjectKey : cachedObjectDeleteList) {
			synchronized (cacheMap) {
				cacheMap.remove(cachedObjectKey);
			}
			
			Thread.yield();
		}
	}
}
