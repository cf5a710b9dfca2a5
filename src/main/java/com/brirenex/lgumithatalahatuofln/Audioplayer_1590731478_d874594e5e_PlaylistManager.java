/*
 * Loads, expands and saves a playlist on the worker thread of an IntentService, and keeps the
 * result in a static current playlist that callers read through the static getters. Each action
 * sets a status that is held in a volatile field and also committed to shared preferences, so
 * other components can poll it through readStatus and the is... helpers. Results go out as local
 * broadcasts: loaded, not loaded, expanded, saved, or error carrying the status name. Cancel
 * intents are acted on in onStartCommand on the main thread, so they can flag the loader or
 * expander that onHandleIntent is running. Expand and save both work on the playlist left by an
 * earlier load or setCurrentPlaylist.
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

public class Audioplayer_1590731478_d874594e5e_PlaylistManager extends IntentService {
	
	/**
	 * Shared by every instance and by callers; set after a successful load or expansion, and read
	 * by the expand and save actions.
	 */
	private static Playlist currentPlaylist;
	
	private static final String ACTION_LOAD = 
		"com.brirenex.lgumithatalahatuofln.Audioplayer_1590731478_d874594e5e.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = 
		"com.brirenex.lgumithatalahatuofln.Audioplayer_1590731478_d874594e5e.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = 
		"com.brirenex.lgumithatalahatuofln.Audioplayer_1590731478_d874594e5e.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = 
		"com.brirenex.lgumithatalahatuofln.Audioplayer_1590731478_d874594e5e.PlaylistManager.action.CANCEL";
	
	private static final String PREFS_NAME = 
		"com.brirenex.lgumithatalahatuofln.Audioplayer_1590731478_d874594e5e.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	
	/**
	 * key used to store a filename extra in the Intent
	 */
	private static final String EXTRA_FILENAME =  
		"com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME";
	/**
	 * key used to store a res_file_id extra in the Intent
	 */
	private static final String EXTRA_FILES_RES_ID = 
		"com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID";
	/**
	 * key used to store a res_title_id extra in the Intent
	 */
	private static final String EXTRA_TITLES_RES_ID = 
		"com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID";
	/**
	 * key used to store a res_description_id extra in the Intent
	 */
	private static final String EXTRA_DESCRIPTIONS_RES_ID = 
		"com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/**
	 * key used to store a res_track_types_id extra in the Intent
	 */
	private static final String EXTRA_TRACK_TYPES_RES_ID = 
		"com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * key used to indicate whether a playlist should be saved after it has been expanded 
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = 
		"com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * key used to indicate how old a playlist can be before it is rejected when loaded
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = 
		"com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * used for indicating the ID of the playlist a broadcast refers to
	 */
	private static final String EXTRA_PLAYLIST_ID = 
		"com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * used for indicating the status of the Playlist intent service.  Values
	 * correspond to the enum constants in PlaylistStatus.<br><br>
	 * 
	 * @see PlaylistStatus
	 */
	private static final String EXTRA_STATUS = 
		"com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS";
	
	/**
	 * Broadcast action: Signal that the currently selected playlist is loaded.
	 * 
	 * @see EXTRA_FILENAME
	 * @see EXTRA_PLAYLIST_ID
	 */
	private static final String BROADCAST_PLAYLIST_LOADED =
		"com.brirenex.lgumithatalahatuofln.Audioplayer_1590731478_d874594e5e.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Broadcast action: Indicate that no playlist was loaded.
	 * 
	 * @see EXTRA_STATUS
	 * @see EXTRA_FILENAME
	 */
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = 
		"com.brirenex.lgumithatalahatuofln.Audioplayer_1590731478_d874594e5e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Broadcast action: Signal that the playlist has been expanded
	 * 
	 * @see EXTRA_PLAYLIST_ID
	 */
	private static final String BROADCAST_PLAYLIST_EXPANDED =
		"com.brirenex.lgumithatalahatuofln.Audioplayer_1590731478_d874594e5e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * Broadcast action: Signal that the playlist is saved
	 * 
	 * @see EXTRA_FILENAME
	 */
	private static final String BROADCAST_PLAYLIST_SAVED =
		"com.brirenex.lgumithatalahatuofln.Audioplayer_1590731478_d874594e5e.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Broadcast action: Signal that an error occurred
	 * 
	 * @see EXTRA_STATUS
	 * @see EXTRA_FILENAME (optional)
	 * @see EXTRA_PLAYLIST_ID (optional)
	 */
	private static final String BROADCAST_ERROR =
		"com.brirenex.lgumithatalahatuofln.Audioplayer_1590731478_d874594e5e.PlaylistManager.broadcast.ERROR";
	
	private LocalBroadcastManager broadcastManager;
	/**
	 * These four are written on the worker thread and read on the main thread in onStartCommand
	 * and onDestroy, hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	
	/**
	 * A max age of 0 turns the staleness check off, because loadPlaylist only compares ages when
	 * the limit is above zero; an intent without this extra gets a 24 hour limit instead.
	 */
	static Intent loadIntent(Context context, String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context, 
				Audioplayer_1590731478_d874594e5e_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}
	
	public static String getPrefix() {
		return PREFS_NAME + ".";
	}
	
	static void setCurrentPlaylist (Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet; the stored string must be a
	 * PlaylistStatus constant name, since Enum.valueOf throws for any other value.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0); 
		if (prefs != null) 
			if (prefs.contains(STATUS_KEY)) 
				status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	/**
	 * True while a load or an expansion is running.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	/**
	 * True while a save or an expansion is running.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	public Audioplayer_1590731478_d874594e5e_PlaylistManager() {
		// Names the single worker thread; IntentService handles queued intents on it one at a
		// time.
		super("Audioplayer_1590731478_d874594e5e_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// the loader is not cancelled while the service status is SAVING
		if (status != PlaylistStatus.SAVING && loader != null 
				&& (loader.isReading() || loader.isWriting())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				// A running save is left to finish so the file is not half written.
				if (loader != null && status != PlaylistStatus.SAVING) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null) expander.cancel();				
				stopSelf();
			}
		}
	    return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// The status is written to preferences before any work, so isLoadingOrExpanding
			// reports true for the whole read.
			setStatus(PlaylistStatus.LOADING);
			
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			long fileTimeInMillisecs = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS, 86400000L);
			
			// shortcut - don't load if no filename is specified
			if (filename == null || "".equals(filename)) {
				// An empty or null filename is reported at once as ERROR_LOADING; the error
				// broadcast then carries no filename extra when it is null.
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			} else {
			
				Playlist playlist = loadPlaylist(filename, fileTimeInMillisecs);
				
				// loadPlaylist() returns null whenever an error is detected
				if (cancelled || 
						(loader != null && loader.isCancelled()) || 
						(expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist == null) {
					// Here the status is whatever loadPlaylist left, for example STALE, NOT_FOUND
					// or ERROR_LOADING, and its name lets receivers tell these cases apart.
					Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
					notLoadedIntent.putExtra(EXTRA_FILENAME, filename);

					broadcastManager.sendBroadcast(notLoadedIntent);
				} else {
					if (playlist != null) {
						Intent loadedIntent = new Intent();
						loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The playlist is published before the broadcast so receivers calling
						// getCurrentPlaylist already see it.
						currentPlaylist = playlist;
						loadedIntent.putExtra(
								EXTRA_FILENAME, filename);
						loadedIntent.putExtra(
								EXTRA_PLAYLIST_ID, playlist.id);
		
						broadcastManager.sendBroadcast(loadedIntent);
					}
				}
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			
			Playlist playlist = currentPlaylist;
			if (playlist == null) {
				// Expansion needs a loaded playlist; without one only an error broadcast with no
				// extras beyond the status is sent.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			
			String resourcePrefix;
			Resources res;
			String playlistId = playlist.id;
			
			// Any id left at the default 0 is not a valid resource, so callers must supply all
			// four array ids.
			int files_res_resId = intent.getIntExtra(
					EXTRA_FILES_RES_ID, 0);
			int titles_res_resId = intent.getIntExtra(
					EXTRA_TITLES_RES_ID, 0);
			int description_res_resId = intent.getIntExtra(
					EXTRA_DESCRIPTIONS_RES_ID, 0);
			int track_type_res_resId = intent.getIntExtra(
					EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// An empty filename disables the save after expansion; a null filename passes this
			// test, and savePlaylist then reports ERROR_SAVING.
			boolean saveAfterExpansion = 
				(!"".equals(filename)) ? 
						intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false) 
							: 
						false;
			
			Playlist newPlaylist = null;
			
			// A cancel that arrived before expansion started is reported without building an
			// expander.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			} else if ((res = getResources()) != null) {
				
				// create a new expander
				resourcePrefix = playlist.title;
				// Kept in the field so onStartCommand and onDestroy can cancel it while expand
				// runs; the playlist title serves as the resource prefix.
				expander = new Playlist.PlaylistExpander(playlist.id, resourcePrefix);
				
				if (expander != null) {
					String[] files = res.getStringArray(files_res_resId);
					String[] titles = res.getStringArray(titles_res_resId);
					String[] descriptions = res.getStringArray(description_res_resId);
					String[] trackTypes = res.getStringArray(track_type_res_resId);
					
					// carry the properties of the current playlist over
					expander.author = playlist.author;
					expander.link = playlist.link;
					expander.description = playlist.description;
					expander.imageUrl = playlist.imageUrl;
					
					// expand the current playlist
					newPlaylist = expander
						.expand(files, titles, descriptions, trackTypes)
							.getPlaylist();
				}
			}
			
			// Checked before the null result for the same reason as in the load branch: a
			// cancelled expansion should be reported as cancelled.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			} else if (newPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			} else {
				setStatus(PlaylistStatus.EXPANDED);
				// The audio service gets the expanded playlist before receivers hear about it.
				AudioService.onPlaylistExpanded(newPlaylist);
				
				if (newPlaylist != null) {
					Intent expandedIntent = new Intent();
					expandedIntent.setAction(
							BROADCAST_PLAYLIST_EXPANDED);
					expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = newPlaylist;
					expandedIntent.putExtra(
							EXTRA_PLAYLIST_ID, newPlaylist.id);
					
					broadcastManager.sendBroadcast(expandedIntent);
				}
				
				// save the playlist if requested
				if (saveAfterExpansion) {
					// Saving runs in the same onHandleIntent call, so the status moves from
					// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
					savePlaylist(newPlaylist, filename);
				}
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			
			// Saves the current playlist; a null playlist or an empty filename leads to
			// ERROR_SAVING.
			savePlaylist(currentPlaylist, filename);
		} else if (ACTION_CANCEL.equals(action)) { 
			// currently dealt with in onStartCommand() method
		}
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null ||	filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			
			// Replaces the loader field, so cancel and onDestroy see this writer; both leave it
			// alone while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				// Stays true unless write returns normally, so any IOException ends in
				// ERROR_SAVING and an error broadcast instead of the saved broadcast.
				boolean error = true;
				try {
					loader.write(this, filename);
					error = false;
					setStatus(PlaylistStatus.SAVED);
					Intent savedIntent = new Intent();
					savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					savedIntent.putExtra(
							EXTRA_FILENAME, filename);
					
					broadcastManager.sendBroadcast(savedIntent);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (error) {
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * Returns the loaded playlist only when the file is read, not cancelled or failed, and fresh
	 * enough; every other path returns null and leaves its reason in the status.
	 */
	private Playlist loadPlaylist(String filename, long fileTimeInMillisecs) {
		Playlist playlist = null;
		
		// create a new loader
		loader = new Playlist.PlaylistLoader();
		
		if (loader != null) {
			try {
				// The time is taken before reading, so the age is measured from when the load
				// began.
				long start = System.currentTimeMillis();
				loader.read(this, filename);

				if (!loader.isCancelled() && 
						!loader.isFailed()) {
					// Age of the file data at load start; for example, with a limit of 86400000
					// and a timestamp 90000000 ms before start, diff is 90000000, which exceeds
					// the limit, so the status becomes STALE and null is returned.
					long diff = start - loader.timestamp;

					if (fileTimeInMillisecs > 0 && 
							(diff < 0 || diff > fileTimeInMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.createPlaylist(this);
						
						// the playlist is fresh: hand it to the audio service
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException because FileNotFoundException is a subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// General IO error
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * broadcastError reads the field set here, so every caller sets the status before broadcasting
	 * an error.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(STATUS_KEY, status);
	}
	
	private void putStatus(final String key, PlaylistStatus value) {
		SharedPreferences prefs = 
			getSharedPreferences(PREFS_NAME, 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so a readStatus call made after setStatus returns
				// sees the new value.
				editor.commit();
			}
		}
	}
	/**
	 * Sends the current status name, and adds the filename and playlist id only when they are not
	 * null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) 
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) 
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		broadcastManager.sendBroadcast(errorIntent);
	}
}
