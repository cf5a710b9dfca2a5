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
 * The PlaylistManager Service is responsible for loading playlists using the PlaylistLoader,
 * expanding them using the PlaylistExpander, and saving them to files.
 *
 */
public class Audioplayer_1590732080_3ad91f1b29_PlaylistManager extends IntentService {

	/**
	 * This is volatile because onHandleIntent writes it on the worker thread while onDestroy reads
	 * it on the main thread. setStatus also copies it to SharedPreferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * A reference to PlaylistLoader used to load and save playlist files.
	 */
	private volatile Playlist.PlaylistLoader loader;

	/**
	 * The helper object for expanding the current playlist.
	 */
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Flag used to interrupt operations when the service is canceled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * A static reference to the current playlist instance used by this application.
	 */
	private static Playlist currentPlaylist;

	/**
	 * A helper object used with the support library for broadcasts
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * @return An intent instance that can be used to load a playlist
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// A max age of 0 turns off the staleness check in loadPlaylist, so a playlist loaded
		// through this intent is accepted however old its file is.
		final Intent intent = new Intent(ACTION_LOAD,null,context,Audioplayer_1590732080_3ad91f1b29_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * This is a constructor required by Android
	 */
	public Audioplayer_1590732080_3ad91f1b29_PlaylistManager() {
		// IntentService uses this string as the name of its worker thread.
		super("Audioplayer_1590732080_3ad91f1b29_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this); // for local broadcasts
	}

	@Override
	public void onDestroy() {
		// A save that is running is not cancelled here, so the write can finish. Only loads and
		// non-SAVING loader work get cancelled.
		if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isReading() || loader.isWriting())
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (expander != null) {
			if (expander.isPending() || expander.isRunning())
				expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				// onHandleIntent will block until loading is complete
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default of 86,400,000 ms (24 × 60 × 60 × 1000, one day) applies only when
				// the extra is missing. A value of 0 or less disables the age check.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
	
					// don't broadcast results if loading finished after being canceled
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						// The status has to be set before broadcastError, because that method
						// copies the status field into EXTRA_STATUS.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename,null);
					} else if (playlist != null)  {
						broadcastPlaylistLoaded(playlist,filename);
					} else {
						// At this point the status is STALE, NOT_FOUND, or ERROR_LOADING, which
						// also covers a failure the loader reported.
						broadcastPlaylistNotLoaded(filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,null);
				}
				
			} else if (ACTION_EXPAND.equals(action)) {
				// onHandleIntent will block until expanding is complete
				setStatus(PlaylistStatus.EXPANDING);
				// A local snapshot of the static field keeps this run on one playlist even if
				// setCurrentPlaylist is called meanwhile.
				final Playlist sourcePlaylist = currentPlaylist;
				if (sourcePlaylist != null) {
					final String playlistId = sourcePlaylist.id;
					// Each resource ID defaults to 0 when absent. 0 is never a valid resource ID,
					// so getStringArray below would throw Resources.NotFoundException.
					int defOrderResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int defNamesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int defArtistsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int defDurationsResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test. savePlaylist then rejects it and reports
					// ERROR_SAVING.
					final boolean save = !"".equals(filename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,false);
					Playlist newPl = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,sourcePlaylist.id);
						return;
					} else if (sourcePlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new Playlist.PlaylistExpander(sourcePlaylist.id,sourcePlaylist.title);
							if (expander != null) {
								final String[] files = res.getStringArray(defOrderResId);
								final String[] titles = res.getStringArray(defNamesResId);
								final String[] descriptions = res.getStringArray(defArtistsResId);
								final String[] trackTypes = res.getStringArray(defDurationsResId);
								// Current index, repeat, shuffle and position are carried from the
								// source playlist into the expander before expand runs.
								expander.description = sourcePlaylist.description;
								expander.link = sourcePlaylist.link;
								expander.author = sourcePlaylist.author;
								expander.imageUrl = sourcePlaylist.imageUrl;
								Playlist expandedPlaylist = expander.expand(files,titles,descriptions,trackTypes).getPlaylist();
								newPl = expandedPlaylist;
							}
						}
					}
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlistId);
					} else if (newPl != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(newPl);
						// broadcastPlaylistExpanded replaces currentPlaylist with the copy before
						// receivers are told.
						broadcastPlaylistExpanded(newPl);
						if (save) {
							savePlaylist(newPl,filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null,playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// the cancelled flag is set in the onStartCommand method
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Cancel is handled here on the main thread. In onHandleIntent it would wait in the
			// queue behind the operation it is meant to stop.
			if (ACTION_CANCEL.equals(action)) {
				// we don't save a preference here because no status has changed
				cancelled = true;
				if (loader != null && status != PlaylistStatus.SAVING)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();

				// stopSelf leads to onDestroy, which cancels the loader and expander again if they
				// are still active.
				stopSelf();				
			}
		}

		// do default startup behavior, handle intent one at a time
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * This method saves a playlist's data to a specified filename.
	 * 
	 * @param playlist The playlist to save
	 * @param filename The filename to use for saving this data
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// This replaces the loader field, so a later cancel or onDestroy acts on this save's
			// loader.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null)
				return;
			try {
				loader.write(this,filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		// This is reached for a null playlist, a null or empty filename, or an IOException from
		// writeFile.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename,null);
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before reading, so the time spent in readFile does not count
				// toward the file's age.
				final long now = System.currentTimeMillis();
				loader.read(this, filename);

				if (loader.isCancelled() || loader.isFailed()) {
					if (loader.isFailed())
						setStatus(PlaylistStatus.ERROR_LOADING);
					return null;
				}

				final long fileAge = now - loader.timestamp;
				// A negative age means the timestamp is in the future. For example, now = 10,000
				// and timestamp = 12,000 give -2,000, which is treated as stale just like an age
				// over the limit.
				if (maxAgeMillis > 0 && (fileAge < 0 || fileAge > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}

				Playlist thisPlaylist = loader.createPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(thisPlaylist);
				return thisPlaylist;
			} catch (FileNotFoundException ex) {
				// No stack trace is printed for a missing file. Only the status records it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}

	/**
	 * @return The prefix used for this service's actions and broadcasts
	 */
	public static String getPackagePrefix() {
		// Every action and broadcast action is this prefix plus a suffix, so changing it changes
		// the strings that senders and receivers must match.
		return "com.brirenex.lgumithatalahatuofln.Audioplayer_1590732080_3ad91f1b29.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctxw) {
		// The status comes from SharedPreferences rather than a service instance, so any component
		// can call this. It reflects the last saved status, which can stay LOADING or EXPANDING if
		// the process ends mid-operation.
		final PlaylistStatus stat = readStatus(ctxw);
		return stat == PlaylistStatus.LOADING || stat == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctxw) {
		final PlaylistStatus stat = readStatus(ctxw);
		return stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper ctxw) {
		final PlaylistStatus stat = readStatus(ctxw);
		return stat == PlaylistStatus.EXPANDING;
	}

	private void saveStatus(String key, PlaylistStatus stat) {
		SharedPreferences pref = getSharedPreferences(PREFERENCES_NAME,Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null) {
				edit.putString(key,stat.name());
				// commit writes synchronously, so the stored status is on disk before the next
				// step of the operation starts.
				edit.commit();
			}
		}
	}

	static PlaylistStatus readStatus(ContextWrapper ctxw) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = ctxw.getSharedPreferences(PREFERENCES_NAME,Context.MODE_PRIVATE);
		if (pref != null) {
			// With no stored key the result is UNKNOWN.
			if (pref.contains(STATUS_KEY)) {
				final String name =
					pref.getString(STATUS_KEY,PlaylistStatus.UNKNOWN.name());
				// valueOf throws IllegalArgumentException if the stored name no longer matches a
				// PlaylistStatus constant.
				result = PlaylistStatus.valueOf(name);
			}
		}
		return result;
	}

	private void setStatus(PlaylistStatus stat) {
		status = stat;
		saveStatus(STATUS_KEY,stat);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Broadcast that the playlist was successfully loaded
	 */
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		Intent intent = new Intent();
		intent.setAction(getPackagePrefix() + "broadcast.PLAYLIST_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// currentPlaylist is updated before sending, so receivers can read it through
		// getCurrentPlaylist.
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_FILENAME,filename);
		intent.putExtra(EXTRA_PLAYLIST_ID,playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Broadcast that the playlist was successfully saved
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(getPackagePrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME,filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(getPackagePrefix() + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// This sends whatever status was set last, so callers set the error or cancel status
		// first.
		intent.putExtra(EXTRA_STATUS,status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME,filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID,playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Broadcast that the playlist was successfully expanded
	 */
	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(getPackagePrefix() + "broadcast.PLAYLIST_EXPANDED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_PLAYLIST_ID,playlist.id);
		broadcastManager.sendBroadcast(intent);
	}
	/**
	 * Broadcast that the playlist was not loaded
	 */
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(getPackagePrefix() + "broadcast.PLAYLIST_NOT_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS,status.name());
		intent.putExtra(EXTRA_FILENAME,filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The action used in intents to start a load operation
	 */
	public static final String ACTION_LOAD = getPackagePrefix() + "action.LOAD";

	/**
	 * The action used in intents to start a save operation
	 */
	public static final String ACTION_SAVE = getPackagePrefix() + "action.SAVE";

	/**
	 * The action used in intents to start an expand operation
	 */
	public static final String ACTION_EXPAND = getPackagePrefix() + "action.EXPAND";

	/**
	 * The action used in intents to cancel a current operation
	 */
	public static final String ACTION_CANCEL = getPackagePrefix() + "action.CANCEL";

	/**
	 * The key used to store the filename to be used for load or save operations
	 */
	public static final String EXTRA_FILENAME = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME";

	/**
	 * The key used to store the unique ID of the current playlist
	 */
	public static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * The key used to store the maximum number of milliseconds to use for accepting a recent file
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * The key used to store the resource ID of the string array of track files
	 */
	public static final String EXTRA_FILES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID";

	/**
	 * The key used to store the resource ID of the string array of track titles
	 */
	public static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID";

	/**
	 * The key used to store the resource ID of the string array of track descriptions
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/**
	 * The key used to store the resource ID of the string array of track types
	 */
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * The key used to store a flag indicating whether the playlist should be saved after expanding
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * The key used to send the current status of the playlist manager
	 */
	public static final String EXTRA_STATUS = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS";

	/**
	 * The name of the Shared Preferences where the status is stored.
	 */
	private static final String PREFERENCES_NAME = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590732080_3ad91f1b29.PlaylistManager";

	/**
	 * The key used to store the current status of the playlist manager in the Shared Preferences.
	 */
	private static final String STATUS_KEY = "STATUS";
}
