package com.brirenex.lgumithatalahatuofln;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache's items by key, least recently used first. Past its size the map drops its
 * least recently used item, deletes that item's file and tells its removal listener. It is written
 * to and read from a file in the app's files dir. Its methods are synchronized, as the cache
 * services write and read it on their own threads.
 */
public class AudioCacheMap {

    public interface RemovalListener {
        /** deleted: the dropped item's file is gone. */
        void onRemoved(String key, String path, boolean deleted);
    }

    /** Holds nothing: each item put in is dropped at once. */
    static final AudioCacheMap EMPTY_MAP = new AudioCacheMap(0, null);

    StatusListener statusListener;
    RemovalListener removalListener;
    private final LinkedHashMap<String, CacheItem> items;

    public AudioCacheMap(final int maxSize, RemovalListener removalListener) {
        this.removalListener = removalListener;
        items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                if (size() <= maxSize) {
                    return false;
                }
                String path = eldest.getValue().tag;
                File file = new File(path);
                boolean deleted = !file.exists() || file.delete();
                if (AudioCacheMap.this.removalListener != null) {
                    AudioCacheMap.this.removalListener.onRemoved(eldest.getKey(), path, deleted);
                }
                return true;
            }
        };
    }

    /** The map holds the item and a path for its file. */
    public synchronized boolean isCached(String key) {
        return getItem(key).tag.length() > 0;
    }

    public synchronized boolean isDownloaded(String key) {
        return getItem(key).flag;
    }

    /** An item's tag is the path of its file; "" when it has none. */
    public synchronized String getFilePath(String key) {
        return getItem(key).tag;
    }

    /**
     * A new path in the cache directory for the key's file: the key's hash and its extension,
     * numbered when a file has that name already.
     */
    public String createFilePath(String key) {
        String name = Integer.toHexString(key.hashCode());
        String extension = MimeTypeMap.getFileExtensionFromUrl(key);
        extension = extension.length() > 0 ? "." + extension : "";
        File file = new File(getDirectory(), name + extension);
        for (int n = 1; file.exists(); n++) {
            file = new File(getDirectory(), name + "-" + n + extension);
        }
        return file.getPath();
    }

    /** audio_cache in the app's cache dir, which Android sets as java.io.tmpdir. */
    public String getDirectory() {
        return new File(System.getProperty("java.io.tmpdir"), "audio_cache").getPath();
    }

    public void setItemStatus(String key, CacheItem.Status status) {
        setItemStatusAt(key, 0, status);
    }

    /** Sets one of the item's statuses; the status listener hears of each change. */
    public synchronized void setItemStatusAt(String key, int index, CacheItem.Status status) {
        CacheItem item = putItem(key);
        while (item.statuses.size() <= index) {
            item.statuses.add(CacheItem.Status.READY);
        }
        if (item.statuses.set(index, status) != status && statusListener != null) {
            statusListener.onStatusChanged(key, status);
        }
    }

    public synchronized CacheItem.Status getItemStatus(String key) {
        return getItem(key).statuses.get(0);
    }

    public synchronized void setItemTag(String key, String tag) {
        putItem(key).tag = tag;
    }

    public synchronized String getItemTag(String key) {
        return getItem(key).tag;
    }

    public synchronized void setItemFlag(String key, boolean flag) {
        putItem(key).flag = flag;
    }

    public synchronized void setItemValue(String key, int value) {
        putItem(key).value = value;
    }

    /** The item, or an empty one when the map holds none for the key. */
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    /** Puts the other map's items into this one in their order; they replace those of their keys. */
    public void mergeFrom(AudioCacheMap other) {
        synchronized (this) {
            synchronized (other) {
                items.putAll(other.items);
            }
        }
    }

    /** Writes the items, least recently used first, to the app-private file filename. */
    public synchronized void write(Context context, String filename) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                context.openFileOutput(filename, Context.MODE_PRIVATE)))) {
            out.writeInt(items.size());
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                CacheItem item = entry.getValue();
                out.writeUTF(entry.getKey());
                out.writeUTF(item.tag);
                out.writeBoolean(item.flag);
                out.writeInt(item.value);
                out.writeInt(item.statuses.size());
                for (CacheItem.Status status : item.statuses) {
                    out.writeUTF(status.name());
                }
            }
        }
    }

    /** Reads the items of the app-private file filename; FileNotFoundException when it is missing. */
    public synchronized void read(Context context, String filename) throws IOException {
        try (DataInputStream in = new DataInputStream(
                new BufferedInputStream(context.openFileInput(filename)))) {
            for (int n = in.readInt(); n > 0; n--) {
                String key = in.readUTF();
                CacheItem item = new CacheItem();
                item.tag = in.readUTF();
                item.flag = in.readBoolean();
                item.value = in.readInt();
                item.statuses.clear();
                for (int s = in.readInt(); s > 0; s--) {
                    item.statuses.add(CacheItem.Status.valueOf(in.readUTF()));
                }
                items.put(key, item);
            }
        }
    }

    private CacheItem putItem(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }
}
