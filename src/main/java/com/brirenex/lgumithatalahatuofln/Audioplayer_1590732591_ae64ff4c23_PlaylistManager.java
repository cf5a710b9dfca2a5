/*
 * Runs playlist load, expand and save requests one at a time on a background worker. It reports
 * each outcome through in-process broadcasts and through a status value kept in private shared
 * preferences. onHandleIntent picks the action and then calls loadPlaylist or savePlaylist, or
 * expands in place. Every status change goes through setStatus, so other components can poll
 * readStatus and its helpers. The static currentPlaylist links the actions: a successful load or
 * expand replaces it, and expand and save take it as their input. Cancel requests are handled in
 * onStartCommand on the main thread, which flags the loader and expander that the worker checks
 * without waiting behind queued work.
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

public class Audioplayer_1590732591_ae64ff4c23_PlaylistManager extends IntentService {

	/**
	 * Actions accepted by onHandleIntent; CANCEL is acted on in onStartCommand instead.
	 */
	private static final String ACTION_LOAD_PLAYLIST =
			"com.brirenex.lgumithatalahatuofln.Audioplayer_1590732591_ae64ff4c23.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE_PLAYLIST =
			"com.brirenex.lgumithatalahatuofln.Audioplayer_1590732591_ae64ff4c23.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND_PLAYLIST =
			"com.brirenex.lgumithatalahatuofln.Audioplayer_1590732591_ae64ff4c23.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL =
			"com.brirenex.lgumithatalahatuofln.Audioplayer_1590732591_ae64ff4c23.PlaylistManager.action.CANCEL";

	/**
	 * Extra keys; MAX_AGE is in milliseconds, and the *_RES_ID extras name string-array resources
	 * read during expansion.
	 */
	private static final String EXTRA_MAX_AGE = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILE_NAME = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCS_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PL_STATUS  = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS";
	/**
	 * Actions of the local broadcasts sent back to listeners; ERROR carries the STATUS extra
	 * naming which step failed.
	 */
	private static final String ACTION_PLAYLIST_LOADED =
			"com.brirenex.lgumithatalahatuofln.Audioplayer_1590732591_ae64ff4c23.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED =
			"com.brirenex.lgumithatalahatuofln.Audioplayer_1590732591_ae64ff4c23.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_SAVED =
			"com.brirenex.lgumithatalahatuofln.Audioplayer_1590732591_ae64ff4c23.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_EXPANDED =
			"com.brirenex.lgumithatalahatuofln.Audioplayer_1590732591_ae64ff4c23.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_ERROR =
			"com.brirenex.lgumithatalahatuofln.Audioplayer_1590732591_ae64ff4c23.PlaylistManager.broadcast.ERROR";

	/**
	 * Preferences file holding the persisted status, so the static checks can read it without a
	 * service instance.
	 */
	private static final String SHARED_PREFS_NAME =
			"com.brirenex.lgumithatalahatuofln.Audioplayer_1590732591_ae64ff4c23.PlaylistManager";

	private static final String SHARED_PREFS_STATUS_KEY = "STATUS";
	
	/**
	 * Equals 86,400,000 ms; used only when a load intent carries no MAX_AGE extra.
	 */
	private static final long DEFAULT_MAX_AGE = 1000l * 60l * 60l * 24l; // One day
	
	/**
	 * Static so it outlives each service instance; set by successful loads, expansions and
	 * setCurrentPlaylist, and read as the input of expand and save.
	 */
	private static Playlist currentPlaylist = null;
	private LocalBroadcastManager broadcaster;
	/**
	 * Written only by setStatus, which also persists it; volatile because onStartCommand and
	 * onDestroy read it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread to cancel work in flight.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	
	public Audioplayer_1590732591_ae64ff4c23_PlaylistManager() {
		super("Audioplayer_1590732591_ae64ff4c23_PlaylistManager");
	}
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a load started this way
	 * accepts a file of any age.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null,
				context, Audioplayer_1590732591_ae64ff4c23_PlaylistManager.class);
		intent.putExtra(EXTRA_FILE_NAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE, 0l);
		return intent;
	}
	
	/**
	 * Returns null when reading is cancelled, fails, is stale, is missing or throws. On cancel the
	 * status is left as the caller set it; a failure gives ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		Playlist playlist = null;
		// Stored in the field before reading so a cancel arriving on the main thread can mark this
		// loader cancelled mid-read.
		loader = new Playlist.PlaylistLoader();
		if(loader == null) {
			return playlist;
		}
		try {
			long before = System.currentTimeMillis();
			loader.read(this, fileName);
			if(loader.isCancelled() || loader.isFailed()) {
				if(loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return playlist;
			}
			// Age is measured from just before the read. Example: with the default max age of
			// 86,400,000 ms, a file stamped 90,000,000 ms earlier is STALE. A file stamped in the
			// future is also STALE, since its age is negative. A max age of 0 or less skips this
			// check.
			long age = before - loader.timestamp;
			if((maxAge > 0l) && ((age < 0l) || (age > maxAge))) {
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			playlist = loader.createPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			// The audio service is told before onHandleIntent broadcasts the result.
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
	 * Returns the last status written by any instance, or UNKNOWN when nothing is stored yet; a
	 * stored string naming no PlaylistStatus constant makes valueOf throw.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME,
				Context.MODE_PRIVATE);
		if((prefs != null) && (prefs.contains(SHARED_PREFS_STATUS_KEY))) {
			result = PlaylistStatus.valueOf(prefs.getString(SHARED_PREFS_STATUS_KEY,
					PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	
	public static String getPrefix() {
		return SHARED_PREFS_NAME +  ".";
	}

	/**
	 * Sets the playlist that a later expand or save request works on.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Writes the playlist through a PlaylistLoader wrapping it and broadcasts SAVED. For a null
	 * playlist, a null or empty name, or an IOException, it sets ERROR_SAVING and broadcasts ERROR
	 * instead.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if((playlist == null) || (fileName == null) || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}

		// SAVING is set before the loader is published because onDestroy and onStartCommand leave
		// the loader alone while the status is SAVING, so a cancel does not cut a write short.
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if(loader == null) {
			return;
		}
		try {
			loader.write(this, fileName);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}
	
	/**
	 * Commits the same value to preferences synchronously, so readStatus sees it as soon as this
	 * returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(SHARED_PREFS_STATUS_KEY, status);
	}

	private void broadcastSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction(Audioplayer_1590732591_ae64ff4c23_PlaylistManager.ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Audioplayer_1590732591_ae64ff4c23_PlaylistManager.EXTRA_FILE_NAME, fileName);
		broadcaster.sendBroadcast(intent);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if(prefs == null) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		if(editor == null) {
			return;
		}
		editor.putString(key, status.name());
		editor.commit();
	}
	
	/**
	 * The STATUS extra carries the current status, so setStatus has to run first for the right
	 * failure to be reported; the file name and playlist id are added only when non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(Audioplayer_1590732591_ae64ff4c23_PlaylistManager.ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Audioplayer_1590732591_ae64ff4c23_PlaylistManager.EXTRA_PL_STATUS, status.name());
		if(fileName != null) {
			intent.putExtra(Audioplayer_1590732591_ae64ff4c23_PlaylistManager.EXTRA_FILE_NAME, fileName);
		}
		if(playlistId != null) {
			intent.putExtra(Audioplayer_1590732591_ae64ff4c23_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) ||
				(status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) ||
				(status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * When the service is torn down, cancels a read or write still running and an expansion that
	 * is pending or running; a write is let finish while the status is SAVING.
	 */
	@Override
	public void onDestroy() {
		if((status != PlaylistStatus.SAVING) &&
				(loader != null) && (loader.isReading() || loader.isWriting())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread, one intent at a time in arrival order.
		if(intent == null) {
			return;
		}
		final String action = intent.getAction();
		if(ACTION_LOAD_PLAYLIST.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String fileName =
					intent.getStringExtra(EXTRA_FILE_NAME);
			// Without the extra the one-day default applies; createLoadIntent always supplies 0.
			final long maxAge =
				intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE);
			if((fileName == null) || "".equals(fileName)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileName, null);
				return;
			}
			Playlist playlist = loadPlaylist(fileName, maxAge);
			// A cancel from any source outranks the load result, so a playlist read before the
			// cancel is dropped and CANCELLED_LOADING is reported.
			if(cancelled || (loader != null && loader.isCancelled()) ||
					(expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(fileName, null);
				return;
			}
			if(playlist != null) {
				if(playlist != null) {
					Intent broadcastIntent =
						new Intent();
					broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Set before the broadcast so receivers calling getCurrentPlaylist see the new
					// playlist.
					currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_FILE_NAME, fileName);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcaster.sendBroadcast(broadcastIntent);
				}
			}
			else {
				Intent broadcastIntent =
						new Intent();
				broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Carries the reason: STALE, NOT_FOUND or ERROR_LOADING.
				broadcastIntent.putExtra(EXTRA_PL_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILE_NAME, fileName);
				broadcaster.sendBroadcast(broadcastIntent);
			}
			return;
		}
		if(ACTION_EXPAND_PLAYLIST.equals(action)) {
			// Expansion builds a new playlist from the current one plus the tracks listed in four
			// string-array resources.
			setStatus(PlaylistStatus.EXPANDING);
			Playlist basePlaylist =
					Audioplayer_1590732591_ae64ff4c23_PlaylistManager.currentPlaylist;
			if(basePlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			Playlist resultPlaylist = null;
			String playlistId = basePlaylist.id;
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descsResId = intent.getIntExtra(EXTRA_DESCS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
			// An empty file name disables saving; a null one leaves the flag as sent, and
			// savePlaylist then reports ERROR_SAVING.
			boolean save = "".equals(fileName) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			if(cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, basePlaylist.id);
				return;
			}
			else if(basePlaylist != null) {
				Resources resources = getResources();
				if(resources != null) {
					expander = new Playlist.PlaylistExpander(basePlaylist.id,
							basePlaylist.title);
					if(expander != null) {
						String[] files = resources.getStringArray(filesResId);
						String[] titles = resources.getStringArray(titlesResId);
						String[] descs = resources.getStringArray(descsResId);
						String[] trackTypeNames = resources.getStringArray(trackTypesResId);
						// The expanded playlist keeps the base playlist's descriptive fields.
						expander.description = basePlaylist.description;
						expander.link = basePlaylist.link;
						expander.author = basePlaylist.author;
						expander.imageUrl = basePlaylist.imageUrl;
						resultPlaylist = expander.expand(files, titles,
								descs, trackTypeNames).getPlaylist();
					}
				}
			}
			// Cancellation is checked before the result, so an expansion cancelled mid-way reports
			// CANCELLED_EXPANDING even if it returned a playlist.
			if((expander != null) && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			}
			else if(resultPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(resultPlaylist);
				if(resultPlaylist != null) {
					Intent broadcastIntent =
						new Intent();
					broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Replaces the base playlist, so a following expand builds on this result.
					currentPlaylist = resultPlaylist;
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, resultPlaylist.id);
					broadcaster.sendBroadcast(broadcastIntent);
				}
				// Saving runs after the broadcast and moves the status on to SAVING, then to SAVED
				// or ERROR_SAVING.
				if(save) {
					savePlaylist(resultPlaylist, fileName);
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
			return;
		}
		if(ACTION_SAVE_PLAYLIST.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// Saves whatever playlist is current; with none, savePlaylist reports ERROR_SAVING.
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILE_NAME));
			return;
		}
		// Nothing is left to do here because onStartCommand already handled the cancel.
		if(ACTION_CANCEL.equals(action)) {
			return;
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches the loader and
	 * expander while the worker is still busy with an earlier intent. The loader is spared while
	 * SAVING. stopSelf then asks the service to stop, and the cancel intent is still passed on to
	 * the queue.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if((loader != null) && (status != PlaylistStatus.SAVING)) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if(expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
