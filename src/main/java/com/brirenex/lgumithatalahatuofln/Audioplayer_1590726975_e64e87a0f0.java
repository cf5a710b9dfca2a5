/*
 * Player screen that gives PlayerScreenActivity its own load, track-info, no-track-info and
 * load-failed callback objects, each constructed with this screen. Static helpers take the screen
 * as their first argument and forward to its methods, reading its fields where needed, so code
 * outside the instance can drive it.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen, started by its intent.
 */
public class Audioplayer_1590726975_e64e87a0f0 extends PlayerScreenActivity {

    String loadMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoUrl;
    boolean infoShown;

    static void access$3300(Audioplayer_1590726975_e64e87a0f0 screen,
            AudioItem item, LoadResult result) {
        screen.onItemLoaded(item, result);
    }

    static void access$5100(Audioplayer_1590726975_e64e87a0f0 screen) {
        // setTrackInfo() receives the six info strings in the order title, artist, album, genre,
        // comment, URL.
        screen.setTrackInfo(screen.infoTitle, screen.infoArtist, screen.infoAlbum,
                screen.infoGenre, screen.infoComment, screen.infoUrl);
    }

    static void access$5300(Audioplayer_1590726975_e64e87a0f0 screen) {
        screen.stopLoading();
    }

    static void access$5500(Audioplayer_1590726975_e64e87a0f0 screen) {
        screen.setControlsVisible(screen.infoShown);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590726975_e64e87a0f0$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590726975_e64e87a0f0$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590726975_e64e87a0f0$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // This factory ignores the item and passes only the screen, unlike the other three.
        return new Audioplayer_1590726975_e64e87a0f0$19(this);
    }
}
