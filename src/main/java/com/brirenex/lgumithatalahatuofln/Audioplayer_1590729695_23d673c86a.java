/*
 * Plugs four callbacks into the shared player screen, one for each step of loading an item and its
 * track info. Static helpers let those callbacks forward work to this screen. The stored track
 * fields are read when setTrackInfo is reached through a helper.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: the shared flow with its own track info fields.
 */
public class Audioplayer_1590729695_23d673c86a extends PlayerScreenActivity {

    String lastErrorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackComment;
    String trackFile;
    /**
     * This starts false, so setControlsVisible receives false until a callback sets it.
     */
    boolean trackInfoReady;

    static void access$3300(Audioplayer_1590729695_23d673c86a screen, AudioItem item,
            LoadResult result) {
        screen.onItemLoaded(item, result);
    }

    static void access$5300(Audioplayer_1590729695_23d673c86a screen) {
        screen.stopLoading();
    }

    static void access$5100(Audioplayer_1590729695_23d673c86a screen) {
        // The fourth argument here is the year, where some screens pass a genre. Any field not yet
        // set passes as null.
        screen.setTrackInfo(screen.trackTitle, screen.trackArtist, screen.trackAlbum,
                screen.trackYear, screen.trackComment, screen.trackFile);
    }

    static void access$5500(Audioplayer_1590729695_23d673c86a screen) {
        screen.setControlsVisible(screen.trackInfoReady);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590729695_23d673c86a$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590729695_23d673c86a$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590729695_23d673c86a$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // The callback gets only the screen and not the item.
        return new Audioplayer_1590729695_23d673c86a$19(this);
    }
}
