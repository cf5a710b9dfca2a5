/*
 * Runs AudioCacheService under Robolectric against a local HTTP server and checks the local
 * broadcasts it sends for downloads, refused types and server errors, deletion, saving and
 * reloading of the cache map, and dropping of the oldest item when a map is full. setUp starts the
 * server and registers a receiver that records each broadcast in order. start hands an intent
 * straight to onStartCommand and then calls StartedServices.runAll, so the asserts that follow see
 * the broadcasts the command led to. Helpers strip the action prefix and read the cached path from
 * a recorded broadcast.
 */
package com.brirenex.lgumithatalahatuofln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            broadcasts.add(intent);
        }
    };
    private String tmpdir;
    private HttpServer server;
    private volatile String accept;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        StartedServices.newBroadcastManager();
        Context context = RuntimeEnvironment.getApplication();
        // Android sets java.io.tmpdir to the app's cache dir when it starts the app.
        tmpdir = System.getProperty("java.io.tmpdir");
        // The old value is kept in tmpdir and put back in tearDown.
        System.setProperty("java.io.tmpdir", context.getCacheDir().getPath());
        // Serves its path as the body: audio, HTML for *.html, a server error for /missing*.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler runs on the server's thread while the asserts read accept on the test
        // thread, hence the volatile field. Port 0 lets the system pick a free port, which url()
        // reads back.
        server.createContext("/", exchange -> {
            accept = exchange.getRequestHeaders().getFirst("Accept");
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type",
                    path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/wav");
            // The body length is the path's byte count, for example 6 for /a.wav, so a cached
            // file's content shows which URL it came from.
            exchange.sendResponseHeaders(path.startsWith("/missing") ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        IntentFilter filter = new IntentFilter();
        // Only these six actions are recorded, so actions() lists just them, in the order they
        // were sent.
        for (String name : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "SAVED",
                "LOADED", "ERROR"}) {
            filter.addAction(AudioCacheService.BROADCAST_PREFIX + name);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        // create() runs onCreate but sends no start command; each test sends its own commands
        // through start().
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        // The broadcast manager outlives the test: its receivers go with it.
        controller.destroy();
        LocalBroadcastManager.getInstance(service).unregisterReceiver(receiver);
        server.stop(0);
        // Restores the tmpdir that setUp changed, so later tests see the JVM's own value.
        System.setProperty("java.io.tmpdir", tmpdir);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void start(String action, String uri) throws Exception {
        Intent intent = new Intent(action);
        intent.putExtra(AudioCacheService.EXTRA_FROM_URI, uri);
        // Every command goes in with flags 0 and start id 1, called directly instead of through
        // startService.
        service.onStartCommand(intent, 0, 1);
        StartedServices.runAll();
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : broadcasts) {
            // Strips the shared prefix, so an action reads, for example, DOWNLOADED.
            actions.add(intent.getAction().substring(AudioCacheService.BROADCAST_PREFIX.length()));
        }
        return actions;
    }

    /**
     * The argument is an index into the recorded broadcasts, in the order they were received.
     */
    private String path(int broadcast) {
        return broadcasts.get(broadcast).getStringExtra(AudioCacheService.EXTRA_TO_PATH);
    }

    @Test
    public void downloadLandsInTheCacheAndIsThenAlreadyThere() throws Exception {
        String uri = url("/a.wav");
        start(AudioCacheService.ACTION_DOWNLOAD, uri);
        start(AudioCacheService.ACTION_DOWNLOAD, uri);

        // The same URI twice gives DOWNLOADED, then ALREADY_IN_CACHE, and both name one path
        // inside the cache directory.
        assertEquals(List.of("DOWNLOADED", "ALREADY_IN_CACHE"), actions());
        assertEquals("audio/*", accept);
        assertEquals(service.getFilePath(uri), path(0));
        assertEquals(path(0), path(1));
        assertEquals(service.getCacheDirectory(), new File(path(0)).getParent());
        // The file holds the path the server echoed, so the body was saved as it was sent.
        assertEquals("/a.wav", new String(Files.readAllBytes(new File(path(0)).toPath()),
                StandardCharsets.UTF_8));
        assertTrue(service.isDownloaded(uri));
        // Only a download started keeps the service in the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void refusedTypeAndServerErrorEndInErrorWithNoFile() throws Exception {
        start(AudioCacheService.ACTION_DOWNLOAD, url("/page.html"));
        start(AudioCacheService.ACTION_DOWNLOAD, url("/missing.wav"));

        // The HTML page fails on its content type and /missing.wav fails on its 500 status;
        // neither leaves a file in the cache directory.
        assertEquals(List.of("ERROR", "ERROR"), actions());
        // Each error names its item, with the message apart.
        assertEquals(url("/missing.wav"),
                broadcasts.get(1).getStringExtra(AudioCacheService.EXTRA_FILE));
        assertNotNull(broadcasts.get(1).getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE));
        assertFalse(service.isDownloaded(url("/page.html")));
        assertEquals(0, new File(service.getCacheDirectory()).list().length);
    }

    @Test
    public void deleteRemovesTheFile() throws Exception {
        // Makes any AsyncTask the service starts run at once on the calling thread, so the delete
        // has finished before the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String uri = url("/a.wav");
        start(AudioCacheService.ACTION_DOWNLOAD, uri);
        start(AudioCacheService.ACTION_DELETE, uri);

        assertEquals(List.of("DOWNLOADED", "DELETED"), actions());
        assertFalse(new File(path(1)).exists());
        assertFalse(service.isDownloaded(uri));
    }

    @Test
    public void savedCacheFileIsLoadedByTheNextService() throws Exception {
        String uri = url("/a.wav");
        // The map file is set before the download, so the download is then saved to it.
        service.setCurrentFile("saved.cache");
        StartedServices.runAll();
        start(AudioCacheService.ACTION_DOWNLOAD, uri);
        // As in a new process: only the file holds the map.
        AudioCacheService.registerMap("saved.cache", null);
        controller.destroy();

        controller = Robolectric.buildService(AudioCacheService.class).create();
        AudioCacheService next = controller.get();
        // The new service loads saved.cache, which gives LOADED and the same path that the first
        // download reported at index 1.
        next.setCurrentFile("saved.cache");
        StartedServices.runAll();

        // The first load finds no file.
        assertEquals(List.of("ERROR", "DOWNLOADED", "SAVED", "LOADED"), actions());
        assertTrue(next.isDownloaded(uri));
        assertEquals(path(1), next.getFilePath(uri));
    }

    @Test
    public void mapPastItsSizeDropsItsOldestItem() throws Exception {
        // A map created with 1 holds a single item, so the second download pushes out the first.
        AudioCacheService.registerMap("small.cache", new AudioCacheMap(1, null));
        service.setCurrentFile("small.cache");
        start(AudioCacheService.ACTION_DOWNLOAD, url("/a.wav"));
        start(AudioCacheService.ACTION_DOWNLOAD, url("/b.wav"));

        // a.wav downloads and is saved; adding b.wav drops a.wav (DELETED at index 2), then b.wav
        // downloads and is saved.
        assertEquals(List.of("DOWNLOADED", "SAVED", "DELETED", "DOWNLOADED", "SAVED"), actions());
        assertEquals(url("/a.wav"),
                broadcasts.get(2).getStringExtra(AudioCacheService.EXTRA_FROM_URI));
        // path(0) is a.wav's file, which is removed from disk together with its map entry.
        assertFalse(new File(path(0)).exists());
        assertFalse(service.isCached(url("/a.wav")));
        assertTrue(service.isCached(url("/b.wav")));
    }
}
