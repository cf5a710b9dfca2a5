/*
 * Stores title, artist, album, genre, info and link strings plus a readiness flag for one screen,
 * and gives its helper classes static entry points into the inherited loading, info and control
 * methods. Each create override returns a new helper holding this screen, and all but the failure
 * one also hold the item.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: the shared flow with its own track info fields.
 */
public class Audioplayer_1590731342_ae0f109ecc extends PlayerScreenActivity {

    String errorMessage;
    String title;
    String artist;
    String album;
    String genre;
    String info;
    String link;
    boolean infoReady;

    static void access$3300(Audioplayer_1590731342_ae0f109ecc screen, AudioItem item,
            LoadResult result) {
        screen.onItemLoaded(item, result);
    }

    static void access$5300(Audioplayer_1590731342_ae0f109ecc screen) {
        screen.stopLoading();
    }

    static void access$5100(Audioplayer_1590731342_ae0f109ecc screen) {
        // Values are read from the fields when called, so a helper must assign all six before
        // calling this; unassigned ones go as null.
        screen.setTrackInfo(screen.title, screen.artist, screen.album, screen.genre, screen.info,
                screen.link);
    }

    static void access$5500(Audioplayer_1590731342_ae0f109ecc screen) {
        // infoReady is false until set, which is the value passed on any earlier call.
        screen.setControlsVisible(screen.infoReady);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590731342_ae0f109ecc$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590731342_ae0f109ecc$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590731342_ae0f109ecc$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        return new Audioplayer_1590731342_ae0f109ecc$19(this);
    }
}
