/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker
 * thread, and reports each outcome as a local broadcast. Before each step it stores a
 * PlaylistStatus in private shared preferences, so readStatus can read the latest one from any
 * context. A load reads a file through a PlaylistLoader and keeps the result in the static
 * loadedPlaylist. An expand builds a new playlist from string-array resources and loadedPlaylist's
 * metadata, and a save writes loadedPlaylist to a file. A cancel intent is handled in
 * onStartCommand on the main thread, which sets flags on the loader or expander the worker is
 * using; that is why those fields are volatile.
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

/**
 * onHandleIntent runs on the worker thread, while onStartCommand and onDestroy run on the main
 * thread; the volatile fields below are shared between them.
 */
public class Audioplayer_1590724963_0c75b10b6f_PlaylistManager extends IntentService {
	private static final String EXTRA_FILENAME = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Maximum file age in milliseconds: loadPlaylist applies no limit when it is zero or negative,
	 * and onHandleIntent uses one day when the extra is absent.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * Built from getActionPrefix when the class is initialized, so changing that prefix renames
	 * every action and broadcast that receivers must match.
	 */
	private static final String ACTION_CANCEL = getActionPrefix()+"action.CANCEL";
	private static final String ACTION_EXPAND = getActionPrefix()+"action.EXPAND";
	private static final String ACTION_LOAD = getActionPrefix()+"action.LOAD";
	private static final String ACTION_SAVE = getActionPrefix()+"action.SAVE";
	public static final String BROADCAST_ERROR = getActionPrefix()+"broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix()+"broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix()+"broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix()+"broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix()+"broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Key under which putStatus stores the status name.
	 */
	private static final String STATUS = "STATUS";
	
	
	/**
	 * Set in onCreate; every broadcast from this service goes through it.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Replaced on each load and save, so a cancel from the main thread reaches only the most
	 * recent loader.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Last value given to updateStatus; the error and not-loaded broadcasts report it, and
	 * onStartCommand reads it to spare a running save.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	
	//Stores the current playlist from the app so it is kept in memory and available for expansion when necessary
	private static Playlist loadedPlaylist;
	
	/** 
	 * Creates an intent to start this IntentService to load a saved playlist (in a different thread)
	 * 
	 * @param context
	 * @param filename
	 * @return the Intent
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590724963_0c75b10b6f_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A value of 0 turns off the age check in loadPlaylist, so a load started through this
		// intent accepts a file of any age.
		intent.putExtra(Audioplayer_1590724963_0c75b10b6f_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}
	/**
	 * Load a playlist from a file and return it
	 * @param filename
	 * @return the Playlist or null if it was not loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
		// Kept in the field, not a local, so onStartCommand or onDestroy can mark it CANCELLED
		// while read runs.
		playlistStore = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if(playlistStore != null) {
			PlaylistStatus status;
			try {
				// Taken before the read, so the time spent reading is not counted as file age.
				long now = System.currentTimeMillis();
				playlistStore.read(this, filename);
				if(!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					long lastModified = playlistStore.timestamp;
					long age = now - lastModified; 
					// Example: with a limit of 86400000 and a timestamp 90000000 ms old, the age
					// is over the limit, so STALE is stored and null returned. A timestamp in the
					// future gives a negative age and is also treated as stale.
					if(maxAgeInMillis > 0 && (age < 0 || age > maxAgeInMillis)) {
						updateStatus(PlaylistStatus.STALE); 
						return null;
					}
					playlist = playlistStore.createPlaylist(this);
					updateStatus(PlaylistStatus.FRESH);
					// AudioService gets the playlist before onHandleIntent sends
					// BROADCAST_PLAYLIST_LOADED.
					AudioService.onPlaylistLoaded(playlist);
				} else if(playlistStore.isFailed()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
				// If the loader was cancelled, null is returned and the status is left as the
				// caller set it.
				return playlist;
			} catch (FileNotFoundException e) {
				status = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				status = PlaylistStatus.ERROR_LOADING;
			}
			// Reached only from the two catch blocks, since the try block returns on every path,
			// so status is always assigned here.
			updateStatus(status); 
		}
		return playlist;
	}
	/**
	 * 
	 * @param contextWrapper
	 * @return the current PlaylistStatus (default is UNKNOWN)
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		// valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
		// name.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Must match the name used in putStatus, or the stored status is never found.
		String shared = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590724963_0c75b10b6f"+".PlaylistManager";
		SharedPreferences prefs = contextWrapper.getSharedPreferences(shared, Context.MODE_PRIVATE);
		if(prefs != null && prefs.contains(STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	/**
	 * 
	 * @return the prefix used for the actions and broadcasts of this service
	 */
	public static String getActionPrefix() {
		return "com.brirenex.lgumithatalahatuofln.Audioplayer_1590724963_0c75b10b6f.PlaylistManager.";
	}
	/**
	 * Set the playlist so it is available for expanding
	 * @param playlist
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		// The field is static, so it outlives service instances. Expand and save use whatever was
		// set last, here or by a successful load or expand.
		loadedPlaylist = playlist;
	}

	public Audioplayer_1590724963_0c75b10b6f_PlaylistManager() {
		// The IntentService uses this name for its worker thread.
		super("Audioplayer_1590724963_0c75b10b6f_PlaylistManager");
	}
	
	/**
	 * Save the given playlist to a file. Does not check whether the playlist has been modified first.
	 * @param playlist
	 * @param filename
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;
		if(playlist != null && filename != null && !"".equals(filename)) { 
			// Set before the loader is replaced, so onStartCommand and onDestroy leave this write
			// running.
			updateStatus(PlaylistStatus.SAVING);
			playlistStore = new Playlist.PlaylistLoader(playlist);
			if(playlistStore == null) {
				return;
			}
			try {
				playlistStore.write(this, filename);
				// Stored before the broadcast, so a receiver that calls readStatus sees SAVED.
				updateStatus(PlaylistStatus.SAVED);
				saved =true;
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Covers a null playlist, a null or empty filename and a write that threw an IOException.
		if(!saved) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	/**
	 * Update and store the current status of this IntentService
	 * @param theStatus
	 */
	private void updateStatus(PlaylistStatus theStatus) {
		// The field is set first because broadcastError and the not-loaded broadcast read status
		// for their EXTRA_STATUS.
		status = theStatus;
		putStatus(STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intentSuccess = new Intent();
		intentSuccess.setAction(BROADCAST_PLAYLIST_SAVED);
		intentSuccess.addCategory(Intent.CATEGORY_DEFAULT);
		intentSuccess.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intentSuccess);
	}

