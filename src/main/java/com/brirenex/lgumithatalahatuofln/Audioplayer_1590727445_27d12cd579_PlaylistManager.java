/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * driven by intent actions, and reports each outcome through local broadcasts. Every status change
 * is written both to an instance field and to shared preferences, so the static
 * isLoadingOrExpanding, isSavingOrExpanding and isExpanding checks work without a service
 * instance. Loading and expanding store their result in the static current playlist, which later
 * expand and save requests read, so a load normally has to come first. Cancel intents are acted on
 * in onStartCommand on the main thread, where they flag the running loader or expander instead of
 * waiting in the queue.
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

public class Audioplayer_1590727445_27d12cd579_PlaylistManager extends IntentService
{
    /**
     * Names both the preferences file that holds the stored status and, through getPrefix, the
     * start of every action and broadcast string.
     */
    private static final String PREFS = "com.example.lgumithatalahatuofln.Audioplayer_1590727445_27d12cd579.PlaylistManager";
    
    /**
     * getPrefix can be called from this static initializer because PREFS is a compile-time
     * constant and is already set; the actions become PREFS plus ".action.LOAD" and so on.
     */
    private static final String ACTION_BASE = getPrefix() + "action" + '.';
    private static final String ACTION_LOAD = ACTION_BASE + "LOAD";
    static final String ACTION_SAVE = ACTION_BASE + "SAVE";
    static final String ACTION_CANCEL = ACTION_BASE + "CANCEL";
    public static final String ACTION_EXPAND = ACTION_BASE + "EXPAND";
    
    /**
     * Broadcast actions are PREFS plus ".broadcast" and an event suffix, e.g. ".broadcast.ERROR".
     */
    private static final String BROADCAST_BASE = getPrefix() + "broadcast";
    static final String BROADCAST_ERROR = BROADCAST_BASE + ".ERROR";
    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE +
                                                           ".PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE +
                                                           ".PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE +
                                                           ".PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE +
                                                           ".PLAYLIST_EXPANDED";
  
    private static final String EXTRA_BASE = "com.example.lgumithatalahatuofln.PlaylistManager.extra.";
    public static final String EXTRA_FILENAME =
                                    EXTRA_BASE + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
                                    EXTRA_BASE + "MAX_AGE_MILLISECS";
    /**
     * Serves as the preferences key for the stored status and, appended to EXTRA_BASE, as the
     * extra that carries a status name in broadcasts.
     */
    private static final String STATUS = "STATUS";
    static final String EXTRA_STATUS = EXTRA_BASE +
                                       STATUS;
    public static final String EXTRA_PLAYLIST_ID =
                                    EXTRA_BASE + "PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID =
                                    EXTRA_BASE + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
                                    EXTRA_BASE + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
                                    EXTRA_BASE + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
                                    EXTRA_BASE + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
                                    EXTRA_BASE + "SAVE_AFTER_EXPANDING";
    
    /**
     * Static, so the playlist from the last successful load or expand is shared by every instance
     * in the process and outlives each service run; expand and save read it.
     */
    private static Playlist currentPlaylist = null;
    
    /**
     * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
     * hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent and never cleared here, so it holds for every later request this
     * instance handles.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Shared by loading and saving; kept in a field so onStartCommand and onDestroy can mark it
     * cancelled while the worker is inside read.
     */
    private volatile Playlist.PlaylistLoader task;
    /**
     * The expander of the last expand request, kept so a cancel or onDestroy can stop it.
     */
    private volatile Playlist.PlaylistExpander expander;
    
    public Audioplayer_1590727445_27d12cd579_PlaylistManager()
    {
        super("Audioplayer_1590727445_27d12cd579_PlaylistManager");
    }
    
