/*
 * Player screen on PlayerScreenActivity that returns named callback objects for loading, track
 * info, missing track info and load failure. Its instance methods forward to the inherited
 * onItemLoaded, stopLoading, setTrackInfo and setControlsVisible, using the info fields and
 * showingTrackInfo as they stand when called.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen; its callbacks are TrackLookupCallback, TrackInfoLoadedCallback,
 * ShowTrackInfoRunnable and TrackInfoFailureRunnable.
 */
public class Audioplayer_1590727445_27d12cd579 extends PlayerScreenActivity {

    String cookies;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoPath;
    boolean showingTrackInfo;

    void handleLoadResult(AudioItem item, LoadResult result) {
        onItemLoaded(item, result);
    }

    void stopProgress() {
        stopLoading();
    }

    void applyTrackInfo() {
        // infoPath is the sixth and last argument.
        setTrackInfo(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath);
    }

    void updateControls() {
        setControlsVisible(showingTrackInfo);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new TrackLookupCallback(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new TrackInfoLoadedCallback(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new ShowTrackInfoRunnable(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // Unlike the other factories, this one gives the failure runnable only the screen, not the
        // item.
        return new TrackInfoFailureRunnable(this);
    }
}
