package com.brirenex.lgumithatalahatuofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Service that loads, expands and saves playlists and broadcasts the results.
 */
public class Audioplayer_1590728563_2fa9d75d2f_PlaylistManager extends IntentService {

    /**
     * The prefix is a fixed string, not taken from the Java package, so renaming the package
     * leaves every action, broadcast and extra name unchanged. Senders and receivers must use the
     * same strings.
     */
    final static private String PACKAGE_NAME = "com.example.lgumithatalahatuofln.";
    /**
     * Actions and broadcasts start with this, e.g.
     * "com.example.lgumithatalahatuofln.Audioplayer_1590728563_2fa9d75d2f.PlaylistManager.action.LOAD".
     */
    final static private String baseFQN = PACKAGE_NAME + "Audioplayer_1590728563_2fa9d75d2f.PlaylistManager.";
    final static private String baseFN = "PlaylistManager";

    // Name of the shared preferences that hold the status
    final static private String PREFS_NAME = PACKAGE_NAME + "Audioplayer_1590728563_2fa9d75d2f.PlaylistManager";

    // This is for broadcasts
    final static private String ACTION_SUFFIX = "broadcast.";

    // Broadcast actions. These identify the broadcasts sent by this service
    final static private String ERROR = baseFQN + ACTION_SUFFIX + "ERROR";
    /**
     * Built as baseFQN + "broadcast." + name, e.g. the prefix above followed by
     * "broadcast.PLAYLIST_SAVED".
     */
    final static private String PLAYLIST_SAVED = baseFQN + ACTION_SUFFIX + "PLAYLIST_SAVED";
    final static private String PLAYLIST_LOADED = baseFQN + ACTION_SUFFIX + "PLAYLIST_LOADED";
    final static private String PLAYLIST_EXPANDED = baseFQN + ACTION_SUFFIX + "PLAYLIST_EXPANDED";
    final static private String PLAYLIST_NOT_LOADED = baseFQN + ACTION_SUFFIX + "PLAYLIST_NOT_LOADED";

    // Action suffix
    final static private String ACTION = "action.";

    // Intent actions. These identify the actions to perform
    final static private String ACTION_LOAD = baseFQN + ACTION + "LOAD";
    final static private String ACTION_EXPAND = baseFQN + ACTION + "EXPAND";
    final static private String ACTION_SAVE = baseFQN + ACTION +  "SAVE";
    final static private String ACTION_CANCEL = baseFQN + ACTION + "CANCEL";

    // Intent extras suffix. These identify individual parameters passed as extras to the Intent
    final static private String EXTRA = "extra.";

    /**
     * Extra keys use baseFN rather than baseFQN, e.g.
     * "com.example.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", so they have a different
     * shape from the action names.
     */
    private final static String EXTRA_FILENAME = PACKAGE_NAME + baseFN + "." + EXTRA +  "FILENAME";
    private final static String EXTRA_MAX_AGE_MILLISECS = PACKAGE_NAME + baseFN + "." + EXTRA +  "MAX_AGE_MILLISECS";
    private final static String EXTRA_STATUS = PACKAGE_NAME + baseFN + "." + EXTRA +  "STATUS";
    private final static String EXTRA_PLAYLIST_ID = PACKAGE_NAME + baseFN + "." + EXTRA +  "PLAYLIST_ID";
    private final static String EXTRA_FILES_RES_ID = PACKAGE_NAME + baseFN + "." + EXTRA + "FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID = PACKAGE_NAME + baseFN + "." + EXTRA + "TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME + baseFN + "." + EXTRA + "DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + baseFN + "." + EXTRA + "TRACK_TYPES_RES_ID";
    private final static String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + baseFN + "." + EXTRA + "SAVE_AFTER_EXPANDING";

