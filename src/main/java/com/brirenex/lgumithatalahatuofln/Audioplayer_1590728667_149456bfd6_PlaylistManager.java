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
 * IntentService runs queued intents one at a time on a worker thread, so onHandleIntent never
 * overlaps itself. Status is also stored in shared preferences so other components can read it
 * through readStatus.
 */
public class Audioplayer_1590728667_149456bfd6_PlaylistManager extends IntentService {

	// config
	final static public long MAX_PLAYLIST_STALE_MILLISECS = 1 * 24L * 3600L * 1000L;

	// prefixes and names for broadcast actions and intents
	final static public String BROADCAST_PREFIX = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590728667_149456bfd6.PlaylistManager.";
	/**
	 * Extras use a shorter prefix than actions and broadcasts. Senders and receivers must use the
	 * same keys, so change them together.
	 */
	final static private String EXTRA_PREFIX = "com.brirenex.lgumithatalahatuofln.PlaylistManager.";
	final static private String PREFS_NAME = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590728667_149456bfd6.PlaylistManager";
	final static public String ACTION_LOAD = BROADCAST_PREFIX + "action.LOAD";
	final static public String ACTION_SAVE = BROADCAST_PREFIX + "action.SAVE";
	final static public String ACTION_EXPAND = BROADCAST_PREFIX + "action.EXPAND";
	final static public String ACTION_CANCEL = BROADCAST_PREFIX + "action.CANCEL";
	final static public String BROADCAST_ERROR = BROADCAST_PREFIX + "broadcast.ERROR";
	final static public String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_LOADED";
	final static public String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	final static public String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "broadcast.PLAYLIST_SAVED";
	final static public String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	final static public String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	final static public String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	final static public String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	final static public String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	final static public String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	final static public String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	final static public String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	final static public String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	final static public String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	private LocalBroadcastManager broadcastManager;

