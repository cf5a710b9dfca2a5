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

/**
 * An {@link android.app.IntentService} subclass for loading, expanding and saving playlists that can be started with a call to
 * {@link android.content.ContextWrapper#startService}.
 */
public class Audioplayer_1590729843_fcb434e975_PlaylistManager extends IntentService
{
   /**
    * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
    * uses this field on the worker thread; both load and save store their loader here.
    */
   private volatile Playlist.PlaylistLoader     loader;
   /**
    * Set for each expansion and left in place afterwards, so cancel requests and onDestroy can
    * reach it from the main thread.
    */
   private volatile Playlist.PlaylistExpander   expander;
   /**
    * In-memory copy of the last status passed to setStatus; onDestroy and the broadcasts read
    * this, while static callers read the copy in preferences.
    */
   private volatile PlaylistStatus              status = PlaylistStatus.UNKNOWN;
   private LocalBroadcastManager                broadcaster;
   /**
    * Static hand-off to broadcast receivers: set after a successful load or expansion, and used as
    * the input for ACTION_EXPAND and ACTION_SAVE.
    */
   private static Playlist                      sharedPlaylist;
   /**
    * Set by a cancel request and never cleared in this class, so every later load or expansion
    * handled by the same instance reports cancellation.
    */
   private volatile boolean                     cancelled;


   /**
    * Creates an IntentService. Invoked by the subclass's constructor.
    */
   public Audioplayer_1590729843_fcb434e975_PlaylistManager()
   {
      // IntentService uses this name for its worker thread.
      super("Audioplayer_1590729843_fcb434e975_PlaylistManager");
   }// Audioplayer_1590729843_fcb434e975_PlaylistManager()


   /*
    * ================================================== ACTIONS ==================================================
    */
   /** Executes an asynchronous {@link #loadPlaylist} operation on a worker thread. */
   private static final String ACTION_LOAD   =
      "com.brirenex.lgumithatalahatuofln.Audioplayer_1590729843_fcb434e975.PlaylistManager.action.LOAD";
   /** Executes an asynchronous {@link #savePlaylist} operation on a worker thread. */
   private static final String ACTION_SAVE   =
      "com.brirenex.lgumithatalahatuofln.Audioplayer_1590729843_fcb434e975.PlaylistManager.action.SAVE";
   /** Stops and halts a current PlaylistManager asynchronous operation. */
   private static final String ACTION_CANCEL =
      "com.brirenex.lgumithatalahatuofln.Audioplayer_1590729843_fcb434e975.PlaylistManager.action.CANCEL";
   /** Executes an asynchronous expand operation on a worker thread. */
   private static final String ACTION_EXPAND =
      "com.brirenex.lgumithatalahatuofln.Audioplayer_1590729843_fcb434e975.PlaylistManager.action.EXPAND";


   /*
    * ================================================== BROADCASTS ==================================================
    */
   /**
    * Status broadcast to indicate that the playlist has been loaded and a broadcast receiver can obtain a reference to
    * it via {@link #getSharedPlaylist}.
    */
   private static final String BROADCAST_PLAYLIST_LOADED     =
      "com.brirenex.lgumithatalahatuofln.Audioplayer_1590729843_fcb434e975.PlaylistManager.broadcast.PLAYLIST_LOADED";
   /** Conditional broadcast to indicate that the playlist could not be loaded. */
   private static final String BROADCAST_PLAYLIST_NOT_LOADED =
      "com.brirenex.lgumithatalahatuofln.Audioplayer_1590729843_fcb434e975.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
   /** Status broadcast to indicate that the playlist has been expanded. */
   private static final String BROADCAST_PLAYLIST_EXPANDED   =
      "com.brirenex.lgumithatalahatuofln.Audioplayer_1590729843_fcb434e975.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
   /** Status broadcast to indicate that the playlist has been saved. */
   private static final String BROADCAST_PLAYLIST_SAVED      =
      "com.brirenex.lgumithatalahatuofln.Audioplayer_1590729843_fcb434e975.PlaylistManager.broadcast.PLAYLIST_SAVED";
   /** Conditional broadcast to indicate that an error occurred during a playlist operation. */
   private static final String BROADCAST_ERROR               =
      "com.brirenex.lgumithatalahatuofln.Audioplayer_1590729843_fcb434e975.PlaylistManager.broadcast.ERROR";


