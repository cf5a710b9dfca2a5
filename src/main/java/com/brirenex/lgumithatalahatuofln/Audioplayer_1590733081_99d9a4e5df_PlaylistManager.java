/*
 * Loads, expands and saves a playlist on the IntentService worker thread, one request at a time,
 * around a static current playlist shared with other classes. Load, expand and save requests set a
 * status held in a volatile field and in private shared preferences, so the static status helpers
 * can report progress to other components. Loading may reject a file by age. Expanding rebuilds
 * the current playlist from four string-array resources and may save it. Saving writes the current
 * playlist. Outcomes go out as local broadcasts, and cancel intents are acted on in
 * onStartCommand.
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

public class Audioplayer_1590733081_99d9a4e5df_PlaylistManager extends IntentService
{
	/**
	 * Set in onCreate. Every broadcast goes through it, and onCreate runs before any intent
	 * reaches this service.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * Volatile because onStartCommand and onDestroy read it on the main thread while
	 * onHandleIntent writes it on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Kept in fields so that a cancel or onDestroy can mark a read or an expansion in progress as
	 * cancelled.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Static, so it outlives each service instance. Load and expand replace it, and save writes it
	 * to a file.
	 */
	private static Playlist currentPlaylist;

	private static final String PREFS_NAME = "com.exampledev.lgumithatalahatuofln.Audioplayer_1590733081_99d9a4e5df.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";

	private static final String EXTRA_PREFIX = "com.exampledev.lgumithatalahatuofln.PlaylistManager.extra";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";

	private static final String ACTION_PREFIX = "com.exampledev.lgumithatalahatuofln.Audioplayer_1590733081_99d9a4e5df.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	/**
	 * Once set, it stays set for this instance. Load and expand check it, but save does not.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1590733081_99d9a4e5df_PlaylistManager()
	{
		super("Audioplayer_1590733081_99d9a4e5df_PlaylistManager");
	}

	/**
	 * Builds an explicit LOAD intent for this service. The 0 max age means a file of any age is
	 * accepted.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590733081_99d9a4e5df_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		//No maximum age
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when the file is missing, unreadable or too old, or when the loader reports
	 * cancelled or failed. When it reports cancelled, the status is left as the caller set it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
	{
		Playlist playlist = null;

		// Stored in the field before reading so that a cancel arriving on the main thread can mark
		// this read as cancelled.
		this.loader = new Playlist.PlaylistLoader();

		if(this.loader != null)
		{
			try
			{
				// Taken before the read, so the time spent reading does not count toward the
				// file's age.
				long now = System.currentTimeMillis();

				this.loader.read(this, filename);

				if(!this.loader.isCancelled() && !this.loader.isFailed())
				{
					// Example: a file saved at 1,000 ms and read at 90,000 ms is 89,000 ms old,
					// which is accepted under an 86,400,000 ms limit. A negative age, from a
					// timestamp later than now, is rejected unless the limit is 0 or less.
					long milliSecsSinceSaved = now - this.loader.timestamp;

					//A non-positive maximum age accepts a playlist of any age
					if(maxAgeMilliSecs <= 0 || ((milliSecsSinceSaved >= 0) && (milliSecsSinceSaved <= maxAgeMilliSecs)))
					{
						playlist = this.loader.createPlaylist(this);

						setStatus(PlaylistStatus.FRESH);

						AudioService.onPlaylistLoaded(playlist);
					}
					else
					{
						// A stale file yields null, which onHandleIntent broadcasts as not loaded
						// with status STALE.
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if(!this.loader.isCancelled())
				{
					// Reached only for a failed read that was not cancelled.
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch(FileNotFoundException f)
			{
				// This catch must stay before the IOException catch because FileNotFoundException
				// is its subclass, and Java rejects the reverse order.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException i)
			{
				i.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename)
	{
		//Cannot save without a playlist and a filename
		if((playlist == null) || (filename == null) || "".equals(filename))
		{
			// A null playlist, a null filename or an empty filename fails at once. broadcastError
			// then leaves out a null filename.
			setStatus(PlaylistStatus.ERROR_SAVING);

			//Broadcast error
			broadcastError(filename, null);
		}
		else
		{
			// SAVING is set before the write, so onStartCommand and onDestroy leave the loader
			// running instead of cancelling a write.
			setStatus(PlaylistStatus.SAVING);

			this.loader = new Playlist.PlaylistLoader(playlist);

			if(this.loader == null)
			{
				return;
			}

			try
			{
				this.loader.write(this, filename);

				setStatus(PlaylistStatus.SAVED);

				broadcastPlaylistSaved(filename);
				return;
			}
			catch(IOException i)
			{
				i.printStackTrace();
			}

			// Reached only when write threw, because success returns early.
			setStatus(PlaylistStatus.ERROR_SAVING);

			//Broadcast error
			broadcastError(filename, null);
		}
	}

	private void saveStatus(String key, PlaylistStatus value)
	{
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if(sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();

			if(editor != null)
			{
				editor.putString(key, value.name());

				// commit writes synchronously, so readStatus in another component sees the new
				// value once this returns.
				editor.commit();
			}
		}
	}

	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The status extra is read from the field, so setStatus must run before this call or the
	 * broadcast carries the previous status.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		//Broadcast the error
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		//Send error status as extra
		intent.putExtra(EXTRA_STATUS, this.status.name());

		if(filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}

		if(playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		this.broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Every status change in this class goes through here, keeping the field and the stored value
	 * in step.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus(STATUS_KEY, status);
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		Audioplayer_1590733081_99d9a4e5df_PlaylistManager.currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Returns UNKNOWN when nothing is stored. valueOf throws IllegalArgumentException if the
	 * stored name matches no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if((sharedPreferences != null) && sharedPreferences.contains(STATUS_KEY))
		{
			String statusName = sharedPreferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}

		return status;
	}

	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = Audioplayer_1590733081_99d9a4e5df_PlaylistManager.readStatus(contextWrapper);

		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * These helpers read the stored status, so they reflect the last setStatus of any instance,
	 * even after the service has stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = Audioplayer_1590733081_99d9a4e5df_PlaylistManager.readStatus(contextWrapper);

		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = Audioplayer_1590733081_99d9a4e5df_PlaylistManager.readStatus(contextWrapper);

		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// While saving, the loader is left alone so a write can finish. Otherwise a read or write
		// in progress is marked cancelled through its state.
		if(this.status != PlaylistStatus.SAVING)
		{
			if(this.loader != null)
			{
				if(this.loader.isReading() || this.loader.isWriting())
				{
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}

		if(this.expander != null)
		{
			if(this.expander.isRunning() || this.expander.isPending())
			{
				this.expander.cancel();
			}
		}

		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one queued intent at a time, and branches on the action.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(intent != null)
		{
			final String action = intent.getAction();

			if(ACTION_LOAD.equals(action))
			{
				// LOADING is stored first, so the status helpers report it even when the filename
				// then proves invalid.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				//Defaults to one day
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				//Cannot load without a filename
				if((filename == null) || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				// Example: a load intent without the max-age extra uses 86,400,000 ms (one day),
				// while createLoadIntent passes 0, which accepts any age.
				Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMilliSecs);

				//Check if loading has been cancelled
				if(this.cancelled ||
					(this.loader != null && this.loader.isCancelled()) ||
					(this.expander != null && this.expander.isCancelled()))
				{
					// The status is set before broadcastError so that the broadcast carries
					// CANCELLED_LOADING.
					setStatus(PlaylistStatus.CANCELLED_LOADING);

					//Broadcast
					broadcastError(filename, null);
				}
				else
				{
					if(loadedPlaylist != null)
					{
						if(loadedPlaylist != null)
						{
							//Broadcast playlist loaded
							Intent intentBroadcast = new Intent();
							intentBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

							// The static playlist is replaced before the broadcast goes out, so
							// receivers calling getCurrentPlaylist get the loaded one.
							currentPlaylist = loadedPlaylist;

							intentBroadcast.putExtra(EXTRA_FILENAME, filename);
							intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
							this.broadcastManager.sendBroadcast(intentBroadcast);
						}
					}
					else
					{
						//Broadcast playlist not loaded
						Intent intentBroadcast = new Intent();
						// The status extra carries whatever loadPlaylist left, such as NOT_FOUND,
						// STALE or ERROR_LOADING.
						intentBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

						//Send error status as extra
						intentBroadcast.putExtra(EXTRA_STATUS, this.status.name());
						intentBroadcast.putExtra(EXTRA_FILENAME, filename);

						this.broadcastManager.sendBroadcast(intentBroadcast);
					}
				}
			}
			else if(ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				//Expand the current playlist
				Playlist playlist = currentPlaylist;
				Playlist expandedPlaylist = null;

				// Without a current playlist, the request ends with ERROR_EXPANDING and an error
				// broadcast with no filename or id.
				if(playlist != null)
				{
					String playlistId = playlist.id;
					// A missing resource id defaults to 0, and getStringArray(0) throws
					// Resources.NotFoundException, which is not caught here.
					int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					//Get the filename of the playlist
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check, so a requested save still runs, and
					// savePlaylist then ends with ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					//Check if the service has been cancelled before expanding
					if(this.cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						//Broadcast
						broadcastError(null, playlist.id);
						return;
					}
					else if(playlist != null)
					{
						Resources resources = this.getResources();

						if(resources != null)
						{
							// The expander is stored in the field before expand runs, so a cancel
							// can reach it mid-run. The playlist's description, author, image URL
							// and link are copied onto it first.
							this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if(this.expander != null)
							{
								String[] files = resources.getStringArray(filesResourceId);
								String[] titles = resources.getStringArray(titlesResourceId);
								String[] descriptions = resources.getStringArray(descriptionsResourceId);
								String[] trackTypes = resources.getStringArray(trackTypesResourceId);

								this.expander.description = playlist.description;
								this.expander.author = playlist.author;
								this.expander.imageUrl = playlist.imageUrl;
								this.expander.link = playlist.link;

								expandedPlaylist =
									this.expander.expand(files,
													titles,
													descriptions,
													trackTypes).getPlaylist();
							}
						}
					}

					//Check if expansion has been cancelled
					if((this.expander != null && this.expander.isCancelled()))
					{
						// A cancelled expander takes priority, so even a finished expansion is
						// discarded and not broadcast.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						//Broadcast
						broadcastError(null, playlistId);
					}
					else if(expandedPlaylist == null)
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						//Broadcast
						broadcastError(null, playlistId);
					}
					else
					{
						//Inform the audio service that a playlist has been expanded
						setStatus(PlaylistStatus.EXPANDED);
						// The audio service is told before the broadcast and before the optional
						// save. Replacing currentPlaylist below also makes a later SAVE action
						// write the expanded list.
						AudioService.onPlaylistExpanded(expandedPlaylist);

						if(expandedPlaylist != null)
						{
							//Broadcast
							Intent intentBroadcast = new Intent();
							intentBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = expandedPlaylist;
							intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

							this.broadcastManager.sendBroadcast(intentBroadcast);
						}

						//Save the expanded playlist if requested
						if(saveAfterExpanding)
						{
							// This overwrites EXPANDED in the stored status with SAVED or
							// ERROR_SAVING.
							savePlaylist(expandedPlaylist, filename);
						}
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					//Broadcast
					broadcastError(null, null);
				}
			}
			else if(ACTION_SAVE.equals(action))
			{
				// savePlaylist sets SAVING again for valid input. A null current playlist or an
				// empty filename ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				//Get the filename of the playlist
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(currentPlaylist, filename);
			}
			else if(ACTION_CANCEL.equals(action))
			{
				//Handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued. A cancel therefore
	 * takes effect while onHandleIntent is still busy with an earlier request.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null)
		{
			String action = intent.getAction();

			if(ACTION_CANCEL.equals(action))
			{
				this.cancelled = true;

				// A write in progress is left to finish; only other loader work is marked
				// cancelled.
				if(this.loader != null && this.status != PlaylistStatus.SAVING)
				{
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if(this.expander != null)
				{
					this.expander.cancel();
				}

				//Stop the service
				stopSelf();
			}
		}

		// Every intent, a cancel included, is passed to the superclass, which queues it for
		// onHandleIntent. The cancel branch there does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
