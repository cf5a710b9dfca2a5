/*
 * Runs playlist loading, expanding and saving on the IntentService worker thread, one LOAD, EXPAND
 * or SAVE intent at a time, and reports each outcome through local broadcasts carrying the file
 * name, playlist id or status. Every status change is stored both in a volatile field and in
 * shared preferences, so the static helpers can answer from any component without a running
 * service. The result is held in a static current playlist, which EXPAND and SAVE read, so it must
 * already be set by a successful LOAD or by setCurrentPlaylist. CANCEL is handled on the main
 * thread in onStartCommand by raising flags that the worker checks.
 */
package com.brirenex.lgumithatalahatuofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.brirenex.lgumithatalahatuofln.Playlist.PlaylistExpander;
import com.brirenex.lgumithatalahatuofln.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1590727362_905e84ccea_PlaylistManager extends IntentService {

	/**
	 * Volatile because the worker thread writes it while onStartCommand and onDestroy read it on
	 * the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so the playlist outlives each short-lived service instance and is shared with other
	 * classes through the getter and setter.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Replaced for every read or write and kept in a field only so cancellation and onDestroy can
	 * reach the active one.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;

	/**
	 * Set by CANCEL in onStartCommand; the worker checks it after a load and before an expand
	 * starts.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcaster;

	static final String EXTRA_FILENAME = 
		"com.brirenex.lgumithatalahatuofln" + 
		".PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID =
		"com.brirenex.lgumithatalahatuofln" +
		".PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = 
		"com.brirenex.lgumithatalahatuofln" +
		".PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS =
		"com.brirenex.lgumithatalahatuofln" +
		".PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = 
		"com.brirenex.lgumithatalahatuofln" + 
		".PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = 
		"com.brirenex.lgumithatalahatuofln" + 
		".PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = 
		"com.brirenex.lgumithatalahatuofln" + 
		".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = 
		"com.brirenex.lgumithatalahatuofln" + 
		".PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = 
		"com.brirenex.lgumithatalahatuofln" + 
		".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String ACTION_LOAD = 
		"com.brirenex.lgumithatalahatuofln.Audioplayer_1590727362_905e84ccea" + 
		".PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = 
		"com.brirenex.lgumithatalahatuofln.Audioplayer_1590727362_905e84ccea" +
		".PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = 
		"com.brirenex.lgumithatalahatuofln.Audioplayer_1590727362_905e84ccea" +
		".PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = 
		"com.brirenex.lgumithatalahatuofln.Audioplayer_1590727362_905e84ccea" +
		".PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = 
		"com.brirenex.lgumithatalahatuofln.Audioplayer_1590727362_905e84ccea" +
		".PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = 
		"com.brirenex.lgumithatalahatuofln.Audioplayer_1590727362_905e84ccea" +
		".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
		"com.brirenex.lgumithatalahatuofln.Audioplayer_1590727362_905e84ccea" +
		".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = 
		"com.brirenex.lgumithatalahatuofln.Audioplayer_1590727362_905e84ccea" +
		".PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = 
		"com.brirenex.lgumithatalahatuofln.Audioplayer_1590727362_905e84ccea" +
		".PlaylistManager.broadcast.ERROR";


	/**
	 * 24 * 3600 * 1000 = 86,400,000 ms; used only when a LOAD intent has no max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24L * 3600L * 1000L;


	private static final String PLAYLIST_MANAGER_PREFERENCES = 
		"com.brirenex.lgumithatalahatuofln" +
		".Audioplayer_1590727362_905e84ccea.PlaylistManager";

	private static final String PLAYLIST_MANAGER_PREF_STATUS = "STATUS";


	/**
	 * Only the ACTION_ and BROADCAST_ names begin with this prefix; the EXTRA_ keys use a shorter
	 * one.
	 */
	public static String getActionPrefix() {
		return "com.brirenex.lgumithatalahatuofln.Audioplayer_1590727362_905e84ccea.PlaylistManager" + '.';
	}


	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}


	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}


	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
	 * accepted.
	 */
	static Intent createLoadIntent(Context context, 
							String fileName) {
		Intent loadIntent = 
			new Intent(ACTION_LOAD, null,
				context, Audioplayer_1590727362_905e84ccea_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, fileName);
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}


	/**
	 * These helpers read the stored preference rather than the field, so they work without a
	 * service instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}


	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING
			|| status == PlaylistStatus.EXPANDING;
	}


	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
			|| status == PlaylistStatus.EXPANDING;
	}


	/**
	 * Returns UNKNOWN when no status was ever written; Enum.valueOf throws
	 * IllegalArgumentException if the stored text names no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = context.getSharedPreferences(
						PLAYLIST_MANAGER_PREFERENCES,
						Context.MODE_PRIVATE);
		if (pref != null && pref.contains(PLAYLIST_MANAGER_PREF_STATUS)) {
			status = PlaylistStatus.valueOf(
				pref.getString(
					PLAYLIST_MANAGER_PREF_STATUS, 
					status.name()));
		}
		return status;
	}


	public Audioplayer_1590727362_905e84ccea_PlaylistManager() {
		super("Audioplayer_1590727362_905e84ccea_PlaylistManager");
	}


	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}


	/**
	 * A save in progress is left running so the file write can finish; reads and expansions are
	 * cancelled.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isReading() || loader.isWriting()) {
					loader.state = PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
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
				// Set before the file-name check, so an empty name still passes through LOADING
				// before ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillisecs = intent.getLongExtra(
							EXTRA_MAX_AGE_MILLISECS,
							DEFAULT_MAX_AGE_MILLISECS
						);
				if (fileName != null && !"".equals(fileName)) {
					Playlist playlist = 
						loadPlaylist(fileName, maxAgeMillisecs);
					// Cancellation is checked first, so a playlist read just before a cancel is
					// reported as an error and never becomes the current playlist.
					if (cancelled
						|| (loader != null && loader.isCancelled())
						|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (playlist == null) {
						Intent doneIntent = new Intent();
						doneIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
						doneIntent.putExtra(EXTRA_STATUS, status.name());
						doneIntent.putExtra(EXTRA_FILENAME, fileName);
						broadcaster.sendBroadcast(doneIntent);
					} else if (playlist != null) {
						setCurrentPlaylist(playlist);
						Intent doneIntent = new Intent();
						doneIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
						doneIntent.putExtra(EXTRA_FILENAME, fileName);
						doneIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(doneIntent);
					}
				} else { // Error loading.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if (playlist == null) { // Error expanding.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String playlistId = playlist.id;
					// Each id must name a string-array resource; any missing extra defaults to 0.
					int filesResId =
						intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = 
						intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = 
						intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = 
						intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = 
						intent.getStringExtra(EXTRA_FILENAME);
					// A null name still passes this check; if the flag is set, savePlaylist then
					// rejects it with ERROR_SAVING after the EXPANDED broadcast.
					boolean saveAfterExpanding = 
						!"".equals(fileName) &&
						intent.getBooleanExtra(
							EXTRA_SAVE_AFTER_EXPANDING,
							false
						);
					Playlist expandedPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							// The expander gets the id and title, copies the remaining metadata by
							// hand, and builds the new playlist from the four parallel arrays.
							expander = 
								new PlaylistExpander(playlist.id,
										     playlist.title);
							if (expander != null) {
								String[] filesArray =
									res.getStringArray(filesResId);
								String[] titlesArray =
									res.getStringArray(titlesResId);
								String[] descriptionsArray =
									res.getStringArray(descriptionsResId);
								String[] trackTypesArray =
									res.getStringArray(trackTypesResId);
								expander.description = 
									playlist.description;
								expander.imageUrl = 
									playlist.imageUrl;
								expander.author = 
									playlist.author;
								expander.link = 
									playlist.link;
								expandedPlaylist = expander.expand(
									filesArray, 
									titlesArray,
									descriptionsArray, 
									trackTypesArray
								).getPlaylist();
							}
						}
					}
					// Cancellation wins even when expand returned a playlist, so a late cancel
					// discards the result.
					if ((expander != null) && expander.isCancelled()) { 
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told about the expanded playlist before
						// currentPlaylist is replaced by it.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						setCurrentPlaylist(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent doneIntent = new Intent();
							doneIntent.setAction(
								BROADCAST_PLAYLIST_EXPANDED
							);
							doneIntent.addCategory(
								Intent.CATEGORY_DEFAULT
							);
							doneIntent.putExtra(
								EXTRA_PLAYLIST_ID, 
								expandedPlaylist.id
							);
							broadcaster.sendBroadcast(doneIntent);
						}
						// Runs on the same worker thread, so the status moves EXPANDED, then
						// SAVING, then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, fileName);
						}
					} else { // Error expanding.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever playlist is current; if none is set, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist,
					     intent.getStringExtra(EXTRA_FILENAME));
			}
		}
	}


	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL takes effect while a job
	 * runs; the intent still reaches onHandleIntent, which matches no branch for it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				// A write is not interrupted, matching onDestroy.
				if (loader != null && status != PlaylistStatus.SAVING) {
					loader.state = PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * Returns null on a stale, missing, failed or cancelled read and records which case in the
	 * status; only a fresh read builds a playlist and notifies AudioService.
	 */
	private Playlist loadPlaylist(String fileName, 
				long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new PlaylistLoader();
		if (loader == null) {
			return playlist;
		}
		try {
			// Captured before the read, so the read time does not count toward the age.
			final long now = System.currentTimeMillis();
			loader.read(this, fileName);
			if (!loader.isCancelled() && !loader.isFailed()) {
				// Example: max age 86,400,000 and a timestamp 90,000,000 ms before now gives
				// waited > max, so STALE; a timestamp in the future gives waited < 0, also STALE.
				final long waited = now - loader.timestamp;
				if (maxAgeMillisecs > 0L && (waited < 0L || waited > maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				playlist = loader.createPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(playlist);
			} else if (loader.isFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}


	/**
	 * Rejects a null playlist and a null or empty name before touching the file, and on success
	 * ends in SAVED plus a saved broadcast.
	 */
	private void savePlaylist(Playlist playlist, 
				String fileName) {
		if (playlist == null || fileName == null 
		|| "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replaces the reading loader, so cancel and onDestroy now see a writer and skip it while
		// the status is SAVING.
		loader = new PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.write(this, fileName);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}


	/**
	 * The field is updated first, and commit() writes the preference synchronously, so readStatus
	 * sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		writeStatus(PLAYLIST_MANAGER_PREF_STATUS, status);
	}


	/**
	 * The current status name is always attached; the file name and playlist id are attached only
	 * when they are not null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			errorIntent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(errorIntent);
	}


	private void broadcastPlaylistSaved(String fileName) {
		Intent saveIntent = new Intent();
		saveIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
		saveIntent.putExtra(EXTRA_FILENAME, fileName);
		broadcaster.sendBroadcast(saveIntent);
	}


	private void writeStatus(String name, PlaylistStatus status) {
		SharedPreferences pref = getSharedPreferences(
				PLAYLIST_MANAGER_PREFERENCES,
				Context.MODE_PRIVATE
		);
		if (pref != null) {
			SharedPreferences.Editor prefEditor = pref.edit();
			if (prefEditor != null) {
				prefEditor.putString(name, status.name());
				prefEditor.commit();
			}
		}
	}


}
