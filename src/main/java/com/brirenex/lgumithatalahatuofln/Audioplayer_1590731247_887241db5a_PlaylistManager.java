/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by intent action, and reports each outcome as a local broadcast. Every status
 * change goes through setStatus, which keeps it in a volatile field and also commits it to shared
 * preferences, so the static helpers such as getStatus and isLoadingOrExpanding can read the last
 * state from any context. The loaded or expanded playlist lives in a static field shared by all
 * instances. Expand and save work from that field, so a load or setCurrentPlaylist must come first
 * or they report an error. Cancel requests are acted on in onStartCommand on the main thread,
 * which flags the running loader or expander and stops the service.
 */
package com.brirenex.lgumithatalahatuofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.brirenex.lgumithatalahatuofln.Playlist.PlaylistExpander;
import com.brirenex.lgumithatalahatuofln.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} that loads, expands and saves playlists on a
 * separate handler thread.
 */
public class Audioplayer_1590731247_887241db5a_PlaylistManager extends IntentService {
	/**
	 * The four action strings pick the branch in onHandleIntent; loadIntent builds the only one
	 * created here.
	 */
	private static final String ACTION_LOAD =
			"com.example.lgumithatalahatuofln.Audioplayer_1590731247_887241db5a.PlaylistManager.action.LOAD";

	private static final String ACTION_EXPAND =
			"com.example.lgumithatalahatuofln.Audioplayer_1590731247_887241db5a.PlaylistManager.action.EXPAND";

	private static final String ACTION_SAVE =
			"com.example.lgumithatalahatuofln.Audioplayer_1590731247_887241db5a.PlaylistManager.action.SAVE";

	private static final String ACTION_CANCEL =
			"com.example.lgumithatalahatuofln.Audioplayer_1590731247_887241db5a.PlaylistManager.action.CANCEL";


	/**
	 * Sent through LocalBroadcastManager with CATEGORY_DEFAULT, so receivers must be registered
	 * with the local manager to see them.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED =
			"com.example.lgumithatalahatuofln.Audioplayer_1590731247_887241db5a.PlaylistManager.broadcast.PLAYLIST_LOADED";

	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.example.lgumithatalahatuofln.Audioplayer_1590731247_887241db5a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	private static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.example.lgumithatalahatuofln.Audioplayer_1590731247_887241db5a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	private static final String BROADCAST_PLAYLIST_SAVED =
			"com.example.lgumithatalahatuofln.Audioplayer_1590731247_887241db5a.PlaylistManager.broadcast.PLAYLIST_SAVED";

	private static final String BROADCAST_ERROR =
			"com.example.lgumithatalahatuofln.Audioplayer_1590731247_887241db5a.PlaylistManager.broadcast.ERROR";


	private static final String EXTRA_FILENAME =
			"com.example.lgumithatalahatuofln.PlaylistManager.extra.FILENAME";

	private static final String EXTRA_FILES_RES_ID =
			"com.example.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID";

	private static final String EXTRA_TITLES_RES_ID =
			"com.example.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.example.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.example.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String EXTRA_PLAYLIST_ID =
			"com.example.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * A value of zero or less turns the age check in loadPlaylist off; onHandleIntent supplies a
	 * default when the extra is absent.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS =
			"com.example.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.example.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_STATUS =
			"com.example.lgumithatalahatuofln.PlaylistManager.extra.STATUS";


	/**
	 * Key in the preferences file under which setStatus stores the enum constant's name.
	 */
	private static final String KEY_STATUS = "STATUS";


	/**
	 * Volatile because the worker thread writes these while onStartCommand and onDestroy read them
	 * on the main thread.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only ever set to true, so once a cancel arrives every later load or expand handled by this
	 * instance takes its cancelled branch.
	 */
	private volatile boolean cancelled;

	private       LocalBroadcastManager  broadcastManager;
	/**
	 * Static, so it outlives each service instance and is what expand and save operate on.
	 */
	private static       Playlist currentPlaylist;

