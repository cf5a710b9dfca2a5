/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * keeps the result in the static currentPlaylist and reports each outcome as a
 * LocalBroadcastManager intent inside the app. Each step records a PlaylistStatus in a field and
 * in SharedPreferences, so readStatus and the static status queries work from any Context. A load
 * reads a file through a Playlist.PlaylistLoader, and an expand builds a new playlist from four
 * string-array resources through a Playlist.PlaylistExpander and can then save it. ACTION_CANCEL
 * is handled in onStartCommand on the main thread, which flags cancellation on the running loader
 * and expander.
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

public class Audioplayer_1590726975_e64e87a0f0_PlaylistManager extends IntentService {

	/**
	 * Each ACTION_ constant, request or broadcast, begins with ACTION_PREFIX; the EXTRA_ keys
	 * below do not.
	 */
	public static final String ACTION_LOAD = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590726975_e64e87a0f0.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590726975_e64e87a0f0.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590726975_e64e87a0f0.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590726975_e64e87a0f0.PlaylistManager.action.CANCEL";
	public static final String ACTION_PLAYLIST_SAVED = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590726975_e64e87a0f0.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_PLAYLIST_LOADED = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590726975_e64e87a0f0.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590726975_e64e87a0f0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590726975_e64e87a0f0.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_ERROR = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590726975_e64e87a0f0.PlaylistManager.broadcast.ERROR";
	
	public static final String EXTRA_FILENAME = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Read as a long; zero or less turns off the age check in load.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Resource IDs of string arrays; a missing extra reads as 0.
	 */
	public static final String EXTRA_FILES_RES_ID= "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_STATUS = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Private preference file holding the last status under PREF_KEY_STATUS, stored as the enum
	 * constant's name.
	 */
	public static final String PREFS_NAME = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590726975_e64e87a0f0.PlaylistManager";
	public static final String PREF_KEY_STATUS = "STATUS";
	
	public static final String ACTION_PREFIX = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590726975_e64e87a0f0.PlaylistManager.";
	
