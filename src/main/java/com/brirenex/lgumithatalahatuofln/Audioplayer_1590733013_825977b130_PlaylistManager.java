/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker
 * thread, and reports each outcome through local broadcasts. Every step goes through setStatus,
 * which keeps the status both in a field and in private shared preferences, so static helpers such
 * as isLoading can read it from another component without a service instance. A loaded or expanded
 * playlist is kept in the static loadedPlaylist, which EXPAND and SAVE then work on, so a LOAD or
 * setCurrentPlaylist has to come first. CANCEL is acted on in onStartCommand on the main thread,
 * which flags the running loader or expander through volatile fields.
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

public class Audioplayer_1590733013_825977b130_PlaylistManager extends IntentService {

	private static final String PACKAGE_NAME = "com.brirenex.lgumithatalahatuofln";
	private static final String APP_NAME = "Audioplayer_1590733013_825977b130";
	/**
	 * All action and broadcast names share this prefix, and getActionPrefix returns it to callers.
	 */
	private static final String ACTION_PREFIX = PACKAGE_NAME + "." + APP_NAME
			+ "." + "PlaylistManager.";
	/**
	 * Extra keys use the package name alone, without APP_NAME, unlike the action names.
	 */
	private static final String EXTRA_PREFIX = PACKAGE_NAME + "."
			+ "PlaylistManager.extra.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED= ACTION_PREFIX
			+ "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX
			+ "broadcast.ERROR";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
			+ "PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
			+ "FILES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "TRACK_TYPES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
			+ "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	/**
	 * Name of the private preferences file; the status is stored in it under PREFS_KEY_STATUS as
	 * the enum constant's name.
	 */
	private static final String PLAYLIST_MGR_PREFS = PACKAGE_NAME + "."
			+ APP_NAME + "." + "PlaylistManager";
	private static final String PREFS_KEY_STATUS = "STATUS";

	/**
	 * Static, so the playlist outlives each service instance, which stops once its intent queue is
	 * empty; broadcastPlaylistLoaded, broadcastPlaylistExpanded and setCurrentPlaylist set it.
	 */
	private static Playlist loadedPlaylist = null;

	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because onStartCommand and onDestroy read these on the main thread while
	 * onHandleIntent replaces them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent and never cleared, so every later LOAD or EXPAND handled by the
	 * same instance ends as cancelled.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1590733013_825977b130_PlaylistManager() {
		super("Audioplayer_1590733013_825977b130_PlaylistManager");
	}

