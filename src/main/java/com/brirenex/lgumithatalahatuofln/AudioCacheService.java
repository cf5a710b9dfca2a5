package com.brirenex.lgumithatalahatuofln;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Works both as a started service driven by the ACTION_ intents and as a bound service whose
 * AudioCacheApi methods are called directly through the LocalBinder returned by onBind. Both
 * routes act on the same cache field and the same bookkeeping fields.
 */
public class AudioCacheService extends Service implements AudioCacheApi {
    //# fields
    //### actions
    static final String ACTION_SET_ITEM = "com.brirenex.lgumithatalahatuofln.AudioCache.action.SET_ITEM";
    /**
     * Actions handled by onStartCommand. START and SET_ITEM are accepted there but do nothing, and
     * an action that matches none of them is ignored.
     */
    static final String ACTION_DOWNLOAD = "com.brirenex.lgumithatalahatuofln.AudioCache.action.DOWNLOAD";
    static final String ACTION_DELETE = "com.brirenex.lgumithatalahatuofln.AudioCache.action.DELETE";
    static final String ACTION_SAVE_CACHE = "com.brirenex.lgumithatalahatuofln.AudioCache.action.SAVE_CACHE";
    static final String ACTION_LOAD_CACHE = "com.brirenex.lgumithatalahatuofln.AudioCache.action.LOAD_CACHE";
    static final String ACTION_START = "com.brirenex.lgumithatalahatuofln.AudioCache.action.START";

    //### broadcasts
    static final String BROADCAST_PREFIX = "com.brirenex.lgumithatalahatuofln.AudioCache.broadcast.";
    /**
     * Actions of the local broadcasts this service sends to its listeners. Each one is the shared
     * prefix plus a suffix, so an IntentFilter must name the full string.
     */
    static final String BROADCAST_DOWNLOADING = BROADCAST_PREFIX + "DOWNLOADING";
    static final String BROADCAST_DOWNLOADED = BROADCAST_PREFIX + "DOWNLOADED";
    static final String BROADCAST_ALREADY_IN_CACHE = BROADCAST_PREFIX + "ALREADY_IN_CACHE";
    static final String BROADCAST_DELETED = BROADCAST_PREFIX + "DELETED";
    static final String BROADCAST_SAVED = BROADCAST_PREFIX + "SAVED";
    static final String BROADCAST_LOADED = BROADCAST_PREFIX + "LOADED";
    static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    static final String BROADCAST_CANCELLED = BROADCAST_PREFIX + "CANCELLED";
    static final String BROADCAST_STATUS_CHANGE = BROADCAST_PREFIX + "STATUS_CHANGE";

    //### extras
    static final String EXTRA_FROM_URI = "com.brirenex.lgumithatalahatuofln.extra.FROM_URI";
    /**
     * Extra keys shared by the intents this service sends to, and reads back from, the downloader,
     * loader, saver and updater. A sender and a reader must use the same constant.
     */
    static final String EXTRA_TO_PATH = "com.brirenex.lgumithatalahatuofln.extra.TO_PATH";
    static final String EXTRA_FILENAME = "com.brirenex.lgumithatalahatuofln.extra.FILENAME";
    static final String EXTRA_AUDIO_CACHE_FILENAME = "com.brirenex.lgumithatalahatuofln.extra.AUDIO_CACHE_FILENAME";
    static final String EXTRA_KEY = "com.brirenex.lgumithatalahatuofln.extra.KEY";
    static final String EXTRA_PATH = "com.brirenex.lgumithatalahatuofln.extra.PATH";
    static final String EXTRA_ERROR_MESSAGE = "com.brirenex.lgumithatalahatuofln.extra.ERROR_MESSAGE";

    static final String EXTRA_FILE = "com.brirenex.lgumithatalahatuofln.extra.FILE";
    /**
     * Marks a loader request that mergeCache started. AudioCacheLoaderReceiver reads it from
     * loader broadcasts to choose the merge branch over a plain load.
     */
    static final String EXTRA_MERGE_AND_DELETE = "com.brirenex.lgumithatalahatuofln.extra.MERGE_AND_DELETE";

    static final String EXTRA_ONLY_IF_CHANGED = "com.brirenex.lgumithatalahatuofln.extra.ONLY_IF_CHANGED";
    static final String EXTRA_OVERWRITE = "com.brirenex.lgumithatalahatuofln.extra.OVERWRITE";
    static final String EXTRA_AUTOPLAY = "com.brirenex.lgumithatalahatuofln.extra.AUTOPLAY";
    static final String EXTRA_AUTOPLAY_INTENT = "com.brirenex.lgumithatalahatuofln.extra.AUTOPLAY_INTENT";
    static final String EXTRA_STATUS = "com.brirenex.lgumithatalahatuofln.extra.STATUS";

    static final String EXTRA_ACCEPT_HEADER = "com.brirenex.lgumithatalahatuofln.extra.ACCEPT_HEADER";
    static final String EXTRA_TIMESTAMP = "com.brirenex.lgumithatalahatuofln.extra.TIMESTAMP";
    /**
     * Holds a list of MIME types the download request declares unacceptable; download puts only
     * text/html in it.
     */
    static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.brirenex.lgumithatalahatuofln.extra.UNACCEPTABLE_MIME_TYPES";
    static final String EXTRA_PROGRESS_BYTES = "com.brirenex.lgumithatalahatuofln.extra.PROGRESS_BYTES";
    static final String EXTRA_TOTAL_BYTES = "com.brirenex.lgumithatalahatuofln.extra.TOTAL_BYTES";

    //### other
    private static final String SHARED_PREF_FILENAME = "AudioCacheService";
    /**
     * A key of the form notfound_ plus a filename, stored in the AudioCacheService preferences
     * file, marks a cache file that a merge found missing or has already merged, so mergeCache
     * skips it later.
     */
    private static final String PREF_NOTFOUND_PREFIX = "notfound_";

