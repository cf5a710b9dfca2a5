/*
 * Runs as an IntentService that loads, expands and saves playlists one intent at a time on its
 * worker thread, and reports progress through a status kept in SharedPreferences and through local
 * broadcasts. onHandleIntent dispatches on the action. LOAD reads a file through PlaylistLoader
 * and checks its age. EXPAND builds a new playlist from the static current playlist plus four
 * string-array resources, and can then save it. SAVE writes the current playlist. The static
 * currentPlaylist is shared across intents and with callers, so EXPAND and SAVE need it set first
 * by a LOAD or by setCurrentPlaylist. CANCEL is acted on in onStartCommand, which flags the
 * running loader or expander and stops the service.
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

public class Audioplayer_1590729977_78f6d17117_PlaylistManager extends
		IntentService {

	/**
	 * Shared by every instance of the service. It is set by a successful load or expand or by
	 * setCurrentPlaylist, and it is the input to EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;
	
	private volatile boolean cancelled;
	/**
	 * Replaced for each load or save and read by onStartCommand and onDestroy to cancel the work
	 * in progress.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;	
	/**
	 * In-memory copy of the last status passed to setStatus. broadcastError and the not-loaded
	 * broadcast send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Assigned in onCreate, which runs before any intent is handled.
	 */
	private LocalBroadcastManager broadcastManager;
	
	private static final String ACTION_PREFIX =
		"com.brirenex.lgumithatalahatuofln.Audioplayer_1590729977_78f6d17117.PlaylistManager.";
	
	private static final String EXTRA_PREFIX =
		"com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.";
	
	static final String BROADCAST_STATUS_PREFIX = ACTION_PREFIX + "broadcast.";
	
	static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

	static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
		
	static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	static final String BROADCAST_PLAYLIST_LOADED =	BROADCAST_STATUS_PREFIX	+ "PLAYLIST_LOADED" ;
		
	static final String BROADCAST_PLAYLIST_NOT_LOADED =	BROADCAST_STATUS_PREFIX + "PLAYLIST_NOT_LOADED";
	
	static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_STATUS_PREFIX + "PLAYLIST_SAVED";
	
	static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_STATUS_PREFIX + "PLAYLIST_EXPANDED";
	
	static final String BROADCAST_ERROR = BROADCAST_STATUS_PREFIX + "ERROR";
	
	/**
	 * Resource ids of the string arrays read by EXPAND. Each defaults to 0 when absent.
	 */
	public static final String EXTRA_FILES_RESID = EXTRA_PREFIX + "FILES_RES_ID";
	
	public static final String EXTRA_TITLES_RESID = EXTRA_PREFIX + "TITLES_RES_ID";
	
	public static final String EXTRA_DESCRIPTIONS_RESID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	
	public static final String EXTRA_TRACK_TYPES_RESID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	
	/**
	 * Honoured only when EXTRA_FILENAME is not the empty string.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING =	EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

	/**
	 * When this extra is absent, LOAD uses 24 h (86,400,000 ms). A value of 0 or less turns the
	 * age check off.
	 */
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	
	private static final String PREFS_NAME =
		"com.brirenex.lgumithatalahatuofln.Audioplayer_1590729977_78f6d17117.PlaylistManager";
	
	/**
	 * The status is stored under this key as the enum constant's name.
	 */
	private static final String STATUS_KEY = "STATUS";
	
	public Audioplayer_1590729977_78f6d17117_PlaylistManager() {
		super("Audioplayer_1590729977_78f6d17117_PlaylistManager");
	}
	
	
	/**
	 * Builds an explicit LOAD intent for this service. The caller must still start the service
	 * with it.
	 */
	static Intent createLoadIntent(final Context context, 
								   final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1590729977_78f6d17117_PlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, filename);

		// A max age of 0 disables the staleness check when loading.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}
	
	/**
	 * Returns the loaded playlist or null, and sets FRESH, STALE, NOT_FOUND or ERROR_LOADING.
	 * Example: with timestamp 1,000, now 5,000 and max age 3,000, the age is 4,000, which is over
	 * 3,000, so the result is STALE and null.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist result = null;

		// Create a new playlist loader.
		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			try {
				// The time is taken before reading, so the time spent reading is not counted
				// toward the age.
				final long nowMillis = System.currentTimeMillis();

				// Try to load the playlist manifest from a file.
				loader.read(this, filename);

				// On cancel, this returns null without setting a status, so the caller's
				// LOADING status stays in place. A failure is reported as ERROR_LOADING.
				if (loader.isCancelled() || loader.isFailed()) {
					if (loader.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}

					// The loader did not complete successfully - return with a NULL playlist.
					return result;
				}
				else {
					final long ageMillis = nowMillis - loader.timestamp;

					// A negative age, where the timestamp is later than now, is also treated as
					// stale.
					if ((maxAgeMillis > 0) &&
						((ageMillis < 0) || (ageMillis > maxAgeMillis))) {
						setStatus(PlaylistStatus.STALE);

						return result;
					}

					// Create a playlist from the manifest.
					result = loader.createPlaylist(this);

					setStatus(PlaylistStatus.FRESH);

					// Make the playlist known to the AudioService.
					AudioService.onPlaylistLoaded(result);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;		
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored. valueOf throws IllegalArgumentException if
	 * the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences preferences =
			context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		if ((preferences != null) && (preferences.contains(STATUS_KEY))) {
			String statusString = preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());

			result = PlaylistStatus.valueOf(statusString);
		}
		
		return result;		
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1590729977_78f6d17117_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist, or a null or empty filename, gives ERROR_SAVING and an error broadcast.
	 * Otherwise the status goes SAVING, then SAVED with a saved broadcast, or ERROR_SAVING.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if ((playlist == null) || (filename == null) ||
			"".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);			
		}
		else {
			setStatus(PlaylistStatus.SAVING);

			// Create a loader for the playlist.
			loader = new Playlist.PlaylistLoader(playlist);

			if (loader != null) {
				try {
					loader.write(this, filename);

					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				}
				catch (IOException e) {
					e.printStackTrace();

					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}		
	}
	
	/**
	 * Updates the field and the stored status together, so static readers in other components see
	 * the new value once this returns.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;

		saveStatus(STATUS_KEY, status);
	}
	
	private void broadcastPlaylistSaved(final String filename) {
		final Intent intent = new Intent();

		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * commit writes synchronously. This blocks only the worker thread, because it is called from
	 * onHandleIntent's paths.
	 */
	private void saveStatus(final String key, final PlaylistStatus status) {
		SharedPreferences preferences =
			getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putString(key, status.name());

				editor.commit();
			}			
		}		
	}
	
	/**
	 * Sends the current status name, so setStatus must be called before this to report the right
	 * failure.
	 */
	private void broadcastError(final String filename, final String id) {
		final Intent intent = new Intent();

		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (id != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, id);
		}
		
		broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Reads the stored status, so it works from any context even when the service is not running.
	 * The value may be left over from an earlier run.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		return ((status == PlaylistStatus.LOADING) ||
				(status == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		return ((status == PlaylistStatus.SAVING) ||
				(status == PlaylistStatus.EXPANDING));		
	}

	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A loader that is saving is left alone, so a write in progress is not flagged as cancelled.
	 * An expander that is pending or running is cancelled either way.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if ((loader != null) && (loader.isReading() || loader.isWriting())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	
	/**
	 * Runs on the worker thread, one queued intent at a time.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				// LOADING is set before the filename is checked, so a bad request still passes
				// through LOADING on its way to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);
				
				if ((filename != null) && (!"".equals(filename))) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// Any cancellation flag wins over the load result, even a null playlist, and
					// gives CANCELLED_LOADING.
					if (!cancelled && 
						((loader == null) || !loader.isCancelled()) &&
						((expander == null) || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								final Intent localIntent = new Intent();

								localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								localIntent.addCategory(Intent.CATEGORY_DEFAULT);
								
								// Set before the broadcast, so receivers that call
								// getCurrentPlaylist get this playlist.
								Audioplayer_1590729977_78f6d17117_PlaylistManager.currentPlaylist = playlist;								

								localIntent.putExtra(EXTRA_FILENAME, filename);
								localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

								broadcastManager.sendBroadcast(localIntent);
							}
						}
						else {
							final Intent localIntent = new Intent();

							localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status loadPlaylist set, such as STALE, NOT_FOUND or
							// ERROR_LOADING.
							localIntent.putExtra(EXTRA_STATUS, status.name());
							localIntent.putExtra(EXTRA_FILENAME, filename);

							broadcastManager.sendBroadcast(localIntent);	
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}	
				else {
					// Reached when the filename is null or empty.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {		
				setStatus(PlaylistStatus.EXPANDING);

				final Playlist manifest = Audioplayer_1590729977_78f6d17117_PlaylistManager.currentPlaylist;
				String id = null;
				Playlist expandedPlaylist = null;
				
				if (manifest != null) {
					id = manifest.id;
						
					// An id left at 0 reaches getStringArray, which throws
					// Resources.NotFoundException for it.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RESID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RESID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RESID, 0);					
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty check. With the flag true, savePlaylist
					// then reports ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(filename) &&
														intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));										
					
					// A cancel received before expansion starts is reported with the manifest's
					// id, and no expander is created.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, manifest.id);
						return;
					}			
					else if (manifest != null) {
						final Resources resources = getResources();

						if (resources != null) {
							expander = new Playlist.PlaylistExpander(manifest.id, manifest.title);

							if (expander != null) {
								// Get string arrays for the file names, titles, descriptions and track types.
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);

								// Set the remaining manifest attributes on the expander.
								expander.description = manifest.description;
								expander.link = manifest.link;
												
								expander.author = manifest.author;
								expander.imageUrl = manifest.imageUrl;

								expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
							}
						}
					}

					// Cancellation is checked first, so it is reported even if expand returned a
					// playlist.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told before the broadcast, and currentPlaylist is
						// replaced before the broadcast too.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						if (expandedPlaylist != null) {
							final Intent localIntent = new Intent();

							localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);

							Audioplayer_1590729977_78f6d17117_PlaylistManager.currentPlaylist = expandedPlaylist;							
							localIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

							broadcastManager.sendBroadcast(localIntent);
						}
		
						// The status then moves on from EXPANDED to SAVING and then to SAVED or
						// ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}						
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				}
				else {
					// Reached when there is no current playlist to expand. The error carries no
					// id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {	
				setStatus(PlaylistStatus.SAVING);
				
				// If no playlist has been loaded this is null, and savePlaylist reports
				// ERROR_SAVING.
				final Playlist playlist = Audioplayer_1590729977_78f6d17117_PlaylistManager.currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
								
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Android calls this on the main thread for each start, before the intent is queued. That lets
	 * CANCEL reach the loader and expander while another intent is still being handled. The loader
	 * is left alone while SAVING. stopSelf leads to onDestroy, and the CANCEL intent that super
	 * queues does nothing in onHandleIntent.
	 */
	@Override
	public int onStartCommand(final Intent intent,
							  final int flags,
							  final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if ((loader != null) && (status != PlaylistStatus.SAVING)) {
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
}
