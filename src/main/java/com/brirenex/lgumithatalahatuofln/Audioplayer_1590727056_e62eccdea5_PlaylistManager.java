/*
 * Runs playlist work on the IntentService worker thread, one intent at a time. LOAD reads a
 * playlist file and checks its age. EXPAND builds a fuller playlist from the in-memory one plus
 * four string-array resources, and may then save it. SAVE writes the in-memory playlist to a file.
 * Each outcome is recorded as a PlaylistStatus, both in a field and in shared preferences, so the
 * static helpers can read it from other components without a service reference. Results go out as
 * local broadcasts, and the playlist itself is kept in a static field that receivers read through
 * getLoadedPlaylist.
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

public class Audioplayer_1590727056_e62eccdea5_PlaylistManager extends IntentService
{
    /**
     * Shared by every instance and by callers through getLoadedPlaylist and setLoadedPlaylist. A
     * successful LOAD or EXPAND replaces it, and SAVE writes whatever it holds.
     */
    private static Playlist loadedPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread. This in-memory copy starts at UNKNOWN, while the persisted copy
     * keeps whatever was last written.
     */
    private volatile PlaylistStatus status;
    /**
     * Replaced on every load and save, so a cancel reaches only the most recent loader; cancelling
     * works by setting its state to CANCELLED.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and not cleared in this class, so once it is set, every later
     * LOAD or EXPAND handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Assigned in onCreate; every broadcast goes through it, so none can be sent before onCreate
     * has run.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1590727056_e62eccdea5_PlaylistManager()
    {
        super("Audioplayer_1590727056_e62eccdea5_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }

    /**
     * MAX_AGE_MILLISECS is put as 0, which turns off the age check in loadPlaylist, so a file of
     * any age is accepted.
     */
    static Intent createLoadIntent(Context from, String filename)
    {
        Intent intent = new Intent("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727056_e62eccdea5.PlaylistManager.action.LOAD", null, from, Audioplayer_1590727056_e62eccdea5_PlaylistManager.class);
        intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns the playlist only when it was read and is fresh, and null otherwise. Every outcome
     * except cancel is recorded through setStatus.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        this.loader = new Playlist.PlaylistLoader();

        if(this.loader != null)
        {
            long now;
            long age;
            PlaylistStatus status;
            Playlist p = null;

            try
            {
                // Taken before the read, so the age is measured against the moment the read
                // started.
                now = System.currentTimeMillis();
                this.loader.read(this, filename);

                // A cancelled load leaves the status untouched, and a failed one is recorded as ERROR_LOADING
                if(this.loader.isCancelled())
                    return null;

                if(this.loader.isFailed())
                {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);

                    return null;
                }

                age = now - this.loader.timestamp;

                // Only a positive maxAgeMillis enables the check, and a timestamp in the future
                // (negative age) also counts as stale. Example: with 86,400,000 and a timestamp
                // 90,000,000 ms before now, age 90,000,000 exceeds the limit and the result is
                // STALE; with 0 the age is ignored.
                if((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis)))
                {
                    this.setStatus(PlaylistStatus.STALE);

                    return null;
                }

                // FRESH is recorded and AudioService is told before returning, so the cancel check
                // in onHandleIntent can still overwrite FRESH with CANCELLED_LOADING.
                p = this.loader.createPlaylist(this);
                this.setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(p);

                return p;
            }
            catch(FileNotFoundException e)
            {
                // FileNotFoundException is a subclass of IOException, so its catch must come first
                // for a missing file to be recorded as NOT_FOUND rather than ERROR_LOADING.
                status = PlaylistStatus.NOT_FOUND;
            }
            catch(IOException e)
            {
                e.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
            }

            // Only the two exception paths reach here, and p is still null, so null is returned.
            this.setStatus(status);

            return p;
        }

        return null;
    }

    /**
     * Reads the private preferences file (mode 0) that saveStatusToPrefs writes, so it works from
     * any component that has a Context. It gives UNKNOWN when no status has been stored yet. The
     * stored text goes back through valueOf, which throws IllegalArgumentException for a name that
     * is not a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs;

        prefs = context.getSharedPreferences("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727056_e62eccdea5.PlaylistManager", 0);

        if((prefs != null) && prefs.contains("STATUS"))

            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    /**
     * Every action and broadcast name of this service starts with this text, for example the names
     * ending in action.LOAD or broadcast.ERROR; the extras use a different prefix.
     */
    public static String getActionPrefix()
    {
        return("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727056_e62eccdea5.PlaylistManager.");
    }

    /**
     * Places a playlist for a later EXPAND or SAVE, both of which read this field rather than a
     * file.
     */
    static void setLoadedPlaylist(Playlist p)
    {
        Audioplayer_1590727056_e62eccdea5_PlaylistManager.loadedPlaylist = p;
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an ERROR
     * broadcast, before any file is touched. Otherwise it records SAVING, wraps p in a new loader
     * and writes it. While the status is SAVING, onStartCommand and onDestroy leave that loader
     * alone. The save ends in SAVED with a PLAYLIST_SAVED broadcast, or in ERROR_SAVING with an
     * ERROR broadcast.
     */
    private void savePlaylist(Playlist p, String filename)
    {
        if((p == null) || (filename == null) || "".equals(filename))
        {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);

            return;
        }

        this.setStatus(PlaylistStatus.SAVING);

        this.loader = new Playlist.PlaylistLoader(p);

        if(this.loader == null)
            return;

        try
        {
            this.loader.write(this, filename);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastPlaylistSaved(filename);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        }
    }

    /**
     * Keeps the field and the persisted copy in step. broadcastError reads the field, so setStatus
     * must be called before it.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        this.saveStatusToPrefs("STATUS", status);
    }

    /**
     * Sent only after a write finished without an IOException; the filename lets receivers tell
     * which save completed.
     */
    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent;

        intent = new Intent();
        intent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727056_e62eccdea5.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);

        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so by the time setStatus returns, readStatus already sees the
     * new value. A null preferences object or editor skips the write silently, leaving the field
     * and the stored value different.
     */
    private void saveStatusToPrefs(String name, PlaylistStatus status)
    {
        SharedPreferences prefs;
        SharedPreferences.Editor e;

        prefs = this.getSharedPreferences("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727056_e62eccdea5.PlaylistManager", 0);

        if(prefs == null)
            return;

        e = prefs.edit();

        if(e != null)
        {
            e.putString(name, status.name());
            e.commit();
        }
    }

    /**
     * The STATUS extra is the current status field and tells receivers which failure or cancel
     * happened. The filename and playlist id are added only when non-null, so receivers must cope
     * with their absence.
     */
    private void broadcastError(String filename, String id)
    {
        Intent intent;

        intent = new Intent();
        intent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727056_e62eccdea5.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS", this.status.name());

        if(filename != null)
            intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);

        if(id != null)
            intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", id);

        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getLoadedPlaylist()
    {
        return(Audioplayer_1590727056_e62eccdea5_PlaylistManager.loadedPlaylist);
    }

    /**
     * Judged from the persisted status, so it reflects the last recorded state even when no
     * service instance is running.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return(Audioplayer_1590727056_e62eccdea5_PlaylistManager.readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * True from the moment a LOAD or EXPAND records its start until it records an outcome.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = Audioplayer_1590727056_e62eccdea5_PlaylistManager.readStatus(context);

        return((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * True for SAVING or EXPANDING; an EXPAND with SAVE_AFTER_EXPANDING passes through both
     * states.
     */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = Audioplayer_1590727056_e62eccdea5_PlaylistManager.readStatus(context);

        return((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Obtained here because the service's Context is usable only once the service has been
        // created.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A loader that is still reading or writing is marked CANCELLED, except while SAVING, so a
        // write in progress is not cut off. A running or pending expander is cancelled as well.
        if((this.status != PlaylistStatus.SAVING) && (this.loader != null) && (this.loader.isReading() || this.loader.isWriting()))

            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

        if((this.expander != null) && (this.expander.isRunning() || this.expander.isPending()))
            this.expander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if(intent != null)
        {
            final String action = intent.getAction();

            if("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727056_e62eccdea5.PlaylistManager.action.LOAD".equals(action))
            {
                String filename;
                long maxAgeMillis;
                Playlist p;

                // Recorded first so that isLoadingOrExpanding reports true while the read runs.
                this.setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");
                // Without the extra, the limit defaults to 24*60*60*1000 = 86,400,000 ms, one day.
                maxAgeMillis = intent.getLongExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);

                // An absent or empty filename fails at once with ERROR_LOADING, before any read.
                if((filename == null) || "".equals(filename))
                {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);

                    return;
                }

                p = this.loadPlaylist(filename, maxAgeMillis);

                // Cancellation is checked after loading and wins over any result: even a playlist
                // read in full ends as CANCELLED_LOADING, replacing the status loadPlaylist
                // recorded.
                if(this.cancelled || ((this.loader != null) && this.loader.isCancelled()) || ((this.expander != null) && this.expander.isCancelled()))
                {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(filename, null);

                    return;
                }

                // On success the broadcast carries only the filename and the playlist id; the
                // playlist itself is read from the static field.
                if(p != null)
                {
                    if(p != null)
                    {
                        Intent i = new Intent();
                        i.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727056_e62eccdea5.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);

                        // Kept so that receivers of the broadcast can fetch the playlist itself
                        Audioplayer_1590727056_e62eccdea5_PlaylistManager.loadedPlaylist = p;

                        i.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
                        i.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", p.id);

                        this.broadcastManager.sendBroadcast(i);
                    }

                    return;
                }

                // Reached when loadPlaylist returned null without a cancel, so the STATUS extra
                // carries STALE, NOT_FOUND or ERROR_LOADING.
                Intent i = new Intent();
                i.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727056_e62eccdea5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS", this.status.name());
                i.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
                this.broadcastManager.sendBroadcast(i);

                return;
            }
            else if("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727056_e62eccdea5.PlaylistManager.action.EXPAND".equals(action))
            {
                Playlist original;
                Resources r;
                Playlist expanded;
                String[] files;
                String[] titles;
                String[] desc;
                String[] trackTypes;
                String filename;
                boolean saveAfterExpanding;
                String id;

                this.setStatus(PlaylistStatus.EXPANDING);
                id = null;

                // EXPAND works on the in-memory playlist, not on a file, so a LOAD or
                // setLoadedPlaylist must come first; otherwise it ends in ERROR_EXPANDING.
                original = Audioplayer_1590727056_e62eccdea5_PlaylistManager.loadedPlaylist;

                if(original == null)
                {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);

                    return;
                }

                id = original.id;
                r = this.getResources();
                expanded = null;

                // All four ids must be supplied. A missing extra gives 0, and getStringArray(0)
                // throws Resources.NotFoundException.
                int filesId = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesId = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descId = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesId = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                filename = intent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");

                // A save follows only when SAVE_AFTER_EXPANDING is true and the filename is not
                // empty; savePlaylist still rejects a null filename.
                saveAfterExpanding = (! "".equals(filename)) && intent.getBooleanExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                // A CANCEL that arrived before expanding began stops here, and the ERROR broadcast
                // carries the original playlist's id.
                if(this.cancelled)
                {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, original.id);
                    return;
                }
                else if((original == null) || (r == null))
                {
                }
                else
                {
                    // The expander starts from the original's id and title, then receives its
                    // author, link, description and image URL before expand runs.
                    this.expander = new Playlist.PlaylistExpander(original.id, original.title);

                    if(this.expander == null)
                    {
                    }
                    else
                    {
                        files = r.getStringArray(filesId);
                        titles = r.getStringArray(titlesId);
                        desc = r.getStringArray(descId);
                        trackTypes = r.getStringArray(trackTypesId);
                        this.expander.author = original.author;
                        this.expander.link = original.link;
                        this.expander.description = original.description;
                        this.expander.imageUrl = original.imageUrl;
                        expanded = this.expander.expand(files, titles, desc, trackTypes).getPlaylist();
                    }
                }

                // A cancel during expand takes precedence over any result it produced.
                if((this.expander != null) && this.expander.isCancelled())
                {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, id);

                    return;
                }

                // On success the status, AudioService and the static field are all updated before
                // any save. When a save follows, the status moves from EXPANDED to SAVING, then to
                // SAVED or ERROR_SAVING.
                if(expanded != null)
                {
                    this.setStatus(PlaylistStatus.EXPANDED);
                    // The playlist passed here is the expanded one.
                    AudioService.onPlaylistExpanded(expanded);

                    if(expanded != null)
                    {
                        Intent i = new Intent();
                        i.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727056_e62eccdea5.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);

                        // Kept so that receivers of the broadcast can fetch the playlist itself
                        Audioplayer_1590727056_e62eccdea5_PlaylistManager.loadedPlaylist = expanded;

                        i.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                        this.broadcastManager.sendBroadcast(i);
                    }

                    if(saveAfterExpanding)

                        this.savePlaylist(expanded, filename);
                }
                else
                {
                    // Reached when no expanded playlist was produced.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, id);
                }

                return;
            }
            else if("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727056_e62eccdea5.PlaylistManager.action.SAVE".equals(action))
            {
                // Writes whatever the static field holds: the last loaded or expanded playlist, or
                // one placed by setLoadedPlaylist.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(Audioplayer_1590727056_e62eccdea5_PlaylistManager.loadedPlaylist, intent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME"));

                return;
            }
            else if("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727056_e62eccdea5.PlaylistManager.action.CANCEL".equals(action))
            {
                // CANCEL has already been acted on in onStartCommand; here it is only taken off
                // the queue.
                return;
            }
        }
    }

    /**
     * Runs on the main thread for each start request before the intent is queued, so CANCEL
     * reaches the work in progress instead of waiting behind it. It sets the flag the worker
     * checks, marks the loader CANCELLED unless a save is running, cancels the expander and asks
     * the service to stop. The intent is still passed to super, which queues it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(intent != null)
        {
            final String action = intent.getAction();

            if("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727056_e62eccdea5.PlaylistManager.action.CANCEL".equals(action))
            {
                this.cancelled = true;

                if((this.loader != null) && (this.status != PlaylistStatus.SAVING))
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

                if(this.expander != null)
                    this.expander.cancel();

                this.stopSelf();
            }
        }

        return(super.onStartCommand(intent, flags, startId));
    }
}