	private void putStatus(String key, PlaylistStatus theStatus) {
		String shared = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590724963_0c75b10b6f"+".PlaylistManager";
		SharedPreferences prefs = getSharedPreferences(shared, Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editPrefs = prefs.edit();
			if(editPrefs != null) {
				editPrefs.putString(key, theStatus.name());
				// commit blocks until the value is written; every caller of updateStatus runs on
				// the worker thread.
				editPrefs.commit();
			}
		}
	}
	/**
	 * Broadcast information about an error
	 * @param filename
	 * @param playlistId
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intentError = new Intent();
		intentError.setAction(BROADCAST_ERROR);
		intentError.addCategory(Intent.CATEGORY_DEFAULT);
		intentError.putExtra(EXTRA_STATUS, status.name());
		if(filename != null)
			intentError.putExtra(EXTRA_FILENAME, filename);
		if(playlistId != null)
			intentError.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intentError);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before any intent is handled, so the manager exists before the first broadcast.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	/**
	 * Cancel any processing at destruction time
	 */
	@Override
	public void onDestroy() {
		//A running save is not cancelled
		if(status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isReading() || playlistStore.isWriting())) {
			// loadPlaylist checks this through isCancelled once read returns, and then returns
			// null without broadcasting a playlist.
			playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	/**
	 * Handle the requested intent action in a second thread 
	 * @param intent
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String intentAction = intent.getAction();
			
			// The status stays LOADING for the whole branch, even when the filename turns out to
			// be missing.
			if(ACTION_LOAD.equals(intentAction)) {
				updateStatus(PlaylistStatus.LOADING);
				final String file = intent.getStringExtra(EXTRA_FILENAME);
				//Defaults to one day
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if(file !=null) {
					if(!"".equals(file)) {
						
						Playlist playlist = loadPlaylist(file, maxAgeMillis);
						// A result is broadcast only if no cancel arrived. The service flag, the
						// loader and the expander are all checked, because onStartCommand may have
						// changed any of them during the read.
						if(!cancelled && (playlistStore == null || !playlistStore.isCancelled()) && (expander == null || !expander.isCancelled())) {
							if(playlist != null) {				
								if(playlist != null) {
									Intent intentSuccess = new Intent();
									intentSuccess.setAction(BROADCAST_PLAYLIST_LOADED);
									intentSuccess.addCategory(Intent.CATEGORY_DEFAULT);
									// Kept statically so a later expand or save intent works on
									// this playlist.
									loadedPlaylist = playlist;
									intentSuccess.putExtra(EXTRA_FILENAME, file);
									intentSuccess.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
									
									//broadcast the new playlist
									broadcastManager.sendBroadcast(intentSuccess);
								} 
							} else {
								// A null result that was not cancelled carries the status
								// loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING.
								Intent intentNotLoaded = new Intent();
								intentNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
								intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
								intentNotLoaded.putExtra(EXTRA_STATUS, status.name());
								intentNotLoaded.putExtra(EXTRA_FILENAME, file);
								//broadcast
								broadcastManager.sendBroadcast(intentNotLoaded);
							}
							
						} else {
							// A cancelled load sends the generic error broadcast, not the
							// not-loaded broadcast.
							updateStatus(PlaylistStatus.CANCELLED_LOADING);
							broadcastError(file, null);
						}
					} else {
						// An empty filename gets the same error as a missing one.
						updateStatus(PlaylistStatus.ERROR_LOADING);
						broadcastError(file, null);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(file, null);
				}
			} else if(ACTION_EXPAND.equals(intentAction)) {
				updateStatus(PlaylistStatus.EXPANDING);
				// Read once into a local, so a concurrent setLoadedPlaylist cannot swap the
				// playlist during expansion.
				Playlist playlistToExpand = loadedPlaylist;
				String originalPlaylistId = null;
				if(playlistToExpand != null) {
					originalPlaylistId = playlistToExpand.id;
					// All four ids must be supplied: missing extras default to 0, and
					// getStringArray throws Resources.NotFoundException for id 0.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String file = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs both the flag and a filename that is not empty. A null filename
					// still passes this check, and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(file) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					Playlist expandedPlaylist = null;
					// A cancel that arrived before expansion stops here, before any resources are
					// read.
					if(cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand != null ? playlistToExpand.id : null);
						return;
					} else {
						if(playlistToExpand != null) {
							Resources resources = getResources();
							if(resources != null) {
								//Expand the playlist
								expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
								if(expander != null) {
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId); 
									String[] trackTypes = resources.getStringArray(trackTypesResId);

									// The expander gets the source's id and title through its
									// constructor and its remaining metadata here.
									expander.description = playlistToExpand.description;
									expander.imageUrl = playlistToExpand.imageUrl;
									expander.link = playlistToExpand.link;
									expander.author = playlistToExpand.author;

									expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
									
								}
							}
						}
					}
					// Cancellation is checked before the result, so a playlist from a cancelled
					// expander is neither stored nor broadcast.
					if(expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylistId);
					} else if(expandedPlaylist != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the expanded playlist before the broadcast and before
						// any save.
						AudioService.onPlaylistExpanded(expandedPlaylist);

						
						if(expandedPlaylist != null) {
							Intent intentSuccess = new Intent();
							intentSuccess.setAction(BROADCAST_PLAYLIST_EXPANDED);
							intentSuccess.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the static playlist, so a later save intent writes the
							// expanded version.
							loadedPlaylist = expandedPlaylist;
							intentSuccess.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							
							//broadcast the new playlist
							broadcastManager.sendBroadcast(intentSuccess);
						}
						// Runs after EXPANDED is stored and broadcast, so the stored status then
						// moves on to SAVED or ERROR_SAVING.
						if(saveAfterExpanding) {
							savePlaylist(expandedPlaylist, file);
						}
					} else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, originalPlaylistId);
					}
				} else {
					// No playlist was loaded, so the error carries no playlist id because
					// originalPlaylistId is still null.
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, originalPlaylistId);
				}
			} else if(ACTION_SAVE.equals(intentAction)) {
				updateStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null loadedPlaylist or a missing filename ends in ERROR_SAVING and an error
				// broadcast.
				savePlaylist(loadedPlaylist, filename);
			} else if(ACTION_CANCEL.equals(intentAction)) {
				//Cancelling is handled in onStartCommand()
			}
		}
	}
	/**
	 * Handle a cancel request right away, before the queued intents are processed
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			String intentAction = intent.getAction();
			if(ACTION_CANCEL.equals(intentAction)) {
				// The flag is never cleared on this instance, so the load and expand branches also
				// treat any later intents it handles as cancelled.
				cancelled = true;
				// A loader in the middle of a save is left running, the same rule onDestroy
				// applies.
				if(playlistStore != null && status != PlaylistStatus.SAVING) {
					playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(expander != null) {
					expander.cancel();
				}
				// Asks the service to stop; when it is destroyed, onDestroy repeats the cancel
				// checks on the loader and expander.
				stopSelf();
			}
		}
		// super queues every intent, cancels included, for onHandleIntent, where ACTION_CANCEL
		// does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
