/*
 * Runs playlist work on an IntentService worker thread, one queued intent at a time: LOAD reads a
 * playlist file and checks its age, EXPAND builds a larger playlist from four string-array
 * resources, and SAVE writes the current playlist to a file. The result of a successful LOAD or
 * EXPAND is kept in the static currentPlaylist, so EXPAND and SAVE act on whatever the last LOAD,
 * EXPAND or setCurrentPlaylist left there. Every outcome is recorded by setStatus, both in the
 * volatile status field and in private SharedPreferences, and is announced by local broadcasts
 * whose STATUS extra reads that field. CANCEL is caught in onStartCommand on the main thread,
 * where it flags the running loader or expander; the worker checks those flags after its step
 * returns.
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

public class Audioplayer_1590727684_bd1e620db7_PlaylistManager
        extends IntentService {
    /**
     * Set by a CANCEL intent and never cleared, so every later LOAD or EXPAND handled by this same
     * service instance reports itself as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;
    /**
     * Volatile because onStartCommand and onDestroy read these on the main thread while
     * onHandleIntent replaces them on the worker thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Holds the reader of the latest load or the writer of the latest save, since savePlaylist
     * reuses this field; the cancel paths check status to tell the two apart.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * The STATUS extra of the error and not-loaded broadcasts reads this field, so it must be set
     * before those broadcasts are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives each service instance and is shared with other components through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1590727684_bd1e620db7_PlaylistManager() {
        super(
                "Audioplayer_1590727684_bd1e620db7_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent for this service; MAX_AGE is set to 0, which turns off the
     * staleness check in loadPlaylist, whereas an intent without that extra gets a one-day limit.
     */
    static Intent createLoadIntent(final Context context,
            final String filename) {
        final Intent intent = new Intent(
                "com.brirenex.lgumithatalahatuofln"
                        + ".Audioplayer_1590727684_bd1e620db7.PlaylistManager"
                        + ".action.LOAD",
                null, context,
                Audioplayer_1590727684_bd1e620db7_PlaylistManager.class);
        intent.putExtra("com.brirenex.lgumithatalahatuofln"
                        + ".PlaylistManager.extra.FILENAME",
                filename);
        intent.putExtra(
                "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra"
                        + ".MAX_AGE_MILLISECS",
                (long) 0);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method below uses this instance, so it must be set before any intent is
        // handled.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader still reading or writing is marked CANCELLED, except while status is SAVING, so
        // a save in progress is allowed to complete.
        if (status != PlaylistStatus.SAVING &&
                loader != null && (
                loader.isReading() || loader.isWriting())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (
                expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Each action branch first records a working status, so the static isLoadingOrExpanding and
     * isSavingOrExpanding checks see it while the work runs.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727684_bd1e620db7.PlaylistManager.action.LOAD"
                    .equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(
                        "com.brirenex.lgumithatalahatuofln"
                                + ".PlaylistManager.extra.FILENAME"
                );
                // Defaults to 86400000 ms, which is 24 hours, when the extra is absent; 0 or a
                // negative value turns the age check off.
                final long maxAgeMillis = intent.getLongExtra(
                        "com.brirenex.lgumithatalahatuofln"
                                + ".PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L
                );
                // A null name leaves FILENAME out of the error broadcast, while an empty name
                // sends it as an empty string.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                else {
                    final Playlist newPlaylist = loadPlaylist(filename,
                            maxAgeMillis);
                    // Checked after loading returns because a CANCEL can arrive on the main thread
                    // at any time during the read; in that case the loaded playlist is not stored
                    // in currentPlaylist and CANCELLED_LOADING overwrites whatever status
                    // loadPlaylist set.
                    if (cancelled ||
                            loader != null && loader.isCancelled() ||
                            expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(
                                filename,
                                null
                        );
                    }
                    else {
                        // A non-null result means loadPlaylist has already set FRESH, so this
                        // success path sends no further status change.
                        if (newPlaylist != null) {
                            final Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.brirenex.lgumithatalahatuofln"
                                    + ".Audioplayer_1590727684_bd1e620db7.PlaylistManager"
                                    + ".broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced before the broadcast is sent, so
                            // receivers that call getCurrentPlaylist see the new playlist.
                            Audioplayer_1590727684_bd1e620db7_PlaylistManager.currentPlaylist =
                                    newPlaylist;
                            loadedIntent.putExtra(
                                    "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra"
                                            + ".FILENAME",
                                    filename
                            );
                            loadedIntent.putExtra(
                                    "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra"
                                            + ".PLAYLIST_ID",
                                    newPlaylist.id
                            );
                            broadcaster.sendBroadcast(loadedIntent);
                        }
                        else {
                            // The STATUS extra carries the reason set by loadPlaylist, such as
                            // STALE, NOT_FOUND or ERROR_LOADING.
                            final Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction("com.brirenex.lgumithatalahatuofln"
                                    + ".Audioplayer_1590727684_bd1e620db7.PlaylistManager"
                                    + ".broadcast.PLAYLIST_NOT_LOADED");
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoadedIntent.putExtra(
                                    "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra"
                                            + ".STATUS",
                                    status.name()
                            );
                            notLoadedIntent.putExtra(
                                    "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra"
                                            + ".FILENAME",
                                    filename
                            );
                            broadcaster.sendBroadcast(notLoadedIntent);
                        }
                    }
                }
            }
            else if ("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727684_bd1e620db7.PlaylistManager.action.EXPAND"
                    .equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlistToExpand =
                        Audioplayer_1590727684_bd1e620db7_PlaylistManager
                                .currentPlaylist;
                Playlist expandedPlaylist = null;
                // EXPAND works only on a playlist already held in currentPlaylist; without one the
                // error broadcast carries neither a filename nor an id.
                if (playlistToExpand == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                else {
                    final String playlistId = playlistToExpand.id;
                    // Each of the four resource IDs defaults to 0 when absent, and 0 is never a
                    // valid resource ID, so callers must supply all four for getStringArray to
                    // succeed.
                    final int files = intent.getIntExtra(
                            "com.brirenex.lgumithatalahatuofln"
                                    + ".PlaylistManager.extra.FILES_RES_ID",
                            0
                    );
                    final int titles = intent.getIntExtra(
                            "com.brirenex.lgumithatalahatuofln"
                                    + ".PlaylistManager.extra.TITLES_RES_ID",
                            0
                    );
                    final int descriptions = intent.getIntExtra(
                            "com.brirenex.lgumithatalahatuofln"
                                    + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0
                    );
                    final int trackTypes = intent.getIntExtra(
                            "com.brirenex.lgumithatalahatuofln"
                                    + ".PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0
                    );
                    final String filename = intent.getStringExtra(
                            "com.brirenex.lgumithatalahatuofln"
                                    + ".PlaylistManager.extra.FILENAME"
                    );
                    // Saving needs SAVE_AFTER_EXPANDING set to true and a filename that is not
                    // empty; a null filename passes this test and is then turned down by
                    // savePlaylist with ERROR_SAVING.
                    final boolean save = !"".equals(filename)
                            && intent.getBooleanExtra(
                            "com.brirenex.lgumithatalahatuofln"
                                    + ".PlaylistManager"
                                    + ".extra.SAVE_AFTER_EXPANDING",
                            false
                    );
                    // A CANCEL already seen by this instance stops the work before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(
                                null,
                                playlistToExpand.id
                        );
                        return;
                    }
                    else if (playlistToExpand != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expander is stored in the field before expand runs, so a CANCEL
                            // on the main thread can reach it in the middle of the expansion.
                            expander =
                                    new Playlist.PlaylistExpander(
                                            playlistToExpand.id,
                                            playlistToExpand.title
                                    );
                            if (expander != null) {
                                final String[] filenamesArray =
                                        resources.getStringArray(
                                                files);
                                final String[] titlesArray = resources
                                        .getStringArray(
                                                titles);
                                final String[] descriptionsArray =
                                        resources.getStringArray(
                                                descriptions);
                                final String[] trackTypesArray =
                                        resources.getStringArray(
                                                trackTypes);
                                // The id and title go through the constructor; the remaining
                                // metadata is taken from the current playlist through these
                                // fields.
                                expander.description =
                                        playlistToExpand.description;
                                expander.author =
                                        playlistToExpand.author;
                                expander.link =
                                        playlistToExpand.link;
                                expander.imageUrl =
                                        playlistToExpand.imageUrl;
                                expandedPlaylist = expander
                                        .expand(filenamesArray,
                                                titlesArray,
                                                descriptionsArray,
                                                trackTypesArray).getPlaylist();
                            }
                        }
                    }
                    // A cancellation during expand takes precedence over any playlist it returned,
                    // and currentPlaylist keeps its old value.
                    if (expander != null && expander
                            .isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(
                                null,
                                playlistId
                        );
                    }
                    else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService receives the expanded playlist. The static field
                            // switches to the same playlist only afterwards.
                            AudioService
                                    .onPlaylistExpanded(expandedPlaylist);
                            final Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.brirenex.lgumithatalahatuofln"
                                    + ".Audioplayer_1590727684_bd1e620db7.PlaylistManager"
                                    + ".broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast, as in the LOAD path, so receivers of
                            // PLAYLIST_EXPANDED find the expanded playlist.
                            Audioplayer_1590727684_bd1e620db7_PlaylistManager.currentPlaylist =
                                    expandedPlaylist;
                            expandedIntent.putExtra(
                                    "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra"
                                            + ".PLAYLIST_ID",
                                    expandedPlaylist.id
                            );
                            broadcaster.sendBroadcast(expandedIntent);
                            // Saving runs after the EXPANDED broadcast, so listeners hear of the
                            // expansion before status moves on to SAVING and then SAVED or
                            // ERROR_SAVING.
                            if (save) {
                                savePlaylist(expandedPlaylist,
                                        filename
                                );
                            }
                        }
                        else {
                            // Reached when getResources returned null or expand produced no
                            // playlist.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
            }
            else if ("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727684_bd1e620db7.PlaylistManager.action.SAVE"
                    .equals(action)) {
                // SAVE writes whatever currentPlaylist holds; with no playlist, or with a null or
                // empty filename, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlistToSave = Audioplayer_1590727684_bd1e620db7_PlaylistManager.currentPlaylist;
                final String filename = intent.getStringExtra(
                        "com.brirenex.lgumithatalahatuofln"
                                + ".PlaylistManager.extra.FILENAME"
                );
                savePlaylist(playlistToSave, filename);
            }
            else {
                // Cancelling is handled in onStartCommand
                if ("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727684_bd1e620db7.PlaylistManager.action.CANCEL"
                        .equals(action)) ;
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, which lets CANCEL reach work that
     * onHandleIntent is still doing on the worker thread.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags,
            final int startId) {
        if (intent != null && "com.brirenex.lgumithatalahatuofln.Audioplayer_1590727684_bd1e620db7.PlaylistManager.action.CANCEL"
                .equals(intent.getAction())) {
            // Set first so the worker sees the cancellation even if no loader or expander exists
            // yet, because onHandleIntent checks this flag after its step.
            cancelled = true;
            // A loader that is writing a save is left alone so the write can complete.
            if (loader != null && status != PlaylistStatus.SAVING) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or failed. The status
     * says which, except that a cancelled open leaves it unchanged.
     */
    private Playlist loadPlaylist(final String filename, final long
            maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // now is taken before the read, so time spent reading does not count toward the
                // file's age.
                final long now = System.currentTimeMillis();
                loader.read(this, filename);
                if (!loader.isCancelled()) {
                    if (!loader.isFailed()) {
                        // Age is now minus the stored timestamp; with maxAgeMillis 86400000, a
                        // file stamped 90000000 ms ago, or stamped in the future so that age is
                        // negative, is STALE and no playlist is built.
                        long age = now - loader.timestamp;
                        if (maxAgeMillis > 0 && (
                                age < 0 || age >
                                        maxAgeMillis)) {
                            setStatus(PlaylistStatus.STALE);
                            return playlist;
                        }
                        playlist = loader.createPlaylist(
                                this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService learns of the new playlist here, before onHandleIntent
                        // checks for a cancellation and decides whether to store it.
                        AudioService
                                .onPlaylistLoaded(playlist);
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            }
            catch (final FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (final IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the stored status rather than the field, so it works from any component even when no
     * service instance exists, and returns UNKNOWN when nothing was stored; a stored name that
     * matches no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(
            final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(
                "com.brirenex.lgumithatalahatuofln"
                        + ".Audioplayer_1590727684_bd1e620db7.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            final String statusString = prefs
                    .getString("STATUS",
                            PlaylistStatus.UNKNOWN.name()
                    );
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }

    public static String getKeyPrefix() {
        return "com.brirenex.lgumithatalahatuofln"
                + ".Audioplayer_1590727684_bd1e620db7.PlaylistManager.";
    }

    /**
     * Replaces the playlist that later EXPAND and SAVE intents act on.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1590727684_bd1e620db7_PlaylistManager.currentPlaylist =
                playlist;
    }

    /**
     * Checks the inputs, then writes through a new loader built from the playlist; success gives
     * SAVED and a PLAYLIST_SAVED broadcast, while an IOException gives ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null ||
                "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            // Set again here because the EXPAND path calls this method while status is EXPANDED.
            setStatus(PlaylistStatus.SAVING);
            // The loader field is reused for writing; a CANCEL during a save leaves this
            // writer to finish.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * commit writes synchronously, so the stored status is already updated when setStatus returns.
     */
    private void saveStatus(final String key,
            final PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                "com.brirenex.lgumithatalahatuofln"
                        + ".Audioplayer_1590727684_bd1e620db7.PlaylistManager",
                Context.MODE_PRIVATE
        );
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Every status change in this class goes through here, which keeps the field and the stored
     * STATUS key in step.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.brirenex.lgumithatalahatuofln"
                + ".Audioplayer_1590727684_bd1e620db7.PlaylistManager"
                + ".broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
                "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra"
                        + ".FILENAME",
                filename
        );
        broadcaster.sendBroadcast(intent);
    }

    /**
     * The STATUS extra reads the field at send time, so callers set the failure status first;
     * FILENAME and PLAYLIST_ID are added only when they are not null.
     */
    private void broadcastError(final String filename,
            final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.brirenex.lgumithatalahatuofln"
                + ".Audioplayer_1590727684_bd1e620db7.PlaylistManager"
                + ".broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
                "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra"
                        + ".STATUS",
                status.name()
        );
        if (filename != null) {
            intent.putExtra(
                    "com.brirenex.lgumithatalahatuofln"
                            + ".PlaylistManager.extra"
                            + ".FILENAME",
                    filename
            );
        }
        if (playlistId != null) {
            intent.putExtra(
                    "com.brirenex.lgumithatalahatuofln"
                            + ".PlaylistManager.extra"
                            + ".PLAYLIST_ID",
                    playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the stored status, so they report the last recorded state even when no
     * service instance is running.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return Audioplayer_1590727684_bd1e620db7_PlaylistManager.getStatus(
                context) ==
                PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(
            final ContextWrapper context) {
        PlaylistStatus status =
                Audioplayer_1590727684_bd1e620db7_PlaylistManager.getStatus(
                        context);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(
            final ContextWrapper context) {
        PlaylistStatus status =
                Audioplayer_1590727684_bd1e620db7_PlaylistManager.getStatus(
                        context);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }
}