   /*
    * ================================================== EXTRAS ==================================================
    */
   /** The playlist's file name. */
   private static final String EXTRA_FILENAME             = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILENAME";
   /** Maximum age of a playlist in milliseconds. */
   private static final String EXTRA_MAX_AGE_MILLISECS    = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
   /** The current playlist status. */
   private static final String EXTRA_STATUS               = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.STATUS";
   /** Resource IDs of the string arrays used for expanding the playlist. */
   private static final String EXTRA_FILES_RES_ID         = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.FILES_RES_ID";
   private static final String EXTRA_TITLES_RES_ID        = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TITLES_RES_ID";
   private static final String EXTRA_DESCRIPTIONS_RES_ID  = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
   private static final String EXTRA_TRACK_TYPES_RES_ID   = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
   /** The playlist ID. */
   private static final String EXTRA_PLAYLIST_ID          = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.PLAYLIST_ID";
   /** Set to <code>true</code> in an expansion action to save the expanded playlist. */
   private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgumithatalahatuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";


   /*
    * ================================================== PREFERENCES ==================================================
    */
   /** Name for the {@link android.content.SharedPreferences} used by this service. */
   private static final String PREFS_NAME  = "com.brirenex.lgumithatalahatuofln.Audioplayer_1590729843_fcb434e975.PlaylistManager";
   /** Preference key of the playlist status. */
   private static final String PREF_STATUS = "STATUS";

   /** The default local playlist's maximum age in milliseconds (one day). */
   private static final long DEFAULT_MAX_AGE_MILLISECS = 24L * 60 * 60 * 1000;


   /*
    * ================================================== SINGLETON ==================================================
    */
   /**
    * Returns an {@link android.content.Intent} for invoking {@link #loadPlaylist}.
    *
    * @param  context  a {@link android.content.Context}.
    * @param  ufid     a [String] containing the file name of the playlist.
    * @return          an {@link android.content.Intent} for {@link #loadPlaylist}.
    */
   static Intent createLoadIntent(final Context context, final String ufid)
   {
      final Intent result;

      // The explicit component routes the intent to this service; the action selects the branch in
      // onHandleIntent.
      result = new Intent(ACTION_LOAD, null, context, Audioplayer_1590729843_fcb434e975_PlaylistManager.class);
      // A null or empty name is rejected in onHandleIntent with ERROR_LOADING.
      result.putExtra(EXTRA_FILENAME, ufid);

      // Zero disables the maximum age check.
      result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

      return result;
   }


   /*
    * ================================================== PRIVATE METHODS ==================================================
    */
   /**
    * Manually loads a playlist data structure.
    *
    * @param   ufid     the file name of the playlist.
    * @param   maxAge   the maximum age of a playlist in milliseconds.  If older than the
    *                   specified max age, the playlist will be <code>null</code>.  Use 0 or a
    *                   negative value to disable maximum age checking.
    * @return           The {@link com.brirenex.lgumithatalahatuofln.Playlist}, or <code>null</code> if an error occurred or no
    *                   playlist could be found.
    */
   private Playlist loadPlaylist(final String ufid, final long maxAge)
   {
      Playlist result;

      // Stays null on every path except a successful read that passes the age check.
      result = null;

      // Monitor the load operation so we can query it in onDestroy.
      this.loader = new Playlist.PlaylistLoader();

      if (this.loader != null)
      {
         try
         {
            final long now;

            // Taken before the read so the time spent reading does not count toward the age.
            now = System.currentTimeMillis();

            // Open and read the playlist file.
            this.loader.read(this, ufid);

            // A cancelled read leaves the status unchanged and a failed one sets ERROR_LOADING;
            // both return null, and the caller decides what to broadcast.
            if (!this.loader.isCancelled() && !this.loader.isFailed())
            {
               final long age;

               // Check the max age requirement.
               age = now - this.loader.timestamp;

               // A maxAge of 0 or less skips the check; a negative age, meaning a timestamp later
               // than now, counts as stale when checking is on.
               if (maxAge > 0 && (age < 0 || age > maxAge) )
               {
                  // Age verification failed.
                  this.setStatus(PlaylistStatus.STALE);
               }
               else
               {
                  // Convert the raw data into a Playlist data structure.
                  result = this.loader.createPlaylist(this);

                  // Status is stored before AudioService is notified, so readStatus already
                  // reports FRESH during that call.
                  this.setStatus(PlaylistStatus.FRESH);

                  // Pass the loaded playlist to AudioService.
                  AudioService.onPlaylistLoaded(result);
               }
            }
            else if (this.loader.isFailed())
            {
               this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
            // File was opened and read.
         }
         catch (final FileNotFoundException fnfe)
         {
            // Playlist does not exist locally.
            this.setStatus(PlaylistStatus.NOT_FOUND);
         }
         catch (final IOException e)
         {
            // FileNotFoundException is an IOException, so its catch above must stay first to keep
            // NOT_FOUND distinct from ERROR_LOADING.
            e.printStackTrace();

            // File error occurred.
            this.setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }

      return (result);
   }// loadPlaylist()


   /**
    * Static method for getting the current playlist status.
    * @param c  a context wrapper from which to get shared preferences.
    * @return   the current playlist status.
    */
   static PlaylistStatus readStatus(final ContextWrapper c)
   {
      SharedPreferences prefs;
      PlaylistStatus result;

      // UNKNOWN is returned when no status has ever been stored.
      result = PlaylistStatus.UNKNOWN;
      prefs  = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

      if (null != prefs && prefs.contains(PREF_STATUS) )
      {
         // valueOf throws IllegalArgumentException if the stored name no longer matches a
         // PlaylistStatus constant.
         result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()) );
      }

      return(result);
   }// readStatus()


