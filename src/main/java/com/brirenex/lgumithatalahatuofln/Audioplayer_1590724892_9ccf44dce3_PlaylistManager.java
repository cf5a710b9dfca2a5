/*
 * Runs playlist load, expand and save requests one at a time on a background worker, choosing the
 * work from each incoming Intent's action, and reports each outcome to the app through local
 * broadcasts. Every status change goes through setStatus, which keeps the status both in a field
 * and in private SharedPreferences, so static helpers such as getStatus and isLoadingOrExpanding
 * can query it without a service instance. The last loaded or expanded playlist lives in a static
 * field that expand and save both work on, so a load or setLoadedPlaylist has to come first.
 * Cancel requests are caught in onStartCommand on the main thread, which sets volatile flags that
 * the worker checks after loading or expanding.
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
 * Handles playlist requests.
 *
 */
public class Audioplayer_1590724892_9ccf44dce3_PlaylistManager
extends IntentService {

	/**
	 * Request actions: CANCEL is acted on in onStartCommand, and the other three in
	 * onHandleIntent.
	 */
	public static final String ACTION_CANCEL	= "com.brirenex.lgumithatalahatuofln.Audioplayer_1590724892_9ccf44dce3.PlaylistManager.action.CANCEL";
	public static final String ACTION_LOAD		= "com.brirenex.lgumithatalahatuofln.Audioplayer_1590724892_9ccf44dce3.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE		= "com.brirenex.lgumithatalahatuofln.Audioplayer_1590724892_9ccf44dce3.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND	= "com.brirenex.lgumithatalahatuofln.Audioplayer_1590724892_9ccf44dce3.PlaylistManager.action.EXPAND";

	/**
	 * Outcome actions, sent locally with CATEGORY_DEFAULT; ERROR carries EXTRA_STATUS and, when
	 * known, the filename or the playlist id.
	 */
	public static final String BROADCAST_ERROR		= "com.brirenex.lgumithatalahatuofln.Audioplayer_1590724892_9ccf44dce3.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED	= "com.brirenex.lgumithatalahatuofln.Audioplayer_1590724892_9ccf44dce3.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED	= "com.brirenex.lgumithatalahatuofln.Audioplayer_1590724892_9ccf44dce3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED	= "com.brirenex.lgumithatalahatuofln.Audioplayer_1590724892_9ccf44dce3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED		= "com.brirenex.lgumithatalahatuofln.Audioplayer_1590724892_9ccf44dce3.PlaylistManager.broadcast.PLAYLIST_SAVED";

	private static final String PREFS_NAME	= "com.brirenex.lgumithatalahatuofln.Audioplayer_1590724892_9ccf44dce3.PlaylistManager";

	/**
	 * The four resource-id extras are read with a default of 0, which is never a valid resource
	 * id, so expand requests must supply all four.
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID	= "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_FILENAME		= "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID		= "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS	= "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID		= "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING	= "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS			= "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS";
	public static final String EXTRA_TITLES_RES_ID		= "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID		= "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	public static final String PREF_STATUS		= "STATUS";

	/**
	 * Written on the main thread by onStartCommand and read on the worker thread; it is never
	 * reset, so once set, every later load or expand in this service instance is reported as
	 * cancelled.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcaster;
	/**
	 * Loader and expander are replaced per request on the worker thread and cancelled from the
	 * main thread, hence volatile.
	 */
	private volatile Playlist.PlaylistExpander expander;

	private volatile Playlist.PlaylistLoader loader;

	/**
	 * Shared across service instances and with callers through setLoadedPlaylist and
	 * getLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist;

	/**
	 * broadcastError reads this field, so setStatus must run before each error broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Creates an Intent that loads a playlist in the background.
	 *
	 * @param context the context to create the Intent for.
	 * @param filename the name of the file to load.
	 * @return an Intent to load the playlist in a background service.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590724892_9ccf44dce3_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 makes loadPlaylist accept a file of any age, unlike the 24-hour default
		// used when the extra is absent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns the playlist only when it was read and is fresh enough, and null otherwise. On
	 * cancel the status is left as the caller set it (LOADING); a loader failure gives
	 * ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		PlaylistStatus newStatus;
		// Kept in a field so that onStartCommand or onDestroy can cancel it mid-read.
		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			long loaded;
			try {
				// The time is taken before reading, so the read's own duration does not count
				// toward the age.
				long now = System.currentTimeMillis();
				loader.read(this, filename);
				// Status stays LOADING here; onHandleIntent then sees loader.isCancelled() and
				// sets CANCELLED_LOADING.
				if (loader.isCancelled()) {
					return null;
				}
				if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					return null;
				}
				loaded = loader.timestamp;
				long age = (now - loaded);
				// Example: with a max age of 3,600,000 and a timestamp 1,000 ms before now, the
				// age is 1,000, which gives FRESH; a timestamp later than now gives a negative age
				// and STALE.
				if (maxAgeMilliSecs <= 0L	// Disregard age
						|| (age >= 0L && age <= maxAgeMilliSecs) ) {
					Playlist playlist = loader.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService hears of the playlist before onHandleIntent broadcasts it, and
					// even if a cancel then turns the result into CANCELLED_LOADING.
					AudioService.onPlaylistLoaded(playlist);
					return playlist;
				} else {
					setStatus(PlaylistStatus.STALE);
				}
				return null;
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught before its superclass IOException so a missing
				// file reports NOT_FOUND instead of ERROR_LOADING.
				newStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				newStatus = PlaylistStatus.ERROR_LOADING;
			}
			setStatus(newStatus);
		}
		return null;
	}

	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		// Returns UNKNOWN when no status has been stored yet.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null
				&& prefs.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getPrefsName() {
		return PREFS_NAME;
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	///////////////////////////////

	private void savePlaylist(Playlist playlist, String filename) {
		PlaylistStatus newStatus = null;
		if (playlist != null) {
			// A null playlist, or a null or empty filename, skips the write and leaves newStatus
			// null, which becomes ERROR_SAVING below.
			if (filename != null && ! "".equals(filename)) {
				setStatus(PlaylistStatus.SAVING);
				// Stored in the loader field so cancel paths can see it; they skip cancelling
				// while the status is SAVING, so a write is not interrupted.
				loader = new Playlist.PlaylistLoader(playlist);
				if (loader != null) {
					try {
						loader.write(this, filename);
						setStatus(PlaylistStatus.SAVED);
						broadcastSaved(filename);
						return;
					} catch (IOException e) {
						e.printStackTrace();
						newStatus = PlaylistStatus.ERROR_SAVING;
					}
				}
			}
		}
		if (newStatus == null) {
			newStatus = PlaylistStatus.ERROR_SAVING;
		}
		setStatus(newStatus);
		// The error broadcast carries ERROR_SAVING and whatever filename was given, possibly null
		// or empty.
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void saveStatus(String pref, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(pref, status.name());
				// commit writes synchronously, so the stored status is current before the
				// broadcast that follows.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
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
		broadcaster.sendBroadcast(intent);
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	///////////////////////////////

	public Audioplayer_1590724892_9ccf44dce3_PlaylistManager() {
		super("Audioplayer_1590724892_9ccf44dce3_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// On teardown a read in progress is abandoned, but a write during SAVING is left to
		// finish; a pending or running expansion is cancelled.
		if (status != PlaylistStatus.SAVING
				&& loader != null
				&& (loader.isReading() || loader.isWriting())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null
				&& (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored first so isLoadingOrExpanding reports true for the whole read.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// 24*60*60*1000 = 86,400,000 ms, one day, when the caller gives no max age.
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000L);
				if (filename == null
						|| "".equals(filename) ) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Cancellation wins over the result: a playlist read successfully is still
					// reported as CANCELLED_LOADING and is not stored in loadedPlaylist.
					if (cancelled
							|| (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled()) ) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// loadedPlaylist changes only on a successful, uncancelled load.
							loadedPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Receivers learn why nothing loaded from EXTRA_STATUS, which can be
						// STALE, NOT_FOUND or ERROR_LOADING.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the static loadedPlaylist; if none is set, the outer else
				// reports ERROR_EXPANDING with neither filename nor id.
				Playlist playlist = loadedPlaylist;
				if (playlist != null) {
					String playlistId = playlist.id;
					Playlist expandedPlaylist = null;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off; a null filename does not, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = ("".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							// Id and title go to the constructor, and the remaining metadata is
							// copied below, so the expanded playlist keeps the source's details.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null) {
								String[] filenames = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								expander.description = playlist.description;
								expander.link = playlist.link;
								expander.author = playlist.author;
								expander.imageUrl = playlist.imageUrl;
								// The four string arrays are handed to expand as parallel lists of
								// files, titles, descriptions and track types.
								expandedPlaylist = expander.expand(filenames, titles, descriptions, trackTypes).getPlaylist();
							}
						}
					}
					// Checked after expanding, so a cancel during expand gives CANCELLED_EXPANDING
					// even when a playlist came back.
					if (expander != null
							&& expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces loadedPlaylist, so a later SAVE
							// writes the expanded version.
							loadedPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
						// Saving runs after the EXPANDED broadcast, moving the status on to SAVED
						// or ERROR_SAVING.
						if (saveAfterExpanding) {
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
				setStatus(PlaylistStatus.SAVING);
				// A null loadedPlaylist here yields ERROR_SAVING and an error broadcast.
				savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// N.B.: This is handled in onStartCommand() !
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// onStartCommand runs on the main thread before super queues the intent, so a cancel
			// takes effect while the worker is busy; the queued CANCEL later reaches
			// onHandleIntent, which does nothing with it.
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (loader != null && status != PlaylistStatus.SAVING) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service leads to onDestroy, which cancels again as a backstop.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
