/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts built on ACTION_PREFIX. Each step goes through
 * updateStatus, which keeps the status in this instance and also stores it in SharedPreferences,
 * so the static readStatus, isLoading, isExpanding and isSaving helpers can answer even when no
 * instance is running. A load reads a file through a PlaylistLoader, rejects it if it is too old,
 * notifies AudioService and makes the result the static current playlist. An expand builds a new
 * playlist from that current playlist plus four string-array resources, so a load or
 * setCurrentPlaylist must come first. A CANCEL is acted on in onStartCommand on the main thread,
 * which flags the shared loader and expander fields while the worker thread may still be using
 * them.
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

public class Audioplayer_1590731098_efced55f48_PlaylistManager extends IntentService {
    /**
     * Shared by every action and broadcast name below; getActionPrefix hands it to receivers so
     * they can build matching filters.
     */
    private static final String ACTION_PREFIX = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590731098_efced55f48.PlaylistManager.";

    /*
     * Actions that can be received:
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    /**
     * LOAD takes its source from EXTRA_FILENAME, but EXPAND and SAVE work on the static current
     * playlist, and SAVE uses the filename only as the destination.
     */
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    /**
     * CANCEL is acted on in onStartCommand; by the time onHandleIntent dequeues it there is
     * nothing left to do.
     */
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /*
     * Actions that can be broadcast:
     */
    private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    /**
     * ERROR carries EXTRA_STATUS with the failing status, plus the filename or playlist id when
     * the caller had one.
     */
    private static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /*
     * Extras:
     */
    private static final String EXTRA_FILENAME = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME";
    /**
     * Only a positive value turns on the staleness check in loadPlaylist; zero or a negative value
     * accepts a file of any age.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * The four resource id extras default to 0 when absent; each must name a string-array resource
     * for the expander.
     */
    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when EXTRA_FILENAME is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS";

    /*
     * Default value constants:
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000; // 1 day

    /*
     * Persistence constants:
     */
    private static final String PREFERENCES_FILE_KEY = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590731098_efced55f48.PlaylistManager";
    /**
     * The single key in the preferences file; its value is a PlaylistStatus constant name, parsed
     * back by readStatus.
     */
    private static final String STATUS_KEY = "STATUS";

    /**
     * Set in onCreate; the broadcast methods depend on it, so they can only run after onCreate.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because the worker thread writes it while onStartCommand and onDestroy read it on
     * the main thread. This copy lives only as long as the instance; the stored copy outlives it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Hold the most recently created loader and expander so that the main thread can cancel
     * whichever one the worker thread is running.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set only by a CANCEL in onStartCommand; read by the LOAD and EXPAND branches.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it is shared by every instance and by the static getters; replaced after a
     * successful, uncancelled load or expand.
     */
    private static Playlist currentPlaylist; // The current Playlist, from which all other playlists are expanded.

    public Audioplayer_1590731098_efced55f48_PlaylistManager() {
        // The name given to the IntentService worker thread.
        super("Audioplayer_1590731098_efced55f48_PlaylistManager");
    }

