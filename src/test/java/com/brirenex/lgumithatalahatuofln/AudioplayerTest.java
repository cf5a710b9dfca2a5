/*
 * Tests the track-info flow on the Audioplayer screen against a local HTTP server. setUp writes a
 * three-track playlist whose URLs point at that server, starts the screen and runs the services it
 * starts. A receiver on the cache service's downloaded broadcast gives the first track's cached
 * file title, artist and album tags, because Robolectric's shadow retriever reads no real file.
 * Each test taps a row, which must show the loading dialog at once, then runs the started services
 * and checks the info dialog, the controls or the toast.
 */
package com.brirenex.lgumithatalahatuofln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** The track-info flow, from a tap on the Audioplayer screen. */
@RunWith(RobolectricTestRunner.class)
public class AudioplayerTest {

    /**
     * Bound to a port the system picks, and stopped after each test so the next test can bind a
     * new one.
     */
    private HttpServer server;
    private Audioplayer screen;

    @Before
    public void setUp() throws Exception {
        // Must come before the receiver below is registered, or the registration would go to the
        // manager that is then discarded.
        StartedServices.newBroadcastManager();
        // Port 0 lets the system choose a free port, which is read back to build the track URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "RIFF....WAVE".getBytes("US-ASCII");
            // Only .wav paths are served: tagged.wav and plain.wav get 200 with the 12-byte body,
            // while gone.mp3 gets 404 with length -1, which tells HttpServer to send no body.
            boolean served = exchange.getRequestURI().getPath().endsWith(".wav");
            exchange.getResponseHeaders().add("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(served ? 200 : 404, served ? body.length : -1);
            // Closing the response stream ends the exchange, for the 404 case as well.
            try (OutputStream out = exchange.getResponseBody()) {
                if (served) {
                    out.write(body);
                }
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Context context = RuntimeEnvironment.getApplication();
        Playlist p = new Playlist("test", "Test");
        p.tracks.add(new AudioItem("Tagged", "has tags", base + "tagged.wav", "audio/wav"));
        p.tracks.add(new AudioItem("Plain", "no tags", base + "plain.wav", "audio/wav"));
        p.tracks.add(new AudioItem("Gone", "not served", base + "gone.mp3", "audio/mpeg"));
        // A playlist file written just now is loaded as it stands, so the screen shows these three
        // tracks.
        new Playlist.PlaylistLoader(p).write(context, PlayerScreenActivity.PLAYLIST_FILENAME);
        // The retriever here reads no real file: give the tagged track's cached file its tags.
        final String taggedUrl = p.tracks.get(0).url;
        // A local broadcast matches only if the filter lists every category it carries, so DEFAULT
        // is added to match broadcasts sent with it.
        IntentFilter filter = new IntentFilter(AudioCacheService.BROADCAST_DOWNLOADED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Only the tagged track gets metadata, so plain.wav's info has no tag lines.
                if (taggedUrl.equals(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI))) {
                    String path = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
                    ShadowMediaMetadataRetriever.addMetadata(path,
                            MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
                    ShadowMediaMetadataRetriever.addMetadata(path,
                            MediaMetadataRetriever.METADATA_KEY_ARTIST, "Singer");
                    ShadowMediaMetadataRetriever.addMetadata(path,
                            MediaMetadataRetriever.METADATA_KEY_ALBUM, "Record");
                }
            }
        }, filter);
        // setup runs create, start, resume and visible; runAll then runs the services the screen
        // started, so the playlist is in the list before any tap.
        screen = Robolectric.buildActivity(Audioplayer.class).setup().get();
        StartedServices.runAll();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Taps a row among the laid-out children; the loading dialog must be up before the services
     * run, and runAll then does the download and the info read.
     */
    private void tap(int position) throws Exception {
        View row = screen.recyclerView.getChildAt(position);
        row.performClick();
        assertNotNull(shadowOf(screen).getDialogById(PlayerScreenActivity.DIALOG_LOADING));
        StartedServices.runAll();
    }

    private String trackInfoShown() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // By the time the info dialog is shown, the loading dialog must have been removed.
        assertNull(shadowOf(screen).getDialogById(PlayerScreenActivity.DIALOG_LOADING));
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void tappedTrackShowsTheInfoReadFromItsCachedFile() throws Exception {
        tap(0);

        // The message lists the title, then title, artist and album tags, then the URL, one per
        // line.
        assertEquals("Tagged\nSong\nSinger\nRecord\n" + screen.tracks.get(0).url,
                trackInfoShown());
        assertEquals(View.VISIBLE, screen.controls.getVisibility());
    }

    @Test
    public void secondTrackWithoutInfoShowsItsOwnFieldsNotTheFirsts() throws Exception {
        // The positive button closes the first info dialog; the second tap must then show only
        // track 1's fields, with none of Song, Singer or Record carried over.
        tap(0);
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tap(1);

        assertEquals("Plain\n" + screen.tracks.get(1).url, trackInfoShown());
    }

    @Test
    public void firstTrackWithoutInfoShowsTheControls() throws Exception {
        tap(1);

        assertEquals(View.VISIBLE, screen.controls.getVisibility());
    }

    @Test
    public void trackThatCantBeServedEndsInAToast() throws Exception {
        // gone.mp3 gets a 404, so no info can be read: the loading dialog goes, a toast is shown
        // and the error message is kept on the screen.
        tap(2);

        assertNull(shadowOf(screen).getDialogById(PlayerScreenActivity.DIALOG_LOADING));
        assertEquals("unable to get track info", ShadowToast.getTextOfLatestToast());
        assertNotNull(screen.downloadErrorMessage);
    }
}
