/*
 * Player screen that gives PlayerScreenActivity its own load, track-info, no-track-info and
 * load-failed callback objects, each built with this screen. Static helpers take the screen as
 * their first argument and forward to its methods, passing its own fields where needed, so code
 * outside the instance can reach them.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen, started by its intent.
 */
public class Audioplayer_1590726906_ce5ffd72cf extends PlayerScreenActivity {

    String loadErrorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackLocation;
    boolean trackInfoShown;

    static void access$3300(Audioplayer_1590726906_ce5ffd72cf screen,
            AudioItem item, LoadResult result) {
        screen.onItemLoaded(item, result);
    }

    static void access$5100(Audioplayer_1590726906_ce5ffd72cf screen) {
        // The six strings go to setTrackInfo() in the order title, artist, album, genre, comment,
        // location.
        screen.setTrackInfo(screen.trackTitle, screen.trackArtist, screen.trackAlbum,
                screen.trackGenre, screen.trackComment, screen.trackLocation);
    }

    static void access$5300(Audioplayer_1590726906_ce5ffd72cf screen) {
        screen.stopLoading();
    }

    static void access$5500(Audioplayer_1590726906_ce5ffd72cf screen) {
        screen.setControlsVisible(screen.trackInfoShown);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590726906_ce5ffd72cf$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590726906_ce5ffd72cf$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590726906_ce5ffd72cf$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // Unlike the other three factories, this one passes only the screen, not the item.
        return new Audioplayer_1590726906_ce5ffd72cf$19(this);
    }
}
