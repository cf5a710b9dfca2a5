/*
 * Connects the shared player screen to its load, track info, no-info and load-failed callbacks.
 * Static helpers route those callbacks back to this screen. The info fields hold the values that
 * setTrackInfo reads when its helper runs.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: the shared flow with its own track info fields.
 */
public class Audioplayer_1590729763_423a3318fd extends PlayerScreenActivity {

    String lookupError;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoPath;
    /**
     * This starts false, so setControlsVisible gets false until a callback sets it.
     */
    boolean infoReady;

    static void access$3300(Audioplayer_1590729763_423a3318fd screen, AudioItem item,
            LoadResult result) {
        screen.onItemLoaded(item, result);
    }

    static void access$5300(Audioplayer_1590729763_423a3318fd screen) {
        screen.stopLoading();
    }

    static void access$5100(Audioplayer_1590729763_423a3318fd screen) {
        // The fields go in the order title, artist, album, year, comment, path. Any field left
        // unset passes as null.
        screen.setTrackInfo(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoYear,
                screen.infoComment, screen.infoPath);
    }

    static void access$5500(Audioplayer_1590729763_423a3318fd screen) {
        screen.setControlsVisible(screen.infoReady);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590729763_423a3318fd$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590729763_423a3318fd$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590729763_423a3318fd$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // The callback is built with the screen alone and without the item.
        return new Audioplayer_1590729763_423a3318fd$19(this);
    }
}
