/*
 * Tests how PlaylistManager handles a missing, fresh or stale playlist file when the screen
 * starts, a save with an empty filename, and an expand after a cancel. It also tests the status
 * readers over stored preferences and the grid's span count against the list width. setUp records
 * every broadcast of the five playlist actions in arrival order, and actions() strips the shared
 * prefix so tests compare ordered action names. Started services run synchronously through
 * StartedServices, so their broadcasts have arrived by the time a test asserts.
 */
package com.brirenex.lgumithatalahatuofln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    private Context context;
    /**
     * Kept in delivery order, so index 0 is the first broadcast a test caused.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Reset before registering, so this receiver sits on the manager the screen and services
        // will use.
        StartedServices.newBroadcastManager();
        context = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {PlaylistManager.BROADCAST_PLAYLIST_LOADED,
                PlaylistManager.BROADCAST_PLAYLIST_EXPANDED, PlaylistManager.BROADCAST_PLAYLIST_SAVED,
                PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED, PlaylistManager.BROADCAST_ERROR}) {
            filter.addAction(action);
        }
        // Without DEFAULT in the filter, broadcasts carrying that category would not match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    /**
     * By return the screen has loaded, expanded or saved its playlist and the resulting broadcasts
     * are recorded.
     */
    private Audioplayer startScreen() throws Exception {
        Audioplayer screen = Robolectric.buildActivity(Audioplayer.class).setup().get();
        StartedServices.runAll();
        return screen;
    }

    /**
     * Writes a one-track playlist under the screen's filename; with a modification time of now it
     * counts as fresh.
     */
    private static void savePlaylist(Context context, String trackTitle) throws Exception {
        Playlist p = new Playlist("saved", "Saved");
        p.tracks.add(new AudioItem(trackTitle, "d", "http://localhost/a.wav", "audio/wav"));
        new Playlist.PlaylistLoader(p).write(context, PlayerScreenActivity.PLAYLIST_FILENAME);
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : broadcasts) {
            // Removes the prefix from getActionPrefix(), leaving names such as
            // "broadcast.PLAYLIST_LOADED" that the tests compare.
            actions.add(intent.getAction().substring(PlaylistManager.getActionPrefix().length()));
        }
        return actions;
    }

    @Test
    public void missingFileIsExpandedFromTheArraysAndSaved() throws Exception {
        Audioplayer screen = startScreen();

        // With no file, the status is NOT_FOUND, then the tracks are built from the resource
        // arrays, then the result is saved, in that order.
        assertEquals(List.of("broadcast.PLAYLIST_NOT_LOADED", "broadcast.PLAYLIST_EXPANDED",
                "broadcast.PLAYLIST_SAVED"), actions());
        assertEquals(PlaylistStatus.NOT_FOUND.name(),
                broadcasts.get(0).getStringExtra(PlaylistManager.EXTRA_STATUS));
        assertEquals(PlaylistStatus.SAVED, PlaylistManager.readStatus(screen));
        assertEquals(3, screen.tracks.size());
        assertEquals("Track 2", screen.tracks.get(1).title);
        assertEquals("http://localhost:8000/track2.wav", screen.tracks.get(1).url);
        assertEquals("audio/wav", screen.tracks.get(1).trackType);

        // Reading the file back shows the save reached storage, with the package name as the
        // playlist id.
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.read(context, PlayerScreenActivity.PLAYLIST_FILENAME);
        Playlist saved = loader.createPlaylist(context);
        assertEquals(context.getPackageName(), saved.id);
        assertEquals("The third track", saved.tracks.get(2).description);
    }

    @Test
    public void freshFileIsLoaded() throws Exception {
        savePlaylist(context, "Saved track");

        Audioplayer screen = startScreen();

        assertEquals(List.of("broadcast.PLAYLIST_LOADED"), actions());
        assertEquals(PlaylistStatus.FRESH, PlaylistManager.readStatus(screen));
        assertEquals(1, screen.tracks.size());
        assertEquals("Saved track", screen.tracks.get(0).title);
    }

    @Test
    public void staleFileIsExpandedAgain() throws Exception {
        savePlaylist(context, "Saved track");
        // Setting the time 25 hours back makes the file stale, so it is expanded again and its
        // single saved track is replaced by the three from the arrays.
        context.getFileStreamPath(PlayerScreenActivity.PLAYLIST_FILENAME).setLastModified(
                System.currentTimeMillis() - Duration.ofHours(25).toMillis());

        Audioplayer screen = startScreen();

        assertEquals(PlaylistStatus.STALE.name(),
                broadcasts.get(0).getStringExtra(PlaylistManager.EXTRA_STATUS));
        assertEquals(3, screen.tracks.size());
        assertEquals("Track 1", screen.tracks.get(0).title);
    }

    @Test
    public void saveWithEmptyFilenameIsAnError() throws Exception {
        // A current playlist is set so the save has something to write; the empty filename alone
        // must produce the single ERROR with ERROR_SAVING.
        PlaylistManager.setCurrentPlaylist(new Playlist("p", "P"));
        Intent save = new Intent(PlaylistManager.ACTION_SAVE, null, context, PlaylistManager.class);
        save.putExtra(PlaylistManager.EXTRA_FILENAME, "");

        StartedServices.run(save);

        assertEquals(List.of("broadcast.ERROR"), actions());
        assertEquals(PlaylistStatus.ERROR_SAVING.name(),
                broadcasts.get(0).getStringExtra(PlaylistManager.EXTRA_STATUS));
    }

    @Test
    public void expandAfterCancelEndsInOneCancelledError() throws Exception {
        PlaylistManager.setCurrentPlaylist(new Playlist("p", "P"));
        // create() only, so cancel and expand reach one instance in turn and the cancel is still
        // in effect when expand runs.
        PlaylistManager manager = Robolectric.buildService(PlaylistManager.class).create().get();
        manager.onStartCommand(new Intent(PlaylistManager.ACTION_CANCEL), 0, 1);
        Intent expand = new Intent(PlaylistManager.ACTION_EXPAND);
        expand.putExtra(PlaylistManager.EXTRA_FILES_RES_ID, R.array.track_files);

        manager.onHandleIntent(expand);
        // Local broadcasts are delivered through the main looper, so it is idled before broadcasts
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("broadcast.ERROR"), actions());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING.name(),
                broadcasts.get(0).getStringExtra(PlaylistManager.EXTRA_STATUS));
        // The cancelled status is stored as well as broadcast.
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, PlaylistManager.readStatus(manager));
    }

    @Test
    public void statusReadersFollowTheStoredStatus() {
        android.content.ContextWrapper wrapper = new android.content.ContextWrapper(context);
        // No status has been stored yet in this test's fresh preferences, so the reader gives
        // UNKNOWN.
        assertEquals(PlaylistStatus.UNKNOWN, PlaylistManager.readStatus(wrapper));
        // Each row is a stored status and the expected isLoading, isSaving and isExpanding;
        // EXPANDING, for example, reports all three as true.
        String[][] cases = {
            // status, loading, saving, expanding
            {"EXPANDING", "true", "true", "true"},
            {"LOADING", "true", "false", "false"},
            {"SAVING", "false", "true", "false"},
            {"SAVED", "false", "false", "false"},
        };
        for (String[] c : cases) {
            // commit writes synchronously, so the readers below see the new status.
            context.getSharedPreferences(PlaylistManager.PREFS_NAME, 0).edit()
                    .putString("STATUS", c[0]).commit();
            // The status is the assertion message, naming the row that failed.
            assertEquals(c[0], Boolean.parseBoolean(c[1]), PlaylistManager.isLoading(wrapper));
            assertEquals(c[0], Boolean.parseBoolean(c[2]), PlaylistManager.isSaving(wrapper));
            assertEquals(c[0], Boolean.parseBoolean(c[3]), PlaylistManager.isExpanding(wrapper));
        }
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletScreenFitsColumnsToTheListWidth() {
        // On this landscape tablet, a list one and a half screens wide fits 3 columns.
        assertEquals(3, spanCountForListOneAndAHalfScreensWide());
    }

    @Test
    public void phoneScreenKeepsItsSpanCount() {
        // On the default phone screen the same widening leaves the span count at SPAN_COUNT.
        assertEquals(PlayerScreenActivity.SPAN_COUNT, spanCountForListOneAndAHalfScreensWide());
    }

    /**
     * Built with create only, so the list's width is set before its first layout; start, resume
     * and visible then lay it out.
     */
    private int spanCountForListOneAndAHalfScreensWide() {
        org.robolectric.android.controller.ActivityController<Audioplayer> controller =
                Robolectric.buildActivity(Audioplayer.class).create();
        Audioplayer screen = controller.get();
        // A 1280-wide screen gives 1920; integer division drops any half, so 801 gives 1201.
        int width = ScreenUtils.getScreenWidth(screen) * 3 / 2;
        screen.recyclerView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(width, 600));
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        // Checks that the width really applied before the span count is read.
        assertEquals(width, screen.recyclerView.getWidth());
        return ((ColumnGridLayoutManager) screen.recyclerView.getLayoutManager()).getSpanCount();
    }
}
