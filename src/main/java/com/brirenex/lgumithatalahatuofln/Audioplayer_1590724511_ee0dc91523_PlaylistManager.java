/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. Each step records a PlaylistStatus both in a
 * field and in private shared preferences, so other components can query progress through the
 * static readStatus helpers without a service instance. A successful load or expand stores the
 * result in a static current playlist; EXPAND and SAVE then work from that stored playlist, so a
 * LOAD or some other call to setCurrentPlaylist must come first. Cancel requests bypass the worker
 * queue in onStartCommand and flag the active loader and expander.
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

public class Audioplayer_1590724511_ee0dc91523_PlaylistManager extends IntentService {

    /**
     * Actions and broadcasts share this prefix, but the extras below use a shorter prefix without
     * the class segment, so senders and receivers must use these exact constants rather than
     * rebuilding keys.
     */
    private static final String ACTION_PREFIX = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590724511_ee0dc91523.PlaylistManager.";

    private static final String ACTION_LOAD          = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND        = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE          = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL        = ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_PREFIX     = ACTION_PREFIX + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED      = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED  = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED       = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED    = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR                = BROADCAST_PREFIX + "ERROR";

    private static final String EXTRA_PREFIX = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME                     = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_FILES_RES_ID                 = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID                = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID          = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID           = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID                  = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_STATUS                       = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING         = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS            = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    /**
     * Status is persisted here so that readStatus can report the last step even from a different
     * component or after the service instance is gone.
     */
    private static final String PREFS_NAME = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590724511_ee0dc91523.PlaylistManager";

    private static final String KEY_STATUS = "STATUS";

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread to cancel work in progress.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander playlistExpander;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static and shared by every instance in the process, so the current playlist outlives a
     * single service run; it is set only when a load or expand broadcast is sent.
     */
    private static Playlist loadedPlaylist;

