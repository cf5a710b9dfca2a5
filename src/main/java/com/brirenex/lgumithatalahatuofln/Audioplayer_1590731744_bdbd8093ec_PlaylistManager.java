/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Each step records a PlaylistStatus both in a
 * field and in private shared preferences, so the static helpers can report progress to other
 * components without binding to the service. A LOAD reads a file through Playlist.PlaylistLoader
 * and checks its age. An EXPAND builds a larger playlist from four string-array resources through
 * Playlist.PlaylistExpander and may then save it. A SAVE writes the current playlist. The last
 * loaded or expanded playlist is kept in a static field, and later EXPAND and SAVE requests read
 * it; a CANCEL is handled on the main thread in onStartCommand.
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

public class Audioplayer_1590731744_bdbd8093ec_PlaylistManager
extends IntentService {
    /**
     * Shared by every instance and by callers of the static accessors; replaced only after a
     * successful, uncancelled LOAD or a successful EXPAND, and read by EXPAND and SAVE.
     */
    private static Playlist playlist = null;
    /**
     * Volatile because onStartCommand and onDestroy read it on the main thread while
     * onHandleIntent writes it on the worker thread; always set through setStatus so it matches
     * the stored copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader or expander in use so a CANCEL or onDestroy on the main thread can reach it
     * while the worker is busy.
     */
    private volatile Playlist.PlaylistLoader storage;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by CANCEL and never cleared, so any LOAD or EXPAND that this instance handles afterwards
     * ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Assigned in onCreate, so every broadcast helper relies on onCreate having run first.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1590731744_bdbd8093ec_PlaylistManager() {
        super("Audioplayer_1590731744_bdbd8093ec_PlaylistManager");
    }

    static void setLoadedPlaylist(Playlist list) {
        playlist = list;
    }

    static Playlist getLoadedPlaylist() {
        return playlist;
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590731744_bdbd8093ec.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    public static String getActionPrefix() {
        return "com.brirenex.lgumithatalahatuofln.Audioplayer_1590731744_bdbd8093ec.PlaylistManager.";
    }

    /**
     * A maximum age of 0 turns off the staleness check in loadPlaylist, which tests only positive
     * ages; a LOAD intent without this extra gets 86400000 ms instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.brirenex.lgumithatalahatuofln.Audioplayer_1590731744_bdbd8093ec.PlaylistManager.action.LOAD", null, context, Audioplayer_1590731744_bdbd8093ec_PlaylistManager.class);
        intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS", (long)0);
        return intent;
    }

    /**
     * These checks read the stored status rather than the field, so they work from any component
     * and report the last status written even after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return Audioplayer_1590731744_bdbd8093ec_PlaylistManager.readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus;
        playlistStatus = Audioplayer_1590731744_bdbd8093ec_PlaylistManager.readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus;
        playlistStatus = Audioplayer_1590731744_bdbd8093ec_PlaylistManager.readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.brirenex.lgumithatalahatuofln.Audioplayer_1590731744_bdbd8093ec.PlaylistManager", 0);
        // A missing key or missing preferences gives UNKNOWN; otherwise the stored enum name is
        // turned back into its constant.
        playlistStatus = sharedPreferences == null || !sharedPreferences.contains("STATUS") ? playlistStatus : PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return playlistStatus;
    }

    /**
     * The field serves this instance and broadcastError, and the stored copy serves readStatus;
     * updating both keeps them in step.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        this.saveStatus("STATUS", playlistStatus);
    }

    /**
     * Returns null when the file is stale, missing or unreadable, or when the read is cancelled or
     * fails. A cancelled read leaves the status as LOADING; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist loaded = null;
        // Stored in the field before reading so a CANCEL arriving mid-read can mark it cancelled.
        this.storage = new Playlist.PlaylistLoader();
        if (this.storage == null) {
            return loaded;
        }
        try {
            // The time is taken before the read. For example, with maxAge 86400000 a file stamped
            // 90000000 ms earlier is STALE, a stamp 1000 ms in the future gives age -1000 and is
            // also STALE, and an age of exactly 86400000 still loads.
            long now = System.currentTimeMillis();
            this.storage.read(this, filename);
            if (!this.storage.isCancelled() && !this.storage.isFailed()) {
                long age = now - this.storage.timestamp;
                // a positive maximum age rejects files older than it or dated in the future
                if (maxAge > 0L && (age < 0L || age > maxAge)) {
                    this.setStatus(PlaylistStatus.STALE);
                    return loaded;
                }
                loaded = this.storage.createPlaylist(this);
                this.setStatus(PlaylistStatus.FRESH);
                // AudioService is told here, before onHandleIntent checks for cancellation, so it
                // hears of the playlist even if the load is then reported as cancelled.
                AudioService.onPlaylistLoaded(loaded);
            } else if (this.storage.isFailed()) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        catch (FileNotFoundException fileNotFoundException) {
            // A missing file has its own status, so receivers of PLAYLIST_NOT_LOADED can tell it
            // apart from a read error.
            this.setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return loaded;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename skips the write and falls through to
        // ERROR_SAVING below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Set again here because the EXPAND path reaches this method without going through the
            // SAVE action; while the status is SAVING, a CANCEL or onDestroy leaves the writer
            // running.
            this.setStatus(PlaylistStatus.SAVING);
            this.storage = new Playlist.PlaylistLoader(playlist);
            if (this.storage == null) {
                return;
            }

            try {
                // keeps the IOException handler valid for the compiler
                if (false) {
                    throw (IOException) null;
                }
                this.storage.write(this, filename);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastSaved(filename);
                // Returning here skips the error status and broadcast below; an IOException falls
                // through to them after its trace is printed.
                return;
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast goes through this local manager, so only receivers inside this app's
        // process get them.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A write in progress is spared so a save is not cut off; only reads, or a loader whose
        // status is not SAVING, are cancelled.
        if (this.status != PlaylistStatus.SAVING && this.storage != null && (this.storage.isReading() || this.storage.isWriting())) {
            this.storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as soon as the intent arrives, so a CANCEL takes effect at once
        // instead of waiting in the queue behind the current work.
        if (intent != null) {
            String action = intent.getAction();
            if (Audioplayer_1590731744_bdbd8093ec_PlaylistManager.getActionPrefix().concat("action.CANCEL").equals(action)) {
                this.cancelled = true;
                if (this.storage != null && this.status != PlaylistStatus.SAVING) {
                    this.storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                // Ends the service, which leads to onDestroy and its own cancellation of any
                // remaining loader or expander.
                this.stopSelf();
            }
        }
        // Every intent, CANCEL included, is still passed on so IntentService queues it for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (Audioplayer_1590731744_bdbd8093ec_PlaylistManager.getActionPrefix().concat("action.LOAD").equals(action)) {
                // Set before the filename is checked so readStatus reports LOADING for the whole
                // request.
                this.setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");
                long maxAge = intent.getLongExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
                if (filename == null || "".equals(filename)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    // The filename may be null here; broadcastError then leaves the extra out.
                    this.broadcastError(filename, null);
                    return;
                }
                Playlist loaded = this.loadPlaylist(filename, maxAge);
                // Any of the instance flag, a cancelled loader or a cancelled expander counts as
                // cancellation, and it takes priority over both the success and the not-loaded
                // result.
                if (!this.cancelled && (this.storage == null || !this.storage.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                    if (loaded != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590731744_bdbd8093ec.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory("android.intent.category.DEFAULT");
                        Audioplayer_1590731744_bdbd8093ec_PlaylistManager.playlist = loaded;
                        loadedIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
                        loadedIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", loaded.id);
                        this.broadcastManager.sendBroadcast(loadedIntent);
                        return;
                    }
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590731744_bdbd8093ec.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                    // Receivers can tell STALE, NOT_FOUND and ERROR_LOADING apart by this value.
                    notLoadedIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS", this.status.name());
                    notLoadedIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
                    this.broadcastManager.sendBroadcast(notLoadedIntent);
                    return;
                }
                // Reached when cancelled, whether or not the load returned a playlist, so the
                // static playlist stays unchanged.
                this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                this.broadcastError(filename, null);
                return;
            }
            if (Audioplayer_1590731744_bdbd8093ec_PlaylistManager.getActionPrefix().concat("action.EXPAND").equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Copied into a local so the rest of this request uses one playlist even if
                // another caller replaces the static field.
                Playlist list = playlist;
                if (list == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError((String)null, (String)null);
                    return;
                }
                String playlistId = list.id;
                // A missing extra gives a resource id of 0; each of the four ids is passed to
                // getStringArray below.
                int filesResId = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");
                boolean saveAfterExpanding = false;
                // A null filename passes this test too, so SAVE_AFTER_EXPANDING is still read and
                // the later save then ends in ERROR_SAVING; only an empty string turns saving off.
                if (!"".equals(filename)) {
                    saveAfterExpanding = intent.getBooleanExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                }
                Playlist expanded = null;
                if (this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError((String)null, list.id);
                    return;
                } else if (list != null) {
                    Resources resources = this.getResources();
                    if (resources != null) {
                        // Stored in the field before expanding so a CANCEL on the main thread can
                        // call cancel on it while expand runs.
                        this.expander = new Playlist.PlaylistExpander(list.id, list.title);
                        if (this.expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            Playlist.PlaylistExpander playlistExpander = this.expander;
                            playlistExpander.description = list.description;
                            playlistExpander.author = list.author;
                            playlistExpander.link = list.link;
                            playlistExpander.imageUrl = list.imageUrl;
                            expanded = playlistExpander.expand(files, titles, descriptions, trackTypes).getPlaylist();
                        }
                    }
                }
                // A cancelled expander wins even if expand returned a playlist, so the static
                // playlist is not replaced.
                if (this.expander != null && this.expander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError((String)null, playlistId);
                    return;
                }
                if (expanded != null) {
                    this.setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told first, then the static field is replaced and
                    // PLAYLIST_EXPANDED is sent.
                    AudioService.onPlaylistExpanded(expanded);
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590731744_bdbd8093ec.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    expandedIntent.addCategory("android.intent.category.DEFAULT");
                    Audioplayer_1590731744_bdbd8093ec_PlaylistManager.playlist = expanded;
                    expandedIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                    this.broadcastManager.sendBroadcast(expandedIntent);
                    // The save runs only after the expanded broadcast, so a failed save sends a
                    // separate ERROR broadcast with ERROR_SAVING.
                    if (saveAfterExpanding) {
                        this.savePlaylist(expanded, filename);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError((String)null, playlistId);
                }
                return;
            }
            if (Audioplayer_1590731744_bdbd8093ec_PlaylistManager.getActionPrefix().concat("action.SAVE").equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                String saveFilename = intent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");
                // Saves whatever the static field holds now; a null playlist ends in ERROR_SAVING.
                this.savePlaylist(playlist, saveFilename);
                return;
            }
            // cancelling is handled in onStartCommand
            Audioplayer_1590731744_bdbd8093ec_PlaylistManager.getActionPrefix().concat("action.CANCEL").equals(action);
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590731744_bdbd8093ec.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        // The current status name tells receivers which step failed, such as ERROR_EXPANDING or
        // CANCELLED_LOADING.
        intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;
        // Mode 0 is Context.MODE_PRIVATE; this name must match the one used in readStatus, or the
        // status is written to one file and read from another.
        sharedPreferences = this.getSharedPreferences("com.brirenex.lgumithatalahatuofln.Audioplayer_1590731744_bdbd8093ec.PlaylistManager", 0);
        if (sharedPreferences != null) {
            editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                // commit writes synchronously, so the new status can be read back before the
                // broadcast that follows it is sent.
                editor.commit();
            }
        }
    }
}
