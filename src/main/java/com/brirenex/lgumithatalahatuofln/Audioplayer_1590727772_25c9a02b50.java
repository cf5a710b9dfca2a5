/*
 * Player screen on PlayerScreenActivity that creates this screen's own load, track-info,
 * no-track-info and load-failed callbacks. Static helpers take a screen and forward its six info
 * strings to setTrackInfo and its showingTrackInfo flag to setControlsVisible. Other helpers call
 * onItemLoaded and stopLoading. Each helper reads the fields when it runs.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen, started by its intent.
 */
public class Audioplayer_1590727772_25c9a02b50 extends PlayerScreenActivity {

    String loadErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoLocation;
    boolean showingTrackInfo;

    static void access$3300(Audioplayer_1590727772_25c9a02b50 screen,
            AudioItem item, LoadResult result) {
        screen.onItemLoaded(item, result);
    }

    static void access$5100(Audioplayer_1590727772_25c9a02b50 screen) {
        // infoYear sits in the fourth slot and infoLocation in the sixth.
        screen.setTrackInfo(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoYear,
                screen.infoComment, screen.infoLocation);
    }

    static void access$5300(Audioplayer_1590727772_25c9a02b50 screen) {
        screen.stopLoading();
    }

    static void access$5500(Audioplayer_1590727772_25c9a02b50 screen) {
        screen.setControlsVisible(screen.showingTrackInfo);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590727772_25c9a02b50$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590727772_25c9a02b50$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590727772_25c9a02b50$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // The item argument is not passed on; only the screen goes to the load-failed runnable.
        return new Audioplayer_1590727772_25c9a02b50$19(this);
    }
}
