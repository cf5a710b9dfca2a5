/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through LocalBroadcastManager broadcasts. Callers build intents
 * (createLoadIntent for loads), onHandleIntent dispatches by action, and each step records a
 * PlaylistStatus both in a volatile field and in shared preferences, so readStatus, isLoading and
 * the like can be queried from outside. The last loaded or expanded playlist is kept in a static
 * field that the broadcast helpers set just before sending. Cancel intents are acted on in
 * onStartCommand, on the main thread, so they reach work already in progress.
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

public class Audioplayer_1590733233_8319d55e62_PlaylistManager extends IntentService {

	/**
	 * Static, so it is shared across instances; it is set only through setCurrentPlaylist, which
	 * the loaded and expanded broadcast helpers call, and it is read as the base for expand and
	 * save requests.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy read it on the main thread while
	 * onHandleIntent writes it on the worker thread; broadcastError and broadcastPlaylistNotLoaded
	 * copy its name into the broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;

	/**
	 * Kept in fields so that a cancel arriving on the main thread can mark the loader or expander
	 * in flight as cancelled.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistBuilder;

	private LocalBroadcastManager broadcaster;

	/**
	 * A max age of 0 makes loadPlaylist accept the file however old it is, because maxInterval <=
	 * 0 skips the age test.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(context, Audioplayer_1590733233_8319d55e62_PlaylistManager.class);
		intent.setAction(ACTION_LOAD);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	public Audioplayer_1590733233_8319d55e62_PlaylistManager() {
		super(Audioplayer_1590733233_8319d55e62_PlaylistManager.class.getSimpleName());
	}

	private static final String PACKAGE = "com.brirenex.lgumithatalahatuofln";

	private static final String ACTION_LOAD = getActionPrefix()+"action.LOAD";
	private static final String ACTION_EXPAND = getActionPrefix()+"action.EXPAND";
	private static final String ACTION_SAVE = getActionPrefix()+"action.SAVE";
	private static final String ACTION_CANCEL = getActionPrefix()+"action.CANCEL";

	//Intent Broadcasts
	private static final String BROADCAST_ERROR = getActionPrefix()+"broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			getActionPrefix()+"broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_LOADED =
			getActionPrefix()+"broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED =
			getActionPrefix()+"broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
			getActionPrefix()+"broadcast.PLAYLIST_EXPANDED";

	//Intent Extras
	private static final String EXTRA_FILENAME = getPackagePrefix()+"extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = getPackagePrefix()+"extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = getPackagePrefix()+"extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = getPackagePrefix()+"extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = getPackagePrefix()+"extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = getPackagePrefix()+"extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = getPackagePrefix()+"extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = getPackagePrefix()+"extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = getPackagePrefix()+"extra.PLAYLIST_ID";

	/**
	 * Extras use this shorter prefix, while actions and broadcasts use getActionPrefix; senders
	 * and receivers must use these exact strings.
	 */
	private static String getPackagePrefix() {
		return PACKAGE+".PlaylistManager.";
	}

	public static String getActionPrefix() {
		return PACKAGE+".Audioplayer_1590733233_8319d55e62.PlaylistManager.";
	}

