/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome as a local broadcast. A successful load or expand is kept in the static
 * currentPlaylist, so a later expand or save works on whatever an earlier request, or
 * setCurrentPlaylist, left there. Every status change goes through setStatus, which updates the
 * volatile field and commits the same value to shared preferences; the static isLoading, isSaving
 * and isExpanding read that stored value from other components. Cancel intents are caught in
 * onStartCommand on the main thread and set flags that the worker checks before and after each
 * load or expand.
 */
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

public class Audioplayer_1590732940_071ef21a0d_PlaylistManager extends IntentService {
    /**
     * Written by the worker thread and read on the main thread in onStartCommand and onDestroy,
     * hence volatile. setStatus keeps it equal to the value stored under STATUS_KEY.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Replaced with a new instance by each load or save, and by each expand, so that a cancel
     * arriving on the main thread can reach whichever one is running.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only ever set to true, in onStartCommand. Nothing in this class clears it, so it stays true
     * for the rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives the service instance and is shared with getCurrentPlaylist and
     * setCurrentPlaylist. Only a non-cancelled load or expand that yields a playlist assigns it.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcastManager;

    /**
     * Action and broadcast names are built from PACKAGE_PREFIX, while extra keys are built from
     * BASE_NAME. Senders and receivers must use these constants rather than retyping the strings.
     */
    static final String PACKAGE_PREFIX = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590732940_071ef21a0d.";
    static final String BASE_NAME = "com.brirenex.lgumithatalahatuofln.PlaylistManager";

    static final String PREFERENCES_NAME = PACKAGE_PREFIX + "PlaylistManager";
    static final String STATUS_KEY = "STATUS";

    static final String ACTION_LOAD = PACKAGE_PREFIX + "PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = PACKAGE_PREFIX + "PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = PACKAGE_PREFIX + "PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = PACKAGE_PREFIX + "PlaylistManager.action.CANCEL";

    static final String INTENT_BC_PLAYLIST_LOADED = PACKAGE_PREFIX + "PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String INTENT_BC_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String INTENT_BC_PLAYLIST_EXPANDED = PACKAGE_PREFIX + "PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String INTENT_BC_PLAYLIST_SAVED = PACKAGE_PREFIX + "PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String INTENT_BC_ERROR = PACKAGE_PREFIX + "PlaylistManager.broadcast.ERROR";

    static final String EXTRA_FILENAME = BASE_NAME + ".extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = BASE_NAME + ".extra.MAX_AGE_MILLISECS";
    static final String EXTRA_STATUS = BASE_NAME + ".extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = BASE_NAME + ".extra.PLAYLIST_ID";
    static final String EXTRA_FILES_RES_ID = BASE_NAME + ".extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = BASE_NAME + ".extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = BASE_NAME + ".extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = BASE_NAME + ".extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = BASE_NAME + ".extra.SAVE_AFTER_EXPANDING";

    public Audioplayer_1590732940_071ef21a0d_PlaylistManager() {
        super("Audioplayer_1590732940_071ef21a0d_PlaylistManager");
    }
    
