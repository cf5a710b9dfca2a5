/*
 * Runs load, expand and save requests for one playlist, one after another on the IntentService
 * worker thread, while cancel requests are handled at once on the main thread in onStartCommand.
 * Each step records a PlaylistStatus in the volatile status field and also in shared preferences,
 * which the static getStatus, isLoading and similar checks read from any context. A loaded or
 * expanded playlist goes into the static currentPlaylist, which the expand and save actions read,
 * so a load or setCurrentPlaylist must come before them. Outcomes are sent as local broadcasts
 * whose action names start with PREFIX.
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

/*
 * This service loads, expands and saves playlists in the background, so that
 * the work is not done in the main thread.
 */
public class Audioplayer_1590732525_3a49bcf41c_PlaylistManager extends IntentService {
	
	/**
	 * Prefix for the request actions and every broadcast action sent here; getPrefix returns it so
	 * other code can build the same broadcast action strings.
	 */
	private static final String 
			PREFIX = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590732525_3a49bcf41c.PlaylistManager.";
	
	/**
	 * Preferences file that setStatus writes and getStatus reads, so the status outlives the
	 * service instance.
	 */
	private static final String
			PREFS_NAME = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590732525_3a49bcf41c.PlaylistManager";
	
	private static final String
			EXTRA_PREFIX = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.";
	
	private static final String
			EXTRA_FILENAME = EXTRA_PREFIX+"FILENAME",
			EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX+"MAX_AGE_MILLISECS",
			EXTRA_STATUS = EXTRA_PREFIX+"STATUS",
			EXTRA_PLAYLIST_ID = EXTRA_PREFIX+"PLAYLIST_ID",
			EXTRA_FILES_RES_ID = EXTRA_PREFIX+"FILES_RES_ID",
			EXTRA_TITLES_RES_ID = EXTRA_PREFIX+"TITLES_RES_ID",
			EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX+"DESCRIPTIONS_RES_ID",
			EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX+"TRACK_TYPES_RES_ID",
			EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX+"SAVE_AFTER_EXPANDING";
		
	/**
	 * STATUS is the preferences key for the stored status name; it has no prefix because the
	 * preferences file is already private to this class.
	 */
	private static final String 
		ACTION_LOAD = PREFIX+"action.LOAD",
	 	ACTION_EXPAND = PREFIX+"action.EXPAND",
		ACTION_SAVE = PREFIX+"action.SAVE",
		ACTION_CANCEL = PREFIX+"action.CANCEL",
		STATUS = "STATUS";
	
	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread to cancel work.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set to true by ACTION_CANCEL and read by the load and expand paths; nothing in this class
	 * sets it back to false.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcaster;
	
	/**
	 * Static so the playlist stays reachable through getCurrentPlaylist after the service stops
	 * between requests.
	 */
	private static Playlist currentPlaylist;
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	
	public Audioplayer_1590732525_3a49bcf41c_PlaylistManager() {
		super("Audioplayer_1590732525_3a49bcf41c_PlaylistManager");
	}

	/**
	 * This static factory method creates the intent for starting this service
	 * to load a playlist.
	 * @param context the context
	 * @param playlistFilename the filename of the playlist
	 * @return an intent for starting the service to load the playlist
	 */
	static Intent createLoadIntent(Context context, String playlistFilename) {
		Intent intent = new Intent(ACTION_LOAD,null,context, Audioplayer_1590732525_3a49bcf41c_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME,playlistFilename);
		// A max age of 0 makes loadPlaylist skip the age check; without this extra, onHandleIntent
		// would use a one-day limit.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS,0L);
		return intent;		
	}
		