    /*
     * Creates an intent that requests a playlist load.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Explicit intent, so it is delivered to this service only.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590731098_efced55f48_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 turns the staleness check off; without this extra, the LOAD branch
        // would fall back to the one-day default.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /*
     * Loads a Playlist from the local file with the given filename.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        // Stays null on cancel, loader failure, a stale file, a missing file or an IOException;
        // only a fresh read replaces it.
        Playlist playlist = null;

        // Stored in the field before read starts, so a CANCEL arriving on the main thread can set
        // this loader's state during the read.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before the read, so the time spent reading is not counted in the age.
                long currentTime = System.currentTimeMillis();
                loader.read(this, filename);
                // A cancel returns null without touching status, so the caller reports it; a
                // failure records ERROR_LOADING.
                if (loader.isCancelled()) return playlist;
                if (loader.isFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    return playlist;
                }
                long playlistTimestamp = loader.timestamp;
                // If the maximum age has been exceeded...
                long age = currentTime - playlistTimestamp;
                // A negative age means the timestamp is later than the current time, and it is
                // treated as stale too. Example: max 86,400,000 and timestamp 1,000 with current
                // time 90,000,000 gives an age of 89,999,000, which is over the limit, so the
                // status is STALE.
                if (maxAgeMilliseconds > 0 && (age < 0 || age > maxAgeMilliseconds)) {
                    // The playlist is stale.
                    updateStatus(PlaylistStatus.STALE);
                } else {
                    // The playlist isn't stale.
                    playlist = loader.createPlaylist(this);
                    updateStatus(PlaylistStatus.FRESH);
                    // AudioService is notified here, before onHandleIntent has checked for
                    // cancellation or set the static current playlist.
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /*
     * Returns whether or not this service is working in an expanding task.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Reads the stored status, so the answer reflects the last status written by any instance,
        // even one that has stopped.
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    /*
     * Returns whether or not this service is working in a loading task.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING also counts here, so during an expand both isLoading and isSaving return true.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /*
     * Returns whether or not this service is working in a saving task.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /*
     * Returns the current playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /*
     * Sets the current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /*
     * Returns this service's status as recorded in SharedPreferences.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_FILE_KEY, Context.MODE_PRIVATE);
        if (preferences != null) {
            // With no stored key the result stays UNKNOWN. valueOf accepts only an exact constant
            // name.
            if (preferences.contains(STATUS_KEY)) {
                String name = preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(name);
            }
        }
        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /* (non-Javadoc)
     * @see android.app.IntentService#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Needs the service's context, which is attached by the time onCreate runs.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /* (non-Javadoc)
     * @see android.app.IntentService#onDestroy()
     */
    @Override
    public void onDestroy() {
        // A loader that belongs to a save is left running so the file write can finish. Any other
        // loader that is still reading or writing is marked CANCELLED.
        if (status != PlaylistStatus.SAVING && loader != null) {
            if (loader.isReading() || loader.isWriting()) {
                // Stop the loader.
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // Only an expander that is pending or running is cancelled; one that has already finished
        // is left alone.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /*
     * Saves a Playlist to local media.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, skips the write and falls through to
        // ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);
            // Replaces any loader from an earlier load; cancelling leaves this save to
            // finish.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.write(this, filename);
                // The return after the broadcast keeps a successful save from reaching the error
                // path below.
                updateStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Otherwise...
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /* (non-Javadoc)
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before the filename is checked, so isLoading is true from this point on.
                updateStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is absent; createLoadIntent
                // always supplies 0.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS); // Max age must be specified in milliseconds.
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = null;
                playlist = loadPlaylist(filename, maxAge);

                // If the user has cancelled the loading operation, broadcast that the PlaylistStatus is CANCELLED_LOADING.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else { // If the playlist was loaded...
                    if (playlist != null) {
                        if (playlist != null) {
                            // Notify listeners that the playlist was loaded.
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static current playlist changes only here and after an expand,
                            // never on a failed or cancelled load.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                        }
                    } else {
                        // Notify listeners that the playlist was not loaded.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the reason set by loadPlaylist. If the loader failed without an
                        // exception, the status is ERROR_LOADING.
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                }

                return;
            } else if (ACTION_EXPAND.equals(action)) {
                // Because of this status, isLoading and isSaving also return true until the expand
                // ends.
                updateStatus(PlaylistStatus.EXPANDING);

                Playlist expandedPlaylist = null;

                // This local shadows the static field, which is why the assignment further down
                // uses the class name.
                Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist == null) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = currentPlaylist.id;

                int fileResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titleResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypeResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String currentFileName = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes the empty-string test; savePlaylist then rejects it with
                // ERROR_SAVING.
                boolean saveAfter = !"".equals(currentFileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // A cancel that has already arrived ends the request here, before any resources
                // are read.
                if (cancelled) {
                    expandedPlaylist = null;
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;
                } else if (currentPlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        String[] playlistFiles = null;
                        String[] playlistTitles = null;
                        String[] playlistDescriptions = null;
                        String[] playlistTrackTypes = null;

                        // Expand the current playlist...
                        expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                        if (expander != null) {
                            playlistFiles = resources.getStringArray(fileResourceId);
                            playlistTitles = resources.getStringArray(titleResourceId);
                            playlistDescriptions = resources.getStringArray(descriptionResourceId);
                            playlistTrackTypes = resources.getStringArray(trackTypeResourceId);
                            // Copy the metadata from the current playlist into the expander.
                            expander.description = currentPlaylist.description;
                            expander.link = currentPlaylist.link;
                            expander.author = currentPlaylist.author;
                            expander.imageUrl = currentPlaylist.imageUrl;
                            // Expand the playlist.
                            expandedPlaylist = expander.expand(playlistFiles, playlistTitles, playlistDescriptions, playlistTrackTypes).getPlaylist();
                        }
                    }
                }

                // Cancellation is checked before the result, so a cancelled expansion is not
                // published even if expand returned a playlist.
                if (expander != null && expander.isCancelled()) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    // Order of steps: status becomes EXPANDED, AudioService is handed the
                    // playlist, the broadcast goes out, and an optional save then moves the status
                    // to SAVING and on to SAVED or ERROR_SAVING.
                    updateStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the expanded playlist; the static field is switched
                    // to it afterwards.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        // Notify listeners that the playlist was expanded.
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Sets the static field, not the local currentPlaylist declared above.
                        Audioplayer_1590731098_efced55f48_PlaylistManager.currentPlaylist = expandedPlaylist;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(expandedIntent);
                    }

                    // Save the new expanded playlist (if indicated).
                    if (saveAfter) savePlaylist(expandedPlaylist, currentFileName);
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the static current playlist; if it is null, savePlaylist reports
                // ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);
                Playlist playlistToSave = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlistToSave, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // onStartCommand runs on the main thread as soon as the request arrives, while
            // onHandleIntent handles intents one by one on the worker thread. That is why a cancel
            // can reach a load or expand that is already running.
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                // A loader used for saving is left alone so an in-progress write is not cut off.
                if (loader != null && status != PlaylistStatus.SAVING) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        // The superclass queues the intent for onHandleIntent, including CANCEL intents, which the
        // handler then ignores.
        return super.onStartCommand(intent, flags, startId);
    }

    /*
     * Sets this service's current status and writes it to SharedPreferences.
     */
    private void updateStatus(PlaylistStatus status) {
        // The field serves this instance and its broadcasts; the stored copy serves the static
        // readers.
        this.status = status;
        storeStatus(STATUS_KEY, status);
    }

    /*
     * Broadcasts an error.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status comes from the field, so callers must call updateStatus before broadcastError
        // for the broadcast to carry the right reason.
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) errorIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(errorIntent);
    }

    /*
     * Broadcasts that the playlist was saved.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(ACTION_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(savedIntent);
    }

    /*
     * Stores the specified status to SharedPreferences.
     */
    private void storeStatus(String statusKey, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_FILE_KEY, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(statusKey, status.name());
                // commit writes synchronously, so a readStatus made right after it sees the new
                // value.
                editor.commit();
            }
        }
    }
}
