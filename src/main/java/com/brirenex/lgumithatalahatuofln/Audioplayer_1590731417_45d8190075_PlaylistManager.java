/*
 * Loads, expands and saves a playlist one request at a time on the worker thread of an
 * IntentService, keeping a status that is mirrored into SharedPreferences and announcing each
 * outcome through a LocalBroadcastManager. A load publishes its result in the static
 * loadedPlaylist only when it is broadcast, and the expand and save actions both start from that
 * playlist, so one of them needs a successful load or a setLoadedPlaylist call first. Cancellation
 * takes effect right away in onStartCommand on the main thread, which marks the current loader and
 * expander as cancelled while onHandleIntent is still busy with the request. Other components read
 * the persisted status through the static helpers.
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

public class Audioplayer_1590731417_45d8190075_PlaylistManager extends IntentService {

    /**
     * Status held by a new instance before any request runs; it is not written to the preferences
     * until setStatus is called.
     */
    private final static PlaylistStatus INITIAL_STATUS = PlaylistStatus.UNKNOWN;

    /**
     * Volatile because the worker thread replaces these while onStartCommand and onDestroy read
     * them on the main thread to cancel work in progress.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;

    private volatile PlaylistStatus status = INITIAL_STATUS;
    /**
     * Set by a cancel request and never cleared for this instance, so any later load in the same
     * instance reports CANCELLED_LOADING and any later expand aborts.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    /**
     * Shared prefix of the action and broadcast names, exposed through getActionPrefix; extra keys
     * use the separate EXTRA_PREFIX instead.
     */
    private static final String UAP = "com.exampledev.lgumithatalahatuofln.Audioplayer_1590731417_45d8190075.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.exampledev.lgumithatalahatuofln.PlaylistManager.";
    private static final String PREFS_NAME = "com.exampledev.lgumithatalahatuofln.Audioplayer_1590731417_45d8190075.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";
    private static final String ACTION_LOAD = UAP + "action.LOAD";
    private static final String ACTION_EXPAND = UAP + "action.EXPAND";
    private static final String ACTION_CANCEL = UAP + "action.CANCEL";
    private static final String ACTION_SAVE = UAP + "action.SAVE";
    public static final String BROADCAST_PLAYLIST_LOADED = UAP + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = UAP + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = UAP + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = UAP + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = UAP + "broadcast.ERROR";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    /**
     * One day in milliseconds (24 * 60 * 60 * 1000 = 86,400,000), used only when a load intent
     * carries no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE = 24 * 60 * 60 * 1000;
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * Static so it outlives the service instance; it is replaced whenever a loaded or expanded
     * broadcast is sent, or through setLoadedPlaylist.
     */
    private static Playlist loadedPlaylist;

    /**
     * Returns UNKNOWN when there are no preferences or no stored key; a stored name that matches
     * no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                                                                  Context.MODE_PRIVATE);
        if (settings != null) {
            if (settings.contains(STATUS_KEY)) {
                String name = settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN
                                                                     .name());
                result = PlaylistStatus.valueOf(name);
            }
        }
        return result;
    }

    public static String getActionPrefix() {
        return UAP;
    }

    /**
     * Keeps the field, which broadcasts and onDestroy use, in step with the stored copy that the
     * static readers use.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(STATUS_KEY, newStatus);
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so this load accepts a
     * playlist of any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent result = new Intent(ACTION_LOAD, null, context,
                                   Audioplayer_1590731417_45d8190075_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filename);
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * commit writes synchronously, so a readStatus call made just after setStatus sees the new
     * value.
     */
    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                editor.commit();
            }
        }
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Audioplayer_1590731417_45d8190075_PlaylistManager() {
        super("Audioplayer_1590731417_45d8190075_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is writing a save is left alone so the file is not cut short; in every
        // other state a loader that is still reading or writing is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null) {
                if (playlistLoader.isReading() || playlistLoader.isWriting()) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // A null or empty filename is rejected before any loader is created, ending in
            // ERROR_LOADING plus an error broadcast.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent
                        .getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after loadPlaylist returns, because the cancel can
                    // arrive from the main thread at any time during the read.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) ||
                        (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    } else {
                        // A null playlist here means stale, not found or failed; the not-loaded
                        // broadcast carries the status that loadPlaylist set.
                        if (playlist != null) {
                            sendPlaylistLoadedBroadcast(filename, playlist);
                        } else {
                            sendPlaylistNotLoadedBroadcast(filename);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion works from the current loadedPlaylist; when there is none, the error
                // broadcast carries neither a filename nor a playlist id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expandee = loadedPlaylist;
                if (expandee != null) {
                    // The id is captured up front so that each failure branch below can name the
                    // playlist in its error broadcast.
                    String playlistIdForAbort = expandee.id;
                    // The caller must supply all four string-array resource IDs; each defaults to
                    // 0 when its extra is missing.
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving happens only when it is requested and the filename is not empty; a
                    // missing filename still passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    boolean save = !"".equals(filename) &&
                                   intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist playlist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistIdForAbort);
                        return;
                    } else if (expandee != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            playlistExpander = new Playlist.PlaylistExpander(expandee.id,
                                                                             expandee.title);
                            if (playlistExpander != null) {
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] files = resources.getStringArray(filesResId);
                                String[] descriptions = resources
                                        .getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // The expander starts with the loaded playlist's id and title, and
                                // it also takes the link, image, author and description so the
                                // expanded playlist keeps them.
                                playlistExpander.link = expandee.link;
                                playlistExpander.imageUrl = expandee.imageUrl;
                                playlistExpander.author = expandee.author;
                                playlistExpander.description = expandee.description;

                                playlist = playlistExpander.expand(files, titles, descriptions, trackTypes)
                                        .getPlaylist();
                            }
                        }
                    }
                    // The expander's own cancelled flag decides the outcome, because a cancel
                    // request reaches it through playlistExpander.cancel().
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistIdForAbort);
                    } else {
                        // Success is broadcast before the optional save; the broadcast also makes
                        // the expanded playlist the new loadedPlaylist.
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(playlist);
                            sendPlaylistExpandedBroadcast(playlist);
                            if (save) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            sendErrorBroadcast(null, playlistIdForAbort);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever loadedPlaylist holds; a null playlist or filename ends in
                // ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlistToSave = loadedPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlistToSave, filename);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel acts at once rather
        // than waiting behind the request being handled; the cancel intent itself then reaches
        // onHandleIntent, which has no branch for it and ignores it.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // During a save the loader is not cancelled, so a write already under way
                // finishes.
                if (playlistLoader != null && status != PlaylistStatus.SAVING) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The time is taken before the read so that a slow read does not count toward the playlist's
     * age. For example, with the default one-day limit, a playlist stamped two hours earlier is
     * FRESH, one stamped 25 hours earlier is STALE, and a timestamp in the future gives a negative
     * age and is also STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                long now = System.currentTimeMillis();
                playlistLoader.read(this, filename);
                // On a cancelled header the status stays LOADING, on a failed header it becomes
                // ERROR_LOADING, and null is returned.
                if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                    long age = now - playlistLoader.timestamp;
                    // a max age of zero or less accepts a playlist of any age
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The playlist is created and AudioService is told here, but
                        // loadedPlaylist changes only when onHandleIntent broadcasts the result,
                        // so a load cancelled after this point does not replace it.
                        playlist = playlistLoader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (!playlistLoader.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Replaces playlistLoader with one that wraps the playlist, and sets SAVING before writing so
     * a cancel or onDestroy during the write leaves it alone. Any rejected input or IOException
     * ends in ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean ok = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    sendSavedBroadcast(filename);
                    ok = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!ok) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
    }

    /**
     * The received playlist becomes loadedPlaylist at the moment it is announced, so receivers of
     * this broadcast can read it through getLoadedPlaylist.
     */
    private void sendPlaylistLoadedBroadcast(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            loadedPlaylist = playlist;
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcast);
        }
    }

    /**
     * The status extra tells receivers why nothing was loaded, for example STALE, NOT_FOUND or
     * ERROR_LOADING.
     */
    private void sendPlaylistNotLoadedBroadcast(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void sendPlaylistExpandedBroadcast(Playlist playlist) {
        if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            loadedPlaylist = playlist;
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcast);
        }
    }

    /**
     * The filename and playlist id are added only when present; the status extra is always
     * included so receivers can tell which step failed.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    private void sendSavedBroadcast(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

}
