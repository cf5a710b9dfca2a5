/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. onHandleIntent dispatches on the action;
 * loadPlaylist and savePlaylist drive a Playlist.PlaylistLoader, while expansion feeds four
 * string-array resources to a Playlist.PlaylistExpander. Each stage change goes through setStatus,
 * which keeps the status field and a private SharedPreferences entry in step so the static
 * readStatus helpers can report progress to other components. The static currentPlaylist carries a
 * loaded or expanded playlist into later expand and save requests.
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

public class Audioplayer_1590727772_25c9a02b50_PlaylistManager extends IntentService
{
    /**
     * Action strings are built from this prefix, and getPrefix returns the same text as a separate
     * literal, so the two must change together.
     */
    private static final String PREFIX = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590727772_25c9a02b50.PlaylistManager.";
    private static final String ACTION_LOAD_PLAYLIST = PREFIX + "action.LOAD";
    private static final String ACTION_SAVE_PLAYLIST = PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND_PLAYLIST = PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
    /**
     * Static, so it outlives each service instance; successful load and expand set it, expand and
     * save read it, and setCurrentPlaylist can replace it from outside.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Mirrors the STATUS preference; setStatus updates both together.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * loader, expander and cancelled are written in onStartCommand on the main thread and read in
     * onHandleIntent on the worker thread, so volatile makes each write visible across threads.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcastManager;
    
    public Audioplayer_1590727772_25c9a02b50_PlaylistManager() {
        super("Audioplayer_1590727772_25c9a02b50_PlaylistManager");
    }
    
    /**
     * Falls back to UNKNOWN when the preference file or STATUS key is missing. valueOf throws
     * IllegalArgumentException for a string that is not a constant name, and putStatusPref only
     * ever writes name() values.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Mode 0 is Context.MODE_PRIVATE; this file name must match the one putStatusPref writes
        // to.
        final SharedPreferences playlistManagerPrefs = context.getSharedPreferences("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727772_25c9a02b50.PlaylistManager", 0);
        if (playlistManagerPrefs != null && playlistManagerPrefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(playlistManagerPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    
    public static String getPrefix() {
        return "com.brirenex.lgumithatalahatuofln.Audioplayer_1590727772_25c9a02b50.PlaylistManager.";
    }
    
    static boolean isExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    static void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1590727772_25c9a02b50_PlaylistManager.currentPlaylist = playlist;
    }
    
    static Playlist getCurrentPlaylist() {
        return Audioplayer_1590727772_25c9a02b50_PlaylistManager.currentPlaylist;
    }
    
    /**
     * A max age of 0L turns off the staleness test in loadPlaylist, so a file of any age is
     * accepted; the one-day default there applies only when this extra is absent.
     */
    static Intent newLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(Audioplayer_1590727772_25c9a02b50_PlaylistManager.ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1590727772_25c9a02b50_PlaylistManager.class);
        intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }
    
    public void onCreate() {
        super.onCreate();
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    /**
     * Marks an active read or write cancelled unless a save is under way, and cancels a pending or
     * running expansion before the service goes away.
     */
    public void onDestroy() {
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isReading() || this.loader.isWriting())) {
            this.loader.state = com.brirenex.lgumithatalahatuofln.Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }
    
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (Audioplayer_1590727772_25c9a02b50_PlaylistManager.ACTION_LOAD_PLAYLIST.equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");
                // 86,400,000 ms is one day, used only when the intent lacks the extra.
                final long maxAge = intent.getLongExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = this.loadPlaylist(filename, maxAge);
                    // Cancellation is checked before the result, so a cancelled load reports
                    // CANCELLED_LOADING even if a playlist came back; a cancelled expander left
                    // from an earlier expand on this instance also counts.
                    if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727772_25c9a02b50.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory("android.intent.category.DEFAULT");
                            // Set before the broadcast is sent, so a receiver calling
                            // getCurrentPlaylist finds this playlist.
                            Audioplayer_1590727772_25c9a02b50_PlaylistManager.currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
                            broadcastIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            this.localBroadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        // A null result without cancellation carries whatever status loadPlaylist
                        // left, such as STALE, NOT_FOUND or ERROR_LOADING, in the STATUS extra.
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727772_25c9a02b50.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory("android.intent.category.DEFAULT");
                        broadcastIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS", this.status.name());
                        broadcastIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
                        this.localBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
                else {
                    // A null or empty filename fails here before any file access.
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                }
            }
            else if (Audioplayer_1590727772_25c9a02b50_PlaylistManager.ACTION_EXPAND_PLAYLIST.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the static current playlist, so a load or setCurrentPlaylist
                // must come first; otherwise ERROR_EXPANDING is broadcast with neither filename
                // nor id.
                final Playlist playlist2 = Audioplayer_1590727772_25c9a02b50_PlaylistManager.currentPlaylist;
                if (playlist2 != null) {
                    final String playlistId = playlist2.id;
                    // Each id must name a string-array resource; getStringArray throws
                    // Resources.NotFoundException for the default 0 or any id without an array.
                    final int filesResId = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename2 = intent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");
                    // A missing filename gives null, which is not equal to "" and so still allows
                    // saving; savePlaylist then rejects the null name with ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename2) && intent.getBooleanExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expanded = null;
                    // A cancel that arrived before this point skips resource loading entirely.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlist2.id);
                        return;
                    }
                    else if (playlist2 != null) {
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            this.expander = new Playlist.PlaylistExpander(playlist2.id, playlist2.title);
                            if (this.expander != null) {
                                final String[] fileNames = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] tracksTypes = resources.getStringArray(trackTypesResId);
                                // Metadata not passed to the constructor is copied from the
                                // current playlist before expand runs.
                                this.expander.author = playlist2.author;
                                this.expander.imageUrl = playlist2.imageUrl;
                                this.expander.description = playlist2.description;
                                this.expander.link = playlist2.link;
                                // A null playlist from getPlaylist leads to ERROR_EXPANDING below.
                                expanded = this.expander.expand(fileNames, titles, descriptions, tracksTypes).getPlaylist();
                            }
                        }
                    }
                    // As in the load branch, cancellation wins over any result.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                    else if (expanded != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told before the broadcast and before currentPlaylist is
                        // replaced.
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            final Intent broadcastIntent2 = new Intent();
                            broadcastIntent2.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727772_25c9a02b50.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent2.addCategory("android.intent.category.DEFAULT");
                            Audioplayer_1590727772_25c9a02b50_PlaylistManager.currentPlaylist = expanded;
                            broadcastIntent2.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                            this.localBroadcastManager.sendBroadcast(broadcastIntent2);
                        }
                        // Saving follows the EXPANDED broadcast, so listeners get
                        // PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or an error.
                        if (saveAfterExpanding) {
                            this.savePlaylist(expanded, filename2);
                        }
                    }
                    else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            }
            else if (Audioplayer_1590727772_25c9a02b50_PlaylistManager.ACTION_SAVE_PLAYLIST.equals(action)) {
                // savePlaylist sets SAVING again and itself handles a null current playlist or
                // filename.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(Audioplayer_1590727772_25c9a02b50_PlaylistManager.currentPlaylist, intent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME"));
            }
            else {
                Audioplayer_1590727772_25c9a02b50_PlaylistManager.ACTION_CANCEL.equals(action);
            }
        }
    }
    
    /**
     * Returns a playlist only when the read succeeds and the file is fresh; other paths return
     * null with status set, except a cancelled read that has not failed, which leaves LOADING for
     * the caller to replace.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // Age is measured from when the read began, not from when it ended.
                final long loadStarted = System.currentTimeMillis();
                this.loader.read(this, filename);
                if (!this.loader.isCancelled() && !this.loader.isFailed()) {
                    final long ageMillis = loadStarted - this.loader.timestamp;
                    // Example: loadStarted 1,000,000 and timestamp 900,000 give an age of 100,000
                    // ms, fresh under the one-day default; a timestamp later than loadStarted
                    // gives a negative age, which counts as stale. maxAge 0 skips both tests.
                    if (maxAge > 0L && (ageMillis < 0L || ageMillis > maxAge)) {
                        this.setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = this.loader.createPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else if (this.loader.isFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException exception) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException exception2) {
                exception2.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    
    /**
     * Writes through a new loader, then reports SAVED with PLAYLIST_SAVED, or ERROR_SAVING with an
     * error broadcast when the playlist or filename is null or empty or the write throws.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // Set on either failure path so both share the single error report at the end.
        int bailOut = 0;
        if (playlist == null || filename == null || "".equals(filename)) {
            bailOut = 1;
        }
        else {
            this.setStatus(PlaylistStatus.SAVING);
            // Replaces any loader from an earlier load; a cancel leaves this save to finish.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            else {
                try {
                    this.loader.write(this, filename);
                    this.setStatus(PlaylistStatus.SAVED);
                    this.broadcastPlaylistSaved(filename);
                }
                catch (IOException exception) {
                    exception.printStackTrace();
                    bailOut = 1;
                }
            }
        }
        if (bailOut != 0) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        }
    }
    
    /**
     * Runs on the main thread, so a cancel can reach work that onHandleIntent is still doing on
     * the worker thread; the intent still goes to super, which queues it for onHandleIntent.
     */
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (Audioplayer_1590727772_25c9a02b50_PlaylistManager.ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                // A loader that is saving is left alone, matching onDestroy.
                if (this.loader != null && this.status != PlaylistStatus.SAVING) {
                    this.loader.state = com.brirenex.lgumithatalahatuofln.Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Callers set status before broadcasting, because broadcastError and the not-loaded broadcast
     * read this field for the STATUS extra.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        this.status = newStatus;
        this.putStatusPref("STATUS", this.status);
    }
    
    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727772_25c9a02b50.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
        this.localBroadcastManager.sendBroadcast(intent);
    }
    
    private void putStatusPref(final String prefKey, final PlaylistStatus value) {
        final SharedPreferences playlistManagerPrefs = this.getSharedPreferences("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727772_25c9a02b50.PlaylistManager", 0);
        if (playlistManagerPrefs != null) {
            final SharedPreferences.Editor editor = playlistManagerPrefs.edit();
            if (editor != null) {
                editor.putString(prefKey, value.name());
                // commit writes to storage before returning, unlike apply.
                editor.commit();
            }
        }
    }
    
    /**
     * Always carries STATUS; FILENAME and PLAYLIST_ID are added only when non-null, so receivers
     * must allow either to be absent.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727772_25c9a02b50.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.localBroadcastManager.sendBroadcast(intent);
    }
}
