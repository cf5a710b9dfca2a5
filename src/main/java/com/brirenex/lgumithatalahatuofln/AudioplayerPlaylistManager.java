/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread,
 * passing the current playlist between them through the static loadedPlaylist. Each step records a
 * PlaylistStatus in a field and in private shared preferences, so other components can query it
 * through the static status checks without a service instance. Each outcome is sent as a local
 * broadcast carrying the status, filename or playlist id. CANCEL is handled in onStartCommand on
 * the main thread, so it can stop a load or expansion while the worker is busy, which is why the
 * shared fields are volatile.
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

public class AudioplayerPlaylistManager extends IntentService {
    /**
     * Created in onCreate, which runs before any intent is handled, and used for every result
     * broadcast.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Kept in a field so CANCEL and onDestroy, on the main thread, can mark the current reader or
     * writer cancelled while the worker uses it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and never cleared, so all later LOAD and EXPAND work of this
     * instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status written; broadcasts report its name, and onDestroy and
     * CANCEL test it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so the playlist outlives a service instance: LOAD and EXPAND replace it, SAVE writes
     * it, and other classes use the static accessors.
     */
    private static Playlist loadedPlaylist;

    public AudioplayerPlaylistManager() {
        super("Audioplayer_1590729763_423a3318fd_PlaylistManager");
    }