    /**
     * Set on the main thread by a cancel request and checked by onHandleIntent between steps on
     * the worker thread.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager localBroadcastManager;


    public Audioplayer_1590724511_ee0dc91523_PlaylistManager() {
        super("Audioplayer_1590724511_ee0dc91523_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
     }

    @Override
    public void onDestroy() {  // Cancel any work that is still running.
        // A loader that is writing during SAVING is left running, so a save in progress is not
        // marked cancelled when the service is destroyed.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null) {
                if (playlistFile.isReading() || playlistFile.isWriting()) {
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel takes effect even
        // while onHandleIntent is busy with an earlier request. The cancel intent still goes to
        // super and reaches onHandleIntent later, where it is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                // As in onDestroy, a loader used for saving is not cancelled while the status is
                // SAVING.
                if (playlistFile != null && status != PlaylistStatus.SAVING) {
                      playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
     * Creates an intent that makes this service load the given playlist file, whatever its age.
     *
     * @see IntentService
     */

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590724511_ee0dc91523_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }


    /**
     * Every status change goes through here so the field and the stored value stay in step; commit
     * writes synchronously on the calling thread.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(KEY_STATUS, status);
    }


    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored by enum name; readStatus turns it back with valueOf, so renaming a
                // PlaylistStatus constant makes older stored values unreadable.
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }


    /**
     * Returns the playlist only when the read succeeded and the file is young enough; every other
     * path returns null after setting a status. For example, with maxFileAge 86,400,000 ms, a file
     * stamped 2 hours ago has age 7,200,000 and becomes FRESH; one stamped 30 hours ago gives
     * 108,000,000, becomes STALE and yields null.
     */
    private Playlist loadPlaylist(String filename, long maxFileAge /* milliseconds */) {

        Playlist playlist = null;
        // Assigned to the field before reading so that a cancel arriving meanwhile can mark this
        // loader cancelled.
        playlistFile = new Playlist.PlaylistLoader();

        if (playlistFile != null) {
            try {
                // The current time is taken before the read, so the time the read takes is not
                // counted in the file age.
                final java.util.Calendar now = java.util.Calendar.getInstance();
                final long millisecs = now.getTime().getTime();

                playlistFile.read(this, filename);
                // If the loader is cancelled, the status stays LOADING and null is returned. If it
                // failed, the status is set to ERROR_LOADING and null is returned.
                if (!(playlistFile.isCancelled() || playlistFile.isFailed())) {
                    final long fileAge = millisecs - playlistFile.timestamp;
                    // A negative age, meaning a timestamp in the future, counts as stale unless
                    // the age check is turned off by a maxFileAge of zero or less.
                    if ((maxFileAge <= 0) || ((fileAge >= 0) && (fileAge <= maxFileAge))) {
                        playlist = playlistFile.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService receives the playlist here, before the caller decides
                        // whether to broadcast it; a cancel found afterwards does not undo this.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistFile.isFailed()) {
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

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, a null filename or an empty filename skips the write and reports
        // ERROR_SAVING with the same filename.
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);

            // Replacing the loader field lets onDestroy and cancel requests see the writer, though
            // both leave it alone while the status is SAVING.
            playlistFile = new Playlist.PlaylistLoader(playlist);

            if (playlistFile != null) {
                try {
                    playlistFile.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    sendPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    sendError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(filename, null);
        }
    }

    /**
     * @see IntentService
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService passes intents here one at a time on a single worker thread, so a LOAD,
        // EXPAND or SAVE never overlaps another.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is missing the default limit is 24 hours (86,400,000 ms);
                // createLoadIntent always sets 0, which disables the limit.
                final long maxFileAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

                if ((filename != null) && (!"".equals(filename))) {
                    playlist = loadPlaylist(filename, maxFileAge);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendError(filename, null);
                    return;
                }
                // Making sure the loading hasn't been cancelled.
                if ((cancelled) || ((playlistFile != null) && (playlistFile.isCancelled())) || ((playlistExpander != null) && (playlistExpander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendError(filename, null);
                } else if (playlist != null) {
                    sendPlaylistLoaded(playlist, filename);
                } else {
                    sendPlaylistNotLoaded(filename);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // This local shadows the static field and reads the playlist set by an earlier
                // load or expand.
                final Playlist loadedPlaylist = Audioplayer_1590724511_ee0dc91523_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    final String playlistID = loadedPlaylist.id;
                    final Resources res = getResources();
                    // Each ID defaults to 0 when absent, so a caller must supply all four
                    // string-array resource IDs for the arrays below to be read.
                    final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off; a null filename still enables it, and
                    // savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = !("".equals(filename)) && (intent.getBooleanExtra(Audioplayer_1590724511_ee0dc91523_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false));

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, loadedPlaylist.id);
                        return;
                    } else if (res != null) {
                        playlistExpander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.title);
                        if (playlistExpander != null) {
                            final String[] files = res.getStringArray(filesResID);
                            final String[] titles = res.getStringArray(titlesResID);
                            final String[] descriptions = res.getStringArray(descriptionsResID);
                            final String[] trackTypes = res.getStringArray(trackTypesResID);

                            // Metadata that expand does not take is copied from the current
                            // playlist, so the expanded result keeps its description, image,
                            // author and link.
                            playlistExpander.description = loadedPlaylist.description;
                            playlistExpander.imageUrl = loadedPlaylist.imageUrl;
                            playlistExpander.author = loadedPlaylist.author;
                            playlistExpander.link = loadedPlaylist.link;

                            playlist = playlistExpander.expand(files, titles, descriptions, trackTypes).getPlaylist();
                        }
                    }

                    // A cancelled expander wins over any result it returned, so no expanded
                    // playlist is broadcast or saved.
                    if ((playlistExpander != null) && (playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlistID);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService gets the expanded playlist.
                        // sendPlaylistExpanded then makes the expanded one current.
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {
                            sendPlaylistExpanded(playlist);
                        }

                        // The save runs after the expanded broadcast, so the status moves
                        // EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendError(null, playlistID);
                    }
                } else {
                    // With no current playlist there is nothing to expand, and the error carries
                    // neither a filename nor an ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // This saves the static current playlist, so without a prior load or expand it is
                // null and savePlaylist reports ERROR_SAVING.
                savePlaylist(Audioplayer_1590724511_ee0dc91523_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand.
            }
        }
    }

    private void sendError(String filename, String playlistID) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status sent is the one set just before the call, which lets receivers tell loading,
        // expanding, saving and cancel errors apart.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    private void sendPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The playlist becomes current before the broadcast goes out, so a receiver that calls
            // getCurrentPlaylist sees the new one.
            Audioplayer_1590724511_ee0dc91523_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    private void sendPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Audioplayer_1590724511_ee0dc91523_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    private void sendPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void sendPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    // Static convenience functions.
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1590724511_ee0dc91523_PlaylistManager.loadedPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return Audioplayer_1590724511_ee0dc91523_PlaylistManager.loadedPlaylist;
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns UNKNOWN when no status has ever been stored.
        if ((prefs != null) && prefs.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading here and as saving in isSaving, so both report true during
        // an expand.
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

}
