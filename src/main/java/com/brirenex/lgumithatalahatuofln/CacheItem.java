package com.brirenex.lgumithatalahatuofln;

import java.util.ArrayList;
import java.util.List;

/**
 * One track in an {@link AudioCacheMap}: its statuses, its tag (the path of its file), its flag
 * (the file is downloaded) and a value.
 */
public class CacheItem {

    public enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    /** The item's status is the one at index 0. */
    final List<Status> statuses = new ArrayList<>();
    String tag = "";
    boolean flag;
    int value;

    CacheItem() {
        statuses.add(Status.READY);
    }

    /** An item that no map holds: READY, with no file. */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
