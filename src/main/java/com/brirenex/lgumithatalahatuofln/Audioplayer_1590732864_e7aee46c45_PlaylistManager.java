/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * with the intent action choosing the branch in onHandleIntent. Each step records its progress
 * through setStatus, which keeps it in the volatile status field and also commits it to private
 * shared preferences, so other components can query it through readStatus and the status helpers.
 * Results go out as local broadcasts carrying the filename, the playlist id or the status name.
 * Loaded and expanded playlists become the static currentPlaylist, which later save and expand
 * requests read. A cancel arrives on the main thread through onStartCommand and reaches the worker
 * through the cancelled flag and the shared loader and expander.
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

public class Audioplayer_1590732864_e7aee46c45_PlaylistManager extends IntentService {

	public static final String ACTION_LOAD =
		"com.acmeapps.lgumithatalahatuofln.Audioplayer_1590732864_e7aee46c45.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND =
		"com.acmeapps.lgumithatalahatuofln.Audioplayer_1590732864_e7aee46c45.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE =
		"com.acmeapps.lgumithatalahatuofln.Audioplayer_1590732864_e7aee46c45.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL =
		"com.acmeapps.lgumithatalahatuofln.Audioplayer_1590732864_e7aee46c45.PlaylistManager.action.CANCEL";

	public static final String EXTRA_FILENAME =
		"com.acmeapps.lgumithatalahatuofln.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS =
		"com.acmeapps.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID =
		"com.acmeapps.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID =
		"com.acmeapps.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
		"com.acmeapps.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =
		"com.acmeapps.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
		"com.acmeapps.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS =
		"com.acmeapps.lgumithatalahatuofln.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID =
		"com.acmeapps.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID";

	public static final String BROADCAST_PLAYLIST_LOADED =
		"com.acmeapps.lgumithatalahatuofln.Audioplayer_1590732864_e7aee46c45.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
		"com.acmeapps.lgumithatalahatuofln.Audioplayer_1590732864_e7aee46c45.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED =
		"com.acmeapps.lgumithatalahatuofln.Audioplayer_1590732864_e7aee46c45.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED =
		"com.acmeapps.lgumithatalahatuofln.Audioplayer_1590732864_e7aee46c45.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR =
		"com.acmeapps.lgumithatalahatuofln.Audioplayer_1590732864_e7aee46c45.PlaylistManager.broadcast.ERROR";

	/**
	 * Names the preferences file that holds the last status under key STATUS; getPrefsName exposes
	 * it so other code can open the same file.
	 */
	private static final String PREFS_NAME =
		"com.acmeapps.lgumithatalahatuofln.Audioplayer_1590732864_e7aee46c45.PlaylistManager";

