/*
 * Player screen whose instance methods pass load results, stop requests, track text and a
 * visibility flag from its fields to PlayerScreenActivity; the overrides supply the four callbacks
 * for loading, track info, no info and failure.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen, started by its intent.
 */
public class Audioplayer_1590724824_7c0c4dde4a extends PlayerScreenActivity {

    String contentDigest;
    String trackDuration;
    String artist;
    String title;
    String album;
    String year;
    String composer;
    boolean startLoading;

    void postDownload(AudioItem item, LoadResult result) {
        onItemLoaded(item, result);
    }

    void stopTrackInfoLoading() {
        stopLoading();
    }

    void postTrackInfo() {
        // Argument order differs from the field order: trackDuration goes first, then artist,
        // title, album, year and composer; contentDigest is not passed.
        setTrackInfo(trackDuration, artist, title, album, year, composer);
    }

    void prepareTrackInfoDialog() {
        // startLoading, read when called, decides control visibility.
        setControlsVisible(startLoading);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590724824_7c0c4dde4a$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590724824_7c0c4dde4a$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590724824_7c0c4dde4a$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        return new Audioplayer_1590724824_7c0c4dde4a$19(this);
    }
}