    /* (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this manager, so no broadcast may be sent before onCreate
        // has run.
        broadcastManager = LocalBroadcastManager
                .getInstance(this);
    }

    /* (non-Javadoc)
     * @see android.app.IntentService#onDestroy()
     */
    @Override
    public void onDestroy() {
        
        // During a save the loader is left alone so that a write in progress can finish. Otherwise
        // a reading or writing loader is marked CANCELLED by setting its state directly.
        if (status != PlaylistStatus.SAVING) {
            if ((loader != null) && (loader.isReading() || loader.isWriting())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread. A cancel intent reaches this method only after onStartCommand has
     * already acted on it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (Audioplayer_1590732940_071ef21a0d_PlaylistManager.ACTION_LOAD
                    .equals(action)) {
                // LOADING is stored before the filename is checked, so a status query can briefly
                // see LOADING even for a request that fails at once.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent
                        .getStringExtra(Audioplayer_1590732940_071ef21a0d_PlaylistManager.EXTRA_FILENAME);
                // Defaults to one day when the extra is absent. createLoadIntent passes 0, which
                // makes loadPlaylist accept a file of any age.
                final long maxage = intent
                        .getLongExtra(Audioplayer_1590732940_071ef21a0d_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                                DateUtils.DAY_IN_MILLIS);
                // With a null filename the error broadcast carries no filename extra, because
                // broadcastError skips null values.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    final Playlist playlist = loadPlaylist(filename, maxage);
                    // Any cancel wins over a result. This includes a cancelled expander left from
                    // an earlier expand request, and a playlist that did load is then dropped
                    // without becoming current.
                    if (cancelled || ((loader != null) && loader.isCancelled())
                            || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent intentBroadcast = new Intent();
                                intentBroadcast
                                        .setAction(Audioplayer_1590732940_071ef21a0d_PlaylistManager.INTENT_BC_PLAYLIST_LOADED);
                                intentBroadcast
                                        .addCategory(Intent.CATEGORY_DEFAULT);

                                // Set before the broadcast, so receivers that call
                                // getCurrentPlaylist already see the new playlist.
                                currentPlaylist = playlist;

                                intentBroadcast
                                        .putExtra(
                                                Audioplayer_1590732940_071ef21a0d_PlaylistManager.EXTRA_FILENAME,
                                                filename);
                                intentBroadcast
                                        .putExtra(
                                                Audioplayer_1590732940_071ef21a0d_PlaylistManager.EXTRA_PLAYLIST_ID,
                                                playlist.id);
                                broadcastManager.sendBroadcast(intentBroadcast);
                            }
                        }
                        else {
                            // The status extra carries whatever loadPlaylist left, for example
                            // STALE, NOT_FOUND or ERROR_LOADING, so receivers can tell why nothing
                            // was loaded.
                            final Intent intentBroadcast = new Intent();
                            intentBroadcast
                                    .setAction(Audioplayer_1590732940_071ef21a0d_PlaylistManager.INTENT_BC_PLAYLIST_NOT_LOADED);
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            intentBroadcast
                                    .putExtra(
                                            Audioplayer_1590732940_071ef21a0d_PlaylistManager.EXTRA_STATUS,
                                            status.name());
                            intentBroadcast
                                    .putExtra(
                                            Audioplayer_1590732940_071ef21a0d_PlaylistManager.EXTRA_FILENAME,
                                            filename);

                            broadcastManager.sendBroadcast(intentBroadcast);
                        }
                    }
                }

            }
            else if (Audioplayer_1590732940_071ef21a0d_PlaylistManager.ACTION_EXPAND
                    .equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding needs a playlist from an earlier load or from setCurrentPlaylist.
                // Without one, the else branch reports ERROR_EXPANDING with neither a filename nor
                // an id.
                final Playlist inputPlaylist = getCurrentPlaylist();
                if (inputPlaylist != null) {
                    final String inputPlaylistId = inputPlaylist.id;
                    // All four resource ids default to 0 when the extra is missing, so callers
                    // must supply every one of them.
                    final int filesResId = intent
                            .getIntExtra(Audioplayer_1590732940_071ef21a0d_PlaylistManager.EXTRA_FILES_RES_ID,
                                    0);
                    final int titlesResId = intent
                            .getIntExtra(Audioplayer_1590732940_071ef21a0d_PlaylistManager.EXTRA_TITLES_RES_ID,
                                    0);
                    final int descriptionsResId = intent
                            .getIntExtra(Audioplayer_1590732940_071ef21a0d_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
                                    0);
                    final int typesResId = intent
                            .getIntExtra(Audioplayer_1590732940_071ef21a0d_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
                                    0);


                    final String expandedFilename = intent
                            .getStringExtra(Audioplayer_1590732940_071ef21a0d_PlaylistManager.EXTRA_FILENAME);
                    // True only when the extra is true and the filename is not the empty string. A
                    // null filename passes this test, and savePlaylist then rejects it with
                    // ERROR_SAVING and an error broadcast.
                    final boolean saveAfterExpanding = !"".equals(expandedFilename)
                            && intent
                                    .getBooleanExtra(
                                            Audioplayer_1590732940_071ef21a0d_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
                                            false);

                    Playlist outputPlaylist = null;
                    // Checked before any resources are read, so a cancelled service returns
                    // without creating an expander.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, inputPlaylist.id);
                        return;
                    }
                    else if (inputPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Title and id come from the input playlist, and the metadata is
                            // copied below. The four arrays are handed to expand as given, with no
                            // length check here.
                            expander = new Playlist.PlaylistExpander(inputPlaylist.id, inputPlaylist.title);
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources
                                        .getStringArray(descriptionsResId);
                                final String[] types = resources.getStringArray(typesResId);

                                
                                expander.author = inputPlaylist.author;
                                expander.description = inputPlaylist.description;
                                expander.link = inputPlaylist.link;
                                expander.imageUrl = inputPlaylist.imageUrl;

                                outputPlaylist = expander.expand(files, titles, descriptions, types)
                                        .getPlaylist();
                            }
                        }
                    }
                    // Checked after expand returns, so a cancel during expansion discards the
                    // output. The error carries the input playlist's id.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, inputPlaylistId);
                    }
                    else if (outputPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is notified with the expanded playlist.
                        AudioService.onPlaylistExpanded(outputPlaylist);
                        if (outputPlaylist != null) {
                            final Intent intentBroadcast = new Intent();
                            intentBroadcast
                                    .setAction(Audioplayer_1590732940_071ef21a0d_PlaylistManager.INTENT_BC_PLAYLIST_EXPANDED);
                            intentBroadcast
                                    .addCategory(Intent.CATEGORY_DEFAULT);

                            // Replacing the current playlist means a later ACTION_SAVE writes the
                            // expanded version, not the loaded one.
                            currentPlaylist = outputPlaylist;

                            intentBroadcast
                                    .putExtra(
                                            Audioplayer_1590732940_071ef21a0d_PlaylistManager.EXTRA_PLAYLIST_ID,
                                            outputPlaylist.id);
                            broadcastManager.sendBroadcast(intentBroadcast);
                        }

                        // The save runs inside this same request. The status moves from EXPANDED
                        // to SAVING, then to SAVED or ERROR_SAVING, after the expanded broadcast
                        // has already been sent.
                        if (saveAfterExpanding) {
                            savePlaylist(outputPlaylist, expandedFilename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, inputPlaylistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (Audioplayer_1590732940_071ef21a0d_PlaylistManager.ACTION_SAVE
                    .equals(action)) {
                // Stored even if savePlaylist then rejects its arguments; savePlaylist sets SAVING
                // again itself on the valid path.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent
                        .getStringExtra(Audioplayer_1590732940_071ef21a0d_PlaylistManager.EXTRA_FILENAME);
                // Saves whatever is current at this moment; a null current playlist ends in
                // ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), filename);
            }
            else if (Audioplayer_1590732940_071ef21a0d_PlaylistManager.ACTION_CANCEL
                    .equals(action)) {
                // cancelling is handled in onStartCommand
            }
            
        }
    }

    /**
     * Runs on the main thread before the intent is queued, which is why a cancel can take effect
     * while the worker is still busy with an earlier request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        if ((intent != null)
                && Audioplayer_1590732940_071ef21a0d_PlaylistManager.ACTION_CANCEL.equals(intent
                        .getAction())) {
            cancelled = true;
            // Uses the same rule as onDestroy: a loader that is writing during SAVING is not
            // cancelled.
            if ((loader != null) && (status != PlaylistStatus.SAVING)) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            

            // stopSelf() without a start id stops the service regardless of other queued intents,
            // which leads on to onDestroy and its own cancellation pass.
            this.stopSelf();
        }
        
        // Every intent, including a cancel, is still handed to IntentService to be queued. The
        // cancel then reaches the empty branch in onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Updates the field and the preferences together. storeStatus uses commit, which writes
     * synchronously, so a query made right afterwards sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus(Audioplayer_1590732940_071ef21a0d_PlaylistManager.STATUS_KEY, status);
        
    }
    
    private Playlist loadPlaylist(final String filename, final long maxage) {
        Playlist playlist = null;
        // A new loader per call, stored in the field so that a cancel or onDestroy can mark it
        // CANCELLED while read is running.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before reading, so age counts from when the request started.
                // Example: timestamp 1000 and now 5000 give an age of 4000, which the default
                // one-day maxage of 86400000 accepts. A timestamp later than now gives a negative
                // age and is STALE unless maxage is 0 or less.
                final long now = System.currentTimeMillis();
                loader.read(this, filename);
                // A cancelled or failed open returns null; a failed one sets ERROR_LOADING.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    final long age = now - loader.timestamp;
                    if (maxage <= 0 || (age >= 0 && age <= maxage)) {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        
                        // AudioService is told before the caller stores the playlist as current
                        // and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                        
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (final FileNotFoundException e) {

                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (final IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Each call ends in exactly one broadcast: the saved broadcast after a successful write, or
     * otherwise ERROR_SAVING with an error broadcast. That includes a null playlist, a null or
     * empty filename, and a failed write.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // A loader built from the playlist, kept in the field; because status is SAVING, a
            // cancel or onDestroy leaves it running.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    return;
                }
                catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The status extra is read from the field when the broadcast is sent, so callers set the
     * status first, as every caller here does.
     */
    private void broadcastError(final String filename, final String id) {
        final Intent intent = new Intent();
        intent.setAction(INTENT_BC_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(INTENT_BC_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These static checks read the stored value rather than the field, so they work from any
     * component that has a context, even while this service is not running.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStoredStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here.
     */
    static boolean isLoading(ContextWrapper context) {
        final PlaylistStatus localStatus = getStoredStatus(context);
        return (localStatus == PlaylistStatus.LOADING)
                || (localStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING also counts as saving here, so isLoading and isSaving can both be true at once.
     */
    static boolean isSaving(ContextWrapper context) {
        final PlaylistStatus status = getStoredStatus(context);
        return (status == PlaylistStatus.SAVING)
                || (status == PlaylistStatus.EXPANDING);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    /**
     * Returns UNKNOWN when the key has never been stored. Enum.valueOf throws
     * IllegalArgumentException if the stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus getStoredStatus(final ContextWrapper context) {
        PlaylistStatus returnValue = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = context
                .getSharedPreferences(Audioplayer_1590732940_071ef21a0d_PlaylistManager.PREFERENCES_NAME, 0);
        if ((prefs != null) && prefs.contains(STATUS_KEY)) {
            final String status = prefs.getString(
                    Audioplayer_1590732940_071ef21a0d_PlaylistManager.STATUS_KEY,
                    PlaylistStatus.UNKNOWN.name());
            returnValue = PlaylistStatus.valueOf(status);
        }

        return returnValue;
    }

    private void storeStatus(final String key, final PlaylistStatus status) {
        // Mode 0 is Context.MODE_PRIVATE; the static getStoredStatus must use the same name and
        // mode to see these writes.
        final SharedPreferences prefs = getSharedPreferences(
                Audioplayer_1590732940_071ef21a0d_PlaylistManager.PREFERENCES_NAME, 0);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();

            }
        }
    }
    
    /**
     * The name that the status is stored under.
     */
    public static String getPreferencesName() {
        return PREFERENCES_NAME;
    }
    
    static Intent createLoadIntent(Context context, String filename) {
        Intent returnValue = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1590732940_071ef21a0d_PlaylistManager.class);
        returnValue.putExtra(
                Audioplayer_1590732940_071ef21a0d_PlaylistManager.EXTRA_FILENAME, filename);
        // A max age of 0 disables the freshness check in loadPlaylist, so a file of any age loads.
        returnValue.putExtra(
                Audioplayer_1590732940_071ef21a0d_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return returnValue;
    }

}