   /**
    * Returns the action prefix string.
    *
    * @return  the prefix string.
    */
   public static String getActionPrefix()
   {
      // Every ACTION_ and BROADCAST_ constant starts with this string; the EXTRA_ keys use a
      // shorter prefix and do not.
      return("com.brirenex.lgumithatalahatuofln.Audioplayer_1590729843_fcb434e975.PlaylistManager.");
   }// getActionPrefix()


   /**
    * Replaces the current playlist reference.
    *
    * @param playlist  the new playlist reference.
    */
   static void setSharedPlaylist(final Playlist playlist)
   {
      // Replaces the input that the next ACTION_SAVE and ACTION_EXPAND will use.
      sharedPlaylist = playlist;
   }


   /**
    * Writes the playlist to a file and broadcasts the result.
    *
    * @param playlist   the playlist to save.
    * @param filename   the name of the playlist file to write.
    */
   private void savePlaylist(
      final Playlist playlist,
      final String   filename)
   {
      // ERROR_SAVING is set before broadcastError, which copies the current status into the
      // broadcast; filename may be null here.
      if (playlist == null || filename == null || "".equals(filename) )
      {
         this.setStatus(PlaylistStatus.ERROR_SAVING);
         this.broadcastError(filename, (String) null);
      }
      else
      {
         this.setStatus(PlaylistStatus.SAVING);

         // Monitor the save operation so we can query it in onDestroy.
         this.loader = new Playlist.PlaylistLoader(playlist);

         if (this.loader != null)
         {
            try
            {
               if (false)
               {
                  throw(new IOException());
               }
               else
               {
                  this.loader.write(this, filename);

                  // SAVED is reached only when write returns without an IOException.
                  this.setStatus(PlaylistStatus.SAVED);

                  this.broadcastPlaylistSaved(filename);
               }
            }
            catch (final IOException e)
            {
               e.printStackTrace();

               this.setStatus(PlaylistStatus.ERROR_SAVING);
               this.broadcastError(filename, (String) null);
            }
         }
      }
   }// savePlaylist()


   /**
    * Updates the {@link #status} field and stores the new status in {@link android.content.SharedPreferences} using
    * {@link #PREF_STATUS} for the key.
    *
    * @param newStatus  the new {@link com.brirenex.lgumithatalahatuofln.PlaylistStatus}.
    */
   private void setStatus(final PlaylistStatus newStatus)
   {
      // Must be assigned before any broadcast, since broadcastError and the NOT_LOADED broadcast
      // copy this field.
      this.status = newStatus;
      // The persisted copy is what readStatus, isLoading, isExpanding and isSaving see, so it
      // outlives this service instance.
      this.saveStatus(PREF_STATUS, newStatus);
   }


   /**
    * Announces a completed save with its file name; sent only after SAVED has been stored.
    */
   private void broadcastPlaylistSaved(final String filename)
   {
      final Intent intent;

      intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_SAVED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_FILENAME, filename);

