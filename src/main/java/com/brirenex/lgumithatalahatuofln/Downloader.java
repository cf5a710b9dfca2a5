/*
 * start either answers at once for an item with no url, or registers for AudioCacheService's local
 * broadcasts and asks the service to download the item's url. The receiver then turns the first
 * matching result into callbacks. Every outcome ends in exactly one onLoaded call: a failure first
 * calls onError, then onLoaded with a null path, and success calls onLoaded with the cached file's
 * path. The receiver is unregistered before either callback, so later broadcasts cannot answer a
 * second time.
 */
package com.brirenex.lgumithatalahatuofln;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Gets an item's file through AudioCacheService, downloaded into the cache or the copy already
 * there, and answers its callback on the main thread.
 */
public class Downloader {

    /** The cache reported an error while downloading the item. */
    static final int ERROR_DOWNLOAD = -1;
    /** The download was cancelled. */
    static final int ERROR_CANCELLED = -2;
    /** The item has no address to download from. */
    static final int ERROR_NO_URL = -3;

    public interface LoadCallback {
        void onLoaded(LoadResult result);

        void onError(String message, int code);
    }

    private final Context context;
    private final AudioItem item;
    private final LoadCallback callback;
    /**
     * True only between registering the receiver and unregistering it; this lets cancel run more
     * than once.
     */
    private boolean waiting;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            if (AudioCacheService.BROADCAST_ERROR.equals(action)) {
                // An error that names another item's file is not this item's.
                String file = intent.getStringExtra(AudioCacheService.EXTRA_FILE);
                // item.url is non-null here because start registers the receiver only after
                // rejecting a null or empty url. An error that names no file is taken as this
                // item's.
                if (file == null || file.isEmpty() || item.url.equals(file)) {
                    fail(intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE),
                            ERROR_DOWNLOAD);
                }
            } else if (AudioCacheService.BROADCAST_CANCELLED.equals(action)) {
                // A cancelled broadcast fails this downloader whatever file it names.
                fail(null, ERROR_CANCELLED);
            } else if (item.url.equals(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI))) {
                String path = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
                // Only DOWNLOADED or ALREADY_IN_CACHE can reach this branch, since the filter
                // lists just four actions. Unregistering first keeps a later broadcast for the
                // same url from calling onLoaded again.
                cancel();
                callback.onLoaded(new LoadResult(path));
            }
        }
    };

    public Downloader(Context context, AudioItem item, LoadCallback callback) {
        this.context = context;
        this.item = item;
        this.callback = callback;
    }

    public void start() {
        if (item.url == null || item.url.isEmpty()) {
            callback.onError(null, ERROR_NO_URL);
            // onLoaded follows onError even here, so a caller that waits for onLoaded still gets
            // it, with a null path.
            callback.onLoaded(new LoadResult(null));
            return;
        }
        IntentFilter filter = new IntentFilter(AudioCacheService.BROADCAST_DOWNLOADED);
        filter.addAction(AudioCacheService.BROADCAST_ALREADY_IN_CACHE);
        filter.addAction(AudioCacheService.BROADCAST_ERROR);
        filter.addAction(AudioCacheService.BROADCAST_CANCELLED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver is registered before the service starts, so a result broadcast that arrives
        // quickly is not missed.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        waiting = true;
        Intent intent = new Intent(AudioCacheService.ACTION_DOWNLOAD, null, context,
                AudioCacheService.class);
        intent.putExtra(AudioCacheService.EXTRA_FROM_URI, item.url);
        context.startService(intent);
    }

    /** Stops waiting for the item: no callback follows. */
    public void cancel() {
        // If start was never called, or a result already arrived, this does nothing.
        if (waiting) {
            waiting = false;
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    private void fail(String message, int code) {
        // The receiver is removed before the callbacks run, so this failure is reported only once.
        cancel();
        callback.onError(message, code);
        callback.onLoaded(new LoadResult(null));
    }
}
