/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. onHandleIntent dispatches on the intent action.
 * Load reads a file through a PlaylistLoader and checks its age. Expand builds a new playlist from
 * the current one plus four string-array resources. Save writes a playlist through a loader. Each
 * step records a PlaylistStatus in a volatile field and in private SharedPreferences, so other
 * components can query progress through the static read helpers. The static currentPlaylist is
 * shared by all three actions. Cancel is handled in onStartCommand on the main thread by setting
 * flags and loader or expander state that the worker checks.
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

public class Audioplayer_1590729695_23d673c86a_PlaylistManager extends IntentService {
	/**
	 * Equals the leading part of every ACTION_ and BROADCAST_ name below; the EXTRA_ keys use a
	 * shorter prefix and do not start with it.
	 */
	public static String getPrefix() {
		return "com.brirenex.lgumithatalahatuofln.Audioplayer_1590729695_23d673c86a.PlaylistManager.";
	}
	/**
	 * onHandleIntent dispatches the LOAD, EXPAND and SAVE actions; CANCEL takes effect in
	 * onStartCommand.
	 */
	private static final String ACTION_LOAD = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590729695_23d673c86a.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590729695_23d673c86a.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590729695_23d673c86a.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590729695_23d673c86a.PlaylistManager.action.CANCEL";
	/**
	 * Sent through LocalBroadcastManager, so only receivers registered inside this app's process
	 * get them.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590729695_23d673c86a.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590729695_23d673c86a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590729695_23d673c86a.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590729695_23d673c86a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590729695_23d673c86a.PlaylistManager.broadcast.ERROR";
	private static final String EXTRA_FILENAME = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Name of the private preferences file that holds the status; readStatus opens the same file
	 * from any ContextWrapper, without the service instance.
	 */
	private static final String DEFAULT_SHARED_PREFS = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590729695_23d673c86a.PlaylistManager";
	// Status stored in preferences
	private static final String PREF_STATUS_KEY = "STATUS";
	/**
	 * Static, so the playlist outlives each service instance, which stops itself once its queue is
	 * empty. Load and expand replace it; save and expand read it.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread to cancel running work.
	 */
	private volatile Playlist.PlaylistLoader loader = null;
	private volatile Playlist.PlaylistExpander expander = null;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled = false;
	private LocalBroadcastManager broadcastManager = null;
	/**
	 * Returns UNKNOWN when the key is absent. valueOf throws IllegalArgumentException for a string
	 * that names no constant; putStatus always stores status.name(), so stored values match while
	 * the enum keeps its names.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences(DEFAULT_SHARED_PREFS, Context.MODE_PRIVATE);
		if (sp != null && sp.contains(PREF_STATUS_KEY)) {
			final String ss = sp.getString(PREF_STATUS_KEY, PlaylistStatus.UNKNOWN.name());
			s = PlaylistStatus.valueOf(ss);
		}
		return s;
	}
	/**
	 * These helpers read the persisted status, so they report the last status committed even after
	 * the service has stopped, not whether work is running now.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus st = readStatus(context);
		return st == PlaylistStatus.SAVING || st == PlaylistStatus.EXPANDING;
	}
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus st = readStatus(context);
		return st == PlaylistStatus.LOADING || st == PlaylistStatus.EXPANDING;
	}
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}
	/**
	 * A max age of 0 makes loadPlaylist accept a file of any age; an intent without this extra
	 * falls back to the one-day default in onHandleIntent.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590729695_23d673c86a_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper uses this manager; onCreate runs before any intent reaches
		// onHandleIntent.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	@Override
	public void onDestroy() {
		// A running read is marked cancelled, but not while SAVING, so an ongoing write is left to
		// finish.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isReading() || loader.isWriting()))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
		super.onDestroy();
	}
	public Audioplayer_1590729695_23d673c86a_PlaylistManager() {
		super("Audioplayer_1590729695_23d673c86a_PlaylistManager");
	}
	/**
	 * Updates the field and the preferences together, so the EXTRA_STATUS sent in a broadcast and
	 * readStatus agree.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(PREF_STATUS_KEY, status);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel acts at once instead of waiting in the queue behind the running work
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// The flag stays set for the rest of this instance, so a load or expand that this
				// instance handles afterwards is reported as cancelled.
				cancelled = true;
				if (loader != null && status != PlaylistStatus.SAVING)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		// The cancel intent is still queued; onHandleIntent's CANCEL branch does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// The default is 1 × 24 × 3600 × 1000 = 86,400,000 ms, one day, used only when the
				// extra is missing.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1 * 24 * 3600 * 1000L);
				// A null name produces an ERROR broadcast with no EXTRA_FILENAME, because
				// broadcastError skips null values.
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
				else {
					Playlist pl = loadPlaylist(fileName, maxAgeMillisecs);
					// Any cancel signal wins over a playlist that loaded, and the result is
					// reported as CANCELLED_LOADING.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
					else if (pl != null) {
						if (pl != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before the broadcast is sent, so a receiver calling
							// getCurrentPlaylist sees the new playlist. The status stays FRESH
							// from loadPlaylist.
							currentPlaylist = pl;
							broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else {
						// EXTRA_STATUS explains why: NOT_FOUND, STALE or ERROR_LOADING.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			} // ACTION_LOAD
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Local snapshot so that a setCurrentPlaylist call during expansion does not
				// change the source.
				final Playlist source = currentPlaylist;
				Playlist pl = null;
				if (source != null) {
					final String playlistId = source.id;
					// The IDs default to 0. getStringArray(0) throws Resources.NotFoundException,
					// so callers must supply all four arrays.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// Saves only if the flag is true and the name is not empty. A null name passes
					// this test, and savePlaylist then reports ERROR_SAVING.
					final boolean save = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// A cancel received before expansion starts skips the resource reads.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.id);
						return;
					}
					else if (source != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// Stored in the field before expand runs, so onStartCommand and
							// onDestroy can cancel it from the main thread.
							expander = new Playlist.PlaylistExpander(source.id, source.title);
							if (expander != null) {
								final String[] array_files = resources.getStringArray(filesResId);
								final String[] array_titles = resources.getStringArray(titlesResId);
								final String[] array_descriptions = resources.getStringArray(descriptionsResId);
								final String[] array_trackTypes = resources.getStringArray(trackTypesResId);
								expander.link = source.link;
								expander.author = source.author;
								expander.description = source.description;
								expander.imageUrl = source.imageUrl;
								// expand runs synchronously on this worker thread and copies no
								// metadata of its own, which is why link, author, description and
								// image URL are set first.
								pl = expander.expand(array_files, array_titles, array_descriptions, array_trackTypes).getPlaylist();
							}
						}
					}
					// A cancelled expander is reported as cancelled even if a playlist came back.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (pl != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist before currentPlaylist is
						// replaced by it.
						AudioService.onPlaylistExpanded(pl);
						if (pl != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = pl;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// Runs after the EXPANDED broadcast; savePlaylist moves the status on to
						// SAVING and then SAVED or ERROR_SAVING.
						if (save)
							savePlaylist(pl, fileName);
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// Expansion needs a current playlist; none was loaded or set.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} // ACTION_EXPAND
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whichever playlist is current when this intent runs; if it is null, the
				// request ends as ERROR_SAVING.
				savePlaylist(currentPlaylist, fileName);
			} // ACTION_SAVE
			else if (ACTION_CANCEL.equals(action)) {
			} // ACTION_CANCEL
		}
	}
	/**
	 * The time is taken before reading, and the age is measured against loader.timestamp. Example:
	 * with a max age of 86,400,000 and a timestamp two hours old, the age is 7,200,000, so the
	 * playlist is FRESH. A timestamp later than now gives a negative age, which counts as STALE
	 * unless the max age is 0 or less.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
		Playlist pl = null;
		// Stored in the field so that a cancel on the main thread can change its state while read
		// runs.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				final long tim = System.currentTimeMillis();
				loader.read(this, fileName);
				if (!loader.isCancelled() && !loader.isFailed()) {
					final long age = tim - loader.timestamp;
					if (maxAgeMillisecs <= 0L || (age >= 0L && age <= maxAgeMillisecs)) {
						pl = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// A cancelled loader leaves the status at LOADING and returns null. A
						// failed one sets ERROR_LOADING.
						AudioService.onPlaylistLoaded(pl);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
				else if (loader.isFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			}
			catch (FileNotFoundException e) {
				// Must come before the IOException catch because FileNotFoundException is a
				// subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return pl;
	}
	private void savePlaylist(Playlist pl, String fileName) {
		if (pl == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field; while the status is SAVING, cancel and onDestroy leave
			// its state untouched, so the write is not interrupted.
			loader = new Playlist.PlaylistLoader(pl);
			if (loader != null) {
				try {
					loader.write(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(fileName);
				}
				catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(fileName, null);
				}
			}
		}
	}
	private void broadcastSaved(String fileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	/**
	 * EXTRA_STATUS carries the status set just before the call, which tells receivers which step
	 * failed or was cancelled.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	private void putStatus(final String key, PlaylistStatus status) {
		SharedPreferences sp = getSharedPreferences(DEFAULT_SHARED_PREFS, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously; that is acceptable here because putStatus runs on
				// the worker thread for each setStatus call.
				editor.commit();
			}
		}
	}
}
