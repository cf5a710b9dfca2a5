/*
 * Holds track info strings and a request flag for one screen, and exposes static helpers through
 * which its helper classes call inherited methods on that screen. The four create overrides each
 * return a new helper per call, holding this screen and, for three of them, the item.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: its callbacks fill its own track info fields.
 */
public class Audioplayer_1590732080_3ad91f1b29 extends PlayerScreenActivity {

    String lastErrorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackUrl;
    boolean trackInfoRequested;

    static void access$3300(Audioplayer_1590732080_3ad91f1b29 screen, AudioItem item,
            LoadResult r) {
        screen.onItemLoaded(item, r);
    }

    static void access$5300(Audioplayer_1590732080_3ad91f1b29 screen) {
        screen.stopLoading();
    }

    static void access$5100(Audioplayer_1590732080_3ad91f1b29 screen) {
        // trackUrl fills the sixth slot; fields are read as they are when called, so a helper must
        // assign them first or nulls are passed.
        screen.setTrackInfo(screen.trackTitle, screen.trackArtist, screen.trackAlbum,
                screen.trackGenre, screen.trackComment, screen.trackUrl);
    }

    static void access$5500(Audioplayer_1590732080_3ad91f1b29 screen) {
        // Controls follow trackInfoRequested, which is false until a helper sets it.
        screen.setControlsVisible(screen.trackInfoRequested);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590732080_3ad91f1b29$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590732080_3ad91f1b29$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590732080_3ad91f1b29$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // The failure helper is built without the item.
        return new Audioplayer_1590732080_3ad91f1b29$19(this);
    }
}