	private static final String PLAYLIST_MANAGER_SHARED_PREFS = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590733233_8319d55e62.PlaylistManager";
	private static final String SHARED_PREFS_STATUS = "STATUS";

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as loading here and also as saving in isSaving, matching an expand request
	 * that can end in a save.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Reads the persisted status rather than the instance field, so it works from any context,
	 * even after the service has stopped, and returns UNKNOWN when nothing has been stored. The
	 * stored name must be a PlaylistStatus constant, because valueOf throws
	 * IllegalArgumentException for any other name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_SHARED_PREFS, 0);
		if (prefs != null && prefs.contains(SHARED_PREFS_STATUS)) {
			String statusName = prefs.getString(SHARED_PREFS_STATUS, PlaylistStatus.UNKNOWN.name());

			ret = PlaylistStatus.valueOf(statusName);
		}

		return ret;
	}

	private void writeStatus(String preference, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_SHARED_PREFS, 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(preference, status.name());
				// commit writes synchronously, so readStatus sees the new value as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}

	/**
	 * Every status change goes through here; callers set the status before broadcasting because
	 * the error and not-loaded broadcasts copy the current status.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		writeStatus(SHARED_PREFS_STATUS, status);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				// Defaults to one day
				long maxInterval = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				Playlist loadedPlaylist = null;
				// An empty or missing filename ends with ERROR_LOADING and an error broadcast
				// without reaching the loader.
				if (filename != null && !"".equals(filename)) {
					loadedPlaylist = loadPlaylist(filename, maxInterval);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Cancellation takes precedence over a result: a playlist read before the cancel
				// is not broadcast, and the status becomes CANCELLED_LOADING.
				if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) ||
						(playlistBuilder != null && playlistBuilder.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (loadedPlaylist != null) {
					broadcastPlaylistLoaded(loadedPlaylist, filename);
				} else {
					// Reached when loadPlaylist returned null, for example after STALE, NOT_FOUND
					// or ERROR_LOADING; the status set there travels in the broadcast.
					broadcastPlaylistNotLoaded(filename);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion needs an already loaded or expanded playlist; without one it fails
				// before any resources are read.
				Playlist previousPlaylist = currentPlaylist;
				if (previousPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				Playlist expandedPlaylist = null;
				// The id is captured so that cancel and error broadcasts can name the playlist
				// being expanded.
				String previousPlaylistID = previousPlaylist.id;
				Resources resources = getResources();
				int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving is requested only when the extra is set and the filename is not empty; a
				// null filename still passes this test and is then rejected by savePlaylist with
				// ERROR_SAVING.
				boolean savePlaylist = (!"".equals(filename)) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, previousPlaylist.id);
					return;
				} else if (resources != null) {

					// The expander keeps the previous id and title, and the remaining metadata is
					// copied below, so the expanded playlist keeps its identity and only its
					// tracks come from the four string-array resources.
					playlistBuilder = new Playlist.PlaylistExpander(previousPlaylist.id,
							previousPlaylist.title);

					if (playlistBuilder != null) {

						String[] files = resources.getStringArray(filesResID);
						String[] titles = resources.getStringArray(titlesResID);
						String[] descriptions = resources.getStringArray(descriptionsResID);
						String[] trackTypes = resources.getStringArray(trackTypesResID);

						playlistBuilder.description = previousPlaylist.description;
						playlistBuilder.link = previousPlaylist.link;
						playlistBuilder.author = previousPlaylist.author;
						playlistBuilder.imageUrl = previousPlaylist.imageUrl;

						expandedPlaylist = playlistBuilder
								.expand(files, titles, descriptions, trackTypes).getPlaylist();
					}
				}
				// A cancel from onStartCommand during expand() shows up here as a cancelled
				// expander.
				if (playlistBuilder != null && playlistBuilder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, previousPlaylistID);
				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is given the expanded playlist, which the broadcast below makes
					// current.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					// This broadcast also makes the expanded playlist current, so the save that
					// may follow writes the same object.
					broadcastPlaylistExpanded(expandedPlaylist);

					if (savePlaylist) {
						savePlaylist(expandedPlaylist,
								intent.getStringExtra(EXTRA_FILENAME));
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, previousPlaylistID);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// Saves whatever playlist is current; savePlaylist reports ERROR_SAVING when there
				// is none.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand()
			}
		}
	}

	private Playlist loadPlaylist(String filename, long maxInterval) {
		long currentTime;
		long lastMtime;
		long timeDifference;
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistLoader();

		if (playlistLoader != null) {
			try {
				// The time is taken before reading, so the read itself does not add to the file's
				// age.
				currentTime = System.currentTimeMillis();
				playlistLoader.read(this, filename);
				if (!(playlistLoader.isCancelled() || playlistLoader.isFailed())) {
					lastMtime = playlistLoader.timestamp;
					timeDifference = currentTime - lastMtime;
					// Example with the one-day default of 86400000: a file stamped an hour ago
					// gives 3600000 and is FRESH, while one stamped two days ago gives 172800000
					// and is STALE, so null is returned. A timestamp in the future gives a
					// negative difference and is also STALE, unless maxInterval is 0 or less.
					if (maxInterval <= 0 || (timeDifference >= 0 &&
							(timeDifference <= maxInterval))) {
						playlist = playlistLoader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						// AudioService receives the playlist here, before the broadcast in
						// onHandleIntent sets it as current.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistLoader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				// A missing file is reported as NOT_FOUND, separately from other I/O failures.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}
	private void savePlaylist(Playlist newPlaylist, String filename) {
		// Each failure path, whether invalid input or an IOException from write, ends with
		// ERROR_SAVING and an error broadcast naming the file.
		if (newPlaylist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);

			// Replacing playlistLoader with this writer means a later cancel targets the write,
			// but onStartCommand and onDestroy leave the loader alone while the status is SAVING.
			playlistLoader = new Playlist.PlaylistLoader(newPlaylist);
			if (playlistLoader != null) {
				try {
					playlistLoader.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(Audioplayer_1590733233_8319d55e62_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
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

	private void broadcastPlaylistExpanded(Playlist newPlaylist) {
		if (newPlaylist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The current playlist is set before sending, so receivers that call
			// getCurrentPlaylist get the new one.
			setCurrentPlaylist(newPlaylist);
			intent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// This follows the same ordering as broadcastPlaylistExpanded.
			setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		final String action;

		if (intent != null) {
			action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				// A loader in SAVING is left untouched, so a cancel does not interrupt a write.
				if (playlistLoader != null && status != PlaylistStatus.SAVING) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistBuilder != null) {
					playlistBuilder.cancel();
				}
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		//Saving operations are not cancelled:
		if (status != PlaylistStatus.SAVING) {
			// Only a loader that is still reading or writing is marked cancelled; a finished
			// loader is left as it is.
			if (playlistLoader != null && (playlistLoader.isReading() || playlistLoader.isWriting())) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		// The expander is cancelled even while saving, because only the loader performs the write.
		if (playlistBuilder != null && (playlistBuilder.isRunning() || playlistBuilder.isPending())) {
			playlistBuilder.cancel();
		}
		super.onDestroy();
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

}
