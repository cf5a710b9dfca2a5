/*
 * Runs playlist work on a background worker as an IntentService, taking LOAD, EXPAND and SAVE
 * intents one at a time in onHandleIntent. LOAD reads a file through Playlist.PlaylistLoader,
 * EXPAND grows the current playlist from string-array resources through Playlist.PlaylistExpander,
 * and SAVE writes the current playlist back through a loader. Progress is kept in the status field
 * and, through setStatus, in private SharedPreferences, so other components can poll it with the
 * static readStatus helpers. Results go out as local broadcasts and, for loads and expands, to
 * AudioService, and the outcome is held in the static currentPlaylist. A CANCEL intent acts at
 * once in onStartCommand by setting flags that the worker checks.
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

public class Audioplayer_1590732659_739406dca8_PlaylistManager extends IntentService {
    /**
     * Shared start of every broadcast action string; getActionPrefix hands it to callers outside
     * the class.
     */
    private static final String ACTION_PREFIX = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590732659_739406dca8.PlaylistManager.";
    /**
     * Name of the private preferences file that saveStatus writes and readStatus reads, holding
     * the status under STATUS_KEY.
     */
    private static final String PREFS_NAME = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590732659_739406dca8.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";
    private static final String PALYLIST_LOADED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_ERROR_BROADCAST = ACTION_PREFIX + "broadcast.ERROR";
    /**
     * Keys for intent extras; EXTRA_FILENAME, for one, is read from incoming requests and also put
     * on outgoing broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Max age used when a LOAD intent has no EXTRA_MAX_AGE_MILLISECS: 86,400,000 ms, which is 24
     * hours. createLoadIntent always puts 0, which turns the age check off.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000;
    private static final String ACTION_LOAD = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590732659_739406dca8.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590732659_739406dca8.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590732659_739406dca8.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590732659_739406dca8.PlaylistManager.action.CANCEL";
    /**
     * Static, so the last loaded or expanded playlist outlives this service instance; it is the
     * input to EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;
    /**
     * The volatile fields are touched both by onStartCommand and onDestroy on the main thread and
     * by onHandleIntent on the worker thread. status mirrors the persisted value and is what
     * broadcastError reports.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander playlistBuilder;
    /**
     * Set by a CANCEL intent in onStartCommand; LOAD checks it after reading and EXPAND before
     * building.
     */
    private volatile boolean cancelled;

    public Audioplayer_1590732659_739406dca8_PlaylistManager() {
        super("Audioplayer_1590732659_739406dca8_PlaylistManager");
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, so a caller waiting on either
     * sees the expand phase as busy.
     */
    static boolean isLoading(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Falls back to UNKNOWN when no status was ever stored. A stored value must be a
     * PlaylistStatus constant name, as saveStatus writes, because valueOf rejects any other
     * string.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedPref != null) {
            if (sharedPref.contains(STATUS_KEY)) {
                status = PlaylistStatus.valueOf(sharedPref.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1590732659_739406dca8_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Asks for a load with max age 0, so loadPlaylist skips the age check and accepts a playlist
     * of any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = null;
        intent = new Intent(ACTION_LOAD, null,
                context, Audioplayer_1590732659_739406dca8_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale or is missing, or on an IO error.
     * On cancel the status stays LOADING, and the caller decides what to report; a failure gives
     * ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        long currentTimeMillis = 0;
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // The clock is read before the file, so the time the read itself takes does not
                // count toward the age.
                currentTimeMillis = System.currentTimeMillis();
                playlistFile.read(this, filename);
                if (playlistFile.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                if (playlistFile.isCancelled() || playlistFile.isFailed()) return playlist;
                // With the default 86,400,000 ms, a file stamped 90,000,000 ms ago gives an age of
                // 90,000,000 and is STALE. A timestamp ahead of the clock gives a negative age and
                // is STALE too. A maxAgeMillisecs of 0 skips both tests.
                long age = currentTimeMillis - playlistFile.timestamp;
                if ((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs))) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                // Only a complete, fresh read gets here. AudioService gets the playlist now, while
                // the loaded broadcast and currentPlaylist wait for the cancel check in
                // onHandleIntent.
                playlist = playlistFile.createPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            }
            catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Writes through a new PlaylistLoader built from the playlist. A null playlist, a null or
     * empty filename, or an IOException ends as ERROR_SAVING with an error broadcast; success ends
     * as SAVED with a saved broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean error = false;
        if ((playlist != null) && (filename != null) && (!("".equals(filename)))) {
            try {
                // SAVING is set before the loader is assigned, so onDestroy and a CANCEL leave
                // this write's loader alone.
                setStatus(PlaylistStatus.SAVING);
                playlistFile = new Playlist.PlaylistLoader(playlist);
                if (playlistFile != null) {
                    playlistFile.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                }
            } catch (IOException e) {
                error = true;
                e.printStackTrace();
            }
        } else {
            error = true;
        }
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Keeps the field and the preferences in step; it must run before broadcastError, which
     * reports the field.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_ERROR_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports whatever status was last set, so each caller sets the failure status first.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so readStatus elsewhere in the process sees the new value as
     * soon as setStatus returns.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before any intent is handled, since every broadcast goes through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish. Otherwise a reading or writing loader is marked
        // cancelled, and a pending or running builder is cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null) {
                if (playlistFile.isReading() || playlistFile.isWriting()) {
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (playlistBuilder != null) {
            if (playlistBuilder.isPending() || playlistBuilder.isRunning()) {
                playlistBuilder.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first, so isLoading is already true while the file is being
                // read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                Playlist playlist = null;
                // A null or empty filename fails at once with ERROR_LOADING; when the filename is
                // null, the error broadcast carries no filename extra.
                if ((filename != null) && (!"".equals(filename))) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Any of three signals counts as a cancel: the flag from onStartCommand, a loader
                // marked CANCELLED, or a cancelled builder, which may be left over from an earlier
                // EXPAND on this instance.
                if (cancelled || ((playlistFile != null) && playlistFile.isCancelled()) || ((playlistBuilder != null) && playlistBuilder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    if (playlist != null) {
                        if (playlist != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(PALYLIST_LOADED_BROADCAST);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced only when the load succeeded and was not
                            // cancelled.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    } else {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status explains the miss: STALE, NOT_FOUND or ERROR_LOADING.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Works on a snapshot of currentPlaylist; with nothing loaded it fails at once as
                // ERROR_EXPANDING.
                boolean error = false;
                boolean savePlaylist = false;
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                final Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String sourcePlaylistId = sourcePlaylist.id;
                // Each id must name a string array, since getStringArray is called with all four;
                // a missing extra gives 0.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int ttypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves only when asked and the filename is not empty. A null filename still
                // passes this test, because "".equals(null) is false, and savePlaylist then ends
                // in ERROR_SAVING.
                savePlaylist = (!("".equals(filename))) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylist.id);
                    return;
                } else {
                    final Resources r = getResources();
                    if (r != null) {
                        // The builder starts from the source id and title, and the lines below
                        // copy the source's description, image URL, author and link into it.
                        playlistBuilder = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                        if (playlistBuilder != null) {
                            final String[] files = r.getStringArray(filesResId);
                            final String[] titles = r.getStringArray(titlesResId);
                            final String[] descs = r.getStringArray(descsResId);
                            final String[] ttypes = r.getStringArray(ttypesResId);
                            playlistBuilder.description = sourcePlaylist.description;
                            playlistBuilder.imageUrl = sourcePlaylist.imageUrl;
                            playlistBuilder.author = sourcePlaylist.author;
                            playlistBuilder.link = sourcePlaylist.link;
                            playlist = playlistBuilder
                                    .expand(files, titles, descs, ttypes)
                                    .getPlaylist();
                        }
                    }
                }
                // a run cancelled while building still falls through to the checks below
                if ((playlistBuilder != null) && playlistBuilder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylistId);
                    return;
                } else {
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist, which currentPlaylist also
                        // becomes just below.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(PLAYLIST_EXPANDED_BROADCAST);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        // Returning after the save skips the error check below; the final status
                        // is then SAVED or ERROR_SAVING, not EXPANDED.
                        if (savePlaylist) {
                            savePlaylist(playlist, filename);
                            return;
                        }
                    } else {
                        // A null result, as when getResources returns null, counts as an expand
                        // error.
                        error = true;
                    }
                }
                if (error) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, sourcePlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds now; when it holds nothing, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Runs on the main thread as each start request arrives, before the intent is queued,
            // so a cancel reaches work the worker is already doing.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // A loader that is in the middle of a save is not marked cancelled.
                if (playlistFile != null && status != PlaylistStatus.SAVING) {
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                // super still queues this CANCEL intent, and onHandleIntent does nothing with it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