	/**
	 * Written by setStatus on the worker thread and read in onStartCommand and onDestroy on the
	 * main thread, hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives one service instance; replaced after a fresh load, a successful
	 * expand or a setCurrentPlaylist call.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Set by ACTION_CANCEL and never cleared in this class, so every later load or expand handled
	 * by this instance reports cancellation.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Passes a maximum age of 0, so the file is accepted however old its timestamp is and is never
	 * reported STALE.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590726975_e64e87a0f0_PlaylistManager.class);
		
		// need to pass in intent data
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);	
		
		return intent;
	}

	/**
	 * Hold the loader or expander of the current request so the main thread can cancel it; each
	 * request replaces the previous one.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander expander;
	
	public Audioplayer_1590726975_e64e87a0f0_PlaylistManager() {
		super("Audioplayer_1590726975_e64e87a0f0_PlaylistManager");
	}

	/**
	 * Returns the playlist only when it is fresh, else null, with the status set to NOT_FOUND,
	 * ERROR_LOADING or STALE, or left unchanged after a cancel.
	 */
	private Playlist load(String filename, long maxAge) {
		
		Playlist loadedPlaylist = null;
		
		playlistStore = new Playlist.PlaylistLoader();
		if (playlistStore != null) {
			try {
				// The clock is read before reading, so time spent reading does not add to the age.
				long now = System.currentTimeMillis();
				playlistStore.read(this, filename);
				// A cancel returns null without changing the status; the caller reports
				// CANCELLED_LOADING.
				if (playlistStore.isCancelled()) {
					// the load was cancelled; abort now
					// the caller will handle this status
					return loadedPlaylist;
				}
				if (playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					return loadedPlaylist;
				}				
				
				// With maxAge 86400000 and a timestamp 7200000 ms old, the age passes and the
				// playlist is FRESH; a future timestamp gives a negative age, which is STALE
				// unless maxAge is 0 or less.
				long playlistAge = (now - playlistStore.timestamp);
				if (maxAge <= 0 || (playlistAge >= 0 && playlistAge <= maxAge)) {
					loadedPlaylist = playlistStore.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService hears of the playlist here, before onHandleIntent stores it in
					// currentPlaylist and broadcasts it.
					AudioService.onPlaylistLoaded(loadedPlaylist);
				} else {
					setStatus(PlaylistStatus.STALE);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return loadedPlaylist;
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Returns UNKNOWN when nothing is stored; PlaylistStatus.valueOf throws
	 * IllegalArgumentException if the stored text is not an enum name. The stored value survives
	 * the service's end until the next setStatus.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences statusPrefs = context.getSharedPreferences(PREFS_NAME, 0);
		if (statusPrefs != null && statusPrefs.contains(PREF_KEY_STATUS)) {
			status = PlaylistStatus.valueOf(statusPrefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;	
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Writes through a new loader and reports SAVED or ERROR_SAVING with the matching broadcast.
	 */
	private void save(Playlist playlist, String filename) { 
	
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
			return;
		}
	
		// While the status is SAVING, onStartCommand and onDestroy leave this loader alone, so a
		// started write runs to its end.
		setStatus(PlaylistStatus.SAVING);
		
		playlistStore = new Playlist.PlaylistLoader(playlist);
		if (playlistStore == null)
			return;
		
		try {
			playlistStore.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
			sendSavedBroadcast(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
		}		
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_KEY_STATUS, status);
	}
	
	private void sendSavedBroadcast(String filename) {
		// broadcast an intent to let clients know that the playlist has been saved
		broadcastManager.sendBroadcast(new Intent()
			.setAction(ACTION_PLAYLIST_SAVED)
			.addCategory(Intent.CATEGORY_DEFAULT)
			.putExtra(EXTRA_FILENAME, filename)
		);
	}
	
	/**
	 * The status extra is read at send time, so each caller sets the failure status first.
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
		// broadcast an intent to let clients know that there was an error
		Intent intent = new Intent()
		.setAction(ACTION_ERROR)
		.addCategory(Intent.CATEGORY_DEFAULT)
		.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * commit writes before returning, so a following readStatus elsewhere already sees the value;
	 * mode 0 is Context.MODE_PRIVATE.
	 */
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * These queries read the persisted status, not the field, so they need no reference to the
	 * running service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// get the broadcast manager for sending broadcast intents
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * A pending or running expander is cancelled too, so worker-thread work stops when the service
	 * goes away.
	 */
	@Override
	public void onDestroy() {
		// if saving playlist metadata, allow to complete without cancelling
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isReading() || playlistStore.isWriting()))
			playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one intent at a time in arrival order; the status set first for
	 * each action is what the static queries see while it runs.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
        if (intent != null) {
    		String action = intent.getAction();
    		
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); 
				
				// A missing or empty filename fails before any file access.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				} else {
					// The result counts only if neither this service, the loader nor an earlier
					// expander was cancelled; a null result is then sent as PLAYLIST_NOT_LOADED
					// with the status load left.
					Playlist loadedPlaylist = load(filename, maxAge);
					// if loadedPlaylist is null then an error occurred loading it or its content should be 
					// considered stale; in this case, we leave it up to the caller to decide how to handle it
					if (!cancelled && (playlistStore == null || !playlistStore.isCancelled()) && (expander == null || !expander.isCancelled()))
						if (loadedPlaylist != null) {
							// broadcast an intent to let clients know that the playlist has loaded
							if (loadedPlaylist != null) {
								currentPlaylist = loadedPlaylist;
								broadcastManager.sendBroadcast(new Intent()
									.setAction(ACTION_PLAYLIST_LOADED)
									.addCategory(Intent.CATEGORY_DEFAULT)
									.putExtra(EXTRA_FILENAME, filename)
									.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id)
								);
							}
						} else {
							// broadcast an intent to let clients know that the playlist couldn't be loaded
							broadcastManager.sendBroadcast(new Intent()
								.setAction(ACTION_PLAYLIST_NOT_LOADED)
								.addCategory(Intent.CATEGORY_DEFAULT)
								.putExtra(EXTRA_STATUS, status.name())
								.putExtra(EXTRA_FILENAME, filename)
							);
						}
					else {
						// Reached when any cancel check trips, even if load returned a playlist;
						// currentPlaylist keeps its previous value.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Works on currentPlaylist; with none loaded it fails at once with
				// ERROR_EXPANDING.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String playlistId = playlist.id;
					Playlist playlistExpanded = null;
	        		// All four IDs must be supplied: a missing extra reads as 0, which
	        		// getStringArray rejects with Resources.NotFoundException.
	        		int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	        		int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	        		int descsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	        		int typesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		    		String filename = intent.getStringExtra(EXTRA_FILENAME);
		    		// A null filename passes this test, so with the flag set save runs and reports
		    		// ERROR_SAVING.
		    		boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		    		if (cancelled) {
		    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    			sendErrorBroadcast(null, playlist.id);
		    			return;
		        	} else if (playlist != null) {
		                Resources resources = getResources();
			            if (resources != null) {
			            	// The expander starts from the source playlist's id and title; its
			            	// other metadata is copied on before expand runs.
			            	expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
			            	if (expander != null) {
								String[] files = resources.getStringArray(filesId);
								String[] titles = resources.getStringArray(titlesId);
								String[] descs = resources.getStringArray(descsId);
								String[] types = resources.getStringArray(typesId);
								
								expander.description = playlist.description;
								expander.author = playlist.author;
								expander.link = playlist.link;
								expander.imageUrl = playlist.imageUrl;
			    		        playlistExpanded = expander.expand(files, titles, descs, types).getPlaylist();
			            	}
			            }
		        	}
		    		
		    		// A cancel during expand outranks any result it produced.
		    		if (expander != null && expander.isCancelled()) {
		    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistId);
		    		} else {
		    			if (playlistExpanded != null) {
		    				// AudioService is told first, then currentPlaylist is replaced and
		    				// PLAYLIST_EXPANDED sent; only then does the optional save run, so its
		    				// broadcast follows.
		    				setStatus(PlaylistStatus.EXPANDED);
		    				AudioService.onPlaylistExpanded(playlistExpanded);
			    			if (playlistExpanded != null) {
			    				currentPlaylist = playlistExpanded;
			    				broadcastManager.sendBroadcast(new Intent()
									.setAction(ACTION_PLAYLIST_EXPANDED)
									.addCategory(Intent.CATEGORY_DEFAULT)
									.putExtra(EXTRA_PLAYLIST_ID, playlistExpanded.id)
								);
			    			}
			    			if (saveAfterExpanding) {
			    				save(playlistExpanded, filename);
			    			}
		    			} else {
	    					setStatus(PlaylistStatus.ERROR_EXPANDING);
	    					sendErrorBroadcast(null, playlistId);
		    			}
		    		}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds now, expanded or not; with none, save
				// reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
	    		String filename = intent.getStringExtra(EXTRA_FILENAME);
	    		save(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, so a cancel takes effect while an earlier
	 * request is still running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
    		String action = intent.getAction();
    		
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistStore != null && status != PlaylistStatus.SAVING)
					playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}

        // The cancel intent is still queued and reaches onHandleIntent, which does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
	}
}
