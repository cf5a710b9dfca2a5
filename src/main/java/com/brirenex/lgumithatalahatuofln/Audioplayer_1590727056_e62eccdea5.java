/*
 * Player screen built on PlayerScreenActivity that supplies four callback objects: load, track
 * info, no track info and load failed. It keeps six track-info strings and a flag, which static
 * helpers take from a given screen and pass to the inherited setTrackInfo and setControlsVisible.
 * Each helper reads the fields at call time, so they must be set before it runs.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen, started by its intent.
 */
public class Audioplayer_1590727056_e62eccdea5 extends PlayerScreenActivity {

    String lookupError;
    String itemKey;
    String artist;
    String album;
    String genre;
    String lyrics;
    String trackName;
    /**
     * Passed unchanged to setControlsVisible by access$5500.
     */
    boolean infoReady;

    static void access$3300(Audioplayer_1590727056_e62eccdea5 screen,
            AudioItem item, LoadResult result) {
        screen.onItemLoaded(item, result);
    }

    static void access$5100(Audioplayer_1590727056_e62eccdea5 screen) {
        // Argument order matters: setTrackInfo receives itemKey first and trackName last, in field
        // declaration order.
        screen.setTrackInfo(screen.itemKey, screen.artist, screen.album, screen.genre,
                screen.lyrics, screen.trackName);
    }

    static void access$5300(Audioplayer_1590727056_e62eccdea5 screen) {
        screen.stopLoading();
    }

    static void access$5500(Audioplayer_1590727056_e62eccdea5 screen) {
        screen.setControlsVisible(screen.infoReady);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590727056_e62eccdea5$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590727056_e62eccdea5$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590727056_e62eccdea5$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // Only the screen is passed; the item argument is not handed to the load-failed runnable.
        return new Audioplayer_1590727056_e62eccdea5$19(this);
    }
}
