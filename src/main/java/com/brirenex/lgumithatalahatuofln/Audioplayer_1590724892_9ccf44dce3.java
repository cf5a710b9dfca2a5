/*
 * Player screen keeping track text and a ready flag in package-private fields; static helpers take
 * the screen and forward to its inherited onItemLoaded, stopLoading, setTrackInfo and
 * setControlsVisible, and the overrides supply the four callbacks bound to it.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen, started by its intent.
 */
public class Audioplayer_1590724892_9ccf44dce3 extends PlayerScreenActivity {

    String lastLoadError;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoPath;
    boolean infoReady;

    static void processLoadResult(Audioplayer_1590724892_9ccf44dce3 screen,
            AudioItem item, LoadResult result) {
        screen.onItemLoaded(item, result);
    }

    static void clearTrackState(Audioplayer_1590724892_9ccf44dce3 screen) {
        screen.stopLoading();
    }

    /**
     * Sends infoTitle through infoPath in declared order, each read at call time; lastLoadError is
     * not sent.
     */
    static void refreshTrackView(Audioplayer_1590724892_9ccf44dce3 screen) {
        screen.setTrackInfo(screen.infoTitle, screen.infoArtist, screen.infoAlbum,
                screen.infoGenre, screen.infoComment, screen.infoPath);
    }

    /**
     * Passes infoReady, so controls follow its value at the time of the call.
     */
    static void prepareDisplay(Audioplayer_1590724892_9ccf44dce3 screen) {
        screen.setControlsVisible(screen.infoReady);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590724892_9ccf44dce3$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590724892_9ccf44dce3$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590724892_9ccf44dce3$18(this, item);
    }

    /**
     * The failure runnable gets only the screen.
     */
    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        return new Audioplayer_1590724892_9ccf44dce3$19(this);
    }
}