    //### local broadcast
    LocalBroadcastManager localBroadcastManager;

    //### notifications
    private NotificationManager notificationManager;
    /**
     * Built once by getNotificationBuilder and reused, so each progress update changes the same
     * builder and is posted under the same notification id.
     */
    private NotificationCompat.Builder notificationBuilder;

    //### receivers
    private AudioCacheSaverReceiver saverReceiver;
    /**
     * Each receiver is registered in onCreate only while its field is null, and it is unregistered
     * and cleared in onDestroy.
     */
    private AudioCacheLoaderReceiver loaderReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    //### cache map
    private AudioCacheMap.RemovalListener mapRemovalListener = new AudioCacheMap.RemovalListener() {
        // Called by the map when an entry is removed. A successful file deletion becomes
        // BROADCAST_DELETED, and a failed one becomes BROADCAST_ERROR with a localized message
        // that contains the path.
        @Override
        public void onRemoved(String key, String path, boolean deleted) {
            if (deleted) {
                broadcastDeleted(key, path);
            } else {
                broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
            }
        }
    };

    /**
     * Created together with the service, so the AudioCacheApi methods have a map before any cache
     * file is chosen. setCurrentFile can adopt this map as the first file's map.
     */
    private AudioCacheMap cache = new AudioCacheMap(defaultCacheSize(), mapRemovalListener);

    /**
     * Optional second receiver of status changes. cacheStatusListener calls it after sending the
     * broadcast, but only when it is not null.
     */
    private StatusListener statusCallback;

    //### map of current instances which can be saved
    private static Map<String, AudioCacheMap> instances;

    //### settings
    static int defaultCacheSize() {
        // Capacity given to every AudioCacheMap this service creates: the field initializer,
        // switchToFile and onCreate all use it.
        return 1024;
    }

    //### information about current state
    private int activeDownloads;
    /**
     * Millisecond stamps compared by hasUnsavedChanges. lastStatusTime moves on each item status
     * change and after a load or merge; lastSavedTime moves only when the saver reports SAVED for
     * savingFilename.
     */
    private long lastStatusTime;
    private long lastSavedTime;
    /**
     * The cache file that the current map belongs to. It stays empty until setCurrentFile is first
     * called with a non-empty name.
     */
    private String currentFilename = "";
    /**
     * Name of the file a save was started for, or empty. startSaver refuses a second save under
     * the same name until the saver receiver clears this field on SAVED, CANCELLED or ERROR.
     */
    private String savingFilename;
    /**
     * The same guard for loads. startLoader sets it, and the loader receiver or onDestroy clears
     * it when the load for this name ends.
     */
    private String loadingFilename;
    /**
     * When not empty, this name is passed to startLoader as soon as the current save finishes,
     * whatever the outcome of that save.
     */
    private String queuedFilename = "";
    /**
     * URIs with a download in flight. The set is created on the first add and set back to null
     * when its last key is removed, which is why isPending checks it for null first.
     */
    private Set<String> pendingDownloads;

    /**
     * Each started download raises activeDownloads by one and puts the service in the foreground
     * under a single notification id. The receivers lower the count as downloads end and leave the
     * foreground when it reaches zero.
     */
    private void showForegroundNotification(Notification notification) {
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    //## public static methods
    //### register map
    public static void registerMap(String filename, AudioCacheMap map) {
        // Null or empty filenames are ignored. A null map unregisters the name instead of storing
        // null, which ConcurrentHashMap would reject.
        if (filename != null && filename.length() > 0) {
            if (instances == null) {
                // Created lazily on the first registration. ConcurrentHashMap allows reads and
                // writes from several threads on this static table.
                instances = new ConcurrentHashMap<String, AudioCacheMap>();
            }
            if (instances != null) {
                if (map != null) {
                    instances.put(filename, map);
                } else {
                    instances.remove(filename);
                }
            }
        }
    }

    //### get map given filename
    public static AudioCacheMap getMap(String filename) {
        // Returns null for a null or empty name, before any map has been registered, or when no
        // map is registered under the name.
        if (filename != null && filename.length() > 0) {
            if (instances != null) {
                return instances.get(filename);
            }
        }
        return null;
    }

    //## private static methods
    //### add not found entry in shared preferences
    private static void markNotFound(Context context, String filename) {
        // Null or empty names are not recorded. apply writes to disk asynchronously, but it
        // updates the in-memory preferences at once, so a later mergeCache in the same process
        // already sees the flag.
        if (filename != null && filename.length() > 0) {
            SharedPreferences settings = context.getSharedPreferences(
                    SHARED_PREF_FILENAME,
                    Context.MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putBoolean(PREF_NOTFOUND_PREFIX + filename, true);
                    editor.apply();
                }
            }
        }
    }

    //## private methods
    //### start cache saver service
    private void startSaver(String oldFilename, AudioCacheMap map) {
        // Does nothing for a null or empty name, for a null map, or for the name already held in
        // savingFilename. AudioCacheSaverReceiver clears that guard when the save ends.
        if (oldFilename != null && oldFilename.length() > 0) {
            //#### don't start another instance if saving is still in progress
            if (map != null && !oldFilename.equals(savingFilename)) {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                // The saver is given only the filename. Registering the map first makes
                // getMap(oldFilename) return this map from then on.
                registerMap(oldFilename, map);
                intent.putExtra(EXTRA_FILENAME, oldFilename);
                // Set before the saver starts, so a second call for the same name during the save
                // is ignored.
                savingFilename = oldFilename;
                // ContextCompat uses startForegroundService on API 26 and later and plain
                // startService on older versions.
                ContextCompat.startForegroundService(this, intent);
            }
        }
    }

