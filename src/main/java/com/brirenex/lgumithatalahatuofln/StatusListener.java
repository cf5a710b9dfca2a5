package com.brirenex.lgumithatalahatuofln;

/**
 * Told when an item of an {@link AudioCacheMap} changes its status.
 */
public interface StatusListener {

    void onStatusChanged(String key, CacheItem.Status status);
}
