/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. Each step records a PlaylistStatus both in a
 * volatile field and in private SharedPreferences, so other components can poll it through
 * readStatus, isLoading, isSaving and isExpanding. A loaded or expanded playlist becomes the
 * static current playlist, which expand and save then read, so those actions need an earlier load
 * or a setCurrentPlaylist call. Cancel requests are caught in onStartCommand, on the calling
 * thread, and act on the loader and expander that the worker thread may be using.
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

/**
 * A service to load, save and expand a {@link Playlist}.
 * @see IntentService
 */
public class PlaylistManager extends IntentService {

    /**
     * Action and broadcast names share this prefix, and getActionPrefix hands it to callers.
     */
    private static final String ACTION_PREFIX =
            "com.brirenex.lgumithatalahatuofln.Audioplayer_1590724154_af4de19e14.PlaylistManager.";

    // Extras use a shorter prefix than actions and broadcasts.
    private static final String EXTRA_PREFIX = "com.brirenex.lgumithatalahatuofln.PlaylistManager.";

    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS =
            EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * Name of the preferences file where writeStatus stores the status name under PREF_STATUS.
     */
    static final String PREFS_NAME =
            "com.brirenex.lgumithatalahatuofln.Audioplayer_1590724154_af4de19e14.PlaylistManager";

    private static final String PREF_STATUS = "STATUS";

    /**
     * Set in onCreate, which runs before any onHandleIntent call, so the broadcast helpers use it
     * without a null check.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Written on the worker thread and read from onStartCommand and onDestroy on the main thread,
     * hence volatile; the error and not-loaded broadcasts copy its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it outlives a single service instance; successful load and expand broadcasts
     * replace it, and so does setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Holds the loader that ran last, whether it read or wrote; onStartCommand and onDestroy mark
     * it CANCELLED unless the status is SAVING, so a save in progress is left to finish.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Once a cancel request sets it, it stays true for this service instance, so later load and
     * expand intents handled by the same instance end as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Create the playlist manager intent service.
     */
    public PlaylistManager() {
        // The IntentService uses this name for its worker thread.
        super("Audioplayer_1590724154_af4de19e14_PlaylistManager");
    }

