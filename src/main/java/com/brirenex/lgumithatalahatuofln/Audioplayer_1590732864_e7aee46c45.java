/*
 * Keeps one screen's import strings and a flag, with instance wrappers that each call one
 * inherited method using those fields. The four create overrides each return a new helper bound to
 * this screen, and three also carry the item.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: its callbacks fill its own track info fields.
 */
public class Audioplayer_1590732864_e7aee46c45 extends PlayerScreenActivity {

    String lastErrorMessage;
    String importUri;
    String importTitle;
    String importAuthor;
    String importDescription;
    String importComment;
    String importTrackType;
    boolean importFieldsSet;

    void onTrackLoaded(AudioItem item, LoadResult r) {
        // Forwards the item and result unchanged to onItemLoaded.
        onItemLoaded(item, r);
    }

    void stopTrackInfoTimeout() {
        // Only calls stopLoading.
        stopLoading();
    }

    void updateImportDialog() {
        // importUri is passed first and importTrackType sixth; values are read at call time and
        // unassigned ones are null.
        setTrackInfo(importUri, importTitle, importAuthor, importDescription, importComment,
                importTrackType);
    }

    void releaseTrackInfoLoader() {
        // Only sets control visibility from importFieldsSet, which starts false.
        setControlsVisible(importFieldsSet);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590732864_e7aee46c45$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590732864_e7aee46c45$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590732864_e7aee46c45$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        return new Audioplayer_1590732864_e7aee46c45$19(this);
    }
}
