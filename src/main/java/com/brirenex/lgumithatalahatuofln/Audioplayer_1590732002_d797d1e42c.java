/*
 * Keeps one screen's track info strings and a flag, and lets its helper classes reach the
 * inherited methods through static helpers that take the screen. Every create override returns a
 * new helper bound to this screen.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: its callbacks fill its own track info fields.
 */
public class Audioplayer_1590732002_d797d1e42c extends PlayerScreenActivity {

    String lastErrorMessage;
    String infoPath;
    String infoArtist;
    String infoTitle;
    String infoAlbum;
    String infoComment;
    String infoName;
    boolean trackInfoReady;

    static void access$3300(Audioplayer_1590732002_d797d1e42c screen, AudioItem item,
            LoadResult r) {
        screen.onItemLoaded(item, r);
    }

    static void access$5300(Audioplayer_1590732002_d797d1e42c screen) {
        screen.stopLoading();
    }

    static void access$5100(Audioplayer_1590732002_d797d1e42c screen) {
        // Argument order differs from field order: infoName goes first, infoTitle second,
        // infoArtist third, infoAlbum fourth, infoComment fifth and infoPath sixth. All are read
        // at call time and may be null if unassigned.
        screen.setTrackInfo(screen.infoName, screen.infoTitle, screen.infoArtist, screen.infoAlbum,
                screen.infoComment, screen.infoPath);
    }

    static void access$5500(Audioplayer_1590732002_d797d1e42c screen) {
        // trackInfoReady starts false, which earlier calls pass.
        screen.setControlsVisible(screen.trackInfoReady);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590732002_d797d1e42c$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590732002_d797d1e42c$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590732002_d797d1e42c$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // Only the screen is passed to the failure helper.
        return new Audioplayer_1590732002_d797d1e42c$19(this);
    }
}
