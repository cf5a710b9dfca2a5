/*
 * Player screen that hands PlayerScreenActivity four named callback objects, each built with this
 * screen. It offers instance methods that forward to the inherited onItemLoaded, stopLoading,
 * setTrackInfo and setControlsVisible. The info fields and flag are read at call time, so they
 * must be set before refreshTrackInfo or stopLookupTimer runs.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen; its callbacks are ItemLookupListener, ItemTrackInfoCallback,
 * ItemDialogRunnable and UnableToGetInfoRunnable.
 */
public class Audioplayer_1590727362_905e84ccea extends PlayerScreenActivity {

    String lookupErrorMessage;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoComment;
    String trackInfoDescription;
    boolean trackInfoShown;

    void handleLookupResult(AudioItem item, LoadResult result) {
        onItemLoaded(item, result);
    }

    void dismissLookupProgress() {
        stopLoading();
    }

    void refreshTrackInfo() {
        // trackInfoYear fills the fourth argument; the order follows the field declarations.
        setTrackInfo(trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear,
                trackInfoComment, trackInfoDescription);
    }

    void stopLookupTimer() {
        // Only sets control visibility from trackInfoShown; no timer is touched here.
        setControlsVisible(trackInfoShown);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new ItemLookupListener(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new ItemTrackInfoCallback(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new ItemDialogRunnable(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        return new UnableToGetInfoRunnable(this);
    }
}
