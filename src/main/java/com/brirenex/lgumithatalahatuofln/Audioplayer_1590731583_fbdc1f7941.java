/*
 * Keeps one screen's track info strings and a flag, with four instance wrappers over inherited
 * methods and four overrides that return new helper objects bound to this screen and, except for
 * the failure one, the item. Each wrapper calls one inherited method.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: the shared flow with its own track info fields.
 */
public class Audioplayer_1590731583_fbdc1f7941 extends PlayerScreenActivity {

    String lastLookupError;
    String newTrackTitle;
    String newTrackArtist;
    String newTrackAlbum;
    String newTrackGenre;
    String newTrackComment;
    String newTrackPath;
    boolean addTrackPending;

    void handleLookupResult(AudioItem item, LoadResult result) {
        // Forwards item and result unchanged to the inherited onItemLoaded.
        onItemLoaded(item, result);
    }

    void closeCorrectionDialog() {
        // Only calls stopLoading; nothing else is closed here.
        stopLoading();
    }

    void buildAddItemIntent() {
        // Passes the six newTrack fields as they are at call time, so they must be assigned first.
        setTrackInfo(newTrackTitle, newTrackArtist, newTrackAlbum, newTrackGenre, newTrackComment,
                newTrackPath);
    }

    void closeTrackLookupProgressDialog() {
        // Only sets control visibility from addTrackPending, which starts false.
        setControlsVisible(addTrackPending);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590731583_fbdc1f7941$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590731583_fbdc1f7941$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590731583_fbdc1f7941$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        return new Audioplayer_1590731583_fbdc1f7941$19(this);
    }
}
