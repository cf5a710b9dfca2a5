/*
 * Holds the fields that the $17 callback fills: it assigns all six strings, calls applyTrackInfo,
 * then sets trackInfoShown and calls updateControls. The $19 runnable closes dialog 3 and shows a
 * toast. Each create override returns a new helper per call.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: the shared flow with its own track info fields.
 */
public class Audioplayer_1590731417_45d8190075 extends PlayerScreenActivity {

    String lastErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoDescription;
    boolean trackInfoShown;

    void onTrackLoaded(AudioItem item, LoadResult result) {
        onItemLoaded(item, result);
    }

    void cancelTrackInfoRequest() {
        stopLoading();
    }

    void applyTrackInfo() {
        // From $17 with null info, title and description come from the item and artist, album,
        // genre and comment arrive as empty strings.
        setTrackInfo(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription);
    }

    void updateControls() {
        // Reads trackInfoShown at call time, which is why $17 sets the flag before calling this.
        setControlsVisible(trackInfoShown);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new TrackLoadListener(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590731417_45d8190075$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new TrackInfoRunnable(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        return new Audioplayer_1590731417_45d8190075$19(this);
    }
}