    /**
     * A max age of 0 disables the staleness check in loadPlaylist, whereas a LOAD intent without
     * that extra defaults to 86400000 ms, one day.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent;
        (intent = new Intent("com.brirenex.lgumithatalahatuofln.Audioplayer_1590729763_423a3318fd.PlaylistManager.action.LOAD", null, context, AudioplayerPlaylistManager.class)).putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the file is missing, unreadable, stale, cancelled or failed. On cancel the
     * status is left as the caller set it; a failure is recorded as ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // Stored in the field before reading so a CANCEL arriving mid-read can set its state to
        // CANCELLED.
        this.loader = new Playlist.PlaylistLoader();
        if(this.loader != null) {
            PlaylistStatus errorStatus;
            try {
                // The clock is read before the file, so the age counts from the start of the read.
                long now = System.currentTimeMillis();
                this.loader.read(this, filename);
                // onHandleIntent sees the cancelled loader and reports CANCELLED_LOADING.
                if(this.loader.isCancelled()) {
                    return playlist;
                }
                if(this.loader.isFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    return playlist;
                }

                // a positive max age rejects playlists saved too long ago or in the future
                long age = now - this.loader.timestamp;
                // With max age 86400000, a file saved 90000000 ms ago is over the limit and STALE,
                // one saved 3600000 ms ago is accepted, and with max age 0 any timestamp is
                // accepted.
                if(maxAgeMillis <= 0L || age >= 0L && age <= maxAgeMillis) {
                    playlist = this.loader.createPlaylist(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    // AudioService is told of the new playlist before the caller broadcasts it.
                    AudioService.onPlaylistLoaded(playlist);
                    return playlist;
                }
                this.setStatus(PlaylistStatus.STALE);
                return playlist;
            } catch (FileNotFoundException e) {
                errorStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                errorStatus = PlaylistStatus.ERROR_LOADING;
            }

            this.setStatus(errorStatus);
        }

        return playlist;
    }

    /**
     * A null playlist, a null or empty filename, or a failed write all end in ERROR_SAVING and an
     * error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist != null && filename != null && !"".equals(filename)) {
            // SAVING also shields the write, because CANCEL and onDestroy leave the loader alone
            // while this status is set.
            this.setStatus(PlaylistStatus.SAVING);
            // The loader field is replaced by a writer for this playlist, dropping any earlier
            // reader.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if(this.loader == null) {
                return;
            }
            try {
                this.loader.write(this, filename);
                this.setStatus(PlaylistStatus.SAVED);
                this.sendSavedBroadcast(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.sendErrorBroadcast(filename, (String)null);
    }

    /**
     * Every action and broadcast string used here starts with this prefix, followed by "action."
     * or "broadcast." and the name.
     */
    public static String getActionPrefix() {
        return "com.brirenex.lgumithatalahatuofln.Audioplayer_1590729763_423a3318fd.PlaylistManager.";
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Returns UNKNOWN when the preferences or the STATUS key are missing; Enum.valueOf throws
     * IllegalArgumentException if a stored name matches no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences;
        if((preferences = wrapper.getSharedPreferences("com.brirenex.lgumithatalahatuofln.Audioplayer_1590729763_423a3318fd.PlaylistManager", 0)) != null && preferences.contains("STATUS")) {
            result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    /**
     * commit writes synchronously, so the status is stored before any broadcast that follows it.
     */
    private void writeStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences;
        if((preferences = this.getSharedPreferences("com.brirenex.lgumithatalahatuofln.Audioplayer_1590729763_423a3318fd.PlaylistManager", 0)) != null) {
            SharedPreferences.Editor editor;
            if((editor = preferences.edit()) != null) {
                editor.putString(key, value.name());
                editor.commit();
            }

        }
    }

    /**
     * Every status change goes through here so the field used in broadcasts and the stored value
     * read by the static queries stay equal.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        this.writeStatus("STATUS", newStatus);
    }

    /**
     * The static queries read only the stored status, so they work without a running service and
     * reflect the last status any instance wrote.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus current = readStatus(wrapper);
        return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus current = readStatus(wrapper);
        return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A read, or a write not under SAVING, is cancelled by setting the loader state directly;
        // a loader doing a save is not marked cancelled.
        if(this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isReading() || this.loader.isWriting())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if(this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * The status extra always comes from the field, so callers set the status first; filename and
     * playlist id are added only when not null.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent intent;
        (intent = new Intent()).setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590729763_423a3318fd.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS", this.status.name());
        if(filename != null) {
            intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
        }

        if(playlistId != null) {
            intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        this.broadcastManager.sendBroadcast(intent);
    }

    private void sendSavedBroadcast(String filename) {
        Intent intent;
        (intent = new Intent()).setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590729763_423a3318fd.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Dispatches on the action; a null intent or an unknown action does nothing, and CANCEL is
        // acted on in onStartCommand instead.
        if(intent != null) {
            String action;
            if("com.brirenex.lgumithatalahatuofln.Audioplayer_1590729763_423a3318fd.PlaylistManager.action.LOAD".equals(action = intent.getAction())) {
                // LOADING is stored before the filename is checked, so a missing filename goes
                // LOADING then ERROR_LOADING.
                this.setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");
                long maxAgeMillis = intent.getLongExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if(filename != null && !"".equals(filename)) {
                    Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);
                    // Cancellation outranks the load result: the CANCEL flag, a cancelled loader,
                    // or an expander left cancelled by an earlier EXPAND all end as
                    // CANCELLED_LOADING.
                    if(this.cancelled || this.loader != null && this.loader.isCancelled() || this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.sendErrorBroadcast(filename, (String)null);
                        return;
                    }

                    if(playlist != null) {
                        if(playlist != null) {
                            Intent loadedIntent;
                            (loadedIntent = new Intent()).setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590729763_423a3318fd.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory("android.intent.category.DEFAULT");
                            // The static playlist is set before the broadcast so receivers can
                            // fetch it through getLoadedPlaylist.
                            loadedPlaylist = playlist;
                            loadedIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
                            loadedIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            this.broadcastManager.sendBroadcast(loadedIntent);
                        }

                        return;
                    }

                    Intent notLoadedIntent;
                    (notLoadedIntent = new Intent()).setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590729763_423a3318fd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                    // STATUS carries the reason: STALE, NOT_FOUND or ERROR_LOADING.
                    notLoadedIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS", this.status.name());
                    notLoadedIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
                    this.broadcastManager.sendBroadcast(notLoadedIntent);
                    return;
                }

                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.sendErrorBroadcast(filename, (String)null);
                return;
            }

            if("com.brirenex.lgumithatalahatuofln.Audioplayer_1590729763_423a3318fd.PlaylistManager.action.EXPAND".equals(action)) {
                // Expansion works on the playlist currently in the static field; without one the
                // request ends as ERROR_EXPANDING with neither filename nor id.
                this.setStatus(PlaylistStatus.EXPANDING);
                Playlist current = loadedPlaylist;
                if(current != null) {
                    String playlistId = current.id;
                    boolean saveAfterExpanding = false;
                    // All four string-array ids must be sent; an absent extra gives 0, which is
                    // not a resource id getStringArray can resolve.
                    int filesResId = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");
                    // Saving needs the flag and a filename other than the empty string; a null
                    // filename passes this test and the later save ends as ERROR_SAVING.
                    if(!"".equals(filename) && intent.getBooleanExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                        saveAfterExpanding = true;
                    }
                    Playlist expanded;
                    // A CANCEL seen before the expansion starts skips the work entirely.
                    if(this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.sendErrorBroadcast((String)null, current.id);
                        return;
                    } else if(current != null) {
                        Resources resources = this.getResources();
                        if(resources != null) {
                            // Kept in the field so CANCEL or onDestroy can stop it; the current
                            // playlist's description, link, author and image URL are copied onto
                            // it.
                            this.expander = new Playlist.PlaylistExpander(current.id, current.title);
                            if(this.expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander playlistExpander = this.expander;
                                playlistExpander.description = current.description;
                                playlistExpander.link = current.link;
                                playlistExpander.author = current.author;
                                playlistExpander.imageUrl = current.imageUrl;
                                expanded = playlistExpander.expand(files, titles, descriptions, trackTypes).getPlaylist();
                            } else {
                                expanded = null;
                            }
                        } else {
                            expanded = null;
                        }
                    } else {
                        expanded = null;
                    }

                    // A cancel during the expansion outranks its result.
                    if(this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.sendErrorBroadcast((String)null, playlistId);
                        return;
                    }

                    // On success AudioService is notified, then the static playlist is replaced
                    // before the expanded broadcast.
                    if(expanded != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expanded);
                        if(expanded != null) {
                            Intent expandedIntent;
                            (expandedIntent = new Intent()).setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590729763_423a3318fd.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            loadedPlaylist = expanded;
                            expandedIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                            this.broadcastManager.sendBroadcast(expandedIntent);
                        }

                        if(saveAfterExpanding) {
                            // The optional save moves the status on to SAVED or ERROR_SAVING and
                            // sends its own broadcast.
                            this.savePlaylist(expanded, filename);
                            return;
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.sendErrorBroadcast((String)null, playlistId);
                    }

                    return;
                }

                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.sendErrorBroadcast((String)null, (String)null);
                return;
            }

            if("com.brirenex.lgumithatalahatuofln.Audioplayer_1590729763_423a3318fd.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever playlist is in the static field; if it is null the request ends
                // as ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(loadedPlaylist, intent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME"));
                return;
            }

            "com.brirenex.lgumithatalahatuofln.Audioplayer_1590729763_423a3318fd.PlaylistManager.action.CANCEL".equals(action);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a CANCEL takes effect even while
        // the worker is busy with another request.
        if(intent != null) {
            String action = intent.getAction();
            if("com.brirenex.lgumithatalahatuofln.Audioplayer_1590729763_423a3318fd.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;
                if(this.loader != null && this.status != PlaylistStatus.SAVING) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if(this.expander != null) {
                    this.expander.cancel();
                }

                // stopSelf ends the service once the flags are set, and onDestroy repeats the
                // cancellation for anything still running.
                this.stopSelf();
            }
        }

        // super still queues the CANCEL intent, which onHandleIntent then ignores.
        return super.onStartCommand(intent, flags, startId);
    }
}
