/*
 * An IntentService that loads, expands and saves one process-wide playlist, held in a static
 * field, and reports each outcome through local broadcasts. LOAD, EXPAND and SAVE intents run one
 * at a time on the worker thread in onHandleIntent. CANCEL takes effect in onStartCommand on the
 * main thread, where it flags the loader or expander that the worker is using. Every status change
 * goes through setStatus, which keeps it in a volatile field and also in private shared
 * preferences, so the static is/get helpers can poll it from other components. A load checks the
 * file's age against a limit, and an expansion builds a new playlist from four string-array
 * resources and can go on to save it.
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

public class Audioplayer_1590732735_560903d040_PlaylistManager extends IntentService
{
	/**
	 * Written by the worker thread and read from the main thread by cancel and destroy handling;
	 * volatile so those handlers see the loader the worker created last.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent and checked before a load result is published and before an expansion
	 * starts.
	 */
	private volatile boolean cancelled;
	/**
	 * Latest value passed to setStatus; broadcasts copy its name into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcaster;
	
	/**
	 * Shared by all callers in the process; replaced after a successful load or expansion, and
	 * read by SAVE and EXPAND.
	 */
	private static Playlist currentPlaylist;
	private static final String ACTION_PREFIX = "com.exampledev.lgumithatalahatuofln.Audioplayer_1590732735_560903d040.PlaylistManager.";
	private static final String PREFS_TAG = "com.exampledev.lgumithatalahatuofln.Audioplayer_1590732735_560903d040.PlaylistManager";
	private static final String EXTRA_PREFIX = "com.exampledev.lgumithatalahatuofln.PlaylistManager.extra.";
	/**
	 * Broadcast actions extend the action prefix, e.g. ACTION_PREFIX + "broadcast." +
	 * "PLAYLIST_LOADED".
	 */
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String KEY_STATUS = "STATUS";
	
	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}

	public Audioplayer_1590732735_560903d040_PlaylistManager()
	{
		super("Audioplayer_1590732735_560903d040_PlaylistManager");
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Reads the persisted status, so the answer reflects the last setStatus call even when asked
	 * from another component.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns UNKNOWN until a status has been written; otherwise parses the stored name with
	 * valueOf, which throws IllegalArgumentException for a name that is not a PlaylistStatus
	 * constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		
		if(prefs != null && prefs.contains(KEY_STATUS))
		{
			result = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
			
		return result;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * A max age of 0 makes loadPlaylist accept the file whatever its timestamp; a LOAD intent
	 * without this extra gets a limit of one day.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1590732735_560903d040_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{
		// The loader is not marked cancelled while status is SAVING, so a save under way is not
		// flagged.
		if(status != PlaylistStatus.SAVING && loader != null && (loader.isReading() || loader.isWriting()))
		{
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if(expander != null && (expander.isRunning() || expander.isPending()))
		{
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(intent != null)
		{
			final String action = intent.getAction();
			
			if(ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
		
				// A missing or empty filename ends with ERROR_LOADING and an error broadcast
				// carrying that filename, or no filename if it was null.
				if(filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

					// A cancel that arrives during the read sends this down the CANCELLED_LOADING
					// branch, even if a playlist was read.
					if(!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled()))
					{
						if(playlist != null)
						{
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is replaced before the broadcast goes out, so
							// receivers calling getCurrentPlaylist get the new one.
							currentPlaylist = playlist;
							i.putExtra(EXTRA_FILENAME, filename);
							i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(i);
						}
						else
						{
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Here status holds what loadPlaylist set, such as STALE, NOT_FOUND or
							// ERROR_LOADING.
							i.putExtra(EXTRA_STATUS, status.name());
							i.putExtra(EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(i);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			}
			else if(ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Works on a local copy so that a later change to the static field does not affect
				// this expansion.
				final Playlist sourcePlaylist = currentPlaylist;
				
				if(sourcePlaylist != null)
				{
					Playlist playlist = null;
					final String playlistId = sourcePlaylist.id;
					// Callers must supply all four array ids; a missing extra gives 0, which
					// getStringArray rejects with Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// True only when the extra is set and the filename is not empty; a null
					// filename still passes here, and savePlaylist then reports ERROR_SAVING.
					final boolean savePlaylist = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if(!cancelled)
					{
						if(sourcePlaylist != null)
						{
							final Resources res = getResources();

							if(res != null)
							{
								// Kept in the field so that CANCEL or onDestroy can cancel it
								// while expand runs.
								expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);

								if(expander != null)
								{
									final String[] files = res.getStringArray(filesResId);
									final String[] titles = res.getStringArray(titlesResId);
									final String[] descriptions = res.getStringArray(descriptionsResId);
									final String[] trackTypes = res.getStringArray(trackTypesResId);
									expander.author = sourcePlaylist.author;
									expander.imageUrl = sourcePlaylist.imageUrl;
									expander.description = sourcePlaylist.description;
									expander.link = sourcePlaylist.link;
									playlist = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
								}
							}
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					
					// A cancelled expander leads to CANCELLED_EXPANDING even if expand returned a
					// playlist.
					if(expander == null || !expander.isCancelled())
					{
						if(playlist != null)
						{
							setStatus(PlaylistStatus.EXPANDED);
							AudioService.onPlaylistExpanded(playlist);
							
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(i);
							
							// The save comes after the EXPANDED broadcast, so listeners see
							// EXPANDED first and then SAVING and SAVED or ERROR_SAVING.
							if(savePlaylist)
							{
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
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if(ACTION_SAVE.equals(action))
			{
				// Saves whatever playlist is current; savePlaylist reports ERROR_SAVING when there
				// is none or the filename is null or empty.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final Playlist playlist = currentPlaylist;
				savePlaylist(playlist, filename);
			}
			else if(ACTION_CANCEL.equals(action))
			{
				// cancellation is handled in onStartCommand so it can interrupt the running work
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null)
		{
			final String action = intent.getAction();
			
			if(ACTION_CANCEL.equals(action))
			{
				cancelled = true;

				// A write in progress is never marked cancelled.
				if(loader != null && status != PlaylistStatus.SAVING)
				{
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if(expander != null)
				{
					expander.cancel();
				}

				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Returns the playlist only when the read succeeds and its timestamp is within the age limit;
	 * otherwise it returns null with status set to STALE, NOT_FOUND or ERROR_LOADING, or left at
	 * LOADING if the read was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();

		if(loader != null)
		{
			try
			{
				// The time is taken before the read, so a slow read does not add to the file's
				// age.
				final long nowMillisecs = System.currentTimeMillis();
				loader.read(this, filename);

				if(!(loader.isCancelled() || loader.isFailed()))
				{
					final long ageMillisecs = nowMillisecs - loader.timestamp;

					// && binds tighter than ||. Example: limit 86400000 and timestamp 1000 ms ago
					// gives age 1000, so FRESH; a future timestamp gives a negative age, so STALE
					// unless the limit is 0 or less.
					if(maxAgeMillisecs <= 0 || ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)
					{
						result = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if(loader.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch(FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}
	
	/**
	 * Updates the field and the preferences together, so the value in broadcasts and in getStatus
	 * stays in step.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}
	
	/**
	 * Any path that does not finish the write ends in ERROR_SAVING and an error broadcast: a null
	 * playlist, a null or empty filename, or an IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		boolean saved = false;
		
		if(playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			// Replaces the field with a loader that wraps the playlist, so onStartCommand and
			// onDestroy now see the writer.
			loader = new Playlist.PlaylistLoader(playlist);
			
			if(loader != null)
			{
				try
				{
					loader.write(this, filename);
					saved = true;
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
			
		if(!saved)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	private void saveStatus(String key, PlaylistStatus value)
	{
		SharedPreferences prefs = getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
		
		if(prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			
			if(prefsEditor != null)
			{
				prefsEditor.putString(key, value.name());
				// commit writes synchronously on the calling thread, so the new status is stored
				// before the broadcast that follows.
				prefsEditor.commit();
			}
		}
	}
	
	private void broadcastPlaylistSaved(String filename)
	{
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(i);
	}
	
	/**
	 * Callers set the status first, because the broadcast reports the current status; the filename
	 * and playlist id are attached only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		
		if(filename != null)
		{
			i.putExtra(EXTRA_FILENAME, filename);
		}
		
		if(playlistId != null)
		{
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcaster.sendBroadcast(i);
	}
}
