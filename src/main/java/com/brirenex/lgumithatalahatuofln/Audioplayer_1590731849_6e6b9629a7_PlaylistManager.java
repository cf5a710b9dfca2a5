/*
 * Runs playlist load, expand, save and cancel requests, queued one at a time on the IntentService
 * worker thread, while a cancel request is acted on at once in onStartCommand. Each step records a
 * PlaylistStatus in the private SharedPreferences file named BASE_NAME, which the static is…
 * queries read from other components. Results go out as local broadcasts. The current playlist is
 * kept in a static field: a successful load or expand replaces it, and expand and save work from
 * it, so a load must succeed before expanding or saving.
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

public class Audioplayer_1590731849_6e6b9629a7_PlaylistManager extends IntentService {
	
	/**
	 * Besides prefixing the action and broadcast names, BASE_NAME is the SharedPreferences file
	 * name that putStatus writes and readStatus reads, so changing it hides any status already
	 * stored.
	 */
	private static final String BASE_NAME = "com.example.lgumithatalahatuofln.Audioplayer_1590731849_6e6b9629a7.PlaylistManager";
	private static final String BROADCAST_BASE_NAME = BASE_NAME + ".broadcast"; 	
	private static final String ACTION_BASE_NAME = BASE_NAME + ".action";
	static final String EXTRA_BASE_NAME = "com.example.lgumithatalahatuofln.PlaylistManager.extra";

	private static final String ACTION_LOAD = ACTION_BASE_NAME + ".LOAD";
	private static final String ACTION_EXPAND = ACTION_BASE_NAME + ".EXPAND";
	private static final String ACTION_SAVE = ACTION_BASE_NAME + ".SAVE";
	private static final String ACTION_CANCEL = ACTION_BASE_NAME + ".CANCEL";

	static final String EXTRA_FILENAME = 			EXTRA_BASE_NAME + ".FILENAME";
	static final String EXTRA_PLAYLIST_ID = 		EXTRA_BASE_NAME + ".PLAYLIST_ID";
	static final String EXTRA_STATUS = 				EXTRA_BASE_NAME + ".STATUS";
	/**
	 * Read as a long: a value of 0 or less turns the staleness check off, and when the extra is
	 * absent onHandleIntent uses one day.
	 */
	static final String EXTRA_MAX_AGE_MILLISECS = 	EXTRA_BASE_NAME + ".MAX_AGE_MILLISECS";
	
	// Resources
	static final String EXTRA_FILES_RES_ID = 		EXTRA_BASE_NAME + ".FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = 		EXTRA_BASE_NAME + ".TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE_NAME + ".DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID =  EXTRA_BASE_NAME + ".TRACK_TYPES_RES_ID";

	/**
	 * Only honoured when the expand intent's filename is not the empty string.
	 */
	static final String EXTRA_SAVE_AFTER_EXPANDING =  EXTRA_BASE_NAME + ".SAVE_AFTER_EXPANDING";	

	// Broadcasts
	static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE_NAME + ".PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = 	BROADCAST_BASE_NAME + ".PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE_NAME + ".PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_SAVED = 		BROADCAST_BASE_NAME + ".PLAYLIST_SAVED";	
	static final String BROADCAST_ERROR = 				BROADCAST_BASE_NAME + ".ERROR";
	
	/**
	 * These fields are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;		
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives a single service instance and is shared with setLoadedPlaylist and
	 * getLoadedPlaylist; expand and save both read it.
	 */
	private static Playlist loadedPlaylist;
	
	public Audioplayer_1590731849_6e6b9629a7_PlaylistManager() {
		super("Audioplayer_1590731849_6e6b9629a7_PlaylistManager");
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590731849_6e6b9629a7_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 means a load started through this helper is never rejected as stale.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}
	
	/**
	 * Returns null when the load is cancelled, fails, is stale, is missing or cannot be read. A
	 * cancelled loader leaves the status as the caller set it; a failed one sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMs) {
		playlistFile = new Playlist.PlaylistLoader();
		Playlist ret = null;
		if (playlistFile != null) {
			try {
				// The clock is read before the file is read, so time spent reading does not count
				// toward the playlist's age.
				long now = System.currentTimeMillis();
				playlistFile.read(this, filename);
				if (playlistFile.isCancelled()) {
					// Cancelled
				} else if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					// Example: timestamp 1000, now 5000, maxAgeMs 3000 gives ageMs 4000, which is
					// over the limit, so the result is STALE and null; a timestamp later than now
					// gives a negative age and is also stale.
					long ageMs = now - playlistFile.timestamp;
					if (maxAgeMs > 0 && 
						(ageMs < 0 || ageMs > maxAgeMs)) {
						// Stale
						setStatus(PlaylistStatus.STALE);
						return ret;
					}
					// FRESH is set and AudioService is told only after the playlist has been built
					// from the file.
					ret = playlistFile.createPlaylist(this);		
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(ret);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}			
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return ret;
	}
	
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		// Reads the "STATUS" key that setStatus writes; a stored string that is not a
		// PlaylistStatus name would make valueOf throw IllegalArgumentException.
		SharedPreferences prefs = contextWrapper.getSharedPreferences(BASE_NAME, MODE_PRIVATE);
		if (prefs != null &&
			prefs.contains("STATUS")) {
			ret = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return ret;
	}

	public static String getActionPrefix() {
		return BASE_NAME + ".";
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	/**
	 * On a null playlist or a null or empty filename it records ERROR_SAVING and broadcasts an
	 * error; otherwise SAVING, then SAVED with a saved broadcast, or ERROR_SAVING on IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null ||
			filename == null ||
			"".equals(filename)) {
			// Error
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		// While the status is SAVING, onStartCommand and onDestroy leave the loader's state alone,
		// so a write already under way is not marked cancelled.
		setStatus(PlaylistStatus.SAVING);
		
		playlistFile = new Playlist.PlaylistLoader(playlist);
		if (playlistFile == null) {
			return;
		}
		try {
			playlistFile.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Keeps the in-memory status, which broadcasts copy into EXTRA_STATUS, and the stored status,
	 * which readStatus returns, in step.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS", status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
	    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
	    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    broadcastIntent.putExtra(Audioplayer_1590731849_6e6b9629a7_PlaylistManager.EXTRA_FILENAME, filename);
	    broadcastManager.sendBroadcast(broadcastIntent);		
	}

	private void putStatus(String statusName, PlaylistStatus status) {
    	SharedPreferences prefs = getSharedPreferences(BASE_NAME, MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString(statusName, status.name());
    			// commit writes synchronously, so a readStatus call made right after setStatus
    			// returns sees the new value.
    			editor.commit();
    		}
    	}	
	}

	private void broadcastError(String filename, String id) {
		Intent broadcastIntent = new Intent();
	    broadcastIntent.setAction(BROADCAST_ERROR);
	    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    // The current status field is sent, so callers set the error status before calling this.
	    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
	    if (filename != null) {
	    	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	    }
	    if (id != null) {
	    	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, id);
	    }
	    broadcastManager.sendBroadcast(broadcastIntent);				
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}


	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return 	status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return 	status == PlaylistStatus.SAVING || 
				status == PlaylistStatus.EXPANDING;
	}	
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts in onHandleIntent use this manager, so it must be set here before any intent
        // is handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);      
    }

    @Override
    public void onDestroy() {
    	
  		// Just to be sure, cancel what still is not cancelled
    	if (status != PlaylistStatus.SAVING) {
    		if (playlistFile != null &&
    			(playlistFile.isReading() ||
    			 playlistFile.isWriting())) {
    			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    		}
    	}	
		if (expander != null &&
			(expander.isPending() ||
			 expander.isRunning())) {
			expander.cancel();
		}
		
	    super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	setStatus(PlaylistStatus.LOADING);
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// When the extra is absent the limit is 24*60*60*1000 = 86,400,000 ms.
            	long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24l*60l*60l*1000l);
            	if (filename == null ||
            		"".equals(filename)) {
                	setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
            	} else {
            		Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                	// Cancellation is checked first, so a playlist that finished loading is still
                	// reported as CANCELLED_LOADING if cancel arrived meanwhile.
                	if (cancelled ||
                		((playlistFile != null) && playlistFile.isCancelled()) ||
                		((expander != null) && expander.isCancelled())) {
                		// Cancelled on the way
                    	setStatus(PlaylistStatus.CANCELLED_LOADING);
                		broadcastError(filename, null);
                	} else if (playlist != null) {
                		if (playlist != null) {
                			Intent broadcastIntent = new Intent();
                		    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                		    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                		    // The shared playlist is replaced only when a load succeeds and was
                		    // not cancelled.
                		    loadedPlaylist = playlist;
                		    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                		    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                		    broadcastManager.sendBroadcast(broadcastIntent);                		
                		}
                	} else {
                		// Here the status comes from loadPlaylist, for example STALE, NOT_FOUND or
                		// ERROR_LOADING, and lets receivers tell these cases apart.
                		Intent broadcastIntent = new Intent();
            		    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            		    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            		    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
            		    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            		    broadcastManager.sendBroadcast(broadcastIntent);				
                	}
            	}
            } else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
            	Playlist original = loadedPlaylist;
            	if (original == null) {
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            	} else {
                	String id = original.id;
            		// A missing extra yields id 0, and Resources.getStringArray(0) throws
            		// Resources.NotFoundException, so all four array ids must be supplied.
            		int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            		int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            		int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            		int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            		String filename = intent.getStringExtra(EXTRA_FILENAME);
            		// A null filename passes this check because null is not equal to "", so with
            		// the flag set savePlaylist then records ERROR_SAVING.
            		boolean saveAfterExpanding = 
            			!"".equals(filename) &&
            			intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            		
            		Playlist playlist = null;
            		// A cancel that came in before expanding starts returns here without touching
            		// the resources.
            		if (cancelled) {
            			playlist = null;
                    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                		broadcastError(null, original.id);
                		return;
            		} else if (original != null) {
                    	Resources resources = getResources();
                	 	if (resources != null) {
                	 		// The expander takes the original's id and title, and the lines below
                	 		// copy its description, image, author and link, so the expanded
                	 		// playlist keeps the same id.
                	 		expander = new Playlist.PlaylistExpander(original.id, original.title);
	                        if (expander != null) {
	                        	String[] files = resources.getStringArray(filesResId);
	                        	String[] titles = resources.getStringArray(titlesResId);
	                        	String[] descriptions = resources.getStringArray(descriptionsResId);
	                        	String[] trackTypes = resources.getStringArray(trackTypesResId);
	                        	expander.description = original.description;
	                        	expander.imageUrl = original.imageUrl;
	                        	expander.author = original.author;
	                        	expander.link = original.link;
	                        	playlist = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
	                        }
                	 	}
            		}
            		// An expander cancelled during expand wins over any playlist it returned.
            		if ((expander != null) && 
            			expander.isCancelled()) {
                    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                		broadcastError(null, id);
            		} else {
                		if (playlist != null) {
                			setStatus(PlaylistStatus.EXPANDED);
                			AudioService.onPlaylistExpanded(playlist);
                			if (playlist != null) {
                    			Intent broadcastIntent = new Intent();
                    		    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    		    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    		    loadedPlaylist = playlist;
                    		    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    		    broadcastManager.sendBroadcast(broadcastIntent);                	
                    		}
		            		// Saving runs after the EXPANDED broadcast, so the stored status goes
		            		// EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
		            		if (saveAfterExpanding) {
		                		savePlaylist(playlist, filename);
		                	}
                		} else {
                        	setStatus(PlaylistStatus.ERROR_EXPANDING);
                    		broadcastError(null, id);
                		}
            		}
            	}
            } else if (ACTION_SAVE.equals(action)) {
            	// Saves whatever playlist was last loaded or expanded; if there is none,
            	// savePlaylist records ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);            	
        		String filename = intent.getStringExtra(EXTRA_FILENAME);
            	savePlaylist(loadedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// Cancelling is handled in onStartCommand
            }
        }
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    // onStartCommand runs on the main thread as soon as the intent arrives, so a cancel takes
	    // effect at once instead of waiting behind the queued work.
	    if ((intent != null) &&
	    	ACTION_CANCEL.equals(intent.getAction())) {
	    	cancelled = true;
	    	if (playlistFile != null && status != PlaylistStatus.SAVING) {
	    		playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    	}
	    	if (expander != null) {
	    		expander.cancel();
	    	}
	    	stopSelf();
	    }
	    
		// The cancel intent is still passed on and queued, and onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