    /**
     * onStartCommand runs on the main thread while onHandleIntent runs on the worker thread.
     * Volatile lets a cancel written on one thread be seen on the other.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Kept in memory for this instance and mirrored to shared preferences so the static status
     * queries can read it without a service instance.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;

    // The current playlist is the last one that was loaded or expanded. Save actions save this playlist
    private static Playlist currentPlaylist;

    // Used to broadcast states
    private LocalBroadcastManager broadcaster;

    // Create an intent to request that the service load or reload a playlist
    static Intent createLoadIntent(Context context, String filename) {

        // Create an intent object that is connected to the PlaylistManager, with a LOAD action
        Intent xi = null;
        // Explicit component, so only this service receives the LOAD action.
        xi = new Intent(ACTION_LOAD, null, context, Audioplayer_1590728563_2fa9d75d2f_PlaylistManager.class);

        // Add the filename the playlist is to be loaded from
        xi.putExtra(EXTRA_FILENAME, filename);

        // A maximum age of 0 means the loaded playlist is never treated as stale
        xi.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);

        return xi;
    }

    /**
     * Load a playlist from a file.
     *
     * @param filename String - name of the playlist file
     * @param max_age_millisecs long - how old the loaded playlist may be, 0 for no limit
     *
     * @return Playlist (or null if one could not be loaded)
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs) {

        // Taken just before loading, so the age below includes the time the load itself took.
        long start_time = 0L;
        PlaylistStatus status;

        // Create a new loader
        loader = new Playlist.PlaylistLoader();

        // Unable to access the loader? Abort
        if (loader == null) {
            return null;
        }

        // Get a Playlist
        try {
            // Take note of the time in ms when we started loading
            start_time = System.currentTimeMillis();

            // Load the playlist file
            loader.read(this, filename);

            // If loading was cancelled we can skip the rest
            if (loader.isCancelled()) {
                return null;
            }

            // Or unsuccessful
            if (loader.isFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }

            // For example, start_time 10000 and timestamp 4000 give an age of 6000. With a maximum
            // of 5000 the playlist is stale. A negative age means the timestamp lies after the
            // start time.
            long age = (start_time - loader.timestamp);

            // The playlist is too old (or its age is negative). Skip the rest
            if (max_age_millisecs > 0 && (age < 0 || age > max_age_millisecs)) {
                // Only the status is set here. The caller sees null and broadcasts
                // PLAYLIST_NOT_LOADED carrying STALE.
                setStatus(PlaylistStatus.STALE);
                return null;
            }

            // Create a Playlist from the loaded data
            Playlist playlist = loader.createPlaylist(this);

            status = PlaylistStatus.FRESH;
            setStatus(status);

            // Pass the playlist to the audio service
            AudioService.onPlaylistLoaded(playlist);

            return playlist;
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so this catch must stay first or
            // NOT_FOUND would never be reported.
            status = PlaylistStatus.NOT_FOUND;
            setStatus(status);
        } catch (IOException e) {
            e.printStackTrace();
            status = PlaylistStatus.ERROR_LOADING;
            setStatus(status);
        }

        return null;
    }

    /**
     * Reads the persisted status, so any component can query it. With nothing stored it returns
     * UNKNOWN.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        String status_str;
        SharedPreferences prefs = null;

        // Try getting preferences
        prefs = cw.getSharedPreferences(PREFS_NAME, ContextWrapper.MODE_PRIVATE);

        if (prefs != null) {
            // If there is a status stored use it, otherwise go with UNKNOWN
            if (prefs.contains("STATUS")) {
                status_str = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException if the stored string is not a current
                // PlaylistStatus name, for example after a constant is renamed.
                status = PlaylistStatus.valueOf(status_str);
            }
        }

        return status;
    }

    /**
     * Return the prefix of this class's action and broadcast names.
     *
     * @return String - prefix to apply to property names
     */
    public static String getPrefix() {
        return baseFQN;
    }

