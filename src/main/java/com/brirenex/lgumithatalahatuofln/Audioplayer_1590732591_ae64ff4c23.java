/*
 * Keeps track info strings and a flag for one screen, with instance wrappers that each call one
 * inherited method. The four create overrides each return a new helper bound to this screen.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: its callbacks fill its own track info fields.
 */
public class Audioplayer_1590732591_ae64ff4c23 extends PlayerScreenActivity {

    String lookupError;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoDescription;
    boolean showingTrackInfo;

    void setAudioInfo(AudioItem item, LoadResult r) {
        // Passes the item and result straight to onItemLoaded.
        onItemLoaded(item, r);
    }

    void setCurrentItem() {
        // Only calls stopLoading.
        stopLoading();
    }

    void updateTrackInfo() {
        // Reads the six info fields at call time, so they must be assigned before this is called.
        setTrackInfo(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription);
    }

    void setSleepDialogOnDismissListener() {
        // Only sets control visibility from showingTrackInfo, false by default.
        setControlsVisible(showingTrackInfo);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590732591_ae64ff4c23$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590732591_ae64ff4c23$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590732591_ae64ff4c23$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        return new Audioplayer_1590732591_ae64ff4c23$19(this);
    }
}
