/*
 * Holds track info strings and a showingInfo flag for one screen, with instance wrappers that pass
 * them to inherited methods. The four create overrides each return a new helper per call, bound to
 * this screen.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: the shared flow with its own track info fields.
 */
public class Audioplayer_1590731651_10f3e4f09f extends PlayerScreenActivity {

    String lastMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoDescription;
    boolean showingInfo;

    void handleLoadResult(AudioItem item, LoadResult result) {
        onItemLoaded(item, result);
    }

    void resetTrackInfoRequest() {
        stopLoading();
    }

    void updateInfoText() {
        // Reads all six fields at call time; any still unassigned is passed as null.
        setTrackInfo(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription);
    }

    void updateControls() {
        // showingInfo is false by default, so controls get false until a helper sets it.
        setControlsVisible(showingInfo);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590731651_10f3e4f09f$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590731651_10f3e4f09f$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590731651_10f3e4f09f$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // The item is not passed to the failure helper.
        return new Audioplayer_1590731651_10f3e4f09f$19(this);
    }
}
