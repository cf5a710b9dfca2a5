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

/**
 * An {@link IntentService} subclass for loading, expanding and saving playlists in a background thread.
 */
public class Audioplayer_1590724753_aae46b039e_PlaylistManager extends IntentService {
    
    /**
     * This is the current {@link Playlist}.
     */
    private static Playlist currentPlaylist;
    
    /**
     * This is the current {@link Playlist.PlaylistLoader}.
     */
    private volatile Playlist.PlaylistLoader loader;
    
    /**
     * This is the current {@link Playlist.PlaylistExpander}.
     */
    private volatile Playlist.PlaylistExpander expander;
    
    /**
     * This flag is (only) set to <code>true</code> when the service is canceled.
     */
    private volatile boolean cancelled;
    
    /**
     * This is the current status;
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Sends the broadcasts of this service within the application.
     */
    private LocalBroadcastManager broadcastManager;

    
    /**
     * Action performed when loading a playlist file.
     */
    private static final String ACTION_LOAD = 
            "com.brirenex.lgumithatalahatuofln.Audioplayer_1590724753_aae46b039e.PlaylistManager.action.LOAD";
    
    /**
     * Action performed when expanding a playlist.
     */
    private static final String ACTION_EXPAND = 
            "com.brirenex.lgumithatalahatuofln.Audioplayer_1590724753_aae46b039e.PlaylistManager.action.EXPAND";
    
    /**
     * Action performed when saving a playlist.
     */
    private static final String ACTION_SAVE = 
            "com.brirenex.lgumithatalahatuofln.Audioplayer_1590724753_aae46b039e.PlaylistManager.action.SAVE";
    
    /**
     * Action for canceling any current tasks.
     */
    private static final String ACTION_CANCEL = 
            "com.brirenex.lgumithatalahatuofln.Audioplayer_1590724753_aae46b039e.PlaylistManager.action.CANCEL";
    
    /**
     * Prefix for broadcast actions sent by this class.
     */
    public static final String ACTION_BROADCAST_PREFIX = 
            "com.brirenex.lgumithatalahatuofln.Audioplayer_1590724753_aae46b039e.PlaylistManager.broadcast.";
    
    /**
     * Broadcast action for events where a playlist file has been successfully
     * loaded and parsed into a {@link Playlist} object.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
    
    /**
     * Broadcast action for events where a playlist file has not been
     * successfully loaded and parsed into a {@link Playlist} object.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    
    /**
     * Broadcast action for events where a {@link Playlist} has been successfully
     * expanded.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = 
            ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    
    /**
     * Broadcast action for events where an error has occurred.
     */
    public static final String BROADCAST_ERROR =
            ACTION_BROADCAST_PREFIX + "ERROR";

    /**
     * Broadcast action for events where a playlist was successfully saved.
     */
    public static final String BROADCAST_PLAYLIST_SAVED =
            ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";
    
    /**
     * Extra for specifying the playlist id.
     */
    public static final String EXTRA_PLAYLIST_ID = 
            "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID";
    
    /**
     * Extra for specifying a playlist filename.
     */
    public static final String EXTRA_FILENAME = 
            "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME";
    
    /**
     * Extra for specifying the maximum age of a persisted playlist in milliseconds.
     * Any persisted playlist older than this value is reported as stale and not loaded.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = 
            "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    /**
     * Extra for specifying the title string array resource id.
     */
    public static final String EXTRA_TITLES_RES_ID =
            "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID";
    
    /**
     * Extra for specifying the description string array resource id.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = 
            "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    
    /**
     * Extra for specifying the files string array resource id.
     */
    public static final String EXTRA_FILES_RES_ID = 
            "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID";
    
    /**
     * Extra for specifying the track types resource id.
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID = 
            "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    
    /**
     * Extra for specifying that a playlist should be saved to a file after expanding.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = 
            "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    /**
     * Extra for specifying the current status.
     */
    public static final String EXTRA_STATUS =
            "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS";

    
    /**
     * The IntentService needs a constructor in order to work.
     */
    public Audioplayer_1590724753_aae46b039e_PlaylistManager() {
        // The name becomes the name of the one worker thread; IntentService handles its intents
        // one at a time on it, so a load, an expand and a save never overlap within one service
        // instance.
        super("Audioplayer_1590724753_aae46b039e_PlaylistManager");
    }

    /**
     * Returns the prefix shared by the actions of this service.
     * 
     * @return - the common prefix of the {@link Audioplayer_1590724753_aae46b039e_PlaylistManager} actions.
     */
    public static String getActionPrefix() {
         // This prefix is written out again in ACTION_LOAD, ACTION_EXPAND, ACTION_SAVE,
         // ACTION_CANCEL and ACTION_BROADCAST_PREFIX, so a change here has to be made in those
         // literals too.
         return "com.brirenex.lgumithatalahatuofln.Audioplayer_1590724753_aae46b039e.PlaylistManager.";
    }
    
