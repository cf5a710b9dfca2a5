/*
 * Supplies the shared player screen with callbacks for each loading stage and with static helpers
 * those callbacks use to reach this screen. A callback stores the info fields, and setTrackInfo
 * reads them when the helper runs.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: the shared flow with its own track info fields.
 */
public class Audioplayer_1590729909_bcb450e618 extends PlayerScreenActivity {

    String lookupError;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoDescription;
    /**
     * This starts false, so setControlsVisible gets false until a callback sets it to true.
     */
    boolean trackInfoShown;

    static void access$3300(Audioplayer_1590729909_bcb450e618 screen, AudioItem item,
            LoadResult result) {
        screen.onItemLoaded(item, result);
    }

    static void access$5300(Audioplayer_1590729909_bcb450e618 screen) {
        screen.stopLoading();
    }

    static void access$5100(Audioplayer_1590729909_bcb450e618 screen) {
        // The fields go in the order title, artist, album, year, comment, description. Any field
        // not yet set is passed as null.
        screen.setTrackInfo(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoYear,
                screen.infoComment, screen.infoDescription);
    }

    static void access$5500(Audioplayer_1590729909_bcb450e618 screen) {
        screen.setControlsVisible(screen.trackInfoShown);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590729909_bcb450e618$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590729909_bcb450e618$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590729909_bcb450e618$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // Only the screen is handed to this callback, not the item.
        return new Audioplayer_1590729909_bcb450e618$19(this);
    }
}
