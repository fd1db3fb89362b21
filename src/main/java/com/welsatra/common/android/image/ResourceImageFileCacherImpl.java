/*
 * Variant of ImageFileCacherImpl whose lazy-loading, eviction, save, sync and load hooks do
 * nothing. It adds a map from a path's hashCode to whether that file exists. existsAsFile consults
 * the map before asking the parent, and adding or removing a cached file keeps the map in step.
 */
package com.welsatra.common.android.image;

import java.util.concurrent.ConcurrentHashMap;

public class ResourceImageFileCacherImpl extends ImageFileCacherImpl {
    ConcurrentHashMap<Integer, Boolean> fileStatusCache;

    public ResourceImageFileCacherImpl() {
        fileStatusCache = new ConcurrentHashMap<Integer, Boolean>(256);
    }

    @Override
    protected void doLazyLoading() {
        // no implementation
    }

    @Override
    public void clearCache() {
        fileStatusCache.clear();
        super.clearCache();
    }

    @Override
    protected void removeEldestEntry() {
        // no implementation
    }

    @Override
    public void save() {
        // no implementation
    }

    @Override
    public boolean existsAsFile(String filepath) {
        // Only a remembered true short-circuits; a remembered false still triggers a fresh check
        // through the parent, and that answer then replaces it.
        if (Boolean.TRUE.equals(fileStatusCache.get(filepath.hashCode()))) {
            return true;
        }

        boolean exists = super.existsAsFile(filepath);
        fileStatusCache.put(filepath.hashCode(), exists);
        return exists;
    }

    @Override
    protected void removeCachedFileSet(String filepath) {
        ImageLogger.warn("=== file cache removed since some reanson ===");
        // Dropped before the parent's removal, so a later existsAsFile asks the parent again
        // instead of trusting a stale true.
        fileStatusCache.remove(filepath.hashCode());
        super.removeCachedFileSet(filepath);
    }

    @Override
    public void addCachedFileSet(String filepath) {
        super.addCachedFileSet(filepath);
        fileStatusCache.put(filepath.hashCode(), true);
    }

    @Override
    protected void sync() {
        // no implmentation
    }

    @Override
    public void load() {
        // no implmentation
    }
}
