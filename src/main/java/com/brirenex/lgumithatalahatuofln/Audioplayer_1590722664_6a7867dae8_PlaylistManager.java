/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. Each step records a PlaylistStatus both in a
 * volatile field and in shared preferences. Because of that, the static helpers such as
 * isLoadingOrExpanding can query progress from any ContextWrapper without binding to the service.
 * The loaded or expanded Playlist is kept in a static field that the expand and save actions read,
 * so an expand needs a prior load or setCurrentPlaylist. A cancel intent is caught in
 * onStartCommand; it flags the running loader and expander and then stops the service.
 */
package com.brirenex.lgumithatalahatuofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1590722664_6a7867dae8_PlaylistManager extends IntentService {
    /**
     * Volatile because setStatus writes it on the worker thread, while onStartCommand and
     * onDestroy read it on the main thread to decide whether the loader may be cancelled.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcaster;
    /**
     * The most recent expander and loader are kept so the cancel paths can reach the job in
     * progress; they are volatile for the same cross-thread reason as status.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Only ever set to true, by a cancel intent that then calls stopSelf, so it lasts for this
     * service instance; the load path checks it after reading and the expand path before
     * expanding.
     */
    private volatile boolean cancelled;
    /**
     * Static so it outlives service instances; load and expand replace it, and expand and save
     * read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Preference key shared by setStatus and readStatus.
     */
    private static final String INTENT_STATUS = "STATUS";

    /**
     * Prefix of every action and broadcast name, exposed through getIntentPrefix.
     */
    private static final String INTENT_PREFIX = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590722664_6a7867dae8.PlaylistManager.";
    private static final String ACTION_LOAD = INTENT_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = INTENT_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = INTENT_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = INTENT_PREFIX + "action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = INTENT_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = INTENT_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = INTENT_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = INTENT_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = INTENT_PREFIX + "broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS";

    public Audioplayer_1590722664_6a7867dae8_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1590722664_6a7867dae8_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is obtained here because the service context is usable only from onCreate
        // on; every broadcast below goes through it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is left alone so the write finishes; any other read or write is
        // cancelled by setting its state directly.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isReading() || loader.isWriting()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    /**
     * Writes through a fresh PlaylistLoader; a null playlist or a null or empty file name fails at
     * once with ERROR_SAVING. Success broadcasts PLAYLIST_SAVED with the file name, and an
     * IOException maps to ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }

        // SAVING is set before the loader is stored, so onStartCommand and onDestroy, which skip
        // cancellation while saving, leave this write running.
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.write(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    /**
     * Returns the built playlist and notifies AudioService, or returns null with status STALE,
     * NOT_FOUND or ERROR_LOADING; a cancelled read returns null and leaves status at LOADING for
     * onHandleIntent to detect.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        PlaylistStatus errorStatus;
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Captured before the read, so the time spent reading is not counted in the age.
                long now = System.currentTimeMillis();
                loader.read(this, fileName);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long age = now - loader.timestamp;
                    // With maxAge 0 the check is skipped. With maxAge 86400000, a file stamped
                    // 90000000 ms before now has age 90000000 > maxAge, so it is STALE and null is
                    // returned; a timestamp after now gives a negative age and is also stale.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }

                    playlist = loader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                } else if (loader.isFailed()) {
                    errorStatus = PlaylistStatus.ERROR_LOADING;
                    setStatus(errorStatus);
                }
            } catch (FileNotFoundException e) {
                errorStatus = PlaylistStatus.NOT_FOUND;
                setStatus(errorStatus);
            } catch (IOException e) {
                e.printStackTrace();
                errorStatus = PlaylistStatus.ERROR_LOADING;
                setStatus(errorStatus);
            }
        }

        return playlist;
    }

    /**
     * Builds an explicit LOAD intent whose max age of 0 disables the staleness check; a LOAD
     * intent without that extra gets the 24-hour default in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590722664_6a7867dae8_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns UNKNOWN when nothing is stored; the stored string is a constant name written by
     * saveStatus via name(), which valueOf maps back.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Mode 0 is Context.MODE_PRIVATE; the preference file name must match the one in
        // saveStatus.
        SharedPreferences preferences = wrapper.getSharedPreferences("com.brirenex.lgumithatalahatuofln.Audioplayer_1590722664_6a7867dae8.PlaylistManager", 0);
        if (preferences != null && preferences.contains(INTENT_STATUS))
            result = PlaylistStatus.valueOf(preferences.getString(INTENT_STATUS, result.name()));
        return result;
    }

    /**
     * Keeps the field and the persisted copy in step; broadcastError and the NOT_LOADED broadcast
     * read the field, so the status must be set before they are sent.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(INTENT_STATUS, newStatus);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences("com.brirenex.lgumithatalahatuofln.Audioplayer_1590722664_6a7867dae8.PlaylistManager", 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so a readStatus from another component after this
                // returns sees the new value.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(broadcast);
    }

    /**
     * The status name is always included; the file name and playlist id are added only when
     * non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null)
            broadcast.putExtra(EXTRA_FILENAME, fileName);
        if (playlistId != null)
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(broadcast);
    }

    public static String getIntentPrefix() {
        return INTENT_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted status, not the field, so they work from any context even
     * when no service instance exists.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus current = readStatus(wrapper);
        return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus current = readStatus(wrapper);
        return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        PlaylistStatus current = readStatus(wrapper);
        return current == PlaylistStatus.EXPANDING;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * @see IntentService#onHandleIntent(Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread; intents with a null or unrecognised action do nothing.
        String action = null;
        if (intent != null &&
            (action = intent.getAction()) != null) {
            Playlist p = null;
            boolean save = false;
            String filename = null;
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default, 86400000 ms, is 24 hours and applies only when the extra is absent.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist loaded = loadPlaylist(filename, maxAge);
                    // Cancellation, by the flag or by the loader or expander state, wins over any
                    // loaded result and ends with CANCELLED_LOADING.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }

                    if (loaded != null) {
                        if (loaded != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending, so receivers calling getCurrentPlaylist see the
                            // new playlist.
                            currentPlaylist = loaded;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
                            broadcaster.sendBroadcast(broadcast);
                        }
                    } else {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status extra lets receivers tell STALE, NOT_FOUND and ERROR_LOADING
                        // apart.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(broadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                String id = null;
                setStatus(PlaylistStatus.EXPANDING);
                // A local copy, so a concurrent setCurrentPlaylist cannot swap the playlist
                // between the null check and its use.
                Playlist current = currentPlaylist;
                if (current == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                id = current.id;
                // Resource ids of four string arrays, read together below; each defaults to 0 when
                // absent.
                int files = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving is requested only when the extra is true and the name is not the empty
                // string; a null name passes this test, and savePlaylist then reports
                // ERROR_SAVING.
                save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // A cancel that arrives before expansion skips loading the arrays.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, current.id);
                    return;
                } else {
                    Resources r = getResources();
                    if (r != null) {
                        expander = new Playlist.PlaylistExpander(current.id, current.title);
                        if (expander != null) {
                            String [] albumFiles = r.getStringArray(files);
                            String [] albumTitles = r.getStringArray(titles);
                            String [] descriptionsArray = r.getStringArray(descriptions);
                            String [] trackTypesArray = r.getStringArray(trackTypes);

                            // Metadata is copied from the current playlist so the expanded one
                            // keeps it.
                            expander.link = current.link;
                            expander.description = current.description;
                            expander.author = current.author;
                            expander.imageUrl = current.imageUrl;
                            p = expander.expand(albumFiles, albumTitles, descriptionsArray, trackTypesArray).getPlaylist();
                        }
                    }
                }

                // A cancel during expand ends with CANCELLED_EXPANDING even if a playlist was
                // produced.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                    return;
                }

                if (p != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // Gets the expanded playlist; currentPlaylist switches to p just below.
                    AudioService.onPlaylistExpanded(p);
                    if (p != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = p;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, p.id);
                        broadcaster.sendBroadcast(broadcast);
                    }

                    // Runs after the EXPANDED broadcast, so SAVED or ERROR_SAVING arrives as a
                    // separate broadcast.
                    if (save)
                        savePlaylist(p, filename);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // A null currentPlaylist makes savePlaylist report ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread for each start request before the intent is queued, so a cancel
        // takes effect while onHandleIntent is still busy with an earlier intent.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null && status != PlaylistStatus.SAVING) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping leads to onDestroy, which repeats the loader and expander cancellation
                // checks.
                stopSelf();
            }
        }
        // Cancel intents are still passed on, so they are queued and reach onHandleIntent, where
        // they do nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
