/*
 * Player screen that keeps track text and a ready flag in package-private fields and, through
 * static helpers taking the screen, forwards lookup results, stop requests, track text and control
 * visibility to the inherited PlayerScreenActivity methods; its overrides supply the four
 * callbacks for loading, track info, no info and failure.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen, started by its intent.
 */
public class Audioplayer_1590724154_af4de19e14 extends PlayerScreenActivity {

    String lookupErrorMessage;
    String trackFileName;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackComment;
    String trackDuration;
    boolean trackInfoReady;

    static void handleLookupResult(Audioplayer_1590724154_af4de19e14 screen,
            AudioItem item, LoadResult result) {
        screen.onItemLoaded(item, result);
    }

    static void stopLookup(Audioplayer_1590724154_af4de19e14 screen) {
        screen.stopLoading();
    }

    /**
     * Passes trackFileName first, then title, artist, album, comment and duration, in
     * setTrackInfo's argument order; each field is read at call time.
     */
    static void updateTrackInfo(Audioplayer_1590724154_af4de19e14 screen) {
        screen.setTrackInfo(screen.trackFileName, screen.trackTitle, screen.trackArtist,
                screen.trackAlbum, screen.trackComment, screen.trackDuration);
    }

    /**
     * Controls follow trackInfoReady as it stands when called.
     */
    static void updateControls(Audioplayer_1590724154_af4de19e14 screen) {
        screen.setControlsVisible(screen.trackInfoReady);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590724154_af4de19e14$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590724154_af4de19e14$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590724154_af4de19e14$18(this, item);
    }

    /**
     * Only the screen is passed on.
     */
    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        return new Audioplayer_1590724154_af4de19e14$19(this);
    }
}
