/*
 * The factory overrides build named listener and runnable classes from this screen. The four
 * instance helpers forward to inherited PlayerScreenActivity methods, and they read this screen's
 * fields when called, so the fields need their values before the helpers run.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: its callbacks fill its own track info fields.
 */
public class Audioplayer_1600906134_a5d1300157 extends PlayerScreenActivity {

    String errorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoPath;
    boolean trackInfoAvailable;

    void onTrackLoaded(AudioItem item, LoadResult r) {
        onItemLoaded(item, r);
    }

    void cancelTrackInfoTimeout() {
        stopLoading();
    }

    void updateTrackInfo() {
        // Sent as title, artist, album, year, comment, path in setTrackInfo's parameter order; any
        // field not yet assigned is null.
        setTrackInfo(infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoPath);
    }

    void releaseTrackInfoLoader() {
        setControlsVisible(trackInfoAvailable);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new PlayerTrackLoadListener(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new PlayerTrackInfoListener(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new PlayerFallbackRunnable(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // PlayerErrorRunnable gets only the screen; the item argument is not used.
        return new PlayerErrorRunnable(this);
    }
}
