/*
 * Player screen whose state lives in package-private fields; static helpers take the screen as an
 * argument and forward to its inherited loading and display methods, while the overrides supply
 * the four callback objects for loading, track info, no info and failure.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen; its callbacks are TrackLoadCallback, TrackInfoDialogListener,
 * TrackInfoDialogRunnable and TrackInfoErrorRunnable.
 */
public class AudioplayerActivity extends PlayerScreenActivity {

    String lookupError;
    String itemTitle;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoExtra;
    String itemUrl;
    boolean showInfo;

    /**
     * Static with the screen passed in, so code holding only a reference to the screen can hand a
     * lookup result to onItemLoaded.
     */
    static void onTrackLookupResult(AudioplayerActivity screen, AudioItem item, LoadResult result) {
        screen.onItemLoaded(item, result);
    }

    static void clearTrackInfo(AudioplayerActivity screen) {
        screen.stopLoading();
    }

    /**
     * The six fields go out in declared order, itemTitle to itemUrl, read at call time.
     */
    static void updateTrackViews(AudioplayerActivity screen) {
        screen.setTrackInfo(screen.itemTitle, screen.infoTitle, screen.infoArtist,
                screen.infoAlbum, screen.infoExtra, screen.itemUrl);
    }

    static void prepareTrackInfoDialog(AudioplayerActivity screen) {
        screen.setControlsVisible(screen.showInfo);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new TrackLoadCallback(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new TrackInfoDialogListener(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new TrackInfoDialogRunnable(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // Only the screen is passed on; the item is not.
        return new TrackInfoErrorRunnable(this);
    }
}
