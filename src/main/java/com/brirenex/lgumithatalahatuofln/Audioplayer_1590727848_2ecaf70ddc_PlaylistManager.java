/*
 * A background service that loads a playlist from a named file, expands the loaded playlist from
 * four string-array resources, and writes it back to a file. It handles one intent at a time on
 * its worker thread. Every step records a status through setStatus, which keeps it in a field and
 * also persists it to shared preferences, so the static helpers can report progress from any
 * context. The current playlist lives in a static field: LOAD and EXPAND replace it, while EXPAND
 * and SAVE read it. Outcomes are sent as local broadcasts, and a CANCEL intent is acted on in
 * onStartCommand, before it is queued, by flagging the running tasks.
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

public class Audioplayer_1590727848_2ecaf70ddc_PlaylistManager
  extends IntentService
{
  /**
   * Static, so a playlist stored by one LOAD stays visible to later EXPAND and SAVE intents in the
   * same process, even after this service instance is destroyed and recreated.
   */
  private static Playlist loadedPlaylist;
  /**
   * Volatile because the worker thread assigns it, while onStartCommand and onDestroy read and
   * cancel it on the main thread.
   */
  private volatile Playlist.PlaylistExpander expansionTask;
  private volatile Playlist.PlaylistLoader fileTask;
  private LocalBroadcastManager broadcaster;
  /**
   * Set only by a CANCEL intent, and nothing in this class resets it, so each later LOAD or EXPAND
   * handled by this instance ends in a cancelled status.
   */
  private volatile boolean cancelled;
  /**
   * In-memory copy of the persisted status; broadcastError and the not-loaded broadcast send its
   * name, so it must be set before they run.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Audioplayer_1590727848_2ecaf70ddc_PlaylistManager()
  {
    super("Audioplayer_1590727848_2ecaf70ddc_PlaylistManager");
  }
  
  /**
   * Builds a LOAD intent with a max age of 0, which turns off the staleness check so a saved file
   * of any age is accepted.
   */
  static Intent createLoadIntent(Context localContext, String paramString)
  {
    Intent localIntent = new Intent("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727848_2ecaf70ddc.PlaylistManager.action.LOAD", null, localContext, Audioplayer_1590727848_2ecaf70ddc_PlaylistManager.class);
    localIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", paramString);
    localIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }
  
  /**
   * Returns the parsed playlist, or null when the file is stale, missing, unreadable, failed or
   * cancelled. Each of these outcomes sets a status except cancellation, which leaves LOADING in
   * place for onHandleIntent to detect.
   */
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    this.fileTask = new Playlist.PlaylistLoader();
    Playlist.PlaylistLoader localLoader = this.fileTask;
    if (localLoader == null) {
      return null;
    }
    PlaylistStatus localStatus;
    try
    {
      // The time is taken before the read, so the file's age is measured from the start of
      // loading.
      long l = System.currentTimeMillis();
      this.fileTask.read(this, paramString);
      if ((!this.fileTask.isCancelled()) && (!this.fileTask.isFailed()))
      {
        // a max age of zero or less disables the staleness check
        long age = l - this.fileTask.timestamp;
        // For example, with a max age of 86400000 and a file stamped 90000000 ms before the read,
        // the age exceeds the limit and the result is STALE. A timestamp later than now gives a
        // negative age, which also counts as stale.
        if ((paramLong > 0L) && ((age < 0L) || (age > paramLong)))
        {
          setStatus(PlaylistStatus.STALE);
          return null;
        }
        Playlist localPlaylist = this.fileTask.createPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
        AudioService.onPlaylistLoaded(localPlaylist);
        return localPlaylist;
      }
      // A cancelled read reaches this point without a failure, so the status stays LOADING.
      if (this.fileTask.isFailed()) {
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
      return null;
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      localStatus = PlaylistStatus.NOT_FOUND;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      localStatus = PlaylistStatus.ERROR_LOADING;
    }
    setStatus(localStatus);
    return null;
  }
  
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    // Reads the same preferences file that saveStatus writes, under the key "STATUS"; mode 0 is
    // private mode.
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727848_2ecaf70ddc.PlaylistManager", 0);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS"))) {
      // Enum.valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
      // name.
      return PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return PlaylistStatus.UNKNOWN;
  }
  
  public static String getActionPrefix()
  {
    return "com.brirenex.lgumithatalahatuofln.Audioplayer_1590727848_2ecaf70ddc.PlaylistManager.";
  }
  
  static void setLoadedPlaylist(Playlist paramPlaylist)
  {
    loadedPlaylist = paramPlaylist;
  }
  
  /**
   * Writes the playlist through a PlaylistLoader that wraps it. A null playlist or a null or empty
   * file name fails at once with ERROR_SAVING and an error broadcast, and no loader is created.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist == null) || (paramString == null) || ("".equals(paramString)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(paramString, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    this.fileTask = new Playlist.PlaylistLoader(paramPlaylist);
    if (this.fileTask == null) {
      return;
    }
    try
    {
      this.fileTask.write(this, paramString);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(paramString);
      return;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(paramString, null);
    }
  }
  
  /**
   * Every status change goes through here, so the field and the persisted copy move together;
   * callers set the status before broadcasting because broadcastError reads the field.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    saveStatus("STATUS", paramPlaylistStatus);
  }
  
  private void broadcastPlaylistSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727848_2ecaf70ddc.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", paramString);
    this.broadcaster.sendBroadcast(localIntent);
  }
  
  private void saveStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727848_2ecaf70ddc.PlaylistManager", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        // commit writes synchronously, so a readStatus call from another component sees the new
        // status once this returns.
        localEditor.commit();
        return;
      }
    }
  }
  
  /**
   * The second argument is a playlist id; each null argument is left out of the intent, while the
   * current status is always included.
   */
  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727848_2ecaf70ddc.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS", this.status.name());
    if (paramString1 != null) {
      localIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", paramString1);
    }
    if (paramString2 != null) {
      localIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    }
    this.broadcaster.sendBroadcast(localIntent);
  }
  
  static Playlist getLoadedPlaylist()
  {
    return loadedPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localStatus = readStatus(paramContextWrapper);
    return (localStatus == PlaylistStatus.LOADING) || (localStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localStatus = readStatus(paramContextWrapper);
    return (localStatus == PlaylistStatus.SAVING) || (localStatus == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcaster = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // An in-progress read or write is marked cancelled unless the status is SAVING, so a save that
    // is under way is not cut short when the service stops.
    if ((this.status != PlaylistStatus.SAVING) && (this.fileTask != null) && ((this.fileTask.isReading()) || (this.fileTask.isWriting()))) {
      this.fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.expansionTask != null) && ((this.expansionTask.isRunning()) || (this.expansionTask.isPending()))) {
      this.expansionTask.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent == null) {
      return;
    }
    String str = paramIntent.getAction();
    if ("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727848_2ecaf70ddc.PlaylistManager.action.LOAD".equals(str))
    {
      setStatus(PlaylistStatus.LOADING);
      String localFileName = paramIntent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");
      // The default of 86400000 ms (24 × 60 × 60 × 1000, one day) applies only when the extra is
      // absent; createLoadIntent always supplies 0.
      long l = paramIntent.getLongExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((localFileName == null) || ("".equals(localFileName)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(localFileName, null);
        return;
      }
      Playlist localPlaylist = loadPlaylist(localFileName, l);
      // Cancellation can come from the instance flag or from either task's own state, all of which
      // onStartCommand or onDestroy may set while the load runs.
      if ((!this.cancelled) && ((this.fileTask == null) || (!this.fileTask.isCancelled())) && ((this.expansionTask == null) || (!this.expansionTask.isCancelled())))
      {
        if (localPlaylist == null)
        {
          Intent localIntent = new Intent();
          localIntent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727848_2ecaf70ddc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          localIntent.addCategory("android.intent.category.DEFAULT");
          localIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS", this.status.name());
          localIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", localFileName);
          this.broadcaster.sendBroadcast(localIntent);
        }
        else
        {
          Intent localIntent = new Intent();
          localIntent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727848_2ecaf70ddc.PlaylistManager.broadcast.PLAYLIST_LOADED");
          localIntent.addCategory("android.intent.category.DEFAULT");
          // The shared playlist is replaced only on a successful, uncancelled load; a failed load
          // leaves the previous one in place.
          loadedPlaylist = localPlaylist;
          localIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", localFileName);
          localIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", localPlaylist.id);
          this.broadcaster.sendBroadcast(localIntent);
        }
        return;
      }
      setStatus(PlaylistStatus.CANCELLED_LOADING);
      broadcastError(localFileName, null);
      return;
    }
    if ("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727848_2ecaf70ddc.PlaylistManager.action.EXPAND".equals(str))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // EXPAND works on whatever LOAD, an earlier EXPAND or setLoadedPlaylist last stored, and
      // fails with ERROR_EXPANDING if nothing is stored.
      Playlist localPlaylist = loadedPlaylist;
      if (localPlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String localId = localPlaylist.id;
      // A missing resource-id extra yields 0, which is then passed straight to getStringArray.
      int i = paramIntent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID", 0);
      int j = paramIntent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID", 0);
      int k = paramIntent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int m = paramIntent.getIntExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String localFileName = paramIntent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME");
      // A null file name passes the empty-string test, and savePlaylist later rejects it with
      // ERROR_SAVING.
      boolean bool = (!"".equals(localFileName)) && (paramIntent.getBooleanExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
      Playlist localExpanded = null;
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, localPlaylist.id);
        return;
      }
      else if (localPlaylist != null)
      {
        Resources localResources = getResources();
        if (localResources != null)
        {
          this.expansionTask = new Playlist.PlaylistExpander(localPlaylist.id, localPlaylist.title);
          if (this.expansionTask != null)
          {
            String[] arrayOfString1 = localResources.getStringArray(i);
            String[] arrayOfString2 = localResources.getStringArray(j);
            String[] arrayOfString3 = localResources.getStringArray(k);
            String[] arrayOfString4 = localResources.getStringArray(m);
            Playlist.PlaylistExpander localExpander = this.expansionTask;
            localExpander.link = localPlaylist.link;
            localExpander.author = localPlaylist.author;
            localExpander.description = localPlaylist.description;
            localExpander.imageUrl = localPlaylist.imageUrl;
            localExpanded = localExpander.expand(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).getPlaylist();
          }
        }
      }
      // The expander can be cancelled from the main thread while expand runs, so its flag is
      // checked again after it returns.
      if ((this.expansionTask != null) && (this.expansionTask.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, localId);
        return;
      }
      if (localExpanded != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.onPlaylistExpanded(localExpanded);
        if (localExpanded != null)
        {
          Intent localIntent = new Intent();
          localIntent.setAction("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727848_2ecaf70ddc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          localIntent.addCategory("android.intent.category.DEFAULT");
          // The expanded playlist replaces the shared one, so a later SAVE writes the expanded
          // version.
          loadedPlaylist = localExpanded;
          localIntent.putExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", localExpanded.id);
          this.broadcaster.sendBroadcast(localIntent);
        }
        // Saving runs only after EXPANDED has been set and broadcast, so listeners receive the
        // expansion result before any save status.
        if (bool) {
          savePlaylist(localExpanded, localFileName);
        }
        return;
      }
      setStatus(PlaylistStatus.ERROR_EXPANDING);
      broadcastError(null, localId);
      return;
    }
    if ("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727848_2ecaf70ddc.PlaylistManager.action.SAVE".equals(str))
    {
      // savePlaylist sets SAVING again, or ERROR_SAVING if it rejects its arguments.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(loadedPlaylist, paramIntent.getStringExtra("com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME"));
      return;
    }
    "com.brirenex.lgumithatalahatuofln.Audioplayer_1590727848_2ecaf70ddc.PlaylistManager.action.CANCEL".equals(str);
  }
  
  /**
   * Runs on the main thread before the intent is queued, so CANCEL can reach a load or expansion
   * that the worker thread is running. Unless the status is SAVING, the file task is forced to
   * CANCELLED, so a write in progress continues.
   */
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    if (paramIntent != null)
    {
      String str = paramIntent.getAction();
      if ("com.brirenex.lgumithatalahatuofln.Audioplayer_1590727848_2ecaf70ddc.PlaylistManager.action.CANCEL".equals(str))
      {
        this.cancelled = true;
        if ((this.fileTask != null) && (this.status != PlaylistStatus.SAVING)) {
          this.fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expansionTask != null) {
          this.expansionTask.cancel();
        }
        stopSelf();
      }
    }
    // The CANCEL intent is still passed on and queued, and onHandleIntent takes no action on it.
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
