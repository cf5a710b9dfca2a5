/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread,
 * choosing the job by the intent's action string. Each step records its progress through
 * setStatus, which stores the status in a volatile field and in private SharedPreferences under
 * "STATUS", so the static readStatus helpers can query it from other components. Results go out as
 * local broadcasts (loaded, not loaded, expanded, saved or error) carrying the status name,
 * filename and playlist id. The static currentPlaylist holds the last loaded or expanded playlist;
 * EXPAND and SAVE read it, so a LOAD or setCurrentPlaylist call must come first. A CANCEL is seen
 * in onStartCommand on the main thread, which raises a flag and cancels the live loader or
 * expander so the running job can notice it.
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

public class Audioplayer_1590724598_7b5f637d84_PlaylistManager extends IntentService {
    /**
     * Written by onHandleIntent on the worker thread and read by onStartCommand and onDestroy on
     * the main thread, hence volatile.
     */
    private volatile PlaylistStatus status;
    /**
     * Replaced for every load or save, so a cancel always targets the operation currently running
     * or the last one run.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;
    /**
     * Only ever set to true, by onStartCommand; a new service instance starts with false.
     */
    private volatile boolean cancelled;
    /**
     * Static so the playlist outlives the service instance between requests and can be read or set
     * by other classes in the package.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1590724598_7b5f637d84_PlaylistManager() {
        super("Audioplayer_1590724598_7b5f637d84_PlaylistManager");
        // Not persisted until the first setStatus call, so readStatus can still return a status
        // from an earlier run.
        status = PlaylistStatus.UNKNOWN;
    }

    public static String getActionPrefix() {
        return "com.example.lgumithatalahatuofln.Audioplayer_1590724598_7b5f637d84.PlaylistManager.";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A busy loader is marked cancelled unless status is SAVING, so a save in progress is left
        // alone when the service is destroyed.
        if(status != PlaylistStatus.SAVING && loader != null && (loader.isReading() || loader.isWriting())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null on cancel, read failure, stale data, missing file or IOException; every case
     * except cancel also sets a matching status for the caller's broadcast.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;

        if(loader != null) {
            try {
                // Taken before the read, so time spent reading does not count toward the
                // playlist's age.
                long now = System.currentTimeMillis();
                loader.read(this, filename);
                // A cancelled read returns without a new status; onHandleIntent reports it.
                if(loader.isCancelled()) return null;
                if(loader.isFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    return null;
                }

                // Example: with maxAgeMillisecs 86400000 and a timestamp 90000000 ms before now,
                // the age exceeds the limit and the result is STALE; a timestamp later than now
                // gives a negative age and is also STALE; a limit of 0 or less skips the check
                // entirely.
                long ageMillisecs = (now - loader.timestamp);
                if (maxAgeMillisecs > 0 &&
                        (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                    this.setStatus(PlaylistStatus.STALE);
                    return null;
                }
                playlist = loader.createPlaylist(this);
                this.setStatus(PlaylistStatus.FRESH);
                // AudioService is told before onHandleIntent stores the playlist in
                // currentPlaylist.
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // An empty or null filename is reported with an error broadcast; broadcastError omits a
        // null filename from the extras.
        if (playlist == null || filename == null || "".equals(filename) ) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
            return;
        }

        // SAVING is set before the new loader is assigned, so a CANCEL arriving in between sees
        // SAVING and leaves this loader running.
        this.setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);

        if (loader == null) return;

        try {
            loader.write(this, filename);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no action, so there is nothing to do.
        if (intent == null) return;
        final String action = intent.getAction();

        if ("com.example.lgumithatalahatuofln.Audioplayer_1590724598_7b5f637d84.PlaylistManager.action.LOAD".equals(action)) {
            this.setStatus(PlaylistStatus.LOADING);
            Playlist playlist = null;

            String filename = intent.getStringExtra("com.example.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");
            // With the extra absent the limit is 86400000 ms, one day; loadIntent passes 0, which
            // disables the age check.
            long maxAgeMillisecs = intent.getLongExtra("com.example.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 
                    86400000L);

            if (filename == null || "".equals(filename)) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(filename, null);
                return;
            }

            playlist = loadPlaylist(filename, maxAgeMillisecs);

            // A cancel takes precedence over any result, including one from onDestroy marking the
            // loader cancelled.
            if (cancelled || (loader != null && loader.isCancelled()) ||
                    (expander != null && expander.isCancelled())) {
                this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                this.broadcastError(filename, null);
            }
            else if (playlist != null) {
                if (playlist != null) {
                    final Intent ik = new Intent();
                    ik.setAction("com.example.lgumithatalahatuofln.Audioplayer_1590724598_7b5f637d84.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    ik.addCategory(Intent.CATEGORY_DEFAULT);
                    // Only a successful load replaces currentPlaylist, so later EXPAND and SAVE
                    // requests work on this playlist.
                    currentPlaylist = playlist;
                    ik.putExtra("com.example.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
                    ik.putExtra("com.example.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    broadcastManager.sendBroadcast(ik);

                }
            } else {
                final Intent ik = new Intent();
                ik.setAction("com.example.lgumithatalahatuofln.Audioplayer_1590724598_7b5f637d84.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                ik.addCategory(Intent.CATEGORY_DEFAULT);
                // The status name (for example NOT_FOUND or STALE) tells receivers why loading
                // failed.
                ik.putExtra("com.example.lgumithatalahatuofln.PlaylistManager.extra.STATUS", this.status.name());
                ik.putExtra("com.example.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
                broadcastManager.sendBroadcast(ik);

            }
        } else if ("com.example.lgumithatalahatuofln.Audioplayer_1590724598_7b5f637d84.PlaylistManager.action.EXPAND".equals(action)) {
            // Builds a new playlist from currentPlaylist's metadata plus four string-array
            // resources named by the intent.
            this.setStatus(PlaylistStatus.EXPANDING);

            Playlist playlist = null;

            Playlist current = currentPlaylist;

            if (current == null) {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, null);
                return;
            }

            String playlistId = current.id;
            // An absent extra yields 0, which names no resource, so getStringArray would throw;
            // callers must pass all four ids.
            int filesResId = intent.getIntExtra("com.example.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResId = intent.getIntExtra("com.example.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResId = intent.getIntExtra("com.example.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResId = intent.getIntExtra("com.example.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String filename = intent.getStringExtra("com.example.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");

            // A null filename passes this test, since "".equals(null) is false, and is then
            // rejected by savePlaylist's own null check.
            boolean saveAfterExpanding = (!"".equals(filename) && 
                    intent.getBooleanExtra("com.example.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

            // Checked once before the expansion starts; a cancel during expansion is caught
            // through expander.isCancelled below.
            if (cancelled) {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                this.broadcastError(null, current.id);
                return;
            }

            else if (current != null) {
                Resources resources = getResources();
                if (resources != null) {
                    // The expander copies the current playlist's id, title and descriptive fields,
                    // so the expanded playlist keeps its identity.
                    expander = new Playlist.PlaylistExpander(current.id, current.title);
                    if (expander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);

                        expander.description = current.description;
                        expander.link = current.link;
                        expander.author = current.author;
                        expander.imageUrl = current.imageUrl;

                        playlist = expander.expand(files, titles, 
                                descriptions, trackTypes)
                                .getPlaylist();
                    }
                }
            }

            if (expander != null && expander.isCancelled()) {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                this.broadcastError(null, playlistId);
            } else if (playlist != null) {
                this.setStatus(PlaylistStatus.EXPANDED);
                // Receives the expanded playlist, which also becomes currentPlaylist.
                AudioService.onPlaylistExpanded(playlist);
                if (playlist != null) {
                    final Intent ik = new Intent();
                    ik.setAction("com.example.lgumithatalahatuofln.Audioplayer_1590724598_7b5f637d84.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    ik.addCategory(Intent.CATEGORY_DEFAULT);
                    // The expanded playlist replaces the loaded one, so a later SAVE writes the
                    // expanded version.
                    currentPlaylist = playlist;
                    ik.putExtra("com.example.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    broadcastManager.sendBroadcast(ik);
                }

                if (saveAfterExpanding) {
                    // Runs on the same worker thread, so the SAVED or ERROR_SAVING status and
                    // broadcast follow the EXPANDED broadcast.
                    savePlaylist(playlist, filename);
                }
            } else {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, playlistId);
            }
        } else if ("com.example.lgumithatalahatuofln.Audioplayer_1590724598_7b5f637d84.PlaylistManager.action.SAVE".equals(action)) {
            this.setStatus(PlaylistStatus.SAVING);

            // A null currentPlaylist reaches savePlaylist, which reports ERROR_SAVING.
            Playlist playlist = currentPlaylist;
            String filename = intent.getStringExtra("com.example.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");

            savePlaylist(playlist, filename);

        } else if ("com.example.lgumithatalahatuofln.Audioplayer_1590724598_7b5f637d84.PlaylistManager.action.CANCEL".equals(action)) {
            // Cancelling is handled in onStartCommand.
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a CANCEL takes
        // effect while an earlier request is still inside onHandleIntent.
        if (intent != null &&
                ("com.example.lgumithatalahatuofln.Audioplayer_1590724598_7b5f637d84.PlaylistManager.action.CANCEL".equals(
                        intent.getAction()))) {
            cancelled = true;
            // A loader used for saving is not cancelled, matching onDestroy.
            if (loader != null && status != PlaylistStatus.SAVING) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }

        // The CANCEL intent is still queued here; onHandleIntent then ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds a LOAD request with max age 0, so the loaded playlist is accepted whatever its
     * timestamp.
     */
    static Intent loadIntent(Context context, String filename) {
        final Intent intent = new Intent(
                "com.example.lgumithatalahatuofln.Audioplayer_1590724598_7b5f637d84.PlaylistManager.action.LOAD", 
                null, 
                context, 
                Audioplayer_1590724598_7b5f637d84_PlaylistManager.class);

        intent.putExtra("com.example.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.example.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

        return intent;
    }

    /**
     * These helpers read the persisted status, so any context can query it without reaching the
     * service; the value is the last one written, possibly by an earlier run.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when no status was ever saved; valueOf throws IllegalArgumentException if
     * the stored name is not a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = context.getSharedPreferences(
                "com.example.lgumithatalahatuofln.Audioplayer_1590724598_7b5f637d84.PlaylistManager", 
                Context.MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
            status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Every status change goes through here, keeping the field and the stored value in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus("STATUS", this.status);
    }

    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(
                "com.example.lgumithatalahatuofln.Audioplayer_1590724598_7b5f637d84.PlaylistManager", 
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = null;

        if (settings != null) {
            editor = settings.edit();

            if (editor != null) {
                editor.putString(key, status.name());

                // commit writes synchronously, which here blocks only the worker thread.
                editor.commit();
            }
        }

    }

    /**
     * The status name is always included; filename and playlist id are added only when non-null,
     * so receivers must allow them to be missing.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent ik = new Intent();
        ik.setAction("com.example.lgumithatalahatuofln.Audioplayer_1590724598_7b5f637d84.PlaylistManager.broadcast.ERROR");
        ik.addCategory(Intent.CATEGORY_DEFAULT);
        ik.putExtra("com.example.lgumithatalahatuofln.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null)
            ik.putExtra("com.example.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            ik.putExtra("com.example.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        broadcastManager.sendBroadcast(ik);
    }

    private void broadcastSaved(String filename) {
        final Intent ik = new Intent();
        ik.setAction("com.example.lgumithatalahatuofln.Audioplayer_1590724598_7b5f637d84.PlaylistManager.broadcast.PLAYLIST_SAVED");
        ik.addCategory(Intent.CATEGORY_DEFAULT);
        ik.putExtra("com.example.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(ik);
    }
}
