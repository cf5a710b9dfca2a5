/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Every step records a PlaylistStatus in a
 * volatile field and in private SharedPreferences under "STATUS". The static query helpers read
 * that stored value, so other components can check progress without a reference to the service.
 * The playlist lives in a static field shared across requests: a successful load or expand
 * replaces it, and expand and save read it, so a load or setLoadedPlaylist must come first. Cancel
 * intents are acted on in onStartCommand on the main thread, which flags the request and cancels
 * the live loader and expander.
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

public class Audioplayer_1590732145_4d6cb21f02_PlaylistManager extends IntentService {

	/**
	 * Broadcast actions sent through LocalBroadcastManager; every failure and cancellation goes
	 * out as the ERROR action, told apart only by its status extra.
	 */
	private static final String BROADCAST_INTENT_FILTER_PREFIX = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590732145_4d6cb21f02.PlaylistManager";
	private static final String BROADCAST_PLAYLIST_ERROR = BROADCAST_INTENT_FILTER_PREFIX+".broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_INTENT_FILTER_PREFIX+".broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_INTENT_FILTER_PREFIX+".broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_INTENT_FILTER_PREFIX+".broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_INTENT_FILTER_PREFIX+".broadcast.PLAYLIST_EXPANDED";
	
	private static final String INTENT_EXTRA_PREFIX = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.";
	private static final String INTENT_EXTRA_FILENAME = INTENT_EXTRA_PREFIX+"FILENAME";
	private static final String INTENT_EXTRA_PLAYLIST_ID = INTENT_EXTRA_PREFIX+"PLAYLIST_ID";
	/**
	 * A zero max age turns the age check off; createLoadIntent always sends zero, and
	 * onHandleIntent falls back to one day when the extra is absent.
	 */
	private static final String INTENT_EXTRA_MAX_AGE_MILLISECS = INTENT_EXTRA_PREFIX+"MAX_AGE_MILLISECS";
	private static final String INTENT_EXTRA_STATUS = INTENT_EXTRA_PREFIX+"STATUS";
	private static final String INTENT_EXTRA_SAVE_AFTER_EXPANDING = INTENT_EXTRA_PREFIX+"SAVE_AFTER_EXPANDING";
	private static final String INTENT_EXTRA_FILES_RES_ID = INTENT_EXTRA_PREFIX+"FILES_RES_ID";
	private static final String INTENT_EXTRA_TITLES_RES_ID = INTENT_EXTRA_PREFIX+"TITLES_RES_ID";
	private static final String INTENT_EXTRA_DESCRIPTIONS_RES_ID = INTENT_EXTRA_PREFIX+"DESCRIPTIONS_RES_ID";
	private static final String INTENT_EXTRA_TRACK_TYPES_RES_ID = INTENT_EXTRA_PREFIX+"TRACK_TYPES_RES_ID";

	private static final String ACTION_PREFIX = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590732145_4d6cb21f02.";
	/**
	 * Also the name of the preferences file that holds the status, and, with a trailing dot, the
	 * value returned by getActionPrefix.
	 */
	private static final String MANAGER_TAG =ACTION_PREFIX+"PlaylistManager";
	private static final String ACTION_LOAD = MANAGER_TAG+".action.LOAD";
	private static final String ACTION_EXPAND = MANAGER_TAG+".action.EXPAND";
	private static final String ACTION_SAVE = MANAGER_TAG+".action.SAVE";
	private static final String ACTION_CANCEL = MANAGER_TAG+".action.CANCEL";
	
	/**
	 * Static so the playlist outlives a single request and a service instance; a successful load
	 * or expand writes it, as does setLoadedPlaylist, and expand and save read it.
	 */
	private static Playlist loadedPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy read these on the main thread while
	 * onHandleIntent writes them on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader storage;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Only ever set, never cleared, in this class, so after a cancel every later load or expand
	 * handled by this instance reports cancellation.
	 */
	private volatile boolean cancelRequested;

	// Used to broadcast events to the registered receivers:
	private LocalBroadcastManager broadcaster;

	public Audioplayer_1590732145_4d6cb21f02_PlaylistManager() {
		super("Audioplayer_1590732145_4d6cb21f02_PlaylistManager");
	}	
	
