/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while a CANCEL request is handled earlier, on the main thread, in onStartCommand. Each step
 * records its progress through setStatus, which keeps the volatile field and a SharedPreferences
 * entry under "STATUS" in step, so the static helpers such as getStatus can read it from any
 * ContextWrapper. Results go out as local broadcasts. The loaded or expanded playlist is kept in a
 * static field shared by every instance, and EXPAND and SAVE read it, so they act on whatever the
 * latest load or expand left there. Cancellation sets a volatile flag and marks the loader and
 * expander cancelled, and onHandleIntent checks these after each piece of work returns.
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

public class Audioplayer_1590732002_d797d1e42c_PlaylistManager extends IntentService
{
  /**
   * Used both as the SharedPreferences file name for the status and, with a trailing dot, as the
   * value getPrefix returns.
   */
  private static final String PREFS_NAME = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590732002_d797d1e42c.PlaylistManager";

  /**
   * Static, so it outlives any one service instance. It is replaced only after a successful load
   * or expand, just before the matching broadcast, or through setPlaylist.
   */
  private static Playlist currentPlaylist;
  private LocalBroadcastManager broadcastManager;
  /**
   * The loader, expander and status fields are volatile because onStartCommand and onDestroy read
   * and change them on the main thread while onHandleIntent uses them on the worker thread.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Set by a CANCEL request in onStartCommand. It is read after each load returns and before each
   * expand starts.
   */
  private volatile boolean cancelled;

  public Audioplayer_1590732002_d797d1e42c_PlaylistManager() {
    super("Audioplayer_1590732002_d797d1e42c_PlaylistManager");
  }

