/*
 * Keeps track info strings and a flag for one screen and exposes static helpers that call the
 * screen's inherited methods with those fields. Each create override returns a new helper bound to
 * this screen, and all but the failure one also carry the item.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: the shared flow with its own track info fields.
 */
public class Audioplayer_1590731849_6e6b9629a7 extends PlayerScreenActivity {

    String lastErrorMessage;
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoGenre;
    String infoComment;
    String infoLocation;
    boolean trackInfoShown;

    static void access$3300(Audioplayer_1590731849_6e6b9629a7 screen, AudioItem item,
            LoadResult result) {
        screen.onItemLoaded(item, result);
    }

    static void access$5300(Audioplayer_1590731849_6e6b9629a7 screen) {
        screen.stopLoading();
    }

    static void access$5100(Audioplayer_1590731849_6e6b9629a7 screen) {
        // Artist goes before album here; the field declaration order has no effect on the argument
        // order.
        screen.setTrackInfo(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoGenre,
                screen.infoComment, screen.infoLocation);
    }

    static void access$5500(Audioplayer_1590731849_6e6b9629a7 screen) {
        // trackInfoShown starts false, so earlier calls pass false.
        screen.setControlsVisible(screen.trackInfoShown);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590731849_6e6b9629a7$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590731849_6e6b9629a7$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590731849_6e6b9629a7$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // The failure helper gets only the screen.
        return new Audioplayer_1590731849_6e6b9629a7$19(this);
    }
}