		/**
		 * Mirrors the last value passed to setStatus; it is volatile because onStartCommand and
		 * onDestroy read it on the main thread while the worker writes it.
		 */
		private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel request; nothing in this class clears it, so it stays true for every
	 * later intent this instance handles.
	 */
	private volatile boolean cancelled;
	/**
	 * The worker keeps its current loader and expander here so that a cancel or destroy on the
	 * main thread can reach them; each load or save replaces loader.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static, so it outlives any one service instance; it is set when a playlist is loaded or
	 * expanded, and save and expand requests read it.
	 */
	private static Playlist currentPlaylist = null;

	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1590732864_e7aee46c45_PlaylistManager() {
		super("Audioplayer_1590732864_e7aee46c45_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast goes through this manager; the service lifecycle runs onCreate before
		// any intent is handled.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// Cancels an active read or write when the service is destroyed, except while saving, so a
		// save in progress is left to finish.
		if (status != PlaylistStatus.SAVING &&
			loader != null && (loader.isReading() || loader.isWriting())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel takes effect even
		// while the worker is still busy with an earlier intent.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null && status != PlaylistStatus.SAVING) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// The cancel intent is still handed to super below, which queues it;
				// onHandleIntent has no branch for ACTION_CANCEL.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename =
					intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day
				final long maxAgeMilliSecs =
					intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// A missing or empty filename fails at once with ERROR_LOADING, before any loader
				// is created.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist playlist =
						loadPlaylist(filename, maxAgeMilliSecs);
					// Checks the flag and both helpers because a cancel may have reached either;
					// loadPlaylist leaves the status at LOADING on cancel, so it is set here.
					if (cancelled || (loader != null && loader.isCancelled()) || 
									 (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// A null playlist here means stale, not found or failed, and the
						// not-loaded broadcast carries whichever status loadPlaylist set.
						if (playlist != null) {
							// Broadcast playlist loaded so that interested
							// activities can react to it.
							broadcastLoaded(filename, playlist);
						} else {
							broadcastNotLoaded(filename);
						}
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename =
					intent.getStringExtra(Audioplayer_1590732864_e7aee46c45_PlaylistManager.EXTRA_FILENAME);
				// Saves whatever the static currentPlaylist holds; savePlaylist reports
				// ERROR_SAVING if nothing has been loaded or expanded yet.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					final String playlistID = playlist.id;
					Playlist expandedPlaylist = null;
					// Each id names a string-array resource, and the four arrays go to the
					// expander together; 0 is used when an extra is absent.
					final int filesResId =
						intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId =
						intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId =
						intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId =
							intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename =
						intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off here, but a null filename still takes the
					// flag, and savePlaylist then rejects it with ERROR_SAVING.
					final boolean saveAfterExpanding =
						("".equals(filename)) ? false :
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// A cancel received before expansion starts skips the resource reads entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else {
						final Resources resources =
							(playlist == null) ? null : getResources();
						if (resources != null) {
							expander =
								new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Copies the source playlist's metadata onto the expander so the
								// expanded playlist keeps it.
								expander.description = playlist.description;
								expander.imageUrl = playlist.imageUrl;
								expander.author = playlist.author;
								expander.link = playlist.link;
								expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
							}
						}
					}
					// A cancel during expansion takes precedence over any result the expander
					// produced.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
						return;
					}
					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the expanded playlist, which broadcastExpanded also
						// makes currentPlaylist.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							broadcastExpanded(expandedPlaylist);
						}
						// Saving runs after the expanded broadcast, so listeners hear of the
						// expansion before the outcome of the save.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				}
			}
		}
	}
	
	/**
	 * Sets the max age to 0, which turns off the age check in loadPlaylist, so any stored copy is
	 * loaded however old it is.
	 */
	static Intent loadIntent(
			final Context context, final String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
			Audioplayer_1590732864_e7aee46c45_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Loads the playlist from the indicated filename unless the stored
	 * copy is older than maxAgeMillisecs.
	 */
	private Playlist loadPlaylist(final String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		
		// Kept in the field so that a cancel can mark it CANCELLED while read is running.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				final long now = System.currentTimeMillis();
				loader.read(this, filename);
				// Both paths return null. A cancelled load leaves the status as LOADING, and a
				// failed load sets ERROR_LOADING.
				if (loader.isCancelled()) {
					// Cancelled: playlist object not loaded
				} else if (loader.isFailed()) {
					// Error loading: playlist object not loaded
					setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					// With now at 10,000 and a stored timestamp of 4,000, delta is 6,000: a max
					// age of 5,000 gives STALE, while a max age of 0 skips the test and loads. A
					// timestamp later than now gives a negative delta, which is also STALE when a
					// max age is set.
					long delta = now - loader.timestamp;
					if (maxAgeMillisecs > 0L &&
						(delta < 0L || delta > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// I can construct the object
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before onHandleIntent sends the loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (final FileNotFoundException fnfe) {
				// Caught before IOException, which it extends, so a missing file yields NOT_FOUND
				// rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	private void savePlaylist(final Playlist playlist, final String filename) {
		// A null playlist, or a null or empty filename, fails with ERROR_SAVING and writes
		// nothing.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Assigned to the shared field while the status is SAVING, which makes cancel and
			// onDestroy leave the write alone.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			} catch (final IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Reads the status persisted by setStatus and returns UNKNOWN when none was stored; valueOf
	 * throws if the stored text is not a PlaylistStatus constant name.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
			PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * Every status change goes through here, so the field and the stored copy stay in step.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS", this.status);
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		boolean loadingOrExpanding = false;
		PlaylistStatus status = readStatus(contextWrapper);
		if (status == PlaylistStatus.LOADING ||
		    status == PlaylistStatus.EXPANDING) {
			loadingOrExpanding = true;
		}
		return loadingOrExpanding;
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		boolean savingOrExpanding = false;
		PlaylistStatus status = readStatus(contextWrapper);
		if (status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING) {
			savingOrExpanding = true;
		}
		return savingOrExpanding;
	}
	
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}
	
	private void putStatus(final String key, final PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
			PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus call made after setStatus returns
				// sees the new value.
				editor.commit();
			}
		}
	}
	
	public static String getPrefsName() {
		return PREFS_NAME;
	}
	
	private void broadcastLoaded(
		final String filename, final Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(Audioplayer_1590732864_e7aee46c45_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The playlist is published as current before the broadcast is sent, so receivers can
			// fetch it with getCurrentPlaylist.
			Audioplayer_1590732864_e7aee46c45_PlaylistManager.currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastNotLoaded(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastExpanded(final Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(
			Audioplayer_1590732864_e7aee46c45_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		Audioplayer_1590732864_e7aee46c45_PlaylistManager.currentPlaylist = playlist;
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastSaved(final String filename) {
		Intent intent = new Intent();
		intent.setAction(
			Audioplayer_1590732864_e7aee46c45_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Attaches the current status name so receivers can tell which step failed; the filename and
	 * id are added only when given.
	 */
	private void broadcastError(
		final String filename, final String playlistID) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistID != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		broadcastManager.sendBroadcast(intent);
	}
}