	//get the current status of this service
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME,0); 
		if (prefs != null) {
		    if (prefs.contains(STATUS)) {
		        // The stored string comes from setStatus via name(), so valueOf maps it back to
		        // the same constant; with no stored key the result stays UNKNOWN.
		        status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		    }
		}
		return status;
	}
	
	public static String getPrefix() {
		return PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}

	/**
	 * Reads the file with a fresh loader and accepts it only if it is young enough. Example:
	 * maxAgeMillisecs is 86,400,000 (one day) and the file's timestamp is two days old, so age is
	 * 172,800,000, the status becomes STALE and null is returned. A negative age, meaning a
	 * timestamp later than now, is also STALE unless maxAgeMillisecs is 0 or less.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist=null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before reading, so the age is measured from the start of the request
				// rather than from the end of a slow read.
				long timeStamp = System.currentTimeMillis();
				loader.read(this, filename);
				// A cancelled read sets no status here and returns null; onHandleIntent then sees
				// the loader's cancelled state and records CANCELLED_LOADING.
				if (!loader.isCancelled()&&!loader.isFailed()) {
					//if the file is too old, don't load it
					long age = timeStamp - loader.timestamp;
					if (maxAgeMillisecs <= 0||((age >= 0)&&(age <= maxAgeMillisecs))) {
						playlist  = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						//pass the tracks to the service when it's loaded
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.isFailed()) {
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
	
	private void broadcastSaved(String filename) {
		Intent i = new Intent();
		i.setAction(PREFIX+"broadcast.PLAYLIST_SAVED");
 	    i.addCategory(Intent.CATEGORY_DEFAULT);
 	    i.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(i);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction(PREFIX+"broadcast.ERROR");
 	    i.addCategory(Intent.CATEGORY_DEFAULT);
 	    // The current status names the step that failed, so one error broadcast serves load,
 	    // expand and save; filename and playlist id are added only when they are not null.
 	    i.putExtra(EXTRA_STATUS, status.name());
 	    if (filename != null) {
 	    	i.putExtra(EXTRA_FILENAME,filename);
 	    }
 	    if (playlistId != null) {
 	    	i.putExtra(EXTRA_PLAYLIST_ID,playlistId);
 	    }
		broadcaster.sendBroadcast(i);
	}

	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);         
	}

	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		// EXPANDING also counts as loading, so callers waiting for a usable playlist keep waiting
		// until expansion finishes.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);         
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);         
	}




	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled; every broadcast method depends on it.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	//if the service is destroyed while it is running, the loader and the
	//expander are cancelled. 
	@Override
	public void onDestroy() {
		// While a save is running the loader is left alone, so cancellation does not mark a write
		// in progress as cancelled.
		if (status != PlaylistStatus.SAVING) {
		  //cancel the loader if it is running: 
		  if (loader != null) {
			if (loader.isReading()||loader.isWriting()) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		  }
		}
		if (expander != null) {
			if (expander.isRunning()||expander.isPending()) {
				expander.cancel();
			}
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
				// The one-day default applies only when the extra is missing; createLoadIntent
				// always passes 0.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				Playlist playlist = null;
				// A null or empty filename is treated as a load error without touching the loader.
				if (filename!=null&&!"".equals(filename)) {
					playlist = loadPlaylist(filename,maxAgeMillisecs);
					// Cancellation is checked three ways: the service flag, the loader's state and
					// the expander's state, because onStartCommand or onDestroy may have set any
					// of them during the read.
					if (!cancelled&&(this.loader == null||!this.loader.isCancelled())&&(this.expander == null||!this.expander.isCancelled())) {
						if (playlist != null) {
							//when this is finished loading, external objects should get the playlist 
							//from getCurrentPlaylist():
							if (playlist != null) {
							    Intent i = new Intent();
							    i.setAction(PREFIX+"broadcast.PLAYLIST_LOADED");
							    i.addCategory(Intent.CATEGORY_DEFAULT);
							    // Set before sending, and LocalBroadcastManager delivers later on
							    // the main thread, so receivers find the new playlist in
							    // getCurrentPlaylist.
							    currentPlaylist = playlist;
							    i.putExtra(EXTRA_FILENAME, filename);
							    i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							    broadcaster.sendBroadcast(i);
							}
						} else {
							Intent i = new Intent();
							i.setAction(PREFIX+"broadcast.PLAYLIST_NOT_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The status is whatever loadPlaylist left: STALE, NOT_FOUND or
							// ERROR_LOADING.
							i.putExtra(EXTRA_STATUS, status.name());
							i.putExtra(EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(i);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} 
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String playlistId = playlist.id;
					// Missing resource id extras default to 0, which getStringArray rejects with
					// Resources.NotFoundException, so callers must supply all four ids.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID,0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off; a null filename passes this test, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename)&&intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,false);
					Playlist expandedPlaylist = null;
					if (!cancelled) {
						if (playlist != null) {
							Resources resources = this.getResources();
							if (resources != null) {
								// The expander gets the id, title and metadata of the current
								// playlist so the expanded playlist keeps them.
								this.expander = new Playlist.PlaylistExpander(playlist.id , playlist.title);
								if (this.expander != null) {
									String[] fileNames = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									this.expander.description = playlist.description;
									this.expander.link = playlist.link;
									this.expander.author = playlist.author;
									this.expander.imageUrl = playlist.imageUrl;
									// The four arrays are passed in parallel to build the expanded
									// playlist.
									expandedPlaylist = 
											this.expander.expand(fileNames,titles,descriptions,trackTypes).getPlaylist();
									
							    }
						    }
						}
					} else {
						// Cancelled before expanding began, so nothing was built and the method
						// returns at once.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist != null?playlist.id:null);
						return;
					}
					// A cancel that arrives while expand runs is seen here through the expander's
					// own state.
					if (expander!=null&&expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);	
							//update the tracks in the service when the playlist is expanded
							AudioService.onPlaylistExpanded(expandedPlaylist);
							if (expandedPlaylist != null) {
							    Intent i = new Intent();
							    i.setAction(PREFIX+"broadcast.PLAYLIST_EXPANDED");
							    i.addCategory(Intent.CATEGORY_DEFAULT);
							    // Replacing currentPlaylist means a later ACTION_SAVE writes the
							    // expanded version.
							    currentPlaylist = expandedPlaylist;
							    i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							    broadcaster.sendBroadcast(i);
							}
							if (saveAfterExpanding) {
							  // Runs on the same worker thread, after the expanded broadcast has
							  // been sent.
							  savePlaylist(expandedPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever currentPlaylist holds now; with no playlist loaded, savePlaylist
				// reports ERROR_SAVING.
				savePlaylist(playlist, filename);
			}
		} 
	}
	
	//the cancel action is handled here, on the main thread, so that it can
	//stop the work that onHandleIntent is doing on its worker thread
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread for every start request, before the intent is queued for
		// onHandleIntent, so a cancel can reach work that is already running.
		if (intent != null) {
			final String action = intent.getAction();
		 	if (ACTION_CANCEL.equals(action)) {
		 		cancelled = true;
				if (loader != null && status != PlaylistStatus.SAVING) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				//destroys the service
				stopSelf();
			}
		}
		// The cancel intent is still handed to the superclass; if it reaches onHandleIntent, it
		// matches none of that method's branches.
		return super.onStartCommand(intent, flags, startId);
	}
  
	
	/**
	 * Checks its inputs, then writes through a new loader that wraps the playlist and records
	 * SAVED or ERROR_SAVING with a matching broadcast. Status is SAVING before the loader is
	 * assigned, so cancel and onDestroy leave this writer alone.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename==null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}			
		setStatus(PlaylistStatus.SAVING);
		this.loader = new Playlist.PlaylistLoader(playlist);
		if (this.loader != null) {
			try {
				this.loader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	private void storeStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME,0); 
		if (prefs != null) {
		    SharedPreferences.Editor ed = prefs.edit();
		    if (ed != null) {
				ed.putString(key, status.name());
				// commit writes synchronously, so a getStatus call from another thread sees the
				// new value as soon as setStatus returns.
				ed.commit();
		    }
		}
	}
	    
	private void setStatus(final PlaylistStatus newStatus) {
		status = newStatus;
		// The field serves this instance and the preferences copy serves the static checks; both
		// must change together.
		storeStatus(STATUS, newStatus);
	}



}
