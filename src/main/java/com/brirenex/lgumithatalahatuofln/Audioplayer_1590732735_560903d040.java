/*
 * Holds track info strings and a readiness flag for one screen, with four static helpers that take
 * the screen and each call one of its inherited methods. The create overrides each return a new
 * helper per call, bound to this screen.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: its callbacks fill its own track info fields.
 */
public class Audioplayer_1590732735_560903d040 extends PlayerScreenActivity {

    String lastErrorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackExtra;
    String trackUrl;
    boolean infoReady;

    static void onTrackLoaded(Audioplayer_1590732735_560903d040 screen, AudioItem item,
            LoadResult r) {
        // Passes the item and result unchanged to onItemLoaded.
        screen.onItemLoaded(item, r);
    }

    static void clearTrackDialog(Audioplayer_1590732735_560903d040 screen) {
        // Only calls stopLoading.
        screen.stopLoading();
    }

    static void showTrackInfo(Audioplayer_1590732735_560903d040 screen) {
        // trackExtra is passed fifth and trackUrl sixth, read at call time.
        screen.setTrackInfo(screen.trackTitle, screen.trackArtist, screen.trackAlbum,
                screen.trackGenre, screen.trackExtra, screen.trackUrl);
    }

    static void resetTrackFields(Audioplayer_1590732735_560903d040 screen) {
        // Only sets control visibility from infoReady; no field is reset.
        screen.setControlsVisible(screen.infoReady);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590732735_560903d040$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590732735_560903d040$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590732735_560903d040$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // Built from the screen only.
        return new Audioplayer_1590732735_560903d040$19(this);
    }
}
