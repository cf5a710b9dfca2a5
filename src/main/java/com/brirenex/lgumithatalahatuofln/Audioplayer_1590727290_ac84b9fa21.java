/*
 * Player screen on PlayerScreenActivity whose factories return this screen's own load, track-info,
 * no-track-info and load-failed callbacks. Static helpers take a screen and forward its six info
 * strings to setTrackInfo, its infoLoaded flag to setControlsVisible, or a load result to
 * onItemLoaded. They read the fields when called.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen, started by its intent.
 */
public class Audioplayer_1590727290_ac84b9fa21 extends PlayerScreenActivity {

    String errorMessage;
    String title;
    String artist;
    String album;
    String genre;
    String label;
    String path;
    boolean infoLoaded;

    static void access$3300(Audioplayer_1590727290_ac84b9fa21 screen,
            AudioItem item, LoadResult result) {
        screen.onItemLoaded(item, result);
    }

    static void access$5100(Audioplayer_1590727290_ac84b9fa21 screen) {
        // label and path fill the last two setTrackInfo arguments, after genre.
        screen.setTrackInfo(screen.title, screen.artist, screen.album, screen.genre, screen.label,
                screen.path);
    }

    static void access$5300(Audioplayer_1590727290_ac84b9fa21 screen) {
        screen.stopLoading();
    }

    static void access$5500(Audioplayer_1590727290_ac84b9fa21 screen) {
        // Uses whatever infoLoaded holds when called; this helper does not change it.
        screen.setControlsVisible(screen.infoLoaded);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590727290_ac84b9fa21$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590727290_ac84b9fa21$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590727290_ac84b9fa21$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        return new Audioplayer_1590727290_ac84b9fa21$19(this);
    }
}
