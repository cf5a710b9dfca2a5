/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * It keeps one playlist per process in a static field and reports each outcome through local
 * broadcasts. Every step records a PlaylistStatus both in a volatile field and in private
 * SharedPreferences, so other components can poll it through the static getters. Expand works only
 * on a playlist that an earlier load or setLoadedPlaylist placed in the static field, and save
 * writes whatever that field holds. Cancel requests are handled in onStartCommand on the main
 * thread, so they can flag a loader or expander while onHandleIntent is still running.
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

public class Audioplayer_1590731651_10f3e4f09f_PlaylistManager extends IntentService {
	/**
	 * Namespace for action and broadcast names; the extra keys below use a shorter one, so senders
	 * and receivers must use these exact constants.
	 */
	private static final String PREFIX = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590731651_10f3e4f09f.PlaylistManager.";
	/**
	 * Name of the private preferences file, which holds only the persisted status under
	 * KEY_STATUS.
	 */
	private static final String PREFS_NAME = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590731651_10f3e4f09f.PlaylistManager";
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	private static final String PARAM_FILENAME = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME";
	private static final String PARAM_PLAYLIST_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID";
	private static final String PARAM_STATUS = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS";
	private static final String PARAM_FILES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID";
	private static final String PARAM_TITLES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID";
	private static final String PARAM_DESCRIPTIONS_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String PARAM_TRACK_TYPES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String PARAM_SAVE_AFTER_EXPANDING = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String PARAM_MAX_AGE_MILLISECS = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS"; 
	private static final String KEY_STATUS = "STATUS";
	private static final String BROADCAST_PREFIX = PREFIX + "broadcast.";
	
	/**
	 * Static so it outlives each service instance; broadcastLoaded and broadcastExpanded set it,
	 * and the expand and save actions read it.
	 */
	private static Playlist loadedPlaylist = null;
	private LocalBroadcastManager localBroadcastManager = null;