    //### set current file
    private void switchToFile(String filename, boolean isNewFile) {
        // With no registered map for filename, the current map is kept when isNewFile is true,
        // otherwise a fresh empty map replaces it; then it is registered and a load is started.
        // With a registered map, the listeners are moved onto it, and the current entries are
        // merged in only when isNewFile is true. currentFilename is updated last.
        AudioCacheMap map = getMap(filename);
        if (map == null) {
            //we don't have an instance for this yet: create a fresh one unless adopting the current map
            if (!isNewFile || cache == null) {
                // Creates a fresh map unless the caller asks to keep the current entries. For
                // example, setCurrentFile switching away from a file it has just handed to the
                // saver gets a new empty map here.
                cache = new AudioCacheMap(defaultCacheSize(), mapRemovalListener);
            }
            // Attaching the status listener makes every change in this map stamp lastStatusTime
            // and send a broadcast, so hasUnsavedChanges notices it.
            cache.statusListener = cacheStatusListener;
            // Registered under the new name before the load starts, so getMap(filename) finds this
            // map while the load runs.
            registerMap(filename, cache);
            //start loading the cache if not already loading
            startLoader(filename);
        } else {
            // Points the listeners of a previously registered map at this service, so its removals
            // and status changes are reported here.
            map.removalListener = mapRemovalListener;
            map.statusListener = cacheStatusListener;
            //merge in the old map if requested
            if (isNewFile && cache != null && map != cache) {
                // Entries of the outgoing map are merged into the registered map before that map
                // replaces cache.
                map.mergeFrom(cache);
            }
            cache = map;
        }
        // Set last. The loader receiver applies a plain load only when its filename equals this
        // value.
        currentFilename = filename;
    }

    //### save the cache
    private void saveCache() {
        // Starts a save of the current map under currentFilename only when a status has changed
        // since the last confirmed save. startSaver also ignores an empty currentFilename.
        if (hasUnsavedChanges()) {
            startSaver(currentFilename, cache);
        }
    }

    //### local broadcast that a file is already in the cache i.e. no need to download
    private void broadcastAlreadyInCache(String uri, String path) {
        // Tells listeners the URI is already stored at path. download returns right after this
        // call without starting a downloader request.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ALREADY_IN_CACHE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, uri);
        intent.putExtra(EXTRA_TO_PATH, path);
        localBroadcastManager.sendBroadcast(intent);
    }

    //### have changes been made to cache which need to be saved?
    private boolean hasUnsavedChanges() {
        // True when an item status changed after the last confirmed save. For example, a change at
        // 5000 ms after a save at 4000 ms gives true, and a save confirmed at 6000 ms gives false
        // until the next change. Both stamps start at 0, so a fresh service reports false.
        return lastStatusTime > lastSavedTime ? true : false;
    }

    //### get the downloading notification builder, creating it if none exists already
    //Note: AudioCacheService only cancels the notification when there are no downloads left
    private NotificationCompat.Builder getNotificationBuilder() {
        // The channel id audio_cache matches the channel that onCreate creates on API 26 and
        // later. The notification is ongoing and alerts only once, and later calls change only its
        // text and progress.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    //### put in request to save the cache
    private void requestSave(String filename) {
        // Saves the current map under filename, even when that name differs from currentFilename.
        startSaver(filename, cache);
    }

    //### add to list of downloads in progress
    private void addPending(String key) {
        // Created on demand. The receivers set the field back to null when the set empties, and
        // isPending, addPending and the receivers check for null before using it.
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<String>();
        }
        pendingDownloads.add(key);
    }

    //## package private methods
    //### start cache loader service
    final void startLoader(String filename) {
        // Starts AudioCacheLoader for a non-empty name unless that name is already loading. The
        // outcome of the load arrives at AudioCacheLoaderReceiver.
        if (filename != null && filename.length() > 0) {
            //#### don't start another instance if loading is still in progress
            if (!filename.equals(loadingFilename)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra(EXTRA_FILENAME, filename);
                // Set before the service starts, so repeated calls for the same file during the
                // load are ignored.
                loadingFilename = filename;
                startService(intent);
                // A load started here replaces the same file waiting in queuedFilename, so the
                // file is not loaded a second time after the save ends.
                if (filename.equals(queuedFilename)) {
                    queuedFilename = "";
                }
            }
        }
    }

    //### broadcast download status
    final void broadcastDownloaded(String uri, String path) {
        // Sent by FileDownloaderReceiver when a download succeeds, and by
        // AudioCacheUpdaterReceiver once a download has been recorded in another cache file.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, uri);
        intent.putExtra(EXTRA_TO_PATH, path);
        localBroadcastManager.sendBroadcast(intent);
    }

    //### local broadcast that a file has been deleted
    final void broadcastDeleted(String uri, String path) {
        // Sent when a file removal succeeds, either from the map's removal listener or from the
        // deleteItem callback.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, uri);
        intent.putExtra(EXTRA_TO_PATH, path);
        localBroadcastManager.sendBroadcast(intent);
    }

