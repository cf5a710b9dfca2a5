/*
 * Each of the four factory overrides builds a callback object from this screen, and the four
 * instance helpers pass calls on to inherited PlayerScreenActivity methods. The helpers read the
 * screen's fields when called, so a field must hold its value before the helper that reads it
 * runs.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: its callbacks fill its own track info fields.
 */
public class Audioplayer_1590732940_071ef21a0d extends PlayerScreenActivity {

    /**
     * Until they are assigned, every String field is null and trackInfoShown is false, so an early
     * updateTrackInfo call passes nulls.
     */
    String failedLookupValue;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackComment;
    String trackPath;
    boolean trackInfoShown;

    void handleLookupResult(AudioItem item, LoadResult r) {
        onItemLoaded(item, r);
    }

    void finishTrackLookup() {
        stopLoading();
    }

    void updateTrackInfo() {
        // The fields go in as title, album, artist, year, comment, path, and this order must match
        // setTrackInfo's parameter order.
        setTrackInfo(trackTitle, trackAlbum, trackArtist, trackYear, trackComment, trackPath);
    }

    void prepareTrackInfo() {
        setControlsVisible(trackInfoShown);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590732940_071ef21a0d$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590732940_071ef21a0d$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590732940_071ef21a0d$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // The item argument is not passed on; the runnable gets only the screen.
        return new Audioplayer_1590732940_071ef21a0d$19(this);
    }
}
