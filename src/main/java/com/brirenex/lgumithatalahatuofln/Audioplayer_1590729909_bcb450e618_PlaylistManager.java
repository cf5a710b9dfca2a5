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

/*
 * All interaction with a Playlist object and its related data takes place in this service.
 * 
 * Communication to this service is always in the form of Intents containing static actions like:
 * - loading a playlist (a filename will be expected)
 * - saving current playlist (a filename will be expected)
 * - expanding current playlist (no filename is needed unless it should be saved afterwards)
 * - cancelling the running operation
 *
 * While an operation is running its status is kept in the shared preferences.
 * When a playlist is loaded, expanded or saved, or when an operation fails, a local broadcast
 * with the status information is sent. Receivers use it to continue with their own operations.
 */
public class Audioplayer_1590729909_bcb450e618_PlaylistManager extends IntentService { 

/*
 * 
 * Constants and statics
 * 
 */

	// general constants actions, etc
	final private static String PREFIX                                         = "com.brirenex.lgumithatalahatuofln" + ".Audioplayer_1590729909_bcb450e618." + "PlaylistManager";
	/**
	 * Actions share this prefix. getActionPrefix returns it so other components can build or match
	 * the same action names.
	 */
	final private static String ACTION_PREFIX                                  = PREFIX                                + ".";
	final private static String BROADCAST_PREFIX                               = ACTION_PREFIX                         + "broadcast" + ".";
	/**
	 * Extras use a different prefix from actions and broadcasts, so receivers must read them with
	 * these exact keys.
	 */
	final private static String EXTRA_PREFIX                                   = "com.brirenex.lgumithatalahatuofln" + ".PlaylistManager." + "extra" + ".";

	final private static String ACTION_LOAD                                    = ACTION_PREFIX           +  "action" + ".LOAD";
	final private static String ACTION_SAVE                                    = ACTION_PREFIX           +  "action" + ".SAVE";
	final private static String ACTION_EXPAND                                  = ACTION_PREFIX           +  "action" + ".EXPAND";
	final private static String ACTION_CANCEL                                  = ACTION_PREFIX           +  "action" + ".CANCEL";

	final private static String BROADCAST_ERROR                                = BROADCAST_PREFIX        +     "ERROR";
	final private static String BROADCAST_PLAYLIST_LOADED                      = BROADCAST_PREFIX        + "PLAYLIST_LOADED";
	final private static String BROADCAST_PLAYLIST_EXPANDED                    = BROADCAST_PREFIX        + "PLAYLIST_EXPANDED";
	final private static String BROADCAST_PLAYLIST_SAVED                       = BROADCAST_PREFIX        + "PLAYLIST_SAVED";

	final private static String BROADCAST_PLAYLIST_NOT_LOADED                  = BROADCAST_PREFIX        + "PLAYLIST_NOT_LOADED";

	final private static String EXTRA_STATUS                                   = EXTRA_PREFIX            + "STATUS";
	final private static String EXTRA_PLAYLIST_FILENAME                        = EXTRA_PREFIX            + "FILENAME";
	final private static String EXTRA_PLAYLIST_ID                              = EXTRA_PREFIX            + "PLAYLIST_ID";

	final private static String EXTRA_FILES_RES_ID                             = EXTRA_PREFIX            + "FILES_RES_ID";
	final private static String EXTRA_TITLES_RES_ID                            = EXTRA_PREFIX            + "TITLES_RES_ID";
	final private static String EXTRA_DESCRIPTIONS_RES_ID                      = EXTRA_PREFIX            + "DESCRIPTIONS_RES_ID";
	final private static String EXTRA_TRACK_TYPES_RES_ID                       = EXTRA_PREFIX            + "TRACK_TYPES_RES_ID";

	final private static String EXTRA_MAX_AGE_MILLISECS                        = EXTRA_PREFIX            + "MAX_AGE_MILLISECS";
	final private static String EXTRA_SAVE_AFTER_EXPANDING                     = EXTRA_PREFIX            + "SAVE_AFTER_EXPANDING";

/*
 * 
 * Members
 * 
 */

	// The audio playlist
	private static Playlist currentPlaylist                                      = null;


	// The playlist loader
	private volatile Playlist.PlaylistLoader playlistLoader                    = null;

	// The playlist expander
	private volatile Playlist.PlaylistExpander playlistExpander                = null;


	volatile private PlaylistStatus status                                     = PlaylistStatus.UNKNOWN;

	// cancel operation flag
	private volatile boolean cancelled                                         = false;


