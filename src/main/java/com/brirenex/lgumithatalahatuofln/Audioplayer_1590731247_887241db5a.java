/*
 * Stores track info strings and a flag for one player screen, and exposes static helpers that take
 * the screen as a parameter and call its inherited methods. The helper objects returned by the
 * four create overrides are new on every call and hold this screen, so they can reach these
 * helpers and fields later.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: the shared flow with its own track info fields.
 */
public class Audioplayer_1590731247_887241db5a extends PlayerScreenActivity {

    String loadErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoExtra;
    String infoUrl;
    boolean trackInfoShown;

    static void access$3300(Audioplayer_1590731247_887241db5a screen, AudioItem item,
            LoadResult result) {
        screen.onItemLoaded(item, result);
    }

    static void access$5300(Audioplayer_1590731247_887241db5a screen) {
        screen.stopLoading();
    }

    static void access$5100(Audioplayer_1590731247_887241db5a screen) {
        // infoExtra fills the fifth slot and infoUrl the sixth; all six are read at call time, so
        // assign them first.
        screen.setTrackInfo(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoGenre,
                screen.infoExtra, screen.infoUrl);
    }

    static void access$5500(Audioplayer_1590731247_887241db5a screen) {
        // trackInfoShown is false by default, so before any helper sets it this passes false.
        screen.setControlsVisible(screen.trackInfoShown);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590731247_887241db5a$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590731247_887241db5a$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590731247_887241db5a$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // The item argument is dropped here; the failure helper keeps only the screen.
        return new Audioplayer_1590731247_887241db5a$19(this);
    }
}
