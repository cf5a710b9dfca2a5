package com.brirenex.lgumithatalahatuofln;

import android.app.PendingIntent;

/**
 * What the audio cache offers its clients: downloads into the cache, deletes, the cache's items
 * and the cache file it keeps them in. Each track is known by its key, the uri it comes from.
 */
public interface AudioCacheApi {

    boolean download(String uri, boolean forceOverwrite, boolean autoplay, PendingIntent autoplayIntent);

    void setCurrentFile(String newFilename);

    boolean downloadItem(String uri);

    void cancelDownload(String uri);

    boolean deleteItem(String uri);

    CacheItem getItem(String uri);

    boolean isDownloaded(String uri);

    boolean isCached(String uri);

    String getCacheDirectory();

    String getFilePath(String key);

    String getItemTag(String key);

    void setItemStatus(String uri, CacheItem.Status status);

    void setItemStatusAt(String uri, int index, CacheItem.Status status);

    void setItemFlag(String uri, boolean flag);

    void setItemValue(String uri, int value);

    void mergeCache(String filename);
}
