/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. Every step goes through setStatus, which
 * keeps the status both in a field and in SharedPreferences, so the static readStatus helpers can
 * be polled from elsewhere. A load stores its result in the static currentPlaylist. Expand and
 * save then work on that playlist, and expand can save its result afterwards. Cancel intents are
 * handled in onStartCommand on the main thread, which marks the volatile loader and expander as
 * cancelled while the worker thread checks them.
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

public class Audioplayer_1590731342_ae0f109ecc_PlaylistManager
  extends IntentService
{
  private static final String ACTION_SAVE = "com.exampledev.lgumithatalahatuofln.Audioplayer_1590731342_ae0f109ecc.PlaylistManager.action.SAVE";
  private static final String ACTION_EXPAND = "com.exampledev.lgumithatalahatuofln.Audioplayer_1590731342_ae0f109ecc.PlaylistManager.action.EXPAND";
  private static final String ACTION_LOAD = "com.exampledev.lgumithatalahatuofln.Audioplayer_1590731342_ae0f109ecc.PlaylistManager.action.LOAD";
  /**
   * A value of zero or less turns off the age check; when the extra is absent, onHandleIntent uses
   * 86400000 ms, which is 24 hours.
   */
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.exampledev.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_FILENAME = "com.exampledev.lgumithatalahatuofln.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.exampledev.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  private static final String ACTION_CANCEL = "com.exampledev.lgumithatalahatuofln.Audioplayer_1590731342_ae0f109ecc.PlaylistManager.action.CANCEL";
  /**
   * These are written on the worker thread and read by onStartCommand and onDestroy on the main
   * thread, so they are volatile and cancellation reaches the current instance.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private LocalBroadcastManager broadcastManager;
  private static final String FILES_ARRAY_RES_ID_STR = "com.exampledev.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID";
  private static final String TITLES_ARRAY_RES_ID_STR = "com.exampledev.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID";
  private static final String DESCRIPTIONS_ARRAY_RES_ID_STR = "com.exampledev.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String TRACK_TYPES_ARRAY_RES_ID_STR = "com.exampledev.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  /**
   * This is static, so it outlives service instances; a successful load or expand sets it, and
   * expand and save read it.
   */
  private static Playlist currentPlaylist;
  /**
   * It is only ever set to true, in onStartCommand; a new service instance starts with false.
   */
  private volatile boolean cancelled;
  /**
   * broadcastError and the not-loaded broadcast read this field, so setStatus must run before they
   * do.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Audioplayer_1590731342_ae0f109ecc_PlaylistManager()
  {
    super("Audioplayer_1590731342_ae0f109ecc_PlaylistManager");
  }
  
  /**
   * A max age of 0 skips the staleness check in loadPlaylist, so a file of any age is accepted.
   */
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent(ACTION_LOAD, null, paramContext, Audioplayer_1590731342_ae0f109ecc_PlaylistManager.class);
    localIntent.putExtra(EXTRA_FILENAME, paramString);
    localIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return localIntent;
  }
  
  /**
   * Returns null when loading is cancelled, fails, the file is missing or stale, or an IOException
   * occurs. Only a successful load sets FRESH and notifies AudioService. A cancelled loader sets
   * no status here, so LOADING stays in place; a failed one sets ERROR_LOADING.
   */
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    Playlist localPlaylist = null;
    loader = new Playlist.PlaylistLoader();
    if (loader != null)
    {
      try
      {
        // The current time is taken before reading, so the file's age is measured from the start
        // of the read.
        long l1 = System.currentTimeMillis();
        loader.read(this, paramString);
        if (loader.isCancelled()) {
          return localPlaylist;
        }
        if (loader.isFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          return localPlaylist;
        }
        // Example: now is 1,000,000 and timestamp is 900,000, so the age is 100,000; with a max of
        // 86,400,000 it passes. A negative age, where the timestamp lies in the future, also
        // counts as stale.
        long l2 = l1 - loader.timestamp;
        if ((paramLong > 0L) && ((l2 < 0L) || (l2 > paramLong)))
        {
          setStatus(PlaylistStatus.STALE);
          return null;
        }
        localPlaylist = loader.createPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
        AudioService.onPlaylistLoaded(localPlaylist);
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        // FileNotFoundException is a subclass of IOException, so it must be caught first, or a
        // missing file would be reported as ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
        return localPlaylist;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
      return localPlaylist;
    }
    return null;
  }
  
  /**
   * Reads the status that persistStatus stored, so it works without a running service instance. It
   * returns UNKNOWN when no STATUS key exists, and valueOf throws IllegalArgumentException if the
   * stored text is not an enum constant.
   */
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.exampledev.lgumithatalahatuofln.Audioplayer_1590731342_ae0f109ecc.PlaylistManager", 0);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS"))) {
      localPlaylistStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return localPlaylistStatus;
  }
  
  /**
   * Returns the common start of the action and broadcast strings; the extra keys use a shorter
   * prefix.
   */
  public static String getPrefix()
  {
    return "com.exampledev.lgumithatalahatuofln.Audioplayer_1590731342_ae0f109ecc.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }
  
  /**
   * A null or empty filename skips the write and goes straight to ERROR_SAVING plus an error
   * broadcast. An IOException falls through to the same tail, and only a successful write returns
   * early.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
    {
      setStatus(PlaylistStatus.SAVING);
      // SAVING is set before loader is replaced, so a cancel or onDestroy during the write sees
      // SAVING and leaves this loader running.
      loader = new Playlist.PlaylistLoader(paramPlaylist);
      if (loader == null) {
        return;
      }
      try
      {
        loader.write(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(paramString);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(paramString, null);
  }
  
  /**
   * commit() writes synchronously on the worker thread, so readStatus called from elsewhere sees
   * the new value as soon as this returns.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    status = paramPlaylistStatus;
    persistStatus("STATUS", paramPlaylistStatus);
  }
  
  private void broadcastSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.exampledev.lgumithatalahatuofln.Audioplayer_1590731342_ae0f109ecc.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.exampledev.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", paramString);
    broadcastManager.sendBroadcast(localIntent);
  }
  
  private void persistStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.exampledev.lgumithatalahatuofln.Audioplayer_1590731342_ae0f109ecc.PlaylistManager", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        localEditor.commit();
      }
    }
  }
  
  /**
   * Either argument may be null and is then left out of the broadcast; the STATUS extra comes from
   * the current field.
   */
  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.exampledev.lgumithatalahatuofln.Audioplayer_1590731342_ae0f109ecc.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.exampledev.lgumithatalahatuofln.PlaylistManager.extra.STATUS", status.name());
    if (paramString1 != null) {
      localIntent.putExtra("com.exampledev.lgumithatalahatuofln.PlaylistManager.extra.FILENAME", paramString1);
    }
    if (paramString2 != null) {
      localIntent.putExtra("com.exampledev.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    }
    broadcastManager.sendBroadcast(localIntent);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  /**
   * EXPANDING counts here and in isSaving too, so while an expand runs, both report busy.
   */
  static boolean isLoading(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSaving(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // The broadcast helpers depend on this; onCreate runs before any intent is handled.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A write is not interrupted while status is SAVING; any other read or write in progress is
    // marked cancelled, and so is a pending or running expander.
    if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isReading()) || (loader.isWriting()))) {
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
      expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent == null) {
      return;
    }
    String str1 = paramIntent.getAction();
    String str2;
    if (ACTION_LOAD.equals(str1))
    {
      // LOADING is persisted before reading, so isLoading reports true for the whole load.
      setStatus(PlaylistStatus.LOADING);
      str2 = paramIntent.getStringExtra(EXTRA_FILENAME);
      long l = paramIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
      if ((str2 != null) && (!"".equals(str2)))
      {
        Playlist localPlaylist2 = loadPlaylist(str2, l);
        // This check runs whatever loadPlaylist returned, because a cancelled load leaves LOADING
        // in place. A cancel flag left over from an earlier request, or an expander cancelled
        // during an earlier expand, also ends the load here.
        if ((cancelled) || (((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled()))))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(str2, null);
          return;
        }
        if (localPlaylist2 != null)
        {
          if (localPlaylist2 != null)
          {
            Intent localIntent4 = new Intent();
            localIntent4.setAction("com.exampledev.lgumithatalahatuofln.Audioplayer_1590731342_ae0f109ecc.PlaylistManager.broadcast.PLAYLIST_LOADED");
            localIntent4.addCategory("android.intent.category.DEFAULT");
            // currentPlaylist is replaced before the broadcast, so receivers that call
            // getCurrentPlaylist get the new playlist.
            currentPlaylist = localPlaylist2;
            localIntent4.putExtra(EXTRA_FILENAME, str2);
            localIntent4.putExtra("com.exampledev.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", localPlaylist2.id);
            broadcastManager.sendBroadcast(localIntent4);
          }
          return;
        }
        Intent localIntent3 = new Intent();
        localIntent3.setAction("com.exampledev.lgumithatalahatuofln.Audioplayer_1590731342_ae0f109ecc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        localIntent3.addCategory("android.intent.category.DEFAULT");
        // The status here is STALE, NOT_FOUND or ERROR_LOADING.
        localIntent3.putExtra("com.exampledev.lgumithatalahatuofln.PlaylistManager.extra.STATUS", status.name());
        localIntent3.putExtra(EXTRA_FILENAME, str2);
        broadcastManager.sendBroadcast(localIntent3);
        return;
      }
      // A null or empty filename gives ERROR_LOADING without creating a loader.
      setStatus(PlaylistStatus.ERROR_LOADING);
      broadcastError(str2, null);
      return;
    }
    if (ACTION_EXPAND.equals(str1))
    {
      setStatus(PlaylistStatus.EXPANDING);
      Playlist localPlaylist3 = currentPlaylist;
      if (localPlaylist3 != null)
      {
        String str3 = localPlaylist3.id;
        // An absent extra gives 0, which is not a valid resource id, so getStringArray would throw
        // Resources.NotFoundException.
        int i = paramIntent.getIntExtra(FILES_ARRAY_RES_ID_STR, 0);
        int j = paramIntent.getIntExtra(TITLES_ARRAY_RES_ID_STR, 0);
        int k = paramIntent.getIntExtra(DESCRIPTIONS_ARRAY_RES_ID_STR, 0);
        int m = paramIntent.getIntExtra(TRACK_TYPES_ARRAY_RES_ID_STR, 0);
        String str4 = paramIntent.getStringExtra(EXTRA_FILENAME);
        // A null filename passes this test, since "".equals(null) is false; if saving is
        // requested, savePlaylist then rejects it with ERROR_SAVING.
        boolean bool = (!"".equals(str4)) && (paramIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
        Playlist localPlaylist1 = null;
        Resources localResources;
        String[] arrayOfString1;
        String[] arrayOfString2;
        String[] arrayOfString3;
        String[] arrayOfString4;
        // The cancel flag is checked once, before expanding. A cancel that arrives during the
        // expansion is caught instead by the expander check below.
        if (!cancelled)
        {
          if (localPlaylist3 != null)
          {
            localResources = getResources();
            if (localResources != null)
            {
              expander = new Playlist.PlaylistExpander(localPlaylist3.id, localPlaylist3.title);
              if (expander != null)
              {
                arrayOfString1 = localResources.getStringArray(i);
                arrayOfString2 = localResources.getStringArray(j);
                arrayOfString3 = localResources.getStringArray(k);
                arrayOfString4 = localResources.getStringArray(m);
                // These fields are copied onto the expander, so the expanded playlist keeps the
                // original's metadata.
                expander.description = localPlaylist3.description;
                expander.imageUrl = localPlaylist3.imageUrl;
                expander.link = localPlaylist3.link;
                expander.author = localPlaylist3.author;
                localPlaylist1 = expander.expand(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).getPlaylist();
              }
            }
          }
        }
        else
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, localPlaylist3.id);
          return;
        }
        // If the expander was cancelled from the main thread mid-run, its result is discarded and
        // CANCELLED_EXPANDING is reported with the original id.
        if ((expander != null) && (expander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, str3);
          return;
        }
        if (localPlaylist1 != null)
        {
          // AudioService is notified before currentPlaylist is replaced and the broadcast is sent.
          setStatus(PlaylistStatus.EXPANDED);
          AudioService.onPlaylistExpanded(localPlaylist1);
          if (localPlaylist1 != null)
          {
            Intent localIntent2 = new Intent();
            localIntent2.setAction("com.exampledev.lgumithatalahatuofln.Audioplayer_1590731342_ae0f109ecc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            localIntent2.addCategory("android.intent.category.DEFAULT");
            currentPlaylist = localPlaylist1;
            localIntent2.putExtra("com.exampledev.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID", localPlaylist1.id);
            broadcastManager.sendBroadcast(localIntent2);
          }
          // The save runs after the expanded broadcast, so status moves on to SAVING, then to
          // SAVED or ERROR_SAVING.
          if (bool) {
            savePlaylist(localPlaylist1, str4);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, str3);
        }
      }
      else
      {
        // With no current playlist, the error broadcast carries neither a filename nor an id.
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
      }
    }
    else
    {
      if (ACTION_SAVE.equals(str1))
      {
        setStatus(PlaylistStatus.SAVING);
        // A null currentPlaylist ends in ERROR_SAVING and an error broadcast.
        savePlaylist(currentPlaylist, paramIntent.getStringExtra(EXTRA_FILENAME));
        return;
      }
      if (ACTION_CANCEL.equals(str1)) {
        // Cancel requests are handled in onStartCommand.
      }
    }
  }
  
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    // This runs on the main thread before the intent is queued, so a cancel reaches work already
    // running on the worker thread. The cancel intent is still passed to super afterwards, which
    // queues it for onHandleIntent.
    if ((paramIntent != null) && (ACTION_CANCEL.equals(paramIntent.getAction())))
    {
      cancelled = true;
      if ((loader != null) && (status != PlaylistStatus.SAVING)) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