	// current playlist, I/O, status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * These are volatile because onStartCommand writes cancellation on the main thread while
	 * onHandleIntent reads it on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile boolean cancelled;
	/**
	 * Static, so the playlist outlives this service instance, which stops once its queue is empty.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1590728667_149456bfd6_PlaylistManager() {
		super("Audioplayer_1590728667_149456bfd6_PlaylistManager");
	}

	// creates an intent for loading the playlist specified by filename
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590728667_149456bfd6_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the age check in loadPlaylist, so a playlist loaded through
		// this intent is never reported STALE.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	// returns the playlist stored in the given file
	// hands the loaded playlist to the audio service and updates the status to FRESH
	// updates the status to STALE if the playlist exceeded max age (maxAge > 0)
	// updates the status to NOT_FOUND if playlist file was not found
	// updates the status to ERROR_LOADING if another error occurred during
	// loading; null is returned in either case
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader == null) {
			return playlist;
		}
		try {
			// The time is taken before loading, so age is measured from the request and not from
			// when the read finished.
			long millisecsNow = System.currentTimeMillis();
			playlistLoader.read(this, filename);
			// On cancel the status set by the caller is left unchanged, on failure it becomes
			// ERROR_LOADING, and null is returned.
			if (playlistLoader.isCancelled() || playlistLoader.isFailed()) {
				if (playlistLoader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return playlist;
			}
			// For example, a playlist generated 30 hours ago has an age of 108,000,000 ms, which
			// is over the one-day default, so it is STALE and null is returned. A negative age
			// also counts as stale when a max age is set.
			long ageMillisecs = millisecsNow - playlistLoader.timestamp;
			if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
				playlist = playlistLoader.createPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(playlist);
			}
			else {
				setStatus(PlaylistStatus.STALE);
			}
		}
		catch (FileNotFoundException ex) {
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException ex) {
			ex.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	// returns the playlist currently loaded by the service
	// or null if no playlist is loaded
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	// returns the playlist status saved in shared preferences
	// or PlaylistStatus.UNKNOWN if not found (does not use the status field!)
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// valueOf throws IllegalArgumentException if the stored text is not a constant name, so
		// renaming PlaylistStatus constants breaks values stored earlier.
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	// returns true if the service is EXPANDING
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	// returns true if the service is LOADING or EXPANDING
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	// returns true if the service is SAVING or EXPANDING
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	// returns the prefix of the action and broadcast names
	public static String getPackagePrefix() {
		return BROADCAST_PREFIX;
	}

	// sets the current playlist (if not loaded by the service through intent)
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader is left alone while the status is SAVING, so a write in progress is not marked
		// cancelled on destroy.
		if (status != PlaylistStatus.SAVING && playlistLoader != null
				&& (playlistLoader.isReading() || playlistLoader.isWriting())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	// stores the playlist status in shared preferences, overriding previous status
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus("STATUS", newStatus);
	}

	// saves a status into shared preferences with given key
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() writes before returning, so the new status is stored before the next
				// step runs on this thread.
				editor.commit();
			}
		}
	}

	// broadcasts details of an error
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is read when the broadcast is sent, so callers set it before calling this to
		// report the right reason.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	// broadcasts details of a saved playlist
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(Audioplayer_1590728667_149456bfd6_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Audioplayer_1590728667_149456bfd6_PlaylistManager.EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	// saves on disk the given playlist with given filename
	// sets the playlist status to ERROR_SAVING if any errors occur and broadcasts an ERROR
	private void savePlaylist(Playlist playlist, String filename) {
		// check playlist and filename
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// try to save playlist and update saved playlist info
		setStatus(PlaylistStatus.SAVING);
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader == null) {
			return;
		}
		try {
			playlistLoader.write(this, filename);
			// update playlist status to saved and broadcast it
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		catch (IOException ex) {
			ex.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {
			// LOADING is stored first, so isLoadingOrExpanding is true from the start, even if the
			// filename check then fails.
			setStatus(PlaylistStatus.LOADING);
			// try to load playlist from storage
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// The one-day default applies only when the extra is absent. createLoadIntent always
			// puts 0.
			long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					Audioplayer_1590728667_149456bfd6_PlaylistManager.MAX_PLAYLIST_STALE_MILLISECS);
			// if filename is null or empty broadcast an error and return
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			// load playlist
			Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
			// if cancelled return
			if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
					|| (playlistExpander != null && playlistExpander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			// broadcast playlist loaded or not loaded
			if (playlist != null) {
				// broadcast loaded playlist
				if (playlist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(Audioplayer_1590728667_149456bfd6_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The current playlist is replaced only on success. A stale or failed load
					// keeps the previous one.
					currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
			}
			else {
				// broadcast playlist not loaded
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(Audioplayer_1590728667_149456bfd6_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The status lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(broadcastIntent);
			}
		}
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// playlist to expand
			Playlist playlist = currentPlaylist;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			// The id is kept so error broadcasts sent after expanding can still name the playlist.
			String id = playlist.id;
			// file names, titles, descriptions, types of the tracks in the playlist
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			// filename, boolean
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// An empty filename turns saving off. A missing filename passes this test and reaches
			// savePlaylist, which reports ERROR_SAVING.
			boolean saveAfterExpanding = !"".equals(filename)
					? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
					: false;
			Playlist expandedPlaylist = null;
			// Once set by ACTION_CANCEL, cancelled stays true, so every later expand on this
			// instance reports CANCELLED_EXPANDING.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			}
			else if (playlist != null) {
				Resources resources = getResources();
				if (resources != null) {
					playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
					if (playlistExpander != null) {
						String[] files = resources.getStringArray(filesResId);
						String[] titles = resources.getStringArray(titlesResId);
						String[] descriptions = resources.getStringArray(descriptionsResId);
						String[] trackTypes = resources.getStringArray(trackTypesResId);
						Playlist.PlaylistExpander expander = playlistExpander;
						expander.link = playlist.link;
						expander.author = playlist.author;
						expander.description = playlist.description;
						expander.imageUrl = playlist.imageUrl;
						expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
					}
				}
			}
			// if cancelled return
			if (playlistExpander != null && playlistExpander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, id);
				return;
			}
			// if no errors occurred during expanding save playlist if needed
			// and broadcast playlist expanded or error
			if (expandedPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(expandedPlaylist);
				// broadcast expanded playlist
				if (expandedPlaylist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(Audioplayer_1590728667_149456bfd6_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The current playlist is replaced before the broadcast, so receivers that
					// call getCurrentPlaylist get the expanded one.
					currentPlaylist = expandedPlaylist;
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
				// save expanded playlist
				if (saveAfterExpanding) {
					savePlaylist(expandedPlaylist, filename);
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, id);
			}
		}
		else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		}
		else if (ACTION_CANCEL.equals(action)) {
			// cancellation is handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Cancel is handled here on the main thread because onHandleIntent would see it only
			// after the current work finished.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null && status != PlaylistStatus.SAVING) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Stopping leads to onDestroy, which cancels any loader or expander that is still
				// running.
				stopSelf();
			}
		}
		// super still queues the intent for onHandleIntent, where CANCEL does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

}
