/*
 * Runs playlist work for the player as an IntentService: LOAD reads a playlist file, EXPAND builds
 * a fuller playlist from string-array resources, and SAVE writes the current playlist, each
 * handled one at a time on the worker thread by onHandleIntent. CANCEL is acted on in
 * onStartCommand on the main thread, where it sets volatile flags and cancels the loader or
 * expander that the worker is using. Each step is recorded by setStatus, both in a field and in
 * SharedPreferences, so static getters can read it without a service instance. Results go out as
 * local broadcasts, and the static currentPlaylist is the playlist that EXPAND and SAVE operate
 * on.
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

public class Audioplayer_1590726906_ce5ffd72cf_PlaylistManager
    extends IntentService {
    public Audioplayer_1590726906_ce5ffd72cf_PlaylistManager() {
        super("Audioplayer_1590726906_ce5ffd72cf_PlaylistManager");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Save-after-expand flag, 1 or 0; it is cleared when the filename extra is empty or
            // SAVE_AFTER_EXPANDING is false or absent. A null filename with the flag true keeps it
            // at 1, and savePlaylist then reports ERROR_SAVING.
            int i = 1;
            String s = intent.getAction();
            if ("com.brirenex.lgumithatalahatuofln.Audioplayer_1590726906_ce5ffd72cf.PlaylistManager.action.LOAD".equals(s)) {
                setStatus(PlaylistStatus.LOADING);
                s = intent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");
                // The default of 86400000 ms is 24 hours and applies only when the extra is
                // missing; createLoadIntent sends 0, which turns the staleness check off.
                long l = intent.getLongExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (s != null && !"".equals(s)) {
                    Playlist playlist = loadPlaylist(s, l);
                    // Checked after loadPlaylist returns so that a CANCEL arriving during the read
                    // is reported as CANCELLED_LOADING, with the filename, even if a playlist was
                    // built.
                    if (cancelled || playlistLoader != null && playlistLoader.isCancelled() || playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(s, null);
                    } else
                    if (playlist != null) {
                        if (playlist != null) {
                            intent = new Intent();
                            intent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590726906_ce5ffd72cf.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intent.addCategory("android.intent.category.DEFAULT");
                            // Set before the broadcast so receivers calling getCurrentPlaylist see
                            // the new playlist.
                            currentPlaylist = playlist;
                            intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", s);
                            intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcaster.sendBroadcast(intent);
                        }
                    } else {
                        // STATUS carries whatever loadPlaylist left. That is STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        intent = new Intent();
                        intent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590726906_ce5ffd72cf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intent.addCategory("android.intent.category.DEFAULT");
                        intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS", status.name());
                        intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", s);
                        broadcaster.sendBroadcast(intent);
                    }
                } else {
                    // A null or empty filename fails at once; a null name is left out of the ERROR
                    // broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(s, null);
                }
            } else
            if ("com.brirenex.lgumithatalahatuofln.Audioplayer_1590726906_ce5ffd72cf.PlaylistManager.action.EXPAND".equals(s)) {
                // Set before current is checked, so isLoading and isSaving both report true while
                // this branch runs.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist current = currentPlaylist;
                if (current != null) {
                    String s1 = current.id;
                    // All four array resource ids must be supplied, because 0, the default, is not
                    // a resource id that getStringArray can resolve.
                    int k = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID", 0);
                    int i1 = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int j1 = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int k1 = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String s2 = intent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");
                    if ("".equals(s2) || !intent.getBooleanExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
                        i = 0;
                    Playlist expanded = null;
                    Resources resources = null;
                    // A cancel that arrived before expansion began returns here without creating
                    // an expander.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.id);
                        return;
                    } else
                    if (current != null && (resources = getResources()) != null) {
                        // Stored in the volatile field so that a CANCEL handled on the main thread
                        // can call cancel() on it while expand runs here.
                        playlistExpander = new Playlist.PlaylistExpander(current.id, current.title);
                        if (playlistExpander != null) {
                            String as[] = resources.getStringArray(k);
                            String as1[] = resources.getStringArray(i1);
                            String as2[] = resources.getStringArray(j1);
                            String as3[] = resources.getStringArray(k1);
                            Playlist.PlaylistExpander playlistexpander = playlistExpander;
                            // Metadata is copied from the current playlist so the expanded one
                            // keeps its description, author, image and link.
                            playlistexpander.description = current.description;
                            playlistexpander.author = current.author;
                            playlistexpander.imageUrl = current.imageUrl;
                            playlistexpander.link = current.link;
                            // The arrays are passed in the order of the FILES, TITLES,
                            // DESCRIPTIONS and TRACK_TYPES resource ids.
                            expanded = playlistexpander.expand(as, as1, as2, as3).getPlaylist();
                        } else {
                            expanded = null;
                        }
                    }
                    // A cancel during expand discards the result as CANCELLED_EXPANDING; the
                    // cancelled flag by itself is not checked again here.
                    if (playlistExpander == null || !playlistExpander.isCancelled()) {
                        if (expanded != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // Receives the expanded playlist.
                            AudioService.onPlaylistExpanded(expanded);
                            if (expanded != null) {
                                intent = new Intent();
                                intent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590726906_ce5ffd72cf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                intent.addCategory("android.intent.category.DEFAULT");
                                // Replaced before the broadcast, so receivers and a later SAVE get
                                // the expanded playlist.
                                currentPlaylist = expanded;
                                intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                                broadcaster.sendBroadcast(intent);
                            }
                            // Saving happens after PLAYLIST_EXPANDED is sent, so the stored status
                            // then moves on from EXPANDED to SAVING and SAVED or ERROR_SAVING.
                            if (i != 0)
                                savePlaylist(expanded, s2);
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            // s1 was taken from current before expansion, so the error names the
                            // playlist that was being expanded.
                            broadcastError(null, s1);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, s1);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else
            if ("com.brirenex.lgumithatalahatuofln.Audioplayer_1590726906_ce5ffd72cf.PlaylistManager.action.SAVE".equals(s)) {
                // Saves whatever currentPlaylist holds; a null playlist or an empty or missing
                // filename ends in ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                s = intent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, s);
            }
            // CANCEL is handled in onStartCommand
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL can reach a LOAD or EXPAND
     * already running on the worker thread. A loader in SAVING status is left alone so that a
     * write in progress can finish.
     */
    @Override
    public int onStartCommand(Intent intent, int i, int j) {
        if (intent != null) {
            String s = intent.getAction();
            if ("com.brirenex.lgumithatalahatuofln.Audioplayer_1590726906_ce5ffd72cf.PlaylistManager.action.CANCEL".equals(s)) {
                cancelled = true;
                if (playlistLoader != null && status != PlaylistStatus.SAVING)
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();
                stopSelf();
            }
        }
        // CANCEL is also queued by the superclass, but onHandleIntent has no branch for it, so it
        // does nothing there.
        return super.onStartCommand(intent, i, j);
    }

    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or interrupted. All but
     * a cancel change the status here; an interrupted load gives ERROR_LOADING.
     */
    private Playlist loadPlaylist(String s, long l) {
        playlistLoader = new Playlist.PlaylistLoader();
        Playlist.PlaylistLoader loader = playlistLoader;
        Playlist playlist = null;
        if (loader != null) {
            PlaylistStatus playliststatus;
            try {
                // The time is taken before the read, so the age is measured from when loading
                // began.
                long l1 = System.currentTimeMillis();
                playlistLoader.read(this, s);
                if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                    // Age = now − timestamp. With a max of 86400000 and a file written 90000000 ms
                    // earlier, the age of 90000000 exceeds the max and the result is STALE; a
                    // timestamp in the future gives a negative age and is also STALE.
                    l1 -= playlistLoader.timestamp;
                    // a non-positive maximum age disables the staleness check
                    if (l > 0L && (l1 < 0L || l1 > l)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = playlistLoader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // Called before the caller's cancel check and before currentPlaylist is
                    // updated.
                    AudioService.onPlaylistLoaded(playlist);
                } else
                if (playlistLoader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            }
            catch(FileNotFoundException filenotfoundexception) {
                playliststatus = PlaylistStatus.NOT_FOUND;
            }
            catch(IOException ioexception) {
                ioexception.printStackTrace();
                playliststatus = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(playliststatus);
        }
        return playlist;
    }

    /**
     * Creates a writing loader in the shared field with status SAVING, which both the CANCEL
     * handling and onDestroy skip. Success gives SAVED and PLAYLIST_SAVED; a null playlist, a null
     * or empty name, or an IOException gives ERROR_SAVING and an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String s) {
        if (playlist != null && s != null && !"".equals(s)) {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null)
                return;
            try {
                playlistLoader.write(this, s);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590726906_ce5ffd72cf.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", s);
                broadcaster.sendBroadcast(intent);
                return;
            }
            catch(IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(s, null);
    }

    /**
     * The status extra comes from the field, so callers must call setStatus first, as each caller
     * here does. Null filename or id arguments are left out of the intent.
     */
    private void broadcastError(String s, String s1) {
        Intent intent = new Intent();
        intent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590726906_ce5ffd72cf.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS", status.name());
        if (s != null)
            intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", s);
        if (s1 != null)
            intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", s1);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * The field serves this instance across threads; the preference copy serves getStatus after
     * the service is gone.
     */
    private void setStatus(PlaylistStatus playliststatus) {
        status = playliststatus;
        saveStatus("STATUS", playliststatus);
    }

    private void saveStatus(String s, PlaylistStatus playliststatus) {
        SharedPreferences sharedpreferences = getSharedPreferences("com.brirenex.lgumithatalahatuofln.Audioplayer_1590726906_ce5ffd72cf.PlaylistManager", 0);
        if (sharedpreferences != null) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null) {
                editor.putString(s, playliststatus.name());
                // commit writes synchronously, so a getStatus call made just after already sees
                // the new value.
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any intent is handled, because every broadcast goes through it;
        // LocalBroadcastManager delivers only to receivers registered with it in this process.
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cancels only work that is still running: a loader that is reading or writing, unless status
     * is SAVING, and an expander that is pending or running.
     */
    @Override
    public void onDestroy() {
        PlaylistStatus playliststatus = status;
        if (playliststatus != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isReading() || playlistLoader.isWriting()))
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();
        super.onDestroy();
    }

    /**
     * A max age of 0 turns off the staleness check, so any readable file loads whatever its age.
     */
    static Intent createLoadIntent(Context context, String s) {
        Intent intent = new Intent("com.brirenex.lgumithatalahatuofln.Audioplayer_1590726906_ce5ffd72cf.PlaylistManager.action.LOAD", null, context, Audioplayer_1590726906_ce5ffd72cf_PlaylistManager.class);
        intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", s);
        intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Static, so the playlist outlives service instances; LOAD and EXPAND set it, and SAVE and
     * EXPAND read it.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * True during EXPANDING as well as SAVING.
     */
    static boolean isSaving(ContextWrapper contextwrapper) {
        PlaylistStatus playliststatus = getStatus(contextwrapper);
        return playliststatus == PlaylistStatus.SAVING || playliststatus == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper contextwrapper) {
        PlaylistStatus playliststatus = getStatus(contextwrapper);
        return playliststatus == PlaylistStatus.LOADING || playliststatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextwrapper) {
        return getStatus(contextwrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Reads the stored status, so it works without a service instance and returns UNKNOWN if no
     * status was ever stored. valueOf throws IllegalArgumentException if the stored string is not
     * a PlaylistStatus name.
     */
    static PlaylistStatus getStatus(ContextWrapper contextwrapper) {
        PlaylistStatus playliststatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedpreferences = contextwrapper.getSharedPreferences("com.brirenex.lgumithatalahatuofln.Audioplayer_1590726906_ce5ffd72cf.PlaylistManager", 0);
        if (sharedpreferences != null && sharedpreferences.contains("STATUS"))
            return PlaylistStatus.valueOf(sharedpreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        else
            return playliststatus;
    }

    /**
     * The prefix begins every action and broadcast name used by this service.
     */
    public static String getActionPrefix() {
        return "com.brirenex.lgumithatalahatuofln.Audioplayer_1590726906_ce5ffd72cf.PlaylistManager.";
    }

    /**
     * Written on the main thread by CANCEL and read on the worker thread; it is never reset within
     * an instance.
     */
    private volatile boolean cancelled;
    private android.support.v4.content.LocalBroadcastManager broadcaster;
    private static Playlist currentPlaylist = null;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile Playlist.PlaylistLoader playlistLoader;
    /**
     * Starts as UNKNOWN, which is what broadcastError would send if it were called before any
     * setStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

}
