/*
 * Player screen on PlayerScreenActivity that creates its own load, track-info, no-track-info and
 * load-failed callbacks, each built around this screen. Six trackInfo strings and a visibility
 * flag are held here. Static helpers take a screen and forward these fields to the inherited
 * setTrackInfo and setControlsVisible, or call onItemLoaded and stopLoading for it.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen, started by its intent.
 */
public class Audioplayer_1590727210_f23244ad0a extends PlayerScreenActivity {

    String lastLoadMessage;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoGenre;
    String trackInfoComment;
    String trackInfoDescription;
    /**
     * access$5500 passes this value to setControlsVisible, so it must be set before that helper
     * runs.
     */
    boolean showingTrackInfo;

    static void access$3300(Audioplayer_1590727210_f23244ad0a screen,
            AudioItem item, LoadResult result) {
        screen.onItemLoaded(item, result);
    }

    static void access$5100(Audioplayer_1590727210_f23244ad0a screen) {
        // Fields go in declaration order, title first and description last.
        screen.setTrackInfo(screen.trackInfoTitle, screen.trackInfoArtist, screen.trackInfoAlbum,
                screen.trackInfoGenre, screen.trackInfoComment, screen.trackInfoDescription);
    }

    static void access$5300(Audioplayer_1590727210_f23244ad0a screen) {
        screen.stopLoading();
    }

    static void access$5500(Audioplayer_1590727210_f23244ad0a screen) {
        screen.setControlsVisible(screen.showingTrackInfo);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590727210_f23244ad0a$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590727210_f23244ad0a$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590727210_f23244ad0a$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        return new Audioplayer_1590727210_f23244ad0a$19(this);
    }
}