	/**
	 * Builds the start intent for a load; the zero max age means the file is accepted however old
	 * its timestamp is.
	 */
	static Intent createLoadIntent(Context context, String playlistFileRelativePath) {
    	Intent intent =
    		new Intent(ACTION_LOAD,
				 null,
				 context,
				 Audioplayer_1590732145_4d6cb21f02_PlaylistManager.class);
    	intent.putExtra(INTENT_EXTRA_FILENAME, playlistFileRelativePath);
    	intent.putExtra(INTENT_EXTRA_MAX_AGE_MILLISECS, 0L);
    	return intent;
	}
	
	/**
	 * Loads a playlist from file. 
	 *
	 * @param playlistFileRelativePath the file where the playlist is stored.
	 * @param maxAgeMillisecs defines the maximum age of the playlist, older files are considered 'stale'.
	 * @return the loaded playlist or null if the playlist has not been loaded successfully.
	 */
	private Playlist loadPlaylist(String playlistFileRelativePath, long maxAgeMillisecs) {
		// Stays null on cancel, failure, staleness or a missing file; each case leaves its reason
		// in the status for onHandleIntent to broadcast.
		Playlist playlist = null;

		// Kept in the field rather than a local so a cancel arriving on the main thread can mark
		// this loader cancelled mid-read.
		storage = new Playlist.PlaylistLoader();
		if (storage != null) {
			try {
				// current time, used to compute the playlist's age:
				long now = System.currentTimeMillis();						
				storage.read(this, playlistFileRelativePath);
				// A cancelled read leaves the status at LOADING here; onHandleIntent then sees the
				// cancelled loader and sets CANCELLED_LOADING.
				if (storage.isCancelled() || storage.isFailed()) {
					// loading has been cancelled (by a cancel request or because interrupted) or failed:
					if (storage.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
					return playlist;
				}
				long loadingTimeMillisecs = storage.timestamp;
				// Example: with a max age of 86,400,000 and a file stamped 90,000,000 ms before
				// now, the age exceeds the limit and the status becomes STALE. A timestamp in the
				// future gives a negative age and is also stale.
				long ageMillisecs = now-loadingTimeMillisecs;
				// check age of the playlist and, if stale, cancel the loading:
				if (maxAgeMillisecs>0 && 
					(ageMillisecs < 0 ||
					ageMillisecs > maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
				// Age within accepted limits, load playlist:        
				} else {
					// load the playlist
					playlist = storage.createPlaylist(this);
					// notify
					setStatus(PlaylistStatus.FRESH);
					// AudioService hears about the playlist before onHandleIntent updates the
					// static field and sends the LOADED broadcast.
					AudioService.onPlaylistLoaded(playlist);
				}
			} catch (FileNotFoundException e) {
				// Must come before the IOException catch because FileNotFoundException is its
				// subclass; a missing file is reported as NOT_FOUND, not as a load error.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			} 
		}

		return playlist;
	}
	
	/**
	 * Reads the stored status, so it works from any component that has a context. It returns
	 * UNKNOWN when nothing is stored, and valueOf throws IllegalArgumentException if the stored
	 * name matches no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences playlistPreferences = wrapper.getSharedPreferences(MANAGER_TAG, Context.MODE_PRIVATE);
		if (playlistPreferences != null && playlistPreferences.contains("STATUS")) {
				String statusName = playlistPreferences.getString("STATUS",PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}

	public static String getActionPrefix() {
		return MANAGER_TAG+".";
	}
	
	/**
	 * Lets callers supply the playlist that a later expand or save request works on, without a
	 * load.
	 */
	static void setLoadedPlaylist(Playlist _loadedPlaylist) {
		loadedPlaylist = _loadedPlaylist;
	}
	
	/**
	 * A null playlist or a null or empty path fails at once with ERROR_SAVING and an error
	 * broadcast. Otherwise the status is SAVING during the write, which stops onStartCommand and
	 * onDestroy from cancelling the loader, and then becomes SAVED with the SAVED broadcast.
	 */
	private void savePlaylist(Playlist playlist, String playlistFileRelativePath) {
		if (playlist == null ||
			playlistFileRelativePath == null ||
			"".equals(playlistFileRelativePath)) {
			// signal save error:
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastTaskCompleted(playlistFileRelativePath,null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			storage = new Playlist.PlaylistLoader(playlist);
			if (storage != null) {
				try {
					storage.write(this, playlistFileRelativePath);
					// notify
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(playlistFileRelativePath);
				} catch(IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastTaskCompleted(playlistFileRelativePath,null);
				}
			}
		}
	}

	/**
	 * commit() writes synchronously, so once this returns, readStatus in any component sees the
	 * new value.
	 */
	private void setStatus(PlaylistStatus _status) {
		this.status = _status;
		saveStatus("STATUS",_status);		
	}

	private void broadcastPlaylistSaved(String playlistFileRelativePath) {
    	Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra(INTENT_EXTRA_FILENAME, playlistFileRelativePath);
		broadcaster.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(MANAGER_TAG, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
		    	editor.putString(key, status.name());
		    	editor.commit();
			}
		}
	}

	/**
	 * Carries the current status name, so the status must be set before this is called; the file
	 * name and id extras are added only when they are not null.
	 */
	private void broadcastTaskCompleted(String playlistFileRelativePath, String playlistId) {
    	Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(INTENT_EXTRA_STATUS, status.name());
		if (playlistFileRelativePath != null) {
			intent.putExtra(INTENT_EXTRA_FILENAME, playlistFileRelativePath);
		}
		if (playlistId != null) {
			intent.putExtra(INTENT_EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * These helpers re-read the preferences on every call, so they reflect the last status written
	 * by setStatus.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		PlaylistStatus playlistStatus = readStatus(wrapper);
		return (playlistStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus playlistStatus = readStatus(wrapper);
		return (   playlistStatus == PlaylistStatus.LOADING
				|| playlistStatus == PlaylistStatus.EXPANDING );
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus playlistStatus = readStatus(wrapper);
		return (   playlistStatus == PlaylistStatus.SAVING
				|| playlistStatus == PlaylistStatus.EXPANDING );
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// get the broadcaster:
    	broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// interrupt loader and expander, if necessary:
		if (status != PlaylistStatus.SAVING
				&& storage != null
				&& (storage.isReading() || storage.isWriting())) {
			storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander!= null
				&& (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// nothing to do without an intent:
		if (intent == null) {
			return;
		}

		// called on a background thread:
    	final String action = intent.getAction();
		// Load: the status starts at LOADING and each path below ends in exactly one broadcast,
		// whether the outcome is an error, a cancellation, a stale or missing file, or a fresh
		// playlist.
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String playlistFileRelativePath = 
					intent.getStringExtra(INTENT_EXTRA_FILENAME);
			final long maxAgeMillisecs = intent.getLongExtra(INTENT_EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
		    Playlist loadedPlaylist = null;
			if (playlistFileRelativePath == null || 
				 "".equals(playlistFileRelativePath)) {
				// broadcast result:
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastTaskCompleted(playlistFileRelativePath, null);
			} else {
				// load the playlist:
				loadedPlaylist = loadPlaylist(playlistFileRelativePath, maxAgeMillisecs);
	    		// broadcast result:
				if (cancelRequested || 
					(storage != null && storage.isCancelled()) ||
					(expander != null && expander.isCancelled())) {
					// Cancellation is checked before the result, so a cancel flagged after a
					// successful read still yields CANCELLED_LOADING; a cancelled expander left
					// from an earlier request also counts.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastTaskCompleted(playlistFileRelativePath, null);
				} else if (loadedPlaylist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The static field is set before sending so receivers calling
					// getLoadedPlaylist get the new playlist.
					Audioplayer_1590732145_4d6cb21f02_PlaylistManager.loadedPlaylist = loadedPlaylist;
					broadcastIntent.putExtra(INTENT_EXTRA_FILENAME, playlistFileRelativePath);
					broadcastIntent.putExtra(INTENT_EXTRA_PLAYLIST_ID, loadedPlaylist.id);
					broadcaster.sendBroadcast(broadcastIntent);
				} else {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status tells receivers whether STALE, NOT_FOUND or ERROR_LOADING stopped
					// the load.
					broadcastIntent.putExtra(INTENT_EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(INTENT_EXTRA_FILENAME, playlistFileRelativePath);
					broadcaster.sendBroadcast(broadcastIntent);
				}
			}
		} else if (ACTION_EXPAND.equals(action)) {
			// Expand works on the static playlist, so without a prior load or setLoadedPlaylist it
			// ends in ERROR_EXPANDING.
			setStatus(PlaylistStatus.EXPANDING);
			Playlist loadedPlaylist = Audioplayer_1590732145_4d6cb21f02_PlaylistManager.loadedPlaylist;
			if (loadedPlaylist == null) {
				// nothing to expand:
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastTaskCompleted(null, null);
				return;
			}
			String playlistId = loadedPlaylist.id;
			// A missing extra gives id 0, for which getStringArray throws
			// Resources.NotFoundException.
			final int filesResId = intent.getIntExtra(INTENT_EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(INTENT_EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(INTENT_EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId= intent.getIntExtra(INTENT_EXTRA_TRACK_TYPES_RES_ID, 0);
			final String playlistFileRelativePath = intent.getStringExtra(INTENT_EXTRA_FILENAME);
			// An empty path turns saving off, but a null path passes this check and then makes
			// savePlaylist report ERROR_SAVING.
			final boolean saveAfterExpanding = 
					!"".equals(playlistFileRelativePath) && // check field validity
			        intent.getBooleanExtra(INTENT_EXTRA_SAVE_AFTER_EXPANDING,false);
			Playlist expandedPlaylist = null;
		    if (cancelRequested) {
				// broadcast result:
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastTaskCompleted(null, loadedPlaylist.id);
				return;
			} else {
				// expand the playlist:                
				Resources resources = getResources();
				if (resources != null) {
					// Stored in the field so onStartCommand and onDestroy can cancel it while the
					// expansion runs.
					expander = new Playlist.PlaylistExpander(loadedPlaylist.id,loadedPlaylist.title);
					if (expander != null) {
						String[] file =
								resources.getStringArray(filesResId);
						String[] title =
								resources.getStringArray(titlesResId);
						String[] description =
								resources.getStringArray(descriptionsResId);
						String[] trackType =
								resources.getStringArray(trackTypesResId);
						// copy the patterns and the base track type before expanding the playlist:
						expander.link = loadedPlaylist.link;
						expander.author = loadedPlaylist.author;
						expander.description = loadedPlaylist.description;
						expander.imageUrl = loadedPlaylist.imageUrl;
						expandedPlaylist = expander.expand(file, title, description, trackType).getPlaylist();
					}
				}
			}
			// check if cancelled...
			if (expander != null && expander.isCancelled()) {
				// signal cancellation
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				// notify:
				broadcastTaskCompleted(null, playlistId);
			// ...or expansion has failed?
            } else if (expandedPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
    			// broadcast result:
				broadcastTaskCompleted(null, playlistId);
            } else {
				// signal expand completed:
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService is told first; the static field is then replaced, so later expand
				// and save requests work on the expanded playlist.
				AudioService.onPlaylistExpanded(expandedPlaylist);
        		// broadcast result:
				if (expandedPlaylist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					Audioplayer_1590732145_4d6cb21f02_PlaylistManager.loadedPlaylist = expandedPlaylist;
					broadcastIntent.putExtra(INTENT_EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					broadcaster.sendBroadcast(broadcastIntent);
				}
            	// save the playlist to file after expanding:
				if (saveAfterExpanding) {
					// The status then moves from EXPANDED through SAVING to SAVED or ERROR_SAVING,
					// with a second broadcast after the EXPANDED one.
					savePlaylist(expandedPlaylist, playlistFileRelativePath);
				}
		    }
		} else if (ACTION_SAVE.equals(action)) {
			// Saves the static playlist; if none is set, savePlaylist ends in ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			final String playlistFileRelativePath = 
					intent.getStringExtra(INTENT_EXTRA_FILENAME);
			savePlaylist(loadedPlaylist,playlistFileRelativePath);
		} else if (ACTION_CANCEL.equals(action)) {
			// no need to do anything, this is handled in onStartCommand()
		}
	}
	

	// Cancel requests are handled here, before they are queued for onHandleIntent()
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel can reach the request
		// the worker is busy with; the loader is spared during SAVING, and the cancel intent is
		// still passed on to super.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {				
				cancelRequested = true;
				if (storage != null && status != PlaylistStatus.SAVING) storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null) expander.cancel();
				stopSelf();
				return super.onStartCommand(intent, flags, startId);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
