/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. A LOAD reads a file into the process-wide
 * loadedPlaylist. EXPAND builds a larger playlist from string-array resources on top of that
 * playlist and may then save it. SAVE writes whatever loadedPlaylist holds, which an earlier LOAD,
 * EXPAND or setLoadedPlaylist must have stored. Every step goes through setStatus, which keeps the
 * status in a volatile field and also in SharedPreferences, where the static isLoading, isSaving
 * and isExpanding helpers read it. A CANCEL intent is acted on in onStartCommand on the main
 * thread, and onDestroy also cancels any work still running when the service stops.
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

public class Audioplayer_1590724824_7c0c4dde4a_PlaylistManager
extends IntentService {
    /**
     * Volatile because onStartCommand and onDestroy read it on the main thread while
     * onHandleIntent writes it on the worker thread; broadcastError copies its name into the
     * STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent and never cleared, so once it is set, every later LOAD or EXPAND
     * handled by this instance reports a cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Loader for the current read or write, kept in a field so a CANCEL or onDestroy on the main
     * thread can mark it cancelled.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    /**
     * Expander for the current EXPAND, kept so it can be cancelled from the main thread.
     */
    private volatile Playlist.PlaylistExpander playlistBuilder;
    /**
     * Static, so it outlives a single service instance: LOAD and EXPAND store their result here
     * before broadcasting, and EXPAND and SAVE take their input from it.
     */
    private static Playlist loadedPlaylist = null;
    /**
     * Assigned in onCreate, which runs before any intent is handled; every broadcast goes through
     * it, so the broadcasts stay inside the app's process.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1590724824_7c0c4dde4a_PlaylistManager() {
        super("Audioplayer_1590724824_7c0c4dde4a_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent for this service. Max age is set to 0, which loadPlaylist
     * treats as no age limit, so a load started this way never ends as STALE.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent("com.example.songapp.Audioplayer_1590724824_7c0c4dde4a.PlaylistManager.action.LOAD", null, context, Audioplayer_1590724824_7c0c4dde4a_PlaylistManager.class);
        intent.putExtra("com.example.songapp.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.example.songapp.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Reads fileName through a new loader and returns the playlist, or returns null and leaves the
     * reason in status. Example of the age check: a file stamped 1,000 ms, read at now = 5,000
     * with maxAgeMillis 3,000, gives age 4,000, which is over the limit, so the result is STALE. A
     * stamp later than now gives a negative age and is also STALE.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        this.playlistFile = new Playlist.PlaylistLoader();
        if (this.playlistFile == null) {
            return null;
        }
        try {
            // Taken before the read, so age is measured from when the read started.
            long now = System.currentTimeMillis();
            this.playlistFile.read(this, fileName);
            // A cancel returns null without a new status, so status stays LOADING. The caller then
            // checks whether the load was cancelled.
            if (this.playlistFile.isCancelled()) {
                return null;
            }
            if (this.playlistFile.isFailed()) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
            long age = now - this.playlistFile.timestamp;
            // a non-positive max age disables the staleness check
            if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                this.setStatus(PlaylistStatus.STALE);
                return null;
            }
            // On success the status becomes FRESH and AudioService is told before the playlist is
            // returned; the caller then stores and broadcasts it.
            Playlist playlist = this.playlistFile.createPlaylist(this);
            this.setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
            return playlist;
        }
        catch (FileNotFoundException e) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
            return null;
        }
        catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
            return null;
        }
    }

    /**
     * Returns UNKNOWN when nothing is stored. The stored string must be an enum constant name, as
     * putStatus writes it; any other value makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.example.songapp.Audioplayer_1590724824_7c0c4dde4a.PlaylistManager", 0);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    /**
     * Common prefix of the action and broadcast names this service uses.
     */
    public static String getActionPrefix() {
        return "com.example.songapp.Audioplayer_1590724824_7c0c4dde4a.PlaylistManager.";
    }

    static void setLoadedPlaylist(Playlist playlist) {
        Audioplayer_1590724824_7c0c4dde4a_PlaylistManager.loadedPlaylist = playlist;
    }

    /**
     * Writes playlist to fileName and broadcasts PLAYLIST_SAVED. A null playlist, a null or empty
     * name, or an IOException all end in ERROR_SAVING and an error broadcast that carries the file
     * name and no playlist id.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            // SAVING is set before the writer exists, so a CANCEL that arrives during the write
            // finds SAVING and leaves the writer alone; onDestroy does the same.
            this.setStatus(PlaylistStatus.SAVING);
            this.playlistFile = new Playlist.PlaylistLoader(playlist);
            if (this.playlistFile == null) {
                return;
            }
            try {
                this.playlistFile.write(this, fileName);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastSaved(fileName);
                return;
            }
            catch (IOException e) {
                // After an IOException, control falls through to the ERROR_SAVING path below.
                e.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(fileName, null);
    }

    /**
     * Keeps the status in two places: the volatile field, for code inside this instance, and
     * SharedPreferences, for readStatus callers outside it.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        this.putStatus("STATUS", playlistStatus);
    }

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.example.songapp.Audioplayer_1590724824_7c0c4dde4a.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.example.songapp.PlaylistManager.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.example.songapp.Audioplayer_1590724824_7c0c4dde4a.PlaylistManager", 0);
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor != null) {
            editor.putString(key, playlistStatus.name());
            // commit writes synchronously, so readStatus sees the new status as soon as setStatus
            // returns.
            editor.commit();
        }
    }

    /**
     * The STATUS extra is taken from the current field, so callers set the error status before
     * calling this; the file name and id extras are added only when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.example.songapp.Audioplayer_1590724824_7c0c4dde4a.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.example.songapp.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.example.songapp.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.example.songapp.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getLoadedPlaylist() {
        return Audioplayer_1590724824_7c0c4dde4a_PlaylistManager.loadedPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return Audioplayer_1590724824_7c0c4dde4a_PlaylistManager.readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = Audioplayer_1590724824_7c0c4dde4a_PlaylistManager.readStatus(contextWrapper);
        // Counts both LOADING and EXPANDING as loading.
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = Audioplayer_1590724824_7c0c4dde4a_PlaylistManager.readStatus(contextWrapper);
        // EXPANDING also counts here, so during an expand both isLoading and isSaving return true.
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is in progress the writer is not marked cancelled. Any expander that is
        // running or pending is cancelled regardless.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.playlistFile != null && (this.playlistFile.isReading() || this.playlistFile.isWriting())) {
                this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (this.playlistBuilder != null && (this.playlistBuilder.isRunning() || this.playlistBuilder.isPending())) {
            this.playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time. LOAD, EXPAND and SAVE each set a starting
     * status, do their work and report the outcome as a local broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        boolean saveAfterExpanding;
        if (intent != null) {
            int filesResId;
            int descriptionsResId;
            Playlist expanded;
            String playlistId;
            int titlesResId;
            String fileName;
            Intent expandedIntent;
            String action = intent.getAction();
            if ("com.example.songapp.Audioplayer_1590724824_7c0c4dde4a.PlaylistManager.action.LOAD".equals(action)) {
                // Set first, so readStatus reports a load in progress even for a request that is
                // rejected just below.
                this.setStatus(PlaylistStatus.LOADING);
                fileName = intent.getStringExtra("com.example.songapp.PlaylistManager.extra.FILENAME");
                // The default applies only when the extra is missing; createLoadIntent always
                // supplies 0.
                long maxAge = intent.getLongExtra("com.example.songapp.PlaylistManager.extra.MAX_AGE_MILLISECS", 0x5265C00L);
                if (fileName == null || "".equals(fileName)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(fileName, null);
                    return;
                }
                Playlist loaded = this.loadPlaylist(fileName, maxAge);
                // Checked before the null result, so a cancelled load reports CANCELLED_LOADING
                // rather than PLAYLIST_NOT_LOADED. An expander that this instance cancelled
                // earlier also counts.
                if (this.cancelled || this.playlistFile != null && this.playlistFile.isCancelled() || this.playlistBuilder != null && this.playlistBuilder.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(fileName, null);
                    return;
                }
                // The status extra gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
                if (loaded == null) {
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction("com.example.songapp.Audioplayer_1590724824_7c0c4dde4a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                    notLoadedIntent.putExtra("com.example.songapp.PlaylistManager.extra.STATUS", this.status.name());
                    notLoadedIntent.putExtra("com.example.songapp.PlaylistManager.extra.FILENAME", fileName);
                    this.broadcastManager.sendBroadcast(notLoadedIntent);
                    return;
                }
                Intent loadedIntent = new Intent();
                loadedIntent.setAction("com.example.songapp.Audioplayer_1590724824_7c0c4dde4a.PlaylistManager.broadcast.PLAYLIST_LOADED");
                loadedIntent.addCategory("android.intent.category.DEFAULT");
                // Stored before the broadcast, so receivers that call getLoadedPlaylist see the
                // new playlist.
                Audioplayer_1590724824_7c0c4dde4a_PlaylistManager.setLoadedPlaylist(loaded);
                loadedIntent.putExtra("com.example.songapp.PlaylistManager.extra.FILENAME", fileName);
                loadedIntent.putExtra("com.example.songapp.PlaylistManager.extra.PLAYLIST_ID", loaded.id);
                this.broadcastManager.sendBroadcast(loadedIntent);
            } else if ("com.example.songapp.Audioplayer_1590724824_7c0c4dde4a.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // EXPAND builds on whatever playlist is stored; when there is none, it fails at
                // once with ERROR_EXPANDING.
                Playlist current = Audioplayer_1590724824_7c0c4dde4a_PlaylistManager.loadedPlaylist;
                if (current == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                    return;
                }
                playlistId = current.id;
                // Each id must name a string-array resource. A missing extra gives 0, and
                // getStringArray throws Resources.NotFoundException for an id it cannot find.
                filesResId = intent.getIntExtra("com.example.songapp.PlaylistManager.extra.FILES_RES_ID", 0);
                titlesResId = intent.getIntExtra("com.example.songapp.PlaylistManager.extra.TITLES_RES_ID", 0);
                descriptionsResId = intent.getIntExtra("com.example.songapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.example.songapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                fileName = intent.getStringExtra("com.example.songapp.PlaylistManager.extra.FILENAME");
                // True only when the flag is set and fileName is not "". For example, the flag
                // with "a.pls" saves, and the flag with "" does not. A null name with the flag set
                // still reaches savePlaylist, which reports ERROR_SAVING.
                saveAfterExpanding = !("".equals(fileName) || !intent.getBooleanExtra("com.example.songapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                expanded = null;
                if (this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, current.id);
                    return;
                } else {
                    if (current != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            // The expander starts from the current id and title, and the rest of
                            // the metadata is copied across before expand runs.
                            this.playlistBuilder = new Playlist.PlaylistExpander(current.id, current.title);
                            if (this.playlistBuilder != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                this.playlistBuilder.description = current.description;
                                this.playlistBuilder.imageUrl = current.imageUrl;
                                this.playlistBuilder.author = current.author;
                                this.playlistBuilder.link = current.link;
                                expanded = this.playlistBuilder.expand(files, titles, descriptions, trackTypes).getPlaylist();
                            }
                        }
                    }
                }
                // The cancel check comes first, so a cancelled expander reports
                // CANCELLED_EXPANDING even if it produced a playlist.
                if (this.playlistBuilder != null && this.playlistBuilder.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistId);
                } else if (expanded != null) {
                    this.setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expanded);
                    if (expanded != null) {
                        expandedIntent = new Intent();
                        expandedIntent.setAction("com.example.songapp.Audioplayer_1590724824_7c0c4dde4a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        expandedIntent.addCategory("android.intent.category.DEFAULT");
                        // Replaces the stored playlist before broadcasting, so a later SAVE writes
                        // the expanded playlist.
                        Audioplayer_1590724824_7c0c4dde4a_PlaylistManager.setLoadedPlaylist(expanded);
                        expandedIntent.putExtra("com.example.songapp.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                        this.broadcastManager.sendBroadcast(expandedIntent);
                    }
                    // The save moves the status on from EXPANDED to SAVING and then to SAVED or
                    // ERROR_SAVING, and sends its own broadcast.
                    if (saveAfterExpanding) {
                        this.savePlaylist(expanded, fileName);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, playlistId);
                }
            } else if ("com.example.songapp.Audioplayer_1590724824_7c0c4dde4a.PlaylistManager.action.SAVE".equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                fileName = intent.getStringExtra("com.example.songapp.PlaylistManager.extra.FILENAME");
                // Saves whatever loadedPlaylist holds at this moment; if it is null, the save
                // reports ERROR_SAVING.
                this.savePlaylist(Audioplayer_1590724824_7c0c4dde4a_PlaylistManager.loadedPlaylist, fileName);
            } else if ("com.example.songapp.Audioplayer_1590724824_7c0c4dde4a.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread, so a CANCEL takes effect while the worker is still busy with an
     * earlier intent. The loader is left alone during a save, and any expander is cancelled.
     * stopSelf then ends the service. The intent still goes to super, which passes it on to
     * onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.example.songapp.Audioplayer_1590724824_7c0c4dde4a.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.playlistFile != null && this.status != PlaylistStatus.SAVING) {
                this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.playlistBuilder != null) {
                this.playlistBuilder.cancel();
            }
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
