package com.brirenex.lgumithatalahatuofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} that loads, expands and saves Playlists on a
 * separate handler thread, reporting the results through local broadcasts.
 */
public class Audioplayer_1600906134_a5d1300157_PlaylistManager extends IntentService {

	/**
	 * The current Playlist.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * The current status of the PlaylistManager.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The sender of broadcasts from this service.
	 */
	private android.support.v4.content.LocalBroadcastManager
			broadcastManager;
	/**
	 * Set when a CANCEL action is received.
	 */
	private volatile boolean cancelled;
	/**
	 * The object used to save/load Playlists to and from files.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	/**
	 * The Playlist constructor used to build the current Playlist at run-time,
	 * by expanding it using one or more string arrays stored as resources.
	 */
	private volatile Playlist.PlaylistExpander playlistBuilder;

	public Audioplayer_1600906134_a5d1300157_PlaylistManager() {
		// The name is given to the worker thread.
		super("Audioplayer_1600906134_a5d1300157_PlaylistManager");
	}

	/**
	 * Creates an Intent that can be used to start a PlaylistManager that loads a playlist.
	 * @param context the context from which to load the playlist.
	 * @param filename the name of the playlist manifest file.
	 * @return an Intent with the specified filename, and a maxAge of 0 (the loaded copy never expires).
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// The action strings here must match the ones onHandleIntent and onStartCommand test for.
		final Intent intent = new Intent("com.brirenex.lgumithatalahatuofln.Audioplayer_1600906134_a5d1300157.PlaylistManager.action.LOAD", null, context,
				Audioplayer_1600906134_a5d1300157_PlaylistManager.class);
		intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
		// 0 disables the age check in loadPlaylist.
		intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	/**
	 * Loads a Playlist from a local file.
	 * @param filename the name of the file to load.
	 * @param maxAge the maximum age in milliseconds above which the loaded copy is
	 * considered stale; 0 or less disables the check.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null) {
			try {
				// Taken before load, so the time spent loading does not count towards the age.
				long now = System.currentTimeMillis();
				playlistFile.read(this, filename);
				// On cancellation null is returned and the status stays as the caller set it. A
				// failure without an exception sets ERROR_LOADING.
				if (!playlistFile.isCancelled()) {
					if (!playlistFile.isFailed()) {
						// see if the age of the loaded copy exceeds the max age
						long age = now - playlistFile.timestamp;
						// A timestamp in the future gives a negative age and counts as stale. With
						// a maxAge of 86400000 ms, a copy saved 25 hours ago is stale.
						if (maxAge<=0 || (age>=0 && age<=maxAge)) {
							playlist = playlistFile.createPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
							// AudioService is told before currentPlaylist changes; that happens
							// later in sendPlaylistLoadedBroadcast.
							AudioService.onPlaylistLoaded(playlist);
						} else
							setStatus(PlaylistStatus.STALE);
					} else
						setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the persisted status, so callers outside the service can query it without an instance;
	 * the in-memory field belongs to one instance only.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(
				"com.brirenex.lgumithatalahatuofln.Audioplayer_1600906134_a5d1300157.PlaylistManager", 0);
		// Only names written by saveStatus are expected here; renaming a PlaylistStatus constant
		// makes valueOf throw IllegalArgumentException for a value stored earlier.
		if (settings!=null && settings.contains("STATUS"))
			status = PlaylistStatus.valueOf(settings.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	public static String getActionPrefix() {
		// Matches the start of every action and broadcast string in this class, but not the extra
		// keys, which lack the class part.
		return "com.brirenex.lgumithatalahatuofln.Audioplayer_1600906134_a5d1300157.PlaylistManager.";
	}

	/**
	 * Sets the current Playlist.
	 * @param playlist a Playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// Written from the worker thread and read by the static accessors; the field is not
		// volatile.
		Audioplayer_1600906134_a5d1300157_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Saves a Playlist to a local file.
	 * @param playlist the Playlist to save.
	 * @param filename the name of the file where to save the Playlist.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, skips saving and falls through to
		// ERROR_SAVING.
		if (playlist!=null && filename!=null && !"".equals(filename)) {
			// onDestroy checks for SAVING so it does not cancel a save in progress.
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile == null)
				return;
			try {
				playlistFile.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				sendPlaylistSavedBroadcast(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// any error condition ends on an error state and an error broadcast
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void sendPlaylistSavedBroadcast(String filename) {
		final Intent broadcastIntent = new Intent( );
		// both the INTENT ACTION and CATEGORY are used by the receiver
		broadcastIntent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1600906134_a5d1300157.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(
				"com.brirenex.lgumithatalahatuofln.Audioplayer_1600906134_a5d1300157.PlaylistManager", MODE_PRIVATE);
		if (settings!=null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so once setStatus returns, readStatus sees the new
				// value.
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra is the current field value, so every caller sets the status before sending.
	 */
	private void sendErrorBroadcast(String filename, String playlistID) {
		final Intent broadcastIntent = new Intent( );
		// both the INTENT ACTION and CATEGORY are used by the receiver
		broadcastIntent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1600906134_a5d1300157.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS", status.name());
		if (filename!=null)
			broadcastIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
		if (playlistID!=null)
			broadcastIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Returns the current Playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// asks the loading/expanding work to stop, unless a save is in progress
		if (status!=PlaylistStatus.SAVING) {
			if (playlistFile!=null && (playlistFile.isReading() || playlistFile.isWriting()))
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistBuilder!=null && (playlistBuilder.isPending() || playlistBuilder.isRunning()))
			playlistBuilder.cancel();
		super.onDestroy();
	}

