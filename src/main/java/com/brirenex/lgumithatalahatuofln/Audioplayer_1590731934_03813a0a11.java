/*
 * Stores one screen's track info strings and a flag, and provides static helpers that take the
 * screen as a parameter so its helper classes can call the inherited loading, info and control
 * methods. The create overrides each build a new helper per call, bound to this screen.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: its callbacks fill its own track info fields.
 */
public class Audioplayer_1590731934_03813a0a11 extends PlayerScreenActivity {

    String loadErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoPath;
    boolean trackInfoShown;

    static void access$3300(Audioplayer_1590731934_03813a0a11 screen, AudioItem item,
            LoadResult r) {
        screen.onItemLoaded(item, r);
    }

    static void access$5300(Audioplayer_1590731934_03813a0a11 screen) {
        screen.stopLoading();
    }

    static void access$5100(Audioplayer_1590731934_03813a0a11 screen) {
        // infoYear fills the fourth slot and infoPath the sixth; the fields are read at call time,
        // so assign them before calling.
        screen.setTrackInfo(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoYear,
                screen.infoComment, screen.infoPath);
    }

    static void access$5500(Audioplayer_1590731934_03813a0a11 screen) {
        // Passes trackInfoShown as currently set; false by default.
        screen.setControlsVisible(screen.trackInfoShown);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590731934_03813a0a11$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590731934_03813a0a11$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590731934_03813a0a11$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // The item is dropped; only the screen is kept.
        return new Audioplayer_1590731934_03813a0a11$19(this);
    }
}
