/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker
 * thread. It reports each outcome through local broadcasts and records a PlaylistStatus both in a
 * field and in private SharedPreferences, so static helpers can check progress from any context. A
 * load reads a file through Playlist.PlaylistLoader and makes the result the shared static current
 * playlist. An expand builds a fuller playlist from that current one plus four string-array
 * resources and may save it afterwards, while a save writes the current playlist. Cancel intents
 * are caught in onStartCommand on the main thread, which flags the service and marks the loader
 * (unless saving) and the expander cancelled; the worker checks those flags after each step.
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

public class Audioplayer_1590731186_e225d34fa4_PlaylistManager
        extends IntentService {
    /**
     * Acted on in onStartCommand rather than onHandleIntent, so it takes effect while another
     * request is still being processed on the worker thread.
     */
    private static final String ACTION_CANCEL = "com.examplestudio.lgumithatalahatuofln.Audioplayer_1590731186_e225d34fa4.PlaylistManager.action.CANCEL";

    private static final String ACTION_EXPAND = "com.examplestudio.lgumithatalahatuofln.Audioplayer_1590731186_e225d34fa4.PlaylistManager.action.EXPAND";

    private static final String ACTION_LOAD = "com.examplestudio.lgumithatalahatuofln.Audioplayer_1590731186_e225d34fa4.PlaylistManager.action.LOAD";

    private static final String ACTION_SAVE = "com.examplestudio.lgumithatalahatuofln.Audioplayer_1590731186_e225d34fa4.PlaylistManager.action.SAVE";

    /**
     * Sent by broadcastError with the status name and, only when they are non-null, the filename
     * or the playlist id.
     */
    static final String BROADCAST_ERROR = "com.examplestudio.lgumithatalahatuofln.Audioplayer_1590731186_e225d34fa4.PlaylistManager.broadcast.ERROR";

    static final String BROADCAST_PLAYLIST_EXPANDED = "com.examplestudio.lgumithatalahatuofln.Audioplayer_1590731186_e225d34fa4.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Carries the filename and the id of the playlist just installed as current.
     */
    static final String BROADCAST_PLAYLIST_LOADED = "com.examplestudio.lgumithatalahatuofln.Audioplayer_1590731186_e225d34fa4.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /**
     * Carries the failure status name and the filename that was requested.
     */
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.examplestudio.lgumithatalahatuofln.Audioplayer_1590731186_e225d34fa4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    static final String BROADCAST_PLAYLIST_SAVED = "com.examplestudio.lgumithatalahatuofln.Audioplayer_1590731186_e225d34fa4.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Each of the four resource extras must hold a string-array resource id; onHandleIntent reads
     * them with a default of 0 and passes them straight to Resources.getStringArray.
     */
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.examplestudio.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    static final String EXTRA_FILENAME = "com.examplestudio.lgumithatalahatuofln.PlaylistManager.extra.FILENAME";

    static final String EXTRA_FILES_RES_ID = "com.examplestudio.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID";

    static final String EXTRA_PLAYLIST_ID = "com.examplestudio.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Honoured only when the filename extra is not the empty string.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.examplestudio.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    static final String EXTRA_STATUS = "com.examplestudio.lgumithatalahatuofln.PlaylistManager.extra.STATUS";

    static final String EXTRA_TITLES_RES_ID = "com.examplestudio.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID";

    static final String EXTRA_TRACK_TYPES_RES_ID = "com.examplestudio.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Private preferences file that holds the persisted status under the key "STATUS"; getStatus
     * reads the same file, so the status outlives any single service instance.
     */
    private static final String PREFERENCES_NAME = "com.examplestudio.lgumithatalahatuofln.Audioplayer_1590731186_e225d34fa4.PlaylistManager";

    /**
     * Static, so it is shared by every instance of the service and by callers of the static
     * accessors; a successful load or expand replaces it, and save and expand read it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Written on the main thread in onStartCommand and read on the worker thread, hence volatile;
     * nothing here resets it, so once set it makes every later load or expand handled by this
     * instance end as cancelled.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    /**
     * Assigned on the worker thread and read on the main thread by onStartCommand and onDestroy,
     * so those can cancel the work in progress.
     */
    private volatile Playlist.PlaylistExpander expander;

    private volatile Playlist.PlaylistLoader loader;

    /**
     * Mirrors the last value passed to setStatus; error and not-loaded broadcasts copy it, and the
     * cancel paths check it so that a SAVING write is not interrupted.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * IntentService uses the name passed up here for its worker thread.
     */
    public Audioplayer_1590731186_e225d34fa4_PlaylistManager() {
        super("Audioplayer_1590731186_e225d34fa4_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent for this service; a max-age extra of 0 turns off the age
     * check in loadPlaylist, so a playlist of any age is accepted.
     */
    static Intent createLoadIntent(Context paramContext, String filename) {
        Intent localIntent = new Intent(ACTION_LOAD, null, paramContext, Audioplayer_1590731186_e225d34fa4_PlaylistManager.class);
        localIntent.putExtra("com.examplestudio.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
        localIntent.putExtra("com.examplestudio.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return localIntent;
    }

    /**
     * Returns null when cancelled, failed, stale, missing or unreadable. On cancel the status is
     * left untouched, so it stays LOADING; a failure records ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        // Stored in the field before reading so that a cancel arriving on the main thread can
        // reach the loader while read is still running.
        this.loader = new Playlist.PlaylistLoader();

        if (this.loader == null) {
            return null;
        }

        try {
            long now = System.currentTimeMillis();
            long age = 0L;
            loader.read(this, filename);

            if (loader.isCancelled())
                return null;
            if (loader.isFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }

            // Example: with maxAge 86400000 and a timestamp 90000000 ms before now, age is
            // 90000000, which exceeds the limit, so the playlist is reported STALE.
            age = now - loader.timestamp;

            // a positive maximum age rejects playlists that are too old or dated in the future
            if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }

            // Only a playlist that passed the age check is built and handed to AudioService;
            // onHandleIntent then installs it as current and broadcasts.
            Playlist localPlaylist = loader.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(localPlaylist);

            return localPlaylist;

        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
            return null;

        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return null;
    }

    /**
     * Static so that callers can check progress without binding to the service; it returns UNKNOWN
     * when no status was ever stored, and mode 0 is Context.MODE_PRIVATE.
     */
    static PlaylistStatus getStatus(ContextWrapper paramContextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sPreferences = paramContextWrapper.getSharedPreferences(PREFERENCES_NAME, 0);

        if ((sPreferences != null) && (sPreferences.contains("STATUS"))) {
            status = PlaylistStatus.valueOf(sPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Returns the preferences name with a trailing dot appended.
     */
    public static String getPreferencesName() {
        return PREFERENCES_NAME + ".";
    }

    static void setCurrentPlaylist(Playlist paramPlaylist) {
        currentPlaylist = paramPlaylist;
    }

    /**
     * Rejects a null playlist or a null or empty filename. The loader is built from the playlist
     * and kept in the field while the status is SAVING, so neither onStartCommand nor onDestroy
     * marks this write cancelled.
     */
    private void savePlaylist(Playlist paramPlaylist, String filename) {
        if ((paramPlaylist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(paramPlaylist);

            if (loader == null)
                return;
            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // Reached both for rejected input and after a failed write, so both report ERROR_SAVING
        // with an error broadcast.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field and the persisted copy in step; putStatus commits synchronously, so a
     * getStatus call made afterwards sees the new value.
     */
    private void setStatus(PlaylistStatus paramPlaylistStatus) {
        status = paramPlaylistStatus;
        putStatus("STATUS", paramPlaylistStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(localIntent);
    }

    private void putStatus(String key, PlaylistStatus paramPlaylistStatus) {
        SharedPreferences localSharedPreferences = getSharedPreferences(PREFERENCES_NAME, 0);

        if (localSharedPreferences != null) {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();

            if (localEditor != null) {
                localEditor.putString(key, paramPlaylistStatus.name());
                localEditor.commit();
            }
        }
    }

    /**
     * The status extra is read at the time of the call, so every caller sets the failure status
     * first; receivers must cope with a missing filename or playlist id.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(localIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These read the persisted status rather than the field, so they answer from any context even
     * when no instance of the service exists.
     */
    static boolean isExpanding(ContextWrapper paramContextWrapper) {
        return getStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper) {
        PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
        return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper) {
        PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
        return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any intent is delivered, so the broadcast manager is ready for
        // every handler and broadcast helper.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is still reading or writing is marked cancelled unless the status is
        // SAVING, which leaves a save in progress to finish.
        if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isReading()) || (this.loader.isWriting()))) {
            Playlist.PlaylistLoader currentLoader = this.loader;
            currentLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending()))) {
            this.expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent paramIntent) {
        if (paramIntent != null) {
            String action = paramIntent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before any validation, so isLoadingOrExpanding reports true
                // for the whole request.
                setStatus(PlaylistStatus.LOADING);
                String filename = paramIntent.getStringExtra("com.examplestudio.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");
                // When the extra is absent the limit is 86400000 ms, which is 24 hours;
                // createLoadIntent always sets 0 instead, which turns the check off.
                long maxAge = paramIntent.getLongExtra("com.examplestudio.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAge);

                // A cancel during the read makes loadPlaylist return null with the status still
                // LOADING; this check turns that into CANCELLED_LOADING and an error broadcast,
                // and it takes precedence over any playlist that was returned.
                if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The playlist is installed before the broadcast, so receivers can fetch it at
                    // once with getCurrentPlaylist.
                    currentPlaylist = (Playlist) playlist;
                    loadedIntent.putExtra(EXTRA_FILENAME, filename);
                    loadedIntent.putExtra(EXTRA_PLAYLIST_ID, ((Playlist) playlist).id);
                    this.broadcastManager.sendBroadcast(loadedIntent);
                    return;
                }

                Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Carries STALE, NOT_FOUND or ERROR_LOADING.
                notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(notLoadedIntent);
                return;
            }

            if (ACTION_EXPAND.equals(action)) {
                // Expansion works on the current playlist, so a load must have succeeded first;
                // without one the request ends in ERROR_EXPANDING with neither a filename nor an
                // id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null) {
                    String id = currentPlaylist.id;
                    Playlist localPlaylist = null;
                    int iFilesResId = paramIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int iTitlesResId = paramIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int iDescRid = paramIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int iTrackTypesResId = paramIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = paramIntent.getStringExtra(EXTRA_FILENAME);
                    // Saving follows only when the flag is true and the filename is not the empty
                    // string; a null filename passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    boolean shouldSave = ((!("".equals(filename)))
                            && (paramIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)));
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist != null) {
                        Resources localResources = getResources();

                        if (localResources != null) {
                            // Metadata that the expander constructor does not take is copied
                            // across afterwards, so the expanded playlist keeps the author, image,
                            // description and link.
                            this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                            if (this.expander != null) {
                                String[] files = localResources.getStringArray(iFilesResId);
                                String[] titles = localResources.getStringArray(iTitlesResId);
                                String[] descriptions = localResources.getStringArray(iDescRid);
                                String[] trackTypes = localResources.getStringArray(iTrackTypesResId);

                                this.expander.author = currentPlaylist.author;
                                this.expander.imageUrl = currentPlaylist.imageUrl;
                                this.expander.description = currentPlaylist.description;
                                this.expander.link = currentPlaylist.link;
                                localPlaylist = this.expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
                            }
                        }
                    }

                    // A cancel from onStartCommand during expand is detected here and reported
                    // with the id captured before expansion.
                    if ((this.expander != null) && (this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                        return;
                    }
                    if (localPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(localPlaylist);

                        if (localPlaylist != null) {
                            Intent intent = new Intent();
                            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the loaded one, so a later
                            // ACTION_SAVE writes the expanded version.
                            Audioplayer_1590731186_e225d34fa4_PlaylistManager.currentPlaylist = (Playlist) localPlaylist;
                            intent.putExtra(EXTRA_PLAYLIST_ID, localPlaylist.id);
                            broadcastManager.sendBroadcast(intent);
                        }

                        // Saving runs after the expanded broadcast, so receivers hear
                        // PLAYLIST_EXPANDED before PLAYLIST_SAVED or the save error.
                        if (shouldSave) {
                            savePlaylist(localPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                    return;
                }

                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current at this moment; with none, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = paramIntent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
                return;
            }

            // Cancel intents do their work in onStartCommand, so on the worker thread there is
            // nothing left to do.
            if (ACTION_CANCEL.equals(action))
                return;
        }
    }

    @Override
    public int onStartCommand(Intent paramIntent, int flags, int startId) {
        // Runs on the main thread before super queues the intent, so a cancel acts at once instead
        // of waiting behind the request it is meant to stop.
        if ((paramIntent != null) && (ACTION_CANCEL.equals(paramIntent.getAction()))) {
            this.cancelled = true;

            if ((this.loader != null) && (this.status != PlaylistStatus.SAVING)) {
                Playlist.PlaylistLoader currentLoader = this.loader;
                currentLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (this.expander != null) {
                this.expander.cancel();
            }

            // Stopping the service leads to onDestroy, which cancels any loader or expander that
            // is still active.
            stopSelf();
        }

        return super.onStartCommand(paramIntent, flags, startId);
    }
}