  /**
   * The max age is set to 0, which turns off the staleness check in loadPlaylist, so this
   * factory's loads accept a playlist of any age.
   */
  static Intent createLoadIntent(Context context, String fileName) {
    Intent intent = new Intent("com.brirenex.lgumithatalahatuofln.Audioplayer_1590732002_d797d1e42c.PlaylistManager.action.LOAD",
        null, context, Audioplayer_1590732002_d797d1e42c_PlaylistManager.class);
    intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Needs a non-null playlist and a non-empty file name. If either is missing, or write throws
   * IOException, the status becomes ERROR_SAVING and an error broadcast carries the file name,
   * which may be null.
   */
  private void savePlaylist(Playlist playlist, String fileName) {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName))) {
      setStatus(PlaylistStatus.SAVING);
      // The loader now wraps the playlist being written. onStartCommand and onDestroy leave it
      // alone while the status is SAVING, so a running write is allowed to finish.
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null) {
        return;
      }
      try {
        this.loader.write(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(fileName);
        return;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }

  /**
   * Returns null when the load is cancelled, fails, is stale or hits an I/O error. A cancelled
   * load leaves the status unchanged, so it stays LOADING; a failed one sets ERROR_LOADING.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
    Playlist playlist = null;
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null) {
      PlaylistStatus errorStatus;
      try {
        // The time is taken before the read, so the age is measured from the start of the read.
        // Example: with a timestamp 90,000,000 ms before now and a max age of 86,400,000, the age
        // is 90,000,000, which is over the limit, so the result is STALE.
        long now = System.currentTimeMillis();
        this.loader.read(this, fileName);
        if ((!this.loader.isCancelled()) && (!this.loader.isFailed())) {
          long age = now - this.loader.timestamp;
          // a positive max age rejects playlists older than it (or dated in the future)
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis))) {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.loader.createPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService gets the playlist here, before onHandleIntent stores it in
          // currentPlaylist and sends the LOADED broadcast.
          AudioService.onPlaylistLoaded(playlist);
        } else if (this.loader.isFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
      }
      catch (FileNotFoundException e) {
        // FileNotFoundException is a subclass of IOException, so it has to be caught first to get
        // NOT_FOUND rather than ERROR_LOADING.
        errorStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        errorStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(errorStatus);
    }
    return playlist;
  }

  /**
   * commit writes synchronously, so once this returns, getStatus on another thread already sees
   * the new value.
   */
  private void setStatus(PlaylistStatus newStatus) {
    this.status = newStatus;
    storeStatus("STATUS", newStatus);
  }

  private void broadcastSaved(String fileName) {
    Intent intent = new Intent();
    intent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590732002_d797d1e42c.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(intent);
  }

  /**
   * Mode 0 is Context.MODE_PRIVATE, and getStatus uses the same file name and mode.
   */
  private void storeStatus(String key, PlaylistStatus value)
  {
    SharedPreferences preferences = getSharedPreferences(PREFS_NAME, 0);
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString(key, value.name());
        editor.commit();
      }
    }
  }

  public static String getPrefix() { return PREFS_NAME + ".";
  }

  static void setPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  static Playlist getPlaylist() {
    return currentPlaylist;
  }

  /**
   * The STATUS extra is read from the current status, so callers must call setStatus before this
   * to report the right reason.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590732002_d797d1e42c.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null) {
      intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      intent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcastManager.sendBroadcast(intent);
  }

  static boolean isExpanding(ContextWrapper wrapper)
  {
    return getStatus(wrapper) == PlaylistStatus.EXPANDING;
  }

  /**
   * Returns UNKNOWN when nothing has been stored yet. valueOf throws IllegalArgumentException if
   * the stored string is not the name of a constant.
   */
  static PlaylistStatus getStatus(ContextWrapper wrapper) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = wrapper.getSharedPreferences(PREFS_NAME, 0);
    if ((preferences != null) && (preferences.contains("STATUS"))) {
      result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return result;
  }

  /**
   * EXPANDING counts as loading here.
   */
  static boolean isLoading(ContextWrapper wrapper) {
    PlaylistStatus current = getStatus(wrapper);
    return (current == PlaylistStatus.LOADING) || (current == PlaylistStatus.EXPANDING);
  }

  /**
   * EXPANDING also counts as saving here.
   */
  static boolean isSaving(ContextWrapper wrapper) {
    PlaylistStatus current = getStatus(wrapper);
    return (current == PlaylistStatus.SAVING) || (current == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Every broadcast method uses this manager. IntentService calls onCreate before
    // onHandleIntent, so it is already set when they run.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // A loader that is still reading or writing is marked cancelled unless a save is in progress.
    // A running or pending expander is also cancelled.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isReading()) || (this.loader.isWriting()))) {
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    // A null intent is ignored and leaves the status as it was.
    if (intent != null) {
      String action = intent.getAction();
      String fileName;
      if ("com.brirenex.lgumithatalahatuofln.Audioplayer_1590732002_d797d1e42c.PlaylistManager.action.LOAD".equals(action)) {
        // LOADING is stored before the file name is checked, so an empty name goes LOADING, then
        // ERROR_LOADING.
        setStatus(PlaylistStatus.LOADING);
        fileName = intent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");
        // If the extra is missing, the max age is 86,400,000 ms, which is 24 hours. A value of 0
        // or less skips the age check.
        long maxAgeMillis = intent.getLongExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((fileName == null) || ("".equals(fileName))) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
        } else {
          Playlist loaded = loadPlaylist(fileName, maxAgeMillis);
          // The flag is checked first. A load that ends after a CANCEL reports CANCELLED_LOADING
          // and leaves currentPlaylist as it was, even if loadPlaylist already set FRESH.
          if (this.cancelled) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(fileName, null);
          } else if (((this.loader == null) || (!this.loader.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled()))) {
            if (loaded != null) {
              if (loaded != null) {
                Intent loadedIntent = new Intent();
                loadedIntent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590732002_d797d1e42c.PlaylistManager.broadcast.PLAYLIST_LOADED");
                loadedIntent.addCategory("android.intent.category.DEFAULT");
                // Stored before sending, so receivers that call getPlaylist get the new playlist.
                currentPlaylist = loaded;
                loadedIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", fileName);
                loadedIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", loaded.id);
                this.broadcastManager.sendBroadcast(loadedIntent);
              }
            } else {
              Intent notLoadedIntent = new Intent();
              notLoadedIntent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590732002_d797d1e42c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              notLoadedIntent.addCategory("android.intent.category.DEFAULT");
              // Carries the status that explains the null result: STALE, NOT_FOUND or
              // ERROR_LOADING.
              notLoadedIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS", this.status.name());
              notLoadedIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", fileName);
              this.broadcastManager.sendBroadcast(notLoadedIntent);
            }
          } else {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(fileName, null);
          }
        }
      } else if ("com.brirenex.lgumithatalahatuofln.Audioplayer_1590732002_d797d1e42c.PlaylistManager.action.EXPAND".equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // EXPAND needs an earlier load, expand or setPlaylist. Without one, it ends in
        // ERROR_EXPANDING with no file name or id.
        Playlist current = currentPlaylist;
        if (current != null) {
          String playlistId = current.id;
          // Each resource id defaults to 0 when its extra is missing. The four arrays go to expand
          // in the order files, titles, descriptions, track types.
          int filesResId = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          fileName = intent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");
          // An empty file name turns off the save. A null name still passes this test, and
          // savePlaylist then rejects it with ERROR_SAVING.
          boolean saveAfterExpanding = (!"".equals(fileName)) && (intent.getBooleanExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
          Playlist expanded = null;
          if (this.cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, current.id);
            return;
          } else if (current != null) {
            Resources resources = getResources();
            if (resources != null) {
              // The expander takes the current playlist's id and title, and the author,
              // description, link and image URL are copied onto it before expand runs.
              this.expander = new Playlist.PlaylistExpander(current.id, current.title);
              if (this.expander != null) {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                this.expander.author = current.author;
                this.expander.description = current.description;
                this.expander.link = current.link;
                this.expander.imageUrl = current.imageUrl;
                expanded = this.expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
              }
            }
          }
          // A cancellation that happened during expand wins over any result and reports the id
          // captured before expanding.
          if ((this.expander != null) && (this.expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (expanded != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService receives the expanded playlist before currentPlaylist is replaced.
            AudioService.onPlaylistExpanded(expanded);
            if (expanded != null) {
              Intent expandedIntent = new Intent();
              expandedIntent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590732002_d797d1e42c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              expandedIntent.addCategory("android.intent.category.DEFAULT");
              currentPlaylist = expanded;
              expandedIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
              this.broadcastManager.sendBroadcast(expandedIntent);
            }
            // The save runs after the EXPANDED broadcast, so the status then moves on to SAVING
            // and ends as SAVED or ERROR_SAVING.
            if (saveAfterExpanding)
              savePlaylist(expanded, fileName);
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if ("com.brirenex.lgumithatalahatuofln.Audioplayer_1590732002_d797d1e42c.PlaylistManager.action.SAVE".equals(action)) {
        // The SAVE action writes whatever currentPlaylist holds. If nothing was loaded,
        // savePlaylist sets ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME"));
      }
      else
        "com.brirenex.lgumithatalahatuofln.Audioplayer_1590732002_d797d1e42c.PlaylistManager.action.CANCEL".equals(action);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // This runs on the main thread before the intent is queued, so a CANCEL acts on work that is
    // already running. The loader is not cancelled during a save. The CANCEL intent is still
    // passed to super, where onHandleIntent gives it no work.
    if ((intent != null) && ("com.brirenex.lgumithatalahatuofln.Audioplayer_1590732002_d797d1e42c.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
      this.cancelled = true;
      if ((this.loader != null) && (this.status != PlaylistStatus.SAVING)) {
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
