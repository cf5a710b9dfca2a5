/*
 * Loads, expands and saves a playlist in response to LOAD, EXPAND and SAVE intents, which the
 * IntentService base class hands one at a time to onHandleIntent on its worker thread. Each step
 * calls setStatus, which updates a volatile field and writes the same value to SharedPreferences,
 * so the static isExpanding-style helpers can read progress without a service instance. The loaded
 * or expanded playlist is kept in a static field that the EXPAND and SAVE steps read. Results go
 * out as local broadcasts whose extras carry the file name, playlist id or status. A CANCEL intent
 * is acted on in onStartCommand on the main thread, which marks the running loader or expander as
 * cancelled while the worker thread is still busy.
 */
package com.brirenex.lgumithatalahatuofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1590727210_f23244ad0a_PlaylistManager extends IntentService {

    /**
     * Written only through setStatus; volatile because onCancel and onDestroy read it on the main
     * thread while the worker thread changes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the last loader created by either a load or a save; onCancel and onDestroy check
     * status for SAVING to tell the two apart.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Static, so it outlives one service instance; it is set by setCurrentPlaylist,
     * broadcastPlaylistLoaded and broadcastPlaylistExpanded, and read by the EXPAND and SAVE
     * actions.
     */
    private static Playlist loadedPlaylist;
    private android.support.v4.content.LocalBroadcastManager broadcaster;
    /**
     * Set by onCancel on the main thread and read on the worker thread by the LOAD and EXPAND
     * branches.
     */
    private volatile boolean cancelled;

    public Audioplayer_1590727210_f23244ad0a_PlaylistManager() {
        super("Audioplayer_1590727210_f23244ad0a_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist p) {
        loadedPlaylist = p;
    }

    static Playlist getCurrentPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Every action and broadcast name is this prefix plus a suffix such as action.LOAD or
     * broadcast.ERROR.
     */
    public static String getActionPrefix() {
        return "com.brirenex.lgumithatalahatuofln.Audioplayer_1590727210_f23244ad0a" + ".PlaylistManager.";
    }


    /**
     * The max age of 0 makes loadPlaylist accept a saved playlist of any age; without this extra
     * the LOAD branch would use 86400000 ms, one day.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(getActionPrefix() + "action.LOAD",
                null, context, Audioplayer_1590727210_f23244ad0a_PlaylistManager.class);
        intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Reads the persisted status rather than the field, so it also works when no service instance
     * is running.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context).equals(PlaylistStatus.EXPANDING);
    }


    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status.equals(PlaylistStatus.LOADING) || status.equals(PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status.equals(PlaylistStatus.SAVING) || status.equals(PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when no status has ever been written; a stored string that is not a
     * PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                "com.brirenex.lgumithatalahatuofln.Audioplayer_1590727210_f23244ad0a.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any broadcast method runs, since each of them sends through it.
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is writing during SAVING is left alone so the file write can finish; a
        // read, or a write outside SAVING, is marked cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isReading() || loader.isWriting())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL takes effect at once instead
     * of waiting behind the running job; super still queues it, and onHandleIntent ignores it
     * because no branch matches.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                onCancel();
                // Stopping the service also runs onDestroy, which repeats the cancellation checks.
                this.stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.LOAD").equals(action)) {
                // Set before any work so that isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");
                final long maxAgeMillis = intent.getLongExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                if (fileName != null && !"".equals(fileName)) {
                    Playlist p = loadPlaylist(fileName, maxAgeMillis);
                    // Cancellation is detected three ways: the service flag, the loader's own
                    // state, or a cancelled expander.
                    if (!cancelled && (loader == null || !loader.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        if (p != null) {
                            broadcastPlaylistLoaded(p, fileName);
                        } else {
                            // The status sent here is whatever loadPlaylist left: STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            broadcastPlaylistNotLoaded(fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                } else {
                    // A null or empty file name is reported as ERROR_LOADING; broadcastError
                    // leaves a null file name out of the intent.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on the static current playlist, so a LOAD or setCurrentPlaylist
                // must have run first; with none, the outer else reports ERROR_EXPANDING with no
                // id.
                final Playlist p = getCurrentPlaylist();
                if (p != null) {
                    final String playlistId = p.id;
                    final int filesResId = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descsResId = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int typesResId = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String fileName = intent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");
                    // An empty file name turns saving off here; a null name passes this check, and
                    // savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(
                            "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    final Playlist expandedPlaylist;
                    // A cancel received before expansion starts ends the job here with
                    // CANCELLED_EXPANDING and the source playlist's id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.id);
                        return;
                    } else if (p != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // The expander starts with the source playlist's id and title, and the
                            // other metadata is copied over before expand runs, so the expanded
                            // playlist keeps it.
                            expander = new Playlist.PlaylistExpander(p.id, p.title);
                            if (expander != null) {
                                String[] fileNames = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descsResId);
                                String[] trackTypes = res.getStringArray(typesResId);

                                expander.description = p.description;
                                expander.link = p.link;
                                expander.author = p.author;
                                expander.imageUrl = p.imageUrl;

                                // The four string arrays come from the resource ids in the intent
                                // and are passed to expand in the same order.
                                expandedPlaylist = expander.expand(fileNames, titles, descriptions, trackTypes)
                                        .getPlaylist();
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }
                    // A cancel that arrives during expand wins over any result, so an expanded
                    // playlist is then dropped as CANCELLED_EXPANDING.
                    if (expander == null || !expander.isCancelled()) {
                        if (expandedPlaylist != null) {
                            // Order matters: the status is EXPANDED before AudioService and
                            // receivers hear of the playlist, and a save afterwards changes the
                            // status again to SAVING, then SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            broadcastPlaylistExpanded(expandedPlaylist);
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, fileName);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ((getActionPrefix() + "action.SAVE").equals(action)) {
                // Saves whatever the static current playlist is; if it is null, or the file name
                // is null or empty, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");
                Playlist p = getCurrentPlaylist();
                savePlaylist(p, fileName);
            }
        }
    }

    /**
     * Returns a playlist only when the read succeeds and is fresh enough; every other outcome
     * returns null and leaves a status that tells the reason.
     */
    private Playlist loadPlaylist(String fileName, final long maxAgeMillis) {
        loader = new Playlist.PlaylistLoader();
        Playlist p = null;
        if (loader != null) {
            try {
                final long start_time = System.currentTimeMillis();
                loader.read(this, fileName);
                // The playlist is read only if the loader was neither cancelled nor failed.
                // Otherwise null is returned: a cancel leaves the status LOADING, and a failure
                // sets ERROR_LOADING.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    // Example: start 1,000,000, saved timestamp 400,000 gives 600,000 ms, within a
                    // one-day limit, so FRESH; a timestamp later than start gives a negative age,
                    // which is STALE unless the max age is 0 or less.
                    final long time_passed = start_time - loader.timestamp;
                    // A non-positive max age accepts a playlist of any age
                    if (maxAgeMillis <= 0 || (time_passed >= 0 && time_passed <= maxAgeMillis)) {
                        p = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService learns of the playlist here, before onHandleIntent sends
                        // the loaded broadcast.
                        AudioService.onPlaylistLoaded(p);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException exc) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioException) {
                ioException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    /**
     * A successful write returns early after broadcasting; any other path, including an
     * IOException, falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(final Playlist p, final String fileName) {
        if (p != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces loader with a saving one, which onCancel and onDestroy leave to finish.
            loader = new Playlist.PlaylistLoader(p);
            if (loader != null) {
                try {
                    loader.write(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                    return;
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent localIntent = new Intent();
        localIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", fileName);
        broadcaster.sendBroadcast(localIntent);
    }

    /**
     * commit writes synchronously, so a readStatus call made right after setStatus returns already
     * sees the new value.
     */
    private void saveStatus(final String key, final PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                "com.brirenex.lgumithatalahatuofln.Audioplayer_1590727210_f23244ad0a" + ".PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The field drives the broadcasts and the cancel logic, and the stored copy serves the static
     * status readers.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * Carries the current status name, so receivers can tell a cancel from a failure; null file
     * name and id are omitted from the extras.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(getActionPrefix() + "broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            localIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            localIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcaster.sendBroadcast(localIntent);
    }

    private void broadcastPlaylistExpanded(final Playlist playlist) {
        Intent localIntent = new Intent();
        localIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (playlist != null) {
            // Receivers can call getCurrentPlaylist as soon as they get this broadcast, because
            // the field is set before it is sent; a null playlist sends nothing.
            loadedPlaylist = playlist;
            localIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcaster.sendBroadcast(localIntent);
        }
    }

    private void onCancel() {
        cancelled = true;
        // A loader that is writing during SAVING is left to finish; only a read is stopped.
        if (loader != null && status != PlaylistStatus.SAVING) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null) {
            expander.cancel();
        }
    }

    private void broadcastPlaylistNotLoaded(String fileName) {
        Intent localIntent = new Intent();
        localIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status extra says why nothing was loaded, for example STALE or NOT_FOUND.
        localIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS", this.status.name());
        localIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", fileName);
        broadcaster.sendBroadcast(localIntent);
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String fileName) {
        if (playlist != null) {
            Intent localIntent = new Intent();
            localIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, so receivers can fetch the playlist through getCurrentPlaylist;
            // the intent itself carries only the file name and id.
            loadedPlaylist = playlist;
            localIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", fileName);
            localIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcaster.sendBroadcast(localIntent);
        }
    }


}
