/*
 * Player screen that stores track text and a shown flag in package-private fields; static access
 * methods taking the screen forward to the inherited onItemLoaded, setTrackInfo, stopLoading and
 * setControlsVisible, and the overrides make the load, track-info, no-info and failure callbacks
 * for it.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen, started by its intent.
 */
public class Audioplayer_1590724753_aae46b039e extends PlayerScreenActivity {

    String lookupMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoPath;
    boolean trackInfoShown;

    static void access$3300(Audioplayer_1590724753_aae46b039e screen,
            AudioItem item, LoadResult result) {
        screen.onItemLoaded(item, result);
    }

    /**
     * The six info fields go out in declared order, infoTitle to infoPath, read at call time;
     * lookupMessage is not sent.
     */
    static void access$5100(Audioplayer_1590724753_aae46b039e screen) {
        screen.setTrackInfo(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoYear,
                screen.infoComment, screen.infoPath);
    }

    static void access$5300(Audioplayer_1590724753_aae46b039e screen) {
        screen.stopLoading();
    }

    /**
     * Visibility follows trackInfoShown as it stands when called.
     */
    static void access$5500(Audioplayer_1590724753_aae46b039e screen) {
        screen.setControlsVisible(screen.trackInfoShown);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590724753_aae46b039e$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590724753_aae46b039e$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590724753_aae46b039e$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        return new Audioplayer_1590724753_aae46b039e$19(this);
    }
}