    /**
     * Creates an intent that loads a playlist from the given file, ignoring its age.
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        // A maximum age of 0 turns off the staleness check in loadPlaylist, unlike the one-day
        // default that onHandleIntent uses when the extra is missing.
        Intent intent = new Intent(ACTION_LOAD, null, ctx, PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or failed. Each of these
     * sets its own status, except cancel, which leaves the status unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist p = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            PlaylistStatus errorStatus;
            try {
                // The time is taken before the read, so dt measures the file's age at the moment
                // loading began.
                long now = System.currentTimeMillis();
                loader.read(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    // A negative dt means the stored timestamp lies in the future, which also
                    // counts as stale; for example, with the one-day limit of 86,400,000 ms, a
                    // file written 90,000,000 ms ago gives dt 90,000,000 and is STALE.
                    long dt = now - loader.timestamp;
                    // A non-positive maximum age accepts a file of any age.
                    if (maxAgeMilliseconds > 0 && (dt < 0 || dt > maxAgeMilliseconds)) {
                        setStatus(PlaylistStatus.STALE);
                        return p;
                    }
                    p = loader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService learns of the playlist here, before onHandleIntent broadcasts
                    // it, and even if a cancel later stops that broadcast.
                    AudioService.onPlaylistLoaded(p);
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return p;
            } catch (FileNotFoundException e) {
                errorStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                errorStatus = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(errorStatus);
        }
        return p;
    }

    /**
     * Returns UNKNOWN when the key was never written; a stored name that matches no constant makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                String statusName = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusName);
            }
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
     * broadcast; otherwise it writes through a new loader and broadcasts the saved filename.
     */
    private void savePlaylist(Playlist p, String filename) {
        if (p != null && filename != null && !"".equals(filename)) {
            // SAVING is set before the loader is replaced, so onStartCommand and onDestroy skip
            // cancelling this writer.
            setStatus(PlaylistStatus.SAVING);
            // Replacing the field means a later cancel or shutdown sees this writer, not the
            // earlier reader.
            loader = new Playlist.PlaylistLoader(p);
            if (loader == null) {
                return;
            }
            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An IOException from the write falls through to here, the same error path that bad
        // arguments take.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Each change is kept in memory and committed to preferences, so the broadcast that follows
     * carries it and other components can read it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void writeStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, value.name());
                // commit writes synchronously, so the status is stored before the caller goes on
                // to broadcast.
                prefsEditor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS comes from the status field, so callers set the error status first; the
     * filename and playlist id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, so one expand makes both checks
     * true.
     */
    static boolean isLoading(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        boolean loading;
        switch (status) {
            case LOADING:
            case EXPANDING: loading = true; break;
            default: loading = false;
        }
        return loading;
    }

    static boolean isSaving(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        boolean saving;
        switch (status) {
            case SAVING:
            case EXPANDING: saving = true; break;
            default: saving = false;
        }
        return saving;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // On shutdown, an active read or write is cancelled unless a save is in progress, and a
        // running or pending expander is cancelled too.
        if (status != PlaylistStatus.SAVING && loader != null
                && (loader.isReading() || loader.isWriting())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                Playlist playlist;
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the maximum age defaults to 24*60*60*1000 = 86,400,000 ms,
                // which is one day.
                final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMilliseconds);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Cancellation is checked after loading and overrides any result, so a playlist
                // that was read just before a cancel is not broadcast and is reported as
                // CANCELLED_LOADING.
                if (cancelled || (loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    broadcastPlaylistLoaded(filename, playlist);
                    return;
                } else {
                    // A null result here means the file was stale, missing or failed, and the
                    // broadcast carries whichever status loadPlaylist set.
                    broadcastPlaylistNotLoaded(filename);
                    return;
                }
            } else if (ACTION_EXPAND.equals(action)) {
                Playlist playlist;
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding needs a current playlist; without one it ends at once with
                // ERROR_EXPANDING and no playlist id.
                final Playlist cp = getCurrentPlaylist();
                String cpid = null;
                if (cp != null) {
                    cpid = cp.id;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, cpid);
                    return;
                }
                // The four resource ids default to 0, and each must name a string-array resource,
                // because getStringArray throws NotFoundException for an unknown id.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns saving off; a null filename leaves the flag as the
                // intent gives it, and savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding = "".equals(filename) ? false
                        : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, cp.id);
                    return;
                } else {
                    Resources res = getResources();
                    if (res != null) {
                        // The expander takes the current playlist's id and title here, and its
                        // description, link, author and image URL below.
                        expander = new Playlist.PlaylistExpander(cp.id, cp.title);
                        if (expander != null) {
                            final String[] playlistUrls = res.getStringArray(filesResId);
                            final String[] playlistTitles = res.getStringArray(titlesResId);
                            final String[] playlistDescriptions = res.getStringArray(descriptionsResId);
                            final String[] trackTypeCodes = res.getStringArray(trackTypesResId);
                            expander.description = cp.description;
                            expander.link = cp.link;
                            expander.author = cp.author;
                            expander.imageUrl = cp.imageUrl;
                            playlist = expander.expand(playlistUrls, playlistTitles,
                                    playlistDescriptions, trackTypeCodes).getPlaylist();
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }
                }
                // Expander cancellation is checked before the result, so a cancelled expand is
                // reported as CANCELLED_EXPANDING even if expand returned a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, cpid);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    broadcastPlaylistExpanded(playlist);
                    // Saving runs after the expanded broadcast, so receivers get the new playlist
                    // first; the stored status then ends as SAVED or ERROR_SAVING rather than
                    // EXPANDED.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, cpid);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself; the current playlist may be null here,
                // which ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                Playlist cp = getCurrentPlaylist();
                savePlaylist(cp, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The current playlist is set before the broadcast goes out, so a receiver that calls
            // getCurrentPlaylist sees the loaded one.
            setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status lets a receiver tell STALE, NOT_FOUND and ERROR_LOADING apart.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // As with loading, the current playlist is replaced before receivers hear of it.
            setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A cancel request stops running work before it reaches the worker queue.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // This runs on the main thread while the worker may be inside a load or an expand,
            // which is why the fields touched here are volatile.
            cancelled = true;
            if (loader != null && status != PlaylistStatus.SAVING) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The cancel intent is still passed on and queued, and onHandleIntent does nothing with it
        // when it arrives.
        return super.onStartCommand(intent, flags, startId);
    }

}
