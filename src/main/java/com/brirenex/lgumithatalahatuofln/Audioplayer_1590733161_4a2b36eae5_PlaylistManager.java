/*
 * Runs as an IntentService that loads, expands and saves playlists one queued intent at a time on
 * its worker thread, and reports each outcome through local broadcasts. Every step records a
 * PlaylistStatus in a volatile field and also in private shared preferences, so other components
 * can poll it through the static getStatus helpers even after the service has stopped. A
 * successful load or expansion is published in the static currentPlaylist, which later expand and
 * save jobs read. Cancellation arrives through onStartCommand on the main thread, which sets a
 * flag and marks the active loader or expander so the running job sees it.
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

public class Audioplayer_1590733161_4a2b36eae5_PlaylistManager extends IntentService {
	public static final String PACKAGE					= "com.brirenex.lgumithatalahatuofln.Audioplayer_1590733161_4a2b36eae5.";
	public static final String ACTION_LOAD				= PACKAGE + "PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND			= PACKAGE + "PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE				= PACKAGE + "PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL			= PACKAGE + "PlaylistManager.action.CANCEL";

	public static final String BROADCAST_PREFIX			= PACKAGE + "PlaylistManager.broadcast.";
	public static final String PLAYLIST_SAVED			= BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String PLAYLIST_LOADED			= BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED		= BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_EXPANDED		= BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String ERROR					= BROADCAST_PREFIX + "ERROR";

	private static final String EXTRA_PREFIX			= "com.brirenex.lgumithatalahatuofln.";
	public static final String EXTRA_FILENAME			= EXTRA_PREFIX + "PlaylistManager.extra.FILENAME";
	public static final String EXTRA_SAVE_AFTER_EXPANDING			= EXTRA_PREFIX + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILES_RES_ID		= EXTRA_PREFIX + "PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID		= EXTRA_PREFIX + "PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID= EXTRA_PREFIX + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID= EXTRA_PREFIX + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID		= EXTRA_PREFIX + "PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS				= EXTRA_PREFIX + "PlaylistManager.extra.STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS	= EXTRA_PREFIX + "PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Written on the worker thread and read in onStartCommand and onDestroy on the main thread, so
	 * it is volatile, as are the loader, expander and cancelled fields.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Only onStartCommand sets this, and nothing resets it, so after one cancel every later load
	 * or expand on this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Name of the preferences file; its "STATUS" key holds the name of a PlaylistStatus constant.
	 */
	public static final String PLAYLIST_MANAGER_PREFS = PACKAGE + "PlaylistManager";

	/**
	 * The current playlist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Null until a load or expand succeeds or setCurrentPlaylist is called; because the field is
	 * static, it outlives the service instance.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	public Audioplayer_1590733161_4a2b36eae5_PlaylistManager() {
		super(Audioplayer_1590733161_4a2b36eae5_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Sets the max age to 0, which loadPlaylist treats as no limit, whereas an intent without this
	 * extra gets the one-day default in onHandleIntent.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590733161_4a2b36eae5_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}

	/**
	 * Returns null whenever no playlist is built and leaves the reason in status: ERROR_LOADING,
	 * STALE, NOT_FOUND, or still LOADING after a cancel.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		loader = new Playlist.PlaylistLoader();

		if (loader == null) {
			return null;
		}

		Playlist playlist = null;

		try {
			// The time is taken before the read, so the age is measured against the moment the
			// read began.
			long nowMillis = System.currentTimeMillis();
			loader.read(this, filename);
			// A failure sets ERROR_LOADING. A cancellation returns null without a new status, and
			// onHandleIntent sets it.
			if (loader.isCancelled() || loader.isFailed()) {
				if (!loader.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return null;
			}

			// A non-positive maxAge accepts a playlist of any age.
			long ageInMillis = nowMillis - loader.timestamp;
			// Example: with maxAge 86,400,000 and a saved timestamp 90,000,000 ms old, the
			// playlist is STALE; a timestamp in the future gives a negative age and is also STALE.
			if (maxAge > 0 && (ageInMillis < 0 || ageInMillis > maxAge)) {
				setStatus(PlaylistStatus.STALE);
				return null;
			}

			playlist = loader.createPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded(playlist);
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving, because an expand job can end
	 * with a save.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Reads the persisted value rather than an instance field, so any component can call it; a
	 * missing key yields UNKNOWN.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			s = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return s;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper relies on this, and IntentService delivers intents to
		// onHandleIntent only after onCreate has run.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish; otherwise a loader that is reading or writing is
		// marked CANCELLED, and a running or pending expander is cancelled.
		if (this.status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isReading()
						|| loader.isWriting()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}

		if (expander != null) {
			if (expander.isRunning()
					|| expander.isPending()) {

				expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);

			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// The default of 24*60*60*1000 is 86,400,000 ms, one day, used only when the caller
			// omits the extra.
			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			Playlist playlist = loadPlaylist(filename, maxAge);

			// This check runs after the load returns, so a cancel that arrived during the read
			// overrides even a successfully loaded playlist; the expander may be left over from an
			// earlier expand job, and its cancelled state aborts this load too.
			if (cancelled
					|| (loader != null && loader.isCancelled())
					|| (expander != null && expander.isCancelled())) {

				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}

			if (playlist != null) {
				broadcastLoaded(filename, playlist);
			} else {
				// The NOT_LOADED broadcast carries the status left by loadPlaylist, such as STALE
				// or NOT_FOUND.
				broadcastNotLoaded(filename);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// The current playlist serves as the template: its id, title, link, author,
			// description and image URL are copied into a new expander, and the tracks come from
			// four string-array resources.
			Playlist template = currentPlaylist;
			String playlistId = null;

			if (template == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			playlistId = template.id;

			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Only an empty filename turns the save off; a missing filename with the flag set
			// still reaches savePlaylist, which then reports ERROR_SAVING.
			boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(
					EXTRA_SAVE_AFTER_EXPANDING, false);

			Playlist playlist = null;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, template.id);
				return;
			} else if (template != null) {
				Resources r = getResources();
				if (r != null) {
					expander = new Playlist.PlaylistExpander(template.id, template.title);
					if (expander != null) {
						String[] files = r.getStringArray(filesResId);
						String[] titles = r.getStringArray(titlesResId);
						String[] descriptions = r.getStringArray(descriptionsResId);
						String[] trackTypes = r.getStringArray(trackTypesResId);
						expander.link = template.link;
						expander.author = template.author;
						expander.description = template.description;
						expander.imageUrl = template.imageUrl;
						playlist = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
					}
				}
			}
	
			// Cancellation is tested before the null check, so a cancelled expansion reports
			// CANCELLED_EXPANDING rather than ERROR_EXPANDING.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			} else {
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				} else {
					// Order: status EXPANDED, then AudioService is told, then the broadcast stores
					// currentPlaylist, then the optional save moves status on to SAVING and SAVED
					// or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					broadcastExpanded(playlist);
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				}
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// Saves whatever the last load or expand published; if that is null, savePlaylist
			// reports ERROR_SAVING.
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancellation is handled in onStartCommand.
		}
	}

	/**
	 * The new loader replaces the loader field, so onDestroy and onStartCommand can see it, but
	 * both skip marking it cancelled while status is SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader != null) {
			try {
				loader.write(this, filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
				return;
			}
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		}
	}

	/**
	 * Each broadcast helper sends through LocalBroadcastManager with CATEGORY_DEFAULT, so only
	 * receivers registered in this process receive it.
	 */
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// currentPlaylist is set before sending, so a receiver that calls getCurrentPlaylist
			// on this broadcast already gets the new playlist.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * The status extra gives the reason for the error; the filename and playlist id are added only
	 * when they are known.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ERROR);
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

	private void broadcastExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * The preferences are written with commit, which is synchronous, so getStatus returns the new
	 * value as soon as this call returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);

		if (prefs == null) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		if (editor != null) {
			editor.putString(key, status.name());
			editor.commit();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null && this.status != PlaylistStatus.SAVING) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
	    return super.onStartCommand(intent, flags, startId);
	}

	public static String getPrefix() {
		return PACKAGE + "PlaylistManager.";
	}
}