	/**
	 * Builds a LOAD intent aimed at this service by class; the zero max age turns off the
	 * staleness test in loadPlaylist.
	 */
	static Intent createLoadIntent(Context ctx, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, ctx,
				Audioplayer_1590733013_825977b130_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// This will load the playlist even if it is outdated.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns a playlist only when the read finished and the file is fresh enough; otherwise it
	 * returns null and leaves the reason in status (ERROR_LOADING, STALE or NOT_FOUND), or leaves
	 * status at LOADING when the read was cancelled. A fresh result is also handed to AudioService
	 * before it is returned.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		playlistFile = new Playlist.PlaylistLoader();
		Playlist pl = null;
		if (playlistFile != null) {
			try {
				// Age is measured against the time before reading began.
				long curTime = System.currentTimeMillis();
				playlistFile.read(this, filename);
				if (playlistFile.isCancelled() || playlistFile.isFailed()) {
					// the loading was cancelled or failed while reading the playlist
					if (playlistFile.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					long age = curTime - playlistFile.timestamp;
					// With the one-day default, a file stamped 25 hours ago gives age 90000000 >
					// 86400000 and is STALE, and a timestamp in the future gives a negative age,
					// also STALE; a max age of 0 skips both tests.
					if (maxAgeMillisecs > 0
							&& (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						pl = playlistFile.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(pl);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e1) {
				e1.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return pl;
	}

	/**
	 * Returns the status last committed by setStatus, so it reflects the last job even after the
	 * service has stopped, or UNKNOWN if none was ever written. valueOf throws if the stored name
	 * is not a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences(PLAYLIST_MGR_PREFS,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREFS_KEY_STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(
						PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist pl) {
		loadedPlaylist = pl;
	}

	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
	 * broadcast. Otherwise it writes through a new loader that wraps the playlist and broadcasts
	 * SAVED with the filename.
	 */
	private void savePlaylist(Playlist pl, String filename) {
		if (pl == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		playlistFile = new Playlist.PlaylistLoader(pl);
		if (playlistFile == null) {
			return;
		}
		try {
			playlistFile.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e1) {
			e1.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Every status change goes through here, so the field sent in broadcasts and the persisted
	 * copy read by readStatus stay equal.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatusPref(PREFS_KEY_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatusPref(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MGR_PREFS,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so readStatus sees the new value as soon as this
				// returns.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts that an error occurred while dealing with the specified
	 * playlist file.
	 * 
	 * @param filename
	 *            The file causing that error.
	 * @param playlistId
	 *            The identifier of the playlist.
	 *            {@link Playlist#id}.
	 */
	private void broadcastError(String filename, String playlistId) {
		// The status extra is whatever was set last, so callers call setStatus before this to tell
		// receivers why the job failed.
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return loadedPlaylist;
	}

	static boolean isExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * LOADING and EXPANDING both count as loading, and isSaving also counts EXPANDING, because an
	 * expand can end in a save when SAVE_AFTER_EXPANDING is set.
	 */
	static boolean isLoading(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A job already in SAVING is left to finish. Otherwise a loader still reading or writing
		// is flagged cancelled, and a pending or running expander is cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null) {
				if (playlistFile.isReading() || playlistFile.isWriting()) {
					// Not interrupted while saving.
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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

	/**
	 * Dispatches on the action; each branch sets a starting status, does the work and ends with
	 * exactly one success or error broadcast, plus a SAVED or error broadcast when an expand saves
	 * afterwards.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				final long maxAgeMillisecs = intent
						.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
								86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,null);
				} else {
					Playlist pl = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked first, so a CANCEL that arrives during the read wins
					// over a playlist that did load; expander can remain from an earlier EXPAND in
					// this instance.
					if (cancelled || playlistFile != null && playlistFile.isCancelled()
							|| expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename,null);
					} else if (pl != null) {
						broadcastPlaylistLoaded(pl, filename);
					} else {
						// A null result without a cancel sends NOT_LOADED with the status
						// loadPlaylist left, for example STALE or NOT_FOUND.
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra(EXTRA_STATUS, status.name());
						i.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(i);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expands the playlist loaded as current.
				Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
					String playlistId = playlist.id;
					// Each resource id defaults to 0 when the extra is absent, and 0 is not a
					// valid resource id.
					final int filesResId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename gives null, which is not "", so only an explicitly empty
					// name turns saving off; savePlaylist then answers null with ERROR_SAVING.
					boolean saveExpandedPlaylist = !"".equals(filename)
							&& intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false);
					String[] files = null;
					String[] titles = null;
					String[] descriptions = null;
					String[] trackTypesStr = null;
					Resources res;
					Playlist expandedPlaylist = null;

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null && (res = getResources()) != null) {
						// The expander starts from the current playlist's id and title, takes over
						// its description, link, author and image, and builds a new playlist from
						// the four resource arrays.
						expander = new Playlist.PlaylistExpander(
								playlist.id,
								playlist.title);
						if (expander != null) {
							files = res.getStringArray(filesResId);
							titles = res.getStringArray(titlesResId);
							descriptions = res.getStringArray(descriptionsResId);
							trackTypesStr = res.getStringArray(trackTypesResId);
							expander.description = playlist.description;
							expander.link = playlist.link;
							expander.author = playlist.author;
							expander.imageUrl = playlist.imageUrl;
							expandedPlaylist = expander.expand(files, titles,
									descriptions, trackTypesStr).getPlaylist();
						}
					}
					// A cancel during expand takes precedence over any result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						// The expanded playlist becomes current before the optional save, so the
						// save writes the expanded list.
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService, loadedPlaylist and the broadcast all get the expanded
						// one.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						broadcastPlaylistExpanded(expandedPlaylist, playlist);
						if (saveExpandedPlaylist) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again and may change it to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(getCurrentPlaylist(), filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so CANCEL can reach a
	 * job the worker thread is busy with. CANCEL is still passed to super and later reaches
	 * onHandleIntent, which ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				// A loader in SAVING is not flagged, so a save started before the CANCEL still
				// writes.
				if (playlistFile != null && status != PlaylistStatus.SAVING) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
	 * Stores pl as the current playlist before broadcasting, so a receiver that calls
	 * getCurrentPlaylist on receipt finds it.
	 */
	private void broadcastPlaylistLoaded(Playlist pl, String filename) {
		if (pl != null) {
			Intent i = new Intent();
			i.setAction(BROADCAST_PLAYLIST_LOADED);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			loadedPlaylist = pl;
			i.putExtra(EXTRA_FILENAME, filename);
			i.putExtra(EXTRA_PLAYLIST_ID, pl.id);
			broadcastManager.sendBroadcast(i);
		}
	}

	/**
	 * Makes the expanded playlist current and broadcasts only its id.
	 */
	private void broadcastPlaylistExpanded(Playlist expandedPlaylist,
			Playlist playlist) {
		if (expandedPlaylist != null) {
			Intent i = new Intent();
			i.setAction(BROADCAST_PLAYLIST_EXPANDED);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			loadedPlaylist = expandedPlaylist;
			i.putExtra(EXTRA_PLAYLIST_ID,
					expandedPlaylist.id);
			broadcastManager.sendBroadcast(i);
		}
	}
}
