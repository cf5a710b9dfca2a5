/*
 * Supplies the shared player screen with the callbacks for each loading stage and with static
 * helpers the callbacks use to call back in. The info fields act as a hand-off, because
 * setTrackInfo reads them only when the helper runs.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: the shared flow with its own track info fields.
 */
public class Audioplayer_1590728667_149456bfd6 extends PlayerScreenActivity {

    String failedLookup;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoDescription;
    /**
     * This starts false, so the controls call gets false until a callback sets it.
     */
    boolean trackInfoReady;

    static void access$3300(Audioplayer_1590728667_149456bfd6 screen, AudioItem item,
            LoadResult result) {
        screen.onItemLoaded(item, result);
    }

    static void access$5300(Audioplayer_1590728667_149456bfd6 screen) {
        screen.stopLoading();
    }

    static void access$5100(Audioplayer_1590728667_149456bfd6 screen) {
        // The fields go in the order title, artist, album, genre, comment, description. Any field
        // not yet assigned passes as null.
        screen.setTrackInfo(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoGenre,
                screen.infoComment, screen.infoDescription);
    }

    static void access$5500(Audioplayer_1590728667_149456bfd6 screen) {
        screen.setControlsVisible(screen.trackInfoReady);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590728667_149456bfd6$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590728667_149456bfd6$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590728667_149456bfd6$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // This factory gives the callback only the screen and leaves out the item.
        return new Audioplayer_1590728667_149456bfd6$19(this);
    }
}