    static Intent createLoadIntent(final Context context, final String filename)
    {
        final Intent intent = new Intent(ACTION_LOAD, null,
                                         context, Audioplayer_1590727445_27d12cd579_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // An explicit 0 replaces onHandleIntent's one-day default and turns the age check off,
        // since any maxAgeMillisecs of 0 or less accepts the file.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        
        return intent;
    }
    
    /**
     * Returns null unless the load finished and passed the age check. Status is then NOT_FOUND,
     * ERROR_LOADING or STALE. It stays LOADING if the loader reports cancelled without throwing.
     */
    private Playlist loadPlaylist(final String filename,
                                  final long maxAgeMillisecs)
    {
        Playlist playlist = null;
        task = new Playlist.PlaylistLoader();
        
        if (null != task)
        {
            try
            {
                // Taken before read, so the age is measured from the moment the load began.
                final long loadTime = System.currentTimeMillis();
                task.read(this, filename);
                
                if (!task.isCancelled() && !task.isFailed())
                {
                    // With maxAgeMillisecs 86,400,000 and task.timestamp 3,600,000 ms before
                    // loadTime, currentAge is 3,600,000 and the playlist is accepted.
                    final long currentAge = loadTime - task.timestamp;
                    
                    // A timestamp later than loadTime gives a negative age, which counts as STALE
                    // whenever the age check is on.
                    if (maxAgeMillisecs <= 0L || (0L <= currentAge && currentAge <= maxAgeMillisecs))
                    {
                        playlist = task.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears about the playlist here, before onHandleIntent checks
                        // for cancellation and stores it as current.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (task.isFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (final FileNotFoundException fnfe)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (final IOException ioe)
            {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }
    
    public static String getPrefix()
    {
        return PREFS +
               '.';
    }
    
    /**
     * Reads the stored status, not the instance field, so any component holding a ContextWrapper
     * can ask while the worker runs; the two checks below work the same way.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper cw)
    {
        final PlaylistStatus status = Audioplayer_1590727445_27d12cd579_PlaylistManager.readStatus(cw);
        return PlaylistStatus.LOADING == status ||
               PlaylistStatus.EXPANDING == status;
    }
    
    static boolean isSavingOrExpanding(final ContextWrapper cw)
    {
        final PlaylistStatus status = Audioplayer_1590727445_27d12cd579_PlaylistManager.readStatus(cw);
        return PlaylistStatus.SAVING == status ||
               PlaylistStatus.EXPANDING == status;
    }
    
    static boolean isExpanding(final ContextWrapper cw)
    {
        final PlaylistStatus status = Audioplayer_1590727445_27d12cd579_PlaylistManager.readStatus(cw);
        return PlaylistStatus.EXPANDING == status;
    }
    
    static void setCurrentPlaylist(final Playlist playlist)
    {
        Audioplayer_1590727445_27d12cd579_PlaylistManager.currentPlaylist = playlist;
    }
    
    static Playlist getCurrentPlaylist()
    {
        return Audioplayer_1590727445_27d12cd579_PlaylistManager.currentPlaylist;
    }
    
    private void savePlaylist(final Playlist playlist,
                              final String filename)
    {
        // A null playlist or a null or empty filename skips writing and goes straight to
        // ERROR_SAVING.
        if (null != playlist && null != filename && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // Reuses the task field. A cancel arriving during a save and onDestroy leave this
            // saver running while status is SAVING.
            task = new Playlist.PlaylistLoader(playlist);
            
            if (null != task)
            {
                try
                {
                    task.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    // Returning here keeps the success path out of the shared error tail below,
                    // which also handles a failed write.
                    return;
                }
                catch (final IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }
        }
        
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, (String) null);
    }
    
    static PlaylistStatus readStatus(final ContextWrapper cw)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = cw.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        
        // A missing key yields UNKNOWN; a stored value that is not a PlaylistStatus constant name
        // makes valueOf throw IllegalArgumentException.
        if (null != prefs && prefs.contains(STATUS))
        {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        
        return status;
    }
    
    private void writeStatus(final String name, final PlaylistStatus status)
    {
        final SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        
        if (null != prefs)
        {
            final SharedPreferences.Editor editor = prefs.edit();
            
            if (null != editor)
            {
                editor.putString(name, status.name());
                // commit writes synchronously, so the new status is stored before any broadcast
                // that follows a setStatus call is sent.
                editor.commit();
            }
        }
    }
    
    private void setStatus(final PlaylistStatus status)
    {
        this.status = status;
        writeStatus(STATUS, status);
    }
    
    private void broadcastError(final String filename,
                                final String playlistId)
    {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the current status field, so callers set the failing status first; every caller in
        // this class does.
        intent.putExtra(EXTRA_STATUS, status.name());
        
        if (null != filename)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        
        if (null != playlistId)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        
		broadcastManager.sendBroadcast(intent);
    }
    
    private void broadcastPlaylistSaved(final String filename)
    {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
    }
    
    @Override
	public void onCreate()
	{
		super.onCreate();
		// Created before any intent is handled; all result broadcasts go through it and stay
		// within this app's process.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
    
    @Override
    public void onDestroy()
    {
        // A loader writing during SAVING is left to finish; otherwise an active read or write is
        // marked CANCELLED as the service goes away.
        if (!(PlaylistStatus.SAVING == status) && (null != task))
        {
            if (task.isReading() || task.isWriting())
            {
                task.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        
        if (null != expander)
        {
            // Only an expander still pending or running is cancelled.
            if (expander.isPending() || expander.isRunning())
            {
                expander.cancel();
            }
        }
        
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(final Intent intent)
    {
        if (null != intent)
        {
            final String action = intent.getAction();
            
            if (ACTION_LOAD.equals(action))
            {
                // Stored before any check, so the static status checks report a load at once, even
                // for a request that then fails on its filename.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, files older than DateUtils.DAY_IN_MILLIS count as STALE;
                // createLoadIntent sends 0 instead.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                                                 DateUtils.DAY_IN_MILLIS);
                
                if (null == filename || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, (String) null);
                    return;
                }
                
                final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                
                // Cancellation wins over any result: a flagged service, a cancelled loader or a
                // cancelled expander ends as CANCELLED_LOADING, even when loadPlaylist returned a
                // playlist, which is then not stored as current.
                if (cancelled ||
                    (null != task && task.isCancelled()) ||
                    (null != expander && expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, (String) null);
                    return;
                }
                
                if (null != playlist)
                {
                    if (null != playlist)
                    {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The playlist becomes current before the broadcast, so receivers calling
                        // getCurrentPlaylist see it.
                        setCurrentPlaylist(playlist);
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		                broadcastManager.sendBroadcast(broadcast);
                    }
                }
                else
                {
                    final Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status name tells receivers why nothing was loaded, e.g. STALE after a
                    // failed age check or NOT_FOUND for a missing file.
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
		            broadcastManager.sendBroadcast(broadcast);
                }
            } // end if (ACTION_LOAD.equals(action))
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the static current playlist; without one the request ends in
                // ERROR_EXPANDING.
                final Playlist playlist = getCurrentPlaylist();
                String playlistId = null;
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                String filename = null;
                boolean saveAfterExpanding = false;
                Playlist expandedPlaylist = null;
                
                if (null != playlist)
                {
                    playlistId = playlist.id;
                    // Each resource id is 0 when its extra is missing, and getStringArray throws
                    // Resources.NotFoundException for an id it cannot find, which nothing here
                    // catches.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    
                    // Only an empty filename blocks saving; a null filename lets the flag through,
                    // and savePlaylist then ends in ERROR_SAVING.
                    if (!"".equals(filename))
                    {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                                                                    false);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                    return;
                }
                
                // A cancel received earlier in this instance's life stops the expand before any
                // resources are read.
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError((String) null, playlist.id);
                    return;
                }
                else if (null != playlist)
                {
                    final Resources res = getResources();
                    
                    if (null != res)
                    {
                        // Stored in the field before expanding so a cancel on the main thread can
                        // reach it while expand runs.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        
                        if (null != expander)
                        {
                            final String[] files = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descriptions = res.getStringArray(descriptionsResId);
                            final String[] trackTypes = res.getStringArray(trackTypesResId);
                            
                            // Metadata is copied from the current playlist; only the track arrays
                            // come from resources.
                            expander.description = playlist.description;
                            expander.imageUrl = playlist.imageUrl;
                            expander.author = playlist.author;
                            expander.link = playlist.link;
                            expandedPlaylist = expander.expand(files,
                                                                  titles,
                                                                  descriptions,
                                                                  trackTypes).getPlaylist();
                        }
                        
                    }
                }
                
                // A cancel during expand discards its result, even a non-null one.
                if (null != expander && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError((String) null, playlistId);
                    return;
                }
                
                if (null != expandedPlaylist)
                {
                    // Order is status, AudioService, current playlist with broadcast, then an
                    // optional save; after a save the stored status becomes SAVED or ERROR_SAVING
                    // instead of EXPANDED.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    
                    if (null != expandedPlaylist)
                    {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(expandedPlaylist);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                    
                    if (saveAfterExpanding)
                    {
                        savePlaylist(expandedPlaylist, filename);
                    }
                    
                    return;
                }
                
                // Reached when resources were unavailable or the expander produced no playlist.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError((String) null, playlistId);
            } // end else if (ACTION_EXPAND.equals(action))
            else if (ACTION_SAVE.equals(action))
            {
                // savePlaylist sets SAVING again and ends in ERROR_SAVING if there is no current
                // playlist.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // cancellation is handled in onStartCommand
            }
        } // end if (null != intent)
    }
    
    @Override
    public int onStartCommand(final Intent intent,
                              final int flags,
                              final int startId)
    {
        if (null != intent)
        {
            final String action = intent.getAction();
            
            // Runs on the main thread as each intent arrives, before it joins the worker queue, so
            // a cancel acts while an earlier request is still running.
            if (ACTION_CANCEL.equals(action))
    		{
    			cancelled = true;
                
                // The loader is left alone while saving so a save in progress is not cut off.
                if ((null != task) && !(PlaylistStatus.SAVING == status))
                {
                    task.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                
                if (null != expander)
                {
                    expander.cancel();
                }
                
    			// Asks the system to stop the service, which then runs onDestroy.
    			stopSelf();
    		}
        }
        
        return super.onStartCommand(intent, flags, startId);
    }
}