      this.broadcaster.sendBroadcast(intent);
   }// broadcastPlaylistSaved()


   /**
    * Saves a status preference.
    *
    * @param key        the key in the {@link android.content.SharedPreferences} file.
    * @param newStatus  the {@link com.brirenex.lgumithatalahatuofln.PlaylistStatus} to save.
    */
   private void saveStatus(
      final String         key,
      final PlaylistStatus newStatus)
   {
      SharedPreferences prefs;

      prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

      if (prefs != null)
      {
         final SharedPreferences.Editor editor;

         editor = prefs.edit();

         if (editor != null)
         {
            editor.putString(key, newStatus.name() );
            // commit() writes synchronously, so the new status is visible to readStatus as soon as
            // setStatus returns.
            editor.commit();
         }
      }
   }// saveStatus()


   /**
    * Broadcasts an error together with the current status.
    *
    * @param filename   [String, nullable] containing the filename of the playlist that caused the error.
    * @param ufid       [String, nullable] containing the playlist ID.
    */
   private void broadcastError(
      final String filename,
      final String ufid)
   {
      Intent intent;

      intent = new Intent();
      intent.setAction(BROADCAST_ERROR);
      intent.addCategory(Intent.CATEGORY_DEFAULT);

      // Include the status so the receiver can pick the specific
      // error message to display.
      intent.putExtra(EXTRA_STATUS, this.status.name() );

      // Include the filename if we have it.
      if (filename != null)
      {
         intent.putExtra(EXTRA_FILENAME, filename);
      }// if

      // Include the ID if we have it.
      if (ufid != null)
      {
         intent.putExtra(EXTRA_PLAYLIST_ID, ufid);
      }// if

      this.broadcaster.sendBroadcast(intent);
   }// broadcastError()


   /*
    * ================================================== PUBLIC METHODS ==================================================
    */
   /**
    * Gets a reference to the shared playlist object.  <em>Do not modify the playlist in the receiver!</em>
    *
    * @return  the reference to the shared playlist object.
    */
   static Playlist getSharedPlaylist()
   {
      // Returns the stored reference itself, not a copy; null until a load or expansion succeeds
      // or setSharedPlaylist is called.
      return(sharedPlaylist);
   }// getSharedPlaylist()


   /**
    * Returns <code>true</code> if the manager is currently expanding a playlist.
    *
    * @return <code>true</code> if the current playlist status is {@link com.brirenex.lgumithatalahatuofln.PlaylistStatus#EXPANDING}.
    */
   static boolean isExpanding(final ContextWrapper c)
   {
      final boolean result;

      // Reads the persisted status, so any component with a context can call this without the
      // service running.
      result = (readStatus(c) == PlaylistStatus.EXPANDING);

      return(result);
   }// isExpanding()


   /**
    * Returns <code>true</code> if the manager is currently loading/expanding a playlist.
    *
    * @return <code>true</code> if the current playlist status is {@link com.brirenex.lgumithatalahatuofln.PlaylistStatus#LOADING} or
    * {@link com.brirenex.lgumithatalahatuofln.PlaylistStatus#EXPANDING}.
    */
   static boolean isLoading(final ContextWrapper c)
   {
      final boolean          result;
      final PlaylistStatus   status;

      status = readStatus(c);
      // EXPANDING counts as loading here and as saving in isSaving, so both report true during an
      // expansion.
      result = (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);

      return(result);
   }// isLoading()


   /**
    * Returns <code>true</code> if the manager is currently storing a playlist.
    *
    * @return <code>true</code> if the current playlist status is {@link com.brirenex.lgumithatalahatuofln.PlaylistStatus#SAVING} or
    * {@link com.brirenex.lgumithatalahatuofln.PlaylistStatus#EXPANDING}.
    */
   static boolean isSaving(final ContextWrapper c)
   {
      final boolean          result;
      final PlaylistStatus   status;

      status = readStatus(c);
      result = (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);

      return(result);
   }// isSaving()


   /*
    * ================================================== CALLBACK METHODS ==================================================
    */
   /**
    * Initializes the broadcaster.
    */
   @Override
   public void onCreate()
   {
      super.onCreate();

      // Every broadcast in this class goes through this instance, so it must exist before
      // onHandleIntent runs.
      this.broadcaster = LocalBroadcastManager.getInstance(this);
   }// onCreate()


   /** Releases any system resources prior to shutdown. */
   @Override
   public void onDestroy()
   {
      // Ensure that the load operation halts.
      if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isReading() || this.loader.isWriting() ) )
      {
         // Reached only when not SAVING, so a write in progress is left to finish.
         this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }

      // Ensure that the expansion operation halts.
      if (this.expander != null && (this.expander.isPending() || this.expander.isRunning() ) )
      {
         this.expander.cancel();
      }

      super.onDestroy();
   }// onDestroy()


   /**
    * Executed when the service is launched with {@link android.content.ContextWrapper#startService}.  Runs on a worker thread.
    *
    * @param  intent  the intent packet that initiated the request.
    */
   @Override
   protected void onHandleIntent(final Intent intent)
   {
      String     action;

      // IntentService handles one intent at a time on one worker thread; a cancel takes effect
      // only through onStartCommand, which runs on the main thread.
      if (intent != null)
      {
         action = intent.getAction();

         if (ACTION_LOAD.equals(action) )
         {
            // Write status
            this.setStatus(PlaylistStatus.LOADING);

            final String   ufid;
            final long     maxAge;

            ufid   = intent.getStringExtra(EXTRA_FILENAME);

            // Get the maximum age for reusing the local playlist in milliseconds (one day by default).
            maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

            if (ufid == null || "".equals(ufid) )
            {
               // Write status
               this.setStatus(PlaylistStatus.ERROR_LOADING);

               // Send to broadcast receiver.
               this.broadcastError(ufid, (String) null);
            }
            else
            {
               Playlist result;

               result = this.loadPlaylist(ufid, maxAge);

               if (!this.cancelled && (this.loader == null || !this.loader.isCancelled())
                        && (this.expander == null || !this.expander.isCancelled()) )
               {
                  // Loading and expansion have not halted.
                  if (result == null)
                  {
                     final Intent broadcast;

                     // Load failed.
                     broadcast = new Intent();
                     broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                     broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                     // The status lets the receiver tell a stale, missing or unreadable playlist
                     // apart.
                     broadcast.putExtra(EXTRA_STATUS, this.status.name() );
                     broadcast.putExtra(EXTRA_FILENAME, ufid);
                     this.broadcaster.sendBroadcast(broadcast);
                  }
                  else
                  {
                     if (result != null)
                     {
                        final Intent broadcast;

                        broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        // Receivers get the playlist via getSharedPlaylist().
                        Audioplayer_1590729843_fcb434e975_PlaylistManager.sharedPlaylist = result;
                        broadcast.putExtra(EXTRA_FILENAME, ufid);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, result.id);

                        this.broadcaster.sendBroadcast(broadcast);
                     }
                  }// else -- load succeeded.
               }
               else
               {
                  // Loading was cancelled.  Write status
                  this.setStatus(PlaylistStatus.CANCELLED_LOADING);

                  // Send to broadcast receiver.
                  this.broadcastError(ufid, (String) null);
               }// else -- loading was cancelled.
            }
            // else -- file name is valid.
         }
         else if (ACTION_EXPAND.equals(action) )
         {
            final Playlist    basePlaylist;
            String            ufid;
            Playlist          expandedPlaylist;

            // Write status
            this.setStatus(PlaylistStatus.EXPANDING);

            // Expansion works on whatever the last load, expansion or setSharedPlaylist stored;
            // with none, it ends with ERROR_EXPANDING and a broadcast carrying no file name or ID.
            basePlaylist     = Audioplayer_1590729843_fcb434e975_PlaylistManager.sharedPlaylist;
            ufid             = basePlaylist == null ? null : basePlaylist.id;
            expandedPlaylist = null;

            if (basePlaylist != null)
            {
               final int filesListResourceId;
               final int titlesListResourceId;
               final int descriptionsListResourceId;
               final int trackTypesListResourceId;
               final String filename;
               final boolean saveAfterExpanding;

               // All four IDs must be supplied: the default 0 is never a valid resource ID, and
               // getStringArray throws Resources.NotFoundException for it.
               filesListResourceId          = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
               titlesListResourceId         = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
               descriptionsListResourceId   = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
               trackTypesListResourceId     = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

               filename = intent.getStringExtra(EXTRA_FILENAME);
               // A missing file name is null, not "", so with the flag set this stays true and the
               // later save ends in ERROR_SAVING.
               saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) );

               // A cancel that arrived before this intent was handled stops expansion before any
               // resources are read.
               if (this.cancelled)
               {
                  // Expanding was cancelled.  Write status
                  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                  // Send to broadcast receiver.
                  this.broadcastError((String) null, basePlaylist.id);
                  return;
               }
               else
               {
                  if (basePlaylist != null)
                  {
                     final Resources r;

                     r = this.getResources();

                     if (r != null)
                     {
                        // Kept in the field so a cancel request or onDestroy can stop it while
                        // tracks are added.
                        this.expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);

                        if (this.expander != null)
                        {
                           final String      fileNames[];
                           final String      titles[];
                           final String      descriptions[];
                           final String      trackTypes[];
                           final Playlist.PlaylistExpander activeExpander;

                           fileNames         = r.getStringArray(filesListResourceId);
                           titles            = r.getStringArray(titlesListResourceId);
                           descriptions      = r.getStringArray(descriptionsListResourceId);
                           trackTypes        = r.getStringArray(trackTypesListResourceId);

                           // Copy the base playlist's properties into the expander.
                           activeExpander             = this.expander;
                           activeExpander.description = basePlaylist.description;
                           activeExpander.link        = basePlaylist.link;
                           activeExpander.author      = basePlaylist.author;
                           activeExpander.imageUrl    = basePlaylist.imageUrl;

                           // build() may return null, which is reported below as ERROR_EXPANDING.
                           expandedPlaylist = activeExpander.expand(fileNames, titles, descriptions, trackTypes).getPlaylist();
                        }
                        // if -- the expander was instantiated successfully.
                     }
                     // if -- have resources.
                  }
                  // if -- have a base playlist.
               }// else -- expansion was not cancelled before it started.

               // Checked after building, so a cancel during the build wins over a finished result.
               if (this.expander != null && this.expander.isCancelled() )
               {
                  // Expanding was cancelled.  Write status
                  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                  // Send to broadcast receiver.
                  this.broadcastError((String) null, ufid);
               }
               else
               {
                  if (expandedPlaylist != null)
                  {
                     // Write status
                     this.setStatus(PlaylistStatus.EXPANDED);

                     // Pass the expanded playlist to AudioService.
                     AudioService.onPlaylistExpanded(expandedPlaylist);

                     if (expandedPlaylist != null)
                     {
                        final Intent broadcast;

                        broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        // The expanded playlist replaces the shared playlist before the broadcast is sent.
                        Audioplayer_1590729843_fcb434e975_PlaylistManager.sharedPlaylist = expandedPlaylist;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        this.broadcaster.sendBroadcast(broadcast);
                     }

                     // Write the expanded playlist if requested.
                     if (saveAfterExpanding)
                     {
                        // Runs after the EXPANDED broadcast, so receivers see EXPANDED first and
                        // then a separate SAVED or error broadcast.
                        this.savePlaylist(expandedPlaylist, filename);
                     }
                  }
                  else
                  {
                     // Expansion produced no playlist.

                     // Write status
                     this.setStatus(PlaylistStatus.ERROR_EXPANDING);

                     // Send to broadcast receiver.
                     this.broadcastError((String) null, ufid);
                  }// else -- expansion failed.
               }// else -- expansion wasn't cancelled.
            }
            else
            {
               // There is no shared playlist to expand.
               this.setStatus(PlaylistStatus.ERROR_EXPANDING);
               this.broadcastError((String) null, (String) null);
            }// else -- have no base playlist.
         }// if -- expanding the playlist.
         else if (ACTION_SAVE.equals(action) )
         {
            this.setStatus(PlaylistStatus.SAVING);
            final String      filename;

            filename = intent.getStringExtra(EXTRA_FILENAME);
            // With no shared playlist yet, savePlaylist reports ERROR_SAVING.
            this.savePlaylist(sharedPlaylist, filename);
         }// if -- saving the playlist.
         else if (ACTION_CANCEL.equals(action))
         {
            // Cancellation is handled in onStartCommand().
         }// if -- cancelling the playlist operation.
      }// if -- the intent is valid.
   }// onHandleIntent()


   /**
    * Picks up a cancel request.
    *
    * @param intent     the intent packet that initiated the request.
    * @param flags      the start flags.
    * @param startId    the start request ID.
    */
   @Override
   public int onStartCommand(final Intent intent, final int flags, final int startId)
   {
      // Runs on the main thread as soon as the request arrives, so it can halt work already
      // running on the worker thread instead of waiting in the queue.
      if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
      {
         this.cancelled = true;

         // Stop the loader.
         if (this.loader != null && this.status != PlaylistStatus.SAVING)
         {
            // As in onDestroy, a save in progress is left to finish.
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
         }// if

         // Stop the expander.
         if (this.expander != null)
         {
            this.expander.cancel();
         }// if

         // Shutdown the service.
         this.stopSelf();
      }// if -- cancelling the playlist operation.

      // super still queues the cancel intent; onHandleIntent ignores ACTION_CANCEL.
      return super.onStartCommand(intent, flags, startId);
   }// onStartCommand()

}// class -- Audioplayer_1590729843_fcb434e975_PlaylistManager