    /**
     * Static, so the value is shared by every instance and survives the service being destroyed
     * while the process lives.
     */
    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    private void savePlaylist(Playlist p, String fn) {

        // A null playlist or a null or empty filename fails without touching the file and reports
        // ERROR_SAVING.
        if (p == null || fn == null || "".equals(fn)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fn, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Replaces the loader field, so a cancel or onDestroy arriving now acts on the saving
        // loader.
        loader = new Playlist.PlaylistLoader(p);

        if (loader == null) {
            return;
        }

        // Use the loader to write the playlist to the file
        try {
            loader.write(this, fn);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(fn);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Status must be set before broadcastError, which copies the current status into the
        // intent.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fn, null);
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatusPref("STATUS", status);
    }

    private void broadcastPlaylistSaved(String fn) {
        // Create the intent
        Intent doneIntent = new Intent();
        doneIntent.setAction(PLAYLIST_SAVED);
        doneIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Include the filename in the intent
        doneIntent.putExtra(EXTRA_FILENAME, fn);

        broadcaster.sendBroadcast(doneIntent);
    }

    private void putStatusPref(String key, PlaylistStatus status) {
        // Store the status
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, ContextWrapper.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEd = prefs.edit();
            if (prefsEd != null) {
                prefsEd.putString(key, status.name());
                // commit() writes synchronously, so the new status is stored before any broadcast
                // that follows it.
                prefsEd.commit();
            }
        }
    }

    /**
     * Broadcast an error with the current status
     *
     * @param fn     - filename (if set)
     * @param pl_id  - playlist ID (if set)
     */
    private void broadcastError(String fn, String pl_id) {
        // Create the intent
        Intent loadedIntent = new Intent();
        loadedIntent.setAction(ERROR);
        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Include the status in the intent
        loadedIntent.putExtra(EXTRA_STATUS, status.name());

        if (fn != null) {
            loadedIntent.putExtra(EXTRA_FILENAME, fn);
        }

        if (pl_id != null) {
            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, pl_id);
        }

        // Broadcast an intent
        broadcaster.sendBroadcast(loadedIntent);
    }

    /**
     * The last playlist that was loaded or expanded
     * @return Playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Is the current playlist being expanded?
     * @return boolean
     */
    static boolean isExpanding(ContextWrapper cw) {

        // Reads shared preferences, so a stale value can remain if the process ended
        // mid-expansion.
        return getStatus(cw) == PlaylistStatus.EXPANDING;
    }

