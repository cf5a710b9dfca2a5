/*
 * Player screen holding track text and a loaded flag in package-private fields; its static access
 * methods take the screen and forward to the inherited onItemLoaded, setTrackInfo, stopLoading and
 * setControlsVisible, and its overrides supply the load, track-info, no-info and failure callbacks
 * bound to it.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen, started by its intent.
 */
public class Audioplayer_1590724598_7b5f637d84 extends PlayerScreenActivity {

    String lastLoadError;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoUrl;
    boolean infoLoaded;

    static void access$3300(Audioplayer_1590724598_7b5f637d84 screen,
            AudioItem item, LoadResult result) {
        screen.onItemLoaded(item, result);
    }

    /**
     * Sends the six info fields in declared order, from infoTitle to infoUrl; lastLoadError is not
     * among them.
     */
    static void access$5100(Audioplayer_1590724598_7b5f637d84 screen) {
        screen.setTrackInfo(screen.infoTitle, screen.infoArtist, screen.infoAlbum,
                screen.infoGenre, screen.infoComment, screen.infoUrl);
    }

    static void access$5300(Audioplayer_1590724598_7b5f637d84 screen) {
        screen.stopLoading();
    }

    /**
     * Controls show when infoLoaded is true at the time of the call.
     */
    static void access$5500(Audioplayer_1590724598_7b5f637d84 screen) {
        screen.setControlsVisible(screen.infoLoaded);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590724598_7b5f637d84$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590724598_7b5f637d84$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590724598_7b5f637d84$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        return new Audioplayer_1590724598_7b5f637d84$19(this);
    }
}
