package com.brirenex.lgumithatalahatuofln;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Records a finished download in the cache file it belongs to, which is not the service's current
 * one: the item of EXTRA_KEY gets the file EXTRA_PATH and is DOWNLOADED. The map is the one
 * registered under the file's name, else the file's own. It broadcasts SAVED, or ERROR, with the
 * request's extras.
 */
public class AudioCacheUpdater extends IntentService {

    private static final String BROADCAST_PREFIX =
            "com.brirenex.lgumithatalahatuofln.AudioCacheUpdater.broadcast.";

    private LocalBroadcastManager broadcastManager;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // It is started as a foreground service, so it goes into the foreground at once.
        startForeground(R.id.audio_cache_file_notification,
                new NotificationCompat.Builder(this, "audio_cache")
                        .setSmallIcon(android.R.drawable.ic_menu_save).build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME);
        String key = intent.getStringExtra(AudioCacheService.EXTRA_KEY);
        AudioCacheMap map = AudioCacheService.getMap(filename);
        String result = "ERROR";
        try {
            if (map == null) {
                map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
                if (getFileStreamPath(filename).exists()) {
                    map.read(this, filename);
                }
            }
            map.setItemTag(key, intent.getStringExtra(AudioCacheService.EXTRA_PATH));
            map.setItemFlag(key, true);
            map.setItemStatus(key, CacheItem.Status.DOWNLOADED);
            map.write(this, filename);
            result = "SAVED";
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent broadcast = new Intent(BROADCAST_PREFIX + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtras(intent);
        broadcastManager.sendBroadcast(broadcast);
    }
}
