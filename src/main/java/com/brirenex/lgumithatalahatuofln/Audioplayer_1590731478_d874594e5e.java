/*
 * Keeps a screen's track info strings and a flag, and provides static helpers through which its
 * helper classes call the inherited onItemLoaded, stopLoading, setTrackInfo and setControlsVisible
 * on a given screen. The four create overrides each return a new helper bound to this screen.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: the shared flow with its own track info fields.
 */
public class Audioplayer_1590731478_d874594e5e extends PlayerScreenActivity {

    String errorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoUrl;
    boolean trackInfoShown;

    static void access$3300(Audioplayer_1590731478_d874594e5e screen, AudioItem item,
            LoadResult result) {
        screen.onItemLoaded(item, result);
    }

    static void access$5300(Audioplayer_1590731478_d874594e5e screen) {
        screen.stopLoading();
    }

    static void access$5100(Audioplayer_1590731478_d874594e5e screen) {
        // infoYear is passed in the fourth slot and infoUrl in the sixth; all are read when
        // called, so assign them beforehand or null is passed.
        screen.setTrackInfo(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoYear,
                screen.infoComment, screen.infoUrl);
    }

    static void access$5500(Audioplayer_1590731478_d874594e5e screen) {
        // Passes the flag as it stands; it starts false.
        screen.setControlsVisible(screen.trackInfoShown);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590731478_d874594e5e$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590731478_d874594e5e$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590731478_d874594e5e$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // The failure helper is built from the screen only; the item is not kept.
        return new Audioplayer_1590731478_d874594e5e$19(this);
    }
}
