/*
 * Holds one screen's track info strings and a flag, with three no-argument wrappers over inherited
 * methods and four overrides that each return a new helper bound to this screen. The wrappers read
 * the fields directly, so whatever fills the fields must do so before calling them.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: the shared flow with its own track info fields.
 */
public class Audioplayer_1590731186_e225d34fa4 extends PlayerScreenActivity {

    String failedPath;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackPath;
    boolean trackInfoReady;

    void hideProgress() {
        stopLoading();
    }

    void updateTrackInfo() {
        // trackGenre goes in the fourth slot and trackPath in the sixth; unassigned fields are
        // passed as null.
        setTrackInfo(trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackPath);
    }

    void updateControls() {
        setControlsVisible(trackInfoReady);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590731186_e225d34fa4$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590731186_e225d34fa4$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590731186_e225d34fa4$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // Only the screen is handed to the failure helper.
        return new Audioplayer_1590731186_e225d34fa4$19(this);
    }
}
