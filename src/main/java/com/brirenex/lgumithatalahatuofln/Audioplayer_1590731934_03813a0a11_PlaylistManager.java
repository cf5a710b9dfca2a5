/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. onHandleIntent picks the branch by intent action.
 * Loading reads a file through a PlaylistLoader and checks its age. Expanding builds a new
 * Playlist from string-array resources on top of the static currentPlaylist. Saving writes a
 * playlist back through a new PlaylistLoader. Status changes go both to the volatile field and to
 * shared preferences, so other components can read them through readStatus, and cancel requests
 * are caught in onStartCommand on the main thread, where they flag the running loader or expander.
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

public class Audioplayer_1590731934_03813a0a11_PlaylistManager extends IntentService {
	private static final String ACTION_PREFIX =
		"com.example.audioapp.Audioplayer_1590731934_03813a0a11.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.example.audioapp.PlaylistManager.extra.";
	
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD",
	 						   EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME",
	 						   EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL",
							   ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND",
							   EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID",
							   EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID",
							   EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID",
							   EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID",
							   EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE",
							   EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID",
							   EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	
	public static final String ACTION_BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	/**
	 * Every broadcast below carries CATEGORY_DEFAULT and goes out through LocalBroadcastManager,
	 * so only receivers registered with that manager in this process get it.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED",
							   BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED",
							   BROADCAST_ERROR = ACTION_BROADCAST_PREFIX + "ERROR",
							   BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED",
							   BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";
	
	/**
	 * setStatus stores the status here as the enum name under PREF_KEY_STATUS, and readStatus
	 * parses it back with valueOf.
	 */
	private static final String PREFS_NAME =
		"com.example.audioapp.Audioplayer_1590731934_03813a0a11.PlaylistManager";
	private static final String PREF_KEY_STATUS = "STATUS";
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
	 * Nothing resets it, so once set it stays true for the rest of this instance's life.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Kept in fields so that onStartCommand and onDestroy can flag the loader or expander while
	 * the worker thread is still using it.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audioplayer_1590731934_03813a0a11_PlaylistManager() {
		super("Audioplayer_1590731934_03813a0a11_PlaylistManager");
	}
	
	/**
	 * A max age of 0 turns off the age check in loadPlaylist, because that check only runs when
	 * maxAgeMillis > 0; an intent without the extra gets one day instead.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent loadIntent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1590731934_03813a0a11_PlaylistManager.class);
		
		loadIntent.putExtra(EXTRA_FILENAME, fileName);
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return loadIntent;
	}
	
	/**
	 * Returns the loaded playlist, or null after setting the matching status when the load is
	 * cancelled, fails, is stale, finds no file or throws an IOException. It does not set
	 * currentPlaylist; onHandleIntent does that after its cancel check.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		playlistStore = new Playlist.PlaylistLoader();
		if (playlistStore != null) {
			try {
				// Taken before the read, so the time spent reading does not count toward the age.
				final long now = System.currentTimeMillis();
				playlistStore.read(this, fileName);
				
				// A cancel returns without setting a status, and onHandleIntent reports it
				// afterwards. A failure records ERROR_LOADING.
				if (playlistStore.isCancelled()) {
					return null;
				}
				if (playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					return null;
				}
				
				// Check the age of the loaded list.
				long playlistAgeMillis = now - playlistStore.timestamp;
				// Example: maxAgeMillis 86400000 and a timestamp two days old gives an age of
				// 172800000, which is over the limit, so STALE. A timestamp later than now gives a
				// negative age and is also STALE.
				if (maxAgeMillis > 0L && (playlistAgeMillis < 0L || playlistAgeMillis > maxAgeMillis)) {
					// Too old. Consider it not loaded.
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				
				Playlist pl = playlistStore.createPlaylist(this);
				
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(pl);
				
				return pl;
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return null;
	}
	
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	/**
	 * Returns UNKNOWN when the key has never been written. valueOf throws IllegalArgumentException
	 * if the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		return status == PlaylistStatus.LOADING	|| status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override public void onCreate() {
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * While status is SAVING the loader is left alone, so a write in progress is not marked
	 * cancelled when the service is destroyed.
	 */
	@Override public void onDestroy() {
		if (status != PlaylistStatus.SAVING && playlistStore != null &&
				(playlistStore.isReading() || playlistStore.isWriting())) {
			playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel(); 
		}
		
		super.onDestroy();
	}
	
