/*
 * Holds edit strings and a flag for one screen, with instance wrappers over inherited methods and
 * four overrides that each return a new helper bound to this screen. Each wrapper calls one
 * inherited method.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: its callbacks fill its own track info fields.
 */
public class Audioplayer_1590732525_3a49bcf41c extends PlayerScreenActivity {

    String lastDownloadFileName;
    String editFileName;
    String editTitle;
    String editArtist;
    String editAlbum;
    String editComment;
    String editPath;
    boolean editingTrackInfo;

    void onTrackDownloaded(AudioItem item, LoadResult r) {
        // Forwards the item and result unchanged to onItemLoaded.
        onItemLoaded(item, r);
    }

    void updateTrackInfo() {
        // Only calls stopLoading.
        stopLoading();
    }

    void hideKeyboard() {
        // Calls setTrackInfo with the six edit fields as they are at call time; unassigned ones
        // are null.
        setTrackInfo(editFileName, editTitle, editArtist, editAlbum, editComment, editPath);
    }

    void dtrack() {
        // Sets control visibility from editingTrackInfo, which starts false.
        setControlsVisible(editingTrackInfo);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590732525_3a49bcf41c$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590732525_3a49bcf41c$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590732525_3a49bcf41c$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        return new Audioplayer_1590732525_3a49bcf41c$19(this);
    }
}
