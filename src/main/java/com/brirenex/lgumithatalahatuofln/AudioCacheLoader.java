package com.brirenex.lgumithatalahatuofln;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a cache map from an app-private file and registers it with AudioCacheService under the
 * file's name, for the service to take it as its cache or to merge it. It broadcasts LOADED,
 * FILE_NOT_FOUND or ERROR with the request's extras: the file name and whether to merge.
 */
public class AudioCacheLoader extends IntentService {

    private static final String BROADCAST_PREFIX =
            "com.brirenex.lgumithatalahatuofln.AudioCacheLoader.broadcast.";

    private LocalBroadcastManager broadcastManager;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
        String result;
        try {
            map.read(this, filename);
            AudioCacheService.registerMap(filename, map);
            result = "LOADED";
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        Intent broadcast = new Intent(BROADCAST_PREFIX + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtras(intent);
        broadcastManager.sendBroadcast(broadcast);
    }
}