	/**
	 * Handles the actions it receives by launching the appropriate tasks
	 * to execute them.
	 * @param intent the Intent containing the Action to perform and the required
	 *               parameters.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = null, playlistID = null;
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.brirenex.lgumithatalahatuofln.Audioplayer_1600906134_a5d1300157.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
    			filename = intent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");
                // 86400000 ms is 24 × 60 × 60 × 1000, one day; it applies only when the extra is
                // absent, while createLoadIntent always passes 0.
                long maxAge = intent.getLongExtra(
                        "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A missing or empty filename ends in ERROR_LOADING with neither filename nor
                // playlist ID in the broadcast.
                if (filename != null && !"".equals(filename)) {
                	Playlist playlist = loadPlaylist(filename, maxAge);
                	// report a cancellation if the service or any of its tasks has been cancelled
	                if(cancelled ||
			                (playlistFile!=null&&playlistFile.isCancelled()) ||
			                (playlistBuilder!=null&&playlistBuilder.isCancelled()) ) {
		                setStatus(PlaylistStatus.CANCELLED_LOADING);
		                sendErrorBroadcast(filename, null);
	                } else {
		                // A null playlist goes out as PLAYLIST_NOT_LOADED, carrying whatever
		                // status loadPlaylist left.
		                sendPlaylistLoadedBroadcast(playlist, filename);
	                }
                    return;
                } // else error: no filename was provided for loading
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendErrorBroadcast(filename, playlistID);
                return;
			}

			if ("com.brirenex.lgumithatalahatuofln.Audioplayer_1600906134_a5d1300157.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				playlistID = null;
				Playlist playlist = null;
				// Read once so the whole expansion works from one base playlist even if
				// currentPlaylist is replaced meanwhile.
				final Playlist basePlaylist = currentPlaylist;
				if (basePlaylist !=null) {
					playlistID = basePlaylist.id;
					// Each of the four IDs must name a string-array resource; an absent extra
					// yields 0, and getStringArray throws Resources.NotFoundException for it.
					final int filesResID = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResID = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResID =
							intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResID = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");
					// Only an empty filename disables saving; a null one with the flag set reaches
					// savePlaylist and ends in ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) &&
							intent.getBooleanExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// the cancelled flag is set when a CANCEL action is received
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, basePlaylist.id);
						return;
					}

					if (basePlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							// create the instance of the playlist builder
							playlistBuilder = new Playlist.PlaylistExpander(
									basePlaylist.id, basePlaylist.title);
							if (playlistBuilder != null) {
								final String[] files = res.getStringArray(filesResID);
								final String[] titles = res.getStringArray(titlesResID);
								final String[] descriptions = res.getStringArray(descriptionsResID);
								final String[] trackTypeNames = res.getStringArray(trackTypesResID);
								playlistBuilder.link =
										basePlaylist.link;
								playlistBuilder.imageUrl =
										basePlaylist.imageUrl;
								playlistBuilder.description =
										basePlaylist.description;
								playlistBuilder.author =
										basePlaylist.author;
								playlist = playlistBuilder.expand(files, titles, descriptions,
										trackTypeNames).getPlaylist();
							}
						}
					}
					if (playlistBuilder != null && playlistBuilder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistID);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist, and is called before
						// currentPlaylist is replaced.
						AudioService.onPlaylistExpanded(playlist);
						sendPlaylistExpandedBroadcast(playlist);
						// Saving runs after the broadcast, so the status moves from EXPANDED to
						// SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(playlist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, playlistID);
					}
					return;
				}
				// there is no current playlist to expand
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendErrorBroadcast(null, null);
				return;
			}

			if ("com.brirenex.lgumithatalahatuofln.Audioplayer_1600906134_a5d1300157.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
    			filename = intent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
				return;
			}

			// cancellation is handled in onStartCommand
			if ("com.brirenex.lgumithatalahatuofln.Audioplayer_1600906134_a5d1300157.PlaylistManager.action.CANCEL".equals(action)) {
				// Nothing left to do; onStartCommand already acted on it.
				return;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread as soon as the intent arrives, while
		// onHandleIntent handles queued intents one at a time, so CANCEL is acted on here to reach
		// work already in progress.
		if (intent!=null && "com.brirenex.lgumithatalahatuofln.Audioplayer_1600906134_a5d1300157.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (playlistFile!=null && status!=PlaylistStatus.SAVING)
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (playlistBuilder!=null)
				playlistBuilder.cancel();
			// The cancelled flag is never cleared, so any LOAD or EXPAND this instance still
			// handles afterwards reports a cancellation.
			stopSelf();
		}
		// The CANCEL intent is still queued through super; onHandleIntent simply returns for it.
		return super.onStartCommand(intent, flags, startId);
	}

	private void sendPlaylistLoadedBroadcast(Playlist playlist, String filename) {
		if (playlist != null) {
			final Intent broadcastIntent = new Intent( );
			// both the INTENT ACTION and CATEGORY are used by the receiver
			broadcastIntent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1600906134_a5d1300157.PlaylistManager.broadcast.PLAYLIST_LOADED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// currentPlaylist changes only on a successful load, and before the broadcast, so
			// receivers already see the new playlist through getCurrentPlaylist.
			setCurrentPlaylist(playlist);
			broadcastIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
			broadcastIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
			broadcastManager.sendBroadcast(broadcastIntent);
		} else {
			final Intent broadcastIntent = new Intent( );
			// both the INTENT ACTION and CATEGORY are used by the receiver
			broadcastIntent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1600906134_a5d1300157.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS", status.name());
			broadcastIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", filename);
			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	private void sendPlaylistExpandedBroadcast(Playlist playlist) {
		if (playlist != null) {
			final Intent broadcastIntent = new Intent( );
			// both the INTENT ACTION and CATEGORY are used by the receiver
			broadcastIntent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1600906134_a5d1300157.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
			broadcastIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}
}