	@Override protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		
		String action = intent.getAction();
		
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// Defaults to one day.
			final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			
			// Both null and empty names fail here, before any loader is created.
			if (fileName == null || "".equals(fileName)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileName, null);
				return;
			}
			
			Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
			
			// This runs even when the load succeeded. A cancel that arrives late still reports
			// CANCELLED_LOADING over FRESH and leaves currentPlaylist unchanged, although
			// AudioService has already been given the playlist.
			if (cancelled || (playlistStore != null && playlistStore.isCancelled()) ||
					(playlistExpander != null && playlistExpander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(fileName, null);
				return;
			}
			
			if (playlist == null) {
				Intent broadcast = new Intent();
				broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				// Carries the reason: STALE, NOT_FOUND or ERROR_LOADING.
				broadcast.putExtra(EXTRA_STATUS, status.name());
				broadcast.putExtra(EXTRA_FILENAME, fileName);
				
				broadcastManager.sendBroadcast(broadcast);
				return;
			}
			
			// Broadcast the playlist ID so clients know loading was successful.
			Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			// Set only on success. EXPAND and SAVE later work from this value.
			currentPlaylist = playlist;
			broadcast.putExtra(EXTRA_FILENAME, fileName);
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcast);
		}
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist currentPl = currentPlaylist;
			
			// Check that there is a current playlist to expand.
			if (currentPl == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			
			String playlistId = currentPl.id;
			Playlist newPl = null;
			
			// A missing extra gives 0, and getStringArray throws Resources.NotFoundException for
			// that ID.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// Saving needs a non-empty name, but a null name passes this test. In that case
			// savePlaylist reports ERROR_SAVING after the expansion has been broadcast.
			final boolean save = !"".equals(fileName) ? intent.getBooleanExtra(
					EXTRA_SAVE_AFTER_EXPANDING, false) : false;
			
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, currentPl.id);
				return;
			}
			else {
				// Use the app resources to get the track arrays.
				Resources res = getResources();
				if (res != null) {
					// The expander takes the current playlist's id and title. playlistId was
					// captured before, so the error broadcasts below name the original list.
					playlistExpander = new Playlist.PlaylistExpander(currentPl.id, currentPl.title);
					if (playlistExpander != null) {
						String[] files = res.getStringArray(filesResId),
								 titles = res.getStringArray(titlesResId),
								 descs = res.getStringArray(descsResId),
								 trackTypes = res.getStringArray(trackTypesResId);
						
						// The new list inherits these properties of the original.
						Playlist.PlaylistExpander expander = playlistExpander;
						expander.description = currentPl.description;
						expander.link = currentPl.link;
						expander.author = currentPl.author;
						expander.imageUrl = currentPl.imageUrl;
						
						newPl = expander.expand(files, titles, descs, trackTypes).getPlaylist();
					}
				}
			}
			
			// Catches a cancel that onStartCommand or onDestroy delivered while expand was
			// running.
			if (playlistExpander != null && playlistExpander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			
			if (newPl == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			
			setStatus(PlaylistStatus.EXPANDED);
			
			// AudioService gets the expanded playlist, before currentPlaylist is swapped.
			AudioService.onPlaylistExpanded(newPl);
			currentPlaylist = newPl;
			
			// Broadcast the new playlist ID to listeners.
			Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra(EXTRA_PLAYLIST_ID, newPl.id);
			broadcastManager.sendBroadcast(broadcast);

			// Runs after the EXPANDED broadcast, so listeners get that before the SAVED or error
			// broadcast.
			if (save) {
				// Also save the expanded list under the specified name.
				savePlaylist(newPl, fileName);
			}
		}
		else if (ACTION_SAVE.equals(action)) {
			// Setting SAVING before the write also stops onStartCommand and onDestroy from marking
			// the loader cancelled.
			setStatus(PlaylistStatus.SAVING);
			
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		}
		else if (ACTION_CANCEL.equals(action)) {}
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches work already
	 * running for an earlier intent. Both paths still call super, which queues the intent for
	 * onHandleIntent.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				// Cancelling is indicated either by setting cancelled to true or by
				// setting the playlist store state to cancelled.
				cancelled = true;
				if (playlistStore != null && status != PlaylistStatus.SAVING) {
					playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Finish this service.
				stopSelf();
				
				return super.onStartCommand(intent, flags, startId);
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * A null playlist, or a null or empty name, reports ERROR_SAVING without writing. Otherwise a
	 * fresh loader built from the playlist replaces playlistStore and does the write.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		playlistStore = new Playlist.PlaylistLoader(playlist);
		if (playlistStore == null) { return; }
		
		try {
			playlistStore.write(this, fileName);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(fileName);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}
	
	/**
	 * The field is updated first and the preference second. commit writes synchronously on the
	 * calling thread, so readStatus sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		putStatusPref(PREF_KEY_STATUS, status);
	}
	
	private void broadcastPlaylistSaved(String fileName) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, fileName);
		
		broadcastManager.sendBroadcast(broadcast);
	}

	private void putStatusPref(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs == null) { return; }
		SharedPreferences.Editor edit = prefs.edit();
		if (edit == null) { return; }
		
		edit.putString(key, status.name());
		edit.commit();
	}

	/**
	 * The status extra is read from the field at send time, so callers set the status before
	 * calling this.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) { broadcast.putExtra(EXTRA_FILENAME, fileName); }
		if (playlistId != null) { broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId); }
		
		broadcastManager.sendBroadcast(broadcast);
	}
	
	static void setCurrentPlaylist(Playlist pl) { currentPlaylist = pl; }
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
