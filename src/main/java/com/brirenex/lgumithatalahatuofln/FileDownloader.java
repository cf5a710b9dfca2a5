package com.brirenex.lgumithatalahatuofln;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads EXTRA_FROM_URI over HTTP to EXTRA_TO_PATH. It broadcasts DOWNLOADING, PROGRESS, and
 * then one of DOWNLOADED, CANCELLED or ERROR, each with the request's extras. The CANCEL action
 * cancels the requests for its uri made before it, whether queued or running.
 */
public class FileDownloader extends IntentService {

    static final String ACTION_CANCEL = "com.brirenex.lgumithatalahatuofln.FileDownloader.action.CANCEL";
    private static final String BROADCAST_PREFIX =
            "com.brirenex.lgumithatalahatuofln.FileDownloader.broadcast.";
    /** PROGRESS is sent at most this often. */
    private static final long PROGRESS_INTERVAL_MILLISECS = 500;

    private LocalBroadcastManager broadcastManager;
    /** The time of the last cancel of each uri. */
    private final Map<String, Long> cancelTimes = new ConcurrentHashMap<>();

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A cancel has to reach a running download, so it is taken here rather than queued.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelTimes.put(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI),
                    intent.getLongExtra(AudioCacheService.EXTRA_TIMESTAMP, System.currentTimeMillis()));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        Intent result;
        try {
            result = newBroadcast(intent, download(intent) ? "DOWNLOADED" : "CANCELLED");
        } catch (IOException e) {
            result = newBroadcast(intent, "ERROR");
            result.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, e.toString());
        }
        broadcastManager.sendBroadcast(result);
    }

    /** True when the file is downloaded, false when the request was cancelled. */
    private boolean download(Intent request) throws IOException {
        String uri = request.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
        long timestamp = request.getLongExtra(AudioCacheService.EXTRA_TIMESTAMP, 0);
        File file = new File(request.getStringExtra(AudioCacheService.EXTRA_TO_PATH));
        if (isCancelled(uri, timestamp)) {
            return false;
        }
        if (file.exists() && !request.getBooleanExtra(AudioCacheService.EXTRA_OVERWRITE, false)) {
            throw new IOException(file + " exists");
        }
        broadcastManager.sendBroadcast(newBroadcast(request, "DOWNLOADING"));
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        // The file is written under another name until it is whole.
        File part = new File(file.getPath() + ".part");
        try {
            String accept = request.getStringExtra(AudioCacheService.EXTRA_ACCEPT_HEADER);
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + uri);
            }
            String type = connection.getContentType();
            ArrayList<String> refused =
                    request.getStringArrayListExtra(AudioCacheService.EXTRA_UNACCEPTABLE_MIME_TYPES);
            if (type != null && refused != null
                    && refused.contains(type.split(";")[0].trim().toLowerCase(Locale.ROOT))) {
                throw new IOException("Unacceptable type " + type + " " + uri);
            }
            // An unknown length is sent as 0.
            long total = Math.max(0, connection.getContentLength());
            long bytes = 0;
            long progressTime = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(part)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (isCancelled(uri, timestamp)) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    bytes += n;
                    if (System.currentTimeMillis() - progressTime >= PROGRESS_INTERVAL_MILLISECS) {
                        progressTime = System.currentTimeMillis();
                        Intent progress = newBroadcast(request, "PROGRESS");
                        progress.putExtra(AudioCacheService.EXTRA_PROGRESS_BYTES, bytes);
                        progress.putExtra(AudioCacheService.EXTRA_TOTAL_BYTES, total);
                        broadcastManager.sendBroadcast(progress);
                    }
                }
            }
            if (!part.renameTo(file)) {
                throw new IOException("Unable to rename " + part);
            }
            return true;
        } finally {
            part.delete();
            connection.disconnect();
        }
    }

    /** A cancel counts for the requests made before it. */
    private boolean isCancelled(String uri, long timestamp) {
        Long cancelTime = cancelTimes.get(uri);
        return cancelTime != null && cancelTime >= timestamp;
    }

    private static Intent newBroadcast(Intent request, String name) {
        Intent intent = new Intent(BROADCAST_PREFIX + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The uri, the path, the cache file's name and the autoplay extras go back with it.
        intent.putExtras(request);
        return intent;
    }
}
