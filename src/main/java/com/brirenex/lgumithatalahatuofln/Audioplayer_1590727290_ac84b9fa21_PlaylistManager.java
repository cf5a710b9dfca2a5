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
 * PlaylistManager is a service used for loading and saving playlist files and expanding playlists.
 * 
 * The service may be started in one of the following ways:
 * 
 * explicitly, using the {@link #createLoadIntent(Context, String)}, specifying {@link #ACTION_LOAD} and a filename.
 * 
 * with an intent with the action {@link #ACTION_EXPAND}.
 * 
 * with an intent with the action {@link #ACTION_SAVE} and a filename.
 * 
 * There are several results and error conditions; see {@link PlaylistStatus} for more information.
 *
 */
public class Audioplayer_1590727290_ac84b9fa21_PlaylistManager extends IntentService {
	
	/***********************************************************************
	 * 
	 * Constants
	 * 
	 */
	
	/**
	 * Prefix included with all actions.
	 * 
	 */
	private static final String KEY_PREFIX = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590727290_ac84b9fa21.PlaylistManager.";
	
	/**
	 * Name of the {@link SharedPreferences} holding the status.
	 * 
	 */
	private static final String PREFS_NAME = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590727290_ac84b9fa21.PlaylistManager";
	
	/**
	 * Prefix included with all extras.
	 * 
	 */
	private static final String EXTRA_PREFIX = "com.brirenex.lgumithatalahatuofln.PlaylistManager.";
	
	/**
	 * Preferences key for {@link PlaylistStatus}.
	 * 
	 */
	public final static String KEY_PREF_STATUS = "STATUS";
	
	/**
	 *  Intent action to load playlist.
	 *  
	 */
	public final static String ACTION_LOAD = KEY_PREFIX + "action.LOAD";
	
	/**
	 * Intent action to expand playlist.
	 * 
	 */
	public final static String ACTION_EXPAND = KEY_PREFIX + "action.EXPAND";
	
	/**
	 * Intent action to save playlist.
	 * 
	 */
	public final static String ACTION_SAVE = KEY_PREFIX + "action.SAVE";
	
	/**
	 * Intent action to cancel loading / saving / expanding playlist.
	 * 
	 */
	public final static String ACTION_CANCEL  = KEY_PREFIX + "action.CANCEL";
	
	/**
	 * Intent action to indicate that the playlist loading was successful.
	 * 
	 * Contains the filename and the playlist ID.
	 * 
	 */
	public final static String ACTION_PLAYLIST_LOADED = KEY_PREFIX + "broadcast.PLAYLIST_LOADED";
	
	/**
	 * Intent action to indicate that the playlist loading failed.
	 * 
	 * Contains the status and the filename.
	 * 
	 */
	public final static String ACTION_PLAYLIST_NOT_LOADED = KEY_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	
	/**
	 * Intent action to indicate that the playlist was expanded.
	 * 
	 * Contains the playlist ID.
	 * 
	 */
	public final static String ACTION_PLAYLIST_EXPANDED = KEY_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	
	/**
	 * Intent action to indicate that the playlist was saved.
	 * 
	 */
	public final static String ACTION_PLAYLIST_SAVED = KEY_PREFIX + "broadcast.PLAYLIST_SAVED";
	
	/**
	 * Intent action to indicate an error.
	 * 
	 */
	public final static String ACTION_ERROR = KEY_PREFIX + "broadcast.ERROR";
	
	/**
	 * Keys used for extras.
	 * 
	 */
	
	public final static String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	/**
	 * The four resource-ID extras are read only by ACTION_EXPAND; each one that is missing reads
	 * as 0.
	 */
	public final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	/**
	 * Honoured only when the filename is not the empty string; a null filename still passes that
	 * test, and savePlaylist then reports ERROR_SAVING.
	 */
	public final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public final static String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	public final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
		
	/** 
	 * Extra that specifies the maximum time a playlist is considered "fresh", in milliseconds.
	 * The default is
	 * {@code (long)(1000 * 60 * 60 * 24)} = 24 hours
	 * 
	 */
	public final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	
	/**
	 * Default maximum time a playlist is considered "fresh", in milliseconds.
	 * {@code (1000 * 60 * 60 * 24)} = 24 hours
	 */
	public final static long DEFAULT_MAX_AGE_MILLISECS = (1000 * 60 * 60 * 24);
	
	/**
	 * Current playlist.
	 * 
	 */
	private static Playlist m_currentPlaylist;

	/** 
	 * Playlist status.
	 * 
	 */
	private volatile PlaylistStatus m_status = PlaylistStatus.UNKNOWN;

	/**
	 * Playlist loader.
	 * 
	 */
	private volatile Playlist.PlaylistLoader m_loader;

	/**
	 * Playlist expander.
	 * 
	 */
	private volatile Playlist.PlaylistExpander m_expander;
	
	/**
	 * Set when a cancel request arrives.
	 * 
	 */
	private volatile boolean m_cancelled;
	
	/**
	 * Broadcaster for informing the player.
	 * 
	 */
	private LocalBroadcastManager m_broadcaster;


	/***********************************************************************
	 * 
	 * Construction / initialization / destruction
	 * 
	 */
    
    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public Audioplayer_1590727290_ac84b9fa21_PlaylistManager() 
    {
        super("Audioplayer_1590727290_ac84b9fa21_PlaylistManager");
    }
    
    /**
     * Create an intent to load a playlist.
     * 
     * @param context 
     * @param filename
     * 
     * @return the intent
     */
    static Intent createLoadIntent(Context context, String filename)
    {
    	Intent starter = null;
    	
    	// Explicit intent, so this action reaches this service only.
    	starter = new Intent(ACTION_LOAD, null, context, Audioplayer_1590727290_ac84b9fa21_PlaylistManager.class);
    	if (starter != null)
    	{
    		starter.putExtra(EXTRA_FILENAME, filename);
    		// --> 0 --> no care about age
    		starter.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
    	}
    	
    	return starter;
    }
    
    /**
     * Load a playlist from the file specified by the filename.
     * 
     * @param filename name of playlist file
     * @param maxAge maximum time allowed since last modification for filename -- 0 or less for don't care
     * @return {@link Playlist}, or {@code null} if load failed; check {@link #m_status} for specific errors
     */
    private Playlist loadPlaylist(String filename, long maxAge)
    {
    	Playlist loadedPlaylist = null;
    	
    	// New loader
    	m_loader = new Playlist.PlaylistLoader();
    	if (m_loader != null)
    	{
    		try
    		{
    			// The time is taken before loading starts, so time spent reading the file does not
    			// count toward its age.
    			long loaderNow = System.currentTimeMillis();
    			
    			m_loader.read(this, filename);
    			
    			// Only go on if the loader was neither cancelled nor failed
    			if (!m_loader.isCancelled() && !m_loader.isFailed())
    			{
        			// Check for fresh playlist, if applicable
        			long maxAgeMillis = loaderNow - m_loader.timestamp;
        			// Accepted if maxAge is 0 or less, or if the age is between 0 and maxAge. A
        			// lastModified in the future gives a negative age and counts as stale.
        			// Example: with the default 86,400,000 ms, a file modified 25 hours ago is
        			// 90,000,000 ms old, so it is STALE and null is returned.
        			if ((maxAge <= 0) || ((maxAgeMillis >= 0) && (maxAgeMillis <= maxAge)))
        			{
        				loadedPlaylist = m_loader.createPlaylist(this);
        				
    					// Save status
        				setStatus(PlaylistStatus.FRESH);
    					
    					// Remember the playlist we just loaded -- AudioService may need it
    					AudioService.onPlaylistLoaded(loadedPlaylist);
        			}
        			else
        			{
        				// No, not fresh
        				setStatus(PlaylistStatus.STALE);
        			}
    			}
    			else if (m_loader.isFailed())
    			{
    				setStatus(PlaylistStatus.ERROR_LOADING);
    			}
    		}
    		catch (FileNotFoundException nfe)
    		{
    			setStatus(PlaylistStatus.NOT_FOUND);
    		}
    		catch (IOException ioe)
    		{
    			ioe.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
    	}
    	
    	// Null when the loader was cancelled or failed, the file was stale, or an exception was
    	// caught. A failure without an exception sets ERROR_LOADING; a cancel leaves the status as
    	// the caller set it.
    	return loadedPlaylist;
    }
    
    /**
     * Determine current playlist loading status
     * 
     * @param context the current context
     * 
     * @return {@link PlaylistStatus}. Returns {@link PlaylistStatus#UNKNOWN} if
     *         no status has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
    	// The stored text must match a PlaylistStatus constant name, because valueOf throws for
    	// any other name. Renaming a constant breaks reading a previously stored status.
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;

    	// PlaylistManager information is stored in its own preferences
    	SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	if (pref != null)
    	{
    		// Try to load status from preferences
    		if (pref.contains(KEY_PREF_STATUS))
    			status = PlaylistStatus.valueOf(pref.getString(KEY_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
    	}
    	
    	return status;
    }
    
    /**
     * This is the prefix for actions only; extras use EXTRA_PREFIX, which differs.
     */
    public static String getKeyPrefix()
    {
    	return KEY_PREFIX;
    }

    /**
     * Use {@link #m_currentPlaylist} to get the current playlist.
     * 
     * @return {@link Playlist}
     */
    static Playlist getCurrentPlaylist()
    {
    	// Static, so the playlist outlives this service instance and is shared across requests.
    	return m_currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist playlist)
    {
    	m_currentPlaylist = playlist;
    }
    
    /**
     * Save a playlist
     * 
     * @param playlist
     * @param filename
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
    	// If playlist and filename are given, save
    	if ((playlist != null) && (filename != null) && !"".equals(filename))
    	{
    		// Saving
    		setStatus(PlaylistStatus.SAVING);
    		
			// Use PlaylistLoader to save
			m_loader = new Playlist.PlaylistLoader(playlist);
			// This replaces the loader kept from any earlier load; a cancel or onDestroy leaves
			// the save loader to finish.
			if (m_loader != null)
			{
				try
				{
					// SAVED and the broadcast happen only if save returns without an exception; an
					// IOException falls through to ERROR_SAVING below.
					m_loader.write(this, filename);
					
					setStatus(PlaylistStatus.SAVED);
					
					broadcastPlaylistSaved(filename);
					return;
				}
				catch(IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
			else
			{
				return;
			}
    	}
		
		// *** ERROR
    	setStatus(PlaylistStatus.ERROR_SAVING);
		// filename may be null or empty here, and is then left out of the broadcast.
		broadcastError(filename, null);
    }

    /**
     * Set status locally and save it to preferences.
     * 
     * @param status
     */
    private void setStatus(PlaylistStatus status)
    {
    	// Set status locally
    	m_status = status;
    	
    	// Write status to preferences
    	saveStatus(KEY_PREF_STATUS, status);
    }
    
    /**
     * Broadcast Intent to inform clients that a playlist has been saved
     * 
     * @param filename
     */
    private void broadcastPlaylistSaved(String filename)
    {
		Intent playlistSaved;
		
		playlistSaved = new Intent();
		playlistSaved.setAction(ACTION_PLAYLIST_SAVED);
		playlistSaved.addCategory(Intent.CATEGORY_DEFAULT);
		playlistSaved.putExtra(EXTRA_FILENAME, filename);
		
		m_broadcaster.sendBroadcast(playlistSaved);
    }
    
    /**
     * Write status to {@link SharedPreferences}.
     * 
     * @param key shared preferences key
     * @param status new value for status
     */
    private void saveStatus(String key, PlaylistStatus status)
    {
    	// Store status in the preferences
    	SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	if (pref != null)
    	{
    		// Put status into settings
    		SharedPreferences.Editor prefEditor = pref.edit();
    		if (prefEditor != null)
    		{
    			prefEditor.putString(key, status.name());
    			// commit writes synchronously on the worker thread, so a later getStatus in
    			// another component reads this value. Its boolean result is ignored.
    			prefEditor.commit();
    		}
    	}
    }
    
    /**
     * Broadcast intent to inform clients that an error has happened (usually while loading / saving / expanding)
     * 
     * @param filename associated file
     * @param playlistId the ID of the associated playlist
     */
    private void broadcastError(String filename, String playlistId)
    {
    	// m_broadcaster is initialized in onCreate()
    	Intent error;
    	
		error = new Intent();
		error.setAction(ACTION_ERROR);
		error.addCategory(Intent.CATEGORY_DEFAULT);
		// The status extra reads m_status, so callers must call setStatus before this.
		error.putExtra(EXTRA_STATUS, m_status.name());
		if (filename != null)
			error.putExtra(EXTRA_FILENAME, filename);
		
		if (playlistId != null)
			error.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		m_broadcaster.sendBroadcast(error);
    }
    
    /**
     * Check if currently expanding, that is, status is {@link PlaylistStatus#EXPANDING}.
     * 
     * @param context
     * 
     * @return {@code true} if yes, {@code false} otherwise
     */
    static boolean isExpanding(ContextWrapper context)
    {
    	// All three checks read the stored status rather than m_status, so they can be called
    	// without a service instance. A status left as EXPANDING counts as loading and as saving
    	// too.
    	return getStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Check if currently loading, that is, status is {@link PlaylistStatus#LOADING} or {@link PlaylistStatus#EXPANDING}.
     * 
     * @param context
     * 
     * @return {@code true} if yes, {@code false} otherwise
     */
    static boolean isLoading(ContextWrapper context)
    {
    	PlaylistStatus status = getStatus(context);
    	
    	return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Check if currently saving, that is, status is {@link PlaylistStatus#SAVING} or {@link PlaylistStatus#EXPANDING}.
     * 
     * @param context
     * 
     * @return {@code true} if yes, {@code false} otherwise
     */
    static boolean isSaving(ContextWrapper context)
    {
    	PlaylistStatus status = getStatus(context);
    	
    	return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() 
    {
    	// m_broadcaster must be set before any request is handled, because every broadcast goes
    	// through it.
    	super.onCreate();
    	
        // Get a handle to the local broadcast manager
    	m_broadcaster = LocalBroadcastManager.getInstance(this);
    }
   
    @Override
	public void onDestroy()
    {
		// Cancel loading still in progress, unless we're saving.
    	if ((m_status != PlaylistStatus.SAVING) && (m_loader != null) && (m_loader.isReading() || m_loader.isWriting()))
			m_loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	
    	// If still expanding, this needs aborting as well.
    	if ((m_expander != null) && (m_expander.isPending() || m_expander.isRunning()))
    		m_expander.cancel();
    	
    	super.onDestroy();
	}

    /**
     * This method is invoked on the worker thread with a request to process. Only one Intent is processed at a time, but the processing happens
     * on a worker thread that runs independently from other application logic. So, if this code takes a long time, it will hold up other requests 
     * to the same IntentService, but it will not hold up anything else.
     * 
     * @param intent 
     */
	@Override
	protected void onHandleIntent(Intent intent) 
	{			
		// A null intent is ignored.
		if (intent != null)
		{
			final String action = intent.getAction();
		
			// **** LOAD
			if (ACTION_LOAD.equals(action)) 
			{
				// Loading
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
			
				// If extra has not been set, max age should be as defined by the constant
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
		
				if ((filename != null) && !"".equals(filename))
				{
					Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
					
					// Cancel anything in progress?
					if (m_cancelled || ((m_loader != null) && m_loader.isCancelled()) || ((m_expander != null) && m_expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					else
					{
						// Playlist loaded, broadcast that we can start
						if (loadedPlaylist != null)
						{
							Intent playlistLoaded = null;
							
							// Broadcast intent to inform that the playlist has been loaded
							if (loadedPlaylist != null)
							{
								playlistLoaded = new Intent();
								playlistLoaded.setAction(ACTION_PLAYLIST_LOADED);
								playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
								
								// Remember the current playlist
								m_currentPlaylist = loadedPlaylist;
								
								playlistLoaded.putExtra(EXTRA_FILENAME, filename);
								playlistLoaded.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
				
								m_broadcaster.sendBroadcast(playlistLoaded);
							}
							
							// *** DONE
							return;
						}
						else
						{
							// *** ERROR
							Intent notLoaded = new Intent();
							notLoaded.setAction(ACTION_PLAYLIST_NOT_LOADED);
							notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							// Tells receivers why the load gave nothing, such as NOT_FOUND, STALE
							// or ERROR_LOADING.
							notLoaded.putExtra(EXTRA_STATUS, m_status.name());
							notLoaded.putExtra(EXTRA_FILENAME, filename);

							m_broadcaster.sendBroadcast(notLoaded);
							
							// *** DONE
							return;
						}
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					
					// *** DONE
					return;
				}
			}
		
			// **** EXPAND
			if (ACTION_EXPAND.equals(action)) 
			{
				// Expanding
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist expandedPlaylist = null;
				String playlistId = null;
			
				// Are we expanding an already loaded playlist?
				Playlist playlist = getCurrentPlaylist();
				if (playlist != null)
				{
					playlistId = playlist.id;
					
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					// Cancel anything in progress?
					if (m_cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						// Inform that expanding the playlist failed
						broadcastError(null, playlist.id);
						return;
					}
					else
					{
						// Run the expander on the tracks given by the resource arrays
						Resources resources = getResources();
						if (resources != null)
						{
							// Stored in the field before expanding, so onStartCommand and
							// onDestroy can cancel it from the main thread.
							m_expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (m_expander != null)
							{
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								// A local copy of the volatile field, so the whole setup uses the
								// same expander object.
								Playlist.PlaylistExpander expander = m_expander;
								expander.link = playlist.link;
								expander.description = playlist.description;
								expander.author = playlist.author;
								expander.imageUrl = playlist.imageUrl;
								
								expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
							}
						}
					}
					
					// Checked after expanding, so a cancel during expand discards the result.
					if ((m_expander != null) && m_expander.isCancelled())
					{
						// *** CANCELLED
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						// Inform that expanding the playlist failed
						broadcastError(null, playlistId);
						
						// *** DONE
						return;
					}
					
					// Playlist expanded?
					if (expandedPlaylist != null)
					{
						// Expanding playlist done, status is good
						setStatus(PlaylistStatus.EXPANDED);
						
						// AudioService gets the expanded playlist, which
						// m_currentPlaylist below becomes as well.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						// Now broadcast that it has been expanded
						if (playlist != null)
						{
							Intent playlistExpanded = new Intent();
							playlistExpanded.setAction(ACTION_PLAYLIST_EXPANDED);
							playlistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Remember the current playlist
							m_currentPlaylist = expandedPlaylist;
							
							playlistExpanded.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
			
							m_broadcaster.sendBroadcast(playlistExpanded);
						}
						
						// Save playlist?
						if (saveAfterExpanding)
							savePlaylist(expandedPlaylist, filename);
					}
					else
					{
						// *** ERROR
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						
						// Inform that expanding the playlist failed
						broadcastError(null, playlistId);
					}
				}
				else
				{
					// *** ERROR
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					// Inform that expanding the playlist failed
					broadcastError(null, null);
				}

				// *** DONE
				return;
			}
		
			// **** SAVE
			if (ACTION_SAVE.equals(action)) 
			{
				setStatus(PlaylistStatus.SAVING);

				// Null until a load or expand has succeeded or setCurrentPlaylist was called,
				// which ends as ERROR_SAVING.
				Playlist playlist = m_currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);

				// *** DONE
				return;
			}

			// **** CANCEL
			if (ACTION_CANCEL.equals(action))
			{   
				// Cancelling is handled in onStartCommand()
				return;
			} 
		}
	}

	/**
	* Handles a cancel request right away on the calling thread, then passes the intent on
	* to the superclass, which queues it for onHandleIntent().
	*
	* @param intent
	* @param flags
	* @param startId
	* @return the result of the superclass
	*/
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// This runs on the main thread, so a cancel takes effect while the worker is still busy.
		// The cancel intent is still queued and later reaches the empty ACTION_CANCEL branch.
		if (intent != null)
		{
			final String action = intent.getAction();
			
			// Remember if we're cancelling
			if (ACTION_CANCEL.equals(action)) 
			{
				m_cancelled = true;
				
				// Propagate to loader / expander
				if ((m_loader != null) && (m_status != PlaylistStatus.SAVING))
				{
					m_loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				// If still expanding, this needs aborting as well.
				if (m_expander != null)
				{
					m_expander.cancel();
				}

				// Stop trying
				stopSelf();
			}
		}
		
		// Every intent, cancel included, is passed on so the superclass queues it and tracks its
		// start ID.
		return super.onStartCommand(intent, flags, startId);
	}
}