    /**
     * Is the current playlist being loaded or expanded?
     *
     * @return boolean
     */
    static boolean isLoading(ContextWrapper cw) {

        PlaylistStatus status = getStatus(cw);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Is the current playlist being saved or expanded?
     *
     * @return boolean
     */
    static boolean isBusy(ContextWrapper cw) {

        PlaylistStatus status = getStatus(cw);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Audioplayer_1590728563_2fa9d75d2f_PlaylistManager() {
        super("Audioplayer_1590728563_2fa9d75d2f_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created in onCreate, which runs before any intent is handled, so every broadcast call
        // can rely on it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // Cancel the loader if it is still busy, unless a save is in progress
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isReading() || loader.isWriting())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // If a playlist is still being expanded cancel it - it won't be required any more
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        // Now initiate shutdown
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent xi) {
        if (xi != null) {
            String action = xi.getAction();

            // What needs to happen depends on the requested action
            if (ACTION_LOAD.equals(action)) {

                setStatus(PlaylistStatus.LOADING);
                Playlist p = null;

                // The filename and maximum age are provided in the intent for the LOAD case
                String fn = xi.getStringExtra(EXTRA_FILENAME);
                // Without the extra, loads older than one day are stale. createLoadIntent always
                // sends 0, meaning no limit.
                long max_age = xi.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                // Check that a filename is provided
                if (fn == null || "".equals(fn)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(fn, null);
                    return;
                }

                // Load the playlist
                Playlist playlist = loadPlaylist(fn, max_age);

                // Don't broadcast a result if loading was cancelled
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fn, null);
                    return;
                }

                // The status extra tells receivers why loading failed: STALE, NOT_FOUND or
                // ERROR_LOADING.
                if (playlist == null) {
                    // Create an intent to tell the world that the playlist has failed to load
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(PLAYLIST_NOT_LOADED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // Include the status in the intent
                    loadedIntent.putExtra(EXTRA_STATUS, status.name());

                    // Include the filename in the intent
                    loadedIntent.putExtra(EXTRA_FILENAME, fn);

                    // Broadcast an intent
                    broadcaster.sendBroadcast(loadedIntent);

                    return;
                }

                p = playlist;

                if (playlist != null) {
                    // Create the intent
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(PLAYLIST_LOADED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // Need to set the current playlist
                    currentPlaylist = p;

                    // Include the filename in the intent
                    loadedIntent.putExtra(EXTRA_FILENAME, fn);

                    // Include the playlist ID in the intent
                    loadedIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);

                    // Broadcast an intent
                    broadcaster.sendBroadcast(loadedIntent);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist p = null;

                // EXPAND works on the static current playlist, so a LOAD or setCurrentPlaylist
                // must have happened earlier in this process.
                p = currentPlaylist;

                // There is nothing to expand
                if (p == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // A missing extra gives 0, which is not a valid resource ID. getStringArray then
                // throws Resources.NotFoundException.
                int files_res_id = xi.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titles_res_id = xi.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptions_res_id = xi.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int track_types_res_id = xi.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                Resources res = null;

                Playlist expanded_playlist;

                // Does the new playlist need to be saved after expansion?
                boolean save_after_expanding = false;

                // The file the expanded playlist is saved to
                String fn = xi.getStringExtra(EXTRA_FILENAME);
                // A null filename still reads the save flag, and savePlaylist then reports
                // ERROR_SAVING. An empty filename never saves.
                if (! "".equals(fn)) {
                    save_after_expanding = xi.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, p.id);
                    return;
                } else if (p != null) {
                    String[] files, titles, descriptions, track_types;
                    res = this.getResources();

                    if (res != null) {
                        // Create an expander for the current playlist
                        expander = new Playlist.PlaylistExpander(p.id, p.title);

                        if (expander != null) {
                            files = res.getStringArray(files_res_id);
                            titles = res.getStringArray(titles_res_id);
                            descriptions = res.getStringArray(descriptions_res_id);
                            track_types = res.getStringArray(track_types_res_id);

                            // Copy the playlist's properties to the expander
                            Playlist.PlaylistExpander current_expander = expander;
                            current_expander.description = p.description;
                            current_expander.imageUrl = p.imageUrl;
                            current_expander.author = p.author;
                            current_expander.link = p.link;

                            // Expand the playlist
                            expanded_playlist = current_expander.expand(files, titles, descriptions, track_types).getPlaylist();
                        } else {
                            expanded_playlist = null;
                        }
                    } else {
                        expanded_playlist = null;
                    }
                } else {
                    expanded_playlist = null;
                }

                // Checked after building because a cancel may arrive from the main thread while
                // addTracks runs.
                if (expander != null && expander.isCancelled()) {

                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, p.id);
                    return;
                }

                if (expanded_playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    AudioService.onPlaylistExpanded(expanded_playlist);

                    if (expanded_playlist != null) {
                        // Create the intent
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Need to set the current playlist
                        currentPlaylist = expanded_playlist;

                        // Include the playlist ID in the intent
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded_playlist.id);

                        // Broadcast an intent
                        broadcaster.sendBroadcast(expandedIntent);
                    }

                    // Runs after the PLAYLIST_EXPANDED broadcast, so receivers see that first,
                    // then PLAYLIST_SAVED or an error.
                    if (save_after_expanding) {
                        savePlaylist(expanded_playlist, fn);
                    }
                } else {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, p.id);
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // The filename is provided in the intent for the SAVE case
                String fn = xi.getStringExtra(EXTRA_FILENAME);

                // Save the current playlist
                savePlaylist(currentPlaylist, fn);

            } else if (ACTION_CANCEL.equals(action)) {

                // Cancelling is handled in onStartCommand

            }
        }
    }

    /**
     * Runs on the main thread for every start. A CANCEL is acted on at once instead of waiting
     * behind queued intents.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Handle the cancel intent here, since onHandleIntent only sees it after the queued intents

        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;

                if (loader != null && status != PlaylistStatus.SAVING) {
                    // Cancel the loader
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    // Cancel the expander
                    expander.cancel();
                }

                // stopSelf() ends the service even with intents still queued. The cancel intent is
                // still passed to super, where onHandleIntent ignores it.
                this.stopSelf();

                return super.onStartCommand(intent, flags, startId);
            }
        }

        int handlerStatus = super.onStartCommand(intent, flags, startId);

        return handlerStatus;
    }
}
