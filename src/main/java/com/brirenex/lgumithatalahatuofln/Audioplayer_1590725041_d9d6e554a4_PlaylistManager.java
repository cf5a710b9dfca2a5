/*
 * Runs as an IntentService that loads, expands and saves playlists on its worker thread, one
 * queued intent at a time, and reports each outcome as a local broadcast. LOAD reads a file
 * through a Playlist.PlaylistLoader and keeps the result in a static field shared across service
 * instances. EXPAND builds a new playlist from four string-array resources plus the stored
 * playlist's metadata, replaces the stored one, and can then save it. SAVE writes whatever
 * playlist is stored at that moment. Every status change is also committed to SharedPreferences,
 * so other components can poll progress through readStatus and its helpers, while CANCEL is caught
 * in onStartCommand so it can reach a job already running.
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

public class Audioplayer_1590725041_d9d6e554a4_PlaylistManager extends IntentService {
    /**
     * Extras are keyed with this prefix, while actions and broadcasts use ACTION_PREFIX, so
     * senders and receivers must use these exact keys.
     */
    private static final String PLAYLISTMANAGER_PREFIX = "com.brirenex.lgumithatalahatuofln.PlaylistManager.";
    private static final String ACTION_PREFIX = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590725041_d9d6e554a4.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String EXTRA_STATUS = PLAYLISTMANAGER_PREFIX + "extra.STATUS";
    private static final String EXTRA_FILENAME = PLAYLISTMANAGER_PREFIX + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = PLAYLISTMANAGER_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = PLAYLISTMANAGER_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = PLAYLISTMANAGER_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = PLAYLISTMANAGER_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = PLAYLISTMANAGER_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = PLAYLISTMANAGER_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = PLAYLISTMANAGER_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * nothing resets it, so once set it stays true for the rest of this instance's life.
     */
    private volatile boolean cancelled;
    /**
     * Replaced on each load and save so that onStartCommand and onDestroy can mark the current
     * read or write as CANCELLED from outside the worker thread.
     */
    private volatile Playlist.PlaylistLoader fileHandler;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Broadcasts copy this value's name into EXTRA_STATUS, so setStatus must run before each
     * broadcast.
     */
    private volatile PlaylistStatus status;
    private LocalBroadcastManager broadcastManager = null;
    /**
     * Static so the playlist outlives this service instance: EXPAND and SAVE work on whatever a
     * successful LOAD, a successful expansion or setLoadedPlaylist last stored here.
     */
    private static Playlist loadedPlaylist = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // All broadcasts go through this LocalBroadcastManager, so only receivers registered in
        // the app's own process get them.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    public Audioplayer_1590725041_d9d6e554a4_PlaylistManager() {
        // The name labels the IntentService worker thread, and status stays UNKNOWN until the
        // first intent is handled.
        super("Audioplayer_1590725041_d9d6e554a4_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }

    public static String getActionPrefix() {
        return Audioplayer_1590725041_d9d6e554a4_PlaylistManager.ACTION_PREFIX;
    }

    /**
     * A max age of 0 makes loadPlaylist accept a file of any age, whereas an intent without this
     * extra falls back to one day in onHandleIntent.
     */
    static Intent createLoadIntent(final Context context, final String fileName) {
        final Intent intent = new Intent(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1590725041_d9d6e554a4_PlaylistManager.class);
        intent.putExtra(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.EXTRA_FILENAME, fileName);
        intent.putExtra(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // This runs on the main thread before the intent is queued, so a CANCEL reaches a job
        // still running in onHandleIntent instead of waiting behind it.
        if (intent != null && Audioplayer_1590725041_d9d6e554a4_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            // A write in progress is never marked cancelled, so a save is not cut off. Only a load
            // has its loader state set to CANCELLED here.
            if (this.fileHandler != null && this.status != PlaylistStatus.SAVING) {
                this.fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            this.stopSelf();
        }
        // The CANCEL intent is still passed on and queued, and onHandleIntent then does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (Audioplayer_1590725041_d9d6e554a4_PlaylistManager.ACTION_LOAD.equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.EXTRA_FILENAME);
                // A missing extra means a limit of 86400000 ms, which is 24 hours.
                final long maxAgeMillisecs = intent.getLongExtra(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // An absent or empty name is rejected before any file access. The error broadcast
                // carries the name only when it is not null.
                if (fileName == null || "".equals(fileName)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(fileName, null);
                }
                else {
                    final Playlist loadedPlaylist = this.loadPlaylist(fileName, maxAgeMillisecs);
                    // Cancellation is checked after the load returns and overrides any result, so
                    // a playlist that was read is neither stored nor announced as loaded.
                    if (this.cancelled || (this.fileHandler != null && this.fileHandler.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(fileName, null);
                    }
                    else if (loadedPlaylist == null) {
                        // The status extra records why no playlist came back: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory("android.intent.category.DEFAULT");
                        broadcastIntent.putExtra(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.EXTRA_STATUS, this.status.name());
                        broadcastIntent.putExtra(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.EXTRA_FILENAME, fileName);
                        this.broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    else if (loadedPlaylist != null) {
                        // Only the id travels in the broadcast. Receivers get the Playlist itself
                        // from getLoadedPlaylist, which is why the static field is set before
                        // sending.
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory("android.intent.category.DEFAULT");
                        Audioplayer_1590725041_d9d6e554a4_PlaylistManager.loadedPlaylist = loadedPlaylist;
                        broadcastIntent.putExtra(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.EXTRA_FILENAME, fileName);
                        broadcastIntent.putExtra(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                        this.broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if (Audioplayer_1590725041_d9d6e554a4_PlaylistManager.ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Expansion needs a stored playlist; without one it fails with ERROR_EXPANDING and
                // a broadcast that has neither a filename nor an id.
                final Playlist playlist = Audioplayer_1590725041_d9d6e554a4_PlaylistManager.loadedPlaylist;
                if (playlist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
                else {
                    final String playlistId = playlist.id;
                    // All four ids must name string-array resources, because getStringArray throws
                    // Resources.NotFoundException otherwise, and a missing extra reads as 0.
                    final int filesResId = intent.getIntExtra(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.EXTRA_FILENAME);
                    // The flag only counts with a name other than the empty string. A null name
                    // passes this test and then ends in savePlaylist with ERROR_SAVING.
                    final boolean saveAfterExpansion = !"".equals(fileName) && intent.getBooleanExtra(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    // A cancel that arrived before expansion started ends the job here with
                    // CANCELLED_EXPANDING, and no expander is created.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlist.id);
                        return;
                    }
                    else {
                        if (playlist != null) {
                            final Resources resources = this.getResources();
                            if (resources != null) {
                                // The expander is kept in a field so onStartCommand and onDestroy
                                // can cancel it while expand runs. The source playlist's
                                // description, image URL, author and link are handed to it.
                                this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                                if (this.expander != null) {
                                    final String[] files = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                                    final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    this.expander.description = playlist.description;
                                    this.expander.imageUrl = playlist.imageUrl;
                                    this.expander.author = playlist.author;
                                    this.expander.link = playlist.link;
                                    expandedPlaylist = this.expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
                                }
                            }
                        }
                    }
                    // This check runs after expand returns, so a cancel during expansion discards
                    // the result and reports it with the id captured before expansion.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                        return;
                    }
                    if (expandedPlaylist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is notified before the broadcast, and the expanded playlist
                        // replaces the stored one, so getLoadedPlaylist and a later SAVE see it.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            final Intent broadcastIntent2 = new Intent();
                            broadcastIntent2.setAction(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent2.addCategory("android.intent.category.DEFAULT");
                            Audioplayer_1590725041_d9d6e554a4_PlaylistManager.loadedPlaylist = expandedPlaylist;
                            broadcastIntent2.putExtra(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            this.broadcastManager.sendBroadcast(broadcastIntent2);
                        }
                        // The save runs on this same worker thread after the EXPANDED broadcast
                        // and sends its own SAVED or error broadcast.
                        if (saveAfterExpansion) {
                            this.savePlaylist(expandedPlaylist, fileName);
                        }
                    }
                    else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                }
            }
            else if (Audioplayer_1590725041_d9d6e554a4_PlaylistManager.ACTION_SAVE.equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                // Writes the playlist stored at this moment; when none is stored, savePlaylist
                // reports ERROR_SAVING.
                this.savePlaylist(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.loadedPlaylist, intent.getStringExtra(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.EXTRA_FILENAME));
            }
            else if (Audioplayer_1590725041_d9d6e554a4_PlaylistManager.ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * On success the status becomes SAVED and the name is broadcast. A null playlist, a null or
     * empty name, or an IOException from write all leave the labelled block and reach the
     * ERROR_SAVING path at its end.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        Label_0089: {
            if (playlist != null) {
                if (fileName != null) {
                    if (!"".equals(fileName)) {
                        this.setStatus(PlaylistStatus.SAVING);
                        // Stored in the field so onDestroy can see the write; while status is
                        // SAVING the cancel paths leave it alone.
                        this.fileHandler = new Playlist.PlaylistLoader(playlist);
                        if (this.fileHandler == null) {
                            return;
                        }
                        try {
                            this.fileHandler.write(this, fileName);
                            this.setStatus(PlaylistStatus.SAVED);
                            this.broadcastPlaylistSaved(fileName);
                            return;
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            break Label_0089;
                        }
                    }
                }
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(fileName, null);
    }

    /**
     * Returns a playlist only when the read finished without being cancelled or failing and the
     * file is young enough. Otherwise it returns null with status STALE, NOT_FOUND or
     * ERROR_LOADING, or with status left at LOADING when the loader was cancelled, which
     * onHandleIntent then turns into CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(final String fileName, final long max_age_ms) {
        Playlist playlist = null;
        this.fileHandler = new Playlist.PlaylistLoader();
        if (this.fileHandler != null) {
            PlaylistStatus error_status = null;
            try {
                // The clock is read before the file, so the age is measured from when the load
                // started. Example: a timestamp 1000 ms before that, with a 86400000 ms limit,
                // gives age 1000 and a FRESH playlist.
                final long date = System.currentTimeMillis();
                this.fileHandler.read(this, fileName);
                if (!this.fileHandler.isCancelled() && !this.fileHandler.isFailed()) {
                    // A timestamp later than the start gives a negative age, which is refused
                    // unless the limit is 0 or less.
                    final long age = date - this.fileHandler.timestamp;
                    // A max age of zero or less accepts a file of any age.
                    if (max_age_ms <= 0L || (age >= 0L && age <= max_age_ms)) {
                        playlist = this.fileHandler.createPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else {
                        this.setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (this.fileHandler.isFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            }
            catch (FileNotFoundException e2) {
                // This is caught ahead of IOException because it is a subclass, so a missing file
                // gives NOT_FOUND instead of ERROR_LOADING.
                error_status = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException e3) {
                e3.printStackTrace();
                error_status = PlaylistStatus.ERROR_LOADING;
            }
            this.setStatus(error_status);
        }
        return playlist;
    }

    @Override
    public void onDestroy() {
        // A save is never interrupted here. Any other read or write is marked CANCELLED, and a
        // running or pending expansion is cancelled.
        if (this.status != PlaylistStatus.SAVING && this.fileHandler != null && (this.fileHandler.isReading() || this.fileHandler.isWriting())) {
            this.fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    private void setStatus(final PlaylistStatus newStatus) {
        this.status = newStatus;
        // Each change is committed synchronously, so readStatus in another component sees it as
        // soon as this returns.
        this.saveStatus("STATUS", newStatus);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        // Mode 0 is MODE_PRIVATE. This file name and the key STATUS must match readStatus.
        final SharedPreferences preferences = this.getSharedPreferences("com.brirenex.lgumithatalahatuofln.Audioplayer_1590725041_d9d6e554a4.PlaylistManager", 0);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    static PlaylistStatus readStatus(final ContextWrapper context) {
        final PlaylistStatus default_status = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = context.getSharedPreferences("com.brirenex.lgumithatalahatuofln.Audioplayer_1590725041_d9d6e554a4.PlaylistManager", 0);
        if (preferences != null && preferences.contains("STATUS")) {
            // valueOf throws IllegalArgumentException if the stored name is not a PlaylistStatus
            // constant.
            return PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return default_status;
    }

    static boolean isSaving(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        // EXPANDING also counts, so this stays true for the whole of an expansion even when no
        // save follows it.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        // Also true during EXPANDING, so isSaving and isLoading both report true at that time.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * The status comes from the field, so callers set it first. The filename and id extras are
     * added only when they are non-null, which lets receivers tell which job failed.
     */
    private void broadcastError(final String filename, final String playlist_id) {
        final Intent intent = new Intent();
        intent.setAction(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlist_id != null) {
            intent.putExtra(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.EXTRA_PLAYLIST_ID, playlist_id);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(Audioplayer_1590725041_d9d6e554a4_PlaylistManager.EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns null until a load or expansion succeeds or setLoadedPlaylist stores a playlist.
     */
    static Playlist getLoadedPlaylist() {
        return Audioplayer_1590725041_d9d6e554a4_PlaylistManager.loadedPlaylist;
    }

    /**
     * Replaces the playlist that the next EXPAND or SAVE will use.
     */
    static void setLoadedPlaylist(final Playlist playlist) {
        Audioplayer_1590725041_d9d6e554a4_PlaylistManager.loadedPlaylist = playlist;
    }
}
