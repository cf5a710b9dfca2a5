/*
 * Gives the shared player screen its load, track info, no-info and load-failed callbacks. Static
 * helpers let those callbacks reach this screen's methods. The track fields are read only when a
 * helper runs, so a callback must store them before calling the helper.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: the shared flow with its own track info fields.
 */
public class Audioplayer_1590728563_2fa9d75d2f extends PlayerScreenActivity {

    String loadErrorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackFileName;
    /**
     * This starts false, so setControlsVisible gets false until a callback sets it.
     */
    boolean trackInfoReady;

    static void access$3300(Audioplayer_1590728563_2fa9d75d2f screen, AudioItem item,
            LoadResult result) {
        screen.onItemLoaded(item, result);
    }

    static void access$5300(Audioplayer_1590728563_2fa9d75d2f screen) {
        screen.stopLoading();
    }

    static void access$5100(Audioplayer_1590728563_2fa9d75d2f screen) {
        // The fields go in the order title, artist, album, genre, comment, file name. Any field
        // left unset arrives as null.
        screen.setTrackInfo(screen.trackTitle, screen.trackArtist, screen.trackAlbum,
                screen.trackGenre, screen.trackComment, screen.trackFileName);
    }

    static void access$5500(Audioplayer_1590728563_2fa9d75d2f screen) {
        screen.setControlsVisible(screen.trackInfoReady);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590728563_2fa9d75d2f$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590728563_2fa9d75d2f$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590728563_2fa9d75d2f$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // Only the screen is passed on here, not the item.
        return new Audioplayer_1590728563_2fa9d75d2f$19(this);
    }
}
