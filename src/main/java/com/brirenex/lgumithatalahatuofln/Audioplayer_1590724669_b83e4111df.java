/*
 * Player screen whose instance methods forward to PlayerScreenActivity: load results, stopping,
 * track text and control visibility, with the text and ready flag taken from its fields; the
 * overrides supply the four callbacks.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen, started by its intent.
 */
public class Audioplayer_1590724669_b83e4111df extends PlayerScreenActivity {

    String failedSource;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoSource;
    boolean trackInfoReady;

    void handleLoadResult(AudioItem item, LoadResult result) {
        onItemLoaded(item, result);
    }

    void resetTrackInfo() {
        stopLoading();
    }

    /**
     * Passes infoTitle through infoSource in declared order; failedSource is left out.
     */
    void applyTrackInfo() {
        setTrackInfo(infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoSource);
    }

    /**
     * trackInfoReady decides whether controls are visible, so set it before calling.
     */
    void refreshViews() {
        setControlsVisible(trackInfoReady);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590724669_b83e4111df$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590724669_b83e4111df$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590724669_b83e4111df$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        return new Audioplayer_1590724669_b83e4111df$19(this);
    }
}
