/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread, with
 * the intent's action choosing the job. Each job records its progress in status and persists it to
 * private SharedPreferences, so static readers such as isExpanding can query it from any context.
 * Each job ends by sending a local broadcast that names the outcome. The static currentPlaylist
 * links the jobs: a successful load or expand replaces it, and later expand or save intents work
 * on whatever it holds. A cancel intent is handled early, on the main thread in onStartCommand, by
 * flagging the running loader or expander.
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

public class Audioplayer_1590731583_fbdc1f7941_PlaylistManager extends IntentService
{
	/**
	 * Every action string starts with getActionPrefix(); onHandleIntent dispatches on these, and
	 * onStartCommand intercepts CANCEL before it is queued.
	 */
	private static final String ACTION_LOAD = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590731583_fbdc1f7941.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590731583_fbdc1f7941.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590731583_fbdc1f7941.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590731583_fbdc1f7941.PlaylistManager.action.CANCEL";

	private static final String EXTRA_FILENAME = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLIS = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Single preference key under which setStatus persists the latest status name.
	 */
	private static final String KEY_STATUS = "STATUS";

	private static final String PLAYLIST_MANAGER_PREFERENCES = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590731583_fbdc1f7941.PlaylistManager";

	private LocalBroadcastManager broadcastManager;
	/**
	 * Set on the main thread in onStartCommand and read on the worker thread, hence volatile;
	 * nothing in this class resets it, so later load or expand jobs in the same instance also
	 * report cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Replaced by each load and each save, and kept so that onStartCommand and onDestroy can mark
	 * the current read or write CANCELLED.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * In-memory copy of the persisted status; onStartCommand reads it to spare saves from
	 * cancellation, and error broadcasts send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives a single service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1590731583_fbdc1f7941_PlaylistManager()
	{
		super("Audioplayer_1590731583_fbdc1f7941_PlaylistManager");
	}

	static Intent createLoadIntent(final Context context, final String filename)
	{
		// A max age of 0 disables the freshness check in loadPlaylist, so a playlist loaded
		// through this intent is accepted however old its timestamp is.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590731583_fbdc1f7941_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLIS, 0L);
		return intent;
	}

	private void setStatus(final PlaylistStatus status)
	{
		this.status = status;
		// Keeps the field and the preference in step; commit writes synchronously, so another
		// component sees the new status once this returns.
		saveStatus(KEY_STATUS, status);
	}

	private void saveStatus(final String key, final PlaylistStatus status)
	{
		SharedPreferences settings = getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	static PlaylistStatus readStatus(final ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, MODE_PRIVATE);
		if ((settings != null) && settings.contains(KEY_STATUS))
		{
			// Only saveStatus writes this key in this class, always with an enum name, so valueOf
			// maps it back; a missing key leaves UNKNOWN.
			status = PlaylistStatus.valueOf(settings.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isExpanding(final ContextWrapper contextWrapper)
	{
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		// Check if the action is for cancelling any current operation and if so cancel it.
		// (The action isn't processed here because the current operation is running on a
		// separate thread anyway).
		if (intent != null)
		{
			String action = intent.getAction();
			// This runs on the main thread before the intent is queued, so the cancellation
			// reaches a job that is already blocking the worker thread.
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;

				// Note: Save operations are not cancelled.
				if ((loader != null) && (status != PlaylistStatus.SAVING))
				{
					// Skipped while saving, so a cancel never abandons a write part-way.
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}

				stopSelf();
			}
		}

		// The cancel intent is still queued and later reaches onHandleIntent, which ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy()
	{
		// Note: Save operations are not cancelled.
		if (status != PlaylistStatus.SAVING)
		{
			// Only a read or write in progress is marked; an idle loader is left alone.
			if ((loader != null) && (loader.isReading() || loader.isWriting()))
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;  // cancel the load
			}
		}

		if (expander != null)
		{
			if (expander.isPending() || expander.isRunning())
			{
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// Allow max age of 1 day by default
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, 1 * 24 * 60 * 60 * 1000);

				// The max age above defaults to 86,400,000 ms (24 × 60 × 60 × 1000) when the extra
				// is absent, but createLoadIntent always supplies 0. A null or empty filename
				// skips loading and reports ERROR_LOADING.
				if (filename != null && !"".equals(filename))
				{
					// Note: This will block until the load is complete.
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// Check for cancellation of operation.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						// Cancellation wins even if a playlist was produced, so receivers get
						// ERROR with CANCELLED_LOADING instead of PLAYLIST_LOADED.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						// Send broadcast back to notify that the playlist has been loaded.
						// Also updates the current playlist so that any subsequent operations work on the correct playlist.
						sendLoadedBroadcast(filename, playlist);
					}
					else
					{
						// Send broadcast back to notify that the playlist was not loaded.
						// Note that the status will be set in loadPlaylist().
						Intent loadedIntent = new Intent();
						// The status extra carries whatever loadPlaylist left, such as STALE or
						// NOT_FOUND, so receivers can tell a stale file from a missing one.
						loadedIntent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590731583_fbdc1f7941.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						loadedIntent.putExtra(EXTRA_STATUS, status.name());
						loadedIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(loadedIntent);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist;

				// Snapshot of the shared playlist, so a concurrent setCurrentPlaylist cannot swap
				// it during expansion.
				final Playlist currentPlaylistForExpanding = currentPlaylist;

				if (currentPlaylistForExpanding != null)
				{
					final String playlistId = currentPlaylistForExpanding.id;

					// Resource ids default to 0 when absent; all four are passed to getStringArray
					// below, so callers must supply every one of them.
					final int filesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);

					final String filename = intent.getStringExtra(EXTRA_FILENAME);

					// A null filename passes this test; savePlaylist then rejects it with
					// ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					final int trackTypesArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistForExpanding.id);
						// Cancellation seen here stops the job before any resources are read or an
						// expander is built.
						return;
					}
					else if (currentPlaylistForExpanding != null)
					{
						Resources res = getResources();
						if (res != null)
						{
							// Assigned to the field before expanding, so onStartCommand can cancel
							// it while expand blocks.
							expander = new Playlist.PlaylistExpander(currentPlaylistForExpanding.id,
									currentPlaylistForExpanding.title);
							if (expander != null)
							{
								final String[] files = res.getStringArray(filesArrayResId);
								final String[] titles = res.getStringArray(titlesArrayResId);
								final String[] descs = res.getStringArray(descArrayResId);

								final String[] trackTypes = res.getStringArray(trackTypesArrayResId);

								// Note: This will block until the expansion is complete.
								expander.description = currentPlaylistForExpanding.description;
								expander.link = currentPlaylistForExpanding.link;
								expander.author = currentPlaylistForExpanding.author;
								expander.imageUrl = currentPlaylistForExpanding.imageUrl;
								// The source playlist's id and title go to the constructor and the
								// rest of its metadata to fields, all before expand is called.
								playlist = expander.expand(files, titles, descs, trackTypes).getPlaylist();
							}
							else
							{
								playlist = null;
							}
						}
						else
						{
							playlist = null;
						}
					}
					else
					{
						playlist = null;
					}

					// Check for cancellation of operation.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
						// The order is status, then the audio-service hand-off, then the
						// broadcast, then the optional save. The broadcast updates
						// currentPlaylist, and the save writes the expanded playlist passed to it
						// directly.
						setStatus(PlaylistStatus.EXPANDED);

						// Note: Add the new playlist generated with the expander.
						AudioService.onPlaylistExpanded(playlist);

						// Send broadcast back to notify that the playlist has been expanded.
						// Also updates the current playlist so that any subsequent operations work on the correct playlist.
						sendExpandedBroadcast(playlist);

						if (saveAfterExpanding)
						{
							// savePlaylist switches the status to SAVING, so a cancel that arrives
							// now no longer touches the loader.
							savePlaylist(playlist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// With no current playlist there is nothing to expand, so the error carries
					// neither a filename nor a playlist id.
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);

				// Saves whatever the last load, expand or setCurrentPlaylist left; a null playlist
				// or filename ends in ERROR_SAVING.
				final Playlist currentPlaylistForSaving = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylistForSaving, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Do nothing for cancel - it is processed in onStartCommand() instead.
			}
		}
	}

	private void sendLoadedBroadcast(final String filename, final Playlist playlist)
	{
		if (playlist != null)
		{
			// Send broadcast back to notify that the playlist has been loaded.
			Intent loadedIntent = new Intent();
			loadedIntent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590731583_fbdc1f7941.PlaylistManager.broadcast.PLAYLIST_LOADED");
			loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Updated before sending, so a receiver that reacts by queuing an expand or save finds
			// the new playlist.
			currentPlaylist = playlist;
			loadedIntent.putExtra(EXTRA_FILENAME, filename);
			loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(loadedIntent);
		}
	}

	private void sendExpandedBroadcast(final Playlist playlist)
	{
		if (playlist != null)
		{
			// Send broadcast back to notify that the playlist has been expanded.
			Intent expandedIntent = new Intent();
			expandedIntent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590731583_fbdc1f7941.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(expandedIntent);
		}
	}

	private void broadcastError(String filename, String playlistId)
	{
		// Send broadcast back to notify that an operation failed or was cancelled.
		Intent loadedIntent = new Intent();
		loadedIntent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590731583_fbdc1f7941.PlaylistManager.broadcast.ERROR");
		loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status set just before, for example CANCELLED_EXPANDING or ERROR_SAVING,
		// which is how receivers tell the kinds of failure apart.
		loadedIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			loadedIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(loadedIntent);
	}

	public static String getActionPrefix()
	{
		// Matches the start of every ACTION_ constant and every broadcast action in this class, so
		// callers can filter on it.
		return "com.brirenex.lgumithatalahatuofln.Audioplayer_1590731583_fbdc1f7941.PlaylistManager.";
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	private Playlist loadPlaylist(String pathname, long maxAgeMillis)
	{
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			PlaylistStatus errorStatus = null;
			try
			{
				// Taken before reading, so the age compares the file's timestamp with the start of
				// the load.
				long currentTimeMillis = System.currentTimeMillis();
				loader.read(this, pathname);
				if (!loader.isCancelled() && !loader.isFailed())
				{
					long age = currentTimeMillis - loader.timestamp;
					// Accepted when no limit is set or 0 ≤ age ≤ max. For example, with max
					// 86,400,000, an age of 7,200,000 (two hours) is FRESH. An age of 90,000,000,
					// or a negative age from a future timestamp, is STALE and yields null.
					if (maxAgeMillis <= 0 || !(age < 0 || age > maxAgeMillis))
					{
						playlist = loader.createPlaylist(this);

						setStatus(PlaylistStatus.FRESH);

						// Hand the loaded playlist to the audio service.
						AudioService.onPlaylistLoaded(playlist);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (!loader.isCancelled())
				{
					// A cancelled read sets no status here, leaving LOADING; onHandleIntent then
					// reports CANCELLED_LOADING.
					errorStatus = PlaylistStatus.ERROR_LOADING;
				}
			}
			catch (FileNotFoundException e)
			{
				// Java requires this catch to come before the IOException catch because
				// FileNotFoundException is a subclass; a missing file is reported as NOT_FOUND
				// rather than ERROR_LOADING.
				errorStatus = PlaylistStatus.NOT_FOUND;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				errorStatus = PlaylistStatus.ERROR_LOADING;
			}
			if (errorStatus != null)
			{
				setStatus(errorStatus);
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, final String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);

			// A loader built from the playlist replaces the field, so the previous loader can no
			// longer be reached for cancellation.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null)
			{
				try
				{
					loader.write(this, filename);
					// Reached only when write returns without throwing.
					setStatus(PlaylistStatus.SAVED);

					// Send broadcast back to notify that the playlist has been saved.
					broadcastPlaylistSaved(filename);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	private void broadcastPlaylistSaved(final String filename)
	{
		// Send broadcast back to notify that the playlist has been saved.
		Intent loadedIntent = new Intent();
		loadedIntent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590731583_fbdc1f7941.PlaylistManager.broadcast.PLAYLIST_SAVED");
		loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		loadedIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(loadedIntent);
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		// Lets other components set the playlist that the next expand or save will use, without a
		// load.
		currentPlaylist = playlist;
	}
}