    /**
     * Loads a playlist file and sets the status accordingly.
     * 
     * @param filename The filename of the playlist to load.
     * @param maxIntervalMilliSecs (long) The maximum age in milliseconds of the loaded playlist. 
     *     If it is older, the playlist is not used and the status is set to STALE. A value of 
     *     0 or less disables this check.
     *     
     * @return - the loaded playlist or <code>null</code> if the playlist could not be loaded or 
     *     is too old.
     */
    private Playlist loadPlaylist(String filename, long maxIntervalMilliSecs) {
        
        // Stays null on every path except a fresh, successful load, so callers read null as "not
        // loaded" and take the reason from status.
        Playlist playlist = null;

        // Kept in the volatile field, not a local, so onStartCommand and onDestroy on the main
        // thread can mark this load as cancelled while load() runs on the worker thread.
        loader = new Playlist.PlaylistLoader();
        
        if (loader == null)
            return playlist;
        
        try {
            
            /* load the playlist */
            long current_time = 0;
            long time_interval_millisecs = 0;
            // The time is taken before load(), so the time spent reading the file is not added to
            // the playlist's age.
            current_time = System.currentTimeMillis();
            loader.read(this, filename);
            
            // A cancelled load returns null without changing the status, so it stays LOADING as
            // set by onHandleIntent. A failed load returns null with ERROR_LOADING.
            if (!loader.isCancelled() && !loader.isFailed()) {
                /* calculate the time interval */
                time_interval_millisecs = current_time - loader.timestamp;
                /* check the expiry time */
                if ((maxIntervalMilliSecs > 0) &&
                        ((time_interval_millisecs < 0) || 
                         (time_interval_millisecs > maxIntervalMilliSecs))) {
                    // Example: with a limit of 86400000 ms, a playlist stamped 90000000 ms ago is
                    // stale; a timestamp later than the current time gives a negative interval and
                    // is stale as well.
                    setStatus(PlaylistStatus.STALE);
                    
                    // Returns before createPlaylist, so a stale file never becomes a Playlist and
                    // AudioService is not told about it.
                    return null;
                }
                else {
                    /* create a playlist object */
                    playlist = loader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    
                    // AudioService is told before onHandleIntent checks for cancellation, so it
                    // can receive a playlist that is then reported as CANCELLED_LOADING.
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
            else if (loader.isFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        catch (FileNotFoundException ex) {
            // FileNotFoundException is a subclass of IOException and has to be caught first to be
            // reported as NOT_FOUND instead of ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        
        return playlist;
    }

    /**
     * Convenience method for reading the status from persisted state.
     * 
     * @param contextWrapper the calling context wrapper object
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // UNKNOWN is returned while nothing has been persisted yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This preference file name has to match the one in persistStatus, or reads and writes go
        // to different files.
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                "com.brirenex.lgumithatalahatuofln.Audioplayer_1590724753_aae46b039e.PlaylistManager",
                Context.MODE_PRIVATE);
        // The stored string has to be the name of a PlaylistStatus constant; valueOf throws
        // IllegalArgumentException for any other name, so renaming a constant breaks reading
        // values persisted earlier.
        if ((prefs != null) && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.
                getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        
        return status;
    }
    
    /**
     * Sets the current {@link Playlist}.
     * 
     * @param playlist the current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Static, so the playlist outlives each service instance and the next load, expand or save
        // intent can still use it after the service has stopped.
        Audioplayer_1590724753_aae46b039e_PlaylistManager.currentPlaylist = playlist;
    }
    
    /**
     * This is a convenience method for saving playlist files.
     * 
     * @param outputPlaylist the playlist object to save into a playlist file 
     * @param outputFilename The filename which the outputPlaylist will be written to.
     */
    private void savePlaylist(Playlist outputPlaylist, String outputFilename) {
        
        // Null or empty input is reported as ERROR_SAVING with an error broadcast, and nothing is
        // written.
        if ((outputPlaylist == null) || 
                (outputFilename == null) || "".equals(outputFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(outputFilename, null);
            return;
        }
        
        setStatus(PlaylistStatus.SAVING);

        // Replaces the loader field; onDestroy does not cancel it while the status is SAVING, but
        // a cancel intent still marks it cancelled.
        loader = new Playlist.PlaylistLoader(outputPlaylist);
        
        if (loader == null)
            return;
        
        try {
            loader.write(this, outputFilename);
            // SAVED is set only when save() returned without an IOException.
            setStatus(PlaylistStatus.SAVED);
            
            broadcastPlaylistSaved(outputFilename);
                        
        }
        catch (IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(outputFilename, null);
        }
    }

    /**
     * Saves the current status as persisted state.
     * 
     * @param status the new status
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first because broadcastError reads it; the persisted copy lets
        // readStatus and the is... helpers see the status from any context.
        this.status = status;
        persistStatus("STATUS", status);
    }
    
    /**
     * This is a convenience method for broadcasting the {@link #BROADCAST_PLAYLIST_SAVED} action 
     * with the {@link LocalBroadcastManager}.
     * 
     * @param filename
     *     The filename that was saved.
     */
    private void broadcastPlaylistSaved(String filename) {
        
        Intent mIntent = new Intent();
        mIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        mIntent.addCategory(Intent.CATEGORY_DEFAULT);
        mIntent.putExtra(EXTRA_FILENAME, filename);
        
        broadcastManager.sendBroadcast(mIntent);
    }

    /**
     * Persists a status value.
     * 
     * @param statusKey
     *     The key under which the status value will be persisted.
     *     
     * @param status
     *     The status value to persist.
     */
    private void persistStatus(String statusKey, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                "com.brirenex.lgumithatalahatuofln.Audioplayer_1590724753_aae46b039e.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor mEditor = prefs.edit();
            if (mEditor != null) {
                mEditor.putString(statusKey, status.name());
                // commit() writes synchronously, so the status is stored before the broadcast that
                // follows, and a receiver calling readStatus sees it.
                mEditor.commit();
            }
        }
    }

    /**
     * Broadcasts the current error status.
     * 
     * @param filename
     *     The playlist filename, or <code>null</code> if there is none.
     *     
     * @param playlistId
     *     The id of the playlist in error or <code>null</code> for other errors.
     */
    private void broadcastError(String filename, String playlistId) {
        
        Intent mIntent = new Intent();
        mIntent.setAction(BROADCAST_ERROR);
        mIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers take the cause from EXTRA_STATUS, so setStatus has to be called before this
        // method.
        mIntent.putExtra(EXTRA_STATUS, status.name());
        
        if (filename != null)
            mIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            mIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        
        broadcastManager.sendBroadcast(mIntent);
    }

    /**
     * Getter for currentPlaylist.
     * 
     * @return The current playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Convenience function to check if a playlist is currently being expanded.
     * 
     * @param contextWrapper the calling context
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Reads the persisted status, not the instance field, so it works without access to a
        // service instance.
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Convenience function to check if a playlist is currently being expanded
     * or loaded.
     * 
     * @param contextWrapper the calling context
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status;
        status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Convenience function to check if a playlist is currently being expanded
     * or saved.
     * 
     * @param contextWrapper the calling context
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status;
        status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Convenience method for creating a {@link #ACTION_LOAD} (LOAD) 
     * {@link android.content.Intent}.
     * 
     * @param context The calling application context.
     * @param filename The name of the playlist to be loaded.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent actionIntent = new Intent(ACTION_LOAD, null, 
                context, Audioplayer_1590724753_aae46b039e_PlaylistManager.class);
        
        /* store the filename in the Intent object */
        actionIntent.putExtra(Audioplayer_1590724753_aae46b039e_PlaylistManager.EXTRA_FILENAME,
                filename);
        
        /* a maximum age of 0 disables the staleness check */
        actionIntent.putExtra(Audioplayer_1590724753_aae46b039e_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                0L);
        
        return actionIntent;

    }
    
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts stay inside the app; receivers have to register with LocalBroadcastManager,
        // not with the Context, to get them.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // A save in progress is left to finish; only a pending or running load is marked
        // cancelled.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && 
                (loader.isReading() || loader.isWriting())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
            
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            /* set the status */
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.
                    getStringExtra(EXTRA_FILENAME);
            // 86400000 ms is 24 hours; an intent without this extra gets a one-day staleness
            // limit, while createLoadIntent passes 0 to turn the check off.
            long maxAgeMilliSecs = intent.
                    getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                            86400000L);

            Playlist playlist;
            
            // The empty string is also turned away, so it never reaches the loader as a filename.
            if ((filename == null) || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
            else {
                playlist = loadPlaylist(filename, maxAgeMilliSecs);
    
                /* check for cancellation before broadcasting any data */
                if (cancelled ||
                        ((loader != null) && loader.isCancelled()) ||
                        ((expander != null) && expander.isCancelled())) {
                    // Cancellation overrides any result: even a loaded playlist is dropped and
                    // reported as CANCELLED_LOADING.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                /* playlist == null means the playlist wasn't loaded */
                if (playlist == null) {
                    // The status tells receivers why nothing was loaded: STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    Intent mIntent = new Intent();
                    mIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    mIntent.putExtra(EXTRA_STATUS, status.name());
                    mIntent.putExtra(EXTRA_FILENAME, filename);
                    
                    broadcastManager.sendBroadcast(mIntent);
                }       
                else {
                    Intent mIntent = new Intent();
                    mIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Set before the broadcast, so receivers that call getCurrentPlaylist get the
                    // new playlist.
                    currentPlaylist = playlist;
                    mIntent.putExtra(EXTRA_FILENAME, filename);
                    mIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    
                    broadcastManager.sendBroadcast(mIntent);
                }
            }
        }
        else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            
            Playlist expandedPlaylist = null;
            // Expansion always starts from the playlist of the last load or expand; without one it
            // fails at once with ERROR_EXPANDING.
            Playlist sourcePlaylist = getCurrentPlaylist();
            if (sourcePlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                
                return;
            }
            
            String playlistId = sourcePlaylist.id;
                        
            // All four resource extras have to be supplied: their default 0 is not a valid
            // resource id, and getStringArray throws Resources.NotFoundException for it.
            int titlesResourceId = 
                    intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResourceId = 
                    intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int filesResourceId = 
                    intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int trackTypesResourceId = 
                    intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.
                    getStringExtra(EXTRA_FILENAME);
            
            boolean saveAfterExpanding = false;
            // A null filename passes this test and savePlaylist then reports ERROR_SAVING; only
            // the empty string turns saving off.
            if (!"".equals(filename))
                saveAfterExpanding = intent.
                        getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            
            // Checked before any resource is read, so a cancel that came earlier skips the
            // expansion entirely.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            /* perform the playlist expansion */
            else if (sourcePlaylist != null) {
                
                Resources resources = getResources();
                
                if (resources != null) {
                    expander = new Playlist.PlaylistExpander(sourcePlaylist.id,
                            sourcePlaylist.title);
                    
                    if (expander !=  null) {
                        String[] titles =
                                resources.getStringArray(titlesResourceId);
                        String[] descriptions = 
                                resources.getStringArray(descriptionsResourceId);
                        String[] files = 
                                resources.getStringArray(filesResourceId);
                        String[] trackTypes =
                                resources.getStringArray(trackTypesResourceId);
                        
                        // Id and name go in through the constructor and these header fields here,
                        // all taken from the source playlist; the tracks come from the four
                        // arrays.
                        expander.link = sourcePlaylist.link;
                        expander.author = sourcePlaylist.author;
                        expander.description = sourcePlaylist.description;
                        expander.imageUrl = sourcePlaylist.imageUrl;
                        
                        // The arrays are passed in the order files, titles, descriptions,
                        // trackTypes, which is not the order they are read above.
                        expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
                    }
                }
            }

            /* check for cancellation before broadcasting any data */
            if ((expander != null) && expander.isCancelled()) {
                // Checked after expand(), so a cancel during expansion discards the result instead
                // of replacing currentPlaylist.
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            
            if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the expanded playlist.
                AudioService.onPlaylistExpanded(expandedPlaylist);
                
                Intent mIntent = new Intent();
                mIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Set before the broadcast so receivers see the expanded playlist; the save comes
                // after the broadcast, so a receiver can act before the file is written.
                currentPlaylist = expandedPlaylist;
                mIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                
                broadcastManager.sendBroadcast(mIntent);
                
                // The save runs on this same thread and moves the status on to SAVING, then SAVED
                // or ERROR_SAVING, after EXPANDED was broadcast.
                if (saveAfterExpanding)
                    savePlaylist(expandedPlaylist, filename);
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        
        }
        else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            
            // What gets saved is always currentPlaylist; the intent only supplies the filename.
            Playlist outputPlaylist = getCurrentPlaylist();
            String outputFilename = intent.
                    getStringExtra(EXTRA_FILENAME);
            
            savePlaylist(outputPlaylist, outputFilename);
        
        }
        else if (ACTION_CANCEL.equals(action)) {
            /* cancellation is handled in onStartCommand() */
        }
        
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        if (intent != null) {
            String action = intent.getAction();
            
            // This runs on the main thread as soon as the intent arrives, not after the queued
            // intents, so it can stop a task that is already running in onHandleIntent.
            if (ACTION_CANCEL.equals(action)) {
                // Nothing in this class clears the flag, so every later load or expand handled by
                // this instance is treated as cancelled.
                cancelled = true;

                if ((loader != null) && (status != PlaylistStatus.SAVING)) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                
                // stopSelf() leads to onDestroy, which drops the intents that are still waiting in
                // the queue.
                this.stopSelf();
            }
        }
        
        // super still queues the cancel intent; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
    

}