    //### local broadcast error including message
    final void broadcastErrorMessage(String filename, String message) {
        // Error broadcast that names the URI or file in EXTRA_FILE and carries a readable message.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        intent.putExtra(EXTRA_FILE, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    //### local broadcast cancellation
    final void broadcastCancelled(String filename) {
        // Used for cancelled saves and loads. A cancelled download only changes the item status
        // and does not call this method.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    //### local broadcast loaded
    final void broadcastLoaded(String filename) {
        // Announces that filename has been loaded into the current map, or merged with it.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    //### local broadcast generic error
    final void broadcastError() {
        // Error with an empty EXTRA_FILE and no message, used when no detail is available.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, "");
        localBroadcastManager.sendBroadcast(intent);
    }

    //### is an item download still pending?
    final boolean isPending(String uri) {
        // False for a null URI or when nothing is pending.
        return pendingDownloads != null && uri != null && pendingDownloads != null && pendingDownloads.contains(uri);
    }

    //## AudioCacheService methods
    //### download an item if necessary
    @Override
    public final boolean download(String uri, boolean forceOverwrite, boolean autoplay, PendingIntent autoplayIntent) {
        // A URI that is already downloading counts as handled, so a repeated request starts no
        // second download and does not raise activeDownloads again.
        if (isPending(uri)) {
            return true;
        }
        // Returns false without doing anything when cache is null or the URI is null or empty.
        if (cache != null && uri != null && uri.length() > 0) {
            //#### already cached and present: no download needed
            if (!forceOverwrite && cache.isCached(uri)) {
                // forceOverwrite skips this shortcut. Otherwise a cached entry whose file still
                // exists is marked READY and reported instead of downloaded again, and a cached
                // entry whose file is gone falls through to a new download.
                String path = cache.getFilePath(uri);
                if (new File(path).exists()) {
                    cache.setItemStatus(uri, CacheItem.Status.READY);
                    broadcastAlreadyInCache(uri, path);
                    return true;
                }
            }
            // Without a connection nothing is queued and the method returns false.
            if (ConnectivityChecker.isConnected()) {
                Notification notification = getNotificationBuilder()
                        .setContentText("")
                        .build();
                // Enters the foreground before the download starts and raises activeDownloads. The
                // receivers lower the count again when a result for this download arrives.
                showForegroundNotification(notification);
                cache.setItemStatus(uri, CacheItem.Status.QUEUED);
                // Creates the cache directory if it is missing, before the target path inside it
                // is handed to the downloader.
                new File(cache.getDirectory()).mkdirs();
                // The new target path is stored as the item tag before the downloader is told
                // where to write.
                String toPath = cache.createFilePath(uri);
                cache.setItemTag(uri, toPath);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra(EXTRA_FROM_URI, uri);
                intent.putExtra(EXTRA_TO_PATH, cache.getFilePath(uri));
                intent.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");
                intent.putExtra(EXTRA_AUTOPLAY, autoplay);
                // The cache filename travels with the request, so FileDownloaderReceiver can tell
                // whether the result belongs to the file that is current when it arrives.
                intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFilename);
                intent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
                if(autoplayIntent != null) {
                    intent.putExtra(EXTRA_AUTOPLAY_INTENT, autoplayIntent);
                }
                // forceOverwrite only bypasses the cache check above; this extra is false on every
                // request built here.
                intent.putExtra(EXTRA_OVERWRITE, false);
                //#### reject html files
                ArrayList<String> unacceptableMimetypes = new ArrayList<>();
                unacceptableMimetypes.add("text/html");
                intent.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, unacceptableMimetypes);
                startService(intent);
                // Recorded after the start request. The DOWNLOADING result adds the key again,
                // which the set ignores as a duplicate.
                addPending(uri);
                return true;
            }
        }
        return false;
    }

    //### handle changing the current file
    @Override
    public final void setCurrentFile(String newFilename) {
        // An empty name is ignored.
        if (newFilename.length() > 0) {
            if (cache != null) {
                //unchanged...do nothing
                if (newFilename.equals(currentFilename)) {
                    return;
                } else if (currentFilename == null || currentFilename.length() <= 0) {
                    //no current file yet: take over the current map
                    switchToFile(newFilename, true);
                    // The first file adopts whatever the current map already holds, because
                    // switchToFile with isNewFile true keeps that map when no map is registered,
                    // or merges it into the registered one.
                    return;
                }
                //changing, save current file
                registerMap(currentFilename, cache);
                // The outgoing map is registered and saved under its own name before the switch,
                // so its entries are kept. switchToFile then starts from a fresh map or from one
                // already registered for the new name.
                startSaver(currentFilename, cache);
            }
            // Also reached when cache is null, in which case nothing is saved first.
            switchToFile(newFilename, false);
        }
    }

    //### download an item if necessary
    @Override
    public final boolean downloadItem(String uri) {
        // Plain download: no overwrite, no autoplay, and no autoplay intent.
        return download(uri, false, false, null);
    }


    /**
     * Sends a cancel request to FileDownloader and changes nothing locally. The CANCELLED result
     * later sets the status, drops the pending entry and lowers the foreground count.
     */
    @Override
    public final void cancelDownload(String uri) {
        if (cache != null && uri != null && uri.length() > 0) {
            CacheItem.Status status = cache.getItemStatus(uri);
            // Only QUEUED or DOWNLOADING items can be cancelled; items in any other status are
            // left alone.
            if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING) {
                Intent intent = new Intent("com.brirenex.lgumithatalahatuofln.FileDownloader.action.CANCEL",
                        null,
                        getApplicationContext(),
                        FileDownloader.class);
                intent.putExtra(EXTRA_FROM_URI, uri);
                // The timestamp and cache filename go with the request, as they do for a download.
                intent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
                intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFilename);
                startService(intent);
            }
        }
    }

    //### delete item with uri if present
    @Override
    public final boolean deleteItem(String uri) {
        // Final copy so the anonymous callback can use it.
        final String key = uri;
        // Requires a cached entry and a connection. When both hold, the method returns true even
        // if the path is empty or the file is missing; otherwise it returns false.
        if (cache != null && uri != null && uri.length() > 0 && ConnectivityChecker.isConnected() && cache.isCached(uri)) {
            final String path = cache.getFilePath(uri);
            if (path != null && path.length() > 0) {
                if (new File(path).exists()) {
                    // FileDeleter runs on the path and calls back with the outcome. Only on
                    // success is the entry's flag cleared, its status set to READY and the
                    // deletion broadcast.
                    new FileDeleter(new FileDeleter.DeleteCallback() {
                        @Override
                        public void onDeleted(boolean deleted) {
                            if (deleted) {
                                cache.setItemFlag(key, false);
                                cache.setItemStatus(key, CacheItem.Status.READY);
                                broadcastDeleted(key, path);
                            } else {
                                broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
                            }
                        }
                    }).execute(path);
                } else {
                    //#### we're being asked to delete a nonexistent file...fix it
                    cache.setItemFlag(key, false);
                    // A missing file gets the same reset of flag and status, but no broadcast.
                    cache.setItemStatus(key, CacheItem.Status.READY);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * This query and the ones below pass through to the current map. After onDestroy sets cache to
     * null, they return an empty item, false or "", and the setters do nothing.
     */
    @Override
    public final CacheItem getItem(String uri) {
        if (cache != null) {
            return cache.getItem(uri);
        }
        return CacheItem.empty();
    }

    @Override
    public final boolean isDownloaded(String uri) {
        if (cache != null) {
            return cache.isDownloaded(uri);
        }
        return false;
    }

    @Override
    public final boolean isCached(String uri) {
        if (cache != null) {
            return cache.isCached(uri);
        }
        return false;
    }

    @Override
    public final String getCacheDirectory() {
        if (cache != null) {
            return cache.getDirectory();
        }
        return "";
    }

    @Override
    public final String getFilePath(String key) {
        if (cache != null) {
            return cache.getFilePath(key);
        }
        return "";
    }

    @Override
    public final String getItemTag(String key) {
        if (cache != null) {
            return cache.getItemTag(key);
        }
        return "";
    }

    @Override
    public final void setItemStatus(String uri, CacheItem.Status status) {
        if (cache != null) {
            cache.setItemStatus(uri, status);
        }
    }

    @Override
    public final void setItemStatusAt(String uri, int index, CacheItem.Status status) {
        if (cache != null) {
            cache.setItemStatusAt(uri, index, status);
        }
    }

    @Override
    public final void setItemFlag(String uri, boolean flag) {
        if (cache != null) {
            cache.setItemFlag(uri, flag);
        }
    }

    @Override
    public final void setItemValue(String uri, int value) {
        if (cache != null) {
            cache.setItemValue(uri, value);
        }
    }

    //### merge filename into cache
    @Override
    public final void mergeCache(String filename) {
        // Merges another cache file into the current map by starting AudioCacheLoader with
        // EXTRA_MERGE_AND_DELETE. AudioCacheLoaderReceiver performs the merge and deletes the old
        // file.
        if (filename.length() > 0) {
            boolean fileNotFound = false;
            int len = filename.length();
            if (len > 0) {
                //#### check if we've already tried and failed to load the file
                SharedPreferences settings = getSharedPreferences(
                        SHARED_PREF_FILENAME,
                        Context.MODE_PRIVATE);
                if (settings != null) {
                    // A name already marked as not found or merged is skipped, so no loader is
                    // started for it.
                    fileNotFound = settings.getBoolean(PREF_NOTFOUND_PREFIX + filename, false);
                }
            }
            //#### don't call for merge on file we're already on
            if (!fileNotFound && !filename.equals(currentFilename)) {
                // loadingFilename is not set here, so a merge does not block startLoader for the
                // same or another file.
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra(EXTRA_FILENAME, filename);
                intent.putExtra(EXTRA_MERGE_AND_DELETE, true);
                startService(intent);
            }
        }
    }

    /**
     * Attached to whichever map is current. Each status change stamps lastStatusTime for
     * hasUnsavedChanges, sends BROADCAST_STATUS_CHANGE with the status name and the key, and calls
     * statusCallback when it is set.
     */
    private StatusListener cacheStatusListener = new StatusListener() {
        @Override
        public void onStatusChanged(String key, CacheItem.Status status) {
            //update status change time
            lastStatusTime = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.setAction(BROADCAST_STATUS_CHANGE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_STATUS, status.name());
            intent.putExtra(EXTRA_FILE, key);
            localBroadcastManager.sendBroadcast(intent);
            if (statusCallback != null) {
                statusCallback.onStatusChanged(key, status);
            }
        }
    };

    //## Service methods (life cycle management)
    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns a LocalBinder around this instance, so clients call the AudioCacheApi
        // methods directly.
        return new LocalBinder<AudioCacheService>(this);
    }

    /**
     * Sets up the broadcast manager, the notification channel, the cache map and the four
     * receivers. Each receiver is registered only when its field is null.
     */
    @Override
    public void onCreate() {
        //#### call parent
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        //#### notifications
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist from API 26. This low-importance channel shows no badge,
        // lights or vibration, is hidden on the lock screen, and is the channel
        // getNotificationBuilder posts to.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        //#### ensure we have a cache in place
        if (cache == null || cache == AudioCacheMap.EMPTY_MAP) {
            // Replaces a missing map or the shared EMPTY_MAP, so later writes go to a map owned by
            // this service.
            cache = new AudioCacheMap(defaultCacheSize(), mapRemovalListener);
        }
        cache.statusListener = cacheStatusListener;
        //### receivers
        //#### downloader
        if (downloaderReceiver == null) {
            // Results from FileDownloader. FileDownloaderReceiver matches them by these full
            // action strings.
            IntentFilter intentFilter = new IntentFilter("com.brirenex.lgumithatalahatuofln.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.brirenex.lgumithatalahatuofln.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.brirenex.lgumithatalahatuofln.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.brirenex.lgumithatalahatuofln.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.brirenex.lgumithatalahatuofln.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, intentFilter);
            }
        }
        //#### saver
        if (saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.brirenex.lgumithatalahatuofln.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.brirenex.lgumithatalahatuofln.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.brirenex.lgumithatalahatuofln.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, intentFilter);
                // The save and load guards start empty together with their receivers, so the first
                // save or load of any name is allowed.
                savingFilename = "";
            }
        }
        //#### loader
        if (loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.brirenex.lgumithatalahatuofln.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.brirenex.lgumithatalahatuofln.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.brirenex.lgumithatalahatuofln.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.brirenex.lgumithatalahatuofln.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, intentFilter);
                loadingFilename = "";
            }
        }
        //#### cache updater
        if (updaterReceiver == null) {
            // Results from AudioCacheUpdater after it records a download into a cache file that is
            // not current.
            IntentFilter intentFilter = new IntentFilter("com.brirenex.lgumithatalahatuofln.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction("com.brirenex.lgumithatalahatuofln.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("com.brirenex.lgumithatalahatuofln.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, intentFilter);
            }
        }
    }

    /**
     * Unregisters the receivers so no more results reach this instance and clears the save and
     * load guards. It then starts a save if there are unsaved changes, detaches the listeners and
     * drops the map.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        //#### save cache
        saveCache();
        // The map can stay registered in the static table after the service is gone, so its
        // listeners are detached from this instance.
        if (cache != null) {
            cache.statusListener = null;
            cache.removalListener = null;
        }
        // With cache null, the AudioCacheApi methods return their empty defaults.
        cache = null;
        //#### call parent
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        //#### call parent
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Actions are compared with equals on this value, so every start intent must carry an
        // action.
        String action = intent.getAction();
        //### start
        if (action.equals(ACTION_START)) {
            //#### nothing to do
        } else if (action.equals(ACTION_SAVE_CACHE)) {
            //#### save the cache, optionally only if it has changed
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Without a filename extra the current file is used. If that is empty too, startSaver
            // does nothing.
            if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                filename = currentFilename;
            }
            // With EXTRA_ONLY_IF_CHANGED set to true, the save is skipped while hasUnsavedChanges
            // is false. Without it, the save is requested regardless.
            if (!intent.getBooleanExtra(EXTRA_ONLY_IF_CHANGED, false) || hasUnsavedChanges()) {
                requestSave(filename);
            }
        } else if (action.equals(ACTION_LOAD_CACHE)) {
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                filename = currentFilename;
            }
            // startLoader ignores an empty name and a name that is already loading.
            startLoader(filename);
        } else if (action.equals(ACTION_SET_ITEM)) {
            //#### nothing to do
        } else if (action.equals(ACTION_DOWNLOAD)) {
            PendingIntent autoplayIntent = null;
            // The autoplay PendingIntent is optional; when present it is passed to download and on
            // to the downloader request.
            Parcelable parcelable = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
            if (parcelable != null) {
                autoplayIntent = (PendingIntent)parcelable;
            }
            download(intent.getStringExtra(EXTRA_FROM_URI),
                    intent.getBooleanExtra(EXTRA_OVERWRITE, false),
                    intent.getBooleanExtra(EXTRA_AUTOPLAY, false),
                    autoplayIntent);
        } else if (action.equals(ACTION_DELETE)) {
            deleteItem(intent.getStringExtra(EXTRA_FROM_URI));
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // just to deliver a null intent.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        //#### call parent
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Returning true asks the system to call onRebind when a client binds again later.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        //#### called when activity disconnects - we don't need to do anything in this case
        return true;
    }

    /**
     * Handles FileDownloader results. A result is applied to the current map when it was requested
     * for the current cache file or when the map reports the key as downloaded. On DOWNLOADED,
     * results for another cache file are also forwarded to AudioCacheUpdater.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String filename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
            // True when the request was made while the same cache file was current, because
            // download puts currentFilename into EXTRA_AUDIO_CACHE_FILENAME.
            boolean currentFile = filename != null && filename.equals(currentFilename);
            if ("com.brirenex.lgumithatalahatuofln.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String key = intent.getStringExtra(EXTRA_FROM_URI);
                if (key != null && key.length() > 0 && (currentFile || cache.isDownloaded(key))) {
                    String path = intent.getStringExtra(EXTRA_TO_PATH);
                    // The status moves to DOWNLOADING, and addPending makes isPending true for
                    // this key even when the request did not come through download.
                    cache.setItemStatus(key, CacheItem.Status.DOWNLOADING);
                    addPending(key);
                    Intent downloadingIntent = new Intent();
                    downloadingIntent.setAction(BROADCAST_DOWNLOADING);
                    downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    downloadingIntent.putExtra(EXTRA_FROM_URI, key);
                    downloadingIntent.putExtra(EXTRA_TO_PATH, path);
                    localBroadcastManager.sendBroadcast(downloadingIntent);
                }
            }
            if ("com.brirenex.lgumithatalahatuofln.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String key = intent.getStringExtra(EXTRA_FROM_URI);
                if (key != null && key.length() > 0 && (currentFile || cache.isDownloaded(key))) {
                    String path = intent.getStringExtra(EXTRA_TO_PATH);
                    // The downloaded flag and the DOWNLOADED status are both recorded before the
                    // autoplay intent fires and before the broadcast goes out.
                    cache.setItemFlag(key, true);
                    cache.setItemStatus(key, CacheItem.Status.DOWNLOADED);
                    boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                    // When autoplay was requested, the PendingIntent that travelled with the
                    // download is fired. A PendingIntent that has been cancelled is ignored.
                    if (autoplay) {
                        Parcelable parcelable = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                        if (parcelable != null) {
                            PendingIntent pendingIntent = (PendingIntent)parcelable;
                            try {
                                pendingIntent.send();
                            } catch(PendingIntent.CanceledException e) { }
                        }
                    }
                    // Must be decided before the key is removed from pendingDownloads below; after
                    // the removal, isPending would already be false.
                    boolean localDownload = currentFile || isPending(key);
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    //#### broadcast the download
                    broadcastDownloaded(key, path);
                    // Only downloads this service counted lower activeDownloads. With two
                    // downloads running, the first result takes the count from 2 to 1 and stays in
                    // the foreground. The second takes it to 0, clamps it, saves unsaved changes
                    // and removes the notification through stopForeground(true).
                    if (localDownload) {
                        activeDownloads--;
                        //#### if this was the last of our downloads then
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveCache();
                            stopForeground(true);
                        }
                    }
                }
                // A download started under another cache file is handed to AudioCacheUpdater as a
                // foreground service. The request carries the original extras plus the file, key
                // and path, so the download is recorded in the file it belongs to.
                if (!currentFile) {
                    //#### record the download in the cache file it belongs to
                    String path = intent.getStringExtra(EXTRA_TO_PATH);
                    if (filename != null && filename.length() > 0 &&
                            key != null && key.length() > 0 &&
                            path != null && path.length() > 0) {
                        Intent updateIntent = new Intent("com.brirenex.lgumithatalahatuofln.AudioCacheUpdater.action.SET_DOWNLOADED",
                                null,
                                AudioCacheService.this.getApplicationContext(),
                                AudioCacheUpdater.class);
                        if (intent != null) {
                            // Copying the extras keeps EXTRA_AUTOPLAY and EXTRA_AUTOPLAY_INTENT on
                            // the update request.
                            updateIntent.putExtras(intent.getExtras());
                        }
                        updateIntent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, filename);
                        updateIntent.putExtra(EXTRA_KEY, key);
                        updateIntent.putExtra(EXTRA_PATH, path);
                        ContextCompat.startForegroundService(AudioCacheService.this, updateIntent);
                    }
                }
            } else if ("com.brirenex.lgumithatalahatuofln.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String key = intent.getStringExtra(EXTRA_FROM_URI);
                if (key != null && key.length() > 0 && (currentFile || cache.isDownloaded(key))) {
                    long progress = intent.getLongExtra(EXTRA_PROGRESS_BYTES, 0);
                    long total = intent.getLongExtra(EXTRA_TOTAL_BYTES, 0);
                    String path = intent.getStringExtra(EXTRA_TO_PATH);
                    // The notification text is the part after the last '/' or, if there is none,
                    // after the last '\'. For /files/audio/clip.mp3 it shows clip.mp3; a path with
                    // neither separator is shown whole.
                    String name = "";
                    if (path != null) {
                        name = path;
                        int ix = path.lastIndexOf('/');
                        if (ix < 0) {
                            ix = path.lastIndexOf('\\');
                        }
                        if (ix >= 0) {
                            name = path.substring(ix + 1);
                        }
                    }
                    // Byte counts are cast to int for setProgress. When the total is missing, both
                    // values are 0, and setProgress(0, 0, false) shows no bar.
                    Notification notification = getNotificationBuilder()
                            .setContentText(name)
                            .setProgress((int) total, (int) progress, false)
                            .build();
                    // Posted under the same id as the foreground notification, so it updates that
                    // notification in place.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            } else if ("com.brirenex.lgumithatalahatuofln.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra(EXTRA_FROM_URI);
                if (key != null && key.length() > 0 && (currentFile || cache.isDownloaded(key))) {
                    // Cancellation only sets the status; no BROADCAST_CANCELLED is sent for
                    // downloads.
                    cache.setItemStatus(key, CacheItem.Status.CANCELLED);
                    // Same bookkeeping as on success: the pending entry is removed, the counter is
                    // lowered, and at zero the cache is saved and the service leaves the
                    // foreground.
                    boolean localDownload = currentFile || isPending(key);
                    if (localDownload) {
                        //## update our status
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        //#### if this was the last of our downloads then
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveCache();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.brirenex.lgumithatalahatuofln.FileDownloader.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra(EXTRA_FROM_URI);
                if (key != null && key.length() > 0 && (currentFile || cache.isDownloaded(key))) {
                    cache.setItemStatus(key, CacheItem.Status.ERROR);
                    // The downloader's message is passed on when present; otherwise a generic
                    // error with an empty EXTRA_FILE is sent.
                    String message = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                    if (message != null && message.length() > 0) {
                        broadcastErrorMessage(key, message);
                    } else {
                        broadcastError();
                    }
                    // As with cancellation, the counter changes only for a download this service
                    // is tracking.
                    boolean localDownload = currentFile || isPending(key);
                    if (localDownload) {
                        //## update our status
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        //#### if this was the last of our downloads then
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveCache();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheSaver results, but only for the name held in savingFilename; results for
     * other names are ignored. Each of the three outcomes clears the guard and starts loading
     * queuedFilename when a file is waiting there.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.brirenex.lgumithatalahatuofln.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFilename)) {
                    // Stamping the save time makes hasUnsavedChanges false until the next status
                    // change.
                    lastSavedTime = System.currentTimeMillis();
                    Intent savedIntent = new Intent();
                    savedIntent.setAction(BROADCAST_SAVED);
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra(EXTRA_FILENAME, filename);
                    localBroadcastManager.sendBroadcast(savedIntent);
                    savingFilename = "";
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        startLoader(queuedFilename);
                        queuedFilename = "";
                    }
                }
            } else if ("com.brirenex.lgumithatalahatuofln.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFilename)) {
                    // A cancelled save is reported with the filename and otherwise treated like a
                    // finished one.
                    broadcastCancelled(filename);
                    savingFilename = "";
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        startLoader(queuedFilename);
                        queuedFilename = "";
                    }
                }
            } else if ("com.brirenex.lgumithatalahatuofln.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFilename)) {
                    // A failed save is reported as a generic error; lastSavedTime is not moved, so
                    // the changes still count as unsaved.
                    broadcastError();
                    savingFilename = "";
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        startLoader(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheUpdater results for a download recorded in a cache file that is not
     * current. Pending keys are released here the same way as in FileDownloaderReceiver:
     * activeDownloads is lowered, and at zero the cache is saved and the service leaves the
     * foreground.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.brirenex.lgumithatalahatuofln.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra(EXTRA_KEY);
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra(EXTRA_PATH);
                    // Autoplay fires on SAVED, using the EXTRA_AUTOPLAY and EXTRA_AUTOPLAY_INTENT
                    // values read from the result.
                    boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                    if (autoplay) {
                        Parcelable parcelable = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                        if (parcelable != null) {
                            PendingIntent pendingIntent = (PendingIntent)parcelable;
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) { }
                        }
                    }
                    // BROADCAST_DOWNLOADED is sent in both branches; only a key still pending
                    // affects the counter and the foreground state.
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(key, path);
                        //## update our status
                        activeDownloads--;
                        //#### if this was the last of our downloads then
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveCache();
                            stopForeground(true);
                        }
                    } else {
                        broadcastDownloaded(key, path);
                    }
                }
            } else if ("com.brirenex.lgumithatalahatuofln.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra(EXTRA_KEY);
                if (key != null && key.length() > 0) {
                    // A cancelled or failed update releases a pending key but sends no broadcast.
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        //## update our status
                        activeDownloads--;
                        //#### if this was the last of our downloads then
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveCache();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.brirenex.lgumithatalahatuofln.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra(EXTRA_KEY);
                if (key != null && key.length() > 0) {
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        //## update our status
                        activeDownloads--;
                        //#### if this was the last of our downloads then
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveCache();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheLoader results. A merge result folds the current map into the map
     * registered for the merged file, makes that map current under currentFilename, deletes the
     * merged file and marks it as not found. A plain load is applied only when its name is still
     * currentFilename.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.brirenex.lgumithatalahatuofln.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.length() > 0) {
                    if (intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false)) {
                        //#### we've been asked to merge the loaded cache with the current cache and then delete the
                        //#### loaded cache's file
                        boolean success = false;
                        // A merge is skipped when the name is the current file or when no map is
                        // registered for it. In that case success stays false and nothing is
                        // broadcast.
                        if (filename.length() > 0 && !filename.equals(currentFilename)) {
                            //#### get cache matching this file
                            AudioCacheMap map = getMap(filename);
                            if (map != null) {
                                //#### we have an instance already
                                if (map != null) {
                                    map.removalListener = mapRemovalListener;
                                    map.statusListener = cacheStatusListener;
                                    //#### merge current map into the loaded map
                                    if (map != cache && cache != null) {
                                        // Current entries are merged into the loaded map, which
                                        // then replaces cache and is registered under
                                        // currentFilename.
                                        map.mergeFrom(cache);
                                    }
                                    cache = map;
                                    registerMap(currentFilename, cache);
                                }
                                //#### delete the file
                                File oldFile = getFileStreamPath(filename);
                                // getFileStreamPath resolves the name in the app's private files
                                // directory. The file is deleted asynchronously and the outcome is
                                // ignored.
                                String oldPath = oldFile.getAbsolutePath();
                                if (oldFile.exists()) {
                                    new FileDeleter(new FileDeleter.DeleteCallback() {
                                        @Override
                                        public void onDeleted(boolean deleted) {
                                            //#### nothing to do
                                        }
                                    }).execute(oldPath);
                                }
                                // Marked not found so mergeCache will not request this file again,
                                // and removed from the table so its map can no longer be found by
                                // that name.
                                markNotFound(AudioCacheService.this, filename);
                                if (filename != null && filename.length() > 0) {
                                    if (instances != null) {
                                        instances.remove(filename);
                                    }
                                }
                                success = true;
                            }
                        }
                        if (success) {
                            // Stamping the status time makes the merged map count as unsaved, so
                            // the next saveCache writes it out.
                            lastStatusTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                        }

                    } else {
                        // A plain load whose file is no longer current is ignored.
                        if (filename.equals(currentFilename)) {
                            // switchToFile with isNewFile true adopts the map registered for this
                            // file. If that map is not already current, entries recorded in the
                            // current map during the load are merged into it.
                            switchToFile(filename, true);
                            if (filename.equals(queuedFilename)) {
                                queuedFilename = "";
                            }
                            // Stamped so the combined map counts as changed and is saved later.
                            lastStatusTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                            loadingFilename = "";
                        }
                    }
                }
            } else if ("com.brirenex.lgumithatalahatuofln.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A cancelled load is reported only for the name held in loadingFilename, which is
                // then cleared.
                if (filename != null && filename.equals(loadingFilename)) {
                    broadcastCancelled(filename);
                    loadingFilename = "";
                }
            } else if ("com.brirenex.lgumithatalahatuofln.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A merge file that is missing is marked, so mergeCache skips it from then on. A
                // missing file for a plain load is reported as an error instead.
                if (intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false)) {
                    //#### if the file to merge is missing, don't try it again
                    markNotFound(AudioCacheService.this, filename);
                } else {
                    if (filename != null && filename.equals(loadingFilename)) {
                        broadcastError();
                        loadingFilename = "";
                    }
                }
            } else if ("com.brirenex.lgumithatalahatuofln.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false)) {
                    //#### merge failures are ignored
                } else {
                    // A plain load that fails is reported only when it matches loadingFilename,
                    // which is then cleared so the file can be loaded again.
                    if (filename != null && filename.equals(loadingFilename)) {
                        broadcastError();
                        loadingFilename = "";
                    }
                }
            }
        }
    }
}