	/**
	 * Volatile because onHandleIntent replaces these on the worker thread while onStartCommand and
	 * onDestroy read them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Only ever set to true and never cleared, so after a cancel, later load and expand intents
	 * handled by this instance report a cancelled status.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1590731651_10f3e4f09f_PlaylistManager() {
		super("Audioplayer_1590731651_10f3e4f09f_PlaylistManager");
	}
	
	public static String getPrefix() {
		return PREFIX;
	}

	/*
	 * 'Loaded' means the playlist was found in/deserialized from
	 * a file. It may or may not have tracks attached to it
	 * depending on if it was previously 'expanded'.
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Reads the persisted status rather than the field, so it works from any component without a
	 * service instance; a missing key gives UNKNOWN.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences p = context.getSharedPreferences(
				PREFS_NAME,
				MODE_PRIVATE);
		if (p != null && p.contains(KEY_STATUS)) {
			status = PlaylistStatus.valueOf(p.getString(
					KEY_STATUS, 
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * Keeps the field used in broadcasts and cancel checks in step with the stored copy; commit()
	 * writes synchronously, so once this returns, getStatus elsewhere sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences p = getSharedPreferences(
				PREFS_NAME, 
				MODE_PRIVATE);
		final SharedPreferences.Editor pEdit;
		if (p != null && (pEdit = p.edit()) != null) {
			pEdit.putString(key,  status.name());
			pEdit.commit();
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Runs on the main thread before the intent is queued, which lets a cancel reach work already
	 * running in onHandleIntent. The loader is left alone while SAVING so a write is not abandoned
	 * part way. The CANCEL intent itself still goes to super and is ignored by onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null && status != PlaylistStatus.SAVING) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null) expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// Never cancel while saving.
		if (status != PlaylistStatus.SAVING
				&& loader != null
				&& (loader.isReading() || loader.isWriting())) {
			// Only a loader that is mid-read or mid-write is flagged; a finished loader keeps its
			// state.
			loader.state = 
				Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Creates an intent that makes this service load the given playlist file.
	 * 
	 * @see IntentService
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590731651_10f3e4f09f_PlaylistManager.class);
		intent.putExtra(PARAM_FILENAME, filename);
		// A max age of 0 disables the staleness check
		intent.putExtra(PARAM_MAX_AGE_MILLISECS, (long)0);
		return intent;
	}

	/**
	 * @see IntentService
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(PARAM_FILENAME);
				// Without the extra, the limit is 86400000 ms, which is 24 hours; createLoadIntent
				// always sends 0, which turns the check off.
				final long maxAgeMillisec = intent.getLongExtra(
						PARAM_MAX_AGE_MILLISECS, 
						86400000L);
				// Null or empty names fail at once without creating a loader.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisec);
					// Cancellation is checked first, so a load that finished but was flagged
					// cancelled still reports CANCELLED_LOADING, and the playlist is not
					// published.
					if (cancelled || (
							(loader != null && loader.isCancelled()) ||
							(expander != null && expander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						broadcastLoaded(filename, playlist);
					} else {
						// Reached for NOT_FOUND, STALE or ERROR_LOADING as set by loadPlaylist;
						// the broadcast carries that status so receivers can tell a stale file
						// from a missing one.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(PARAM_STATUS, status.name());
						broadcastIntent.putExtra(PARAM_FILENAME, filename);						
						localBroadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Requires an earlier load; expansion never reads a file itself.
				final Playlist playlist = loadedPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					final String playlistId = playlist.id;
					// Each id is passed unchanged to getStringArray, so the intent must name
					// existing string-array resources.
					final int	filesResId = intent.getIntExtra(
							PARAM_FILES_RES_ID,
							0),
							titlesResId = intent.getIntExtra(
									PARAM_TITLES_RES_ID, 
									0),
							descriptionsResId = intent.getIntExtra(
									PARAM_DESCRIPTIONS_RES_ID,
									0),
							trackTypesResId = intent.getIntExtra(
									PARAM_TRACK_TYPES_RES_ID,
									0);
					final String playlistFilename = intent.getStringExtra(PARAM_FILENAME);
					// Only an empty filename turns saving off; with a null filename and the flag
					// set, savePlaylist runs and reports ERROR_SAVING.
					final boolean saveAfterExpanding = !("".equals(playlistFilename))
							&& intent.getBooleanExtra(
									PARAM_SAVE_AFTER_EXPANDING, 
									false);

					final Playlist expandedPlaylist;
					// A cancel that arrived before expansion starts skips the expansion entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					} else {
						expandedPlaylist = expandPlaylist(
								filesResId, 
								titlesResId, 
								descriptionsResId, 
								trackTypesResId);
					}

					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						broadcastExpanded(expandedPlaylist, saveAfterExpanding, playlistFilename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever playlist is held statically; the intent supplies only the
				// filename.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = loadedPlaylist;
				final String filename = intent.getStringExtra(PARAM_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling in {@link Service.onStartCommand()}
			}
		} 
	}
	
	/**
	 * Returns the built playlist only when the file was read, was not cancelled and is fresh
	 * enough; every other outcome returns null and leaves the reason in the status. The local
	 * variable shadows the static field, which is set later by broadcastLoaded.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisec) {
		Playlist loadedPlaylist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before reading, so the age is measured from when the load started.
				final long now = System.currentTimeMillis();
				loader.read(this, filename);
				// Cancelled reads return null and leave the status unchanged; failed reads set
				// ERROR_LOADING.
				if (loader.isCancelled()) {
				} else if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					// Example: a timestamp of 1000, now 5000 and a max age of 3000 give an age of
					// 4000, which is STALE; a timestamp later than now gives a negative age and is
					// also STALE.
					final long age = now - loader.timestamp;
					if (maxAgeMillisec > 0
							&& (age < 0 
									|| age > maxAgeMillisec)
							) {
						setStatus(PlaylistStatus.STALE);
					} else {
						loadedPlaylist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(loadedPlaylist);
					}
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
	
	/**
	 * Called both for ACTION_SAVE and after an expansion that asked to be saved.
	 */
	private void savePlaylist(Playlist playlist,
			String filename) {
		if (playlist == null
				|| filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// Set again because after an expansion the status is EXPANDED; SAVING is what stops
			// onStartCommand and onDestroy from cancelling the writer.
			setStatus(PlaylistStatus.SAVING);
			boolean saved = false;
			// Replaces the field so a cancel sees the writer, not the earlier reader.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					saved = true;
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Only a write that returned without throwing counts; any IOException ends in
				// ERROR_SAVING.
				if (saved) {
					broadcastSaved(filename);
				} else {
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * Builds a new playlist from four parallel string arrays and carries over the loaded
	 * playlist's id, title, description, author, link and image URL; returns null when nothing is
	 * loaded.
	 */
	private Playlist expandPlaylist(int filesResId, int titlesResId,
			int descriptionsResId, int trackTypesResId) {
		Playlist expandedPlaylist = null;
		if (loadedPlaylist != null) {
			Resources res = getResources();
			if (res != null) {
				expander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.title);
				if (expander != null) {
					final String[] files = res.getStringArray(filesResId),
							titles = res.getStringArray(titlesResId),
							descriptions = res.getStringArray(descriptionsResId),
							trackTypes = res.getStringArray(trackTypesResId);

					expander.description = loadedPlaylist.description;
					expander.author = loadedPlaylist.author;
					expander.link = loadedPlaylist.link;
					expander.imageUrl = loadedPlaylist.imageUrl;
					expandedPlaylist = expander
							.expand(files, titles, descriptions, trackTypes)
							.getPlaylist();
				}
			}
		}
		
		return expandedPlaylist;
	}
	
	/**
	 * Publishing also stores the playlist in the static field, which makes it the input for later
	 * expand and save intents.
	 */
	private void broadcastLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PREFIX + "PLAYLIST_LOADED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			loadedPlaylist = playlist;
			intent.putExtra(PARAM_FILENAME, filename);
			intent.putExtra(PARAM_PLAYLIST_ID, playlist.id);
			localBroadcastManager.sendBroadcast(intent);
		}
	}
	
	private void broadcastSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PREFIX + "PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PARAM_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * The optional save runs synchronously on the same worker thread after PLAYLIST_EXPANDED is
	 * sent, so its PLAYLIST_SAVED or ERROR broadcast follows that one.
	 */
	private void broadcastExpanded(Playlist playlist, boolean saveAfterExpanding, String playlistFilename) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PREFIX + "PLAYLIST_EXPANDED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			loadedPlaylist = playlist;
			intent.putExtra(PARAM_PLAYLIST_ID, playlist.id);
			localBroadcastManager.sendBroadcast(intent);
			if (saveAfterExpanding) {
				savePlaylist(playlist, playlistFilename);
			}
		}
	}
	
	/**
	 * Carries the current status field so receivers can tell which step failed or was cancelled;
	 * the filename and playlist id are added only when known.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PREFIX + "ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PARAM_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(PARAM_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(PARAM_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(intent);
	}
}