	public Audioplayer_1590731247_887241db5a_PlaylistManager() {
		// The name given to the IntentService worker thread.
		super("Audioplayer_1590731247_887241db5a_PlaylistManager");
	}

	static Intent loadIntent(final Context context, final String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1590731247_887241db5a_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // never stale
		return i;
	}

	/**
	 * Returns null when the file is missing, stale, unreadable, or the loader ends up cancelled or
	 * failed; a cancel leaves the status at whatever the caller set, a failure sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(final String filename,
			final long maxAgeMillisecs) {
		Playlist ret = null;
		this.loader = new PlaylistLoader();
		if (this.loader != null) {
			try {
				// The time is taken before reading, so the age is measured from when the request
				// began.
				long now = System.currentTimeMillis();
				this.loader.read(this, filename);
				if (!this.loader.isCancelled() && !this.loader.isFailed()) {
					long age = now - this.loader.timestamp;
					// Example: timestamp 1000 and now 5000 give an age of 4000, which is fresh
					// under a one-day limit. A timestamp later than now gives a negative age,
					// which counts as stale unless the limit is zero or less.
					if (maxAgeMillisecs <= 0 ||
							(age >= 0 && age <= maxAgeMillisecs)) {
						ret = this.loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told about the playlist here, before onHandleIntent
						// decides whether to broadcast it as loaded or cancelled.
						AudioService.onPlaylistLoaded(ret);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (this.loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return ret;
	}

	/**
	 * Reads the persisted status rather than a field, so any component can query it. It returns
	 * UNKNOWN when the key is absent, and valueOf throws IllegalArgumentException if the stored
	 * name matches no constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		SharedPreferences sp =
				cw.getSharedPreferences("com.example.lgumithatalahatuofln.Audioplayer_1590731247_887241db5a.PlaylistManager",
						MODE_PRIVATE);
		if (sp != null && sp.contains(KEY_STATUS)) {
			String state = sp.getString(KEY_STATUS,
					PlaylistStatus.UNKNOWN.name());
			ret = PlaylistStatus.valueOf(state);
		}
		return ret;
	}

	/**
	 * Matches the leading part of the action and broadcast names and the preferences file name,
	 * plus a trailing dot.
	 */
	public static String getPrefix() {
		return "com.example.lgumithatalahatuofln.Audioplayer_1590731247_887241db5a.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException from write all end in
	 * ERROR_SAVING and an error broadcast. Only a completed write sets SAVED and broadcasts the
	 * filename.
	 */
	private void savePlaylist(final Playlist playlist,
			final String filename) {
		boolean saved = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			this.loader = new PlaylistLoader(playlist);
			if (this.loader != null) {
				try {
					this.loader.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					saved = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The field is set before the commit, so the in-memory status and the value that
	 * broadcastError reads always match what was just stored.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}


	private void broadcastSaved(final String filename) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(i);
	}

	private void saveStatus(final String key, final PlaylistStatus value) {
		SharedPreferences sp =
				getSharedPreferences("com.example.lgumithatalahatuofln.Audioplayer_1590731247_887241db5a.PlaylistManager",
						MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor se = sp.edit();
			if (se != null) {
				se.putString(key, value.name());
				// commit writes synchronously on the worker thread, so getStatus sees the new
				// value as soon as setStatus returns.
				se.commit();
			}
		}
	}


	private void broadcastError(final String filename,
			final String id) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status name so receivers can tell which kind of failure occurred. Callers
		// therefore set the status before calling this.
		i.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null)
			i.putExtra(EXTRA_FILENAME, filename);
		if (id != null)
			i.putExtra(EXTRA_PLAYLIST_ID, id);
		this.broadcastManager.sendBroadcast(i);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(final ContextWrapper cw) {
		// Like the helpers below, this reads the persisted status through getStatus and not the
		// instance field.
		return getStatus(cw) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper cw) {
		PlaylistStatus ps = getStatus(cw);
		return ps == PlaylistStatus.LOADING ||
				ps == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper cw) {
		PlaylistStatus ps = getStatus(cw);
		return ps == PlaylistStatus.SAVING ||
				ps == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before any request is handled, since every broadcast path uses this manager.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While SAVING, a loader that is still writing is not cancelled. A reading loader, or a
		// writing one in any other status, is cancelled.
		if (this.status != PlaylistStatus.SAVING && this.loader != null &&
				(this.loader.isReading() || this.loader.isWriting())) {
			this.loader.state = PlaylistLoader.LoaderState.CANCELLED;
		}
		if (this.expander != null &&
				(this.expander.isRunning() || this.expander.isPending())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic.
	 * So, if this code takes a long time, it will hold up other requests to
	 * the same IntentService, but it will not hold up anything else.
	 * When all requests have been handled, the IntentService stops itself,
	 * so you should not call {@link #stopSelf}.
	 *
	 * @param intent The value passed to {@link
	 *               Context#startService(Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent does nothing.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename =
						intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs =
						intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
								86400000L); // one day
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked first, so even a playlist that loadPlaylist already
					// loaded, marked FRESH and passed to AudioService is reported as
					// CANCELLED_LOADING here.
					if (this.cancelled || this.loader != null && this.loader.isCancelled() || this.expander != null&& this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
				        broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The static field is set before sending, so receivers that call
							// getCurrentPlaylist get the new playlist.
							currentPlaylist = playlist;
							i.putExtra(EXTRA_FILENAME, filename);
							i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							this.broadcastManager.sendBroadcast(i);
						}
					} else {
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is STALE, NOT_FOUND or ERROR_LOADING, whichever
						// loadPlaylist set.
						i.putExtra(EXTRA_STATUS, this.status.name());
						i.putExtra(EXTRA_FILENAME, filename);
						this.broadcastManager.sendBroadcast(i);
					}
				} else {
					// A missing or empty filename skips loading entirely.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				final Playlist current = currentPlaylist;
				String id;
				if (current != null) {
					id = current.id;
					// Each resource ID defaults to 0 when its extra is absent.
					int files_id =
							intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titles_id =
							intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptions_id =
							intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int track_types_id =
							intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename =
							intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test, so save can still be true.
					// savePlaylist then rejects the null name with ERROR_SAVING.
					final boolean save = !"".equals(filename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
									false);
					// A cancel seen here returns before any expander is created, leaving the
					// earlier expander, if any, in place.
					if (this.cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		                broadcastError(null, current.id);
		                return;
					} else if (current != null) {
						Resources r = getResources();
						if (r != null) {
							this.expander = new PlaylistExpander(current.id,
									current.title);
							if (this.expander != null) {
								String[] entries = r.getStringArray(files_id);
								String[] titles = r.getStringArray(titles_id);
								String[] descriptions = r.getStringArray(
										descriptions_id);
								String[] track_types = r.getStringArray(
										track_types_id);

								// The expander takes its metadata from the current playlist. Only
								// the entries, titles, descriptions and track types come from the
								// resources.
								this.expander.link = current.link;
								this.expander.author = current.author;
								this.expander.imageUrl = current.imageUrl;
								this.expander.description = current.description;

								playlist = this.expander.expand(entries,
										titles, descriptions, track_types).getPlaylist();
							}
						}
					}
					// Cancellation takes precedence over a non-null result.
					if (this.expander != null && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		                broadcastError(null, id);
					} else if (playlist != null) {
						// EXPANDED is stored and AudioService notified before the broadcast. An
						// optional save afterwards then moves the status on to SAVED or
						// ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							this.broadcastManager.sendBroadcast(i);
						}
						if (save) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
		                broadcastError(null, id);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again only when its inputs pass its checks. Otherwise
				// the status goes straight to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename =
						intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
			    this.cancelled = true;
				// As in onDestroy, the loader is left alone while the status is SAVING.
				if (this.loader != null && this.status != PlaylistStatus.SAVING)
					this.loader.state = PlaylistLoader.LoaderState.CANCELLED;
				if (this.expander != null)
					this.expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent,flags,startId);
	}
	
}