	// The instance of a local broadcast manager (status messages to other components)
	private LocalBroadcastManager broadcastManager = null;


/*
 * 
 * Statics and constructors
 * 
 */

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Reads the status the service last committed to its private preferences, so components
	 * outside the service can check progress without binding. Returns UNKNOWN when nothing was
	 * stored yet. valueOf throws if the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences(PREFIX, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus st = readStatus(ctx);
		return (st == PlaylistStatus.LOADING || st == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus st = readStatus(ctx);
		return (st == PlaylistStatus.SAVING || st == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper ctx) {
		PlaylistStatus st = readStatus(ctx);
		return (st == PlaylistStatus.EXPANDING);
	}

	/**
	 * Creates the intent service. The name is only used for debugging purposes.
	 */
	public Audioplayer_1590729909_bcb450e618_PlaylistManager() {
		super("Audioplayer_1590729909_bcb450e618_PlaylistManager");
	}

/*
 * 
 * Standard service callbacks
 * 
 */

	/* (non-Javadoc)
	 * @see android.app.IntentService#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this); 
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// While saving, the loader holds the playlist being written, so it is left running. Only
		// in other states is it marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			// stop everything that's running in the cancel function
			if (playlistLoader != null && (playlistLoader.isReading() || playlistLoader.isWriting())) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		// The expander is cancelled in every state once the service is destroyed.
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Handles the cancel action right away, before it is queued for onHandleIntent
	 * 
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread as each intent arrives, while onHandleIntent
		// works through the queue one intent at a time on a worker thread. Handling cancel here
		// reaches a loader or expander that is busy on the worker.
		if (intent != null) {
			String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true; // this allows to quick-cancel between loading/expanding steps
				
				if (playlistLoader != null && status != PlaylistStatus.SAVING) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				
				// Stopping the service leads to onDestroy, which cancels whatever is still running
				// or pending.
				stopSelf();
			}
		}
		// The cancel intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			// Load a playlist file
			if (ACTION_LOAD.equals(action)) {
				// The status is written before the filename is checked, so isLoadingOrExpanding is
				// true as soon as the request leaves the queue.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
				// The default is 86,400,000 ms (24 × 60 × 60 × 1000). createLoadIntent passes 0,
				// which turns off the staleness check in loadPlaylist.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // one day
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist pl = loadPlaylist(filename, maxAge);
					// Cancellation takes priority over the result, so a playlist loaded just
					// before a cancel is not broadcast as loaded.
					if (cancelled ||
						(playlistLoader != null && playlistLoader.isCancelled()) || 
						(playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						// A null result means stale, not found, a read error or an aborted open.
						// The status set by loadPlaylist is sent with the broadcast so receivers
						// can tell these apart.
						if (pl == null) {
							Intent msgIntent = new Intent();
							msgIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
							msgIntent.putExtra(EXTRA_STATUS, status.name()); 
							msgIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename); 
							broadcastManager.sendBroadcast(msgIntent);
						}
						else {
							broadcastPlaylistLoaded(pl, filename);
						}
					}
				}
			} 
			// Expand the current playlist
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist pl = null;
				// The static reference is read once, so a concurrent setCurrentPlaylist does not
				// swap the playlist during expansion.
				Playlist currentPl = currentPlaylist;
				String plId = null;
				if (currentPl == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else {
					plId = currentPl.id;
					// A missing resource id defaults to 0, and getStringArray throws
					// Resources.NotFoundException for it, so all four ids are required.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
					boolean saveZIndex = false;
					// An empty filename turns off saving after expansion. savePlaylist still
					// reports ERROR_SAVING for a null name.
					if (!"".equals(filename)){
						saveZIndex = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					} 						
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPl.id);
						return;
					}
					else  {
						pl = null;
						if (currentPl != null) {
							Resources r = getResources();
							if (r != null) {
								// The expander is kept in the field so onStartCommand and
								// onDestroy can cancel it while expand runs.
								playlistExpander = new Playlist.PlaylistExpander(currentPl.id, currentPl.title); 
								if (playlistExpander != null) {
									// Gets call parameter array values
									String[] files = r.getStringArray(filesResId);
									String[] titles = r.getStringArray(titlesResId);
									String[] descs = r.getStringArray(descsResId);
									String[] types = r.getStringArray(typesResId);

									// RUNS expansion
									playlistExpander.description = currentPl.description;
									// The expander takes the source playlist's schemes, folder,
									// base path and options so expanded tracks resolve the same
									// way.
									playlistExpander.link = currentPl.link;
									playlistExpander.author = currentPl.author;
									playlistExpander.imageUrl = currentPl.imageUrl;
									pl = playlistExpander
											.expand(files, titles, descs, types)
											.getPlaylist();
								}
							}
						}
					}
					// Cancellation is checked before the result, so a cancelled expansion reports
					// CANCELLED_EXPANDING even if expand returned a playlist.
					if ((playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, plId);
					}
					else if (pl != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// AudioService gets the expanded playlist before the broadcast replaces
						// currentPlaylist with it.
						AudioService.onPlaylistExpanded(pl);
						
						if (pl != null) {
							broadcastPlaylistExpanded(pl);
						}
						if (saveZIndex) {
							// Saving runs after the expanded broadcast, so receivers see EXPANDED
							// first and then a SAVED or error broadcast.
							savePlaylist(pl,  filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, plId);
					}
				}
			}
			// Save the current playlist
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// This saves whatever playlist is current when the intent is handled, which may
				// differ from when it was sent.
				savePlaylist(currentPlaylist,  intent.getStringExtra(EXTRA_PLAYLIST_FILENAME));
			}
			// Cancel operation (not implemented as simple Intent: uses onStartCommand instead)
			else if (ACTION_CANCEL.equals(action)) {
				// does nothing
			}
		}
	}

/*
 * 
 * Actions
 * 
 */

	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}

	/**
	 * The status is kept in the field, for onDestroy and broadcasts, and in preferences, for
	 * readStatus from other components.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFIX, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(key, value.name());
				// commit writes synchronously, so a readStatus right after setStatus sees the new
				// value.
				edit.commit();
			}
		}
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * A max age of 0 loads the file whatever its timestamp.
	 */
	static Intent createLoadIntent(Context ctx, String filename) {
		Intent msgIntent = new Intent(Audioplayer_1590729909_bcb450e618_PlaylistManager.ACTION_LOAD, null, ctx, Audioplayer_1590729909_bcb450e618_PlaylistManager.class);
		msgIntent.putExtra(Audioplayer_1590729909_bcb450e618_PlaylistManager.EXTRA_PLAYLIST_FILENAME, filename);
		msgIntent.putExtra(Audioplayer_1590729909_bcb450e618_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return msgIntent;		
	}

	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		boolean aborted = false;
		Playlist result = null;
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// The time is taken before opening, so the age does not include the time spent
				// opening the file.
				long now = System.currentTimeMillis();
				playlistLoader.read(this, filename);
				// A cancelled or failed open returns null. A failed open sets ERROR_LOADING; a
				// cancelled one is reported by the caller.
				aborted = (playlistLoader.isCancelled() || playlistLoader.isFailed());
				if (playlistLoader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				if (!aborted) {
					// Example: a timestamp 1,000 ms before now with a max age of 86,400,000 gives
					// an age of 1,000, and the playlist loads. A timestamp in the future gives a
					// negative age and counts as stale.
					long plistAge = now - playlistLoader.timestamp;
					if (maxAgeMilliSecs > 0) {
						// a stale playlist is not loaded
						if (plistAge < 0 || plistAge > maxAgeMilliSecs) {
							setStatus(PlaylistStatus.STALE);
							return result;
						}
					} 
					result = playlistLoader.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(result);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to report NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}


	private void savePlaylist(Playlist pl, String filename) {
		boolean saved = false;

		if (pl != null && filename != null && !"".equals(filename)) {
			
			// PlaylistStatus.SAVING here is needed to prevent onDestroy from cancelling the loader
			// which it does when in other states. When saving, we still want to go through.
			setStatus(PlaylistStatus.SAVING);
			
			// The loader field is replaced by one wrapping the playlist to save. In the SAVING
			// state onDestroy leaves it running.
			playlistLoader = new Playlist.PlaylistLoader(pl);
			if (playlistLoader != null) {
				try {
					playlistLoader.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					saved = true; 
					// Sends broadcast message to update UI etc
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Every path that did not reach SAVED, including a null playlist or an empty filename,
		// ends in ERROR_SAVING with an error broadcast.
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/*
	 * 
	 * Broadcast-related methods
	 * 
	 */


	private void broadcastError(String filename, String playlistId) {
		// The status comes from the field, so setStatus must run before each call for the
		// broadcast to carry the right error.
		Intent msgIntent = new Intent();
		msgIntent.setAction(BROADCAST_ERROR);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		msgIntent.putExtra(EXTRA_STATUS, status.name()); // could be any error status
		if (filename != null) {
			msgIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		}
		if (playlistId != null) {
			msgIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(msgIntent);
	}

	private void broadcastPlaylistSaved(String filename) {
		// Broadcasts saved message with the filename
		Intent msgIntent = new Intent();
		msgIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		msgIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		broadcastManager.sendBroadcast(msgIntent);
	}

	private void broadcastPlaylistExpanded(Playlist pl) {
		// Broadcasts expanded message with the playlist id
		Intent msgIntent = new Intent();
		msgIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// currentPlaylist is replaced before broadcasting, so receivers calling getCurrentPlaylist
		// get the expanded playlist.
		currentPlaylist = pl;
		msgIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
		broadcastManager.sendBroadcast(msgIntent);
	}

	private void broadcastPlaylistLoaded(Playlist pl, String filename) {
		// Broadcasts loaded message with the filename and playlist id
		Intent msgIntent = new Intent();
		msgIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// currentPlaylist is set before sending, so receivers calling getCurrentPlaylist get the
		// playlist just loaded.
		currentPlaylist = pl;
		msgIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		msgIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
		broadcastManager.sendBroadcast(msgIntent);
	}

}
