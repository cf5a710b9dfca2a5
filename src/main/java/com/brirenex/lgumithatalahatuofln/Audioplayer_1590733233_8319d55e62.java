/*
 * Four static helpers take the screen as their first argument and pass calls on to inherited
 * PlayerScreenActivity methods. Each factory override creates a callback object from this screen,
 * adding the item in three of the four. The helpers read the screen's fields at the moment they
 * run, so the track fields and trackInfoReady must be filled before access$5100 or access$5500 is
 * called.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: its callbacks fill its own track info fields.
 */
public class Audioplayer_1590733233_8319d55e62 extends PlayerScreenActivity {

    String lookupMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoPath;
    boolean trackInfoReady;

    static void access$3300(Audioplayer_1590733233_8319d55e62 screen, AudioItem item,
            LoadResult r) {
        screen.onItemLoaded(item, r);
    }

    static void access$5300(Audioplayer_1590733233_8319d55e62 screen) {
        screen.stopLoading();
    }

    static void access$5100(Audioplayer_1590733233_8319d55e62 screen) {
        // Passed as title, artist, album, genre, comment, path to match setTrackInfo's parameter
        // order. Any field still unassigned goes in as null.
        screen.setTrackInfo(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoGenre,
                screen.infoComment, screen.infoPath);
    }

    static void access$5500(Audioplayer_1590733233_8319d55e62 screen) {
        // trackInfoReady defaults to false, so controls are hidden if this runs before the flag is
        // set.
        screen.setControlsVisible(screen.trackInfoReady);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590733233_8319d55e62$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590733233_8319d55e62$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590733233_8319d55e62$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // The item is ignored here; only the screen is handed to the runnable.
        return new Audioplayer_1590733233_8319d55e62$19(this);
    }
}
